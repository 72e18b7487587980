/*
 * Tests the events tab, whose pager holds DramaFragment pages for dramas and for camps, and
 * provides helpers that other tests import statically. eventsTab taps the tab and its drama or
 * camp heading, then page picks the child fragment whose isCamp() matches. top returns the view of
 * whatever fragment sits in rl_fragment_container, and text reads a trimmed TextView string. The
 * tests browse posts and events, read one post, and open event details either from a row or from
 * its enroll button.
 */
package bst.bluelion.story.views.fragments;

import static bst.bluelion.story.views.activities.PurchasePearletActivityTest.row;
import static bst.bluelion.story.views.fragments.PurchaseHisFragmentTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.views.activities.MainActivity;

import java.util.Arrays;

import org.junit.Test;

public class DramaFragmentTest extends AppTest {

    /** Opens the events tab as the user taps it and returns the drama (or camp) page's view. */
    public static View eventsTab(MainActivity main, boolean camp) {
        // Bottom item itemFavorite opens the events tab; the heading tap then picks the drama or
        // the camp page.
        main.findViewById(R.id.itemFavorite).performClick();
        settle();
        main.findViewById(camp ? R.id.tv_camp : R.id.tv_drama).performClick();
        settle();
        return page(main, camp);
    }

    static View page(MainActivity main, boolean camp) {
        // Every child fragment is cast to DramaFragment, so the events fragment is expected to
        // hold no other kind of child.
        for (Fragment f : main.eventFragment.getChildFragmentManager().getFragments()) {
            if (((DramaFragment) f).isCamp() == camp) {
                // A global layout pass is dispatched by hand before the view is returned, so any
                // OnGlobalLayoutListener on the page has run before the caller reads it.
                f.getView().getViewTreeObserver().dispatchOnGlobalLayout();
                return f.getView();
            }
        }
        // Reached only when no child page has the wanted isCamp() value.
        throw new AssertionError("no page");
    }

    public static View top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_container).getView();
    }

    public static String text(View page, int id) {
        // Trimmed, so spaces around the rendered text don't affect the comparisons.
        return ((TextView) page.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void browseDramaAndCampEvents() {
        MainActivity main = openMain(null);
        // Tapping rl_camp on the main screen must land on pager item 1, the camp page, without
        // going through eventsTab.
        click(main, R.id.rl_camp);
        settle();
        assertEquals(1, ((ViewPager) main.eventFragment.getView().findViewById(R.id.viewPager)).getCurrentItem());
        View camp = page(main, true);
        // The camp page lists one post and two events; the drama page below lists two posts and
        // two events.
        assertEquals(1, ((RecyclerView) camp.findViewById(R.id.rc_post)).getAdapter().getItemCount());
        assertEquals(Arrays.asList("Forest summer camp", "Star-gazing night camp"), titles(camp.findViewById(R.id.rc_event), R.id.tv_name));
        View drama = eventsTab(main, false);
        assertEquals(2, ((RecyclerView) drama.findViewById(R.id.rc_post)).getAdapter().getItemCount());
        assertEquals(Arrays.asList("The Three Little Pigs – a children's play", "The Ugly Duckling – a musical"),
                titles(drama.findViewById(R.id.rc_event), R.id.tv_name));
    }

    @Test
    public void readAPost() {
        MainActivity main = openMain(null);
        row(eventsTab(main, false).findViewById(R.id.rc_post), 0).performClick();
        settle();
        View post = top(main);
        assertEquals("Behind the scenes: The Three Little Pigs", text(post, R.id.tv_name));
        assertEquals("Our young actors are rehearsing. Look at their brick house!", text(post, R.id.tv_description));
    }

    @Test
    public void viewDramaAndCampEvents() {
        // Unlike the other two tests, openMain gets a phone number here; the drama event shows
        // both enroll prices and both the enroll and subscribe bars.
        MainActivity main = openMain("13800000671");
        row(eventsTab(main, false).findViewById(R.id.rc_event), 0).performClick();
        settle();
        View event = top(main);
        assertEquals("¥120.00", text(event, R.id.tv_enroll_price));
        assertEquals("¥99.00", text(event, R.id.tv_vip_enroll_price));
        assertEquals("Ages 4-8; each child comes with one parent.", text(event, R.id.tv_rule));
        assertEquals(View.VISIBLE, event.findViewById(R.id.rl_enroll).getVisibility());
        assertEquals(View.VISIBLE, event.findViewById(R.id.rl_subscribe).getVisibility());

        main.onBackPressed();
        settle();
        // The camp event is opened through the btn_enroll button inside row 1 rather than by
        // tapping the row; its page hides llBottom and the rule tag.
        row(eventsTab(main, true).findViewById(R.id.rc_event), 1).findViewById(R.id.btn_enroll).performClick();
        settle();
        event = top(main);
        assertEquals("Star-gazing night camp", text(event, R.id.tv_name));
        assertEquals(View.GONE, event.findViewById(R.id.llBottom).getVisibility());
        assertEquals(View.GONE, event.findViewById(R.id.tv_rule_tag).getVisibility());
        assertTrue(text(event, R.id.tv_description).startsWith("See the Moon"));
    }
}
