/*
 * A mini-game in which the player treats a patient in four stages, each with its own tool. The
 * stages are wiping dirt, pulling splinters, stitching eight points in a fixed order, and putting
 * on two bandages. reset scatters random dirt and splinters and clears all progress. update runs
 * each frame: it maps the touch into the 800x480 space, draws the frame, then applies the touch to
 * the current stage. activeTool is the shared stage counter. It advances when checkForNextStep
 * finds no dirt of that stage's type, and when the last stitch is placed. Once both bandages are
 * on, or exit is tapped, victoryT runs a fade and then dispose hands control back to RenderGame.
 */
package com.fenlavex.doctor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import java.util.Random;

public class FirstAid {
	/**
	 * RGB tints scaled from 0–255 down to the 0–1 range SpriteBatch.setColor expects.
	 */
	protected static final float[] PINK = {227f/255f, 155f/255f, 213f/255f};
	protected static final float[] GREEN = {205f/255f, 222f/255f, 135f/255f};
	protected static final float[] BLUE = {114f/255f, 154f/255f, 217f/255f};
	protected static final float[] YELLOW = {255f/255f, 227f/255f, 117f/255f};
	/**
	 * Indexed by patientColor, so reset must be given a skin color from 0 to 3.
	 */
	protected static final float[][] COLOR = {YELLOW, BLUE, GREEN, PINK};
	SpriteBatch batch;
	AssetLoader assets;
	private boolean completedGame;
	private boolean smallBandage, largeBandage;
	private float delta;
	private boolean justTouched, isTouched;
	private float x, y;
	Random gen = new Random();
	public boolean active;
	private int activeTool;
	private float victoryT;
	Circle exitCircle = new Circle(765, 446, 30);
	/**
	 * Stitch targets, each with a 30-unit touch radius, which must be tapped in order 0 to 7.
	 */
	Circle stitch0Circ = new Circle(471, 239, 30);
	Circle stitch1Circ = new Circle(448, 361, 30);
	Circle stitch2Circ = new Circle(341, 290, 30);
	Circle stitch3Circ = new Circle(331, 421, 30);
	Circle stitch4Circ = new Circle(236, 364, 30);
	Circle stitch5Circ = new Circle(528, 116, 30);
	Circle stitch6Circ = new Circle(624, 86, 30);
	Circle stitch7Circ = new Circle(630, 176, 30);
	/**
	 * Both bandage targets are checked only while activeTool is 3, and either one may be placed
	 * first.
	 */
	Circle smallBandCirc = new Circle(603, 123, 40);
	Circle largeBandCirc = new Circle(381, 350, 65);
	private int patientColor;
	private int stitch;
	private float pulse;
	Array<Dirt> dirt;
	RenderGame renderGame;
	/**
	 * Shares RenderGame's batch and assets instead of creating its own.
	 */
	FirstAid(RenderGame rG){
		dirt = new Array<Dirt>();
		batch = rG.batch;
		renderGame = rG;
		assets = renderGame.assets;
	}
	/**
	 * Must run before each round, since victoryT = -1 is the in-progress marker that update and
	 * drawGame test.
	 */
	public void reset(int skinColor){
		patientColor = skinColor;
		completedGame = false;
		victoryT = -1;
		dirt.clear();
		activeTool = 0;
		largeBandage = false;
		smallBandage = false;
		stitch = 0;
		// nextInt(6)+3 yields 3 to 8 dirt spots, each placed at x in [240,760) and y in [50,450),
		// with one of four textures and a rotation of 0–359 degrees.
		int dToCreate = gen.nextInt(6)+3;
		for(int i = 0; i < dToCreate; i++){
			dirt.add(new Dirt(240+gen.nextFloat()*520, 50+gen.nextFloat()*400, 0, assets.dirtR[gen.nextInt(4)], gen.nextInt(360)));
		}
		// Then 2 to 4 splinters (type 1, unrotated), so the splinter stage always has work to do.
		dToCreate = gen.nextInt(3)+2;
		for(int i = 0; i < dToCreate; i++){
			dirt.add(new Dirt(240+gen.nextFloat()*520, 50+gen.nextFloat()*400, 1, assets.splinterR, 0));
		}
	}
	public void update(float delta){
		this.delta = delta;
		// Converts the touch from screen pixels to the 800x480 space and flips y, because input
		// counts from the top and the camera counts from the bottom. For example, on a 1600x960
		// screen a touch at (400,240) becomes (200,360).
		x = Gdx.input.getX()*800f/Gdx.graphics.getWidth();
		y = (Gdx.graphics.getHeight() - Gdx.input.getY())*480f/Gdx.graphics.getHeight();
		justTouched = Gdx.input.justTouched();
		isTouched = Gdx.input.isTouched();
		// Tapping exit starts a 1 s fade and leaves without counting the patient treated.
		if(justTouched && exitCircle.contains(x, y)){
			victoryT = 1;
		}
		drawGame();
		// Walks backwards so that removeIndex does not shift any spot the loop has yet to visit.
		for(int i = dirt.size-1; i >= 0; i--){
			Dirt d = dirt.get(i);
			if(d.bounds.contains(x, y)){
				// Dirt fades only while it is held with the first tool; a splinter goes with a
				// single tap of the second tool.
				if(d.type == 0 && isTouched && activeTool == 0){
					d.clean();
				}
				else if(d.type == 1 && justTouched && activeTool == 1){
					d.alpha = 0;
					assets.splinterS.play();
				}
			}
			// Removal happens at alpha 0.1, not 0. Each removal re-checks whether the current
			// stage is finished.
			if(d.alpha <= 0.1f){
				dirt.removeIndex(i);
				checkForNextStep();
			}
		}
		if(activeTool == 2 && justTouched){
			// Only the circle for the next stitch counts, so a tap on any other point does
			// nothing.
			if(stitch == 0 && stitch0Circ.contains(x, y)){
				stitch++;
			}
			else if(stitch == 1 && stitch1Circ.contains(x, y)){
				stitch++;
			}
			else if(stitch == 2 && stitch2Circ.contains(x, y)){
				stitch++;
			}
			else if(stitch == 3 && stitch3Circ.contains(x, y)){
				stitch++;
			}
			else if(stitch == 4 && stitch4Circ.contains(x, y)){
				stitch++;
			}
			else if(stitch == 5 && stitch5Circ.contains(x, y)){
				stitch++;
			}
			else if(stitch == 6 && stitch6Circ.contains(x, y)){
				stitch++;
			}
			else if(stitch == 7 && stitch7Circ.contains(x, y)){
				stitch++;
				// The eighth stitch moves the player on to the bandage stage.
				activeTool++;
			}
		}
		if(activeTool == 3 && justTouched){
			if(smallBandCirc.contains(x, y)){
				assets.bandageS.play(.8f);
				smallBandage = true;
			}
			else if(largeBandCirc.contains(x, y)){
				assets.bandageS.play(1);
				largeBandage = true;
			}
		}
		// The -1 test makes completion fire only once, and never after exit has started its own
		// fade.
		if(victoryT == -1 && smallBandage && largeBandage){
			// 1.5 s in total: the scene holds full opacity for 0.5 s (victAlpha is clamped to 1),
			// then fades over 1 s.
			victoryT = 1.5f;
			completedGame = true;
		}
		if(victoryT > -1){
			victoryT -= delta;
			// Clamped at zero, then dispose reports the result.
			if(victoryT <= 0){
				victoryT = 0;
				dispose();
			}
		}
	}
	/**
	 * Advances the stage only when no dirt of the active tool's type is left. This holds for tools
	 * 0 and 1, which match Dirt types 0 and 1.
	 */
	public void checkForNextStep(){
		int count = 0;
		for(Dirt d: dirt){
			if(d.type == activeTool){
				count++;
			}
		}
		if(count == 0){
			activeTool++;
		}
	}
	public void drawGame(){
		
		batch.begin();
		// For example, victoryT 1.5 gives alpha 1, and victoryT 0.5 gives alpha 0.5.
		float victAlpha = victoryT;
		if(victAlpha > 1){
			victAlpha = 1;
		}
		if(victoryT >= 0){
			batch.setColor(COLOR[patientColor][0], COLOR[patientColor][1], COLOR[patientColor][2], victAlpha);
		}
		else{
			batch.setColor(COLOR[patientColor][0], COLOR[patientColor][1], COLOR[patientColor][2], 1);
		}
		// The skin covers the whole screen, so it is drawn unblended while no fade is running.
		// During a fade, blending stays on so the alpha can take effect.
		if(victoryT == -1){
			batch.disableBlending();
		}
		batch.draw(assets.skinR, 0, 0, 800, 480);
		if(victoryT == -1){
			batch.enableBlending();
		}
		if(victoryT < 0){
			batch.setColor(1, 1, 1, 1);
		}
		else{
			// Tools, wounds and dirt fade with the skin; Dirt.draw reads this alpha back from the
			// batch.
			batch.setColor(1, 1, 1, victAlpha);
		}
		drawLevel();
		drawTools();
		batch.setColor(1, 1, 1, 1);
		batch.end();
	}
	public void drawTools(){
		batch.draw(assets.miniBkR, 0, 0, assets.w(assets.miniBkR), assets.h(assets.miniBkR));
		// 120 degrees per second makes the pulse cycle every 3 s. The active tool's scale swings
		// between 0.85 and 1.05 around 0.95.
		pulse += delta*120;
		if(activeTool == 0){
			batch.draw(assets.tissueR, 45, 337, assets.w(assets.tissueR)/2f, assets.h(assets.tissueR)/2f, assets.w(assets.tissueR), assets.h(assets.tissueR), .95f+MathUtils.sinDeg(pulse)*.1f, .95f+MathUtils.sinDeg(pulse)*.1f, 0);
		}
		else{
			batch.draw(assets.tissueR, 45, 337, assets.w(assets.tissueR), assets.h(assets.tissueR));
		}
		if(activeTool == 1){
			batch.draw(assets.pincersR, 20, 232, assets.w(assets.pincersR)/2f, assets.h(assets.pincersR)/2f, assets.w(assets.pincersR), assets.h(assets.pincersR), .95f+MathUtils.sinDeg(pulse)*.1f, .95f+MathUtils.sinDeg(pulse)*.1f, 0);
		}
		else{
			batch.draw(assets.pincersR, 20, 232, assets.w(assets.pincersR)/2f, assets.h(assets.pincersR)/2f, assets.w(assets.pincersR), assets.h(assets.pincersR), .95f, .95f, 0);
		}
		if(activeTool == 2){
			batch.draw(assets.needleR, 20, 140, assets.w(assets.needleR)/2f, assets.h(assets.needleR)/2f, assets.w(assets.needleR), assets.h(assets.needleR), .95f+MathUtils.sinDeg(pulse)*.1f, .95f+MathUtils.sinDeg(pulse)*.1f, 0);
		}
		else{
			batch.draw(assets.needleR, 20, 140, assets.w(assets.needleR)/2f, assets.h(assets.needleR)/2f, assets.w(assets.needleR), assets.h(assets.needleR), .95f, .95f, 0);
		}
		if(activeTool == 3){
			batch.draw(assets.bandageR, 27, 25, assets.w(assets.bandageR)/2f, assets.h(assets.bandageR)/2f, assets.w(assets.bandageR), assets.h(assets.bandageR), .95f+MathUtils.sinDeg(pulse)*.1f, .95f+MathUtils.sinDeg(pulse)*.1f, 0);
		}
		else{
			batch.draw(assets.bandageR, 27, 25, assets.w(assets.bandageR)/2f, assets.h(assets.bandageR)/2f, assets.w(assets.bandageR), assets.h(assets.bandageR), .95f, .95f, 0);
		}
	}
	public void drawLevel(){
		batch.draw(assets.woundR, 250, 260, assets.w(assets.woundR), assets.h(assets.woundR));
		batch.draw(assets.woundR, 460, 40, assets.w(assets.woundR)/2f, assets.h(assets.woundR)/2f, assets.w(assets.woundR), assets.h(assets.woundR), .6f, .6f, 240);
		for(Dirt d: dirt){
			d.draw();
		}
		// Stitch points appear only once the needle stage is reached.
		if(activeTool >= 2){
			// A small wound at each stitch point.
			batch.draw(assets.smallWoundR, stitch0Circ.x, stitch0Circ.y, assets.w(assets.smallWoundR), assets.h(assets.smallWoundR));
			batch.draw(assets.smallWoundR, stitch1Circ.x, stitch1Circ.y, assets.w(assets.smallWoundR), assets.h(assets.smallWoundR));
			batch.draw(assets.smallWoundR, stitch2Circ.x, stitch2Circ.y, assets.w(assets.smallWoundR), assets.h(assets.smallWoundR));
			batch.draw(assets.smallWoundR, stitch3Circ.x, stitch3Circ.y, assets.w(assets.smallWoundR), assets.h(assets.smallWoundR));
			batch.draw(assets.smallWoundR, stitch4Circ.x, stitch4Circ.y, assets.w(assets.smallWoundR), assets.h(assets.smallWoundR));
			batch.draw(assets.smallWoundR, stitch5Circ.x, stitch5Circ.y, assets.w(assets.smallWoundR), assets.h(assets.smallWoundR));
			batch.draw(assets.smallWoundR, stitch6Circ.x, stitch6Circ.y, assets.w(assets.smallWoundR), assets.h(assets.smallWoundR));
			batch.draw(assets.smallWoundR, stitch7Circ.x, stitch7Circ.y, assets.w(assets.smallWoundR), assets.h(assets.smallWoundR));
			// A segment appears once the stitch after it is done, so stitch > 1 joins points 0 and
			// 1. No segment is drawn when stitch passes 5, so points 4 and 5 are never joined.
			if(stitch > 1){
				batch.draw(assets.threadR, 465, 240, assets.w(assets.threadR)/2f, assets.h(assets.threadR)/2f, assets.w(assets.threadR), assets.h(assets.threadR), 1, 1, 11);
			}
			if(stitch > 2){
				batch.draw(assets.threadR, 400, 267, assets.w(assets.threadR)/2f, assets.h(assets.threadR)/2f, assets.w(assets.threadR), assets.h(assets.threadR), 1, 1, -55);
			}
			if(stitch > 3){
				batch.draw(assets.threadR, 340, 297, assets.w(assets.threadR)/2f, assets.h(assets.threadR)/2f, assets.w(assets.threadR), assets.h(assets.threadR), 1, 1, 5);
			}
			if(stitch > 4){
				batch.draw(assets.threadR, 290, 333, assets.w(assets.threadR)/2f, assets.h(assets.threadR)/2f, assets.w(assets.threadR), assets.h(assets.threadR), .85f, .85f, -58);
			}
			if(stitch > 6){
				batch.draw(assets.threadR, 584, 42, assets.w(assets.threadR)/2f, assets.h(assets.threadR)/2f, assets.w(assets.threadR), assets.h(assets.threadR), .78f, .78f, 72);
			}
			if(stitch > 7){
				batch.draw(assets.threadR, 634, 72, assets.w(assets.threadR)/2f, assets.h(assets.threadR)/2f, assets.w(assets.threadR), assets.h(assets.threadR), .7f, .7f, -3);
			}
			// One pointer marks the next stitch, offset (+14, −109) from its circle. It disappears
			// once stitch reaches 8.
			if(stitch == 0){
				batch.draw(assets.pointR, stitch0Circ.x + 14, stitch0Circ.y - 109, assets.w(assets.pointR), assets.h(assets.pointR));
			}
			else if(stitch == 1){
				batch.draw(assets.pointR, stitch1Circ.x + 14, stitch1Circ.y - 109, assets.w(assets.pointR), assets.h(assets.pointR));
			}
			else if(stitch == 2){
				batch.draw(assets.pointR, stitch2Circ.x + 14, stitch2Circ.y - 109, assets.w(assets.pointR), assets.h(assets.pointR));
			}
			else if(stitch == 3){
				batch.draw(assets.pointR, stitch3Circ.x + 14, stitch3Circ.y - 109, assets.w(assets.pointR), assets.h(assets.pointR));
			}
			else if(stitch == 4){
				batch.draw(assets.pointR, stitch4Circ.x + 14, stitch4Circ.y - 109, assets.w(assets.pointR), assets.h(assets.pointR));
			}
			else if(stitch == 5){
				batch.draw(assets.pointR, stitch5Circ.x + 14, stitch5Circ.y - 109, assets.w(assets.pointR), assets.h(assets.pointR));
			}
			else if(stitch == 6){
				batch.draw(assets.pointR, stitch6Circ.x + 14, stitch6Circ.y - 109, assets.w(assets.pointR), assets.h(assets.pointR));
			}
			else if(stitch == 7){
				batch.draw(assets.pointR, stitch7Circ.x + 14, stitch7Circ.y - 109, assets.w(assets.pointR), assets.h(assets.pointR));
			}
		}
		if(largeBandage){
			batch.draw(assets.bandageLargeR, 330, 140, assets.w(assets.bandageLargeR)/2f, assets.h(assets.bandageLargeR)/2f, assets.w(assets.bandageLargeR), assets.h(assets.bandageLargeR), 1, 1, 58);
		}
		if(smallBandage){
			batch.draw(assets.bandageLargeR, 555, -85, assets.w(assets.bandageLargeR)/2f, assets.h(assets.bandageLargeR)/2f, assets.w(assets.bandageLargeR), assets.h(assets.bandageLargeR), .78f, .78f, -62);
		}
	}
	/**
	 * Hands the result back to the main game and unloads its skin.
	 */
	public void dispose(){
		active = false;
		renderGame.leaveMiniGame(completedGame);
		assets.loadSkin(false);
	}
	private class Dirt{
		TextureRegion texture;
		float x, y, alpha;
		int type;
		Circle bounds;
		int rotation;
		/**
		 * Type 0 is dirt cleared by holding; type 1 is a splinter cleared by tapping.
		 */
		public Dirt(float x, float y, int type, TextureRegion texture, int rotation){
			this.rotation = rotation;
			this.x = x;
			this.y = y;
			this.type = type;
			this.texture = texture;
			alpha = 1;
			// The touch radius is the region's full width, so the hit area extends a whole width
			// from the centre.
			bounds = new Circle(x, y, texture.getRegionWidth());
		}
		public void clean(){
			// Fades 1.5 per second while held, so dirt at alpha 1 reaches the 0.1 removal
			// threshold after 0.6 s of holding.
			alpha-=delta*1.5f;
			if(alpha < 0){
				alpha = 0;
			}
		}
		public void draw(){
			// The tint is set for this spot only and reset after to the screen's fade, so other
			// draws are not affected.
			float fade = batch.getColor().a;
			batch.setColor(1, 1, 1, alpha * fade);
			// Drawn centred on (x,y) and rotated by rotation degrees about its own centre.
			batch.draw(texture, x - assets.w(texture)/2, y - assets.h(texture)/2, assets.w(texture)/2, assets.h(texture)/2, assets.w(texture), assets.h(texture), 1, 1, rotation);
			batch.setColor(1, 1, 1, fade);
		}
	}
}
