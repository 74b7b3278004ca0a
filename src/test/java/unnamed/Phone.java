package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts dallaNex.FIRMIDlet in MicroEmulator's headless host (large device, record
 * store in memory) and drives it by the keys and taps the host hands on. The MIDlet's classes are
 * loaded by the host's own class loader, so their fields are read by name.
 */
final class Phone {
    final MIDlet midlet;
    final DisplayAccess display;
    final Canvas canvas;

    Phone() {
        // Record stores are kept in memory. The MIDlet's classes come from target/classes.
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--rms", "memory",
                "--appclasspath", "target/classes", "dallaNex.FIRMIDlet"});
        // This is read once main has started the MIDlet. The canvas may be set later, so it is
        // waited for.
        midlet = MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        waitFor("the canvas", () -> display.getCurrent() != null);
        canvas = (Canvas) display.getCurrent();
    }

    static Field field(Class<?> type, String name) {
        // Walks up the class chain because the canvas's fields are spread over it. The first class
        // that declares the name wins.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name + " in " + type);
    }

    /** A field of the object, or a static field when target is a class name such as "IntroScreen". */
    Object get(Object target, String name) {
        try {
            // A class name means a static field, which is read with no instance.
            return field(type(target), name).get(target instanceof String ? null : target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    int num(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    /** A field of the canvas (GameDisplay and GameScreen). */
    int num(String name) {
        return num(canvas, name);
    }

    void set(Object target, String name, Object value) {
        try {
            field(type(target), name).set(target instanceof String ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Picks the first method with that name and number of arguments; argument types are not
     * compared. For int parameters, invoke unboxes the Integer arguments.
     */
    Object call(Object target, String name, Object... args) {
        for (Class<?> c = type(target); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target instanceof String ? null : target, args);
                    } catch (Exception e) {
                        // This also catches InvocationTargetException, so a throw inside the
                        // called method fails the test here.
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /**
     * Names are loaded through the MIDlet's class loader in package "unnamed". A class from the
     * test's own loader would be a different Class whose fields do not belong to the live objects.
     */
    private Class<?> type(Object target) {
        if (!(target instanceof String)) {
            return target.getClass();
        }
        try {
            return midlet.getClass().getClassLoader().loadClass("unnamed." + target);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Holds the key down until the game loop has run a whole frame, then lets it go. */
    void press(int keyCode) {
        // The key stays down for a whole frame so that a loop reading held keys sees it.
        display.keyPressed(keyCode);
        nextFrame();
        display.keyReleased(keyCode);
    }

    /** A tap on the screen, held like a key. */
    void tap(int x, int y) {
        display.pointerPressed(x, y);
        nextFrame();
        display.pointerReleased(x, y);
    }

    void nextFrame() {
        int frame = num("currentFrame");
        // The wait needs the count two ahead, since the frame running at the call may have begun
        // before the press. A lower count, or the loop no longer running, also ends the wait.
        waitFor("a frame", () -> num("currentFrame") - frame >= 2 || num("currentFrame") < frame
                || !(Boolean) get("GameScreen", "running"));
    }

    void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /** The key the host gives a game action (Canvas.UP, FIRE, ...). */
    void action(int gameAction) {
        press(canvas.getKeyCode(gameAction));
    }

    /** Has the host paint the current screen into a new image; a fault in paint is thrown here. */
    int[] paint() {
        // The image is 240 by 320. getRGB fills it row by row with a scan length of 240.
        Image image = Image.createImage(240, 320);
        display.paint(image.getGraphics());
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    static void waitFor(String what, BooleanSupplier done) {
        // Polls every 20 ms and gives up after 20 seconds, naming the awaited thing in the error.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    void waitState(int state) {
        waitFor("game state " + state, () -> num("gameState") == state);
    }

    /** Music on at the prompt (left soft key), then any key at the title: the main menu. */
    Phone toMenu() {
        return toMenu(-6);
    }

    /** The soft key at the music prompt: -6 music on, -7 off. */
    Phone toMenu(int softKey) {
        // The prompt comes after the splash. gameState 2 is the title and 3 is the main menu.
        waitFor("the music prompt", () -> !(Boolean) get("IntroScreen", "showingSplash"));
        press(softKey);
        waitState(2);
        press(Canvas.KEY_NUM5);
        waitState(3);
        return this;
    }

    /** From the main menu: start, challenge, the first opponent. */
    void toGame() {
        // FIRE opens start, DOWN and FIRE pick the challenge, and FIRE starts the opponent at
        // index 0. gameState 4 is the game.
        action(Canvas.FIRE);
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        action(Canvas.FIRE);
        waitState(4);
    }

    Object game() {
        return get(canvas, "game");
    }

    int[][] grid() {
        return (int[][]) get(game(), "grid");
    }

    /** Puts a stone through the engine's own move (1 the computer's, 2 the player's). */
    void place(int row, int column, int color) {
        call(game(), "placeStone", row, column, color);
    }

    void tapCell(int row, int column) {
        int cell = num("cellSize");
        // Aims at the centre of the cell. With cellSize 16 and boardLeft 8, column 4 gives x = 8 +
        // 64 + 8 = 80.
        tap(num("boardLeft") + column * cell + cell / 2, num("boardTop") + row * cell + cell / 2);
    }

    /** Four of the player's stones in the top row, and a tap on the fifth. */
    void win() {
        // The fifth stone goes through a tap, so the win is found on the player's own move.
        for (int column = 0; column < 4; column++) {
            place(0, column, 2);
        }
        tapCell(0, 4);
    }

    /** The states of the menu and game tracks (Player.STARTED while playing). */
    int[] tracks() {
        Player[] players = (Player[]) get(get("GameScreen", "sound"), "players");
        return new int[] {players[0].getState(), players[1].getState()};
    }

    /** Ends the game loop, which ends the MIDlet. */
    void stop() {
        set(canvas, "running", false);
        // The game loop sees running set to false and ends the MIDlet. The wait lasts until the
        // bridge reports a different current MIDlet.
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
