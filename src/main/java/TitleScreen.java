import javax.microedition.lcdui.Graphics;

public final class TitleScreen extends BaseScreen {

    private static PlayerSprite player;
    private String message;
    private int textWidth;
    private int textY;
    private int scrollSpeed;

    public final void run() throws Exception {
        super.resetGame();
        loadAssets();
        initLevel();
        textColor = 15658751;
        bgColor = 16777215;
        Utils.suspend(this, 0);
        gameState = 1;
        updateGame();
        Utils.resume(this, 0);
        while (true) {
            Platform.startFrame();
            frameCount++;
            if (frameCount > 10000) {
                frameCount = 0;
            }
            updateGame();
            flush();
            stopAll();
            Platform.endFrame();
            Platform.waitFrame(100);
            if (exitLoop) {
                break;
            }
        }
        Utils.suspend(this, 0);
        release();
    }

    public final void loadAssets() throws Exception {
        Utils.checkpoint("0");
        super.loadAssets();
        track = new Scenery(0, 0);
        Utils.checkpoint("5");
        player = new ToggleWidget(Session.eventTrackNames[8][0]);
        Utils.checkpoint("6");
    }

    public final void initLevel() throws Exception {
        super.initLevel();
        Utils.checkpoint("7");
        startX = ScreenSize.width / 3;
        trackInfo = track.info;
        player.x = -20;
        player.y = trackInfo.height / 2;
        textColor = 2097236;
        bgColor = 22156;
        message = Text.wrap(new StringBuffer().append(Text.get(1, 19)).append("~~~~~~~~").append(Text.get(0, 0)).append("~~").append(Text.get(0, 12)).append("~~").append(Text.get(0, 0)).toString(), ScreenSize.width - 10);
        textWidth = Text.height(message);
        textY = ScreenSize.height;
        scrollSpeed = 2;
        Utils.checkpoint("8");
        stopped = true;
        player.setAnimation(4);
        Utils.checkpoint("9");
        Platform.playMusic(Sounds.tracks[0], true);
        tileSize = trackInfo.tileWidth;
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
            finished = true;
            exitLoop = true;
        }
    }

    public final void updateGame() throws Exception {
        super.updateGame();
        setViewport(player.x, player.y);
        track.update();
        handleInput();
        player.x = player.x + 5;
        if (player.x > stepX) {
            resetScroll();
        }
    }

    public final void handleInput() throws Exception {
        int i = 0;
        while (i < KeyQueue.queue.length) {
            int key = KeyQueue.queue[i][0];
            if (KeyQueue.queue[i][1] == -1002 || (KeyQueue.queue[i][1] == -1003 && KeyQueue.queue[i][2] == 0)) {
                if (key == 22 || key == 20 || key == 53 || key == 22) {
                    exitLoop = true;
                    finished = true;
                    break;
                } else {
                    KeyQueue.queue[i][2] = KeyQueue.queue[i][2] + 1;
                }
            }
            i++;
        }
        KeyQueue.dropReleased();
    }

    private void drawMessage(Graphics g) throws Exception {
        Text.resetStyle();
        if (textY + textWidth > 0) {
            textY -= scrollSpeed;
            Text.draw(g, ScreenSize.centerX, textY, -16777199, message);
        }
    }

    public final void paint(Graphics g, boolean clear) throws Exception {
        if (gameState == 1 || gameState == 5) {
            g.setColor(bgColor);
            g.fillRect(0, 0, ScreenSize.width, ScreenSize.height - trackInfo.height);
            Utils.fillGradient(g, 0, 0, ScreenSize.width, ScreenSize.height / 4, 30, textColor, bgColor);
            track.draw(g);
            player.draw(g, player.x - scrollX, player.y - scrollY);
            drawMessage(g);
        }
        super.paint(g, clear);
    }

    public final void stopAll() {
        player.nextFrame();
    }
}
