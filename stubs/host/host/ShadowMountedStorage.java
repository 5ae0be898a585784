package host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Host stand-in for a phone whose shared storage is mounted (Robolectric's own default reads
 * "removed"). Used with @Config(shadows = ShadowMountedStorage.class).
 */
@Implements(Environment.class)
public class ShadowMountedStorage extends ShadowEnvironment {
    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
