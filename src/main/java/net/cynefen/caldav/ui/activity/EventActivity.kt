/*
 * Shows one calendar event in a form so it can be created, edited, deleted, or answered as a
 * meeting invitation. onCreate loads the event types and the event on a background thread. The
 * event comes from the local database, refreshed from the CalDAV server copy, or from an .ics
 * file. gotEvent then fills the form on the UI thread and attaches every listener. Edits live in
 * activity fields (start and end DateTime, reminder, repeat, availability, attendee list) until
 * saveEvent copies them into mEvent and storeEvent inserts or updates it, optionally after
 * offering an invitation mail. The accept, tentative and decline buttons rewrite the current
 * account's PARTSTAT in the attendee lines and update the event with method REPLY.
 */
package net.cynefen.caldav.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract.Events
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.simplemobiletools.commons.dialogs.RadioGroupDialog
import com.simplemobiletools.commons.extensions.addBitIf
import com.simplemobiletools.commons.extensions.beGoneIf
import com.simplemobiletools.commons.extensions.beVisibleIf
import com.simplemobiletools.commons.extensions.applyColorFilter
import com.simplemobiletools.commons.extensions.getColoredDrawableWithColor
import com.simplemobiletools.commons.extensions.getDialogTheme
import com.simplemobiletools.commons.extensions.getFormattedMinutes
import com.simplemobiletools.commons.extensions.getSelectedDaysString
import com.simplemobiletools.commons.extensions.hideKeyboard
import com.simplemobiletools.commons.extensions.toast
import com.simplemobiletools.commons.extensions.value
import com.simplemobiletools.commons.helpers.ensureBackgroundThread
import com.simplemobiletools.commons.models.RadioItem
import com.simplemobiletools.commons.extensions.getContrastColor
import com.simplemobiletools.commons.extensions.showPickSecondsDialogHelper

import java.io.FileInputStream
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.UUID

import kotlin.math.pow

import net.cynefen.ares.account.Account
import net.cynefen.ares.account.AccountManager
import net.cynefen.ares.framework.base.BaseActivity
import net.cynefen.ares.framework.config.MailConfigManager
import net.cynefen.ares.framework.view.ListviewDisk
import net.cynefen.ares.framework.view.WaterMarkBg
import net.cynefen.caldav.dialogs.DeleteEventDialog
import net.cynefen.caldav.dialogs.EditRepeatingEventDialog
import net.cynefen.caldav.dialogs.RepeatLimitTypePickerDialog
import net.cynefen.caldav.dialogs.RepeatRuleWeeklyDialog
import net.cynefen.caldav.entity.Attendee
import net.cynefen.caldav.entity.Event
import net.cynefen.caldav.entity.EventType
import net.cynefen.caldav.entity.MyTimeZone
import net.cynefen.caldav.entity.Reminder
import net.cynefen.caldav.helpers.CalDAVHelper
import net.cynefen.caldav.helpers.Formatter
import net.cynefen.caldav.helpers.IcsImporter
import net.cynefen.caldav.ui.adapter.MyListAttendeesAdapter
import net.cynefen.caldav.utils.getConfig
import net.cynefen.caldav.utils.getEventTypesDB
import net.cynefen.caldav.utils.getEventsDB
import net.cynefen.caldav.utils.getEventsHelper
import net.cynefen.caldav.utils.getRepetitionText
import net.cynefen.caldav.utils.isXWeeklyRepetition
import net.cynefen.caldav.utils.isXMonthlyRepetition
import net.cynefen.caldav.utils.isXYearlyRepetition
import net.cynefen.caldav.utils.showEventRepeatIntervalDialog
import net.cynefen.lcaldav.R

import org.apache.commons.lang3.StringUtils
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.joda.time.DateTimeZone

/**
 * Request codes for startActivityForResult, matched again in onActivityResult; they only need to
 * differ from each other.
 */
private const val SELECT_TIME_ZONE_INTENT = 1
private const val SEARCH_USER_INTENT = 2

class EventActivity : BaseActivity() {
    /**
     * Assigned only in gotEvent, after the background load; touching it earlier throws
     * UninitializedPropertyAccessException, so every listener that reads it is attached in
     * gotEvent.
     */
    lateinit var mEvent: Event
    /**
     * Written into the event on save. It starts at 1, is replaced by the first stored event type's
     * id in gotEvent, and, when editing, by the event's own type in setupEditEvent.
     */
    private var mEventTypeId = 1L
    /**
     * Start in seconds of the occurrence that was opened, read from the "event_occurrence_ts"
     * extra; 0 means the event's own startTS is used.
     */
    var mEventOccurrenceTS = 0L
    /**
     * Start and end in seconds of the occurrence as loaded; the end is the start plus the stored
     * event's duration.
     */
    private var mOriginalStartTS = 0L
    private var mOriginalEndTS = 0L
    /**
     * Reminder offset in minutes; -1 means no reminder, which hides the reminder type icon and
     * makes getReminders return an empty list.
     */
    var mReminderMinutes = -1
    /**
     * Reminder kind picked in showReminderTypePicker: 0 shows the bell icon, any other value the
     * email icon.
     */
    var mReminderType = 1
    /**
     * 0 means no repetition and hides the repeat limit row; the weekly, monthly or yearly kind is
     * decided by the isX...Repetition helpers.
     */
    private var mRepeatInterval = 0
    /**
     * 0 repeats forever, a positive value is the last date as a timestamp, a negative value is
     * minus the number of repetitions; for example -5 is shown as "5 times" by
     * checkRepetitionLimitText.
     */
    private var mRepeatLimit = 0L
    /**
     * For weekly repetition a bit mask of weekdays, Monday 1 up to Sunday 64, with 127 meaning
     * every day. For monthly and yearly repetition: 1 same day, 2 last such weekday, 3 last day of
     * the month, 4 xth weekday.
     */
    private var mRepeatRule = 0
    private var mEventCalendarId = 0
    /**
     * One of the Events.AVAILABILITY_* constants; AVAILABILITY_FREE shows the free text and icon,
     * any other value shows busy.
     */
    var mAvailability = 0

    /**
     * Theme for the date and time picker dialogs, read once in onCreate.
     */
    private var mDialogTheme = 0
    /**
     * Mirrors the all-day switch through toggleAllDay and is handed to the reminder picker.
     */
    private var mIsAllDayEvent = false
    private var mLastSavePromptTS = 0L

    // original time zone of the event
    private var mOriginalTimeZone = DateTimeZone.getDefault().id

    /**
     * Filled on the background thread in onCreate; only its first entry is used, as the default
     * event type.
     */
    private var mStoredEventTypes = ArrayList<EventType>()

    /**
     * Start and end as edited in the pickers; getStartEndTimes turns them into the seconds stored
     * on the event. Both are set only by setupEditEvent or setupNewEvent.
     */
    private lateinit var mEventStartDateTime: DateTime
    private lateinit var mEventEndDateTime: DateTime

    /**
     * The default account; its email decides who is organizer, which attendee line is the user's
     * own, and what the watermark shows.
     */
    lateinit var account: Account
    private lateinit var accountManager: AccountManager

    /**
     * Parsed from the event's attendee string, or replaced by the search screen's result;
     * saveEvent writes it back through updataAttendeeString.
     */
    private var attendeesList = mutableListOf<Attendee>()


    /**
     * Gives BaseActivity the layout id; onCreate also sets the same layout itself with
     * setContentView.
     */
    override fun getContentViewLayoutId(savedInstanceState: Bundle?): Int {
        return R.layout.activity_event
    }

    /**
     * The BaseActivity hooks below are left empty; setup happens in onCreate, inittitlebar and
     * gotEvent instead.
     */
    override fun setListener() {

    }

    override fun initView() {
    }

    override fun initData() {
    }

    /**
     * An "event_id" of 0 means a new event. A nonzero id with no stored row, or a stored event
     * without an importId, closes the screen. A "file" (an .ics file's path, the route
     * ARouterUtil.CALDAV_SHOWEVENT of a mail's attachment) shows that file's event. Database reads
     * run on a background thread.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event)
        // The account is read before any view work, because both the watermark and the later
        // ownership checks need its email.
        accountManager = AccountManager.getInstance(this)
        account = accountManager.defaultAccount

        attendeesList = mutableListOf()
        // Without an intent nothing is loaded and the form stays empty.
        val intent = this.intent ?: return
        mDialogTheme = getDialogTheme()

        // A missing extra gives 0, which is the new-event case.
        val eventId = intent.getLongExtra("event_id", 0L)


        //事件标头
        inittitlebar()
        //添加水印
        if (MailConfigManager.getInstance().isShowWaterMark()) {
            // Watermark text is the account email plus today's date as yyyy-MM-dd, drawn as the
            // background of the tv_preview image.
            val waterList = ArrayList<String>()
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            waterList.add(account.getEmail() + "    " + simpleDateFormat.format(Date()));
            val view = findViewById<ImageView>(R.id.tv_preview)
            view.setBackground(WaterMarkBg(this, waterList, -30, 13))
        }

        ensureBackgroundThread {
            // Copied into a new ArrayList so the field holds its own mutable list.
            mStoredEventTypes = ArrayList(getEventTypesDB().eventTypes)
            // With a file path the event comes from IcsImporter and the database is not read; use
            // closes the stream even when the import throws.
            val file = intent.getStringExtra("file")
            var event = if (file == null) getEventsDB().getEventWithId(eventId)
                else FileInputStream(file).use { IcsImporter(this).importStringReturnEvents(it, account.id, null) }

            // Closes for a nonzero id with no stored row, or for a file that yields no event; id 0
            // with no file falls through as a new event.
            if (event == null && (eventId != 0L || file != null)) {
                finish()
                return@ensureBackgroundThread
            }

            // Only database events are refreshed; an event read from a file is shown as imported.
            if (event != null && file == null) {
                if (event!!.importId.isNullOrBlank()) {
                    finish()
                    return@ensureBackgroundThread
                }

                // Looks up the server copy by importId; this already runs off the UI thread, so
                // the lookup may block.
                val caldavEvent =
                    CalDAVHelper.getCalDAVCalendarbyId(event.importId, this);

                if (caldavEvent != null) {
                    // Gives the server copy the local row id when it has none, so the copy shown
                    // and stored carries the same id as the row it came from.
                    if (caldavEvent.id == null) {
                        caldavEvent.id = event.id
                    }

                    // When the server copy differs from the stored row (Event equality), the
                    // server copy is shown and written to the database on a separate thread
                    // without waiting for it.
                    if (event != caldavEvent) {
                        event = caldavEvent
                        Thread() {
                            getEventsDB().insertOrUpdate(caldavEvent);
                        }.start()
                    }
                }
            }

            // Null when no event types are stored; gotEvent then keeps the default type id 1.
            val currentEventType = mStoredEventTypes.firstOrNull()
            runOnUiThread {
                // The load can finish after the screen was closed; the views are then left alone.
                // Nothing of the event is kept in the saved state, so a recreated screen sets up
                // afresh.
                if (!isDestroyed && !isFinishing) {
                    gotEvent(null, currentEventType, event)
                }
            }
        }
    }

    /**
     * Wires the title bar: back closes, save runs saveCurrentEvent, delete runs deleteEvent.
     * Delete is hidden by setupNewEvent and does nothing while the event has no id.
     */
    private fun inittitlebar() {

        val activity = this
        //返回
        findViewById<ImageView>(R.id.add_event_back).setOnClickListener {
            activity.finish()
        }

        //保存
        findViewById<TextView>(R.id.add_event_sure).setOnClickListener {
            activity.saveCurrentEvent()
        }

        //删除
        findViewById<TextView>(R.id.add_event_del).setOnClickListener {
            activity.deleteEvent()
        }
    }

    /**
     * Fills the form from the loaded event, or from a fresh Event when none was loaded, then
     * attaches all listeners. The call from onCreate passes null as savedInstanceState, so setup
     * and updateTexts always run there.
     */
    private fun gotEvent(
        savedInstanceState: Bundle?,
        localEventType: EventType?,
        savedEvent: Event?
    ) {
        if (localEventType != null) {
            mEventTypeId = localEventType.id!!
        }
        if (savedEvent != null) {
            mEvent = savedEvent;
            // Read before setupEditEvent, which uses it to choose the occurrence shown.
            mEventOccurrenceTS = intent.getLongExtra("event_occurrence_ts", 0L)
            if (savedInstanceState == null) {
                setupEditEvent()
            }
            // For a duplicate the id is cleared after setup, so saveEvent gives the copy a new
            // importId and storeEvent inserts it instead of updating the original.
            if (intent.getBooleanExtra(
                    "is_duplicate_intent",
                    false
                )
            ) {
                mEvent!!.id = null
                findViewById<TextView>(R.id.add_event_title).text = getString(R.string.new_event)
            }
        } else {
            mEvent = Event(null)
            if (savedInstanceState == null) {
                setupNewEvent()
            }
        }

        // Runs after setup because every text it refreshes reads mEventStartDateTime,
        // mEventEndDateTime or the reminder and repeat fields.
        if (savedInstanceState == null) {
            updateTexts()
        }

        // The organizer check is a case-sensitive substring match on the account email.
        // Repetition, reminder and availability rows are not part of this lock.
        if (!mEvent!!.organizer.isBlank() && !mEvent!!.organizer.contains(
                account.getEmail(),
                false
            )
        ) {
            //组织者不是当前账户时不可修改
            findViewById<EditText>(R.id.event_title).isEnabled = false
            findViewById<EditText>(R.id.event_title).isFocusable = false
            findViewById<EditText>(R.id.event_title).isFocusableInTouchMode = false
            findViewById<EditText>(R.id.event_location).isEnabled = false
            findViewById<EditText>(R.id.event_location).isFocusable = false
            findViewById<EditText>(R.id.event_location).isFocusableInTouchMode = false
            findViewById<EditText>(R.id.event_description).isEnabled = false
            findViewById<EditText>(R.id.event_description).isFocusable = false
            findViewById<EditText>(R.id.event_description).isFocusableInTouchMode = false
            findViewById<SwitchCompat>(R.id.event_all_day).isEnabled = false
            findViewById<SwitchCompat>(R.id.event_all_day).isFocusable = false
            findViewById<SwitchCompat>(R.id.event_all_day).isFocusableInTouchMode = false
            findViewById<TextView>(R.id.event_start_date).isEnabled = false
            findViewById<TextView>(R.id.event_start_date).isFocusable = false
            findViewById<TextView>(R.id.event_start_date).isFocusableInTouchMode = false
            findViewById<TextView>(R.id.event_start_time).isEnabled = false
            findViewById<TextView>(R.id.event_start_time).isFocusable = false
            findViewById<TextView>(R.id.event_start_time).isFocusableInTouchMode = false
            findViewById<TextView>(R.id.event_end_date).isEnabled = false
            findViewById<TextView>(R.id.event_end_date).isFocusable = false
            findViewById<TextView>(R.id.event_end_date).isFocusableInTouchMode = false
            findViewById<TextView>(R.id.event_end_time).isEnabled = false
            findViewById<TextView>(R.id.event_end_time).isFocusable = false
            findViewById<TextView>(R.id.event_end_time).isFocusableInTouchMode = false
            findViewById<TextView>(R.id.event_time_zone).isEnabled = false
            findViewById<TextView>(R.id.event_time_zone).isFocusable = false
            findViewById<TextView>(R.id.event_time_zone).isFocusableInTouchMode = false
            findViewById<LinearLayout>(R.id.event_attendees_holderview).isEnabled = false
            findViewById<LinearLayout>(R.id.event_attendees_holderview).isFocusable = false
            findViewById<LinearLayout>(R.id.event_attendees_holderview).isFocusableInTouchMode =
                false
            findViewById<ListviewDisk>(R.id.event_attendees_holder).isEnabled = false
            findViewById<ListviewDisk>(R.id.event_attendees_holder).isFocusable = false
            findViewById<ListviewDisk>(R.id.event_attendees_holder).isFocusableInTouchMode = false

        }

        // The listeners below call through this reference to the activity.
        val activity = this
        findViewById<TextView>(R.id.event_start_date).setOnClickListener {
            activity.setupStartDate()
        }

        findViewById<TextView>(R.id.event_start_time).setOnClickListener {
            activity.setupStartTime()
        }

        findViewById<TextView>(R.id.event_end_date).setOnClickListener {
            activity.setupEndDate()
        }

        findViewById<TextView>(R.id.event_end_time).setOnClickListener {
            activity.setupEndTime()
        }

        findViewById<TextView>(R.id.event_time_zone).setOnClickListener {
            activity.setupTimeZone()
        }

        findViewById<LinearLayout>(R.id.event_attendees_holderview).setOnClickListener {
            activity.toSearchUserAction()
        }

        // Tapping any attendee row opens the search screen with the whole list, not with that one
        // attendee.
        findViewById<ListviewDisk>(R.id.event_attendees_holder).setOnItemClickListener { parent, view, position, id ->
            activity.toSearchUserAction()
        }

        // The listener also runs when the checked state is changed in code further down, so
        // toggleAllDay follows the value set at load time.
        findViewById<SwitchCompat>(R.id.event_all_day).setOnCheckedChangeListener { view, isChecked ->
            activity.toggleAllDay(isChecked)
        }

        findViewById<TextView>(R.id.event_repetition).setOnClickListener {
            activity.showRepeatIntervalDialog()
        }

        findViewById<RelativeLayout>(R.id.event_repetition_rule_holder).setOnClickListener {
            activity.showRepetitionRuleDialog()
        }

        findViewById<RelativeLayout>(R.id.event_repetition_limit_holder).setOnClickListener {
            activity.showRepetitionTypePicker()
        }


        findViewById<TextView>(R.id.event_reminder).setOnClickListener {

            activity.showReminder1Dialog()
        }

        // Reminder type changes only update the field and the icon; the event itself is changed on
        // save.
        findViewById<ImageView>(R.id.event_reminder_type).setOnClickListener {
            activity.showReminderTypePicker(
                activity.mReminderType,
                object : (Int) -> Unit {
                    override fun invoke(type: Int) {
                        activity.mReminderType = type
                        activity.updateReminderTypeImages()
                    }
                })

        }
        // The picked availability refreshes both its text and its icon.
        findViewById<TextView>(R.id.event_availability).setOnClickListener {
            activity.showAvailabilityPicker(
                activity.mAvailability,
                object : (Int) -> Unit {
                    override fun invoke(availability: Int) {
                        activity.mAvailability = availability
                        updateAvailabilityText()
                        updateAvailabilityImage()

                    }

                })
        }


        val compat = findViewById<SwitchCompat>(R.id.event_all_day)
        compat.run {
            // Derived from the duration, not from the all-day flag bit: start 1000 and end 87400
            // differ by exactly 86400 seconds and switch it on, while a two-day span of 172800
            // leaves it off.
            isChecked = mEvent!!.endTS - mEvent!!.startTS == 86400L
            // Skips the switch animation so the loaded state appears at once.
            jumpDrawablesToCurrentState()
        }

        //拒绝按钮
        findViewById<Button>(R.id.event_type_refuse).setOnClickListener {
            findViewById<Button>(R.id.event_type_refuse).isEnabled = false
            Thread() {
                var userList = mEvent!!.attendees.split("\r\n")

                val strBuffer = java.lang.StringBuffer()
                for (index in userList.indices) {
                    if (StringUtils.isBlank(userList[index])) {
                        continue
                    }
                    if (userList[index].contains(account.getEmail(), false)) {
                        // Any earlier status becomes DECLINED. A line already DECLINED is kept
                        // as it is.
                        if (userList[index].contains("PARTSTAT=NEEDS-ACTION", false)) {
                            strBuffer.append(
                                userList[index].replace(
                                    "PARTSTAT=NEEDS-ACTION",
                                    "PARTSTAT=DECLINED"
                                )
                            ).append("\r\n")

                        } else if (userList[index].contains("PARTSTAT=TENTATIVE", false)) {
                            strBuffer.append(
                                userList[index].replace(
                                    "PARTSTAT=TENTATIVE",
                                    "PARTSTAT=DECLINED"
                                )
                            ).append("\r\n")
                        } else if (userList[index].contains("PARTSTAT=ACCEPTED", false)) {
                            strBuffer.append(
                                userList[index].replace(
                                    "PARTSTAT=ACCEPTED",
                                    "PARTSTAT=DECLINED"
                                )
                            ).append("\r\n")
                        } else if (userList[index].contains("PARTSTAT=DECLINED", false)) {
                            strBuffer.append(userList[index]).append("\r\n")
                        }

                        continue
                    }
                    strBuffer.append((" " + userList[index] + " ").trimIndent()).append("\r\n")
                }
                //数据有问题提示
                if (!strBuffer.toString().isBlank()) {
                    this.mEvent!!.attendees = strBuffer.toString()
                    this.mEvent!!.method = "REPLY"
                    getEventsHelper().updateEvent(mEvent!!, true) {
                        activity.finish()
                    }
                } else {
                    runOnUiThread {
                        activity.toast(activity.getString(R.string.caldav_meetting_dataerr))
                        activity.finish()
                    }
                }
            }.start()
        }

        //暂定按钮
        findViewById<Button>(R.id.event_type_pending).setOnClickListener {
            findViewById<Button>(R.id.event_type_pending).isEnabled = false
            Thread() {
                var userList = mEvent!!.attendees.split("\r\n")

                var changed = false
                val strBuffer = java.lang.StringBuffer()
                for (index in userList.indices) {
                    if (StringUtils.isBlank(userList[index])) {
                        continue
                    }
                    if (userList[index].contains(account.getEmail(), false)) {
                        if (userList[index].contains("PARTSTAT=NEEDS-ACTION", false)) {
                            changed = true
                            strBuffer.append(
                                userList[index].replace(
                                    "PARTSTAT=NEEDS-ACTION",
                                    "PARTSTAT=TENTATIVE"
                                )
                            ).append("\r\n")

                        } else if (userList[index].contains("PARTSTAT=ACCEPTED", false)) {
                            changed = true
                            strBuffer.append(
                                userList[index].replace(
                                    "PARTSTAT=ACCEPTED",
                                    "PARTSTAT=TENTATIVE"
                                )
                            ).append("\r\n")

                        } else {
                            // changed reflects the last line that matched the account, so a later
                            // matching line overrides an earlier one.
                            changed = false
                        }
                        continue
                    }
                    strBuffer.append((" " + userList[index] + " ").trimIndent()).append("\r\n")
                }
                //数据有问题提示
                if (changed && !strBuffer.toString().isBlank()) {
                    this.mEvent!!.attendees = strBuffer.toString()
                    this.mEvent!!.method = "REPLY"
                    getEventsHelper().updateEvent(mEvent!!, true) {
                        activity.finish()
                    }
                } else {
                    runOnUiThread {
                        // changed with a blank buffer is treated as bad data and closes the
                        // screen; unchanged only informs the user.
                        if (changed) {
                            activity.toast(activity.getString(R.string.caldav_meetting_dataerr))
                            activity.finish()
                        } else {
                            activity.toast(activity.getString(R.string.caldav_meetting_chosenow))
                        }

                    }
                }
            }.start()
        }
        //同意按钮
        findViewById<Button>(R.id.event_type_sure).setOnClickListener {
            findViewById<Button>(R.id.event_type_sure).isEnabled = false
            Thread() {
                var userList = mEvent!!.attendees.split("\r\n")

                var changed = false
                val strBuffer = java.lang.StringBuffer()
                for (index in userList.indices) {
                    if (StringUtils.isBlank(userList[index])) {
                        continue
                    }
                    if (userList[index].contains(account.getEmail(), false)) {
                        changed = true;
                        if (userList[index].contains("PARTSTAT=NEEDS-ACTION", false)) {
                            strBuffer.append(
                                userList[index].replace(
                                    "PARTSTAT=NEEDS-ACTION",
                                    "PARTSTAT=ACCEPTED"
                                )
                            ).append("\r\n")

                        } else if (userList[index].contains("PARTSTAT=TENTATIVE", false)) {
                            strBuffer.append(
                                userList[index].replace(
                                    "PARTSTAT=TENTATIVE",
                                    "PARTSTAT=ACCEPTED"
                                )
                            ).append("\r\n")

                        } else {
                            changed = false;
                        }
                        continue
                    }
                    strBuffer.append((" " + userList[index] + " ").trimIndent()).append("\r\n")
                }
                //数据有问题提示
                if (changed && !strBuffer.toString().isBlank()) {
                    this.mEvent!!.attendees = strBuffer.toString()
                    this.mEvent!!.method = "REPLY"
                    getEventsHelper().updateEvent(mEvent!!, true) {
                        activity.finish()
                    }
                } else {
                    runOnUiThread {
                        if (changed) {
                            activity.toast(activity.getString(R.string.caldav_meetting_dataerr))
                            activity.finish()
                        } else {
                            activity.toast(activity.getString(R.string.caldav_meetting_chosenow))
                        }

                    }
                }
            }.start()
        }

        // Tints the row icons black.
        updateIconColors()

        //时区暂时隐藏
        val view = findViewById<ImageView>(R.id.event_time_zone_image)
        // Both the time zone icon and its text are hidden, so setupTimeZone cannot be reached from
        // the form.
        view.beVisibleIf(false)
        val timeZoneView = findViewById<TextView>(R.id.event_time_zone)
        timeZoneView.beVisibleIf(false)

    }

    /**
     * Converts the edited start and end to seconds, minus the difference between the event's zone
     * offset and the original zone's offset, both taken at the current moment. For example, an
     * original zone at +3600 s and an event zone at +32400 s give (32400000 - 3600000) / 1000 =
     * 28800, so both timestamps move 8 hours earlier. Equal zone names, compared ignoring case,
     * give no shift.
     */
    private fun getStartEndTimes(): Pair<Long, Long> {
        val daylightOffset =
            if (mEvent!!.timeZoneString.equals(mOriginalTimeZone, true)) {
                0L
            } else {
                // A new event's original zone is the device default, and an empty one falls back
                // to it as well.
                val originalTimeZone = if (mOriginalTimeZone.isEmpty()) {
                    DateTimeZone.getDefault().id
                } else {
                    mOriginalTimeZone
                }

                val currentTimeMillis = System.currentTimeMillis()
                val newZone = DateTimeZone.forID(mEvent?.timeZoneString)
                val originalZone = DateTimeZone.forID(originalTimeZone)
                (newZone.getOffset(currentTimeMillis) - originalZone.getOffset(currentTimeMillis)) / 1000L
            }

        // Seconds and milliseconds are zeroed first, so 10:15:42.500 is stored as 10:15:00.
        val startTS = Formatter.seconds(mEventStartDateTime.withSecondOfMinute(0).withMillisOfSecond(0)) - daylightOffset
        val endTS = Formatter.seconds(mEventEndDateTime.withSecondOfMinute(0).withMillisOfSecond(0)) - daylightOffset
        return Pair(startTS, endTS)
    }

    /**
     * Wraps the single reminder in a list; minutes of -1 are filtered out, so no reminder yields
     * an empty list. Sorting by minutes only matters if more entries are added.
     */
    private fun getReminders(): ArrayList<Reminder> {
        return ArrayList(arrayListOf(Reminder(mReminderMinutes, mReminderType)).filter { it.minutes != -1 }.sortedBy { it.minutes })
    }

    /**
     * Refreshes every derived label from the current fields; it needs mEventStartDateTime and
     * mEventEndDateTime to be set.
     */
    private fun updateTexts() {
        updateRepetitionText()
        checkReminderTexts()
        updateStartTexts()
        updateEndTexts()
        updateTimeZoneText()
        updateAvailabilityText()
        updateAvailabilityImage()
    }

    /**
     * Loads an existing event into the fields and the form. The reply buttons show only when the
     * account appears in the attendees and is not the organizer; the delete button is always
     * shown.
     */
    private fun setupEditEvent() {
        var event_type_btn = findViewById<LinearLayout>(R.id.event_type_btn)
        var event_del = findViewById<TextView>(R.id.add_event_del)
        event_type_btn.visibility = View.VISIBLE
        event_del.visibility = View.VISIBLE

        // 非参与者不显示
        if (mEvent!!.organizer.contains(account.getEmail(), false)) {
            event_type_btn.visibility = View.GONE
        } else if (mEvent?.attendees.isNullOrBlank() || !mEvent?.attendees!!.contains(
                account.getEmail(),
                false
            )
        ) {
            event_type_btn.visibility = View.GONE
        } else {
            event_type_btn.visibility = View.VISIBLE
        }

        // Editing one occurrence of a repeating event shows that occurrence: a stored start of
        // 1000 and end of 4600 with an occurrence at 605800 give 605800 to 609400.
        var eventOccurrenceTS = mEventOccurrenceTS
        if (eventOccurrenceTS == 0L) {
            eventOccurrenceTS = mEvent!!.startTS
        }

        val duration = mEvent!!.endTS - mEvent!!.startTS
        mOriginalStartTS = eventOccurrenceTS


        mOriginalEndTS = mOriginalStartTS + duration
        // The keyboard stays hidden when editing, while setupNewEvent shows it and focuses the
        // title.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        findViewById<TextView>(R.id.add_event_title).text = getString(R.string.edit_event)
        // Becomes the baseline that getStartEndTimes compares the event's zone against.
        mOriginalTimeZone = mEvent!!.timeZone
        mEventStartDateTime = Formatter.getDateTimeFromTS(eventOccurrenceTS)
        mEventEndDateTime = Formatter.getDateTimeFromTS(mOriginalEndTS)

        findViewById<EditText>(R.id.event_title).setText(mEvent!!.title)
        findViewById<EditText>(R.id.event_location).setText(mEvent!!.location)
        findViewById<EditText>(R.id.event_description).setText(mEvent?.description)

        mReminderMinutes = mEvent!!.reminderMinutes
        mReminderType = mEvent!!.reminderType
        mRepeatInterval = mEvent!!.repeatInterval
        mRepeatLimit = mEvent!!.repeatLimit
        mRepeatRule = mEvent!!.repeatRule
        mEventTypeId = mEvent!!.eventType
        // The calendar id is narrowed to Int with toInt.
        mEventCalendarId = mEvent!!.calDAVCalendarId.toInt()
        mAvailability = mEvent!!.availability

        // Shows or hides the limit and rule rows for the loaded interval before the texts are
        // refreshed.
        checkRepeatTexts(mRepeatInterval)
        checkAttendees(mEvent!!.attendees)
    }

    /**
     * Prepares a blank event: the reply and delete buttons are hidden and the times come from the
     * intent.
     */
    private fun setupNewEvent() {
        var event_type_btn = findViewById<LinearLayout>(R.id.event_type_btn)
        var event_del = findViewById<TextView>(R.id.add_event_del)
        event_type_btn.visibility = View.GONE
        event_del.visibility = View.GONE
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        findViewById<EditText>(R.id.event_title).requestFocus()
        findViewById<TextView>(R.id.add_event_title).text = getString(R.string.new_event)

        // Extras of an insert or edit intent are in milliseconds and are divided by 1000; a
        // missing beginTime or endTime falls back to the current time, so both can be the same
        // moment.
        val isUpOrEdit =
            ((intent?.action == Intent.ACTION_EDIT) || (intent?.action == Intent.ACTION_INSERT))

        if (isUpOrEdit) {
            val begin = intent.getLongExtra("beginTime", System.currentTimeMillis()) / 1000
            mEventStartDateTime = Formatter.getDateTimeFromTS(begin)
            val end = intent.getLongExtra("endTime", System.currentTimeMillis()) / 1000
            mEventEndDateTime = Formatter.getDateTimeFromTS(end)
            if (intent.getBooleanExtra("allDay", false)) {
                // Sets flag bit 1 and checks the switch. The switch listener is attached only
                // later in gotEvent, so toggleAllDay is called directly here.
                mEvent!!.flags = mEvent!!.flags or 1
                findViewById<SwitchCompat>(R.id.event_all_day).isChecked = true
                toggleAllDay(true)
            }

            findViewById<EditText>(R.id.event_title).setText(getIntent().getStringExtra("title"))
            findViewById<EditText>(R.id.event_location).setText(
                getIntent().getStringExtra(
                    "eventLocation"
                )
            )
            findViewById<EditText>(R.id.event_description).setText(
                getIntent().getStringExtra(
                    "description"
                )
            )
            // A non-empty description gets LinkMovementMethod so its links can be tapped.
            if (findViewById<EditText>(R.id.event_description).value.length > 0)
                findViewById<EditText>(R.id.event_description).movementMethod =
                    LinkMovementMethod.getInstance()
        } else {
            // Start in seconds from "new_event_start_ts"; a missing extra gives timestamp 0.
            val newEventDateTimeTS = intent.getLongExtra("new_event_start_ts", 0L)
            mEventStartDateTime = Formatter.getDateTimeFromTS(newEventDateTimeTS)
            // An hour-long new event starting at 23:xx lasts 59 minutes (23:00 ends 23:59), any
            // other hour 60 minutes (22:00 ends 23:00); without the extra the configured default
            // duration is used.
            val endTS = if (intent.getBooleanExtra("new_event_set_hour_duration", false)) {
                if (mEventStartDateTime.hourOfDay == 23) {
                    mEventStartDateTime.plusMinutes(59)
                } else {
                    mEventStartDateTime.plusMinutes(60)
                }
            } else {
                mEventStartDateTime.plusMinutes(getConfig().defaultDuration)
            }
            mEventEndDateTime = endTS
        }

        // Needs both DateTimes set first, because it reads them through getStartEndTimes.
        addDefValuesToNewEvent()

        // An empty string shows the empty-attendees hint and leaves the list empty.
        checkAttendees("")
    }

    /**
     * Writes the initial times, reminder and type into mEvent. The reminder fields still hold
     * their initial -1 minutes and type 1, and the stored times later feed the all-day check in
     * gotEvent.
     */
    private fun addDefValuesToNewEvent() {
        val newTimes = getStartEndTimes()
        val startTS = newTimes.first
        val endTS = newTimes.second
        mEvent!!.startTS = startTS
        mEvent!!.endTS = endTS
        mEvent!!.reminderMinutes = mReminderMinutes
        mEvent!!.reminderType = mReminderType
        mEvent!!.eventType = mEventTypeId
    }

    /**
     * The hint text shows only for a blank string. Parsing runs on a background thread, and the
     * adapter is then set on the UI thread with the list it filled.
     */
    private fun checkAttendees(attendeesString: String) {
        var textView: TextView;
        if (!attendeesString.isBlank()) {
            textView = findViewById<TextView>(R.id.event_attendees_text)
            textView.beVisibleIf(false);
        } else {
            textView = findViewById<TextView>(R.id.event_attendees_text)
            textView.beVisibleIf(true);
        }

        ensureBackgroundThread {

            updateAttendees(attendeesString);

            runOnUiThread {
                // 设置会议参会人员
                val attendeesAdapter = MyListAttendeesAdapter(this, attendeesList)
                val calendarsView = findViewById<ListviewDisk>(R.id.event_attendees_holder)
                calendarsView.adapter = attendeesAdapter;

            }
        }

    }

    /**
     * Turns each non-empty CRLF-separated line into one Attendee and appends it to attendeesList.
     * Segments split on ';' are compared whole and ignoring case for RSVP and PARTSTAT, and by
     * case-insensitive substring for MailTo, ROLE and CN; the first matching test wins for a
     * segment. For example, the segment PARTSTAT=ACCEPTED gives isreply ACCEPTED.
     */
    private fun updateAttendees(attendeesString: String) {
        var lines = attendeesString.split("\r\n");
        for (index in lines.indices) {
            var attendee: Attendee = Attendee();
            if (lines[index].isNotEmpty()) {
                val vals = lines[index].split(";")
                for (i in vals.indices) {
                    if (vals[i].equals("RSVP=FALSE", true)) {
                        attendee.setRsvp(false)
                        continue
                    }
                    if (vals[i].equals("RSVP=TRUE", true)) {
                        attendee.setRsvp(true)
                        continue
                    }
                    if (vals[i].equals("PARTSTAT=NEEDS-ACTION", true)) {
                        attendee.setIsreply("NEEDS-ACTION")
                        continue
                    }
                    if (vals[i].equals("PARTSTAT=ACCEPTED", true)) {
                        attendee.setIsreply("ACCEPTED")
                        continue
                    }
                    if (vals[i].equals("PARTSTAT=DECLINED", true)) {
                        attendee.setIsreply("DECLINED")
                        continue
                    }
                    if (vals[i].equals("PARTSTAT=TENTATIVE", true)) {
                        attendee.setIsreply("TENTATIVE")
                        continue
                    }
                    if (vals[i].contains("MailTo", true)) {
                        // address follows the last ':'
                        var mailTo: String =
                            vals[i].substring(vals[i].lastIndexOf(":") + 1, vals[i].length)
                        attendee.setEmail(mailTo)
                        continue
                    }
                    if (vals[i].contains("ROLE=REQ-PARTICIPANT", true)) {
                        attendee.setRole("REQ-PARTICIPANT")
                        continue
                    }
                    if (vals[i].contains("ROLE=CHAIR", true)) {
                        attendee.setRole("CHAIR")
                        continue
                    }
                    if (vals[i].contains("CN", true)) {
                        // Takes the text after the first '='; an empty name such as "CN=" falls
                        // back to whatever email was already set from an earlier segment.
                        var cn: String = vals[i].split("=")[1]
                        if (!cn.isEmpty()) {
                            cn = vals[i].split("=")[1]
                            attendee.setName(cn)
                        } else {
                            attendee.setName(attendee.getEmail())
                        }

                    }
                }
                attendeesList.add(attendee)
            }
        }

    }

    /**
     * The picker answers in seconds; -1 and 0 are kept as they are, any other value is divided by
     * 60, so 900 becomes 15 minutes.
     */
    private fun showReminder1Dialog() {
        showPickSecondsDialogHelper(mReminderMinutes, false, false, mIsAllDayEvent, null, callback = { seconds ->
            mReminderMinutes = if (seconds == -1 || seconds == 0) {
                seconds
            } else {
                seconds / 60
            }

            checkReminderTexts()
        })
    }

    private fun showRepeatIntervalDialog() {
        showEventRepeatIntervalDialog(mRepeatInterval) {
            setRepeatInterval(it)
        }
    }

    /**
     * Stores the interval and picks a default rule. Weekly uses the start's weekday bit: Wednesday
     * is dayOfWeek 3, giving 2^2 = 4. Monthly and yearly use rule 1, the same day. Interval 0
     * leaves the rule as it was.
     */
    private fun setRepeatInterval(interval: Int) {
        mRepeatInterval = interval
        updateRepetitionText()
        checkRepeatTexts(interval)

        // repeat at the current day of week as a default option
        if (mRepeatInterval.isXWeeklyRepetition()) {
            val weekDay = mEventStartDateTime.dayOfWeek - 1
            val newRepeatRule = 2.0.pow(weekDay).toInt()
            setRepeatRule(newRepeatRule)
        } else if (mRepeatInterval.isXMonthlyRepetition()) {
            setRepeatRule(1)
        } else if (mRepeatInterval.isXYearlyRepetition()) {
            setRepeatRule(1)
        }
    }

    /**
     * Callers pass mRepeatInterval, so the limit row (from the parameter) and the rule row (from
     * the field) follow the same value. The rule row shows only for weekly, monthly or yearly
     * intervals.
     */
    private fun checkRepeatTexts(interval: Int) {
        findViewById<RelativeLayout>(R.id.event_repetition_limit_holder).beGoneIf(interval == 0)
        checkRepetitionLimitText()

        findViewById<RelativeLayout>(R.id.event_repetition_rule_holder).beVisibleIf(
                mRepeatInterval.isXWeeklyRepetition() || mRepeatInterval.isXMonthlyRepetition()
                        || mRepeatInterval.isXYearlyRepetition()
        )
        checkRepetitionRuleText()
    }

    /**
     * The limit dialog receives the start in seconds alongside the current limit, and hands its
     * choice back to setRepeatLimit.
     */
    private fun showRepetitionTypePicker() {
        hideKeyboard()
        RepeatLimitTypePickerDialog(this, mRepeatLimit, Formatter.seconds(mEventStartDateTime)) {
            setRepeatLimit(it)
        }
    }

    private fun setRepeatLimit(limit: Long) {
        mRepeatLimit = limit
        checkRepetitionLimitText()
    }

    /**
     * Sets both the label and the value. For example, 0 gives "forever", a positive timestamp
     * gives the full date after a "repeat till" label, and -3 gives "3 times".
     */
    private fun checkRepetitionLimitText() {
        findViewById<TextView>(R.id.event_repetition_limit).text = when {
            mRepeatLimit == 0L -> {
                findViewById<TextView>(R.id.event_repetition_limit_label).text = getString(R.string.repeat)
                resources.getString(R.string.forever)
            }
            mRepeatLimit > 0 -> {
                findViewById<TextView>(R.id.event_repetition_limit_label).text = getString(R.string.repeat_till)
                Formatter.getFullDate(applicationContext, Formatter.getDateTimeFromTS(mRepeatLimit))
            }
            else -> {
                findViewById<TextView>(R.id.event_repetition_limit_label).text = getString(R.string.repeat)
                val repeatValue = mRepeatLimit * -1
                "$repeatValue ${getString(R.string.times)}"
            }
        }
    }

    /**
     * Opens the rule dialog that fits the interval: a weekday picker for weekly, or a radio list
     * whose ids are the mRepeatRule values for monthly and yearly.
     */
    private fun showRepetitionRuleDialog() {
        hideKeyboard()
        if (mRepeatInterval.isXWeeklyRepetition()) {
            RepeatRuleWeeklyDialog(this, mRepeatRule) {
                setRepeatRule(it)
            }
        } else if (mRepeatInterval.isXMonthlyRepetition()) {
            RadioGroupDialog(this, getAvailableMonthlyRepetitionRules(), mRepeatRule) {
                setRepeatRule(it as Int)
            }
        } else if (mRepeatInterval.isXYearlyRepetition()) {
            RadioGroupDialog(this, getAvailableYearlyRepetitionRules(), mRepeatRule) {
                setRepeatRule(it as Int)
            }
        }
    }

    /**
     * Same day (1) and xth weekday (4) are always offered. The last weekday (2) is offered only
     * when the start is within the month's last seven days, and the last day (3) only when the
     * start is the final day, for example day 30 of a 30-day month.
     */
    private fun getAvailableMonthlyRepetitionRules(): ArrayList<RadioItem> {
        val items = arrayListOf(RadioItem(1, getString(R.string.repeat_on_the_same_day_monthly)))

        val xthDayString = getRepeatXthDayString(true, 4)
        items.add(RadioItem(4, xthDayString))

        if (isLastWeekDayOfMonth()) {
            val xthDayStringLast = getRepeatXthDayString(true, 2)
            items.add(RadioItem(2, xthDayStringLast))
        }

        if (isLastDayOfTheMonth()) {
            val lastDay = RadioItem(3, getString(R.string.repeat_on_the_last_day_monthly))
            items.add(lastDay)
        }

        return items
    }

    /**
     * Like the monthly list but with the month name appended, and without the last-day option.
     */
    private fun getAvailableYearlyRepetitionRules(): ArrayList<RadioItem> {
        val items = arrayListOf(RadioItem(1, getString(R.string.repeat_on_the_same_day_yearly)))

        val xthDayString = getRepeatXthDayInMonthString(true, 4)
        items.add(RadioItem(4, xthDayString))

        if (isLastWeekDayOfMonth()) {
            val xthDayStringLast =
                getRepeatXthDayInMonthString(true, 2)
            items.add(RadioItem(2, xthDayStringLast))
        }

        return items
    }

    /**
     * True when the start's day equals the highest day of its month, for example 28 in a 28-day
     * February.
     */
    private fun isLastDayOfTheMonth(): Boolean {
        val lastDayInMonth = mEventStartDateTime.dayOfMonth
        return if (lastDayInMonth == mEventStartDateTime.dayOfMonth().withMaximumValue().dayOfMonth) {
            true
        } else {
            false
        }
    }

    /**
     * True when a week later falls in the next month, so the start is the last such weekday; day
     * 25 of a 31-day month qualifies, day 24 does not.
     */
    private fun isLastWeekDayOfMonth(): Boolean {
        return mEventStartDateTime.monthOfYear != mEventStartDateTime.plusDays(7).monthOfYear
    }

    /**
     * Builds the xth weekday text. With includeBase it starts with the repeat base string; without
     * it, with the "every" string. Both choose the _m or _f resource by weekday.
     */
    private fun getRepeatXthDayString(includeBase: Boolean, repeatRule: Int): String {
        val dayOfWeek = mEventStartDateTime.dayOfWeek
        val base = getBaseString(dayOfWeek)
        val order = getOrderString(repeatRule)
        val day = getDayString(dayOfWeek)

        return if (includeBase) {
            "$base $order $day"
        } else {
            val everyString = if (isMaleGender(mEventStartDateTime.dayOfWeek)) R.string.every_m else R.string.every_f
            "${getString(everyString)} $order $day"
        }
    }

    private fun getBaseString(dayOfWeek: Int): String {
        return getString(if (isMaleGender(dayOfWeek)) R.string.repeat_every_m else R.string.repeat_every_f)
    }

    /**
     * Monday, Tuesday, Thursday and Friday select the _m string resources; the other days select
     * _f.
     */
    private fun isMaleGender(dayOfWeek: Int) = dayOfWeek == DateTimeConstants.MONDAY || dayOfWeek == DateTimeConstants.TUESDAY ||
        dayOfWeek == DateTimeConstants.THURSDAY || dayOfWeek == DateTimeConstants.FRIDAY

    /**
     * The order is the week of the month holding the start: day 1 to 7 gives 1, day 15 gives 3,
     * day 29 gives 5. With rule 2 in the last week the order becomes -1 and the "last" string is
     * used.
     */
    private fun getOrderString(repeatRule: Int): String {
        val dayOfMonth = mEventStartDateTime.dayOfMonth
        var order = ((dayOfMonth - 1) / 7) + 1

        if (isLastWeekDayOfMonth() && repeatRule == 2) {
            order = -1
        }

        val isMale = isMaleGender(mEventStartDateTime.dayOfWeek)

        val stringId = when (order) {
            1 -> if (isMale) R.string.first_m else R.string.first_f
            2 -> if (isMale) R.string.second_m else R.string.second_f
            3 -> if (isMale) R.string.third_m else R.string.third_f
            4 -> if (isMale) R.string.fourth_m else R.string.fourth_f
            5 -> if (isMale) R.string.fifth_m else R.string.fifth_f
            else -> if (isMale) R.string.last_m else R.string.last_f
        }
        return getString(stringId)
    }

    private fun getDayString(dayOfWeek: Int): String {
        val dayOfWeekId = when (dayOfWeek) {
            DateTimeConstants.MONDAY -> R.string.monday_alt
            DateTimeConstants.TUESDAY -> R.string.tuesday_alt
            DateTimeConstants.WEDNESDAY -> R.string.wednesday_alt
            DateTimeConstants.THURSDAY -> R.string.thursday_alt
            DateTimeConstants.FRIDAY -> R.string.friday_alt
            DateTimeConstants.SATURDAY -> R.string.saturday_alt
            else -> R.string.sunday_alt
        }
        return getString(dayOfWeekId)
    }

    /**
     * Appends the month name from the in_months array; Joda months run 1 to 12, hence the minus 1.
     */
    private fun getRepeatXthDayInMonthString(includeBase: Boolean, repeatRule: Int): String {
        return "${getRepeatXthDayString(includeBase, repeatRule)} ${resources.getStringArray(
            R.array.in_months
        )[mEventStartDateTime.monthOfYear - 1]}"
    }

    /**
     * A rule of 0 (no days left) also clears the repetition through setRepeatInterval(0).
     */
    private fun setRepeatRule(rule: Int) {
        mRepeatRule = rule
        checkRepetitionRuleText()
        if (rule == 0) {
            setRepeatInterval(0)
        }
    }

    private fun checkRepetitionRuleText() {
        if (mRepeatInterval.isXWeeklyRepetition()) {
            // 127 is all seven weekday bits set.
            findViewById<TextView>(R.id.event_repetition_rule).text = if (mRepeatRule == 127) {
                getString(R.string.every_day)
            } else {
                getSelectedDaysString(mRepeatRule)
            }
        } else if (mRepeatInterval.isXMonthlyRepetition()) {
            // Rules 2 and 4 read as full xth weekday phrases, so the label switches from "repeat
            // on" to "repeat".
            val textId = if (mRepeatRule == 2 || mRepeatRule == 4) R.string.repeat else R.string.repeat_on
            findViewById<TextView>(R.id.event_repetition_rule_label).text = getString(textId)
            findViewById<TextView>(R.id.event_repetition_rule).text = getMonthlyRepetitionRuleText()
        } else if (mRepeatInterval.isXYearlyRepetition()) {
            val textId = if (mRepeatRule == 2 || mRepeatRule == 4) R.string.repeat else R.string.repeat_on
            findViewById<TextView>(R.id.event_repetition_rule_label).text = getString(textId)
            findViewById<TextView>(R.id.event_repetition_rule).text = getYearlyRepetitionRuleText()
        }
    }

    /**
     * Rules 2 and 4 fall through to the xth weekday text without the base string.
     */
    private fun getMonthlyRepetitionRuleText() = when (mRepeatRule) {
        1 -> getString(R.string.the_same_day)
        3 -> getString(R.string.the_last_day)
        else -> getRepeatXthDayString(false, mRepeatRule)
    }

    private fun getYearlyRepetitionRuleText() = when (mRepeatRule) {
        1 -> getString(R.string.the_same_day)
        else -> getRepeatXthDayInMonthString(false, mRepeatRule)
    }

    private fun checkReminderTexts() {
        updateReminder1Text()
        updateReminderTypeImages()
    }

    /**
     * getFormattedMinutes turns the stored minutes into the shown text.
     */
    private fun updateReminder1Text() {
        findViewById<TextView>(R.id.event_reminder).text = getFormattedMinutes(mReminderMinutes)
    }

    /**
     * Offers type 0 for notification and 1 for email; the chosen id goes to callback.
     */
    private fun showReminderTypePicker(currentValue: Int, callback: (Int) -> Unit) {
        val items = arrayListOf(
                RadioItem(0, getString(R.string.notification)),
                RadioItem(1, getString(R.string.email)))
        RadioGroupDialog(this, items, currentValue) {
            callback(it as Int)
        }
    }

    /**
     * Offers the busy and free values of CalendarContract.Events; the chosen id goes to callback.
     */
    private fun showAvailabilityPicker(currentValue: Int, callback: (Int) -> Unit) {
        val items = arrayListOf(
            RadioItem(Events.AVAILABILITY_BUSY, getString(R.string.status_busy)),
            RadioItem(Events.AVAILABILITY_FREE, getString(R.string.status_free)))
        RadioGroupDialog(this, items, currentValue) {
            callback(it as Int)
        }
    }

    private fun updateReminderTypeImages() {
        updateReminderTypeImage(findViewById<ImageView>(R.id.event_reminder_type), Reminder(mReminderMinutes, mReminderType))
    }

    /**
     * Hides the icon when the reminder has -1 minutes; otherwise it shows a bell for type 0 and an
     * envelope for any other type, tinted with the configured text color.
     */
    fun updateReminderTypeImage(view: ImageView, reminder: Reminder) {
        view.beVisibleIf(reminder.minutes != -1)
        val drawable = if (reminder.type == 0) {
            R.drawable.ic_bell_vector
        } else {
            R.drawable.ic_email_vector
        }

        view.setImageDrawable(resources.getColoredDrawableWithColor(drawable, getConfig().textColor))
    }

    /**
     * AVAILABILITY_FREE gets the available icon, any other value the occupied one.
     */
    fun updateAvailabilityImage() {
        val imageId = if (mAvailability == Events.AVAILABILITY_FREE) R.drawable.ic_event_available else R.drawable.ic_event_occupied
        val image = resources.getColoredDrawableWithColor(imageId, getConfig().textColor)
        findViewById<ImageView>(R.id.event_availability_image).setImageDrawable(image)
    }

    fun updateAvailabilityText() {
        findViewById<TextView>(R.id.event_availability).text = getString(if (mAvailability == Events.AVAILABILITY_FREE) R.string.status_free else R.string.status_busy)
    }

    /**
     * getRepetitionText turns the interval into the shown text.
     */
    private fun updateRepetitionText() {
        findViewById<TextView>(R.id.event_repetition).text = getRepetitionText(mRepeatInterval)
    }

    /**
     * When the end lies before the start and their day-of-month and month properties compare
     * equal, the end takes the start's time of day. For example, an end at 09:00 and a start at
     * 10:30 give an end of 10:30. Other orderings are left alone.
     */
    private fun resetTime() {
        if (mEventEndDateTime.isBefore(mEventStartDateTime)) {
            if (mEventStartDateTime.dayOfMonth() == mEventEndDateTime.dayOfMonth() && mEventStartDateTime.monthOfYear() == mEventEndDateTime.monthOfYear()) {
                mEventEndDateTime = mEventEndDateTime.withTime(mEventStartDateTime.hourOfDay, mEventStartDateTime.minuteOfHour, mEventStartDateTime.secondOfMinute, 0)
                updateEndTimeText()
                checkStartEndValidity()
            }
        }
    }

    /**
     * Hides or shows both time fields and may move the end time through resetTime; the all-day
     * flag itself is written only in saveEvent.
     */
    private fun toggleAllDay(isChecked: Boolean) {
        mIsAllDayEvent = isChecked
        hideKeyboard()
        findViewById<TextView>(R.id.event_start_time).beGoneIf(isChecked)
        findViewById<TextView>(R.id.event_end_time).beGoneIf(isChecked)

        resetTime()
    }

    /**
     * Unsaved events have no id and cannot be deleted. The dialog is told whether the event
     * repeats, and its callback deletes by id on a background thread and closes the screen.
     */
    private fun deleteEvent() {
        if (mEvent!!.id == null) {
            return
        }

        DeleteEventDialog(this, arrayListOf(mEvent!!.id!!), mEvent!!.repeatInterval > 0) {
            ensureBackgroundThread {
                getEventsHelper().deleteEvent(mEvent!!.id!!, true)
                finish()
            }
        }
    }

    /**
     * Saving reads the views and may block on storage, so it is moved off the UI thread; dialogs
     * and focus changes inside it go back through runOnUiThread.
     */
    private fun saveCurrentEvent() {
        ensureBackgroundThread {
            saveEvent()
        }

    }

    /**
     * Validates, copies the form fields into mEvent and hands it to storeEvent. An empty title
     * refocuses the field, and a start after the end stops the save; an equal start and end are
     * allowed.
     */
    private fun saveEvent() {
        val title = findViewById<EditText>(R.id.event_title).value

        if (title.isEmpty()) {
            toast(R.string.title_empty)
            runOnUiThread {
                findViewById<EditText>(R.id.event_title).requestFocus()
            }
            return
        }

        val (startTS, endTS) = getStartEndTimes()

        if (startTS > endTS) {
            toast(R.string.end_before_start)
            return
        }

        // Captured before the interval is overwritten, so storeEvent can tell whether the stored
        // event already repeated.
        val recurrenceWasRepeatable = mEvent!!.repeatInterval > 0
        val eventSource = mEvent!!.source;
        val importId =
                if (mEvent!!.id != null) {
                    mEvent!!.importId
                } else {
                    // New events get the 32 hex characters of a random UUID without dashes,
                    // followed by the current time in milliseconds.
                    UUID.randomUUID().toString().replace("-", "") + System.currentTimeMillis()
                }

        // Compared with the stored source further down to decide whether the event moves to
        // another account.
        val eventSourceName = AccountManager.getInstance(this).defaultAccount.email

        val reminders = getReminders()

        if (!findViewById<SwitchCompat>(R.id.event_all_day).isChecked) {
            // Indexes are removed from 2 down to 0 so that each removal does not shift an index
            // still to be checked.
            if ((reminders.getOrNull(2)?.minutes ?: 0) < -1) {
                reminders.removeAt(2)
            }
            if ((reminders.getOrNull(1)?.minutes ?: 0) < -1) {
                reminders.removeAt(1)
            }
            if ((reminders.getOrNull(0)?.minutes ?: 0) < -1) {
                reminders.removeAt(0)
            }
        }

        // Without a reminder, -1 minutes with type 0 is stored.
        val oneTimeReminder = reminders.getOrNull(0) ?: Reminder(-1, 0)

        mReminderType = oneTimeReminder.type

        // 记住最后一次提醒, 用于新事件
        val config = getConfig()
        // Keeps the minutes for later new events when the setting asks for it.
        if (config.usePreviousEventReminders) {
            config.lastEventReminderMinutes1 = oneTimeReminder.minutes
        }

        mEvent!!.startTS = startTS
        mEvent!!.endTS = endTS
        mEvent!!.title = title

        mEvent!!.description = findViewById<EditText>(R.id.event_description).value
        mEvent!!.reminderMinutes = oneTimeReminder.minutes
        mEvent!!.reminderType = mReminderType
        mEvent!!.repeatInterval = mRepeatInterval
        mEvent!!.importId = importId
        // An event without a zone gets the device default zone id.
        mEvent!!.timeZone = if (mEvent!!.timeZone.isEmpty()) {
            TimeZone.getDefault().id
        } else {
            mEvent!!.timeZone

        }

        // Sets or clears flag bit 1 from the switch.
        mEvent!!.flags = mEvent!!.flags.addBitIf(findViewById<SwitchCompat>(R.id.event_all_day).isChecked, 1)
        // The limit is stored only while the event repeats; otherwise it is reset to 0.
        mEvent!!.repeatLimit = if (mEvent!!.repeatInterval == 0) 0L else mRepeatLimit
        mEvent!!.repeatRule = mRepeatRule

        // Attendees are written back in the one-line-per-attendee form that updateAttendees reads.
        mEvent!!.attendees = updataAttendeeString(attendeesList)
        // Saving makes the current account the organizer and sets method REQUEST, replacing the
        // values the loaded copy had; an event organised by another account keeps both.
        val isOrganizer = mEvent!!.organizer.isBlank() || mEvent!!.organizer.contains(account.getEmail(), false)
        if (isOrganizer) mEvent!!.organizer = "ORGANIZER;ROLE=CHAIR:MAILTO:" + account.getEmail()
        mEvent!!.eventType = mEventTypeId
        mEvent!!.lastUpdated = System.currentTimeMillis()
        mEvent!!.source = eventSourceName
        if (isOrganizer) mEvent!!.method = "REQUEST";
        mEvent!!.location = findViewById<EditText>(R.id.event_location).value
        mEvent!!.availability = mAvailability

        // the source account changed: remove the stored event and save it as a new one
        if (mEvent!!.id != null && eventSource != eventSourceName) {
            getEventsHelper().deleteEvent(mEvent!!.id!!, true)
            // With no id, storeEvent inserts the event as a new row.
            mEvent!!.id = null
        }
        storeEvent(recurrenceWasRepeatable)
    }

    /**
     * Mail type 1 (the invitation) goes with an insert. Both buttons store the event, but only the positive one
     * also sends the mail.
     */
    fun showSendMail() {
        val activity = this
        // saveEvent runs on a background thread, so the dialog is built on the UI thread; each
        // button then stores on a background thread again.
        runOnUiThread {
            AlertDialog.Builder(activity).setMessage("是否想邀请人发送邮件通知").setTitle("提示").setPositiveButton("确定") { dialog, _ ->
                ensureBackgroundThread {
                    getEventsHelper().insertEvent(mEvent, true, false) {
                        CalDAVHelper.sendCalMail(account, mEvent, 1, activity)
                        activity.finish()
                    }
                }
                dialog.dismiss()
            }.setNeutralButton(
                "取消"
            ) { dialog, _ ->
                ensureBackgroundThread {
                    getEventsHelper().insertEvent(mEvent, true, false) {
                        activity.finish()
                    }
                }
                dialog.dismiss()
            }.create().show()
        }

    }


    /**
     * The update counterpart of showSendMail: both buttons update the stored event, only the
     * positive one also sends mail type 1, and both close the screen after the update.
     */
    private fun showSendMailUpdata() {
        val activity = this
        runOnUiThread {
            AlertDialog.Builder(activity).setMessage("是否想邀请人发送邮件通知").setTitle("提示")
                .setPositiveButton(
                    "确定"
                ) { dialog, _ ->
                    ensureBackgroundThread {
                        getEventsHelper().updateEvent(mEvent, true) {
                            CalDAVHelper.sendCalMail(account, mEvent, 1, activity)
                            activity.finish()
                        }
                    }
                    dialog.dismiss()
                }.setNeutralButton(
                    "取消"
                ) { dialog, _ ->
                    ensureBackgroundThread {
                        getEventsHelper().updateEvent(mEvent, true) {
                            activity.finish()
                        }
                    }
                    dialog.dismiss()
                }.create().show()
        }

    }


    /**
     * Chooses how to store. An event with an id that repeated before and still repeats goes
     * through the repeating-event dialog. Otherwise an event with attendees offers the mail
     * dialog, and one without attendees is updated or inserted directly. The screen closes in each
     * store callback.
     */
    private fun storeEvent(recurrenceWasRepeatable: Boolean) {
        if (mEvent!!.id != null) {
            // 编辑
            if (mEvent!!.id != null) {
                if (mRepeatInterval > 0 && recurrenceWasRepeatable) {
                    runOnUiThread {
                        showEditRepeatingEventDialog()
                    }
                } else {
                    if (!mEvent.attendees.isBlank()) {
                        showSendMailUpdata()
                    } else {
                        getEventsHelper().updateEvent(mEvent!!, true) {
                            if (!mEvent!!.attendees.isBlank()) {
                                CalDAVHelper.sendCalMail(account, mEvent!!, 1, this)
                            }
                            this.finish()
                        }
                    }
                }
            }
        } else {
            // 保存
            if (!mEvent.attendees.isBlank()) {
                showSendMail()
            } else {
                getEventsHelper().insertEvent(mEvent!!, true, false) {
                    this.finish()
                }
            }

        }
    }

    /**
     * Each of the three choices the dialog returns runs the same full update of mEvent and then
     * closes the screen.
     */
    private fun showEditRepeatingEventDialog() {
        EditRepeatingEventDialog(this) {
            when (it) {
                0 -> ensureBackgroundThread {
                    getEventsHelper().updateEvent(mEvent, true) {
                        finish()
                    }
                }
                1 -> ensureBackgroundThread {
                    getEventsHelper().updateEvent(mEvent, true) {
                        finish()
                    }
                }
                2 -> ensureBackgroundThread {
                    getEventsHelper().updateEvent(mEvent, true) {
                        finish()
                    }
                }
            }
        }


    }

    private fun updateStartTexts() {
        updateStartDateText()
        updateStartTimeText()
    }

    /**
     * Each date and time refresher also recolors all four fields through checkStartEndValidity.
     */
    private fun updateStartDateText() {
        findViewById<TextView>(R.id.event_start_date).text = Formatter.getDate(applicationContext, mEventStartDateTime)
        checkStartEndValidity()
    }

    private fun updateStartTimeText() {
        findViewById<TextView>(R.id.event_start_time).text = Formatter.getTime(this, mEventStartDateTime)
        checkStartEndValidity()
    }

    private fun updateEndTexts() {
        updateEndDateText()
        updateEndTimeText()
    }

    private fun updateEndDateText() {
        findViewById<TextView>(R.id.event_end_date).text = Formatter.getDate(applicationContext, mEventEndDateTime)
        checkStartEndValidity()
    }

    private fun updateEndTimeText() {
        findViewById<TextView>(R.id.event_end_time).text = Formatter.getTime(this, mEventEndDateTime)
        checkStartEndValidity()
    }

    private fun updateTimeZoneText() {
        findViewById<TextView>(R.id.event_time_zone).text = mEvent!!.timeZoneString
    }

    /**
     * Red only when the start is strictly after the end, matching the startTS > endTS check in
     * saveEvent.
     */
    private fun checkStartEndValidity() {
        val color = if (mEventStartDateTime.isAfter(mEventEndDateTime)) {
            resources.getColor(R.color.red_text)
        } else
            resources.getColor(R.color.black)

        findViewById<TextView>(R.id.event_start_date).setTextColor(color)
        findViewById<TextView>(R.id.event_start_time).setTextColor(color)
        findViewById<TextView>(R.id.event_end_date).setTextColor(color)
        findViewById<TextView>(R.id.event_end_time).setTextColor(color)
    }

    /**
     * DatePickerDialog counts months from 0 and Joda from 1, so the month is lowered by 1 here and
     * raised by 1 again in dateSet.
     */
    private fun setupStartDate() {
        hideKeyboard()

        getConfig().backgroundColor.getContrastColor()
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            dateSet(year, monthOfYear, dayOfMonth, true)
        }

        val datePicker = DatePickerDialog(this, mDialogTheme, dateSetListener, mEventStartDateTime.year, mEventStartDateTime.monthOfYear - 1, mEventStartDateTime.dayOfMonth)
        // Week start follows the Sunday-first setting.
        datePicker.datePicker.firstDayOfWeek = if (getConfig().isSundayFirst) Calendar.SUNDAY else Calendar.MONDAY

        datePicker.show()
    }

    // 时间
    private fun setupStartTime() {
        hideKeyboard()

        val timeSetListener = TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
            timeSet(hourOfDay, minute, true)
        }

        // The clock style follows the 24-hour setting.
        TimePickerDialog(this, mDialogTheme, timeSetListener, mEventStartDateTime.hourOfDay, mEventStartDateTime.minuteOfHour, getConfig().use24HourFormat).show()
    }

    // 结束日期
    private fun setupEndDate() {
        hideKeyboard()
        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            dateSet(year, monthOfYear, dayOfMonth, false)
        }

        val datePicker = DatePickerDialog(this, mDialogTheme, dateSetListener, mEventEndDateTime.year, mEventEndDateTime.monthOfYear - 1, mEventEndDateTime.dayOfMonth)
        datePicker.datePicker.firstDayOfWeek = if (getConfig().isSundayFirst) Calendar.SUNDAY else Calendar.MONDAY

        datePicker.show()
    }

    // 结束时间
    private fun setupEndTime() {
        hideKeyboard()
        val timeSetListener = TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
            timeSet(hourOfDay, minute, false)
        }

        TimePickerDialog(this, mDialogTheme, timeSetListener, mEventEndDateTime.hourOfDay, mEventEndDateTime.minuteOfHour, getConfig().use24HourFormat).show()
    }

    /**
     * Changing the start date keeps the duration: a start on Monday 10:00 with an end at 11:30
     * (5400 s), moved to Thursday, ends Thursday 11:30. It also adjusts the repeat rule to the new
     * date; changing the end date moves only the end.
     */
    private fun dateSet(year: Int, month: Int, day: Int, isStart: Boolean) {
        if (isStart) {
            val oldStartDate = mEventStartDateTime
            val oldEndDate = mEventEndDateTime
            val daysLength = Formatter.seconds(oldEndDate) - Formatter.seconds(oldStartDate)

            mEventStartDateTime = mEventStartDateTime.withDate(year, month + 1, day)
            updateStartDateText()
            checkRepeatRule()

            mEventEndDateTime = mEventStartDateTime.plusSeconds(daysLength.toInt())
            updateEndTexts()
        } else {
            mEventEndDateTime = mEventEndDateTime.withDate(year, month + 1, day)
            updateEndDateText()
        }
    }

    /**
     * Changing the start time also keeps the duration, while changing the end time moves only the
     * end. Joda throws when the chosen local time does not exist in the zone, as in a daylight
     * saving gap, and the handler then tries one hour later.
     */
    private fun timeSet(hours: Int, minutes: Int, isStart: Boolean) {
        try {
            if (isStart) {
                val oldStartDate = mEventStartDateTime
                val oldEndDate = mEventEndDateTime
                val diff = Formatter.seconds(oldEndDate) - Formatter.seconds(oldStartDate)

                val newStartDate = mEventStartDateTime.withHourOfDay(hours).withMinuteOfHour(minutes)
                mEventStartDateTime = newStartDate
                updateStartTimeText()

                mEventEndDateTime = newStartDate.plusSeconds(diff.toInt())
                updateEndTexts()
            } else {
                val newEndDate = mEventEndDateTime.withHourOfDay(hours).withMinuteOfHour(minutes)
                mEventEndDateTime = newEndDate
                updateEndTimeText()
            }
        } catch (e: Exception) {
            // retry with the next hour
            timeSet(hours + 1, minutes, isStart)
        }
    }

    /**
     * Sends the current list as Serializable under "datalsit"; the search screen's answer arrives
     * in onActivityResult under SEARCH_USER_INTENT.
     */
    private fun toSearchUserAction() {
        var intent = Intent(this, SerarchActivity::class.java)
        intent.putExtra("datalsit", attendeesList as Serializable)
        startActivityForResult(intent, SEARCH_USER_INTENT)
    }

    /**
     * The picked zone comes back in onActivityResult and is stored on mEvent.timeZone.
     */
    private fun setupTimeZone() {
        val intent = Intent(this, SelectTimeZoneActivity::class.java)
        intent.putExtra("current_time_zone", mEvent!!.timeZoneString)
        startActivityForResult(intent, SELECT_TIME_ZONE_INTENT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        if (requestCode == SELECT_TIME_ZONE_INTENT && resultCode == Activity.RESULT_OK && resultData != null && resultData.hasExtra(
                "time_zone"
            )
        ) {

            // getStartEndTimes compares the event's zone string with mOriginalTimeZone, so a
            // different zone shifts the saved times.
            val timeZone = resultData.getSerializableExtra("time_zone") as MyTimeZone
            mEvent!!.timeZone = timeZone.zoneName
            updateTimeZoneText()
        } else if (requestCode == SEARCH_USER_INTENT && resultCode == Activity.RESULT_OK) {
            // The search result replaces the whole list under the "11111" extra, and a new adapter
            // shows it.
            attendeesList = mutableListOf()
            attendeesList =
                resultData!!.getSerializableExtra("11111") as ArrayList<Attendee>

            var stringBuffer = StringBuffer()
            for (index in attendeesList.indices) {
                var attendee = attendeesList[index]
                stringBuffer.append(attendee.getShowName())
                stringBuffer.append("\r\n")
            }

            // 设置会议参会人员
            val attendeesAdapter = MyListAttendeesAdapter(this, attendeesList)
            val calendarsView = findViewById<ListviewDisk>(R.id.event_attendees_holder)
            calendarsView.adapter = attendeesAdapter;
        }
        super.onActivityResult(requestCode, resultCode, resultData)
    }

    /**
     * Writes each attendee's toString on its own line, each ending in CRLF: two attendees A and B
     * give "A\r\nB\r\n", and an empty list gives "". The trailing CRLF yields an empty last line,
     * which updateAttendees skips.
     */
    private fun updataAttendeeString(attendeesList: List<Attendee>): String {
        var stringBuffer = StringBuffer()
        if (attendeesList.isEmpty()) {
            return ""
        } else {
            for (index in attendeesList.indices) {
                var attendee = attendeesList[index]
                stringBuffer.append(attendee.toString())
                stringBuffer.append("\r\n")
            }
        }
        return stringBuffer.toString()
    }


    /**
     * Keeps the rule in step with a new start date. A weekly rule with exactly one day moves to
     * the new weekday, for example Monday 1 to Friday 16, while multi-day masks are kept. A
     * monthly or yearly last-day rule falls back to rule 1 when the new date is not a month's last
     * day.
     */
    private fun checkRepeatRule() {
        if (mRepeatInterval.isXWeeklyRepetition()) {
            val weeklyRules = arrayListOf(1, 2, 4, 8, 16, 32, 64)
            if (weeklyRules.contains(mRepeatRule)) {
                val weekDay = mEventStartDateTime.dayOfWeek - 1
                val newRepeatRule = 2.0.pow(weekDay).toInt()
                setRepeatRule(newRepeatRule)
            }
        } else if (mRepeatInterval.isXMonthlyRepetition() || mRepeatInterval.isXYearlyRepetition()) {
            if (mRepeatRule == 3 && !isLastDayOfTheMonth()) {
                mRepeatRule = 1
            }
            checkRepetitionRuleText()
        }
    }

    /**
     * Only this fixed set of icons is tinted, all with the same black.
     */
    private fun updateIconColors() {
        val textColor = resources.getColor(R.color.black)

        arrayOf(
            findViewById<ImageView>(R.id.event_time_image),
            findViewById<ImageView>(R.id.event_time_zone_image),
            findViewById<ImageView>(R.id.event_repetition_image),
            findViewById<ImageView>(R.id.event_reminder_image),
            findViewById<ImageView>(R.id.event_type_image),
            findViewById<ImageView>(R.id.event_caldav_calendar_image),
            findViewById<ImageView>(R.id.event_reminder_type),
            findViewById<ImageView>(R.id.event_attendees_image),

            findViewById<ImageView>(R.id.event_availability_image)
        ).forEach {
            it.applyColorFilter(textColor)
        }
    }
}
