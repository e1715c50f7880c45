/*
 * A custom View for an aim marker; only the attribute-set constructor reads styled attributes,
 * looking up the color (default yellow) and the aim width and height (default 200 pixels) before
 * recycling the array.
 */
package app.captureid.captureidlibrary.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import app.captureid.captureidlibrary.R;

public class AimView extends View {

    @SuppressWarnings("unused")
    private static final String TAG = AimView.class.getSimpleName();

    public AimView(Context context) {
        super(context);
    }

    public AimView(Context context, int segcount, int width, int color){
        super(context);
    }

    public AimView(Context c, AttributeSet attrs) {
        super(c, attrs);

        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.AimView);
        a.getColor(R.styleable.AimView_color, Color.YELLOW);
        a.getDimensionPixelSize(R.styleable.AimView_aim_width, 200);
        a.getDimensionPixelSize(R.styleable.AimView_aim_height, 200);
        // The TypedArray goes back to the framework pool here, so every attribute read must come
        // before this call.
        a.recycle();
    }

    public void setColor(int color){
    }
}
