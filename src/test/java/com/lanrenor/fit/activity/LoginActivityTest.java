package com.lanrenor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.lanrenor.fit.R;
import com.lanrenor.fit.TestServer;
import com.mireno.android.utils.TXShareFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J5: log in with phone and password against the back end and land on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void phoneLoginStoresTheAccountAndOpensMain() throws Exception {
        String body = TestServer.post("/user/register", "user_code", "13900001111", "area_code", "86", "user_password", "secret1");
        String bindCode = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get("bind_code").getAsString();

        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.editPhone)).setText("13900001111");
        ((EditText) activity.findViewById(R.id.editPassword)).setText("secret1");
        activity.findViewById(R.id.btnLogin).performClick();
        TestServer.waitFor(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900001111", TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        assertEquals(bindCode, TXShareFileUtil.getInstance().getString("BIND_CODE ", ""));
        controller.destroy();
    }
}
