/*
 * Base of the app tests: before each test it starts the app through MainActivity with no promo and
 * runs frames until the hospital runs, and open starts a new app the same way. Helpers turn the
 * hospital's world circles into screen taps, walk Moy until he arrives, put a patient with a
 * chosen disease into a bed, and read back the text the font drew and the sounds the SoundPool
 * played.
 */
package com.fenlavex.doctor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Circle;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** The app started through MainActivity, and what a player does in the hospital. */
@RunWith(RobolectricTestRunner.class)
public abstract class Playing {
	/** A promo folder that isn't there: every download fails and no promo shows. */
	static final File NO_PROMO = new File("no-promo");

	/**
	 * Set by open, and replaced with a new app on each call.
	 */
	Host host;
	Game game;
	RenderGame hospital;

	@Before
	public void start() throws InterruptedException {
		open(NO_PROMO);
	}

	void open(File promo) throws InterruptedException {
		// A new Host starts a new activity; the preferences remain, so saved state carries over
		// within a test.
		host = new Host(promo);
		game = host.game;
		host.untilRunning();
		hospital = game.rendG;
	}

	SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("moyDoctor", Context.MODE_PRIVATE);
	}

	/** Taps the part of a world circle that the view shows. */
	void tap(Circle c) {
		float camX = hospital.cam.position.x, camY = hospital.cam.position.y;
		// The view spans 800 by 480 around the camera, and the point is clamped 5 pixels inside
		// its edges. For example, a camera at 400, 240 and a circle at 900, 300 give 795, 300,
		// which is tapped at 795, 180.
		float x = Math.max(camX - 395, Math.min(camX + 395, c.x));
		float y = Math.max(camY - 235, Math.min(camY + 235, c.y));
		// The clamped point must still lie in the circle, or the tap would miss it.
		assertTrue(c.contains(x, y));
		host.tap(x - camX + 400, camY - y + 240);
	}

	/** Taps a circle and plays until Moy has arrived there. */
	void walkTo(Circle c) {
		tap(c);
		// Up to 400 frames (16 s), then one more so the arrival is handled.
		for (int i = 0; i < 400 && !hospital.moy.pos.equals(hospital.moy.target); i++) {
			host.frame();
		}
		host.frame();
	}

	Circle station(int disease) {
		Moy moy = hospital.moy;
		// Indexed by the disease number, so the Moy constants must run 0 to 4 in this order.
		return new Circle[] {moy.xRayCirc, moy.firstAidCirc, moy.needlesCirc, moy.microCirc, moy.lensCirc}[disease];
	}

	Circle bed(int bed) {
		return new Circle[] {hospital.moy.bed0Circ, hospital.moy.bed1Circ, hospital.moy.bed2Circ}[bed];
	}

	/** Puts a patient into a free bed, as a tapped patient goes, with the given disease. */
	int patientWith(int disease) {
		// Compared with a copy to find the bed that placePatientInBed took; 4 marks a free bed.
		int[] before = hospital.bed.clone();
		hospital.placePatientInBed();
		for (int b = 0; b < 3; b++) {
			if (before[b] == 4 && hospital.bed[b] != 4) {
				hospital.disease[b] = disease;
				return b;
			}
		}
		// Every bed was already full.
		throw new AssertionError("no bed was taken");
	}

	/** Moy takes a new patient's disease to its station, which starts its mini-game. */
	void carryToStation(int disease) {
		walkTo(bed(patientWith(disease)));
		walkTo(station(disease));
	}

	/** The text that the font drew last. */
	String drawnText() {
		StringBuilder text = new StringBuilder();
		for (GlyphLayout layout : game.assets.font.getCache().getLayouts()) {
			for (GlyphLayout.GlyphRun run : layout.runs) {
				for (BitmapFont.Glyph glyph : run.glyphs) {
					// A glyph's id is its character code.
					text.append((char) glyph.id);
				}
			}
		}
		return text.toString();
	}

	/** Sounds played so far through the app's SoundPool. */
	int soundsPlayed() {
		// Reads libGDX's Android SoundPool, then the Robolectric shadow's list of played sounds.
		SoundPool pool = ReflectionHelpers.getField(Gdx.audio, "soundPool");
		List<?> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
		return played.size();
	}
}
