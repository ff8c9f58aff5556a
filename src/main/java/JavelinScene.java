import javax.microedition.lcdui.Graphics;

/**
 * Event 4, the javelin: the run-up from the alternating presses (start with 20 or 5), the action
 * key held to choose the angle and released to throw (20 or 5 throws at once), three attempts.
 * The javelin leaves at twice the run speed; the mark runs from the foul line at the front of
 * column startColumn to where it lands.
 */
public final class JavelinScene extends PlayScreen {
    public void initLevel() throws Exception {
        // Releases the previous ball and track, if any, before super.initLevel runs again.
        if (ball != null)
            ball.release();
        if (track != null)
            track.release();
        // These layout values are set before super.initLevel. The ball settings below come after
        // it, because they use ball.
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
        skyTopColor = 0x2277CC;
        skyColor = 0xCCE8FF;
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

    /** The throw at the chosen angle. */
    public void launch() throws Exception {
        ball.jump();
        showHelper = false;
    }

    /** The foul line, then a mark every ten metres (columns) beyond it. */
    public void drawColumn(Graphics g, int i, int x, int y) {
        int col = minCol + i;
        int sx = x - scrollX;
        int gy = baseY - scrollY;
        // The foul line is a 3x4 white block centred on sx, one column past startColumn.
        if (col == startColumn + 1) {
            g.setColor(0xFFFFFF);
            g.fillRect(sx - 1, gy - 1, 3, 4);
        } else if (col > startColumn + 1 && col <= maxCol && (col - startColumn - 1) % 10 == 0) {
            g.setColor(0xFFFFFF);
            // The mark rises y pixels from two pixels below the ground line.
            g.drawLine(sx, gy + 2, sx, gy + 2 - y);
        }
    }
}
