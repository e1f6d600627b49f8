/**
 * A map trigger: an event placed at a point of the stage. Both coordinates are unset (-1) by
 * default.
 */
public class ScriptTrigger extends GameEvent {
	public int posX;
	public int posY;

	/**
	 * Both coordinates start unset until a caller assigns them.
	 */
	public ScriptTrigger() {
		posX = -1;
		posY = -1;
	}
}
