/*
 * Shows one calendar day as a fragment with three collapsible sections (anniversary events, alarms
 * and memo lines), a strip of up to five named day events and a to-do icon. onCreate reads the
 * date key and style from the arguments and opens the DAOs; onCreateView binds the views and
 * listeners, then starts the icon, memo and day-event loads. Each load or edit does its database
 * work in a Runnable that is run at once on the calling thread, then posts a Message whose arg1
 * picks the view update messageHandler performs: 1 day events, 2 to-do icon, 3 memos, 4 events, 5
 * alarms. After data changes the host activity is told through saveSelectedDate or
 * markDataChanged. The toggle views' Boolean tags hold each section's collapsed state, and the
 * update*Section methods read them, so the tags must be set before those methods run.
 */
package com.syvedex.calendar.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.syvedex.calendar.CalendarConstants;
import com.syvedex.calendar.R;
import com.syvedex.calendar.activity.CalendarDailyActivity;
import com.syvedex.calendar.activity.TodiconActivity;
import com.syvedex.calendar.adapter.AlarmAdapter;
import com.syvedex.calendar.adapter.AnniversaryAdapter;
import com.syvedex.calendar.adapter.ItemHolder;
import com.syvedex.calendar.adapter.LineAdapter;
import com.syvedex.calendar.adapter.LineAdapter.LineItem;
import com.syvedex.calendar.data.AlarmSetting;
import com.syvedex.calendar.data.Anniversary;
import com.syvedex.calendar.data.AnniversaryDao;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.Memo;
import com.syvedex.calendar.data.MemoDao;
import com.syvedex.calendar.data.Option;
import com.syvedex.calendar.data.OptionDao;
import com.syvedex.calendar.data.ReminderDao;
import com.syvedex.calendar.data.YearEvent;
import com.syvedex.calendar.holiday.ColoredLabel;
import com.syvedex.calendar.alarm.CalendarDataLoader;
import com.syvedex.calendar.alarm.EventCache;
import com.syvedex.calendar.alarm.ReminderScheduler;
import com.syvedex.calendar.alarm.ThemeStyles;
import com.syvedex.calendar.view.AlarmEditFragment.OnAlarmSaveListener;
import com.syvedex.calendar.view.MemoEditDialog.OnMemoSavedListener;
import com.syvedex.calendar.view.MyAnniversaryDialog.OnAnniversarySaveListener;
import com.syvedex.calendar.widget.CalendarWidgetBuilder;
import com.syvedex.common.AppConstants;
import com.syvedex.common.CalendarDate;
import com.syvedex.common.CalendarUtils;
import com.syvedex.common.EventRecord;
import com.syvedex.common.LunarCalendar;
import com.syvedex.common.UiHelper;
import com.syvedex.common.StringUtils;
import com.syvedex.common.ViewUtils;
import com.wefika.flowlayout.FlowLayout;

import java.util.Calendar;
import java.util.List;

public class DayViewFragment extends Fragment {

	/**
	 * Slots for the day-event strip, in display order; showDailyEvents fills them by index, so at
	 * most five named events are shown however long the list is.
	 */
	private static int[] eventTextIds = {
		R.id.tv_daily_event1, R.id.tv_daily_event2, R.id.tv_daily_event3, 
		R.id.tv_daily_event4, R.id.tv_daily_event5
	};

	// data repos
	MemoDao memoRepo;
	OptionDao optionRepo;
	ReminderDao reminderRepo;
	AnniversaryDao eventRepo;
	/**
	 * The three list adapters are created in bindViews, so they are null until onCreateView has
	 * run; reloadAlarms checks alarmAdapter for that reason.
	 */
	AnniversaryAdapter eventAdapter;
	AlarmAdapter alarmAdapter;
	LineAdapter memoAdapter;
	
	// daily activity
	ViewGroup rootView;
	/**
	 * Host activity; it supplies the theme through activity.settings and receives date and change
	 * notices. It must be set before bindViews, which already reads its settings.
	 */
	CalendarDailyActivity activity;
	/**
	 * Taken in onCreate and used to show the event and alarm dialogs.
	 */
	FragmentManager fragmentManager;

	// style id
	int styleId;

	// buttons for events, alarms, memos
	LinearLayout actionsLayout;
	ImageView addEventButton;
	ImageView addAlarmButton;
	ImageView addNotesButton;
	
	// scroll view that holds all lists
	ScrollView scrollView;
	
	// headers: event, alarm, notes
	RelativeLayout eventHeader;
	ImageView eventAddIcon;
	SwipeMenuListView eventList;
	RelativeLayout alarmHeader;
	ImageView alarmAddIcon;
	SwipeMenuListView alarmList;
	RelativeLayout notesHeader;
	ImageView notesAddIcon;
	LinearLayout notesButtons;
	ImageView notesShareIcon;
	ImageView notesDeleteIcon;
	LinearLayout memoList;
	
	// title section: texts, icons
	LinearLayout eventCountLayout;
	LinearLayout alarmCountLayout;
	LinearLayout notesCountLayout;
	/**
	 * Each toggle's tag is a Boolean: FALSE means the section is expanded, TRUE means collapsed.
	 */
	ImageView eventToggle;
	ImageView alarmToggle;
	ImageView notesToggle;
	TextView eventCountText;
	TextView alarmCountText;
	TextView notesCountText;
	
	// title section: texts, icons
	TextView eventTitleView;
	TextView alarmTitleView;
	TextView notesTitleView;
	
	// the day's to-do icon; a tap opens the picker
	ImageView todoIcon;

	// current date, date key
	CalendarDate currentDate;
	/**
	 * Taken from the "yyyymmdd" argument; it keys the memo row, the alarm and event adapters and
	 * the to-do icon option, and loadDailyEvents reads its first eight characters as year, month
	 * and day.
	 */
	String dateKey;
	
	// daily events
	FlowLayout eventsLayout;
	TextView eventText1, eventText2, eventText3, eventText4, eventText5;
	/**
	 * Stays null until loadDailyEvents fills it; showDailyEvents treats null the same as a list
	 * with no named events.
	 */
	List<YearEvent> dailyItems = null;

	// message handler to update views in ui thread
	private Handler messageHandler = new Handler() {
		
	    @SuppressWarnings("synthetic-access")
	    @Override
	    public void handleMessage(Message msg)
	    {
	    	// The no-argument Handler is bound to the looper of the thread that constructed the
	    	// fragment, so each posted message is handled later, after the code that posted it has
	    	// returned, not inline.
	    	super.handleMessage(msg);
	    	
	    	// Code 3 carries the memo text in obj, null when the day has none; code 2 carries the
	    	// icon in its data Bundle. A code outside 1 to 5 is ignored.
	    	switch (msg.arg1) {
	    	case 3:
				showMemos((String) msg.obj);
	    		break;
	    		
	    	case 1:
	    		showDailyEvents();
	    		break;

	    	case 2:
	    		showTodoIcon(msg.getData());
	    		break;

	    	case 4:
	    		onEventsChanged();
	    		break;
	    		
	    	case 5:
	    		onAlarmsChanged();
	    		break;
	    	}
	    }
	};

	// command event handlers
	OnClickListener memoAddClickListener = new OnClickListener(){ 

		@Override
		@SuppressWarnings("synthetic-access")
		public void onClick(View view) {
			// Opens an empty memo dialog preset to this date; the dialog can return a different
			// date, and the line is stored under that one.
			MemoEditDialog memoDlg = new MemoEditDialog();
			memoDlg.setInitialDate(dateKey);
			memoDlg.setSaveListener(new OnMemoSavedListener(){
				@SuppressWarnings("synthetic-access")
				@Override
				public void onMemoSaved(final String date, int index, String text, int color) {
					// Text and color are packed into one string by ColoredLabel.encode; that
					// string is the unit stored for each memo line.
					final String encoded = ColoredLabel.encode(text, color);
					// The Runnable is invoked directly with run(), so the database work finishes
					// on the current thread before onMemoSaved returns.
					new Runnable(){
						public void run(){
							Memo memo = memoRepo.getByDate(date);
							// A blank encoded line writes nothing, but the activity is still
							// notified and the memos are still reloaded.
							if (StringUtils.isNotBlank(encoded)) {
								if (memo == null) {
									memo = new Memo();
									memo.setDate(date);
									memo.setText(encoded);
									memoRepo.insert(memo);
								} else {
									// A memo row keeps all of a day's lines in one text joined by
									// the "##!!##" separator; the new line is appended after the
									// existing ones.
									String serialized = memo.getText();
									serialized += "##!!##";
									serialized += encoded;
									
									memo.setText(serialized);
									memoRepo.update(memo);
								}
							}
							
							// The activity gets the dialog's date, while reloadMemos always
							// reloads dateKey; a line saved to another day therefore adds no row
							// in this list.
							notifyActivityDate(date);
							reloadMemos();
						}
					}.run();
				}
			});
			memoDlg.show(getFragmentManager(), "fragment_memo");
		}
		
	};
	
	/**
	 * Builds one red delete item per row for both swipe lists; it is the only item, so the swipe
	 * handlers treat menu index 0 as delete.
	 */
	SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

	    @Override
	    public void create(SwipeMenu menu) {
	    	@SuppressWarnings("synthetic-access")
	        SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
	        deleteItem.setBackground(new ColorDrawable(Color.RED));
	        // Width is given in dp and converted to pixels, which is the unit SwipeMenuItem takes.
	        deleteItem.setWidth(ViewUtils.dpToPx(90));
	        deleteItem.setTitle(getString(R.string.label_delete));
	        deleteItem.setTitleSize(16);
	        deleteItem.setTitleColor(Color.WHITE);
	        menu.addMenuItem(deleteItem);
	    }
	};

	OnClickListener eventAddClickListener = new OnClickListener(){ 
		
		@Override
		@SuppressWarnings("synthetic-access")
		public void onClick(View view) {
			// Add flow for anniversaries: insert the row, rebuild the shared EventCache, reload
			// the adapter, then post code 4 so onEventsChanged refreshes the list, header and
			// count.
			MyAnniversaryDialog dialog = new MyAnniversaryDialog();
			dialog.setInitialDate(dateKey);
			dialog.setSaveListener(new OnAnniversarySaveListener(){
				@SuppressWarnings("synthetic-access")
				@Override
				public void onSave(final Anniversary event) {
					new Runnable(){
						public void run(){
							eventRepo.insert(event);

							// reload events into cache
							EventCache.reload(getActivity());

							// update ui
							eventAdapter.reload();
							
							// Posted rather than called, so the section update runs from
							// messageHandler once this save callback has returned.
							Message msg = new Message();
							msg.arg1 = 4;
							messageHandler.sendMessage(msg);

							// notify activity
							String dateKey = EventCache.keyOf(event);
							// The key is derived from the saved event by EventCache.keyOf, not
							// taken from dateKey, so the activity is pointed at the date the event
							// was saved for.
							notifyActivityDate(dateKey);
						}
					}.run();
				}
			});
			dialog.show(fragmentManager, "fragment_my_ani");
		}
		
	};
	
	OnClickListener alarmAddClickListener = new OnClickListener(){ 

		@SuppressWarnings("synthetic-access")
		@Override
		public void onClick(View view) {
			// New alarms start at this fragment's date; saving refreshes the reminder, reloads the
			// adapter, posts code 5 for onAlarmsChanged and flags the activity's data as changed.
			AlarmEditFragment newFrag = new AlarmEditFragment();
			newFrag.setInitialDate(dateKey);
			newFrag.setSaveListener(new OnAlarmSaveListener(){
				@SuppressWarnings("synthetic-access")
				@Override
				public void onAlarmSaved(final AlarmSetting alarm) {
					new Runnable(){
						public void run(){
							ReminderScheduler.refreshReminder(activity, alarm);

							alarmAdapter.loadAlarms();

							// send message to update ui
							Message msg = new Message();
							msg.arg1 = 5;
							messageHandler.sendMessage(msg);

							markDataChanged();
						}
					}.run();
				}
			});
			newFrag.show(fragmentManager, "fragment_alarm");
		}
	};

	private IconPickerFragment.OnIconSelectedListener iconSelectedListener = new IconPickerFragment.OnIconSelectedListener(){

		@Override
		@SuppressWarnings("synthetic-access")
		public void onIconSelected(final String styleDef) {
			// A non-blank style string is inserted or updated as the date's to-do icon option; a
			// blank one deletes the option.
			if (StringUtils.isNotBlank(styleDef)) {
				Option option = optionRepo.findToDoIcon(dateKey);
				if (option == null) {
					optionRepo.insertToDoIcon(dateKey, styleDef);
				} else {
					option.setValue(styleDef);
					optionRepo.updateEntry(option);
				}
			} else {
				optionRepo.deleteToDoIcon(dateKey);
			} 
			notifyActivityDate(dateKey);

			// Reads the option back and posts code 2; after a delete nothing is stored, so no
			// message is sent and the icon view keeps its current image.
			sendStyleMessage();
		}

	};

	/**
	 * Constructor
	 */
	@SuppressWarnings("synthetic-access")
	public DayViewFragment() {
		// getActivity() returns null before the fragment is attached, so this stores null;
		// onCreateView assigns the field again once a host exists.
		activity = (CalendarDailyActivity) getActivity();
	}
	
	/**
	 * Rebuilds the memo rows from the memo adapter.
	 */
	private void refreshMemoList(){
		// Rows are rebuilt from scratch on every adapter change, because the memo list is a plain
		// LinearLayout, not an AdapterView that would redraw itself.
		memoList.removeAllViews();
		for (int i = 0; i < memoAdapter.getCount(); i++) {
			LineItem li = (LineItem) memoAdapter.getItem(i);
			View row = LayoutInflater.from(getActivity()).inflate(R.layout.note_line_item_normal, null);
			TextView tvLine  = (TextView) row.findViewById(R.id.tv_line);
			TextView tvBar = (TextView) row.findViewById(R.id.tv_bar);
			CheckBox cb = (CheckBox) row.findViewById(R.id.cb_check);
			// The checkbox copies its state into the LineItem held in its tag, so the checked flag
			// is kept on the adapter's item rather than on the view.
			cb.setOnClickListener(new OnClickListener(){
				public void onClick(View view){
					CheckBox cb = (CheckBox) view;
					LineItem line = (LineItem) cb.getTag();
					line.checked = cb.isChecked();
				}
			});
			cb.setTag(li);
			tvBar.setBackgroundColor(li.event.getColor());
			tvLine.setText(li.event.getLabel());
			// The row index goes in the tag; the click and long-click listeners that bindListeners
			// hands to memoAdapter read the view's tag back as the memo position. Example: the
			// third row carries tag 2, so a tap there calls editMemo(2).
			tvLine.setTag(i);
			tvLine.setOnClickListener(memoAdapter.getForwardClickListener());
			tvLine.setOnLongClickListener(memoAdapter.getForwardLongClickListener());

			memoList.addView(row);
		}
	}
	
	/**
	 * Tells the host activity that data changed; used after adding an alarm and after deleting a
	 * whole reminder.
	 */
	private void markDataChanged(){
		activity.markDataChanged();
	}

	/**
	 * Bind Views 
	 */
	@SuppressWarnings("synthetic-access")
	private void bindViews(ViewGroup root)
	{
		// bind ui components
		eventsLayout = (FlowLayout) root.findViewById(R.id.fl_events_layout);
		eventText1 = (TextView) root.findViewById(R.id.tv_daily_event1);
		eventText2 = (TextView) root.findViewById(R.id.tv_daily_event2);
		eventText3 = (TextView) root.findViewById(R.id.tv_daily_event3);
		eventText4 = (TextView) root.findViewById(R.id.tv_daily_event4);
		eventText5 = (TextView) root.findViewById(R.id.tv_daily_event5);
		actionsLayout = (LinearLayout) root.findViewById(R.id.ll_daily_actions);
		addEventButton = (ImageView) root.findViewById(R.id.iv_add_event_btn);
		addAlarmButton = (ImageView) root.findViewById(R.id.iv_add_alarm_btn);
		addNotesButton = (ImageView) root.findViewById(R.id.iv_add_notes_btn);
		scrollView = (ScrollView) root.findViewById(R.id.sv_daily);
		eventHeader = (RelativeLayout) root.findViewById(R.id.rl_event_header);
		eventAddIcon = (ImageView) root.findViewById(R.id.iv_event_add);
		eventList = (SwipeMenuListView) root.findViewById(R.id.sml_event);
		alarmHeader = (RelativeLayout) root.findViewById(R.id.rl_alarm);
		alarmAddIcon = (ImageView) root.findViewById(R.id.iv_alarm_add);
		alarmList = (SwipeMenuListView) root.findViewById(R.id.sml_alarm);
		alarmList.setTag(Integer.valueOf(200));

		notesHeader = (RelativeLayout) root.findViewById(R.id.rl_notes);
		notesAddIcon = (ImageView) root.findViewById(R.id.iv_notes_add);
		notesButtons = (LinearLayout) root.findViewById(R.id.ll_notes_button);
		notesShareIcon = (ImageView) root.findViewById(R.id.iv_notes_share);
		notesDeleteIcon = (ImageView) root.findViewById(R.id.iv_notes_delete);
		memoList = (LinearLayout) root.findViewById(R.id.ll_memo_list);
		
		// section counts and toggles
		eventCountLayout = (LinearLayout) root.findViewById(R.id.ll_event_count);
		alarmCountLayout = (LinearLayout) root.findViewById(R.id.ll_alarm_count);
		notesCountLayout = (LinearLayout) root.findViewById(R.id.ll_notes_count);
		eventToggle = (ImageView) root.findViewById(R.id.iv_event_show_hide);
		alarmToggle = (ImageView) root.findViewById(R.id.iv_alarm_show_hide);
		notesToggle = (ImageView) root.findViewById(R.id.iv_notes_show_hide);
		// All three sections start expanded; the update*Section calls below cast these tags to
		// Boolean, so they must be set first.
		eventToggle.setTag(Boolean.FALSE);
		alarmToggle.setTag(Boolean.FALSE);
		notesToggle.setTag(Boolean.FALSE);
		
		eventCountText = (TextView) root.findViewById(R.id.tv_event_count); 
		alarmCountText = (TextView) root.findViewById(R.id.tv_alarm_count); 
		notesCountText = (TextView) root.findViewById(R.id.tv_notes_count); 
		
		eventTitleView = (TextView) root.findViewById(R.id.tv_event_title);
		alarmTitleView = (TextView) root.findViewById(R.id.tv_alarm_title);
		notesTitleView = (TextView) root.findViewById(R.id.tv_notes_title);
		todoIcon = (ImageView) root.findViewById(R.id.iv_todicon);
		
		// Needs activity.settings, so activity must already be assigned when bindViews runs.
		applyThemeColors();

		// The event and alarm adapters are bound to dateKey and take the primary theme color for
		// their rows.
		eventAdapter = new AnniversaryAdapter(getActivity(), dateKey, ThemeStyles.getPrimaryColor(activity.settings.getThemeColor()));
		alarmAdapter = new AlarmAdapter(getActivity(), dateKey, ThemeStyles.getPrimaryColor(activity.settings.getThemeColor()));
		
		// The memo adapter starts empty; showMemos fills it when the code-3 message arrives.
		memoAdapter = new LineAdapter(getActivity(), AppConstants.EMPTY, styleId);
		// Each notifyDataSetChanged on memoAdapter rebuilds the memo rows through this observer,
		// which keeps the LinearLayout in step with the adapter.
		memoAdapter.registerDataSetObserver(new DataSetObserver(){
	    	@SuppressWarnings("synthetic-access")
			@Override
	    	public void onChanged(){
	    		refreshMemoList();
	    	}
		});

	    eventList.setMenuCreator(swipeMenuCreator);
	    eventList.setAdapter(eventAdapter);
	    alarmList.setMenuCreator(swipeMenuCreator);
	    alarmList.setAdapter(alarmAdapter);
	    eventList.setExpanded(true);
	    alarmList.setExpanded(true);
	    
		// Run after the adapters exist, because each method reads its adapter's count to choose
		// between the section header and the large add button.
		updateEventSection();
		updateAlarmSection();
		updateNotesSection();
		updateActionsVisibility();
		
	}
	
	/**
	 * Bind listeners 
	 */
	private void bindListeners()
	{
		// bind event listeners
		addEventButton.setOnClickListener(eventAddClickListener);
		// The header icon and the large add button share one listener, so both open the same
		// dialog.
		eventAddIcon.setOnClickListener(eventAddClickListener);
		addAlarmButton.setOnClickListener(alarmAddClickListener);
		alarmAddIcon.setOnClickListener(alarmAddClickListener);
		
		notesShareIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String toSend = AppConstants.EMPTY;
				// Shares only the checked lines when any are checked, otherwise every line; an
				// empty result shares nothing.
				if (memoAdapter.countChecked() > 0) {
					toSend = memoAdapter.serializeChecked(true);
				} else {
					toSend = memoAdapter.serialize(true);
				}
				if (StringUtils.isNotBlank(toSend)) {
					shareText(toSend);
				}
			}
		});
		
		notesDeleteIcon.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				// Delete does nothing without checked lines; once confirmed, the checked lines are
				// dropped, the rows are rebuilt through the observer and the remaining text is
				// saved.
				if (memoAdapter.countChecked() > 0) {
					UiHelper.showConfirmDialog(getActivity(), 
						getActivity().getString(R.string.title_confirm),
						getActivity().getString(R.string.msg_delete_ok),
						new DialogInterface.OnClickListener() { 
	                        @Override 
	                        public void onClick(DialogInterface dialog, int which ) { 
	                			memoAdapter.removeChecked();
	                			memoAdapter.notifyDataSetChanged();
	                			saveMemos();
	                        } 
	                    } 
					);
				}
			}
			
		});
		
		notesAddIcon.setOnClickListener(memoAddClickListener);
		addNotesButton.setOnClickListener(memoAddClickListener);

		// The picker is TodiconActivity's grid; its "iconRes,color" comes back in onActivityResult.
		todoIcon.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				// Request code 0 is the only request this fragment starts, and onActivityResult
				// looks only at the result code.
				startActivityForResult(new Intent(getActivity(), TodiconActivity.class), 0);
			}
		});
		
		memoAdapter.setClickListener(new OnClickListener(){
			public void onClick(View view){
				// The tag is the row index set in refreshMemoList.
				int index = (Integer) view.getTag();
				
				editMemo(index);
			}
		});
		memoAdapter.setLongClickListener(new OnLongClickListener(){
			public boolean onLongClick(View view) {
				// The position is read at long-press time and captured by the menu callbacks
				// below.
				final int position = (Integer) view.getTag();
				PopupMenu popup = new PopupMenu(view.getContext(), view);
	    		popup.inflate(R.menu.memo_menu);

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
	            		// An unrecognised menu id returns false so the click is reported as
	            		// unhandled.
	            		boolean retVal = true;
	                	switch (menuItem.getItemId()) { 
	                	
	    		    	case R.id.memo_share: {
	    		    		final LineItem line = (LineItem) memoAdapter.getItem(position);
	    		    		final String textLine = line.getEvent().getLabel();
	    		    		
	    					if (StringUtils.isNotBlank(textLine)) {
	    						shareText(textLine);
	    					}
	    					break;
	    				}
	                	
						case R.id.memo_edit: {
							editMemo(position);
							break;
						}
						
	                	case R.id.memo_delete: {
	                		confirmDeleteMemo(position);
	                		break;
	                	}
	            		
						default:
							retVal = false;
	            	} 
	            	
	            	return retVal; 
				}});
	            
				popup.show();

				// Returning true consumes the long press.
				return true;
			}
		});
		
		// popup menus
		alarmList.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Same popup pattern as the memo rows, with edit and delete only.
				PopupMenu popup = new PopupMenu(view.getContext(), view);
	    		popup.inflate(R.menu.alarm_menu);

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
	            		boolean retVal = true;
	                	switch (menuItem.getItemId()) { 
	                	case R.id.alarm_edit:
	                		editAlarm(position);
	                		break;

	                	case R.id.alarm_delete: {
	            			confirmDeleteAlarm(position);
	                		break;
	                	}
	            		
	                	default:
	                		retVal = false;
	            	} 
	            	
	            	return retVal; 
				}});
	            
				popup.show();
				
				return true;
			}
			
		});
		
		eventList.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				PopupMenu popup = new PopupMenu(view.getContext(), view);
	    		popup.inflate(R.menu.event_menu);

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
	            		boolean retVal = true;
	                	switch (menuItem.getItemId()) { 
	                	case R.id.event_edit:
	                		editEvent(position);
	                		break;

	                	case R.id.event_delete: {
	                		confirmDeleteEvent(position);
	                		break;
	                	}
	            		
	                	default:
	                		retVal = false;
	            	} 
	            	
	            	return retVal; 
				}});
	            
				popup.show();

				return true;
			}
			
		});
		
	    eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unused")
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
	        	// A plain tap opens the event for editing.
	        	editEvent(position);
	        }
	    });
	    
		eventList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
		    @Override
		    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		        // Index 0 is the delete item built by swipeMenuCreator.
		        switch (index) {
		            case 0:
						confirmDeleteEvent(position);
		        		
		                break;
		        }
		        
		        return false;
		    }
		});
		
	    alarmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unused")
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
	    	 editAlarm(position);
	        }
	    });
	    
		alarmList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
		    @Override
		    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		        switch (index) {
		            case 0:
		            	confirmDeleteAlarm(position);
		        		
		                break;
		        }
		        
		        return false;
		    }
		});
		
	    alarmToggle.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				// Tag TRUE means collapsed: collapsing swaps in the plus icon and shows the count
				// text, expanding swaps in the minus icon and shows the list instead.
				boolean hidden = (Boolean) view.getTag();
				
				ImageView iconView = (ImageView) view;
				if (!hidden) {
					iconView.setImageResource(R.drawable.ic_fa_plus_square);
					alarmList.setVisibility(View.GONE);
					alarmCountText.setVisibility(View.VISIBLE);
					view.setTag(Boolean.TRUE);
				} else {
					iconView.setImageResource(R.drawable.ic_fa_minus_square);
					alarmList.setVisibility(View.VISIBLE);
					alarmCountText.setVisibility(View.GONE);
					view.setTag(Boolean.FALSE);
				}
			}
		});
		
		eventToggle.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				boolean hidden = (Boolean) view.getTag();
				
				ImageView iconView = (ImageView) view;
				if (!hidden) {
					iconView.setImageResource(R.drawable.ic_fa_plus_square);
					eventList.setVisibility(View.GONE);
					eventCountText.setVisibility(View.VISIBLE);
					view.setTag(Boolean.TRUE);
				} else {
					iconView.setImageResource(R.drawable.ic_fa_minus_square);
					eventList.setVisibility(View.VISIBLE);
					eventCountText.setVisibility(View.GONE);
					view.setTag(Boolean.FALSE); 
				}
			}
		});
		
		notesToggle.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				boolean hidden = (Boolean) view.getTag();
				
				ImageView iconView = (ImageView) view;
				if (!hidden) {
					iconView.setImageResource(R.drawable.ic_fa_plus_square);
					memoList.setVisibility(View.GONE);
					// The notes section also hides and shows its share and delete buttons along
					// with the list.
					notesButtons.setVisibility(View.GONE);
					notesCountText.setVisibility(View.VISIBLE);
					view.setTag(Boolean.TRUE);
				} else {
					iconView.setImageResource(R.drawable.ic_fa_minus_square);
					memoList.setVisibility(View.VISIBLE);
					notesButtons.setVisibility(View.VISIBLE);
					notesCountText.setVisibility(View.GONE);
					view.setTag(Boolean.FALSE);
				}
			}
		});
		
	}
	
	private void saveMemos(){
		// Serialized before the Runnable so the adapter's lines as they are now are what gets
		// saved.
		final String text = memoAdapter.serialize(false);
		
		new Runnable() {
			@SuppressWarnings("synthetic-access")
			public void run(){
				Memo memo = memoRepo.getByDate(dateKey);
				// Only an existing memo row is touched; with no row, nothing is written, notified
				// or reloaded.
				if (memo != null) {
					notifyActivityDate(dateKey);
					// An empty list deletes the row rather than storing blank text.
					if (StringUtils.isNotBlank(text)) {
						memo.setText(text);
						memoRepo.update(memo);
					} else {
						memoRepo.deleteByDate(dateKey);
					}
					// Reloading posts code 3, which parses the stored text back into the adapter.
					reloadMemos();
				}
			}
		}.run();
	}
	
	private void sendStyleMessage(){
		new Runnable() {
			@SuppressWarnings("synthetic-access")
			public void run(){
				Option option = optionRepo.findToDoIcon(dateKey);
				if (option != null && StringUtils.isNotBlank(option.getValue())) {
					// The stored value splits on commas into a resource id and a color; with fewer
					// than two tokens no message is sent, and tokens past the second are ignored.
					String[] tokens = option.getValue().split(",");
					if (tokens != null&& tokens.length >= 2) {
						Message msg = new Message();
						msg.arg1 = 2;
						
						Bundle bundle = new Bundle();
						// A non-numeric token makes Integer.valueOf throw NumberFormatException,
						// which nothing here catches.
						int resId = Integer.valueOf(tokens[0]);
						int colorId = Integer.valueOf(tokens[1]);
						
						bundle.putInt("res_id", resId);
						bundle.putInt("color", colorId);
						msg.setData(bundle);
						
						messageHandler.sendMessage(msg);
					}
				}
			}
		}.run();
	}
	
	private void updateEventSection(){
		int count = eventAdapter.getCount();

		// With items the header shows, the add button hides and the list expands unless the toggle
		// tag says collapsed; with none the add button shows and the header and list are removed.
		if (count > 0) {
			eventCountText.setText(String.format(CalendarConstants.countFormat, count));
			addEventButton.setVisibility(View.GONE);
			eventHeader.setVisibility(View.VISIBLE);
			eventHeader.setBackgroundColor(ThemeStyles.getQuaternaryColor(activity.settings.getThemeColor()));
			
			boolean hidden = (Boolean) eventToggle.getTag();
			if (!hidden) {
				eventList.setVisibility(View.VISIBLE);
				eventCountText.setVisibility(View.INVISIBLE);
			}
		} else {
			addEventButton.setVisibility(View.VISIBLE);
			eventHeader.setVisibility(View.GONE);
			eventList.setVisibility(View.GONE);
			// Resetting the tag means the section reopens expanded the next time it has items.
			eventToggle.setTag(Boolean.FALSE);
		}
	}
	
	private void updateAlarmSection(){
		String todayStr = CalendarUtils.getTodayString();
		int count = alarmAdapter.getCount();

		if (count > 0) {
			alarmCountText.setText(String.format(CalendarConstants.countFormat, count));
			addAlarmButton.setVisibility(View.GONE);
			alarmHeader.setVisibility(View.VISIBLE);
			alarmHeader.setBackgroundColor(ThemeStyles.getQuaternaryColor(activity.settings.getThemeColor()));
			
			boolean hidden = (Boolean) alarmToggle.getTag();
			if (!hidden) {
				alarmList.setVisibility(View.VISIBLE);
				alarmCountText.setVisibility(View.INVISIBLE);
			}
		} else {
			// no add-alarm button for past dates
			if (todayStr.compareTo(dateKey) <= 0) {
				addAlarmButton.setVisibility(View.VISIBLE);
			} else {
				addAlarmButton.setVisibility(View.GONE);				
			}
			alarmHeader.setVisibility(View.GONE);
			alarmList.setVisibility(View.GONE);
			alarmToggle.setTag(Boolean.FALSE);
			}
	}
	
	private void updateNotesSection(){
		int count = memoAdapter.getCount();

		// Besides the header, the notes section shows its share and delete buttons whenever lines
		// exist.
		if (memoAdapter.getCount() > 0) {
			notesCountText.setText(String.format(CalendarConstants.countFormat, count));
			addNotesButton.setVisibility(View.GONE);
			notesHeader.setVisibility(View.VISIBLE);
			notesHeader.setBackgroundColor(ThemeStyles.getQuaternaryColor(activity.settings.getThemeColor()));
			notesButtons.setVisibility(View.VISIBLE);
			
			boolean hidden = (Boolean) notesToggle.getTag();
			if (!hidden) {
				memoList.setVisibility(View.VISIBLE);
				notesCountText.setVisibility(View.INVISIBLE);
			}
		} else {
			addNotesButton.setVisibility(View.VISIBLE);
			notesHeader.setVisibility(View.GONE);
			memoList.setVisibility(View.GONE);
			notesButtons.setVisibility(View.GONE);
			notesToggle.setTag(Boolean.FALSE);
			}
	}
	
	private void updateActionsVisibility(){		
		boolean eventVisible = (eventHeader.getVisibility() == View.VISIBLE);
		boolean alarmVisible = (alarmHeader.getVisibility() == View.VISIBLE);
		boolean notesVisible = (notesHeader.getVisibility() == View.VISIBLE);
		
		// The actions strip is made visible on every call and recolored with the primary theme
		// color.
		actionsLayout.setVisibility(View.VISIBLE);
		actionsLayout.setBackgroundColor(ThemeStyles.getPrimaryColor(activity.settings.getThemeColor()));
	}
	
	/**
	 * Run from messageHandler for code 4, after the adapter has reloaded its data.
	 */
	private void onEventsChanged(){
		eventAdapter.notifyDataSetChanged();
		updateEventSection();
		updateActionsVisibility();
	}
	
	/**
	 * Run from messageHandler for code 5, after loadAlarms has refreshed the adapter.
	 */
	private void onAlarmsChanged(){
		alarmAdapter.notifyDataSetChanged();
		updateAlarmSection();
		updateActionsVisibility();
	}
	
	/**
	 * Show daily events.
	 */
	private void showDailyEvents()
	{
		// count covers every named event, while j indexes the text slots; an item with a blank
		// name consumes neither.
		int count = 0;
		if (dailyItems != null) {
			int j = -1;
			for (int i = 0; i < dailyItems.size(); i++) {
				if (StringUtils.isNotBlank(dailyItems.get(i).getName())) {
					count ++;
					// Example: seven named events give count 7, fill slots 0 to 4 and leave two
					// unshown.
					if (++j < eventTextIds.length) {
						TextView tvEvent = (TextView) rootView.findViewById(eventTextIds[j]);
						YearEvent ev = dailyItems.get(i);
						
						// Each event's text color comes from CalendarWidgetBuilder.getDayTextColor
						// for that event.
						int fontColor = CalendarWidgetBuilder.getDayTextColor(getActivity(), ev, true);
						tvEvent.setTextColor(fontColor);
						
						tvEvent.setText(ev.getName());
						tvEvent.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
		// With no named events the whole strip is removed and the first slot hidden.
		if (count == 0) {
			eventsLayout.setVisibility(View.GONE);
			rootView.findViewById(eventTextIds[0]).setVisibility(View.INVISIBLE);
		} else {
			// set background color
			eventsLayout.setBackgroundColor(ThemeStyles.getTertiaryColor(activity.settings.getThemeColor())); 
			eventsLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Load daily events.
	 */
	@SuppressWarnings("synthetic-access")
	private void loadDailyEvents(ViewGroup root) {
		Calendar today = Calendar.getInstance();
		today.setTime(currentDate.toDate());
		
		// dateKey must hold at least eight digits; a shorter key throws
		// StringIndexOutOfBoundsException and a non-numeric one NumberFormatException.
		final int yyyy = Integer.parseInt(dateKey.substring(0, 4));
		final int mmOfYearFixed = Integer.parseInt(dateKey.substring(4,6));
		final int dd = Integer.parseInt(dateKey.substring(6, 8));
		
		scrollView.setBackgroundColor(ThemeStyles.getPrimaryColor(activity.settings.getThemeColor()));

		// Runs at once on the calling thread; only the strip update is deferred through the
		// message.
		new Runnable() { 
			public void run() { 
				// ensure monthly data is available
				CalendarDataLoader.ensureYearLoaded(getActivity(), yyyy); 
				
				// load daily events
				EventRecord todayEvent = LunarCalendar.getCalendarDay(getActivity(), currentDate); 
				// The year's data is ensured first so loadDayEvents can read it; the result
				// replaces dailyItems before code 1 is posted.
				dailyItems = CalendarDataLoader.loadDayEvents(getActivity(), currentDate, yyyy, mmOfYearFixed, dd, todayEvent);
				
				// daily events is ready now
				Message msg = new Message();
				msg.arg1 = 1;
				messageHandler.sendMessage(msg);
			} 
		}.run();
	}

	/**
	 * Apply theme colors
	 */
	private void applyThemeColors(){
		// Every icon tint and every title and count text uses the same text color derived from the
		// theme setting.
		eventToggle.setColorFilter(ThemeStyles.getTextColor(activity.settings.getThemeColor()));
		eventAddIcon.setColorFilter(ThemeStyles.getTextColor(activity.settings.getThemeColor()));
		alarmToggle.setColorFilter(ThemeStyles.getTextColor(activity.settings.getThemeColor()));
		alarmAddIcon.setColorFilter(ThemeStyles.getTextColor(activity.settings.getThemeColor()));
		notesToggle.setColorFilter(ThemeStyles.getTextColor(activity.settings.getThemeColor()));
		notesAddIcon.setColorFilter(ThemeStyles.getTextColor(activity.settings.getThemeColor()));
		
		eventCountText.setTextColor(ThemeStyles.getTextColor(activity.settings.getThemeColor()));
		eventTitleView.setTextColor(ThemeStyles.getTextColor(activity.settings.getThemeColor()));

		alarmCountText.setTextColor(ThemeStyles.getTextColor(activity.settings.getThemeColor()));
		alarmTitleView.setTextColor(ThemeStyles.getTextColor(activity.settings.getThemeColor()));

		notesCountText.setTextColor(ThemeStyles.getTextColor(activity.settings.getThemeColor()));
		notesTitleView.setTextColor(ThemeStyles.getTextColor(activity.settings.getThemeColor()));		
	}
	
	private void showTodoIcon(Bundle bundle){
		// Bundle.getInt returns 0 for a missing key; sendStyleMessage always puts both keys.
		int resId = bundle.getInt("res_id");
		int color = bundle.getInt("color");
		todoIcon.setImageResource(resId);
		ViewUtils.tintImage(todoIcon, color);
	}
	
	/**
	 * Passes the given date key to the host activity.
	 */
	private void notifyActivityDate(String key) {
        activity.saveSelectedDate(key);
	}
	
	/**
	 * Share text
	 */
	private void shareText(String text)
    {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");
        // Wraps the send intent in a chooser so the user picks the target app.
        this.startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.title_sendText))); 
    }

	private void confirmDeleteMemo(final int position) {
		UiHelper.showConfirmDialog(getActivity(), 
			getActivity().getString(R.string.title_confirm),
			getActivity().getString(R.string.msg_delete_ok),
			new DialogInterface.OnClickListener() { 
                @Override 
                public void onClick(DialogInterface dialog, int which ) { 
        			// Removing the line rebuilds the rows through the observer, then saveMemos
        			// stores the remaining text or deletes the row.
        			memoAdapter.removeLine(position);
        			memoAdapter.notifyDataSetChanged();
        			saveMemos();
                } 
            } 
		);
	}
	
	private void editAlarm(final int position) {
		// The original alarm is captured when the dialog opens; its identifiers are copied onto
		// the edited copy on save.
		final AlarmSetting alarm = (AlarmSetting) alarmAdapter.getItem(position); 
        AlarmEditFragment dialog = new AlarmEditFragment();
		dialog.setAlarm(alarm);
		dialog.setSaveListener(new OnAlarmSaveListener(){
			@SuppressWarnings("synthetic-access")
			@Override
			public void onAlarmSaved(final AlarmSetting edited) {
				new Runnable(){
					@SuppressWarnings("synthetic-access") 
					public void run(){
						// Schedule id, uuid and enabled flag come from the original rather than
						// from the dialog result, so updateReminder changes the same reminder and
						// keeps its enabled state.
						edited.setScheduleId(alarm.getScheduleId());
						edited.setUuid(alarm.getUuid());
						edited.setEnableYn(alarm.getEnableYn());
						ReminderScheduler.updateReminder(activity, edited);
						alarmAdapter.loadAlarms();

						// send message to update ui
						Message msg = new Message();
						msg.arg1 = 5;
						messageHandler.sendMessage(msg);

						// notify activity
						notifyActivityDate(edited.getDate());
					}
				}.run();
			}
		});
		
		dialog.show(fragmentManager, "fragment_alarm");
	}
	
	private void confirmDeleteAlarm(final int position) {
		final AlarmSetting alarm = (AlarmSetting) alarmAdapter.getItem(position);
		AlertDialog.Builder alarmBuilder = new AlertDialog.Builder(activity);
		alarmBuilder.setTitle(getString(R.string.title_confirm));
		// Not cancelable, so the dialog closes only through one of its buttons.
		alarmBuilder.setMessage(getString(R.string.msg_delete_ok))
				.setCancelable(false)
		        .setNegativeButton(android.R.string.no, null);
		
		// Rep code "0" gets a single OK that deletes the reminder; any other code offers deleting
		// this day only or deleting all.
		if ("0".equals(alarm.getRepCd())) {
			alarmBuilder.setPositiveButton(android.R.string.ok, new DeleteAlarmListener(position));
		} else {
	        alarmBuilder.setPositiveButton(R.string.delete_this_day_only,
					new DeleteAlarmThisDayListener(position))
						.setNeutralButton(R.string.delete_all,
							new DeleteAlarmListener(position));
		}

		alarmBuilder.create().show();
	}
	
	/**
	 * Deletes the whole reminder; the alarm is looked up again by position when the button is
	 * pressed, not when the dialog was built.
	 */
	class DeleteAlarmListener implements DialogInterface.OnClickListener {
		private int position;

		public DeleteAlarmListener(int pos) {
			position = pos;
		}
		
		@Override
		@SuppressWarnings("synthetic-access")
		public void onClick(DialogInterface dialog, int which) {
			new Runnable(){
				public void run(){
					AlarmSetting alarm = (AlarmSetting) alarmAdapter.getItem(position);
					ReminderScheduler.deleteReminder(activity, alarm);
					alarmAdapter.loadAlarms();

					// send message to update ui
					Message msg = new Message();
					msg.arg1 = 5;
					messageHandler.sendMessage(msg);

					markDataChanged();
				}
			}.run();
		}
	}

	/**
	 * Removes only this day's occurrence by passing dateKey to ReminderScheduler.markDone, then
	 * notifies the activity with dateKey.
	 */
	class DeleteAlarmThisDayListener implements DialogInterface.OnClickListener {
		private int position;

		public DeleteAlarmThisDayListener(int pos) {
			position = pos;
		}
		
		@Override
		@SuppressWarnings("synthetic-access")
		public void onClick(DialogInterface dialog, int which) {
			new Runnable(){
				public void run(){
					AlarmSetting alarm = (AlarmSetting) alarmAdapter.getItem(position);
					ReminderScheduler.markDone(activity, alarm, dateKey);
					alarmAdapter.loadAlarms();

					// send message to update ui
					Message msg = new Message();
					msg.arg1 = 5;
					messageHandler.sendMessage(msg);
					notifyActivityDate(dateKey);
				}
			}.run();
		}
	}
		
	private void editEvent(final int position) {
		// The adapter item is an ItemHolder whose item field is the Anniversary being edited.
		final Anniversary anniversary = ((ItemHolder) eventAdapter.getItem(position)).item; 
		final MyAnniversaryDialog dialog = new MyAnniversaryDialog();
		dialog.setAnniversary(anniversary);
		dialog.setSaveListener(new OnAnniversarySaveListener(){
			@SuppressWarnings("synthetic-access")
			@Override
			public void onSave(final Anniversary edited) {
				new Runnable(){
					public void run(){
						// The original's id is copied onto the dialog result so update writes the
						// same row.
						edited.setId(anniversary.getId());
						eventRepo.update(edited);

						// reload events into cache
						EventCache.reload(getActivity());

						// update ui
						eventAdapter.reload();
						
						Message msg = new Message();
						msg.arg1 = 4;
						messageHandler.sendMessage(msg);

						// notify activity
						String dateKey = EventCache.keyOf(edited);
						// This local dateKey shadows the field; it is the key of the edited event,
						// which may name a different day.
						notifyActivityDate(dateKey);
					}
				}.run();
			}
		});
		
		dialog.show(fragmentManager, "fragment_my_ani");
	}
	
	private void confirmDeleteEvent(final int position) {
		UiHelper.showConfirmDialog(activity,
				getString(R.string.title_confirm),
				getString(R.string.msg_delete_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Runnable(){
							public void run() {
								// The item is read before the delete, since its id and date key
								// are needed after the row is gone.
								Anniversary anniversary = ((ItemHolder) eventAdapter.getItem(position)).item; 

								eventRepo.deleteById(anniversary.getId());
								EventCache.reload(getActivity());
								eventAdapter.reload();

								// send message to update ui
								Message msg = new Message();
								msg.arg1 = 4;
								messageHandler.sendMessage(msg);

								// notify the activity
								String evtDateKey = EventCache.keyOf(anniversary);
								notifyActivityDate(evtDateKey);
							}
						}.run();
					}
				}
		);
	}

	/**
	 * Called by system to create view.
	 * 
	 * @param LayoutInflater inflater
	 * @param ViewGroup container
	 * @param Bundle savedInstanceState
	 *  
	 * @return the fragment view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is chosen by styleId, read in onCreate.
		rootView = (ViewGroup) inflater.inflate(ThemeStyles.getDailyLayout(styleId), container, false);
		// Assigned before bindViews because applyThemeColors and the adapters read
		// activity.settings.
		activity = (CalendarDailyActivity) getActivity();

		// Views and adapters must exist before listeners attach to them; the three loads that
		// follow only post messages, so their view updates run after this method returns.
		bindViews(rootView);
		bindListeners();
		sendStyleMessage();
		reloadMemos();
		loadDailyEvents(rootView);
		
		return rootView;
	}
	
	/**
	 * Reload all alarms.
	 */
	public void reloadAlarms(){
		try {
			// alarmAdapter is null before onCreateView, so an early call from the host does
			// nothing; any exception during the reload is dropped.
			if (alarmAdapter != null) {
				alarmAdapter.loadAlarms();
				alarmAdapter.notifyDataSetChanged();
				updateAlarmSection();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Called by the host on resume and when a reminder fired; reloadAlarms also re-checks whether
	 * reminders can still be added to this date.
	 */
	public void refresh(){
		reloadAlarms();
	}
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// A cancelled result leaves the icon alone; an OK result passes the "RESULT" string on,
		// and a blank string removes the day's icon.
		if (resultCode == android.app.Activity.RESULT_OK) {
			iconSelectedListener.onIconSelected(data.getStringExtra("RESULT"));
		}
	}
	
	/**
	 * Reads the date and style arguments and opens the data access objects.
	 * 
	 * @param bundle
	 */
	@Override
	public void onCreate(Bundle bundle){
		fragmentManager = getFragmentManager();
		super.onCreate(bundle);
		
		// Arguments are required: a missing bundle throws here, and a missing styleId reads as 0.
		Bundle args = getArguments();
		dateKey = args.getString("yyyymmdd");
		currentDate = CalendarDate.parse(dateKey);		
 		styleId = args.getInt("styleId");
		
 		// All four DAOs come from the same CalendarDatabase instance for this context.
 		memoRepo = CalendarDatabase.getInstance(getActivity()).getDao(MemoDao.class);
 		optionRepo = CalendarDatabase.getInstance(getActivity()).getDao(OptionDao.class);
 		reminderRepo = CalendarDatabase.getInstance(getActivity()).getDao(ReminderDao.class);
 		eventRepo = CalendarDatabase.getInstance(getActivity()).getDao(AnniversaryDao.class);
	}

	/**
	 * Reloads the memo text of the current date from the database.
	 */
	public void reloadMemos(){
		new Runnable() {
			@SuppressWarnings("synthetic-access")
			public void run(){
				Message msg = new Message();
				msg.arg1 = 3;
				Memo memo = memoRepo.getByDate(dateKey);
				// Without a memo row, or with blank text, obj stays null and showMemos passes that
				// null to setData.
				if (memo != null && StringUtils.isNotBlank(memo.getText())) {
					msg.obj = memo.getText();
				}
				messageHandler.sendMessage(msg);
			}
		}.run();
	}
	
	public void showMemos(String text){
		// setData replaces the lines and notifyDataSetChanged triggers the row rebuild; the
		// section and actions visibility then follow the new count.
		memoAdapter.setData(text);
		memoAdapter.notifyDataSetChanged();
		updateNotesSection();
		updateActionsVisibility();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // Assumes the menu came from an AdapterView, whose info carries the row position; event
	    // and alarm items share this handler.
	    AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
	    int position = info.position;
	    
	    switch (item.getItemId()) { 

	    case R.id.event_edit:
			this.editEvent(position);
			return true;

	    case R.id.event_delete:
			this.confirmDeleteEvent(position);
			return true;

	    case R.id.alarm_edit:
			this.editAlarm(position);
			return true;

	    case R.id.alarm_delete:
			this.confirmDeleteAlarm(position);
			return true;

	    default:
	        return super.onContextItemSelected(item);
	    }
	}

	@Override
	public void onStop() {
	    super.onStop();
	}

	/** 
	 * Create context menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		int viewId = v.getId();
	    // The menu is chosen by which list was pressed; any other view adds no items.
	    if (viewId == R.id.sml_event) {
	        activity.getMenuInflater().inflate(R.menu.event_menu, menu);
	    } else if (viewId == R.id.sml_alarm) {
	    	activity.getMenuInflater().inflate(R.menu.alarm_menu, menu);
	    }
	}

	/**
	 * Edit the memo at the given index.
	 */
	public void editMemo(final int index){
				LineItem li;
				// index is the row position captured when the dialog opens; the save callback
				// edits that same line.
				li = (LineItem) memoAdapter.getItem(index);
				
				com.syvedex.calendar.holiday.ColoredLabel event = li.getEvent();
				MemoEditDialog memoDlg = new MemoEditDialog();
				memoDlg.setInitialDate(dateKey);
				memoDlg.setEditTarget(index, event.getLabel(), event.getColor());
				memoDlg.setSaveListener(new OnMemoSavedListener(){
					@SuppressWarnings("synthetic-access")
					@Override
					public void onMemoSaved(final String date, int newIndex, String text, int color) {
						// Saving to another date moves the line: it is removed here and appended
						// to that date further down.
						boolean otherDateMemo = !dateKey.equals(date);

						// A blank text also removes the line, which is how an edit deletes it.
						if (otherDateMemo || StringUtils.isBlank(text)) {
							memoAdapter.removeLine(index);
						} else {
							memoAdapter.updateLine(index, text, color);
						}
						memoAdapter.notifyDataSetChanged();

						final String serialized = memoAdapter.serialize(false);
						new Runnable(){
							public void run(){
								// Assumes a memo row exists for dateKey, since the edited line
								// came from it; an empty list deletes the row instead.
								if (StringUtils.isNotBlank(serialized)) {
									Memo memo = memoRepo.getByDate(dateKey);
									memo.setText(serialized);
									memoRepo.update(memo);
								} else {
									memoRepo.deleteByDate(dateKey);
								}
								
								// notify activity
								notifyActivityDate(dateKey);
								
								reloadMemos();
							}
						}.run();
						
						// Example: moving this day's only line to another date first deletes this
						// day's row, then inserts or appends the line under the other date.
						if (otherDateMemo) {
							// Same encode-and-append steps as the add flow, applied to the target
							// date's memo row.
							final String encoded = ColoredLabel.encode(text, color);
							
							new Runnable(){
								public void run(){
									Memo memo = memoRepo.getByDate(date);
									if (StringUtils.isNotBlank(encoded)) {
										if (memo == null) {
											memo = new Memo();
											memo.setDate(date);
											memo.setText(encoded);
											memoRepo.insert(memo);
										} else {
											String serialized = memo.getText();
											serialized += "##!!##";
											serialized += encoded;
											
											memo.setText(serialized);
											memoRepo.update(memo);
										}
									}
									
									// notify activity
									notifyActivityDate(date);
									
									reloadMemos();
								}
							}.run();
						}
					}
				});
				memoDlg.show(getFragmentManager(), "fragment_memo");
	}
	
}
