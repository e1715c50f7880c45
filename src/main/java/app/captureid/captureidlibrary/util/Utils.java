package app.captureid.captureidlibrary.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Small helpers of the library.
 */
public class Utils {
    /**
     * Converts density-independent pixels to pixels on this display.
     */
    public static float dp2px(float dp, Context context) {
        // At a density of 2.0, 16 dp gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
