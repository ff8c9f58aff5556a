/*
 * Runs one event as a series of attempts around a ball whose states drive play; subclasses supply
 * launch and drawColumn. run repeats resetGame and the base loop until done, and roundIndex,
 * shotIndex and anyTargetReached carry over between attempts because only run zeroes them. Each
 * frame, update advances the track, derives the score from moveCount, checks whether the ball is
 * down and reads the shared KeyEventQueue. paint then layers sky, scenery, judge, ground, ball,
 * effects and HUD. When the tick countdown expires, onTick credits the attempt, decides whether
 * another follows and fills ranking.
 */
import javax.microedition.lcdui.Graphics;

public abstract class PlayScreen extends BaseScreen {
    /**
     * Set outside this class; updateScore compares currentScore against it, and onTick adds the
     * difference, times 100, to SceneSequencer.totalScore.
     */
    public int targetScore;
    public int bestScore;
    public int baseYFixed;
    public int startXFixed;
    public int baseY;
    /**
     * Tile column of the start; startXFixed is the centre of this tile, and the judge stands two
     * tiles to its right.
     */
    public int startColumn;
    /**
     * Starts at 11 in initLevel; drawAim passes it to FixedMath.cos and sin, and the HUD prints it
     * once the ball state reaches 27.
     */
    public int angle;
    public int lives;
    /**
     * Set when the action key is held with a busy ball; while it is true, update skips ball.update
     * and drawHud draws the aim panel.
     */
    public boolean showHelper;
    /**
     * Turned into score by updateScore as moveCount * 100 / tileSize.
     */
    public int moveCount;
    public int currentScore;
    /**
     * Zero-based attempt number; initLevel does not touch it, so it survives resetGame, and only
     * run and onTick change it.
     */
    public int roundIndex;
    public int roundCount;
    public int pieceX;
    public int pieceY;
    public int pieceSize;
    public int pieceHeight;
    public boolean isMenuOpen;
    public boolean isDialogOpen;
    /**
     * anyTargetReached stays true once any attempt reaches targetScore. waiting copies ball.foul
     * when the ball is done, which withholds that attempt's credit in onTick and makes the HUD
     * blink a message.
     */
    public boolean anyTargetReached, targetReached, paused, waiting;
    public int shotIndex, maxShots, spentTicks, timeLeft, scrollStart, scrollLimit, startTileX, stepXFixed;
    /**
     * minCol and maxCol are tile columns; initLevel multiplies them by tileSize to get the pixel
     * bounds minX and maxX.
     */
    public int minCol, maxCol, minX, maxX, posXFixed, posYFixed;
    public Ball ball;
    /** The power bar box of Utils.drawBar. */
    public int[] powerBar;

    /** False for a moment at the start of each attempt. */
    public boolean startEnabled;

    /** Lets go of the ball at the chosen angle. */
    public abstract void launch() throws Exception;

    /** One frame of the attempt in play: the start delay, then the end once the ball is down. */
    public void updateRound() throws Exception {
        // Counts down to zero and stays there; startEnabled is true only while it is zero, so a
        // run-up cannot begin before then.
        if (introTicks > 0)
            introTicks--;
        startEnabled = introTicks == 0;
        // Once the ball is done, the judge plays sequence 3 after a foul or 2 otherwise. shotIndex
        // becomes the one-based number of the attempt just ended, which drawHud compares with
        // maxShots.
        if (ball.isDone()) {
            waiting = ball.foul;
            shotIndex = roundIndex + 1;
            judgeSprite.setSequence(ball.foul ? 3 : 2, true, false);
            finishRound();
        }
    }

    /** 20 or 5 starts the run-up, then takes off (or throws); the action key held aims, let go it launches; 21 pauses. */
    public void handleInput() throws Exception {
        // Each queue entry holds the key, its status and a count of frames it has been handled;
        // the count separates a first sighting from a repeat.
        for (int i = 0; i < KeyEventQueue.queue.length; i++) {
            int key = KeyEventQueue.queue[i][0];
            int status = KeyEventQueue.queue[i][1];
            // An entry with status -1002 or -1003 seen for the first time (count 0) starts the
            // run-up from ball state 0, but only when startEnabled is set; otherwise it makes a
            // busy ball jump.
            if ((status == -1002 || status == -1003) && KeyEventQueue.queue[i][2] == 0) {
                if (key == 20 || key == 53) {
                    if (ball.state == 0) {
                        if (startEnabled)
                            ball.setState(1);
                    } else if (ball.isBusy())
                        ball.jump();
                }
                // Key 21 moves play (state 1) to state 3, then clears the whole queue and stops
                // scanning, so no other key acts this frame.
                if (key == 21) {
                    if (state == 1)
                        state = 3;
                    KeyEventQueue.clearQueue();
                    break;
                }
                // Bumping the count keeps this entry from being treated as new on the next frame.
                KeyEventQueue.queue[i][2]++;
            } else if (status == -1002) {
                if (isKeyAction(key) && ball.isBusy() && !paused) {
                    ball.setState(27);
                    showHelper = true;
                }
                KeyEventQueue.queue[i][2]++;
            } else if (status == -1003 && isKeyAction(key) && ball.state == 27)
                launch();
        }
        KeyEventQueue.dropReleased();
    }

    /** The angle once chosen. */
    public void drawAngle(Graphics g) throws Exception {
        if (ball.state >= 27)
            TextUtil.drawText(g, hudX + 2, hudLine1Y, -16777196, String.valueOf(angle));
    }

    public void drawOverlay(Graphics g) throws Exception {
        ball.drawMark(g);
    }

    /** Draws ground column i of the marked zone at x; y is the mark's height. */
    public abstract void drawColumn(Graphics g, int i, int x, int y);

    /**
     * The three fields are zeroed once per event. Each pass rebuilds the level through resetGame
     * and plays one attempt in the base loop, and the loop ends once done is set, as onTick does
     * after the last attempt.
     */
    public final void run() throws Exception {
        shotIndex = 0;
        roundIndex = 0;
        anyTargetReached = false;
        do {
            resetGame();
            super.run();
        } while (!done);
    }

    public final void resetGame() throws Exception {
        super.resetGame();
        loadResources();
        initLevel();
        Utils.fadeOut(this, 0);
    }

    private void initDefaults() {
        spentTicks = 0;
        currentScore = 0;
        moveCount = 0;
        // Three attempts per event; maxShots mirrors roundCount so drawHud can tell when the last
        // attempt has been played.
        roundCount = 3;
        maxShots = roundCount;
        // Reloaded from the per-event table on every attempt, so a best saved by updateBestScore
        // carries into the next attempt.
        bestScore = Game.bestScores[SceneSequencer.currentEventId];
    }

    public void initLevel() throws Exception {
        initDefaults();
        super.initLevel();
        powerBar = Utils.buildBox(hudX + 4, hudY + hudHeight + 6, hudWidth / 3, 4, 0x404040, 0xFF8000, 10);
        Utils.loadWithText("0");
        timeLeft = 0;
        startX = Screen.width / 4;
        track = new Scenery(SceneSequencer.eventCategory, SceneSequencer.currentEventId);
        trackInfo = track.info;
        tileSize = trackInfo.tileWidth;
        scrollStart = 0;
        scrollLimit = trackInfo.scrollLimit;
        // positions ending in "Fixed" are 16.16 fixed point
        posXFixed = startTileX * tileSize << 16;
        stepX = stepTiles * tileSize;
        stepXFixed = stepX << 16;
        minX = minCol * tileSize;
        maxX = maxCol * tileSize;
        // Parsed as (startColumn * tileSize + tileSize / 2) << 16, the centre of the start tile:
        // tileSize 16 and startColumn 3 give 48 + 8 = 56 pixels.
        startXFixed = startColumn * tileSize + tileSize / 2 << 16;
        // Ball baseline at 35/66 of the track height, with the division done last: a height of 132
        // gives 70.
        baseY = 35 * trackInfo.height / 66;
        baseYFixed = baseY << 16;
        posYFixed = baseYFixed;
        ball = new Ball(this);
        Utils.loadWithText("5");
        ball.setPosition(posXFixed, posYFixed);
        ball.setState(0);
        Utils.loadWithText("6");
        angle = 11;
        lives = 5;
        judgeSprite = new PlayerSprite("judge");
        Utils.loadWithText("7");
        judgeSprite.play(0);
        Utils.loadWithText("8");
        judgeSprite.posX = (startColumn + 2) * tileSize;
        // The judge's y is a fifth of the ground band below the ground's top: screen height 320
        // and ground 40 give 280 + 8 = 288.
        judgeSprite.posY = Screen.height - trackInfo.groundHeight + trackInfo.groundHeight / 5;
        // The aim panel is a square a third of the screen wide, centred horizontally, with its
        // bottom edge on the screen's centre line.
        pieceSize = Screen.width / 3;
        pieceHeight = pieceSize;
        pieceX = Screen.centerX - pieceSize / 2;
        pieceY = Screen.centerY - pieceHeight;
        judgeSprite.active = true;
        waiting = false;
        Utils.loadWithText("9");
    }

    public final void release() {
        super.release();
        // Track and ball are released and nulled before System.gc, so nothing may touch them after
        // release until initLevel rebuilds them.
        track.release();
        track = null;
        ball.release();
        ball = null;
        System.gc();
    }

    public final void updateBestScore() {
        // Only a strictly higher score counts, so equalling the best does not set newBest.
        if (currentScore > bestScore) {
            newBest = true;
            bestScore = currentScore;
            Game.bestScores[SceneSequencer.currentEventId] = bestScore;
        }
    }

    public void updateScore() throws Exception {
        // Integer division truncates: moveCount 40 with tileSize 16 gives 250.
        currentScore = moveCount * 100 / tileSize;
        targetReached = currentScore >= targetScore;
        if (!anyTargetReached) {
            anyTargetReached = targetReached;
        }
        // Best scores are recorded only when Game.mode is 0.
        if (Game.mode == 0) {
            updateBestScore();
        }
    }

    public void update() throws Exception {
        // States 1, 4 and 5 animate the track. Only state 1 runs the timer, scoring and
        // end-of-attempt check, and input is read in states 1 and 5.
        if (state == 1 || state == 4 || state == 5) {
            track.update();
            if (state == 1) {
                if (!stopped) {
                    // initLevel sets timeLeft to 0, so unless stopped is already set, the first
                    // frame in state 1 takes it to -1 and sets stopped.
                    timeLeft--;
                    if (timeLeft < 0) {
                        stopped = true;
                    }
                }
                updateScore();
                updateRound();
            }
            // The ball stays frozen while the aim panel is showing.
            if (ball.active && !showHelper) {
                ball.update();
            }
            if (state == 1 || state == 5) {
                handleInput();
            }
            int i = 0;
            // extras is read with effects' indices and updated only when the matching effect is
            // active, so it must be at least as long as effects.
            while (i < effects.length) {
                if (effects[i].active) {
                    extras[i].update();
                    effects[i].update();
                }
                i++;
            }
        }
        if (judgeSprite.active) {
            super.updateJudge();
        }
        super.update();
    }

    public final void onTick() throws Exception {
        tickCountdown--;
        if (tickCountdown == 0) {
            if (!waiting) {
                // A foul attempt adds nothing. Otherwise the margin over the target is credited at
                // 100 per point: 250 against 200 adds 5000, and 150 against 200 subtracts 5000.
                SceneSequencer.totalScore = SceneSequencer.totalScore + ((currentScore - targetScore) * 100);
            }
            roundIndex++;
            // With attempts left, only exitLoop is set, so run goes round again; after the last
            // one, done ends run as well.
            if (roundIndex < roundCount) {
                exitLoop = true;
            } else {
                done = true;
                exitLoop = true;
                // In mode 0, finishing every attempt without reaching the target shows a dialog
                // and sets result to 2.
                if (!anyTargetReached && Game.mode == 0) {
                    Dialog.show(null, TextUtil.text(1, 18), Screen.centerX, Screen.height, Game.dialogWidth,
                            Game.dialogHeight, 0, 2, 0, true);
                    // not qualified: the championship ends here
                    result = 2;
                }
            }
            // ranking[0] is 0 when a target was reached, else the value from Platform.random(1,
            // 3). The two loops then put the smallest remaining values of 1..3 into ranking[1] and
            // ranking[2]: with ranking[0] = 2 they give 1 and 3, and with 0 they give 1 and 2.
            ranking[0] = anyTargetReached ? 0 : Platform.random(1, 3);
            int i = 1;
            while (i <= 3) {
                if (i != ranking[0]) {
                    ranking[1] = i;
                    break;
                } else {
                    i++;
                }
            }
            i = 1;
            while (i <= 3) {
                if (i != ranking[0] && i != ranking[1]) {
                    ranking[2] = i;
                    return;
                }
                i++;
            }
        }
    }

    public final void drawAim(Graphics g) {
        int tipX = (pieceSize * FixedMath.cos(angle)) >> 16;
        // Negated because screen y grows downward, so a positive sine raises the tip above the
        // panel's bottom edge.
        int tipY = -((pieceSize * FixedMath.sin(angle)) >> 16);
        g.setColor(3544840);
        g.fillRect(pieceX, pieceY, pieceSize, pieceHeight);
        g.setColor(16728576);
        // The bounding box is centred on the panel's bottom-left corner, so this draws the
        // upper-right quarter circle of radius pieceSize that the aim line starts from.
        g.drawArc(pieceX - pieceSize, pieceY, 2 * pieceSize, pieceHeight * 2, 0, 90);
        int i = 0;
        // Four lines, each offset by one pixel and each passing shadeColor an argument 10 lower,
        // thicken the aim line from the bottom-left corner toward the tip.
        while (i < 4) {
            g.setColor(Utils.shadeColor(16759114, -(i * 10)));
            g.drawLine(pieceX, (pieceY + pieceHeight) + i - 4, pieceX + tipX + i, (pieceY + pieceHeight) + tipY);
            i++;
        }
        g.setColor(16771531);
        // Three nested outlines frame the panel at one, two and three pixels out.
        g.drawRect(pieceX - 1, pieceY - 1, pieceSize + 2, pieceHeight + 2);
        g.setColor(10059877);
        g.drawRect(pieceX - 2, pieceY - 2, pieceSize + 4, pieceHeight + 4);
        g.setColor(16771531);
        g.drawRect(pieceX - 3, pieceY - 3, pieceSize + 6, pieceHeight + 6);
    }

    public void drawGround(Graphics g) {
        // Draws only the tile columns the view covers, numbered from minX's column; columns left
        // of that are skipped. With tileSize 16, minX 32, scrollX 0 and a 176-pixel screen, i runs
        // from -2 to 9, and columns 0 to 9 are drawn at x 32 to 176 plus offsetX.
        int startTile = minX / tileSize;
        // This local startX hides the field of the same name for the rest of the method.
        int startX = scrollX / tileSize;
        int endX = (scrollX + Screen.width) / tileSize;
        int i = startX - startTile;
        while (i <= endX - startTile) {
            if (i >= 0) {
                drawColumn(g, i, ((startTile + i) * tileSize) + trackInfo.offsetX, trackInfo.height / 6);
            }
            i++;
        }
    }

    public final void drawHud(Graphics g) throws Exception {
        TextUtil.resetStyle();
        super.drawHud(g);
        if (state == 1 || state == 5 || state == 3) {
            if (waiting) {
                // The flag flips every 10 frames, which produces the blink.
                if (frameCount % 10 == 0) {
                    blinkOn = !blinkOn;
                }
                if (blinkOn && waiting) {
                    // Text 21 is shown while attempts remain, and text 20 after the last one.
                    if (shotIndex < maxShots) {
                        TextUtil.drawText(g, (hudX + (hudWidth / 2)), (hudY + (hudHeight / 2)), -16777213, TextUtil.text(1, 21));
                    } else {
                        TextUtil.drawText(g, (hudX + (hudWidth / 2)), (hudY + (hudHeight / 2)), -16777213, TextUtil.text(1, 20));
                    }
                }
            } else if (newBest) {
                if (frameCount % 10 == 0) {
                    blinkAlt = !blinkAlt;
                }
                // A new best alternates between text 14 and the best score itself.
                if (blinkAlt) {
                    TextUtil.drawText(g, (hudX + (hudWidth / 2)), (hudY + (hudHeight / 2)), -16777213, TextUtil.text(1, 14));
                } else {
                    TextUtil.drawText(g, (hudX + (hudWidth / 2)), (hudY + (hudHeight / 2)), -16777213, new StringBuffer().append("").append(Utils.formatThousands(bestScore)).toString());
                }
            } else {
                drawAngle(g);
                // The bar shows the integer parts of runSpeed against maxRunSpeed, and only while
                // the ball is ready and no menu or dialog covers play.
                if (!paused && ball.isReady() && !isMenuOpen && !isDialogOpen) {
                    Utils.drawBar(g, powerBar, ball.runSpeed >> 16, ball.maxRunSpeed >> 16, false);
                }
                if (currentScore > 0) {
                    TextUtil.drawText(g, (hudX + 2) + TextUtil.stringWidth("0000"), hudLine2Y, -16777196, new StringBuffer().append("").append(Utils.formatThousands(currentScore)).toString());
                } else {
                    TextUtil.drawText(g, (hudX + 2) + TextUtil.stringWidth("0000"), hudLine2Y, -16777196, "0");
                }
                // Screens 200 pixels wide or less cut the labels to their first two characters.
                if (Screen.width > 200) {
                    TextUtil.drawText(g, (hudX + hudWidth) - 2, hudLine1Y, -16777192, new StringBuffer().append(TextUtil.text(1, 16)).append(" ").append(Utils.formatThousands(bestScore)).toString());
                    TextUtil.drawText(g, (hudX + hudWidth) - 2, hudLine2Y, -16777192, new StringBuffer().append(TextUtil.text(1, 15)).append(" ").append(Utils.formatThousands(targetScore)).toString());
                } else {
                    TextUtil.drawText(g, (hudX + hudWidth) - 2, hudLine1Y, -16777192, new StringBuffer().append(TextUtil.text(1, 16).substring(0, 2)).append(" ").append(Utils.formatThousands(bestScore)).toString());
                    TextUtil.drawText(g, (hudX + hudWidth) - 2, hudLine2Y, -16777192, new StringBuffer().append(TextUtil.text(1, 15).substring(0, 2)).append(" ").append(Utils.formatThousands(targetScore)).toString());
                }
                // Attempt counter, for example "2-3" during the second of three attempts.
                TextUtil.drawText(g, (hudX + (hudWidth / 2)), hudLine1Y, -16777192, new StringBuffer().append(roundIndex + 1).append("-").append(roundCount).toString());
            }
            if (showHelper) {
                drawAim(g);
            }
        }
    }

    public void paint(Graphics g, boolean clear) throws Exception {
        // Painted back to front, so the HUD and overlay land on top of the scene.
        if (state == 1 || state == 4 || state == 5 || state == 3) {
            g.setColor(skyColor);
            g.fillRect(0, 0, Screen.width, Screen.height - trackInfo.groundHeight);
            drawBackdrop(g);
            track.draw(g);
            if (judgeSprite.active) {
                judgeSprite.paintAt(g, judgeSprite.posX - scrollX, judgeSprite.posY);
            }
            drawGround(g);
            int i = 0;
            while (i < extras.length) {
                if (extras[i].active) {
                    extras[i].paint(g);
                }
                i++;
            }
            if (ball.active) {
                ball.draw(g);
            }
            i = 0;
            while (i < effects.length) {
                if (effects[i].active) {
                    effects[i].paint(g);
                }
                i++;
            }
            drawHud(g);
            // The ball's mark is hidden while paused.
            if (!paused) {
                drawOverlay(g);
            }
        }
        super.paint(g, clear);
    }

    /**
     * Advances animation frames, kept apart from the game logic in update.
     */
    public final void updateSprites() {
        if (judgeSprite.active) {
            judgeSprite.update();
        }
        if (ball.active) {
            ball.nextFrame();
        }
    }
}
