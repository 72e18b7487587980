/*
 * Tests the purchase history page reached from profile grid row 3, which lists bought single
 * stories on its first tab and bought series on its second. titles reads one text view from every
 * adapter row, and purchases opens the page and returns its view. The single test buys a story,
 * checks both tabs, opens the add-to-playlist dialog from a bought row, then redeems a series from
 * Home and finds it on the series tab.
 */
package bst.bluelion.story.views.fragments;

import static bst.bluelion.story.views.activities.PurchasePearletActivityTest.openProfile;
import static bst.bluelion.story.views.activities.PurchasePearletActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.dailogs.RedeemStoryDialogTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PurchaseHisFragmentTest extends AppTest {

    /**
     * Returns the text of view id at every adapter position, in adapter order;
     * RechargeHistoryFragmentTest reuses it for its price column.
     */
    static List<String> titles(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        return out;
    }

    /** Opens the purchase history from the profile menu and returns its view. */
    static View purchases(MainActivity main) {
        openProfile(main);
        // Row 3 of the profile menu grid is the purchase history entry; settle lets
        // purchaseHisFragment load before its view is returned.
        row(main.findViewById(R.id.rlv_grid), 3).performClick();
        settle();
        return main.purchaseHisFragment.getView();
    }

    @Test
    public void purchasedStoriesAndSeriesListedFromProfileMenu() {
        MainActivity main = openMain("13800000621");
        RedeemStoryDialogTest.buyStory(main);
        View page = purchases(main);
        RecyclerView list = page.findViewById(R.id.rc_list);
        assertTrue(titles(list, R.id.tvName).contains("Little Red Riding Hood"));
        TabLayout tabs = page.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        // No series has been bought yet, so the series tab shows the empty text and hides the
        // list.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvNoData).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        tabs.getTabAt(0).select();
        row(list, 0).findViewById(R.id.tvAddPlayList).performClick();
        settle();
        android.support.v4.app.DialogFragment add = (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AddToPlayListDialog");
        assertNotNull(add);

        // The dialog is dismissed and the page left before backToHome, so Home is reachable for
        // the series purchase.
        add.dismiss();
        main.onBackPressed();
        settle();
        main.backToHome();
        RedeemStoryDialogTest.tapOnHome(main, R.id.rc_recommend_story, "Forest Adventures", R.id.cardView);
        DramaFragmentTest.top(main).findViewById(R.id.tvAddPlayList).performClick();
        settle();
        // The series is redeemed from Home at 15 pearls.
        assertEquals("15", ((TextView) main.redeemStoryDialog.findViewById(R.id.tv_story_pearlet)).getText().toString());
        main.redeemStoryDialog.findViewById(R.id.btn_submit).performClick();
        settle();
        // The page is opened again so the series tab reloads with the new purchase.
        page = purchases(main);
        ((TabLayout) page.findViewById(R.id.tabLayout)).getTabAt(1).select();
        View series = row(page.findViewById(R.id.rc_list), 0);
        // The series row title is the str_story_title string, a space, then the series name.
        assertEquals(main.getString(R.string.str_story_title) + " Forest Adventures", ((TextView) series.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(3, ((android.view.ViewGroup) series.findViewById(R.id.llContainer)).getChildCount());
    }
}
