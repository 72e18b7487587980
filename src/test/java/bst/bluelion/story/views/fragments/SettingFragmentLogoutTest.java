/*
 * Logs out through Settings by opening the settings page, tapping the logout row, then tapping yes
 * on the confirmation bottom sheet. The assertions then check that the stored login and the
 * in-memory session are both cleared, that LoginActivity starts marked as coming from the welcome
 * page, and that MainActivity is finishing.
 */
package bst.bluelion.story.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomSheetDialogFragment;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.activities.LoginActivity;
import bst.bluelion.story.views.activities.MainActivity;

import org.junit.Test;

/**
 * Log out from Settings; the stored login is cleared and the login page opens.
 */
public class SettingFragmentLogoutTest extends AppTest {

    @Test
    public void logoutClearsTheLoginAndOpensLogin() {
        MainActivity main = openMain("13800000008");
        main.openSettingPage();
        settle();
        main.settingFragment.containerView.findViewById(R.id.llLogout).performClick();
        settle();
        BottomSheetDialogFragment sheet = (BottomSheetDialogFragment)
                main.settingFragment.getChildFragmentManager().getFragments().get(0);
        sheet.getDialog().findViewById(R.id.tvYes).performClick();
        settle();

        // The token and the user JSON both read back as empty strings, the login flag is false,
        // and CurrentSession has no user.
        assertTrue(Helpers.getSharedString(main, "user_access_token").isEmpty());
        assertTrue(Helpers.getSharedString(main, "user_json_object").isEmpty());
        assertFalse(Helpers.getSharedBoolean(main, "KEY_IS_LOGINED"));
        assertFalse(CurrentSession.isLoggedIn);
        assertNull(CurrentSession.currentUser);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // LoginActivity is started with FROM_WELCOME_PAGE under CON_FROM, and MainActivity
        // finishes so the user cannot return to it.
        assertEquals(LoginActivity.FROM_WELCOME_PAGE, login.getStringExtra(LoginActivity.CON_FROM));
        assertTrue(main.isFinishing());
    }
}
