/*
 * Drives the menu from its main page through the settings, about and help dialogs and the back-key
 * exit prompt. Host launches the game, taps and runs frames, and the tests check menu.Page,
 * menu.elementV and each dialog's fields. Each dialog is opened by tapping a mainMenuUI button (2
 * for settings, 4 for about, 5 for help). It is closed through its first child, and after 400 more
 * frames it must have left elementV with its button's action back at 1. Settings are read back
 * through Pref and a fresh launch, and help, built off the frame thread, is waited for.
 */
package com.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.angle.AngleSprite;
import com.zenvara.local.CYActivity;
import com.zenvara.local.Host;
import com.zenvara.local.Pref;
import com.zenvara.local.R;
import com.zenvara.local.Tools;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVibrator;

/** Settings, about, help and the exit dialog, from the main menu as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {
	/**
	 * These are the page values for about and settings; the other pages use MenuUI's constants.
	 */
	static final int PAGE_ABOUT=4,PAGE_SETTING=6;

	static void tapOn(CYActivity a,ElementOfUI e){
		Host.tap(a,e.getX(),e.getY());
	}

	@Test
	public void settingsSwitchVibrationSaveItAndGoBack() {
		CYActivity activity=Host.launchToMenu();
		MenuUI menu=activity.menu;
		// The shadow records what the game asks of the system vibrator.
		ShadowVibrator vib=shadowOf((Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE));
		UISetting dlg=menu.Dlg_setting;
		assertTrue(activity.zhenDong.isOn);
		tapOn(activity,menu.mainMenuUI[2]);
		Host.frames(300);
		assertEquals(PAGE_SETTING,menu.Page);
		assertTrue(menu.elementV.contains(dlg));
		// Frame 1 marks the chosen switch and frame 0 the other.
		assertEquals(1,dlg.on.curFrame);
		assertEquals(0,dlg.off.curFrame);
		// the state already set: nothing happens
		tapOn(activity,dlg.on);
		assertFalse(vib.isVibrating());
		tapOn(activity,dlg.off);
		assertFalse(activity.zhenDong.isOn);
		// The choice is saved under "zhen1" as soon as it is tapped.
		assertFalse(Pref.loadBoolean(activity,"zhen1"));
		assertEquals(0,dlg.on.curFrame);
		assertEquals(1,dlg.off.curFrame);
		// With vibration off, playVibrate leaves the vibrator still.
		activity.zhenDong.playVibrate(20);
		assertFalse(vib.isVibrating());
		tapOn(activity,dlg.on);
		assertTrue(Pref.loadBoolean(activity,"zhen1"));
		assertEquals(1,dlg.on.curFrame);
		// Switching on makes the vibrator run, and the shadow records 31 ms.
		assertEquals(31,vib.getMilliseconds());
		// It is switched off again, so the fresh launch at the end must read false from the saved
		// preference.
		tapOn(activity,dlg.off);
		// back: the dialog fades out and leaves, the settings button comes back
		tapOn(activity,dlg.children.get(0));
		assertEquals(MenuUI.PAGE_MAIN,menu.Page);
		Host.frames(400);
		assertFalse(menu.elementV.contains(dlg));
		assertEquals(1,menu.mainMenuUI[2].action);
		activity.Music.close();
		// a new launch reads the saved state
		CYActivity again=Host.launch(false);
		assertFalse(again.zhenDong.isOn);
		again.Music.close();
	}

	@Test
	public void aboutShowsItsTextTakesEveryTouchAndCloses() {
		CYActivity activity=Host.launchToMenu();
		MenuUI menu=activity.menu;
		Dialog dlg=menu.Dlg_about;
		tapOn(activity,menu.mainMenuUI[4]);
		Host.frames(300);
		assertEquals(PAGE_ABOUT,menu.Page);
		assertTrue(menu.elementV.contains(dlg));
		// The expected size comes from rendering the same string again with the same MyFont
		// settings.
		AngleSprite text=Tools.createText(activity.mGLSurfaceView,
				activity.getString(R.string.aboutText),new MyFont(18,-1,false,51),0);
		assertEquals(text.roLayout.roWidth,dlg.textSprite.roLayout.roWidth);
		assertEquals(text.roLayout.roHeight,dlg.textSprite.roLayout.roHeight);
		// each line of the text fits inside the dialog
		assertTrue(dlg.textSprite.roLayout.roWidth<dlg.mainSprite.roLayout.roWidth);
		// a touch on the dimmed screen, even over a main menu button, does nothing
		List<ElementOfUI> before=new ArrayList<>(menu.elementV);
		tapOn(activity,menu.mainMenuUI[0]);
		tapOn(activity,dlg);
		// (0,480) is a point away from the dialog. Together with the main menu button and the
		// dialog itself, it makes three touches that must change nothing.
		Host.tap(activity,0,480);
		Host.frames(300);
		assertEquals(PAGE_ABOUT,menu.Page);
		assertEquals(before,menu.elementV);
		assertEquals(1,dlg.action);
		tapOn(activity,dlg.children.get(0));
		assertEquals(MenuUI.PAGE_MAIN,menu.Page);
		Host.frames(400);
		assertFalse(menu.elementV.contains(dlg));
		assertEquals(1,menu.mainMenuUI[4].action);
		activity.Music.close();
	}

	/** Runs frames until the help built on its own thread shows. */
	static void waitForHelp(MenuUI menu){
		// This runs at most 100 rounds of 50 while the dialog is missing or still loading, then
		// 400 more so it shows; if it never appears, the callers' asserts fail.
		for(int i=0;i<100&&(menu.Dlg_help==null||menu.isLoading);i++)Host.frames(50);
		Host.frames(400);
	}

	@Test
	public void helpIsBuiltBehindTheLoadingThenPagesOnAndBack() throws InterruptedException {
		CYActivity activity=Host.launchToMenu();
		MenuUI menu=activity.menu;
		tapOn(activity,menu.mainMenuUI[5]);
		assertEquals(MenuUI.PAGE_HELP,menu.Page);
		assertTrue(menu.elementV.contains(menu.loading));
		// the builder thread hands the dialog to the frames; it never changes elementV itself
		for(Thread t:Thread.getAllStackTraces().keySet())if(t.getClass().getEnclosingClass()==MenuUI.class)t.join();
		assertFalse(menu.elementV.contains(menu.Dlg_help));
		waitForHelp(menu);
		UIHelp help=menu.Dlg_help;
		assertFalse(menu.isLoading);
		assertFalse(menu.elementV.contains(menu.loading));
		assertTrue(menu.elementV.contains(help));
		assertEquals(3,help.pages.size());
		assertEquals(0,help.curPage);
		ElementOfUI close=help.children.get(0),fore=help.children.get(1),next=help.children.get(2);
		// The children run close, fore, next; fore has ID 18 and next has 17.
		assertEquals(18,fore.ID);
		assertEquals(17,next.ID);
		tapOn(activity,next);
		// Two taps on next reach the last page, 2.
		tapOn(activity,next);
		assertEquals(2,help.curPage);
		tapOn(activity,next);
		// A third tap stays on 2, so paging doesn't wrap.
		assertEquals(2,help.curPage);
		tapOn(activity,fore);
		assertEquals(1,help.curPage);
		tapOn(activity,close);
		assertEquals(MenuUI.PAGE_MAIN,menu.Page);
		Host.frames(400);
		assertFalse(menu.elementV.contains(help));
		// once built, it opens at once on page one
		tapOn(activity,menu.mainMenuUI[5]);
		assertFalse(menu.isLoading);
		assertSame(help,menu.Dlg_help);
		assertEquals(0,help.curPage);
		assertTrue(menu.elementV.contains(help));
		activity.Music.close();
	}

	@Test
	public void firstLaunchOpensHelpWithTheMainMenuBehind() {
		// true takes the first-launch path: after the logo, help opens on its own and the "first"
		// preference is cleared.
		CYActivity activity=Host.launch(true);
		MenuUI menu=activity.menu;
		Host.frames(3000);
		assertEquals(MenuUI.PAGE_HELP,menu.Page);
		assertFalse(Pref.loadBoolean(activity,"first"));
		waitForHelp(menu);
		assertTrue(menu.elementV.contains(menu.Dlg_help));
		assertEquals(0,menu.Dlg_help.curPage);
		// Every main menu button stays in elementV behind the help.
		for(UIFloat f:menu.mainMenuUI)assertTrue(menu.elementV.contains(f));
		tapOn(activity,menu.Dlg_help.children.get(0));
		assertEquals(MenuUI.PAGE_MAIN,menu.Page);
		Host.frames(400);
		assertFalse(menu.elementV.contains(menu.Dlg_help));
		// the menu behind answers
		tapOn(activity,menu.mainMenuUI[4]);
		assertEquals(PAGE_ABOUT,menu.Page);
		activity.Music.close();
	}

	/** A press and release of the back key, as the window hands them on. */
	static void pressBack(CYActivity activity){
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backKeyAsksBeforeExit() {
		CYActivity activity=Host.launchToMenu();
		MenuUI menu=activity.menu;
		List<ElementOfUI> before=new ArrayList<>(menu.elementV);
		pressBack(activity);
		// The shadow hands back the dialog shown last, the one the back key opened.
		AlertDialog dlg=ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dlg);
		assertTrue(dlg.isShowing());
		assertEquals(activity.getString(R.string.prompt),shadowOf(dlg).getTitle().toString());
		assertEquals(activity.getString(R.string.exit_1),shadowOf(dlg).getMessage().toString());
		String[] text=activity.getResources().getStringArray(R.array.exitText);
		// exitText gives the button labels: entry 0 confirms and entry 1 cancels.
		assertEquals(text[0],dlg.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(text[1],dlg.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// cancel: the menu stays as it was
		dlg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.frames(100);
		assertFalse(dlg.isShowing());
		assertFalse(activity.isFinishing());
		assertEquals(MenuUI.PAGE_MAIN,menu.Page);
		assertEquals(before,menu.elementV);
		// confirm: the activity finishes
		pressBack(activity);
		// The second back shows the same dialog object again.
		assertTrue(dlg.isShowing());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.frames(100);
		assertTrue(activity.isFinishing());
		// Confirming also clears the static CYActivity.isActive.
		assertFalse(CYActivity.isActive);
		activity.Music.close();
	}
}
