// Stand-in for the Angle engine (not the engine itself): a sprite that is drawn turned by mRotation.
package com.angle;

public class AngleRotatingSprite extends AngleSprite {
	public AngleRotatingSprite(AngleSpriteLayout layout) {
		super(layout);
	}
}
