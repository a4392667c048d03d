/*
 * Shows one day per page in a swipeable pager, with a title bar that is redrawn for each selected
 * day: the formatted date, week and day-of-year numbers, the weekday in its colour, and the lunar
 * date. onCreate shows the guide first if it has not been shown, then builds everything in
 * initialize, where settings and the style index must exist before the views are coloured and the
 * adapter is made. A strip of days under the title can be toggled, and tapping a day in it moves
 * the pager. Edits reported by the day pages set dataChanged, which finishWithResult turns into an
 * activity result and a widget update. While resumed, a date-changed broadcast refreshes the pages
 * near the current one.
 */
package com.syvedex.calendar.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.adapter.CalendarDayAdapter;
import com.syvedex.calendar.adapter.DatePagerAdapter;
import com.syvedex.calendar.alarm.AdHelper;
import com.syvedex.calendar.alarm.CalendarDataLoader;
import com.syvedex.calendar.alarm.ThemeStyles;
import com.syvedex.calendar.holiday.Settings;
import com.syvedex.calendar.view.CalendarDayRecyclerView;
import com.syvedex.calendar.view.DayViewFragment;
import com.syvedex.calendar.widget.CalendarWidgetBuilder;
import com.syvedex.common.CalendarDate;
import com.syvedex.common.CalendarUtils;
import com.syvedex.common.EventRecord;
import com.syvedex.common.LunarCalendar;
import com.syvedex.common.StringUtils;
import com.syvedex.common.ui.AutofitTextView;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.util.Calendar;

public class CalendarDailyActivity extends FragmentActivity {

    /**
     * Intent extra key whose value is a date key string parsed with CalendarDate.parse; when it is
     * absent or blank, the pager opens on today.
     */
    public static String EXTRA_DATE = "date";

    /**
     * Registered only between onResume and onPause, so broadcasts that arrive while paused are
     * missed and covered instead by the refresh in onResume.
     */
    private BroadcastReceiver dateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshVisiblePages();
        }
    };

    /**
     * Shared by the date text and the arrow icon, so tapping either one shows or hides the day
     * strip and flips the arrow to match.
     */
    private View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (dayRecycler.getVisibility() == View.VISIBLE) {
                dayRecycler.setVisibility(View.GONE);
                expandIcon.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
            } else {
                // The strip is scrolled to currentPosition, the page shown, before it is shown. The
                // strip counts days from 1900-01-01, the pager from its MIN_DATE, so the position
                // goes through the date.
                dayRecycler.scrollToDay(LunarCalendar.daysSinceEpoch(adapter.dateAt(currentPosition).toYmdString()));
                dayRecycler.setVisibility(View.VISIBLE);
                expandIcon.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp);
            }
        }
    };

    /**
     * Builds the line from localized words. For example, week 5 and day 33 give "5 <week> / 33
     * <days>", with the bracketed parts taken from the string resources.
     */
    private String formatWeekInfo(int weekOfYear, int dayOfYear) {
        StringBuilder text = new StringBuilder();
        text.append(String.valueOf(weekOfYear)).append(" ").append(getString(R.string.dailyview_week)).append(" / ");
        text.append(String.valueOf(dayOfYear)).append(" ").append(getString(R.string.dailyview_days));
        return text.toString();
    }

    private DatePagerAdapter adapter;
    private ViewPager pager;

    private Activity activity;

    /**
     * Set by saveSelectedDate and markDataChanged and never cleared; finishWithResult reads it to
     * choose the result code and whether to schedule a widget update.
     */
    private boolean dataChanged = false;
    /**
     * True only when a caller started this activity for a result, so that the result code and the
     * month-view navigation depend on it.
     */
    private boolean launchedForResult = false;

    /**
     * Created when the activity is constructed, so its posts run on the main thread where views
     * may be touched.
     */
    private Handler handler = new Handler();

    RelativeLayout titleLayout;
    DateFormat dateFormat;
    TextView dateText;
    ImageView expandIcon;
    TextView dayInfoText;
    TextView lunarText;
    AutofitTextView dayOfWeekText;
    ImageView todayCircle;
    ImageButton homeButton;
    CalendarDayRecyclerView dayRecycler;
    public Settings settings;

    private LinearLayout dailyLayout;
    /**
     * Index of the page being shown; the toggle listener converts it to a date to scroll the day
     * strip.
     */
    private int currentPosition;
    private int styleIndex;
    private AdView adView;

    // Refreshes the pages within two positions of the current one
    private void refreshVisiblePages() {
        int current = pager.getCurrentItem();
        int start = current - 2;
        int end = current + 2;
        for (int i = start; i <= end; i++) {
            // Near the ends of the range, or for pages not yet built, no fragment exists; the null
            // check skips those positions.
            DayViewFragment fragment = (DayViewFragment) adapter.getFragment(i);
            if (fragment != null) {
                fragment.refresh();
            }
        }
        // Lets the pager re-query its pages after the fragments have reloaded their content.
        adapter.notifyDataSetChanged();
    }

    /**
     * All five views get the single text colour that ThemeStyles gives for the current theme
     * colour.
     */
    private void applyTextColors() {
        homeButton.setColorFilter(ThemeStyles.getTextColor(settings.getThemeColor()));
        expandIcon.setColorFilter(ThemeStyles.getTextColor(settings.getThemeColor()));
        dateText.setTextColor(ThemeStyles.getTextColor(settings.getThemeColor()));
        dayInfoText.setTextColor(ThemeStyles.getTextColor(settings.getThemeColor()));
        lunarText.setTextColor(ThemeStyles.getTextColor(settings.getThemeColor()));
    }

    /**
     * settings must already be set, because each background and text colour here comes from the
     * theme; initialize assigns it before calling this method.
     */
    private void bindViews() {
        pager = (ViewPager) findViewById(R.id.vp_calendar_daily_pager);

        dailyLayout = (LinearLayout) findViewById(R.id.ll_daily);
        dailyLayout.setBackgroundColor(ThemeStyles.getPrimaryColor(settings.getThemeColor()));

        titleLayout = (RelativeLayout) findViewById(R.id.rl_daily_title);
        titleLayout.setBackgroundColor(ThemeStyles.getQuinaryColor(settings.getThemeColor()));

        dateText = (TextView) findViewById(R.id.tv_date);
        expandIcon = (ImageView) findViewById(R.id.iv_tv_date);
        dayOfWeekText = (AutofitTextView) findViewById(R.id.tv_day_of_week);
        lunarText = (TextView) findViewById(R.id.tv_lunar);
        dayInfoText = (TextView) findViewById(R.id.tv_day_info);
        homeButton = (ImageButton) findViewById(R.id.ib_home);
        todayCircle = (ImageView) findViewById(R.id.iv_today_circle);
        dayRecycler =
                (CalendarDayRecyclerView) findViewById(R.id.cdr_daily);
        dayRecycler.setBackgroundColor(ThemeStyles.getSecondaryColor(settings.getThemeColor()));

        applyTextColors();

        adView = (AdView) findViewById(R.id.ad_banner);
    }

    private void setListeners() {
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMonthView();
            }
        });

        dateText.setOnClickListener(toggleListener);
        expandIcon.setOnClickListener(toggleListener);

        // The strip reports a date key. It is parsed back into a CalendarDate and converted to the
        // pager's own position before the page is switched.
        dayRecycler.setCalendarDayItemListener(new CalendarDayAdapter.OnDayClickListener() {
            @Override
            public void onDayClick(String dateKey, int position) {
                pager.setCurrentItem(adapter.getItemPosition(CalendarDate.parse(dateKey)));
            }
        });

        // Runs for every page change, including the one from setCurrentItem in initialize when it
        // moves off the pager's starting item, and redraws the whole title bar for that page's
        // date.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                CalendarDate date = adapter.dateAt(position);

                String dateKey = date.getDateKey();

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date.getDate());

                // The year, month and day are cut from fixed offsets of the key, so the key must
                // start with eight digits in year, month, day order; a shorter key throws here.
                final int theYear = Integer.parseInt(dateKey.substring(0, 4));
                final int theMonth = Integer.parseInt(dateKey.substring(4, 6));
                final int theDay = Integer.parseInt(dateKey.substring(6, 8));
                final int theDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                final int theDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                final int theWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);

                dayInfoText.setText(formatWeekInfo(theWeekOfYear, theDayOfYear));
                dateText.setText(dateFormat.format(calendar.getTime()));
                dayOfWeekText.setText(CalendarUtils.getShortWeekday(activity, theDayOfWeek));
                // Sunday uses the holiday colour, Saturday its own colour, and every other day is
                // black. A holiday found below can still recolour a weekday.
                if (theDayOfWeek == Calendar.SUNDAY) {
                    dayOfWeekText.setTextColor(ThemeStyles.getDayColor(styleIndex, CalendarWidgetBuilder.DayColorType.Holiday));
                } else if (theDayOfWeek == Calendar.SATURDAY) {
                    dayOfWeekText.setTextColor(ThemeStyles.getDayColor(styleIndex, CalendarWidgetBuilder.DayColorType.Saturday));
                } else {
                    dayOfWeekText.setTextColor(Color.BLACK);
                }

                // run() is called directly, so the year loading and the event lookup happen on the
                // current thread before onPageSelected returns; only the view updates are queued
                // through handler.
                new Runnable() {
                    @Override
                    public void run() {
                        // The whole year's data is loaded before the day's lunar date and events
                        // are looked up from it.
                        CalendarDataLoader.ensureYearLoaded(activity, theYear);

                        final EventRecord lunarDate = LunarCalendar.getCalendarDay(activity, date);
                        final boolean hasHoliday = CalendarDataLoader.hasHolidayEvent(
                                CalendarDataLoader.loadDayEvents(activity, date, theYear, theMonth, theDay, lunarDate));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A holiday can only switch the colour to the holiday colour; when
                                // there is none, the weekday colour chosen above stays.
                                if (hasHoliday) {
                                    dayOfWeekText.setTextColor(ThemeStyles.getDayColor(styleIndex, CalendarWidgetBuilder.DayColorType.Holiday));
                                }

                                // The text is cleared on a null lunar date so that the previous
                                // page's lunar text does not stay on screen.
                                if (lunarDate != null) {
                                    lunarText.setText(CalendarDataLoader.formatDateWithName(activity, lunarDate));
                                } else {
                                    lunarText.setText("");
                                }
                            }
                        });
                    }
                }.run();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initialize() {
        activity = this;
        settings = Settings.getInstance(activity);
        dateFormat = CalendarUtils.getDateFormat(activity);

        // styleIndex (0/1) is what the day pages and the day colours are indexed by.
        styleIndex = ThemeStyles.indexOfStyle(settings.getStyle());
        // Caches are cleared each time the screen is built, so that the widget builder works from
        // fresh data for this session.
        CalendarWidgetBuilder.clearCaches();

        bindViews();
        setListeners();

        getResources();

        // getCallingActivity is non-null only when the caller used startActivityForResult.
        if (getCallingActivity() != null) {
            launchedForResult = true;
        }

        adapter = new DatePagerAdapter(getSupportFragmentManager(), styleIndex);
        pager.setAdapter(adapter);
        // A second listener keeps currentPosition in step with the pager on every page change
        // after setup.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPosition = position;
            }
        });

        CalendarDate today = CalendarDate.today();
        // currentPosition starts at today and follows the pager to the requested page.
        currentPosition = adapter.getItemPosition(today);
        int position = currentPosition;

        // A non-blank date extra replaces today as the start page, while currentPosition keeps
        // today's index until the pager reports a change.
        String dateKey = getIntent().getStringExtra(EXTRA_DATE);
        if (StringUtils.isNotBlank(dateKey)) {
            CalendarDate currentDate = CalendarDate.parse(dateKey);
            position = adapter.getItemPosition(currentDate);
        }
        pager.setCurrentItem(position);
    }

    /**
     * Launched on top of this screen in every onCreate until the guide activity records that it
     * has been shown.
     */
    private void showGuideIfNeeded() {
        if (!CalendarDataLoader.isDetailGuideShown(this)) {
            Intent guideIntent = new Intent(this, CalendarDailyGuideActivity.class);
            startActivity(guideIntent);
        }
    }

    /**
     * Registers the date with the widget builder and marks the data as changed, so leaving the
     * screen triggers a widget update.
     */
    public void saveSelectedDate(String dateKey) {
        CalendarWidgetBuilder.registerDate(dateKey);
        dataChanged = true;
    }

    /**
     * Besides marking the change, this locks the widget builder; nothing in this class unlocks it.
     */
    public void markDataChanged() {
        dataChanged = true;
        CalendarWidgetBuilder.lock();
    }

    /**
     * When opened normally, this starts the month view and then finishes. When opened for a
     * result, it only finishes, which returns control to the caller.
     */
    public void openMonthView() {
        if (!launchedForResult) {
            Intent intent = new Intent(activity, CalendarMonthActivity.class);
            startActivity(intent);
            finishWithResult();
        }

        finishWithResult();
    }

    /**
     * Changed data and a result caller give RESULT_OK plus a widget update, and changed data alone
     * gives only the update. A result caller with no change gets RESULT_CANCELED. With neither,
     * the activity simply finishes.
     */
    public void finishWithResult() {
        if (dataChanged) {
            if (launchedForResult) {
                setResult(RESULT_OK);
            }

            CalendarDataLoader.scheduleWidgetUpdate(activity);
        } else if (launchedForResult) {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily);

        // The guide activity is started before initialize, so it opens above this screen while the
        // screen is still being built.
        showGuideIfNeeded();

        initialize();

        // adView is found in bindViews, so the ad can only be loaded after initialize has run.
        AdHelper.loadAd(adView);
    }

    @Override
    protected void onDestroy() {
        // Each ad call checks for null because adView comes from findViewById and may be null if
        // the layout has no banner.
        if (adView != null) adView.destroy();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) adView.pause();

        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // would throw.
        unregisterReceiver(dateChangedReceiver);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter("com.syvedex.calendar.widget.DATE_CHANGED");
        registerReceiver(dateChangedReceiver, filter);

        if (adView != null) adView.resume();

        // Reloads the nearby pages on every resume to pick up changes made while the screen was
        // paused, such as in the guide or another activity.
        refreshVisiblePages();
    }
}
