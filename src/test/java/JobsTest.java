/*
 * Plays each job of the game on a fresh Phone through the real MIDlet and canvas. Results are
 * checked by reading and setting the canvas's private fields by name. Most tests start on the main
 * screen from Phone.onMain and move between screens with use, key and until. hour and rand make
 * game hours and random numbers happen on demand.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

// One test a job, each playing it on the phone through Pets and its canvas.
public class JobsTest {

       /**
        * Negative codes are the passing screens: splash, new game, blast and grown up. 10 to 15
        * are the screens with a tool strip, and Phone.use picks their tool list by status%10.
        * Actions run under other codes, such as 17 for feeding and 20 to 29 in actions().
        */
       static final int SPLASH = -1, INTRO = 0, NEWGAME = -5, EXPLODE = -4, MATURED = -6,
                        CHART = 10, MAIN = 11, HUNGER = 12, CLEAN = 13, LONELY = 14, MENU = 15;

       @Test public void firstStart() {

              Phone p = new Phone("Pets.jad");
              assertEquals(SPLASH, p.num("status"));
              p.until(INTRO, 60);                         // the splash runs out by itself
              p.step(1);
              // nanim counts animation steps, so the checks below compare it over single steps.
              int n = p.num("nanim");
              p.c.keyPressed(Phone.UP);                   // the intro stands still
              p.step(1);
              assertEquals(n, p.num("nanim"));
              p.c.keyPressed(Phone.DOWN);                 // three times as fast
              p.step(1);
              assertEquals(n+3, p.num("nanim"));
              p.c.keyReleased(Phone.DOWN);                // and back to normal
              p.step(1);
              assertEquals(n+4, p.num("nanim"));
              p.key(Phone.SOFT);
              p.until(NEWGAME, 2);
              assertEquals("Say hello to your new Gadgie. Good luck!", p.get("x_msg"));
              p.until(MAIN, 300);
              // After the greeting, the event line shows keyhelp, and ptotal counts this first
              // pet.
              assertEquals(p.c.keyhelp, p.get("e_msg"));
              assertEquals(1, p.c.ptotal);
       }

       @Test public void mainScreen() {

              Phone p = Phone.onMain("Pets.jad");
              Set<Integer> poses = new HashSet<Integer>();
              for(int i=0; i<200; i++) {                  // a pose is held for 100 frames at most
                     int s = p.num("scroll");
                     p.step(1);
                     // Each step moves the text 4 px left, unless it has just restarted at the
                     // divide.
                     assertTrue(p.num("scroll") == s-4 || p.num("scroll") == p.c.divide);   // the message scrolls
                     // canim*10+phase gives one number per pose, so the set counts distinct poses.
                     poses.add(p.num("canim")*10 + p.num("phase"));
              }
              assertTrue(poses.size() > 1);               // the pet moves
              p.key(Phone.UP);                            // wraps to the last tool
              // The main strip has eight slots, so UP from slot 0 wraps to slot 7.
              assertEquals(7, p.num("ctool"));
              assertEquals("-- Freeze the Gadgie and quit --", p.c.tooltip[20]);
              for(int t=0; t<8; t++) {                    // every tip shows, and DOWN wraps back
                     assertTrue((Boolean) p.get("showtip"));
                     int s = p.num("scroll");
                     p.step(1);
                     assertEquals(s-4, p.num("scroll"));
                     p.key(Phone.DOWN);
              }
              // Eight DOWNs from slot 7 go once round the strip and end on it again.
              assertEquals(7, p.num("ctool"));
              p.key(Phone.DOWN);
              p.key(Phone.DOWN);
              // Two DOWNs from slot 7 reach slot 1, and the soft key there opens the actions menu.
              p.key(Phone.SOFT);
              assertEquals(MENU, p.num("status"));
       }

       @Test public void chart() {

              Phone p = Phone.onMain("Pets.jad");
              p.use(1);
              assertEquals(CHART, p.num("status"));
              // status_msg for a pet aged 0 hours, with none grown up and this pet counted in
              // ptotal.
              assertEquals("Age 0d 0h - grown up 0 of 1", p.get("x_msg"));
              p.key(Phone.SOFT);
              assertEquals(MAIN, p.num("status"));
       }

       @Test public void needScreens() {

              Phone p = Phone.onMain("Pets.jad");
              p.use(3);
              assertEquals(HUNGER, p.num("status"));
              // A fresh pet has hunger 20. Its message is shown in quotes with an exclamation
              // mark.
              assertEquals("\"I could eat!\"", p.get("h_msg"));
              p.key(Phone.UP);                            // tool 0 shows its tip with the screen's
              int s = p.num("scroll");
              p.step(1);
              assertEquals(s-4, p.num("scroll"));
              p.key(Phone.FIRE);
              assertEquals(MAIN, p.num("status"));

              p.use(4);
              assertEquals(CLEAN, p.num("status"));
              // The blob's pixel takes this colour only once clean is 2, so the paint must follow
              // the field at once.
              assertNotEquals(0x9C0000, dirt(p));
              p.set("clean", (byte) 2);
              assertEquals(0x9C0000, dirt(p));
              p.use(0);
              p.use(5);
              assertEquals(LONELY, p.num("status"));
              assertEquals("\"I'm all right!\"", p.get("l_msg"));
       }

       // the middle of the dirt blob that cleanliness 2 adds
       private static int dirt(Phone p) {

              Image img = Image.createImage(p.c.width, p.c.height);
              p.c.paint(img.getGraphics());
              // 13 px left of the divide and 34 px below the top of the 57-px pet.
              return Phone.pixel(img, p.c.divide-13, p.c.gadgy+34);
       }

       @Test public void feedWashCuddle() {

              Phone p = Phone.onMain("Pets.jad");
              p.use(3);
              p.use(7);
              // Food raises hunger from 20 to 23 and makes one poo due.
              assertEquals(17, p.num("status"));
              assertEquals(23, p.num("hungry"));
              assertEquals(1, p.num("poodue"));
              p.step(10);
              assertEquals(17, p.num("status"));          // the animation plays
              p.until(HUNGER, 60);
              p.use(4);
              p.use(8);
              // Washing raises clean from 5 to 6, and below, cuddling raises lonely from 10 to 13.
              // Each animation returns to the screen it started from.
              assertEquals(6, p.num("clean"));
              p.until(CLEAN, 60);
              p.use(5);
              p.use(9);
              assertEquals(13, p.num("lonely"));
              p.until(LONELY, 60);
       }

       @Test public void actions() {

              Phone p = Phone.onMain("Pets.jad");
              p.use(2);
              assertEquals(MENU, p.num("status"));
              // tool, its status, the change of happiness, the width of its sheet
              int[][] acts = { {10,22,3,200}, {11,23,5,200}, {12,20,1,200}, {14,21,2,200}, {15,25,-1,200},
                               {16,27,-3,200}, {17,26,-2,200}, {18,28,-3,249}, {19,29,-5,200} };
              for(int[] a : acts) {
                     int happy = p.num("happy");
                     // The change of happiness is applied when the action starts, before its
                     // animation plays.
                     p.use(a[0]);
                     assertEquals(a[1], p.num("status"));
                     assertEquals(happy+a[2], p.num("happy"));
                     // Tool 18's sheet is 249 px wide; every other one here is 200.
                     assertEquals(a[3], ((Image) p.get("anim")).getWidth());
                     p.step(5);
                     assertEquals(a[1], p.num("status"));
                     p.until(MENU, 200);
              }
       }

       @Test public void ballGame() {

              Phone p = Phone.onMain("Pets.jad");
              p.use(2);
              p.use(13);
              assertEquals(24, p.num("status"));
              p.step(1);
              int[] g = (int[]) p.get("subgame");
              // g[4] is the paddle's x. floor is basey less 20, the ball's 16 px plus a quarter.
              int x = g[4], ball = 16, floor = p.c.basey - (ball + ball/4);
              p.c.keyPressed(Phone.RIGHT);
              assertEquals(x + p.c.divide/15, g[4]);
              p.c.keyReleased(Phone.RIGHT);
              p.c.keyPressed(Phone.LEFT);
              assertEquals(x, g[4]);
              p.c.keyReleased(Phone.LEFT);
              assertEquals(0, g[6]);

              // The ball is placed one pixel above the floor, right over the paddle, so the next
              // step counts a catch in g[7].
              g[0] = g[4]; g[1] = floor-1; g[2] = 1; g[3] = 1;    // falling onto the paddle
              p.step(1);
              assertEquals(1, g[7]);
              assertEquals(1, p.num("nanim"));

              g[7] = 10;                                          // ten caught, then a miss
              // 60 px beside the paddle the ball is missed and the game ends, leaving happiness at
              // 32.
              g[0] = g[4] + 60; g[1] = floor-1; g[3] = 1;
              p.step(1);
              assertTrue(p.num("nanim") > 1);             // game over
              assertEquals(32, p.num("happy"));
              p.until(MENU, 20);
       }

       @Test public void help() {

              Phone p = Phone.onMain("Pets.jad");
              p.use(6);
              // Help reopens the intro, and its soft key returns to the main screen instead of
              // starting a new pet.
              assertEquals(INTRO, p.num("status"));
              assertNotNull(p.get("s_msg"));
              p.step(3);
              p.key(Phone.SOFT);
              assertEquals(MAIN, p.num("status"));
       }

       @Test public void hourlyUpdate() {

              Phone p = Phone.onMain("Pets.jad");
              p.rand(1);                                  // no event
              p.set("hungry", (byte) 28);
              p.set("clean", (byte) 10);
              p.set("poodue", (byte) 2);
              p.set("lonely", (byte) 15);
              p.hour();
              // One hour takes hunger from 28 to 27 and lonely from 15 to 14. With poodue 2, clean
              // falls from 10 to 8. Happiness gains 4, 3 and 2 for these levels.
              assertEquals(27, p.num("hungry"));
              assertEquals(8, p.num("clean"));
              assertEquals(14, p.num("lonely"));
              assertEquals(30+4+3+2, p.num("happy"));
              assertEquals("\"I'm full!\"", p.get("h_msg"));
              assertEquals("\"I'm clean!\"", p.get("c_msg"));
              assertEquals("\"I'm fine!\"", p.get("l_msg"));

              p.rand(0);                                  // the first event, +3
              p.hour();
              assertEquals(p.c.events[0], p.get("e_msg"));
              assertEquals(39+3+3+2+3, p.num("happy"));   // hungry 26, clean 8, lonely 13, the event

              p.rand(1);
              p.set("happy", (byte) 30);
              p.use(2);
              p.use(10);                                  // waits while the tickle plays
              // The hour comes while the tickle plays. Hunger stays at 26 until the animation has
              // returned to MENU, then drops to 25.
              p.hour();
              assertEquals(26, p.num("hungry"));
              p.until(MENU, 100);
              assertEquals(25, p.num("hungry"));
       }

       @Test public void death() {

              Phone p = Phone.onMain("Pets.jad");
              p.rand(1);
              p.set("hungry", (byte) 0);
              p.hour();
              // Hunger 0 ends the game at the next hour. Pet 1 matches the starved text in
              // endgame.
              assertEquals(EXPLODE, p.num("status"));
              assertEquals(1, p.num("pet"));
              p.step(30);
              assertEquals(5, p.num("phase"));            // the last frame, with the text
              p.key(Phone.SOFT);
              // The soft key starts a new pet: pet 0 again, hunger back to 20, and ptotal now 2.
              assertEquals(NEWGAME, p.num("status"));
              assertEquals(0, p.num("pet"));
              assertEquals(20, p.num("hungry"));
              assertEquals(2, p.c.ptotal);
              p.until(MAIN, 300);
       }

       @Test public void maturity() throws Exception {

              // With the cheat property set, the '0' key moves the age on. Each press is followed
              // by an hour.
              Phone p = Phone.onMain(jad("cheat: 1"));
              p.key('0');
              p.hour();
              assertEquals(MAIN, p.num("status"));        // 237 hours are not enough
              p.key('0');
              p.hour();
              assertEquals(MATURED, p.num("status"));
              assertEquals(1, p.c.psaved);
              // psaved counts the grown-up pet, and age 0 is stored.
              assertEquals(0, p.num("age"));              // saved as no living pet
              p.step(3);
              p.key(Phone.SOFT);
              assertEquals(NEWGAME, p.num("status"));
              assertEquals(2, p.c.ptotal);
       }

       @Test public void quit() throws Exception {

              Phone p = Phone.onMain("Pets.jad");
              p.quit();
              // -3 is the frozen screen with its 228-px ice sheet. The game then ends by itself.
              assertEquals(-3, p.num("status"));                // frozen
              assertEquals(228, ((Image) p.get("anim")).getWidth());
              assertNotSame(p.midlet, MIDletBridge.getCurrentMIDlet());
              RecordStore db = RecordStore.openRecordStore("p", false);
              // Bytes 0 to 3 hold the age in base 128, so a living pet has a nonzero low part.
              assertTrue(db.getRecord(1)[3] + db.getRecord(1)[2] > 0);       // a living pet
              db.closeRecordStore();
       }

       @Test public void nextStart() {

              Phone p = Phone.onMain("Pets.jad");
              p.set("hungry", (byte) 25);
              p.set("gtips", false);
              p.quit();
              int age = p.num("age");
              Phone.sleep(300);                           // closed
              p.restart();
              assertEquals(age, p.num("age"));
              assertEquals(25, p.num("hungry"));
              assertEquals(false, p.get("gtips"));
              assertEquals(228, ((Image) p.get("anim")).getWidth());   // in the ice
              // The restart shows the pet in ice, passes status -2, then reaches the main screen.
              p.until(-2, 40);
              p.until(MAIN, 20);
              assertTrue(p.num("age") - age < 200);
       }

       @Test public void colours() {

              Phone p = Phone.onMain("Pets.jad");
              p.rand(1);
              p.set("hungry", (byte) 0);
              p.hour();
              // The first 0 takes the 1-in-12 chance of a new colour, and the 1 then picks colour
              // 1, whose images come from folder 1.
              p.rand(0, 1);                               // the 1 in 12, then colour 1
              p.key(Phone.SOFT);
              assertEquals(1, p.num("colour"));
              assertEquals(0xA0BEE6, Phone.pixel((Image) p.get("faces"), 0, 0));
              p.until(MAIN, 300);
              p.use(2);
              p.use(18);
              // Action sheets come from the same folder as the faces.
              assertEquals(0xA0BEE6, Phone.pixel((Image) p.get("anim"), 0, 0));
       }

       // the project's jad with more properties
       static String jad(String more) throws Exception {

              // A temporary copy of Pets.jad with one more line, deleted when the JVM exits.
              File f = File.createTempFile("pets", ".jad");
              f.deleteOnExit();
              FileWriter w = new FileWriter(f);
              w.write(new String(java.nio.file.Files.readAllBytes(new File("Pets.jad").toPath())) + more + "\n");
              w.close();
              return f.getPath();
       }
}
