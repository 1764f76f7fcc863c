package com.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvara.local.CYActivity;
import com.zenvara.local.Pref;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the game as a user does; README's start command runs it and reads what it prints. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchFadesTheLogoThenShowsTheMainMenu() {
		Pref.saveBoolean(RuntimeEnvironment.getApplication(), "first", false);
		CYActivity activity = Robolectric.buildActivity(CYActivity.class).setup().get();
		MenuUI menu = activity.menu;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(MenuUI.PAGE_LOGO, menu.Page);
		assertTrue(menu.logo.curAlpha < 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MenuUI.PAGE_MAIN, menu.Page);
		assertNull(menu.logo);
		List<Integer> ids = new ArrayList<>();
		StringBuilder shown = new StringBuilder("page " + menu.Page + " (main menu), elements:");
		for (ElementOfUI e : menu.elementV) {
			ids.add(e.ID);
			shown.append(' ').append(e.getClass().getSimpleName()).append("#").append(e.ID);
		}
		System.out.println(shown);
		assertTrue(ids.containsAll(List.of(1, 3, 5, 6)));
		activity.Music.close();
	}
}
