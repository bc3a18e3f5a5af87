/*
 * Converts dp to pixels by display density, so 8 dp at density 2.0 gives 16f.
 */
package com.galvario.chat.core.avatar

import android.content.Context

fun Context.dpToPx(dp: Int): Float {
    return dp * resources.displayMetrics.density
}
