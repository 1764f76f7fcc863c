/*
 * Tests the notice dialog that the activity asks a NoticeServer for at launch. Each test starts a
 * server on a free port and points the request at it through system properties before launching.
 * The request runs as a MyMessage thread, so awaitReply polls until no such thread is alive and
 * then idles the main looper to show what the reply posted. `ask` repeats the request later to
 * check how a second reply is handled, and teardown closes the music, stops the server and clears
 * the port property.
 */
package com.zenvara.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import client.MyMessage;

import com.menu.MenuUI;

import java.net.InetAddress;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.NoticeServer;

/** The notice asked of the game's server at launch, here the stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	/**
	 * The update link the server sends; the test expects the view intent opened by the positive
	 * button to carry exactly this value.
	 */
	private static final String LINK = "http://update.example/app";
	private NoticeServer server;
	private CYActivity activity;

	@After
	public void stop() throws Exception {
		if (activity != null)
			activity.Music.close();
		// Every test assigns a server before launching, so this is not null here.
		server.stop();
		System.clearProperty("notice.port");
	}

	@Test
	public void aNoticeWithALinkOffersTheUpdate() throws Exception {
		launch("News", LINK);
		// Indexes of this array that the test expects: 2 is the dialog title, 0 the positive
		// button's text and 1 the negative button's text.
		String[] url = activity.getResources().getStringArray(R.array.url);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(url[2], shadowOf(dialog).getTitle());
		assertEquals("News", shadowOf(dialog).getMessage());
		assertEquals(url[0], dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.parse(LINK), open.getData());
		// Following the link also clears the stored update link.
		assertNull(activity.updateUrl);

		ask();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A second reply builds a new dialog rather than reusing the first one.
		assertNotSame(dialog, again);
		assertEquals(url[1], again.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		click(again, AlertDialog.BUTTON_NEGATIVE);
		// The negative button starts nothing, yet it also clears the stored link.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(activity.updateUrl);
	}

	@Test
	public void aNoticeAloneIsTheDialogTitle() throws Exception {
		launch("Hello", null);
		assertEquals("Hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(activity.updateUrl);
	}

	@Test
	public void anEmptyReplyShowsNothing() throws Exception {
		// A reply carrying neither a notice nor a link shows no dialog at all.
		launch(null, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aNoticeIsDroppedWhileAGameRunsOrOnceTheExitIsConfirmed() throws Exception {
		launch("News", null);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		MenuUI menu = activity.menu;
		// The song message is set before the gameUI is built, the same order that PlayTest.game
		// uses, so activity.game is non-null without a song having been played.
		menu.Dlg_Song.mSongMessage = menu.getSongMessage(1, 1, null);
		activity.game = new gameUI(activity, menu);
		ask();
		// The same dialog is still the latest, so the reply that arrived during the game added
		// nothing.
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		activity.game = null;
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		click(exit, AlertDialog.BUTTON_POSITIVE);
		// Confirming the exit clears isActive, and a reply after that is dropped in the same way.
		assertFalse(CYActivity.isActive);
		ask();
		assertSame(exit, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withNoServerTheMenuComesUpAsUsual() throws Exception {
		// Started to obtain a free port and stopped at once, so the launch's request is sent to a
		// port where nothing listens.
		server = new NoticeServer(0, "News", null);
		server.start();
		server.stop();
		// Skips the first-launch help so that the main menu can be reached after the logo.
		Pref.saveBoolean(RuntimeEnvironment.getApplication(), "first", false);
		launch(server);
		// The 3 s of frames that the logo takes before the main menu shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MenuUI.PAGE_MAIN, activity.menu.Page);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private void launch(String notice, String url) throws Exception {
		server = new NoticeServer(0, notice, url);
		server.start();
		launch(server);
	}

	private void launch(NoticeServer to) throws Exception {
		// Points the launch's request at the local server on its port, set before Host.launch so
		// the first request uses them.
		System.setProperty("notice.host", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("notice.port", String.valueOf(to.getPort()));
		activity = Host.launch(true);
		awaitReply();
	}

	/** Sends the launch's request again, as CYActivity does. */
	private void ask() throws Exception {
		// MyMessage is a Thread, so start runs the exchange off the test thread, sending CMD 1 as
		// the launch does.
		new MyMessage(activity, new JSONObject().put("CMD", 1)).start();
		awaitReply();
	}

	/** Waits for the exchange to end, then runs what it posted. */
	private void awaitReply() throws InterruptedException {
		// Polls every 20 ms with no time limit until no MyMessage thread is alive.
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof MyMessage))
			Thread.sleep(20);
		// Runs the work the reply posted to the main thread, such as showing the dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs anything the click posted, so effects such as a started activity can be checked
		// right away.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
