/*
 * Plays the board through Phone's keys, taps and direct stone placement, then reads the game's
 * grid, cursor, counts and phases to check how the computer answers. Cell value 1 is the
 * computer's stone and 2 the player's, per Phone.place. Each test starts from the main menu into
 * the first challenge opponent, and @After ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class GameTest {
    private Phone phone;

    @After
    public void stop() {
        phone.stop();
    }

    private void start() {
        phone = new Phone().toMenu();
        phone.toGame();
    }

    /**
     * Counts the cells equal to color over the whole board; with 0 it counts empty cells.
     */
    private int stones(int color) {
        int n = 0;
        for (int[] row : phone.grid()) {
            for (int cell : row) {
                n += cell == color ? 1 : 0;
            }
        }
        return n;
    }

    private int[] cursor() {
        Object cursor = phone.get(phone.game(), "cursor");
        return new int[] {phone.num(cursor, "row"), phone.num(cursor, "column")};
    }

    @Test
    public void aGameFromTheMenusAnswersEachMove() {
        start();
        // Before any key, the computer has placed exactly one stone.
        assertEquals("the computer moves first", 1, stones(1));
        // The cursor is recorded after moving, so the check reads the cell FIRE actually used.
        phone.action(Canvas.RIGHT);
        int[] at = cursor();
        phone.action(Canvas.FIRE);
        assertEquals(2, phone.grid()[at[0]][at[1]]);
        assertEquals(1, stones(2));
        assertEquals("the computer answers", 2, stones(1));
        assertEquals(0, phone.num("playPhase"));
    }

    @Test
    public void theCursorWrapsAtTheEdges() {
        start();
        // call finds set by name and its two arguments, putting the cursor at the top-left corner.
        phone.call(phone.get(phone.game(), "cursor"), "set", 0, 0);
        // The number keys and the game actions are mixed so that both mappings are shown to wrap:
        // 4 moves left from column 0 to 14, and 8 moves down from row 14 to 0.
        phone.press(Canvas.KEY_NUM4);
        assertArrayEquals(new int[] {0, 14}, cursor());
        phone.action(Canvas.RIGHT);
        assertArrayEquals(new int[] {0, 0}, cursor());
        phone.action(Canvas.UP);
        assertArrayEquals(new int[] {14, 0}, cursor());
        phone.press(Canvas.KEY_NUM8);
        assertArrayEquals(new int[] {0, 0}, cursor());
    }

    @Test
    public void fiveInARowClearsOrFailsTheStage() {
        start();
        phone.win();
        assertEquals("the player's five", 3, phone.num("playPhase"));
        // The first MIDlet has to end before start() launches another; @After ends the second.
        phone.stop();

        start();
        // Four computer stones in row 0, columns 0 to 3. The tap on the far corner is the player's
        // move, after which the computer completes the row at column 4. The failed phase may
        // arrive later, so it is polled.
        for (int column = 0; column < 4; column++) {
            phone.place(0, column, 1);
        }
        phone.tapCell(14, 14);
        assertEquals("the computer completes its four", 1, phone.grid()[0][4]);
        Phone.waitFor("the failed stage", () -> phone.num("playPhase") == 4);
    }

    @Test
    public void theComputerBlocksThePlayersFour() {
        start();
        // The same four stones, this time the player's: the computer's answer goes to column 4,
        // and play stays in phase 0.
        for (int column = 0; column < 4; column++) {
            phone.place(0, column, 2);
        }
        phone.tapCell(14, 14);
        assertEquals(1, phone.grid()[0][4]);
        assertEquals(0, phone.num("playPhase"));
    }

    @Test
    public void undoTakesBackTheLastTwoStonesOrRefuses() {
        start();
        int[] first = cursor();
        // The left soft key is undo; with only the computer's opening stone there is nothing to
        // take back, so the message is set and the board is unchanged.
        phone.press(-6);
        assertEquals("不能悔棋!", phone.get(phone.canvas, "message"));
        assertEquals(1, stones(1));
        phone.action(Canvas.RIGHT);
        phone.action(Canvas.FIRE);
        assertEquals(3, stones(1) + stones(2));
        // One player move plus the computer's answer makes three stones; undo removes the last
        // two, leaving the opening stone.
        phone.press(-6);
        assertEquals(1, stones(1));
        assertEquals(0, stones(2));
        assertArrayEquals("the cursor goes back", first, cursor());
        // counts is indexed by cell value: 224 empty, 1 computer and 0 player stones, which
        // together make the 225 cells of the 15 by 15 board.
        assertArrayEquals("the counts follow the grid", new int[] {224, 1, 0}, (int[]) phone.get(phone.game(), "counts"));
    }

    @Test
    public void aTapPlacesAStoneOnAFreeCellOnly() {
        start();
        phone.tapCell(2, 3);
        assertEquals(2, phone.grid()[2][3]);
        assertEquals(2, stones(1));
        // A second tap on the now occupied cell places nothing, and the computer does not answer.
        phone.tapCell(2, 3);
        assertEquals(1, stones(2));
        assertEquals(2, stones(1));
    }

    @Test
    public void theInGameMenuResumesOrLeavesForTheMainMenu() {
        start();
        // The right soft key opens the in-game menu (phase 2), and FIRE on its first item resumes.
        // UP then FIRE reaches the leave item's yes/no prompt, and the left soft key answers yes,
        // back to the main menu.
        phone.press(-7);
        assertEquals(2, phone.num("playPhase"));
        phone.action(Canvas.FIRE);
        assertEquals("resume", 0, phone.num("playPhase"));
        phone.press(-7);
        phone.action(Canvas.UP);
        phone.action(Canvas.FIRE);
        assertEquals("the yes/no prompt", 6, phone.num("subPhase"));
        phone.press(-6);
        phone.waitState(3);
        assertEquals(0, phone.num("menuState"));
    }
}
