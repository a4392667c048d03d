package com.syvedex.calendar.view;

/**
 * The day page's to-do icon picker: DayViewFragment starts TodiconActivity's grid for its result
 * and hands the picked "iconRes,color" to this listener.
 */
public class IconPickerFragment {
	public interface OnIconSelectedListener {
		/**
		 * styleDef holds the icon resource and the colour, joined by a comma.
		 */
		void onIconSelected(String styleDef);
	}
}
