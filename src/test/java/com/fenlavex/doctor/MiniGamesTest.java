/*
 * Wins each of the five mini-games by touch alone, reading private game state through reflection
 * to learn where to touch, and checks that leaving by the exit treats nobody. The mini-games count
 * y upward in the 800x480 view, so tap and drag flip y before handing it to the host, which counts
 * it downward. After a win, assertLeft lets the screen fade out and checks how many patients were
 * counted.
 */
package com.fenlavex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Random;

public class MiniGamesTest extends Playing {
	/**
	 * Tap x of each needle, indexed by needle type 0 to 2.
	 */
	private static final float[] NEEDLE_X = {179.5f, 391.5f, 610.5f};

	/**
	 * The result type is inferred at the call, so a wrong one fails with ClassCastException where
	 * it is assigned.
	 */
	private static <T> T get(Object o, String field) {
		return ReflectionHelpers.getField(o, field);
	}

	/** A tap at x, y of the 800x480 view, y growing upward as the mini-games count it. */
	private void tap(float x, float y) {
		host.tap(x, 480 - y);
	}

	private void drag(Vector2 from, float toX, float toY) {
		// Down, one move and up each get their own frame, so the game sees the press before the
		// finger moves.
		host.touch(MotionEvent.ACTION_DOWN, from.x, 480 - from.y);
		host.frame();
		host.touch(MotionEvent.ACTION_MOVE, toX, 480 - toY);
		host.frame();
		host.touch(MotionEvent.ACTION_UP, toX, 480 - toY);
		host.frame();
	}

	/** The alpha that the last frame first drew the region with. */
	private float drawnAlpha(TextureRegion region) {
		float[] vertices = get(game.batch, "vertices");
		int sprite = 0;
		// SpriteBatch keeps 20 floats per sprite (four vertices of x, y, color, u, v); the first
		// vertex carries the region's u and v2, which picks out its sprite. A region that wasn't
		// drawn runs the search past the end of the array.
		while (vertices[sprite + SpriteBatch.U1] != region.getU() || vertices[sprite + SpriteBatch.V1] != region.getV2()) {
			sprite += 20;
		}
		Color drawn = new Color();
		// The vertex color is a packed ABGR float, unpacked here to read its alpha.
		Color.abgr8888ToColor(drawn, vertices[sprite + SpriteBatch.C1]);
		return drawn.a;
	}

	private void assertLeft(int treated) {
		// Up to 100 frames (4 s) for the screen to fade out and give back the hospital.
		for (int i = 0; i < 100 && hospital.miniGame; i++) {
			host.frame();
		}
		assertFalse(hospital.miniGame);
		assertEquals(treated, (int) get(hospital, "patientsTreated"));
	}

	@Test
	public void xRayIsWonByPlacingAllSixPiecesOnEachLevel() {
		carryToStation(Moy.XRAY);
		XRay xRay = hospital.xRay;
		for (int level = 0; level < 3; level++) {
			xRay.reset();
			xRay.setLevel(level);
			Circle place = xRay.correctPlace[0];
			// Dropped 60 pixels right of its place, piece 0 isn't placed and goes back to its slot
			// at the side.
			drag(xRay.piecePos[0], place.x + 60, place.y);
			assertFalse(xRay.piecePlaced[0]);
			assertEquals(new Vector2(xRay.sideBounds[0].x, xRay.sideBounds[0].y), xRay.piecePos[0]);
			for (int i = 0; i < 6; i++) {
				place = xRay.correctPlace[i];
				// Dropped 10 pixels off in x and y, each piece snaps to the centre of its place.
				drag(xRay.piecePos[i], place.x + 10, place.y - 10);
				assertTrue(xRay.piecePlaced[i]);
				assertEquals(new Vector2(place.x, place.y), xRay.piecePos[i]);
			}
		}
		assertLeft(1);
		// The treated patient's bed fades out.
		assertEquals(0, hospital.bedTargetAlpha[get(hospital, "bedTreated")], 0);
	}

	@Test
	public void firstAidIsWonByWipingPullingStitchingAndBandaging() {
		carryToStation(Moy.FIRSTAID);
		FirstAid aid = hospital.fAid;
		// The dirt's element type can't be named here, so the array is cast through a wildcard to
		// hold Objects.
		@SuppressWarnings("unchecked") Array<Object> dirt = (Array<Object>) (Array<?>) aid.dirt;
		Object splinter = null;
		for (Object d : dirt) {
			if ((int) get(d, "type") == 1) {
				splinter = d;
			}
		}
		// A tap on the splinter before the wiping leaves it in place.
		tap((float) get(splinter, "x") - 25, (float) get(splinter, "y") - 25);
		assertTrue(dirt.contains(splinter, true));
		for (int type = 0; type < 2; type++) {
			// Takes dirt from the front while it has the type of the round: type 0 first, then
			// type 1.
			while (dirt.size > 0 && (int) get(dirt.first(), "type") == type) {
				Object d = dirt.first();
				// The touch goes to the host directly, so y is flipped here by hand.
				float x = (float) get(d, "x") - 25, y = 480 - ((float) get(d, "y") - 25);
				host.touch(MotionEvent.ACTION_DOWN, x, y);
				for (int i = 0; i < 30 && dirt.contains(d, true); i++) {
					host.frame();
					// On the first frame of each type-0 wipe the finger lifts for a frame, and the
					// dirt's alpha mustn't change while nothing touches it.
					if (type == 0 && i == 0) {
						host.touch(MotionEvent.ACTION_UP, x, y);
						host.frame();
						float alpha = get(d, "alpha");
						host.frame();
						assertEquals(alpha, (float) get(d, "alpha"), 0);
						host.touch(MotionEvent.ACTION_DOWN, x, y);
					}
				}
				host.touch(MotionEvent.ACTION_UP, x, y);
				host.frame();
				assertFalse(dirt.contains(d, true));
			}
		}
		Circle[] stitches = {aid.stitch0Circ, aid.stitch1Circ, aid.stitch2Circ, aid.stitch3Circ,
				aid.stitch4Circ, aid.stitch5Circ, aid.stitch6Circ, aid.stitch7Circ};
		// Stitch 1 out of turn leaves the count at 0; all eight in order then bring tool 3.
		tap(stitches[1].x, stitches[1].y);
		assertEquals(0, (int) get(aid, "stitch"));
		for (Circle c : stitches) {
			tap(c.x, c.y);
		}
		assertEquals(3, (int) get(aid, "activeTool"));
		tap(aid.largeBandCirc.x, aid.largeBandCirc.y);
		// The large bandage alone doesn't end the game; the small one does.
		assertTrue(hospital.miniGame);
		tap(aid.smallBandCirc.x, aid.smallBandCirc.y);
		assertLeft(1);
	}

	@Test
	public void needlesAreWonByFiveHitsOfTheShownNeedleInTheWindow() {
		carryToStation(Moy.NEEDLES);
		Needles needles = hospital.needles;
		boolean wrongTried = false, earlyTried = false;
		// Up to 3000 frames as the needle moves; each tap costs two frames.
		for (int i = 0; i < 3000 && hospital.miniGame && (int) get(needles, "successful") < 5; i++) {
			float x = get(needles, "needleX");
			int type = get(needles, "type"), before = get(needles, "successful");
			// In the window from 362 to 410, the first try uses the wrong needle and counts
			// nothing.
			if (x > 362 && x < 410 && !wrongTried) {
				tap(NEEDLE_X[(type + 1) % 3], 142);
				wrongTried = true;
				assertEquals(before, (int) get(needles, "successful"));
			} else if (x > 200 && x < 300 && !earlyTried) {
				// Between 200 and 300, the right needle is still early and counts nothing.
				tap(NEEDLE_X[type], 142);
				earlyTried = true;
				assertEquals(before, (int) get(needles, "successful"));
			} else if (x > 362 && x < 410) {
				// Every later tap in the window counts, and the counter is drawn as "n/5".
				tap(NEEDLE_X[type], 142);
				assertEquals(before + 1 + "/5", drawnText());
			} else {
				host.frame();
			}
		}
		assertLeft(1);
	}

	@Test
	public void microscopeIsWonByKillingFiveBacteriaOfTheShownKind() {
		// The seed, set before the game starts, gives the same bacteria on each run.
		hospital.micro.gen = new Random(7);
		carryToStation(Moy.MICRO);
		Micro micro = hospital.micro;
		for (int kill = 0; kill < 5; kill++) {
			int target = get(micro, "targetType");
			Object victim = null, other = null;
			for (Object b : micro.bact) {
				// victim ends as the last bacterium of the target type, other as the first of
				// another type.
				if ((int) get(b, "type") == target) {
					victim = b;
				} else if (other == null) {
					other = b;
				}
			}
			if (kill == 0) {
				Vector2 pos = get(other, "pos");
				tap(pos.x, pos.y);
				// A bacterium of the wrong type survives the tap.
				assertTrue(get(other, "alive"));
			}
			Vector2 pos = get(victim, "pos");
			tap(pos.x, pos.y);
			assertFalse(get(victim, "alive"));
			assertEquals(kill, (int) get(micro, "successful"));
			// A kill counts 0.7 s after the tap, not at once.
			host.seconds(0.7f);
			assertEquals(kill + 1, (int) get(micro, "successful"));
			boolean present = false;
			for (Object b : micro.bact) {
				present |= (int) get(b, "type") == (int) get(micro, "targetType");
			}
			// Until the last kill, the target type must still be on screen.
			assertTrue(present || kill == 4);
		}
		assertLeft(1);
	}

	@Test
	public void lensIsWonBySpellingTheWordWithTheSharpLenses() {
		carryToStation(Moy.LENS);
		Lens lens = hospital.lens;
		int[] word = get(lens, "correctWord");
		for (int letter = 0; letter < word.length; letter++) {
			int correct = get(lens, "correctLens"), wrong = (correct + 1) % 8;
			// Eight lenses in two rows of four, 188 pixels apart: lens 5 is at 308, 275. The wrong
			// lens leaves letterAlpha at 1.
			tap(120 + wrong % 4 * 188, wrong < 4 ? 90 : 275);
			assertEquals(1, (float) get(lens, "letterAlpha"), 0);
			// Two taps on the right lens, then 1.5 s, add its letter to the word.
			tap(120 + correct % 4 * 188, correct < 4 ? 90 : 275);
			tap(120 + correct % 4 * 188, correct < 4 ? 90 : 275);
			host.seconds(1.5f);
			assertEquals(letter + 1, (int) get(lens, "wordLength"));
		}
		int[] collected = get(lens, "word");
		for (int i = 0; i < word.length; i++) {
			assertEquals(word[i], collected[i]);
		}
		// The letters fade out with the screen.
		float fade = Math.min(1, (float) get(lens, "victoryT") + Host.FRAME);
		// fade is victoryT one frame on, capped at 1; the last letter must have been drawn at
		// letterAlpha times it, within 0.01.
		assertEquals((float) get(lens, "letterAlpha") * fade, drawnAlpha(game.assets.letterR[word[word.length - 1]]), 0.01f);
		assertLeft(1);
	}

	@Test
	public void leavingEachMiniGameByItsExitCountsNothing() {
		int bed = patientWith(0);
		for (int game = 1; game <= 5; game++) {
			// Games 1 to 5 are started directly with the same patient, and each is left by the
			// exit at 765, 446 in Android's downward y.
			hospital.startGame(game, hospital.bed[bed], bed);
			host.frame();
			tap(765, 446);
			if (game == 2) {
				// The tools, drawn after the dirt, fade out with the screen.
				assertTrue(drawnAlpha(hospital.assets.bandageR) < 1);
			}
			assertLeft(0);
		}
		// Leaving by the exit keeps the patient: the bed stays fully shown.
		assertEquals(1, hospital.bedTargetAlpha[bed], 0);
	}
}
