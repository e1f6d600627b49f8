/*
 * Turns a tile map's entries into a level's objects, script triggers and event groups over a run
 * of loading steps, and clips movement against tiles. Each setStage call acts on game.stepIndex:
 * step 2 loads the map and starts the distinct-id list, step 3 builds objects and applies entry
 * attributes, and step 4 adds ten spare sprites and extra ids. Other steps below 17 load resources
 * for the ids, and step 17 sorts, links and attaches everything. The steps share ids, objects,
 * entries and their count cursors, so they must run in that order. computeMove works separately,
 * sweeping a box across tileMap.getPhysicalId.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelLoader {
    /**
     * Only stepIndex is read from it here, and it picks the work that setStage and buildObjects
     * do.
     */
    GameScreen game;
    public TileMap tileMap;
    public AnimationResource spriteList;
    /**
     * Reset to true at step 3, and set false when an entry with id 102 is seen.
     */
    boolean sceneReady = true;
    private int idCount;
    /**
     * Distinct object ids whose resources later steps load; only the first idCount slots are used.
     */
    private short ids[];
    /**
     * collisionLeft to collisionBottom are computeMove's scratch box: the strip the move sweeps,
     * with the right and bottom edges exclusive.
     */
    private int collisionLeft;
    private int collisionRight;
    private int collisionTop;
    private int collisionBottom;
    private int moveDistance;
    private int tileType;
    public int mapCols;
    public int mapRows;
    public int tileWidth;
    public int tileHeight;
    /**
     * x >> tileShiftX gives a tile column and y >> tileShiftY a tile row, so tiles are 1 <<
     * tileShiftX by 1 << tileShiftY pixels.
     */
    public int tileShiftX;
    public int tileShiftY;
    public int tileLayerCount;
    public Camera camera;
    public boolean mapFound;
    /**
     * Non-null only while a 127 entry's attributes are applied, so that applyAttribute can route
     * their keys to it.
     */
    private GameEvent pendingGroup;
    /**
     * During step 3 this is the slot being filled, and applyAttribute writes to
     * objects[objectCount]; afterwards it is the number of objects. entryCount plays the same role
     * for entries.
     */
    public int objectCount;
    public Sprite objects[];
    public int entryCount;
    public ScriptTrigger entries[];
    /**
     * One count per tile layer: the largest layerOrder seen on that layer, plus one.
     */
    public int layerCounts[];
    /**
     * Starts at -1 for no player object; sortObjects later resets it to the first object whose
     * nextKind is 0.
     */
    public int startIndex;
    public Overlay overlays[];

    public LevelLoader(GameScreen gamescreen) {
        // Each helper receives this loader. startIndex starts at -1, meaning there is no player
        // object yet.
        startIndex = -1;
        game = gamescreen;
        if (tileMap == null) {
            tileMap = new TileMap(this);
        }
        if (spriteList == null) {
            spriteList = new AnimationResource(this);
        }
        if (camera == null) {
            camera = new Camera(this);
        }
    }

    /**
     * Appends id unless it is already present, found by a linear search over the stored ids. When
     * the array is full it grows by one slot and copies, so each new id costs O(idCount). For
     * example, ids {0, 7} with length 2 and addId(30) give a length-3 array {0, 7, 30}, while
     * addId(7) changes nothing.
     */
    public void addId(short id) {
        int i = 0;
        if (idCount != 0) {
            // The break at idCount comes before ids[i] is read again, so the search never reads
            // past the stored ids.
            while (id != ids[i]) {
                i++;
                if (i == idCount) {
                    break;
                }
            }

            if (i == idCount) {
                if (idCount == ids.length) {
                    short oldIds[] = ids;
                    ids = new short[idCount + 1];
                    for (int j = 0; j < idCount; j++) {
                        ids[j] = oldIds[j];
                    }

                    oldIds = null;
                }
                ids[idCount] = id;
                idCount++;
            }
        } else {
            // With nothing stored yet this writes slot 0 with no length check, so ids must have at
            // least one slot. setStage sizes it to tileMap.entryCount and returns early when that
            // is zero.
            ids[idCount] = id;
            idCount++;
        }
    }

    /**
     * Drops the object and per-layer arrays and releases map and sheet data; entries, overlays and
     * ids are kept.
     */
    public void reset() {
        objects = null;
        layerCounts = null;
        if (tileMap != null) {
            tileMap.release();
        }
        if (spriteList != null) {
            spriteList.release();
        }
    }

    /**
     * At step 2, i picks the map to load and the id list restarts with one slot per map entry.
     * Every other step calls buildObjects, which ignores i.
     */
    public void setStage(int i) {
        if (game.stepIndex == 2) {
            tileMap.load(i);
            if (tileMap.entryCount == 0) {
                return;
            }
            idCount = 0;
            ids = new short[tileMap.entryCount];
        } else {
            buildObjects();
        }
    }

    /**
     * The second parameter is ignored; false is always passed in its place.
     */
    public void applyFlags(int i, boolean unused, boolean wrap) {
        tileMap.setWrap(i, false, wrap);
    }

    public void setRange(int i, int j, int k) {
        tileMap.buildTileMap(i, j, k);
    }

    public void paint(Graphics graphics, int i, int j, int k) {
        tileMap.drawMap(graphics, i, j, k);
    }

    // Clips a move of the given distance against the tiles; returns {allowed distance, hit tile type}.
    public int[] computeMove(int bounds[], int direction, int distance, short objectId) {
        // bounds is {x, y, width, height}. When bounds is null or the direction is not 0 to 3, the
        // full distance is allowed and result[1] stays 0.
        int result[] = new int[2];
        if (bounds == null) {
            result[0] = distance;
            return result;
        }
        moveDistance = distance;
        int hitType = 0;
        // Each case builds the strip the box would sweep: 0 lies above it (smaller y), 1 to its
        // right, 2 below it and 3 to its left, each distance pixels deep.
        switch (direction) {
        case 0:
            collisionLeft = bounds[0];
            collisionRight = bounds[0] + bounds[2];
            collisionTop = bounds[1] - distance;
            collisionBottom = bounds[1];
            break;

        case 1:
            collisionLeft = bounds[0] + bounds[2];
            collisionRight = bounds[0] + bounds[2] + distance;
            collisionTop = bounds[1];
            collisionBottom = bounds[1] + bounds[3];
            break;

        case 2:
            collisionLeft = bounds[0];
            collisionRight = bounds[0] + bounds[2];
            collisionTop = bounds[1] + bounds[3];
            collisionBottom = bounds[1] + bounds[3] + distance;
            break;

        case 3:
            collisionLeft = bounds[0] - distance;
            collisionRight = bounds[0];
            collisionTop = bounds[1];
            collisionBottom = bounds[1] + bounds[3];
            break;

        default:
            result[0] = distance;
            return result;
        }
        // Walks columns, then rows, from the first tile the strip touches to the last; the right
        // and bottom edges are exclusive, hence the minus one. With tileShiftX 4, a strip from x
        // 26 to 34 covers columns 1 and 2.
        for (int tileX = collisionLeft >> tileShiftX; tileX <= (collisionRight - 1) >> tileShiftX; tileX++) {
            for (int tileY = collisionTop >> tileShiftY; tileY <= (collisionBottom - 1) >> tileShiftY; tileY++) {
                tileType = tileMap.getPhysicalId(tileX, tileY);
                // Type 3 clips only objects with ids 30 to 37, but reports type 3 for every
                // object.
                if (tileType == 3) {
                    if (objectId > 29 && objectId < 38) {
                        // Each case cuts the move so the box stops at the tile's near edge. Moving
                        // right from collisionLeft 26 with distance 8 into a column starting at x
                        // 32 gives 8 - (34 - 32) = 6.
                        switch (direction) {
                        case 0:
                            moveDistance = Math.min(moveDistance, distance - ((tileY + 1 << tileShiftY) - collisionTop));
                            break;

                        case 1:
                            moveDistance = Math.min(moveDistance, distance - (collisionRight - (tileX << tileShiftX)));
                            break;

                        case 2:
                            moveDistance = Math.min(moveDistance, distance - (collisionBottom - (tileY << tileShiftY)));
                            break;

                        case 3:
                            moveDistance = Math.min(moveDistance, distance - ((tileX + 1 << tileShiftX) - collisionLeft));
                            break;
                        }
                    }
                    hitType = 3;
                } else if (tileType == 5) {
                    // Type 5 clips every object; a downward move longer than 15 keeps the clip but
                    // skips reporting type 3.
                    switch (direction) {
                    case 0:
                        moveDistance = Math.min(moveDistance, distance - ((tileY + 1 << tileShiftY) - collisionTop));
                        break;

                    case 1:
                        moveDistance = Math.min(moveDistance, distance - (collisionRight - (tileX << tileShiftX)));
                        break;

                    case 2:
                        moveDistance = Math.min(moveDistance, distance - (collisionBottom - (tileY << tileShiftY)));
                        break;

                    case 3:
                        moveDistance = Math.min(moveDistance, distance - ((tileX + 1 << tileShiftX) - collisionLeft));
                        break;
                    }
                    if (distance > 15 && direction == 2) {
                        continue;
                    }
                    hitType = 3;
                } else if (tileType == 1) {
                    // Type 1 clips every object and reports 1, unless a type 3 hit has already
                    // been seen.
                    switch (direction) {
                    case 0:
                        moveDistance = Math.min(moveDistance, distance - ((tileY + 1 << tileShiftY) - collisionTop));
                        break;

                    case 1:
                        moveDistance = Math.min(moveDistance, distance - (collisionRight - (tileX << tileShiftX)));
                        break;

                    case 2:
                        moveDistance = Math.min(moveDistance, distance - (collisionBottom - (tileY << tileShiftY)));
                        break;

                    case 3:
                        moveDistance = Math.min(moveDistance, distance - ((tileX + 1 << tileShiftX) - collisionLeft));
                        break;
                    }
                    if (hitType != 3) {
                        hitType = 1;
                    }
                } else if (tileType == 8 && direction == 2 && objectId != 14 && objectId != 16) {
                    // Type 8 stops only downward moves by objects other than 14 and 16. It acts
                    // only when the tile's top edge lies inside the strip, that is, when the box's
                    // bottom starts at or above that edge.
                    if (collisionTop <= tileY << tileShiftY && collisionBottom > tileY << tileShiftY) {
                        moveDistance = Math.min(moveDistance, distance - (collisionBottom - (tileY << tileShiftY)));
                        hitType = 1;
                    }
                } else if (tileType == 4 && direction == 2) {
                    // Ids 32 and 33 are clipped and then allowed 16 more pixels. With distance 4
                    // and the box's bottom 2 pixels above the tile, this gives min(4, 2) + 16 =
                    // 18.
                    if (objectId == 32 || objectId == 33) {
                        moveDistance = Math.min(moveDistance, distance - (collisionBottom - (tileY << tileShiftY)));
                        moveDistance += 16;
                    }
                    hitType = 4;
                } else if (tileType == 2 && hitType != 4) {
                    // Type 2 replaces any earlier hit type except 4, and a later type 1 tile can
                    // replace it in turn, so the scan order matters.
                    hitType = 2;
                } else if (tileType == 9) {
                    // Type 9 ends the scan at once with no movement and type 9, whatever was seen
                    // before.
                    result[0] = 0;
                    result[1] = 9;
                    return result;
                }
            }

        }

        // Type 2 allows the full distance, even when an earlier tile clipped it. Hits on type 1
        // and type 8 tiles leave hitType at 1, which falls to the last branch, so callers get the
        // clipped distance with type 0.
        if (hitType == 2) {
            result[0] = distance;
            result[1] = 2;
        } else if (hitType == 3) {
            result[0] = moveDistance;
            result[1] = 3;
        } else if (hitType == 4) {
            result[0] = moveDistance;
            result[1] = 4;
        } else {
            result[0] = moveDistance;
            result[1] = 0;
        }
        return result;
    }

    /**
     * Runs the part of level building that game.stepIndex selects; steps above 17 do nothing.
     */
    private void buildObjects() {
        if (game.stepIndex == 3) {
            sceneReady = true;
            objectCount = 0;
            startIndex = -1;
            // One slot per map entry plus ten. Objects fill from 0 and objectCount never exceeds
            // tileMap.entryCount, so step 4's spares from there on never collide with them.
            objects = new Sprite[tileMap.entryCount + 10];
            entryCount = 0;
            entries = new ScriptTrigger[tileMap.entryCount];
            // Indexed by each object's layer, so every layer must be below tileLayerCount.
            layerCounts = new int[tileLayerCount];
            // Entries with id 100 become triggers and 127 event groups, and neither takes an
            // object slot. 102 places the player, and kind 9 ids get a sprite without being added
            // to ids. Any other id becomes an object only when tileMap.hasTypeFile accepts it, and
            // is skipped otherwise.
            for (int i = 0; i < tileMap.entryCount; i++) {
                if (tileMap.entryIds[i] == 100) {
                    // Attributes are applied while entryCount still points at the new trigger, and
                    // the count advances only afterwards, so applyAttribute writes to the right
                    // entry.
                    entries[entryCount] = new ScriptTrigger();
                    entries[entryCount].posX = tileMap.entryX[i];
                    entries[entryCount].posY = tileMap.entryY[i];
                    for (int j = 0; j < tileMap.cellCounts[i]; j++) {
                        applyAttribute(i, j);
                    }

                    entryCount++;
                    continue;
                }
                if (tileMap.entryIds[i] == 102) {
                    sceneReady = false;
                    startIndex = objectCount;
                    // A player sprite kept in GameScreen.playerState is reused; otherwise a fresh
                    // id-0 sprite gets lockMode 6 and layerOrder 1.
                    if (GameScreen.playerState != null) {
                        objects[objectCount] = GameScreen.playerState.sprite;
                    } else {
                        objects[objectCount] = new Sprite((short) 0, game);
                        objects[objectCount].lockMode = 6;
                        objects[objectCount].layerOrder = 1;
                    }
                    objects[objectCount].spawnX = tileMap.entryX[i];
                    objects[objectCount].spawnY = tileMap.entryY[i];
                    // Copies actionId and direction now; step 17 treats a startDirection of -1 as
                    // unset.
                    objects[objectCount].frameBase = objects[objectCount].actionId;
                    objects[objectCount].startDirection = objects[objectCount].direction;
                    // Registers id 0 so its resources load, even though this entry's own id is
                    // 102.
                    addId((short) 0);
                    // Leaves layerCounts[layer] at the largest layerOrder + 1 in that layer: a
                    // layerOrder of 2 makes it at least 3.
                    if (objects[objectCount].layerOrder >= layerCounts[objects[objectCount].layer]) {
                        layerCounts[objects[objectCount].layer] = objects[objectCount].layerOrder + 1;
                    }
                    objectCount++;
                    continue;
                }
                if (tileMap.entryIds[i] == 127) {
                    // The group exists before its attributes are applied, so keys routed by id 127
                    // land in it. It is then handed to ScriptRunner.addScript and cleared.
                    pendingGroup = new GameEvent();
                    for (int j = 0; j < tileMap.cellCounts[i]; j++) {
                        applyAttribute(i, j);
                    }

                    ScriptRunner.addScript(pendingGroup);
                    pendingGroup = null;
                    continue;
                }
                // typeOf gives 9 for ids of 90 and above; 100, 102 and 127 were already handled
                // above. These objects skip addId and the layerCounts update.
                if (typeOf(tileMap.entryIds[i]) == 9) {
                    objects[objectCount] = new Sprite(tileMap.entryIds[i], game);
                    objects[objectCount].nextKind = 9;
                    objects[objectCount].spawnX = tileMap.entryX[i];
                    objects[objectCount].spawnY = tileMap.entryY[i];
                    for (int j = 0; j < tileMap.cellCounts[i]; j++) {
                        applyAttribute(i, j);
                    }

                    objectCount++;
                } else
                if (tileMap.hasTypeFile(tileMap.entryIds[i])) {
                    // Id 0 also marks the player, and a stored player state fills the slot here.
                    // The null check below therefore creates a sprite only for a slot that is
                    // still empty; each step 3 allocates a fresh array, so other slots start null.
                    if (tileMap.entryIds[i] == 0) {
                        startIndex = objectCount;
                        if (GameScreen.playerState != null) {
                            objects[objectCount] = GameScreen.playerState.sprite;
                        }
                    }
                    if (objects[objectCount] == null) {
                        objects[objectCount] = new Sprite(tileMap.entryIds[i], game);
                        objects[objectCount].nextKind = typeOf(tileMap.entryIds[i]);
                    }
                    objects[objectCount].spawnX = tileMap.entryX[i];
                    objects[objectCount].spawnY = tileMap.entryY[i];
                    addId(tileMap.entryIds[i]);
                    for (int j = 0; j < tileMap.cellCounts[i]; j++) {
                        applyAttribute(i, j);
                    }

                    if (objects[objectCount].layerOrder >= layerCounts[objects[objectCount].layer]) {
                        layerCounts[objects[objectCount].layer] = objects[objectCount].layerOrder + 1;
                    }
                    objectCount++;
                }
            }

        } else if (game.stepIndex == 4) {
            // The ten spares are id-0 sprites at tileMap.entryCount to tileMap.entryCount + 9.
            // Step 17 attaches them too, so it needs this step to have run.
            for (int i = tileMap.entryCount; i < tileMap.entryCount + 10; i++) {
                objects[i] = new Sprite((short) 0, game);
            }

            // These ids are registered whether or not the map uses them, so their resources load
            // in the following steps; addId ignores any that are already present.
            addId((short) 60);
            addId((short) 7);
            addId((short) 30);
            addId((short) 32);
            addId((short) 33);
            addId((short) 34);
            addId((short) 35);
            addId((short) 37);
            // Step 3 has already applied every attribute, and this class does not read the cell
            // data again.
            tileMap.clearCells();
        } else if (game.stepIndex < 17) {
            // Any step below 17 other than 2, 3 and 4 passes the collected ids to
            // spriteList.loadForState.
            spriteList.loadForState(idCount, ids);
        } else if (game.stepIndex == 17) {
            overlays = new Overlay[5];
            for (int i = 0; i < 5; i++) {
                overlays[i] = new Overlay(spriteList, game);
            }

            // Sorting comes first because it moves objects and resets startIndex, and the
            // direction pass below reads objects[startIndex].
            sortObjects();
            linkEntries();
            int i = 0;
            do {
                if (i >= objectCount) {
                    break;
                }
                // An unset direction is chosen from the player's position: an object spawned left
                // of the player's posX gets 1, otherwise 3, and it gets 3 when there is no player.
                // With the player at x 100, a spawnX of 40 gives 1.
                if (objects[i].startDirection == -1) {
                    if (startIndex == -1) {
                        objects[i].startDirection = 3;
                    } else if (objects[i].spawnX < objects[startIndex].posX) {
                        objects[i].startDirection = 1;
                    } else {
                        objects[i].startDirection = 3;
                    }
                }
                // Kind 9 objects call applyState instead of attach.
                if (objects[i].nextKind != 9) {
                    objects[i].attach(spriteList);
                } else {
                    objects[i].applyState();
                }
                i++;
            } while (true);
            for (int j = tileMap.entryCount; j < tileMap.entryCount + 10; j++) {
                objects[j].attach(spriteList);
            }

        }
    }

    /**
     * Replaces entry ids in next and queuedAnim with indices into entries. A value with no
     * matching id is left unchanged.
     */
    void linkEntries() {
        // Each trigger's next is matched against all entry ids by linear search, so the first
        // trigger with that id wins, and a trigger can link to itself. With ids {5, 9} and
        // entries[0].next 9, next becomes 1.
        for (int i = 0; i < entryCount; i++) {
            short match = 0;
            do {
                if (entries[i].next == entries[match].id) {
                    break;
                }
                match++;
                if (match == entryCount) {
                    break;
                }
            } while (true);
            if (match != entryCount) {
                entries[i].next = match;
            }
        }

        for (int j = 0; j < objectCount; j++) {
            // A negative queuedAnim means no link and is skipped; with no entries no link can
            // match.
            if (objects[j].queuedAnim <= -1 || entryCount == 0) {
                continue;
            }
            short match = 0;
            do {
                if (objects[j].queuedAnim == entries[match].id) {
                    break;
                }
                match++;
                if (match == entryCount) {
                    break;
                }
            } while (true);
            if (match != entryCount) {
                objects[j].queuedAnim = match;
            }
        }

    }

    private void sortObjects() {
        // Exchange sort by spawnX when mapCols is at least mapRows, otherwise by spawnY.
        // It is ascending, O(n²), and the order of equal keys is not kept.
        if (mapCols >= mapRows) {
            for (int i = 0; i < objectCount - 1; i++) {
                for (int k = i + 1; k < objectCount; k++) {
                    if (objects[i].spawnX > objects[k].spawnX) {
                        Sprite sprite1 = objects[i];
                        objects[i] = objects[k];
                        objects[k] = sprite1;
                    }
                }

            }

        } else {
            for (int j = 0; j < objectCount - 1; j++) {
                for (int l = j + 1; l < objectCount; l++) {
                    if (objects[j].spawnY > objects[l].spawnY) {
                        Sprite sprite = objects[j];
                        objects[j] = objects[l];
                        objects[l] = sprite;
                    }
                }

            }

        }
        // After sorting, the first object whose nextKind is 0 becomes startIndex and is frozen;
        // when no object has kind 0, startIndex keeps its earlier value.
        for (int k = 0; k < objectCount; k++) {
            if (objects[k].nextKind != 0) {
                continue;
            }
            startIndex = k;
            objects[startIndex].frozen = true;
            break;
        }

    }

    /**
     * Buckets ids by tens: 0 is kind 0, 1 to 19 kind 1, then one kind per ten up to 70 to 79 as 7,
     * 80 to 89 as 10, and 90 or more as 9. Negative ids fall under kind 1, and kind 8 is never
     * returned. For example, 35 gives 3 and 83 gives 10.
     */
    public byte typeOf(short id) {
        if (id == 0) {
            return 0;
        }
        if (id < 20) {
            return 1;
        }
        if (id < 30) {
            return 2;
        }
        if (id < 40) {
            return 3;
        }
        if (id < 50) {
            return 4;
        }
        if (id < 60) {
            return 5;
        }
        if (id < 70) {
            return 6;
        }
        if (id < 80) {
            return 7;
        }
        if (id < 90) {
            return 10;
        } else {
            return 9;
        }
    }

    // Applies attribute j of map entry i to the trigger, event group or object being built.
    private void applyAttribute(int i, int j) {
        // The case labels are the GameConstants KEY_ values. Each key reads one typed array:
        // cellBytes for flags and small values, cellShorts for ids, sizes and ticks, and cellInts
        // for action, amount and pendingAlt. Keys without an entry-id check always write
        // objects[objectCount], so that slot must already hold a Sprite.
        switch (tileMap.cellKeys[i][j]) {
        case GameConstants.KEY_COLLIDED:
            if (tileMap.cellBytes[i][j] == 0) {
                objects[objectCount].collided = false;
            } else {
                objects[objectCount].collided = true;
            }
            break;

        case GameConstants.KEY_NEXT_DIR:
            objects[objectCount].nextDir = tileMap.cellBytes[i][j];
            break;

        case GameConstants.KEY_START_TICKS:
            objects[objectCount].startTicks = tileMap.cellShorts[i][j];
            break;

        case GameConstants.KEY_STOP_MODE:
            objects[objectCount].stopMode = tileMap.cellBytes[i][j];
            break;

        case GameConstants.KEY_ACTION:
            // Routed by entry id: 100 writes the current trigger, 127 the pending group, and any
            // other id the current object's event.
            if (tileMap.entryIds[i] == 100) {
                entries[entryCount].action = tileMap.cellInts[i][j];
            } else if (tileMap.entryIds[i] == 127) {
                pendingGroup.action = tileMap.cellInts[i][j];
            } else {
                objects[objectCount].event.action = tileMap.cellInts[i][j];
            }
            break;

        case GameConstants.KEY_FOLLOW_RANGE:
            objects[objectCount].followRange = tileMap.cellBytes[i][j];
            break;

        case GameConstants.KEY_STEP_STATE:
            objects[objectCount].stepState = tileMap.cellBytes[i][j];
            break;

        case GameConstants.KEY_SPAWN_DELAY:
            objects[objectCount].spawnDelay = tileMap.cellShorts[i][j];
            break;

        case GameConstants.KEY_MOVE_MODE:
            objects[objectCount].moveMode = tileMap.cellBytes[i][j];
            break;

        case GameConstants.KEY_FLAGS:
            if (tileMap.entryIds[i] == 100) {
                entries[entryCount].flags = tileMap.cellBytes[i][j];
            } else if (tileMap.entryIds[i] == 127) {
                pendingGroup.flags = tileMap.cellBytes[i][j];
            } else {
                objects[objectCount].event.flags = tileMap.cellBytes[i][j];
            }
            break;

        case GameConstants.KEY_TEXT_ID:
            objects[objectCount].textId = tileMap.cellBytes[i][j];
            break;

        case GameConstants.KEY_HIDDEN:
            // The stored byte is inverted: 0 makes the object visible by default, and any other
            // value hides it.
            if (tileMap.cellBytes[i][j] == 0) {
                objects[objectCount].defaultVisible = true;
            } else {
                objects[objectCount].defaultVisible = false;
            }
            break;

        case GameConstants.KEY_NEXT:
            if (tileMap.entryIds[i] == 100) {
                entries[entryCount].next = tileMap.cellShorts[i][j];
            } else if (tileMap.entryIds[i] == 127) {
                pendingGroup.next = tileMap.cellShorts[i][j];
            } else {
                // For objects, next goes to queuedAnim, which linkEntries later turns into an
                // entries index.
                objects[objectCount].queuedAnim = tileMap.cellShorts[i][j];
            }
            break;

        case GameConstants.KEY_WIDTH:
            objects[objectCount].frameBox[2] = tileMap.cellShorts[i][j];
            break;

        case GameConstants.KEY_LINKED_ANIM:
            // Negative values and ids without a type file are dropped; an accepted id is also
            // added to ids so its resources load.
            if (tileMap.cellShorts[i][j] > -1 && tileMap.hasTypeFile(tileMap.cellShorts[i][j])) {
                objects[objectCount].linkedAnim = tileMap.cellShorts[i][j];
                addId(tileMap.cellShorts[i][j]);
            }
            break;

        case GameConstants.KEY_ITEM_DROP:
            objects[objectCount].itemDrop = tileMap.cellShorts[i][j];
            break;

        case GameConstants.KEY_FRAME_RATE:
            objects[objectCount].frameRate = tileMap.cellBytes[i][j];
            break;

        case GameConstants.KEY_HEIGHT:
            objects[objectCount].frameBox[3] = tileMap.cellShorts[i][j];
            break;

        case GameConstants.KEY_LAYER_ORDER:
            objects[objectCount].layerOrder = tileMap.cellBytes[i][j];
            break;

        case GameConstants.KEY_START_DIRECTION:
            objects[objectCount].startDirection = tileMap.cellBytes[i][j];
            break;

        case GameConstants.KEY_ID:
            if (tileMap.entryIds[i] == 100) {
                entries[entryCount].id = tileMap.cellShorts[i][j];
            } else if (tileMap.entryIds[i] == 127) {
                pendingGroup.id = tileMap.cellShorts[i][j];
            } else {
                objects[objectCount].objectId = tileMap.cellShorts[i][j];
            }
            break;

        case GameConstants.KEY_CYCLE_TICKS:
            objects[objectCount].pendingAlt = tileMap.cellInts[i][j];
            break;

        case GameConstants.KEY_AMOUNT:
            if (tileMap.entryIds[i] == 100) {
                entries[entryCount].amount = tileMap.cellInts[i][j];
            } else if (tileMap.entryIds[i] == 127) {
                pendingGroup.amount = tileMap.cellInts[i][j];
            } else {
                objects[objectCount].event.amount = tileMap.cellInts[i][j];
            }
            break;

        case GameConstants.KEY_MODE:
            objects[objectCount].defaultMode = tileMap.cellBytes[i][j];
            break;

        case GameConstants.KEY_LAYER:
            objects[objectCount].layer = tileMap.cellBytes[i][j];
            break;

        case GameConstants.KEY_STATE:
            objects[objectCount].state = tileMap.cellBytes[i][j];
            // Stored states 2 and 7 are lowered by one, so they arrive as 1 and 6; other values
            // are kept.
            if (objects[objectCount].state == 2 || objects[objectCount].state == 7) {
                objects[objectCount].state--;
            }
            break;

        case GameConstants.KEY_TARGET_ID:
            if (tileMap.entryIds[i] == 100) {
                entries[entryCount].targetId = tileMap.cellShorts[i][j];
            } else if (tileMap.entryIds[i] == 127) {
                pendingGroup.targetId = tileMap.cellShorts[i][j];
            } else {
                objects[objectCount].event.targetId = tileMap.cellShorts[i][j];
            }
            break;

        default:
            // An unknown key is logged and skipped, and loading carries on with the next
            // attribute.
            System.out.println("Attribute ID (" + tileMap.cellKeys[i][j] + ") not found.");
            break;
        }
    }
}
