package com.ellalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Picking up, the inventory and the quick slots, on level 1 of a new game. */
@RunWith(RobolectricTestRunner.class)
public class ItemTest
{
	private Device device;
	private GameRenderer game;
	private Player player;

	@Before
	public void newGame()
	{
		// level 1's seed, and with it its creatures and the player's start items, follows this one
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
	public void tapAnItemToTakeOrLeaveItAndGoldIsTakenAtOnce()
	{
		device.tap(224, 384);
		device.tap(160, 384);
		device.tap(224, 384);
		device.tap(288, 384);
		// at (2,2) facing east, the rat at (3,2) in front
		Creature rat = Play.creatures(device).get(2);
		assertEquals(3, rat.getX());
		assertEquals(2, rat.getY());
		// from this seed its loot is gold and a health potion
		kill(rat, 41875);
		// The loot lies in order: the gold first, then the potion.
		Item gold = Play.items(device).get(0);
		Item potion = Play.items(device).get(1);
		assertEquals(Item.ITEM_GOLD, gold.getItemType());
		int purse = player.getGold();

		tapAt(gold);
		assertFalse(Play.items(device).contains(gold));
		// For gold, getStartDamage holds the amount added to the purse.
		assertEquals(purse + gold.getStartDamage(), player.getGold());
		tapAt(potion);
		// State 1 is the dialog for the potion: (210, 116) leaves it on the floor, and (130, 116)
		// takes it.
		assertEquals(1, state());
		device.frames(1);
		device.tap(210, 116);
		assertEquals(0, state());
		assertTrue(Play.items(device).contains(potion));
		tapAt(potion);
		device.tap(130, 116);
		assertEquals(0, state());
		assertFalse(Play.items(device).contains(potion));
		// the quick slots are full, so the potion goes to the bag
		assertEquals(2, player.getInventoryIndex(potion));
	}

	@Test
	public void inventorySelectsUsesSortsDropsAndEquipsByDoubleTap()
	{
		Item bow = player.getInventoryItem(0);
		Item staff = player.getInventoryItem(1);
		Item sword = player.getEquipment(Player.SLOT_MAIN_HAND);
		Item potion = player.getQuickSlotItem(0);

		// This button opens the inventory.
		device.tap(32, 384);
		assertTrue(Fields.get(game, "isShowInventory"));
		device.tap(32, 256);
		assertSame(bow, Fields.get(game, "selectedInventoryItem"));
		device.frames(1);
		// Use equips the two-handed bow; sword and shield go to the bag: sword, staff, shield
		device.tap(48, 320);
		assertSame(bow, player.getEquipment(Player.SLOT_MAIN_HAND));
		assertSame(sword, player.getInventoryItem(0));
		assertNull(player.getEquipment(Player.SLOT_OFF_HAND));
		// Sort puts staves before swords
		device.tap(304, 208);
		assertSame(staff, player.getInventoryItem(0));
		assertSame(sword, player.getInventoryItem(1));
		// Drop leaves the staff on the floor where the player stands
		device.tap(32, 256);
		device.tap(272, 320);
		assertNull(player.getInventoryItem(0));
		assertTrue(Play.items(device).contains(staff));
		assertEquals(player.getX(), staff.getX());
		assertEquals(player.getY(), staff.getY());
		// Use drinks the potion selected in its quick slot
		device.onGlThread(() -> player.damage(5));
		int hitpoints = player.getCurrentHitpoints();
		device.tap(112, 320);
		device.tap(48, 320);
		assertTrue(player.getCurrentHitpoints() > hitpoints);
		// -1 means no quick slot holds the potion.
		assertEquals(-1, player.getQuickSlot(potion));
		// a double tap on the head slot unequips, on the bag slot equips again
		Item cap = player.getEquipment(Player.SLOT_HEAD);
		// Two taps in a row make the double tap.
		device.tap(224, 32);
		device.tap(224, 32);
		assertNull(player.getEquipment(Player.SLOT_HEAD));
		assertSame(cap, player.getInventoryItem(0));
		device.tap(32, 256);
		device.tap(32, 256);
		assertSame(cap, player.getEquipment(Player.SLOT_HEAD));
	}

	@Test
	public void heldDragMovesAnItemToEquipmentBagOrQuickSlot()
	{
		Item staff = player.getInventoryItem(1);
		Item shield = player.getEquipment(Player.SLOT_OFF_HAND);
		Item potion = player.getQuickSlotItem(1);
		Item key = player.getQuickSlotItem(3);
		device.tap(32, 384);
		// the staff wants both hands: first the shield to bag slot 3, then the staff to the main hand
		Play.heldDrag(device, 288, 96, 224, 256);
		assertEquals(3, player.getInventoryIndex(shield));
		Play.heldDrag(device, 96, 256, 160, 96);
		assertSame(staff, player.getEquipment(Player.SLOT_MAIN_HAND));
		// a quick slot's potion to bag slot 4, then to quick slot 4, whose key goes to the bag
		Play.heldDrag(device, 144, 320, 288, 256);
		assertEquals(4, player.getInventoryIndex(potion));
		Play.heldDrag(device, 288, 256, 208, 320);
		assertEquals(3, player.getQuickSlot(potion));
		assertTrue(player.getInventoryIndex(key) >= 0);
		// bag slot 1 onto the taken bag slot 2: the two change places
		Item sword = player.getInventoryItem(1);
		Play.heldDrag(device, 96, 256, 160, 256);
		assertSame(sword, player.getInventoryItem(2));
		assertSame(key, player.getInventoryItem(1));
	}

	@Test
	public void quickSlotButtonsDrinkTheirPotions()
	{
		device.onGlThread(() ->
		{
			player.damage(5);
			player.expendMana(5);
		});
		int hitpoints = player.getCurrentHitpoints();
		int mana = player.getCurrentMana();

		device.tap(112, 320);
		assertTrue(player.getCurrentHitpoints() > hitpoints);
		assertFalse(player.isQuickSlot(0));
		device.tap(176, 320);
		assertTrue(player.getCurrentMana() > mana);
		assertFalse(player.isQuickSlot(2));
	}

	private int state()
	{
		return Play.state(device);
	}

	/** Kills the creature; its loot is rolled from the given seed in the next game step. */
	private void kill(Creature creature, long seed)
	{
		device.frames(1);
		device.onGlThread(() ->
		{
			creature.damage(creature.getCurrentHitpoints());
			StaticRandom.setSeed(seed);
			// The game steps by elapsed time. Moving previousTime 30 ms back gives the next frame
			// time to step, and that step rolls the loot from the seed just set.
			Fields.set(game, "previousTime", System.currentTimeMillis() - 30);
		});
		device.frames(1);
		assertEquals(2, creature.getState());
	}

	/** Taps the item where it lies on the screen. */
	private void tapAt(Item item)
	{
		DungeonMap map = Fields.get(game, "dungeonMap");
		float yrot = Fields.get(game, "yrot");
		// Angle, in degrees, from the player's square to the item on the map.
		double angle = Math.toDegrees(Math.atan2(item.getMapY() - map.getMapY(player.getY()), item.getMapX() - map.getMapX(player.getX())));
		// Turned by the view's yrot + 90 and brought into [-180, 180). The + 540 makes Java's
		// signed % positive: 190 becomes (190 + 540) % 360 - 180 = -170.
		double xaxis = ((angle + yrot + 90) % 360 + 540) % 360 - 180;
		// A 75-degree view spread over 320 pixels: -37.5 gives x 0, 0 gives 160, and 37.5 gives
		// 320.
		device.tap((float) ((xaxis + 37.5) * 320 / 75), 250);
	}
}
