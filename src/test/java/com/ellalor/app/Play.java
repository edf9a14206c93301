package com.ellalor.app;

import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;

import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** Test helper: plays the game's screens through the device stand-in's real input path. */
final class Play
{
	/**
	 * These are the y coordinates of the difficulty rows on the new-character screen, passed on to
	 * newCharacterInFirstLevel.
	 */
	static final int CASUAL = 170;
	static final int NORMAL = 210;
	static final int HARDCORE = 250;
	static final int NIGHTMARE = 290;

	static int state(Device device)
	{
		return Fields.get(device.view.renderer, "currentGameState");
	}

	/** Taps a name on the new-character keyboard ("A".."Z" and space). */
	static void typeName(Device device, String name)
	{
		for (char c : name.toCharArray())
		{
			// The keyboard has 9 keys per row, 32 px apart from (32,272). Space is index 26, which
			// gives (288,336).
			int i = c == ' ' ? 26 : c - 'A';
			device.tap(32 + (i % 9) * 32, 272 + (i / 9) * 32);
		}
	}

	/**
	 * From the title: new character (first portrait, the given name, all 30 points on strength,
	 * the difficulty row given), the intro skipped, into level 1.
	 */
	static void newCharacterInFirstLevel(Device device, String name, int difficultyRow)
	{
		device.frames(1);
		device.tap(160, 240);
		device.tap(160, 270);
		device.tap(50, 190);
		device.tap(290, 460);
		typeName(device, name);
		device.tap(290, 460);
		// Each tap at (288,170) puts one point on strength. Thirty taps spend them all.
		for (int i = 0; i < 30; i++)
		{
			device.tap(288, 170);
		}
		device.tap(290, 460);
		device.tap(160, difficultyRow);
		device.tap(290, 460);
		device.frames(1);
		// This tap skips the intro.
		device.tap(300, 460);
		device.frames(2);
	}

	/** A started game in level 1 with a new character. */
	static Device inFirstLevel(int difficultyRow)
	{
		Device device = Device.start();
		newCharacterInFirstLevel(device, "HERO", difficultyRow);
		return device;
	}

	/** Presses at (x1,y1), holds the finger there for 300 ms of game time, drags to (x2,y2), lets go. */
	static void heldDrag(Device device, float x1, float y1, float x2, float y2)
	{
		device.touch(MotionEvent.ACTION_DOWN, x1, y1);
		// Moving previousTime 300 ms back makes the press look held for 300 ms. The frame lets the
		// game see the hold before the moves.
		device.onGlThread(() -> Fields.set(device.view.renderer, "previousTime", System.currentTimeMillis() - 300));
		device.frames(1);
		device.touch(MotionEvent.ACTION_MOVE, x1, y1);
		device.touch(MotionEvent.ACTION_MOVE, x2, y2);
		device.touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/** Moves the game to the level, as its stairs do, and draws the two loading frames. */
	static void goToLevel(Device device, int level)
	{
		device.onGlThread(() -> device.view.renderer.forceLevelTransition(level));
		device.frames(2);
	}

	/** Puts the player on the square, facing the direction, as the game does at a level's entrance. */
	static void standAt(Device device, int x, int y, Direction facing)
	{
		GameRenderer r = device.view.renderer;
		device.onGlThread(() ->
		{
			Player player = Fields.get(r, "player");
			player.setPosition(x, y);
			player.setFacingDirection(facing);
			// The camera is moved with the player, or the view would still show the old square.
			Fields.set(r, "xpos", x * 7.0f + 3.5f);
			Fields.set(r, "zpos", y * 7.0f + 3.5f);
			Fields.set(r, "heading", facing.getAngle());
			Fields.set(r, "yrot", facing.getAngle());
		});
	}

	/**
	 * Lets game time pass: one frame, then the time the game compares with moved back by the given
	 * milliseconds, which the next frame plays in game steps of 20 ms.
	 */
	static void passTime(Device device, long millis)
	{
		GameRenderer r = device.view.renderer;
		device.frames(1);
		// The first frame ends whatever step is running. The next frame then plays millis / 20
		// game steps: 500 ms gives 25.
		device.onGlThread(() -> Fields.set(r, "previousTime", (long) Fields.get(r, "previousTime") - millis));
		device.frames(1);
	}

	static List<Creature> creatures(Device device)
	{
		return Fields.get(device.view.renderer, "creatures");
	}

	static List<Item> items(Device device)
	{
		return Fields.get(device.view.renderer, "items");
	}

	/** The creature on the square, dead or alive, or null. */
	static Creature creatureAt(Device device, int x, int y)
	{
		for (Creature creature : creatures(device))
		{
			if (creature.getX() == x && creature.getY() == y)
			{
				return creature;
			}
		}
		return null;
	}

	/** Fails on anything logged under "RenderLoop" (what a frame throws) or "Keys" (what a touch or key throws). */
	static void assertNoErrors()
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
		{
			assertFalse(item.tag + ": " + item.msg + " " + item.throwable, item.tag.equals("RenderLoop") || item.tag.equals("Keys"));
		}
	}
}
