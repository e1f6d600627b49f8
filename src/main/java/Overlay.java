/*
 * Shows one short-lived effect at a time, chosen by state: 3 is floating text, 4 a sprite
 * animation, 1 and 2 heart and honey icons that fly toward fixed screen points, and 0 is idle. A
 * show method sets the state and its timers, update advances the effect once per frame and returns
 * to 0 when it is done, and paint draws it. Only text and sprites have the camera offset
 * subtracted.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Overlay {
    private final byte kind;
    public byte state;

    GameScreen game;

    // State for floating text popups.
    private String text;
    private int x, y, width;
    private byte duration;
    private byte framesLeft;

    // State for sprite effects.
    private AnimationResource sprites;
    private int typeIndex;
    private int actionIndex;
    private short tick;
    private int frameCount;
    private short frame;
    private int startX;
    private int startY;

    public Overlay(AnimationResource sprites, GameScreen game) {
        kind = 2;
        this.game = game;

        state = 0;
        this.sprites = sprites;
    }

    public void showText(String text, int x, int y, int width, boolean flag) {
        state = 3;
        this.text = text;
        this.x = x;
        this.y = y;
        this.width = width;

        // Text rises 2 pixels on each of 6 updates, 12 pixels in all, and disappears on the
        // seventh.
        duration = 6;
        framesLeft = duration;
    }

    public void showSprite(short type, int action, int x, int y) {
        state = 4;

        typeIndex = sprites.typeIndex(type);
        actionIndex = sprites.actionIndex(typeIndex, action);
        frameCount = sprites.getFrameCount(typeIndex, actionIndex);
        tick = 0;
        frame = 0;

        this.x = x;
        this.y = y;
    }

    public void showMarker(short type, int x, int y) {
        if (type == 1) {
            // Heart
            state = 1;
        } else if (type == 2) {
            // collect honey
            state = 2;
        }

        tick = 0;
        frame = 0;

        this.x = x;
        this.y = y;
        this.startX = x;
        this.startY = y;

        duration = 5;
        framesLeft = duration;
    }

    public void update() {
        if (state == 3) {
            if (framesLeft == 0) {
                state = 0;
            } else {
                y -= 2;
                framesLeft--;
            }
        } else if (state == 4) {
            tick++;
            frame = sprites.getFrameForTick(typeIndex, actionIndex, tick);
            // The animation ends as soon as the frame index reaches the last one, frameCount - 1.
            if (frame >= frameCount - 1) {
                state = 0;
            }
        } else {
            // State 0 also lands here; it only counts framesLeft down, and showText and showMarker
            // reset that value anyway.
            framesLeft--;
            if (framesLeft == 0) {
                state = 0;
            } else {
                if (state == 2) {
                    // Linear flight toward (100, 18) in quarters: from startX 20, x goes 40, 60,
                    // 80, 100 over four updates, and the fifth update ends the effect.
                    x = startX + ((duration - framesLeft) * (100 - startX) >> 2);
                    y = startY + ((duration - framesLeft) * (18 - startY) >> 2);
                } else if (state == 1) {
                    // Hearts fly toward (230, 18) in the same way.
                    x = startX + ((duration - framesLeft) * (230 - startX) >> 2);
                    y = startY + ((duration - framesLeft) * (18 - startY) >> 2);
                }
            }
        }
    }

    public void paint(Graphics g, int offsetX, int offsetY) {
        if (state == 3) {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            // Resets the clip to the full screen so the text is not cut by a clip left from
            // earlier drawing.
            g.setClip(0, 0, KeyMap.SCREEN_WIDTH, KeyMap.SCREEN_HEIGHT);

            DrawUtil.drawOutlinedString(g, text, x - offsetX, y - offsetY,
                    Graphics.HCENTER | Graphics.BOTTOM, 0xFFFFFF, width);
        } else if (state == 4) {
            // A sprite placed at (0, 0) is drawn at the screen origin without the camera offset.
            if (x == 0 && y == 0) {
                sprites.drawFrame(g, x, y, typeIndex, actionIndex, frame);
            } else {
                sprites.drawFrame(g, x - offsetX, y - offsetY, typeIndex, actionIndex, frame);
            }
        } else if (state == 1) {
            // Heart and honey positions are screen coordinates; the camera offset is not applied.
            g.setClip(x, y, 16, 16);
            g.drawImage(game.heartImage, x, y, 0);
        } else if (state == 2) {
            g.drawImage(game.honeyImage, x, y, 0);
        }
    }
}
