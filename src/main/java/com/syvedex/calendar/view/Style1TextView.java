/*
 * A TextView that reads an integer style attribute from XML into a field, and turns on subpixel
 * text rendering with no extra font padding.
 */
package com.syvedex.calendar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvedex.calendar.R;

public class Style1TextView extends TextView 
{
    /**
     * Read from the first attribute of the styleable array. Remains 0 when the view is built from
     * code only.
     */
    private int style = 0;

    public Style1TextView(Context context) 
    {
        super(context);

        setType(context);
    }

    public Style1TextView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);

        readStyle(context, attrs);
        setType(context);
    }

    public Style1TextView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);

        readStyle(context, attrs);
        setType(context);
    }

    private void readStyle(Context context, AttributeSet attrs)
    {
        // Reads the first entry of the R.styleable.Style1TextView array. style stays 0 if the read
        // fails.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Style1TextView, 0, 0);
        try {
            style = a.getInt(0, 0);
        }
        catch (Exception e) {

        }
        // The TypedArray is recycled even when reading the value throws, because the exception is
        // caught above.
        a.recycle();
    }

    private void setType(Context context)
    {
        // OR keeps any paint flags already set and only adds subpixel rendering.
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        setIncludeFontPadding(false);
    }
}
