/**
 * Simple stopwatch: tick() remembers now, waitFor() sleeps until a time after the tick.
 */
public final class FrameTimer {
    private long last = System.currentTimeMillis();

    public void tick() {
        last = System.currentTimeMillis();
    }

    /** Sleeps until ms milliseconds after the last tick. */
    public void waitFor(long ms) {
        Platform.sleep(last + ms - System.currentTimeMillis());
    }

    /** Milliseconds since the last tick. */
    public int elapsed() {
        // The int holds up to about 24 days of milliseconds.
        return (int) (System.currentTimeMillis() - last);
    }
}
