// Stand-in for the Angle engine (not the engine itself): no textures are uploaded, as nothing is drawn.
package com.angle;

import javax.microedition.khronos.opengles.GL10;

public class AngleTextureEngine {
	public void loadTextures(GL10 gl) {
	}

	public void clearResourceTextures() {
	}
}
