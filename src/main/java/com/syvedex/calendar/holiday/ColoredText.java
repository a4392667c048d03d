/*
 * Text with a color, stored in the same "<color>@@!!@@<text>" form as ColoredLabel but with one
 * prefix per line. encode prefixes each line of the input. decode splits with
 * CalendarDataLoader.splitLines and parses each line into text and color. NotesAddActivity stores
 * memo input this way.
 */
package com.syvedex.calendar.holiday;

import com.syvedex.calendar.alarm.CalendarDataLoader;
import com.syvedex.calendar.view.ColorChooseView;

public class ColoredText {
	int color;
	String text;
	
	public ColoredText(String text, int color) {
		this.color = color;
		this.text = text;
	}

	// prefixes every line with "<color>@@!!@@"
	public static String encode(String rawText, int color) {
		// String.split drops trailing empty strings: ("a\n\nb", 7) gives three prefixed lines, but
		// ("a\n\n", 7) gives only "7@@!!@@a".
		String [] texts = rawText.split("\n");
		StringBuffer buf = new StringBuffer();
		String colorStr = String.valueOf(color);
		for (int i = 0; i < texts.length; i++) {
			if (i > 0) {
				buf.append("\n");
			}
			buf.append(colorStr).append("@@!!@@").append(texts[i]);
		}
		return buf.toString();
	}

	public static ColoredText[] decode(String rawText) {
		ColoredText[] list = null;
		String[] texts = CalendarDataLoader.splitLines(rawText);
		if (texts != null) {
			list = new ColoredText[texts.length];
			for (int i = 0; i < texts.length; i++) {
				String text = texts[i];
				int color = ColorChooseView.DEFAULT_COLOR;
				int separatorIndex = text.indexOf("@@!!@@");
				// separatorIndex > 0 demands a non-empty prefix; a bad number keeps the default color but the
				// prefix is still cut off.
				if (separatorIndex > 0) {
					try {
						color = Integer.valueOf(text.substring(0, separatorIndex));
					} catch (Exception e) {
					}
					text = text.substring(separatorIndex + "@@!!@@".length());
				}
				list[i] = new ColoredText(text, color);
			}
		}
		return list;
	}
	
	public int getColor() {
		return color;
	}
	
	public String getText() {
		return text;
	}
}
