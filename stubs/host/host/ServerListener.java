package host;

import java.io.File;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import standin.server.StandInServer;

/**
 * Starts the replacement back end on a free loopback port before any test or run creates the
 * app, so Constants reads its address (system properties lanrenor.server / lanrenor.weather).
 * -Dserver.data=FILE loads and saves the server's state there.
 */
public class ServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("lanrenor.server") == null) {
            String data = System.getProperty("server.data", "");
            StandInServer.start(0, data.isEmpty() ? null : new File(data));
        }
    }
}
