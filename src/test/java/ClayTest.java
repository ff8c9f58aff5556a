/*
 * Drives clay shooting in ThrowScene without the frame loop. Each test opens and initializes a
 * scene, then steps update and updateSprites by hand until introDone. Keys go straight into
 * keyPressed and keyReleased. Private fields such as score, throwObjects, spawnTimer and
 * roundsLeft are read by reflection. An object counts as flying while its slot is active and its
 * status is 0; a hit sets status 1. Game.mode, Game.bestScores and BaseScreen.state are statics
 * shared between tests, so every setup sets the mode and event ids again before building a new
 * scene.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Clay shooting (event 6): the scene's frames are stepped by hand (update, then the sprites, as
 * the frame loop does), and keys go in through the scene's key handlers.
 */
public class ClayTest {

    /**
     * The tests hit direction 4 with LEFT, 5 with FIRE and 6 with RIGHT, and expect every other
     * pairing to score nothing.
     */
    private static final int LEFT = 4096, FIRE = 20, RIGHT = 8192;

    private ThrowScene scene;

    /**
     * The host and the game data are loaded once for the class; each test builds its own scene.
     */
    @BeforeClass
    public static void startHost() throws Exception {
        Emulator.start(Emulator.Idle.class.getName());
        Game.load();
    }

    @Before
    public void openScene() throws Exception {
        // Mode 1 leaves the record table alone; the record test switches to 0 itself.
        Game.mode = 1;
        SceneSequencer.currentEventId = 6;
        SceneSequencer.eventCategory = 3;
        scene = new ThrowScene();
        scene.open();
        scene.initialize();
        // Stepping until introDone means a test's first key reaches the scene while it is playing,
        // not during the intro.
        while (!scene.introDone) {
            frames(1);
        }
    }

    @After
    public void releaseScene() {
        scene.release();
    }

    /**
     * One frame is update and then updateSprites, in that order.
     */
    private void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            scene.update();
            scene.updateSprites();
        }
    }

    /** Taps a key and plays the frames of a throw (throw, check, back to idle). */
    private void tap(int key) throws Exception {
        scene.keyPressed(key);
        scene.keyReleased(key);
        frames(3);
    }

    /**
     * Throws NoSuchFieldException if the private field is renamed, so every test that reads state
     * through it fails at once.
     */
    private Object field(String name) throws Exception {
        Field f = ThrowScene.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(scene);
    }

    private int score() throws Exception {
        return (Integer) field("score");
    }

    private ThrowObject flying() throws Exception {
        // Returns the first active slot with status 0, or null when nothing is in the air; objects
        // that were hit (status 1) are skipped.
        for (ThrowObject o : (ThrowObject[]) field("throwObjects")) {
            if (o.active && o.status == 0) {
                return o;
            }
        }
        return null;
    }

    /** The object in flight, after stepping frames until one is. */
    private ThrowObject inFlight() throws Exception {
        // Gives up after 100 frames and returns whatever flying() gives then, possibly null.
        for (int i = 0; i < 100 && flying() == null; i++) {
            frames(1);
        }
        return flying();
    }

    /** The next object to fly in, so that its flight has just begun. */
    private ThrowObject launched() throws Exception {
        // The loop stops on the first frame on which spawnTimer differs from this snapshot, which
        // the tests take as a new object entering. flying() is then read straight away, so the
        // taps that follow come early in its flight.
        int spawns = (Integer) field("spawnTimer");
        for (int i = 0; i < 100 && spawns == (Integer) field("spawnTimer"); i++) {
            frames(1);
        }
        return flying();
    }

    @Test
    public void aHitWithTheMatchingKeyScoresAndTheWrongKeyDoesNot() throws Exception {
        ThrowObject o = launched();
        // Picks the matching key: direction 4 gives LEFT, 5 gives FIRE, and anything else gives
        // RIGHT.
        int key = o.direction == 4 ? LEFT : o.direction == 5 ? FIRE : RIGHT;
        // The wrong key is FIRE, or LEFT when FIRE is the right one. It must leave the score at 0
        // and the object flying.
        tap(key == FIRE ? LEFT : FIRE);
        assertEquals(0, score());
        assertEquals(0, o.status);
        tap(key);
        // Kind 0 scores 10 and any other kind scores 20.
        assertEquals(o.kind == 0 ? 10 : 20, score());
        assertEquals(1, o.status);
        // Steps up to 40 frames while the hit object is still falling; it must end up inactive,
        // freeing its slot.
        for (int i = 0; i < 40 && o.active && o.status == 1; i++) {
            frames(1);
        }
        assertFalse("the hit object falls out and frees its slot", o.active);
    }

    @Test
    public void eachDirectionIsHitByItsKeyOnly() throws Exception {
        // Nine launches in all: each one's direction is overwritten, then one key is tapped. Only
        // the three pairs on the diagonal may score.
        int[] directions = {4, 5, 6};
        int[] keys = {LEFT, FIRE, RIGHT};
        for (int d = 0; d < 3; d++) {
            for (int k = 0; k < 3; k++) {
                ThrowObject o = launched();
                o.direction = directions[d];
                // The score accumulates over the nine throws, so only the gain from this tap is
                // compared.
                int before = score();
                tap(keys[k]);
                assertEquals("direction " + directions[d] + ", key " + keys[k],
                        d == k ? (o.kind == 0 ? 10 : 20) : 0, score() - before);
            }
        }
    }

    @Test
    public void onlyAScoreAboveTheBestIsARecordInTheChampionship() throws Exception {
        Game.mode = 0;
        // Both the table and the scene's own bestScore field are seeded with 25.
        Game.bestScores[6] = 25;
        Field best = ThrowScene.class.getDeclaredField("bestScore");
        best.setAccessible(true);
        best.set(scene, 25);
        ThrowObject o = launched();
        o.direction = 4;
        // Kind 1 scores 20, which is not above 25, so there is no record. The next hit, of kind 0,
        // brings 10 more: 30 is above 25, so it sets the record and is written to bestScores[6].
        o.kind = 1;
        tap(LEFT);
        assertEquals(20, score());
        assertFalse("20 is below the best of 25", scene.newRecord);
        assertEquals(25, Game.bestScores[6]);
        o = launched();
        o.direction = 4;
        o.kind = 0;
        tap(LEFT);
        assertTrue(scene.newRecord);
        assertEquals(30, Game.bestScores[6]);
    }

    @Test
    public void theRoundEndsWhenTheThrowsRunOut() throws Exception {
        // 35 objects are forced to direction 4 and tapped with FIRE, all misses, so the round ends
        // by count alone. roundsLeft is then 0 while the state is still 1. One more FIRE moves the
        // state to 5, and 40 frames later the scene has left its loop with nothing in the air.
        for (int i = 0; i < 35; i++) {
            inFlight().direction = 4;
            tap(FIRE);
        }
        assertEquals(0, field("roundsLeft"));
        assertEquals(1, BaseScreen.state);
        tap(FIRE);
        assertEquals(5, BaseScreen.state);
        frames(40);
        assertTrue(scene.exitLoop);
        assertTrue(scene.done);
        assertEquals("nothing flies once the round is over", null, flying());
    }
}
