/*
 * Tests the search page opened from the Home search field: keyword search, search without a
 * connection, and search by a popular tag. The search input lives in the fragment in
 * searching_container, while results open in another fragment in rl_fragment_container. top
 * returns whatever fragment currently sits in a container. Back-stack counts show what is open:
 * one entry is the search page alone, and zero means it has closed.
 */
package bst.bluelion.story.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.views.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Search by keyword and by a popular tag.
 */
public class SearchingFragmentTest extends AppTest {

    private static Fragment top(MainActivity main, int container) {
        return main.getSupportFragmentManager().findFragmentById(container);
    }

    private static View openSearch(MainActivity main) {
        main.homeFragment.getView().findViewById(R.id.etSearch).performClick();
        settle();
        return top(main, R.id.searching_container).getView();
    }

    /**
     * settle runs after the list lookup so rows get bound; findViewHolderForAdapterPosition
     * returns null for a row that is not bound.
     */
    private static String firstTitle(MainActivity main) {
        RecyclerView list = top(main, R.id.rl_fragment_container).getView().findViewById(R.id.rc_list_cat);
        settle();
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName)).getText().toString();
    }

    @Test
    public void keywordSearchListsMatchesOrSaysNothingFound() {
        MainActivity main = openMain(null);
        View search = openSearch(main);
        ((EditText) search.findViewById(R.id.etSearch)).setText("rabbit");
        search.findViewById(R.id.tvSearch).performClick();
        settle();
        View results = top(main, R.id.rl_fragment_container).getView();
        assertEquals(main.getString(R.string.str_search), ((TextView) results.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("The Little Rabbit", firstTitle(main));
        // The results page turns off pull-to-refresh.
        assertFalse(((SwipeRefreshLayout) results.findViewById(R.id.refresh)).isEnabled());
        // Back closes only the results and leaves the search page with its field.
        main.onBackPressed();
        settle();

        ((EditText) search.findViewById(R.id.etSearch)).setText("zebra");
        search.findViewById(R.id.tvSearch).performClick();
        settle();
        // A keyword with no matches toasts instead of opening results, so the back stack keeps
        // only the search page.
        assertEquals(main.getString(R.string.str_result_no_found), ShadowToast.getTextOfLatestToast());
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        ((EditText) search.findViewById(R.id.etSearch)).setText(" ");
        search.findViewById(R.id.tvSearch).performClick();
        // A keyword made only of a space counts as empty and puts an error on the field instead of
        // searching.
        assertEquals(main.getString(R.string.str_require), ((EditText) search.findViewById(R.id.etSearch)).getError().toString());

        // The page's own back button pops it, leaving nothing on the back stack.
        search.findViewById(R.id.imgBack).performClick();
        settle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void searchNeedsAConnection() {
        MainActivity main = openMain(null);
        View search = openSearch(main);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connection is removed by clearing all networks and the active network info.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        ((EditText) search.findViewById(R.id.etSearch)).setText("rabbit");
        search.findViewById(R.id.tvSearch).performClick();
        settle();
        assertEquals(main.getString(R.string.str_no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        // Resetting toasts means the next check passes only on a fresh toast. Offline, tapping the
        // Home search field toasts and does not push the search page.
        ShadowToast.reset();
        main.onBackPressed();
        settle();
        main.homeFragment.getView().findViewById(R.id.etSearch).performClick();
        settle();
        assertEquals(main.getString(R.string.str_no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void popularTagListsItsStories() {
        MainActivity main = openMain(null);
        View search = openSearch(main);
        RecyclerView tags = search.findViewById(R.id.rc_popular);
        settle();
        assertEquals(5, tags.getAdapter().getItemCount());
        // After a connectivity broadcast the tag list still has one item decoration, so a repeated
        // load does not add a second one.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals(1, tags.getItemDecorationCount());
        // Tapping the first tag opens the same results page as a keyword search.
        tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName).performClick();
        settle();
        View results = top(main, R.id.rl_fragment_container).getView();
        assertEquals(main.getString(R.string.str_search), ((TextView) results.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("The Three Little Pigs", firstTitle(main));
    }
}
