/**
 * Gathers shared constants as static fields, with no methods or state. LevelLoader.applyAttribute
 * switches on the KEY_ shorts to pick the field that a map attribute writes. The ids in VALID_IDS
 * fall in the ranges that LevelLoader.typeOf buckets by tens. Other groups name action codes, play
 * sub-states, speeds, draw layers, resource keys, item and enemy names, and plain numbers named
 * for their value. Every primitive and String field is a compile-time constant, so classes that
 * use one copy its value in and must be recompiled when it changes; the arrays are the exception.
 */
public final class GameConstants {

    /**
     * NONE is -1, and the codes after it run from 0 to 9 with no gaps.
     */
    public static final byte NONE         = -1;
    public static final byte IDLE         = 0;
    public static final byte WALK         = 1;
    public static final byte JUMP         = 2;
    public static final byte ATTACK       = 3;
    public static final byte HURT         = 4;
    public static final byte DIE          = 5;
    public static final byte STUN         = 6;
    public static final byte KNOCKBACK    = 7;
    public static final byte WIN          = 8;
    public static final byte LOSE         = 9;

    /**
     * The sub-states of play, GameScreen.curState: loading, running, a story text, game over,
     * the zoom into the stage, the zoom out after a lost life, level clear and the zoom out to
     * the title.
     */
    public static final byte PLAY_LOADING   = 40;
    public static final byte PLAY_RUNNING   = 41;
    public static final byte PLAY_TEXT      = 42;
    public static final byte PLAY_GAME_OVER = 43;
    public static final byte PLAY_ZOOM_IN   = 44;
    public static final byte PLAY_LIFE_LOST = 45;
    public static final byte PLAY_CLEAR     = 46;
    public static final byte PLAY_TO_TITLE  = 47;

    public static final byte SPEED_SLOW   = 2;
    public static final byte SPEED_MEDIUM = 4;
    public static final byte SPEED_FAST   = 6;
    public static final byte SPEED_MAX    = 8;

    /**
     * LAYER_FRONT and LAYER_TOP share the value 5, so code cannot tell them apart by value.
     */
    public static final byte LAYER_BACK   = 10;
    public static final byte LAYER_MID    = 9;
    public static final byte LAYER_FRONT  = 5;
    public static final byte LAYER_TOP    = 5;

    public static final byte ALIGN_LEFT   = 0;
    public static final byte ALIGN_RIGHT  = 1;

    public static final int  NO_TARGET    = 0;

    public static final byte STEP_NONE    = 0;
    public static final byte STEP_ONE     = 1;
    public static final byte STEP_TWO     = 2;

    // resource name keys
    public static final String TITLE_KEY     = "title";
    public static final String UI_KEY        = "ui";
    public static final String PRESS_KEY     = "press";
    public static final String MENU_KEY      = "menu";
    public static final String K1_KEY        = "k1";
    public static final String K2_KEY        = "k2";
    public static final String K3_KEY        = "k3";
    public static final String K4_KEY        = "k4";
    public static final String BANG_KEY      = "bang";
    public static final String FANGKUAI1_KEY = "fangkuai1";
    public static final String FANGKUAI2_KEY = "fangkuai2";
    public static final String LEVEL_KEY     = "level";
    public static final String BEIJING_KEY   = "beijing";
    public static final String JIANTOU1_KEY  = "jiantou1";
    public static final String JIANTOU2_KEY  = "jiantou2";
    public static final String JIANTOU3_KEY  = "jiantou3";
    public static final String SHENMING_KEY  = "shenming";
    public static final String HONXIN_KEY    = "honxin";
    public static final String NUMBER_KEY    = "number";
    public static final String HONEY_KEY     = "honey";
    public static final String HEAD1_KEY     = "head1";
    public static final String BOOK_KEY      = "book";
    public static final String LOADING_KEY   = "loading";
    public static final String EW_KEY        = "ew";
    public static final String A_KEY         = "a";
    public static final String B_KEY         = "b";
    public static final String BACK_KEY      = "back";
    public static final String OK_KEY        = "ok";

    /**
     * Holds 43 ids in ascending groups: 0, 1 to 16, 20 to 25, 30 to 37, 40, 50 to 52, 60 and 80 to
     * 86. Through LevelLoader.typeOf these groups map to kinds 0, 1, 2, 3, 4, 5, 6 and 10; for
     * example, 83 gives 10. The ids 30 to 37 are exactly the ones that LevelLoader.computeMove
     * clips against type 3 tiles.
     */
    public static final short[] VALID_IDS = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 20, 21, 22, 23, 24, 25, 30, 31, 32, 33, 34, 35, 36, 37, 40, 50, 51, 52, 60, 80, 81, 82, 83, 84, 85, 86 };

    /**
     * Holds 43 names, as many as VALID_IDS has ids. Some names repeat, such as diaosu, shitou and
     * qiqiu, so a name alone does not identify one entry.
     */
    public static final String[] ITEM_NAMES = { "huiguniang", "saoba", "zhizu", "nangua", "xiaochou", "huaimao", "shirenhua", "boom", "guoziduchong", "kaiguan", "tiemen", "yun", "diaosu", "nvwu", "zidan3", "luojiaodian", "zidan2", "shu1", "diaosu", "jinzi", "xianrenzhang", "zhuwang", "xinxin", "shitou", "shitou", "heye", "mukuai", "tanhuang", "qiqiu", "qiqiu", "citie", "frutex", "shu2", "shu3", "block2", "zidan", "honxin", "mofapin", "gua", "laoshu", "yifu", "xiezi", "xiaogou" };

    /**
     * Ten names; the first six also appear near the end of ITEM_NAMES, in a different order.
     */
    public static final String[] ENEMY_NAMES = { "gua", "mofapin", "laoshu", "xiaogou", "yifu", "xiezi", "migong", "boss", "fanhui", "yun2" };

    public static final int  TWO_PLAYERS  = 2;
    public static final int  HUNDRED      = 100;
    public static final byte SIXTY        = 60;
    public static final byte TWENTY       = 20;

    public static final byte ONE_UNIT = 1;
    public static final byte TWO_UNITS = 2;
    public static final byte FOUR_UNITS = 4;
    public static final byte EIGHT_UNITS = 8;
    public static final int ZERO_INDEX = 0;
    public static final int ONE_INDEX = 1;
    public static final int TWO_INDEX = 2;
    public static final int THREE_INDEX = 3;
    public static final int FOUR_INDEX = 4;
    public static final int TWO_COUNT = 2;
    public static final int TWO_SLOTS = 2;
    public static final int WIDTH_160 = 160;
    public static final int HEIGHT_240 = 240;
    public static final int SIZE_80 = 80;
    /**
     * WIDTH_160_ALT, HEIGHT_340_ALT and TEN_BYTE_ALT repeat the values of WIDTH_160, HEIGHT_340
     * and TEN_BYTE, so changing one name leaves its twin unchanged.
     */
    public static final int WIDTH_160_ALT = 160;
    public static final int WIDTH_320 = 320;
    public static final int HEIGHT_340 = 340;
    public static final int HEIGHT_340_ALT = 340;
    public static final int WIDTH_640 = 640;
    public static final int SIZE_92 = 92;
    public static final int TWO_ITEMS = 2;
    public static final int SIZE_222 = 222;
    public static final int TWO_SPRITES = 2;
    public static final int ONE_SPRITE = 1;
    public static final int ONE_STEP = 1;
    public static final int TWO_STEPS = 2;
    public static final int ZERO_STEP = 0;
    public static final int ONE_FRAME = 1;
    public static final int TWO_FRAMES = 2;
    public static final byte SIX_TILES = 6;
    public static final byte TWENTY_FIVE = 25;

    public static final byte KIND_ZERO = 0;
    public static final byte KIND_ONE = 1;
    public static final byte KIND_TWO = 2;
    public static final byte KIND_THREE = 3;
    public static final byte KIND_FOUR = 4;
    public static final byte KIND_FIVE = 5;
    public static final byte KIND_SIX = 6;
    public static final byte KIND_SEVEN = 7;
    public static final byte KIND_EIGHT = 8;
    public static final byte KIND_NINE = 9;
    public static final byte KIND_TEN = 10;
    public static final byte KIND_ELEVEN = 11;

    public static final byte DIR_ZERO = 0;
    public static final byte DIR_ONE = 1;
    public static final byte DIR_TWO = 2;
    public static final byte DIR_THREE = 3;
    public static final byte DIR_FOUR = 4;
    public static final byte DIR_FIVE = 5;
    public static final byte DIR_SIX = 6;
    public static final byte DIR_SEVEN = 7;
    public static final byte DIR_EIGHT = 8;
    public static final byte DIR_NINE = 9;
    public static final byte DIR_TEN = 10;

    public static final short ATTR_ZERO = 0;
    public static final short ATTR_ONE = 1;
    public static final short ATTR_TWO = 2;
    /**
     * ATTR_HUNDRED, ATTR_102 and ATTR_127 equal the entry ids that LevelLoader.buildObjects turns
     * into a script trigger, the player start and an event group. That code tests the literals, so
     * the values must be changed in both places together.
     */
    public static final short ATTR_HUNDRED = 100;
    public static final short ATTR_102 = 102;
    public static final short ATTR_127 = 127;
    public static final short ATTR_FIFTY = 50;
    public static final short ATTR_FIFTY_ONE = 51;
    public static final short ATTR_THREE = 3;
    public static final short ATTR_FOUR = 4;

    public static final byte NEG_ONE = -1;
    public static final byte NEG_TWO = -2;
    public static final byte NEG_THREE = -3;
    public static final byte NEG_FOUR = -4;
    public static final byte NEG_FIVE = -5;
    public static final byte NEG_SIX = -6;
    public static final byte NEG_SEVEN = -7;
    public static final byte NEG_EIGHT = -8;
    public static final byte NEG_NINE = -9;
    public static final byte NEG_TEN = -10;
    public static final byte NEG_ELEVEN = -11;
    public static final byte NEG_TWELVE = -12;
    public static final byte NEG_THIRTEEN = -13;
    public static final byte NEG_FOURTEEN = -14;
    public static final byte NEG_FIFTEEN = -15;
    public static final byte NEG_SIXTEEN = -16;
    public static final byte NEG_SEVENTEEN = -17;
    public static final byte NEG_EIGHTEEN = -18;
    public static final byte NEG_NINETEEN = -19;
    public static final byte NEG_TWENTY = -20;

    /**
     * 128 is one past 127, the largest byte value, which ATTR_127 also holds.
     */
    public static final int BYTE_LIMIT = 128;
    public static final int TEN = 10;
    public static final byte MODE_ZERO = 0;
    public static final byte MODE_ONE = 1;
    public static final byte MODE_TWO = 2;
    public static final byte MODE_THREE = 3;
    public static final int FIFTY = 50;
    public static final int FIFTY_ONE = 51;
    public static final int FIFTY_TWO = 52;
    public static final int FIFTY_SIX = 56;
    public static final byte TEN_BYTE = 10;
    public static final byte FIVE_BYTE = 5;
    public static final byte TEN_BYTE_ALT = 10;
    public static final byte STATE_ZERO = 0;
    public static final byte STATE_ONE = 1;
    public static final byte STATE_TWO = 2;
    public static final byte STATE_THREE = 3;
    public static final byte STATE_FOUR = 4;
    /**
     * RED, RED_ALT and RED_ALT2 all hold the same 0xFF0000.
     */
    public static final int RED = 0xFF0000;
    public static final int RED_ALT = 0xFF0000;
    public static final int RED_ALT2 = 0xFF0000;
    /**
     * Each KEY_ value is an attribute key matched in LevelLoader.applyAttribute, named for the
     * field it writes. For example, 28142 writes state and 20629 writes layerOrder.
     */
    public static final short KEY_STATE = 28142;
    /**
     * KEY_ID, KEY_NEXT, KEY_ACTION, KEY_FLAGS, KEY_AMOUNT and KEY_TARGET_ID are the six keys that
     * applyAttribute routes by entry id: to the trigger for 100, to the event group for 127, and
     * otherwise to the object. Every other key writes only the object. All values must stay
     * distinct constant expressions, since each one is a case label in that single switch.
     */
    public static final short KEY_ID = 22483;
    /**
     * Writes next on a trigger or group, but queuedAnim on an object. linkEntries later turns a
     * trigger's next and an object's queuedAnim into indices into entries; a group's next is left
     * as read.
     */
    public static final short KEY_NEXT = -469;
    public static final short KEY_LAYER_ORDER = 20629;
    /**
     * The layer byte indexes layerCounts, so it must be below tileLayerCount.
     */
    public static final short KEY_LAYER = 26466;
    public static final short KEY_MODE = 24177;
    public static final short KEY_MOVE_MODE = -7428;
    /**
     * KEY_WIDTH and KEY_HEIGHT write frameBox[2] and frameBox[3].
     */
    public static final short KEY_WIDTH = -185;
    public static final short KEY_HEIGHT = 14731;
    /**
     * A value of -1 is filled in at step 17 from the object's side of the player.
     */
    public static final short KEY_START_DIRECTION = 21709;
    /**
     * Writes pendingAlt, taken from cellInts.
     */
    public static final short KEY_CYCLE_TICKS = 23191;
    /**
     * A byte of 0 sets defaultVisible to true; any other value sets it to false.
     */
    public static final short KEY_HIDDEN = -4311;
    public static final short KEY_START_TICKS = -20040;
    public static final short KEY_STOP_MODE = -19845;
    public static final short KEY_FOLLOW_RANGE = -12415;
    public static final short KEY_SPAWN_DELAY = -9065;
    public static final short KEY_NEXT_DIR = -28686;
    public static final short KEY_ITEM_DROP = 11336;
    public static final short KEY_FRAME_RATE = 14724;
    public static final short KEY_TEXT_ID = -5531;
    /**
     * Taken only when the value is non-negative and tileMap.hasTypeFile accepts it; the id is then
     * also added to the ids whose resources are loaded.
     */
    public static final short KEY_LINKED_ANIM = 3836;
    public static final short KEY_STEP_STATE = -10699;
    /**
     * A byte of 0 gives false; any other byte gives true.
     */
    public static final short KEY_COLLIDED = -30886;
    public static final short KEY_FLAGS = -6247;
    public static final short KEY_AMOUNT = 23846;
    public static final short KEY_TARGET_ID = 30671;
    public static final short KEY_ACTION = -16761;
}
