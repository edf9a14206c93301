package com.ellalor.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class Player {
	
	private String name; // name
	private int x, y; // coordinates on map
	private int level; // level being used
	private int leveled; // level currently leveled
	private int gold; // gold
	private int experience; // exp
	private int nextLevel; // next level exp threshold
	private int hitpoints; // maximum hit points
	private int currentHitpoints; // current hit points
	private int mana; // maximum mana points
	private int currentMana; // current mana points
	private int strength; // principal statistic dealing damage
	private int endurance; // principal statistic dealing health
	private int agility; // principal statistic dealing avoidance
	private int magic; // principal statistic dealing mana
	private int dungeonLevel; // current dungeon level
	private int maxDungeonLevel; // maxiumum dungeon level explored
	private int statPoints; // available points to allocate to stats
	private int skillPoints; // available points to allocate to skills
	private int skillSlotCount; // number of skill slots
	private int healthRegenPoints; // leftover health regen points
	private int manaRegenPoints; // leftover mana regen points
	private long lastDamage; // time of last damage taken
	private long lastDamageFront; // time of last front damage taken
	private long lastDamageBack; // time of last back damage taken
	private long lastDamageLeft; // time of last left damage taken
	private long lastDamageRight; // time of last right damage taken
	private long deathTime; // time of death
	private long lastMainHandAttack; // time of last main hand attack
	private long lastOffHandAttack; // time of last off hand attack
	private long[] lastSlotAttacks; // times of last attacks from slot skills
	private Direction pushBack; // direction setup for backstab
	private Random rand; // shared random
	private Direction facing; // current facing direction
	private Item[] inventory; // item slots in inventory, and the items inside them
	private Item[] equipment; // equipment slots equipped, and the items inside them
	private Item[] quickslot; // quick slots set, and items inside them
	private PlayerSkill[] skills; // skills, and their current level (if any)
	private int[] skillSlots; // skill slots set, and skills inside them
	private List<PlayerAffliction> afflictions; // current afflictions
	private boolean isCharged; // whether warrior has charged
	private boolean hasLeveled; // whether player has leveled
	private int portrait; // portrait id
	private List<PlayerBuff> buffs; // current buffs
	
	public final static int QUICKSLOT_SIZE = 4; // max number of items that can be quick slotted
	public final static int INVENTORY_SIZE = 40; // max number of items that can be contained in inventory
	public final static int ATTACK_TIMEOUT = 1000; // timeout in ms between attacks
	
	public final static int SLOT_HEAD = 0; 
	public final static int SLOT_CHEST = 1;
	public final static int SLOT_NECK = 2;
	public final static int SLOT_MAIN_HAND = 3;
	public final static int SLOT_OFF_HAND = 4;
	public final static int SLOT_LEFT_RING = 5;
	public final static int SLOT_RIGHT_RING = 6;
	public final static int SLOT_SIZE = 7;
	
	public final static int SKILL_NONE = -1;
	public final static int SKILL_STAFF = 0;
	public final static int SKILL_SWORD = 1;
	public final static int SKILL_AXE = 2;
	public final static int SKILL_BOW = 3;
	public final static int SKILL_CLOTH = 4;
	public final static int SKILL_LEATHER = 5;
	public final static int SKILL_SCALE = 6;
	public final static int SKILL_PLATE = 7;
	public final static int SKILL_BERSERK = 8;
	public final static int SKILL_HOLY_STRIKE = 9;
	public final static int SKILL_MULTI_SHOT = 10;
	public final static int SKILL_SHIELD_WALL = 11;
	public final static int SKILL_HEALTH_POTION = 12;
	public final static int SKILL_MANA_POTION = 13;
	public final static int SKILL_HEALTH_REGEN = 14;
	public final static int SKILL_MANA_REGEN = 15;
	public final static int SKILL_LAY_HANDS = 16;
	public final static int SKILL_MEND_WOUNDS = 17;
	public final static int SKILL_GROWTH = 18;
	public final static int SKILL_MIRACLE = 19;
	public final static int SKILL_FIRE_ARROW = 20;
	public final static int SKILL_FIREBALL = 21;
	public final static int SKILL_CIRCLE_OF_FLAME = 22;
	public final static int SKILL_BLAST = 23;
	public final static int SKILL_ICE_BOLT = 24;
	public final static int SKILL_BLIZZARD = 25;
	public final static int SKILL_FROZEN_ARMOR = 26;
	public final static int SKILL_FROST = 27;
	public final static int SKILL_LIGHTNING_ARC = 28;
	public final static int SKILL_ELECTROCUTE = 29;
	public final static int SKILL_CHARGE = 30;
	public final static int SKILL_OVERLOAD = 31;
	public final static int SKILL_SIZE = 32;
	public final static int SKILL_SLOT_SIZE = 4;
	
	/**
	 * class constructor
	 */
	public Player() {
		
		// default set fields
		this.x = 0;
		this.y = 0;
		this.level = 1;
		this.leveled = 1;
		this.gold = 0;
		this.nextLevel = 100;
		this.experience = 0;
		this.skillSlotCount = 0;
		this.healthRegenPoints = 0;
		this.manaRegenPoints = 0;
		this.lastDamage = 0;
		this.lastDamageFront = 0;
		this.lastDamageBack = 0;
		this.lastDamageLeft = 0;
		this.lastDamageRight = 0;
		this.deathTime = 0;
		this.lastMainHandAttack = 0;
		this.lastOffHandAttack = 0;
		this.lastSlotAttacks = new long[QUICKSLOT_SIZE];
		this.pushBack = Direction.NONE;
		this.rand = StaticRandom.getRandom();
		this.facing = Direction.NORTH;
		this.inventory = new Item[INVENTORY_SIZE];
		this.equipment = new Item[SLOT_SIZE];
		this.quickslot = new Item[QUICKSLOT_SIZE];
		this.skills = new PlayerSkill[SKILL_SIZE];
		this.skillSlots = new int[SKILL_SLOT_SIZE];
		this.afflictions = new ArrayList<PlayerAffliction>();
		this.isCharged = false;
		this.hasLeveled = false;
		this.portrait = 0;
		this.buffs = new ArrayList<PlayerBuff>();
		for (int i=0;i<INVENTORY_SIZE;i++) this.inventory[i] = null;
		for (int i=0;i<SLOT_SIZE;i++) this.equipment[i] = null;
		for (int i=0;i<QUICKSLOT_SIZE;i++) this.quickslot[i] = null;
		for (int i=0;i<SKILL_SIZE;i++) skills[i] = new PlayerSkill();
		skills[SKILL_FIRE_ARROW].range = 4;
		skills[SKILL_FIREBALL].range = 4;
		skills[SKILL_ICE_BOLT].range = 4;
		skills[SKILL_LIGHTNING_ARC].range = 2;
		skills[SKILL_ELECTROCUTE].range = 2;
		skills[SKILL_HEALTH_REGEN].fireTicks = 2000;
		for (int i=0;i<SKILL_SLOT_SIZE;i++) {
			skillSlots[i] = SKILL_NONE;
			lastSlotAttacks[i] = 0;
		}
	}
	
	/**
	 * constructs a new player for the selected options
	 * 
	 * @param name name
	 * @param level level
	 * @param strength strength
	 * @param endurance endurance
	 * @param agility agility
	 * @param magic magic
	 * @return new player
	 */
	public static Player createPlayer(String name, int level, int strength, int endurance,
			int agility, int magic) {
		Player player = new Player();
		player.name = name;
		player.level = level;
		player.leveled = level;
		// The threshold doubles per starting level: level 1 gives 100, level 3 gives 2^2 * 100 =
		// 400.
		player.nextLevel = (int) Math.pow(2, player.level - 1) * 100;
		// Starting experience sits halfway to the threshold, so a level 3 character starts at 200
		// of 400.
		player.experience = player.nextLevel / 2;
		// At level 1 the halfway point is 50, which is below 100, so a new level 1 character
		// starts at 0. Level 2 keeps its 100.
		if (player.experience < 100) player.experience = 0;
		player.strength = strength;
		player.endurance = endurance;
		player.agility = agility;
		player.magic = magic;
		player.hitpoints = player.endurance;
		player.mana = player.magic;
		player.currentHitpoints = player.hitpoints;
		player.currentMana = player.mana;
		player.gold = level * 100;
		player.statPoints = 0;
		player.skillPoints = 0;
		return player;
	}
	
	/**
	 * gets the baseline experience for current leveled
	 * 
	 * @return baseline exp
	 */
	int getBaseLevel() {

		// base level for level 1
		if (this.leveled == 1) {
			return 0;
		}
		
		// double level square increase for levels 2 - 19
		else if (this.leveled > 1 && this.leveled <= 19) {
			// Level 5 gives 2^3 * 100 = 800, which is the threshold reached at level 4.
			return (int) Math.pow(2, this.leveled - 2) * (100);
		}
		
		// 26 million exp increase for levels over 20
		else if (this.leveled >= 20) {
			// Level 20 gives 1 * 26214400. That equals 2^18 * 100, the threshold that level 19
			// works toward, so the curve stays continuous where the formula changes.
			return (this.leveled - 19) * 26214400;
		}
		
		return 0;
	}
	
	/**
	 * calculates the next level this player progresses toward
	 * 
	 * @return next level
	 */
	int calculateNextLevel() {

		// base level for level 1
		if (this.leveled == 1) {
			return 100;
		}
		
		// double level square increase for levels 2 - 19
		else if (this.leveled > 1 && this.leveled <= 19) {
			// Level 5 gives 2^4 * 100 = 1600. Level 19 gives 26214400, which joins the linear step
			// used from level 20 on.
			return (int) Math.pow(2, this.leveled - 1) * (100);
		}
		
		// 26 million exp increase for levels over 20
		else if (this.leveled >= 20) {
			// Level 20 gives 2 * 26214400 = 52428800, and each later level adds another 26214400.
			return (this.leveled - 18) * 26214400;
		}
		
		return 0;
	}
	
	/**
	 * gets more experience for the player
	 * 
	 * @param exp experience
	 */
	public void addExperience(int exp) {
		// no experience is gained from level 80 on
		if(this.level < 80) {
			this.experience += exp;
			// At most one level is gained per call, however large exp is. A big gain keeps the
			// extra experience and levels again on the next call that pushes past the new
			// threshold.
			if (this.experience > this.nextLevel)
			{
				// A zero threshold only gets recomputed here. No level, stat points or skill
				// points are awarded on this path.
				if(this.nextLevel == 0) { // starting level
					this.nextLevel = calculateNextLevel();
				}
				else {
					// user has leveled up
					this.leveled++;
					
					// set new level increase
					this.nextLevel = calculateNextLevel();
					
					// notify has leveled
					this.hasLeveled = true;
					
					// increment stat points
					this.statPoints += 5;
					
					// increment skill points
					this.skillPoints++;
				}
			}
		}
	}
	
	/**
	 * increases level of this player
	 * 
	 * @param str strength gains
	 * @param end endurance gains
	 * @param agi agility gains
	 * @param mag magic gains
	 */
	public void levelUp(int str, int end, int agi, int mag) {
		
		// increment level
		this.level++;
		
		// increment stats
		this.strength += str;
		this.endurance += end;
		this.agility += agi;
		this.magic += mag;
		
		// increase current stats
		this.hitpoints += this.endurance / 2;
		this.mana += this.magic / 2;
		currentHitpoints = this.hitpoints;
		currentMana = this.mana;
	}
	
	/**
	 * gets player's name
	 * 
	 * @return name
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * gets current level
	 * 
	 * @return level
	 */
	public int getLevel() {
		return this.level;
	}
	
	/**
	 * gets leveled
	 * 
	 * @return leveled
	 */
	public int getLeveled() {
		return this.leveled;
	}
	
	/**
	 * gets available stat points
	 * 
	 * @return stat points
	 */
	public int getStatPoints() {
		return statPoints;
	}

	/**
	 * gets available skill points
	 * 
	 * @return skill points
	 */
	public int getSkillPoints() {
		return skillPoints;
	}
	
	/**
	 * gets gold
	 * 
	 * @return gold
	 */
	public int getGold() {
		return this.gold;
	}
	
	/**
	 * gets portrait
	 * 
	 * @return portrait
	 */
	public int getPortrait() {
		return this.portrait;
	}
	
	/**
	 * sets portrait
	 * 
	 * @param portrait portrait
	 */
	public void setPortrait(int portrait) {
		this.portrait = portrait;
	}
	
	/**
	 * gets x position
	 * 
	 * @return x position
	 */
	public int getX() {
		return this.x;
	}
	
	/**
	 * gets y position
	 * 
	 * @return y position
	 */
	public int getY() {
		return this.y;
	}

	/**
	 * gets maximum hit points (with buff modifiers)
	 * 
	 * @return hit points
	 */
	public int getHitpoints() {
		int hp = this.hitpoints;
		for (PlayerBuff pb : this.buffs) {
			// Buff endurance counts one for one as hit points on top of the buff's own hit points,
			// and equipment is treated the same way.
			hp += pb.hitpoints + pb.endurance;
		}
		for (int i=0;i<SLOT_SIZE;i++) {
			if (isEquipment(i)) {
				hp += this.getEquipment(i).getHitpoints() + getEquipment(i).getEndurance();
			}
		}
		// Negative buffs can push the total below zero, so the result is floored at 0.
		return hp >= 0 ? hp : 0;
	}
	
	/**
	 * gets current hit points (with buff modifiers)
	 * 
	 * @return current hit points
	 */
	public int getCurrentHitpoints() {
		// This uses the same buff and equipment bonuses as getHitpoints, so that current and
		// maximum stay comparable. damage() relies on that when it clamps.
		int hp = this.currentHitpoints;
		for (PlayerBuff pb : this.buffs) {
			hp += pb.hitpoints + pb.endurance;
		}
		for (int i=0;i<SLOT_SIZE;i++) {
			if (isEquipment(i)) {
				hp += this.getEquipment(i).getHitpoints() + getEquipment(i).getEndurance();
			}
		}
		return hp >= 0 ? hp : 0;
	}
	
	/**
	 * gets maximum mana points (with buff modifiers)
	 * 
	 * @return mana
	 */
	public int getMana() {
		int mp = this.mana;
		for (PlayerBuff pb : this.buffs) {
			mp += pb.mana + pb.magic;
		}
		for (int i=0;i<SLOT_SIZE;i++) {
			if (isEquipment(i)) {
				Item equip = getEquipment(i);
				int magic = equip.getMana() + equip.getMagic();
				
				// magic skills effect
				if (equip.isStaff() && skills[SKILL_STAFF].level > 0) {
					// The skill bonus is half of magic times skill level, rounded up. For magic 6
					// at staff level 1, (6 + 1) / 2 = 3, which gives 9.
					int mod = (magic*skills[SKILL_STAFF].level + 1) / 2;
					magic += mod;
				}
				else if (equip.isArmor() && equip.isCloth() && skills[SKILL_CLOTH].level > 0) {
					int mod = (magic*skills[SKILL_CLOTH].level + 1) / 2;
					magic += mod;
				}
				
				mp += magic;
			}
		}
		return mp >= 0 ? mp : 0;
	}
	
	/**
	 * gets current mana points (with buff modifiers)
	 * 
	 * @return current mana
	 */
	public int getCurrentMana() {
		int mp = this.currentMana;
		for (PlayerBuff pb : this.buffs) {
			mp += pb.mana + pb.magic;
		}
		for (int i=0;i<SLOT_SIZE;i++) {
			if (isEquipment(i)) {
				Item equip = getEquipment(i);
				int magic = equip.getMana() + equip.getMagic();
				
				// magic skills effect
				if (equip.isStaff() && skills[SKILL_STAFF].level > 0) {
					int mod = (magic*skills[SKILL_STAFF].level + 1) / 2;
					magic += mod;
				}
				else if (equip.isArmor() && equip.isCloth() && skills[SKILL_CLOTH].level > 0) {
					int mod = (magic*skills[SKILL_CLOTH].level + 1) / 2;
					magic += mod;
				}
				
				mp += magic;
			}
		}
		return mp >= 0 ? mp : 0;
	}
	
	/**
	 * gets armor rating (with buffs) (without modifier buffs)
	 * 
	 * @return armor rating
	 */
	public int getArmor() {
		// Base armor is half of effective agility, so agility buffs, equipment and the infected
		// halving all reach armor through getAgility().
		int ar = this.getAgility() / 2;
		
		// agility buffs handled in getAgility()
		
		for (int i=0;i<SLOT_SIZE;i++) {
			if (isEquipment(i)) {
				Item equip = getEquipment(i);
				
				int armor = equip.getArmor();
				
				// skills only modify standard armor, and not buff modified amounts
				// armor skills
				if (equip.isArmor() && equip.isPlate() && skills[SKILL_PLATE].level > 0) {
					// Plate adds 10% per skill level, rounded to nearest. For armor 10 at level 2,
					// (200 + 50) / 100 = 2, which gives 12.
					int mod = ((armor*skills[SKILL_PLATE].level) * 10 + 50) / 100;
					armor += mod;
				}
				if (equip.isShield() && skills[SKILL_SHIELD_WALL].level > 0) {
					// A shield adds half its armor per skill level, rounded up. For armor 5 at
					// level 1, (5 + 1) / 2 = 3, which gives 8.
					int mod = (armor*skills[SKILL_SHIELD_WALL].level + 1) / 2;
					armor += mod;
				}
				
				ar += armor;
			}
		}
		return ar >= 0 ? ar : 0;
	}
	
	/**
	 * gets the magic resist rating
	 * 
	 * @return magic resist rating
	 */
	public int getMagicResistance() {
		// Both stats are read with their modifiers. Being infected halves this base before
		// equipment resistance is added.
		int mr = (getEndurance() + getMagic()) / 4;
		if (isInfected()) mr = mr / 2;
		for (int i=0;i<SLOT_SIZE;i++) {
			if (isEquipment(i)) {
				Item equip = getEquipment(i);
				mr += equip.getMagicResistance();
			}
		}
		return mr >= 0 ? mr : 0;
	}
	
	/**
	 * gets strength (with modifier buffs)
	 * 
	 * @return strength
	 */
	public int getStrength() {
		int str = this.strength;
		// Infection halves only the innate stat. Buff and equipment bonuses are added in full
		// afterwards.
		if (isInfected()) str = str / 2;
		for (PlayerBuff pb : this.buffs) {
			str += pb.strength;
		}
		for (int i=0;i<SLOT_SIZE;i++) {
			if (isEquipment(i)) {
				Item equip = getEquipment(i);
				str += equip.getStrength();
			}
		}
		return str >= 0 ? str : 0;
	}

	/**
	 * gets the base strength (without modifier buffs)
	 * 
	 * @return strength
	 */
	public int getBaseStrength() {
		return this.strength;
	}
	
	/**
	 * gets endurance (with modifier buffs)
	 * 
	 * @return endurance
	 */
	public int getEndurance() {
		int end = this.endurance;
		if (isInfected()) end = end / 2;
		for (PlayerBuff pb : this.buffs) {
			end += pb.endurance;
		}
		for (int i=0;i<SLOT_SIZE;i++) {
			if (isEquipment(i)) {
				Item equip = getEquipment(i);
				end += equip.getEndurance();
			}
		}
		return end >= 0 ? end : 0;
	}

	/**
	 * gets the base endurance (without modifier buffs)
	 * 
	 * @return endurance
	 */
	public int getBaseEndurance() {
		return this.endurance;
	}
	
	/**
	 * gets the agility (with modifier buffs)
	 * 
	 * @return agility
	 */
	public int getAgility() {
		int agi = this.agility;
		if (isInfected()) agi = agi / 2;
		for (PlayerBuff pb : this.buffs) {
			agi += pb.agility;
		}
		for (int i=0;i<SLOT_SIZE;i++) {
			if (isEquipment(i)) {
				Item equip = getEquipment(i);
				
				int agility = equip.getAgility();
				
				// bonus for leather skill
				if (equip.isArmor() && equip.isLeather() && skills[SKILL_LEATHER].level > 0) {
					// Leather armor gains half its agility per skill level, rounded up, and only
					// on the item's own agility.
					int mod = (agility*skills[SKILL_LEATHER].level + 1) / 2;
					agility += mod;
				}
				
				agi += agility;
			}
		}
		return agi >= 0 ? agi : 0;
	}

	/**
	 * gets the base agility (without modifier buffs)
	 * 
	 * @return agility
	 */
	public int getBaseAgility() {
		return this.agility;
	}

	/**
	 * gets magic (with modifier buffs)
	 * 
	 * @return magic
	 */
	public int getMagic() {
		int mag = this.magic;
		// Unlike the other stats, magic is not halved by infection.
		for (PlayerBuff pb : this.buffs) {
			mag += pb.magic;
		}
		for (int i=0;i<SLOT_SIZE;i++) {
			if (isEquipment(i)) {
				Item equip = getEquipment(i);
				
				int magic = equip.getMagic();
				
				// magic skills effect
				if (equip.isStaff() && skills[SKILL_STAFF].level > 0) {
					int mod = (magic*skills[SKILL_STAFF].level + 1) / 2;
					magic += mod;
				}
				else if (equip.isArmor() && equip.isCloth() && skills[SKILL_CLOTH].level > 0) {
					int mod = (magic*skills[SKILL_CLOTH].level + 1) / 2;
					magic += mod;
				}
				
				mag += magic;
			}
		}
		return mag >= 0 ? mag : 0;
	}

	/**
	 * gets the base magic (without modifier buffs)
	 * 
	 * @return magic
	 */
	public int getBaseMagic() {
		return this.magic;
	}

	/**
	 * gets the speed stat (with modifier buffs)
	 * 
	 * @return speed
	 */
	public int getSpeed() {
		int speed = getAgility() / 2;
		for (PlayerBuff pb : this.buffs) {
			// Each buff applies its speed as a percentage of the running total, so several speed
			// buffs compound instead of adding. For a base of 20 and two +50 buffs, 20 becomes 30,
			// then 45.
			speed += pb.speed * speed / 100;
		}
		return speed;
	}
	
	/**
	 * gets the level of a requested skill
	 * 
	 * @param skill skill
	 * @return skill level
	 */
	public int getSkillLevel(int skill) {
		return skills[skill].level;
	}
	
	/**
	 * gets requested skill in a slot
	 * @param slot slot
	 * @return skill id
	 */
	public int getSkillSlot(int slot) {
		return skillSlots[slot];
	}
	
	/**
	 * gets whether skill has already been set
	 * @param skill skill
	 * @return set
	 */
	public boolean isSkillSet(int skill) {
		for(int i=0;i<SKILL_SLOT_SIZE;i++) {
			if(getSkillSlot(i) == skill) return true;
		}
		return false;
	}
	
	/**
	 * gets next accessible skill after skill
	 * @param skill skill
	 * @return next skill id, -1 if none exists
	 */
	public int getNextSkill(int skill) {
		for(int i=skill + 1;i<SKILL_SIZE;i++) {
			// The search starts just after the given skill and wraps around. It skips the skill
			// itself, unlearned skills, skills already in a slot and skills that cannot be
			// slotted.
			if(getSkillLevel(i) > 0 && !isSkillSet(i) && isSlotSkill(i)) {
				return i;
			}
		}
		for(int i=0;i<skill;i++) {
			if(getSkillLevel(i) > 0 && !isSkillSet(i) && isSlotSkill(i)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * gets skill slot count
	 * @return skill slots count
	 */
	public int getSkillSlotCount() {
		return skillSlotCount;
	}
	
	/**
	 * gets the health regen for this tick
	 * 
	 * @return health regen
	 */
	public int getHealthRegen() {
		// Regen points are kept in hundredths. Whole points are paid out and the remainder carries
		// over, so 250 returns 2 and keeps 50.
		int hp = healthRegenPoints / 100;
		healthRegenPoints = healthRegenPoints - hp * 100;
		return hp;
	}
	
	/**
	 * gets the mana regen for this tick
	 * 
	 * @return mana regen
	 */
	public int getManaRegen() {
		int mp = manaRegenPoints / 100;
		manaRegenPoints = manaRegenPoints - mp * 100;
		return mp;
	}
	
	/**
	 * gets the resistance percentage against physical attacks
	 * 
	 * @return physical resist
	 */
	public int getPhysicalAbsorb() {
		int absorb = 0;
		for(PlayerBuff pb : buffs) {
			// Resistance buffs do not stack. Only the strongest single buff counts.
			if(absorb < pb.physicalResistance) absorb = pb.physicalResistance;
		}
		return absorb;
	}
	
	/**
	 * gets the magic resistance percentage against magical attacks
	 * 
	 * @return magical resist
	 */
	public int getMagicAbsorb() {
		int absorb = 0;
		for(PlayerBuff pb : buffs) {
			if(absorb < pb.magicResistance) absorb = pb.magicResistance;
		}
		return absorb;
	}
	
	/**
	 * gets whether the user has leveled since last check
	 * 
	 * @return has leveled
	 */
	public boolean isLevelUp() {
		// This stays true until levelUp has been called once for each level gained in
		// addExperience.
		return (this.level < this.leveled);
	}
	
	/**
	 * gets whether the user has leveled since we already checked
	 * 
	 * @return user has leveled
	 */
	public boolean hasLeveled() {
		return hasLeveled;
	}
	
	/**
	 * sets user has leveled
	 * 
	 * @param hasLeveled has leveled
	 */
	public void setHasLeveled(boolean hasLeveled) {
		this.hasLeveled = hasLeveled;
	}
	
	/**
	 * true if user uses a bow in the main hand
	 * 
	 * @return true if bow in main hand
	 */
	public boolean isMainHandBow() {
		Item item = this.equipment[SLOT_MAIN_HAND];
		if (item == null) return false;
		return item.isBow();
	}

	/**
	 * true if user wears scale armor
	 * 
	 * @return true if wears scale armor
	 */
	public boolean isArmorScale() {
		Item item = this.equipment[SLOT_CHEST];
		if (item == null) return false;
		return item.isArmor() && item.isScale();
	}

	/**
	 * gets whether skill is active
	 * 
	 * @param skill skill
	 * @return active
	 */
	public boolean isSkillActive(int skill) {
		return skills[skill].isActive;
	}

	/**
	 * gets whether skill has been refreshed
	 * 
	 * @param skill skill
	 * @param current current timestamp
	 * @return refreshed
	 */
	public boolean isSkillRefreshed(int skill, long current) {
		return skills[skill].isRefreshed(current);
	}
	
	/**
	 * gets whether skill is fired and running
	 * @param skill skill
	 * @param current current time stamp
	 * @return fired
	 */
	public boolean isSkillFired(int skill, long current) {
		return skills[skill].isFired(current);
	}
	
	/**
	 * gets whether player has charged
	 * 
	 * @return charged
	 */
	public boolean isCharged() {
		return this.isCharged;
	}
	
	/**
	 * gets experience
	 * 
	 * @return exp
	 */
	public int getExperience() {
		return this.experience;
	}
	
	/**
	 * gets next level exp threshold
	 * 
	 * @return next level
	 */
	public int getNextLevel() {
		return this.nextLevel;
	}
	
	/**
	 * gets dungeon level
	 * 
	 * @return dungeon level
	 */
	public int getDungeonLevel() {
		return this.dungeonLevel;
	}
	
	/**
	 * gets max dungeon level
	 * 
	 * @return max dungeon level
	 */
	public int getMaxDungeonLevel() {
		return this.maxDungeonLevel;
	}

	/**
	 * gets last time player was damaged
	 * 
	 * @return damage time stamp
	 */
	public long getLastDamage() {
		return lastDamage;
	}
	
	/**
	 * gets last time player was damaged from the front
	 * 
	 * @return damage time stamp
	 */
	public long getLastDamageFront() {
		return lastDamageFront;
	}

	/**
	 * gets last time player was damaged from the back
	 * 
	 * @return damage time stamp
	 */
	public long getLastDamageBack() {
		return lastDamageBack;
	}

	/**
	 * gets last time player was damaged from the left
	 * 
	 * @return damage time stamp
	 */
	public long getLastDamageLeft() {
		return lastDamageLeft;
	}

	/**
	 * gets last time player was damaged from the right
	 * 
	 * @return damage time stamp
	 */
	public long getLastDamageRight() {
		return lastDamageRight;
	}
	
	/**
	 * gets time player died
	 * 
	 * @return death time
	 */
	public long getDeathTime() {
		return this.deathTime;
	}
	
	/**
	 * gets facing direction
	 * 
	 * @return direction
	 */
	public Direction getFacingDirection() {
		return this.facing;
	}
	
	/**
	 * gets melee attack damage
	 * 
	 * @return damage
	 */
	public int getMainHandAttackDamage() {
		Item item = this.equipment[SLOT_MAIN_HAND];
		int damage = 0;
		if (item != null && (item.getStartDamage() > 0 || item.getEndDamage() > 0)) {
			// The roll falls in [start, end), so end must be greater than start whenever end is
			// positive. A weapon with only a start value deals that value exactly.
			if (item.getEndDamage() > 0) damage += rand.nextInt(item.getEndDamage() - item.getStartDamage()) + item.getStartDamage();
			else damage += item.getStartDamage();
		}
		if(item != null && item.isStaff()) {
			int str = getStrength();
			int mag = getMagic();
			// A staff scales with the better of strength and magic. Any other weapon, and no
			// weapon at all, scales with strength.
			damage += (str > mag ? str : mag) / 2;
		}
		else {
			damage += getStrength() / 2;
		}
		// skill bonuses scale from the damage before any bonus
		int base = damage;
		if (item != null) {
			if (item.isSword() && skills[SKILL_SWORD].level > 0) {
				// Each skill level adds 20%, rounded to nearest. For base 15 at level 2, (15 * 2 *
				// 20 + 50) / 100 = 6.
				int mod = (base*skills[SKILL_SWORD].level*20 + 50) / 100;
				damage += mod;
			}
			if (item.isAxe() && skills[SKILL_AXE].level > 0) {
				int mod = (base*skills[SKILL_AXE].level*20 + 50) / 100;
				damage += mod;
			}
			if (item.isBow() && skills[SKILL_MULTI_SHOT].level > 0) {
				// With multi shot, a bow rolls a second damage value and adds half of it.
				damage += (rand.nextInt(item.getEndDamage() - item.getStartDamage()) + item.getStartDamage()) / 2;
			}
		}
		if (skills[SKILL_BERSERK].level > 0 && skills[SKILL_BERSERK].isActive()) {
			// Berserk adds 15% per level only while it is active.
			int mod = (base*skills[SKILL_BERSERK].level*15 + 50) / 100;
			damage += mod;
		}
		return damage;
	}
	
	/**
	 * gets off hand melee attack damage
	 * 
	 * @return damage
	 */
	public int getOffHandAttackDamage() {
		Item item = this.equipment[SLOT_OFF_HAND];
		int damage = 0;
		if (item != null && (item.getStartDamage() > 0 || item.getEndDamage() > 0)) {
			if (item.getEndDamage() > 0) damage += rand.nextInt(item.getEndDamage() - item.getStartDamage()) + item.getStartDamage();
			else damage += item.getStartDamage();
		}
		if(item != null && item.isStaff()) {
			int str = getStrength();
			int mag = getMagic();
			damage += (str > mag ? str : mag) / 2;
		}
		else {
			damage += getStrength() / 2;
		}
		// skill bonuses scale from the damage before any bonus
		int base = damage;
		if (item != null) {
			if (item.isSword() && skills[SKILL_SWORD].level > 0) {
				int mod = (base*skills[SKILL_SWORD].level*20 + 50) / 100;
				damage += mod;
			}
			if (item.isAxe() && skills[SKILL_AXE].level > 0) {
				int mod = (base*skills[SKILL_AXE].level*20 + 50) / 100;
				damage += mod;
			}
			if (item.isBow() && skills[SKILL_MULTI_SHOT].level > 0) {
				damage += (rand.nextInt(item.getEndDamage() - item.getStartDamage()) + item.getStartDamage()) / 2;
			}
		}
		if (skills[SKILL_BERSERK].level > 0 && skills[SKILL_BERSERK].isActive()) {
			int mod = (base*skills[SKILL_BERSERK].level*15 + 50) / 100;
			damage += mod;
		}
		return damage;
	}
	
	/**
	 * gets player main hand range
	 * 
	 * @return max range
	 */
	public int getMainHandRange() {
		int max = 0;
		Item item = this.equipment[SLOT_MAIN_HAND];
		// An empty hand counts as reach 1. Any item type not listed, such as a potion, gets reach
		// 0.
		if (item == null) { // unarmed is like a sword
			max = 1;
		}
		else if (item.isAxe() || item.isShield() || item.isStaff() || item.isSword()) {
			max = 1;
		}
		else if (item.isBow()) {
			max = 4;
		}
		return max;
	}
	
	/**
	 * gets player off hand range
	 * 
	 * @return max range
	 */
	public int getOffHandRange() {
		int max = 0;
		Item item = this.equipment[SLOT_OFF_HAND];
		if (item == null) { // unarmed is like a sword
			max = 1;
		}
		else if (item.isAxe() || item.isShield() || item.isStaff() || item.isSword()) {
			max = 1;
		}
		else if (item.isBow()) {
			max = 4;
		}
		return max;
	}
	
	/**
	 * gets player skill slot range
	 * 
	 * @param slot slot
	 * @return max range
	 */
	public int getSlotRange(int slot) {
		// The slot must hold a skill. An SKILL_NONE slot would index skills at -1.
		int skill = skillSlots[slot];
		return skills[skill].range;
	}
	
	/**
	 * gets last attack time of user main hand attack
	 * 
	 * @return last attack time
	 */
	public long getLastMainHandAttack() {
		return lastMainHandAttack;
	}
	
	/**
	 * gets last attack time of user off hand attack
	 * 
	 * @return last attack time
	 */
	public long getLastOffHandAttack() {
		return lastOffHandAttack;
	}
	
	/**
	 * gets last attack time
	 * @param slot slot
	 * 
	 * @return last attack time
	 */
	public long getLastSlotAttack(int slot) {
		return lastSlotAttacks[slot];
	}
	
	/**
	 * gets max item id being used
	 * 
	 * @return max item id
	 */
	public int getMaxItemID() {
		// This returns 0 when no item is held anywhere, so a caller adding 1 gets a positive ID.
		int max = 0;
		for(int i=0;i<INVENTORY_SIZE;i++) {
			if(isInventoryItem(i)) {
				Item item = getInventoryItem(i);
				if(item.getID() > max) max = item.getID();
			}
		}
		for(int i=0;i<QUICKSLOT_SIZE;i++) {
			if(isQuickSlot(i)) {
				Item item = getQuickSlotItem(i);
				if(item.getID() > max) max = item.getID();
			}
		}
		for(int i=0;i<SLOT_SIZE;i++) {
			if(isEquipment(i)) {
				Item item = getEquipment(i);
				if(item.getID() > max) max = item.getID();
			}
		}
		return max;
	}
	
	/**
	 * gets whether slot in inventory has an item
	 * 
	 * @param slot slot on inventory
	 * @return slot has item
	 */
	public boolean isInventoryItem(int slot) {
		return this.inventory[slot] != null;
	}
	
	/**
	 * gets whether inventory is full
	 * 
	 * @return inventory full
	 */
	public boolean isInventoryFull() {
		int count = 0;
		for(int i=0;i<Player.INVENTORY_SIZE;i++) {
			if(isInventoryItem(i)) count++;
		}
		return count >= Player.INVENTORY_SIZE ? true : false;
	}
	
	/**
	 * gets inventory item from slot
	 * 
	 * @param slot slot
	 * @return item slotted
	 */
	public Item getInventoryItem(int slot) {
		return this.inventory[slot];
	}
	
	/**
	 * gets slot item is in, -1 for invalid
	 * 
	 * @param item item
	 * @return slot
	 */
	public int getInventoryIndex(Item item) {
		for(int i=0;i<INVENTORY_SIZE;i++) {
			// Items are matched by ID, not by reference, so two distinct objects with the same ID
			// count as the same item.
			if(isInventoryItem(i) && getInventoryItem(i).getID() == item.getID()) return i;
		}
		return -1;
	}
	
	/**
	 * gets equipment slot item is equipped in, -1 for invalid
	 * 
	 * @param item item
	 * @return slot
	 */
	public int getEquipmentSlot(Item item) {
		for(int i=0;i<SLOT_SIZE;i++) {
			if(isEquipment(i) && getEquipment(i).getID() == item.getID()) return i;
		}
		return -1;
	}
	
	/**
	 * removes item from slot
	 * 
	 * @param slot slot to remove item from
	 * @return removed item
	 */
	public Item removeInventoryItem(int slot) {
		Item old = this.inventory[slot];
		this.inventory[slot] = null;
		return old;
	}

	/**
	 * removes item from inventory
	 * 
	 * @param item item
	 * @return whether item was removed
	 */
	public boolean removeInventoryItem(Item item) {
		int slot = -1;
		if((slot = getInventoryIndex(item)) > -1) {
			removeInventoryItem(slot);
			return true;
		}
		return false;
	}
	
	/**
	 * adds item to inventory
	 * 
	 * @param item item
	 * @param slot slot
	 */
	public void addInventoryItem(Item item, int slot) {
		this.inventory[slot] = item;
	}
	
	/**
	 * adds item to inventory
	 * 
	 * @param item item
	 * @return whether item was added
	 */
	public boolean addInventoryItem(Item item) {
		for(int i=0;i<Player.INVENTORY_SIZE;i++) {
			if(!isInventoryItem(i)) {
				addInventoryItem(item,i);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * gets whether there is an item equipped in slot
	 * 
	 * @param slot slot on equipments list
	 * @return equipped item exists
	 */
	public boolean isEquipment(int slot) {
		return this.equipment[slot] != null;
	}
	
	/**
	 * gets whether an item is equipped
	 * 
	 * @param item item
	 * @return equipped
	 */
	public boolean isEquipment(Item item) {
		for(int i=0;i<SLOT_SIZE;i++) {
			if(isEquipment(i) && getEquipment(i).getID() == item.getID()) return true;
		}
		return false;
	}
	
	/**
	 * gets equipped item from slot
	 * 
	 * @param slot slot
	 * @return equipped item
	 */
	public Item getEquipment(int slot) {
		return this.equipment[slot];
	}
	
	/**
	 * removes item from equipment slot
	 * 
	 * @param slot slot to remove item from
	 * @return old item
	 */
	public Item removeEquipment(int slot) {
		Item old = this.equipment[slot];
		this.equipment[slot] = null;
		return old;
	}
	
	/**
	 * removes item from equipment slot
	 * 
	 * @param item item
	 * @return whether item was wielded
	 */
	public boolean removeEquipment(Item item) {
		int slot = -1;
		if((slot = getEquipmentSlot(item)) > -1) {
			removeEquipment(slot);
			return true;
		}
		return false;
	}
	
	/**
	 * gets whether inventory has number of empty slots
	 * 
	 * @param number number
	 * @return has number of empty slots
	 */
	public boolean hasEmptyInventorySlots(int number) {
		int count = 0;
		for(int i=0;i<INVENTORY_SIZE;i++) {
			// The count only increases on empty slots. A request for zero or fewer slots is true
			// as soon as one slot is empty, but false when none are empty.
			if(!isInventoryItem(i) && ++count >= number) return true;
		}
		return false;
	}
	
	/**
	 * gets whether a slot is valid for equipping an item
	 * eg. generic helmet cannot be equipped in amulet slot
	 * 
	 * @param item item to add
	 * @param slot slot to add to
	 * @return valid
	 */
	public boolean isValidSlot(Item item, int slot) {
		switch(slot) {
			case SLOT_HEAD:
				return item.isHelmet();
			case SLOT_CHEST:
				return item.isArmor();
			case SLOT_NECK:
				return item.isAmulet();
			case SLOT_LEFT_RING: case SLOT_RIGHT_RING:
				return item.isRing();
			case SLOT_MAIN_HAND:
				// A shield fits the main hand only when the off hand is empty or holds a
				// one-handed weapon or a shield. A two-handed weapon needs the off hand empty.
				if(item.isShield() && (equipment[SLOT_OFF_HAND] == null || equipment[SLOT_OFF_HAND].isOneHandedWeapon() || equipment[SLOT_OFF_HAND].isShield())) return true;
				else if(item.isOneHandedWeapon() || (item.isTwoHandedWeapon() && equipment[SLOT_OFF_HAND] == null)) return true;
				else return false;
			case SLOT_OFF_HAND:
				// can only have a shield if main hand isnt 2 handed, or is shield
				if(item.isShield() && (equipment[SLOT_MAIN_HAND] == null || equipment[SLOT_MAIN_HAND].isOneHandedWeapon() || equipment[SLOT_MAIN_HAND].isShield())) return true;
				else if(item.isOneHandedWeapon() && (equipment[SLOT_MAIN_HAND] == null || equipment[SLOT_MAIN_HAND].isOneHandedWeapon())) return true;
				else return false;
			default:
				return false;
		}
	}
	
	/**
	 * equips an item into a slot
	 * 
	 * @param item item to equip
	 * @param slot slot to equip into
	 */
	public void addEquipment(Item item, int slot) {
		this.equipment[slot] = item;
	}
	
	/**
	 * adds item to quick slot
	 * 
	 * @param item item
	 * @param slot slot
	 */
	public void addQuickSlot(Item item, int slot) {
		this.quickslot[slot] = item;
	}
	
	/**
	 * gets quick slot item
	 * 
	 * @param slot slot
	 * @return item
	 */
	public Item getQuickSlotItem(int slot) {
		return this.quickslot[slot];
	}
	
	/**
	 * gets quick slot location of item
	 * 
	 * @param item item
	 * @return slot
	 */
	public int getQuickSlot(Item item) {
		for(int i=0;i<QUICKSLOT_SIZE;i++) {
			if(isQuickSlot(i) && this.quickslot[i].getID() == item.getID()) return i;
		}
		return -1;
	}

	/**
	 * removes item from quick slot
	 * and replaces removed item with an item of same type
	 * 
	 * @param slot slot to remove item from
	 * @return old item
	 */
	public Item removeAndReplaceQuickSlot(int slot) {
		Item old = removeQuickSlot(slot);
		// The slot is emptied explicitly before the search, so swapQuickSlot does not push
		// anything back into the inventory.
		this.quickslot[slot] = null;
		for(int i=0;i<INVENTORY_SIZE;i++) {
			// The first inventory item of the same type that swapQuickSlot accepts refills the
			// slot.
			if(isInventoryItem(i) && getInventoryItem(i).getItemType() == old.getItemType() && swapQuickSlot(getInventoryItem(i), slot)){
				break;
			}
		}
		return old;
	}
	
	/**
	 * removes item from quick slot
	 * 
	 * @param slot slot to remove item from
	 * @return old item
	 */
	public Item removeQuickSlot(int slot) {
		Item old = this.quickslot[slot];
		this.quickslot[slot] = null;
		return old;
	}
	
	/**
	 * removes item from quick slot
	 * 
	 * @param item item
	 * @return whether item was quick slotted
	 */
	public boolean removeQuickSlot(Item item) {
		for(int i=0;i<QUICKSLOT_SIZE;i++) {
			if(isQuickSlot(i) && this.quickslot[i].getID() == item.getID()) {
				removeQuickSlot(i);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * gets whether there is an item in the slot
	 * 
	 * @param slot slot
	 * @return is item
	 */
	public boolean isQuickSlot(int slot) {
		return this.quickslot[slot] != null;
	}
	
	/**
	 * quick slots to slot
	 * 
	 * @param item item
	 * @param slot slot
	 * @return quick slots item to slot
	 */
	public boolean swapQuickSlot(Item item, int slot) {
		// Only potions, keys and trap kits can be quick slotted.
		if(!item.isPotion() && !item.isKey() && !item.isTrapkit()) return false;
		// The item is first taken off wherever it currently sits, so it is never held in two
		// places at once.
		if(getInventoryIndex(item) != -1) removeInventoryItem(item);
		if(getQuickSlot(item) != -1) removeQuickSlot(item);
		// Whatever occupied the slot goes to the first free inventory slot.
		if(isQuickSlot(slot)) addInventoryItem(removeQuickSlot(slot));
		addQuickSlot(item, slot);
		return true;
	}
	
	/**
	 * swaps an item on a slot, to be equipped
	 * this method will kick out an existing item
	 * 
	 * @param item item
	 * @param slot slot
	 * @return item removed, if item could be equipped in this slot
	 */
	public boolean swapEquipment(Item item, int slot) {
		// The item is unequipped from any other slot before being placed, so moving a ring between
		// ring slots leaves no duplicate behind.
		if(!isValidSlot(item, slot)) return false;
		if(getInventoryIndex(item) != -1) removeInventoryItem(item);
		if(getEquipmentSlot(item) != -1) removeEquipment(item);
		// A displaced item goes to the first free inventory slot.
		if(isEquipment(slot)) addInventoryItem(removeEquipment(slot));
		addEquipment(item, slot);
		return true;
	}
	
	/**
	 * swaps an item in inventory with new item
	 * 
	 * @param item item
	 * @param slot slot
	 * @return swapped
	 */
	public boolean swapInventoryItem(Item item, int slot) {
		if(isEquipment(item)) {
			// item is currently equipped
			if(!isInventoryItem(slot)) {
				// move to empty slot
				removeEquipment(item);
				addInventoryItem(item, slot);
			}
			else {
				// try to put first free slot
				if(!addInventoryItem(item)) return false;
				else removeEquipment(item);
			}
		}
		else if(getQuickSlot(item) != -1) {
			// item is currently quick slotted
			if(!isInventoryItem(slot)) {
				// move to empty slot
				removeQuickSlot(item);
				addInventoryItem(item, slot);
			}
			else {
				// try to put first free slot
				if(!isInventoryFull()) {
					removeQuickSlot(item);
					addInventoryItem(item);
				}
			}
		}
		else if(!isInventoryItem(slot)) {
			// item is in inventory, slot is empty
			removeInventoryItem(item);
			addInventoryItem(item, slot);
		}
		else {
			// item is in inventory, swap slots, (indexes must be recorded first)
			int slot1 = getInventoryIndex(item);
			removeInventoryItem(item);
			Item old = getInventoryItem(slot);
			removeInventoryItem(slot);
			addInventoryItem(old, slot1);
			addInventoryItem(item, slot);
		}
		return true;
	}
	
	/**
	 * equips an item from inventory, this will attempt to equip and item in many slots
	 * 
	 * @param slot slot to be equipped
	 */
	public void equipInventoryItem(int slot) {
		Item item = getInventoryItem(slot);
		if(item == null) return;
		else if (item.isPotion() || item.isKey() || item.isTrapkit()) {
			for(int i=0;i<QUICKSLOT_SIZE;i++) {
				if(!isQuickSlot(i) && swapQuickSlot(item,i)) return;
			}
			// With every quick slot taken, slot 0 is replaced and its old item goes back to the
			// inventory.
			if(swapQuickSlot(item,0)) return;
		}
		if(swapEquipment(item, SLOT_HEAD)) return; // head first
		if(swapEquipment(item, SLOT_CHEST)) return; // chest
		if(swapEquipment(item, SLOT_NECK)) return; // neck
		// Shields skip the main hand here so that they prefer the off hand.
		if(!item.isShield() && swapEquipment(item, SLOT_MAIN_HAND)) return; // main hand
		if(swapEquipment(item, SLOT_OFF_HAND)) return; // off hand
		// Empty ring slots are filled first. Only when both are taken is the left ring, then the
		// right ring, replaced.
		if(!isEquipment(SLOT_LEFT_RING) && swapEquipment(item, SLOT_LEFT_RING)) return; // fill left ring slot.
		if(!isEquipment(SLOT_RIGHT_RING) && swapEquipment(item, SLOT_RIGHT_RING)) return; // fill right ring slot.
		if(swapEquipment(item, SLOT_LEFT_RING)) return; // swap left ring slot.
		if(swapEquipment(item, SLOT_RIGHT_RING)) return; // swap right ring slot.
		// This step is reached only when the off hand is occupied. It needs two free slots: one
		// for the off hand item and one for any current main hand item.
		if(item.isTwoHandedWeapon() && hasEmptyInventorySlots(2)) { // two handed. store off hand item in inventory
			Item off = getEquipment(SLOT_OFF_HAND);
			if(off != null) if(addInventoryItem(off)) removeEquipment(off);
			if(swapEquipment(item, SLOT_MAIN_HAND)) return;
		}
	}
	
	/**
	 * unequips equipment at slot
	 * 
	 * @param slot slot to unequip
	 */
	public void unequipEquipment(int slot) {
		Item equip = getEquipment(slot);
		if(equip == null) return;
		// The item stays equipped when the inventory is full.
		if(this.addInventoryItem(equip)) removeEquipment(equip);
	}
	
	/**
	 * unequips quick slot at slot
	 * 
	 * @param slot slot to unequip
	 */
	public void unequipQuickSlotItem(int slot) {
		Item quickslot = getQuickSlotItem(slot);
		if(quickslot == null) return;
		if(this.addInventoryItem(quickslot)) removeQuickSlot(quickslot);
	}
	
	/**
	 * sort items in the inventory
	 */
	public void sortInventory() {
		List<Item> sort = new ArrayList<Item>();
		for(int i=0;i<INVENTORY_SIZE;i++) {
			// Sorted items are packed from slot 0, so any gaps are closed.
			if(isInventoryItem(i)) sort.add(removeInventoryItem(i));
		}
		Collections.sort(sort);
		for(int i=0;i<sort.size();i++) {
			addInventoryItem(sort.get(i),i);
		}
	}
	
	/**
	 * gets whether is alive
	 * 
	 * @return is alive
	 */
	public boolean isAlive() {
		return getCurrentHitpoints() > 0 ? true : false;
	}
	
	/**
	 * calculates skill slot count
	 */
	public void calculateSkillSlotCount() {
		int count = 0;
		for(int i=0;i<SKILL_SIZE;i++) {
			if(isSlotSkill(i) && skills[i].level > 0) count++;
		}
		skillSlotCount = count;
	}
	
	/**
	 * sets skill level
	 * 
	 * @param skill skill
	 * @param level level
	 */
	public void setSkillLevel(int skill, int level) {
		skills[skill].level = level;
		// The slot count is derived from skill levels, so it is refreshed on every change.
		calculateSkillSlotCount();
	}
	
	/**
	 * sets skill is active.
	 * 
	 * @param skill skill
	 * @param isActive active
	 */
	public void setSkillIsActive(int skill, boolean isActive) {
		skills[skill].setIsActive(isActive);
	}
	
	/**
	 * sets player charge
	 * 
	 * @param isCharged charged
	 */
	public void setIsCharged(boolean isCharged) {
		this.isCharged = isCharged;
	}
	
	/**
	 * activates skill, which must be deactivated later
	 * @param skill skill
	 * @param current time stamp
	 */
	public void activateSkill(int skill, long current) {
		skills[skill].activate(current);
	}
	
	/**
	 * sets a skill to a slot
	 * @param slot slot
	 * @param skill skill
	 */
	public void setSkillSlot(int slot, int skill) {
		skillSlots[slot] = skill;
	}
	
	/**
	 * sets dungeon level
	 * 
	 * @param level level
	 */
	public void setDungeonLevel(int level) {
		this.dungeonLevel = level;
		if (this.dungeonLevel > this.maxDungeonLevel) this.maxDungeonLevel = this.dungeonLevel;
	}
	
	/**
	 * adds health regen points
	 * 
	 * @param regen regen
	 */
	public void addHealthRegenPoints(int regen) {
		this.healthRegenPoints += regen;
	}
	
	/**
	 * adds mana regen points
	 * 
	 * @param regen regen
	 */
	public void addManaRegenPoints(int regen) {
		this.manaRegenPoints += regen;
	}
	
	/**
	 * move player to another tile in given direction
	 * 
	 * @param direction direction
	 */
	public void move(Direction direction) {
		switch(direction) {
			case NORTH: {
				this.y--;
				break;
			}
			case SOUTH: {
				this.y++;
				break;
			}
			case EAST: {
				this.x++;
				break;
			}
			case WEST: {
				this.x--;
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * sets facing direction
	 * 
	 * @param direction direction
	 */
	public void setFacingDirection(Direction direction) {
		this.facing = direction;
	}
	
	/**
	 * turns player left
	 */
	public void turnLeft() {
		this.facing = this.facing.getLeft90Degrees();
	}
	
	/**
	 * turns player right
	 */
	public void turnRight() {
		this.facing = this.facing.getRight90Degrees();
	}
	
	/**
	 * adds to gold
	 * 
	 * @param amount amount to add
	 */
	public void addGold(int amount) {
		this.gold += amount;
	}
	
	/**
	 * removes from gold
	 * 
	 * @param amount amount to remove
	 */
	public void removeGold(int amount) {
		this.gold -= amount;
		if (this.gold < 0) this.gold = 0;
	}
	
	/**
	 * sets exp
	 * 
	 * @param exp exp
	 */
	public void setExperience(int exp) {
		this.experience = exp;
	}
	
	/**
	 * sets stat points
	 * 
	 * @param stats stats
	 */
	public void setStatPoints(int stats) {
		this.statPoints = stats;
	}
	
	/**
	 * sets skill points
	 * 
	 * @param skills skills
	 */
	public void setSkillPoints(int skills) {
		this.skillPoints = skills;
	}
	
	/**
	 * sets position
	 * 
	 * @param x x position
	 * @param y y position
	 */
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * sets this player got damaged this turn
	 * 
	 * @param time timestamp of damage
	 */
	public void setLastDamage(long time) {
		this.lastDamage  = time;
	}
	
	/**
	 * sets this player got damaged this turn from the front
	 * 
	 * @param time timestamp of damage
	 */
	public void setLastDamageFront(long time) {
		this.lastDamageFront = time;
	}
	
	/**
	 * sets this player got damaged this turn from the back
	 * 
	 * @param time timestamp of damage
	 */
	public void setLastDamageBack(long time) {
		this.lastDamageBack = time;
	}
	
	/**
	 * sets this player got damaged this turn from the left
	 * 
	 * @param time timestamp of damage
	 */
	public void setLastDamageLeft(long time) {
		this.lastDamageLeft = time;
	}
	
	/**
	 * sets this player got damaged this turn from the right
	 * 
	 * @param time timestamp of damage
	 */
	public void setLastDamageRight(long time) {
		this.lastDamageRight = time;
	}
	
	/**
	 * sets player death time
	 * 
	 * @param time current time
	 */
	public void setDeathTime(long time) {
		this.deathTime = time;
	}
	
	/**
	 * sets player attacking with main hand this turn
	 * 
	 * @param time current attack time
	 */
	public void setLastMainHandAttack(long time) {
		this.lastMainHandAttack = time;
	}
	
	/**
	 * sets player attacking with off hand this turn
	 * 
	 * @param time current attack time
	 */
	public void setLastOffHandAttack(long time) {
		this.lastOffHandAttack = time;
	}
	
	/**
	 * sets player attacking from a skill slot
	 * 
	 * @param slot slot attacked
	 * @param time current attack time
	 */
	public void setLastSlotAttack(int slot, long time) {
		int skill = skillSlots[slot];
		// This fires the slotted skill's own timer. lastSlotAttacks is not updated.
		skills[skill].fire(time);
	}
	
	/**
	 * gets whether player can attack with main hand this turn
	 * 
	 * @param current current attack time
	 * @return can
	 */
	public boolean canPerformMainHandAttack(long current) {
		Item item = this.equipment[SLOT_MAIN_HAND];
		if (item == null) return false;
		else if (item.isSword() && skills[SKILL_SWORD].level > 0) return (current - lastMainHandAttack > ATTACK_TIMEOUT / (skills[SKILL_SWORD].level+1));
		else if (item.isAxe() && skills[SKILL_AXE].level > 0) return (current - lastMainHandAttack > ATTACK_TIMEOUT / (skills[SKILL_AXE].level+1));
		else if (item.isBow() && skills[SKILL_BOW].level > 0) return (current - lastMainHandAttack > ATTACK_TIMEOUT - skills[SKILL_BOW].level*100);
		else return (current - this.lastMainHandAttack > ATTACK_TIMEOUT);
	}
	
	/**
	 * gets whether player can attack with off hand this turn
	 * 
	 * @param current current attack time
	 * @return can
	 */
	public boolean canPerformOffHandAttack(long current) {
		Item item = this.equipment[SLOT_OFF_HAND];
		if (item == null) return false;
		else if (item.isSword() && skills[SKILL_SWORD].level > 0) return (current - lastOffHandAttack > ATTACK_TIMEOUT / (skills[SKILL_SWORD].level+1));
		else if (item.isAxe() && skills[SKILL_AXE].level > 0) return (current - lastOffHandAttack > ATTACK_TIMEOUT / (skills[SKILL_AXE].level+1));
		else if (item.isBow() && skills[SKILL_BOW].level > 0) return (current - lastOffHandAttack > ATTACK_TIMEOUT - skills[SKILL_BOW].level*100);
		else return (current - this.lastOffHandAttack > ATTACK_TIMEOUT);
	}
	
	/**
	 * gets whether can attack with skill slotted
	 * @param slot slot
	 * @param current current time
	 * @return can
	 */
	public boolean canPerformSlotAttack(int slot, long current) {
		int skill = skillSlots[slot];
		return skills[skill].isRefreshed(current);
	}
	
	/**
	 * gets whether skill is being used
	 * @param slot slot
	 * @return skill is active
	 */
	public boolean isSkillSlotActive(int slot) {
		int skill = skillSlots[slot];
		return skills[skill].isActive();
	}
	
	/**
	 * does damage to this player
	 * 
	 * @param damage damage
	 */
	public void damage(int damage) {
		// Invulnerability blocks only positive damage. Negative damage is healing and always
		// applies.
		if(damage > 0 && isInvulnerable()) return;
		this.currentHitpoints -= damage;
		// The base is set to the negative of the bonus, so the effective value lands at exactly 0
		// instead of going negative.
		if (getCurrentHitpoints() <= 0) this.currentHitpoints = this.hitpoints - getHitpoints();
		// Overheal resets the base to its maximum, which makes the effective value equal
		// getHitpoints().
		if (getCurrentHitpoints() > getHitpoints()) this.currentHitpoints = this.hitpoints;
	}

	/**
	 * expends mana
	 * 
	 * @param mana mana
	 */
	public void expendMana(int mana) {
		this.currentMana -= mana;
		// This uses the same clamping to 0 and to the maximum as damage().
		if (getCurrentMana() <= 0) this.currentMana = this.mana - getMana();
		if (getCurrentMana() > getMana()) this.currentMana = this.mana;
	}
	
	/**
	 * gets whether player is dead
	 * 
	 * @return player is dead
	 */
	public boolean isDead() {
		return getCurrentHitpoints() <= 0;
	}
	
	/**
	 * adds affliction to player
	 */
	public void addAffliction(long epoch, int dotTicks, int dotDamage, int dotFrequency, boolean slow, boolean stun, boolean paralyze, boolean infected, boolean blind, boolean possessed) {
		this.afflictions.add(new PlayerAffliction(epoch, dotTicks, dotDamage, dotFrequency, slow, stun, paralyze, infected, blind, possessed));
	}
	
	/**
	 * adds a buff to player
	 * 
	 * @param epoch current epoch
	 * @param duration duration
	 * @param regenTicks regen tick count
	 * @param regenHeal heal per regen tick
	 * @param regenFrequency time between regen ticks
	 * @param hitpoints hit point boost
	 * @param mana mana boost
	 * @param strength strength boost
	 * @param endurance endurance boost
	 * @param agility agility boost
	 * @param magic magic boost
	 * @param speed speed boost
	 * @param magicResistance magic resist
	 * @param physicalResistance phys resist
	 * @param invisibility invisibility effect
	 * @param detection detection effect
	 * @param invulnerable damage nullification effect
	 */
	public void addBuff(long epoch, long duration, int regenTicks, int regenHeal, int regenFrequency, int hitpoints, int mana, int strength, int endurance, int agility, int magic, int speed, int magicResistance, int physicalResistance, boolean invisibility, boolean detection, boolean invulnerable) {
		this.buffs.add(new PlayerBuff(epoch, duration, regenTicks, regenHeal, regenFrequency, hitpoints, mana, strength, endurance, agility, magic, speed, magicResistance, physicalResistance, invisibility, detection, invulnerable));
	}
	
	/**
	 * gives a chance to remove affliction status effects
	 * 
	 * @param chance chance
	 */
	public void removeAfflictions(int chance) {
		for(PlayerAffliction pa : afflictions) {
			// The chance is a percentage. A chance of 100 always succeeds, and 0 never does.
			if(pa.hasStatusEffects() && rand.nextInt(100) < chance) pa.removeStatusEffects();
		}
	}
	
	/**
	 * gives a chance to remove diseases loaded into affliction
	 * 
	 * @param chance chance
	 */
	public void removeDiseases(int chance) {
		for(PlayerAffliction pa : afflictions) {
			if(pa.isDisease() && rand.nextInt(100) < chance) pa.expire();
		}
	}
	
	/**
	 * gives a chance to remove poisons loaded into affliction
	 * 
	 * @param chance chance
	 */
	public void removePoisons(int chance) {
		for(PlayerAffliction pa : afflictions) {
			if(pa.isPoison() && rand.nextInt(100) < chance) pa.expire();
		}
	}
	
	/**
	 * gives a chance to remove buffs
	 * 
	 * @param chance chance
	 */
	public void removeBuffs(int chance) {
		for(Iterator<PlayerBuff> iter = buffs.iterator(); iter.hasNext();) {
			iter.next();
			// Each buff is rolled on its own, so a chance of 100 clears them all.
			if(rand.nextInt(100) < chance) iter.remove();
		}
	}
	
	/**
	 * expires afflictions from this player
	 * 
	 * @param time current time
	 */
	public void expireAfflictions(long time) {
		for(Iterator<PlayerAffliction> iter = afflictions.iterator(); iter.hasNext();) {
			PlayerAffliction pa = iter.next();
			pa.expire(time);
			// Over-time damage is skipped while invulnerable, but the affliction still ages and
			// can expire.
			if(!isInvulnerable()) damage(pa.getCurrentDotDamage());
			if(pa.isExpired()) iter.remove();
		}
	}

	/**
	 * expires buffs from this player
	 * 
	 * @param time current time
	 */
	public void expireBuffs(long time) {
		for(Iterator<PlayerBuff> iter = buffs.iterator(); iter.hasNext();) {
			PlayerBuff pb = iter.next();
			pb.expire(time);
			// Regen heals through negative damage, so it also obeys the maximum clamp in damage().
			damage(-pb.getCurrentRegenHeal());
			if(pb.isExpired()) iter.remove();
		}
	}
	
	/**
	 * gets whether alive target is slowed
	 * 
	 * @return slowed
	 */
	public boolean isSlowed() {
		for (PlayerAffliction t : this.afflictions) {
			if(t.slow) return true;
		}
		return false;
	}
	
	/**
	 * gets whether player is stunned
	 * 
	 * @return stunned
	 */
	public boolean isStunned() {
		for (PlayerAffliction t : this.afflictions) {
			if(t.stun) return true;
		}
		return false;
	}
	
	/**
	 * gets whether player is paralyzed
	 * 
	 * @return paralyzed
	 */
	public boolean isParalyzed() {
		for (PlayerAffliction t : this.afflictions) {
			if(t.paralyze) return true;
		}
		return false;
	}
	
	/**
	 * gets whether player is infected
	 * 
	 * @return infected
	 */
	public boolean isInfected() {
		for (PlayerAffliction t : this.afflictions) {
			if(t.infected) return true;
		}
		return false;
	}
	
	/**
	 * gets whether target is blinded
	 * 
	 * @return blinded
	 */
	public boolean isBlind() {
		for (PlayerAffliction t : this.afflictions) {
			if(t.blind) return true;
		}
		return false;
	}
	
	/**
	 * gets whether player is possessed
	 * 
	 * @return possessed
	 */
	public boolean isPossessed() {
		for (PlayerAffliction t : this.afflictions) {
			if(t.possessed) return true;
		}
		return false;
	}
	
	/**
	 * gets whether player has invisibility buff
	 * 
	 * @return invisible
	 */
	public boolean isInvisible() {
		for(PlayerBuff t : this.buffs) {
			if(t.invisibility) return true;
		}
		return false;
	}
	
	/**
	 * gets whether player has detection buff
	 * 
	 * @return detection
	 */
	public boolean isDetection() {
		for(PlayerBuff t : this.buffs) {
			if(t.detection) return true;
		}
		return false;
	}
	
	/**
	 * gets whether player has invulnerability buff
	 * 
	 * @return invulnerability
	 */
	public boolean isInvulnerable() {
		for(PlayerBuff t : this.buffs) {
			if(t.invulnerability) return true;
		}
		return false;
	}
	
	/**
	 * gets direction setup for back stab
	 * 
	 * @return direction
	 */
	public Direction getPushBack() {
		return this.pushBack;
	}
	
	/**
	 * set backstab to this direction for backstab
	 * 
	 * @param direction direction
	 */
	public void setPushBack(Direction direction) {
		this.pushBack = direction;
	}
	
	/**
	 * resets times for backstab opportunities
	 * 
	 * @param current current timestamp
	 */
	public void resetTime(long current) {
		// The timestamp argument is not used. Every timer is reset to 0, which makes every
		// cooldown read as elapsed.
		this.lastDamage = 0;
		this.lastDamageFront = 0;
		this.lastDamageBack = 0;
		this.lastDamageLeft = 0;
		this.lastDamageRight = 0;
		this.lastMainHandAttack = 0;
		this.lastOffHandAttack = 0;
		for(int i=0;i<SKILL_SLOT_SIZE;i++) {
			lastSlotAttacks[i] = 0;
		}
	}
	
	/**
	 * loads data into player
	 * 
	 * @param pd data
	 */
	public void load(PlayerData pd) {
		this.name = pd.name;
		this.x = pd.x;
		this.y = pd.y;
		this.level = pd.level;
		this.leveled = pd.leveled;
		this.gold = pd.gold;
		this.nextLevel = pd.nextLevel;
		this.experience = pd.experience;
		this.hitpoints = pd.hitpoints;
		this.currentHitpoints = pd.currentHitpoints;
		this.mana = pd.mana;
		this.currentMana = pd.currentMana;
		this.strength = pd.strength;
		this.endurance = pd.endurance;
		this.agility = pd.agility;
		this.magic = pd.magic;
		this.dungeonLevel = pd.dungeonLevel;
		this.maxDungeonLevel = pd.maxDungeonLevel;
		this.statPoints = pd.statPoints;
		this.skillPoints = pd.skillPoints;
		this.skillSlotCount = pd.skillSlotCount;
		this.healthRegenPoints = pd.healthRegenPoints;
		this.manaRegenPoints = pd.manaRegenPoints;
		this.facing = pd.facing;
		// Only the arrays are copied. The items and skills inside them are shared with the data
		// object.
		this.inventory = pd.inventory.clone();
		this.equipment = pd.equipment.clone();
		this.quickslot = pd.quickslot.clone();
		this.skills = pd.skills.clone();
		this.skillSlots = pd.skillSlots.clone();
		// The affliction list is shared with the data object, not copied.
		this.afflictions = pd.afflictions;
		this.isCharged = pd.isCharged;
		this.hasLeveled = pd.hasLeveled;
		this.portrait = pd.portrait;
		// A missing buff list keeps the current one, so data without buffs never leaves a null
		// list.
		if(pd.buffs != null) this.buffs = pd.buffs;
		
		// make sure they can at least stand
		if(this.currentHitpoints < 1) this.currentHitpoints = 1;
		
		// remove poisons
		removePoisons(100);
	}
	
	/**
	 * serializes player to player data
	 * 
	 * @return player data
	 */
	public PlayerData serialize() {
		PlayerData pd = new PlayerData();
		pd.name = this.name;
		pd.x = this.x;
		pd.y = this.y;
		pd.level = this.level;
		pd.leveled = this.leveled;
		pd.gold = this.gold;
		pd.nextLevel = this.nextLevel;
		pd.experience = this.experience;
		pd.hitpoints = this.hitpoints;
		pd.currentHitpoints = this.currentHitpoints;
		pd.mana = this.mana;
		pd.currentMana = this.currentMana;
		pd.strength = this.strength;
		pd.endurance = this.endurance;
		pd.agility = this.agility;
		pd.magic = this.magic;
		pd.dungeonLevel = this.dungeonLevel;
		pd.maxDungeonLevel = this.maxDungeonLevel;
		pd.statPoints = this.statPoints;
		pd.skillPoints = this.skillPoints;
		pd.skillSlotCount = this.skillSlotCount;
		pd.healthRegenPoints = this.healthRegenPoints;
		pd.manaRegenPoints = this.manaRegenPoints;
		pd.facing = this.facing;
		pd.inventory = this.inventory.clone();
		pd.equipment = this.equipment.clone();
		pd.quickslot = this.quickslot.clone();
		pd.skills = this.skills.clone();
		pd.skillSlots = this.skillSlots.clone();
		// Afflictions and buffs are shared by reference, so later changes to the player show up in
		// the returned data.
		pd.afflictions = this.afflictions;
		pd.isCharged = this.isCharged;
		pd.hasLeveled = this.hasLeveled;
		pd.portrait = this.portrait;
		pd.buffs = this.buffs;
		return pd;
	}

	/**
	 * gets whether skill is shown on slot
	 * @param skill skill
	 * @return slot
	 */
	public boolean isSlotSkill(int skill) {
		switch(skill) {
		// Cases fall through on purpose, and only the listed skills can be placed in a skill slot.
		// Weapon, armor, potion and regen skills are excluded.
		case Player.SKILL_BERSERK: case Player.SKILL_HOLY_STRIKE:
		
		// cleric
		case Player.SKILL_LAY_HANDS:
		case Player.SKILL_MEND_WOUNDS:
		case Player.SKILL_GROWTH:
		case Player.SKILL_MIRACLE:
		
		// wizard
		case Player.SKILL_FIRE_ARROW:
		case Player.SKILL_FIREBALL:
		case Player.SKILL_CIRCLE_OF_FLAME:
		case Player.SKILL_BLAST:
		case Player.SKILL_ICE_BOLT:
		case Player.SKILL_BLIZZARD:
		case Player.SKILL_FROZEN_ARMOR:
		case Player.SKILL_FROST:
		case Player.SKILL_LIGHTNING_ARC:
		case Player.SKILL_ELECTROCUTE:
		case Player.SKILL_CHARGE:
		case Player.SKILL_OVERLOAD:
			return true;
		}
		return false;
	}
}
