/*
 * Moves the doctor character between clickable stations on two diagonal rows, machines above and
 * beds below, and runs each station's action on arrival. update is called every frame: it steps
 * the position toward target through move and its four direction helpers, calls arrivedAtTarget
 * once when the position matches, and only then accepts a new click, which setTarget turns into a
 * target point and, when the row changes, an in-between row point. A disease picked up at a bed is
 * passed to renderGame.startGame when the matching machine is reached.
 */
package com.fenlavex.doctor;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;

public class Moy {
	/**
	 * -1 means no disease is carried; otherwise it holds a value taken from renderGame.disease,
	 * compared with the machine ids 0 to 4 and used to index bubbleR.
	 */
	int activeDisease = -1;
	private int bedToTreat, patientColor;
	private float delta, activeFrameCD, rowTarX, rowTarY;
	private int activeFrameID;
	private int tarStation;
	/**
	 * atTarget starts true so clicks work from the first frame; onMachineRow starts true because
	 * the start position lies on the machine row.
	 */
	private boolean atTarget = true, machineRowTarget, onMachineRow = true;
	
	/**
	 * Walking covers 150 px/s horizontally and half that vertically, matching the rows' slope;
	 * VERT_DST is the vertical step between rows.
	 */
	protected static final float MOVE_SPEED = 150f, TEXTURE_SWAP=0.3f, VERT_DST=60;
	/**
	 * Machine ids 0 to 4 double as the disease values each machine treats.
	 */
	protected static final int XRAY=0, FIRSTAID=1, NEEDLES=2, MICRO=3,
			LENS=4, BED0=5, BED1=6, BED2=7, PATIENT=8; //Station identities
	
	/**
	 * target starts equal to pos, so nothing moves until a click.
	 */
	Vector2 pos = new Vector2(425, 497), target = new Vector2(pos.cpy());
	/**
	 * update tests these in order and the first circle containing the touch wins.
	 */
	Circle xRayCirc = new Circle(509, 527, 50), firstAidCirc = new Circle(599, 483, 50),
			needlesCirc = new Circle(715,475, 50), microCirc=new Circle(790, 414, 50),
			lensCirc=new Circle(894, 367, 50), bed0Circ=new Circle(181, 365, 70),
			bed1Circ=new Circle(357, 273, 70), bed2Circ=new Circle(543, 181, 70),
			patientCirc=new Circle(357, 525, 50);
	
	RenderGame renderGame;
	AssetLoader assets;
	TextureRegion[] activeTR, targetTR;
	SpriteBatch batch;
	
	public Moy(RenderGame renderGame) {
		this.renderGame = renderGame;
		assets = renderGame.assets;
		activeTR = assets.moveDownR;
		batch = renderGame.batch;
	}
	
	/**
	 * Rows fall half a pixel per pixel to the right, so target.y is derived from tarX on the
	 * current row. Example from (425,497) to BED0 at 311: target.y becomes 554, rowTarY 437 and
	 * rowTarX 305; after the row change moveDown recomputes target.y as 434.
	 */
	public void setTarget(boolean machineRow, int tarX, int tarStation) {
		this.tarStation = tarStation;
		assets.clickS.play();
		atTarget = false;
		machineRowTarget = machineRow;
		target.x = tarX;
		target.y = pos.y-(target.x-pos.x)/2f;
		
		if (machineRow) {
			targetTR = assets.moveUpR;
			if (tarStation == PATIENT) {
				targetTR = assets.moveLeftR;
			}
			// A row change is a diagonal step of 60 up and 120 right, or 60 down and 120 left,
			// ending at rowTarX/rowTarY.
			if (!onMachineRow) {
				rowTarY = pos.y+VERT_DST;
				rowTarX = pos.x+(rowTarY-pos.y)*2f;
			}
		} else {
			targetTR = assets.moveDownR;
			if (onMachineRow) {
				rowTarY = pos.y-VERT_DST;
				rowTarX = pos.x+(rowTarY-pos.y)*2f;
			}
		}
	}
	
	/**
	 * Called from update on the frame after pos equals target, and only once per trip thanks to
	 * atTarget. It adopts the facing chosen in setTarget and restarts the animation.
	 */
	public void arrivedAtTarget() {
		atTarget = true;
		activeTR = targetTR;
		activeFrameID = 0;
		
		// A machine starts mini game number station+1 only when the carried disease matches it;
		// otherwise the visit does nothing.
		switch (tarStation) {
		case XRAY:
			if (activeDisease == XRAY) {
				renderGame.startGame(1, patientColor, bedToTreat);
			}
	        break;
		case FIRSTAID:
			if (activeDisease == FIRSTAID) {
				renderGame.startGame(2, patientColor, bedToTreat);
			}
	        break;
		case NEEDLES:
			if (activeDisease == NEEDLES) {
				renderGame.startGame(3, patientColor, bedToTreat);
			}
	        break;
		case MICRO:
			if (activeDisease == MICRO) {
				renderGame.startGame(4, patientColor, bedToTreat);
			}
	        break;
		case LENS:
			if (activeDisease == LENS) {
				renderGame.startGame(5, patientColor, bedToTreat);
			}
	        break;
		case BED0:
			// A bed value of 4 or an already carried disease blocks pickup; the disease moves from
			// the bed to the doctor and the bed value is kept as patientColor.
			if (renderGame.bed[0] != 4 && activeDisease == -1) {
				assets.takeDiseaseS.play();
				bedToTreat = 0;
				activeDisease = renderGame.disease[0];
				renderGame.disease[0] = -1;
				patientColor = renderGame.bed[0];
			}
	        break;
		case BED1: 
			if (renderGame.bed[1] != 4 && activeDisease == -1) {
				assets.takeDiseaseS.play();
				bedToTreat = 1;
				activeDisease = renderGame.disease[1];
				renderGame.disease[1] = -1;
				patientColor = renderGame.bed[1];
			}
	        break;
		case BED2:
			if (renderGame.bed[2] != 4 && activeDisease == -1) {
				assets.takeDiseaseS.play();
				bedToTreat = 2;
				activeDisease = renderGame.disease[2];
				renderGame.disease[2] = -1;
				patientColor = renderGame.bed[2];
			}
	        break;
		case PATIENT:
			if (renderGame.patientAvailable) {
				// Zeroing this alpha hides the waiting patient's marker.
				renderGame.targetAlpha[RenderGame.PATIENT] = 0f;
				assets.helloS.play();
			}
			break;
		}
	}
	
	/**
	 * Movement runs before click handling, so arrival is processed before the same frame's click.
	 */
	public void update(float delta, float x, float y, boolean justTouched) {
		this.delta = delta;
		if (pos.x != target.x || pos.y != target.y) {
			move();
		} else if (!atTarget) {
			arrivedAtTarget();
		}
		
		// Clicks are ignored while walking, so a trip cannot be redirected midway; the patient
		// circle counts only while a patient is available.
		if (justTouched && atTarget) {
			if (xRayCirc.contains(x, y)) {
				setTarget(true, 425, XRAY);
	        } else if (firstAidCirc.contains(x, y)) {
	        	setTarget(true, 500, FIRSTAID);
	        } else if (needlesCirc.contains(x, y)) {
	        	setTarget(true, 600, NEEDLES);
	        } else if (microCirc.contains(x, y)) {
	        	setTarget(true, 700, MICRO);
	        } else if (lensCirc.contains(x, y)) {
	        	setTarget(true, 800, LENS);
	        } else if (bed0Circ.contains(x, y)) {
	        	setTarget(false, 311, BED0);
	        } else if (bed1Circ.contains(x, y)) {
	        	setTarget(false, 488, BED1);
	        } else if (bed2Circ.contains(x, y)) {
	        	setTarget(false, 670, BED2);
	        } else if (renderGame.patientAvailable && patientCirc.contains(x, y)) {
	        	setTarget(true, 425, PATIENT);
	        }
		}
	}

	/**
	 * Toggles activeFrameID between 0 and 1 every 0.3 s of accumulated delta.
	 */
	public void updateTexture() {
		activeFrameCD -= delta;
		if (activeFrameCD < 0) {
			activeFrameCD = TEXTURE_SWAP;
			activeFrameID++;
			if (activeFrameID>1) {
				activeFrameID=0;
			}
		}
	}
	
	/**
	 * A pending row change comes first; along a row the direction follows which side the target
	 * lies on, right and down or left and up.
	 */
	public void move() {
		updateTexture();
		if (onMachineRow && !machineRowTarget) { //Moy is on machines row, target is not
			moveDown(rowTarY);
		} else if (!onMachineRow && machineRowTarget) {
			moveUp(rowTarY);
		} else if (target.x > pos.x && target.y < pos.y) {
			moveRight(target.x);
		} else if (target.x < pos.x && target.y > pos.y) {
			moveLeft(target.x);
		}
	}
	
	/**
	 * On reaching limY it snaps to the precomputed row point, which discards overshoot from a
	 * large delta, then recomputes target.y on the bed row.
	 */
	public void moveDown(float limY) {
		if (activeTR != assets.moveDownR) {
			activeTR = assets.moveDownR;
		}
		pos.x-=delta*MOVE_SPEED;
		pos.y-=delta*MOVE_SPEED*0.5f;
		if (pos.y <= limY) {
			pos.y = limY;
			pos.x=rowTarX;
			onMachineRow = false;
			target.y = pos.y-(target.x-pos.x)/2f;
		}
	}
	
	/**
	 * Mirror of moveDown: climbs to the machine row and recomputes target.y on it.
	 */
	public void moveUp(float limY) {
		if (activeTR != assets.moveUpR) {
			activeTR = assets.moveUpR;
		}
		pos.y+=delta*MOVE_SPEED*0.5f;
		pos.x+=delta*MOVE_SPEED;
		if (pos.y >= limY) {
			pos.y = limY;
			pos.x = rowTarX;
			onMachineRow = true;
			target.y = pos.y-(target.x-pos.x)/2f;
		}
	}
	
	/**
	 * Snapping to limX and target.y makes pos equal target exactly, which update needs to detect
	 * arrival.
	 */
	public void moveLeft(float limX) {
		if (activeTR != assets.moveLeftR) {
			activeTR = assets.moveLeftR;
		}
		pos.x-=delta*MOVE_SPEED;
		pos.y+=delta*MOVE_SPEED*0.5f;
		if (pos.x <= limX) {
			pos.x = limX;
			pos.y = target.y;
		}
	}
	
	public void moveRight(float limX) {
		if (activeTR != assets.moveRightR) {
			activeTR = assets.moveRightR;
		}
		pos.x+=delta*MOVE_SPEED;
		pos.y-=delta*MOVE_SPEED*0.5f;
		if (pos.x >= limX) {
			pos.x = limX;
			pos.y = target.y;
		}
	}
	
	/**
	 * The disease bubble is drawn 55 right and 70 up from the sprite's center.
	 */
	public void draw() {
		batch.draw(activeTR[activeFrameID],
				pos.x-assets.w(activeTR[activeFrameID])/2f,
				pos.y-assets.h(activeTR[activeFrameID])/2f,
				assets.w(activeTR[activeFrameID]), assets.h(activeTR[activeFrameID]));
		if (activeDisease > -1) {
			batch.draw(assets.bubbleR[activeDisease],
					pos.x-assets.w(assets.bubbleR[activeDisease])/2f+55f,
					pos.y-assets.h(assets.bubbleR[activeDisease])/2f+70f,
					assets.w(assets.bubbleR[activeDisease]), assets.h(assets.bubbleR[activeDisease]));
		}
	}
}
