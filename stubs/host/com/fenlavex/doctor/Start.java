// Starts the app here: MainActivity under Robolectric with the host's stand-ins and the promo
// server's folder stubs/promo. It plays frames until the hospital shows and five seconds more, and
// prints the app's log (Robolectric's ShadowLog) to standard output.
package com.fenlavex.doctor;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws InterruptedException {
		ShadowLog.stream = System.out;
		Host host = new Host(new File("stubs/promo"));
		host.untilRunning();
		System.out.println("Start: state " + host.game.state + ", assets done " + host.game.assets.done);
		host.seconds(5);
		System.out.println("Start: music playing " + host.game.assets.music.isPlaying()
				+ " at volume " + host.game.assets.music.getVolume());
	}
}
