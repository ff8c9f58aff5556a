/*
 * Tests the three races on BaseScreen2: event 0 (Sprint100mScene), event 1 (HurdlesScene) and
 * event 5 (SwimmingScene). race() builds a level with open and updateLevel, sets state 1, and
 * steps frames until the intro is done. Each frame counts itself, runs update and updateSprites,
 * and paints onto an off-screen image. Keys are enqueued and released into KeyEventQueue between
 * frames, so a tap acts on the following frame. The first test checks the press counter with no
 * scene; the last two run a scene to its message dialog and answer it with Emulator.press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The races on BaseScreen2: the 100 m, the hurdles and the pool, each stepped frame by frame
 * (the frame loop without its sleep, painted off screen) with the keys fed to KeyEventQueue
 * between frames; the alternating-key rule, the timeout and the false-start retry.
 */
public class RaceTest {

    /**
     * Created once, after Emulator.start has set the screen size, and sized to the screen.
     */
    private static Graphics offscreen;

    @BeforeClass
    public static void startHost() throws Exception {
        Emulator.start(Emulator.Idle.class.getName());
        Game.load();
        offscreen = Image.createImage(Screen.width, Screen.height).getGraphics();
    }

    /** Builds the level of an event as run() does and stands at the start, before the gun. */
    private static BaseScreen2 race(int event, int mode) throws Exception {
        Game.mode = mode;
        SceneSequencer.currentEventId = event;
        SceneSequencer.eventCategory = SceneSequencer.categoryOf(event);
        // Event 0 gives the sprint and 1 the hurdles; any other event id gives the pool.
        BaseScreen2 s = event == 0 ? new Sprint100mScene() : event == 1 ? (BaseScreen2) new HurdlesScene() : new SwimmingScene();
        s.open();
        s.updateLevel();
        BaseScreen.state = 1;
        while (!s.introDone) {
            frame(s);
        }
        return s;
    }

    /** One pass of BaseScreen's frame loop. */
    private static void frame(BaseScreen2 s) throws Exception {
        BaseScreen.frameCount++;
        s.update();
        s.updateSprites();
        // Painting is part of each pass, onto an image that is never shown.
        s.paint(offscreen, true);
    }

    /** A key pressed and released between two frames. */
    private static void tap(int key) {
        // Pressed and released in the same gap, so the next frame sees one tap.
        KeyEventQueue.enqueueKey(key);
        KeyEventQueue.releaseKey(key);
    }

    /** Left and right in turn, one a frame; true on the frames of a left press. */
    private static boolean run(int f) {
        // Even frames tap 4096 and odd frames 8192.
        tap(f % 2 == 0 ? 4096 : 8192);
        return f % 2 == 0;
    }

    /** The places are the four lanes, each once. */
    private static void assertPlaces(BaseScreen2 s) {
        // Each place sets one bit. Four distinct places 0 to 3 give 1|2|4|8 = 15; a repeated place
        // leaves a bit unset.
        int seen = 0;
        for (int i = 0; i < 4; i++) {
            seen |= 1 << s.ranking[i];
        }
        assertEquals(15, seen);
    }

    private static int resultMs(BaseScreen2 s) {
        // resultSubSeconds is added as it is to the seconds times 1000.
        return s.resultSeconds * 1000 + s.resultSubSeconds;
    }

    @Test
    public void pressesInTurnCountAndOnlyWhilePlaying() {
        // A press counts only when it comes after one from the other group. Going by the expected
        // counts, 8192, 54, 57 and 51 form one group and 4096, 52 and 55 the other. 20 and 49,
        // coming after 55, add nothing.
        BaseScreen.armed = false;
        BaseScreen.toggled = false;
        BaseScreen.pressCount = 0;
        BaseScreen.state = 1;
        int[] keys = {8192, 8192, 4096, 52, 54, 57, 55, 20, 49, 51};
        int[] counts = {1, 1, 2, 2, 3, 3, 4, 4, 4, 5};
        for (int i = 0; i < keys.length; i++) {
            tap(keys[i]);
            assertEquals("after key " + i, counts[i], BaseScreen.pressCount);
        }
        // In state 5 a press is ignored. Back in state 1 with armed cleared, 4096, 4096 and 8192
        // add 2, taking the count from 5 to 7.
        BaseScreen.state = 5;
        tap(4096);
        assertEquals(5, BaseScreen.pressCount);
        BaseScreen.state = 1;
        BaseScreen.armed = false;
        tap(4096);
        tap(4096);
        tap(8192);
        assertEquals(7, BaseScreen.pressCount);
    }

    @Test
    public void sprintWonWithTheKeysGivesTimePlaceAndRecord() throws Exception {
        BaseScreen2 s = race(0, 0);
        // Run keys go on even frames. On odd frames the test taps 20 until the player passes
        // stopFixed, then 12288. The cap of 400 frames keeps a stuck race from looping forever.
        for (int f = 0; BaseScreen.state == 1 && f < 400; f++) {
            if (!run(f)) {
                tap(s.player.distance > s.stopFixed ? 12288 : 20);
            }
            frame(s);
        }
        assertEquals(5, BaseScreen.state);
        int ms = resultMs(s);
        assertTrue("time " + ms, ms > 9000 && ms < s.timeLimit);
        // The race adds timeLimit minus the time in ms to the total.
        assertEquals(s.timeLimit - ms, SceneSequencer.totalScore);
        assertTrue(s.newRecord);
        assertEquals(0, s.ranking[0]);
        assertEquals(0, s.player.rank);
        assertPlaces(s);
        String[] clock = BaseScreen2.formatTime(s.resultSeconds, s.resultSubSeconds);
        assertEquals("the clock stops at the time", clock[0] + ":" + clock[1], s.secondsText + ":" + s.hundredthsText);
        // In mode 0 the winning time is stored as the record in Game.records[0].
        assertTrue("a new best in the championship", s.newBest && Game.records[0] == ms);
        s.releaseLevel();
    }

    @Test
    public void hurdleHitFellsHurdleAndRunnerAndTheRaceGoesOn() throws Exception {
        // The first hurdle is run into on purpose, since no jump is tapped while falls is 0. After
        // that, 12288 is tapped when a standing hurdle (direction 3, selected 0) is between 12+3v
        // and 12+4.5v pixels ahead, where v is the speed in pixels a frame. At v = 4 that window
        // is 24 to 30 pixels.
        HurdlesScene s = (HurdlesScene) race(1, 1);
        int falls = 0;
        int jumps = 0;
        for (int f = 0; BaseScreen.state == 1 && f < 500; f++) {
            run(f);
            for (int h = 0; h < s.hurdles.length; h++) {
                ToggleWidget w = s.hurdles[h];
                int ahead = w.posX - s.player.posX;
                double v = s.player.speed / 65536.0;
                if (falls > 0 && w.active && w.direction == 3 && w.selected == 0 && ahead > 12 + 3 * v && ahead <= 12 + 4.5 * v && s.player.canAct()) {
                    tap(12288);
                    jumps++;
                }
            }
            int before = s.player.action;
            frame(s);
            // The frame on which the action becomes 18 is a fall. At least one hurdle must then be
            // down (direction 3 with selected not 0).
            if (s.player.action == 18 && before != 18) {
                falls++;
                boolean felled = false;
                for (int h = 0; h < s.hurdles.length; h++) {
                    felled |= s.hurdles[h].direction == 3 && s.hurdles[h].selected != 0;
                }
                assertTrue("the hit hurdle falls", felled);
            }
        }
        assertEquals(5, BaseScreen.state);
        assertEquals("only the first hurdle was not jumped", 1, falls);
        assertTrue(jumps >= 2);
        int ms = resultMs(s);
        assertTrue("time " + ms, ms > 0 && ms < Game.records[1]);
        // In mode 1 the record stays at 17000 even though the time beat it.
        assertEquals("no record outside the championship", 17000, Game.records[1]);
        assertFalse(s.newBest);
        assertPlaces(s);
        s.releaseLevel();
    }

    @Test
    public void swimmerTouchesTheWallFirst() throws Exception {
        // Up to 800 frames of alternating taps. The finish shows as action 51, with some stamina
        // left but less than 1200.
        BaseScreen2 s = race(5, 1);
        for (int f = 0; BaseScreen.state == 1 && f < 800; f++) {
            run(f);
            frame(s);
        }
        assertEquals(5, BaseScreen.state);
        assertEquals(51, s.player.action);
        assertTrue(s.player.stamina > 0 && s.player.stamina < 1200);
        int ms = resultMs(s);
        assertTrue("time " + ms, ms > 20000 && ms < s.timeLimit);
        assertEquals(0, s.ranking[0]);
        assertPlaces(s);
        s.releaseLevel();
    }

    @Test
    public void swimmerWithNoPressesTiresAndTimesOutAt59Seconds() throws Exception {
        // With no presses the swimmer tires (action 52) and never moves. The race times out after
        // 1199 frames from the gun, with secondsText "00" and the player placed last.
        final BaseScreen2 s = race(5, 1);
        int start = s.player.distance;
        boolean tired = false;
        int frames = 0;
        while (BaseScreen.state == 1) {
            frame(s);
            frames++;
            tired |= s.player.action == 52;
        }
        assertTrue("out of stamina", tired);
        assertEquals(start, s.player.distance);
        assertTrue(s.timedOut);
        assertEquals("the gun's frame and 1199 more make 60 s", 1199, frames);
        assertEquals("00", s.secondsText);
        assertEquals("the player is placed last", 0, s.ranking[3]);
        assertPlaces(s);
        // The remaining frames run on another thread until exitLoop. Meanwhile this thread waits
        // for the ChoiceDialog, presses 20, and joins for up to 5 seconds.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    while (!s.exitLoop) {
                        frame(s);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
        Emulator.await("the not-qualified message", 10, new Emulator.Condition() {
            public boolean holds() {
                return Screen.current instanceof ChoiceDialog;
            }
        });
        Thread.sleep(500);
        Emulator.press(20);
        t.join(5000);
        assertTrue(s.done);
        s.releaseLevel();
    }

    @Test
    public void aFalseStartIsRunAgainOnceThenNotQualified() throws Exception {
        // The scene runs on its own thread through Emulator.play. Each pass starts from the rules
        // with key 20, and at once taps 4096 before the gun, which must end the pass failed in
        // state 5.
        Game.mode = 1;
        SceneSequencer.currentEventId = 0;
        SceneSequencer.eventCategory = 0;
        final Sprint100mScene s = new Sprint100mScene();
        Thread t = Emulator.play(s);
        for (int pass = 1; pass <= 2; pass++) {
            Emulator.await("the rules", 20, new Emulator.Condition() {
                public boolean holds() {
                    // Requiring !failed makes the second pass wait until the retry has cleared the
                    // first false start.
                    return Screen.current == s && BaseScreen.state == 0 && s.player != null && !s.failed;
                }
            });
            Thread.sleep(500);
            Emulator.press(20);
            Emulator.await("the start", 10, new Emulator.Condition() {
                public boolean holds() {
                    return BaseScreen.state == 1;
                }
            });
            tap(4096);
            Emulator.await("the false start", 10, new Emulator.Condition() {
                public boolean holds() {
                    return s.failed && BaseScreen.state == 5;
                }
            });
            // passCount follows the pass, and each false start places the player last.
            assertEquals(pass, s.passCount);
            assertEquals(0, s.ranking[3]);
        }
        // After the second false start the not-qualified dialog appears. Answering it lets the
        // scene's thread end with done set.
        Emulator.await("the not-qualified message", 20, new Emulator.Condition() {
            public boolean holds() {
                return Screen.current instanceof ChoiceDialog;
            }
        });
        Thread.sleep(500);
        Emulator.press(20);
        t.join(10000);
        assertFalse(t.isAlive());
        assertTrue(s.done);
    }
}
