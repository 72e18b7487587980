/*
 * Tests buying a membership, mostly through the shared payOnPage flow. The subscribe helper
 * submits without picking anything, so it buys whatever plan the page has selected on opening; the
 * first test shows this ends as the yearly plan. Other tests cover the agreement page, the plan
 * check, the failed order, the guest redirect to login, and the redeem dialog closing after a
 * purchase.
 */
package bst.bluelion.story.views.activities;

import static bst.bluelion.story.views.activities.PurchasePearletActivityTest.openProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.views.dailogs.PaymentDialog;
import bst.bluelion.story.views.dailogs.RedeemStoryDialogTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SubscribeMemberActivityTest extends AppTest {

    public static SubscribeMemberActivity subscribe(MainActivity main, boolean paid) {
        // The empty picker leaves the plan as the page opened it, and btn_submit is this page's
        // submit button.
        return PurchasePearletActivityTest.payOnPage(main, SubscribeMemberActivity.class, p -> { }, R.id.btn_submit, paid);
    }

    @Test
    public void subscribeYearlyFromProfileCard() {
        MainActivity main = openMain("13800000611");
        openProfile(main);
        click(main, R.id.llSub);
        SubscribeMemberActivity page = subscribe(main, true);
        assertEquals(page.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(main.getString(R.string.str_yearly), ((TextView) main.findViewById(R.id.tv_member_vip_plan)).getText().toString());
        assertTrue(CurrentSession.currentUser.isVipValid());
        // The expiry is compared with today plus one year in yyyy-MM-dd form, so the check follows
        // the current date.
        java.util.Calendar till = java.util.Calendar.getInstance();
        till.add(java.util.Calendar.YEAR, 1);
        assertEquals(main.getString(R.string.valid_till, android.text.format.DateFormat.format("yyyy-MM-dd", till).toString()),
                ((TextView) main.findViewById(R.id.tv_member_vip_expired)).getText().toString());
    }

    @Test
    public void agreementThenSubmitNeedsAPlanALoginAndAPaidOrder() {
        MainActivity main = openMain("13800000613");
        openProfile(main);
        click(main, R.id.llSub);
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityController<SubscribeMemberActivity> c = Robolectric.buildActivity(SubscribeMemberActivity.class, started).setup();
        SubscribeMemberActivity page = c.get();
        settle();
        // The agreement link opens AgreementActivity, and its back arrow finishes it.
        click(page, R.id.tv_agreement);
        Intent agreement = shadowOf(page).getNextStartedActivity();
        AgreementActivity shown = Robolectric.buildActivity(AgreementActivity.class, agreement).setup().get();
        click(shown, R.id.imgBack);
        assertTrue(shown.isFinishing());

        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.view.ViewGroup plans = page.findViewById(R.id.ll_price);
        // The third card shows a total of 298. Tapping it and submitting only gives the
        // select-plan toast and no payment dialog, while the first card opens the dialog at 30.
        assertEquals("298", ((TextView) plans.getChildAt(2).findViewById(R.id.tvTotal)).getText().toString());
        plans.getChildAt(2).performClick();
        click(page, R.id.btn_submit);
        assertEquals(page.getString(R.string.msg_please_select_plan), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof PaymentDialog);

        plans.getChildAt(0).performClick();
        click(page, R.id.btn_submit);
        assertEquals(page.getString(R.string.amount_format, "30"), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvAmount)).getText().toString());
        // An unpaid order leaves the page open. After it is destroyed, profile shows no VIP and
        // has no plan view.
        PurchasePearletActivityTest.pay(c, false);
        assertFalse(page.isFinishing());
        c.pause().stop().destroy();
        openProfile(main);
        assertFalse(CurrentSession.currentUser.isVip());
        assertTrue(main.findViewById(R.id.tv_member_vip_plan) == null);

        // With the session marked logged out, submit sends a guest to login for a result, and the
        // test fixes the request code at 46.
        CurrentSession.isLoggedIn = false;
        SubscribeMemberActivity guest = Robolectric.buildActivity(SubscribeMemberActivity.class).setup().get();
        settle();
        click(guest, R.id.btn_submit);
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(guest).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(46, login.requestCode);
    }

    @Test
    public void subscribingFromTheRedeemDialogClosesIt() {
        MainActivity main = openMain("13800000614");
        RedeemStoryDialogTest.tapAddOnHome(main, R.id.rc_recommend_story, "Little Red Riding Hood");
        main.redeemStoryDialog.findViewById(R.id.tv_goto_subscribe).performClick();
        subscribe(main, true);
        assertFalse(main.redeemStoryDialog.isShowing());
        RedeemStoryDialogTest.tapAddOnHome(main, R.id.rc_recommend_story, "Little Red Riding Hood");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("AddToPlayListDialog") != null);
    }
}
