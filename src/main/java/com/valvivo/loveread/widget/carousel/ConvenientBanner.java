/*
 * Hosts a ViewPager that fills the frame and a centred bottom row of indicator dots. setPages
 * installs an adapter. For each position it asks the creator for a new Holder, builds its view,
 * fills it with the data at that index and sends a tap to the item click listener with that index.
 * setPageIndicator adds one ImageView per data item, and the page-change listener repaints the
 * dots so the current page's dot uses the second drawable. startTurning posts a runnable on this
 * view that re-posts itself and advances one page per run, wrapping from last to first.
 */
package com.valvivo.loveread.widget.carousel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvivo.loveread.widget.carousel.holder.CBViewHolderCreator;
import com.valvivo.loveread.widget.carousel.holder.Holder;
import com.valvivo.loveread.widget.carousel.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner carousel: a ViewPager of pages made by a CBViewHolderCreator, a row of indicator dots
 * at the bottom, and optional automatic turning to the next page (wrapping to the first).
 */
public class ConvenientBanner<T> extends FrameLayout {

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    /**
     * Replaced by the caller's list in setPages; the adapter, the dots and the turning task all
     * read this field, so the page count follows whatever list it holds.
     */
    private List<T> datas = new ArrayList<>();
    private CBViewHolderCreator<? extends Holder<T>> holderCreator;
    private int[] indicatorRes;
    private OnItemClickListener onItemClickListener;
    private long turningTime;

    /**
     * Example with 3 pages: the current item 2 becomes (2+1)%3 = 0. With one page or none it only
     * re-posts, so the chain keeps running until stopTurning removes the pending post.
     */
    private final Runnable turningTask = new Runnable() {
        @Override
        public void run() {
            if (datas.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % datas.size());
            }
            postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        // 8 dp of padding around the dot row, converted to pixels.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        indicator.setPadding(pad, pad, pad, pad);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Repainting here keeps the dots in step with both swipes and automatic turns.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots();
            }
        });
    }

    /** Sets the page data and the holder maker of each page. */
    public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.datas = datas;
        // A new adapter on each call makes the pager rebuild its pages for the new list.
        viewPager.setAdapter(new BannerAdapter());
        return this;
    }

    /** One dot a page (call after setPages); res: {unselected dot drawable, selected dot drawable}. */
    public ConvenientBanner<T> setPageIndicator(int[] res) {
        indicatorRes = res;
        indicator.removeAllViews();
        int pad = (int) (3 * getResources().getDisplayMetrics().density);
        // The dot count comes from datas at call time, hence setPages first; a later setPages does
        // not rebuild the dots.
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(pad, 0, pad, 0);
            indicator.addView(dot);
        }
        updateDots();
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    /** Turns to the next page every turningTime ms until stopTurning(). */
    public void startTurning(long turningTime) {
        // Removing any pending post first keeps a second start from running two chains at once.
        stopTurning();
        this.turningTime = turningTime;
        postDelayed(turningTask, turningTime);
    }

    public void stopTurning() {
        removeCallbacks(turningTask);
    }

    /**
     * Index 1 of indicatorRes for the dot matching the current item, index 0 for all others;
     * before setPageIndicator there are no dots, so nothing is read.
     */
    private void updateDots() {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((ImageView) indicator.getChildAt(i)).setImageResource(indicatorRes[i == viewPager.getCurrentItem() ? 1 : 0]);
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison matches them.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each instantiation makes a new holder and view; pages are not reused, and
            // destroyItem only detaches the view.
            Holder<T> holder = holderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), position, datas.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the final parameter captured per page, so each page reports its
                    // own data index.
                    onItemClickListener.onItemClick(position);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
