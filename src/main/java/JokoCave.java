/*
 * Runs the game's MIDlet lifecycle. On first start a background thread builds the loading form
 * with its progress gauge, reads the stored high score, and creates the game canvas, main menu,
 * help and about forms, and finally the splash canvas, which shows itself. The splash gives way to
 * the main menu after five seconds or on any key or pointer press, and the menu routes to the game
 * canvas, the forms or an alert. currentDisplayable records which screen is showing, and pauseApp
 * and startApp use it to restore that screen on resume. The high score sits in a record store as
 * three base-100 digits.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class JokoCave extends MIDlet implements CommandListener {
    static final boolean REAL_DEVICE = false;
    static final boolean DEBUG = true;
    //UI
    Display display;
    /**
     * Navigation code assigns this before calling setCurrent, so that startApp can show the same
     * screen again after a pause.
     */
    Displayable currentDisplayable;
    Displayable previousDisplayable;
    
    Form loadingForm;
    Form helpForm;
    Form aboutForm;
    Form resultForm;
    //Splash & menu screens.
    SplashCanvas splashCanvas;
    MainCanvas mainCanvas;
    JokoCaveCanvas jokoCaveCanvas;
    
    private Thread thread;
    /**
     * Loading progress on a 0..10 scale, advanced by the loader thread in startApp as each screen
     * is built.
     */
    static Gauge gauge;
    
    boolean firstTime;
    
    private Command solveCommand;
    Command exitCommand;
    Command backCommand;
    
    private byte level = 1;
    /**
     * Best score read from the record store by loadHighScore; it is static, and the menu's
     * high-score alert reads it as JokoCave.highScore.
     */
    public static int highScore = 0;
    
    //Values read from the .jad and manifest entries
    final String APP_VERSION = "version " + getAppProperty("MIDlet-Version");
    final String APP_NAME = getAppProperty("MIDlet-Name");
    /**
     * Not final because the constructor substitutes a default when the APP-SALE attribute is
     * absent.
     */
    String APP_SALE = getAppProperty("APP-SALE");
    final String APP_SPLASH = "/JokoCaveSplash.png";
    final String APP_MENU = "/JokoCaveMenu.png";
    
    final String MAIN_STR = getAppProperty("MIDlet-Description");
    final String ABOUT_STR = "Joko Cave Junior, version " + getAppProperty("MIDlet-Version") + "\nCopyright 2003 Cavern Softworks Inc. All rights reserved. Developed by " + getAppProperty("MIDlet-Vendor") + " " + getAppProperty("MIDlet-Info-URL") + "\nSoftware is provided \"AS IS\" without warranty of any kind. In no event, shall we be liable for any claim, damages or other liability.";
    
    final String HELP_STR = "You are a gold miner that was spelled by the old crazy witch who transformed you into a very strange creature. You need to find your way out of the cave. When you get out of the cave, the Sun light will cancel the spell and you will get your body back. On your way out of the cave, you will find weapons that were left by former victims of the crazy witch. In addition to the weapons, you will also find treasures. Try to collect many treasures as possible. They grant you with more points. The weapons you can collect and use during the game include the following: Hammer (You can throw it a short distance and collect it again for another usage), Crossbow (You can find a crossbow with 9 arrows. When you shoot the arrows, the crossbow disappears), Sword&Shield (This increases your protection for 5 small battles). You complete a level when you find the map (of that level) that guides you in your way out. Use the navigation keys to move inside the cave and press the fire key to throw a hammer or shoot with your Crossbow. \"Joko Cave Junior\" is a partial version of the game \"Joko Cave\". It includes one level only. If you finish this level then you are prepared for the real game. Please visit at www.cavern-softworks.example to buy \"Joko Cave\", the full commercial version. For further assistance, please send us an email at JokoCave@cavern-softworks.example.";
    
    
    
    /**
     * Field initializers have already run here, so APP_SALE holds either the attribute value or
     * null.
     */
    public JokoCave() {
        if (APP_SALE == null) APP_SALE = "www.cavern-softworks.example";
    }
    
    /**
     * Only the Back command is handled; it is attached to the help and about forms and returns to
     * the main menu.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            currentDisplayable = mainCanvas;
            display.setCurrent(currentDisplayable);
        }
    }
    
    public void startApp() {
        // display is null only before the first start or after destroyApp, so a non-null value
        // means a resume from pause.
        if (display == null) {
            
            // Screens are built on a separate thread, so startApp returns while the gauge
            // advances; any exception is printed and leaves the remaining screens unbuilt.
            thread = new Thread() {
                public void run() {
                    try {
                        display = Display.getDisplay(JokoCave.this);
                        
                        
                        // build loading screen
                        loadingForm = new Form("Loading...");
                        currentDisplayable = loadingForm;
                        gauge = new Gauge("Please wait", false, 10, 0);
                        loadingForm.append(gauge);
                        gauge.setValue(0);
                        display.setCurrent(loadingForm);
                        
                        exitCommand = new Command("Exit", Command.EXIT, 2);
                        backCommand = new Command("Back", Command.BACK, 2);
                        
                        firstTime = true;
                        loadHighScore();
                        gauge.setValue(1);
                        // Built before mainCanvas, whose paint, showNotify and hideNotify methods
                        // all dereference jokoCaveCanvas.
                        jokoCaveCanvas= new JokoCaveCanvas(JokoCave.this);
                        System.out.println("midlet1");
                        gauge.setValue(4);
                 
                        System.out.println("midlet2");
                        gauge.setValue(7);
                        mainCanvas = new MainCanvas(JokoCave.this);
                        System.out.println("midlet3");
                        gauge.setValue(8);
                        
                        //About form + Back button
                        aboutForm = new Form("About");
                        aboutForm.append(ABOUT_STR);
                        aboutForm.addCommand(backCommand);
                        aboutForm.setCommandListener(JokoCave.this);
                        System.out.println("midlet4");
                        gauge.setValue(9);
                        
                        //Help screen + Back button
                        helpForm = new Form("Help");
                        helpForm.append(HELP_STR);
                        helpForm.addCommand(backCommand);
                        helpForm.setCommandListener(JokoCave.this);
                        System.out.println("midlet5");
                        
                        // Full gauge; the splash canvas created next makes itself current,
                        // replacing the loading form, and it must come after mainCanvas because
                        // dismiss switches to mainCanvas.
                        gauge.setValue(10);
                        
                        //Show the intro screen
                        splashCanvas = new SplashCanvas(JokoCave.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        } else {
            // Resume: show whichever screen pauseApp or navigation last recorded.
            display.setCurrent(currentDisplayable);
        }
    }
    
    /**
     * Unless the recorded screen is the main menu, replaces the record with whatever the display
     * actually shows, such as the splash or an alert, so a resume returns to it.
     */
    public void pauseApp() {
        if (currentDisplayable != mainCanvas) {
            currentDisplayable = display.getCurrent();
        }
    }
    
    /**
     * destroyApp releases references first, then the platform is told the MIDlet has finished.
     */
    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
    
    /**
     * Drops the screen, command and thread references and nulls display, so a later startApp would
     * take the first-start path and rebuild; the unconditional flag is not used.
     */
    public void destroyApp(boolean unconditional) {
        display = null;
        currentDisplayable = null;
        
        helpForm = null;
        aboutForm = null;
        mainCanvas = null;
        loadingForm = null;
        gauge = null;
        exitCommand = null;
        backCommand = null;
        jokoCaveCanvas= null;
        splashCanvas = null;
        thread = null;
    }
    
    /**
     * Splits a score into three base-100 digits, most significant first: 12345 gives {1, 23, 45}.
     * loadHighScore reverses this, and the two low bytes each hold 0..99.
     */
    static byte[] scoreToBytes(int s) {
        byte b[] = new byte[3];
        b[0] = (byte) (s/10000);
        b[1] = (byte) ((s % 10000)/100);
        b[2] = (byte) (s % 100);
        return b;
    }
    
    /**
     * Opens or creates the store. Exactly one record means a saved score, rebuilt as b[0]*10000 +
     * b[1]*100 + b[2], so {1, 23, 45} gives 12345. Any other record count deletes the store if it
     * has records, reopens it and seeds a zero record. A store error deletes the store and leaves
     * highScore unchanged.
     */
    final void loadHighScore(){
    RecordStore r = null;
       System.out.println("loadHighScore");
    try {
       r = RecordStore.openRecordStore("JokoCaveScores",true);
       if (r.getNumRecords() == 1)  {
          byte b[] = r.getRecord(1);
          highScore = b[0] * 10000 + b[1] * 100 + b[2];
       }
       else {
          if (r.getNumRecords() > 0) {
             deleteScoresDatabase();
          }
          // Reopening with create set to true yields an empty store after a delete, so the seeded
          // zero becomes record 1, which the next load reads.
          r = RecordStore.openRecordStore("JokoCaveScores",true);
          r.addRecord(scoreToBytes(0), 0, 3);
          highScore = 0;
       }
    }
    catch(RecordStoreException e)  {
       deleteScoresDatabase();
       e.printStackTrace();
    }
    finally {
       try {
          // Close failures are ignored so that loading continues.
          if (r != null) r.closeRecordStore();
       } catch (RecordStoreException e) { }
    }
 }

   /**
    * Failures, such as the store being absent or still open, are printed and then swallowed.
    */
   private void deleteScoresDatabase()  {
      try {
         RecordStore.deleteRecordStore("JokoCaveScores");
      } catch(RecordStoreException er) {
         er.printStackTrace();
      }
   }

/**
 * Canvas for the main menu of the game
 */
static class MainCanvas extends FullCanvas {
    private int width, height;
    private Font boldFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
    private Font ulFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD | Font.STYLE_UNDERLINED,Font.SIZE_MEDIUM);
    /**
     * Index into menu of the highlighted entry, kept within 0..menu.length-1 by keyPressed; it
     * starts on New game.
     */
    private int selected = 1;
    private final JokoCave midlet;
    /**
     * Set by the soft keys or the Exit entry; it makes keyPressed call midlet.exit and makes
     * hideNotify skip stopping sounds.
     */
    private boolean exiting = false;
    /**
     * The order fixes the FIRE switch cases, from index 0 Continue through index 6 About; paint
     * rewrites entry 3 from the sound flag.
     */
    private String[] menu = new String[]{
    	"Continue",
        "New game",
        "High score",
        "Turn sound off",
        "Exit",
        "Help",
        "About"
    };
    
    private Image menuImg = null;
    
    /**
     * Caches the canvas size for centering; if the menu image is missing, the error is printed in
     * debug builds and menuImg stays null.
     */
    MainCanvas(JokoCave midlet) {
        this.midlet = midlet;
        
        width = this.getWidth();
        height = this.getHeight();
        try {
            menuImg = Image.createImage(midlet.APP_MENU);
        } catch (IOException e) {
            if(JokoCave.DEBUG)e.printStackTrace();
        }
    }
    
    protected void keyPressed(int keyCode) {
        // soft keys quit the game
        if (keyCode == -6 || keyCode == -7) {
            exiting = true;
        }
        else if ( getGameAction( keyCode ) == DOWN) {
            selected++;
            // Clamps rather than wraps: DOWN on About stays on index 6, and UP on Continue stays
            // on index 0.
            if(selected>menu.length-1)selected=menu.length-1;
        }
        else if ( getGameAction( keyCode ) == UP) {
            selected--;
            if(selected<0)selected=0;
        }
        else if ( getGameAction( keyCode ) == FIRE ) {
        	switch(selected) {
        		case 0:
                    // Continue starts level 1 only when the game canvas reports level 0; otherwise
                    // it resumes the game in progress.
                    if(midlet.jokoCaveCanvas.level==0)midlet.jokoCaveCanvas.init(1);
        			midlet.currentDisplayable = midlet.jokoCaveCanvas;
		            midlet.display.setCurrent(midlet.currentDisplayable);
        			break;
        		case 1: 
        			midlet.jokoCaveCanvas.init(1);
        			midlet.currentDisplayable = midlet.jokoCaveCanvas;
		            midlet.display.setCurrent(midlet.currentDisplayable);
		            break;
        		case 2: 
        			String msg = "Best result : " + JokoCave.highScore;
                    Alert alert = new Alert("High Scores:", msg, null, AlertType.INFO);
        			alert.setTimeout(4000);
                    // The alert stays for four seconds, then the display returns to this menu;
                    // currentDisplayable is left unchanged.
                    midlet.display.setCurrent(alert, this);
                    break;
                case 3:
                	// Toggling on plays sound 0 with 50 loops as menu music, and toggling off
                	// stops all clips; paint then updates the label.
                	midlet.jokoCaveCanvas.sound = !midlet.jokoCaveCanvas.sound;
		            if(midlet.jokoCaveCanvas.sound)midlet.jokoCaveCanvas.sounds.playSound(0, 50);
		            else midlet.jokoCaveCanvas.sounds.stopAll();
		        	break;
		        case 4: //Quit
		        	exiting = true;
                    break;
                case 5:
                    midlet.currentDisplayable = midlet.helpForm;
                    midlet.display.setCurrent(midlet.currentDisplayable);
                    break;
                case 6:
                    midlet.currentDisplayable = midlet.aboutForm;
                    midlet.display.setCurrent(midlet.currentDisplayable);
                    break;
            }
		}
		// Exiting skips the repaint; otherwise serviceRepaints flushes it at once, so the new
		// highlight shows immediately.
		if(exiting)midlet.exit();
		else{
        	repaint();
        	serviceRepaints();
        }
    }

    /**
     * Each entry is drawn twice: a black copy offset 2 pixels right and down as a shadow, then the
     * colored text on top. Rows are 17 pixels apart starting at y=75, so About (index 6) sits at
     * y=177 with its shadow at y=179.
     */
    protected void paint(Graphics g) {
        g.drawImage(menuImg,0,0,Graphics.TOP | Graphics.LEFT);
        g.setFont(boldFont);
        g.setColor(0, 0, 0);
        for(int lp=0;lp<menu.length;lp++)g.drawString(menu[lp], (width/2) + 2, 75 + (lp*17) + 2, Graphics.TOP | Graphics.HCENTER);
        g.setColor(255, 204, 0);
        if(midlet.jokoCaveCanvas.sound){
        	menu[3]="Turn sound off";
        }else{
        	menu[3]="Turn sound on";
        }
        for(int lp=0;lp<menu.length;lp++){
        	// The highlighted entry uses lighter yellow and an underlined bold font; the others
        	// use orange plain bold.
        	if(lp==selected){
        		g.setColor(255, 204, 0);
        		g.setFont(ulFont);
        	}else{
        		g.setColor(255, 154, 0);
        		g.setFont(boldFont);
        	}
        	g.drawString(menu[lp], width/2, 75 + (lp*17), Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * During exit destroyApp has already cleared jokoCaveCanvas, so the early return avoids
     * dereferencing it.
     */
    protected void hideNotify() {
        if(exiting)return;//if it's shutting down
        midlet.jokoCaveCanvas.sounds.stopAll();
    }
    /**
     * Restarts the looping menu music whenever the menu becomes visible, including on return from
     * help, about or the alert.
     */
    protected void showNotify() {
        if(midlet.jokoCaveCanvas.sound)midlet.jokoCaveCanvas.sounds.playSound(0, 50);
    }

}

/** <H3>Splash screen shown after loading</H3> */
static class SplashCanvas extends FullCanvas {
    private Timer timer;
    private Image splashImg;
    private final JokoCave midlet;
    
    /**
     * Makes itself current as soon as it is built, replacing the loading form.
     */
    SplashCanvas(JokoCave midlet) {
        this.midlet = midlet;
        timer = new Timer();
        try {
            splashImg = Image.createImage(midlet.APP_SPLASH);
        } catch(IOException e) {
            if(JokoCave.DEBUG)e.printStackTrace();
        }
        midlet.display.setCurrent(this);
    }
    protected void showNotify() {
        // Schedules automatic dismissal five seconds after the splash becomes visible.
        timer.schedule(new CountDown(this),5 * 1000);
    }
    protected void keyPressed(int keyCode) {
        dismiss();
    }
    protected void pointerPressed(int x, int y) {
        dismiss();
    }
    protected void paint(Graphics g) {
        g.drawImage(splashImg,0,0,Graphics.TOP | Graphics.LEFT);
    }
    //Make main menu appear
    private void dismiss() {
        // Cancelling stops a pending CountDown, so a key press followed by the timer does not
        // switch screens twice; dropping splashImg frees the image.
        timer.cancel();
        midlet.currentDisplayable = midlet.mainCanvas;
        splashImg = null;
        midlet.display.setCurrent(midlet.currentDisplayable);
    }
    
    /**
     * Timer task that calls dismiss on the splash it was built with, running on the timer's
     * thread.
     */
    private static class CountDown extends TimerTask {
        private final SplashCanvas splash;
        private CountDown(SplashCanvas splash) {
            this.splash = splash;
        }
        public void run() {
            splash.dismiss();
        }
    }
}

}
