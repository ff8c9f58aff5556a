import javax.microedition.lcdui.Graphics;

/**
 * Event 2, the long jump, and the base of the triple jump ({@link GameScene}): the run-up from
 * the alternating presses (start with 20 or 5), the action key held to choose the take-off angle
 * and released to jump (20 or 5 jumps at once), three attempts. The mark runs from the foul line
 * at the front of the board (column startColumn) to the landing point.
 */
public class LongJumpScene extends PlayScreen {
    /** The jumper: the same object as ball. */
    public Ball athlete;
    /** The chosen angle (degrees) and the point (16.16) where a bounce is best timed. */
    public int aimAngle, centerX;
    /** Bounces before the last flight (0 here, 2 in the triple jump). */
    public int speedLevel;
    /** The board's column and the last marked column. */
    public int leftEdge, rightEdge;
    /** Gravity per frame (16.16). */
    public int lineY;
    /** Degrees the aim swings per frame. */
    public int levelSetting;
    private int helperFrame = -1;

    /**
     * The long jump marks twelve columns past the board: 26 + 12 = 38, which also becomes maxCol.
     */
    public LongJumpScene() {
        startColumn = 26;
        leftEdge = startColumn;
        rightEdge = startColumn + 12;
    }

    /** Subclasses set startColumn, leftEdge, rightEdge, speedLevel before calling this. */
    public void initLevel() throws Exception {
        if (ball != null)
            ball.release();
        if (track != null)
            track.release();
        // This is kept at least 1. For example, startColumn 26 gives tile 4.
        startTileX = Math.max(1, startColumn - 22);
        stepTiles = 1;
        minCol = 0;
        maxCol = rightEdge;
        // super.initLevel runs after startTileX and maxCol are set. athlete and the gravity below
        // are read after it.
        super.initLevel();
        athlete = ball;
        athlete.verticalDivisor = 4;
        targetScore = 750;
        skyTopColor = 0x3A8FD8;
        skyColor = 0xBFE3F7;
        // This is the per-frame gravity. updateRound copies it to athlete before every round.
        lineY = Utils.ratio(105 * trackInfo.tileWidth, 40) / 100;
        levelSetting = 3;
        aimAngle = angle;
        showHelper = false;
        paused = false;
        startEnabled = false;
        introTicks = 5;
        setViewport(athlete.distance >> 16, 0);
    }

    /** One step of the angle phase, at most once a frame. */
    public void updateHelper() {
        // Repeated calls in one frame swing the aim only once.
        if (helperFrame != frameCount) {
            helperFrame = frameCount;
            aimAngle = athlete.aim(levelSetting);
        }
    }

    /** Launches the jump from the chosen angle. */
    public void launch() throws Exception {
        athlete.launch(athlete.startSpeed, aimAngle);
        showHelper = false;
    }

    public void update() throws Exception {
        super.update();
        if (showHelper)
            updateHelper();
    }

    public void updateRound() throws Exception {
        // These are reapplied every round, before super.updateRound starts it.
        athlete.gravity = lineY;
        athlete.bounces = speedLevel;
        centerX = athlete.targetX;
        super.updateRound();
    }

    /** The white board, then a metre mark per column; sand where the last flight lands. */
    public void drawColumn(Graphics g, int i, int x, int y) {
        int col = minCol + i;
        int sx = x - scrollX;
        int gy = baseY - scrollY;
        if (col == leftEdge) {
            g.setColor(0xFFFFFF);
            g.fillRect(sx, gy - 1, tileSize, 3);
        } else if (col > leftEdge && col <= rightEdge) {
            // Sand starts five columns per bounce past the board. At speedLevel 0 it starts right
            // after it; at 2 it starts beyond leftEdge + 10.
            if (col > leftEdge + 5 * speedLevel) {
                g.setColor(0xE8C877);
                g.fillRect(sx, gy - 1, tileSize, 3);
            }
            g.setColor(0x6B4A1E);
            // Metre marks are half as tall as y.
            g.drawLine(sx, gy + 1, sx, gy + 1 - y / 2);
        }
    }
}
