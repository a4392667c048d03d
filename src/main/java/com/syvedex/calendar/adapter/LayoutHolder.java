/*
 * Pairs a list position, fixed at construction, with a LinearLayout that starts null and can be
 * set or replaced later.
 */
package com.syvedex.calendar.adapter;

import android.widget.LinearLayout;

public class LayoutHolder {
    private int position = 0;
    private LinearLayout layout;

    public LayoutHolder(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }

    public LinearLayout getLayout() {
        return this.layout;
    }
}
