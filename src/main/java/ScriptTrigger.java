/**
 * Script event carrying two extra indices, both unset (-1) by default
 * 
 */
public class ScriptTrigger extends GameEvent {
	public int slotIndex;
	public int targetIndex;

	/**
	 * Both indices start unset until a caller assigns them.
	 */
	public ScriptTrigger() {
		slotIndex = -1;
		targetIndex = -1;
	}
}
