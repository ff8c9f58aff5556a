import javax.microedition.lcdui.Graphics;

/**
 * Base class for full-screen UI panels — menus, dialogs, and overlays.
 *
 * Provides a modal event loop that:
 * <ol>
 *   <li>Shows the screen via {@link Screen#show}</li>
 *   <li>Runs {@link #runLoop()} until the user dismisses it</li>
 *   <li>Hides the screen via {@link Screen#hide}</li>
 * </ol>
 *
 * Derived classes implement {@link #runLoop()} to poll input and
 * update state, {@link #paint(Graphics, boolean)} to draw the screen,
 * and {@link #keyPressed(int)} / {@link #keyReleased(int)}
 * to handle key events.
 */
public abstract class Screen2 {

    /** True while the modal loop is active. */
    public boolean running;


    // ---- Lifecycle -------------------------------------------------------

    /**
     * Shows this screen and runs the modal loop until dismissed.
     * Blocks the calling thread.  On completion or error, the screen
     * is hidden.
     *
     * @throws Exception if {@link #runLoop()} or screen setup fails.
     */
    public final void start() throws Exception {
        // show is called outside the try block, so hide runs only once show has succeeded.
        Screen.show(this);

        try {
            // The subclass's runLoop is expected to set running while it polls.
            running = false;
            runLoop();
        } catch (Exception e) {
            throw e;
        } finally {
            // The screen is hidden whether the loop ends normally or throws.
            Screen.hide();
        }
    }

    /**
     * Requests a repaint of the current screen.
     */
    public static void flush() {
        Screen.repaint();
    }


    // ---- Abstract interface ----------------------------------------------

    /**
     * Main animation / input loop.  Called from {@link #start()}.
     *
     * @throws Exception if input or rendering fails.
     */
    public abstract void runLoop() throws Exception;

    /**
     * Draws the screen contents.
     *
     * @param g          Graphics context.
     * @param secondPass Extra flag supplied by the caller.
     * @throws Exception if drawing fails.
     */
    public abstract void paint(Graphics g, boolean secondPass)
            throws Exception;

    /**
     * Handles a key press event.
     * @param keyCode Key identifier.
     * @throws Exception if key handling fails.
     */
    public abstract void keyPressed(int keyCode) throws Exception;

    /**
     * Handles a key release event.
     * Default implementation is a no-op.
     * @param keyCode Key identifier.
     * @throws Exception if key handling fails.
     */
    public void keyReleased(int keyCode) throws Exception {}
}
