package net.cynefen.ares.framework.util;

import android.content.Context;
import android.content.res.TypedArray;

public class ToolbarUtils {

    /**
     * The theme's action bar size in pixels, or 0 when the theme sets none.
     */
    public static int getToolbarHeight(Context context) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int height = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
        return height;
    }
}
