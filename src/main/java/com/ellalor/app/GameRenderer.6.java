package com.ellalor.app;

import android.graphics.Point;
import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Renderer of the dungeon view. Handles touch input: double-tap selection of
 * creatures, merchants, items and doors, inventory and shop interactions, and
 * the line-of-sight and angle tests behind them.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
    private int GAME_STATE_PICKUP = 1;
    private int GAME_STATE_MERCHANT = 2;
    private int GAME_STATE_TALK = 3;
    private int GAME_STATE_PAUSED = 6;
    private int GAME_STATE_LEVELUP = 7;
    private int GAME_STATE_DEAD = 10;
    private int GAME_STATE_ENDING = 11;
    private int GAME_STATE_MENU = 13;

    private int SHOP_NONE = 0;

    private Creature selectedCreature = null;
    private Merchant selectedMerchant = null;
    private NonPlayingCharacter selectedNonPlayingCharacter = null;
    private Item selectedItem = null;
    private Item selectedInventoryItem = null;
    private Item pickedInventoryItem = null;

    private List<Merchant> merchants = new ArrayList<Merchant>();
    private DungeonMap dungeonMap;

    private float yrot, dyrot, lookupdown, inventoryOffset, shopOffset;
    private long lastTapTime;
    private int currentGameState;
    private int shopSelectionType;
    private boolean isShowInventory;
    private boolean isShowShop;

    DungeonSounds sounds;
    private Player player;

    private List<Creature> creatures = new ArrayList<Creature>();
    private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<NonPlayingCharacter>();
    private List<Item> items = new ArrayList<Item>();
    private List<Door> doors = new ArrayList<Door>();

    public void onDoubleTap(float x, float y) {
        // Double taps are ignored in the ending, dead, talk, paused, menu and level-up states.
        // lastTapTime is still cleared at the end in every state.
        if (currentGameState != GAME_STATE_ENDING) {
            if (currentGameState != GAME_STATE_DEAD) {
                if (currentGameState != GAME_STATE_TALK) {
                    if (currentGameState != GAME_STATE_PAUSED) {
                        if (currentGameState != GAME_STATE_MENU) {
                            if (currentGameState != GAME_STATE_LEVELUP) {
                                if (currentGameState == GAME_STATE_PICKUP) {
                                    // The left button covers x 100..160 and the right button
                                    // covers x 180..240, on the band y 100..132. The bounds are
                                    // exclusive, so taps exactly on an edge hit neither.
                                    if (x > 100.0f && x < 160.0f && y > 100.0f && y < 132.0f) {
                                        pickupItem();
                                    }
                                    if (x > 180.0f && x < 240.0f && y > 100.0f && y < 132.0f) {
                                        cancelPickup();
                                    }
                                } else if (currentGameState == GAME_STATE_MERCHANT) {
                                    if (x > 100.0f && x < 160.0f && y > 100.0f && y < 132.0f) {
                                        shopMerchant();
                                    }
                                    if (x > 180.0f && x < 240.0f && y > 100.0f && y < 132.0f) {
                                        cancelShop();
                                    }
                                } else if (y >= 352.0f || !isShowInventory) {
                                    if (isShowShop) {
                                        if (y > 224.0f && y < 288.0f) {
                                            // Slot index is (x - inventoryOffset) / 64, truncated
                                            // toward zero. Example: x = 100 with offset -28 gives
                                            // 128 / 64 = 2. Values between -64 and 0 also truncate
                                            // to slot 0, so isInventoryItem decides validity.
                                            int index = (int) ((x + (-inventoryOffset)) / 64.0f);
                                            if (player.isInventoryItem(index) && selectedMerchant != null) {
                                                Item item = player.getInventoryItem(index);
                                                // A sale only happens when the tapped item is the
                                                // one already selected, so a first tap cannot sell.
                                                if (selectedInventoryItem != null && item == selectedInventoryItem) {
                                                    selectedMerchant.addInventoryItem(item);
                                                    player.addGold(item.getSellPrice());
                                                    player.removeInventoryItem(index);
                                                }
                                            }
                                        }

                                        if (y > 64.0f && y < 128.0f) {
                                            Merchant merchant = selectedMerchant;
                                            if (merchant != null) {
                                                int shopIndex = (int) ((x + (-shopOffset)) / 64.0f);
                                                if (merchant.isInventoryItem(shopIndex)) {
                                                    Item item = selectedMerchant.getInventoryItem(shopIndex);
                                                    // Buying requires enough gold, and addInventoryItem
                                                    // must succeed before any gold or stock changes. A
                                                    // full inventory therefore leaves both sides
                                                    // untouched.
                                                    if (selectedInventoryItem != null && item == selectedInventoryItem &&
                                                            item.getBuyPrice() <= player.getGold() &&
                                                            player.addInventoryItem(item)) {
                                                        player.removeGold(item.getBuyPrice());
                                                        selectedMerchant.removeInventoryItem(shopIndex);
                                                    }
                                                }
                                            }
                                        }
                                        // After any shop tap, the selection is cleared whether or
                                        // not a trade happened.
                                        selectedInventoryItem = null;
                                        pickedInventoryItem = null;
                                        shopSelectionType = SHOP_NONE;
                                    } else if (y < 272.0f) {
                                        // A door under the tap takes priority over creatures,
                                        // merchants and items.
                                        if (!openDoor(x, y)) {
                                            // pick the nearest of the tapped creature, merchant and item
                                            switch (pickSelectedObject(
                                                    getSelectCreature(x, y),
                                                    getSelectMerchant(x, y),
                                                    getSelectItem(x, y))) {
                                                case 1: // creature
                                                    selectCreature(x, y);
                                                    break;
                                                case 2: // merchant
                                                    selectMerchant(x, y);
                                                    break;
                                                case 3: // item
                                                    selectItem(x, y);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                } else {
                                    // A double tap on an inventory slot equips that item.
                                    if (y > 224.0f && y < 288.0f) {
                                        int index = (int) ((x + (-inventoryOffset)) / 64.0f);
                                        if (player.isInventoryItem(index)) {
                                            player.equipInventoryItem(index);
                                        }
                                    }

                                    // Each rectangle below is a fixed equipment or quick slot
                                    // cell. A tap only unequips when that slot is occupied.
                                    if (x > 160.0f && x < 192.0f && y > 0.0f && y < 32.0f && player.isEquipment(5)) {
                                        player.unequipEquipment(5);
                                    }

                                    if (x > 128.0f && x < 160.0f && y > 32.0f && y < 64.0f && player.isEquipment(6)) {
                                        player.unequipEquipment(6);
                                    }

                                    if (x > 192.0f && x < 256.0f && y > 0.0f && y < 64.0f && player.isEquipment(0)) {
                                        player.unequipEquipment(0);
                                    }

                                    if (x > 256.0f && x < 320.0f && y > 0.0f && y < 64.0f && player.isEquipment(2)) {
                                        player.unequipEquipment(2);
                                    }

                                    if (x > 128.0f && x < 192.0f && y > 64.0f && y < 128.0f && player.isEquipment(3)) {
                                        player.unequipEquipment(3);
                                    }

                                    if (x > 192.0f && x < 256.0f && y > 64.0f && y < 128.0f && player.isEquipment(1)) {
                                        player.unequipEquipment(1);
                                    }

                                    if (x > 256.0f && x < 320.0f && y > 64.0f && y < 128.0f && player.isEquipment(4)) {
                                        player.unequipEquipment(4);
                                    }

                                    if (x > 96.0f && x < 128.0f && y > 304.0f && y < 336.0f && player.isQuickSlot(0)) {
                                        player.unequipQuickSlotItem(0);
                                    }

                                    if (x > 128.0f && x < 160.0f && y > 304.0f && y < 336.0f && player.isQuickSlot(1)) {
                                        player.unequipQuickSlotItem(1);
                                    }

                                    if (x > 160.0f && x < 192.0f && y > 304.0f && y < 336.0f && player.isQuickSlot(2)) {
                                        player.unequipQuickSlotItem(2);
                                    }

                                    if (x > 192.0f && x < 224.0f && y > 304.0f && y < 336.0f && player.isQuickSlot(3)) {
                                        player.unequipQuickSlotItem(3);
                                    }

                                    // The selection is cleared after any inventory tap.
                                    selectedInventoryItem = null;
                                    pickedInventoryItem = null;
                                    shopSelectionType = SHOP_NONE;
                                }
                                lastTapTime = 0;
                            }
                        }
                    }
                }
            }
        }
        lastTapTime = 0;
    }

    /**
     * Returns 0 for nothing, 1 for the creature, 2 for the merchant, 3 for the item.
     */
    public int pickSelectedObject(Creature creature, Merchant merchant, Item item) {
        // Distances are measured from the player's map position, in the same space as getMapX and
        // getMapY of each candidate.
        float px = dungeonMap.getMapX(player.getX());
        float py = dungeonMap.getMapY(player.getY());
        // there is no selection test result
        if (null == creature && null == merchant && null == item) {
            return 0;
        }
        // otherwise pick the one nearest to the player
        if (null == creature && null == merchant) {
            return 3;
        } else if (null == creature && null == item) {
            return 2;
        } else if (null == merchant && null == item) {
            return 1;
        } else if (null == creature) {
            float d1 = distanceTest(px, py, merchant.getMapX(), merchant.getMapY());
            float d2 = distanceTest(px, py, item.getMapX(), item.getMapY());
            // On equal distances the later kind wins, so the item beats the merchant here.
            return d1 < d2 ? 2 : 3;
        } else if (null == merchant) {
            float d1 = distanceTest(px, py, creature.getMapX(), creature.getMapY());
            float d2 = distanceTest(px, py, item.getMapX(), item.getMapY());
            return d1 < d2 ? 1 : 3;
        } else if (null == item) {
            float d1 = distanceTest(px, py, creature.getMapX(), creature.getMapY());
            float d2 = distanceTest(px, py, merchant.getMapX(), merchant.getMapY());
            return d1 < d2 ? 1 : 2;
        } else {
            float d1 = distanceTest(px, py, creature.getMapX(), creature.getMapY());
            float d2 = distanceTest(px, py, merchant.getMapX(), merchant.getMapY());
            float d3 = distanceTest(px, py, item.getMapX(), item.getMapY());
            // With a tie between creature and merchant, the branch goes to the merchant side.
            // Likewise, a tie against the item returns the item.
            if (d1 < d2) {
                // creature nearer than merchant
                if (d1 < d3) {
                    // d1 nearest
                    return 1;
                } else {
                    return 3;
                }
            } else {
                if (d2 < d3) {
                    // d2 nearest
                    return 2;
                } else {
                    return 3;
                }
            }
        }
    }

    /**
     * Tests whether the creature lies within about 1.074 rad (roughly 61.5 degrees) of the facing
     * direction, which is -yrot + dyrot - 90 degrees. 0.017453292 is pi/180 and turns degrees into
     * radians. If the creature sits on the player's map position, dq is 0 and the division gives
     * NaN, so the comparison is false and the creature counts as out of view.
     */
    public boolean isInView(Creature creature) {
        float dx = creature.getMapX() - dungeonMap.getMapX(player.getX());
        float dy = creature.getMapY() - dungeonMap.getMapY(player.getY());
        float dq = (float) Math.sqrt(dx * dx + dy * dy);
        float ang = (float) Math.acos(((dx / dq) * (float) Math.cos((-yrot + dyrot - 90.0f) * 0.017453292f) + (dy / dq) * (float) Math.sin((-yrot + dyrot - 90.0f) * 0.017453292f)));

        return ang < 1.07429f;
    }

    /**
     * Returns false as soon as any cell on the walked line holds a door in state 1 or 5. Doors in
     * any other state do not block the line.
     */
    public boolean isDoorLineOfSight(int x1, int y1, int x2, int y2) {
        for (Point point : dungeonMap.lineOfSightWalk(x1, y1, x2, y2)) {
            for (Door door : doors) {
                if (door.getX() == point.x && door.getY() == point.y) {
                    if (door.getState() == 1 ||
                            door.getState() == 5) {
                        return false;
                    }
                }
            }
        }
        return true;
    }


    public Creature getSelectCreature(float x, float y) {
        Creature selectedTemp = null;
        // The cap is 200*200 = 40000, but it is compared with the unsquared distance dq.
        float leastDistance = 200.0f * 200.0f;

        for (Creature creature : creatures) {
            if (creature.isDead() || !isCreatureVisible(creature)) {
                continue;
            }
            if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), creature.getX(), creature.getY())) {
                continue;
            }
            if (!isDoorLineOfSight(player.getX(), player.getY(), creature.getX(), creature.getY())) {
                continue;
            }

            float dx = creature.getMapX() - dungeonMap.getMapX(player.getX());
            float dy = creature.getMapY() - dungeonMap.getMapY(player.getY());
            float dq = (float) Math.sqrt(dx * dx + dy * dy);
            // Maps the screen x range 0..320 onto a 75 degree horizontal field. x = 0 gives -37.5,
            // x = 160 gives 0 and x = 320 gives +37.5.
            float xaxis = x / 320.0f * 75.0f - 75.0f / 2.0f;
            // angx is the angle in radians between the direction to the creature and the ray under
            // the tap. It is NaN when dq is 0, and a NaN fails every later comparison.
            float angx = (float) Math.acos(((dx / dq) * (float) Math.cos((-yrot - 90.0f + xaxis) * 0.017453292f) + (dy / dq) * (float) Math.sin((-yrot - 90.0f + xaxis) * 0.017453292f)));
            // Maps the screen y range 0..352 onto a 45 degree vertical field centred at 176, adds
            // lookupdown and converts the result to radians.
            float yaxis = (lookupdown + (y / 352.0f * 45.0f - 45.0f / 2.0f)) * 0.017453292f;
            // The tolerance widens for near targets. dq = 7 gives 3 and dq = 14 gives 2. Values
            // are clamped to 1..3, so the hit cone is 0.1 to 0.3 rad horizontally and yaxis must
            // lie in (0, 0.2..0.6).
            float angy = (4.0f - dq / 7.0f);
            if (angy < 1.0f)
                angy = 1.0f;
            else if (angy > 3.0f)
                angy = 3.0f;
            if (angx < angy / 10.0f && yaxis > 0.0f && yaxis < (angy / 10.0f) * 2.0f) {
                // Among all hits, the nearest one to the player wins.
                if (dq < leastDistance) {
                    leastDistance = dq;
                    selectedTemp = creature;
                }
            }
        }

        return selectedTemp;
    }

    public Merchant getSelectMerchant(float x, float y) {
        Merchant selectedTemp = null;
        float leastDistance = 200.0f * 200.0f;
        for (Merchant merchant : merchants) {
            // Merchants are filtered by select range instead of the dead and visible checks that
            // apply to creatures.
            if (isMerchantInSelectRange(merchant)) {
                if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), merchant.getX(), merchant.getY())) {
                    continue;
                }
                if (!isDoorLineOfSight(player.getX(), player.getY(), merchant.getX(), merchant.getY())) {
                    continue;
                }

                float dx = merchant.getMapX() - dungeonMap.getMapX(player.getX());
                float dy = merchant.getMapY() - dungeonMap.getMapY(player.getY());
                float dq = (float) Math.sqrt(dx * dx + dy * dy);
                float xaxis = x / 320.0f * 75.0f - 75.0f / 2.0f;
                float angx = (float) Math.acos(((dx / dq) * (float) Math.cos((-yrot - 90.0f + xaxis) * 0.017453292f) + (dy / dq) * (float) Math.sin((-yrot - 90.0f + xaxis) * 0.017453292f)));
                float yaxis = (lookupdown + (y / 352.0f * 45.0f - 45.0f / 2.0f)) * 0.017453292f;
                float angy = (4.0f - dq / 7.0f);
                if (angy < 1.0f)
                    angy = 1.0f;
                else if (angy > 3.0f)
                    angy = 3.0f;
                if (angx < angy / 10.0f && yaxis > 0.0f && yaxis < (angy / 10.0f) * 2.0f) {
                    if (dq < leastDistance) {
                        leastDistance = dq;
                        selectedTemp = merchant;
                    }
                }
            }
        }
        return selectedTemp;
    }

    public NonPlayingCharacter getSelectNonPlayingCharacter(float x, float y) {
        NonPlayingCharacter selectedTemp = null;
        float leastDistance = 200.0f * 200.0f;

        for (NonPlayingCharacter character : nonPlayingCharacters) {
            if (isNonPlayingCharacterInSelectRange(character)) {
                if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), character.getX(), character.getY())) {
                    continue;
                }
                if (!isDoorLineOfSight(player.getX(), player.getY(), character.getX(), character.getY())) {
                    continue;
                }

                float dx = character.getMapX() - dungeonMap.getMapX(player.getX());
                float dy = character.getMapY() - dungeonMap.getMapY(player.getY());
                float dq = (float) Math.sqrt(dx * dx + dy * dy);
                float xaxis = x / 320.0f * 75.0f - 75.0f / 2.0f;
                float angx = (float) Math.acos(((dx / dq) * (float) Math.cos((-yrot - 90.0f + xaxis) * 0.017453292f) + (dy / dq) * (float) Math.sin((-yrot - 90.0f + xaxis) * 0.017453292f)));
                float yaxis = (lookupdown + (y / 352.0f * 45.0f - 45.0f / 2.0f)) * 0.017453292f;
                float angy = (4.0f - dq / 7.0f);
                if (angy < 1.0f)
                    angy = 1.0f;
                else if (angy > 3.0f)
                    angy = 3.0f;
                if (angx < angy / 10.0f && yaxis > 0.0f && yaxis < (angy / 10.0f) * 2.0f) {
                    if (dq < leastDistance) {
                        leastDistance = dq;
                        selectedTemp = character;
                    }
                }
            }
        }
        return selectedTemp;
    }


    public Item getSelectItem(float x, float y) {
        Item selectedTemp = null;
        // This cap is compared with the plain distance dq, not a squared one, so any item within
        // 4000 map units can compete.
        float leastDistance = 4000.0f;
        float dx, dy, dq, ang, ange;

        for (Iterator<Item> iterator = items.iterator(); iterator.hasNext(); ) {
            Item item = iterator.next();
            if (!isItemInPickupRange(item)) {
                continue;
            }

            dx = item.getMapX() - dungeonMap.getMapX(player.getX());
            dy = item.getMapY() - dungeonMap.getMapY(player.getY());
            dq = (float) Math.sqrt(dx * dx + dy * dy);
            float xaxis = x / 320.0f * 75.0f - 75.0f / 2.0f;
            ang = (float) Math.acos(((dx / dq) * (float) Math.cos((-yrot - 90.0f + xaxis) * 0.017453292f) + (dy / dq) * (float) Math.sin((-yrot - 90.0f + xaxis) * 0.017453292f)));
            // The item vertical map differs from the one for creatures. With y = 0 it gives -27.5
            // degrees and with y = 352 it gives +37.5 degrees, both offset by lookupdown.
            float yaxis = (lookupdown + (y / 352.0f * 65.0f - 27.5f)) * 0.017453292f;
            // Worked example: dq = 7 gives 3, clamped to 2. dq = 21 or more gives 1 or less,
            // clamped to 1.
            ange = (4.0f - dq / 7.0f);
            if (ange < 1.0f)
                ange = 1.0f;
            else if (ange > 2.0f)
                ange = 2.0f;
            // Items need yaxis above ange/10 with no upper bound, unlike creatures, which need
            // yaxis inside a band. ange is clamped to 1..2 rather than 1..3, so the angular
            // tolerance is between 0.1 and 0.2 rad.
            if (ang < ange / 10.0f && yaxis >(ange / 10.0f)) {
                if (dq < leastDistance) {
                    if (selectedItem != null) {
                        selectedItem.setIsSelected(false);
                    }
                    if (selectedCreature != null) {
                        selectedCreature.setIsSelected(false);
                    }
                    if (selectedMerchant != null) {
                        selectedMerchant.setIsSelected(false);
                    }
                    if (selectedNonPlayingCharacter != null) {
                        selectedNonPlayingCharacter.setIsSelected(false);
                    }
                    // Gold (type 25) is collected here, inside the selection test, and is removed
                    // through the iterator. The iterator form is required because a for-each loop
                    // would throw ConcurrentModificationException on removal. The collection
                    // happens whenever getSelectItem runs, even if a creature or merchant later
                    // wins in pickSelectedObject.
                    if (item.getItemType() == 25) {
                        // gold is picked up at once instead of being selected
                        selectedItem = null;
                        selectedCreature = null;
                        selectedMerchant = null;
                        selectedNonPlayingCharacter = null;
                        player.addGold(item.getStartDamage());
                        sounds.play(28, player.getX(), player.getY(), item.getX(), item.getY());
                        iterator.remove();
                    } else {
                        item.setIsSelected(true);
                        selectedItem = item;
                        selectedTemp = item;
                        selectedCreature = null;
                        selectedMerchant = null;
                        selectedNonPlayingCharacter = null;
                        leastDistance = dq;
                    }
                }
            }
        }
        return selectedTemp;
    }

    public boolean selectCreature(float x, float y) {
        boolean selectOk = false;

        float leastDistance = 200.0f * 200.0f;
        for (Creature creature : creatures) {
            if (creature.isDead() || !isCreatureVisible(creature)) {
                continue;
            }
            if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), creature.getX(), creature.getY())) {
                continue;
            }
            if (!isDoorLineOfSight(player.getX(), player.getY(), creature.getX(), creature.getY())) {
                continue;
            }

            float dx = creature.getMapX() - dungeonMap.getMapX(player.getX());
            float dy = creature.getMapY() - dungeonMap.getMapY(player.getY());
            float dq = (float) Math.sqrt(dx * dx + dy * dy);
            float xaxis = x / 320.0f * 75.0f - 75.0f / 2.0f;
            float angx = (float) Math.acos(((dx / dq) * (float) Math.cos((-yrot - 90.0f + xaxis) * 0.017453292f) + (dy / dq) * (float) Math.sin((-yrot - 90.0f + xaxis) * 0.017453292f)));
            float yaxis = (lookupdown + (y / 352.0f * 45.0f - 45.0f / 2.0f)) * 0.017453292f;
            float angy = (4.0f - dq / 7.0f);
            if (angy < 1.0f)
                angy = 1.0f;
            else if (angy > 3.0f)
                angy = 3.0f;
            // The same cone test is used in getSelectCreature, so the pick in onDoubleTap and this
            // selection agree on the hit.
            if (angx < angy / 10.0f && yaxis > 0.0f && yaxis < (angy / 10.0f) * 2.0f) {
                // Previous selections of every kind are cleared first, so at most one object stays
                // marked as selected.
                if (dq < leastDistance) {
                    leastDistance = dq;
                    if (selectedCreature != null) {
                        selectedCreature.setIsSelected(false);
                    }
                    if (selectedMerchant != null) {
                        selectedMerchant.setIsSelected(false);
                    }
                    if (selectedNonPlayingCharacter != null) {
                        selectedNonPlayingCharacter.setIsSelected(false);
                    }
                    if (selectedItem != null) {
                        selectedItem.setIsSelected(false);
                    }
                    creature.setIsSelected(true);
                    selectedCreature = creature;
                    selectOk = true;
                    selectedMerchant = null;
                    selectedNonPlayingCharacter = null;
                    selectedItem = null;
                }
            }
        }
        return selectOk;
    }


}
