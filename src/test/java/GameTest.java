/*
 * Starts the MIDlet AppLink once in the emulator and checks the main menu by its title text. It
 * then follows one path through the menu by key presses, waiting on Screen.current between steps.
 * The methods run in name order because both share the one running MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The MIDlet as the emulator starts it: the main menu, and the menu's choices. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start("AppLink");
    }

    private static void awaitMainMenu() throws Exception {
        Emulator.await("the main menu", 20, new Emulator.Condition() {
            public boolean holds() {
                return Screen.current instanceof ChoiceDialog
                        && TextUtil.text(0, 0).equals(((ChoiceDialog) Screen.current).title);
            }
        });
        // Lets the menu settle for a second before any key is sent.
        Thread.sleep(1000);
    }

    @Test
    public void mainMenuShowsAtStart() throws Exception {
        awaitMainMenu();
        assertTrue(AppLink.midlet != null);
    }

    @Test
    public void menuKeysMoveAndSelectASingleEvent() throws Exception {
        awaitMainMenu();
        // From the main menu, key 16384 then 20 opens the dialog titled text(0, 2). The same two
        // keys there start the hurdles as a single event (mode 1, event 1).
        Emulator.press(16384);
        Emulator.press(20);
        Emulator.await("the event list", 10, new Emulator.Condition() {
            public boolean holds() {
                return Screen.current instanceof ChoiceDialog
                        && TextUtil.text(0, 2).equals(((ChoiceDialog) Screen.current).title);
            }
        });
        Thread.sleep(1000);
        Emulator.press(16384);
        Emulator.press(20);
        Emulator.await("the hurdles", 20, new Emulator.Condition() {
            public boolean holds() {
                return Screen.current instanceof HurdlesScene;
            }
        });
        assertEquals(1, Game.mode);
        assertEquals(1, Game.selectedEvent);
        assertEquals(1, SceneSequencer.currentEventId);
    }
}
