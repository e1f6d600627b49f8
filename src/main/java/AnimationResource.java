/*
 * Loads a set of animations from ".anj" resources, keyed by type key, together with the images
 * their parts name, and draws frames from them. load does everything in one call. loadForState
 * spreads the same work over calls keyed by context.game.stepIndex: step 5 sets up, step 6 reuses
 * cached animations, steps 7–10 read quarters of the animations, step 11 reuses cached images,
 * steps 12–15 load quarters of the images, and step 16 drops the cache. The previous set is moved
 * into the cached fields first, so types and image names that appear in both sets are reused
 * instead of read again. Image names are kept in one shared, deduplicated table, and each
 * animation's typeIndices point into it; drawFrame finds its images through that table.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationResource {
    /**
     * The first int of every ".anj" stream is compared with this value, and a mismatch stops the
     * current loading pass.
     */
    public static final int FORMAT_VERSION = 1634349568;

    /**
     * animations runs parallel to typeKeys, and the position returned by typeIndex selects an
     * entry in both.
     */
    private AnimationData[] animations;
    private int resourceCount;
    private short[] typeKeys;

    /**
     * imageNames can be longer than imageCount, which counts only the used slots; images is sized
     * to imageCount and runs parallel to imageNames.
     */
    private int imageCount;
    private String[] imageNames;
    private Image[] images;

    /**
     * The set from before the last moveToCache, kept only until the new set has taken the entries
     * it shares.
     */
    private int cachedCount;
    private AnimationData[] cachedAnimations;
    private short[] cachedTypeKeys;

    private int cachedImageCount;
    private String[] cachedImageNames;
    private Image[] cachedImages;

    LevelLoader context;
    /**
     * runtime and memoryUsed measure the free-memory drop around each read, for the log only.
     */
    private Runtime runtime;
    private long memoryUsed;
    private long totalMemory;
    /**
     * The one open input, shared with readString and AnimationData.readFrom, so only one file is
     * read at a time.
     */
    private DataInputStream stream;
    private String currentName;
    private String lastReadString;

    /**
     * Scratch values for drawFrame, overwritten on every part.
     */
    private int currentFrameIndex;
    private int currentPartIndex;
    /**
     * Created at step 11 and kept across steps 12–15, because those steps all load through it; it
     * is dropped after step 15.
     */
    ImageCache imageLoader;

    public AnimationResource(LevelLoader loader) {
        context = loader;
    }

    /**
     * Each call does one step's share of the work, and count and typeKeys are read only at step 5.
     * Steps must run in order: 5 sets up the arrays, 6 to 10 read every animation and so register
     * every image name, and 11 sizes images to the final imageCount, which 12 to 15 then fill.
     * Values below 5 reach loadAnimationRange with an empty range, and values above 16 do nothing.
     */
    public void loadForState(int count, short[] typeKeys) {
        if (context.game.stepIndex != 5) {
            if (context.game.stepIndex < 11) {
                loadAnimationRange();
            } else if (context.game.stepIndex < 16) {
                loadImageRange();
            } else if (context.game.stepIndex == 16) {
                clearCachedData();
            }
        } else {
            // The current set must become the cache before the fields below are replaced, or there
            // would be nothing left to reuse.
            moveToCache();
            resourceCount = count;
            this.typeKeys = new short[count];
            animations = new AnimationData[count];
            // count is only a starting capacity for image names, and registerImageName grows the
            // array one slot at a time when it fills.
            imageNames = new String[count];
            for (int i = 0; i < count; i++) {
                this.typeKeys[i] = typeKeys[i];
            }
            runtime = Runtime.getRuntime();
            // Collecting first makes freeMemory a steadier baseline; totalMemory holds free
            // memory, not the heap size.
            System.gc();
            totalMemory = runtime.freeMemory();
            // Shifting right by 10 divides by 1024, so 2,097,152 B prints as 2048KB.
            System.out.println("total:" + totalMemory + "B (" + (totalMemory >> 10) + "KB)");
            System.out.println("//===========================================//");
            System.out.println("//             ANJ Memory State              //");
            System.out.println("//===========================================//");
        }
    }

    public void load(int count, short[] typeKeys) {
        moveToCache();
        resourceCount = count;
        this.typeKeys = new short[count];
        animations = new AnimationData[count];
        imageNames = new String[count];
        for (int i = 0; i < count; i++) {
            this.typeKeys[i] = typeKeys[i];
        }
        runtime = Runtime.getRuntime();
        System.gc();
        totalMemory = runtime.freeMemory();
        System.out.println("total:" + totalMemory + "B (" + (totalMemory >> 10) + "KB)");
        System.out.println("//===========================================//");
        System.out.println("//             ANJ Memory State              //");
        System.out.println("//===========================================//");

        // Animations must be read first, because reading them registers the image names that set
        // imageCount for loadImages; the cache is cleared last, because both loops read it.
        loadAnimations();
        loadImages();
        clearCachedData();
    }

    private void loadAnimations() {
        // Reuse animations that are still cached from the previous set
        for (int i = 0; i < resourceCount; i++) {
            // The first cached entry with the same key is reused as the same object. Its
            // typeIndices are rewritten because the image table is rebuilt from empty; for
            // example, a cached index 3 naming "hero" may become 0 in the new table.
            for (int j = 0; j < cachedCount; j++) {
                if (typeKeys[i] == cachedTypeKeys[j]) {
                    animations[i] = cachedAnimations[j];
                    for (int k = 0; k < cachedAnimations[j].partCount; k++) {
                        animations[i].typeIndices[k] = registerImageName(cachedImageNames[cachedAnimations[j].typeIndices[k]]);
                    }
                    break;
                }
            }
        }
        // Only the animation array is dropped here, because loadImages still needs
        // cachedImageNames to match images by name.
        cachedAnimations = null;

        for (int i = 0; i < resourceCount; i++) {
            // A null entry is a type that was not found in the cache.
            if (animations[i] == null) {
                animations[i] = new AnimationData();
                currentName = typeName(typeKeys[i]);
                try {
                    // getResourceAsStream gives null for a missing file, which is raised here.
                    InputStream in = getClass().getResourceAsStream(currentName + ".anj");
                    if (in == null) {
                        throw new IOException();
                    }
                    stream = new DataInputStream(in);
                } catch (Exception e) {
                    System.out.println(currentName + ".anj not exist!");
                    // A missing file leaves this type's entry null and moves on to the next type.
                    animations[i] = null;
                    continue;
                }
                try {
                    // A version mismatch closes the stream and returns, leaving every later type
                    // unread. An IOException while reading the header is ignored, and parsing
                    // still runs.
                    if (stream.readInt() != FORMAT_VERSION) {
                        System.out.println("Animate version error.Please update your Animate.exe to version 1.60c.");
                        stream.close();
                        return;
                    }
                } catch (IOException e2) {
                }
                System.gc();
                // memoryUsed is free memory before the read minus free memory after it; for
                // example, 500,000 B before and 460,000 B after logs 40,000 B (39KB).
                memoryUsed = runtime.freeMemory();
                if (animations[i] != null) {
                    try {
                        // A parse error is swallowed, so a truncated file leaves its arrays filled
                        // only up to the point where reading stopped.
                        animations[i].readFrom();
                    } catch (Exception e3) {
                    }
                }
                System.gc();
                memoryUsed -= runtime.freeMemory();
                System.out.println(currentName + ".anj used " + memoryUsed + "B (" + (memoryUsed >> 10) + "KB)");
                try {
                    stream.close();
                    stream = null;
                } catch (Exception e4) {
                }
            }
        }
    }

    private void loadImages() {
        ImageCache loader = new ImageCache();
        // Images are matched to cached ones by name, and only the names left unmatched are loaded
        // through ImageCache.loadImage.
        images = new Image[imageCount];
        for (int i = 0; i < imageCount; i++) {
            for (int j = 0; j < cachedImageCount; j++) {
                if (imageNames[i].equals(cachedImageNames[j])) {
                    images[i] = cachedImages[j];
                    break;
                }
            }
        }
        // Once reuse is done the cache no longer holds images, so those the new set does not share
        // can be collected before new ones load.
        cachedImages = null;
        for (int i = 0; i < imageCount; i++) {
            if (images[i] == null) {
                System.gc();
                memoryUsed = runtime.freeMemory();
                images[i] = loader.loadImage(imageNames[i]);
                System.gc();
                memoryUsed -= runtime.freeMemory();
                System.out.println(imageNames[i] + " used " + memoryUsed + "B (" + (memoryUsed >> 10) + "KB)");
            }
        }
        loader = null;
    }

    /**
     * The cached fields are left as they are, and because animations becomes null, the next
     * moveToCache will not replace them.
     */
    public void release() {
        animations = null;
        typeKeys = null;
        imageNames = null;
        images = null;
        System.gc();
    }

    /**
     * Reads exactly length bytes and decodes them with the platform's default charset.
     */
    private String readString(int length) throws Exception {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = stream.readByte();
        }
        lastReadString = new String(bytes, 0, length);
        return lastReadString;
    }

    /**
     * Looks up typeKey in VALID_IDS and returns the name at the same position in ITEM_NAMES, so
     * the two tables must stay parallel; an unknown key logs a message and returns null.
     */
    private String typeName(short typeKey) {
        int idx = 0;
        while (typeKey != GameConstants.VALID_IDS[idx]) {
            idx++;
            if (idx == GameConstants.VALID_IDS.length) {
                System.out.println("Type Key Error:" + typeKey + " doesn't exit in type table.");
                return null;
            }
        }
        return GameConstants.ITEM_NAMES[idx];
    }

    /**
     * Returns the position of name in imageNames and appends it when it is absent. A full array
     * grows by exactly one slot; for example, with ["a","b"] full, "c" makes the array length 3
     * and returns 2, while "a" returns 0.
     */
    private int registerImageName(String name) {
        int idx = 0;
        if (imageCount != 0) {
            while (!name.equals(imageNames[idx])) {
                idx++;
                if (idx == imageCount) {
                    break;
                }
            }
            if (idx == imageCount) {
                if (imageCount == imageNames.length) {
                    String[] tmp = imageNames;
                    imageNames = new String[tmp.length + 1];
                    for (int i = 0; i < tmp.length; i++) {
                        imageNames[i] = tmp[i];
                    }
                    tmp = null;
                }
                imageNames[idx] = name;
                imageCount++;
            }
            return idx;
        }
        // The empty case writes slot 0 without growing the array, so it relies on imageNames
        // having at least one slot.
        imageNames[0] = name;
        imageCount++;
        return idx;
    }

    // Keeps the current set so the next load can reuse its animations and images
    private void moveToCache() {
        // With no set loaded, as on the first load or after release, the existing cache is left in
        // place.
        if (animations != null) {
            cachedCount = resourceCount;
            cachedAnimations = animations;
            cachedTypeKeys = typeKeys;
            cachedImageCount = imageCount;
            cachedImageNames = imageNames;
            cachedImages = images;

            // The counts go back to 0 so the next set builds its type and image tables from empty.
            resourceCount = 0;
            imageCount = 0;
            typeKeys = null;
            animations = null;
            imageNames = null;
            images = null;
        }
    }

    private void clearCachedData() {
        cachedCount = 0;
        cachedAnimations = null;
        cachedTypeKeys = null;
        cachedImageCount = 0;
        cachedImageNames = null;
        cachedImages = null;
    }

    /**
     * Step 6 reuses cached animations, and steps 7–10 each read a quarter whose end is the next
     * quarter's start. For example, resourceCount 10 gives [0,2), [2,5), [5,6) and [6,10), which
     * covers every position once.
     */
    private void loadAnimationRange() {
        if (context.game.stepIndex == 6) {
            for (int i = 0; i < resourceCount; i++) {
                for (int j = 0; j < cachedCount; j++) {
                    if (typeKeys[i] == cachedTypeKeys[j]) {
                        animations[i] = cachedAnimations[j];
                        for (int k = 0; k < cachedAnimations[j].partCount; k++) {
                            animations[i].typeIndices[k] = registerImageName(cachedImageNames[cachedAnimations[j].typeIndices[k]]);
                        }
                        break;
                    }
                }
            }
            // Only the animation array is dropped, because step 11 still matches images against
            // cachedImageNames.
            cachedAnimations = null;
        } else {
            int begin = 0;
            int end = 0;

            if (context.game.stepIndex == 7) {
                begin = 0;
                end = resourceCount / 4;
            } else if (context.game.stepIndex == 8) {
                begin = resourceCount / 4;
                end = resourceCount / 2;
            } else if (context.game.stepIndex == 9) {
                begin = resourceCount / 2;
                end = (resourceCount / 4) * 3;
            } else if (context.game.stepIndex == 10) {
                begin = (resourceCount / 4) * 3;
                end = resourceCount;
            }

            for (int i = begin; i < end; i++) {
                // Entries filled at step 6 are skipped.
                if (animations[i] == null) {
                    animations[i] = new AnimationData();
                    currentName = typeName(typeKeys[i]);
                    try {
                        // getResourceAsStream gives null for a missing file, which is raised here.
                        InputStream in = getClass().getResourceAsStream(currentName + ".anj");
                        if (in == null) {
                            throw new IOException();
                        }
                        stream = new DataInputStream(in);
                    } catch (Exception e) {
                        System.out.println(currentName + ".anj not exist!");
                        animations[i] = null;
                        continue;
                    }
                    try {
                        if (stream.readInt() != FORMAT_VERSION) {
                            System.out.println("Animate version error.Please update your Animate.exe to version 1.60c.");
                            stream.close();
                            // A version mismatch ends only this step's quarter, and the next step
                            // still reads its own range.
                            return;
                        }
                    } catch (IOException e2) {
                    }
                    System.gc();
                    memoryUsed = runtime.freeMemory();
                    if (animations[i] != null) {
                        try {
                            animations[i].readFrom();
                        } catch (Exception e3) {
                        }
                    }
                    System.gc();
                    memoryUsed -= runtime.freeMemory();
                    System.out.println(currentName + ".anj used " + memoryUsed + "B (" + (memoryUsed >> 10) + "KB)");
                    try {
                        stream.close();
                        stream = null;
                    } catch (Exception e4) {
                    }
                }
            }
        }
    }

    /**
     * Step 11 creates images and the shared loader and copies matching cached images; steps 12–15
     * load quarters of the rest. For example, imageCount 7 gives [0,1), [1,3), an empty [3,3) and
     * [3,7).
     */
    private void loadImageRange() {
        if (context.game.stepIndex == 11) {
            imageLoader = new ImageCache();
            images = new Image[imageCount];
            for (int i = 0; i < imageCount; i++) {
                for (int j = 0; j < cachedImageCount; j++) {
                    if (imageNames[i].equals(cachedImageNames[j])) {
                        images[i] = cachedImages[j];
                        break;
                    }
                }
            }
            cachedImages = null;
        } else {
            int begin = 0;
            int end = 0;

            if (context.game.stepIndex == 12) {
                begin = 0;
                end = imageCount / 4;
            } else if (context.game.stepIndex == 13) {
                begin = imageCount / 4;
                end = imageCount / 2;
            } else if (context.game.stepIndex == 14) {
                begin = imageCount / 2;
                end = (imageCount / 4) * 3;
            } else if (context.game.stepIndex == 15) {
                begin = (imageCount / 4) * 3;
                end = imageCount;
            }

            for (int i = begin; i < end; i++) {
                // Images reused at step 11 are skipped.
                if (images[i] == null) {
                    System.gc();
                    memoryUsed = runtime.freeMemory();
                    images[i] = imageLoader.loadImage(imageNames[i]);
                    System.gc();
                    memoryUsed -= runtime.freeMemory();
                    System.out.println(imageNames[i] + " used " + memoryUsed + "B (" + (memoryUsed >> 10) + "KB)");
                }
            }
            if (context.game.stepIndex == 15) {
                imageLoader = null;
            }
        }
    }

    /**
     * A linear search over typeKeys; an unknown key logs a message and falls back to position 0,
     * the first type.
     */
    public int typeIndex(short typeKey) {
        int idx = 0;
        while (typeKey != typeKeys[idx]) {
            idx++;
            if (idx == resourceCount) {
                System.out.println("Resource Type " + typeKey + " haven't load.");
                return 0;
            }
        }
        return idx;
    }

    /**
     * Matches action against actionIds, the first short read for each action. Returns that
     * action's position, or 0 if there is no match.
     */
    public int actionIndex(int typeIndex, int action) {
        // Returns a position in actionIds, and that position, not the id, is what the other
        // methods take as action.
        int idx = 0;
        while (action != animations[typeIndex].actionIds[idx]) {
            idx++;
            if (idx == animations[typeIndex].actionCount) {
                System.out.println("Action " + action + " not found in " + typeName(typeKeys[typeIndex]));
                return 0;
            }
        }
        return idx;
    }

    /**
     * action is a position from actionIndex, not an action id.
     */
    public int getFrameCount(int typeIndex, int action) {
        return animations[typeIndex].actionFrameCounts[action];
    }

    /**
     * frameIndices maps the action's frame to a shared frame record, and the search then runs over
     * that record's partData0 bytes. The method returns -1 when the record has no entries or none
     * matches; checking the count first matters because records with zero entries have null
     * partData rows.
     */
    public int findPartIndex(int typeIndex, int action, int frame, int query) {
        if (animations[typeIndex].partDataCount[animations[typeIndex].frameIndices[action][frame]] == 0) {
            return -1;
        }
        int idx = 0;
        while (query != animations[typeIndex].partData0[animations[typeIndex].frameIndices[action][frame]][idx]) {
            idx++;
            if (idx == animations[typeIndex].partDataCount[animations[typeIndex].frameIndices[action][frame]]) {
                return -1;
            }
        }
        return idx;
    }

    /**
     * The four getPartValue methods read parallel arrays, and part is a position such as the one
     * findPartIndex returns, not a query value.
     */
    public byte getPartValue1(int typeIndex, int action, int frame, int part) {
        return animations[typeIndex].partData1[animations[typeIndex].frameIndices[action][frame]][part];
    }

    public byte getPartValue2(int typeIndex, int action, int frame, int part) {
        return animations[typeIndex].partData2[animations[typeIndex].frameIndices[action][frame]][part];
    }

    public byte getPartValue3(int typeIndex, int action, int frame, int part) {
        return animations[typeIndex].partData3[animations[typeIndex].frameIndices[action][frame]][part];
    }

    public byte getPartValue4(int typeIndex, int action, int frame, int part) {
        return animations[typeIndex].partData4[animations[typeIndex].frameIndices[action][frame]][part];
    }

    /**
     * Returns the last frame whose start tick is at most tick, provided the ticks ascend. For
     * example, with ticks [0,4,8], tick 5 returns 1 and tick 20 returns 2; a tick below the first
     * start returns -1.
     */
    public short getFrameForTick(int typeIndex, int action, int tick) {
        int i = 0;
        while (i < animations[typeIndex].actionFrameCounts[action]) {
            if (tick < animations[typeIndex].frameTicks[action][i]) {
                return (short)(i - 1);
            }
            i++;
        }
        return (short)(i - 1);
    }

    /**
     * A frame past the end is logged and drawn as frame 0. Each part takes a sprite record; its
     * spriteTypes entry goes through typeIndices to the image. The clip is set to the sprite's
     * size at its destination, and the whole image is drawn shifted by the sprite's source
     * position, so only that rectangle shows. For example, destination (100,50) with a source at
     * (32,16) draws the image at (68,34). The clip is left at the last part's rectangle when the
     * method returns.
     */
    public void drawFrame(Graphics g, int x, int y, int typeIndex, int action, int frame) {
        if (frame >= animations[typeIndex].actionFrameCounts[action]) {
            System.out.println("Action Frame Overflow:");
            System.out.println("type: " + typeName(typeKeys[typeIndex]));
            System.out.println("action: " + animations[typeIndex].actionIds[action]);
            System.out.println("frame state: " + (frame + 1) + "/" + animations[typeIndex].actionFrameCounts[action]);
            frame = 0;
        }
        currentFrameIndex = animations[typeIndex].frameIndices[action][frame];
        for (int i = 0; i < animations[typeIndex].framePartCount[currentFrameIndex]; i++) {
            currentPartIndex = animations[typeIndex].partSpriteIndex[currentFrameIndex][i];
            // Parts whose image is null, such as one that failed to load, are not drawn.
            if (images[animations[typeIndex].typeIndices[animations[typeIndex].spriteTypes[currentPartIndex]]] != null) {
                g.setClip(
                    x + animations[typeIndex].frameOffsetX[currentFrameIndex] + animations[typeIndex].partOffsetX[currentFrameIndex][i],
                    y + animations[typeIndex].frameOffsetY[currentFrameIndex] + animations[typeIndex].partOffsetY[currentFrameIndex][i],
                    animations[typeIndex].spriteWidth[currentPartIndex],
                    animations[typeIndex].spriteHeight[currentPartIndex]
                );
                g.drawImage(
                    images[animations[typeIndex].typeIndices[animations[typeIndex].spriteTypes[currentPartIndex]]],
                    x + animations[typeIndex].frameOffsetX[currentFrameIndex] + animations[typeIndex].partOffsetX[currentFrameIndex][i] - animations[typeIndex].spriteX[currentPartIndex],
                    y + animations[typeIndex].frameOffsetY[currentFrameIndex] + animations[typeIndex].partOffsetY[currentFrameIndex][i] - animations[typeIndex].spriteY[currentPartIndex],
                    Graphics.TOP | Graphics.LEFT
                );
            }
        }
    }

    /**
     * Parsed contents of one ".anj" file. readFrom reads through the outer stream and registers
     * names through the outer table, so it must run while that stream is open. It reads, in order:
     * image names, sprite rectangles, frame records (each with its data entries and placed parts),
     * and actions (each a list of start ticks and frame record indices).
     */
    private final class AnimationData {

        private int[] typeIndices;
        private short spriteCount;
        private byte[] spriteTypes;
        private short[] spriteX;
        private short[] spriteY;
        private short[] spriteWidth;
        private short[] spriteHeight;
        private short frameSpriteCount;
        private byte[] frameOffsetX;
        private byte[] frameOffsetY;
        private byte[] partDataCount;
        private byte[][] partData0;
        private byte[][] partData1;
        private byte[][] partData2;
        private byte[][] partData3;
        private byte[][] partData4;
        private byte[] framePartCount;
        private byte[][] partSpriteIndex;
        private byte[][] partOffsetX;
        private byte[][] partOffsetY;
        private byte[][] partFlags;
        private int actionCount;
        private short[] actionIds;
        private short[] actionFrameCounts;
        private short[][] frameTicks;
        private short[][] frameIndices;
        private byte partCount;

        private void readFrom() throws Exception {
            partCount = stream.readByte();
            typeIndices = new int[partCount];
            for (int i = 0; i < partCount; i++) {
                // Each name is preceded by a short, and the string read is 3 bytes shorter than
                // that short.
                typeIndices[i] = registerImageName(readString(stream.readShort() - 3));
            }
            // Counts and rectangle values here are unsigned bytes, so each ranges from 0 to 255.
            spriteCount = (short) stream.readUnsignedByte();
            spriteTypes = new byte[spriteCount];
            spriteX = new short[spriteCount];
            spriteY = new short[spriteCount];
            spriteWidth = new short[spriteCount];
            spriteHeight = new short[spriteCount];
            for (int i = 0; i < spriteCount; i++) {
                spriteTypes[i] = stream.readByte();
                spriteX[i] = (short) stream.readUnsignedByte();
                spriteY[i] = (short) stream.readUnsignedByte();
                spriteWidth[i] = (short) stream.readUnsignedByte();
                spriteHeight[i] = (short) stream.readUnsignedByte();
            }
            frameSpriteCount = stream.readShort();
            frameOffsetX = new byte[frameSpriteCount];
            frameOffsetY = new byte[frameSpriteCount];
            partDataCount = new byte[frameSpriteCount];
            partData0 = new byte[frameSpriteCount][];
            partData1 = new byte[frameSpriteCount][];
            partData2 = new byte[frameSpriteCount][];
            partData3 = new byte[frameSpriteCount][];
            partData4 = new byte[frameSpriteCount][];
            framePartCount = new byte[frameSpriteCount];
            partSpriteIndex = new byte[frameSpriteCount][];
            partOffsetX = new byte[frameSpriteCount][];
            partOffsetY = new byte[frameSpriteCount][];
            partFlags = new byte[frameSpriteCount][];
            for (int i = 0; i < frameSpriteCount; i++) {
                frameOffsetX[i] = stream.readByte();
                frameOffsetY[i] = stream.readByte();
                partDataCount[i] = stream.readByte();
                // Data arrays are created only for a positive count, so rows stay null for frames
                // with no entries.
                if (partDataCount[i] > 0) {
                    partData0[i] = new byte[partDataCount[i]];
                    partData1[i] = new byte[partDataCount[i]];
                    partData2[i] = new byte[partDataCount[i]];
                    partData3[i] = new byte[partDataCount[i]];
                    partData4[i] = new byte[partDataCount[i]];
                    for (int j = 0; j < partDataCount[i]; j++) {
                        partData0[i][j] = stream.readByte();
                        partData1[i][j] = stream.readByte();
                        partData2[i][j] = stream.readByte();
                        partData3[i][j] = stream.readByte();
                        partData4[i][j] = stream.readByte();
                    }
                }
                framePartCount[i] = stream.readByte();
                // Part arrays are created even when the count is zero, so drawFrame can loop over
                // them without a null check.
                partSpriteIndex[i] = new byte[framePartCount[i]];
                partOffsetX[i] = new byte[framePartCount[i]];
                partOffsetY[i] = new byte[framePartCount[i]];
                partFlags[i] = new byte[framePartCount[i]];
                for (int j = 0; j < framePartCount[i]; j++) {
                    partSpriteIndex[i][j] = stream.readByte();
                    partOffsetX[i][j] = stream.readByte();
                    partOffsetY[i][j] = stream.readByte();
                    partFlags[i][j] = stream.readByte();
                }
            }
            actionCount = stream.readByte();
            actionIds = new short[actionCount];
            actionFrameCounts = new short[actionCount];
            frameTicks = new short[actionCount][];
            frameIndices = new short[actionCount][];
            for (int i = 0; i < actionCount; i++) {
                actionIds[i] = stream.readShort();
                actionFrameCounts[i] = stream.readShort();
                // frameIndices point at the frame records above, so several actions or frames can
                // share one record.
                frameTicks[i] = new short[actionFrameCounts[i]];
                frameIndices[i] = new short[actionFrameCounts[i]];
                for (int j = 0; j < actionFrameCounts[i]; j++) {
                    frameTicks[i][j] = stream.readShort();
                    frameIndices[i][j] = stream.readShort();
                }
            }
        }
    }
}
