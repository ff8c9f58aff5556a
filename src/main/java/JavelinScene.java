import javax.microedition.lcdui.Graphics;

/**
 * Event 4, the javelin: the run-up from the alternating presses (start with 20 or 5), the action
 * key held to choose the angle and released to throw (20 or 5 throws at once), three attempts.
 * The javelin leaves at twice the run speed; the mark runs from the foul line at the front of
 * column startColumn to where it lands.
 */
public final class JavelinScene extends PlayScreen {
    private boolean startEnabled;

    public void initLevel() throws Exception {
        if (ball != null)
            ball.release();
        if (track != null)
            track.release();
        startColumn = 30;
        startTileX = 8;
        stepTiles = 1;
        minCol = 0;
        maxCol = 110;
        super.initLevel();
        ball.javelin = true;
        ball.power = 2;
        ball.verticalDivisor = 2;
        ball.gravity = Utils.ratio(100 * trackInfo.tileWidth, 40) / 100;
        targetScore = 6000;
        textColor = 0x2277CC;
        bgColor = 0xCCE8FF;
        showHelper = false;
        startEnabled = false;
        introTicks = 5;
        setViewport(ball.distance >> 16, 0);
    }

    public void update() throws Exception {
        super.update();
        if (showHelper)
            ball.aim(4);
    }

    public void updateRound() throws Exception {
        if (introTicks > 0)
            introTicks--;
        startEnabled = introTicks == 0;
        if (ball.isDone()) {
            waiting = ball.foul;
            shotIndex = roundIndex + 1;
            judgeSprite.setSequence(ball.foul ? 3 : 2, true, false);
            finishRound();
        }
    }

    public void handleInput() throws Exception {
        for (int i = 0; i < KeyEventQueue.queue.length; i++) {
            int key = KeyEventQueue.queue[i][0];
            int status = KeyEventQueue.queue[i][1];
            if ((status == -1002 || status == -1003) && KeyEventQueue.queue[i][2] == 0) {
                if (key == 20 || key == 53) {
                    if (ball.state == 0) {
                        if (startEnabled)
                            ball.setState(1);
                    } else if (ball.isBusy())
                        ball.jump();
                }
                if (key == 21) {
                    if (state == 1)
                        state = 3;
                    KeyEventQueue.clearQueue();
                    break;
                }
                KeyEventQueue.queue[i][2]++;
            } else if (status == -1002) {
                if (isKeyAction(key) && ball.isBusy()) {
                    ball.setState(27);
                    showHelper = true;
                }
                KeyEventQueue.queue[i][2]++;
            } else if (status == -1003 && isKeyAction(key) && ball.state == 27) {
                ball.jump();
                showHelper = false;
            }
        }
        KeyEventQueue.dropReleased();
    }

    /** The throwing angle once chosen. */
    public void drawTrack(Graphics g) throws Exception {
        if (ball.state >= 27)
            TextUtil.drawText(g, hudX + 2, hudLine1Y, -16777196, String.valueOf(angle));
    }

    public void drawOverlay(Graphics g) throws Exception {
        ball.drawMark(g);
    }

    /** The foul line, then a mark every ten metres (columns) beyond it. */
    public void drawColumn(Graphics g, int i, int x, int y) {
        int col = minCol + i;
        int sx = x - scrollX;
        int gy = baseY - scrollY;
        if (col == startColumn + 1) {
            g.setColor(0xFFFFFF);
            g.fillRect(sx - 1, gy - 1, 3, 4);
        } else if (col > startColumn + 1 && col <= maxCol && (col - startColumn - 1) % 10 == 0) {
            g.setColor(0xFFFFFF);
            g.drawLine(sx, gy + 2, sx, gy + 2 - y);
        }
    }
}
