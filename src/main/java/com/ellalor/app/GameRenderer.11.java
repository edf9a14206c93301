package com.ellalor.app;

import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Renders the dungeon and handles the game's UI buttons: dropping, buying, selling, leaving menus
 * and using quick-slot items.
 */
public class GameRenderer implements GLSurfaceView.Renderer {

    // Textures
    private int IMAGE_ITEM_POTION_BLACK = -1;
    private int IMAGE_ITEM_POTION_CLEAR = -1;
    private int IMAGE_ITEM_POTION_GOLD = -1;
    private int IMAGE_ITEM_POTION_GREY = -1;
    private int IMAGE_ITEM_POTION_MAGENTA = -1;
    private int IMAGE_ITEM_POTION_TEAL = -1;
    private int IMAGE_ITEM_POTION_VIOLET = -1;
    private int IMAGE_ITEM_POTION_WHITE = -1;

    // GUI selection modes
    private int SHOP_NONE = 0;
    private int shopSelectionType;

    private long previousTime;

    private DungeonMap dungeonMap;
    private Player player;
    private Merchant selectedMerchant = null;
    private NonPlayingCharacter selectedNonPlayingCharacter = null;

    private Item selectedInventoryItem = null;
    private Item pickedInventoryItem = null;

    // property objects
    private List<Trap> traps = new ArrayList<Trap>();
    private List<Item> items = new ArrayList<Item>();
    private List<Door> doors = new ArrayList<Door>();

    private Messages messages = new Messages();
    private EffectPanel buffPanel = new EffectPanel();
    private SpellEffectSelf spellEffectSelf = new SpellEffectSelf();

    private Random rand = StaticRandom.getRandom();

    private boolean isShowFullMap;
    private boolean isShowInventory;
    private boolean isShowShop;
    DungeonSounds sounds;

    MediaPlayer merchantPlayer;

    //Strings
    private String doorLock;
    private String doorUnlock;
    private String doorKeyBreak;
    private String trapkitDisable;
    private String trapkitBreak;

    /**
     * Drops the selected item at the player's tile. Equipment is checked first, then the
     * inventory, then quick slots, so an item held in several places is taken from the first match
     * only. When nothing matches, the selection is kept.
     */
    public void onDropButton() {
        if (selectedInventoryItem == null) return;

        int equipSlot = player.getEquipmentSlot(selectedInventoryItem);
        int invSlot = player.getInventoryIndex(selectedInventoryItem);
        int quickSlot = player.getQuickSlot(selectedInventoryItem);

        if (equipSlot != -1) { // item is already equipped
            Item itemToDrop = player.removeEquipment(equipSlot);
            itemToDrop.setPosition(player.getX(), player.getY());
            // The map position is scattered uniformly in [-0.875, 0.875) on each axis so that
            // dropped items do not stack exactly.
            itemToDrop.setMapPosition(dungeonMap.getMapX(itemToDrop.getX()) + rand.nextFloat() * 1.75f - 0.875f, dungeonMap.getMapY(itemToDrop.getY()) + rand.nextFloat() * 1.75f - 0.875f);

            items.add(itemToDrop);

            selectedInventoryItem = null;
            shopSelectionType = SHOP_NONE;
        } else if (invSlot != -1) {
            Item itemToDrop = player.removeInventoryItem(invSlot);
            itemToDrop.setPosition(player.getX(), player.getY());
            itemToDrop.setMapPosition(dungeonMap.getMapX(itemToDrop.getX()) + rand.nextFloat() * 1.75f - 0.875f, dungeonMap.getMapY(itemToDrop.getY()) + rand.nextFloat() * 1.75f - 0.875f);

            items.add(itemToDrop);

            selectedInventoryItem = null;
            shopSelectionType = SHOP_NONE;
        } else if (quickSlot != -1) {
            Item itemToDrop = player.removeQuickSlot(quickSlot);
            itemToDrop.setPosition(player.getX(), player.getY());
            itemToDrop.setMapPosition(dungeonMap.getMapX(itemToDrop.getX()) + rand.nextFloat() * 1.75f - 0.875f, dungeonMap.getMapY(itemToDrop.getY()) + rand.nextFloat() * 1.75f - 0.875f);

            items.add(itemToDrop);

            selectedInventoryItem = null;
            shopSelectionType = SHOP_NONE;
        }
    }

    /**
     * Gold is taken and the merchant loses the item only when the player's inventory accepts it.
     * The selection and pickup are cleared even when the purchase fails.
     */
    public void onBuyButton() {
        if (selectedMerchant != null && selectedInventoryItem != null) {
            if (selectedInventoryItem.getBuyPrice() <= player.getGold()) {
                if (player.addInventoryItem(selectedInventoryItem)) {
                    player.removeGold(selectedInventoryItem.getBuyPrice());
                    selectedMerchant.removeInventoryItem(selectedInventoryItem);
                }
            }
        }

        selectedInventoryItem = null;
        pickedInventoryItem = null;
        shopSelectionType = SHOP_NONE;
    }

    public void onSellButton() {
        if (selectedMerchant != null && selectedInventoryItem != null) {
            // The price is read before the item leaves the player's inventory.
            selectedMerchant.addInventoryItem(selectedInventoryItem);
            player.addGold(selectedInventoryItem.getSellPrice());
            player.removeInventoryItem(selectedInventoryItem);
        }

        selectedInventoryItem = null;
        pickedInventoryItem = null;
        shopSelectionType = SHOP_NONE;
    }

    /**
     * Closes every panel and clears all selection state, deselecting any merchant or NPC so they
     * no longer appear selected.
     */
    public void onLeaveButton() {
        isShowFullMap = false;
        isShowShop = false;
        isShowInventory = false;

        cancelPickup();
        pickedInventoryItem = null;

        selectedInventoryItem = null;
        shopSelectionType = SHOP_NONE;

        if (selectedMerchant != null)
            selectedMerchant.setIsSelected(false);
        selectedMerchant = null;

        if (selectedNonPlayingCharacter != null)
            selectedNonPlayingCharacter.setIsSelected(false);
        selectedNonPlayingCharacter = null;

        if (merchantPlayer != null && merchantPlayer.isPlaying()) {
            // The music is paused, not stopped, so a later start resumes from the same position.
            merchantPlayer.pause();
        }
    }

    /**
     * Apply item effects when a quick slot button is clicked.
     * @param slotIndex the quick slot to check for
     */
    public void onQuickSlotButton(int slotIndex) {
        // duration is only set by the timed buff branches. It is passed to addBuff and to the
        // effect panel as milliseconds.
        long duration;

        if (player.isQuickSlot(slotIndex)) {
            Item selectedItem = player.getQuickSlotItem(slotIndex);

            if (selectedItem.getItemType() == 23) {
                Item wand = player.removeAndReplaceQuickSlot(slotIndex);
                // nextInt needs a positive bound, so getEndDamage() must exceed getStartDamage().
                // The result is in [start, end - 1]. For example, start 5 and end 10 gives 5 to 9.
                int damage = rand.nextInt(wand.getEndDamage() - wand.getStartDamage()) + wand.getStartDamage();
                int spellSkill = player.getSkillLevel(12);
                // Each skill level adds 25%, rounded to nearest. For example, damage 8 at skill 2
                // adds (8*2*25+50)/100 = 4, giving 12.
                if (spellSkill > 0) damage += (damage * spellSkill * 25 + 50) / 100;
                // A negative damage value heals the player by that amount.
                player.damage(-damage);
                sounds.play(24, 100);
                spellEffectSelf.setColor(1, 0, 0);
                spellEffectSelf.StartBuff();

            } else if (selectedItem.getItemType() == 24) {
                Item wand = player.removeAndReplaceQuickSlot(slotIndex);
                int mana = rand.nextInt(wand.getEndDamage() - wand.getStartDamage()) + wand.getStartDamage();
                int spellSkill = player.getSkillLevel(13);
                if (spellSkill > 0) mana += (mana * spellSkill * 25 + 50) / 100;
                // A negative expend restores mana rather than spending it.
                player.expendMana(-mana);
                sounds.play(24, 100);
                spellEffectSelf.setColor(0, 0, 1);
                spellEffectSelf.StartBuff();

            } else if (selectedItem.getItemType() == 33) {
                Item potion = player.removeAndReplaceQuickSlot(slotIndex);
                int strGain = potion.getStartDamage();
                int spellSkill = player.getSkillLevel(12);
                if (spellSkill > 0) strGain += (strGain * spellSkill * 25 + 50) / 100;
                duration = 10000;
                // previousTime serves as the start time of the buff and its panel icon, so it must
                // already hold the current frame time.
                player.addBuff(previousTime, duration, 0, 0, 0, strGain, 0, strGain, strGain, strGain, 0, 0, 0, 0, false, false, false);

                buffPanel.addEffectImage(IMAGE_ITEM_POTION_MAGENTA, previousTime, duration);
                sounds.play(24, 100);
                spellEffectSelf.setColor(0.8f, 0.1f, 0.5f);
                spellEffectSelf.StartBuff();
                messages.addMessage("You feel stronger", previousTime);

            } else if (selectedItem.getItemType() == 35) {
                Item potion = player.removeAndReplaceQuickSlot(slotIndex);
                int powGain = potion.getStartDamage();
                int spellSkill = player.getSkillLevel(13);
                if (spellSkill > 0) powGain += (powGain * spellSkill * 25 + 50) / 100;
                duration = 10000;
                player.addBuff(previousTime, duration, 0, 0, 0, 0, powGain, 0, powGain, 0, powGain, 0, 0, 0, false, false, false);

                buffPanel.addEffectImage(IMAGE_ITEM_POTION_TEAL, previousTime, duration);
                sounds.play(24, 100);
                spellEffectSelf.setColor(0.3f, 0.7f, 0.7f);
                spellEffectSelf.StartBuff();
                messages.addMessage("You feel powerful", previousTime);

            } else if (selectedItem.getItemType() == 28) {
                Item potion = player.removeAndReplaceQuickSlot(slotIndex);
                // The base duration is 5 s plus 1 s per 25% of getStartDamage(), rounded. For
                // example, startDamage 6 gives (150+50)/100 = 2, so 7000 ms. Skill 1 then adds
                // 1750, giving 8750 ms.
                int duration10 = ((potion.getStartDamage() * 25 + 50) / 100) * 1000 + 5000;
                int spellSkill = player.getSkillLevel(13);
                if (spellSkill > 0) duration10 += (duration10 * spellSkill * 25 + 50) / 100;
                duration = duration10;
                player.addBuff(previousTime, duration, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, true, false, false);

                buffPanel.addEffectImage(IMAGE_ITEM_POTION_CLEAR, previousTime, duration);
                sounds.play(24, 100);
                spellEffectSelf.setColor(0.8f, 0.8f, 0.8f);
                spellEffectSelf.StartBuff();
                messages.addMessage("You turn invisible", previousTime);

            } else if (selectedItem.getItemType() == 36) {
                Item potion = player.removeAndReplaceQuickSlot(slotIndex);
                int duration10 = ((potion.getStartDamage() * 25 + 50) / 100) * 1000 + 5000;
                int spellSkill = player.getSkillLevel(13);
                if (spellSkill > 0) duration10 += (duration10 * spellSkill * 25 + 50) / 100;
                duration = duration10;
                player.addBuff(previousTime, duration, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 0, false, false, false);

                buffPanel.addEffectImage(IMAGE_ITEM_POTION_VIOLET, previousTime, duration);
                sounds.play(24, 100);
                spellEffectSelf.setColor(0.5f, 0.2f, 1f);
                spellEffectSelf.StartBuff();
                messages.addMessage("A barrier envelops you", previousTime);

            } else if (selectedItem.getItemType() == 37) {
                Item potion = player.removeAndReplaceQuickSlot(slotIndex);
                int duration10 = ((potion.getStartDamage() * 25 + 50) / 100) * 1000 + 5000;
                int spellSkill = player.getSkillLevel(12);
                if (spellSkill > 0) duration10 += (duration10 * spellSkill * 25 + 50) / 100;
                duration = duration10;
                player.addBuff(previousTime, duration, 0, 0, 0, 0, 0, 0, 0, 0, 0, 200, 0, 0, false, false, false);

                buffPanel.addEffectImage(IMAGE_ITEM_POTION_WHITE, previousTime, duration);
                sounds.play(24, 100);
                spellEffectSelf.setColor(1, 1, 1);
                spellEffectSelf.StartBuff();
                messages.addMessage("You feel quicker", previousTime);

            } else if (selectedItem.getItemType() == 31) {
                Item potion = player.removeAndReplaceQuickSlot(slotIndex);
                int duration10 = ((potion.getStartDamage() * 25 + 50) / 100) * 1000 + 5000;
                int spellSkill = player.getSkillLevel(12);
                if (spellSkill > 0) duration10 += (duration10 * spellSkill * 25 + 50) / 100;
                duration = duration10;
                player.addBuff(previousTime, duration, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 50, false, false, false);

                buffPanel.addEffectImage(IMAGE_ITEM_POTION_GREY, previousTime, duration);
                sounds.play(24, 100);
                spellEffectSelf.setColor(0.4f, 0.5f, 0.6f);
                spellEffectSelf.StartBuff();
                messages.addMessage("Your skin hardens", previousTime);

            } else if (selectedItem.getItemType() == 29) {
                Item potion = player.removeAndReplaceQuickSlot(slotIndex);
                int duration10 = ((potion.getStartDamage() * 25 + 50) / 100) * 1000 + 5000;
                int spellSkill = player.getSkillLevel(13);
                if (spellSkill > 0) duration10 += (duration10 * spellSkill * 25 + 50) / 100;
                duration = duration10;
                player.addBuff(previousTime, duration, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, true, false);

                buffPanel.addEffectImage(IMAGE_ITEM_POTION_GOLD, previousTime, duration);
                sounds.play(24, 100);
                spellEffectSelf.setColor(0.9f, 0.9f, 0.1f);
                spellEffectSelf.StartBuff();
                messages.addMessage("Your senses are heightened", previousTime);

            } else if (selectedItem.getItemType() == 27) {
                Item potion = player.removeAndReplaceQuickSlot(slotIndex);
                int duration10 = ((potion.getStartDamage() * 25 + 50) / 100) * 1000 + 5000;
                int spellSkill = player.getSkillLevel(12);
                if (spellSkill > 0) duration10 += (duration10 * spellSkill * 25 + 50) / 100;
                duration = duration10;

                // random effect, good or bad
                int choice = rand.nextInt(8);

                if (choice < 1) {
                    player.addBuff(previousTime, duration, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, false, true);

                    buffPanel.addEffectImage(IMAGE_ITEM_POTION_BLACK, previousTime, duration);
                    messages.addMessage("You feel unstoppable", previousTime);
                } else if (choice < 4) {
                    // This heals a quarter of the current hitpoints, not of the maximum. Integer
                    // division makes it 0 below 4 hitpoints.
                    player.damage(-(player.getHitpoints() / 4));

                    messages.addMessage("You feel healthy", previousTime);
                } else if (choice < 7) {
                    // Invulnerability blocks this damage only. The message is shown either way.
                    if (!player.isInvulnerable()) player.damage(player.getHitpoints() / 4);

                    messages.addMessage("You feel naucious", previousTime);
                } else {
                    // The affliction strength is a tenth of the current hitpoints, so it is 0
                    // below 10 hitpoints.
                    player.addAffliction(previousTime, 10, player.getHitpoints() / 10, 1000, false, false, false, false, false, false);

                    messages.addMessage("You feel deathly ill", previousTime);
                }

                sounds.play(24, 100);
                spellEffectSelf.setColor(0, 0, 0);
                spellEffectSelf.StartBuff();

            } else if (selectedItem.getItemType() == 34) {
                // The cure item is consumed without reading any of its values. The cure strength
                // is fixed at 100.
                player.removeAndReplaceQuickSlot(slotIndex);
                player.removeDiseases(100);

                messages.addMessage("You have been cured", previousTime);
                sounds.play(24, 100);
                spellEffectSelf.setColor(1, 0.5f, 0.1f);
                spellEffectSelf.StartBuff();

            } else if (selectedItem.getItemType() == 30) {
                player.removeAndReplaceQuickSlot(slotIndex);
                player.removePoisons(100);

                messages.addMessage("You feel much better", previousTime);
                sounds.play(24, 100);
                spellEffectSelf.setColor(0.3f, 0.8f, 0.3f);
                spellEffectSelf.StartBuff();

            } else if (selectedItem.getItemType() == 32) {
                player.removeAndReplaceQuickSlot(slotIndex);
                int pPort = player.getPortrait();

                // This shifts the portrait by 4 between the 0-3 and 4-7 ranges, so drinking twice
                // restores the original. The else branch always runs when the first does not.
                if (pPort < 4) {
                    pPort += 4;
                } else if (pPort >= 4) {
                    pPort -= 4;
                }

                player.setPortrait(pPort);
                messages.addMessage("Your body tingles", previousTime);
                sounds.play(24, 100);
                spellEffectSelf.setColor(1, 0.5f, 1);
                spellEffectSelf.StartBuff();

            } else if (selectedItem.getItemType() == 26) {
                // Only the tile directly in front of the player, one facing offset away, is
                // checked.
                Direction facingDirection = player.getFacingDirection();
                int checkX = player.getX() + facingDirection.getFacingXOffset();
                int checkY = player.getY() + facingDirection.getFacingYOffset();

                Door door;
                for (int index = 0; index < doors.size(); index++) {
                    door = doors.get(index);

                    if (door.getX() == checkX && door.getY() == checkY) {
                        // The lock is toggled first, so a key that breaks has still done its work
                        // this use.
                        if (door.getState() == 5) { // door is locked
                            messages.addMessage(doorUnlock, previousTime);
                            sounds.play(29, 0.8f);
                            door.activateLock();

                            // breakVal lies in [0, range - 1] and breaks only above maxChance, so
                            // the chance is (strength - 1) / range. For example, agility 50 and
                            // strength 30 give maxChance 500 and range 530, so 29 of 530 rolls
                            // break. Strength 0 or 1 never breaks. A range of 0 or less makes
                            // nextInt throw.
                            int maxChance = 400 + player.getAgility() * 2;
                            int range = player.getStrength() + maxChance;
                            int breakVal = rand.nextInt(range);
                            if (breakVal > maxChance && breakVal < range) {
                                messages.addMessage(doorKeyBreak, previousTime);
                                // The key is removed from the quick slot only when it breaks.
                                // Otherwise it stays for reuse.
                                player.removeAndReplaceQuickSlot(slotIndex);
                            }
                        } else if (door.getState() == 1) {
                            messages.addMessage(doorLock, previousTime);
                            sounds.play(29, 0.8f);
                            door.activateLock();

                            int maxChance = 400 + player.getAgility() * 2;
                            int range = player.getStrength() + maxChance;
                            int breakVal = rand.nextInt(range);
                            if (breakVal > maxChance && breakVal < range) {
                                messages.addMessage(doorKeyBreak, previousTime);
                                player.removeAndReplaceQuickSlot(slotIndex);
                            }
                        }
                    }
                }

            } else if (selectedItem.getItemType() == 38) {
                Direction facingDirection = player.getFacingDirection();
                int checkX = player.getX() + facingDirection.getFacingXOffset();
                int checkY = player.getY() + facingDirection.getFacingYOffset();

                Trap trap;
                for (int index = 0; index < traps.size(); index++) {
                    trap = traps.get(index);

                    if (trap.getX() == checkX && trap.getY() == checkY) {
                        messages.addMessage(trapkitDisable, previousTime);
                        sounds.play(29, 0.8f);
                        // Trap type 0 also plays a second sound on top of the common one.
                        if (trap.getTrapType() == 0) sounds.play(51, 0.8f);
                        // The trap is triggered at the current frame time, not disarmed silently.
                        trap.trigger(previousTime);

                        // This uses the same break odds as the key.
                        int maxChance = 400 + player.getAgility() * 2;
                        int range = player.getStrength() + maxChance;
                        int breakVal = rand.nextInt(range);
                        if (breakVal > maxChance && breakVal < range) {
                            messages.addMessage(trapkitBreak, previousTime);
                            player.removeAndReplaceQuickSlot(slotIndex);
                        }
                    }
                }

            }
        }
    }

}
