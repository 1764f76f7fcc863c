/*
 * Plays song 1's first chart through to the results page and checks what that page shows and
 * saves. chooseSong taps through the main menu, the song list and the first difficulty.
 * waitForGame waits for the game clock to restart, and playToResults runs frames until the score
 * page, tapping the last note if asked. shown reads a results row's displayed number by
 * reflection, and banners counts ad views. Tests seed the stored best through Pref before
 * launching.
 */
package com.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.angle.AngleUI;
import com.google.android.gms.ads.AdView;
import com.zenvara.local.CYActivity;
import com.zenvara.local.Host;
import com.zenvara.local.Number;
import com.zenvara.local.Pref;
import com.zenvara.local.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The results page after song 1, chart 0 (3 tracks, portrait, 8 notes, the last on track 2 at 5000 ms). */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
	private static final int PAGE_SCORE = 8, SONG = 1;

	private static void tap(CYActivity a, ElementOfUI e) {
		Host.tap(a, e.getX(), e.getY());
	}

	/** Main menu, song list, song 1's label, first difficulty. */
	private static void chooseSong(CYActivity a) {
		MenuUI menu = a.menu;
		tap(a, menu.mainMenuUI[0]);
		Host.frames(1500);
		ScrollList l = menu.songScrollList;
		// This aims at the label's centre: half a label width across and SONG - 0.5 label heights
		// down, so song 1 is hit half a label down. The list's offset is not subtracted, so the
		// list must be unscrolled.
		Host.tap(a, l.board.getX() + l.x + SongLabel.w / 2, l.board.getY() + l.y + (SONG - 0.5f) * SongLabel.h);
		Host.frames(500);
		tap(a, menu.Dlg_Song.diffBtn[0]);
	}

	/** Runs frames until the chosen song's game shows, its clock starting again from 0. */
	private static void waitForGame(CYActivity a) {
		// The game's clock starts from 0, so the first reading below the previous one, with a game
		// present, marks the start.
		int last = AngleUI.curMediaTime;
		for (int i = 0; i < 300; i++) {
			Host.frames(17);
			int mt = AngleUI.curMediaTime;
			if (a.game != null && mt < last)
				return;
			last = mt;
		}
		// Reached after 300 steps of 17 without that drop.
		throw new AssertionError("the game did not start");
	}

	/** Plays the started song to its end (the results page); hits its last note if asked. */
	private static void playToResults(CYActivity a, boolean hitLastNote) {
		waitForGame(a);
		// Starting hit as true when no hit is wanted keeps the tap below from ever running.
		boolean hit = !hitLastNote;
		for (int i = 0; i < 900 && a.menu.Page != PAGE_SCORE; i++) {
			Host.frames(17);
			// 4980 is just before the last note at 5000, and the tap at (100,440) is where this
			// test hits it.
			if (!hit && AngleUI.curMediaTime >= 4980) {
				hit = true;
				Host.tap(a, 100, 440);
			}
		}
		assertNull(a.game);
		assertEquals(PAGE_SCORE, a.menu.Page);
	}

	private static int shown(UIFloat_Number n) throws Exception {
		// The displayed value sits in Number's private field zhi; num2 is read while it is set,
		// otherwise num.
		Field f = Number.class.getDeclaredField("zhi");
		f.setAccessible(true);
		return f.getInt(n.num2 != null ? n.num2 : n.num);
	}

	private static int banners(CYActivity a) {
		ViewGroup main = a.findViewById(R.id.main);
		int n = 0;
		for (int i = 0; i < main.getChildCount(); i++)
			if (main.getChildAt(i) instanceof AdView)
				n++;
		return n;
	}

	@Test
	public void resultsRollUpAccuracyScoreComboAndThePreviousBestAndSaveANewBest() throws Exception {
		// The stored best is 1, so any score above 1 must replace it.
		Pref.saveHighScore(RuntimeEnvironment.getApplication(), SONG, 1);
		CYActivity a = Host.launchToMenu();
		MenuUI menu = a.menu;
		chooseSong(a);
		playToResults(a, true);
		assertTrue(menu.Score > 1);
		assertEquals(1, menu.maxCombo);
		assertTrue(menu.Accuracy > 0 && menu.Accuracy < 0.5f);
		assertEquals(menu.Score, Pref.loadHighScore(a, SONG));
		// the first frame adds the rows, the next ones roll the numbers up
		Host.frames(100);
		UIFloat_Number[] rows = new UIFloat_Number[4];
		for (int i = 0; i < 4; i++) {
			// scoreUI[2] to scoreUI[5] are the rows checked: accuracy in percent, score, max combo
			// and the previous best.
			rows[i] = (UIFloat_Number) menu.scoreUI[i + 2];
			assertTrue(menu.elementV.contains(rows[i]));
		}
		assertTrue(shown(rows[1]) < menu.Score);
		Host.frames(1000);
		// Accuracy is shown rounded to a whole percent, so 0.125 would show 13.
		int[] expected = { Math.round(menu.Accuracy * 100), menu.Score, 1, 1 };
		for (int i = 0; i < 4; i++) {
			assertNull(rows[i].num2);
			assertEquals(expected[i], shown(rows[i]));
		}
		a.Music.close();
	}

	@Test
	public void backGoesToTheSongListWithTheBannerAgainAndALowerScoreKeepsTheBest() throws Exception {
		// The stored best is 99999, which a game with no hits can't reach.
		Pref.saveHighScore(RuntimeEnvironment.getApplication(), SONG, 99999);
		CYActivity a = Host.launchToMenu();
		MenuUI menu = a.menu;
		chooseSong(a);
		playToResults(a, false);
		Host.frames(1300);
		assertEquals(0, menu.Score);
		assertEquals(99999, shown((UIFloat_Number) menu.scoreUI[5]));
		assertEquals(99999, Pref.loadHighScore(a, SONG));
		assertEquals(0, banners(a));
		// Child 0 of the results panel goes back, and child 1, used in the next test, retries.
		tap(a, menu.scoreUI[0].children.get(0));
		Host.frames(600);
		assertEquals(MenuUI.PAGE_LOCALLIST, menu.Page);
		assertTrue(menu.elementV.contains(menu.localListUI[0]));
		assertFalse(menu.elementV.contains(menu.scoreUI[0]));
		assertEquals(1, banners(a));
		a.Music.close();
	}

	@Test
	public void retryStartsTheSameSongAndDifficultyAgainFromTheLoadingScreen() {
		CYActivity a = Host.launchToMenu();
		MenuUI menu = a.menu;
		chooseSong(a);
		playToResults(a, false);
		// Kept to check that the retry reuses the same SongMessage.
		SongMessage sm = menu.Dlg_Song.mSongMessage;
		Host.frames(1300);
		tap(a, menu.scoreUI[0].children.get(1));
		assertTrue(menu.isLoading);
		assertSame(menu.loading, menu.elementV.get(menu.elementV.size() - 1));
		// the retried game is chart 0 of song 1 again: its last note is hit on track 2 at 5000 ms
		playToResults(a, true);
		assertSame(sm, menu.Dlg_Song.mSongMessage);
		assertEquals(SONG, sm.id);
		assertEquals(0, sm.selectedDiff);
		assertEquals(1, menu.maxCombo);
		assertTrue(menu.Score > 0);
		a.Music.close();
	}
}
