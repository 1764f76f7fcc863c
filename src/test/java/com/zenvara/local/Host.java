package com.zenvara.local;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.angle.AngleUI;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs CYActivity as a user does: starts it, lets its frames run and touches its view. */
public final class Host {
	private Host() {
	}

	/**
	 * Starts the activity; the first-launch help is skipped unless firstLaunch. A launch is a new
	 * process on a device, so the game's static hot-zone tables that an earlier run left start unset.
	 */
	public static ActivityController<CYActivity> start(boolean firstLaunch) {
		try {
			for (String name : new String[] { "deadHD", "aliveHD" }) {
				Field f = gameCanvas.class.getDeclaredField(name);
				f.setAccessible(true);
				// The target is null because both fields are static; a later run in the same JVM
				// would otherwise find them already set.
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// A saved "first" of false skips the help.
		if (!firstLaunch)
			Pref.saveBoolean(RuntimeEnvironment.getApplication(), "first", false);
		return Robolectric.buildActivity(CYActivity.class).setup();
	}

	public static CYActivity launch(boolean firstLaunch) {
		return start(firstLaunch).get();
	}

	/** Starts the activity and runs the logo until the main menu shows. */
	public static CYActivity launchToMenu() {
		CYActivity activity = launch(false);
		frames(3000);
		return activity;
	}

	/** Runs the posted frames and messages for the given time. */
	public static void frames(long ms) {
		// The paused main looper only moves when it is idled, so this advances its clock by ms and
		// runs what falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Sends one touch event at a point of the view (x from its centre, y from its top). */
	public static void touch(CYActivity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The point is scaled by Tools.SCREENBI and offset by AngleUI.OX and OY, so the same
		// numbers work at any screen size.
		MotionEvent event = MotionEvent.obtain(now, now, action, x * Tools.SCREENBI + AngleUI.OX,
				y * Tools.SCREENBI + AngleUI.OY, 0);
		activity.mGLSurfaceView.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A press and release at one point, with a frame between them. */
	public static void tap(CYActivity activity, float x, float y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		// 17 ms is about one frame at 60 fps, so the press and the release land in different
		// frames.
		frames(17);
		touch(activity, MotionEvent.ACTION_UP, x, y);
		frames(17);
	}
}
