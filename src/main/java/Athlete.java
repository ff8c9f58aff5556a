import javax.microedition.lcdui.Graphics;

/**
 * A racer of the track and pool events: a sprite that moves along its lane once the start gun
 * has gone (BaseScreen.introDone). Speeds and the distance are 16.16 fixed point; posX/posY are
 * the world pixels that hit tests and painting use, the sprite shows sequence action.
 *
 * States (action): 0 waiting at the start, 1 running, 12 lean at the finish (a short push),
 * 13 after the lean, 14 jump going up, 16 jump coming down, 15 landed, 18 fallen after a hurdle
 * hit (slowed), 50 rival out of stamina and 52 player out of stamina (half speed until the
 * stamina comes back), 51 finished swimming (holds at the wall).
 */
public abstract class Athlete extends PlayerSprite {
    private static final int JUMP_TICKS = 14, JUMP_HEIGHT = 28, LAND_TICKS = 3, LEAN_TICKS = 4, FALL_TICKS = 10;

    /** Stamina at which a tired racer swims on at full effort again. */
    private static final int RECOVERED = 250;

    public int action, distance, speed, topSpeed, laneFixed, offsetX, lane, rank, stamina, drain, hitChance;

    /** True once the racer has reached half its top speed. */
    public boolean ready;

    protected BaseScreen2 scene;

    /** Frames after the gun before a racer in state 0 starts. */
    protected int startDelay;

    /** Frames spent in the current state. */
    private int stateTicks;

    public Athlete(BaseScreen2 scene, int lane) throws Exception {
        super(SceneSequencer.athleteSprites[SceneSequencer.currentEventId][lane]);
        this.scene = scene;
        this.lane = lane;
        // Top speed as a part of the scene's speed unit: the hurdles are slower than the sprint,
        // the pool much slower.
        int divisor = SceneSequencer.eventCategory == 2 ? 360 : SceneSequencer.currentEventId == 1 ? 90 : 70;
        // The floor of 1 << 16 keeps every racer moving at least one pixel per frame at full
        // speed, however small speedFixed is.
        topSpeed = Math.max(1 << 16, scene.speedFixed / divisor);
        active = true;
        action = -1;
        setState(0);
    }

    /** Speeds up or slows down the racer for this frame (speed). */
    protected abstract void pace();

    public void setPosition(int xFixed, int laneYFixed) {
        distance = xFixed;
        laneFixed = laneYFixed;
        speed = 0;
        ready = false;
        place(0);
    }

    /** A racer that has touched the wall keeps holding there; setting the same state again does nothing. */
    public void setState(int s) {
        // Once a racer is at 51, only a reset to state 0 takes it out.
        if (s == action || action == 51 && s != 0)
            return;
        action = s;
        stateTicks = 0;
        if (s == 18)
            speed /= 3;
        else if (s == 51)
            speed = 0;
        // States past the sprite's last sequence show that last sequence, so 50..52 need no
        // sequences of their own.
        play(Math.min(s, partIds.length - 1));
    }

    /** True while running normally: the racer may jump, push or lose stamina. */
    public boolean canAct() {
        return action != 0 && action != 12 && action != 13 && action != 14 && action != 16 && action != 18 && action < 50;
    }

    /** Per-frame logic: start, speed, state timers and the move along the lane. */
    public void tick() {
        // Nothing moves before the gun or while the game waits for a resume key (state 4).
        if (scene.introDone && BaseScreen.state != 4) {
            stateTicks++;
            if (action == 0) {
                if (stateTicks > startDelay)
                    setState(1);
            } else {
                if (action != 51)
                    pace();
                int move = speed;
                switch (action) {
                case 12:
                    // The lean adds a quarter of top speed on each of its LEAN_TICKS frames, on
                    // top of the normal pace.
                    move += topSpeed / 4;
                    if (stateTicks >= LEAN_TICKS)
                        setState(13);
                    break;
                case 14:
                    if (stateTicks >= JUMP_TICKS / 2)
                        setState(16);
                    break;
                case 16:
                    // JUMP_TICKS - JUMP_TICKS / 2 keeps the whole jump at JUMP_TICKS frames even
                    // for an odd value, for example 7 up and 7 down.
                    if (stateTicks >= JUMP_TICKS - JUMP_TICKS / 2)
                        setState(15);
                    break;
                case 15:
                    if (stateTicks >= LAND_TICKS)
                        setState(1);
                    break;
                case 18:
                    if (stateTicks >= FALL_TICKS)
                        setState(1);
                    break;
                case 50:
                case 52:
                    // A tired racer moves at most half its top speed and gains 5 stamina a frame,
                    // so it takes 50 frames to get from 0 back to 250.
                    move = Math.min(move, topSpeed / 2);
                    stamina += 5;
                    if (stamina >= RECOVERED)
                        setState(1);
                    break;
                case 51:
                    move = 0;
                    break;
                }
                // ready is only cleared again by setPosition.
                if (speed >= topSpeed / 2)
                    ready = true;
                distance += move;
            }
        }

        int lift = 0;
        if (action == 14 || action == 16) {
            // A parabola over the jump: JUMP_HEIGHT pixels at its middle.
            int t = action == 14 ? stateTicks : JUMP_TICKS / 2 + stateTicks;
            // Multiplying before the one division keeps integer precision; for example, t = 7
            // gives 4*28*7*7/196 = 28, and t = 0 or 14 gives 0.
            lift = 4 * JUMP_HEIGHT * t * (JUMP_TICKS - t) / (JUMP_TICKS * JUMP_TICKS);
        }
        place(lift);
    }

    private void place(int lift) {
        // Hit tests and painting use whole pixels, the integer part of the 16.16 values.
        posX = distance >> 16;
        posY = (laneFixed >> 16) - lift;
    }

    /** Draws the racer where the camera sees it. */
    public void paint(Graphics g) throws Exception {
        paintAt(g, posX - BaseScreen.scrollX, posY - BaseScreen.scrollY);
    }
}
