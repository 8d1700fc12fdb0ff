import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Starts Pets on MicroEmulator with no window and drives its canvas by hand: the tick timer is
// stopped, and each step is one run of its task followed by the paint it asks for.
class Phone {

       static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6;

       Pets midlet;
       PetCanvas c;

       // a new phone with an empty record store; a game still running from before ends first,
       // so that its last save goes to its own store
       Phone(String jad) {

              if(MIDletBridge.getCurrentMIDlet() instanceof Pets) ((Pets) MIDletBridge.getCurrentMIDlet()).midletExit();
              Headless.main(new String[]{ "--appclassloader", "system", "Pets", "--propertiesjad", jad });
              attach();
       }

       // the same phone started again, with the records the last run left
       void restart() {

              ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
              attach();
       }

       private void attach() {

              midlet = (Pets) MIDletBridge.getCurrentMIDlet();
              c = midlet.canvas;
              c.ticktimer.cancel();
              for(int i=0; i<500 && !c.isShown(); i++) sleep(10);
       }

       static void sleep(int ms) {

              try { Thread.sleep(ms); } catch(InterruptedException e) {}
       }

       // a first pet, past the splash, the intro and its greeting
       static Phone onMain(String jad) {

              Phone p = new Phone(jad);
              p.step(1);
              p.key(SOFT);
              p.until(0, 3);
              p.key(SOFT);
              p.until(11, 300);
              p.c.daytimer.cancel();                      // the tests run the hours themselves
              return p;
       }

       void step(int n) {

              for(int i=0; i<n; i++) {
                     new PetTimer(c, (byte) 1).run();
                     if(MIDletBridge.getCurrentMIDlet() == midlet) c.serviceRepaints();   // not once it has ended
              }
       }

       // quits with tool 20 and steps until the game has ended or shows its pet form
       void quit() {

              use(20);
              for(int i=0; i<30 && MIDletBridge.getCurrentMIDlet() == midlet && c.isShown(); i++) step(1);
       }

       // one game hour, as the day timer runs it
       void hour() {

              new PetTimer(c, (byte) 0).run();
       }

       // steps until the status is reached, at most max steps
       void until(int status, int max) {

              for(int i=0; i<max && num("status")!=status; i++) step(1);
              if(num("status")!=status) throw new AssertionError("status " + num("status") + ", not " + status);
       }

       void key(int code) {

              c.keyPressed(code);
              c.keyReleased(code);
              c.serviceRepaints();
       }

       // walks the tool strip to the tool and uses it
       void use(int tool) {

              byte[] list = ((byte[][]) get("tools"))[num("status")%10];
              while(list[num("ctool")] != tool) key(DOWN);
              key(FIRE);
       }

       // random numbers from here on: the given ones, then the last of them again and again
       void rand(final int... next) {

              set("random", new Random() {
                     int n;
                     public int nextInt() { return next[Math.min(n++, next.length-1)]; }
              });
       }

       // the colour of one pixel of an image
       static int pixel(Image img, int x, int y) {

              int[] rgb = new int[1];
              img.getRGB(rgb, 0, 1, x, y, 1, 1);
              return rgb[0] & 0xFFFFFF;
       }

       Object get(String name) {

              try {
                     return field(name).get(c);
              } catch(Exception e) { throw new RuntimeException(e); }
       }

       int num(String name) {

              return ((Number) get(name)).intValue();
       }

       void set(String name, Object value) {

              try {
                     field(name).set(c, value);
              } catch(Exception e) { throw new RuntimeException(e); }
       }

       private static Field field(String name) throws NoSuchFieldException {

              Class k = PetCanvas.class;
              while(true) try {
                     Field f = k.getDeclaredField(name);
                     f.setAccessible(true);
                     return f;
              } catch(NoSuchFieldException e) {
                     if((k = k.getSuperclass()) == Canvas.class) throw e;
              }
       }
}
