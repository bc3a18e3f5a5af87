/*
 * Stand-in for the View, EditText, ImageView, Resources, Int and Activity extensions of
 * Simple-Commons (com.simplemobiletools.commons, served only on JitPack): only the ones the project
 * calls.
 */
package com.simplemobiletools.commons.extensions

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import com.simplemobiletools.commons.dialogs.RadioGroupDialog
import com.simplemobiletools.commons.models.RadioItem

import net.cynefen.lcaldav.R

fun View.beVisibleIf(beVisible: Boolean) {
    visibility = if (beVisible) View.VISIBLE else View.GONE
}

fun View.beGoneIf(beGone: Boolean) = beVisibleIf(!beGone)

val EditText.value: String get() = text.toString().trim()

fun ImageView.applyColorFilter(color: Int) = setColorFilter(color, PorterDuff.Mode.SRC_IN)

fun Resources.getColoredDrawableWithColor(drawableId: Int, color: Int, alpha: Int = 255): Drawable {
    val drawable = getDrawable(drawableId).mutate()
    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    drawable.alpha = alpha
    return drawable
}

fun Int.addBitIf(add: Boolean, bit: Int) = if (add) this or bit else this and bit.inv()

/**
 * Black or white, whichever reads better on this colour.
 */
fun Int.getContrastColor(): Int {
    val luminance = (0.299 * Color.red(this) + 0.587 * Color.green(this) + 0.114 * Color.blue(this)) / 255
    return if (luminance > 0.5) Color.BLACK else Color.WHITE
}

fun Activity.hideKeyboard() {
    val view = currentFocus ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Offers the usual reminder times and calls back with the pick in seconds (-1 for none).
 */
fun Activity.showPickSecondsDialogHelper(curMinutes: Int, isSnoozePicker: Boolean = false, showSecondsAtCustomDialog: Boolean = false,
                                         showDuringDayOption: Boolean = false, cancelCallback: (() -> Unit)? = null,
                                         callback: (seconds: Int) -> Unit) {
    // isSnoozePicker, showSecondsAtCustomDialog and showDuringDayOption are ignored, and there is
    // no custom-time item, whereas Simple-Commons uses these flags to shape the list and offers a
    // custom interval.
    val minutes = arrayListOf(-1, 0, 5, 10, 15, 30, 60, 1440)
    if (!minutes.contains(curMinutes)) {
        minutes.add(curMinutes)
    }
    val items = ArrayList(minutes.sorted().map { RadioItem(it, getFormattedMinutes(it), if (it <= 0) it else it * 60) })
    RadioGroupDialog(this, items, curMinutes, R.string.reminder, cancelCallback = cancelCallback) {
        callback(it as Int)
    }
}
