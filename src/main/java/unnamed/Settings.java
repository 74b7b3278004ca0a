/*
 * Holds default game settings: a 15-cell board, the computer moving first, and level 1.
 */
package unnamed;

import dallaNex.FIRMIDlet;

public final class Settings {
    public int boardSize = 15;
    public boolean computerFirst = true;

    public int level = 1;

    public Settings(FIRMIDlet host) {
    }
}
