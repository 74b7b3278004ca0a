/*
 * Checks the main menu and its screens, the volume and the two music tracks, the text wrapping,
 * the portal and exit paths, and pausing when the canvas is hidden. Tests read the MIDlet's static
 * fields through Phone by class name. The headless host reports platform requests as messages,
 * which a static listener collects in requests. Each test gets a new MIDlet and @After ends it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class MenuTest {
    /**
     * A player that is stopped returns to PREFETCHED, so that state stands for a silent track.
     */
    private static final int PLAYING = Player.STARTED;
    private static final int STOPPED = Player.PREFETCHED;
    /**
     * The listener is registered once, when the class loads, so this list spans every test and is
     * cleared by the test that reads it.
     */
    private static final List<String> requests = new Vector<String>();

    static {
        // The headless host reports each platformRequest as a message.
        Message.addListener((level, title, text, error) -> requests.add(title + text));
    }

    private Phone phone;

    @After
    public void stop() {
        phone.stop();
    }

    /** Opens the main menu item, paints its screen and goes back with the right soft key. */
    private void open(int item, int menuState) {
        phone.action(Canvas.DOWN);
        phone.press(Canvas.KEY_NUM8, item - 1);
        assertEquals(item, phone.num("actionIndex"));
        phone.action(Canvas.FIRE);
        assertEquals(menuState, phone.num("menuState"));
        phone.paint();
        phone.press(-7);
        assertEquals(0, phone.num("menuState"));
    }

    @Test
    public void theMainMenuWrapsAndOpensEachScreen() {
        phone = new Phone().toMenu();
        // UP from item 0 wraps to the last item, 5, and 8 wraps forward to 0, so the menu has six
        // items.
        phone.action(Canvas.UP);
        assertEquals(5, phone.num("actionIndex"));
        phone.press(Canvas.KEY_NUM8);
        assertEquals(0, phone.num("actionIndex"));
        // A tap let go before the next frame still counts.
        phone.display.keyPressed(Canvas.KEY_NUM8);
        phone.display.keyReleased(Canvas.KEY_NUM8);
        phone.nextFrame();
        assertEquals(1, phone.num("actionIndex"));
        phone.press(Canvas.KEY_NUM2);
        phone.action(Canvas.FIRE);
        assertEquals(1, phone.num("menuState"));
        phone.paint();
        phone.press(-7);
        // screens[item] is the menuState that item opens; entry 0 is not used by the loop, and
        // items 4 and 5 both open state 6.
        int[] screens = {1, 3, 4, 5, 6, 6};
        for (int item = 1; item < 6; item++) {
            open(item, screens[item]);
            assertEquals("back on the first item", 0, phone.num("actionIndex"));
        }
        // Leaving state 6 with the right soft key never set the portal flag.
        assertFalse((Boolean) phone.get("GameScreen", "moreGamesShown"));
    }

    /** MicroEmulator's MIDI VolumeControl keeps no level, so the stored one is read. */
    private void assertVolume(int volume) {
        assertEquals(volume, phone.num(phone.get("GameScreen", "sound"), "volume"));
    }

    @Test
    public void volumeStepsByTenWithinRangeAndTurnsMusicOn() {
        // The right soft key at the prompt leaves the music off, so both tracks start out stopped.
        phone = new Phone().toMenu(-7);
        assertArrayEquals("music off", new int[] {STOPPED, STOPPED}, phone.tracks());
        phone.action(Canvas.DOWN);
        phone.action(Canvas.FIRE);
        assertEquals(3, phone.num("menuState"));
        // LEFT at 0 stays at 0, the lower bound. One RIGHT gives 10, which turns music on and
        // starts the menu track. Eight more presses of 6 give 10 + 8 × 10 = 80.
        phone.action(Canvas.LEFT);
        assertVolume(0);
        assertFalse((Boolean) phone.get("GameScreen", "musicOn"));
        phone.action(Canvas.RIGHT);
        assertVolume(10);
        assertTrue((Boolean) phone.get("GameScreen", "musicOn"));
        assertEquals(PLAYING, phone.tracks()[0]);
        phone.press(Canvas.KEY_NUM6, 8);
        assertVolume(80);
        phone.paint();
    }

    /**
     * Each line has to fit the width in the game's own font, and the joined lines must equal the
     * text with only its newlines removed, so wrapping loses no character, spaces included.
     */
    private void assertWrapped(String text, String[] lines, int width) {
        Font font = (Font) phone.get("GameScreen", "font");
        StringBuffer all = new StringBuffer();
        for (String line : lines) {
            assertTrue(line, font.stringWidth(line) <= width);
            all.append(line);
        }
        assertEquals(text.replace("\n", ""), all.toString());
    }

    @Test
    public void helpScrollsWithinItsLinesAndAboutShowsTheCredits() {
        phone = new Phone().toMenu();
        // Two presses of 8 reach item 2, the help screen; its lines must fit 240 - 90 = 150
        // pixels, and there must be more than the eight that show at once.
        phone.press(Canvas.KEY_NUM8, 2);
        phone.action(Canvas.FIRE);
        String[] help = (String[]) phone.get("GameScreen", "helpLines");
        assertWrapped((String) phone.get("ImageLoader", "helpText"), help, 240 - 90);
        assertTrue(help.length > 8);
        phone.action(Canvas.UP);
        assertEquals(0, phone.num("scrollOffset"));
        // One press more than needed shows the clamp: with 20 lines, 13 presses stop the offset at
        // 12.
        phone.press(Canvas.KEY_NUM8, help.length - 8 + 1);
        assertEquals("stops at the last page", help.length - 8, phone.num("scrollOffset"));
        phone.paint();
        phone.press(-7);

        // Coming back puts the menu on item 0, so three presses reach the about screen (state 5),
        // whose lines fit 220 pixels.
        phone.press(Canvas.KEY_NUM8, 3);
        phone.action(Canvas.FIRE);
        assertEquals(5, phone.num("menuState"));
        assertWrapped((String) phone.get("ImageLoader", "aboutText"), (String[]) phone.get("GameScreen", "infoLines"), 240 - 20);
        phone.paint();
    }

    private void assertEnds() {
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
    }

    @Test
    public void moreGamesOpensThePortalAndExitEnds() {
        requests.clear();
        phone = new Phone().toMenu();
        // Two presses of 2 from item 0 wrap to item 4. There the left soft key ends the MIDlet,
        // and the host then reports one platform request, which is polled because it may arrive
        // later.
        phone.press(Canvas.KEY_NUM2, 2);
        phone.action(Canvas.FIRE);
        assertTrue((Boolean) phone.get("GameScreen", "moreGamesShown"));
        phone.paint();
        phone.press(-6);
        assertEnds();
        Phone.waitFor("the portal request", () -> !requests.isEmpty());
        assertTrue(requests.get(0), requests.get(0).endsWith("http://games.portal.example/gamecms/go/jpgd"));

        // From item 5 the first FIRE opens the screen without the flag and a second FIRE sets it.
        // The right soft key then ends the MIDlet without adding a request, so the count stays at
        // 1.
        phone = new Phone().toMenu();
        phone.action(Canvas.UP);
        phone.action(Canvas.FIRE);
        assertFalse((Boolean) phone.get("GameScreen", "moreGamesShown"));
        phone.paint();
        phone.action(Canvas.FIRE);
        assertTrue((Boolean) phone.get("GameScreen", "moreGamesShown"));
        phone.press(-7);
        assertEnds();
        assertEquals(1, requests.size());
    }

    private void hideAndShow() {
        // Making another Displayable current hides the canvas; the game has to reach gameState 5
        // and stop both tracks. Once the canvas is shown again, it is painted and a key resumes.
        Display.getDisplay(phone.midlet).setCurrent(new Form("call"));
        Phone.waitFor("the pause", () -> phone.num("gameState") == 5);
        assertArrayEquals("the music stops", new int[] {STOPPED, STOPPED}, phone.tracks());
        Display.getDisplay(phone.midlet).setCurrent(phone.canvas);
        Phone.waitFor("the canvas", () -> phone.display.getCurrent() == phone.canvas);
        phone.paint();
        phone.press(Canvas.KEY_NUM5);
    }

    @Test
    public void hidingPausesAndAKeyResumesWhereItWas() {
        // Hidden on the volume screen, the game resumes in the same menu state with the menu track
        // playing.
        phone = new Phone().toMenu();
        phone.action(Canvas.DOWN);
        phone.action(Canvas.FIRE);
        hideAndShow();
        assertEquals(3, phone.num("gameState"));
        assertEquals(3, phone.num("menuState"));
        assertEquals(PLAYING, phone.tracks()[0]);

        // Hidden during a game, it resumes as the same game object with the game track playing,
        // not a fresh load.
        phone.press(-7);
        phone.toGame();
        Object game = phone.game();
        hideAndShow();
        assertEquals("no new load", 4, phone.num("gameState"));
        assertSame(game, phone.game());
        assertEquals(PLAYING, phone.tracks()[1]);
    }

    @Test
    public void theMenuTrackPlaysInMenusAndTheGameTrackInAGame() {
        phone = new Phone().toMenu();
        // Index 0 of tracks is the menu track and index 1 the game track.
        assertArrayEquals(new int[] {PLAYING, STOPPED}, phone.tracks());
        phone.toGame();
        assertArrayEquals(new int[] {STOPPED, PLAYING}, phone.tracks());
        // From the game's own menu, one LEFT on the volume leaves 70; leaving the game through the
        // prompt then brings back the menu track alone.
        phone.press(-7);
        phone.action(Canvas.DOWN);
        phone.action(Canvas.FIRE);
        phone.action(Canvas.LEFT);
        assertVolume(70);
        phone.press(-7);
        phone.press(Canvas.KEY_NUM2, 2);
        phone.action(Canvas.FIRE);
        phone.press(-6);
        phone.waitState(3);
        assertArrayEquals(new int[] {PLAYING, STOPPED}, phone.tracks());
    }
}
