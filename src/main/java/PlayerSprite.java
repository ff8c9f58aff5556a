/*
 * Draws a sprite built from several image strips (parts), where each frame of each sequence gives
 * every part a frame id and an x/y offset. The constructor reads this table from a ".anm" stream
 * with readFrom, or falls back to loadSet, which builds one single-frame sequence per frame of a
 * lone ".is" strip. update steps the current frame while running, drawParts paints every part at
 * its offset, and measureWidth/measureHeight derive the frame's bounds from the same table. A
 * negative sequence index reads the same data but flips each id's sign, so drawing mirrors it;
 * release frees the strips.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class PlayerSprite extends Sprite {
  /**
   * Indexed [sequence][frame][part]; an id is one-based into that part's strip, zero means no
   * image and a negative id draws mirrored.
   */
  public short[][][] partIds;
  private short[][][] offsetX;
  private short[][][] offsetY;
  private short[] scratch;
  private BackgroundStrip[] parts;
  /**
   * Set only by loadSet; when true, drawParts draws every part without checking for a zero id.
   */
  private boolean skipEmpty;
  public boolean running;
  public boolean looping;

  /**
   * If opening or parsing the ".anm" resource throws, the stream is closed when it was opened and
   * the ".is" set is loaded instead; an exception from loadSet leaves the constructor.
   */
  public PlayerSprite(String name) throws Exception {
    reset();

    DataInputStream stream = null;
    try {
      readFrom(stream = Platform.openResource(name + ".anm"));
    } catch (Exception e) {
      if (stream != null) stream.close();
      loadSet(name);
    }

    // This anchor is passed to every drawFrame call in drawParts.
    anchor = -16777183;
  }

  /**
   * Builds one sequence per image frame, each with one frame whose only part id is the sequence
   * index plus one (ids are one-based), at offset zero.
   */
  public final void loadSet(String name) throws Exception {
    skipEmpty = true;
    parts = new BackgroundStrip[1];
    parts[0] = ImageLoader.load(name + ".is");

    // One sequence per strip frame: a strip of 5 frames gives sequences 0 to 4, each one frame
    // long.
    int count = parts[0].frameCount;

    partIds = new short[count][][];
    offsetX = new short[count][][];
    offsetY = new short[count][][];

    for (int seq = 0; seq < count; seq++) {
      partIds[seq] = new short[1][];
      offsetX[seq] = new short[1][];
      offsetY[seq] = new short[1][];

      for (int f = 0; f < 1; f++) {
        partIds[seq][f] = new short[parts.length];
        offsetX[seq][f] = new short[parts.length];
        offsetY[seq][f] = new short[parts.length];

        for (int p = 0; p < parts.length; p++) {
          // Ids are one-based, so drawParts draws frame seq for sequence seq.
          partIds[seq][f][p] = (short) (seq + 1);
          offsetX[seq][f][p] = 0;
          offsetY[seq][f][p] = 0;
        }
      }
    }
  }

  /**
   * Layout: one ignored byte, a short part count, a UTF strip name per part, a short sequence
   * count, then per sequence a short frame count followed by id, x and y shorts for each part; a
   * negative count makes an array allocation throw.
   */
  public final void readFrom(DataInputStream stream) throws Exception {
    stream.readByte();
    parts = new BackgroundStrip[stream.readShort()];

    for (int idx = 0; idx < parts.length; idx++) {
      String name = stream.readUTF();
      parts[idx] = ImageLoader.load(name);
      parts[idx].start();
    }
    
    // Despite its name, this count sizes the sequence dimension.
    short partCount = stream.readShort();
    partIds = new short[partCount][][];
    offsetX = new short[partCount][][];
    offsetY = new short[partCount][][];

    for (int seq = 0; seq < partCount; seq++) {
      short frameCount = stream.readShort();
      partIds[seq] = new short[frameCount][];
      offsetX[seq] = new short[frameCount][];
      offsetY[seq] = new short[frameCount][];

      for (int f = 0; f < frameCount; f++) {
        partIds[seq][f] = new short[parts.length];
        offsetX[seq][f] = new short[parts.length];
        offsetY[seq][f] = new short[parts.length];

        for (int p = 0; p < parts.length; p++) {
          partIds[seq][f][p] = stream.readShort();
          offsetX[seq][f][p] = stream.readShort();
          offsetY[seq][f][p] = stream.readShort();
        }
      }
    }

    // The stream is closed here on success; the constructor closes it when reading fails.
    stream.close();
  }

  /**
   * With 3 frames and frame 2, next is 3: looping wraps to 0, otherwise frame stays 2, and visible
   * becomes true in both cases; any ordinary step clears it.
   */
  public final void update() {
    if (running) {
      int next = frame + 1;
      if (next >= getFrameCount(sequence)) {
        if (looping) {
          frame = 0;
          visible = true;
        } else {
          frame = getFrameCount(sequence) - 1;
          visible = true;
        }
      } else {
        frame = next;   // never past the end, as the painting thread may read it at any time
        visible = false;
      }
    }
  }

  public final void play(int sequence) {
    setSequence(sequence, true, true);
  }

  /**
   * The sign of sequence is kept as given, so a negative value later draws mirrored; frame
   * restarts at 0.
   */
  public final void setSequence(int sequence, boolean running, boolean looping) {
    this.sequence = sequence;
    frame = 0;
    this.running = running;
    this.looping = looping;
    visible = false;
  }

  /**
   * Strips go back to ImageLoader and the tables are dropped, so later draw or measure calls fail
   * with a NullPointerException.
   */
  public void release() {
    for (int i = 0; i < parts.length; i++) {
      ImageLoader.release(parts[i]);
      parts[i] = null;
    }

    if (partIds != null) {
      partIds = null;
    }

    if (offsetX != null) {
      offsetX = null;
    }

    if (offsetY != null) {
      offsetY = null;
    }

    if (scratch != null) {
      scratch = null;
    }
  }

  public final int getWidth() {
    return measureWidth(sequence, frame);
  }

  public final int getHeight() {
    return measureHeight(sequence, frame);
  }

  /**
   * Parts with a positive id span half their frame size each side of the offset; a negative id
   * adds only the offset point and a zero id is skipped. Example: part 0 id 2 at x 10 with size 8
   * gives 6..14; part 1 id 1 at x -5 with size 6 gives -9..-1 after the one-pixel padding, so the
   * width is 23. All-zero ids give 0.
   */
  public final int measureWidth(int sequence, int frame) {
    sequence = Math.abs(sequence);
    int right = 0;
    short[] ids = partIds[sequence][frame];

    int left = 0;
    // the first part with a frame sets the starting bounds
    for (int i = 0; i < ids.length; i++) {
      int id = Math.abs(ids[i]) - 1;
      if (id >= 0) {
        left = ids[i] > 0
          ? offsetX[sequence][frame][i] - parts[i].frameSize(id) / 2
          : offsetX[sequence][frame][i];

        right = ids[i] > 0
          ? offsetX[sequence][frame][i] + parts[i].frameSize(id) / 2
          : offsetX[sequence][frame][i];
        break;
      }
    }

    // Parts from index 1 on widen the seeded bounds, with one extra pixel on each side of
    // positive-id extents.
    for (int i = 1; i < parts.length; i++) {
      int id = Math.abs(ids[i]) - 1;
      if (id < 0) {
        continue;
      }

      int l = ids[i] > 0
        ? offsetX[sequence][frame][i] - parts[i].frameSize(Math.abs(id)) / 2 - 1
        : offsetX[sequence][frame][i];

      int r = ids[i] > 0
        ? offsetX[sequence][frame][i] + parts[i].frameSize(Math.abs(id)) / 2 + 1
        : offsetX[sequence][frame][i];

      if (l < left) {
        left = l;
      }

      if (r > right) {
        right = r;
      }
    }

    return right - left;
  }

  /**
   * A positive-id part spans from its offset minus the frame height up to its offset; other parts,
   * zero ids included, add just their offset. Example: part 0 id 1 at y 0 with height 20 gives
   * -20..0, and part 1 id 0 at y 5 raises the bottom to 5, so the height is 25.
   */
  public final int measureHeight(int sequence, int frame) {
    frame = Math.abs(frame);
    int idx = Math.abs(sequence);
    short bottom = 0;
    short[] ids = partIds[idx][frame];

    int top = 0;
    for (int i = 0; i < ids.length; i++) {
      // This test holds for every short, so part 0 always seeds the bounds.
      if (Math.abs(ids[i]) >= 0) {
        top = ids[i] > 0
          ? -parts[i].frameHeight(Math.abs(ids[i] - 1)) + offsetY[idx][frame][i]
          : offsetY[idx][frame][i];

        bottom = offsetY[idx][frame][i];
        break;
      }
    }

    for (int i = 1; i < parts.length; i++) {
      int t = ids[i] > 0
        ? -parts[i].frameHeight(Math.abs(ids[i]) - 1) + offsetY[idx][frame][i]
        : offsetY[idx][frame][i];

      short b = offsetY[idx][frame][i];
      if (t < top) {
        top = t;
      }
      if (b > bottom) {
        bottom = b;
      }
    }

    return bottom - top;
  }

  public final int getOffsetX(int sequence, int frame, int part) {
    return offsetX[Math.abs(sequence)][frame][part];
  }

  /**
   * The sign of the sequence is ignored, so mirrored and plain sequences share a frame count.
   */
  public final int getFrameCount(int sequence) {
    return partIds[Math.abs(sequence)].length;
  }

  public final int getOffsetX(int part) {
    return getOffsetX(sequence, frame, part);
  }

  public void paint(Graphics g) throws Exception {
    // Flags 2 request a mirrored draw.
    paintSequence(g, sequence, frame, posX, posY, flags == 2);
  }

  public final void paintAt(Graphics g, int x, int y) throws Exception {
    paintSequence(g, sequence, frame, x, y, flags == 2);
  }

  /**
   * Draws a frame of the current sequence without the flags-based mirror; a negative sequence or
   * id still flips it.
   */
  public final void paintFrameAt(Graphics g, int frame, int x, int y) throws Exception {
    drawParts(g, sequence, frame, x, y, false);
  }

  public final void paintSequence(Graphics g, int sequence, int frame, int x, int y, boolean mirror) throws Exception {
    drawParts(g, sequence, frame, x, y, mirror);
  }

  public final void drawParts(Graphics g, int sequence, int frame, int x, int y, boolean mirror) throws Exception {
    int seq = Math.abs(sequence);

    for (int i = 0; i < parts.length; i++) {
      int frameIndex = partIds[seq][frame][i];

      // A part is drawn when its id is nonzero, or always when skipEmpty is set.
      if (!skipEmpty && frameIndex != 0 || skipEmpty) {
        if (sequence < 0) {
          frameIndex = -frameIndex;
        }

        short relOffX = offsetX[seq][frame][i];
        short relOffY = offsetY[seq][frame][i];

        boolean altMirror = frameIndex < 0;
        // The id's own mirror and the requested mirror cancel out: mirror true with id -3 draws
        // frame index 2 unmirrored.
        boolean finalMirror = mirror ? !altMirror : altMirror;

        int absFrame = Math.abs(frameIndex);
        // A mirrored frame of even size shifts one pixel right, so size 8 adds 1 while size 7 adds
        // nothing.
        int shiftX = (finalMirror && parts[i].frameSize(absFrame - 1) % 2 == 0) ? 1 : 0;

        parts[i].drawFrame(
          g,
          absFrame - 1,
          x + relOffX + shiftX,
          y + relOffY,
          anchor,
          finalMirror ? 2 : 0
        );
      }
    }
  }
}
