package unnamed;

public final class GridPosition {

    public GridPosition() {
        row = 0;
        column = 0;
    }

    public GridPosition(int i, int j) {
        row = i;
        column = j;
    }

    public GridPosition(int boardSize) {
        row = boardSize / 2;
        column = boardSize / 2;
    }

    public final void set(int i, int j)
    {
        row = i;
        column = j;
    }

    public final void copyFrom(GridPosition otherPos)
    {
        row = otherPos.row;
        column = otherPos.column;
    }

    public final boolean isInside(int i)
    {
        return row >= 0 && row < i && column >= 0 && column < i;
    }

    public int row;
    public int column;
}
