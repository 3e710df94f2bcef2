/*
 * A pager adapter over a list of views supplied by the caller, with optional titles for each page.
 * Each page object is the view itself: instantiateItem adds it to the container, destroyItem
 * removes it, and getItemPosition finds it by identity. As a result, views dropped from the list
 * leave the pager after notifyDataSetChanged.
 */
package com.quasalix.core.ui.widget;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

@SuppressWarnings("ALL")
public class DefaultPagerAdapter extends PagerAdapter {
    /**
     * The list is held rather than copied, so DefaultViewPager can fill it after construction and
     * the count follows.
     */
    public List<View> mListViews;
    private boolean isLoad;

    private String[] pagerTitles;

    public DefaultPagerAdapter(List<View> mListViews, String... pagerTitles) {
        this.mListViews = mListViews;
        this.pagerTitles = pagerTitles;//实现标题随着页面的改变而改变
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null)
            container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public int getItemPosition(Object object) {
        for (int i = 0; i < mListViews.size(); i++) {
            if (mListViews.get(i) == object) {
                return i;
            }
        }
        // A view no longer in the list is removed by the pager.
        return POSITION_NONE;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // On the first page built, everything already in the container is removed. Views inflated
        // as the pager's XML children are the pages themselves and must leave it before being
        // added back as pages.
        if (!isLoad) {
            container.removeAllViews();
            container.removeAllViewsInLayout();
            isLoad = true;
        }
        container.addView(mListViews.get(position));
        return mListViews.get(position);

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are optional; a position past the array's end, e.g. position 2 with two titles,
        // falls back to the base title.
        if (pagerTitles != null && pagerTitles.length > position) {
            return pagerTitles[position];
        }
        return super.getPageTitle(position);

    }

    public String[] getPagerTitles() {
        return pagerTitles;
    }

    public void setPagerTitles(String[] pagerTitles) {
        this.pagerTitles = pagerTitles;
    }


}
