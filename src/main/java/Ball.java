import javax.microedition.lcdui.Graphics;

/**
 * The one actor of the field events: the jumper, or the thrower and his javelin. It runs up at a
 * speed fed by the alternating presses, takes off, swings the scene's aim angle while the action
 * key is held, flies in 16.16 fixed point under gravity and lands on the ground line; the final
 * landing puts the mark (pixels from the foul line) in the scene's moveCount.
 *
 * States: 0 waiting, 1 running (the take-off window), 2 stopped past the board (a foul),
 * 27 choosing the angle, 35 flight, 28 and 38 the triple jump's contacts after the hop and the
 * step, 37 and 40 its step and jump flights, 41 landed.
 */
public final class Ball {
    public boolean active;
    public int state;
    /** The run speed and its maximum (16.16): the power bar shows runSpeed / maxRunSpeed. */
    public int runSpeed, maxRunSpeed;
    /** Position (16.16): distance along the track, posYFixed down the screen (feet). */
    public int distance, posYFixed;
    /** Take-off velocity (16.16) that the next flight state starts from. */
    public int speedX, speedY;
    /** Run speed at take-off and the triple jump's bounce speed: baseSpeed + minX..maxX. */
    public int startSpeed, baseSpeed, minX, maxX, zone, verticalDivisor = 4, power = 1;
    /** Gravity per frame (16.16) and bounces before the last flight (2 in the triple jump). */
    public int gravity = 1 << 16, bounces;
    /** Predicted landing point of the flight, take-off point and foul line (16.16). */
    public int targetX, takeOffX, foulX;
    public boolean lockedSpeed, foul, javelin;

    private final PlayScreen scene;
    private final PlayerSprite sprite;
    private int groundY, vx, vy, hop, contactTicks, lastPress;
    /** Run speed at the last alternating press and the frames since: the take-off key stops the presses. */
    private int pressSpeed, idleFrames;
    private boolean aimUp = true;

    public Ball(PlayScreen scene) throws Exception {
        this.scene = scene;
        sprite = new PlayerSprite(SceneSequencer.athleteSprites[SceneSequencer.currentEventId][0]);
        // The foul line is the right edge of the start column's tile, in 16.16; the shift applies
        // to the whole product.
        foulX = (scene.startColumn + 1) * scene.tileSize << 16;
        // The run speed is capped at one tile per frame.
        maxRunSpeed = scene.tileSize << 16;
        active = true;
    }

    public void setPosition(int x, int y) {
        distance = x;
        posYFixed = y;
        groundY = y;
    }

    public void setState(int s) {
        // Leaving the run for anything but waiting or the foul stop always takes off first, which
        // fixes startSpeed and foul.
        if (state == 1 && s != 0 && s != 2)
            takeOff();
        if (s == 35 || s == 37 || s == 40) {
            vx = speedX;
            vy = speedY;
            lockedSpeed = false;
            // frames of the flight: the first k with k*vy - g*k*(k-1)/2 <= 0, ceil(2*vy/g) + 1
            int frames = vy > 0 && gravity > 0 ? (int) ((2L * vy + gravity - 1) / gravity) + 1 : 1;
            // This prediction assumes vx stays constant, which the flight step in update keeps
            // true.
            targetX = distance + frames * vx;
        }
        if (s == 1)
            lastPress = BaseScreen.pressCount;
        state = s;
        int seq = 1;
        if (s == 1 || s == 28 || s == 38)
            seq = 2;
        else if (s == 27)
            seq = 3;
        else if (s == 35 || s == 37 || s == 40)
            seq = javelin ? 5 : 4;
        else if (s == 41)
            seq = javelin ? 5 : 6;
        else if (s == 2)
            seq = 7;
        sprite.play(Math.min(seq, sprite.partIds.length - 1));
    }

    /** The run speed becomes the take-off speed; a take-off past the foul line is a foul. */
    private void takeOff() {
        // the one or two frames the take-off key takes to act do not slow the jumper
        startSpeed = runSpeed = idleFrames <= 2 ? Math.max(runSpeed, pressSpeed) : runSpeed;
        // Bounces run from baseSpeed + minX up to baseSpeed + maxX, which equals startSpeed.
        baseSpeed = startSpeed / 2;
        minX = 0;
        maxX = startSpeed - baseSpeed;
        takeOffX = distance;
        foul = distance > foulX;
        hop = 0;
    }

    /** True while running up: the take-off window. */
    public boolean isBusy() {
        return state == 1;
    }

    /** True while the power bar means something. */
    public boolean isReady() {
        return state == 1 || state == 27;
    }

    /** Takes off (or throws) at once at the scene's angle. */
    public void jump() {
        if (state == 1)
            takeOff();
        launch(startSpeed * power, scene.angle);
    }

    /** Starts the flight at speed (16.16) and angle (degrees). */
    public void launch(int speed, int angle) {
        // The products of two 16.16 values are taken in long so they do not overflow. The vertical
        // part is further divided by verticalDivisor, which is 4 by default.
        speedX = (int) ((long) speed * FixedMath.cos(angle) >> 16);
        speedY = (int) ((long) (speed / verticalDivisor) * FixedMath.sin(angle) >> 16);
        setState(35);
    }

    /** One step of the angle phase: the scene's angle swings between 0 and 90. */
    public int aim(int step) {
        // The angle reverses at 0 and at 90 and is clamped there, so it sweeps back and forth.
        int a = scene.angle + (aimUp ? step : -step);
        if (a >= 90) {
            a = 90;
            aimUp = false;
        } else if (a <= 0) {
            a = 0;
            aimUp = true;
        }
        scene.angle = a;
        return a;
    }

    /** True once the attempt has its outcome: landed, or stopped past the board. */
    public boolean isDone() {
        return state == 41 || state == 2;
    }

    public void update() {
        if (BaseScreen.state == 4)
            return;
        if (state == 1) {
            int presses = BaseScreen.pressCount - lastPress;
            lastPress = BaseScreen.pressCount;
            // Each press adds a sixth of the maximum, and each frame loses an eighth of the
            // current speed. With a 16 pixel tile, a press adds about 2.7 pixels a frame.
            runSpeed += presses * (maxRunSpeed / 6) - (runSpeed >> 3);
            runSpeed = Math.max(0, Math.min(maxRunSpeed, runSpeed));
            idleFrames = presses > 0 ? 0 : idleFrames + 1;
            if (presses > 0)
                pressSpeed = runSpeed;
            distance += runSpeed;
            // A runner who gets more than two tiles past the foul line without taking off is
            // stopped with a foul.
            if (distance > foulX + (2 * scene.tileSize << 16)) {
                foul = true;
                runSpeed = 0;
                setState(2);
            }
        } else if (state == 28 || state == 38) {
            // During a contact the jumper only drifts forward, at an eighth of the landing speed.
            distance += vx >> 3;
            // With lockedSpeed set, speedX and speedY are kept as they are. Otherwise, after 4
            // frames, the bounce leaves at baseSpeed + minX at 45 degrees.
            if (lockedSpeed || --contactTicks <= 0) {
                if (!lockedSpeed) {
                    speedX = (int) ((long) (baseSpeed + minX) * FixedMath.cos(45) >> 16);
                    speedY = (int) ((long) ((baseSpeed + minX) / verticalDivisor) * FixedMath.sin(45) >> 16);
                }
                setState(state == 28 ? 37 : 40);
            }
        } else if (state == 35 || state == 37 || state == 40) {
            distance += vx;
            // Screen y grows downward, so upward speed is subtracted.
            posYFixed -= vy;
            vy -= gravity;
            // Clamping to the ground line keeps the feet from sinking below it on the landing
            // frame.
            if (posYFixed >= groundY) {
                posYFixed = groundY;
                land();
            }
        }
        scene.setViewport(distance >> 16, posYFixed >> 16);
        // The camera never goes past scrollLimit, and never below 0 when scrollLimit is negative.
        if (BaseScreen.scrollX > scene.scrollLimit)
            BaseScreen.scrollX = Math.max(0, scene.scrollLimit);
    }

    private void land() {
        // In the triple jump, the first landing leads to contact 28 and the second to contact 38;
        // only the last landing scores.
        if (hop < bounces) {
            hop++;
            targetX = distance;
            // a press during the flight is too early: only one in the contact counts
            lockedSpeed = false;
            contactTicks = 4;
            setState(hop == 1 ? 28 : 38);
        } else {
            // The mark is in whole pixels from the foul line. For example, a distance of 200 << 16
            // with foulX at 160 << 16 gives 40. A foul or a short landing scores 0.
            int mark = (distance - foulX) >> 16;
            scene.moveCount = foul || mark < 0 ? 0 : mark;
            setState(41);
        }
    }

    public void nextFrame() {
        sprite.update();
    }

    public void draw(Graphics g) throws Exception {
        int x = (distance >> 16) - BaseScreen.scrollX;
        int y = (posYFixed >> 16) - BaseScreen.scrollY;
        // In flight the thrower stays at the take-off point, and the javelin is drawn as a line
        // along its velocity, one tile to each side of its centre.
        if (!javelin || state < 35) {
            sprite.paintAt(g, x, y);
            return;
        }
        sprite.paintAt(g, (takeOffX >> 16) - BaseScreen.scrollX, (groundY >> 16) - BaseScreen.scrollY);
        // An n of 1 avoids dividing by zero when the velocity is zero.
        int n = FixedMath.sqrt((long) vx * vx + (long) vy * vy);
        if (n == 0)
            n = 1;
        int hx = (int) ((long) scene.tileSize * vx / n);
        int hy = (int) ((long) scene.tileSize * vy / n);
        g.setColor(0xF0F0F0);
        // Screen y points down, so vy's sign is flipped for the line.
        g.drawLine(x - hx, y + hy, x + hx, y - hy);
    }

    /** The landing mark on the ground, or a red foul line. */
    public void drawMark(Graphics g) {
        int y = (groundY >> 16) - BaseScreen.scrollY;
        if (foul) {
            int x = (foulX >> 16) - BaseScreen.scrollX;
            g.setColor(0xE00000);
            // The foul marker is 3 pixels wide and one tile tall, standing on the ground line.
            g.fillRect(x - 1, y - scene.tileSize, 3, scene.tileSize);
        } else if (state == 41) {
            int x = (distance >> 16) - BaseScreen.scrollX;
            g.setColor(0xFFFFFF);
            g.drawLine(x, y + 2, x, y - scene.tileSize / 2);
        }
    }

    public void release() {
        sprite.release();
        active = false;
    }
}
