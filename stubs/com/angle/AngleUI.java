// Stand-in for the Angle engine (not the engine itself): the base of a screen that the view steps and draws.
package com.angle;

import android.view.MotionEvent;

import com.zenvara.local.CYActivity;

import javax.microedition.khronos.opengles.GL10;

public abstract class AngleUI {
	/** screen offset of the viewport and the clocks shared by the UIs, in pixels and ms */
	public static int OX, OY, curMediaTime, curPreTime, step;
	public CYActivity mActivity;
	public AngleAbstractSprite[] mSpriteArray;

	public AngleUI(CYActivity activity) {
		mActivity = activity;
	}

	public void step() throws InterruptedException {
	}

	public void draw(GL10 gl) {
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public void UIclear() {
	}
}
