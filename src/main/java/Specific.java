import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

//The phone-specific part - screen layout, fonts and every text the game shows
abstract class Specific extends Canvas {



       // layout ----------------------------------------------------------------------------------

       int width, height, fontheight,
           divide, toolx, gadgy, basey, texty;

       // the intro is drawn in the default font, so every screen uses it
       Font font = Font.getDefaultFont();

       /**
        * Sprites in special.png, one row each: x, y, width, height and an extra value. Row 0 is
        * the skateboard (extra: how far it lifts the pet), 1 the compliment, 2 the tickle, 3 the
        * gift, 4 the food, 5 the soap, 6 the blast (drawn from the image's corner, extra: width of
        * its second frame), 7 the poke, 8 the heart and 9 the drop (extra: rows of the face it
        * shows). The drop also uses the strip at x 101 to 199, y 0 to 60.
        */
       int[][] specxy = {
                         { 50,  0, 50, 12, 10 },
                         { 50, 12, 30, 20,  0 },
                         {  0, 30, 30, 20,  0 },
                         { 30, 30, 24, 24,  0 },
                         { 54, 32, 16, 16,  0 },
                         { 70, 32, 20, 20,  0 },
                         {  0,  0, 40, 30, 10 },
                         { 80, 12, 20, 20,  0 },
                         { 57, 60, 20, 18,  0 },
                         {  0, 60, 57, 40, 14 }
                       };



       // texts -----------------------------------------------------------------------------------

       /**
        * One tip per tool icon 0 to 21. PetCanvas wraps each in dashes and puts "the Gadgie" for
        * the star. Tip 0 is followed by the corner tip of its screen in lower case, as in "Back
        * from hunger".
        */
       String[] tooltip = {
                           "Back from",
                           "Happiness chart",
                           "Actions",
                           "Hunger",
                           "Cleanliness",
                           "Loneliness",
                           "Help",
                           "Feed *",
                           "Wash *",
                           "Cuddle *",
                           "Tickle *",
                           "Give * a present",
                           "Take * skateboarding",
                           "Play ball",
                           "Pay * a compliment",
                           "Shout at *",
                           "Poke *",
                           "Blast * with a horn",
                           "Leave * out in the cold",
                           "Drop *",
                           "Freeze * and quit",
                           "Hall of Fame"
                         };

       String[] intro = {
                         "Welcome!",
                         "A Gadgie has come to live in your phone, and it needs you.",
                         "Keep it fed, clean and cuddled, and watch its happiness on the chart: " +
                         "a Gadgie that is too sad or too happy is in as much danger as a hungry one.",
                         "Every minute is an hour in its life. Look after it for ten days and it " +
                         "grows up and leaves home.",
                         "UP and DOWN choose a tool, FIRE or a soft key uses it. " +
                         "Quit with the snowflake: your Gadgie waits in the ice until you come back."
                       };

       // shown like an event, after its first three characters
       String keyhelp = "00 UP and DOWN choose a tool, FIRE uses it";

       // colour 0 uses the images in the root, any other the folder of its number
       byte[] colours = { 0, 1 };

       // a signed two-character change of happiness, a space, then what the pet says
       String[] events = {
                          "03 I found a shiny pebble",
                          "02 I saw a rainbow",
                          "05 I had a lovely dream",
                          "-2 I had a bad dream",
                          "-3 I bumped my head",
                          "-4 A wasp stung me"
                        };

       String[] h_msgs = { "I'm stuffed", "I'm full", "Lovely", "I'm fine", "I could eat",
                           "I'm peckish", "I'm hungry", "I'm very hungry", "I'm starving" };

       String[] c_msgs = { "I'm sparkling", "I'm spotless", "I'm clean", "I'm fresh", "I'm fine",
                           "I'm grubby", "I'm dirty", "I'm filthy", "I smell", "I stink" };

       String[] l_msgs = { "I feel so loved", "I love you", "You're my friend", "I'm fine",
                           "I'm all right", "Play with me", "I'm lonely", "I'm so lonely",
                           "Nobody loves me" };

       String[] endgame = {
                           "Your Gadgie has grown up and left home. Well done!",
                           "Your Gadgie starved to death.",
                           "Your Gadgie was so dirty it fell ill and died.",
                           "Your Gadgie died of loneliness.",
                           "Your Gadgie was so unhappy it gave up.",
                           "Your Gadgie burst with happiness."
                         };



       // methods ---------------------------------------------------------------------------------

       Specific() {

              setFullScreenMode(true);

              width = getWidth();
              height = getHeight();
              fontheight = font.getHeight();

              // the 20-px tool strip sits inside the right border, the play area left of it and
              // the scrolling text line under it, all inside the frame's 6-px border
              toolx = width - 26;
              divide = toolx - 2;
              texty = height - 8 - fontheight;
              basey = texty;
              gadgy = (basey + 6 - 57) / 2;   // the pet, 57 high, in the middle
       }

       String status_msg(short psaved, short ptotal, int hours, int days) {

              return "Age " + days + "d " + hours%24 + "h - grown up " + psaved + " of " + ptotal;
       }
}
