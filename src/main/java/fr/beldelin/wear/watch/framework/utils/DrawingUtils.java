/*
 * Converts dp to whole pixels, rounded: 4 dp at density 2.75 gives 11 px.
 */
package fr.beldelin.wear.watch.framework.utils;

import android.content.Context;

public final class DrawingUtils {

    private DrawingUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
