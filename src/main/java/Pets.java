/*
 * Runs the game as a MIDlet. The first start reads the hsurl property and builds one PetCanvas,
 * and every start shows that canvas, so a resume after pauseApp keeps the same pet. Pausing and
 * destroying both save through the canvas's writeRecords. gotoPetForm replaces the canvas with a
 * name form. Its Send command stores the name and sends it, with the two counts, to hsurl as a GET
 * through getHTTP; Send and Skip both then end the MIDlet through midletExit.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

//The MIDlet - starts the canvas, saves the pet and talks to the Hall of Fame
public class Pets extends MIDlet implements CommandListener {

       /**
        * Base address of the Hall of Fame, read from the JAD. The query string is appended to it
        * as it stands.
        */
       String hsurl;

       PetCanvas canvas;

       private TextField name;
       Command send = new Command("Send", Command.OK, 1),
               skip = new Command("Skip", Command.EXIT, 2);

       protected void startApp() {

              // a later start after a pause shows the same pet
              if(canvas == null) {

                     hsurl = getAppProperty("hsurl");
                     canvas = new PetCanvas(this);
              }
              Display.getDisplay(this).setCurrent(canvas);
       }

       protected void pauseApp() {

              canvas.writeRecords();
       }

       protected void destroyApp(boolean unconditional) {

              canvas.writeRecords();
       }

       void midletExit() {

              // notifyDestroyed does not call destroyApp, so the save is made here before the
              // MIDlet ends.
              destroyApp(true);
              notifyDestroyed();
       }

       byte[] getHTTP(String url) throws IOException {

              HttpConnection http = (HttpConnection) Connector.open(url);
              try {
                     InputStream in = http.openInputStream();
                     ByteArrayOutputStream out = new ByteArrayOutputStream();
                     // Reads one byte at a time until read returns -1, and keeps the whole reply
                     // in memory.
                     int b;
                     while((b = in.read()) >= 0) out.write(b);
                     in.close();
                     return out.toByteArray();
              }
              finally {
                     // Runs even when opening or reading the stream throws, so the connection is
                     // always closed.
                     http.close();
              }
       }

       void gotoPetForm() {                               // ask for a name for the Hall of Fame

              Form form = new Form("Hall of Fame");
              // the stored name is zero-padded to 16 bytes
              name = new TextField("Your name", canvas.username.trim(), 16, TextField.ANY);
              form.append(name);
              form.append("Pets grown up: " + canvas.psaved + " of " + canvas.ptotal);
              form.addCommand(send);
              form.addCommand(skip);
              form.setCommandListener(this);
              Display.getDisplay(this).setCurrent(form);
       }

       public void commandAction(Command c, Displayable d) {

              if(c == send) {

                     // The name is stored before it is sent, so the next writeRecords saves it
                     // whether or not the send succeeds.
                     canvas.username = name.getString();

                     // every byte of the name goes as %XX, so any name is safe in the address
                     String enc = "";
                     byte[] bytes = canvas.username.getBytes();
                     // Adding 0x100 to the unsigned byte always gives three hex digits, and
                     // dropping the first leaves two. Byte 0x0A gives "10a", then "0a", so "%0a";
                     // a space gives "%20".
                     for(int i=0; i<bytes.length; i++)
                            enc += "%" + Integer.toHexString(0x100 + (bytes[i] & 0xFF)).substring(1);

                     try {
                            // The reply is not used, and any failure is only printed, so the exit
                            // below still happens.
                            getHTTP(hsurl + "?name=" + enc + "&saved=" + canvas.psaved + "&total=" + canvas.ptotal);
                     }
                     catch(Exception e) {System.out.println("send: " + e.toString());}
              }
              // Reached for Skip as well, and after a failed send.
              midletExit();
       }
}
