/*
 * Starts the top image detail screen with three sets of image, caption and page URL extras and
 * waits until all three images have loaded. It then checks a caption and that tapping an image
 * opens its page in a viewer.
 */
package com.kevin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsalia.AppTest;
import com.dorsalia.newicis.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TopImageDetailActivityTest extends AppTest {

	@Test
	public void showsTheThreeImagesAndOpensTheirPages() throws Exception {
		Intent intent = new Intent();
		for (int i = 1; i <= 3; i++) {
			intent.putExtra("image_" + i, "http://appinterface.example:8002/img/top" + i + ".png");
			intent.putExtra("content_" + i, "头条" + i);
			intent.putExtra("url_" + i, "http://appinterface.example:8002/method/" + i + ".html");
		}
		TopImageDetailActivity top = Robolectric.buildActivity(TopImageDetailActivity.class, intent).setup().get();
		int[] images = { R.id.image_1, R.id.image_2, R.id.image_3 };
		// The condition stays false while any image still has no drawable, so the checks run only
		// after all three have loaded.
		waitFor(() -> {
			for (int image : images) {
				if (((ImageView) top.findViewById(image)).getDrawable() == null) {
					return false;
				}
			}
			return true;
		});
		assertEquals("头条3", ((TextView) top.findViewById(R.id.content_3)).getText().toString());
		// Tapping the second image must start ACTION_VIEW with the second page's URL.
		click(top, R.id.image_2);
		Intent page = shadowOf(top).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Uri.parse("http://appinterface.example:8002/method/2.html"), page.getData());
	}
}
