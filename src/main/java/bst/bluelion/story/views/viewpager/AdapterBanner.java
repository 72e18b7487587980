/*
 * Pager adapter for the home banners: it inflates one CardView per banner, loads its image and
 * forwards clicks. It keeps the live cards by position so ShadowTransformer can fetch them with
 * getCardViewAt and scale their elevation between the base and its maximum.
 */
package bst.bluelion.story.views.viewpager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.models.BannerModel;

import java.util.List;

/**
 * Home banner cards. ShadowTransformer reads the cards back to scale and lift them.
 */
public class AdapterBanner extends PagerAdapter {
    /**
     * Multiplies the base elevation to give the most a card may be lifted to.
     */
    public static final int MAX_ELEVATION_FACTOR = 8;

    private Context context;
    private Helpers helpers;
    private List<BannerModel> list;
    /**
     * Holds only the cards currently instantiated; getCardViewAt returns null for any other
     * position.
     */
    private SparseArray<CardView> cards = new SparseArray<>();
    /**
     * Zero until the first card is inflated, then fixed.
     */
    private float baseElevation;
    private OnItemClickListener listener;

    public AdapterBanner(Context context, List<BannerModel> list) {
        this.context = context;
        this.helpers = new Helpers(context);
        this.list = list;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public CardView getCardViewAt(int position) {
        return cards.get(position);
    }

    public float getBaseElevation() {
        return baseElevation;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the card view itself, so identity is the test.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final BannerModel banner = list.get(position);
        CardView cardView = (CardView) LayoutInflater.from(context).inflate(R.layout.row_banner, container, false);
        // Taken from the layout's elevation on the first card only; every later card shares it.
        if (baseElevation == 0) baseElevation = cardView.getCardElevation();
        // Example: a base of 2 gives a maximum of 16, the ceiling the transformer can lift a card
        // to.
        cardView.setMaxCardElevation(baseElevation * MAX_ELEVATION_FACTOR);
        helpers.setImage((ImageView) cardView.findViewById(R.id.imgBanner), banner.image);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so it may be set after the card is built.
                if (listener != null) listener.onBannerItemClick(banner);
            }
        });
        container.addView(cardView);
        cards.put(position, cardView);
        return cardView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Keeps cards in step with the pager, so no removed view is returned.
        cards.remove(position);
    }

    public interface OnItemClickListener {
        void onBannerItemClick(BannerModel banner);
    }
}
