/*
 * Plays a seeded normal game through all 29 levels and checks each one's loading, exits, bosses
 * and the ending, reading the renderer's private fields through Fields. Play drives the GL thread;
 * kill and isReachable are the local helpers. The first test loads each next level through its
 * exit, so the level counter, title and map it checks come from the previous pass through the
 * loop.
 */
package com.ellalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.KeyEvent;

import java.util.ArrayDeque;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Areas and the ending. */
@RunWith(RobolectricTestRunner.class)
public class AreaTest
{
	/**
	 * The order matches the digits in AREA_OF_LEVEL: digit 0 is Caverns and digit 5 is Creature.
	 */
	private static final String[] AREA = {"Caverns", "Temple", "Crypt", "God realm", "Dark city", "Creature"};
	/** Index in AREA of each level number 1..29. */
	private static final String AREA_OF_LEVEL = "00000111112222333333444455555";

	@Test
	public void everyLevelLoadsByItsExitWhichABossKeepsClosedUntilItDies()
	{
		// The seed is fixed so that every run builds the same 29 maps and creatures.
		StaticRandom.setSeed(22);
		Device device = Play.inFirstLevel(Play.NORMAL);
		GameRenderer r = device.view.renderer;
		for (int level = 1; level <= 29; level++)
		{
			DungeonMap map = Fields.get(r, "dungeonMap");
			Player player = Fields.get(r, "player");
			assertEquals(level, (int) Fields.get(r, "currentDungeonLevel"));
			// For example, level 12 reads charAt(11) = '2', so the expected title is "Crypt -
			// Level 12".
			assertEquals(AREA[AREA_OF_LEVEL.charAt(level - 1) - '0'] + " - Level " + level, Fields.get(r, "levelText"));
			assertEquals(new Point(map.getEntranceX(), map.getEntranceY()), new Point(player.getX(), player.getY()));
			assertTrue(map.isEntrance(player.getX(), player.getY(), map.getEntranceDirection()));
			assertTrue(map.isExit(map.getExitX(), map.getExitY(), map.getExitDirection()));
			// level 14 is left through the big door (14, 6), level 29 ends on the last boss's square
			Point way = level == 14 ? new Point(14, 6) : level == 29 ? new Point(28, 11) : new Point(map.getExitX(), map.getExitY());
			// A breadth-first walk over the freshly loaded map proves the way out isn't walled off
			// from the entrance.
			assertTrue("level " + level, isReachable(map, new Point(player.getX(), player.getY()), way));
			List<Creature> creatures = Play.creatures(device);
			assertFalse(creatures.isEmpty());
			for (Creature c : creatures)
			{
				// armor rises by one for each level above the species' minimum
				CreatureStats species = Creature.creatureTable[c.getSpecies()].stats;
				// For example, with species armor 2 at species level 1, a level-3 creature must
				// have armor 4.
				assertEquals(c.getName(), species.armor + c.getLevel() - species.level, c.getArmor());
			}
			Play.passTime(device, 200);
			assertEquals(0, Play.state(device));
			Play.assertNoErrors();
			// Level 29 has no exit to take; the ending test covers what follows it.
			if (level == 29)
			{
				break;
			}
			Play.standAt(device, map.getExitX(), map.getExitY(), map.getExitDirection());
			// While a boss lives, pressing up at the exit must not start a transition. Killing the
			// boss, then passing 40, opens the exit.
			if (creatures.stream().anyMatch(Creature::isBoss))
			{
				device.key(KeyEvent.KEYCODE_DPAD_UP);
				assertFalse(Fields.<Boolean>get(r, "isLevelTransition"));
				kill(device, Creature::isBoss);
				Play.passTime(device, 40);
			}
			device.key(KeyEvent.KEYCODE_DPAD_UP);
			// State 5 is the loading state; the two frames finish the load before the next pass of
			// the loop.
			assertEquals(5, Play.state(device));
			device.frames(2);
		}
	}

	@Test
	public void theBigDoorToLevel15OpensOnlyAfterArchelausDies()
	{
		StaticRandom.setSeed(14);
		Device device = Play.inFirstLevel(Play.NORMAL);
		GameRenderer r = device.view.renderer;
		String archelaus = Fields.get(r, "npcArchelaus");
		Play.goToLevel(device, 14);
		kill(device, c -> !c.getName().equals(archelaus));
		Play.standAt(device, 14, 8, Direction.NORTH);
		Play.passTime(device, 5000);
		device.key(KeyEvent.KEYCODE_DPAD_UP);
		// The door holds while Archelaus lives, so the player stays at y = 8.
		assertEquals(8, Fields.<Player>get(r, "player").getY());

		kill(device, c -> c.getName().equals(archelaus));
		Play.passTime(device, 5000);
		device.key(KeyEvent.KEYCODE_DPAD_UP);
		// With the door open, two steps north go from 8 through 7 to the door square at 6.
		device.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(6, Fields.<Player>get(r, "player").getY());
		Play.passTime(device, 40);
		assertEquals(5, Play.state(device));
		device.frames(2);
		assertEquals(15, (int) Fields.get(r, "currentDungeonLevel"));
		Play.assertNoErrors();
	}

	@Test
	public void theLastBossDiesAndItsSquareEndsTheGameThenTheMainMenu()
	{
		StaticRandom.setSeed(29);
		Device device = Play.inFirstLevel(Play.NORMAL);
		GameRenderer r = device.view.renderer;
		String horror = Fields.get(r, "npcTentacledHorror");
		Play.goToLevel(device, 29);
		kill(device, c -> !c.getName().equals(horror));
		Play.standAt(device, 27, 11, Direction.EAST);
		device.key(KeyEvent.KEYCODE_DPAD_UP);
		Play.passTime(device, 40);
		// While the horror lives, the player can't step from (27,11) onto its square (28,11).
		assertEquals(27, Fields.<Player>get(r, "player").getX());

		kill(device, c -> c.getName().equals(horror));
		Play.passTime(device, 40);
		assertEquals(0, Play.state(device));
		device.key(KeyEvent.KEYCODE_DPAD_UP);
		Play.passTime(device, 40);
		// Stepping onto the dead boss's square gives state 11, the ending.
		assertEquals(11, Play.state(device));
		device.frames(1);
		assertEquals(11, Play.state(device));
		// Setting the ending's start 70 s back lets the next frame find it over, giving the main
		// menu, state 9.
		device.onGlThread(() -> Fields.set(r, "endingStartTime", (long) Fields.get(r, "endingStartTime") - 70000L));
		device.frames(1);
		assertEquals(9, Play.state(device));
		Play.assertNoErrors();
	}

	/** Kills the level's creatures that match, as a fatal hit does; the game notices on its next tick. */
	private static void kill(Device device, Predicate<Creature> which)
	{
		// The damage runs on the GL thread so that it doesn't race the game loop's tick.
		device.onGlThread(() ->
		{
			for (Creature creature : Play.creatures(device))
			{
				if (which.test(creature))
				{
					creature.damage(creature.getCurrentHitpoints());
				}
			}
		});
	}

	/** Whether a walk (through open edges, and portals both ways) leads from one square to the other. */
	private static boolean isReachable(DungeonMap map, Point from, Point to)
	{
		boolean[][] seen = new boolean[map.getHeight()][map.getWidth()];
		ArrayDeque<Point> queue = new ArrayDeque<>();
		queue.add(from);
		while (!queue.isEmpty())
		{
			Point p = queue.poll();
			// A square can be queued more than once before it's polled; only its first visit
			// expands it.
			if (seen[p.y][p.x])
			{
				continue;
			}
			seen[p.y][p.x] = true;
			for (Direction d : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST})
			{
				if (map.isWalkable(p.x, p.y, d))
				{
					// North is y − 1 and east is x + 1; for example, EAST from (3,2) queues (4,2).
					queue.add(new Point(p.x + (d == Direction.EAST ? 1 : d == Direction.WEST ? -1 : 0), p.y + (d == Direction.SOUTH ? 1 : d == Direction.NORTH ? -1 : 0)));
				}
			}
			if (map.isPortal(p.x, p.y))
			{
				int in = map.getPortalInIndex(p.x, p.y);
				// A negative in-index means this square is a portal's out end, so the walk goes
				// back to the matching in end.
				queue.add(in >= 0 ? map.getPortalOut(in) : map.getPortalIn(map.getPortalOutIndex(p.x, p.y)));
			}
		}
		return seen[to.y][to.x];
	}
}
