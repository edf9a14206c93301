package com.ellalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.KeyEvent;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fighting, skills, creatures acting and dying, through the touch screen. */
@RunWith(RobolectricTestRunner.class)
public class FightTest
{
	/** Level 1 under this seed, walked by the D-pad to (2,2) facing east: a rat ahead at (3,2). */
	private static Device facingARat()
	{
		StaticRandom.setSeed(1);
		Device device = Play.inFirstLevel(Play.NORMAL);
		device.key(KeyEvent.KEYCODE_DPAD_LEFT);
		device.key(KeyEvent.KEYCODE_DPAD_UP);
		device.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		device.key(KeyEvent.KEYCODE_DPAD_UP);
		return device;
	}

	/** Moves back the times the weapons and skills wait on since their last use. */
	private static void rest(Device device)
	{
		device.onGlThread(() ->
		{
			Player player = Fields.get(device.view.renderer, "player");
			// Zero puts the last use far in the past, so the next attack or skill is not held back
			// by its wait.
			Fields.set(player, "lastMainHandAttack", 0L);
			Fields.set(player, "lastOffHandAttack", 0L);
			for (Object skill : (Object[]) Fields.get(player, "skills"))
			{
				Fields.set(skill, "lastActivate", 0L);
			}
		});
	}

	@Test
	public void aTappedCreatureIsHitByEitherAttackButtonAndDiesGivingExperienceAndLoot()
	{
		Device device = facingARat();
		GameRenderer r = device.view.renderer;
		Player player = Fields.get(r, "player");
		List<Item> items = Play.items(device);
		Creature rat = Play.creatureAt(device, 3, 2);
		// A tap in the middle of the view selects the creature ahead.
		device.tap(160, 200);
		assertSame(rat, Fields.get(r, "selectedCreature"));
		device.tap(48, 310); // left attack, the shield: one blow of half the strength kills a rat
		assertEquals(0, rat.getCurrentHitpoints());
		int experience = player.getExperience();
		StaticRandom.setSeed(12345); // the next draw is the loot roll: one item
		Play.passTime(device, 2 * 20);
		// State 2 is dead.
		assertEquals(2, rat.getState());
		assertTrue(player.getExperience() > experience);
		assertEquals(1, items.size());
		// The loot lies on the rat's square, x 3.
		assertEquals(3, items.get(0).getX());
		device.key(KeyEvent.KEYCODE_DPAD_UP); // onto the dead rat's square
		device.key(KeyEvent.KEYCODE_DPAD_LEFT);
		Creature other = Play.creatureAt(device, 3, 1);
		device.tap(160, 200);
		assertSame(other, Fields.get(r, "selectedCreature"));
		device.tap(272, 310); // right attack, the sword
		assertTrue(other.isDead());
		Play.assertNoErrors();
	}

	@Test
	public void slotButtonsCastTheSlottedSkillsAndRotateButtonsCycleThem()
	{
		Device device = facingARat();
		GameRenderer r = device.view.renderer;
		Player player = Fields.get(r, "player");
		Creature rat = Play.creatureAt(device, 3, 2);
		device.onGlThread(() ->
		{
			for (int skill = 20; skill <= 24; skill++)
			{
				player.setSkillLevel(skill, 1); // fire arrow, fireball, circle of flame, blast, ice bolt
			}
			// Slots 0 to 3 hold ice bolt, fire arrow, circle of flame and blast.
			int[] slots = {24, 20, 22, 23};
			for (int slot = 0; slot < 4; slot++)
			{
				player.setSkillSlot(slot, slots[slot]);
			}
		});
		int mana = player.getCurrentMana();
		int hitpoints = rat.getCurrentHitpoints();
		device.tap(296, 248); // skill slot 0: ice bolt at the rat ahead
		assertEquals(mana - 2, player.getCurrentMana());
		// Ice bolt costs 2 mana and deals half the magic, rounded up; magic 9 gives 5.
		assertEquals(hitpoints - (player.getMagic() + 1) / 2, rat.getCurrentHitpoints());
		device.tap(24, 248); // skill slot 2: circle of flame, a toggle
		assertTrue(player.isSkillActive(22));
		device.tap(24, 144); // rotate left: slot 2 takes the next free skill, fireball; its old one goes to slot 3
		// Blast, pushed out of slot 3, leaves the slots.
		assertEquals("24 20 21 22", slots(player));
		device.tap(296, 144); // rotate right: slot 0 takes the next free skill, blast; its old one goes to slot 1
		// Fire arrow, pushed out of slot 1, leaves the slots.
		assertEquals("23 24 21 22", slots(player));
		device.onGlThread(() -> player.setSkillLevel(8, 1)); // berserk, next after blast
		// Blast moves to slot 1 and ice bolt leaves the slots.
		device.tap(296, 144);
		assertEquals("8 23 21 22", slots(player));
		device.tap(296, 248);
		assertTrue(player.isSkillActive(8));
		// Without the rest, the second tap would come too soon to turn berserk off.
		rest(device);
		device.tap(296, 248);
		assertFalse(player.isSkillActive(8));
		Play.assertNoErrors();
	}

	private static String slots(Player player)
	{
		return player.getSkillSlot(0) + " " + player.getSkillSlot(1) + " " + player.getSkillSlot(2) + " " + player.getSkillSlot(3);
	}

	@Test
	public void overTimeCreaturesCloseInGrowAngryAndHitThePlayer()
	{
		StaticRandom.setSeed(1);
		Device device = Play.inFirstLevel(Play.NORMAL);
		GameRenderer r = device.view.renderer;
		Player player = Fields.get(r, "player");
		int hitpoints = player.getCurrentHitpoints();
		Creature rat = Play.creatureAt(device, 3, 2);
		// The bound of 40 rounds keeps the test finite if no hit ever lands.
		for (int i = 0; i < 40 && player.getCurrentHitpoints() == hitpoints; i++)
		{
			Play.passTime(device, 100 * 20);
		}
		assertTrue(player.getCurrentHitpoints() < hitpoints);
		// A distance of 1 means the rat stands on a square next to the player.
		assertEquals(1, Math.abs(rat.getX() - player.getX()) + Math.abs(rat.getY() - player.getY()));
		assertEquals(1, rat.getState()); // angry
		Play.assertNoErrors();
	}

	@Test
	public void atNoHitpointsThePlayerIsDeadAndATapGetsUpReloadsOrQuitsByDifficulty()
	{
		StaticRandom.setSeed(1);
		Device casual = Play.inFirstLevel(Play.CASUAL);
		die(casual);
		casual.key(KeyEvent.KEYCODE_DPAD_UP); // the D-pad does not leave the death screen
		casual.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// State 10 is the death screen.
		assertEquals(10, Play.state(casual));
		casual.tap(160, 160);
		assertEquals(0, Play.state(casual));
		Player player = Fields.get(casual.view.renderer, "player");
		assertEquals(player.getHitpoints(), player.getCurrentHitpoints());

		StaticRandom.setSeed(1);
		Device normal = Play.inFirstLevel(Play.NORMAL);
		player = Fields.get(normal.view.renderer, "player");
		normal.key(KeyEvent.KEYCODE_DPAD_UP); // away from the square saved on arrival
		assertEquals("2,3", player.getX() + "," + player.getY());
		die(normal);
		normal.tap(160, 160);
		assertEquals(0, Play.state(normal));
		player = Fields.get(normal.view.renderer, "player");
		assertEquals(player.getHitpoints(), player.getCurrentHitpoints());
		// Normal reloads the square saved on arrival, (1,3), with full hitpoints.
		assertEquals("1,3", player.getX() + "," + player.getY());

		StaticRandom.setSeed(1);
		Device hardcore = Play.inFirstLevel(Play.HARDCORE);
		File save = new File(Environment.getExternalStorageDirectory(), "EllaLor/HERO_global.sav");
		assertTrue(save.exists());
		die(hardcore);
		// Hardcore deletes the save on death, and the tap leads to the main menu, state 9.
		assertFalse(save.exists());
		hardcore.tap(160, 160);
		assertEquals(9, Play.state(hardcore));
		Play.assertNoErrors();
	}

	/** Takes all the player's hitpoints; the next game step finds the player dead. */
	private static void die(Device device)
	{
		Player player = Fields.get(device.view.renderer, "player");
		// Damage is dealt on the GL thread; the following steps then find the player dead.
		device.onGlThread(() -> player.damage(player.getCurrentHitpoints()));
		Play.passTime(device, 2 * 20);
		assertEquals(0, player.getCurrentHitpoints());
		assertEquals(10, Play.state(device));
	}
}
