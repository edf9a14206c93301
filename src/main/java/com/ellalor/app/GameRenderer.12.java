package com.ellalor.app;
import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.List;

public class GameRenderer implements GLSurfaceView.Renderer {

    private int GAME_STATE_EXPLORE                = 0x00;
    private int GAME_STATE_PICKUP                 = 0x01;
    private int GAME_STATE_MERCHANT               = 0x02;
    private int GAME_STATE_TALK                   = 0x03;
    private int GAME_STATE_LOADING                = 0x05;
    private int GAME_STATE_PAUSED                 = 0x06;
    private int GAME_STATE_LEVELUP                = 0x07;
    private int GAME_STATE_STARTUP                = 0x08;
    private int GAME_STATE_MAIN_MENU              = 0x09;
    private int GAME_STATE_DEAD                   = 0x0a;
    private int GAME_STATE_ENDING                 = 0x0b;
    private int GAME_STATE_MENU                   = 0x0d;
    private int SHOP_NONE                         = 0x00;
    private int SHOP_BUY                          = 0x01;
    private int SHOP_SELL                         = 0x02;

    private DungeonMap dungeonMap                 = null;
    private Creature selectedCreature             = null;
    private Merchant selectedMerchant             = null;
    private Item selectedItem                     = null;
    private Item selectedInventoryItem            = null;
    private Item pickedInventoryItem              = null;

    private Player player;
    private float heading;
    private float yrot;
    private float dyrot;
    private float inventoryOffset;
    private float shopOffset;

    private List<Item> items                      = new ArrayList<>();
    private float pickedItemX;
    private float pickedItemY;
    boolean isSelectOnTouchUp                     = false;
    private long touchDownTime;
    private float lastTapX, lastTapY;

    private int currentGameState;
    private int shopSelectionType;
    private int noKeys;
    private boolean isTouchDown;
    private boolean isShowInventory;
    private boolean isShowShop;
    private boolean isLevelTransition;

    /**
     * Releases are ignored on pause, menu, loading, ending, startup and main-menu screens.
     * Ignoring them leaves the press state as it was.
     */
    public void onTouchUp(float x, float y) {
        synchronized(this) {
            if (currentGameState == GAME_STATE_PAUSED) return;
            if (currentGameState == GAME_STATE_MENU) return;
            if (currentGameState == GAME_STATE_LOADING) return;
            if (currentGameState == GAME_STATE_ENDING) return;
            if (currentGameState == GAME_STATE_STARTUP) return;
            if (currentGameState == GAME_STATE_MAIN_MENU) return;

            isTouchDown = false;
            touchDownTime = 0;

            // Every matching drop zone below is applied in turn, so a point where zones overlap
            // triggers more than one swap. Overlap can happen at equal edges or where rectangles
            // share ground, for example (160,32)-(192,64) lies inside the zone for slot 3.
            if (isShowInventory && pickedInventoryItem != null) {
                // Only swap inventory items from the inventory screen
                if ((y > 224) && (y < 288)) {
                    // The inventory row is 64 pixels per slot, scrolled by inventoryOffset. For
                    // example, x = 200 with an offset of 8 gives (200 - 8) / 64 = 3. A result
                    // below 0 or past the last slot is passed on to swapInventoryItem unchecked.
                    int index = (int) ((x - inventoryOffset) / 64);
                    player.swapInventoryItem(pickedInventoryItem, index);
                }

                // Move the item to equipment slots
                if ((x > 160) && (x < 192) && (y > 0) && (y < 32)) {
                    player.swapEquipment(pickedInventoryItem, 5);
                }
                if ((x > 128) && (x < 160) && (y > 32) && (y < 64)) {
                    player.swapEquipment(pickedInventoryItem, 6);
                }
                if ((x > 192) && (x < 256) && (y > 0) && (y < 64)) {
                    player.swapEquipment(pickedInventoryItem, 0);
                }
                if ((x > 256) && (x < 320) && (y > 0) && (y < 64)) {
                    player.swapEquipment(pickedInventoryItem, 2);
                }
                if ((x > 128) && (x < 192) && (y > 64) && (y < 128)) {
                    player.swapEquipment(pickedInventoryItem, 3);
                }
                if ((x > 192) && (x < 256) && (y > 64) && (y < 128)) {
                    player.swapEquipment(pickedInventoryItem, 1);
                }
                if ((x > 256) && (x < 320) && (y > 64) && (y < 128)) {
                    player.swapEquipment(pickedInventoryItem, 4);
                }

                // Move the item to item shortcuts
                if ((x > 96) && (x < 128) && (y > 304) && (y < 336)) {     // Quick slot 1
                    player.swapQuickSlot(pickedInventoryItem, 0);
                }
                if ((x > 128) && (x < 160) && (y > 304) && (y < 336)) {     // Quick slot 2
                    player.swapQuickSlot(pickedInventoryItem, 1);
                }
                if ((x > 160) && (x < 192) && (y > 304) && (y < 336)) {     // Quick slot 3
                    player.swapQuickSlot(pickedInventoryItem, 2);
                }
                if ((x > 192) && (x < 224) && (y > 304) && (y < 336)) {     // Quick slot 4
                    player.swapQuickSlot(pickedInventoryItem, 3);
                }

                // Clean up
                pickedInventoryItem = null;
                selectedInventoryItem = null;
                shopSelectionType = SHOP_NONE;
            }
            else if (isShowInventory) {
                // Show usage information about inventory items (only on Inventory Screen)
                if ((y > 224) && (y < 288)) {
                    // The inventory row selects only on a release flagged by isSelectOnTouchUp.
                    // Equipment and quick slots below select on any release inside them.
                    if (isSelectOnTouchUp) {
                        int index = (int) ((x - inventoryOffset) / 64);
                        if (player.isInventoryItem(index)) {
                            selectedInventoryItem = player.getInventoryItem(index);
                        }
                        else {
                            selectedInventoryItem = null;
                        }
                    }
                }

                // Show information about equipment (Inventory Screen)
                if ((x > 160) && (x < 192) && (y > 0) && (y < 32)) {
                    if (player.isEquipment(5)) {
                        selectedInventoryItem = player.getEquipment(5);
                    }
                    else {
                        selectedInventoryItem = null;
                    }
                }
                if ((x > 128) && (x < 160) && (y > 32) && (y < 64)) {
                    if (player.isEquipment(6)) {
                        selectedInventoryItem = player.getEquipment(6);
                    }
                    else {
                        selectedInventoryItem = null;
                    }
                }
                if ((x > 192) && (x < 256) && (y > 0) && (y < 64)) {
                    if (player.isEquipment(0)) {
                        selectedInventoryItem = player.getEquipment(0);
                    }
                    else {
                        selectedInventoryItem = null;
                    }
                }
                if ((x > 256) && (x < 320) && (y > 0) && (y < 64)) {
                    if (player.isEquipment(2)) {
                        selectedInventoryItem = player.getEquipment(2);
                    }
                    else {
                        selectedInventoryItem = null;
                    }
                }
                if ((x > 128) && (x < 192) && (y > 64) && (y < 128)) {
                    if (player.isEquipment(3)) {
                        selectedInventoryItem = player.getEquipment(3);
                    }
                    else {
                        selectedInventoryItem = null;
                    }
                }
                if ((x > 192) && (x < 256) && (y > 64) && (y < 128)) {
                    if (player.isEquipment(1)) {
                        selectedInventoryItem = player.getEquipment(1);
                    }
                    else {
                        selectedInventoryItem = null;
                    }
                }
                if ((x > 256) && (x < 320) && (y > 64) && (y < 128)) {
                    if (player.isEquipment(4)) {
                        selectedInventoryItem = player.getEquipment(4);
                    }
                    else {
                        selectedInventoryItem = null;
                    }
                }

                // Show information about quickslot items (Inventory Screen)
                if ((x > 96 ) && (x < 128) && (y > 304) && (y < 336)) {     // Quick slot 1
                    if (player.isQuickSlot(0)) {
                        selectedInventoryItem = player.getQuickSlotItem(0);
                    }
                    else {
                        selectedInventoryItem = null;
                    }
                }
                if ((x > 128) && (x < 160) && (y > 304) && (y < 336)) {     // Quick slot 2
                    if (player.isQuickSlot(1)) {
                        selectedInventoryItem = player.getQuickSlotItem(1);
                    }
                    else {
                        selectedInventoryItem = null;
                    }
                }
                if ((x > 160) && (x < 192) && (y > 304) && (y < 336)) {     // Quick slot 3
                    if (player.isQuickSlot(2)) {
                        selectedInventoryItem = player.getQuickSlotItem(2);
                    }
                    else {
                        selectedInventoryItem = null;
                    }
                }
                if ((x > 192 ) && (x < 224) && (y > 304) && (y < 336)) {     // Quick slot 4
                    if (player.isQuickSlot(3)) {
                        selectedInventoryItem = player.getQuickSlotItem(3);
                    }
                    else {
                        selectedInventoryItem = null;
                    }
                }
            }
            // This check runs after the inventory branch, not as an else of it. A dropped item is
            // cleared either way, so pickedInventoryItem is null here unless the shop screen is
            // the one in use.
            if (isShowShop && pickedInventoryItem != null) {
                // Only swap inventory items from the shop screen
                if ( (y > 224) && (y < 288) ) {
                    // An item picked from the player's own bag has an inventory index, so dropping
                    // it on the inventory row only reorders it. An item with no index came from
                    // the merchant row and is bought instead.
                    if (player.getInventoryIndex(pickedInventoryItem) != -1) {
                        int index = (int) ((x - inventoryOffset) / 64);
                        player.swapInventoryItem(pickedInventoryItem, index);
                    }
                    // Buy the item from the selected merchant
                    else {
                        // A purchase goes through only if the gold covers the buy price and
                        // addInventoryItem reports success. Gold is taken and the merchant loses
                        // the item only after the add succeeds, so a full bag costs nothing.
                        if (pickedInventoryItem.getBuyPrice() <= player.getGold()) {
                            if (player.addInventoryItem(pickedInventoryItem)) {
                                player.removeGold(pickedInventoryItem.getBuyPrice());
                                selectedMerchant.removeInventoryItem(pickedInventoryItem);
                            }
                        }
                    }
                }
                if ( (y > 64) && (y < 128) ) {
                    if (selectedMerchant != null) {
                        // The merchant row works the same way in the other direction. An item the
                        // merchant already holds is reordered, using shopOffset rather than
                        // inventoryOffset, and any other item is sold for its sell price.
                        if (selectedMerchant.getInventoryIndex(pickedInventoryItem) != -1) {
                            int index = (int) ((x - shopOffset) / 64);
                            selectedMerchant.swapInventoryItem(pickedInventoryItem, index);
                        }
                        // Sell the item to the merchant
                        else {
                            // When an item is sold, the merchant gains it and the player's gold
                            // goes up before the item leaves the player's bag.
                            selectedMerchant.addInventoryItem(pickedInventoryItem);
                            player.addGold(pickedInventoryItem.getSellPrice());
                            player.removeInventoryItem(pickedInventoryItem);
                        }
                    }
                }
                // Clean up
                pickedInventoryItem = null;
                selectedInventoryItem = null;
                shopSelectionType = SHOP_NONE;
            }
            else if (isShowShop) {
                if ( (y > 224) && (y < 288) ) {
                    // Show information about player inventory items to sell (Shop Screen)
                    if (isSelectOnTouchUp) {
                        int index = (int) ((x - inventoryOffset) / 64);
                        if (player.isInventoryItem(index)) {
                            selectedInventoryItem = player.getInventoryItem(index);
                            shopSelectionType = SHOP_SELL;
                        }
                        else {
                            selectedInventoryItem = null;
                            shopSelectionType = SHOP_NONE;
                        }
                    }
                }
                // The merchant row selects only when a merchant is set and the release is flagged
                // for selection. The shop mode records whether the shown item would be bought or
                // sold.
                if ( (y > 64) && (y < 128) && (selectedMerchant != null) && isSelectOnTouchUp) {
                    // Show information about merchant inventory (Shop Screen)
                    int index = (int) ((x - shopOffset) / 64);
                    if (selectedMerchant.isInventoryItem(index)) {
                        selectedInventoryItem = selectedMerchant.getInventoryItem(index);
                        shopSelectionType = SHOP_BUY;
                    }
                    else {
                        selectedInventoryItem = null;
                        shopSelectionType = SHOP_NONE;
                    }
                }
            }
            // Item pickup button selection
            else if (currentGameState == GAME_STATE_PICKUP) {
                if ((x > 100) && (x < 160) && (y > 100) && (y < 132)) {
                    pickupItem();
                }
                if ((x > 180) && (x < 240) && (y > 100) && (y < 132)) {
                    cancelPickup();
                }
            }
            else if (currentGameState == GAME_STATE_MERCHANT) {
                if ((x > 100) && (x < 160) && (y > 100) && (y < 132)) {
                    shopMerchant();
                }
                if ((x > 180) && (x < 240) && (y > 100) && (y < 132)) {
                    cancelShop();
                }
            }
            else if (currentGameState == GAME_STATE_TALK);
            else if (currentGameState == GAME_STATE_LEVELUP);
            else if (!isShowInventory && !isShowShop) {
                // World picking applies only above y = 272, which keeps taps on the lower
                // interface from selecting objects. pickSelectedObject returns 1 for a creature, 2
                // for a merchant or 3 for an item.
                if (y < 272) {
                    switch (pickSelectedObject(getSelectCreature(x, y), getSelectMerchant(x, y), getSelectItem(x, y))) {
                        case 1:
                            selectCreature(x, y);
                            break;
                        case 2:
                            selectMerchant(x, y);
                            break;
                        case 3:
                            selectItem(x, y);
                            break;
                        default:
                            break;
                    }
                    isTouchDown = false;
                    touchDownTime = 0;
                }
                if (selectedCreature != null) {
                    // The close box is centred on x = 160 and stretches 5 pixels per name
                    // character each side. For example, an 8-letter name covers x from 120 to 200
                    // within y 15 to 35.
                    float boxWidth = selectedCreature.getName().length() * 5;
                    // Check if the (X) was clicked
                    if ((x > 160 - boxWidth) && (x < boxWidth + 160) && (y > 15) && (y < 35)) {
                        selectedCreature.setIsSelected(false);
                        selectedCreature = null;
                    }
                }
            }
            // The select flag lasts for one release only and is cleared whatever branch ran.
            isSelectOnTouchUp = false;
        }
    }

    /*
     * Called when the user touches the screen. A long press on the inventory or shop screen picks up the item under it.
     */
    public void onTouchDown(float x, float y) {
        synchronized(this) {

            // The distance from the last tap is measured before any state check, so it reflects
            // the raw touch position even when the state then returns early.
            float deltaX = Math.abs(lastTapX - x);
            float deltaY = Math.abs(lastTapY - y);

            if (currentGameState == GAME_STATE_ENDING) {
                touchDownTime = 0;
                isTouchDown = false;
                return;
            }
            if (currentGameState == GAME_STATE_DEAD) {
                touchDownTime = 0;
                isTouchDown = false;
                return;
            }
            if (currentGameState == GAME_STATE_TALK) {
                touchDownTime = 0;
                isTouchDown = false;
                return;
            }
            if (currentGameState == GAME_STATE_PAUSED) {
                touchDownTime = 0;
                isTouchDown = false;
                return;
            }
            if (currentGameState == GAME_STATE_MENU) {
                touchDownTime = 0;
                isTouchDown = false;
                return;
            }
            if (currentGameState == GAME_STATE_LEVELUP) {
                touchDownTime = 0;
                isTouchDown = false;
                return;
            }
            // A press that lands more than 20 pixels from the last tap on either axis starts over,
            // clearing the held time, so a drag cannot pick up an item.
            if ((deltaX > 20) || (deltaY > 20)) {
                touchDownTime = 0;
                isTouchDown = false;
                return;
            }

            // Picking up needs the press to have been held for over 250 before this call; only
            // rows above 352 can pick. The counters are reset afterwards so one long press picks
            // only once.
            if (isShowInventory && (touchDownTime > 250) && (y < 352)) {

                // Mark the tapped item if it is over inventory location
                if ((y > 224) && (y < 288)) {
                    int index = (int) ((x - inventoryOffset) / 64);
                    if (player.isInventoryItem(index)) {
                        pickedInventoryItem = player.getInventoryItem(index);
                    } else {
                        pickedInventoryItem = null;
                    }
                    pickedItemX = x;
                    pickedItemY = y;
                }

                // Mark the tapped item if it is over equipment location (Inventory Screen)
                if ((x > 160) && (x < 192) && (y > 0) && (y < 32)) {
                    if (player.isEquipment(5)) {
                        pickedInventoryItem = player.getEquipment(5);
                    } else {
                        pickedInventoryItem = null;
                    }
                }
                if ((x > 128) && (x < 160) && (y > 32) && (y < 64)) {
                    if (player.isEquipment(6)) {
                        pickedInventoryItem = player.getEquipment(6);
                    } else {
                        pickedInventoryItem = null;
                    }
                }
                if ((x > 192) && (x < 256) && (y > 0) && (y < 64)) {
                    if (player.isEquipment(0)) {
                        pickedInventoryItem = player.getEquipment(0);
                    } else {
                        pickedInventoryItem = null;
                    }
                }
                if ((x > 256) && (x < 320) && (y > 0) && (y < 64)) {
                    if (player.isEquipment(2)) {
                        pickedInventoryItem = player.getEquipment(2);
                    } else {
                        pickedInventoryItem = null;
                    }
                }
                if ((x > 128) && (x < 192) && (y > 64) && (y < 128)) {
                    if (player.isEquipment(3)) {
                        pickedInventoryItem = player.getEquipment(3);
                    } else {
                        pickedInventoryItem = null;
                    }
                }
                if ((x > 192) && (x < 256) && (y > 64) && (y < 128)) {
                    if (player.isEquipment(1)) {
                        pickedInventoryItem = player.getEquipment(1);
                    } else {
                        pickedInventoryItem = null;
                    }
                }
                if ((x > 256) && (x < 320) && (y > 64) && (y < 128)) {
                    if (player.isEquipment(4)) {
                        pickedInventoryItem = player.getEquipment(4);
                    } else {
                        pickedInventoryItem = null;
                    }
                }

                // Mark the tapped item if it is over quickslot location (Inventory Screen)
                if ((x > 96) && (x < 128) && (y > 304) && (y < 336)) {     // Quick slot 1
                    if (player.isQuickSlot(0)) {
                        pickedInventoryItem = player.getQuickSlotItem(0);
                    } else {
                        pickedInventoryItem = null;
                    }
                }
                if ((x > 128) && (x < 160) && (y > 304) && (y < 336)) {     // Quick slot 2
                    if (player.isQuickSlot(1)) {
                        pickedInventoryItem = player.getQuickSlotItem(1);
                    } else {
                        pickedInventoryItem = null;
                    }
                }
                if ((x > 160) && (x < 192) && (y > 304) && (y < 336)) {     // Quick slot 3
                    if (player.isQuickSlot(2)) {
                        pickedInventoryItem = player.getQuickSlotItem(2);
                    } else {
                        pickedInventoryItem = null;
                    }
                }
                if ((x > 192) && (x < 224) && (y > 304) && (y < 336)) {     // Quick slot 4
                    if (player.isQuickSlot(3)) {
                        pickedInventoryItem = player.getQuickSlotItem(3);
                    } else {
                        pickedInventoryItem = null;
                    }
                }
                touchDownTime = 0;
                isTouchDown = false;
            }
            else if (isShowShop && (touchDownTime > 250) && (y < 352)) {
                // Mark the tapped item if it is over inventory location (Shop Screen)
                if ((y > 224) && (y < 288)) {
                    int index = (int) ((x - inventoryOffset) / 64);
                    if (player.isInventoryItem(index)) {
                        pickedInventoryItem = player.getInventoryItem(index);
                    } else {
                        pickedInventoryItem = null;
                    }
                    pickedItemX = x;
                    pickedItemY = y;
                }
                // Mark the tapped item if it is over merchant location (Shop Screen)
                if ((y > 64) && (y < 128)) {
                    int index = (int) ((x - shopOffset) / 64);
                    if (selectedMerchant != null) {
                        if (selectedMerchant.isInventoryItem(index)) {
                            pickedInventoryItem = selectedMerchant.getInventoryItem(index);
                        } else {
                            pickedInventoryItem = null;
                        }
                        pickedItemX = x;
                        pickedItemY = y;
                    }
                }
            }
        }
    }

    /**
     * This is run from the pickup dialog's confirm button. It moves selectedItem from the world
     * list into the player's quick slots or inventory.
     */
    public void pickupItem() {

        // Always need a reference to an item.
        if (selectedItem == null) {
            cancelPickup();
            return;
        }

        // Try to add potions, keys and traps to the player's quickslots. This should always default to
        // a quickslot if available.
        if (selectedItem.isPotion() || selectedItem.isKey() || selectedItem.isTrapkit()) {
            for (int i = 0; i < 4; i++) {
                if (!player.isQuickSlot(i)) {
                    // The chest flag is cleared before the item enters the player's possession, so
                    // it no longer counts as a chest.
                    selectedItem.setIsChest(false);
                    player.addQuickSlot(selectedItem, i);
                    items.remove(selectedItem);
                    cancelPickup();
                    return;
                }
            }
        }

        // Add items to the player's inventory, by first seeking an empty slot and otherwise, continue.
        for (int i = 0; i < 40; i++) {
            if (!player.isInventoryItem(i)) {
                selectedItem.setIsChest(false);
                player.addInventoryItem(selectedItem, i);
                items.remove(selectedItem);
                break;
            }
        }

        // Cleanup
        cancelPickup();
    }

    /**
     * This always returns to exploring and clears any pending press, even when no item was
     * selected.
     */
    public void cancelPickup() {
        if (selectedItem != null) {
            selectedItem.setIsSelected(false);
            selectedItem = null;
        }
        currentGameState = GAME_STATE_EXPLORE;
        this.touchDownTime = 0;
        this.isTouchDown = false;
    }

    /**
     * With no merchant selected, this falls back to cancelling, which returns to exploring,
     * instead of opening an empty shop.
     */
    public void shopMerchant() {
        if (selectedMerchant == null) {
            cancelShop();
        }
        else {
            onShowShop();
        }
    }

    /**
     * This deselects the merchant so it is not drawn as selected, then returns to exploring and
     * clears any pending press.
     */
    public void cancelShop() {
        if (selectedMerchant != null) {
            selectedMerchant.setIsSelected(false);
            selectedMerchant = null;
        }
        currentGameState = GAME_STATE_EXPLORE;
        this.touchDownTime = 0;
        this.isTouchDown = false;
    }

    /**
     * Turning is ignored until a map and a player exist, during a level change, and in any state
     * that is not gameplay.
     */
    public void moveLeft() {
        if (dungeonMap == null) return;
        if (player == null) return;
        if (isLevelTransition) return;
        if (currentGameState == GAME_STATE_ENDING) return;
        if (currentGameState == GAME_STATE_DEAD) return;
        if (currentGameState == GAME_STATE_PAUSED) return;
        if (currentGameState == GAME_STATE_MENU) return;
        if (currentGameState == GAME_STATE_LOADING) return;
        if (currentGameState == GAME_STATE_STARTUP) return;
        if (currentGameState == GAME_STATE_MAIN_MENU) return;

        // noKeys is counted up only while it is zero or more, so a negative value stays the same.
        if (noKeys >= 0) ++noKeys;
        player.turnLeft();
        // The turn is set up as a 90-degree rotation starting from the new facing angle. yrot
        // starts at the heading and dyrot holds the remaining sweep.
        heading = player.getFacingDirection().getAngle();
        yrot = heading;
        dyrot = 90;
    }

}
