/*
 * Launches the game without the first-run flag and checks that the logo is still fading after 300
 * of Host's frame time. After 3000 more, the main page must have replaced it. The test then prints
 * the main page's element classes and ids and requires ids 1, 3, 5 and 6 among them.
 */
package com.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvara.local.CYActivity;
import com.zenvara.local.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the game as a user does; README's start command runs it and reads what it prints. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchFadesTheLogoThenShowsTheMainMenu() {
		CYActivity activity = Host.launch(false);
		MenuUI menu = activity.menu;
		Host.frames(300);
		assertEquals(MenuUI.PAGE_LOGO, menu.Page);
		assertTrue(menu.logo.curAlpha < 1);
		Host.frames(3000);
		assertEquals(MenuUI.PAGE_MAIN, menu.Page);
		// The logo object is dropped once the main page shows.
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
