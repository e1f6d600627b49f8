/*
 * Loads a set number of bundled sounds named by index (/0.mid, /1.mid and so on for type 1) as
 * realized MMAPI Players, keeping each one's volume control. Playing and stopping go through a
 * single current index. switchTo moves that index after stopping and deallocating the old player,
 * but only when nothing is playing, so play and stopCurrent act on the player chosen last.
 * Exceptions are swallowed throughout, and a failed load ends the constructor's loop, leaving that
 * player and all later ones null.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Lightweight helper responsible for playing background music or
 * sound effects packaged with the MIDlet
 * 
 */
public final class SoundPlayer {
	private Player[] players;
	private InputStream soundStream;
	private VolumeControl[] volumeControls;
	private int currentIndex;
	private String fileExtension;
	private String mimeType;
	private int soundCount;

	/**
	 * @param type
	 *            0:AMR, 1:MIDI, 2:WAV
	 * @param soundCount
	 *            Number of sound resources to load
	 */
	public SoundPlayer(int type, int soundCount) {
		try {
			this.soundCount = soundCount;
			configureFormat(type);
			currentIndex = 0;
			players = new Player[soundCount];
			volumeControls = new VolumeControl[soundCount];
			for (int i = 0; i < soundCount; i++) {
				soundStream = getClass().getResourceAsStream(
						"/" + i + "." + fileExtension);
				players[i] = Manager.createPlayer(
						soundStream, "audio/" + mimeType);
				players[i].realize();
				volumeControls[i] = (VolumeControl) players[i]
						.getControl("VolumeControl");
			}
			soundStream = null;
			System.gc();
		} catch (Exception exception) {
		}
	}

	public void switchTo(int newIndex) {
		if (currentIndex == newIndex)
			return;
		// A switch is ignored while the current sound is still playing.
		if ((players[currentIndex] == null)
				|| (players[currentIndex].getState() == Player.STARTED))
			return;
		// An out-of-range index prints an error and keeps the current sound.
		if ((newIndex < 0) || (newIndex >= players.length)) {
			System.out.println("soundOpen Error!");
		} else {
			if ((currentIndex >= 0) && (currentIndex < players.length))
				stopAndDeallocate();
			currentIndex = newIndex;
		}
	}

	/**
	 * 
	 * @param loopCount
	 *            -1 = infinite loop;
	 */
	public void play(int loopCount) {
		if ((currentIndex < 0) || (currentIndex >= players.length))
			return;
		if ((players[currentIndex] == null)
				|| (players[currentIndex].getState() == Player.STARTED))
			return;
		try {
			// setLoopCount does not accept 0, so passing 0 keeps whatever count the player already
			// has.
			if (loopCount != 0)
				players[currentIndex].setLoopCount(loopCount);
			players[currentIndex].start();

		} catch (Exception e) {

		}
	}

	public void stopCurrent() {
		try {
			if (players[currentIndex] == null)
				return;
			// Order matters: stop returns a started player to PREFETCHED, and only then does
			// deallocate apply.
			if (players[currentIndex].getState() == Player.STARTED)
				players[currentIndex].stop();
			if (players[currentIndex].getState() == Player.PREFETCHED)
				players[currentIndex].deallocate();
		} catch (Exception exception1) {
		}
	}

	public void stopAndDeallocate() {
		try {
			if (players[currentIndex] == null)
				return;
			if (players[currentIndex].getState() == Player.STARTED)
				players[currentIndex].stop();
			if (players[currentIndex].getState() == Player.PREFETCHED)
				players[currentIndex].deallocate();
		} catch (Exception e) {
		}
	}

	/**
	 * Levels are multiplied by ten to fit VolumeControl's 0 to 100 range, so 7 becomes 70. Every
	 * loaded player is set, not only the current one.
	 */
	public void setVolume(int volumeLevel) {
		try {
			for (int i = 0; i < soundCount; i++)
				if (volumeControls[i] != null)
					volumeControls[i].setLevel(volumeLevel * 10);
		} catch (Exception exception1) {
		}
	}

	public void release() {
		// Closing a player stops it and frees what it holds.
		for (int i = 0; players != null && i < players.length; i++)
			if (players[i] != null)
				players[i].close();
		players = null;
		soundStream = null;
		System.gc();
	}

	/**
	 * The MIME type gets the prefix audio/ when the players are created, so type 2 loads each
	 * /N.wav resource as audio/x-wav.
	 */
	private void configureFormat(int type) {
		if (type == 0) {
			fileExtension = "amr";
			mimeType = "amr";
		} else if (type == 1) {
			fileExtension = "mid";
			mimeType = "midi";
		} else if (type == 2) {
			fileExtension = "wav";
			mimeType = "x-wav";
		}
	}
}
