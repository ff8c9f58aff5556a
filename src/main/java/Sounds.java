/**
 * Music resource names.
 */
public final class Sounds {
    /**
     * These are resource names; playMusic adds the leading slash.
     */
    public static String[] tracks = {"music0.mid"};
}
