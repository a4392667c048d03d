/*
 * Pairs a uuid with an expiry date string and converts to and from JSON with the keys uuid and
 * exp_yyyymmdd, the same names ExpReminderDao uses as columns.
 */
package com.syvedex.calendar.data;

import com.syvedex.common.StringUtils;

import org.json.JSONObject;

public class ExpReminder {
    String uuid;
    String expiryDate;

    public ExpReminder(){}
    /**
     * Stores both values as given, null included.
     */
    public ExpReminder(String uuid, String expiryDate ){
        this.uuid = uuid;
        this.expiryDate = expiryDate;
    }
    /**
     * Returns null only for null input. A missing uuid key throws inside the try and leaves both
     * fields null; a missing exp_yyyymmdd key leaves the uuid set and expiryDate null. The
     * exception is swallowed either way.
     */
    public static ExpReminder fromJson(JSONObject json) {
        ExpReminder reminder = null;
        try{
            if(json != null){
                reminder = new ExpReminder();

                String uuid = StringUtils.nullToDefault(json.getString("uuid"));
                reminder.setUuid(uuid);

                String expiryDate = StringUtils.nullToDefault(json.getString("exp_yyyymmdd"));
                reminder.setExpiryDate(expiryDate);
            }

        }catch (Exception e){

        }
        return reminder;
    }


    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }


    /**
     * Builds JSON by hand, not with JSONObject. Double quotes become &rdquo; so the value cannot
     * close its string, but backslashes are not escaped.
     */
    public String toJson() {
        StringBuilder s = new StringBuilder();
        s.append("{ ");
        s.append(" \"uuid\" : \"").append(StringUtils.nullToDefault(this.uuid).replaceAll("\"", "&rdquo;")).append("\",");
        s.append(" \"exp_yyyymmdd\" : \"").append(StringUtils.nullToDefault(this.expiryDate).replaceAll("\"", "&rdquo;")).append("\"");
        s.append(" }");
        return s.toString();
    }
}
