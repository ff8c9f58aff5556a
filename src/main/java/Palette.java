/**
 * Text style names; colors[0] is the default style. TextUtil maps them to a font and colour.
 */
public final class Palette {
    /**
     * The three arrays are parallel: index k of colors selects rgb[k] and styles[k].
     */
    public static String[] colors = {"plain", "bold"};
    /** Text colour of each style. */
    public static int[] rgb = {0x333333, 0x202020};
    /** Font style of each style (javax.microedition.lcdui.Font STYLE_ flags). */
    public static int[] styles = {0, 1};
}
