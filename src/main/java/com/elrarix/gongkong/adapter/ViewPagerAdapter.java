/*
 * Serves a list of ready-made Views as pages and uses each View itself as the page key. update
 * swaps the list reference, and because getItemPosition always answers POSITION_NONE, every page
 * is torn down and built again.
 */
package com.elrarix.gongkong.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以一组 View 为页面的 ViewPager 适配器。
 */
public class ViewPagerAdapter extends PagerAdapter {
    private List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    /**
     * 换成新的一组页面并刷新。
     */
    public void update(List<View> views) {
        this.views = views;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A View can have only one parent, so destroyItem must have removed this view before the
        // page is added again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 页面换过后旧页面都不再有效，让 ViewPager 重建全部页面。
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
