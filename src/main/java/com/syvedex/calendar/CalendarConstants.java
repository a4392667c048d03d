/*
 * Alarm constants: vibration pattern for setVibrate, snooze minute options with default index 2
 * (15 minutes), default-ringtone marker.
 */
package com.syvedex.calendar;

public class CalendarConstants {
	public static long[] vibratePattern =  {1000,1000,1000,1000,1000,1500,1000,2000};
	public static int[] snoozeMinutes =  {5,10,15,20,25,30,45,60};
	public static int defaultSnoozeIndex=2; // 15분 후
	public static String countFormat = "( %d )";
	public static String defaultRingtoneMarker="_def_";
}
