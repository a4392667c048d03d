package com.syvedex.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvedex.calendar.alarm.ThemeStyles;
import com.syvedex.calendar.data.Memo;
import com.syvedex.calendar.holiday.ColoredLabel;
import com.syvedex.calendar.widget.CalendarWidgetBuilder;

/**
 * The memo lines of one day in a month cell, the in-app twin of the widget's memo items: at most
 * four lines, black on the line's colour in the shown month, faded outside it.
 */
public class DayEventsView extends LinearLayout {
    private final int themeId;
    private final boolean oneLine;

    public DayEventsView(Context context, int themeId, boolean oneLine) {
        super(context);
        this.themeId = themeId;
        this.oneLine = oneLine;
        setOrientation(VERTICAL);
    }

    public void bindDay(Memo memo, boolean isCurrentMonth) {
        // The view is bound again for each day, so lines from an earlier day are dropped first.
        removeAllViews();
        ColoredLabel[] notes = ColoredLabel.decode(memo.getText());
        // A null result leaves the cell empty; the old lines are already gone.
        if (notes == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Notes past the fourth are not shown.
        for (int i = 0; i < notes.length && i < 4; i++) {
            TextView line = (TextView) inflater.inflate(ThemeStyles.getMemoLayout(themeId), this, false);
            line.setText(notes[i].getLabel());
            line.setSingleLine(oneLine);
            if (isCurrentMonth) {
                line.setTextColor(Color.BLACK);
                line.setBackgroundColor(notes[i].getColor());
            } else {
                // Outside the shown month no background is set, so only the faded text colour
                // marks the line.
                line.setTextColor(ThemeStyles.getDayColor(themeId, CalendarWidgetBuilder.DayColorType.NotCurrentMonth));
            }
            addView(line);
        }
    }
}
