/**
 * Shows a podium scene: three athletes chosen by SceneSequencer's place indices stand on a podium
 * beside a judge while a bonus is counted into Game.score, and then the first-place athlete
 * cheers. run loads resources, lays out positions in initLevel and fades in. It then loops one
 * frame at a time through update, flush and updateSprites until exitLoop is set, either by a key
 * in handleInput or when onTick's countdown reaches zero. update counts the score and then drives
 * the cheer through handleSprite, paint draws the scene while state is 1 or 5, and release clears
 * the shared static sprites and podium image.
 */
public final class PodiumScreen extends BaseScreen
{

    public final void run()
        throws Exception
    {
        do
        {
            super.resetGame();
            loadResources();
            initLevel();
            Utils.fadeOut(this, 0);
            // State 1 is set and one update is run before fading in, so paint already draws the
            // podium scene while the fade uncovers it.
            state = 1;
            update();
            Utils.fadeIn(this, 0);
            do
            {
                Platform.startFrame();
                if(++frameCount > 10000)
                    frameCount = 0;
                update();
                flush();
                updateSprites();
                Platform.endFrame();
                Platform.waitFrame(100);
            } while(!exitLoop);
            // Credits the full bonus even when a key ended the screen before update finished
            // counting it up; with startScore 1000 and bonusScore 290 the score becomes 1290.
            Game.score = startScore + bonusScore;
            SceneSequencer.totalScore = 0;
            Utils.fadeOut(this, 0);
        } while(!done);
        release();
    }

    public final void loadResources()
        throws Exception
    {
        super.loadResources();
        Utils.loadWithText("0");
        podium = ImageLoader.load("podium.si");
        Utils.loadWithText("1");
        firstPlaceSprite = new PlayerSprite(SceneSequencer.athleteSprites[7][SceneSequencer.firstPlace]);
        Utils.loadWithText("2");
        secondPlaceSprite = new PlayerSprite(SceneSequencer.athleteSprites[7][SceneSequencer.secondPlace]);
        Utils.loadWithText("3");
        thirdPlaceSprite = new PlayerSprite(SceneSequencer.athleteSprites[7][SceneSequencer.thirdPlace]);
        Utils.loadWithText("4");
        judgeSprite = new PlayerSprite("judge");
        Utils.loadWithText("5");
        firstPlaceSprite.play(standAnimation);
        secondPlaceSprite.play(standAnimation);
        thirdPlaceSprite.play(thirdPlaceAnimation);
        judgeSprite.play(0);
        track = new Scenery(1, 7);
    }

    public final void initLevel()
        throws Exception
    {
        super.initLevel();
        scrollX = 0;
        trackInfo = track.info;
        podiumX = Screen.centerX;
        podiumY = Screen.height - trackInfo.height / 3;
        podiumAnchor = -16777183;
        // Second and third place stand two thirds of the podium frame's size to either side of the
        // centre; with frameSize(0) 60 both offsets are 40.
        leftOffset = 2 * podium.frameSize(0) / 3;
        rightOffset = leftOffset;
        stepHeight = podium.frameHeight(0) / 5;
        firstPlaceSprite.posX = podiumX;
        // First place stands on the podium's top, lowered by one step, and the others one step
        // above its base: with podiumY 200 and frame height 50, stepHeight is 10, first place is
        // at 160 and the others at 190.
        firstPlaceSprite.posY = (podiumY - podium.frameHeight(0)) + stepHeight;
        secondPlaceSprite.posX = podiumX - leftOffset;
        secondPlaceSprite.posY = podiumY - stepHeight;
        thirdPlaceSprite.posX = podiumX + rightOffset;
        thirdPlaceSprite.posY = podiumY - stepHeight;
        // Places the judgeSprite midway between the third-place sprite and the right edge of the screen.
        judgeSprite.posX = Screen.width - (Screen.width - thirdPlaceSprite.posX) / 2;
        judgeSprite.posY = podiumY + 5;
        skyTopColor = 0x200054;
        skyColor = 22156;
        startScore = Game.score;
        // Bonus by place index: 500 when firstPlace is 0, otherwise 250 when secondPlace is 0 and
        // 100 if not, with SceneSequencer.totalScore added in that branch only, so secondPlace 0
        // and totalScore 40 give 290.
        bonusScore = SceneSequencer.firstPlace == 0 ? 500 : (SceneSequencer.secondPlace == 0 ? 250 : 100) + SceneSequencer.totalScore;
        tickCountdown = 10;
    }

    public final void release()
    {
        firstPlaceSprite.release();
        secondPlaceSprite.release();
        thirdPlaceSprite.release();
        thirdPlaceSprite = null;
        secondPlaceSprite = null;
        firstPlaceSprite = null;
        podium = null;
        super.release();
    }

    private void handleSprite(PlayerSprite sprite)
        throws Exception
    {
        if(sprite.visible)
        {
            // When cheering ends, the end animation is played, and when that ends the screen
            // begins to close.
            if(sprite.sequence == cheerAnimation)
                sprite.setSequence(cheerEndAnimation, true, false);
            else
            if(sprite.sequence == cheerEndAnimation)
                finishRound();
        }
    }

    public final void onTick()
        throws Exception
    {
        // The screen closes when this reaches zero, 10 calls after initLevel.
        tickCountdown--;
        if(tickCountdown == 0)
        {
            done = true;
            exitLoop = true;
        }
    }

    public final void update()
        throws Exception
    {
        super.update();
        // Cheer handling starts only after the bonus is counted; because the flag is set further
        // down, the first check runs on the following update.
        if(scoreCounted)
        {
            handleSprite(firstPlaceSprite);
            handleSprite(secondPlaceSprite);
            handleSprite(thirdPlaceSprite);
        }
        // count the bonus up into the score, then start the winner's animation
        if(Game.score < startScore + bonusScore)
            Game.score += bonusScore / 20;
        else
        if(!scoreCounted)
        {
            scoreCounted = true;
            firstPlaceSprite.play(cheerAnimation);
        }
        // Each update adds a twentieth of the bonus: with bonusScore 290 the step is 14, giving
        // 280 after 20 steps and 294 on the 21st, which this clamp cuts back to 290.
        if(Game.score > startScore + bonusScore)
            Game.score = startScore + bonusScore;
        setViewport(0, Screen.centerY);
        track.update();
        handleInput();
    }

    public final void handleInput()
        throws Exception
    {
        int i = 0;
        do
        {
            if(i >= KeyEventQueue.queue.length)
                break;
            int keyCode = KeyEventQueue.queue[i][0];
            // Column 0 of a row is the key code, column 1 an event type and column 2 a count; a
            // row matches on type -1002, or on -1003 while its count is still 0, and raising the
            // count stops a -1003 row from matching again.
            if(KeyEventQueue.queue[i][1] == -1002 || KeyEventQueue.queue[i][1] == -1003 && KeyEventQueue.queue[i][2] == 0)
            {
                // Only key codes 22, 20 and 53 close the screen; other matching keys are just
                // counted.
                if(keyCode == 22 || keyCode == 20 || keyCode == 53)
                {
                    exitLoop = true;
                    done = true;
                    break;
                }
                KeyEventQueue.queue[i][2]++;
            }
            i++;
        } while(true);
        KeyEventQueue.dropReleased();
    }

    public final void drawHud(javax.microedition.lcdui.Graphics g)
        throws Exception
    {
        super.drawHud(g);
        if(state == 1 || state == 5)
            TextUtil.drawText(g, hudX + hudWidth / 2, hudY, -16777199, (new StringBuffer()).append(TextUtil.text(1, 17)).append(" ").append(Game.score).toString());
    }

    public final void paint(javax.microedition.lcdui.Graphics g, boolean flag)
        throws Exception
    {
        if(state == 1 || state == 5)
        {
            g.setColor(skyColor);
            // The flat sky colour covers everything above the track, then the top quarter is
            // overdrawn with a 30-band gradient from skyTopColor down to skyColor.
            g.fillRect(0, 0, Screen.width, Screen.height - trackInfo.height);
            Utils.fillGradient(g, 0, 0, Screen.width, Screen.height / 4, 30, skyTopColor, skyColor);
            track.draw(g);
            podium.drawFrame(g, 0, podiumX, podiumY, podiumAnchor, 0);
            firstPlaceSprite.paint(g);
            secondPlaceSprite.paint(g);
            thirdPlaceSprite.paint(g);
            judgeSprite.paint(g);
            drawHud(g);
        } else
        {
            super.paint(g, flag);
        }
        // The fade overlay is drawn last in both branches, so it covers whatever this frame
        // painted.
        Utils.drawTransition(g);
    }

    public final void updateSprites()
    {
        judgeSprite.update();
        firstPlaceSprite.update();
        secondPlaceSprite.update();
        thirdPlaceSprite.update();
    }

    /**
     * Sequence indices passed to play and setSequence; handleSprite compares them with
     * sprite.sequence.
     */
    private static int thirdPlaceAnimation = 0;
    private static int standAnimation = 0;
    private static int cheerAnimation = 1;
    private static int cheerEndAnimation = 2;
    private static BackgroundStrip podium;
    /**
     * Static, so shared by every PodiumScreen instance until release clears them.
     */
    private static PlayerSprite firstPlaceSprite;
    private static PlayerSprite secondPlaceSprite;
    private static PlayerSprite thirdPlaceSprite;
    private int podiumX;
    private int podiumY;
    private int podiumAnchor;
    private int leftOffset;
    private int rightOffset;
    private int stepHeight;
    private int startScore;
    private int bonusScore;
    private boolean scoreCounted;

}
