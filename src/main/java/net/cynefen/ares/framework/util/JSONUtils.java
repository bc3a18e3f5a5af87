package net.cynefen.ares.framework.util;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class JSONUtils {

    /**
     * Reads the top-level keys of a JSON object into a map whose values are strings (nested
     * values as their JSON text, JSON null as null). Invalid JSON gives an empty map.
     */
    public static Map<String, String> parseKeyAndValueToMap(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = JSON.parseObject(json);
            if (object != null) {
                for (String key : object.keySet()) {
                    Object value = object.get(key);
                    map.put(key, value == null ? null : (value instanceof String ? (String) value : JSON.toJSONString(value)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
