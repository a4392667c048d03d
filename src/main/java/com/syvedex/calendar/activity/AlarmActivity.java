/*
 * Shows the user's alarms in a swipeable list and lets the user add, edit, delete and enable or
 * disable them, routing each change through ReminderScheduler. Every change then reloads the
 * adapter, notifies it and sets the dirty flag, so that leaving the screen returns RESULT_OK and
 * schedules a widget update instead of RESULT_CANCELED. A DataSetObserver on the adapter shows the
 * ad banner while the list has entries and hides it when the list is empty. onResume registers a
 * receiver for a date-changed broadcast and onPause unregisters it, so the two must stay paired.
 */
package com.syvedex.calendar.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.PopupMenu;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.syvedex.calendar.R;
import com.syvedex.calendar.adapter.AlarmListAdapter;
import com.syvedex.calendar.alarm.AdHelper;
import com.syvedex.calendar.alarm.CalendarDataLoader;
import com.syvedex.calendar.alarm.ReminderScheduler;
import com.syvedex.calendar.alarm.ThemeStyles;
import com.syvedex.calendar.data.AlarmSetting;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.ReminderDao;
import com.syvedex.calendar.holiday.Settings;
import com.syvedex.calendar.view.AlarmEditFragment;
import com.syvedex.calendar.widget.CalendarWidgetBuilder;
import com.syvedex.common.ActivityUtils;
import com.syvedex.common.AppConstants;
import com.syvedex.common.UiHelper;
import com.syvedex.common.ViewUtils;
import com.google.android.gms.ads.AdView;

/**
 * 알림을 설정하거나 목록을 보여주는 화면
 * Manage alarms
 */
public class AlarmActivity extends FragmentActivity {
    /**
     * Set to this in init; the anonymous listeners use it as their Context.
     */
    private Activity activity;
    /**
     * Becomes true after any saved change and is reset in initViews; finishWithResult reads it to
     * choose the result code.
     */
    boolean dirty = false;
    RelativeLayout titleContainer;
    TextView titleView;
    ImageButton homeButton;
    ImageView addButton;
    SwipeMenuListView listView;
    ReminderDao reminderDao;
    AlarmListAdapter adapter;
    Settings themeSettings;
    AdView adView;
    private FragmentManager fragmentManager;
    /**
     * Runs on every notifyDataSetChanged of the adapter, so each reload re-checks whether the
     * banner should be shown.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateAdVisibility();
        }
    };

    // Set enable/disable
    private void toggleAlarm(int position, CheckBox checkBox) {
        // An expired alarm cannot be switched on: the box is unchecked again and the method
        // returns before anything is saved or dirty is set.
        AlarmSetting item = (AlarmSetting) adapter.getItem(position);
        if (checkBox.isChecked()) {
            if (ReminderScheduler.isExpired(item, false)) {
                checkBox.setChecked(false);
                return;
            } else {
                item.setEnableYn(AppConstants.YES);
            }
        } else {
            item.setEnableYn(AppConstants.NO);
        }
        // The scheduler receives the box's final checked state, which matches the flag set just
        // above.
        ReminderScheduler.setDone(activity, item, checkBox.isChecked());
        CalendarWidgetBuilder.lock();
        adapter.reload();
        adapter.notifyDataSetChanged();
        // Reload before notify so the list redraws from the stored state, including the flag
        // change just made.
        dirty = true;
    }

    // Ask for confirmation
    private void confirmDelete(final int position) {
        // The position is captured now, but the item is looked up only when the user confirms.
        UiHelper.showConfirmDialog(activity, getString(R.string.title_confirm), getString(R.string.msg_delete_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AlarmSetting item = (AlarmSetting) adapter.getItem(position);
                ReminderScheduler.deleteReminder(activity, item);
                adapter.reload();
                adapter.notifyDataSetChanged();
                dirty = true;
                CalendarWidgetBuilder.lock();
            }
        });
    }

    // Edit an alarm
    private void editAlarm(int position) {
        // The list item is kept so its identity can be copied onto the edited copy the fragment
        // returns.
        final AlarmSetting alarm = (AlarmSetting) adapter.getItem(position);
        AlarmEditFragment frag = new AlarmEditFragment();
        frag.setAlarm(alarm);
        frag.setSaveListener(new AlarmEditFragment.OnAlarmSaveListener() {
            @Override
            public void onAlarmSaved(final AlarmSetting item) {
                // The saved item takes the original's schedule id, uuid and enabled flag, so
                // updateReminder works on the same reminder and the edit does not change its
                // on/off state.
                item.setScheduleId(alarm.getScheduleId());
                item.setUuid(alarm.getUuid());
                item.setEnableYn(alarm.getEnableYn());
                ReminderScheduler.updateReminder(activity, item);
                adapter.reload();
                adapter.notifyDataSetChanged();
                dirty = true;
                CalendarWidgetBuilder.lock();
            }
        });
        frag.show(fragmentManager, "fragment_alarm");
    }

    /**
     * Every themed view takes its colour from the current theme, and the views are looked up in
     * the layout that onCreate set.
     */
    private void initViews() {
        this.dirty = false;
        themeSettings = Settings.getInstance(activity);
        reminderDao = CalendarDatabase.getInstance(this).getDao(ReminderDao.class);
        titleContainer = (RelativeLayout) findViewById(R.id.rl_title_container);
        this.titleContainer.setBackgroundColor(ThemeStyles.getQuinaryColor(themeSettings.getThemeColor()));
        homeButton = (ImageButton) findViewById(R.id.ib_home);
        this.homeButton.setColorFilter(ThemeStyles.getTextColor(themeSettings.getThemeColor()));
        titleView = (TextView) findViewById(R.id.tv_title);
        this.titleView.setTextColor(ThemeStyles.getTextColor(themeSettings.getThemeColor()));
        addButton = (ImageView) findViewById(R.id.iv_add_new);
        this.addButton.setColorFilter(ThemeStyles.getTextColor(themeSettings.getThemeColor()));
        listView = (SwipeMenuListView) findViewById(R.id.sml_alarm);
        this.listView.setBackgroundColor(ThemeStyles.getPrimaryColor(themeSettings.getThemeColor()));
        adView = (AdView) findViewById(R.id.ad_banner);

        // Each row gets exactly one swipe item, a red delete button 90 dp wide, so the menu click
        // handler only ever sees index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                deleteItem.setWidth(ViewUtils.dpToPx(90));
                deleteItem.setTitle(getString(R.string.label_delete));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);

        // The adapter is created here, before setListeners, which attaches listeners and the
        // observer to it.
        adapter = new AlarmListAdapter(this.activity, ThemeStyles.getPrimaryColor(themeSettings.getThemeColor()));
        listView.setAdapter(adapter);
    }

    private void setListeners() {
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new alarm uses the same edit fragment with no alarm set and is saved through
                // refreshReminder instead of updateReminder.
                AlarmEditFragment frag = new AlarmEditFragment();
                frag.setSaveListener(new AlarmEditFragment.OnAlarmSaveListener() {
                    @Override
                    public void onAlarmSaved(AlarmSetting item) {
                        ReminderScheduler.refreshReminder(activity, item);
                        adapter.reload();
                        adapter.notifyDataSetChanged();
                        dirty = true;
                        CalendarWidgetBuilder.lock();
                    }
                });
                frag.show(fragmentManager, "fragment_alarm");
            }
        });

        // Enable/Disable alarms by clicking on check boxes
        adapter.setOnItemClickListener(new AlarmListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The adapter reports the row's check box as the clicked view, so the cast relies
                // on that.
                CheckBox checkBox = (CheckBox) view;
                toggleAlarm(position, checkBox);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // A long press opens a popup with the edit and delete entries as a second way to
                // reach both actions.
                PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                popupMenu.inflate(R.menu.alarm_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean result = false;
                        switch (item.getItemId()) {
                            case R.id.alarm_edit:
                                editAlarm(position);
                                result = true;
                                break;
                            case R.id.alarm_delete:
                                confirmDelete(position);
                                result = true;
                                break;
                        }
                        return result;
                    }
                });
                popupMenu.show();
                // Returning true consumes the long press, so the plain click handler does not also
                // open the editor.
                return true;
            }
        });

        // Edit an alarm by simple click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                editAlarm(position);
            }
        });

        // Delete an alarm by swipe menu
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the delete item built by the menu creator in initViews.
                switch (index) {
                    case 0:
                        confirmDelete(position);
                        break;
                }
                return false;
            }
        });
        // Registered last, after the adapter exists; onDestroy unregisters it.
        this.adapter.registerDataSetObserver(this.dataObserver);
    }

    private void init() {
        // The fragment manager must be set before any listener can show the edit fragment, and
        // initViews must run before setListeners because the listeners use the views and the
        // adapter.
        this.activity = this;
        this.fragmentManager = getSupportFragmentManager();
        initViews();
        setListeners();
    }

    /**
     * Loads an ad only when the banner changes from hidden to visible, and pauses the banner when
     * hiding it, so repeated list changes do not reload it.
     */
    private void updateAdVisibility() {
        // For example, deleting the last alarm drops the count to 0, so a visible banner is paused
        // and hidden; adding one back shows it and loads a new ad.
        if (this.adapter.getCount() > 0) {
            if (this.adView.getVisibility() != View.VISIBLE) {
                this.adView.setVisibility(View.VISIBLE);
                this.adView.resume();
                AdHelper.loadAd(this.adView);
            }
        } else {
            if (this.adView.getVisibility() == View.VISIBLE) {
                this.adView.pause();
                this.adView.setVisibility(View.GONE);
            }
        }
    }

    private void finishWithResult() {
        // Only a session with saved changes triggers a widget update and returns RESULT_OK to the
        // caller.
        if (dirty) {
            CalendarDataLoader.scheduleWidgetUpdate(activity);
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same result logic as the home button.
        this.finishWithResult();
    }

    private Settings settings;
    private int styleIndex;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position comes from the adapter context menu info and is handled by the same edit
        // and delete paths as the popup.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        boolean success = true;
        switch (item.getItemId()) {
            case R.id.alarm_edit:
                editAlarm(position);
                break;
            case R.id.alarm_delete:
                confirmDelete(position);
                break;
            default:
                success = super.onContextItemSelected(item);
                break;
        }
        return success;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = Settings.getInstance(this);
        // The saved style picks which alarm layout is inflated, so it must be read before the
        // content view is set.
        styleIndex = ThemeStyles.indexOfStyle(settings.getStyle());
        ActivityUtils.setContentAndTransition(this, ThemeStyles.getAlarmLayout(styleIndex),
                R.anim.slide_in_right, R.anim.slide_out_left);
        // init runs after the content view is set, because it looks up the views by id.
        init();
        // Called once directly, because the observer fires only on later changes and the first
        // load would otherwise leave the banner in its layout default.
        this.updateAdVisibility();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        int id = view.getId();
        if (id == R.id.sml_alarm) {
            MenuInflater inflater = this.getMenuInflater();
            inflater.inflate(R.menu.alarm_menu, menu);
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed only while it is visible.
        if (this.adView != null && this.adView.getVisibility() == View.VISIBLE) {
            this.adView.destroy();
        }
        this.adapter.unregisterDataSetObserver(this.dataObserver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.adView.getVisibility() == View.VISIBLE) {
            this.adView.pause();
        }
        // Undoes the registration made in onResume.
        unregisterReceiver(dateChangedReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (this.adView.getVisibility() == View.VISIBLE) {
                this.adView.resume();
            }
        } finally {
            IntentFilter filter = new IntentFilter("com.syvedex.calendar.widget.DATE_CHANGED");
            this.registerReceiver(this.dateChangedReceiver, filter);
        }
        // The list is reloaded on every resume, so changes made while the screen was hidden
        // appear.
        this.adapter.reload();
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Reloads the list when the date-changed broadcast arrives, so the visible alarms follow the
     * new day.
     */
    private BroadcastReceiver dateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.reload();
            adapter.notifyDataSetChanged();
        }
    };
}
