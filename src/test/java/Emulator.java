/*
 * Starts the game once in MicroEmulator's headless runner and gives tests blocking helpers that
 * poll the canvas's static fields every 10 ms until a condition holds or a deadline throws
 * AssertionError. A daemon thread records each change of CinderellaCanvas.state in states. Key
 * helpers call the canvas's keyPressed and keyReleased directly and wait for a change of
 * CinderellaCanvas.tick after each, so the game thread runs a frame between press and release. The
 * menu helpers walk menus by pressing keys and asserting the cursor.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * The MIDlet Main in MicroEmulator's headless device (240x320, memory record store), started once
 * for all the tests of a run, and the ways the tests press keys and wait for frames.
 */
public class Emulator {
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;
	private static CinderellaCanvas canvas;
	/** Each state the canvas showed, in order, sampled from the start. */
	public static final StringBuffer states = new StringBuffer();

	public static synchronized CinderellaCanvas start() throws Exception {
		if (canvas == null) {
			Thread watcher = new Thread() {
				public void run() {
					// last starts at -2, so the first state read is appended unless it is -2.
					int last = -2;
					while (true) {
						if (CinderellaCanvas.state != last) {
							last = CinderellaCanvas.state;
							states.append(last).append(' ');
						}
						try {
							// Sampling every 5 ms means a state shorter than that may not appear
							// in states.
							Thread.sleep(5);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			watcher.setDaemon(true);
			watcher.start();
			// Record stores are kept in memory, and Main is loaded from the test's own class path.
			org.microemu.app.Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml",
					"--rms", "memory", "--appclassloader", "system", "Main" });
			waitFor("the title", 20000, new Condition() {
				public boolean holds() {
					return CinderellaCanvas.state == 2;
				}
			});
			// The canvas is read only after the title shows, so the game object exists by then.
			canvas = CinderellaCanvas.game.canvas;
		}
		return canvas;
	}

	public interface Condition {
		boolean holds();
	}

	public static void waitFor(String what, long millis, Condition c) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	/** Waits until the canvas has run n more frames. */
	public static void frames(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// Each frame waits for tick to move past the value it had when that wait began.
			final int t = CinderellaCanvas.tick;
			waitFor("a frame", 5000, new Condition() {
				public boolean holds() {
					return CinderellaCanvas.tick != t;
				}
			});
		}
	}

	/** A press and its release, a frame apart. */
	public static void press(int key) throws Exception {
		canvas.keyPressed(key);
		frames(1);
		canvas.keyReleased(key);
		frames(1);
	}

	public static void press(int key, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			press(key);
		}
	}

	public static void waitState(final int state) throws Exception {
		waitFor("canvas state " + state, 10000, new Condition() {
			public boolean holds() {
				// nextState must match too, so no change is still pending.
				return CinderellaCanvas.state == state && CinderellaCanvas.nextState == state;
			}
		});
	}

	/** Waits for the game's sub-state (40-47). */
	public static void waitGame(final int curState, long millis) throws Exception {
		waitFor("game state " + curState, millis, new Condition() {
			public boolean holds() {
				return CinderellaCanvas.game.curState == curState;
			}
		});
	}

	/** Paints the current screen as the phone would, so a screen that throws fails the test. */
	public static Image paint() {
		Image image = Image.createImage(240, 320);
		canvas.paint(image.getGraphics());
		return image;
	}

	/** From any screen outside play to the main menu's text list. */
	public static void toMainMenu() throws Exception {
		if (CinderellaCanvas.state == 2) {
			press(SELECT);
		}
		waitState(3);
		// Cell 9 is the grid's back cell, and LEFT_SOFT there returns to the text list.
		if (canvas.gridCursor != 0) {
			canvas.gridCursor = 9;
			press(LEFT_SOFT);
		}
		assertEquals(0, canvas.gridCursor);
	}

	/** Moves the main or pause menu to an item (1-5). */
	public static void menu(int item) throws Exception {
		// At most five DOWN presses, one per item.
		for (int i = 0; i < 5 && canvas.menuIndex != item; i++) {
			press(DOWN);
		}
		assertEquals(item, canvas.menuIndex);
	}

	/** Waits for a screen's panel to be open, as its keys need. */
	public static void panelOpen() throws Exception {
		waitFor("the panel", 5000, new Condition() {
			public boolean holds() {
				return canvas.transitionStep == canvas.transitionFrames;
			}
		});
	}

	/** From the main menu into level 1 (or the level the grid cursor is moved to), until play. */
	public static GameScreen startLevel(int level) throws Exception {
		toMainMenu();
		menu(1);
		// LEFT_SOFT on item 1 opens the level grid with the cursor on cell 1.
		press(LEFT_SOFT);
		assertEquals(1, canvas.gridCursor);
		press(RIGHT, level - 1);
		assertEquals(level, canvas.gridCursor);
		press(LEFT_SOFT);
		waitFor("play", 15000, new Condition() {
			public boolean holds() {
				// Play counts as reached at the first story text (42), so the level has to open
				// with a text.
				return CinderellaCanvas.state == 4 && CinderellaCanvas.game.curState == 42;
			}
		});
		return CinderellaCanvas.game;
	}

	/** Presses through the story texts that show. */
	public static void closeTexts() throws Exception {
		// At most 20 presses, each closing or turning one page.
		for (int i = 0; i < 20 && CinderellaCanvas.game.curState == 42; i++) {
			press(Canvas.KEY_NUM0);
		}
		assertEquals(41, CinderellaCanvas.game.curState);
	}

	public static Sprite player() {
		LevelLoader stage = CinderellaCanvas.game.stage;
		return stage.objects[stage.startIndex];
	}

	public static Sprite find(int type) {
		LevelLoader stage = CinderellaCanvas.game.stage;
		for (int i = 0; i < stage.objectCount; i++) {
			if (stage.objects[i].animId == type) {
				return stage.objects[i];
			}
		}
		throw new AssertionError("no object of type " + type);
	}

	/** Puts the player somewhere between two frames. */
	public static void place(int x, int y) throws Exception {
		Sprite p = player();
		// Just after a frame's update, well before the next.
		frames(1);
		Thread.sleep(15);
		p.posX = x;
		p.posY = y;
		// prevX and prevY are set to the same spot as posX and posY.
		p.prevX = x;
		p.prevY = y;
	}

	/** Leaves play through the pause menu's EXIT and Yes, to the title. */
	public static void quitGame() throws Exception {
		press(LEFT_SOFT);
		waitState(3);
		menu(5);
		panelOpen();
		press(LEFT_SOFT);
		waitState(8);
		panelOpen();
		// LEFT selects Yes, as quitConfirmed shows.
		press(LEFT);
		assertTrue(canvas.quitConfirmed);
		press(LEFT_SOFT);
		waitState(2);
		assertFalse(CinderellaCanvas.inGame);
	}

	public static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte, leaving RGB.
		return rgb[0] & 0xffffff;
	}
}
