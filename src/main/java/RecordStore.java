/**
 * The game's save: numbered records of one named store of the phone's record management system.
 * Each call opens the store and closes it again.
 */
public class RecordStore {
	private String name;

	public RecordStore(String name) {
		this.name = name;
	}

	/**
	 * Returns null when the record is absent or cannot be read.
	 */
	public byte[] readRecord(int id) {
		javax.microedition.rms.RecordStore store = null;
		try {
			// Opening with true creates the store on first use, so a fresh store yields null
			// through getRecord's failure rather than a failed open.
			store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
			return store.getRecord(id);
		} catch (Exception e) {
			return null;
		} finally {
			close(store);
		}
	}

	/**
	 * Replaces the record, or adds records until the id exists.
	 */
	public void writeRecord(int id, byte[] data) {
		javax.microedition.rms.RecordStore store = null;
		try {
			store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
			// Record ids start at 1 and rise by one per add, so writing id 3 to an empty store
			// adds 1, 2 and 3 with the same data and then sets 3.
			while (store.getNextRecordID() <= id) {
				store.addRecord(data, 0, data.length);
			}
			store.setRecord(id, data, 0, data.length);
		} catch (Exception e) {
			System.out.println("Record " + id + " of " + name + " not saved: " + e);
		} finally {
			close(store);
		}
	}

	/**
	 * Errors while closing are ignored, so they never replace the read result.
	 */
	private void close(javax.microedition.rms.RecordStore store) {
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}
}
