/*
 * Member profile that Room stores in table discuss_user, keyed by email. The getters fill gaps
 * from related fields: email and address stand in for each other. Nickname and name fall back to
 * the address's part before the at sign.
 */
package com.galvario.vmail.discuss.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

@Entity(tableName = "discuss_user")
public class User implements Serializable {

    @PrimaryKey
    @NonNull
    private String email;
    private String nickname;
    private String portrait;
    private String name;
    private String address;

    /**
     * Falls back to address when email is blank, and getAddress does the reverse, so either field
     * alone serves both getters.
     */
    public String getEmail() {
        if (StringUtils.isNotBlank(email)){
            return email;
        }
        return address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * A blank nickname falls back to emailPrefix, so user@host gives user.
     */
    public String getNickname() {
        if (StringUtils.isNotBlank(nickname)) {
            return nickname;
        }
        return emailPrefix();
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getName() {
        if (StringUtils.isNotBlank(name)) {
            return name;
        }
        return emailPrefix();
    }

    /**
     * The part of getEmail (email, else address) before "@", or all of it without one; null when
     * neither is set.
     */
    private String emailPrefix() {
        return StringUtils.substringBefore(getEmail(), "@");
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        if (StringUtils.isNotBlank(this.address)) {
            return this.address;
        }
        return email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Uses only the email field, never address, and returns a fixed placeholder when it is blank.
     */
    public String getUId() {
        if (StringUtils.isNotBlank(email)) {
            return email;
        }
        return "匿名";
    }

    /**
     * Returns the raw nickname, which may be null, without the fallback that getNickname applies.
     */
    public String getUName() {
        return this.nickname;
    }

    /**
     * Never returns null: a blank portrait yields an empty string.
     */
    public String getAvatar() {
        if (StringUtils.isNotBlank(this.portrait)) {
            return this.portrait;
        }
        return "";
    }
}
