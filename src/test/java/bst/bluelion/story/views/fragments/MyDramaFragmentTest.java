/*
 * Follows a user from an empty My dramas page to an enrolled drama and its ticket. The activity
 * comes from EnrollmentDialogTest.main, and its controller is what enrollAndPay is given. Profile
 * grid item 4 opens My dramas, btnGo leads to the events, and the first drama is enrolled and
 * paid. After two back presses the page is opened again, and the first row's tvUse shows the
 * ticket.
 */
package bst.bluelion.story.views.fragments;

import static bst.bluelion.story.views.activities.PurchasePearletActivityTest.openProfile;
import static bst.bluelion.story.views.activities.PurchasePearletActivityTest.row;
import static bst.bluelion.story.views.fragments.DramaFragmentTest.text;
import static bst.bluelion.story.views.fragments.DramaFragmentTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.dailogs.EnrollmentDialogTest;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MyDramaFragmentTest extends AppTest {

    @Test
    public void myDramasShowTheTicket() {
        ActivityController<MainActivity> c = EnrollmentDialogTest.main("13800000691");
        MainActivity main = c.get();
        openProfile(main);
        // Grid item 4 of the profile opens My dramas, which shows llEmpty before any enrollment.
        row(main.findViewById(R.id.rlv_grid), 4).performClick();
        settle();
        assertEquals(View.VISIBLE, top(main).findViewById(R.id.llEmpty).getVisibility());
        top(main).findViewById(R.id.btnGo).performClick();
        settle();
        EnrollmentDialogTest.firstDrama(main).findViewById(R.id.rl_enroll).performClick();
        // Enrolls one parent with 3 children and pays; the ticket below must show that parent
        // name, the phone passed to EnrollmentDialogTest.main, and 3.
        EnrollmentDialogTest.enrollAndPay(c, "Mrs Chen", 3, true);
        main.onBackPressed();
        main.onBackPressed();
        openProfile(main);
        row(main.findViewById(R.id.rlv_grid), 4).performClick();
        settle();
        row(top(main).findViewById(R.id.rc_playlist), 0).findViewById(R.id.tvUse).performClick();
        // The ticket is read from the root view of the latest dialog's tvParentName, and its
        // barcode text must start with EN.
        View ticket = ShadowDialog.getLatestDialog().findViewById(R.id.tvParentName).getRootView();
        assertEquals("Mrs Chen", text(ticket, R.id.tvParentName));
        assertEquals("13800000691", text(ticket, R.id.tvParentPhone));
        assertEquals("3", text(ticket, R.id.tvBabyNum));
        assertTrue(text(ticket, R.id.tv_barcode).startsWith("EN"));
    }
}
