import javax.microedition.midlet.MIDlet;

/**
 * Test helper: starts a MIDlet in MicroEmulator's headless host inside the test's JVM (the
 * system class loader, so the test sees the game's statics), and presses keys the way the
 * canvas hands them to the current screen.
 */
public final class Emulator {

    /** A MIDlet that does nothing, for tests that run one scene on their own thread. */
    public static final class Idle extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    /**
     * --usesystemclassloader puts the game's statics in the test's loader, --rms memory keeps
     * record stores out of files, and the JAD supplies the app properties.
     */
    public static void start(String midletClass) throws Exception {
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "--propertiesjad", "src/main/jad/athletics.jad", midletClass});
        // The screen is set up only after the host is running.
        Screen.init();
    }

    /** Presses and releases a game key code on the current screen. */
    public static void press(int key) throws Exception {
        Screen2 s = Screen.current;
        s.keyPressed(key);
        // The pauses give the game's thread time to see the key down, and to settle after the
        // release before the next press.
        Thread.sleep(150);
        s.keyReleased(key);
        Thread.sleep(250);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to seconds for the condition; fails the test when it never holds. */
    public static void await(String what, int seconds, Condition c) throws Exception {
        // seconds * 1000L is computed as a long, so a large wait cannot overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Runs a scene the way SceneSequencer does, on a thread of its own. */
    public static Thread play(final BaseScreen scene) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    // Exceptions end up in the log only, so a failure shows as a timeout in the
                    // waiting test.
                    scene.open();
                    scene.start();
                    scene.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
        return t;
    }

    /** Runs SceneSequencer.start() (the championship or a single event) on a thread of its own. */
    public static Thread sequence() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    new SceneSequencer().start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
        return t;
    }

    /** Past the 100 m's rules into the race, then quit from the pause menu; returns the scene. */
    public static BaseScreen quitTheHundredMetres() throws Exception {
        await("the rules of the 100 m", 20, new Condition() {
            public boolean holds() {
                // A set judgeSprite marks the rules as shown, so fire is not pressed before they
                // can take it.
                return Screen.current instanceof Sprint100mScene && ((BaseScreen) Screen.current).judgeSprite != null;
            }
        });
        BaseScreen sprint = (BaseScreen) Screen.current;
        Thread.sleep(1500);
        press(20);
        await("the race", 10, new Condition() {
            public boolean holds() {
                return BaseScreen.state == 1;
            }
        });
        Thread.sleep(1000);
        press(21);
        await("the pause menu", 10, new Condition() {
            public boolean holds() {
                return Screen.current instanceof ChoiceDialog;
            }
        });
        Thread.sleep(1000);
        // One entry down, then fire: the quit entry of the pause menu.
        press(16384);
        press(20);
        return sprint;
    }
}
