package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mireno.android.utils.TXShareFileUtil;
import com.vise.baseble.model.BluetoothLeDevice;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command's body (run by RunApp, not a test): installs the stand-in watch, optionally
 * sets up a later start (-Dapp.start=later: an account on the replacement server, logged in, and
 * the watch saved as paired), then launches the manifest's launcher activity, lets the app run,
 * and follows each screen it opens, printing its visible texts and writing a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StandInWatch.install(StandInWatch.ADDRESS);
        if ("later".equals(System.getProperty("app.start", "first"))) {
            laterStart(System.getProperty("app.user", "13800000000"), System.getProperty("app.password", "123456"));
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File shots = new File(System.getProperty("app.screenshots", "target/run-screens"));
        List<ActivityController<? extends Activity>> alive = new ArrayList<>();
        for (int i = 1; intent != null && i <= Integer.getInteger("app.maxScreens", 4); i++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> running = null; // a singleTask screen that is running gets the intent
            for (ActivityController<? extends Activity> c : alive) {
                if (c.get().getClass() == cls && app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) running = c;
            }
            boolean again = running != null;
            if (again) running.newIntent(intent);
            else alive.add(running = Robolectric.buildActivity(cls, intent).setup().visible());
            Activity a = running.get();
            run(Long.getLong("app.idleMs", 20000));
            System.out.println("Screen " + i + ": " + cls.getSimpleName() + (again ? " (already running: onNewIntent)" : ""));
            for (String t : visibleTexts(a.getWindow().getDecorView())) System.out.println("  " + t);
            System.out.println("  png: " + screenshot(a.getWindow().getDecorView(), new File(shots, "screen" + i + ".png")));
            destroyFinished(alive);
            do {
                intent = shadowOf(a).getNextStartedActivity(); // the next screen of this app, if it opened one
            } while (intent != null && (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())));
        }
    }

    /** Pauses, stops and destroys the screens that have finished, as Android does, and drops them from the list. */
    public static void destroyFinished(List<? extends ActivityController<?>> screens) {
        for (ActivityController<?> c : new ArrayList<>(screens)) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                screens.remove(c);
            }
        }
    }

    /** What a first run leaves behind: a logged-in account and the paired watch. */
    public static void laterStart(String user, String password) throws Exception {
        post("/user/register", "user_code", user, "area_code", "86", "user_password", password);
        JsonObject login = JsonParser.parseString(post("/user/login", "user_code", user, "user_password", password)).getAsJsonObject();
        JsonObject data = login.getAsJsonObject("data");
        TXShareFileUtil prefs = TXShareFileUtil.getInstance();
        prefs.putString("USER_INFO", login.toString());
        prefs.putString("BIND_CODE ", data.get("bind_code").getAsString());
        prefs.putString("USER_CODE", user);
        prefs.putString("BUSHU_TAG", data.get("plan").getAsString());
        prefs.putBoolean("IS_FIRST_START", false);
        BluetoothDevice watch = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StandInWatch.ADDRESS);
        prefs.putString("BLUETOOTH_DEVICE", new Gson().toJson(new BluetoothLeDevice(watch, -50, new byte[0])));
    }

    /** Lets the app run for ms of its clock, in steps, giving the server's answers real time to arrive. */
    public static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("lanrenor.server") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Texts of the text views that are shown and at least partly on screen. */
    public static List<String> visibleTexts(View v) {
        List<String> out = new ArrayList<>();
        if (!v.isShown()) return out;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0 && v.getGlobalVisibleRect(new Rect())) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(visibleTexts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    public static File screenshot(View root, File file) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
