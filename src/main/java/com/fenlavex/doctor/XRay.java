/*
 * Runs a drag-and-drop puzzle: six pieces must each be dropped within 20 units of their slot on
 * one of three randomly chosen outlines. update reads the pointer in 800x480 screen space, handles
 * picking, dragging and dropping, and draws the screen in its own begin/end pair. Placing all six
 * starts a 1.5 s fade and marks the game completed. Touching the exit circle starts a 1 s fade
 * without completing it. When the fade reaches zero, dispose returns control through
 * leaveMiniGame; startGame must call reset before each round.
 */
package com.fenlavex.doctor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class XRay {
    private float delta,x,y;
    private boolean justTouched;
    private boolean isTouched;
    /**
     * Index of the piece being dragged, or -1 when none.
     */
    private int activePiece = -1;
    Random gen = new Random();
    public boolean active;
    /**
     * -1 while playing. Otherwise it counts down the closing fade and supplies the background
     * alpha, capped at 1.
     */
    private float victoryT;
    boolean[] piecePlaced = new boolean[6];
    Vector2[] piecePos = new Vector2[6];
    /**
     * Radius-70 pick-up circles whose centres are also where each piece starts and returns to
     * after a miss.
     */
    Circle[] sideBounds = new Circle[6];
    /**
     * Radius-20 targets; a released piece counts only if its centre lies inside.
     */
    Circle[] correctPlace = new Circle[6];
    Circle exitCircle = new Circle(765, 446,30);
    private boolean completedGame;
    private int level;

    SpriteBatch batch;
    RenderGame renderGame;
    AssetLoader assets;

    /**
     * The circles and vectors are allocated once here; setLevel overwrites them in place each
     * round.
     */
    XRay(RenderGame renderGame) {
        this.batch = renderGame.batch;
        this.renderGame = renderGame;
        this.assets = renderGame.assets;

        for(int i = 0; i < 6; i++) {
            sideBounds[i] = new Circle();
            piecePos[i] = new Vector2();
            correctPlace[i] = new Circle();
        }
    }

    public void reset() {
        activePiece = -1;
        completedGame = false;
        // Picks layout 0, 1 or 2 at random.
        setLevel(gen.nextInt(3));
        victoryT = -1;

        for(int i = 0; i < 6; i++)
            piecePlaced[i] = false;
    }

    public void setLevel(int level) {
        this.level = level;

        switch(this.level) {
            case 0:
                sideBounds[0].set(70, 80, 70);
                sideBounds[1].set(240, 250, 70);
                sideBounds[2].set(200, 400, 70);
                sideBounds[3].set(215, 90, 70);
                sideBounds[4].set(150, 220, 70);
                sideBounds[5].set(60, 360, 70);
                // Each piece starts at the centre of its pick-up circle.
                for(int i = 0; i < 6; i++) piecePos[i].set(sideBounds[i].x, sideBounds[i].y);

                correctPlace[0].set(514, 107, 20);
                correctPlace[1].set(428, 251, 20);
                correctPlace[2].set(507, 168, 20);
                correctPlace[3].set(639, 211, 20);
                correctPlace[4].set(500, 335, 20);
                correctPlace[5].set(564, 335, 20);
                break;
            case 1:
                sideBounds[0].set(70, 80, 70);
                sideBounds[1].set(200, 230, 70);
                sideBounds[2].set(200, 400, 70);
                sideBounds[3].set(215, 90, 70);
                sideBounds[4].set(70, 220, 70);
                sideBounds[5].set(60, 360, 70);
                for(int i = 0; i < 6; i++) piecePos[i].set(sideBounds[i].x, sideBounds[i].y);

                correctPlace[0].set(358, 212, 20);
                correctPlace[1].set(436, 234, 20);
                correctPlace[2].set(490, 203, 20);
                correctPlace[3].set(627, 224, 20);
                correctPlace[4].set(715, 217, 20);
                correctPlace[5].set(765, 221, 20);
                break;
            case 2:
                sideBounds[0].set(70, 80, 70);
                sideBounds[1].set(220, 190, 70);
                sideBounds[2].set(200, 400, 70);
                sideBounds[3].set(205, 90, 70);
                sideBounds[4].set(70, 220, 70);
                sideBounds[5].set(80, 360, 70);
                for(int i = 0; i < 6; i++) piecePos[i].set(sideBounds[i].x, sideBounds[i].y);

                correctPlace[0].set(413, 114, 20);
                correctPlace[1].set(583, 173, 20);
                correctPlace[2].set(691, 208, 20);
                correctPlace[3].set(421, 258, 20);
                correctPlace[4].set(434, 365, 20);
                correctPlace[5].set(655, 349, 20);
                break;
        }
    }

    public void update(float delta) {
        this.delta = delta;

        x = Gdx.input.getX() * 800f / Gdx.graphics.getWidth();
        y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 480f / Gdx.graphics.getHeight();
        justTouched = Gdx.input.justTouched();
        isTouched = Gdx.input.isTouched();

        // This is also tested during a victory fade, and a touch then resets victoryT to 1;
        // completedGame keeps its value.
        if(justTouched && exitCircle.contains(x, y)) {
            victoryT = 1;
        }

        drawPieces();
        drawGame();

        if(victoryT > -1) {
            victoryT -= delta;

            // victoryT is left at 0 here, but dispose clears active, so update stops being called.
            if(victoryT <= 0) {
                victoryT = 0;
                dispose();
            }
        }
    }

    /**
     * A new touch picks the lowest-indexed unplaced piece whose circle contains it. On release, a
     * piece within its slot snaps there and may end the game; otherwise it goes home. For example,
     * against the slot (514,107,20), a drop at (525,115) is about 13.6 away and snaps.
     */
    public void drawPieces() {
        for(int i = 0; i < 6; i++) {
            if(sideBounds[i].contains(x, y) && !piecePlaced[i] && justTouched) {
                activePiece = i;
                break;
            }
        }

        if(!isTouched && activePiece > -1) {
            if(correctPlace[activePiece].contains(piecePos[activePiece])) {
                piecePos[activePiece].x = correctPlace[activePiece].x;
                piecePos[activePiece].y = correctPlace[activePiece].y;
                piecePlaced[activePiece] = true;
                assets.skeletonS.play();
                checkForVictory();
            } else {
                piecePos[activePiece].x = sideBounds[activePiece].x;
                piecePos[activePiece].y = sideBounds[activePiece].y;
            }

            activePiece = -1;
        }

        // While held, the piece's centre follows the pointer.
        if(activePiece > -1 && isTouched)
            piecePos[activePiece].set(x, y);
    }

    public void drawGame() {
        batch.begin();

        // At a 1.5 s victory fade the alpha stays at 1 for the first half second, then reaches 0.5
        // halfway through.
        if(victoryT >= 0) {
            float fade = victoryT;
            if(fade > 1) fade = 1;
            batch.setColor(1, 1, 1, fade);
        }

        // Blending is off only while no fade runs, since a fading background must blend.
        if(victoryT == -1)
            batch.disableBlending();
        batch.draw(assets.xrayR, 0, 0, 800, 480);
        if(victoryT == -1)
            batch.enableBlending();

        drawLevel();

        batch.setColor(1, 1, 1, 1);
        batch.end();
    }

    /**
     * Counts placed pieces; when all six are in place, it starts the 1.5 s fade and records
     * completion.
     */
    public void checkForVictory() {
        int r = 0;

        for(int i = 0; i < 6; i++) {
            if(piecePlaced[i])
                r++;
        }

        if(r >= 6) {
            victoryT = 1.5f;
            completedGame = true;
        }
    }

    /**
     * Each sprite is centred on its position by subtracting half its drawn size. Idle pieces are
     * drawn at 1.5x (ribs at 1.2x); dragged or placed pieces and the outline at 2x. A 30-wide idle
     * piece is 45 wide, drawn from x-22.5.
     */
    public void drawLevel() {
        if(level == 0) {
            batch.draw(assets.contourHandR, 392, 45, assets.w(assets.contourHandR)*2,
                    assets.h(assets.contourHandR)*2);
            for(int i = 0; i < 6; i++) {
                if(activePiece != i && !piecePlaced[i]) {
                    batch.draw(assets.handR[i], piecePos[i].x-assets.w(assets.handR[i])*0.75f,
                            piecePos[i].y-assets.h(assets.handR[i])*0.75f,
                            assets.w(assets.handR[i])*1.5f, assets.h(assets.handR[i])*1.5f);
                } else {
                    batch.draw(assets.handR[i], piecePos[i].x-assets.w(assets.handR[i]),
                            piecePos[i].y-assets.h(assets.handR[i]),
                            assets.w(assets.handR[i])*2, assets.h(assets.handR[i])*2);
                }
            }
            return;
        } else if(level == 1) {
            batch.draw(assets.contourBonesR, 287, 105, assets.w(assets.contourBonesR)*2,
                    assets.h(assets.contourBonesR)*2);
            for(int i = 0; i < 6; i++) {
                if(activePiece != i && !piecePlaced[i]) {
                    batch.draw(assets.boneR[i], piecePos[i].x-assets.w(assets.boneR[i])*0.75f,
                            piecePos[i].y-assets.h(assets.boneR[i])*0.75f,
                            assets.w(assets.boneR[i])*1.5f, assets.h(assets.boneR[i])*1.5f);
                } else {
                    batch.draw(assets.boneR[i], piecePos[i].x-assets.w(assets.boneR[i]),
                            piecePos[i].y-assets.h(assets.boneR[i]),
                            assets.w(assets.boneR[i])*2, assets.h(assets.boneR[i])*2);
                }
            }
        } else if(level == 2) {
            batch.draw(assets.contourChestR, 300, 63, assets.w(assets.contourChestR)*2,
                    assets.h(assets.contourChestR)*2);
            for(int i = 0; i < 6; i++) {
                if(activePiece != i && !piecePlaced[i]) {
                    batch.draw(assets.ribR[i], piecePos[i].x-assets.w(assets.ribR[i])*0.6f,
                            piecePos[i].y-assets.h(assets.ribR[i])*0.6f,
                            assets.w(assets.ribR[i])*1.2f, assets.h(assets.ribR[i])*1.2f);
                } else {
                    batch.draw(assets.ribR[i], piecePos[i].x-assets.w(assets.ribR[i]),
                            piecePos[i].y-assets.h(assets.ribR[i]),
                            assets.w(assets.ribR[i])*2, assets.h(assets.ribR[i])*2);
                }
            }
        }
    }

    /**
     * active is cleared before leaveMiniGame, so RenderGame no longer routes updates here once it
     * leaves mini-game mode.
     */
    public void dispose() {
        active = false;
        renderGame.leaveMiniGame(completedGame);
        assets.loadXRay(false);
    }
}
