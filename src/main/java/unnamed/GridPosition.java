/*
 * Mutable row and column pair for board cells, with a range check against a square board.
 */
package unnamed;

public final class GridPosition {

    public GridPosition() {
        row = 0;
        column = 0;
    }

    public GridPosition(int row, int column) {
        this.row = row;
        this.column = column;
    }

    /**
     * Centres on the board by integer division: size 15 gives (7, 7) and size 8 gives (4, 4).
     */
    public GridPosition(int boardSize) {
        row = boardSize / 2;
        column = boardSize / 2;
    }

    public final void set(int row, int column)
    {
        this.row = row;
        this.column = column;
    }

    public final void copyFrom(GridPosition otherPos)
    {
        row = otherPos.row;
        column = otherPos.column;
    }

    /**
     * True only when both coordinates lie in 0 to size - 1.
     */
    public final boolean isInside(int size)
    {
        return row >= 0 && row < size && column >= 0 && column < size;
    }

    public int row;
    public int column;
}
