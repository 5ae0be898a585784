/*
 * Checks the city name and weather shown in two tab headers and sent to the watch, with the
 * phone's location given through a system property. Tests run in name order, so the one with the
 * watch comes first. The After method clears the property so that no location carries into the
 * next test.
 */
package com.lanrenor.fit.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;

import com.lanrenor.fit.R;
import com.lanrenor.fit.activity.MainActivity;

import com.mireno.android.utils.TXShareFileUtil;

import host.StandInWatch;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;

/** J12: the phone's city (host stand-in: -Dphone.location), its weather in the headers and on the watch. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the one with the watch first (see HistoryJobTest)
public class WeatherTest extends HistoryJobTest {

    @After
    public void phoneNowhere() {
        System.clearProperty("phone.location");
    }

    @Test
    public void cityWeatherInTheHeaderAndOnTheWatch() throws Exception {
        // The property holds the city name, latitude and longitude, separated by commas.
        System.setProperty("phone.location", "北京,39.91,116.39");
        loggedInWithWatch("13800001102");
        MainActivity main = open(MainActivity.class);
        run(10000);
        // The header text is the city, two spaces, then the temperature; both tabs show the same
        // text.
        assertEquals("北京  26℃", header(main, TimeLineFragment.class));
        assertEquals("北京  26℃", header(main, MineFragment.class));
        assertArrayEquals(new int[]{1, 116}, watch.setting(0xA7)); // 晴, 26 + 90
    }

    @Test
    public void cityWithoutWeatherShowsTheCityAlone() throws Exception {
        System.setProperty("phone.location", "拉萨,29.65,91.13"); // the weather service knows no such city
        StandInWatch.reset();
        loggedInWithWatch("13800001103");
        TXShareFileUtil.getInstance().putString("BLUETOOTH_DEVICE", "");
        MainActivity main = open(MainActivity.class);
        run(3000);
        // With no weather found, the header drops the temperature part and its spaces.
        assertEquals("拉萨", header(main, TimeLineFragment.class));
    }

    @Test
    public void noFixKeepsAskingUntilTheScreenCloses() throws Exception {
        loggedInNoWatch("13800001104");
        open(MainActivity.class);
        run(3000);
        LocationManager phone = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // While the main screen is open with no fix, a location-update listener stays registered;
        // closing the screens must remove every one.
        assertFalse(shadowOf(phone).getLocationUpdateListeners().isEmpty());
        closeScreens();
        assertTrue(shadowOf(phone).getLocationUpdateListeners().isEmpty());
    }

    private static String header(MainActivity main, Class<? extends BaseFragment> tab) {
        // Reads the location label from the given tab's fragment view without trimming, so the
        // exact spacing is compared.
        return ((TextView) tab(main, tab).getView().findViewById(R.id.txtLocation)).getText().toString();
    }
}
