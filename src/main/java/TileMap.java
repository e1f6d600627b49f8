import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Parses a ".sce" level resource into tile layers, a per-tile physical id grid and cell records,
 * writing header values onto the owning LevelLoader.
 */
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
	private int rowIndex;
	private int colIndex;
	public int layerCount;
	public short[] layerIds;
	public int[] layerFlags;
	public int[] layerSizes;
	public int[] cellCounts;
	public short[][] cellTypes;
	public short[][] cellParams;
	public byte[][] cellBytes;
	public short[][] cellShorts;
	public int[][] cellInts;
	public String[][] cellStrings;

	public TileMap(LevelLoader owner) {
		this.owner = owner;
	}

	/**
	 * If the resource is missing, the owner is marked invisible and nothing is parsed. The byte
	 * buffer is dropped once parsing ends.
	 */
	public void load(int resourceId) {
		try {
			stream = getClass().getResourceAsStream(resourceId + ".sce");
			if (stream == null) {
				System.out.println(resourceId + ".sce not exist!");
				owner.visible = false;
				return;
			}
			owner.visible = true;
			// First pass only counts the bytes so the buffer can be sized
			dataSize = 0;
			while (stream.read() != -1) {
				dataSize++;
			}
			stream.close();
			// Counting consumed the first stream, so the resource is opened again to read the
			// bytes.
			stream = getClass().getResourceAsStream(resourceId + ".sce");
			data = new byte[dataSize];
			// One read may return fewer bytes than asked for, so read until the buffer is full.
			new DataInputStream(stream).readFully(data);
			stream.close();
		} catch (IOException ex) {
			System.out.println(resourceId + ".sce not exist!");
			return;
		}
		pos = 0;
		parseSections();
		data = null;
	}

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
		layerIds = null;
		layerFlags = null;
		layerSizes = null;
		cellCounts = null;
		cellTypes = null;
		cellParams = null;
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
		// "+ 256 & 255" turns a signed byte into 0..255, so bytes 0x34, 0x12 give 0x1234 and a
		// byte of -1 counts as 255.
		shortValue = (short) ((data[pos++] + 256 & 255) + ((data[pos++] + 256 & 255) << 8));
		return shortValue;
	}

	// Little-endian 32-bit value
	private int readInt() {
		// The top byte lands in the sign bit, so four 0xFF bytes give -1.
		intValue = (data[pos++] + 256 & 255)
				+ ((data[pos++] + 256 & 255) << 8)
				+ ((data[pos++] + 256 & 255) << 16)
				+ ((data[pos++] + 256 & 255) << 24);
		return intValue;
	}

	// Reads a fixed-size, zero-terminated string field
	private String readString(int length) {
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

	/**
	 * Sections must be read in file order: header, images, tile layers (flag bits 1-8), physical
	 * ids (32), cells (16). Reordering misreads the stream.
	 */
	private void parseSections() {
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
	 * other than 16 or 32 leave the shift fields unchanged. attrCount is the number of tile
	 * layers, one per set bit among 1, 2, 4 and 8.
	 */
	private void readHeader() {
		owner.sortMode = readInt();
		owner.sortLimit = readInt();
		owner.maxSpawns = readByte();
		owner.yOrder = readByte();
		if (owner.maxSpawns == 16) {
			owner.tileShiftX = 4;
		} else if (owner.maxSpawns == 32) {
			owner.tileShiftX = 5;
		}
		if (owner.yOrder == 16) {
			owner.tileShiftY = 4;
		} else if (owner.yOrder == 32) {
			owner.tileShiftY = 5;
		}
		owner.sortMode = owner.sortMode >> owner.tileShiftX;
		owner.sortLimit = owner.sortLimit >> owner.tileShiftY;
		flags = readShort();
		owner.attrCount = 0;
		if ((flags & 1) == 1) owner.attrCount++;
		if ((flags & 2) == 2) owner.attrCount++;
		if ((flags & 4) == 4) owner.attrCount++;
		if ((flags & 8) == 8) owner.attrCount++;
	}

	/**
	 * Texture names are fixed 32-byte fields. A negative image count becomes 0 and no images are
	 * cut. Images are cut only in story mode.
	 */
	private void loadImages() {
		textureCount = readInt();
		imageNames = new String[textureCount];
		for (int index = 0; index < textureCount; index++) {
			imageNames[index] = readString(32);
		}
		imageCount = readShort();
		if (imageCount < 0) {
			imageCount = 0;
			return;
		}
		if (!owner.game.storyMode) return;
		int imageIndex = 0;
		int tilesPerRow = 256 >> owner.tileShiftX;
		images = new Image[imageCount];
		for (int t = 0; t < textureCount; t++) {
			Image image = CinderellaCanvas.imageCache.getImage(imageNames[t]);
			int tileWidth = image.getWidth() >> owner.tileShiftX;
			int tileHeight = image.getHeight() >> owner.tileShiftY;
			// Source sheets are laid out as 256 pixels wide rows of tiles
			for (int tile = 0; tile < tilesPerRow * tileHeight; tile++) {
				// imageIndex advances for every slot, so tile ids use a fixed 256-pixel stride.
				// With 16px tiles, a 160px sheet fills slots 0-9 of each 16-slot row and leaves
				// 10-15 null.
				if (tile % tilesPerRow < tileWidth) {
					images[imageIndex] = Image.createImage(
							image,
							(tile % tilesPerRow) << owner.tileShiftX,
							(tile / tilesPerRow) << owner.tileShiftY,
							owner.maxSpawns, owner.yOrder, 0);
				}
				imageIndex++;
			}
		}
		Image image = null;
	}

	/**
	 * The file stores each layer row by row, but tileData is indexed [col][row]. tileMaps covers a
	 * 240x320 view plus one extra tile, e.g. 16x21 slots for 16px tiles.
	 */
	private void loadTileLayers() {
		wrapX = new boolean[owner.attrCount];
		wrapY = new boolean[owner.attrCount];
		tileCols = new int[owner.attrCount];
		tileRows = new int[owner.attrCount];
		tileData = new short[owner.attrCount][][];
		tileMaps = new short[owner.attrCount][][];
		for (int layer = 0; layer < owner.attrCount; layer++) {
			wrapX[layer] = false;
			wrapY[layer] = false;
			tileCols[layer] = readInt();
			tileRows[layer] = readInt();
			tileData[layer] = new short[tileCols[layer]][tileRows[layer]];
			tileMaps[layer] = new short[((240 + owner.maxSpawns - 1) >> owner.tileShiftX) + 1][((320 + owner.yOrder - 1) >> owner.tileShiftY) + 1];
			for (int row = 0; row < tileRows[layer]; row++) {
				for (int col = 0; col < tileCols[layer]; col++) {
					tileData[layer][col][row] = readShort();
				}
			}
		}
	}

	/**
	 * The first index runs along sortMode (x) and the second along sortLimit (y). The file lists
	 * every x for one y before moving to the next y.
	 */
	private void loadPhysIds() {
		physIds = new byte[owner.sortMode][owner.sortLimit];
		for (int col = 0; col < owner.sortLimit; col++) {
			for (int row = 0; row < owner.sortMode; row++) {
				physIds[row][col] = readByte();
			}
		}
	}

	/**
	 * Each layer header skips 36 bytes before the cell count. A cell is a type short and a param
	 * short, then a byte for type 0, a short for 1, an int for 2, or a 32-byte string for 3.
	 */
	private void loadCells() {
		layerCount = readInt();
		if (layerCount == 0) return;
		layerIds = new short[layerCount];
		layerFlags = new int[layerCount];
		layerSizes = new int[layerCount];
		cellCounts = new int[layerCount];
		cellTypes = new short[layerCount][];
		cellParams = new short[layerCount][];
		cellBytes = new byte[layerCount][];
		cellShorts = new short[layerCount][];
		cellInts = new int[layerCount][];
		cellStrings = new String[layerCount][];
		for (int layer = 0; layer < layerCount; layer++) {
			layerIds[layer] = readShort();
			layerFlags[layer] = readInt();
			layerSizes[layer] = readInt();
			pos += 36;
			cellCounts[layer] = readInt();
			cellTypes[layer] = new short[cellCounts[layer]];
			cellParams[layer] = new short[cellCounts[layer]];
			cellBytes[layer] = new byte[cellCounts[layer]];
			cellShorts[layer] = new short[cellCounts[layer]];
			cellInts[layer] = new int[cellCounts[layer]];
			cellStrings[layer] = new String[cellCounts[layer]];
			for (int cell = 0; cell < cellCounts[layer]; cell++) {
				cellTypes[layer][cell] = readShort();
				cellParams[layer][cell] = readShort();
				switch (cellTypes[layer][cell]) {
					case 0:
						cellBytes[layer][cell] = readByte();
						break;
					case 1:
						cellShorts[layer][cell] = readShort();
						break;
					case 2:
						cellInts[layer][cell] = readInt();
						break;
					case 3:
						// A string cell is a fixed 32-byte field, as a texture name is.
						cellStrings[layer][cell] = readString(32);
						break;
				}
			}
		}
	}

	// Coordinates outside the layer wrap around
	private short getTile(int layer, int x, int y) {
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

	public void clearCells() {
		layerIds = null;
		layerFlags = null;
		layerSizes = null;
		cellCounts = null;
		cellTypes = null;
		cellParams = null;
		cellBytes = null;
		cellShorts = null;
		cellInts = null;
		cellStrings = null;
	}

	/**
	 * Coordinates are in tiles. Values past the grid are reported and ignored.
	 */
	public void setPhysicalId(int col, int row, int id) {
		if (physIds == null) return;
		if (col < owner.sortMode && row < owner.sortLimit) {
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
	 * Returns 0 when no grid is loaded, 9 above row -7, 2 from five rows past the bottom, and 1
	 * for columns outside the grid. Other rows outside the grid fall into the catch and return 0.
	 */
	public byte getPhysicalId(int col, int row) {
		if (physIds == null) return 0;
		if (row < -7) return 9;
		if (row >= owner.sortLimit + 5) return 2;
		if (col >= owner.sortMode || col < 0 || row < -7) {
			System.out.println("Get physical ID failed: use the coordinate based on tile or check the coordinate if correct.");
			return 1;
		}
		try {
			return physIds[col][row];
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Returns false if the key is not in typeKeys or its ".anj" resource is absent. The stream is
	 * opened only to test that it exists.
	 */
	public boolean hasTypeFile(short typeKey) {
		int index = 0;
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
			resourceAsStream.close();
			return true;
		} catch (IOException ex) {
			System.out.println("Type Key Error:" + typeKey + " doesn't exit!");
			return false;
		}
	}

	/**
	 * Slots are reset to -1 (empty). Indices advance even for skipped tiles, so slots stay aligned
	 * to the screen. With 16px tiles, offsetX 40 covers columns 2..17, which is 16 slots.
	 */
	public void buildTileMap(int layer, int offsetX, int offsetY) {
		for (int row = 0; row < (240 >> owner.tileShiftX) + 1; row++) {
			for (int col = 0; col < (320 >> owner.tileShiftY) + 1; col++) {
				tileMaps[layer][row][col] = -1;
			}
		}
		rowIndex = 0;
		for (int row = offsetX >> owner.tileShiftX; row <= (offsetX + 240) >> owner.tileShiftX; row++) {
			if (wrapX[layer] || (row >= 0 && row < tileCols[layer])) {
				colIndex = 0;
				for (int col = offsetY >> owner.tileShiftY; col <= (offsetY + 320) >> owner.tileShiftY; col++) {
					if (wrapY[layer] || (col >= 0 && col < tileRows[layer])) {
						tempTile = getTile(layer, row, col);
						if (tempTile != -1) {
							// Ids of 32768 and more read back as negative shorts.
							if (tempTile < 0) {
								System.out.println("Please output your SCE file using linearity ID.");
								return;
							}
							tileMaps[layer][rowIndex][colIndex] = tempTile;
						}
					}
					colIndex++;
				}
			}
			rowIndex++;
		}
	}

	/**
	 * Anchor 20 is TOP|LEFT. Example: y = 5, clipH = 40 steps -5, 11, 27 and stops at 27, since 27
	 * + 16 exceeds 40.
	 */
	public void drawTiles(Graphics graphics, int x, int y, int clipW, int right, int clipH, int bottom) {
		int stepY = 16;
		int stepX = 16;
		int startRow;
		for (startRow = -(y & stepY - 1); startRow + stepY <= clipH; startRow += stepY) {}
		int alignedY = startRow;
		int startCol;
		for (startCol = -(x & stepX - 1); startCol + stepX <= clipW; startCol += stepX) {}
		int alignedX = startCol;
		if (((y + alignedY) >> owner.tileShiftY) < 0) {
			int tmpRow = 0;
		}
		if (((x + alignedX) >> owner.tileShiftX) < 0) {
			int tmpCol = 0;
		}
		for (int tileRow = (y + alignedY) >> owner.tileShiftY; tileRow <= (y + bottom) >> owner.tileShiftY; tileRow++) {
			int drawX = alignedX;
			for (int tileCol = (x + alignedX) >> owner.tileShiftX; tileCol <= (x + right) >> owner.tileShiftX; tileCol++) {
				short tile = getTile(0, tileCol, tileRow);
				if (tile >= 0) {
					graphics.drawImage(images[tile], drawX, startRow, 20);
				}
				drawX += stepX;
			}
			startRow += stepY;
		}
	}

	/**
	 * The first tile starts at the sub-tile part of the offset: offsetX 40 with 16px tiles gives
	 * -8. The mask assumes power-of-two tile sizes.
	 */
	public void drawMap(Graphics graphics, int layer, int offsetX, int offsetY) {
		graphics.setClip(0, 0, 240, 320);
		rowIndex = -(offsetX & owner.maxSpawns - 1);
		if (GameScreen.levelIndex == 17) {
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < 13; j++) {
					graphics.drawImage(owner.game.frameImage, i * 16, j * 16 + 56, 0);
					graphics.drawImage(owner.game.frameImage, i * 16 + 208, j * 16 + 56, 0);
				}
			}
		}
		for (int row = 0; row < (240 >> owner.tileShiftX) + 1; row++) {
			if (wrapX[layer] || (row >= Math.max(0, -offsetX >> owner.tileShiftX)
					&& row < Math.max(0, -offsetX >> owner.tileShiftX) + tileCols[layer])) {
				colIndex = -(offsetY & owner.yOrder - 1);
				for (int col = 0; col < (320 >> owner.tileShiftY) + 2; col++) {
					// Any exception while drawing a slot is swallowed, so that slot is skipped.
					try {
						if (tileMaps[layer][row][col] > -1) {
							if (images[tileMaps[layer][row][col]] != null) {
								graphics.drawImage(images[tileMaps[layer][row][col]], rowIndex, colIndex, 0);
							}
						}
					} catch (Exception ex) {}
					colIndex += owner.yOrder;
				}
			}
			rowIndex += owner.maxSpawns;
		}
		graphics.setClip(0, 0, 240, 320);
	}
}
