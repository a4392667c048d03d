/*
 * Lists the user's anniversaries in a swipeable list and lets them add, edit and delete entries,
 * each change saved through AnniversaryDao. onCreate picks the layout, then init builds the views,
 * a swipe menu and the adapter before attaching listeners. A tap opens the edit dialog, a long
 * press shows an edit/delete popup, and a swipe reveals a delete button. Every save reloads the
 * adapter, registers the entry's widget key with CalendarWidgetBuilder and sets dataChanged. A
 * data set observer shows the banner only while the list has entries, and finishWithResult, run by
 * back and the home button, returns whether anything changed.
 */
package com.syvedex.calendar.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.PopupMenu;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.syvedex.calendar.R;
import com.syvedex.calendar.adapter.AnniversaryAdapter2;
import com.syvedex.calendar.adapter.ItemHolder;
import com.syvedex.calendar.alarm.AdHelper;
import com.syvedex.calendar.alarm.CalendarDataLoader;
import com.syvedex.calendar.alarm.EventCache;
import com.syvedex.calendar.alarm.ThemeStyles;
import com.syvedex.calendar.data.Anniversary;
import com.syvedex.calendar.data.AnniversaryDao;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.holiday.Settings;
import com.syvedex.calendar.view.MyAnniversaryDialog;
import com.syvedex.calendar.widget.CalendarWidgetBuilder;
import com.syvedex.common.ActivityUtils;
import com.syvedex.common.UiHelper;
import com.syvedex.common.ViewUtils;
import com.google.android.gms.ads.AdView;

public class MyAnniversaryActivity extends FragmentActivity {
    /**
     * Set true after each insert, update or delete. finishWithResult reads it to reload calendar
     * data and return RESULT_OK, and otherwise returns RESULT_CANCELED.
     */
    boolean dataChanged = false;
    Settings themeSettings;
    RelativeLayout titleContainer;
    ImageButton homeButton;
    ImageView addButton;
    TextView titleView;
    SwipeMenuListView anniversaryList;
    AnniversaryAdapter2 adapter;
    AnniversaryDao anniversaryDao;
    AdView adView;
    private FragmentManager fragmentManager;
    private Settings appSettings;
    private int themeIndex;
    private Activity hostActivity;
    /**
     * Called on each adapter.notifyDataSetChanged, so the banner follows the entry count. It is
     * registered in setListeners and removed in onDestroy.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateAdVisibility();
        }
    };

    /**
     * The entry is looked up only after the user confirms, using the position captured when the
     * dialog opened. Its row is then deleted by id and the list is reloaded. The widget is given
     * the deleted entry's key so that date is redrawn without it.
     */
    private void confirmDelete(final int position) {
        UiHelper.showConfirmDialog(hostActivity, getString(R.string.title_confirm), getString(R.string.msg_delete_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ItemHolder itemHolder = (ItemHolder) adapter.getItem(position);
                final Anniversary anniversary = itemHolder.item;
                anniversaryDao.deleteById(anniversary.getId());
                adapter.reload();
                adapter.notifyDataSetChanged();
                dataChanged = true;

                //update widget
                CalendarWidgetBuilder.registerDate(EventCache.keyOf(anniversary));
            }
        });
    }

    /**
     * Opens the dialog prefilled with the entry at position. Copying the original id onto the
     * edited object makes update rewrite that same row.
     */
    private void showEditDialog(final int position) {
        ItemHolder itemHolder = (ItemHolder) adapter.getItem(position);
        final Anniversary anniversary = itemHolder.item;
        MyAnniversaryDialog dialog = new MyAnniversaryDialog();
        dialog.setAnniversary(anniversary);
        dialog.setSaveListener(new MyAnniversaryDialog.OnAnniversarySaveListener() {
            @Override
            public void onSave(Anniversary edited) {
                //id not changed
                edited.setId(anniversary.getId());
                anniversaryDao.update(edited);
                adapter.reload();
                adapter.notifyDataSetChanged();
                dataChanged = true;

                //update widget, for the old date and the new one
                CalendarWidgetBuilder.registerDate(EventCache.keyOf(anniversary));
                CalendarWidgetBuilder.registerDate(EventCache.keyOf(edited));
            }
        });
        dialog.show(fragmentManager, "fragment_my_ani");
    }

    /**
     * Needs the layout set and appSettings assigned; onCreate does both before init.
     */
    private void initViews() {
        dataChanged = false;
        //Theme
        themeSettings = Settings.getInstance(hostActivity);
        //Event
        anniversaryDao = CalendarDatabase.getInstance(MyAnniversaryActivity.this).getDao(AnniversaryDao.class);

        titleContainer = (RelativeLayout) findViewById(R.id.rl_title_container);
        titleContainer.setBackgroundColor(ThemeStyles.getQuinaryColor(themeSettings.getThemeColor()));
        //buttons
        homeButton = (ImageButton) findViewById(R.id.ib_home);
        addButton = (ImageView) findViewById(R.id.iv_add_new);
        titleView = (TextView) findViewById(R.id.tv_title);
        homeButton.setColorFilter(ThemeStyles.getTextColor(appSettings.getThemeColor()));
        addButton.setColorFilter(ThemeStyles.getTextColor(appSettings.getThemeColor()));
        titleView.setTextColor(ThemeStyles.getTextColor(appSettings.getThemeColor()));
        //event
        anniversaryList = (SwipeMenuListView) findViewById(R.id.sml_anniversary);
        anniversaryList.setBackgroundColor(ThemeStyles.getPrimaryColor(themeSettings.getThemeColor()));

        adView = (AdView) findViewById(R.id.ad_banner);

        // create swipe menu
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                deleteItem.setWidth(ViewUtils.dpToPx(90));
                deleteItem.setTitle(getString(R.string.label_delete));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        anniversaryList.setMenuCreator(creator);

        // create adapter
        adapter = new AnniversaryAdapter2(hostActivity, ThemeStyles.getPrimaryColor(themeSettings.getThemeColor()));
        anniversaryList.setAdapter(adapter);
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
                // A dialog with no anniversary set serves as the add form, and the saved object is
                // inserted as a new row.
                MyAnniversaryDialog dialog = new MyAnniversaryDialog();
                dialog.setSaveListener(new MyAnniversaryDialog.OnAnniversarySaveListener() {
                    @Override
                    public void onSave(Anniversary anniversary) {
                        anniversaryDao.insert(anniversary);
                        adapter.reload();
                        adapter.notifyDataSetChanged();
                        dataChanged = true;

                        //update widget
                        CalendarWidgetBuilder.registerDate(EventCache.keyOf(anniversary));
                    }
                });
                dialog.show(fragmentManager, "fragment_my_ani");
            }
        });
        // A long press shows the edit/delete popup anchored to the pressed row. Returning true
        // consumes the long press, so no plain click is delivered after it.
        anniversaryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                PopupMenu popup = new PopupMenu(view.getContext(), view);
                popup.inflate(R.menu.event_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        boolean ret = true;
                        switch (menuItem.getItemId()) {
                            case R.id.event_edit:
                                showEditDialog(position);
                                break;
                            case R.id.event_delete:
                                confirmDelete(position);
                                break;
                            default:
                                // Ids other than edit and delete return false, leaving them
                                // unhandled.
                                ret = false;
                        }
                        return ret;
                    }
                });
                popup.show();
                return true;
            }
        });

        anniversaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showEditDialog(position);
            }
        });

        anniversaryList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the one button the menu creator adds.
                switch (index) {
                    case 0:
                        confirmDelete(position);
                        break;
                }
                return false;
            }
        });

        // Attached so the banner follows every reload the listeners trigger.
        adapter.registerDataSetObserver(dataObserver);
    }

    private void init() {
        hostActivity = this;
        fragmentManager = getSupportFragmentManager();
        initViews();
        setListeners();
    }

    /**
     * Shows and loads the banner when the adapter gains its first entry, and pauses and hides it
     * when the list empties. The visibility checks stop a repeated change from loading or pausing
     * the banner twice.
     */
    private void updateAdVisibility() {
        if (adapter.getCount() > 0) {
            if (adView.getVisibility() != View.VISIBLE) {
                adView.setVisibility(View.VISIBLE);
                adView.resume();
                AdHelper.loadAd(adView);
            }
        } else {
            if (adView.getVisibility() == View.VISIBLE) {
                adView.pause();
                adView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * CalendarDataLoader.reload runs only when something was saved, and the result code tells the
     * caller whether to refresh.
     */
    private void finishWithResult() {
        if (dataChanged) {
            CalendarDataLoader.reload(hostActivity);
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Handles the same edit and delete ids as the popup, taking the row from
     * AdapterContextMenuInfo. Other ids go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)
                item.getMenuInfo();
        int position = info.position;
        switch (item.getItemId()) {
            case R.id.event_edit:
                showEditDialog(position);
                return true;
            case R.id.event_delete:
                confirmDelete(position);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appSettings = Settings.getInstance(this);
        // Here themeIndex only selects the layout passed to setContentAndTransition.
        themeIndex = ThemeStyles.indexOfStyle(appSettings.getStyle());
        ActivityUtils.setContentAndTransition(MyAnniversaryActivity.this, ThemeStyles.getAnniversaryLayout(themeIndex), R.anim.slide_in_right, R.anim.slide_out_left);
        init();
        // Sets the banner's starting state for the freshly created adapter.
        updateAdVisibility();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the anniversary list gets the event menu.
        if (v.getId() == R.id.sml_anniversary) {
            getMenuInflater().inflate(R.menu.event_menu, menu);
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed only while it is visible, and dataObserver is removed so the
        // adapter stops calling into this activity.
        if (adView != null) {
            if (adView.getVisibility() == View.VISIBLE) {
                adView.destroy();
            }
        }
        adapter.unregisterDataSetObserver(dataObserver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing follows the visibility flag, matching updateAdVisibility, which pauses the
        // banner when it hides it.
        if (adView.getVisibility() == View.VISIBLE) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception from the resume call is caught and ignored.
        try {
            if (adView.getVisibility() == View.VISIBLE) {
                adView.resume();
            }
        } catch (Exception e) {
        }
    }
}
