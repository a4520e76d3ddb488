/*
 * Tests the article screen opened from the headline section. It checks the title, date, tags, web
 * body and the view recorded by the server, and the favourite star against the fav_list endpoint.
 * It also checks the big-image intent, the text size chosen in FontSettingActivity with the plus
 * and minus buttons, and sharing with its three outcomes. Every test enters through headline.
 * favourite calls the same endpoint as the screen, so a test can set or read the favourite without
 * the UI.
 */
package com.dorsalia.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalia.AppTest;
import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.R;
import com.kevin.NavActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NewsDetailTest extends AppTest {

	/** The first headline, opened from its section's list. */
	private NewsDetail headline() throws Exception {
		// Section "3" lists two items here, and the second, at position 1, is opened.
		NavActivity nav = hub("3");
		click(nav, R.id.lin_toutiao);
		NewsList news = next(nav, NewsList.class);
		waitFor(() -> titles(news, R.id.mListView).size() == 2);
		((ListView) news.findViewById(R.id.mListView)).performItemClick(null, 1, 1);
		return next(news, NewsDetail.class);
	}

	/**
	 * Sends Operation "set" or "IsExits" for content 3001, Type 3, as USER, and is true when the
	 * reply contains "Result":1. For IsExits, true means the article is a favourite.
	 */
	private static boolean favourite(Context context, String operation) {
		return Common.GetHttpRequest(context.getString(R.string.fav_list),
				"Operation=" + operation + "&ContentID=3001&Type=3&UserName=" + USER).contains("\"Result\":1");
	}

	@Test
	public void showsTheArticleAndKeepsItsFavourite() throws Exception {
		// Marking 3001 before the screen opens means the star should start filled.
		favourite(RuntimeEnvironment.getApplication(), "set");
		NewsDetail detail = headline();
		assertEquals("原油期货大涨", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
		assertEquals("2015-06-02 10:00", ((TextView) detail.findViewById(R.id.detail_date)).getText().toString());
		LinearLayout tags = (LinearLayout) ((LinearLayout) detail.findViewById(R.id.detail_tags)).getChildAt(0);
		assertEquals("原油", ((TextView) tags.getChildAt(0)).getText().toString());
		WebView body = (WebView) detail.findViewById(R.id.detail_content);
		// The body is loaded through loadDataWithBaseURL; only the start of the HTML is checked.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.startsWith("<p>原油期货大涨。</p>"));
		// Opening the article must make the server record "content 3001 0" with the user name.
		waitFor(() -> server.analytics.contains("content 3001 0 " + USER));

		// the article is a favourite already: the star says so, and takes it off and back
		ImageView star = (ImageView) detail.findViewById(R.id.collection);
		waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.top_bdd3);
		star.performClick();
		// One click removes the favourite (top_bdd2), and the server then no longer reports it; a
		// second click sets it again with a success toast.
		waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.top_bdd2);
		assertTrue(!favourite(detail, "IsExits"));
		star.performClick();
		waitForToast("收藏成功!");
		assertTrue(favourite(detail, "IsExits"));

		click(detail, R.id.btn_viewBigImage);
		Intent big = started(detail);
		// Both image URLs of the article reach the viewer, in order, as "imglist".
		assertArrayEquals(new String[] { "http://appinterface.example:8002/img/oil1.png", "http://appinterface.example:8002/img/oil2.png" },
				big.getStringArrayExtra("imglist"));
	}

	@Test
	public void theFontSizeSavedInSettingsAndTheButtons() throws Exception {
		hub(USER, PASSWORD);
		FontSettingActivity font = Robolectric.buildActivity(FontSettingActivity.class).setup().get();
		// Normal is checked by default; choosing big checks font_big_check and unchecks normal.
		assertEquals(R.drawable.check, shadowOf(((ImageView) font.findViewById(R.id.font_normal_check)).getDrawable()).getCreatedFromResId());
		click(font, R.id.font_big);
		assertEquals(R.drawable.check, shadowOf(((ImageView) font.findViewById(R.id.font_big_check)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.nocheck, shadowOf(((ImageView) font.findViewById(R.id.font_normal_check)).getDrawable()).getCreatedFromResId());

		NewsDetail detail = headline();
		WebSettings settings = ((WebView) detail.findViewById(R.id.detail_content)).getSettings();
		// The big setting opens the article at LARGER. Three presses of plus stop at LARGEST, the
		// top size, and two presses of minus go LARGEST to LARGER to NORMAL.
		assertEquals(WebSettings.TextSize.LARGER, settings.getTextSize());
		click(detail, R.id.textsize_add);
		click(detail, R.id.textsize_add);
		click(detail, R.id.textsize_add);
		assertEquals(WebSettings.TextSize.LARGEST, settings.getTextSize());
		click(detail, R.id.textsize_jian);
		click(detail, R.id.textsize_jian);
		assertEquals(WebSettings.TextSize.NORMAL, settings.getTextSize());
	}

	@Test
	public void sharingToTheEnterpriseCircle() throws Exception {
		// USER is given the company group before the article opens; the test then expects the
		// share button to be visible.
		server.grantCompanyGroup(USER);
		NewsDetail detail = headline();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.share).getVisibility());
		click(detail, R.id.share);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.lin_comment).getVisibility());
		// An empty comment is refused with a prompt, the first filled comment is shared, and
		// sharing the same article again is refused.
		click(detail, R.id.btn_send);
		waitForToast("请输入评论内容!");
		click(detail, R.id.share);
		type(detail, R.id.edit_comment, "值得关注");
		click(detail, R.id.btn_send);
		waitForToast("分享成功");
		click(detail, R.id.share);
		type(detail, R.id.edit_comment, "再分享一次");
		click(detail, R.id.btn_send);
		waitForToast("您已经分享过这篇文章了");
	}
}
