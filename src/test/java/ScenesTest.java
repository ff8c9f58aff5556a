/*
 * Plays single scenes on the emulated host and checks what each leaves behind: the podium's score
 * bonus, the credits ending on a key, sprite frame widths, and the pause-menu quit. The scene
 * tests seed the static state of Game and SceneSequencer first, run the scene on a thread, and
 * join that thread with a timeout.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The scenes on BaseScreen: the podium, the credits and the pause menu. */
public class ScenesTest {

    @BeforeClass
    public static void startHost() throws Exception {
        Emulator.start(Emulator.Idle.class.getName());
        Game.load();
    }

    @Test
    public void podiumCountsThePlayersBonusIntoTheScoreAndCloses() throws Exception {
        Game.mode = 0;
        Game.score = 1000;
        SceneSequencer.currentEventId = 7;
        SceneSequencer.eventCategory = 1;
        SceneSequencer.firstPlace = 2;
        SceneSequencer.secondPlace = 0;
        SceneSequencer.thirdPlace = 3;
        SceneSequencer.totalScore = 40;
        Thread podium = Emulator.play(new PodiumScreen());
        podium.join(30000);
        assertFalse("the podium closes after the cheer", podium.isAlive());
        // With place 0 in second, the podium adds a bonus of 250 plus the event's totalScore: 1000
        // + 250 + 40 gives 1290.
        assertEquals(1000 + 250 + 40, Game.score);
        // The podium clears totalScore after counting it, so the next event starts from 0.
        assertEquals(0, SceneSequencer.totalScore);
    }

    @Test
    public void creditsScrollUntilAKeyEndsThem() throws Exception {
        SceneSequencer.currentEventId = 8;
        SceneSequencer.eventCategory = 3;
        final TitleScreen credits = new TitleScreen();
        Thread t = Emulator.play(credits);
        Emulator.await("the credits", 20, new Emulator.Condition() {
            public boolean holds() {
                return Screen.current == credits && BaseScreen.state == 1;
            }
        });
        // The credits thread must still be alive after this wait, which shows the credits do not
        // end on a timer; only the key press lets the thread finish and set done.
        Thread.sleep(1500);
        assertTrue("the credits go on without a key", t.isAlive());
        Emulator.press(53);
        t.join(10000);
        assertFalse(t.isAlive());
        assertTrue(credits.done);
    }

    @Test
    public void spritesMeasureTheFrameOfTheirSequenceMirroredOrFromAnImageSet() throws Exception {
        PlayerSprite set = new PlayerSprite("eventIcons");
        set.play(0);
        assertEquals("an image set's sequence 0 is its frame 0", ImageLoader.load("eventIcons.is").frameSize(0), set.getWidth());
        PlayerSprite judge = new PlayerSprite("judge");
        judge.play(1);
        int width = judge.getWidth();
        // According to the assertion message, -1 plays sequence 1 mirrored, so it must measure the
        // same width as sequence 1.
        judge.play(-1);
        assertEquals("a mirrored sequence has the same width", width, judge.getWidth());
    }

    @Test
    public void quittingFromThePauseMenuEndsTheChampionship() throws Exception {
        Game.mode = 0;
        Thread t = Emulator.sequence();
        BaseScreen sprint = Emulator.quitTheHundredMetres();
        t.join(20000);
        assertFalse(t.isAlive());
        // A result of 2 marks the sprint as ended from the pause menu. The finished sequencer then
        // reports event id 0.
        assertEquals(2, sprint.result);
        assertTrue(SceneSequencer.finished);
        assertEquals(0, SceneSequencer.currentEventId);
    }
}
