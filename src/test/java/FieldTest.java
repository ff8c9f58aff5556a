/*
 * Tests the long jump, triple jump and javelin scenes by calling initLevel and stepping update and
 * updateSprites directly, with keys put into KeyEventQueue around the frames. open resets the
 * shared statics (mode, event ids, the press counter, armed, toggled and the queue) and sets state
 * 1, so play begins without the rules screen. runUp starts the run with FIRE, then alternates LEFT
 * and RIGHT each frame until the athlete is a chosen number of frames short of foulX. land steps
 * frames until the attempt ends. The last test instead plays three long-jump attempts on another
 * thread through Emulator.play and checks the totals and ranking that follow.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The field events on PlayScreen: the long jump, the triple jump and the javelin. Most cases
 * drive a scene's frames and the key queue directly; the last plays three attempts in the loop.
 */
public class FieldTest {

    private static final int FIRE = 20, LEFT = 4096, RIGHT = 8192, UP = 12288;

    @BeforeClass
    public static void startHost() throws Exception {
        Emulator.start(Emulator.Idle.class.getName());
        Game.load();
    }

    /** Readies an attempt the way resetGame and the rules key leave it. */
    private static <T extends PlayScreen> T open(T s, int event, int mode) throws Exception {
        // These statics are set before initLevel, so the level is built for this event and mode.
        Game.mode = mode;
        SceneSequencer.currentEventId = event;
        SceneSequencer.eventCategory = SceneSequencer.categoryOf(event);
        // The alternation state is cleared so it does not carry over from an earlier test, and the
        // first run-up press counts.
        BaseScreen.pressCount = 0;
        BaseScreen.armed = false;
        BaseScreen.toggled = false;
        KeyEventQueue.clearQueue();
        s.initLevel();
        BaseScreen.state = 1;
        return s;
    }

    private static void frame(PlayScreen s) throws Exception {
        // Counts the frame the way the frame loop does, then updates the scene and its sprites.
        BaseScreen.frameCount++;
        s.update();
        s.updateSprites();
    }

    /** Holds key for the given frames, then lets it go. */
    private static void hold(PlayScreen s, int key, int frames) throws Exception {
        // The key stays held for all the given frames and is released afterwards; hold(s, key, 1)
        // is a one-frame press.
        KeyEventQueue.enqueueKey(key);
        for (int i = 0; i < frames; i++) {
            frame(s);
        }
        KeyEventQueue.releaseKey(key);
    }

    /** Starts with fire, then one alternating press a frame until frames steps from the line. */
    private static void runUp(PlayScreen s, int frames) throws Exception {
        // Six idle frames pass before FIRE starts the run-up.
        for (int i = 0; i < 6; i++) {
            frame(s);
        }
        hold(s, FIRE, 1);
        frame(s);
        assertEquals("fire starts the run-up", 1, s.ball.state);
        // Alternates keys until the ball leaves state 1, or until one more stretch of frames at
        // the current runSpeed would carry it past foulX. With frames 2 it stops two frames'
        // travel short of the line; with 0 it runs until it has passed the line.
        for (int i = 0; s.ball.state == 1 && s.ball.distance + frames * s.ball.runSpeed <= s.ball.foulX; i++) {
            hold(s, i % 2 == 0 ? LEFT : RIGHT, 1);
        }
        assertEquals("a press a frame runs at full speed", s.ball.maxRunSpeed, s.ball.runSpeed);
    }

    /** Plays frames until the attempt is over; returns the ball states seen on the way. */
    private static String land(PlayScreen s) throws Exception {
        String states = "";
        // A state is appended only when it differs from the last one appended. A run of 35 then 41
        // reads " 35 41". The loop gives up after 300 frames, and the assertion below then fails
        // unless the state reached 5.
        for (int i = 0; i < 300; i++) {
            if (!states.endsWith(" " + s.ball.state)) {
                states += " " + s.ball.state;
            }
            if (BaseScreen.state != 1) {
                break;
            }
            frame(s);
        }
        assertEquals("the attempt ends", 5, BaseScreen.state);
        return states;
    }

    private static void assertMark(PlayScreen s) {
        assertFalse(s.ball.foul);
        assertTrue("a mark beyond the line: " + s.moveCount, s.moveCount > 0);
        // The mark in cm is moveCount*100/tileSize; for example, 128 tiles' worth of moves at
        // tileSize 16 would be 800.
        assertEquals("the mark in cm", s.moveCount * 100 / s.tileSize, s.currentScore);
        assertEquals(s.currentScore >= s.targetScore, s.targetReached);
    }

    @Test
    public void longJumpMarksFromTheBoardAndFoulsPastIt() throws Exception {
        // Cleared so that the single-event attempt can be shown to leave it at 0, and the
        // championship attempt to write to it.
        Game.bestScores[2] = 0;
        LongJumpScene s = open(new LongJumpScene(), 2, 1);
        // Stopping two frames short and pressing FIRE takes off in state 35 at the default angle.
        runUp(s, 2);
        hold(s, FIRE, 1);
        assertEquals("fire takes off at the default angle", 35, s.ball.state);
        land(s);
        assertMark(s);
        assertFalse("a flat jump falls short", s.targetReached);
        assertEquals("no record in a single event", 0, Game.bestScores[2]);
        int flat = s.moveCount;

        // In championship mode (0), holding UP for 8 frames puts the ball in state 27 with the
        // angle swinging above 11. The frame after the release jumps, and the longer mark sets a
        // record.
        s = open(new LongJumpScene(), 2, 0);
        runUp(s, 3);
        hold(s, UP, 8);
        assertEquals("holding up swings the angle", 27, s.ball.state);
        assertTrue(s.showHelper && s.angle > 11);
        frame(s);
        assertEquals("letting go jumps", 35, s.ball.state);
        land(s);
        assertMark(s);
        assertTrue(s.moveCount > flat);
        assertTrue("a full run-up and a held angle reach the limit", s.targetReached);
        assertTrue("a record in the championship", s.newBest);
        assertEquals(s.currentScore, Game.bestScores[2]);

        // runUp(s, 0) carries the athlete past the board without a takeoff, which ends in the foul
        // state 2 with no mark.
        s = open(new LongJumpScene(), 2, 1);
        runUp(s, 0);
        land(s);
        assertEquals("running on past the board is a foul", 2, s.ball.state);
        assertTrue(s.ball.foul && s.waiting);
        assertEquals(0, s.moveCount);
        assertFalse(s.targetReached);
    }

    @Test
    public void tripleJumpBouncesTwiceAndMissesWithoutTheTimedPresses() throws Exception {
        // The first attempt takes off but never presses UP on the bounces, and falls short.
        GameScene s = open(new GameScene(), 3, 1);
        runUp(s, 2);
        hold(s, FIRE, 1);
        land(s);
        assertFalse(s.ball.foul);
        assertFalse("untimed bounces fall short", s.targetReached);
        int slow = s.moveCount;

        s = open(new GameScene(), 3, 1);
        runUp(s, 2);
        hold(s, FIRE, 1);
        StringBuffer seen = new StringBuffer();
        // Whenever the ball is in a contact state (28 or 38), UP is pressed in that same frame,
        // and the zone it sets is recorded. No frame cap: the loop relies on the attempt ending.
        while (BaseScreen.state == 1) {
            if (s.ball.state == 28 || s.ball.state == 38) {
                seen.append(s.ball.state).append(' ');
                hold(s, UP, 1);
                seen.append(s.ball.zone).append(' ');
            }
            frame(s);
        }
        assertEquals("up on each contact, at once: the best zone", "28 2 38 2 ", seen.toString());
        assertMark(s);
        assertTrue(s.moveCount > slow);
        assertTrue("hop, step and jump reach the limit", s.targetReached);
    }

    @Test
    public void javelinThrowsAtTheHeldAngleAndFoulsPastTheLine() throws Exception {
        // Holding UP for 10 frames puts the angle between 35 and 55. The flight passes only
        // through states 35 and 41.
        JavelinScene s = open(new JavelinScene(), 4, 1);
        runUp(s, 3);
        hold(s, UP, 10);
        frame(s);
        assertEquals(35, s.ball.state);
        assertTrue(s.angle > 35 && s.angle < 55);
        String states = land(s);
        assertEquals(" 35 41", states);
        assertMark(s);
        assertTrue("a full run-up near 45 degrees reaches the limit", s.targetReached);

        // A run-up that ends past the line, followed by an UP held for 3 frames and released, is a
        // foul with no mark.
        s = open(new JavelinScene(), 4, 1);
        runUp(s, 0);
        hold(s, UP, 3);
        frame(s);
        land(s);
        assertTrue("a throw from past the line is a foul", s.ball.foul && s.waiting);
        assertEquals(0, s.moveCount);
        assertFalse(s.targetReached);
    }

    @Test
    public void tripleJumpSpeedZonesFollowTheDistanceToTheContact() throws Exception {
        GameScene s = open(new GameScene(), 3, 1);
        Field distance = GameScene.class.getDeclaredField("distanceToTarget");
        distance.setAccessible(true);
        Ball b = s.ball;
        // In 16.16: baseSpeed 8.0, with the range running from 0 to 10.0.
        b.baseSpeed = 8 << 16;
        b.minX = 0;
        b.maxX = 10 << 16;
        // distance (16.16) -> zone, speed
        int[][] cases = {{0, 2, 18}, {3 << 15, 2, 15}, {5 << 15, 1, 13}, {3 << 16, 0, 12}, {6 << 16, 0, 8}};
        for (int[] c : cases) {
            // Each case puts the ball back into contact state 28, sets the private distance, and
            // calls handleInput once with UP queued. The queue is cleared afterwards so the next
            // case starts empty.
            b.setState(28);
            distance.setInt(s, c[0]);
            KeyEventQueue.enqueueKey(UP);
            s.handleInput();
            KeyEventQueue.clearQueue();
            assertEquals("zone at " + c[0], c[1], b.zone);
            assertTrue(b.lockedSpeed);
            // The expected speedX is the horizontal part at 45 degrees: the speed times
            // FixedMath.cos(45), computed in long and cast back to int.
            assertEquals("speed at " + c[0], (int) ((long) c[2] * FixedMath.cos(45)), b.speedX);
        }
        b.setState(35);
        KeyEventQueue.enqueueKey(UP);
        s.handleInput();
        KeyEventQueue.clearQueue();
        assertFalse("up in the hop's flight is ignored", b.lockedSpeed);
    }

    @Test
    public void threeAttemptsStartFromTheRunUpThenTheLanesAreRanked() throws Exception {
        // The score total is reset, and the championship setup is written by hand because there is
        // no menu to set it.
        SceneSequencer.totalScore = 0;
        final LongJumpScene s = new LongJumpScene();
        Game.mode = 0;
        SceneSequencer.currentEventId = 2;
        SceneSequencer.eventCategory = 1;
        Thread t = Emulator.play(s);
        for (int a = 0; a < 3; a++) {
            final int attempt = a;
            // attempt matches roundIndex, so each wait is for the rules screen of that attempt.
            Emulator.await("the rules before attempt " + (a + 1), 20,
                    () -> Screen.current == s && BaseScreen.state == 0 && s.roundIndex == attempt);
            Thread.sleep(700);
            Emulator.press(FIRE);
            Emulator.await("the attempt", 10, () -> BaseScreen.state == 1 && s.startEnabled);
            assertEquals("back at the start of the run-up", 0, s.ball.state);
            // Each attempt restarts at startTileX tiles, converted to pixels and then to 16.16.
            assertEquals(s.startTileX * s.tileSize << 16, s.ball.distance);
            // A FIRE to start the run and another to take off at once gives a short jump.
            Emulator.press(FIRE);
            Emulator.press(FIRE);
            Emulator.await("the landing", 10, () -> s.roundIndex > attempt || s.done);
        }
        Emulator.await("the message of a missed target", 10, () -> Screen.current instanceof ChoiceDialog);
        Thread.sleep(500);
        Emulator.press(FIRE);
        t.join(10000);
        assertFalse(t.isAlive());
        assertEquals(3, s.roundIndex);
        // Each of the three short marks adds (0 - 750) * 100 = -75000, for -225000 in all.
        assertEquals("each short mark counts its shortfall in cm", 3 * (0 - 750) * 100, SceneSequencer.totalScore);
        assertRanking(s.ranking, false);

        // The end of a final attempt that reached the target is built by hand. With the countdown
        // at 1, one onTick finishes the event. 800 against a target of 750 adds 50 * 100 = 5000.
        PlayScreen reached = open(new LongJumpScene(), 2, 1);
        reached.anyTargetReached = true;
        reached.roundIndex = 2;
        reached.currentScore = 800;
        reached.moveCount = 128;
        reached.tickCountdown = 1;
        SceneSequencer.totalScore = 0;
        reached.onTick();
        assertTrue(reached.done && reached.exitLoop);
        assertEquals(50 * 100, SceneSequencer.totalScore);
        assertRanking(reached.ranking, true);
    }

    @Test
    public void theHudGroupsTheDigitsOfAScoreInThrees() {
        // The digits are grouped in threes from the right, with dots between the groups.
        assertEquals("1.234.567", Utils.formatThousands(1234567));
    }

    /**
     * ranking[0] is the player's place. A first place means 0, with the three distinct places 0, 1
     * and 2 summing to 3; otherwise the player is 1 to 3, and places such as 1, 2 and 3 sum to 6.
     */
    private static void assertRanking(int[] ranking, boolean first) {
        if (first) {
            assertEquals(0, ranking[0]);
        } else {
            assertTrue(ranking[0] >= 1 && ranking[0] <= 3);
        }
        assertEquals(first ? 3 : 6, ranking[0] + ranking[1] + ranking[2]);
        assertTrue(ranking[0] != ranking[1] && ranking[1] != ranking[2] && ranking[0] != ranking[2]);
    }
}
