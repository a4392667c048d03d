/*
 * Holds one anniversary record and converts it to and from JSON, while AnniversaryDao stores the
 * same fields in the ANIVERSARY table, where id comes from the m_id key. fromJson reads the keys
 * name, date, solar_date, type, leapYn and loopYn, and toJson writes those same keys, so id and
 * lunarDate travel only through the database.
 */
package com.syvedex.calendar.data;

import com.syvedex.common.AppConstants;
import com.syvedex.common.StringUtils;

import org.json.JSONObject;

public class Anniversary {
    public static final String YES = AppConstants.YES;
    public static final String NO = AppConstants.NO;
    /**
     * Row key from m_id: set by AnniversaryDao when reading, used as the match value on update,
     * and 0 until set.
     */
    long id;
    String name;
    String date;
    String solarDate;
    String lunarDate;
    String type;
    String leapYn;
    String loopYn;

    /**
     * Returns null only for null input. Fields are read in order, and any exception, such as
     * org.json throwing for a missing key, ends the reading silently with the object partly
     * filled: if "type" is absent, name, date and solarDate are set while type, leapYn and loopYn
     * stay null.
     */
    public static Anniversary fromJson(JSONObject data) {
        Anniversary anniversary = null;

        try{
            if(data != null){
                anniversary = new Anniversary();
                String name = StringUtils.nullToDefault(data.getString("name"));
                anniversary.setName(name);

                String date = StringUtils.nullToDefault(data.getString("date"));
                anniversary.setDate(date);

                String solarDate = StringUtils.nullToDefault(data.getString("solar_date"));
                anniversary.setSolarDate(solarDate);

                String type = StringUtils.nullToDefault(data.getString("type"));
                anniversary.setType(type);

                String leapYn = StringUtils.nullToDefault(data.getString("leapYn"));
                anniversary.setLeapYn(leapYn);
                String loopYn = StringUtils.nullToDefault(data.getString("loopYn"));
                anniversary.setLoopYn(loopYn);
            }

        }catch (Exception e){

        }


        return anniversary;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setSolarDate(String solarDate) {
        this.solarDate = solarDate;
    }

    public String getSolarDate() {
        return solarDate;
    }

    public void setLunarDate(String lunarDate) {
        this.lunarDate = lunarDate;
    }

    public String getLunarDate() {
        return lunarDate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setLeapYn(String leapYn) {
        this.leapYn = leapYn;
    }

    public String getLeapYn() {
        return leapYn;
    }

    public void setLoopYn(String loopYn) {
        this.loopYn = loopYn;
    }

    public String getLoopYn() {
        return loopYn;
    }


    /**
     * Builds the JSON text by hand. name goes through JSONObject.quote, which escapes it fully;
     * the other values only have each double quote turned into &rdquo;, so a date of a"b is
     * written as "a&rdquo;b". fromJson does not turn &rdquo; back, so such a value comes back
     * changed.
     */
    public String toJson() {
        StringBuilder s = new StringBuilder();
        s.append("{ ");
        s.append(" \"name\" : ").append(JSONObject.quote(StringUtils.nullToDefault(this.name))).append(",");
        s.append(" \"date\" : \"").append(StringUtils.nullToDefault(this.date).replaceAll("\"", "&rdquo;")).append("\",");
        s.append(" \"solar_date\" : \"").append(StringUtils.nullToDefault(this.solarDate).replaceAll("\"", "&rdquo;")).append("\",");
        s.append(" \"type\" : \"").append(StringUtils.nullToDefault(this.type).replaceAll("\"", "&rdquo;")).append("\",");
        s.append(" \"leapYn\" : \"").append(StringUtils.nullToDefault(this.leapYn).replaceAll("\"", "&rdquo;")).append("\",");
        s.append(" \"loopYn\" : \"").append(StringUtils.nullToDefault(this.loopYn).replaceAll("\"", "&rdquo;")).append("\"");
        s.append(" }");
        return s.toString();
    }
}
