/*
 * Tests redeeming a locked home story with pearls and provides helpers that other tests use to tap
 * home rows and to buy a story. A tap on a row's add icon opens the redeem dialog on MainActivity.
 * With too few pearls its button asks for a recharge and leads to one, after which the same button
 * confirms the purchase. buyStory chains these steps for tests that need an owned story.
 */
package bst.bluelion.story.views.dailogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.activities.PurchasePearletActivityTest;

import org.junit.Test;

public class RedeemStoryDialogTest extends AppTest {

    /** Taps "+" on the Home row titled title. */
    public static void tapAddOnHome(MainActivity main, int listId, String title) {
        tapOnHome(main, listId, title, R.id.imgAdd);
    }

    /** Taps the view id on the Home row titled title. */
    public static void tapOnHome(MainActivity main, int listId, String title, int id) {
        RecyclerView list = main.findViewById(listId);
        list.measure(0, 0);
        // Measuring and laying out inside a wide fixed frame binds view holders for the rows
        // searched below, so the lookup by position finds them.
        list.layout(0, 0, 5000, 1000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            // Rows are matched by their shown title, and the first match is tapped before
            // returning.
            if (((TextView) h.itemView.findViewById(R.id.tvTitle)).getText().toString().equals(title)) {
                h.itemView.findViewById(id).performClick();
                settle();
                return;
            }
        }
        // Reaching here means no bound row carried the title.
        throw new AssertionError("no row " + title);
    }

    /** Buys "Little Red Riding Hood" (15 pearls) from Home after recharging 60 pearls through the dialog. */
    public static void buyStory(MainActivity main) {
        tapAddOnHome(main, R.id.rc_recommend_story, "Little Red Riding Hood");
        main.redeemStoryDialog.findViewById(R.id.btn_submit).performClick();
        // Recharge option 0 adds 60 pearls, as the test below shows, enough for the 15-pearl
        // story.
        PurchasePearletActivityTest.recharge(main, 0, true);
        main.redeemStoryDialog.findViewById(R.id.btn_submit).performClick();
        settle();
    }

    @Test
    public void redeemLockedHomeStoryAfterRechargingFromTheDialog() {
        MainActivity main = openMain("13800000591");
        tapAddOnHome(main, R.id.rc_recommend_story, "Little Red Riding Hood");
        RedeemStoryDialog dialog = main.redeemStoryDialog;
        assertTrue(dialog.isShowing());
        TextView submit = dialog.findViewById(R.id.btn_submit);
        assertEquals(main.getString(R.string.please_recharge), submit.getText().toString());
        // The story costs 15 pearls and the user has too few, hence the recharge label.
        assertEquals("15", ((TextView) dialog.findViewById(R.id.tv_story_pearlet)).getText().toString());
        submit.performClick();
        PurchasePearletActivityTest.recharge(main, 0, true);
        assertEquals("60", ((TextView) dialog.findViewById(R.id.tv_remaining_pearlet)).getText().toString());
        // After the recharge the same button turns into the purchase confirmation.
        assertEquals(main.getString(R.string.str_confirm_purchase), submit.getText().toString());

        submit.performClick();
        settle();
        assertFalse(dialog.isShowing());
        // A successful purchase hands on to the add-to-playlist dialog.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("AddToPlayListDialog"));
        // 60 recharged minus 15 spent leaves 45 in the session user.
        assertEquals(45, bst.bluelion.story.utils.CurrentSession.currentUser.getTotalPearlet());
    }
}
