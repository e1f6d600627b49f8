/*
 * Runs the game's front end on one canvas. A loop in run(), executed on a thread that runs this
 * Runnable, does the work for each frame. It drains key events buffered by the UI thread, lets the
 * current screen exit and enters any screen requested through nextState. It then updates the
 * screen, repaints and waits out a minimum frame time. Screens 0 to 9 each have enter, update,
 * paint, exit and key handlers, chosen by parallel switches on state. Screens change only by
 * writing nextState, and the switch happens on the next pass. The menu-like screens share
 * transitionStep, which opens a framed panel, holds it while input is accepted, then closes it and
 * picks the next screen.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CinderellaCanvas extends Canvas implements Runnable {

	/**
	 * Owner whose destroyApp(false) the ending screen calls once its countdown reaches zero.
	 */
	private Main midlet;
	Display display; // 显示类对象
	/**
	 * Panel animation phase shared by menu, instructions, volume, credits and quit. 0 is idle. 1
	 * up to transitionFrames - 1 is opening. Exactly transitionFrames is fully open and accepting
	 * confirm or back. Above it the panel is closing, until it reaches 2 × transitionFrames,
	 * returns to 0 and the next screen is chosen.
	 */
	byte transitionStep = 0; // 过渡层的动画循环步幅
	/**
	 * Selects the unfold shape in drawSlidingPanel. It is always drawn as
	 * Math.abs(random.nextInt() % 3) + 1, so it is 1, 2 or 3 even when nextInt is negative.
	 */
	byte transitionStyle = 0; // 过渡层的样式(共三种)
	/**
	 * With 7, opening takes 6 updates (1 up to 7) and closing takes 6 updates (8 up to 14).
	 */
	byte transitionFrames = 7; // 过渡层的动画循环帧数
	public static Random random; // 随机数对象
	/**
	 * When true, run() busy-waits with Thread.yield until the frame has lasted 60 ms in mode 2, 20
	 * ms in mode 3 and 100 ms in any other mode.
	 */
	public boolean frameCapped = true;
	/**
	 * Screens with a sliding panel set 2 on entry and their exit handlers put back 1; nothing in
	 * this class sets 3.
	 */
	public byte frameRateMode = 1; // 帧率模式
	public boolean running; // 是否正在运行
	/**
	 * Set while the canvas is hidden; run() then keeps looping but skips all frame work.
	 */
	public boolean paused; // 是否已暂停
	/**
	 * Frame counter that updateState advances from 0 to 2520 and then wraps to 0. It is also reset
	 * to 0 on every screen switch. Paint code derives blink, scroll and arrow phases from it with
	 * % and &.
	 */
	public static int tick; // 时间戳
	/**
	 * Screen-local counter: the logo screen counts it up (one image per 16 frames) and the ending
	 * screen counts it down from 15.
	 */
	public static int timer; // 计时器

	public Image logoImage; // Logo图片
	public Image titleImage; // 标题图片
	private Image pressImage;// 提示图片
	private Image backImage; // 后退图片
	public Image okImage; // Ok键图片
	private Image bangImage; // 未解锁的关卡界面图片
	private Image tileFrame1; // 静态框图片
	private Image tileFrame2; // 动态框图片
	private Image menuImage; // 关卡标题图片
	private Image backgroundImage; // 背景图片
	// 方框边框图片
	private Image frameTop;
	private Image frameBottom;
	private Image frameLeft;
	private Image frameRight;
	// 动态三角箭头
	private Image arrowLeft;
	private Image arrowRight;
	/**
	 * Ten slots filled from GameConstants.ENEMY_NAMES. Slot 9 is the strip scrolled along the top
	 * of menu screens and is loaded with the title. Slots 0 to 8 are the level grid pictures,
	 * loaded when Start is chosen; slot 8 is drawn in the back cell.
	 */
	private Image[] levelImages; // 各关卡界面图片

	/**
	 * Screen requested for the next pass; handlers and update methods only write this, and
	 * enterState commits it.
	 */
	public static int nextState;
	/**
	 * Screen that was current before the last switch; a cancelled quit prompt returns to it.
	 */
	public static int prevState;
	public static int state; // 当前状态
	public static ImageCache imageCache; // 图片缓存
	public static GameScreen game;
	public TextBox dialog;
	public static SoundPlayer musicPlayer; // 声音播放器
	public static SoundPlayer soundEffects; // 特效播放器
	public static RecordStore recordStore; // 记录存储类对象
	public Font font;
	public int loadTotal; // 加载总步数
	public int loadProgress; // 加载进度
	/**
	 * Filled width of the loading bar in pixels, 0 to 212.
	 */
	public int loadBar;

	/**
	 * Read cursor used by handleInput while it drains inputQueue.
	 */
	private int inputIndex;
	/**
	 * Number of buffered events. keyPressed and keyReleased drop events once it is 5, and
	 * handleInput sets it back to 0.
	 */
	private int inputCount;
	/**
	 * Five [kind, key] pairs: kind 0 is a press and 1 a release, and key has already been mapped
	 * by KeyMap.mapKeyCode.
	 */
	private int[][] inputQueue;
	/**
	 * Paging state shared by the instructions and credits screens. selectedIndex is the page shown
	 * and nextIndex the page being scrolled toward, or -1 for none. moveStep counts presses toward
	 * a page flip (0 to moveFrames). moveDirection is 2 while scrolling toward earlier pages and 0
	 * toward later ones.
	 */
	public int selectedIndex;
	public int nextIndex = -1;
	public int moveStep = 0;
	public int moveFrames = 0;
	public int moveDirection = 0;
	/**
	 * 1-based highlighted row of the main or pause menu list.
	 */
	public byte menuIndex; // 菜单指针
	/**
	 * Quit prompt choice; true highlights Yes and makes updateQuit leave for the title.
	 */
	public boolean quitConfirmed; // 确认退出
	private int yesWidth;
	private int noWidth;
	private int lineHeight;
	public boolean soundOn;
	public byte soundSetting;
	/**
	 * Changed in steps of 2, so the default 6 fills three of the five volume bars; 0 stops music
	 * when confirmed.
	 */
	public byte volume; // 声音大小(0-10)
	/**
	 * Set by enterGame when a new game starts; in this class it is cleared only by a confirmed
	 * quit. While set, menu screens draw over the play field, and entering state 4 resumes the
	 * game instead of restarting it.
	 */
	public static boolean inGame; // 游戏状态标志
	/**
	 * 0 shows the main list. 1 to 9 is a cell of the 3×3 level grid, numbered row by row, and 9 is
	 * the back cell.
	 */
	public byte gridCursor; // 选关箭头光标
	/**
	 * Two-byte record 1 of the store: [0] is the volume, and [1] is the progress compared with
	 * game.levelToValue to decide which levels are open.
	 */
	public byte[] savedData; // 保存的关卡信息
	private static long frameStartTime;
	public long elapsedTime;
	AnimationResource spriteSheet; // 动画精灵
	Sprite[] sprites; // 精灵群
	/**
	 * Row picked when the pause menu is confirmed; updateMenuTransition maps it to the next screen
	 * after the panel has closed.
	 */
	byte menuChoice = 1; // 主菜单项选择标记

	/**
	 * Builds shared helpers, enters full-screen mode and creates the game object up front. state
	 * -1 matches no exit case and nextState 0 is the logo, so the first loop pass simply enters
	 * the logo screen.
	 */
	public CinderellaCanvas(Main midlet, Display display) {

		this.display = display;
		this.midlet = midlet;
		state = -1;
		nextState = 0;
		prevState = -1;
		inputCount = 0;
		inputQueue = new int[5][2];
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		imageCache = new ImageCache();
		inGame = false;
		dialog = new TextBox();
		random = new Random();

		setFullScreenMode(true);
		soundSetting = 0;
		game = new GameScreen(this);
		// start() only sets the loop flags; run() does nothing until a thread executes it.
		start();
	}

	/**
	 * Drops image references before shutdown. The game object is released and cleared only when no
	 * game is in progress, so a running game keeps its resources.
	 */
	public void releaseAll() {
		if (!inGame && game != null) {
			game.releaseResources(true);
			game = null;
		}
		logoImage = null;
		titleImage = null;
		pressImage = null;
		bangImage = null;
		tileFrame1 = null;
		tileFrame2 = null;
		menuImage = null;
		backgroundImage = null;
		frameTop = null;
		frameBottom = null;
		frameLeft = null;
		frameRight = null;
		arrowLeft = null;
		arrowRight = null;
	}

	public void start() {
		running = true;
		paused = false;
	}

	public void stop() {
		running = false;
	}

	/**
	 * Called when the canvas is hidden: it freezes the loop through paused. During a game it
	 * clears the game's key flags, highlights the first pause row and requests the pause menu.
	 * Outside a game it stops the music playing on title, menu, instructions and credits.
	 */
	protected void hideNotify() {
		paused = true;
		if (inGame) {
			GameScreen.keyFlags = 0;
			menuIndex = 1;
			// Reads as: any screen other than play, or play while the game's curState is none of
			// loading, to-title, zoom-in or life-lost. In those four play phases no switch to the
			// menu is requested.
			if (state != 4
					|| (game.curState != GameConstants.PLAY_LOADING)
					&& (game.curState != GameConstants.PLAY_TO_TITLE)
					&& (game.curState != GameConstants.PLAY_ZOOM_IN)
					&& (game.curState != GameConstants.PLAY_LIFE_LOST)) {
				nextState = 3;
			}
		} else if ((state == 3 || state == 2
				|| state == 5 || state == 7)
				&& volume > 0) {
			musicPlayer.stopCurrent();
			musicPlayer.stopAndDeallocate();
		}
	}

	/**
	 * Restarts track 0 with play(-1) only on the screens where hideNotify stopped it, then clears
	 * paused so frame work resumes.
	 */
	protected void showNotify() {
		if (!inGame
				&& (state == 3 || state == 2
						|| state == 5 || state == 7)
				&& volume > 0) {
			musicPlayer.switchTo(0);
			musicPlayer.play(-1);
		}
		paused = false;
	}

	/**
	 * Each pass handles input first so handlers can set nextState. exitState and enterState then
	 * perform any switch before updateState, so a new screen is entered and updated in the same
	 * pass. serviceRepaints waits for paint to finish, and exceptions from it are ignored.
	 */
	public void run() {

		while (running) {
			if (!paused) {
				// Time is taken before any work, so the wait below covers input, logic and
				// painting together.
				frameStartTime = System.currentTimeMillis();
				handleInput(); // 输入处理
				exitState(); // 退出当前状态
				enterState(); // 进入新状态
				updateState(); // 当前状态更新主循环（游戏逻辑与动画逻辑）
				repaint();
				try {
					serviceRepaints();
				} catch (Exception e) {
				}

				// Busy-waits instead of sleeping. For example, if a pass took 25 ms in mode 2, the
				// loop yields for about 35 ms more to reach 60 ms.
				if (frameCapped) { // 按帧率模式等待到本帧最短时长

					if (frameRateMode == 2) {
						while (System.currentTimeMillis() - frameStartTime < 60L) {
							Thread.yield();
						}
					} else if (frameRateMode == 3) {
						while (System.currentTimeMillis() - frameStartTime < 20L) {
							Thread.yield();
						}
					} else
						while (System.currentTimeMillis() - frameStartTime < 100L) {
							Thread.yield();
						}
				}
			}
		}
	}

	/**
	 * While nextState is 4, the game's own enterState runs on every pass, before the no-change
	 * return, not only on the switch. On a real change, tick is reset, the new screen's enter
	 * method runs, and prevState records the screen being left.
	 */
	public void enterState() {
		if (nextState == 4 && game != null) {
			game.enterState();
		}
		if (nextState == state) {
			return;
		}
		CinderellaCanvas.tick = 0;
		switch (nextState) {
			case 0:
				beginLogo();
				break;
			case 1:
				beginLoading();
				break;
			case 2:
				enterTitle();
				break;
			case 3:
				enterMenu();
				break;
			case 4:
				enterGame();
				break;
			case 5:
				enterInstructions();
				break;
			case 6:
				enterVolume();
				break;
			case 7:
				enterCredits();
				break;
			case 8:
				enterQuit();
				break;
			case 9:
				enterEnding();
				break;
		}
		// prevState must read the old state before it is overwritten; the quit prompt returns to
		// it.
		prevState = state;
		state = nextState;
	}

	/**
	 * Advances tick, wrapping from 2520 to 0, then runs the current screen's per-frame logic.
	 */
	public void updateState() {
		if (CinderellaCanvas.tick < 2520) {
			CinderellaCanvas.tick++;
		} else {
			CinderellaCanvas.tick = 0;
		}
		switch (state) {
			case 0:
				updateLogo();
				break;
			case 1:
				updateLoading();
				break;
			case 2:
				updateTitle();
				break;
			case 3:
				updateMenuTransition();
				break;
			case 4:
				updateGame();
				break;
			case 5:
				updateInstructions();
				break;
			case 6:
				updateVolume();
				break;
			case 7:
				updateCredits();
				break;
			case 8:
				updateQuit();
				break;
			case 9:
				updateEnding();
				break;
		}
	}

	protected void paint(Graphics g) {
		// The clip is reset before each screen paints, because drawSlidingPanel narrows it during
		// a paint.
		g.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
		switch (state) {
			case 0:
				paintLogo(g);
				break;
			case 1:
				paintLoading(g);
				break;
			case 2:
				paintTitle(g);
				break;
			case 3:
				paintMenu(g);
				break;
			case 4:
				paintGame(g);
				break;
			case 5:
				paintInstructions(g);
				break;
			case 6:
				paintVolume(g);
				break;
			case 7:
				paintCredits(g);
				break;
			case 8:
				paintQuit(g);
				break;
			case 9:
				paintEnding(g);
				break;
		}
	}

	/**
	 * Runs before enterState in each pass, so the old screen's exit method is chosen while state
	 * still holds it; nothing happens when no change is pending.
	 */
	public void exitState() {
		if (nextState == state) {
			return;
		}
		switch (state) {
			case 0:
				exitLogo();
				break;
			case 1:
				exitLoading();
				break;
			case 2:
				exitTitle();
				break;
			case 3:
				exitMenu();
				break;
			case 4:
				exitGame();
				break;
			case 5:
				exitInstructions();
				break;
			case 6:
				exitVolume();
				break;
			case 7:
				exitCredits();
				break;
			case 8:
				exitQuit();
				break;
			case 9:
				exitEnding();
				break;
		}
	}

	/**
	 * Runs on the UI thread. It is synchronized with handleInput, so no event is added while the
	 * loop drains and resets the queue. Events beyond the fifth in one frame are dropped.
	 */
	public synchronized void keyPressed(int keyCode) {
		if (inputCount < 5) {
			inputQueue[inputCount][0] = 0;
			inputQueue[inputCount++][1] = KeyMap.mapKeyCode(keyCode);
		}
	}

	/**
	 * Same as keyPressed but tagged 1, so handlers receive it as a release.
	 */
	public synchronized void keyReleased(int keyCode) {
		if (inputCount < 5) {
			inputQueue[inputCount][0] = 1;
			inputQueue[inputCount++][1] = KeyMap.mapKeyCode(keyCode);
		}
	}

	/**
	 * Dispatches buffered events in arrival order to the current screen's handlers. Loading (1)
	 * and ending (9) have no case, so their events are discarded when inputCount is reset. A
	 * handler that sets nextState does not change which handler gets later events of the same
	 * batch.
	 */
	public synchronized void handleInput() {
		inputIndex = 0;
		switch (state) {
			case 0:
				while (inputIndex < inputCount) {
					if (inputQueue[inputIndex][0] == 0) {
						onLogoKeyPressed(inputQueue[inputIndex++][1]);
					} else {
						onLogoKeyReleased(inputQueue[inputIndex++][1]);
					}
				}
				break;
			case 2:
				while (inputIndex < inputCount) {
					if (inputQueue[inputIndex][0] == 0) {
						onTitleKeyPressed(inputQueue[inputIndex++][1]);
					} else {
						onTitleKeyReleased(inputQueue[inputIndex++][1]);
					}
				}
				break;
			case 3:
				while (inputIndex < inputCount) {
					if (inputQueue[inputIndex][0] == 0) {
						onMenuKeyPressed(inputQueue[inputIndex++][1]);
					} else {
						onMenuKeyReleased(inputQueue[inputIndex++][1]);
					}
				}
				break;
			case 4:
				while (inputIndex < inputCount) {
					if (inputQueue[inputIndex][0] == 0) {
						onGameKeyPressed(inputQueue[inputIndex++][1]);
					} else {
						onGameKeyReleased(inputQueue[inputIndex++][1]);
					}
				}
				break;
			case 5:
				while (inputIndex < inputCount) {
					if (inputQueue[inputIndex][0] == 0) {
						onInstructionsKeyPressed(inputQueue[inputIndex++][1]);
					} else {
						onInstructionsKeyReleased(inputQueue[inputIndex++][1]);
					}
				}
				break;
			case 6:
				while (inputIndex < inputCount) {
					if (inputQueue[inputIndex][0] == 0) {
						onVolumeKeyPressed(inputQueue[inputIndex++][1]);
					} else {
						onVolumeKeyReleased(inputQueue[inputIndex++][1]);
					}
				}
				break;
			case 7:
				while (inputIndex < inputCount) {
					if (inputQueue[inputIndex][0] == 0) {
						onCreditsKeyPressed(inputQueue[inputIndex++][1]);
					} else {
						onCreditsKeyReleased(inputQueue[inputIndex++][1]);
					}
				}
				break;
			case 8:
				while (inputIndex < inputCount) {
					if (inputQueue[inputIndex][0] == 0) {
						onQuitKeyPressed(inputQueue[inputIndex++][1]);
					} else {
						onQuitKeyReleased(inputQueue[inputIndex++][1]);
					}
				}
				break;
		}
		inputCount = 0;
	}

	//――――――――――――――――"开机阶段"――――――――――――――――――
	private void beginLogo() {
		CinderellaCanvas.timer = 0;
	}

	/**
	 * Loads the next logo image every 16 frames: timer 0 loads Logo1, 16 loads Logo2, 32 loads
	 * Logo3, and so on. The first name for which the cache returns null ends the logo screen and
	 * requests loading.
	 */
	private void updateLogo() {
		if ((CinderellaCanvas.timer & 15) == 0) {
			logoImage = imageCache.getImage("Logo"
					+ ((CinderellaCanvas.timer >> 4) + 1));
			if (logoImage == null) {
				nextState = 1;
			}
		}
		CinderellaCanvas.timer++;
	}

	private void paintLogo(Graphics g) {
		if (logoImage == null) {
			return;
		}
		g.setColor(0xffffff);
		g.fillRect(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
		// Subtraction binds before >>, so this is (240 - width) / 2; a 100-pixel-wide image lands
		// at x 70 on the 240×320 layout.
		g.drawImage(
				logoImage,
				240 - logoImage.getWidth() >> 1,
				320 - logoImage.getHeight() >> 1,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Releases the last logo image once loading takes over.
	 */
	private void exitLogo() {
		logoImage = null;
	}

	private void onLogoKeyPressed(int key) {
	}

	private void onLogoKeyReleased(int key) {
	}

	//―――――――――――――――――"加载阶段"――――――――――――――――――
	private void beginLoading() {
		// Two steps, because loadSave calls advanceLoading once before and once after reading the
		// record.
		loadTotal = 2;
		loadProgress = 0;
		loadBar = 0;
	}

	/**
	 * Loading finishes in a single pass: the record is read or created, then the title is
	 * requested for the next pass.
	 */
	private void updateLoading() {
		loadSave();
		nextState = 2;
	}

	private void paintLoading(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
		g.setFont(font);
		g.setColor(0xbbbbbb);
		g.drawString("Loading...", 120, 158, Graphics.HCENTER | Graphics.BOTTOM);
		g.setColor(0xffffff);
		// The outline is 216 pixels wide at x 12; the bar fills at most 212 columns from x 14,
		// leaving a 1-pixel gap on each side.
		g.drawRect(12, 162, 216, 12);
		for (int i = 0; i < loadBar; i++) {
			// Grey level for column i. (i & 63) repeats every 64 columns, and |32 - that| runs
			// from 32 down to 0 and back up. Times 4 plus 64 gives 192 at i = 0, 64 at i = 32 and
			// 188 at i = 63, so the bar shows repeating shaded bands.
			int k = 64 + (Math.abs(32 - (i & 63)) << 2);
			g.setColor(k, k, k);
			g.fillRect(14 + i, 164, 1, 9);
		}
	}

	private void exitLoading() {
	}

	public void advanceLoading() {
		loadProgress++;
		// Progress over total, scaled to 212 pixels: step 1 of 2 gives 106, and step 2 gives the
		// full 212.
		loadBar = loadProgress * 212 / loadTotal;
		repaint();
	}

	/**
	 * Reads record 1 of the "Game" store. A record of exactly two bytes supplies the volume and
	 * sound flag. Anything else is replaced by volume 6 and progress 0, written straight back, so
	 * later code can always index savedData[0] and [1].
	 */
	public void loadSave() {
		advanceLoading();
		recordStore = new RecordStore("Game");
		savedData = recordStore.readRecord(1); // 读出关卡所存信息
		if ((savedData != null) && (savedData.length == 2)) {// 如果数值满足条件
			volume = savedData[0];// 获取音量大小
			if (volume > 0) { // 如果不为0，则声音打开
				soundOn = true;
			} else { // 否则关闭
				soundOn = false;
			}
		} else {// 否则创建默认存档
			savedData = new byte[2];
			soundOn = true; // 使声音设置为开，音量设置为6
			volume = 6;
			savedData[0] = volume;
			savedData[1] = 0;
			recordStore.writeRecord(1, savedData);
		}
		advanceLoading();
	}

	//――――――――――――――――――"标题阶段"――――――――――――――――――
	private void enterTitle() {
		// 创建音乐与音效播放器
		musicPlayer = new SoundPlayer(1, 1);
		soundEffects = new SoundPlayer(0, 4);

		titleImage = imageCache.getImage("title");// 标题
		pressImage = imageCache.getImage("press");// 提示按键图片
		bangImage = imageCache.getImage("bang");// 静态方框
		tileFrame1 = imageCache.getImage("fangkuai1");// 动态方框1
		tileFrame2 = imageCache.getImage("fangkuai2");// 动态方框2
		menuImage = imageCache.getImage("menu");// 菜单图片
		backgroundImage = imageCache.getImage("beijing");// 背景
		frameTop = imageCache.getImage("k1");// 方框上边框
		frameBottom = imageCache.getImage("k2");// 方框下边框
		frameLeft = imageCache.getImage("k3");// 方框左边框
		frameRight = imageCache.getImage("k4");// 方框右边框
		arrowLeft = imageCache.getImage("jiantou1");// 左箭头
		arrowRight = imageCache.getImage("jiantou2");// 右箭头
		// Only slot 9, the strip scrolled on menu-type screens, is needed before Start; the other
		// slots stay null until the level grid opens.
		levelImages = new Image[10];
		levelImages[9] = imageCache.getImage(GameConstants.ENEMY_NAMES[9]);

		// 以下这句表示载入动画文件
		if (spriteSheet == null) {
			// The sheet survives re-entering the title; only enterGame releases it.
			spriteSheet = new AnimationResource(null);
		}
		// Both sprites use the one loaded sheet and start from the same point; they differ only in
		// cycleTicks (0 and 5).
		short[] arr12 = { 25 };
		sprites = new Sprite[2];
		spriteSheet.load(1, arr12);
		for (int i = 0; i < 2; i++) { // 动画精灵个数
			sprites[i] = new Sprite((short) 25, game);
			sprites[i].attach(spriteSheet);
			sprites[i].mode = 1;
			sprites[i].spawnX = 240;
			sprites[i].spawnY = 270;
			sprites[i].cycleTicks = i * 5;
			sprites[i].setAction(1);
		}

		// With volume 0 no player volume is set and no music starts.
		if (volume > 0) { // 如果音量不为0，那么播放背景音乐
			musicPlayer.setVolume(volume);
			soundEffects.setVolume(volume);
			// 播放歌曲，索引号为0
			musicPlayer.switchTo(0);
			musicPlayer.play(-1);
		}
	}

	private void updateTitle() {
	}

	private void paintTitle(Graphics g) {
		// Without a title image, a black screen with the word Title is drawn instead.
		if (titleImage == null) {
			g.setColor(0);
			g.fillRect(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
			g.setColor(0xffffff);
			g.drawString("Title",
					120,
					160,
					Graphics.BOTTOM | Graphics.HCENTER);
		} else {
			g.drawImage(
					titleImage,
					240 - titleImage.getWidth() >> 1,
					320 - titleImage.getHeight() >> 1,
					Graphics.TOP | Graphics.LEFT);
		}// 输出标题图片
		// The press prompt blinks: it is shown while tick % 10 is 0 to 4 and hidden for the next
		// five frames.
		if (tick % 10 < 5) {
			g.drawImage(
					pressImage,
					120,
					240,
					Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/**
	 * Both images are loaded again by enterTitle if the title is entered later.
	 */
	private void exitTitle() {
		// 释放引用
		titleImage = null;
		pressImage = null;
	}

	private void onTitleKeyPressed(int key) {// 按任意键进入主菜单
		// Key -1 is ignored; any other key opens the main menu with the first row highlighted.
		if (key == -1) {
		} else {
			menuIndex = 1;
			nextState = 3;
		}
	}

	private void onTitleKeyReleased(int key) {
	}

	//―――――――――――――――――――"主菜单"――――――――――――――――――――
	private void enterMenu() {
		// Hint icons are loaded on every menu entry, since enterGame drops backImage.
		okImage = imageCache.getImage("ok");
		backImage = imageCache.getImage("back");
		// When resuming from play, enterGame had dropped the panel edges, arrows and header, so
		// they are reloaded for the pause menu, and held-key flags are cleared. Outside a game,
		// title music restarts instead.
		if (inGame) {
			GameScreen.keyFlags = 0;
			frameTop = imageCache.getImage("k1");
			frameBottom = imageCache.getImage("k2");
			frameLeft = imageCache.getImage("k3");
			frameRight = imageCache.getImage("k4");
			arrowLeft = imageCache.getImage("jiantou1");
			arrowRight = imageCache.getImage("jiantou2");
			menuImage = imageCache.getImage("menu");
		} else if (volume > 0) {
			musicPlayer.switchTo(0);
			musicPlayer.play(-1);
		}
		// Starts the panel opening with a random shape. Only the pause menu draws the panel, but
		// the step counts up in both menus.
		frameRateMode = 2;
		transitionStep = 1;
		transitionStyle = (byte) (Math.abs(random.nextInt() % 3) + 1);
	}

	/**
	 * While opening, steps 1 to 6 each advance by one and return, so the panel rests fully open at
	 * 7. Closing starts at 8 from the pause menu's confirm and counts up to 14. It then resets to
	 * 0 and maps menuChoice: 1 to play, 2 to instructions, 3 to credits, 4 to volume and 5 to the
	 * quit prompt.
	 */
	private void updateMenuTransition() {
		if ((transitionStep > 0) && (transitionStep < transitionFrames)) {
			transitionStep++;
			return;
		}
		if (transitionStep > transitionFrames) {
			transitionStep++;
			if (transitionStep >= transitionFrames * 2) {
				transitionStep = 0;
				switch (menuChoice) {
					case 1:
						nextState = 4;
						break;
					case 2:
						nextState = 5;
						break;
					case 3:
						nextState = 7;
						break;
					case 4:
						nextState = 6;
						break;
					case 5:
						nextState = 8;
						break;
				}
			}
			return;
		}
	}

	// 所有页面细腻的展开关闭效果
	private void drawSlidingPanel(Graphics g, int x, int y, int fillColor,
			int step, int maxStep, int style) {
		int w = 66;// 方框宽度
		int h = 74;// 方框高度
		// Worked example at step 3 of 7: h·3/7 = 222/7 = 31 and w·3/7 = 198/7 = 28. In style 3
		// this puts the top edge at y + 43, the bottom edge at y + 105, the left edge at x + 38
		// and the right edge at x + 87.
		if (step < maxStep) {
			if (step == 0) {
				// At step 0 nothing is open: the empty clip hides the frame and anything the
				// caller draws next.
				g.setClip(0, 0, 0, 0);
				return;
			}
			if (style == 1) {
				// -1 means no fill. The menus over the play field pass 0 (black); the other
				// screens pass the background purple.
				if (fillColor != -1) {
					g.setColor(fillColor);
					g.fillRect(x + 7,
							y + h - h * step / maxStep + 9,
							126,
							(h * step / maxStep * 2 - 5));
				}
				g.drawImage(frameTop,
						x,
						y + h - h * step / maxStep,
						0);
				g.drawImage(frameBottom,
						x,
						y + h + h * step / maxStep,
						0);

				// Style 1 grows vertically at full width. The side images stay anchored at y + 14
				// while the clip spans only the opened height between the top and bottom edges, so
				// the sides are revealed rather than moved.
				g.setClip(x,
						y + h - h * step / maxStep + 14,
						7,
						h
								* step
								/ maxStep
								* 2
								- 14);
				g.drawImage(frameLeft,
						x,
						y + 14,
						0);

				g.setClip(x + 133,
						y + h - h * step / maxStep + 14,
						7,
						h
								* step
								/ maxStep
								* 2 - 14);
				g.drawImage(frameRight,
						x + 133,
						y + 14,
						0);

				// Leaves the clip on the interior between the moving edges for the caller's text.
				g.setClip(x + 10,
						y + h - h * step / maxStep + 9 + 5,
						118,
						h
								* step
								/ maxStep
								* 2 - 15);

			} else if (style == 2) {
				if (fillColor != -1) {
					g.setColor(fillColor);
					g.fillRect(
							x + w - w * step / maxStep + 7,
							y + 10,
							w * step / maxStep * 2 - 7,
							142);
				}
				// Style 2 grows horizontally at full height: the side images move outward with the
				// step.
				g.drawImage(frameLeft,
						x + w - w * step / maxStep,
						y + 14,
						0);

				g.drawImage(frameRight,
						x + w + w * step / maxStep - 7,
						y + 14,
						0);

				// The top edge is drawn in two halves. The left half is anchored at the moving
				// left edge and clipped to the left of the centre. The right half is anchored by
				// its right end (TOP|RIGHT) at the moving right edge and clipped from the centre.
				// Both end pieces of the image therefore stay visible as the panel narrows.
				g.setClip(x + w - w * step / maxStep,
						y,
						w * step / maxStep,
						14);

				g.drawImage(frameTop,
						x + w - w * step / maxStep,
						y,
						0);

				g.setClip(x + w, y, w
						* step / maxStep, 14);

				g.drawImage(frameTop,
						x + w + w * step / maxStep,
						y, Graphics.TOP
								| Graphics.RIGHT);
				g.setClip(x + w - w
						* step / maxStep,
						y + 149,
						w * step
								/ maxStep, 10);

				g.drawImage(frameBottom,
						x + w - w * step / maxStep,
						y + 149,
						0);

				g.setClip(x + w, y + 149,
						w * step / maxStep, 10);

				g.drawImage(frameBottom,
						x + w + w * step / maxStep,
						y + 149,
						Graphics.TOP | Graphics.RIGHT);
				// At small steps the interior width goes negative; step 1 gives 9·2 - 20 = -2, so
				// a zero width is used instead.
				if ((w * step / maxStep * 2 - 20) > 0) {
					g.setClip(
							x + w - w * step / maxStep + 10,
							y + 15,
							w * step / maxStep * 2 - 20,
							132);
				} else
					g.setClip(
							x + w - w * step / maxStep + 10,
							y + 15,
							0,
							132);
			} else if (style == 3) {
				if (fillColor != -1) {
					g.setColor(fillColor);
					g.fillRect(
							x + w - w * step / maxStep + 7,
							y + h - h * step / maxStep + 9,
							(w * step / maxStep * 2 - 7),
							(h * step / maxStep * 2 - 5));
				}

				// Style 3 combines both: the top and bottom edges are split in halves as in style
				// 2 and placed at the moving heights, and the sides are clipped to the opened
				// height as in style 1.
				g.setClip(x + w - w * step / maxStep, y + h - h * step / maxStep,
						w * step / maxStep, 14);

				g.drawImage(frameTop,
						x + w - w * step / maxStep, y + h - h * step / maxStep,
						0);

				g.setClip(x + w, y + h - h * step / maxStep, w * step / maxStep, 14);

				g.drawImage(frameTop,
						x + w + w * step / maxStep, y + h - h * step / maxStep,
						Graphics.TOP | Graphics.RIGHT);

				g.setClip(x + w - w * step / maxStep, y + h + h * step / maxStep,
						w * step / maxStep, 10);

				g.drawImage(frameBottom,
						x + w - w * step / maxStep,
						y + h + h * step / maxStep,
						0);
				g.setClip(x + w, y + h + h * step / maxStep,
						w * step / maxStep, 10);

				g.drawImage(
						frameBottom,
						x + w + w * step / maxStep,
						y + h + h * step / maxStep,
						Graphics.TOP | Graphics.RIGHT);

				g.setClip(x + w - w * step / maxStep,
						y + h - h * step / maxStep + 14,
						7,
						h * step / maxStep * 2 - 14);

				g.drawImage(frameLeft,
						x + w - w * step / maxStep, y + 14,
						0);

				g.setClip(x + w + w * step / maxStep - 7,
						y + h - h * step / maxStep + 14,
						7,
						h * step / maxStep * 2 - 14);

				g.drawImage(frameRight,
						x + w + w * step / maxStep - 7,
						y + 14,
						0);

				if ((w * step / maxStep * 2 - 20) > 0) {
					g.setClip(
							x + w - w * step / maxStep + 10,
							y + h - h * step / maxStep + 14,
							w * step / maxStep * 2 - 20,
							h * step / maxStep * 2 - 15);
				} else
					g.setClip(
							x + w - w * step / maxStep + 10,
							y + h - h * step / maxStep + 14,
							0,
							h * step / maxStep * 2 - 15);
			}
		} else {
			// Fully open (step at or past maxStep): fill and all four edges go in their final
			// places, and the clip is left as the caller set it.
			if (fillColor != -1) {
				g.setColor(fillColor);
				g.fillRect(x + 7, y + 9, 126, 142);
			}

			g.drawImage(frameTop,
					x, y,
					0);
			g.drawImage(frameBottom,
					x, y + 149,
					0);
			g.drawImage(frameLeft,
					x, y + 14,
					0);
			g.drawImage(frameRight,
					x + 133,
					y + 14,
					0);
		}
	}

	/**
	 * Draws one of three views. In a game it draws the pause menu over the frozen play field.
	 * Otherwise it draws the main list, or the level grid when gridCursor is not 0, both over the
	 * scrolling background.
	 */
	private void paintMenu(Graphics g) {// 主菜单文字项颜色
		// Indexed by distance from the highlighted row minus 1: distance 1 uses the first colour
		// and distance 4 the last. Lists therefore need at most five rows.
		int textColors[] = { 0xA68847, 0x7B5D39, 0x5D3C14, 0x4A3821 };
		if (gridCursor == 0) {
			if (inGame) { // 游戏暂停进入菜单
				int dx = 50;
				int dy = 80;
				game.paintPlay(g);
				g.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
				// While closing, the step is mirrored so the panel folds back; transitionStep 10
				// is drawn as 7 - 3 = 4.
				if (transitionStep > transitionFrames) {
					drawSlidingPanel(g,
							dx,
							dy,
							0,
							transitionFrames
									- (transitionStep - transitionFrames),
							transitionFrames,
							transitionStyle);
				} else {
					drawSlidingPanel(g,
							dx,
							dy,
							0,
							transitionStep,
							transitionFrames,
							transitionStyle);
				}
				// The clip left by drawSlidingPanel still applies to these rows, so they show only
				// inside the opened panel.
				for (byte k = 0; k < GameText.PAUSE_MENU_ITEMS.length; k++) {
					if ((menuIndex - 1) == k) {
						g.setColor(0xffdf7f);
						g.drawString(GameText.PAUSE_MENU_ITEMS[k],
								120,
								105 + k * 21,
								Graphics.TOP | Graphics.HCENTER);
						// Arrow pulse over tick % 8: the arrows move 2, 4, 6, 8, 6, 4, 2 and 0
						// pixels outward from x dx + 10 and dx + 115, one offset per frame.
						if (tick % 8 < 1) {
							g.drawImage(arrowLeft,
									dx + 10 - 2,
									100 + k * 21 + 1,
									0);
							g.drawImage(arrowRight,
									dx + 115 + 2,
									100 + k * 21 + 1,
									0);
						} else if (tick % 8 < 2) {
							g.drawImage(arrowLeft,
									dx + 10 - 4,
									100 + k * 21 + 1,
									0);
							g.drawImage(arrowRight,
									dx + 115 + 4,
									100 + k * 21 + 1,
									0);
						} else if (tick % 8 < 3) {
							g.drawImage(arrowLeft,
									dx + 10 - 6,
									100 + k * 21 + 1,
									0);
							g.drawImage(arrowRight,
									dx + 115 + 6,
									100 + k * 21 + 1,
									0);
						} else if (tick % 8 < 4) {
							g.drawImage(arrowLeft,
									dx + 10 - 8,
									100 + k * 21 + 1,
									0);
							g.drawImage(arrowRight,
									dx + 115 + 8,
									100 + k * 21 + 1,
									0);
						} else if (tick % 8 < 5) {
							g.drawImage(arrowLeft,
									dx + 10 - 6,
									100 + k * 21 + 1,
									0);
							g.drawImage(arrowRight,
									dx + 115 + 6,
									100 + k * 21 + 1,
									0);
						} else if (tick % 8 < 6) {
							g.drawImage(arrowLeft,
									dx + 10 - 4,
									100 + k * 21 + 1,
									0);
							g.drawImage(arrowRight,
									dx + 115 + 4,
									100 + k * 21 + 1,
									0);
						} else if (tick % 8 < 7) {
							g.drawImage(arrowLeft,
									dx + 10 - 2,
									100 + k * 21 + 1,
									0);
							g.drawImage(arrowRight,
									dx + 115 + 2,
									100 + k * 21 + 1,
									0);
						} else {
							g.drawImage(arrowLeft,
									dx + 10,
									100 + k * 21 + 1,
									0);
							g.drawImage(arrowRight,
									dx + 115,
									100 + k * 21 + 1,
									0);
						}
					} else {
						// Example: with menuIndex 1 and k = 3, the distance is 3, so colour index
						// 2 is used.
						g.setColor(textColors[Math.abs(menuIndex - 1 - k) - 1]);
						g.drawString(GameText.PAUSE_MENU_ITEMS[k],
								120,
								105 + k * 21,
								Graphics.TOP | Graphics.HCENTER);
					}
				}
				// The back hint is drawn only while no screen change is pending.
				if (nextState == 3) {
					DrawUtil.drawHintIcon(g,
							backImage,
							2);
				}

			} else {
				g.setColor(0x54197b);
				g.fillRect(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
				// Copies of the background strip are spaced 70 pixels apart and shifted 2 pixels
				// per tick. tick % 35 · 2 runs from 0 to 68, so the shift wraps after exactly one
				// spacing.
				for (int j = 0; j < 5; j++) {
					g.drawImage(backgroundImage,
							j * 70 - CinderellaCanvas.tick % 35 * 2,
							276,
							0);
				}
				// Nine copies of slot 9 are spaced 32 pixels apart and shifted 1 pixel per tick,
				// wrapping every 32 ticks.
				for (int j = 0; j < 9; j++) {
					g.drawImage(levelImages[9],
							j * 32 - CinderellaCanvas.tick % 32,
							0,
							0);
				}
				g.drawImage(menuImage,
						120,
						10,
						Graphics.TOP | Graphics.HCENTER);
				int dx = 63;
				int dy = 103;
				// Sprites are advanced inside paint, so their animation steps once per repaint.
				for (int i = 0; i < 2; i++) {
					sprites[i].update();
					sprites[i].draw(g, 0, 0);
				}
				g.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
				int dx1 = 50;
				int dy1 = 80;
				// Main rows start at y 85, 20 pixels higher than the pause rows, and the arrows
				// rest at x 60 and 165.
				for (byte k = 0; k < GameText.MAIN_MENU_ITEMS.length; k++) {

					if ((menuIndex - 1) == k) {

						g.setColor(0xffdf7f);
						g.drawString(
								GameText.MAIN_MENU_ITEMS[k],
								120,
								85 + k * 21,
								Graphics.TOP | Graphics.HCENTER);
						if (tick % 8 < 1) {
							g.drawImage(arrowLeft,
									dx1 + 10 - 2,
									80 + k * 21 + 1,
									0);
							g.drawImage(arrowRight,
									dx1 + 115 + 2,
									80 + k * 21 + 1,
									0);
						} else if (tick % 8 < 2) {
							g.drawImage(arrowLeft,
									dx1 + 10 - 4,
									80 + k * 21 + 1,
									0);
							g.drawImage(arrowRight,
									dx1 + 115 + 4,
									80 + k * 21 + 1,
									0);
						} else if (tick % 8 < 3) {
							g.drawImage(arrowLeft,
									dx1 + 10 - 6,
									80 + k * 21 + 1,
									0);
							g.drawImage(arrowRight,
									dx1 + 115 + 6,
									80 + k * 21 + 1,
									0);
						} else if (tick % 8 < 4) {
							g.drawImage(arrowLeft,
									dx1 + 10 - 8,
									80 + k * 21 + 1,
									0);
							g.drawImage(arrowRight,
									dx1 + 115 + 8,
									80 + k * 21 + 1,
									0);
						} else if (tick % 8 < 5) {
							g.drawImage(arrowLeft,
									dx1 + 10 - 6,
									80 + k * 21 + 1,
									0);
							g.drawImage(arrowRight,
									dx1 + 115 + 6,
									80 + k * 21 + 1,
									0);
						} else if (tick % 8 < 6) {
							g.drawImage(arrowLeft,
									dx1 + 10 - 4,
									80 + k * 21 + 1,
									0);
							g.drawImage(arrowRight,
									dx1 + 115 + 4,
									80 + k * 21 + 1,
									0);
						} else if (tick % 8 < 7) {
							g.drawImage(arrowLeft,
									dx1 + 10 - 2,
									80 + k * 21 + 1,
									0);
							g.drawImage(arrowRight,
									dx1 + 115 + 2,
									80 + k * 21 + 1,
									0);
						} else {
							g.drawImage(arrowLeft,
									dx1 + 10,
									80 + k * 21 + 1,
									0);
							g.drawImage(arrowRight,
									dx1 + 115,
									80 + k * 21 + 1,
									0);
						}
					} else {
						g.setColor(textColors[
									Math.abs(menuIndex - 1 - k) - 1]);
						g.drawString(
								GameText.MAIN_MENU_ITEMS[k],
								120,
								85 + k * 21,
								Graphics.TOP | Graphics.HCENTER);
					}
				}
			}
		} else {
			g.setColor(0x54197b);
			g.fillRect(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);

			for (int k = 0; k < 5; k++) {
				g.drawImage(
						backgroundImage,
						k * 70 - CinderellaCanvas.tick % 35 * 2,
						276,
						0);
			}
			for (int m = 0; m < 9; m++) {
				g.drawImage(levelImages[9],
						m * 32 - CinderellaCanvas.tick % 32,
						0,
						0);
			}
			g.drawImage(menuImage,
					120,
					10,
					Graphics.TOP | Graphics.HCENTER);
			int dx = 45;
			int dy = 85;
			for (int i = 0; i < 2; i++) {
				sprites[i].update();
				sprites[i].draw(g, 0, 0);
			}
			g.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
			// Cells 0 to 8 sit three per row, 50 pixels apart. Cell 5 is in column 2, row 1, at
			// (dx + 100, dy + 50). Pictures are centred 17 and 18 pixels into the cell.
			for (byte cell = 0; cell < 9; cell++) {
				g.drawImage(tileFrame1,
						dx + cell % 3 * 50,
						dy + cell / 3 * 50,
						0);
				// Cell 8 (cursor 9) is the back cell and always shows slot 8. Every other cell
				// shows its picture only when savedData[1] reaches levelToValue(cell + 1), and the
				// lock image otherwise.
				if (cell == 8) {
					g.drawImage(
						levelImages[8],
						dx + cell % 3 * 50 + 17,
						dy + cell / 3 * 50 + 18,
						Graphics.VCENTER | Graphics.HCENTER);
				} else if (savedData[1] >= game.levelToValue(
										(byte) (cell + 1))) {
					g.drawImage(levelImages[cell],
						dx + cell % 3 * 50 + 17,
						dy + cell / 3 * 50 + 18,
						Graphics.VCENTER | Graphics.HCENTER);
				} else {
					g.drawImage(bangImage,
						dx + cell % 3 * 50 + 17,
						dy + cell / 3 * 50 + 18,
						Graphics.VCENTER | Graphics.HCENTER);
				}
			}
			// Wobble for the selected cell: every two frames the offset steps through (0,-1),
			// (1,-1), (1,0) and (0,0).
			int i = 0;
			int k = 0;
			switch (CinderellaCanvas.tick % 8) {
				case 0:
				case 1:
					i = 0;
					k = -1;
					break;
				case 2:
				case 3:
					i = 1;
					k = -1;
					break;
				case 4:
				case 5:
					i = 1;
					k = 0;
					break;
				case 6:
				case 7:
					i = 0;
					k = 0;
					break;
			}
			// The highlight frame is drawn 7 pixels up and left of the selected cell, and the cell
			// picture is redrawn on top with the same wobble.
			g.drawImage(tileFrame2,
					dx + (gridCursor - 1) % 3 * 50 - 7 + i,
					dy + (gridCursor - 1) / 3 * 50 - 7 + k,
					0);
			if ((gridCursor - 1) == 8) {
				g.drawImage(levelImages[8],
						dx + (gridCursor - 1) % 3 * 50 + 17 + i,
						dy + (gridCursor - 1) / 3 * 50 + 18 + k,
						Graphics.VCENTER | Graphics.HCENTER);
			} else if (savedData[1] >= game.levelToValue(gridCursor)) {
				g.drawImage(levelImages[gridCursor - 1],
						dx + (gridCursor - 1) % 3 * 50 + 17 + i,
						dy + (gridCursor - 1) / 3 * 50 + 18 + k,
						Graphics.VCENTER | Graphics.HCENTER);
			} else {
				g.drawImage(bangImage,
						dx + (gridCursor - 1) % 3 * 50 + 17 + i,
						dy + (gridCursor - 1) / 3 * 50 + 18 + k,
						Graphics.VCENTER | Graphics.HCENTER);
			}
		}
		// The OK hint is shown on every menu view while no screen change is pending.
		if (nextState == 3) {
			DrawUtil.drawHintIcon(g,
					okImage,
					1);
		}
	}

	/**
	 * Restores the 100 ms frame time replaced by enterMenu's mode 2.
	 */
	private void exitMenu() {
		frameRateMode = 1;
	}

	private void onMenuKeyPressed(int key) {
		// Keys as used here: 2 up, 8 down, 4 left, 6 right, 9 back and 10 confirm. In the grid,
		// moves skip cells whose level is still locked.
		switch (key) {
			case 8:
				if (inGame) {
					if (menuIndex < GameText.PAUSE_MENU_ITEMS.length) {
						menuIndex++;
					} else {
						menuIndex = 1;
					}
				} else {
					if (gridCursor != 0) {
						// Down moves one row, wrapping: 8 goes to 2, 9 to 3 and 2 to 5.
						if (gridCursor > 6) { // 从最后一行绕回第一行
							gridCursor -= 6;
						} else { // 下移一行
							gridCursor += 3;
						}
						// If the new cell is locked, the cursor steps left along the row; reaching
						// the first column while still locked jumps to the back cell. Example: 2
						// goes to 5; 5 is locked so it goes to 4; 4 is locked and in the first
						// column, so it goes to 9.
						for (int k = 0; k < 3; k++) {
							if (savedData[1] < game.levelToValue(gridCursor)) {
								// 这个if语句块的主要目的就是保证不能选择数字比savedData数组中
								// 第二个位置的数字大的关卡，这是由选关箭头不能移向等级不够的关卡保证的
								if (gridCursor % 3 == 1) {
									if (savedData[1] < game
											.levelToValue(gridCursor)) {
										gridCursor = 9;
									}
									break;
								}
								gridCursor--;
							}
						}
					} else {
						if (menuIndex < GameText.MAIN_MENU_ITEMS.length) {
							menuIndex++;
						} else {
							menuIndex = 1;
						}
					}
				}
				break;
			case 4:
				// Left moves to the previous cell, wrapping from 1 to 9. Up to 8 further steps
				// left, wrapping the same way, continue until savedData[1] reaches the cell's
				// value.
				if (gridCursor != 0) {
					gridCursor--;
					if (gridCursor < 1) {
						gridCursor = 9;
					}
					for (int k = 0; k < 8; k++) {
						if (savedData[1] < game.levelToValue(gridCursor)) {
							gridCursor--;
							if (gridCursor < 1) {
								gridCursor = 9;
								continue;
							}
						} else {
							break;
						}
					}
				}
				break;
			case 2:
				if (inGame) {
					if (menuIndex > 1) {
						menuIndex--;
					} else {
						menuIndex = (byte) GameText.PAUSE_MENU_ITEMS.length;
					}
				} else {
					if (gridCursor != 0) {
						// Up moves one row, wrapping: 1 goes to 7 and 5 goes to 2.
						if (gridCursor < 4) { // 从第一行绕到最后一行
							gridCursor += 6;
						} else { // 上移一行
							gridCursor -= 3;
						}
						// If the new cell is locked, a bottom-row cell (7 to 9) jumps straight to
						// 9; otherwise the cursor steps to lower-numbered cells. Example: 1 goes
						// to 7, and a locked 7 goes to 9.
						for (int n = 0; n < 8; n++) {
							if (savedData[1] < game.levelToValue(gridCursor)) {
								if (gridCursor > 6) {
									gridCursor = 9;
									break;
								}
								gridCursor--;
							} else {
								break;
							}
						}
					} else {
						if (menuIndex > 1) {
							menuIndex--;
						} else {
							menuIndex = (byte) GameText.MAIN_MENU_ITEMS.length;
						}
					}
				}
				break;
			case 6:
				// Right moves to the next cell, wrapping from 9 to 1; a locked cell sends the
				// cursor to the back cell.
				if (gridCursor != 0) {
					gridCursor++;
					if (gridCursor > 9) {
						gridCursor = 1;
					}
					if (savedData[1] < game.levelToValue(gridCursor)) {
						gridCursor = 9; // 未解锁则跳到返回格
					}
				}
				break;
			case 9:
				// Back during a game resumes play at once; enterGame sees inGame and keeps the
				// current game.
				if (inGame) {
					nextState = 4;
				}
				break;
				// 确认键
			case 10:
				if (gridCursor == 0) {
					// The pause menu acts only when the panel is fully open. It starts the closing
					// half and remembers the row, and updateMenuTransition switches screens once
					// the panel has closed.
					if (inGame) {
						if (transitionStep == transitionFrames) {
							transitionStyle = (byte) (Math.abs(random
									.nextInt() % 3) + 1);
							transitionStep = (byte) (transitionFrames + 1);
							menuChoice = menuIndex;
						}
					} else {
						// The main list switches screens at once, without a panel; Exit (5) goes
						// straight to the ending screen, not to the quit prompt.
						switch (menuIndex) {
							case 1:// 开始
								// Start opens the grid on cell 1, swaps the header to the level
								// title and loads all ten slots.
								gridCursor = 1;
								menuImage = imageCache.getImage("level");
								for (int i3 = 0; i3 < 10; i3++) {
									levelImages[i3] = imageCache
											.getImage(GameConstants.ENEMY_NAMES[i3]);
								}
								break;
							case 2:// 说明
								nextState = 5;
								break;
							case 3:// 版权
								nextState = 7;
								break;
							case 4:// 音量
								nextState = 6;
								break;
							case 5:// 退出
								nextState = 9;
								break;
						}
					}
				} else {
					// The back cell returns to the main list and restores its header; an open
					// level stops the menu music and starts play.
					if (gridCursor == 9) {
						gridCursor = 0;
						menuImage = imageCache.getImage("menu");
					} else if (savedData[1] >= game.levelToValue(gridCursor)) {
						try {
							musicPlayer.stopCurrent();
							musicPlayer.stopAndDeallocate();
						} catch (Exception e) {
							// Failures while stopping music are printed and do not block the
							// switch to play.
							e.printStackTrace();
						}
						nextState = 4;
					}
				}
				break;
		}
	}

	private void onMenuKeyReleased(int key) {
	}

	//―――――――――――――――――――――"进入游戏"――――――――――――――――――――
	private void enterGame() {
		// Menu art, sprites and the sprite sheet are dropped on every entry, including a resume,
		// because the pause menu reloads what it needs. On a resume, inGame is already set and the
		// running game is kept. Otherwise the existing game is released and re-initialised, or a
		// new one is created, before its enterState runs and inGame is set.
		bangImage = null;
		tileFrame1 = null;
		tileFrame2 = null;
		menuImage = null;
		backgroundImage = null;
		frameTop = null;
		frameBottom = null;
		frameLeft = null;
		frameRight = null;
		arrowLeft = null;
		arrowRight = null;
		if (spriteSheet != null) {
			spriteSheet.release();
			spriteSheet = null;
		}
		backImage = null;
		levelImages = null;
		sprites = null;

		if (inGame) { // 从暂停菜单返回时继续当前游戏
			return;
		}

		if (game != null) {
			game.releaseResources(false);
			game.initScene(false);
		} else {
			game = new GameScreen(this);
		}
		game.enterState();
		inGame = true;
	}

	private void updateGame() {
		// Play's per-frame logic is the game's exitState, called on every pass while this state is
		// current.
		game.exitState();
	}

	private void paintGame(Graphics g) {
		game.render(g);
	}

	private void exitGame() {
		// Leaving play for a pause screen keeps the game's resources; they are released only once
		// inGame has been cleared.
		if (inGame) {
			return;
		}
		if (game != null) {
			game.releaseResources(false);
		}
	}

	private void onGameKeyPressed(int key) {
		game.onKeyPressed(key);
	}

	private void onGameKeyReleased(int key) {
		game.onKeyReleased(key);
	}

	//――――――――――――――――――"游戏说明"――――――――――――――――――
	private void enterInstructions() {
		// Opens the panel and sets paging to page 0, with page 1 as the target in the backward
		// direction (2); the first down press turns it forward.
		transitionStep = 1;
		transitionStyle = (byte) (Math.abs(random.nextInt() % 3) + 1);
		frameRateMode = 2;
		selectedIndex = 0;
		nextIndex = 1;
		moveStep = 0;
		moveFrames = 7;
		moveDirection = 2;

		dialog.setSize(120, 135);
		dialog.setText("[Instroction]/n"
				+ "Beautiful and kind-hearted Cinderella lives a hard life under the control of her wicked stepmother. One day it is announced that the king will hold a ball to choose a wife for his son the prince. Cinderella works hard to make it to the ball with the help of her Fairy Godmother."
				+ "/n/n" + "/n[Controls]/n" + "Left Softkey--Menu/Select/n"
				+ "Right Softkey--Back/n" + "[4]/[6]--Move Left/Right/n"
				+ "[2]--Jump (Soft press: jump-toggle,Hard press: Jump)/n"
				+ "[5]-- Cast a spell");
		dialog.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	}

	/**
	 * Same panel cycle as the menu: it opens to step 7, and closing, started by key 9 or 10, ends
	 * on the main or pause menu.
	 */
	private void updateInstructions() {
		if ((transitionStep > 0) && (transitionStep < transitionFrames)) {
			transitionStep++;
			return;
		}
		if (transitionStep > transitionFrames) {
			transitionStep++;
			if (transitionStep >= transitionFrames * 2) {
				transitionStep = 0;
				nextState = 3;
			}
			return;
		}
	}

	private void paintInstructions(Graphics g) {
		int dx = 50;
		int dy = 80;
		// During a game the panel is black over the play field; otherwise it is purple over the
		// scrolling background.
		if (inGame) {
			game.paintPlay(g);
			g.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
			if (transitionStep > transitionFrames) {
				drawSlidingPanel(
						g,
						dx,
						dy,
						0,
						transitionFrames
								- (transitionStep - transitionFrames),
						transitionFrames,
						transitionStyle);
			} else {
				drawSlidingPanel(
						g,
						dx,
						dy,
						0,
						transitionStep,
						transitionFrames,
						transitionStyle);
			}
		} else {
			g.setColor(0x54197b);
			g.fillRect(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
			for (int k = 0; k < 5; k++) {
				g.drawImage(backgroundImage,
						k * 70 - CinderellaCanvas.tick % 35 * 2,
						276,
						0);
			}
			for (int k = 0; k < 9; k++) {
				g.drawImage(levelImages[9],
						k * 32 - CinderellaCanvas.tick % 32,
						0,
						0);
			}
			if (transitionStep > transitionFrames) {
				drawSlidingPanel(
						g,
						dx,
						dy,
						0x54197b,
						transitionFrames
								- (transitionStep - transitionFrames),
						transitionFrames,
						transitionStyle);
			} else {
				drawSlidingPanel(
						g,
						dx,
						dy,
						0x54197b,
						transitionStep,
						transitionFrames,
						transitionStyle);
			}
		}

		// Fully open: the clip is set to the dialog, 16 pixels shorter unless the last page is
		// shown at rest, which leaves room for the down indicator.
		if (transitionStep == transitionFrames) {
			if ((selectedIndex == dialog.getPageCount() - 1) && (moveStep == 0)) {
				g.setClip(dx + 14, dy + 15, dialog.width, dialog.height);
			} else {
				g.setClip(dx + 14, dy + 15, dialog.width, dialog.height - 16);
			}
			dialog.drawPage(g,
					dx + 14,
					dy + 15,
					0xffdf7f,
					-1,
					selectedIndex,
					nextIndex,
					moveStep,
					moveFrames,
					moveDirection,
					false,
					false);
			g.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
			// Down indicator: lines fan from (124, dy + 144) to x 120 + k at dy + 138. With p =
			// tick & 7, k runs from |4 - p| to 8 - |4 - p|. So p = 4 draws nine lines and p = 0
			// draws one, pulsing every 8 frames.
			if ((selectedIndex != (dialog.getPageCount() - 1)) || (moveStep != 0)) {
				g.setColor(0xffc8c8);
				for (int k = Math.abs(4 - (CinderellaCanvas.tick & 7)); k < 9 - Math
						.abs(4 - (CinderellaCanvas.tick & 7)); k++) {
					g.drawLine(124, dy + 144, 120 + k, dy + 138);
				}
			}
		} else {
			// While opening or closing, the page is drawn under the clip that drawSlidingPanel
			// left.
			dialog.drawPage(g,
					dx + 14,
					dy + 15,
					0xffdf7f,
					-1,
					selectedIndex,
					nextIndex,
					moveStep,
					moveFrames,
					moveDirection,
					false,
					false);
		}
		if (nextState == 5) {
			DrawUtil.drawHintIcon(g,
					backImage,
					2);
			DrawUtil.drawHintIcon(g,
					okImage,
					1);
		}
	}

	private void exitInstructions() {
		frameRateMode = 1;
	}

	/**
	 * Pages scroll by presses: moveStep counts toward moveFrames (7), and at 7 the page flips and
	 * the count restarts. Pressing the other direction first counts moveStep back down; at 0 or -1
	 * the direction flips and the target becomes the neighbouring page. Example from page 0 at
	 * rest: down makes moveStep -1, which flips to forward with moveStep 1 and target 1, so six
	 * more downs show page 1.
	 */
	private void onInstructionsKeyPressed(int key) {
		switch (key) {
			case 2:
				// Backward scrolling only counts above page 0; after a flip, the target becomes
				// the page before the new one.
				if (moveDirection == 2) {
					if (selectedIndex > 0) {
						moveStep++;
						if (moveStep == moveFrames) {
							selectedIndex = nextIndex;
							moveStep = 0;
							nextIndex--;
						}
					}
				} else if (moveDirection == 0) {
					moveStep--;
					if (moveStep == 0) {
						moveDirection = 2;
						moveStep = 0;
						// (selected + count - 1) % count is the previous page with wrap; page 0 of
						// 3 targets page 2.
						nextIndex = (selectedIndex + (dialog.getPageCount() - 1))
								% dialog.getPageCount();
					} else if (moveStep == -1) {
						moveDirection = 2;
						moveStep = 1;
						nextIndex = (selectedIndex + (dialog.getPageCount() - 1))
								% dialog.getPageCount();
					}
				}
				break;
			case 8:
				if (moveDirection == 0) {
					if (selectedIndex != (dialog.getPageCount() - 1)) {
						moveStep++;
						if (moveStep == moveFrames) {
							selectedIndex = nextIndex;
							moveStep = 0;
							// The forward target is the next page; wrapping to 0 means there is
							// none, stored as -1.
							nextIndex = (selectedIndex + 1)
									% dialog.getPageCount();
							if (nextIndex == 0) {
								nextIndex = -1;
							}
						}
					}
				} else if (moveDirection == 2) {
					moveStep--;
					if (moveStep == 0) {
						moveDirection = 0;
						moveStep = 0;
						nextIndex = (selectedIndex + 1) % dialog.getPageCount();
						if (nextIndex == 0) {
							nextIndex = -1;
						}
					} else if (moveStep == -1) {
						moveDirection = 0;
						moveStep = 1;
						nextIndex = (selectedIndex + 1) % dialog.getPageCount();
						if (nextIndex == 0) {
							nextIndex = -1;
						}
					}
				}
				break;
			// Back and confirm both close the panel, but only once it is fully open.
			case 9:
			case 10:
				if (transitionStep == transitionFrames) {
					transitionStyle = (byte) (Math.abs(random.nextInt() % 3) + 1);
					transitionStep = (byte) (transitionFrames + 1);
				}
				break;
		}
	}

	private void onInstructionsKeyReleased(int key) {
	}

	//――――――――――――――――――――"声音设置"――――――――――――――――――
	private void enterVolume() {
		// Outside a game the menu music is stopped; both players are then replaced with new ones
		// on every entry.
		if (!inGame) {
			musicPlayer.stopCurrent();
			musicPlayer.stopAndDeallocate();
		}
		musicPlayer = new SoundPlayer(1, 1);
		soundEffects = new SoundPlayer(0, 4);
		transitionStep = 1;
		transitionStyle = (byte) (Math.abs(random.nextInt() % 3) + 1);
		frameRateMode = 2;
	}

	private void updateVolume() {
		if ((transitionStep > 0) && (transitionStep < transitionFrames)) {
			transitionStep++;
			return;
		}
		if (transitionStep > transitionFrames) {
			transitionStep++;
			if (transitionStep >= transitionFrames * 2) {
				transitionStep = 0;
				nextState = 3;
			}
			return;
		}
	}

	private void paintVolume(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		int dx = 50;
		int dy = 80;
		if (inGame) {
			game.paintPlay(g);
			g.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
			if (transitionStep > transitionFrames) {
				drawSlidingPanel(
						g,
						dx,
						dy,
						0,
						transitionFrames
								- (transitionStep - transitionFrames),
						transitionFrames,
						transitionStyle);
			} else {
				drawSlidingPanel(
						g,
						dx,
						dy,
						0,
						transitionStep,
						transitionFrames,
						transitionStyle);
			}
		} else {
			g.setColor(0x54197b);
			g.fillRect(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
			for (int k = 0; k < 5; k++) {
				g.drawImage(backgroundImage,
						k * 70 - CinderellaCanvas.tick % 35 * 2,
						276,
						0);
			}
			for (int k = 0; k < 9; k++) {
				g.drawImage(levelImages[9],
						k * 32 - CinderellaCanvas.tick % 32,
						0,
						0);
			}
			if (transitionStep > transitionFrames) {
				drawSlidingPanel(
						g,
						dx,
						dy,
						0x54197b,
						transitionFrames
								- (transitionStep - transitionFrames),
						transitionFrames, transitionStyle);
			} else {
				drawSlidingPanel(
						g,
						dx,
						dy,
						0x54197b,
						transitionStep,
						transitionFrames,
						transitionStyle);
			}
		}
		// 声音设置
		g.setColor(0xffdf7f);
		g.drawString("Volume",
				120, 114,
				Graphics.TOP | Graphics.HCENTER);
		for (int k = 0; k < 5; k++) {
			// Bar k is filled when k < volume / 2, so volume 6 fills bars 0 to 2. Bar k is 12·(k +
			// 1) pixels high and sits 16 pixels right of the previous bar.
			if (k < volume >> 1) {
				g.fillRect(75 + (k << 4) + 1, 201 - (k + 1) * 12, 13, (k + 1) * 12);
			}
			// Each bar also gets a bottom line and a right-edge line, so empty bars stay visible.
			g.drawLine(75 + (k << 4) + 1, 202, 75 + (k << 4) + 15, 202);
			g.drawLine(75 + (k << 4) + 15, 202, 75 + (k << 4) + 15,
					202 - (k + 1) * 12 + 2);
		}
		if (nextState == 6) {
			DrawUtil.drawHintIcon(g,
					backImage,
					2);
			DrawUtil.drawHintIcon(g,
					okImage,
					1);
		}
	}

	private void exitVolume() {
		frameRateMode = 1;
	}

	private void onVolumeKeyPressed(int key) {
		switch (key) {
			// Back restores the saved volume to both players without writing the record, then
			// closes the panel.
			case 9:
				if (transitionStep == transitionFrames) {
					transitionStyle = (byte) (Math
							.abs(random.nextInt() % 3) + 1);
					transitionStep = (byte) (transitionFrames + 1);
					volume = savedData[0];
					musicPlayer.setVolume(volume);
					soundEffects.setVolume(volume);
				}
				break;
			case 10:
				if (transitionStep == transitionFrames) {
					// Confirm applies and saves. Above 0 outside a game, it also turns sound on
					// and restarts track 0; at 0 it stops the music and turns sound off. The value
					// is written to record 1 before the panel closes.
					if (volume > 0) {
						musicPlayer.setVolume(volume);
						soundEffects.setVolume(volume);
						if (!inGame) {
							soundOn = true;
							musicPlayer.switchTo(0);
							musicPlayer.play(-1);
						}
					} else {
						musicPlayer.stopCurrent();
						musicPlayer.stopAndDeallocate();
						soundOn = false;
					}
					savedData[0] = volume;
					recordStore.writeRecord(1, savedData);
					transitionStyle = (byte) (Math
							.abs(random.nextInt() % 3) + 1);
					transitionStep = (byte)(transitionFrames + 1);
				}
				break;
			case 4:
				// Left and right change the volume live by 2 within 0 to 10 and start effect 1
				// with play(1) as a sample. They work even while the panel is animating.
				if (volume > 0) {
					volume -= 2;
					musicPlayer.setVolume(volume);
					soundEffects.setVolume(volume);
					soundEffects.switchTo(1);
					soundEffects.play(1);
				}
				break;
			case 6:
				if (volume < 10) {
					volume += 2;
					musicPlayer.setVolume(volume);
					soundEffects.setVolume(volume);
					soundEffects.switchTo(1);
					soundEffects.play(1);
				}
				break;
		}
	}

	private void onVolumeKeyReleased(int key) {
	}

	//―――――――――――――――――――"版权所有"――――――――――――――――――――
	private void enterCredits() {
		// Same set-up as the instructions screen, with the credits text in the dialog.
		transitionStep = 1;
		transitionStyle = (byte) (Math.abs(random.nextInt() % 3) + 1);
		frameRateMode = 2;
		selectedIndex = 0;
		nextIndex = 1;
		moveStep = 0;
		moveFrames = 7;
		moveDirection = 2;
		dialog.setSize(120, 135);
		dialog.setText("Cinderella"
				+ "/nVersion 1.0/n" + "Copyright:"
				+ "/nEXAMPLE STUDIO/n/n" + "Information and Support:"
				+ "/nEXAMPLE STUDIO/n" + "www.studio.example/n"
				+ "support@studio.example/n" + "(c) 2007 EXAMPLE STUDIO");
		dialog.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	}

	private void updateCredits() {
		// Same panel cycle as instructions; when closing ends it returns to the menu.
		if ((transitionStep > 0) && (transitionStep < transitionFrames)) {
			transitionStep++;
			return;
		}
		if (transitionStep > transitionFrames) {
			transitionStep++;
			if (transitionStep >= transitionFrames * 2) {
				transitionStep = 0;
				nextState = 3;
			}
			return;
		}
	}

	private void paintCredits(Graphics g) {
		int dx = 50;
		int dy = 80;
		if (inGame) {
			game.paintPlay(g);
			g.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
			if (transitionStep > transitionFrames) {
				drawSlidingPanel(
						g,
						dx,
						dy,
						0,
						transitionFrames
								- (transitionStep - transitionFrames),
						transitionFrames,
						transitionStyle);
			} else {
				drawSlidingPanel(
						g,
						dx,
						dy,
						0,
						transitionStep,
						transitionFrames,
						transitionStyle);
			}
		} else {
			g.setColor(0x54197b);
			g.fillRect(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
			for (int k = 0; k < 5; k++) {
				g.drawImage(backgroundImage,
						k * 70 - CinderellaCanvas.tick % 35 * 2,
						276,
						0);
			}
			for (int k = 0; k < 9; k++) {
				g.drawImage(levelImages[9],
						k * 32 - CinderellaCanvas.tick % 32,
						0,
						0);
			}
			if (transitionStep > transitionFrames) {
				drawSlidingPanel(
						g,
						dx,
						dy,
						0x54197b,
						transitionFrames
								- (transitionStep - transitionFrames),
						transitionFrames,
						transitionStyle);
			} else {
				drawSlidingPanel(
						g,
						dx,
						dy,
						0x54197b,
						transitionStep,
						transitionFrames,
						transitionStyle);
			}
		}
		// Same clip and down-indicator rules as paintInstructions.
		if (transitionStep == transitionFrames) {
			if ((selectedIndex == dialog.getPageCount() - 1) && (moveStep == 0)) {
				g.setClip(dx + 14, dy + 15, dialog.width, dialog.height);
			} else {
				g.setClip(dx + 14, dy + 15, dialog.width, dialog.height - 16);
			}
			dialog.drawPage(g,
					dx + 14,
					dy + 15,
					0xffdf7f,
					-1,
					selectedIndex,
					nextIndex,
					moveStep,
					moveFrames,
					moveDirection,
					false,
					false);
			g.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
			if ((selectedIndex != dialog.getPageCount() - 1) || (moveStep != 0)) {
				g.setColor(0xffc8c8);
				for (int i = Math.abs(4 - (CinderellaCanvas.tick & 7)); i < 9
						- Math
								.abs(4 - (CinderellaCanvas.tick & 7)); i++) {
					g.drawLine(124, dy + 144, 120 + i, dy + 138);
				}
			}
		} else {
			dialog.drawPage(g,
					dx + 14,
					dy + 15,
					0xffdf7f,
					-1,
					selectedIndex,
					nextIndex,
					moveStep,
					moveFrames,
					moveDirection,
					false,
					false);
		}
		if (nextState == 7) {
			DrawUtil.drawHintIcon(g,
					backImage,
					2);
			DrawUtil.drawHintIcon(g,
					okImage,
					1);
		}
	}

	private void exitCredits() {
		frameRateMode = 1;
	}

	private void onCreditsKeyPressed(int key) {
		// Paging identical to onInstructionsKeyPressed.
		switch (key) {
			case 2:
				if (moveDirection == 2) {
					if (selectedIndex > 0) {
						moveStep++;
						if (moveStep == moveFrames) {
							selectedIndex = nextIndex;
							moveStep = 0;
							nextIndex--;
						}
					}
				} else if (moveDirection == 0) {
					moveStep--;
					if (moveStep == 0) {
						moveDirection = 2;
						moveStep = 0;
						nextIndex = (selectedIndex + (dialog.getPageCount() - 1))
								% dialog.getPageCount();
					} else if (moveStep == -1) {
						moveDirection = 2;
						moveStep = 1;
						nextIndex = (selectedIndex + (dialog.getPageCount() - 1))
								% dialog.getPageCount();
					}

				}
				break;
			case 8:
				if (moveDirection == 0) {
					if (selectedIndex != (dialog.getPageCount() - 1)) {
						moveStep++;
						if (moveStep == moveFrames) {
							selectedIndex = nextIndex;
							moveStep = 0;
							nextIndex = (selectedIndex + 1)
									% dialog.getPageCount();
							if (nextIndex == 0) {
								nextIndex = -1;
							}
						}
					}
				} else if (moveDirection == 2) {
					moveStep--;
					if (moveStep == 0) {
						moveDirection = 0;
						moveStep = 0;
						nextIndex = (selectedIndex + 1) % dialog.getPageCount();
						if (nextIndex == 0) {
							nextIndex = -1;
						}
					} else if (moveStep == -1) {
						moveDirection = 0;
						moveStep = 1;
						nextIndex = (selectedIndex + 1) % dialog.getPageCount();
						if (nextIndex == 0) {
							nextIndex = -1;
						}
					}
				}
				break;
			case 9:
			case 10:
				if (transitionStep == transitionFrames) {
					transitionStyle = (byte) (Math.abs(random.nextInt() % 3) + 1);
					transitionStep = (byte) (transitionFrames + 1);
				}
				break;
		}

	}

	private void onCreditsKeyReleased(int key) {
	}

	//――――――――――――――――――"离开确认"――――――――――――――――――
	public void enterQuit() {
		// Opens the prompt with No selected.
		transitionStep = 1;
		transitionStyle = (byte) (Math.abs(random.nextInt() % 3) + 1);
		frameRateMode = 2;
		dialog.setSize(120, 135);
		dialog.setText("Quit game?");
		dialog.setFont(font);
		quitConfirmed = false;
		yesWidth = font.stringWidth("Yes") + 2;
		noWidth = font.stringWidth("No") + 2;
		lineHeight = font.getHeight() + 2;
	}

	/**
	 * After the panel closes: a confirmed quit clears inGame and goes to the title; otherwise the
	 * screen returns to prevState, the one the prompt came from.
	 */
	public void updateQuit() {
		if ((transitionStep > 0)
				&& (transitionStep < transitionFrames)) {
			transitionStep++;
			return;
		}
		if (transitionStep > transitionFrames) {
			transitionStep++;
			if (transitionStep >= transitionFrames * 2) {
				transitionStep = 0;
				if (quitConfirmed) {
					inGame = false;
					nextState = 2;
				} else {
					nextState = prevState;
				}
			}
			return;
		}
	}

	public void exitQuit() {
		frameRateMode = 1;
	}

	public void paintQuit(Graphics g) {
		int dx = 50;
		int dy = 80;
		// The play field is always drawn behind. State 8 is requested only by
		// updateMenuTransition, whose closing starts only on the in-game confirm path, so inGame
		// is set here.
		game.paintPlay(g);
		g.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
		if (transitionStep > transitionFrames) {
			drawSlidingPanel(
					g,
					dx,
					dy,
					0,
					transitionFrames
							- (transitionStep - transitionFrames),
					transitionFrames,
					transitionStyle);
		} else {
			drawSlidingPanel(
					g,
					dx,
					dy,
					0,
					transitionStep,
					transitionFrames,
					transitionStyle);
		}
		// The question is drawn at dy rather than dy + 15, as page 0 with no scrolling.
		dialog.drawPage(g,
				dx + 14,
				dy,
				0xffdf7f,
				-1,
				0,
				-1,
				0,
				0,
				0,
				false,
				true);
		// The highlighted option gets a red outline through drawOutlinedString; the other option
		// is plain.
		if (quitConfirmed) {
			g.setColor(0xffdf7f);
			g.drawString("No",
					160,
					180,
					Graphics.TOP | Graphics.HCENTER);
			DrawUtil.drawOutlinedString(g,
					"Yes",
					80,
					180,
					Graphics.TOP | Graphics.HCENTER,
					0xffdf7f,
					0xff0000);
		} else {
			g.setColor(0xffdf7f);
			g.drawString("Yes",
					80,
					180,
					Graphics.TOP | Graphics.HCENTER);
			DrawUtil.drawOutlinedString(g,
					"No",
					160,
					180,
					Graphics.TOP | Graphics.HCENTER,
					0xffdf7f,
					0xff0000);
		}
		if (nextState == 8) {
			DrawUtil.drawHintIcon(g,
					backImage,
					2);
			DrawUtil.drawHintIcon(g,
					okImage,
					1);
		}
	}

	public void onQuitKeyPressed(int key) {
		switch (key) {
			case 4:
			case 6:
				// Left and right toggle between Yes and No only while the panel is fully open.
				if (transitionStep == transitionFrames) {
					if (quitConfirmed) {
						quitConfirmed = false;
					} else {
						quitConfirmed = true;
					}
				}
				break;
			case 9:
				// Back forces No before closing, so updateQuit returns to the previous screen.
				if (transitionStep == transitionFrames) {
					quitConfirmed = false;
					transitionStyle = (byte) (Math
							.abs(random.nextInt() % 3) + 1);
					transitionStep = (byte) (transitionFrames + 1);
				}
				break;
			case 10:
				// Confirm closes with the current choice, and updateQuit acts on it.
				if (transitionStep == transitionFrames) {
					transitionStyle = (byte) (Math
							.abs(random.nextInt() % 3)
							+ 1);
					transitionStep = (byte) (transitionFrames + 1);
				}
				break;
		}
	}

	public void onQuitKeyReleased(int key) {
	}

	//――――――――――――――――――――"离开游戏"――――――――――――――――――
	private void enterEnding() {
		// Music stops first. With mode 2, the 15-frame countdown lasts at least 15 × 60 ms = 900
		// ms before shutdown.
		musicPlayer.stopCurrent();
		musicPlayer.stopAndDeallocate();
		frameRateMode = 2;
		timer = 15;
		dialog.setSize(112, 130);
		dialog.setText("Thank You!");
		dialog.setFont(font);
	}

	/**
	 * On the pass where timer reaches 0, it releases images, ends the run loop and calls the
	 * owner's destroyApp(false).
	 */
	private void updateEnding() {
		if (timer > 0) {
			timer--;
			if (timer == 0) {
				releaseAll();
				stop();
				midlet.destroyApp(false);
			}
			return;
		}
	}

	private void paintEnding(Graphics g) {
		// This screen is requested only from the main list outside a game, so the background strip
		// and slot 9 loaded with the title are still present.
		g.setColor(0x54197b);
		g.fillRect(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
		for (int k = 0; k < 5; k++) {
			g.drawImage(backgroundImage,
					k * 70 - CinderellaCanvas.tick % 35 * 2,
					276,
					0);
		}
		for (int k = 0; k < 9; k++) {
			g.drawImage(levelImages[9],
					k * 32 - CinderellaCanvas.tick % 32,
					0,
					0);
		}
		dialog.drawPage(g,
				50 + 14,
				80 + 25,
				0xffdf7f,
				-1,
				0,
				-1,
				0,
				0,
				0,
				true,
				true);
	}

	private void exitEnding() {
	}
}
