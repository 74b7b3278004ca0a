/*
 * Entry point that wires the display, the game canvas and the settings together, then shows the
 * game canvas when the application starts.
 */
package dallaNex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameDisplay;
import unnamed.Settings;

 public class FIRMIDlet extends MIDlet
 {

     public FIRMIDlet()
     {
         // The static instance gives other classes a handle on the running MIDlet; it is set
         // before GameDisplay and Settings are built, and both of them receive this MIDlet.
         FIRMIDlet.instance = this;
         display = Display.getDisplay(this);
         gameDisplay = new GameDisplay(this);
         settings = new Settings(this);
     }

     public final void startApp()
     {
         setScreen(gameDisplay);
     }

     public final void pauseApp(){ } 
	 public final void destroyApp(boolean flag){ } 

     public final void setScreen(Canvas screen)
     {
         display.setCurrent(screen);
     }

     /**
      * The level is stored in settings first so configure gets it alongside the board size and
      * turn order already held there; configure must run before startGame.
      */
     public final void select(int level)
     {
         settings.level = level;
         gameDisplay.configure(settings.boardSize, settings.computerFirst, settings.level);
         gameDisplay.startGame();
     }

     private Display display;
     private GameDisplay gameDisplay;
     private Settings settings;
     public static FIRMIDlet instance;
 }
