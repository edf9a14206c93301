/*
 * Drives the activity's options menu, the back and menu keys and the in-game menu through Device,
 * then reads the renderer's private fields to check state, heading, settings and messages. A right
 * turn before a save or a quit gives a heading to compare after a reload, so a load shows as the
 * view swinging back. Setting toggles are checked on the renderer and again after a second
 * Device.start. Hardcore checks that the save file's bytes and the heading stay as they were while
 * refusal messages appear.
 */
package com.ellalor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Menu;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowProcess;

/** The activity's options menu, the back and menu keys with the in-game menu, and hardcore's refusals. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest
{
	/** The activity and the renderer share GameConfiguration's one instance, which outlives a test. */
	@Before
	public void defaultConfiguration()
	{
		GameConfiguration configuration = GameConfiguration.getConfiguration();
		// Each toggle test flips from these values, so options 4, 5 and 9 turn music, sound and
		// right-handed off and option 6 turns tips on.
		configuration.musicOn = configuration.soundOn = configuration.rightHanded = true;
		configuration.verboseOn = false;
	}

	private static File saved(String name)
	{
		// Where the game keeps its files on the mounted external storage; the tests check the
		// configuration file and the player's save here.
		return new File(Environment.getExternalStorageDirectory(), "EllaLor/" + name);
	}

	private static String lastMessage(Device device)
	{
		// The newest message is last; get throws if none has been posted yet.
		List<Message> messages = ((Messages) Fields.get(device.view.renderer, "messages")).getMessages();
		return messages.get(messages.size() - 1).getText();
	}

	private static float heading(Device device)
	{
		return Fields.get(device.view.renderer, "heading");
	}

	private static void assertSettings(Device device, boolean music, boolean sound, boolean tips, boolean rightHanded)
	{
		GameRenderer renderer = device.view.renderer;
		assertEquals(music, Fields.get(renderer, "isMusicPlaying"));
		assertEquals(sound, Fields.get(renderer, "isSoundPlaying"));
		assertEquals(tips, Fields.get(renderer, "isVerbose"));
		assertEquals(rightHanded, Fields.get(renderer, "isRightHanded"));
	}

	@Test
	public void optionsPauseSaveLoadLastSaveQuitAndGoToTheMainMenu()
	{
		Device device = Play.inFirstLevel(Play.NORMAL);
		device.option(3);
		assertEquals(6, Play.state(device));
		device.tap(100, 470);
		assertEquals("a tap resumes", 0, Play.state(device));

		// The right-turn button changes the heading, so the second turn below moves it away and
		// option 8 must bring back savedHeading.
		device.tap(288, 384);
		float savedHeading = heading(device);
		device.option(2);
		assertEquals(Fields.get(device.view.renderer, "gameSaved"), lastMessage(device));
		device.tap(288, 384);
		device.option(8);
		assertEquals(savedHeading, heading(device), 0);

		device.tap(288, 384);
		float quitHeading = heading(device);
		device.option(7);
		assertEquals(9, Play.state(device));
		// Two main-menu taps and two loading frames bring the game back; its heading must equal
		// the one just before option 7, showing that quitting saved it.
		device.tap(160, 310);
		device.tap(160, 306);
		device.frames(2);
		assertEquals("save and quit saved", quitHeading, heading(device), 0);

		device.option(1);
		assertEquals(9, Play.state(device));
		assertEquals(0, (int) Fields.get(device.view.renderer, "menuScreen"));
	}

	@Test
	public void optionTogglesAreStoredAndReadBackAtTheNextStart()
	{
		Device device = Device.start();
		device.option(4);
		device.option(5);
		device.option(6);
		device.option(9);
		assertSettings(device, false, false, true, false);

		// A second start must show the same four flags as the toggles left.
		Device next = Device.start();
		assertSettings(next, false, false, true, false);
		next.frames(1);
		// The first frame is the one that starts the title music, so it is drawn before checking
		// that the music stays off.
		assertFalse("the title music stays off", ((MediaPlayer) Fields.get(next.view.renderer, "mediaPlayer")).isPlaying());
		Menu menu = new RoboMenu(next.activity);
		next.activity.onCreateOptionsMenu(menu);
		// Titles are chosen in onPrepareOptionsMenu, so it runs again after option 4 to show the
		// flipped music title.
		next.activity.onPrepareOptionsMenu(menu);
		assertEquals(next.activity.getString(R.string.menu_item_4_1), menu.findItem(4).getTitle());
		assertEquals(next.activity.getString(R.string.menu_item_5_1), menu.findItem(5).getTitle());
		assertEquals(next.activity.getString(R.string.menu_item_6_0), menu.findItem(6).getTitle());
		assertEquals(next.activity.getString(R.string.menu_item_9_1), menu.findItem(9).getTitle());
		next.option(4);
		next.activity.onPrepareOptionsMenu(menu);
		assertEquals(next.activity.getString(R.string.menu_item_4_0), menu.findItem(4).getTitle());
		assertSettings(next, true, false, true, false);
	}

	@Test
	public void backKeyOpensTheInGameMenuWhoseRowsWorkAndGoesUpMenuScreens()
	{
		Device device = Play.inFirstLevel(Play.NORMAL);
		// One frame after the back key gives state 13; a second back returns to play, and the menu
		// key after a back also leaves the state at 0.
		device.key(KeyEvent.KEYCODE_BACK);
		device.frames(1);
		assertEquals(13, Play.state(device));
		device.key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, Play.state(device));
		device.key(KeyEvent.KEYCODE_BACK);
		device.key(KeyEvent.KEYCODE_MENU);
		assertEquals(0, Play.state(device));

		device.key(KeyEvent.KEYCODE_BACK);
		device.tap(160, 130);
		assertEquals("pause row", 6, Play.state(device));
		device.frames(1);
		device.tap(100, 470);
		assertEquals(0, Play.state(device));
		device.key(KeyEvent.KEYCODE_BACK);
		device.tap(160, 155);
		assertEquals("save row", Fields.get(device.view.renderer, "gameSaved"), lastMessage(device));
		device.key(KeyEvent.KEYCODE_BACK);
		device.tap(160, 180);
		// The third row turns music off on the renderer and in the shared configuration, which is
		// also written to the configuration file.
		assertSettings(device, false, true, false, true);
		assertFalse(((GameConfiguration) Fields.get(device.view.renderer, "gameConfiguration")).musicOn);
		assertTrue(saved("configuration").exists());
		device.tap(160, 55);
		assertEquals("main menu row", 9, Play.state(device));
		Play.assertNoErrors();

		// Two taps from the main menu reach screen 2; each back steps one screen up, and a back on
		// screen 0 kills the process.
		device.tap(160, 270);
		device.tap(290, 460);
		assertEquals(2, (int) Fields.get(device.view.renderer, "menuScreen"));
		device.key(KeyEvent.KEYCODE_BACK);
		device.key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, (int) Fields.get(device.view.renderer, "menuScreen"));
		device.key(KeyEvent.KEYCODE_BACK);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void hardcoreRefusesSaveAndLoadLastSave() throws Exception
	{
		Device device = Play.inFirstLevel(Play.HARDCORE);
		// The save file is read on entering level 1 so that the refused option 2 can be shown to
		// leave its bytes unchanged.
		byte[] save = Files.readAllBytes(saved("HERO_player.sav").toPath());
		device.tap(288, 384);
		float turned = heading(device);
		device.option(2);
		assertEquals("Saving is for the weak!", lastMessage(device));
		assertArrayEquals(save, Files.readAllBytes(saved("HERO_player.sav").toPath()));
		device.option(8);
		assertEquals("Live with your mistakes!", lastMessage(device));
		assertEquals(turned, heading(device), 0);
	}
}
