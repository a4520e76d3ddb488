/*
 * Tests the shared-article list: paging, the user's own shares, opening an article, and adding and
 * deleting comments and shares. Each test first grants the user the company group. The list
 * adapter holds two rows beyond the shares, which the helpers allow for.
 */
package com.kevin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalia.AppTest;
import com.dorsalia.content.NewsDetail;
import com.dorsalia.model.NewsItem;
import com.dorsalia.newicis.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class QiyeQuanActivityTest extends AppTest {

	private QiyeQuanActivity circle() throws Exception {
		server.grantCompanyGroup(USER);
		NavActivity nav = hub(USER, PASSWORD);
		click(nav, R.id.lin_share);
		QiyeQuanActivity circle = next(nav, QiyeQuanActivity.class);
		waitFor(() -> shares(circle) == 10);
		return circle;
	}

	private static int shares(QiyeQuanActivity circle) {
		// Twelve adapter rows, for example, mean ten shares.
		return ((ListView) circle.findViewById(R.id.list_qiyequan)).getAdapter().getCount() - 2;
	}

	/** The share's row, made by ShareAdapter. */
	private static View row(QiyeQuanActivity circle, int share) {
		ListView list = (ListView) circle.findViewById(R.id.list_qiyequan);
		// Share 0 sits at adapter position 1, after the leading extra row; a new row view is built
		// on each call, without a recycled view.
		return list.getAdapter().getView(share + 1, null, list);
	}

	private static int comments(QiyeQuanActivity circle, int share) {
		return ((LinearLayout) row(circle, share).findViewById(R.id.lin_pinglun)).getChildCount();
	}

	@Test
	public void sharesArePagedAndTheUsersOwnAreListed() throws Exception {
		QiyeQuanActivity circle = circle();
		// The header counts eleven shares while the first page holds ten, and pulling the list is
		// expected to load the eleventh.
		assertEquals("当前企业全圈里共有11条分享内容，点击标题可查看原文。", ((TextView) circle.findViewById(R.id.tx_top)).getText().toString());
		pull(circle, R.id.list_qiyequan, true);
		waitFor(() -> shares(circle) == 11);

		// This entry switches to the user's own shares, five here, with the user's name on the
		// first.
		click(circle, R.id.lin_zidingyi);
		waitFor(() -> shares(circle) == 5);
		assertEquals(USER, ((TextView) row(circle, 0).findViewById(R.id.tx_user)).getText().toString());

		row(circle, 0).findViewById(R.id.tx_title).performClick();
		Intent article = started(circle);
		assertEquals(NewsDetail.class.getName(), article.getComponent().getClassName());
		// The article intent carries the share's item as a serializable extra, here with id 2010.
		assertEquals("2010", ((NewsItem) article.getSerializableExtra("detail")).getId());
	}

	@Test
	public void commentsAreAddedAndOwnOnesDeleted() throws Exception {
		QiyeQuanActivity circle = circle();
		// The first share shows no delete label and starts with one comment.
		assertEquals(View.GONE, row(circle, 0).findViewById(R.id.tx_delete).getVisibility());
		assertEquals(1, comments(circle, 0));
		row(circle, 0).findViewById(R.id.im_pinglun).performClick();
		assertEquals(View.VISIBLE, circle.findViewById(R.id.lin_comment).getVisibility());
		// Sending with empty text must give a toast; the comment bar is opened again before
		// typing.
		click(circle, R.id.btn_send);
		waitForToast("请输入评论内容!");
		row(circle, 0).findViewById(R.id.im_pinglun).performClick();
		// The space and ampersand check that such characters in a comment do not stop it from
		// being added.
		type(circle, R.id.edit_comment, "关注 & 跟进");
		click(circle, R.id.btn_send);
		waitFor(() -> comments(circle, 0) == 2);

		// The same delete view is clicked twice: first with the server down, which must give the
		// failure toast, then with the server up, which drops the count back to one.
		View delete = ((LinearLayout) row(circle, 0).findViewById(R.id.lin_pinglun)).getChildAt(0).findViewById(R.id.tx_delete_pl);
		server.down = true;
		delete.performClick();
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		waitForToast("删除失败");
		waitFor(() -> !spinning());
		server.down = false;
		delete.performClick();
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		waitFor(() -> comments(circle, 0) == 1);

		// Deleting the second share, after confirming, drops the count from ten to nine.
		row(circle, 1).findViewById(R.id.tx_delete).performClick();
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		waitFor(() -> shares(circle) == 9);
	}
}
