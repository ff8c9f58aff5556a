import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the screen and starts the {@link Game} thread once.
 */
public final class AppLink extends MIDlet {

    public static AppLink midlet;

    private Thread game;

    public AppLink() {
        midlet = this;
    }

    protected void startApp() {
        midlet = this;
        // startApp runs again after each resume, so this guard keeps to one screen init and one
        // game thread.
        if (game == null) {
            Screen.init();
            game = new Thread(new Game());
            game.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
