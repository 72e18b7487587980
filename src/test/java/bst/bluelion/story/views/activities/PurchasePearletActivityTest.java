/*
 * Tests pearl recharge and provides payment helpers that SubscribeMemberActivityTest reuses.
 * payOnPage builds the activity that MainActivity just started, grants two permissions, lets the
 * caller pick, submits and passes to pay. pay taps the dialog's pay button, which only toasts that
 * WeChat is missing. It then optionally sets WXPayEntryActivity.errCode and pauses and resumes the
 * page, as on return from the payment app. If the page finished, its result code and intent go
 * back to main so main can refresh the profile.
 */
package bst.bluelion.story.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.views.dailogs.PaymentDialog;
import bst.bluelion.story.wxapi.WXPayEntryActivity;

import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PurchasePearletActivityTest extends AppTest {

    /** Opens the profile tab as the user taps it. */
    public static void openProfile(MainActivity main) {
        // Clicks the nav item view itself rather than setting the selected id, so the path of a
        // real tap is used.
        main.findViewById(R.id.itemProfile).performClick();
        settle();
    }

    /** The laid-out row i of a list. */
    public static android.view.View row(RecyclerView list, int i) {
        // A RecyclerView creates view holders only during layout. A 1000 by 5000 layout leaves
        // room for the rows; without it findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Taps pay on the payment dialog; no WeChat app is here, so nothing is sent. With paid, WeChat
     * reports success (errCode 0) before the paying screen resumes.
     */
    public static Dialog pay(ActivityController<? extends Activity> c, boolean paid) {
        Dialog pay = ShadowDialog.getLatestDialog();
        // Fails at once if submit opened another dialog or none.
        assertTrue(pay instanceof PaymentDialog);
        pay.findViewById(R.id.btnPay).performClick();
        settle();
        assertEquals(c.get().getString(R.string.msg_wechat_not_installed), ShadowToast.getTextOfLatestToast());
        // errCode 0 means success. When paid is false the field is left unchanged, so a caller can
        // set a failure code itself.
        if (paid) WXPayEntryActivity.errCode = 0;
        // Pause and resume stand in for returning from the payment app, when the tests expect the
        // page to act on errCode.
        c.pause().resume();
        settle();
        return pay;
    }

    /**
     * On the paying page main started: grants the permissions, picks, submits and pays; the
     * result (if any) goes back to main.
     */
    public static <T extends Activity> T payOnPage(MainActivity main, Class<T> type, Consumer<T> pick, int submit, boolean paid) {
        // Consumes the intent main started, so the caller must have triggered the paying page just
        // before.
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityController<T> c = Robolectric.buildActivity(type, started).setup();
        T page = c.get();
        settle();
        // Permissions are granted before submit so that submit goes straight to the payment dialog
        // instead of asking for them.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pick.accept(page);
        click(page, submit);
        pay(c, paid);
        // Only a finished page has a result to pass on. After a failed payment the page stays open
        // and main receives nothing.
        if (page.isFinishing()) {
            shadowOf(main).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            settle();
        }
        return page;
    }

    /**
     * Picks the package in the given row of the list, then submits with btnSubmit.
     */
    public static PurchasePearletActivity recharge(MainActivity main, int row, boolean paid) {
        return payOnPage(main, PurchasePearletActivity.class, p -> row(p.findViewById(R.id.rcList), row).performClick(), R.id.btnSubmit, paid);
    }

    @Test
    public void rechargeFromProfileAddsPearlsAfterWechatPays() {
        MainActivity main = openMain("13800000601");
        openProfile(main);
        click(main, R.id.tvCharge);
        // Paying for row 1 leaves the profile showing 300 pearls once main has received the
        // result.
        PurchasePearletActivity page = recharge(main, 1, true);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("300", ((TextView) main.findViewById(R.id.tv_pearlet)).getText().toString());
    }

    /**
     * Several steps are checked in turn. Submit with no package only toasts. After row 2, submit
     * asks for two permissions, and denying them keeps the payment dialog away. Granting them
     * opens the dialog at 68.00. A failed payment leaves the page and the dialog open and the
     * balance at 0.
     */
    @Test
    public void rechargeNeedsAPackageThePermissionsAndAPaidOrder() {
        MainActivity main = openMain("13800000602");
        openProfile(main);
        click(main, R.id.tvCharge);
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityController<PurchasePearletActivity> c = Robolectric.buildActivity(PurchasePearletActivity.class, started).setup();
        PurchasePearletActivity page = c.get();
        settle();
        click(page, R.id.tvFAQ);
        assertEquals("Coming soon!", ShadowToast.getTextOfLatestToast());
        click(page, R.id.btnSubmit);
        assertEquals(page.getString(R.string.str_select_pearlet), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof PaymentDialog);

        row(page.findViewById(R.id.rcList), 2).performClick();
        click(page, R.id.btnSubmit);
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(ShadowDialog.getLatestDialog() instanceof PaymentDialog);

        shadowOf(page.getApplication()).grantPermissions(asked);
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(page.getString(R.string.amount_format, "68.00"), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvAmount)).getText().toString());
        Dialog pay = pay(c, false);
        // -1 marks a failed payment, and another pause and resume must not finish the page.
        WXPayEntryActivity.errCode = -1;
        c.pause().resume();
        settle();
        assertFalse(page.isFinishing());
        assertTrue(pay.isShowing());
        // The page is destroyed without a result and profile is reopened, which shows nothing was
        // credited.
        c.pause().stop().destroy();
        openProfile(main);
        assertEquals("0", ((TextView) main.findViewById(R.id.tv_pearlet)).getText().toString());
    }
}
