/*
 * A dialog fragment that lists the theme colours and reports which one the user taps. The host
 * sets the current index and a click listener before showing it. Rows come from the color_names
 * string array, and row i is painted with ThemeStyles colours for index i, so the array order must
 * match the theme indexes. The listener gets the tapped row and reads the choice through
 * getPickedColor().
 */
package com.syvedex.calendar.view;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.alarm.ThemeStyles;

/**
 * Lists the theme colours by name, each row painted in its colour. A tap stores the picked
 * theme-colour index, tells the listener and closes the dialog.
 */
public class ColorPickerDialog extends DialogFragment {
    /**
     * Theme index to check and scroll to; onCreateView reads it, so set it before the view is
     * built.
     */
    private int selectedColor;
    /**
     * Stays 0 until a row is tapped.
     */
    private int pickedColor;
    private View.OnClickListener onColorClickListener;

    public void setSelectedColor(int colorIndex) {
        selectedColor = colorIndex;
    }

    public void setOnColorClickListener(View.OnClickListener listener) {
        onColorClickListener = listener;
    }

    public int getPickedColor() {
        return pickedColor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_color_picker, container, false);
        ListView list = (ListView) view.findViewById(R.id.lv_color);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.color_names)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The single-choice list item layout has a CheckedTextView as its root, which is
                // why this cast holds.
                CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
                row.setBackgroundColor(ThemeStyles.getQuinaryColor(position));
                row.setTextColor(ThemeStyles.getTextColor(position));
                // The check mark takes the row's text colour, so it keeps the same contrast
                // against the row background as the label.
                row.setCheckMarkTintList(ColorStateList.valueOf(ThemeStyles.getTextColor(position)));
                return row;
            }
        });
        // Checking the row marks the current colour, and setSelection scrolls it into view.
        list.setItemChecked(selectedColor, true);
        list.setSelection(selectedColor);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Stored before the listener runs because the listener reads it back through
                // getPickedColor(); a listener must be set before any tap.
                pickedColor = position;
                onColorClickListener.onClick(row);
                dismiss();
            }
        });
        return view;
    }
}
