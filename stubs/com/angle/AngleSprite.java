// Stand-in for the Angle engine (not the engine itself): a sprite on a layout, with colour and blend state.
package com.angle;

public class AngleSprite extends AngleAbstractSprite {
	public int blend;
	public float mRed = 1, mGreen = 1, mBlue = 1;

	public AngleSprite(AngleSpriteLayout layout) {
		roLayout = layout;
	}
}
