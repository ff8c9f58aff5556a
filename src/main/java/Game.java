/**
 * The game thread: loads the shared strips, then runs the main menu
 * (championship, single event, exit) until the player leaves.
 */
public final class Game implements Runnable {

    /** 0 championship, 1 single event. */
    public static int mode;
    public static int selectedEvent, stage, score;

    /** Best times in ms, by event id. */
    public static int[] records = {12000, 17000, 0, 0, 0, 40000, 0, 0, 0};

    /** Best scores, by event id. */
    public static int[] bestScores = {0, 0, 600, 1200, 5000, 0, 150, 0, 0};

    /** commonStrip: frame 3 is the track banner; rulesX: dialog bars; rulesY: event icons. */
    public static BackgroundStrip commonStrip, rulesX, rulesY;

    /** Size hints for {@link Dialog#show}. */
    public static int dialogWidth, dialogHeight;

    public void run() {
        try {
            load();
            while (menu()) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        rulesX = ImageLoader.load("rulesBar.is");
        rulesY = ImageLoader.load("eventIcons.is");
    }

    /**
     * Shows the main menu once and plays the choice.
     *
     * @return false when the player chose exit.
     */
    public static boolean menu() throws Exception {
        int choice = ChoiceDialog.choose(TextUtil.text(0, 0),
                new String[] {TextUtil.text(0, 1), TextUtil.text(0, 2), TextUtil.text(0, 3)}, null,
                Screen.centerX, Screen.centerY, Screen.width - 10, Screen.height - 10, 0, 0, 0);
        if (choice == 2) {
            return false;
        }
        try {
            if (choice == 0) {
                mode = 0;
                score = 0;
                new SceneSequencer().start();
                Dialog.show(TextUtil.text(0, 1), TextUtil.text(0, 11) + " " + score,
                        Screen.centerX, Screen.centerY, dialogWidth, dialogHeight, 0, 0, 0, true);
            } else if (choice == 1) {
                String[] names = new String[7];
                for (int i = 0; i < 7; i++) {
                    names[i] = TextUtil.text(0, 13 + i);
                }
                int event = ChoiceDialog.choose(TextUtil.text(0, 2), names, null,
                        Screen.centerX, Screen.centerY, Screen.width - 10, Screen.height - 10, 0, 0, 0);
                if (event >= 0) {
                    mode = 1;
                    selectedEvent = event;
                    new SceneSequencer().start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
