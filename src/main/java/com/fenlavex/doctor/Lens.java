/*
 * Runs a word-building mini-game. Eight lenses in a four-by-two grid each show a letter: one is
 * clear and seven are blurred at random, and the player taps the clear one to add it to the word
 * at the top. reset clears progress and picks a word from WORDS, and newLetters lays out the grid
 * for the next letter. update, called once per frame, reads touch, fades the letters and draws
 * through drawGame. A tap on the exit circle or a finished word starts the victoryT countdown,
 * after which dispose hands the result to RenderGame. reset must run before the first update,
 * since correctWord starts null.
 */
package com.fenlavex.doctor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Random;

public class Lens {
	SpriteBatch batch;					//Batch to draw our game
	RenderGame renderGame;				//Reference to the RenderGame class
	AssetLoader assets;					//Reference to the assets class
	private float x;                        // Stores horizontal position of touch/mouse
	private float y;                        // Stores vertical position of touch/mouse
	private boolean justTouched;            // True for one cycle when screen first touched
	private boolean isTouched;         // True while player touching/clicking
	/**
	 * Cleared by dispose when the mini-game ends.
	 */
	public boolean active;
	Random gen = new Random();
	/**
	 * Hit area of the exit button, in the 800 by 480 space that update maps touches into; drawGame
	 * centres exitMiniR on the same point.
	 */
	Circle exitCircle = new Circle(765, 446, 30);

	private boolean completedGame;

	/**
	 * Letter indexes found so far, in order; -1 marks an empty slot, which drawLevel skips.
	 */
	private int[] word = {-1, -1, -1, -1, -1};
	/**
	 * letterAlpha moves toward letterTargetAlpha at 1.5 per second. A target of 0 fades the grid
	 * out after a correct tap, and a target of 1 fades it back in.
	 */
	private float letterAlpha = 1;
	private float letterTargetAlpha = 1;
	Array<Letter> letter = new Array<Lens.Letter>();

	private int correctLens;
	private int correctLetter;
	/**
	 * Holds the chosen array from WORDS itself, so writing to it would change that word for later
	 * rounds.
	 */
	private int[] correctWord;

	/**
	 * Each value indexes assets.letterR, and assets.blurredR uses the same 0 to 9 range. No word may
	 * be longer than five letters, the size of word.
	 */
	protected static final int[] FENLAVEX = {1, 6, 5, 3, 5};
	protected static final int[] HOUSE = {2, 5, 8, 7, 0};
	protected static final int[] MOY = {4, 5, 9};
	protected static final int[] JOY = {3, 5, 9};
	protected static final int[] EYE = {0, 9, 0};
	protected static final int[] FOFO = {1, 5, 1, 5};
	protected static final int[][] WORDS = {FENLAVEX, HOUSE, MOY, JOY, EYE, FOFO};

	private float delta;
	/**
	 * -1 means no ending is under way. Any larger value counts down in seconds, and reaching 0
	 * calls dispose. While above 1 the screen stays fully opaque, so 1.5 holds the finished word
	 * for half a second before a one-second fade.
	 */
	private float victoryT;

	/**
	 * Count of letters found so far, and also the index of the next letter of correctWord to look
	 * for.
	 */
	private int wordLength;

	Lens(RenderGame g) {
		batch = g.batch;                    //Set batch
		renderGame = g;                  //Reference to the RenderGame class
		assets = g.assets;
	}

	public void reset() {
		letterAlpha = 1;
		letterTargetAlpha = 1;
		completedGame = false;
		victoryT = -1;
		for (int i = 0; i < 5; i++) {
			word[i] = -1;
		}
		wordLength = 0;
		newWord();
	}

	public void newWord() {
		correctWord = WORDS[gen.nextInt(WORDS.length)];
		newLetters();
	}

	public void newLetters() {
		letter.clear();

		// Requires wordLength < correctWord.length; update does not call this once the word is
		// complete.
		correctLetter = correctWord[wordLength];
		// Lens indexes run 0 to 7, row by row: 0 to 3 on the lower row at y 90, and 4 to 7 on the
		// upper row at y 275. x is 120 plus 188 per column, so lens 6 is in column 2 at x 496, y
		// 275.
		correctLens = gen.nextInt(8);
		if (correctLens < 4) {
			letter.add(new Letter(120 + (correctLens * 188), 90, correctLetter, correctLens, assets.letterR[correctLetter]));
		}
		else {
			letter.add(new Letter(120 + ((correctLens - 4) * 188), 275, correctLetter, correctLens, assets.letterR[correctLetter]));
		}

		// Fills the seven other lenses with blurred letters. lens counts grid slots in the same
		// order as correctLens, so the correct slot is skipped. A blurred letter may be of the
		// same type as the correct one.
		int lens = 0;
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 4; j++) {
				if (lens != correctLens) {
					int type = gen.nextInt(10);
					letter.add(new Letter(120 + (j * 188), 90 + (i * 185), type, lens, assets.blurredR[type]));
				}
				lens++;
			}
		}
	}

	//Run this method every frame
	public void update(float delta) {
		this.delta = delta;
		// Maps the touch point to a fixed 800 by 480 space with y pointing up, since libGDX input
		// has y growing downward. On a 1600 by 960 screen, a touch at (800, 240) becomes (400,
		// 360).
		x = (Gdx.input.getX() * 800f) / (Gdx.graphics.getWidth());
		y = ((Gdx.graphics.getHeight() - Gdx.input.getY()) * 480f) / (Gdx.graphics.getHeight());

		// Set justTouched and isTouched
		justTouched = (Gdx.input.justTouched());
		isTouched = (Gdx.input.isTouched());

		// Leaving early keeps completedGame false; the one-second countdown fades the screen
		// before dispose.
		if (justTouched && exitCircle.contains(x, y)) {
			victoryT = 1;
		}

		if (letterAlpha < letterTargetAlpha) {
			letterAlpha += (delta * 1.5f);
			if (letterAlpha > 1) {
				letterAlpha = 1;
			}
		}
		else if (letterAlpha > letterTargetAlpha) {
			// Once the grid is fully faded, the found letter joins word and the grid is rebuilt
			// while invisible, then faded back in. After the last letter newLetters is skipped,
			// since correctWord[wordLength] would be past the end.
			letterAlpha -= (delta * 1.5f);
			if (letterAlpha <= 0) {
				letterAlpha = 0;
				word[wordLength++] = correctLetter;
				if (wordLength == correctWord.length) {
					victoryT = 1.5f;
					completedGame = true;
				}
				else {
					newLetters();
				}
				letterTargetAlpha = 1;
			}
		}

		for (int i = letter.size - 1; i >= 0; i--) {
			Letter l = letter.get(i);
			l.update(letterAlpha);
			// Taps count only while the grid is fully shown and the word is unfinished, so taps
			// during a fade are ignored. Taps on blurred lenses do nothing.
			if (justTouched && l.bounds.contains(x, y) && letterAlpha == 1 && wordLength < correctWord.length) {
				if (correctLens == l.lens) {
					assets.clickS.play();
					letterTargetAlpha = 0;
					break;
				}
			}
		}
		drawGame();

		// Counts the ending down; at 0 the mini-game closes itself.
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
		// During the ending the background alpha follows victoryT, capped at 1.
		if (victoryT >= 0) {
			float alpha = victoryT;
			if (alpha > 1) {
				alpha = 1;
			}
			batch.setColor(1, 1, 1, alpha);
		}
		// The full-screen background covers everything, so blending is switched off for it while
		// no fade runs.
		if (victoryT == -1) {
			batch.disableBlending();
		}
		batch.draw(assets.lensR, 0, 0, 800, 480);
		if (victoryT == -1) {
			batch.enableBlending();
		}

		batch.draw(assets.exitMiniR, 765 - (assets.w(assets.exitMiniR) / 2), 446 - (assets.h(assets.exitMiniR) / 2), assets.w(assets.exitMiniR), assets.h(assets.exitMiniR));

		drawLevel();

		// Restores full opacity so later drawing with this shared batch is not faded.
		batch.setColor(1, 1, 1, 1);
		batch.end();
	}

	public void drawLevel() {
		for (Letter l : letter) {
			l.draw();
		}
		// Found letters sit in five slots 60 apart, centred at x 260, 320, 380, 440 and 500 on y
		// 430.
		if (word[0] > -1) {
			batch.draw(assets.letterR[word[0]], 260 - (assets.w(assets.letterR[word[0]]) / 2), 430 - (assets.h(assets.letterR[word[0]]) / 2), assets.w(assets.letterR[word[0]]), assets.h(assets.letterR[word[0]]));
		}
		if (word[1] > -1) {
			batch.draw(assets.letterR[word[1]], 320 - (assets.w(assets.letterR[word[1]]) / 2), 430 - (assets.h(assets.letterR[word[1]]) / 2), assets.w(assets.letterR[word[1]]), assets.h(assets.letterR[word[1]]));
		}
		if (word[2] > -1) {
			batch.draw(assets.letterR[word[2]], 380 - (assets.w(assets.letterR[word[2]]) / 2), 430 - (assets.h(assets.letterR[word[2]]) / 2), assets.w(assets.letterR[word[2]]), assets.h(assets.letterR[word[2]]));
		}
		if (word[3] > -1) {
			batch.draw(assets.letterR[word[3]], 440 - (assets.w(assets.letterR[word[3]]) / 2), 430 - (assets.h(assets.letterR[word[3]]) / 2), assets.w(assets.letterR[word[3]]), assets.h(assets.letterR[word[3]]));
		}
		if (word[4] > -1) {
			batch.draw(assets.letterR[word[4]], 500 - (assets.w(assets.letterR[word[4]]) / 2), 430 - (assets.h(assets.letterR[word[4]]) / 2), assets.w(assets.letterR[word[4]]), assets.h(assets.letterR[word[4]]));
		}
	}

	//Run this method if the game is closed
	public void dispose() {
		// Reached from update when victoryT reaches 0, whether the word was finished or the exit
		// was tapped.
		active = false;
		renderGame.leaveMiniGame(completedGame);
		assets.loadLens(false);
	}

	//A letter shown under one of the lenses
	private class Letter {
		Vector2 pos = new Vector2();
		int lens;
		int type;
		TextureRegion texture;
		/**
		 * Set every frame from letterAlpha, so all letters in the grid fade together.
		 */
		private float alpha;
		boolean alive;
		Circle bounds;

		public Letter(float x, float y, int type, int lens, TextureRegion t) {
			pos.set(x, y);
			this.lens = lens;
			this.type = type;
			texture = t;
			alpha = 1;
			alive = true;
			// The hit circle is centred on the letter, with the region's full width as its radius.
			bounds = new Circle(x, y, texture.getRegionWidth());
		}

		//Set the alpha
		public void update(float alpha) {
			this.alpha = alpha;
		}

		//Draw the letter
		public void draw() {
			// The batch alpha carries the ending fade. Multiplying by it fades the letters along
			// with the background, and it is restored afterwards for the next draw.
			float fade = batch.getColor().a;
			batch.setColor(1, 1, 1, alpha * fade);
			batch.draw(texture, pos.x - (assets.w(texture) / 2), pos.y - (assets.h(texture) / 2), assets.w(texture) / 2, assets.h(texture) / 2, assets.w(texture), assets.h(texture), 1, 1, 0);
			batch.setColor(1, 1, 1, fade);
		}
	}
}
