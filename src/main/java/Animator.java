import javax.microedition.lcdui.Graphics;

/**
 * Plays one action of an animation type, drawing at screen point 120,160.
 */
public class Animator {

	AnimationResource renderer;
	private short typeId;
	private int targetPos;
	private int startPos;
	private int currentPos;
	private short tick;
	private int endPos;
	private short position;
	public byte state;
	public static final byte STATE_IDLE = 0;
	public static final byte STATE_PLAYING = 1;
	public static final byte STATE_PAUSED = 2;
	public static final byte STATE_ENDED = 3;

	public Animator(AnimationResource resource, short typeId) {
		this.typeId = typeId;
		renderer = resource;
		startPos = renderer.typeIndex(this.typeId);
		start(0);
	}

	public void release() {
		renderer = null;
	}

	public void render(Graphics graphics) {
		renderer.drawFrame(graphics, 120, 160, startPos, currentPos, position);
	}

	/**
	 * Advances only while playing, and ends at the last frame: with endPos 8, frame 7.
	 */
	public void update() {
		if (state != 1) return;
		tick++;
		position = renderer.getFrameForTick(startPos, currentPos, tick);
		if (position >= endPos - 1) {
			state = 3;
		}
	}

	/**
	 * Selects the action and rewinds to idle. play() is still needed.
	 */
	public void start(int targetPos) {
		this.targetPos = targetPos;
		currentPos = renderer.actionIndex(startPos, this.targetPos);
		endPos = renderer.getFrameCount(startPos, currentPos);
		resetState();
	}

	/**
	 * After the end, play restarts from tick 0. After a pause, it resumes.
	 */
	public void play() {
		if (state == 3) {
			resetState();
		}
		state = 1;
	}

	public void resetState() {
		tick = 0;
		position = 0;
		state = 0;
	}

	public void pause() {
		if (state == 1) {
			state = 2;
		}
	}
}
