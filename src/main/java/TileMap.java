import javax.microedition.lcdui.Graphics;

/**
 * Abstract tile map renderer — loads tile indices from a 2-D array,
 * draws them from a tile sheet, and handles camera scrolling.
 *
 * Tile index ranges:
 * <ul>
 *   <li>Stored bytes are read as unsigned values (0..255)</li>
 *   <li>Indices below the sheet count are drawn as they are</li>
 *   <li>Indices at or above the sheet count are drawn mirrored</li>
 * </ul>
 */
public abstract class TileMap {

    /** Tile index that is not drawn. */
    public static byte emptyTile;

    /** BackgroundStrip with tile images. */
    public BackgroundStrip tileSheet;

    /** Index-to-tile lookup table. */
    public byte[][] tileMap;


    // ---- Scrolling / offset ----------------------------------------------

    /** Vertical offset added to screen Y when painting. */
    public int offsetY;

    /** Bottom margin below all tiles. */
    public int marginBottom;

    /** Camera X position (pixels from left edge of map). */
    public int viewX;

    /** Camera Y position (pixels from top of map). */
    public int viewY;


    // ---- Visible range tracking (col/row) --------------------------------

    /** First column visible in the viewport. */
    public int firstCol;

    /** First row visible in the viewport. */
    public int firstRow;

    /** Last column (exclusive) visible in the viewport. */
    public int lastCol;

    /** Last row (exclusive) visible in the viewport. */
    public int lastRow;


    // ---- Geometry --------------------------------------------------------

    /** Tile width in pixels. */
    public int tileWidth;

    /** Tile height in pixels. */
    public int tileHeight;

    /** Half tile width. */
    public int halfTileWidth;

    /** Tile width shifted left 16 (fixed-point). */
    public int tileShift;

    /** Total map columns. */
    public int mapCols;

    /** Total map rows. */
    public int mapRows;


    // ---- Pixel dimensions ------------------------------------------------

    /** Total map width in pixels. */
    public int pixelWidth;

    /** Total map height in pixels. */
    public int pixelHeight;

    /** pixelWidth shifted left 16 (fixed-point). */
    public int shiftedWidth;


    // ---- Visible tile extent ---------------------------------------------

    /** Number of columns in the map array. */
    public int cols;

    /** Number of rows in the map array. */
    public int rows;

    /** Number of tile columns that cover the screen width. */
    public int visibleCols;

    /** Number of tile rows drawn in the viewport. */
    public int visibleRows;


    // ---- Scrolling mode --------------------------------------------------

    /** When true, camera wraps horizontally (seamless loop). */
    public boolean wrapX;


    // ---- Animated tiles --------------------------------------------------

    /** When true, the animation phase toggles every {@link #animPeriod} frames. */
    public boolean animated;

    /** Current animation toggle phase (0 or 1). */
    public int animPhase;

    /** Frame interval at which animation phase toggles (default: 5). */
    public int animPeriod = 5;


    public TileMap(String sheetFile, byte[][] map) throws Exception {
        this.tileMap = map;
        loadSheet(sheetFile);
        computeMetrics();
    }

    private void loadSheet(final String name) throws Exception {
        // The sheet is loaded only once per instance.
        if (tileSheet == null) {
            tileSheet = ImageLoader.load(name);
            tileSheet.start();
        }
    }


    // ---- Metrics recalculation -------------------------------------------

    /**
     * Recomputes all tile-related metrics from the tile sheet and map array.
     * Call after loading a new tile sheet or map.
     */
    public void computeMetrics() {
        // Tile size is taken from frame 1, so every tile frame is assumed to share that size.
        this.tileWidth       = tileSheet.frameSize(1);
        this.tileHeight      = tileSheet.frameHeight(1);
        this.halfTileWidth   = this.tileWidth / 2;
        this.tileShift       = this.tileWidth << 16;

        this.cols  = tileMap.length;
        this.rows  = tileMap[0].length;

        // A spare column covers the tile cut off at the right edge. A 240-pixel screen with
        // 16-pixel tiles needs 16 columns; a 250-pixel screen needs 17.
        int extra = (Screen.width % this.tileWidth > 0) ? 2 : 1;
        this.visibleCols = (Screen.width / this.tileWidth + extra);
        this.visibleRows = tileMap[0].length;

        this.mapCols   = cols;
        this.mapRows   = rows;

        this.pixelWidth   = this.mapCols * this.tileWidth;
        this.pixelHeight  = this.mapRows * this.tileHeight;
        this.shiftedWidth = this.pixelWidth << 16;
    }


    // ---- Viewport management ---------------------------------------------

    /**
     * Sets the camera viewport and computes the first/last visible tile
     * indices.  Also toggles animation phase when {@link #animated} is true.
     *
     * @param x Camera X position (pixels from left).
     * @param y Camera Y position (pixels from top).
     */
    public final void setViewport(int x, int y) {
        this.viewX = x;
        this.viewY = y;

        // Compute viewport tile indices
        this.firstCol = Math.max(0, this.viewX / tileWidth);
        this.firstRow = Math.max(0, this.viewY / tileHeight);
        // With wrapX, lastCol may exceed the map; paintTiles folds the column back with a modulo.
        this.lastCol = wrapX ? firstCol + visibleCols
                : Math.min(firstCol + visibleCols, tileMap.length);
        // Rows are clamped to the map height, so negative camera rows start at row 0.
        this.lastRow = Math.min(firstRow + visibleRows, tileMap[0].length);

        // Vertical offset for bottom alignment
        this.offsetY = Screen.height - pixelHeight - marginBottom;

        // Animated-tile toggle
        if (animated && BaseScreen.state == 2) {
            // The phase toggles only in game state 2, once every animPeriod frames.
            if (BaseScreen.frameCount % animPeriod == 0) {
                animPhase = (animPhase == 0) ? 1 : 0;
            }
        }
    }


    // ---- Rendering -------------------------------------------------------

    /**
     * Paints all visible tiles from {@link #firstCol}/{@link #lastCol} ×
     * {@link #firstRow}/{@link #lastRow}.  Each drawn tile of a column is
     * placed one tile height below the previously drawn one.
     *
     * @param g Graphics context to paint into.
     */
    public final void paintTiles(Graphics g) {
        final int sheetCount = tileSheet.frameCount;
        int tileIdx;

        int x = this.firstCol;
        int x2 = this.viewX;
        for (; x < lastCol; x++) {
            // Column's screen X; wraps when wrapX is set
            int screenX = wrapX
                    ? (x2 - this.viewX - this.viewX % this.tileWidth)
                            % (this.visibleCols * this.tileWidth)
                    : (x2 - this.viewX - this.viewX % this.tileWidth);

            int col = wrapX ? x % mapCols : x;

            // Early exit: entire columns to the right are offscreen
            if (screenX > Screen.width) {
                break;
            }

            // screenY starts at viewY and viewY is subtracted again at draw time, so the first
            // drawn tile lands at offsetY.
            int screenY = this.viewY;

            for (int y = this.firstRow; y < lastRow; y++) {
                tileIdx = tileMap[col][y];

                if (tileIdx < 0) {
                    // Map bytes are signed in Java, so this restores the 0..255 range.
                    tileIdx += 256;
                }

                // Mirror mapping for indices beyond normal range
                int mirrorFlag = 0;
                if (tileIdx >= sheetCount) {
                    // Indices past the sheet are mapped back into it and drawn mirrored. For
                    // example, with 10 frames, index 12 draws frame 3 flipped.
                    tileIdx -= (sheetCount - 1);
                    mirrorFlag = 2;
                }

                // Draw tile unless it's the empty sentinel
                if (tileIdx != emptyTile) {
                    int tileY = screenY - this.viewY + offsetY;
                    this.tileSheet.drawFrame(g, tileIdx, screenX, tileY,
                            0xFF000014, mirrorFlag);
                    // Only drawn tiles move screenY down, so empty tiles in a column do not leave
                    // a gap; the tiles below them move up.
                    screenY += tileHeight;
                }
            }
            x2 += this.tileWidth;
        }
    }
}
