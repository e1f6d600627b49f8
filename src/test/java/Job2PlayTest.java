/*
 * Plays level 1 through the canvas's key handlers, in name order. j10 enters the level from the
 * menu, and each later test goes on from the screen the last one left, ending at the title in j20.
 * Held keys go through keyPressed and keyReleased around Emulator.frames, and single presses go
 * through Emulator.press. Positions are world pixels, with posY at her feet and 272 on the ground.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J10, J11, J18-J20: level 1 played through the MIDlet: loading, moving, pause, quit, suspend.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Job2PlayTest {
	static CinderellaCanvas canvas;

	@BeforeClass
	public static void startEmulator() throws Exception {
		canvas = Emulator.start();
	}

	@Test
	public void j10_levelOneLoadsWithItsProgressThenShowsThePlayer() throws Exception {
		Emulator.toMainMenu();
		Emulator.menu(1);
		Emulator.press(Emulator.LEFT_SOFT);
		// Loading steps seen while curState is 40 are stored as ",n," so that step 1 is not found
		// inside ",11,". The wait ends at 42, the level's opening text.
		final StringBuffer steps = new StringBuffer();
		// LEFT_SOFT is held by hand so the grid starts the level, and it is released once the text
		// is up.
		canvas.keyPressed(Emulator.LEFT_SOFT);
		Emulator.waitFor("the stage", 15000, new Emulator.Condition() {
			public boolean holds() {
				GameScreen g = CinderellaCanvas.game;
				if (g.curState == 40 && steps.indexOf("," + g.stepIndex + ",") < 0) {
					steps.append(",").append(g.stepIndex).append(",");
				}
				return g.curState == 42;
			}
		});
		canvas.keyReleased(Emulator.LEFT_SOFT);
		// Each entry takes at least three characters, so more than 20 means at least seven
		// distinct steps were seen.
		assertTrue("the loading showed its steps: " + steps, steps.length() > 20);
		assertEquals(1, GameScreen.levelIndex);
		assertEquals(4, CinderellaCanvas.state);
		assertTrue(CinderellaCanvas.inGame);
		Emulator.closeTexts();
		Sprite p = Emulator.player();
		assertEquals(0, p.animId);
		assertEquals(272, p.posY);
		assertFalse(p.frozen);
		LevelLoader stage = CinderellaCanvas.game.stage;
		Emulator.frames(1);
		// Screen position is world position minus the camera; the sampled point is 16 pixels above
		// her feet.
		int colour = Emulator.pixel(Emulator.paint(), p.posX - stage.camera.posX, p.posY - stage.camera.posY - 16);
		assertEquals("the player is drawn", 0xff96c8, colour);
	}

	@Test
	public void j11_sheWalksBothWaysJumpsAndTheViewFollows() throws Exception {
		Sprite p = Emulator.player();
		LevelLoader stage = CinderellaCanvas.game.stage;
		Emulator.place(300, 272);
		canvas.keyPressed(Emulator.RIGHT);
		Emulator.frames(20);
		canvas.keyReleased(Emulator.RIGHT);
		Emulator.frames(1);
		// Twenty frames walking right take her past x 400 and scroll the camera past 100.
		assertTrue(p.posX > 400);
		assertEquals(1, p.direction);
		assertTrue("the view scrolls with her", stage.camera.posX > 100);
		int x = p.posX;
		canvas.keyPressed(Emulator.LEFT);
		Emulator.frames(3);
		canvas.keyReleased(Emulator.LEFT);
		Emulator.frames(1);
		assertTrue(p.posX < x);
		assertEquals(3, p.direction);
		// UP jumps: two frames in she is above 272, and 15 frames after release she is back down.
		canvas.keyPressed(Emulator.UP);
		Emulator.frames(2);
		assertTrue("up", p.posY < 272);
		canvas.keyReleased(Emulator.UP);
		Emulator.frames(15);
		assertEquals("and down again", 272, p.posY);
	}

	@Test
	public void j18_pauseFreezesTheGameAndItsScreensDrawOverIt() throws Exception {
		Sprite p = Emulator.player();
		// LEFT_SOFT in play opens the menu (state 3) without leaving the game, and five frames
		// there leave her where she was.
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitState(3);
		assertTrue(CinderellaCanvas.inGame);
		assertEquals(1, canvas.menuIndex);
		int x = p.posX;
		int y = p.posY;
		Emulator.frames(5);
		assertEquals(x, p.posX);
		Emulator.paint();
		// Items 2, 3 and 4 open help (5), about (7) and volume (6) over the paused game, and
		// RIGHT_SOFT brings each back to the menu.
		for (int item = 2; item <= 4; item++) {
			Emulator.menu(item);
			Emulator.panelOpen();
			Emulator.press(Emulator.LEFT_SOFT);
			Emulator.waitState(item == 2 ? 5 : item == 3 ? 7 : 6);
			Emulator.panelOpen();
			Emulator.paint();
			Emulator.press(Emulator.RIGHT_SOFT);
			Emulator.waitState(3);
		}
		Emulator.menu(1);
		// On item 1, RIGHT_SOFT returns to play at curState 41 with her position unchanged.
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitState(4);
		assertEquals(41, CinderellaCanvas.game.curState);
		assertEquals(x, p.posX);
		assertEquals(y, p.posY);
		// RESUME does the same.
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitState(3);
		Emulator.panelOpen();
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitState(4);
	}

	@Test
	public void j19_quitAsksThenLeavesForTheTitle() throws Exception {
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitState(3);
		// Item 5 asks first (state 8); RIGHT_SOFT means No and keeps the game.
		Emulator.menu(5);
		Emulator.panelOpen();
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitState(8);
		Emulator.panelOpen();
		Emulator.paint();
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitState(3);
		assertTrue("No goes back", CinderellaCanvas.inGame);
		Emulator.quitGame();
		Emulator.paint();
		// A new game starts again.
		Emulator.startLevel(1);
		Emulator.closeTexts();
	}

	@Test
	public void j20_suspendPausesPlayButNotLoading() throws Exception {
		canvas.keyPressed(Emulator.RIGHT);
		Emulator.frames(1);
		// A suspend in play asks for the menu (3) and clears keyFlags, so the held RIGHT does not
		// carry over. The menu shows after showNotify.
		canvas.hideNotify();
		assertEquals(3, CinderellaCanvas.nextState);
		assertEquals(0, GameScreen.keyFlags);
		canvas.showNotify();
		Emulator.waitState(3);
		canvas.keyReleased(Emulator.RIGHT);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitState(4);
		Emulator.quitGame();
		// Outside play the music stops and starts again.
		canvas.hideNotify();
		// Outside play a suspend asks for the title (2), and showNotify returns to it.
		assertEquals(2, CinderellaCanvas.nextState);
		canvas.showNotify();
		Emulator.frames(2);
		assertEquals(2, CinderellaCanvas.state);
		// While a stage loads, a suspend waits.
		Emulator.toMainMenu();
		Emulator.menu(1);
		Emulator.press(Emulator.LEFT_SOFT);
		canvas.keyPressed(Emulator.LEFT_SOFT);
		// The wait catches the screen while it loads: state 4 with curState 40.
		Emulator.waitFor("loading", 5000, new Emulator.Condition() {
			public boolean holds() {
				return CinderellaCanvas.state == 4 && CinderellaCanvas.game.curState == 40;
			}
		});
		canvas.keyReleased(Emulator.LEFT_SOFT);
		canvas.hideNotify();
		canvas.showNotify();
		// A suspend during loading leaves nextState at 4, and loading goes on to the opening text.
		Emulator.frames(3);
		assertEquals(4, CinderellaCanvas.nextState);
		Emulator.waitGame(42, 10000);
		Emulator.closeTexts();
		Emulator.quitGame();
		Emulator.toMainMenu();
	}
}
