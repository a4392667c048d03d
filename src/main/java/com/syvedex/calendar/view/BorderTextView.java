/*
 * A TextView that, after drawing its text, strokes a border with its own Paint. The left, top and
 * bottom edges are always drawn, and the right edge only when the border type is
 * BORDER_TYPE_RIGHT. Color and stroke width come from the setters.
 */
package com.syvedex.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

public class BorderTextView extends TextView {

	public static int BORDER_TYPE_NONE = 1;
	public static int BORDER_TYPE_RIGHT = 2;
	public static int BORDER_TYPE_FULL = 3;

	private Paint borderPaint = new Paint();
	/**
	 * Starts at 0, which matches none of the constants, so no right edge is drawn until
	 * setBorderType is called.
	 */
	int borderType;

	public BorderTextView(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawLine(0, 0, 0, this.getHeight(), borderPaint);
		canvas.drawLine(0, 0, this.getWidth(), 0, borderPaint);
		canvas.drawLine(0, this.getHeight() - 1, this.getWidth(),
				this.getHeight() - 1, borderPaint);
		if (borderType == BORDER_TYPE_RIGHT) {
			canvas.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1,
					this.getHeight() - 1, borderPaint);
		}

	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
	}

	public void setBorderType(int borderType) {
		this.borderType = borderType;
	}

	public void setBorderWidth(int w) {
		borderPaint.setStrokeWidth(w);
	}

}
