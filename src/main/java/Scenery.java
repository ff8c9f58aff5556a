import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;

/**
 * Scrolling background of an event: a far layer of stands that wraps and scrolls at half the
 * camera speed, and the ground layer (category 0 running track, 1 field, 2 swimming pool) with
 * a distance mark every ten columns, lined up with the finish at column 103. The layers come
 * from "far" + category and "track" + category (.is tile sheet, .map: short cols, short rows,
 * then cols * rows bytes column by column).
 */
public final class Scenery {

    /** Metrics of the ground layer. */
    public TrackInfo info;

    private LoadedSprite far;

    private TileLayer ground;

    public Scenery(int category, int eventId) throws Exception {
        ground = new TileLayer("track" + category + ".is", loadMap("track" + category + ".map"), 0, false, false);
        // Built after ground because it takes ground.pixelHeight.
        far = new LoadedSprite("far" + category + ".is", loadMap("far" + category + ".map"), ground.pixelHeight, true, false);
        // Both constructors set this shared value; frame 0 of every sheet is the empty tile.
        TileMap.emptyTile = 0;

        info = new TrackInfo();
        info.tileWidth = ground.tileWidth;
        info.height = ground.pixelHeight;
        info.groundHeight = info.height;
        info.bottomMargin = ground.marginBottom;
        // The lane area is 74/80 of the height, so 160 gives 148.
        info.laneAreaHeight = info.height * 74 / 80;
        // This is negative when the map is narrower than the screen.
        info.scrollLimit = ground.pixelWidth - Screen.width;
        info.length = ground.cols;
    }

    private static byte[][] loadMap(String name) throws Exception {
        DataInputStream in = Platform.openResource(name);
        int cols = in.readShort();
        // The sizes are read in order, columns then rows, so map[c] holds one column.
        byte[][] map = new byte[cols][in.readShort()];
        for (int c = 0; c < cols; c++)
            in.readFully(map[c]);
        in.close();
        return map;
    }

    /** Follows the camera in BaseScreen.scrollX / scrollY. */
    public void update() {
        // Half the camera's x gives the far layer its slower scroll.
        far.setViewport(BaseScreen.scrollX / 2, BaseScreen.scrollY);
        ground.setViewport(BaseScreen.scrollX, BaseScreen.scrollY);
    }

    public void draw(Graphics g) {
        far.paintTiles(g);
        ground.paintTiles(g);
    }

    public void release() {
        ImageLoader.release(far.tileSheet);
        ImageLoader.release(ground.tileSheet);
        // Only call this once the scenery is no longer updated or drawn.
        far = null;
        ground = null;
    }
}
