// Stand-in for the device's GL thread and screen, which Robolectric doesn't run: it starts
// MainActivity, gives libGDX the stand-in renderer and, before Game.create, the promo server
// stand-in; it makes the surface callbacks, draws one frame at a time (40 ms of game time each) and
// hands touches and keys to the game view.
package com.fenlavex.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

/**
 * Unlike a device, where the GL thread draws on its own, nothing is drawn between calls here: game
 * time advances only through frame(), which backdates lastFrameTime so each delta is 40 ms
 * whatever the wall clock did. seconds() rounds up to whole frames, so 0.1 s draws three.
 */
public final class Host {
	static final float FRAME = 0.04f;
	final ActivityController<MainActivity> controller;
	final MainActivity activity;
	final Game game;
	private final AndroidGraphics graphics;
	private final GL10 gl;

	Host(File promoFolder) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		game = (Game) activity.getApplicationListener();
		graphics = (AndroidGraphics) activity.getGraphics();
		// This host is the GL thread: the GLSurfaceView's own, which never gets a surface here, stops.
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(graphics.getView(), "mGLThread"),
				"requestExitAndWait");
		Object renderer = StandInRenderer.create();
		gl = (GL10) renderer;
		graphics.setGL20((GL20) renderer);
		graphics.onSurfaceCreated(gl, null);
		Gdx.net = new PromoServer(promoFolder);
		graphics.onSurfaceChanged(gl, 800, 480);
	}

	/** One frame of 40 ms; then the main thread runs what was posted to it. */
	void frame() {
		ReflectionHelpers.setField(graphics, "lastFrameTime", System.nanoTime() - 40_000_000L);
		graphics.onDrawFrame(gl);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void seconds(float seconds) {
		for (float t = 0; t < seconds; t += FRAME) {
			frame();
		}
	}

	/** Frames until the hospital shows; AssetManager loads on its own thread meanwhile. */
	void untilRunning() throws InterruptedException {
		for (int i = 0; i < 3000 && game.state != Game.STATE_RUNNING; i++) {
			frame();
			Thread.sleep(2);
		}
	}

	/** A touch at x, y of the 800x480 screen, y growing downward as Android counts it. */
	void touch(int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.gameView.dispatchTouchEvent(event);
		event.recycle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	void key(int action, int code) {
		activity.gameView.dispatchKeyEvent(new KeyEvent(action, code));
	}

	/** Runs a lifecycle step while another thread draws frames, as the GL thread would. */
	void whileDrawing(Runnable step) throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		Thread drawer = new Thread(() -> {
			while (!done.get()) {
				graphics.onDrawFrame(gl);
				SystemClock.sleep(5);
			}
		});
		drawer.start();
		step.run();
		done.set(true);
		drawer.join();
	}
}
