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
         FIRMIDlet.instance = this;
         display = Display.getDisplay(this);
         renderer = new GameDisplay(this);
         selection = new Settings(this);
     }

     public final void startApp()
     {
         setScreen(renderer);
     }

     public final void pauseApp(){ } 
	 public final void destroyApp(boolean flag){ } 

     public final void setScreen(Canvas screen)
     {
         display.setCurrent(screen);
     }

     public final void select(int i)
     {
         selection.level = i;
         renderer.configure(selection.boardSize, selection.soundOn, selection.level);
         renderer.startGame();
     }

     private Display display;
     private GameDisplay renderer;
     private Settings selection;
     public static FIRMIDlet instance;
 }
