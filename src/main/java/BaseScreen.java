import javax.microedition.lcdui.Graphics;

/**
 * Base of every scene: the frame loop, the scene states, the rules/loading screen, the HUD box,
 * the sky and the camera, the pause menu and the end-of-scene countdown.
 *
 * States: 0 rules/loading, 1 play, 3 pause asked (key 21), 4 waiting for a resume key,
 * 5 round over (onTick runs each frame until the scene leaves its loop).
 */
public abstract class BaseScreen extends Screen2 {
    /**
     * These values are static, so they are shared by every scene and reset by open and resetGame.
     */
    public static int state, frameCount, scrollX, scrollY, pressCount;
    public static boolean armed, toggled;

    /** Places of the athletes (0 is the player), read by SceneSequencer for the podium. */
    public int[] ranking = new int[4];
    /** 2 when the player quit from the pause menu. */
    public int result;
    public int startX, tileSize, stepTiles, stepX, tickCountdown, introTicks;
    public boolean exitLoop, done, stopped, introDone, blinkOn, blinkAlt, newBest, newRecord, won;
    public Scenery track;
    public TrackInfo trackInfo;
    public PlayerSprite judgeSprite;
    public PlayerSprite[] extras, effects;
    public int hudX, hudY, hudWidth, hudHeight, hudLine1Y, hudLine2Y;
    /** Sky colours: the gradient runs from skyTopColor at the top into skyColor. */
    public int skyTopColor, skyColor;

    public void open() {
        result = 0;
        state = 0;
        Utils.stepCount = 0;
        Utils.totalSteps = 10;
        frameCount = 0;
        KeyEventQueue.clearQueue();
    }

    public void close() {
        KeyEventQueue.clearQueue();
        System.gc();
    }

    public void runLoop() throws Exception {
        run();
    }

    /** The frame loop; the rules screen of state 0 waits for a key first. */
    public void run() throws Exception {
        exitLoop = false;
        if (state == 0) {
            // The rules screen polls every 100 ms until a fresh confirm key arrives.
            while (!confirmPressed()) {
                flush();
                Platform.sleep(100L);
            }
            state = 1;
        }
        Utils.fadeIn(this, 0);
        do {
            Platform.startFrame();
            // frameCount wraps to 0 past 10000.
            if (++frameCount > 10000)
                frameCount = 0;
            // The pause menu blocks the loop here until a choice is made.
            if (state == 3)
                pause();
            update();
            flush();
            updateSprites();
            Platform.endFrame();
            Platform.waitFrame(100);
        } while (!exitLoop);
        Utils.fadeOut(this, 0);
    }

    /** The pause menu: go on (then a key resumes) or quit the scene with result 2. */
    private void pause() throws Exception {
        // Clearing the queue on both sides of the menu keeps the menu keys from reaching the
        // scene.
        KeyEventQueue.clearQueue();
        int choice = ChoiceDialog.choose(TextUtil.text(0, 4), new String[] {TextUtil.text(0, 5), TextUtil.text(0, 6)}, null,
                Screen.centerX, Screen.centerY, Screen.width - 20, Screen.height / 2, 0, 0, 0);
        KeyEventQueue.clearQueue();
        // Choice 1 quits: result 2, with done and exitLoop set, ends the loop after this frame.
        if (choice == 1) {
            result = 2;
            done = true;
            exitLoop = true;
            state = 5;
        } else
            state = 4;
    }

    /** True once for a fresh press of 20, 22 or 53. */
    private static boolean confirmPressed() {
        boolean hit = false;
        for (int i = 0; i < KeyEventQueue.queue.length; i++) {
            int key = KeyEventQueue.queue[i][0];
            // A slot whose column 1 is -1001 is skipped. Column 2 counts how many polls have seen
            // a key, so a held key confirms only on its first poll.
            if (KeyEventQueue.queue[i][1] != -1001 && KeyEventQueue.queue[i][2] == 0 && (key == 20 || key == 22 || key == 53))
                hit = true;
            if (KeyEventQueue.queue[i][1] != -1001)
                KeyEventQueue.queue[i][2]++;
        }
        KeyEventQueue.dropReleased();
        return hit;
    }

    public void resetGame() throws Exception {
        state = 0;
        exitLoop = false;
        stopped = false;
        introDone = false;
        newBest = false;
        newRecord = false;
        armed = false;
        toggled = false;
        pressCount = 0;
        scrollX = 0;
        scrollY = 0;
        Utils.stepCount = 0;
        KeyEventQueue.clearQueue();
        Screen.refresh();
    }

    public void loadResources() throws Exception {
    }

    public void initLevel() throws Exception {
        // The scene's length in frames comes from each event's limit; onTick ends the scene when
        // it runs out.
        tickCountdown = SceneSequencer.eventLimits[SceneSequencer.currentEventId];
        introTicks = 20;
        extras = new PlayerSprite[0];
        effects = new PlayerSprite[0];
        int line = TextUtil.textHeight("0");
        hudX = 2;
        hudY = 2;
        hudWidth = Screen.width - 4;
        // The HUD holds two text lines with 2 pixels of padding above and below.
        hudHeight = 2 * line + 4;
        hudLine1Y = hudY + 2;
        hudLine2Y = hudLine1Y + line;
    }

    public void release() {
        if (judgeSprite != null)
            judgeSprite.release();
        judgeSprite = null;
        System.gc();
    }

    /** Per frame: the end countdown in state 5 and the resume key in state 4. */
    public void update() throws Exception {
        if (state == 5)
            onTick();
        else if (state == 4 && confirmPressed())
            state = 1;
    }

    public void handleInput() throws Exception {
    }

    /** The action key (jump, lean, take-off): up or 2. */
    public boolean isKeyAction(int key) {
        return key == 12288 || key == 50;
    }

    public void updateSprites() {
    }

    /** Ends the scene when the countdown that initLevel set runs out. */
    public void onTick() throws Exception {
        // The scene ends on the frame the countdown reaches exactly zero.
        if (--tickCountdown == 0) {
            done = true;
            exitLoop = true;
        }
    }

    public void finishRound() {
        state = 5;
    }

    /** Moves the camera so that x stands at startX; the lanes' band sits on the ground. */
    public void setViewport(int x, int y) {
        scrollTo(x);
        // The y argument does not move the camera: the bottom of the lane area plus its margin
        // stays at the bottom of the screen.
        scrollY = trackInfo.laneAreaHeight + trackInfo.bottomMargin - Screen.height;
    }

    public void scrollTo(int x) {
        // The camera never scrolls left of the world's edge.
        scrollX = Math.max(0, x - startX);
    }

    /** The judge goes back to standing once a signal has been played. */
    public void updateJudge() {
        if (judgeSprite.visible && judgeSprite.sequence != 0)
            judgeSprite.play(0);
    }

    public void drawBackdrop(Graphics g) {
        g.setColor(skyColor);
        g.fillRect(0, 0, Screen.width, Screen.height);
        // The gradient covers only the top quarter; the fill below it shows skyColor.
        Utils.fillGradient(g, 0, 0, Screen.width, Screen.height / 4, 30, skyTopColor, skyColor);
    }

    public void drawHud(Graphics g) throws Exception {
        g.setColor(0xE8E8E8);
        g.fillRect(hudX, hudY, hudWidth, hudHeight);
        g.setColor(0x404040);
        // The width and height less one keep the border inside the filled box.
        g.drawRect(hudX, hudY, hudWidth - 1, hudHeight - 1);
    }

    /** The rules and loading screen in state 0, the resume prompt in state 4, then the fade. */
    public void paint(Graphics g, boolean clear) throws Exception {
        if (state == 0) {
            TextUtil.resetStyle();
            Utils.drawDialog(g, TextUtil.wrapText(TextUtil.text(1, SceneSequencer.currentEventId), Screen.width - Screen.width / 10),
                    Game.rulesBar, Game.eventIcons, SceneSequencer.currentEventId, Utils.shadeColor(16762931, -100), 16762931);
        } else if (state == 4)
            TextUtil.drawText(g, Screen.centerX, Screen.centerY, -16777213, TextUtil.text(0, 5));
        Utils.drawTransition(g);
    }

    public void keyPressed(int keyCode) {
        KeyEventQueue.enqueueKey(keyCode);
    }

    public void keyReleased(int keyCode) {
        KeyEventQueue.releaseKey(keyCode);
    }
}
