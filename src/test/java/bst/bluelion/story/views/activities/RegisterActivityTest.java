/*
 * Tests the first-run profile form. It takes gender, nickname and birthday, checks them in a fixed
 * order and stores them in shared preferences. It then starts login, marked as coming from the
 * welcome page. open gives each test a fresh, settled activity, and skip bypasses the form only
 * when a network is present.
 */
package bst.bluelion.story.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.custom_view.GenderButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The child's gender, nickname and birthday at first run, or skip.
 */
public class RegisterActivityTest extends AppTest {

    private RegisterActivity open() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        settle();
        return register;
    }

    @Test
    public void profileIsStoredAndLoginOpens() {
        RegisterActivity register = open();
        ((GenderButton) register.findViewById(R.id.gb_female)).findViewById(R.id.rl_root).performClick();
        type(register, R.id.et_nickname, "Lily");
        click(register, R.id.et_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March and the stored date reads
        // 2019-03-07.
        picker.updateDate(2019, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        click(register, R.id.btnSubmit);

        // The female button is stored as the single letter F.
        assertEquals("F", Helpers.getSharedString(register, "user_info_gender"));
        assertEquals("Lily", Helpers.getSharedString(register, "user_info_nickname"));
        assertEquals("2019-03-07", Helpers.getSharedString(register, "user_info_birthday"));
        assertEquals(register.getString(R.string.msg_data_submited), ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(register).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginActivity.FROM_WELCOME_PAGE, login.getStringExtra(LoginActivity.CON_FROM));
    }

    /**
     * The picker is left open while the activity is recreated. A new tap must still open a working
     * picker, and its date must land in the field of the recreated activity.
     */
    @Test
    public void birthdayPickerOpenAtRotationCanBeOpenedAgain() {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        settle();
        click(controller.get(), R.id.et_birthday);
        RegisterActivity register = controller.recreate().get();
        settle();
        click(register, R.id.et_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2019, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("2019-03-07", ((TextView) register.findViewById(R.id.et_birthday)).getText().toString());
    }

    /**
     * Checking stops at the first gap, in the order gender, nickname and birthday, each with its
     * own toast. Nothing starts until all three are set.
     */
    @Test
    public void missingFieldsAreReportedInOrder() {
        RegisterActivity register = open();
        click(register, R.id.btnSubmit);
        assertEquals(register.getString(R.string.msg_no_gender_select), ShadowToast.getTextOfLatestToast());
        ((GenderButton) register.findViewById(R.id.gb_male)).findViewById(R.id.rl_root).performClick();
        click(register, R.id.btnSubmit);
        assertEquals(register.getString(R.string.msg_no_nick_name_enter), ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_nickname, "Tom");
        click(register, R.id.btnSubmit);
        assertEquals(register.getString(R.string.msg_no_birthday_select), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void skipGoesToLoginOnlyWhenOnline() {
        RegisterActivity register = open();
        ConnectivityManager cm = (ConnectivityManager) register.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, skip starts nothing. Restoring the saved network info lets skip
        // start login.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(register, R.id.tv_skip);
        assertNull(shadowOf(register).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(online);
        click(register, R.id.tv_skip);
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }
}
