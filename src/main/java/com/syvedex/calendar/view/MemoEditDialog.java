/*
 * The caller configures the dialog before showing it: setInitialDate, setEditTarget and
 * setSaveListener fill package-level fields, and onCreateView reads them to fill the views. The
 * date is kept as "yyyyMMdd" text. The date picker rewrites it in place, and OK sends the current
 * date, index, edited text and the chooser's colour to the listener. The index decides the mode:
 * below zero means a new line, anything else names the line being edited.
 */
package com.syvedex.calendar.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.common.CalendarDate;
import com.syvedex.common.CalendarUtils;
import com.syvedex.common.StringUtils;
import com.syvedex.common.UiHelper;

/**
 * Dialog for one memo line: its text, its date (a new date moves the line) and its colour. OK
 * hands back (date, line index, text, colour); the index is -1 when adding. Blank text is refused
 * when adding and handed back when editing, where the caller deletes the line.
 */
public class MemoEditDialog extends DialogFragment {

	/**
	 * date may differ from the initial date if the user picked another day; index is the value set
	 * through setEditTarget, or -1.
	 */
	public interface OnMemoSavedListener {
		void onMemoSaved(String date, int index, String text, int color);
	}

	TextView dateText;
	EditText memoEdit;
	ColorChooseView colorChooser;
	Button okButton, cancelButton;

	/**
	 * "yyyyMMdd"; a blank value is replaced with today when the view is created.
	 */
	String date;
	/**
	 * -1 stands for adding; setEditTarget replaces it with the edited line's index.
	 */
	int index = -1;
	String text;
	int color = ColorChooseView.DEFAULT_COLOR;
	OnMemoSavedListener saveListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_memo_edit, container, false);
		getDialog().setTitle(getString(R.string.title_menu_memo));

		dateText = (TextView) rootView.findViewById(R.id.tv_memo_date);
		memoEdit = (EditText) rootView.findViewById(R.id.et_memo);
		colorChooser = (ColorChooseView) rootView.findViewById(R.id.ccv_color);
		okButton = (Button) rootView.findViewById(R.id.bt_ok);
		cancelButton = (Button) rootView.findViewById(R.id.bt_cancel);

		// Blank or missing falls back to today, so showDate and the picker always have a date to
		// parse.
		if (StringUtils.isBlank(date)) {
			date = CalendarUtils.getTodayString();
		}
		showDate();
		// When adding, text is null, which leaves the field empty.
		memoEdit.setText(text);
		colorChooser.setColor(color);

		dateText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getMonth() is 1..12 while DatePickerDialog wants 0..11, hence the -1 below:
				// "20300115" opens the picker on (2030, 0, 15).
				CalendarDate shown = CalendarDate.parse(date);
				new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// The picker's month is zero-based, and makeDate takes it that way: (2030,
						// 0, 15) becomes "20300115".
						date = CalendarUtils.toYmdString(CalendarUtils.makeDate(year, month, day));
						showDate();
					}
				}, shown.getYear(), shown.getMonth() - 1, shown.getDay()).show();
			}
		});

		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = String.valueOf(memoEdit.getText());
				// Blank text is only refused when adding; when editing it passes through.
				if (index < 0 && StringUtils.isBlank(value)) {
					UiHelper.showToastRes(getActivity(), R.string.msg_input_memo);
					return;
				}
				// Without a listener the dialog just closes and the input is lost.
				if (saveListener != null) {
					saveListener.onMemoSaved(date, index, value, colorChooser.getColor());
				}
				dismiss();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return rootView;
	}

	private void showDate() {
		// The stored text is parsed back to a Date so it can be shown in the device's locale date
		// format.
		dateText.setText(CalendarUtils.formatDate(getActivity(), CalendarUtils.parseDate(date)));
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		if (dialog != null) {
			// Done in onStart, when the dialog's window exists, to stretch it to full width;
			// getDialog() is null when the fragment is shown embedded.
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}

	public void setInitialDate(String date) {
		this.date = date;
	}

	/**
	 * Call before showing, since onCreateView copies text and color into the views.
	 */
	public void setEditTarget(int index, String text, int color) {
		this.index = index;
		this.text = text;
		this.color = color;
	}

	public void setSaveListener(OnMemoSavedListener saveListener) {
		this.saveListener = saveListener;
	}
}
