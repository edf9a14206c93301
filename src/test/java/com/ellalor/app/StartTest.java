/*
 * Starts the activity through Device and checks the renderer it creates: startup state 8, strings
 * loaded from resources, and the title image id still -1 before any frame. The first drawn frame
 * then loads the textures, giving positive ids, and plays the title music from its raw resource,
 * while the state stays at 8.
 */
package com.ellalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void activityCreatesTheViewAndItsStartedRenderer()
	{
		Device device = Device.start();

		GameRenderer renderer = device.view.renderer;
		assertNotNull(renderer);
		assertEquals(8, (int) Fields.get(renderer, "currentGameState"));
		assertNotSame("", Fields.get(renderer, "uiMenuNewCharacter"));
		// StaticStrings must already hold the resource text once the activity is set up, before
		// any frame is drawn.
		assertEquals(StaticStrings.creatureCaveSpider, device.activity.getString(R.string.creature_cave_spider));
		assertEquals(-1, (int) Fields.get(renderer, "IMAGE_MENU_MAIN"));

		// The first frame loads the title textures and plays the title music, still on the startup screen.
		device.frames(1);
		assertTrue((int) Fields.get(renderer, "IMAGE_MENU_MAIN") > 0);
		assertTrue((int) Fields.get(renderer, "IMAGE_FONT") > 0);
		MediaPlayer music = Fields.get(renderer, "mediaPlayer");
		assertEquals(R.raw.dctitle, shadowOf(music).getSourceResId());
		assertTrue(music.isPlaying());
		assertEquals(8, (int) Fields.get(renderer, "currentGameState"));
	}
}
