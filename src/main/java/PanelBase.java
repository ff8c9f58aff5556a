import javax.microedition.lcdui.Graphics;

/**
 * Base class for framed UI panels (menus, dialogs).
 *
 * Renders a bordered panel with:
 *   - 11 border sprites from "menuBorders.is"
 *   - Optional title text above content
 *   - Content area for derived classes to draw into
 *   - Optional scroll bar on the right border
 *   - Open / close animation
 *
 * Border sprite frame mapping:
 *   0  — top-left corner
 *   1  — top-right corner
 *   2  — bottom-left corner
 *   3  — bottom-right corner
 *   4  — left edge (tiles vertically)
 *   5  — right edge (tiles vertically)
 *   6  — top edge (tiles horizontally)
 *   7  — bottom edge (tiles horizontally)
 *   8  — title separator (tiles horizontally, below title)
 *   9  — scroll bar track (right edge, tiles vertically)
 *   10 — scroll bar thumb (right edge, tiles vertically)
 *
 * Layout coordinates:
 *   left / top         — outer bounding box (includes borders)
 *   innerLeft / innerTop — content area origin (below border + padding + title)
 *   width / height     — total panel dimensions
 *   contentWidth / contentHeight — content area size (inside borders)
 */
public abstract class PanelBase extends Screen2 {

    // ---- Font & skin -----------------------------------------------------

    /** Font identifier used for title text rendering. */
    public String fontName = Palette.colors[0];

    /** Panel background colour. */
    public int backColor = 0xDBDBDB;

    /** Border sprites — loaded from "menuBorders.is". */
    public static BackgroundStrip borderSprites;

    /** System button sprites for softkey labels. */
    public BackgroundStrip buttonSprites;

    /** Left softkey (-1 = hidden). */
    public int leftButton = -1;

    /** Middle softkey (-1 = hidden). */
    public int middleButton = -1;

    /** Right softkey (-1 = hidden). */
    public int rightButton = -1;


    // ---- Border metrics (pixels) -----------------------------------------

    /** Left edge thickness (frame 0 width). */
    public int borderLeft;

    /** Right edge thickness (frame 1 width). */
    public int borderRight;

    /** Scroll bar width (frame 9 or 10 width, whichever is larger). */
    public int scrollBarWidth;

    /** Top padding = height of frame 0. */
    public int paddingTop;

    /** Bottom padding = height of frame 2. */
    public int paddingBottom;

    /** Gap between title and content area. */
    public int titleGap;


    // ---- Layout state ----------------------------------------------------

    /** Animation phase: 2=fully shown, 1=opening, 3=closing. */
    private int layoutState;

    /** Outer X coordinate of the panel (left edge including borders). */
    public int left;

    /** Outer Y coordinate of the panel (top edge including borders). */
    public int top;

    /** Total panel width (includes borders). */
    public int width;

    /** Total panel height (includes borders). */
    public int height;

    /** Inner content area origin X (left + borderLeft). */
    public int innerLeft;

    /** Inner content area origin Y (top + paddingTop, plus the title block if any). */
    public int innerTop;

    /** Width of the content area (inside left/right borders). */
    public int contentWidth;

    /** Height of the content area (inside top/bottom borders). */
    public int contentHeight;


    // ---- Title -----------------------------------------------------------

    /** Panel heading text (wrapped to fit content width). */
    public String title;

    /** Height of the title text plus the title gap, in pixels. */
    public int titleHeight;

    /** Y coordinate at which the title text is drawn. */
    public int titleY;


    // ---- Scrolling -------------------------------------------------------

    /** True when the content area is taller than the viewport. */
    public boolean hasScroll;

    /** Total scrollable height in pixels. */
    public int scrollMax;

    /** Height of the visible viewport in pixels. */
    public int scrollMin;

    /** Current scroll offset in pixels. */
    public int scrollOffset;


    // ---- Animation -------------------------------------------------------

    /** Frame timer used by the animation and modal loops. */
    public FrameTimer timer;

    /** Elapsed time timer used during animation. */
    private FrameTimer elapsedTimer;

    /** Total animation duration. */
    private int animDuration;


    // ---- Initialization --------------------------------------------------

    public PanelBase() {
        timer        = new FrameTimer();
        elapsedTimer = new FrameTimer();
    }


    // ---- Metric loading --------------------------------------------------

    /**
     * Loads the border and button sprites if needed and computes the
     * border metrics (padding, title gap, scroll bar width).
     */
    public final void loadMetrics() throws Exception {
        // Border sprites are static and shared by all panels; button sprites belong to each
        // instance. Both are reloaded together if either is missing.
        if (borderSprites == null || buttonSprites == null) {
            borderSprites = ImageLoader.load("menuBorders.is");
            buttonSprites = ImageLoader.load("systemButtons.is");
        }

        borderLeft = borderSprites.frameSize(0);
        borderRight = borderSprites.frameSize(1);

        // Use the larger of the scroll-bar sprites (9, 10)
        scrollBarWidth = Math.max(borderSprites.frameSize(9),
                              borderSprites.frameSize(10));

        paddingTop    = borderSprites.frameHeight(0);
        paddingBottom = borderSprites.frameHeight(2);
        // The title gap is the separator height plus 2 pixels of space.
        titleGap      = borderSprites.frameHeight(8) + 2;
    }


    // ---- Layout ----------------------------------------------------------

    /**
     * Positions and sizes the panel at the given outer coordinates.
     *
     * The panel dimensions include borders; the content area is the
     * interior region where derived classes draw their content.
     *
     * @param x Outer X coordinate (left edge).
     * @param y Outer Y coordinate (top edge).
     * @param w Total panel width in pixels.
     * @param h Total panel height in pixels.
     * @throws Exception if font or sprite loading fails.
     */
    public final void layout(int x, int y, int w, int h) throws Exception {
        loadMetrics();

        width  = w;
        height = h;

        // Compute title height
        titleHeight = 0;

        if (title != null) {
            TextUtil.setFont(fontName);
            titleHeight = TextUtil.textHeight(title) + titleGap;
        }

        // Reserve space for scrollbar
        if (hasScroll) {
            // hasScroll must already be set when this runs; the scrollbar's width is taken out of
            // the panel width before the content width is derived.
            width -= scrollBarWidth;
        }

        // Content area dimensions
        contentHeight = height - paddingTop - paddingBottom - titleHeight;
        // contentHeight is computed from h and the same terms, so the centring offset added to y
        // below works out to zero.
        contentWidth  = width - borderLeft - borderRight;

        // Center vertically
        y += (h - (contentHeight + paddingTop + paddingBottom + titleHeight)) / 2;

        setPosition(x, y);
        layoutState = 2;
    }

    /**
     * Sets the panel position, computing inner content area coordinates.
     *
     * @param x Outer X coordinate.
     * @param y Outer Y coordinate.
     */
    public final void setPosition(int x, int y) {
        left      = x;
        innerLeft = x + borderLeft;
        top       = y;
        innerTop  = y + paddingTop;

        if (title != null) {
            titleY    = innerTop;
            // titleHeight already contains one titleGap, so the content starts two gaps below the
            // title text's top.
            innerTop += titleHeight + titleGap;
        }
    }


    // ---- Softkey configuration -------------------------------------------

    /**
     * Sets the left softkey button.
     *
     * @param keyCode Button sprite frame index to display (-1 = none).
     */
    public final void setLeftButton(int keyCode) {
        if (keyCode != leftButton) {
            leftButton = keyCode;
            // Repaint only while the modal loop runs; before that, the next paint picks up the
            // change anyway.
            if (running) flush();
        }
    }

    /**
     * Sets the middle softkey button.
     *
     * @param keyCode Button sprite frame index (-1 = none).
     */
    public final void setMiddleButton(int keyCode) {
        if (keyCode != middleButton) {
            middleButton = keyCode;
            if (running) flush();
        }
    }

    /**
     * Sets the right softkey button.
     *
     * @param keyCode Button sprite frame index (-1 = none).
     */
    public final void setRightButton(int keyCode) {
        if (keyCode != rightButton) {
            rightButton = keyCode;
            if (running) flush();
        }
    }


    // ---- Animation -------------------------------------------------------

    /**
     * Runs the opening animation (panel grows to its full height).
     * Blocks until the animation completes.
     */
    public final void animateIn() {
        // Both animations run only from the fully-shown state and always return to it, so nested
        // or repeated calls do nothing.
        if (layoutState == 2) {
            layoutState = 1;
            runAnimation();
            layoutState = 2;
        }
    }

    /**
     * Runs the closing animation (panel shrinks away).
     * Blocks until the animation completes.
     */
    public final void animateOut() {
        if (layoutState == 2) {
            layoutState = 3;
            runAnimation();
            layoutState = 2;
        }
    }

    /**
     * Animation loop: repaints until a duration derived from the panel
     * height and {@link Screen#frameRate} has elapsed.
     */
    private void runAnimation() {
        // The duration grows with panel height and shrinks with frame rate. For example, height
        // 100 at frameRate 25 gives 2000 elapsed-timer units.
        animDuration = height * 500 / Screen.frameRate;
        elapsedTimer.tick();

        do {
            timer.tick();
            flush();
            timer.waitFor(10L);
        } while (elapsedTimer.elapsed() < animDuration);
    }


    // ---- Rendering -------------------------------------------------------

    /**
     * Main paint entry point.
     *
     * Dispatches to animation variants (opening, closing) based on
     * {@link #layoutState}, then calls {@link #paintPanel} for the
     * actual pixel work.
     *
     * @param g Graphics context to paint into.
     */
    public final void paint(Graphics g) throws Exception {
        final int step;

        switch (layoutState) {
        case 1: // opening: grow
            // The step is clamped so the drawn height never exceeds the full height. At half the
            // duration, a 100-pixel panel is drawn 50 pixels tall.
            step = Math.min(elapsedTimer.elapsed(), animDuration);
            paintPanel(g, width, height * step / animDuration);
            break;

        case 2: // fully shown
            paintPanel(g, width, height);
            break;

        case 3: // closing: shrink
            step = Math.min(elapsedTimer.elapsed(), animDuration);
            paintPanel(g, width, height - height * step / animDuration);
            break;
        }
    }

    /**
     * Paints the panel background fill, borders, scrollbar, and title.
     *
     * The panel's outer bounding box remains fixed; the visible portion
     * can shrink during animation.
     *
     * @param g    Graphics context.
     * @param visW Visible width (may be reduced during animation).
     * @param visH Visible height (may be reduced during animation).
     * @throws Exception if sprite drawing fails.
     */
    private void paintPanel(Graphics g, int visW, int visH) throws Exception {
        // Compute visible content dimensions
        int innerW = visW - (width  - contentWidth  - (hasScroll ? scrollBarWidth : 0));
        int innerH = visH - (height - contentHeight - (title != null ? titleHeight + titleGap : 0));

        // Early in an animation, the visible size can be smaller than the borders; nothing is
        // drawn until the interior has room.
        if (innerW < 0 || innerH < 0) return;

        // Panel origin: center the visible area
        int x = left + (width - visW) / 2;
        // The visible part is pinned to the bottom of the panel, so the panel opens upwards and
        // closes downwards.
        int y = top  + (height - visH);
        int bottomY = y + paddingTop + innerH;
        int listY   = top;

        // The title and scrollbar appear only at full size, never mid-animation.
        boolean showTitle  = (title != null) && (visW == width) && (visH == height);
        boolean showScroll = hasScroll       && (visW == width) && (visH == height);

        // --- Fill background ---
        g.setColor(backColor);
        g.fillRect(x + borderLeft, y + paddingTop, innerW, innerH);

        // --- Draw top corners ---
        g.setClip(x, y, Screen.width, Screen.height);
        borderSprites.drawFrame(g, 0, x, y, 0xFF000014, 0);                // top-left
        borderSprites.drawFrame(g, 1, x + borderLeft + innerW, y, 0xFF000014, 0); // top-right

        // Top edge (tiled)
        for (int i = x + borderLeft, end = i + innerW,
                 step = borderSprites.frameSize(6); i < end; i += step) {
            borderSprites.drawFrame(g, 6, i, y, 0xFF000014, 0);
        }

        g.setClip(0, 0, Screen.width, Screen.height);

        // Bottom-left and bottom-right corners
        borderSprites.drawFrame(g, 2, x, bottomY, 0xFF000014, 0);
        borderSprites.drawFrame(g, 3, x + borderLeft + innerW, bottomY, 0xFF000014, 0);

        // --- Draw horizontal borders ---
        g.setClip(x + borderLeft, 0, innerW, Screen.height);

        // Bottom edge (tiled) + optional title separator
        for (int i = x + borderLeft, end = i + innerW,
                 step = borderSprites.frameSize(7); i < end; i += step) {
            borderSprites.drawFrame(g, 7, i, bottomY, 0xFF000014, 0);
            if (showTitle) {
                borderSprites.drawFrame(g, 8, i, y + paddingTop + titleHeight,
                                        0xFF000014, 0);
            }
        }

        // Title separator (tiled)
        if (showTitle) {
            for (int i = x + borderLeft, end = i + innerW,
                     step = borderSprites.frameSize(8); i < end; i += step) {
                borderSprites.drawFrame(g, 8, i, y + paddingTop + titleHeight,
                                        0xFF000014, 0);
            }
        }

        // --- Draw vertical borders (left/right) ---
        g.setClip(0, y + paddingTop, Screen.width, innerH);
        for (int row = listY + paddingTop, end = bottomY,
                 step = borderSprites.frameHeight(4); row < end; row += step) {
            borderSprites.drawFrame(g, 4, x, row, 0xFF000014, 0);              // left edge
            borderSprites.drawFrame(g, 5, x + borderLeft + innerW, row, 0xFF000014, 0); // right edge
        }

        // --- Draw scrollbar ---
        if (showScroll) {
            int scrollY    = y + paddingTop + (showTitle ? titleHeight + titleGap : 0);
            int scrollH    = innerH - (showTitle ? titleHeight + titleGap : 0);

            // Track
            g.setClip(0, scrollY, Screen.width, scrollH);
            for (int i = scrollY, end = bottomY,
                     step = borderSprites.frameHeight(9); i < end; i += step) {
                borderSprites.drawFrame(g, 9, x + borderLeft + innerW, i, 0xFF000018, 0);
            }

            // Thumb
            int thumbSize = scrollH * scrollMin / scrollMax;
            int thumbY    = scrollY + scrollOffset * (scrollH - thumbSize)
                                      / (scrollMax - scrollMin);

            g.setClip(0, thumbY, Screen.width, thumbSize);
            for (int i = thumbY, end = thumbY + thumbSize,
                     step = borderSprites.frameHeight(10); i < end; i += step) {
                borderSprites.drawFrame(g, 10, x + borderLeft + innerW, i, 0xFF000018, 0);
            }
        }

        // --- Draw title text ---
        g.setClip(0, 0, Screen.width, Screen.height);

        // Title text needs layoutState 2 as well, which excludes the last animation frames where
        // the size already matches.
        if (showTitle && layoutState == 2) {
            TextUtil.clipRect(innerLeft, titleY, Screen.width, titleHeight);
            TextUtil.setFont(fontName);
            TextUtil.drawText(g, innerLeft + contentWidth / 2, titleY,
                              0xFF000011, title);
        }
    }

    /**
     * Paints the left, middle, and right softkey buttons at the
     * bottom of the content area.  Only paints a button whose frame
     * index is not -1, and only while the panel is fully shown.
     *
     * @param g Graphics context.
     */
    public final void paintButtons(Graphics g) {
        // Buttons are hidden during animations and until the button sprites are loaded.
        if (layoutState != 2 || buttonSprites == null) return;

        final int btnY = innerTop + contentHeight;

        if (leftButton != -1) {
            buttonSprites.drawFrame(g, leftButton,
                innerLeft - borderSprites.frameSize(2) / 2, btnY,
                0xFF000011, 0);
        }

        if (middleButton != -1) {
            buttonSprites.drawFrame(g, middleButton,
                innerLeft + contentWidth / 2, btnY,
                0xFF000011, 0);
        }

        if (rightButton != -1) {
            buttonSprites.drawFrame(g, rightButton,
                innerLeft + contentWidth + borderSprites.frameSize(3) / 2, btnY,
                0xFF000011, 0);
        }
    }
}
