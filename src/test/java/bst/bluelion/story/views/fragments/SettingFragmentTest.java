/*
 * Drives MainActivity's settings area under Robolectric, from the parent check down to each
 * settings sub-page. Each test logs in with its own phone number through
 * ProfileFragmentTest.openProfile. It then taps the profile's settings icon to raise a check
 * dialog and passes it by turning that dialog's SwagPoints dial to the angle read from its
 * subtitle. From there the helpers click a row, call settle() so queued work runs, and read the
 * view of whatever fragment is on top of the fragment container. Assertions compare that screen
 * state with SettingPreference, CurrentSession, toasts and the profile the test server returns.
 * Every helper reads main, so a test must assign it before calling parentCheck.
 */
package bst.bluelion.story.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.utils.SettingPreference;
import bst.bluelion.story.views.activities.MainActivity;

import com.dualcores.swagpoints.SwagPoints;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The parent check, the settings page and its sub-pages.
 */
public class SettingFragmentTest extends AppTest {

    /**
     * Activity the helpers act on; each test assigns it afresh through openSettings or
     * openProfile.
     */
    private MainActivity main;

    /** Turns the dial to the given angle (degrees clockwise from 12 o'clock) and lets go. */
    private static void turnDial(SwagPoints dial, int degrees) {
        // A fixed 400 by 400 measure and layout gives the dial known bounds, so the computed touch
        // point lands on it even before any real layout pass.
        dial.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        dial.layout(0, 0, 400, 400);
        double a = Math.toRadians(degrees);
        // The point lies 150 px from the centre (200, 200), measured clockwise from the top. x
        // grows with the sine and y shrinks with the cosine because screen y runs downward: 90
        // degrees gives (350, 200) and 180 degrees gives (200, 350).
        float x = 200 + (float) (150 * Math.sin(a)), y = 200 - (float) (150 * Math.cos(a));
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 ms apart, count as letting go at that angle;
        // settle() afterwards lets the dialog act on it before the caller asserts.
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private Dialog parentCheck() {
        // Returns the newest dialog Robolectric has recorded, which is the check this click just
        // raised.
        main.profileFragment.getView().findViewById(R.id.imgSetting).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    private static int target(Dialog check) {
        // Drops every non-digit in the subtitle and parses what is left, so the subtitle must
        // carry exactly one number. Two numbers would run together, and none would throw
        // NumberFormatException.
        return Integer.parseInt(((TextView) check.findViewById(R.id.tvSubTitle)).getText().toString().replaceAll("\\D", ""));
    }

    private View parentCheckPassed() {
        Dialog check = parentCheck();
        // Turning to the exact target passes the check; the returned view belongs to the fragment
        // then on top, which parentCheckOpensSettings shows is a SettingFragment.
        turnDial(check.findViewById(R.id.seekBar), target(check));
        return top().getView();
    }

    private Fragment top() {
        // Null while nothing is in the container, as when the check dialog is still open over the
        // profile.
        return main.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_container);
    }

    private View openSettings(String phone) {
        // Each test passes a different number, so each one logs in as a separate user on the test
        // server.
        main = ProfileFragmentTest.openProfile(phone);
        return parentCheckPassed();
    }

    private View open(View settings, int row) {
        // Returns the view of the fragment the click puts on top, read after settle() so the
        // fragment transaction has run.
        settings.findViewById(row).performClick();
        settle();
        return top().getView();
    }

    @Test
    public void parentCheckOpensSettings() {
        main = ProfileFragmentTest.openProfile("13900000082");
        // Closing with the cross dismisses the dialog; tapping the settings icon again raises a
        // new check.
        Dialog check = parentCheck();
        check.findViewById(R.id.imgClose).performClick();
        assertFalse(check.isShowing());
        check = parentCheck();
        int target = target(check);
        // The target must be one of three right angles.
        assertTrue(target == 90 || target == 180 || target == 270);
        // A dial 25 degrees off is refused: the dialog stays up and nothing is put into the
        // container.
        turnDial(check.findViewById(R.id.seekBar), target + 25);
        assertTrue(check.isShowing());
        assertNull(top());
        // A dial 8 degrees off is accepted, so the check's tolerance lies between 8 and 25
        // degrees; the dialog closes and SettingFragment is shown.
        turnDial(check.findViewById(R.id.seekBar), target - 8);
        assertFalse(check.isShowing());
        assertTrue(top() instanceof SettingFragment);
    }

    private static int icon(View settings, int id) {
        // Compares toggle states by the resource id Robolectric saw the drawable built from, not
        // by pixels.
        return shadowOf(((ImageView) settings.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void togglePlayOverMobileData() {
        View settings = openSettings("13900000083");
        // Play over mobile data starts out on for a new user.
        assertEquals(R.drawable.btn_on, icon(settings, R.id.imgPlay));
        settings.findViewById(R.id.imgPlay).performClick();
        assertFalse(SettingPreference.getInstance().isPlayOverSIM());
        assertEquals(R.drawable.btn_off, icon(settings, R.id.imgPlay));
        // on mobile data the app now counts as offline
        assertTrue(new Helpers(main).noConnection());
    }

    @Test
    public void toggleDownloadOverMobileData() {
        View settings = openSettings("13900000084");
        // Switching off download over mobile data reaches SettingPreference at once.
        settings.findViewById(R.id.imgDownload).performClick();
        assertFalse(SettingPreference.getInstance().isDownloadOverSIM());
        // Going back and passing the check again still shows the off icon, so the page reads the
        // stored choice and does not just keep it in the clicked view.
        main.onBackPressed();
        settle();
        settings = parentCheckPassed();
        assertEquals(R.drawable.btn_off, icon(settings, R.id.imgDownload));
    }

    @Test
    public void clearImageCache() {
        View settings = openSettings("13900000085");
        // The reset makes the wait below end only on a toast raised by this click. The test polls
        // with waitFor instead of reading the toast right after the click.
        ShadowToast.reset();
        settings.findViewById(R.id.tvClean).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindWechat() throws Exception {
        View settings = openSettings("13900000086");
        // The account row reads "bind" until an account is linked.
        assertEquals(main.getString(R.string.str_bind), ((TextView) settings.findViewById(R.id.tvAccount)).getText().toString());
        View account = open(settings, R.id.llBindAccount);
        TextView button = account.findViewById(R.id.btnSubmitWechat);
        assertEquals(main.getString(R.string.str_bind), button.getText().toString());
        assertTrue(button.isEnabled());
        button.performClick();
        settle();
        // the SDK hands the request to the WeChat app, which is not here: nothing answers
        assertEquals("com.tencent.mm", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        // With no answer, the page stays put and the server keeps the user unbound.
        assertTrue(top() instanceof BindingAccountFragment);
        assertFalse(ProfileFragmentTest.profile().getBoolean("isWechatBounded"));

        // once bound, the button says so and is off
        ProfileFragmentTest.api("POST", "api/bind/user", "{\"channel\":\"wx\",\"wx_open_id\":\"wx-86\"}");
        // Leaving and reopening the account page loads the binding again, now showing "bound" with
        // the button disabled.
        main.onBackPressed();
        settle();
        button = open(top().getView(), R.id.llBindAccount).findViewById(R.id.btnSubmitWechat);
        assertEquals(main.getString(R.string.str_bound), button.getText().toString());
        assertFalse(button.isEnabled());
        // Two backs return to the profile; passing the check builds the settings page again, whose
        // account row also says "bound".
        main.onBackPressed();
        main.onBackPressed();
        settle();
        assertEquals(main.getString(R.string.str_bound), ((TextView) parentCheckPassed().findViewById(R.id.tvAccount)).getText().toString());
    }

    /**
     * Sets the text directly, as typing would, so the field's text watchers still run.
     */
    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static String error(View page, int id) {
        // Null when the field carries no error; otherwise the message as a String so equals()
        // works.
        CharSequence error = ((EditText) page.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void bindAnotherPhoneNumber() throws Exception {
        View account = open(openSettings("13900000087"), R.id.llBindAccount);
        // Both the account page and the phone binding page start from the logged-in number.
        assertEquals("13900000087", ((TextView) account.findViewById(R.id.tv_phone_number)).getText().toString());
        View binding = open(account, R.id.btnPhone);
        assertTrue(top() instanceof PhoneBindingFragment);
        assertEquals("13900000087", ((TextView) binding.findViewById(R.id.et_phone_number)).getText().toString());
        // Submit and get-code stay off while the field holds the current number.
        assertFalse(binding.findViewById(R.id.btnSubmit).isEnabled());
        assertFalse(binding.findViewById(R.id.tvGetCode).isEnabled());

        type(binding, R.id.et_phone_number, "13900000187");
        // A different number enables submit.
        assertTrue(binding.findViewById(R.id.btnSubmit).isEnabled());
        clickForToast(binding.findViewById(R.id.tvGetCode));
        // clickForToast asks for a code; the code is then read back from the test server's record
        // for the new number.
        type(binding, R.id.et_sms_code, server.lastSmsCode("13900000187"));
        binding.findViewById(R.id.btnSubmit).performClick();
        settle();
        assertEquals(main.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        // On success the binding page is popped, and the new number shows in CurrentSession, on
        // the account page and in the server's profile.
        assertEquals("13900000187", CurrentSession.currentUser.getPhoneNumber());
        assertTrue(top() instanceof BindingAccountFragment);
        assertEquals("13900000187", ((TextView) top().getView().findViewById(R.id.tv_phone_number)).getText().toString());
        assertEquals("13900000187", ProfileFragmentTest.profile().getString("phone_number"));
    }

    @Test
    public void phoneBindingRefusesAMissingCodeAndATakenNumber() throws Exception {
        // Logging in with this number first makes it belong to another account before the second
        // user signs in.
        login("13900000287");
        View account = open(openSettings("13900000088"), R.id.llBindAccount);
        // the QQ row stays hidden
        assertEquals(View.GONE, account.findViewById(R.id.llQQ).getVisibility());
        View binding = open(account, R.id.btnPhone);
        type(binding, R.id.et_phone_number, "13900000287");
        // Submitting without a code marks the code field as required, already before any settle().
        binding.findViewById(R.id.btnSubmit).performClick();
        assertEquals(main.getString(R.string.str_require), error(binding, R.id.et_sms_code));

        clickForToast(binding.findViewById(R.id.tvGetCode));
        type(binding, R.id.et_sms_code, server.lastSmsCode("13900000287"));
        binding.findViewById(R.id.btnSubmit).performClick();
        settle();
        // With a valid code the server still refuses the taken number: a toast appears, the
        // binding page stays, and the profile keeps the old number.
        assertEquals(main.getString(R.string.str_mobile_already_binding), ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof PhoneBindingFragment);
        assertEquals("13900000088", ProfileFragmentTest.profile().getString("phone_number"));
    }

    @Test
    public void sendFeedback() {
        View settings = openSettings("13900000089");
        View form = open(settings, R.id.llFeedback);
        type(form, R.id.etSubject, "Audio");
        type(form, R.id.etEmail, "parent@example.com");
        type(form, R.id.etFeedback, "The story stops.");
        ShadowToast.reset();
        // A valid subject, email and message are sent; afterwards the form is popped back to
        // settings.
        form.findViewById(R.id.btnSubmit).performClick();
        settle();
        // the server's thanks
        assertTrue(ShadowToast.getTextOfLatestToast().matches(".*(反馈|feedback).*"));
        assertTrue(top() instanceof SettingFragment);
    }

    @Test
    public void feedbackRefusesAnEmptyMessageOrABadEmail() {
        View form = open(openSettings("13900000189"), R.id.llFeedback);
        ShadowToast.reset();
        type(form, R.id.etSubject, "Audio");
        // An address with no domain suffix gets the invalid-email error; the message is not empty,
        // so only the email fails.
        type(form, R.id.etEmail, "parent@example");
        type(form, R.id.etFeedback, "x");
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals(main.getString(R.string.str_invalid_email), error(form, R.id.etEmail));
        type(form, R.id.etEmail, "parent@example.com");
        // With a valid email, an empty message gets the required error, no toast appears and the
        // form stays on top.
        type(form, R.id.etFeedback, "");
        form.findViewById(R.id.btnSubmit).performClick();
        settle();
        assertEquals(main.getString(R.string.str_require), error(form, R.id.etFeedback));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof FeedbackFragment);
    }

    @Test
    public void readAboutUs() {
        View about = open(openSettings("13900000090"), R.id.llAbout);
        String text = ((TextView) about.findViewById(R.id.tvAbout)).getText().toString();
        // The text must name the version and the current year, read from the clock when the test
        // runs.
        assertTrue(text.contains("1.0.3"));
        assertTrue(text.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
    }
}
