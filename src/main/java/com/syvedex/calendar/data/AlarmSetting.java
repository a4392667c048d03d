/*
 * Holds one alarm's settings as strings, mostly YES/NO flags from AppConstants, and moves them to
 * and from JSON. fromJson reads snake_case keys, each with its own default, and toJsonString
 * writes the same keys back; label and scheduleId exist only in memory. Weekly repetition is kept
 * as seven per-day flags that isRepeatOn and getRepeatDays read by Calendar day number. toMillis
 * joins a yyyyMMdd day with the stored hhmm time into a local epoch time. equals and hashCode skip
 * lastYyyymmdd, displayYn, label and scheduleId, and they need date, time, message and uuid to be
 * non-null.
 */
package com.syvedex.calendar.data;

import com.syvedex.common.AppConstants;
import com.syvedex.common.StringUtils;
import com.syvedex.common.util.JsonUtils;

import java.util.Calendar;

import org.json.JSONObject;

public class AlarmSetting {

	/**
	 * String forms of the Calendar day numbers, so SUNDAY is "1" and SATURDAY is "7"; isRepeatOn
	 * takes the int form of the same numbers.
	 */
	public static final String SUNDAY = Integer.toString(Calendar.SUNDAY);
	public static final String MONDAY = Integer.toString(Calendar.MONDAY);
	public static final String TUESDAY = Integer.toString(Calendar.TUESDAY);
	public static final String WEDNESDAY = Integer.toString(Calendar.WEDNESDAY);
	public static final String THURSDAY = Integer.toString(Calendar.THURSDAY);
	public static final String FRIDAY = Integer.toString(Calendar.FRIDAY);
	public static final String SATURDAY = Integer.toString(Calendar.SATURDAY);
	
	/** yyyyMMdd */
	String date;
	
	/** hhmm */
	String time;
	
	/**
	 * Free text, and the only value toJsonString quotes with JSONObject.quote rather than by
	 * replacing double quotes.
	 */
	String message;
	
	String uuid;
	
	String enableYn;
	
	/**
	 * Starts as NO, but fromJson defaults a missing sound_yn to YES, so a new object and a parsed
	 * one without that key differ here.
	 */
	String soundYn = AppConstants.NO;
	
	String vibYn = AppConstants.NO;
	
	String snoozeYn = AppConstants.NO;
	
	/**
	 * fromJson sets "0" when rep_cd is absent.
	 */
	String repCd;
	
	/**
	 * repMonYn through repSunYn: a day counts as on only when its flag equals AppConstants.YES; in
	 * isRepeatOn any other value, null included, counts as off.
	 */
	String repMonYn;
	
	String repTueYn;
	
	String repWedYn;
	
	String repThuYn;
	
	String repFriYn;
	
	String repSatYn;
	
	String repSunYn;
	
	String repMonthCd;
	
	String repWeekNo; 
	
	String repWeekDay; 
	
	String expYn;
	
	/**
	 * The same fallback fromJson uses for a missing exp_yyyymmdd, so a new object and a parsed one
	 * without that key agree.
	 */
	String expYyyymmdd = "99991231";
	
	String lastYyyymmdd;
	
	String displayYn;
	
	/**
	 * Set only through setScheduleId; fromJson and toJsonString ignore it, so a JSON round trip
	 * loses it.
	 */
	int scheduleId;
	
	/**
	 * Starts as NO and, like scheduleId, is never read from or written to JSON.
	 */
	String label = AppConstants.NO;
	
	public AlarmSetting(){
		
	}
	
	/**
	 * Returns null for a null json. Otherwise each key is read with its own default, and since the
	 * catch swallows any exception, a failure partway returns the object with only the earlier
	 * setters applied.
	 */
	public static AlarmSetting fromJson(JSONObject json){
		AlarmSetting ret = null;
		if ( json != null ) {
			try {
				ret = new AlarmSetting();
				ret.setDate( JsonUtils.optString( json , "yyyymmdd" , AppConstants.EMPTY ) );
				ret.setTime( JsonUtils.optString( json , "hhmm" , AppConstants.EMPTY ) );
				ret.setMessage( JsonUtils.optString( json , "message" , AppConstants.EMPTY ) );
				ret.setUuid( JsonUtils.optString( json , "uuid" , AppConstants.EMPTY ) );
				ret.setEnableYn( JsonUtils.optString( json , "enable_yn" , AppConstants.YES ) );
				ret.setSoundYn( JsonUtils.optString( json , "sound_yn" , AppConstants.YES ) );
				ret.setVibYn( JsonUtils.optString( json , "vib_yn" , AppConstants.NO ) );
				ret.setSnoozeYn( JsonUtils.optString( json , "snooze_yn" , AppConstants.NO ) );
				ret.setRepCd( JsonUtils.optString( json , "rep_cd" , "0" ) );
				ret.setRepMonYn( JsonUtils.optString( json , "rep_mon_yn" , AppConstants.EMPTY ) );
				ret.setRepTueYn( JsonUtils.optString( json , "rep_tue_yn" , AppConstants.EMPTY ) );
				ret.setRepWedYn( JsonUtils.optString( json , "rep_wed_yn" , AppConstants.EMPTY ) );
				ret.setRepThuYn( JsonUtils.optString( json , "rep_thu_yn" , AppConstants.EMPTY ) );
				ret.setRepFriYn( JsonUtils.optString( json , "rep_fri_yn" , AppConstants.EMPTY ) );
				ret.setRepSatYn( JsonUtils.optString( json , "rep_sat_yn" , AppConstants.EMPTY ) );
				ret.setRepSunYn( JsonUtils.optString( json , "rep_sun_yn" , AppConstants.EMPTY ) );
				ret.setRepMonthCd( JsonUtils.optString( json , "rep_month_cd" , AppConstants.EMPTY ) );
				ret.setRepWeekNo( JsonUtils.optString( json , "rep_week_no" , AppConstants.EMPTY ) );
				ret.setRepWeekDay( JsonUtils.optString( json , "rep_week_day" , AppConstants.EMPTY ) );
				ret.setExpYn( JsonUtils.optString( json , "exp_yn" , AppConstants.EMPTY ) );
				ret.setExpYyyymmdd( JsonUtils.optString( json , "exp_yyyymmdd" , "99991231" ) );
				ret.setLastYyyymmdd( JsonUtils.optString( json , "last_yyyymmdd" , AppConstants.EMPTY ) );				
				ret.setDisplayYn( JsonUtils.optString( json , "display_yn" , AppConstants.YES ) );				
			} catch (Exception e) {
				// Do nothing
			}		
		}
		return ret;
	}
	
	/**
	 * Index 0 is Sunday through 6 Saturday, i.e. the Calendar day number minus one, so
	 * Calendar.MONDAY (2) maps to ret[1]. equals is called on each field, so a null day flag
	 * throws NullPointerException here, unlike in isRepeatOn.
	 */
	public boolean[] getRepeatDays(){
		boolean[] ret = new boolean[7];
		ret[0] = repSunYn.equals(AppConstants.YES);
		ret[1] = repMonYn.equals(AppConstants.YES);
		ret[2] = repTueYn.equals(AppConstants.YES);
		ret[3] = repWedYn.equals(AppConstants.YES);
		ret[4] = repThuYn.equals(AppConstants.YES);
		ret[5] = repFriYn.equals(AppConstants.YES);
		ret[6] = repSatYn.equals(AppConstants.YES);
		return ret;
	}
	
	public String getDisplayYn() {
		return displayYn;
	}

	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	/**
	 * Unboxes the argument, so a null Boolean throws NullPointerException; every Boolean setter in
	 * this class does the same.
	 */
	public void setDisplayYn(Boolean displayYn) {
		this.displayYn = displayYn ? AppConstants.YES:AppConstants.NO;
	}
	/**
	 * A null argument becomes YES through StringUtils.defaultIfNull, matching the fromJson default
	 * for display_yn.
	 */
	public void setDisplayYn(String displayYn) {
		this.displayYn = StringUtils.defaultIfNull(displayYn, AppConstants.YES);
	}

	public String getLastYyyymmdd() {
		return lastYyyymmdd;
	}

	public void setSoundYn(Boolean soundYn) {
		this.soundYn = soundYn ? AppConstants.YES:AppConstants.NO;
	}

	public void setLastYyyymmdd(String lastYyyymmdd) {
		this.lastYyyymmdd = lastYyyymmdd;
	}

	/**
	 * Takes a Calendar day number, 1 for SUNDAY to 7 for SATURDAY; any other value matches no case
	 * and gives false. Calling equals on YES makes a null flag read as off instead of throwing.
	 */
	public boolean isRepeatOn( int dayCd ){
		boolean ret = false;
		switch( dayCd ){
		case Calendar.SUNDAY: 
			ret = AppConstants.YES.equals(repSunYn);
			break;
		case Calendar.MONDAY: 
			ret = AppConstants.YES.equals(repMonYn);
			break;
		case Calendar.TUESDAY: 
			ret = AppConstants.YES.equals(repTueYn);
			break;
		case Calendar.WEDNESDAY: 
			ret = AppConstants.YES.equals(repWedYn);
			break;
		case Calendar.THURSDAY: 
			ret = AppConstants.YES.equals(repThuYn);
			break;
		case Calendar.FRIDAY: 
			ret = AppConstants.YES.equals(repFriYn);
			break;				
		case Calendar.SATURDAY: 
			ret = AppConstants.YES.equals(repSatYn);
			break;
			
		}
		return ret;
	}
	
	public String getEnableYn() {
		return enableYn;
	}
	
	public void setVibYn(Boolean vibYn) {
		this.vibYn = vibYn ? AppConstants.YES:AppConstants.NO;
	}

	/**
	 * Stores the value as given; unlike setSoundYn, a null is kept.
	 */
	public void setEnableYn(String enableYn) {
		this.enableYn = enableYn;
	}

	public int getScheduleId() {
		return scheduleId;
	}

	public void setSnoozeYn(Boolean snoozeYn) {
		this.snoozeYn = snoozeYn ? AppConstants.YES:AppConstants.NO;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setRepMonYn(Boolean repMonYn) {
		this.repMonYn = repMonYn ? AppConstants.YES:AppConstants.NO;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void setRepTueYn(Boolean repTueYn) {
		this.repTueYn = repTueYn ? AppConstants.YES:AppConstants.NO;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setRepWedYn(Boolean repWedYn) {
		this.repWedYn = repWedYn ? AppConstants.YES:AppConstants.NO;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setRepThuYn(Boolean repThuYn) {
		this.repThuYn = repThuYn ? AppConstants.YES:AppConstants.NO;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setRepFriYn(Boolean repFriYn) {
		this.repFriYn = repFriYn ? AppConstants.YES:AppConstants.NO;
	}

	/**
	 * A null becomes NO, the field's initial value; setVibYn and setSnoozeYn do the same.
	 */
	public void setSoundYn(String soundYn) {
		this.soundYn = StringUtils.defaultIfNull(soundYn,AppConstants.NO);
	}

	public String getSoundYn() {
		return soundYn;
	}

	public void setRepSatYn(Boolean repSatYn) {
		this.repSatYn = repSatYn ? AppConstants.YES:AppConstants.NO;
	}

	public void setVibYn(String vibYn) {
		this.vibYn = StringUtils.defaultIfNull(vibYn,AppConstants.NO);
	}

	public String getVibYn() {
		return vibYn;
	}

	public void setRepSunYn(Boolean repSunYn) {
		this.repSunYn = repSunYn ? AppConstants.YES:AppConstants.NO;
	}

	public void setSnoozeYn(String snoozeYn) {
		this.snoozeYn = StringUtils.defaultIfNull(snoozeYn,AppConstants.NO);
	}

	public String getSnoozeYn() {
		return snoozeYn;
	}

	public void setExpYn(Boolean expYn) {
		this.expYn = expYn ? AppConstants.YES:AppConstants.NO;
	}

	public void setRepCd(String repCd) {
		this.repCd = repCd;
	}

	public String getRepCd() {
		return repCd;
	}

	/**
	 * The String day setters store the value unchanged, null included, and getRepeatDays throws on
	 * a null flag.
	 */
	public void setRepMonYn(String repMonYn) {
		this.repMonYn = repMonYn;
	}

	public String getRepMonYn() {
		return repMonYn;
	}

	public void setRepTueYn(String repTueYn) {
		this.repTueYn = repTueYn;
	}

	public String getRepTueYn() {
		return repTueYn;
	}

	public void setRepWedYn(String repWedYn) {
		this.repWedYn = repWedYn;
	}

	public String getRepWedYn() {
		return repWedYn;
	}

	public void setRepThuYn(String repThuYn) {
		this.repThuYn = repThuYn;
	}

	public String getRepThuYn() {
		return repThuYn;
	}

	public void setRepFriYn(String repFriYn) {
		this.repFriYn = repFriYn;
	}

	public String getRepFriYn() {
		return repFriYn;
	}

	public void setRepSatYn(String repSatYn) {
		this.repSatYn = repSatYn;
	}

	public String getRepSatYn() {
		return repSatYn;
	}

	public void setRepSunYn(String repSunYn) {
		this.repSunYn = repSunYn;
	}

	public String getRepSunYn() {
		return repSunYn;
	}

	public void setRepMonthCd(String repMonthCd) {
		this.repMonthCd = repMonthCd;
	}

	public String getRepMonthCd() {
		return repMonthCd;
	}

	public void setRepWeekNo(String repWeekNo) {
		this.repWeekNo = repWeekNo;
	}

	public String getRepWeekNo() {
		return repWeekNo;
	}

	public void setRepWeekDay(String repWeekDay) {
		this.repWeekDay = repWeekDay;
	}

	public String getRepWeekDay() {
		return repWeekDay;
	}

	public void setExpYn(String expYn) {
		this.expYn = expYn;
	}

	public String getExpYn() {
		return expYn;
	}

	public void setExpYyyymmdd(String expYyyymmdd) {
		this.expYyyymmdd = expYyyymmdd;
	}

	public String getExpYyyymmdd() {
		return expYyyymmdd;
	}
	
	/** Combines the given yyyyMMdd day with this alarm's hhmm time. */
	public long toMillis(String yyyymmdd){
		// The substring indexes need at least eight characters in yyyymmdd and four in time;
		// shorter strings throw StringIndexOutOfBoundsException and non-digits throw
		// NumberFormatException.
		int year = Integer.valueOf( yyyymmdd.substring(0,4) );
		// Calendar months start at 0, so "03" in positions 4-5 becomes 2, which Calendar reads as
		// March.
		int month = Integer.valueOf( yyyymmdd.substring(4,6) )-1;
		int day = Integer.valueOf( yyyymmdd.substring(6,8) );
		// With time "0730", hour is 7 and minute is 30.
		int hour = Integer.valueOf( time.substring(0,2) );
		int minute = Integer.valueOf( time.substring(2,4) );
		// getInstance starts from the current moment in the default time zone; the set call below
		// overwrites every field from year to second.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day, hour, minute, 0);
		// The six-argument set leaves the current millisecond in place, so it is zeroed here to
		// make the result a whole minute; without this, two calls for the same day could return
		// different values.
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
	
	@Override
	public boolean equals(Object o) {
		// Requires the exact same class, so a subclass instance never equals an AlarmSetting.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AlarmSetting that = (AlarmSetting) o;

		// date, time, message and uuid are compared without null checks and throw
		// NullPointerException when null on this side; the other fields are compared null-safely,
		// and two nulls count as equal.
		return
			date.equals(that.date)
				&& time.equals(that.time)
				&& message.equals(that.message)
				&& uuid.equals(that.uuid)
				&& !(enableYn != null ? !enableYn.equals(that.enableYn) : that.enableYn != null)
				&& !(soundYn != null ? !soundYn.equals(that.soundYn) : that.soundYn != null)
				&& !(vibYn != null ? !vibYn.equals(that.vibYn) : that.vibYn != null)
				&& !(snoozeYn != null ? !snoozeYn.equals(that.snoozeYn) : that.snoozeYn != null)
				&& !(repCd != null ? !repCd.equals(that.repCd) : that.repCd != null)
					&& !(repMonYn != null ? !repMonYn.equals(that.repMonYn) : that.repMonYn != null)
					&& !(repTueYn != null ? !repTueYn.equals(that.repTueYn) : that.repTueYn != null)
					&& !(repWedYn != null ? !repWedYn.equals(that.repWedYn) : that.repWedYn != null)
					&& !(repThuYn != null ? !repThuYn.equals(that.repThuYn) : that.repThuYn != null)
					&& !(repFriYn != null ? !repFriYn.equals(that.repFriYn) : that.repFriYn != null)
					&& !(repSatYn != null ? !repSatYn.equals(that.repSatYn) : that.repSatYn != null)
					&& !(repSunYn != null ? !repSunYn.equals(that.repSunYn) : that.repSunYn != null)
					&& !(repMonthCd != null ? !repMonthCd.equals(that.repMonthCd) : that.repMonthCd != null)
					&& !(repWeekNo != null ? !repWeekNo.equals(that.repWeekNo) : that.repWeekNo != null)
					&& !(repWeekDay != null ? !repWeekDay.equals(that.repWeekDay) : that.repWeekDay != null)
					&& !(expYn != null ? !expYn.equals(that.expYn) : that.expYn != null)
					&& !(expYyyymmdd != null ? !expYyyymmdd.equals(that.expYyyymmdd) : that.expYyyymmdd != null);

	}

	@Override
	public int hashCode() {
		// Uses the same fields in the same order as equals, chained by multiplying by 31, so equal
		// objects get equal hashes; a null date, time, message or uuid throws here too.
		int result = date.hashCode();
		result = 31 * result + time.hashCode();
		result = 31 * result + message.hashCode();
		result = 31 * result + uuid.hashCode();
		result = 31 * result + (enableYn != null ? enableYn.hashCode() : 0);
		result = 31 * result + (soundYn != null ? soundYn.hashCode() : 0);
		result = 31 * result + (vibYn != null ? vibYn.hashCode() : 0);
		result = 31 * result + (snoozeYn != null ? snoozeYn.hashCode() : 0);
		result = 31 * result + (repCd != null ? repCd.hashCode() : 0);
		result = 31 * result + (repMonYn != null ? repMonYn.hashCode() : 0);
		result = 31 * result + (repTueYn != null ? repTueYn.hashCode() : 0);
		result = 31 * result + (repWedYn != null ? repWedYn.hashCode() : 0);
		result = 31 * result + (repThuYn != null ? repThuYn.hashCode() : 0);
		result = 31 * result + (repFriYn != null ? repFriYn.hashCode() : 0);
		result = 31 * result + (repSatYn != null ? repSatYn.hashCode() : 0);
		result = 31 * result + (repSunYn != null ? repSunYn.hashCode() : 0);
		result = 31 * result + (repMonthCd != null ? repMonthCd.hashCode() : 0);
		result = 31 * result + (repWeekNo != null ? repWeekNo.hashCode() : 0);
		result = 31 * result + (repWeekDay != null ? repWeekDay.hashCode() : 0);
		result = 31 * result + (expYn != null ? expYn.hashCode() : 0);
		result = 31 * result + (expYyyymmdd != null ? expYyyymmdd.hashCode() : 0);
		return result;
	}

	/**
	 * Builds the JSON text by hand. Nulls are replaced through nullToDefault; the message, the one
	 * free text, is quoted as JSON, and in the other values each double quote becomes "&rdquo;" so
	 * the quoting stays valid. label and scheduleId are not written.
	 */
	public String toJsonString(){
		StringBuilder jsonBuf = new StringBuilder();
		// Every entry ends with a comma except exp_yyyymmdd, which closes the object, so a new key
		// must go before it. The key names are the ones fromJson reads.
		jsonBuf.append("{ ")
		.append(" \"yyyymmdd\" : \"").append(StringUtils.nullToDefault(this.date).replaceAll("\"","&rdquo;")).append("\",") 
		.append(" \"hhmm\" : \"").append(StringUtils.nullToDefault(this.time).replaceAll("\"","&rdquo;")).append("\",") 
		.append(" \"message\" : ").append(JSONObject.quote(StringUtils.nullToDefault(this.message))).append(",") 
		.append(" \"uuid\" : \"").append(StringUtils.nullToDefault(this.uuid).replaceAll("\"","&rdquo;")).append("\",") 
		.append(" \"enable_yn\" : \"").append(StringUtils.nullToDefault(this.enableYn).replaceAll("\"","&rdquo;")).append("\",") 
		.append(" \"sound_yn\" : \"").append(StringUtils.nullToDefault(this.soundYn).replaceAll("\"","&rdquo;")).append("\",") 
		.append(" \"vib_yn\" : \"").append(StringUtils.nullToDefault(this.vibYn).replaceAll("\"","&rdquo;")).append("\",") 
		.append(" \"snooze_yn\" : \"").append(StringUtils.nullToDefault(this.snoozeYn).replaceAll("\"","&rdquo;")).append("\",") 
		.append(" \"rep_cd\" : \"").append(StringUtils.nullToDefault(this.repCd).replaceAll("\"","&rdquo;")).append("\",") 
		.append(" \"rep_mon_yn\" : \"").append(StringUtils.nullToDefault(this.repMonYn).replaceAll("\"","&rdquo;")).append("\",") 
		.append(" \"rep_tue_yn\" : \"").append(StringUtils.nullToDefault(this.repTueYn).replaceAll("\"","&rdquo;")).append("\",") 
		.append(" \"rep_wed_yn\" : \"").append(StringUtils.nullToDefault(this.repWedYn).replaceAll("\"","&rdquo;")).append("\",") 
		.append(" \"rep_thu_yn\" : \"").append(StringUtils.nullToDefault(this.repThuYn).replaceAll("\"","&rdquo;")).append("\",") 
		.append(" \"rep_fri_yn\" : \"").append(StringUtils.nullToDefault(this.repFriYn).replaceAll("\"","&rdquo;")).append("\",") 
		.append(" \"rep_sat_yn\" : \"").append(StringUtils.nullToDefault(this.repSatYn).replaceAll("\"","&rdquo;")).append("\",") 
		.append(" \"rep_sun_yn\" : \"").append(StringUtils.nullToDefault(this.repSunYn).replaceAll("\"","&rdquo;")).append("\",")
		.append(" \"rep_month_cd\" : \"").append(StringUtils.nullToDefault(this.repMonthCd).replaceAll("\"","&rdquo;")).append("\",")
		.append(" \"rep_week_no\" : \"").append(StringUtils.nullToDefault(this.repWeekNo).replaceAll("\"","&rdquo;")).append("\",")
		.append(" \"rep_week_day\" : \"").append(StringUtils.nullToDefault(this.repWeekDay).replaceAll("\"","&rdquo;")).append("\",")
		.append(" \"exp_yn\" : \"").append(StringUtils.nullToDefault(this.expYn).replaceAll("\"","&rdquo;")).append("\",") 
		.append(" \"last_yyyymmdd\" : \"").append(StringUtils.nullToDefault(this.lastYyyymmdd).replaceAll("\"","&rdquo;")).append("\",")
		.append(" \"display_yn\" : \"").append(StringUtils.nullToDefault(this.displayYn).replaceAll("\"","&rdquo;")).append("\",") 
		.append(" \"exp_yyyymmdd\" : \"").append(StringUtils.nullToDefault(this.expYyyymmdd).replaceAll("\"","&rdquo;")).append("\"") 
		.append(" }");
		return jsonBuf.toString();
	}
}
