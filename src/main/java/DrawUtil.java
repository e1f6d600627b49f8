/*
 * Static helpers for an MIDP game screen: a bounded random pick from the shared
 * CinderellaCanvas.random, an overlap test for boxes given as position and size, and drawing
 * routines for animated rays, a hint icon, outlined text, a zooming reveal of a screen image and a
 * panel tiled from a 3x3 grid of image pieces. The class keeps no state of its own, and the ray
 * animation is driven by the shared CinderellaCanvas.tick counter. drawRays, drawHintIcon and
 * drawZoomTransition first reset the clip to the full KeyMap screen size, because an earlier call
 * may have left a narrower clip. drawTiledBackground restores that full clip after its per-tile
 * clips.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Rendering and collision helpers used by the game renderer
 * 
 */
public final class DrawUtil {

	/**
	 * Returns 0 for a zero bound rather than letting % throw ArithmeticException. Otherwise the
	 * remainder of a random int lies strictly between -maxValue and maxValue, and abs folds it
	 * into 0..|maxValue|-1. For example, with maxValue 5 a draw of -13 gives -3, which becomes 3.
	 */
	public static int randomBelow(int maxValue) {
		if (maxValue == 0)
			return 0;
		return Math.abs(CinderellaCanvas.random.nextInt() % maxValue);
	}

	/**
	 * Each array is {x, y, width, height}. Doubling the position difference and adding the size
	 * difference gives twice the distance between the two box centres, so the test compares it
	 * with the summed sizes and needs no integer halving. The test is strict: {0,0,10,10} against
	 * {10,0,10,10} gives |-20| < 20, which is false, so boxes that only touch edges are no hit.
	 * Moving the second box to x 9 gives 18 < 20 and returns 1. A null box returns 0.
	 */
	public static byte checkCollision(int[] first, int[] second) {
		if (first == null || second == null)
			return 0;
		if (Math.abs(((first[0] - second[0]) << 1) + first[2] - second[2]) < first[2]
				+ second[2]
				&& Math.abs(((first[1] - second[1]) << 1) + first[3] - second[3]) < first[3]
						+ second[3])
			return 1;
		return 0;
	}

	public static void drawRays(Graphics graphics, int x, int y, int direction) {
		graphics.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
		int waveOffset = 0;
		// waveOffset follows a triangle wave over the eight tick phases (4, 8, 12, 16, 12, 8, 4,
		// 0), so the rays bob out and back once every eight ticks. The lines are drawn in whatever
		// colour the graphics context already holds.
		if ((CinderellaCanvas.tick % 8) < 1)
			waveOffset = 4;
		else if ((CinderellaCanvas.tick % 8) < 2)
			waveOffset = 8;
		else if ((CinderellaCanvas.tick % 8) < 3)
			waveOffset = 12;
		else if ((CinderellaCanvas.tick % 8) < 4)
			waveOffset = 16;
		else if ((CinderellaCanvas.tick % 8) < 5)
			waveOffset = 12;
		else if ((CinderellaCanvas.tick % 8) < 6)
			waveOffset = 8;
		else if ((CinderellaCanvas.tick % 8) < 7)
			waveOffset = 4;
		else
			waveOffset = 0;
		switch (direction) {
		case 0:
			// With p as the tick phase, the fan runs j from |4-p| up to 9-|4-p|, which gives
			// 9-2|4-p| lines. That is one line at phase 0 and nine lines (j 0 to 8) at phase 4.
			// Directions 0, 1 and 3 shift the fan by waveOffset, direction 2 ignores it, and any
			// other direction draws nothing.
			for (int j = Math.abs(4 - (CinderellaCanvas.tick & 7)); j < 9 - Math
					.abs(4 - (CinderellaCanvas.tick & 7)); j++)
				graphics.drawLine(x + j, y + 12 + waveOffset, x + 4, y + waveOffset);

			break;

		case 1:
			for (int j = Math.abs(4 - (CinderellaCanvas.tick & 7)); j < 9 - Math
					.abs(4 - (CinderellaCanvas.tick & 7)); j++)
				graphics.drawLine(x - waveOffset, y + j, x + 12 - waveOffset, y + 4);

			break;

		case 2:
			for (int j = Math.abs(4 - (CinderellaCanvas.tick & 7)); j < 9 - Math
					.abs(4 - (CinderellaCanvas.tick & 7)); j++)
				graphics.drawLine(x + 4, y + 6, x + j, y);

			break;

		case 3:
			for (int j = Math.abs(4 - (CinderellaCanvas.tick & 7)); j < 9 - Math
					.abs(4 - (CinderellaCanvas.tick & 7)); j++)
				graphics.drawLine(x + waveOffset, y + 4, x + 12 + waveOffset, y + j);

			break;

		}
	}

	public static void drawHintIcon(Graphics graphics, Image sp, int type) {
		graphics.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		// Slot 1 anchors the icon TOP|RIGHT at x=238 for a 2-pixel right margin; any other
		// slot draws it at the left margin.
		if (KeyMap.mapSlot(type) == 1) {
			graphics.drawImage(sp, 238, 302, Graphics.TOP | Graphics.RIGHT);
		} else {
			graphics.drawImage(sp, 2, 302, 0);
		}
	}

	/**
	 * The shadow copies at the four one-pixel orthogonal offsets are drawn first, so the
	 * fill-coloured text drawn last covers their centre. The graphics colour is left at fill
	 * afterwards.
	 */
	public static void drawOutlinedString(Graphics graphics, String text,
			int x, int y, int uiType, int fill, int shadow) {
		graphics.setColor(shadow);
		graphics.drawString(text, x - 1, y, uiType);
		graphics.drawString(text, x + 1, y, uiType);
		graphics.drawString(text, x, y - 1, uiType);
		graphics.drawString(text, x, y + 1, uiType);
		graphics.setColor(fill);
		graphics.drawString(text, x, y, uiType);
	}

	/**
	 * Only counters from 0 to 20 draw anything. The counter becomes a step n: 20 minus the counter
	 * for type 0, the counter itself otherwise, plus 2 in both cases so the window never shrinks
	 * below 24 by 32 pixels. The screen image is drawn at the origin, but only inside a clip of
	 * 12n by 16n centred on 120,160. At n 22 that clip is x -12, y -16, 264 by 352. The clip is
	 * left at that window on return.
	 */
	public static void drawZoomTransition(Graphics graphics, int type,
			int durationCounter, Image screen, TextBox textUI) {
		if (durationCounter > 20 || durationCounter < 0)
			return;
		int duration = durationCounter;
		int startCond = 0;
		int endCond = 20;
		int centerX = 120;
		int centerY = 160;
		int startWidth = 60;
		int startHeight = 80;

		graphics.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
		graphics.setColor(0);

		if (type == 0) {
			durationCounter = endCond - duration;
		} else {
			durationCounter = startCond + duration;
		}
		durationCounter += 2;
		// the visible window grows 6x8 pixels per step around the center
		graphics.setClip(centerX - 6 * durationCounter, centerY
				- 8 * durationCounter, 6 * durationCounter
				* 2, 8 * durationCounter * 2);
		graphics.drawImage(screen, 0, 0, 0);

	}

	/**
	 * Fills the area with 16-pixel cells cut from the image's 3x3 grid of 16-pixel pieces: corners
	 * at the corners, edge pieces along the sides, and the centre piece inside. Each cell clips to
	 * 16x16 and draws the whole image shifted by 0, 16 or 32 pixels, so the chosen piece lands
	 * inside the clip.
	 */
	public static void drawTiledBackground(Graphics graphics, Image image,
			int x, int y, int width, int height) {
		int itemWidth = 16;
		int itemHeight = 16;

		// Areas smaller than two cells in either direction only print an error. A null image
		// blacks out the whole screen, not just the area.
		if (width < itemWidth << 1 || height < itemHeight << 1) {
			System.out.println("UI error: size error!");
			return;
		}
		if (image == null) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
			return;
		}

		for (int offsetX = 0; offsetX < width; offsetX += itemWidth) {
			for (int offsetY = 0; offsetY < height; offsetY += itemHeight) {
				if (offsetX == 0) {
					if (offsetY == 0) {
						graphics.setClip(x + offsetX, y + offsetY, itemWidth,
								itemHeight);
						graphics.drawImage(image, x + offsetX, y + offsetY,
								Graphics.TOP | Graphics.LEFT);
					} else {
						if (height - offsetY <= itemHeight) {
							graphics.setClip(x + offsetX, y + height
									- itemHeight, itemWidth, itemHeight);
							graphics.drawImage(image, x + offsetX, y + height
									- itemHeight - (itemHeight << 1),
									Graphics.TOP | Graphics.LEFT);
						} else {

							graphics.setClip(x + offsetX, y + offsetY,
									itemWidth, itemHeight);
							graphics.drawImage(image, x + offsetX, y + offsetY
									- itemHeight, Graphics.TOP | Graphics.LEFT);
						}
					}
				} else {
					// The last column and row snap to the right and bottom edges, so their cells
					// can overlap the previous ones. For example, a width of 40 places the right
					// edge cell at x+24, overlapping the middle cell by 8 pixels.
					if (width - offsetX <= itemWidth) {
						if (offsetY == 0) {
							graphics.setClip(x + width - itemWidth, y
									+ offsetY, itemWidth, itemHeight);
							graphics.drawImage(image, x + width - itemWidth
									- (itemWidth << 1), y + offsetY,
									Graphics.TOP | Graphics.LEFT);
						} else {

							if (height - offsetY <= itemHeight) {

								graphics.setClip(x + width - itemWidth, y
										+ height - itemHeight, itemWidth,
										itemHeight);

								graphics.drawImage(image, x + width - itemWidth
										- (itemWidth << 1), y + height
										- itemHeight - (itemHeight << 1),
										Graphics.TOP | Graphics.LEFT);
							} else {
								graphics.setClip(x + width - itemWidth, y
										+ offsetY, itemWidth, itemHeight);
								graphics.drawImage(image, x + width - itemWidth
										- (itemWidth << 1), y + offsetY
										- itemHeight, Graphics.TOP
										| Graphics.LEFT);
							}
						}
					} else {
						if (offsetY == 0) {
							graphics.setClip(x + offsetX, y + offsetY,
									itemWidth, itemHeight);
							graphics.drawImage(image, x + offsetX - itemWidth,
									y + offsetY, Graphics.TOP | Graphics.LEFT);
						} else {

							if (height - offsetY <= itemHeight) {
								graphics.setClip(x + offsetX, y + height
										- itemHeight, itemWidth, itemHeight);
								graphics.drawImage(image, x + offsetX
										- itemWidth, y + height - itemHeight
										- (itemHeight << 1), Graphics.TOP
										| Graphics.LEFT);
							} else {

								graphics.setClip(x + offsetX, y + offsetY,
										itemWidth, itemHeight);
								graphics.drawImage(image, x + offsetX
										- itemWidth, y + offsetY - itemHeight,
										Graphics.TOP | Graphics.LEFT);
							}
						}
					}

				}

			}
		}

		graphics.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
	}
}
