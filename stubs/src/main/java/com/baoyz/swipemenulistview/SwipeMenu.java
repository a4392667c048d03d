// Stand-in for com.baoyz.swipemenulistview (not served): the items of one row's swipe menu.
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    public SwipeMenu(Context context) {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
