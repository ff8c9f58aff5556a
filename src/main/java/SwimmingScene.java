/**
 * 50 m swimming (event 5, category 2): the race of BaseScreen2 in the pool. Alternating
 * left/right presses swim, fire gives a push that costs stamina, the action key reaches for
 * the wall over the last ten metres. Stamina runs down each frame; a swimmer out of it slows
 * down until it comes back, and the race ends when everyone has touched the wall.
 */
public final class SwimmingScene extends BaseScreen2 {
    private void initRaceParams() {
        // Read by super.initLevel: a 50 m pool from column 2.
        startColumn = 2;
        finishColumn = 52;
        firstColumn = startColumn;
        lastColumn = finishColumn;
        timeLimit = 40000;
        stepOffsets = new int[] {0, 4, 6, 10};
    }

    public final void initLevel() throws Exception {
        initRaceParams();
        super.initLevel();
        skyTopColor = 0x1E64B4;
        skyColor = 0xBEE6FA;

        // A drain of 2 a frame empties the player's 1200 in 600 frames. Rivals start with 950 to
        // 1150.
        player.stamina = 1200;
        player.drain = 2;
        for (int i = 0; i < rivals.length; i++) {
            rivals[i].stamina = Platform.random(950, 1150);
            rivals[i].drain = 2;
        }
    }

    public final void handleInput() throws Exception {
        for (int i = 0; i < KeyEventQueue.queue.length; i++) {
            int key = KeyEventQueue.queue[i][0];
            // A press or release is handled once, while its count is still 0.
            if ((KeyEventQueue.queue[i][1] == -1002 || KeyEventQueue.queue[i][1] == -1003) && KeyEventQueue.queue[i][2] == 0) {
                // Fire or digit 5 either starts the swim or, once swimming, pushes.
                if (key == 20 || key == 53) {
                    if (player.action == 0) {
                        // The first start press also plays the start if the intro has not
                        // finished.
                        if (!introDone)
                            playStart();
                        player.setState(1);
                    } else if (player.canAct())
                        player.advanceTick();
                } else if (isKeyAction(key)) {
                    // Reaching for the wall only counts past stopFixed and only while the race has
                    // not failed.
                    if (!failed && player.distance > stopFixed && player.canAct())
                        player.setState(12);
                } else if (key == 21) {
                    // The right soft key moves state 1 to 3. The queue is cleared, so the loop
                    // must stop.
                    if (state == 1)
                        state = 3;
                    KeyEventQueue.clearQueue();
                    break;
                }
                // Raising the count marks the event handled so later frames skip it.
                KeyEventQueue.queue[i][2]++;
            } else if (KeyEventQueue.queue[i][1] == -1002)
                KeyEventQueue.queue[i][2]++;
        }
        // Runs after the loop, also when the soft key broke out early.
        KeyEventQueue.dropReleased();
    }
}
