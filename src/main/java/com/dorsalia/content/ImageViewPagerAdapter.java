/*
 * Hands its ImageView list unchanged to ViewPagerAdapter and adds no behaviour of its own.
 */
package com.dorsalia.content;

import android.widget.ImageView;

import java.util.List;

/**
 * 大图浏览的页面适配器,每页一张图片
 */
public class ImageViewPagerAdapter extends ViewPagerAdapter {

	public ImageViewPagerAdapter(List<ImageView> images) {
		super(images);
	}
}
