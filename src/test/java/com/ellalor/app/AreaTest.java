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
import org.robolectric.shadows.ShadowLog;

/** Areas (job 22) and the ending (job 23). */
@RunWith(RobolectricTestRunner.class)
public class AreaTest
{
	private static final String[] AREA = {"Caverns", "Temple", "Crypt", "God realm", "Dark city", "Creature"};
	/** Index in AREA of each level number 1..29. */
	private static final String AREA_OF_LEVEL = "00000111112222333333444455555";

	@Test
	public void everyLevelLoadsByItsExitWhichABossKeepsClosedUntilItDies()
	{
		StaticRandom.setSeed(22);
		Device device = Play.inFirstLevel(Play.NORMAL);
		GameRenderer r = device.view.renderer;
		for (int level = 1; level <= 29; level++)
		{
			DungeonMap map = Fields.get(r, "dungeonMap");
			Player player = Fields.get(r, "player");
			assertEquals(level, (int) Fields.get(r, "currentDungeonLevel"));
			assertEquals(AREA[AREA_OF_LEVEL.charAt(level - 1) - '0'] + " - Level " + level, Fields.get(r, "levelText"));
			assertEquals(new Point(map.getEntranceX(), map.getEntranceY()), new Point(player.getX(), player.getY()));
			assertTrue(map.isEntrance(player.getX(), player.getY(), map.getEntranceDirection()));
			assertTrue(map.isExit(map.getExitX(), map.getExitY(), map.getExitDirection()));
			// level 14 is left through the big door (14, 6), level 29 ends on the last boss's square
			Point way = level == 14 ? new Point(14, 6) : level == 29 ? new Point(28, 11) : new Point(map.getExitX(), map.getExitY());
			assertTrue("level " + level, isReachable(map, new Point(player.getX(), player.getY()), way));
			List<Creature> creatures = Fields.get(r, "creatures");
			assertFalse(creatures.isEmpty());
			tick(device, 200);
			assertEquals(0, Play.state(device));
			assertNoErrorLogged();
			if (level == 29)
			{
				break;
			}
			standAt(device, map.getExitX(), map.getExitY(), map.getExitDirection());
			if (creatures.stream().anyMatch(Creature::isBoss))
			{
				device.key(KeyEvent.KEYCODE_DPAD_UP);
				assertFalse(Fields.<Boolean>get(r, "isLevelTransition"));
				kill(device, Creature::isBoss);
				tick(device, 40);
			}
			device.key(KeyEvent.KEYCODE_DPAD_UP);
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
		device.onGlThread(() -> r.forceLevelTransition(14));
		device.frames(2);
		kill(device, c -> !c.getName().equals(archelaus));
		standAt(device, 14, 8, Direction.NORTH);
		tick(device, 5000);
		device.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(8, Fields.<Player>get(r, "player").getY());

		kill(device, c -> c.getName().equals(archelaus));
		tick(device, 5000);
		device.key(KeyEvent.KEYCODE_DPAD_UP);
		device.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(6, Fields.<Player>get(r, "player").getY());
		tick(device, 40);
		assertEquals(5, Play.state(device));
		device.frames(2);
		assertEquals(15, (int) Fields.get(r, "currentDungeonLevel"));
		assertNoErrorLogged();
	}

	@Test
	public void theLastBossDiesAndItsSquareEndsTheGameThenTheMainMenu()
	{
		StaticRandom.setSeed(29);
		Device device = Play.inFirstLevel(Play.NORMAL);
		GameRenderer r = device.view.renderer;
		String horror = Fields.get(r, "npcTentacledHorror");
		device.onGlThread(() -> r.forceLevelTransition(29));
		device.frames(2);
		kill(device, c -> !c.getName().equals(horror));
		standAt(device, 27, 11, Direction.EAST);
		device.key(KeyEvent.KEYCODE_DPAD_UP);
		tick(device, 40);
		assertEquals(27, Fields.<Player>get(r, "player").getX());

		kill(device, c -> c.getName().equals(horror));
		tick(device, 40);
		assertEquals(0, Play.state(device));
		device.key(KeyEvent.KEYCODE_DPAD_UP);
		tick(device, 40);
		assertEquals(11, Play.state(device));
		device.frames(1);
		assertEquals(11, Play.state(device));
		device.onGlThread(() -> Fields.set(r, "endingStartTime", (long) Fields.get(r, "endingStartTime") - 70000L));
		device.frames(1);
		assertEquals(9, Play.state(device));
		assertNoErrorLogged();
	}

	/** Kills the level's creatures that match, as a fatal hit does; the game notices on its next tick. */
	private static void kill(Device device, Predicate<Creature> which)
	{
		device.onGlThread(() ->
		{
			for (Creature creature : Fields.<List<Creature>>get(device.view.renderer, "creatures"))
			{
				if (which.test(creature))
				{
					creature.damage(creature.getCurrentHitpoints());
				}
			}
		});
	}

	/** Puts the player on the square, facing the direction. */
	private static void standAt(Device device, int x, int y, Direction facing)
	{
		GameRenderer r = device.view.renderer;
		device.onGlThread(() ->
		{
			Player player = Fields.get(r, "player");
			player.setPosition(x, y);
			player.setFacingDirection(facing);
			Fields.set(r, "xpos", x * 7.0f + 3.5f);
			Fields.set(r, "zpos", y * 7.0f + 3.5f);
			Fields.set(r, "heading", facing.getAngle());
			Fields.set(r, "yrot", facing.getAngle());
		});
	}

	/** Lets the game time pass, by moving back the time the game compares with. */
	private static void tick(Device device, long millis)
	{
		GameRenderer r = device.view.renderer;
		device.frames(1);
		device.onGlThread(() -> Fields.set(r, "previousTime", (long) Fields.get(r, "previousTime") - millis));
		device.frames(1);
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
			if (seen[p.y][p.x])
			{
				continue;
			}
			seen[p.y][p.x] = true;
			for (Direction d : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST})
			{
				if (map.isWalkable(p.x, p.y, d))
				{
					queue.add(new Point(p.x + (d == Direction.EAST ? 1 : d == Direction.WEST ? -1 : 0), p.y + (d == Direction.SOUTH ? 1 : d == Direction.NORTH ? -1 : 0)));
				}
			}
			if (map.isPortal(p.x, p.y))
			{
				int in = map.getPortalInIndex(p.x, p.y);
				queue.add(in >= 0 ? map.getPortalOut(in) : map.getPortalIn(map.getPortalOutIndex(p.x, p.y)));
			}
		}
		return seen[to.y][to.x];
	}

	private static void assertNoErrorLogged()
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
		{
			assertFalse(item.tag + ": " + item.msg + " " + item.throwable, item.tag.equals("RenderLoop") || item.tag.equals("Keys"));
		}
	}
}
