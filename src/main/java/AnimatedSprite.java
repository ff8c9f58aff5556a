import javax.microedition.lcdui.Graphics;

/**
 * Sprite animation driven by sequence tables.
 *
 * Key concepts:
 * <ul>
 *   <li>{@link #sequence} — current animation sequence index</li>
 *   <li>{@link #frame} — frame index within current sequence</li>
 * </ul>
 *
 * Each sequence in {@link #frameTable} contains frame indices:
 * <ul>
 *   <li>Positive: normal frame index</li>
 *   <li>Negative: flip marker + frame index</li>
 * </ul>
 */
public class AnimatedSprite extends Sprite {

    public int speed;

    public int loopCount;

    /** Frame index table: [sequence][frame] → frame value. */
    public byte[][] frameTable;

    /** Sprite sheet with animation frames. */
    public BackgroundStrip spriteSheet;


    public AnimatedSprite() throws Exception {
        reset();
    }


    // ---- Animation state reset -------------------------------------------

    /**
     * Resets the sprite and clears the sheet and frame table.
     *
     * @throws Exception if Sprite.reset() fails.
     */
    public final void reset() throws Exception {
        super.reset();
        spriteSheet  = null;
        frameTable = null;
    }


    // ---- Skin loading ----------------------------------------------------

    /**
     * Loads a sprite sheet from the named archive.
     *
     * @param name Archive name.
     * @throws Exception if {@link ImageLoader#load(String)} fails.
     */
    public final void loadSheet(final String name) throws Exception {
        this.spriteSheet = ImageLoader.load(name);
    }


    // ---- Frame queries --------------------------------------------------

    /**
     * Returns the size of the given frame from the sprite sheet.
     *
     * @param idx Frame index.
     * @return Frame size in pixels.
     */
    public final int getFrameSize(int idx) {
        return spriteSheet.frameSize(idx);
    }


    // ---- Animation clock ------------------------------------------------

    /**
     * Advances to the next frame of the current sequence.
     *
     * <p>When the sequence ends, the frame index wraps to 0 and
     * {@code visible} is set; otherwise it is cleared.</p>
     */
    public final void advance() {
        int next = frame + 1;

        // visible stays false mid-sequence and becomes true only on the frame that wraps, so
        // callers can detect the end of a sequence.
        if (next < frameTable[sequence].length) {
            frame = next;   // never past the end, as the painting thread may read it at any time
            visible = false;
            return;
        }

        // Finished current sequence
        visible = true;
        frame   = 0;
    }


    // ---- State control ---------------------------------------------------

    /**
     * Jumps to the given animation sequence and resets the frame index.
     *
     * @param sequence Animation sequence index.
     */
    public final void setSequence(int sequence) {
        this.sequence = sequence;
        frame = 0;
        // Changing sequence clears the end-of-sequence flag.
        visible = false;
    }


    // ---- Frame decoding -------------------------------------------------

    /**
     * Returns the painter flags for the current frame.
     *
     * @return 2 when the current table entry is negative, otherwise {@code flags}.
     */
    public final int getFrameFlags() {
        if (frameTable == null) {
            return flags;
        }

        // Negative = flipped
        return (frameTable[sequence][frame] < 0) ? 2 : flags;
    }

    /**
     * Returns the resolved frame index for the current animation state.
     *
     * <ul>
     *   <li>Positive index → returned as-is</li>
     *   <li>Negative index → absolute value returned (flip handled by painter flags)</li>
     * </ul>
     *
     * @return Frame index into {@link #spriteSheet}, or 0 without a frame table.
     * @throws Exception if the lookup fails.
     */
    public final int getFrame() throws Exception {
        try {
            if (frameTable == null) {
                return 0;
            }

            int val = frameTable[sequence][frame];

            if (val < 0) {
                // Negating a byte value in int arithmetic is exact, so -128 becomes 128.
                val = -val;
            }

            return val;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    // ---- Rendering -------------------------------------------------------

    /**
     * Paints a specific frame at the given coordinates.
     * Does not resolve the frame via {@link #getFrame()} — caller provides
     * the exact frame index.
     *
     * @param g      Graphics context.
     * @param frame  Frame index to paint.
     * @param x      X coordinate.
     * @param y      Y coordinate.
     */
    public final void paintFrame(Graphics g, int frame, int x, int y) {
        this.spriteSheet.drawFrame(g, frame, x, y, super.anchor, super.flags);
    }

    /**
     * Paints the current animation frame at the given position.
     *
     * @param g Graphics context.
     * @param x X coordinate.
     * @param y Y coordinate.
     * @throws Exception if getFrame() fails.
     */
    public final void paintCurrent(Graphics g, int x, int y) throws Exception {
        // The frame index and the flags are both read from the same table entry, so a negative
        // entry draws the mirrored frame.
        this.spriteSheet.drawFrame(g, getFrame(), x, y, super.anchor, getFrameFlags());
    }
}
