import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SceneSequencer joins the real scenes: the championship's events with a podium after each, and a
 * single event on its own. A scripted player presses the keys each scene reads.
 */
public class SequenceTest {

    @BeforeClass
    public static void startHost() throws Exception {
        Emulator.start(Emulator.Idle.class.getName());
        Game.load();
    }

    /**
     * The pauses let the scene's own thread see the key down and then up. Otherwise the press and
     * the release could fall between two reads.
     */
    private static void tap(int key) throws Exception {
        KeyEventQueue.enqueueKey(key);
        Thread.sleep(30);
        KeyEventQueue.releaseKey(key);
        Thread.sleep(30);
    }

    /** One step of a player: start each event, run, throw before the line, quit the long jump. */
    private static void act(int step) throws Exception {
        Screen2 s = Screen.current;
        if (s instanceof ChoiceDialog) {
            // the pause menu: open, then down to quit and select, a frame of the dialog apart
            Thread.sleep(800);
            Emulator.press(16384);
            Emulator.press(20);
            Thread.sleep(1000);
        } else if (!(s instanceof PodiumScreen) && s instanceof BaseScreen && BaseScreen.state == 0) {
            Thread.sleep(300);
            tap(20);
        } else if (s instanceof Sprint100mScene && BaseScreen.state == 1) {
            BaseScreen2 race = (BaseScreen2) s;
            // The start key is tapped until the runner's action leaves 0. After the intro the two
            // keys alternate on even and odd steps.
            if (race.player.action == 0)
                tap(20);
            else if (race.introDone)
                tap(step % 2 == 0 ? 4096 : 8192);
        } else if (s instanceof JavelinScene && BaseScreen.state == 1) {
            PlayScreen field = (PlayScreen) s;
            // any mark reaches the target: the run is about the sequence, not the throw
            field.targetScore = 1;
            Ball ball = field.ball;
            // Positions are scaled by 65536, and * binds before <<, so three tiles is (3 *
            // tileSize) << 16. With a 16-pixel tile that is 48 << 16 = 3145728.
            boolean near = ball.distance > ball.foulX - (3 * field.tileSize << 16);
            // && binds before ||, so the throw happens at state 0, or at state 1 only when near
            // the foul line.
            if (ball.state == 0 || ball.state == 1 && near)
                tap(20);
            else if (ball.state == 1)
                tap(step % 2 == 0 ? 4096 : 8192);
        } else if (s instanceof LongJumpScene && BaseScreen.state == 1) {
            tap(21);
        }
        Thread.sleep(20);
    }

    @Test
    public void championshipPlaysEachEventThenItsPodiumAndAddsTheBonuses() throws Exception {
        Game.mode = 0;
        Game.score = 0;
        Thread t = Emulator.sequence();
        StringBuffer seen = new StringBuffer();
        int shown = -1;
        BaseScreen last = null;
        int expected = 0;
        // The 150 s cap lets a stuck scene fail the asserts instead of hanging the test.
        long end = System.currentTimeMillis() + 150000;
        for (int step = 0; t.isAlive() && System.currentTimeMillis() < end; step++) {
            // Each scene is handled once, on the step its instance first appears. At a podium,
            // last is still the event just played.
            if (Screen.current instanceof BaseScreen && Screen.current != last) {
                BaseScreen scene = (BaseScreen) Screen.current;
                if (scene instanceof PodiumScreen) {
                    assertEquals("first place", last.ranking[0], SceneSequencer.firstPlace);
                    assertEquals("second place", last.ranking[1], SceneSequencer.secondPlace);
                    assertEquals("third place", last.ranking[2], SceneSequencer.thirdPlace);
                    // A first place gives 500 and ignores totalScore. Otherwise the bonus is 250
                    // or 100 plus totalScore; for example, second with 40 adds 290.
                    expected += SceneSequencer.firstPlace == 0 ? 500
                            : (SceneSequencer.secondPlace == 0 ? 250 : 100) + SceneSequencer.totalScore;
                }
                last = scene;
            }
            // The starting id is recorded too, because shown starts at -1.
            if (SceneSequencer.currentEventId != shown) {
                shown = SceneSequencer.currentEventId;
                seen.append(shown).append(' ');
            }
            act(step);
        }
        t.join(5000);
        assertFalse(t.isAlive());
        // Id 7 comes between the events, as for the podium in ScenesTest, and the run ends on
        // event 2, which is quit.
        assertEquals("0 7 4 7 2 ", seen.toString());
        assertEquals(2, last.result);
        assertTrue(SceneSequencer.finished);
        assertEquals(expected, Game.score);
    }

    @Test
    public void singleEventPlaysTheChosenEventAloneWithNoPodium() throws Exception {
        Game.mode = 1;
        Game.selectedEvent = 6;
        Thread t = Emulator.sequence();
        long end = System.currentTimeMillis() + 60000;
        for (int step = 0; t.isAlive() && System.currentTimeMillis() < end; step++) {
            // Checked on every step, so a podium shown at any time fails the test.
            assertTrue("no podium", !(Screen.current instanceof PodiumScreen));
            // clay shooting: throw ahead until the throws run out and the round ends
            if (Screen.current instanceof ThrowScene && BaseScreen.state == 1)
                tap(20);
            Thread.sleep(40);
        }
        t.join(5000);
        assertFalse(t.isAlive());
        // The chosen event's id stays set after the sequence finishes.
        assertEquals(6, SceneSequencer.currentEventId);
        assertTrue(SceneSequencer.finished);
    }
}
