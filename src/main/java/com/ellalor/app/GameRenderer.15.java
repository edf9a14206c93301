package com.ellalor.app;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import java.lang.reflect.Field;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer that holds one texture handle per image field; each field stays at -1 until
 * loadGameTextures has given it a handle.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
  /**
   * -1 is the "not loaded" marker that every "< 0" check in loadGameTextures tests for. A new
   * image field needs the same -1 start, or its load step will be skipped.
   */
  private int IMAGE_TITLE = -1;
  private int IMAGE_ARROW_UP = -1;
  private int IMAGE_ARROW_DOWN = -1;
  private int IMAGE_ARROW_LEFT = -1;
  private int IMAGE_ARROW_RIGHT = -1;
  private int IMAGE_ARROW_TURN_LEFT = -1;
  private int IMAGE_ARROW_TURN_RIGHT = -1;
  private int IMAGE_CYCLE_UP = -1;
  private int IMAGE_EXP_BAR = -1;
  private int IMAGE_TARGET = -1;
  private int IMAGE_TARGET_FRIENDLY = -1;
  private int IMAGE_TARGET_ITEM = -1;
  private int IMAGE_SHADOW = -1;
  private int IMAGE_DAMAGED = -1;
  private int IMAGE_CHAT_BOX = -1;
  private int IMAGE_ATTACK_BUTTON_1 = -1;
  private int IMAGE_ATTACK_BUTTON_2 = -1;
  private int IMAGE_BUTTON_TAKE = -1;
  private int IMAGE_BUTTON_LEAVE = -1;
  private int IMAGE_BUTTON_USE = -1;
  private int IMAGE_BUTTON_DROP = -1;
  private int IMAGE_BUTTON_BUY = -1;
  private int IMAGE_BUTTON_SELL = -1;
  private int IMAGE_BUTTON_SHOP = -1;
  private int IMAGE_BUTTON_OK = -1;
  private int IMAGE_BUTTON_GROUP_SORT = -1;
  private int IMAGE_SLOT = -1;
  private int IMAGE_QUICKSLOT = -1;
  private int IMAGE_PORTRAIT = -1;
  private int IMAGE_INTERFACE_FRAME = -1;
  private int IMAGE_HEALTH_MANA = -1;
  private int IMAGE_SLOT_HEAD = -1;
  private int IMAGE_SLOT_CHEST = -1;
  private int IMAGE_SLOT_NECK = -1;
  private int IMAGE_SLOT_MAIN_HAND = -1;
  private int IMAGE_SLOT_OFF_HAND = -1;
  private int IMAGE_SLOT_RING = -1;
  private int IMAGE_SKILL_EMPTY = -1;
  private int IMAGE_SKILL_AXE = -1;
  private int IMAGE_SKILL_BERSERK = -1;
  private int IMAGE_SKILL_BLAST = -1;
  private int IMAGE_SKILL_BLIZZARD = -1;
  private int IMAGE_SKILL_BOW = -1;
  private int IMAGE_SKILL_CHARGE = -1;
  private int IMAGE_SKILL_CIRCLE_OF_FIRE = -1;
  private int IMAGE_SKILL_CLOTH = -1;
  private int IMAGE_SKILL_ELECTROCUTE = -1;
  private int IMAGE_SKILL_FIRE_ARROW = -1;
  private int IMAGE_SKILL_FIREBALL = -1;
  private int IMAGE_SKILL_FROST = -1;
  private int IMAGE_SKILL_FROZEN_ARMOR = -1;
  private int IMAGE_SKILL_GROWTH = -1;
  private int IMAGE_SKILL_HEALTH_REGEN = -1;
  private int IMAGE_SKILL_HEALTH = -1;
  private int IMAGE_SKILL_HOLY_STRIKE = -1;
  private int IMAGE_SKILL_ICE_BOLT = -1;
  private int IMAGE_SKILL_LAY_HANDS = -1;
  private int IMAGE_SKILL_LEATHER = -1;
  private int IMAGE_SKILL_LIGHTNING_ARC = -1;
  private int IMAGE_SKILL_MANA_REGEN = -1;
  private int IMAGE_SKILL_MANA = -1;
  private int IMAGE_SKILL_MEND_WOUNDS = -1;
  private int IMAGE_SKILL_MIRACLE = -1;
  private int IMAGE_SKILL_MULTI_SHOT = -1;
  private int IMAGE_SKILL_OVERLOAD = -1;
  private int IMAGE_SKILL_PLATE = -1;
  private int IMAGE_SKILL_SCALE = -1;
  private int IMAGE_SKILL_SHIELD_WALL = -1;
  private int IMAGE_SKILL_STAFF = -1;
  private int IMAGE_SKILL_SWORD = -1;
  private int IMAGE_LEVELUP = -1;
  private int IMAGE_PLUS = -1;
  private int IMAGE_MINUS = -1;
  private int IMAGE_STATUS_BLIND = -1;
  private int IMAGE_STATUS_INFECTED = -1;
  private int IMAGE_STATUS_PARALYZED = -1;
  private int IMAGE_STATUS_POSSESSED = -1;
  private int IMAGE_STATUS_SLOW = -1;
  private int IMAGE_STATUS_STUNNED = -1;
  private int IMAGE_ITEM_ARMOR_LEATHER = -1;
  private int IMAGE_ITEM_ARMOR_PLATE = -1;
  private int IMAGE_ITEM_ARMOR_ROBE = -1;
  
  /**
   * Decodes each drawable and turns it into a texture, but only for fields still below zero.
   * Calling it again reloads only the missing images and keeps handles already set. If a load
   * leaves a field negative, the next call tries that image again. It takes the GL10 passed to the
   * renderer, so it belongs on the thread that owns that GL context.
   */
  private void loadGameTextures(GL10 gl) {
    // One Options object is shared by every decode below. Any flag set on it here applies to all
    // images.
    BitmapFactory.Options opts = new BitmapFactory.Options();
    // Disable bitmap scaling, set by reflection since the field may not exist.
    try {
      // getField finds public fields only, so the lookup depends on inScaled being public.
      Field f = opts.getClass().getField("inScaled");
      // With inScaled false, the decoded bitmap keeps the pixel size of the resource and is not
      // scaled to the screen density.
      f.setBoolean(opts, false);
    } catch (Throwable ex) {
      // Field not available; keep the default options.
    }
    
    // This is the only load that passes a third argument, true, to loadTextureFromBitmap. Any
    // other image that needs the same handling must pass it too.
    if (IMAGE_COMPASS < 0)
      IMAGE_COMPASS = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.compass, opts), true);
    // Each step has the same shape: check the field, decode with the shared opts, store the
    // handle. A new image should follow this pattern and get its own -1 field.
    if (IMAGE_TITLE < 0)
      IMAGE_TITLE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.title, opts));
    if (IMAGE_TARGET < 0)
      IMAGE_TARGET = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.target, opts));
    if (IMAGE_TARGET_FRIENDLY < 0)
      IMAGE_TARGET_FRIENDLY = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.target_friendly, opts));
    if (IMAGE_TARGET_ITEM < 0)
      IMAGE_TARGET_ITEM = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.target_item, opts));
    if (IMAGE_SHADOW < 0)
      IMAGE_SHADOW = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.shadow, opts));
    if (IMAGE_DAMAGED < 0)
      IMAGE_DAMAGED = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.damaged, opts));
    if (IMAGE_CHAT_BOX < 0)
      IMAGE_CHAT_BOX = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_box, opts));
    if (IMAGE_BUTTON_TAKE < 0)
      IMAGE_BUTTON_TAKE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_take, opts));
    if (IMAGE_BUTTON_LEAVE < 0)
      IMAGE_BUTTON_LEAVE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_leave, opts));
    if (IMAGE_BUTTON_USE < 0)
      IMAGE_BUTTON_USE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_use, opts));
    if (IMAGE_BUTTON_DROP < 0)
      IMAGE_BUTTON_DROP = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_drop, opts));
    if (IMAGE_BUTTON_BUY < 0)
      IMAGE_BUTTON_BUY = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_buy, opts));
    if (IMAGE_BUTTON_SELL < 0)
      IMAGE_BUTTON_SELL = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_sell, opts));
    if (IMAGE_BUTTON_SHOP < 0)
      IMAGE_BUTTON_SHOP = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_shop, opts));
    if (IMAGE_BUTTON_OK < 0)
      IMAGE_BUTTON_OK = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_ok, opts));
    if (IMAGE_BUTTON_GROUP_SORT < 0)
      IMAGE_BUTTON_GROUP_SORT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_group_sort, opts));
    // These fields are checked and loaded in a different order from the one they are declared in.
    // Each step checks only its own field, so moving a step changes load order but not which
    // images get loaded.
    if (IMAGE_ARROW_UP < 0)
      IMAGE_ARROW_UP = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_up, opts));
    if (IMAGE_ARROW_DOWN < 0)
      IMAGE_ARROW_DOWN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_down, opts));
    if (IMAGE_ARROW_LEFT < 0)
      IMAGE_ARROW_LEFT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_left, opts));
    if (IMAGE_ARROW_RIGHT < 0)
      IMAGE_ARROW_RIGHT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_right, opts));
    if (IMAGE_ARROW_TURN_LEFT < 0)
      IMAGE_ARROW_TURN_LEFT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_turn_left, opts));
    if (IMAGE_ARROW_TURN_RIGHT < 0)
      IMAGE_ARROW_TURN_RIGHT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_turn_right, opts));
    if (IMAGE_CYCLE_UP < 0)
      IMAGE_CYCLE_UP = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cycle_up, opts));
    if (IMAGE_EXP_BAR < 0)
      IMAGE_EXP_BAR = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.exp_bar, opts));
    if (IMAGE_ATTACK_BUTTON_1 < 0)
      IMAGE_ATTACK_BUTTON_1 = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attack_button_1, opts));
    if (IMAGE_ATTACK_BUTTON_2 < 0)
      IMAGE_ATTACK_BUTTON_2 = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attack_button_2, opts));
    if (IMAGE_SLOT < 0)
      IMAGE_SLOT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.slot, opts));
    if (IMAGE_QUICKSLOT < 0)
      IMAGE_QUICKSLOT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.quick_slot, opts));
    if (IMAGE_PORTRAIT < 0)
      IMAGE_PORTRAIT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait, opts));
    if (IMAGE_HEALTH_MANA < 0)
      IMAGE_HEALTH_MANA = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.health_mana_bar, opts));
    if (IMAGE_INTERFACE_FRAME < 0)
      IMAGE_INTERFACE_FRAME = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.interface_frame, opts));
    // The equipment slot images load here, separate from the plain slot and quick slot images
    // above.
    if (IMAGE_SLOT_HEAD < 0)
      IMAGE_SLOT_HEAD = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.slot_head, opts));
    if (IMAGE_SLOT_CHEST < 0)
      IMAGE_SLOT_CHEST = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.slot_chest, opts));
    if (IMAGE_SLOT_NECK < 0)
      IMAGE_SLOT_NECK = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.slot_neck, opts));
    if (IMAGE_SLOT_MAIN_HAND < 0)
      IMAGE_SLOT_MAIN_HAND = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.slot_main_hand, opts));
    if (IMAGE_SLOT_OFF_HAND < 0)
      IMAGE_SLOT_OFF_HAND = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.slot_off_hand, opts));
    if (IMAGE_SLOT_RING < 0)
      IMAGE_SLOT_RING = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.slot_ring, opts));
    // The skill icons start with the empty-skill image and then run in alphabetical order. Keeping
    // that order makes a missing icon easy to spot.
    if (IMAGE_SKILL_EMPTY < 0)
      IMAGE_SKILL_EMPTY = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_empty, opts));
    if (IMAGE_SKILL_AXE < 0)
      IMAGE_SKILL_AXE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_axe, opts));
    if (IMAGE_SKILL_BERSERK < 0)
      IMAGE_SKILL_BERSERK = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_berserk, opts));
    if (IMAGE_SKILL_BLAST < 0)
      IMAGE_SKILL_BLAST = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_blast, opts));
    if (IMAGE_SKILL_BLIZZARD < 0)
      IMAGE_SKILL_BLIZZARD = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_blizzard, opts));
    if (IMAGE_SKILL_BOW < 0)
      IMAGE_SKILL_BOW = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_bow, opts));
    if (IMAGE_SKILL_CHARGE < 0)
      IMAGE_SKILL_CHARGE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_charge, opts));
    if (IMAGE_SKILL_CIRCLE_OF_FIRE < 0)
      IMAGE_SKILL_CIRCLE_OF_FIRE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_circle_of_fire, opts));
    if (IMAGE_SKILL_CLOTH < 0)
      IMAGE_SKILL_CLOTH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_cloth, opts));
    if (IMAGE_SKILL_ELECTROCUTE < 0)
      IMAGE_SKILL_ELECTROCUTE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_electrocute, opts));
    if (IMAGE_SKILL_FIRE_ARROW < 0)
      IMAGE_SKILL_FIRE_ARROW = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_fire_arrow, opts));
    if (IMAGE_SKILL_FIREBALL < 0)
      IMAGE_SKILL_FIREBALL = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_fireball, opts));
    if (IMAGE_SKILL_FROST < 0)
      IMAGE_SKILL_FROST = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_frost, opts));
    if (IMAGE_SKILL_FROZEN_ARMOR < 0)
      IMAGE_SKILL_FROZEN_ARMOR = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_frozen_armor, opts));
    if (IMAGE_SKILL_GROWTH < 0)
      IMAGE_SKILL_GROWTH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_growth, opts));
    if (IMAGE_SKILL_HEALTH_REGEN < 0)
      IMAGE_SKILL_HEALTH_REGEN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_health_regen, opts));
    if (IMAGE_SKILL_HEALTH < 0)
      IMAGE_SKILL_HEALTH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_health, opts));
    if (IMAGE_SKILL_HOLY_STRIKE < 0)
      IMAGE_SKILL_HOLY_STRIKE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_holy_strike, opts));
    if (IMAGE_SKILL_ICE_BOLT < 0)
      IMAGE_SKILL_ICE_BOLT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_ice_bolt, opts));
    if (IMAGE_SKILL_LAY_HANDS < 0)
      IMAGE_SKILL_LAY_HANDS = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_lay_hands, opts));
    if (IMAGE_SKILL_LEATHER < 0)
      IMAGE_SKILL_LEATHER = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_leather, opts));
    if (IMAGE_SKILL_LIGHTNING_ARC < 0)
      IMAGE_SKILL_LIGHTNING_ARC = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_lightning_arc, opts));
    if (IMAGE_SKILL_MANA_REGEN < 0)
      IMAGE_SKILL_MANA_REGEN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_mana_regen, opts));
    if (IMAGE_SKILL_MANA < 0)
      IMAGE_SKILL_MANA = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_mana, opts));
    if (IMAGE_SKILL_MEND_WOUNDS < 0)
      IMAGE_SKILL_MEND_WOUNDS = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_mend_wounds, opts));
    if (IMAGE_SKILL_MIRACLE < 0)
      IMAGE_SKILL_MIRACLE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_miracle, opts));
    if (IMAGE_SKILL_MULTI_SHOT < 0)
      IMAGE_SKILL_MULTI_SHOT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_multi_shot, opts));
    if (IMAGE_SKILL_OVERLOAD < 0)
      IMAGE_SKILL_OVERLOAD = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_overload, opts));
    if (IMAGE_SKILL_PLATE < 0)
      IMAGE_SKILL_PLATE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_plate, opts));
    if (IMAGE_SKILL_SCALE < 0)
      IMAGE_SKILL_SCALE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_scale, opts));
    if (IMAGE_SKILL_SHIELD_WALL < 0)
      IMAGE_SKILL_SHIELD_WALL = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_shield_wall, opts));
    if (IMAGE_SKILL_STAFF < 0)
      IMAGE_SKILL_STAFF = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_staff, opts));
    if (IMAGE_SKILL_SWORD < 0)
      IMAGE_SKILL_SWORD = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_sword, opts));
    if (IMAGE_LEVELUP < 0)
      IMAGE_LEVELUP = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.levelup, opts));
    if (IMAGE_PLUS < 0)
      IMAGE_PLUS = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.plus, opts));
    if (IMAGE_MINUS < 0)
      IMAGE_MINUS = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.minus, opts));
    // The status effect icons load here, one for each status field declared above.
    if (IMAGE_STATUS_BLIND < 0)
      IMAGE_STATUS_BLIND = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.status_blind, opts));
    if (IMAGE_STATUS_INFECTED < 0)
      IMAGE_STATUS_INFECTED = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.status_infected, opts));
    if (IMAGE_STATUS_PARALYZED < 0)
      IMAGE_STATUS_PARALYZED = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.status_paralyzed, opts));
    if (IMAGE_STATUS_POSSESSED < 0)
      IMAGE_STATUS_POSSESSED = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.status_possessed, opts));
    if (IMAGE_STATUS_SLOW < 0)
      IMAGE_STATUS_SLOW = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.status_slow, opts));
    if (IMAGE_STATUS_STUNNED < 0)
      IMAGE_STATUS_STUNNED = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.status_stunned, opts));
    // The item images start here. Some resource names differ from their field names, for example
    // IMAGE_ITEM_AXE_HAND loads axe. Check the drawable name, not the field name, when adding or
    // renaming one.
    if (IMAGE_ITEM_ARMOR_LEATHER < 0)
      IMAGE_ITEM_ARMOR_LEATHER = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.armor_leather, opts));
    if (IMAGE_ITEM_ARMOR_PLATE < 0)
      IMAGE_ITEM_ARMOR_PLATE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.armor_plate, opts));
    if (IMAGE_ITEM_ARMOR_ROBE < 0)
      IMAGE_ITEM_ARMOR_ROBE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.armor_robe, opts));
    if (IMAGE_ITEM_ARMOR_SCALE < 0)
      IMAGE_ITEM_ARMOR_SCALE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.armor_scale, opts));
    if (IMAGE_ITEM_AXE_BATTLE < 0)
      IMAGE_ITEM_AXE_BATTLE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.axe_battle, opts));
    if (IMAGE_ITEM_AXE_CRESCENT < 0)
      IMAGE_ITEM_AXE_CRESCENT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.axe_crescent, opts));
    if (IMAGE_ITEM_AXE_HAND < 0)
      IMAGE_ITEM_AXE_HAND = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.axe, opts));
    if (IMAGE_ITEM_BOW_LONG < 0)
      IMAGE_ITEM_BOW_LONG = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.bow_long, opts));
    if (IMAGE_ITEM_BOW_SHORT < 0)
      IMAGE_ITEM_BOW_SHORT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.bow_short, opts));
    if (IMAGE_ITEM_HELMET_BARBUTE < 0)
      IMAGE_ITEM_HELMET_BARBUTE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.helmet_barbute, opts));
    if (IMAGE_ITEM_HELMET_CROWN < 0)
      IMAGE_ITEM_HELMET_CROWN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.helmet_crown, opts));
    if (IMAGE_ITEM_HELMET_LEATHER < 0)
      IMAGE_ITEM_HELMET_LEATHER = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.helmet_leather, opts));
    if (IMAGE_ITEM_HELMET_SKULLCAP < 0)
      IMAGE_ITEM_HELMET_SKULLCAP = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.helmet_skullcap, opts));
    // The amulet and ring fields load the jewel_amulet and jewel_ring drawables.
    if (IMAGE_ITEM_AMULET < 0)
      IMAGE_ITEM_AMULET = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.jewel_amulet, opts));
    if (IMAGE_ITEM_RING < 0)
      IMAGE_ITEM_RING = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.jewel_ring, opts));
    if (IMAGE_ITEM_POTION_BLACK < 0)
      IMAGE_ITEM_POTION_BLACK = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.potion_black, opts));
    if (IMAGE_ITEM_POTION_BLUE < 0)
      IMAGE_ITEM_POTION_BLUE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.potion_blue, opts));
    if (IMAGE_ITEM_POTION_CLEAR < 0)
      IMAGE_ITEM_POTION_CLEAR = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.potion_clear, opts));
    if (IMAGE_ITEM_POTION_GOLD < 0)
      IMAGE_ITEM_POTION_GOLD = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.potion_gold, opts));
    if (IMAGE_ITEM_POTION_GREEN < 0)
      IMAGE_ITEM_POTION_GREEN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.potion_green, opts));
    if (IMAGE_ITEM_POTION_GREY < 0)
      IMAGE_ITEM_POTION_GREY = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.potion_grey, opts));
    if (IMAGE_ITEM_POTION_HOT_PINK < 0)
      IMAGE_ITEM_POTION_HOT_PINK = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.potion_hot_pink, opts));
    if (IMAGE_ITEM_POTION_MAGENTA < 0)
      IMAGE_ITEM_POTION_MAGENTA = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.potion_magenta, opts));
    if (IMAGE_ITEM_POTION_ORANGE < 0)
      IMAGE_ITEM_POTION_ORANGE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.potion_orange, opts));
    if (IMAGE_ITEM_POTION_RED < 0)
      IMAGE_ITEM_POTION_RED = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.potion_red, opts));
    if (IMAGE_ITEM_POTION_TEAL < 0)
      IMAGE_ITEM_POTION_TEAL = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.potion_teal, opts));
    if (IMAGE_ITEM_POTION_VIOLET < 0)
      IMAGE_ITEM_POTION_VIOLET = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.potion_violet, opts));
    if (IMAGE_ITEM_POTION_WHITE < 0)
      IMAGE_ITEM_POTION_WHITE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.potion_white, opts));
    // IMAGE_ITEM_KEY loads the key_gold drawable.
    if (IMAGE_ITEM_KEY < 0)
      IMAGE_ITEM_KEY = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.key_gold, opts));
    if (IMAGE_ITEM_TRAPKIT < 0)
      IMAGE_ITEM_TRAPKIT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.trapkit, opts));
    if (IMAGE_ITEM_SHIELD_EDGED < 0)
      IMAGE_ITEM_SHIELD_EDGED = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.shield_edged, opts));
    if (IMAGE_ITEM_SHIELD_ROUND < 0)
      IMAGE_ITEM_SHIELD_ROUND = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.shield_round, opts));
    if (IMAGE_ITEM_STAFF_MAGE < 0)
      IMAGE_ITEM_STAFF_MAGE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.staff_mage, opts));
    if (IMAGE_ITEM_STAFF_WOOD < 0)
      IMAGE_ITEM_STAFF_WOOD = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.staff_wood, opts));
    if (IMAGE_ITEM_SWORD_GREAT < 0)
      IMAGE_ITEM_SWORD_GREAT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.sword_great, opts));
    if (IMAGE_ITEM_SWORD_LONG < 0)
      IMAGE_ITEM_SWORD_LONG = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.sword_long, opts));
    if (IMAGE_ITEM_SWORD_SHORT < 0)
      IMAGE_ITEM_SWORD_SHORT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.sword_short, opts));
    if (IMAGE_ITEM_COINS_SMALL < 0)
      IMAGE_ITEM_COINS_SMALL = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.coins_small, opts));
    if (IMAGE_ITEM_COINS_MEDIUM < 0)
      IMAGE_ITEM_COINS_MEDIUM = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.coins_medium, opts));
    if (IMAGE_ITEM_COINS_LARGE < 0)
      IMAGE_ITEM_COINS_LARGE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.coins_large, opts));
    if (IMAGE_PROP_CHEST_SILVER < 0)
      IMAGE_PROP_CHEST_SILVER = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_chest_silver, opts));
    if (IMAGE_PROP_CHEST_GOLD < 0)
      IMAGE_PROP_CHEST_GOLD = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_chest_gold, opts));
    // The font texture is loaded like any other image, through the same shared opts and the same
    // "< 0" guard.
    if (IMAGE_FONT < 0)
      IMAGE_FONT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.font, opts));
    // The hit and attacked images load together here, one step for each kind named in its field.
    if (IMAGE_HIT < 0)
      IMAGE_HIT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.hit, opts));
    if (IMAGE_ATTACKED_PUNCH < 0)
      IMAGE_ATTACKED_PUNCH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attacked_punch, opts));
    if (IMAGE_ATTACKED_SLASH < 0)
      IMAGE_ATTACKED_SLASH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attacked_slash, opts));
    if (IMAGE_ATTACKED_BITE < 0)
      IMAGE_ATTACKED_BITE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attacked_bite, opts));
    if (IMAGE_ATTACKED_ICE < 0)
      IMAGE_ATTACKED_ICE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attacked_ice, opts));
    if (IMAGE_ATTACKED_FIRE < 0)
      IMAGE_ATTACKED_FIRE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attacked_fire, opts));
    if (IMAGE_ATTACKED_LIGHTNING < 0)
      IMAGE_ATTACKED_LIGHTNING = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attacked_lightning, opts));
    if (IMAGE_ATTACKED_SHADOW < 0)
      IMAGE_ATTACKED_SHADOW = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attacked_shadow, opts));
    if (IMAGE_ATTACKED_DEATH < 0)
      IMAGE_ATTACKED_DEATH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attacked_death, opts));
    if (IMAGE_ATTACKED_MAGIC < 0)
      IMAGE_ATTACKED_MAGIC = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attacked_magic, opts));
    if (IMAGE_ATTACKED_SMOKE < 0)
      IMAGE_ATTACKED_SMOKE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.attacked_smoke, opts));
    if (IMAGE_SELF_MAGIC < 0)
      IMAGE_SELF_MAGIC = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.self_magic, opts));
    if (IMAGE_EFFECT_CIRCLE < 0)
      IMAGE_EFFECT_CIRCLE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.effect_circle, opts));
    // The male and female portrait images for each class load as separate textures. The unknown
    // portrait follows them.
    if (IMAGE_PORTRAIT_ARCHER < 0)
      IMAGE_PORTRAIT_ARCHER = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait_archer, opts));
    if (IMAGE_PORTRAIT_ASSASSIN < 0)
      IMAGE_PORTRAIT_ASSASSIN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait_assassin, opts));
    if (IMAGE_PORTRAIT_MAGE < 0)
      IMAGE_PORTRAIT_MAGE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait_mage, opts));
    if (IMAGE_PORTRAIT_WARRIOR < 0)
      IMAGE_PORTRAIT_WARRIOR = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait_warrior, opts));
    if (IMAGE_PORTRAIT_ARCHER_FEMALE < 0)
      IMAGE_PORTRAIT_ARCHER_FEMALE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait_archer_female, opts));
    if (IMAGE_PORTRAIT_ASSASSIN_FEMALE < 0)
      IMAGE_PORTRAIT_ASSASSIN_FEMALE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait_assassin_female, opts));
    if (IMAGE_PORTRAIT_MAGE_FEMALE < 0)
      IMAGE_PORTRAIT_MAGE_FEMALE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait_mage_female, opts));
    if (IMAGE_PORTRAIT_WARRIOR_FEMALE < 0)
      IMAGE_PORTRAIT_WARRIOR_FEMALE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait_warrior_female, opts));
    if (IMAGE_PORTRAIT_UNKNOWN < 0)
      IMAGE_PORTRAIT_UNKNOWN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait_unknown, opts));
    // The portal base and portal images get separate handles, so either one can be reloaded on its
    // own.
    if (IMAGE_PORTAL_BASE < 0)
      IMAGE_PORTAL_BASE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portal_base, opts));
    if (IMAGE_PORTAL < 0)
      IMAGE_PORTAL = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portal, opts));
    if (IMAGE_SPIKE < 0)
      IMAGE_SPIKE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.spike, opts));
  }
}
