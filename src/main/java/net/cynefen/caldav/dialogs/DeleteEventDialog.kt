package net.cynefen.caldav.dialogs

import android.app.Activity
import android.app.AlertDialog

import net.cynefen.lcaldav.R

/**
 * Asks before deleting events. For a repeating event it offers this occurrence (0) or all
 * occurrences (1, the default); the callback gets the choice.
 */
class DeleteEventDialog(val activity: Activity, eventIds: List<Long>, hasRepeatableEvent: Boolean, val callback: (deleteRule: Int) -> Unit) {
    private var deleteRule = 1

    init {
        val builder = AlertDialog.Builder(activity).setTitle(R.string.delete_event)
        if (hasRepeatableEvent) {
            val choices = arrayOf(activity.getString(R.string.delete_this_occurrence), activity.getString(R.string.delete_all_occurrences))
            builder.setSingleChoiceItems(choices, deleteRule) { _, which -> deleteRule = which }
        } else {
            builder.setMessage(activity.resources.getQuantityString(R.plurals.delete_events, eventIds.size, eventIds.size))
        }
        builder.setPositiveButton(R.string.yes) { dialog, _ ->
            dialog.dismiss()
            callback(deleteRule)
        }.setNegativeButton(R.string.no, null).create().show()
    }
}
