/*
 * Shows a list of coloured text lines, each a ColoredLabel wrapped in a LineItem that also tracks
 * a checked flag. setData decodes an encoded string into lines through ColoredLabel.decode.
 * serialize and serializeChecked write all or only the checked lines back out, either with colours
 * and separators or, in save mode, as plain labels one per line. Clicks and long clicks pass
 * through fixed forwarding listeners to whatever listeners are currently set, so callers can swap
 * them without rebinding rows.
 */
package com.syvedex.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.alarm.ThemeStyles;
import com.syvedex.calendar.holiday.ColoredLabel;
import com.syvedex.common.StringUtils;
import com.syvedex.common.ui.LinkifyTextView;

import java.util.ArrayList;
import java.util.List;

public class LineAdapter extends BaseAdapter {
    private OnLineCheckListener listener;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    /**
     * Handed to views once, it looks up clickListener at click time, so setClickListener takes
     * effect on rows already built; with none set, clicks do nothing.
     */
    private View.OnClickListener forwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    };
    /**
     * Returns false when no long-click listener is set, so the event is not consumed.
     */
    private View.OnLongClickListener forwardLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                return longClickListener.onLongClick(v);
            }
            return false;
        }
    };

    public interface OnLineCheckListener {
        void onCheckChanged(LineItem item, boolean checked);
    }

    private class LineViewHolder {
        LinearLayout row;
        TextView barView;
        LinkifyTextView lineText;
        CheckBox checkBox;
    }

    public static class LineItem {
        public ColoredLabel event;
        public boolean checked;

        public LineItem(ColoredLabel event) {
            this.event = event;
            this.checked = false;
        }

        public ColoredLabel getEvent() {
            return this.event;
        }
    }

    Context context;
    List<LineItem> lines;
    private String data;
    int color;

    public LineAdapter(Context context, String data, int color) {
        this.context = context;
        this.data = data;
        this.color = color;
        lines = new ArrayList<>();

        // Initialize
        setData(data);
    }

    public View.OnClickListener getForwardClickListener() {
        return forwardClickListener;
    }

    public View.OnLongClickListener getForwardLongClickListener() {
        return forwardLongClickListener;
    }

    // Get string data with color code
    public String serialize(boolean saveMode) {
        StringBuilder sb = new StringBuilder();

        for (int i=0; i<lines.size(); i++) {
            LineItem item = lines.get(i);
            if (i > 0) {
                if (!saveMode) {
                    sb.append("##!!##");
                } else {
                    sb.append("\n");
                }
            }
            if (!saveMode) {
                sb.append(String.valueOf(item.event.getColor())).append("@@!!@@");
            }
            sb.append(item.event.getLabel());
        }

        return sb.toString();
    }

    /**
     * Replaces every line and drops checked flags, since parseData builds fresh LineItems; it does
     * not notify observers.
     */
    public void setData(String data) {
        this.data = data;

        lines.clear();
        parseData(data);
    }

    /**
     * Appends to the current lines without clearing; a blank string or a null decode result adds
     * nothing.
     */
    public void parseData(String encoded) {
        if (StringUtils.isNotBlank(encoded)) {
            ColoredLabel[] events = ColoredLabel.decode(encoded);
            if (events != null) {
                for (int i=0; i<events.length; i++) {
                    ColoredLabel event = events[i];
                    LineItem line = new LineItem(event);
                    lines.add(line);
                }
            }
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Takes a position in lines; an out-of-range index throws from List.remove.
     */
    public void removeLine(int i) {
        lines.remove(i);
    }

    public void updateLine(int i, String label, int color) {
        // Edits the ColoredLabel in place, so any other holder of that object sees the change.
        lines.get(i).event.setLabel(label);
        lines.get(i).event.setColor(color);
    }

    /**
     * Only events which have been checked
     */
    public String serializeChecked(boolean saveMode) {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (LineItem line : lines) {
            if (line.checked) {
                if (!isFirst) {
                    if (!saveMode) {
                        sb.append("##!!##");
                    } else {
                        sb.append("\n");
                    }
                } else {
                    isFirst = false;
                }
                if (!saveMode) {
                    sb.append(String.valueOf(line.event.getColor())).append("@@!!@@");
                }
                sb.append(line.event.getLabel());
            }
        }

        return sb.toString();
    }

    public int countChecked() {
        int cnt = 0;
        for (LineItem line : lines) {
            if (line.checked) {
                cnt++;
            }
        }

        return cnt;
    }

    public void removeChecked() {
        // Walks from the end so removing an item does not shift the indices still to be visited.
        for (int i=(lines.size()-1); i>=0; i--) {
            if (lines.get(i).checked) {
                lines.remove(i);
            }
        }
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the other adapters, there is no range check; an invalid position throws.
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LineViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ThemeStyles.getNoteLineLayout(color);
            convertView = inflater.inflate(ThemeStyles.getNoteLineLayout(color), null);

            holder = new LineViewHolder();
            holder.row = convertView.findViewById(R.id.rl_line_item);
            holder.lineText = convertView.findViewById(R.id.tv_line);
            // Only long clicks are wired on the text here; the forwarding click listener is
            // exposed through getForwardClickListener instead.
            holder.lineText.setOnLongClickListener(forwardLongClickListener);
            holder.barView = convertView.findViewById(R.id.tv_bar);
            holder.checkBox = convertView.findViewById(R.id.cb_check);
            // The box's tag holds its LineItem, rewritten on each bind, so a recycled row updates
            // the item it currently shows before telling the listener.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox)v;
                    LineItem item = (LineItem)v.getTag();
                    item.checked = cb.isChecked();
                    if (listener != null) {
                        listener.onCheckChanged(item, cb.isChecked());
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (LineViewHolder)convertView.getTag();
        }

        LineItem item = lines.get(position);
        holder.barView.setBackgroundColor(item.event.getColor());
        holder.lineText.setText(item.event.getLabel());
        // The position is stored under its own key, apart from the row's holder tag, so a handler
        // given the text view can read which line it belongs to.
        holder.lineText.setTag(R.id.res_type_pos, position);

        holder.checkBox.setChecked(item.checked);
        holder.checkBox.setTag(item);

        convertView.setTag(holder);

        return convertView;
    }
}
