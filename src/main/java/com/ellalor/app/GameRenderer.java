package com.ellalor.app;

import android.opengl.GLSurfaceView;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;

// Renderer state: dialog, map and buffer references, texture, skin and model handles
// (-1 until loaded), game, menu and shop state constants, and the lists of creatures,
// items and doors.
public class GameRenderer implements GLSurfaceView.Renderer {
	
	/**
	 * This GL handle has package access and no initializer, so it is null until assigned.
	 */
	GL10 gl0;
	
	/**
	 * The screen size is 0 until it is set. Any division by these values before then would divide
	 * by zero.
	 */
	private float screenWidth = 0.0f;
	private float screenHeight = 0.0f;
	
	private Dialog dialog;
	
	private FloatBuffer fogColorBuffer;
	
	private DungeonMap dungeonMap;
	
	/**
	 * The handle lists start empty, and an index into them is only valid after entries are added.
	 */
	private List<Integer> mapImages = new ArrayList<Integer>();
	
	private List<Integer> propImages = new ArrayList<Integer>();
	private List<Integer> doorImages = new ArrayList<Integer>();
	private List<Integer> dungeonSeeds = new ArrayList<Integer>();
	
	/**
	 * The renderer starts in the startup phase.
	 */
	private boolean isStartup = true;
	
	/**
	 * This is the only image handle that starts at 0 instead of -1. A check for -1 will not treat
	 * the dungeon map image as unloaded.
	 */
	private int IMAGE_DUNGEON_MAP = 0;
	/**
	 * Image and skin handles use -1 to mean "not loaded yet". Keep that value for any handle you
	 * add, so it stays distinct from real handles.
	 */
	private int IMAGE_SELECTOR = -1;
	private int IMAGE_TITLE = -1;
	private int IMAGE_MENU_MAIN = -1;
	private int IMAGE_CODE_ZOMBIE = -1;
	private int SKIN_CREATURE_CAVE_SPIDER = -1;
	private int SKIN_CREATURE_FUNGAL_BALL = -1;
	private int SKIN_CREATURE_GIANT_RAT = -1;
	private int SKIN_CREATURE_GOBLIN = -1;
	private int SKIN_CREATURE_HOBGOBLIN = -1;
	private int SKIN_CREATURE_LICH = -1;
	private int SKIN_CREATURE_MUSHROOM_MAN = -1;
	private int SKIN_CREATURE_ORC = -1;
	private int SKIN_CREATURE_SKELETON = -1;
	private int SKIN_CREATURE_UNDEAD_MAGE = -1;
	private int SKIN_CREATURE_WORG = -1;
	private int SKIN_CREATURE_WRAITH = -1;
	private int SKIN_CREATURE_ZOMBIE = -1;
	private int SKIN_CREATURE_ZOMBIE_SORCERESS = -1;
	private int SKIN_CREATURE_DREAD_KNIGHT = -1;
	private int SKIN_CREATURE_CENTAUR = -1;
	private int SKIN_CREATURE_CYCLOPS = -1;
	private int SKIN_CREATURE_HYDRA = -1;
	private int SKIN_CREATURE_GORGON = -1;
	private int SKIN_CREATURE_MINOTAUR = -1;
	private int SKIN_CREATURE_PHOENIX = -1;
	private int SKIN_CREATURE_APE = -1;
	private int SKIN_CREATURE_BARBARIAN = -1;
	private int SKIN_CREATURE_BAT = -1;
	private int SKIN_CREATURE_CAVEMAN = -1;
	private int SKIN_CREATURE_CAVEWOMAN = -1;
	private int SKIN_CREATURE_CELL = -1;
	private int SKIN_CREATURE_DOG = -1;
	private int SKIN_CREATURE_EYE = -1;
	private int SKIN_CREATURE_SHAMAN = -1;
	private int SKIN_CREATURE_HEADLESS = -1;
	private int SKIN_CREATURE_PARASITE = -1;
	private int SKIN_CREATURE_SNAKE = -1;
	private int SKIN_CREATURE_TENTACLE = -1;
	private int SKIN_CREATURE_FEEDING_TENTACLE = -1;
	private int SKIN_CREATURE_GOLEM = -1;
	private int SKIN_CREATURE_THORGRIM = -1;
	private int SKIN_CREATURE_TENTACLED_HORROR = -1;
	private int SKIN_MERCHANT_ZEBO = -1;
	/**
	 * Every model stays null until it is loaded. Code that draws a creature, merchant or NPC must
	 * not run before its model is assigned. Each model goes with the skin handle of the same name
	 * above.
	 */
	private MD2Model creatureModelCaveSpider = null;
	private MD2Model creatureModelFungalBall = null;
	private MD2Model creatureModelGiantRat = null;
	private MD2Model creatureModelGoblin = null;
	private MD2Model creatureModelHobgoblin = null;
	private MD2Model creatureModelLich = null;
	private MD2Model creatureModelMushroomMan = null;
	private MD2Model creatureModelOrc = null;
	private MD2Model creatureModelSkeleton = null;
	private MD2Model creatureModelUndeadMage = null;
	private MD2Model creatureModelWorg = null;
	private MD2Model creatureModelWraith = null;
	private MD2Model creatureModelZombie = null;
	private MD2Model creatureModelZombieSorceress = null;
	private MD2Model creatureModelDreadKnight = null;
	private MD2Model creatureModelCentaur = null;
	private MD2Model creatureModelCyclops = null;
	private MD2Model creatureModelHydra = null;
	private MD2Model creatureModelGorgon = null;
	private MD2Model creatureModelMinotaur = null;
	private MD2Model creatureModelPhoenix = null;
	private MD2Model creatureModelApe = null;
	private MD2Model creatureModelBarbarian = null;
	private MD2Model creatureModelBat = null;
	private MD2Model creatureModelCaveman = null;
	private MD2Model creatureModelCavewoman = null;
	private MD2Model creatureModelCell = null;
	private MD2Model creatureModelDog = null;
	private MD2Model creatureModelEye = null;
	private MD2Model creatureModelShaman = null;
	private MD2Model creatureModelHeadless = null;
	private MD2Model creatureModelParasite = null;
	private MD2Model creatureModelSnake = null;
	private MD2Model creatureModelTentacle = null;
	private MD2Model creatureModelFeedingTentacle = null;
	private MD2Model creatureModelGolem = null;
	private MD2Model creatureModelThorgrim = null;
	private MD2Model creatureModelTentacledHorror = null;
	private MD2Model merchantModelZebo = null;
	private MD2Model npcModelAfon = null;
	private MD2Model npcModelIncindie = null;
	private MD2Model npcModelLixo = null;
	/**
	 * The NPC skins follow the same -1 "not loaded" rule as the creature skins.
	 */
	private int SKIN_NPC_AFON = -1;
	private int SKIN_NPC_INCINDIE = -1;
	private int SKIN_NPC_LIXO = -1;
	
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
	private int IMAGE_BUTTON_CONTINUE = -1;
	private int IMAGE_BUTTON_DELETE = -1;
	private int IMAGE_BUTTON_NEW_CHARACTER = -1;
	private int IMAGE_BUTTON_NEW_GAME = -1;
	private int IMAGE_BUTTON_NEXT = -1;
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
	private int IMAGE_ITEM_ARMOR_SCALE = -1;
	private int IMAGE_ITEM_AXE_BATTLE = -1;
	private int IMAGE_ITEM_AXE_CRESCENT = -1;
	private int IMAGE_ITEM_AXE_HAND = -1;
	private int IMAGE_ITEM_BOW_LONG = -1;
	private int IMAGE_ITEM_BOW_SHORT = -1;
	private int IMAGE_ITEM_HELMET_BARBUTE = -1;
	private int IMAGE_ITEM_HELMET_CROWN = -1;
	private int IMAGE_ITEM_HELMET_LEATHER = -1;
	private int IMAGE_ITEM_HELMET_SKULLCAP = -1;
	private int IMAGE_ITEM_AMULET = -1;
	private int IMAGE_ITEM_RING = -1;
	private int IMAGE_ITEM_POTION_BLACK = -1;
	private int IMAGE_ITEM_POTION_BLUE = -1;
	private int IMAGE_ITEM_POTION_CLEAR = -1;
	private int IMAGE_ITEM_POTION_GOLD = -1;
	private int IMAGE_ITEM_POTION_GREEN = -1;
	private int IMAGE_ITEM_POTION_GREY = -1;
	private int IMAGE_ITEM_POTION_HOT_PINK = -1;
	private int IMAGE_ITEM_POTION_MAGENTA = -1;
	private int IMAGE_ITEM_POTION_ORANGE = -1;
	private int IMAGE_ITEM_POTION_RED = -1;
	private int IMAGE_ITEM_POTION_TEAL = -1;
	private int IMAGE_ITEM_POTION_VIOLET = -1;
	private int IMAGE_ITEM_POTION_WHITE = -1;
	private int IMAGE_ITEM_KEY = -1;
	private int IMAGE_ITEM_TRAPKIT = -1;
	private int IMAGE_ITEM_SHIELD_EDGED = -1;
	private int IMAGE_ITEM_SHIELD_ROUND = -1;
	private int IMAGE_ITEM_STAFF_MAGE = -1;
	private int IMAGE_ITEM_STAFF_WOOD = -1;
	private int IMAGE_ITEM_SWORD_GREAT = -1;
	private int IMAGE_ITEM_SWORD_LONG = -1;
	private int IMAGE_ITEM_SWORD_SHORT = -1;
	private int IMAGE_ITEM_COINS_SMALL = -1;
	private int IMAGE_ITEM_COINS_MEDIUM = -1;
	private int IMAGE_ITEM_COINS_LARGE = -1;
	private int IMAGE_PROP_CHEST_SILVER = -1;
	private int IMAGE_PROP_CHEST_GOLD = -1;
	private int IMAGE_PROP_COLUMN = -1;
	private int IMAGE_PROP_CANDLE2 = -1;
	private int IMAGE_PROP_SKULL_SPIKE = -1;
	private int IMAGE_PROP_FLESH_PILLAR = -1;
	private int IMAGE_DOOR_CRYPT_LARGE_LEFT = -1;
	private int IMAGE_DOOR_CRYPT_LARGE_RIGHT = -1;
	private int IMAGE_FONT = -1;
	private int IMAGE_HIT = -1;
	private int IMAGE_ATTACKED_PUNCH = -1;
	private int IMAGE_ATTACKED_SLASH = -1;
	private int IMAGE_ATTACKED_BITE = -1;
	private int IMAGE_ATTACKED_ICE = -1;
	private int IMAGE_ATTACKED_FIRE = -1;
	private int IMAGE_ATTACKED_LIGHTNING = -1;
	private int IMAGE_ATTACKED_SHADOW = -1;
	private int IMAGE_ATTACKED_DEATH = -1;
	private int IMAGE_ATTACKED_MAGIC = -1;
	private int IMAGE_ATTACKED_SMOKE = -1;
	private int IMAGE_SELF_MAGIC = -1;
	private int IMAGE_EFFECT_CIRCLE = -1;
	private int IMAGE_COMPASS = -1;
	private int IMAGE_STORY_1 = -1;
	private int IMAGE_STORY_2 = -1;
	private int IMAGE_STORY_3 = -1;
	private int IMAGE_STORY_4 = -1;
	private int IMAGE_STORY_5 = -1;
	private int IMAGE_PORTRAIT_ARCHER = -1;
	private int IMAGE_PORTRAIT_ASSASSIN = -1;
	private int IMAGE_PORTRAIT_MAGE = -1;
	private int IMAGE_PORTRAIT_WARRIOR = -1;
	private int IMAGE_PORTRAIT_ARCHER_FEMALE = -1;
	private int IMAGE_PORTRAIT_ASSASSIN_FEMALE = -1;
	private int IMAGE_PORTRAIT_MAGE_FEMALE = -1;
	private int IMAGE_PORTRAIT_WARRIOR_FEMALE = -1;
	private int IMAGE_PORTRAIT_UNKNOWN = -1;
	private int IMAGE_SKYBOX_TOP = -1;
	private int IMAGE_SKYBOX_BOTTOM = -1;
	private int IMAGE_SKYBOX_FRONT = -1;
	private int IMAGE_SKYBOX_RIGHT = -1;
	private int IMAGE_SKYBOX_BACK = -1;
	private int IMAGE_SKYBOX_LEFT = -1;
	private int IMAGE_DARKCITY_SKYBOX_TOP = -1;
	private int IMAGE_DARKCITY_SKYBOX_BOTTOM = -1;
	private int IMAGE_DARKCITY_SKYBOX_FRONT = -1;
	private int IMAGE_DARKCITY_SKYBOX_RIGHT = -1;
	private int IMAGE_DARKCITY_SKYBOX_BACK = -1;
	private int IMAGE_DARKCITY_SKYBOX_LEFT = -1;
	private int IMAGE_PORTAL_BASE = -1;
	private int IMAGE_PORTAL = -1;
	private int IMAGE_SPIKE = -1;
	
	/**
	 * The game states must have distinct values, because the state is stored as an int and
	 * compared against them. These are plain instance fields, not final, so nothing stops an
	 * assignment from changing one. Any new state needs a value that no other state uses.
	 */
	private int GAME_STATE_EXPLORE = 0;
	private int GAME_STATE_PICKUP = 1;
	private int GAME_STATE_MERCHANT = 2;
	private int GAME_STATE_TALK = 3;
	private int GAME_STATE_INTRO = 4;
	private int GAME_STATE_LOADING = 5;
	private int GAME_STATE_PAUSED = 6;
	private int GAME_STATE_LEVELUP = 7;
	private int GAME_STATE_STARTUP = 8;
	private int GAME_STATE_MAIN_MENU = 9;
	private int GAME_STATE_DEAD = 10;
	private int GAME_STATE_ENDING = 11;
	private int GAME_STATE_NPC = 12;
	private int GAME_STATE_MENU = 13;
	
	/**
	 * The menu screen numbers do not follow screen order: NEW_CHARACTER_4 is 9, after CHARACTERS
	 * at 8. A new screen should take the next unused number rather than be inserted into the
	 * middle of this run.
	 */
	private int MENU_SCREEN_MAIN = 0;
	private int MENU_SCREEN_NEW_CHARACTER_1 = 1;
	private int MENU_SCREEN_NEW_CHARACTER_2 = 2;
	private int MENU_SCREEN_NEW_CHARACTER_3 = 3;
	private int MENU_SCREEN_NEW_GAME_1 = 4;
	private int MENU_SCREEN_NEW_GAME_2 = 5;
	private int MENU_SCREEN_LOAD = 6;
	private int MENU_SCREEN_LOADING_GAME = 7;
	private int MENU_SCREEN_CHARACTERS = 8;
	private int MENU_SCREEN_NEW_CHARACTER_4 = 9;
	
	/**
	 * SHOP_NONE is 0 and means no buy or sell mode is active. BUY and SELL are the only other
	 * values.
	 */
	private int SHOP_NONE = 0;
	private int SHOP_BUY = 1;
	private int SHOP_SELL = 2;
	
	/**
	 * Game types start at 1, so no game type has the value 0.
	 */
	private int GAME_TYPE_CASUAL = 1;
	private int GAME_TYPE_NORMAL = 2;
	private int GAME_TYPE_HARDCORE = 3;
	private int GAME_TYPE_NIGHTMARE = 4;
	
	/**
	 * This is the number of dungeon levels, fixed at 29 here.
	 */
	private int DUNGEON_LEVELS = 29;
	
	/**
	 * The view types start at 1, so 0 is not a valid view type.
	 */
	private int VIEW_TYPE_SQUARE = 1;
	private int VIEW_TYPE_DIAMOND = 2;
	
	/**
	 * This flag is false until the textures are loaded. Handles that are still -1 should not be
	 * bound while it is false.
	 */
	private boolean isTexturesLoaded = false;
	private boolean isNewPlayer = false;
	
	/**
	 * The level text starts as an empty string rather than null.
	 */
	private String levelText = "";
	
	/**
	 * All selections start as null, meaning nothing is selected. Check for null before using any
	 * of them.
	 */
	private Creature selectedCreature = null;
	private Door bashedDoor = null;
	private Merchant selectedMerchant = null;
	private NonPlayingCharacter selectedNonPlayingCharacter = null;
	private Item selectedItem = null;
	private Item selectedInventoryItem = null;
	private Item pickedInventoryItem = null;
	
	/**
	 * Each list starts empty, never null, so it can be iterated at once without a null check.
	 */
	private List<Creature> creatures = new ArrayList<Creature>();
	private List<Trap> traps = new ArrayList<Trap>();
	private List<Merchant> merchants = new ArrayList<Merchant>();
	private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<NonPlayingCharacter>();
	private List<Item> items = new ArrayList<Item>();
	private List<Prop> props = new ArrayList<Prop>();
	private List<Prop> columns = new ArrayList<Prop>();
	private List<Door> doors = new ArrayList<Door>();
	private List<String> stories = new ArrayList<String>();
	private List<PlayerData> playerListing = new ArrayList<PlayerData>();
	private List<String> gameListing = new ArrayList<String>();
	private List<String> playerNamesList = new ArrayList<String>();
	private List<String> endingText = new ArrayList<String>();
	
	/**
	 * Both arrays have exactly 32 slots, and each slot stays null until it is assigned. A skill
	 * index must lie between 0 and 31.
	 */
	private String[] skillNames = new String[32];
	private String[] skillDescriptions = new String[32];
	
	/**
	 * These helpers are created along with the renderer, so they are never null.
	 */
	private Messages messages = new Messages();
	
	private EffectPanel buffPanel = new EffectPanel();
	private ParticleHit particleHit = new ParticleHit();
	private ParticleBash particleBash = new ParticleBash();
	private ParticleExplode particleExplode = new ParticleExplode();
	
	private SpellEffect spellEffect = new SpellEffect();
	private SpellEffectSelf spellEffectSelf = new SpellEffectSelf();
	
	private ParticleAttacked particleAttacked = new ParticleAttacked();
	
	/**
	 * A value of -1 means no big door is assigned to that side. Check for -1 before using either
	 * index to look up an element.
	 */
	private int bigDoorLeftIndex = -1;
	private int bigDoorRightIndex = -1;
	
	/**
	 * Together with bigDoorOffset, this records whether the big doors are open and how far they
	 * have moved. The offset starts at 0.0.
	 */
	private boolean isBigDoorOpen = false;
	
	private float bigDoorOffset = 0.0f;
	
	/**
	 * Both objects are obtained once, when the renderer is constructed. This renderer always uses
	 * the same configuration and random source, even if others are created later.
	 */
	private GameConfiguration gameConfiguration = GameConfiguration.getConfiguration();
	private Random rand = StaticRandom.getRandom();
	
	/**
	 * This is the starting view length, 3.
	 */
	int viewLength = 3;
	/**
	 * This initializer reads VIEW_TYPE_SQUARE, so it only gets 1 because that field is declared
	 * above. Java runs instance initializers in declaration order, so moving VIEW_TYPE_SQUARE
	 * below this line would leave viewType at 0, which matches neither view type.
	 */
	int viewType = VIEW_TYPE_SQUARE;
}
