package net.cynefen.caldav.dialogs

import android.app.Activity
import android.app.AlertDialog

import net.cynefen.lcaldav.R

/**
 * Asks which occurrences of a repeating event an edit is for: 0 only this one, 1 this one and the
 * following, 2 all.
 */
class EditRepeatingEventDialog(val activity: Activity, val callback: (allOccurrences: Int) -> Unit) {
    init {
        val choices = arrayOf(activity.getString(R.string.update_this_occurrence), activity.getString(R.string.update_following_occurrences),
            activity.getString(R.string.update_all_occurrences))
        AlertDialog.Builder(activity).setTitle(R.string.edit_repeating_event).setItems(choices) { dialog, which ->
            dialog.dismiss()
            callback(which)
        }.create().show()
    }
}
