/*
 * Runs a microscope mini-game: seventeen bacteria of random types drift and spin inside two
 * circular fields, and the player taps bacteria of the type shown at the top. A correct tap plays
 * a sound and starts that bacterium fading. Once fully faded it is removed and counted, and a new
 * target type is drawn from those left. Five removals start the victoryT ending, and a tap on the
 * exit circle starts it early; either way dispose reports to RenderGame when the countdown ends.
 * update stores the frame time in delta, which each Bacteria reads while moving.
 */
package com.fenlavex.doctor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.Random;

public class Micro {
	SpriteBatch batch;					//Batch to draw our game
	RenderGame renderGame;				//Reference to the RenderGame class
	AssetLoader assets;					//Reference to the assets class
	private float x;                        // Stores horizontal position of touch/mouse
	private float y;                        // Stores vertical position of touch/mouse
	private boolean justTouched;            // True for one cycle when screen first touched
	private boolean isTouched;         // True while player touching/clicking
	public boolean active;
	Random gen = new Random();
	Circle exitCircle = new Circle(765, 446, 30);

	private boolean completedGame;

	/**
	 * Bacteria still on screen, including ones fading out after a hit.
	 */
	Array<Bacteria> bact = new Array<Micro.Bacteria>();
	/**
	 * Bacteria removed after fading; five ends the game.
	 */
	private int successful;
	/**
	 * Index into assets.bactR of the type the player must tap; it is drawn at the top of the
	 * screen.
	 */
	private int targetType;

	private float delta;
	/**
	 * -1 while playing; otherwise the seconds left before dispose, with the screen fully opaque
	 * while the value is above 1.
	 */
	private float victoryT;

	private int level;

	Micro(RenderGame g) {
		batch = g.batch;                    //Set batch
		renderGame = g;                  //Reference to the RenderGame class
		assets = g.assets;
	}

	public void reset() {
		completedGame = false;
		victoryT = -1;
		successful = 0;
		bact.clear();
		for (int i = 0; i < 17; i++) {
			// Each bacterium starts at a random angle and up to 170 from the centre of the left
			// field (189, 249) or, on a coin flip, the right field (595, 249). Because the
			// distance is uniform, bacteria cluster toward each centre. For example, angle 90 and
			// distance 100 on the left gives (189, 349).
			float rad = gen.nextFloat() * 170;
			int ang = gen.nextInt(360);
			float xx = 189 + (MathUtils.cosDeg(ang) * rad);
			boolean right = false;
			if (gen.nextBoolean()) {
				xx = 595 + (MathUtils.cosDeg(ang) * rad);
				right = true;
			}
			float yy = 249 + (MathUtils.sinDeg(ang) * rad);
			// Type and texture share one index, 0 to 8, into assets.bactR.
			int type = gen.nextInt(9);
			bact.add(new Bacteria(xx, yy, right, type, assets.bactR[type], gen.nextInt(360)));
		}
		setNewTarget();
	}

	public void setNewTarget() {
		// Takes the type of a bacterium in the list, so at least one of that type exists, though
		// it may be one already fading. The list must not be empty: reset fills it with 17, and
		// the game ends after 5 removals.
		targetType = bact.get(gen.nextInt(bact.size)).type;
	}

	//Run this method every frame
	public void update(float delta) {
		this.delta = delta;
		x = (Gdx.input.getX() * 800f) / (Gdx.graphics.getWidth());
		y = ((Gdx.graphics.getHeight() - Gdx.input.getY()) * 480f) / (Gdx.graphics.getHeight());

		// Set justTouched and isTouched
		justTouched = (Gdx.input.justTouched());
		isTouched = (Gdx.input.isTouched());

		if (justTouched && exitCircle.contains(x, y)) {
			victoryT = 1;
		}

		// Drawing happens before movement, so each frame shows positions from the previous update.
		drawGame();

		// Walking backward lets removeIndex drop an entry without skipping the next one.
		for (int i = bact.size - 1; i >= 0; i--) {
			Bacteria b = bact.get(i);
			b.update();

			// A fully faded bacterium is removed and counted; choosing the new target here keeps
			// it among those left.
			if (b.alpha <= 0) {
				successful++;
				bact.removeIndex(i);
				setNewTarget();
				if (successful >= 5) {
					victoryT = 1.5f;
					completedGame = true;
				}
			}

			// Only living bacteria of the target type respond, and break limits each tap to one
			// hit.
			if (justTouched && b.bounds.contains(x, y) && b.alive) {
				if (targetType == b.type) {
					assets.laserS.play();
					b.alive = false;
					break;
				}
			}
		}

		if (victoryT > -1) {
			victoryT -= delta;
			if (victoryT <= 0) {
				victoryT = 0;
				dispose();
			}
		}
	}

	public void drawGame() {
		batch.begin();
		if (victoryT >= 0) {
			float alpha = victoryT;
			if (alpha > 1) {
				alpha = 1;
			}
			batch.setColor(1, 1, 1, alpha);
		}
		if (victoryT == -1) {
			batch.disableBlending();
		}
		batch.draw(assets.microR, 0, 0, 800, 480);
		if (victoryT == -1) {
			batch.enableBlending();
		}

		drawLevel();

		batch.setColor(1, 1, 1, 1);
		batch.end();
	}

	public void drawLevel() {

		batch.draw(assets.bactProgressR, 415, 11, assets.w(assets.bactProgressR), assets.h(assets.bactProgressR));
		assets.font.getData().setScale(1);
		assets.font.setColor(1, 1, 1, batch.getColor().a);
		// The count is centred in a 200-wide box starting at x 272, so it sits around x 372; its
		// alpha follows the batch, so it fades with the background.
		assets.font.draw(batch, successful + "/5", 272, 55, 200, Align.center, true);

		batch.draw(assets.bactR[targetType], 374 - (assets.w(assets.bactR[targetType]) / 2), 436 - (assets.h(assets.bactR[targetType]) / 2), assets.w(assets.bactR[targetType]), assets.h(assets.bactR[targetType]));

		// Bacteria are hidden for the whole ending while the background and counter fade.
		if (victoryT != -1) {
			return;
		}

		for (Bacteria b : bact) {
			b.draw();
		}
	}

	//Run this method if the game is closed
	public void dispose() {
		// Reached from update when victoryT reaches 0.
		active = false;
		renderGame.leaveMiniGame(completedGame);
		assets.loadMicro(false);
	}

	//A bacterium moving around under the microscope
	private class Bacteria {
		Vector2 pos = new Vector2();
		/**
		 * Point the bacterium drifts toward; newTarget replaces it on arrival.
		 */
		Vector2 targetPos = new Vector2();
		/**
		 * Side of the screen the bacterium belongs to; new targets stay in that field.
		 */
		boolean right;
		private float rotation;
		int type;
		TextureRegion texture;
		private float alpha;
		boolean alive;
		Circle bounds;
		private float moveSpeed;
		private float rotSpeed;

		public Bacteria(float x, float y, boolean right, int type, TextureRegion t, int rotation) {
			this.right = right;
			this.rotation = rotation;
			pos.set(x, y);
			this.type = type;
			texture = t;
			alpha = 1;
			alive = true;
			bounds = new Circle(x, y, 30);

			newTarget();
			// moveSpeed falls between 1 and 1.6, and rotSpeed between 15 and 55 degrees per
			// second.
			moveSpeed = (gen.nextFloat() * 0.6f) + 1;
			rotSpeed = (gen.nextFloat() * 40) + 15;
		}

		//Move, spin and fade out once killed
		public void update() {
			rotation += (rotSpeed * delta);
			// Each frame lerp covers delta * moveSpeed of the remaining gap, so motion slows on
			// approach. At 60 frames per second and speed 1.2, that is two percent of the gap per
			// frame.
			pos.lerp(targetPos, delta * moveSpeed);
			// A squared distance under 2.5, about 1.6 pixels, counts as arrived.
			if (pos.dst2(targetPos) < 2.5f) {
				newTarget();
			}
			if (!alive) {
				// Starting from 1 at 1.5 per second, the fade takes about two thirds of a second.
				alpha -= (delta * 1.5f);
			}
			if (alpha < 0) {
				alpha = 0;
			}
			// The hit radius is 35 from the first update on, up from 30 at construction.
			bounds.set(pos.x, pos.y, 35);
		}

		public void newTarget() {
			float rad = gen.nextFloat() * 170;
			int ang = gen.nextInt(360);
			float xx = 189 + (MathUtils.cosDeg(ang) * rad);
			if (right) {
				xx = 595 + (MathUtils.cosDeg(ang) * rad);
			}
			float yy = 249 + (MathUtils.sinDeg(ang) * rad);
			targetPos.set(xx, yy);
		}

		public void kill() {
			alive = false;
		}

		//Draw the bacterium
		public void draw() {
			// Alpha is set outright, not scaled by the batch; drawLevel only calls this while no
			// ending fade runs.
			batch.setColor(1, 1, 1, alpha);
			batch.draw(texture, pos.x - (assets.w(texture) / 2), pos.y - (assets.h(texture) / 2), assets.w(texture) / 2, assets.h(texture) / 2, assets.w(texture), assets.h(texture), 1, 1, rotation);
			batch.setColor(1, 1, 1, 1);
		}
	}
}
