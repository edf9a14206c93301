/*
 * Holds the state of one creature in the dungeon game: its matrix cell, its drawn map position,
 * stats, timers, status effects and a three-slot inventory. It also holds a static table of
 * species stats and attack lists. createCreature turns a type code and a level into a Creature by
 * walking that type's five species in ascending minimum level. It then derives hitpoints, armor
 * and the display name from the chosen table entry. During play, moveTo with repeated updateOffset
 * calls animates movement, expendAction, canPerformAction and resetAction pace turns, and
 * updateStatus expires freezes, slows and stuns. serialize and load copy the state to and from a
 * CreatureData, while a static counter hands out IDs.
 */
package com.ellalor.app;

import java.io.Serializable;
import java.util.Random;

/**
 * Class which keeps track of all information relating to creatures in the game.
 */
public class Creature implements Serializable {

	/**
	 * Fixed version stamp for Java serialization; a stream written under a different value is
	 * rejected with InvalidClassException on reading, so changing it makes earlier saved creatures
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	// generic creature types
	public static final int CREATURE_CAVE_SPIDER = 0;
	/**
	 * Type codes run without gaps from zero up to 34, and createCreature's switch has one case for
	 * each of them; a code outside that range falls through to its default branch.
	 */
	public static final int CREATURE_FUNGAL_BALL = 1;
	public static final int CREATURE_GIANT_RAT = 2;
	public static final int CREATURE_GOBLIN = 3;
	public static final int CREATURE_HOBGOBLIN = 4;
	public static final int CREATURE_LICH = 5;
	public static final int CREATURE_MUSHROOM_MAN = 6;
	public static final int CREATURE_ORC = 7;
	public static final int CREATURE_SKELETON = 8;
	public static final int CREATURE_UNDEAD_MAGE = 9;
	public static final int CREATURE_WORG = 10;
	public static final int CREATURE_WRAITH = 11;
	public static final int CREATURE_ZOMBIE = 12;
	public static final int CREATURE_CENTAUR = 13;
	public static final int CREATURE_CYCLOPS = 14;
	public static final int CREATURE_HYDRA = 15;
	public static final int CREATURE_GORGON = 16;
	public static final int CREATURE_MINOTAUR = 17;
	public static final int CREATURE_PHOENIX = 18;
	public static final int CREATURE_APE = 19;
	public static final int CREATURE_BARBARIAN = 20;
	public static final int CREATURE_BAT = 21;
	public static final int CREATURE_CAVEMAN = 22;
	public static final int CREATURE_CAVEWOMAN = 23;
	public static final int CREATURE_CELL = 24;
	public static final int CREATURE_DOG = 25;
	public static final int CREATURE_EYE = 26;
	public static final int CREATURE_SHAMAN = 27;
	public static final int CREATURE_HEADLESS = 28;
	public static final int CREATURE_PARASITE = 29;
	public static final int CREATURE_SNAKE = 30;
	public static final int CREATURE_TENTACLE = 31;
	public static final int CREATURE_FEEDING_TENTACLE = 32;
	public static final int CREATURE_GOLEM = 33;
	/**
	 * CREATURE_SIZE below is one more than this highest code, so any value from 0 to CREATURE_SIZE
	 * - 1 is a valid type code.
	 */
	public static final int CREATURE_TENTACLED_HORROR = 34;
	
	// number of generic creature types
	public static final int CREATURE_SIZE = 35;

	// creature species
	public static final int SPECIES_CAVE_SPAWNLING = 0;
	/**
	 * Species come in runs of five per type, and createCreature tries each run's members in listed
	 * order. The runs do not follow the order of the type codes, so a species index cannot be
	 * computed as type times five: CREATURE_LICH is 5, yet the lich run starts at
	 * SPECIES_LESSER_LICH, 160, while species 25 is SPECIES_SPORELING.
	 */
	public static final int SPECIES_CAVE_SPIDER = 1;
	public static final int SPECIES_HAIRY_CAVE_SPIDER = 2;
	public static final int SPECIES_VENOMOUS_CAVE_SPIDER = 3;
	public static final int SPECIES_DEADLY_CAVE_SPIDER = 4;
	public static final int SPECIES_FUNGAL_SPORE = 5;
	public static final int SPECIES_GASEOUS_SPORE = 6;
	public static final int SPECIES_FUNGAL_BALL = 7;
	public static final int SPECIES_UNSTABLE_GASEOUS_BALL = 8;
	public static final int SPECIES_EXPLOSIVE_FUNGAL_BALL = 9;
	public static final int SPECIES_SCAVENGER_RAT = 10;
	public static final int SPECIES_LARGE_RAT = 11;
	public static final int SPECIES_GIANT_RAT = 12;
	public static final int SPECIES_DISEASED_RAT = 13;
	public static final int SPECIES_CORPSE_FEEDER = 14;
	public static final int SPECIES_GOBLIN_WHELP = 15;
	public static final int SPECIES_GOBLIN_WORKER = 16;
	public static final int SPECIES_GOBLIN = 17;
	public static final int SPECIES_GOBLIN_FIGHTER = 18;
	public static final int SPECIES_GOBLIN_WARRIOR = 19;
	public static final int SPECIES_HOBGOBLIN_LABORER = 20;
	public static final int SPECIES_HOBGOBLIN = 21;
	public static final int SPECIES_HOBGOBLIN_BRAWLER = 22;
	public static final int SPECIES_HOBGOBLIN_MANIAC = 23;
	public static final int SPECIES_HOBGOBLIN_WARRIOR = 24;
	public static final int SPECIES_SPORELING = 25;
	public static final int SPECIES_SMALL_CAP = 26;
	public static final int SPECIES_MUSHROOM_MAN = 27;
	public static final int SPECIES_FUNGAL_FIGHTER = 28;
	public static final int SPECIES_TOXIC_MUSHROOM_MAN = 29;
	public static final int SPECIES_ORC = 30;
	public static final int SPECIES_ORC_BRAWLER = 31;
	public static final int SPECIES_ORC_FIGHTER = 32;
	public static final int SPECIES_ORC_WARRIOR = 33;
	public static final int SPECIES_ORC_CHAMPION = 34;
	public static final int SPECIES_BRITTLE_BONES = 35;
	public static final int SPECIES_SKELETON_SLAVE = 36;
	public static final int SPECIES_SKELETON = 37;
	public static final int SPECIES_ORCISH_SKELETON = 38;
	public static final int SPECIES_SKELETON_KNIGHT = 39;
	public static final int SPECIES_WORG_PUP = 40;
	public static final int SPECIES_WORG = 41;
	public static final int SPECIES_BLACK_WORG = 42;
	public static final int SPECIES_RABID_WORG = 43;
	public static final int SPECIES_NIGHTMARE_WORG = 44;
	public static final int SPECIES_ROTTING_CORPSE = 45;
	public static final int SPECIES_WALKING_DEAD = 46;
	public static final int SPECIES_ZOMBIE = 47;
	public static final int SPECIES_ZOMBIE_WARRIOR = 48;
	public static final int SPECIES_VORACIOUS_EATER = 49;
	public static final int SPECIES_ROTTING_MAGE = 50;
	public static final int SPECIES_UNDEAD_MAGE = 51;
	public static final int SPECIES_DEATHLY_CASTER = 52;
	public static final int SPECIES_DEATH_WEAVER = 53;
	public static final int SPECIES_UNDEAD_ARCHMAGE = 54;
	public static final int SPECIES_WHISPERER = 55;
	public static final int SPECIES_GHOST = 56;
	public static final int SPECIES_GHASTLY_VISAGE = 57;
	public static final int SPECIES_POSSESSOR = 58;
	public static final int SPECIES_WRAITH = 59;
	public static final int SPECIES_CENTAUR_FOAL = 60;
	public static final int SPECIES_CENTAUR = 61;
	public static final int SPECIES_CENTAUR_WARRIOR = 62;
	public static final int SPECIES_CENTAUR_BARBARIAN = 63;
	public static final int SPECIES_CENTAUR_NOBLE = 64;
	public static final int SPECIES_BLIND_CYCLOPS = 65;
	public static final int SPECIES_LESSER_CYCLOPS = 66;
	public static final int SPECIES_CYCLOPS = 67;
	public static final int SPECIES_GREATER_CYCLOPS = 68;
	public static final int SPECIES_TITAN = 69;
	public static final int SPECIES_BABY_HYDRA = 70;
	public static final int SPECIES_HYDRA = 71;
	public static final int SPECIES_SWAMP_HYDRA = 72;
	public static final int SPECIES_STONE_HYDRA = 73;
	public static final int SPECIES_ANCIENT_HYDRA = 74;
	public static final int SPECIES_LAMIA_SPAWN = 75;
	public static final int SPECIES_LAMIA = 76;
	public static final int SPECIES_LAMIA_PRIESTESS = 77;
	public static final int SPECIES_GORGON = 78;
	public static final int SPECIES_GORGON_PRIESTESS = 79;
	public static final int SPECIES_MINOTAUR_CALF = 80;
	public static final int SPECIES_MINOTAUR = 81;
	public static final int SPECIES_MINOTAUR_BULL = 82;
	public static final int SPECIES_MINOTAUR_CHARGER = 83;
	public static final int SPECIES_IRON_MINOTAUR = 84;
	public static final int SPECIES_ANCIENT_PHOENIX = 85;
	public static final int SPECIES_OLD_PHOENIX = 86;
	public static final int SPECIES_PHOENIX = 87;
	public static final int SPECIES_YOUNG_PHOENIX = 88;
	public static final int SPECIES_REBORN_PHOENIX = 89;
	public static final int SPECIES_PRIMATE = 90;
	public static final int SPECIES_HAIRLESS_APE = 91;
	public static final int SPECIES_TROGLODYTE = 92;
	public static final int SPECIES_APE_MAN = 93;
	public static final int SPECIES_APISH_BRUTE = 94;
	public static final int SPECIES_BARBARIAN = 95;
	public static final int SPECIES_BARBARIAN_BRAWLER = 96;
	public static final int SPECIES_BARBARIAN_FIGHTER = 97;
	public static final int SPECIES_BARBARIAN_WARRIOR = 98;
	public static final int SPECIES_BARBARIAN_CHAMPION = 99;
	public static final int SPECIES_BAT = 100;
	public static final int SPECIES_LARGE_BAT = 101;
	public static final int SPECIES_GIANT_BAT = 102;
	public static final int SPECIES_VAMPIRE_BAT = 103;
	public static final int SPECIES_GORE_BAT = 104;
	/**
	 * The lich run sits here, after the feeding tentacles, apart from the other undead runs;
	 * isUndead tests creatureType rather than species, so these species still count as undead.
	 */
	public static final int SPECIES_CAVEMAN = 105;
	public static final int SPECIES_NEANDERTHAL = 106;
	public static final int SPECIES_CROMAGNON = 107;
	public static final int SPECIES_CANNIBAL = 108;
	public static final int SPECIES_TRIBESMAN = 109;
	public static final int SPECIES_CAVEWOMAN = 110;
	public static final int SPECIES_NEANDERTHAL_WOMAN = 111;
	public static final int SPECIES_CROMAGNON_WOMAN = 112;
	public static final int SPECIES_CANNIBAL_WOMAN = 113;
	public static final int SPECIES_TRIBESWOMAN = 114;
	public static final int SPECIES_CELL = 115;
	public static final int SPECIES_VIRUS = 116;
	public static final int SPECIES_ROTAVIRUS = 117;
	public static final int SPECIES_WHITE_CELL = 118;
	public static final int SPECIES_CANCER_CELL = 119;
	public static final int SPECIES_HOUND = 120;
	public static final int SPECIES_PIT_BULL = 121;
	public static final int SPECIES_MASTIFF = 122;
	public static final int SPECIES_MAULER = 123;
	public static final int SPECIES_RABID_MAULER = 124;
	public static final int SPECIES_EYE_STALK = 125;
	public static final int SPECIES_MYOPIC_EYE = 126;
	public static final int SPECIES_FLOATING_EYE = 127;
	public static final int SPECIES_ELDER_EYE = 128;
	public static final int SPECIES_ANCIENT_EYE = 129;
	public static final int SPECIES_SHAMAN = 130;
	public static final int SPECIES_DRUID = 131;
	public static final int SPECIES_WITCH = 132;
	public static final int SPECIES_VOODOO_WITCH = 133;
	public static final int SPECIES_ELDER_WITCH = 134;
	public static final int SPECIES_HEADLESS_WHELP = 135;
	public static final int SPECIES_HEADLESS_MAN = 136;
	public static final int SPECIES_HEADLESS_WARRIOR = 137;
	public static final int SPECIES_HEADLESS_HORROR = 138;
	public static final int SPECIES_HEADLESS_TYRANT = 139;
	public static final int SPECIES_NEMATODE = 140;
	public static final int SPECIES_ROUNDWORM = 141;
	public static final int SPECIES_TAPEWORM = 142;
	public static final int SPECIES_HEARTWORM = 143;
	public static final int SPECIES_BRAINWORM = 144;
	public static final int SPECIES_GREEN_SNAKE = 145;
	public static final int SPECIES_KING_SNAKE = 146;
	public static final int SPECIES_GIANT_SNAKE = 147;
	public static final int SPECIES_PIT_VIPER = 148;
	public static final int SPECIES_ANACONDA = 149;
	public static final int SPECIES_TENTACLE_1 = 150;
	public static final int SPECIES_TENTACLE_2 = 151;
	public static final int SPECIES_TENTACLE_3 = 152;
	public static final int SPECIES_TENTACLE_4 = 153;
	public static final int SPECIES_TENTACLE_5 = 154;
	public static final int SPECIES_FEEDING_TENTACLE_1 = 155;
	public static final int SPECIES_FEEDING_TENTACLE_2 = 156;
	public static final int SPECIES_FEEDING_TENTACLE_3 = 157;
	public static final int SPECIES_FEEDING_TENTACLE_4 = 158;
	public static final int SPECIES_FEEDING_TENTACLE_5 = 159;
	public static final int SPECIES_LESSER_LICH = 160;
	public static final int SPECIES_LICH = 161;
	public static final int SPECIES_ELDER_LICH = 162;
	public static final int SPECIES_ANCIENT_LICH = 163;
	public static final int SPECIES_DEMILICH = 164;
	public static final int SPECIES_PEBBLE = 165;
	public static final int SPECIES_ROCK_MAN = 166;
	public static final int SPECIES_GOLEM = 167;
	public static final int SPECIES_CLAY_GOLEM = 168;
	public static final int SPECIES_IRON_GOLEM = 169;
	public static final int SPECIES_TENTACLED_FEEDER = 170;
	public static final int SPECIES_TENTACLED_REAVER = 171;
	public static final int SPECIES_TENTACLED_DEMON = 172;
	public static final int SPECIES_TENTACLED_HORROR = 173;
	public static final int SPECIES_TENTACLED_NIGHTMARE = 174;
	
	/**
	 * Sizes creatureTable, whose slots the static block fills. createCreature reads entries
	 * without a null check, so a species slot left unfilled would raise NullPointerException the
	 * first time that species is picked.
	 */
	public static final int SPECIES_SIZE = 175; // number of creature species
	
	// species statistics and attacks, indexed by species
	static CreatureInfo[] creatureTable = new CreatureInfo[SPECIES_SIZE];
	
	// creature animation state
	public static final int STATE_MOVE = 0;
	/**
	 * setState stores any int without checking it against these four codes; the constructor starts
	 * each creature in STATE_MOVE.
	 */
	public static final int STATE_ATTACK = 1;
	public static final int STATE_DYING = 2;
	public static final int STATE_DEAD = 3;
	
	// creature inventory
	public static final int INVENTORY_SIZE = 3;
	
	// action bar size
	public static final int ACTION_COUNT = 40;
	
	// next creature ID to be assigned
	private static int currentID = 0;
	
	// creature ID
	private int creatureID = 0;
	
	// creature name
	private String name;
	
	// creature image (for player character)
	private int image;
	
	// creature type and species
	private int creatureType;
	/**
	 * Index into creatureTable. The constructor leaves it at zero, so a Creature made with new
	 * rather than through createCreature or load points at SPECIES_CAVE_SPAWNLING.
	 */
	private int species;
	
	// location on matrix
	private int x = 0;
	/**
	 * Matrix cell in whole units. move and the Direction overloads of getX and getY treat east as
	 * +x, west as -x, north as -y and south as +y.
	 */
	private int y = 0;
	
	// destination coordinates
	private int targetX = 0;
	/**
	 * Matrix destination, written only by setTarget and load; no method in this class moves the
	 * creature toward it.
	 */
	private int targetY = 0;
	
	// current location of map coordinates
	private float currentMapX = 0;
	/**
	 * Where the creature is drawn right now. updateOffset walks these toward mapX and mapY on each
	 * call, and getMapX and getMapY return these rather than the destination.
	 */
	private float currentMapY = 0;
	
	// destination map coordinates
	private float mapX = 0;
	/**
	 * Map destination set by moveTo. setMapPosition writes it together with the current position,
	 * so no walk follows that call.
	 */
	private float mapY = 0;
	
	// creature statistics
	private int level = 1;
	/**
	 * Maximum hitpoints: rolled in createCreature, doubled by powerUp and replaced by
	 * setHitpoints. damage caps currentHitpoints at this value.
	 */
	private int hitpoints;
	/**
	 * Zero by default, so isDead reports true for a creature whose hitpoints were never set.
	 */
	private int currentHitpoints;
	/**
	 * Points taken off the action bar per expendAction call; a higher value empties the bar in
	 * fewer calls.
	 */
	private int speed;
	private int armor;
	private int sight;
	private int sense;
	/**
	 * Only load assigns this, so a creature from createCreature reports zero until it has been
	 * loaded from a CreatureData.
	 */
	private int dungeonLevel;
	
	// attack states
	private int creatureState = 0;
	/**
	 * These attack, damage and move times are stored and returned but never compared inside this
	 * class; resetTime clears the first two to zero and sets the third.
	 */
	private long lastAttack = 0;
	private long lastDamage = 0;
	private long lastMove = 0;
	/**
	 * setDeathTime and load are the only writers; the constructor resets it to zero.
	 */
	private long deathTime = 0;
	
	// action bar points left
	private int actionCount = ACTION_COUNT;
	
	// selection and boss flags
	private boolean isSelected = false;
	/**
	 * Written only through setIsBoss and load; powerUp is a separate call and does not read this
	 * flag.
	 */
	private boolean isBoss = false;
	
	// status effects
	private long lastFrozen = 0;
	/**
	 * Each status pairs a flag with the time it was applied. updateStatus clears the flag once its
	 * fixed duration has passed since that time, and freeze, slow and stun restart the timer when
	 * reapplied.
	 */
	private boolean isFrozen = false;
	private long lastSlowed = 0;
	private boolean isSlowed = false;
	private long lastStunned = 0;
	private boolean isStunned = false;
	
	// inventory items
	private Item[] inventory = new Item[INVENTORY_SIZE];
	
	// is creature being viewed?
	private boolean isActive = true;
	
	// vector representing direction creature is facing
	private Vertex directionVector = new Vertex();
	
	// angle at which creature is facing
	private float facingDirection = 0;
	
	// animation engine associated with creature
	public CreatureAnimator animator = new CreatureAnimator();
	
	// model associated with creature
	private MD2Model creatureModel = null;
	
	static {
		// Each entry pairs one CreatureStats with one or more CreatureAttack values built by
		// factory methods of different arities. This class reads only the stats half: stats.level,
		// the hitpoint range, speed, armor, sight and sense. Within a run of five, a species'
		// stats.level is the lower bound for picking it. The first species of a run is picked for
		// any level below the second's, so its own stats.level is read only as the base for the
		// armor bonus.
		creatureTable[SPECIES_CAVE_SPAWNLING] = new CreatureInfo(new CreatureStats(1, 5, 10, 5, 1, 2, 1),
				CreatureAttack.createAttack(1, 1, 1.0f, 1, 10, 30));
		creatureTable[SPECIES_CAVE_SPIDER] = new CreatureInfo(new CreatureStats(6, 10, 20, 5, 2, 2, 2),
				CreatureAttack.createAttack(1, 1, 0.7f, 1, 20, 35),
				CreatureAttack.createStatus(26, 1, 0.3f, 2, true, false, false, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_HAIRY_CAVE_SPIDER] = new CreatureInfo(new CreatureStats(11, 20, 30, 5, 4, 2, 3),
				CreatureAttack.createAttack(1, 1, 0.5f, 1, 50, 80),
				CreatureAttack.createStatus(27, 0, 0.2f, 1, false, false, false, false, false, false, false, false, true, CREATURE_CAVE_SPIDER, 1),
				CreatureAttack.createStatus(26, 1, 0.3f, 2, true, false, false, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_VENOMOUS_CAVE_SPIDER] = new CreatureInfo(new CreatureStats(20, 30, 40, 5, 8, 3, 5),
				CreatureAttack.createAttack(1, 1, 0.6f, 1, 100, 150),
				CreatureAttack.createDot(9, 1, 0.4f, 1, 25, 20, 1000));
		creatureTable[SPECIES_DEADLY_CAVE_SPIDER] = new CreatureInfo(new CreatureStats(40, 40, 50, 5, 16, 4, 10),
				CreatureAttack.createAttack(1, 1, 0.5f, 1, 300, 600),
				CreatureAttack.createStatus(26, 1, 0.2f, 2, true, false, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatus(27, 0, 0.1f, 1, false, false, false, false, false, false, false, false, true, CREATURE_CAVE_SPIDER, 5),
				CreatureAttack.createDot(9, 1, 0.2f, 1, 30, 40, 1000));
		
		// Fungal run. Beside createAttack and createStatus entries it uses createAOEDot, which
		// takes eight values, and createStatusAttack, which takes six values before its nine
		// flags. The unstable gaseous ball has no plain createAttack entry at all.
		creatureTable[SPECIES_FUNGAL_SPORE] = new CreatureInfo(new CreatureStats(1, 10, 15, 2, 3, 1, 1),
				CreatureAttack.createAttack(8, 1, 1.0f, 1, 10, 30));
		creatureTable[SPECIES_GASEOUS_SPORE] = new CreatureInfo(new CreatureStats(6, 15, 25, 2, 6, 1, 1),
				CreatureAttack.createAttack(8, 1, 0.7f, 1, 20, 35),
				CreatureAttack.createAOEDot(28, 0, 0.3f, 1, 15, 10, 1, 2));
		creatureTable[SPECIES_FUNGAL_BALL] = new CreatureInfo(new CreatureStats(11, 25, 35, 2, 12, 1, 1),
				CreatureAttack.createAttack(0, 1, 0.5f, 1, 20, 50),
				CreatureAttack.createAOEDot(29, 0, 0.3f, 1, 5, 40, 1, 1),
				CreatureAttack.createStatus(30, 1, 0.2f, 1, false, false, true, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_UNSTABLE_GASEOUS_BALL] = new CreatureInfo(new CreatureStats(20, 35, 45, 2, 24, 1, 1),
				CreatureAttack.createAOEDot(28, 0, 0.9f, 1, 15, 100, 1, 2),
				CreatureAttack.createStatusAttack(10, 0, 0.1f, 1, 200, 400, false, false, false, false, false, false, false, true, false, -1, 0));
		creatureTable[SPECIES_EXPLOSIVE_FUNGAL_BALL] = new CreatureInfo(new CreatureStats(40, 45, 55, 2, 48, 1, 1),
				CreatureAttack.createAttack(0, 1, 0.8f, 1, 20, 50),
				CreatureAttack.createStatusAttack(10, 0, 0.2f, 1, 200, 400, false, false, false, false, false, false, false, true, false, -1, 0));
		
		// Rat run. The three lower species carry a single createAttack entry each. The top two add
		// a createStatusAttack whose fourth flag is set, and the corpse feeder ends with a second
		// createAttack.
		creatureTable[SPECIES_SCAVENGER_RAT] = new CreatureInfo(new CreatureStats(1, 10, 15, 5, 3, 3, 3),
				CreatureAttack.createAttack(1, 1, 1.0f, 1, 10, 20));
		creatureTable[SPECIES_LARGE_RAT] = new CreatureInfo(new CreatureStats(6, 30, 40, 5, 6, 3, 3),
				CreatureAttack.createAttack(1, 1, 1.0f, 1, 35, 40));
		creatureTable[SPECIES_GIANT_RAT] = new CreatureInfo(new CreatureStats(11, 50, 60, 5, 12, 3, 3),
				CreatureAttack.createAttack(1, 1, 1.0f, 1, 70, 90));
		creatureTable[SPECIES_DISEASED_RAT] = new CreatureInfo(new CreatureStats(20, 60, 70, 5, 24, 3, 3),
				CreatureAttack.createAttack(1, 1, 0.9f, 1, 100, 150),
				CreatureAttack.createStatusAttack(31, 1, 0.1f, 1, 25, 30, false, false, false, true, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_CORPSE_FEEDER] = new CreatureInfo(new CreatureStats(40, 70, 80, 5, 48, 3, 3),
				CreatureAttack.createAttack(1, 1, 0.6f, 1, 200, 500),
				CreatureAttack.createStatusAttack(31, 1, 0.2f, 1, 50, 100, false, false, false, true, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(62, 2, 0.2f, 1, 200, 500));
		
		// Goblin run. createPushbackAttack, which takes nine values ending in an int and two
		// flags, appears in the goblin and goblin fighter entries. The fighter and warrior also
		// carry a createAttack whose last two values are both zero.
		creatureTable[SPECIES_GOBLIN_WHELP] = new CreatureInfo(new CreatureStats(1, 10, 15, 10, 0, 3, 3),
				CreatureAttack.createAttack(2, 1, 0.9f, 1, 10, 15),
				CreatureAttack.createStatus(33, 1, 0.1f, 1, false, false, false, false, false, true, false, false, false, -1, 0));
		creatureTable[SPECIES_GOBLIN_WORKER] = new CreatureInfo(new CreatureStats(6, 30, 40, 10, 1, 3, 3),
				CreatureAttack.createAttack(2, 1, 0.9f, 1, 35, 40),
				CreatureAttack.createStatusAttack(34, 1, 0.1f, 2, 60, 100, false, true, false, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_GOBLIN] = new CreatureInfo(new CreatureStats(11, 50, 60, 4, 10, 4, 3),
				CreatureAttack.createAttack(2, 1, 0.5f, 1, 100, 120),
				CreatureAttack.createPushbackAttack(4, 1, 0.4f, 1, 80, 110, 1, false, false),
				CreatureAttack.createStatusAttack(5, 1, 0.1f, 1, 70, 100, false, true, false, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_GOBLIN_FIGHTER] = new CreatureInfo(new CreatureStats(20, 60, 70, 5, 40, 5, 4),
				CreatureAttack.createAttack(5, 1, 0.6f, 1, 130, 180),
				CreatureAttack.createPushbackAttack(4, 1, 0.25f, 1, 80, 120, 1, false, false),
				CreatureAttack.createAttack(36, 1, 0.1f, 3, 200, 300),
				CreatureAttack.createAttack(35, 0, 0.5f, 1, 0, 0));
		creatureTable[SPECIES_GOBLIN_WARRIOR] = new CreatureInfo(new CreatureStats(40, 70, 80, 5, 60, 6, 5),
				CreatureAttack.createAttack(5, 5, 0.85f, 1, 350, 500),
				CreatureAttack.createAttack(36, 1, 0.1f, 3, 900, 1500),
				CreatureAttack.createAttack(35, 0, 0.05f, 1, 0, 0));
		
		// Hobgoblin run. The maniac entry is the only one in this run built with the full
		// CreatureAttack.create. That call takes thirteen leading values before the nine flags,
		// the type slot and the trailing int.
		creatureTable[SPECIES_HOBGOBLIN_LABORER] = new CreatureInfo(new CreatureStats(1, 15, 20, 5, 0, 3, 3),
				CreatureAttack.createAttack(2, 1, 0.8f, 1, 15, 20),
				CreatureAttack.createStatus(38, 1, 0.2f, 1, false, false, false, false, true, false, false, false, false, -1, 0));
		creatureTable[SPECIES_HOBGOBLIN] = new CreatureInfo(new CreatureStats(6, 20, 30, 5, 1, 3, 3),
				CreatureAttack.createAttack(6, 1, 1.0f, 1, 40, 60));
		creatureTable[SPECIES_HOBGOBLIN_BRAWLER] = new CreatureInfo(new CreatureStats(11, 80, 100, 5, 15, 5, 8),
				CreatureAttack.createStatusAttack(2, 1, 0.4f, 1, 70, 100, false, false, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createPushbackAttack(4, 1, 0.25f, 1, 80, 110, 1, false, false),
				CreatureAttack.createPushbackAttack(3, 1, 0.2f, 1, 100, 120, 1, true, false),
				CreatureAttack.createPushbackAttack(37, 1, 0.05f, 1, 180, 220, 2, false, true),
				CreatureAttack.createStatus(39, 1, 0.1f, 1, false, false, false, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_HOBGOBLIN_MANIAC] = new CreatureInfo(new CreatureStats(20, 30, 35, 15, 5, 4, 2),
				CreatureAttack.createAttack(6, 1, 0.55f, 1, 130, 180),
				CreatureAttack.createAttack(40, 0, 0.4f, 1, 80, 200),
				CreatureAttack.create(41, 1, 0.05f, 1, 500, 1000, 0, 0, 0, 2, 0, 0.0f, 0.0f, false, false, false, false, false, false, false, true, false, -1, 0));
		creatureTable[SPECIES_HOBGOBLIN_WARRIOR] = new CreatureInfo(new CreatureStats(40, 70, 80, 6, 60, 8, 5),
				CreatureAttack.createAttack(6, 1, 0.7f, 1, 250, 450),
				CreatureAttack.createAttack(42, 1, 0.3f, 2, 150, 200));
		
		// Mushroom run. createDot takes seven values. The mushroom man and toxic mushroom man each
		// carry two createDot entries whose last values are 1000 and 10000. The toxic mushroom
		// man's final createStatus puts CREATURE_MUSHROOM_MAN in the slot where most entries pass
		// -1.
		creatureTable[SPECIES_SPORELING] = new CreatureInfo(new CreatureStats(1, 20, 50, 8, 0, 3, 3),
				CreatureAttack.createAttack(2, 1, 1.0f, 1, 15, 40));
		creatureTable[SPECIES_SMALL_CAP] = new CreatureInfo(new CreatureStats(15, 40, 65, 10, 1, 3, 3),
				CreatureAttack.createAttack(2, 1, 1.0f, 1, 60, 75));
		creatureTable[SPECIES_MUSHROOM_MAN] = new CreatureInfo(new CreatureStats(30, 50, 85, 3, 15, 5, 8),
				CreatureAttack.createAttack(2, 1, 0.6f, 1, 100, 200),
				CreatureAttack.createDot(29, 1, 0.2f, 1, 5, 30, 1000),
				CreatureAttack.createDot(45, 1, 0.1f, 1, 5, 40, 10000),
				CreatureAttack.createAttack(43, 3, 0.1f, 3, 50, 100));
		creatureTable[SPECIES_FUNGAL_FIGHTER] = new CreatureInfo(new CreatureStats(45, 60, 100, 5, 5, 4, 2),
				CreatureAttack.createStatusAttack(2, 1, 0.5f, 1, 200, 250, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createPushbackAttack(4, 1, 0.2f, 1, 300, 400, 1, true, false),
				CreatureAttack.createPushbackAttack(3, 1, 0.15f, 1, 800, 1500, 2, true, false),
				CreatureAttack.createAttack(46, 1, 0.05f, 3, 2000, 4000),
				CreatureAttack.createAttack(43, 3, 0.1f, 3, 100, 200));
		creatureTable[SPECIES_TOXIC_MUSHROOM_MAN] = new CreatureInfo(new CreatureStats(60, 95, 150, 5, 60, 8, 5),
				CreatureAttack.createAttack(2, 1, 0.5f, 1, 500, 1000),
				CreatureAttack.createDot(29, 1, 0.2f, 1, 5, 65, 1000),
				CreatureAttack.createDot(45, 1, 0.1f, 1, 5, 75, 10000),
				CreatureAttack.createAttack(43, 3, 0.1f, 3, 500, 600),
				CreatureAttack.createStatus(47, 0, 0.1f, 3, false, false, false, false, false, false, false, false, true, CREATURE_MUSHROOM_MAN, 30));
		
		// Orc run. The barbarian run further down repeats these attack lists entry for entry at
		// every tier except the fighter, and its CreatureStats differ in a few values. Each entry
		// is built separately, so editing one run does not change the other.
		creatureTable[SPECIES_ORC] = new CreatureInfo(new CreatureStats(1, 20, 50, 5, 2, 3, 3),
				CreatureAttack.createAttack(2, 1, 0.5f, 1, 20, 40),
				CreatureAttack.createAttack(6, 1, 0.5f, 1, 50, 100));
		creatureTable[SPECIES_ORC_BRAWLER] = new CreatureInfo(new CreatureStats(20, 40, 65, 12, 5, 3, 3),
				CreatureAttack.createAttack(2, 1, 0.3f, 1, 70, 100),
				CreatureAttack.createPushbackAttack(4, 1, 0.25f, 1, 80, 110, 1, false, false),
				CreatureAttack.createPushbackAttack(3, 1, 0.2f, 1, 100, 120, 2, true, false),
				CreatureAttack.createStatus(39, 1, 0.1f, 1, false, false, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatus(48, 1, 0.1f, 1, false, false, false, false, false, true, false, false, false, -1, 0),
				CreatureAttack.createStatusAttack(49, 1, 0.05f, 1, 500, 800, false, true, false, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_ORC_FIGHTER] = new CreatureInfo(new CreatureStats(35, 50, 85, 5, 20, 5, 8),
				CreatureAttack.createAttack(6, 1, 0.7f, 1, 200, 300),
				CreatureAttack.createAttack(50, 1, 0.3f, 3, 300, 400));
		creatureTable[SPECIES_ORC_WARRIOR] = new CreatureInfo(new CreatureStats(55, 60, 100, 5, 40, 4, 2),
				CreatureAttack.createStatusAttack(5, 1, 0.4f, 1, 400, 500, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(6, 1, 0.2f, 1, 600, 700),
				CreatureAttack.createAttack(51, 1, 0.1f, 1, 800, 1500),
				CreatureAttack.createAttack(52, 1, 0.3f, 3, 300, 400));
		creatureTable[SPECIES_ORC_CHAMPION] = new CreatureInfo(new CreatureStats(70, 95, 150, 5, 50, 8, 5),
				CreatureAttack.createStatusAttack(5, 1, 0.4f, 1, 600, 1200, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(6, 1, 0.2f, 1, 1000, 1500),
				CreatureAttack.createAttack(51, 1, 0.1f, 1, 2000, 3000),
				CreatureAttack.createAttack(52, 1, 0.2f, 3, 500, 600),
				CreatureAttack.createStatus(39, 1, 0.05f, 1, false, false, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(53, 1, 0.05f, 1, 5000, 5000));
		
		// Skeleton run. Each species' stats.level here is also a threshold in createCreature's
		// CREATURE_SKELETON case, so raising or lowering it moves the boundary between two tiers.
		// The same holds for the stats.level of every non-first entry in every run.
		creatureTable[SPECIES_BRITTLE_BONES] = new CreatureInfo(new CreatureStats(1, 5, 10, 3, 0, 3, 3),
				CreatureAttack.createAttack(2, 1, 1.0f, 1, 2, 6));
		creatureTable[SPECIES_SKELETON_SLAVE] = new CreatureInfo(new CreatureStats(5, 10, 20, 3, 5, 3, 3),
				CreatureAttack.createAttack(2, 1, 0.8f, 1, 15, 35),
				CreatureAttack.createAttack(54, 1, 0.2f, 3, 13, 25));
		creatureTable[SPECIES_SKELETON] = new CreatureInfo(new CreatureStats(15, 20, 30, 5, 20, 5, 4),
				CreatureAttack.createAttack(6, 1, 0.65f, 1, 40, 60),
				CreatureAttack.createPushbackAttack(4, 1, 0.3f, 1, 25, 40, 1, true, false),
				CreatureAttack.createAttack(55, 1, 0.05f, 3, 50, 85));
		creatureTable[SPECIES_ORCISH_SKELETON] = new CreatureInfo(new CreatureStats(40, 80, 100, 5, 10, 4, 2),
				CreatureAttack.createStatusAttack(2, 1, 0.2f, 1, 50, 100, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createPushbackAttack(4, 1, 0.3f, 1, 150, 185, 1, true, false),
				CreatureAttack.createPushbackAttack(3, 1, 0.2f, 1, 200, 235, 2, true, false),
				CreatureAttack.createAttack(56, 1, 0.05f, 3, 500, 1000));
		creatureTable[SPECIES_SKELETON_KNIGHT] = new CreatureInfo(new CreatureStats(70, 70, 90, 5, 120, 8, 5),
				CreatureAttack.createAttack(6, 1, 0.4f, 1, 300, 460),
				CreatureAttack.createAttack(51, 1, 0.1f, 1, 400, 550),
				CreatureAttack.createStatusAttack(5, 1, 0.2f, 1, 200, 250, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(54, 1, 0.3f, 3, 100, 200));
		
		// Worg run. From SPECIES_WORG upward, each entry has a createPushbackAttack ending in the
		// flags false, true, while the goblin and hobgoblin runs mostly pass false, false or true,
		// false.
		creatureTable[SPECIES_WORG_PUP] = new CreatureInfo(new CreatureStats(1, 20, 50, 5, 5, 3, 3),
				CreatureAttack.createAttack(1, 1, 1.0f, 1, 10, 20));
		creatureTable[SPECIES_WORG] = new CreatureInfo(new CreatureStats(5, 40, 60, 5, 10, 3, 3),
				CreatureAttack.createAttack(1, 1, 0.5f, 1, 25, 35),
				CreatureAttack.createAttack(57, 1, 0.4f, 1, 25, 35),
				CreatureAttack.createPushbackAttack(58, 1, 0.1f, 1, 20, 200, 1, false, true));
		creatureTable[SPECIES_BLACK_WORG] = new CreatureInfo(new CreatureStats(15, 50, 70, 7, 20, 5, 8),
				CreatureAttack.createAttack(57, 1, 0.5f, 1, 60, 85),
				CreatureAttack.createStatusAttack(1, 1, 0.4f, 1, 55, 75, false, false, false, true, false, false, false, false, false, -1, 0),
				CreatureAttack.createPushbackAttack(58, 1, 0.1f, 1, 40, 600, 1, false, true));
		creatureTable[SPECIES_RABID_WORG] = new CreatureInfo(new CreatureStats(40, 60, 80, 8, 40, 4, 2),
				CreatureAttack.createAttack(57, 1, 0.4f, 1, 100, 150),
				CreatureAttack.createStatusAttack(1, 1, 0.4f, 1, 85, 130, false, false, false, true, false, false, false, false, false, -1, 0),
				CreatureAttack.createPushbackAttack(58, 1, 0.1f, 1, 60, 1200, 1, false, true),
				CreatureAttack.createStatusAttack(60, 1, 0.1f, 1, 1500, 2000, false, false, false, true, false, false, false, true, false, -1, 0));
		creatureTable[SPECIES_NIGHTMARE_WORG] = new CreatureInfo(new CreatureStats(80, 150, 250, 9, 80, 8, 5),
				CreatureAttack.createAttack(57, 1, 0.5f, 1, 2500, 3500),
				CreatureAttack.createStatusAttack(1, 1, 0.2f, 1, 2000, 3250, false, false, false, true, false, false, false, false, false, -1, 0),
				CreatureAttack.createPushbackAttack(58, 1, 0.1f, 1, 1000, 10000, 1, false, true),
				CreatureAttack.createAttack(61, 3, 0.2f, 1, 0, 0));
		
		// Zombie run. Each tier from the walking dead upward has a createStatusAttack naming
		// CREATURE_ZOMBIE, with trailing values 5, 15, 40 and 80. The voracious eater also uses
		// the full create factory.
		creatureTable[SPECIES_ROTTING_CORPSE] = new CreatureInfo(new CreatureStats(1, 5, 10, 3, 0, 3, 3),
				CreatureAttack.createAttack(1, 1, 0.7f, 1, 3, 10),
				CreatureAttack.createAttack(62, 3, 0.3f, 3, 3, 10));
		creatureTable[SPECIES_WALKING_DEAD] = new CreatureInfo(new CreatureStats(5, 20, 30, 3, 1, 3, 3),
				CreatureAttack.createStatusAttack(1, 1, 0.55f, 1, 30, 55, false, false, false, true, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(62, 3, 0.4f, 3, 20, 30),
				CreatureAttack.createStatusAttack(63, 0, 0.05f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_ZOMBIE, 5));
		creatureTable[SPECIES_ZOMBIE] = new CreatureInfo(new CreatureStats(15, 40, 50, 4, 5, 5, 8),
				CreatureAttack.createStatusAttack(1, 1, 0.4f, 1, 100, 185, false, false, false, true, false, false, false, false, false, -1, 0),
				CreatureAttack.createDot(45, 1, 0.3f, 1, 20, 50, 5000),
				CreatureAttack.createAttack(62, 3, 0.2f, 3, 40, 50),
				CreatureAttack.createStatusAttack(63, 0, 0.1f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_ZOMBIE, 15));
		creatureTable[SPECIES_ZOMBIE_WARRIOR] = new CreatureInfo(new CreatureStats(40, 60, 80, 5, 30, 4, 2),
				CreatureAttack.createStatusAttack(1, 1, 0.4f, 1, 200, 400, false, false, false, true, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(6, 1, 0.3f, 1, 500, 1200),
				CreatureAttack.createStatusAttack(63, 0, 0.2f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_ZOMBIE, 40),
				CreatureAttack.createAttack(51, 1, 0.2f, 1, 800, 1500));
		creatureTable[SPECIES_VORACIOUS_EATER] = new CreatureInfo(new CreatureStats(80, 90, 120, 6, 15, 8, 5),
				CreatureAttack.createStatusAttack(1, 1, 0.3f, 1, 1000, 1500, false, false, false, true, false, false, false, false, false, -1, 0),
				CreatureAttack.create(64, 1, 0.3f, 1, 200, 5000, 20, 100, 10, 0, 0, 0.0f, 0.0f, false, false, false, true, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(62, 3, 0.3f, 3, 200, 500),
				CreatureAttack.createStatusAttack(63, 0, 0.1f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_ZOMBIE, 80));
		
		// Undead mage run. createDrain takes eight values ending in two floats. Across this run
		// that pair is 0.5 and 0.0, 0.0 and 0.5, or 0.5 and 0.5. The death weaver names both
		// CREATURE_SKELETON and CREATURE_ZOMBIE, each with trailing value 7.
		creatureTable[SPECIES_ROTTING_MAGE] = new CreatureInfo(new CreatureStats(1, 15, 20, 2, 0, 3, 3),
				CreatureAttack.createStatusAttack(5, 1, 0.3f, 1, 2, 5, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(16, 1, 0.68f, 3, 10, 20),
				CreatureAttack.createAttack(17, 1, 0.02f, 3, 30, 35));
		creatureTable[SPECIES_UNDEAD_MAGE] = new CreatureInfo(new CreatureStats(5, 25, 40, 3, 20, 3, 3),
				CreatureAttack.createStatusAttack(5, 1, 0.2f, 1, 30, 55, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(17, 1, 0.5f, 3, 75, 105),
				CreatureAttack.createStatusAttack(13, 1, 0.1f, 3, 65, 155, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createDrain(15, 1, 0.2f, 3, 80, 120, 0.5f, 0.0f));
		creatureTable[SPECIES_DEATHLY_CASTER] = new CreatureInfo(new CreatureStats(15, 35, 45, 3, 30, 5, 4),
				CreatureAttack.createStatusAttack(5, 1, 0.2f, 1, 80, 110, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(11, 1, 0.4f, 3, 100, 185),
				CreatureAttack.createStatusAttack(13, 1, 0.1f, 3, 150, 250, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createDrain(19, 1, 0.2f, 3, 200, 250, 0.0f, 0.5f));
		creatureTable[SPECIES_DEATH_WEAVER] = new CreatureInfo(new CreatureStats(40, 60, 80, 3, 60, 4, 2),
				CreatureAttack.createStatusAttack(13, 1, 0.4f, 3, 600, 1800, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatusAttack(20, 0, 0.15f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_SKELETON, 7),
				CreatureAttack.createStatusAttack(20, 0, 0.15f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_ZOMBIE, 7),
				CreatureAttack.createAttack(21, 1, 0.2f, 1, 9999, 9999));
		creatureTable[SPECIES_UNDEAD_ARCHMAGE] = new CreatureInfo(new CreatureStats(70, 80, 100, 4, 100, 8, 5),
				CreatureAttack.createAttack(11, 1, 0.3f, 3, 1000, 2500),
				CreatureAttack.createStatusAttack(13, 1, 0.3f, 3, 750, 3000, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createDrain(22, 1, 0.1f, 3, 1000, 2500, 0.5f, 0.5f),
				CreatureAttack.createAttack(23, 1, 0.3f, 3, 3500, 3500));
		
		// Wraith run. Every tier leads with a createDot whose first value is 24. The wraith ends
		// with createStatusDot, which takes seven values before the flags.
		creatureTable[SPECIES_WHISPERER] = new CreatureInfo(new CreatureStats(1, 5, 10, 5, 0, 3, 3),
				CreatureAttack.createDot(24, 1, 1.0f, 3, 2, 10, 1000));
		creatureTable[SPECIES_GHOST] = new CreatureInfo(new CreatureStats(5, 20, 30, 5, 0, 3, 3),
				CreatureAttack.createDot(24, 1, 0.5f, 3, 2, 25, 1000),
				CreatureAttack.createDrain(22, 1, 0.5f, 1, 25, 80, 0.5f, 0.5f));
		creatureTable[SPECIES_GHASTLY_VISAGE] = new CreatureInfo(new CreatureStats(15, 40, 50, 7, 1, 5, 8),
				CreatureAttack.createDot(24, 1, 0.4f, 3, 2, 125, 1000),
				CreatureAttack.createDrain(22, 1, 0.4f, 1, 100, 400, 0.5f, 0.5f),
				CreatureAttack.createStatus(25, 1, 0.2f, 1, false, false, false, false, false, true, false, false, false, -1, 0));
		creatureTable[SPECIES_POSSESSOR] = new CreatureInfo(new CreatureStats(40, 60, 80, 8, 2, 4, 2),
				CreatureAttack.createDot(24, 1, 0.4f, 3, 5, 250, 1000),
				CreatureAttack.createDrain(22, 1, 0.3f, 1, 600, 2400, 0.5f, 0.5f),
				CreatureAttack.createAttack(66, 2, 0.3f, 1, 0, 0));
		creatureTable[SPECIES_WRAITH] = new CreatureInfo(new CreatureStats(80, 90, 120, 9, 3, 8, 5),
				CreatureAttack.createDot(24, 1, 0.4f, 3, 5, 1000, 1000),
				CreatureAttack.createDrain(22, 1, 0.3f, 1, 1000, 5000, 0.5f, 0.5f),
				CreatureAttack.createStatusDot(67, 1, 0.1f, 1, 10, 500, 1, false, false, false, false, false, false, false, true, false, -1, 0));
		
		// Centaur run. The headless run further down has identical CreatureStats and identical
		// attack lists at each of the five tiers. A change here is not mirrored there, because
		// each entry is constructed on its own.
		creatureTable[SPECIES_CENTAUR_FOAL] = new CreatureInfo(new CreatureStats(1, 15, 45, 6, 3, 3, 3),
				CreatureAttack.createAttack(2, 1, 0.5f, 1, 15, 35),
				CreatureAttack.createAttack(6, 1, 0.5f, 1, 40, 80));
		creatureTable[SPECIES_CENTAUR] = new CreatureInfo(new CreatureStats(15, 35, 60, 8, 6, 3, 3),
				CreatureAttack.createAttack(2, 1, 0.3f, 1, 70, 100),
				CreatureAttack.createPushbackAttack(4, 1, 0.2f, 1, 80, 110, 1, false, false),
				CreatureAttack.createAttack(6, 1, 0.5f, 1, 100, 120));
		creatureTable[SPECIES_CENTAUR_WARRIOR] = new CreatureInfo(new CreatureStats(30, 45, 80, 8, 35, 4, 4),
				CreatureAttack.createStatusAttack(5, 1, 0.1f, 1, 100, 200, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(6, 1, 0.5f, 1, 200, 300),
				CreatureAttack.createAttack(51, 1, 0.1f, 1, 300, 400),
				CreatureAttack.createPushbackAttack(4, 1, 0.3f, 1, 200, 250, 1, false, false));
		creatureTable[SPECIES_CENTAUR_BARBARIAN] = new CreatureInfo(new CreatureStats(50, 55, 90, 10, 6, 5, 5),
				CreatureAttack.createAttack(2, 1, 0.1f, 1, 300, 400),
				CreatureAttack.createPushbackAttack(4, 1, 0.3f, 1, 400, 700, 1, false, false),
				CreatureAttack.createPushbackAttack(3, 1, 0.2f, 1, 400, 500, 2, true, false),
				CreatureAttack.createStatus(39, 1, 0.1f, 1, false, false, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatus(48, 1, 0.1f, 1, false, false, false, false, false, true, false, false, false, -1, 0),
				CreatureAttack.createAttack(6, 1, 0.2f, 1, 400, 700));
		creatureTable[SPECIES_CENTAUR_NOBLE] = new CreatureInfo(new CreatureStats(70, 80, 130, 8, 35, 6, 6),
				CreatureAttack.createStatusAttack(5, 1, 0.4f, 1, 600, 1200, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(6, 1, 0.2f, 1, 1000, 1500),
				CreatureAttack.createAttack(51, 1, 0.1f, 1, 2000, 3000),
				CreatureAttack.createPushbackAttack(4, 1, 0.3f, 1, 500, 600, 1, false, false));
		
		// Cyclops run. The golem run below repeats some of these attack lines with the same
		// values, for example the pushback lines of the greater cyclops and the clay golem. Each
		// entry is still built separately, so editing one run leaves the other as it was.
		creatureTable[SPECIES_BLIND_CYCLOPS] = new CreatureInfo(new CreatureStats(1, 30, 60, 3, 6, 1, 3),
				CreatureAttack.createAttack(2, 1, 1.0f, 1, 30, 40));
		creatureTable[SPECIES_LESSER_CYCLOPS] = new CreatureInfo(new CreatureStats(5, 50, 75, 3, 8, 3, 3),
				CreatureAttack.createAttack(2, 1, 0.8f, 1, 60, 75),
				CreatureAttack.createStatusAttack(5, 1, 0.2f, 1, 80, 100, false, true, false, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_CYCLOPS] = new CreatureInfo(new CreatureStats(15, 70, 105, 3, 18, 3, 3),
				CreatureAttack.createAttack(2, 1, 0.6f, 1, 100, 150),
				CreatureAttack.createPushbackAttack(4, 1, 0.3f, 1, 120, 250, 1, true, false),
				CreatureAttack.createStatusAttack(5, 1, 0.1f, 1, 175, 300, false, true, false, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_GREATER_CYCLOPS] = new CreatureInfo(new CreatureStats(40, 100, 200, 5, 30, 4, 4),
				CreatureAttack.createStatusAttack(2, 1, 0.5f, 1, 200, 250, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createPushbackAttack(4, 1, 0.1f, 1, 300, 400, 1, true, false),
				CreatureAttack.createPushbackAttack(3, 1, 0.1f, 1, 500, 700, 2, true, false),
				CreatureAttack.createStatusAttack(5, 1, 0.3f, 1, 600, 1200, false, true, false, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_TITAN] = new CreatureInfo(new CreatureStats(70, 200, 400, 5, 60, 5, 5),
				CreatureAttack.createAttack(2, 1, 0.5f, 1, 500, 1000),
				CreatureAttack.createPushbackAttack(4, 1, 0.1f, 1, 700, 1200, 1, true, false),
				CreatureAttack.createPushbackAttack(3, 1, 0.1f, 1, 800, 1300, 2, true, false),
				CreatureAttack.createStatusAttack(5, 1, 0.3f, 1, 1200, 2400, false, true, false, false, false, false, false, false, false, -1, 0));
		
		// Hydra run. Every tier ends with a createDot whose first value is 9, the same first value
		// the venomous cave spider and snake runs use for their createDot lines.
		creatureTable[SPECIES_BABY_HYDRA] = new CreatureInfo(new CreatureStats(1, 30, 60, 10, 5, 3, 4),
				CreatureAttack.createAttack(1, 1, 0.8f, 1, 10, 20),
				CreatureAttack.createDot(9, 1, 0.2f, 1, 25, 2, 1000));
		creatureTable[SPECIES_HYDRA] = new CreatureInfo(new CreatureStats(5, 60, 100, 10, 10, 3, 4),
				CreatureAttack.createAttack(1, 1, 0.5f, 1, 25, 35),
				CreatureAttack.createAttack(57, 1, 0.2f, 1, 25, 35),
				CreatureAttack.createPushbackAttack(58, 1, 0.1f, 1, 40, 120, 1, false, true),
				CreatureAttack.createDot(9, 1, 0.2f, 1, 25, 5, 1000));
		creatureTable[SPECIES_SWAMP_HYDRA] = new CreatureInfo(new CreatureStats(15, 100, 200, 10, 20, 5, 5),
				CreatureAttack.createAttack(57, 1, 0.5f, 1, 60, 85),
				CreatureAttack.createStatusAttack(1, 1, 0.2f, 1, 55, 75, false, false, false, true, false, false, false, false, false, -1, 0),
				CreatureAttack.createPushbackAttack(58, 1, 0.1f, 1, 50, 130, 1, false, true),
				CreatureAttack.createDot(9, 1, 0.2f, 1, 25, 6, 1000));
		creatureTable[SPECIES_STONE_HYDRA] = new CreatureInfo(new CreatureStats(40, 120, 250, 12, 40, 5, 5),
				CreatureAttack.createAttack(57, 1, 0.5f, 1, 100, 150),
				CreatureAttack.createStatusAttack(1, 1, 0.2f, 1, 85, 130, false, false, false, true, false, false, false, false, false, -1, 0),
				CreatureAttack.createPushbackAttack(58, 1, 0.1f, 1, 90, 600, 1, false, true),
				CreatureAttack.createDot(9, 1, 0.2f, 1, 25, 20, 1000));
		creatureTable[SPECIES_ANCIENT_HYDRA] = new CreatureInfo(new CreatureStats(80, 150, 300, 14, 80, 8, 8),
				CreatureAttack.createAttack(57, 1, 0.5f, 1, 2500, 3500),
				CreatureAttack.createStatusAttack(1, 1, 0.2f, 1, 2000, 3250, false, false, false, true, false, false, false, false, false, -1, 0),
				CreatureAttack.createPushbackAttack(58, 1, 0.1f, 1, 1000, 5000, 1, false, true),
				CreatureAttack.createDot(9, 1, 0.2f, 1, 50, 50, 1000));
		
		// Gorgon run. Each tier leads with a createAttack whose first value is 68. Its fourth
		// value is 4 for the three lamia tiers and 5 for the two gorgon tiers.
		creatureTable[SPECIES_LAMIA_SPAWN] = new CreatureInfo(new CreatureStats(1, 15, 20, 4, 0, 3, 3),
				CreatureAttack.createAttack(68, 1, 0.9f, 4, 10, 20),
				CreatureAttack.createStatus(69, 1, 0.1f, 1, true, true, false, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_LAMIA] = new CreatureInfo(new CreatureStats(5, 25, 40, 4, 10, 3, 3),
				CreatureAttack.createAttack(68, 1, 0.9f, 4, 20, 30),
				CreatureAttack.createStatus(69, 1, 0.1f, 1, true, true, false, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_LAMIA_PRIESTESS] = new CreatureInfo(new CreatureStats(15, 35, 45, 6, 20, 5, 4),
				CreatureAttack.createAttack(68, 1, 0.8f, 4, 60, 100),
				CreatureAttack.createStatus(69, 1, 0.1f, 1, true, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createDrain(15, 1, 0.1f, 3, 80, 120, 0.5f, 0.0f));
		creatureTable[SPECIES_GORGON] = new CreatureInfo(new CreatureStats(40, 60, 80, 6, 30, 4, 2),
				CreatureAttack.createAttack(68, 1, 0.9f, 5, 200, 300),
				CreatureAttack.createStatus(70, 1, 0.1f, 1, false, false, true, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_GORGON_PRIESTESS] = new CreatureInfo(new CreatureStats(70, 80, 100, 8, 40, 8, 5),
				CreatureAttack.createAttack(68, 1, 0.8f, 5, 350, 500),
				CreatureAttack.createStatus(70, 1, 0.1f, 1, false, false, true, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createDrain(15, 1, 0.1f, 3, 200, 300, 0.5f, 0.0f));
		
		// Minotaur run. Every tier leads with a createStatusAttack whose first value is 5 and
		// whose second flag is set, followed by a createAttack whose first value is 6.
		creatureTable[SPECIES_MINOTAUR_CALF] = new CreatureInfo(new CreatureStats(1, 40, 100, 5, 2, 3, 3),
				CreatureAttack.createStatusAttack(5, 1, 0.2f, 1, 20, 40, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(6, 1, 0.8f, 1, 50, 100));
		creatureTable[SPECIES_MINOTAUR] = new CreatureInfo(new CreatureStats(20, 80, 130, 12, 5, 3, 3),
				CreatureAttack.createStatusAttack(5, 1, 0.2f, 1, 70, 100, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(6, 1, 0.8f, 1, 100, 150));
		creatureTable[SPECIES_MINOTAUR_BULL] = new CreatureInfo(new CreatureStats(35, 100, 170, 6, 20, 5, 8),
				CreatureAttack.createStatusAttack(5, 1, 0.2f, 1, 150, 300, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(6, 1, 0.7f, 1, 200, 400),
				CreatureAttack.createPushbackAttack(58, 1, 0.1f, 1, 500, 1000, 1, false, true));
		creatureTable[SPECIES_MINOTAUR_CHARGER] = new CreatureInfo(new CreatureStats(55, 120, 200, 6, 40, 4, 2),
				CreatureAttack.createStatusAttack(5, 1, 0.2f, 1, 400, 500, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(6, 1, 0.6f, 1, 600, 700),
				CreatureAttack.createAttack(51, 1, 0.1f, 1, 800, 1500),
				CreatureAttack.createPushbackAttack(58, 1, 0.1f, 1, 750, 2000, 1, false, true));
		creatureTable[SPECIES_IRON_MINOTAUR] = new CreatureInfo(new CreatureStats(70, 190, 300, 8, 100, 8, 5),
				CreatureAttack.createStatusAttack(5, 1, 0.2f, 1, 600, 1200, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(6, 1, 0.6f, 1, 1000, 1500),
				CreatureAttack.createAttack(51, 1, 0.1f, 1, 2000, 3000),
				CreatureAttack.createStatus(39, 1, 0.05f, 1, false, false, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createPushbackAttack(58, 1, 0.05f, 1, 1000, 10000, 1, false, true));
		
		// Phoenix run. Every tier starts with createAttack lines whose first values are 16 and 17.
		// The top three tiers add a createDrain with floats 0.0 and 0.5.
		creatureTable[SPECIES_ANCIENT_PHOENIX] = new CreatureInfo(new CreatureStats(1, 15, 20, 2, 2, 3, 3),
				CreatureAttack.createAttack(16, 1, 0.6f, 3, 10, 20),
				CreatureAttack.createAttack(17, 1, 0.4f, 3, 30, 35));
		creatureTable[SPECIES_OLD_PHOENIX] = new CreatureInfo(new CreatureStats(5, 25, 40, 3, 5, 3, 3),
				CreatureAttack.createAttack(16, 1, 0.6f, 3, 60, 90),
				CreatureAttack.createAttack(17, 1, 0.4f, 3, 90, 140));
		creatureTable[SPECIES_PHOENIX] = new CreatureInfo(new CreatureStats(15, 35, 45, 3, 10, 5, 4),
				CreatureAttack.createAttack(16, 1, 0.3f, 3, 90, 120),
				CreatureAttack.createAttack(17, 1, 0.3f, 3, 120, 180),
				CreatureAttack.createAttack(11, 1, 0.2f, 3, 150, 220),
				CreatureAttack.createDrain(19, 1, 0.2f, 3, 200, 250, 0.0f, 0.5f));
		creatureTable[SPECIES_YOUNG_PHOENIX] = new CreatureInfo(new CreatureStats(40, 60, 80, 3, 20, 4, 2),
				CreatureAttack.createAttack(16, 1, 0.3f, 3, 300, 500),
				CreatureAttack.createAttack(17, 1, 0.3f, 3, 500, 800),
				CreatureAttack.createAttack(11, 1, 0.2f, 3, 800, 2000),
				CreatureAttack.createDrain(19, 1, 0.2f, 3, 600, 1000, 0.0f, 0.5f));
		creatureTable[SPECIES_REBORN_PHOENIX] = new CreatureInfo(new CreatureStats(70, 80, 100, 4, 40, 8, 5),
				CreatureAttack.createAttack(16, 1, 0.3f, 3, 400, 800),
				CreatureAttack.createAttack(17, 1, 0.3f, 3, 800, 2000),
				CreatureAttack.createAttack(11, 1, 0.2f, 3, 1000, 2500),
				CreatureAttack.createDrain(19, 1, 0.1f, 3, 800, 1500, 0.0f, 0.5f),
				CreatureAttack.createAttack(23, 1, 0.1f, 3, 3500, 3500));
		
		// Ape run. The top two tiers share a createAttack with first value 53 and equal fifth and
		// sixth values, 2500 and 5000. The orc and barbarian champions use the same shape.
		creatureTable[SPECIES_PRIMATE] = new CreatureInfo(new CreatureStats(1, 40, 60, 4, 3, 1, 3),
				CreatureAttack.createAttack(2, 1, 1.0f, 1, 30, 40));
		creatureTable[SPECIES_HAIRLESS_APE] = new CreatureInfo(new CreatureStats(5, 60, 75, 4, 4, 3, 3),
				CreatureAttack.createAttack(2, 1, 0.8f, 1, 60, 75),
				CreatureAttack.createStatusAttack(5, 1, 0.2f, 1, 80, 100, false, true, false, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_TROGLODYTE] = new CreatureInfo(new CreatureStats(15, 80, 105, 4, 8, 3, 3),
				CreatureAttack.createAttack(2, 1, 0.8f, 1, 100, 150),
				CreatureAttack.createStatusAttack(5, 1, 0.2f, 1, 175, 300, false, true, false, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_APE_MAN] = new CreatureInfo(new CreatureStats(40, 110, 200, 6, 14, 4, 4),
				CreatureAttack.createStatusAttack(2, 1, 0.6f, 1, 200, 250, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatusAttack(5, 1, 0.35f, 1, 600, 1200, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(53, 1, 0.05f, 1, 2500, 2500));
		creatureTable[SPECIES_APISH_BRUTE] = new CreatureInfo(new CreatureStats(70, 220, 400, 7, 20, 5, 5),
				CreatureAttack.createAttack(2, 1, 0.6f, 1, 500, 1000),
				CreatureAttack.createStatusAttack(5, 1, 0.35f, 1, 1200, 2400, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(53, 1, 0.05f, 1, 5000, 5000));
		
		creatureTable[SPECIES_BARBARIAN] = new CreatureInfo(new CreatureStats(1, 20, 50, 6, 2, 3, 3),
				CreatureAttack.createAttack(2, 1, 0.5f, 1, 20, 40),
				CreatureAttack.createAttack(6, 1, 0.5f, 1, 50, 100));
		creatureTable[SPECIES_BARBARIAN_BRAWLER] = new CreatureInfo(new CreatureStats(20, 40, 65, 13, 5, 5, 5),
				CreatureAttack.createAttack(2, 1, 0.3f, 1, 70, 100),
				CreatureAttack.createPushbackAttack(4, 1, 0.25f, 1, 80, 110, 1, false, false),
				CreatureAttack.createPushbackAttack(3, 1, 0.2f, 1, 100, 120, 2, true, false),
				CreatureAttack.createStatus(39, 1, 0.1f, 1, false, false, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatus(48, 1, 0.1f, 1, false, false, false, false, false, true, false, false, false, -1, 0),
				CreatureAttack.createStatusAttack(49, 1, 0.05f, 1, 500, 800, false, true, false, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_BARBARIAN_FIGHTER] = new CreatureInfo(new CreatureStats(35, 50, 85, 6, 20, 5, 8),
				CreatureAttack.createAttack(6, 1, 0.7f, 1, 200, 300),
				CreatureAttack.createAttack(51, 1, 0.1f, 1, 500, 600),
				CreatureAttack.createAttack(52, 1, 0.2f, 3, 200, 300));
		creatureTable[SPECIES_BARBARIAN_WARRIOR] = new CreatureInfo(new CreatureStats(55, 60, 100, 7, 40, 4, 2),
				CreatureAttack.createStatusAttack(5, 1, 0.4f, 1, 400, 500, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(6, 1, 0.2f, 1, 600, 700),
				CreatureAttack.createAttack(51, 1, 0.1f, 1, 800, 1500),
				CreatureAttack.createAttack(52, 1, 0.3f, 3, 300, 400));
		creatureTable[SPECIES_BARBARIAN_CHAMPION] = new CreatureInfo(new CreatureStats(70, 95, 150, 7, 50, 8, 5),
				CreatureAttack.createStatusAttack(5, 1, 0.4f, 1, 600, 1200, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(6, 1, 0.2f, 1, 1000, 1500),
				CreatureAttack.createAttack(51, 1, 0.1f, 1, 2000, 3000),
				CreatureAttack.createAttack(52, 1, 0.2f, 3, 500, 600),
				CreatureAttack.createStatus(39, 1, 0.05f, 1, false, false, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(53, 1, 0.05f, 1, 5000, 5000));
		
		// Bat run. The three lower tiers carry a single createAttack each, so choosing among them
		// changes only the stats. The top two tiers add a createStatusAttack and a createDrain.
		creatureTable[SPECIES_BAT] = new CreatureInfo(new CreatureStats(1, 10, 15, 8, 2, 3, 3),
				CreatureAttack.createAttack(1, 1, 1.0f, 1, 10, 20));
		creatureTable[SPECIES_LARGE_BAT] = new CreatureInfo(new CreatureStats(6, 30, 40, 8, 3, 4, 4),
				CreatureAttack.createAttack(1, 1, 1.0f, 1, 35, 40));
		creatureTable[SPECIES_GIANT_BAT] = new CreatureInfo(new CreatureStats(11, 50, 60, 9, 5, 5, 5),
				CreatureAttack.createAttack(1, 1, 1.0f, 1, 70, 90));
		creatureTable[SPECIES_VAMPIRE_BAT] = new CreatureInfo(new CreatureStats(20, 60, 70, 9, 5, 5, 5),
				CreatureAttack.createAttack(1, 1, 0.7f, 1, 100, 150),
				CreatureAttack.createStatusAttack(31, 1, 0.1f, 1, 25, 30, false, false, false, true, false, false, false, false, false, -1, 0),
				CreatureAttack.createDrain(1, 1, 0.2f, 1, 100, 200, 0.5f, 0.0f));
		creatureTable[SPECIES_GORE_BAT] = new CreatureInfo(new CreatureStats(40, 70, 80, 10, 10, 5, 5),
				CreatureAttack.createAttack(1, 1, 0.6f, 1, 200, 500),
				CreatureAttack.createStatusAttack(31, 1, 0.1f, 1, 50, 100, false, false, false, true, false, false, false, false, false, -1, 0),
				CreatureAttack.createDrain(1, 1, 0.3f, 1, 200, 300, 0.5f, 0.0f));
		
		// Caveman run. The cavewoman run that follows has the same CreatureStats and attack lists
		// at every tier, except the cannibal woman's last createAttack, whose sixth value is 1000
		// where the cannibal's is 500.
		creatureTable[SPECIES_CAVEMAN] = new CreatureInfo(new CreatureStats(1, 15, 20, 7, 0, 3, 3),
				CreatureAttack.createAttack(2, 1, 1.0f, 1, 15, 20));
		creatureTable[SPECIES_NEANDERTHAL] = new CreatureInfo(new CreatureStats(6, 20, 30, 7, 1, 3, 3),
				CreatureAttack.createAttack(6, 1, 1.0f, 1, 40, 60));
		creatureTable[SPECIES_CROMAGNON] = new CreatureInfo(new CreatureStats(11, 80, 100, 7, 1, 5, 8),
				CreatureAttack.createStatusAttack(2, 1, 0.4f, 1, 70, 100, false, false, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createPushbackAttack(4, 1, 0.25f, 1, 80, 110, 1, false, false),
				CreatureAttack.createPushbackAttack(3, 1, 0.2f, 1, 100, 120, 1, true, false),
				CreatureAttack.createPushbackAttack(37, 1, 0.05f, 1, 180, 220, 2, false, true),
				CreatureAttack.createStatus(39, 1, 0.1f, 1, false, false, false, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_CANNIBAL] = new CreatureInfo(new CreatureStats(20, 30, 35, 10, 10, 4, 2),
				CreatureAttack.createAttack(6, 1, 0.9f, 1, 130, 180),
				CreatureAttack.createAttack(64, 1, 0.1f, 1, 100, 500));
		creatureTable[SPECIES_TRIBESMAN] = new CreatureInfo(new CreatureStats(40, 70, 80, 7, 20, 8, 5),
				CreatureAttack.createAttack(6, 1, 0.7f, 1, 250, 450),
				CreatureAttack.createAttack(42, 1, 0.3f, 2, 350, 700));
		
		creatureTable[SPECIES_CAVEWOMAN] = new CreatureInfo(new CreatureStats(1, 15, 20, 7, 0, 3, 3),
				CreatureAttack.createAttack(2, 1, 1.0f, 1, 15, 20));
		creatureTable[SPECIES_NEANDERTHAL_WOMAN] = new CreatureInfo(new CreatureStats(6, 20, 30, 7, 1, 3, 3),
				CreatureAttack.createAttack(6, 1, 1.0f, 1, 40, 60));
		creatureTable[SPECIES_CROMAGNON_WOMAN] = new CreatureInfo(new CreatureStats(11, 80, 100, 7, 1, 5, 8),
				CreatureAttack.createStatusAttack(2, 1, 0.4f, 1, 70, 100, false, false, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createPushbackAttack(4, 1, 0.25f, 1, 80, 110, 1, false, false),
				CreatureAttack.createPushbackAttack(3, 1, 0.2f, 1, 100, 120, 1, true, false),
				CreatureAttack.createPushbackAttack(37, 1, 0.05f, 1, 180, 220, 2, false, true),
				CreatureAttack.createStatus(39, 1, 0.1f, 1, false, false, false, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_CANNIBAL_WOMAN] = new CreatureInfo(new CreatureStats(20, 30, 35, 10, 10, 4, 2),
				CreatureAttack.createAttack(6, 1, 0.9f, 1, 130, 180),
				CreatureAttack.createAttack(64, 1, 0.1f, 1, 100, 1000));
		creatureTable[SPECIES_TRIBESWOMAN] = new CreatureInfo(new CreatureStats(40, 70, 80, 7, 20, 8, 5),
				CreatureAttack.createAttack(6, 1, 0.7f, 1, 250, 450),
				CreatureAttack.createAttack(42, 1, 0.3f, 2, 350, 700));
		
		// Cell run. The white cell and cancer cell each have a createStatusAttack whose last flag
		// is set and which names CREATURE_CELL, with trailing values 20 and 40.
		creatureTable[SPECIES_CELL] = new CreatureInfo(new CreatureStats(1, 10, 15, 2, 3, 3, 3),
				CreatureAttack.createAttack(8, 1, 1.0f, 1, 10, 30));
		creatureTable[SPECIES_VIRUS] = new CreatureInfo(new CreatureStats(6, 15, 25, 2, 6, 3, 3),
				CreatureAttack.createAttack(8, 1, 0.7f, 1, 20, 35),
				CreatureAttack.createStatusAttack(31, 1, 0.3f, 1, 30, 40, true, false, false, true, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_ROTAVIRUS] = new CreatureInfo(new CreatureStats(11, 25, 35, 2, 12, 3, 3),
				CreatureAttack.createAttack(8, 1, 0.7f, 1, 30, 45),
				CreatureAttack.createStatusAttack(31, 1, 0.3f, 1, 40, 50, true, false, false, true, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_WHITE_CELL] = new CreatureInfo(new CreatureStats(20, 40, 60, 2, 24, 4, 4),
				CreatureAttack.createAttack(8, 1, 0.8f, 1, 140, 240),
				CreatureAttack.createStatusAttack(72, 0, 0.1f, 1, 200, 400, false, false, true, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatusAttack(73, 0, 0.1f, 4, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_CELL, 20));
		creatureTable[SPECIES_CANCER_CELL] = new CreatureInfo(new CreatureStats(40, 60, 100, 2, 48, 5, 5),
				CreatureAttack.createAttack(8, 1, 0.5f, 1, 200, 550),
				CreatureAttack.createStatusAttack(73, 0, 0.5f, 4, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_CELL, 40));
		
		// Dog run. Hound, pit bull and mastiff carry the same attack lists as worg pup, worg and
		// black worg. The two upper dog tiers diverge from their worg counterparts.
		creatureTable[SPECIES_HOUND] = new CreatureInfo(new CreatureStats(1, 30, 60, 5, 5, 3, 3),
				CreatureAttack.createAttack(1, 1, 1.0f, 1, 10, 20));
		creatureTable[SPECIES_PIT_BULL] = new CreatureInfo(new CreatureStats(5, 50, 70, 5, 6, 3, 3),
				CreatureAttack.createAttack(1, 1, 0.5f, 1, 25, 35),
				CreatureAttack.createAttack(57, 1, 0.4f, 1, 25, 35),
				CreatureAttack.createPushbackAttack(58, 1, 0.1f, 1, 20, 200, 1, false, true));
		creatureTable[SPECIES_MASTIFF] = new CreatureInfo(new CreatureStats(15, 60, 80, 6, 6, 4, 4),
				CreatureAttack.createAttack(57, 1, 0.5f, 1, 60, 85),
				CreatureAttack.createStatusAttack(1, 1, 0.4f, 1, 55, 75, false, false, false, true, false, false, false, false, false, -1, 0),
				CreatureAttack.createPushbackAttack(58, 1, 0.1f, 1, 40, 600, 1, false, true));
		creatureTable[SPECIES_MAULER] = new CreatureInfo(new CreatureStats(40, 70, 90, 7, 10, 4, 4),
				CreatureAttack.createAttack(57, 1, 0.4f, 1, 100, 150),
				CreatureAttack.createStatusAttack(1, 1, 0.4f, 1, 85, 130, false, false, false, true, false, false, false, false, false, -1, 0),
				CreatureAttack.createPushbackAttack(58, 1, 0.2f, 1, 60, 1200, 1, false, true));
		creatureTable[SPECIES_RABID_MAULER] = new CreatureInfo(new CreatureStats(80, 150, 250, 8, 10, 8, 5),
				CreatureAttack.createAttack(57, 1, 0.5f, 1, 2500, 3500),
				CreatureAttack.createStatusAttack(1, 1, 0.2f, 1, 2000, 3250, false, false, false, true, false, false, false, false, false, -1, 0),
				CreatureAttack.createPushbackAttack(58, 1, 0.2f, 1, 1000, 10000, 1, false, true),
				CreatureAttack.createStatusAttack(60, 1, 0.1f, 1, 2000, 4000, false, false, false, true, false, false, false, true, false, -1, 0));
		
		// Eye run. Entries consist only of createStatus lines with first value 70, and each tier
		// adds one more line. Every such line sets exactly one flag, and the lines differ in which
		// flag that is.
		creatureTable[SPECIES_EYE_STALK] = new CreatureInfo(new CreatureStats(1, 10, 15, 5, 3, 3, 3),
				CreatureAttack.createStatus(70, 1, 0.1f, 1, false, true, false, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_MYOPIC_EYE] = new CreatureInfo(new CreatureStats(6, 15, 25, 5, 6, 3, 3),
				CreatureAttack.createStatus(70, 1, 0.5f, 1, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatus(70, 1, 0.5f, 1, false, false, false, false, false, true, false, false, false, -1, 0));
		creatureTable[SPECIES_FLOATING_EYE] = new CreatureInfo(new CreatureStats(11, 25, 35, 5, 12, 3, 3),
				CreatureAttack.createStatus(70, 1, 0.33f, 1, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatus(70, 1, 0.33f, 1, false, false, false, false, false, true, false, false, false, -1, 0),
				CreatureAttack.createStatus(70, 1, 0.34f, 1, true, false, false, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_ELDER_EYE] = new CreatureInfo(new CreatureStats(20, 40, 60, 6, 24, 3, 3),
				CreatureAttack.createStatus(70, 1, 0.25f, 1, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatus(70, 1, 0.25f, 1, false, false, false, false, false, true, false, false, false, -1, 0),
				CreatureAttack.createStatus(70, 1, 0.25f, 1, true, false, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatus(70, 1, 0.25f, 1, false, false, true, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_ANCIENT_EYE] = new CreatureInfo(new CreatureStats(40, 60, 100, 6, 48, 3, 3),
				CreatureAttack.createStatus(70, 1, 0.2f, 1, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatus(70, 1, 0.2f, 1, false, false, false, false, false, true, false, false, false, -1, 0),
				CreatureAttack.createStatus(70, 1, 0.2f, 1, true, false, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatus(70, 1, 0.2f, 1, false, false, true, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatus(70, 1, 0.2f, 1, false, false, false, false, false, false, true, false, false, -1, 0));
		
		// Shaman run. The voodoo witch's first entry names CREATURE_ZOMBIE. The elder witch ends
		// with a createStatusDot whose first value is 67, as the wraith's last entry does.
		creatureTable[SPECIES_SHAMAN] = new CreatureInfo(new CreatureStats(1, 15, 20, 2, 0, 3, 3),
				CreatureAttack.createStatusAttack(5, 1, 0.2f, 1, 2, 5, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(16, 1, 0.7f, 3, 10, 20),
				CreatureAttack.createStatusAttack(13, 1, 0.1f, 3, 5, 40, false, true, false, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_DRUID] = new CreatureInfo(new CreatureStats(5, 25, 40, 3, 20, 3, 3),
				CreatureAttack.createStatusAttack(5, 1, 0.3f, 1, 30, 55, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(17, 1, 0.3f, 3, 75, 105),
				CreatureAttack.createStatusAttack(13, 1, 0.4f, 3, 65, 155, false, true, false, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_WITCH] = new CreatureInfo(new CreatureStats(15, 35, 45, 3, 30, 5, 4),
				CreatureAttack.createStatusAttack(5, 1, 0.2f, 1, 80, 110, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatusAttack(13, 1, 0.2f, 3, 150, 250, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createDrain(22, 1, 0.4f, 1, 100, 400, 0.5f, 0.5f),
				CreatureAttack.createStatus(25, 1, 0.2f, 1, false, false, false, false, false, true, false, false, false, -1, 0));
		creatureTable[SPECIES_VOODOO_WITCH] = new CreatureInfo(new CreatureStats(40, 60, 80, 3, 60, 4, 2),
				CreatureAttack.createStatusAttack(20, 0, 0.15f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_ZOMBIE, 40),
				CreatureAttack.createAttack(21, 1, 0.05f, 1, 9999, 9999),
				CreatureAttack.createDot(24, 1, 0.4f, 3, 5, 250, 1000),
				CreatureAttack.createDrain(22, 1, 0.4f, 1, 600, 2400, 0.5f, 0.5f));
		creatureTable[SPECIES_ELDER_WITCH] = new CreatureInfo(new CreatureStats(70, 80, 100, 4, 100, 8, 5),
				CreatureAttack.createStatusAttack(13, 1, 0.3f, 3, 750, 3000, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createDrain(22, 1, 0.1f, 3, 1000, 2500, 0.5f, 0.5f),
				CreatureAttack.createAttack(23, 1, 0.2f, 3, 3500, 3500),
				CreatureAttack.createDot(24, 1, 0.2f, 3, 5, 1000, 1000),
				CreatureAttack.createStatusDot(67, 1, 0.2f, 1, 10, 500, 1, false, false, false, false, false, false, false, true, false, -1, 0));
		
		creatureTable[SPECIES_HEADLESS_WHELP] = new CreatureInfo(new CreatureStats(1, 15, 45, 6, 3, 3, 3),
				CreatureAttack.createAttack(2, 1, 0.5f, 1, 15, 35),
				CreatureAttack.createAttack(6, 1, 0.5f, 1, 40, 80));
		creatureTable[SPECIES_HEADLESS_MAN] = new CreatureInfo(new CreatureStats(15, 35, 60, 8, 6, 3, 3),
				CreatureAttack.createAttack(2, 1, 0.3f, 1, 70, 100),
				CreatureAttack.createPushbackAttack(4, 1, 0.2f, 1, 80, 110, 1, false, false),
				CreatureAttack.createAttack(6, 1, 0.5f, 1, 100, 120));
		creatureTable[SPECIES_HEADLESS_WARRIOR] = new CreatureInfo(new CreatureStats(30, 45, 80, 8, 35, 4, 4),
				CreatureAttack.createStatusAttack(5, 1, 0.1f, 1, 100, 200, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(6, 1, 0.5f, 1, 200, 300),
				CreatureAttack.createAttack(51, 1, 0.1f, 1, 300, 400),
				CreatureAttack.createPushbackAttack(4, 1, 0.3f, 1, 200, 250, 1, false, false));
		creatureTable[SPECIES_HEADLESS_HORROR] = new CreatureInfo(new CreatureStats(50, 55, 90, 10, 6, 5, 5),
				CreatureAttack.createAttack(2, 1, 0.1f, 1, 300, 400),
				CreatureAttack.createPushbackAttack(4, 1, 0.3f, 1, 400, 700, 1, false, false),
				CreatureAttack.createPushbackAttack(3, 1, 0.2f, 1, 400, 500, 2, true, false),
				CreatureAttack.createStatus(39, 1, 0.1f, 1, false, false, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatus(48, 1, 0.1f, 1, false, false, false, false, false, true, false, false, false, -1, 0),
				CreatureAttack.createAttack(6, 1, 0.2f, 1, 400, 700));
		creatureTable[SPECIES_HEADLESS_TYRANT] = new CreatureInfo(new CreatureStats(70, 80, 130, 8, 35, 6, 6),
				CreatureAttack.createStatusAttack(5, 1, 0.4f, 1, 600, 1200, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(6, 1, 0.2f, 1, 1000, 1500),
				CreatureAttack.createAttack(51, 1, 0.1f, 1, 2000, 3000),
				CreatureAttack.createPushbackAttack(4, 1, 0.3f, 1, 500, 600, 1, false, false));
		
		// Parasite run. Every tier carries a createDrain with floats 0.5 and 0.0. From the
		// tapeworm up, two createStatusAttack entries come before it.
		creatureTable[SPECIES_NEMATODE] = new CreatureInfo(new CreatureStats(1, 15, 30, 10, 5, 3, 4),
				CreatureAttack.createAttack(1, 1, 0.5f, 1, 10, 20),
				CreatureAttack.createDrain(1, 1, 0.5f, 1, 5, 30, 0.5f, 0.0f));
		creatureTable[SPECIES_ROUNDWORM] = new CreatureInfo(new CreatureStats(5, 30, 50, 5, 10, 3, 4),
				CreatureAttack.createAttack(1, 1, 0.5f, 1, 25, 35),
				CreatureAttack.createDrain(1, 1, 0.5f, 1, 15, 55, 0.5f, 0.0f));
		creatureTable[SPECIES_TAPEWORM] = new CreatureInfo(new CreatureStats(15, 50, 100, 5, 15, 5, 5),
				CreatureAttack.createStatusAttack(1, 1, 0.4f, 1, 30, 100, false, false, false, true, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatusAttack(74, 1, 0.2f, 1, 60, 120, false, false, true, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createDrain(1, 1, 0.4f, 1, 30, 100, 0.5f, 0.0f));
		creatureTable[SPECIES_HEARTWORM] = new CreatureInfo(new CreatureStats(40, 60, 150, 6, 20, 5, 5),
				CreatureAttack.createStatusAttack(1, 1, 0.4f, 1, 85, 130, false, false, false, true, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatusAttack(74, 1, 0.2f, 1, 90, 180, false, false, true, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createDrain(1, 1, 0.4f, 1, 40, 180, 0.5f, 0.0f));
		creatureTable[SPECIES_BRAINWORM] = new CreatureInfo(new CreatureStats(80, 70, 160, 7, 30, 8, 8),
				CreatureAttack.createStatusAttack(1, 1, 0.4f, 1, 220, 400, false, false, false, true, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatusAttack(74, 1, 0.2f, 1, 200, 400, false, false, true, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createDrain(1, 1, 0.4f, 1, 150, 600, 0.5f, 0.0f));
		
		// Snake run. Every tier ends with a createDot whose first value is 9. The giant snake, pit
		// viper and anaconda insert a createStatusAttack with its third flag set.
		creatureTable[SPECIES_GREEN_SNAKE] = new CreatureInfo(new CreatureStats(1, 20, 50, 8, 5, 3, 4),
				CreatureAttack.createAttack(1, 1, 0.8f, 1, 10, 20),
				CreatureAttack.createDot(9, 1, 0.2f, 1, 25, 2, 1000));
		creatureTable[SPECIES_KING_SNAKE] = new CreatureInfo(new CreatureStats(5, 40, 60, 8, 10, 3, 4),
				CreatureAttack.createAttack(1, 1, 0.7f, 1, 25, 35),
				CreatureAttack.createDot(9, 1, 0.3f, 1, 25, 5, 1000));
		creatureTable[SPECIES_GIANT_SNAKE] = new CreatureInfo(new CreatureStats(15, 55, 80, 8, 15, 5, 5),
				CreatureAttack.createAttack(1, 1, 0.7f, 1, 55, 75),
				CreatureAttack.createStatusAttack(74, 1, 0.1f, 1, 30, 60, false, false, true, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createDot(9, 1, 0.5f, 1, 10, 10, 1000));
		creatureTable[SPECIES_PIT_VIPER] = new CreatureInfo(new CreatureStats(40, 60, 150, 10, 30, 5, 5),
				CreatureAttack.createAttack(1, 1, 0.7f, 1, 85, 130),
				CreatureAttack.createStatusAttack(74, 1, 0.1f, 1, 60, 85, false, false, true, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createDot(9, 1, 0.5f, 1, 25, 20, 1000));
		creatureTable[SPECIES_ANACONDA] = new CreatureInfo(new CreatureStats(80, 80, 160, 10, 70, 8, 8),
				CreatureAttack.createAttack(1, 1, 0.5f, 1, 300, 500),
				CreatureAttack.createStatusAttack(74, 1, 0.1f, 1, 200, 400, false, false, true, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createDot(9, 1, 0.5f, 1, 50, 50, 1000));
		
		// Tentacle run. Every tier has the same two createStatusAttack entries, with first values
		// 5 and 74. Between tiers they differ only in their fifth and sixth values, so the tiers
		// differ in those numbers and in CreatureStats.
		creatureTable[SPECIES_TENTACLE_1] = new CreatureInfo(new CreatureStats(1, 15, 20, 2, 0, 3, 3),
				CreatureAttack.createStatusAttack(5, 1, 0.9f, 1, 2, 5, true, false, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatusAttack(74, 1, 0.1f, 1, 10, 20, false, false, true, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_TENTACLE_2] = new CreatureInfo(new CreatureStats(5, 25, 40, 3, 20, 3, 3),
				CreatureAttack.createStatusAttack(5, 1, 0.9f, 1, 30, 55, true, false, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatusAttack(74, 1, 0.1f, 1, 40, 70, false, false, true, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_TENTACLE_3] = new CreatureInfo(new CreatureStats(15, 35, 45, 3, 30, 4, 4),
				CreatureAttack.createStatusAttack(5, 1, 0.9f, 1, 80, 110, true, false, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatusAttack(74, 1, 0.1f, 1, 100, 150, false, false, true, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_TENTACLE_4] = new CreatureInfo(new CreatureStats(40, 60, 80, 3, 60, 4, 4),
				CreatureAttack.createStatusAttack(5, 1, 0.9f, 1, 120, 200, true, false, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatusAttack(74, 1, 0.1f, 1, 180, 350, false, false, true, false, false, false, false, false, false, -1, 0));
		creatureTable[SPECIES_TENTACLE_5] = new CreatureInfo(new CreatureStats(70, 80, 100, 4, 100, 5, 5),
				CreatureAttack.createStatusAttack(5, 1, 0.9f, 1, 160, 300, true, false, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatusAttack(74, 1, 0.1f, 1, 200, 400, false, false, true, false, false, false, false, false, false, -1, 0));
		
		// Feeding tentacle run. Every entry is a createDrain. The lower three tiers have two of
		// them, and the upper two add a leading drain whose floats are 0.5 and 0.5.
		creatureTable[SPECIES_FEEDING_TENTACLE_1] = new CreatureInfo(new CreatureStats(1, 15, 20, 2, 0, 3, 3),
				CreatureAttack.createDrain(19, 1, 0.5f, 3, 30, 35, 0.0f, 0.5f),
				CreatureAttack.createDrain(15, 1, 0.5f, 3, 30, 35, 0.5f, 0.0f));
		creatureTable[SPECIES_FEEDING_TENTACLE_2] = new CreatureInfo(new CreatureStats(5, 25, 40, 3, 20, 3, 3),
				CreatureAttack.createDrain(19, 1, 0.5f, 3, 75, 105, 0.0f, 0.5f),
				CreatureAttack.createDrain(15, 1, 0.5f, 3, 75, 105, 0.5f, 0.0f));
		creatureTable[SPECIES_FEEDING_TENTACLE_3] = new CreatureInfo(new CreatureStats(15, 35, 45, 3, 30, 5, 4),
				CreatureAttack.createDrain(19, 1, 0.2f, 3, 100, 185, 0.0f, 0.5f),
				CreatureAttack.createDrain(15, 1, 0.2f, 3, 100, 185, 0.5f, 0.0f));
		creatureTable[SPECIES_FEEDING_TENTACLE_4] = new CreatureInfo(new CreatureStats(40, 60, 80, 3, 60, 4, 2),
				CreatureAttack.createDrain(22, 1, 0.05f, 3, 500, 1000, 0.5f, 0.5f),
				CreatureAttack.createDrain(19, 1, 0.45f, 3, 150, 250, 0.0f, 0.5f),
				CreatureAttack.createDrain(15, 1, 0.5f, 3, 150, 250, 0.5f, 0.0f));
		creatureTable[SPECIES_FEEDING_TENTACLE_5] = new CreatureInfo(new CreatureStats(70, 80, 100, 4, 100, 8, 5),
				CreatureAttack.createDrain(22, 1, 0.05f, 3, 1000, 2500, 0.5f, 0.5f),
				CreatureAttack.createDrain(19, 1, 0.45f, 3, 200, 400, 0.0f, 0.5f),
				CreatureAttack.createDrain(15, 1, 0.5f, 3, 200, 400, 0.5f, 0.0f));
		
		// Lich run. Every tier names both CREATURE_SKELETON and CREATURE_ZOMBIE in
		// createStatusAttack entries with matching trailing values: 1, 5, 15, 40 and 70.
		creatureTable[SPECIES_LESSER_LICH] = new CreatureInfo(new CreatureStats(1, 15, 20, 2, 0, 3, 3),
				CreatureAttack.createStatusAttack(5, 1, 0.2f, 1, 2, 5, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(16, 1, 0.5f, 3, 10, 20),
				CreatureAttack.createAttack(17, 1, 0.1f, 3, 30, 35),
				CreatureAttack.createStatusAttack(20, 0, 0.1f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_SKELETON, 1),
				CreatureAttack.createStatusAttack(20, 0, 0.1f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_ZOMBIE, 1));
		creatureTable[SPECIES_LICH] = new CreatureInfo(new CreatureStats(5, 25, 40, 3, 20, 3, 3),
				CreatureAttack.createAttack(17, 1, 0.5f, 3, 75, 105),
				CreatureAttack.createStatusAttack(13, 1, 0.1f, 3, 65, 155, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createDrain(15, 1, 0.2f, 3, 80, 120, 0.5f, 0.0f),
				CreatureAttack.createStatusAttack(20, 0, 0.1f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_SKELETON, 5),
				CreatureAttack.createStatusAttack(20, 0, 0.1f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_ZOMBIE, 5));
		creatureTable[SPECIES_ELDER_LICH] = new CreatureInfo(new CreatureStats(15, 35, 45, 3, 30, 5, 4),
				CreatureAttack.createAttack(11, 1, 0.5f, 3, 100, 185),
				CreatureAttack.createStatusAttack(13, 1, 0.1f, 3, 150, 250, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createDrain(19, 1, 0.2f, 3, 200, 250, 0.0f, 0.5f),
				CreatureAttack.createStatusAttack(20, 0, 0.1f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_SKELETON, 15),
				CreatureAttack.createStatusAttack(20, 0, 0.1f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_ZOMBIE, 15));
		creatureTable[SPECIES_ANCIENT_LICH] = new CreatureInfo(new CreatureStats(40, 60, 80, 3, 60, 4, 2),
				CreatureAttack.createStatusAttack(13, 1, 0.4f, 3, 600, 1800, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatusAttack(20, 0, 0.15f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_SKELETON, 40),
				CreatureAttack.createStatusAttack(20, 0, 0.15f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_ZOMBIE, 40),
				CreatureAttack.createAttack(21, 1, 0.2f, 1, 9999, 9999));
		creatureTable[SPECIES_DEMILICH] = new CreatureInfo(new CreatureStats(70, 80, 100, 4, 100, 8, 5),
				CreatureAttack.createAttack(11, 1, 0.2f, 3, 1000, 2500),
				CreatureAttack.createStatusAttack(13, 1, 0.3f, 3, 750, 3000, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createDrain(22, 1, 0.1f, 3, 1000, 2500, 0.5f, 0.5f),
				CreatureAttack.createAttack(23, 1, 0.3f, 3, 3500, 3500),
				CreatureAttack.createStatusAttack(20, 0, 0.05f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_SKELETON, 70),
				CreatureAttack.createStatusAttack(20, 0, 0.05f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_ZOMBIE, 70));
		
		// Golem run. The first four tiers end with a createStatusAttack naming CREATURE_GOLEM,
		// with trailing values 1, 5, 15 and 40.
		creatureTable[SPECIES_PEBBLE] = new CreatureInfo(new CreatureStats(1, 30, 60, 3, 6, 5, 5),
				CreatureAttack.createAttack(2, 1, 0.8f, 1, 30, 40),
				CreatureAttack.createStatusAttack(73, 0, 0.2f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_GOLEM, 1));
		creatureTable[SPECIES_ROCK_MAN] = new CreatureInfo(new CreatureStats(5, 50, 75, 3, 8, 5, 5),
				CreatureAttack.createAttack(2, 1, 0.6f, 1, 60, 75),
				CreatureAttack.createStatusAttack(5, 1, 0.2f, 1, 80, 100, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatusAttack(73, 0, 0.2f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_GOLEM, 5));
		creatureTable[SPECIES_GOLEM] = new CreatureInfo(new CreatureStats(15, 70, 105, 3, 18, 5, 5),
				CreatureAttack.createAttack(2, 1, 0.4f, 1, 100, 150),
				CreatureAttack.createPushbackAttack(4, 1, 0.3f, 1, 120, 250, 1, true, false),
				CreatureAttack.createStatusAttack(5, 1, 0.1f, 1, 175, 300, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatusAttack(73, 0, 0.2f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_GOLEM, 15));
		creatureTable[SPECIES_CLAY_GOLEM] = new CreatureInfo(new CreatureStats(40, 100, 200, 5, 30, 5, 5),
				CreatureAttack.createStatusAttack(2, 1, 0.4f, 1, 200, 250, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createPushbackAttack(4, 1, 0.1f, 1, 300, 400, 1, true, false),
				CreatureAttack.createPushbackAttack(3, 1, 0.1f, 1, 500, 700, 2, true, false),
				CreatureAttack.createStatusAttack(5, 1, 0.2f, 1, 600, 1200, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatusAttack(73, 0, 0.2f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_GOLEM, 40));
		creatureTable[SPECIES_IRON_GOLEM] = new CreatureInfo(new CreatureStats(70, 200, 400, 5, 60, 6, 6),
				CreatureAttack.createAttack(2, 1, 0.4f, 1, 500, 1000),
				CreatureAttack.createPushbackAttack(4, 1, 0.1f, 1, 700, 1200, 1, true, false),
				CreatureAttack.createPushbackAttack(3, 1, 0.1f, 1, 800, 1300, 2, true, false),
				CreatureAttack.createStatusAttack(5, 1, 0.2f, 1, 1200, 2400, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createStatusAttack(73, 0, 0.2f, 3, 0, 0, false, false, false, false, false, false, false, false, true, CREATURE_CELL, 70));
		
		// Tentacled horror run. From the demon tier up, the entries pair a createAttack with first
		// value 11 and a createStatusAttack with first value 13, as the elder lich and undead
		// archmage do.
		creatureTable[SPECIES_TENTACLED_FEEDER] = new CreatureInfo(new CreatureStats(1, 30, 40, 2, 0, 3, 3),
				CreatureAttack.createStatusAttack(5, 1, 0.2f, 1, 5, 10, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createAttack(16, 1, 0.5f, 3, 15, 25),
				CreatureAttack.createAttack(17, 1, 0.3f, 3, 35, 40));
		creatureTable[SPECIES_TENTACLED_REAVER] = new CreatureInfo(new CreatureStats(5, 50, 80, 3, 20, 3, 3),
				CreatureAttack.createAttack(17, 1, 0.5f, 3, 80, 115),
				CreatureAttack.createStatusAttack(13, 1, 0.3f, 3, 75, 165, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createDrain(19, 1, 0.2f, 3, 90, 130, 0.5f, 0.0f));
		creatureTable[SPECIES_TENTACLED_DEMON] = new CreatureInfo(new CreatureStats(15, 70, 90, 3, 30, 5, 4),
				CreatureAttack.createAttack(11, 1, 0.5f, 3, 120, 205),
				CreatureAttack.createStatusAttack(13, 1, 0.3f, 3, 170, 280, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createDrain(19, 1, 0.2f, 3, 200, 250, 0.0f, 0.5f));
		creatureTable[SPECIES_TENTACLED_HORROR] = new CreatureInfo(new CreatureStats(40, 120, 160, 3, 60, 4, 2),
				CreatureAttack.createAttack(11, 1, 0.5f, 3, 400, 800),
				CreatureAttack.createStatusAttack(13, 1, 0.3f, 3, 600, 1800, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createDrain(19, 1, 0.2f, 3, 400, 650, 0.0f, 0.5f));
		creatureTable[SPECIES_TENTACLED_NIGHTMARE] = new CreatureInfo(new CreatureStats(70, 160, 200, 4, 100, 8, 5),
				CreatureAttack.createAttack(11, 1, 0.2f, 3, 1000, 2500),
				CreatureAttack.createStatusAttack(13, 1, 0.3f, 3, 750, 3000, false, true, false, false, false, false, false, false, false, -1, 0),
				CreatureAttack.createDrain(22, 1, 0.2f, 3, 1000, 2500, 0.5f, 0.5f),
				CreatureAttack.createAttack(23, 1, 0.3f, 3, 3500, 3500));
	}
	
	/**
	 * Creates an object representing a creature in the dungeon.
	 */
	public Creature() {
		// Reassigns fields to the values their declarations already give, so a new Creature starts
		// with ID 0, level 1, a full action bar, no status effects, an empty inventory and no
		// model. name, image, type, species, dungeonLevel and all stats get no line here and stay
		// at Java defaults.
		creatureID = 0;
		x = 0;
		y = 0;
		targetX = 0;
		targetY = 0;
		currentMapX = 0;
		currentMapY = 0;
		mapX = 0;
		mapY = 0;
		level = 1;
		creatureState = STATE_MOVE;
		lastAttack = 0;
		lastDamage = 0;
		lastMove = 0;
		deathTime = 0;
		actionCount = ACTION_COUNT;
		isSelected = false;
		isBoss = false;
		lastFrozen = 0;
		isFrozen = false;
		lastSlowed = 0;
		isSlowed = false;
		lastStunned = 0;
		isStunned = false;
		// A new array per creature; load later replaces it with the CreatureData's array
		// reference.
		inventory = new Item[INVENTORY_SIZE];
		isActive = true;
		directionVector = new Vertex();
		facingDirection = 0;
		
		// Animator and model are per-instance and are not carried by serialize or load, so after
		// load the creature keeps whatever animator and model it already had.
		animator = new CreatureAnimator();
		creatureModel = null;
		
		// clear inventory
		for (int i = 0; i < INVENTORY_SIZE; i++) {
			inventory[i] = null;
		}
		
		isActive = true;
	}
	
	/**
	 * Creates a random creature with specified type on specified level with
	 * correct parameters.
	 * 
	 * @param type		Creature type to create.
	 * @param level		Level of the creature.
	 * @return			Creature with specified parameters.
	 */
	public static Creature createCreature(int type, int level) {
		// The hitpoint roll further down is the only random draw in this method.
		Random rand = StaticRandom.getRandom();
		// Starts from the constructor's defaults and then overwrites ID, type, level, species,
		// stats and name. Matrix and map positions, destinations and dungeonLevel stay at zero for
		// the caller to set.
		Creature c = new Creature();
		StringBuilder sb = new StringBuilder();
		// Post-increment: the creature takes the counter's current value and the counter moves on,
		// so after setCurrentID(7) the next two creatures get IDs 7 and 8.
		c.creatureID = currentID++;
		c.creatureType = type;
		// Stores the requested level as given, even when it is below the first species' minimum or
		// above the last's; here it feeds the species choice and both stat formulas.
		c.level = level;
		
		// the species is chosen by comparing the level with the minimum level of the next species
		switch (type) {
		
			case CREATURE_CAVE_SPIDER:
				// Each case climbs the same ladder: the first branch whose next-species minimum
				// exceeds level wins, and the else takes the top tier. Take minimums of 1, 6, 11,
				// 20 and 40: level 15 fails 15 < 6 and 15 < 11, passes 15 < 20 and gets the third
				// species. Level 40 or more reaches the else.
				if (level < creatureTable[SPECIES_CAVE_SPIDER].stats.level) {
					// The lowest tier also catches levels below its own minimum, zero and
					// negatives included, because only the next tier's minimum is compared.
					c.species = SPECIES_CAVE_SPAWNLING;
					sb.append(StaticStrings.creatureCaveSpawnling);
				} else if (level < creatureTable[SPECIES_HAIRY_CAVE_SPIDER].stats.level) {
					c.species = SPECIES_CAVE_SPIDER;
					sb.append(StaticStrings.creatureCaveSpider);
				} else if (level < creatureTable[SPECIES_VENOMOUS_CAVE_SPIDER].stats.level) {
					c.species = SPECIES_HAIRY_CAVE_SPIDER;
					sb.append(StaticStrings.creatureHairyCaveSpider);
				} else if (level < creatureTable[SPECIES_DEADLY_CAVE_SPIDER].stats.level) {
					c.species = SPECIES_VENOMOUS_CAVE_SPIDER;
					sb.append(StaticStrings.creatureVenomousCaveSpider);
				} else {
					// The top tier has no upper threshold, so every level from its minimum upward
					// lands here.
					c.species = SPECIES_DEADLY_CAVE_SPIDER;
					sb.append(StaticStrings.creatureDeadlyCaveSpider);
				}
				break;
				
			case CREATURE_FUNGAL_BALL:
				if (level < creatureTable[SPECIES_GASEOUS_SPORE].stats.level) {
					c.species = SPECIES_FUNGAL_SPORE;
					sb.append(StaticStrings.creatureFungalSpore);
				} else if (level < creatureTable[SPECIES_FUNGAL_BALL].stats.level) {
					c.species = SPECIES_GASEOUS_SPORE;
					sb.append(StaticStrings.creatureGaseousSpore);
				} else if (level < creatureTable[SPECIES_UNSTABLE_GASEOUS_BALL].stats.level) {
					c.species = SPECIES_FUNGAL_BALL;
					sb.append(StaticStrings.creatureFungalBall);
				} else if (level < creatureTable[SPECIES_EXPLOSIVE_FUNGAL_BALL].stats.level) {
					c.species = SPECIES_UNSTABLE_GASEOUS_BALL;
					sb.append(StaticStrings.creatureUnstableGaseousBall);
				} else {
					c.species = SPECIES_EXPLOSIVE_FUNGAL_BALL;
					sb.append(StaticStrings.creatureExplosiveFungalBall);
				}
				break;
				
			case CREATURE_GIANT_RAT:
				if (level < creatureTable[SPECIES_LARGE_RAT].stats.level) {
					c.species = SPECIES_SCAVENGER_RAT;
					sb.append(StaticStrings.creatureScavengerRat);
				} else if (level < creatureTable[SPECIES_GIANT_RAT].stats.level) {
					c.species = SPECIES_LARGE_RAT;
					sb.append(StaticStrings.creatureLargeRat);
				} else if (level < creatureTable[SPECIES_DISEASED_RAT].stats.level) {
					c.species = SPECIES_GIANT_RAT;
					sb.append(StaticStrings.creatureGiantRat);
				} else if (level < creatureTable[SPECIES_CORPSE_FEEDER].stats.level) {
					c.species = SPECIES_DISEASED_RAT;
					sb.append(StaticStrings.creatureDiseasedRat);
				} else {
					c.species = SPECIES_CORPSE_FEEDER;
					sb.append(StaticStrings.creatureCorpseFeeder);
				}
				break;
				
			case CREATURE_GOBLIN:
				if (level < creatureTable[SPECIES_GOBLIN_WORKER].stats.level) {
					c.species = SPECIES_GOBLIN_WHELP;
					sb.append(StaticStrings.creatureGoblinWhelp);
				} else if (level < creatureTable[SPECIES_GOBLIN].stats.level) {
					c.species = SPECIES_GOBLIN_WORKER;
					sb.append(StaticStrings.creatureGoblinWorker);
				} else if (level < creatureTable[SPECIES_GOBLIN_FIGHTER].stats.level) {
					c.species = SPECIES_GOBLIN;
					sb.append(StaticStrings.creatureGoblin);
				} else if (level < creatureTable[SPECIES_GOBLIN_WARRIOR].stats.level) {
					c.species = SPECIES_GOBLIN_FIGHTER;
					sb.append(StaticStrings.creatureGoblinFighter);
				} else {
					c.species = SPECIES_GOBLIN_WARRIOR;
					sb.append(StaticStrings.creatureGoblinWarrior);
				}
				break;
				
			case CREATURE_HOBGOBLIN:
				if (level < creatureTable[SPECIES_HOBGOBLIN].stats.level) {
					c.species = SPECIES_HOBGOBLIN_LABORER;
					sb.append(StaticStrings.creatureHobgoblinLaborer);
				} else if (level < creatureTable[SPECIES_HOBGOBLIN_BRAWLER].stats.level) {
					c.species = SPECIES_HOBGOBLIN;
					sb.append(StaticStrings.creatureHobgoblin);
				} else if (level < creatureTable[SPECIES_HOBGOBLIN_MANIAC].stats.level) {
					c.species = SPECIES_HOBGOBLIN_BRAWLER;
					sb.append(StaticStrings.creatureHobgoblinBrawler);
				} else if (level < creatureTable[SPECIES_HOBGOBLIN_WARRIOR].stats.level) {
					c.species = SPECIES_HOBGOBLIN_MANIAC;
					sb.append(StaticStrings.creatureHobgoblinManiac);
				} else {
					c.species = SPECIES_HOBGOBLIN_WARRIOR;
					sb.append(StaticStrings.creatureHobgoblinWarrior);
				}
				break;
				
			// The ladder reads species 160 to 164 although the type code is 5; each case names its
			// species explicitly rather than computing them from the type.
			case CREATURE_LICH:
				if (level < creatureTable[SPECIES_LICH].stats.level) {
					c.species = SPECIES_LESSER_LICH;
					sb.append(StaticStrings.creatureLesserLich);
				} else if (level < creatureTable[SPECIES_ELDER_LICH].stats.level) {
					c.species = SPECIES_LICH;
					sb.append(StaticStrings.creatureLich);
				} else if (level < creatureTable[SPECIES_ANCIENT_LICH].stats.level) {
					c.species = SPECIES_ELDER_LICH;
					sb.append(StaticStrings.creatureElderLich);
				} else if (level < creatureTable[SPECIES_DEMILICH].stats.level) {
					c.species = SPECIES_ANCIENT_LICH;
					sb.append(StaticStrings.creatureAncientLich);
				} else {
					c.species = SPECIES_DEMILICH;
					sb.append(StaticStrings.creatureDemilich);
				}
				break;
				
			case CREATURE_MUSHROOM_MAN:
				if (level < creatureTable[SPECIES_SMALL_CAP].stats.level) {
					c.species = SPECIES_SPORELING;
					sb.append(StaticStrings.creatureSporeling);
				} else if (level < creatureTable[SPECIES_MUSHROOM_MAN].stats.level) {
					c.species = SPECIES_SMALL_CAP;
					sb.append(StaticStrings.creatureSmallCap);
				} else if (level < creatureTable[SPECIES_FUNGAL_FIGHTER].stats.level) {
					c.species = SPECIES_MUSHROOM_MAN;
					sb.append(StaticStrings.creatureMushroomMan);
				} else if (level < creatureTable[SPECIES_TOXIC_MUSHROOM_MAN].stats.level) {
					c.species = SPECIES_FUNGAL_FIGHTER;
					sb.append(StaticStrings.creatureFungalFighter);
				} else {
					c.species = SPECIES_TOXIC_MUSHROOM_MAN;
					sb.append(StaticStrings.creatureToxicMushroomMan);
				}
				break;
				
			case CREATURE_ORC:
				if (level < creatureTable[SPECIES_ORC_BRAWLER].stats.level) {
					c.species = SPECIES_ORC;
					sb.append(StaticStrings.creatureOrc);
				} else if (level < creatureTable[SPECIES_ORC_FIGHTER].stats.level) {
					c.species = SPECIES_ORC_BRAWLER;
					sb.append(StaticStrings.creatureOrcBrawler);
				} else if (level < creatureTable[SPECIES_ORC_WARRIOR].stats.level) {
					c.species = SPECIES_ORC_FIGHTER;
					sb.append(StaticStrings.creatureOrcFighter);
				} else if (level < creatureTable[SPECIES_ORC_CHAMPION].stats.level) {
					c.species = SPECIES_ORC_WARRIOR;
					sb.append(StaticStrings.creatureOrcWarrior);
				} else {
					c.species = SPECIES_ORC_CHAMPION;
					sb.append(StaticStrings.creatureOrcChampion);
				}
				break;
				
			case CREATURE_SKELETON:
				if (level < creatureTable[SPECIES_SKELETON_SLAVE].stats.level) {
					c.species = SPECIES_BRITTLE_BONES;
					sb.append(StaticStrings.creatureBrittleBones);
				} else if (level < creatureTable[SPECIES_SKELETON].stats.level) {
					c.species = SPECIES_SKELETON_SLAVE;
					sb.append(StaticStrings.creatureSkeletonSlave);
				} else if (level < creatureTable[SPECIES_ORCISH_SKELETON].stats.level) {
					c.species = SPECIES_SKELETON;
					sb.append(StaticStrings.creatureSkeleton);
				} else if (level < creatureTable[SPECIES_SKELETON_KNIGHT].stats.level) {
					c.species = SPECIES_ORCISH_SKELETON;
					sb.append(StaticStrings.creatureOrcishSkeleton);
				} else {
					c.species = SPECIES_SKELETON_KNIGHT;
					sb.append(StaticStrings.creatureSkeletonKnight);
				}
				break;
				
			case CREATURE_UNDEAD_MAGE:
				if (level < creatureTable[SPECIES_UNDEAD_MAGE].stats.level) {
					c.species = SPECIES_ROTTING_MAGE;
					sb.append(StaticStrings.creatureRottingMage);
				} else if (level < creatureTable[SPECIES_DEATHLY_CASTER].stats.level) {
					c.species = SPECIES_UNDEAD_MAGE;
					sb.append(StaticStrings.creatureUndeadMage);
				} else if (level < creatureTable[SPECIES_DEATH_WEAVER].stats.level) {
					c.species = SPECIES_DEATHLY_CASTER;
					sb.append(StaticStrings.creatureDeathlyCaster);
				} else if (level < creatureTable[SPECIES_UNDEAD_ARCHMAGE].stats.level) {
					c.species = SPECIES_DEATH_WEAVER;
					sb.append(StaticStrings.creatureDeathWeaver);
				} else {
					c.species = SPECIES_UNDEAD_ARCHMAGE;
					sb.append(StaticStrings.creatureUndeadArchmage);
				}
				break;
				
			case CREATURE_WORG:
				if (level < creatureTable[SPECIES_WORG].stats.level) {
					c.species = SPECIES_WORG_PUP;
					sb.append(StaticStrings.creatureWorgPup);
				} else if (level < creatureTable[SPECIES_BLACK_WORG].stats.level) {
					c.species = SPECIES_WORG;
					sb.append(StaticStrings.creatureWorg);
				} else if (level < creatureTable[SPECIES_RABID_WORG].stats.level) {
					c.species = SPECIES_BLACK_WORG;
					sb.append(StaticStrings.creatureBlackWorg);
				} else if (level < creatureTable[SPECIES_NIGHTMARE_WORG].stats.level) {
					c.species = SPECIES_RABID_WORG;
					sb.append(StaticStrings.creatureRabidWorg);
				} else {
					c.species = SPECIES_NIGHTMARE_WORG;
					sb.append(StaticStrings.creatureNightmareWorg);
				}
				break;
				
			case CREATURE_WRAITH:
				if (level < creatureTable[SPECIES_GHOST].stats.level) {
					c.species = SPECIES_WHISPERER;
					sb.append(StaticStrings.creatureWhisperer);
				} else if (level < creatureTable[SPECIES_GHASTLY_VISAGE].stats.level) {
					c.species = SPECIES_GHOST;
					sb.append(StaticStrings.creatureGhost);
				} else if (level < creatureTable[SPECIES_POSSESSOR].stats.level) {
					c.species = SPECIES_GHASTLY_VISAGE;
					sb.append(StaticStrings.creatureGhastlyVisage);
				} else if (level < creatureTable[SPECIES_WRAITH].stats.level) {
					c.species = SPECIES_POSSESSOR;
					sb.append(StaticStrings.creaturePossessor);
				} else {
					c.species = SPECIES_WRAITH;
					sb.append(StaticStrings.creatureWraith);
				}
				break;
				
			case CREATURE_ZOMBIE:
				if (level < creatureTable[SPECIES_WALKING_DEAD].stats.level) {
					c.species = SPECIES_ROTTING_CORPSE;
					sb.append(StaticStrings.creatureRottingCorpse);
				} else if (level < creatureTable[SPECIES_ZOMBIE].stats.level) {
					c.species = SPECIES_WALKING_DEAD;
					sb.append(StaticStrings.creatureWalkingDead);
				} else if (level < creatureTable[SPECIES_ZOMBIE_WARRIOR].stats.level) {
					c.species = SPECIES_ZOMBIE;
					sb.append(StaticStrings.creatureZombie);
				} else if (level < creatureTable[SPECIES_VORACIOUS_EATER].stats.level) {
					c.species = SPECIES_ZOMBIE_WARRIOR;
					sb.append(StaticStrings.creatureZombieWarrior);
				} else {
					c.species = SPECIES_VORACIOUS_EATER;
					sb.append(StaticStrings.creatureVoraciousEater);
				}
				break;
				
			case CREATURE_CENTAUR:
				if (level < creatureTable[SPECIES_CENTAUR].stats.level) {
					c.species = SPECIES_CENTAUR_FOAL;
					sb.append(StaticStrings.creatureCentaurFoal);
				} else if (level < creatureTable[SPECIES_CENTAUR_WARRIOR].stats.level) {
					c.species = SPECIES_CENTAUR;
					sb.append(StaticStrings.creatureCentaur);
				} else if (level < creatureTable[SPECIES_CENTAUR_BARBARIAN].stats.level) {
					c.species = SPECIES_CENTAUR_WARRIOR;
					sb.append(StaticStrings.creatureCentaurWarrior);
				} else if (level < creatureTable[SPECIES_CENTAUR_NOBLE].stats.level) {
					c.species = SPECIES_CENTAUR_BARBARIAN;
					sb.append(StaticStrings.creatureCentaurBarbarian);
				} else {
					c.species = SPECIES_CENTAUR_NOBLE;
					sb.append(StaticStrings.creatureCentaurNoble);
				}
				break;
			
			case CREATURE_CYCLOPS:
				if (level < creatureTable[SPECIES_LESSER_CYCLOPS].stats.level) {
					c.species = SPECIES_BLIND_CYCLOPS;
					sb.append(StaticStrings.creatureBlindCyclops);
				} else if (level < creatureTable[SPECIES_CYCLOPS].stats.level) {
					c.species = SPECIES_LESSER_CYCLOPS;
					sb.append(StaticStrings.creatureLesserCyclops);
				} else if (level < creatureTable[SPECIES_GREATER_CYCLOPS].stats.level) {
					c.species = SPECIES_CYCLOPS;
					sb.append(StaticStrings.creatureCyclops);
				} else if (level < creatureTable[SPECIES_TITAN].stats.level) {
					c.species = SPECIES_GREATER_CYCLOPS;
					sb.append(StaticStrings.creatureGreaterCyclops);
				} else {
					c.species = SPECIES_TITAN;
					sb.append(StaticStrings.creatureTitan);
				}
				break;
				
			case CREATURE_HYDRA:
				if (level < creatureTable[SPECIES_HYDRA].stats.level) {
					c.species = SPECIES_BABY_HYDRA;
					sb.append(StaticStrings.creatureBabyHydra);
				} else if (level < creatureTable[SPECIES_SWAMP_HYDRA].stats.level) {
					c.species = SPECIES_HYDRA;
					sb.append(StaticStrings.creatureHydra);
				} else if (level < creatureTable[SPECIES_STONE_HYDRA].stats.level) {
					c.species = SPECIES_SWAMP_HYDRA;
					sb.append(StaticStrings.creatureSwampHydra);
				} else if (level < creatureTable[SPECIES_ANCIENT_HYDRA].stats.level) {
					c.species = SPECIES_STONE_HYDRA;
					sb.append(StaticStrings.creatureStoneHydra);
				} else {
					c.species = SPECIES_ANCIENT_HYDRA;
					sb.append(StaticStrings.creatureAncientHydra);
				}
				break;
				
			case CREATURE_GORGON:
				if (level < creatureTable[SPECIES_LAMIA].stats.level) {
					c.species = SPECIES_LAMIA_SPAWN;
					sb.append(StaticStrings.creatureLamiaSpawn);
				} else if (level < creatureTable[SPECIES_LAMIA_PRIESTESS].stats.level) {
					c.species = SPECIES_LAMIA;
					sb.append(StaticStrings.creatureLamia);
				} else if (level < creatureTable[SPECIES_GORGON].stats.level) {
					c.species = SPECIES_LAMIA_PRIESTESS;
					sb.append(StaticStrings.creatureLamiaPriestess);
				} else if (level < creatureTable[SPECIES_GORGON_PRIESTESS].stats.level) {
					c.species = SPECIES_GORGON;
					sb.append(StaticStrings.creatureGorgon);
				} else {
					c.species = SPECIES_GORGON_PRIESTESS;
					sb.append(StaticStrings.creatureGorgonPriestess);
				}
				break;
				
			case CREATURE_MINOTAUR:
				if (level < creatureTable[SPECIES_MINOTAUR].stats.level) {
					c.species = SPECIES_MINOTAUR_CALF;
					sb.append(StaticStrings.creatureMinotaurCalf);
				} else if (level < creatureTable[SPECIES_MINOTAUR_BULL].stats.level) {
					c.species = SPECIES_MINOTAUR;
					sb.append(StaticStrings.creatureMinotaur);
				} else if (level < creatureTable[SPECIES_MINOTAUR_CHARGER].stats.level) {
					c.species = SPECIES_MINOTAUR_BULL;
					sb.append(StaticStrings.creatureMinotaurBull);
				} else if (level < creatureTable[SPECIES_IRON_MINOTAUR].stats.level) {
					c.species = SPECIES_MINOTAUR_CHARGER;
					sb.append(StaticStrings.creatureMinotaurCharger);
				} else {
					c.species = SPECIES_IRON_MINOTAUR;
					sb.append(StaticStrings.creatureIronMinotaur);
				}
				break;
				
			case CREATURE_PHOENIX:
				if (level < creatureTable[SPECIES_OLD_PHOENIX].stats.level) {
					c.species = SPECIES_ANCIENT_PHOENIX;
					sb.append(StaticStrings.creatureAncientPhoenix);
				} else if (level < creatureTable[SPECIES_PHOENIX].stats.level) {
					c.species = SPECIES_OLD_PHOENIX;
					sb.append(StaticStrings.creatureOldPhoenix);
				} else if (level < creatureTable[SPECIES_YOUNG_PHOENIX].stats.level) {
					c.species = SPECIES_PHOENIX;
					sb.append(StaticStrings.creaturePhoenix);
				} else if (level < creatureTable[SPECIES_REBORN_PHOENIX].stats.level) {
					c.species = SPECIES_YOUNG_PHOENIX;
					sb.append(StaticStrings.creatureYoungPhoenix);
				} else {
					c.species = SPECIES_REBORN_PHOENIX;
					sb.append(StaticStrings.creatureRebornPhoenix);
				}
				break;
				
			case CREATURE_APE:
				if (level < creatureTable[SPECIES_HAIRLESS_APE].stats.level) {
					c.species = SPECIES_PRIMATE;
					sb.append(StaticStrings.creaturePrimate);
				} else if (level < creatureTable[SPECIES_TROGLODYTE].stats.level) {
					c.species = SPECIES_HAIRLESS_APE;
					sb.append(StaticStrings.creatureHairlessApe);
				} else if (level < creatureTable[SPECIES_APE_MAN].stats.level) {
					c.species = SPECIES_TROGLODYTE;
					sb.append(StaticStrings.creatureTroglodyte);
				} else if (level < creatureTable[SPECIES_APISH_BRUTE].stats.level) {
					c.species = SPECIES_APE_MAN;
					sb.append(StaticStrings.creatureApeMan);
				} else {
					c.species = SPECIES_APISH_BRUTE;
					sb.append(StaticStrings.creatureApishBrute);
				}
				break;
				
			case CREATURE_BARBARIAN:
				if (level < creatureTable[SPECIES_BARBARIAN_BRAWLER].stats.level) {
					c.species = SPECIES_BARBARIAN;
					sb.append(StaticStrings.creatureBarbarian);
				} else if (level < creatureTable[SPECIES_BARBARIAN_FIGHTER].stats.level) {
					c.species = SPECIES_BARBARIAN_BRAWLER;
					sb.append(StaticStrings.creatureBarbarianBrawler);
				} else if (level < creatureTable[SPECIES_BARBARIAN_WARRIOR].stats.level) {
					c.species = SPECIES_BARBARIAN_FIGHTER;
					sb.append(StaticStrings.creatureBarbarianFighter);
				} else if (level < creatureTable[SPECIES_BARBARIAN_CHAMPION].stats.level) {
					c.species = SPECIES_BARBARIAN_WARRIOR;
					sb.append(StaticStrings.creatureBarbarianWarrior);
				} else {
					c.species = SPECIES_BARBARIAN_CHAMPION;
					sb.append(StaticStrings.creatureBarbarianChampion);
				}
				break;
				
			case CREATURE_BAT:
				if (level < creatureTable[SPECIES_LARGE_BAT].stats.level) {
					c.species = SPECIES_BAT;
					sb.append(StaticStrings.creatureBat);
				} else if (level < creatureTable[SPECIES_GIANT_BAT].stats.level) {
					c.species = SPECIES_LARGE_BAT;
					sb.append(StaticStrings.creatureLargeBat);
				} else if (level < creatureTable[SPECIES_VAMPIRE_BAT].stats.level) {
					c.species = SPECIES_GIANT_BAT;
					sb.append(StaticStrings.creatureGiantBat);
				} else if (level < creatureTable[SPECIES_GORE_BAT].stats.level) {
					c.species = SPECIES_VAMPIRE_BAT;
					sb.append(StaticStrings.creatureVampireBat);
				} else {
					c.species = SPECIES_GORE_BAT;
					sb.append(StaticStrings.creatureGoreBat);
				}
				break;
				
			case CREATURE_CAVEMAN:
				if (level < creatureTable[SPECIES_NEANDERTHAL].stats.level) {
					c.species = SPECIES_CAVEMAN;
					sb.append(StaticStrings.creatureCaveman);
				} else if (level < creatureTable[SPECIES_CROMAGNON].stats.level) {
					c.species = SPECIES_NEANDERTHAL;
					sb.append(StaticStrings.creatureNeanderthal);
				} else if (level < creatureTable[SPECIES_CANNIBAL].stats.level) {
					c.species = SPECIES_CROMAGNON;
					sb.append(StaticStrings.creatureCromagnon);
				} else if (level < creatureTable[SPECIES_TRIBESMAN].stats.level) {
					c.species = SPECIES_CANNIBAL;
					sb.append(StaticStrings.creatureCannibal);
				} else {
					c.species = SPECIES_TRIBESMAN;
					sb.append(StaticStrings.creatureTribesman);
				}
				break;
				
			case CREATURE_CAVEWOMAN:
				if (level < creatureTable[SPECIES_NEANDERTHAL_WOMAN].stats.level) {
					c.species = SPECIES_CAVEWOMAN;
					sb.append(StaticStrings.creatureCavewoman);
				} else if (level < creatureTable[SPECIES_CROMAGNON_WOMAN].stats.level) {
					c.species = SPECIES_NEANDERTHAL_WOMAN;
					sb.append(StaticStrings.creatureNeanderthalWoman);
				} else if (level < creatureTable[SPECIES_CANNIBAL_WOMAN].stats.level) {
					c.species = SPECIES_CROMAGNON_WOMAN;
					sb.append(StaticStrings.creatureCromagnonWoman);
				} else if (level < creatureTable[SPECIES_TRIBESWOMAN].stats.level) {
					c.species = SPECIES_CANNIBAL_WOMAN;
					sb.append(StaticStrings.creatureCannibalWoman);
				} else {
					c.species = SPECIES_TRIBESWOMAN;
					sb.append(StaticStrings.creatureTribeswoman);
				}
				break;
			
			case CREATURE_CELL:
				if (level < creatureTable[SPECIES_VIRUS].stats.level) {
					c.species = SPECIES_CELL;
					sb.append(StaticStrings.creatureCell);
				} else if (level < creatureTable[SPECIES_ROTAVIRUS].stats.level) {
					c.species = SPECIES_VIRUS;
					sb.append(StaticStrings.creatureVirus);
				} else if (level < creatureTable[SPECIES_WHITE_CELL].stats.level) {
					c.species = SPECIES_ROTAVIRUS;
					sb.append(StaticStrings.creatureRotavirus);
				} else if (level < creatureTable[SPECIES_CANCER_CELL].stats.level) {
					c.species = SPECIES_WHITE_CELL;
					sb.append(StaticStrings.creatureWhiteCell);
				} else {
					c.species = SPECIES_CANCER_CELL;
					sb.append(StaticStrings.creatureCancerCell);
				}
				break;
			
			case CREATURE_DOG:
				if (level < creatureTable[SPECIES_PIT_BULL].stats.level) {
					c.species = SPECIES_HOUND;
					sb.append(StaticStrings.creatureHound);
				} else if (level < creatureTable[SPECIES_MASTIFF].stats.level) {
					c.species = SPECIES_PIT_BULL;
					sb.append(StaticStrings.creaturePitBull);
				} else if (level < creatureTable[SPECIES_MAULER].stats.level) {
					c.species = SPECIES_MASTIFF;
					sb.append(StaticStrings.creatureMastiff);
				} else if (level < creatureTable[SPECIES_RABID_MAULER].stats.level) {
					c.species = SPECIES_MAULER;
					sb.append(StaticStrings.creatureMauler);
				} else {
					c.species = SPECIES_RABID_MAULER;
					sb.append(StaticStrings.creatureRabidMauler);
				}
				break;
				
			case CREATURE_EYE:
				if (level < creatureTable[SPECIES_MYOPIC_EYE].stats.level) {
					c.species = SPECIES_EYE_STALK;
					sb.append(StaticStrings.creatureEyeStalk);
				} else if (level < creatureTable[SPECIES_FLOATING_EYE].stats.level) {
					c.species = SPECIES_MYOPIC_EYE;
					sb.append(StaticStrings.creatureMyopicEye);
				} else if (level < creatureTable[SPECIES_ELDER_EYE].stats.level) {
					c.species = SPECIES_FLOATING_EYE;
					sb.append(StaticStrings.creatureFloatingEye);
				} else if (level < creatureTable[SPECIES_ANCIENT_EYE].stats.level) {
					c.species = SPECIES_ELDER_EYE;
					sb.append(StaticStrings.creatureElderEye);
				} else {
					c.species = SPECIES_ANCIENT_EYE;
					sb.append(StaticStrings.creatureAncientEye);
				}
				break;
				
			case CREATURE_SHAMAN:
				if (level < creatureTable[SPECIES_DRUID].stats.level) {
					c.species = SPECIES_SHAMAN;
					sb.append(StaticStrings.creatureShaman);
				} else if (level < creatureTable[SPECIES_WITCH].stats.level) {
					c.species = SPECIES_DRUID;
					sb.append(StaticStrings.creatureDruid);
				} else if (level < creatureTable[SPECIES_VOODOO_WITCH].stats.level) {
					c.species = SPECIES_WITCH;
					sb.append(StaticStrings.creatureWitch);
				} else if (level < creatureTable[SPECIES_ELDER_WITCH].stats.level) {
					c.species = SPECIES_VOODOO_WITCH;
					sb.append(StaticStrings.creatureVoodooWitch);
				} else {
					c.species = SPECIES_ELDER_WITCH;
					sb.append(StaticStrings.creatureElderWitch);
				}
				break;
				
			case CREATURE_HEADLESS:
				if (level < creatureTable[SPECIES_HEADLESS_MAN].stats.level) {
					c.species = SPECIES_HEADLESS_WHELP;
					sb.append(StaticStrings.creatureHeadlessWhelp);
				} else if (level < creatureTable[SPECIES_HEADLESS_WARRIOR].stats.level) {
					c.species = SPECIES_HEADLESS_MAN;
					sb.append(StaticStrings.creatureHeadlessMan);
				} else if (level < creatureTable[SPECIES_HEADLESS_HORROR].stats.level) {
					c.species = SPECIES_HEADLESS_WARRIOR;
					sb.append(StaticStrings.creatureHeadlessWarrior);
				} else if (level < creatureTable[SPECIES_HEADLESS_TYRANT].stats.level) {
					c.species = SPECIES_HEADLESS_HORROR;
					sb.append(StaticStrings.creatureHeadlessHorror);
				} else {
					c.species = SPECIES_HEADLESS_TYRANT;
					sb.append(StaticStrings.creatureHeadlessTyrant);
				}
				break;
				
			case CREATURE_PARASITE:
				if (level < creatureTable[SPECIES_ROUNDWORM].stats.level) {
					c.species = SPECIES_NEMATODE;
					sb.append(StaticStrings.creatureNematode);
				} else if (level < creatureTable[SPECIES_TAPEWORM].stats.level) {
					c.species = SPECIES_ROUNDWORM;
					sb.append(StaticStrings.creatureRoundworm);
				} else if (level < creatureTable[SPECIES_HEARTWORM].stats.level) {
					c.species = SPECIES_TAPEWORM;
					sb.append(StaticStrings.creatureTapeworm);
				} else if (level < creatureTable[SPECIES_BRAINWORM].stats.level) {
					c.species = SPECIES_HEARTWORM;
					sb.append(StaticStrings.creatureHeartworm);
				} else {
					c.species = SPECIES_BRAINWORM;
					sb.append(StaticStrings.creatureBrainworm);
				}
				break;
				
			case CREATURE_SNAKE:
				if (level < creatureTable[SPECIES_KING_SNAKE].stats.level) {
					c.species = SPECIES_GREEN_SNAKE;
					sb.append(StaticStrings.creatureGreenSnake);
				} else if (level < creatureTable[SPECIES_GIANT_SNAKE].stats.level) {
					c.species = SPECIES_KING_SNAKE;
					sb.append(StaticStrings.creatureKingSnake);
				} else if (level < creatureTable[SPECIES_PIT_VIPER].stats.level) {
					c.species = SPECIES_GIANT_SNAKE;
					sb.append(StaticStrings.creatureGiantSnake);
				} else if (level < creatureTable[SPECIES_ANACONDA].stats.level) {
					c.species = SPECIES_PIT_VIPER;
					sb.append(StaticStrings.creaturePitViper);
				} else {
					c.species = SPECIES_ANACONDA;
					sb.append(StaticStrings.creatureAnaconda);
				}
				break;
			
			// All five branches append the same name text, so tentacles of different tiers differ
			// only in species index and the stats that follow from it.
			case CREATURE_TENTACLE:
				if (level < creatureTable[SPECIES_TENTACLE_2].stats.level) {
					c.species = SPECIES_TENTACLE_1;
					sb.append(StaticStrings.creatureTentacle);
				} else if (level < creatureTable[SPECIES_TENTACLE_3].stats.level) {
					c.species = SPECIES_TENTACLE_2;
					sb.append(StaticStrings.creatureTentacle);
				} else if (level < creatureTable[SPECIES_TENTACLE_4].stats.level) {
					c.species = SPECIES_TENTACLE_3;
					sb.append(StaticStrings.creatureTentacle);
				} else if (level < creatureTable[SPECIES_TENTACLE_5].stats.level) {
					c.species = SPECIES_TENTACLE_4;
					sb.append(StaticStrings.creatureTentacle);
				} else {
					c.species = SPECIES_TENTACLE_5;
					sb.append(StaticStrings.creatureTentacle);
				}
				break;
				
			case CREATURE_FEEDING_TENTACLE:
				if (level < creatureTable[SPECIES_FEEDING_TENTACLE_2].stats.level) {
					c.species = SPECIES_FEEDING_TENTACLE_1;
					sb.append(StaticStrings.creatureFeedingTentacle);
				} else if (level < creatureTable[SPECIES_FEEDING_TENTACLE_3].stats.level) {
					c.species = SPECIES_FEEDING_TENTACLE_2;
					sb.append(StaticStrings.creatureFeedingTentacle);
				} else if (level < creatureTable[SPECIES_FEEDING_TENTACLE_4].stats.level) {
					c.species = SPECIES_FEEDING_TENTACLE_3;
					sb.append(StaticStrings.creatureFeedingTentacle);
				} else if (level < creatureTable[SPECIES_FEEDING_TENTACLE_5].stats.level) {
					c.species = SPECIES_FEEDING_TENTACLE_4;
					sb.append(StaticStrings.creatureFeedingTentacle);
				} else {
					c.species = SPECIES_FEEDING_TENTACLE_5;
					sb.append(StaticStrings.creatureFeedingTentacle);
				}
				break;
				
			case CREATURE_GOLEM:
				if (level < creatureTable[SPECIES_ROCK_MAN].stats.level) {
					c.species = SPECIES_PEBBLE;
					sb.append(StaticStrings.creaturePebble);
				} else if (level < creatureTable[SPECIES_GOLEM].stats.level) {
					c.species = SPECIES_ROCK_MAN;
					sb.append(StaticStrings.creatureRockMan);
				} else if (level < creatureTable[SPECIES_CLAY_GOLEM].stats.level) {
					c.species = SPECIES_GOLEM;
					sb.append(StaticStrings.creatureGolem);
				} else if (level < creatureTable[SPECIES_IRON_GOLEM].stats.level) {
					c.species = SPECIES_CLAY_GOLEM;
					sb.append(StaticStrings.creatureClayGolem);
				} else {
					c.species = SPECIES_IRON_GOLEM;
					sb.append(StaticStrings.creatureIronGolem);
				}
				break;
				
			case CREATURE_TENTACLED_HORROR:
				if (level < creatureTable[SPECIES_TENTACLED_REAVER].stats.level) {
					c.species = SPECIES_TENTACLED_FEEDER;
					sb.append(StaticStrings.creatureTentacledFeeder);
				} else if (level < creatureTable[SPECIES_TENTACLED_DEMON].stats.level) {
					c.species = SPECIES_TENTACLED_REAVER;
					sb.append(StaticStrings.creatureTentacledReaver);
				} else if (level < creatureTable[SPECIES_TENTACLED_HORROR].stats.level) {
					c.species = SPECIES_TENTACLED_DEMON;
					sb.append(StaticStrings.creatureTentacledDemon);
				} else if (level < creatureTable[SPECIES_TENTACLED_NIGHTMARE].stats.level) {
					c.species = SPECIES_TENTACLED_HORROR;
					sb.append(StaticStrings.creatureTentacledHorror);
				} else {
					c.species = SPECIES_TENTACLED_NIGHTMARE;
					sb.append(StaticStrings.creatureTentacledNightmare);
				}
				break;
				
			// An unmatched type leaves species at its constructor default of zero and appends no
			// name. The creature therefore takes SPECIES_CAVE_SPAWNLING's stats while creatureType
			// keeps the unmatched value.
			default:
				break;
		}
		
		// assign creature statistics
		CreatureInfo info = creatureTable[c.species];
		// Zero when the level equals the species minimum, and positive for every level above it,
		// because the branches above only pick species whose minimum is at or below level.
		int levelDiff = level - info.stats.level;
		
		// nextInt(n) returns 0 to n - 1, so the per-level value lies from start up to end - 1 and
		// end itself is never rolled. Example: start 20 and end 30 at level 7 gives 7 times 20 to
		// 29, that is 140 to 203. The bound must be positive, so an entry whose end does not
		// exceed its start makes nextInt throw IllegalArgumentException. The product is int
		// arithmetic and wraps on overflow.
		c.hitpoints = level * (info.stats.startHitpoints + rand.nextInt(info.stats.endHitpoints - info.stats.startHitpoints));
		// A fresh creature starts at full health.
		c.currentHitpoints = c.hitpoints;
		// Speed, sight and sense come straight from the species entry with no level scaling,
		// unlike hitpoints and armor.
		c.speed = info.stats.speed;
		// Armor rises by one for each level above the species minimum. For example, base armor 10
		// with minimum 11 at level 14 gives 13.
		c.armor = info.stats.armor + levelDiff;
		c.sight = info.stats.sight;
		c.sense = info.stats.sense;
		c.name = sb.toString();
		
		return c;
	}
	
	/**
	 * Returns unique creature ID.
	 * 
	 * @return	Creature's ID.
	 */
	public int getID() {
		return creatureID;
	}
	
	/**
	 * Returns creature name.
	 * 
	 * @return	Creature's name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns creature image.
	 * 
	 * @return	Creature's image.
	 */
	public int getImage() {
		return image;
	}
	
	/**
	 * Returns creature type.
	 * 
	 * @return	Creature type.
	 */
	public int getCreatureType() {
		return creatureType;
	}
	
	/**
	 * Returns creature species.
	 * 
	 * @return	Creature species.
	 */
	public int getSpecies() {
		return species;
	}
	
	/**
	 * Returns location on dungeon matrix.
	 * 
	 * @return	Creature matrix x-coordinate.
	 */
	public int getX() {
		return x;
	}
	
	/**
	 * Returns location on dungeon matrix.
	 * 
	 * @return	Creature matrix y-coordinate.
	 */
	public int getY() {
		return y;
	}
	
	/**
	 * Returns x location on dungeon matrix next turn if it moves in given direction.
	 * 
	 * @param d		Direction in which creature is moving.
	 * @return		Next turn x-coordinate.
	 */
	public int getX(Direction d) {
		// Only EAST and WEST change x; NORTH, SOUTH and any other Direction value return x
		// unchanged, matching move.
		switch (d) {
			case EAST:
				return x + 1;
			case WEST:
				return x - 1;
			default:
				return x;
		}
	}

	/**
	 * Returns y location on dungeon matrix next turn if it moves in given direction.
	 * 
	 * @param d		Direction in which creature is moving.
	 * @return		Next turn y-coordinate.
	 */
	public int getY(Direction d) {
		// North decreases y, so the matrix y axis grows southward. At y = 4, NORTH gives 3 and
		// SOUTH gives 5, while EAST and WEST return 4.
		switch (d) {
			case NORTH:
				return y - 1;
			
			case SOUTH:
				return y + 1;
			
			default:
				return y;
		}
	}
	
	/**
	 * Returns the next creature ID to be assigned.
	 * 
	 * @return	Next creature ID to be assigned.
	 */
	public static int getCurrentID() {
		// The value the next createCreature call will use, not the last ID handed out: after
		// creatures 0 to 9 have been made, this is 10.
		return currentID;
	}
	
	/**
	 * Returns creature's x location on map.
	 * 
	 * @return	Creature map x-coordinate.
	 */
	public float getMapX() {
		// The drawn position, which lags behind getDestinationX until updateOffset has closed the
		// gap.
		return currentMapX;
	}
	
	/**
	 * Returns creature's y location on map.
	 * 
	 * @return	Creature map y-coordinate.
	 */
	public float getMapY() {
		return currentMapY;
	}
	
	/**
	 * Returns creature's x destination on map.
	 * 
	 * @return	Creature's destination map x-coordinate.
	 */
	public float getDestinationX() {
		// Set by moveTo, setMapPosition or load; it equals getMapX once updateOffset has arrived.
		return mapX;
	}
	
	/**
	 * Returns creature's y destination on map.
	 * 
	 * @return	Creature's destination map y-coordinate.
	 */
	public float getDestinationY() {
		return mapY;
	}
	
	/**
	 * Returns creature's x destination on dungeon matrix.
	 * 
	 * @return	Creature's destination x-coordinate.
	 */
	public int getTargetX() {
		return targetX;
	}
	
	/**
	 * Returns creature's y destination on dungeon matrix.
	 * 
	 * @return	Creature's destination y-coordinate.
	 */
	public int getTargetY() {
		return targetY;
	}
	
	/**
	 * Returns creature level.
	 * 
	 * @return	Creature level.
	 */
	public int getLevel() {
		return level;
	}
	
	/**
	 * Returns maximum number of creature hitpoints.
	 * 
	 * @return	Creature maximum hitpoints.
	 */
	public int getHitpoints() {
		return hitpoints;
	}

	/**
	 * Returns current number of creature hitpoints.
	 * 
	 * @return	Creature current hitpoints.
	 */
	public int getCurrentHitpoints() {
		return currentHitpoints;
	}

	/**
	 * Returns creature speed.
	 * 
	 * @return	Creature speed score.
	 */
	public int getSpeed() {
		return speed;
	}
	
	/**
	 * Returns creature armor.
	 * 
	 * @return	Creature armor score.
	 */
	public int getArmor() {
		return armor;
	}
	
	/**
	 * Returns dungeon level.
	 * 
	 * @return	Dungeon level.
	 */
	public int getDungeonLevel() {
		return dungeonLevel;
	}
	
	/**
	 * Returns creature sight score.
	 * 
	 * @return	Creature sight score.
	 */
	public int getSight() {
		return sight;
	}
	
	/**
	 * Returns creature sense score.
	 * 
	 * @return	Creature sense score.
	 */
	public int getSense() {
		return sense;
	}
	
	/**
	 * Returns creature state.
	 * 
	 * @return	Creature state.
	 */
	public int getState() {
		return creatureState;
	}
	
	/**
	 * Returns time of last creature attack.
	 * 
	 * @return	Creature's time of last attack.
	 */
	public long getLastAttack() {
		return lastAttack;
	}
	
	/**
	 * Returns time when damage was last taken.
	 * 
	 * @return	Creature's time when last damage was taken.
	 */
	public long getLastDamage() {
		return lastDamage;
	}
	
	/**
	 * Returns time of last creature movement.
	 * 
	 * @return	Creature's time of last movement.
	 */
	public long getLastMove() {
		return lastMove;
	}
	
	/**
	 * Returns time of death if creature was killed.
	 * 
	 * @return	Creature's time of death, or 0 if none has been set.
	 */
	public long getDeathTime() {
		return deathTime;
	}
	
	/**
	 * Returns true if creature is currently being viewed.
	 * 
	 * @return	True if creature is currently being viewed.
	 */
	public boolean isActive() {
		return isActive;
	}
	
	/**
	 * Returns true if creature is currently selected.
	 * 
	 * @return	True if creature is currently selected.
	 */
	public boolean isSelected() {
		return isSelected;
	}
	
	/**
	 * Returns true if creature is a boss.
	 * 
	 * @return	True if creature is a boss.
	 */
	public boolean isBoss() {
		return isBoss;
	}
	
	/**
	 * Returns direction creature is currently facing.
	 * 
	 * @return	Direction creature is facing in degrees.
	 */
	public float getFacingDirection() {
		// Degrees, as stored by the one-argument setFacingDirection, computed by the two-argument
		// one, or computed by updateOffset when running starts.
		return facingDirection;
	}
	
	/**
	 * Returns model associated with creature.
	 * 
	 * @return	Model associated with creature.
	 */
	public MD2Model getModel() {
		return creatureModel;
	}
	
	/**
	 * Update creature attribute to move in given direction.
	 * 
	 * @param direction	Direction in which creature should move.
	 */
	public void move(Direction direction) {
		// Shifts the matrix cell by one without bounds checks and without touching the map
		// coordinates. The map position changes only through setMapPosition, moveTo, updateOffset
		// and load.
		switch (direction) {
		case EAST:
			this.x++;
			break;
			
		case WEST:
			this.x--;
			break;
			
		case NORTH:
			this.y--;
			break;
			
		case SOUTH:
			this.y++;
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Move creature in given direction.
	 * 
	 * @param direction	Direction in which creature should move.
	 * @param offset	Movement offset (not used).
	 */
	public void move(Direction direction, float offset) {
		// The body matches move(Direction) line for line, so a change to either overload has to be
		// made in both.
		switch (direction) {
		case EAST:
			this.x++;
			break;
			
		case WEST:
			this.x--;
			break;
			
		case NORTH:
			this.y--;
			break;
			
		case SOUTH:
			this.y++;
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Set direction creature is facing, from its current map position
	 * towards the given map position.
	 * 
	 * @param destX		Destination map x-coordinate.
	 * @param destY		Destination map y-coordinate.
	 */
	public void setFacingDirection(float destX, float destY) {
		// The vector runs from the current drawn position to the given point, with map y passed as
		// the third component and the middle one fixed at zero. For example, a returned angle of
		// 1.5708 becomes about 90 degrees.
		directionVector.setDirectional(currentMapX, 0.0f, currentMapY, destX, 0.0f, destY);
		// radians to degrees
		facingDirection = directionVector.get2DRotateAngle(0.0f, 1.0f) * 57.29577f;
	}
	
	/**
	 * Associate model with creature.
	 * 
	 * @param model		Model to associate with creature.
	 */
	public void setModel(MD2Model model) {
		creatureModel = model;
	}
	
	/**
	 * Update creature's current position on screen.
	 * 
	 * @param stepSize	Maximum distance to move along each axis.
	 */
	public void updateOffset(float stepSize) {
		// Set when either axis still has more than one step to go, and it decides the animation
		// switch below.
		boolean moving = false;
		
		// get distance to destination coordinates
		float offsetX = mapX - currentMapX;
		// Each axis is handled on its own, so a diagonal trip moves stepSize on both axes per call
		// and the axis with the shorter gap arrives first.
		float offsetY = mapY - currentMapY;
		
		// move creature
		if (offsetX > stepSize) {
			currentMapX = currentMapX + stepSize;
			moving = true;
		} else if (offsetX < -stepSize) {
			currentMapX = currentMapX - stepSize;
			moving = true;
		} else {
			// Within one step of the target the position snaps exactly onto it. With target 10.0,
			// current 9.5 and step 0.2, successive calls give 9.7, 9.9 and then 10.0 once the gap
			// is 0.1. With stepSize zero, a remaining gap never closes, yet moving is still
			// reported.
			currentMapX = mapX;
		}
		if (offsetY > stepSize) {
			currentMapY = currentMapY + stepSize;
			moving = true;
		} else if (offsetY < -stepSize) {
			currentMapY = currentMapY - stepSize;
			moving = true;
		} else {
			currentMapY = mapY;
		}
		
		// set correct animation (0 = standing, 1 = running)
		int currentAnimation = animator.getCurrentAnimation();
		// Only animations 0 and 1 are switched; if the animator is on any other animation, this
		// call leaves it alone.
		if (moving) {
			if (currentAnimation == 0) {
				animator.setAnimation(1);
				// Facing is recomputed only when the creature starts running from a stand. A
				// destination changed by moveTo during a run keeps the old heading until the
				// creature stops and starts again.
				directionVector.setDirectional(currentMapX, 0.0f, currentMapY, mapX, 0.0f, mapY);
				facingDirection = directionVector.get2DRotateAngle(0.0f, 1.0f) * 57.29577f;
			}
		} else {
			// Arriving on both axes drops back to the standing animation, including the case where
			// setMapPosition has just teleported the creature.
			if (currentAnimation == 1) {
				animator.setAnimation(0);
			}
		}
	}
	
	/**
	 * Update creature status by removing status effects which have expired.
	 * 
	 * @param time	Current time
	 */
	public void updateStatus(long time) {
		// Durations are 5000 for freeze, 10000 for slow and 3000 for stun, in the units of the
		// time argument. The test is strictly greater, so a creature frozen at 1000 is still
		// frozen at 6000 and free at 6001.
		if (time > lastFrozen + 5000) isFrozen = false;
		// Flags are only cleared here, never set, so a status lasts until a call arrives with a
		// large enough time; without calls it never expires.
		if (time > lastSlowed + 10000) isSlowed = false;
		if (time > lastStunned + 3000) isStunned = false;
	}
	
	/**
	 * Set the next creature ID to be assigned.
	 * 
	 * @param ID		New creature ID counter.
	 */
	public static void setCurrentID(int ID) {
		// Java serialization skips static fields, so this counter does not travel with saved
		// creatures and has to be written back here. Nothing checks the value against IDs already
		// in use, so setting it lower makes createCreature repeat IDs.
		currentID = ID;
	}

	/**
	 * Set creature's name.
	 * 
	 * @param name		New creature name.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Set creature's image.
	 * 
	 * @param image		New creature image.
	 */
	public void setImage(int image) {
		this.image = image;
	}
	
	/**
	 * Sets creature's destination x- and y-coordinate.
	 * 
	 * @param targetX	New destination x-coordinate.
	 * @param targetY	New destination y-coordinate.
	 */
	public void setTarget(int targetX, int targetY) {
		this.targetX = targetX;
		this.targetY = targetY;
	}
	
	/**
	 * Set position on dungeon matrix.
	 * 
	 * @param x		New dungeon matrix x-coordinate.
	 * @param y		New dungeon matrix y-coordinate.
	 */
	public void setPosition(int x, int y) {
		// Moves only the matrix cell; the drawn position and the map destination stay where they
		// were.
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Set location on map.
	 * 
	 * @param mapX	New current map x-coordinate.
	 * @param mapY	New current map y-coordinate.
	 */
	public void setMapPosition(float mapX, float mapY) {
		// Writing the destination as well makes the next updateOffset see a zero gap. The creature
		// appears at the new spot without walking, and if it was running it switches back to
		// standing.
		this.currentMapX = mapX;
		this.currentMapY = mapY;
		this.mapX = mapX;
		this.mapY = mapY;
	}

	/**
	 * Creature will move at current speed to given location next time it moves.
	 * 
	 * @param mapX	New destination map x-coordinate.
	 * @param mapY	New destination map y-coordinate.
	 */
	public void moveTo(float mapX, float mapY) {
		// Only the destination changes; the drawn position reaches it over later updateOffset
		// calls, moving up to stepSize per axis per call.
		this.mapX = mapX;
		this.mapY = mapY;
	}
	
	/**
	 * Update creature state.
	 * 
	 * @param state		New creature state.
	 */
	public void setState(int state) {
		creatureState = state;
	}

	/**
	 * Update whether creature is selected or not.
	 * 
	 * @param isSelected	True if creature is currently selected.
	 */
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	/**
	 * Update whether creature is being viewed by player.
	 * 
	 * @param isActive		True if creature is currently being viewed by player.
	 */
	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	/**
	 * Sets time of last creature attack.
	 * 
	 * @param lastAttack	New creature attack time.
	 */
	public void setLastAttack(long lastAttack) {
		this.lastAttack = lastAttack;
	}
	
	/**
	 * Sets time of last damage taken.
	 * 
	 * @param lastDamage	New damage time.
	 */
	public void setLastDamage(long lastDamage) {
		this.lastDamage = lastDamage;
	}

	/**
	 * Sets time of last movement for creature.
	 * 
	 * @param lastMove		New movement time.
	 */
	public void setLastMove(long lastMove) {
		this.lastMove = lastMove;
	}

	/**
	 * Sets the time of creature's death.
	 * 
	 * @param deathTime		New time of creature's death.
	 */
	public void setDeathTime(long deathTime) {
		this.deathTime = deathTime;
	}
	
	/**
	 * Set whether creature is a boss or not.
	 * 
	 * @param isBoss		True if creature is a boss.
	 */
	public void setIsBoss(boolean isBoss) {
		this.isBoss = isBoss;
	}

	/**
	 * Sets maximum number of creature hitpoints.
	 * 
	 * @param hitpoints	New maximum number of creature hitpoints.
	 */
	public void setHitpoints(int hitpoints) {
		// Also refills current hitpoints to the new maximum, so lowering the maximum on a wounded
		// creature can raise its current value: at 30 of 100, setHitpoints(50) leaves it at 50 of
		// 50.
		this.hitpoints = hitpoints;
		currentHitpoints = hitpoints;
	}
	
	/**
	 * Sets direction creature is currently facing in degrees.
	 * 
	 * @param facingDirection	New direction creature is facing.
	 */
	public void setFacingDirection(float facingDirection) {
		// Stores the angle as given; unlike the two-float overload, it leaves directionVector
		// untouched.
		this.facingDirection = facingDirection;
	}

	/**
	 * Update creature hitpoints after receiving damage.
	 * 
	 * @param damage	Amount of damage received.
	 */
	public void damage(int damage) {
		// A negative damage heals, and the second check caps the result at the maximum. At max 100
		// and current 90, damage(-25) gives 115, capped to 100; damage(120) gives -30, raised to
		// 0.
		currentHitpoints -= damage;
		if (currentHitpoints < 0) {
			currentHitpoints = 0;
		}
		if (currentHitpoints > hitpoints) {
			currentHitpoints = hitpoints;
		}
	}
	
	/**
	 * Returns true if creature is an undead creature.
	 * 
	 * @return	True if creature is an undead creature.
	 */
	public boolean isUndead() {
		// Decided by type alone, so every tier of these five types counts, including the lich run
		// stored at species 160 to 164, and no species of another type does.
		return (creatureType == CREATURE_LICH) ||
			   (creatureType == CREATURE_SKELETON) ||
			   (creatureType == CREATURE_UNDEAD_MAGE) ||
			   (creatureType == CREATURE_WRAITH) ||
			   (creatureType == CREATURE_ZOMBIE);
	}
	
	/**
	 * Returns true if creature has been slain.
	 * 
	 * @return	True if creature has been slain.
	 */
	public boolean isDead() {
		// Because damage clamps at zero, this is true when currentHitpoints is exactly zero, or
		// negative if load supplied such a value.
		if (currentHitpoints <= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true if creature is frozen.
	 * 
	 * @return	True if creature is frozen.
	 */
	public boolean isFrozen() {
		return isFrozen;
	}
	
	/**
	 * Returns true if creature is slowed.
	 * 
	 * @return	True if creature is slowed.
	 */
	public boolean isSlowed() {
		return isSlowed;
	}
	
	/**
	 * Returns true if creature is stunned.
	 * 
	 * @return	True if creature is stunned.
	 */
	public boolean isStunned() {
		return isStunned;
	}
	
	/**
	 * Freezes creature.
	 * 
	 * @param time	Time creature became frozen.
	 */
	public void freeze(long time) {
		// Reapplying while already frozen restarts the 5000-unit window from the new time rather
		// than extending the old one.
		isFrozen = true;
		lastFrozen = time;
	}
	
	/**
	 * Slows creature.
	 * 
	 * @param time	Time creature became slowed.
	 */
	public void slow(long time) {
		isSlowed = true;
		lastSlowed = time;
	}
	
	/**
	 * Stuns creature.
	 * 
	 * @param time	Time creature became stunned.
	 */
	public void stun(long time) {
		isStunned = true;
		lastStunned = time;
	}
	
	/**
	 * Update action bar by deducting points according to speed.
	 */
	public void expendAction() {
		// A frozen or stunned creature loses no points, so canPerformAction cannot turn true for
		// it until updateStatus has cleared the status.
		if (isFrozen || isStunned) return;
		if (isSlowed) {
			// Halved with rounding up by adding one before integer division: speed 5 costs 3,
			// speed 4 costs 2 and speed 1 costs 1. From a full bar of 40, speed 5 reaches zero in
			// 8 calls unslowed and in 14 slowed, ending at -2.
			actionCount -= (speed + 1) / 2;
		} else {
			// A speed of zero never drains the bar, so such a creature never becomes ready unless
			// resetTime or load changes actionCount.
			actionCount -= speed;
		}
	}
	
	/**
	 * Returns true if creature can perform another action.
	 * 
	 * @return	True if creature can perform another action.
	 */
	public boolean canPerformAction() {
		// The bar counts down, so readiness means at or below zero, not above it.
		return actionCount <= 0;
	}
	
	/**
	 * Recharge action bar.
	 */
	public void resetAction() {
		// Refills only a spent bar, so calling it while the creature is still counting down has no
		// effect. Any overshoot below zero is dropped rather than carried into the next bar.
		if (actionCount <= 0) {
			actionCount = ACTION_COUNT;
		}
	}
	
	/**
	 * Return greatest item ID in creature's inventory.
	 * 
	 * @return		Largest item ID in inventory.
	 */
	public int getMaxItemID() {
		// Starts at zero, so an empty inventory, or one holding only items with IDs of zero or
		// below, returns 0.
		int maxID = 0;
		
		for (int i = 0; i < INVENTORY_SIZE; i++) {
			if (isInventoryItem(i)) {
				Item item = getInventoryItem(i);
				if (item.getID() > maxID) {
					maxID = item.getID();
				}
			}
		}
		
		return maxID;
	}
	
	/**
	 * Returns true if inventory is full.
	 * 
	 * @return	True if inventory is full.
	 */
	public boolean isInventoryFull() {
		// Full means none of the three slots is null; one empty slot anywhere returns false.
		for (int i = 0; i < INVENTORY_SIZE; i++) {
			if (inventory[i] == null) return false;
		}
		
		return true;
	}
	
	/**
	 * Returns true if there is an item in inventory slot.
	 * 
	 * @param index	Specified inventory slot.
	 * @return		True if there is an item in inventory slot.
	 */
	public boolean isInventoryItem(int index) {
		// Valid indexes are 0 to INVENTORY_SIZE - 1. Other values throw
		// ArrayIndexOutOfBoundsException here and in the other index-taking inventory methods.
		if (inventory[index] == null) return false;
		return true;
	}
	
	/**
	 * Return item in specified inventory slot or null if there is no item in that
	 * slot.
	 * 
	 * @param index		Specified inventory slot.
	 * @return			Item in specified inventory slot or null if there is no item.
	 */
	public Item getInventoryItem(int index) {
		// Returns the stored reference itself, so changes made to the returned Item act on the
		// held item.
		return inventory[index];
	}
	
	/**
	 * Return inventory index of specified item.
	 * 
	 * @param item		Specified inventory item.
	 * @return			Inventory index of specified item, or -1 if not found.
	 */
	public int getInventoryIndex(Item item) {
		for (int i = 0; i < INVENTORY_SIZE; i++) {
			if (isInventoryItem(i)) {
				// Items match by getID, not by object identity, so another Item instance with the
				// same ID is found, and the lowest matching slot wins. The argument is
				// dereferenced only once an occupied slot is reached.
				if (getInventoryItem(i).getID() == item.getID()) {
					return i;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Remove item from specified inventory slot.
	 * 
	 * @param index		Specified inventory slot.
	 * @return			Item in specified inventory slot or null if there is no item.
	 */
	public Item removeInventoryItem(int index) {
		// Returns the old content, null for an empty slot, and leaves the slot empty either way.
		Item item = inventory[index];
		inventory[index] = null;
		return item;
	}
	
	/**
	 * Remove specified item from inventory if it is in the inventory.
	 * 
	 * @param item		Specified inventory item.
	 * @return			True if specified item was currently in inventory.
	 */
	public boolean removeInventoryItem(Item item) {
		// Removes only the first slot whose item ID matches; a second held item with the same ID
		// stays.
		int index = getInventoryIndex(item);
		if (index > -1) {
			removeInventoryItem(index);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Place item in specified inventory slot.
	 * 
	 * @param item		Item to put in inventory.
	 * @param index		Specified inventory slot.
	 */
	public void addInventoryItem(Item item, int index) {
		// Overwrites whatever the slot held without returning it, so a previous item there leaves
		// the inventory.
		inventory[index] = item;
	}
	
	/**
	 * Add item to inventory.
	 * 
	 * @param item		Item to put in inventory.
	 * @return			True if item could be put in inventory.
	 */
	public boolean addInventoryItem(Item item) {
		// Fills the lowest empty slot. It does not check whether an item with the same ID is
		// already held, and a null argument returns true while the slot stays empty.
		for (int i = 0; i < INVENTORY_SIZE; i++) {
			if (!isInventoryItem(i)) {
				addInventoryItem(item, i);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Doubles creature hitpoints and increases speed by 2.
	 */
	public void powerUp() {
		// Each call doubles again, so two calls give four times the original maximum. Current
		// hitpoints are refilled, not scaled: max 120 with 40 left becomes max 240 with 240.
		hitpoints *= 2;
		currentHitpoints = hitpoints;
		// Higher speed drains the bar faster in expendAction: speed 5 becomes 7, so a full bar of
		// 40 empties in 6 calls instead of 8.
		speed += 2;
	}
	
	/**
	 * Reset action and attack timers.
	 * 
	 * @param lastMove	New movement timer.
	 */
	public void resetTime(long lastMove) {
		// Unlike resetAction, the bar refill below is unconditional. Status flags and their
		// timestamps are left as they are.
		lastAttack = 0;
		lastDamage = 0;
		this.lastMove = lastMove;
		actionCount = ACTION_COUNT;
	}

	/**
	 * Copies each saved field back onto this instance by plain assignment. The inventory array and
	 * direction vector are taken as references, not copies. The animator, the model and the static
	 * ID counter are untouched; setCurrentID restores the counter.
	 */
	public void load(CreatureData data) {
		creatureID = data.creatureID;
		name = data.name;
		creatureType = data.creatureType;
		image = data.image;
		species = data.species;
		x = data.x;
		y = data.y;
		targetX = data.targetX;
		targetY = data.targetY;
		currentMapX = data.currentMapX;
		currentMapY = data.currentMapY;
		mapX = data.mapX;
		mapY = data.mapY;
		level = data.level;
		hitpoints = data.hitpoints;
		currentHitpoints = data.currentHitpoints;
		speed = data.speed;
		armor = data.armor;
		sight = data.sight;
		sense = data.sense;
		dungeonLevel = data.dungeonLevel;
		creatureState = data.creatureState;
		lastAttack = data.lastAttack;
		lastDamage = data.lastDamage;
		lastMove = data.lastMove;
		deathTime = data.deathTime;
		actionCount = data.actionCount;
		isSelected = data.isSelected;
		isBoss = data.isBoss;
		lastFrozen = data.lastFrozen;
		isFrozen = data.isFrozen;
		lastSlowed = data.lastSlowed;
		isSlowed = data.isSlowed;
		lastStunned = data.lastStunned;
		isStunned = data.isStunned;
		// The array is shared, so later addInventoryItem or removeInventoryItem calls also change
		// the CreatureData's array. A null array here makes every inventory method throw
		// NullPointerException.
		inventory = data.inventory;
		isActive = data.isActive;
		directionVector = data.directionVector;
		facingDirection = data.facingDirection;
	}
	
	/**
	 * Builds a new CreatureData on each call and fills it field by field, mirroring load. A field
	 * added to Creature has to be added to both methods, or it is lost on a save and load round
	 * trip.
	 */
	public CreatureData serialize() {
		CreatureData data = new CreatureData();
		
		data.creatureID = creatureID;
		data.name = name;
		data.creatureType = creatureType;
		data.image = image;
		data.species = species;
		data.x = x;
		data.y = y;
		data.targetX = targetX;
		data.targetY = targetY;
		data.currentMapX = currentMapX;
		data.currentMapY = currentMapY;
		data.mapX = mapX;
		data.mapY = mapY;
		data.level = level;
		data.hitpoints = hitpoints;
		data.currentHitpoints = currentHitpoints;
		data.speed = speed;
		data.armor = armor;
		data.sight = sight;
		data.sense = sense;
		data.dungeonLevel = dungeonLevel;
		data.creatureState = creatureState;
		data.lastAttack = lastAttack;
		data.lastDamage = lastDamage;
		data.lastMove = lastMove;
		data.deathTime = deathTime;
		data.actionCount = actionCount;
		data.isSelected = isSelected;
		data.isBoss = isBoss;
		data.lastFrozen = lastFrozen;
		data.isFrozen = isFrozen;
		data.lastSlowed = lastSlowed;
		data.isSlowed = isSlowed;
		data.lastStunned = lastStunned;
		data.isStunned = isStunned;
		// Hands out the live array, so the snapshot changes whenever this creature's inventory
		// does; directionVector below is handed out the same way.
		data.inventory = inventory;
		data.isActive = isActive;
		data.directionVector = directionVector;
		data.facingDirection = facingDirection;
		
		return data;
	}
	
}
