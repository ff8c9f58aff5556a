/**
 * Holds pending key input in slots of key code, status (-1001 empty, -1002 pressed, -1003
 * released) and a seen-count that the reader raises. enqueueKey fills the first empty slot or else
 * overwrites slot 0. releaseKey marks a pressed slot as released, and dropReleased and clearQueue
 * empty slots again. While BaseScreen.state is 1, enqueueKey also counts presses that alternate
 * between two key groups.
 */
public abstract class KeyEventQueue{
    /**
     * There is only one slot, so a new press replaces any press still pending.
     */
    public static int[][] queue=new int[1][3];
    public static void clearQueue(){
        for(int i=0; i < queue.length; i++){
            queue[i][0]=-1001;queue[i][1]=-1001;queue[i][2]=0;
        }
    }
	
    public static void dropReleased(){
        for(int i=0; i < queue.length; i++)
            if(queue[i][1]==-1003){
                queue[i][0]=-1001;queue[i][1]=-1001;queue[i][2]=0;
            }
    }
 
     public static void enqueueKey(int key){
         for(int i=0; i < queue.length; i++){
            if(queue[i][1]==-1001){
                queue[i][0]=key;queue[i][1]=-1002;queue[i][2]=0;break;
            }
            else if(i==0){
                 queue[i][0]=key;queue[i][1]=-1002;queue[i][2]=0;
			}
         }
        
        // alternating left/right key presses while playing
        if(BaseScreen.state==1){
            
            // pressCount grows only when the group changes: a second-group press sets toggled, a
            // first-group press clears it, and a repeat of the same group is ignored, so the
            // sequence second, second, first adds 2.
            if(key==51 || key == 54 || key == 57 || key==8192){
                if(BaseScreen.toggled || !BaseScreen.armed){
                    if(!BaseScreen.armed){
                        BaseScreen.armed=true;
                        BaseScreen.toggled=false;
                    }else{
                        BaseScreen.toggled=!BaseScreen.toggled;
                    }
                    BaseScreen.pressCount++;
                }
            }else if(!BaseScreen.toggled && (key==49 || key == 52 || key == 55 || key ==4096)){
                if(!BaseScreen.toggled || !BaseScreen.armed){
                    if(!BaseScreen.armed){
                        BaseScreen.armed=true;
                        BaseScreen.toggled=true;
                    }else{
                        BaseScreen.toggled=!BaseScreen.toggled;
                    }
                
                    BaseScreen.pressCount++;
                }
            }
        }

     }
     public static void releaseKey(int key){
         for(int i=0; i < queue.length; i++)
            if(queue[i][0]==key && queue[i][1]==-1002){
                    queue[i][1]=-1003;
            }
     }

}
