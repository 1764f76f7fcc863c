package xml;

import com.angle.AngleAbstractSprite;

import javax.microedition.khronos.opengles.GL10;

import org.xml.sax.Attributes;

/**
 * The leaf of an effect: one of the shared sprites of the sprite list, drawn with this element's
 * world transform. The sprite is shared, so every draw sets all of its state first; a mirror
 * flag is drawn as a negative scale.
 * mSpriteSynArray holds one Sprite per index of the current sprite list (null where the list has
 * none); the UIs build it after parsing the list and drop it on release.
 */
public class Sprite extends SomeWithAnimation {
	public static Sprite[] mSpriteSynArray;
	AngleAbstractSprite sprite;

	public Sprite() {}
	Sprite(Attributes attributes, AngleAbstractSprite[] sprites) {
		super(attributes);
		// The id attribute indexes the shared sprites array; parseInt throws if id is missing or
		// not a number.
		sprite = sprites[Integer.parseInt(attributes.getValue("id"))];
	}
	@Override
	SomeWithAnimation copySelf() {
		Sprite copy = new Sprite();
		// The copy points at the same shared sprite object.
		copy.sprite = sprite;
		return copyTo(copy);
	}
	@Override
	void drawAt(GL10 gl, float px, float py, float pr, float psx, float psy, float pa, int pf) {
		place(px, py, pr, psx, psy, pa, pf);
		AngleAbstractSprite tempS = sprite;
		tempS.mPosition.set(gX, gY);
		tempS.mRotation = gR;
		// Bit 0x100 of gF mirrors x and bit 0x1000 mirrors y. For example, gF 0x1100 with scale
		// 2,3 draws at -2,-3.
		tempS.mScale.set((gF&0x100) != 0 ? -gSX : gSX, (gF&0x1000) != 0 ? -gSY : gSY);
		tempS.mAlpha = gA;
		// Only the low 8 bits of curFrame pick the frame, so 0x1ff picks 255. setFrame runs only
		// when the frame differs.
		int frame = curFrame&0xff;
		if(tempS.roFrame != frame) {
			tempS.setFrame(frame);
		}
		tempS.draw(gl);
	}
}
