/*
 * Pairs a label with a color and converts between that pair and a stored string
 * "<color>@@!!@@<label>". encode writes one such segment. decode splits its input with
 * CalendarDataLoader.splitByDelimiter and parses each piece back, falling back to
 * ColorChooseView.DEFAULT_COLOR.
 */
package com.syvedex.calendar.holiday;

import com.syvedex.calendar.alarm.CalendarDataLoader;
import com.syvedex.calendar.view.ColorChooseView;

public class ColoredLabel {
	int color;
	String label;
	
	public ColoredLabel(String label, int color) {
		this.color = color;
		this.label = label;
	}

	public static String encode(String rawText, int color) {
		StringBuffer buf = new StringBuffer();
		String colorStr = String.valueOf(color);
		buf.append(colorStr).append("@@!!@@").append(rawText);
		return buf.toString();
	}

	public static ColoredLabel[] decode(String rawText) {
		ColoredLabel[] list = null;
		String[] texts = CalendarDataLoader.splitByDelimiter(rawText);
		if (texts != null) {
			list = new ColoredLabel[texts.length];
			for (int i = 0; i < texts.length; i++) {
				String text = texts[i];
				int color = ColorChooseView.DEFAULT_COLOR;
				int separatorIndex = text.indexOf("@@!!@@");
				if (separatorIndex > 0) {
					try {
						color = Integer.valueOf(text.substring(0, separatorIndex));
					} catch (Exception e) {
					}
					text = text.substring(separatorIndex + "@@!!@@".length());
				}
				list[i] = new ColoredLabel(text, color);
			}
		}
		return list;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
