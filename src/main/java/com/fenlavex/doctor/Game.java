/*
 * Top-level libGDX listener that owns the sprite batch, assets, camera and RenderGame, and drives
 * everything from render. It starts in the loading state, pumping AssetLoader each frame until
 * done, then calls rendG.initiate and switches to running. While running it counts down timers,
 * fades music toward targetVolume, handles the back key, and updates and draws the main game. Once
 * the Downloader has reported its parts through customAdLoaded, it may overlay a promotion. pause
 * saves game state and drops any pending promotion.
 */
package com.fenlavex.doctor;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class Game implements ApplicationListener {
	protected final static int STATE_LOADING = 0;
	protected final static int STATE_RUNNING = 1;
	RenderGame rendG;
	OrthographicCamera cam;
	public float rumblePower;
	public float rumbleT, totalRumbleT;
	Random gen = new Random();
	SpriteBatch batch;
	AssetLoader assets;
	private float x, y;
	private float delta;
	private boolean justTouched;
	public boolean menuOpen;
	public float targetVolume = .6f;
	int state;
	Preferences prefs;
	Downloader downloader;
	Communicator communicator;
	Game(Communicator communicator){
		super();
		this.communicator = communicator;
		state = STATE_LOADING;
	}
	@Override
	public void create() {
		// Shared with RenderGame. It also records promoted package names the player has opened, so
		// those are not offered again.
		prefs = Gdx.app.getPreferences("moyDoctor");
		batch = new SpriteBatch();
		assets = new AssetLoader();
		downloader = new Downloader(this);
		cam = new OrthographicCamera();
		// A y-up 800x480 view, the space that all touch coordinates are scaled into.
		cam.setToOrtho(false, 800, 480);
		rendG = new RenderGame(batch, assets, communicator, prefs, this, cam);
		batch.setProjectionMatrix(cam.combined);
		// Catches BACK so that render handles it; resume sets this again.
		Gdx.input.setCatchBackKey(true);
	}
	public void dispose() {
		batch.dispose();
		assets.dispose();
	}
	private boolean displayCustom;
	private float promptTimer = 1.5f;
	Rectangle customAdRect = new Rectangle(91, 62, 599, 356);
	Circle customAdCircle = new Circle(674, 402, 40);
	public boolean resetScreen;
	private boolean customImageReady, customTextReady, customPackageReady;
	public float delay; //delay between back presses
	public void render(){
		x = Gdx.input.getX()*800/Gdx.graphics.getWidth();
		y = (Gdx.graphics.getHeight() - Gdx.input.getY())*480f/Gdx.graphics.getHeight();
		justTouched = Gdx.input.justTouched();
		if(delay >= 0){
			delay -= delta;
		}
		// Caps a frame at 40 ms, so a 0.1 s stall advances every timer and fade by only 0.04 s.
		delta = Math.min(.04f, Gdx.graphics.getDeltaTime());
		Gdx.graphics.getGL20().glClearColor(0, 0f, 0f, 0f);
        Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);
		if(state == STATE_RUNNING){
			if(rendG.adTimer >= 0){
            	rendG.adTimer -= delta;
            }
			if(promptTimer > 0){
				promptTimer -= delta;
			}
			// A promotion is shown only after its package name has arrived, the 1.5 s start delay
			// has passed, and it is not already recorded in prefs. On non-desktop platforms it
			// must also not name this app's own package. An image takes precedence over the text
			// prompt.
			if(customPackageReady && promptTimer <= 0 && !prefs.contains(downloader.packageName) && (Gdx.app.getType() == ApplicationType.Desktop || !downloader.packageName.equals(communicator.getPackage()))){
				if(customImageReady){
					displayCustom = true;
				}
				else if(customTextReady){
					showDownloadPrompt();
				}
				// Clearing every flag makes this run once per download.
				customImageReady = false;
				customTextReady = false;
				customPackageReady = false;
			}
			if(assets.music != null){
				// Music rises at 1/8 per second and falls at 1/5 per second, then clamps to
				// targetVolume. For example, going from 0 to 0.6 takes 4.8 s.
				if(assets.music.getVolume() < targetVolume){
					assets.music.setVolume(assets.music.getVolume() + delta/8f);
					if(assets.music.getVolume() > targetVolume){
						assets.music.setVolume(targetVolume);
					}
				}
				else if(assets.music.getVolume() > targetVolume){
					assets.music.setVolume(assets.music.getVolume() - delta/5f);
					if(assets.music.getVolume() < targetVolume){
						assets.music.setVolume(targetVolume);
					}
				}
				if(!assets.music.isPlaying()){
					assets.music.play();
				}
			}
			// The 0.5 s delay limits how often BACK can trigger, and BACK is ignored while the
			// promotion covers the screen.
			if(!displayCustom && Gdx.input.isKeyPressed(Input.Keys.BACK) && delay < 0){
				delay = .5f;
				Gdx.app.exit();
			}
			// The main game is frozen while the promotion is shown.
			if(!displayCustom){
				rendG.update(delta);
			}
			batch.begin();
			if(!rendG.miniGame){
				rendG.draw();
				rendG.drawGUI();
			}
			if(displayCustom){
				renderCustomAd();
			}
			batch.end();
		}
		else if(state == STATE_LOADING){
			assets.update(delta);
			if(assets.done){
				state = STATE_RUNNING;
				rendG.initiate();
			}
		}
	}
	public void showDownloadPrompt(){
		downloader.dispose();
		// Declining stores nothing. Accepting records the package, then opens its store page.
		communicator.confirm(new ConfirmInterface(){
			public void yes(){
				prefs.putBoolean(downloader.packageName, true);
				prefs.flush();
				communicator.openURL("market://details?id="+downloader.packageName);
			}
			public void no(){

			}
		}, downloader.promoText);
	}
	public void renderCustomAd(){
		// The overlay is drawn with the GUI camera, which is switched back off before touches are
		// handled.
		rendG.setGUICam(true);
		batch.setColor(1, 1, 1, 1);
		batch.draw(downloader.blackR, 0, 0, 800, 480);
		batch.draw(downloader.customAdR, 90, 28, assets.w(downloader.customAdR)*1.6f, assets.h(downloader.customAdR)*1.6f);
		rendG.setGUICam(false);
		if(justTouched){
			rendG.prevX = x;
			rendG.prevY = y;
			// A tap inside the panel but outside the corner circle opens the store page and
			// records the package. Any other tap just dismisses the overlay.
			if(customAdRect.contains(x, y) && !customAdCircle.contains(x, y)){
				prefs.putBoolean(downloader.packageName, true);
				prefs.flush();
				displayCustom = false;
				downloader.dispose();
				communicator.openURL("market://details?id="+downloader.packageName);
			}
			else{
				displayCustom = false;
				downloader.dispose();
			}
		}
	}
	/**
	 * Each part the Downloader reports sets one flag, and unknown types are ignored. render waits
	 * for the package flag.
	 */
	public void customAdLoaded(int type){
		if(type == Downloader.IMAGE){
			customImageReady = true;
		}
		else if(type == Downloader.PACKAGE){
			customPackageReady = true;
		}
		else if(type == Downloader.TEXT){
			customTextReady = true;
		}
	}
	public void resize(int width, int height) {
		
	}
	public void pause() {
		// Skipped during loading. Otherwise it saves the game and drops any pending promotion, so
		// it does not appear after returning.
		if(state != STATE_LOADING){
			if(downloader != null){
				downloader.dispose();
				displayCustom = false;
				customImageReady = false;
				customTextReady = false;
				customPackageReady = false;
			}
			rendG.save();
		}
	}
	@Override
	public void resume() {
		Gdx.input.setCatchBackKey(true);
		if(state != STATE_LOADING){
			// Starting from silence lets render fade the music back in.
			assets.music.setVolume(0);
		}
	}

}
