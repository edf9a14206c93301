package com.ellalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Speeches and journal pages start on their square and taps advance them line by line, and traps
 * fire on their square, in levels generated from a fixed seed.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkAndTrapTest
{
	@Test
	public void zeboSpeechAndJournalPageStartOnTheirSquareAndTapsAdvanceThem()
	{
		Device device = inLevel(1);
		GameRenderer renderer = device.view.renderer;
		// from the entrance (1,3) one step north, then east onto (5,2), west of Zebo
		device.tap(160, 448);
		for (int i = 0; i < 4; i++)
		{
			device.tap(224, 384);
		}
		assertEquals(3, Play.state(device));
		Dialog dialog = Fields.get(renderer, "dialog");
		assertEquals(Dialog.SPEECH_ZEBO_START, dialog.getSpeechID());
		assertEquals(Direction.EAST, Fields.<Player>get(renderer, "player").getFacingDirection());
		settle(device);
		// a player who had looked up gets the next line's own cue (none: the level view)
		Fields.set(renderer, "lookupdown", -30.0f);
		String first = dialog.getCurrentStatement();
		device.tap(100, 400);
		assertNotEquals(first, dialog.getCurrentStatement());
		assertEquals(10.0f, (float) Fields.get(renderer, "lookupdown"), 0);
		Play.assertNoErrors();
		tapToTheEnd(device);
		// The flag is cleared at the end, so the speech does not start again on that square.
		assertFalse(Fields.get(renderer, "speechZeboStart"));

		// a journal page of level 2 (Grimloc's third) at (4,1)
		Play.goToLevel(device, 2);
		// Facing east from (3,1), one step lands on the page's square (4,1).
		Play.standAt(device, 3, 1, Direction.EAST);
		device.tap(224, 384);
		assertEquals(3, Play.state(device));
		dialog = Fields.get(renderer, "dialog");
		assertEquals(Dialog.SPEECH_JOURNAL_GRIMLOC_3, dialog.getSpeechID());
		settle(device);
		first = dialog.getCurrentStatement();
		device.tap(100, 400);
		assertNotEquals(first, dialog.getCurrentStatement());
		tapToTheEnd(device);
		Play.assertNoErrors();
	}

	@Test
	public void godsSpeechLooksAndTurnsTheCameraLineByLine()
	{
		Device device = inLevel(15);
		GameRenderer renderer = device.view.renderer;
		Player player = Fields.get(renderer, "player");
		Play.standAt(device, 15, 4, Direction.NORTH);
		device.tap(224, 384);
		assertEquals(3, Play.state(device));
		assertEquals(Dialog.SPEECH_GODS_SPEECH, Fields.<Dialog>get(renderer, "dialog").getSpeechID());
		settle(device);
		// line 2 looks up and turns right, line 5 turns around, the last line looks level and turns left
		device.tap(100, 400);
		assertEquals(-30.0f, (float) Fields.get(renderer, "lookupdown"), 0);
		assertEquals(Direction.EAST, player.getFacingDirection());
		assertEquals(Direction.EAST.getAngle(), (float) Fields.get(renderer, "heading"), 0);
		for (int i = 0; i < 3; i++)
		{
			device.tap(100, 400);
		}
		assertEquals(Direction.WEST, player.getFacingDirection());
		for (int i = 0; i < 23; i++)
		{
			device.tap(100, 400);
		}
		assertEquals(10.0f, (float) Fields.get(renderer, "lookupdown"), 0);
		assertEquals(Direction.NORTH, player.getFacingDirection());
		tapToTheEnd(device);
		assertFalse(Fields.get(renderer, "speechGodsSpeech"));
	}

	@Test
	public void teleportTrapMovesThePlayerAndSpikeTrapHurtsButNeverKills()
	{
		Device device = inLevel(2);
		GameRenderer renderer = device.view.renderer;
		Player player = Fields.get(renderer, "player");
		List<Trap> traps = Fields.get(renderer, "traps");
		// createTrap made both kinds: a teleport trap at (12,14), spikes at (10,14)
		Trap teleport = Action.getTrapAt(traps, 12, 14);
		Trap spikes = Action.getTrapAt(traps, 10, 14);
		assertTrue(traps.contains(teleport) && traps.contains(spikes));
		assertEquals(Trap.TRAP_TELEPORT, teleport.getTrapType());
		assertEquals(Trap.TRAP_SPIKE, spikes.getTrapType());

		Play.standAt(device, 11, 14, Direction.EAST);
		device.tap(224, 384);
		settle(device);
		assertTrue(teleport.isTriggered());
		// The destination is not fixed here. The test only checks that the player left the trap
		// and that the camera followed.
		assertFalse(player.getX() == 12 && player.getY() == 14);
		assertEquals(player.getX() * 7 + 3.5f, (float) Fields.get(renderer, "xpos"), 0);

		// the spikes do half the maximum hitpoints: with just that many left, one is left
		Play.standAt(device, 11, 14, Direction.WEST);
		// The damage leaves exactly half the maximum. With 40 maximum and 33 current, 13 damage
		// leaves 20, and the 20 of the spikes would leave 0.
		device.onGlThread(() -> player.damage(player.getCurrentHitpoints() - player.getHitpoints() / 2));
		// This rules out starting at 1, so the 1 checked below shows the spikes stopped short of
		// killing.
		assertTrue(player.getCurrentHitpoints() > 1);
		device.tap(224, 384);
		settle(device);
		assertTrue(spikes.isTriggered());
		assertEquals(10, player.getX());
		assertEquals(1, player.getCurrentHitpoints());
		assertEquals(0, Play.state(device));
	}

	/** A new character (the random numbers seeded) in the given level. */
	private static Device inLevel(int level)
	{
		StaticRandom.setSeed(4);
		Device device = Play.inFirstLevel(Play.NORMAL);
		if (level > 1)
		{
			Play.goToLevel(device, level);
		}
		return device;
	}

	/** Taps the chat box until the talk ends (at most 30 lines). */
	private static void tapToTheEnd(Device device)
	{
		// The cap of 30 stops a talk that never ends from looping forever. The assert then fails.
		for (int i = 0; i < 30 && Play.state(device) == 3; i++)
		{
			device.tap(100, 400);
		}
		assertEquals(0, Play.state(device));
	}

	/** Half a second of game time after a step (one frame to end the step's own, then the clock moved back). */
	private static void settle(Device device)
	{
		device.frames(1);
		// Unlike Play.passTime, this sets the clock to half a second before now rather than moving
		// it back.
		device.onGlThread(() -> Fields.set(device.view.renderer, "previousTime", System.currentTimeMillis() - 500));
		device.frames(1);
		Play.assertNoErrors();
	}
}
