import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Device services: frame pacing, sleeping, random numbers, resources, HTTP and music.
 */
public final class Platform {
    private static long frameStart, frameEnd;
    private static final Random rng = new Random();
    private static Player player;

    /** Remembers the start time of the current frame. */
    public static void startFrame() {
        frameStart = System.currentTimeMillis();
    }

    /** Remembers the end time of the current frame's work. */
    public static void endFrame() {
        frameEnd = System.currentTimeMillis();
    }

    /** Sleeps for what is left of a frame of ms milliseconds since startFrame. */
    public static void waitFrame(int ms) {
        // If the frame began at 1000 with ms 50 and it is now 1030, this sleeps 20. A late frame
        // only yields.
        sleep(frameStart + ms - System.currentTimeMillis());
    }

    public static void sleep(long ms) {
        // A zero or negative wait still yields, so other threads get to run on an overrun frame.
        if (ms <= 0) {
            Thread.yield();
            return;
        }
        try {
            // An interrupt just ends the sleep early.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** A random number from a to b, both inclusive. */
    public static int random(int a, int b) {
        if (b < a) {
            int t = a; a = b; b = t;
        }
        // The >>> 1 clears the sign bit so the remainder is never negative. For example,
        // random(82, 96) gives 82 + n % 15.
        return a + (rng.nextInt() >>> 1) % (b - a + 1);
    }

    /** Opens the resource "/"+name; throws an Exception when it is missing. */
    public static DataInputStream openResource(String name) throws Exception {
        // The leading "/" looks the name up from the root of the resources.
        InputStream in = Platform.class.getResourceAsStream("/" + name);
        if (in == null) throw new Exception("missing resource " + name);
        return new DataInputStream(in);
    }

    /** HTTP GET (or POST of body when it is not null) of url; returns the response body. */
    public static byte[] fetch(String url, byte[] body) throws Exception {
        HttpConnection c = null;
        InputStream in = null;
        try {
            c = (HttpConnection) Connector.open(url);
            if (body != null) {
                c.setRequestMethod(HttpConnection.POST);
                // The length has to be set before the output stream is opened.
                c.setRequestProperty("Content-Length", String.valueOf(body.length));
                OutputStream out = c.openOutputStream();
                out.write(body);
                out.close();
            } else {
                c.setRequestMethod(HttpConnection.GET);
            }
            // Any status other than 200, redirects included, ends with an exception.
            if (c.getResponseCode() != HttpConnection.HTTP_OK)
                throw new Exception("HTTP " + c.getResponseCode());
            in = c.openInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[512];
            int n;
            while ((n = in.read(chunk)) > 0) buf.write(chunk, 0, n);
            return buf.toByteArray();
        } finally {
            // Close failures are swallowed so they do not replace the result or the first
            // exception.
            if (in != null) try { in.close(); } catch (Exception e) { }
            if (c != null) try { c.close(); } catch (Exception e) { }
        }
    }

    public static boolean canConnect() {
        try {
            // This only checks that the HTTP API is present, not that a network is reachable.
            Class.forName("javax.microedition.io.HttpConnection");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Plays a MIDI resource, stopping the previous one; fails silently. */
    public static void playMusic(String track, boolean loop) {
        try {
            // This throws where the media API is absent. The catch below then leaves the game
            // without music.
            Class.forName("javax.microedition.media.Manager");
            if (player != null) {
                // player is cleared before close, so a failing close leaves no stale reference.
                Player old = player;
                player = null;
                old.close();
            }
            InputStream in = Platform.class.getResourceAsStream("/" + track);
            if (in == null) return;
            Player p = Manager.createPlayer(in, "audio/midi");
            p.realize();
            // -1 loops without end.
            p.setLoopCount(loop ? -1 : 1);
            p.start();
            // This is stored only once start has succeeded.
            player = p;
        } catch (Throwable t) {
        }
    }
}
