/*
 * Lists the stored memos and lets the user add, edit, move, share and delete single labels. Each
 * memo is one record per date, and its text packs several colored labels. onCreate reads the style
 * and sets the layout, then init wires the views, the listeners and the first scroll. Every change
 * goes through MemoDao, reloads the list adapter, registers the affected date with
 * CalendarWidgetBuilder and sets dataChanged. A data observer on the adapter shows the banner only
 * while the list has memos. Leaving through the home button or back runs finishWithResult, which
 * reports whether anything was saved.
 */
package com.syvedex.calendar.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.adapter.LineAdapter;
import com.syvedex.calendar.alarm.AdHelper;
import com.syvedex.calendar.alarm.CalendarDataLoader;
import com.syvedex.calendar.alarm.ThemeStyles;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.Memo;
import com.syvedex.calendar.data.MemoDao;
import com.syvedex.calendar.holiday.ColoredLabel;
import com.syvedex.calendar.holiday.Settings;
import com.syvedex.calendar.view.MemoEditDialog;
import com.syvedex.calendar.view.MemoRecyclerView;
import com.syvedex.calendar.widget.CalendarWidgetBuilder;
import com.syvedex.common.ActivityUtils;
import com.syvedex.common.CalendarUtils;
import com.syvedex.common.StringUtils;
import com.syvedex.common.UiHelper;
import com.google.android.gms.ads.AdView;

public class MemosActivity extends FragmentActivity {
    /**
     * Set true by each save or delete below and reset to false by initViews. finishWithResult
     * reads it to choose a CalendarDataLoader reload with RESULT_OK over RESULT_CANCELED.
     */
    boolean dataChanged = false;
    Settings themeSettings;
    RelativeLayout titleContainer;
    ImageButton homeButton;
    ImageView addButton;
    TextView titleView;
    MemoRecyclerView memoList;
    MemoRecyclerView.MemoAdapter adapter;
    MemoDao memoDao;
    private Settings appSettings;
    private int themeIndex;
    private Activity hostActivity;
    private FragmentManager fragmentManager;
    AdView adView;
    /**
     * Fires on each adapter.notifyDataSetChanged call made by the listeners below, so adding the
     * first memo or removing the last one toggles the banner. It is registered at the end of
     * setListeners and removed in onDestroy.
     */
    RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateAdVisibility();
        }
    };

    /**
     * Shows and loads the banner only while there is at least one memo, and pauses it when the
     * list becomes empty, so it can load again when a memo is added. The visibility checks stop a
     * repeated change from loading or pausing the banner twice.
     */
    private void updateAdVisibility() {
        if (adapter.getItemCount() > 0) {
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
     * Scrolls to the memo whose date is numerically closest to today, using a linear scan of the
     * adapter. Each memo date and CalendarUtils.getToday must parse as an int, or Integer.valueOf
     * throws NumberFormatException. With today as 500 and memo values 480 and 530, the differences
     * are 20 and 30, so position 0 is chosen. On a tie, the strict less-than keeps the earlier
     * position. An empty list leaves nearestPosition at -1, and no scroll happens.
     */
    private void scrollToToday() {
        int nearestPosition = -1;
        int dateDiff = Integer.MAX_VALUE;
        int today = Integer.valueOf(CalendarUtils.getToday());

        for (int i = 0; i < adapter.getItemCount(); i++) {
            int diff = Math.abs(Integer.valueOf(adapter.getItem(i).getDate()) - today);
            if (diff < dateDiff) {
                dateDiff = diff;
                nearestPosition = i;
            }
        }
        if (nearestPosition != -1) {
            memoList.scrollToPosition(nearestPosition);
        }
    }

    /**
     * Must run after setContentAndTransition, since each findViewById here needs the inflated
     * layout, and after onCreate has assigned appSettings.
     */
    private void initViews() {
        dataChanged = false;
        //Theme
        themeSettings = Settings.getInstance(hostActivity);

        titleContainer = (RelativeLayout) findViewById(R.id.rl_title_container);
        titleContainer.setBackgroundColor(ThemeStyles.getQuinaryColor(themeSettings.getThemeColor()));
        //buttons
        homeButton = (ImageButton) findViewById(R.id.ib_home);
        addButton = (ImageView) findViewById(R.id.iv_add_new);
        titleView = (TextView) findViewById(R.id.tv_title);
        // Button and title tints come from appSettings.getThemeColor(), while the bar and list
        // backgrounds come from themeSettings. Both are Settings.getInstance results, obtained
        // with different context references.
        homeButton.setColorFilter(ThemeStyles.getTextColor(appSettings.getThemeColor()));
        addButton.setColorFilter(ThemeStyles.getTextColor(appSettings.getThemeColor()));
        titleView.setTextColor(ThemeStyles.getTextColor(appSettings.getThemeColor()));
        //Memo
        memoList = (MemoRecyclerView) findViewById(R.id.mrv_memo);
        memoList.setBackgroundColor(ThemeStyles.getPrimaryColor(themeSettings.getThemeColor()));
        memoDao = CalendarDatabase.getInstance(MemosActivity.this).getDao(MemoDao.class);
        adView = (AdView) findViewById(R.id.ad_banner);
        // The adapter is the one MemoRecyclerView already holds, not one created here.
        // setListeners, updateAdVisibility and scrollToToday all depend on it being non-null by
        // this point.
        adapter = (MemoRecyclerView.MemoAdapter) memoList.getAdapter();
    }

    private void setListeners() {
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });

        // Each callback gets memoPosition, the memo's row in the adapter, and itemPosition, the
        // index of one label inside that memo's text. On each action the text is parsed fresh into
        // a LineAdapter, changed there and serialized back.
        adapter.setListener(new MemoRecyclerView.MemoAdapter.OnMemoActionListener() {
            @Override
            public void onDelete(final int memoPosition, final int itemPosition, TextView view) {
                UiHelper.showConfirmDialog(hostActivity, hostActivity.getString(R.string.title_confirm), hostActivity.getString(R.string.msg_delete_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only on the confirm button. Removing the line and then serializing
                        // leaves the text of the memo's remaining labels.
                        final Memo memo = adapter.getItem(memoPosition);
                        LineAdapter lineAdapter = new LineAdapter(hostActivity, memo.getText(), themeIndex);
                        LineAdapter.LineItem lineItem = (LineAdapter.LineItem) lineAdapter.getItem(itemPosition);
                        lineAdapter.removeLine(itemPosition);
                        final String text = lineAdapter.serialize(false);

                        // Runs at once on the current thread through r.run(). If any labels
                        // remain, the memo row is rewritten; if none remain, the whole row for
                        // that date is deleted, so no empty memo stays stored. loadItems refreshes
                        // the adapter data, and notifyDataSetChanged triggers the ad observer.
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                if (StringUtils.isNotBlank(text)) {
                                    memo.setText(text);
                                    memoDao.update(memo);
                                } else {
                                    memoDao.deleteByDate(memo.getDate());
                                }
                                adapter.loadItems();
                                adapter.notifyDataSetChanged();
                                //update widget
                                CalendarWidgetBuilder.registerDate(memo.getDate());
                                dataChanged = true;
                            }
                        };
                        r.run();
                    }
                });
            }

            @Override
            public void onShare(int memoPosition, int itemPosition, TextView view) {
                Memo memo = adapter.getItem(memoPosition);
                LineAdapter lineAdapter = new LineAdapter(hostActivity, memo.getText(), themeIndex);
                LineAdapter.LineItem lineItem = (LineAdapter.LineItem) lineAdapter.getItem(itemPosition);
                String text = lineItem.getEvent().getLabel();
                if (StringUtils.isNotBlank(text)) {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, text);
                    share.setType("text/plain");
                    startActivity(Intent.createChooser(share, getResources().getText(R.string.title_sendText)));
                }
            }

            @Override
            public void onEdit(final int memoPosition, int itemPosition, TextView view) {
                final Memo memo = adapter.getItem(memoPosition);
                final LineAdapter lineAdapter = new LineAdapter(hostActivity, memo.getText(), themeIndex);
                LineAdapter.LineItem lineItem = (LineAdapter.LineItem) lineAdapter.getItem(itemPosition);
                ColoredLabel label = lineItem.getEvent();
                MemoEditDialog memoDialog = new MemoEditDialog();
                memoDialog.setInitialDate(memo.getDate());
                memoDialog.setEditTarget(itemPosition, label.getLabel(), label.getColor());
                memoDialog.setSaveListener(new MemoEditDialog.OnMemoSavedListener() {
                    @Override
                    public void onMemoSaved(final String date, final int itemIndex, final String labelText, final int color) {
                        // When the dialog returns a different date, the line moves: it is removed
                        // here and appended to the target date's memo below. When the date is
                        // unchanged, a blank label removes the line instead of updating it.
                        final boolean dateMoved = !memo.getDate().equals(date);

                        if (dateMoved || StringUtils.isBlank(labelText)) {
                            lineAdapter.removeLine(itemIndex);
                        } else {
                            lineAdapter.updateLine(itemIndex, labelText, color);
                        }

                        // The source memo is saved first. Its row is deleted if the move or the
                        // blanking left it empty, and its date is registered for the widget.
                        final String text = lineAdapter.serialize(false);
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                if (StringUtils.isNotBlank(text)) {
                                    memo.setText(text);
                                    memoDao.update(memo);
                                } else {
                                    memoDao.deleteByDate(memo.getDate());
                                }
                                adapter.loadItems();
                                adapter.notifyDataSetChanged();
                                //update widget
                                CalendarWidgetBuilder.registerDate(memo.getDate());
                                dataChanged = true;
                            }
                        };
                        r.run();

                        // On the target date, the encoded label is appended after the "##!!##"
                        // separator, which the add button also uses. A new Memo is inserted when
                        // that date has none. The adapter reload, widget registration and
                        // dataChanged run here even when encoded is blank, unlike in the add path.
                        if (dateMoved) {
                            final String encoded = ColoredLabel.encode(labelText, color);

                            r = new Runnable() {
                                @Override
                                public void run() {
                                    Memo memoOnDate = memoDao.getByDate(date);
                                    if (StringUtils.isNotBlank(encoded)) {
                                        if (memoOnDate == null) {
                                            memoOnDate = new Memo();
                                            memoOnDate.setDate(date);
                                            memoOnDate.setText(encoded);
                                            memoDao.insert(memoOnDate);
                                        } else {
                                            String oldText = memoOnDate.getText();
                                            memoOnDate.setText(oldText + "##!!##" + encoded);
                                            memoDao.update(memoOnDate);
                                        }
                                    }
                                    adapter.loadItems();
                                    adapter.notifyDataSetChanged();
                                    //update widget
                                    CalendarWidgetBuilder.registerDate(date);
                                    dataChanged = true;
                                }
                            };
                            r.run();
                        }
                    }
                });
                memoDialog.show(fragmentManager, "fragment_memo");
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // New memos default to today's date, and the dialog gets no edit target.
                final MemoEditDialog memoDialog = new MemoEditDialog();
                memoDialog.setInitialDate(CalendarUtils.getToday());
                memoDialog.setSaveListener(new MemoEditDialog.OnMemoSavedListener() {
                    @Override
                    public void onMemoSaved(final String date, int itemIndex, final String labelString, final int colorIndex) {
                        final String encoded = ColoredLabel.encode(labelString, colorIndex);
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                // Same insert-or-append as the move branch in onEdit. Here,
                                // though, the reload, the widget registration and dataChanged
                                // happen only when encoded is non-blank, so saving an empty label
                                // changes nothing.
                                Memo memoOnDate = memoDao.getByDate(date);
                                // Check that it's not empty
                                if (StringUtils.isNotBlank(encoded)) {
                                    if (memoOnDate == null) {
                                        memoOnDate = new Memo();
                                        memoOnDate.setDate(date);
                                        memoOnDate.setText(encoded);
                                        memoDao.insert(memoOnDate);
                                    } else {
                                        String oldText = memoOnDate.getText();
                                        memoOnDate.setText(oldText + "##!!##" + encoded);
                                        memoDao.update(memoOnDate);
                                    }
                                    adapter.loadItems();
                                    adapter.notifyDataSetChanged();

                                    //update widget
                                    CalendarWidgetBuilder.registerDate(date);
                                    dataChanged = true;
                                }
                            }
                        };
                        r.run();
                    }
                });
                memoDialog.show(fragmentManager, "fragment_memo");
            }
        });
        // The observer only reacts to later notifications. onCreate therefore calls
        // updateAdVisibility once itself for the initial state.
        adapter.registerAdapterDataObserver(adapterObserver);
    }

    /**
     * Order matters. hostActivity and fragmentManager are used by initViews and by the dialogs,
     * the views must exist before listeners attach, and scrollToToday needs the adapter.
     */
    private void init() {
        hostActivity = this;
        fragmentManager = getSupportFragmentManager();
        initViews();
        setListeners();
        scrollToToday();
    }

    /**
     * Shared by the home button and back. CalendarDataLoader.reload runs only when something was
     * saved, and the result code tells the caller whether to refresh.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appSettings = Settings.getInstance(this);
        // themeIndex comes from getStyle, not getThemeColor. It picks the activity theme and is passed
        // to LineAdapter.
        themeIndex = ThemeStyles.indexOfStyle(appSettings.getStyle());
        // The layout resource comes from themeIndex. This must precede init, whose findViewById
        // calls need the inflated views.
        ActivityUtils.setContentAndTransition(MemosActivity.this, ThemeStyles.getMemosLayout(themeIndex), R.anim.slide_in_right, R.anim.slide_out_left);
        init();
        // Sets the banner's starting state for the loaded list.
        updateAdVisibility();
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed here only while it is visible. adapterObserver is removed so the
        // adapter stops calling into this activity.
        if (adView != null) {
            if (adView.getVisibility() == View.VISIBLE) {
                adView.destroy();
            }
        }
        adapter.unregisterAdapterDataObserver(adapterObserver);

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
