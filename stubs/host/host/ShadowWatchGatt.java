package host;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Host stand-in for the GATT link: every characteristic write the app makes (both
 * writeCharacteristic overloads end here) also reaches the StandInWatch at that address.
 */
@Implements(BluetoothGatt.class)
public class ShadowWatchGatt extends ShadowBluetoothGatt {
    @RealObject private BluetoothGatt real;

    @Override
    public boolean writeIncomingCharacteristic(BluetoothGattCharacteristic c) {
        boolean ok = super.writeIncomingCharacteristic(c);
        StandInWatch w = StandInWatch.at(real.getDevice().getAddress());
        if (ok && w != null) {
            w.onWrite(c.getUuid(), c.getValue().clone());
        }
        return ok;
    }
}
