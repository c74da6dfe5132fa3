/*
 * Checks the promo that the app offers after start. With an image, the promo covers the game, and
 * a tap either opens the store or, on the close circle, only dismisses it. With text alone, a
 * dialog asks in the device language. The app's own package, a failed download or a 404 shows
 * nothing. Each test opens the app itself against its own promo folder, and once the store was
 * opened the shared preferences hold the promoted package, which keeps the promo from coming
 * again; back key, pause and resume are checked alongside.
 */
package com.fenlavex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

public class AndroidHostTest extends Playing {
	/**
	 * Holds every file of a full promo; promo() copies a chosen subset of them into a temporary
	 * folder.
	 */
	private static final File PROMO = new File("stubs/promo");
	private static final String PACKAGE = "com.fenlavex.promoted";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Override
	public void start() {
		// Each test starts the app with the promo server's files it needs.
	}

	private boolean promoShown() {
		// The field is private to the game, so it is read by reflection and unboxed into the
		// boolean.
		return ReflectionHelpers.getField(game, "displayCustom");
	}

	/** A promo server folder with some of the promo's files, and the given package name. */
	private File promo(String packageName, String... files) throws IOException {
		// A new temporary folder for each call, removed by the rule after the test.
		File promo = folder.newFolder();
		for (String file : files) {
			// Files.copy throws when the name is missing from PROMO, so only files it holds can be
			// asked for.
			Files.copy(new File(PROMO, file).toPath(), new File(promo, file).toPath());
		}
		// promo.txt is always written, so even a folder with no other file names a package.
		Files.write(new File(promo, "promo.txt").toPath(), packageName.getBytes(StandardCharsets.UTF_8));
		return promo;
	}

	private Intent started() {
		// Robolectric hands each started intent out once; null means nothing was started since the
		// last call.
		return shadowOf(host.activity).getNextStartedActivity();
	}

	private void back() {
		host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		host.frame();
		host.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		host.frame();
	}

	@Test
	public void promoImageCoversTheGameAndATapInsideOpensTheStoreAndRemembers() throws InterruptedException {
		open(PROMO);
		// At 1.4 s the promo isn't up yet; by 1.6 s it is.
		host.seconds(1.4f);
		assertFalse(promoShown());
		host.seconds(0.2f);
		assertTrue(promoShown());
		float ambX = hospital.ambX;
		// Back while the promo covers the game neither moves the ambulance nor finishes the
		// activity.
		back();
		assertEquals(ambX, hospital.ambX, 0);
		assertFalse(host.activity.isFinishing());
		host.tap(300, 200);
		assertFalse(promoShown());
		assertEquals(Intent.ACTION_VIEW, started().getAction());
		// The package name is the preference key that marks the promo as taken.
		assertTrue(prefs().contains(PACKAGE));
		open(PROMO);
		host.seconds(2);
		// The new app reads the same preferences, so the remembered package shows nothing this
		// time.
		assertFalse(promoShown());
	}

	@Test
	public void aTapOnThePromosCloseCircleOnlyDismissesIt() throws InterruptedException {
		open(PROMO);
		host.seconds(1.6f);
		// The close circle is at y 402 counted upward, which is 78 in Android's downward y.
		host.tap(674, 480 - 402);
		assertFalse(promoShown());
		assertNull(started());
		assertFalse(prefs().contains(PACKAGE));
	}

	@Test
	public void withoutImageADialogAsksInTheDeviceLanguage() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("pt"));
		try {
			open(promo(PACKAGE, "promoText.txt"));
		} finally {
			// Only open reads the locale, so it is put back at once, even when open throws, and
			// later tests see the old one.
			Locale.setDefault(locale);
		}
		host.seconds(1.6f);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is checked in English while the negative button is in Portuguese, so only
		// the buttons follow the device language.
		assertEquals("Try our other game, a free puzzle!", shadowOf(dialog).getMessage().toString());
		assertEquals("Não", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.frame();
		assertNull(started());
		// Refusing with No stores nothing, so the second open below asks again.
		assertFalse(prefs().contains(PACKAGE));
		open(promo(PACKAGE, "promoText.txt"));
		host.seconds(1.6f);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.frame();
		assertEquals("market://details?id=" + PACKAGE, started().getDataString());
		assertTrue(prefs().contains(PACKAGE));
		// Each row is a language code and the yes and no words it must give; French has no words
		// of its own and gets English.
		String[][] languages = {{"pt", "Sim", "Não"}, {"es", "Sí", "No"}, {"ru", "Да", "Нет"}, {"pl", "Tak", "Nie"},
				{"fr", "Yes", "No"}};
		for (String[] language : languages) {
			host.activity.language = language[0];
			host.activity.setLanguage();
			assertEquals(language[1], host.activity.str_yes);
			assertEquals(language[2], host.activity.str_no);
		}
	}

	@Test
	public void ownPackageFailedOrRefusedDownloadsShowNothing() throws Exception {
		// The app's own package with image and text, a folder that isn't there, and a package
		// whose other files all answer 404.
		File[] promos = {promo("com.fenlavex.doctor", "customAdLand.png", "promoText.txt"), NO_PROMO,
				promo(PACKAGE)};
		for (File promo : promos) {
			open(promo);
			host.seconds(2);
			assertFalse(promoShown());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		String log = ShadowLog.getLogsForTag("Downloader").toString();
		// The Downloader log collects all three runs: the failed request and the 404.
		assertTrue(log.contains("This failed"));
		assertTrue(log.contains("statusCode is not OK: 404"));
	}

	@Test
	public void backKeyLeavesOncePerHeldPress() throws InterruptedException {
		open(NO_PROMO);
		host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		host.frame();
		// One down event finishes the activity after a single frame.
		assertTrue(host.activity.isFinishing());
		host.seconds(0.4f);
		assertTrue(game.delay < 0.2f);
	}

	@Test
	public void pauseDropsPendingPromoAndSavesResumeCatchesBackAndFadesMusicIn() throws InterruptedException {
		open(PROMO);
		// Paused at 0.5 s, before the promo would come at about 1.5 s.
		host.seconds(0.5f);
		hospital.patientTreated();
		// libGDX's pause waits for the render thread to draw a frame, so frames are drawn on
		// another thread meanwhile or the call would block.
		host.whileDrawing(host.controller::pause);
		assertEquals(1, prefs().getInt("patientsTreated", 0));
		// Cleared by hand, so the next assertion shows that resume set it again.
		Gdx.input.setCatchBackKey(false);
		host.controller.resume();
		host.frame();
		assertTrue(Gdx.input.isCatchBackKey());
		// The music restarts from silence and climbs to 0.25 within two seconds.
		assertEquals(0, game.assets.music.getVolume(), 0);
		host.seconds(2);
		assertEquals(0.25f, game.assets.music.getVolume(), 0.01f);
		assertFalse(promoShown());
		// A package answer that was on its way at the pause finds no image left to show.
		game.customAdLoaded(Downloader.PACKAGE);
		host.frame();
		assertFalse(promoShown());
	}
}
