package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageLoader {

	public static String helpText = "本游戏可分为比赛与挑战两种模式供您娱乐，在比赛模式中，您会以晋级的方式进行比赛，而在挑战模式中，你将可以直接挑战不同级别的棋手。看看您的智商与棋术究竟有多么高深。想成为五子棋大师级的人物吗？那就动动您的手指吧。 "
			+ " 操作说明：左软键：确定、悔棋。右软键：游戏菜单、返回。中心键/数字5健：确定、落下棋子。方向键/数字键2、4、6、8：控制棋子的移动方向。";
	public static String aboutText = "  游戏提供商：\n示例游戏\n工作室\n客服电话：\n000-00000000\n客服邮箱:\nsupport@mail.example";

	public static Random random = new Random();

	public ImageLoader() {

	}

	/**
	 * Returns 0..bound-1, and bound must be positive. Masking the sign bit keeps the value
	 * non-negative: nextInt() of -5 masks to 2147483643, and % 10 gives 3.
	 */
	public static final int randomInt(int bound) {
		return (random.nextInt() & 0x7fffffff) % bound;
	}

	/**
	 * Leaves the clip set to the target rectangle. Type 0 draws untransformed; types 1 to 3 pass
	 * the Sprite transforms TRANS_MIRROR, TRANS_MIRROR_ROT180 and TRANS_MIRROR_ROT270. Any other
	 * type draws nothing.
	 */
	public static final void drawRegion(Graphics g, int imageX, int imageY, int imageWidth, int imageHeight,
			int screenX, int screenY, int type, Image img) {
		try {
			g.setClip(screenX, screenY, imageWidth, imageHeight);
			switch (type) {
			case 0:
				g.drawImage(img, screenX - imageX, screenY - imageY, 20);
				break;

			case 1:
				g.clipRect(screenX, screenY, imageWidth, imageHeight);
				g.drawRegion(img, imageX, imageY, imageWidth, imageHeight, Sprite.TRANS_MIRROR, screenX, screenY, 20);
				break;

			case 2:
				g.clipRect(screenX, screenY, imageWidth, imageHeight);
				g.drawRegion(img, imageX, imageY, imageWidth, imageHeight, Sprite.TRANS_MIRROR_ROT180, screenX, screenY, 20);
				break;

			case 3:
				g.clipRect(screenX, screenY, imageWidth, imageHeight);
				g.drawRegion(img, imageX, imageY, imageWidth, imageHeight, Sprite.TRANS_MIRROR_ROT270, screenX, screenY, 20);
				break;
			}
		} catch (Exception drawError) {
			System.out.println((new StringBuffer("drawclip error  = ")).append(drawError).toString());
		}
	}

	public static final void drawOutlinedText(String str, int x, int y, int color, int bg, Graphics g) {
		// Resets the clip first, since drawRegion leaves it narrowed to its last rectangle.
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		g.setColor(bg);
		g.drawString(str, x + 1, y, 20);
		g.drawString(str, x, y + 1, 20);
		g.drawString(str, x - 1, y, 20);
		g.drawString(str, x, y - 1, 20);
		if (color != 0) {
			g.setColor(color);
		} else {
			g.setColor(16310537);
		}
		g.drawString(str, x, y, 20);
	}

	/**
	 * Returns null if the image cannot be created, so callers must check.
	 */
	public static final Image loadImage(String s) {
		Image img = null;
		try {
			img = Image.createImage(s);
		} catch (Exception imgloadError) {
			img = null;
			System.out.println((new StringBuffer("createImage error = ")).append(imgloadError).append(s).toString());
		}
		return img;
	}
}
