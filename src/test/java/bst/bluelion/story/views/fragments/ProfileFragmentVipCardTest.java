/*
 * Buys one story with RedeemStoryDialogTest.buyStory, then opens the profile with
 * PurchasePearletActivityTest.openProfile to check the pearl balance and membership card.
 */
package bst.bluelion.story.views.fragments;

import static bst.bluelion.story.views.activities.PurchasePearletActivityTest.openProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.dailogs.RedeemStoryDialogTest;

import org.junit.Test;

public class ProfileFragmentVipCardTest extends AppTest {

    @Test
    public void profileCardShowsBalanceAndNormalMembership() {
        MainActivity main = openMain("13800000641");
        RedeemStoryDialogTest.buyStory(main);
        openProfile(main);
        // After the purchase the balance reads 45. A normal member has no tv_member_vip_plan view
        // at all, and tapping the card starts SubscribeMemberActivity.
        assertEquals("45", ((TextView) main.findViewById(R.id.tv_pearlet)).getText().toString());
        assertNull(main.findViewById(R.id.tv_member_vip_plan));
        main.findViewById(R.id.llSub).performClick();
        assertEquals("bst.bluelion.story.views.activities.SubscribeMemberActivity",
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
