/*
 * Shows memos loaded from the memo DAO as a vertical list, where each row has a formatted date
 * header over one colored-bar line per entry that LineAdapter builds from the memo text. The
 * nested layout manager measures every item itself, so the list can size to its content when that
 * content fits inside the given bounds. Each line view carries a LineTag, and clicks or long-press
 * menu choices on it pass from MemoViewHolder to MemoAdapter. The adapter hands the memo position
 * and line index to an OnMemoActionListener, and does nothing while none is set.
 */
package com.syvedex.calendar.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.adapter.LineAdapter;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.Memo;
import com.syvedex.calendar.data.MemoDao;
import com.syvedex.calendar.holiday.Settings;
import com.syvedex.calendar.alarm.ThemeStyles;
import com.syvedex.common.CalendarUtils;

import java.text.DateFormat;
import java.util.List;

public class MemoRecyclerView extends RecyclerView
{
    private Context context;

    public MemoRecyclerView(Context context)
    {
        this(context, null);
    }

    public MemoRecyclerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MemoRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        this.context = context;

        // Runs after the super constructor, so the layout manager, adapter and animator are in
        // place as soon as any of the three constructors returns.
        this.configure(context, attrs);
    }

    private void configure(Context context, AttributeSet attrs)
    {
        MyLinearLayoutManager lm = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        setLayoutManager(lm);
        // With auto-measure off, RecyclerView hands measuring to the layout manager's onMeasure
        // override below instead of measuring through a layout pass.
        lm.setAutoMeasureEnabled(false);

        adapter = new MemoAdapter(context);
        setAdapter(adapter);
        adapter.notifyDataSetChanged();

        setItemAnimator(new DefaultItemAnimator());

        // No detached views are kept by position, so a row scrolled out goes to the recycled pool
        // and is bound again through bindItem when it returns.
        setItemViewCacheSize(0);
    }

    // Measures its children itself so that the list can wrap its content.
    public class MyLinearLayoutManager extends LinearLayoutManager 
    {
        public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) 
        {
            super(context, orientation, reverseLayout);
        }

        private int[] measuredSize = new int[2];

        /**
         * Fetches the view for the position from the recycler and measures it against the parent
         * specs, net of padding and item decorations. It stores the decorated size plus margins in
         * measuredDimension[0] (width) and [1] (height).
         */
        private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) 
        {
            View view = recycler.getViewForPosition(position);
            super.measureChildWithMargins(view, 0, 0);
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight() + getLeftDecorationWidth(view) + getRightDecorationWidth(view), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom() + getTopDecorationHeight(view) + getBottomDecorationHeight(view), p.height);
                view.measure(childWidthSpec, childHeightSpec);
                measuredDimension[0] = getDecoratedMeasuredWidth(view) + p.leftMargin + p.rightMargin;
                measuredDimension[1] = getDecoratedMeasuredHeight(view) + p.bottomMargin + p.topMargin;
                // Hands the measured view back to the recycler so the real layout pass can reuse
                // it.
                recycler.recycleView(view);
            }
        }

        /**
         * Adds up child sizes along the orientation and takes the cross size from the first item
         * only. Example, vertical with items 300x40, 280x50 and 310x60: height 150 and width 300.
         * With width EXACTLY 400 and height AT_MOST 500, both fit, so the result is 400x150.
         */
        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec)
        {
            final int widthMode = View.MeasureSpec.getMode(widthSpec);
            final int heightMode = View.MeasureSpec.getMode(heightSpec);
            final int widthSize = View.MeasureSpec.getSize(widthSpec);
            final int heightSize = View.MeasureSpec.getSize(heightSpec);
            int width = 0;
            int height = 0;
            for (int i = 0; i < getItemCount(); i++) {
                measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);
                if (getOrientation() == HORIZONTAL) {
                    width = width + measuredSize[0];
                    if (i == 0) {
                        height = measuredSize[1];
                    }
                } else {
                    height = height + measuredSize[1];
                    if (i == 0) {
                        width = measuredSize[0];
                    }
                }
            }
            // The summed size is used only when it is strictly smaller than both spec sizes.
            // Otherwise the default measuring of LinearLayoutManager applies, so content at least
            // as tall as the bounds is handled as a normal scrolling list.
            if (height < heightSize && width < widthSize)
            {
                switch (widthMode) {
                    // EXACTLY forces the spec size. AT_MOST and UNSPECIFIED keep the summed
                    // content size.
                    case View.MeasureSpec.EXACTLY:
                        width = widthSize;
                        break;
                    case View.MeasureSpec.AT_MOST:
                    case View.MeasureSpec.UNSPECIFIED:
                }

                switch (heightMode) {
                    case View.MeasureSpec.EXACTLY:
                        height = heightSize;
                        break;
                    case View.MeasureSpec.AT_MOST:
                    case View.MeasureSpec.UNSPECIFIED:
                }
                setMeasuredDimension(width, height);
            }
            else {
                super.onMeasure(recycler, state, widthSpec, heightSpec);
            }
        }
    }

    //
    // LineTag: memo position and line index, stored as the tag of a line view
    //

    private static class LineTag
    {
        int position;
        int lineIndex;
    }

    //
    // MemoViewHolder
    //

    public static final class MemoViewHolder extends ViewHolder implements OnClickListener, OnLongClickListener
    {
        TextView dateText;
        LinearLayout linesContainer;

        MemoAdapter listener;

        /**
         * The holder listens on its item view and, through bindItem, on every line TextView. Only
         * a view whose tag is a LineTag leads to an adapter action.
         */
        public MemoViewHolder(View itemView, MemoAdapter listener)
        {
            super(itemView);

            this.listener = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            this.dateText = (TextView)itemView.findViewById(R.id.tv_memo_date);
            this.linesContainer = (LinearLayout) itemView.findViewById(R.id.ll_memo_list);
        }

        @Override
        public void onClick(View v) {
            // A tag of another type throws ClassCastException. Any exception here is caught and
            // the click is ignored.
            try {
                LineTag tag = (LineTag)v.getTag();
                if( tag != null ) {
                    listener.editMemo(tag.position, tag.lineIndex, (TextView)v);
                }
            }
            catch(Exception e) {}
        }

        @Override
        public boolean onLongClick(View v) {
            // The long press is reported as consumed only after the popup has been shown.
            // Otherwise false lets the click handling go on.
            boolean result = false;
            try {
                LineTag tag = (LineTag)v.getTag();
                if( tag != null ) {
                    PopupMenu popup = new PopupMenu(v.getContext(), v);
                    popup.inflate(R.menu.memo_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            boolean result = false;
                            // Share, edit and delete each forward the line's position and index to
                            // the adapter. An unknown item returns false so the menu does not
                            // treat it as handled.
                            switch( item.getItemId() ) {
                                case R.id.memo_share:
                                    listener.shareMemo(tag.position, tag.lineIndex, (TextView)v);
                                    result = true;
                                    break;
                                case R.id.memo_edit:
                                    listener.editMemo(tag.position, tag.lineIndex, (TextView)v);
                                    result = true;
                                    break;
                                case R.id.memo_delete:
                                    listener.deleteMemo(tag.position, tag.lineIndex, (TextView)v);
                                    result = true;
                                    break;
                            }
                            return result;
                        }
                    });
                    popup.show();
                    result = true;
                }
            }
            catch(Exception e) {}
            return result;
        }

    }

    //
    // MemoAdapter
    //

    MemoAdapter adapter;

    /**
     * Holds the memo list in DAO order and builds each row's line views during binding, so a row
     * has as many children as LineAdapter reports for that memo.
     */
    public static final class MemoAdapter extends Adapter
    {
        private OnMemoActionListener listener = null;

        Context context;

        MemoDao memoDao;

        List<Memo> items;

        int textColor;

        int backgroundColor;

        DateFormat dateFormat;

        /**
         * Text and background colors and the date format are read once here, so a theme change
         * made later shows only in a newly created adapter. Items load right away, so getItemCount
         * never sees a null list.
         */
        MemoAdapter(Context context) 
        {
            this.context = context;

            memoDao = CalendarDatabase.getInstance(context).getDao(MemoDao.class);
            Settings settings = Settings.getInstance(context);
            this.textColor = ThemeStyles.getTextColor(settings.getThemeColor());
            this.backgroundColor = ThemeStyles.getQuaternaryColor(settings.getThemeColor());
            this.dateFormat = CalendarUtils.getDateFormat(context);

            loadItems();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
        {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) 
        {
            bindItem((MemoViewHolder)holder, position);
        }

        @Override
        public int getItemCount() 
        {
            return items.size();
        }

        public void loadItems()
        {
            // Only replaces the list. RecyclerView shows the new data only after observers are
            // notified, for example with notifyDataSetChanged.
            items = memoDao.getAll();
        }

        public MemoViewHolder createHolder(ViewGroup parent, int viewType) 
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.memo_recycler_item, parent, false);
            return new MemoViewHolder(view, this);
        }

        public Memo getItem(int position)
        {
            // Returns null for any index outside the list, for example -1 or items.size().
            return (position >= 0 && position < items.size()? items.get(position) : null);
        }

        public void bindItem(MemoViewHolder holder, int position)
        {
            Memo memo = getItem(position);
            // Splits the memo text into line entries, with this.textColor passed in as the line
            // adapter's third argument.
            LineAdapter notes = new LineAdapter(context, memo.getText(), this.textColor);
            
            holder.dateText.setText(dateFormat.format(CalendarUtils.parseDate(memo.getDate())));
            holder.dateText.setBackgroundColor(backgroundColor);

            // Holders are reused, so the lines of the memo bound before are cleared first.
            // Otherwise they would pile up in the container.
            holder.linesContainer.removeAllViews();
            for(int i = 0; i < notes.getCount(); i++) {
                LineAdapter.LineItem item = (LineAdapter.LineItem)notes.getItem(i);
                View view = LayoutInflater.from(context).inflate(R.layout.memo_recycler_note_line_item, null);
                TextView tv = (TextView) view.findViewById(R.id.tv_line);
                TextView bar = (TextView)view.findViewById(R.id.tv_bar);
                // The bar takes the event's color and the text its label. The line's text color
                // comes from the value handed to LineAdapter.
                bar.setBackgroundColor(item.event.getColor());
                tv.setText(item.event.getLabel());
                // The tag records the adapter position at bind time and the line's index within
                // the memo. Click handlers read this tag to tell the listener which memo and line
                // were touched.
                LineTag tag = new LineTag();
                tag.position = position;
                tag.lineIndex = i;
                tv.setTag(tag);
                tv.setOnClickListener(holder);
                tv.setOnLongClickListener(holder);
                holder.linesContainer.addView(view);
            }
        }

        //
        // Actions
        //

        public void shareMemo(int position, int lineIndex, TextView view)
        {
            // Each action is dropped while no listener is set. The TextView passed in is the line
            // view that was clicked.
            if( listener != null ) {
                listener.onShare(position, lineIndex, view);
            }
        }

        public void editMemo(int position, int lineIndex, TextView view)
        {
            if( listener != null ) {
                listener.onEdit(position, lineIndex, view);
            }
        }

        public void deleteMemo(int position, int lineIndex, TextView view)
        {
            if( listener != null ) {
                listener.onDelete(position, lineIndex, view);
            }
        }

        /**
         * Passing null turns off all three actions.
         */
        public void setListener(OnMemoActionListener listener)
        {
            this.listener = listener;
        }

        public interface OnMemoActionListener
        {
            void onShare(int position, int lineIndex, TextView view);
            void onEdit(int position, int lineIndex, TextView view);
            void onDelete(int position, int lineIndex, TextView view);
        }
    }
}
