package com.lanrenor.fit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vise.baseble.ViseBle;
import com.vise.xsnow.event.BusManager;

import host.AppLauncher;
import host.StandInWatch;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the job tests: the app under Robolectric with the stand-in watch installed and the
 * replacement server running (host.ServerListener). Screens started here are destroyed after.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected StandInWatch watch;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void installWatch() throws Exception {
        freshProcess();
        watch = StandInWatch.install(StandInWatch.ADDRESS);
    }

    @After
    public void closeScreens() throws Exception {
        for (ActivityController<?> c : screens) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /**
     * The library singletons as a new app process has them, for a test after another in this JVM: no
     * links (they went to the watch replaced here), and only this test's Application on the watch bus
     * (an earlier one would handle every watch event again).
     */
    private static void freshProcess() throws Exception {
        ViseBle.getInstance().clear();
        Field bus = BusManager.class.getDeclaredField("bus");
        bus.setAccessible(true);
        bus.set(null, null);
        BusManager.getBus().register(RuntimeEnvironment.getApplication());
    }

    /** A user who registered and logged in, with the watch paired: what a first run leaves behind. */
    protected static void loggedInWithWatch(String user) throws Exception {
        AppLauncher.laterStart(user, "123456");
    }

    protected <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent());
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup().visible();
        screens.add(c);
        return c.get();
    }

    /** Opens the screen the given one started last; the screens that have finished are destroyed. */
    protected Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity a = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        AppLauncher.destroyFinished(screens);
        return a;
    }

    /** Lets the app run for ms of its clock, the server's answers arriving meanwhile. */
    protected static void run(long ms) throws InterruptedException {
        AppLauncher.run(ms);
    }

    protected static List<String> texts(Activity a) {
        return AppLauncher.visibleTexts(a.getWindow().getDecorView());
    }
}
