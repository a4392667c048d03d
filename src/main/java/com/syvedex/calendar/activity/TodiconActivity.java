/*
 * Picker screen that shows a grid of tinted shape icons, one row per entry in colors and one
 * button per entry in iconShapes, and returns the chosen pair to the caller. Each button carries
 * an IconTag with its shape resource and resolved color. A tap copies that tag to the preview
 * image, and OK reads it back from the preview. The result is the "RESULT" extra, formatted as
 * "<iconRes>,<color>".
 */
package com.syvedex.calendar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvedex.calendar.R;
import com.syvedex.calendar.alarm.CalendarDataLoader;
import com.syvedex.common.ViewUtils;

public class TodiconActivity extends Activity {
	private Activity activity;

	/**
	 * One button per shape in each row; the row layout needs a matching ib_todicon_<n> id for each
	 * index, or findViewById returns null.
	 */
	private static final int[] iconShapes = new int[] { R.drawable.todicon_circle, R.drawable.todicon_regtangle,
			R.drawable.todicon_triangle, R.drawable.todicon_hexagon, R.drawable.todicon_star,
			R.drawable.todicon_star2 };

	/**
	 * Color resource ids, one grid row each; createTodIcons resolves them to color ints before
	 * tagging.
	 */
	private static final int[] colors = new int[] { R.color.yellow, R.color.aqua, R.color.red, R.color.light_green,
			R.color.light_pink, R.color.orange, R.color.khaki };

	private LinearLayout llTodicon;
	private ImageView ivTodiconPreview;
	private ImageButton btnBack;
	private ImageButton btnOk;

	/**
	 * Fully transparent, so only the tinted icon shows on each button.
	 */
	private int buttonBackground;

	/**
	 * Attached to each grid button and, after a tap, to the preview; OK builds its result only
	 * from the preview's tag.
	 */
	private class IconTag {
		int iconRes;
		int color;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todicon);

		initViews();
		createTodIcons();
		setupViews();
	}

	private void initViews() {
		activity = this;
		llTodicon = (LinearLayout) findViewById(R.id.ll_todicon);
		ivTodiconPreview = (ImageView) findViewById(R.id.iv_todicon_preview);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnOk = (ImageButton) findViewById(R.id.btn_ok);
		// Hidden until the first tap; OK checks this visibility to tell whether anything was
		// selected.
		ivTodiconPreview.setVisibility(View.INVISIBLE);
		buttonBackground = Color.parseColor("#00000000");
	}

	/**
	 * Shared by all grid buttons; views without an IconTag are ignored.
	 */
	private View.OnClickListener selectTodicon = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v instanceof ImageButton) {
				ImageButton ib = (ImageButton) v;
				IconTag tag = (IconTag) ib.getTag();
				if (tag != null) {
					ivTodiconPreview.setVisibility(View.VISIBLE);
					ivTodiconPreview.setImageResource(tag.iconRes);
					ivTodiconPreview.setTag(tag);
					ViewUtils.tintImage(ivTodiconPreview, tag.color);
				}
			}
		}
	};

	/**
	 * Inflates one row, adds it to the container, then finds each button by an id resolved from
	 * its name at run time, tints it and tags it with the row color and its shape.
	 */
	private void addTodiconRow(int color) {
		int height = ViewUtils.dpToPx(80);
		int margin = ViewUtils.dpToPx(8);
		LayoutInflater inflater = activity.getLayoutInflater();
		LinearLayout iconOneLine = (LinearLayout) inflater.inflate(R.layout.todicon_item, null);
		llTodicon.addView(iconOneLine);

		for (int i = 0; i < iconShapes.length; i++) {
			// buttons in the row layout are named ib_todicon_1, ib_todicon_2, ...
			int imageButtonId = CalendarDataLoader.getResourceId(activity, "ib_todicon_" + (i + 1), "id");
			ImageButton ib = (ImageButton) iconOneLine.findViewById(imageButtonId);
			ViewUtils.tintImage(ib, color);
			ib.setBackgroundColor(buttonBackground);
			ib.setOnClickListener(selectTodicon);
			IconTag tag = new IconTag();
			tag.color = color;
			tag.iconRes = iconShapes[i];
			ib.setTag(tag);
		}
	}

	/**
	 * Clears the container first, so a repeat call does not stack duplicate rows.
	 */
	private void createTodIcons() {
		llTodicon.removeAllViews();
		for (int i = 0; i < colors.length; i++) {
			addTodiconRow(getResources().getColor(colors[i]));
		}
	}

	private void setupViews() {
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a selection OK does nothing and the screen stays open.
				if (ivTodiconPreview.getVisibility() == View.VISIBLE) {
					IconTag tag = (IconTag) ivTodiconPreview.getTag();
					String result = String.format("%d,%d", tag.iconRes, tag.color);
					Intent data = new Intent();
					data.putExtra("RESULT", result);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns RESULT_CANCELED with no data.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

}
