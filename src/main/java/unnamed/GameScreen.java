/*
 * Runs a canvas game's screens from one thread. run loops roughly every 80 ms: updateState handles
 * input, updateLogic does timed work, then the frame is repainted, and paint dispatches on the
 * same gameState. gameState picks the top-level screen, and menuState, playPhase and subPhase pick
 * sub-screens inside the menu and play. Each setter runs an init step first, which loads the
 * images the next screen draws. Key presses leave one mapped bit in currentKey; handlers take it
 * with consumeKey and it is cleared after each update. Entering play passes through a loading
 * screen that waits for BackgroundTask before switching state.
 */
package unnamed;

import dallaNex.FIRMIDlet;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas implements Runnable {
  /**
   * Top-level screen: 0 intro, 1 sound choice, 2 title, 3 menu, 4 play, 5 pause, 6 loading,
   * matching the cases in updateState, updateLogic and paint.
   */
  public static int gameState;
  /**
   * Menu sub-screen while gameState is 3: 0 main, 1 mode select, 2 continue prompt, 3 volume, 4
   * help, 5 about, 6 exit or more-games dialog, 11 level grid, 12 campaign.
   */
  public static int menuState;
  /**
   * Play sub-screen while gameState is 4: 0 start, 2 in-game menu, 3 level cleared, 4 level
   * failed, 6 dialog.
   */
  public static int playPhase;
  /**
   * In-game menu page while playPhase is 2: 0 item list, 3 volume, 4 help, 6 return-to-menu
   * prompt.
   */
  public static int subPhase;
  public SaveManager levels = new SaveManager(this);
  public IntroScreen introScreen = new IntroScreen(this);
  public static SoundManager sound;
  /**
   * The single key bit from the latest press. consumeKey clears it when it matches, and
   * updateState zeroes it after every frame.
   */
  public static int currentKey;
  /**
   * Bits of keys currently down: set on press and cleared on release.
   */
  public static int heldKeys;
  /**
   * Bits of every key pressed since the last clearKeys; nothing else clears them.
   */
  public static int pressedKeys;
  /**
   * Highlighted row of whichever list is active. Entering menuState 6 leaves it unchanged, so
   * updateExit and drawInfoDialog still see the main menu choice, 4 or 5.
   */
  public static int actionIndex;
  public static int screenWidth;
  /**
   * Set once to 320 in the constructor whatever the canvas height is, so every layout below
   * assumes that height.
   */
  public static int screenHeight;
  public static boolean running;
  public static Font font;
  public static int currentFrame;
  /**
   * Fake progress from 0 to 200 for the loading bar, advanced by loadSpeed each frame.
   */
  private static int loadProgress;
  private static int loadSpeed;
  public static String[] helpLines;
  public static String[] infoLines;
  /**
   * Menu and dialog images, cached by index; init steps load only null slots, so returning to a
   * screen does not reload them.
   */
  public Image[] images = new Image[70];
  public Image[] hoverImages = new Image[15];
  public Image[] gameImages = new Image[12];
  public Image[] gameHoverImages = new Image[15];
  /**
   * Index of the first help line shown, kept between 0 and helpLines.length - visibleLines by
   * navigate.
   */
  public int scrollOffset = 0;
  public int visibleLines;
  /**
   * stageIndex and stageNum come from columns 3 and 1 of the chosen level row.
   */
  public int stageIndex;
  public int stageNum;
  /**
   * 0 selects the progression path, which advances and saves levelIndex; 1 selects free play from
   * the 15-cell level grid.
   */
  public int mode = 0;
  /**
   * Progress on the progression path, from 0 to 3. initPhase(3) advances it, and 3 counts as
   * finished in tickLevelCleared and drawLevelCleared.
   */
  public int levelIndex = 0;
  public FIRMIDlet midlet;
  public static boolean musicOn;
  /**
   * Position and per-paint velocity of the bouncing pause hint, which drawPause moves 3 pixels per
   * axis each paint.
   */
  public int pauseTextX = screenWidth >> 1;
  public int pauseTextY = screenHeight >> 1;
  public int pauseTextDirX = 3;
  public int pauseTextDirY = 3;
  /**
   * Frames since the main menu highlight moved, capped at 9. drawMainMenu uses it to step through
   * three highlight images.
   */
  private int menuAnim = 0;
  /**
   * Left x of each 11-pixel-wide cursor frame in images[9]. cursorFrames holds each frame for 4
   * ticks, giving a 12-tick cycle.
   */
  public int[] spriteOffsets = new int[] { 0, 11, 22 };
  public int[] cursorFrames = { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2 };
  public int cursorFrame;
  /**
   * Whether the exit dialog shows the more-games text instead of the exit question.
   */
  public static boolean moreGamesShown;
  /**
   * Selected level grid cell, 0 to 14, in row-major order over 3 rows of 5.
   */
  private int index;
  /**
   * Index into drawLevelSelect's colour table, advanced every paint so the selection outline
   * cycles colour.
   */
  public int colorIndex;
  /**
   * Frame counters for the cleared and failed phases. Each is reset to 0 when its timeout fires.
   */
  public int clearTimer;
  public int failTimer;
  /**
   * gameState to return to when the pause screen is dismissed, recorded by hideNotify.
   */
  public int pausedState;
  /**
   * Queue of messages separated by form feeds, consumed by nextMessage.
   */
  public static String messageText;
  /**
   * Paging state for the dialog text, read by advanceDialog and reset by resetPaging.
   */
  public static int pagesize;
  public static int page;
  public static int cursor;
  public static boolean pageFinished;
  public static int dialogPageCount;
  public static String[] pages;
  /**
   * Shared blink counter. drawTitle and drawHelp increment it once per paint, and blinkOn reads
   * and wraps it.
   */
  public static int blinkTick;

  /**
   * Enters the intro state before the size fields are set, so that state's init only loads the
   * logo images. Width comes from the canvas, but height is fixed.
   */
  public GameScreen(FIRMIDlet paramFIRMIDlet) {
    midlet = paramFIRMIDlet;
    changeState(0);
    screenWidth = getWidth();
    screenHeight = 320;
  }

  public final void startThread() {
    System.out.println("<start thread>");
    // running must be true before the thread starts, or run's loop would exit at once and call
    // exitApp.
    running = true;
    new Thread(this).start();
  }

  /**
   * State 4 stops track 0, starts track 1 if music is on, and starts a BackgroundTask with the
   * current loading screen (state 6). If a task is already running, gameState is left unchanged.
   * Any exception is only logged; enterState has already stored the new gameState, so a failed
   * load leaves that state set.
   */
  public final void changeState(int paramInt) {
    try {
      System.out.println("<change state:" + paramInt + ">");
      switch (paramInt) {
        // Track 0 plays in menus and track 1 in play; each state switch stops the other track.
        case 4:
          sound.stop(0);
          if (musicOn) {
            sound.play(1);
            sound.setVolume(1, sound.volume);
          }
          if (!BackgroundTask.running) {
            new BackgroundTask(this).start(paramInt);
            gameState = 6;
          }
          break;
        default:
          enterState(paramInt);
          break;
      }
    } catch (Exception ex) {
      System.out.println("changeState error");
    }
  }

  public final void enterState(int paramInt) throws Exception {
    // gameState is stored before the init step, so the state changes even if loading its images
    // throws.
    gameState = paramInt;
    initState();
  }

  /**
   * Loads the images each top-level screen draws. State 3 checks each slot for null so coming back
   * to the menu does not reload, and state 4 resets actionIndex so the in-game menu opens on its
   * first row.
   */
  private void initState() throws Exception {
    switch (gameState) {
      case 0:
        try {
          // The loaded logos are not stored in any field here.
          ImageLoader.loadImage("/logo.png");
          ImageLoader.loadImage("/logo1.png");
        } catch (Exception ex) {
          System.out.println("initstate error = " + ex);
        }
        break;
      case 1:
        this.images[23] = ImageLoader.loadImage("/res/menu/23.png");
        break;
      case 2:
        this.images[0] = ImageLoader.loadImage("/res/menu/0.png");
        this.images[1] = ImageLoader.loadImage("/res/menu/1.png");
        this.images[2] = ImageLoader.loadImage("/res/menu/2.png");
        break;
      case 3:
        sound.stop(1);
        if (musicOn) {
          sound.play(0);
        }
        if (this.images[3] == null) {
          this.images[3] = ImageLoader.loadImage("/res/menu/3.png");
        }
        if (this.images[4] == null) {
          this.images[4] = ImageLoader.loadImage("/res/menu/4.png");
        }
        if (this.images[5] == null) {
          this.images[5] = ImageLoader.loadImage("/res/menu/5.png");
        }
        if (this.images[6] == null) {
          this.images[6] = ImageLoader.loadImage("/res/menu/6.png");
        }
        if (this.images[10] == null) {
          this.images[10] = ImageLoader.loadImage("/res/menu/10.png");
        }
        if (this.images[11] == null) {
          this.images[11] = ImageLoader.loadImage("/res/menu/11.png");
        }
        if (this.images[12] == null) {
          this.images[12] = ImageLoader.loadImage("/res/menu/12.png");
        }
        if (this.images[17] == null) {
          this.images[17] = ImageLoader.loadImage("/res/menu/17.png");
        }
        if (this.images[18] == null) {
          this.images[18] = ImageLoader.loadImage("/res/menu/18.png");
        }
        if (this.images[19] == null) {
          this.images[19] = ImageLoader.loadImage("/res/menu/19.png");
        }
        if (this.images[20] == null) {
          this.images[20] = ImageLoader.loadImage("/res/menu/20.png");
        }
        if (this.images[21] == null) {
          this.images[21] = ImageLoader.loadImage("/res/menu/21.png");
        }
        if (this.images[22] == null) {
          this.images[22] = ImageLoader.loadImage("/res/menu/22.png");
        }
        if (this.images[24] == null) {
          this.images[24] = ImageLoader.loadImage("/res/menu/24.png");
        }
        if (this.images[25] == null)
          this.images[25] = ImageLoader.loadImage("/res/menu/25.png");
        break;
      case 4:
        actionIndex = 0;
        break;
    }
  }

  /**
   * The init step runs before menuState changes, so the next draw of that menu state finds its
   * images and wrapped text ready.
   */
  private void setMenuState(int paramInt) {
    initMenuState(paramInt);
    menuState = paramInt;
  }

  private void initMenuState(int paramInt) {
    switch (paramInt) {
      case 0:
        actionIndex = 0;
        break;
      case 1:
        if (this.images[7] == null) {
          this.images[7] = ImageLoader.loadImage("/res/menu/7.png");
        }
        if (this.images[8] == null) {
          this.images[8] = ImageLoader.loadImage("/res/menu/8.png");
        }
        if (this.images[9] == null) {
          this.images[9] = ImageLoader.loadImage("/res/menu/9.png");
        }
        actionIndex = 0;
        break;
      case 4:
        this.visibleLines = 8;
        // Help text is wrapped 90 pixels narrower than the screen, while the about text below uses
        // a 20-pixel margin.
        helpLines = wrapText(ImageLoader.helpText, font, screenWidth - 90);
        break;
      case 5:
        infoLines = wrapText(ImageLoader.aboutText, font, screenWidth - 20);
        break;
      case 6:
        if (this.images[26] == null) {
          this.images[26] = ImageLoader.loadImage("/res/menu/26.png");
        }
        break;
      case 11:
        if (this.images[10] == null) {
          this.images[10] = ImageLoader.loadImage("/res/menu/10.png");
        }
        if (this.images[13] == null) {
          this.images[13] = ImageLoader.loadImage("/res/menu/13.png");
        }
        if (this.images[14] == null) {
          this.images[14] = ImageLoader.loadImage("/res/menu/14.png");
        }
        if (this.images[15] == null) {
          this.images[15] = ImageLoader.loadImage("/res/menu/15.png");
        }
        // The level grid preview indexes hoverImages by column 3 of a level row, so all 15 are
        // loaded here.
        for (int i = 0; i < this.hoverImages.length; i++)
          if (this.hoverImages[i] == null)
            this.hoverImages[i] = ImageLoader.loadImage("/res/menuH/H" + i + ".png");
        break;
      case 12:
        // The campaign screen indexes gameHoverImages by column 3 of the sequence rows.
        loadGameHoverImages();
        if (this.images[14] == null) {
          this.images[14] = ImageLoader.loadImage("/res/menu/14.png");
        }
        if (this.images[16] == null) {
          this.images[16] = ImageLoader.loadImage("/res/menu/16.png");
        }
        break;
    }
  }

  /**
   * Runs the phase init before storing the phase, like setMenuState.
   */
  public final void setPhase(int paramInt) {
    initPhase(paramInt);
    playPhase = paramInt;
  }

  private void initPhase(int paramInt) {
    switch (paramInt) {
      // Entering the cleared phase in mode 0 advances progress and stores it. For example,
      // levelIndex 1 becomes 2, and 2 or 3 becomes 3, since any value above 2 is clamped to 3,
      // before setLevel and saveGame see it.
      case 3:
        if (this.mode == 0) {
          this.levelIndex += 1;
          if (this.levelIndex > 2) {
            this.levelIndex = 3;
          }
          this.levels.setLevel(7, 15, this.levelIndex);
          this.levels.saveGame(this.levelIndex);
        }
        break;
    }
  }

  public final void setSubPhase(int paramInt) {
    initSubPhase(paramInt);
    subPhase = paramInt;
  }

  private void initSubPhase(int paramInt) {
    switch (paramInt) {
      case 4:
        this.visibleLines = 8;
        // Re-wraps help text each time the in-game help opens, with the same width as the menu
        // help.
        helpLines = wrapText(ImageLoader.helpText, font, screenWidth - 90);
        break;
    }
  }

  private void updateSoundChoice() {
    // Code -6 maps to 4096 and code -7 to 8192. 4096 or fire turns music on at the current volume,
    // and 8192 turns it off with track 0 muted; both continue to the title.
    if ((consumeKey(4096)) || (consumeKey(16))) {
      sound.play(0);
      sound.setVolume(0, sound.volume);
      musicOn = true;
      changeState(2);
    } else if (consumeKey(8192)) {
      musicOn = false;
      sound.setVolume(0, 0);
      changeState(2);
    }
  }

  private void drawSoundChoice(Graphics paramGraphics) {
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
    // Anchor 17 is HCENTER|TOP, so the image hangs from the top centre.
    paramGraphics.drawImage(this.images[23], screenWidth >> 1, 0, 17);
  }

  private void updateTitle() {
    // Any mapped key leaves the title. The menu state is set before changeState(3) so the main
    // menu starts on its first row.
    if (hasKeyInput()) {
      clearKeys();
      setMenuState(0);
      changeState(3);
    }
  }

  private void drawTitle(Graphics paramGraphics) {
    paramGraphics.drawImage(this.images[0], screenWidth >> 1, screenHeight >> 1, 3);
    paramGraphics.drawImage(this.images[1], screenWidth >> 1, 60, 17);
    // blinkOn(3) is true for 3 ticks and false for the next 3, and this method advances the shared
    // counter once per paint.
    if (blinkOn(3)) {
      paramGraphics.drawImage(this.images[2], screenWidth >> 1, screenHeight - 40, 17);
    }
    blinkTick += 1;
  }

  private void updateMenu() {
    switch (menuState) {
      case 0:
        updateMainMenu();
        break;
      case 1:
        updateModeSelect();
        break;
      case 2:
        updateContinuePrompt();
        break;
      case 3:
        updateVolume();
        break;
      case 4:
        updateHelp();
        break;
      case 5:
        updateAbout();
        break;
      case 6:
        updateExit();
        break;
      case 8:
        // 8192 on menu state 8 moves to state 7, which neither updateMenu nor drawMenu handles.
        if (consumeKey(8192)) {
          setMenuState(7);
        }
        break;
      case 11:
        updateLevelSelect();
        break;
      case 12:
        updateCampaign();
        break;
    }
  }

  private void drawMenu(Graphics paramGraphics) {
    switch (menuState) {
      case 0:
        drawMainMenu(paramGraphics);
        break;
      case 1:
        drawModeSelect(paramGraphics);
        break;
      case 2:
        drawContinuePrompt(paramGraphics);
        break;
      case 3:
        drawVolume(paramGraphics);
        break;
      case 4:
        drawHelp(paramGraphics);
        break;
      case 5:
        drawAbout(paramGraphics);
        break;
      case 6:
        drawInfoDialog(paramGraphics);
        break;
      case 11:
        drawLevelSelect(paramGraphics);
        break;
      case 12:
        drawCampaign(paramGraphics);
        break;
    }
  }

  /**
   * Until BackgroundTask finishes, the bar is pushed back by loadSpeed each time it reaches 200,
   * so it hovers just below full. With speed 10 it goes 190, 200 clamped then back to 190, and so
   * on. Once the task has stopped, the speed grows by 2 per frame. At 200 the finished bar is
   * shown for 500 ms, then the state held in BackgroundTask.command is entered and the paging and
   * bar are reset for the next load.
   */
  private void updateLoading() {
    try {
      System.gc();

      loadProgress += loadSpeed;

      if (!BackgroundTask.running) {
        loadSpeed += 2;
      }

      if (loadProgress >= 200) {
        loadProgress = 200;
        if (!BackgroundTask.running) {
          repaint();
          serviceRepaints();
          try {
            Thread.sleep(500L);
          } catch (InterruptedException ex) {
            ex.printStackTrace();
          }

          try {
            enterState(BackgroundTask.command);
          } catch (Exception ex) {
            ex.printStackTrace();
          }

          resetPaging();

          loadProgress = 0;
          loadSpeed = 10;
        } else {
          loadProgress -= loadSpeed;
        }
      }

      System.gc();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void drawLoading(Graphics paramGraphics) {
    try {
      paramGraphics.setFont(font);
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      paramGraphics.setColor(16773120);
      // Scales loadProgress (0..200) to the screen width. With a width of 240 and loadProgress of
      // 100, this gives 240*1000/200 = 1200, then 1200*100/1000 = 120 pixels.
      int barWidth = screenWidth * 1000 / 200 * loadProgress / 1000;
      int barY = screenHeight - 20;
      paramGraphics.setColor(16777215);
      paramGraphics.fillRect(0, barY, barWidth, 5);
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      // The label maps 0..200 to 0..100, so a progress of 150 shows 75%.
      paramGraphics.drawString(String.valueOf(100 * loadProgress / 200) + "%", screenWidth >> 1, barY - 25, 17);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Any key resumes. Returning to play sets gameState directly, so no BackgroundTask or loading
   * screen runs and only track 1 restarts. Other states go through changeState, which re-runs
   * their init, such as restarting menu music for state 3.
   */
  private void updatePause() {
    if (hasKeyInput()) {
      if (this.pausedState == 4) {
        gameState = 4;
        if (musicOn) {
          sound.play(1);
          sound.setVolume(1, sound.volume);
        }
      } else {
        changeState(this.pausedState);
      }
      clearKeys();
    }
  }

  private void drawPause(Graphics paramGraphics) {
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
    paramGraphics.setColor(16777215);
    paramGraphics.drawString("游戏暂停", screenWidth >> 1, screenHeight >> 1, 17);

    // The hint moves during paint, so its speed follows the repaint rate. Each axis reverses at 0
    // or where the text would pass the right or bottom edge.
    this.pauseTextX += this.pauseTextDirX;
    this.pauseTextY += this.pauseTextDirY;
    if (this.pauseTextX <= 0)
      this.pauseTextDirX = 3;
    if (this.pauseTextX >= screenWidth - font.stringWidth("按任意键返回")) {
      this.pauseTextDirX = -3;
    }
    if (this.pauseTextY <= 0)
      this.pauseTextDirY = 3;
    if (this.pauseTextY >= screenHeight - font.getHeight())
      this.pauseTextDirY = -3;
    paramGraphics.drawString("按任意键返回", this.pauseTextX, this.pauseTextY, 20);
  }

  /**
   * Handles input per play phase. Timed work for the cleared and failed phases runs in tickGame
   * instead.
   */
  private void updateGame() {
    switch (playPhase) {
      case 0:
        updateGameStart();
        break;
      case 2:
        updateGameMenu();
        break;
      case 3:
        updateLevelCleared();
        break;
      case 6:
        updateDialog();
        break;
    }
  }

  private void tickGame() throws Exception {
    switch (playPhase) {
      case 3:
        tickLevelCleared();
        break;
      case 4:
        tickLevelFailed();
        break;
    }
  }

  private void drawGame(Graphics paramGraphics) {
    paramGraphics.setFont(font);
    switch (playPhase) {
      case 0:
        drawGameBackground(paramGraphics);
        break;
      case 2:
        drawGameBackground(paramGraphics);
        drawGameMenu(paramGraphics);
        break;
      case 3:
        drawLevelCleared(paramGraphics);
        break;
      case 4:
        drawLevelFailed(paramGraphics);
        break;
      case 6:
        drawGameBackground(paramGraphics);
        drawDialog(paramGraphics);
        break;
    }
  }

  // Moves value one step towards min (keys 1/4) or max (keys 2/8), clamped to the range.
  public final int navigate(int value, int min, int max, int direction) {
    // A direction other than 1, 2, 4 or 8 returns value unchanged.
    switch (direction) {
      case 1:
      case 4:
        if (value > min)
          value--;
        else
          value = min;
        break;
      case 2:
      case 8:
        if (value < max)
          value++;
        else
          value = max;
        break;
    }
    return value;
  }

  /**
   * Six rows wrap at both ends. 4 and 5 both open menuState 6, and 4 also sets moreGamesShown so
   * the dialog opens on the more-games text. Moving resets menuAnim to replay the highlight
   * animation.
   */
  private void updateMainMenu() {
    if (consumeKey(1)) {
      actionIndex = actionIndex != 0 ? actionIndex - 1 : 5;
      this.menuAnim = 0;
    } else if (consumeKey(2)) {
      actionIndex = actionIndex != 5 ? actionIndex + 1 : 0;
      this.menuAnim = 0;
    } else if ((consumeKey(4096)) || (consumeKey(16)))
      switch (actionIndex) {
        case 0:
          setMenuState(1);
          break;
        case 1:
          setMenuState(3);
          break;
        case 2:
          setMenuState(4);
          break;
        case 3:
          setMenuState(5);
          break;
        case 4:
          setMenuState(6);
          moreGamesShown = true;
          break;
        case 5:
          setMenuState(6);
      }
  }

  private void drawMainMenu(Graphics paramGraphics) {
    // step records how far drawing got, for the error message in the catch.
    int step = 0;
    try {
      step = 6;
      int textX = (screenWidth - this.images[5].getWidth()) / 2;
      step = 7;

      paramGraphics.drawImage(this.images[0], screenWidth >> 1, screenHeight >> 1, 3);
      step = 1;

      // Incremented before drawing, so the first frame after a move sees 1. Frames 1-2 show
      // images[17] 7 pixels low, 3-5 show images[18] 3 pixels low, and 6 or more show images[4] in
      // place.
      this.menuAnim += 1;
      if (this.menuAnim > 9) {
        this.menuAnim = 9;
      }

      // Rows are 35 pixels apart from y 60; row 2, for example, has its button at 130 and its
      // label at 137.
      for (int item = 0; item < 6; item++)
        if (actionIndex == item) {
          if (this.menuAnim < 3)
            paramGraphics.drawImage(this.images[17], screenWidth >> 1, 67 + item * 35, 17);
          else if (this.menuAnim < 6)
            paramGraphics.drawImage(this.images[18], screenWidth >> 1, 63 + item * 35, 17);
          else
            paramGraphics.drawImage(this.images[4], screenWidth >> 1, 60 + item * 35, 17);
        } else {
          paramGraphics.drawImage(this.images[3], screenWidth >> 1, 60 + item * 35, 17);
        }
      step = 2;
      for (int item = 0; item < 6; item++)
        if (actionIndex == item) {
          // The selected label appears only once menuAnim passes 6. Labels come from a strip split
          // into six equal rows, one per item.
          if (this.menuAnim > 6)
            ImageLoader.drawRegion(paramGraphics, 0, this.images[5].getHeight() / 6 * item, this.images[5].getWidth(), this.images[5].getHeight() / 6, textX, 67 + item * 35, 0, this.images[5]);
        } else
          ImageLoader.drawRegion(paramGraphics, 0, this.images[6].getHeight() / 6 * item, this.images[6].getWidth(), this.images[6].getHeight() / 6, textX, 67 + item * 35, 0, this.images[6]);
    }
    catch (Exception ex)
    {
      System.out.println("menudefaulDraw error = " + ex + ",bug = " + step);
    }
  }

  private void updateModeSelect()
  {
    // Two rows that wrap. Choice 0 checks for a saved game and asks whether to continue it;
    // without one it resets the level data and goes straight to the campaign screen. Choice 1
    // opens the level grid.
    if (consumeKey(1)) {
      actionIndex = actionIndex != 0 ? actionIndex - 1 : 1;
    }
    else if (consumeKey(2)) {
      actionIndex = actionIndex != 1 ? actionIndex + 1 : 0;
    }
    else if ((consumeKey(4096)) || (consumeKey(16))) {
      switch (actionIndex) {
        case 0:
          this.mode = actionIndex;
          levels.ready = levels.loadGame(this.levelIndex);

          if (levels.ready)
            setMenuState(2);
          else {
            levels.setLevel(7, 15, this.levelIndex);
            setMenuState(12);
          }
          break;
        case 1:
          this.mode = actionIndex;
          setMenuState(11);
          break;
      }
    }
    else if (consumeKey(8192))
      setMenuState(0);
  }

  private void drawModeSelect(Graphics paramGraphics)
  {
    int textX = (screenWidth - this.images[7].getWidth()) / 2;

    paramGraphics.drawImage(this.images[0], screenWidth >> 1, screenHeight >> 1, 3);

    paramGraphics.drawImage(this.images[8], screenWidth >> 1, screenHeight >> 1, 3);

    paramGraphics.setColor(16776960);
    // The clip limits the images[7] draw to the selected row's box. The two boxes are 52 pixels
    // apart, matching the 50-pixel step of the cursor row.
    if (actionIndex == 0)
      paramGraphics.setClip(62, 114, 121, 38);
    else
      paramGraphics.setClip(62, 166, 121, 38);
    paramGraphics.drawImage(this.images[7], screenWidth >> 1, screenHeight >> 1, 3);

    // Cycles through the 12 cursorFrames entries, so each sprite frame shows for 4 ticks.
    this.cursorFrame += 1;
    if (this.cursorFrame > this.cursorFrames.length - 1)
      this.cursorFrame = 0;
    ImageLoader.drawRegion(paramGraphics, this.spriteOffsets[this.cursorFrames[this.cursorFrame]], 0, 11, 9, textX - 10, 130 + actionIndex * 50, 0, this.images[9]);

    drawOverlay(paramGraphics, 0, this.images[11], this.images[12]);
  }

  private void updateContinuePrompt()
  {
    // Both keys lead to the campaign. 8192 first deletes the save and restarts progress at 0.
    if (consumeKey(4096)) {
      setMenuState(12);
    }
    else if (consumeKey(8192)) {
      this.levels.deleteSave();
      this.levelIndex = 0;
      this.levels.setLevel(7, 15, this.levelIndex);
      setMenuState(12);
    }
  }

  private void drawContinuePrompt(Graphics paramGraphics) {
    paramGraphics.setColor(0);

    // The box spans from 40 pixels in from each side and from y 80 to 80 above the bottom.
    paramGraphics.fillRect(40, 80, screenWidth - 80, screenHeight - 80 - 80);
    paramGraphics.setColor(16777215);
    paramGraphics.drawString("是否继续上次", screenWidth >> 1, 80, 17);
    paramGraphics.drawString("是", 40, screenHeight - 80, 36);
    paramGraphics.drawString("否", screenWidth - 40, screenHeight - 80, 40);
  }

  private void updateVolume() {
    if (consumeKey(8192)) {
      setMenuState(0);
      return;
    }
    // Up and down are consumed here but change nothing. Left and right step the volume by 10 on
    // both tracks; for example 50 becomes 60. Raising it while music is off turns music on with
    // track 0.
    if (!consumeKey(1) && !consumeKey(2)) {
      if (consumeKey(4)) {
        int volume = sound.volume - 10;
        sound.setVolume(0, volume);
        sound.setVolume(1, volume);
        return;
      }
      if (consumeKey(8)) {
        int volume = sound.volume + 10;
        sound.setVolume(0, volume);
        sound.setVolume(1, volume);
        if (!musicOn && sound.volume > 0) {
          musicOn = true;
          sound.play(0);
        }
      }
    }
  }

  private void drawVolume(Graphics paramGraphics) {
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
    paramGraphics.drawImage(this.images[0], screenWidth >> 1, screenHeight >> 1, 3);

    paramGraphics.drawImage(this.images[19], screenWidth >> 1, 62, 17);

    // images[24] is a strip of three equal rows used as screen titles: row 0 here, row 1 for help,
    // row 2 for about.
    ImageLoader.drawRegion(paramGraphics, 0, this.images[24].getHeight() / 3 * 0, this.images[24].getWidth(), this.images[24].getHeight() / 3, screenWidth - this.images[24].getHeight() >> 1, 80, 0, this.images[24]);

    paramGraphics.setClip(0, 0, screenWidth, screenHeight);

    int barX = screenWidth - this.images[20].getWidth() >> 1;

    paramGraphics.drawImage(this.images[20], barX, screenHeight - 140, 20);

    // The clip width scales the 133 pixel bar by volume/maxVolume, so a maxVolume of 0 would
    // throw.
    paramGraphics.setClip(barX + 16, screenHeight - 140, 133 * sound.volume / sound.maxVolume, 20);
    paramGraphics.drawImage(this.images[21], barX, screenHeight - 140, 20);

    drawOverlay(paramGraphics, 2, null, this.images[12]);
  }

  private void updateHelp() {
    if (consumeKey(1))
      this.scrollOffset = navigate(this.scrollOffset, 0, helpLines.length - this.visibleLines, 1);
    else if (consumeKey(2))
      this.scrollOffset = navigate(this.scrollOffset, 0, helpLines.length - this.visibleLines, 2);
    else if (consumeKey(8192))
      setMenuState(0);
  }

  private void drawHelp(Graphics paramGraphics)
  {
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);

    paramGraphics.drawImage(this.images[0], screenWidth >> 1, screenHeight >> 1, 3);

    paramGraphics.drawImage(this.images[19], screenWidth >> 1, 62, 17);

    ImageLoader.drawRegion(paramGraphics, 0, this.images[24].getHeight() / 3 * 1, this.images[24].getWidth(), this.images[24].getHeight() / 3, screenWidth - this.images[24].getHeight() >> 1, 80, 0, this.images[24]);

    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
    paramGraphics.setFont(font);
    paramGraphics.setColor(13943916);
    // Lines are 20 pixels apart from y 105. Only visibleLines of them are drawn, starting at
    // scrollOffset.
    for (int j = 0; j < this.visibleLines; j++) {
      paramGraphics.drawString(helpLines[(j + this.scrollOffset)], screenWidth >> 1, 105 + j * 20, 17);
    }

    // The up arrow shows when lines are hidden above, and the down arrow until the last page is
    // reached. drawArrow also checks blinkOn, on the same tick.
    if (blinkOn(3)) {
      if (this.scrollOffset > 0) {
        drawArrow(paramGraphics, screenWidth / 2, 65, 0, 13943916);
      }
      if (this.scrollOffset != helpLines.length - this.visibleLines)
        drawArrow(paramGraphics, screenWidth / 2, screenHeight - 45, 1, 13943916);
    }
    blinkTick += 1;
    drawOverlay(paramGraphics, 2, null, this.images[12]);
  }

  private void updateAbout()
  {
    if (consumeKey(8192))
      setMenuState(0);
  }

  private void drawAbout(Graphics paramGraphics)
  {
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);

    paramGraphics.drawImage(this.images[0], screenWidth >> 1, screenHeight >> 1, 3);

    paramGraphics.drawImage(this.images[19], screenWidth >> 1, 62, 17);

    ImageLoader.drawRegion(paramGraphics, 0, this.images[24].getHeight() / 3 * 2, this.images[24].getWidth(), this.images[24].getHeight() / 3, screenWidth - this.images[24].getHeight() >> 1, 80, 0, this.images[24]);

    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
    paramGraphics.setFont(font);
    paramGraphics.setColor(13943916);
    // Every wrapped about line is drawn at font-height spacing, with no scrolling.
    for (int j = 0; j < infoLines.length; j++) {
      paramGraphics.drawString(infoLines[j], screenWidth >> 1, 105 + j * font.getHeight(), 17);
    }
    drawOverlay(paramGraphics, 2, null, this.images[12]);
  }

  /**
   * For the more-games choice (4), confirming stops the run loop and opens the site, while 8192
   * returns to the main menu. For exit (5), the first confirm switches to the more-games text.
   * From there, confirm opens the site and stops the loop, while 8192 only stops it. Clearing
   * running makes run call exitApp after the current frame.
   */
  private void updateExit()
  {
    if (actionIndex == 4) {
      if ((consumeKey(4096)) || (consumeKey(16))) {
        running = false;
        openWebsite("02");
      } else if (consumeKey(8192)) {
        moreGamesShown = false;
        setMenuState(0);
      }
    } else if (actionIndex == 5) {
      if (moreGamesShown) {
        if ((consumeKey(4096)) || (consumeKey(16))) {
          running = false;
          openWebsite("02");
        } else if (consumeKey(8192)) {
          running = false;
        }
      } else if (consumeKey(16) || consumeKey(4096))
        moreGamesShown = true;
      else if (consumeKey(8192))
        setMenuState(0);
    }
  }

  public final void drawInfoDialog(Graphics paramGraphics)
  {
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);

    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
    paramGraphics.drawImage(this.images[26], screenWidth / 2, screenHeight / 2, 3);

    // setColor keeps the low 24 bits, so -1 gives white.
    paramGraphics.setColor(-1);
    int i;
    if (actionIndex == 4) {
      String[] txt = { "更多精彩游戏", "尽在游戏频道", "wap.portal.example" };
      for (i = 0; i < txt.length; i++)
        paramGraphics.drawString(txt[i], screenWidth >> 1, 60 + i * 22, 17);
      // The left label stands for the 4096 or fire action in updateExit and the right one for
      // 8192.
      paramGraphics.drawString("是", 1, screenHeight - font.getHeight(), 20);

      paramGraphics.drawString("否", screenWidth - font.stringWidth("否"), screenHeight - font.getHeight(), 20);
    } else if (actionIndex == 5) {
      if (moreGamesShown) {
        String[] txt = { "更多精彩游戏", "尽在游戏频道", "wap.portal.example" };
        for (i = 0; i < txt.length; i++)
          paramGraphics.drawString(txt[i], screenWidth >> 1, 60 + i * 22, 17);
        paramGraphics.drawString("确定", 1, screenHeight - font.getHeight(), 20);

        paramGraphics.drawString("退出", screenWidth - font.stringWidth("退出"), screenHeight - font.getHeight(), 20);
      }
      else {
        paramGraphics.drawString("是否退出游戏？", screenWidth >> 1, screenHeight >> 1, 17);

        paramGraphics.drawString("是", 1, screenHeight - font.getHeight(), 20);

        paramGraphics.drawString("否", screenWidth - font.stringWidth("否"), screenHeight - font.getHeight(), 20);
      }
    }
  }

  public static final void openWebsite(String paramString)
  {
    try
    {
      // platformRequest asks the platform to open the address. A ConnectionNotFoundException is
      // only logged.
      FIRMIDlet.instance.platformRequest("http://games.portal.example/gamecms/go/jpgd");
    }
    catch (ConnectionNotFoundException ex) {
      System.out.println("访问网站出错" + ex);
    }
  }

  private void updateLevelSelect() {
    // Left and right step through all 15 cells, wrapping from 0 to 14 and back.
    if (consumeKey(4)) {
      index -= 1;
      if (index < 0)
        index = 14;
    }
    else if (consumeKey(8)) {
      index += 1;
      if (index > 14) {
        index = 0;
      }
    }

    // Up and down move by one row of 5 and stop at the grid edges. For example, 7 up gives 2, 3 up
    // stays 3, and 12 down returns at once. Only one of the two chains can fire, since consumeKey
    // needs an exact match with the single key in currentKey.
    if (consumeKey(1)) {
      if (index > 4) {
        if ((index > 4) && (index <= 9)) {
          index -= 5;
        } else if ((index > 9) && (index <= 14))
          index -= 5;
      }
    }
    else if (consumeKey(2)) {
      if (index <= 4) {
        index += 5;
      } else if ((index > 4) && (index <= 9)) {
        index += 5;
      } else if (index > 9)
        return;
    }
    else if ((consumeKey(4096)) || (consumeKey(16))) {
      // Columns of the chosen level row: 2 goes to midlet.select, 1 becomes stageNum and 3 becomes
      // stageIndex. The phase is set to 0 before the loading screen so play opens on its start
      // phase.
      int level = Integer.parseInt(this.levels.getLevelRow(index)[2]);
      this.stageNum = Integer.parseInt(this.levels.getLevelRow(index)[1]);
      this.stageIndex = Integer.parseInt(this.levels.getLevelRow(index)[3]);
      this.midlet.select(level);
      setPhase(0);
      changeState(4);
    } else if (consumeKey(8192))
      setMenuState(1);
  }

  private void drawLevelSelect(Graphics paramGraphics)
  {
    int[] colors = { 16711680, 14884639, 11025725, 11354285, 13840083, 16711935 };

    paramGraphics.drawImage(this.images[0], screenWidth >> 1, screenHeight >> 1, 3);

    ImageLoader.drawRegion(paramGraphics, 0, 53, 123, 37, screenWidth - this.images[7].getWidth() >> 1, 15, 0, this.images[7]);

    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
    paramGraphics.drawImage(this.images[10], screenWidth >> 1, screenHeight / 4, 17);

    // Wrapping to 0 and then incrementing means the outline steps through entries 1 to 5 of the
    // colour table.
    if (this.colorIndex >= colors.length - 1)
      this.colorIndex = 0;
    this.colorIndex++;
    paramGraphics.setColor(colors[this.colorIndex]);
    for (int gridRow = 0; gridRow < 3; gridRow++) {
      for (int gridColumn = 0; gridColumn < 5; gridColumn++) {
        // Cells sit on a 23-pixel pitch with an 18-pixel outline. Index 7, for example, is row 1
        // and column 2, so the offsets are 46 and 23.
        if (index == gridRow * 5 + gridColumn)
        {
          paramGraphics.drawRect((screenWidth - this.images[10].getWidth() >> 1) + gridColumn * 23, screenHeight / 4 + gridRow * 23, 18, 18);
        }
      }
    }

    int centerX = screenWidth >> 1;
    int top = screenHeight * 2 / 4;

    paramGraphics.drawImage(this.images[13], centerX, top, 17);

    paramGraphics.drawImage(this.images[15], centerX, top + 10, 20);

    int imageIndex = Integer.parseInt(this.levels.getLevelRow(index)[3]);
    paramGraphics.drawImage(this.hoverImages[imageIndex], centerX - this.hoverImages[imageIndex].getWidth() - 20, top, 20);

    int stage = Integer.parseInt(this.levels.getLevelRow(index)[1]);
    // images[14] holds 11-pixel rows picked by the row's column 1, with one 35-pixel-wide part and
    // one 47-pixel-wide part drawn on two lines.
    ImageLoader.drawRegion(paramGraphics, 0, stage * 11, 35, 11, centerX + 40, top + 10, 0, this.images[14]);

    ImageLoader.drawRegion(paramGraphics, 36, stage * 11, 47, 11, centerX + 40, top + 37, 0, this.images[14]);

    drawOverlay(paramGraphics, 0, this.images[11], this.images[12]);
  }

  private void updateCampaign() {
    if ((consumeKey(4096)) || (consumeKey(16))) {
      // The row for each step is found through nested sequences, each offset by one. Step 0 uses
      // firstSeq[0], step 1 firstSeq[secondSeq[0]+1], and step 2
      // firstSeq[secondSeq[thirdSeq[0]+1]+1]. For any other levelIndex, level stays 1 and stageNum
      // and stageIndex keep their last values.
      int level = 1;
      if (this.levelIndex == 0) {
        level = Integer.parseInt(this.levels.getLevelRow(this.levels.firstSeq[0])[2]);
        this.stageNum = Integer.parseInt(this.levels.getLevelRow(this.levels.firstSeq[0])[1]);
        this.stageIndex = Integer.parseInt(this.levels.getLevelRow(this.levels.firstSeq[0])[3]);
      }
      else if (this.levelIndex == 1) {
        level = Integer.parseInt(this.levels.getLevelRow(this.levels.firstSeq[(this.levels.secondSeq[0] + 1)])[2]);
        this.stageNum = Integer.parseInt(this.levels.getLevelRow(this.levels.firstSeq[(this.levels.secondSeq[0] + 1)])[1]);
        this.stageIndex = Integer.parseInt(this.levels.getLevelRow(this.levels.firstSeq[(this.levels.secondSeq[0] + 1)])[3]);
      }
      else if (this.levelIndex == 2) {
        level = Integer.parseInt(this.levels.getLevelRow(this.levels.firstSeq[(this.levels.secondSeq[(this.levels.thirdSeq[0] + 1)] + 1)])[2]);
        this.stageNum = Integer.parseInt(this.levels.getLevelRow(this.levels.firstSeq[(this.levels.secondSeq[(this.levels.thirdSeq[0] + 1)] + 1)])[1]);
        this.stageIndex = Integer.parseInt(this.levels.getLevelRow(this.levels.firstSeq[(this.levels.secondSeq[(this.levels.thirdSeq[0] + 1)] + 1)])[3]);
      }
      this.midlet.select(level);
      setPhase(0);
      changeState(4);
    }
    else if (consumeKey(8192)) {
      setMenuState(1);
    }
  }

  private void drawCampaign(Graphics paramGraphics) {
    paramGraphics.drawImage(this.images[0], screenWidth >> 1, screenHeight >> 1, 3);
    paramGraphics.drawImage(this.images[16], screenWidth >> 1, screenHeight >> 1, 3);
    // Step 0 draws all firstSeq entries in one column. Reaching levelIndex 1 or 2 adds a connector
    // and the next column, indexed through the same +1 nesting as updateCampaign.
    for (int i = 0; i < this.levels.firstSeq.length; i++) {
      int imageIndex = Integer.parseInt(this.levels.getLevelRow(this.levels.firstSeq[i])[3]);
      paramGraphics.drawImage(this.gameHoverImages[imageIndex], 20, 102 + i * 20, 20);
    }
    if (this.levelIndex > 0) {
      paramGraphics.drawImage(this.images[22], 82, 92, 20);
      for (int i = 0; i < this.levels.secondSeq.length; i++) {
        int imageIndex = Integer.parseInt(this.levels.getLevelRow(this.levels.firstSeq[this.levels.secondSeq[i] + 1])[3]);
        paramGraphics.drawImage(this.gameHoverImages[imageIndex], 80, 130 + i * 40, 20);
      }
    }
    if (this.levelIndex > 1) {
      paramGraphics.drawImage(this.images[22], 142, 115, 20);
      for (int i = 0; i < this.levels.thirdSeq.length; i++) {
        int imageIndex = Integer.parseInt(this.levels.getLevelRow(this.levels.firstSeq[this.levels.secondSeq[this.levels.thirdSeq[i] + 1] + 1])[3]);
        paramGraphics.drawImage(this.gameHoverImages[imageIndex], 144, 194 + i * 30, 20);
      }
    }
    drawOverlay(paramGraphics, 0, this.images[11], this.images[12]);
  }

  private void updateGameStart() {
    // Only 4096 opens the in-game menu, starting on its item list.
    if (consumeKey(4096)) {
      setPhase(2);
      setSubPhase(0);
    }
  }

  private void drawGameBackground(Graphics paramGraphics) {
    try {
      paramGraphics.setColor(16777215);
      paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
    } catch (Exception ex) {
      System.out.println("gameDefaultDraw error =" + ex);
    }
  }

  /**
   * Mode 0 draws both images, 1 only the bottom-left one and 2 only the bottom-right one; null
   * images are skipped. The clip is reset first because callers may leave a narrower one set.
   */
  private void drawOverlay(Graphics g, int paramInt, Image paramImage1, Image paramImage2)
  {
    g.setClip(0, 0, screenWidth, screenHeight);

    switch (paramInt) {
      case 0:
        if (paramImage1 != null)
          g.drawImage(paramImage1, 0, screenHeight, 36);
        if (paramImage2 != null)
          g.drawImage(paramImage2, screenWidth, screenHeight, 40);
        break;
      case 1:
        if (paramImage1 != null) {
          g.drawImage(paramImage1, 0, screenHeight, 36);
        }break;
      case 2:
        if (paramImage2 != null)
          g.drawImage(paramImage2, screenWidth, screenHeight, 40);
        break;
    }
  }

  private void updateGameMenu()
  {
    switch (subPhase) {
      case 0:
        updateGameMenuSelect();
        break;
      case 3:
        updateGameVolume();
        break;
      case 4:
        updateGameHelp();
        break;
      case 6:
        updateReturnPrompt();
    }
  }

  private void drawGameMenu(Graphics paramGraphics)
  {
    switch (subPhase) {
      case 0:
        drawGameMenuSelect(paramGraphics);
        break;
      case 3:
        // The in-game volume and help pages reuse the menu's drawing, so they share images and
        // scrollOffset.
        drawVolume(paramGraphics);
        break;
      case 4:
        drawHelp(paramGraphics);
        break;
      case 6:
        drawReturnPrompt(paramGraphics);
    }
  }

  private void updateLevelCleared() {
    // 8192 leaves the cleared screen for the main menu without waiting for the timer.
    if (consumeKey(8192)) {
      setMenuState(0);
      changeState(3);
    }
  }

  /**
   * Runs once per frame. When the counter passes 30, about 2.5 s at 80 ms per frame, mode 0 goes
   * to the main menu if all three steps are done and to the campaign otherwise, and mode 1 goes
   * back to the level grid.
   */
  private void tickLevelCleared() {
    this.clearTimer++;
    if (this.clearTimer > 30) {
      this.clearTimer = 0;
      if (this.mode == 0) {
        if (this.levelIndex >= 3) {
          setMenuState(0);
          changeState(3);
        } else {
          setMenuState(12);
          changeState(3);
        }
        System.out.println("level = " + this.levelIndex);
        return;
      }
      setMenuState(11);
      changeState(3);
    }
  }

  private void drawLevelCleared(Graphics paramGraphics) {
    // Nothing shows for the first 15 frames. The image then matches the destination
    // tickLevelCleared will pick.
    if (this.clearTimer > 15) {
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      if (this.mode == 0) {
        if (this.levelIndex >= 3) {
          paramGraphics.drawImage(this.gameImages[11], screenWidth >> 1, screenHeight >> 1, 3);
          return;
        }
        paramGraphics.drawImage(this.gameImages[4], screenWidth >> 1, screenHeight >> 1, 3);
        return;
      }
      paramGraphics.drawImage(this.gameImages[10], screenWidth >> 1, screenHeight >> 1, 3);
    }
  }

  private void tickLevelFailed() {
    this.failTimer++;
    // Fires after 21 frames. Mode 1 returns to the level grid and other modes to the mode select
    // screen.
    if (this.failTimer > 20) {
      this.failTimer = 0;
      if (this.mode == 1) {
        setMenuState(11);
        changeState(3);
        return;
      }
      setMenuState(1);
      changeState(3);
    }
  }

  private void drawLevelFailed(Graphics paramGraphics) {
    if (this.failTimer > 10) {
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      paramGraphics.drawImage(this.gameImages[5], screenWidth >> 1, screenHeight >> 1, 3);
    }
  }

  private void updateDialog()
  {
    // Only fire advances the dialog; advanceDialog decides between finishing the page, turning it
    // and ending the message.
    if (consumeKey(16))
      advanceDialog();
  }

  private void drawDialog(Graphics paramGraphics)
  {
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
    Image dialogImage = this.images[44];

    // Centres images[44] on screen, and drawFrame receives its box.
    int x = screenWidth - dialogImage.getWidth() >> 1;
    int y = screenHeight - dialogImage.getHeight() >> 1;
    int width = dialogImage.getWidth();
    int height = dialogImage.getHeight();

    paramGraphics.drawImage(dialogImage, x, y, 20);
    drawFrame(paramGraphics, x, y, width, height);
  }

  private void updateGameMenuSelect()
  {
    // Four rows that wrap, with left and right acting like up and down. Row 0 and 8192 both resume
    // play by returning to phase 0.
    if ((consumeKey(1)) || (consumeKey(4))) {
      actionIndex = actionIndex > 0 ? actionIndex - 1 : 3;
    }
    else if ((consumeKey(2)) || (consumeKey(8))) {
      actionIndex = actionIndex < 3 ? actionIndex + 1 : 0;
    }
    else if ((consumeKey(16)) || (consumeKey(4096)))
      switch (actionIndex) {
        case 0:
          setPhase(0);
          break;
        case 1:
          setSubPhase(3);
          break;
        case 2:
          setSubPhase(4);
          break;
        case 3:
          setSubPhase(6);
      }
    else if (consumeKey(8192)) {
      setPhase(0);
    }
  }

  private void drawGameMenuSelect(Graphics paramGraphics)
  {
    paramGraphics.drawImage(this.gameImages[3], 0, 0, 20);

    paramGraphics.drawImage(this.gameImages[6], screenWidth >> 1, (screenHeight >> 1) - 30, 3);

    for (int i = 0; i < 4; i++) {
      // Rows are 30 pixels apart from 90 above the centre, and labels come from images[7] split
      // into four equal rows.
      paramGraphics.drawImage(this.gameImages[8], screenWidth >> 1, (screenHeight >> 1) - 60 - 30 + i * 30, 17);
      if (actionIndex == i)
      {
        paramGraphics.drawImage(this.gameImages[9], screenWidth >> 1, (screenHeight >> 1) - 60 - 30 + i * 30, 17);
      }
    }

    for (int i = 0; i < 4; i++) {
      ImageLoader.drawRegion(paramGraphics, 0, i * (this.gameImages[7].getHeight() / 4), this.gameImages[7].getWidth(), this.gameImages[7].getHeight() / 4, (screenWidth >> 1) - this.gameImages[7].getWidth() + 25, (screenHeight >> 1) - 55 - 30 + i * 30, 0, this.gameImages[7]);
    }

    drawOverlay(paramGraphics, 0, null, null);
  }

  private void updateGameHelp()
  {
    if (consumeKey(1)) {
      this.scrollOffset = navigate(this.scrollOffset, 0, helpLines.length - this.visibleLines, 1);
    } else if (consumeKey(2)) {
      this.scrollOffset = navigate(this.scrollOffset, 0, helpLines.length - this.visibleLines, 2);
    } else if (consumeKey(8192)) {
      // The in-game help scrolls like the menu help, with visibleLines set by initSubPhase(4).
      setSubPhase(0);
    }
  }

  private void updateGameVolume()
  {
    if (consumeKey(8192)) {
      setSubPhase(0);
      return;
    }
    // Same steps as updateVolume, except that turning music back on here starts track 1.
    if (!consumeKey(1) && !consumeKey(2)) {
      if (consumeKey(4)) {
        int volume = sound.volume - 10;
        sound.setVolume(0, volume);
        sound.setVolume(1, volume);
        return;
      }
      if (consumeKey(8)) {
        int volume = sound.volume + 10;
        sound.setVolume(0, volume);
        sound.setVolume(1, volume);
        if (!musicOn && sound.volume > 0) {
          musicOn = true;
          sound.play(1);
        }
      }
    }
  }

  private void updateReturnPrompt() {
    // Confirming goes through changeState(3), which stops track 1 and starts track 0 if music is
    // on.
    if ((consumeKey(16)) || (consumeKey(4096))) {
      setMenuState(0);
      changeState(3);
    } else if (consumeKey(8192)) {
      setSubPhase(0);
    }
  }

  private void drawReturnPrompt(Graphics paramGraphics)
  {
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, screenWidth, screenHeight);

    // The prompt is centred by subtracting its width in the shared font from the screen width.
    ImageLoader.drawOutlinedText("是否返回主菜单", screenWidth - font.stringWidth("是否返回主菜单") >> 1, 20, 16711680, 16776960, paramGraphics);

    paramGraphics.setColor(16777215);
    paramGraphics.drawString("是", 0, screenHeight, 36);

    paramGraphics.drawString("否", screenWidth, screenHeight, 40);
  }

  /**
   * Called by the platform when the canvas is hidden. It stops the playing tracks and remembers
   * the current state unless already paused, so hiding twice still returns to the real screen.
   */
  public void hideNotify() {
    if (sound.playing[0])
      sound.stop(0);
    if (sound.playing[1])
      sound.stop(1);
    if (gameState != 5)
      this.pausedState = gameState;
    changeState(5);
    System.out.println("<hideNotify>");
  }

  public void showNotify() {
    // Showing again keeps the pause screen until a key is pressed.
    System.out.println("<showNotify>");
  }

  public static final void clearKeys() {
    currentKey = 0;
    heldKeys = 0;
    pressedKeys = 0;
  }

  /**
   * Matches only when the whole mask equals the one stored key, so a combined mask never matches,
   * and a press is taken at most once. Two presses within one frame keep only the second.
   */
  public static final boolean consumeKey(int keyMask) {
    if (currentKey == keyMask) {
      currentKey = 0;
      return true;
    }
    return false;
  }

  public static final boolean hasKeyInput() {
    // Only checks for a key without taking it, so callers clear the keys themselves.
    return currentKey != 0;
  }

  public void keyPressed(int paramInt) {
    try {
      int key;
      // An unmapped key stores 0, which clears any earlier unhandled press and matches no handler.
      currentKey = key = mapKey(paramInt);
      pressedKeys |= key;
      heldKeys |= key;
    } catch (Exception e) {
      System.out.println("ex  = " + e);
    }
  }

  public final void keyReleased(int paramInt) {
    try {
      int i = mapKey(paramInt);
      heldKeys &= ~i;
    } catch (Exception e) {
    }
  }

  // Maps a key code to the game's key bit mask.
  public final int mapKey(int paramInt) {
    // Numeric keys are checked first; 2, 8, 4, 6 and 5 give the same bits as up, down, left, right
    // and fire. Codes -6 and -7 give 4096 and 8192.
    if (paramInt == KEY_NUM5)
      return 16;
    if (paramInt == KEY_NUM0)
      return 32;
    if (paramInt == -6)
      return 4096;
    if (paramInt == -7)
      return 8192;
    if (paramInt == KEY_NUM2)
      return 1;
    if (paramInt == KEY_NUM8)
      return 2;
    if (paramInt == KEY_NUM4)
      return 4;
    if (paramInt == KEY_NUM6)
      return 8;
    if (paramInt == KEY_NUM1)
      return 64;
    if (paramInt == KEY_NUM3)
      return 128;
    if (paramInt == KEY_NUM7)
      return 256;
    if (paramInt == KEY_NUM9)
      return 512;
    if (paramInt == KEY_STAR)
      return 1024;
    if (paramInt == KEY_POUND)
      return 2048;
    // Other keys, such as direction keys, fall back to the canvas game action; anything else maps
    // to 0.
    switch (getGameAction(paramInt)) {
      case UP:
        return 1;
      case DOWN:
        return 2;
      case LEFT:
        return 4;
      case RIGHT:
        return 8;
      case FIRE:
        return 16;
    }
    return 0;
  }

  public final void updateState() {
    // The loading state (6) has no case, so presses during loading are dropped at the end of this
    // method.
    switch (gameState) {
      case 0:
        this.introScreen.handleKey(currentKey);
        break;
      case 1:
        updateSoundChoice();
        break;
      case 2:
        updateTitle();
        break;
      case 3:
        updateMenu();
        break;
      case 4:
        updateGame();
        break;
      case 5:
        updatePause();
    }
    // Each press is read by one frame, even one let go before it; a key no screen takes is dropped.
    currentKey = 0;
  }

  /**
   * Timed work that runs every frame whether or not a key was pressed: the intro tick, the cleared
   * and failed timers, and the loading bar.
   */
  public final void updateLogic() throws Exception {
    switch (gameState) {
      case 0:
        IntroScreen.tick();
        break;
      case 4:
        tickGame();
        break;
      case 6:
        updateLoading();
        break;
    }
  }

  public void paint(Graphics g) {
    g.setFont(font);
    switch (gameState) {
      case 0:
        IntroScreen.paint(g);
        break;
      case 1:
        drawSoundChoice(g);
        break;
      case 2:
        drawTitle(g);
        break;
      case 3:
        drawMenu(g);
        break;
      case 4:
        drawGame(g);
        break;
      case 5:
        drawPause(g);
        break;
      case 6:
        drawLoading(g);
    }
  }

  /**
   * Each frame aims at 80 ms. If the work took 30 ms the thread sleeps 50, and if it took 100 ms
   * it sleeps 1. An exception is printed and the loop continues with the next frame.
   */
  public void run() {
    while (running)
      try {
        long start = System.currentTimeMillis();

        updateState();
        updateLogic();

        repaint();
        serviceRepaints();

        tick();

        long elapsed = System.currentTimeMillis() - start;

        Thread.yield();
        if (elapsed < 80L)
          Thread.sleep(80L - elapsed);
        else
          Thread.sleep(1L);
      } catch (Exception e) {
        e.printStackTrace();
      }

    exitApp();
  }

  public final void exitApp() {
    midlet.notifyDestroyed();
  }

  public final void tick() {
    // Wraps to 0 after 10000 frames.
    currentFrame += 1;
    if (currentFrame > 10000)
      currentFrame = 0;
  }

  public final void advanceDialog() {
    int step = 0;
    try {
      // The first press on an unfinished page moves cursor to the page's last line, or to the last
      // line overall on a short final page. With pagesize 4 and page 0, a count of 10 gives 3 and
      // a count of 3 gives 2.
      if (!pageFinished) {
        if (dialogPageCount <= pagesize * (page + 1))
          cursor = dialogPageCount - 1;
        else {
          cursor = (page + 1) * pagesize - 1;
        }
        step = 1;
        // fails when the line at the cursor is missing
        pages[cursor].length();
      } else {
        // On a finished page, the next page opens while more pages remain. Once cursor sits on the
        // final line, the dialog ends with phase 0 if the queue is empty, or takes the next
        // message, and the paging state is reset.
        if ((dialogPageCount != -1) && (page < dialogPageCount / pagesize)) {
          page += 1;
          pageFinished = false;
        }
        if (cursor == dialogPageCount - 1) {
          if (isMessageEmpty())
            setPhase(0);
          else {
            nextMessage();
          }
          step = 3;
          resetPaging();
        }
      }
    } catch (Exception e) {
      System.out.println("dialog  error = " + e + step);
    }
  }

  /**
   * Only sets the shared font and full-screen clip; the box arguments are not read here.
   */
  public final void drawFrame(Graphics g, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    g.setFont(font);
    g.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * Uses the previous line's length as the first guess and walks j up or down one character until
   * substring(0, j) fits and one more character would not. A newline within the first line that
   * fits ends the line there, and a newline at index 0 yields an empty line for a blank line. For
   * example, with 6-pixel characters and width 30, "abcdefgh" gives "abcde" and then "fgh". An
   * exception is printed and the lines found so far are returned.
   */
  public final String[] wrapText(String s, Font font, int width)
  {
    Vector lines = new Vector();
    int j;
    int i = 1;

    try
    {
      while (!s.equals("")) {
        if ((j = s.indexOf("\n")) > 0) {
          if (font.stringWidth(s.substring(0, j)) >= width)
            j = -1;
        }

        if (j == -1) {
          if (i > s.length()) {
            j = s.length();
          } else {
            j = i;
            int step;
            if (font.stringWidth(s.substring(0, j)) > width)
              step = -1;
            else {
              step = 1;
            }

            if (j < s.length()) {
              while ((font.stringWidth(s.substring(0, j)) > width) || (font.stringWidth(s.substring(0, j + 1)) <= width)) {
                j += step;

                if (j == s.length())
                  break;
              }
            }
          }
        }
        i = j;
        lines.addElement(s.substring(0, j));
        if (j == s.length()) {
          s = "";
        } else {
          s = s.substring(j);
          if (s.substring(0, 1).equals("\n"))
            s = s.substring(1);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  /**
   * Takes the next message, up to the first form feed, out of messageText and removes it along
   * with the form feed. Text with no form feed is taken whole and messageText is left empty. The
   * result has its numeric "：" prefix removed by stripMessageId.
   */
  public static final String nextMessage()
  {
    String msg = null;
    // When no form feed is found, the last-index check takes the whole remaining text on the final
    // character.
    for (int i = 0; i < messageText.length(); i++) {
      if (messageText.charAt(i) == '\f') {
        msg = messageText.substring(0, i);
        messageText = messageText.substring(i + 1);
        msg = stripMessageId(msg);

        return msg;
      }

      if (i == messageText.length() - 1) {
        msg = messageText.substring(0);
        messageText = "";
        msg = stripMessageId(msg);

        return msg;
      }
    }

    // This is reached only when messageText is empty, so it passes "" through stripMessageId and
    // keeps it.
    messageText = stripMessageId(messageText);
    return messageText;
  }

  /**
   * Takes everything after the first full-width colon; for example "12：hello" gives "hello". A
   * missing colon, or one at index 0, returns the text unchanged after a log line. Text before the
   * colon that is not an integer throws NumberFormatException to the caller.
   */
  private static String stripMessageId(String paramString) {
    int i = paramString.indexOf("：");
    if (i <= 0) {
      System.out.println("getPartOfHeadId err!!!!");
      return paramString;
    }

    Integer.parseInt(paramString.substring(0, i));

    paramString = paramString.substring(i + 1);

    return paramString;
  }

  public final boolean isMessageEmpty()
  {
    return messageText.equals("");
  }

  public final void resetPaging()
  {
    // Clears all paging counters and gives pages a fresh 20-slot array.
    pagesize = 0;
    page = 0;
    cursor = 0;
    pageFinished = false;
    dialogPageCount = 0;

    pages = null;
    pages = new String[20];

    System.gc();
  }

  /**
   * The cycle is 2*paramInt ticks: true for the first half, false for the second, then the counter
   * wraps to 0. With 3, ticks 0-2 are on and 3-5 off. Callers advance blinkTick themselves.
   */
  public static final boolean blinkOn(int paramInt)
  {
    if (blinkTick >= 2 * paramInt) {
      blinkTick = 0;
    }
    if (blinkTick / paramInt % 2 == 0) {
      return true;
    }
    return false;
  }

  public static final void drawArrow(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
    paramGraphics.setColor(paramInt4);
    // Each arrow is three lines growing from the tip at the given point: 0 points up, 1 down, 2
    // left and 3 right. The direction argument is reused as the loop counter once the case is
    // chosen.
    switch (paramInt3) {
      case 3:
        if (blinkOn(3)) {
          for (paramInt3 = 0; paramInt3 < 3; paramInt3++)
            paramGraphics.drawLine(paramInt1 - paramInt3, paramInt2 - paramInt3, paramInt1 - paramInt3, paramInt2 + paramInt3);
        }
        break;
      case 0:
        if (blinkOn(3)) {
          for (paramInt3 = 0; paramInt3 < 3; paramInt3++)
            paramGraphics.drawLine(paramInt1 - paramInt3, paramInt2 + paramInt3, paramInt1 + paramInt3, paramInt2 + paramInt3);
        }
        break;
      case 1:
        if (blinkOn(3)) {
          for (paramInt3 = 0; paramInt3 < 3; paramInt3++)
            paramGraphics.drawLine(paramInt1 - paramInt3, paramInt2 - paramInt3, paramInt1 + paramInt3, paramInt2 - paramInt3);
        }
        break;
      case 2:
        if (blinkOn(3)) {
          for (paramInt3 = 0; paramInt3 < 3; paramInt3++)
            paramGraphics.drawLine(paramInt1 + paramInt3, paramInt2 - paramInt3, paramInt1 + paramInt3, paramInt2 + paramInt3);
        }
        break;
    }
  }

  public final void loadGameImages()
  {
    // Loads /res/game/0.png to 11.png into gameImages, skipping slots already filled.
    for (int i = 0; i < this.gameImages.length; i++)
      if (this.gameImages[i] == null)
        this.gameImages[i] = ImageLoader.loadImage("/res/game/" + i + ".png");
  }

  public final void loadGameHoverImages()
  {
    // Loads /res/gameH/A0.png to A14.png, skipping slots already filled.
    for (int i = 0; i < this.gameHoverImages.length; i++)
      if (this.gameHoverImages[i] == null)
        this.gameHoverImages[i] = ImageLoader.loadImage("/res/gameH/A" + i + ".png");
  }

  static {
    // Shared defaults set before any instance exists: the sound manager, a small proportional
    // font, the initial loading speed, an empty message queue and a 20-slot page array.
    sound = new SoundManager();
    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    loadSpeed = 10;
    helpLines = null;
    infoLines = null;
    messageText = "";
    cursor = 0;
    pages = new String[20];
  }
}
