/*
 * Static shortcuts that fetch a dimension, color, string or drawable from a context's resources.
 */
package bst.bluelion.story.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class GetResourceUtils {

    /**
     * Returns whole pixels, rounded, for use as view sizes or offsets.
     */
    public static int getDimen(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * ContextCompat picks the right lookup for the device's API level.
     */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static String getString(Context context, int stringRes) {
        return context.getResources().getString(stringRes);
    }

    public static Drawable getDrawableRes(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }
}
