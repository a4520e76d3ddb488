/*
 * Tests the trial request screen opened from the hub. Submitting with nothing ticked gives a tip,
 * and ticked sections are sent to the server and show as pending when the screen opens again. A
 * failed request leaves nothing pending, and select-all requests only sections not yet permitted.
 */
package com.kevin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.dorsalia.AppTest;
import com.dorsalia.newicis.R;

import org.junit.Test;

public class ShiYueActivityTest extends AppTest {

	/**
	 * Each call clicks the hub entry again and returns the newly started screen.
	 */
	private ShiYueActivity trial(NavActivity nav) throws Exception {
		click(nav, R.id.lin_shiyue);
		return next(nav, ShiYueActivity.class);
	}

	@Test
	public void tickedSectionsAreRequestedAndShowAsPending() throws Exception {
		NavActivity nav = hub(USER, PASSWORD);
		ShiYueActivity trial = trial(nav);
		click(trial, R.id.lin_shiyue);
		waitForToast(trial.getString(R.string.tips));

		click(trial, R.id.ck_xx);
		click(trial, R.id.ck_hqbd);
		click(trial, R.id.ck_gngj);
		click(trial, R.id.lin_shiyue);
		waitForToast(trial.getString(R.string.sub_ok));
		assertTrue(trial.isFinishing());
		// The server records the user and the requested types; three ticked boxes give three
		// types.
		assertEquals("[" + USER + ": 1,7,8]", server.trialRequests.toString());

		ShiYueActivity again = trial(nav);
		// On reopening, the requested section shows its pending label while an unrequested one
		// does not.
		assertEquals(View.VISIBLE, again.findViewById(R.id.tx_sh_hqbd).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.tx_sh_lrfx).getVisibility());
	}

	@Test
	public void aFailedRequestLeavesNothingPending() throws Exception {
		NavActivity nav = hub(USER, PASSWORD);
		ShiYueActivity trial = trial(nav);
		click(trial, R.id.ck_hqbd);
		server.down = true;
		click(trial, R.id.lin_shiyue);
		waitFor(() -> !spinning());
		assertEquals(View.GONE, trial(nav).findViewById(R.id.tx_sh_hqbd).getVisibility());
	}

	@Test
	public void selectAllRequestsEverySectionNotPermitted() throws Exception {
		server.grant(USER, "8");
		NavActivity nav = hub(USER, PASSWORD);
		// Type 8 must read as granted before the screen opens, so its box is hidden and select-all
		// leaves it out.
		waitFor(() -> nav.application.getPermission("8"));
		ShiYueActivity trial = trial(nav);
		assertEquals(View.GONE, trial.findViewById(R.id.ck_hqbd).getVisibility());
		click(trial, R.id.lin_selectAll);
		ImageView lrfx = (ImageView) trial.findViewById(R.id.ck_lrfx);
		// Select-all shows the ticked image on the remaining boxes, and the request lists nine
		// types, 8 not among them.
		assertEquals(R.drawable.dagou, shadowOf(lrfx.getDrawable()).getCreatedFromResId());
		click(trial, R.id.lin_shiyue);
		waitForToast(trial.getString(R.string.sub_ok));
		assertEquals("[" + USER + ": 1,7,10,9,13,11,12,6,2]", server.trialRequests.toString());
	}
}
