/*
 * Chat message record that Room stores in the discuss_messages table and that also serves the
 * inherited Message accessors. A record is filled either by Room, through the no-argument
 * constructor and setters, or from a server JSON object by initWithObject. The getters derive
 * missing values: the primary key from vid and vm_id, a message type from the attachment's file
 * extension, and a display name from the sender address. Fields marked Ignore live only in memory
 * and are neither stored nor copied.
 */
package com.galvario.vmail.discuss.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import cn.hutool.core.util.IdUtil;

import com.galvario.chat.core.model.Message;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@Entity(tableName = "discuss_messages")
public class Messages extends Message {

    /**
     * State value stored with the row and returned by getStates; it starts at 0.
     */
    private int messageStates = 0;
    /**
     * Base folder for attachment files; getMessageAttPath adds vid beneath it.
     */
    private String attachmentDirectory;

    /**
     * No-argument constructor used by Room; it passes null room and sender to the superclass, and
     * getRoomId and getSender read vid and from instead.
     */
    public Messages() {
        super(null, null);
    }

    /**
     * Marked Ignore so that Room picks the no-argument constructor.
     */
    @Ignore
    public Messages(String roomId, String sender) {
        super(roomId, sender);
    }

    /**
     * Fills the fields from a server JSON object. Missing integer keys leave vm_id and next_vm_id
     * null, and is_other defaults to 0. The attachments list is replaced only when that key is
     * present. type is always set to TEXT here, so getMsgType reports TEXT for these records even
     * when an attachment exists.
     */
    public void initWithObject(JSONObject obj){
        vm_id = obj.getInteger("vm_id");
        vid = obj.getString("vid");
        from = obj.getString("from");
        message = obj.getString("message");
        is_other = obj.getIntValue("is_other", 0);
        emoji = obj.getString("emoji");
        date = obj.getLong("date");
        next_vm_id = obj.getInteger("next_vm_id");
        msgid = obj.getString("msgid");
        if (obj.containsKey("attachments")) {
            JSONArray jsonArray = obj.getJSONArray("attachments");
            attachments = jsonArray.toJavaList(Attachments.class);
        }
        type = "TEXT";
    }

    /**
     * Stored in column vmid; getId turns it into text, so a null value becomes the string null.
     */
    @ColumnInfo(name = "vmid")
    private Integer vm_id;
    private String vid;
    private String name;
    @ColumnInfo(name = "messageId")
    private String msgid;
    private String from;
    private int is_other;
    private String message;
    private String type;
    private String attachment;
    private String emoji;
    /**
     * Ignored fields are not stored by Room and exist only in memory.
     */
    @Ignore
    private List<String> emojiArray;
    @Ignore
    private List<String> at;
    /**
     * Stored in column start.
     */
    @ColumnInfo(name = "start")
    private long date;
    private Integer next_vm_id;

    @Ignore
    private List<Attachments> attachments = new ArrayList<>();

    /**
     * Primary key; getUniqueid derives a value when this field is blank.
     */
    @PrimaryKey
    @NonNull
    private String uniqueid;

    /**
     * Returns the stored key when it is not blank, otherwise vid followed by vm_id as text. For
     * example, vid r7 and vm_id 42 give r742, and a null part appears as the text null.
     */
    @NonNull
    public String getUniqueid() {
        if (StringUtils.isNotBlank(uniqueid)) {
            return uniqueid;
        }
        return vid + vm_id;
    }

    public void setUniqueid(String uniqueid) {
        this.uniqueid = uniqueid;
    }

    public Integer getVm_id() {
        return vm_id;
    }

    public void setVm_id(Integer vm_id) {
        this.vm_id = vm_id;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getIs_other() {
        return is_other;
    }

    public void setIs_other(int is_other) {
        this.is_other = is_other;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAttachment() {
        return attachment;
    }

    /**
     * Also passes the value to the inherited setUrl before storing it.
     */
    public void setAttachment(String attachment) {
        setUrl(attachment);
        this.attachment = attachment;
    }

    /**
     * Appends to the list the record was created with, or to the list last given to
     * setAttachments.
     */
    public void addAttachment(Attachments att) {
        attachments.add(att);
    }

    public String getEmoji() {
        return emoji;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    /**
     * Returns a new empty list when the field is unset, so anything added to that list is not
     * kept.
     */
    public List<String> getEmojiArray() {
        if (emojiArray != null) {
            return emojiArray;
        }else {
            return new ArrayList<>();
        }
    }

    public void setEmojiArray(List<String> emojiArray) {
        this.emojiArray = emojiArray;
    }

    /**
     * Uses the same empty-list fallback as getEmojiArray.
     */
    public List<String> getAt() {
        if (at != null) {
            return at;
        }else {
            return new ArrayList<>();
        }
    }

    public void setAt(List<String> at) {
        this.at = at;
    }

    public Integer getNext_vm_id() {
        return next_vm_id;
    }

    public void setNext_vm_id(Integer next_vm_id) {
        this.next_vm_id = next_vm_id;
    }

    /**
     * When msgid is empty, returns a new random UUID without storing it, so repeated calls give
     * different ids.
     */
    public String getMsgid() {
        if (TextUtils.isEmpty(msgid)) {
            return IdUtil.fastSimpleUUID();
        }
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getMessageStates() {
        return messageStates;
    }

    public void setMessageStates(int messageStates) {
        this.messageStates = messageStates;
    }

    public void setAttachmentDirectory(String attachmentDirectory) {
        this.attachmentDirectory = attachmentDirectory;
    }

    public List<Attachments> getAttachments() {
        return attachments;
    }

    public String getAttachmentDirectory() {
        return attachmentDirectory;
    }

    public void setAttachments(List<Attachments> attachments) {
        this.attachments = attachments;
    }

    /**
     * A copy of the stored fields: a save runs later on another thread, so a record that is
     * changed afterwards (one per attachment) is handed to it as a copy.
     */
    public Messages copy() {
        Messages copy = new Messages();
        copy.vm_id = vm_id;
        copy.vid = vid;
        copy.name = name;
        copy.msgid = msgid;
        copy.from = from;
        copy.is_other = is_other;
        copy.message = message;
        copy.type = type;
        // Goes through setAttachment so that the inherited url is set on the copy as well.
        copy.setAttachment(attachment);
        copy.emoji = emoji;
        copy.date = date;
        copy.next_vm_id = next_vm_id;
        copy.uniqueid = uniqueid;
        copy.messageStates = messageStates;
        copy.attachmentDirectory = attachmentDirectory;
        // emojiArray, at and attachments are not copied; the copy keeps the empty attachments list
        // it was created with.
        return copy;
    }

    /**
     * Returns the attachment only when it holds non-blank text, otherwise null. Unlike getFileUrl,
     * a value of only whitespace becomes null here.
     */
    public String getImageUrl() {
        if (StringUtils.isNotBlank(this.attachment)) {
            return this.attachment;
        }
        return null;
    }

    /**
     * Builds attachmentDirectory, a separator and vid, for example base/r7, and creates those
     * directories if they do not exist yet.
     */
    public String getMessageAttPath(){
        String fullPath = this.attachmentDirectory + File.separator + vid;
        File file = new File(fullPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return fullPath;
    }

    /**
     * An explicit type wins. Otherwise no attachment gives TEXT, and an attachment gives IMAGE or
     * FILE by a case-sensitive suffix check, so photo.png gives IMAGE while photo.PNG or clip.webp
     * give FILE.
     */
    @Override
    public String getMsgType() {
        if (TextUtils.isEmpty(this.type)) {
            if (TextUtils.isEmpty(this.attachment)) {
                return "TEXT";
            }else {
                if (this.attachment.endsWith(".jpg") || this.attachment.endsWith(".jpeg") || this.attachment.endsWith(".bmp") || this.attachment.endsWith(".gif") || this.attachment.endsWith(".png")) {
                    return "IMAGE";
                }else {
                    return "FILE";
                }
            }
        } else {
            return this.type;
        }
    }

    @Override
    public String getId() {
        return String.valueOf(this.vm_id);
    }

    @Override
    public String getBody() {
        return this.message;
    }

    @Override
    public String getSender() {
        return from;
    }

    /**
     * Prefers name, then the part of from before the at sign (user@host gives user). Returns all
     * of from when it has no at sign, and an empty string when from is empty.
     */
    @Override
    public String getNickName() {
        if (TextUtils.isEmpty(name)) {
            if (TextUtils.isEmpty(this.from)) {
                return "";
            }
            return StringUtils.substringBefore(this.from, "@");
        } else {
            return name;
        }
    }

    /**
     * Returns the inherited timestamp, not the date field.
     */
    @Override
    public long getTimestamp() {
        return super.getTimestamp();
    }

    /**
     * The room is the vid, not the room value given to the constructor.
     */
    @Override
    public String getRoomId() {
        return this.vid;
    }

    @Override
    public String getFileUrl() {
        return this.attachment;
    }

    @Override
    public int getStates() {
        return this.messageStates;
    }
}
