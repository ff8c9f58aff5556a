import javax.microedition.lcdui.Graphics;

public abstract class PlayScreen extends BaseScreen {
    public int targetScore;
    public int bestScore;
    public int baseYFixed;
    public int startXFixed;
    public int baseY;
    public int startColumn;
    public int angle;
    public int lives;
    public boolean showHelper;
    public int moveCount;
    public int currentScore;
    public int roundIndex;
    public int roundCount;
    public int pieceX;
    public int pieceY;
    public int pieceSize;
    public int pieceHeight;
    public boolean isMenuOpen;
    public boolean isDialogOpen;

    public final void run() throws Exception {
        shotIndex = 0;
        roundIndex = 0;
        anyTargetReached = false;
        do {
            resetGame();
            super.run();
        } while (!finished);
    }

    public final void resetGame() throws Exception {
        super.resetGame();
        loadAssets();
        initLevel();
        Utils.suspend(this, 0);
    }

    private void initDefaults() {
        spentTicks = 0;
        currentScore = 0;
        moveCount = 0;
        roundCount = 3;
        maxShots = roundCount;
        bestScore = Game.bestScores[Session.currentEventId];
    }

    public void initLevel() throws Exception {
        initDefaults();
        super.initLevel();
        Utils.checkpoint("0");
        timeLeft = 0;
        startX = ScreenSize.width / 4;
        track = new Scenery(Session.eventCategory, Session.currentEventId);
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
        startXFixed = startColumn * tileSize + tileSize / 2 << 16;
        baseY = 35 * trackInfo.height / 66;
        baseYFixed = baseY << 16;
        posYFixed = baseYFixed;
        ball = new Ball(this);
        Utils.checkpoint("5");
        ball.setPosition(posXFixed, posYFixed);
        ball.setState(0);
        Utils.checkpoint("6");
        angle = 11;
        lives = 5;
        judge = new PlayerSprite("judge");
        Utils.checkpoint("7");
        judge.setAnimation(0);
        Utils.checkpoint("8");
        judge.x = (startColumn + 2) * tileSize;
        judge.y = ScreenSize.height - trackInfo.groundHeight + trackInfo.groundHeight / 5;
        pieceSize = ScreenSize.width / 3;
        pieceHeight = pieceSize;
        pieceX = ScreenSize.centerX - pieceSize / 2;
        pieceY = ScreenSize.centerY - pieceHeight;
        judge.active = true;
        waiting = false;
        Utils.checkpoint("9");
    }

    public final void release() {
        super.release();
        track.release();
        track = null;
        ball.release();
        ball = null;
        System.gc();
    }

    public final void updateBestScore() {
        if (currentScore > bestScore) {
            newBest = true;
            bestScore = currentScore;
            Game.bestScores[Session.currentEventId] = bestScore;
        }
    }

    public void updateScore() throws Exception {
        currentScore = moveCount * 100 / tileSize;
        targetReached = currentScore >= targetScore;
        if (!anyTargetReached) {
            anyTargetReached = targetReached;
        }
        if (Game.playMode == 0) {
            updateBestScore();
        }
    }

    public void updateGame() throws Exception {
        if (gameState == 1 || gameState == 4 || gameState == 5) {
            track.update();
            if (gameState == 1) {
                if (!stopped) {
                    timeLeft--;
                    if (timeLeft < 0) {
                        stopped = true;
                    }
                }
                updateScore();
                updateRound();
            }
            if (ball.active && !showHelper) {
                ball.update();
            }
            if (gameState == 1 || gameState == 5) {
                handleInput();
            }
            int i = 0;
            while (i < rings.length) {
                if (rings[i].active) {
                    hurdles[i].update();
                    rings[i].update();
                }
                i++;
            }
        }
        if (judge.active) {
            super.updateJudge();
        }
        super.updateGame();
    }

    public final void onTick() throws Exception {
        tickCountdown--;
        if (tickCountdown == 0) {
            if (!waiting) {
                Session.totalScore = Session.totalScore + ((moveCount - targetScore) * 100);
            }
            roundIndex++;
            if (roundIndex < roundCount) {
                exitLoop = true;
            } else {
                finished = true;
                exitLoop = true;
                if (!anyTargetReached && Game.playMode == 0) {
                    Popup.show(null, Text.get(1, 18), ScreenSize.centerX, ScreenSize.height, Game.messageForeground,
                            Game.messageBackground, 0, 2, 0, true);
                }
            }
            laneOrder[0] = anyTargetReached ? 0 : Platform.random(1, 3);
            int i = 1;
            while (i <= 3) {
                if (i != laneOrder[0]) {
                    laneOrder[1] = i;
                    break;
                } else {
                    i++;
                }
            }
            i = 1;
            while (i <= 3) {
                if (i != laneOrder[0] && i != laneOrder[1]) {
                    laneOrder[2] = i;
                    return;
                }
                i++;
            }
        }
    }

    public final void drawAim(Graphics g) {
        int tipX = (pieceSize * FixedMath.cos(angle)) >> 16;
        int tipY = -((pieceSize * FixedMath.sin(angle)) >> 16);
        g.setColor(3544840);
        g.fillRect(pieceX, pieceY, pieceSize, pieceHeight);
        g.setColor(16728576);
        g.drawArc(pieceX - pieceSize, pieceY, 2 * pieceSize, pieceHeight * 2, 0, 90);
        int i = 0;
        while (i < 4) {
            g.setColor(Utils.shadeColor(16759114, -(i * 10)));
            g.drawLine(pieceX, (pieceY + pieceHeight) + i - 4, pieceX + tipX + i, (pieceY + pieceHeight) + tipY);
            i++;
        }
        g.setColor(16771531);
        g.drawRect(pieceX - 1, pieceY - 1, pieceSize + 2, pieceHeight + 2);
        g.setColor(10059877);
        g.drawRect(pieceX - 2, pieceY - 2, pieceSize + 4, pieceHeight + 4);
        g.setColor(16771531);
        g.drawRect(pieceX - 3, pieceY - 3, pieceSize + 6, pieceHeight + 6);
    }

    public void drawGround(Graphics g) {
        int startTile = minX / tileSize;
        int startX = scrollX / tileSize;
        int endX = (scrollX + ScreenSize.width) / tileSize;
        int i = startX - startTile;
        while (i <= endX - startTile) {
            if (i > 0) {
                drawColumn(g, i, ((startTile + i) * tileSize) + trackInfo.offsetX, trackInfo.height / 6);
            }
            i++;
        }
    }

    public final void drawHud(Graphics g) throws Exception {
        Text.resetStyle();
        super.drawHud(g);
        if (gameState == 1 || gameState == 5 || gameState == 3) {
            if (waiting) {
                if (frameCount % 10 == 0) {
                    blinkOn = !blinkOn;
                }
                if (blinkOn && waiting) {
                    if (shotIndex < maxShots) {
                        Text.draw(g, (boxX + (boxWidth / 2)), (boxY + (boxHeight / 2)), -16777213, Text.get(1, 21));
                    } else {
                        Text.draw(g, (boxX + (boxWidth / 2)), (boxY + (boxHeight / 2)), -16777213, Text.get(1, 20));
                    }
                }
            } else if (newBest) {
                if (frameCount % 10 == 0) {
                    blinkAlt = !blinkAlt;
                }
                if (blinkAlt) {
                    Text.draw(g, (boxX + (boxWidth / 2)), (boxY + (boxHeight / 2)), -16777213, Text.get(1, 14));
                } else {
                    Text.draw(g, (boxX + (boxWidth / 2)), (boxY + (boxHeight / 2)), -16777213, new StringBuffer().append("").append(Utils.formatNumber(bestScore)).toString());
                }
            } else {
                drawTrack(g);
                if (!paused && ball.isReady() && !isMenuOpen && !isDialogOpen) {
                    Utils.drawImage(g, ballBar, ball.xFixed >> 16, ball.yFixed >> 16, false);
                }
                if (currentScore > 0) {
                    Text.draw(g, (boxX + 2) + Text.width("0000"), bottomY, -16777196, new StringBuffer().append("").append(Utils.formatNumber(currentScore)).toString());
                } else {
                    Text.draw(g, (boxX + 2) + Text.width("0000"), bottomY, -16777196, "0");
                }
                if (ScreenSize.width > 200) {
                    Text.draw(g, (boxX + boxWidth) - 2, topY, -16777192, new StringBuffer().append(Text.get(1, 16)).append(" ").append(Utils.formatNumber(bestScore)).toString());
                    Text.draw(g, (boxX + boxWidth) - 2, bottomY, -16777192, new StringBuffer().append(Text.get(1, 15)).append(" ").append(Utils.formatNumber(targetScore)).toString());
                } else {
                    Text.draw(g, (boxX + boxWidth) - 2, topY, -16777192, new StringBuffer().append(Text.get(1, 16).substring(0, 2)).append(" ").append(Utils.formatNumber(bestScore)).toString());
                    Text.draw(g, (boxX + boxWidth) - 2, bottomY, -16777192, new StringBuffer().append(Text.get(1, 15).substring(0, 2)).append(" ").append(Utils.formatNumber(targetScore)).toString());
                }
                Text.draw(g, (boxX + (boxWidth / 2)), topY, -16777192, new StringBuffer().append(roundIndex + 1).append("-").append(roundCount).toString());
            }
            if (showHelper) {
                drawAim(g);
            }
        }
    }

    public void paint(Graphics g, boolean clear) throws Exception {
        if (gameState == 1 || gameState == 4 || gameState == 5 || gameState == 3) {
            g.setColor(bgColor);
            g.fillRect(0, 0, ScreenSize.width, ScreenSize.height - trackInfo.groundHeight);
            drawBackground(g);
            track.draw(g);
            if (judge.active) {
                judge.draw(g, judge.x - scrollX, judge.y);
            }
            drawGround(g);
            int i = 0;
            while (i < hurdles.length) {
                if (hurdles[i].active) {
                    hurdles[i].draw(g);
                }
                i++;
            }
            if (ball.active) {
                ball.draw(g);
            }
            i = 0;
            while (i < rings.length) {
                if (rings[i].active) {
                    rings[i].draw(g);
                }
                i++;
            }
            drawHud(g);
            if (!paused) {
                drawOverlay(g);
            }
        }
        super.paint(g, clear);
    }

    public final void stopAll() {
        if (judge.active) {
            judge.nextFrame();
        }
        if (ball.active) {
            ball.nextFrame();
        }
    }

    public final void setVolume(int vol) {
        KeyQueue.enqueueKey(vol);
    }

    public final void setBrightness(int bri) {
        KeyQueue.releaseKey(bri);
    }
}
