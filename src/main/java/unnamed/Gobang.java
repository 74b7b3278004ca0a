/*
 * Plays gomoku on a square grid where 0 is an empty cell, 1 a computer stone and 2 a player stone.
 * move places the player's stone and checks for five in a row; if play goes on it calls think,
 * which runs computerMove on the same thread. computerMove tries a fixed chain of searches, from
 * finishing or blocking five through double threats, and falls back to a positional score. Every
 * search reads the grid through countDirs (solid runs of one colour) and countRuns (runs that may
 * include empty cells), indexed by eight directions where d and d + 4 are opposite. placeStone and
 * undo keep the grid, the per-colour counts, the cursor and the history in step, and ask the host
 * to repaint each changed cell.
 */
package unnamed;

import java.util.Random;
import java.util.Stack;

public final class Gobang {
    private GameDisplay host;
    /**
     * Replaced by the constructor argument; every scan covers size by size cells.
     */
    private int size = 15;

    public int[][] grid;
    /**
     * The last placed stone; placeStone repaints its old and new cell so the highlight moves with
     * it.
     */
    public GridPosition cursor;

    /**
     * counts[0] is the number of empty cells, counts[1] and counts[2] the stones of each colour;
     * the finders skip a colour with too few stones, and computerMove treats counts[0] == 0 as a
     * full board.
     */
    private int[] counts;

    /**
     * GridPosition of each placed stone, oldest first, held to at most 11 entries; undo pops from
     * the top.
     */
    private Stack history;

    /**
     * Set to the cell findAttack is trying while its trial stone sits on the grid, and (-1, -1)
     * otherwise.
     */
    public GridPosition hint;

    public boolean won;
    /**
     * Meaningful only after checkWin returned true: true when the line found is made of stones of
     * colour 1.
     */
    public boolean computerWon;
    /**
     * True for the whole run of computerMove.
     */
    public boolean thinking;

    private Random random;

    /**
     * Starts with an empty grid and no hint; size 15 gives counts[0] = 225.
     */
    public Gobang(GameDisplay host, int size, boolean computerFirst, int diff) {
        this.host = host;
        this.size = size;

        grid = new int[size][size];
        for(int row = 0; row < size; row++) {
            for(int col = 0; col < size; col++) {
                grid[row][col] = 0;
            }
        }

        counts = new int[3];
        counts[0] = size * size;
        counts[1] = 0;
        counts[2] = 0;

        cursor = new GridPosition(size);
        history = new Stack();
        hint = new GridPosition(-1, -1);

        won = false;
        thinking = false;
        random = new Random();
    }

    /**
     * Returns on the first five-in-a-row found, scanning rows then columns, and records its owner
     * in computerWon.
     */
    private boolean checkWin() {
        won = false;
        // The !won test ends the outer loop once the inner break has found a line.
        for(int row = 0; row < size && !won; row++) {
            for(int col = 0; col < size; col++) {
                if(grid[row][col] == 0) {
                    continue;
                }

                // findLine's avail is a sum of non-negative run minus length terms, so any line of
                // five or more counts as a win.
                if(findLine(row, col, 5, -1) != -1) {
                    won = true;
                    if(grid[row][col] == 1) {
                        computerWon = true;
                    } else {
                        computerWon = false;
                    }

                    break;
                }
            }
        }

        return won;
    }

    public final void move(int row, int col) {
        // Off-board or occupied cells are ignored, so nothing is placed and the computer does not
        // reply.
        if(row < 0) return; if(row >= size) return;
        if(col < 0) return; if(col >= size) return;
        if(grid[row][col] != 0) return;

        placeStone(row, col, 2);

        // checkWin scans the whole board, so it reports the first five found, whichever colour
        // owns it.
        if(checkWin()) {
            if(computerWon) { // sending signal of losing
                System.out.println("\u771f\u9057\u61be!");
                host.showMessage("\u771f\u9057\u61be!", 0xff0000, 2);
            } else { // sending signal of winning
                host.setPhase(3);

                System.out.println("\u606d\u559c\u4f60!");
                host.showMessage("\u606d\u559c\u4f60!", 0x00ff00, 1);
            }
        } else { // if the game has not over
            think();
        }
    }

    /**
     * The old cursor cell is repainted together with the new one so both show the moved cursor.
     * counts[0] drops for every colour, while only colours 1 and 2 have their own counters.
     */
    private void placeStone(int row, int col, int color) {
        int prevRow = cursor.row;
        int prevCol = cursor.column;

        grid[row][col] = color;
        cursor.set(row, col);

        host.repaintCell(prevRow, prevCol);
        host.repaintCell(row, col);

        switch(color) {
            case 0x01: counts[1] += 1; break;
            case 0x02: counts[2] += 1; break;
        }
        counts[0] -= 1;

        // Trimming before the push keeps the stack at most 11 long: with 11 stored, the oldest
        // goes and the new entry makes 11 again.
        if(history.size() > 10) {
            history.removeElementAt(0);
        }
        history.push(new GridPosition(row, col));
    }

    /**
     * Needs three entries because after removing two stones it peeks a third for the cursor. The
     * stone counts follow the grid.
     */
    public final boolean undo() {
        if(history.size() < 3) {
            return false;
        }

        GridPosition pos = new GridPosition();

        // remove the last stone
        pos.copyFrom((GridPosition) history.pop());
        counts[grid[pos.row][pos.column]] -= 1; counts[0] += 1;
        grid[pos.row][pos.column] = 0;
        host.repaintCell(pos.row, pos.column);

        // remove the stone before it
        pos.copyFrom((GridPosition) history.pop());
        counts[grid[pos.row][pos.column]] -= 1; counts[0] += 1;
        grid[pos.row][pos.column] = 0;
        host.repaintCell(pos.row, pos.column);

        // move the cursor back to the previous stone
        pos.copyFrom((GridPosition) history.peek());
        // The third entry stays on the stack, so a later undo can still remove it.
        cursor.copyFrom(pos);
        host.repaintCell(pos.row, pos.column);

        return true;
    }

    public final void think() {
        System.out.println("\u601d\u8003\u4e2d...");
        host.showMessage("\u601d\u8003\u4e2d...", 0x000000, 0);

        // The message is set before computerMove runs on this thread, so the host is asked to
        // service repaints first; otherwise it could only appear after the search.
        host.serviceRepaints();
        computerMove();
    }

    public final void computerMove() {
        thinking = true;

        // The chain stops at the first search that returns a cell: complete own five, block the
        // player's five, own open four, block the player's, strict then loose double threats for
        // each side, own three around a gap; findTwo(2) and then bestCell are tried only after all
        // of these fail.
        GridPosition pos = null;

        // the computer plays stone 1, the player stone 2
        if((pos = findFive(1)) == null &&
           (pos = findFive(2)) == null &&
           (pos = findThree(1)) == null &&
           (pos = findThree(2)) == null &&
           (pos = findAttack(1, true)) == null &&
           (pos = findAttack(2, true)) == null &&
           (pos = findAttack(1, false)) == null &&
           (pos = findAttack(2, false)) == null &&
           (pos = findTwo(1)) == null) {
            System.out.println("111111111111111111111");
            pos = findTwo(2);
        }

        // bestCell returns null only when no cell is empty.
        if(pos == null) {
            System.out.println("22222222222222222222");
            pos = bestCell();
        }

        // A null cell or a board with no empty cells falls into the else branch and ends the game
        // as a draw.
        if(pos != null && counts[0] != 0) {
            System.out.println("Gone!");
            placeStone(pos.row, pos.column, 1);

            if(checkWin()) { // game over
                if(computerWon) {
                    // loser
                    System.out.println("\u771f\u9057\u61be\u3002\u3002\u3002");
                    host.showMessage("\u771f\u9057\u61be!", 0xFF0000, 2);
                } else {
                    // winner
                    host.setPhase(3);

                    System.out.println("\u771f\u5389\u5bb3\u3002\u3002\u3002");
                    host.showMessage("\u771f\u5389\u5bb3!", 0x00FF00, 1);
                }
            } else {
                System.out.println("\u8bf7\u843d\u5b50\u3002\u3002\u3002");
                host.showMessage("\u8bf7\u843d\u5b50...");
            }

        } else {
            System.out.println("\u5e73\u5c40");
            host.showMessage("\u5e73\u5c40!", 0x0000FF, 3);

            host.setPhase(4);
        }

        thinking = false;
    }

    /**
     * Looks for an empty cell where this colour would make four solid stones with space at both
     * ends; runs[d] > lens[d] means at least one free or own cell follows the solid run before a
     * block or the edge. Example: _ X X X c _ on one axis gives lens 3 and 0 with both ends open,
     * so c qualifies. Among such cells the highest cellScore wins, ties by coinFlip; cellScore
     * judges cells for colour 1 whatever colour is searched.
     */
    private GridPosition findThree(int color) {
        if(counts[color] < 3) {
            return null;
        }

        GridPosition best = null;
        int bestScore = 0;

        for(int row = 0; row < size; row++) {
            for(int col = 0; col < size; col++) {
                if(grid[row][col] != 0) {
                    continue;
                }

                int[] lens = countDirs(color, row, col);
                int[] runs = countRuns(color, row, col);

                for(int dir = 0; dir < 4; dir++) {
                    if(runs[dir]     <= lens[dir]) continue;
                    if(runs[dir + 4] <= lens[dir + 4]) continue;
                    if(lens[dir] + lens[dir + 4] + 1 < 4) continue;

                    int score = cellScore(row, col);
                    if(score > bestScore || (score > 0 && score == bestScore && coinFlip())) {
                        bestScore = score;
                        best = new GridPosition(row, col);
                    }
                }
            }
        }

        return best;
    }

    /**
     * Returns the first match in row-major order with no scoring: an empty cell that splits three
     * stones of the colour on one axis with room beyond both groups, as evaluateDirection checks
     * for empty cells.
     */
    private GridPosition findTwo(int color) {
        if(counts[color] < 2) {
            return null;
        }

        GridPosition best = null;

        for(int row = 0; row < size; row++) {
            for(int col = 0; col < size; col++) {
                if(grid[row][col] != 0) {
                    continue;
                }

                if(evaluateDirection(row, col, color, -1) != -1) {
                    best = new GridPosition(row, col);
                    break;
                }
            }

            if(best != null) {
                break;
            }
        }

        return best;
    }

    /**
     * Places the colour on each empty cell in turn and calls searchNear twice: first for any
     * threat (probeLine when strict, evaluateDirection otherwise), then for a second threat on an
     * axis other than the first. Two threats mean the cell creates a double attack; the first such
     * cell in row-major order is returned.
     */
    private GridPosition findAttack(int color, boolean strict) {
        if(counts[color] < 4) {
            return null;
        }

        GridPosition best = null;

        for(int row = 0; row < size; row++) {
            for(int col = 0; col < size; col++) {
                if(grid[row][col] != 0) {
                    continue;
                }

                int[] lens = countDirs(color, row, col);
                int sum = lens[0] + lens[1] + lens[2] + lens[3] +
                          lens[4] + lens[5] + lens[6] + lens[7];

                // sum is zero when no neighbour in any of the eight directions holds this colour,
                // so isolated cells are not tried.
                if(sum <= 0) {
                    continue;
                }

                // try the stone here and look for two threats in different directions
                hint.set(row, col);
                grid[row][col] = color;

                boolean found = false;
                int attackDir;

                if((attackDir = searchNear(color, -1, row, col, strict)) != -1) {
                    if(searchNear(color, attackDir, row, col, false) != -1) {
                        found = true;
                    }
                }

                // The cell and hint are restored before the result is used, so the grid is
                // unchanged when the method returns.
                grid[row][col] = 0;
                hint.set(-1, -1);

                if(found) {
                    best = new GridPosition(row, col);
                    break;
                }
            }
            if(best != null) {
                break;
            }
        }

        return best;
    }

    // direction: the line direction to skip, -1 for none
    private int probeLine(int row, int col, int color, int direction) {
        // Only a cell holding the colour can match: returns the first axis other than direction
        // whose solid line through the cell is four or longer, with at least one free or own cell
        // past either end (lhalf or rhalf), or -1.
        int[] lens = countDirs(color, row, col);
        int[] runs = countRuns(color, row, col);

        for(int dir = 0; dir < 4; dir++) { // 0, 1, 2, 3
            if(dir != direction && grid[row][col] == color) {
                int longest = lens[dir] + lens[dir + 4] + 1;
                int lhalf = runs[dir]     - lens[dir];
                int rhalf = runs[dir + 4] - lens[dir + 4];

                if((longest >= 4) && (lhalf >= 1 || rhalf >= 1)) {
                    return dir; // found an attack
                }
            }
        }
        return -1;
    }

    // direction: the line direction to skip, -1 for none
    private int evaluateDirection(int row, int col, int color, int direction) {
        // Tests depend on what the cell holds: a stone of the colour matches a four open at one
        // end or a three open at both ends; an empty cell matches when it splits three stones of
        // the colour, two on one side and one on the other, with room past both groups. Cells of
        // another colour never match.
        int[] lens = countDirs(color, row, col);
        int[] runs = countRuns(color, row, col);

        for(int dir = 0; dir < 4; dir++) { // 0, 1, 2, 3
            if(dir == direction) {
                continue;
            }

            if(grid[row][col] == color) {
                int longest = lens[dir] + lens[dir + 4] + 1;
                int lhalf = runs[dir]     - lens[dir];
                int rhalf = runs[dir + 4] - lens[dir + 4];

                if((longest >= 4) && (lhalf >= 1 || rhalf >= 1)) {
                    return dir; // a four with room on one side
                }

                if((longest >= 3) && (lhalf >= 1 && rhalf >= 1)) {
                    return dir; // a three with room on both sides
                }
            }

            if(grid[row][col] == 0) {
                int lhalf = runs[dir]     - lens[dir];
                int rhalf = runs[dir + 4] - lens[dir + 4];

                if((lens[dir] >= 2 && lens[dir + 4] >= 1) ||
                   (lens[dir] >= 1 && lens[dir + 4] >= 2)) { // three stones around this empty cell
                    if((lhalf >= 1) && (rhalf >= 1)) {
                        return dir; // and room on both sides
                    }
                }
            }
        }

        return - 1;
    }

    /**
     * Scans a window up to 3 cells before and after (row, col), and returns the first qualifying
     * direction.
     */
    private int searchNear(int color, int direction, int row, int col, boolean strict) {
        // limit 3 gives a window of at most 7 by 7 cells; e.g. row 1 clips r0 from -2 to 0 while
        // r1 is 5, so rows 0 to 4 are scanned.
        int limit = 3;

        int found = -1;

        int r0 = row - limit; if(r0 < 0) r0 = 0;
        int r1 = row + limit + 1; if(r1 > size) r1 = size;
        int c0 = col - limit; if(c0 < 0) c0 = 0;
        int c1 = col + limit + 1; if(c1 > size) c1 = size;

        for(int r = r0; r < r1; r++) {
            for(int c = c0; c < c1; c++) {
                // Cells of the other colour are skipped; both probe methods would return -1 for
                // them anyway.
                if(grid[r][c] == color || grid[r][c] == 0) {
                    if(strict) {
                        found = probeLine(r, c, color, direction);
                    } else {
                        found = evaluateDirection(r, c, color, direction);
                    }

                    if(found != -1) {
                        break;
                    }
                }
            }
            if(found != -1) {
                break;
            }
        }

        return found;
    }

    /**
     * Finds a cell completing five for the colour; ways counts the lines completed, 32 each, and
     * each other line that can still reach five adds 2 to the power of its length.
     */
    private GridPosition findFive(int color) {
        if(counts[color] < 4) {
            return null;
        }

        int bestScore = 0;
        GridPosition best = null;

        for(int row = 0; row < size; row++) {
            for(int col = 0; col < size; col++) {
                // scoreCell is zero unless the cell completes five, so only finishing cells are
                // chosen; e.g. finishing one line while the cell joins two stones into a solid
                // three on another axis scores 32 + 8 = 40.
                int score = scoreCell(color, row, col);
                if(score > bestScore || (score > 0 && score == bestScore && coinFlip())) {
                    bestScore = score;
                    best = new GridPosition(row, col);
                }
            }
        }

        return best;
    }

    private int scoreCell(int color, int row, int col) {
        int ways = 0;
        int score = 0;

        if(grid[row][col] == 0) {
            int[] lens = countDirs(color, row, col);
            int[] runs = countRuns(color, row, col);
            for(int dir = 0; dir < 4; dir++) {
                // An axis counts only when the free or own cells on both sides plus this cell
                // leave room for five.
                if(runs[dir] + runs[dir + 4] + 1 >= 5) {
                    int lendir = lens[dir] + lens[dir + 4] + 1;
                    if(lendir >= 5) {
                        ways++;
                    } else {
                        score += 1 << lendir;
                    }
                }
            }
        }

        if(ways > 0) {
            return ways * 32 + score;
        } else {
            return 0;
        }
    }

    private int[] countRuns(int color, int row, int col) {
        int[] runs = new int[8];
        for(int dir = 0; dir < 8; dir++) {
            runs[dir] = countStones(color, row, col, dir);
        }
        return runs;
    }

    /**
     * Counts own or empty cells walking away from the cell, which is not itself counted, and stops
     * at the edge, at a stone of another colour, or after the fourth empty cell, which is counted.
     * Example along X _ X _ _ O: the count rises 1 to 5, then O stops it with 5.
     */
    private int countStones(int color, int row, int col, int direction) {
        int count = 0;
        int space = 0;

        GridPosition pos = new GridPosition(row, col);
        while(space < 4) {
            pos.copyFrom(step(pos, direction));

            if(!pos.isInside(size)) {
                break;
            }

            int stone = grid[pos.row][pos.column];
            if(stone == 0) {
                space += 1;
            }

            if(stone == color || stone == 0) {
                count += 1;
            } else {
                break;
            }
        }
        return count;
    }

    /**
     * Occupied cells score 0 and empty ones at least 1, so an empty cell is picked whenever one
     * exists; equal scores are broken by coinFlip.
     */
    private GridPosition bestCell() {
        GridPosition best = null;
        int bestScore = 0;

        for(int row = 0; row < size; row++) {
            for(int col = 0; col < size; col++) {
                int score = cellScore(row, col);
                if(score > bestScore || (score > 0 && score == bestScore && coinFlip())) {
                    bestScore = score;
                    best = new GridPosition(row, col);
                }
            }
        }

        return best;
    }

    /**
     * Adds lineScore over all eight directions, but a direction scoring 0 divides the total so far
     * by four, so order matters: a block in direction 0 costs nothing, while one in direction 7
     * quarters the sum of the other seven.
     */
    private int cellScore(int row, int col) {
        if(grid[row][col] == 0) {
            int score = 0;
            for(int dir = 0; dir < 8; dir++) {
                int lineScore = lineScore(row, col, dir);
                if(lineScore == 0) {
                    score >>= 2;
                } else {
                    score += lineScore;
                }
            }
            if(score < 1) {
                score = 1;
            }
            return score;
        }
        return 0;
    }

    /**
     * Walks outward until the edge or a player stone and adds weight(offset) per cell, five times
     * that for a computer stone. Example on a size 15 board, direction 0 from column 12 of an
     * empty row: column 13 adds 7, column 14 adds 6, then the edge ends it at 13.
     */
    private int lineScore(int row, int col, int direction) {
        int score = 0, offset = 0;
        GridPosition pos = new GridPosition(row, col);

        while(true) {
            pos.copyFrom(step(pos, direction));
            offset += 1;

            int stone;
            if(!pos.isInside(size) || (stone = grid[pos.row][pos.column]) == 2) { // blocked by the player's stone
                return score;
            }

            // the computer's own stones count five times an empty cell
            int factor = stone == 1 ? 5 : 1;
            score += weight(offset) * factor;
        }
    }

    private int weight(int offset) {
        // Falls with distance: size 15 gives 7 at offset 1, 6 at offsets 2 and 3, and the floor of
        // 1 from offset 12 on.
        int chance = (size - offset) / 2;
        if(chance < 1) {
            chance = 1;
        }
        return chance;
    }

    /**
     * Takes the colour from the cell itself, so it is meant for occupied cells; returns the first
     * axis other than dir whose solid line through the cell reaches len, or -1.
     */
    private int findLine(int row, int col, int len, int dir) {
        int color = grid[row][col];

        int[] lens = countDirs(color, row, col); // length
        int[] runs = countRuns(color, row, col); // space

        int direction = -1;

        for(int i = 0; i < 4; i++) {
            if(i == dir) {
                continue;
            }

            if(lens[i] + lens[i + 4] + 1 >= len) {
                int avail = runs[i] - lens[i];
                avail = avail + runs[i + 4] - lens[i + 4];

                if(avail >= 0) {
                    direction = i;
                    break;
                }
            }
        }

        return direction;
    }

    private int[] countDirs(int color, int row, int col) {
        int[] lens = new int[8];
        for(int dir = 0; dir < 8; dir++) {
            lens[dir] = countSame(color, row, col, dir);
        }
        return lens;
    }

    /**
     * Counts the solid run next to the cell without the cell itself; e.g. from a cell with X X O
     * to its right, direction 0 gives 2.
     */
    private int countSame(int color, int row, int col, int direction) {
        int num = 0;

        GridPosition pos = new GridPosition(row, col);
        while(true) {
            pos.copyFrom(step(pos, direction));
            if(!pos.isInside(size)) {
                break;
            }

            if(grid[pos.row][pos.column] == color) {
                num += 1;
            } else {
                break;
            }
        }

        return num;
    }

    /**
     * Returns a new position one cell away; d and d + 4 are opposite, e.g. 1 moves up and right, 5
     * down and left. The result may lie off the board, which callers check with isInside.
     */
    private GridPosition step(GridPosition pos, int direction) {
        int row = pos.row;
        int col = pos.column;

        switch(direction) {
            case 0: col += 1; break;
            case 1: row -= 1; col += 1; break;
            case 2: row -= 1; break;
            case 3: row -= 1; col -= 1; break;
            case 4: col -= 1; break;
            case 5: row += 1; col -= 1; break;
            case 6: row += 1; break;
            case 7: row += 1; col += 1; break;
        }

        return new GridPosition(row, col);
    }

    // random tie-breaker
    private boolean coinFlip() {
        // nextInt can be negative, so the remainder is -1, 0 or 1; only 0 returns true, about half
        // the draws.
        if(random.nextInt() % 2 == 0) {
            return true;
        } else {
            return false;
        }
    }
}
