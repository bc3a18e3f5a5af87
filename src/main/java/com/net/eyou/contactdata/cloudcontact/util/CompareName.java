package com.net.eyou.contactdata.cloudcontact.util;

import com.net.eyou.contactdata.model.UserEntity;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Orders contacts by name as the Chinese locale sorts it (pinyin order for Chinese names), those
 * without a name last.
 */
public class CompareName {

    public static List<UserEntity> compareList(List<UserEntity> users) {
        List<UserEntity> sorted = new ArrayList<>(users);
        Collator collator = Collator.getInstance(Locale.CHINA);
        sorted.sort((a, b) -> a.getRn() == null ? (b.getRn() == null ? 0 : 1)
                : b.getRn() == null ? -1 : collator.compare(a.getRn().replace(";", ""), b.getRn().replace(";", "")));
        return sorted;
    }
}
