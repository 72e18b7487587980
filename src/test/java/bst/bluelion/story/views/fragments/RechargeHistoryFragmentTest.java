/*
 * Tests the history page opened from profile grid row 5. It has a pearl tab with time sorting and
 * a filter popup, and a VIP tab. The pearl test makes one spend and one recharge, then checks
 * their order, the reversed order and an expense filter. The VIP test subscribes and checks that
 * the plan is listed on the second tab.
 */
package bst.bluelion.story.views.fragments;

import static bst.bluelion.story.views.activities.PurchasePearletActivityTest.openProfile;
import static bst.bluelion.story.views.fragments.PurchaseHisFragmentTest.titles;
import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.activities.PurchasePearletActivityTest;
import bst.bluelion.story.views.activities.SubscribeMemberActivityTest;
import bst.bluelion.story.views.dailogs.RedeemStoryDialogTest;

import java.util.Arrays;

import org.junit.Test;

public class RechargeHistoryFragmentTest extends AppTest {

    @Test
    public void pearlHistorySortsAndFilters() {
        MainActivity main = openMain("13800000631");
        // The redeem dialog is opened on a story, submitted, and after the recharge submitted
        // again. This leaves one +60 recharge followed by one 15-pearl spend.
        RedeemStoryDialogTest.tapAddOnHome(main, R.id.rc_recommend_story, "Little Red Riding Hood");
        main.redeemStoryDialog.findViewById(R.id.btn_submit).performClick();
        PurchasePearletActivityTest.recharge(main, 0, true);
        try {
            // If both records fell in the same whole second they would share a timestamp, and the
            // order checked below would not be fixed.
            Thread.sleep(1100);   // the history keeps whole seconds
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        main.redeemStoryDialog.findViewById(R.id.btn_submit).performClick();
        settle();
        openProfile(main);
        PurchasePearletActivityTest.row(main.findViewById(R.id.rlv_grid), 5).performClick();
        settle();
        View page = main.findViewById(R.id.searching_container);
        RecyclerView pearls = page.findViewById(R.id.rc_list_pearlet);
        // Newest comes first by default: the 15-pearl spend happened after the +60 recharge.
        assertEquals(Arrays.asList("15", "+60"), titles(pearls, R.id.tvPrice));

        // Tapping the time header reverses the order to oldest first.
        page.findViewById(R.id.tvOrderTime).performClick();
        assertEquals(Arrays.asList("+60", "15"), titles(pearls, R.id.tvPrice));

        page.findViewById(R.id.tvFilter).performClick();
        View popup = org.robolectric.Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        // Both records fall within 7 days, so choosing expense is what drops the +60 recharge.
        popup.findViewById(R.id.tvExpense).performClick();
        popup.findViewById(R.id.tv7Days).performClick();
        popup.findViewById(R.id.tvConfirm).performClick();
        settle();
        assertEquals(Arrays.asList("15"), titles(pearls, R.id.tvPrice));

    }

    @Test
    public void vipHistoryListsTheSubscription() {
        MainActivity main = openMain("13800000632");
        openProfile(main);
        click(main, R.id.llSub);
        // After subscribing, the history opens with the pearl tab empty.
        SubscribeMemberActivityTest.subscribe(main, true);
        PurchasePearletActivityTest.row(main.findViewById(R.id.rlv_grid), 5).performClick();
        settle();
        View page = main.findViewById(R.id.searching_container);
        assertEquals(View.VISIBLE, page.findViewById(R.id.llEmpty).getVisibility());
        ((TabLayout) page.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertEquals(View.VISIBLE, page.findViewById(R.id.llVIP).getVisibility());
        // The subscription appears on the VIP tab as Yearly VIP at 298.00.
        assertEquals(Arrays.asList("Yearly VIP"), titles(page.findViewById(R.id.rc_list_vip), R.id.tvName));
        assertEquals(Arrays.asList("298.00"), titles(page.findViewById(R.id.rc_list_vip), R.id.tvPrice));
    }
}
