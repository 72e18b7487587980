package bst.bluelion.story.views.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Adds a position-to-fragment lookup on top of FragmentStatePagerAdapter. It holds only the
 * fragments that are currently instantiated.
 */
public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	// Sparse array to keep track of registered Fragment location references
	private SparseArray<Fragment> registeredFragments = new SparseArray<>();

	public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Keep track of Fragment created by FragmentStatePagerAdapter
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// The entry is stored after super returns, so it is whichever fragment the pager actually
		// uses, new or reused.
		registeredFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Remove Fragment by position
		registeredFragments.remove(position);
		// The entry is dropped before super runs, so from here on getRegisteredFragment returns
		// null for this position.
		super.destroyItem(container, position, object);
	}

	// Returns the Fragment registered at the given position, or null
	public Fragment getRegisteredFragment(int position) {
		// Returns null for any position not currently instantiated, such as pages beyond the
		// pager's offscreen limit.
		return registeredFragments.get(position);
	}
}
