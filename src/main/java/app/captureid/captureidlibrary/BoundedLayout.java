/*
 * RelativeLayout that caps its measured width and height at configured pixel limits. The limits
 * come from styled attributes or a constructor argument, or default to no cap. onMeasure shrinks
 * the size in the incoming spec while keeping its mode, then lets RelativeLayout measure as usual.
 */
package app.captureid.captureidlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BoundedLayout extends RelativeLayout {
    public final int boundedWidth, boundedHeight;

    public BoundedLayout(Context context) {
        super(context);
        // MATCH_PARENT is negative, so the width check in onMeasure never applies; a height of
        // zero likewise means no cap.
        this.boundedWidth = LayoutParams.MATCH_PARENT;
        this.boundedHeight = 0;
    }
    public BoundedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A missing attribute yields 0, which onMeasure treats as unbounded.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.BoundedView);
        boundedWidth = a.getDimensionPixelSize(
                R.styleable.BoundedView_bounded_width, 0);
        boundedHeight = a.getDimensionPixelSize(
                R.styleable.BoundedView_bounded_height, 0);
        a.getDimensionPixelSize(
                R.styleable.BoundedView_min_height, 0);
        a.getDimensionPixelSize(
                R.styleable.BoundedView_max_height, 0);
        a.recycle();
    }

    public BoundedLayout(Context context, int h, int w, int i) {
        super(context);
        this.boundedWidth = LayoutParams.MATCH_PARENT;
        this.boundedHeight = h;
    }

    public int getBoundedWidth() {
        return this.boundedWidth;
    }

    public int getBoundedHeight() {
        return this.boundedHeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A limit applies only if it is positive and smaller than the offered size. With
        // boundedWidth 300 and an AT_MOST 500 spec, measurement sees AT_MOST 300; with 200
        // offered, the spec is left as it is.
        if (boundedWidth > 0 && boundedWidth < width) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(boundedWidth, widthMode);
        }

        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Height follows the same rule, so when the offered size is 0, as an UNSPECIFIED spec
        // often carries, no cap is applied.
        if (boundedHeight > 0 && boundedHeight < height) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(boundedHeight, heightMode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
