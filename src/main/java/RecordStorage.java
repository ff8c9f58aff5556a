/*
 * Keeps named data blocks in a record store called "store". Record 1 holds the leading recordSize
 * bytes of a bundled resource, which contain the header, and index entry i lives in record i + 2.
 * install copies the resource into the store, and init reads the header back into the shared
 * static fields; only after init can instances be built. An instance finds its entry by name, then
 * load, openInput, openOutput and flush work on its slot of the shared records cache. Header
 * layout: 5 skipped bytes, entry count, recordSize, index length, then the index bytes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {
    private String name;
    private int recordIndex;
    private ByteArrayOutputStream writeBuffer;
    private static RecordStore store = null;
    private static int count;
    private static int recordSize;
    private static byte[] indexData;
    private static byte[][] records;

    public RecordStorage(String name) throws Exception {
        this.name = name;
        recordIndex = 0;
        writeBuffer = null;
        DataInputStream indexStream = new DataInputStream(new ByteArrayInputStream(indexData));
        int i = 0;
        // Each index entry is a UTF name followed by 6 bytes (an int and a short), which are
        // skipped for names that differ; when no name matches, recordIndex stays 0.
        while (i < count) {
            if (indexStream.readUTF().equals(this.name)) {
                indexStream.readInt();
                indexStream.readShort();
                recordIndex = i;
                break;
            }
            indexStream.skip(6);
            i++;
        }
        indexStream.close();
    }

    public final void load() throws Exception {
        // Entry i is stored as record i + 2 because record 1 holds the header.
        records[recordIndex] = store.getRecord(recordIndex + 2);
    }

    public final void flush() throws Exception {
        if (records[recordIndex] != null) {
            if (writeBuffer != null) {
                byte[] data = writeBuffer.toByteArray();
                // Only the overlap is copied, so the record keeps its size: output longer than the
                // record is cut, and shorter output leaves the record's tail as it was.
                int i = Math.min(data.length, records[recordIndex].length);
                while (--i >= 0) {
                    records[recordIndex][i] = data[i];
                }
                store.setRecord(recordIndex + 2, records[recordIndex], 0, records[recordIndex].length);
                writeBuffer = null;
            }
            // The cached copy is dropped even when nothing was written, so load must run again
            // before the next openInput.
            records[recordIndex] = null;
        }
    }

    public final DataInputStream openInput() throws Exception {
        return new DataInputStream(new ByteArrayInputStream(records[recordIndex]));
    }

    public final DataOutputStream openOutput() throws Exception {
        // Writes go to a fresh buffer and reach the store only in flush.
        writeBuffer = new ByteArrayOutputStream();
        return new DataOutputStream(writeBuffer);
    }

    public static boolean hasSave() throws Exception {
        // Any failure, including a missing store, returns false; after a successful open, the
        // store is closed in finally.
        try {
            openStore(false);
            try {
                if (store.getNumRecords() > 1) {
                    return new String(store.getRecord(1), 0, 5).equals("");
                }
            } finally {
                closeStore();
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static void install(String dataFile) throws Exception {
        openStore(true);
        int numRecords = store.getNumRecords();
        DataInputStream headerStream = Platform.openResource(dataFile);
        headerStream.skip(5);
        count = headerStream.readShort();
        recordSize = headerStream.readShort();
        indexData = new byte[headerStream.readShort()];
        headerStream.readFully(indexData);
        headerStream.close();
        DataInputStream dataStream = Platform.openResource(dataFile);
        byte[] firstRecord = new byte[recordSize];
        dataStream.readFully(firstRecord);
        // A new store gets a 5-byte placeholder first, so the header lands in record 1 and entries
        // start at 2.
        if (numRecords == 0) {
            store.addRecord(new byte[5], 0, 5);
        }
        DataInputStream indexStream = new DataInputStream(new ByteArrayInputStream(indexData));
        for (int i = 0; i < count; i++) {
            indexStream.readUTF();
            indexStream.readInt();
            int length = indexStream.readShort();
            byte[] recordData = new byte[length];
            dataStream.readFully(recordData);
            if (i > 0) {
                // Pauses 250 ms between record writes.
                Platform.sleep(250L);
            }
            // Existing records are overwritten in place, and only missing ones are added.
            if (i + 1 < numRecords) {
                store.setRecord(i + 2, recordData, 0, recordData.length);
            } else {
                store.addRecord(recordData, 0, recordData.length);
            }
        }
        indexStream.close();
        // The header record is written after every entry.
        store.setRecord(1, firstRecord, 0, firstRecord.length);
        dataStream.close();
        closeStore();
    }

    public static void init() throws Exception {
        openStore(false);
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        stream.skip(5);
        count = stream.readShort();
        recordSize = stream.readShort();
        indexData = new byte[stream.readShort()];
        // One slot per entry, each empty until load fills it.
        records = new byte[count][];
        stream.readFully(indexData);
        stream.close();
    }

    private static void openStore(boolean create) throws Exception {
        store = RecordStore.openRecordStore("store", create);
    }

    private static void closeStore() {
        try {
            store.closeRecordStore();
            store = null;
        } catch (Exception e) {
        }
    }
}
