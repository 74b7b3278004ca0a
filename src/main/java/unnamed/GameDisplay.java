package unnamed;

import dallaNex.FIRMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameDisplay extends GameScreen {

	// Game state (board, rules, AI output)
	private Gobang game;
	// Size of the board (rows == columns) - Gobang uses square boards
	private int boardSize;
	// If true, computer makes the first move
	private boolean computerFirst;
	// Difficulty of the game
	private int degree;
	// Cached screen dimensions from Canvas.getWidth/getHeight
	private int canvasWidth;
	private int canvasHeight;
	// How much screen space can be used to display board & messages
	private int boardAreaWidth;
	private int boardAreaHeight;
	// Font used to draw the messages
	private Font messageFont = Font.getDefaultFont();
	// Width of a single character in the message font (const)
	private int charWidth;
	// The height of a text line (const)
	private int lineHeight;
	// Position of the board on screen
	private int boardLeft;
	private int boardTop;
	// Height/Width of the board on screen
	private int boardLength;
	// Height/Width of a single cell on the board (const)
	private int cellSize;
	// The size of a single piece on the board (const) == cellSize-2
	private int pieceSize;
	// String displayed at the top of the screen
	private String message;
	// True if screenHeight > screenWidth
	private boolean portrait;
	// If true, display the board using color.  If false use grayscale only.
	private boolean colorDisplay;

	/**
	 Create a GameDisplay object.  Determine if color display is supported.
	 @param midlet parent Midlet used to access Display
	 */
	public GameDisplay(FIRMIDlet midlet) {
		super(midlet);
		setFullScreenMode(true);
		startThread();
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		message = "";
		portrait = true;
		// More than two colors means not monochrome. In grayscale mode the cursor color comes from
		// the piece under it.
		colorDisplay = Display.getDisplay(midlet).numColors() > 2;
	}

	/**
	 * Divides by boardSize, so configure must have set a nonzero size before this runs.
	 */
	private void layoutBoard() {
		messageFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC | Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
		// Width of one CJK glyph, used as the message column width on wide screens.
		charWidth = messageFont.charWidth('\u68cb');
		lineHeight = messageFont.getHeight();
		// Tall screens keep one text line for the message; wide screens keep a column beside the board.
		portrait = canvasHeight > canvasWidth;
		if (portrait) {
			boardAreaWidth = 210;
			boardAreaHeight = canvasHeight - lineHeight;
		} else {
			boardAreaWidth = canvasWidth - charWidth;
			boardAreaHeight = canvasHeight;
		}
		boardLength = boardAreaWidth > boardAreaHeight ? boardAreaHeight : boardAreaWidth;
		// Rounds the board down to whole cells: 210 px and 16 cells give cellSize 13 and
		// boardLength 208.
		cellSize = boardLength / boardSize;
		boardLength = cellSize * boardSize;
		System.out.println("boardLength = " + boardLength);
		// Centres the board horizontally: width 240 and boardLength 208 give boardLeft 16. The top
		// edge is fixed at 24.
		boardLeft = (canvasWidth - boardLength) / 2;
		boardTop = 24;
		pieceSize = cellSize - 2;
	}

	public final void paint(Graphics g) {
		g.setFont(messageFont);
		switch (gameState) {
		case 4:
			switch (playPhase) {
			case 0:
				drawBoard(g);
				// Once the computer has won, leaves the play phase after this frame.
				if (game.computerWon) {
					setPhase(4);
				}
				break;

			default:
				super.paint(g);
				break;

			}
			break;

		default:
			super.paint(g);
			break;
		}
	}

	private void drawBoard(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		// Draw background
		g.drawImage(gameImages[3], 0, 0, 20);
		// Draw message
		g.setColor(0xff0000);
		g.drawString(message, 5, 5, 20);
		g.drawImage(images[22], 35, 246, 20);
		g.setColor(colorDisplay ? 0xff : 0);
		int color1, color2;
		if (computerFirst) {
			color1 = 0;
			color2 = 0xffffff;
		} else {
			color1 = 0xffffff;
			color2 = 0;
		}
		GridPosition hint = game.hint;
		int hintRow = hint.row;
		int hintColumn = hint.column;

		// Draw the pieces
		for (int j = 0; j < boardSize; j++) {
			for (int k = 0; k < boardSize; k++) {
				// The cell at game.hint is skipped by this loop.
				if (j == hintRow && k == hintColumn) {
					continue;
				}
				if (game.grid[j][k] != 0) {
					int lY, lX;
					// Top-left corner of the piece image, so the piece is centred on its cell.
					lX = cellX(k) - pieceSize / 2;
					lY = cellY(j) - pieceSize / 2;
					g.setColor(game.grid[j][k] == 1 ? color1 : color2);
					if (game.grid[j][k] == 1) {
						g.drawImage(gameImages[0], lX, lY, 20);

					} else {
						g.drawImage(gameImages[1], lX, lY, 20);
					}
				}

			}
		}
		// Draw the cursor
		GridPosition pos = game.cursor;
		int cursorRow = pos.row;
		int cursorColumn = pos.column;
		int color = 0;
		if (colorDisplay) {
			color = 0xff0000;
		} else {
			// In grayscale the cursor takes the opposite piece color. On an empty cell it stays
			// black.
			switch (game.grid[cursorRow][cursorColumn]) {
			case 1:
				color = color2;
				break;

			case 2:
				color = color1;
				break;
			}
		}

		g.setColor(color);
		// Together with the -2 below, the cursor image lands 5 px up and left of the cell centre.
		int paintx = cellX(cursorColumn) - 3;
		int painty = cellY(cursorRow) - 3;
		if (blinkOn(3)) {
			g.drawImage(gameImages[2], paintx - 2, painty - 2, 20);
		}
		blinkTick++;
		// Keeps the blink counter within 0..20.
		if (blinkTick > 20) {
			blinkTick = 0;
		}
		g.drawImage(gameHoverImages[stageIndex], 142, 245, 20);
		g.drawImage(images[25], 57, 265, 20);
		// Each row of images[14] is 11 px high, and stageNum picks the row.
		ImageLoader.drawRegion(g, 0, stageNum * 11, 35, 11, 163, 264, 0, images[14]);
		ImageLoader.drawRegion(g, 36, stageNum * 11, 47, 11, 163, 282, 0, images[14]);
	}

	// Map a grid X location to a screen X coordinate
	private int cellX(int column) {
		// For example, boardLeft 16, cellSize 13 and column 2 give 16 + 26 + 6 = 48.
		return boardLeft + (column * cellSize) + (cellSize / 2);
	}

	// Map a grid Y location to a screen Y coordinate
	private int cellY(int row) {
		return boardTop + (row * cellSize) + (cellSize / 2);
	}

	// Update game state in response to user input
	private void handlePlayKey(int i) {
		// Input is ignored after a win or while the computer is thinking.
		if (game.won || game.thinking) {
			return;
		}
		GridPosition cursor = game.cursor;
		int row = cursor.row;
		int column = cursor.column;
		// Repaints the old cursor cell so its highlight is cleared.
		repaintCell(row, column);
		int gameAction;
		// The cursor wraps around at the board edges in every direction.
		if ((gameAction = this.getGameAction(i)) == LEFT || i == KEY_NUM4) {
			column--;
			if (column < 0) {
				column = boardSize - 1;
			}
			cursor.set(row, column);
			repaintCell(row, column);
		} else if (gameAction == RIGHT || i == KEY_NUM6) {
			column++;
			if (column >= boardSize) {
				column = 0;
			}
			cursor.set(row, column);
			repaintCell(row, column);
		} else if (gameAction == UP || i == KEY_NUM2) {
			row--;
			if (row < 0) {
				row = boardSize - 1;
			}
			cursor.set(row, column);
			repaintCell(row, column);
		} else if (gameAction == DOWN || i == KEY_NUM8) {
			row++;
			if (row >= boardSize) {
				row = 0;
			}
			cursor.set(row, column);
			repaintCell(row, column);
		} else if (gameAction == FIRE || i == KEY_NUM5) {
			game.move(row, column);
		} else if (i == -7) // right soft key: back to the menu
		{
			setSubPhase(0);
			setPhase(2);
		} else if (i == -6 && !game.undo()) // left soft key: undo
		{
			showMessage("不能悔棋!");
		}
	}

	// Handle key events (sends to update if appropriate)
	public final void keyPressed(int i) {
		switch (gameState) {
		case 4:
			switch (playPhase) {
			case 0:
				handlePlayKey(i);
				break;

			default:
				super.keyPressed(i);
				break;
			}
			break;

		default:
			super.keyPressed(i);
			break;
		}
	}

	public final void keyRepeated(int i) {
		// Holding a key down keeps moving the cursor.
		keyPressed(i);
	}

	public final void pointerPressed(int x, int y) {
		if (gameState == 4) {
			if (!game.won && !game.thinking) {
				// During play, every tap goes to game.move first, including taps in the soft-key
				// corners.
				int row = (y - boardTop) / cellSize;
				int column = (x - boardLeft) / cellSize;
				game.move(row, column);
			}
			// The 40 x 20 px bottom corners act as soft keys: the left one sends -6 and the right
			// one sends -7.
			if ((x > 0 && x < 40) && (y > screenHeight - 20 && y < screenHeight)) {
				keyPressed(-6);
				return;
			}
			if ((x > screenWidth - 40 && x < screenWidth) & (y > screenHeight - 20 && y < screenHeight)) {
				keyPressed(-7);
				return;
			}
		} else {
			if ((x > 0 && x < 40) && (y > screenHeight - 20 && y < screenHeight)) {
				keyPressed(-6);
				return;
			}
			if ((x > screenWidth - 40 && x < screenWidth) & (y > screenHeight - 20 && y < screenHeight)) {
				keyPressed(-7);
				return;
			}
		}
	}

	// Configure the Gobang algorithm.  Call this before startGame.
	public final void configure(int boardSize, boolean isComputerFirst, int degree) {
		this.boardSize = boardSize;
		this.computerFirst = isComputerFirst;
		this.degree = degree;
		System.out.println((new StringBuffer("boardSize =")).append(boardSize).append(",isComputerFirst  =")
				.append(isComputerFirst).append(",degree = ").append(degree).toString());
	}

	// Start the game.  Compute the layout, init algorithm, pick first move, and repaint.
	public final boolean startGame() {
		layoutBoard();
		game = new Gobang(this, boardSize, computerFirst, degree);
		// The computer moves at once. Otherwise the player is prompted.
		if (computerFirst) {
			game.think();
		} else {
			showMessage("请下子:");
		}
		repaint();
		return true;
	}

	// Set a message to display at the top of the screen.
	public final void showMessage(String msg) {
		showMessage(msg, 0, 3);
	}

	// Set a new message string and repaint a part of the screen.
	public final void showMessage(String msg, int color, int kind) {
		message = msg;
		// On tall screens this repaints the top text line. On wide screens it repaints the column
		// right of the board area.
		repaint(portrait ? 0 : boardAreaWidth, 0, portrait ? canvasWidth : charWidth, portrait ? lineHeight
				: canvasHeight);
	}

	// Repaint 2x2 window around the given cell
	public final void repaintCell(int row, int column) {
		// The area starts one cell up and left, so it also covers the cursor image drawn offset
		// from the centre.
		repaint(boardLeft + (column - 1) * cellSize, boardTop + (row - 1) * cellSize, cellSize * 2, cellSize * 2);
	}

	// Game loop
	public final void run() {
		// While the game is running ...
		while (running) {
			// Errors are caught per frame, so the loop keeps going until running is false.
			try {
				long time = System.currentTimeMillis();
				updateState();
				updateLogic();
				repaint();
				serviceRepaints();
				tick();
				// Throttle to target frame rate
				time = System.currentTimeMillis() - time;
				Thread.yield();
				// Aims for one frame every 80 ms, about 12 fps. It always sleeps at least 1 ms so
				// other threads can run.
				if (time < 80L) {
					Thread.sleep(80L - time);
				} else {
					Thread.sleep(1L);
				}
			} catch (Exception runError) {
				runError.printStackTrace();
			}
		}
		exitApp();
	}

	public final void hideNotify() {
		super.hideNotify();
	}

	public final void showNotify() {
		super.showNotify();
	}

}
