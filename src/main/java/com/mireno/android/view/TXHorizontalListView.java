/*
 * Lays adapter views out in a row and scrolls them horizontally: the drag and fling callbacks only
 * move the target offset mNextX and request layout, and onLayout does all the view work. Each
 * layout pass clamps the target, drops children that scrolled out into mRecycled, adds new ones at
 * either end through obtain, which hands recycled views back to the adapter, and places the
 * children side by side from mDisplayOffset. An adapter data change empties the row and restarts
 * from item 0 at the next layout.
 */
package com.mireno.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that lays its adapter's views out left to right and scrolls them horizontally by drag
 * and fling, recycling the views that scroll out.
 */
public class TXHorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Position of the item just left of the first child (-1 when the first child is item 0);
     * mRightIndex is one past the last child's position.
     */
    private int mLeftIndex = -1;
    private int mRightIndex = 0;
    private int mCurrentX;
    private int mNextX;
    /**
     * Largest allowed scroll; stays Integer.MAX_VALUE until fillRight adds the last item and can
     * compute where the content ends.
     */
    private int mMaxX = Integer.MAX_VALUE;
    /**
     * Left coordinate of the first child, 0 or less; removing a child on the left adds its width
     * and adding one subtracts it, so the other children keep their places.
     */
    private int mDisplayOffset;
    private boolean mDataChanged;
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    private final Queue<View> mRecycled = new LinkedList<>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public TXHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is positive when the finger moves left, which scrolls toward later
                // items; onLayout clamps the sum.
                mNextX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward swipe scrolls toward later items;
                // onLayout reads the scroller's position each pass and clamps it to mMaxX once
                // that is known.
                mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX == Integer.MAX_VALUE ? Integer.MAX_VALUE / 2 : mMaxX, 0, 0);
                requestLayout();
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (mAdapter != null) mAdapter.registerDataSetObserver(mObserver);
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGesture.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) return;
        // Recycles every child and resets the indices, the offsets and any fling, so the row is
        // rebuilt from item 0.
        if (mDataChanged) {
            mDataChanged = false;
            for (int i = 0; i < getChildCount(); i++) mRecycled.offer(getChildAt(i));
            removeAllViewsInLayout();
            mLeftIndex = -1;
            mRightIndex = 0;
            mCurrentX = mNextX = mDisplayOffset = 0;
            mMaxX = Integer.MAX_VALUE;
            mScroller.forceFinished(true);
        }
        if (mScroller.computeScrollOffset()) mNextX = mScroller.getCurrX();
        mNextX = Math.max(0, Math.min(mNextX, mMaxX));
        // Scrolling from 0 to 30 gives dx = -30, so each child moves 30 pixels left.
        int dx = mCurrentX - mNextX;

        removeHidden(dx);
        fillRight(getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight(), dx);
        fillLeft(getChildCount() == 0 ? 0 : getChildAt(0).getLeft(), dx);
        // Clamped again because fillRight may just have found the last item and lowered mMaxX; the
        // second fillLeft fills any gap that the smaller shift leaves on the left.
        mNextX = Math.max(0, Math.min(mNextX, mMaxX));
        dx = mCurrentX - mNextX;
        if (getChildCount() > 0) fillLeft(getChildAt(0).getLeft(), dx);
        mDisplayOffset += dx;
        int x = mDisplayOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        mCurrentX = mNextX;
        if (!mScroller.isFinished()) post(this::requestLayout);
    }

    private void fillRight(int edge, int dx) {
        while (edge + dx < getWidth() && mRightIndex < mAdapter.getCount()) {
            View child = obtain(mRightIndex, -1);
            edge += child.getMeasuredWidth();
            // The content ends at mCurrentX + edge in scroll terms: with mCurrentX 100, edge 500
            // and a width of 300, mMaxX becomes 300; content narrower than the view gives 0.
            if (mRightIndex == mAdapter.getCount() - 1) mMaxX = Math.max(0, mCurrentX + edge - getWidth());
            mRightIndex++;
        }
    }

    private void fillLeft(int edge, int dx) {
        while (edge + dx > 0 && mLeftIndex >= 0) {
            View child = obtain(mLeftIndex, 0);
            edge -= child.getMeasuredWidth();
            mDisplayOffset -= child.getMeasuredWidth();
            mLeftIndex--;
        }
    }

    private void removeHidden(int dx) {
        View child = getChildAt(0);
        // A child whose right edge, after the shift, is at or left of 0 is off screen; mLeftIndex
        // then names its position.
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            mRecycled.offer(child);
            removeViewInLayout(child);
            mLeftIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRecycled.offer(child);
            removeViewInLayout(child);
            mRightIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private View obtain(int position, int index) {
        // The oldest recycled view is offered as the convert view, or null when none is waiting.
        View child = mAdapter.getView(position, mRecycled.poll(), this);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addViewInLayout(child, index, lp, true);
        // Width is exact when fixed and unconstrained otherwise; height is exact for a fixed size
        // or MATCH_PARENT (this view's height) and at most this view's height otherwise.
        int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getHeight(), lp.height == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
        return child;
    }
}
