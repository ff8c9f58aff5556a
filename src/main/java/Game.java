import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The game thread: loads the shared strips and the records, then runs the main menu
 * (championship, single event, share, scores, exit) until the player leaves.
 */
public final class Game implements Runnable {

    /** 0 championship, 1 single event. */
    public static int mode;
    public static int selectedEvent, stage, score;

    /** Best times in ms, by event id. */
    public static int[] records = {12000, 17000, 0, 0, 0, 40000, 0, 0, 0};

    /** Best scores, by event id. */
    public static int[] bestScores = {0, 0, 600, 1200, 5000, 0, 150, 0, 0};

    /** commonStrip: frame 3 is the track banner; rulesBar and eventIcons: the bars and the icons of the rules screen. */
    public static BackgroundStrip commonStrip, rulesBar, eventIcons;

    /** Size hints for {@link Dialog#show}. */
    public static int dialogWidth, dialogHeight;

    /** The record of the best times and scores in the record store; null until loadRecords. */
    private static RecordStorage recordFile;

    public void run() {
        try {
            // The shared strips and records are loaded before the first menu; the menu repeats
            // until it returns false.
            load();
            loadRecords();
            while (menu()) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The MIDlet is destroyed both after exit and after any uncaught error.
        if (AppLink.midlet != null) {
            AppLink.midlet.notifyDestroyed();
        }
    }

    /** Loads the shared strips and sets the dialog size hints. */
    public static void load() throws Exception {
        Screen.init();
        dialogWidth = Screen.width - 20;
        dialogHeight = Screen.height / 2;
        commonStrip = ImageLoader.load("commonStrip.is");
        rulesBar = ImageLoader.load("rulesBar.is");
        eventIcons = ImageLoader.load("eventIcons.is");
    }

    /**
     * Installs the records data file in the record store when it holds no save, then reads the
     * best times and best scores from it.
     */
    public static void loadRecords() {
        try {
            // On the first run, records.dat is copied into the store, then read like any save.
            if (!RecordStorage.hasSave()) {
                RecordStorage.install("records.dat");
            }
            RecordStorage.init();
            recordFile = new RecordStorage("records");
            recordFile.load();
            DataInputStream in = recordFile.openInput();
            // The file holds nine times, then nine scores. This order and these array lengths must
            // match saveRecords.
            for (int i = 0; i < records.length; i++) {
                records[i] = in.readInt();
            }
            for (int i = 0; i < bestScores.length; i++) {
                bestScores[i] = in.readInt();
            }
            in.close();
            recordFile.flush();
        } catch (Exception e) {
            // After any failure, saving is off for the session, and the arrays keep whatever was
            // read before the failure, or their defaults.
            recordFile = null;
            e.printStackTrace();
        }
    }

    /** Writes the best times and best scores back to the record store. */
    public static void saveRecords() {
        if (recordFile == null) {
            return;
        }
        try {
            recordFile.load();
            DataOutputStream out = recordFile.openOutput();
            for (int i = 0; i < records.length; i++) {
                out.writeInt(records[i]);
            }
            for (int i = 0; i < bestScores.length; i++) {
                out.writeInt(bestScores[i]);
            }
            out.close();
            recordFile.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the main menu once and plays the choice.
     *
     * @return false when the player chose exit.
     */
    public static boolean menu() throws Exception {
        // entries and what each does: 0 championship, 1 single event, 2 exit, 3 share, 4 scores
        String[] entries = new String[5];
        // actions goes with items. The choice is tested against these codes, not against item
        // positions, which shift when share or scores are absent. Exit is always the last entry.
        int[] actions = new int[5];
        int n = 0;
        entries[n] = TextUtil.text(0, 1);
        actions[n++] = 0;
        entries[n] = TextUtil.text(0, 2);
        actions[n++] = 1;
        if (ShareLinks.canShare()) {
            entries[n] = ShareLinks.shareText();
            actions[n++] = 3;
        }
        if (ShareLinks.hasScores()) {
            entries[n] = TextUtil.text(0, 8);
            actions[n++] = 4;
        }
        entries[n] = TextUtil.text(0, 3);
        actions[n++] = 2;
        String[] items = new String[n];
        System.arraycopy(entries, 0, items, 0, n);
        int choice = ChoiceDialog.choose(TextUtil.text(0, 0), items, actions,
                Screen.centerX, Screen.centerY, Screen.width - 10, Screen.height - 10, 0, 0, 0);
        if (choice == 2) {
            return false;
        }
        try {
            if (choice == 0) {
                mode = 0;
                score = 0;
                new SceneSequencer().start();
                // After a championship, the total score it left in score is shown.
                Dialog.show(TextUtil.text(0, 1), TextUtil.text(0, 11) + " " + score,
                        Screen.centerX, Screen.centerY, dialogWidth, dialogHeight, 0, 0, 0, true);
            } else if (choice == 1) {
                String[] names = new String[7];
                for (int i = 0; i < 7; i++) {
                    // The seven event names are texts 13 to 19 of table 0, and the chosen position
                    // becomes selectedEvent.
                    names[i] = TextUtil.text(0, 13 + i);
                }
                int event = ChoiceDialog.choose(TextUtil.text(0, 2), names, null,
                        Screen.centerX, Screen.centerY, Screen.width - 10, Screen.height - 10, 0, 0, 0);
                // A negative result means no event was chosen, and the menu comes back.
                if (event >= 0) {
                    mode = 1;
                    selectedEvent = event;
                    new SceneSequencer().start();
                }
            } else if (choice == 3) {
                share();
            } else if (choice == 4) {
                showScores();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /** Lists the JAD's links; a chosen link shows its message and opens its URL. */
    private static void share() throws Exception {
        int n = ShareLinks.linkCount();
        // One extra entry at the end, text 10, closes the list without opening a link.
        String[] titles = new String[n + 1];
        for (int i = 0; i < n; i++) {
            titles[i] = ShareLinks.getMenuTitle(i);
        }
        titles[n] = TextUtil.text(0, 10);
        int link = ChoiceDialog.choose(ShareLinks.shareText(), titles, null,
                Screen.centerX, Screen.centerY, Screen.width - 10, Screen.height - 10, 0, 0, 0);
        // Only positions below n are links; the last entry does nothing.
        if (link >= 0 && link < n) {
            Dialog.show(ShareLinks.getMenuTitle(link), ShareLinks.getMessage(link),
                    Screen.centerX, Screen.centerY, dialogWidth, dialogHeight, 0, 0, 0, true);
            AppLink.midlet.platformRequest(ShareLinks.getUrl(link));
        }
    }

    /** Shows the online scores, or says there are none when they cannot be fetched. */
    private static void showScores() throws Exception {
        String[] list = ShareLinks.fetchScores(String.valueOf(score), "", 0, 10);
        // A null list means the scores could not be fetched.
        if (list == null) {
            Dialog.show(TextUtil.text(0, 8), TextUtil.text(0, 9),
                    Screen.centerX, Screen.centerY, dialogWidth, dialogHeight, 0, 0, 0, true);
        } else {
            ChoiceDialog.choose(TextUtil.text(0, 8), list, null,
                    Screen.centerX, Screen.centerY, Screen.width - 10, Screen.height - 10, 0, 0, 0);
        }
    }
}
