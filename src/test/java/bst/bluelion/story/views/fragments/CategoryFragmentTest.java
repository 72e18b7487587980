/*
 * Drives the Category tab of MainActivity and checks two things for each of its five chip grids:
 * how many chips the grid shows, and which story titles the page opened by a chip lists. The
 * private helper open taps one chip and reads the page that opens in the fragment container. It
 * lays that page's list out so every row is bound, collects the page title followed by the row
 * titles, and presses back. Each call to open therefore relies on the previous one having returned
 * to the Category tab.
 */
package bst.bluelion.story.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.views.activities.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The Category tab's grids and a category's stories.
 */
public class CategoryFragmentTest extends AppTest {

    /** Taps a chip of a grid; gives the opened page's title, then the titles it lists, and goes back. */
    private static List<String> open(MainActivity main, int grid, int position) {
        // The grid is looked up from main.categoryFragment's view on every call.
        // findViewHolderForAdapterPosition returns a holder only for rows the grid has laid out,
        // so position must be a bound row once settle() has run.
        RecyclerView chips = main.categoryFragment.getView().findViewById(grid);
        settle();
        View chip = chips.findViewHolderForAdapterPosition(position).itemView;
        (grid == R.id.rc_story ? chip : chip.findViewById(R.id.tvName)).performClick();
        settle();
        // The opened page is whichever fragment now sits in rl_fragment_container.
        View page = main.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_container).getView();
        RecyclerView list = page.findViewById(R.id.rc_list_cat);
        // An exact 1000 by 20000 pixel measure and layout makes the list tall enough for every
        // adapter position to get a bound holder. Without it, findViewHolderForAdapterPosition
        // would return null for rows outside the laid-out area, and the loop below would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        List<String> titles = new ArrayList<>();
        // Element 0 of the result is the page title, so a page listing N stories yields N + 1
        // strings; for example, five stories give six strings starting with str_category.
        titles.add(((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvName)).getText().toString());
        }
        // Going back restores the Category tab, so the next open call can find its grid again.
        main.onBackPressed();
        settle();
        return titles;
    }

    @Test
    public void categoryGridsOpenTheirStories() {
        MainActivity main = openMain(null);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavLeft)).setSelectedItemId(R.id.itemDashboard);
        settle();
        View grids = main.categoryFragment.getView();
        int[] ids = {R.id.rc_age, R.id.rc_gender, R.id.rc_member, R.id.rc_popular, R.id.rc_story};
        // Expected chip counts pair with ids by index; for example, rc_popular must show 5 chips
        // and rc_story 4.
        int[] sizes = {3, 2, 2, 5, 4};
        for (int i = 0; i < ids.length; i++) assertEquals(sizes[i], ((RecyclerView) grids.findViewById(ids[i])).getAdapter().getItemCount());

        String category = main.getString(R.string.str_category);
        assertEquals(Arrays.asList(category, "The Little Rabbit", "The Three Little Pigs", "Little Tadpoles Look for Mom",
                "Goodnight, Stars", "Bedtime Little Stories"), open(main, R.id.rc_age, 0));
        // The gender pages are checked by one story present on one side and absent on the other,
        // not by their full lists.
        List<String> boys = open(main, R.id.rc_gender, 0);
        assertTrue(boys.contains("Deep Sea Adventure") && !boys.contains("Little Red Riding Hood"));
        List<String> girls = open(main, R.id.rc_gender, 1);
        assertTrue(girls.contains("Little Red Riding Hood") && !girls.contains("Deep Sea Adventure"));
        List<String> free = open(main, R.id.rc_member, 1);
        // The member grid's chip at position 1 opens a page titled str_free, whose list includes
        // The Little Rabbit but not The Fox and the Crow.
        assertEquals(main.getString(R.string.str_free), free.get(0));
        assertTrue(free.contains("The Little Rabbit") && !free.contains("The Fox and the Crow"));
        assertEquals(Arrays.asList(category, "The Three Little Pigs", "The Tortoise and the Hare", "The Ugly Duckling",
                "The Fox and the Crow", "Little Red Riding Hood"), open(main, R.id.rc_popular, 0));
        assertEquals(Arrays.asList(category, "The Little Rabbit", "The Three Little Pigs", "The Ugly Duckling",
                "Little Red Riding Hood", "Forest Adventures"), open(main, R.id.rc_story, 0));
    }
}
