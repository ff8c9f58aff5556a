/*
 * Starts AppLink once and walks two main-menu entries by key presses: the one reached by
 * choose(2), which lists the JAD's links, and the one reached by choose(3), which shows a scores
 * list fetched from a local server process. awaitDialog waits for a ChoiceDialog with a given
 * title, then reads its private items by reflection. Tests run in name order (a_, then b_) on the
 * one MIDlet. choose first waits for the main menu's title, so every step starts from the menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's share entry (the JAD's links) and scores entry (the stand-in scores server). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LinksTest {

    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start("AppLink");
    }

    /** Waits for a ChoiceDialog titled title and returns its items. */
    private static String[] awaitDialog(final String title) throws Exception {
        Emulator.await("the dialog " + title, 20, new Emulator.Condition() {
            public boolean holds() {
                return Screen.current instanceof ChoiceDialog && title.equals(((ChoiceDialog) Screen.current).title);
            }
        });
        Thread.sleep(1000);
        Field items = ChoiceDialog.class.getDeclaredField("items");
        items.setAccessible(true);
        return (String[]) items.get(Screen.current);
    }

    /** From the main menu, moves down to an entry and selects it. */
    private static void choose(int downs) throws Exception {
        // Waits for the main menu, presses key 16384 downs times, then presses 20.
        awaitDialog(TextUtil.text(0, 0));
        for (int i = 0; i < downs; i++) {
            Emulator.press(16384);
        }
        Emulator.press(20);
    }

    @Test
    public void a_shareEntryListsTheJadLinks() throws Exception {
        choose(2);
        String[] links = awaitDialog("Share");
        assertEquals("Project page", links[0]);
        // The list runs from the JAD's first link to the closing item text(0, 10).
        assertEquals(TextUtil.text(0, 10), links[links.length - 1]);
        Emulator.press(20);
        String[] message = awaitDialog("Project page");
        assertEquals("Opening the project page", message[0]);
        Emulator.press(20);
    }

    @Test
    public void b_scoresEntryShowsTheStandInsList() throws Exception {
        try {
            // Binding and closing a ServerSocket checks that the port is free before the server is
            // started on it.
            new ServerSocket(8089).close();
        } catch (Exception e) {
            fail("port 8089 (the JAD's Scores-URL) is busy");
        }
        // Runs stubs/ScoresServer.java with the current JVM's java launcher. Error output is
        // merged, so the first line read is either the server's start message or its error.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/ScoresServer.java", "8089").redirectErrorStream(true).start();
        try {
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            assertTrue("the scores server did not start: " + line, line != null && line.startsWith("scores server"));
            List<String> expected = new ArrayList<String>();
            // The expected list is the trimmed, non-blank lines of stubs/scores.txt.
            for (String s : Files.readAllLines(Paths.get("stubs/scores.txt"))) {
                if (!s.trim().isEmpty()) {
                    expected.add(s.trim());
                }
            }
            choose(3);
            assertArrayEquals(expected.toArray(), awaitDialog(TextUtil.text(0, 8)));
            Emulator.press(20);
            // Removes Jar-Code from the emulator's parsed JAD, to show the same list still loads
            // without that attribute.
            Object emulator = org.microemu.MIDletBridge.getMicroEmulator();
            Field jad = emulator.getClass().getDeclaredField("jad");
            jad.setAccessible(true);
            ((Manifest) jad.get(emulator)).getMainAttributes().remove(new Attributes.Name("Jar-Code"));
            choose(3);
            assertArrayEquals("a JAD without Jar-Code", expected.toArray(), awaitDialog(TextUtil.text(0, 8)));
            Emulator.press(20);
        } finally {
            // The server is destroyed and waited for even when an assertion fails. That frees the
            // port, and the last check runs with no server.
            server.destroy();
            server.waitFor();
        }
        choose(3);
        // With the server gone, the dialog's first item is text(0, 9).
        assertEquals(TextUtil.text(0, 9), awaitDialog(TextUtil.text(0, 8))[0]);
        Emulator.press(20);
    }
}
