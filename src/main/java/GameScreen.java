/*
 * Runs the play screen: loadStep builds the stage over eighteen frames, updatePlay moves the
 * player, objects, spell, triggers and camera each frame, and render draws the map, sprites,
 * overlays and HUD. Code never sets curState to change state; it writes nextState, and enterState
 * copies it over at the start of the next frame. hurt, loseLife, showText, fireEntry and touch do
 * nothing once a change other than PLAY_RUNNING is pending, so the first request of a frame wins.
 * Scripts (source -1), triggers and touched objects all act through runEvent. The static keyFlags,
 * levelIndex, playerState and unlockMask outlive a reload, so a restart after a lost life keeps
 * them.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The play screen. curState: 40 loading, 41 play, 42 story text, 43 game over, 44 zoom into the
 * stage, 45 zoom out after a lost life, 46 level clear, 47 zoom out to the title. Each frame of
 * canvas state 4 calls enterState (it applies a requested sub-state), exitState (one frame of the
 * current one) and render.
 */
public class GameScreen {

	// Event actions of runEvent; -16, -11 and -1 are ScriptRunner's own.
	public static final int ACTION_TEXT = 1; // amount: the STORY_TEXTS entry
	public static final int ACTION_UNLOCK = 2; // amount: the bit of unlockMask, from 1
	public static final int ACTION_DELAY = 3; // amount: frames before the next script
	public static final int ACTION_APPEAR = 4; // the target object shows
	public static final int ACTION_SCRIPT = 5; // amount: the script id to start

	/**
	 * Speeds are pixels per frame: a walk moves WALK_STEP, a jump starts at JUMP_SPEED (negative
	 * is up), and each airborne frame adds GRAVITY up to Tuning.maxFallSpeed.
	 */
	public static final int WALK_STEP = 6;
	public static final int GRAVITY = 3;
	public static final int JUMP_SPEED = -12;
	public static final int JUMP_HOLD = 5;
	/**
	 * A spell flies SPELL_TICKS frames at SPELL_SPEED, so it reaches at most 12 x 10 = 120 pixels;
	 * a fresh start and a magic statue both refill to MAX_SPELLS.
	 */
	public static final int SPELL_SPEED = 10;
	public static final int SPELL_TICKS = 12;
	public static final int MAX_SPELLS = 5;
	/**
	 * The frames a transformed monster waits before pendingAnim turns it back.
	 */
	public static final int TRANSFORM_TICKS = 150;
	/**
	 * States 44, 45 and 47 end once timer passes this, on their 21st frame.
	 */
	public static final int ZOOM_FRAMES = 20;
	public static final int WIN_ACTION = 12;

	CinderellaCanvas canvas;

	/** Arrow keys held: 0x01 up, 0x02 right, 0x04 down, 0x08 left. */
	public static int keyFlags;
	/**
	 * The stage number given to setStage and compared with savedData[1]; a fresh start takes it
	 * from the grid cursor.
	 */
	public static int levelIndex;
	/** The player's lives, hearts, speed and jump hold. */
	public static Tuning playerState;
	/**
	 * Bit n-1 is set by an ACTION_UNLOCK event of amount n; hasFlag reads it, and only a fresh
	 * start clears it.
	 */
	public static int unlockMask;

	public int curState;
	/**
	 * The requested state; enterState copies it into curState at the next frame.
	 */
	private int nextState;
	/**
	 * The loading step, 0 to 17; paintLoading also draws its bar from it.
	 */
	public int stepIndex;
	public boolean storyMode;
	public LevelLoader stage;
	public Image frameImage;
	public Image heartImage;
	public Image honeyImage;
	private Image uiImage;
	private Image boxImage;
	private Image headImage;
	private Image arrowImage;
	private Image lifeImage;
	private Image bookImage;
	private Image loadingImage;

	public int spells;
	public int honey;
	public boolean onGround;
	/**
	 * Frames left in which hurt ignores hits; paintPlay also uses it to make the player blink.
	 */
	private int hurtTicks;
	/**
	 * The object slot of the flying spell, -1 when none is out; only one spell flies at a time.
	 */
	private int spellIndex = -1;
	/** The trigger that fires after the one before it, -1 for none. */
	private int chainEntry = -1;
	private int spellTicks;
	/** The type each object was placed as, to tell a transformed monster from its object. */
	private short[] baseTypes;
	/**
	 * Frames since enterState last changed state.
	 */
	private int timer;
	private TextBox textBox;
	private int textPage;
	/**
	 * The ScriptRunner slot waiting on the open text, -1 when the text came from a trigger or an
	 * object.
	 */
	private int textSlot = -1;
	/**
	 * Holds the still of the map that the zoom transitions draw; startStage makes it.
	 */
	private DoubleBuffer screen;
	private Animator clearAnimator;
	/**
	 * Scratch array for the player's body box, shared by updatePlayer, moveVertical and
	 * checkTriggers, so each bodyBox call overwrites the one before.
	 */
	private int[] box = new int[4];

	public GameScreen(CinderellaCanvas canvas) {
		this.canvas = canvas;
		// The ScriptRunner built here goes into no field; everything after uses ScriptRunner's
		// static methods.
		new ScriptRunner(this);
	}

	/**
	 * Level 1 opens at once and each later level after the one before it is cleared; cell 9 (back)
	 * is always open.
	 */
	public int levelToValue(byte level) {
		// Levels 1 to 8 give 0 to 7, e.g. level 3 gives 2; any other value, 9 among them, gives 0.
		if (level < 1 || level > 8) {
			return 0;
		}
		return level - 1;
	}

	/**
	 * A fresh start plays the level under the grid cursor with new lives; a restart (after a lost
	 * life) loads the same level again and keeps them.
	 */
	public void initScene(boolean restart) {
		// Only a fresh start takes the level from the grid cursor and resets spells, honey and
		// unlocks; a null playerState makes startStage build a new Tuning with fresh lives.
		if (!restart) {
			levelIndex = canvas.gridCursor;
			// The pause menu is the text menu, shown while the cursor is 0.
			canvas.gridCursor = 0;
			playerState = null;
			unlockMask = 0;
			spells = MAX_SPELLS;
			honey = 0;
		}
		// Both paths clear the per-load state. curState 0 differs from PLAY_LOADING, so the next
		// enterState applies the change and resets timer, and paintPlay draws only sky meanwhile.
		keyFlags = 0;
		stepIndex = 0;
		storyMode = true;
		spellIndex = -1;
		chainEntry = -1;
		hurtTicks = 0;
		textSlot = -1;
		curState = 0;
		nextState = GameConstants.PLAY_LOADING;
	}

	/**
	 * Drops the stage and everything built from it. With all false, the images and playerState
	 * survive, which a lost-life restart needs because startStage reuses playerState. keyFlags is
	 * cleared so a key held across the reload does not keep walking.
	 */
	public void releaseResources(boolean all) {
		if (stage != null) {
			stage.reset();
			stage = null;
		}
		ScriptRunner.clearScripts();
		baseTypes = null;
		screen = null;
		clearAnimator = null;
		textBox = null;
		keyFlags = 0;
		if (all) {
			playerState = null;
			frameImage = null;
			heartImage = null;
			honeyImage = null;
			uiImage = null;
			boxImage = null;
			headImage = null;
			arrowImage = null;
			lifeImage = null;
			bookImage = null;
			loadingImage = null;
		}
	}

	public void enterState() {
		// A change is applied only once, and timer restarts at 0, so exitState counts ZOOM_FRAMES
		// from the new state.
		if (nextState == curState) {
			return;
		}
		curState = nextState;
		timer = 0;
		switch (curState) {
			case GameConstants.PLAY_ZOOM_IN:
			case GameConstants.PLAY_LIFE_LOST:
			case GameConstants.PLAY_TO_TITLE:
				// The zooms show a still of the map at the view, on the sky.
				Graphics still = screen.getImage().getGraphics();
				still.setColor(0x9fd7ff);
				still.fillRect(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
				screen.render(stage.tileMap, stage.camera.posX, stage.camera.posY,
						KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
				break;
		}
	}

	public void exitState() {
		timer++;
		switch (curState) {
			case GameConstants.PLAY_LOADING:
				loadStep();
				break;
			case GameConstants.PLAY_RUNNING:
				updatePlay();
				break;
			case GameConstants.PLAY_ZOOM_IN:
				// The player is unfrozen only when the zoom ends, so input is ignored until then.
				if (timer > ZOOM_FRAMES) {
					player().frozen = false;
					nextState = GameConstants.PLAY_RUNNING;
				}
				break;
			case GameConstants.PLAY_LIFE_LOST:
				if (timer > ZOOM_FRAMES) {
					// With lives left the level reloads but keeps lives, spells and honey;
					// initScene sets curState 0, so loading starts on the next frame.
					if (playerState.lives > 0) {
						releaseResources(false);
						initScene(true);
					} else {
						nextState = GameConstants.PLAY_GAME_OVER;
					}
				}
				break;
			case GameConstants.PLAY_CLEAR:
				clearAnimator.update();
				break;
			case GameConstants.PLAY_TO_TITLE:
				if (timer > ZOOM_FRAMES) {
					leave();
				}
				break;
		}
	}

	private Sprite player() {
		// startStage leaves play when startIndex is -1, so a running stage has a player slot.
		return stage.objects[stage.startIndex];
	}

	/** Leaves play through the title, which reloads the menu's pictures. */
	private void leave() {
		CinderellaCanvas.inGame = false;
		// Canvas state 2 is the title, as the tests wait for it.
		CinderellaCanvas.nextState = 2;
	}

	private void loadStep() {
		// One piece per frame: step 0 makes the stage, step 1 fetches the images, and steps 2 to
		// 17 each call setStage(levelIndex). Step 17 hands over to startStage without counting on,
		// so stepIndex stays at 17 and the loading bar ends full.
		if (stepIndex == 0) {
			stage = new LevelLoader(this);
			ScriptRunner.clearScripts();
		} else if (stepIndex == 1) {
			ImageCache cache = CinderellaCanvas.imageCache;
			frameImage = cache.getImage(GameConstants.B_KEY);
			heartImage = cache.getImage(GameConstants.HONXIN_KEY);
			honeyImage = cache.getImage(GameConstants.HONEY_KEY);
			uiImage = cache.getImage(GameConstants.UI_KEY);
			boxImage = cache.getImage(GameConstants.A_KEY);
			headImage = cache.getImage(GameConstants.HEAD1_KEY);
			arrowImage = cache.getImage(GameConstants.JIANTOU3_KEY);
			lifeImage = cache.getImage(GameConstants.SHENMING_KEY);
			bookImage = cache.getImage(GameConstants.BOOK_KEY);
			loadingImage = cache.getImage(GameConstants.LOADING_KEY);
		} else {
			stage.setStage(levelIndex);
			// A missing or empty stage file ends play instead of loading nothing.
			if (stepIndex == 2 && (!stage.mapFound || stage.tileMap.entryCount == 0)) {
				leave();
				return;
			}
			if (stepIndex == 17) {
				startStage();
				return;
			}
		}
		stepIndex++;
	}

	private void startStage() {
		if (stage.startIndex == -1) {
			System.out.println(levelIndex + ".sce has no player start.");
			leave();
			return;
		}
		Sprite p = player();
		// A new Tuning is made only after a fresh start has nulled playerState; hearts and speeds
		// are reset either way.
		if (playerState == null) {
			playerState = new Tuning(p);
		}
		playerState.hearts = playerState.maxHearts;
		playerState.speedX = 0;
		playerState.speedY = 0;
		playerState.jumpHold = 0;
		// Any facing but left (3) becomes right (1); the standing action is 2 plus direction>>1,
		// giving 2 facing right and 3 facing left.
		if (p.direction != 3) {
			p.direction = 1;
		}
		p.mode = 2;
		p.setAction(2 + (p.direction >> 1));
		onGround = true;
		// Each object's placed animId is recorded now, before any transform, so isMonster and
		// updateObjects can tell a transformed object later.
		baseTypes = new short[stage.objectCount];
		for (int i = 0; i < stage.objectCount; i++) {
			baseTypes[i] = stage.objects[i].animId;
		}
		stage.camera.setHost(playerState);
		stage.camera.start();
		// Each tile layer's range is set at the camera's start position before the first paint.
		for (int i = 0; i < stage.tileLayerCount; i++) {
			stage.setRange(i, stage.camera.posX, stage.camera.posY);
		}
		screen = new DoubleBuffer();
		ScriptRunner.restart();
		nextState = GameConstants.PLAY_ZOOM_IN;
	}

	public void onKeyPressed(int key) {
		switch (curState) {
			case GameConstants.PLAY_RUNNING:
				switch (key) {
					// key is the canvas's code for the digits: 2 up, 6 right, 8 down, 4 left, as
					// the keyFlags bits show, with 5 casting and 10 pausing.
					case 2:
						keyFlags |= 0x01;
						// A jump starts only from the ground; JUMP_HOLD lets a held key keep full
						// upward speed for up to five more frames.
						if (onGround) {
							playerState.speedY = JUMP_SPEED;
							playerState.jumpHold = JUMP_HOLD;
							onGround = false;
							playEffect(0);
						}
						break;
					case 6:
						keyFlags |= 0x02;
						break;
					case 8:
						keyFlags |= 0x04;
						break;
					case 4:
						keyFlags |= 0x08;
						break;
					case 5:
						castSpell();
						break;
					case 10:
						// The pause menu opens over the frozen game.
						keyFlags = 0;
						canvas.menuIndex = 1;
						CinderellaCanvas.nextState = 3;
						break;
				}
				break;
			case GameConstants.PLAY_TEXT:
				// In a text, any key turns the page, and a key on the last page closes it.
				if (textPage + 1 < textBox.getPageCount()) {
					textPage++;
				} else {
					closeText();
				}
				break;
			case GameConstants.PLAY_GAME_OVER:
				leave();
				break;
			case GameConstants.PLAY_CLEAR:
				nextState = GameConstants.PLAY_TO_TITLE;
				break;
		}
	}

	public void onKeyReleased(int key) {
		// Releases clear bits in every state, so a key let go during a text or a menu does not
		// stay held.
		switch (key) {
			case 2:
				keyFlags &= ~0x01;
				// A soft press ends the hold, so the jump stays low.
				if (playerState != null) {
					playerState.jumpHold = 0;
				}
				break;
			case 6:
				keyFlags &= ~0x02;
				break;
			case 8:
				keyFlags &= ~0x04;
				break;
			case 4:
				keyFlags &= ~0x08;
				break;
		}
	}

	// ---------------------------------------------------------------- play

	private void updatePlay() {
		// The order matters: scripts first, then the player moves, then objects touch her new box,
		// then the spell and triggers, and the camera follows last so tile ranges match its final
		// position.
		ScriptRunner.update();
		updatePlayer();
		updateObjects();
		updateSpell();
		checkTriggers();
		stage.camera.update();
		for (int i = 0; i < stage.tileLayerCount; i++) {
			stage.setRange(i, stage.camera.posX, stage.camera.posY);
		}
		for (int i = 0; i < stage.overlays.length; i++) {
			stage.overlays[i].update();
		}
		if (hurtTicks > 0) {
			hurtTicks--;
		}
	}

	/** Copies the body box (part 50), since getFrameBox reuses one array per sprite. */
	private int[] bodyBox(Sprite s, int[] into) {
		int[] b = s.getFrameBox(50);
		// A frame without part 50 gives null, and callers then skip the move.
		if (b == null) {
			return null;
		}
		for (int i = 0; i < 4; i++) {
			into[i] = b[i];
		}
		return into;
	}

	private void updatePlayer() {
		Sprite p = player();
		p.update();
		// A frozen player still animates but takes no input.
		if (p.frozen) {
			return;
		}
		Tuning t = playerState;
		// Left wins when left and right are both held.
		if ((keyFlags & 0x08) != 0) {
			p.direction = 3;
			t.speedX = -WALK_STEP;
		} else if ((keyFlags & 0x02) != 0) {
			p.direction = 1;
			t.speedX = WALK_STEP;
		} else {
			t.speedX = 0;
		}
		if (t.speedX != 0 && bodyBox(p, box) != null) {
			// r[0] is how far the walk can go and r[1] a tile kind, 2 meaning it hurts;
			// blockByGates can only shorten r[0].
			int[] r = stage.computeMove(box, p.direction, WALK_STEP, p.animId);
			int step = blockByGates(box, p.direction, r[0]);
			p.posX += p.direction == 1 ? step : -step;
			if (r[1] == 2) {
				hurt();
			}
		}
		// A held jump keeps its speed for JUMP_HOLD frames; then gravity pulls it down.
		if (t.jumpHold > 0 && (keyFlags & 0x01) != 0 && t.speedY < 0) {
			t.jumpHold--;
			t.speedY = JUMP_SPEED;
		}
		moveVertical(p, t);
		// want is the mode the motion calls for: 4 in the air, 3 walking, 2 standing. The action
		// is (want-1)*2 plus direction>>1, e.g. walking left gives 4 + 1 = 5.
		int want = !onGround ? 4 : (t.speedX != 0 ? 3 : 2);
		// Modes 5 (casting), 6 (hurt) and 0 are left alone here. Otherwise the action is set only
		// when mode or action differ, so a running animation is not restarted every frame.
		if (p.mode != 5 && p.mode != 6 && p.mode != 0
				&& (p.mode != want || p.actionId != (want - 1 << 1) + (p.direction >> 1))) {
			p.mode = (byte) want;
			p.setAction((want - 1 << 1) + (p.direction >> 1));
		}
		// Falling out of the map costs a life.
		if (p.posY - 48 > stage.mapRows << stage.tileShiftY) {
			loseLife();
		}
	}

	private void moveVertical(Sprite p, Tuning t) {
		// A rise moves through computeMove in direction 0; a fall moves in direction 2 by at least
		// 1 pixel, so the ground is tested every frame even while standing, which is how walking
		// off an edge is noticed.
		if (bodyBox(p, box) == null) {
			return;
		}
		if (t.speedY < 0) {
			int[] r = stage.computeMove(box, 0, -t.speedY, p.animId);
			p.posY -= r[0];
			if (r[0] < -t.speedY) {
				// Bumped a ceiling.
				t.speedY = 0;
				t.jumpHold = 0;
			}
			onGround = false;
		} else {
			int fall = Math.max(t.speedY, 1);
			int[] r = stage.computeMove(box, 2, fall, p.animId);
			// landOnObjects may shorten the fall onto a platform and may set a spring's upward
			// speed.
			int step = landOnObjects(box, r[0]);
			p.posY += step;
			if (r[1] == 2) {
				hurt();
			}
			if (step < fall && t.speedY < 0) {
				// A spring threw her: she rises at springSpeed from the next frame.
				onGround = false;
				return;
			} else if (step < fall) {
				onGround = true;
				t.speedY = 0;
			} else {
				onGround = false;
			}
		}
		if (!onGround) {
			// Gravity adds 3 a frame up to maxFallSpeed: a tapped jump moves -12, -9, -6, -3,
			// rising 30 pixels in four frames, while a held one gets JUMP_HOLD more frames at -12.
			t.speedY = (byte) Math.min(t.speedY + GRAVITY, t.maxFallSpeed);
		}
	}

	/** Transformed objects (ids 30-37) and closed gates carry the player on their tops. */
	private int landOnObjects(int[] b, int fall) {
		// A platform stops the fall only when it overlaps sideways and its top lies between the
		// feet now and the feet after the fall. fall shrinks at each match, so the nearest top
		// wins, e.g. feet at 100 falling 6 onto a top at 104 give fall 4.
		int bottom = b[1] + b[3];
		for (int i = 0; i < stage.objectCount; i++) {
			Sprite s = stage.objects[i];
			if (!isPlatform(s)) {
				continue;
			}
			int[] o = s.getFrameBox(50);
			if (o != null && b[0] < o[0] + o[2] && o[0] < b[0] + b[2] && bottom <= o[1]
					&& bottom + fall >= o[1]) {
				fall = o[1] - bottom;
				if (s.animId == 34) {
					// A spring throws the player up.
					playerState.speedY = playerState.springSpeed;
					s.setAction(6);
				}
			}
		}
		return fall;
	}

	/** Closed gates stop a walk. */
	private int blockByGates(int[] b, int direction, int step) {
		// A gate blocks only while visible and not in mode 0, only if it overlaps the body
		// vertically, and only when it lies ahead; the step is cut to the gap, e.g. right edge 50
		// and gate at 53 cut a step of 6 to 3.
		for (int i = 0; i < stage.objectCount; i++) {
			Sprite s = stage.objects[i];
			if (s.animId != 10 || s.mode == 0 || !s.visible) {
				continue;
			}
			int[] o = s.getFrameBox(50);
			if (o == null || b[1] >= o[1] + o[3] || o[1] >= b[1] + b[3]) {
				continue;
			}
			if (direction == 1 && b[0] + b[2] <= o[0]) {
				step = Math.min(step, o[0] - b[0] - b[2]);
			} else if (direction == 3 && b[0] >= o[0] + o[2]) {
				step = Math.min(step, b[0] - o[0] - o[2]);
			}
		}
		return step;
	}

	private boolean isPlatform(Sprite s) {
		return s.mode >= 0 && s.visible
				&& ((s.animId >= 30 && s.animId <= 37) || (s.animId == 10 && s.mode != 0));
	}

	private boolean isMonster(int i) {
		// A monster is kind 1, not removed (mode >= 0), visible, still its placed type (so not
		// transformed) and not type 9, 10 or 12.
		Sprite s = stage.objects[i];
		return s.kind == 1 && s.mode >= 0 && s.visible && s.animId == baseTypes[i]
				&& s.animId != 9 && s.animId != 10 && s.animId != 12;
	}

	private void updateObjects() {
		Sprite p = player();
		// pb gets its own array because box is shared with the other bodyBox calls.
		int[] pb = bodyBox(p, new int[4]);
		for (int i = 0; i < stage.objectCount; i++) {
			if (i == stage.startIndex) {
				continue;
			}
			Sprite s = stage.objects[i];
			if (s.update() == 1 && s.animId == s.linkedAnim && s.animId != baseTypes[i]) {
				// Just transformed: it turns back after a while, with a puff.
				s.pendingAnim = baseTypes[i];
				s.waitTicks = TRANSFORM_TICKS;
			}
			// Removed objects (mode < 0) and kind 9 neither move nor touch.
			if (s.mode < 0 || s.kind == 9) {
				continue;
			}
			if (isMonster(i)) {
				if (s.mode == 3) {
					walkMonster(s, p);
				}
			} else if (s.animId >= 30 && s.animId <= 37 && s.mode != 0) {
				fallObject(s);
			}
			// Nothing she touches replaces a change already asked for (a text, a lost life, a clear).
			if (pb == null || !s.visible || nextState != GameConstants.PLAY_RUNNING
					|| DrawUtil.checkCollision(pb, s.getFrameBox(50)) == 0) {
				continue;
			}
			touch(i, s);
		}
	}

	private void walkMonster(Sprite s, Sprite p) {
		// A monster with a follow range turns to face a player that comes that many tiles near.
		if (s.followRange > 0 && Math.abs(p.posX - s.posX) < s.followRange << stage.tileShiftX) {
			byte face = (byte) (p.posX < s.posX ? 3 : 1);
			if (face != s.direction) {
				turn(s);
			}
		}
		int[] b = s.getFrameBox(50);
		if (b == null) {
			return;
		}
		// Monsters walk 2 pixels a frame, so r[0] below 2 means a wall ahead.
		int[] r = stage.computeMove(b, s.direction, 2, s.animId);
		// The foot ahead: no ground under it is an edge.
		int footX = s.direction == 1 ? b[0] + b[2] + 1 : b[0] - 2;
		// A 1x1 probe one pixel above the feet, just past the leading edge, tries to drop 2
		// pixels; dropping the full 2 means no ground there.
		int[] ground = stage.computeMove(new int[] { footX, b[1] + b[3] - 1, 1, 1 }, 2, 2, s.animId);
		if (r[0] < 2 || ground[0] == 2) {
			turn(s);
		} else {
			s.posX += s.direction == 1 ? 2 : -2;
		}
	}

	private void turn(Sprite s) {
		// The action is recomputed from the mode as for the player: (mode-1)*2 plus direction>>1.
		s.direction = (byte) (s.direction == 1 ? 3 : 1);
		s.setAction((s.mode - 1 << 1) + (s.direction >> 1));
	}

	private void fallObject(Sprite s) {
		int[] b = s.getFrameBox(50);
		if (b != null) {
			// A transformed object drops 4 pixels a frame until the map stops it.
			s.posY += stage.computeMove(b, 2, 4, s.animId)[0];
		}
	}

	private void touch(int i, Sprite s) {
		// The cactus (23) is no monster, but it pricks as one does.
		if (isMonster(i) || s.animId == 23) {
			hurt();
			return;
		}
		switch (s.animId) {
			case 80:
				// A heart (80) adds one, never past maxHearts.
				playerState.hearts = Math.min(playerState.hearts + 1, playerState.maxHearts);
				pickUp(s, (short) 1);
				showOverlay().showText(GameText.OH_YEAH, s.posX, s.posY - s.getHeight(), 120, false);
				break;
			case 40:
				honey++;
				pickUp(s, (short) 2);
				break;
			case 81:
			case 82:
			case 83:
			case 84:
			case 85:
			// Types 81 to 86 end the level.
			case 86:
				s.mode = -1;
				clearLevel();
				break;
			case 9:
				// The object's event runs once: its action is zeroed afterwards, so a second touch
				// does nothing.
				if (s.event.action != 0) {
					runEvent(s.event, resolveTarget(s.event, s.posX, s.posY), i);
					s.event.action = 0;
					s.setAction(1);
				}
				break;
			case 12:
				// A magic statue gives back every spell.
				if (s.actionId != 6) {
					spells = MAX_SPELLS;
					s.setAction(6);
					showOverlay().showText(GameText.WOW_EXCLAIM, s.posX, s.posY - s.getHeight(), 120, false);
				}
				break;
		}
		if (s.textId > -1) {
			// An object's text shows once, as textId is cleared before showing it.
			int text = s.textId;
			s.textId = -1;
			showText(text);
		}
		// The entry the object names (linked by LevelLoader.linkEntries) fires once.
		if (s.lastQueued > -1 && s.lastQueued < stage.entryCount) {
			fireEntry(s.lastQueued);
		}
	}

	private void pickUp(Sprite s, short marker) {
		s.mode = -1;
		playEffect(1);
		// The marker gets screen coordinates (camera subtracted), while showText gets map
		// coordinates.
		showOverlay().showMarker(marker, s.posX - stage.camera.posX,
				s.posY - s.getHeight() - stage.camera.posY);
	}

	private Overlay showOverlay() {
		// The first idle overlay (state 0); when all are busy, overlay 0 is handed out again.
		for (int i = 0; i < stage.overlays.length; i++) {
			if (stage.overlays[i].state == 0) {
				return stage.overlays[i];
			}
		}
		return stage.overlays[0];
	}

	public void spawnParticle(short type, int action, int x, int y) {
		// Callable from outside this class, so it checks for a stage and its overlays first.
		if (stage != null && stage.overlays != null) {
			showOverlay().showSprite(type, action, x, y);
		}
	}

	/** Sound effect n (0 jump, 1 pick-up, 2 spell, 3 lost heart), as the volume screen plays one. */
	private void playEffect(int n) {
		// A volume of 0 plays no effect.
		if (canvas.volume > 0) {
			CinderellaCanvas.soundEffects.switchTo(n);
			CinderellaCanvas.soundEffects.play(1);
		}
	}

	/** A heart is lost unless one was just lost; no hearts left costs a life. */
	private void hurt() {
		if (hurtTicks > 0 || curState != GameConstants.PLAY_RUNNING
				|| nextState != GameConstants.PLAY_RUNNING) {
			return;
		}
		// blinkFrames sets how many frames later hits are ignored.
		hurtTicks = playerState.blinkFrames;
		playerState.hearts--;
		playEffect(3);
		Sprite p = player();
		p.mode = 6;
		// The hurt action is 10 plus direction>>1; mode 6 keeps updatePlayer from replacing it.
		p.setAction(10 + (p.direction >> 1));
		showOverlay().showText(GameText.AH_SIGH, p.posX, p.posY - p.getHeight(), 120, false);
		if (playerState.hearts <= 0) {
			loseLife();
		}
	}

	private void loseLife() {
		// At most one life is taken per change: once nextState leaves PLAY_RUNNING, later calls
		// return.
		if (nextState != GameConstants.PLAY_RUNNING) {
			return;
		}
		playerState.lives--;
		nextState = GameConstants.PLAY_LIFE_LOST;
	}

	/** The saved progress counts cleared levels; it only grows. */
	private void clearLevel() {
		if (canvas.savedData[1] < levelIndex) {
			canvas.savedData[1] = (byte) levelIndex;
			CinderellaCanvas.recordStore.writeRecord(1, canvas.savedData);
		}
		clearAnimator = new Animator(stage.spriteList, (short) 0);
		clearAnimator.start(WIN_ACTION);
		clearAnimator.play();
		nextState = GameConstants.PLAY_CLEAR;
	}

	private void castSpell() {
		Sprite p = player();
		// Nothing is cast while a spell flies, while she is frozen, or while she casts or is hurt
		// (modes 5 and 6).
		if (spells <= 0 || spellIndex != -1 || p.frozen || p.mode == 5 || p.mode == 6) {
			return;
		}
		spells--;
		playEffect(2);
		// The spell always uses the object slot ten from the end of objects, and paintPlay draws
		// it on its own.
		spellIndex = stage.objects.length - 10;
		spellTicks = SPELL_TICKS;
		Sprite s = stage.objects[spellIndex];
		s.setAnimation((short) 60);
		s.direction = p.direction;
		s.mode = 1;
		s.setAction(1);
		s.visible = true;
		// The spell starts 12 pixels ahead of her and 12 pixels up.
		s.posX = p.posX + (p.direction == 1 ? 12 : -12);
		s.posY = p.posY - 12;
		p.mode = 5;
		p.setAction(8 + (p.direction >> 1));
	}

	private void updateSpell() {
		if (spellIndex == -1) {
			return;
		}
		Sprite s = stage.objects[spellIndex];
		s.update();
		int[] r = stage.computeMove(s.getFrameBox(50), s.direction, SPELL_SPEED, s.animId);
		s.posX += s.direction == 1 ? r[0] : -r[0];
		// The spell ends when its time runs out or a wall cuts its move short.
		boolean over = --spellTicks <= 0 || r[0] < SPELL_SPEED;
		// The spell's box, where it now is; each monster's box is its own array.
		int[] b = s.getFrameBox(50);
		// The loop stops at the first monster hit, so one spell hits at most one.
		for (int i = 0; i < stage.objectCount && !over; i++) {
			if (isMonster(i) && DrawUtil.checkCollision(b, stage.objects[i].getFrameBox(50)) == 1) {
				hit(stage.objects[i]);
				over = true;
			}
		}
		if (over) {
			s.mode = -1;
			spellIndex = -1;
		}
	}

	/**
	 * A monster with a linked object turns into it (Sprite.update attaches it); a cat rider is
	 * immune and only stops; any other monster is gone.
	 */
	private void hit(Sprite m) {
		if (m.linkedAnim > -1) {
			// The spot is kept in spawnX and spawnY, and waitTicks 1 makes the next update perform
			// the change.
			m.spawnX = m.posX;
			m.spawnY = m.posY;
			m.pendingAnim = m.linkedAnim;
			m.waitTicks = 1;
		} else if (m.animId == 5) {
			// A type 5 stops for 40 frames in mode 0.
			m.mode = 0;
			m.waitTicks = 40;
		} else {
			m.mode = -1;
		}
		spawnParticle((short) 7, 1, m.posX, m.posY - m.getHeight() / 2);
	}

	private void checkTriggers() {
		Sprite p = player();
		int[] pb = bodyBox(p, box);
		for (int i = 0; i < stage.entryCount && pb != null; i++) {
			ScriptTrigger e = stage.entries[i];
			// A trigger fires when the player reaches its column above its point, or after the
			// trigger whose next names it.
			if (i == chainEntry || e.posX >= 0
					&& DrawUtil.checkCollision(pb, new int[] { e.posX - 8, e.posY - 64, 16, 64 }) == 1) {
				fireEntry(i);
			}
		}
	}

	/**
	 * Fires entry i once, when its condition holds as a script's does (test 3 is tried once) and no
	 * other change is asked for; the entry its next names fires after it.
	 */
	private void fireEntry(int i) {
		ScriptTrigger e = stage.entries[i];
		// posX below 0 marks a spent entry, and firing sets it to -1, so each entry fires once.
		if (e.posX < 0 || nextState != GameConstants.PLAY_RUNNING) {
			return;
		}
		if (!hasFlag(e.flags, e.flags & 3)) {
			// Failures happen only for tests 2 and 3; test 3 (bit 0 set) is spent, while test 2 is
			// tried again on later frames.
			if ((e.flags & 1) == 1) {
				e.posX = -1;
			}
			return;
		}
		// The target is found before posX is cleared, as the lookup uses the trigger's point.
		int target = resolveTarget(e, e.posX, e.posY);
		e.posX = -1;
		// A trigger without a next leaves another's chain waiting.
		if (i == chainEntry || e.next > -1) {
			chainEntry = e.next;
		}
		runEvent(e, target, i);
	}

	// ---------------------------------------------------------------- scripts

	/**
	 * The condition of a waiting script: the low bits 0 and 1 always hold; 2 and 3 hold once bit
	 * (flags >> 2) of unlockMask is set (3 is tried once, see ScriptRunner).
	 */
	public boolean hasFlag(int flags, int test) {
		// bit counts from 1: flags 0x0A (test 2, bit 2) needs bit 1 of unlockMask, which an unlock
		// of amount 2 sets; bit 0 never holds.
		if ((test & 2) == 0) {
			return true;
		}
		int bit = flags >> 2;
		return bit > 0 && (unlockMask >> (bit - 1) & 1) == 1;
	}

	/** The object the event names by id (key 22483 of an object), else the one at x, y, or -1. */
	public int resolveTarget(GameEvent event, int x, int y) {
		if (stage == null) {
			return -1;
		}
		// With a targetId, the first object with that objectId wins and the point is not used.
		// Otherwise the 1x1 pixel just above y is probed, skipping the player and kind 9; x of -1
		// turns the point test off, as closeText uses.
		for (int i = 0; i < stage.objectCount; i++) {
			Sprite s = stage.objects[i];
			if (event.targetId > -1) {
				if (s.objectId == event.targetId) {
					return i;
				}
			} else if (x > -1 && i != stage.startIndex && s.kind != 9
					&& DrawUtil.checkCollision(s.getFrameBox(50), new int[] { x, y - 1, 1, 1 }) == 1) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Runs one event. source is -1 for a script that ScriptRunner runs, else the trigger or object
	 * index it comes from.
	 */
	public void runEvent(GameEvent event, int target, int source) {
		switch (event.action) {
			case ACTION_TEXT:
				showText(event.amount);
				if (source == -1) {
					// The script waits on the text; a key goes on to the next one.
					textSlot = ScriptRunner.getCurrentIndex();
					// Short.MAX_VALUE parks the script until closeText calls advance on textSlot.
					ScriptRunner.setCurrentDelay(Short.MAX_VALUE);
				}
				break;
			case ACTION_UNLOCK:
				// Amount n sets bit n-1, e.g. amount 3 sets 0x04; objects whose own event.amount
				// equals it react through applyState.
				unlockMask |= 1 << (event.amount - 1);
				for (int i = 0; i < stage.objectCount; i++) {
					if (stage.objects[i].event.amount == event.amount) {
						stage.objects[i].applyState();
					}
				}
				break;
			case ACTION_DELAY:
				// A delay only counts inside a script; from a trigger or an object it is ignored.
				if (source == -1) {
					ScriptRunner.setCurrentDelay(event.amount);
				}
				break;
			case ACTION_APPEAR:
				if (target > -1) {
					stage.objects[target].visible = true;
				}
				break;
			case ACTION_SCRIPT:
				ScriptRunner.triggerScript(event.amount);
				break;
		}
	}

	/** A text opens only from play, when no other change is asked for. */
	private void showText(int index) {
		if (index < 0 || index >= GameText.STORY_TEXTS.length
				|| nextState != GameConstants.PLAY_RUNNING) {
			return;
		}
		if (textBox == null) {
			// The box is built once at 160x84 and kept until releaseResources.
			textBox = new TextBox();
			textBox.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			textBox.setSize(160, 84);
		}
		textBox.setText(GameText.STORY_TEXTS[index]);
		textPage = 0;
		// keyFlags is cleared so she stops moving under the text.
		keyFlags = 0;
		nextState = GameConstants.PLAY_TEXT;
	}

	private void closeText() {
		// Play is requested first, so the next text's showText passes its nextState check and
		// opens at once.
		nextState = GameConstants.PLAY_RUNNING;
		if (textSlot != -1) {
			GameEvent next = ScriptRunner.advance(textSlot);
			textSlot = -1;
			// A text that follows shows at once, from the slot advance points at.
			if (next != null && next.action == ACTION_TEXT && hasFlag(next.flags, next.flags & 3)) {
				runEvent(next, resolveTarget(next, -1, -1), -1);
			}
		}
	}

	// ---------------------------------------------------------------- drawing

	public void render(Graphics g) {
		g.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
		switch (curState) {
			case GameConstants.PLAY_LOADING:
				paintLoading(g);
				break;
			case GameConstants.PLAY_ZOOM_IN:
				paintZoom(g, 1);
				break;
			case GameConstants.PLAY_LIFE_LOST:
			case GameConstants.PLAY_TO_TITLE:
				paintZoom(g, 0);
				break;
			default:
				paintPlay(g);
				// States 41, 42, 43 and 46 draw the game, and 42, 43 and 46 draw their own layer
				// over it.
				if (curState == GameConstants.PLAY_TEXT) {
					paintText(g);
				} else if (curState == GameConstants.PLAY_GAME_OVER) {
					paintBanner(g, GameText.GAME_OVER);
				} else if (curState == GameConstants.PLAY_CLEAR) {
					clearAnimator.render(g);
					paintBanner(g, GameText.LEVEL_CLEAR);
				}
				break;
		}
	}

	private void paintLoading(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
		if (loadingImage != null) {
			g.drawImage(loadingImage, 120, 150, Graphics.BOTTOM | Graphics.HCENTER);
		}
		g.setColor(0xffffff);
		g.setFont(canvas.font);
		g.drawString(GameText.LOADING, 120, 158, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawRect(12, 162, 216, 12);
		// The bar is full at step 17, e.g. step 8 fills 212 * 8 / 17 = 99 pixels.
		g.fillRect(14, 164, 212 * stepIndex / 17, 9);
	}

	private void paintZoom(Graphics g, int type) {
		g.setColor(0);
		g.fillRect(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
		if (screen != null) {
			// Type 1 zooms in and 0 zooms out; timer is capped because the state lasts one frame
			// past ZOOM_FRAMES.
			DrawUtil.drawZoomTransition(g, type, Math.min(timer, ZOOM_FRAMES), screen.getImage(), textBox);
		}
		g.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
	}

	/** The game as it stands, without moving it: the overlay screens draw it behind them. */
	public void paintPlay(Graphics g) {
		g.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
		g.setColor(0x9fd7ff);
		g.fillRect(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
		// Only sky is drawn before a stage is ready.
		if (stage == null || stage.overlays == null || curState == GameConstants.PLAY_LOADING
				|| curState == 0) {
			return;
		}
		int x = stage.camera.posX;
		int y = stage.camera.posY;
		// Each layer's tiles come first, then its objects in layerOrder from 0 to
		// layerCounts[layer]-1; each order scans every object. (hurtTicks & 2) hides the player
		// two frames in every four.
		for (int layer = 0; layer < stage.tileLayerCount; layer++) {
			stage.paint(g, layer, x, y);
			for (int order = 0; order < stage.layerCounts[layer]; order++) {
				for (int i = 0; i < stage.objectCount; i++) {
					Sprite s = stage.objects[i];
					// The player blinks while a lost heart protects her.
					if (s.layer == layer && s.layerOrder == order && s.visible
							&& !(i == stage.startIndex && (hurtTicks & 2) != 0)) {
						s.draw(g, x, y);
					}
				}
			}
		}
		// The spell is drawn after all layers, with its rays offset 6 pixels up and left.
		if (spellIndex != -1) {
			Sprite s = stage.objects[spellIndex];
			s.draw(g, x, y);
			g.setColor(0xfff080);
			DrawUtil.drawRays(g, s.posX - x - 6, s.posY - y - 6, s.direction);
		}
		g.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
		for (int i = 0; i < stage.overlays.length; i++) {
			stage.overlays[i].paint(g, x, y);
		}
		paintHud(g);
	}

	private void paintHud(Graphics g) {
		g.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
		// The view keeps the map between the two panels (56 pixels each).
		if (uiImage != null) {
			g.drawImage(uiImage, 0, 0, 0);
			// The panel image is drawn again at 264, the bottom 56 of the 320-pixel screen.
			g.drawImage(uiImage, 0, 264, 0);
		}
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		// Four counters sit along the top at y 18, each with its icon and number.
		paintCount(g, lifeImage, playerState == null ? 0 : playerState.lives, 4, 24);
		paintCount(g, bookImage, spells, 52, 72);
		paintCount(g, honeyImage, honey, 100, 120);
		// The heart icon stands where Overlay's heart marker lands, its count to its left.
		paintCount(g, heartImage, playerState == null ? 0 : playerState.hearts, 230, 214);
	}

	private void paintCount(Graphics g, Image icon, int count, int x, int countX) {
		if (icon != null) {
			g.drawImage(icon, x, 18, 0);
		}
		DrawUtil.drawOutlinedString(g, "" + count, countX, 18, Graphics.TOP | Graphics.LEFT, 0xffffff, 0);
	}

	private void paintText(Graphics g) {
		DrawUtil.drawTiledBackground(g, boxImage, 8, 212, 224, 100);
		if (headImage != null) {
			g.drawImage(headImage, 16, 222, 0);
		}
		textBox.drawPage(g, 64, 220, 0xffffff, -1, textPage, -1, 0, 0, 0, true, false);
		g.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
		// The arrow shows for 5 ticks of every 10.
		if (arrowImage != null && CinderellaCanvas.tick % 10 < 5) {
			g.drawImage(arrowImage, 220, 300, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	private void paintBanner(Graphics g, String text) {
		g.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
		DrawUtil.drawOutlinedString(g, text, 120, 120, Graphics.TOP | Graphics.HCENTER, 0xffdf7f, 0);
	}
}
