/*
 * Walks the screens outside play through the canvas's key handlers. The tests run in name order
 * because each starts where the one before left off: j03 opens the menu, j04 leaves it on item 1,
 * and j05 to j08 go out and come back. The states seen here are 2 the title, 3 the menu, 5 help, 7
 * about and 6 the volume panel. The "Game" record holds {volume, progress}.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J1-J8: the screens outside play, through the MIDlet as the phone runs it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Job1MenuTest {
	static CinderellaCanvas canvas;

	@BeforeClass
	public static void startEmulator() throws Exception {
		canvas = Emulator.start();
	}

	@Test
	public void j01_theLogoShowsUntilTheNextPictureIsMissing() {
		// Emulator.states is the trail of states passed through; "0 1 2" shows the logo states and
		// then the title in a row.
		assertTrue(Emulator.states.toString(), Emulator.states.indexOf("0 1 2") >= 0);
		// Logo1 is loaded and Logo2 is absent, so the logos stop at the first missing picture.
		assertNotNull(CinderellaCanvas.imageCache.getImage("Logo1"));
		assertNull(CinderellaCanvas.imageCache.getImage("Logo2"));
	}

	@Test
	public void j02_loadingWritesADefaultSaveAndKeepsAGoodOne() {
		RecordStore store = new RecordStore("Game");
		// A new save is volume 6 and progress 0.
		assertArrayEquals(new byte[] { 6, 0 }, store.readRecord(1));
		assertEquals(6, canvas.volume);
		store.writeRecord(1, new byte[] { 1, 2, 3 });
		canvas.loadSave();
		assertArrayEquals("a record of another length is replaced", new byte[] { 6, 0 }, store.readRecord(1));
		// A two-byte record is read as it is, and volume 0 also turns sound off.
		store.writeRecord(1, new byte[] { 0, 3 });
		canvas.loadSave();
		assertEquals(0, canvas.volume);
		assertFalse(canvas.soundOn);
		assertEquals(3, canvas.savedData[1]);
		// The default is written back and loaded so the later tests start from a new save.
		store.writeRecord(1, new byte[] { 6, 0 });
		canvas.loadSave();
	}

	@Test
	public void j03_theTitleOpensTheMenuOnAnyKey() throws Exception {
		Emulator.waitState(2);
		assertNotNull(CinderellaCanvas.musicPlayer);
		assertEquals(0x54197b, Emulator.pixel(Emulator.paint(), 10, 10));
		// Any key (7 here) opens the menu on item 1.
		Emulator.press(Canvas.KEY_NUM7);
		Emulator.waitState(3);
		assertEquals(1, canvas.menuIndex);
		Emulator.paint();
	}

	@Test
	public void j04_theMenuMovesAndWraps() throws Exception {
		Emulator.press(Emulator.DOWN);
		assertEquals(2, canvas.menuIndex);
		// Two ups from item 2 go to 1 and then wrap to 5; down from 5 wraps to 1.
		Emulator.press(Canvas.KEY_NUM2, 2);
		assertEquals("up from the first item wraps to the last", 5, canvas.menuIndex);
		Emulator.press(Canvas.KEY_NUM8);
		assertEquals(1, canvas.menuIndex);
	}

	@Test
	public void j05_theLevelGridSkipsLockedLevels() throws Exception {
		Emulator.press(Emulator.LEFT_SOFT);
		assertEquals(1, canvas.gridCursor);
		Emulator.paint();
		Emulator.press(Emulator.RIGHT);
		// With progress 0 only level 1 is open, so right skips levels 2 to 8 and lands on cell 9.
		assertEquals("level 2 is locked on a new save", 9, canvas.gridCursor);
		Emulator.press(Emulator.LEFT);
		assertEquals("back over the locked levels", 1, canvas.gridCursor);
		Emulator.press(Emulator.DOWN);
		assertEquals(9, canvas.gridCursor);
		// Progress 3 opens levels up to 4. Four rights from cell 9 reach 4, and one more skips the
		// locked levels 5 to 8.
		canvas.savedData[1] = 3;
		try {
			Emulator.press(Emulator.RIGHT, 4);
			assertEquals(4, canvas.gridCursor);
			Emulator.press(Emulator.RIGHT);
			assertEquals(9, canvas.gridCursor);
			Emulator.press(Emulator.UP);
			assertEquals("a locked level slides left in its row", 4, canvas.gridCursor);
		} finally {
			canvas.savedData[1] = 0;
		}
		// Cell 9 is the back cell: LEFT_SOFT there resets the cursor to 0 and stays in the menu.
		canvas.gridCursor = 9;
		Emulator.press(Emulator.LEFT_SOFT);
		assertEquals("the back cell", 0, canvas.gridCursor);
		assertEquals(3, CinderellaCanvas.state);
	}

	static void pages(int state) throws Exception {
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitState(state);
		Emulator.panelOpen();
		Emulator.paint();
		// The text has more than one page. Seven downs stop on selectedIndex 1 and eight ups on 0,
		// so the index stays within the pages.
		assertTrue(canvas.dialog.getPageCount() > 1);
		Emulator.press(Emulator.DOWN, 7);
		assertEquals(1, canvas.selectedIndex);
		Emulator.paint();
		Emulator.press(Emulator.UP, 8);
		assertEquals(0, canvas.selectedIndex);
	}

	@Test
	public void j06_helpPagesAndCloses() throws Exception {
		Emulator.menu(2);
		pages(5);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitState(3);
	}

	@Test
	public void j07_aboutPagesAndCloses() throws Exception {
		Emulator.menu(3);
		pages(7);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitState(3);
	}

	@Test
	public void j08_theVolumeIsKeptWhenConfirmedAndDroppedOnBack() throws Exception {
		Emulator.menu(4);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitState(6);
		Emulator.panelOpen();
		// The volume moves in steps of 2: from 6, left gives 4, two rights give 8, and two more
		// stop at 10.
		Emulator.press(Emulator.LEFT);
		assertEquals(4, canvas.volume);
		Emulator.press(Emulator.RIGHT, 2);
		assertEquals(8, canvas.volume);
		Emulator.press(Emulator.RIGHT, 2);
		assertEquals("10 at most", 10, canvas.volume);
		Emulator.paint();
		// LEFT_SOFT confirms and writes {10, 0} to the record.
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitState(3);
		assertArrayEquals(new byte[] { 10, 0 }, new RecordStore("Game").readRecord(1));

		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitState(6);
		Emulator.panelOpen();
		Emulator.press(Emulator.LEFT, 3);
		assertEquals(4, canvas.volume);
		// RIGHT_SOFT leaves without keeping the 4.
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitState(3);
		assertEquals("back restores the saved volume", 10, canvas.volume);
		// A restart reads it again.
		canvas.volume = 0;
		canvas.loadSave();
		assertEquals(10, canvas.volume);
	}
}
