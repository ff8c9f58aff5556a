/**
 * Base for drawable objects, holding a position, an anchor that says how a box sits on that
 * position, the current animation sequence and frame, and visible and active flags. Two overlap
 * tests build axis-aligned boxes from these fields: intersects checks one against a plain
 * rectangle and intersectsSprite against a second sprite's box.
 */
public abstract class Sprite
{
    public void reset()
        throws Exception
    {
        // Position and visibility are kept; only the animation state and the active flag are
        // cleared.
        sequence = 0;
        frame = 0;
        active = false;
    }

    /**
     * Tests whether a box of boxWidth x boxHeight, placed at this sprite's position by its anchor,
     * overlaps the given rectangle.
     */
    public final boolean intersects(int x, int y, int rectWidth, int rectHeight, int boxWidth, int boxHeight)
    {
        // By default the box is centred horizontally on posX with its bottom edge at posY; halving
        // truncates, so boxWidth 21 spans posX-10 to posX+10.
        int left = posX - boxWidth / 2;
        int right = posX + boxWidth / 2;
        int top = posY - boxHeight;
        int bottom = posY;
        // Anchor bits 0xff000008 put the box's right edge at posX and 0xff000004 its left edge;
        // 0xff000002 centres it vertically and 0xff000010 puts its top at posY. If both horizontal
        // bits are set, the first test wins.
        if((anchor & 0xff000008) == 0xff000008)
        {
            left = posX - boxWidth;
            right = posX;
        } else
        if((anchor & 0xff000004) == 0xff000004)
        {
            left = posX;
            right = posX + boxWidth;
        }
        if((anchor & 0xff000002) == 0xff000002)
        {
            top = posY - boxHeight / 2;
            bottom = posY + boxHeight / 2;
        } else
        if((anchor & 0xff000010) == 0xff000010)
        {
            top = posY;
            bottom = posY + boxHeight;
        }
        int rectLeft = x;
        int rectRight = x + rectWidth;
        int rectTop = y;
        int rectBottom = y + rectHeight;
        // All comparisons are inclusive, so touching edges count: a 20x30 box at (100, 50) with
        // the default anchor spans x 90..110 and y 20..50, and it hits a 10x10 rectangle at (110,
        // 40).
        if(left <= rectRight && right >= rectLeft && top <= rectBottom && bottom >= rectTop && (left >= rectLeft && left <= rectRight || right >= rectLeft && right <= rectRight || left <= rectLeft && right >= rectRight) && (top >= rectTop && top <= rectBottom || bottom >= rectTop && bottom <= rectBottom || top <= rectTop && bottom >= rectBottom))
            return true;
        else
            return false;
    }

    /**
     * Tests whether the boxes of this sprite and another sprite, each placed by its own anchor, overlap.
     */
    public final boolean intersectsSprite(Sprite sprite, int boxWidth, int boxHeight, int otherWidth, int otherHeight)
    {
        int left = posX - boxWidth / 2;
        int right = posX + boxWidth / 2;
        int top = posY - boxHeight;
        int bottom = posY;
        if((anchor & 0xff000008) == 0xff000008)
        {
            left = posX - boxWidth;
            right = posX;
        } else
        if((anchor & 0xff000004) == 0xff000004)
        {
            left = posX;
            right = posX + boxWidth;
        }
        if((anchor & 0xff000002) == 0xff000002)
        {
            top = posY - boxHeight / 2;
            bottom = posY + boxHeight / 2;
        } else
        if((anchor & 0xff000010) == 0xff000010)
        {
            top = posY;
            bottom = posY + boxHeight;
        }
        // The other box is placed by the same rules, using that sprite's own anchor and the other
        // size.
        int otherLeft = sprite.posX - otherWidth / 2;
        int otherRight = sprite.posX + otherWidth / 2;
        int otherTop = sprite.posY - otherHeight;
        int otherBottom = sprite.posY;
        if((sprite.anchor & 0xff000008) == 0xff000008)
        {
            otherLeft = sprite.posX - otherWidth;
            otherRight = sprite.posX;
        } else
        if((sprite.anchor & 0xff000004) == 0xff000004)
        {
            otherLeft = sprite.posX;
            otherRight = sprite.posX + otherWidth;
        }
        if((sprite.anchor & 0xff000002) == 0xff000002)
        {
            otherTop = sprite.posY - otherHeight / 2;
            otherBottom = sprite.posY + otherHeight / 2;
        } else
        if((sprite.anchor & 0xff000010) == 0xff000010)
        {
            otherTop = sprite.posY;
            otherBottom = sprite.posY + otherHeight;
        }
        if(left <= otherRight && right >= otherLeft && top <= otherBottom && bottom >= otherTop && (left >= otherLeft && left <= otherRight || right >= otherLeft && right <= otherRight || left <= otherLeft && right >= otherRight) && (top >= otherTop && top <= otherBottom || bottom >= otherTop && bottom <= otherBottom || top <= otherTop && bottom >= otherBottom))
            return true;
        else
            return false;
    }

    public int getFrame()
        throws Exception
    {
        return frame;
    }

    public int posX;
    public int posY;
    /** Drawing flags of BackgroundStrip.drawFrame: 2 mirrors the sprite. */
    public int flags;
    public int anchor;
    public int frame;
    public int sequence;
    public boolean visible;
    public boolean active;
}
