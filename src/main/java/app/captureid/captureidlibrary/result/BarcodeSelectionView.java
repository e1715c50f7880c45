package app.captureid.captureidlibrary.result;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 *
 * The BarcodeSelectionView is a view concept used to identify the four vertexes
 * of the barcode in an image.
 *
 */
public class BarcodeSelectionView extends View {
    /**
     * Draws a closed outline through the four barcode corners.
     */
    public int color;
    public int strokeWidth;
    public int[] points;

    /**
     * Creates a view that outlines the four points (vertexes) of the barcode with a yellow line.
     *
     * @param context Application context
     * @param position The x/y coordinates of the four points
     */
    public BarcodeSelectionView(Context context, int[] position) {
        super(context);
        this.color = Color.argb(200, 255, 255, 0);  // yellow
        this.strokeWidth = 16;
        // Needs at least eight values as x/y pairs, or onDraw throws
        // ArrayIndexOutOfBoundsException.
        this.points = position;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new Paint and Path are built on every draw.
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        Path path = new Path();
        path.moveTo(points[0], points[1]);
        path.lineTo(points[2], points[3]);
        path.lineTo(points[4], points[5]);
        path.lineTo(points[6], points[7]);
        // Returns to the first corner shifted up 5 pixels rather than calling close.
        path.lineTo(points[0], points[1] - 5);

        canvas.drawPath(path, paint);
    }
}
