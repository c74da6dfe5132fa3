/*
 * Runs the injection mini game: a random needle slides along the top bar and the player must touch
 * the matching one of three needles below while it crosses the center. update is called every
 * frame; it reads touch input scaled to 800 by 480, draws through drawGame, then advances the
 * needle and checks hits. Five hits, or touching the exit circle, start a fade timer in victoryT,
 * and when it runs out dispose reports the result to renderGame. reset prepares each round.
 */
package com.fenlavex.doctor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;

import java.util.Random;

public class Needles {
	public boolean active;
	/**
	 * Tints indexed by patientColor, so it must be 0 to 3.
	 */
	protected static final float[] PINK={0.8901961f,0.60784316f,0.8352941f}, GREEN={0.8039216f,0.87058824f,0.5294118f},
			BLUE={0.44705883f,0.6039216f,0.8509804f}, YELLOW={1.0f,0.8901961f,0.45882353f};
	protected static final float[][] COLOR={YELLOW,BLUE,GREEN,PINK};
	
	private boolean justTouched, isTouched, completedGame;
	private int patientColor;
	/**
	 * victoryT is -1 while playing and counts down during the fade out; startT delays the needle
	 * after the start and after each hit.
	 */
	private float needleAlpha=1, startT, x,y, pulse, correctAlpha, victoryT, delta, fadeAlpha;
	private float needleX, needleY, needleTarget;
	private int type, successful, needleToMove;
	Random gen=new Random();
	Circle exitCircle=new Circle(765, 446, 30);
	/**
	 * Touch areas of the three lower needles, matched against type 0, 1 and 2.
	 */
	Rectangle type0Needle=new Rectangle(118, 0, 123, 285);
	Rectangle type1Needle=new Rectangle(330, 0, 123, 285);
	Rectangle type2Needle=new Rectangle(549, 0, 123, 285);
	
	SpriteBatch batch;
	RenderGame renderGame;
	AssetLoader assets;
	
	Needles(RenderGame renderGame) {
		batch = renderGame.batch;
		this.renderGame = renderGame;
		this.assets=renderGame.assets;
	}
	
	public void reset(int patientColor) {
		this.patientColor = patientColor;
		completedGame = false;
		victoryT=-1;
		successful=0;
		type=gen.nextInt(3);
		needleX = 120;
		startT = 1;
	}
	
	public void update(float delta) {
		this.delta = delta;
		// Screen pixels are scaled to 800x480 with y flipped to bottom-up; on a 1600x960 screen a
		// touch at (800,240) maps to (400,360).
		x = Gdx.input.getX()*800f/Gdx.graphics.getWidth();
		y = (Gdx.graphics.getHeight()-Gdx.input.getY())*480f/Gdx.graphics.getHeight();
		justTouched = Gdx.input.justTouched();
		isTouched = Gdx.input.isTouched();
		
		// Exiting fades over 1 s and leaves completedGame false unless five hits were already
		// made.
		if (justTouched && exitCircle.contains(x, y)) {
			victoryT=1;
		}
		
		startT-=delta;
		if (correctAlpha > 0) {
			correctAlpha-=delta*0.7f;
			if (correctAlpha < 0) {
				correctAlpha = 0;
			}
		}
		
		// Drawing happens before this frame's movement, so the picture shows the previous frame's
		// state.
		drawGame();
		
		if (startT < 0) {
			needleX+=260*delta;
		}
		if (needleX > 680) {
			resetNeedle();
		}
		// A hit sets needleTarget to 50: the lower needle rises at 200 px/s, then needleTarget
		// drops to 0 and the next block sinks it at 150 px/s.
		if (needleY < needleTarget) {
			needleY += 200*delta;
			if (needleY >= needleTarget) {
				needleY = needleTarget;
				needleTarget = 0;
			}
		}
		if (needleY > needleTarget) {
			needleY -= 150*delta;
			if (needleY <= needleTarget) {
				needleY = needleTarget;
			}
		}
		
		// The hit window is needleX between 370 and 430, about 0.23 s at 260 px/s.
		if (needleX > 370 && needleX < 430 && correctNeedle()) {
			assets.needleS.play();
			successful++;
			startT = 1;
			needleToMove=type;
			needleTarget = 50;
			correctAlpha=1;
			resetNeedle();
			if (successful >= 5) {
				// 1.5 keeps full opacity for 0.5 s before a 1 s fade, since fadeAlpha is capped at
				// 1.
				victoryT=1.5f;
				completedGame=true;
			}
		}
		
		if (victoryT > -1) {
			victoryT-=delta;
			if (victoryT <= 0) {
				// Clamping to 0 keeps fadeAlpha from going negative on the last frame.
				victoryT = 0;
				dispose();
			}
		}
	}
	
	void resetNeedle() {
		needleX = 120;
		type=gen.nextInt(3);
	}
	
	boolean correctNeedle() {
		if (justTouched &&
			(type == 0 && type0Needle.contains(x, y) || 
			type == 1 && type1Needle.contains(x, y) ||
			type == 2 && type2Needle.contains(x, y))) {
			return true;
		}
		return false;
	}
	
	public void drawGame() {
		batch.begin();
		fadeAlpha=victoryT;
		if (fadeAlpha > 1) {
			fadeAlpha=1;
		}
		if (victoryT >= 0) {
			batch.setColor(COLOR[patientColor][0], COLOR[patientColor][1], COLOR[patientColor][2], fadeAlpha);
		} else {
			batch.setColor(COLOR[patientColor][0], COLOR[patientColor][1], COLOR[patientColor][2], 1f);
		}
		// Blending is off for the full-screen skin only during play, when it is drawn opaque.
		if (victoryT == -1) {
			batch.disableBlending();
		}
		batch.draw(assets.skinR,0,0,800,480);
		if (victoryT == -1) {
			batch.enableBlending();
		}
		setFadeAlpha();
		drawLevel();
		if (victoryT == -1) {
			drawNeedle();
		}
		// correctAlpha fades from 1 at 0.7 per second, about 1.4 s after a hit.
		batch.setColor(1,1,1, correctAlpha);
		batch.draw(assets.correctR, 400-assets.w(assets.correctR)/2f, 220, assets.w(assets.correctR), assets.h(assets.correctR));
		
		setFadeAlpha();
		batch.draw(assets.needleAreaR, 400-assets.w(assets.needleAreaR)/2f, 353, assets.w(assets.needleAreaR), assets.h(assets.needleAreaR));
		batch.setColor(1, 1, 1, 1);
		batch.end();
	}

    void setFadeAlpha() {
    	if (victoryT < 0) {
    		batch.setColor(1, 1, 1, 1);
    	} else {
    		batch.setColor(1, 1, 1, fadeAlpha);
    	}
    }
	
	public void drawNeedle() {
		// Fades in over x 120 to 220 and out over 580 to 680; needleX 170 gives 0.5, and 630 gives
		// 0.5.
		if (needleX >= 120 && needleX <= 220) {
			needleAlpha = (needleX-120)/100f;
		} else if (needleX >= 580 && needleX <= 680) {
			needleAlpha = (100-(needleX-580))/100f;
		} else {
			needleAlpha = 1;
		}
		batch.setColor(1,1,1,needleAlpha);
		batch.draw(assets.needleSR[type], needleX-assets.w(assets.needleSR[type])/2f, 420-assets.h(assets.needleSR[type])/2f, assets.w(assets.needleSR[type]), assets.h(assets.needleSR[type]));
	}
	
	public void drawLevel() {
		batch.draw(assets.needlesBkR, 0, 360, 800, 120);
		batch.draw(assets.needleBarR, 400-assets.w(assets.needleBarR)/2f, 382, assets.w(assets.needleBarR), assets.h(assets.needleBarR));
		
		// Only the last hit needle, needleToMove, is raised by needleY; the others rest at -50.
		if (needleToMove == 0) {
			batch.draw(assets.needleLR[0], 180-assets.w(assets.needleLR[0])/2f, -50+needleY, assets.w(assets.needleLR[0]), assets.h(assets.needleLR[0]));
		} else {
			batch.draw(assets.needleLR[0], 180-assets.w(assets.needleLR[0])/2f, -50, assets.w(assets.needleLR[0]), assets.h(assets.needleLR[0]));
		}
		
		if (needleToMove == 1) {
			batch.draw(assets.needleLR[1], 400-assets.w(assets.needleLR[1])/2f, -50+needleY, assets.w(assets.needleLR[1]), assets.h(assets.needleLR[1]));
		} else {
			batch.draw(assets.needleLR[1], 400-assets.w(assets.needleLR[1])/2f, -50, assets.w(assets.needleLR[1]), assets.h(assets.needleLR[1]));
		}
		
		if (needleToMove == 2) {
			batch.draw(assets.needleLR[2], 620-assets.w(assets.needleLR[2])/2f, -50+needleY, assets.w(assets.needleLR[2]), assets.h(assets.needleLR[2]));
		} else {
			batch.draw(assets.needleLR[2], 620-assets.w(assets.needleLR[2])/2f, -50, assets.w(assets.needleLR[2]), assets.h(assets.needleLR[2]));
		}
		
		if (victoryT >= 0) {
			batch.setColor(COLOR[patientColor][0], COLOR[patientColor][1], COLOR[patientColor][2], fadeAlpha);
		} else {
			batch.setColor(COLOR[patientColor][0], COLOR[patientColor][1], COLOR[patientColor][2], 1f);
		}
		if (victoryT == -1) { //Draw needle slots
			batch.draw(assets.needleOverlayR, 158,220,44,52.5f);
			batch.draw(assets.needleOverlayR, 378,220,44,52.5f);
			batch.draw(assets.needleOverlayR, 598,220,44,52.5f);
		}
		
		setFadeAlpha();
		batch.draw(assets.needleProgressR, 765, 362, assets.w(assets.needleProgressR), assets.h(assets.needleProgressR));
		assets.font.getData().setScale(1);
		assets.font.setColor(1, 1, 1, batch.getColor().a);
		// Progress text is right-aligned in a 200 px box ending at x 762.
		assets.font.draw(batch, successful+"/5", 562, 405, 200, Align.right, true);
	}
	
	/**
	 * Clears active and passes completedGame to renderGame.leaveMiniGame.
	 */
	public void dispose() {
		active = false;
		renderGame.leaveMiniGame(completedGame);
		assets.loadSkin(false);
	}
	
}
