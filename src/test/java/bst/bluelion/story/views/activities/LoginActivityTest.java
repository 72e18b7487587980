package bst.bluelion.story.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.Helpers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 3 and 4: an SMS code, then phone and code log in (or register) against the server.
 */
public class LoginActivityTest extends AppTest {

    private LoginActivity open() {
        Intent intent = new Intent().putExtra(LoginActivity.CON_FROM, LoginActivity.FROM_WELCOME_PAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        settle();
        return login;
    }

    @Test
    public void phoneAndCodeLogInAndOpenMain() {
        LoginActivity login = open();
        type(login, R.id.et_phone_number, "13800000001");
        click(login, R.id.btnGetCode);
        waitFor(() -> server.lastSmsCode("13800000001") != null);
        assertEquals(login.getString(R.string.msg_get_sms_success), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_sms_code, server.lastSmsCode("13800000001"));
        click(login, R.id.btn_submit);
        waitFor(() -> CurrentSession.isLoggedIn);
        assertFalse(Helpers.getSharedString(login, "user_access_token").isEmpty());
        assertEquals("13800000001", CurrentSession.currentUser.getPhoneNumber());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongOrMissingCodeIsRefused() {
        LoginActivity login = open();
        type(login, R.id.et_phone_number, "13800000002");
        click(login, R.id.btn_submit);
        assertEquals(login.getString(R.string.please_input_sms_code), ShadowToast.getTextOfLatestToast());

        click(login, R.id.btnGetCode);
        waitFor(() -> server.lastSmsCode("13800000002") != null);
        String wrong = server.lastSmsCode("13800000002").equals("000000") ? "111111" : "000000";
        type(login, R.id.et_sms_code, wrong);
        click(login, R.id.btn_submit);
        settle();
        assertFalse(CurrentSession.isLoggedIn);
        assertTrue(Helpers.getSharedString(login, "user_access_token").isEmpty());
        assertFalse(ShadowToast.getTextOfLatestToast().equals(login.getString(R.string.please_input_sms_code)));
        assertFalse(login.isFinishing());
    }
}
