package com.ellalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Zebo, the merchant of level 1. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest
{
	@Test
	public void tapZeboShopBuySellAndLeave()
	{
		// The seed fixes the generated level. Zebo's square, the two creatures in the way and his
		// stock then come out the same on every run.
		StaticRandom.setSeed(4);
		Device device = Play.inFirstLevel(Play.NORMAL);
		GameRenderer renderer = device.view.renderer;
		Player player = Fields.get(renderer, "player");
		Merchant zebo = Fields.<List<Merchant>>get(renderer, "merchants").get(0);
		// from the entrance (1,3) round the creatures at (4,3) and (5,3) to (5,1), north-west of
		// Zebo at (6,2): no speech there
		for (int[] button : new int[][] {{160, 448}, {224, 384}, {224, 384}, {160, 448}, {224, 384}, {224, 384}})
		{
			device.tap(button[0], button[1]);
		}
		assertEquals(5, player.getX());
		assertEquals(1, player.getY());
		// From (5,1) a tap on Zebo selects him and puts the game in state 2. The next tap, at
		// (130,116), opens his shop.
		device.tap(304, 110);
		assertEquals(2, Play.state(device));
		assertSame(zebo, Fields.get(renderer, "selectedMerchant"));
		device.tap(130, 116);
		assertTrue(Fields.get(renderer, "isShowShop"));

		// his first item costs one gold more than the player has: refused
		Item first = zebo.getInventoryItem(0);
		// Gold is set directly, so the check does not depend on the new character's starting gold.
		Fields.set(player, "gold", first.getBuyPrice() - 1);
		// The first tap picks his slot 0 and the second presses Buy. Both taps repeat unchanged
		// below, so only the gold differs.
		device.tap(32, 96);
		device.tap(48, 320);
		assertEquals(first.getBuyPrice() - 1, player.getGold());
		assertSame(first, zebo.getInventoryItem(0));
		assertEquals(-1, player.getInventoryIndex(first));

		// with one gold more the Buy button buys it
		Fields.set(player, "gold", first.getBuyPrice());
		device.tap(32, 96);
		device.tap(48, 320);
		assertEquals(0, player.getGold());
		assertNull(zebo.getInventoryItem(0));
		int slot = player.getInventoryIndex(first);
		assertTrue(slot >= 0);

		// the Sell button sells it back for its sell price
		device.tap(32 + slot * 64, 256);
		device.tap(48, 320);
		assertEquals(first.getSellPrice(), player.getGold());
		assertEquals(-1, player.getInventoryIndex(first));
		assertTrue(zebo.getInventoryIndex(first) >= 0);

		// a held drag from his row to the player's bag buys, and back sells
		Item second = zebo.getInventoryItem(1);
		Fields.set(player, "gold", second.getBuyPrice());
		Play.heldDrag(device, 96, 96, 160, 256);
		assertEquals(0, player.getGold());
		slot = player.getInventoryIndex(second);
		assertTrue(slot >= 0);
		Play.heldDrag(device, 32 + slot * 64, 256, 160, 96);
		assertEquals(second.getSellPrice(), player.getGold());
		assertEquals(-1, player.getInventoryIndex(second));

		// a held drag along his row swaps two of his items
		Item third = zebo.getInventoryItem(2);
		Item fourth = zebo.getInventoryItem(3);
		Play.heldDrag(device, 160, 96, 224, 96);
		assertSame(fourth, zebo.getInventoryItem(2));
		assertSame(third, zebo.getInventoryItem(3));

		// The leave button closes the shop, clears the selection and returns the game to state 0.
		device.tap(272, 320);
		assertFalse(Fields.get(renderer, "isShowShop"));
		assertNull(Fields.get(renderer, "selectedMerchant"));
		assertEquals(0, Play.state(device));
	}
}
