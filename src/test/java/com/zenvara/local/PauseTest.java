/*
 * Tests the pause dialog of a running game reached through the menu. `play` starts song 1 on chart
 * 0, as a user would, and lets it run to a given game-clock time. `assertPaused` checks the paused
 * state: the dialog's action is 1, isPlay is false, the music reports paused, and neither the game
 * clock nor the music time moves across 200 ms of real time and 200 ms of looper time. Taps are
 * given in view units, with x measured from the centre and y from the top, and the values checked
 * for the dialog, countdown and fade actions are the ones each test expects. The game is kept in a
 * field so later assertions can compare it with activity.game.
 */
package com.zenvara.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleUI;
import com.google.android.gms.ads.AdView;
import com.menu.ElementOfUI;
import com.menu.MenuUI;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The pause dialog of a running game (song 1, chart 0, 3 tracks, portrait), reached through the menu. */
@RunWith(RobolectricTestRunner.class)
public class PauseTest {
	// places in the 320x512 view: the pause button and the dialog's buttons, Btn_Dlg[0..3]
	private static final int[] PAUSE = { 150, 10 }, CONTINUE = { 0, 257 }, RESTART = { 0, 317 },
			BACK = { 0, 377 }, FLIP = { 0, 161 };
	/**
	 * Kept so that tests can drive the activity's pause and resume lifecycle.
	 */
	private ActivityController<CYActivity> controller;
	private CYActivity activity;
	private gameUI game;

	/**
	 * activity stays null if Host.start throws inside play, so the close is guarded.
	 */
	@After
	public void close() {
		if (activity != null)
			activity.Music.close();
	}

	@Test
	public void thePauseButtonStopsTheClockAndMusicAndTouchesOffItsButtonsDoNothing() throws Exception {
		play(300);
		Host.tap(activity, PAUSE[0], PAUSE[1]);
		assertPaused();
		// on the dialog's box but off its buttons, then on tracks 0 and 1
		Host.tap(activity, -100, 220);
		Host.tap(activity, -100, 440);
		Host.tap(activity, 0, 440);
		// Half a second more of frames, so that a late reaction to the stray taps would show up.
		Host.frames(500);
		assertSame(game, activity.game);
		assertFalse(game.isPlay);
		assertEquals(1, game.Dlg_Pause.action);
		assertEquals(5, game.mCD.action);
		assertEquals(5, game.black.action);
		// Every slot is -1, meaning none of the taps on the tracks registered while paused.
		assertArrayEquals(new int[] { -1, -1, -1, -1 }, game.isClicked);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void theBackKeyPausesAndAsksWhetherToExit() throws Exception {
		play(300);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertPaused();
		assertSame(activity.exitDlg, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(activity.exitDlg.isShowing());
	}

	@Test
	public void theVolumeKeysPauseAndChangeTheMusicVolume() throws Exception {
		play(300);
		AudioManager audio = activity.mAudioManager;
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertPaused();
		// One press of the down key lowers the music stream by one step, from 5 to 4.
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// while paused the other key only raises the volume
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		Host.frames(100);
		// The up key brings it back from 4 to 5 while the dialog stays up and the game stays
		// paused.
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(1, game.Dlg_Pause.action);
		assertFalse(game.isPlay);
	}

	@Test
	public void afterTheAppComesBackContinueCountsDownThenPlaysOnWithTheMusic() throws Exception {
		play(300);
		controller.pause();
		assertPaused();
		// Both clocks are read after the pause; the checks after Continue measure against them.
		int stopped = AngleUI.curMediaTime, music = activity.Music.getCurPlayTime();
		controller.resume();
		// Resuming the activity leaves the game paused; only Continue restarts play.
		assertPaused();

		Host.tap(activity, CONTINUE[0], CONTINUE[1]);
		// Continue moves the dialog to action 2 while the countdown runs.
		assertEquals(2, game.Dlg_Pause.action);
		List<Integer> shown = new ArrayList<>();
		// Samples the countdown frame every 17 ms frame, for at most 400 frames, and records a
		// frame only when it differs from the last one recorded while the countdown's action is
		// not 5.
		for (int i = 0; i < 400 && !game.isPlay; i++) {
			int frame = game.mCD.mainSprite.roFrame;
			if (game.mCD.action != 5 && (shown.isEmpty() || shown.get(shown.size() - 1) != frame))
				shown.add(frame);
			Host.frames(17);
		}
		// Each digit shows, and only in the order 3, 2, 1.
		assertEquals(List.of(3, 2, 1), shown);
		assertEquals(5, game.Dlg_Pause.action);
		assertTrue(game.isPlay);
		assertTrue("plays on from " + stopped + ": " + AngleUI.curMediaTime,
				AngleUI.curMediaTime >= stopped && AngleUI.curMediaTime < stopped + 300);
		Host.frames(800);
		int now = activity.Music.getCurPlayTime();
		assertTrue("music from where it stopped: " + music + " then " + now, now > music + 300 && now < music + 2000);
		// Within 150 ms, for example music at 1400 allows a clock of 1250 to 1550.
		assertEquals("clock in step with the music", now, AngleUI.curMediaTime, 150);
	}

	@Test
	public void restartFadesAndReplaysFromZeroWithScoreComboAndMultiplierCleared() throws Exception {
		// Stops just before the chart's first note, so that the touches below can hit it.
		play(1480);
		// the first note: track 1 at 1500 ms
		Host.touch(activity, MotionEvent.ACTION_DOWN, 0, 440);
		Host.frames(17);
		Host.touch(activity, MotionEvent.ACTION_UP, 0, 440);
		Host.frames(17);
		assertTrue(game.mScore.zhi > 0);
		assertEquals(1, combo());
		// Raises the multiplier directly, so the restart can be seen to set it back to 1.
		game.stageBar.factorUp(); // as 31 hits in a row would
		Host.tap(activity, PAUSE[0], PAUSE[1]);
		assertPaused();

		Host.tap(activity, RESTART[0], RESTART[1]);
		assertEquals(1, game.black.action);
		for (int i = 0; i < 100 && !game.isPlay; i++)
			Host.frames(17);
		assertTrue(game.isPlay);
		Host.frames(200);
		// Under 600 ms after 200 ms of play shows a restart from 0, not a resume from about 1500.
		assertTrue("from 0: " + AngleUI.curMediaTime, AngleUI.curMediaTime < 600);
		assertTrue(activity.Music.getCurPlayTime() < 600);
		assertEquals(0, game.mScore.zhi);
		assertEquals(0, combo());
		assertEquals(1, game.stageBar.factor);
		assertEquals(0, game.menu.maxCombo);
		// The dialog sprite's alpha is 0 after the restart.
		assertEquals("the dialog is gone", 0f, game.Dlg_Pause.mainSprite.mAlpha, 0);
	}

	@Test
	public void backToTheListFadesLetsTheGameGoAndShowsTheListWithTheBanner() throws Exception {
		play(300);
		// No banner is shown while a game is playing.
		assertEquals(0, banners());
		Host.tap(activity, PAUSE[0], PAUSE[1]);
		assertPaused();
		Host.tap(activity, BACK[0], BACK[1]);
		assertEquals(1, game.black.action);
		Host.frames(1000);
		assertNull(activity.game);
		// The game captured earlier is still reachable here, so its sprite's bitmap being null
		// shows that its art was released.
		assertNull("the game's art is let go", game.black.mainSprite.roLayout.mBitmap);
		MenuUI menu = activity.menu;
		assertEquals(MenuUI.PAGE_LOCALLIST, menu.Page);
		assertTrue(menu.isPlay);
		boolean list = false;
		for (ElementOfUI e : menu.elementV)
			list |= e.ID == 14;
		assertTrue("the song list board is shown", list);
		assertEquals(1, banners());
	}

	@Test
	public void flipScreenTurnsToTheReverseOrientationAndSavesIt() throws Exception {
		play(300);
		Host.tap(activity, PAUSE[0], PAUSE[1]);
		assertPaused();
		Host.tap(activity, FLIP[0], FLIP[1]);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
		// Flipping saves the orientation under "vo", the same key that LandscapeTest presets, and
		// leaves the game paused.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, Pref.loadInt(activity, "vo"));
		assertEquals(1, game.Dlg_Pause.action);
		assertFalse(game.isPlay);
	}

	/** Starts song 1, chart 0 from the main menu as a user does and lets it play until the given time. */
	private void play(int ms) {
		controller = Host.start(false);
		activity = controller.get();
		// Lets the logo run until the main menu shows, since the first-launch help was skipped.
		Host.frames(3000);
		Host.tap(activity, 67, 240); // main menu button 1: the song list
		Host.frames(1000);
		Host.tap(activity, -100, 104); // song 1, first in the list
		Host.frames(400);
		Host.tap(activity, 0, 266); // difficulty button 91: chart 0
		// Waits at most 300 frames of 17 ms, about 5.1 s, for the game to exist and play.
		for (int i = 0; i < 300 && (activity.game == null || !activity.game.isPlay); i++)
			Host.frames(17);
		game = activity.game;
		assertTrue(game.isPlay);
		// Also capped at 300 frames, so a target beyond about 5.1 s of play may not be reached.
		for (int i = 0; i < 300 && AngleUI.curMediaTime < ms; i++)
			Host.frames(17);
	}

	/** The pause dialog is shown and the game clock and the music stand still. */
	private void assertPaused() throws InterruptedException {
		// Frames that let the pause request take effect before it is checked.
		Host.frames(200);
		assertFalse(game.isPlay);
		assertEquals(1, game.Dlg_Pause.action);
		// The music pauses on its own thread, so this polls for at most 1 s of real time.
		for (int i = 0; i < 50 && !activity.Music.isPaused(); i++)
			Thread.sleep(20);
		assertTrue(activity.Music.isPaused());
		int t = AngleUI.curMediaTime, music = activity.Music.getCurPlayTime();
		// Both a real sleep and looper frames are run, so that a clock driven by either would show
		// movement.
		Thread.sleep(200);
		Host.frames(200);
		assertEquals(t, AngleUI.curMediaTime);
		assertEquals(music, activity.Music.getCurPlayTime());
	}

	private int combo() throws ReflectiveOperationException {
		// comboCount is a private field declared on gameCanvas; reading it from `game` requires
		// game to be a gameCanvas instance.
		Field f = gameCanvas.class.getDeclaredField("comboCount");
		f.setAccessible(true);
		return f.getInt(game);
	}

	private int banners() {
		int n = 0;
		// Counts the AdView children of the activity's main layout.
		for (int i = 0; i < activity.main.getChildCount(); i++)
			if (activity.main.getChildAt(i) instanceof AdView)
				n++;
		return n;
	}
}
