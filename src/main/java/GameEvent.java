/**
 * One map event: an event group handed to ScriptRunner, a trigger (ScriptTrigger), or the event an
 * object carries (Sprite.event). Each field is written by one attribute key in LevelLoader.
 */
public class GameEvent {
	/** Key 22483: the script id that ScriptRunner queues by; 0 starts at once. */
	public short id = 0;
	/** Key -16761: what GameScreen.runEvent does; -16, -11 and -1 are ScriptRunner's own. */
	public int action = 0;
	/** Key -6247: the condition that GameScreen.hasFlag tests, in the low two bits and above. */
	public byte flags = 0;
	/** Key -469: the id chained after this one, -1 for none (a trigger index after linking). */
	public short next = -1;
	/** Key 23846: the event's amount; on an object, the unlock bit. */
	public int amount = 0;
	/** Key 30671: the id of the object the event acts on, -1 for none. */
	public short targetId = -1;
}
