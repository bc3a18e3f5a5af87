package com.net.eyou.contactdata.util.network;

import java.util.List;

import org.json.JSONArray;

/**
 * Request bodies of the contact sync calls.
 */
public class JsonCreater {

    /**
     * The contacts to sync as a JSON array of their addresses, e.g. ["a@x.org","b@x.org"].
     */
    public static JSONArray createSyncContactsParam(List<String> contacts) {
        JSONArray array = new JSONArray();
        if (contacts != null) {
            for (String contact : contacts) {
                array.put(contact);
            }
        }
        return array;
    }
}
