package host;

import android.bluetooth.BluetoothAdapter;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** Host stand-in for the Bluetooth radio: a startLeScan hears every installed StandInWatch advertise. */
@Implements(BluetoothAdapter.class)
public class ShadowWatchAdapter extends ShadowBluetoothAdapter {
    @Override
    @Implementation
    protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        boolean ok = super.startLeScan(serviceUuids, callback); // startLeScan(callback) comes here too
        if (ok) {
            StandInWatch.advertiseAll(callback);
        }
        return ok;
    }
}
