/*
 * Checks that a best time loaded from the data file can be overwritten in memory, survives a quit
 * from the 100 m event, and is then read back as the first int of the "records" store, followed by
 * the store's next value of 17000.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The records: installed from the data file, written back to the record store after an event. */
public class RecordsTest {

    @BeforeClass
    public static void startHost() throws Exception {
        Emulator.start(Emulator.Idle.class.getName());
        Game.load();
        Game.loadRecords();
    }

    @Test
    public void aRecordWrittenAfterAnEventIsReadBack() throws Exception {
        assertEquals("the 100 m best time from the data file", 12000, Game.records[0]);
        Game.mode = 0;
        // A value other than the file's 12000 shows that the read-back comes from the store
        // written after the event, not from the data file.
        Game.records[0] = 11111;
        Thread t = Emulator.sequence();
        Emulator.quitTheHundredMetres();
        t.join(20000);
        assertFalse("the championship ends on quit", t.isAlive());

        RecordStorage file = new RecordStorage("records");
        file.load();
        DataInputStream in = file.openInput();
        assertEquals(11111, in.readInt());
        assertEquals(17000, in.readInt());
        in.close();
        file.flush();
    }
}
