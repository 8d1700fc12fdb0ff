/*
 * Each test starts the Hall of Fame server from stubs/ as its own JVM on a port found free, waits
 * for its first output line, and builds a JAD whose hsurl points at it; the process is destroyed
 * after the test. One test fills the list over HTTP and checks the in-game screen, with and
 * without the server. The other sends a score from the quit form and reads it back.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

// The Hall of Fame jobs, against the stand-in in stubs/ on a free port of this machine.
public class HallOfFameTest {

       Process hof;
       String url, jad;

       @Before public void start() throws Exception {

              // Port 0 makes the system choose a free port. The socket is closed again so the
              // server process can bind that port.
              ServerSocket free = new ServerSocket(0);
              int port = free.getLocalPort();
              free.close();
              hof = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/HallOfFame.java", "" + port).start();
              // Blocks until the server prints its first line, so no request goes out before it
              // listens.
              new BufferedReader(new InputStreamReader(hof.getInputStream())).readLine();   // listening
              url = "http://localhost:" + port + "/";
              jad = JobsTest.jad("hsurl: " + url);
       }

       @After public void stop() {

              hof.destroy();
       }

       String get(String query) throws Exception {

              // The query is appended to a URL ending in "/", and the whole reply is read as
              // UTF-8.
              return new String(new URL(url + query).openStream().readAllBytes(), "UTF-8");
       }

       @Test public void hallOfFame() throws Exception {

              // Each entry finishes the name and adds saved, giving queries such as
              // ?total=20&name=ann&saved=7.
              String[] sent = { "ann&saved=7", "bob&saved=3", "cy&saved=12", "di&saved=5", "ed&saved=1", "flo&saved=9" };
              for(String s : sent) get("?total=20&name=" + s);
              Phone p = Phone.onMain(jad);
              p.use(21);
              assertEquals(-8, p.num("status"));
              // Only the five highest saved counts show, highest first, so ed with 1 is left out.
              assertArrayEquals(new String[]{ "cy 12", "flo 9", "ann 7", "di 5", "bob 3" }, (String[]) p.get("s_msg"));
              p.key(Phone.SOFT);
              assertEquals(11, p.num("status"));

              hof.destroy();
              // Waits until the process has ended, so the next fetch finds no server.
              hof.waitFor();
              p.use(21);                                  // no server: the screen still opens
              assertEquals(-8, p.num("status"));
              assertArrayEquals(new String[]{ "", "", "", "", "" }, (String[]) p.get("s_msg"));
              p.step(2);
              p.key(Phone.SOFT);
              assertEquals(11, p.num("status"));
       }

       @Test public void sendScore() throws Exception {

              Phone p = Phone.onMain(jad);
              p.c.psaved = 5;
              p.quit();
              Form form = (Form) Display.getDisplay(p.midlet).getCurrent();
              TextField name = (TextField) form.get(0);
              // A fresh record store holds no name, so the field starts empty.
              assertEquals("", name.getString());
              name.setString("Zed Z");
              p.midlet.commandAction(p.midlet.send, form);
              assertNotSame(p.midlet, MIDletBridge.getCurrentMIDlet());      // the game has ended
              // The list query answers with one "name saved" line per entry.
              assertEquals("Zed Z 5\n", get("?list=5"));

              p.restart();
              // The name from the form is saved with the pet and read back on restart, padded.
              assertEquals("Zed Z", p.c.username.trim());

              p.until(11, 60);                            // an empty name still ends the game cleanly
              p.c.changed = true;
              p.quit();
              form = (Form) Display.getDisplay(p.midlet).getCurrent();
              ((TextField) form.get(0)).setString("");
              p.midlet.commandAction(p.midlet.send, form);
              assertNotSame(p.midlet, MIDletBridge.getCurrentMIDlet());
       }
}
