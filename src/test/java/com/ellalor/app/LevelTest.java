package com.ellalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Level-up, the full map and the stairs, from level 1 of a new game. */
@RunWith(RobolectricTestRunner.class)
public class LevelTest
{
	private Device device;
	private GameRenderer game;
	private Player player;

	@Before
	public void newGame()
	{
		StaticRandom.setSeed(1);
		device = Play.inFirstLevel(Play.NORMAL);
		game = device.view.renderer;
		player = Fields.get(game, "player");
	}

	@After
	public void noErrorOnTheGlThread()
	{
		Play.assertNoErrors();
	}

	@Test
	public void levelUpRaisesStatsThenSlotsTheNewSkill()
	{
		// One point past the threshold, so the level-up is due.
		device.onGlThread(() -> player.addExperience(player.getNextLevel() + 1));
		int strength = player.getBaseStrength();

		device.tap(296, 24);
		// State 7 is the level-up screen.
		assertEquals(7, Play.state(device));
		device.frames(1);
		for (int i = 0; i < 5; i++)
		{
			// Five taps put five points into strength.
			device.tap(288, 70);
		}
		device.tap(272, 236);
		assertEquals(2, player.getLevel());
		assertEquals(strength + 5, player.getBaseStrength());
		// page 2, two pages of four skills on: Berserk in the first row
		device.tap(80, 236);
		device.tap(80, 236);
		device.tap(160, 70);
		device.frames(1);
		device.tap(272, 236);
		assertEquals(0, Play.state(device));
		assertEquals(1, player.getSkillLevel(Player.SKILL_BERSERK));
		assertEquals(Player.SKILL_BERSERK, player.getSkillSlot(0));
	}

	@Test
	public void mapButtonTogglesTheFullMap()
	{
		device.tap(32, 448);
		assertTrue(Fields.get(game, "isShowFullMap"));
		device.frames(1);
		device.tap(32, 448);
		assertFalse(Fields.get(game, "isShowFullMap"));
	}

	@Test
	public void stairsLeadToTheNextLevelAndBackToTheLevelAsLeft()
	{
		// on level 1, drop the staff and kill a rat, then stand at the exit, (7,2), facing west
		Item staff = player.getInventoryItem(1);
		// Open the inventory, select bag slot 1, the staff, drop it, and close the inventory.
		device.tap(32, 384);
		device.tap(96, 256);
		device.tap(272, 320);
		device.tap(32, 384);
		Creature rat = Play.creatures(device).get(0);
		// The kill and the move are done on the GL thread, between game steps.
		device.onGlThread(() ->
		{
			rat.damage(rat.getCurrentHitpoints());
			player.setPosition(7, 2);
			game.faceDirection(Direction.WEST);
		});

		turnRoundAndTakeTheStairs();
		assertEquals(2, level());
		DungeonMap map = Fields.get(game, "dungeonMap");
		assertEquals(map.getEntranceX(), player.getX());
		assertEquals(map.getEntranceY(), player.getY());
		// Level 2's creature IDs, in order, are kept to compare on the way back.
		List<Integer> creaturesLeft = Play.creatures(device).stream().map(Creature::getID).collect(Collectors.toList());
		turnRoundAndTakeTheStairs();
		assertEquals(1, level());
		// Level 1 is restored as it was left: the player at its exit, the dropped staff, and the
		// dead rat.
		assertEquals(7, player.getX());
		assertEquals(2, player.getY());
		assertTrue(Play.items(device).stream().anyMatch(item -> item.getID() == staff.getID()));
		assertTrue(Play.creatures(device).stream().anyMatch(creature -> creature.getID() == rat.getID() && creature.isDead()));
		// level 2 again with all its creatures, also the one on the square of level 1's exit, (7,2)
		turnRoundAndTakeTheStairs();
		assertEquals(2, level());
		// The same creatures in the same order, none lost or replaced.
		assertEquals(creaturesLeft, Play.creatures(device).stream().map(Creature::getID).collect(Collectors.toList()));
	}

	/** Turns round, walks out through the stairs behind and draws the loading frames. */
	private void turnRoundAndTakeTheStairs()
	{
		device.tap(160, 384);
		device.tap(160, 384);
		device.tap(224, 384);
		// State 5 is the loading transition.
		assertEquals(5, Play.state(device));
		device.frames(2);
		assertEquals(0, Play.state(device));
	}

	private int level()
	{
		return Fields.get(game, "currentDungeonLevel");
	}
}
