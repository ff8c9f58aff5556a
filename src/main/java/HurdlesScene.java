/*
 * Hurdles race on BaseScreen2. It sets the course and a 17.7-second limit before the shared setup,
 * then places seven hurdle lines evenly between start and finish. As the view nears each line,
 * spawnHurdles takes four hurdles from a reusable pool, one per lane. updateHurdleHits knocks a
 * hurdle over on contact and sets the runner to state 18, and rivals may enter state 14 by chance
 * when a hurdle is ahead. paint interleaves each lane's hurdles with its runner by x, and
 * handleInput turns queued key events into player states.
 */
import javax.microedition.lcdui.Graphics;

public final class HurdlesScene extends BaseScreen2
{
	public ToggleWidget[] hurdles;

	public int[] hurdleLines;

	public boolean[] hurdleTriggered;

	private int hurdleSpacing;

	private int hurdlesPerGroup;

	private void initRaceParams()
	{
		startColumn = 2;
		finishColumn = 103;
		firstColumn = startColumn;
		lastColumn = finishColumn;
		// 17700 ms, shown as 17:70.
		timeLimit = 17700;
		// Rival i uses stepOffsets[3 - i].
		stepOffsets = new int[] { 0, 4, 6, 10 };
	}

	
	public final void initLevel() throws Exception
	{
		// Must run first, because super.initLevel reads these columns, the limit and the stagger.
		initRaceParams();
		super.initLevel();

		originX = Screen.viewWidth / 5;
		skyTopColor = 16711680;
		skyColor = 16759901;

		// Seven lines split the course into eighths after two tiles of margin. Example: scale 16
		// gives finishX 1648 and start 32, so spacing is (1648 - 32 - 32) / 8 = 198 and the lines
		// fall at 230 through 1418.
		hurdleSpacing = (finishX - (startXFixed >> 16) - 2 * scale) / 8;
		// Four lanes times one more than the number of spacings that fit in the view: viewWidth
		// 240 with spacing 198 gives 8.
		hurdles = new ToggleWidget[4 * (1 + Screen.viewWidth / hurdleSpacing)];
		for (int i = 0; i < hurdles.length; i++)
			hurdles[i] = new ToggleWidget("hurdle");

		hurdleLines = new int[7];
		hurdleTriggered = new boolean[7];
		for (int i = 0; i < 7; i++)
		{
			hurdleLines[i] = (startXFixed >> 16) + (i + 1) * hurdleSpacing;
			hurdleTriggered[i] = false;
		}

		// Replaces the value set above, so the view keeps the player one player width from the
		// left edge.
		originX = player.getWidth();
		hurdlesPerGroup = 4;
	}

	
	public final void releaseLevel()
	{
		for (int i = 0; i < hurdles.length; i++)
		{
			hurdles[i].release();
			hurdles[i] = null;
		}

		hurdles = null;
		hurdleLines = null;
		hurdleTriggered = null;
		super.releaseLevel();
	}

	private void spawnHurdles() throws Exception
	{
		int ahead = Screen.width / 4;
		// Each line triggers once, when it comes within a quarter screen width past the right edge
		// of the view.
		for (int h = 0; h < hurdleLines.length; h++)
			if (!hurdleTriggered[h] && (scrollX + Screen.viewWidth) + ahead > hurdleLines[h])
			{
				hurdleTriggered[h] = true;

				// One hurdle per lane, reusing the first free slot (or slot 0)
				for (int k = 0; k < hurdlesPerGroup; k++)
				{
					int slot = 0;
					boolean found = false;
					for (int a = 0; a < hurdles.length; a++)
						if (!hurdles[a].active)
						{
							found = true;
							slot = a;
							break;
						}
					if (!found)
						slot = 0;

					hurdles[slot].setSelected(0);
					// Lane k uses laneOffsets[3 - k], the row of rival k, and k = 3 is the
					// player's row; each hurdle is shifted back half a hurdle width per k. The hit
					// and paint code match direction 3 to the player and 0 to 2 to rival indexes.
					hurdles[slot].setPositionAndShow(hurdleLines[h] - k * hurdles[slot].getWidth() / 2, laneOffsets[4 - (k + 1)] >> 16, k);
				}
			}
	}

	private void updateHurdleHits() throws Exception
	{
		for (int h = 0; h < hurdles.length; h++)
		{
			if (hurdles[h].direction == 3)
			{
				// An upright hurdle touched outside state 15 is knocked over and sets the player
				// to state 18.
				if (hurdles[h].selected == 0 && player.action != 15 && player.intersectsSprite(hurdles[h], player.getWidth(), player.getHeight(), hurdles[h].getWidth(), hurdles[h].getHeight()))
				{
					hurdles[h].setSelected(1);
					player.setState(18);
				}
			}
			else
				for (int lane = 0; lane < rivals.length; lane++)
					if (lane == hurdles[h].direction && rivals[lane].active && hurdles[h].posX > rivals[lane].posX)
					{
						if (Platform.random(0, 100) < rivals[lane].hitChance)
						{
							// The overlap test widens the rival by ten times its speed plus offset
							// in whole pixels, so the check looks ahead; a rival that can act then
							// enters state 14.
							int px = 10 * (rivals[lane].speed + rivals[lane].offsetX >> 16);
							if (rivals[lane].canAct() && rivals[lane].intersectsSprite(hurdles[h], rivals[lane].getWidth() + px, rivals[lane].getHeight(), hurdles[h].getWidth(), hurdles[h].getHeight()))
								rivals[lane].setState(14);
						}

						// An upright hurdle reached outside states 14, 15 and 16 falls over and
						// sets the rival to state 18.
						if (hurdles[h].selected == 0 && rivals[lane].action != 15 && rivals[lane].action != 14 && rivals[lane].action != 16 && rivals[lane].intersectsSprite(hurdles[h], rivals[lane].getWidth(), rivals[lane].getHeight(), hurdles[h].getWidth(), hurdles[h].getHeight()))
						{
							hurdles[h].setSelected(1);
							rivals[lane].setState(18);
						}
					}

			hurdles[h].updateVisible();
		}
	}

	
	public final void update() throws Exception
	{
		// Hurdles spawn and collide after the base update for this tick.
		super.update();
		spawnHurdles();
		updateHurdleHits();
	}

	
	public final void paint(Graphics g, boolean opaque) throws Exception
	{
		if (state == 1 || state == 4 || state == 5)
		{
			drawBackdrop(g);
			track.draw(g);
			paintMarkers(g);

			if (judgeSprite.active)
				judgeSprite.paintAt(g, judgeSprite.posX - scrollX, judgeSprite.posY);

			for (int i = 0; i < rivals.length; i++)
			{
				// Per lane, hurdles at or behind the runner are painted before it and those ahead
				// of it after, so the runner overlaps them in order.
				for (int h = 0; h < hurdles.length; h++)
					if (hurdles[h].direction == i && hurdles[h].active && hurdles[h].posX <= rivals[i].posX)
						hurdles[h].paint(g);

				if (rivals[i].active)
					rivals[i].paint(g);

				for (int h = 0; h < hurdles.length; h++)
					if (hurdles[h].direction == i && hurdles[h].active && hurdles[h].posX > rivals[i].posX)
						hurdles[h].paint(g);
			}

			for (int h = 0; h < hurdles.length; h++)
				if (hurdles[h].direction == 3 && hurdles[h].active && hurdles[h].posX <= player.posX)
					hurdles[h].paint(g);

			for (int i = 0; i < extras.length; i++)
				if (extras[i].active)
					extras[i].paint(g);

			if (player.active)
				player.paint(g);

			for (int i = 0; i < effects.length; i++)
				if (effects[i].active)
					effects[i].paint(g);

			for (int h = 0; h < hurdles.length; h++)
				if (hurdles[h].direction == 3 && hurdles[h].active && hurdles[h].posX > player.posX)
					hurdles[h].paint(g);

			drawHud(g);
			// A frame of the common strip is drawn at the bottom: at the left edge on narrow
			// screens, at viewWidth on wide ones.
			if (!Screen.isWide())
				Game.commonStrip.drawFrame(g, 3, 0, Screen.height, -16777180, 0);
			else
				Game.commonStrip.drawFrame(g, 3, Screen.viewWidth, Screen.height, -16777176, 0);
		}

		// The base paint runs here only in states 5 and 0.
		if (state == 5 || state == 0)
			super.paint(g, true);
	}

	
	public final void updateSprites()
	{
		super.updateSprites();
		for (int h = 0; h < hurdles.length; h++)
			hurdles[h].update();
	}

	public final void handleInput() throws Exception
	{
		for (int i = 0; i < KeyEventQueue.queue.length; i++)
		{
			int key = KeyEventQueue.queue[i][0];
			// Each entry holds the key, the event type and a handled count. A -1002 or -1003 event
			// is acted on only while its count is 0, and the count is then raised so it acts once.
			if ((KeyEventQueue.queue[i][1] == -1002 || KeyEventQueue.queue[i][1] == -1003) && KeyEventQueue.queue[i][2] == 0)
			{
				if (key != 20 && key != 53)
				{
					if (isKeyAction(key))
					{
						// Past stopFixed, a ready player without a false start enters state 12
						// once; otherwise the action key sets state 14 if the player can act.
						if (!failed && player.ready && player.distance > stopFixed && player.action != 12 && player.action != 13)
							player.setState(12);
						else if (player.canAct())
							player.setState(14);
					}
					else if (key == 21)
					{
						// Key 21 moves state 1 to 3, clears the queue and stops reading it.
						if (state == 1)
							state = 3;
						KeyEventQueue.clearQueue();
						break;
					}
				}
				else
				{
					// The first press of 20 or 53 leaves state 0 and fires the gun early if the
					// intro is still running; later presses advance the player while it can act.
					if (player.action == 0)
					{
						if (!introDone)
							playStart();
						player.setState(1);
					}
					else if (player.canAct())
						player.advanceTick();
				}

				KeyEventQueue.queue[i][2]++;
			}
			else if (KeyEventQueue.queue[i][1] == -1002)
				KeyEventQueue.queue[i][2]++;
		}

		KeyEventQueue.dropReleased();
	}
}
