/*
 * Room entity for the conversation list: one row per vid. Room reads and fills the columns through
 * the plain getters and setters. Three derived values serve display: a change key, a formatted
 * date and a text picture.
 */
package com.galvario.vmail.discuss.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.cynefen.ares.framework.view.CircleImageView;

/**
 * A micro-mail conversation (one per mail, vid): the mail's subject, preview and sender, with the
 * counts of its chat messages. Rows of discuss_dialog.
 */
@Entity(tableName = "discuss_dialog")
public class Dialog {

    @PrimaryKey
    @NonNull
    private String vid = "";
    private String messageId;
    private String emailId;
    private String subject;
    private String preview;
    private String nickName;
    private String from;
    private int unread;
    private int total;
    /**
     * modify is in milliseconds since the epoch, which is how getModifyDate reads it.
     */
    private long modify;

    @NonNull
    public String getVid() {
        return vid;
    }

    public void setVid(@NonNull String vid) {
        this.vid = vid;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public long getModify() {
        return modify;
    }

    public void setModify(long modify) {
        this.modify = modify;
    }

    /**
     * What the row shows, so that a changed count, subject or time makes the list redraw the row.
     */
    public String getId() {
        // Null fields print as null. For example, vid v1, subject Hi, preview null, unread 2,
        // total 5 and modify 0 give "v1|Hi|null|2|5|0".
        return vid + "|" + subject + "|" + preview + "|" + unread + "|" + total + "|" + modify;
    }

    public String getModifyDate() {
        // Uses the device's default time zone and locale, and makes a new formatter on each call.
        // For example, modify 0 in UTC shows as 1970-01-01 00:00.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(modify));
    }

    /**
     * The sender's initials as the conversation's picture.
     */
    public Object getDialogPhoto() {
        return CircleImageView.createTextDrawable(from, nickName);
    }
}
