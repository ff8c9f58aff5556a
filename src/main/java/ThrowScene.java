/*
 * Plays a round in which objects launch one at a time from either side and the player throws with
 * direction keys, scoring when the throw kind matches the object's direction. run calls
 * initialize, which loads resources before initLevel so that the player and the counts exist, then
 * super.run, then release. Each update reads fresh presses from KeyEventQueue, spawns or moves
 * objects, checks hits on the throw frame and steps the player animation. finishRound fills the
 * ranking that SceneSequencer reads.
 */
import javax.microedition.lcdui.Graphics;

public final class ThrowScene extends BaseScreen {
    /**
     * 0 means no throw; values 1 to 5 pick which object direction a throw can hit, as matched in
     * checkHits.
     */
    public static int throwKind;
    private BackgroundStrip skyline;
    private PlayerSprite player;
    private int frameTicks;
    private ThrowObject[] throwObjects;
    private int spawnTimer;
	private int maxSpawns,objectCount,roundsLeft,leftX,rightX,
                leftSpawnX,rightSpawnX,groundY,targetScore,bestScore,
                score;

    public final void run() throws Exception{
        won = false;
        initialize();
        super.run();
        release();
    }

    public final void initialize() throws Exception {
        super.resetGame();
        loadResources();
		initLevel();
		
        Utils.loadWithText("9");
        Utils.fadeOut(this,0);
		
        state = 1;
        player.setSequence(0, true, false);  // idle
        update();

    }

    public final void loadResources() throws Exception {
        super.loadResources();
        Utils.loadWithText("0");
        // These counts must be set before initLevel, which derives roundsLeft from maxSpawns.
        maxSpawns=25; objectCount=5;
		skyline=ImageLoader.load("shootingSkyline.is");
		player=new PlayerSprite("playerThrow");
        Utils.loadWithText("1");
        throwObjects = new ThrowObject[objectCount];
        Utils.loadWithText("2");
            for (int i = 0; i < throwObjects.length; i++) {
                throwObjects[i] = new ThrowObject("throwObjects");
                throwObjects[i].init();
            }
        Utils.loadWithText("3");
    }

    public final void initLevel() throws Exception {

        // Allows 35 throws for at most 25 objects, leaving 10 spare shots.
        roundsLeft=maxSpawns + 10;
        spawnTimer=0; throwKind=0; 
        playAnimation(0);

        // These scale with screen width: on a 240-pixel screen leftX is 8 and rightX is 14, and on
        // a 480-pixel screen they are 16 and 28.
        leftX=Screen.width*8/240;
        rightX=Screen.width*14/240;
        leftSpawnX=-10;
        rightSpawnX=Screen.width+10;
        groundY=Screen.playBottom-10;
        frameTicks=0;
        Utils.loadWithText("5");

        super.initLevel();
        Utils.loadWithText("6");

        // child-specific stuff
        skyTopColor = 0x0BACFF;
        skyColor = 0x88D7FF;
        // A score of 190 wins, and the stored best is read from slot 6, the id SceneSequencer uses
        // for this scene.
        targetScore=190; bestScore=Game.bestScores[6]; 
        Utils.loadWithText("7");
        scrollX=0; scrollY=0;
        Utils.loadWithText("8");
        
    }

    public final void release() {
		for(int i=0; i<throwObjects.length; i++){
			throwObjects[i].destroy(); throwObjects[i]=null;	
		}
		throwObjects=null;
		player.release(); player=null;
		skyline=null;	
    }

    public final void resume() throws Exception{
    }

    /**
     * Plays sequence 3 on a win or 4 on a loss, and only a win adds ten times the score to the
     * championship total. The ranking is filled either way, and state 5 stops further spawning and
     * input.
     */
    public final void finishRound() {
        if(won){
            player.setSequence(3,true,false);
            SceneSequencer.totalScore += (10 * score);
        }else
            player.setSequence(4,true,false);

            // rand player-ranking
            ranking[0] = (won) ? 0 : Platform.random(1, 3);
            for (int i = 1; i <= 3; i++)
                if (i != ranking[0]) {
                    ranking[1] = i;
                    break;
                }
            for (int i = 1; i <= 3; i++)
                if (i != ranking[0] && i != ranking[1]) {
                    ranking[2] = i;
                    break;
                }
        state = 5; // round finished
    }

    private void playAnimation(int animId) {
        player.setSequence(animId, true, false);
    }

    /**
     * Runs only on the update where the player is in sequence 1, so each throw is checked once. It
     * scores the first active, not-yet-hit object whose direction matches throwKind, then stops.
     */
    private void checkHits() { boolean hit=false;
        for(int i=0;i<throwObjects.length;i++){
            if(throwObjects[i].active && throwObjects[i].status == 0){ 
                // each flight direction is hit by one throw kind
                switch (throwObjects[i].direction) {
                    case 2:
                        if(throwKind == 4)hit=true;
                    break;
                    case 4:
                        if(throwKind == 1)hit=true;
                    break;
                    case 5:
                        if(throwKind == 2)hit=true;
                    break;
                    case 6:
                        if(throwKind == 3)hit=true;
                    break;
                    case 8:
                        if(throwKind == 5)hit=true;
                    break;

                }if(hit){
                    throwObjects[i].status = 1;
                    throwObjects[i].setState(throwObjects[i].hitState());
                    // Kind 0 is worth 10 and others 20, so 19 kind-0 hits reach the 190 target.
                    score += (throwObjects[i].kind==0)?10:20;
                    break;
                }
            }
        }

        //update game score
        if(Game.mode==0){
            // A new record is flagged once the score passes the stored best, and the best score
            // is overwritten straight away, even mid-round.
            if(score>bestScore){
                newRecord=true;
                Game.bestScores[SceneSequencer.currentEventId]=score;
            }
            // The score only grows, so once the target is reached won stays true; outside mode 0
            // won is never set here.
            won=(score>=targetScore);
        }

    }

/**
 * Launches at most one object into the first inactive slot, on a random side (type 0 from the left
 * with speed 1, type 1 from the right with speed 0) and at a random height between the HUD and
 * groundY.
 */
private void spawnObject() throws Exception {
        for (int idx = 0; idx < throwObjects.length; idx++)
            if (!throwObjects[idx].active) {
                int type, x;
                int startRow;
                int flipped;
                int speed;
                int platformIndex;
                int topX;
                 
                x = (type = Platform.random(0, 1)) == 0 ? leftSpawnX : rightSpawnX;
                startRow= Platform.random(hudY+2*hudHeight, groundY);
				speed = (type==0)? 1 : 0;
                flipped = (Platform.random(0, 10) < 8) ? 0 : 1;
				// platformIndex becomes the object's direction, normally 4 to 6; the mirrored swap
				// of 4 to 8 and 6 to 2 keeps directions in step with the mirrored throw keys.
				platformIndex=Platform.random(4,6);
				// mirrored layout swaps the side directions
				if(Screen.isMirrored()){
					if(platformIndex==4)platformIndex=8;
					else if(platformIndex==6)platformIndex=2;

				}
                // topX drifts one pixel for every three spawns, so a spawnTimer of 12 adds 4 to
                // leftX or rightX.
                topX = (flipped == 0) ? leftX + (spawnTimer/3) : rightX + (spawnTimer/3);
                throwObjects[idx].launch(flipped, x, startRow, topX, 0, speed, platformIndex);
                throwObjects[idx].active = true;
                break;
            }
    }

    /**
     * Steps the throw animation once per update, from 1 to 2 and then back to idle 0, and idle is
     * what lets processInput accept the next throw.
     */
    private void handlePlayerState(){
        if(!player.visible)return;
        switch(player.sequence){
            case 1:
                player.setSequence(2, true, false);
            break;
            case 2:
                player.setSequence(0, true, false);
            break;
            
        }

    }

    /**
     * Spawns only while nothing is active, so objects come one at a time. Counts 0 to 24 launch 25
     * objects, and the next empty moment calls finishRound, whose state 5 keeps it from running
     * again.
     */
    private void updateObjects() throws Exception{
        if(state==1)frameTicks++;
        int activeCount=0;
        for(int i=0;i<throwObjects.length;i++)if(throwObjects[i].active)activeCount++;
        if(activeCount==0 && state==1){
            if(spawnTimer++ < maxSpawns)
                spawnObject();
            else
                finishRound();
        }

        for(int i=0;i<throwObjects.length;i++)
            if(throwObjects[i].active)
                throwObjects[i].move();
    }

    /**
     * At zero the loop flags are set, and only a lost round in championship mode shows the dialog
     * and sets the result.
     */
    public final void onTick() throws Exception {   
        if( --tickCountdown == 0 ){
            exitLoop = true;
            done=true;
            if(won||Game.mode!=0)return;
                Dialog.show(null,TextUtil.text(1,18),Screen.centerX,Screen.height,Game.dialogWidth,Game.dialogHeight,0,2,0,true);
                result=2;   // not qualified: the championship ends here
        }
    }

    /**
     * Input is read only in state 1 after the intro countdown; objects keep moving in states 0 and
     * 5 once the intro is done, and super.update runs in every state.
     */
    public final void update() throws Exception {
        if(state==1||state==0||state==5){
			if(state==1){
				if(!introDone){
					 if(--introTicks<0){introDone=true;player.setSequence(0, true, false);	}

				}else processInput();

			}
			if(introDone)updateObjects();
		
		if (player.visible && player.sequence == 1) 
            checkHits();
        
        handlePlayerState();
		
		}
        super.update();
    }

    public final void drawHud(Graphics graphics) throws Exception {
        super.drawHud(graphics);
		// A new record replaces the four HUD values with one centered line that switches between a
		// label and the score whenever frameCount is a multiple of 10.
		if(state==1||state==5||state==3){
                        String text;
                        if(!newRecord){   
						    text="c"+roundsLeft;
							TextUtil.drawText(graphics,hudX+2,hudLine1Y,-16777196,text);//rounds remaining
							text=""+score;
                            TextUtil.drawText(graphics,hudX+2+TextUtil.stringWidth("0000"),hudLine2Y,-16777196,text);//curr score
							TextUtil.drawText(graphics,hudX+hudWidth-2,hudLine1Y,-16777192,TextUtil.text(1,16)+ " " + bestScore);//high score
							TextUtil.drawText(graphics,hudX+hudWidth-2,hudLine2Y,-16777192,TextUtil.text(1,15)+ " " + targetScore);//target score

                        }else{//blinking label alternating with the score

                        if(frameCount%10==0)
                            blinkOn=!blinkOn;
                        if(blinkOn){
						    text=TextUtil.text(1,14);
                            TextUtil.drawText(graphics,hudX+hudWidth/2,hudLine1Y,-16777199,text);
							
                        }else{
                            text=""+score;
                            TextUtil.drawText(graphics,hudX+hudWidth/2,hudLine1Y,-16777199,text);
        
                        }
                           
                    }
		}
    }
	
	/**
	 * Draws the skyline outward from the center tile that paint already placed, with y holding the
	 * horizontal position. On a 240-wide screen with 50-wide tiles, the left pass draws a tile at
	 * 95 and then the edge piece at 45, and the right pass draws a tile at 145 and then the edge
	 * at 195.
	 */
	public void drawBackdrop(Graphics graphics){
    boolean loaded=false;
    int y=Screen.centerX-skyline.frameSize(1)/2;
			
		// tiles leftwards from the center, ending with the edge piece
		do{
			int auxY=y-skyline.frameSize(1);
			if(auxY>0)
				skyline.drawFrame(graphics,1,y,Screen.height,-16777176,0);
			else{
				skyline.drawFrame(graphics,0,y,Screen.height,-16777176,0);
				loaded=true;
			}y=auxY;
        }while(!loaded);
		
	loaded=false;
	y=Screen.centerX+skyline.frameSize(1)/2;
		
		// tiles rightwards from the center, ending with the mirrored edge piece
		do{
			int auxY=y+skyline.frameSize(1);
			if(auxY<Screen.width)
				skyline.drawFrame(graphics,1,y,Screen.height,-16777180,0);
			else{
				skyline.drawFrame(graphics,0,y,Screen.height,-16777180,2);
				loaded=true;
			}y=auxY;
        }while(!loaded);
	}

    public final void paint(Graphics graphics, boolean clipRgn) throws Exception {

        if(state==1 ||state==4 || state==5 || state==3){

			graphics.setColor(skyColor);
			graphics.fillRect(0,0,Screen.width,Screen.height-skyline.frameHeight(0)+30);
		Utils.fillGradient(graphics,0,0,Screen.width,Screen.height/2,30,skyTopColor,skyColor);//sky gradient
			graphics.setClip(0,0,Screen.width,Screen.height);
			
		skyline.drawFrame(graphics,1,Screen.centerX,Screen.height,-16777183,0);   //background
		drawBackdrop(graphics);

             for (int i = 0; i < throwObjects.length; i++)
                 if (throwObjects[i].active)
                     throwObjects[i].draw(graphics);
    
                // Only objects not yet hit get a shadow, drawn on a fixed line one third of the
                // skyline height above the bottom.
                for (int i = 0; i < throwObjects.length; i++)  //objects still in flight
                    if(throwObjects[i].active && throwObjects[i].status == 0)
						throwObjects[i].drawShadow(graphics,Screen.height-skyline.frameHeight(0)/3);
   
			player.paintAt(graphics,Screen.centerX,Screen.height);
            
            drawHud(graphics); 
             if(!Screen.isMirrored())
                Game.commonStrip.drawFrame(graphics,3,0,Screen.height,-16777180,0); //paves track
             else 
                Game.commonStrip.drawFrame(graphics,3,Screen.width,Screen.height,-16777176,0);  //paves track
		}
        else if ( state == 0){//draw rules

            TextUtil.resetStyle();
            TextUtil.setFont(Palette.colors[0]);
            Utils.drawDialog(graphics,TextUtil.wrapText( TextUtil.text(1,SceneSequencer.currentEventId)
                                             ,Screen.width-Screen.width/10),Game.rulesBar,Game.eventIcons,SceneSequencer.currentEventId,Utils.shadeColor(16762931,-100),16762931);
        }

        Utils.drawTransition(graphics);

    }

     public final void updateSprites(){
        player.update();
		for(int i=0;i<throwObjects.length;i++)
			if(throwObjects[i].active)throwObjects[i].advance();
     }

    /**
     * Acts once per key. A pressed or released slot whose seen-count is zero is fresh, and the
     * increments below make the count nonzero so a held key is not handled again. For example,
     * pressing 52 gives throwKind 1 and a count of 2; the slot is then skipped until its release
     * clears the whole queue.
     */
    private void processInput(){
        for(int i=0; i < KeyEventQueue.queue.length; i++){
            int key=KeyEventQueue.queue[i][0];
            // only fresh presses (or releases) trigger actions
            if((KeyEventQueue.queue[i][1]!=-1002 && KeyEventQueue.queue[i][1]!=-1003) || KeyEventQueue.queue[i][2]!=0) {
                if(KeyEventQueue.queue[i][1]==-1003){
                    if(state==4 && (key==22||key==20||key==53)){
                       state=1;
                       player.setSequence(0, true, false);
                    }
                    KeyEventQueue.clearQueue();
                }

            }else if (key == 21) {
                if(state==1)state=3;
                KeyEventQueue.clearQueue(); break;
            } else {
                // Only the idle sequence accepts a throw, so no throw starts while the previous
                // one is animating; with no throws left, any direction key ends the round.
                if(player.sequence==0){                                          //state filter
					throwKind=0;
					if(!Screen.isMirrored()){
						if(key == 52||key == 4096)throwKind=1;
						else if(key == 53||key == 20)throwKind=2;  
						else if(key == 54||key == 8192)throwKind=3;
					}else{
						if(key == 56||key == 16384)throwKind=5;
						else if(key == 53||key == 20)throwKind=2;  
						else if(key == 50||key == 12288)throwKind=4; 	
					}
					if(throwKind!=0){
						if(roundsLeft > 0) {
							player.setSequence(1, true, false);
							roundsLeft--;
						}else
						  finishRound();
					}	
                }
                KeyEventQueue.queue[i][2]++;
            }KeyEventQueue.queue[i][2]++;
        }
        // A key pressed and released before this call is handled as fresh above and removed here.
        KeyEventQueue.dropReleased();
    }

}
