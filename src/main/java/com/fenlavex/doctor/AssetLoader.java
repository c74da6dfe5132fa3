/*
 * Loads the game's art, font and audio, showing an animated splash screen while it does. The
 * constructor loads the splash texture directly and queues every other file in an AssetManager.
 * The caller then invokes update each frame: it advances loading and draws the splash with a
 * progress bar. Once loading has finished, it waits half a second and then fades the splash out.
 * When the fade ends, it pulls every region and sound from the manager, sets done and frees the
 * splash resources. The full-screen skin, X-ray, micro and lens images are loaded separately, on
 * demand.
 */
package com.fenlavex.doctor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.Random;

public class AssetLoader {
	/**
	 * Scale factors from the 800x480 layout to the real screen; for example, a 1600-pixel-wide
	 * screen gives Sx = 2. They are computed once, when the class is first initialised, so
	 * Gdx.graphics must already exist at that point.
	 */
	protected final static float Sx = (float)Gdx.graphics.getWidth()/800;
	protected final static float Sy = (float)Gdx.graphics.getHeight()/480;
	Texture fontT, skinT, microT, lensT, xrayT, itemsT;
	TextureRegion backgroundR, loadingScreenR, fontR, skinR, microR, lensR, loadingProgressR, xrayR, menuPatientsR;
	TextureRegion[] dirtR = new TextureRegion[4];
	TextureRegion[] letterR = new TextureRegion[10];
	TextureRegion[] blurredR = new TextureRegion[10];
	TextureRegion[] needleSR = new TextureRegion[3];
	TextureRegion[] needleLR = new TextureRegion[3];
	TextureRegion[] handR = new TextureRegion[6];
	TextureRegion[] boneR = new TextureRegion[6];
	TextureRegion[] ribR = new TextureRegion[6];
	TextureRegion[] bactR = new TextureRegion[9];
	TextureRegion[] moveLeftR = new TextureRegion[2];
	TextureRegion[] moveRightR = new TextureRegion[2];
	TextureRegion[] moveUpR = new TextureRegion[2];
	TextureRegion[] moveDownR = new TextureRegion[2];
	TextureRegion[] bedR = new TextureRegion[5];
	TextureRegion[] patientR = new TextureRegion[4];
	TextureRegion[] bubbleR = new TextureRegion[5];
	TextureRegion[] ambulanceR = new TextureRegion[2];
	
	TextureAtlas items, backgrounds;
	TextureRegion machinesR, leftWallR, rightWallR, contourHandR, contourBonesR, contourChestR, bandageLargeR, 
		smallWoundR, threadR, woundR, bandageR, needleR, pincersR, tissueR, miniBkR, pointR, correctR, needleBarR, 
		needleProgressR, needleAreaR, bactProgressR, exitMiniR, splinterR, arrowR, needleOverlayR, needlesBkR;
	Random gen = new Random();
	/**
	 * alphaCD is the pause in seconds after loading completes; alpha is the splash opacity that
	 * then falls to zero.
	 */
	float alpha=1, alphaCD = 0.5f;
	SpriteBatch batch;
	/**
	 * Becomes true only after createTextureRegions has run, so no region or sound field is usable
	 * before then.
	 */
	public boolean done;

	public AssetManager manager;
	BitmapFont font;
	Texture loadingScreenT;
	Music music;
	Sound splinterS, clickS, bandageS, needleS, ambulanceS, skeletonS, successS, laserS, takeDiseaseS, helloS;
	
	public AssetLoader() {
		batch = new SpriteBatch();
		// Loaded synchronously, not through the manager, so it can be drawn on the very first
		// frame while everything else is still queued.
		loadingScreenT = new Texture(Gdx.files.internal("loadingscreen.png"));
		loadingScreenT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		loadingScreenR = new TextureRegion(loadingScreenT, 0, 0, 800, 480);
		// The progress bar strip sits in the same texture, just below the 480-pixel-high splash
		// image.
		loadingProgressR = new TextureRegion(loadingScreenT, 0, 482, 380, 30);
		
		// Linear filtering is applied only to the textures loaded with param; the overlay texture
		// and the atlas use the defaults.
		TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
		param.minFilter = Texture.TextureFilter.Linear;
		param.magFilter = Texture.TextureFilter.Linear;
		manager = new AssetManager();
		manager.load("font.png", Texture.class, param);
		manager.load("items.pack", TextureAtlas.class);
		manager.load("background.png", Texture.class, param);
		manager.load("needlesBk.png", Texture.class, param);
		manager.load("needlesOverlay.png", Texture.class);
		manager.load("music.ogg", Music.class);
		manager.load("Sounds/ambulance.ogg", Sound.class);
		manager.load("Sounds/bandage.ogg", Sound.class);
		manager.load("Sounds/click.ogg", Sound.class);
		manager.load("Sounds/hello.ogg", Sound.class);
		manager.load("Sounds/laser.ogg", Sound.class);
		manager.load("Sounds/needle.ogg", Sound.class);
		manager.load("Sounds/skeleton.ogg", Sound.class);
		manager.load("Sounds/splinter.ogg", Sound.class);
		manager.load("Sounds/success.ogg", Sound.class);
		manager.load("Sounds/takeDisease.ogg", Sound.class);
	}
	/**
	 * Must be called once per frame until done is true; after that, disposeLoading has freed the
	 * batch and splash texture, so neither this nor renderLoadingScreen may run again.
	 */
	public void update(float delta) {		
		manager.update();
		renderLoadingScreen();
		// manager.update() returns true once every queued asset is loaded; only then does the
		// countdown and fade begin.
		if(manager.update()) {
			alphaCD-=delta;
			if(alphaCD<=0) {
				// The fade drops 1.2 alpha per second, so alpha goes from 1 to 0 in about 0.83 s.
				// With 0.5 s of delay first, the splash is gone roughly 1.33 s after loading
				// completes.
				alpha-=(delta*1.2f);
				// The region lookup and the cleanup happen on the single frame where alpha first
				// drops below zero. It is clamped so a later stray draw would be fully
				// transparent.
				if(alpha<0) {
					alpha=0;
					createTextureRegions();
					done = true;
					disposeLoading();
				}
			}			
		}
	}
	public void renderLoadingScreen() {
		batch.begin();
		
		// While alpha is still exactly 1 the splash is opaque, so it is drawn without blending.
		// During the fade, the batch colour tints it with the current alpha instead.
		if(alpha == 1)
			batch.disableBlending();
		else
			batch.setColor(1, 1, 1, alpha);
		batch.draw(loadingScreenR, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		
		batch.enableBlending();
		// The bar is 380 layout units at full progress, scaled by manager.getProgress(). At 50% on
		// an 800-wide screen it is 190 pixels wide, drawn from x = 210 so that it is centred.
		batch.draw(loadingProgressR, 210*Sx, 118*Sy, 380*manager.getProgress()*Sx, 30*Sy);
		// The batch colour persists, so this sets the tint used at the start of the next frame's
		// drawing.
		batch.setColor(1, 1, 1, alpha);
		
		batch.end();
	}
	public float w(TextureRegion r) {
		return r.getRegionWidth();
	}
	public float h(TextureRegion r) {
		return r.getRegionHeight();
	}
	/**
	 * load=true creates the full-screen texture and its 800x480 region; load=false disposes it.
	 * The two calls must be paired, and disposing assumes an earlier load. loadXRay, loadMicro and
	 * loadLens follow the same pattern for their own textures.
	 */
	public void loadSkin(boolean load) {
		if(load) {
			skinT = new Texture(Gdx.files.internal("skin.png"));
			skinT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			skinR = new TextureRegion(skinT, 0, 0, 800, 480);
		} else
			skinT.dispose();
	}
	public void loadXRay(boolean load) {
		if(load) {
			xrayT = new Texture(Gdx.files.internal("xray.png"));
			xrayT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			xrayR = new TextureRegion(xrayT, 0, 0, 800, 480);
		} else
			xrayT.dispose();
	}
	public void loadMicro(boolean load) {
		if(load) {
			microT = new Texture(Gdx.files.internal("micro.png"));
			microT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			microR = new TextureRegion(microT, 0, 0, 800, 480);
		} else
			microT.dispose();
	}
	public void loadLens(boolean load) {
		if(load) {
			lensT = new Texture(Gdx.files.internal("lens.png"));
			lensT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			lensR = new TextureRegion(lensT, 0, 0, 800, 480);
		} else
			lensT.dispose();
	}
	/**
	 * Requires the manager to have finished loading; otherwise manager.get throws for assets that
	 * are not ready.
	 */
	public void createTextureRegions() {
		fontT = manager.get("font.png", Texture.class);
		TextureRegion fontR = new TextureRegion(fontT, 0, 0, 512, 256);
		// The font glyphs are read from font.fnt, mapped onto the 512x256 area of the font
		// texture. false means the glyphs are not flipped vertically.
		font = new BitmapFont(Gdx.files.internal("font.fnt"), fontR, false);
		Texture backgroundT = manager.get("background.png", Texture.class);
		backgroundR = new TextureRegion(backgroundT, 0, 0, 1024, 1024);		
		Texture needlesBkT = manager.get("needlesBk.png", Texture.class);
		// Only an 8x8 patch of these textures is used, presumably stretched when drawn.
		needlesBkR = new TextureRegion(needlesBkT, 0, 0, 8, 8);
		Texture needleOverlayT = manager.get("needlesOverlay.png", Texture.class);
		needleOverlayR = new TextureRegion(needleOverlayT, 0, 0, 8, 8);
		
		items = manager.get("items.pack", TextureAtlas.class);

		machinesR = items.findRegion("machines");
		leftWallR = items.findRegion("leftWall");
		rightWallR = items.findRegion("rightWall");
		contourHandR = items.findRegion("contourHand");
		contourBonesR = items.findRegion("contourBones");
		contourChestR = items.findRegion("contourChest");
		bandageLargeR = items.findRegion("bandageLarge");
		splinterR = items.findRegion("splinter");
		// Numbered regions are looked up as prefix plus index, for example dirt0 to dirt3. A name
		// missing from the atlas leaves that slot null rather than failing here.
		for(int i=0; i<4; i++)
			dirtR[i] = items.findRegion("dirt"+i);
		smallWoundR = items.findRegion("smallWound");
		threadR = items.findRegion("thread");
		woundR = items.findRegion("wound");
		bandageR = items.findRegion("bandage");
		needleR = items.findRegion("needle");
		pincersR = items.findRegion("pincers");
		tissueR = items.findRegion("tissue");
		miniBkR = items.findRegion("miniBk");
		// pointR is the region named "hand", distinct from the numbered hand0 to hand5 regions
		// filled into handR below.
		pointR = items.findRegion("hand");
		correctR = items.findRegion("correct");
		needleBarR = items.findRegion("needleBar");
		needleProgressR = items.findRegion("needleProgress");
		needleAreaR = items.findRegion("needleArea");
		bactProgressR = items.findRegion("bactProgress");
		exitMiniR = items.findRegion("exitMini");
		arrowR = items.findRegion("arrow");
		menuPatientsR = items.findRegion("menuPatients");
		for(int i=0; i<10; i++) {
			letterR[i] = items.findRegion("letter"+i);
			blurredR[i] = items.findRegion("blurred"+i);
		}
		for(int i=0; i<3; i++) {
			needleSR[i] = items.findRegion("needle"+i);
			needleLR[i] = items.findRegion("needleL"+i);
		}
		for(int i=0; i<6; i++) {
			handR[i] = items.findRegion("hand"+i);
			boneR[i] = items.findRegion("bone"+i);
			ribR[i] = items.findRegion("rib"+i);
		}
		for(int i=0; i<9; i++) {
			bactR[i] = items.findRegion("bact"+i);
		}
		for(int i=0; i<2; i++) {
			// The atlas names for the movement frames use the moy prefix, not move.
			moveLeftR[i] = items.findRegion("moyLeft"+i);
			moveRightR[i] = items.findRegion("moyRight"+i);
			moveUpR[i] = items.findRegion("moyUp"+i);
			moveDownR[i] = items.findRegion("moyDown"+i);
		}
		for(int i=0; i<5; i++) {
			bedR[i] = items.findRegion("bed"+i);
			bubbleR[i] = items.findRegion("bubble"+i);
		}
		for(int i=0; i<4; i++)
			patientR[i] = items.findRegion("patient"+i);
		for(int i=0; i<2; i++)
			ambulanceR[i] = items.findRegion("ambulance"+i);
		
		music = manager.get("music.ogg", Music.class);
		// The music is left at volume 0 here; it stays silent until some other code raises the
		// volume.
		music.setVolume(0);
		ambulanceS = manager.get("Sounds/ambulance.ogg", Sound.class);
		bandageS = manager.get("Sounds/bandage.ogg", Sound.class);
		clickS = manager.get("Sounds/click.ogg", Sound.class);
		helloS = manager.get("Sounds/hello.ogg", Sound.class);
		laserS = manager.get("Sounds/laser.ogg", Sound.class);
		needleS = manager.get("Sounds/needle.ogg", Sound.class);
		skeletonS = manager.get("Sounds/skeleton.ogg", Sound.class);
		splinterS = manager.get("Sounds/splinter.ogg", Sound.class);
		successS = manager.get("Sounds/success.ogg", Sound.class);
		takeDiseaseS = manager.get("Sounds/takeDisease.ogg", Sound.class);	
	}
	public void dispose() {
		// Unloads everything the manager owns. The skin, X-ray, micro and lens textures are not
		// managed, so this does not free them.
		manager.clear();
	}
	public void disposeLoading() {
		loadingScreenT.dispose();
		batch.dispose();
	}
}
