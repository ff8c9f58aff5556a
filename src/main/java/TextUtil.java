import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text tables (one entry per line in /textN.txt) and multi-line text drawing with a font style.
 * '~' and '\n' are line breaks; anchors are MIDP anchors, only (anchor & 0xFF) is used.
 */
public final class TextUtil {
    private static final Hashtable tables = new Hashtable();
    /**
     * The default is style 0 of Palette.
     */
    private static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Palette.styles[0], Font.SIZE_SMALL);
    private static int color = Palette.rgb[0];
    private static int clipX, clipY, clipW, clipH;
    private static boolean clipped;

    /** Entry index of table "text"+table+".txt", or "" when missing. */
    public static String text(int table, int index) {
        String[] t = loadTable("text" + table + ".txt");
        // An out-of-range index gives "" instead of throwing. A missing table gives "" for every
        // index.
        return index >= 0 && index < t.length ? t[index] : "";
    }

    public static String load(int table, int index) {
        return text(table, index);
    }

    /** The lines of a UTF-8 resource (cached); an empty table when it cannot be read. */
    public static String[] loadTable(String resourceName) {
        // Failed loads are cached too, so a missing table is not read again.
        String[] t = (String[]) tables.get(resourceName);
        if (t != null) return t;
        try {
            DataInputStream in = Platform.openResource(resourceName);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[512];
            int n;
            while ((n = in.read(chunk)) > 0) buf.write(chunk, 0, n);
            in.close();
            String all = new String(buf.toByteArray(), "UTF-8");
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < all.length(); i++) {
                char c = all.charAt(i);
                // Dropping '\r' lets CRLF files split like LF files. Dropping the BOM keeps it out
                // of the first entry.
                if (c != '\r' && c != '\uFEFF') sb.append(c);
            }
            all = sb.toString();
            // A single final newline adds no empty entry: "a\nb\n" gives {"a", "b"}.
            if (all.endsWith("\n")) all = all.substring(0, all.length() - 1);
            t = split(all, '\n');
        } catch (Exception e) {
            t = new String[0];
        }
        tables.put(resourceName, t);
        return t;
    }

    /** Splits s at every ch. */
    public static String[] split(String s, char ch) {
        // The result always has at least one element. "" gives {""}, and "a,,b" split at ',' gives
        // {"a", "", "b"}.
        Vector parts = new Vector();
        int start = 0, i;
        while ((i = s.indexOf(ch, start)) >= 0) {
            parts.addElement(s.substring(start, i));
            start = i + 1;
        }
        parts.addElement(s.substring(start));
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    private static String[] lines(String s) {
        // '~' breaks a line exactly as '\n' does.
        return split(s.replace('~', '\n'), '\n');
    }

    /** Breaks s at spaces so that each line fits width; keeps the '~' breaks. Lines joined by '\n'. */
    public static String wrapText(String s, int width) {
        String[] paras = lines(s);
        StringBuffer out = new StringBuffer();
        for (int p = 0; p < paras.length; p++) {
            if (p > 0) out.append('\n');
            String[] words = split(paras[p], ' ');
            String line = "";
            for (int w = 0; w < words.length; w++) {
                // A word wider than width stands alone on its line and is never split.
                if (line.length() == 0) {
                    line = words[w];
                } else if (font.stringWidth(line + " " + words[w]) <= width) {
                    line = line + " " + words[w];
                } else {
                    out.append(line).append('\n');
                    line = words[w];
                }
            }
            out.append(line);
        }
        return out.toString();
    }

    /** The height in pixels of a multi-line text (lines x line height). */
    public static int textHeight(String s) {
        // An empty string still counts as one line.
        return lines(s).length * font.getHeight();
    }

    public static int stringWidth(String s) {
        return font.stringWidth(s);
    }

    /** Width of the widest line. */
    public static int maxLineWidth(String s) {
        String[] l = lines(s);
        int max = 0;
        for (int i = 0; i < l.length; i++) max = Math.max(max, font.stringWidth(l[i]));
        return max;
    }

    /** Draws each line of s; the anchor places the whole block. */
    public static void drawText(Graphics g, int x, int y, int anchor, String s) {
        String[] l = lines(s);
        int lh = font.getHeight();
        anchor &= 0xFF;
        // The block, not its first line, is anchored. With three 12-pixel lines, BOTTOM lifts y by
        // 36 and VCENTER by 18.
        if ((anchor & Graphics.BOTTOM) != 0) y -= l.length * lh;
        else if ((anchor & Graphics.VCENTER) != 0) y -= l.length * lh / 2;
        int h = anchor & (Graphics.HCENTER | Graphics.RIGHT);
        if (h == 0) h = Graphics.LEFT;
        // The caller's clip is saved and put back after drawing.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        if (clipped) g.setClip(clipX, clipY, clipW, clipH);
        g.setFont(font);
        g.setColor(color);
        for (int i = 0; i < l.length; i++) g.drawString(l[i], x, y + i * lh, h | Graphics.TOP);
        if (clipped) g.setClip(cx, cy, cw, ch);
    }

    /** Sets the clip rectangle used by drawText until resetStyle. */
    public static void clipRect(int x, int y, int w, int h) {
        clipX = x; clipY = y; clipW = w; clipH = h;
        clipped = true;
    }

    /** Clears the clip and restores the default style. */
    public static void resetStyle() {
        clipped = false;
        setFont(Palette.colors[0]);
    }

    /** Selects a style by name (one of Palette.colors); unknown names give the default. */
    public static void setFont(String name) {
        int k = 0;
        for (int i = 0; i < Palette.colors.length; i++)
            if (Palette.colors[i].equals(name)) k = i;
        font = Font.getFont(Font.FACE_PROPORTIONAL, Palette.styles[k], Font.SIZE_SMALL);
        color = Palette.rgb[k];
    }
}
