/*
 * Shows a row of equal-width color swatches, one per PALETTE entry, and tracks which one is
 * selected. buildSwatches inflates a swatch per color, tints it and tags it with its index. A tap
 * reads the tag back and goes through setColorIndex, which moves the check mark, records
 * selectedIndex and notifies the listener. setColor and getColor translate between color values
 * and palette indexes.
 */
package com.syvedex.calendar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvedex.calendar.R;
import com.syvedex.common.ViewUtils;

public class ColorChooseView extends LinearLayout {

    public static interface OnColorSelectListener {
        public void onColorSelected(int color);
    }

    /**
     * Selection is tracked by index into this array, and colors set from outside are matched
     * against it by exact int value.
     */
    private final static int[] PALETTE = new int[] {
        Color.parseColor("#e6d3ff"), Color.parseColor("#c8ffe3"),
        Color.parseColor("#c2ff74"), Color.parseColor("#ffd6c6"),
        Color.parseColor("#fff397"), Color.parseColor("#bbe6ff"),
        Color.parseColor("#92fbff"), Color.parseColor("#ffdcef")
    };

    public final static int DEFAULT_COLOR = PALETTE[0];

    private FrameLayout[] swatches;
    private ImageView[] swatchImages;
    private ImageView[] selectedMarks;

    /**
     * A value of -1 means nothing is selected; init moves it to 0, after which getColor reads
     * PALETTE at this index.
     */
    private int selectedIndex = -1;

    private Context context;
    private Resources resources;
    private LayoutInflater inflater;

    private OnColorSelectListener selectListener;

    public ColorChooseView(Context context) {
        this(context, null);
    }

    public ColorChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    @SuppressLint("NewApi")
    public ColorChooseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void buildSwatches() {
        this.swatches = new FrameLayout[PALETTE.length];
        this.swatchImages = new ImageView[PALETTE.length];
        this.selectedMarks = new ImageView[PALETTE.length];

        for(int i = 0; i < PALETTE.length; i++) {
            // Inflated with a null parent, so the root layout params in the layout file are
            // dropped and replaced by the ones set just below.
            FrameLayout colRect = (FrameLayout) inflater.inflate(R.layout.color_rectangle, null);
            swatches[i] = colRect;
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT);
            // Zero width with weight 1, plus a weight sum equal to the palette size, gives each
            // swatch an equal share of the row, for example 1/8 each for eight colors.
            lParams.weight = 1;
            colRect.setLayoutParams(lParams);
            addView(colRect);

            ImageView colBar = (ImageView) colRect.findViewById(R.id.iv_color);
            ImageView selMark = (ImageView) colRect.findViewById(R.id.iv_color_sel);

            swatchImages[i] = colBar;
            selectedMarks[i] = selMark;

            ViewUtils.tintImage(colBar, PALETTE[i]);

            // The tag carries the swatch's palette index so the shared click listener knows which
            // color was tapped.
            colBar.setTag(Integer.valueOf(i));

            selMark.setVisibility(View.GONE);

            colBar.setOnClickListener(clickListener);
        }
        setWeightSum(PALETTE.length);
    }

    private void init(Context context) {
        this.context = context;
        this.resources = context.getResources();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        buildSwatches();

        // Runs from init, before any listener can be set, so this first selection notifies nobody.
        setColorIndex(0);
    }

    /**
     * Shows the mark only on the swatch at index and hides the rest, then notifies the listener on
     * every call, including calls made through setColor.
     */
    private void setColorIndex(int index) {
        for(int i = 0; i < selectedMarks.length; i++) {
            selectedIndex = index;
            if(i == index) {
                selectedMarks[i].setVisibility(View.VISIBLE);
            }else {
                selectedMarks[i].setVisibility(View.GONE);
            }
        }

        if(selectListener != null) {
            selectListener.onColorSelected(PALETTE[index]);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (Integer) view.getTag();
            setColorIndex(index);
        }
    };

    public int getColor() {
        return selectedIndex != -1 ? PALETTE[selectedIndex] : PALETTE[0];
    }

    /**
     * A color not found in the palette selects index 0, and the listener is notified either way.
     */
    public void setColor(int color) {
        for(int i = 0; i < PALETTE.length; i++) {
            if(PALETTE[i] == color) {
                setColorIndex(i);
                return;
            }
        }
        setColorIndex(0);
    }

    public void setColorSelectListener(OnColorSelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
