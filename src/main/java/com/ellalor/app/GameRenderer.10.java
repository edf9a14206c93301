package com.ellalor.app;
import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameRenderer implements GLSurfaceView.Renderer {
	
	private long previousTime;
	
	private int IMAGE_ITEM_POTION_MAGENTA = -1;
	private int IMAGE_ITEM_POTION_TEAL = -1;
	private int IMAGE_ITEM_POTION_CLEAR = -1;
	private int IMAGE_ITEM_POTION_VIOLET = -1;
	private int IMAGE_ITEM_POTION_WHITE = -1;
	private int IMAGE_ITEM_POTION_GREY = -1;
	private int IMAGE_ITEM_POTION_GOLD = -1;
	private int IMAGE_ITEM_POTION_BLACK = -1;
	private String trapkitDisable;
	private String trapkitBreak;
	private List<Trap> traps = new ArrayList<Trap>();
	private List<Door> doors = new ArrayList<Door>();
	private String doorLock;
	private String doorUnlock;
	private String doorKeyBreak;
	private Messages messages = new Messages();
	
	private Item selectedInventoryItem = null;
	private Item pickedInventoryItem = null;

	private Random rand = StaticRandom.getRandom();
	
	private int SHOP_NONE = 0;
	private Player player;
	private int shopSelectionType;
	
	private EffectPanel buffPanel = new EffectPanel();
	
	//Sounds
	DungeonSounds sounds;

	/**
	 * Applies the selected item: equipable items are equipped, consumables of known type codes
	 * take effect and are then removed, and keys and trap kits act on the tile the player faces.
	 * It does nothing when no item is selected or the type code matches no branch.
	 */
	public void onUseButton(){
		if (selectedInventoryItem == null){
			return;
		}
		
		if (selectedInventoryItem.isEquipable()){
			
			// The selection is left unchanged when the item is no longer in the inventory.
			int index = player.getInventoryIndex(selectedInventoryItem);
			
			if (index != -1){
				player.equipInventoryItem(index);
				
				selectedInventoryItem = null;
				pickedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
		} else if (selectedInventoryItem.getItemType() == 23) {
			//RESTORE HITPOINTS
			int power = selectedInventoryItem.getStartDamage() + rand.nextInt(selectedInventoryItem.getEndDamage() - selectedInventoryItem.getStartDamage());
			
			int skillLevel = player.getSkillLevel(12);
			if (skillLevel > 0){
				// The skill bonus adds 25% of power per skill level, rounded to nearest by the +50
				// before /100. At level 2 with power 30: 2 * 25 * 30 = 1500, plus 50 is 1550, and
				// 1550 / 100 = 15, so power becomes 45.
				int temp = (skillLevel * 25);
				temp *= power;
				temp += 50;
				temp /= 100;
				
				power += temp;
			}
			
			// A negative amount passed to damage is how healing is applied.
			player.damage(-power);

			sounds.play(24, 100.0f);

			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
		} else if (selectedInventoryItem.getItemType() == 24) {
			//RESTORE MANA
			int power = selectedInventoryItem.getStartDamage() + rand.nextInt(selectedInventoryItem.getEndDamage() - selectedInventoryItem.getStartDamage());
			
			int skillLevel = player.getSkillLevel(13);
			if (skillLevel > 0){
				int temp = (skillLevel * 25);
				temp *= power;
				temp += 50;
				temp /= 100;
				
				power += temp;
			}
			
			// A negative amount passed to expendMana restores mana.
			player.expendMana(-power);

			sounds.play(24, 100.0f);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 33) {
			//INCREASE STRENGTH
			int power = selectedInventoryItem.getStartDamage();

			int skillLevel = player.getSkillLevel(12);
			if (skillLevel > 0){
				int temp = (skillLevel * 25);
				temp *= power;
				temp += 50;
				temp /= 100;
				
				power += temp;
			}

			// The timed buffs start at previousTime, the last frame time, so the buff, its panel
			// icon and the message all share one start stamp.
			long duration = 10000;
			
			//Set buff
			player.addBuff(previousTime, duration, 0, 0, 0, power, 0, power, power, power, 0, 0, 0, 0,
					false, false, false);

			// The panel icon uses the same start and duration as the buff, so both expire
			// together.
			buffPanel.addEffectImage(IMAGE_ITEM_POTION_MAGENTA, previousTime, duration);

			sounds.play(24, 100.0f);
			messages.addMessage("You feel stronger", previousTime);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 35) {
			//INCREASE ATTACK
			int power = selectedInventoryItem.getStartDamage();

			int skillLevel = player.getSkillLevel(13);
			if (skillLevel > 0){
				int temp = (skillLevel * 25);
				temp *= power;
				temp += 50;
				temp /= 100;
				
				power += temp;
			}

			long duration = 10000;
			
			//Set buff
			player.addBuff(previousTime, duration, 0, 0, 0, 0, power, 0, power, 0, power, 0, 0, 0,
					false, false, false);

			buffPanel.addEffectImage(IMAGE_ITEM_POTION_TEAL, previousTime, duration);

			sounds.play(24, 100.0f);
			messages.addMessage("You feel powerful", previousTime);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 28) {
			//Get Invisible
			int duration = (selectedInventoryItem.getStartDamage() * 25 + 50) / 100 * 1000 + 5000;
			
			int skillLevel = player.getSkillLevel(13);
			if (skillLevel > 0) {
				// The skill bonus adds 25% of the duration per level, rounded. At level 1 an 8000
				// duration gains (8000 * 25 + 50) / 100 = 2000, giving 10000. Large durations or
				// levels can overflow the int product.
				duration += (skillLevel * duration * 25 + 50) / 100;
			}
			
			//Set buff
			player.addBuff(previousTime, duration, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					true, false, false);

			buffPanel.addEffectImage(IMAGE_ITEM_POTION_CLEAR, previousTime, duration);

			sounds.play(24, 100.0f);
			messages.addMessage("You turn invisible", previousTime);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 36) {
			//Barrier
			int duration = (selectedInventoryItem.getStartDamage() * 25 + 50) / 100 * 1000 + 5000;
			
			int skillLevel = player.getSkillLevel(13);
			if (skillLevel > 0) {
				duration += (skillLevel * duration * 25 + 50) / 100;
			}

			//Set buff
			player.addBuff(previousTime, duration, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 0,
					false, false, false);

			buffPanel.addEffectImage(IMAGE_ITEM_POTION_VIOLET, previousTime, duration);

			sounds.play(24, 100.0f);
			messages.addMessage("A barrier envelops you", previousTime);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 29) {
			//Heightened senses
			int duration = (selectedInventoryItem.getStartDamage() * 25 + 50) / 100 * 1000 + 5000;
			
			int skillLevel = player.getSkillLevel(13);
			if (skillLevel > 0) {
				duration += (skillLevel * duration * 25 + 50) / 100;
			}

			//Set buff
			player.addBuff(previousTime, duration, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					false, true, false);

			buffPanel.addEffectImage(IMAGE_ITEM_POTION_GOLD, previousTime, duration);

			sounds.play(24, 100.0f);
			messages.addMessage("Your senses are heightened", previousTime);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 31) {
			//INCREASE DEFENCE
			int duration = (selectedInventoryItem.getStartDamage() * 25 + 50) / 100 * 1000 + 5000;
			
			int skillLevel = player.getSkillLevel(12);
			if (skillLevel > 0) {
				duration += (skillLevel * duration * 25 + 50) / 100;
			}

			//Set buff
			player.addBuff(previousTime, duration, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 50,
					false, false, false);

			buffPanel.addEffectImage(IMAGE_ITEM_POTION_GREY, previousTime, duration);

			sounds.play(24, 100.0f);
			messages.addMessage("Your skin hardens", previousTime);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 37) {
			//INCREASE SPEED
			int duration = (selectedInventoryItem.getStartDamage() * 25 + 50) / 100 * 1000 + 5000;
			
			int skillLevel = player.getSkillLevel(12);
			if (skillLevel > 0) {
				duration += (skillLevel * duration * 25 + 50) / 100;
			}

			//Set buff
			player.addBuff(previousTime, duration, 0, 0, 0, 0, 0, 0, 0, 0, 0, 200, 0, 0,
					false, false, false);

			buffPanel.addEffectImage(IMAGE_ITEM_POTION_WHITE, previousTime, duration);

			sounds.play(24, 100.0f);
			messages.addMessage("You feel quicker", previousTime);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 27) {
			//RANDOM EFFECT
			int duration = (selectedInventoryItem.getStartDamage() * 25 + 50) / 100 * 1000 + 5000;
			
			int skillLevel = player.getSkillLevel(12);
			if (skillLevel > 0) {
				duration += (skillLevel * duration * 25 + 50) / 100;
			}
			
			// The roll is 0 to 7. A roll of 0 (1 in 8) grants the last buff flag, 1 to 3 (3 in 8)
			// heal a quarter of current hitpoints, 4 to 6 (3 in 8) deal a quarter unless the
			// player is invulnerable, and 7 (1 in 8) adds an affliction.
			int roll = rand.nextInt(8);
			
			if (roll < 1) {
				player.addBuff(previousTime, duration, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
						false, false, true);
				
				buffPanel.addEffectImage(IMAGE_ITEM_POTION_BLACK, previousTime, duration);
				
				messages.addMessage("You feel unstoppable", previousTime);
			} else if (roll < 4) {
				// This uses current hitpoints, not maximum, so the heal shrinks as the player
				// weakens.
				player.damage(-player.getHitpoints() / 4);
				
				messages.addMessage("You feel healthy", previousTime);
			} else if (roll < 7) {
				if (!player.isInvulnerable()) {
					player.damage(player.getHitpoints() / 4);
				}
				
				messages.addMessage("You feel naucious", previousTime);
			} else {
				// The affliction strength is a tenth of current hitpoints at the moment of
				// drinking.
				player.addAffliction(previousTime, 10, player.getHitpoints() / 10, 1000, false, false, false,
						false, false, false);
				
				messages.addMessage("You feel deathly ill", previousTime);
			}

			sounds.play(24, 100.0f);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 34) {
			//Remove Diseases
			int power = 100;
			
			//Now cure diseases
			player.removeDiseases(power);
			
			messages.addMessage("You have been cured", previousTime);

			sounds.play(24, 100.0f);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 30) {
			//Remove Poisons
			int power = 100;
						
			//Now cure poisons
			player.removePoisons(power);
			
			messages.addMessage("You feel much better", previousTime);

			sounds.play(24, 100.0f);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 32) {
			//Switch to the other portrait set
			int portrait = player.getPortrait();
			
			// Portraits 0 to 3 and 4 and up form two sets, and each use toggles between matching
			// entries by adding or subtracting 4.
			if (portrait < 4) {
				portrait += 4;
			} else if (portrait >= 4) {
				portrait -= 4;
			}
			player.setPortrait(portrait);
			
			messages.addMessage("Your body tingles", previousTime);

			sounds.play(24, 100.0f);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 26) {
			// Keys act only on the single tile directly in front of the player.
			Direction dir = player.getFacingDirection();
			
			int x = player.getX() + dir.getFacingXOffset();
			int y = player.getY() + dir.getFacingYOffset();
			
			for(Door d : doors) {
				if (d.getX() == x && d.getY() == y) {
					// Only doors in state 5 or state 1 react to a key. Both call activateLock, and
					// the message shown depends on which state the door was in.
					if (d.getState() == 5) {
						messages.addMessage(doorUnlock, previousTime);

						sounds.play(29, 0.8f);
						
						d.activateLock();
						
						//Chance for the key to break
						int threshold = 400 + (player.getAgility() * 2);
						int maxThreshold = threshold + player.getStrength();
						// The check falls in [0, maxThreshold), so the key breaks only when check
						// lies strictly between threshold and maxThreshold. With agility 50 and
						// strength 40, threshold is 500 and maxThreshold is 540, so values 501 to
						// 539 break it: 39 of 540, about 7%. Higher agility lowers the break
						// chance and higher strength raises it.
						int check = rand.nextInt(maxThreshold);
						
						if (check > threshold && check < maxThreshold) {
							messages.addMessage(doorKeyBreak, previousTime);
							
							//Now remove item
							int index = player.getInventoryIndex(selectedInventoryItem);
							int qsIndex = player.getQuickSlot(selectedInventoryItem);
							
							if (index != -1){
								player.removeInventoryItem(index);
								
								selectedInventoryItem = null;
								
								shopSelectionType = SHOP_NONE;
							}
							
							if (qsIndex != -1){
								player.removeQuickSlot(qsIndex);
								
								selectedInventoryItem = null;
								
								shopSelectionType = SHOP_NONE;
							}
						}
						
						
					} else if (d.getState() == 1) {
						messages.addMessage(doorLock, previousTime);

						sounds.play(29, 0.8f);
						
						d.activateLock();

						//Chance for the key to break
						int threshold = 400 + (player.getAgility() * 2);
						int maxThreshold = threshold + player.getStrength();
						int check = rand.nextInt(maxThreshold);
						
						if (check > threshold && check < maxThreshold) {
							messages.addMessage(doorKeyBreak, previousTime);
							
							//Now remove item
							int index = player.getInventoryIndex(selectedInventoryItem);
							int qsIndex = player.getQuickSlot(selectedInventoryItem);
							
							if (index != -1){
								player.removeInventoryItem(index);
								
								selectedInventoryItem = null;
								
								shopSelectionType = SHOP_NONE;
							}
							
							if (qsIndex != -1){
								player.removeQuickSlot(qsIndex);
								
								selectedInventoryItem = null;
								
								shopSelectionType = SHOP_NONE;
							}
						}						
					}
				}
			}
		} else if (selectedInventoryItem.getItemType() == 38) {
			Direction dir = player.getFacingDirection();
			
			int x = player.getX() + dir.getFacingXOffset();
			int y = player.getY() + dir.getFacingYOffset();
			
			for(Trap t : traps) {
				// Traps that have already triggered are skipped. Disarming is done by triggering
				// the trap, so the kit sets it off on purpose.
				if (t.getX() == x && t.getY() == y && !t.isTriggered()) {
					messages.addMessage(trapkitDisable, previousTime);

					sounds.play(29, 0.8f);
							
					t.trigger(previousTime);
					
					// Trap type 0 plays an extra sound when it is triggered.
					if (t.getTrapType() == 0) {
						sounds.play(51, 0.8f);
					}

					//Chance for the kit to break
					int threshold = 400 + (player.getAgility() * 2);
					int maxThreshold = threshold + player.getStrength();
					// The break chance is the same as for keys. Agility 50 and strength 40 give a
					// break on 501 to 539 out of 0 to 539.
					int check = rand.nextInt(maxThreshold);
					
					if (check > threshold && check < maxThreshold) {
						messages.addMessage(trapkitBreak, previousTime);
										
						//Now remove item
						int index = player.getInventoryIndex(selectedInventoryItem);
						int qsIndex = player.getQuickSlot(selectedInventoryItem);
						
						if (index != -1){
							player.removeInventoryItem(index);
							
							selectedInventoryItem = null;
							
							shopSelectionType = SHOP_NONE;
						}
						
						if (qsIndex != -1){
							player.removeQuickSlot(qsIndex);
							
							selectedInventoryItem = null;
							
							shopSelectionType = SHOP_NONE;
						}
					}
				}
			}
		}
	}
	
}
