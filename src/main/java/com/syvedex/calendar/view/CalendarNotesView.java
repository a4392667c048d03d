/*
 * Shows encoded notes as a vertical, scrollable stack of colored single-line rows. setText decodes
 * the string into ColoredText entries and adds one BorderTextView per entry to a vertical
 * LinearLayout. Every constructor creates that layout through init as the ScrollView's child.
 */
package com.syvedex.calendar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvedex.calendar.holiday.ColoredText;
import com.syvedex.common.StringUtils;

public class CalendarNotesView extends ScrollView {
    private Context context;
    private Resources resources;
    private LayoutInflater inflater;

    private LinearLayout container;

    public CalendarNotesView(Context context) {
        this(context, null);
    }

    public CalendarNotesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public CalendarNotesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor calls this. ScrollView takes a single direct child, so all rows go into
     * this container rather than onto the ScrollView itself.
     */
    private void init(Context context) {
        this.context = context;
        this.resources = context.getResources();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.container = new LinearLayout(context);
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.VERTICAL);

        addView(container);
    }

    public void setText(String encoded) {
        // Removing old rows first makes each call replace the list, and a blank string leaves it
        // empty.
        container.removeAllViews();
        if(!StringUtils.isNotBlank(encoded)) {
            return;
        }
        final ColoredText[] texts = ColoredText.decode(encoded);
        // A null result from decode also leaves the view empty.
        if(texts != null) {
            for(ColoredText cTxt : texts) {
                TextView textView = new BorderTextView(context);
                LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                // Negative left and top margins of one pixel shift each row up and left, so
                // consecutive rows overlap by a pixel.
                params.setMargins(-1, -1, 0, 0);
                textView.setLayoutParams(params);
                textView.setBackgroundColor(cTxt.getColor());
                textView.setText(cTxt.getText());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                textView.setSingleLine(true);
                textView.setCursorVisible(false);
                textView.setEms(10);

                container.addView(textView);
            }
        }
    }
}
