/*
 * Checks the heart-rate screen reached from the History tab against three uploaded readings, two
 * yesterday and one at midnight today, by clicking each period button and reading the max, min and
 * mean labels. Week and month expectations branch on today's date, since yesterday leaves the
 * current week on a Monday and the current month on the 1st. The month view is also read from the
 * chart's data sets.
 */
package com.lanrenor.fit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.lanrenor.fit.R;
import com.lanrenor.fit.activity.MainActivity;
import com.lanrenor.fit.activity.XinlvDataActivity;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;

/** J16: heart rate by day, week (min–max bars, average bubbles) and month (line chart) from the History tab. */
public class HeartRateTest extends HistoryJobTest {

    /**
     * Indexed by DayOfWeek.getValue() - 1, so Monday (1) maps to index 0 and Sunday (7) to index
     * 6.
     */
    private static final int[] WEEK_BUBBLES = {R.id.txtYiXinlv, R.id.txtErXinlv, R.id.txtSanXinlv, R.id.txtSiXinlv,
            R.id.txtWuXinlv, R.id.txtLiuXinlv, R.id.txtRiXinlv}; // Monday first

    @Test
    public void heartRateByDayWeekMonth() throws Exception {
        String user = "13800001601";
        loggedInNoWatch(user);
        upload(user, heart(-1, "09:00", 71, 60, 92), heart(-1, "21:00", 68, 58, 85), heart(0, "00:00", 66, 57, 80));
        MainActivity main = open(MainActivity.class);
        run(1000);
        Activity heart = fromHistoryTab(main, R.id.llXinlv);
        assertTrue(heart instanceof XinlvDataActivity);
        run(2000);
        assertEquals("80", text(heart, R.id.txtMax)); // today
        assertEquals("57", text(heart, R.id.txtMin));
        assertEquals("66", text(heart, R.id.txtMean));
        click(heart, R.id.rbtnYesterday);
        assertEquals("92", text(heart, R.id.txtMax));
        assertEquals("58", text(heart, R.id.txtMin));
        // Yesterday's two averages give (71 + 68) / 2 = 69.5, shown as 69, and the minimum is the
        // lower of 60 and 58.
        assertEquals("69", text(heart, R.id.txtMean));
        click(heart, R.id.rbtnBeforeYesterday); // no readings that day
        assertEquals("0", text(heart, R.id.txtMax));

        LocalDate today = LocalDate.now();
        boolean bothInWeek = today.getDayOfWeek() != DayOfWeek.MONDAY, bothInMonth = today.getDayOfMonth() > 1;
        click(heart, R.id.rbtnWeek);
        assertEquals(bothInWeek ? "92" : "80", text(heart, R.id.txtMax));
        assertEquals(bothInWeek ? "68" : "66", text(heart, R.id.txtMean)); // (71 + 68 + 66) / 3
        assertEquals("66", text(heart, WEEK_BUBBLES[today.getDayOfWeek().getValue() - 1])); // today's average

        click(heart, R.id.rbtnMonth);
        assertEquals(bothInMonth ? "92" : "80", text(heart, R.id.txtMax));
        // Today's 57 is the lowest reading, so the minimum is the same whether or not yesterday
        // falls in the month.
        assertEquals("57", text(heart, R.id.txtMin));
        List<LineDataSet> sets = ((LineChart) heart.findViewById(R.id.chart1)).getLineData().getDataSets();
        // There is one min–max data set per day of the month, indexed from day 1, and then a final
        // set that holds the daily averages.
        LineDataSet todaysBar = sets.get(today.getDayOfMonth() - 1), averages = sets.get(sets.size() - 1);
        assertEquals(57f, todaysBar.getEntries().get(0).getY(), 0);
        assertEquals(80f, todaysBar.getEntries().get(1).getY(), 0);
        assertEquals(66f, averages.getEntries().get(today.getDayOfMonth() - 1).getY(), 0);
    }
}
