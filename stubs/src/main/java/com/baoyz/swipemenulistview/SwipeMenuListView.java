// Stand-in for com.baoyz.swipemenulistview (not served): a ListView whose rows show their swipe
// menu (made by the creator) as buttons after a left swipe; a tap on a button calls the listener.
// setExpanded(true) makes it measure all rows, for use inside a ScrollView.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Unlike the library, nothing follows the finger or animates: a horizontal move only marks the
 * gesture as a swipe, and on lift a leftward swipe opens the row where the touch went down while a
 * rightward one closes any open row; at most one row is open, tracked by openPosition.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener listener;
    private boolean expanded;
    private int openPosition = -1;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = -1;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void down(MotionEvent ev) {
        swiping = false;
        downX = ev.getX();
        downY = ev.getY();
        downPosition = pointToPosition((int) downX, (int) downY);
    }

    private boolean isHorizontalMove(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        return dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalMove(ev)) {
            swiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isHorizontalMove(ev)) {
                    // From here on the gesture is a swipe: no tap, long press or scroll.
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    showMenu(ev.getX() < downX ? downPosition : -1);
                    return true;
                }
                break;
        }
        return swiping || super.onTouchEvent(ev);
    }

    private void showMenu(int position) {
        openPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Row) {
                ((Row) child).update();
            }
        }
    }

    /** A row: the adapter's own view, then the menu buttons, shown only while the row is open. */
    private class Row extends LinearLayout {
        /**
         * The creator is called once for each Row built, and the menu carries no view type, unlike
         * the library's menus.
         */
        final SwipeMenu menu = new SwipeMenu(getContext());
        final LinearLayout menuView;
        View content;
        int position;

        Row() {
            super(SwipeMenuListView.this.getContext());
            setOrientation(HORIZONTAL);
            if (creator != null) {
                creator.create(menu);
            }
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.title);
                button.setTextSize(item.titleSize);
                button.setTextColor(item.titleColor);
                button.setBackground(item.background);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener == null || !listener.onMenuItemClick(position, menu, index)) {
                            showMenu(-1);
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(
                        item.width > 0 ? item.width : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            addView(menuView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        void bind(View view, int position) {
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view, 0, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            this.position = position;
            update();
        }

        void update() {
            // An open row shows its buttons beside a content view narrowed by its weight, instead
            // of sliding the content aside as the library does.
            menuView.setVisibility(position == openPosition && !menu.items.isEmpty() ? VISIBLE : GONE);
        }
    }

    /** Hands the caller's adapter through, wrapping each row view in a Row. */
    private class MenuAdapter implements WrapperListAdapter {
        final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row();
            row.bind(inner.getView(position, row.content, parent), position);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return inner.isEmpty();
        }
    }
}
