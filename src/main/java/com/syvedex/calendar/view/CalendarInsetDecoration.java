/*
 * Gives every calendar item the same inset on all four sides, using a dimension resource read once
 * in the constructor.
 */
package com.syvedex.calendar.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvedex.calendar.R;

public class CalendarInsetDecoration extends RecyclerView.ItemDecoration {

  private int insetPixels;

  public CalendarInsetDecoration(Context context) {
    insetPixels = context.getResources().getDimensionPixelSize(R.dimen.calendar_month_insets_default);
  }

  @Override
  public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
    // The same value on every side makes the gap between neighbouring items twice the inset.
    rect.set(insetPixels, insetPixels, insetPixels, insetPixels);
  }
}
