/*
 * Describes one attack a creature can use: an integer type from the ATTACK_ codes, a TARGET_ code,
 * and tuning values for damage, damage over time, area, pushback, drain, status flags and creature
 * spawning. Instances are built through the static create* factories. Each factory starts from a
 * new object and sets only the fields its parameters name, so every other field keeps its declared
 * default. isMagic and getAttackText read nothing but the type field. CreatureInfo keeps these
 * objects in its attacks array.
 */
package com.ellalor.app;

import java.io.Serializable;

class CreatureAttack implements Serializable {

	/**
	 * Deserialization does not run field initializers, so a field missing from a stored stream
	 * reads as 0 or false, not as the defaults declared below (range 1, spawnCreature -1).
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Sentinel below every real type: isMagic gives false for it, and getAttackText falls through
	 * to the default hit text.
	 */
	public static final int ATTACK_NONE = -1;
	/**
	 * Type codes run without gaps from 0 to 74. Each value must stay unique, because getAttackText
	 * switches on them and a duplicate case label does not compile.
	 */
	public static final int ATTACK_HIT = 0;
	public static final int ATTACK_BITE = 1;
	public static final int ATTACK_PUNCH = 2;
	public static final int ATTACK_UPPERCUT = 3;
	public static final int ATTACK_KICK = 4;
	public static final int ATTACK_BASH = 5;
	public static final int ATTACK_SLASH = 6;
	public static final int ATTACK_CHOP = 7;
	public static final int ATTACK_SUFFOCATE = 8;
	public static final int ATTACK_POISON = 9;
	public static final int ATTACK_EXPLODE = 10;
	/**
	 * The casting types fill 11 through 25, which is exactly the set isMagic tests.
	 */
	public static final int ATTACK_CAST_FIREBALL = 11;
	public static final int ATTACK_CAST_FREEZE = 12;
	public static final int ATTACK_CAST_LIGHTNING = 13;
	public static final int ATTACK_CAST_MAGIC_BOLT = 14;
	public static final int ATTACK_CAST_DRAIN_LIFE = 15;
	public static final int ATTACK_CAST_SPARK = 16;
	public static final int ATTACK_CAST_FIREBOLT = 17;
	public static final int ATTACK_CAST_LIFE_DRAIN = 18;
	public static final int ATTACK_CAST_MANA_DRAIN = 19;
	public static final int ATTACK_CAST_RAISE_DEAD = 20;
	public static final int ATTACK_CAST_TOUCH_OF_DEATH = 21;
	public static final int ATTACK_CAST_SOUL_DRAIN = 22;
	public static final int ATTACK_CAST_ELEMENTAL_BLAST = 23;
	public static final int ATTACK_CAST_FRIGHT = 24;
	public static final int ATTACK_CAST_DARKNESS = 25;
	public static final int ATTACK_WEB = 26;
	public static final int ATTACK_SPIDER_SPAWN = 27;
	public static final int ATTACK_POISON_GAS = 28;
	public static final int ATTACK_SUFFOCATION_POLLEN = 29;
	public static final int ATTACK_PARALYZING_POLLEN = 30;
	public static final int ATTACK_DISEASE = 31;
	public static final int ATTACK_CONSUME_CORPSE = 32;
	public static final int ATTACK_THROW_DIRT = 33;
	public static final int ATTACK_THROW_ROCK = 34;
	public static final int ATTACK_LOOT = 35;
	public static final int ATTACK_THROW_WEAPON = 36;
	public static final int ATTACK_BUM_RUSH = 37;
	public static final int ATTACK_STEAL = 38;
	public static final int ATTACK_DISARM = 39;
	public static final int ATTACK_TIME_BOMB = 40;
	public static final int ATTACK_SUICIDE_BOMB = 41;
	public static final int ATTACK_LEAP_SLASH = 42;
	public static final int ATTACK_REGENERATE = 43;
	public static final int ATTACK_MOLD_SPORES = 44;
	public static final int ATTACK_SKIN_ROT = 45;
	public static final int ATTACK_THROW_ARM = 46;
	public static final int ATTACK_SPORELING = 47;
	public static final int ATTACK_EYE_GOUGE = 48;
	public static final int ATTACK_SKULL_SMASH = 49;
	public static final int ATTACK_CORPSE_THROW = 50; 
	public static final int ATTACK_POWER_SLASH = 51;
	public static final int ATTACK_THROWING_AXE = 52;
	public static final int ATTACK_HEART_RIP = 53;
	public static final int ATTACK_THROW_BONES = 54;
	public static final int ATTACK_THROW_SKULL = 55; 
	public static final int ATTACK_THROW_SKELETON = 56; 
	public static final int ATTACK_CLAW = 57;
	public static final int ATTACK_MAUL = 58;
	public static final int ATTACK_SHADOW_MOVEMENT = 59;
	public static final int ATTACK_RABID_ASSUALT = 60;
	public static final int ATTACK_TELEPORT = 61;
	public static final int ATTACK_EAT_DEAD = 62;
    /**
     * Separate from ATTACK_CAST_RAISE_DEAD (20): this non-casting code makes isMagic return false
     * and has its own text in getAttackText.
     */
    public static final int ATTACK_RAISE_DEAD = 63;
	public static final int ATTACK_VORACIOUS_BITE = 64;
	public static final int ATTACK_POSSESS = 65;
	public static final int ATTACK_POSSESS_CREATURE = 66;
	public static final int ATTACK_SOUL_RUPTURE = 67;
	public static final int ATTACK_SHOOT_ARROWS = 68;
	public static final int ATTACK_CHARM = 69;
	public static final int ATTACK_GAZE = 70;
	public static final int ATTACK_DISSOLVE = 71;
	public static final int ATTACK_ENGULF = 72;
	public static final int ATTACK_DIVIDE  = 73;
	public static final int ATTACK_COIL = 74;
	/**
	 * One past the highest type code, so it equals the number of real types (75); it is not a type
	 * itself, and getAttackText returns the hit text for it.
	 */
	public static final int ATTACK_SIZE = 75;
	
	/**
	 * Codes stored in target; no method here reads or checks them.
	 */
	public static final int TARGET_NONE = 0;
	public static final int TARGET_PLAYER = 1;
	public static final int TARGET_CREATURE = 2;
	public static final int TARGET_SELF = 3;
	
	/**
	 * Has no initializer, so an object made by the bare constructor has type 0 (ATTACK_HIT) and
	 * target 0 (TARGET_NONE).
	 */
	public int type;
	public int target;
	
	/**
	 * Every factory sets this, along with type, target and range.
	 */
	public float percent = 0;
	/**
	 * The default of 1 only lasts on an object made by the no-argument constructor, because every
	 * factory overwrites range.
	 */
	public int range = 1;
	/**
	 * Direct damage bounds; createDot, createStatusDot, createAOEDot and createStatus leave both
	 * at 0.
	 */
	public int startDamage = 0;
	public int endDamage = 0;
	/**
	 * Damage-over-time settings. Every factory that takes startDamage and endDamage leaves these
	 * at 0, except create.
	 */
	public int dotTicks = 0;
	public int dotDamage = 0;
	public int dotFrequency = 0;
	public int areaOfEffect = 0;
	public int pushback = 0;
	
	/**
	 * Set only by createDrain and create; 0 everywhere else.
	 */
	public float drainHealthPercent = 0;
	public float drainManaPercent = 0;
	
	/**
	 * createStatusAttack, createStatusDot, createStatus and create set all eight flags;
	 * createPushbackAttack sets only stuns and paralyzes.
	 */
	public boolean slows = false;
	public boolean stuns = false;
	public boolean paralyzes = false;
	public boolean infects = false;
	public boolean steals = false;
	public boolean blinds = false;
	public boolean possesses = false;
	public boolean suicide = false;
	
	/**
	 * spawnCreature defaults to -1 while spawnsCreature is false. The factories copy all three
	 * spawn fields as given, so keeping them consistent is up to the caller.
	 */
	public boolean spawnsCreature = false;
	public int spawnCreature = -1;
	public int spawnLevel = 0;
	
	/**
	 * Returns true for exactly the 15 ATTACK_CAST_ codes, 11 through 25, and false for every other
	 * value, including ATTACK_NONE and ATTACK_RAISE_DEAD. For example, type 13 gives true and type
	 * 26 gives false. A new casting type counts as magic only once it is added to this list.
	 */
	public boolean isMagic() {
		if (this.type == CreatureAttack.ATTACK_CAST_DARKNESS ||
			this.type == CreatureAttack.ATTACK_CAST_FIREBALL ||
			this.type == CreatureAttack.ATTACK_CAST_FIREBOLT ||
			this.type == CreatureAttack.ATTACK_CAST_FREEZE ||
			this.type == CreatureAttack.ATTACK_CAST_SPARK ||
		    this.type == CreatureAttack.ATTACK_CAST_LIFE_DRAIN ||
		    this.type == CreatureAttack.ATTACK_CAST_MAGIC_BOLT ||
			this.type == CreatureAttack.ATTACK_CAST_MANA_DRAIN ||
			this.type == CreatureAttack.ATTACK_CAST_DRAIN_LIFE ||
			this.type == CreatureAttack.ATTACK_CAST_LIGHTNING ||
			this.type == CreatureAttack.ATTACK_CAST_RAISE_DEAD ||
			this.type == CreatureAttack.ATTACK_CAST_ELEMENTAL_BLAST ||
			this.type == CreatureAttack.ATTACK_CAST_SOUL_DRAIN ||
			this.type == CreatureAttack.ATTACK_CAST_TOUCH_OF_DEATH ||
			this.type == CreatureAttack.ATTACK_CAST_FRIGHT)
			return true;
		return false;
	}
	
	/**
	 * The cases are ordered roughly alphabetically rather than by number, which does not affect
	 * the lookup. Every type from 0 to 74 has its own case, so only ATTACK_NONE, ATTACK_SIZE or
	 * other out-of-range values reach the default.
	 */
	public String getAttackText() {
		switch (this.type) {
			case ATTACK_BITE:
			    return StaticStrings.attackBite;
			case ATTACK_BUM_RUSH:
				return StaticStrings.attackBumRush;
			case ATTACK_BASH:
				return StaticStrings.attackBash;
			case ATTACK_CAST_DARKNESS:
				return StaticStrings.attackCastDarkness;
			case ATTACK_CAST_FIREBALL:
				return StaticStrings.attackCastFireball;
			case ATTACK_CAST_FIREBOLT:
				return StaticStrings.attackCastFirebolt;
			case ATTACK_CAST_FREEZE:
				return StaticStrings.attackCastFreeze;
			case ATTACK_CAST_SPARK:
				return StaticStrings.attackCastSpark;
			case ATTACK_CAST_LIFE_DRAIN:
				return StaticStrings.attackCastLifeDrain;
			case ATTACK_CAST_MAGIC_BOLT:
				return StaticStrings.attackCastMagicBolt;
			case ATTACK_CAST_MANA_DRAIN:
				return StaticStrings.attackCastManaDrain;
			case ATTACK_CAST_DRAIN_LIFE:
				return StaticStrings.attackCastDrainLife;
			case ATTACK_CAST_LIGHTNING:
				return StaticStrings.attackCastLightning;
			case ATTACK_CAST_RAISE_DEAD:
				return StaticStrings.attackCastRaiseDead;
			case ATTACK_CAST_ELEMENTAL_BLAST:
				return StaticStrings.attackCastElementalBlast;
			case ATTACK_CAST_SOUL_DRAIN:
				return StaticStrings.attackCastSoulDrain;
			case ATTACK_CAST_TOUCH_OF_DEATH:
				return StaticStrings.attackCastTouchOfDeath;
			case ATTACK_CAST_FRIGHT:
				return StaticStrings.attackCastFright;
			case ATTACK_CHOP:
				return StaticStrings.attackChop;
			case ATTACK_CONSUME_CORPSE:
				return StaticStrings.attackConsumeCorpse;
			case ATTACK_CHARM:
				return StaticStrings.attackCharm;			
			case ATTACK_COIL:
				return StaticStrings.attackCoil;
			case ATTACK_CLAW:
				return StaticStrings.attackClaw;
			case ATTACK_CORPSE_THROW:
				return StaticStrings.attackCorpseThrow;
			case ATTACK_DIVIDE:
				return StaticStrings.attackDivide;
			case ATTACK_DISEASE:
				return StaticStrings.attackDisease;
			case ATTACK_DISARM:
				return StaticStrings.attackDisarm;
			case ATTACK_DISSOLVE:
				return StaticStrings.attackDissolve;
			case ATTACK_EXPLODE:
				return StaticStrings.attackExplode;
			case ATTACK_EYE_GOUGE:
				return StaticStrings.attackEyeGouge;
			case ATTACK_GAZE:
				return StaticStrings.attackGaze;
			case ATTACK_ENGULF:
				return StaticStrings.attackEngulf;
			case ATTACK_EAT_DEAD:
				return StaticStrings.attackEatDead;
			case ATTACK_SUFFOCATE:
				return StaticStrings.attackSuffocate;
			case ATTACK_SUFFOCATION_POLLEN:
				return StaticStrings.attackSuffocationPollen;
			case ATTACK_HEART_RIP:
				return StaticStrings.attackHeartRip;
			case ATTACK_HIT:
				return StaticStrings.attackHit;
			case ATTACK_KICK:
				return StaticStrings.attackKick;
			case ATTACK_LOOT:
				return StaticStrings.attackLoot;
			case ATTACK_LEAP_SLASH:
				return StaticStrings.attackLeapSlash;
			case ATTACK_MOLD_SPORES:
				return StaticStrings.attackMoldSpores;
			case ATTACK_MAUL:
				return StaticStrings.attackMaul;
			case ATTACK_PARALYZING_POLLEN:
				return StaticStrings.attackParalyzingPollen;
			case ATTACK_POSSESS:
				return StaticStrings.attackPossess;
			case ATTACK_POWER_SLASH:
				return StaticStrings.attackPowerSlash;
			case ATTACK_POSSESS_CREATURE:
				return StaticStrings.attackPossessCreature;
			case ATTACK_POISON_GAS:
				return StaticStrings.attackPoisonGas;
			case ATTACK_PUNCH:
				return StaticStrings.attackPunch;
			case ATTACK_POISON:
				return StaticStrings.attackPoison;
			case ATTACK_RABID_ASSUALT:
				return StaticStrings.attackRabidAssualt;
			case ATTACK_REGENERATE:
				return StaticStrings.attackRegenerate;
			case ATTACK_RAISE_DEAD:
				return StaticStrings.attackRaiseDead;
			case ATTACK_SHOOT_ARROWS:
				return StaticStrings.attackShootArrows;
			case ATTACK_SOUL_RUPTURE:
				return StaticStrings.attackSoulRupture;
			case ATTACK_SKIN_ROT:
				return StaticStrings.attackSkinRot;
			case ATTACK_SPIDER_SPAWN:
				return StaticStrings.attackSpiderSpawn;
			case ATTACK_SLASH:
				return StaticStrings.attackSlash;
			case ATTACK_STEAL:
				return StaticStrings.attackSteal;
			case ATTACK_SHADOW_MOVEMENT:
				return StaticStrings.attackShadowMovement;
			case ATTACK_SKULL_SMASH:
				return StaticStrings.attackSkullSmash;
			case ATTACK_SUICIDE_BOMB:
				return StaticStrings.attackSuicideBomb;
			case ATTACK_SPORELING:
				return StaticStrings.attackSporeling;
			case ATTACK_THROWING_AXE:
				return StaticStrings.attackThrowingAxe;
			case ATTACK_TELEPORT:
				return StaticStrings.attackTeleport;
			case ATTACK_THROW_ARM:
				return StaticStrings.attackThrowArm;
			case ATTACK_THROW_WEAPON:
				return StaticStrings.attackThrowWeapon;
			case ATTACK_TIME_BOMB:
				return StaticStrings.attackTimeBomb;
			case ATTACK_THROW_DIRT:
				return StaticStrings.attackThrowDirt;
			case ATTACK_THROW_BONES:
				return StaticStrings.attackThrowBones;
			case ATTACK_THROW_SKULL:
				return StaticStrings.attackThrowSkull;
			case ATTACK_THROW_ROCK:
				return StaticStrings.attackThrowRock;
			case ATTACK_THROW_SKELETON:
				return StaticStrings.attackThrowSkeleton;
			case ATTACK_UPPERCUT:
				return StaticStrings.attackUppercut;
			case ATTACK_VORACIOUS_BITE:
				return StaticStrings.attackVoraciousBite;
			case ATTACK_WEB:
				return StaticStrings.attackWeb;
			// Returns the same text as ATTACK_HIT, so an unknown type is shown as a plain hit
			// rather than causing a failure.
			default:
			    return StaticStrings.attackHit;
		}
	}
	
	/**
	 * Sets the six core fields and leaves everything else at its default. For example,
	 * createAttack(ATTACK_BITE, TARGET_PLAYER, p, 1, 2, 5) gives a bite with startDamage 2 and
	 * endDamage 5, with no damage over time, no area and all status flags false.
	 */
	public static CreatureAttack createAttack(int type, int target, float percent, int range,
										 	  int startDamage, int endDamage) {
		CreatureAttack attack = new CreatureAttack();
		attack.type = type;
		attack.target = target;
		attack.percent = percent;
		attack.range = range;
		attack.startDamage = startDamage;
		attack.endDamage = endDamage;
		return attack;
	}
	
	/**
	 * Same as createAttack plus all eight status flags and the spawn fields; damage over time,
	 * area, pushback and drain stay 0.
	 */
	public static CreatureAttack createStatusAttack(int type, int target, float percent, int range,
												    int startDamage, int endDamage, boolean slows,
												    boolean stuns, boolean paralyzes, boolean infects,
												    boolean steals, boolean blinds, boolean possesses,
												    boolean suicide, boolean spawnsCreature, int spawnCreature,
												    int spawnLevel) {
		CreatureAttack attack = new CreatureAttack();
		attack.type = type;
		attack.target = target;
		attack.percent = percent;
		attack.range = range;
		attack.startDamage = startDamage;
		attack.endDamage = endDamage;
		attack.slows = slows;
		attack.stuns = stuns;
		attack.paralyzes = paralyzes;
		attack.infects = infects;
		attack.steals = steals;
		attack.blinds = blinds;
		attack.possesses = possesses;
		attack.suicide = suicide;
		attack.spawnsCreature = spawnsCreature;
		attack.spawnCreature = spawnCreature;
		attack.spawnLevel = spawnLevel;
		return attack;
	}
	
	/**
	 * Same as createAttack plus areaOfEffect; status flags stay false and spawnCreature stays -1.
	 */
	public static CreatureAttack createAOEAttack(int type, int target, float percent, int range,
												 int startDamage, int endDamage, int areaOfEffect) {
		CreatureAttack attack = new CreatureAttack();
		attack.type = type;
		attack.target = target;
		attack.percent = percent;
		attack.range = range;
		attack.startDamage = startDamage;
		attack.endDamage = endDamage;
		attack.areaOfEffect = areaOfEffect;
		return attack;
	}
	
	/**
	 * Same as createAttack plus pushback and the stuns and paralyzes flags; the other six flags
	 * stay false.
	 */
	public static CreatureAttack createPushbackAttack(int type, int target, float percent, int range,
													  int startDamage, int endDamage, int pushback,
													  boolean stuns, boolean paralyzes) {
		CreatureAttack attack = new CreatureAttack();
		attack.type = type;
		attack.target = target;
		attack.percent = percent;
		attack.range = range;
		attack.startDamage = startDamage;
		attack.endDamage = endDamage;
		attack.pushback = pushback;
		attack.stuns = stuns;
		attack.paralyzes = paralyzes;
		return attack;
	}
	
	/**
	 * Takes damage-over-time values in place of startDamage and endDamage, which stay 0.
	 */
	public static CreatureAttack createDot(int type, int target, float percent, int range, 
										   int dotTicks, int dotDamage, int dotFrequency) {
		CreatureAttack attack = new CreatureAttack();
		attack.type = type;
		attack.target = target;
		attack.percent = percent;
		attack.range = range;
		attack.dotTicks = dotTicks;
		attack.dotDamage = dotDamage;
		attack.dotFrequency = dotFrequency;
		return attack;
	}
	
	/**
	 * Same as createDot plus every status flag and the spawn fields; direct damage, area, pushback
	 * and drain stay 0.
	 */
	public static CreatureAttack createStatusDot(int type, int target, float percent, int range,
								   			     int dotTicks, int dotDamage, int dotFrequency,
								   			     boolean slows, boolean stuns, boolean paralyzes,
								   			     boolean infects, boolean steals, boolean blinds,
								   			     boolean possesses, boolean suicide, boolean spawnsCreature,
								   			     int spawnCreature, int spawnLevel) {
		CreatureAttack attack = new CreatureAttack();
		attack.type = type;
		attack.target = target;
		attack.percent = percent;
		attack.range = range;
		attack.dotTicks = dotTicks;
		attack.dotDamage = dotDamage;
		attack.dotFrequency = dotFrequency;
		attack.slows = slows;
		attack.stuns = stuns;
		attack.paralyzes = paralyzes;
		attack.infects = infects;
		attack.steals = steals;
		attack.blinds = blinds;
		attack.possesses = possesses;
		attack.suicide = suicide;
		attack.spawnsCreature = spawnsCreature;
		attack.spawnCreature = spawnCreature;
		attack.spawnLevel = spawnLevel;
		return attack;
	}
	
	/**
	 * Same as createDot plus areaOfEffect; status flags stay false.
	 */
	public static CreatureAttack createAOEDot(int type, int target, float percent, int range,
											  int dotTicks, int dotDamage, int dotFrequency,
											  int areaOfEffect) {
		CreatureAttack attack = new CreatureAttack();
		attack.type = type;
		attack.target = target;
		attack.percent = percent;
		attack.range = range;
		attack.dotTicks = dotTicks;
		attack.dotDamage = dotDamage;
		attack.dotFrequency = dotFrequency;
		attack.areaOfEffect = areaOfEffect;
		return attack;
	}
	
	/**
	 * Sets status flags and spawn fields with no damage of either kind: startDamage, endDamage and
	 * all three dot fields stay 0.
	 */
	public static CreatureAttack createStatus(int type, int target, float percent, int range,
											  boolean slows, boolean stuns, boolean paralyzes,
											  boolean infects, boolean steals, boolean blinds,
											  boolean possesses, boolean suicide, boolean spawnsCreature, 
											  int spawnCreature, int spawnLevel) {
		CreatureAttack attack = new CreatureAttack();
		attack.type = type;
		attack.target = target;
		attack.percent = percent;
		attack.range = range;
		attack.slows = slows;
		attack.stuns = stuns;
		attack.paralyzes = paralyzes;
		attack.infects = infects;
		attack.steals = steals;
		attack.blinds = blinds;
		attack.possesses = possesses;
		attack.suicide = suicide;
		attack.spawnsCreature = spawnsCreature;
		attack.spawnCreature = spawnCreature;
		attack.spawnLevel = spawnLevel;
		return attack;
	}

	/**
	 * Same as createAttack plus drainHealthPercent and drainManaPercent; status flags and damage
	 * over time stay at their defaults.
	 */
	public static CreatureAttack createDrain(int type, int target, float percent, int range,
											 int startDamage, int endDamage, float drainHealthPercent, 
											 float drainManaPercent) {
	    CreatureAttack attack = new CreatureAttack();
	    attack.type = type;
	    attack.target = target;
	    attack.percent = percent;
	    attack.range = range;
	    attack.startDamage = startDamage;
	    attack.endDamage = endDamage;
	    attack.drainHealthPercent = drainHealthPercent;
	    attack.drainManaPercent = drainManaPercent;
	    return attack;
	}

	/**
	 * Sets every field, for attacks that mix features no narrower factory covers. Its 24
	 * parameters are positional, so two arguments of the same type can be swapped without a
	 * compile error.
	 */
	public static CreatureAttack create(int type, int target, float percent, int range,
										int startDamage, int endDamage, int dotTicks, 
										int dotDamage, int dotFrequency, int areaOfEffect, 
										int pushback, float drainHealthPercent, float drainManaPercent,
										boolean slows, boolean stuns, boolean paralyzes, 
										boolean infects, boolean steals, boolean blinds, 
										boolean possesses, boolean suicide, boolean spawnsCreature,
										int spawnCreature, int spawnLevel) {
		CreatureAttack attack = new CreatureAttack();
		attack.type = type;
		attack.target = target;
		attack.percent = percent;
		attack.range = range;
		attack.startDamage = startDamage;
		attack.endDamage = endDamage;
		attack.dotTicks = dotTicks; 
		attack.dotDamage = dotDamage; 
		attack.dotFrequency = dotFrequency;
		attack.areaOfEffect = areaOfEffect;
	    attack.pushback = pushback;
	    attack.drainHealthPercent = drainHealthPercent; 
	    attack.drainManaPercent = drainManaPercent; 
	    attack.slows = slows; 
	    attack.stuns = stuns; 
	    attack.paralyzes = paralyzes; 
	    attack.infects = infects;
	    attack.steals = steals; 
	    attack.blinds = blinds; 
	    attack.possesses = possesses; 
	    attack.suicide = suicide;
	    attack.spawnsCreature = spawnsCreature;
	    attack.spawnCreature = spawnCreature;
	    attack.spawnLevel = spawnLevel;
		return attack;
	}
	
}
