/**
 * A message box: a one-item ChoiceDialog showing a text.
 */
public final class Dialog {
    public static int show(String title, String text, int x, int y, int w, int h,
                           int anchorH, int anchorV, int align, boolean autoSize) throws Exception {
        // The box has one item, the text. The three -1 values and autoSize go to the longer form
        // of choose.
        return ChoiceDialog.choose(title, new String[] {text}, null, x, y, w, h,
                anchorH, anchorV, align, autoSize, -1, -1, -1);
    }
}
