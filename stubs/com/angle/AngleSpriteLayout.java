// Stand-in for the Angle engine (not the engine itself): a bitmap cut into frames of frameW x frameH.
package com.angle;

import android.graphics.Bitmap;

public class AngleSpriteLayout {
	public int roWidth, roHeight, roFrameCount;
	public Bitmap mBitmap;
	public float mPivotX, mPivotY;

	public AngleSpriteLayout(AngleSurfaceView view, Bitmap bitmap, int frameW, int frameH) {
		mBitmap = bitmap;
		roWidth = frameW;
		roHeight = frameH;
		if (bitmap != null && frameW > 0 && frameH > 0)
			roFrameCount = (bitmap.getWidth() / frameW) * (bitmap.getHeight() / frameH);
	}

	public void setPivot(float x, float y) {
		mPivotX = x;
		mPivotY = y;
	}

	public void onDestroy() {
		mBitmap = null;
	}
}
