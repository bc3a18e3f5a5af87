/*
 * Maps each main-screen tab to a layout resource, a fragment class and a one-character tag.
 * Callers look up a constant, read its layout and fragment class, and get a localized title from
 * the application-wide string resources. charTagToTab turns a stored or passed tag character back
 * into its tab. The static char constants repeat the tag letters so they can be used where a
 * compile-time constant is needed.
 */
package net.cynefen.ui.activity;

import com.galvario.vmail.discuss.ui.ConversionFragment;
import com.net.eyou.contactdata.ui.fragment.ContactsListFragment;

import net.cynefen.ares.app.R;
import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.mail.ui.fragment.MailListFragment;
import net.cynefen.caldav.ui.fragment.CaldavMainFragment;
import net.cynefen.ecloud.ui.fragment.HomeFragment;
import net.cynefen.ui.fragment.SettingFragment;

public enum  MainTab {

    /**
     * Tag letters are not always the name's initial: MAIL uses 'a', CALDAV uses 'l', and 'm'
     * belongs to IM.
     */
    MAIL(R.layout.layout_mail,MailListFragment.class,'a'),
    CONTACT(R.layout.layout_contact,ContactsListFragment.class,'c'),
    DISK(R.layout.layout_disk, HomeFragment.class,'d'),
    SETTING(R.layout.layout_setting, SettingFragment.class,'s'),
    CALDAV(R.layout.layout_caldav, CaldavMainFragment.class,'l'),
    IM(R.layout.layout_message, ConversionFragment.class,'m');

    private Class<?> clz;
    private int resLayout;
    private char tag;

    /**
     * These values are not tied to the enum arguments, so changing a tag above means changing the
     * matching constant here too.
     */
    public static final char MailTAG = 'a';
    public static final char ContactTAG = 'c';
    public static final char DiskTAG = 'd';
    public static final char SettingTAG = 's';
    public static final char CaldavTAG = 'l';
    public static final char IMTAG = 'm';

    MainTab(int resLayout,Class<?> clz,char tag){
        this.resLayout = resLayout;
        this.clz = clz;
        this.tag = tag;
    }

    public Class<?> getClz() {
        return clz;
    }

    /**
     * Each enum constant is a single shared instance, so these setters change the value seen by
     * every caller in the process.
     */
    public void setClz(Class<?> clz) {
        this.clz = clz;
    }

    public int getResLayout() {
        return resLayout;
    }

    public void setResLayout(int resLayout) {
        this.resLayout = resLayout;
    }

    public String getTitle(){
        // Every constant has a case below, so the empty string is returned only if a constant is
        // added without one.
        String title = "";
        switch (this){
            case MAIL:
                title = MailChatApplication.getInstance().getString(R.string.main_tab_name_mail);
                break;
            case CONTACT:
                title = MailChatApplication.getInstance().getString(R.string.main_tab_name_contact);
                break;
            case DISK:
                title = MailChatApplication.getInstance().getString(R.string.main_tab_name_disk);
                break;
            case SETTING:
                title = MailChatApplication.getInstance().getString(R.string.main_tab_name_setting);
                break;
            case CALDAV:
                title = MailChatApplication.getInstance().getString(R.string.main_tab_name_cal);
                break;
            case IM:
                title = MailChatApplication.getInstance().getString(R.string.main_tab_name_message);
                break;
        }
        return title;
    }

    public char getTag() {
        return tag;
    }

    /**
     * Changing a tag can make two constants share a letter; charTagToTab then returns the one
     * declared first.
     */
    public void setTag(char tag) {
        this.tag = tag;
    }

    /**
     * Linear scan in declaration order, e.g. 'l' returns CALDAV after checking four constants.
     */
    public static MainTab charTagToTab(char tag){
        for (MainTab mainTab : MainTab.values()) {
            if (mainTab.getTag() == tag)
                return mainTab;
        }
        // An unknown character such as 'x' gives null, so callers must check before using the
        // result.
        return null;
    }

}
