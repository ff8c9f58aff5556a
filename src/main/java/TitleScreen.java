/*
 * Shows a title screen: a sprite runs across the scenery while a wrapped block of text scrolls up
 * from the bottom of the screen. run drives its own frame loop of update, flush, updateSprites and
 * Platform.waitFrame(100) until handleInput or onTick sets exitLoop. The sprite moves right each
 * update and jumps back to x = -20 once it passes stepX.
 */
import javax.microedition.lcdui.Graphics;

public final class TitleScreen extends BaseScreen {

    /**
     * Static, so release nulls it for every instance, and loadResources must run again before it
     * is used.
     */
    private static PlayerSprite player;
    private String message;
    private int textHeight;
    private int textY;
    private int scrollSpeed;

    public final void run() throws Exception {
        super.resetGame();
        loadResources();
        initLevel();
        // Set after initLevel, so these replace the colours initLevel chose.
        skyTopColor = 15658751;
        skyColor = 16777215;
        Utils.fadeOut(this, 0);
        state = 1;
        // One update before the fade-in places the sprite and view before the first visible frame.
        update();
        Utils.fadeIn(this, 0);
        while (true) {
            Platform.startFrame();
            frameCount++;
            // Wraps to 0 once it passes 10000.
            if (frameCount > 10000) {
                frameCount = 0;
            }
            update();
            flush();
            updateSprites();
            Platform.endFrame();
            Platform.waitFrame(100);
            if (exitLoop) {
                break;
            }
        }
        Utils.fadeOut(this, 0);
        release();
    }

    public final void loadResources() throws Exception {
        Utils.loadWithText("0");
        super.loadResources();
        track = new Scenery(0, 0);
        Utils.loadWithText("5");
        // The sprite is a ToggleWidget built from athleteSprites[8][0].
        player = new ToggleWidget(SceneSequencer.athleteSprites[8][0]);
        Utils.loadWithText("6");
    }

    public final void initLevel() throws Exception {
        super.initLevel();
        Utils.loadWithText("7");
        startX = Screen.width / 3;
        trackInfo = track.info;
        player.posX = -20;
        player.posY = trackInfo.height / 2;
        skyTopColor = 2097236;
        skyColor = 22156;
        message = TextUtil.wrapText(new StringBuffer().append(TextUtil.text(1, 19)).append("~~~~~~~~").append(TextUtil.text(0, 0)).append("~~").append(TextUtil.text(0, 12)).append("~~").append(TextUtil.text(0, 0)).toString(), Screen.width - 10);
        textHeight = TextUtil.textHeight(message);
        // The text starts just below the screen and rises scrollSpeed pixels per paint.
        textY = Screen.height;
        scrollSpeed = 2;
        Utils.loadWithText("8");
        stopped = true;
        player.play(4);
        Utils.loadWithText("9");
        Platform.playMusic(Sounds.tracks[0], true);
        tileSize = trackInfo.tileWidth;
        // 103 tiles: with a tile width of 16, the sprite wraps after 1648 pixels.
        stepTiles = 103;
        stepX = stepTiles * tileSize;
    }

    public final void release() {
        player.release();
        player = null;
        super.release();
    }

    public final void onTick() throws Exception {
        tickCountdown--;
        if (tickCountdown == 0) {
            done = true;
            exitLoop = true;
        }
    }

    public final void update() throws Exception {
        super.update();
        setViewport(player.posX, player.posY);
        track.update();
        handleInput();
        // 5 pixels per update.
        player.posX = player.posX + 5;
        if (player.posX > stepX) {
            resetScroll();
        }
    }

    public final void handleInput() throws Exception {
        int i = 0;
        while (i < KeyEventQueue.queue.length) {
            int key = KeyEventQueue.queue[i][0];
            // Any entry with status -1002, or a -1003 entry seen for the first time, is examined;
            // keys 22, 20 and 53 end the screen, and other keys have their count bumped.
            if (KeyEventQueue.queue[i][1] == -1002 || (KeyEventQueue.queue[i][1] == -1003 && KeyEventQueue.queue[i][2] == 0)) {
                if (key == 22 || key == 20 || key == 53) {
                    exitLoop = true;
                    done = true;
                    break;
                } else {
                    KeyEventQueue.queue[i][2] = KeyEventQueue.queue[i][2] + 1;
                }
            }
            i++;
        }
        KeyEventQueue.dropReleased();
    }

    private void resetScroll() {
        player.posX = -20;
    }

    private void drawMessage(Graphics g) throws Exception {
        TextUtil.resetStyle();
        // Scrolling happens in paint, so its speed follows paint calls; once the text's bottom
        // edge passes the top of the screen, it stops moving and is no longer drawn.
        if (textY + textHeight > 0) {
            textY -= scrollSpeed;
            TextUtil.drawText(g, Screen.centerX, textY, -16777199, message);
        }
    }

    public final void paint(Graphics g, boolean clear) throws Exception {
        if (state == 1 || state == 5) {
            g.setColor(skyColor);
            // The sky fill stops above a band of trackInfo.height pixels at the bottom of the
            // screen.
            g.fillRect(0, 0, Screen.width, Screen.height - trackInfo.height);
            // The top quarter of the screen gets a gradient from skyTopColor into skyColor.
            Utils.fillGradient(g, 0, 0, Screen.width, Screen.height / 4, 30, skyTopColor, skyColor);
            track.draw(g);
            // Subtracting the scroll from the world position gives screen coordinates.
            player.paintAt(g, player.posX - scrollX, player.posY - scrollY);
            drawMessage(g);
        }
        super.paint(g, clear);
    }

    public final void updateSprites() {
        player.update();
    }
}
