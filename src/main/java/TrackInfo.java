/**
 * Metrics of an event's ground layer, filled by {@link Scenery}. Heights are in pixels
 * measured from the bottom of the screen; lengths are in tiles.
 */
public final class TrackInfo {

    /** Width of a ground tile in pixels. */
    public int tileWidth;

    /** Pixel height of the ground band at the bottom of the screen. */
    public int height;

    /** Height of the ground the athletes stand on (the same band). */
    public int groundHeight;

    /** Gap between the ground band and the bottom of the screen. */
    public int bottomMargin;

    /** Height of the band the 4 race lanes use (lanes at 58, 42, 25 and 9 of 74). */
    public int laneAreaHeight;

    /** Largest horizontal scroll that keeps the screen on the ground. */
    public int scrollLimit;

    /** Ground length in tiles. */
    public int length;

    /** Horizontal offset of the ground in pixels. */
    public int offsetX;
}
