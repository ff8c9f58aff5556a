/**
 * Sets a sprint level's column range, time limit and step offsets before the base level setup,
 * then its sky colors, and turns fresh queued key presses into starting, advancing or stopping the
 * runner, or moving state 1 to 3.
 */
public final class Sprint100mScene extends BaseScreen2 {
    /**
     * initLevel runs this before super.initLevel; first and last columns start equal to the start
     * and finish columns.
     */
    private void initDefaults() {
        startColumn = 2;
        finishColumn = 103;
        firstColumn = startColumn;
        lastColumn = finishColumn;
        timeLimit = 13500;
        stepOffsets = new int[]{0, 4, 6, 10};
    }

    public final void initLevel() throws Exception {
        this.initDefaults();
        super.initLevel();
        this.skyTopColor = 4046335;
        this.skyColor = 16777215;
    }

    public final void handleInput() throws Exception {
        // Each entry holds a key code at index 0, an event code at index 1 and a counter at index
        // 2.
        for(int index = 0; index < KeyEventQueue.queue.length; ++index) {
            int key = KeyEventQueue.queue[index][0];
            // Only an entry with code -1002 or -1003 and a zero counter acts; other -1002 entries
            // just count up.
            if (KeyEventQueue.queue[index][1] != -1002 && KeyEventQueue.queue[index][1] != -1003 || KeyEventQueue.queue[index][2] != 0) {
                if (KeyEventQueue.queue[index][1] == -1002) {
                    ++KeyEventQueue.queue[index][2];
                }
            } else {
                // Keys 20 and 53 start the run from action 0, calling playStart first until the
                // intro is done; later presses advance the runner when canAct allows and clear the
                // queue.
                if (key == 20 || key == 53) {
                    if (this.player.action == 0) {
                        if (!this.introDone) {
                            this.playStart();
                        }

                        this.player.setState(1);
                    } else if (this.player.canAct()) {
                        this.player.advanceTick();
                        KeyEventQueue.clearQueue();
                    }
                }

                // Once distance passes stopFixed, an action key sets action 12 unless the runner
                // is already in action 12 or 13.
                if (this.isKeyAction(key) && this.player.distance > this.stopFixed && this.player.action != 12 && this.player.action != 13) {
                    this.player.setState(12);
                }

                // Key 21 moves state 1 to 3, clears the queue and ends the scan.
                if (key == 21) {
                    if (state == 1) {
                        state = 3;
                    }

                    KeyEventQueue.clearQueue();
                    break;
                }

                ++KeyEventQueue.queue[index][2];
                KeyEventQueue.clearQueue();
            }
        }

        // Runs after every entry is scanned or the scan breaks early.
        KeyEventQueue.dropReleased();
    }
}
