/*
 * Checks that the app's R, the library's R and another committed R class resolve to the same
 * resource ids and texts.
 */
package com.lanrenor.fit;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The generated R and the committed framework R classes point at the same built resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void committedIdsResolveToTheBuiltResources() {
        Context context = RuntimeEnvironment.getApplication();
        // The library and the app assign the same id to app_name.
        assertEquals(com.mireno.android.R.string.app_name, R.string.app_name);
        assertEquals(context.getString(R.string.app_name), context.getString(com.cysavo.cn.clog.R.string.app_name));
        // The id maps back to the entry named app_name.
        assertEquals("app_name", context.getResources().getResourceEntryName(com.mireno.android.R.string.app_name));
    }
}
