/*
 * Drives the login screen as opened from the welcome page, where the guest skip is shown. SMS
 * login goes through the stub server: request a code, read it back with lastSmsCode, submit, then
 * check the session, the stored token and the hand-off to MainActivity. A wrong or missing code
 * must leave the user logged out and on the page. The WeChat and QQ buttons are checked only as
 * far as the platform goes with no such app installed. The guest path checks the skip button, and
 * that it is absent when the page is opened from another page.
 */
package bst.bluelion.story.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.Helpers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * An SMS code, then phone and code log in (or register) against the server.
 */
public class LoginActivityTest extends AppTest {

    private LoginActivity open() {
        // FROM_WELCOME_PAGE shows tv_skip, while FROM_OTHER_PAGE hides it.
        Intent intent = new Intent().putExtra(LoginActivity.CON_FROM, LoginActivity.FROM_WELCOME_PAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        settle();
        return login;
    }

    @Test
    public void phoneAndCodeLogInAndOpenMain() {
        LoginActivity login = open();
        type(login, R.id.et_phone_number, "13800000001");
        clickForToast(login.findViewById(R.id.btnGetCode));
        assertEquals(login.getString(R.string.msg_get_sms_success), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_sms_code, server.lastSmsCode("13800000001"));
        click(login, R.id.btn_submit);
        // isLoggedIn is set only when the server's answer reaches the main looper, so the test
        // waits on that flag.
        waitFor(() -> CurrentSession.isLoggedIn);
        assertFalse(Helpers.getSharedString(login, "user_access_token").isEmpty());
        assertEquals("13800000001", CurrentSession.currentUser.getPhoneNumber());
        // On success, login starts MainActivity and finishes itself, unlike the guest path, which
        // leaves login open.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongOrMissingCodeIsRefused() {
        LoginActivity login = open();
        type(login, R.id.et_phone_number, "13800000002");
        click(login, R.id.btn_submit);
        // Checked straight after click, which only idles the looper, so this toast appears without
        // any server answer.
        assertEquals(login.getString(R.string.please_input_sms_code), ShadowToast.getTextOfLatestToast());

        clickForToast(login.findViewById(R.id.btnGetCode));
        // Chooses a code that always differs from the one issued: 000000, or 111111 when 000000 is
        // the issued code.
        String wrong = server.lastSmsCode("13800000002").equals("000000") ? "111111" : "000000";
        type(login, R.id.et_sms_code, wrong);
        click(login, R.id.btn_submit);
        settle();
        assertFalse(CurrentSession.isLoggedIn);
        assertTrue(Helpers.getSharedString(login, "user_access_token").isEmpty());
        // The server's own message (the register call sends no locale, so it answers in Chinese).
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // a guest after the refused code is not taken for logged in
        click(login, R.id.tv_skip);
        // Builds main from the intent that skip started, to show that opening main as a guest does
        // not mark the session logged in.
        Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        assertFalse(CurrentSession.isLoggedIn);
    }

    /**
     * The SDK hands the sign-in request to the WeChat app, which is not here, so nothing
     * comes back and the user stays on the login page.
     */
    @Test
    public void weChatLoginEndsWhereTheSdkCannotReachWeChat() {
        LoginActivity login = open();
        click(login, R.id.rl_button_wechat);
        settle();
        // The LOGIN_QQ preference records which provider was tried: wx here, qq in the next test.
        assertEquals("wx", Helpers.getSharedString(login, "LOGIN_QQ"));
        // The next started intent targets the WeChat package, which shows the SDK tried to hand
        // the sign-in request over.
        assertEquals("com.tencent.mm", shadowOf(login).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(CurrentSession.isLoggedIn);
        assertFalse(login.isFinishing());
    }

    /**
     * The QQ stand-in reports that no QQ app is here; the error is only logged.
     */
    @Test
    public void qqLoginErrorLeavesTheUserOnLogin() {
        LoginActivity login = open();
        click(login, R.id.rl_button_qq);
        settle();
        assertEquals("qq", Helpers.getSharedString(login, "LOGIN_QQ"));
        assertFalse(CurrentSession.isLoggedIn);
        // No activity is started at all; the QQ failure ends in nothing but a log entry.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /**
     * Browse as a guest; the login page stays behind, and has no skip when opened from a
     * page that needs a login.
     */
    @Test
    public void guestSkipsToMain() {
        LoginActivity login = open();
        click(login, R.id.tv_skip);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(login.isFinishing());
        assertFalse(CurrentSession.isLoggedIn);

        // The same page opened from another page, where a login is needed.
        Intent other = new Intent().putExtra(LoginActivity.CON_FROM, LoginActivity.FROM_OTHER_PAGE);
        LoginActivity fromOther = Robolectric.buildActivity(LoginActivity.class, other).setup().get();
        assertEquals(View.GONE, fromOther.findViewById(R.id.tv_skip).getVisibility());
    }
}
