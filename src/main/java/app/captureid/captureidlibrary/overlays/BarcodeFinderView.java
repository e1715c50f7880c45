/*
 * Draws one barcode outline, an optional numbered dot and an age-out timer. The four corners live
 * in points; getRect turns them into a bounding box for hit tests, and onDraw strokes them as a
 * path. Each updatePosition call may swap in new points, requests a redraw and restarts a one-shot
 * timer, so a BarcodeAgeOutTask runs delay milliseconds after the latest update. Only the
 * four-argument constructor sets points, colors and self; a view built from XML has null points
 * and draws nothing.
 */
package app.captureid.captureidlibrary.overlays;

import app.captureid.scan.callbacks.overlay.BarcodeAgeOutTask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.captureid.captureidlibrary.listeners.BarcodeFinderEventListener;
import app.captureid.captureidlibrary.result.BarcodeData;
import app.captureid.captureidlibrary.util.SensorControl;

import java.util.Timer;
import java.util.TimerTask;

public class BarcodeFinderView extends View implements Comparable<BarcodeFinderView> {
    //========================================
    // Variables
    //========================================
    //----------------------------------------
    // Constants
    //----------------------------------------
    @SuppressWarnings("unused")
    private static final String TAG = BarcodeFinderView.class.getSimpleName();

    //----------------------------------------
    // Fields
    //----------------------------------------
    public BarcodeData barcode;
    /**
     * Drawn as a label when above zero; 0 means no label.
     */
    public int index;

    public int color;
    public int strokeWidth;
    public int textColor;
    public int circleColor;

    /**
     * Age-out delay in milliseconds, 2000 from both constructors.
     */
    public int delay;
    /**
     * Replaced on every updatePosition after the old one is cancelled, so a view keeps one live
     * timer at a time.
     */
    public Timer blinkTimer;
    public TimerTask timerTask;

    /**
     * Set by the four-argument constructor and when updatePosition takes new points; cleared by
     * onDraw.
     */
    public boolean dirty;

    // Points in the format:
    // 0:  int x1
    // 1:  int y1
    // 2:  int x2
    // 3:  int y2
    // 4:  int x3
    // 5:  int y3
    // 6:  int x4
    // 7:  int y4
    public int[] points;

    public BarcodeFinderEventListener eventListener;

    /**
     * Reference to this view, read through getSelf; null for views built from XML.
     */
    public BarcodeFinderView self;

    //========================================
    // Interfaces
    //========================================
    //----------------------------------------
    // Public Interfaces
    //----------------------------------------
    @Override
    public int compareTo(BarcodeFinderView barcodeFinderView) {
        // Every pair compares equal, so a stable sort of these views leaves their order unchanged.
        return 0;
    }

    //========================================
    // Constructor
    //========================================
    /**
     * BarcodeFinderView()
     */
    public BarcodeFinderView(Context context, AttributeSet attrs) {
        // No points are set here, so onDraw skips drawing.
        super(context, attrs);
        strokeWidth = 16;
        dirty = false;
        delay = 2000;
    }

    /**
     * BarcodeFinderView()
     */
    public BarcodeFinderView(Context context, BarcodeData barcode, int[] points, int color) {
        super(context);
        strokeWidth = 16;
        this.color = color;
        this.points = points;
        this.barcode = barcode;
        dirty = true;
        self = this;
        delay = 2000;
        index = 0;
        // Dot and label colors both use alpha 100 of 255.
        circleColor = Color.argb(100, 0xFF, 0xFF, 0x00);
        textColor = Color.argb(100, 0x00, 0x00, 0x00);
    }

    //========================================
    // Methods
    //========================================
    //----------------------------------------
    // Public Methods
    //----------------------------------------
    public static BarcodeFinderEventListener getEventListener(BarcodeFinderView view) {
        return view.eventListener;
    }

    public static BarcodeFinderView getSelf(BarcodeFinderView view) {
        return view.self;
    }

    public BarcodeData getBarcode() {
        return barcode;
    }

    public int[] getPoints() {
        return points;
    }

    /**
     * Left is the smaller x of corners 1 and 4, top the smaller y of corners 1 and 2, right the
     * larger x of corners 2 and 3, bottom the larger y of corners 3 and 4; points (10,20, 110,15,
     * 115,60, 5,65) give Rect(5, 15, 115, 65). A new Rect is built on each call.
     */
    public Rect getRect() {
        return new Rect(
            (points[0] < points[6])? points[0] : points[6],
            (points[1] < points[3])? points[1] : points[3],
            (points[2] < points[4])? points[4] : points[2],
            (points[5] < points[7])? points[7] : points[5]
        );
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A view's canvas starts empty on every redraw, so the box is painted each time; dirty only
        // records that the points changed since the last draw.
        dirty = false;

        canvas.drawColor(Color.TRANSPARENT);

        // Null points, as from the XML constructor, draw nothing.
        if (points != null) {
            Paint paint = new Paint();
            if(index > 0) {
                // The dot is centered 30 pixels above the first corner with radius 20; the text is
                // shifted 10 pixels left and down so it sits near the dot's center.
                int xCenter = points[0];
                int yCenter = points[1] - 30;
                int dotRadius = 20;

                paint.setColor(circleColor);
                canvas.drawCircle(xCenter, yCenter, dotRadius, paint);

                paint.setColor(textColor);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                paint.setTextSize(32);

                String indexLabel = Integer.toString(index);

                canvas.drawText(indexLabel,
                        xCenter - 10,
                        yCenter + 10, paint);
            }

            paint.setColor(this.color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);

            Path path = new Path();
            path.moveTo(points[0], points[1]);
            path.lineTo(points[2], points[3]);
            path.lineTo(points[4], points[5]);
            path.lineTo(points[6], points[7]);
            // The last segment ends 5 pixels above the first corner rather than closing the path.
            path.lineTo(points[0], points[1]-5);

            canvas.drawPath(path, paint);
        }
    }

    public void setBarcodeFinderEventListener(BarcodeFinderEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void updatePosition(int[] points, SensorControl.Coordinates coordinates, long lastTimeStamp) {
        // A null array keeps the current points.
        if (points != null) {
            // Update the points only once per update invocation.
            for(int i=0;(i<points.length);++i) {
                if(this.points[i] != points[i]) {
                    dirty = true;
                    this.points = points;
                    break;
                }
            }
        }
        // Invalidate runs even when nothing changed.
        this.invalidate();

        // Each update cancels the old timer and pending age-out, then schedules a new one-shot
        // BarcodeAgeOutTask delay milliseconds later, so a barcode updated every second never ages
        // out, while one left alone ages out 2000 ms after its last update.
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }

        if(timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (blinkTimer == null) {
            blinkTimer = new Timer();
        }

        if (timerTask != null) {
            timerTask.cancel();
            blinkTimer.purge();
        }

        timerTask = new BarcodeAgeOutTask(this);

        blinkTimer.schedule(timerTask, delay);
    }
}
