import javax.microedition.lcdui.Graphics;

/**
 * Scene that sets the athlete's launch speed from the athlete's
 * distance to {@code centerX}.
 */
public final class GameScene extends LongJumpScene {

    /** Absolute distance between {@code centerX} and the athlete (16.16 fixed point). */
    private int distanceToTarget;

    /** Distance limit for the speed mapping (16.16 fixed point). */
    private int maxDistance;

    /** Width of the athlete's speed range. */
    private long rangeWidth;


    // ---- Game initialization -----------------------------------------------

    /**
     * Initializes the scene and then overrides some of the base values.
     *
     * @throws Exception if visual assets fail to load.
     */
    public final void initLevel() throws Exception {
        showHelper = true;

        speedLevel = 2;

        startColumn = 13;
        leftEdge    = startColumn;
        rightEdge   = startColumn + 20;

        // This is 5 units in 16.16 form, 327680.
        this.maxDistance = 5 << 16;

        // The fields above are set before the base initialisation, which can read them. The fields
        // below are assigned after it and replace whatever it computed.
        super.initLevel();

        // Override base calculations with level-specific parameters
        this.skyTopColor = 105469;
        this.skyColor = 16703211;
        this.targetScore  = 1550;
        this.lineY        = Utils.ratio(110 * trackInfo.tileWidth, 40) / 100;
        this.levelSetting = 4;
    }


    /**
     * Recalculates the athlete's speed from the distance to the target
     * using linear mapping, and selects the zone.
     */
    private void updateSpeed() {
        athlete.lockedSpeed = true;

        // rangeWidth is a long, so the product below is done in 64 bits, and multiplying a range
        // by a 16.16 distance does not overflow.
        rangeWidth = (athlete.maxX - athlete.minX);

        // Linear interpolation: closer to the target = higher speed
        int bonus = athlete.minX;

        if (distanceToTarget <= maxDistance) {
            // The closer the athlete, the more of the range is added. For example, with range 100,
            // limit 5<<16 and distance 1.25<<16, this gives 100*3.75/5 = 75 above minX. Beyond the
            // limit, only minX is used.
            bonus = (int) (rangeWidth
                * (maxDistance - distanceToTarget)
                / maxDistance) + athlete.minX;
        }

        // These are whole units of the limit and the distance. With a limit of 5, zone 2 covers
        // distances up to 1 and zone 1 covers distances up to 2, because integer division
        // truncates 5/4 and 5/2.
        final int limitUnits = (maxDistance >> 16);
        final int currentDistance = (distanceToTarget >> 16);

        // Zone 2: within a quarter of the limit
        // Zone 1: within half of the limit
        // Zone 0: farther away
        if (currentDistance <= limitUnits / 4) {
            athlete.zone = 2;
        } else if (currentDistance <= limitUnits / 2) {
            athlete.zone = 1;
        } else {
            athlete.zone = 0;
        }

        // Calculate final speed components
        long speed = athlete.baseSpeed + bonus;

        // The Trig value is scaled by 65536, so the shift brings the product back to speed units.
        // The vertical part is divided first, which keeps the product smaller.
        athlete.speedX = (int) (speed * FixedMath.cos(45) >> 16);
        athlete.speedY = (int) ((speed / athlete.verticalDivisor)
            * FixedMath.sin(45) >> 16);
    }


    // ---- Launch from the aim angle -----------------------------------------

    /**
     * Sets the athlete's speed from the start speed and
     * {@code aimAngle}, then switches the athlete to state 35.
     */
    public final void launch() throws Exception {
        long speed = athlete.startSpeed;

        // Set up initial speed vector
        athlete.speedX = (int) (speed * FixedMath.cos(aimAngle) >> 16);
        athlete.speedY = (int) ((speed / athlete.verticalDivisor)
            * FixedMath.sin(aimAngle) >> 16);

        athlete.setState(35);
        showHelper = false;
    }


    // ---- Game loop ---------------------------------------------------------

    /**
     * Per-frame update: calculate distance to target and update the helper.
     *
     * @throws Exception if athlete update fails.
     */
    public final void update() throws Exception {
        super.update();

        // The distance is absolute, so overshooting the centre counts the same as falling short.
        distanceToTarget = Math.abs(centerX - athlete.distance);

        if (showHelper) {
            updateHelper();
        }
    }


    // ---- Input handling ----------------------------------------------------

    /**
     * Processes keyboard input: first presses, held keys and releases.
     *
     * @throws Exception if state transition fails.
     */
    public final void handleInput() throws Exception {
        for (int i = 0; i < KeyEventQueue.queue.length; i++) {
            int key = KeyEventQueue.queue[i][0];

            if ((KeyEventQueue.queue[i][1] == -1002
                    || KeyEventQueue.queue[i][1] == -1003)
                    && KeyEventQueue.queue[i][2] == 0) {
                // First key press

                if (key == 20 || key == 53) {
                    // The same keys either start the run from state 0 (only when start is enabled)
                    // or trigger the jump while the athlete is busy.
                    if (athlete.state == 0) {
                        if (startEnabled) {
                            athlete.setState(1);
                        }
                    } else if (athlete.isBusy()) {
                        athlete.jump();
                    }
                }

                // Key 21: update the scene state and stop processing keys
                if (key == 21) {
                    if (state == 1) {
                        state = 3;
                    }

                    // The queue is cleared and scanning stops, so no other key is processed this
                    // frame; dropReleased below still runs.
                    KeyEventQueue.clearQueue();
                    break;
                }

                if (isKeyAction(key)
                        && !paused
                        && !athlete.isBusy()) {

                    if (athlete.state == 28
                            || athlete.state == 37
                            || athlete.state == 40
                            || athlete.state == 38
                            || athlete.state == 41) {
                        updateSpeed();
                    }
                }

                // Marks the press as handled, so later frames treat it as a held key.
                KeyEventQueue.queue[i][2]++;
            } else if (KeyEventQueue.queue[i][1] == -1002) {
                // Auto-repeat events
                if (isKeyAction(key) && athlete.isBusy()) {
                    if (!paused) {
                        athlete.setState(27);
                        showHelper = true;
                    } else {
                        athlete.setState(28);
                    }
                }
                KeyEventQueue.queue[i][2]++;
            } else if (KeyEventQueue.queue[i][1] == -1003 && isKeyAction(key)) {
                // Key released after being held
                if (athlete.state == 27) {
                    launch();
                }
            }
        }

        KeyEventQueue.dropReleased();
    }


// ---- Rendering ---------------------------------------------------------

    /**
     * Draws the columns 13 to 20 that fall inside the view.
     */
    public final void drawGround(Graphics g) {
        int targetColumn   = minX / tileSize;
        int startColumn = scrollX / tileSize;
        int endColumn = (scrollX + Screen.width) / tileSize;

        // Columns are taken relative to the camera's column, and only relative columns 13 to 20
        // are drawn.
        for (int col = startColumn - targetColumn; col <= endColumn - targetColumn; col++) {
            if (col >= 13 && col <= 20) {
                drawColumn(g, col, (targetColumn + col) * tileSize + trackInfo.offsetX, trackInfo.height / 6);
            }
        }
    }
}
