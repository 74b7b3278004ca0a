package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void introPromptAndTitleLeadToTheMainMenu() {
        Phone phone = new Phone();
        assertEquals(0, phone.num("gameState"));
        phone.toMenu();
        assertTrue((Boolean) phone.get("GameScreen", "musicOn"));
        assertEquals(0, phone.num("menuState"));
        assertEquals("the menu's grey background", 0x808080, phone.paint()[0] & 0xffffff);
        phone.stop();
    }
}
