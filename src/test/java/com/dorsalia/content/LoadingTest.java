package com.dorsalia.content;

import static org.junit.Assert.assertTrue;

import com.dorsalia.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoadingTest extends AppTest {

	@Test
	public void noSavedLoginOpensLogin() throws Exception {
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		next(loading, Login.class);
		assertTrue(loading.isFinishing());
	}
}
