/*
 * Tests drama-event enrolment. The first drama is opened from the events tab, the enrolment dialog
 * is filled and submitted, and the payment step from PurchasePearletActivityTest either succeeds
 * or is left open. The public static helpers main, firstDrama and enrollAndPay are shared with
 * other tests and must run in that order, because enrollAndPay reads the dialog that the enrol tap
 * stored on MainActivity. The controller is kept rather than the bare activity because the payment
 * result arrives through the activity's resume. The cases cover a second phone verified by SMS
 * code, the validation toasts, a session with no loaded user, guests and the VIP price.
 */
package bst.bluelion.story.views.dailogs;

import static bst.bluelion.story.views.activities.PurchasePearletActivityTest.row;
import static bst.bluelion.story.views.fragments.DramaFragmentTest.eventsTab;
import static bst.bluelion.story.views.fragments.DramaFragmentTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.views.activities.LoginActivity;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.activities.PurchasePearletActivityTest;
import bst.bluelion.story.views.activities.SubscribeMemberActivity;
import bst.bluelion.story.views.activities.SubscribeMemberActivityTest;
import bst.bluelion.story.views.fragments.MyDramaFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class EnrollmentDialogTest extends AppTest {

    /** The main screen after a login, with its controller (the enrolment's WeChat result comes in its onResume). */
    public static ActivityController<MainActivity> main(String phone) {
        // Logs in before building, so the main screen starts signed in; the settle then lets its
        // startup requests answer.
        login(phone);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return c;
    }

    /** Opens the first drama event from the events tab. */
    public static View firstDrama(MainActivity main) {
        // Opening the row replaces the content, and top returns the view now on top, which holds
        // the enrol buttons.
        row(eventsTab(main, false).findViewById(R.id.rc_event), 0).performClick();
        settle();
        return top(main);
    }

    /**
     * Writing through setText fires the dialog's text watchers just as typing would, which is what
     * toggles the code row.
     */
    static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /** Fills the open enrolment dialog (bound phone kept), submits, pays; paid plays WeChat's success. */
    public static Dialog enrollAndPay(ActivityController<MainActivity> c, String parent, int children, boolean paid) {
        EnrollmentDialog d = c.get().enrollmentDialog;
        type(d, R.id.et_parent_name, parent);
        type(d, R.id.et_number_of_baby, String.valueOf(children));
        d.findViewById(R.id.btn_submit).performClick();
        settle();
        return PurchasePearletActivityTest.pay(c, paid);
    }

    @Test
    public void enrollAChildWithAnotherPhoneAndPay() {
        ActivityController<MainActivity> c = main("13800000681");
        MainActivity main = c.get();
        firstDrama(main).findViewById(R.id.rl_enroll).performClick();
        EnrollmentDialog d = main.enrollmentDialog;
        // The dialog pre-fills the account's phone, and for that phone no code row is needed.
        assertEquals("13800000681", ((TextView) d.findViewById(R.id.et_contact_phone)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.rl_get_code).getVisibility());
        type(d, R.id.et_contact_phone, "13900000681");
        // Changing the phone reveals the code row, so any phone other than the account's must be
        // verified.
        assertEquals(View.VISIBLE, d.findViewById(R.id.rl_get_code).getVisibility());
        d.findViewById(R.id.tv_get_sms_code).performClick();
        settle();
        assertEquals(main.getString(R.string.msg_get_sms_success), ShadowToast.getTextOfLatestToast());
        // The test server records the code it sent, and that code is typed back in.
        type(d, R.id.et_sms_code, server.lastSmsCode("13900000681"));
        Dialog pay = enrollAndPay(c, "Mrs Li", 2, true);
        // Two children come to 240.0, that is 120.0 per child at the regular price.
        assertEquals(main.getString(R.string.amount_format, "240.0"), ((TextView) pay.findViewById(R.id.tvAmount)).getText().toString());
        assertFalse(pay.isShowing());
        assertEquals(main.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        // After payment the main screen switches to my dramas, whose first ticket is the drama
        // just enrolled for.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_container) instanceof MyDramaFragment);
        View ticket = row(top(main).findViewById(R.id.rc_playlist), 0);
        assertEquals("儿童剧《三只小猪》", ((TextView) ticket.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void enrollmentDialogChecksAndUnpaidStaysPending() {
        ActivityController<MainActivity> c = main("13800000682");
        MainActivity main = c.get();
        firstDrama(main).findViewById(R.id.rl_enroll).performClick();
        EnrollmentDialog d = main.enrollmentDialog;
        // The checks run in order: the parent name on submit, then the phone on the code button,
        // then the SMS code on submit.
        d.findViewById(R.id.btn_submit).performClick();
        assertEquals(main.getString(R.string.please_input_parent_name), ShadowToast.getTextOfLatestToast());
        type(d, R.id.et_parent_name, "Mr Wang");
        type(d, R.id.et_contact_phone, "");
        d.findViewById(R.id.tv_get_sms_code).performClick();
        assertEquals(main.getString(R.string.please_input_phone_number), ShadowToast.getTextOfLatestToast());
        type(d, R.id.et_contact_phone, "13900000682");
        d.findViewById(R.id.btn_submit).performClick();
        assertEquals(main.getString(R.string.please_input_sms_code), ShadowToast.getTextOfLatestToast());
        type(d, R.id.et_sms_code, "000000");
        type(d, R.id.et_number_of_baby, "1");
        d.findViewById(R.id.btn_submit).performClick();
        settle();
        // The server rejects the wrong code and its message is shown as it is, while the dialog
        // stays open for a retry.
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        // Switching back to the account's phone drops the code requirement, so the enrolment goes
        // through to payment.
        type(d, R.id.et_contact_phone, "13800000682");
        Dialog pay = enrollAndPay(c, "Mr Wang", 1, false);
        assertTrue(pay.isShowing());
        // The unpaid payment is abandoned, so my dramas shows its empty view.
        main.onBackPressed();
        main.openMyDramaPage();
        settle();
        assertEquals(View.VISIBLE, top(main).findViewById(R.id.llEmpty).getVisibility());
    }

    @Test
    public void enrollBeforeTheUserIsLoaded() {
        ActivityController<MainActivity> c = main("13800000684");
        MainActivity main = c.get();
        View event = firstDrama(main);
        // Logged in, but the profile call has not brought the user (as after an offline start).
        CurrentSession.currentUser = null;
        event.findViewById(R.id.rl_enroll).performClick();
        EnrollmentDialog d = main.enrollmentDialog;
        type(d, R.id.et_contact_phone, "13900000684");
        // Even with no session user to compare against, a different phone still shows the code
        // row.
        assertEquals(View.VISIBLE, d.findViewById(R.id.rl_get_code).getVisibility());
        d.findViewById(R.id.tv_get_sms_code).performClick();
        settle();
        type(d, R.id.et_sms_code, server.lastSmsCode("13900000684"));
        enrollAndPay(c, "Mr Chen", 1, true);
        assertEquals(main.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enrollNeedsLoginAndVipPriceNeedsVip() {
        MainActivity guest = openMain(null);
        firstDrama(guest).findViewById(R.id.rl_enroll).performClick();
        // A guest's enrol tap goes to login instead of opening the dialog.
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        ActivityController<MainActivity> c = main("13800000683");
        MainActivity main = c.get();
        View event = firstDrama(main);
        event.findViewById(R.id.btn_subscribe_vip).performClick();
        // Subscribing is offered as a separate screen for a non-member.
        assertEquals(SubscribeMemberActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        event.findViewById(R.id.rl_vip_enroll).performClick();
        // Completes the membership as paid, which changes the event view in place.
        SubscribeMemberActivityTest.subscribe(main, true);
        // Once the user is a member, the regular enrol and subscribe rows hide, leaving only VIP
        // enrolment.
        assertEquals(View.GONE, event.findViewById(R.id.rl_enroll).getVisibility());
        assertEquals(View.GONE, event.findViewById(R.id.rl_subscribe).getVisibility());
        event.findViewById(R.id.rl_vip_enroll).performClick();
        Dialog pay = enrollAndPay(c, "Ms Zhao", 1, false);
        // One child at the VIP price is 99.0, against 120.0 per child at the regular price.
        assertEquals(main.getString(R.string.amount_format, "99.0"), ((TextView) pay.findViewById(R.id.tvAmount)).getText().toString());
    }
}
