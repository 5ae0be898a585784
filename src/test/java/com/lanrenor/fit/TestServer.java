package com.lanrenor.fit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import host.AppLauncher;
import standin.server.StandInServer;

/** The stand-in back end for tests: one per JVM, started by host.ServerListener before any test. */
public final class TestServer {

    /** The server's base URL; starts it when no listener did (in time only before the app loads Constants). */
    public static synchronized String url() throws IOException {
        String url = System.getProperty("lanrenor.server");
        return url != null ? url : StandInServer.start(0, null);
    }

    /** POSTs the form fields (name, value, name, value …) to path and returns the response body. */
    public static String post(String path, String... fields) throws Exception {
        url();
        return AppLauncher.post(path, fields);
    }

    /** Idles the main looper until done holds (network results arrive through it), at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
