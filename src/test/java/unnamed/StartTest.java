/*
 * Launches the MIDlet without Phone.toMenu's shortcuts at first, checking that it starts in
 * gameState 0 and that the intro's player is closed once the main menu is reached. It also checks
 * that music is on and that the menu paints a grey corner pixel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {
    @Test
    public void introPromptAndTitleLeadToTheMainMenu() {
        Phone phone = new Phone();
        assertEquals(0, phone.num("gameState"));
        Player intro = (Player) phone.get("IntroScreen", "music");
        phone.toMenu();
        assertEquals("the intro's music is let go", Player.CLOSED, intro.getState());
        assertTrue((Boolean) phone.get("GameScreen", "musicOn"));
        assertEquals(0, phone.num("menuState"));
        assertEquals("the menu's grey background", 0x808080, phone.paint()[0] & 0xffffff);
        phone.stop();
    }
}
