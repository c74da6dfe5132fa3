package com.fenlavex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HospitalTest {
	private Host host;

	@Before
	public void start() {
		host = new Host(new File("no-promo"));
	}

	@Test
	public void startShowsLoadingScreenThenHospital() throws InterruptedException {
		int flags = host.activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(Game.STATE_LOADING, host.game.state);
		host.frame();
		assertFalse(host.game.assets.done);
		host.untilRunning();
		assertEquals(Game.STATE_RUNNING, host.game.state);
		assertTrue(host.game.assets.done);
		host.frame();
		assertTrue(host.game.assets.music.isPlaying());
	}
}
