/*
 * Checks the full-screen image viewer: one pager page and one indicator dot per image URL, the
 * focused dot following the current page, and a tap on a loaded image closing the viewer.
 */
package com.dorsalia.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorsalia.AppTest;
import com.dorsalia.newicis.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BigImageTest extends AppTest {

	private int dot(LinearLayout dots, int page) {
		// A dot's state is read from the drawable resource id its background was created from.
		return shadowOf(dots.getChildAt(page).getBackground()).getCreatedFromResId();
	}

	@Test
	public void onePagePerImageWithItsDotAndATapCloses() throws Exception {
		String[] urls = { "http://appinterface.example:8002/img/a.png", "http://appinterface.example:8002/img/b.png" };
		BigImage big = Robolectric.buildActivity(BigImage.class, new Intent().putExtra("imglist", urls)).setup().get();
		ViewPager pager = (ViewPager) big.findViewById(R.id.vp);
		LinearLayout dots = (LinearLayout) big.findViewById(R.id.loadingImageList);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.dot_focused, dot(dots, 0));

		pager.setCurrentItem(1);
		assertEquals(R.drawable.dot_normal, dot(dots, 0));
		assertEquals(R.drawable.dot_focused, dot(dots, 1));
		// Asks the adapter for page 1's view and waits until its image has loaded before tapping
		// it.
		ImageView image = (ImageView) pager.getAdapter().instantiateItem(pager, 1);
		waitFor(() -> image.getDrawable() != null);
		image.performClick();
		assertTrue(big.isFinishing());
	}
}
