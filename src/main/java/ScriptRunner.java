/**
 * Executes queued narrative scripts that can wait on conditions or delays
 * 
 */
public class ScriptRunner {
	/**
	 * These constants name the values held in slotState[1]: -3 means free, -2 means queued and not
	 * yet promoted, -1 means waiting for its condition, and 0 means finished. Values above 0 are a
	 * countdown in update calls. RUNNING_SLOT is also used as row index 0 of slotState and as the
	 * first slot of each pass.
	 */
	private static final int EMPTY_SLOT = -3;
	private static final int WAITING_SLOT = -2;
	private static final int READY_SLOT = -1;
	private static final int RUNNING_SLOT = 0;
	private static GameScreen engine;
	/**
	 * Two rows of ten slots: row 0 holds an index into scripts, and row 1 holds that slot's state.
	 * A slot counts as free only when row 1 is -3.
	 */
	private static int[][] slotState;
	private static int bufferCursor;
	private static short nextScript;
	private static int currentSlot;
	private static int scriptCount;
	private static GameEvent[] scripts;
	private static boolean pendingUpdate;

	/**
	 * Every field is static and is set here, so one instance must be constructed before any static
	 * method is used. Constructing another instance replaces the engine and the script table.
	 */
	public ScriptRunner(GameScreen engine) {
		ScriptRunner.engine = engine;
		scripts = new GameEvent[128];
		scriptCount = 0;
		slotState = new int[2][10];
		clearBuffer();
	}

	/**
	 * The loop only checks whether any loaded script has id 0. queueScript(0) then queues every
	 * such script from the start of the table, and the break stops this from repeating once per
	 * match.
	 */
	public static void restart() {
		clearBuffer();
		for (int i = 0; i < 128; i++) {
			if (scripts[i] == null || scripts[i].id != 0)
				continue;
			queueScript(0);
			break;
		}
	}

	public static void clearScripts() {
		for (int i = 0; i < 128; i++)
			scripts[i] = null;
		scriptCount = 0;
	}

	public static void addScript(GameEvent script) {
		if (scriptCount >= 128) {
			System.out.println("Script Error: script(id:" + script.id + ") larger than script tree.");
			return;
		}
		scripts[scriptCount++] = script;
		// Scripts with id 0 start as soon as they are added. Only the new one is queued: the
		// earlier ones were queued when they were added.
		if (script.id == 0)
			queueScript(0, scriptCount - 1);
	}

	public static void clearBuffer() {
		for (int i = 0; i < 10; i++) {
			slotState[0][i] = -3;
			slotState[1][i] = -3;
		}
	}

	/**
	 * Scripts queued before this pass move from -2 to -1 here, while any queued during the pass
	 * stay at -2 and are skipped. A chain therefore advances at most one step per call.
	 */
	public static void update() {
		for (int i = 0; i < 10; i++)
			if (slotState[1][i] == -2)
				slotState[1][i] = -1;
		currentSlot = RUNNING_SLOT;
		while (currentSlot < 10) {
			if (slotState[1][currentSlot] != -3
					&& slotState[1][currentSlot] != -2) {
				if (slotState[1][currentSlot] > 0)
					slotState[1][currentSlot]--;
				else if (slotState[1][currentSlot] == -1) {
					// When the condition passes, the event runs, and the state then becomes 0
					// unless the action is -16 or the event changed the state, for example through
					// setCurrentDelay. When it fails, action -11 chains straight to next, flag bit
					// 0 drops the slot, and otherwise the slot retries on the next call.
					if (engine
							.hasFlag(
									scripts[slotState[RUNNING_SLOT][currentSlot]].flags,
									scripts[slotState[RUNNING_SLOT][currentSlot]].flags & 3)) {
						engine.runEvent(
								scripts[slotState[RUNNING_SLOT][currentSlot]],
								engine.resolveTarget(
										scripts[slotState[RUNNING_SLOT][currentSlot]],
										-1, -1), -1);
						if (scripts[slotState[RUNNING_SLOT][currentSlot]].action != -16
								&& slotState[1][currentSlot] == -1)
							slotState[1][currentSlot] = RUNNING_SLOT;
					} else if (scripts[slotState[RUNNING_SLOT][currentSlot]].action == -11) {
						nextScript = scripts[slotState[RUNNING_SLOT][currentSlot]].next;
						resetSlot(currentSlot);
						if (nextScript > -1)
							queueScript(nextScript);
					} else if ((scripts[slotState[RUNNING_SLOT][currentSlot]].flags & 1) == 1)
						resetSlot(currentSlot);
				}
				// A finished slot chains to its next script, except for action -11, which chains
				// only when its condition failed. For example, a delay of 3 set during the event
				// counts down 2, 1, 0 over the next three calls, and the chain happens on the
				// third.
				if (slotState[1][currentSlot] == 0) {
					if (scripts[slotState[RUNNING_SLOT][currentSlot]].action == -11)
						resetSlot(currentSlot);
					else {
						nextScript = scripts[slotState[RUNNING_SLOT][currentSlot]].next;
						resetSlot(currentSlot);
						if (nextScript > -1)
							queueScript(nextScript);
					}
				}
			}
			currentSlot++;
		}
		if (pendingUpdate) {
			pendingUpdate = false;
		}
	}

	/**
	 * Targets the slot update is processing or the slot advance has just filled. update sees that
	 * the state is no longer -1 and keeps the new value.
	 */
	public static void setCurrentDelay(int d) {
		slotState[1][currentSlot] = d;
	}

	public static void triggerScript(int id) {
		if (id > -1)
			queueScript(id);
	}

	/**
	 * Ends slot idx and queues its successor. When a slot is filled, currentSlot moves to it, so a
	 * following setCurrentDelay applies to the new script. If several scripts share that id, the
	 * last slot filled is the one returned.
	 */
	public static GameEvent advance(int idx) {
		nextScript = scripts[slotState[RUNNING_SLOT][idx]].next;
		resetSlot(idx);
		if (nextScript > -1) {
			// bufferCursor stays 10 when no script has that id or the buffer is full.
			bufferCursor = 10;
			queueScript(nextScript);
			if (bufferCursor < 10) {
				currentSlot = bufferCursor;
				return scripts[slotState[RUNNING_SLOT][currentSlot]];
			}
		}
		return null;
	}

	public static int getCurrentIndex() {
		return currentSlot;
	}

	private static void resetSlot(int idx) {
		pendingUpdate = true;
		slotState[RUNNING_SLOT][idx] = -3;
		slotState[1][idx] = -3;
	}

	private static void queueScript(int id) {
		queueScript(id, 0);
	}

	private static void queueScript(int id, int first) {
		// Every script from first on with a matching id is queued, each into the lowest free slot.
		// Action -1 is never queued. With all 10 slots taken the script is dropped.
		for (int i = first; i < scriptCount; i++)
			if (scripts[i].id == id && scripts[i].action != -1) {
				bufferCursor = 0;
				while (slotState[1][bufferCursor] != -3) {
					bufferCursor++;
					if (bufferCursor == 10) {
						System.out.println("Script Buffer is full,script(id:" + id + ") may lose.");
						return;
					}
				}

				pendingUpdate = true;
				slotState[RUNNING_SLOT][bufferCursor] = i;
				slotState[1][bufferCursor] = -2;
			}

	}

	private static void dumpBuffer() {

		System.out
				.println("======================================================");
		System.out
				.println("||                  ScriptBuffer                    ||");
		System.out
				.println("======================================================");
		int k = RUNNING_SLOT;
		int end = Math.min(k + 5, 10);
		for (; k < 10; end = Math.min(k + 5, 10)) {
			System.out.print("index:\t");
			for (int i = k; i < end; i++)
				System.out.print(i + "\t");

			System.out.println();
			System.out.print("Affair:\t");
			for (int i = k; i < end; i++)
				if (slotState[1][i] == -3)
					System.out.print("N/A\t");
				else
					System.out.print(scripts[slotState[RUNNING_SLOT][i]].action + "\t");

			System.out.println();
			k += 5;
		}

		System.out
				.println("======================================================");
	}

}
