/*
 * Drives the title, main menu, character creation, intro and saved-characters list by screen taps
 * at fixed coordinates, then checks the renderer's private fields. Play.state gives the overall
 * game state: 9 is the main menu, 4 the intro and 0 play. screen reads menuScreen, the page inside
 * the menu: 0 main, 2 name, 3 points, 8 list. Each test starts from mainMenu, and the list test
 * first saves two characters through Play.
 */
package com.ellalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Process;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** The title, the main menu, a new character, the intro and the characters list. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	private static int screen(Device device)
	{
		return Fields.get(device.view.renderer, "menuScreen");
	}

	private static String playerName(Device device)
	{
		return ((Player) Fields.get(device.view.renderer, "player")).getName();
	}

	/** A started game, its title tapped: the main menu. */
	private static Device mainMenu()
	{
		Device device = Device.start();
		// One frame is drawn before the tap so the title is up to receive it.
		device.frames(1);
		device.tap(160, 240);
		return device;
	}

	@Test
	public void titleTapOpensTheMainMenuWhoseExitEndsTheProcess()
	{
		Device device = mainMenu();
		assertEquals(9, Play.state(device));
		assertEquals(0, screen(device));

		device.tap(160, 350);
		// Robolectric's ShadowProcess records the kill instead of ending the test run.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void newCharacterNeedsANameAndAllPointsSpentThenStartsTheIntro()
	{
		Device device = mainMenu();
		device.tap(160, 270);
		device.tap(124, 288);
		device.frames(1);
		device.tap(290, 460);
		device.tap(290, 460);
		// Two taps on Next with no name typed leave the menu on the name page, 2.
		assertEquals("Next needs a name", 2, screen(device));
		Play.typeName(device, "XY");
		device.tap(40, 240);
		Play.typeName(device, "ANNAX");
		device.tap(270, 240);
		// Of the typed XY and ANNAX, the final name is ANNA.
		assertEquals("ANNA", Fields.get(device.view.renderer, "menuPlayerName"));
		device.frames(1);
		device.tap(290, 460);

		device.tap(288, 210);
		device.tap(288, 210);
		device.tap(240, 210);
		device.tap(290, 460);
		// Three taps on stats leave points unspent, so Next stays on page 3.
		assertEquals("Next needs all points spent", 3, screen(device));
		device.frames(1);
		for (int i = 0; i < 30; i++)
		{
			device.tap(288, 290);
		}
		device.tap(290, 460);
		// The difficulty constant is used as the tap's y coordinate; the gameType asserted below
		// is 3.
		device.tap(160, Play.HARDCORE);
		device.frames(1);
		device.tap(290, 460);

		Play.assertNoErrors();
		assertEquals(4, Play.state(device));
		Player player = Fields.get(device.view.renderer, "player");
		assertEquals("ANNA", player.getName());
		assertEquals(5, player.getPortrait());
		assertEquals(10, player.getStrength());
		assertEquals(11, player.getEndurance());
		assertEquals(39, player.getMagic());
		assertEquals(3, (int) Fields.get(device.view.renderer, "gameType"));
	}

	/** The texture the intro shows the given time after it started: the first one a frame binds. */
	private static int introImage(Device device, long millis)
	{
		GameRenderer renderer = device.view.renderer;
		// Moving the start time back makes the next drawn frame act as if millis had passed.
		Fields.set(renderer, "introStartTime", System.currentTimeMillis() - millis);
		int[] bound = {-1};
		// A dynamic proxy stands in for GL10 and records the texture id, args[1], of the first
		// glBindTexture call; the result stays −1 if nothing is bound.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) ->
		{
			if (method.getName().equals("glBindTexture") && bound[0] < 0)
			{
				bound[0] = (Integer) args[1];
			}
			// Methods returning int get 0, because a null there would fail when unboxed.
			return method.getReturnType() == int.class ? (Object) 0 : null;
		});
		device.onGlThread(() -> renderer.onDrawFrame(gl));
		return bound[0];
	}

	@Test
	public void introPagesFollowInTimeThenLevelOneStarts()
	{
		Device device = mainMenu();
		GameRenderer renderer = device.view.renderer;
		device.tap(160, 270);
		device.tap(290, 460);
		Play.typeName(device, "ANNA");
		device.tap(290, 460);
		for (int i = 0; i < 30; i++)
		{
			device.tap(288, 170);
		}
		device.tap(290, 460);
		device.tap(290, 460);
		device.frames(2);

		// A tap on the intro is ignored and throws nothing.
		device.tap(160, 200);
		Play.assertNoErrors();
		assertEquals(4, Play.state(device));

		// These are page start times in ms; each page is checked 1 s in, so page 3 is drawn at
		// 53000.
		long[] pageStarts = {0, 26000, 52000, 65000, 91000};
		for (int page = 0; page < 5; page++)
		{
			assertEquals("page " + (page + 1), (int) Fields.get(renderer, "IMAGE_STORY_" + (page + 1)), introImage(device, pageStarts[page] + 1000));
		}
		Play.assertNoErrors();
		assertEquals(4, Play.state(device));

		// Drawing at 131000 ms is past the last page, so the intro ends and two frames load level
		// 1.
		introImage(device, 131000);
		device.frames(2);
		assertEquals(0, Play.state(device));
		assertEquals(1, (int) Fields.get(renderer, "currentDungeonLevel"));
		assertNotNull(Fields.get(renderer, "dungeonMap"));
		Play.assertNoErrors();
	}

	@Test
	public void charactersListContinuesOrRestartsASavedCharacter()
	{
		Device device = mainMenu();
		GameRenderer renderer = device.view.renderer;
		device.tap(160, 310);
		// With no saves yet, the list page opens empty; the tap at (30,460) goes back to page 0.
		assertEquals("the list before any character is saved", 8, screen(device));
		device.tap(30, 460);
		assertEquals(0, screen(device));

		Play.newCharacterInFirstLevel(device, "ANN", Play.NORMAL);
		device.option(1);
		Play.newCharacterInFirstLevel(device, "BOB", Play.CASUAL);
		device.option(1);
		device.tap(160, 310);
		device.tap(296, 152);
		device.tap(296, 152);
		// The arrows clamp: two taps right over two characters give index 1, and two taps left
		// give 0.
		assertEquals("the right arrow stops at the last character", 1, (int) Fields.get(renderer, "selectedListIndex"));
		device.tap(24, 152);
		device.tap(24, 152);
		assertEquals(0, (int) Fields.get(renderer, "selectedListIndex"));
		device.frames(1);
		Play.assertNoErrors();

		List<PlayerData> listing = Fields.get(renderer, "playerListing");
		// The list order isn't assumed; ANN's index decides how many right taps reach her.
		int ann = listing.get(0).name.equals("ANN") ? 0 : 1;
		for (int i = 0; i < ann; i++)
		{
			device.tap(296, 152);
		}
		device.tap(160, 306);
		device.frames(2);
		assertEquals(0, Play.state(device));
		assertEquals("ANN", playerName(device));
		// Continuing keeps the difficulty saved with the character, here normal.
		assertEquals("the saved difficulty", 2, (int) Fields.get(renderer, "gameType"));

		device.option(1);
		device.tap(160, 310);
		for (int i = 0; i < 1 - ann; i++)
		{
			device.tap(296, 152);
		}
		device.tap(160, 354);
		device.tap(160, Play.NIGHTMARE);
		device.tap(290, 460);
		assertEquals(4, Play.state(device));
		assertEquals("BOB", playerName(device));
		assertEquals(4, (int) Fields.get(renderer, "gameType"));
		// Restarting BOB on nightmare deletes his old save file before the new intro.
		assertFalse("the old game is deleted", new File(Environment.getExternalStorageDirectory(), "EllaLor/BOB_global.sav").exists());
		device.frames(1);
		// Unlike the ignored tap at (160,200) in the intro test, this tap at (300,460) leads into
		// level 1.
		device.tap(300, 460);
		device.frames(2);
		assertEquals(0, Play.state(device));
		assertEquals(1, (int) Fields.get(renderer, "currentDungeonLevel"));
	}
}
