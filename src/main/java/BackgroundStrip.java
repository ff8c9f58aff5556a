import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image strip (.is): frames of given sizes lying side by side in one PNG, top aligned.
 */
public final class BackgroundStrip {
    public int frameCount;
    private int[] frameX, frameW, frameH;
    private Image image;

    /** Reads the header (short n; n x (short w, short h)) and the PNG that follows. */
    public void read(DataInputStream in) throws Exception {
        // Frames lie left to right in the PNG, so each x is the sum of the earlier widths; for
        // example, widths 10 and 20 give x 0 and 10.
        frameCount = in.readShort();
        frameX = new int[frameCount];
        frameW = new int[frameCount];
        frameH = new int[frameCount];
        int x = 0;
        for (int i = 0; i < frameCount; i++) {
            frameX[i] = x;
            frameW[i] = in.readShort();
            frameH[i] = in.readShort();
            x += frameW[i];
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int n;
        while ((n = in.read(chunk)) > 0) buf.write(chunk, 0, n);
        byte[] png = buf.toByteArray();
        image = Image.createImage(png, 0, png.length);
    }

    /** Prepares for drawing; the image is ready once read, so this does nothing. */
    public void start() {
    }

    /** Width of a frame (0 when out of range). */
    public int frameSize(int frame) {
        return frame >= 0 && frame < frameCount ? frameW[frame] : 0;
    }

    public int frameHeight(int frame) {
        return frame >= 0 && frame < frameCount ? frameH[frame] : 0;
    }

    /** Draws a frame; flags 2 mirrors horizontally, 1 flips vertically. */
    public void drawFrame(Graphics g, int frame, int x, int y, int anchor, int flags) {
        // Nothing is drawn before read, after release, for a frame out of range or for a frame of
        // zero width or height.
        if (image == null || frame < 0 || frame >= frameCount || frameW[frame] <= 0 || frameH[frame] <= 0)
            return;
        int transform;
        switch (flags & 3) {
            // A vertical flip is a mirror plus a half turn, and flipping both ways is a plain half
            // turn.
            case 1: transform = Sprite.TRANS_MIRROR_ROT180; break;
            case 2: transform = Sprite.TRANS_MIRROR; break;
            case 3: transform = Sprite.TRANS_ROT180; break;
            default: transform = Sprite.TRANS_NONE;
        }
        // Only the low byte is kept as the anchor, and 0 stands for top-left.
        anchor &= 0xFF;
        if (anchor == 0) anchor = Graphics.TOP | Graphics.LEFT;
        g.drawRegion(image, frameX[frame], 0, frameW[frame], frameH[frame], transform, x, y, anchor);
    }

    /** Drops the image. */
    public void release() {
        image = null;
    }
}
