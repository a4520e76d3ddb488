/*
 * Serves a fixed list of prebuilt views as ViewPager pages; each view is its own page key,
 * attached when the pager needs the page and removed when the pager drops it.
 */
package com.dorsalia.content;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的页面适配器,每页一个View
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<? extends View> views;

	public ViewPagerAdapter(List<? extends View> views) {
		this.views = views;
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
		// Only a detached view is added, because addView throws for a view that already has a
		// parent.
		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
