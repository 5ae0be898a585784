/*
 * Builds the swipe menu for each list row: the list library calls create with an empty menu, and
 * this adds one delete button with a fixed background colour, a white 18-size title and a width
 * given in dp.
 */
package com.lanrenor.fit.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;

/**
 * Swipe menu of the alarm list: one red "删除" (delete) button behind each row.
 */
public class SwipeMenu implements SwipeMenuCreator {

    private final Context context;

    public SwipeMenu(Context context) {
        this.context = context;
    }

    @Override
    public void create(com.baoyz.swipemenulistview.SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem();
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
        // The width is 90 dp in pixels. At density 2.0 it is 180 px, and the int cast drops any
        // fraction.
        deleteItem.setWidth((int) (90 * context.getResources().getDisplayMetrics().density));
        deleteItem.setTitle("删除");
        deleteItem.setTitleSize(18);
        deleteItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(deleteItem);
    }
}
