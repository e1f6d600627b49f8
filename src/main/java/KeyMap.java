/*
 * Holds the screen size and state constants, plus helpers that turn device key codes and slot
 * numbers into the game's own values.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyMap {

	public static final int SCREEN_WIDTH = 240;
	public static final int SCREEN_HEIGHT = 320;
	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;

	// soft keys and arrow keys map onto the game's own key codes
	public static int mapKeyCode( int keyCode ) {
		switch (keyCode) {
			case -7:
				return 9;
			case -6:
				return 10;
			case -5:
				// The middle key gives 5 only while CinderellaCanvas.state is 4, otherwise 10 like
				// key -6.
				return CinderellaCanvas.state == 4 ? 5 : 10;
			case -4:
			case Canvas.KEY_NUM6:
				return 6;
			case -3:
			case Canvas.KEY_NUM4:
				return 4;
			case -2:
			case Canvas.KEY_NUM8:
				return 8;
			case -1:
			case Canvas.KEY_NUM2:
				return 2;
			case Canvas.KEY_NUM5:
				return 5;
		}
		return keyCode;
	}
	
	/**
	 * Slot 1 gives 0, slot 2 gives 1, any other value 100.
	 */
	public static int mapSlot( int slot ) {
		if (slot == 1) {
			return 0;
		} else if (slot == 2) {
			return 1;
		}
		return 100;
	}

}
