/*
 * Checks the play rules on a GameScreen built on the emulator's canvas. play loads a level and
 * runs past the zoom, and step advances frames. The tests then move sprites with place, press keys
 * through onKeyPressed, and read curState, tuning and sprite fields. The curState values seen here
 * are 40 while loading, 44 for the zoom, 41 in play, 42 while a text shows, 45 after a lost life,
 * 43 at game over and 46 on a clear. Much of the state is static and shared (playerState,
 * unlockMask, the script queue, savedData, volume), so tests that change it restore it in finally
 * blocks or in the After hook.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules play rests on, run frame by frame on a GameScreen of the tests' own, with the stages
 * that ship.
 */
public class GameRulesTest {
	/**
	 * One canvas serves the whole class, so gridCursor, volume and savedData set by one test are
	 * seen by the next unless restored.
	 */
	static CinderellaCanvas canvas;
	GameScreen game;

	@BeforeClass
	public static void startEmulator() throws Exception {
		canvas = Emulator.start();
	}

	/**
	 * Runs after every test, failing or not; without it the runner would stay bound to the last
	 * GameScreen a test built rather than to the canvas's game.
	 */
	@After
	public void giveScriptsBack() {
		// ScriptRunner is one per game: hand it back to the canvas's game.
		new ScriptRunner(CinderellaCanvas.game);
	}

	/**
	 * A frame is one exitState, and each frame is followed by an enterState. The trailing
	 * enterState applies a state change asked for by the last exitState, so curState is current
	 * when the caller reads it. For example, step(g, 18) makes 19 enterState and 18 exitState
	 * calls, and step(g, 0) only enters.
	 */
	static void step(GameScreen g, int frames) {
		for (int i = 0; i < frames; i++) {
			g.enterState();
			g.exitState();
		}
		g.enterState();
	}

	/** Loads a level as a fresh start does, then plays past the zoom with no script queued. */
	GameScreen play(int level) {
		// Eighteen frames cover the 17 loading steps (stepIndex 0 to 16) plus the one at stepIndex
		// 17 that finishes the stage, as loadingBuildsTheStageInSteps traces.
		GameScreen g = new GameScreen(canvas);
		// gridCursor is the level the loader reads, just as the level grid leaves it.
		canvas.gridCursor = (byte) level;
		g.initScene(false);
		step(g, 18);
		assertEquals("the zoom into the stage follows loading", 44, g.curState);
		// Scripts the level queued while loading are dropped before the zoom ends, so play opens
		// with no text and curState reaches 41.
		ScriptRunner.clearBuffer();
		step(g, GameScreen.ZOOM_FRAMES + 1);
		assertEquals(41, g.curState);
		return g;
	}

	static Sprite player(GameScreen g) {
		// The player is the object at startIndex; loading makes it the same sprite as
		// GameScreen.playerState.sprite.
		return g.stage.objects[g.stage.startIndex];
	}

	/**
	 * prevX and prevY are set to the same point, so the next frame sees no movement between the
	 * old spot and the new one.
	 */
	static void place(Sprite s, int x, int y) {
		s.posX = x;
		s.posY = y;
		s.prevX = x;
		s.prevY = y;
	}

	/**
	 * animId serves as the object type here. The first match below objectCount wins, and no match
	 * fails the test rather than returning an index.
	 */
	static int find(GameScreen g, int type) {
		for (int i = 0; i < g.stage.objectCount; i++) {
			if (g.stage.objects[i].animId == type) {
				return i;
			}
		}
		throw new AssertionError("no object of type " + type);
	}

	@Test
	public void loadingBuildsTheStageInSteps() {
		GameScreen g = new GameScreen(canvas);
		canvas.gridCursor = 1;
		g.initScene(false);
		g.enterState();
		assertEquals(40, g.curState);
		// Before each of these 17 calls, stepIndex equals the number of calls made so far, one
		// loading step per call; the tiles are cut by the time they end.
		for (int i = 0; i < 17; i++) {
			assertEquals(i, g.stepIndex);
			g.exitState();
		}
		assertTrue("the tiles are cut in story mode", g.stage.tileMap.images[0] != null);
		// The eighteenth call, at stepIndex 17, places the objects: the player with animId 0, five
		// overlays, level 1's four trigger entries, and the player frozen.
		g.exitState();
		assertEquals(17, g.stepIndex);
		assertEquals(0, player(g).animId);
		assertSame(GameScreen.playerState.sprite, player(g));
		assertEquals(5, g.stage.overlays.length);
		assertEquals("the triggers of level 1", 4, g.stage.entryCount);
		assertTrue(player(g).frozen);
		// Loading is left only at the next enterState, which moves to the zoom.
		g.enterState();
		assertEquals(44, g.curState);
	}

	@Test
	public void theLoaderReadsPastAStringCellAndSkipsWhatIsMissing() {
		// 10.sce, test data: level 1 with a string cell first in the trigger at 600.
		GameScreen g = play(10);
		assertEquals(4, g.stage.entryCount);
		// One frame standing at the trigger shows its text, so the loader read the entries after
		// the string cell.
		place(player(g), 600, 272);
		step(g, 1);
		assertEquals("the trigger's text", 42, g.curState);
		// Level 2 has no entries: a link on an object matches none and stays as it is.
		g = play(2);
		assertEquals(0, g.stage.entryCount);
		Sprite monster = g.stage.objects[find(g, 4)];
		// queuedAnim 1 is set by hand; with entryCount 0, linkEntries has nothing to link it to.
		monster.queuedAnim = 1;
		g.stage.linkEntries();
		assertEquals(1, monster.queuedAnim);
		// A type with no .anj is told and left out, in one call and in the loading steps.
		new AnimationResource(null).load(1, new short[] { 999 });
		AnimationResource slices = new AnimationResource(g.stage);
		// The loop drives g.stepIndex from 5 to 16, so each call runs under a different loading
		// step; the test passes if no step throws on the missing type.
		for (g.stepIndex = 5; g.stepIndex < 17; g.stepIndex++) {
			slices.loadForState(1, new short[] { 999 });
		}
	}

	@Test
	public void aMissingStageLeavesPlay() {
		GameScreen g = new GameScreen(canvas);
		canvas.gridCursor = 9;
		g.initScene(false);
		CinderellaCanvas.inGame = true;
		step(g, 3);
		// Level 9 has no stage. Within three frames loading gives up, clears inGame and asks for
		// state 2, the title, while curState stays 40.
		assertFalse(CinderellaCanvas.inGame);
		assertEquals(2, CinderellaCanvas.nextState);
		assertEquals(40, g.curState);
	}

	@Test
	public void computeMoveFollowsTheTileTypes() {
		GameScreen g = play(1);
		LevelLoader s = g.stage;
		TileMap map = s.tileMap;
		// A column of sky at x 64..80; the box stands above row 5 (y 80).
		int[] box = { 64, 64, 16, 16 };
		// The box is {x, y, width, height}, with its bottom at 64 + 16 = 80 touching row 5.
		// computeMove takes the box, a direction (2 down, 0 up), a distance and the mover's animId
		// (0 the player, 30 the transformed monster, 32 a leaf, 14 a bullet). It returns {distance
		// allowed, tile type reported}.
		map.setPhysicalId(4, 5, 1);
		assertArrayEquals("1 blocks", new int[] { 0, 0 }, s.computeMove(box, 2, 10, (short) 0));
		map.setPhysicalId(4, 5, 2);
		assertArrayEquals("2 never blocks but is told", new int[] { 10, 2 }, s.computeMove(box, 2, 10, (short) 0));
		map.setPhysicalId(4, 5, 3);
		assertArrayEquals("3 lets the player by", new int[] { 10, 3 }, s.computeMove(box, 2, 10, (short) 0));
		assertArrayEquals("3 stops the objects", new int[] { 0, 3 }, s.computeMove(box, 2, 10, (short) 30));
		map.setPhysicalId(4, 5, 4);
		assertArrayEquals("4 is water", new int[] { 10, 4 }, s.computeMove(box, 2, 10, (short) 0));
		assertArrayEquals("a leaf floats in it", new int[] { 16, 4 }, s.computeMove(box, 2, 10, (short) 32));
		map.setPhysicalId(4, 5, 5);
		// Type 5 answers by distance: a 10-pixel fall is held and reported as 3, while a 20-pixel
		// fall is held and reported as 0.
		assertArrayEquals("5 holds a short fall and tells it", new int[] { 0, 3 }, s.computeMove(box, 2, 10, (short) 0));
		assertArrayEquals("and holds a long one untold", new int[] { 0, 0 }, s.computeMove(box, 2, 20, (short) 0));
		map.setPhysicalId(4, 5, 8);
		assertEquals("8 holds a fall onto it", 0, s.computeMove(box, 2, 10, (short) 0)[0]);
		assertEquals("but not a bullet", 10, s.computeMove(box, 2, 10, (short) 14)[0]);
		// This box sits below row 5 with its top at 96 and moves up (direction 0), so tile 8 lets
		// it through.
		assertEquals("and not from below", 10, s.computeMove(new int[] { 64, 96, 16, 16 }, 0, 10, (short) 0)[0]);
		map.setPhysicalId(4, 5, 9);
		assertArrayEquals("9 stops everything", new int[] { 0, 9 }, s.computeMove(box, 2, 10, (short) 0));
	}

	@Test
	public void thePlayerLandsWalksOffEdgesAndStopsAtWalls() {
		GameScreen g = play(1);
		Sprite p = player(g);
		// Over the one-way platform (row 13, top 208): she falls onto it and stands.
		place(p, 184, 150);
		step(g, 30);
		assertTrue(g.onGround);
		// posY is her feet: standing on the platform top, it reads 208.
		assertEquals(208, p.posY);
		assertEquals(0, GameScreen.playerState.speedY);
		// Walking right takes her off its edge, down to the ground.
		g.onKeyPressed(6);
		// Key 6 walks right and key 4 walks left, as directions 1 and 3 show here and in the play
		// tests.
		step(g, 3);
		g.onKeyReleased(6);
		step(g, 20);
		assertEquals(272, p.posY);
		// The wall (x 544..576) stops a walk to the left; no trigger's text stops her first.
		g.stage.entryCount = 0;
		place(p, 630, 272);
		g.onKeyPressed(4);
		step(g, 20);
		g.onKeyReleased(4);
		// She stops with posX 584, 8 pixels right of the wall's right edge at 576, facing left
		// (direction 3).
		assertEquals(584, p.posX);
		assertEquals(3, p.direction);
	}

	/**
	 * Stands her on the ground at x 400 and lets two frames settle her. It then presses key 2 and
	 * releases it at once for holdFrames 0, or after that many frames otherwise. The lowest posY
	 * over 40 frames gives the height: 272 minus the top.
	 */
	static int peak(GameScreen g, int holdFrames) {
		Sprite p = player(g);
		place(p, 400, 272);
		step(g, 2);
		int top = p.posY;
		g.onKeyPressed(2);
		if (holdFrames == 0) {
			g.onKeyReleased(2);
		}
		for (int i = 0; i < 40; i++) {
			step(g, 1);
			if (i + 1 == holdFrames) {
				g.onKeyReleased(2);
			}
			top = Math.min(top, p.posY);
		}
		assertEquals("she lands again", 272, p.posY);
		return 272 - top;
	}

	@Test
	public void aHeldJumpGoesHigherThanASoftPress() {
		GameScreen g = play(1);
		int soft = peak(g, 0);
		int held = peak(g, 10);
		// Released at once, she rises 30 pixels; held for 10 frames, she rises 78.
		assertEquals(30, soft);
		assertEquals(78, held);
		// Too low for the wall (96 high) from the ground.
		assertTrue(held < 96);
	}

	@Test
	public void aTransformedMonsterTurnsBackWithAPuff() {
		GameScreen g = play(1);
		// Monster type 1 carries linkedAnim 30, the animId the spell turns it into.
		int m = find(g, 1);
		Sprite monster = g.stage.objects[m];
		assertEquals(30, monster.linkedAnim);
		place(player(g), 440, 272);
		player(g).direction = 1;
		// Key 5 casts toward her facing (direction 1 is right) and spends a spell at once.
		g.onKeyPressed(5);
		assertEquals(GameScreen.MAX_SPELLS - 1, g.spells);
		for (int i = 0; i < 12 && monster.animId != 30; i++) {
			step(g, 1);
		}
		assertEquals("the spell turned it into its object", 30, monster.animId);
		assertEquals(GameScreen.TRANSFORM_TICKS, monster.waitTicks);
		// The player stands on it.
		place(player(g), monster.posX, monster.posY - 40);
		step(g, 12);
		// She stands with her feet 24 pixels above its posY.
		assertEquals(monster.posY - 24, player(g).posY);
		// Setting waitTicks to 22 brings the turn back within a few frames. Three frames later it
		// freezes in mode 0, and one of the stage's five overlays shows the puff in state 4.
		monster.waitTicks = 22;
		step(g, 3);
		assertEquals("frozen before it turns back", 0, monster.mode);
		boolean puff = false;
		for (int i = 0; i < 5; i++) {
			puff |= g.stage.overlays[i].state == 4;
		}
		assertTrue(puff);
		step(g, 20);
		// Twenty frames later it is animId 1 again and walking in mode 3.
		assertEquals(1, monster.animId);
		assertEquals("it walks again", 3, monster.mode);
	}

	@Test
	public void heartsProtectForAWhileAndTheLastLifeEndsTheGame() {
		GameScreen g = play(1);
		Sprite monster = g.stage.objects[find(g, 1)];
		Tuning t = GameScreen.playerState;
		int hearts = t.hearts;
		// Standing on the monster costs one heart in a single frame.
		place(player(g), monster.posX, monster.posY);
		step(g, 1);
		assertEquals(hearts - 1, t.hearts);
		// blinkFrames - 2 more frames on it cost nothing, because the blink protects her.
		step(g, t.blinkFrames - 2);
		assertEquals("no second heart while she blinks", hearts - 1, t.hearts);
		// With one heart and one life left, the next hit is the last.
		t.hearts = 1;
		t.lives = 1;
		// The cactus is no monster, but it pricks as one does.
		Sprite cactus = g.stage.objects[find(g, 23)];
		place(player(g), cactus.posX, cactus.posY);
		// Four frames on the cactus take the last heart and life: state 45 with lives 0, then
		// state 43 after the zoom frames.
		step(g, 4);
		assertEquals(45, g.curState);
		assertEquals(0, t.lives);
		step(g, GameScreen.ZOOM_FRAMES + 1);
		assertEquals("game over", 43, g.curState);
		CinderellaCanvas.inGame = true;
		// At game over any key (5 here) clears inGame and asks for state 2, the title.
		g.onKeyPressed(5);
		assertFalse("a key leaves for the title", CinderellaCanvas.inGame);
		assertEquals(2, CinderellaCanvas.nextState);
	}

	/**
	 * Builds a script by hand. The casts cut each value to its field's width (short id and next,
	 * byte flags), so values must stay within those ranges.
	 */
	static GameEvent event(int id, int flags, int action, int amount, int next) {
		GameEvent e = new GameEvent();
		e.id = (short) id;
		e.flags = (byte) flags;
		e.action = action;
		e.amount = amount;
		e.next = (short) next;
		return e;
	}

	static boolean bit(int b) {
		// Bit b counts from 1: bit(1) tests value 1 of unlockMask, and bit(3) tests value 4.
		return (GameScreen.unlockMask >> (b - 1) & 1) == 1;
	}

	@Test
	public void scriptsWaitOnTheirConditionsAndChain() {
		GameScreen g = play(1);
		ScriptRunner.clearScripts();
		GameScreen.unlockMask = 0;
		// Waits (test 2) for bit 2, then opens bit 3.
		ScriptRunner.addScript(event(0, 2 << 2 | 2, GameScreen.ACTION_UNLOCK, 3, -1));
		// Tried once (test 3) on bit 4: dropped, so bit 5 stays shut.
		ScriptRunner.addScript(event(0, 4 << 2 | 3, GameScreen.ACTION_UNLOCK, 5, -1));
		// -11 goes on to its next script when its condition fails.
		ScriptRunner.addScript(event(0, 6 << 2 | 3, -11, 0, 7));
		ScriptRunner.addScript(event(7, 0, GameScreen.ACTION_UNLOCK, 8, -1));
		// A delay of 3 updates, then the script after it.
		ScriptRunner.addScript(event(9, 0, GameScreen.ACTION_DELAY, 3, 10));
		ScriptRunner.addScript(event(10, 0, GameScreen.ACTION_UNLOCK, 11, -1));
		// Two updates run the -11 script: its test on bit 6 fails, so it chains to 7, which opens
		// bit 8. Bits 2 and 4 are still shut, so the waiting script holds.
		ScriptRunner.update();
		ScriptRunner.update();
		assertTrue(bit(8));
		assertFalse(bit(3));
		// 2 | 8 sets bits 2 and 4, counting from 1. The waiting script now opens bit 3, but the
		// one-try script on bit 4 is already gone, so bit 5 stays shut.
		GameScreen.unlockMask |= 2 | 8;
		ScriptRunner.update();
		assertTrue(bit(3));
		assertFalse(bit(5));
		// After triggering 9, four updates leave bit 11 shut and two more open it.
		ScriptRunner.triggerScript(9);
		for (int i = 0; i < 4; i++) {
			ScriptRunner.update();
		}
		assertFalse(bit(11));
		ScriptRunner.update();
		ScriptRunner.update();
		assertTrue(bit(11));
	}

	@Test
	public void aTextWaitsForAKeyAndTheNextTextFollows() {
		GameScreen g = play(1);
		ScriptRunner.clearScripts();
		// The first text has amount 5 and next 1. The second names 99, which no script has, so
		// closing it returns to play.
		ScriptRunner.addScript(event(0, 0, GameScreen.ACTION_TEXT, 5, 1));
		// Its next names no script.
		ScriptRunner.addScript(event(1, 0, GameScreen.ACTION_TEXT, 0, 99));
		step(g, 1);
		assertEquals(42, g.curState);
		// Five frames with no key leave the text showing.
		step(g, 5);
		assertEquals("it waits", 42, g.curState);
		g.onKeyPressed(5);
		step(g, 1);
		assertEquals("the next text", 42, g.curState);
		closeText(g);
		// A word that no longer fits starts the next line, and is measured once.
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		TextBox box = new TextBox();
		// The box is five pixels wider than two words and their spaces, so each line takes two of
		// the six words: three lines, each the font height plus 2.
		box.setSize(font.stringWidth("abcd abcd ") + 5, 300);
		box.setText("abcd abcd abcd abcd abcd abcd");
		assertEquals("two words a line", 3 * (font.getHeight() + 2), box.getPageHeight(0));
	}

	static void closeText(GameScreen g) {
		// Presses key 5 once a frame while a text shows, at most five times, so a text that never
		// closes fails here instead of looping. Play must then be back at 41.
		for (int i = 0; i < 5 && g.curState == 42; i++) {
			g.onKeyPressed(5);
			step(g, 1);
		}
		assertEquals(41, g.curState);
	}

	@Test
	public void aSwitchOpensTheGatesOfItsBitAndTheTriggersThatWaitOnIt() {
		GameScreen g = play(1);
		GameScreen.unlockMask = 0;
		// The gate is type 10 and the switch type 9; mode 1 is the closed gate.
		Sprite gate = g.stage.objects[find(g, 10)];
		Sprite button = g.stage.objects[find(g, 9)];
		assertEquals(1, gate.mode);
		// The trigger at 600 warns of the cactus; the one it names waits for bit 1.
		place(player(g), 600, 272);
		step(g, 1);
		assertEquals(42, g.curState);
		closeText(g);
		// The hint before the switch fires between them.
		place(player(g), 680, 272);
		step(g, 1);
		assertEquals(42, g.curState);
		closeText(g);
		place(player(g), 740, 272);
		g.onKeyPressed(6);
		step(g, 10);
		// Walking right from 740, she stops at posX 760 against the closed gate.
		assertEquals("the closed gate stops her", 760, player(g).posX);
		assertEquals("the gate's entry waits for it to open", 41, g.curState);
		g.onKeyReleased(6);
		// Standing 12 pixels below the button's posY for one frame presses it: bit 1 opens, and
		// the gate's mode and defaultMode both become 0.
		place(player(g), button.posX, button.posY + 12);
		step(g, 1);
		assertTrue(bit(1));
		assertEquals("open", 0, gate.mode);
		assertEquals(0, gate.defaultMode);
		// The trigger waiting on bit 1 fires on the next frame, not in the one that set the bit.
		step(g, 1);
		assertEquals("the chained trigger praises her", 42, g.curState);
		closeText(g);
		place(player(g), 740, 272);
		g.onKeyPressed(6);
		step(g, 10);
		assertEquals("the open gate fires the entry it names", 42, g.curState);
		closeText(g);
		// A second walk passes the gate with no text, because the gate's entry has already fired.
		g.onKeyPressed(6);
		step(g, 10);
		assertTrue(player(g).posX > 790);
		assertEquals("each entry fires once", 41, g.curState);
	}

	@Test
	public void aTextNeverReplacesALostLifeOrAClear() {
		GameScreen g = play(1);
		Sprite cactus = g.stage.objects[find(g, 23)];
		// The cactus is given a text, yet the lost life must still win over it.
		cactus.textId = 1;
		GameScreen.playerState.hearts = 1;
		place(player(g), cactus.posX, cactus.posY);
		step(g, 1);
		assertEquals(45, g.curState);
		// savedData is {volume, progress}, as the menu tests read it. It is swapped for progress 1
		// here and put back in finally, since the canvas is shared.
		byte[] saved = canvas.savedData;
		canvas.savedData = new byte[] { 6, 1 };
		try {
			g = play(1);
			Sprite goal = g.stage.objects[find(g, 82)];
			goal.textId = 1;
			// Touching level 1's goal (type 82) clears the level, state 46, even with a text
			// attached.
			place(player(g), goal.posX, goal.posY);
			step(g, 1);
			assertEquals(46, g.curState);
		} finally {
			canvas.savedData = saved;
		}
	}

	@Test
	public void aSpringThrowsHerUpOnEachLanding() {
		GameScreen g = play(2);
		// Level 2's type 4 object becomes a spring: pendingAnim 34 with waitTicks 1 takes effect
		// within two frames.
		Sprite spring = g.stage.objects[find(g, 4)];
		spring.pendingAnim = 34;
		spring.waitTicks = 1;
		step(g, 2);
		assertEquals(34, spring.animId);
		// She is dropped from 60 pixels above, and the loop keeps posY at the first frame whose
		// speedY is below zero, the throw. Twelve frames later she must be over 100 pixels higher,
		// above a held jump's 78.
		place(player(g), spring.posX, spring.posY - 60);
		int top = 0;
		for (int i = 0; i < 12; i++) {
			step(g, 1);
			top = player(g).posY;
			if (GameScreen.playerState.speedY < 0) {
				break;
			}
		}
		step(g, 12);
		assertTrue("higher than a held jump", top - player(g).posY > 100);
	}

	@Test
	public void clearingALevelOnlyRaisesTheProgress() {
		byte[] saved = canvas.savedData;
		// Progress 5 is beyond level 3, so clearing level 3 must leave savedData[1] at 5 rather
		// than lower it.
		canvas.savedData = new byte[] { 6, 5 };
		try {
			GameScreen g = play(3);
			Sprite goal = g.stage.objects[find(g, 83)];
			place(player(g), goal.posX, goal.posY);
			step(g, 1);
			assertEquals(46, g.curState);
			assertEquals(5, canvas.savedData[1]);
			assertEquals(0, g.levelToValue((byte) 9));
			assertEquals(7, g.levelToValue((byte) 8));
		} finally {
			canvas.savedData = saved;
		}
	}

	@Test
	public void theEffectsPlayOnlyWithTheSoundOn() throws Exception {
		// MicroEmulator makes no player for audio/amr, so the effects get MIDI players here.
		SoundPlayer effects = CinderellaCanvas.soundEffects;
		// players and currentIndex are private, so reflection reads and replaces them.
		Field players = SoundPlayer.class.getDeclaredField("players");
		Field current = SoundPlayer.class.getDeclaredField("currentIndex");
		players.setAccessible(true);
		current.setAccessible(true);
		// Four realized MIDI players from /0.mid fill the four slots that SoundPlayer(0, 4) is
		// built with.
		Player[] midi = new Player[4];
		for (int i = 0; i < 4; i++) {
			midi[i] = Manager.createPlayer(getClass().getResourceAsStream("/0.mid"), "audio/midi");
			midi[i].realize();
		}
		byte volume = canvas.volume;
		try {
			CinderellaCanvas.soundEffects = new SoundPlayer(0, 4);
			players.set(CinderellaCanvas.soundEffects, midi);
			GameScreen g = play(1);
			// At volume 0 the spell is cast, but currentIndex stays 0, so no effect is started.
			canvas.volume = 0;
			g.onKeyPressed(5);
			assertEquals(GameScreen.MAX_SPELLS - 1, g.spells);
			assertEquals("silent at volume 0", 0, current.getInt(CinderellaCanvas.soundEffects));
			// SPELL_TICKS + 1 frames pass so that the second key press can cast again.
			step(g, GameScreen.SPELL_TICKS + 1);
			canvas.volume = 6;
			g.onKeyPressed(5);
			// At volume 6 the same spell sets currentIndex to 2.
			assertEquals("the spell's effect", 2, current.getInt(CinderellaCanvas.soundEffects));
		} finally {
			// Restored whether or not the asserts pass, because the canvas and soundEffects are
			// shared with the other tests.
			canvas.volume = volume;
			CinderellaCanvas.soundEffects = effects;
		}
	}
}
