/*
 * Tests the message detail screen under Robolectric. The activity is built from an Intent whose
 * "detail" extra is a NewsItem, and the test checks the title and the minute-precision date. It
 * then clicks the star twice, each time checking the collection table through kept and the star's
 * drawable.
 */
package com.dorsalia.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsalia.AppTest;
import com.dorsalia.model.NewsItem;
import com.dorsalia.newicis.DatabaseHelper;
import com.dorsalia.newicis.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessageDetailTest extends AppTest {

	/**
	 * Counts collection rows for MessageId 1002, the id given to the NewsItem below, and closes
	 * the cursor before returning so repeated calls leave none open.
	 */
	private int kept(MessageDetail detail) {
		Cursor c = DatabaseHelper.getInstance(detail).rawQuery("select * from collection where MessageId='1002'", new String[0]);
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void showsTheMessageAndTheStarKeepsIt() throws Exception {
		hub(USER, PASSWORD);
		NewsItem message = new NewsItem("1002", "", "乙烯外盘报价持稳", "", "2015-06-02 09:00:00", "", 1, false, 0, "10");
		MessageDetail detail = Robolectric.buildActivity(MessageDetail.class, new Intent().putExtra("detail", message)).setup().get();
		assertEquals("乙烯外盘报价持稳", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
		// The item's time "2015-06-02 09:00:00" is shown without its seconds.
		assertEquals("2015-06-02 09:00", ((TextView) detail.findViewById(R.id.detail_date)).getText().toString());
		ImageView star = (ImageView) detail.findViewById(R.id.collection);
		// The first click stores one row and switches the star to top_bdd3; the second removes the
		// row and switches back to top_bdd.
		star.performClick();
		assertEquals(1, kept(detail));
		assertEquals(R.drawable.top_bdd3, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		assertEquals(0, kept(detail));
		assertEquals(R.drawable.top_bdd, shadowOf(star.getDrawable()).getCreatedFromResId());
	}
}
