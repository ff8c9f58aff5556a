import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The game's display: screen metrics, the current {@link Screen2} and
 * the full-screen canvas that paints it and feeds it the keys.
 *
 * The canvas is the nested {@link View}, because a Canvas subclass
 * cannot hold the static {@link #repaint()} (Canvas.repaint() is final).
 *
 * Key codes passed on: digits 48..57 as they are, 20 fire, 21 right soft
 * key, 22 left soft key, 4096 left, 8192 right, 12288 up, 16384 down.
 */
public final class Screen {

    /** frameRate paces the panels' open and close animation (a 200 px panel takes 1/3 s). */
    public static int width, height, centerX, centerY, viewWidth, frameRate = 300, playBottom;

    /** The one canvas. */
    private static View view;

    /** The screen being shown, or null. */
    static Screen2 current;

    /** The screens under the current one (a dialog over a scene), restored by hide(). */
    private static java.util.Vector shown = new java.util.Vector();

    /** Creates the canvas (and reads the metrics) if not done yet. */
    public static void init() {
        // The metrics are read in the View constructor, so width and height are 0 until this runs.
        if (view == null) {
            view = new View();
        }
    }

    public static boolean isWide() {
        return width > height;
    }

    public static boolean isMirrored() {
        return false;
    }

    public static boolean hasDpad() {
        return true;
    }

    /** Makes s the current screen, puts the canvas on the display and repaints. */
    public static void show(Screen2 s) {
        init();
        // The outgoing screen, even null, is stacked so hide() can bring it back.
        shown.addElement(current);
        current = s;
        if (AppLink.midlet != null) {
            Display display = Display.getDisplay(AppLink.midlet);
            // setCurrent is called only when another displayable is showing.
            if (display.getCurrent() != view) {
                display.setCurrent(view);
            }
        }
        repaint();
    }

    public static void hide() {
        // With nothing stacked, the current screen becomes null and paint shows black.
        current = shown.isEmpty() ? null : (Screen2) shown.lastElement();
        if (!shown.isEmpty()) shown.removeElementAt(shown.size() - 1);
        repaint();
    }

    public static void repaint() {
        if (view != null) view.repaint();
    }

    /** Repaints and waits until the paint is done. */
    public static void refresh() {
        if (view != null) {
            view.repaint();
            // This blocks until the pending paint has run.
            view.serviceRepaints();
        }
    }

    private static void setMetrics(int w, int h) {
        width = w;
        height = h;
        centerX = w / 2;
        centerY = h / 2;
        viewWidth = w;
        playBottom = h - 8;
    }

    /** Turns a MIDP key code into the game's key code, -1 if the game has none. */
    private static int mapKey(Canvas c, int keyCode) {
        // Digit keys pass through as their character codes, '0' to '9'.
        if (keyCode >= 48 && keyCode <= 57) return keyCode;
        // The soft keys are matched before getGameAction, which throws on key codes it cannot map.
        if (keyCode == -6) return 22;
        if (keyCode == -7) return 21;
        int action;
        try {
            action = c.getGameAction(keyCode);
        } catch (Exception e) {
            return -1;
        }
        switch (action) {
            case Canvas.FIRE:  return 20;
            case Canvas.LEFT:  return 4096;
            case Canvas.RIGHT: return 8192;
            case Canvas.UP:    return 12288;
            case Canvas.DOWN:  return 16384;
            default:           return -1;
        }
    }

    /** The full-screen canvas. */
    private static final class View extends Canvas {

        View() {
            // Full-screen mode comes before reading the size, so the metrics cover the whole
            // display.
            setFullScreenMode(true);
            setMetrics(getWidth(), getHeight());
        }

        protected void sizeChanged(int w, int h) {
            // This keeps the metrics right after the canvas is resized.
            setMetrics(w, h);
        }

        protected void paint(Graphics g) {
            // current is copied once, so a show() or hide() during the paint cannot switch screens
            // halfway.
            Screen2 s = current;
            if (s == null) {
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
                return;
            }
            try {
                // Exceptions are printed rather than thrown out of the paint callback.
                s.paint(g, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void keyPressed(int keyCode) {
            pass(keyCode, true);
        }

        protected void keyReleased(int keyCode) {
            pass(keyCode, false);
        }

        /** Hands the game's code of a MIDP key to the current screen. */
        private void pass(int keyCode, boolean pressed) {
            int key = mapKey(this, keyCode);
            Screen2 s = current;
            // Keys the game does not know are dropped here.
            if (key != -1 && s != null) {
                try {
                    if (pressed)
                        s.keyPressed(key);
                    else
                        s.keyReleased(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
