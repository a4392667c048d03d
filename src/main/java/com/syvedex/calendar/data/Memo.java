/*
 * Holds a note for one yyyymmdd day with its display colors and alpha, and converts it to and from
 * JSON. The JSON form carries only the date, text and modification time under yyyymmdd, text and
 * modDt; the colors and alpha live only in the MEMO table through MemoDao.
 */
package com.syvedex.calendar.data;

import com.syvedex.common.StringUtils;

import org.json.JSONObject;

public class Memo {
    String date;
    String textColor;
    String backgroundColor;
    String text;
    /**
     * Milliseconds value from MemoDao's mod_dt column; 0 until set.
     */
    long modifiedAt;
    int alpha;


    /**
     * Returns null only for null input. modDt arrives as a string and is parsed with Long.valueOf
     * only when not blank; a non-numeric value throws and is swallowed, so the memo keeps its date
     * and text with modifiedAt 0. A missing key likewise stops reading at that field.
     */
    public static Memo fromJson(JSONObject json) {
        Memo memo = null;
        try{
            if(json != null){
                memo = new Memo();


                String date = StringUtils.nullToDefault(json.getString("yyyymmdd"));
                memo.setDate(date);

                String text = StringUtils.nullToDefault(json.getString("text"));
                memo.setText(text);

                String lastAt = StringUtils.nullToDefault(json.getString("modDt"));
                if(StringUtils.isNotBlank(lastAt)){
                    memo.setModifiedAt(Long.valueOf(lastAt));
                }
            }

        }catch (Exception e){

        }
        return memo;
    }


    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
    public int getAlpha() {
        return alpha;
    }

    /**
     * text goes through JSONObject.quote, while the date only has double quotes turned into
     * &rdquo;. modDt is written as a quoted string, "0" when unset, which fromJson parses back
     * with Long.valueOf.
     */
    public String toJson(){
        StringBuilder s = new StringBuilder();
        s.append("{ ");
        s.append(" \"yyyymmdd\" : \"").append(StringUtils.nullToDefault(this.date).replaceAll("\"", "&rdquo;")).append("\",");
        s.append(" \"text\" : ").append(JSONObject.quote(StringUtils.nullToDefault(this.text))).append(",");
        s.append(" \"modDt\" : \"").append(StringUtils.nullToDefault(String.valueOf(this.modifiedAt)).replaceAll("\"", "&rdquo;")).append("\"");
        s.append(" }");
        return  s.toString();
    }

}
