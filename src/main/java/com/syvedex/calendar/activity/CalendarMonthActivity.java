/*
 * Shows a horizontally paged month calendar, one page per month from YearMonth.MIN to
 * YearMonth.MAX, with header buttons for previous, next and today, a month picker list and a side
 * drawer. onCreate reads Settings and the theme index first. setupScreen then builds the views,
 * wires the listeners and jumps the pager to the current month. Each page the adapter creates is
 * tracked in loadedItems and filled by an AsyncTask: it reads the month layout, notes, to-do
 * icons, events and reminder counts off the main thread, then draws the grid on it. Child-screen
 * results, a registered date-changed broadcast and settings changes reload or rebuild the tracked
 * pages, or restart the activity when the layout style changes.
 */
package com.syvedex.calendar.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.IntentCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.adapter.LayoutHolder;
import com.syvedex.calendar.alarm.CalendarDataLoader;
import com.syvedex.calendar.alarm.EventCache;
import com.syvedex.calendar.alarm.ReminderRescheduler;
import com.syvedex.calendar.alarm.ReminderScheduler;
import com.syvedex.calendar.alarm.ThemeStyles;
import com.syvedex.calendar.data.Anniversary;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.Memo;
import com.syvedex.calendar.data.MemoDao;
import com.syvedex.calendar.data.Option;
import com.syvedex.calendar.data.OptionDao;
import com.syvedex.calendar.data.ReminderDao;
import com.syvedex.calendar.holiday.MonthData;
import com.syvedex.calendar.holiday.Settings;
import com.syvedex.calendar.holiday.YearMonth;
import com.syvedex.calendar.task.HelperTask;
import com.syvedex.calendar.view.CalendarMonthRecyclerView;
import com.syvedex.calendar.view.DrawerHelper;
import com.syvedex.calendar.widget.CalendarWidgetBuilder;
import com.syvedex.common.ActivityUtils;
import com.syvedex.common.AppInfo;
import com.syvedex.common.EventRecord;
import com.syvedex.common.util.FadePageTransformer;
import com.google.android.gms.ads.MobileAds;

import hotchemi.android.rate.AppRate;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CalendarMonthActivity extends Activity
{
  /**
   * Request codes for startActivityForResult; onActivityResult matches on them, and only a
   * RESULT_OK reply triggers any reload.
   */
  private static final int REQUEST_DAILY = 1000;
  private static final int REQUEST_SETTINGS = 2002;
  private static final int REQUEST_ANNIVERSARY = 1001;
  private static final int REQUEST_ACTIVE_DAYS = 2003;
  private static final int REQUEST_SEARCHING = 2004;
  private static final int REQUEST_SUMMARY = 2005;

  /**
   * Same object as this, kept so inner listeners and tasks can pass the activity as a Context.
   */
  private Activity activity;
  private LayoutInflater layoutInflater;
  private MemoDao memoStore;
  private OptionDao optionStore;
  private ReminderDao reminderStore;
  DrawerHelper drawerHelper;
  private DrawerLayout drawerLayout;
  private LinearLayout drawerMenu;
  private TextView versionText;

  private LinearLayout headerLayout;
  private LinearLayout titleLayout;
  private TextView yearMonthText;
  private ImageView yearMonthArrow;
  private ImageView nextMonthButton;
  private ImageView prevMonthButton;
  private ImageView todayButton;
  private ImageView menuButton;

  private MonthPagerAdapter pagerAdapter = null;
  private CalendarMonthRecyclerView monthRecyclerView;
  private ViewPager pager;
  /**
   * Month the pager shows; set to today before the views are built, updated on every page
   * selection, and used by refreshPager to restore the page.
   */
  private YearMonth currentMonth = null;

  private Settings settings;
  /**
   * Style index fixed in onCreate; it picks the monthly layout, the page layout and the header, so
   * onDisplayChanged restarts the activity when the saved style no longer matches it.
   */
  private int themeMode;
  /**
   * Registered in onResume and unregistered in onPause; each matching broadcast re-applies colors
   * or restarts, the same as a settings change.
   */
  private BroadcastReceiver dateChangedReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      onDisplayChanged();
    }
  };
  /**
   * Expects the clicked day view's tag to be an EventRecord; opens the daily screen for that date,
   * and an OK result makes onActivityResult reload all attached pages.
   */
  private final View.OnClickListener dayClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      EventRecord eventRecord = (EventRecord) v.getTag();
      v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_scale));
      Intent intent = new Intent(activity, CalendarDailyActivity.class);
      intent.putExtra(CalendarDailyActivity.EXTRA_DATE, eventRecord.getDate().getValue());
      activity.startActivityForResult(intent, REQUEST_DAILY);
    }
  };
  private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
  {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
      // The selected position becomes the current month, and the title text follows it.
      currentMonth = pagerAdapter.getMonthAt(position);
      updateTitle(currentMonth.getYear(), currentMonth.getMonth());
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }
  };
  /**
   * A Handler built without a Looper binds to the thread that creates it, here the main thread
   * while the activity is constructed, so these three handlers carry pager changes from the click
   * threads back to the UI thread.
   */
  private Handler todayHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      // Jumps without animation to today's page, even when it is many months away.
      int position = pagerAdapter.positionOf(YearMonth.now());
      pager.setCurrentItem(position, false);
    }
  };
  private Handler nextMonthHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      // Steps one page with animation; ViewPager clamps the index to its page range, so pressing
      // next on the last month leaves the page unchanged.
      CalendarMonthActivity.this.pager.setCurrentItem(CalendarMonthActivity.this.pager.getCurrentItem() + 1, true);
    }
  };
  private Handler prevMonthHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      CalendarMonthActivity.this.pager.setCurrentItem(CalendarMonthActivity.this.pager.getCurrentItem() - 1, true);
    }
  };
  /**
   * Toggles the month picker list and flips the arrow icon to match its visibility.
   */
  private View.OnClickListener yearMonthClickListener = new View.OnClickListener()
  {

    @Override
    public void onClick(View v)
    {
      if (CalendarMonthActivity.this.monthRecyclerView.getVisibility() == View.VISIBLE)
      {
        CalendarMonthActivity.this.monthRecyclerView.setVisibility(View.GONE);
        CalendarMonthActivity.this.yearMonthArrow.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
      }
      else
      {
        // Picker positions run one ahead of pager positions: pager page 5 scrolls the list to item
        // 6, and onMonthSelected subtracts the same 1 on the way back.
        CalendarMonthActivity.this.monthRecyclerView.scrollToMonth(CalendarMonthActivity.this.pager.getCurrentItem() + 1);
        CalendarMonthActivity.this.monthRecyclerView.setVisibility(View.VISIBLE);
        CalendarMonthActivity.this.yearMonthArrow.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp);
      }
    }
  };

  private void updateTitle(int year, int month)
  {
    String display = CalendarWidgetBuilder.formatYearMonth(activity, year, month);
    yearMonthText.setText(display);
  }

  /**
   * Builds a page from scratch: MonthRefreshTask clears the grid layout before drawing, which
   * suits new pages and theme changes.
   */
  private void refreshMonth(LayoutHolder item)
  {
    MonthRefreshTask refreshTask = new MonthRefreshTask();
    refreshTask.execute(item);
  }

  /**
   * Updates a page in place: MonthLoadTask hands the existing grid layout to refreshMonthGrid
   * without clearing it; used after data edits in child screens.
   */
  private void loadMonth(LayoutHolder item)
  {
    MonthLoadTask monthLoadTask = new MonthLoadTask();
    monthLoadTask.execute(item);
  }

  private void applyIconColors()
  {
    // The title and every header icon share the theme's text color, so a color change needs only
    // this one call.
    yearMonthText.setTextColor(ThemeStyles.getTextColor(settings.getThemeColor()));
    yearMonthArrow.setColorFilter(ThemeStyles.getTextColor(settings.getThemeColor()));
    prevMonthButton.setColorFilter(ThemeStyles.getTextColor(settings.getThemeColor()));
    todayButton.setColorFilter(ThemeStyles.getTextColor(settings.getThemeColor()));
    nextMonthButton.setColorFilter(ThemeStyles.getTextColor(settings.getThemeColor()));
    menuButton.setColorFilter(ThemeStyles.getTextColor(settings.getThemeColor()));
  }

  /**
   * Backs the ViewPager with one LinearLayout page per month; each page's tag is a LayoutHolder
   * that keeps its position and grid layout.
   */
  private class MonthPagerAdapter extends PagerAdapter
  {
    private int monthCount;
    private YearMonth selectedMonth = null;
    /**
     * Holders of the pages now attached to the pager, added in instantiateItem and removed in
     * destroyItem; the refresh and load loops walk this list.
     */
    private final LinkedList<LayoutHolder> loadedItems = new LinkedList<LayoutHolder>();
    /**
     * Position-to-month cache, filled on demand by getMonthAt.
     */
    private final HashMap<Integer, YearMonth> monthCache = new HashMap<Integer, YearMonth>();

    public MonthPagerAdapter(Activity activity)
    {
      initMonthCount();
      notifyDataSetChanged();
    }

    private void initMonthCount()
    {
      // Page count is the number of months from YearMonth.MIN to YearMonth.MAX, both included;
      // getMonthAt rejects any position outside 0..monthCount-1.
      monthCount = YearMonth.monthsBetween(YearMonth.MIN, YearMonth.MAX.getYear(), YearMonth.MAX.getMonth()) + 1;
    }

    /**
     * Inverse of getMonthAt: YearMonth.MIN maps to 0, and each later month adds one.
     */
    public int positionOf(YearMonth target)
    {
      return YearMonth.monthsBetween(YearMonth.MIN, target.getYear(), target.getMonth());
    }

    /**
     * Tagged pages report their own position, so notifyDataSetChanged keeps them in place;
     * non-LinearLayout objects, untagged views and negative positions get POSITION_NONE, which
     * lets the pager drop them.
     */
    @Override
    public int getItemPosition(Object object)
    {
      if (!(object instanceof LinearLayout))
        return POSITION_NONE;

      LayoutHolder item = (LayoutHolder) ((LinearLayout) object).getTag();
      if (item == null)
        return POSITION_NONE;

      int position = item.getPosition();
      return ((position >= 0) ? position : POSITION_NONE);
    }

    /**
     * Synchronized because the month tasks call this from background threads while page selection
     * calls it on the UI thread, and HashMap does not guard concurrent access.
     */
    public synchronized YearMonth getMonthAt(int position)
    {
      if ((position < 0) || (position >= monthCount))
        return null;

      YearMonth month = monthCache.get(position);
      if (month == null)
      {
        month = YearMonth.plusMonths(YearMonth.MIN, position);
        monthCache.put(position, month);
      }
      return month;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
      // Fills the month cache for this position before the background task looks it up.
      getMonthAt(position);
      // The page layout depends on themeMode, which is why a style change needs a restart rather
      // than a refresh.
      LinearLayout layout = (LinearLayout) layoutInflater.inflate(ThemeStyles.getViewLayout(themeMode), null);
      LayoutHolder holder = new LayoutHolder(position);
      layout.setTag(holder);
      LinearLayout monthGrid = (LinearLayout) layout.findViewById(R.id.ll_calendar);

      holder.setLayout(monthGrid);
      // Starts the background load before the page is attached; the grid is drawn when the task
      // finishes.
      refreshMonth(holder);

      container.addView(layout);
      loadedItems.add(holder);

      return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
      View layout = (View) object;
      LayoutHolder item = (LayoutHolder) layout.getTag();
      loadedItems.remove(item);
      container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
      return view == object;
    }

    @Override
    public int getCount()
    {
      return monthCount;
    }
  }

  /**
   * Must run after settings is read in onCreate, because the header, picker and drawer colors come
   * from its theme color; it also creates the adapter that later steps use.
   */
  private void initViews()
  {
    activity = this;
    layoutInflater = getLayoutInflater();

    memoStore = CalendarDatabase.getInstance(activity).getDao(MemoDao.class);
    optionStore = CalendarDatabase.getInstance(activity).getDao(OptionDao.class);
    reminderStore = CalendarDatabase.getInstance(activity).getDao(ReminderDao.class);

    drawerLayout = (DrawerLayout) findViewById(R.id.dl_monthly);
    // The drawer stays locked closed, so it can't be swiped open; the menu button opens it
    // explicitly.
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    drawerMenu = (LinearLayout) findViewById(R.id.ll_drawer_menu);
    versionText = (TextView) findViewById(R.id.tv_version);
    drawerHelper = new DrawerHelper(this, this.drawerLayout);
    drawerHelper.setup();

    yearMonthText = (TextView) findViewById(R.id.tv_yearMonth);
    yearMonthArrow = (ImageView) findViewById(R.id.iv_yearMonth_arrow);
    menuButton = (ImageView) findViewById(R.id.iv_menu);
    nextMonthButton = (ImageView) findViewById(R.id.iv_next_month);
    todayButton = (ImageView) findViewById(R.id.iv_today);
    prevMonthButton = (ImageView) findViewById(R.id.iv_prev_month);
    titleLayout = (LinearLayout) findViewById(R.id.ll_title);
    headerLayout = (LinearLayout) findViewById(R.id.ll_calendar_month_header);
    headerLayout.setBackgroundColor(ThemeStyles.getQuinaryColor(this.settings.getThemeColor()));

    pager = (ViewPager) findViewById(R.id.calendar_ver2_pager);
    monthRecyclerView = (CalendarMonthRecyclerView) findViewById(R.id.cmrv_month);
    monthRecyclerView.setBackgroundColor(ThemeStyles.getSecondaryColor(this.settings.getThemeColor()));
    drawerMenu.setBackgroundColor(ThemeStyles.getSecondaryColor(this.settings.getThemeColor()));
    this.applyIconColors();

    // setAdapter leads to page creation, which reads layoutInflater and themeMode, so those are
    // set before it.
    pagerAdapter = new MonthPagerAdapter(activity);
    pager.setAdapter(pagerAdapter);
    pager.addOnPageChangeListener(pageChangeListener);

    pager.setPageTransformer(false, new FadePageTransformer());
  }


  /**
   * Needs initViews first, since it attaches listeners to the views and the drawerHelper created
   * there.
   */
  private void setListeners()
  {
    drawerHelper.setListeners();
    yearMonthText.setOnClickListener(yearMonthClickListener);
    yearMonthArrow.setOnClickListener(yearMonthClickListener);

    monthRecyclerView.setCalendarMonthItemListener(new CalendarMonthRecyclerView.MonthAdapter.OnMonthSelectListener()
    {
      @Override
      public void onMonthSelected(String monthKey, int position)
      {
        // Removes the picker's one-item offset so the list and the pager agree on the month.
        pager.setCurrentItem((position - 1), true);
      }
    });

    nextMonthButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(final View v)
      {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_scale);
        nextMonthButton.startAnimation(animation);
        v.playSoundEffect(SoundEffectConstants.CLICK);
        // The click only posts an empty message from a short-lived thread; the handler then
        // changes the page on the UI thread after the animation has started.
        new Thread()
        {
          public void run()
          {
            nextMonthHandler.sendEmptyMessage(0);
          }
        }.start();
      }
    });

    todayButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(final View v)
      {
        v.playSoundEffect(SoundEffectConstants.CLICK);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_scale);
        todayButton.startAnimation(animation);
        new Thread()
        {
          public void run()
          {
            todayHandler.sendEmptyMessage(0);
          }
        }.start();
      }
    });

    prevMonthButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(final View v)
      {
        v.playSoundEffect(SoundEffectConstants.CLICK);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_scale);
        prevMonthButton.startAnimation(animation);
        new Thread()
        {
          public void run()
          {
            prevMonthHandler.sendEmptyMessage(0);
          }
        }.start();
      }
    });

    menuButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(final View v)
      {
        v.playSoundEffect(SoundEffectConstants.CLICK);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_scale);
        menuButton.startAnimation(animation);
        drawerLayout.openDrawer(Gravity.END);
      }
    });
  }

  /**
   * Opens the monthly guide until it has been dismissed once.
   */
  private void showGuideIfNeeded()
  {
    if (!CalendarDataLoader.isMainGuideShown(this))
    {
      Intent intent = new Intent(this, CalendarMonthlyGuideActivity.class);
      startActivity(intent);
    }
  }

  private void showVersion()
  {
    versionText.setText("Ver. " + AppInfo.getVersionName(activity));
  }

  /**
   * Order matters: resetToToday sets currentMonth, initViews creates the pager and adapter, and
   * only then can the pager jump to the position of currentMonth.
   */
  private void setupScreen()
  {
    resetToToday();
    initViews();

    setListeners();
    showVersion();
    showGuideIfNeeded();

    getIntent().getAction();
    currentMonth = YearMonth.plusMonths(currentMonth, 0);
    // Non-animated jump, so the first page shown is the current month rather than page 0, which is
    // YearMonth.MIN.
    pager.setCurrentItem(pagerAdapter.positionOf(currentMonth), false);
    // The header inflated into titleLayout depends on the same theme index as the page layouts.
    ThemeStyles.inflateHeader(themeMode, activity, layoutInflater, titleLayout);
  }

  private void resetToToday()
  {
    currentMonth = YearMonth.now();
  }

  /**
   * Configures the rating prompt to become eligible after 10 days since install and 10 launches,
   * reminding every 2 days; monitor() records this launch before the check on the following line.
   */
  private void setupRateDialog()
  {
    AppRate.with(this)
            .setInstallDays(10)
            .setLaunchTimes(10)
            .setRemindInterval(2)
            .setShowLaterButton(true)
            .setDebug(false)
            .setTitle(R.string.rate_dialog_title)
            .setTextLater(R.string.rate_dialog_cancel)
            .setTextNever(R.string.rate_dialog_no)
            .setTextRateNow(R.string.rate_dialog_ok)
            .monitor();
    AppRate.showRateDialogIfMeetsConditions(this);
  }

  /**
   * Re-queries page positions, then returns to currentMonth without animation; called when the
   * activity receives a new intent.
   */
  public void refreshPager()
  {
    pagerAdapter.notifyDataSetChanged();
    pager.setCurrentItem(pagerAdapter.positionOf(currentMonth), false);
  }

  /**
   * Compares the saved style with the one chosen at creation. A different style clears the task
   * and starts a new instance, so every layout is inflated again. The same style only recolors the
   * header, picker, drawer and icons, then rebuilds the attached pages.
   */
  public void onDisplayChanged()
  {
    if (ThemeStyles.indexOfStyle(settings.getStyle()) != themeMode)
    {
      Intent upIntent = new Intent(this, CalendarMonthActivity.class);
      startActivity(IntentCompat.makeRestartActivityTask(upIntent.getComponent()));
    }
    else
    {
      headerLayout.setBackgroundColor(ThemeStyles.getQuinaryColor(this.settings.getThemeColor()));
      monthRecyclerView.setBackgroundColor(ThemeStyles.getSecondaryColor(this.settings.getThemeColor()));
      drawerMenu.setBackgroundColor(ThemeStyles.getSecondaryColor(this.settings.getThemeColor()));
      this.applyIconColors();
      refreshAllMonths();
    }
  }

  /**
   * Rebuilds only the pages attached now; pages created later load their own data in
   * instantiateItem.
   */
  public void refreshAllMonths()
  {
    for (LayoutHolder item : pagerAdapter.loadedItems)
    {
      refreshMonth(item);
    }
  }

  /**
   * Redraws the attached pages in place with fresh data, without clearing their layouts.
   */
  public void loadAllMonths()
  {
    for (LayoutHolder item : pagerAdapter.loadedItems)
    {
      loadMonth(item);
    }
  }

  /**
   * A settings result goes through onDisplayChanged. The active-days result reloads EventCache,
   * which the tasks read event maps from, before reloading the pages. Every other OK result just
   * reloads the attached pages.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == REQUEST_DAILY && resultCode == RESULT_OK)
    {
      loadAllMonths();
    }
    else if (requestCode == REQUEST_SETTINGS && resultCode == RESULT_OK)
    {
      onDisplayChanged();
    }
    else if (requestCode == REQUEST_ANNIVERSARY && resultCode == RESULT_OK)
    {
      loadAllMonths();
    }
    else if (requestCode == REQUEST_ACTIVE_DAYS && resultCode == RESULT_OK)
    {
      EventCache.reload(activity);
      loadAllMonths();
    }
    else if (requestCode == REQUEST_SEARCHING && resultCode == RESULT_OK)
    {
      loadAllMonths();
    }
    else if (requestCode == REQUEST_SUMMARY && resultCode == RESULT_OK)
    {
      loadAllMonths();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");

    // One-time work after the stored version code became outdated
    if (!CalendarDataLoader.isVersionCurrent(this))
    {
      // Reminders are rescheduled only when the saved code is below 25: a saved code of 24
      // reschedules, while 25 skips it.
      int oldVersionCode = CalendarDataLoader.getSavedVersionCode(this);
      if (oldVersionCode < 25)
        ReminderRescheduler.rescheduleAll(this);

      OptionDao optionDao = CalendarDatabase.getInstance(this).getDao(OptionDao.class);
      optionDao.deleteAllYData();

      CalendarDataLoader.saveVersionCode(this);
      new HelperTask(this).execute();
    }

    // Settings and themeMode must be set before the content view, because the layout resource is
    // chosen from themeMode and setupScreen reads settings.
    settings = Settings.getInstance(this);
    themeMode = ThemeStyles.indexOfStyle(settings.getStyle());
    ActivityUtils.setContentAndTransition(this, ThemeStyles.getMonthlyLayout(themeMode), R.anim.slide_in_right, R.anim.slide_out_left);
    setupScreen();
    setupRateDialog();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    getIntent().getAction();
    refreshPager();
  }

  /**
   * Paired with onResume; unregisterReceiver throws IllegalArgumentException for a receiver that
   * isn't registered, so the two calls must stay matched.
   */
  @Override
  public void onPause()
  {
    unregisterReceiver(dateChangedReceiver);
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();

    IntentFilter dateChangedFilter = new IntentFilter("com.syvedex.calendar.widget.DATE_CHANGED");
    registerReceiver(dateChangedReceiver, dateChangedFilter);
  }

  /**
   * Background loader for one page that updates its existing grid. doInBackground stores its
   * results in fields, and onPostExecute draws from them on the UI thread, so each instance serves
   * a single execute call.
   */
  private class MonthLoadTask extends AsyncTask<LayoutHolder, Void, Void>
  {
    LayoutHolder monthItem;
    MonthData monthGrid;
    HashMap<String, Memo> memoMap;
    HashMap<String, Option> toDoMap;
    HashMap<String, List<Anniversary>> scheduleMap;
    HashMap<String, Integer> alarmMap;

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result)
    {
      bindMonthView(result);
    }

    @Override
    protected Void doInBackground(LayoutHolder... params)
    {
      return loadMonthData(params);
    }

    /**
     * Redraws into the page's grid without removing its children first, unlike MonthRefreshTask.
     */
    protected void bindMonthView(Void result)
    {
      LinearLayout monthLayout = monthItem.getLayout();
      CalendarWidgetBuilder.refreshMonthGrid(themeMode, activity, layoutInflater, monthLayout, monthGrid, memoMap, toDoMap, scheduleMap, alarmMap, settings, dayClickListener);
    }

    /**
     * Runs on the background thread; params[0] is the page's holder, whose position gives the
     * month.
     */
    protected Void loadMonthData(LayoutHolder[] params)
    {
      monthItem = params[0];
      YearMonth neededMonth = pagerAdapter.getMonthAt(monthItem.getPosition());
      Calendar calendar = Calendar.getInstance();
      // Calendar months are zero-based: month 3 goes in as 2 and comes back as 2 + 1 = 3, with the
      // day set to the first of the month.
      calendar.set(neededMonth.getYear(), neededMonth.getMonth() - 1, 1);

      int year = calendar.get(Calendar.YEAR);
      int month = calendar.get(Calendar.MONTH) + 1;

      monthGrid = CalendarDataLoader.loadMonth(activity, year, month, settings);
      // Notes are reset to null when turned off; scheduleMap and alarmMap are only set when their
      // option is on, so otherwise they stay null.
      memoMap = null;
      if (settings.isNotesOn())
      {
        memoMap = memoStore.getMapForMonth(year, month);
      }
      // To-do icons are fetched whatever the settings say.
      toDoMap = optionStore.mapToDoIcons(year, month);
      if (settings.isEventOn())
      {
        // The event map covers the whole year, not just this month.
        scheduleMap = EventCache.getYearMap(activity, year);
      }

      if (settings.isAlarmOn())
      {
        // Reminder counts keyed by date for this month.
        alarmMap = ReminderScheduler.countByDate(activity, year, month, true);
      }
      return null;
    }
  }

  /**
   * Same data loading as MonthLoadTask, but the result rebuilds the grid: refreshMonthView clears
   * the layout and draws it anew with loadMonthGrid.
   */
  private class MonthRefreshTask extends AsyncTask<LayoutHolder, Void, Void>
  {
    LayoutHolder monthItem;
    MonthData monthGrid;
    HashMap<String, Memo> memoMap;
    HashMap<String, Option> toDoMap;
    HashMap<String, List<Anniversary>> scheduleMap;
    HashMap<String, Integer> alarmMap;

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result)
    {
      refreshMonthView(result);
    }

    @Override
    protected Void doInBackground(LayoutHolder... params)
    {
      return loadMonthData(params);
    }

    protected void refreshMonthView(Void result)
    {
      LinearLayout monthLayout = monthItem.getLayout();
      // Clears the old grid before loadMonthGrid draws into the same layout.
      monthLayout.removeAllViews();
      CalendarWidgetBuilder.loadMonthGrid(themeMode, activity, layoutInflater, monthLayout, monthGrid, memoMap, toDoMap, scheduleMap, alarmMap, settings, dayClickListener);
    }

    protected Void loadMonthData(LayoutHolder[] params)
    {
      monthItem = params[0];
      YearMonth neededMonth = pagerAdapter.getMonthAt(monthItem.getPosition());
      Calendar calendar = Calendar.getInstance();
      calendar.set(neededMonth.getYear(), neededMonth.getMonth() - 1, 1);

      int year = calendar.get(Calendar.YEAR);
      int month = calendar.get(Calendar.MONTH) + 1;

      monthGrid = CalendarDataLoader.loadMonth(activity, year, month, settings);
      memoMap = null;
      if (settings.isNotesOn())
      {
        memoMap = memoStore.getMapForMonth(year, month);
      }
      toDoMap = optionStore.mapToDoIcons(year, month);
      if (settings.isEventOn())
      {
        scheduleMap = EventCache.getYearMap(activity, year);
      }

      if (settings.isAlarmOn())
      {
        alarmMap = ReminderScheduler.countByDate(activity, year, month, true);
      }
      return null;
    }
  }
}
