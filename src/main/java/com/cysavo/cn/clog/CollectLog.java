/*
 * Installs one shared uncaught-exception handler that writes a plain-text crash report into a
 * folder and then passes the exception on to whichever default handler was in place before it.
 * init must run first: it stores the context and folder and makes this object the process default,
 * keeping the earlier handler. uncaughtException then calls writeReport and chains to that earlier
 * handler. Calling init again only updates the context and folder, so the chain never points back
 * at this object.
 */
package com.cysavo.cn.clog;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash logger: writes each uncaught exception's report (time, app, version, device, thread,
 * stack trace) to a new file in the crash folder, then hands the exception on to the handler that
 * was installed before it.
 */
public class CollectLog implements Thread.UncaughtExceptionHandler {

    private static final CollectLog INSTANCE = new CollectLog();

    private Context mContext;
    private String mCrashDir;
    private Thread.UncaughtExceptionHandler mPrevious;

    public static CollectLog getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String crashDir) {
        // Keeps the application context when there is one, so an activity passed in is not held
        // for the life of the process.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mCrashDir = crashDir;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // This check stops a second init from recording this object as its own predecessor, which
        // would make uncaughtException call itself without end.
        if (current != this) {
            mPrevious = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            writeReport(thread, ex);
        } catch (RuntimeException ignored) {
            // the report must not hide the crash
        }
        // With no earlier handler, nothing more happens after the report is written.
        if (mPrevious != null) mPrevious.uncaughtException(thread, ex);
    }

    private void writeReport(Thread thread, Throwable ex) {
        // One timestamp feeds both the report's time line and the file name, so the two always
        // agree.
        Date now = new Date();
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        String version = "";
        try {
            // If the version lookup fails, the version stays empty and the app line ends with a
            // trailing space.
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
            // unknown version
        }
        String report = "time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now)
                + "\napp: " + mContext.getString(R.string.app_name) + " " + version
                + "\ndevice: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nthread: " + thread.getName() + "\n\n" + trace;
        File dir = new File(mCrashDir);
        // The mkdirs result is ignored. If the folder can't be made, the FileOutputStream below
        // throws IOException and the report is dropped.
        dir.mkdirs();
        // The name carries the time down to milliseconds, so two crashes in the same second still
        // get separate files.
        File file = new File(dir, "crash_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(now) + ".txt");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(report.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // nowhere to write
        }
    }
}
