/**
 * Loads image strips (.is resources) and releases them.
 */
public final class ImageLoader {
    public static BackgroundStrip load(String name) throws Exception {
        BackgroundStrip strip = new BackgroundStrip();
        java.io.DataInputStream in = Platform.openResource(name);
        // The stream is closed even when read throws, and that exception still propagates, so a
        // partly read strip is never returned.
        try {
            strip.read(in);
        } finally {
            in.close();
        }
        return strip;
    }

    public static void release(BackgroundStrip s) {
        // A null strip is allowed and ignored.
        if (s != null) s.release();
    }
}
