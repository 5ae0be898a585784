/*
 * Runs the register, login and third-party sign-in flows through their screens against the test
 * server, waiting on the main looper for the replies. It checks which screen opens next and which
 * account values end up in shared preferences. Accounts a test needs beforehand are made by
 * posting straight to the server.
 */
package com.lanrenor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lanrenor.fit.JobTest;
import com.lanrenor.fit.R;
import com.lanrenor.fit.TestServer;
import com.mireno.android.utils.TXShareFileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J4 register, J5 log in, J6 third-party sign-in: each from the login screen, against the server. */
public class AccountTest extends JobTest {

    /**
     * Sets the field's text directly, without any key events.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * The stored preference value, or "" when the key is missing.
     */
    static String pref(String key) {
        return TXShareFileUtil.getInstance().getString(key, "");
    }

    /**
     * The screen has finished, and the last activity it started is MainActivity.
     */
    private static void assertOpensMain(Activity from) {
        assertTrue(from.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneRegistrationFromTheLoginScreenLogsIn() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.btnRegister).performClick();
        Activity register = follow(login);
        type(register, R.id.editPhone, "13900002222");
        type(register, R.id.editPassword, "secret2");
        register.findViewById(R.id.btnRegister).performClick();
        // waitFor idles the main looper, through which the server's reply arrives, until the
        // screen finishes or 10 s pass.
        TestServer.waitFor(register::isFinishing);

        assertOpensMain(register);
        assertTrue(login.isFinishing()); // the login event closes the login screen too
        assertEquals("13900002222", pref("USER_CODE"));
        assertEquals("10000", pref("BUSHU_TAG"));
        // Logs the same account in directly at the server and compares its bind_code with the one
        // the app stored under the key "BIND_CODE ".
        String back = TestServer.post("/user/login", "user_code", "13900002222", "user_password", "secret2");
        assertEquals(pref("BIND_CODE "), JsonParser.parseString(back).getAsJsonObject().getAsJsonObject("data").get("bind_code").getAsString());
    }

    @Test
    public void emailRegistrationStoresTheEmailAsUserCode() throws Exception {
        // With KEY_LOGIN_TYPE "1" the register screen reads the email field, so no phone number is
        // typed.
        TXShareFileUtil.getInstance().putString("KEY_LOGIN_TYPE", "1");
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.editEmail, "runner@example.com");
        type(register, R.id.editPassword, "secret1");
        register.findViewById(R.id.btnRegister).performClick();
        TestServer.waitFor(register::isFinishing);

        assertEquals("runner@example.com", pref("USER_CODE"));
    }

    @Test
    public void registrationRefusesAShortPasswordAndShowsTheServersRefusal() throws Exception {
        // Registers the number first, so the app's request later meets an existing account.
        TestServer.post("/user/register", "user_code", "13900003333", "area_code", "86", "user_password", "secret3");
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.editPhone, "13900003333");
        type(register, R.id.editPassword, "12345");
        register.findViewById(R.id.btnRegister).performClick();
        // A five-character password is refused on the screen at once, before any request is sent,
        // so no waiting is needed.
        assertEquals("请输入6-12位密码", ShadowToast.getTextOfLatestToast());

        type(register, R.id.editPassword, "123456");
        register.findViewById(R.id.btnRegister).performClick();
        // With a valid password the request goes out and the server's refusal shows as a toast;
        // the screen stays open and nothing is stored.
        TestServer.waitFor(() -> "该账号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        assertEquals("", pref("USER_CODE"));
    }

    @Test
    public void phoneLoginStoresTheAccountAndOpensMain() throws Exception {
        // The account is made at the server, and its bind_code is kept to compare with what the
        // login stores.
        String body = TestServer.post("/user/register", "user_code", "13900001111", "area_code", "86", "user_password", "secret1");
        String bindCode = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get("bind_code").getAsString();
        SplashPageActivity intro = open(SplashPageActivity.class);
        intro.findViewById(R.id.btnLogin).performClick();
        Activity login = follow(intro);
        type(login, R.id.editPhone, "13900001111");
        type(login, R.id.editPassword, "secret0");
        login.findViewById(R.id.btnLogin).performClick();
        // A wrong password leaves the login screen open and shows the server's message.
        TestServer.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        type(login, R.id.editPassword, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        TestServer.waitFor(login::isFinishing);

        assertOpensMain(login);
        assertEquals("13900001111", pref("USER_CODE"));
        assertEquals(bindCode, pref("BIND_CODE "));
    }

    @Test
    public void thirdPartySignInLogsInWithTheSignInIdentity() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.txtFbLogin).performClick();
        // The sign-in screen opened from the login screen's third-party link.
        Activity fb = follow(login);
        fb.findViewById(R.id.btnLogin).performClick();
        // Signing in there finishes both screens and logs in with the identity that screen
        // supplies.
        TestServer.waitFor(login::isFinishing);

        assertTrue(fb.isFinishing());
        assertOpensMain(login);
        assertEquals("local-user", pref("USER_CODE"));
        assertTrue(pref("USER_INFO").contains("\"user_name\":\"本地用户\""));
    }
}
