/*
 * Drives the campaign and challenge flows of the MIDlet through Phone, reading the canvas's fields
 * by name to check three things: the opponent sequences, the stage taken from the level table and
 * the saved game. Each test builds its own Phone, and the @After method ends that game loop so the
 * next test starts a new MIDlet. freshSave checks what was written by loading the store into a
 * second object of the levels field's class and comparing its sequences with the live ones.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class CampaignTest {
    private Phone phone;

    /**
     * Every test must assign phone before this runs; stop clears the canvas's running flag and
     * waits until the MIDlet is no longer current.
     */
    @After
    public void stop() {
        phone.stop();
    }

    /**
     * Read anew on each call rather than cached, so a later assertion compares against whatever
     * the canvas holds at that moment.
     */
    private Object levels() {
        return phone.get(phone.canvas, "levels");
    }

    private int[] seq(Object levels, String name) {
        return (int[]) phone.get(levels, name);
    }

    /** A new SaveManager reading the store "GB": null when there is no save. */
    private Object freshSave() throws Exception {
        Class<?> type = levels().getClass();
        // getConstructor matches parameter types exactly, so the canvas's superclass is passed as
        // the declared type rather than the canvas's own class.
        Object fresh = type.getConstructor(phone.canvas.getClass().getSuperclass()).newInstance(phone.canvas);
        // Clearing levelIndex first lets the check after the load prove that loadGame wrote the
        // saved index back, rather than it being left over.
        phone.set(phone.canvas, "levelIndex", -1);
        // call picks loadGame by name and argument count; the 0 is passed boxed as an Integer.
        return (Boolean) phone.call(fresh, "loadGame", 0) ? fresh : null;
    }

    private void toCampaign() {
        phone = new Phone().toMenu();
        phone.action(Canvas.FIRE);
        phone.action(Canvas.FIRE);
    }

    /**
     * FIRE starts the next stage from the campaign screen, and gameState 4 is the state
     * Phone.toGame also waits for. win places four player stones in the top row and taps the
     * fifth; playPhase 3 is the phase GameTest names the player's five.
     */
    private void winStage() {
        phone.action(Canvas.FIRE);
        phone.waitState(4);
        phone.win();
        assertEquals(3, phone.num("playPhase"));
    }

    private void waitMenu(int menuState) {
        Phone.waitFor("menu " + menuState, () -> phone.num("gameState") == 3 && phone.num("menuState") == menuState);
    }

    @Test
    public void aCampaignPlaysThreeStagesAndSavesEachRound() throws Exception {
        toCampaign();
        assertEquals(12, phone.num("menuState"));
        // Seven opponents, each a distinct index in 0..14, which matches the fifteen cells of the
        // challenge grid.
        int[] first = seq(levels(), "firstSeq");
        assertEquals(7, first.length);
        for (int i = 0; i < first.length; i++) {
            assertTrue(first[i] >= 0 && first[i] < 15);
            for (int j = 0; j < i; j++) {
                assertTrue("distinct opponents", first[i] != first[j]);
            }
        }
        phone.paint();

        phone.action(Canvas.FIRE);
        phone.waitState(4);
        // The row's entries 1, 3 and 2 must equal stageNum, stageIndex and the settings' level as
        // decimal strings; the row keyed "6" below, { "6", "3", "1", "6" }, gives stage 3, index
        // 6, level 1.
        String[] row = (String[]) phone.call(levels(), "getLevelRow", first[0]);
        assertEquals(row[1], "" + phone.num("stageNum"));
        assertEquals(row[3], "" + phone.num("stageIndex"));
        assertEquals(row[2], "" + phone.num(phone.get(phone.midlet, "settings"), "level"));

        // The first stage was already started above, so it is only won; later stages are entered
        // through the campaign screen first.
        for (int stage = 1; stage <= 3; stage++) {
            if (stage > 1) {
                winStage();
            } else {
                phone.win();
            }
            assertEquals(stage, phone.num("levelIndex"));
            Object saved = freshSave();
            assertEquals(stage, phone.num("levelIndex"));
            // The third sequence is only compared from the second win on; after the first win only
            // the first two sequences are checked.
            assertArrayEquals(first, seq(saved, "firstSeq"));
            assertArrayEquals(seq(levels(), "secondSeq"), seq(saved, "secondSeq"));
            if (stage > 1) {
                assertArrayEquals(seq(levels(), "thirdSeq"), seq(saved, "thirdSeq"));
            }
            // After the third win the flow returns to the main menu (state 0) instead of the
            // campaign screen.
            waitMenu(stage < 3 ? 12 : 0);
            phone.paint();
        }
    }

    @Test
    public void aSaveAsksToContinueOrStartOver() throws Exception {
        toCampaign();
        winStage();
        waitMenu(12);
        int[] first = seq(levels(), "firstSeq");
        // The right soft key leaves the campaign screen and FIRE enters it again, where the save
        // now causes the prompt.
        phone.press(-7);
        phone.action(Canvas.FIRE);
        assertEquals("the prompt", 2, phone.num("menuState"));
        phone.paint();
        // The left soft key continues: one stage won and the same opponents.
        phone.press(-6);
        assertEquals(12, phone.num("menuState"));
        assertEquals(1, phone.num("levelIndex"));
        assertArrayEquals(first, seq(levels(), "firstSeq"));

        // Leaving and entering again, then the right soft key at the prompt starts over:
        // levelIndex 0, a new sequence of seven, and loading finds no save.
        phone.press(-7);
        phone.action(Canvas.FIRE);
        phone.press(-7);
        assertEquals(12, phone.num("menuState"));
        assertEquals(0, phone.num("levelIndex"));
        assertEquals(7, seq(levels(), "firstSeq").length);
        assertEquals("the save is gone", null, freshSave());
    }

    @Test
    public void theChallengeGridMovesAndStartsThatOpponent() {
        phone = new Phone().toMenu();
        phone.action(Canvas.FIRE);
        phone.action(Canvas.DOWN);
        phone.action(Canvas.FIRE);
        // LEFT from 0 wraps over the whole grid to 14 and RIGHT wraps back. DOWN goes 0, 5, 10 and
        // then stays, so the grid steps by rows of five. UP then RIGHT gives 5 + 1 = 6.
        assertEquals(11, phone.num("menuState"));
        phone.action(Canvas.LEFT);
        assertEquals("wraps left", 14, phone.num("index"));
        phone.action(Canvas.RIGHT);
        assertEquals("wraps right", 0, phone.num("index"));
        phone.action(Canvas.UP);
        assertEquals("stops at the top", 0, phone.num("index"));
        phone.action(Canvas.DOWN);
        phone.action(Canvas.DOWN);
        phone.action(Canvas.DOWN);
        assertEquals("stops at the bottom", 10, phone.num("index"));
        phone.action(Canvas.UP);
        phone.action(Canvas.RIGHT);
        assertEquals(6, phone.num("index"));
        phone.paint();

        phone.action(Canvas.FIRE);
        phone.waitState(4);
        assertEquals(1, phone.num("mode"));
        // levelTable's row keyed "6": { "6", "3", "1", "6" }
        assertEquals(3, phone.num("stageNum"));
        assertEquals(6, phone.num("stageIndex"));
        assertEquals(1, phone.num(phone.get(phone.midlet, "settings"), "level"));
        assertFalse((Boolean) phone.get(phone.game(), "won"));
    }
}
