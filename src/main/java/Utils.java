/**
 * Static helpers shared across screens, built around a few pieces of static state. For loading,
 * loadWithText and loadStep raise stepCount and repaint, and drawDialog shows stepCount against
 * totalSteps as two progress bars. For transitions, fadeOut and fadeIn block while stepping
 * counter between 0 and maxCounter, and drawTransition, called from a screen's paint, turns state,
 * counter and mode into a grid overlay. The rest covers colour shading, gradients and bevelled
 * bars, number formatting, and 16.16 fixed-point geometry such as line intersection, angles and
 * unit vectors.
 */
public final class Utils
{
    public static void loadWithText(String s)
    {
        // Stores the label in bottomText, which drawTitles shows, then advances the step and
        // repaints; the 50 ms sleep makes each step take at least that long.
        bottomText = s;
        stepCount++;
        Screen.refresh();
        Platform.sleep(50L);
        System.gc();
    }

    public static void loadStep()
    {
        stepCount++;
        Screen.refresh();
        Platform.sleep(50L);
        System.gc();
    }

    public static void fillBooleans(boolean flags[], boolean value)
    {
        for(int i = 0; i < flags.length; i++)
            flags[i] = value;

    }

    public static int[] insertInt(int values[], int index, int value)
    {
        // Builds a copy one element longer: elements before index keep their slot, those at or
        // after it move right by one, and value fills the gap, so [5, 6, 7] with index 1 and value
        // 9 gives [5, 9, 6, 7]. index may run from 0 to values.length; a larger one throws.
        int result[] = new int[values.length + 1];
        int shift = 0;
        for(int pos = 0; pos < values.length; pos++)
        {
            shift = pos >= index ? 1 : 0;
            result[pos + shift] = values[pos];
        }

        result[index] = value;
        return result;
    }

    public static String[] insertString(String values[], int index, String s)
    {
        String result[] = new String[values.length + 1];
        int shift = 0;
        for(int pos = 0; pos < values.length; pos++)
        {
            shift = pos >= index ? 1 : 0;
            result[pos + shift] = values[pos];
        }

        result[index] = s;
        return result;
    }

    private static int clampColor(int component, int delta)
    {
        // Adds delta and clamps to 0..255: 240 plus 40 gives 255, 20 minus 40 gives 0.
        if(component + delta > 255)
            return 255;
        return component + delta >= 0 ? component + delta : 0;
    }

    public static int shadeColor(int color, int delta)
    {
        // Applies the same delta to red, green and blue and drops any alpha bits: 0x808080 with 40
        // gives 0xA8A8A8.
        int red = clampColor(color >> 16 & 0xff, delta);
        int green = clampColor(color >> 8 & 0xff, delta);
        int blue = clampColor(color & 0xff, delta);
        return red << 16 | green << 8 | blue;
    }

    public static void fillScreen(javax.microedition.lcdui.Graphics g, int color)
    {
        g.setColor(color);
        g.fillRect(0, 0, Screen.width, Screen.height);
    }

    /**
     * Fills a rectangle with a vertical gradient from startColor to endColor,
     * drawn top to bottom in colorDepth bands.
     */
    public static void fillGradient(javax.microedition.lcdui.Graphics g, int x, int y, int width, int height, int colorDepth, int startColor, int endColor)
    {
        // Resets the clip to the whole screen, replacing any clip the caller set, then clamps y to
        // 0 and the height to the screen's bottom.
        g.setClip(0, 0, Screen.width, Screen.height);
        if(y < 0)
        {
            y = 0;
        }
        if(height < 0)
        {
            height = 0;
        }
        if(y + height > Screen.height)
        {
            height = Screen.height - y;
        }
        int startR = startColor >> 16 & 0xff;
        int startG = startColor >> 8 & 0xff;
        int startB = startColor & 0xff;
        int endR = endColor >> 16 & 0xff;
        int endG = endColor >> 8 & 0xff;
        int endB = endColor & 0xff;
        int rOffset = 0;
        int gOffset = 0;
        int bOffset = 0;
        // Colour steps and band height are 16.16 fixed point, so fractions add up over the bands
        // instead of being lost each time; colorDepth 0 divides by zero.
        int rStep = ratio(endR - startR, colorDepth);
        int gStep = ratio(endG - startG, colorDepth);
        int bStep = ratio(endB - startB, colorDepth);
        int currentY = 0;
        int sliceHeight = ratio(height, colorDepth);
        // Runs colorDepth + 1 passes, and the last fills whatever height is left in the final
        // colour: with height 70 and colorDepth 30 each band is 2 pixels, 60 in all, and the last
        // band is 10.
        for(int i = 0; i <= colorDepth; i++)
        {
            g.setColor(clampColor(startR, rOffset >> 16), clampColor(startG, gOffset >> 16), clampColor(startB, bOffset >> 16));
            if(i < colorDepth)
            {
                g.fillRect(x, y + currentY, width, sliceHeight >> 16);
            } else
            {
                g.fillRect(x, y + currentY, width, height - currentY);
            }
            currentY += sliceHeight >> 16;
            rOffset += rStep;
            gOffset += gStep;
            bOffset += bStep;
        }

    }

    public static void drawPattern(javax.microedition.lcdui.Graphics g, int x, int y, int width, int height, int lineSpacing, int pattern, int color1, int color2, int lineWidth, boolean drawBorder)
    {
        g.setColor(color1);
        // Pattern 0 draws horizontal lines lineWidth thick every lineSpacing rows, 1 adds vertical
        // lines to make a grid, 2 draws diagonals clipped to the area and then resets the clip to
        // the full screen, and 3 fills the area.
        if(pattern == 0)
        {
            for(int i = 0; i < height; i += lineSpacing)
            {
                g.fillRect(x, y + i, x + width, lineWidth);
            }

        } else
        if(pattern == 1)
        {
            for(int j = 0; j < height; j += lineSpacing)
            {
                g.fillRect(x, y + j, x + width, lineWidth);
            }

            for(int k = 0; k < width; k += lineSpacing)
            {
                g.fillRect(x + k, y, lineWidth, y + height);
            }

        } else
        if(pattern == 2)
        {
            g.setClip(x, y, width, height);
            for(int l = 0; l < width + height; l += lineSpacing)
            {
                g.drawLine(x, y + l, x + l, y);
            }

            g.setClip(0, 0, Screen.width, Screen.height);
        } else
        if(pattern == 3)
        {
            g.fillRect(x, y, width, height);
        }
        if(drawBorder)
        {
            g.setColor(color2);
            g.drawRect(x - 1, y - 1, width, height);
        }
        g.setStrokeStyle(0);
    }

    private static int[] makeBox(int x, int y, int width, int height, int outlineColor, int fillColor, int lightEdgeColor, int darkEdgeColor, int progressColor, int progressDarkColor, int progressLightColor)
    {
        // Layout read by drawBar: position and size in slots 0 to 3, then outline, fill, light
        // edge, dark edge, and the progress colour with its dark and light shades in slots 4 to
        // 10.
        return new int[] {
            x, y, width, height, outlineColor, fillColor, lightEdgeColor, darkEdgeColor, progressColor, progressDarkColor, progressLightColor
        };
    }

    public static int[] buildBox(int x, int y, int width, int height, int fillColor, int progressColor, int shadeStep)
    {
        // Shades come from the fill in multiples of shadeStep: with fill 0x606060 and step 8 the
        // outline is 0x404040, the light edge 0x707070 and the dark edge 0x505050.
        int outline = shadeColor(fillColor, -4 * shadeStep);
        int lightEdge = shadeColor(fillColor, 2 * shadeStep);
        int darkEdge = shadeColor(fillColor, -2 * shadeStep);
        int progressDark = shadeColor(progressColor, -2 * shadeStep);
        int progressLight = shadeColor(progressColor, 2 * shadeStep);
        return makeBox(x, y, width, height, outline, fillColor, lightEdge, darkEdge, progressColor, progressDark, progressLight);
    }

    public static void setBox(int box[], int fillColor, int progressColor, int shadeStep)
    {
        // Rewrites colour slots 4 to 10 of an existing box with the same shading as buildBox and
        // leaves position and size alone.
        box[4] = shadeColor(fillColor, -4 * shadeStep);
        box[5] = fillColor;
        box[6] = shadeColor(fillColor, 2 * shadeStep);
        box[7] = shadeColor(fillColor, -2 * shadeStep);
        box[8] = progressColor;
        box[9] = shadeColor(progressColor, -2 * shadeStep);
        box[10] = shadeColor(progressColor, 2 * shadeStep);
    }

    /**
     * Draws a beveled bar filled to (current/max) of its width. If outlineOnly is true,
     * the background is not filled and only its outline rectangle is drawn.
     * The box array holds: x, y, width, height (0-3), outline(4), fill(5), lightEdge(6), darkEdge(7),
     * progressColor(8), progressDarkEdge(9), progressLightEdge(10).
     */
    public static void drawBar(javax.microedition.lcdui.Graphics g, int box[], int current, int max, boolean outlineOnly)
    {
        int meta0 = box[0];
        int meta1 = box[1];
        int meta2 = box[2];
        int meta3 = box[3];
        // The filled width is current/max of the box width, truncated: 30 of 120 on an 80-pixel
        // box gives 20; max 0 throws ArithmeticException.
        int width = current * meta2 / max;
        if(!outlineOnly)
        {
            g.setColor(box[4]);
            g.fillRect(meta0 - 1, meta1 - 1, meta2 + 2, meta3 + 2);
            g.setColor(box[5]);
            g.fillRect(meta0, meta1, meta2, meta3);
        } else
        {
            g.setColor(box[4]);
            g.drawRect(meta0 - 1, meta1 - 1, meta2 + 2, meta3 + 2);
        }
        // The top band is height/2 - 1 rows and the bottom band height/5 rows, so a 10-pixel bar
        // gets 4 rows on top and 2 at the bottom; the progress part repeats them, with slot 9 on
        // top and slot 10 at the bottom.
        g.setColor(box[6]);
        g.fillRect(meta0, meta1, meta2, meta3 / 2 - 1);
        g.setColor(box[7]);
        g.fillRect(meta0, meta1 + meta3 - meta3 / 5, meta2, meta3 / 5);
        g.setColor(box[8]);
        g.fillRect(meta0, meta1, width, meta3);
        g.setColor(box[10]);
        g.fillRect(meta0, meta1 + meta3 - meta3 / 5, width, meta3 / 5);
        g.setColor(box[9]);
        g.fillRect(meta0, meta1, width, meta3 / 2 - 1);
    }

    /**
     * Draws a simple two-tone progress bar: a background rectangle, then
     * a filled portion proportional to (cur/max) in accentColor.
     */
    private static void drawRatioBar(javax.microedition.lcdui.Graphics g, int x, int y, int width, int height, int bgColor, int accentColor, int cur, int max)
    {
        int w = cur * width / max;
        g.setColor(bgColor);
        g.fillRect(x, y, width, height);
        g.setColor(accentColor);
        g.fillRect(x, y, w, height);
    }

    /**
     * Draws the loading panel: an optional message and an optional image between two
     * bars that are tiled with barStrip and show stepCount of totalSteps.
     * @param g           graphics context
     * @param text        message string to draw (may be null)
     * @param barStrip    image tiled along the top and bottom bars
     * @param sprite      image drawn under the message (may be null)
     * @param spriteFrame frame of the image to draw
     * @param barColor    background colour of the bars
     * @param fillColor   colour of the filled part of the bars
     */
    public static void drawDialog(javax.microedition.lcdui.Graphics g, String text, BackgroundStrip barStrip, BackgroundStrip sprite, int spriteFrame, int barColor, int fillColor)
        throws Exception
    {
        // Without an image a 4-pixel gap is reserved; with one, the height of frame 6 is used
        // whatever spriteFrame is.
        int spriteHeight = sprite == null ? 4 : sprite.frameHeight(6);
        int textHeight = text == null ? 0 : TextUtil.textHeight(text) + 4;
        int dialogX = Screen.centerX;
        int dialogHeight = spriteHeight + 8 + 2 * barStrip.frameHeight(0) + textHeight;
        // dialogY centres the panel vertically: with image height 20, bar height 8 and no text,
        // the panel is 44 tall and starts 22 above centerY.
        int dialogY = Screen.centerY - spriteHeight / 2 - 4 - barStrip.frameHeight(0) - textHeight / 2;
        int topBorderY = dialogY;
        int bottomBorderY = (dialogY + dialogHeight) - barStrip.frameHeight(0);
        int panelTop = dialogY;
        int panelBottom = dialogY + dialogHeight;
        fillScreen(g, 0xffc833);
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, panelTop);
        g.fillRect(0, panelBottom, Screen.width, panelTop);
        // Both bars show stepCount of totalSteps before the strip image is tiled over them across
        // the screen width; totalSteps 0 throws.
        drawRatioBar(g, 0, topBorderY, Screen.width, barStrip.frameHeight(0), barColor, fillColor, stepCount, totalSteps);
        drawRatioBar(g, 0, bottomBorderY, Screen.width, barStrip.frameHeight(0), barColor, fillColor, stepCount, totalSteps);
        for(int i = 0; i < Screen.width; i += barStrip.frameSize(0))
        {
            barStrip.drawFrame(g, 0, i, topBorderY, -16777196, 0);
            barStrip.drawFrame(g, 0, i, bottomBorderY, -16777196, 1);
        }

        if(text != null)
            TextUtil.drawText(g, dialogX, dialogY + barStrip.frameHeight(0) + 2, -16777199, text);
        if(sprite != null)
            sprite.drawFrame(g, spriteFrame, Screen.centerX, Screen.centerY + textHeight / 2, -16777213, 0);
    }

    private static void resetCounter()
    {
        running = false;
        counter = 0;
    }

    private static void prepareFadeIn()
    {
        running = false;
        counter = maxCounter;
    }

    public static void fadeIn(Screen2 screen2, int mode)
    {
        Utils.mode = mode;
        prepareFadeIn();
        state = 1;
        do
        {
            Screen2.flush();
            if(counter > 0)
            {
                running = false;
                counter--;
            } else
            {
                running = true;
            }
            Platform.sleep(100L);
        } while(!running);
        if(running)
        {
            state = 0;
        }
    }

    /**
     * Blocks like fadeIn, counting counter up from 0 to maxCounter before clearing state.
     */
    public static void fadeOut(Screen2 screen2, int mode)
    {
        Utils.mode = mode;
        resetCounter();
        state = 2;
        do
        {
            Screen2.flush();
            if(counter < maxCounter)
            {
                running = false;
                counter++;
            } else
            {
                running = true;
            }
            Platform.sleep(100L);
        } while(!running);
        if(running)
        {
            state = 0;
        }
    }

    public static void drawTransition(javax.microedition.lcdui.Graphics g)
    {
        if(state == 0)
            return;
        if(state == 1)
        {
            // Draws a pattern-1 grid in the mode colour with lines counter pixels thick every
            // maxCounter pixels; fading in and fading out differ only in which way counter moves.
            drawPattern(g, 0, 0, Screen.width, Screen.height, maxCounter, 1, mode, 0, counter, false);
        } else
        if(state == 2)
        {
            drawPattern(g, 0, 0, Screen.width, Screen.height, maxCounter, 1, mode, 0, counter, false);
        }
    }

    public static String formatThousands(int value)
    {
        String s = Integer.toString(value);
        int count = 0;
        // Walks from the right and inserts a dot before every third digit; an insertion at pos
        // shifts only the characters to its right, so the walk carries on leftward in the new
        // string. 1234567 becomes 1.234.567 and 999 is unchanged.
        for(int pos = s.length() - 1; pos > 0; pos--)
        {
            count++;
            if(count % 3 == 0)
            {
                int split = pos;
                s = (new StringBuffer()).append(s.substring(0, split)).append(".").append(s.substring(split, s.length())).toString();
            }
        }

        return s;
    }

    public static String formatDecimal(int value)
    {
        String s = Integer.toString(value);
        int count = 0;
        for(int pos = s.length() - 1; pos > 0; pos--)
        {
            count++;
            if(count % 2 == 0)
            {
                // At the second digit from the right, a dot goes before the last two digits and
                // the loop stops: 12345 becomes 123.45, while 45 or 5 have too few digits and stay
                // unchanged.
                int split = s.length() - 2;
                s = (new StringBuffer()).append(s.substring(0, split)).append(".").append(s.substring(split, s.length())).toString();
                break;
            }
        }

        return s;
    }

    public static void setTitles(String topStr, String bottomStr)
    {
        hasText = true;
        topText = topStr;
        bottomText = bottomStr;
    }

    public static void drawTitles(javax.microedition.lcdui.Graphics g)
    {
        g.setColor(0, 0, 100);
        g.fillRect(0, 0, Screen.width, Screen.height);
        if(topText != null)
        {
            g.setColor(0, 255, 255);
            // Anchor 24 is Graphics.RIGHT | Graphics.TOP, so each string ends at the right screen
            // edge, at about a quarter and three quarters of the screen height.
            g.drawString(topText, Screen.width, Screen.centerY / 2, 24);
        }
        if(bottomText != null)
        {
            g.setColor(0, 255, 255);
            g.drawString(bottomText, Screen.width, Screen.centerY + Screen.centerY / 2, 24);
        }
    }

    // 16.16 fixed-point quotient
    public static int ratio(int value, int divisor)
    {
        // value << 16 overflows once value's magnitude reaches 32768, and divisor 0 throws;
        // ratio(1, 3) is 21845.
        return (value << 16) / divisor;
    }

    public static final int normalizeAngle(int angle)
    {
        // Java's % keeps the sign, so 370 gives 10 but -30 stays -30.
        return angle % 360;
    }

    /**
     * Intersection point of the lines through (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4) in 16.16 fixed point,
     * or null if they are parallel or the point lies outside both segments' bounds.
     */
    private static int[] intersectLine(int x1, int y1, int x2, int y2, int x3, int y3, int x4,
            int y4)
    {
        long delta[] = {
            x2 - x1, y2 - y1, x4 - x3, y4 - y3
        };
        // Holds the second line's normal (dy, -dx) and, in normal[2], the normal's dot product
        // with the first start point minus the second start point, i.e. that point's scaled signed
        // offset from the second line.
        long normal[] = {
            delta[3], -delta[2], delta[3] * x1 + -delta[2] * y1 + (-x3 * delta[3] - y3 * -delta[2])
        };
        // Dot product of the normal with the first direction, shifted down 16 bits; zero means the
        // lines are parallel, or so nearly parallel that the result vanished in the shift.
        long denominator = normal[0] * delta[0] + normal[1] * delta[1];
        denominator >>= 16;
        if(denominator == 0L)
            return null;
        // t is how far along the first segment the hit lies, as a 16.16 fraction; the point is the
        // start plus the direction times t.
        long t = -(normal[2] / denominator);
        int offsetX = (int)((delta[0] * t) >> 16);
        int offsetY = (int)((delta[1] * t) >> 16);
        int hitX = x1 + offsetX;
        int hitY = y1 + offsetY;
        int minX1 = Math.min(x1, x2);
        int maxX1 = Math.max(x1, x2);
        int minY1 = Math.min(y1, y2);
        int maxY1 = Math.max(y1, y2);
        int minX2 = Math.min(x3, x4);
        int maxX2 = Math.max(x3, x4);
        int minY2 = Math.min(y3, y4);
        int maxY2 = Math.max(y3, y4);
        // The point must lie inside each segment's bounding box widened by 13107 on every side;
        // otherwise null is returned.
        boolean inside = hitX >= minX1 - 13107 && hitX >= minX2 - 13107 && hitX <= maxX1 + 13107 && hitX <= maxX2 + 13107 && hitY >= minY1 - 13107 && hitY >= minY2 - 13107 && hitY <= maxY1 + 13107 && hitY <= maxY2 + 13107;
        int hit[];
        if(inside)
        {
            hit = (new int[] {
                hitX, hitY
            });
        } else
        {
            return null;
        }
        return hit;
    }

    public static int[] intersectLineAt(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
    {
        int hit[] = intersectLine(x1, y1, x2, y2, x3, y3, x4, y4);
        int point[] = new int[2];
        if(hit != null)
        {
            point[xIndex] = hit[xIndex];
            point[yIndex] = hit[yIndex];
            return point;
        } else
        {
            return null;
        }
    }

    // Angle in degrees from (x1,y1) to (x2,y2), with y pointing down
    public static int angleTo(int x1, int y1, int x2, int y2)
    {
        // Both differences are shifted to 16.16, and the length is kept at least 1 so identical
        // points do not divide by zero.
        long dx = x2 - x1 << 16;
        long dy = y2 - y1 << 16;
        long length;
        if((length = FixedMath.sqrt(dx * dx + dy * dy)) < 1L)
            length = 1L;
        // dx becomes the cosine of the direction, which FixedMath.acos turns into the angle; a
        // cosine cannot tell up from down, so a target below (positive dy, since y points down) is
        // mirrored to 360 - angle.
        dx = (dx << 16) / length;
        int angle = FixedMath.acos(dx);
        if(dy > 0L)
            angle = 360 - angle;
        return angle;
    }

    public static int quadrantOf(int angle)
    {
        // 0 to 90 is quadrant 0, up to 180 is 1 and up to 270 is 2; anything else, including
        // negative angles and values above 360, is 3.
        if(angle >= 0 && angle <= 90)
            return 0;
        if(angle > 90 && angle <= 180)
            return 1;
        if(angle > 180 && angle <= 270)
            return 2;
        return 3;
    }

    public static int[] unitVector(int x1, int y1, int x2, int y2)
    {
        long dx = x2 - x1;
        long dy = y2 - y1;
        int length = FixedMath.sqrt(dx * dx + dy * dy);
        dx = (dx << 16) / length;
        dy = (dy << 16) / length;
        int vector[] = {
            (int)dx, (int)dy
        };
        return vector;
    }

    public static int[] perpendicularVector(int x1, int y1, int x2, int y2)
    {
        long dx = x2 - x1;
        long dy = y2 - y1;
        int length = FixedMath.sqrt(dx * dx + dy * dy);
        // Uses (dy, -dx), the direction turned a quarter turn, scaled to 16.16 in the same way as
        // unitVector.
        long normalX = (dy << 16) / length;
        long normalY = ((-dx) << 16) / length;
        int vector[] = {
            (int)normalX, (int)normalY
        };
        return vector;
    }

    /**
     * Fade state: state is 0 when idle, 1 while fading in and 2 while fading out; counter runs
     * between 0 and maxCounter, and mode is the overlay colour.
     */
    public static boolean running = false;
    public static int counter = 0;
    public static int maxCounter = 3;
    public static int state = 0;
    public static int mode = 0;
    public static String bottomText = null;
    public static String topText = null;
    public static int totalSteps;
    /**
     * stepCount is raised by loadWithText and loadStep and drawn by drawDialog against totalSteps.
     */
    public static int stepCount;
    public static boolean hasText = false;

    public static byte frameLimit = 60;
    /**
     * Slots for x and y in the array returned by intersectLineAt.
     */
    public static byte xIndex = 0;
    public static byte yIndex = 1;

}
