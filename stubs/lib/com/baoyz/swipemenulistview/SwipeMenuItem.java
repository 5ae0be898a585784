// Stand-in for baoyz SwipeMenuItem: one button of a swipe menu.
package com.baoyz.swipemenulistview;

import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    String title;
    int titleColor;
    int titleSize;
    Drawable background;
    int width;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** In sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** In px. */
    public void setWidth(int width) {
        this.width = width;
    }
}
