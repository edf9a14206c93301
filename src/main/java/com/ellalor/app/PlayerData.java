/*
 * Serializable record of one character's saved state: stats, equipment and inventory arrays, map
 * position, dungeon progress, active effects and skills. It has no behaviour; other code reads and
 * writes its package-level fields directly.
 */
package com.ellalor.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlayerData implements Serializable {

	private static final long		serialVersionUID	= 1L;
	
	String							name;
	boolean							isDeleted			= false;
	int								level;
	int								experience;
	int								statPoints;
	int								gold;
	int								hitpoints;
	int								currentHitpoints;
	int								mana;
	int								currentMana;
	int								healthRegenPoints;
	int								manaRegenPoints;
	int								strength;
	int								endurance;
	int								agility;
	int								magic;
	int								skillPoints;
	Item[]							equipment;
	Item[]							inventory;
	Item[]							quickslot;
	int								x;
	int								y;
	Direction						facing;
	int								portrait			= 0;
	int								dungeonLevel;
	int								maxDungeonLevel;
	/**
	 * Starts as an empty list, while afflictions stays null until it is assigned.
	 */
	List<PlayerBuff>				buffs				= new ArrayList<PlayerBuff>();
	List<PlayerAffliction>			afflictions;
	int								nextLevel;
	int								leveled;
	boolean							hasLeveled;
	int								skillSlotCount;
	boolean							isCharged;
	int[]							skillSlots;
	PlayerSkill[]					skills;

}
