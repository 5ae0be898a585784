package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command's entry point: starts the replacement server, then runs AppLauncher under Robolectric. */
public final class RunApp {
    public static void main(String[] args) {
        JUnitCore core = new JUnitCore();
        core.addListener(new ServerListener());
        Result r = core.run(AppLauncher.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
