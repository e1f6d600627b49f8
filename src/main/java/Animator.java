/*
 * Plays one action of an animation type from an AnimationResource, keeping its own tick, frame and
 * playback state. start resolves the action's index and frame count, then resets, so it must come
 * before play. play, pause and update move state between the four STATE constants, which the
 * methods compare as literal numbers. render draws the frame that update last computed.
 */
import javax.microedition.lcdui.Graphics;

public class Animator {

	AnimationResource renderer;
	private short typeId;
	private int action;
	private int typeIndex;
	private int actionIndex;
	private short tick;
	private int frameCount;
	private short frame;
	public byte state;
	public static final byte STATE_IDLE = 0;
	public static final byte STATE_PLAYING = 1;
	public static final byte STATE_PAUSED = 2;
	public static final byte STATE_ENDED = 3;

	public Animator(AnimationResource resource, short typeId) {
		this.typeId = typeId;
		renderer = resource;
		typeIndex = renderer.typeIndex(this.typeId);
		start(0);
	}

	public void release() {
		renderer = null;
	}

	public void render(Graphics graphics) {
		// The frame is always drawn at the fixed point (120, 160), whatever the state.
		renderer.drawFrame(graphics, 120, 160, typeIndex, actionIndex, frame);
	}

	/**
	 * Advances only while playing, and ends at the last frame: with frameCount 8, frame 7.
	 */
	public void update() {
		if (state != 1) return;
		tick++;
		frame = renderer.getFrameForTick(typeIndex, actionIndex, tick);
		if (frame >= frameCount - 1) {
			state = 3;
		}
	}

	public void start(int action) {
		this.action = action;
		actionIndex = renderer.actionIndex(typeIndex, this.action);
		frameCount = renderer.getFrameCount(typeIndex, actionIndex);
		resetState();
	}

	public void play() {
		// Replaying after the end restarts from tick 0 and frame 0; pausing leaves tick and frame
		// as they were.
		if (state == 3) {
			resetState();
		}
		state = 1;
	}

	public void resetState() {
		tick = 0;
		frame = 0;
		state = 0;
	}

	public void pause() {
		if (state == 1) {
			state = 2;
		}
	}
}
