/**
 * Fixed limits for the sprite. size starts equal to radius (8). Camera only refreshes its refValue
 * while yOffset is 0.
 */
public class Tuning {
    public final byte lowLimit;
    public final byte highLimit;
    public final byte friction;
    public final byte radius;

    public byte level;
    public int size;
    public byte xOffset, yOffset, phase;

    public Sprite world;

    public Tuning(Sprite world) {
        lowLimit = -27;
        highLimit = 30;
        friction = 20;
        radius = 8;

        this.world = world;
        this.level = 3;
        this.size = radius;

        this.yOffset = 0;
        this.phase = 0;
    }
}
