package com.lanrenor.fit.fragment;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lanrenor.fit.LanrenorApplication;
import com.lanrenor.fit.R;
import com.lanrenor.fit.activity.MainActivity;
import com.lanrenor.fit.model.HistoryResultDataListBean.HistoryRequestData;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.view.pulltorefreshlib.PullToRefreshListView;

import host.StandInWatch;

import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowToast;

/** J11: the timeline's pages of daily summaries. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the one with the watch first (see HistoryJobTest)
public class TimelineTest extends HistoryJobTest {

    @Test
    public void pagesOfDailySummariesPullUpForMorePullDownToRefresh() throws Exception {
        String user = "13800001101";
        loggedInWithWatch(user);
        List<String> recs = new ArrayList<>();
        for (int d = -15; d <= -3; d++) recs.add(steps(d, "10:00", 1000 - d)); // 13 older days
        recs.add(heart(-5, "09:00", 70, 55, 90));
        recs.add(heart(-5, "20:00", 75, 60, 110));
        upload(user, recs.toArray(new String[0]));
        watch.load(watchData("steps 0 00:00 1234", "steps -1 10:00 999", "steps -2 10:00 998"));
        MainActivity main = open(MainActivity.class);
        run(10000); // the watch session uploads its three days
        PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView);
        // The test keeps the fragment's own list, so the later size checks see each page being
        // added to, or replacing the contents of, this same list.
        List<HistoryRequestData> rows = tab(main, TimeLineFragment.class).historyRequestData;
        // The first page holds 10 of the 16 days.
        assertEquals(10, rows.size());
        assertEquals("1234", rows.get(0).bushu);

        pullUp(pull);
        assertEquals(16, rows.size());
        HistoryRequestData day5 = rows.get(5); // five days ago, as the server sums its records
        assertEquals("1005", day5.bushu);
        // 1005 steps against a 10000-step target is 10.05 percent.
        assertEquals("10.05", day5.done_rate);
        // Day -5's averages of 70 and 75 give 72.5, shown as 72; the max and min, 110 and 55, are
        // taken across both readings.
        assertEquals(72, day5.avg_rate);
        assertEquals(110, day5.max_rate);
        assertEquals(55, day5.min_rate);

        pullUp(pull);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(16, rows.size());

        pull.getRefreshableView().setSelection(0); // back at the top
        run(200);
        LanrenorApplication.mLastGetWatchData = System.currentTimeMillis(); // the watch was read < 60 s ago
        drag(pull, 400); // pull down: page 1 again from the server
        run(3000);
        // A refresh replaces the 16 rows with the first page rather than adding to them.
        assertEquals(10, rows.size());
    }

    @Test
    public void rejectedPageShowsNoData() throws Exception {
        StandInWatch.reset();
        TXShareFileUtil.getInstance().putString("USER_CODE", "13800001199"); // not on the server
        TXShareFileUtil.getInstance().putBoolean("IS_FIRST_START", false);
        MainActivity main = open(MainActivity.class);
        run(3000);
        assertEquals(View.VISIBLE, tab(main, TimeLineFragment.class).noDataView.getVisibility());
    }

    private static void pullUp(PullToRefreshListView pull) throws Exception {
        ListView list = pull.getRefreshableView();
        // Scrolling to the last row first puts the list at its end, where the upward drag asks for
        // the next page.
        list.setSelection(list.getCount() - 1); // scrolled to the end
        run(200);
        drag(pull, -400);
        run(3000);
    }

    /** A finger dragged dy pixels down (negative: up) over the view. */
    static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves go 10 ms apart, each a tenth further than the last. For dy = 400 the finger
        // passes y + 40, y + 80 and so on up to y + 400, and the UP at 120 ms lands on y + 400.
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
