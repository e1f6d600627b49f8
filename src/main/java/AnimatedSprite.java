/*
 * Binds one type key to a loaded AnimationResource and draws that type with it. attach must run
 * before draw, because attach resolves the type's position in the resource and stores the owner
 * that draw uses.
 */
import javax.microedition.lcdui.Graphics;

public class AnimatedSprite {

    AnimationResource owner;
    public short typeKey;
    private int animIndex;
    public short[] partValues;

    public AnimatedSprite(short type) {
        typeKey = type;
    }

    public void attach(AnimationResource resource) {
        owner = resource;
        animIndex = owner.typeIndex(typeKey);
        partValues = new short[4];
        // Index 51 goes straight into the part arrays of action 0, frame 0 as a position, not
        // through findPartIndex, so that frame needs at least 52 entries.
        partValues[0] = (short) resource.getPartValue1(animIndex, 0, 0, 51);
        partValues[1] = (short) resource.getPartValue2(animIndex, 0, 0, 51);
        partValues[2] = (short) resource.getPartValue3(animIndex, 0, 0, 51);
        partValues[3] = (short) resource.getPartValue4(animIndex, 0, 0, 51);
    }

    public void draw(Graphics g) {
        owner.drawFrame(g, 0, 0, animIndex, 0, 0);
    }
}
