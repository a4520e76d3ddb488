/*
 * Checks where each navigation hub entry leads, by the activity class started and its int "type"
 * extra. It does this for a user granted several types and for a user granted none, and checks the
 * permission list the trial entry passes on.
 */
package com.kevin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorsalia.AppTest;
import com.dorsalia.content.MessageList;
import com.dorsalia.content.MyApplication;
import com.dorsalia.content.NewsList;
import com.dorsalia.content.NoPermission;
import com.dorsalia.content.SettingMenuList2;
import com.dorsalia.newicis.R;

import java.util.List;

import org.junit.Test;

public class NavActivityTest extends AppTest {

	/**
	 * A missing type extra reads as 0, so expecting 0 covers both no extra and an explicit zero.
	 */
	private void assertOpens(NavActivity nav, int entry, Class<?> screen, int type) throws Exception {
		click(nav, entry);
		Intent intent = started(nav);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getIntExtra("type", 0));
	}

	@Test
	public void grantedEntriesOpenTheirScreens() throws Exception {
		for (String type : new String[] { "1", "7", "8", "10" }) {
			server.grant(USER, type);
		}
		server.grantCompanyGroup(USER);
		NavActivity nav = hub(USER, PASSWORD);
		MyApplication app = (MyApplication) nav.getApplication();
		// Clicks start only after type 8 shows as granted; type 3 was never granted and must read
		// false.
		waitFor(() -> app.getPermission("8"));
		assertFalse(app.getPermission("3"));

		assertOpens(nav, R.id.lin_hqbd, NewsList.class, 8);
		// Even with types 1, 7, 8 and 10 granted, this entry opens NoPermission with no type.
		assertOpens(nav, R.id.lin_toutiao, NoPermission.class, 0);
		assertOpens(nav, R.id.lin_xx, MessageList.class, 1);
		assertOpens(nav, R.id.lin_gngj, GuJiaActivity.class, 1);
		assertOpens(nav, R.id.lin_gjgj, GuJiaActivity.class, 2);
		assertOpens(nav, R.id.lin_share, QiyeQuanActivity.class, 0);
		assertOpens(nav, R.id.lin_fav, NewsList.class, 100);
		assertOpens(nav, R.id.lin_setting, SettingMenuList2.class, 0);

		// The trial entry passes thirteen permission entries; under these grants index 7 is
		// permitted and index 2 is not.
		click(nav, R.id.lin_shiyue);
		@SuppressWarnings("unchecked")
		List<QuanXianModel> list = (List<QuanXianModel>) started(nav).getSerializableExtra("list");
		assertEquals(13, list.size());
		assertTrue(list.get(7).isPermission());
		assertFalse(list.get(2).isPermission());
	}

	@Test
	public void withoutPermissionEntriesOpenNoPermission() throws Exception {
		NavActivity nav = hub(USER, PASSWORD);
		// NoPermission's own types: only 消息, 全球瞭望 and 安迅思观点 have theirs
		assertOpens(nav, R.id.lin_gjgj, NoPermission.class, 0);
		assertOpens(nav, R.id.lin_axsgd, NoPermission.class, 6);
		assertOpens(nav, R.id.lin_qqlw, NoPermission.class, 2);
		// Without the company group grant, the share entry also opens NoPermission.
		assertOpens(nav, R.id.lin_share, NoPermission.class, 0);
	}
}
