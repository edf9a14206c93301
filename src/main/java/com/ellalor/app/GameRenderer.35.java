package com.ellalor.app;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {
	private float screenWidth = 0.0f;
	private float screenHeight = 0.0f;
	
	// Icon images
	private int IMAGE_SLOT = -1;
	private int IMAGE_SLOT_HEAD = -1;
	private int IMAGE_SLOT_CHEST = -1;
	private int IMAGE_SLOT_NECK = -1;
	private int IMAGE_SLOT_MAIN_HAND = -1;
	private int IMAGE_SLOT_OFF_HAND = -1;
	private int IMAGE_SLOT_RING = -1;
	
	private int IMAGE_FONT = -1;
	
	
	private Player player;
	private Merchant selectedMerchant = null;
	private Item selectedInventoryItem = null;
	
	float[] fontCoords;
	
	
	private float targetScale;
	private float inventoryOffset;
	private float shopOffset;
	
	private String statLevel;
	private String statCurrency;
	private String statHP;
	private String statMP;
	private String statAC;
	private String statSTR;
	private String statEND;
	private String statAGI;
	private String statMAG;
	private String statXP;
	
	
	private void renderInventory(GL10 gl) {
		drawText(gl, statLevel + " " + Integer.toString(player.getLevel()), 10, 5, 8);
		drawText(gl, statCurrency + Integer.toString(player.getGold()), 90, 5, 8);
		drawText(gl, statHP + " " + Integer.toString(player.getCurrentHitpoints()) + "/" + Integer.toString(player.getHitpoints()), 10, 20, 8);
		drawText(gl, statMP + " " + Integer.toString(player.getCurrentMana()) + "/" + Integer.toString(player.getMana()), 10, 35, 8);
		drawText(gl, statAC + " " + Integer.toString(player.getArmor()), 10, 50, 8);
		
		renderStat(gl, statSTR, 10, 65, player.getStrength(), player.getBaseStrength());
		renderStat(gl, statEND, 10, 80, player.getEndurance(), player.getBaseEndurance());
		renderStat(gl, statAGI, 10, 95, player.getAgility(), player.getBaseAgility());
		renderStat(gl, statMAG, 10, 110, player.getMagic(), player.getBaseMagic());
		
		String s = statXP + " " + player.getExperience() + "/" + player.getNextLevel();
		// The XP line is centred on the 320-wide screen. At font size 6 each character is 6 wide,
		// so half the width is length*3.
		drawText(gl, s, (320 / 2) - (s.length() * 3), 480 - 144, 6);
		
		// Draw equipment slots
		blit(gl, IMAGE_SLOT_RING, (640 / 4), 0, 32, 32);
		blit(gl, IMAGE_SLOT_RING, (640 / 4) - 32, 32, 32, 32);
		blit(gl, IMAGE_SLOT_HEAD, (640 / 4) + 32, 0, 64, 64);
		blit(gl, IMAGE_SLOT_NECK, (640 / 4) + 96, 0, 64, 64);
		blit(gl, IMAGE_SLOT_MAIN_HAND, (640 / 4) - 32, 64, 64, 64);
		blit(gl, IMAGE_SLOT_CHEST, (640 / 4) + 32, 64, 64, 64);
		blit(gl, IMAGE_SLOT_OFF_HAND, (640 / 4) + 96, 64, 64, 64);
		// Equipment items
		if (player.isEquipment(5))
			blit(gl, player.getEquipment(5).getImage(), (640 / 4) - 16, -32, 64, 64);
		if (player.isEquipment(6))
			blit(gl, player.getEquipment(6).getImage(), (640 / 4) - 48, 0, 64, 64);
		if (player.isEquipment(0))
			blit(gl, player.getEquipment(0).getImage(), (640 / 4) + 32, 0, 64, 64);
		if (player.isEquipment(2))
			blit(gl, player.getEquipment(2).getImage(), (640 / 4) + 96, 0, 64, 64);
		if (player.isEquipment(3))
			blit(gl, player.getEquipment(3).getImage(), (640 / 4) - 32, 64, 64, 64);
		if (player.isEquipment(1))
			blit(gl, player.getEquipment(1).getImage(), (640 / 4) + 32, 64, 64, 64);
		if (player.isEquipment(4))
			blit(gl, player.getEquipment(4).getImage(), (640 / 4) + 96, 64, 64, 64);
		
		// Draw inventory slots
		Item selectedItem = null;
		// inventoryOffset is zero or negative as the strip scrolls left. The first visible slot is
		// the whole number of 64-unit slots scrolled past. For example, an offset of -150 gives
		// slot 2, and Java's % keeps the sign, so drawX starts at -22.
		int startInventorySlot = (int)(-inventoryOffset / 64.0f);
		// drawX is the part-slot remainder, so the first visible slot is partly off the left edge
		// and scrolling looks continuous.
		float drawX = inventoryOffset % 64.0f;
		float selectedX = 0.0f;
		if (startInventorySlot < 0) startInventorySlot = 0;
		// Six 64-wide slots (384) cover the 320-wide virtual screen even when the first one is
		// shifted left by up to 63. The index stops at 40 inventory slots.
		for(int i = startInventorySlot; i < startInventorySlot + 6 && i < 40; i++) {
			// The empty slot frame is drawn before the item check, so empty slots still show a
			// frame.
			blit(gl, IMAGE_SLOT, drawX, 224, 64, 64);
			Item item = player.getInventoryItem(i);
			if (item == null) {
				drawX += 64.0f;
				continue;
			}
			// Potions, rings, keys and trap kits are drawn 16 units higher than other items in the
			// same 64x64 box.
			if (item.isPotion() || item.isRing() || item.isKey() || item.isTrapkit())
				blit(gl, item.getImage(), drawX, 224 - 16, 64, 64);
			else blit(gl, item.getImage(), drawX, 224, 64, 64);
			// Items are matched by ID, not by reference, so the selection survives even if the
			// Item object is replaced.
			if (selectedInventoryItem != null && selectedInventoryItem.getID() == item.getID()) {
				selectedItem = item;
				selectedX = drawX;
			}
			drawX += 64.0f;
		}
		// The selected item is drawn again after the loop, so its enlarged copy sits on top of its
		// neighbours.
		if (selectedItem != null) {
			// targetScale 3 gives scale 1, the normal size. At 4.5, scale is 1.5, slotSize is 96
			// and tempOffset is -16, so the enlarged slot stays centred on the 64-unit slot.
			float scale = targetScale / 3;
			float slotSize = scale * 64.0f;
			float tempOffset = 32 - slotSize / 2;
			// This keeps small images centred as they grow. At scale 1.5 the value is 8 - 12 = -4.
			float tempDrawY = 8 - (scale * 16.0f) / 2; // for potions to center them
			blit(gl, IMAGE_SLOT, selectedX + tempOffset, 224 + tempOffset, slotSize, slotSize);
			if (selectedItem.isPotion() || selectedItem.isRing() || selectedItem.isKey() || selectedItem.isTrapkit())
				blit(gl, selectedItem.getImage(), selectedX + tempOffset, 224 - 16 + tempOffset + tempDrawY, slotSize, slotSize);
			else blit(gl, selectedItem.getImage(), selectedX + tempOffset, 224 + tempOffset, slotSize, slotSize);
		} else if (selectedInventoryItem != null) { // Highlight the selected item if it is equipped
			float scale = targetScale / 3;
			float slotSize = scale * 64.0f;
			// Ring slots are 32x32, so they are enlarged from half size around their own 16-unit
			// centre.
			float halfSlotSize = scale * 32.0f;
			float tempOffset = 32 - slotSize / 2;
			float halfTempOffset = 16 - halfSlotSize / 2;
			float tempDrawY = 8 - (scale * 16.0f) / 2; // for potions to center them
			// The equipment indices and positions here must match the unselected drawing above, or
			// the highlight will not line up with the item.
			if (player.isEquipment(5)) {
				Item item = player.getEquipment(5);
				if (selectedInventoryItem.getID() == item.getID()) {
					blit(gl, IMAGE_SLOT_RING, (640 / 4) + halfTempOffset, 0 + halfTempOffset, halfSlotSize, halfSlotSize);
					blit(gl, player.getEquipment(5).getImage(), (640 / 4) - 16 + tempOffset, -32 + tempOffset + tempDrawY, slotSize, slotSize);
				}
			}
			if (player.isEquipment(6)) {
				Item item = player.getEquipment(6);
				if (selectedInventoryItem.getID() == item.getID()) {
					blit(gl, IMAGE_SLOT_RING, (640 / 4) - 32 + halfTempOffset, 32 + halfTempOffset, halfSlotSize, halfSlotSize);
					blit(gl, player.getEquipment(6).getImage(), (640 / 4) - 48 + tempOffset, 0 + tempOffset + tempDrawY, slotSize, slotSize);
				}
			}
			if (player.isEquipment(0)) {
				Item item = player.getEquipment(0);
				if (selectedInventoryItem.getID() == item.getID()) {
					blit(gl, IMAGE_SLOT_HEAD, (640 / 4) + 32 + tempOffset, 0 + tempOffset, slotSize, slotSize);
					blit(gl, player.getEquipment(0).getImage(), (640 / 4) + 32 + tempOffset, 0 + tempOffset, slotSize, slotSize);
				}
			}
			if (player.isEquipment(2)) {
				Item item = player.getEquipment(2);
				if (selectedInventoryItem.getID() == item.getID()) {
					blit(gl, IMAGE_SLOT_NECK, (640 / 4) + 96 + tempOffset, 0 + tempOffset, slotSize, slotSize);
					blit(gl, player.getEquipment(2).getImage(), (640 / 4) + 96 + tempOffset, 0 + tempOffset, slotSize, slotSize);
				}
			}
			if (player.isEquipment(3)) {
				Item item = player.getEquipment(3);
				if (selectedInventoryItem.getID() == item.getID()) {
					blit(gl, IMAGE_SLOT_MAIN_HAND, (640 / 4) - 32 + tempOffset, 64 + tempOffset, slotSize, slotSize);
					blit(gl, player.getEquipment(3).getImage(), (640 / 4) - 32 + tempOffset, 64 + tempOffset, slotSize, slotSize);
				}
			}
			if (player.isEquipment(1)) {
				Item item = player.getEquipment(1);
				if (selectedInventoryItem.getID() == item.getID()) {
					blit(gl, IMAGE_SLOT_CHEST, (640 / 4) + 32 + tempOffset, 64 + tempOffset, slotSize, slotSize);
					blit(gl, player.getEquipment(1).getImage(), (640 / 4) + 32 + tempOffset, 64 + tempOffset, slotSize, slotSize);
				}
			}
			if (player.isEquipment(4)) {
				Item item = player.getEquipment(4);
				if (selectedInventoryItem.getID() == item.getID()) {
					blit(gl, IMAGE_SLOT_OFF_HAND, (640 / 4) + 96 + tempOffset, 64 + tempOffset, slotSize, slotSize);
					blit(gl, player.getEquipment(4).getImage(), (640 / 4) + 96 + tempOffset, 64 + tempOffset, slotSize, slotSize);
				}
			}
		}
	}
	
	private void renderShop(GL10 gl) {
		drawText(gl, statCurrency + Integer.toString(player.getGold()), (640 / 4) - 64, 308, 12);
		
		// Draw merchant's slots on the top
		Item selectedItem = null;
		// This uses the same scroll rule as the inventory, but with shopOffset for the merchant's
		// row at y 64.
		int startInventorySlot = (int)(-shopOffset / 64.0f);
		float drawX = shopOffset % 64;
		float selectedX = 0.0f;
		if (startInventorySlot < 0) startInventorySlot = 0;
		for(int i = startInventorySlot; i < startInventorySlot + 6 && i < 40; i++) {
			blit(gl, IMAGE_SLOT, drawX, 64, 64, 64);
			// With no merchant selected, the empty frames are still drawn. drawX does not advance,
			// so they all land at the same x.
			if (selectedMerchant == null) continue;
			Item item = selectedMerchant.getInventoryItem(i);
			if (item != null) {
				if (item.isPotion() || item.isRing() || item.isKey() || item.isTrapkit())
					blit(gl, item.getImage(), drawX, 64 - 16, 64, 64);
				else blit(gl, item.getImage(), drawX, 64, 64, 64);
				if (selectedInventoryItem != null && selectedInventoryItem.getID() == item.getID()) {
					selectedItem = item;
					selectedX = drawX;
				}
			}
			drawX += 64.0f;
		}
		if (selectedItem != null) {
			float scale = targetScale / 3;
			float slotSize = scale * 64.0f;
			float tempOffset = 32 - slotSize / 2;
			float tempDrawY = 8 - (scale * 16.0f) / 2; // for potions to center them
			blit(gl, IMAGE_SLOT, selectedX + tempOffset, 64 + tempOffset, slotSize, slotSize);
			if (selectedItem.isPotion() || selectedItem.isRing() || selectedItem.isKey() || selectedItem.isTrapkit())
				blit(gl, selectedItem.getImage(), selectedX + tempOffset, 64 - 16 + tempOffset + tempDrawY, slotSize, slotSize);
			else blit(gl, selectedItem.getImage(), selectedX + tempOffset, 64 + tempOffset, slotSize, slotSize);
		}
		
		// Draw player inventory slots
		selectedItem = null;
		selectedX = 0.0f;
		startInventorySlot = (int)(-inventoryOffset / 64.0f);
		drawX = inventoryOffset % 64;
		if (startInventorySlot < 0) startInventorySlot = 0;
		for(int i = startInventorySlot; i < startInventorySlot + 6 && i < 40; i++) {
			blit(gl, IMAGE_SLOT, drawX, 224, 64, 64);
			Item item = player.getInventoryItem(i);
			if (item == null) {
				drawX += 64.0f;
				continue;
			}
			if (item.isPotion() || item.isRing() || item.isKey() || item.isTrapkit())
				blit(gl, item.getImage(), drawX, 224 - 16, 64, 64);
			else blit(gl, item.getImage(), drawX, 224, 64, 64);
			if (selectedInventoryItem != null && selectedInventoryItem.getID() == item.getID()) {
				selectedItem = item;
				selectedX = drawX;
			}
			drawX += 64.0f;
		}
		if (selectedItem != null) {
			float scale = targetScale / 3;
			float slotSize = scale * 64.0f;
			float tempOffset = 32 - slotSize / 2;
			float tempDrawY = 8 - (scale * 16.0f) / 2; // for potions to center them
			blit(gl, IMAGE_SLOT, selectedX + tempOffset, 224 + tempOffset, slotSize, slotSize);
			if (selectedItem.isPotion() || selectedItem.isRing() || selectedItem.isKey() || selectedItem.isTrapkit())
				blit(gl, selectedItem.getImage(), selectedX + tempOffset, 224 - 16 + tempOffset + tempDrawY, slotSize, slotSize);
			else blit(gl, selectedItem.getImage(), selectedX + tempOffset, 224 + tempOffset, slotSize, slotSize);
		}
	}
	
	private void enable2d(GL10 gl) {
		// The 2D pass covers the whole surface. It maps a 320x480 virtual screen with y pointing
		// down, and 0 is the top edge.
		gl.glViewport(0, 0, (int)screenWidth, (int)screenHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		// The projection and modelview matrices are pushed here, and disable2d pops them. Each
		// call must be paired with the other, or the matrix stacks drift.
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrthof(0, 320, 480, 0, -1, 1); // 320 x 480
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// Depth testing is off so HUD quads always draw over each other in call order. disable2d
		// turns it back on.
		gl.glDisable(GL10.GL_DEPTH_TEST);
	}
	
	private void disable2d(GL10 gl) {
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
	}
	
	// The 3D view covers the upper 73.334% of the screen, above the HUD
	private void enablePerspective(GL10 gl) {
		// The viewport starts at 26.667% of the height from the bottom and spans 73.334% of it. In
		// virtual units that is 352 of 480, matching the 320/352 aspect ratio below.
		gl.glViewport(0, (int)(screenHeight * 0.26667f), (int)screenWidth, (int)(screenHeight * 0.73334f));
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// The 75-degree vertical field of view, with a near plane of 0.1 and a far plane of 45,
		// sets how far into the scene anything is visible.
		GLU.gluPerspective(gl, 75.0f, (320.0f / 352.0f), 0.1f, 45.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
	}
	
	private void disablePerspective(GL10 gl) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
	}
	
	private void enable2dTexture(GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}
	private void disable2dTexture(GL10 gl) {
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
	
	private void enableAlphaKey(GL10 gl) {
		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glAlphaFunc(GL10.GL_GREATER, 0.5f);
	}
	private void disableAlphaKey(GL10 gl) {
		gl.glDisable(GL10.GL_ALPHA_TEST);
		// The alpha function is set back to ALWAYS so later passes do not discard fragments.
		gl.glAlphaFunc(GL10.GL_ALWAYS, 0.0f);
	}
	
	private void enableAlphaBlend(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	private void disableAlphaBlend(GL10 gl) {
		gl.glDisable(GL10.GL_BLEND);
		// ONE, ZERO restores plain overwrite, so later enabling of blending without setting a
		// function does not inherit this one.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
	}
	
	//320x480 virtual screen
	private void drawText(GL10 gl, String text, float drawX, float drawY, float fontSize) {
		// Text defaults to white.
		drawText(gl, text, drawX, drawY, fontSize, 1.0f, 1.0f, 1.0f);
	}
	
	//320x480 virtual screen
	private void drawText(GL10 gl, String text,	float drawX, float drawY, float fontSize, float colorR, float colorG, float colorB) {
		int charIndex;
		float coordX = 0.0f;
		float coordY = 0.0f;
		// Each glyph is fontSize wide and twice that tall, and the cursor advances by the width.
		// An 8-size string of 10 characters spans 80 units.
		float fontOffsetX = fontSize;
		float fontHeight = fontSize * 2;
		
//Capital A 0.0 0.0
//Size Y 0.1875
		
		for (int index = 0; index < (int)text.length(); index++) {
			charIndex = (int)text.charAt(index);
			// The font texture has cells 0.09375 wide and 0.1875 tall. Letters sit nine to a row,
			// so A-I, J-R and S-Z are the first three rows.
			if (charIndex >= 65 && charIndex <= 73) {
				charIndex-=65;
				coordX = 0.09375f * (float)charIndex;
				coordY = 0.0f;
			} else if (charIndex >= 97 && charIndex <= 105) { //small a
				charIndex-=97;
				coordX = 0.09375f * (float)charIndex;
				coordY = 0.0f;
			} else if (charIndex >= 74 && charIndex <= 82) {
				charIndex-=74;
				coordX = 0.09375f * (float)charIndex;
				coordY = 0.1875f;
			} else if (charIndex >= 106 && charIndex <= 114) { //small j
				charIndex-=106;
				coordX = 0.09375f * (float)charIndex;
				coordY = 0.1875f;
			} else if (charIndex >= 83 && charIndex <= 90) {
				charIndex-=83;
				coordX = 0.09375f * (float)charIndex;
				coordY = 0.375f; 
			} else if (charIndex >= 115 && charIndex <= 122) {
				charIndex-=115;
				coordX = 0.09375f * (float)charIndex;
				coordY = 0.375f;
			} else if (charIndex >= 48 && charIndex <= 57) {//numbers
				charIndex-=48;
				coordX = 0.09375f * (float)charIndex;
				coordY = 0.5625f;
			} else if (charIndex == 32 || charIndex == 58) { // space or :
				coordX = 0.84375f;
				coordY = 0.375f;
			}
			else if (charIndex == 46) { // .
				coordX = 0.00f;
				coordY = 0.75f;
			}
			else if (charIndex == 44) { // ,
				coordX = 0.09375f;
				coordY = 0.75f;
			}
			else if (charIndex == 33) { // !
				coordX = 0.1875f;
				coordY = 0.75f;
			}
			else if (charIndex == 63) { // ?
				coordX = 0.28125f;
				coordY = 0.75f;
			}
			else if (charIndex == 45) { // -
				coordX = 0.375f;
				coordY = 0.75f;
			}
			else if (charIndex == 43) { // +
				coordX = 0.46875f;
				coordY = 0.75f;
			}
			else if (charIndex == 40) { // (
				coordX = 0.5625f;
				coordY = 0.75f;
			}
			else if (charIndex == 41) { // )
				coordX = 0.65625f;
				coordY = 0.75f;
			}
			else if (charIndex == 36) { // $
				coordX = 0.75f;
				coordY = 0.75f;
			}
			else if (charIndex == 47) { // /
				coordX = 0.84375f;
				coordY = 0.75f;
			}
			// fontCoords must hold at least 8 floats before text is drawn. The four texture
			// corners are given in the order top-left, bottom-left, bottom-right, top-right.
			fontCoords[0] = coordX;
			fontCoords[1] = coordY;
			fontCoords[2] = coordX;
			fontCoords[3] = coordY + 0.1875f;
			fontCoords[4] = coordX + 0.09375f;
			fontCoords[5] = coordY + 0.1875f;
			fontCoords[6] = coordX + 0.09375f;
			fontCoords[7] = coordY;
			blit(gl, IMAGE_FONT, drawX, drawY, fontOffsetX, fontHeight, fontCoords, colorR, colorG, colorB);
			drawX += fontOffsetX;
		}
	}
}
