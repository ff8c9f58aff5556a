public final class Sprint100mScene extends BaseScreen2 {
    private void initDefaults() {
        startLane = 2;
        endLane = 103;
        currentLane = startLane;
        lastLane = endLane;
        goalDistance = 13500;
        checkpoints = new int[]{0, 4, 6, 10};
    }

    public final void setup() throws Exception {
        this.initDefaults();
        super.setup();
        this.fillColor = 4046335;
        this.textColor = 16777215;
    }

    public final void update() throws Exception {
        for(int index = 0; index < KeyEventQueue.queue.length; ++index) {
            int key = KeyEventQueue.queue[index][0];
            // Only fresh press or release events (third field still 0) are handled; a repeated
            // press just has its counter bumped.
            if (KeyEventQueue.queue[index][1] != -1002 && KeyEventQueue.queue[index][1] != -1003 || KeyEventQueue.queue[index][2] != 0) {
                if (KeyEventQueue.queue[index][1] == -1002) {
                    ++KeyEventQueue.queue[index][2];
                }
            } else {
                // Key 20 or 53 starts the run from state 0, showing the intro once, or ends a busy
                // action early.
                if (key == 20 || key == 53) {
                    if (this.player.state == 0) {
                        if (!this.introShown) {
                            this.showIntro();
                        }

                        this.player.setState(1);
                    } else if (this.player.isBusy()) {
                        this.player.finishAction();
                        KeyEventQueue.clearQueue();
                    }
                }

                // Any action key past the threshold distance switches to state 12, unless already
                // in state 12 or 13.
                if (this.isActionKey(key) && this.player.distance > this.sprintThreshold && this.player.state != 12 && this.player.state != 13) {
                    this.player.setState(12);
                }

                // Key 21 moves phase 1 to 3 and stops scanning; the queue is cleared first.
                if (key == 21) {
                    if (this.phase == 1) {
                        this.phase = 3;
                    }

                    KeyEventQueue.clearQueue();
                    break;
                }

                // Marks the event as consumed so the next pass skips it.
                ++KeyEventQueue.queue[index][2];
                KeyEventQueue.clearQueue();
            }
        }

        KeyEventQueue.dropReleased();
    }
}
