/*
 * Plays song 1 from the menu and tests the timing and scoring rules that play rests on. Some tests
 * run the full game through the menu, using startSong, `until` and toResults, and check scores on
 * the results page. Others build a gameUI directly with `game` and single notes with `note`, then
 * set the static clocks AngleUI.curMediaTime and curPreTime by hand and call the notes' methods.
 * Both the running game and the last gameUI built directly have UIclear called on them in
 * teardown. `read` reaches private fields through the class hierarchy where the tests need to
 * inspect state.
 */
package com.zenvara.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.angle.AngleAbstractSprite;
import com.angle.AngleSprite;
import com.angle.AngleUI;
import com.menu.SongMessage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import xml.Effect;
import xml.Sax_Effect;

/** Song 1 played from the menu, and the rules the play rests on. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	/** chart 0's notes that a touch hits: time (chart time + the parser's 10 ms) and track */
	private static final int[][] CHART0 = { { 1510, 1 }, { 2010, 0 }, { 2410, 2 }, { 3010, 1 },
			{ 4010, 2 }, { 4510, 0 }, { 5010, 2 } };
	/**
	 * The end time of chart 0's hold, which starts on track 1 at 3010.
	 */
	private static final int HOLD_END = 3610;
	/**
	 * Every test assigns it, because leave reads a.game and a.Music.
	 */
	private CYActivity a;
	/**
	 * The last gameUI built by `game`; it is cleared before the next one is built and again in
	 * leave.
	 */
	private gameUI left;

	/** Closes the player and leaves the game as the engine leaves a screen (UIclear frees its static hot zones). */
	@After
	public void leave() {
		if (a.game != null)
			a.game.UIclear();
		if (left != null)
			left.UIclear();
		a.Music.close();
	}

	@Test
	public void playingChart0OnTimeHitsEveryNoteAndTheResultsShowTheScore() throws Exception {
		Pref.saveBoolean(RuntimeEnvironment.getApplication(), "zhen1", true);
		a = Host.launchToMenu();
		gameUI g = startSong(a, 0);
		assertEquals(3, g.trackNum);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		// The fifth entry of the game's notes array, which the test takes to be the hold.
		Note1 hold = ((Note1[]) read(g, "notes"))[4];
		Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
		for (int[] n : CHART0) {
			// Each press lands 30 ms before the note's time, within the early side of its window.
			until(n[0] - 30);
			Host.touch(a, MotionEvent.ACTION_DOWN, trackX(n[1]), 440);
			if (n[0] == 3010) {
				// The hold is kept down to 3300 to check its tail particles and scoring, then
				// released at 3650, 40 ms past its end.
				until(3300);
				assertNotNull("the held tail emits particles", hold.ps_tail);
				assertFalse(hold.ps_tail.mPorts[0].aliveL.isEmpty());
				int held = g.mScore.zhi;
				Host.frames(100);
				assertTrue("a held hold scores", g.mScore.zhi > held);
				until(HOLD_END + 40);
			} else
				Host.frames(17);
			Host.touch(a, MotionEvent.ACTION_UP, trackX(n[1]), 440);
			if (n[0] == 1510) {
				assertTrue(g.mScore.zhi > 0);
				assertTrue(Led.clickLevel > 0.5f);
				// With "zhen1" saved as true before launch, the first hit vibrates for 30 ms.
				assertEquals(30, shadowOf(vibrator).getMilliseconds());
				// The timer sprite's frame is the ones digit of the seconds remaining; for
				// example, 60000 − 1527 = 58473 ms gives 58 s, so frame 8.
				assertEquals((g.TotalTime - AngleUI.curMediaTime) / 1000 % 10, g.mTime.mSprite.roFrame);
			}
		}
		int score = g.mScore.zhi;
		toResults(a);
		assertEquals(score, a.menu.Score);
		assertEquals(1f, a.menu.Accuracy, 0);
		// A combo of 7 is every note in CHART0 hit in a row.
		assertEquals(7, a.menu.maxCombo);
	}

	@Test
	public void leavingChart0UntouchedMissesEveryNote() throws Exception {
		a = Host.launchToMenu();
		gameUI g = startSong(a, 0);
		// 1740 is 20 ms past the point where the first note is missed; a note at 1000 is missed
		// from 1210, so a note at 1510 is missed from 1720.
		until(1510 + 230);
		assertEquals("Miss shows", 1, g.textL.size());
		assertEquals(2, g.textL.get(0).action);
		toResults(a);
		// One judgement text for each of the 7 notes.
		assertEquals(7, g.textIndex);
		assertEquals(0, a.menu.Score);
		assertEquals(0f, a.menu.Accuracy, 0);
		assertEquals(0, a.menu.maxCombo);
	}

	@Test
	public void aSlideFollowingTheLinkHitsItsEndNote() throws Exception {
		a = Host.launchToMenu();
		gameUI g = startSong(a, 1);
		Note1[] notes = (Note1[]) read(g, "notes");
		slide(a, 2530);
		assertNull("link passed on", notes[1].endLink);
		assertEquals(3, notes[2].leaveType);
		assertEquals(1, notes[2].state);
		assertTrue("link points scored", g.mScore.zhi > 300);
	}

	@Test
	public void aSlideLetGoHalfWayBreaksTheLink() throws Exception {
		a = Host.launchToMenu();
		gameUI g = startSong(a, 1);
		Note1[] notes = (Note1[]) read(g, "notes");
		slide(a, 2250);
		// At 2250 the slide's x is (2250 − 2010)/5 = 48, so the release lands about halfway toward
		// track 2.
		Host.touch(a, MotionEvent.ACTION_UP, 50, 440);
		Host.frames(34);
		assertNull(notes[1].endLink);
		assertEquals("the end note slides off as a miss", 1, notes[2].leaveType);
		assertEquals(2, notes[2].state);
	}

	@Test
	public void aTapHitsWithinItsWindowAndItsTrackArea() throws Exception {
		a = Host.launch(false);
		gameUI g = game(0);
		Note1 n = note(g, 1, 1000, 0);
		AngleUI.curPreTime = 1018;
		// For a note at 1000 with a pre-time of 1018, 849 is outside the window and 850 and 1209
		// are inside; the window is therefore 850 to 1209, and at 1210 Step reports the note as
		// missed.
		int[][] edges = { { 849, 0 }, { 850, 1 }, { 1209, 1 } };
		for (int[] e : edges) {
			AngleUI.curMediaTime = e[0];
			assertEquals(0, n.Step());
			assertEquals("at " + e[0], e[1] == 1, n.isHappen());
		}
		AngleUI.curMediaTime = 1210;
		assertEquals("missed", -2, n.Step());
		assertFalse(n.isHappen());
		n = note(g, 1, 1000, 0);
		AngleUI.curMediaTime = 1105;
		n.Step();
		n.Clicked();
		// 1105 is 105 ms late, half of the 210 ms between the note's time and its first missed
		// time.
		assertEquals("half way out of the window", 0.5f, Led.clickLevel, 0.001f);

		g.isPlay = true;
		// Each row is x, y and the track expected to register: y 380.2 reaches the track area and
		// 379.8 does not, and the split between tracks 0 and 1 lies between x −49.5 and −47.
		float[][] touches = { { 0, 380.2f, 1 }, { 0, 379.8f, -1 }, { -49.5f, 440, 0 }, { -47, 440, 1 } };
		for (float[] t : touches) {
			// Reset before each touch, so only the track hit by that touch reads 0.
			Arrays.fill(g.isClicked, -1);
			long now = SystemClock.uptimeMillis();
			// Sent straight to the game's onTouchEvent with Host.touch's mapping, so no frame runs
			// between touches.
			g.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, t[0] * Tools.SCREENBI + AngleUI.OX,
					t[1] * Tools.SCREENBI + AngleUI.OY, 0));
			for (int k = 0; k < 3; k++)
				assertEquals(t[0] + "," + t[1], k == t[2] ? 0 : -1, g.isClicked[k]);
		}
	}

	@Test
	public void theMultiplierDoublesEvery31CombosUpTo16AndAMissClearsIt() throws Exception {
		a = Host.launch(false);
		gameUI g = game(0);
		// comboAdd is private on gameCanvas, so it is called by reflection to add combos without
		// notes.
		Method comboAdd = gameCanvas.class.getDeclaredMethod("comboAdd");
		comboAdd.setAccessible(true);
		Led.clickLevel = 1;
		int score = 0;
		for (int combo = 1; combo <= 160; combo++) {
			comboAdd.invoke(g);
			// Integer division gives 1 for combos 1 to 30, 2 from 31, 4 from 62, 8 from 93 and 16
			// from 124; from 155 the doubling would give 32, which the cap holds at 16.
			int factor = Math.min(16, 1 << combo / 31);
			score += 100 * factor;
			assertEquals("combo " + combo, factor, g.stageBar.factor);
		}
		assertEquals(score, g.mScore.zhi);
		g.comboClear();
		// The miss takes 50 times the current factor of 16, 800 points, and the factor returns to
		// 1.
		assertEquals(score - 16 * 50, g.mScore.zhi);
		assertEquals(1, g.stageBar.factor);
		assertEquals(160, a.menu.maxCombo);
	}

	@Test
	public void notesComeAheadByTheChartsSpeedAndAccNotesSpeedUpNearTheirTime() throws Exception {
		a = Host.launch(false);
		gameUI g = game(1);
		// chart 1: speed 160 from the start, ramping to 200 over 500 ms from 3000 (+10)
		int[][] preTimes = { { 0, 1018 }, { 3010, 1018 }, { 3260, 1145 }, { 3510, 1272 }, { 5000, 1272 },
				{ 1000, 1018 } };
		for (int[] p : preTimes)
			assertEquals("at " + p[0], p[1], g.getPreTime(p[0]));

		g = game(0);
		Note1 acc = note(g, 0, 2010, 1);
		AngleUI.curMediaTime = -1;
		// For the note at 2010, the distance is 1018 a full pre-time early and 0 at its time, and
		// it keeps falling after, to −100 at 100 ms past.
		assertEquals(1018, acc.getToHappenDis(2010 - 1018));
		assertEquals("a tap would be at 509", 764, acc.getToHappenDis(2010 - 509), 1);
		assertEquals(0, acc.getToHappenDis(2010), 1);
		assertEquals(-100, acc.getToHappenDis(2110));
	}

	@Test
	public void aHoldScoresWhileHeldAndAnEarlyReleaseEndsIt() throws Exception {
		a = Host.launch(false);
		gameUI g = game(0);
		AngleUI.curPreTime = 1018;
		// Each hold is built and hit afresh, so the two cases below start from the same state.
		Note1 h = hitHold(g);
		TouchBar bar = new TouchBar(g, g.UISpriteArray[15].roLayout, g.seColor);
		bar.Clicked(0, h);
		AngleUI.curMediaTime = 3300;
		h.Step();
		assertEquals(1, g.mScore.zhi);
		assertEquals(0, bar.check());
		assertNotNull(h.ps_tail);
		g.isUp[0] = true;
		// With the track marked released at 3300, before the hold's end, check reports 4, the
		// hold's state becomes 2 and its tail is dropped.
		assertEquals("early release", 4, bar.check());
		assertEquals(2, h.state);
		assertNull(h.ps_tail);
		h.Step();
		// An early-released hold scores nothing more on later steps.
		assertEquals(1, g.mScore.zhi);

		h = hitHold(g);
		bar = new TouchBar(g, g.UISpriteArray[15].roLayout, g.seColor);
		bar.Clicked(0, h);
		AngleUI.curMediaTime = HOLD_END + 50;
		h.Step();
		// A release at 3660, after the hold's end at 3610, reports 0 and leaves the hold in state
		// 1.
		assertEquals("a release after the end", 0, bar.check());
		assertEquals(1, h.state);
	}

	@Test
	public void aThemeWithoutItsInfoFileGoesBackToTheMenuInsteadOfPlaying() throws Exception {
		ActivityController<CYActivity> controller = Host.start(false);
		a = controller.get();
		Host.frames(3000);
		Path theme = Files.createTempDirectory("theme");
		// The theme directory gets only spriteList.xml copied from song 1's assets.
		try (InputStream in = a.getAssets().open("music/1/spriteList.xml")) {
			Files.copy(in, theme.resolve("spriteList.xml"));
		}
		Host.tap(a, 67, 240);
		Host.frames(1500);
		Host.tap(a, -100, 85);
		Host.frames(600);
		SongMessage sm = a.menu.Dlg_Song.mSongMessage;
		sm.themeDataPath = theme.toString();
		sm.themeDataFrom = 0;
		Host.tap(a, 0, 266);
		// with no track count read, the game asks for landscape
		Host.frames(2000);
		// Turns to landscape and back so the game can go on; toResults then requires the game to
		// be gone and the results page shown.
		LandscapeTest.rotate(controller, "+land");
		Host.frames(500);
		LandscapeTest.rotate(controller, "+port");
		toResults(a);
	}

	@Test
	public void anAutoFlippingEffectMirrorsItsSpriteAsItsMovementTurns() throws Exception {
		a = Host.launchToMenu();
		Sax_Effect h = new Sax_Effect((AngleAbstractSprite[]) read(game(0), "mSpriteArray"));
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(
				"<Effect isAR=\"true\" autoFlip=\"1\"><SG><Sprite id=\"0\"/></SG></Effect>".getBytes()), h);
		Effect e = (Effect) h.getEffect(null);
		e.mSG.lifeState = 2;
		int[] flags = new int[3];
		// The x positions are 0, −10 and 20, so the movement goes left and then right; only bit
		// 0x100 of curFrame is compared.
		for (int i = 0; i < 3; i++) {
			e.mSG.mPosition.set(i == 1 ? -10 : 10 * i, 0);
			e.draw(null);
			flags[i] = (int) read(e.mSG, "curFrame") & 0x100;
		}
		assertEquals("right, left, right", Arrays.toString(new int[] { 0, 0x100, 0 }), Arrays.toString(flags));
	}

	/** From the main menu: the song list button, song 1's label, the difficulty's button (ID 91+diff). */
	private static gameUI startSong(CYActivity a, int diff) throws Exception {
		Host.tap(a, 67, 240);
		Host.frames(1500);
		Host.tap(a, -100, 85);
		Host.frames(600);
		// The difficulty buttons sit 50 units apart, so chart 0 is at y 266 and chart 1 at 316.
		Host.tap(a, 0, 266 + 50 * diff);
		AngleSprite picture = (AngleSprite) read(read(a.menu, "loading"), "image");
		// The loading image is checked right after the difficulty tap, before any frames run.
		assertEquals("l.png on the loading screen", 256, picture.roLayout.roWidth);
		for (int i = 0; i < 30 && (a.game == null || !a.game.isPlay); i++)
			Host.frames(100);
		assertTrue(a.game.isPlay);
		return a.game;
	}

	/** Runs frames until the game's clock reaches t. */
	private static void until(int t) {
		// Capped at 600 frames of 17 ms, about 10.2 s of play.
		for (int i = 0; i < 600 && AngleUI.curMediaTime < t; i++)
			Host.frames(17);
	}

	private static void toResults(CYActivity a) {
		for (int i = 0; i < 100 && a.game != null; i++)
			Host.frames(100);
		// One more frame batch after the game goes, so the results page has been set.
		Host.frames(100);
		assertEquals("results page", 8, a.menu.Page);
	}

	/** Presses track 1 at chart 1's slide start and follows the link to track 2 until t. */
	private static void slide(CYActivity a, int t) {
		// Presses at 1990, 20 ms before the slide's start at 2010.
		until(1990);
		Host.touch(a, MotionEvent.ACTION_DOWN, 0, 440);
		while (AngleUI.curMediaTime < t) {
			Host.frames(17);
			// The finger moves at x = (clock − 2010)/5, clamped to 0 to 100; for example, it is at
			// 50 at 2260 and at 100, track 2's x, from 2510.
			Host.touch(a, MotionEvent.ACTION_MOVE, Math.max(0, Math.min(100, (AngleUI.curMediaTime - 2010) / 5f)), 440);
		}
	}

	private static float trackX(int track) {
		// Track 0 maps to x −100, track 1 to 0 and track 2 to 100.
		return (track - 1) * 100;
	}

	/** The game of song 1 on a difficulty, set up as MenuUI and message 1 set it up. */
	private gameUI game(int diff) {
		if (left != null)
			left.UIclear();
		// The song message is set before construction, because the gameUI is built from the menu.
		a.menu.Dlg_Song.mSongMessage = a.menu.getSongMessage(1, 1, null);
		a.menu.Dlg_Song.mSongMessage.selectedDiff = diff;
		return left = new gameUI(a, a.menu);
	}

	private static Note1 note(gameUI g, int track, int time, int type) {
		return note(g, track, time, type, 0);
	}

	/** A note as Sax_Note reads it (a hold when emt > 0), linked as createNotes links it. */
	private static Note1 note(gameUI g, int track, int time, int type, int emt) {
		NoteData d = new NoteData();
		d.trackID = (byte) track;
		d.MediaTime = time;
		d.type = (byte) type;
		// A hold is marked by other = 1 together with its end time.
		d.other = (byte) (emt > 0 ? 1 : 0);
		d.endMediaTime = emt;
		Note1 n = new Note1(g, d);
		// A chain with the note as its only member, so it is both head and end.
		n.setHeadEnd(new Note1[] { n });
		return n;
	}

	/** Chart 0's hold (track 1, 3010 to 3610), hit as tapNote hits it. */
	private static Note1 hitHold(gameUI g) {
		Note1 h = note(g, 1, 3010, 0, HOLD_END);
		// The clock is set to the hold's start time, so Step, TouchLater and Clicked register a
		// hit on time.
		AngleUI.curMediaTime = 3010;
		h.Step();
		h.TouchLater();
		h.Clicked();
		return h;
	}

	private static Object read(Object o, String name) throws Exception {
		// Walks up from the object's class, so fields declared on a superclass such as gameCanvas
		// are found; if no class declares the field, NoSuchFieldException is thrown.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}
}
