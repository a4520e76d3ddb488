/*
 * Shows a full-screen, swipeable gallery of the images whose sources arrive in the launching
 * intent's "imglist" array. Each source becomes an ImageView loaded through BitmapUtils and held
 * in a list that backs the ViewPager adapter. A row of small dots tracks the current page, and
 * tapping any image closes the activity.
 */
package com.dorsalia.content;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ab.activity.AbActivity;
import com.dorsalia.newicis.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class BigImage extends AbActivity {

	private ViewPager mViewPager;
	private ImageViewPagerAdapter adapter;
	private ArrayList<ImageView> images;
	/**
	 * Index of the dot currently drawn as focused; it starts at 0 to match the first dot, which
	 * onCreate highlights.
	 */
	private int oldPosition = 0;
	private LinearLayout loadingImageList;
	private BitmapUtils fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigimage);

		loadingImageList = (LinearLayout) findViewById(R.id.loadingImageList);
		fb = new BitmapUtils(this);
		images = new ArrayList<ImageView>();
		// The launching intent is expected to carry this array; each entry is handed to
		// BitmapUtils.display as an image source.
		String[] imagesList = getIntent().getStringArrayExtra("imglist");
		LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(20, 20);
		for (int i = 0; i < imagesList.length; i++) {
			ImageView img = new ImageView(this);
			img.setScaleType(ImageView.ScaleType.MATRIX);
			img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					BigImage.this.finish();
				}
			});
			img.setOnTouchListener(new MulitPointTouchListener());
			fb.display(img, imagesList[i]);
			images.add(img);

			ImageView dot = new ImageView(getApplicationContext());
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.dot_focused);
			} else {
				dot.setBackgroundResource(R.drawable.dot_normal);
			}

			dot.setLayoutParams(param3);
			// Dots appear only when there are at least two images: three images give three dots,
			// one image gives none.
			if (imagesList.length > 1) {
				loadingImageList.addView(dot);
			}

			mViewPager = (ViewPager) findViewById(R.id.vp);
			adapter = new ImageViewPagerAdapter(images);
			mViewPager.setAdapter(adapter);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Resets the previous dot before highlighting the new one, then stores the
					// position so the next page change knows which dot to reset.
					loadingImageList.getChildAt(oldPosition).setBackgroundResource(R.drawable.dot_normal);
					loadingImageList.getChildAt(position).setBackgroundResource(R.drawable.dot_focused);
					oldPosition = position;
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		}
	}
}
