// Stand-in for the Angle engine (not the engine itself): sprite state, drawing nothing.
package com.angle;

import javax.microedition.khronos.opengles.GL10;

public abstract class AngleAbstractSprite {
	public AngleVector mPosition = new AngleVector();
	public AngleVector mScale = new AngleVector(1, 1);
	public float mAlpha = 1, mRotation;
	public int roFrame;
	public AngleSpriteLayout roLayout;

	public void setFrame(int frame) {
		roFrame = frame;
	}

	/** The renderer is not rebuilt: nothing is drawn. */
	public void draw(GL10 gl) {
	}

	public void releaseHardwareBuffers(GL10 gl) {
	}
}
