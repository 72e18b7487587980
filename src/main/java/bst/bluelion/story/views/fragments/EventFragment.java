/*
 * Shows a two-page pager whose pages are picked by tapping two header labels, and recolours those
 * labels to mark the current page. onCreateView inflates the layout and calls initial, which binds
 * the views, registers the listeners and runs the connection check. When a connection is
 * available, reloadData builds the page adapter. Otherwise the base class's no-connection and ping
 * handling take over. The pager's page-change listener calls refreshHeaderTitle, so the label
 * colours follow both label taps and setCurrentPagePosition calls.
 */
package bst.bluelion.story.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.GetResourceUtils;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.custom_view.NoSwipePager;

public class EventFragment extends BaseFragment implements View.OnClickListener {
    //Init variable
    public boolean isAlreadyInit = false;
    /**
     * Rebuilt on every reloadData call, so each reconnect starts with fresh pages.
     */
    private PagerAdapter mPagerAdapter;
    private NoSwipePager viewPager;
    private TextView tv_drama, tv_camp;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the root of fragment_event to be a RelativeLayout; any other root type
        // throws ClassCastException here.
        containerView = (RelativeLayout) inflater.inflate(R.layout.fragment_event, container, false);
        initial();
        return containerView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // refreshHeaderTitle reads this field and does nothing while it is null. The cast fails
        // for any host that is not a MainActivity.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onConnected() {
        super.onConnected();
        // Each successful connection check installs a new adapter, so the page fragments are
        // recreated rather than reused.
        reloadData();
    }

    @Override
    public void initial() {
        super.initial();
        viewPager = containerView.findViewById(R.id.viewPager);
        tv_drama = containerView.findViewById(R.id.tv_drama);
        tv_camp = containerView.findViewById(R.id.tv_camp);
        // Listeners are attached before the connection check, because that check can reach
        // reloadData and install the adapter straight away.
        setListener();
        onCheckingConnection();
        // With paging off, the pages change only through the header labels or
        // setCurrentPagePosition.
        viewPager.setPagingEnabled(false);
    }

    @Override
    public void onCheckingConnection() {
        super.onCheckingConnection();
        // canConnected is read after the base check has run. When offline, the no-connection view
        // is shown and reconnecting starts, which pings again.
        if (canConnected) {
            onConnected();
        } else {
            onNoConnection();
            onReConnecting();
        }
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        onPingConnection();
    }

    public void reloadData() {
        isAlreadyInit = true;
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mPagerAdapter);
    }

    private void setListener() {
        tv_drama.setOnClickListener(this);
        tv_camp.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only a settled page selection recolours the header; scroll callbacks are left
                // empty.
                refreshHeaderTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // The label ids map to fixed page indexes: drama is 0 and camp is 1, matching the
        // adapter's two pages.
        switch (view.getId()) {
            case R.id.tv_drama:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_camp:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    private void refreshHeaderTitle() {
        // Colours are resolved through the activity, so nothing is done before onAttach has set
        // it.
        if (mainActivity == null) {
            return;
        }

        // Page 0 makes drama white and camp disabled. Any other index, which with two pages can
        // only be 1, reverses the two colours.
        if (viewPager.getCurrentItem() == 0) {
            tv_drama.setTextColor(GetResourceUtils.getColor(mainActivity, R.color.colorWhite));
            tv_camp.setTextColor(GetResourceUtils.getColor(mainActivity, R.color.colorDisable));
        } else {
            tv_drama.setTextColor(GetResourceUtils.getColor(mainActivity, R.color.colorDisable));
            tv_camp.setTextColor(GetResourceUtils.getColor(mainActivity, R.color.colorWhite));
        }
    }

    /**
     * ViewPager clamps the index to the adapter's range, so a value such as 5 lands on page 1.
     */
    public void setCurrentPagePosition(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public int getIdCon() {
        // The id of the view the base class toggles for the no-connection state.
        return R.id.llNoConnection;
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Both pages are DramaFragment instances, told apart only by the position passed in.
            return DramaFragment.getInstance(position);
        }

        @Override
        public int getCount() {
            // Two pages, matching the two header labels and the indexes 0 and 1 used in onClick.
            return 2;
        }
    }
}
