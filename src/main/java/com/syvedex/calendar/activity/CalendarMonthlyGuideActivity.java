/*
 * Shows the monthly guide screen. Closing it with the button or the back key marks the guide as
 * shown through CalendarDataLoader and finishes, so the month screen stops opening it.
 */
package com.syvedex.calendar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.syvedex.calendar.R;
import com.syvedex.calendar.alarm.CalendarDataLoader;

public class CalendarMonthlyGuideActivity extends Activity
{
  private Button closeButton;

  private void findViews()
  {
    closeButton = (Button) findViewById(R.id.bt_close);
  }

  private void setCloseListener()
  {
    closeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        closeGuide();
      }
    });
  }

  /**
   * Records the flag before finishing, so both exit paths count as dismissal.
   */
  private void closeGuide()
  {
    CalendarDataLoader.setMainGuideShown(this);
    finish();
  }

  @Override
  public void onBackPressed()
  {
    closeGuide();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_monthly_guide);
    findViews();
    setCloseListener();
  }
}
