/*
 * Animates a card pager as the user drags between pages. The card leaving the centre shrinks back
 * and loses its extra elevation, while the card coming in grows and gains it. The constructor
 * registers this object as the pager's page-change listener. Each scroll callback then reads cards
 * and the base elevation from the AdapterBanner and keeps the previous offset to tell which way
 * the drag goes. enableScaling only switches whether scale is touched; elevation is always
 * changed. The PageTransformer method and the other listener callbacks do nothing.
 */
package bst.bluelion.story.views.viewpager;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

/**
 * Scales the banner card in front and lifts its shadow while the pager scrolls.
 */
public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
    private ViewPager viewPager;
    private AdapterBanner adapter;
    /**
     * positionOffset from the previous onPageScrolled call; a smaller new offset means the drag is
     * heading toward the lower index.
     */
    private float lastOffset;
    private boolean scalingEnabled;

    public ShadowTransformer(ViewPager viewPager, AdapterBanner adapter) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        viewPager.addOnPageChangeListener(this);
    }

    public void enableScaling(boolean enable) {
        // Animates only on a real change, so passing the same value again leaves the current card
        // alone; the card goes to 1.1 when enabled and back to 1 when disabled.
        if (scalingEnabled != enable) {
            CardView currentCard = adapter.getCardViewAt(viewPager.getCurrentItem());
            if (currentCard != null) {
                float scale = enable ? 1.1f : 1f;
                currentCard.animate().scaleY(scale).scaleX(scale);
            }
        }
        scalingEnabled = enable;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int realCurrentPosition;
        int nextPosition;
        float baseElevation = adapter.getBaseElevation();
        float realOffset;
        // Going left, position is the page arriving and position + 1 the one leaving. Example:
        // lastOffset 0.7, new offset 0.6, position 2 gives current 3, next 2 and realOffset 0.4.
        boolean goingLeft = lastOffset > positionOffset;

        if (goingLeft) {
            realCurrentPosition = position + 1;
            nextPosition = position;
            realOffset = 1 - positionOffset;
        } else {
            nextPosition = position + 1;
            realCurrentPosition = position;
            realOffset = positionOffset;
        }

        // On the last page position + 1 is past the adapter, so no card changes; lastOffset is
        // also left unchanged on this early return.
        if (nextPosition > adapter.getCount() - 1 || realCurrentPosition > adapter.getCount() - 1) {
            return;
        }

        CardView currentCard = adapter.getCardViewAt(realCurrentPosition);
        if (currentCard != null) {
            if (scalingEnabled) {
                // Scale runs from 1.1 at realOffset 0 down to 1.0 at realOffset 1. With realOffset
                // 0.4 the current card gets 1.06 and the next card 1.04.
                currentCard.setScaleX((float) (1 + 0.1 * (1 - realOffset)));
                currentCard.setScaleY((float) (1 + 0.1 * (1 - realOffset)));
            }
            // Elevation runs from base * MAX_ELEVATION_FACTOR at realOffset 0 down to base at 1,
            // so the extra elevation of the two cards always adds up to base * (factor - 1).
            currentCard.setCardElevation(baseElevation + baseElevation * (AdapterBanner.MAX_ELEVATION_FACTOR - 1) * (1 - realOffset));
        }

        CardView nextCard = adapter.getCardViewAt(nextPosition);
        if (nextCard != null) {
            if (scalingEnabled) {
                nextCard.setScaleX((float) (1 + 0.1 * realOffset));
                nextCard.setScaleY((float) (1 + 0.1 * realOffset));
            }
            nextCard.setCardElevation(baseElevation + baseElevation * (AdapterBanner.MAX_ELEVATION_FACTOR - 1) * realOffset);
        }

        // Stored only after both cards are updated, so the next call compares against this frame's
        // offset.
        lastOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
    }
}
