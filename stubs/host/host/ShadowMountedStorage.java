package host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Host stand-in for a phone whose shared storage is mounted (Robolectric's own default reads
 * "removed"), so the app makes its folders on external storage at start.
 */
@Implements(Environment.class)
public class ShadowMountedStorage extends ShadowEnvironment {
    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
