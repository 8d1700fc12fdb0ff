/*
 * Runs a virtual-pet game on a MIDP canvas. It restores the pet and settings from a record store,
 * loads sprite sheets, and then relies on two Timers: one fires every 200 ms, and tick moves
 * animations on and repaints; the other fires once per 60000 ms game hour, and newDayNow ages the
 * pet and wears down its needs. A single byte, status, picks what paint draws and how keyPressed
 * reacts: negative values for splash, freeze, explode, new game, maturity and Hall of Fame, 0 for
 * the scrolling intro, 10 to 15 for the chart, the gauge screens and the action menu, and 17 to 29
 * for timed action animations. toolSelect turns a chosen toolbar icon into a new status and
 * changes the pet's values, while the counters nanim, tanim, canim, phase, pause and scroll carry
 * each screen's progress from one paint to the next. When an animation's frame count reaches its
 * target, tick hands control back through back2normal.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

//The canvas - no need to touch this!
class PetCanvas extends Specific {



       // variables -------------------------------------------------------------------------------

       private Image alltools, toolbar, faces, closeup, anim, frame, logo, ngame, chart;

       /**
        * Owning MIDlet; it supplies the high-score address, app properties, the colour-display
        * test, the HTTP fetch, and the exit and pet-form navigation.
        */
       Pets midlet;

       /**
        * siemens becomes true only when the class com.siemens.mp.game.Light loads; it switches
        * image loading to byte buffers and clips scrolling text to one line. gsound, gvibra and
        * gtips are kept as bits 1, 2 and 4 of record byte 14; gtips decides whether UP/DOWN shows
        * a tooltip.
        */
       private boolean siemens = false, gsound = true, gvibra = true, gtips = true;
       /**
        * showtip is true while a tool's tooltip scrolls instead of the screen's own message.
        * can_paint is false while images are being swapped, and paint then draws only a white
        * line. overdue marks a game hour that was held back while an intro or an action animation
        * was showing.
        */
       private boolean showtip, can_paint = false, overdue = false;

       /**
        * Single generator behind rand, used for event odds, colours, idle-animation changes and
        * action jitter.
        */
       private Random random = new Random();
       /**
        * ticktimer starts in the constructor at a 200 ms period. daytimer carries the hourly task
        * and is replaced on a new game, because a cancelled java.util.Timer accepts no more tasks.
        */
       Timer ticktimer = new Timer(), daytimer = new Timer();

       /**
        * Wall-clock time up to which age has been counted; the pet's real game age is age + (now -
        * time), and every banking step resets this to now.
        */
       private long time;

       /**
        * scroll is the x of the scrolling message, restarted at divide and reduced by 4 per paint;
        * some animations reuse it as an offset or a first-paint marker. ctool indexes the current
        * toolbar row, canim and phase select a row and step of animation, pause holds a step,
        * nanim counts frames of the current screen, tanim is the nanim at which tick ends it (0
        * means none), and subgame holds ball-game state.
        */
       private int scroll = divide, ctool = 0,
                   canim = 0, nanim = 0, phase = 0, pause = 0, tanim = 0, subgame[];

       /**
        * prevstatus is the screen that back2normal returns to. It stays at its default 0 (st_info)
        * until a tool is chosen, which is how tick tells the start-up intro from an intro opened
        * from the toolbar.
        */
       private byte status, prevstatus;

       /**
        * Values 11 to 14 are st_gage plus a need (happy, hungry, clean, lonely) and show that
        * gauge; 15 is the action menu. Action screens are st_act plus a code, so 17 to 19 are
        * feeding, cleaning and company, and 20 to 29 are ac_skate to ac_drop; paint and keyPressed
        * recover the code with status % st_act or status % st_gage.
        */
       private static final byte // statuses
                   st_QUIT=-128, st_fame=-8, st_options=-7, st_matured=-6, st_newgame=-5, st_explode=-4,
                   st_frz=-3,    st_ufrz=-2, st_splash=-1,
                   st_info=0, st_happy=1,   st_hungry=2,  st_clean=3,    st_lonely=4,
                   st_gage=10, st_act=15,
                   ac_skate=5,   ac_comp=6,   ac_tickle=7, ac_gift=8, ac_game=9,
                   ac_insult=10, ac_blast=11, ac_poke=12,  ac_cold=13, ac_drop=14;

       /**
        * Each row is a toolbar for the screen whose status % st_gage equals the row index; row 6
        * holds the single tool drawn for the chart and Hall of Fame. An entry is an icon index
        * into alltools that also indexes tool2status and tooltip. Row 0 gives, for each screen
        * value, the icon shown in the top-left corner, and -1 means no icon.
        */
       private byte[][] tools = {
                                 {1, -1,3,4,5, 2,1},                            // corner icon of each screen
                                 {1,  2,3,4,5,6,  21,20},                       // main screen
                                 {7,  4,5,6, 0},                                // hunger
                                 {8,  3,5,6, 0},                                // cleanliness
                                 {9,  3,4,6, 0},                                // loneliness
                                 {0, 10,11,12,13,14,15,16,17,18,19},            // actions   0=status 10+=act
                                 {0}
                               };

       /**
        * Maps an icon index to the status it opens. For example, icon 3 opens 12 (the hunger
        * gauge), icon 7 opens 17 (the feeding animation), and icons 20 and 21 map to quitting and
        * the Hall of Fame.
        */
       private static final byte[] tool2status = { 11,10,15,12,13,14,0,17,18,19,22,23,20,24,21,25,27,26,28,29,
                                                   st_QUIT, st_fame };

       /**
        * ptotal counts pets created and psaved counts pets that matured; each is stored as two
        * base-128 digits. changed is set whenever either grows, and together with psaved >= 5 it
        * decides whether quitting opens the pet form or exits.
        */
       public short ptotal = 0, psaved = 0;
       public boolean changed = false;
       public String username = "";

       // variables which may affect the pet ------------------------------------------------------

       private static final byte h_bad=0, h_good=20, h_ref=30, h_hr=-1, h_act=3;   // h'ger

       /**
        * For hunger (line above), cleanliness and loneliness: a value at or below _bad lets
        * deadYet kill the pet, _good is the starting value (cleanliness starts at c_ref/2), _ref
        * is the cap in toolSelect, and _act is the amount one feeding or one company action adds.
        */
       private static final byte c_bad=0, c_good=5,  c_ref=10, c_hr=-1, c_act=1;   // cleaner

       private static final byte l_bad=0, l_good=10, l_ref=20, l_hr=-1, l_act=3;   // lonelier


       /**
        * Happiness starts at 30; deadYet ends the game when it drops to 0 or reaches 60, and
        * random events that would cross either limit are undone.
        */
       private static final byte e_bad=  0, e_good= 30, e_ref= 60;                 // happieness

       /**
        * Happiness change per action, indexed by action code minus ac_skate: skate +1, comp +2,
        * tickle +3, gift +5, game 0 (the ball game pays out in paint instead), then insult, blast,
        * poke, cold and drop take happiness down.
        */
       private static final byte[] e_chg={  1,  2,  3,   5,   0,  -1,  -2,  -3,  -3,  -5 };

       /**
        * newDayNow finds the first threshold that hunger exceeds and uses that index in h_chg and
        * h_msgs. For example, hunger 21 fails 29, 26 and 23 but passes 20 at index 3, so happiness
        * rises by 2; the trailing -1 catches 0.
        */
       private static final byte[] h_pts={ 29, 26, 23, 20, 17, 14,  8,  5, -1};
       private static final byte[] h_chg={  5,  4,  3,  2,  1, -1, -2, -3, -5};

       /**
        * Same scan for cleanliness. For example, clean 4 fails 4 but passes 3 at index 6, so
        * happiness drops by 3, and clean 0 lands on the last index for -10.
        */
       private static final byte[] c_pts={  9,  8,  7,  6,  5,  4,  3,  2,  1, -1};
       private static final byte[] c_chg={  5,  4,  3,  2,  1, -1, -3, -5,-10,-10};

       /**
        * Same scan for loneliness. For example, lonely 10 passes 9 at index 4 for +1, and lonely 3
        * passes 2 at index 7 for -3.
        */
       private static final byte[] l_pts={ 19, 16, 14, 12,  9,  7,  4,  2, -1};
       private static final byte[] l_chg={  5,  4,  3,  2,  1,  0, -1, -3, -5};


       /**
        * The pet matures after age_max days of age_day hours; with age_hr that is 10 * 24 * 60000
        * = 14,400,000 ms of game age.
        */
       private static final byte age_max=10, age_day=24;   // max pet age

       private static final int  age_hr=60000;   // game hour in milliseconds

       /**
        * chance gives 1-in-12 odds for random events, alternate colours and idle-animation
        * switches. pet holds a code: mature, missing, alive, or a nonzero death cause that indexes
        * endgame for the final message.
        */
       private static final byte chance=12, mature=-2, missing=-1, alive=0,  // pet variables
                                 dead_hungry=1, dead_dirty=2, dead_lonely=3,
                                 dead_unhappy=4, dead_happy=5;

       /**
        * poodue counts feedings since the last hour, and newDayNow subtracts them from clean.
        * colour names a resource subfolder for alternate pet graphics, with 0 meaning the root.
        */
       private byte happy, hungry, clean, lonely, pet, poodue, colour;

       /**
        * Game age in milliseconds, counted only up to time; see time.
        */
       private int age;

       /**
        * x_msg is the scrolling line for the new-game greeting, the chart and the insult scribble.
        * e_msg is an event text whose first two characters carry its happiness change. h_msg,
        * c_msg and l_msg are the quoted need messages, and s_msg holds the wrapped lines for the
        * intro or the Hall of Fame.
        */
       private String x_msg, e_msg, h_msg, c_msg, l_msg, s_msg[];



       //pet animation and parameters -------------------------------------------------------------

       private static final int[][][] animation = {

                        /*  0 */  { { 0,  0,   0, 0         }  },

                        /*  1 */  { { 0,  0,   0, 0,  50    },
                                    {-8,  0,   1, 1         },
                                    {-14, 0,   2, 2         },                                     // init
                                    {-8,  0,   3, 3         } },

                        /*  2 */  { { 0,  0,   0, 0,   5    },
                                    { 0,  0,   0, 1         },                           // okay
                                    { 0,  0,   0, 3         } },

                        /*  3 */  { { 0,  0,   0, 0,  30    },
                                    {-2,  5,   1, 3         },                           // confused
                                    {-4, 10,   0, 0, 100    },
                                    { 2,  4,   3, 1         } },

                        /*  4 */  { { 0,-15,   0, 0,  60    },                                    // angry
                                    {-6,-12,   1, 0         },
                                    {-14, 0,   2, 2         },
                                    {-6,  12,  0, 2         },
                                    { 0,  15,  0, 0,  40    },
                                    {-6,  12,  0, 1         },
                                    {-14, 0,   2, 2         },
                                    {-6, -12,  2, 0         } } };




       // methods ---------------------------------------------------------------------------------

       PetCanvas(Pets midlet) {

              this.midlet = midlet;

              pet = missing;

              if(midlet.hsurl == null || midlet.hsurl.length() == 0)
                     tools[1] = new byte[]{ 1,2,3,4,5,6, 20 };    // no Hall of Fame without a high score address

              // Must come before the graphics load, because colour picks the image folder and age
              // picks the splash animation.
              readRecords();

              try {                                // load graphical stuff

                     // For example, colour 2 gives paths such as "/2/facesq.png", and colour 0
                     // loads from the root.
                     String path = colour==0? "" : "/"+colour;     // use plain if colour zero, colour folder otherwise

                     try
                     {
                            // Class.forName throws when the class is absent, and the empty catch
                            // leaves siemens false.
                            if(Class.forName("com.siemens.mp.game.Light")!=null) siemens = true;
                     }
                     catch(Exception e2) { }

                     // On the siemens path each resource is read with a single read call into a
                     // reused buffer, and the image is built from the bytes that call returned.
                     byte[] arr;
                     int len;
                     Image tframe = null;
                     if (siemens) {
                            arr = new byte[4000];
                            InputStream gstr = getClass().getResourceAsStream("/toolbar.png");
                            len = gstr.read(arr);
                            gstr.close();
                            alltools = Image.createImage(arr,0,len);
                            gstr = getClass().getResourceAsStream(path+"/facesq.png");
                            len = gstr.read(arr);
                            gstr.close();
                            faces = Image.createImage(arr,0,len);
                            gstr = getClass().getResourceAsStream(path+"/close.png");
                            len = gstr.read(arr);
                            gstr.close();
                            closeup = Image.createImage(arr,0,len);
                            gstr = getClass().getResourceAsStream("/frame.png");
                            len = gstr.read(arr);
                            gstr.close();
                            tframe = Image.createImage(arr,0,len);
                     } else {
                            alltools = Image.createImage("/toolbar.png");
                            faces = Image.createImage(path+"/facesq.png");
                            closeup = Image.createImage(path+"/close.png");
                            tframe = Image.createImage("/frame.png");
                     }
                     // When frame.png does not match the screen size, each screen quadrant gets
                     // the matching corner of the image, anchored to that screen corner. The
                     // border corners therefore sit at the screen corners whatever the size.
                     if(tframe.getHeight()!=height | tframe.getWidth()!=width) {
                         frame = Image.createImage(width,height);
                         Graphics fgr = frame.getGraphics();
                         fgr.setClip(0,0,width/2,height/2);
                         fgr.drawImage(tframe,0,0,Graphics.LEFT+Graphics.TOP);
                         fgr.setClip(width/2,0,width/2,height/2);
                         fgr.drawImage(tframe,width,0,Graphics.RIGHT+Graphics.TOP);
                         fgr.setClip(0,height/2,width/2,height/2);
                         fgr.drawImage(tframe,0,height,Graphics.LEFT+Graphics.BOTTOM);
                         fgr.setClip(width/2,height/2,width/2,height/2);
                         fgr.drawImage(tframe,width,height,Graphics.RIGHT+Graphics.BOTTOM);
                         // Makes an immutable copy of the mutable image that was drawn into.
                         frame = Image.createImage(frame);
                     }
                     else frame = tframe;
                     // ngame also stands in for anim whenever getanim fails to load an image.
                     ngame = Image.createImage("/ngame.png");
                     logo = Image.createImage("/logo.png");
                     chart = Image.createImage("/chart.png");   // 61 wide


              }
              catch(Exception e1) {  }

              // A tooltip already holding "--" is left alone, so the loop does not wrap twice.
              // Otherwise the first "*" becomes "the Gadgie" and the text is framed, so "Feed *"
              // turns into "-- Feed the Gadgie --".
              for(int c=0; c<tooltip.length; c++) {          // wrap tooltips in dashes, star becomes the pet's name

                     int star = 0, dash = 0;

                     if((dash = tooltip[c].indexOf("--")) < 0 ) {
                            if((star = tooltip[c].indexOf("*")) < 0) tooltip[c] = "-- " + tooltip[c] + " --";
                            else tooltip[c] = "-- " + tooltip[c].substring(0,star) + "the Gadgie" +
                                                                     tooltip[c].substring(star+1) + " --";
                     }
              }

              // tanim is the splash frame count: 42 paints for a new game's slide-in and hatch, 36
              // for an existing pet's frozen slide-in.
              if(age == 0) {                     // if new game, must state animation first
                     getanim("/anim.png");
                     tanim = 42;
              }
              else {
                     getanim("/ice.png");
                     tanim = 36;
              }

              status = st_splash;

              // First run after 200 ms, then every 200 ms; tick advances animations and repaints,
              // so every animation runs in steps of one paint per tick.
              ticktimer.scheduleAtFixedRate(new PetTimer(this, (byte) 1), 200, 200);

              setToolbar((byte)1);
       }



       /**
        * Wraps each paragraph into lines no wider than width and adds a blank line after each one.
        * It appends a space to every element of orig in place, so the caller's array changes. For
        * example, with "ab cd ef " where only "ab cd" fits, the output is "ab cd", then "ef ",
        * then "".
        */
       private String[] split(String orig[], Font font, int width) {  // split longer lines by spaces

              Vector v = new Vector();

              for(int c=0; c<orig.length; c++) {

                     orig[c] += " ";

                     int start=0, last=0, pos;

                     // last is the latest space where the line still fits. When the next word
                     // overflows, the text from start up to last is emitted and the new line
                     // begins just after that space.
                     while((pos = orig[c].indexOf(" ",last+1)) > 0)
                            if(font.substringWidth(orig[c],start,pos-start) <= width) last=pos;
                            else {
                                   v.addElement(orig[c].substring(start,last));
                                   start = last+1;
                            }

                     // Whatever remains after the last break, including the appended space,
                     // becomes the paragraph's final line.
                     v.addElement(orig[c].substring(start));
                     v.addElement("");                             // blank lines between paragraphs
              }

              String res[] = new String[v.size()];
              v.copyInto(res);
              return res;
       }



       /**
        * Replaces the shared anim sheet, preferring the colour folder for every sheet except
        * "/special.png". can_paint is off during the swap, and a failed load falls back to ngame
        * so paint always has an image.
        */
       private void getanim(String pic) {

              can_paint = false;

              String path = pic;

              if(colour !=0 && pic!="/special.png") path = "/" + colour + pic;

              try{
                     if (siemens) {
                            byte[] arr = new byte[3000];
                            InputStream gstr = getClass().getResourceAsStream(path);
      int len = gstr.read(arr);
                            gstr.close();
                            anim = Image.createImage(arr,0,len);
                     } else
       anim = Image.createImage(path);
              }
              catch(Exception e1) {

                     anim = ngame;
              }


              can_paint = true;
       }



      /**
       * Returns 0 to range-1, and 0 for a range of zero or less. Ball-game bounces depend on that:
       * rand of a negative velocity gives 0, so the bounce speed becomes exactly 2.
       */
      private int rand(int range) {                      // random number

              return range > 0? Math.abs(random.nextInt())%range : 0;
      }



       // don't paint to screen here - leave that to paint() below

       public void setToolbar(byte which) {

              // A negative row gives a blank 20x20 toolbar. paintstuff draws the scroller only
              // when the toolbar is taller than 20, so no toolbar appears.
              if(which < 0) {

                     toolbar = Image.createImage(20,20);
                     return;
              }

              // One 20x20 slot per tool, stacked from the top in row order.
              toolbar = Image.createImage(20,20*tools[which].length);

              Graphics tbar = toolbar.getGraphics();

              for(int c=0; c<tools[which].length; c++) {

                     tbar.setClip(0,c*20,20,20);
                     // alltools holds 12 icons per 40-pixel strip, plain icons in the top 20
                     // pixels and their highlighted versions below. For example, icon 21 gives
                     // column 9 of strip 1, drawn at x -180 and y (c-2)*20, so image row 40 lands
                     // on slot c.
                     tbar.drawImage(alltools,0-tools[which][c]%12*20,
                                             (c-2*(tools[which][c]/12))*20,
                                             Graphics.LEFT+Graphics.TOP );
              }
       }



       public void tick() {                               // used by timer, if any

              // Runs only once a target is set and reached. tanim is cleared first so this block
              // fires once per target; screens that end by key press set tanim = nanim to finish
              // on the next tick.
              if(tanim > 0 && nanim>=tanim) {

                     tanim = 0;

                     // Ends a thaw, or the intro shown at start-up. prevstatus is still st_info
                     // then, while an intro opened from the toolbar has a different prevstatus and
                     // goes through back2normal.
                     if(status == st_ufrz | (status == st_info & prevstatus == st_info) ) {

                            // A fresh egg (age 0) goes to the drop-in with an empty toolbar; a
                            // restored pet goes straight to the main happy screen.
                            if(age == 0) {

                                   setToolbar((byte)-1);
                                   nanim = 0;
                                   status = st_newgame;
                            }
                            else status = st_gage+st_happy;
                            // time is reset before newDayLater banks elapsed time, so time spent
                            // on the splash and intro adds nothing to the pet's age.
                            time = System.currentTimeMillis();
                            newDayLater();
                            change_msgs();
                     }
                     else if(status == st_splash) {                     // new_game pending

                            // New game: wrap the intro text for the info screen, turn tips on and
                            // create the egg. phase 1 is the intro's scroll speed, which the info
                            // branch of paint adds to nanim on every paint.
                            if(age == 0) {

                                   s_msg = split(intro,font,width-18);    // display the intro
                                   scroll = 0;
                                   gtips = true;
                                   initpet();
                                   nanim = 1;
                                   phase = 1;
                                   status = st_info;
                            }
                            else {
                                   // Existing pet: play the four thaw frames. With nanim 0 and
                                   // tanim 2, tick fires once paint has pushed nanim to 2 after
                                   // the thaw.
                                   status = st_ufrz;
                                   nanim = 0;
                                   tanim = 2;
                            }
                     }
                     else if(status == st_frz) {

                            // Quitting after the freeze animation: open the pet form if counts
                            // changed and at least five pets matured, otherwise exit the MIDlet.
                            if(changed && psaved>=5) midlet.gotoPetForm();
                            else midlet.midletExit();
                     }
                     else if(status == st_newgame) {

                            // The new pet has landed and the greeting has scrolled off; restore
                            // the main toolbar, and show the key help only for the first pet
                            // created.
                            setToolbar((byte)1);
                            status = st_gage+st_happy;
                            scroll = divide;
                            if(ptotal <= 1) e_msg = keyhelp;
                     }
                     else back2normal();
              }

              // Called every tick, so the screen redraws about five times a second whether or not
              // anything changed.
              repaint();               // redraw the screen
       }



       public void paint(Graphics g) {

              try{
                     // Images are being swapped by getanim or initpet; draw a token line and wait
                     // for the next tick.
                     if(! can_paint) {   // not yet loaded?

                            g.setColor(0x00FFFFFF);
                            g.drawLine(0,0,width,0);
                            return;
                     }

                     // Monochrome screens use a white background with black text; colour screens
                     // use a coloured background with white text.
                     int backy=0xFFFFFF,fronty=0x0;

                     if(Display.getDisplay(midlet).isColor()) {
                            backy=0xEC008C;
                            fronty=0xFFFFFF;
                     }

                     if(status == st_info) {                     // game info

                            g.setColor(0);
                            g.fillRect(0,0,width,height);
                            g.setClip(6,6,width-12,height-12);
                            g.setColor(0x00FFFFFF);

                            // Text top = scroll + height - 2 * nanim, and nanim grows by phase on
                            // each paint. For example, with height 208, scroll 0 and nanim 10, the
                            // first line sits at y 188 and rises 2 pixels per unit of phase.
                            int offset = scroll + height - (nanim += phase) * 2;

                            if (s_msg!=null) {

                                   // Draws only lines whose top lies between 6 - fontheight and
                                   // height - fontheight, and stops at the first line still below
                                   // the screen.
                                   for(int c=0; c<s_msg.length; c++)

                                          if(offset < height-fontheight) {

                                                 if(offset > 6-fontheight)
                                                        g.drawString(s_msg[c],width/2,offset,Graphics.HCENTER+Graphics.TOP);
                                                 offset += fontheight;
                                          }
                                          else break;

                                   // offset is now just below the last line; once that passes
                                   // above the clip top, the text is gone and tick ends the intro.
                                   if(offset < 6-fontheight)
                                          tanim = nanim;   // last one is off-screen
                            }

                     }
                     else if(status == st_splash) {       // splash screen
                            // The first 10 paints show ngame centred on black; from then on the
                            // background colour fills and the slide-in starts.
                            g.setColor(nanim<10? 0:backy);
                            g.fillRect(0,0,width,height);
                            if(nanim++ <10) g.drawImage(ngame,width/2,height/2,Graphics.VCENTER+Graphics.HCENTER);
                            else {
                                   int pmode=2;
                                   // Slides in from the left and reaches x 0 at paint 20. For
                                   // example, with width 176 at nanim 12, xpos = -(8 * 119 / 10) =
                                   // -95.
                                   int xpos = -Math.max((20-nanim)*(width-57)/10,0);
                                   int ypos = logo.getHeight()+3-10;
                                   // New egg: until paint 30 the pet walks in under a logo clipped
                                   // 10 pixels short (pmode 2). It then plays six 64x64 frames
                                   // from anim.png, three per row, and holds the last with the
                                   // full logo.
                                   if(age == 0) {
                                          if(nanim < 30) {
                                                 // The walking row 3 with phase nanim % 4 plays while
                                                 // moving, and row 2 idles once the slide reaches 0;
                                                 // both rows have at least four steps.
                                                 if(xpos==0) canim=2;
                                                 else {
                                                        canim=3;
                                                        pause=0;
                                                        phase = nanim%4;
                                                 }
                                                 int xpos2 = xpos + (width-divide)/2;
                                                 g.translate(xpos2,11+ypos-gadgy);
                                                 paintanim(g,6,false);
                                                 g.translate(-xpos2,gadgy-ypos-11);
                                          }
                                          else {
                                                 int xpos2 = (width-64)/2;
                                                 g.setClip(xpos2,ypos,64,64);
                                                 // Frame phase is taken from column phase % 3 and row
                                                 // phase / 3; for example, phase 4 is column 1, row
                                                 // 1.
                                                 g.drawImage(anim,xpos2-phase%3*64,
                                                                  ypos-phase/3*64,
                                                                  Graphics.LEFT+Graphics.TOP);
                                                 if(++phase>5) {
                                                        phase=5;
                                                        pmode=1;
                                                 }
                                          }
                                   }
                                   else {
                                     // Restored pet: a 57x57 frozen image slides in centred in the
                                     // play area. From paint 28 the logo is dropped and the image
                                     // rises toward gadgy over four paints.
                                     pmode = 1;
                                     xpos += (divide-57)/2;
                                     ypos += 14;
                                     if(nanim >= 28)  {
                                          pmode = 0;
                                          // Multiplies before dividing, so the rise moves in
                                          // quarters. For example, at nanim 30 ypos is half-way
                                          // from its start to gadgy, and from 32 on it stays at
                                          // gadgy.
                                          ypos -= (ypos-gadgy)*(Math.min(nanim,32)-28)/4;
                                     }
                                     // While partly off the left edge, the clip narrows to the
                                     // visible 57 + xpos pixels.
                                     if(xpos > -57) {
                                            if(xpos > 0)
                                                  g.setClip(xpos,ypos,57,57);
                                            else  g.setClip(0,ypos,57+xpos,57);
                                            // Bottom-anchored at ypos + 57, so it shows the first
                                            // 57-pixel column at the bottom of the ice sheet, the
                                            // same alignment as the thaw frames.
                                            g.drawImage(anim,xpos,ypos+57,Graphics.LEFT+Graphics.BOTTOM);
                                     }
                                   }
                                   // pmode 2 trims the logo's bottom 10 pixels, 1 shows it whole
                                   // and 0 hides it.
                                   if(pmode>0) {
                                          g.setClip(0,6,width,logo.getHeight()-(pmode==2?10:0));
                                          g.drawImage(logo,width/2,6,Graphics.HCENTER+Graphics.TOP);
                                   }
                            }
                     }

                     else {                        // everything else

                            g.setColor(backy);
                            g.setClip(0,0,width,height);
                            g.fillRect(0,0,width,height);

                            g.drawImage(frame,0,0,Graphics.LEFT+Graphics.TOP);
                            g.setColor(fronty);
                            g.setFont(font);

                            // Action animations, 17 to 29. Each sets tanim on its first real
                            // frame, and tick then sends it back through back2normal.
                            if (status > st_act) {
                                   // toolSelect sets scroll to divide, so the first paint after it
                                   // only draws the pet and moves scroll to -20; the action's own
                                   // setup then runs on the next paint with nanim still 0.
                                   if (nanim == 0 & scroll > -20) {
                                          scroll = -20;
                                          paintanim(g,9,true); }
                                   else
                                   if (nanim == 0 & phase > 0) {
                                          paintanim(g,9,true);      // once at a time!
                                          pause= nanim = 0;
                                          paintstuff(g,null,-1);
                                          return;
                                   }
                                   else {
                                   // For status 17 to 19 this gives the need codes 2 to 4, and for
                                   // 20 to 29 the action codes 5 to 14.
                                   byte cmd = (byte)(status%st_act);
                                   // Cleaning: the specxy row 5 sprite drops for five paints, then
                                   // slides left in fifths, and the cycle repeats until nanim
                                   // reaches 20. The pet is drawn only while nanim < 10 and shifts
                                   // with the sprite after paint 5. specxy rows give source x and
                                   // y in anim, then width and height.
                                   if(cmd == st_clean) {
                                          if(nanim++ == 0) tanim = 20;
                                          canim = 0;
                                          phase = 0;
                                          int xoff,yoff;
                                          xoff = (divide+57) / 2;
                                          // The target height is half-way between basey and the
                                          // pet's feet (gadgy + 39 + 18), raised by the sprite's
                                          // height plus 2. For example, nanim 3 puts the sprite
                                          // three fifths of the way down.
                                          yoff = (basey + gadgy+ 39 + 18) / 2 - (specxy[5][3]+2);
                                          if(nanim<5) yoff = nanim*yoff/5;
                                          else xoff = xoff - (nanim%5*xoff/5);
                                          g.setClip(6,6,divide-6,basey-6);
                                          g.clipRect(xoff,yoff,specxy[5][2],specxy[5][3]);
                                          g.drawImage(anim, xoff - specxy[5][0],yoff - specxy[5][1],Graphics.LEFT+Graphics.TOP);
                                          if(nanim<10) {
                                                 if(nanim>5) g.translate(xoff - (divide+57)/2,0);
                                                 paintanim(g,9,true); //gadgy
                                          }
                                   }
                                   else
                                   if (cmd == st_lonely) {
                                          // Company: the idle pet is drawn first, then the area
                                          // under the row 8 sprite is filled with background so
                                          // the sprite covers the pet's top. The sprite bobs up by
                                          // 0, 6 or 12 pixels on each paint.
                                          int yvis = 13;
                                          int xpos=(divide-57)/2, ypos = gadgy - yvis;
                                          if(nanim==0) {
                                                 tanim = 20;
                                                 nanim = 1;
                                          }
                                          canim = 0;
                                          phase = 0;
                                          paintanim(g,9,true);
                                          g.setColor(backy);
                                          g.setClip(xpos,ypos,specxy[8][2],specxy[8][3]+yvis);
                                          g.fillRect(xpos,ypos-yvis,specxy[8][2],specxy[8][3]+yvis);
                                          ypos = ypos - (nanim++%3*(yvis/2));
                                          g.setClip(6,6,divide-6,basey-6);
                                          g.clipRect(xpos,ypos,specxy[8][2],specxy[8][3]+yvis);
                                          g.drawImage(anim, xpos - specxy[8][0], ypos - specxy[8][1], Graphics.LEFT+Graphics.TOP );
                                   }
                                   else
                                   if (cmd == ac_skate) {                // skateboard

                                          boolean skipped = false;
                                          int xpos,ypos;
                                          xpos=(divide-specxy[0][2])/2;
                                          ypos=gadgy + 14 + 39 - specxy[0][4];
                                          if(nanim==0) {
                                                 tanim = 30;
                                                 canim = 1;
                                                 phase = pause = 0;
                                                 nanim = 1;
                                                 scroll = 0;
                                          }
                                          else if (nanim==1 && phase>1) {
                                                 if (phase == 3) nanim=2;
                                                 pause=0;
                                                 skipped = true;
                                                 g.translate(0,-specxy[0][4]);
                                          }
                                          else if(nanim>1) {
                                                 canim = 0;
                                                 phase = 0;
                                                 skipped = true;
                                                 // scroll moves by a tenth of divide per paint, up
                                                 // when pause is positive and down otherwise. Passing
                                                 // the right limit sets pause to 0 and passing the
                                                 // left limit sets it to 1.
                                                 if(pause>0) {
                                                        scroll+=(divide/10);
                                                 }
                                                 else {
                                                        scroll-=(divide/10);
                                                 }
                                                 if(scroll > divide-xpos) {
                                                        pause=0;
                                                 }
                                                 else if(scroll < -(xpos+specxy[0][2])) {
                                                        pause=1;
                                                 }
                                                 xpos+=scroll;
                                                 g.translate(scroll,-specxy[0][4]);
                                                 nanim++;
                                          }
                                          paintanim(g, nanim<2? 9 : pause%2<1? 7 : 8 ,true);
                                          if(skipped) {   // draw the board under the Gadgie
                                             // Clears the translation so the board is drawn in
                                             // screen coordinates, clipped so it never crosses x 6
                                             // or divide.
                                             g.translate(-g.getTranslateX(),-g.getTranslateY());
                                             if(xpos<6) {
                                                    g.setClip(6,ypos,xpos+specxy[0][2]-6,specxy[0][3]);
                                             }
                                             else 
                                             if(xpos<divide-specxy[0][2]) {
                                                    g.setClip(xpos,ypos,specxy[0][2],specxy[0][3]);
                                             }
                                             else {
                                                   g.setClip(xpos,ypos,divide-xpos,specxy[0][3]);
                                             }
                                             g.drawImage(anim, xpos - specxy[0][0],ypos - specxy[0][1], Graphics.LEFT+Graphics.TOP);
                                         }               
                                   }
                                   else
                                   if (cmd == ac_comp|cmd==ac_tickle|cmd==ac_poke) {
                                          int xpos,ypos;
                                          if(nanim==0) {
                                                 tanim = 25;
                                                 phase = pause = 0;
                                                 nanim = 1;
                                                 scroll = -specxy[cmd-ac_skate][2];
                                          }                                           
                                          canim = 3;
                                          // Centres the sprite vertically with a random offset of
                                          // up to half its height.
                                          ypos = (height - rand(specxy[cmd-ac_skate][3]))/2;
                                          xpos = scroll;
                                          scroll = scroll + rand(specxy[cmd-ac_skate][2]/2);
                                          // Once the sprite leaves the screen on the right, only
                                          // nanim advances until tick ends the action at 25.
                                          if (xpos<width) {
                                          if (xpos<divide) {
                                                 g.setClip(6,6,divide-6,basey-6);
                                                 if(xpos<6) {
                                                          g.clipRect(6,ypos,xpos+specxy[cmd-ac_skate][2]-6,specxy[cmd-ac_skate][3]);
                                                 }
                                                 else if (xpos+specxy[cmd-ac_skate][2]>divide){
                                                          g.clipRect(xpos,ypos,divide-xpos,specxy[cmd-ac_skate][3]);
                                                 }
                                                 else {
                                                          g.clipRect(xpos,ypos,specxy[cmd-ac_skate][2],specxy[cmd-ac_skate][3]);
                                                 }
                                                 g.drawImage(anim, xpos -specxy[cmd-ac_skate][0], ypos - specxy[cmd-ac_skate][1] , Graphics.LEFT+Graphics.TOP);
                                          }   
                                          g.translate(xpos+(specxy[cmd-ac_skate][2]-20)+rand(10),0);
                                          paintanim(g,((cmd==ac_poke)?1:7)+((nanim++%2)),true);
                                          }
                                          else nanim++;
                                   }
                                   else
                                   if (cmd == ac_gift|cmd==st_hungry) {
                                          if(nanim==0) {
                                                 tanim = 30;
                                                 phase = pause = 0;
                                                 nanim = 1;
                                          }
                                          canim = 0;
                                          int idx = (cmd==ac_gift)?3:4;
                                          int xpos = divide - (specxy[idx][2]+1);
                                          int ypos;
                                          int yvis;
                                          if(nanim<6) {
                                                 ypos = nanim;
                                                 nanim++;
                                          }
                                          else if(nanim<9) {
                                                 ypos = nanim - 3;
                                                 nanim++;
                                          }
                                          else if(nanim<10) {
                                                 ypos = nanim - 5;
                                                 nanim++;
                                          }
                                          else {
                                                 ypos = 5;
                                                 canim = 1;
                                                 nanim++;
                                          }
                                          // Scales the step to the play height and lifts the
                                          // sprite so its bottom sits 7 pixels below the scaled
                                          // point. For example, with basey 150 the resting step 5
                                          // puts the bottom at y 147.
                                          ypos = ypos * (basey-10)/5;
                                          yvis = 7;
                                          ypos = ypos - (specxy[idx][3]-yvis);
                                          // Above the top edge, the clip shrinks so only the part
                                          // below y 0 is drawn.
                                          if(ypos<0) g.setClip(xpos,0,specxy[idx][2],specxy[idx][3]+ypos);    
                                          else  g.setClip(xpos,ypos,specxy[idx][2],specxy[idx][3]);    // on-screen
                                          g.drawImage(anim,xpos - specxy[idx][0],ypos - specxy[idx][1],Graphics.LEFT+Graphics.TOP);
                                          g.translate(-8,0);
                                          paintanim(g,nanim<10? 9 : pause%2<1? 7 : 8 ,true);
                                    }
                                   else
                                   if (cmd == ac_game) {         // ball game
                                          int height = anim.getHeight();
                                          int border1 = height+height/4;
                                          int border2 = height-height/4;
                                          // tanim 10 never fires during play, because nanim stays
                                          // 1 until the ball is missed; the "Oops!" frames then
                                          // run nanim from 2 up to 10.
                                          if (nanim==0) {
                                                 subgame = new int[8];
                                                 subgame[0] = width/2;
                                                 subgame[1] = basey - border1;
                                                 subgame[2] = 1+rand(3);
                                                 subgame[3] = -1-rand(3);
                                                 subgame[4] = 6;
                                                 subgame[5] = subgame[6] = subgame[7] = 0;                                                     
                                                 nanim=1;
                                                 tanim = 10;
                                            }
                                            if (nanim==1) {
                                                 // Each speed unit moves the ball a quarter of its
                                                 // size across and border2/4 down. The paddle keeps
                                                 // sliding by the held-key velocity, clamped to 6 and
                                                 // divide - height.
                                                 subgame[0] += height/4*subgame[2];
                                                 subgame[1] += border2/4*subgame[3];
                                                 subgame[4] = Math.min(divide-height,Math.max(subgame[6]+subgame[4], 6));   
                                                 if (subgame[0] >= divide-height ) {
                                                        subgame[5]++;
                                                        subgame[0] = divide-height;
                                                        // Right wall: the new x speed is -(rand(old)+2); for
                                                        // example, an old speed of 3 gives -2, -3 or -4. At
                                                        // the left wall and the ceiling the speed is
                                                        // negative, rand returns 0, and the bounce speed
                                                        // becomes exactly 2.
                                                        subgame[2] = -(rand(subgame[2])+2);
                                                 }
                                                 else if (subgame[0] <= 6) {
                                                        subgame[5]++;
                                                        subgame[0] = 6;
                                                        subgame[2] = -(rand(subgame[2])-2);
                                                 }
                                                 if (subgame[1] <= 7) {
                                                        subgame[5]++;
                                                        subgame[1] = 7;
                                                        subgame[3] = -(rand(subgame[3])-2);
                                                 }
                                                 if (subgame[1] >= basey-border1) {               // hit floor, check platform
                                                        // The ball is caught when its x is within border2 of
                                                        // the paddle's x. It is then lifted to basey - 32,
                                                        // bounced upward with a random speed, and the catch
                                                        // is counted.
                                                        if (subgame[0] >= subgame[4]-border2 & subgame[0] <= subgame[4]+border2) {      
                                                               subgame[5]++;
                                                               subgame[1] = basey-32;
                                                               subgame[3] = -(rand(subgame[3])+2);   
                                                               subgame[7]++;
                                                        }
                                                        else {
                                                               g.setClip(6-g.getTranslateX(),6-g.getTranslateY(),divide-6,basey-6);
                                                               g.clipRect(subgame[0],subgame[1],height,height);
                                                               // The %= keeps the spin counter between 0 and 3
                                                               // while choosing the frame column.
                                                               g.drawImage(anim,subgame[0]-height*(subgame[5]%=4),subgame[1],Graphics.LEFT+Graphics.TOP);
                                                               // A miss pays min(5, catches / 4) happiness; for
                                                               // example, 9 catches give +2, and 20 or more give
                                                               // the maximum 5.
                                                               happy += Math.min(5,(subgame[7]/4));
                                                               nanim=2;
                                                        }
                                                 }
                                            }
                                            if (nanim>=2) {                    // game over
                                               g.setColor(0x00000000);
                                               g.drawString("Oops!",divide/2,texty+fontheight,Graphics.HCENTER+Graphics.BASELINE);    
                                               nanim++;
                                            }       
                                            else {
                                               g.fillRect(subgame[4], basey-4, height, 4);       
                                               g.setClip(subgame[0],subgame[1],height,height);    
                                               g.drawImage(anim,subgame[0]-height*(subgame[5]%=4),subgame[1],Graphics.LEFT+Graphics.TOP);
                                               // On screens taller than 90, a ball inside the
                                               // top-left border2 square gets the frame's corner
                                               // redrawn over it.
                                               if(this.height>90 & subgame[0] <= border2 & subgame[1] <= border2) {      // overlap the frame
                                                 g.setClip(0,0,border2,border2);
                                                 g.drawImage(frame,0,0,Graphics.LEFT+Graphics.TOP);
                                               }
                                           }
                                   }           
                                   else
                                   if(cmd==ac_insult) {                  // angry drawing 
                                          // Insult: the first paint fills x_msg with 16 random
                                          // characters with codes 32 to 43 and shows them as a
                                          // scribble with face 11 until nanim reaches 15.
                                          if(nanim++ == 0) { 
                                              canim = 1;
                                              phase = 0;
                                              pause = 3;
                                              nanim = 1;
                                              tanim = 15;
                                              x_msg="";
                                              for(int c=0; c<16; c++) x_msg += (char)(32+rand(12));
                                   }
                                   // Zeroing pause makes paintanim's decrement drop below zero on
                                   // every paint, so the idle row steps every frame.
                                   if(pause>0) pause=0;
                                   g.setClip(15,texty,divide-15,height-texty);
                                   g.setColor(0);
                                   g.drawString(x_msg,divide/2,texty+fontheight,Graphics.HCENTER+Graphics.BASELINE);
                                   paintanim(g,11,true);
                                   }
                                   else
                                   if(cmd==ac_blast) {
                                          if(nanim==0) {
                                                 phase = 0;
                                                 pause = 0;
                                                 nanim = 1;
                                                 tanim = 25;
                                          }
                                          canim = 3;
                                          int yvis =18 ;
                                          int xpos =divide-specxy[6][2];
                                          int ypos =gadgy+14 - yvis;
                                          g.setClip(xpos,ypos,specxy[6][2],specxy[6][3]);
                                          g.drawImage(anim,xpos,ypos,Graphics.LEFT+Graphics.TOP);
                                          if(nanim++%2==0) {
                                             g.setClip(xpos,ypos,specxy[6][4],specxy[6][3]);
                                             g.drawImage(anim,xpos-specxy[6][2],ypos,Graphics.LEFT+Graphics.TOP);
                                          }

                                          xpos = 10+rand(28);
                                          
                                          g.translate(-xpos,0);
                                          paintanim(g,11,true);
                                   }
                                   else
                                   if(cmd==ac_cold) {                  // cold
                                          // Cold: uses anim.png (chosen in toolSelect), showing
                                          // the 57x64 cell at x 192 and switching between its two
                                          // 64-pixel rows on every paint for 20 frames.
                                          if(nanim++ == 0) {
                                                 phase = 0;
                                                 tanim = 20;
                                          }
                                          int yvis = 18;
                                          int ypos = gadgy + 39 + yvis - 64 - 4;
                                          int xpos = (divide-57)/2;
                                          g.setClip(xpos,ypos,57,64);
                                          g.drawImage(anim,xpos-192,ypos-(++phase%2*64),Graphics.LEFT+Graphics.TOP);
                                   }
                                   else
                                   if(cmd==ac_drop) {                  // drop 
                                          int xpos, floor, ypos;
                                          // Drop runs up to 111 frames: the row 9 object falls,
                                          // rises back out over frames 90 to 99, and after that
                                          // the pet is drawn without the object.
                                          if(nanim == 0) {
                                                 canim = 0;
                                                 phase = 0;
                                                 pause = 3;
                                                 nanim = 1;
                                                 tanim = 111;
                                          }
                                          xpos = (divide - specxy[9][2])/2;
                                          floor = gadgy+14+39 - specxy[9][3];
                                          if(nanim<89) {
                                                 // Both nanim reads happen before the post-increment,
                                                 // so ypos = 4n² - height. For example, n = 3 gives
                                                 // 36 - height, and nanim becomes 4.
                                                 ypos = 4*nanim*nanim++ - specxy[9][3];
                                                 if(ypos > floor) {
                                                        ypos = floor;
                                                        // Hitting the floor jumps straight to the rising
                                                        // stage at 89.
                                                        nanim=89;
                                                 }
                                                 paintanim(g,9,true);
                                          }
                                          else {
                                                 int top = floor + specxy[9][3];       // continue where animation left off 
                                                 ypos = -specxy[9][3];
                                                 nanim++;
                                                 if(nanim<100) { 
                                                        // At nanim 90 this equals top - height, the floor,
                                                        // so the rise starts where the fall stopped; at 99
                                                        // the object is at top/10 - height.
                                                        ypos = (100-nanim)*top/10 - specxy[9][3];
                                                 }
                                                 else if(Display.getDisplay(midlet).isColor()) {
                                                        if(top < 60) g.setClip(xpos+10,0,38,top-42);
                                                        else g.setClip(xpos+10,top-100+40,38,18);    
                                                        g.drawImage(anim,xpos-100-1-(nanim%2*50),top-99,Graphics.LEFT+Graphics.TOP);
                                                 }
                                                 // Face -1 draws only the feet; a strip specxy[9][4]
                                                 // tall from faces is then drawn in the face's place.
                                                 paintanim(g,-1,true);
                                                 g.setClip(xpos,top-(14+specxy[9][4]),specxy[9][2],specxy[9][4]);
                                                 g.drawImage(faces,xpos-114,top-(14+specxy[9][4])+14-18,Graphics.LEFT+Graphics.TOP);
                                          }
                                          canim = 0;
                                          // The object's column from the top down to its bottom
                                          // edge is filled with background first, so anything
                                          // above that edge is covered.
                                          g.setClip(xpos,0,specxy[9][2],specxy[9][3]+ypos);    
                                          g.setColor(backy);
                                          g.fillRect(xpos,0,specxy[9][2],height);
                                          g.drawImage(anim,xpos-specxy[9][0],ypos-specxy[9][1],Graphics.LEFT+Graphics.TOP);
                                   }
                                   }                             
                                   // Clears whatever translation an action used, so the message
                                   // and toolbar are drawn in screen coordinates.
                                   g.translate(-g.getTranslateX(),-g.getTranslateY());  
                                   paintstuff(g,null,-1);
                            }
                            else
                            if (status > st_gage) {   // display variables

                                   // 1 is the main happy screen, 2 to 4 the need gauges and 5 the
                                   // action menu (status 15); the value also names the toolbar
                                   // row.
                                   byte val = (byte)(status%st_gage);

                                   // The default message is the current event text in quotes,
                                   // without its first three characters, the first two of which
                                   // newDayNow reads as the event's happiness change.
                                   String msg = e_msg==null? null:("\"" + e_msg.substring(3) + "\"");

                                   // Face index for happiness: 2 * happy / 15 maps 0 to 59 onto 0
                                   // to 7; for example, happy 30 gives face 4.
                                   int pos = 2*happy/15;

                                   if (val == st_hungry) {

                                          msg = h_msg;
                                          int comp = hungry - 20;
                                          // Hunger maps to a close-up cell around 5: each point
                                          // above 20 moves half a cell, each point below moves a
                                          // quarter. For example, 28 gives 9 and 12 gives 3.
                                          pos = comp/(comp<0? 4:2);
                                          pos += 5;
                                   }
                                   else if(val == st_clean) {

                                          msg = c_msg;
                                          pos = clean;
                                   }
                                   else if(val == st_lonely) {

                                          msg = l_msg;
                                          // Cleanliness 0 to 10 and loneliness 0 to 20 map onto
                                          // close-up cells 0 to 10.
                                          pos = lonely/2;
                                   }

                                   if(showtip) {                                  // put a tip

                                          // For tool 0, the text keeps tooltip 0 up to its closing
                                          // dashes and appends, in lower case, the tooltip of this
                                          // screen's corner icon without its leading "-- ".
                                          msg = tooltip[tools[val][ctool]];

                                          if (tools[val][ctool] == 0) {

                                                 msg = msg.substring(0,msg.indexOf("--",3)) +
                                                       tooltip[tools[0][val]].substring(3).toLowerCase();
                                          }
                                   }
                                   // The main screen and the action menu show the whole animated
                                   // pet; the need gauges show a 63x53 close-up cell, four per
                                   // row, with row pos / 4 and column pos % 4.
                                   if(val==st_happy | status==st_act) paintanim(g,pos,true);
                                   else {
                                          g.setClip(6,basey-53,63,53);
                                          g.drawImage(closeup,6 - 63*(pos%4),basey-53*(1+pos/4),
                                                      Graphics.LEFT+Graphics.TOP);
                                   }
            

                                   // Below 5 cleanliness, rows of 9-pixel dots are stacked in a
                                   // corner, one row per missing point, each one dot shorter than
                                   // the last. For example, clean 3 draws 2 + 1 = 3 dots and clean
                                   // 0 draws 15.
                                   if(val==st_clean & clean<5) {

                                          if(Display.getDisplay(midlet).isColor()) g.setColor(0x9C0000);
                                          else g.setColor(0x00000000);
                                          g.setClip(divide-36,18+gadgy,36,24);
                                          for(int b = clean; b<5; b++)
                                                 for(int e=4; e>=b; e--)
                                                        g.fillRoundRect(divide+5*(4-e)-9*(5-b),18+gadgy+e*6,9,9,3,3);
                                    }

                                   paintstuff(g,msg,val);
                            }
                            else
                            if (status == st_gage) {

                                   // Falls back to a filled 61x19 bar when chart.png did not load;
                                   // the marker's position scales with the actual chart width.
                                   int xpos, ypos, width = 61, height = 19;
                                   if(chart!=null) {
                                     width = chart.getWidth();
                                     height = chart.getHeight();
                                   }
                                   xpos = (divide-width)/2;
                                   ypos = (this.height-height)/2;
                                   if(chart!=null) {
                                     g.drawRect(xpos-1,ypos-1,width+2,height+1);
                                     g.drawImage(chart,xpos,ypos,Graphics.LEFT+Graphics.TOP);
                                   }
                                   else g.fillRect(xpos,ypos,61,20);
                                   // For example, happy 30 on a 61-pixel chart puts the marker 30
                                   // pixels in, at the chart's middle.
                                   xpos+=(happy*width/61);
                                   for(int c=0; c<=5; c++)
                                          g.drawLine( xpos-c, ypos+height-2+c, xpos+c, ypos+height-2+c );
                                   g.setColor(0x00FFFFFF);
                                   g.drawString("-",(divide-width)/2+2,this.height/2,Graphics.BASELINE+Graphics.LEFT);
                                   g.drawString("OK",divide/2,this.height/2,Graphics.BASELINE+Graphics.HCENTER);
                                   g.drawString("+",(divide+width)/2-2,this.height/2,Graphics.BASELINE+Graphics.RIGHT);
                                   g.setColor(backy);
                                   // Background-coloured lines cut a small notch into the tip of
                                   // the marker triangle drawn just above.
                                   g.drawLine(xpos,      ypos+height-3, xpos-2, ypos+height-1 );
                                   g.drawLine(xpos,      ypos+height-3, xpos+2, ypos+height-1 );
                                   g.drawLine(xpos,      ypos+height-4, xpos-3, ypos+height-1 );
                                   g.drawLine(xpos,      ypos+height-4, xpos+3, ypos+height-1 );
                                   if(this.height>90) {

                                          g.setClip(0,0,20,20);
                                          g.drawImage(alltools,0-tools[0][0]*20,0,Graphics.LEFT+Graphics.TOP);
                                   }
                                   // Row 6 gives the single tool shown at the centre and its
                                   // corner icon; x_msg holds status_msg's text, refreshed each
                                   // hour.
                                   paintstuff(g,x_msg,6);
                            }
                            else if (status == st_ufrz | status == st_frz) {

                                   // Thaw and freeze share the 57x57 frames along the bottom of
                                   // the ice sheet: thaw plays columns 0 to 3, freeze plays 3 down
                                   // to 0.
                                   int xpos = (divide-57)/2;
                                   int ypos = 53+gadgy;
                                   if(nanim==0) {
                                          g.setClip(xpos,ypos-57,57,57);
                                          g.drawImage(anim,
                                                      xpos-(status==st_frz? 3-phase:phase)*57,
                                                      ypos,
                                                      Graphics.LEFT+Graphics.BOTTOM);
                                          // After the fourth frame, thaw moves on to the idle pet
                                          // (nanim 1); freeze sets nanim 2 so tick ends the game.
                                          if(++phase>3) {
                                          if(status==st_ufrz) {
                                                 nanim=1;
                                                 canim=0;
                                                 phase=0;
                                          }
                                          else {
                                                 nanim=2;
                                                 phase=3;
                                          }
                                          }
                                   }
                                   else {
                                          // nanim -1 is set by quitting; pause counts down here
                                          // and clears nanim only below zero. Outside that case
                                          // the ice sheet is released. Either way nanim grows
                                          // after the pet is drawn.
                                          if(nanim==-1) {
                                             if(--pause<0) nanim=0;
                                          }
                                          else anim=null;
                                          canim=0;
                                          phase=0;
                                          if(nanim<2) paintanim(g,5,true);
                                          nanim++;
                                   }
                                   paintstuff(g,null,-1);
                            }
                            else
                            if (status == st_explode) {                   // explode
                                   // Explode: face 11 is shown for 20 paints with pause zeroed so
                                   // it shakes fast. Then six 64x64 frames from anim.png play, and
                                   // the last holds with the endgame message chosen by pet's death
                                   // code. The screen stays until a confirm key starts a new game.
                                   boolean done= false;
                                   if(nanim==0) {
                                          canim = 1;
                                          phase = 0;
                                          pause = 3;
                                          nanim = 1;
                                          // The pet is centred on the whole screen, which is wider
                                          // than the play area.
                                          g.translate((width-divide)/2,0);
                                          paintanim(g,11,true);
                                   }
                                   else
                                   if(++nanim > 20) {
                                          if(nanim==21) phase=0;
                                          int xpos=(width-64)/2;
                                          int ypos=Math.min((height-64)/2,basey-64);
                                          g.setClip(xpos,ypos,64,64);
                                          g.drawImage(anim,xpos-phase%3*64,
                                                           ypos-phase/3*64,
                                                           Graphics.LEFT+Graphics.TOP);
                                          if(++phase>5) {
                                                 phase=5;
                                                 paintstuff(g,endgame[pet],-1);
                                                 done = true;
                                          }
                                   }
                                   else {
                                          if(pause>0) pause=0;
                                          g.translate((width-divide)/2,0);
                                          paintanim(g,11,true);
                                   }
                                   // After the last frame paintstuff has already drawn the endgame
                                   // text, so the plain redraw is skipped.
                                   if(!done) {
                                          g.translate(-g.getTranslateX(),-g.getTranslateY());
                                          paintstuff(g,null,-1);
                                   }
                            }
                            else
                            if (status == st_newgame) {   // new game

                                   if(nanim==0) {

                                          scroll = divide;
                                          ctool = 0;
                                          canim = 0;
                                          phase = 0;
                                          // The greeting scrolls while the pet lands; tick waits
                                          // until it has fully passed.
                                          x_msg = "Say hello to your new Gadgie. Good luck!";
                                   }

                                   g.setColor(backy);               // erase old border
                                   // Erases the 7-pixel top border above the pet's column so it
                                   // can drop in through the frame.
                                   g.fillRect((width-57)/2,0,57,7);

                                   // The drop speeds up: offset = 4n² - gadgy - 57 with n read
                                   // before the increment. For example, gadgy 40 gives -33 at n =
                                   // 4 and 3 at n = 5, the landing paint.
                                   int offset = 4*nanim*nanim++ - gadgy - 57;

                                   if (offset < 0) {

                                          // Right after an explosion, a cell of anim is redrawn
                                          // over the explosion spot to wipe its last frame.
                                          if(prevstatus == st_explode) {
                                              g.setClip(width/2-32,Math.min((height-64)/2,basey-64),64,64);
                                              g.drawImage(anim,(width-320)/2,Math.min((height-64)/2,basey-64)-64,Graphics.LEFT+Graphics.TOP);           // erase last groovy thing
                                          }
                                          g.translate((width-divide)/2,offset);                    // drop in from above
                                          canim = 0;
                                          phase = 0;
                                   }
                                   else if(nanim<100) {

                                          canim = 3;
                                          phase = 3;
                                          // Landing switches to the walking row once; jumping
                                          // nanim to 100 keeps this branch from running again.
                                          nanim = 100;
                                   }
                                   
                                   paintanim(g,6,true);
                                   pause = 0;

                                   // Once the greeting has scrolled fully off, tick ends the
                                   // new-game screen on its next run.
                                   if (scroll-4 < -font.stringWidth(x_msg))   // gone off-screen?
                                          tanim = nanim;

                                   g.translate(-g.getTranslateX(),-g.getTranslateY());
                                   paintstuff(g,x_msg,-1);
                            }
                            else if (status == st_matured) {                   // matured

                                   // Matured pets alternate faces 7 and 8 under endgame[0]; pet is
                                   // mature (-2), so this screen always uses message 0.
                                   if (nanim == 0) {

                                          canim = 1;
                                          phase = 0;
                                          nanim = 1;
                                   }

                                   paintanim(g,(pause%=2)<1? 7 : 8,true);
                                   paintstuff(g,endgame[0],-1);
                            }
                            else if (status == st_fame) {

                                   int offset=26;

                                   // Shows the five lines toolSelect fetched. Row 6 supplies the
                                   // centre tool, and the method returns before any other drawing.
                                   g.drawString("Hall of Fame",(divide+6+20)/2,offset,Graphics.HCENTER+Graphics.BOTTOM);

                                   for(int c=0; c<5; c++) {

                                          g.drawString(s_msg[c],divide/2,offset+=fontheight,Graphics.HCENTER+Graphics.BOTTOM);
                                   }
                                   paintstuff(g,null,6);
                                   return;
                            }
                     }
              }
              catch(Exception e) {               // catch all!

                     // Any exception during painting is written in the top-left corner instead of
                     // the screen content.
                     g.setColor(0);
                     g.drawString(e.toString(),0,0,Graphics.LEFT+Graphics.TOP);
              }
       }




       /**
        * Draws the scrolling message, then the toolbar column on top of it, then the selected tool
        * highlighted at the centre, then the screen's corner icon. which is a toolbar row and
        * corner index, and -1 skips the highlight and the icon.
        */
       private void paintstuff(Graphics mt, String msg, int which) {

              if (msg != null && msg.length()>0) {

                     int center = 0;

                     // On the siemens path, once scroll passes -180 only the second half of the
                     // message is drawn, shifted right by that half's width; the off-screen test
                     // uses the same shift.
                     if(siemens && scroll < -180) {
                            msg = msg.substring(msg.length()/2);
                            center = font.stringWidth(msg);
                     }

                     mt.setColor(0);
                     mt.setClip(15,texty,divide-15,siemens? fontheight+2 : height-texty);
                     mt.drawString(msg,scroll+center,texty+fontheight,Graphics.LEFT+Graphics.BASELINE);
                     
                     // The message moves 4 pixels per paint. Once it has fully passed the left
                     // edge it restarts at divide, and tooltip mode ends so the screen's own
                     // message returns.
                     if((scroll-=4) < -(center+font.stringWidth(msg))) {
                            scroll = divide;
                            showtip = false;
                     }
              }

              // Places the toolbar so slot ctool's top lands at (height - 20) / 2. For example,
              // with height 208 and ctool 2, top = 54 and slot 2 starts at 94.
              int left = toolx, top = (height-(ctool+ctool+1)*20)/2;

              if(toolbar.getHeight()>20) {           // draw a scroller bar

                     mt.setClip(left,3,20,height-6);

                     // Tiles the toolbar image from one copy above to one below the screen so the
                     // column looks endless; the copies wrap around as ctool changes.
                     for(int c=-1; c<=height/toolbar.getHeight()+1; c++)

                            mt.drawImage(toolbar,left,top+c*toolbar.getHeight(),Graphics.LEFT+Graphics.TOP);
              }

              // Overlays the current tool from the highlighted band, 20 pixels below its plain
              // icon in alltools.
              if(which >= 0) {

                     left = toolx;
                     top = (height-20)/2;    // to update player's tool at centre

                     mt.setClip(left,top,20,20);

                     mt.drawImage(alltools,  left-20*(tools[which][ctool]%12),
                                             top-20-20*2*(tools[which][ctool]/12),
                                             Graphics.LEFT+Graphics.TOP );
              }

              // On screens taller than 90, the frame's top-left corner is restored first, then the
              // screen's corner icon is drawn unless row 0 holds -1 for it.
              if(height>90) {             // tall enough for the corner icon?

                     mt.setClip(0,0,23,23);

                     mt.drawImage(frame,0,0,Graphics.LEFT+Graphics.TOP);

                     if(which>=0 && tools[0][which]>=0) {

                           mt.setClip(0,0,20,20);
                           mt.drawImage(alltools,0-tools[0][which]*20,0,Graphics.LEFT+Graphics.TOP);
                     }
              }
       }



       /**
        * Draws the 57-pixel-wide pet: a 57x39 face cell from faces (four per row) above two feet
        * strips 28 and 29 wide. Each animation step is {y offset, x offset, left foot, right foot,
        * optional maximum pause}. It then advances the step, so every call also moves the pet's
        * animation on.
        */
       private void paintanim(Graphics mt, int face, boolean game) {   // paint character

              int xpos = animation[canim][phase][1] + (divide-57)/2,
                  ypos = animation[canim][phase][0] + gadgy;

              int cwidth = divide-6, cheight = basey-6;

              // game true clips to the play area (6 to divide, 6 to basey); the splash screen
              // passes false to use the whole screen inside the border.
              if(!game) {
                     cwidth = width-12;
                     cheight = height-6;
              }

              // The clip is given in screen coordinates by undoing the current translation,
              // because callers translate the Graphics to move the pet.
              mt.setClip(6-mt.getTranslateX(),6-mt.getTranslateY(),cwidth,cheight);

              if (ypos<0) mt.clipRect(xpos,0,57,39+ypos);           // handle scrolling off-screen
              else
              if (xpos<0) mt.clipRect(0,ypos,57+xpos,39);           // handle scrolling off-screen
              else
              mt.clipRect(xpos,ypos,57,39);

              // Face -1 leaves out the face and draws only the feet.
              if(face>=0) mt.drawImage( faces,xpos-57*(face %  4), ypos-39*(face/4), Graphics.LEFT+Graphics.TOP );

              ypos += 39;

              mt.setClip(6-mt.getTranslateX(),6-mt.getTranslateY(),cwidth,cheight);
              mt.clipRect(xpos,ypos,28,18);
              // Feet sit in the bottom row of faces: left-foot frames are 28 pixels apart from x
              // 0, and right-foot frames 29 apart from x 84.
              mt.drawImage(faces, xpos-28*animation[canim][phase][2], ypos+18, Graphics.LEFT+Graphics.BOTTOM);

              mt.setClip(6-mt.getTranslateX(),6-mt.getTranslateY(),cwidth,cheight);
              mt.clipRect(xpos+28,ypos,29,18);
              xpos -= 84;
              mt.drawImage(faces, xpos-29*animation[canim][phase][3], ypos+18, Graphics.LEFT+Graphics.BOTTOM);

              // pause counts paints at the current step. Below zero, the step advances and a new
              // random pause up to the step's fifth value is drawn. For example, a step holding 60
              // waits 0 to 59 paints.
              if(--pause < 0) {

                     phase = (phase+1)%animation[canim].length;

                     pause = animation[canim][phase].length > 4? rand(animation[canim][phase][4]) : 0;

                     // At the end of a row there is a 1-in-12 chance that the pet switches to a
                     // random row.
                     if(phase==0) if(rand(chance)==0) canim = rand(animation.length);
              }
       }



       protected void keyPressed(int key) { // ===============================================

              // With the "cheat" property set, '0' adds 14,220,000 ms, 237 game hours, to age,
              // three hours short of the 240-hour maturity.
              try { if(key == '0' && midlet.getAppProperty("cheat")!=null) age += 14220000; }
                    catch(Exception e1) {}

              int action = getGameAction(key);
              // The key codes -6, -7 and -5, the FIRE action, and any key whose name starts with
              // SOFT all count as confirm.
              boolean soft = key==-6 || key==-7 || key==-5 || action==FIRE ||
                             getKeyName(key).toUpperCase().startsWith("SOFT");

              // Action animations ignore keys, except during ball play (nanim 1): LEFT or RIGHT
              // moves the paddle by divide/15 at once and stores that velocity, so paint keeps
              // moving it until keyReleased zeroes it.
              if (status > st_act) {

                     if (status == st_act+ac_game & nanim == 1) {

                            if (action == LEFT) {
                                   subgame[6] = -(divide/15);
                                   subgame[4] = Math.max(subgame[4]+subgame[6], 6);
                            }
                            else
                            if (action == RIGHT) {
                                   subgame[6] = divide/15;
                                   subgame[4] = Math.min(subgame[4]+subgame[6], divide-anim.getHeight());
                            }
                     }
              }
              else

              if (status > st_gage) {

                     byte val = (byte)(status%st_gage);

                     if(action==UP | action==DOWN) {

                            if (gtips) {

                                   showtip = true;
                                   scroll = divide;
                            }
                            // Adding the row length keeps the modulo non-negative; for example, UP
                            // from tool 0 in a 5-tool row gives (5 + 0 - 1) % 5 = 4.
                            ctool = (tools[val].length + ctool + (action==DOWN? 1 : -1)) % tools[val].length;
                     }
                     else if (soft) {

                            toolSelect(tools[val][ctool]);         // key selection
                     }
              }
              else if (status == st_gage) {

                     if (soft) back2normal();
              }
              else if (status == st_info) {

                     if (soft) {

                            // Confirm ends the start-up intro on the next tick, or leaves an intro
                            // opened from the toolbar. UP pauses the scroll, DOWN speeds it to 3,
                            // and releasing a key sets it back to 1.
                            if(prevstatus == st_info) tanim = nanim;
                            else back2normal();
                     }
                     else if(action == UP) phase = 0;
                     else if (action == DOWN) phase = 3;
              }

              else if (status == st_explode | status == st_matured) {

                     if (soft) {

                            // Confirm after death or maturity starts a new egg: the cancelled
                            // daytimer is replaced, since a cancelled Timer takes no new tasks.
                            // prevstatus keeps the old screen so the drop-in can wipe the
                            // explosion.
                            daytimer.cancel();
                            daytimer = new Timer();
                            setToolbar((byte)-1);
                            nanim = 0;
                            initpet();
                            newDayLater();
                            prevstatus = status;
                            status = st_newgame;
                            repaint();
                     }
              }
              else if (status == st_splash) {                // if waiting,

                     // Skips the splash by ending it on the next tick.
                     if (soft) tanim = nanim;
              }
              else

              if (status == st_fame) {                       // if in Hall of Fame,

                     if (soft) {

                            // s_msg also holds the intro lines; clearing it makes the next intro
                            // re-wrap the intro text instead of showing the list.
                            s_msg = null;
                            back2normal();                   // back to friendly pet
                     }
              }
       }



       protected void keyReleased(int key) {

           // Releasing a key stops the paddle during play, and on the intro restores normal scroll
           // speed.
           if (status == st_act+ac_game & nanim == 1)  subgame[6] = 0;
           else if (status == st_info) phase = 1;
       }



       /**
        * Turns an icon index into a screen. Quitting starts the freeze, actions apply their effect
        * on the pet and load their sheet, gauge screens swap the toolbar, and the chart, intro and
        * Hall of Fame set up their text. Quitting leaves prevstatus unchanged.
        */
       private void toolSelect(byte which) {

              showtip = false;
              byte val = tool2status[which];

              if(val == st_QUIT) {

                     status = st_frz;
                     getanim("/ice.png");
                     canim = 0;
                     nanim = -1;
                     phase = 0;
                     pause = 5;
                     tanim = 2;
              }
              else {

                     prevstatus = status;
                     status = val;
              }

              // Common start for every action. scroll = divide marks the first paint, canim 3 with
              // pause 3 starts a short walk, and nanim 0 lets each action branch in paint run its
              // setup.
              if (status > st_act) {

                     byte val2 = (byte)(status%st_act);

                     scroll = divide;
                     nanim = 0;
                     canim = 3;
                     phase = 0;
                     pause = 3;

                     if(val2 == st_hungry) {

                            // A feeding below the cap adds one pending mess for the next hour.
                            // Hunger rises by 3 and is capped at 30, so 29 becomes 30 with one
                            // mess, and 30 stays 30 with none.
                            if(hungry < h_ref) poodue++;
                            hungry += h_act;
                            if(hungry > h_ref) hungry = h_ref;
                     }
                     else if(val2 == st_clean) {

                            // Cleaning adds one point up to 10; company adds 3 up to 20.
                            clean++;
                            if(clean > c_ref) clean = c_ref;
                     }
                     else if(val2 == st_lonely) {

                            lonely += l_act;
                            if(lonely > l_ref) lonely = l_ref;
                     }
                     else {

                            // Every other action changes happiness at once by its e_chg entry; the
                            // ball game's 0 is made up in paint when the ball is missed.
                            happy += e_chg[val2-ac_skate];
                     }
                     // The cold action uses anim.png, the ball game spin.png, and all the rest
                     // special.png.
                     getanim((val2==ac_cold)? "/anim.png" :                 // which anim to load
                            (val2!=ac_game)? "/special.png" : "/spin.png");
                     change_msgs();
              }
              else if (status > st_gage) {

                     ctool = 0;
                     setToolbar((byte)(status%st_gage));
              }
              else if (status == st_gage) {

                     // The chart text is built now, and newDayNow refreshes it each hour while the
                     // chart is open.
                     x_msg = status_msg();
                     scroll = divide;
                     ctool = 0;
                     setToolbar((byte)-1);
              }
              else if (status == st_info) {

                     // Reuses wrapped lines already in s_msg, and starts the scroll from the
                     // bottom again.
                     if (s_msg==null) s_msg = split(intro,font,width-18);
                     scroll = 0;
                     nanim = 1;
              }
              else if (status == st_fame) {

                        int total=5, a=0, b=0;

                        s_msg = new String[total];

                        try {

                               // Fetches the list synchronously inside key handling. Each of the
                               // five lines runs to the next CR or LF, and the next line starts
                               // one byte past it. Running out of bytes throws
                               // IndexOutOfBoundsException and leaves that entry empty.
                               byte[] reply = midlet.getHTTP(midlet.hsurl+"?list="+total);

                               for(int c=0; c<total; c++) {

                                      try {
                                      while(reply[b] != '\r' && reply[b] != '\n') b++;  // look for carriage return

                                      // Decodes with the platform's default character encoding.
                                      s_msg[c] = new String(reply,a,b-a);
                                      a = ++b;
                                      }
                                      catch (IndexOutOfBoundsException e) {

                                              System.out.println(c+"/"+e.toString());
                                              s_msg[c] = "";
                                      }
                               }
                        }
                        catch (Exception e1) {

                               System.out.println(e1.toString());
                               // With no reply every entry is empty, as when a reply runs short.
                               for(int c=0; c<total; c++) s_msg[c] = "";
                        }

                     ctool = 0;
                     setToolbar((byte)-1);
              }
              repaint();
       }



       /**
        * Picks each need's message from the first threshold it exceeds, using the same indexes as
        * newDayNow's scoring. A value at or below -1 matches nothing and keeps the old message.
        * x_msg is cleared.
        */
       private void change_msgs() {

              x_msg = null;
              int c=0;

              for(c=0; c<h_pts.length; c++)               // check first state for hungry

                     if( hungry > h_pts[c] ) {

                            h_msg = "\"" + h_msgs[c] + "!\"";
                            break;
                     }

              for(c=0; c<c_pts.length; c++)               // check first state for clean

                     if( clean > c_pts[c] ) {

                            c_msg = "\"" + c_msgs[c] + "!\"";
                            break;
                     }

              for(c=0; c<l_pts.length; c++)               // check first state for lonely

                     if( lonely > l_pts[c] ) {

                            l_msg = "\"" + l_msgs[c] + "!\"";
                            break;
                     }
       }



       private void newDayLater() {

              // Banks time since the last update into age before scheduling, so the phase of the
              // hour carries across pauses and restarts.
              age += System.currentTimeMillis() - time;                          // clock is ticking!
              time = System.currentTimeMillis();

              // The first run waits out the rest of the current game hour, then every 60000 ms.
              // For example, an age of 150,000 ms gives a first delay of 30,000 ms.
              daytimer.schedule(new PetTimer(this, (byte) 0), age_hr - age%age_hr, age_hr);
       }



       private void initpet() {                           // new egg!
              
              happy = e_good;                // about half-happy
              hungry = h_good;                       // starting hunger
              clean = c_ref/2;                         // Oh, so smelly!
              lonely = l_good;                      // a bit lonely at first?
              poodue = 0;
              overdue = false;
              ++ptotal;
              changed = true;
              pet=alive;
              age = 0;

              // The first pet always gets colours[0]; later pets have a 1-in-12 chance of a random
              // entry.
              byte nextcol = colours[0];

              if(ptotal>1 && colours.length>1 && rand(chance)==0)
                          nextcol = colours[rand(colours.length)];

              if(nextcol != colour) {

                     // Faces and close-ups depend on colour, so they are reloaded with painting
                     // paused; a load failure keeps the previous images.
                     can_paint = false;
                     colour = nextcol;
                     String path = colour == 0? "" : "/"+colour;
                     try{
                            faces = Image.createImage(path+"/facesq.png");
                            closeup = Image.createImage(path+"/close.png");
                     }catch(Exception e) {}
                     can_paint = true;
              }

              time = System.currentTimeMillis();
              change_msgs();
       }

       protected String status_msg() {

              // Counts unbanked time since time as well. For example, an age of 3,000,000 ms is 50
              // hours, which with 24-hour days is 2 days.
              int hours = (int)((age + System.currentTimeMillis() - time)/age_hr);
              int days = hours/age_day;

              return super.status_msg(psaved,ptotal,hours,days);
       }

       void back2normal() {

              // Releases the action or thaw sheet; paint only uses anim on screens that reload it.
              anim = null;

              // A held-back hour is applied now, and it checks death itself. Otherwise the death
              // check runs alone and may switch to the explode screen.
              if (overdue) newDayNow();      // overdue?
              else pet = deadYet();                    // still alive?

              // Only a living pet returns to prevstatus with its toolbar; maturity or death has
              // already set its own screen.
              if (pet == alive) {

                     status = prevstatus;
                     setToolbar((byte)(status%st_gage));
                     scroll = divide;
                     phase = pause = 0;
                     canim = 2;
              }

              repaint();
       }



       void newDayNow() {                               // new hour has started

              // Only a living pet ages; after death or maturity the timer keeps firing but nothing
              // changes.
              if (pet == alive) {

                  // During the intro or actions 20 to 29 the hour is held back once and applied by
                  // back2normal when the screen ends; feeding, cleaning and company (17 to 19) are
                  // not held back.
                  if(!overdue && (status == st_info || status >= st_act+ac_skate)) {
                     overdue = true;          // wait until the screen is left
                     return;
                  }
                  overdue = false;

                  // Maturity is checked on total game age: 10 days of 24 hours of 60000 ms,
                  // 14,400,000 ms. writeRecords then saves age 0 because pet is no longer alive,
                  // so the next start hatches a new egg.
                  if(age + System.currentTimeMillis() - time >= age_max* age_day * age_hr ) {

                            pet = mature;
                            psaved++;
                            changed = true;
                            scroll = divide;
                            status = st_matured;
                            writeRecords();
                            return;
                  }

                  try {

                         // One hour's decay: hunger and loneliness drop by 1, and cleanliness
                         // drops by the number of feedings since the last hour; for example, two
                         // feedings cost 2.
                         hungry--;                             // feed 'im

                         clean -= poodue;                       // clean up

                         poodue = 0;

                         lonely--;                          // feeling lonelier

                         int c=0;

                         for(c=0; c<h_pts.length; c++)               // check first state for hungry

                                if( hungry > h_pts[c]) {

                                       // Happiness moves by the band each need falls into, as in
                                       // the h_pts example; all three changes add up within the
                                       // hour.
                                       happy += h_chg[c];
                                       h_msg = "\"" + h_msgs[c] + "!\"";
                                       break;
                                }

                         for(c=0; c<c_pts.length; c++)               // check first state for clean

                                if( clean > c_pts[c]) {

                                       happy += c_chg[c];
                                       c_msg = "\"" + c_msgs[c] + "!\"";
                                       break;
                                }

                         for(c=0; c<l_pts.length; c++)               // check first state for lonely

                                if( lonely > l_pts[c] ) {

                                       happy += l_chg[c];
                                       l_msg = "\"" + l_msgs[c] + "!\"";
                                       break;
                                }

                         change_msgs();

                         // A 1-in-12 event reads its first two characters as a signed byte and
                         // adds it to happiness. If that would reach 0 or 60 the change is undone
                         // and the event is dropped. Any exception in this block skips the rest of
                         // the hourly update, but changes already made stay.
                         if(events.length>0 && rand(chance)==0) {

                                e_msg = events[rand(events.length)];
                                byte chg = Byte.parseByte(e_msg.substring(0,2));
                                happy += chg;
                                if(happy<=e_bad | happy >=e_ref) {
                                      happy -= chg;
                                      e_msg = null;
                                      }
                         }
                         else e_msg = null;
                  }
                  catch(Exception e) {}

                  if (status <= st_act) {

                            // On gauge and menu screens the need message restarts from the right
                            // unless a tooltip is scrolling.
                            if(!showtip) scroll = divide;
                  }

                  if(status == st_gage) x_msg = status_msg();

                  // May switch the screen to explode.
                  pet = deadYet();                      // kill the pet?
              }
       }



       private byte deadYet() {

              byte result;

              // Happiness limits take priority; otherwise the three needs go into a randomly
              // rotated array so that, when several are exhausted, the reported cause is random.
              if (happy <= e_bad) result = dead_unhappy;              // these are 1st priority

              else if (happy >= e_ref) result = dead_happy;

              else {

                     int c = rand(3);
                     byte[] arr = new byte[3];
                     arr[c] = hungry <= h_bad? dead_hungry : 0;
                     // Precedence gives arr[(++c) % 3]. For example, c = 1 puts hunger in slot 1,
                     // cleanliness in slot 2 and loneliness in slot 0.
                     arr[++c%3] = clean <= c_bad? dead_dirty : 0;
                     arr[++c%3] = lonely <= l_bad? dead_lonely : 0;

                     if (arr[0] != 0) result = arr[0];
                     else if (arr[1] != 0) result = arr[1];
                     else result = arr[2];
              }

              // On death, anim.png is loaded, the explode screen starts with a 10-paint hold, and
              // the toolbar is hidden.
              if (result != 0) {

                     getanim("/anim.png");
                     nanim = 0;
                     phase = 0;
                     pause = 10;
                     status = st_explode;
                     scroll = divide;
                     setToolbar((byte)-1 );
              }

              return result;
       }



       private void readRecords() {

            System.out.println("read records!");

            pet = missing;

            try {

                   // Opens existing store "p" only; a missing store falls to the catch below,
                   // which writes a default record with age 0.
                   RecordStore db = RecordStore.openRecordStore("p",false);
                   byte[] val;
                   try { val = db.getRecord(1); }
                   finally { db.closeRecordStore(); }

                   // Reads age as four base-128 digits, the inverse of writeRecords. For example,
                   // bytes 0, 1, 2, 3 give 16384 + 256 + 3 = 16,643 ms.
                   age = val[0]*128*128*128;
                   age += val[1]*128*128;
                   age += val[2]*128;
                   age += val[3];
System.out.println(age);

                   time = System.currentTimeMillis();

                   happy = val[4];
                   hungry = val[5];
                   clean = val[6];
                   lonely = val[7];
                   poodue = val[8];
                   colour = val[9];

                   // Counters use two base-128 digits, up to 16,383.
                   ptotal = (short)(val[10]*128);
                   ptotal += val[11];
                   psaved = (short)(val[12]*128);
                   psaved += val[13];

                   gsound = (val[14] & 1) == 1;
                   gvibra = (val[14] & 2) == 2;
                   gtips  = (val[14] & 4) == 4;

                   // Takes all 16 name bytes, including any zero bytes writeRecords leaves after a
                   // shorter name.
                   if(val.length > 15) username = new String(val,15,16);

                   // Only a nonzero saved age is a living pet; matured and dead pets are stored
                   // with age 0, so the next start hatches a new egg.
                   if(age > 0) pet = alive;            // pet created
            }
            catch (RecordStoreNotFoundException e) {

                   age = 0;
                   writeRecords();
            }
            catch(Exception e) {System.out.println("read: "+e.toString());}
       }


       void writeRecords() {

            System.out.println("write records!");

            // A living pet's elapsed time is banked first; any other state stores age 0.
            if(pet == alive ) {

                   age += System.currentTimeMillis() - time;
                   time = System.currentTimeMillis();
            }
            else age = 0;

            try {

                   // 15 fixed bytes plus 16 bytes of name.
                   byte[] val = new byte[31];            // pet record

                   // Four base-128 digits, with 2097152 = 128³, store ages up to 268,435,455 ms,
                   // well above the 14,400,000 ms maturity limit.
                   val[0] = (byte)(age/2097152 % 128);
                   val[1] = (byte)(age/16384 % 128);
                   val[2] = (byte)(age/128 % 128);
                   val[3] = (byte)(age%128);
                   val[4] = happy;
                   val[5] = hungry;
                   val[6] = clean;
                   val[7] = lonely;
                   val[8] = poodue;
                   val[9] = colour;
                   val[10] = (byte)(ptotal/128%128);            // 14 bits = 16384 pets
                   val[11] = (byte)(ptotal%128);
                   val[12] = (byte)(psaved/128%128);            // 14 bits = 16384 pets
                   val[13] = (byte)(psaved%128);
                   val[14] = (byte)(gsound? 1:0);
                   val[14] += gvibra? 2:0;
                   val[14] += gtips? 4:0;

                   byte[] uname = username.getBytes();

                   // Names longer than 16 bytes are cut off; unused name bytes stay 0.
                   for(int c=0; c<uname.length && c<16; c++) {

                          val[15+c] = uname[c];
                   }

                   RecordStore db = RecordStore.openRecordStore("p",true);

                   try {
                   // A new store gets its first record; otherwise record 1, the one readRecords
                   // reads, is overwritten.
                   if(db.getNumRecords()==0) db.addRecord(val,0,val.length);
                   else
                   db.setRecord(1,val,0,val.length);
                   }
                   finally { db.closeRecordStore(); }
            }
            catch(Exception e1) {System.out.println("write: " + e1.toString());}
       }



}
