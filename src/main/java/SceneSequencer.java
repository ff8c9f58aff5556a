/**
 * Runs a championship as a chain of scenes. Each pass picks an event id, builds its scene with
 * createScene, opens and starts it, and reads its result and ranking, then closes it and saves
 * records. Ids come from eventSequence, or from Game.selectedEvent in single-event mode, which
 * stops after one scene. start must call resetState first so that the static finished flag and the
 * sequence index begin fresh.
 */
public final class SceneSequencer {
    public static int firstPlace, secondPlace, thirdPlace, totalScore;
    public static String[] athleteNames = {"leander", "pancracio", "talos", "zenos"};
    public static int[] eventLimits = {20, 15, 25, 20, 20, 20, 30, 30, 0};
    public static String[][] athleteSprites = {{"player100m", "pancracio100m", "blonde100m", "brown100m"}, {"playerHurdles", "pancracioHurdles", "blondeHurdles", "brownHurdles"}, {"playerLongJump"}, {"playerTripleJump"}, {"playerJaveling"}, {"playerSwiming", "pancracioSwiming", "blondeSwiming", "brownSwiming"}, {""}, {"playerPodium", "pancracioPodium", "blondePodium", "brownPodium"}, {"playerTripleJump"}};
    /**
     * Scene ids in play order: a 7 between events shows the podium, and the final 8 stops the
     * loop.
     */
    private int[] eventSequence = {0,7,4,7,2,7,1,7,3,7,5,7,6,7,8,};
    public static int[] placePoints = {0,55,40,30};
    public static boolean finished;
    public static int currentEventId, eventCategory;
    private int eventResult;
    public int podiumReached;
    private int sequenceIndex;
    private BaseScreen currentScene;

    public SceneSequencer() throws Exception {
    }
    private void runEvents() throws Exception
    {
        do {
            if(sequenceIndex >= eventSequence.length) {
                finished = true;
                break;
            }

            // in single-event mode the selected event is played
            currentEventId = (Game.mode != 1) ? eventSequence[sequenceIndex] : Game.selectedEvent;
             eventCategory = categoryOf(currentEventId);
            currentScene = createScene(currentEventId);
            currentScene.open();
            currentScene.start();
            eventResult = currentScene.result;
			
			// per scene podium
            if(Game.mode!=1&& currentEventId!=7 && currentEventId!=8){
				firstPlace = currentScene.ranking[0];
				secondPlace = currentScene.ranking[1];
				thirdPlace = currentScene.ranking[2];
			}

            // Result 2 is what a scene sets when the player fails to qualify, which ends the
            // championship early; any other result moves on to the next id.
            if(Game.mode==1 || currentEventId==8 || eventResult==2){
                if(currentEventId==8)
					podiumReached=1;
					
                finished = true;
            }else 
				sequenceIndex++;

            currentScene.close();
            // the best times and scores go back to the record store after each scene
            Game.saveRecords();
			
            currentScene = null;
        } while (!finished);
        System.gc();
    }

    private void resetState() {
        sequenceIndex = 0;
        Game.stage = 0;
        finished = false;
        firstPlace = 0; secondPlace = 1; thirdPlace = 3; podiumReached = 0;
    }

    public final void start() throws Exception {
        resetState();
        runEvents();
    }

    /**
     * Any id without its own case, including 7, gets a PodiumScreen.
     */
    private static BaseScreen createScene(int eventId) {
        switch (eventId) {
            case 0:
                return new Sprint100mScene();
            case 1:
                return new HurdlesScene();
            case 2:
                return new LongJumpScene();
            case 3:
                return new GameScene();
            case 4:
                return new JavelinScene();
            case 5:
                return new SwimmingScene();
            case 6:
               return new ThrowScene();
			case 8:
               return new TitleScreen();
            default:
				return new PodiumScreen();
        }
    }
    
    public static int categoryOf(int eventId) {
		// 0,1 track
		// 2,3,4,7 field
		// 5 water
		// others 3
        switch (eventId) {
            case 0:; case 1:
                return 0;

            case 2:; case 3: case 4: case 7:
                return 1;

            case 5:
                return 2;

            default:
                return 3;
        }
    }
}
