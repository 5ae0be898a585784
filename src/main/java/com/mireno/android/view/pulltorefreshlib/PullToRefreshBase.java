/*
 * Stacks a header, the scrollable view from createRefreshableView and a footer, with negative
 * padding that hides the header and footer until they are pulled. onInterceptTouchEvent claims a
 * mostly vertical drag when the view is at its top (pulling down) or its bottom (pulling up) and
 * the mode allows that side. onTouchEvent then scrolls the container by half the finger's travel,
 * capped at the header's or footer's height. mState moves through RESET, PULLING, RELEASE and, on
 * release with a listener, REFRESHING, and each change updates the active LoadingLayout. Either
 * onRefreshComplete or a release short of the full pull animates back to scroll 0.
 */
package com.mireno.android.view.pulltorefreshlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireno.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical container around a scrollable view T with a loading header above it and a loading
 * footer below it. Pulling down at the top (or up at the bottom) past the header's (footer's)
 * height and releasing starts a refresh: the layout stays open showing its refreshing text and
 * the listener is called, until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * PULL_FROM_START and BOTH allow pulling down at the top; PULL_FROM_END and BOTH allow pulling
     * up at the bottom.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean start() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean end() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;
    /**
     * Values of mState: RELEASE means pulled the full height, and while REFRESHING, interception
     * is off so no new pull can start.
     */
    private static final int RESET = 0, PULLING = 1, RELEASE = 2, REFRESHING = 3;

    private final T mRefreshableView;
    private final LoadingLayout mHeader;
    private final LoadingLayout mFooter;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private int mState = RESET;
    /**
     * Direction of the current or last pull; it picks the header (true) or the footer for setState
     * and for onRefreshComplete.
     */
    private boolean mPullingDown;
    private boolean mBeingDragged;
    private float mInitialY, mInitialX;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new LoadingLayout(context, R.string.pull_to_refresh_pull_label,
                R.string.pull_to_refresh_release_label, R.string.pull_to_refresh_refreshing_label);
        mFooter = new LoadingLayout(context, R.string.pull_to_refresh_from_bottom_pull_label,
                R.string.pull_to_refresh_from_bottom_release_label, R.string.pull_to_refresh_from_bottom_refreshing_label);
        // createRefreshableView runs inside this constructor, so it runs before a subclass's own
        // field initializers.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the view fill whatever the header and footer leave.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first item from the top. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its last item to the bottom. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /** Sets texts of the header (includeStart) and/or the footer (includeEnd). */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // The layouts are chosen once, when the proxy is made; each setter applies to all of them.
        final List<LoadingLayout> layouts = new ArrayList<>();
        if (includeStart) layouts.add(mHeader);
        if (includeEnd) layouts.add(mFooter);
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                for (LoadingLayout l : layouts) l.setPullLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                for (LoadingLayout l : layouts) l.setRefreshingLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                for (LoadingLayout l : layouts) l.setReleaseLabel(label);
            }
        };
    }

    /** Ends a refresh and closes the header or footer; does nothing when not refreshing. */
    public final void onRefreshComplete() {
        // mPullingDown still holds the refresh's direction, so setState resets the layout that is
        // showing before it scrolls back.
        if (mState != REFRESHING) return;
        setState(RESET);
        smoothScrollTo(0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The header and footer sit just outside the visible area until pulled into view.
        post(() -> {
            int top = -mHeader.getHeight(), bottom = -mFooter.getHeight();
            if (getPaddingTop() != top || getPaddingBottom() != bottom) setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, touches go to the child view and no new pull starts.
        if (mState == REFRESHING) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mInitialX = ev.getX();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                // A move counts as a pull only when it passes the touch slop and is more vertical
                // than horizontal: dy = 40 and dx = 10 with a slop of 16 qualifies, and then the
                // sign, the mode and readiness pick the side; otherwise the child keeps the
                // events.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mInitialX)) {
                    if (dy > 0 && mMode.start() && isReadyForPullStart()) {
                        mPullingDown = true;
                        mBeingDragged = true;
                    } else if (dy < 0 && mMode.end() && isReadyForPullEnd()) {
                        mPullingDown = false;
                        mBeingDragged = true;
                    }
                }
                break;
            default:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mBeingDragged) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                LoadingLayout layout = mPullingDown ? mHeader : mFooter;
                int max = layout.getHeight();
                // The finger's travel in the pull direction, halved and limited to 0..height: with
                // a header 120 high, a 100 px move gives 50 (PULLING), and a 300 px move gives
                // 150, capped at 120 (RELEASE).
                int pull = Math.min(max, Math.max(0, Math.round((mPullingDown ? 1 : -1) * (ev.getY() - mInitialY) / FRICTION)));
                scrollTo(0, mPullingDown ? -pull : pull);
                // max > 0 keeps a layout that has not yet been laid out from reaching RELEASE.
                setState(pull >= max && max > 0 ? RELEASE : PULLING);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                // A full pull without a listener is handled like a short one and springs back.
                if (mState == RELEASE && mListener != null) {
                    setState(REFRESHING);
                    // Keeps the whole header (negative scroll) or footer in view while refreshing.
                    smoothScrollTo(mPullingDown ? -mHeader.getHeight() : mFooter.getHeight());
                    if (mPullingDown) {
                        mListener.onPullDownToRefresh(this);
                    } else {
                        mListener.onPullUpToRefresh(this);
                    }
                } else {
                    setState(RESET);
                    smoothScrollTo(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void setState(int state) {
        mState = state;
        LoadingLayout layout = mPullingDown ? mHeader : mFooter;
        layout.show(state);
        // On RESET the other layout is reset too, so neither keeps stale text.
        if (state == RESET) (mPullingDown ? mFooter : mHeader).show(RESET);
    }

    private void smoothScrollTo(int y) {
        ValueAnimator animator = ValueAnimator.ofInt(getScrollY(), y);
        animator.setDuration(200);
        animator.addUpdateListener(a -> scrollTo(0, (Integer) a.getAnimatedValue()));
        animator.start();
    }

    /** The header or footer: a progress spinner and a text that follows the pull state. */
    private static class LoadingLayout extends LinearLayout implements ILoadingLayout {

        private final TextView mText;
        private final View mProgress;
        private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;

        LoadingLayout(Context context, int pull, int release, int refreshing) {
            super(context);
            setGravity(Gravity.CENTER);
            LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
            mText = (TextView) findViewById(R.id.pull_to_refresh_text);
            mProgress = findViewById(R.id.pull_to_refresh_progress);
            mPullLabel = context.getString(pull);
            mReleaseLabel = context.getString(release);
            mRefreshingLabel = context.getString(refreshing);
            show(RESET);
        }

        void show(int state) {
            // The spinner shows only while refreshing; PULLING and RESET both show the pull text.
            mProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
            mText.setText(state == REFRESHING ? mRefreshingLabel : state == RELEASE ? mReleaseLabel : mPullLabel);
        }

        @Override
        public void setPullLabel(CharSequence label) {
            mPullLabel = label;
            // Shows the new pull text at once, in the RESET look; the other two setters take
            // effect only at the next state change.
            show(RESET);
        }

        @Override
        public void setRefreshingLabel(CharSequence label) {
            mRefreshingLabel = label;
        }

        @Override
        public void setReleaseLabel(CharSequence label) {
            mReleaseLabel = label;
        }
    }
}
