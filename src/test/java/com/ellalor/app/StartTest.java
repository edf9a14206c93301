package com.ellalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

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
		assertEquals(StaticStrings.creatureCaveSpider, device.activity.getString(R.string.creature_cave_spider));
	}
}
