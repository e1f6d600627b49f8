/*
 * Plays level 1 from start to goal through the canvas in name order, then clears levels 2 to 8 in
 * turn. game is set by j12 and read by later tests, each of which continues from the screen the
 * last one left. overlay reports whether any stage overlay is in a given state, which shows the
 * heart (1) and honey (2) markers at work. Each clear is checked against both savedData and the
 * "Game" record.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J12-J17: level 1 played to its end through the MIDlet, then every other level cleared in turn.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Job3StoryTest {
	static CinderellaCanvas canvas;
	static GameScreen game;

	@BeforeClass
	public static void startEmulator() throws Exception {
		canvas = Emulator.start();
	}

	static boolean overlay(int state) {
		Overlay[] overlays = CinderellaCanvas.game.stage.overlays;
		for (int i = 0; i < overlays.length; i++) {
			if (overlays[i].state == state) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void j12_aSpellTurnsTheMonsterIntoAStepToStandOn() throws Exception {
		game = Emulator.startLevel(1);
		Emulator.closeTexts();
		// The monster is type 1, and the spell turns it into animId 30.
		final Sprite monster = Emulator.find(1);
		Emulator.place(440, 272);
		Emulator.player().direction = 1;
		Emulator.press(Emulator.SELECT);
		assertEquals(GameScreen.MAX_SPELLS - 1, game.spells);
		Emulator.waitFor("the monster to turn", 3000, new Emulator.Condition() {
			public boolean holds() {
				return monster.animId == 30;
			}
		});
		Emulator.frames(3);
		// Placed 30 pixels above it, she lands 24 pixels above its posY.
		Emulator.place(monster.posX, monster.posY - 30);
		Emulator.frames(8);
		assertEquals("she stands on it", monster.posY - 24, Emulator.player().posY);
		// From there a held jump reaches the top of the wall.
		canvas.keyPressed(Emulator.UP);
		canvas.keyPressed(Emulator.RIGHT);
		// Up and right held for 11 frames from the step, then four more frames, leave her on the
		// wall top at 272 - 96 = 176.
		Emulator.frames(11);
		canvas.keyReleased(Emulator.UP);
		canvas.keyReleased(Emulator.RIGHT);
		Emulator.frames(4);
		assertEquals("on the wall", 176, Emulator.player().posY);
		// A short waitTicks lets the monster turn back within the wait below.
		monster.waitTicks = 5;
		Emulator.waitFor("it to turn back", 3000, new Emulator.Condition() {
			public boolean holds() {
				return monster.animId == 1;
			}
		});
	}

	@Test
	public void j13_touchingAMonsterCostsAHeartAndTheLastHeartALife() throws Exception {
		Tuning t = GameScreen.playerState;
		Sprite monster = Emulator.find(1);
		Emulator.place(monster.posX, monster.posY);
		// Two frames on the monster cost one heart.
		Emulator.frames(2);
		assertEquals(t.maxHearts - 1, t.hearts);
		Emulator.paint();
		// Waiting out blinkFrames lets the next touch hurt again.
		Emulator.frames(t.blinkFrames);
		t.hearts = 1;
		Emulator.place(monster.posX, monster.posY);
		// Losing the last heart costs a life. The level loads again (40) with two lives left, then
		// shows its opening text (42), and her hearts are full again.
		Emulator.waitGame(40, 5000);
		assertEquals(2, t.lives);
		Emulator.waitGame(42, 10000);
		Emulator.closeTexts();
		assertEquals("hearts are full again", t.maxHearts, t.hearts);
		// Falling out of the map costs one too.
		Emulator.place(240, 272);
		// At x 240 she falls out of the map, which gives state 45 and leaves one life.
		Emulator.waitGame(45, 5000);
		assertEquals(1, t.lives);
		Emulator.waitGame(42, 10000);
		Emulator.closeTexts();
	}

	@Test
	public void j14_heartsAndHoneyFlyToTheHud() throws Exception {
		Tuning t = GameScreen.playerState;
		// Placing her at (160, 200) with 5 hearts gives the sixth and starts an overlay in state
		// 1; at x 328 the honey starts one in state 2.
		t.hearts = 5;
		Emulator.place(160, 200);
		Emulator.frames(2);
		assertEquals(6, t.hearts);
		assertTrue(overlay(1));
		Emulator.paint();
		Emulator.place(328, 272);
		Emulator.frames(2);
		assertEquals(1, game.honey);
		assertTrue(overlay(2));
		// Six frames later, the HUD at (234, 22) must show the same pixel as the heart image at
		// (4, 4).
		Emulator.frames(6);
		assertEquals("the heart icon stands where its marker lands", Emulator.pixel(game.heartImage, 4, 4),
				Emulator.pixel(Emulator.paint(), 234, 22));
	}

	@Test
	public void j15_theGoalTextOpensTheLevelAndTriggersTellMore() throws Exception {
		// The goal text, then the two that follow it, each closed by a key.
		Emulator.quitGame();
		// Quitting and starting again replays the opening texts.
		Emulator.startLevel(1);
		Emulator.paint();
		int keys = 0;
		// Counts SELECT presses until play resumes, capped at 20 so a stuck text fails rather than
		// loops. Four or more presses means a page was turned.
		while (game.curState == 42 && keys < 20) {
			Emulator.press(Emulator.SELECT);
			keys++;
		}
		assertTrue("three texts, one at least of two pages: " + keys, keys >= 4);
		// The trigger before the switch.
		Emulator.place(680, 272);
		Emulator.frames(2);
		assertEquals(42, game.curState);
		Emulator.closeTexts();
	}

	@Test
	public void j16_theSwitchOpensTheGate() throws Exception {
		Sprite gate = Emulator.find(10);
		Sprite button = Emulator.find(9);
		assertEquals(1, gate.mode);
		// The trigger that warns of the cactus names the one that waits for the gate.
		Emulator.place(600, 272);
		Emulator.waitGame(42, 3000);
		Emulator.closeTexts();
		// UP at the button's x works the switch: bit 1 opens, the gate's mode becomes 0, and then
		// the chained trigger shows its text.
		Emulator.place(button.posX, 272);
		Emulator.press(Emulator.UP);
		Emulator.frames(2);
		assertEquals(1, GameScreen.unlockMask & 1);
		assertEquals(0, gate.mode);
		Emulator.waitGame(42, 3000);
		Emulator.closeTexts();
		// The open gate fires the entry it names.
		canvas.keyPressed(Emulator.RIGHT);
		// Walking right reaches the gate's entry text, and after it 16 more frames take her past
		// 800.
		Emulator.waitGame(42, 3000);
		canvas.keyReleased(Emulator.RIGHT);
		Emulator.closeTexts();
		canvas.keyPressed(Emulator.RIGHT);
		Emulator.frames(16);
		canvas.keyReleased(Emulator.RIGHT);
		assertTrue("past the gate", Emulator.player().posX > 800);
	}

	/**
	 * Clears a level by touching its goal object; where the goal is hidden, the trigger at 880
	 * shows it first. The clear (46) must set progress to the level and save savedData to the
	 * record, and SELECT then goes to the title (2).
	 */
	static void clear(int level, int goal) throws Exception {
		Sprite item = Emulator.find(goal);
		if (!item.visible) {
			// The last level shows its goal when she reaches the trigger.
			Emulator.place(880, 272);
			Emulator.frames(2);
			assertTrue(item.visible);
		}
		Emulator.place(item.posX, item.posY);
		Emulator.waitGame(46, 3000);
		Emulator.paint();
		assertEquals(level, canvas.savedData[1]);
		assertArrayEquals(canvas.savedData, new RecordStore("Game").readRecord(1));
		Emulator.press(Emulator.SELECT);
		Emulator.waitState(2);
	}

	@Test
	public void j17_theGoalClearsTheLevelAndOpensTheNext() throws Exception {
		clear(1, 82);
		Emulator.toMainMenu();
		Emulator.press(Emulator.LEFT_SOFT);
		// After level 1 is cleared, right from cell 1 stops on 2, now open, and one more goes to
		// the back cell 9.
		Emulator.press(Emulator.RIGHT);
		assertEquals("level 2 is open", 2, canvas.gridCursor);
		Emulator.press(Emulator.RIGHT);
		assertEquals(9, canvas.gridCursor);
		canvas.gridCursor = 9;
		Emulator.press(Emulator.LEFT_SOFT);
	}

	@Test
	public void j17b_everyLevelLoadsAndCanBeCleared() throws Exception {
		// Goal types for levels 2 to 8, indexed by level - 2.
		int[] goals = { 81, 83, 86, 84, 85, 85, 85 };
		for (int level = 2; level <= 8; level++) {
			Emulator.startLevel(level);
			Emulator.closeTexts();
			// find(0) fails the test if the level has no player.
			Emulator.find(0);
			// The levels are cleared in order, so each clear raises progress to exactly that
			// level.
			clear(level, goals[level - 2]);
		}
		Emulator.toMainMenu();
	}
}
