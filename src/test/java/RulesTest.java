/*
 * Checks the rules the jobs depend on: how each need moves happiness in an hour, the caps on
 * feeding, washing and cuddling, the order in which causes of death are tested, the 31-byte
 * record, the wrap of the intro text, and that the '0' cheat needs its property. Each test starts
 * on the main screen and sets the canvas's fields directly.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

// The rules the jobs rest on, on a pet that has reached the main screen.
public class RulesTest {

       @Test public void thresholdScans() {

              Phone p = Phone.onMain("Pets.jad");
              p.rand(1);                                  // no event
              // hungry before the hour, its change of happiness: 29 and 20 are not above their
              // own thresholds, and 0 only matches the last one; clean 6 gives +1, lonely 8 none
              int[][] cases = { {30, 4}, {21, 1}, {1, -5} };
              for(int[] t : cases) {
                     // pet and happy are reset each round, so an earlier end or change does not
                     // carry over.
                     p.set("pet", (byte) 0);
                     p.set("happy", (byte) 30);
                     p.set("hungry", (byte) t[0]);
                     p.set("clean", (byte) 6);
                     p.set("lonely", (byte) 9);
                     p.hour();
                     // 30, plus the change for hunger, plus 1 for clean 6. Hunger 30 becomes 29
                     // and adds 4, giving 35.
                     assertEquals(30 + t[1] + 1, p.num("happy"));
              }
              // The last round left hunger 0, so the message is the last of h_msgs.
              assertEquals("\"" + p.c.h_msgs[8] + "!\"", p.get("h_msg"));
       }

       @Test public void caps() {

              Phone p = Phone.onMain("Pets.jad");
              p.use(3);
              p.set("hungry", (byte) 29);
              p.use(7);
              // Feeding at 29 stops at the cap of 30 but still makes one poo due.
              assertEquals(30, p.num("hungry"));
              assertEquals(1, p.num("poodue"));
              p.until(12, 60);
              p.use(7);                                   // full: no more to come out
              assertEquals(30, p.num("hungry"));
              assertEquals(1, p.num("poodue"));
              p.until(12, 60);
              p.use(0);
              p.use(4);
              p.set("clean", (byte) 10);
              p.use(8);
              // Clean is capped at 10, and below, lonely at 20.
              assertEquals(10, p.num("clean"));
              p.until(13, 60);
              p.use(0);
              p.use(5);
              p.set("lonely", (byte) 19);
              p.use(9);
              assertEquals(20, p.num("lonely"));
       }

       @Test public void deathOrder() {

              Phone p = Phone.onMain("Pets.jad");
              // happy, hungry, clean, lonely, and what the pet dies of
              int[][] cases = { {0,0,5,10, 4}, {60,0,5,10, 5}, {30,0,5,10, 1}, {30,20,0,10, 2},
                                {30,20,5,0, 3}, {1,1,1,1, 0}, {59,30,10,20, 0} };
              for(int[] t : cases) {
                     p.set("pet", (byte) 0);
                     p.set("status", (byte) 11);
                     p.set("prevstatus", (byte) 11);
                     p.set("happy", (byte) t[0]);
                     p.set("hungry", (byte) t[1]);
                     p.set("clean", (byte) t[2]);
                     p.set("lonely", (byte) t[3]);
                     // Happy 0 or 60 wins over hunger 0, giving causes 4 and 5. Then hunger, clean
                     // and lonely at 0 give 1, 2 and 3. Values of 1 and 59, and the tops 30, 10
                     // and 20, leave the pet alive on status 11.
                     p.c.back2normal();
                     assertEquals(t[4], p.num("pet"));
                     assertEquals(t[4] == 0? 11 : -4, p.num("status"));
              }

              p.rand(0);                                  // an event that would end it is undone
              p.set("happy", (byte) 57);
              p.set("hungry", (byte) 18);
              p.set("clean", (byte) 6);
              p.set("lonely", (byte) 9);
              p.hour();
              // Event 0 would add 3, but the hour leaves happy at 57, sets no event message, and
              // the pet lives.
              assertEquals(57, p.num("happy"));
              assertNull(p.get("e_msg"));
              assertEquals(0, p.num("pet"));
       }

       @Test public void recordRoundTrip() throws Exception {

              Phone p = Phone.onMain("Pets.jad");
              p.c.ptotal = 200;
              p.c.psaved = 130;
              p.c.username = "Ann";
              p.set("happy", (byte) 33);
              p.set("poodue", (byte) 2);
              p.set("gtips", false);
              p.set("age", 300000);
              p.c.writeRecords();
              int age = p.num("age");

              RecordStore db = RecordStore.openRecordStore("p", false);
              byte[] val = db.getRecord(1);
              db.closeRecordStore();
              assertEquals(31, val.length);
              // The first four bytes hold the age in base 128; 300000 would be 0, 18, 39, 96.
              assertEquals(age, ((val[0]*128 + val[1])*128 + val[2])*128 + val[3]);
              // Next come happy, hungry, clean, lonely and poodue, then six more bytes. The name
              // starts at byte 15 and is padded with zero bytes through byte 30.
              assertArrayEquals(new byte[]{ 33, 20, 5, 10, 2, 0, 1, 72, 1, 2, 3 }, java.util.Arrays.copyOfRange(val, 4, 15));
              assertEquals("Ann", new String(val, 15, 3));
              assertEquals(0, val[30]);

              // Cleared, so readRecords must restore each field.
              p.c.ptotal = p.c.psaved = 0;
              p.set("happy", (byte) 0);
              p.set("gtips", true);
              Method read = PetCanvas.class.getDeclaredMethod("readRecords");
              read.setAccessible(true);
              read.invoke(p.c);
              assertEquals(age, p.num("age"));
              assertEquals(200, p.c.ptotal);
              assertEquals(130, p.c.psaved);
              assertEquals(33, p.num("happy"));
              assertEquals(false, p.get("gtips"));
              assertEquals("Ann", p.c.username.trim());
       }

       @Test public void introWrap() throws Exception {

              Phone p = Phone.onMain("Pets.jad");
              Method split = PetCanvas.class.getDeclaredMethod("split", String[].class, Font.class, int.class);
              split.setAccessible(true);
              String[] text = { "one two three four five six seven eight nine ten eleven twelve", "thirteen" };
              String[] lines = (String[]) split.invoke(p.c, text, p.c.font, 100);
              // Lines are joined with "/", and a break between two words turns back into a space.
              // The result must be the original text, with an empty line after each paragraph.
              String words = "";
              for(String l : lines) {
                     assertTrue(p.c.font.stringWidth(l.trim()) <= 100);
                     words += l + "/";
              }
              // whole words, a line break where a space was, a blank line after each paragraph
              assertEquals("one two three four five six seven eight nine ten eleven twelve //thirteen //",
                           words.replaceAll("(\\w)/(\\w)", "$1 $2"));
              assertTrue(lines.length > 5);
       }

       @Test public void cheatNeedsItsProperty() {

              Phone p = Phone.onMain("Pets.jad");
              int age = p.num("age");
              // Without the cheat property, '0' leaves the age alone.
              p.key('0');
              assertEquals(age, p.num("age"));
       }
}
