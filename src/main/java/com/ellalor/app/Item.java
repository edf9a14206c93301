/*
 * Defines game items: integer codes for rarity, label and item type, factory methods that roll
 * random items for general loot, creatures, stores and bosses, stat adjustments applied after
 * creation, and pricing, sorting and category tests. Each loot table draws a number, maps ranges
 * of it to a type code, and passes that code to the five-argument createRandomItem. That method
 * sets the base stats, may roll a label and rarity, and builds the display name. The static
 * currentID counter is shared by every factory call and gives each new item the next ID. Because
 * it is static it is not part of the serialized state, so callers carry it across a reload with
 * getCurrentID and setCurrentID. Category tests such as isWeapon and isPotion read only itemType,
 * and pricing, sort order and compareTo build on them and on level.
 */
package com.ellalor.app;

import java.io.Serializable;
import java.util.Random;

/** \class Item
 * \brief This creates items that can be stored in a character's inventory or on the ground.
 */
public class Item implements Comparable<Object>, Serializable
{	//	serial id
	/**
	 * Fixed at 1 so serialized items keep loading; changing it makes Java reject streams written
	 * with the old value with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	//	static variables
	public static final int RARITY_NORMAL		= 0;
	/**
	 * Rarity codes rise with power: getBuyPrice multiplies the base price by 4, 8 and 16 for
	 * common, rare and artifact, and normal keeps the base price.
	 */
	public static final int RARITY_COMMON		= 1;
	public static final int RARITY_RARE			= 2;
	public static final int RARITY_ARTIFACT		= 3;
	//	shared ids
	private static int currentID;
	//	item labels
	public static final int LABEL_NONE		= 0;
	/**
	 * Codes 1 to 13 are the labels createRandomItem can roll; LABEL_NONE marks an item without
	 * one, and LABEL_MAX is one past the last code and bounds the random draw.
	 */
	public static final int LABEL_VITALITY	= 1;
	public static final int LABEL_MANA		= 2;
	public static final int LABEL_STRENGTH	= 3;
	public static final int LABEL_ENDURANCE	= 4;
	public static final int LABEL_AGILITY	= 5;
	public static final int LABEL_MAGIC		= 6;
	public static final int LABEL_MIGHT		= 7;
	public static final int LABEL_FORTITUDE	= 8;
	public static final int LABEL_ALACRITY	= 9;
	public static final int LABEL_FITNESS	= 10;
	public static final int LABEL_WILLPOWER	= 11;
	public static final int LABEL_POWER		= 12;
	public static final int LABEL_SHIELDING	= 13;
	public static final int LABEL_MAX		= 14;
	//	item types
	public static final int ITEM_STAFF_WOOD = 1;
	public static final int ITEM_STAFF_MAGE = 2;
	public static final int ITEM_SWORD_SHORT = 3;
	public static final int ITEM_SWORD_LONG = 4;
	public static final int ITEM_SWORD_GREAT = 5;
	public static final int ITEM_AXE_HAND = 6;
	public static final int ITEM_AXE_CRESCENT = 7;
	public static final int ITEM_AXE_BATTLE = 8;
	public static final int ITEM_BOW_SHORT = 9;
	public static final int ITEM_BOW_LONG = 10;
	public static final int ITEM_HELMET_SKULLCAP = 11;
	public static final int ITEM_HELMET_LEATHER = 12;
	public static final int ITEM_HELMET_CROWN = 13;
	public static final int ITEM_HELMET_BARBUTE = 14;
	public static final int ITEM_ARMOR_ROBE = 15;
	public static final int ITEM_ARMOR_LEATHER = 16;
	public static final int ITEM_ARMOR_SCALE = 17;
	public static final int ITEM_ARMOR_PLATE = 18;
	public static final int ITEM_SHIELD_ROUND = 19;
	public static final int ITEM_SHIELD_EDGED = 20;
	public static final int ITEM_RING = 21;
	public static final int ITEM_AMULET = 22;
	public static final int ITEM_POTION_RED = 23;
	public static final int ITEM_POTION_BLUE = 24;
	/**
	 * Gold is an item like any other; createRandomItem keeps its amount in startDamage.
	 */
	public static final int ITEM_GOLD = 25;
	public static final int ITEM_KEY = 26;
	public static final int ITEM_POTION_BLACK = 27;
	public static final int ITEM_POTION_CLEAR = 28;
	public static final int ITEM_POTION_GOLD = 29;
	public static final int ITEM_POTION_GREEN = 30;
	public static final int ITEM_POTION_GREY = 31;
	public static final int ITEM_POTION_HOT_PINK = 32;
	public static final int ITEM_POTION_MAGENTA = 33;
	public static final int ITEM_POTION_ORANGE = 34;
	public static final int ITEM_POTION_TEAL = 35;
	public static final int ITEM_POTION_VIOLET = 36;
	public static final int ITEM_POTION_WHITE = 37;
	public static final int ITEM_TRAPKIT = 38;
	//	primary attributes
	private String name;					/**< the name of the item */
	private int itemID;						/**< the unique identifier of the item */
	private int itemType; 					/**< the type of item */
	private int rarityType; 				/**< the rarity of item */
	private int itemLabel; 					/**< the extra label on the item, if any */
	/**
	 * x and y are integer positions, while mapX and mapY hold a separate float position; the
	 * setters update the two pairs independently.
	 */
	private int x;							/**< the x position of the item */
	private int y;							/**< the y position of the item */
	private float mapX;						/**< the x position of the item on the map */
	private float mapY;						/**< the y position of the item on the map */
	//	secondary attributes
	private int level;						/**< the level required to use or equip the item */
	/**
	 * Weapons use these as the damage range; red and blue potions reuse them for a range scaled
	 * the same way, the other potions made by createRandomItem store playerLevel in both, and gold
	 * keeps its amount in startDamage.
	 */
	private int startDamage;				/**< the starting damage */
	private int endDamage;					/**< the ending damage */
	private int armor;						/**< the armor points */
	private int hitpoints;					/**< additional health points */
	private int mana;						/**< additional mana points */
	//	bonus attributes
	private int strength; 					/**< bonus refers to extra attributes the item has */
	private int endurance;
	private int agility;
	private int magic;
	private int magicResistance;
	//	misc
	private int image;						/**< the image associated with this item */
	private boolean isSelected;				/**< whether this item has been selected by the user */
	private boolean isChest;				/**< whether this item is a chest that is on the ground or not */
	
	/**  Creates an item using the specified attributes.
	 * @param name the name of this item
	 * @param type the type of item this is
	 * @param label the label on this item if there is one
	 * @param level required level to use this item or 0 if none
	 * @param startDamageArg the starting damage
	 * @param endDamageArg the ending damage
	 * @param armorArg the armor points added when this item is equipped
	 * @param hitpointsArg the additional number of hitpoints
	 * @param manaArg the additional number of mana points
	 * @param strengthArg the strength bonus
	 * @param enduranceArg the endurance bonus
	 * @param agilityArg the agility bonus
	 * @param magicArg the magic bonus
	 * @return the new item
	 */	
	public static Item createItem(String name, int type, int label, int level, int startDamageArg, int endDamageArg, int armorArg, int hitpointsArg, int manaArg, int strengthArg, int enduranceArg, int agilityArg, int magicArg)
	{
		// Fields not covered by the parameters keep their defaults: rarity stays RARITY_NORMAL,
		// magic resistance, image and positions stay zero, and the item is neither selected nor a
		// chest.
		Item item = new Item();
		// Takes the next shared ID and advances the counter, as the random factories do, so
		// hand-built and random items draw from one sequence.
		item.itemID = currentID++;
		item.name = name;
		item.itemType = type;
		item.itemLabel = label;
		item.level = level;
		item.startDamage = startDamageArg;
		item.endDamage = endDamageArg;
		item.armor = armorArg;
		item.hitpoints = hitpointsArg;
		item.mana = manaArg;
		item.strength = strengthArg;
		item.endurance = enduranceArg;
		item.agility = agilityArg;
		item.magic = magicArg;
		return item;
	}
	
	/**
	 * Rolls a general loot drop: each branch claims the values from the previous bound up to its
	 * own bound minus one, so a branch's chance in percent is its bound minus the previous bound.
	 * Blue potions take 28 to 51 (24 percent), red potions 52 to 71 (20 percent), and 98 to 100
	 * fall to the short sword (3 percent). Robes, skullcaps and both staffs pass isMagicUser,
	 * which limits their label to the caster set. Keys, trapkits, gold and the hot pink potion
	 * never come from this table.
	 */
	public static Item createRandomItem(int playerLevel)
	{
		// nextInt(100) + 1 gives 1 to 100, so the first test, type < 2, matches only 1.
		int type = StaticRandom.getRandom().nextInt(100) + 1;
		// A branch whose bound is one above the previous covers a single value; for example the
		// crown needs exactly 20, a 1 percent chance.
		if (type < 2)
			return Item.createRandomItem(Item.ITEM_ARMOR_LEATHER, playerLevel);
		else if (type < 4)
			return Item.createRandomItem(Item.ITEM_ARMOR_PLATE, playerLevel);
		else if (type < 6)
			return Item.createRandomItem(Item.ITEM_ARMOR_ROBE, playerLevel, true);
		else if (type < 8)
			return Item.createRandomItem(Item.ITEM_ARMOR_SCALE, playerLevel);
		else if (type < 10)
			return Item.createRandomItem(Item.ITEM_AXE_BATTLE, playerLevel);
		else if (type < 12)
			return Item.createRandomItem(Item.ITEM_AXE_CRESCENT, playerLevel);
		else if (type < 14)
			return Item.createRandomItem(Item.ITEM_AXE_HAND, playerLevel);
		else if (type < 16)
			return Item.createRandomItem(Item.ITEM_BOW_LONG, playerLevel);
		else if (type < 18)
			return Item.createRandomItem(Item.ITEM_BOW_SHORT, playerLevel);
		else if (type < 20)
			return Item.createRandomItem(Item.ITEM_HELMET_BARBUTE, playerLevel);
		else if (type < 21)
			return Item.createRandomItem(Item.ITEM_HELMET_CROWN, playerLevel);
		else if (type < 23)
			return Item.createRandomItem(Item.ITEM_HELMET_LEATHER, playerLevel);
		else if (type < 26)
			return Item.createRandomItem(Item.ITEM_HELMET_SKULLCAP, playerLevel, true);
		else if (type < 27)
			return Item.createRandomItem(Item.ITEM_AMULET, playerLevel);
		else if (type < 28)
			return Item.createRandomItem(Item.ITEM_RING, playerLevel);
		else if (type < 52)
			return Item.createRandomItem(Item.ITEM_POTION_BLUE, playerLevel);
		else if (type < 72)
			return Item.createRandomItem(Item.ITEM_POTION_RED, playerLevel);
		else if (type < 74)
			return Item.createRandomItem(Item.ITEM_POTION_MAGENTA, playerLevel);
		else if (type < 76)
			return Item.createRandomItem(Item.ITEM_POTION_TEAL, playerLevel);
		else if (type < 77)
			return Item.createRandomItem(Item.ITEM_POTION_CLEAR, playerLevel);
		else if (type < 79)
			return Item.createRandomItem(Item.ITEM_POTION_VIOLET, playerLevel);
		else if (type < 80)
			return Item.createRandomItem(Item.ITEM_POTION_WHITE, playerLevel);
		else if (type < 82)
			return Item.createRandomItem(Item.ITEM_POTION_GREY, playerLevel);
		else if (type < 83)
			return Item.createRandomItem(Item.ITEM_POTION_GOLD, playerLevel);
		else if (type < 84)
			return Item.createRandomItem(Item.ITEM_POTION_BLACK, playerLevel);
		else if (type < 87)
			return Item.createRandomItem(Item.ITEM_POTION_ORANGE, playerLevel);
		else if (type < 90)
			return Item.createRandomItem(Item.ITEM_POTION_GREEN, playerLevel);
		else if (type < 91)
			return Item.createRandomItem(Item.ITEM_SHIELD_EDGED, playerLevel);
		else if (type < 92)
			return Item.createRandomItem(Item.ITEM_SHIELD_ROUND, playerLevel);
		else if (type < 93)
			return Item.createRandomItem(Item.ITEM_STAFF_MAGE, playerLevel, true);
		else if (type < 95)
			return Item.createRandomItem(Item.ITEM_STAFF_WOOD, playerLevel, true);
		else if (type < 96)
			return Item.createRandomItem(Item.ITEM_SWORD_GREAT, playerLevel);
		else if (type < 98)
			return Item.createRandomItem(Item.ITEM_SWORD_LONG, playerLevel);
		else
			return Item.createRandomItem(Item.ITEM_SWORD_SHORT, playerLevel);
	}
	
	/**
	 * Same first 27 values as the general table, but out of 320, so each piece of gear is far
	 * rarer. Blue potions take 28 to 67 (40 values, 12.5 percent), red potions 68 to 127 (60
	 * values, about 19 percent), keys 140 and 141, trapkits 160 and 161, and gold everything from
	 * 162 to 320, 159 values or just under half of all drops.
	 */
	public static Item createRandomCreatureItem(int playerLevel)
	{
		// nextInt(320) + 1 gives 1 to 320.
		int type = StaticRandom.getRandom().nextInt(320) + 1;
		// Moving one bound only shifts values between the two neighbouring branches; the final
		// else absorbs every value above 161.
		if (type < 2)
			return Item.createRandomItem(Item.ITEM_ARMOR_LEATHER, playerLevel);
		else if (type < 4)
			return Item.createRandomItem(Item.ITEM_ARMOR_PLATE, playerLevel);
		else if (type < 6)
			return Item.createRandomItem(Item.ITEM_ARMOR_ROBE, playerLevel, true);
		else if (type < 8)
			return Item.createRandomItem(Item.ITEM_ARMOR_SCALE, playerLevel);
		else if (type < 10)
			return Item.createRandomItem(Item.ITEM_AXE_BATTLE, playerLevel);
		else if (type < 12)
			return Item.createRandomItem(Item.ITEM_AXE_CRESCENT, playerLevel);
		else if (type < 14)
			return Item.createRandomItem(Item.ITEM_AXE_HAND, playerLevel);
		else if (type < 16)
			return Item.createRandomItem(Item.ITEM_BOW_LONG, playerLevel);
		else if (type < 18)
			return Item.createRandomItem(Item.ITEM_BOW_SHORT, playerLevel);
		else if (type < 20)
			return Item.createRandomItem(Item.ITEM_HELMET_BARBUTE, playerLevel);
		else if (type < 21)
			return Item.createRandomItem(Item.ITEM_HELMET_CROWN, playerLevel);
		else if (type < 23)
			return Item.createRandomItem(Item.ITEM_HELMET_LEATHER, playerLevel);
		else if (type < 26)
			return Item.createRandomItem(Item.ITEM_HELMET_SKULLCAP, playerLevel, true);
		else if (type < 27)
			return Item.createRandomItem(Item.ITEM_AMULET, playerLevel);
		else if (type < 28)
			return Item.createRandomItem(Item.ITEM_RING, playerLevel);
		else if (type < 68)
			return Item.createRandomItem(Item.ITEM_POTION_BLUE, playerLevel);
		else if (type < 128)
			return Item.createRandomItem(Item.ITEM_POTION_RED, playerLevel);
		else if (type < 130)
			return Item.createRandomItem(Item.ITEM_SHIELD_EDGED, playerLevel);
		else if (type < 132)
			return Item.createRandomItem(Item.ITEM_SHIELD_ROUND, playerLevel);
		else if (type < 133)
			return Item.createRandomItem(Item.ITEM_STAFF_MAGE, playerLevel, true);
		else if (type < 135)
			return Item.createRandomItem(Item.ITEM_STAFF_WOOD, playerLevel, true);
		else if (type < 136)
			return Item.createRandomItem(Item.ITEM_SWORD_GREAT, playerLevel);
		else if (type < 138)
			return Item.createRandomItem(Item.ITEM_SWORD_LONG, playerLevel);
		else if (type < 140)
			return Item.createRandomItem(Item.ITEM_SWORD_SHORT, playerLevel);
		else if (type < 142)
			return Item.createRandomItem(Item.ITEM_KEY, playerLevel);
		else if (type < 144)
			return Item.createRandomItem(Item.ITEM_POTION_MAGENTA, playerLevel);
		else if (type < 146)
			return Item.createRandomItem(Item.ITEM_POTION_TEAL, playerLevel);
		else if (type < 147)
			return Item.createRandomItem(Item.ITEM_POTION_CLEAR, playerLevel);
		else if (type < 149)
			return Item.createRandomItem(Item.ITEM_POTION_VIOLET, playerLevel);
		else if (type < 150)
			return Item.createRandomItem(Item.ITEM_POTION_WHITE, playerLevel);
		else if (type < 152)
			return Item.createRandomItem(Item.ITEM_POTION_GREY, playerLevel);
		else if (type < 153)
			return Item.createRandomItem(Item.ITEM_POTION_GOLD, playerLevel);
		else if (type < 154)
			return Item.createRandomItem(Item.ITEM_POTION_BLACK, playerLevel);
		else if (type < 157)
			return Item.createRandomItem(Item.ITEM_POTION_ORANGE, playerLevel);
		else if (type < 160)
			return Item.createRandomItem(Item.ITEM_POTION_GREEN, playerLevel);
		else if (type < 162)
			return Item.createRandomItem(Item.ITEM_TRAPKIT, playerLevel);
		else
			return Item.createRandomItem(Item.ITEM_GOLD, playerLevel);
	}
	
	/**
	 * The type is drawn from the caller's Random, so a store's sequence of types follows that
	 * generator, while the label and gold rolls inside createRandomItem use StaticRandom instead.
	 */
	public static Item createRandomStoreItem(Random random, int playerLevel)
	{
		// 1 to 46: most gear has one value each (about 2.2 percent), blue and red potions five
		// each, keys 33 and 34, and trapkits 45 and 46; gold and the hot pink potion never appear.
		int type = random.nextInt(46) + 1;
		if (type < 2)
			return Item.createRandomItem(Item.ITEM_ARMOR_LEATHER, playerLevel);
		else if (type < 3)
			return Item.createRandomItem(Item.ITEM_ARMOR_PLATE, playerLevel);
		else if (type < 4)
			return Item.createRandomItem(Item.ITEM_ARMOR_ROBE, playerLevel, true);
		else if (type < 5)
			return Item.createRandomItem(Item.ITEM_ARMOR_SCALE, playerLevel);
		else if (type < 6)
			return Item.createRandomItem(Item.ITEM_AXE_BATTLE, playerLevel);
		else if (type < 7)
			return Item.createRandomItem(Item.ITEM_AXE_CRESCENT, playerLevel);
		else if (type < 8)
			return Item.createRandomItem(Item.ITEM_AXE_HAND, playerLevel);
		else if (type < 9)
			return Item.createRandomItem(Item.ITEM_BOW_LONG, playerLevel);
		else if (type < 10)
			return Item.createRandomItem(Item.ITEM_BOW_SHORT, playerLevel);
		else if (type < 11)
			return Item.createRandomItem(Item.ITEM_HELMET_BARBUTE, playerLevel);
		else if (type < 12)
			return Item.createRandomItem(Item.ITEM_HELMET_CROWN, playerLevel);
		else if (type < 13)
			return Item.createRandomItem(Item.ITEM_HELMET_LEATHER, playerLevel);
		else if (type < 14)
			return Item.createRandomItem(Item.ITEM_HELMET_SKULLCAP, playerLevel, true);
		else if (type < 15)
			return Item.createRandomItem(Item.ITEM_AMULET, playerLevel);
		else if (type < 16)
			return Item.createRandomItem(Item.ITEM_RING, playerLevel);
		else if (type < 21)
			return Item.createRandomItem(Item.ITEM_POTION_BLUE, playerLevel);
		else if (type < 26)
			return Item.createRandomItem(Item.ITEM_POTION_RED, playerLevel);
		else if (type < 27)
			return Item.createRandomItem(Item.ITEM_SHIELD_EDGED, playerLevel);
		else if (type < 28)
			return Item.createRandomItem(Item.ITEM_SHIELD_ROUND, playerLevel);
		else if (type < 29)
			return Item.createRandomItem(Item.ITEM_STAFF_MAGE, playerLevel, true);
		else if (type < 30)
			return Item.createRandomItem(Item.ITEM_STAFF_WOOD, playerLevel, true);
		else if (type < 31)
			return Item.createRandomItem(Item.ITEM_SWORD_GREAT, playerLevel);
		else if (type < 32)
			return Item.createRandomItem(Item.ITEM_SWORD_LONG, playerLevel);
		else if (type < 33)
			return Item.createRandomItem(Item.ITEM_SWORD_SHORT, playerLevel);
		else if (type < 35)
			return Item.createRandomItem(Item.ITEM_KEY, playerLevel);
		else if (type < 36)
			return Item.createRandomItem(Item.ITEM_POTION_MAGENTA, playerLevel);
		else if (type < 37)
			return Item.createRandomItem(Item.ITEM_POTION_TEAL, playerLevel);
		else if (type < 38)
			return Item.createRandomItem(Item.ITEM_POTION_CLEAR, playerLevel);
		else if (type < 39)
			return Item.createRandomItem(Item.ITEM_POTION_VIOLET, playerLevel);
		else if (type < 40)
			return Item.createRandomItem(Item.ITEM_POTION_WHITE, playerLevel);
		else if (type < 41)
			return Item.createRandomItem(Item.ITEM_POTION_GREY, playerLevel);
		else if (type < 42)
			return Item.createRandomItem(Item.ITEM_POTION_GOLD, playerLevel);
		else if (type < 43)
			return Item.createRandomItem(Item.ITEM_POTION_BLACK, playerLevel);
		else if (type < 44)
			return Item.createRandomItem(Item.ITEM_POTION_ORANGE, playerLevel);
		else if (type < 45)
			return Item.createRandomItem(Item.ITEM_POTION_GREEN, playerLevel);
		else
			return Item.createRandomItem(Item.ITEM_TRAPKIT, playerLevel);
	}
	
	/**
	 * Values 1 to 22 each give one piece of gear with forceMagic set, so it always gets a label
	 * and becomes rare, or an artifact when the label roll is 90 or more (10 percent). Value 23
	 * leaves item null and falls through to a second draw that picks a potion instead.
	 */
	public static Item createRandomBossItem(int playerLevel)
	{
		Item item;
		Random random = StaticRandom.getRandom();
		int type = random.nextInt(23) + 1;
		if (type < 2)
			item = Item.createRandomItem(Item.ITEM_ARMOR_LEATHER, playerLevel, false, true);
		else if (type < 3)
			item = Item.createRandomItem(Item.ITEM_ARMOR_PLATE, playerLevel, false, true);
		else if (type < 4)
			item = Item.createRandomItem(Item.ITEM_ARMOR_ROBE, playerLevel, true, true);
		else if (type < 5)
			item = Item.createRandomItem(Item.ITEM_ARMOR_SCALE, playerLevel, false, true);
		else if (type < 6)
			item = Item.createRandomItem(Item.ITEM_AXE_BATTLE, playerLevel, false, true);
		else if (type < 7)
			item = Item.createRandomItem(Item.ITEM_AXE_CRESCENT, playerLevel, false, true);
		else if (type < 8)
			item = Item.createRandomItem(Item.ITEM_AXE_HAND, playerLevel, false, true);
		else if (type < 9)
			item = Item.createRandomItem(Item.ITEM_BOW_LONG, playerLevel, false, true);
		else if (type < 10)
			item = Item.createRandomItem(Item.ITEM_BOW_SHORT, playerLevel, false, true);
		else if (type < 11)
			item = Item.createRandomItem(Item.ITEM_HELMET_BARBUTE, playerLevel, false, true);
		else if (type < 12)
			item = Item.createRandomItem(Item.ITEM_HELMET_CROWN, playerLevel, false, true);
		else if (type < 13)
			item = Item.createRandomItem(Item.ITEM_HELMET_LEATHER, playerLevel, false, true);
		else if (type < 14)
			item = Item.createRandomItem(Item.ITEM_HELMET_SKULLCAP, playerLevel, true, true);
		else if (type < 15)
			item = Item.createRandomItem(Item.ITEM_AMULET, playerLevel, false, true);
		else if (type < 16)
			item = Item.createRandomItem(Item.ITEM_RING, playerLevel, false, true);
		else if (type < 17)
			item = Item.createRandomItem(Item.ITEM_SHIELD_EDGED, playerLevel, false, true);
		else if (type < 18)
			item = Item.createRandomItem(Item.ITEM_SHIELD_ROUND, playerLevel, false, true);
		else if (type < 19)
			item = Item.createRandomItem(Item.ITEM_STAFF_MAGE, playerLevel, true, true);
		else if (type < 20)
			item = Item.createRandomItem(Item.ITEM_STAFF_WOOD, playerLevel, true, true);
		else if (type < 21)
			item = Item.createRandomItem(Item.ITEM_SWORD_GREAT, playerLevel, false, true);
		else if (type < 22)
			item = Item.createRandomItem(Item.ITEM_SWORD_LONG, playerLevel, false, true);
		else if (type < 23)
			item = Item.createRandomItem(Item.ITEM_SWORD_SHORT, playerLevel, false, true);
		else
			item = null;
		// Only the value 23 reaches the potion draw, a 1 in 23 chance.
		if (item != null)
			return item;
		// 1 to 20: clear for 1 to 7 (35 percent), black for 8 to 15 (40 percent), hot pink for 16
		// to 20 (25 percent). These use the two-argument overload, so the potions get no forced
		// label.
		type = random.nextInt(20) + 1;
		if (type < 8)
			return Item.createRandomItem(Item.ITEM_POTION_CLEAR, playerLevel);
		else if (type < 16)
			return Item.createRandomItem(Item.ITEM_POTION_BLACK, playerLevel);
		else
			return Item.createRandomItem(Item.ITEM_POTION_HOT_PINK, playerLevel);
	}
	
	/**
	 * Same table as createRandomBossItem, but each gear call also passes permadeath, which makes a
	 * label roll of 50 or more an artifact instead of only 90 or more; with forceMagic also set,
	 * the gear is rare or artifact with even odds.
	 */
	public static Item createRandomBossItemPermadeath(int playerLevel)
	{
		Item item;
		Random random = StaticRandom.getRandom();
		// 1 to 23, with the same single-value branches as the boss table; 23 again leaves item
		// null.
		int type = random.nextInt(23) + 1;
		if (type < 2)
			item = Item.createRandomItem(Item.ITEM_ARMOR_LEATHER, playerLevel, false, true, true);
		else if (type < 3)
			item = Item.createRandomItem(Item.ITEM_ARMOR_PLATE, playerLevel, false, true, true);
		else if (type < 4)
			item = Item.createRandomItem(Item.ITEM_ARMOR_ROBE, playerLevel, true, true, true);
		else if (type < 5)
			item = Item.createRandomItem(Item.ITEM_ARMOR_SCALE, playerLevel, false, true, true);
		else if (type < 6)
			item = Item.createRandomItem(Item.ITEM_AXE_BATTLE, playerLevel, false, true, true);
		else if (type < 7)
			item = Item.createRandomItem(Item.ITEM_AXE_CRESCENT, playerLevel, false, true, true);
		else if (type < 8)
			item = Item.createRandomItem(Item.ITEM_AXE_HAND, playerLevel, false, true, true);
		else if (type < 9)
			item = Item.createRandomItem(Item.ITEM_BOW_LONG, playerLevel, false, true, true);
		else if (type < 10)
			item = Item.createRandomItem(Item.ITEM_BOW_SHORT, playerLevel, false, true, true);
		else if (type < 11)
			item = Item.createRandomItem(Item.ITEM_HELMET_BARBUTE, playerLevel, false, true, true);
		else if (type < 12)
			item = Item.createRandomItem(Item.ITEM_HELMET_CROWN, playerLevel, false, true, true);
		else if (type < 13)
			item = Item.createRandomItem(Item.ITEM_HELMET_LEATHER, playerLevel, false, true, true);
		else if (type < 14)
			item = Item.createRandomItem(Item.ITEM_HELMET_SKULLCAP, playerLevel, true, true, true);
		else if (type < 15)
			item = Item.createRandomItem(Item.ITEM_AMULET, playerLevel, false, true, true);
		else if (type < 16)
			item = Item.createRandomItem(Item.ITEM_RING, playerLevel, false, true, true);
		else if (type < 17)
			item = Item.createRandomItem(Item.ITEM_SHIELD_EDGED, playerLevel, false, true, true);
		else if (type < 18)
			item = Item.createRandomItem(Item.ITEM_SHIELD_ROUND, playerLevel, false, true, true);
		else if (type < 19)
			item = Item.createRandomItem(Item.ITEM_STAFF_MAGE, playerLevel, true, true, true);
		else if (type < 20)
			item = Item.createRandomItem(Item.ITEM_STAFF_WOOD, playerLevel, true, true, true);
		else if (type < 21)
			item = Item.createRandomItem(Item.ITEM_SWORD_GREAT, playerLevel, false, true, true);
		else if (type < 22)
			item = Item.createRandomItem(Item.ITEM_SWORD_LONG, playerLevel, false, true, true);
		else if (type < 23)
			item = Item.createRandomItem(Item.ITEM_SWORD_SHORT, playerLevel, false, true, true);
		else
			item = null;
		if (item != null)
			return item;
		// The potion fallback matches the non-permadeath version and does not pass permadeath, so
		// these potions are never labelled.
		type = random.nextInt(20) + 1;
		if (type < 8)
			return Item.createRandomItem(Item.ITEM_POTION_CLEAR, playerLevel);
		else if (type < 16)
			return Item.createRandomItem(Item.ITEM_POTION_BLACK, playerLevel);
		else
			return Item.createRandomItem(Item.ITEM_POTION_HOT_PINK, playerLevel);
	}
	
	/**  Creates an item with randomly generated attributes.
	 * @param itemTypeArg the type of item this item will be
	 * @param playerLevel the player's level will dictate how powerful the item is
	 * @return the new item
	 */
	public static Item createRandomItem(int itemTypeArg, int playerLevel)
	{
		// Plain loot: no caster restriction on the label, and no forced label or rarity boost.
		return createRandomItem(itemTypeArg, playerLevel, false, false);
	}
	
	public static Item createRandomItem(int itemTypeArg, int playerLevel, boolean isMagicUser)
	{
		// isMagicUser limits any label that is rolled to the seven caster labels.
		return createRandomItem(itemTypeArg, playerLevel, isMagicUser, false);
	}
	
	public static Item createRandomItem(int itemTypeArg, int playerLevel, boolean isMagicUser, boolean forceMagic)
	{
		// forceMagic guarantees a label and raises rarity to at least rare; permadeath stays off.
		return createRandomItem(itemTypeArg, playerLevel, isMagicUser, forceMagic, false);
	}
	
	/**
	 * Builds an item in three stages: the first switch sets the base name and stats from the type,
	 * a label roll may add an enchantment and raise rarity, and a second switch adds the label's
	 * bonuses and name suffix. Base values scale with the factor 1 + playerLevel / 2 in integer
	 * division, so levels 6 and 7 both give 4. For gold, playerLevel must be positive, because
	 * Random.nextInt rejects a bound of zero or less with an IllegalArgumentException.
	 */
	public static Item createRandomItem(int itemTypeArg, int playerLevel, boolean isMagicUser, boolean forceMagic, boolean permadeath)
	{
		Random random = StaticRandom.getRandom();
		Item item = new Item();
		StringBuilder strBuilder = new StringBuilder();
		// Each call consumes one ID from the shared counter.
		item.itemID = currentID++;
		// Set only by the wood and mage staff, great sword, crescent axe and battle axe cases; it
		// doubles the label bonuses further down.
		boolean isTwoHanded = false;
		item.itemLabel = LABEL_NONE;
		item.itemType = itemTypeArg;
		// The item's level is the player's level at creation, and it later drives the price and
		// every alter method.
		item.level = playerLevel;
		// Starts as normal; only the label block below can raise it.
		item.rarityType = RARITY_NORMAL;
		switch (itemTypeArg)
		{
			case ITEM_STAFF_WOOD:
				strBuilder.append(StaticStrings.itemWoodStaff);
				// At level 7 the factor is 1 + 7 / 2 = 4, so a wood staff does 4 to 8.
				item.startDamage = 1 * (1 + playerLevel / 2);
				item.endDamage = 2 * (1 + playerLevel / 2);
				isTwoHanded = true;
				break;
			case ITEM_STAFF_MAGE:
				strBuilder.append(StaticStrings.itemMageStaff);
				item.startDamage = 1 * (1 + playerLevel / 2);
				item.endDamage = 4 * (1 + playerLevel / 2);
				isTwoHanded = true;
				break;
			case ITEM_SWORD_SHORT:
				strBuilder.append(StaticStrings.itemShortSword);
				item.startDamage = 2 * (1 + playerLevel / 2);
				item.endDamage = 4 * (1 + playerLevel / 2);
				break;
			case ITEM_SWORD_LONG:
				strBuilder.append(StaticStrings.itemLongSword);
				// At level 7 a long sword does 16 to 32.
				item.startDamage = 4 * (1 + playerLevel / 2);
				item.endDamage = 8 * (1 + playerLevel / 2);
				break;
			case ITEM_SWORD_GREAT:
				strBuilder.append(StaticStrings.itemGreatSword);
				item.startDamage = 6 * (1 + playerLevel / 2);
				item.endDamage = 12 * (1 + playerLevel / 2);
				isTwoHanded = true;
				break;
			case ITEM_AXE_HAND:
				strBuilder.append(StaticStrings.itemHandAxe);
				item.startDamage = 1 * (1 + playerLevel / 2);
				item.endDamage = 10 * (1 + playerLevel / 2);
				break;
			case ITEM_AXE_CRESCENT:
				strBuilder.append(StaticStrings.itemCrescentAxe);
				item.startDamage = 2 * (1 + playerLevel / 2);
				item.endDamage = 14 * (1 + playerLevel / 2);
				isTwoHanded = true;
				break;
			case ITEM_AXE_BATTLE:
				strBuilder.append(StaticStrings.itemBattleAxe);
				item.startDamage = 1 * (1 + playerLevel / 2);
				// The battle axe has the widest spread, 1 to 16 times the factor.
				item.endDamage = 16 * (1 + playerLevel / 2);
				isTwoHanded = true;
				break;
			case ITEM_BOW_SHORT:
				strBuilder.append(StaticStrings.itemShortBow);
				item.startDamage = 2 * (1 + playerLevel / 2);
				item.endDamage = 4 * (1 + playerLevel / 2);
				break;
			case ITEM_BOW_LONG:
				strBuilder.append(StaticStrings.itemLongBow);
				item.startDamage = 1 * (1 + playerLevel / 2);
				item.endDamage = 6 * (1 + playerLevel / 2);
				break;
			case ITEM_HELMET_SKULLCAP:
				strBuilder.append(StaticStrings.itemSkullcap);
				// Helmets, body armor and shields set only armor, as a multiple of the same
				// factor.
				item.armor = 1 * (1 + playerLevel / 2);
				break;
			case ITEM_HELMET_LEATHER:
				strBuilder.append(StaticStrings.itemLeatherHelmet);
				item.armor = 2 * (1 + playerLevel / 2);
				break;
			case ITEM_HELMET_CROWN:
				strBuilder.append(StaticStrings.itemCrown);
				item.armor = 3 * (1 + playerLevel / 2);
				break;
			case ITEM_HELMET_BARBUTE:
				strBuilder.append(StaticStrings.itemBarbuteHelmet);
				item.armor = 4 * (1 + playerLevel / 2);
				break;
			case ITEM_ARMOR_ROBE:
				strBuilder.append(StaticStrings.itemRobe);
				item.armor = 1 * (1 + playerLevel / 2);
				break;
			case ITEM_ARMOR_LEATHER:
				strBuilder.append(StaticStrings.itemLeatherArmor);
				item.armor = 3 * (1 + playerLevel / 2);
				break;
			case ITEM_ARMOR_SCALE:
				strBuilder.append(StaticStrings.itemScaleArmor);
				item.armor = 5 * (1 + playerLevel / 2);
				break;
			case ITEM_ARMOR_PLATE:
				strBuilder.append(StaticStrings.itemPlateArmor);
				// Plate at level 10 is 8 * 6 = 48 armor.
				item.armor = 8 * (1 + playerLevel / 2);
				break;
			case ITEM_SHIELD_ROUND:
				strBuilder.append(StaticStrings.itemRoundShield);
				item.armor = 2 * (1 + playerLevel / 2);
				break;
			case ITEM_SHIELD_EDGED:
				strBuilder.append(StaticStrings.itemEdgedShield);
				item.armor = 4 * (1 + playerLevel / 2);
				break;
			// Rings and amulets get no base stats; the label test below always labels them, so all
			// their value comes from the label.
			case ITEM_RING:
				strBuilder.append(StaticStrings.itemRing);
				break;
			case ITEM_AMULET:
				strBuilder.append(StaticStrings.itemAmulet);
				break;
			case ITEM_POTION_RED:
				strBuilder.append(StaticStrings.itemHealthPotion);
				// Red and blue potions use 5 to 10 times the factor; at level 4 that is 15 to 30.
				item.startDamage = 5 * (1 + playerLevel / 2);
				item.endDamage = 10 * (1 + playerLevel / 2);
				break;
			case ITEM_POTION_BLUE:
				strBuilder.append(StaticStrings.itemManaPotion);
				item.startDamage = 5 * (1 + playerLevel / 2);
				item.endDamage = 10 * (1 + playerLevel / 2);
				break;
			case ITEM_KEY:
				// Keys and trapkits take literal names and no stats.
				strBuilder.append("Door Key");
				break;
			case ITEM_TRAPKIT:
				strBuilder.append("Trapkit");
				break;
			case ITEM_GOLD:
				strBuilder.append(StaticStrings.itemGold);
				// nextInt(2 * level) + level gives playerLevel to 3 * playerLevel - 1; at level 5
				// that is 5 to 14.
				item.startDamage = random.nextInt(playerLevel * 2) + playerLevel;
				break;
			case ITEM_POTION_BLACK:
				strBuilder.append(StaticStrings.itemUnknownPotion);
				// The other potions store the player's level in both fields.
				item.startDamage = playerLevel;
				item.endDamage = playerLevel;
				break;
			case ITEM_POTION_CLEAR:
				strBuilder.append(StaticStrings.itemInvisibilityPotion);
				item.startDamage = playerLevel;
				item.endDamage = playerLevel;
				break;
			case ITEM_POTION_GOLD:
				strBuilder.append(StaticStrings.itemDetectionPotion);
				item.startDamage = playerLevel;
				item.endDamage = playerLevel;
				break;
			case ITEM_POTION_GREEN:
				strBuilder.append(StaticStrings.itemCurePoisonPotion);
				item.startDamage = playerLevel;
				item.endDamage = playerLevel;
				break;
			case ITEM_POTION_GREY:
				strBuilder.append(StaticStrings.itemStoneSkinPotion);
				item.startDamage = playerLevel;
				item.endDamage = playerLevel;
				break;
			case ITEM_POTION_HOT_PINK:
				strBuilder.append(StaticStrings.itemHotPinkPotion);
				item.startDamage = playerLevel;
				item.endDamage = playerLevel;
				break;
			case ITEM_POTION_MAGENTA:
				strBuilder.append(StaticStrings.itemBraveryPotion);
				item.startDamage = playerLevel;
				item.endDamage = playerLevel;
				break;
			case ITEM_POTION_ORANGE:
				strBuilder.append(StaticStrings.itemCureDiseasePotion);
				item.startDamage = playerLevel;
				item.endDamage = playerLevel;
				break;
			case ITEM_POTION_TEAL:
				strBuilder.append(StaticStrings.itemArchmagePotion);
				item.startDamage = playerLevel;
				item.endDamage = playerLevel;
				break;
			case ITEM_POTION_VIOLET:
				strBuilder.append(StaticStrings.itemMagicResistancePotion);
				item.startDamage = playerLevel;
				item.endDamage = playerLevel;
				break;
			case ITEM_POTION_WHITE:
				strBuilder.append(StaticStrings.itemHastePotion);
				item.startDamage = playerLevel;
				item.endDamage = playerLevel;
				break;
			// An unknown type code gets no base name or stats and still goes through the label
			// roll.
			default:
				break;
		}
		// One roll, 0 to 99, serves twice: it decides whether ordinary gear gets a label (50 or
		// more, an even chance), and later whether a forced or permadeath item becomes an
		// artifact.
		int hasLabelChance = random.nextInt(100);
		// Potions, gold, keys and trapkits are kept out of the chance-based test, but forceMagic
		// still labels them, and rings and amulets are always labelled. isPotion works here
		// because itemType was set before the switch.
		if (((hasLabelChance >= 50 && (!item.isPotion() && itemTypeArg != ITEM_GOLD && itemTypeArg != ITEM_KEY && itemTypeArg != ITEM_TRAPKIT)) || (itemTypeArg == ITEM_AMULET) || (itemTypeArg == ITEM_RING) || (forceMagic)))
		{
			// Every labelled item is at least common.
			item.rarityType = RARITY_COMMON;
			if (isMagicUser)
			{
				// Caster items draw evenly from seven labels: vitality, mana, magic, alacrity,
				// willpower, power and shielding; strength, endurance, agility, might, fortitude
				// and fitness are never given to them.
				switch(random.nextInt(7))
				{
					case 0:
					{
						item.itemLabel = LABEL_VITALITY;
						break;
					}
					case 1:
					{
						item.itemLabel = LABEL_MANA;
						break;
					}
					case 2:
					{
						item.itemLabel = LABEL_MAGIC;
						break;
					}
					case 3:
					{
						item.itemLabel = LABEL_ALACRITY;
						break;
					}
					case 4:
					{
						item.itemLabel = LABEL_WILLPOWER;
						break;
					}
					case 5:
					{
						item.itemLabel = LABEL_POWER;
						break;
					}
					case 6:
					{
						item.itemLabel = LABEL_SHIELDING;
						break;
					}
				}
			}
			else
				item.itemLabel = random.nextInt(LABEL_MAX - 1) + 1;
			// The else branch draws nextInt(13) + 1, any label from 1 to 13 and never LABEL_NONE.
			// Rarity then rises: permadeath with a roll of 50 or more gives artifact; otherwise
			// forceMagic gives artifact at 90 or more and rare below that. Without either flag the
			// item stays common.
			if (permadeath && hasLabelChance >= 50)
				item.rarityType = RARITY_ARTIFACT;
			else if (forceMagic && hasLabelChance >= 90)
				item.rarityType = RARITY_ARTIFACT;
			else if (forceMagic)
				item.rarityType = RARITY_RARE;
		}
		// Only labelled items get a tier word after the base name, chosen by playerLevel bands:
		// below 5, 5 to 9, 10 to 14, 15 to 19, then steps of ten up to 59, and the last word for
		// 60 or more.
		if (item.itemLabel != 0)
		{
			strBuilder.append(" ");
			if (playerLevel < 5)
				strBuilder.append(StaticStrings.magicLesser);
			else if (playerLevel < 10)
				strBuilder.append(StaticStrings.magicNormal);
			else if (playerLevel < 15)
				strBuilder.append(StaticStrings.magicNotable);
			else if (playerLevel < 20)
				strBuilder.append(StaticStrings.magicGreater);
			else if (playerLevel < 30)
				strBuilder.append(StaticStrings.magicHeroic);
			else if (playerLevel < 40)
				strBuilder.append(StaticStrings.magicHoly);
			else if (playerLevel < 50)
				strBuilder.append(StaticStrings.magicDemonic);
			else if (playerLevel < 60)
				strBuilder.append(StaticStrings.magicAngelic);
			else
				strBuilder.append(StaticStrings.magicGodly);
		}
		// Rarity boosts run before the label bonuses and touch only weapon damage and body armor;
		// helmets and shields keep their base armor because isArmor covers only the four body
		// armor types.
		if (item.rarityType == RARITY_ARTIFACT)
		{
			if (item.isWeapon())
			{
				// Artifact adds half, rounded up: a great sword at level 7 goes from 24 to 48 up
				// to 24 + 25 / 2 = 36 and 48 + 49 / 2 = 72.
				item.startDamage += (item.startDamage + 1) / 2;
				item.endDamage += (item.endDamage + 1) / 2;
			}
			if (item.isArmor())
			{
				item.armor += (item.armor + 1) / 2;
			}
		}
		if (item.rarityType == RARITY_RARE)
		{
			if (item.isWeapon())
			{
				// Rare adds a third, rounded up: 24 + 25 / 3 = 32 and 48 + 49 / 3 = 64.
				item.startDamage += (item.startDamage + 1) / 3;
				item.endDamage += (item.endDamage + 1) / 3;
			}
			if (item.isArmor())
			{
				item.armor += (item.armor + 1) / 3;
			}
		}
		// Each label adds its bonus from zero, then artifact triples it and rare doubles it. The
		// single-stat labels scale with 1 + playerLevel * 3 / 4, and the two-stat labels with 1 +
		// playerLevel / 2.
		switch(item.itemLabel)
		{
			case LABEL_VITALITY:
			{
				strBuilder.append(" ");
				strBuilder.append(StaticStrings.enhanceVitality);
				// Vitality at level 10 gives 20 hit points, or 40 on an item with the two-handed
				// flag; an artifact triples 40 to 120 and a rare doubles it to 80.
				if (isTwoHanded)
					item.hitpoints += (4 * (playerLevel));
				else
					item.hitpoints += (2 * (playerLevel));
				if (item.rarityType == RARITY_ARTIFACT)
					item.hitpoints *= 3;
				if (item.rarityType == RARITY_RARE)
					item.hitpoints *= 2;
				break;
			}
			case LABEL_MANA:
			{
				strBuilder.append(" ");
				strBuilder.append(StaticStrings.enhanceMana);
				if (isTwoHanded)
					item.mana += (4 * (playerLevel));
				else
					item.mana += (2 * (playerLevel));
				if (item.rarityType == RARITY_ARTIFACT)
					item.mana *= 3;
				if (item.rarityType == RARITY_RARE)
					item.mana *= 2;
				break;
			}
			case LABEL_STRENGTH:
			{
				strBuilder.append(" ");
				strBuilder.append(StaticStrings.enhanceStrength);
				// Multiplication comes before division: level 10 gives 1 + 30 / 4 = 8, or 16
				// two-handed; level 1 gives 1 + 3 / 4 = 1 and level 4 gives 4.
				if (isTwoHanded)
					item.strength += (2 * (1 + playerLevel * 3 / 4));
				else
					item.strength += (1 + playerLevel * 3 / 4);
				if (item.rarityType == RARITY_ARTIFACT)
					item.strength *= 3;
				if (item.rarityType == RARITY_RARE)
					item.strength *= 2;
				break;
			}
			case LABEL_ENDURANCE:
			{
				strBuilder.append(" ");
				strBuilder.append(StaticStrings.enhanceEndurance);
				if (isTwoHanded)
					item.endurance += (2 * (1 + playerLevel * 3 / 4));
				else
					item.endurance += (1 + playerLevel * 3 / 4);
				if (item.rarityType == RARITY_ARTIFACT)
					item.endurance *= 3;
				if (item.rarityType == RARITY_RARE)
					item.endurance *= 2;
				break;
			}
			case LABEL_AGILITY:
			{
				strBuilder.append(" ");
				strBuilder.append(StaticStrings.enhanceAgility);
				if (isTwoHanded)
					item.agility += (2 * (1 + playerLevel * 3 / 4));
				else
					item.agility += (1 + playerLevel * 3 / 4);
				if (item.rarityType == RARITY_ARTIFACT)
					item.agility *= 3;
				if (item.rarityType == RARITY_RARE)
					item.agility *= 2;
				break;
			}
			case LABEL_MAGIC:
			{
				strBuilder.append(" ");
				strBuilder.append(StaticStrings.enhanceMagic);
				if (isTwoHanded)
					item.magic += (2 * (1 + playerLevel * 3 / 4));
				else
					item.magic += (1 + playerLevel * 3 / 4);
				if (item.rarityType == RARITY_ARTIFACT)
					item.magic *= 3;
				if (item.rarityType == RARITY_RARE)
					item.magic *= 2;
				break;
			}
			case LABEL_MIGHT:
			{
				strBuilder.append(" ");
				strBuilder.append(StaticStrings.enhanceMight);
				// Might raises strength and endurance together; at level 10 each gets 1 + 5 = 6,
				// or 12 on a two-handed item.
				if (isTwoHanded)
				{
					item.strength += (2 * (1 + playerLevel / 2));
					item.endurance += (2 * (1 + playerLevel / 2));
				}
				else
				{
					item.strength += (1 + playerLevel / 2);
					item.endurance += (1 + playerLevel / 2);
				}
				if (item.rarityType == RARITY_ARTIFACT)
				{
					item.strength *= 3;
					item.endurance *= 3;
				}
				if (item.rarityType == RARITY_RARE)
				{
					item.strength *= 2;
					item.endurance *= 2;
				}
				break;
			}
			case LABEL_FORTITUDE:
			{
				strBuilder.append(" ");
				strBuilder.append(StaticStrings.enhanceFortitude);
				if (isTwoHanded)
				{
					item.endurance += (2 * (1 + playerLevel / 2));
					item.agility += (2 * (1 + playerLevel / 2));
				}
				else
				{
					item.endurance += (1 + playerLevel / 2);
					item.agility += (1 + playerLevel / 2);
				}
				if (item.rarityType == RARITY_ARTIFACT)
				{
					item.endurance *= 3;
					item.agility *= 3;
				}
				if (item.rarityType == RARITY_RARE)
				{
					item.endurance *= 2;
					item.agility *= 2;
				}
				break;
			}
			case LABEL_ALACRITY:
			{
				strBuilder.append(" ");
				strBuilder.append(StaticStrings.enhanceAlacrity);
				if (isTwoHanded)
				{
					item.agility += (2 * (1 + playerLevel / 2));
					item.magic += (2 * (1 + playerLevel / 2));
				}
				else
				{
					item.agility += (1 + playerLevel / 2);
					item.magic += (1 + playerLevel / 2);
				}
				if (item.rarityType == RARITY_ARTIFACT)
				{
					item.agility *= 3;
					item.magic *= 3;
				}
				if (item.rarityType == RARITY_RARE)
				{
					item.agility *= 2;
					item.magic *= 2;
				}
				break;
			}
			case LABEL_FITNESS:
			{
				strBuilder.append(" ");
				strBuilder.append(StaticStrings.enhanceFitness);
				if (isTwoHanded)
				{
					item.strength += (2 * (1 + playerLevel / 2));
					item.agility += (2 * (1 + playerLevel / 2));
				}
				else
				{
					item.strength += (1 + playerLevel / 2);
					item.agility += (1 + playerLevel / 2);
				}
				if (item.rarityType == RARITY_ARTIFACT)
				{
					item.strength *= 3;
					item.agility *= 3;
				}
				if (item.rarityType == RARITY_RARE)
				{
					item.strength *= 2;
					item.agility *= 2;
				}
				break;
			}
			case LABEL_WILLPOWER:
			{
				strBuilder.append(" ");
				strBuilder.append(StaticStrings.enhanceWillpower);
				if (isTwoHanded)
				{
					item.endurance += (2 * (1 + playerLevel / 2));
					item.magic += (2 * (1 + playerLevel / 2));
				}
				else
				{
					item.endurance += (1 + playerLevel / 2);
					item.magic += (1 + playerLevel / 2);
				}
				if (item.rarityType == RARITY_ARTIFACT)
				{
					item.endurance *= 3;
					item.magic *= 3;
				}
				if (item.rarityType == RARITY_RARE)
				{
					item.endurance *= 2;
					item.magic *= 2;
				}
				break;
			}
			case LABEL_POWER:
			{
				strBuilder.append(" ");
				strBuilder.append(StaticStrings.enhancePower);
				if (isTwoHanded)
				{
					item.strength += (2 * (1 + playerLevel / 2));
					item.magic += (2 * (1 + playerLevel / 2));
				}
				else
				{
					item.strength += (1 + playerLevel / 2);
					item.magic += (1 + playerLevel / 2);
				}
				if (item.rarityType == RARITY_ARTIFACT)
				{
					item.strength *= 3;
					item.magic *= 3;
				}
				if (item.rarityType == RARITY_RARE)
				{
					item.strength *= 2;
					item.magic *= 2;
				}
				break;
			}
			case LABEL_SHIELDING:
			{
				strBuilder.append(" ");
				strBuilder.append(StaticStrings.enhanceShielding);
				// Shielding uses three times the half-level factor: level 10 gives 18, or 36
				// two-handed. Artifact doubles the total instead of tripling it, and rare adds
				// half, rounded up, so 18 becomes 27.
				if (isTwoHanded)
					item.magicResistance += (2 * (1 + playerLevel / 2) * 3);
				else
					item.magicResistance += ((1 + playerLevel / 2) * 3);
				if (item.rarityType == RARITY_ARTIFACT)
					item.magicResistance += item.magicResistance;
				if (item.rarityType == RARITY_RARE)
					item.magicResistance += ((item.magicResistance + 1) / 2);
				break;
			}
		}
		// The name is set only here, after every suffix, so a later setName replaces the whole
		// generated text.
		item.name = strBuilder.toString();
		return item;
	}
	
	/**
	 * Returns the next ID to be handed out, not the last one used. Because the static counter is
	 * not serialized, saving this value and passing it to setCurrentID after loading keeps new
	 * items from reusing the IDs of loaded ones.
	 */
	public static int getCurrentID()
	{
		return currentID;
	}
	
	/**
	 * The alter methods add fixed bonuses on top of the item's current stats, scaled by its level
	 * in steps of eight: level / 8 is integer division, so levels 0 to 7 get the base amount, 8 to
	 * 15 twice it, and so on. Calling one twice applies it twice. At level 17 this adds 10 + 10 *
	 * 2 = 30 strength.
	 */
	public void alterGrimSever()
	{
		strength += (10 + (10 * (level / 8)));
	}
	
	/**
	 * At level 16 armor gains 20 + 20 = 40 and agility 4 + 8 = 12.
	 */
	public void alterWorgHideArmor()
	{
		armor += (20 + (10 * (level / 8)));
		agility += (4 + (4 * (level / 8)));
	}
	
	public void alterOrcishShamanAmulet()
	{
		magicResistance += (5 + (5 * (level / 8)));
		strength += (5 + (5 * (level / 8)));
	}
	
	public void alterHandSever()
	{
		strength += (6 + (6 * (level / 8)));
	}
	
	/**
	 * Works on the four values passed in, not the item's own stats. If strength is below
	 * endurance, strength gains a third of endurance; otherwise endurance gains a third of
	 * strength, ties included. Agility and magic follow the same rule, with ties going to magic.
	 * Example: 9 and 12 add 4 strength.
	 */
	public void alterStaffOfInsanity(int str, int end, int agi, int mag)
	{
		if (str < end)
			strength += (end / 3);
		else
			endurance += (str / 3);
		if (agi < mag)
			agility += (mag / 3);
		else
			magic += (agi / 3);
	}
	
	/**
	 * Finds the smallest of the four values, and that bonus field gains a third of the other three
	 * summed. Example 5, 10, 8, 12: strength is smallest and gains (10 + 8 + 12) / 3 = 10. If all
	 * four are at least 100000, index stays 0 and strength gets the bonus.
	 */
	public void alterStaffOfInverse(int str, int end, int agi, int mag)
	{
		int[] arr = new int[4];
		arr[0] = str;
		arr[1] = end;
		arr[2] = agi;
		arr[3] = mag;
		int index = 0;
		int value = 100000;
		// Strict less-than keeps the first index on ties, so with 6, 6, 9, 9 strength is chosen.
		for (int i = 0; i < arr.length; i++)
		{
			if (arr[i] < value)
			{
				index = i;
				value = arr[i];
			}
		}
		switch(index)
		{
			case 0:
			{
				strength += ((end + agi + mag) / 3);
				break;
			}
			case 1:
			{
				endurance += ((str + agi + mag) / 3);	
				break;
			}
			case 2:
			{
				agility += ((str + end + mag) / 3);	
				break;
			}
			case 3:
			{
				magic += ((str + end + agi) / 3);	
				break;
			}
		}
	}
	
	/**
	 * Both bonuses step with level / 8; at level 8 they are 10 and 6.
	 */
	public void alterWhisperingRing()
	{
		magicResistance += (5 + (5 * (level / 8)));
		magic += (3 + (3 * (level / 8)));
	}
	
	public void alterThinkingCap()
	{
		magic += (8 + (8 * (level / 8)));
	}
	
	/**
	 * Agility uses level * 10 / 8, which grows with every level instead of in steps: level 12
	 * gives 10 + 15 = 25, where the stepped form would give 20.
	 */
	public void alterShadowscaleArmor()
	{
		armor += (4 + (4 * (level / 8)));
		agility += (10 + (level * 10 / 8));
	}
	
	public void alterWraithHairBow()
	{
		endurance += (5 + (5 * (level / 8)));
		agility += (8 + (8 * (level / 8)));
	}
	
	public void alterWraithSpine()
	{
		startDamage += (8 + (8 * (level / 8)));
		endDamage += (8 + (8 * (level / 8)));
		agility += (8 + (8 * (level / 8)));
	}
	
	/**
	 * level * 8 / 8 is simply level, so agility gains 8 + level.
	 */
	public void alterWraithHood()
	{
		armor += (3 + (3 * (level / 8)));
		agility += (8 + (level * 8 / 8));
	}
	
	/**
	 * As in alterWraithHood, the strength term reduces to 8 + level, while armor still steps with
	 * level / 8.
	 */
	public void alterRoyalCrestedShield()
	{
		armor += (5 + (5 * (level / 8)));
		strength += (8 + (level * 8 / 8));
	}
	
	public void alterDreadKnightHelmet()
	{
		armor += (5 + (5 * (level / 8)));
		strength += (8 + (level * 8 / 8));
	}
	
	public void alterOrcSlayer()
	{
		agility += (5 + (5 * (level / 8)));
		strength += (8 + (level * 8 / 8));
	}
	
	/**
	 * Strength grows every level here: level 12 gives 10 + 120 / 8 = 25.
	 */
	public void alterBlackKnightArmor()
	{
		armor += (8 + (8 * (level / 8)));
		strength += (10 + (level * 10 / 8));
	}
	
	/**
	 * Each of the three bonuses is 5 at levels 0 to 7 and 10 at levels 8 to 15.
	 */
	public void alterStaffOfDomination()
	{
		endurance += (5 + (5 * (level / 8)));
		magic += (5 + (5 * (level / 8)));
		magicResistance += (5 + (5 * (level / 8)));
	}
	
	public void alterHeartStringBow()
	{
		endurance += (5 + (5 * (level / 8)));
		magic += (5 + (5 * (level / 8)));
		magicResistance += (5 + (5 * (level / 8)));
	}
	
	public void alterVampireBloodAmulet()
	{
		endurance += (10 + (10 * (level / 8)));
	}
	
	public void alterWeddingRing()
	{
		magic += (5 + (5 * (level / 8)));
		magicResistance += (5 + (5 * (level / 8)));
	}
	
	public void alterLivingWoodStaff()
	{
		magic += (10 + (10 * (level / 8)));
		magicResistance += (10 + (10 * (level / 8)));
	}
	
	public void alterCrownOfTheLich()
	{
		magic += (10 + (10 * (level / 8)));
		magicResistance += (10 + (10 * (level / 8)));
	}
	
	public void alterRobeOfTheLich()
	{
		magic += (10 + (10 * (level / 8)));
		magicResistance += (10 + (10 * (level / 8)));
	}
	
	public void alterSoulEater()
	{
		strength += (10 + (10 * (level / 8)));
		magic += (5 + (5 * (level / 8)));
		magicResistance += (5 + (5 * (level / 8)));
	}
	
	public void alterBowOfMedusa()
	{
		armor += (5 + (5 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		strength += (8 + (8 * (level / 8)));
	}
	
	public void alterGorgonHideArmor()
	{
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
	}
	
	public void alterMirroredShield()
	{
		armor += (10 + (10 * (level / 8)));
		magicResistance += (10 + (10 * (level / 8)));
	}
	
	/**
	 * Damage grows only from level 8 on, by 2 and 4 per step of eight; below level 8 both damage
	 * bounds gain 0.
	 */
	public void alterAdamantineSword()
	{
		strength += (10 + (10 * (level / 8)));
		armor += (5 + (5 * (level / 8)));
		startDamage += (2 * (level / 8));
		endDamage += (4 * (level / 8));
	}
	
	public void alterPlateOfTitans()
	{
		armor += (10 + (10 * (level / 8)));
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
	}
	
	public void alterHelmetOfTitans()
	{
		armor += (10 + (10 * (level / 8)));
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
	}
	
	public void alterNecklaceOfHarmonia()
	{
		endurance += (20 + (20 * (level / 8)));
	}
	
	public void alterSlaveCrownOfTheGolem()
	{
		armor += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
	}
	
	/**
	 * Doubles only the top of the damage range, so a 4 to 8 weapon becomes 4 to 16; the lower
	 * bound and all other stats are unchanged.
	 */
	public void alterSavageAxe()
	{
		endDamage *= 2;
	}
	
	public void alterSavageSword()
	{
		endDamage *= 2;
	}
	
	public void alterSavageArmor()
	{
		strength += (15 + (15 * (level / 8)));
		agility += (5 + (5 * (level / 8)));
	}
	
	public void alterStaffOfTheWitch()
	{
		magic += (15 + (15 * (level / 8)));
		endurance += (5 + (5 * (level / 8)));
	}
	
	public void alterFibroblastArmor()
	{
		endurance += (10 + (10 * (level / 8)));
	}
	
	public void alterMembraneArmor()
	{
		endurance += (10 + (10 * (level / 8)));
	}
	
	public void alterPlasmidRobe()
	{
		endurance += (10 + (10 * (level / 8)));
	}
	
	public void alterNucleusRing()
	{
		magic += (20 + (20 * (level / 8)));
	}
	
	/**
	 * The armor, helmet and shield versions of these methods add the same stepped amount to all
	 * five attributes, 10 at levels 0 to 7 and 20 at 8 to 15.
	 */
	public void alterAmuletOfHorrors()
	{
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
		magicResistance += (10 + (10 * (level / 8)));
	}
	
	public void alterHideOfHorrors()
	{
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
		magicResistance += (10 + (10 * (level / 8)));
	}
	
	public void alterPlateOfHorrors()
	{
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
		magicResistance += (10 + (10 * (level / 8)));
	}
	
	public void alterRobeOfHorrors()
	{
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
		magicResistance += (10 + (10 * (level / 8)));
	}
	
	public void alterScaleOfHorrors()
	{
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
		magicResistance += (10 + (10 * (level / 8)));
	}
	
	/**
	 * The weapon versions add the stepped amount to four attributes, leave magic resistance alone,
	 * and double endDamage instead.
	 */
	public void alterBattleAxeOfHorrors()
	{
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
		endDamage *= 2;
	}
	
	public void alterCrescentAxeOfHorrors()
	{
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
		endDamage *= 2;
	}
	
	public void alterHandAxeOfHorrors()
	{
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
		endDamage *= 2;
	}
	
	public void alterLongBowOfHorrors()
	{
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
		endDamage *= 2;
	}
	
	public void alterShortBowOfHorrors()
	{
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
		endDamage *= 2;
	}
	
	public void alterBarbuteOfHorrors()
	{
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
		magicResistance += (10 + (10 * (level / 8)));
	}
	
	public void alterCrownOfHorrors()
	{
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
		magicResistance += (10 + (10 * (level / 8)));
	}
	
	public void alterHoodOfHorrors()
	{
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
		magicResistance += (10 + (10 * (level / 8)));
	}
	
	public void alterHeaddressOfHorrors()
	{
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
		magicResistance += (10 + (10 * (level / 8)));
	}
	
	public void alterEdgedShieldOfHorrors()
	{
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
		magicResistance += (10 + (10 * (level / 8)));
	}
	
	public void alterRoundShieldOfHorrors()
	{
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
		magicResistance += (10 + (10 * (level / 8)));
	}
	
	public void alterMageStaffOfHorrors()
	{
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
		endDamage *= 2;
	}
	
	public void alterWoodStaffOfHorrors()
	{
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
		endDamage *= 2;
	}
	
	public void alterGreatSwordOfHorrors()
	{
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
		endDamage *= 2;
	}
	
	public void alterLongSwordOfHorrors()
	{
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
		endDamage *= 2;
	}
	
	public void alterShortSwordOfHorrors()
	{
		strength += (10 + (10 * (level / 8)));
		endurance += (10 + (10 * (level / 8)));
		agility += (10 + (10 * (level / 8)));
		magic += (10 + (10 * (level / 8)));
		endDamage *= 2;
	}
	
	/**
	 * Sort keys step by 100 so compareTo groups items by type: staffs first, then swords, axes,
	 * bows, helmets, body armor, shields, ring, amulet, key, trapkit and potions, with gold last
	 * at 3800. Unknown types return 0 and sort before everything.
	 */
	public int getSortValue()
	{
		switch(itemType)
		{
			case ITEM_ARMOR_LEATHER:
				return 1600;
			case ITEM_ARMOR_PLATE:
				return 1800;
			case ITEM_ARMOR_ROBE:
				return 1500;
			case ITEM_ARMOR_SCALE:
				return 1700;
			case ITEM_AXE_BATTLE:
				return 800;
			case ITEM_AXE_CRESCENT:
				return 700;
			case ITEM_AXE_HAND:
				return 600;
			case ITEM_BOW_LONG:
				return 1000;
			case ITEM_BOW_SHORT:
				return 900;
			case ITEM_HELMET_BARBUTE:
				return 1400;
			case ITEM_HELMET_CROWN:
				return 1300;
			case ITEM_HELMET_LEATHER:
				return 1200;
			case ITEM_HELMET_SKULLCAP:
				return 1100;
			case ITEM_AMULET:
				return 2200;
			case ITEM_RING:
				return 2100;
			case ITEM_POTION_BLUE:
				return 2600;
			case ITEM_POTION_RED:
				return 2500;
			case ITEM_SHIELD_EDGED:
				return 2000;
			case ITEM_SHIELD_ROUND:
				return 1900;
			case ITEM_STAFF_MAGE:
				return 200;
			case ITEM_STAFF_WOOD:
				return 100;
			case ITEM_SWORD_GREAT:
				return 500;
			case ITEM_SWORD_LONG:
				return 400;
			case ITEM_SWORD_SHORT:
				return 300;
			case ITEM_KEY:
				return 2300;
			case ITEM_TRAPKIT:
				return 2400;
			case ITEM_GOLD:
				return 3800;
			case ITEM_POTION_BLACK:
				return 2700;
			case ITEM_POTION_CLEAR:
				return 2800;
			case ITEM_POTION_GOLD:
				return 2900;
			case ITEM_POTION_GREEN:
				return 3000;
			case ITEM_POTION_GREY:
				return 3100;
			case ITEM_POTION_HOT_PINK:
				return 3200;
			case ITEM_POTION_MAGENTA:
				return 3300;
			case ITEM_POTION_ORANGE:
				return 3400;
			case ITEM_POTION_TEAL:
				return 3500;
			case ITEM_POTION_VIOLET:
				return 3600;
			case ITEM_POTION_WHITE:
				return 3700;
			default:
				return 0;
		}
	}
	
	public String getName()
	{
		return name;
	}

	public int getID()
	{
		return itemID;
	}

	public int getItemType()
	{
		return itemType;
	}

	public int getRarityType()
	{
		return rarityType;
	}

	public int getItemLabel()
	{
		return itemLabel;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public float getMapX()
	{
		return mapX;
	}

	public float getMapY()
	{
		return mapY;
	}

	public int getLevel()
	{
		return level;
	}

	public int getStartDamage()
	{
		return startDamage;
	}

	public int getEndDamage()
	{
		return endDamage;
	}

	public int getArmor()
	{
		return armor;
	}

	public int getHitpoints()
	{
		return hitpoints;
	}

	public int getMana()
	{
		return mana;
	}

	public int getStrength()
	{
		return strength;
	}

	public int getEndurance()
	{
		return endurance;
	}

	public int getAgility()
	{
		return agility;
	}

	public int getMagic()
	{
		return magic;
	}
	
	public int getMagicResistance()
	{
		return magicResistance;
	}
	
	public int getImage()
	{
		return image;
	}
	
	/**
	 * Price is a base price by type, times a rarity multiplier, times twice the item's level.
	 * Example: a rare long sword at level 7 is 15 * 8 * 14 = 1680. Items at level 0, gold and
	 * unknown types cost nothing.
	 */
	public int getBuyPrice()
	{
		int price = 0;
		switch(itemType)
		{
			case ITEM_ARMOR_LEATHER:
				price = 10;
				break;
			case ITEM_ARMOR_PLATE:
				price = 20;
				break;
			case ITEM_ARMOR_ROBE:
				price = 8;
				break;
			case ITEM_ARMOR_SCALE:
				price = 15;
				break;
			case ITEM_AXE_BATTLE:
				price = 20;
				break;
			case ITEM_AXE_CRESCENT:
				price = 15;
				break;
			case ITEM_AXE_HAND:
				price = 10;
				break;
			case ITEM_BOW_LONG:
				price = 15;
				break;
			case ITEM_BOW_SHORT:
				price = 10;
				break;
			case ITEM_HELMET_BARBUTE:
				price = 20;
				break;
			case ITEM_HELMET_CROWN:
				price = 15;
				break;
			case ITEM_HELMET_LEATHER:
				price = 10;
				break;
			case ITEM_HELMET_SKULLCAP:
				price = 5;
				break;
			case ITEM_AMULET:
				price = 20;
				break;
			case ITEM_RING:
				price = 20;
				break;
			case ITEM_POTION_BLUE:
				price = 5;
				break;
			case ITEM_POTION_RED:
				price = 5;
				break;
			case ITEM_SHIELD_EDGED:
				price = 15;
				break;
			case ITEM_SHIELD_ROUND:
				price = 10;
				break;
			case ITEM_STAFF_MAGE:
				price = 15;
				break;
			case ITEM_STAFF_WOOD:
				price = 10;
				break;
			case ITEM_SWORD_GREAT:
				price = 20;
				break;
			case ITEM_SWORD_LONG:
				price = 15;
				break;
			case ITEM_SWORD_SHORT:
				price = 10;
				break;
			case ITEM_KEY:
				// keys and trapkits have a fixed price
				return 50;
			// Returns directly, skipping both the rarity multiplier and the level factor, so every
			// key and trapkit costs 50.
			case ITEM_TRAPKIT:
				return 50;
			case ITEM_GOLD:
				price = 0;
				break;
			case ITEM_POTION_BLACK:
				price = 20;
				break;
			case ITEM_POTION_CLEAR:
				price = 20;
				break;
			case ITEM_POTION_GOLD:
				price = 15;
				break;
			case ITEM_POTION_GREEN:
				price = 5;
				break;
			case ITEM_POTION_GREY:
				price = 15;
				break;
			case ITEM_POTION_HOT_PINK:
				price = 50;
				break;
			case ITEM_POTION_MAGENTA:
				price = 15;
				break;
			case ITEM_POTION_ORANGE:
				price = 5;
				break;
			case ITEM_POTION_TEAL:
				price = 15;
				break;
			case ITEM_POTION_VIOLET:
				price = 15;
				break;
			case ITEM_POTION_WHITE:
				price = 20;
				break;
			default:
				price = 0;
				break;
		}
		// A rarity code outside the three handled keeps the base price, as normal does.
		switch (rarityType)
		{
			case RARITY_COMMON:
				price *= 4;
				break;
			case RARITY_RARE:
				price *= 8;
				break;
			case RARITY_ARTIFACT:
				price *= 16;
				break;
			default:
				break;
		}
		// The level factor comes last: a common skullcap at level 3 costs 5 * 4 * 6 = 120.
		return (2 * level) * price;
	}
	
	/**
	 * Integer division rounds down: a buy price of 1680 sells for 420, keys and trapkits sell for
	 * 12, and any price below 4 sells for 0.
	 */
	public int getSellPrice()
	{
		return getBuyPrice() / 4;
	}

	/**
	 * Sets the next ID to hand out; a value at or below an ID already in use lets new items repeat
	 * that ID.
	 */
	public static void setCurrentID(int id)
	{
		currentID = id;
	}
	
	public void setName(String nameArg)
	{
		name = nameArg;
	}

	public void setX(int x)
	{
		this.x = x;
	}
	
	public void setY(int y)
	{
		this.y = y;
	}

	public void setMapX(float x)
	{
		mapX = x;
	}

	public void setMapY(float y)
	{
		mapY = y;
	}
	
	/**
	 * Sets only the float map position; the integer x and y are left as they are.
	 */
	public void setMapPosition(float x, float y)
	{
		mapX = x;
		mapY = y;
	}
	
	/**
	 * Sets only the integer position; mapX and mapY are left as they are.
	 */
	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	public void setImage(int image)
	{
		this.image = image;
	}
	
	public void setIsSelected(boolean selected)
	{
		isSelected = selected;
	}
	
	public void setIsChest(boolean chest)
	{
		isChest = chest;
	}

	public boolean isSelected()
	{
		return isSelected;
	}
	
	public boolean isChest()
	{
		return isChest;
	}
	
	/**
	 * Potions, keys, trapkits and gold are not equipable; like every category test, this reads
	 * only itemType.
	 */
	public boolean isEquipable()
	{
		return (isHelmet() || isArmor() || isWeapon() || isShield() || isAmulet() || isRing());
	}
	
	/**
	 * Only the four body armor types; helmets and shields have their own tests, which is why
	 * createRandomItem's rarity boosts leave their armor unchanged.
	 */
	public boolean isArmor()
	{
		return (itemType == ITEM_ARMOR_LEATHER || itemType == ITEM_ARMOR_PLATE || itemType == ITEM_ARMOR_ROBE || itemType == ITEM_ARMOR_SCALE);
	}
	
	/**
	 * Covers ten types: three axes, three swords, two bows and two staffs.
	 */
	public boolean isWeapon()
	{
		return (isAxe() || isSword() || isBow() || isStaff());
	}
	
	/**
	 * isCloth, isLeather, isScale and isPlate each pair one body armor with one helmet: robe with
	 * skullcap, leather armor with leather helmet, scale with crown, plate with barbute.
	 */
	public boolean isCloth()
	{
		return (itemType == ITEM_ARMOR_ROBE || itemType == ITEM_HELMET_SKULLCAP); 
	}
	
	public boolean isLeather()
	{
		return (itemType == ITEM_ARMOR_LEATHER || itemType == ITEM_HELMET_LEATHER); 
	}
	
	public boolean isScale()
	{
		return (itemType == ITEM_ARMOR_SCALE || itemType == ITEM_HELMET_CROWN); 
	}
	
	public boolean isPlate()
	{
		return (itemType == ITEM_ARMOR_PLATE || itemType == ITEM_HELMET_BARBUTE); 
	}
	
	public boolean isAxe()
	{
		return (itemType == ITEM_AXE_BATTLE || itemType == ITEM_AXE_CRESCENT || itemType == ITEM_AXE_HAND);
	}
	
	public boolean isBow()
	{
		return (itemType == ITEM_BOW_LONG || itemType == ITEM_BOW_SHORT);
	}
	
	public boolean isHelmet()
	{
		return (itemType == ITEM_HELMET_BARBUTE || itemType == ITEM_HELMET_CROWN || itemType == ITEM_HELMET_LEATHER || itemType == ITEM_HELMET_SKULLCAP);
	}
	
	public boolean isAmulet()
	{
		return (itemType == ITEM_AMULET);
	}
	
	public boolean isRing()
	{
		return (itemType == ITEM_RING);
	}
	
	/**
	 * Covers all thirteen potion codes; a new potion code left out here would be treated as a
	 * non-potion, including by the label test in createRandomItem.
	 */
	public boolean isPotion()
	{
		return (itemType == ITEM_POTION_BLUE || itemType == ITEM_POTION_RED || itemType == ITEM_POTION_BLACK || 
				itemType == ITEM_POTION_CLEAR || itemType == ITEM_POTION_GOLD || itemType == ITEM_POTION_GREEN ||
				itemType == ITEM_POTION_GREY || itemType == ITEM_POTION_HOT_PINK || itemType == ITEM_POTION_MAGENTA ||
				itemType == ITEM_POTION_ORANGE || itemType == ITEM_POTION_TEAL || itemType == ITEM_POTION_VIOLET ||
				itemType == ITEM_POTION_WHITE);
	}
	
	public boolean isKey()
	{
		return (itemType == ITEM_KEY);
	}
	
	public boolean isTrapkit()
	{
		return (itemType == ITEM_TRAPKIT);
	}
	
	public boolean isShield()
	{
		return (itemType == ITEM_SHIELD_EDGED || itemType == ITEM_SHIELD_ROUND);
	}
	
	public boolean isStaff()
	{
		return (itemType == ITEM_STAFF_MAGE || itemType == ITEM_STAFF_WOOD);
	}

	public boolean isSword()
	{
		return (itemType == ITEM_SWORD_SHORT || itemType == ITEM_SWORD_LONG || itemType == ITEM_SWORD_GREAT);
	}
	
	/**
	 * One-handed and two-handed together cover all ten weapon types, each exactly once.
	 */
	public boolean isOneHandedWeapon()
	{
		return (itemType == ITEM_AXE_HAND || itemType == ITEM_SWORD_SHORT || itemType == ITEM_SWORD_LONG);
	}
	
	public boolean isTwoHandedWeapon()
	{
		return (itemType == ITEM_AXE_BATTLE || itemType == ITEM_AXE_CRESCENT || 
				itemType == ITEM_BOW_LONG || itemType == ITEM_BOW_SHORT  || 
				itemType == ITEM_STAFF_MAGE || itemType == ITEM_STAFF_WOOD || itemType == ITEM_SWORD_GREAT);
	}

	/**
	 * True only for the great sword, crescent axe and battle axe; the sword or axe test excludes
	 * two-handed bows and staffs.
	 */
	public boolean isDoorBreaking()
	{
		return (isTwoHandedWeapon() && (isSword() || isAxe()));
	}
	
	/**
	 * Orders by sort value, then by level; items of the same type and level compare as 0 whatever
	 * their labels or stats, so a TreeSet would keep only one of them. Anything that is not an
	 * Item makes the cast throw ClassCastException, and null throws NullPointerException at the
	 * getSortValue call.
	 */
	@Override
	public int compareTo(Object o)
	{
		Item other = (Item)o;
		int value = getSortValue();
		int thatValue = other.getSortValue();
		if (value < thatValue)
		{
			return -1;
		}
		if	(value > thatValue)
		{
			return 1;
		}
		
		// This local shadows the field only inside the method and holds the same value.
		int level = getLevel();
		int thatLevel = other.getLevel();
		if (level < thatLevel)
		{
			return -1;
		}
		if	(level > thatLevel)
		{
			return 1;
		}
		return 0;
	}
}
