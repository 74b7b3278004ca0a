/*
 * Runs the opening sequence in three phases driven by static flags: a splash held for 20 ticks, a
 * sound prompt that waits for one of two key codes, then a table-driven logo animation. All state
 * is static and shared, so paint and tick need no instance, and the constructor only stores the
 * GameScreen and loads the images and the MIDI player. tick advances timing and frames, paint
 * draws whichever phase is current, and handleKey ends the prompt. Once the last frame row has
 * played after a prompt answer, the images and the player are released and the game is switched to
 * state 2.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

 public final class IntroScreen
 {
     /**
      * This assigns the static game field, so a second IntroScreen replaces the screen that tick
      * later tells to change state.
      */
     public IntroScreen(GameScreen game_)
     {
         game = game_;
         loadImages();
         loadMusic();
     }

     /**
      * Picks one phase by priority: the splash wins over the prompt, and the prompt over the
      * animation, so animating being true from the start shows no frames until both earlier flags
      * are cleared.
      */
     public static final void paint(Graphics g)
     {
         g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
         if(showingSplash)
         {
             g.setColor(0x000000);
             g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
             // Anchor 20 is TOP|LEFT, so halving the difference between screen and image width
             // centres the image; a 100-pixel logo on a 240-pixel screen lands at x 70.
             g.drawImage(logoImage, (GameScreen.screenWidth - logoImage.getWidth()) / 2, 25, 20);
             g.drawImage(logoImages[2], (GameScreen.screenWidth - logoImages[2].getWidth()) / 2, 125, 20);
         } else if(showingPrompt)
         {
             g.setColor(0x000000);
             g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
             g.drawImage(logoImage, (GameScreen.screenWidth - logoImage.getWidth()) / 2, 25, 20);
             g.drawImage(logoImages[2], (GameScreen.screenWidth - logoImages[2].getWidth()) / 2, 125, 20);
             // Anchor 36 is BOTTOM|LEFT, so the prompt image rests on the bottom-left corner with
             // y set to the screen height.
             g.drawImage(soundAskImage, 0, GameScreen.screenHeight, 36);
         } else
         if(animating)
         {
             drawFrame(g);
         } else
         {
             // Reached once the animation has ended and animating is false; black is drawn until
             // the game takes over.
             g.setColor(0x000000);
             g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
         }
     }

     /**
      * Acts only while the prompt is up and the splash is gone; any other key code, and any key
      * after the prompt, is ignored.
      */
     public final void handleKey(int key)
     {
         if(showingSplash)
             return;
         if(showingPrompt)
         {
             if(key == 4096)
             {
                 // Both answers set endRequested so the animation finishes into the game at its
                 // last row, and both reset frameIndex because tick has been advancing it since
                 // start, as animating is initially true.
                 endRequested = true;
                 musicEnabled = true;
                 animating = true;
                 showingPrompt = false;
                 frameIndex = 0;
                 // musicEnabled has to be set before playMusic, which otherwise closes and
                 // discards the player.
                 playMusic();
                 GameScreen.musicOn = true;
             } else
             if(key == 8192)
             {
                 // Declining leaves the player loaded; releaseImages closes it when the animation
                 // ends.
                 endRequested = true;
                 musicEnabled = false;
                 animating = true;
                 showingPrompt = false;
                 frameIndex = 0;
             }
         }
     }

     /**
      * Called once per loop step; while animating, each call waits the current row's hold time,
      * moves to the next row, then pads so at least frameDelay milliseconds separate frames. Any
      * exception is swallowed.
      */
     public static final void tick()
     {
         try
         {
             if(showingSplash)
             {
                 // Counts calls, not time: after 20 ticks the splash flag clears and the prompt
                 // becomes the shown phase.
                 if(++splashFrames >= 20)
                     showingSplash = false;
             }
             if(!animating)
                 return;
             // Index 6 of a row is its hold time in milliseconds, for example 400 for the second
             // row and 1500 for the last.
             Thread.sleep(frameTable[frameIndex][6]);
             frameIndex++;
             // The first animated tick only records the time, as there is no earlier frame to
             // measure from.
             if(lastFrameTime == 0L)
             {
                 lastFrameTime = System.currentTimeMillis();
             } else
             {
                 long elapsed;
                 // Example: if 30 ms passed since the last frame, it sleeps another 20 ms to reach
                 // frameDelay 50.
                 if((elapsed = System.currentTimeMillis() - lastFrameTime) < frameDelay)
                     Thread.sleep(frameDelay - elapsed);
                 lastFrameTime = System.currentTimeMillis();
             }
             // After the last row the sequence finishes only if a prompt answer set endRequested;
             // otherwise the call just returns.
             if(frameIndex >= frameTable.length)
             {
                 if(endRequested)
                 {
                     animating = false;
                     // With music on, releaseImages closes the intro player and sound 0 of
                     // GameScreen.sound is started instead; without music, setVolume(0, 0) is
                     // called on that sound.
                     if(musicEnabled)
                     {
                         releaseImages();
                         GameScreen.sound.play(0);
                     } else
                     {
                         releaseImages();
                         GameScreen.sound.setVolume(0, 0);
                     }
                     // The state change comes last, after the intro resources are released.
                     game.changeState(2);
                 }
                 return;
             }
         }
         catch(Exception e) { }
     }

     /**
      * Loads each intro image through ImageLoader, the six numbered ones from logo0.png to
      * logo5.png; an exception stops loading and only prints a message, leaving the remaining
      * images null.
      */
     public final void loadImages()
     {
         try
         {
             logoImage = ImageLoader.loadImage("/res/logo/gameLogo.png");
             soundAskImage = ImageLoader.loadImage("/res/logo/soundAsk.png");
             backgroundImage = ImageLoader.loadImage("/res/logo/bg.png");
             logoImages = new Image[6];
             for(int i = 0; i < 6; i++)
                 logoImages[i] = ImageLoader.loadImage(new StringBuffer().append("/res/logo/logo").append(i).append(".png").toString());

             logo51Image = ImageLoader.loadImage("/res/logo/logo51.png");
             logo52Image = ImageLoader.loadImage("/res/logo/logo52.png");
         }
         catch(Exception ex)
         {
             System.out.println("there is a error when init");
         }
     }

     /**
      * Builds a MIDI Player from a class-path resource reached through the String class; realize
      * and prefetch run here so the player is already prepared when playMusic starts it. On
      * failure music stays null.
      */
     public final void loadMusic()
     {
         try
         {
             InputStream is = "".getClass().getResourceAsStream("/res/logo/sound1.mid");
             DataInputStream dataInput = new DataInputStream(is);
             music = Manager.createPlayer(dataInput, "audio/midi");
             music.realize();
             music.prefetch();
             dataInput.close();
             System.gc();
         }
         catch(Exception ex) {
             System.out.println(new StringBuffer().append("load G+ music ex = ").append(ex).toString());
         }
     }

     /**
      * Starts the intro player when music is enabled and a player exists; when disabled it closes
      * and drops the player instead.
      */
     public static final void playMusic()
     {
         try
         {
             if(musicEnabled)
             {
                 if(music != null)
                     music.start();
             } else
             {
                 music.close();
                 music = null;
             }
         }
         catch(Exception ex)
         {
             System.out.println(new StringBuffer().append("play G+ music ex = ").append(ex).toString());
         }
     }

     /**
      * Drops every intro image reference and closes the player so the memory can be reclaimed;
      * afterwards paint relies on animating being false so that no intro image is drawn.
      */
     public static final void releaseImages()
     {
         logoImage = null;
         soundAskImage = null;
         backgroundImage = null;
         logoImages = null;
         logo51Image = null;
         logo52Image = null;
         if(music != null)
             music.close();
         music = null;
         System.gc();
     }

     /**
      * Draws the row at frameIndex: a white fill, the background, then up to three logo pieces,
      * where column i reads an image code at index 2i and a value at 2i+1.
      */
     public static final void drawFrame(Graphics g)
     {
         g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
         g.setColor(0xffffff);
         g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
         g.drawImage(backgroundImage, 0, 0, 0);
         for(int i = 0; i < 3; i++)
         {
             // Code -1 leaves the column empty.
             if(frameTable[frameIndex][i * 2] == -1)
                 continue;
             // Codes 3 and 4 are placed at the first and third column positions whatever i is, so
             // a 3 in column 2 still lands at x 67 and a 4 at x 172.
             int x = columnX[i];
             if(frameTable[frameIndex][i * 2] == 3)
                 x = columnX[0];
             else
             if(frameTable[frameIndex][i * 2] == 4)
                 x = columnX[2];
             // For code 5 the value is a selector: typeCodes[0] draws logo51Image, typeCodes[1]
             // draws logoImages[5], typeCodes[2] draws logo52Image, and typeCodes[3] matches none,
             // so that column stays empty.
             if(frameTable[frameIndex][i * 2] == 5)
             {
                 // shift moves the separate images one pixel left in the second and third columns.
                 int shift[] = {
                     0, -1, -1
                 };
                 if(frameTable[frameIndex][i * 2 + 1] == typeCodes[0])
                     g.drawImage(logo51Image, x + shift[i], 129, 17);
                 else
                 if(frameTable[frameIndex][i * 2 + 1] == typeCodes[1])
                     g.drawImage(logoImages[frameTable[frameIndex][i * 2]], x, 156, 3);
                 else
                 if(frameTable[frameIndex][i * 2 + 1] == typeCodes[2])
                     g.drawImage(logo52Image, x + shift[i], 128, 17);
             } else
             {
                 // Other codes index logoImages directly, centred by anchor 3 at y 156 plus the
                 // value; offsets[0] of 16 gives y 172 and offsets[4] of -3 gives 153.
                 g.drawImage(logoImages[frameTable[frameIndex][i * 2]], x, 100 + frameTable[frameIndex][i * 2 + 1] + 56, 3);
             }
         }

     }

     public static GameScreen game = null;
     public static Image logoImage = null;
     public static Image soundAskImage = null;
     public static Image backgroundImage = null;
     public static Image logoImages[] = null;
     public static Image logo51Image = null;
     public static Image logo52Image = null;
     public static Player music = null;
     public static boolean musicEnabled = false;
     /**
      * The flags start in the splash phase; animating is also true from the start, so tick
      * advances frames during the splash and the prompt.
      */
     public static boolean showingSplash = true;
     public static int splashFrames = 0;
     public static boolean animating = true;
     public static boolean showingPrompt = true;
     public static boolean endRequested = false;
     /**
      * Zero marks that no frame has been timed yet.
      */
     public static long lastFrameTime = 0L;
     public static int frameDelay;
     public static int frameIndex;
     /**
      * Horizontal centres of the three columns drawn by drawFrame.
      */
     public static int columnX[] = {
         67, 120, 172
     };
     /**
      * Vertical offsets added to y 156 for ordinary image codes in frameTable.
      */
     public static int offsets[] = {
         16, 14, 5, 1, -3, -2, 2
     };
     /**
      * Selectors compared with the value of a code-5 column; only the first three reach a drawing
      * branch.
      */
     public static int typeCodes[];
     /**
      * One row per frame: three (image code, value) pairs for columns 0 to 2, then the hold time
      * in milliseconds at index 6.
      */
     public static int frameTable[][];

     /**
      * frameDelay and typeCodes are set before frameTable is built because its rows copy them, as
      * they do offsets, which its field initializer has already set.
      */
     static
     {
         frameDelay = 50;
         frameIndex = 0;
         typeCodes = (new int[] {
             18, 15, -2, 0
         });
         frameTable = (new int[][] {
             new int[] {
                 2, offsets[6], 0, offsets[6], 1, offsets[6], frameDelay
             }, new int[] {
                 2, offsets[2], 0, offsets[2], 1, offsets[2], 400
             }, new int[] {
                 2, offsets[1], 0, offsets[1], 1, offsets[1], frameDelay
             }, new int[] {
                 2, offsets[0], 0, offsets[0], 1, offsets[0], frameDelay, 2
             }, new int[] {
                 -1, typeCodes[0], -1, typeCodes[0], -1, typeCodes[0], frameDelay
             }, new int[] {
                 -1, typeCodes[0], 5, typeCodes[0], -1, typeCodes[0], frameDelay
             }, new int[] {
                 -1, typeCodes[0], 5, typeCodes[1], -1, typeCodes[0], frameDelay
             }, new int[] {
                 -1, typeCodes[0], 5, typeCodes[2], -1, typeCodes[0], frameDelay
             }, new int[] {
                 -1, typeCodes[0], 5, typeCodes[3], -1, typeCodes[0], frameDelay
             }, new int[] {
                 -1, typeCodes[0], 5, typeCodes[0], -1, typeCodes[0], frameDelay
             }, new int[] {
                 -1, typeCodes[0], 5, typeCodes[1], 5, typeCodes[0], frameDelay, 1
             }, new int[] {
                 -1, typeCodes[0], 5, typeCodes[2], 5, typeCodes[1], frameDelay
             }, new int[] {
                 5, typeCodes[0], 5, typeCodes[3], 5, typeCodes[2], frameDelay
             }, new int[] {
                 5, typeCodes[1], 5, typeCodes[0], 5, typeCodes[3], frameDelay
             }, new int[] {
                 5, typeCodes[2], 5, typeCodes[1], 5, typeCodes[0], frameDelay
             }, new int[] {
                 5, typeCodes[3], 5, typeCodes[2], 5, typeCodes[1], frameDelay
             }, new int[] {
                 5, typeCodes[0], 5, typeCodes[3], 5, typeCodes[2], frameDelay
             }, new int[] {
                 5, typeCodes[1], 5, typeCodes[0], 5, typeCodes[3], frameDelay
             }, new int[] {
                 5, typeCodes[2], 2, offsets[0], 5, typeCodes[0], frameDelay
             }, new int[] {
                 5, typeCodes[3], 2, offsets[1], 5, typeCodes[1], frameDelay
             }, new int[] {
                 5, typeCodes[0], 2, offsets[2], 5, typeCodes[2], frameDelay
             }, new int[] {
                 5, typeCodes[1], 2, offsets[3], 5, typeCodes[3], frameDelay
             }, new int[] {
                 5, typeCodes[2], 2, offsets[4], 5, typeCodes[0], frameDelay
             }, new int[] {
                 5, typeCodes[3], 2, offsets[5], 5, typeCodes[1], frameDelay
             }, new int[] {
                 3, offsets[0], 2, offsets[6], 5, typeCodes[2], frameDelay
             }, new int[] {
                 3, offsets[1], 2, offsets[6], 5, typeCodes[3], frameDelay
             }, new int[] {
                 3, offsets[2], 2, offsets[6], 5, typeCodes[0], frameDelay
             }, new int[] {
                 3, offsets[3], 2, offsets[6], 5, typeCodes[1], frameDelay
             }, new int[] {
                 3, offsets[4], 2, offsets[6], 5, typeCodes[2], frameDelay
             }, new int[] {
                 3, offsets[5], 2, offsets[6], 5, typeCodes[3], frameDelay
             }, new int[] {
                 4, offsets[0], 2, offsets[6], 3, offsets[6], frameDelay
             }, new int[] {
                 4, offsets[1], 2, offsets[6], 3, offsets[6], frameDelay
             }, new int[] {
                 4, offsets[2], 2, offsets[6], 3, offsets[6], frameDelay
             }, new int[] {
                 4, offsets[6], 2, offsets[6], 3, offsets[6], 1500
             }
         });
     }
 }
