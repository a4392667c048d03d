/*
 * Holds the views of one calendar day cell, looked up once when the holder is created. A click
 * anywhere on the item view is passed to the owning adapter's notifyDayClick with this holder, so
 * the adapter can tell which position was tapped.
 */
package com.syvedex.calendar.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.adapter.CalendarDayAdapter;
import com.syvedex.common.ui.AutofitTextView;

public class CalendarDayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
  
  public CalendarDayAdapter adapter;
  
  public TextView yearText;
  public TextView monthText;
  public ImageView todayIcon;
  public AutofitTextView dayText;
  public TextView eventIndicator;

  public CalendarDayViewHolder(View view, CalendarDayAdapter adapter) {
    super(view);
    this.adapter = adapter;
    
    view.setOnClickListener(this);
    
    yearText = (TextView)view.findViewById(R.id.tv_cal_day_year);
    monthText = (TextView)view.findViewById(R.id.tv_cal_day_month);
    todayIcon = (ImageView)view.findViewById(R.id.iv_cur_day);
    dayText = (AutofitTextView)view.findViewById(R.id.tv_cal_day);
    eventIndicator = (TextView)view.findViewById(R.id.tv_event_indicator);
  }

  @Override
  public void onClick(View view) {
    // The adapter handles the click; the holder passes itself on so its position or bound data can
    // be read.
    adapter.notifyDayClick(this);
  }
}
