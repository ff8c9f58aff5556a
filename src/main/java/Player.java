/**
 * The athlete the keys drive: each alternating left/right press that KeyEventQueue counts
 * (BaseScreen.pressCount) adds a step of speed, and the speed fades each frame. Fire gives a
 * short push (advanceTick) every two seconds at most; in the pool it costs stamina.
 * Past the finish line the athlete coasts on at a third of its top speed.
 */
public final class Player extends Athlete {
    /**
     * PUSH_PAUSE is in frames. PUSH_STAMINA is taken per push in the pool.
     */
    private static final int PUSH_PAUSE = 20, PUSH_STAMINA = 60;

    /** BaseScreen.pressCount as seen last frame. */
    private int seenPresses;

    /** Frames before fire can push again. */
    private int pushWait;

    public Player(BaseScreen2 scene) throws Exception {
        super(scene, 0);
        seenPresses = BaseScreen.pressCount;
    }

    protected void pace() {
        // Only presses made since last frame count, so each press adds speed once.
        int presses = BaseScreen.pressCount - seenPresses;
        seenPresses = BaseScreen.pressCount;
        // Presses made while lying on the track are lost.
        if (action != 18)
            speed += presses * (topSpeed / 9);
        // The decay is a sixteenth plus 64 a frame. For example, speed 1600 loses 164.
        speed -= (speed >> 4) + 64;
        if (speed < 0)
            speed = 0;
        // Past the finish, the floor of topSpeed / 3 is applied before the top-speed cap.
        if (distance >= scene.finishFixed && speed < topSpeed / 3)
            speed = topSpeed / 3;
        if (speed > topSpeed)
            speed = topSpeed;
        if (pushWait > 0)
            pushWait--;
    }

    /** Fire while running: a push of an eighth of the top speed. */
    public void advanceTick() {
        if (pushWait > 0 || !canAct())
            return;
        pushWait = PUSH_PAUSE;
        speed = Math.min(topSpeed, speed + topSpeed / 8);
        // Category 2 is the pool. Stamina never goes below 0.
        if (SceneSequencer.eventCategory == 2)
            stamina = Math.max(0, stamina - PUSH_STAMINA);
    }
}
