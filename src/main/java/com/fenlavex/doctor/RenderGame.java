/*
 * Runs the hospital ward screen of a libGDX game and hands control to one mini game at a time.
 * Each update first maps the pointer onto an 800x480 virtual screen and into world space. It then
 * either forwards to the active mini game or runs the ward: fades, beds, ambulance, moy and camera
 * drag. An ambulance timer brings a patient who fades in at the door. When that patient's target
 * alpha is lowered and the fade-out ends, placePatientInBed moves them into a random free bed.
 * startGame and leaveMiniGame wrap a mini game, switching to a fixed GUI camera and back. initiate
 * must run before update or draw, since it creates moy.
 */
package com.fenlavex.doctor;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;

import java.util.Random;

public class RenderGame {
    /**
     * Value adTimer is reset to after an interstitial is shown; showInterstitial only acts while
     * adTimer is below zero.
     */
    protected final static int AD_COOLDOWN = 180;
    /**
     * Index into alpha, targetAlpha and ALPHA_SPEED, which each have a single slot.
     */
    protected final static int PATIENT = 0;
    protected final static float TWEEN_TIME = 1.5f;
    protected final static float SENSITIVITY = 6f;
    protected final static float AMB_SWAP = 0.2f;
    protected final static float AMB_SPEED = 350f;
    /**
     * Fade rate in alpha units per second, so at 1 a full fade from 0 to 1 takes one second.
     */
    protected final static float[] ALPHA_SPEED = {1f};
    Random gen = new Random();
    float delta;
    float[] alpha = {0};
    float[] targetAlpha = {0};
    /**
     * Set once the door patient has fully faded in, and cleared when they go to a bed; while set,
     * no ambulance is dispatched.
     */
    boolean patientAvailable;
    /**
     * Current opacity of each bed's occupant, moved by updateBeds toward bedTargetAlpha at one
     * unit per second.
     */
    float[] bedAlpha = new float[3];
    float[] bedTargetAlpha = new float[3];
    static private float[] BED_X = {53, 234, 418};
    static private float[] BED_Y = {271.2f, 181, 89};
    /**
     * Sprite index per bed: 4 marks an empty bed (bedR[4] is drawn under fading occupants), and
     * patients use 0..3 from nextInt(4).
     */
    int[] bed = {4, 4, 4};
    /**
     * Bubble index 0..4 per bed, or -1 before the bed was first used; it is not cleared when the
     * bed empties.
     */
    int[] disease = {-1, -1, -1};
    public float adTimer = 80;
    float x, y;
    float gameX, gameY;
    float arrowDeg;
    boolean justTouched;
    boolean isTouched;
    boolean tweenIn;
    float tweenY, tweenT, tweenTarget, tweenOffset;
    boolean tweening;
    boolean miniGame;
    /**
     * Bed whose occupant is in the current mini game, set by startGame and read by patientTreated.
     */
    private int bedTreated;
    /**
     * Count of occupied beds, incremented in placePatientInBed and decremented when a bed finishes
     * fading out. Keeping it below 3 ensures placePatientInBed finds a free bed.
     */
    private int activePatients;
    private int patientsTreated;
    float ambX, ambY;
    boolean ambArrived;
    /**
     * While positive, the ambulance holds still; it is set to 4 seconds on arrival.
     */
    float ambHoldT;
    /**
     * Countdown to the next dispatch attempt. It starts at 0, so the first update that has no
     * waiting patient dispatches at once.
     */
    float ambulanceT;
    /**
     * Counts down AMB_SWAP seconds between toggles of ambID, which alternates the two ambulance
     * frames.
     */
    float ambCD;
    private int ambID;
    boolean playedAmbSound;
    boolean ambulanceMoving;
    private int newPatient;
    /**
     * Ward camera position saved by setGUICam(true) and restored by setGUICam(false).
     */
    float oldCamY, oldCamX;
    float deltaX, deltaY, prevX, prevY;

    Game game;
    Preferences prefs;
    Communicator communicator;
    AssetLoader assets;
    SpriteBatch batch;
    OrthographicCamera cam;

    //Mini Games
    XRay xRay;
    FirstAid fAid;
    Needles needles;
    Micro micro;
    Lens lens;

    Moy moy;

    public RenderGame(SpriteBatch batch, AssetLoader assets,
                      Communicator communicator, Preferences prefs, Game game,
                      OrthographicCamera cam) {
        this.game = game;
        this.prefs = prefs;
        this.communicator = communicator;
        this.assets = assets;
        this.batch = batch;
        this.cam = cam;

        // Each mini game receives this object to reach the batch, assets and leaveMiniGame. They
        // are built once and reused through their reset methods.
        xRay = new XRay(this);
        fAid = new FirstAid(this);
        needles = new Needles(this);
        micro = new Micro(this);
        lens = new Lens(this);
    }

    public void initiate() {
        // moy is created here, not in the constructor, so update, draw and drawArrows need
        // initiate to have run first.
        moy = new Moy(this);
        patientsTreated = prefs.getInteger("patientsTreated", 0);
        resetAmbulance();
        // This start position lies inside the ranges scrollCamera clamps to (x 400..624, y
        // 240..784).
        cam.position.x = 481;
        cam.position.y = 444;
    }

    public void update(float delta) {
        this.delta = delta;
        // Scales the pointer to an 800x480 virtual screen and flips y to a bottom-left origin. On
        // a 1600x960 display, a touch at (800,240) gives x=400, y=(960-240)*0.5=360.
        this.x = Gdx.input.getX() * 800f / Gdx.graphics.getWidth();
        this.y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 480f / Gdx.graphics.getHeight();
        // Shifts by the camera centre minus half the view to get world coordinates; with the
        // camera at (481,444), (400,360) becomes (481,564).
        this.gameX = x + cam.position.x - 400;
        this.gameY = y + cam.position.y - 240;

        justTouched = Gdx.input.justTouched();
        isTouched = Gdx.input.isTouched();

        // Only the first active mini game in this order runs, and it draws itself inside its
        // update.
        if (miniGame) {
            if (xRay.active)
                xRay.update(delta);
            else if (fAid.active)
                fAid.update(delta);
            else if (needles.active)
                needles.update(delta);
            else if (micro.active)
                micro.update(delta);
            else if (lens.active)
                lens.update(delta);
        } else {
            setAlpha();
            updateBeds();

            if(justTouched && Gdx.app.getType() == Application.ApplicationType.Desktop)
                System.out.println("x: " + gameX + " y: " + gameY);

            updateAmbulance();

            moy.update(delta, gameX, gameY, justTouched);
            scrollCamera();
        }

    }

    /**
     * Called by a mini game as it closes. It counts the treatment only on success, then returns to
     * the ward camera saved by startGame.
     */
    public void leaveMiniGame(boolean completedGame) {
        if(completedGame) {
            patientTreated();
        }

        miniGame = false;
        showInterstitial();
        assets.music.setVolume(0.3f);
        setGUICam(false);
    }

    /**
     * A bedTargetAlpha of 0 makes updateBeds fade that occupant out, then free the bed and
     * decrement activePatients.
     */
    public void patientTreated() {
        patientsTreated++;
        bedTargetAlpha[bedTreated] = 0;
        moy.activeDisease = -1;
        assets.successS.play();
    }

    public void resetAmbulance() {
        ambX = 1050;
        ambY = 1060;
        ambArrived = false;
        playedAmbSound = false;
    }

    /**
     * Dispatches when the timer has expired, no patient waits at the door and fewer than three
     * beds are used. The ambulance moves from (1050,1060) down-left at 350 per second in x and 175
     * in y, reaching x<100 after about 950/350 ≈ 2.7 s. There it holds 4 s while a random patient
     * 0..3 starts fading in. ambulanceMoving stays true, so after the hold it keeps moving
     * down-left.
     */
    public void updateAmbulance() {
        ambulanceT -= delta;
        ambHoldT -= delta;

        if (ambulanceT < 0f && !patientAvailable && activePatients < 3) {
            resetAmbulance();
            ambulanceMoving = true;
            ambulanceT = 9;
        }

        ambCD -= delta;
        if (ambCD < 0f) {
            ambCD = AMB_SWAP;
            ambID++;

            if (ambID > 1)
                ambID = 0;
        }

        if (ambulanceMoving && ambHoldT < 0f) {
            ambX -= delta * AMB_SPEED;
            ambY -= delta * AMB_SPEED / 2;

            if (!playedAmbSound) {
                playedAmbSound = true;
                assets.ambulanceS.play();
            }
        }

        if (ambX < 100 && !ambArrived) {
            ambHoldT = 4f;
            ambArrived = true;
            newPatient = gen.nextInt(4);
            targetAlpha[PATIENT] = 1;
        }
    }

    /**
     * Relies on the caller having begun the batch. The layer order puts walls and machines over
     * the door patient, and the beds over everything else.
     */
    public void draw() {
        cam.update();
        batch.setProjectionMatrix(cam.combined);

        // With blending off, the background's pixels overwrite instead of mixing; blending is
        // re-enabled for every later sprite.
        batch.disableBlending();
        batch.draw(assets.backgroundR, 0, 0, assets.w(assets.backgroundR),
                assets.h(assets.backgroundR));
        batch.enableBlending();

        batch.draw(assets.ambulanceR[ambID], ambX, ambY,
                assets.w(assets.ambulanceR[ambID]), assets.h(assets.ambulanceR[ambID]));

        drawPatient();

        batch.draw(assets.leftWallR, 33, 315, assets.w(assets.leftWallR), assets.h(assets.leftWallR));
        batch.draw(assets.rightWallR, 515, 315, assets.w(assets.rightWallR), assets.h(assets.rightWallR));
        batch.draw(assets.machinesR, 446, 293, assets.w(assets.machinesR), assets.h(assets.machinesR));

        moy.draw();

        drawArrows();

        drawBeds();
    }

    public void drawPatient() {
        if (alpha[PATIENT] > 0) {
            batch.setColor(1, 1, 1, alpha[PATIENT]);
            batch.draw(assets.patientR[newPatient], 302, 479, assets.w(assets.patientR[newPatient]),
                    assets.h(assets.patientR[newPatient]));
            batch.setColor(1, 1, 1, 1);
        }
    }

    /**
     * miniGameNumber 1..5 picks the game, and only the two skin games receive patientColor. Any
     * other number still sets miniGame but activates none, so update then does nothing.
     */
    public void startGame(int miniGameNumber, int patientColor, int bedToTreat) {
        miniGame = true;
        bedTreated = bedToTreat;
        setGUICam(true);

        assets.music.setVolume(0.3f);

        switch (miniGameNumber) {
            case 1://xRay
                assets.loadXRay(true);
                xRay.active = true;
                xRay.reset();
                break;
            case 2://fAid
                assets.loadSkin(true);
                fAid.active = true;
                fAid.reset(patientColor);
                break;
            case 3://needles
                assets.loadSkin(true);
                needles.active = true;
                needles.reset(patientColor);
                break;
            case 4://micro
                assets.loadMicro(true);
                micro.active = true;
                micro.reset();
                break;
            case 5://lens
                assets.loadLens(true);
                lens.active = true;
                lens.reset();
                break;
        }
    }

    /**
     * Rejection-samples random bed indexes until it finds an empty one (value 4). This needs at
     * least one free bed, which the activePatients < 3 dispatch check provides.
     */
    public void placePatientInBed() {
        int bedToUse = gen.nextInt(3);
        while (bed[bedToUse] != 4)
            bedToUse = gen.nextInt(3);

        bed[bedToUse] = newPatient;
        bedTargetAlpha[bedToUse] = 1;
        disease[bedToUse] = gen.nextInt(5);
        patientAvailable = false;
        activePatients++;
    }

    /**
     * Only a completed fade-out changes state: it marks the bed empty and lowers activePatients. A
     * completed fade-in just clamps to 1.
     */
    public void updateBeds() {
        for (int i = 0; i < 3; i++) {
            if (bedAlpha[i] < bedTargetAlpha[i]) {
                bedAlpha[i] += delta;

                if (bedAlpha[i] >= 1)
                    bedAlpha[i] = 1;
            } else if (bedAlpha[i] > bedTargetAlpha[i]) {
                bedAlpha[i] -= delta;

                if (bedAlpha[i] <= 0) {
                    bedAlpha[i] = 0;
                    activePatients--;
                    bed[i] = 4;
                }
            }
        }
    }

    /**
     * A bobbing arrow sits at a fixed world spot for each disease 0..4. At 200 degrees per second
     * it swings ±20 units with a 1.8 s period.
     */
    public void drawArrows() {
        arrowDeg += delta * 200;

        if(moy.activeDisease == 0) {
            batch.draw(assets.arrowR, 474, 635 + MathUtils.sinDeg(arrowDeg)*20,
                    assets.w(assets.arrowR), assets.h(assets.arrowR));
        } else if(moy.activeDisease == 1) {
            batch.draw(assets.arrowR, 566, 540+ MathUtils.sinDeg(arrowDeg)*20,
                    assets.w(assets.arrowR), assets.h(assets.arrowR));
        } else if(moy.activeDisease == 2) {
            batch.draw(assets.arrowR, 695, 580+ MathUtils.sinDeg(arrowDeg)*20,
                    assets.w(assets.arrowR), assets.h(assets.arrowR));
        } else if(moy.activeDisease == 3) {
            batch.draw(assets.arrowR, 768, 460+ MathUtils.sinDeg(arrowDeg)*20,
                    assets.w(assets.arrowR), assets.h(assets.arrowR));
        } else if(moy.activeDisease == 4) {
            batch.draw(assets.arrowR, 853, 500+ MathUtils.sinDeg(arrowDeg)*20,
                    assets.w(assets.arrowR), assets.h(assets.arrowR));
        }
    }

    /**
     * The empty bed is drawn while the occupant is below full opacity, so a fading patient blends
     * over it. The bubble is offset (170,140) from the bed.
     */
    public void drawBeds() {
        for (int i = 0; i < 3; i++) {
            if (bedAlpha[i] < 1) {
                batch.draw(assets.bedR[4], BED_X[i], BED_Y[i], assets.w(assets.bedR[4]), assets.h(assets.bedR[4]));
            }
        }

        for (int i = 0; i < 3; i++) {
            if (bedAlpha[i] > 0) {
                batch.setColor(1, 1, 1, bedAlpha[i]);
                batch.draw(assets.bedR[bed[i]], BED_X[i], BED_Y[i], assets.w(assets.bedR[bed[i]]), assets.h(assets.bedR[bed[i]]));
                if(disease[i] > -1)
                    batch.draw(assets.bubbleR[disease[i]], BED_X[i]+170, BED_Y[i]+140, assets.w(assets.bubbleR[disease[i]]),
                        assets.h(assets.bubbleR[disease[i]]));
                batch.setColor(1, 1, 1, 1);
            }
        }
    }

    /**
     * prevX/prevY are reset on the first touch frame, so a new drag starts at zero delta instead
     * of jumping. Per-frame moves of 6 units or less are ignored. Larger ones move the camera
     * opposite the finger at 0.6 times the distance.
     */
    public void scrollCamera() {
        if(isTouched) {
            if(justTouched) {
                prevX = x;
                prevY = y;
            }

            deltaX = x - prevX;
            deltaY = y - prevY;

            prevX = x;
            prevY = y;
        }

        if(isTouched && (deltaY > SENSITIVITY || deltaY < -SENSITIVITY)) {
            cam.position.y -= deltaY*0.6f;
        }

        // With the half-view offsets of 400 and 240 used in update, these clamps keep the view
        // within world 0..1024 on both axes.
        if(cam.position.y < 240) {
            cam.position.y = 240;
        } else if(cam.position.y > 784) {
            cam.position.y = 784;
        }

        if(isTouched && (deltaX > SENSITIVITY || deltaX < -SENSITIVITY)) {
            cam.position.x -= deltaX*0.6f;
        }

        if(cam.position.x < 400) {
            cam.position.x = 400;
        } else if(cam.position.x > 624) {
            cam.position.x = 624;
        }
    }

    /**
     * Calls must pair true then false. A second true before false overwrites the saved ward
     * position with 400,240.
     */
    public void setGUICam(boolean set) {
        if(set) {
            oldCamY = cam.position.y;
            oldCamX = cam.position.x;
            cam.position.y = 240;
            cam.position.x = 400;
        } else {
            cam.position.y = oldCamY;
            cam.position.x = oldCamX;
        }

        cam.update();
        batch.setProjectionMatrix(cam.combined);
    }

    public void drawGUI() {
        setGUICam(true);
        batch.draw(assets.menuPatientsR, 0, 0, assets.w(assets.menuPatientsR), assets.h(assets.menuPatientsR));
        assets.font.getData().setScale(1);
        assets.font.setColor(1, 1, 1, 1);
        // The count is centred in a 195-wide box starting at x 0, with y 50.
        assets.font.draw(batch, Integer.toString(patientsTreated), 0, 50, 195, Align.center, true);

        setGUICam(false);
    }

    public void save() {
        prefs.putInteger("patientsTreated", patientsTreated);
        prefs.flush();
    }

    /**
     * Advances tweenT up to TWEEN_TIME and sets tweenY to tweenOffset minus the eased progress
     * over 480. Tweening in runs 480→0 and out runs 0→-480; at t=0.75 either is halfway, e.g. 240
     * when in.
     */
    public void tween() {
        if (tweening) {
            if (tweenT < TWEEN_TIME) {
                tweenT += delta;

                if (tweenT >= TWEEN_TIME) {
                    tweenT = TWEEN_TIME;
                    tweening = false;
                }
                tweenY = tweenOffset - easeInOutQuad(tweenT, 0, tweenTarget, TWEEN_TIME);
            }
        }
    }

    /**
     * The time is measured in half-durations: the first half accelerates quadratically, the second
     * mirrors it. With t=0.375, d=1.5, c=480, t becomes 0.5 and the result is 240*0.25=60.
     */
    public float easeInOutQuad(float t, float b, float c, float d) {
        if ((t /= d / 2) < 1)
            return c / 2 * t * t + b;
        return -c / 2 * ((--t) * (t - 2) - 1) + b;
    }

    public void startTween(boolean in) {
        tweenIn = in;
        tweenTarget = 480;

        if (in)
            tweenOffset = 480;
        else
            tweenOffset = 0;

        tweenY = tweenOffset;
        tweenT = 0;
        tweening = true;
    }

    /**
     * Both targets start at 0, so nothing moves until updateAmbulance raises targetAlpha. A
     * finished fade-in marks the patient available, and a finished fade-out sends them to a bed.
     */
    public void setAlpha() {
        for (int i = 0; i < alpha.length; i++) {
            if (targetAlpha[i] < alpha[i]) {
                alpha[i] -= delta * ALPHA_SPEED[i];

                if (alpha[i] <= targetAlpha[i]) {
                    alpha[i] = targetAlpha[i];
                    if(i == PATIENT) {
                        placePatientInBed();
                    }
                }
            } else if (targetAlpha[i] > alpha[i]) {
                alpha[i] += delta * ALPHA_SPEED[i];

                if (alpha[i] >= targetAlpha[i]) {
                    alpha[i] = targetAlpha[i];
                    if(i == PATIENT) {
                        patientAvailable = true;
                    }
                }
            }
        }
    }

    /**
     * If adTimer is not below zero, nothing happens and the timer is left unchanged.
     */
    public void showInterstitial() {
        if (adTimer < 0) {
            communicator.showInterstitial();
            adTimer = AD_COOLDOWN;
        }
    }
}
