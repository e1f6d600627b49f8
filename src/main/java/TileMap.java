/*
 * Reads a numbered .sce resource into a byte buffer and parses it with one shared cursor, pos, in
 * the order the file stores it: a header, texture names and tile images, then tile layers, physics
 * ids and entry cells, each read only when its flag bit is set. Map size, tile size and layer
 * count are written into the owner LevelLoader, which the other methods read back. After loading,
 * buildTileMap fills a screen-sized window of tile ids for a scroll offset, and drawMap draws that
 * window. getPhysicalId and setPhysicalId work on the physics grid in tile coordinates, and the
 * screen size of 240 by 320 pixels is written into the code.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

	private LevelLoader owner;
	private InputStream stream;
	private int dataSize;
	private byte[] data;
	private int pos;
	private byte byteValue;
	private short shortValue;
	private int intValue;
	private String lastString;
	private short flags;
	private int[] tileCols;
	private int[] tileRows;
	private byte[][] physIds;
	private int textureCount;
	private String[] imageNames;
	private short imageCount;
	public Image[] images;
	private boolean[] wrapX;
	private boolean[] wrapY;
	private short[][][] tileMaps;
	private short[][][] tileData;
	private short tempTile;
	private int colIndex;
	private int rowIndex;
	public int entryCount;
	public short[] entryIds;
	public int[] entryX;
	public int[] entryY;
	public int[] cellCounts;
	public short[][] cellTypes;
	public short[][] cellKeys;
	public byte[][] cellBytes;
	public short[][] cellShorts;
	public int[][] cellInts;
	public String[][] cellStrings;

	public TileMap(LevelLoader owner) {
		this.owner = owner;
	}

	/**
	 * If the resource is missing, the owner's mapFound is cleared and nothing is parsed. The byte
	 * buffer is dropped once parsing ends.
	 */
	public void load(int resourceId) {
		try {
			stream = getClass().getResourceAsStream(resourceId + ".sce");
			if (stream == null) {
				System.out.println(resourceId + ".sce not exist!");
				owner.mapFound = false;
				return;
			}
			owner.mapFound = true;
			// First pass only counts the bytes so the buffer can be sized
			dataSize = 0;
			while (stream.read() != -1) {
				dataSize++;
			}
			stream.close();
			stream = getClass().getResourceAsStream(resourceId + ".sce");
			data = new byte[dataSize];
			// One read may return fewer bytes than asked for, so read until the buffer is full.
			new DataInputStream(stream).readFully(data);
			stream.close();
		} catch (IOException ex) {
			System.out.println(resourceId + ".sce not exist!");
			return;
		}
		// Every reader below advances pos by the bytes it consumes, so sections must be read in
		// file order.
		pos = 0;
		parseSections();
		data = null;
	}

	/**
	 * entryCount, textureCount, imageCount and the owner's fields keep their values.
	 */
	public void release() {
		tileCols = null;
		tileRows = null;
		physIds = null;
		imageNames = null;
		images = null;
		wrapX = null;
		wrapY = null;
		tileMaps = null;
		tileData = null;
		entryIds = null;
		entryX = null;
		entryY = null;
		cellCounts = null;
		cellTypes = null;
		cellKeys = null;
		cellBytes = null;
		cellShorts = null;
		cellInts = null;
		cellStrings = null;
	}

	private byte readByte() {
		byteValue = data[pos++];
		return byteValue;
	}

	// Little-endian 16-bit value
	private short readShort() {
		// Adding 256 and masking with 255 turns each signed byte into 0..255, so FF becomes 255,
		// not -1. Bytes 34 12 give 0x1234, and FF FF gives -1 after the cast.
		shortValue = (short) ((data[pos++] + 256 & 255) + ((data[pos++] + 256 & 255) << 8));
		return shortValue;
	}

	// Little-endian 32-bit value
	private int readInt() {
		// The high byte is shifted by 24, so a fourth byte of 80 or more gives a negative result.
		intValue = (data[pos++] + 256 & 255)
				+ ((data[pos++] + 256 & 255) << 8)
				+ ((data[pos++] + 256 & 255) << 16)
				+ ((data[pos++] + 256 & 255) << 24);
		return intValue;
	}

	// Reads a fixed-size, zero-terminated string field
	private String readString(int length) {
		// The field always consumes exactly length bytes: with length 32 and a zero at index 5,
		// the other 26 bytes are skipped. With no zero, all length bytes form the string.
		byte[] bytes = new byte[length];
		int i;
		for (i = 0; i < length; i++) {
			bytes[i] = readByte();
			if (bytes[i] == 0) {
				pos += length - 1 - i;
				break;
			}
		}
		lastString = new String(bytes, 0, i);
		return lastString;
	}

	private void parseSections() {
		// Images are always read. Layers use bits 1, 2, 4 and 8, physics bit 32 and cells bit 16,
		// and physics is read before cells.
		readHeader();
		loadImages();
		if ((flags & 15) != 0) {
			loadTileLayers();
		}
		if ((flags & 32) == 32) {
			loadPhysIds();
		}
		if ((flags & 16) == 16) {
			loadCells();
		}
	}

	/**
	 * The two leading ints are converted from pixels to tiles, e.g. 480 >> 4 = 30. Tile sizes
	 * other than 16 or 32 leave the shift fields unchanged. tileLayerCount is the number of tile
	 * layers, one per set bit among 1, 2, 4 and 8.
	 */
	private void readHeader() {
		owner.mapCols = readInt();
		owner.mapRows = readInt();
		owner.tileWidth = readByte();
		owner.tileHeight = readByte();
		if (owner.tileWidth == 16) {
			owner.tileShiftX = 4;
		} else if (owner.tileWidth == 32) {
			owner.tileShiftX = 5;
		}
		if (owner.tileHeight == 16) {
			owner.tileShiftY = 4;
		} else if (owner.tileHeight == 32) {
			owner.tileShiftY = 5;
		}
		owner.mapCols = owner.mapCols >> owner.tileShiftX;
		owner.mapRows = owner.mapRows >> owner.tileShiftY;
		// The flags short follows the two tile size bytes.
		flags = readShort();
		owner.tileLayerCount = 0;
		if ((flags & 1) == 1) owner.tileLayerCount++;
		if ((flags & 2) == 2) owner.tileLayerCount++;
		if ((flags & 4) == 4) owner.tileLayerCount++;
		if ((flags & 8) == 8) owner.tileLayerCount++;
	}

	private void loadImages() {
		textureCount = readInt();
		imageNames = new String[textureCount];
		for (int index = 0; index < textureCount; index++) {
			imageNames[index] = readString(32);
		}
		imageCount = readShort();
		// A negative count, such as a short above 32767, reads as zero images, and images is not
		// reassigned.
		if (imageCount < 0) {
			imageCount = 0;
			return;
		}
		// Outside story mode the names are still read, but no images are cut.
		if (!owner.game.storyMode) return;
		int imageIndex = 0;
		// Sixteen tile slots per sheet row for 16-pixel tiles, eight for 32-pixel tiles.
		int tilesPerRow = 256 >> owner.tileShiftX;
		images = new Image[imageCount];
		for (int t = 0; t < textureCount; t++) {
			Image image = CinderellaCanvas.imageCache.getImage(imageNames[t]);
			int sheetCols = image.getWidth() >> owner.tileShiftX;
			int sheetRows = image.getHeight() >> owner.tileShiftY;
			// Source sheets are laid out as 256 pixels wide rows of tiles
			for (int tile = 0; tile < tilesPerRow * sheetRows; tile++) {
				// Slots past the sheet's real width stay null but still use an index. A 128 by 32
				// sheet of 16-pixel tiles takes 32 slots, and slots 8 to 15 and 24 to 31 are null.
				// imageIndex carries on across textures, so imageCount must cover every texture's
				// slots.
				if (tile % tilesPerRow < sheetCols) {
					images[imageIndex] = Image.createImage(
							image,
							(tile % tilesPerRow) << owner.tileShiftX,
							(tile / tilesPerRow) << owner.tileShiftY,
							owner.tileWidth, owner.tileHeight, 0);
				}
				imageIndex++;
			}
		}
	}

	private void loadTileLayers() {
		wrapX = new boolean[owner.tileLayerCount];
		wrapY = new boolean[owner.tileLayerCount];
		tileCols = new int[owner.tileLayerCount];
		tileRows = new int[owner.tileLayerCount];
		tileData = new short[owner.tileLayerCount][][];
		tileMaps = new short[owner.tileLayerCount][][];
		for (int layer = 0; layer < owner.tileLayerCount; layer++) {
			// Wrapping is off until setWrap turns it on.
			wrapX[layer] = false;
			wrapY[layer] = false;
			tileCols[layer] = readInt();
			tileRows[layer] = readInt();
			// Each layer has its own size from the file and is indexed [col][row]. The file lists
			// every column of one row before the next row.
			tileData[layer] = new short[tileCols[layer]][tileRows[layer]];
			// One column and one row more than fill the screen: with 16-pixel tiles that is 16 by
			// 21 slots.
			tileMaps[layer] = new short[((240 + owner.tileWidth - 1) >> owner.tileShiftX) + 1][((320 + owner.tileHeight - 1) >> owner.tileShiftY) + 1];
			for (int row = 0; row < tileRows[layer]; row++) {
				for (int col = 0; col < tileCols[layer]; col++) {
					tileData[layer][col][row] = readShort();
				}
			}
		}
	}

	/**
	 * The first index runs along mapCols (x) and the second along mapRows (y). The file lists
	 * every x for one y before moving to the next y.
	 */
	private void loadPhysIds() {
		physIds = new byte[owner.mapCols][owner.mapRows];
		for (int row = 0; row < owner.mapRows; row++) {
			for (int col = 0; col < owner.mapCols; col++) {
				physIds[col][row] = readByte();
			}
		}
	}

	/**
	 * Each entry header skips 36 bytes before the cell count. A cell is a type short and a key
	 * short, then a byte for type 0, a short for 1, an int for 2, or a 32-byte string for 3.
	 */
	private void loadCells() {
		entryCount = readInt();
		// With no entries the cell arrays are not allocated and keep whatever they held before.
		if (entryCount == 0) return;
		entryIds = new short[entryCount];
		entryX = new int[entryCount];
		entryY = new int[entryCount];
		cellCounts = new int[entryCount];
		cellTypes = new short[entryCount][];
		cellKeys = new short[entryCount][];
		cellBytes = new byte[entryCount][];
		cellShorts = new short[entryCount][];
		cellInts = new int[entryCount][];
		cellStrings = new String[entryCount][];
		for (int entry = 0; entry < entryCount; entry++) {
			entryIds[entry] = readShort();
			entryX[entry] = readInt();
			entryY[entry] = readInt();
			pos += 36;
			cellCounts[entry] = readInt();
			// A cell's value goes only into the array for its type, and the other arrays hold zero
			// or null at that index.
			cellTypes[entry] = new short[cellCounts[entry]];
			cellKeys[entry] = new short[cellCounts[entry]];
			cellBytes[entry] = new byte[cellCounts[entry]];
			cellShorts[entry] = new short[cellCounts[entry]];
			cellInts[entry] = new int[cellCounts[entry]];
			cellStrings[entry] = new String[cellCounts[entry]];
			for (int cell = 0; cell < cellCounts[entry]; cell++) {
				cellTypes[entry][cell] = readShort();
				cellKeys[entry][cell] = readShort();
				// Types other than 0 to 3 consume only the 4-byte type and key.
				switch (cellTypes[entry][cell]) {
					case 0:
						cellBytes[entry][cell] = readByte();
						break;
					case 1:
						cellShorts[entry][cell] = readShort();
						break;
					case 2:
						cellInts[entry][cell] = readInt();
						break;
					case 3:
						// A string cell is a fixed 32-byte field, as a texture name is.
						cellStrings[entry][cell] = readString(32);
						break;
				}
			}
		}
	}

	// Coordinates outside the layer wrap around
	private short getTile(int layer, int x, int y) {
		// With tileCols 10, x = 23 becomes 3, and x = -3 becomes (10 + -3) % 10 = 7.
		if (x >= tileCols[layer]) {
			x %= tileCols[layer];
		} else if (x < 0) {
			x = (tileCols[layer] + x % tileCols[layer]) % tileCols[layer];
		}
		if (y >= tileRows[layer]) {
			y %= tileRows[layer];
		} else if (y < 0) {
			y = (tileRows[layer] + y % tileRows[layer]) % tileRows[layer];
		}
		return tileData[layer][x][y];
	}

	/**
	 * Layers, images and physics ids stay loaded, and entryCount keeps its value.
	 */
	public void clearCells() {
		entryIds = null;
		entryX = null;
		entryY = null;
		cellCounts = null;
		cellTypes = null;
		cellKeys = null;
		cellBytes = null;
		cellShorts = null;
		cellInts = null;
		cellStrings = null;
	}

	/**
	 * Coordinates are in tiles, not pixels, and only the low 8 bits of id are kept. Before physics
	 * ids are loaded the call does nothing.
	 */
	public void setPhysicalId(int col, int row, int id) {
		if (physIds == null) return;
		if (col < owner.mapCols && row < owner.mapRows) {
			physIds[col][row] = (byte) id;
		} else {
			System.out.println("Set physical ID failed: use the coordinate based on tile or check the coordinate if correct.");
		}
	}

	public void setWrap(int layer, boolean wrapXFlag, boolean wrapYFlag) {
		wrapX[layer] = wrapXFlag;
		wrapY[layer] = wrapYFlag;
	}

	/**
	 * Returns 0 with no physics data, 9 for rows above -7, 2 for rows at or past mapRows + 5, and
	 * 1 for columns outside the map. Rows between -7 and -1, or from mapRows to mapRows + 4, reach
	 * the array, and the exception there gives 0.
	 */
	public byte getPhysicalId(int col, int row) {
		if (physIds == null) return 0;
		if (row < -7) return 9;
		if (row >= owner.mapRows + 5) return 2;
		if (col >= owner.mapCols || col < 0 || row < -7) {
			System.out.println("Get physical ID failed: use the coordinate based on tile or check the coordinate if correct.");
			return 1;
		}
		try {
			return physIds[col][row];
		} catch (Exception ex) {
			return 0;
		}
	}

	public boolean hasTypeFile(short typeKey) {
		int index = 0;
		// The position found in VALID_IDS is also the index into ITEM_NAMES used to build the .anj
		// name.
		while (typeKey != GameConstants.VALID_IDS[index]) {
			index++;
			if (index == GameConstants.VALID_IDS.length) {
				System.out.println("Type Key Error:" + typeKey + " doesn't exit!");
				return false;
			}
		}
		try {
			InputStream resourceAsStream = getClass().getResourceAsStream(
					GameConstants.ITEM_NAMES[index] + ".anj");
			if (resourceAsStream == null) {
				System.out.println(GameConstants.ITEM_NAMES[index] + ".anj doesn't exit!");
				return false;
			}
			// The stream is opened only to test whether the resource exists.
			resourceAsStream.close();
			return true;
		} catch (IOException ex) {
			System.out.println("Type Key Error:" + typeKey + " doesn't exit!");
			return false;
		}
	}

	public void buildTileMap(int layer, int offsetX, int offsetY) {
		// -1 marks an empty slot in the window.
		for (int col = 0; col < (240 >> owner.tileShiftX) + 1; col++) {
			for (int row = 0; row < (320 >> owner.tileShiftY) + 1; row++) {
				tileMaps[layer][col][row] = -1;
			}
		}
		colIndex = 0;
		// Covers the tile holding offsetX through the tile holding offsetX + 240. With offsetX 40
		// and 16-pixel tiles that is columns 2 to 17. colIndex moves on even for skipped columns,
		// so their slots stay -1.
		for (int col = offsetX >> owner.tileShiftX; col <= (offsetX + 240) >> owner.tileShiftX; col++) {
			if (wrapX[layer] || (col >= 0 && col < tileCols[layer])) {
				rowIndex = 0;
				for (int row = offsetY >> owner.tileShiftY; row <= (offsetY + 320) >> owner.tileShiftY; row++) {
					if (wrapY[layer] || (row >= 0 && row < tileRows[layer])) {
						// getTile wraps coordinates, so with wrapping on, positions past an edge
						// repeat the layer.
						tempTile = getTile(layer, col, row);
						if (tempTile != -1) {
							// Ids of 32768 and more read back as negative shorts.
							if (tempTile < 0) {
								System.out.println("Please output your SCE file using linearity ID.");
								// Returning here leaves the rest of the window as -1.
								return;
							}
							tileMaps[layer][colIndex][rowIndex] = tempTile;
						}
					}
					rowIndex++;
				}
			}
			colIndex++;
		}
	}

	/**
	 * Example: y = 5, clipH = 40 steps -5, 11, 27 and stops at 27, since 27 + 16 exceeds 40.
	 */
	public void drawTiles(Graphics graphics, int x, int y, int clipW, int right, int clipH, int bottom) {
		// The steps are a fixed 16 pixels whatever the tile size, and only layer 0 is drawn.
		int stepY = 16;
		int stepX = 16;
		int startRow;
		for (startRow = -(y & stepY - 1); startRow + stepY <= clipH; startRow += stepY) {}
		int alignedY = startRow;
		int startCol;
		// alignedX is found the same way along clipW.
		for (startCol = -(x & stepX - 1); startCol + stepX <= clipW; startCol += stepX) {}
		int alignedX = startCol;
		for (int tileRow = (y + alignedY) >> owner.tileShiftY; tileRow <= (y + bottom) >> owner.tileShiftY; tileRow++) {
			int drawX = alignedX;
			for (int tileCol = (x + alignedX) >> owner.tileShiftX; tileCol <= (x + right) >> owner.tileShiftX; tileCol++) {
				short tile = getTile(0, tileCol, tileRow);
				// Negative ids such as -1 draw nothing.
				if (tile >= 0) {
					graphics.drawImage(images[tile], drawX, startRow, Graphics.TOP | Graphics.LEFT);
				}
				drawX += stepX;
			}
			startRow += stepY;
		}
	}

	public void drawMap(Graphics graphics, int layer, int offsetX, int offsetY) {
		graphics.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
		// A window slot starts at minus the offset's remainder within a tile: offsetX 40 with
		// 16-pixel tiles starts at -8. The mask needs a power-of-two tile width.
		colIndex = -(offsetX & owner.tileWidth - 1);
		// For this level index, a 16-pixel frame image is drawn in two columns at each side, at x
		// 0 to 31 and 208 to 239, in 13 rows from y 56.
		if (GameScreen.levelIndex == 17) {
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < 13; j++) {
					graphics.drawImage(owner.game.frameImage, i * 16, j * 16 + 56, 0);
					graphics.drawImage(owner.game.frameImage, i * 16 + 208, j * 16 + 56, 0);
				}
			}
		}
		for (int col = 0; col < (240 >> owner.tileShiftX) + 1; col++) {
			// -offsetX is negated before the shift: offsetX -32 with 16-pixel tiles skips window
			// columns 0 and 1 and draws tileCols columns from 2.
			if (wrapX[layer] || (col >= Math.max(0, -offsetX >> owner.tileShiftX)
					&& col < Math.max(0, -offsetX >> owner.tileShiftX) + tileCols[layer])) {
				// Every column restarts at the same vertical remainder, computed like colIndex.
				rowIndex = -(offsetY & owner.tileHeight - 1);
				for (int row = 0; row < (320 >> owner.tileShiftY) + 2; row++) {
					try {
						// Empty slots and null images are skipped, and any exception while drawing
						// a slot is ignored before moving to the next row.
						if (tileMaps[layer][col][row] > -1) {
							if (images[tileMaps[layer][col][row]] != null) {
								graphics.drawImage(images[tileMaps[layer][col][row]], colIndex, rowIndex, 0);
							}
						}
					} catch (Exception ex) {}
					rowIndex += owner.tileHeight;
				}
			}
			colIndex += owner.tileWidth;
		}
		graphics.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);
	}
}
