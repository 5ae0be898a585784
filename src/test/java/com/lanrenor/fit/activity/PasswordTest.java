/*
 * Exercises the forgot-password screen against the test server. Each account is registered by a
 * direct POST, the screen's validation toasts are walked step by step, the code the server
 * generated is read back, and the reset is then confirmed. Toasts that follow a server round trip
 * are awaited with waitFor, while those from local checks are asserted at once. The phone case
 * ends by logging in with the new password; the email case enters a wrong code and expects the
 * screen to stay open.
 */
package com.lanrenor.fit.activity;

import static com.lanrenor.fit.activity.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanrenor.fit.JobTest;
import com.lanrenor.fit.R;
import com.lanrenor.fit.TestServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J7: reset a forgotten password with the code the server sends (to a phone or an e-mail). */
public class PasswordTest extends JobTest {

    /** The code as the server (loaded by the system class loader, not Robolectric's) sent it. */
    private static String sentCode(String account) throws Exception {
        // Reflection through the system class loader reaches the server class as loaded outside
        // Robolectric's sandbox, so the static verificationCode(account) lookup sees the same
        // state the app talked to; the cast expects a String result.
        return (String) ClassLoader.getSystemClassLoader().loadClass("standin.server.StandInServer")
                .getMethod("verificationCode", String.class).invoke(null, account);
    }

    private static void toast(String text) throws Exception {
        // Blocks until the latest toast equals text, because that toast only appears after the
        // server answers.
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneCodeResetsThePassword() throws Exception {
        TestServer.post("/user/register", "user_code", "13900004444", "area_code", "86", "user_password", "oldpass");
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.txtFindPassword).performClick();
        Activity find = follow(login);
        find.findViewById(R.id.btnGetCode).performClick();
        // With the phone field empty, the get-code click fails the screen's own check and the
        // toast is there at once.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        type(find, R.id.editPhone, "13900004444");
        find.findViewById(R.id.btnGetCode).performClick();
        toast("验证码已发送");
        type(find, R.id.editPassword, "newpass");
        find.findViewById(R.id.btnConfirm).performClick();
        // A new password without a code is refused before any request is made.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        type(find, R.id.editCode, sentCode("13900004444"));
        find.findViewById(R.id.btnConfirm).performClick();
        toast("密码修改成功");
        assertTrue(find.isFinishing());
        assertTrue(TestServer.post("/user/login", "user_code", "13900004444", "user_password", "newpass").startsWith("{\"code\":0"));
    }

    @Test
    public void emailResetWithAWrongCodeShowsTheRefusal() throws Exception {
        TestServer.post("/user/register", "user_code", "reset@example.com", "user_password", "oldpass");
        open(LoginActivity.class).findViewById(R.id.btnLoginType).performClick(); // the choice is kept for the next screens
        // Opened directly rather than through follow, relying on the stored login-type choice so
        // that the screen offers the editEmail field.
        FindPasswordActivity find = open(FindPasswordActivity.class);
        type(find, R.id.editEmail, "reset@example.com");
        find.findViewById(R.id.btnGetCode).performClick();
        toast("验证码已发送");

        // The "x" prefix makes the entered code differ from the one sent, whatever its value.
        type(find, R.id.editCode, "x" + sentCode("reset@example.com"));
        type(find, R.id.editPassword, "newpass");
        find.findViewById(R.id.btnConfirm).performClick();
        toast("验证码错误");
        // A refused code leaves the screen open for another try.
        assertFalse(find.isFinishing());
    }
}
