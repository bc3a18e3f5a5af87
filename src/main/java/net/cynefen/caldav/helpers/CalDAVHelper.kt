/*
 * Keeps the default account's events in step with a CalDAV server and sends meeting mails about
 * them. The base CalDAV path held by ProtocolCalDAV must be set first: each server method does
 * nothing when that path is null or empty, and CaldavDownlaod sets it before calling
 * refreshCalendars. Item paths are built as that base path plus an event's importId, so importId
 * serves as the server file name. Uploads, deletes and the full refresh run on new threads and
 * report nothing back to the caller. The companion object builds a multipart mail with HTML,
 * plain-text and calendar parts and sends it through a K-9 transport.
 */
package net.cynefen.caldav.helpers

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.provider.CalendarContract.Events

import com.fsck.k9.mail.Address
import com.fsck.k9.mail.BoundaryGenerator
import com.fsck.k9.mail.Message
import com.fsck.k9.mail.MessagingException
import com.fsck.k9.mail.ProgressCallback
import com.fsck.k9.mail.TransportProvider
import com.fsck.k9.mail.internet.CalBody
import com.fsck.k9.mail.internet.MimeBodyPart
import com.fsck.k9.mail.internet.MimeMessage
import com.fsck.k9.mail.internet.MimeMessageHelper
import com.fsck.k9.mail.internet.MimeMultipart
import com.fsck.k9.mail.internet.TextBody
import com.simplemobiletools.commons.extensions.showErrorToast
import com.tencent.mars.xlog.Log

import java.io.IOException
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.Executors

import net.cynefen.ares.account.Account
import net.cynefen.ares.account.AccountManager
import net.cynefen.ares.framework.util.ToastUtil
import net.cynefen.caldav.entity.CalDAVCalendar
import net.cynefen.caldav.entity.Event
import net.cynefen.caldav.entity.EventType
import net.cynefen.caldav.entity.K9AccountByCal
import net.cynefen.caldav.interfaces.EventTypesDao
import net.cynefen.caldav.network.ProtocolCalDAV
import net.cynefen.caldav.utils.getConfig
import net.cynefen.caldav.utils.getEventTypesDB
import net.cynefen.caldav.utils.getEventsDB
import net.cynefen.caldav.utils.getEventsHelper
import net.cynefen.caldav.utils.refreshCalDAVCalendars
import net.cynefen.lcaldav.R

class CalDAVHelper(val context:Context) {
    private val eventsHelper: EventsHelper = context.getEventsHelper()
    private val eventTypesDB: EventTypesDao = context.getEventTypesDB()
    init {
        context.getEventTypesDB()
    }

    /**
     * Any exception from getCalDAVCalendars is swallowed here, so callers never see a failure.
     * Most of the work runs on background threads and would not throw back to this point anyway.
     */
    fun refreshCalendars() {
        try {
            getCalDAVCalendars()
        }catch (e : Exception){
        }
    }

    /**
     * The returned list is always empty, because nothing is ever added to it. Fetched events reach
     * storage only through IcsImporter on the background thread, which then drops the local events
     * the server no longer holds and announces the data ("ALL_DATA").
     */
    fun getCalDAVCalendars():ArrayList<CalDAVCalendar> {
        try {
            var calendars = ArrayList<CalDAVCalendar>()
            val account = AccountManager.getInstance(context).defaultAccount
            // The EventType upsert runs on its own single-thread executor. shutdown() below still
            // lets this queued task finish, but the executor takes no new tasks. No ordering ties
            // this upsert to the download thread started further down.
            val executor = Executors.newSingleThreadScheduledExecutor()
            executor.execute {
                    // The account id, as a Long, is passed as the event type's id. The account
                    // email, nickname and the configured primary colour are passed alongside it.
                    eventTypesDB.insertOrUpdate(EventType(
                        account.id.toLong(),account.email,
                        context.getConfig().primaryColor,account.id,account.nickName,account.email
                    ))
            }
            executor.shutdown()

            // An empty base path means discovery has not run or has failed. In that case no
            // download starts, and only the event type upsert above takes place.
            if(ProtocolCalDAV.getInstance().getBaseCalDavPath().isNullOrEmpty()){
            }else{
                Thread(Runnable {
                    try {
                            val names = ArrayList<String>()
                            // getBasicPath lists the entries under the base CalDAV path. Every
                            // file entry is then fetched separately with getData.
                            for (item in ProtocolCalDAV.getInstance()!!.getBasicPath(
                                    account,
                                    ProtocolCalDAV.getInstance()!!.getBaseCalDavPath()
                                )
                            ){
                                // Only non-directory entries are downloaded. Each item path is
                                // joined to the account base URL, so paths are taken as
                                // server-relative. An item that fails keeps its local copy and
                                // the others go on.
                                if(!item.isDirectory!!){
                                    try {
                                        val entity  = ProtocolCalDAV.getInstance()!!.getData(
                                            account,
                                            ProtocolCalDAV.getBaseUrl(account) + item.path
                                        )
                                        IcsImporter(context).importStringEvents(
                                            entity,
                                            account.id,
                                            item.name
                                        )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    // The name is added after the try block, so it is recorded
                                    // even when the fetch or import fails. That keeps the failed
                                    // item out of the deletion below.
                                    names.add(item.name)
                                }
                            }
                            // Only names seen in this listing survive for this account's email. If
                            // the listing had no file entries, an empty list is passed.
                            context.getEventsDB().deleteEventsNotIn(account.email, names)
                            // The broadcast is sent only after the import and the pruning are
                            // done. Receivers listen on the action string, and the extra carries
                            // the value "loading".
                            val intent = Intent()
                            intent.action = "ALL_DATA"
                            intent.putExtra("VALUE", "loading")
                            context.sendBroadcast(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }).start()

            }

            return calendars
        }catch (e: Exception){
            e.printStackTrace()
            Log.e("getdata",e.localizedMessage)
        }
        return ArrayList<CalDAVCalendar>()
    }


    //添加events
    fun insertCalDAVEvent(event: Event, isSend: Boolean) {
        // The account is read on the calling thread before the upload thread starts.
        val account = AccountManager.getInstance(context).defaultAccount
        if(ProtocolCalDAV.getInstance().getBaseCalDavPath().isNullOrEmpty()){
        }else{
            // The event is exported to iCalendar text and written to base path plus importId. Only
            // IOException and InterruptedException are caught and logged.
            Thread(Runnable {
                try {
                    ProtocolCalDAV.getInstance()!!.addFile(
                            account,
                            ProtocolCalDAV.getInstance()!!.getBaseCalDavPath() +
                                    event.importId,IcsImporter(context).exportEvents(event)
                        )

                } catch (e: IOException) {
                    e.printStackTrace()
                    Log.e("insertCalDAVEvent",e.localizedMessage)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    Log.e("insertCalDAVEvent",e.localizedMessage)
                }
            }).start()

            // The invitation (type 1) goes out on the calling thread right after the upload thread
            // starts. It does not wait for the upload to finish. A blank attendees string sends no
            // mail.
            if(isSend && !event.attendees.isBlank()){
                sendCalMail(account!!, event, 1, context)
            }

        }
    }

    //修改events
    fun updateCalDAVEvent(event: Event) {
        if(ProtocolCalDAV.getInstance().getBaseCalDavPath().isNullOrEmpty()){
        }else{
            // This writes the same base path plus importId as insertCalDAVEvent, replacing the
            // item at that path. The IcsImporter here is built from context cast to Activity, so
            // this helper must have been created with an Activity.
            Thread(Runnable {
                val account =AccountManager.getInstance(context).defaultAccount
                try {
                    ProtocolCalDAV.getInstance()?.addFile(
                        AccountManager.getInstance(context).defaultAccount,
                        ProtocolCalDAV.getInstance()!!.getBaseCalDavPath() +
                                event.importId, IcsImporter(context as Activity).exportEvents(event))
                } catch (e: IOException) {
                    e.printStackTrace()
                    Log.e("insertCalDAVEvent",e.localizedMessage)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    Log.e("insertCalDAVEvent",e.localizedMessage)
                }
            }).start()
        }
    }

    //删除events
    fun deleteCalDAVEvent(event: Event) {
        if (ProtocolCalDAV.getInstance().getBaseCalDavPath().isNullOrEmpty()) {
        } else {
            // The item is removed at base path plus importId. It must therefore match the path the
            // event was uploaded under.
            Thread(Runnable {
                val account = AccountManager.getInstance(context).defaultAccount
                try {
                    ProtocolCalDAV.getInstance()?.delfile(
                        account,
                        ProtocolCalDAV.getInstance()!!.getBaseCalDavPath() +
                                event.importId
                    )
                } catch (e: IOException) {
                    e.printStackTrace()
                    Log.e("deleteCalDAVEvent",e.localizedMessage)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    Log.e("deleteCalDAVEvent",e.localizedMessage)
                }
            }).start()
        }
    }

    //插入一条event
    fun insertEventRepeatException(event: Event, occurrenceTS: Long){
        // A row is inserted into the Android calendar provider for one occurrence of a repeating
        // event, and then that event's calendar is refreshed. Any failure is shown as an error
        // toast rather than thrown.
        var uri = CalendarContract.Events.CONTENT_URI
        var values = fillEventRepeatExceptionValues(event, occurrenceTS)
        try {
            context.contentResolver.insert(uri, values)
            refreshCalDAVCalendar(event)
        } catch (e: Exception) {
            context.showErrorToast(e)
        }
    }

    private fun fillEventRepeatExceptionValues(event: Event, occurrenceTS: Long):ContentValues {
        val values = ContentValues().apply {
            put(Events.CALENDAR_ID, event.calDAVCalendarId)
            put(Events.DTSTART, occurrenceTS)
            // The occurrence keeps the series' length. For example, startTS 1000 and endTS 4600
            // give a duration of 3600, so an occurrenceTS of 90000 gives DTEND 93600.
            val duration = event.endTS.minus(event.startTS)
            val eventEndTS = occurrenceTS.plus(duration)
            put(Events.DTEND, eventEndTS)
            put(Events.ORIGINAL_ID, event.calDAVEventId)
            put(Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            // Only ORIGINAL_INSTANCE_TIME is scaled, for example 90000 becomes 90000000. DTSTART
            // and DTEND above are put unscaled.
            val originalInstanceTime = occurrenceTS.times(1000L)
            put(Events.ORIGINAL_INSTANCE_TIME, originalInstanceTime)
            // EXDATE takes the day code that Formatter derives from the same occurrenceTS.
            put(Events.EXDATE, Formatter.getDayCodeFromTS(occurrenceTS))
        }
        return values
    }

    private fun refreshCalDAVCalendar(event: Event) {
        // The calendar id is passed as a string, together with the flag false.
        context.refreshCalDAVCalendars(event.calDAVCalendarId.toString(), false)
    }

    fun updateCalDAVCalendar(eventType:EventType){

    }

    companion object{
        //获取events
        @Throws(Exception::class)
        fun getCalDAVCalendarbyId(id :String,context: Context): Event? {
            val account = AccountManager.getInstance(context).defaultAccount
            if(ProtocolCalDAV.getInstance().getBaseCalDavPath().isNullOrEmpty()){
            }else{
                try {
                    if(id.isNotEmpty()){
                        val entity  = ProtocolCalDAV.getInstance()!!.getData(
                            account,
                            ProtocolCalDAV.getInstance()!!.getBaseCalDavPath() +
                                    id)
                        return IcsImporter(context).importStringReturnEvents(
                            entity,
                            account.id,
                            id
                        )
                    }
                } catch (e: Exception) {
                    throw e
                }
            }
            return null
        }


        //发送日程邮件
        fun sendCalMail(account: Account, event: Event, type: Int, context: Context) {
            // Sends with a SendCalMailCallback built from the same context to receive progress.
            sendMail(account, event, type, context, SendCalMailCallback(context))
        }

        //发送日程邮件
        @Synchronized fun sendMail(account: Account, event: Event, type: Int, context: Context, callback: ProgressCallback) {
            // A MessagingException from building the message is thrown before the try block, so it
            // reaches the caller. A send failure, by contrast, is only toasted.
            val message = createK9Message(account, event, type, context)
            val cal = K9AccountByCal(account)
            // The account is wrapped in K9AccountByCal so that the K-9 TransportProvider can
            // choose a transport for it.
            val transport = TransportProvider.getInstance().getTransport(context, cal)
            try {
                transport.sendMessage(message, callback)

            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtil.showToast(context, context.getString(R.string.send_mail_fail))
            }
        }
        /**
         * The input is split on CRLF, giving one address per line. For example, "a\r\nb" yields
         * two. A line whose email comes out blank is left out. The context must be an Activity.
         */
        fun convertToK9Addresses(event:String,context: Context):Array<Address?> {
            var adress :Array<Address?>
            var adressArry = event.trim().split("\r\n")
            // The array has one slot per line. Slots stay null where the email is blank, and the
            // filter at the end drops them.
            adress = arrayOfNulls<Address?>(adressArry.size)
            for (i in 0 until adressArry.size){
                var email = IcsImporter(context as Activity).getAttendeeEmail(adressArry.get(i))
                if(!email.isBlank()){
                    adress[i] = Address(email,email)
                }
            }
            return adress.filter { it != null }.toTypedArray()
        }
        //创建日程邮件对象
        @Throws(MessagingException::class)
        fun createK9Message( account: Account, event: Event, type: Int, context: Context):Message {
            //1会议邀请
            //2会议邀请回复（接受）
            //3会议邀请回复（谢绝）
            //4会议邀请回复（待定）
            //5已拒绝
            //6会议取消
            val message = MimeMessage()
            // The sent date is set from the current time when the message is built.
            message.addSentDate(Date(), true)
            val fromAddress = Address(account.email, account.nickName)
            message.setFrom(fromAddress)

            // Type 1 goes to the attendees, and types 2 to 6 go to the organizer. Any other value
            // leaves both the subject and the recipients unset.
            when (type) {
                1 -> {
                    message.subject = ("会议邀请 : " + event.title)
                    message.setRecipients(Message.RecipientType.TO, convertToK9Addresses(event.attendees,context))
                }
                2 -> {
                    message.subject = ("会议邀请回复（接受） : " + event.title)
                    message.setRecipients(Message.RecipientType.TO, convertToK9Addresses(event.organizer,context))
                }
                3 -> {
                    message.subject = ("会议邀请回复（谢绝） : " + event.title)
                    message.setRecipients(Message.RecipientType.TO, convertToK9Addresses(event.organizer,context))
                }
                4 -> {
                    message.subject = ("会议邀请回复（待定） : " + event.title)
                    message.setRecipients(Message.RecipientType.TO, convertToK9Addresses(event.organizer,context))
                }
                5 -> {
                    message.subject = ("已拒绝 : " + event.title)
                    message.setRecipients(Message.RecipientType.TO, convertToK9Addresses(event.organizer,context))
                }
                6 -> {
                    message.subject = ("会议已取消 : " + event.title)
                    message.setRecipients(Message.RecipientType.TO, convertToK9Addresses(event.organizer,context))
                }
                else -> {
                }
            }
            message.setHeader("User-Agent", "VMAIL")
            val boundaryGenerator = BoundaryGenerator.getInstance()
            val boundary = boundaryGenerator.generateBoundary()
            // Under multipart/alternative, mail clients prefer the last part they can show. Adding
            // the calendar part last lets calendar-aware clients treat the mail as an invitation.
            val mp = MimeMultipart(boundary)
            mp.setSubType("alternative")  // 设置消息的子类型

            // Both the HTML part and the plain-text part carry the event description unchanged.
            val htmlBody = event.description
            val plainTextBody = event.description

            mp.addBodyPart(MimeBodyPart(TextBody(htmlBody), "text/html"))
            mp.addBodyPart(MimeBodyPart(TextBody(plainTextBody), "text/plain"))

            val calBody = CalBody(IcsImporter(context as Activity).exportEvents(event))
            // The same type code that chose the subject and recipients is handed to the calendar
            // body.
            calBody.setCalendarMailType(type)
            mp.addBodyPart(MimeBodyPart(calBody, "text/calendar"))
            MimeMessageHelper.setBody(message, mp)
            return message
        }
    }
}
