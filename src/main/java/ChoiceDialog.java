import javax.microedition.lcdui.Graphics;

/**
 * Item-selection dialog with scrolling list.
 *
 * <p>Renders a list of strings and lets the user highlight items
 * using directional keys. Supports text alignment (left/center/right),
 * scrollable overflow, and word wrapping.</p>
 *
 * <p>Each item is word-wrapped if it exceeds the content width.
 * When total height exceeds the panel's content area, the dialog
 * becomes scrollable with a vertical scrollbar.</p>
 */
public final class ChoiceDialog extends PanelBase {

    // ---- Constants -------------------------------------------------------

    /** Outline colour of the highlighted item. */
    private static final int highlightColor = Utils.shadeColor(0xFFFFFF, -60);


    // ---- State -----------------------------------------------------------

    /** Item labels (word-wrapped strings). */
    private String[] items;

    /** Pixel height of each item after word-wrapping. */
    private int[] itemHeights;

    /** Sum of all item heights, less the trailing 2-pixel gap. */
    private int totalHeight;

    /** Index of the currently highlighted item. */
    private byte selectedIndex;

    /** Set to {@code true} to exit the modal loop. */
    private boolean finished;

    /** Text alignment: 0 = centered, 1 = left, 2 = right. */
    private int alignment;

    /** Whether the dialog should shrink to fit content. */
    private boolean shrinkToFit;

    /** Widest item line width in pixels. */
    private int maxWidth;

    /** Text height of a single space in pixels. */
    private int lineHeight;

    /** Visible list height; during the loop, the height of the selected item. */
    private int listHeight;

    /** Offset of the selected item from the top of the list. */
    private int selectedTop;

    /** Anchor used when drawing item labels (follows the alignment). */
    private int textAnchor;

    /** Horizontal text anchor X within the content area. */
    private int textX;

    /** Dialog phase: 1 = opening, 3 = active, 2 = closing. */
    private int phase;

    /** Horizontal inset for left- and right-aligned text. */
    private int padding;

    /** Key repeat rate divisor (higher = slower scrolling). */
    private int repeatRate;

    /** True when the dialog was cancelled. */
    private static boolean cancelled;


    // ---- Construction ----------------------------------------------------

    /**
     * Creates a new choice dialog.
     *
     * @param title         Optional title text (word-wrapped); null for none.
     * @param entries       Array of item label strings.
     * @param x             X coordinate matching {@code anchorH}.
     * @param y             Y coordinate matching {@code anchorV}.
     * @param w             Available width hint in pixels.
     * @param h             Available height hint in pixels.
     * @param anchorH       Horizontal anchor: 0=centre, 2=right, otherwise left.
     * @param anchorV       Vertical anchor: 0=centre, 2=bottom, otherwise top.
     * @param textAlignment Text alignment: 0=center, 1=left, 2=right.
     * @param autoSize      True to shrink dialog to fit content.
     * @param btnLeft       Left softkey (-1 = none).
     * @param btnMiddle     Middle softkey (-1 = none).
     * @param btnRight      Right softkey (-1 = none).
     * @throws Exception if resources cannot be loaded.
     */
    private ChoiceDialog(String title, String[] entries,
                         int x, int y, int w, int h,
                         int anchorH, int anchorV, int textAlignment,
                         boolean autoSize,
                         int btnLeft, int btnMiddle, int btnRight)
            throws Exception {
        // Resetting first clears the static cancelled flag, so a cancel from an earlier dialog
        // cannot leak into this one's result.
        resetState();
        // Border metrics must be loaded before the width and height sums below, which use
        // borderLeft, borderRight, scrollBarWidth and the paddings.
        loadMetrics();

        this.leftButton   = btnLeft;
        this.middleButton = btnMiddle;
        this.rightButton  = btnRight;

        // --- Store items and prepare array ---
        this.items      = entries;
        // itemHeights runs parallel to items. Because items is the caller's array, the wrapping
        // loop below overwrites the caller's entries with their wrapped text.
        this.itemHeights = new int[entries.length];
        this.alignment   = textAlignment;
        this.textAnchor  = 0xFF000011;
        this.shrinkToFit = autoSize;

        this.lineHeight = TextUtil.textHeight(" ");
        this.padding    = 2;

        // --- Wrap title to fit ---
        int contentW = w - borderLeft - borderRight - scrollBarWidth;

        this.titleHeight = 0;
        this.maxWidth    = 0;
        this.totalHeight = 0;

        if (title != null) {
            this.title      = TextUtil.wrapText(title, contentW);
            this.titleHeight = TextUtil.textHeight(this.title) + titleGap;
            this.maxWidth    = TextUtil.maxLineWidth(this.title);
        }

        // --- Wrap items and compute sizes ---
        int maxH = h - paddingTop - paddingBottom - titleHeight;
        this.listHeight = maxH;

        for (int i = 0; i < entries.length; i++) {
            items[i]       = TextUtil.wrapText(items[i], contentW);
            // Each item gets a 2-pixel gap below its text. For example, three items of 10-pixel
            // text give heights of 12 each and a running total of 36.
            itemHeights[i] = TextUtil.textHeight(items[i]) + 2;

            totalHeight += itemHeights[i];

            // While the running total still fits under maxH, the visible list grows with it. Once
            // it overflows, listHeight is only raised if a single item is taller than the list so
            // far. For example, with maxH 30 and 12-pixel items, listHeight goes 12, then 24, and
            // then stays at 24.
            if (totalHeight < maxH) {
                listHeight = totalHeight;
            } else if (listHeight < itemHeights[i]) {
                listHeight = itemHeights[i];
            }

            maxWidth = Math.max(maxWidth, TextUtil.maxLineWidth(items[i]));
        }

        int finalH = listHeight - 2;
        // The trailing gap of the last item is dropped, so the 36 from the example above becomes
        // 34.
        totalHeight -= 2;

        // This enforces a minimum list height, so an empty or very short list still leaves a
        // visible content area.
        if (finalH < lineHeight) {
            finalH = lineHeight + 1;
        }

        // --- Shrink to fit if requested ---
        int finalW = contentW;

        // When shrinking, the height is capped to the real content height so short lists leave no
        // blank rows.
        if (shrinkToFit) {
            if (finalH > totalHeight) {
                finalH = totalHeight;
            }
            if (finalW > maxWidth) {
                finalW = maxWidth;
            }
        }

        // --- Compute panel dimensions (add border + padding) ---
        int panelW = finalW + borderLeft + borderRight + scrollBarWidth + padding * 2;
        int panelH = finalH + paddingTop + paddingBottom + titleHeight;

        // --- Set up scrolling if needed ---
        if (totalHeight > finalH) {
            hasScroll   = true;
            scrollMax   = totalHeight;
            scrollMin   = finalH;
            scrollOffset = 0;
        }

        // --- Compute layout position ---
        int posX = x;
        int posY = y;

        switch (anchorH) {
        case 0: posX -= panelW / 2; break;
        case 2: posX -= panelW;     break;
        default: break;
        }

        switch (anchorV) {
        case 0: posY -= panelH / 2; break;
        case 2:
            // Bottom anchoring with a title lifts the panel by an extra titleGap on top of the
            // panel height.
            posY = (this.title != null)
                    ? posY - panelH - titleGap
                    : posY - panelH;
            break;
        default: break;
        }

        // This must run after hasScroll is set, because layout narrows the panel by the scrollbar
        // width. It must also run before textX is computed, which reads innerLeft and
        // contentWidth.
        layout(posX, posY, panelW, panelH);

        // --- Set text X based on alignment ---
        if (textAlignment == 2) {
            // The right-aligned anchor sits at the content's right edge; paintItems then pulls it
            // in by padding.
            this.textX     = innerLeft + contentWidth;
            this.textAnchor = 0xFF000018;
        } else if (textAlignment == 1) {
            this.textX     = innerLeft;
            this.textAnchor = 0xFF000014;
        } else {
            this.textX     = innerLeft + contentWidth / 2;
            this.textAnchor = 0xFF000011;
        }
    }

    // ---- Static entry points ---------------------------------------------

    /**
     * Shows a choice dialog with string entries.
     *
     * @param title         Title text, or null for none.
     * @param entries       Item label array.
     * @param values        Value array (returned on selection; index if null).
     * @param x, y          Position.
     * @param w, h          Size hints.
     * @param anchorH       Horizontal anchor (0=centre, 2=right, otherwise left).
     * @param anchorV       Vertical anchor (0=centre, 2=bottom, otherwise top).
     * @param textAlignment Text alignment (0=centre, 1=left, 2=right).
     * @param autoSize      True to shrink to fit content.
     * @param btnLeft       Left button.
     * @param btnMiddle     Middle button.
     * @param btnRight      Right button.
     * @return The selected index or value, or -1 on cancel.
     * @throws Exception if UI creation fails.
     */
    public static int choose(String title, String[] entries,
                              int[] values,
                              int x, int y, int w, int h,
                              int anchorH, int anchorV,
                              int textAlignment, boolean autoSize,
                              int btnLeft, int btnMiddle, int btnRight)
            throws Exception {
        ChoiceDialog dialog = new ChoiceDialog(
                title, entries, x, y, w, h,
                anchorH, anchorV, textAlignment, autoSize,
                btnLeft, btnMiddle, btnRight);

        // start() blocks until the modal loop ends, so selectedIndex holds the final choice here.
        dialog.start();
        byte selected = dialog.selectedIndex;
        dialog.release();

        // The static cancelled flag is read after release; it is only reset when the next dialog
        // is built.
        if (cancelled) return -1;
        // selectedIndex is a byte, so index wrapping is only correct for up to 127 items. When
        // values is given, it must have at least as many entries as items.
        return values == null ? selected : values[selected];
    }

    /** @see #choose(String, String[], int[], int, int, int, int, int, int, int, boolean, int, int, int) */
    public static int choose(String title, String[] entries,
                             int[] values,
                             int x, int y, int w, int h,
                             int anchorH, int anchorV, int textAlignment)
            throws Exception {
        return choose(title, entries, values,
                x, y, w, h, anchorH, anchorV, textAlignment,
                false, -1, -1, -1);
    }

    /** @see #choose(String, String[], int[], int, int, int, int, int, int, int, boolean, int, int, int) */
    public static int chooseResource(String title, int resourceId,
                                     int[] values,
                                     int x, int y, int w, int h,
                                     int anchorH, int anchorV,
                                     int textAlignment, boolean autoSize,
                                     int btnLeft, int btnMiddle, int btnRight)
            throws Exception {
        // values must be non-null here, because it sets both the item count and the resource keys.
        // Passing null to choose makes the result the chosen index, not the value.
        String[] entries = new String[values.length];

        for (int i = 0; i < values.length; i++) {
            entries[i] = TextUtil.load(resourceId, values[i]);
        }

        return choose(title, entries, null,
                x, y, w, h, anchorH, anchorV, textAlignment,
                autoSize, btnLeft, btnMiddle, btnRight);
    }

    private static int chooseResourceSimple(String title, int resourceId,
                                    int[] values,
                                    int x, int y, int w, int h,
                                    int anchorH, int anchorV,
                                    int textAlignment)
            throws Exception {
        return chooseResource(title, resourceId, values,
                x, y, w, h, anchorH, anchorV, textAlignment,
                false, -1, -1, -1);
    }

    public static int chooseResourceDefault(String title, int[] values,
                                      int x, int y, int w, int h,
                                      int anchorH, int anchorV, int v)
            throws Exception {
        // This always reads labels from resource id 0.
        return chooseResourceSimple(title, 0, values, x, y, w, h,
                anchorH, anchorV, v);
    }


    // ---- Lifecycle -------------------------------------------------------

    private void resetState() throws Exception {
        this.finished = false;
        cancelled  = false;
        this.timer    = new FrameTimer();
        this.selectedIndex = 0;
        this.repeatRate = 2;
    }

    private void release() {
        timer = null;
        items = null;
        // System.gc is requested after dropping the timer and item references, so their memory can
        // be reclaimed between dialogs.
        System.gc();
    }

    /**
     * Main modal loop. Animates the dialog in, processes input until
     * dismissed, then animates it out.
     *
     * @throws Exception if rendering or input fails.
     */
    public final void runLoop() throws Exception {
        finished = false;
        running  = true;
        // Items are painted only in phase 3, so the open and close animations draw just the frame.
        phase    = 1;

        animateIn();

        phase = 3;
        do {
            timer.tick();
            updateInput();
            flush();
            // Each loop iteration is paced to 100 ms, which also sets the held-key repeat speed in
            // processKeys.
            timer.waitFor(100L);
        } while (!finished);

        phase = 2;
        animateOut();
        running = false;
    }


    // ---- Input & selection -----------------------------------------------

    private void updateInput() throws Exception {
        processKeys();

        // From here on, listHeight holds the selected item's height; paintItems uses it to align
        // that item with the bottom of the view.
        listHeight   = itemHeights[selectedIndex];
        selectedTop  = 0;

        for (int i = 0; i < selectedIndex; i++) {
            selectedTop += itemHeights[i];
        }
    }

    /**
     * Renders the list items with highlight for the selected one.
     *
     * Sets the text area to the content bounds before drawing.
     */
    private void paintItems(Graphics g) throws Exception {
        // The first guess places the selected item's bottom at the content bottom. For example,
        // with content from 20 to 80, a 12-pixel selected item and 24 pixels of items above it,
        // startY is 20+60-12+2-24 = 46.
        int startY = innerTop + contentHeight - listHeight + 2;

        TextUtil.clipRect(innerLeft, innerTop, contentWidth, contentHeight);

        // Compute scroll offset to keep selected item visible
        for (int i = 0; i < selectedIndex; i++) {
            startY -= itemHeights[i];
        }

        // The top of the list never sits below the content top, so a short prefix does not leave a
        // gap above the first item.
        if (startY > innerTop) {
            startY = innerTop;
        }

        // Keep the list bottom from leaving a gap in the content area
        if (startY + totalHeight < innerTop + contentHeight) {
            // This second clamp wins over the first. A list shorter than the view ends up
            // bottom-aligned instead of top-aligned.
            startY = innerTop + contentHeight - totalHeight;
        }

        // This offset drives the scrollbar thumb position painted by PanelBase.
        scrollOffset = innerTop - startY;

        // Draw items
        int y = startY;

        for (int i = 0; i < items.length; i++) {
            if (i == selectedIndex) {
                // Highlight
                g.setColor(0xFFFFFF);
                // The box starts one pixel above the text and covers the item's full height,
                // including its 2-pixel gap.
                g.fillRect(innerLeft, y - 1, contentWidth, itemHeights[i]);
                g.setColor(highlightColor);
                g.drawRect(innerLeft, y - 1, contentWidth, itemHeights[i]);
            }

            // Text with alignment
            if (alignment == 1) {
                TextUtil.drawText(g, textX + padding, y, textAnchor, items[i]);
            } else if (alignment == 2) {
                TextUtil.drawText(g, textX - padding, y, textAnchor, items[i]);
            } else if (alignment == 0) {
                TextUtil.drawText(g, textX, y, textAnchor, items[i]);
            }

            y += itemHeights[i];
        }
    }


    // ---- Rendering -------------------------------------------------------

    public final void paint(Graphics g, boolean flush) throws Exception {
        super.paint(g);
        TextUtil.clipRect(innerLeft, innerTop, contentWidth, contentHeight);

        if (phase == 3) {
            paintItems(g);
        }

        paintButtons(g);
    }


    // ---- Input dispatch --------------------------------------------------

    /**
     * Processes navigation keys from {@link KeyEventQueue#queue}.
     *
     * <ul>
     *   <li><b>50 / 12288</b> — select previous item (wraps to end)</li>
     *   <li><b>56 / 16384</b> — select next item (wraps to start)</li>
     *   <li><b>20 / 22 / 53</b> — close</li>
     *   <li><b>21</b> — close, cancelling when the right button is 1 or 2</li>
     * </ul>
     */
    private void processKeys() throws Exception {
        for (int i = 0; i < KeyEventQueue.queue.length; i++) {
            int key = KeyEventQueue.queue[i][0];

            // Normalize D-pad synonyms
            if (Screen.hasDpad()) {
                // With a D-pad, these codes are folded into the two navigation codes so the
                // switches below handle a single pair.
                if (key == 54 || key == 4096)      key = 56;
                else if (key == 52 || key == 8192) key = 50;
            }

            // A count of 0 marks an event not yet handled; the increment at the end of this branch
            // sends later frames of the same press into the held-key branch.
            if ((KeyEventQueue.queue[i][1] == -1002
                    || KeyEventQueue.queue[i][1] == -1003)
                    && KeyEventQueue.queue[i][2] == 0) {
                // Initial press
                switch (key) {
                case 12288: // previous item
                case 50:
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = (byte) (items.length - 1);
                    }
                    break;

                case 16384: // next item
                case 56:
                    selectedIndex++;
                    if (selectedIndex > items.length - 1) {
                        selectedIndex = 0;
                    }
                    break;

                case 20:    // select
                case 22:
                case 53:
                    finished = true;
                    break;

                case 21:    // cancel
                    // Only a right softkey of 1 or 2 turns this key into a cancel; otherwise it
                    // closes and returns the selection like the select keys.
                    if (rightButton == 1 || rightButton == 2) {
                        cancelled = true;
                    }
                    finished = true;
                    break;
                }

                KeyEventQueue.queue[i][2]++;

            } else if (KeyEventQueue.queue[i][1] == -1002) {
                // Held key
                if (KeyEventQueue.queue[i][2] % repeatRate == 0) {
                    switch (key) {
                    case 12288: // scroll up
                    case 50:
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = (byte) (items.length - 1);
                        }
                        break;

                    case 16384: // scroll down
                    case 56:
                        selectedIndex++;
                        if (selectedIndex > items.length - 1) {
                            selectedIndex = 0;
                        }
                        break;
                    }
                }
                KeyEventQueue.queue[i][2]++;
            }
        }

        // Released keys are dropped only after the whole queue has been scanned, so a press and
        // release arriving in the same frame still get handled.
        KeyEventQueue.dropReleased();
    }


    // ---- Key event handlers ----------------------------------------------

    public final void keyPressed(int keyCode) {
        KeyEventQueue.enqueueKey(keyCode);
    }

    public final void keyReleased(int keyCode) {
        KeyEventQueue.releaseKey(keyCode);
    }
}
