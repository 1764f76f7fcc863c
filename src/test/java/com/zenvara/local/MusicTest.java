/*
 * Tests the MP3 player that CYActivity creates, first through the activity's own menu music and
 * then by loading songs and files directly. A Robolectric audio listener collects every AudioTrack
 * that receives data into `tracks`, so a new entry marks a new pass or a new load. `playerRunning`
 * finds player work by scanning the stacks of threads that did not exist when the test began.
 * Because decoding runs on its own threads, the tests wait in real time with `Thread.sleep`; they
 * use main-looper idling only to run the activity's frames. The setup snapshots threads and
 * registers the listener before launch, and the teardown closes the current player and unregisters
 * the listener.
 */
package com.zenvara.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The MP3 player (ATPlayer on decoder.AbstractDecoder) as CYActivity creates it on this 2-core host. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	/**
	 * The tests that load this asset pass 1 as the third argument to setMusic, where the
	 * file-system test passes 0, and each expects a length over 1000 ms.
	 */
	private static final String SONG = "music/1/song.m";
	private ActivityController<CYActivity> controller;
	private MPlayer music;
	/**
	 * The threads alive before launch; playerRunning skips them, so only threads started by the
	 * activity or by this test can count.
	 */
	private Set<Thread> earlier;
	/** the tracks that have been written to */
	private final Set<AudioTrack> tracks = ConcurrentHashMap.newKeySet();
	/**
	 * Fires for each write and is a set, so a track counts once however often it is written;
	 * player threads call it, hence the concurrent set.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (t, data, f) -> tracks.add(t);

	@Before
	public void launch() {
		// Taken before Host.start so that threads the activity starts during launch count as new.
		earlier = new HashSet<>(Thread.getAllStackTraces().keySet());
		// Registered before launch so the first writes of the menu music are not missed; the
		// listener list is held statically by ShadowAudioTrack.
		ShadowAudioTrack.addAudioDataListener(listener);
		controller = Host.start(true);
		music = controller.get().Music;
	}

	/** Runs frames until the menu's music starts, once the logo has faded. */
	private void startMenuMusic() {
		// At most 100 idles of 50 ms, 5 s of looper time, ending as soon as any track has been
		// written.
		for (int i = 0; i < 100 && tracks.isEmpty(); i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertFalse(tracks.isEmpty());
	}

	@After
	public void close() {
		// Closes whichever player the test left in `music`, including the one that replaces the
		// activity's player in the single-thread test.
		music.close();
		ShadowAudioTrack.removeAudioDataListener(listener);
	}

	@Test
	public void menuMusicStartsAgainAtItsEndAndFadesOut() throws Exception {
		assertTrue(music instanceof ATPlayer);
		startMenuMusic();
		// menu.mp3 lasts about 3 s; each pass opens a new track
		for (int i = 0; i < 100 && tracks.size() < 2; i++)
			Thread.sleep(100);
		// Two tracks means the music reached its end and began again; the loop before waits at
		// most 10 s of real time.
		assertEquals(2, tracks.size());
		music.fadeOut();
		Thread.sleep(200);
		// After 200 ms the fade is still running, and after a further 600 ms the player's thread
		// must be gone.
		assertTrue("still fading", playerRunning());
		Thread.sleep(600);
		assertFalse(playerRunning());
	}

	@Test
	public void aLoopingTrackFromTheFileSystemStartsAgainAtItsEnd() throws Exception {
		// Stops the menu music begun at launch, so it does not write tracks that this test counts.
		music.close();
		File file = File.createTempFile("menu", ".mp3");
		file.deleteOnExit();
		try (InputStream in = controller.get().getAssets().open("menu/menu.mp3")) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Cleared so that only tracks written for the copied file are counted.
		tracks.clear();
		assertTrue(music.setMusic(controller.get(), file.getPath(), 0) > 1000);
		music.setLoop(true);
		music.play();
		for (int i = 0; i < 100 && tracks.size() < 2; i++)
			Thread.sleep(100);
		assertEquals(2, tracks.size());
	}

	@Test
	public void pausingTheActivityHoldsTheMenuMusicAndResumingPlaysIt() throws Exception {
		startMenuMusic();
		Thread.sleep(300);
		controller.pause();
		Thread.sleep(100);
		// The play time captured after the pause; it must stay the same over 300 ms while paused
		// and be exceeded once playback resumes.
		int held = music.getCurPlayTime();
		assertTrue(held > 0);
		assertTrue(music.isPaused());
		Thread.sleep(300);
		assertEquals(held, music.getCurPlayTime());
		controller.resume();
		Thread.sleep(300);
		assertFalse(music.isPaused());
		assertTrue(music.getCurPlayTime() > held);
	}

	@Test
	public void songTimeFollowsPlayingAndItsLengthIsWhatPlays() throws Exception {
		int length = music.setMusic(controller.get(), SONG, 1);
		assertTrue(length > 1000);
		music.play();
		Thread.sleep(500);
		int t = music.getCurPlayTime();
		// Checked after 500 ms of real time, with wide bounds of 200 to 2000 ms for thread
		// scheduling.
		assertTrue("advances with time: " + t, t > 200 && t < 2000);
		music.pause();
		Thread.sleep(100);
		t = music.getCurPlayTime();
		Thread.sleep(300);
		assertEquals(t, music.getCurPlayTime());
		music.close();
		// The player is closed while still paused, and no player thread may be left.
		assertFalse("close() ends a paused player", playerRunning());

		// Loading the same song again must report the same length.
		assertEquals(length, music.setMusic(controller.get(), SONG, 1));
		music.play();
		// Stops once time has started and the player thread has ended, polling for at most 15 s.
		for (int i = 0; i < 150 && (music.getCurPlayTime() == 0 || playerRunning()); i++)
			Thread.sleep(100);
		assertFalse("ends at the end of the data", playerRunning());
		Thread.sleep(300);
		// The final play time must be within length/20 of the length; for a 3000 ms song that is
		// 150 ms either way.
		assertEquals(length, music.getCurPlayTime(), length / 20);
	}

	@Test
	public void theSingleThreadPlayerPlaysAndHoldsASongToo() throws Exception {
		music.close();
		// Replaces the activity's player with one built with false, and @After then closes this
		// one.
		music = new ATPlayer(new Audio(), false);
		assertTrue(music.setMusic(controller.get(), SONG, 1) > 1000);
		music.play();
		Thread.sleep(300);
		assertTrue(music.getCurPlayTime() > 100);
		music.pause();
		Thread.sleep(100);
		int t = music.getCurPlayTime();
		Thread.sleep(300);
		assertEquals(t, music.getCurPlayTime());
		music.close();
		assertFalse(playerRunning());
	}

	@Test
	public void aMissingFileGivesNoLengthAndPlaysNothing() throws Exception {
		music.setMusic(controller.get(), SONG, 1);
		music.play();
		Thread.sleep(200);
		// A missing path returns a length of 0; the earlier song was still playing when this load
		// was made.
		assertEquals(0, music.setMusic(controller.get(), "music/1/none.m", 1));
		tracks.clear();
		music.play();
		Thread.sleep(300);
		// A play after the failed load writes no track and starts no player thread.
		assertTrue(tracks.isEmpty());
		assertFalse(playerRunning());
	}

	@Test
	public void theMediaPlayerFadedOutTwiceEndsOnceWithNoCrash() throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Collects uncaught exceptions from any thread, including the fade's, so that a crash
		// fails the assertion below instead of going unseen; the finally block restores the
		// previous handler.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			// Lets ShadowMediaPlayer accept this path as a source with a duration of 3000 ms and
			// no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/song.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
			SoundClass player = new SoundClass();
			assertEquals(3000, player.setMusic(controller.get(), "/song.mp3", 0));
			player.play();
			player.fadeOut();
			Thread.sleep(200);
			player.fadeOut();
			Thread.sleep(600);
			// After both fades the player has released its MediaPlayer.
			assertNull(player.player);
			assertEquals(List.of(), crashes);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** whether a thread started by this test runs the player's code */
	private boolean playerRunning() {
		// Matches a thread on any frame whose class starts with "decoder." or with ATPlayer's
		// name, which also covers its nested classes.
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			if (!earlier.contains(e.getKey()))
				for (StackTraceElement s : e.getValue())
					if (s.getClassName().startsWith("decoder.") || s.getClassName().startsWith(ATPlayer.class.getName()))
						return true;
		return false;
	}
}
