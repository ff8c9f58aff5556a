/*
 * Runs a side-scrolling race in 16.16 fixed point. run rebuilds the level through updateLevel and
 * initLevel on each pass until done is set, then frees it with releaseLevel. In state 1, each
 * update advances the judge's countdown, the 50 ms clock, the finish order and the false-start
 * check, then ticks the racers and reads input through handleInput. onTick turns failed, timedOut,
 * passCount and newRecord into a retry, an end with result 2 or a plain finish. initLevel reads
 * startColumn, finishColumn, firstColumn, lastColumn, timeLimit and stepOffsets, so these must be
 * set before it runs.
 */
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen2 extends BaseScreen
{
	/**
	 * Four lane y positions in 16.16 built by computeLaneOffsets; index 0 is the player's lane and
	 * rival i stands at index 3 - i. The array is static, so releaseLevel nulls it.
	 */
	public static int[] laneOffsets;

	/**
	 * Start stagger in whole pixels per lane index, shifted to 16.16 when rivals are placed.
	 */
	public int[] stepOffsets;

	public int seconds;

	public int subSeconds;

	public String secondsText;

	public String hundredthsText;

	public int resultSeconds;

	public int resultSubSeconds;

	/**
	 * Qualifying time in milliseconds: finishing under it sets newRecord, and the score is
	 * timeLimit minus elapsed.
	 */
	public int timeLimit;

	/**
	 * Event record split from Game.records, which stores milliseconds.
	 */
	public int bestSeconds;

	public int bestSubSeconds;

	/**
	 * While true the clock does not advance; it is set during the intro, after the player finishes
	 * and on time out.
	 */
	public boolean timeUp;

	public String[] limitTexts;

	public String[] bestTexts;

	public Rival[] rivals;

	/**
	 * Marks rival slots taken by pickRivalSlot; slot i corresponds to lane i + 1.
	 */
	public boolean[] rivalSlotUsed;

	public int judgeX;

	public int judgeY;

	public int judgeWidth;

	public int judgeHeight;

	/**
	 * Set when the clock passes 59 seconds; onTick then ends the event with result 2.
	 */
	public boolean timedOut;

	/**
	 * Race time in milliseconds, advanced by elapsedStep on each updateTimer call while the clock
	 * runs.
	 */
	private int elapsed;

	private int elapsedStep;

	public Player player;

	public Athlete leader, last, current;

	/**
	 * Names ending in Fixed are 16.16; finishX, stopX, firstX and lastX are the same columns times
	 * scale in pixels.
	 */
	public int rivalCount, scale, speedFixed, startXFixed, finishX, finishFixed, stopX, stopFixed, firstX, lastX;

	public int startColumn, finishColumn, firstColumn, lastColumn, trackStart, trackLength, originX, finishCount;

	public int passCount, requiredPasses;

	/**
	 * roundDone is set once the player crosses the finish; failed marks a false start.
	 */
	public boolean roundDone, failed, active;

	/** The power bar box of Utils.drawBar: the player's speed against its top speed. */
	public int[] powerBar;

	/** Seconds and thousandths as two-digit texts: 17, 700 gives "17", "70". */
	public static String[] formatTime(int seconds, int thousandths)
	{
		return new String[] { twoDigits(seconds), twoDigits(thousandths / 10) };
	}

	private static String twoDigits(int n)
	{
		// Pads single digits: 5 gives "05".
		return n < 10 ? "0" + n : "" + n;
	}

	public static int[] splitTime(int ms)
	{
		// 17700 ms gives {17, 700}.
		return new int[] { ms / 1000, ms % 1000 };
	}

	/** Pressing the start key before the gun makes the judge fire it now. */
	public final void playStart()
	{
		// update starts the gun animation when introTicks equals the length of the judge's second
		// part, so clamping to it fires the gun on the next update instead of waiting out the
		// countdown.
		if (introTicks > judgeSprite.partIds[1].length)
			introTicks = judgeSprite.partIds[1].length;
	}

	/** Places not taken at the line (time out, false start) follow the distance covered. */
	public void finishRound()
	{
		// Selection by distance: each pass appends the unranked racer with the largest distance,
		// until finishCount reaches ranking.length. Example: lane 2 already finished, the player
		// at 900 and lane 1 at 950: lane 1 takes the next place, then the player.
		while (finishCount < ranking.length)
		{
			Athlete best = null;
			for (int i = 0; i <= rivals.length; i++)
			{
				Athlete a = i == 0 ? player : rivals[i - 1];
				if (!isRanked(a.lane) && (best == null || ahead(a, best)))
					best = a;
			}
			ranking[finishCount++] = best.lane;
		}
		super.finishRound();
	}

	/** A false start puts the player behind everyone. */
	private boolean ahead(Athlete a, Athlete b)
	{
		if (failed && (a == player || b == player))
			return b == player;
		// Strict comparison, so on a tie the racer already held as best keeps the place.
		return a.distance > b.distance;
	}

	private boolean isRanked(int lane)
	{
		// Scans only the places filled so far.
		for (int p = 0; p < finishCount; p++)
			if (ranking[p] == lane)
				return true;
		return false;
	}

	/** A distance mark every ten metres: m metres at world x. */
	public void paintMarker(Graphics g, int m, int x, int y)
	{
		// y counts up from the bottom of the track, and scrollX turns the world x into a screen x.
		TextUtil.drawText(g, x - scrollX, Screen.height - trackInfo.height - y, -16777183, "" + m);
	}

	/** A run key pressed before the gun is a false start: the pass fails. */
	public void updateRace()
	{
		// The !failed check counts a false start once per pass; finishRound then ranks the player
		// last, and onTick chooses between a retry and the end.
		if (!introDone && pressCount > 0 && !failed)
		{
			failed = true;
			passCount++;
			finishRound();
		}
	}

	/** The player's place, on the first HUD line. */
	public void paintPlace(Graphics g) throws Exception
	{
		// rank is 0-based from countAhead, so the front runner shows as 1 out of rivalCount + 1.
		TextUtil.drawText(g, hudX + 4, hudLine1Y, -16777196, (player.rank + 1) + "/" + (rivalCount + 1));
	}

	/** Each racer's distance as a tick on a line under the HUD. */
	public void drawPositions(Graphics g)
	{
		int y = hudY + hudHeight + 3;
		g.setColor(0xFFFFFF);
		g.drawLine(hudX, y, hudX + hudWidth, y);
		for (int i = 0; i <= rivals.length; i++)
		{
			Athlete a = i == 0 ? player : rivals[i - 1];
			g.setColor(i == 0 ? 0xFF0000 : 0x000000);
			// Computed as hudWidth * distance / finishFixed in long, because distance is 16.16 and
			// the product would overflow int. Distance is capped at the finish so ticks stay on
			// the line. Example: hudWidth 120 and a racer halfway give hudX + 60.
			g.fillRect(hudX + (int) ((long) hudWidth * Math.min(a.distance, finishFixed) / finishFixed), y - 2, 2, 5);
		}
	}

	/**
	 * passCount is reset only once here, so retries started by onTick keep counting up; the
	 * level is rebuilt each pass until done is set.
	 */
	public final void run() throws Exception
	{
		passCount = 0;
		do
		{
			updateLevel();
			super.run();
		}
		while (!done);

		releaseLevel();
	}

	
	public final void updateLevel() throws Exception
	{
		// Base state is reset and resources loaded before initLevel sets every per-pass field
		// again, so each retry starts from fresh values.
		super.resetGame();
		loadResources();
		initLevel();

		Utils.fadeOut(this, 0);
	}

	
	public void initLevel() throws Exception
	{
		// Records are milliseconds per event id: 17700 becomes 17 and 700.
		bestSeconds = Game.records[SceneSequencer.currentEventId] / 1000;
		bestSubSeconds = Game.records[SceneSequencer.currentEventId] % 1000;
		bestTexts = formatTime(bestSeconds, bestSubSeconds);

		newRecord = false;
		roundDone = false;
		failed = false;
		// A failed round ends the event only after passCount reaches this many; before that,
		// onTick leaves done false and the level runs again.
		requiredPasses = 2;
		finishCount = 0;

		super.initLevel();
		// The bar sits below the HUD box and is a third of its width.
		powerBar = Utils.buildBox(hudX + 4, hudY + hudHeight + 6, hudWidth / 3, 4, 0x404040, 0xFF8000, 10);
		Utils.loadWithText("0");

		// Screen offset kept in front of the followed racer; a subclass may overwrite it after
		// this call.
		originX = Screen.viewWidth / 4;

		track = new Scenery(SceneSequencer.eventCategory, SceneSequencer.currentEventId);
		trackInfo = track.info;
		// For tileWidth 40 this is 1310 << 16.
		speedFixed = 1310 * trackInfo.tileWidth / 40 << 16;

		scale = trackInfo.tileWidth;

		computeLaneOffsets();

		// Fixed at three, so pickRivalSlot hands out lanes 1 to 3 and lane 0 stays the player's.
		rivalCount = 3;
		player = new Player(this);

		Utils.loadWithText("5");
		rivals = new Rival[rivalCount];
		rivalSlotUsed = new boolean[rivalCount];

		Utils.loadWithText("6");
		Utils.fillBooleans(rivalSlotUsed, false);

		for (int i = 0; i < rivals.length; i++)
		{
			int lane = pickRivalSlot();
			rivals[i] = new Rival(this, lane);
		}

		Utils.loadWithText("7");

		trackStart = 0;
		trackLength = trackInfo.length;

		// Category 2 starts a third of a tile earlier.
		startXFixed = startColumn * scale << 16;
		if (SceneSequencer.eventCategory == 2)
			startXFixed -= scale / 3 << 16;

		finishX = finishColumn * scale;
		finishFixed = finishX << 16;

		// Ten tiles before the finish; past it, updateRivals switches category 0 rivals to state
		// 12.
		stopX = finishX - 10 * scale;
		stopFixed = stopX << 16;

		firstX = firstColumn * scale;
		lastX = lastColumn * scale;

		player.setPosition(startXFixed, laneOffsets[0]);
		player.setState(0);

		// Rival i goes to lane index 3 - i with the matching stagger: rival 0 uses laneOffsets[3]
		// and stepOffsets[3], and rival 2 uses index 1.
		for (int i = 0; i < rivals.length; i++)
			rivals[i].setPosition(startXFixed + (stepOffsets[4 - (i + 1)] << 16), laneOffsets[4 - (i + 1)]);

		// Starting values only; updateStandings recomputes both on every update.
		leader = player;
		if (rivalCount <= 0)
			last = player;
		else
			last = rivals[0];

		Utils.loadWithText("8");
		// The clock stays frozen at 00:00 until update ends the intro and clears timeUp.
		timeUp = true;
		subSeconds = 0;
		seconds = 0;
		resultSubSeconds = 0;
		resultSeconds = 0;
		hundredthsText = "00";
		secondsText = "00";
		// A timeLimit of 17700 shows as 17:70.
		limitTexts = formatTime(timeLimit / 1000, timeLimit % 1000);

		elapsed = 0;
		// The clock advances 50 ms per updateTimer call.
		elapsedStep = 50;

		judgeSprite = new PlayerSprite("judge");
		judgeSprite.play(0);

		Utils.loadWithText("9");

		// Outside category 2, the judge stands two tiles past the start near the bottom of the
		// track area; in category 2 it sits in a box at the top right, below the HUD.
		if (SceneSequencer.eventCategory != 2)
		{
			judgeSprite.posX = (startXFixed >> 16) + 2 * scale;
			judgeSprite.posY = Screen.height - trackInfo.bottomMargin - 4;
		}
		else
		{
			judgeWidth = judgeSprite.getWidth() * 4;
			judgeHeight = judgeSprite.getHeight();

			judgeX = Screen.viewWidth - judgeWidth - 2;
			judgeY = hudHeight + 2;

			judgeSprite.posX = judgeX + judgeWidth / 2;
			judgeSprite.posY = judgeY + judgeHeight - 1 + judgeSprite.getHeight() / 3;
		}

		judgeSprite.active = true;
	}

	
	public void releaseLevel()
	{
		// References are dropped between System.gc calls. laneOffsets is static, so it is nulled
		// here too and rebuilt by the next initLevel.
		active = false;
		super.release();

		track.release();
		track = null;
		System.gc();

		player.release();
		player = null;
		System.gc();

		for (int i = 0; i < rivals.length; i++)
		{
			rivals[i].release();
			rivals[i] = null;
		}

		rivals = null;
		rivalSlotUsed = null;
		laneOffsets = null;
		stepOffsets = null;
		limitTexts = null;
		bestTexts = null;
		System.gc();
	}

	
	public void scrollTo(int worldX)
	{
		// Keeps the target originX pixels from the left edge, clamped to 0 and to finishX minus
		// half the screen width. Example: originX 60 and worldX 100 give scrollX 40.
		int s = worldX - originX;
		int span = Screen.width / 2;
		if (s < 0)
			s = 0;
		if (s + span > finishX)
			s = finishX - span;
		scrollX = s;
	}


	public final int pickRivalSlot()
	{
		// Try random free slots first, then fall back to the first free one
		int attempts = 0;
		do
		{
			attempts++;
			// A free slot is claimed and returned as slot + 1, because lane 0 belongs to the
			// player.
			int lane = Platform.random(0, rivalCount - 1);
			if (!rivalSlotUsed[lane])
			{
				rivalSlotUsed[lane] = true;
				return lane + 1;
			}
		}
		while (attempts < 20);

		// After twenty misses, the first free slot is taken; 1 is returned when none is free.
		for (int i = 0; i < rivalSlotUsed.length; i++)
			if (!rivalSlotUsed[i])
			{
				rivalSlotUsed[i] = true;
				return i + 1;
			}

		return 1;
	}

	public void computeLaneOffsets()
	{
		// Lane positions in 16.16 fixed point
		laneOffsets = new int[4];
		// Fractions of laneAreaHeight: a height of 74 gives 58, 42, 25 and 9, so lane 0 lies
		// lowest on screen.
		laneOffsets[0] = (58 * trackInfo.laneAreaHeight / 74) << 16;
		laneOffsets[1] = (42 * trackInfo.laneAreaHeight / 74) << 16;
		laneOffsets[2] = (25 * trackInfo.laneAreaHeight / 74) << 16;
		laneOffsets[3] = (9 * trackInfo.laneAreaHeight / 74) << 16;
	}

	public final void findLeader()
	{
		// Strict comparison: on equal distance the player, then the earlier rival, stays leader;
		// inactive rivals are skipped.
		leader = player;
		for (int i = 0; i < rivals.length; i++)
			if (rivals[i].active && rivals[i].distance > leader.distance)
				leader = rivals[i];
	}

	public final void findLastPlace()
	{
		// With <=, a tie hands last place to the later rival.
		last = player;
		for (int i = 0; i < rivals.length; i++)
			if (rivals[i].active && rivals[i].distance <= last.distance)
				last = rivals[i];
	}

	public final void updateStandings()
	{
		findLeader();
		findLastPlace();
	}

	public final void updateTimer()
	{
		// The clock runs only after the intro has cleared timeUp.
		if (!timeUp)
		{
			elapsed += elapsedStep;
			int[] split = splitTime(elapsed);
			seconds = split[0];
			subSeconds = split[1];
			// At elapsed 60000 seconds reads 60, so the race times out, the view stops and
			// finishRound gives the remaining places by distance.
			if (seconds > 59)
			{
				subSeconds = 0;
				seconds = 0;
				timedOut = true;
				stopped = true;
				timeUp = true;
				finishRound();
			}
		}
		else if (!roundDone)
		{
			subSeconds = 0;
			seconds = 0;
		}

		String[] clock = formatTime(seconds, subSeconds);
		secondsText = clock[0];
		hundredthsText = clock[1];
	}


	public final void saveBestTime()
	{
		// Compares milliseconds with the stored record; updateRivals sets resultSeconds and
		// resultSubSeconds from the same elapsed value just before this call.
		if (elapsed < Game.records[SceneSequencer.currentEventId])
		{
			newBest = true;
			bestSeconds = resultSeconds;
			bestSubSeconds = resultSubSeconds;

			Game.records[SceneSequencer.currentEventId] = elapsed;
			bestTexts = formatTime(bestSeconds, bestSubSeconds);
		}
	}

	private void countAhead(Athlete a, int racerCount)
	{
		// rank counts the compared racers with a larger posX, so the front runner gets 0; an equal
		// posX does not count.
		a.rank = 0;
		for (int j = 0; j < racerCount; j++)
		{
			Athlete other;
			if (j == 0)
				other = player;
			else
				other = rivals[j - 1];
			if (other != a && a.posX < other.posX)
				a.rank++;
		}
	}

	public void updateRivals() throws Exception
	{
		// One for the player plus each active rival; countAhead compares against the player and
		// the first racerCount - 1 rivals.
		int racerCount = 1;
		for (int i = 0; i < rivals.length; i++)
			if (rivals[i].active)
				racerCount++;

		for (int k = 0; k < racerCount; k++)
		{
			if (k == 0)
				current = player;
			else
				current = rivals[k - 1];

			// return, not continue: the first inactive racer ends the pass for every later one.
			if (!current.active)
				return;

			countAhead(current, racerCount);

			// Record each lane once in finishing order
			if (current.distance > finishFixed && finishCount < ranking.length)
			{
				if (finishCount != 0)
				{
					boolean add = true;
					for (int p = 0; p < finishCount; p++)
						if (ranking[p] == current.lane)
						{
							add = false;
							break;
						}

					if (add)
					{
						ranking[finishCount] = current.lane;
						finishCount++;
					}
				}
				else
				{
					ranking[finishCount] = current.lane;
					finishCount++;
				}
			}

			// In category 0, rivals past stopFixed enter state 12 unless they are already in 12 or
			// 13.
			if (SceneSequencer.eventCategory == 0)
			{
				if (k != 0 && current.distance > stopFixed && current.action != 12 && current.action != 13)
					current.setState(12);

				// The round ends once last place is past the finish; both sides subtract scrollX,
				// so this compares world positions.
				if (last.posX - scrollX > finishX - scrollX)
					finishRound();

				// When the finish line comes on screen, stopped stops update from moving the
				// viewport.
				if (finishX - scrollX < Screen.width)
					stopped = true;
			}
			else
			{
				// Other categories drain stamina while the racer can act; at zero the player
				// enters state 52 and a rival state 50.
				if (current.canAct())
					current.stamina -= current.drain;

				if (current.stamina <= 0)
				{
					current.stamina = 0;
					if (k == 0)
					{
						if (player.canAct())
							player.setState(52);
					}
					else
						current.setState(50);
				}

				// Clamp at five units past the finish line
				if (current.distance > finishFixed + (5 << 16))
				{
					current.distance = finishFixed + (5 << 16);
					current.setState(51);

					// The round ends only when the player and every other active rival have
					// reached state 51.
					boolean finished = false;
					if (player.action == 51)
					{
						finished = true;
						for (int p = 0; p < rivals.length; p++)
							if (rivals[p] != current && rivals[p].active && rivals[p].action != 51)
							{
								finished = false;
								break;
							}
					}

					if (finished)
						finishRound();
				}
			}

			if (player.distance >= finishFixed)
			{
				// timeUp makes the result count once, on the first update past the line.
				if (!timeUp)
				{
					resultSeconds = seconds;
					resultSubSeconds = subSeconds;

					// Example: a limit of 17700 and elapsed of 16500 give a score of 1200 and
					// newRecord true; a slower time gives a negative score.
					SceneSequencer.totalScore = timeLimit - elapsed;
					newRecord = elapsed < timeLimit;
					if (Game.mode == 0)
						saveBestTime();
				}

				timeUp = true;
				roundDone = true;
			}
		}
	}

	public final void onTick() throws Exception
	{
		// The outcome checks run only on the update where tickCountdown falls to zero.
		if (--tickCountdown == 0)
		{
			if (timedOut)
			{
				Dialog.show(null, TextUtil.text(1, 18), Screen.centerX, Screen.height, Game.dialogWidth, Game.dialogHeight, 0, 2, 0, true);
				// not qualified: the championship ends here
				result = 2;
				done = true;
				exitLoop = true;
				return;
			}

			if (failed)
			{
				// exitLoop without done makes run rebuild the level for another pass.
				if (passCount < requiredPasses)
				{
					exitLoop = true;
					return;
				}

				Dialog.show(null, TextUtil.text(1, 18), Screen.centerX, Screen.height, Game.dialogWidth, Game.dialogHeight, 0, 2, 0, true);
				// not qualified: the championship ends here
				result = 2;
				done = true;
				exitLoop = true;
				return;
			}

			// A finish ends the event. Under the limit nothing more happens; otherwise result is
			// 2, and the dialog appears only in mode 0.
			done = true;
			exitLoop = true;

			if (newRecord)
				return;

			result = 2;
			if (Game.mode == 0)
				Dialog.show(null, TextUtil.text(1, 18), Screen.centerX, Screen.height, Game.dialogWidth, Game.dialogHeight, 0, 2, 0, true);
		}
	}

	
	public void update() throws Exception
	{
		// Play runs in states 1, 4 and 5. Only state 1 runs the countdown, clock, finish checks
		// and false-start check; input is read in states 1 and 5.
		if (state == 1 || state == 4 || state == 5)
		{
			if (!stopped)
				setViewport(player.distance >> 16, player.laneFixed >> 16);

			track.update();

			if (state == 1)
			{
				if (!introDone)
				{
					// The judge's second animation starts the countdown; when introTicks drops
					// below zero the clock starts.
					if (introTicks == judgeSprite.partIds[1].length)
						judgeSprite.play(1);

					if (--introTicks < 0)
					{
						introDone = true;
						timeUp = false;
					}
				}

				// updateTimer runs first, so a finish recorded in updateRivals takes this update's
				// time.
				updateTimer();
				updateRivals();
				updateRace();
			}

			if (player.active)
				player.tick();

			for (int i = 0; i < rivals.length; i++)
				if (rivals[i].active)
					rivals[i].tick();

			if (state == 1 || state == 5)
				handleInput();

			updateStandings();

			for (int i = 0; i < effects.length; i++)
				if (effects[i].active)
				{
					extras[i].update();
					effects[i].update();
				}
		}

		if (judgeSprite.active)
			super.updateJudge();

		super.update();
	}

	public final void paintTimer(Graphics g) throws Exception
	{
		TextUtil.drawText(g, hudX + 4, hudLine2Y, -16777196, secondsText + ":" + hundredthsText);
	}

	
	public final void drawHud(Graphics g) throws Exception
	{
		TextUtil.resetStyle();
		super.drawHud(g);

		if (state == 1 || state == 5 || state == 3)
		{
			if (!failed && !timedOut)
			{
				if (!newBest)
				{
					paintPlace(g);

					if (!failed && !roundDone)
						Utils.drawBar(g, powerBar, player.speed >> 16, player.topSpeed >> 16, false);

					paintTimer(g);

					// Screens 200 pixels wide or less show only the first two characters of each
					// label.
					if (Screen.viewWidth > 200)
					{
						TextUtil.drawText(g, hudX + hudWidth - 2, hudLine1Y, -16777192, TextUtil.text(1, 16) + " " + bestTexts[0] + ":" + bestTexts[1]);
						TextUtil.drawText(g, hudX + hudWidth - 2, hudLine2Y, -16777192, TextUtil.text(1, 15) + " " + limitTexts[0] + ":" + limitTexts[1]);
					}
					else
					{
						TextUtil.drawText(g, hudX + hudWidth - 2, hudLine1Y, -16777192, TextUtil.text(1, 16).substring(0, 2) + " " + bestTexts[0] + ":" + bestTexts[1]);
						TextUtil.drawText(g, hudX + hudWidth - 2, hudLine2Y, -16777192, TextUtil.text(1, 15).substring(0, 2) + " " + limitTexts[0] + ":" + limitTexts[1]);
					}
				}
				else
				{
					// Toggles every ten frames.
					if (frameCount % 10 == 0)
						blinkOn = !blinkOn;

					if (blinkOn)
						TextUtil.drawText(g, hudX + hudWidth / 2, hudY + hudHeight / 2, -16777213, TextUtil.text(1, 14));
					else
						TextUtil.drawText(g, hudX + hudWidth / 2, hudY + hudHeight / 2, -16777213, bestTexts[0] + ":" + bestTexts[1]);
				}
			}
			else
			{
				if (frameCount % 10 == 0)
					blinkAlt = !blinkAlt;

				if (blinkAlt)
				{
					if (failed)
					{
						// The message depends on whether a retry remains.
						if (passCount < requiredPasses)
							TextUtil.drawText(g, hudX + hudWidth / 2, hudY + hudHeight / 2, -16777213, TextUtil.text(1, 21));
						else
							TextUtil.drawText(g, hudX + hudWidth / 2, hudY + hudHeight / 2, -16777213, TextUtil.text(1, 20));
					}
				}
				else if (timedOut)
					TextUtil.drawText(g, hudX + hudWidth / 2, hudLine1Y, -16777199, TextUtil.text(1, 20));
			}
		}
	}

	public void paintMarkers(Graphics g)
	{
		// Columns counted from firstX: one marker every ten tiles, drawn one tile further right.
		// Example: firstX at column 2 puts m = 10 at column 13.
		int firstMeter = firstX / scale;
		int minCol = scrollX / scale;
		int maxCol = (scrollX + Screen.viewWidth) / scale;

		// Draw a marker every ten units within the visible range
		for (int m = minCol - firstMeter; m <= maxCol - firstMeter; m++)
			if (m > 0 && m <= (lastX - firstX) / scale && m % 10 == 0)
				paintMarker(g, m, (firstMeter + m + 1) * scale, 0);
	}

	
	public void paint(Graphics g, boolean opaque) throws Exception
	{
		// Draw order sets the layering. Track, judge and markers lie under the racers, the player
		// is drawn over rivals and extras, and effects and the HUD go on top. The position line is
		// hidden once roundDone is set.
		if (state == 1 || state == 4 || state == 5 || state == 3)
		{
			drawBackdrop(g);

			track.draw(g);

			if (judgeSprite.active)
				judgeSprite.paintAt(g, judgeSprite.posX - scrollX, judgeSprite.posY);

			paintMarkers(g);

			for (int i = 0; i < rivals.length; i++)
				if (rivals[i].active)
					rivals[i].paint(g);

			for (int i = 0; i < extras.length; i++)
				if (extras[i].active)
					extras[i].paint(g);

			if (player.active)
				player.paint(g);

			for (int i = 0; i < effects.length; i++)
				if (effects[i].active)
					effects[i].paint(g);

			drawHud(g);
			if (!roundDone)
				drawPositions(g);
		}

		super.paint(g, opaque);
		Utils.drawTransition(g);
	}

	public void updateSprites()
	{
		// Advances the judge's and active racers' animations, separately from the tick calls in
		// update.
		judgeSprite.update();

		for (int i = 0; i < rivals.length; i++)
			if (rivals[i].active)
				rivals[i].update();

		if (player.active)
			player.update();
	}
}
