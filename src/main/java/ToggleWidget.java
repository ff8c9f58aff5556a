import javax.microedition.lcdui.Graphics;

/**
 * Sprite with a selectable frame, drawn relative to the camera.
 *
 * Position is stored separately from sprite coordinates; the
 * {@link #paint(Graphics)} override draws at
 * {@code posX - BaseScreen.scrollX, posY - BaseScreen.scrollY}.
 */
public final class ToggleWidget extends PlayerSprite {

    /** Mode value passed to {@link #setPositionAndShow}. */
    public int direction;

    /** Current frame. */
    public int selected;


    // ---- Initialization --------------------------------------------------

    /**
     * Creates the widget from a resource.
     *
     * @param resourcePath Resource name.
     * @throws Exception if resource loading fails.
     */
    public ToggleWidget(String resourcePath) throws Exception {
        super(resourcePath);
        // The sprite is reset right after loading, before any position or mode is set.
        super.reset();
    }


    // ---- Configuration ---------------------------------------------------

    /**
     * Positions the widget and activates it, unless it is already active.
     *
     * @param x    X position.
     * @param y    Y position.
     * @param mode Mode value stored in {@link #direction}.
     * @throws Exception if the reset fails.
     */
    public final void setPositionAndShow(int x, int y, int mode)
            throws Exception {
        // A call while the widget is active is ignored, so its position and mode stay as they are.
        if (!active) {
            direction = mode;
            posX = x;
            posY = y;
            layoutAndShow();
        }
    }

    /**
     * Resets the sprite, sets its anchor and marks it active.
     *
     * @throws Exception if the reset fails.
     */
    private void layoutAndShow() throws Exception {
        reset();

        // The anchor is set after reset, because reset may overwrite it.
        anchor = 0xFF000021;

        active = true;
    }


    // ---- State -----------------------------------------------------------

    /**
     * Sets the current frame if it changed.
     *
     * @param frame New frame index.
     */
    public final void setSelected(int frame) {
        if (frame != selected) {
            selected = frame;
            play(selected);
        }
    }

    /**
     * Re-displays the sprite with the currently selected frame.
     */
    public final void refresh() {
        play(selected);
    }

    /**
     * Updates the active flag from the camera bounds and switches
     * frame 1 back to frame 2 once {@code visible} is set.
     *
     * @throws Exception if the bounds check fails.
     */
    public final void updateVisible() throws Exception {
        // The drawing flags are cleared (no mirroring) before the bounds test.
        flags = 0;
        active = intersects(BaseScreen.scrollX, BaseScreen.scrollY,
                          Screen.width, Screen.height,
                          getWidth(), getHeight());

        // Frame 1 switches to frame 2 only after visible is set.
        if (selected == 1 && visible) {
            setSelected(2);
        }
    }


    // ---- Rendering -------------------------------------------------------

    /**
     * Paints the sprite at camera-relative coordinates.
     *
     * @param g Graphics context positioned at canvas origin.
     */
    public final void paint(Graphics g) throws Exception {
        paintAt(g, posX - BaseScreen.scrollX, posY - BaseScreen.scrollY);
    }
}
