/*
 * Walks the emulator from the main menu through menu(5) and the left soft key, then expects the
 * canvas to stop running and CinderellaCanvas.game to be null.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * J9: EXIT says thank you and ends the MIDlet. It runs last, since nothing runs after it.
 */
public class Job4ExitTest {
	@Test
	public void j09_exitThanksAndEndsTheMidlet() throws Exception {
		// Declared final so the anonymous Condition below can read its running flag.
		final CinderellaCanvas canvas = Emulator.start();
		Emulator.toMainMenu();
		Emulator.menu(5);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitState(9);
		Emulator.paint();
		Emulator.waitFor("the end", 5000, new Emulator.Condition() {
			public boolean holds() {
				return !canvas.running;
			}
		});
		assertNull(CinderellaCanvas.game);
	}
}
