package com.zenvara.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.angle.AngleUI;
import com.menu.MenuUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Song 2 has 4 tracks: the game turns to landscape, plays there and turns back for the results. */
@RunWith(RobolectricTestRunner.class)
public class LandscapeTest {
	static void rotate(ActivityController<CYActivity> controller, String qualifier) {
		// The qualifier changes the resources' configuration; the controller then delivers it as a
		// change, as a device turn would.
		RuntimeEnvironment.setQualifiers(qualifier);
		// A copy of the new configuration is passed, not the live object.
		controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication()
				.getResources().getConfiguration()));
	}

	@Test
	public void fourTrackSongPlaysInLandscapeAndShowsResultsInPortrait() {
		Context app = RuntimeEnvironment.getApplication();
		// saved orientations that are not the defaults, so the turns must read them
		Pref.saveInt(app, "vo", ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		Pref.saveInt(app, "ho", ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		ActivityController<CYActivity> controller = Host.start(false);
		CYActivity activity = controller.get();
		Host.frames(3000);
		Host.tap(activity, 67, 240); // main menu: song list (ID 1)
		Host.frames(2000);
		Host.tap(activity, -10, 166); // second label of the list
		Host.frames(1000);
		assertEquals(2, activity.menu.Dlg_Song.mSongMessage.id);
		Host.tap(activity, 0, 266); // its only difficulty (ID 91)
		Host.frames(2000);

		gameUI game = activity.game;
		assertNotNull(game);
		assertEquals(4, game.trackNum);
		assertEquals(512, Tools.VPW);
		assertEquals(320, Tools.VPH);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
		Host.frames(500);
		// Half a second after asking for landscape, the game still holds play until the turn
		// arrives.
		assertTrue("the game waits for landscape", game.isOneAllDraw);

		rotate(controller, "+land");
		assertEquals(activity.SH / 2, AngleUI.OX);
		assertEquals(0, AngleUI.OY);
		assertEquals(2, game.UIBoard.length);
		Host.frames(100);
		assertFalse(game.isOneAllDraw);
		assertTrue(game.isPlay);
		// This waits up to 600 frames, about 10 s, for the clock to reach the first note on track
		// 4.
		for (int i = 0; i < 600 && AngleUI.curMediaTime < 2980; i++)
			Host.frames(17);
		assertEquals(0, game.mScore.zhi); // three notes missed on tracks 1-3
		// By this time the notes on tracks 1 to 3 have passed unplayed, so only this tap can
		// score.
		Host.tap(activity, 180, 260); // track 4's end, as its first note arrives
		assertTrue("the touch on track 4 hits", game.mScore.zhi > 0);

		// This waits up to 100 × 100 ms, that is 10 s, for the game to ask for portrait at the
		// song's end.
		for (int i = 0; i < 100
				&& activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT; i++)
			Host.frames(100);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
		assertNotNull("the results wait for portrait", activity.game);
		MenuUI menu = activity.menu;
		// One hit out of 5 judged notes gives 1/5 = 0.2.
		assertEquals("5 notes judged on 4 tracks, one of them hit", 0.2f, menu.Accuracy, 0.001f);
		assertEquals(1, menu.maxCombo);

		rotate(controller, "+port");
		// The game is let go only once the portrait change has arrived.
		assertNull(activity.game);
		assertEquals(320, Tools.VPW);
		assertEquals(512, Tools.VPH);
		assertEquals(Tools.VW / 2, AngleUI.OX);
		Host.frames(1000);
		assertEquals(8, menu.Page); // results page
		// back to the song list: a later change in portrait leaves it there
		Host.frames(300);
		Host.tap(activity, 105, 22);
		Host.frames(600);
		assertEquals(MenuUI.PAGE_LOCALLIST, menu.Page);
		// A second portrait change must not move the menu back to the results.
		rotate(controller, "+port");
		Host.frames(100);
		assertEquals(MenuUI.PAGE_LOCALLIST, menu.Page);
		// The player's threads run on their own, so they are closed before the next test.
		activity.Music.close();
	}
}
