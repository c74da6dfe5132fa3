/*
 * Plays the hospital screen: start-up through loading, the ambulance bringing a patient who goes
 * to a free bed, Moy's walks and the diseases he carries to stations, dragging the view, ad
 * pacing, the music fade-in and saving the treated count. A bed holds its patient's color, with 4
 * for a free bed, and its disease becomes -1 once Moy takes it. Most tests rely on Playing's
 * @Before, which leaves the app already running.
 */
package com.fenlavex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.WindowManager;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class HospitalTest extends Playing {

	@Test
	public void startShowsLoadingScreenThenHospital() throws InterruptedException {
		// Replaces the host that @Before opened, to watch the frames before the game runs.
		host = new Host(NO_PROMO);
		int flags = host.activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		host.frame();
		// The first frame still shows loading, with the assets not yet done.
		assertEquals(Game.STATE_LOADING, host.game.state);
		assertFalse(host.game.assets.done);
		host.untilRunning();
		assertTrue(host.game.assets.done);
		host.frame();
		assertTrue(host.game.assets.music.isPlaying());
	}

	@Test
	public void ambulanceBringsPatientWhoGoesToARandomFreeBed() {
		host.seconds(0.5f);
		// Half a second in, the ambulance drives and has played its one sound.
		assertTrue(hospital.ambulanceMoving);
		assertEquals(1, soundsPlayed());
		// Up to 200 frames, 8 s, for it to arrive; it stops with ambX below 100.
		for (int i = 0; i < 200 && !hospital.patientAvailable; i++) {
			host.frame();
		}
		assertTrue(hospital.ambX < 100);
		// Walking to the patient takes him; 1.1 s later he lies in a bed.
		walkTo(hospital.moy.patientCirc);
		host.seconds(1.1f);
		assertFalse(hospital.patientAvailable);
		int taken = 0;
		for (int b = 0; b < 3; b++) {
			if (hospital.bed[b] != 4) {
				taken++;
				assertTrue(hospital.disease[b] >= 0 && hospital.disease[b] < 5);
			}
		}
		assertEquals(1, taken);
	}

	@Test
	public void moyChangesRowFirstAndIgnoresTapsWhileWalking() {
		Moy moy = hospital.moy;
		tap(bed(1));
		host.frame();
		assertTrue(moy.pos.x < 425 && moy.pos.y < 497);
		tap(station(Moy.LENS));
		// A tap on the lens station during the walk is ignored: the target keeps bed 1's x of 488.
		assertEquals(488, moy.target.x, 0);
		// Bed 1 is reached at 488, 345.5, and the X-ray station at 425, 497.
		walkTo(bed(1));
		assertEquals(488, moy.pos.x, 0);
		assertEquals(345.5f, moy.pos.y, 0);
		walkTo(station(Moy.XRAY));
		assertEquals(425, moy.pos.x, 0);
		assertEquals(497, moy.pos.y, 0);
	}

	@Test
	public void moyTakesADiseaseWithEmptyHandsAndStartsItsGameAtItsStation() {
		int first = patientWith(Moy.NEEDLES), second = patientWith(Moy.MICRO);
		walkTo(bed(first));
		assertEquals(Moy.NEEDLES, hospital.moy.activeDisease);
		// Taking the disease marks the bed -1.
		assertEquals(-1, hospital.disease[first]);
		walkTo(bed(second));
		// With full hands Moy leaves the second disease in its bed.
		assertEquals(Moy.NEEDLES, hospital.moy.activeDisease);
		assertEquals(Moy.MICRO, hospital.disease[second]);
		walkTo(station(Moy.XRAY));
		// A station of another disease starts nothing.
		assertFalse(hospital.miniGame);
		walkTo(station(Moy.NEEDLES));
		assertTrue(hospital.miniGame);
		assertTrue(hospital.needles.active);
		// The needles game gets the patient's color from the bed array.
		assertEquals(hospital.bed[first], (int) ReflectionHelpers.getField(hospital.needles, "patientColor"));
	}

	@Test
	public void draggingMovesTheViewInsideTheBackground() {
		float camX = hospital.cam.position.x;
		host.touch(MotionEvent.ACTION_DOWN, 780, 460);
		host.frame();
		host.touch(MotionEvent.ACTION_MOVE, 774, 460);
		host.frame();
		// A first move of 6 pixels leaves the camera where it was.
		assertEquals(camX, hospital.cam.position.x, 0);
		for (int k = 1; k <= 38; k++) {
			// The next 38 moves add up to 760 by 361 pixels, and the camera must end at 624, 240.
			host.touch(MotionEvent.ACTION_MOVE, 780 - 20 * k, 460 - 9.5f * k);
			host.frame();
		}
		host.touch(MotionEvent.ACTION_UP, 20, 99);
		host.frame();
		assertEquals(624, hospital.cam.position.x, 0);
		assertEquals(240, hospital.cam.position.y, 0);
	}

	@Test
	public void noAmbulanceWhileAPatientWaitsOrAllBedsAreTaken() {
		for (int b = 0; b < 3; b++) {
			patientWith(0);
		}
		// With all three beds full, no ambulance comes in 3 s.
		host.seconds(3);
		assertFalse(hospital.ambulanceMoving);
		// A target alpha of 0 fades the bed's patient out: still there after 0.9 s, the bed free
		// (4) after 1.1 s.
		hospital.bedTargetAlpha[1] = 0;
		host.seconds(0.9f);
		assertNotEquals(4, hospital.bed[1]);
		host.seconds(0.2f);
		assertEquals(4, hospital.bed[1]);
		host.frame();
		assertTrue(hospital.ambulanceMoving);
		for (int i = 0; i < 200 && !hospital.patientAvailable; i++) {
			host.frame();
		}
		// While the delivered patient still waits, a freed bed brings no further ambulance in 12
		// s, and ambulanceT stays below 0.
		hospital.bedTargetAlpha[2] = 0;
		host.seconds(12);
		assertTrue(hospital.patientAvailable);
		assertTrue(hospital.ambulanceT < 0);
	}

	@Test
	public void treatedPatientFreesBedAndAdsShowAtMostEvery180Seconds() {
		int b = patientWith(Moy.LENS);
		host.seconds(1);
		walkTo(bed(b));
		// Game 5 is started directly with the patient's color and bed.
		hospital.startGame(5, hospital.bed[b], b);
		InterstitialAd ad = ReflectionHelpers.getField(host.activity, "interstitial");
		int sounds = soundsPlayed();
		hospital.leaveMiniGame(true);
		assertEquals(sounds + 1, soundsPlayed());
		assertEquals(-1, hospital.moy.activeDisease);
		host.frame();
		assertEquals("1", drawnText());
		// A win shows no ad here.
		assertEquals(0, ad.timesShown());
		host.seconds(0.9f);
		assertNotEquals(4, hospital.bed[b]);
		host.seconds(0.2f);
		assertEquals(4, hospital.bed[b]);
		// One 40 ms frame takes 0.02 below zero, so the next leave shows an ad and sets the timer
		// back to AD_COOLDOWN.
		hospital.adTimer = 0.02f;
		host.frame();
		hospital.leaveMiniGame(false);
		assertEquals(1, ad.timesShown());
		assertEquals(RenderGame.AD_COOLDOWN, hospital.adTimer, 0);
		hospital.leaveMiniGame(false);
		// Straight after, no ad; 180 s later, one more.
		assertEquals(1, ad.timesShown());
		host.seconds(180);
		hospital.leaveMiniGame(false);
		assertEquals(2, ad.timesShown());
	}

	@Test
	public void musicFadesInToTargetVolume() {
		host.seconds(1);
		// One second in, the music is at 0.125, on its way to the target.
		assertEquals(0.125f, game.assets.music.getVolume(), 0.01f);
		host.seconds(4);
		assertEquals(game.targetVolume, game.assets.music.getVolume(), 0);
		assertTrue(game.assets.music.isPlaying());
	}

	@Test
	public void treatedCountIsSavedOnPauseAndReadBackAtStart() throws InterruptedException {
		hospital.patientTreated();
		host.whileDrawing(host.controller::pause);
		assertEquals(1, prefs().getInt("patientsTreated", 0));
		// The new app reads the count from the preferences that the pause wrote.
		open(NO_PROMO);
		assertEquals(1, (int) ReflectionHelpers.getField(hospital, "patientsTreated"));
	}
}
