/*
 * Reads a JSON string and returns the fallback whenever getString throws, for example when the key
 * is missing.
 */
package com.syvedex.common.util;

import org.json.JSONObject;

public class JsonUtils {

    public static String optString(JSONObject json, String key, String fallback) {
        String value;
        try {
            value = json.getString(key);
        } catch (Exception e) {
            value = fallback;
        }
        return value;
    }
}
