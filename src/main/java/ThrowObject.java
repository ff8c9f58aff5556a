import javax.microedition.lcdui.Graphics;

/**
 * A flying object of the shooting event: it comes in from one side on a curve down to the ground
 * line and lands in the screen region (left, centre or right) its {@link #direction} names.
 * A hit one (status 1) plays its hit sequence and falls; a missed one frees its slot on landing.
 * Positions are screen coordinates.
 */
public final class ThrowObject extends AnimatedSprite {

    /** 0 in flight, 1 hit and falling. */
    public int status;

    /** The key table value of the region the flight ends in: 4 or 8 left, 5 centre, 6 or 2 right. */
    public int direction;

    /** 0 or 1: kind 0 scores 10, kind 1 scores 20. */
    public int kind;

    private final String sheetName;
    private int startX, startY, endX, tick, ticks, arc;
    private int fallX, fallY, fallVX, fallVY;

    public ThrowObject(String name) throws Exception {
        sheetName = name + ".is";
    }

    /** Loads the sheet and builds the sequences: 0 flying (frames 0..1), 1 hit (frames 2..5). */
    public void init() throws Exception {
        loadSheet(sheetName);
        frameTable = new byte[][] { { 0, 1 }, { 2, 3, 4, 5 } };
        anchor = 0xFF000000 | Graphics.HCENTER | Graphics.VCENTER;
        active = false;
    }

    /**
     * Starts a flight from (x, y). topX sets the pace: the flight lasts width / topX frames, so
     * later (larger) values are faster. fromLeft is 1 when entering from the left edge; flipped 1
     * ends the flight on the far half of the target region.
     */
    public void launch(int flipped, int x, int y, int topX, int zero, int fromLeft, int dir) {
        direction = dir;
        kind = Platform.random(0, 1);
        status = 0;
        int w = Screen.width;
        // With a width of 240, the regions end at 40, 120 and 200. Any other dir counts as right.
        int target = (dir == 4 || dir == 8) ? w / 6 : (dir == 5) ? w / 2 : w - w / 6;
        int shift = (flipped == 0) ? -w / 12 : w / 12;
        // The shift is a twelfth of the width, 20 at 240. Its sign depends on both flipped and the
        // side entered from.
        endX = target + (fromLeft == 1 ? shift : -shift);
        startX = x;
        startY = y;
        posX = x;
        posY = y;
        // Values below 1 count as 1, so there is no division by zero. With a width of 240 and topX
        // 8, the flight lasts 30 frames.
        ticks = w / (topX < 1 ? 1 : topX);
        // A flight lasts at least ten frames.
        if (ticks < 10) ticks = 10;
        tick = 0;
        arc = Screen.height / 8;
        flags = (fromLeft == 1) ? 0 : 2;   // mirrored when flying leftwards
        setSequence(0);
        active = true;
    }

    /** One frame of flight, or of the fall after a hit. */
    public void move() {
        if (!active) return;
        int ground = Screen.playBottom;
        if (status == 0) {
            tick++;
            int dy = ground - startY;
            // a parabola: the rise of arc pixels fades as the fall towards the ground grows
            posX = startX + (endX - startX) * tick / ticks;
            // At tick 0 this is startY, and at tick == ticks it is the ground. Halfway it is
            // startY + dy / 4 - arc.
            posY = startY + dy * tick * tick / (ticks * ticks) - 4 * arc * tick * (ticks - tick) / (ticks * ticks);
            if (tick >= ticks) active = false;   // landed: missed
            // The fall state follows the flight every frame, so a hit falls from where it was. The
            // fall keeps half the flight's horizontal speed, in 16.16.
            fallX = posX << 16;
            fallY = posY << 16;
            fallVX = ((endX - startX) << 16) / ticks / 2;
            fallVY = 0;
            return;
        }
        // Gravity is 3 pixels per frame per frame, in 16.16.
        fallVY += 3 << 16;
        fallX += fallVX;
        fallY += fallVY;
        posX = fallX >> 16;
        posY = fallY >> 16;
        // A falling object ends below the ground or 20 pixels past either edge.
        if (posY > ground || posX < -20 || posX > Screen.width + 20) active = false;
    }

    public int hitState() {
        return 1;
    }

    public void setState(int sequence) {
        setSequence(sequence);
    }

    public void draw(Graphics g) throws Exception {
        if (spriteSheet != null) paintCurrent(g, posX, posY);
    }

    /** A small dark ellipse under the object on the row y. */
    public void drawShadow(Graphics g, int y) {
        // Without a sheet, the shadow is 8 pixels wide.
        int w = (spriteSheet != null) ? spriteSheet.frameSize(0) : 8;
        g.setColor(0x303030);
        g.fillArc(posX - w / 2, y - 2, w, 4, 0, 360);
    }

    /** Releases the sheet. */
    public void destroy() {
        ImageLoader.release(spriteSheet);
        spriteSheet = null;
        frameTable = null;
        active = false;
    }
}
