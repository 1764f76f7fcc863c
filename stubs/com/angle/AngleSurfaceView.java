// Stand-in for the Angle engine (not the engine itself): instead of a GL thread, a frame posted on the
// main looper every 17 ms runs the current UI's step() then draw() with a GL that draws nothing;
// touches are passed on to the UI.
package com.angle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class AngleSurfaceView extends View {
	private static final int FRAME_MS = 17;
	public AngleTextureEngine mTextureEngine = new AngleTextureEngine();
	private AngleUI mUI;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final GL10 mGL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			AngleUI ui = mUI;
			if (ui != null) {
				try {
					ui.step();
				} catch (InterruptedException e) {
					return;
				}
				ui.draw(mGL);
			}
			mHandler.postDelayed(this, FRAME_MS);
		}
	};

	public AngleSurfaceView(Context context) {
		super(context);
	}

	void setUI(AngleUI ui) {
		// the screen that is left is cleared (gameCanvas.UIclear frees its static hot zones)
		if (mUI != null && mUI != ui)
			mUI.UIclear();
		mUI = ui;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mHandler.removeCallbacks(mFrame);
		mHandler.post(mFrame);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mFrame);
		super.onDetachedFromWindow();
	}

	/** Runs r on the frames' thread, between two frames. */
	public void queueEvent(Runnable r) {
		mHandler.post(r);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		AngleUI ui = mUI;
		return ui != null && ui.onTouchEvent(event);
	}
}
