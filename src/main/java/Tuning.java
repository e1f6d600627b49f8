/**
 * The player's lasting state: fixed limits, lives, hearts and speed. hearts starts equal to
 * maxHearts (8). Camera only refreshes its refValue while speedY is 0.
 */
public class Tuning {
    public final byte springSpeed;
    public final byte maxFallSpeed;
    public final byte blinkFrames;
    public final byte maxHearts;

    public byte lives;
    public int hearts;
    public byte speedX, speedY, jumpHold;

    public Sprite sprite;

    public Tuning(Sprite sprite) {
        springSpeed = -27;
        maxFallSpeed = 30;
        blinkFrames = 20;
        maxHearts = 8;

        this.sprite = sprite;
        this.lives = 3;
        this.hearts = maxHearts;

        this.speedY = 0;
        this.jumpHold = 0;
    }
}
