package com.lanrenor.fit.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.lanrenor.fit.R;
import com.lanrenor.fit.TestServer;
import com.mireno.android.utils.TXShareFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J4, slip S6: an e-mail registration keeps the e-mail as the user code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void emailRegistrationStoresTheEmailAsUserCode() throws Exception {
        TXShareFileUtil.getInstance().putString("KEY_LOGIN_TYPE", "1");
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.editEmail)).setText("runner@example.com");
        ((EditText) activity.findViewById(R.id.editPassword)).setText("secret1");
        activity.findViewById(R.id.btnRegister).performClick();
        TestServer.waitFor(activity::isFinishing);

        assertEquals("runner@example.com", TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        controller.destroy();
    }
}
