package com.ellalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

/** Moving, looking around and doors in the dungeon, through the touch screen and the D-pad. */
@RunWith(RobolectricTestRunner.class)
public class MoveTest
{
	/** Level 1 under this seed: the player at (1,3) facing east, rats at (3,1) and (3,2). */
	private static Device level1()
	{
		StaticRandom.setSeed(1);
		return Play.inFirstLevel(Play.NORMAL);
	}

	/** Lets the animations run out (a turn takes 23 game steps, a step 18, a door 23): the next frame plays 25 more steps of 20 ms. */
	private static void settle(Device device)
	{
		Play.passTime(device, 25 * 20);
	}

	/** The player's square and facing, and the camera's heading; the camera stands in the middle of that square. */
	private static String where(Device device)
	{
		GameRenderer r = device.view.renderer;
		Player p = Fields.get(r, "player");
		// A square is 7 units wide and the camera stands in its middle: square 2 gives 2 * 7 + 3.5
		// = 17.5.
		assertEquals(p.getX() * 7 + 3.5f, Fields.get(r, "xpos"), 0.01f);
		assertEquals(p.getY() * 7 + 3.5f, Fields.get(r, "zpos"), 0.01f);
		return p.getX() + "," + p.getY() + " " + p.getFacingDirection() + " " + Fields.get(r, "heading");
	}

	private static void doubleTap(Device device, float x, float y)
	{
		device.tap(x, y);
		device.tap(x, y);
	}

	/** A horizontal drag after the finger has rested on the screen (the game ignores drags in the first 200 ms). */
	private static void look(Device device, float x1, float x2, float y)
	{
		GameRenderer r = device.view.renderer;
		device.touch(MotionEvent.ACTION_DOWN, x1, y);
		// Moving currentTapTime 250 ms before the renderer's clock makes the press look older than
		// the 200 ms in which drags are ignored. It is set on the GL thread, where the renderer
		// reads it.
		device.onGlThread(() -> Fields.set(r, "currentTapTime", (long) Fields.get(r, "previousTime") - 250));
		device.touch(MotionEvent.ACTION_MOVE, x2, y);
		device.touch(MotionEvent.ACTION_UP, x2, y);
	}

	private static Door doorAt(Device device, int x, int y)
	{
		for (Door door : (List<Door>) Fields.get(device.view.renderer, "doors"))
		{
			if (door.getX() == x && door.getY() == y)
			{
				return door;
			}
		}
		return null;
	}

	@Test
	public void buttonsAndKeysTurnMoveAndStrafeUntilAWallOrCreatureBlocks()
	{
		Device device = level1();
		GameRenderer r = device.view.renderer;
		device.tap(288, 384); // turn right
		// A turn starts as a pending rotation of -90 that the animation plays out. After settle
		// nothing is left pending.
		assertEquals(-90f, Fields.get(r, "dyrot"), 0f);
		settle(device);
		assertEquals(0f, Fields.get(r, "dyrot"), 0f);
		device.tap(224, 384); // forward
		assertEquals("1,4 SOUTH 180.0", where(device));
		// One step forward leaves 7 units, one square, for the animation to play.
		assertEquals(7f, Fields.get(r, "dzpos"), 0.001f);
		settle(device);
		assertEquals(0f, Fields.get(r, "dzpos"), 0f);
		device.tap(224, 384); // forward into the wall
		assertEquals("1,4 SOUTH 180.0", where(device));
		device.tap(160, 448); // strafe left
		assertEquals("2,4 SOUTH 180.0", where(device));
		device.tap(288, 448); // strafe right
		device.tap(224, 448); // back
		device.tap(160, 384); // turn left
		// Strafe right and back undo the strafe and the step, and turn left restores the starting
		// east.
		assertEquals("1,3 EAST 270.0", where(device));
		device.key(KeyEvent.KEYCODE_DPAD_LEFT);
		device.key(KeyEvent.KEYCODE_DPAD_UP);
		device.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		device.key(KeyEvent.KEYCODE_DPAD_UP);
		// Left turns north, up steps to (1,2), right turns east again, and up steps to (2,2), next
		// to the rat at (3,2).
		assertEquals("2,2 EAST 270.0", where(device));
		assertNotNull(Play.creatureAt(device, 3, 2)); // a rat
		device.key(KeyEvent.KEYCODE_DPAD_UP); // into the rat
		assertEquals("2,2 EAST 270.0", where(device));
		device.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("1,2 EAST 270.0", where(device));
		Play.assertNoErrors();
	}

	@Test
	public void theDpadMovesNothingOnTheTitleAndMenuScreens()
	{
		Device device = Device.start();
		device.frames(1);
		device.key(KeyEvent.KEYCODE_DPAD_UP);
		device.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		device.frames(1);
		// State 8 is the startup screen and 9 the main menu. The D-pad must change neither.
		assertEquals(8, Play.state(device));
		device.tap(160, 240);
		device.key(KeyEvent.KEYCODE_DPAD_DOWN);
		device.frames(1);
		assertEquals(9, Play.state(device));
		Play.assertNoErrors();
	}

	@Test
	public void aDragTurnsTheViewAndTheFacingSnapsToADirectionAndASwipeSelectsNothing()
	{
		Device device = level1();
		GameRenderer r = device.view.renderer;
		device.key(KeyEvent.KEYCODE_DPAD_LEFT);
		device.key(KeyEvent.KEYCODE_DPAD_UP);
		device.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		device.key(KeyEvent.KEYCODE_DPAD_UP);
		Creature rat = Play.creatureAt(device, 3, 2);
		// a quick swipe ending on the rat ahead neither turns nor selects; a tap there does
		device.drag(150, 200, 160, 200);
		assertNull(Fields.get(r, "selectedCreature"));
		assertEquals("2,2 EAST 270.0", where(device));
		device.tap(160, 200);
		assertSame(rat, Fields.get(r, "selectedCreature"));
		// A 100 px drag to the right turns the view 80 degrees: 270 - 80 = 190. The facing snaps
		// to the nearest direction, south.
		look(device, 100, 200, 200); // 100 px to the right turns the view 80 degrees
		assertEquals("2,2 SOUTH 190.0", where(device));
		assertEquals(190f, Fields.get(r, "yrot"), 0f);
		device.key(KeyEvent.KEYCODE_DPAD_UP);
		// A step snaps the heading to the facing's angle, 180.
		assertEquals("2,3 SOUTH 180.0", where(device));
		Play.assertNoErrors();
	}

	@Test
	public void aDoubleTapOpensAndClosesDoorsAndAKeyFromAQuickSlotUnlocksOne()
	{
		Device device = level1();
		GameRenderer r = device.view.renderer;
		Play.goToLevel(device, 2);
		assertEquals("22,13 NORTH 0.0", where(device));
		Door door = doorAt(device, 22, 11);
		Door locked = doorAt(device, 22, 8);
		// In this test a door's state is 1 closed, 2 opening, 0 open, 3 closing and 5 locked.
		assertEquals(1, door.getState());
		assertEquals(5, locked.getState());
		Player player = Fields.get(r, "player");
		assertEquals(26, player.getQuickSlotItem(3).getItemType()); // a key
		device.tap(224, 384);
		device.tap(224, 384); // the closed door blocks
		assertEquals("22,12 NORTH 0.0", where(device));
		// A double tap at (160,130) works the door on the square ahead.
		doubleTap(device, 160, 130);
		assertEquals(2, door.getState());
		// the door a square to the north sounds a little below full volume
		List<ShadowSoundPool.Playback> played = shadowOf(r.sounds.soundPool).getResourcePlaybacks(R.raw.door);
		assertEquals(0.95f, played.get(played.size() - 1).leftVolume, 0.001f);
		settle(device);
		assertEquals(0, door.getState());
		device.tap(224, 384);
		device.tap(224, 384);
		device.tap(224, 384);
		// Three steps through the open door at (22,11) lead to (22,9), facing the locked door at
		// (22,8).
		assertEquals("22,9 NORTH 0.0", where(device));
		doubleTap(device, 160, 130);
		// A double tap leaves a locked door locked. Only the key unlocks it, which leaves it
		// closed (state 1).
		assertEquals(5, locked.getState());
		device.tap(208, 320); // quick slot 3: the key
		assertEquals(1, locked.getState());
		doubleTap(device, 160, 130);
		settle(device);
		assertEquals(0, locked.getState());
		doubleTap(device, 160, 130);
		assertEquals(3, locked.getState());
		settle(device);
		assertEquals(1, locked.getState());
		Play.assertNoErrors();
	}
}
