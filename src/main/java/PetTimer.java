import java.util.TimerTask;

//The timers - type 1 ticks the screen, type 0 starts a new game hour
class PetTimer extends TimerTask {

       private PetCanvas canvas;
       private byte type;

       PetTimer(PetCanvas canvas, byte type) {

              this.canvas = canvas;
              this.type = type;
       }

       public void run() {

              if(type == 1) canvas.tick();
              else canvas.newDayNow();
       }
}
