/*
 * Feeds a ViewPager one ImageView per string in images, filling the page and cropped to fit. The
 * page count is the array length, or zero when the array is null. The pager calls instantiateItem
 * to build, load and attach a page, and destroyItem to detach it. The page view itself is returned
 * as the page's key, so isViewFromObject only has to compare identity.
 */
package bst.bluelion.story.views.viewpager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bst.bluelion.story.utils.Helpers;

/**
 * One full-size picture a page; images may be null.
 */
public class ImageAdapter extends PagerAdapter {
    private Context context;
    private String[] images;

    public ImageAdapter(Context context, String[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null array gives zero pages, so instantiateItem is never asked for a position in that
        // case.
        return images == null ? 0 : images.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A new Helpers is built for every page created, with the same context that made the
        // ImageView.
        new Helpers(context).setImageNoRound(imageView, images[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
