package com.ellalor.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Environment;
import android.util.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// Renderer state: dialog, map and buffer references, texture, skin and model handles
// (-1 until loaded), game, menu and shop state constants, and the lists of creatures,
// items and doors.
public class GameRenderer implements GLSurfaceView.Renderer {
	
	// handle to OpenGL context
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

	// Dialog holder
	// Dialog presentation
    // variables
	// dialog and map
	private Dialog dialog;

	private FloatBuffer fogColorBuffer;

    // adventure attributes
	//A level map.
	// The map layout.
	// Dungeon map to use
    private DungeonMap dungeonMap                 = null;

	// Image buffers.
	// Textures
	// Image and texture handles
	// Map, prop and door textures
	/**
	 * The handle lists start empty, and an index into them is only valid after entries are added.
	 */
    /**
     * These hold texture handles in load order. mapImages indices 0 to 6 are tied to the tile
     * roles set up in generateStart.
     */
	private List<Integer> mapImages = new ArrayList<Integer>();

	private List<Integer> propImages = new ArrayList<Integer>();

	// Door image buffers.
	private List<Integer> doorImages = new ArrayList<Integer>();
	private List<Integer> dungeonSeeds = new ArrayList<Integer>();

	// game state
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

  /**
   * -1 is the "not loaded" marker that every "< 0" check in loadGameTextures tests for. A new
   * image field needs the same -1 start, or its load step will be skipped.
   */
	private int IMAGE_TITLE = -1;

    // ---- Constants ----
	private int IMAGE_MENU_MAIN = -1;
	private int IMAGE_CODE_ZOMBIE = -1;

    /**
     * Texture handles start at -1, meaning not loaded yet. The lookup methods hand back -1 both
     * for an unloaded handle and for an unknown type code, so callers cannot tell those two cases
     * apart.
     */
	private int SKIN_CREATURE_CAVE_SPIDER = -1;
	private int SKIN_CREATURE_FUNGAL_BALL = -1;

    /**
     * -1 marks a skin texture that has not been loaded yet.
     */
	private int SKIN_CREATURE_GIANT_RAT = -1;
	private int SKIN_CREATURE_GOBLIN = -1;
	private int SKIN_CREATURE_HOBGOBLIN = -1;

	// Creature textures
	private int SKIN_CREATURE_LICH = -1;
	private int SKIN_CREATURE_MUSHROOM_MAN = -1;
	private int SKIN_CREATURE_ORC = -1;

	// Skeleton skin texture.
	private int SKIN_CREATURE_SKELETON = -1;

	// Undead mage skin texture.
	private int SKIN_CREATURE_UNDEAD_MAGE = -1;
	private int SKIN_CREATURE_WORG = -1;

	// Wraith skin texture.
	private int SKIN_CREATURE_WRAITH = -1;
	private int SKIN_CREATURE_ZOMBIE = -1;
	private int SKIN_CREATURE_ZOMBIE_SORCERESS = -1;
	private int SKIN_CREATURE_DREAD_KNIGHT = -1;
	private int SKIN_CREATURE_CENTAUR = -1;
	private int SKIN_CREATURE_CYCLOPS = -1;
	private int SKIN_CREATURE_HYDRA = -1;

	// DEADLY DUNGEONS SKIN TEXTURES //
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

    // Creature Models
	/**
	 * Every model stays null until it is loaded. Code that draws a creature, merchant or NPC must
	 * not run before its model is assigned. Each model goes with the skin handle of the same name
	 * above.
	 */
    /**
     * A null model is either not loaded or released by one of the unload methods, and is loaded
     * again on demand.
     */
	private MD2Model creatureModelCaveSpider = null;
	private MD2Model creatureModelFungalBall = null;
	private MD2Model creatureModelGiantRat = null;
	private MD2Model creatureModelGoblin = null;
	private MD2Model creatureModelHobgoblin = null;

	// Creature models
	private MD2Model creatureModelLich = null;
	private MD2Model creatureModelMushroomMan = null;
	private MD2Model creatureModelOrc = null;

	// Creature models, loaded only when not yet present.
	// MD2 models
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

	// DEADLY DUNGEONS ENTITY MODELS //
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

	// for image buttons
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

	// Icon images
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

    /**
     * The skill type code for each icon is set by the switch in getSkillTexture, not by the order
     * of these fields. IMAGE_SKILL_EMPTY is what a skill code of -1 maps to, which is an empty
     * slot.
     */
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

    // Textures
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

	// Prop's column image buffer.
	// Props
	private int IMAGE_PROP_COLUMN = -1;

	// Other textures
	private int IMAGE_PROP_CANDLE2 = -1;
	private int IMAGE_PROP_SKULL_SPIKE = -1;

	// Other textures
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

    // Game States
	/**
	 * The game states must have distinct values, because the state is stored as an int and
	 * compared against them. These are plain instance fields, not final, so nothing stops an
	 * assignment from changing one. Any new state needs a value that no other state uses.
	 */
	/**
	 * The state and type codes are plain ints rather than constants. They seed the program-state
	 * fields further down, so changing one changes those defaults.
	 */
    /**
     * Game state codes. The values are not contiguous, so compare them only by equality, never by
     * range or order.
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

    // Menu screens
	/**
	 * The menu screen numbers do not follow screen order: NEW_CHARACTER_4 is 9, after CHARACTERS
	 * at 8. A new screen should take the next unused number rather than be inserted into the
	 * middle of this run.
	 */
    /**
     * Menu screen codes, used only while currentGameState is GAME_STATE_MAIN_MENU. The numeric
     * order does not follow the order the screens appear in.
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

    // GUI selection modes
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

    // Number of dungeon levels
	/**
	 * This is the number of dungeon levels, fixed at 29 here.
	 */
    /**
     * Number of per-level seeds added to dungeonSeeds when a new game starts with an existing
     * character.
     */
	private int DUNGEON_LEVELS = 29;

	//*************************************************************************
	/**
	 * The view types start at 1, so 0 is not a valid view type.
	 */
    /**
     * These view-type codes are compared against viewType to choose between the square and diamond
     * vertex buffer builders.
     */
	private int VIEW_TYPE_SQUARE = 1;
	private int VIEW_TYPE_DIAMOND = 2;

	/**
	 * This flag is false until the textures are loaded. Handles that are still -1 should not be
	 * bound while it is false.
	 */
	private boolean isTexturesLoaded = false;

    // State variables
	private boolean isNewPlayer = false;

	/**
	 * The level text starts as an empty string rather than null.
	 */
	private String levelText = "";

	// creature selected
	/**
	 * All selections start as null, meaning nothing is selected. Check for null before using any
	 * of them.
	 */
    /**
     * The current target; it is kept between attacks and is replaced when it leaves view or is
     * blocked.
     */
	private Creature selectedCreature = null;

    /**
     * The door last hit by a bash, set even when the bash does not break it.
     */
	private Door bashedDoor = null;
	private Merchant selectedMerchant = null;
	private NonPlayingCharacter selectedNonPlayingCharacter = null;
	private Item selectedItem = null;
	private Item selectedInventoryItem = null;
	private Item pickedInventoryItem = null;

	// Collection of creatures for the level.
	// Entities
	// Lists of objects to be drawn at various times
	// DEADLY DUNGEONS ENTITY LISTS //
	// dungeon levels
	// --------------------------------------------------------------------------------
	/**
	 * Each list starts empty, never null, so it can be iterated at once without a null check.
	 */
    /**
     * The list starts empty and is never null at construction, but alertCreature still guards
     * against null.
     */
	private List<Creature> creatures = new ArrayList<Creature>();

    // property objects
	// Collection of traps for the level.
	private List<Trap> traps = new ArrayList<Trap>();

	// Collection of merchants for the level.
	private List<Merchant> merchants = new ArrayList<Merchant>();

	// Collection of NPCs for the level.
	private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<NonPlayingCharacter>();

	// Collection of items for the level.
	private List<Item> items = new ArrayList<Item>();

	// Collection of props for the level.
	private List<Prop> props = new ArrayList<Prop>();
	private List<Prop> columns = new ArrayList<Prop>();

	// Collection of doors for the level.
	private List<Door> doors = new ArrayList<Door>();
	private List<String> stories = new ArrayList<String>();
	private List<PlayerData> playerListing = new ArrayList<PlayerData>();
	private List<String> gameListing = new ArrayList<String>();
	private List<String> playerNamesList = new ArrayList<String>();
	private List<String> endingText = new ArrayList<String>();

	// skill and item names
	// --------------------------------------------------------------------------------
	/**
	 * Both arrays have exactly 32 slots, and each slot stays null until it is assigned. A skill
	 * index must lie between 0 and 31.
	 */
	/**
	 * Both arrays are indexed by the same skill id, 0–31, and are filled in pairs in the
	 * constructor.
	 */
	private String[] skillNames = new String[32];
	private String[] skillDescriptions = new String[32];

	/**
	 * These helpers are created along with the renderer, so they are never null.
	 */
	private Messages messages = new Messages();

	private EffectPanel buffPanel = new EffectPanel();

    // particle objects
	private ParticleHit particleHit = new ParticleHit();
	private ParticleBash particleBash = new ParticleBash();
	private ParticleExplode particleExplode = new ParticleExplode();

	private SpellEffect spellEffect = new SpellEffect();
	private SpellEffectSelf spellEffectSelf = new SpellEffectSelf();

	private ParticleAttacked particleAttacked = new ParticleAttacked();

	//Data for the doors into the final room.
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

    // misc objects
	// Random
	// Random number generator
    //Random
    /**
     * Uses the shared generator, so all placement and type picks draw from one sequence.
     */
	private Random rand = StaticRandom.getRandom();

	/**
	 * This is the starting view length, 3.
	 */
    /**
     * This is the view radius in cells that is passed to the vertex buffer builders.
     * generateDungeonLevel overwrites it with 4 or 6.
     */
	int viewLength = 3;

	/**
	 * This initializer reads VIEW_TYPE_SQUARE, so it only gets 1 because that field is declared
	 * above. Java runs instance initializers in declaration order, so moving VIEW_TYPE_SQUARE
	 * below this line would leave viewType at 0, which matches neither view type.
	 */
	int viewType = VIEW_TYPE_SQUARE;

	/**
	 * piover180 and DEG_TO_RAD hold the same value: multiply by either to turn degrees into
	 * radians. RAD_TO_DEG does the reverse, so 90° × DEG_TO_RAD ≈ 1.5708.
	 */
	private final float piover180 = (float) (Math.PI / 180.0f);
    private final float RAD_TO_DEG = (float)( 180.0f / Math.PI);
	private final float DEG_TO_RAD = (float)( Math.PI / 180.0f);

    // Player's absolute position and rotation
	private Vertex directionVector = new Vertex();

    // Compass
	/** Player's absolute heading */ private float heading = 0.5f;

    // camera attributes
    /** Player's absolute X position */ private float xpos = 3.5f;
    /** Player's absolute Z position */ private float zpos = 3.5f;
	/** Player's relative Y position */ private float ypos = 0.0f;

	// miscellaneous values
	/** Player's absolute Y rotation */ private float yrot = 0.0f;
	private float dxpos = 0.0f;
	private float dzpos = 0.0f;
	private float dyrot = 0.0f;
	private float mdxpos = 0.0f;
	private float mdzpos = 0.0f;
	private float lookupdown = 10.0f;
	private float oldX = 0.0f;
	private float oldY = 0.0f;
	private float targetScale = 3.0f;
	private float targetScaleChange = 0.05f;

    /**
     * Extra spin in degrees used only by renderQuadRotating, where it is scaled per call.
     */
	private float targetRotate = 0.0f;
	private float targetRotateChange = 0.1f;
	private float inventoryOffsetVelocity = 0.0f;
	private float inventoryOffset = 0.0f;
	private float shopOffsetVelocity = 0.0f;
	private float shopOffset = 0.0f;
	private float pickedItemX = 0.0f;
	private float pickedItemY = 0.0f;
	private float scrollOffsetY = 0.0f;

    // timer
	private long previousTime = 0L;
	private long deadStartTime = 0L;
	private long endingStartTime = 0L;

	/**
	 * This is the fixed simulation step in milliseconds: 20 ms works out to 50 steps per second.
	 */
	private long timeStep = 20L;
	private long steps = 0L;
	private long touchDownTime = 0L;
	private long currentTapTime = 0L;
	private long lastTapTime = 0L;
	private long introStartTime = 0L;
	private long gameStartTime = 0L;
	private float lastTapX = 0.0f;
	private float lastTapY = 0.0f;

	// Program States
	private int currentGameState = GAME_STATE_STARTUP;
	private int pausedGameState = GAME_STATE_PAUSED;
	private int continueGameState = GAME_STATE_EXPLORE;
	private int menuScreen = MENU_SCREEN_MAIN;
	private int gameType = GAME_TYPE_CASUAL;
	private int currentDungeonLevel = 0;
	private long currentDungeonSeed = 0L;
	private int startLevel = 1;
	private int maxDungeonLevel = 0;
	private int transitionLevel = 0;
	private int shopSelectionType = 0;
	private int levelUpPage = 1;
	private int levelUpIndex = 0;

	/**
	 * A value of -1 means that nothing is selected on the level-up page.
	 */
	private int levelUpSelected = -1;

    // Level-up state
	private int strengthIncrease = 0;
	private int enduranceIncrease = 0;
	private int agilityIncrease = 0;
	private int magicIncrease = 0;
	private int selectedListIndex = 0;
	private int noKeys = 0;

	// Story Line Booleans
    //Various story booleans.
    //
    // spoken text flags
    //
	private boolean speechZeboStart = true;
	private boolean speechCavernScoutAlert = true;
	private boolean speechCavernGrimloc = true;
	private boolean speechCavernCaveinInfo = true;
	private boolean speechZeboCavern = true;
	private boolean speechTempleEntranceInfo = true;

	// Temple dungeon state
	private boolean speechTempleMarius = true;
	private boolean speechZeboTemple = true;

	// Speech triggers
	private boolean speechCryptArchelaus = true;
	private boolean speechZeboGodRealm = true;
	private boolean speechGodVoice = true;
	private boolean speechGodsSpeech = true;
	private boolean speechGorgonThreat = true;
	private boolean speechAfonInfo1 = true;
	private boolean speechAfonInfo2 = true;
	private boolean speechAfonInfo3 = true;
	private boolean speechAfonInfo4 = true;
	private boolean speechMedusa = true;
	private boolean speechTheGuardian = true;
	private boolean speechZeboGuardian = true;
	private boolean speechThorgrim = true;
	private boolean speechZeboDarkCity = true;
	private boolean speechFinalBattle1 = true;
	private boolean speechFinalBattle2 = true;

    // Special level boolean for quests.
    // 
    // boss death flags
    //
	private boolean isGrimlocDead = false;
	private boolean isGatekeeperDead = false;

    //Special level booleans
	private boolean isHereticDead = false;
	private boolean isMariusGaenDead = false;
	private boolean isEvangelinDead = false;
	private boolean isArchelausDead = false;
	private boolean isMedusaDead = false;
	private boolean isTheGuardianDead = false;
	private boolean isThorgrimDead = false;
	private boolean isBloodClotDead = false;
	private boolean isTentacledHorrorDead = false;

	// Program Booleans
	private boolean isRendering = true;
	private boolean isTouchDown = false;
	private boolean isShowFullMap = false;
	private boolean isShowInventory = false;
	private boolean isShowShop = false;
	private boolean isLevelTransition = false;
	private boolean isLoadingScreen = false;
	private boolean isRenderingIntro = false;
	private boolean isRenderingEnding = false;
	private boolean isStartIntro = false;
	private boolean isStartLoading = false;
	private boolean isRenderingStartup = false;
	private boolean isRenderingLoadingScreen = false;

	// Music and sounds
	// Music:
	private boolean isMusicPlaying = true;
	private boolean isSoundPlaying = true;
	private boolean isVerbose = false;
	private boolean isRightHanded = true;
	private boolean isPortal = false;
	private boolean isTrap = false;
	private boolean isFinalBattleSequenceOver = false;

	// Misc
	private final float TOUCH_SCALE = 0.8f;

	// Blit() vertices/indices
    /**
     * Scratch copies written on each call and then copied into the direct buffers. Contents never
     * carry over between calls.
     */
	short[] blitIndices = new short[4];

	/**
	 * 12 floats hold the four corners of a quad as x, y, z, which fits in the 48-byte direct
	 * buffer set up in the constructor. blitTextureCoords holds the four matching (u, v) pairs, 8
	 * floats in all.
	 */
	float[] blitCoords = new float[12];
	float[] blitTextureCoords = new float[8];

	// DrawTriangle() vertices/indices
    /**
     * drawTriangle writes 3 indices and 9 coordinates here, so these must be at least that long.
     */
	short[] triIndices = new short[3];

	/**
	 * 9 floats hold three vertices as x, y, z.
	 */
	float[] triCoords = new float[9];

	// Audio
    // sound objects
	//Sounds
	// Sound effects
	// Sounds:
    // sounds
	DungeonSounds sounds = null;

	// Music player
	// Music:
	MediaPlayer mediaPlayer = null;
	MediaPlayer merchantPlayer = null;

	// Static Strings
	private String locationCaverns = "";
	private String locationTemple = "";
	private String locationCrypt = "";
	private String locationGodRealm = "";
	private String locationDarkCity = "";
	private String locationCreature = "";
	private String locationLevel = "";
	private String npcZebo = "";
	private String npcGrimlocBlackfist = "";
	private String npcTheHeretic = "";
	private String npcTheGatekeeper = "";

    //
    // boss names
    //
	private String npcLordMariusGaen = "";
	private String npcLadyEvangelin = "";
	private String npcRoyalMage = "";
	private String npcRoyalGuard = "";
	private String npcNobleman = "";

	// NPC names
	private String npcArchelaus = "";
	private String npcAfon = "";
	private String npcIncindie, npcLixo;

    // player
    // Game entities
    /** The player */
    private Player player;
    private Player tempPlayer;

	boolean isSelectOnTouchUp = false;
    private String menuPlayerName = "";
    private int menuPortrait = 0;
    private boolean menuIsContinue = false;
    private int menuStrengthIncrease = 0;
    private int menuEnduranceIncrease = 0;
    private int menuAgilityIncrease = 0;
    private int menuMagicIncrease = 0;

    /**
     * Points left to spend on new-character stats. The four menu*Increase values plus this always
     * total 30, because every plus or minus moves exactly one point between them.
     */
    private int menuStatPoints = 30;
    private String menuItem1, menuItem2, menuItem3, menuItem4, menuItem5, menuItem6, menuItem7, menuItem8, menuItem9;
    private String menuItem4True, menuItem4False, menuItem5True, menuItem5False;
    private String menuItem6True, menuItem6False, menuItem9True, menuItem9False;

    private String doorLocked, doorBlocked, doorStuck;

    // messages for actions
    private String actionAlertCreatures;
    private String gameKnockdown, gameGetUp, gamePaused, gameSaved, gameDead, gameLoadSave, gameQuit;

	// Parent reference
	// Context:
	private Context context;
	private String trapkitDisable;
	private String trapkitBreak;

    //Strings
	private String doorLock;
	private String doorUnlock;
	private String doorKeyBreak;
    private boolean IS_DEMO_BUILD;
    private int MAX_DEMO_LEVEL;
    boolean isSkyboxEnabled = false;

	private String npcMedusa, npcTheGuardian;
	private String npcThorgrim;

    private String npcBloodClot;

	// Bosses:
	private String npcTentacledHorror;

	float[] fontCoords;
	private float[] hFlip, vFlip, leftRotate, rightRotate;

	private String statLevel;

    // Stat name strings 
	private String statCurrency;
	private String statHP;
	private String statMP;
	private String statAC;
	private String statSTR;
	private String statEND;
	private String statAGI;
	private String statMAG;
	private String statXP;

    /**
     * Shared by every draw method below. It must hold at least 4 shorts, and the float buffers at
     * least 12 vertex and 8 texture values. Otherwise the puts throw BufferOverflowException.
     */
    ShortBuffer blitIndexBuffer;
    FloatBuffer blitVertexBuffer;
    FloatBuffer blitTextureBuffer;
  	private String statRestoreHitpoints;
  	private String statRestoreMana;
  	private String statDamage;
  	private String statArmor;
  	private String statHitpoints;
  	private String statMana;
  	private String statStrength;
  	private String statEndurance;
  	private String statAgility;
  	private String statMagic;
	private String statMagicResist;
	private int fogFilter;								// Which fog filter to use?
	private int fogMode[];								// Fog modes to cycle though
	private float fogColor[];							// Fog color

    // UI strings
    private String uiChooseYourStats;
    private String uiStrength;
    private String uiStrengthInfo;
    private String uiEndurance;
    private String uiEnduranceInfo;
    private String uiAgility;
    private String uiAgilityInfo;
    private String uiMagic;
    private String uiMagicInfo;
    private String uiPoints;
    private String uiSkip;
    private String uiChooseAPortrait, uiTouchToResume, uiCopyright, uiClear, uiDelete, uiBack, uiNext, uiDone;
    private String uiMenuNewCharacter, uiMenuNewGame, uiMenuLoadGame, uiMenuExit, uiMenuCharacters;
    private String uiEnterYourName, uiNewGame, uiLoadGame, uiLoading, uiChooseYourDifficulty;
    private String uiDifficultyCasual, uiDifficultyCasualDesc, uiDifficultyNormal, uiDifficultyNormalDesc;
    private String uiDifficultyHardcore, uiDifficultyHardcoreDesc, uiDifficultyNightmare, uiDifficultyNightmareDesc;
    float[] compassCoords;

	// UI Texts
	private String uiChooseYourAbilities;

    // Serialized Data
    GlobalData globalData = new GlobalData();
    LevelData levelData = new LevelData();
    PlayerData playerData = new PlayerData();

    //
    // user interface value placeholders
    //
    private String uiLvl;
    private String uiDLvl;


	/**
	 * width and height are stored as the screen size. The direct buffers, the text, the player and
	 * the sound wrapper are all built here, so constructing this object calls context.getString
	 * many times and allocates native memory.
	 */
	public GameRenderer(Context context, float width, float height) {
		// Default values of the remaining strings and settings
		npcIncindie = "";
		npcLixo = "";
		npcMedusa = "";
		npcTheGuardian = "";
		npcThorgrim = "";
		npcBloodClot = "";
		npcTentacledHorror = "";
		statLevel = "";
		statCurrency = "";
		statHP = "";
		statMP = "";
		statAC = "";
		statSTR = "";
		statEND = "";
		statAGI = "";
		statMAG = "";
		statXP = "";
		statRestoreHitpoints = "";
		statRestoreMana = "";
		statDamage = "";
		statArmor = "";
		statHitpoints = "";
		statMana = "";
		statStrength = "";
		statEndurance = "";
		statAgility = "";
		statMagic = "";
		statMagicResist = "";
		uiSkip = "";
		uiChooseAPortrait = "";
		uiChooseYourStats = "";
		uiStrength = "";
		uiStrengthInfo = "";
		uiEndurance = "";
		uiEnduranceInfo = "";
		uiAgility = "";
		uiAgilityInfo = "";
		uiMagic = "";
		uiMagicInfo = "";
		uiPoints = "";
		uiChooseYourAbilities = "";
		uiLvl = "";
		uiDLvl = "";
		uiTouchToResume = "";
		uiMenuNewCharacter = "";
		uiMenuNewGame = "";
		uiMenuLoadGame = "";
		uiMenuExit = "";
		uiMenuCharacters = "";
		uiCopyright = "";
		uiClear = "";
		uiDelete = "";
		uiBack = "";
		uiNext = "";
		uiDone = "";
		uiEnterYourName = "";
		uiNewGame = "";
		uiLoadGame = "";
		uiLoading = "";
		uiChooseYourDifficulty = "";
		uiDifficultyCasual = "";
		uiDifficultyCasualDesc = "";
		uiDifficultyNormal = "";
		uiDifficultyNormalDesc = "";
		uiDifficultyHardcore = "";
		uiDifficultyHardcoreDesc = "";
		uiDifficultyNightmare = "";
		uiDifficultyNightmareDesc = "";
		gameKnockdown = "";
		gameGetUp = "";
		gamePaused = "";
		gameSaved = "";
		gameDead = "";
		gameLoadSave = "";
		gameQuit = "";
		doorLocked = "";
		doorLock = "";
		doorUnlock = "";
		doorBlocked = "";
		doorStuck = "";
		doorKeyBreak = "";
		trapkitDisable = "";
		trapkitBreak = "";
		menuItem1 = "";
		menuItem2 = "";
		menuItem3 = "";
		menuItem4 = "";
		menuItem5 = "";
		menuItem6 = "";
		menuItem7 = "";
		menuItem8 = "";
		menuItem9 = "";
		menuItem4True = "";
		menuItem4False = "";
		menuItem5True = "";
		menuItem5False = "";
		menuItem6True = "";
		menuItem6False = "";
		menuItem9True = "";
		menuItem9False = "";
		actionAlertCreatures = "";
		IS_DEMO_BUILD = false;
		MAX_DEMO_LEVEL = 5;
		fogFilter = 0;
		// These are three OpenGL fog mode constants: 2048 = GL_EXP, 2049 = GL_EXP2, 9729 =
		// GL_LINEAR. fogFilter (starting at 0) selects one of the three, so it must stay in the
		// range 0–2.
		fogMode = new int[]{2048, 2049, 9729};
		// The fog is opaque black (RGBA 0, 0, 0, 1).
		fogColor = new float[]{0.0f, 0.0f, 0.0f, 1.0f};
		fontCoords = new float[8];
		// These are alternative texture-coordinate sets for a quad, with four (u, v) pairs each,
		// the same layout as blitTextureCoords. hFlip and vFlip mirror the texture. leftRotate and
		// rightRotate turn it by a quarter turn.
		hFlip = new float[]{1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f};
		vFlip = new float[]{0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f};
		leftRotate = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
		rightRotate = new float[]{0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f};
		// compassCoords starts as all zeros and is expected to be filled in before it is used.
		compassCoords = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};

		this.context = context;
		this.screenWidth = width;
		this.screenHeight = height;

		// Create the Blit vertices
		ByteBuffer buffer = ByteBuffer.allocateDirect(6 * 2 * 4);
		// Direct buffers handed to OpenGL must use the device's native byte order. Without this,
		// the buffer keeps Java's default big-endian order, and the vertex data would be misread
		// on little-endian hardware.
		buffer.order(ByteOrder.nativeOrder());
		blitVertexBuffer = buffer.asFloatBuffer();
		// Create the Blit texture coordinates
		buffer = ByteBuffer.allocateDirect(8 * 4);
		buffer.order(ByteOrder.nativeOrder());
		blitTextureBuffer = buffer.asFloatBuffer();
		// Create the Blit indices
		buffer = ByteBuffer.allocateDirect(4 * 2);
		buffer.order(ByteOrder.nativeOrder());
		blitIndexBuffer = buffer.asShortBuffer();

		// Load our stored game text
		StaticStrings.load(context);

		// Every stat of the starting player is set to 20. tempPlayer below gets 1 for each stat
		// and serves as a separate scratch character, so changes to one must not be assumed to
		// reach the other.
		this.player = Player.createPlayer("Jacob", 1, 20, 20, 20, 20);

		this.tempPlayer = Player.createPlayer("Temp", 1, 1, 1, 1, 1);
		// Only the main player is placed at the origin; tempPlayer keeps whatever position
		// createPlayer gives it.
		this.player.setPosition(0, 0);

		// This runs after StaticStrings.load(context), so any text it draws on is already loaded.
		reloadStoryText();

		// The skill index is the slot in both skillNames and skillDescriptions, and the two arrays
		// must stay paired entry for entry. Both arrays hold exactly 32 entries, so all of slots
		// 0–31 are filled here. Adding a skill means enlarging both arrays.
		skillNames[0] = context.getString(R.string.skill_staff);
		skillDescriptions[0] = context.getString(R.string.skill_staff_info);
		skillNames[1] = context.getString(R.string.skill_sword);
		skillDescriptions[1] = context.getString(R.string.skill_sword_info);
		skillNames[2] = context.getString(R.string.skill_axe);
		skillDescriptions[2] = context.getString(R.string.skill_axe_info);
		skillNames[3] = context.getString(R.string.skill_bow);
		skillDescriptions[3] = context.getString(R.string.skill_bow_info);
		skillNames[4] = context.getString(R.string.skill_cloth);
		skillDescriptions[4] = context.getString(R.string.skill_cloth_info);
		skillNames[5] = context.getString(R.string.skill_leather);
		skillDescriptions[5] = context.getString(R.string.skill_leather_info);
		skillNames[6] = context.getString(R.string.skill_scale);
		skillDescriptions[6] = context.getString(R.string.skill_scale_info);
		skillNames[7] = context.getString(R.string.skill_plate);
		skillDescriptions[7] = context.getString(R.string.skill_plate_info);
		skillNames[8] = context.getString(R.string.skill_berserk);
		skillDescriptions[8] = context.getString(R.string.skill_berserk_info);
		skillNames[9] = context.getString(R.string.skill_holy_strike);
		skillDescriptions[9] = context.getString(R.string.skill_holy_strike_info);
		skillNames[10] = context.getString(R.string.skill_multi_shot);
		skillDescriptions[10] = context.getString(R.string.skill_multi_shot_info);
		skillNames[11] = context.getString(R.string.skill_shield_wall);
		skillDescriptions[11] = context.getString(R.string.skill_shield_wall_info);
		skillNames[12] = context.getString(R.string.skill_health_potion);
		skillDescriptions[12] = context.getString(R.string.skill_health_potion_info);
		skillNames[13] = context.getString(R.string.skill_mana_potion);
		skillDescriptions[13] = context.getString(R.string.skill_mana_potion_info);
		skillNames[14] = context.getString(R.string.skill_health_regen);
		skillDescriptions[14] = context.getString(R.string.skill_health_regen_info);
		skillNames[15] = context.getString(R.string.skill_mana_regen);
		skillDescriptions[15] = context.getString(R.string.skill_mana_regen_info);
		skillNames[16] = context.getString(R.string.skill_lay_hands);
		skillDescriptions[16] = context.getString(R.string.skill_lay_hands_info);
		skillNames[17] = context.getString(R.string.skill_mend_wounds);
		skillDescriptions[17] = context.getString(R.string.skill_mend_wounds_info);
		skillNames[18] = context.getString(R.string.skill_growth);
		skillDescriptions[18] = context.getString(R.string.skill_growth_info);
		skillNames[19] = context.getString(R.string.skill_miracle);
		skillDescriptions[19] = context.getString(R.string.skill_miracle_info);
		skillNames[20] = context.getString(R.string.skill_fire_arrow);
		skillDescriptions[20] = context.getString(R.string.skill_fire_arrow_info);
		skillNames[21] = context.getString(R.string.skill_fireball);
		skillDescriptions[21] = context.getString(R.string.skill_fireball_info);
		skillNames[22] = context.getString(R.string.skill_circle_of_flame);
		skillDescriptions[22] = context.getString(R.string.skill_circle_of_flame_info);
		skillNames[23] = context.getString(R.string.skill_blast);
		skillDescriptions[23] = context.getString(R.string.skill_blast_info);
		skillNames[24] = context.getString(R.string.skill_ice_bolt);
		skillDescriptions[24] = context.getString(R.string.skill_ice_bolt_info);
		skillNames[25] = context.getString(R.string.skill_blizzard);
		skillDescriptions[25] = context.getString(R.string.skill_blizzard_info);
		skillNames[26] = context.getString(R.string.skill_frozen_armor);
		skillDescriptions[26] = context.getString(R.string.skill_frozen_armor_info);
		skillNames[27] = context.getString(R.string.skill_frost);
		skillDescriptions[27] = context.getString(R.string.skill_frost_info);
		skillNames[28] = context.getString(R.string.skill_lightning_arc);
		skillDescriptions[28] = context.getString(R.string.skill_lightning_arc_info);
		skillNames[29] = context.getString(R.string.skill_electrocute);
		skillDescriptions[29] = context.getString(R.string.skill_electrocute_info);
		skillNames[30] = context.getString(R.string.skill_charge);
		skillDescriptions[30] = context.getString(R.string.skill_charge_info);
		skillNames[31] = context.getString(R.string.skill_overload);
		skillDescriptions[31] = context.getString(R.string.skill_overload_info);

		locationCaverns = context.getString(R.string.location_caverns);
		locationTemple = context.getString(R.string.location_temple);
		locationCrypt = context.getString(R.string.location_crypt);
		locationGodRealm = context.getString(R.string.location_god_realm);
		locationDarkCity = context.getString(R.string.location_dark_city);
		locationCreature = context.getString(R.string.location_creature);
		locationLevel = context.getString(R.string.location_level);
		npcZebo = context.getString(R.string.npc_zebo);
		npcGrimlocBlackfist = context.getString(R.string.npc_grimloc_blackfist);
		npcTheHeretic = context.getString(R.string.npc_the_heretic);
		npcTheGatekeeper = context.getString(R.string.npc_the_gatekeeper);
		npcLordMariusGaen = context.getString(R.string.npc_lord_marius_gaen);
		npcLadyEvangelin = context.getString(R.string.npc_lady_evangelin);
		npcRoyalMage = context.getString(R.string.npc_royal_mage);
		npcRoyalGuard = context.getString(R.string.npc_royal_guard);
		npcNobleman = context.getString(R.string.npc_nobleman);
		npcArchelaus = context.getString(R.string.npc_archelaus);
		npcAfon = context.getString(R.string.npc_afon);
		npcIncindie = context.getString(R.string.npc_incindie);
		npcLixo = context.getString(R.string.npc_lixo);
		npcMedusa = context.getString(R.string.npc_medusa);
		npcTheGuardian = context.getString(R.string.npc_the_guardian);
		npcThorgrim = context.getString(R.string.npc_thorgrim);
		npcBloodClot = context.getString(R.string.npc_blood_clot);
		npcTentacledHorror = context.getString(R.string.npc_tentacled_horror);
		statLevel = context.getString(R.string.stat_level);
		statCurrency = context.getString(R.string.stat_currency);
		statHP = context.getString(R.string.stat_hp);
		statMP = context.getString(R.string.stat_mp);
		statAC = context.getString(R.string.stat_ac);
		statSTR = context.getString(R.string.stat_str);
		statEND = context.getString(R.string.stat_end);
		statAGI = context.getString(R.string.stat_agi);
		statMAG = context.getString(R.string.stat_mag);
		statXP = context.getString(R.string.stat_xp);
		statRestoreHitpoints = context.getString(R.string.stat_restore_hitpoints);
		statRestoreMana = context.getString(R.string.stat_restore_mana);
		statDamage = context.getString(R.string.stat_damage);
		statArmor = context.getString(R.string.stat_armor);
		statHitpoints = context.getString(R.string.stat_hitpoints);
		statMana = context.getString(R.string.stat_mana);
		statStrength = context.getString(R.string.stat_strength);
		statEndurance = context.getString(R.string.stat_endurance);
		statAgility = context.getString(R.string.stat_agility);
		statMagic = context.getString(R.string.stat_magic);
		statMagicResist = context.getString(R.string.stat_magic_resist);

		uiSkip = context.getString(R.string.ui_skip);
		uiChooseAPortrait = context.getString(R.string.ui_choose_a_portrait);
		uiChooseYourStats = context.getString(R.string.ui_choose_your_stats);
		// The four stat labels are padded to width 10 so that the values drawn after them line up
		// in a column. The matching info strings are left unpadded.
		uiStrength = padRight(context.getString(R.string.ui_strength), 10);
		uiStrengthInfo = context.getString(R.string.ui_strength_info);
		uiEndurance = padRight(context.getString(R.string.ui_endurance), 10);
		uiEnduranceInfo = context.getString(R.string.ui_endurance_info);
		uiAgility = padRight(context.getString(R.string.ui_agility), 10);
		uiAgilityInfo = context.getString(R.string.ui_agility_info);
		uiMagic = padRight(context.getString(R.string.ui_magic), 10);
		uiMagicInfo = context.getString(R.string.ui_magic_info);
		uiPoints = context.getString(R.string.ui_points);
		uiChooseYourAbilities = context.getString(R.string.ui_choose_your_abilities);
		uiLvl = context.getString(R.string.ui_lvl);
		uiDLvl = context.getString(R.string.ui_dlvl);
		uiTouchToResume = context.getString(R.string.ui_touch_to_resume);
		uiMenuNewCharacter = context.getString(R.string.ui_menu_new_character);
		uiMenuNewGame = context.getString(R.string.ui_menu_new_game);
		uiMenuLoadGame = context.getString(R.string.ui_menu_load_game);
		uiMenuExit = context.getString(R.string.ui_menu_exit);
		uiMenuCharacters = context.getString(R.string.ui_menu_characters);
		uiCopyright = context.getString(R.string.ui_copyright);
		uiClear = context.getString(R.string.ui_clear);
		uiDelete = context.getString(R.string.ui_delete);
		uiBack = context.getString(R.string.ui_back);
		uiNext = context.getString(R.string.ui_next);
		uiDone = context.getString(R.string.ui_done);
		uiEnterYourName = context.getString(R.string.ui_enter_your_name);
		uiNewGame = context.getString(R.string.ui_new_game);
		uiLoadGame = context.getString(R.string.ui_load_game);
		uiLoading = context.getString(R.string.ui_loading);
		uiChooseYourDifficulty = context.getString(R.string.ui_choose_your_difficulty);
		uiDifficultyCasual = context.getString(R.string.ui_difficulty_casual);
		uiDifficultyCasualDesc = context.getString(R.string.ui_difficulty_casual_desc);
		uiDifficultyNormal = context.getString(R.string.ui_difficulty_normal);
		uiDifficultyNormalDesc = context.getString(R.string.ui_difficulty_normal_desc);
		uiDifficultyHardcore = context.getString(R.string.ui_difficulty_hardcore);
		uiDifficultyHardcoreDesc = context.getString(R.string.ui_difficulty_hardcore_desc);
		uiDifficultyNightmare = context.getString(R.string.ui_difficulty_nightmare);
		uiDifficultyNightmareDesc = context.getString(R.string.ui_difficulty_nightmare_desc);

		gameKnockdown = context.getString(R.string.game_knockdown);
		gameGetUp = context.getString(R.string.game_get_up);
		gamePaused = context.getString(R.string.game_paused);
		gameSaved = context.getString(R.string.game_saved);
		gameDead = context.getString(R.string.game_dead);
		gameLoadSave = context.getString(R.string.game_load_save);
		gameQuit = context.getString(R.string.game_quit);

		doorLocked = context.getString(R.string.door_locked);
		doorLock = context.getString(R.string.door_lock);
		doorUnlock = context.getString(R.string.door_unlock);
		doorBlocked = context.getString(R.string.door_blocked);
		doorStuck = context.getString(R.string.door_stuck);
		doorKeyBreak = context.getString(R.string.door_key_break);
		trapkitDisable = context.getString(R.string.trapkit_disable);
		trapkitBreak = context.getString(R.string.trapkit_break);

		menuItem1 = context.getString(R.string.menu_item_1);
		menuItem2 = context.getString(R.string.menu_item_2);
		menuItem3 = context.getString(R.string.menu_item_3);
		// Items 4, 5, 6 and 9 start out with their "_0" variant, which is the same text as the
		// matching ...True field. These are the toggleable menu entries, and their
		// ...True/...False pairs hold both labels so the text can be swapped when a setting flips.
		menuItem4 = context.getString(R.string.menu_item_4_0);
		menuItem5 = context.getString(R.string.menu_item_5_0);
		menuItem6 = context.getString(R.string.menu_item_6_0);
		menuItem7 = context.getString(R.string.menu_item_7);
		menuItem8 = context.getString(R.string.menu_item_8);
		menuItem9 = context.getString(R.string.menu_item_9_0);
		menuItem4True = context.getString(R.string.menu_item_4_0);
		menuItem4False = context.getString(R.string.menu_item_4_1);
		menuItem5True = context.getString(R.string.menu_item_5_0);
		menuItem5False = context.getString(R.string.menu_item_5_1);
		menuItem6True = context.getString(R.string.menu_item_6_0);
		menuItem6False = context.getString(R.string.menu_item_6_1);
		menuItem9True = context.getString(R.string.menu_item_9_0);
		menuItem9False = context.getString(R.string.menu_item_9_1);

		actionAlertCreatures = context.getString(R.string.action_alert_creatures);

		// The sound wrapper is created last, after all the text is loaded. The two MediaPlayer
		// fields are not set in this constructor, so they stay null until they are assigned
		// elsewhere.
		sounds = new DungeonSounds();
	}
    
    /**
     * Loads the game configuration.
     */
    private void loadGameConfiguration()
    {
    	try
    	{
            String state = Environment.getExternalStorageState();

            boolean mExternalStorageAvailable = false;
            boolean mExternalStorageWriteable = false;
            
            if (Environment.MEDIA_MOUNTED.equals(state)) 
            {
                // We can read and write the media
                mExternalStorageAvailable = mExternalStorageWriteable = true;
            } 
            else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
            {
                // We can only read the media
                mExternalStorageAvailable = true;
                mExternalStorageWriteable = false;
            } 
            else 
            {
                // Something else is wrong. It may be one of many other states, but all we need
                //  to know is we can neither read nor write
                mExternalStorageAvailable = mExternalStorageWriteable = false;
            }

            if (mExternalStorageAvailable == true)
    		{	
        		File directory = getExternalPublicDirectory("EllaLor");
	       		File file = new File(directory.getPath() +
	    				File.separatorChar + "configuration");
	    		if (file.exists() == true)
	    		{
	        		FileInputStream fileInput = new FileInputStream(file);
	        		ObjectInputStream objectInput = new ObjectInputStream(fileInput)
	        		{
	        			@Override
	        			protected Class<?> resolveClass(ObjectStreamClass desc)
	        					throws IOException, ClassNotFoundException
	        			{
	        				Class<?> type = super.resolveClass(desc);
	        				if (isConfigurationClass(type) == false)
	        				{
	        					throw new InvalidClassException(desc.getName(), "Unexpected class in configuration");
	        				}
	        				return type;
	        			}
	        		};
	        		gameConfiguration = (GameConfiguration)objectInput.readObject();
	        		objectInput.close();
	        		fileInput.close();
	    		}
    		}
    	}
    	catch (IOException exception)
    	{
    	}
    	catch (ClassNotFoundException exception)
    	{
    	}
    }
    
    /**
     * Tells whether a class may appear in a stored game configuration.
     */
    private static boolean isConfigurationClass(Class<?> type)
    {
    	while (type.isArray())
    	{
    		type = type.getComponentType();
    	}
    	if (type.isPrimitive())
    	{
    		return true;
    	}
    	String name = type.getName();
    	String ownName = GameRenderer.class.getName();
    	String ownPackage = ownName.substring(0, ownName.lastIndexOf('.') + 1);
    	return name.startsWith(ownPackage) || name.startsWith("java.lang.") || name.startsWith("java.util.");
    }
    
    /**
     * Saves the game configuration.
     */
    private void saveGameConfiguration()
    {
    	//Open a stream that will write to the file system.
    	FileOutputStream fileOutput = null;
    	ObjectOutputStream objectOutput = null;
    	
        String state = Environment.getExternalStorageState();

        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        
        if (Environment.MEDIA_MOUNTED.equals(state)) 
        {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } 
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
        {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } 
        else 
        {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        if (mExternalStorageAvailable == false || mExternalStorageWriteable == false) 
        {
            return;
        }
    	try 
    	{
    		File directory = getExternalPublicDirectory("EllaLor");
    		directory.mkdirs();
    		File file = new File(directory.getPath() +
    				File.separatorChar + "configuration");

    		fileOutput = new FileOutputStream(file);
    		objectOutput = new ObjectOutputStream(fileOutput);
    		objectOutput.writeObject(gameConfiguration);
    		objectOutput.flush();
    		objectOutput.close();
    		fileOutput.close();
    	}
    	catch (IOException exception) 
    	{
    		Log.v("EllaLor","" + exception.getMessage());
    	}
    	finally
    	{
    		try
    		{
        		if (objectOutput != null)
        		{
        			objectOutput.close();
        		}
        		if (fileOutput != null)
        		{
        			fileOutput.close();
        		}
    		}
        	catch (IOException exception)
        	{
        		Log.v("EllaLor","" + exception.getMessage());
        	}
    	}
    }

	public String sexChange(String line)
	{
		if (player == null) return line;
		
		if (player.getPortrait() <= 3)
		{
			line = line.replaceAll("\\[","");
			line = line.replaceAll("\\]","");
		}
		else
		{
			line = line.replaceAll("\\[his\\]","her");
			line = line.replaceAll("\\[he\\]","she");
			line = line.replaceAll("\\[him\\]","her");
			line = line.replaceAll("\\[His\\]","Her");
			line = line.replaceAll("\\[He\\]","She");
			line = line.replaceAll("\\[Him\\]","Her");
		}
		return line;
	}
	
	public void adjustDimensions(float screenWidth, float screenHeight)
	{
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}
	
	//Resets the global variables to their default values.
    public void resetGlobalVariables()
    {
		mapImages = new ArrayList<Integer>();
        propImages = new ArrayList<Integer>();
        doorImages = new ArrayList<Integer>();
        dungeonSeeds = new ArrayList<Integer>();
		isTexturesLoaded = false;
        levelText = "";
        dungeonMap = null;
        selectedCreature = null;
        bashedDoor = null;
        selectedMerchant = null;
        selectedNonPlayingCharacter = null;
        selectedItem = null;
        selectedInventoryItem = null;
        pickedInventoryItem = null;
        creatures = new ArrayList<Creature>();
        traps = new ArrayList<Trap>();
        merchants = new ArrayList<Merchant>();
        nonPlayingCharacters = new ArrayList<NonPlayingCharacter>();
        items = new ArrayList<Item>();
        props = new ArrayList<Prop>();
        columns = new ArrayList<Prop>();
        doors = new ArrayList<Door>();
        playerListing = new ArrayList<PlayerData>();
        gameListing = new ArrayList<String>();
        playerNamesList = new ArrayList<String>();
        messages = new Messages();
        buffPanel = new EffectPanel();
        particleHit = new ParticleHit();
        particleBash = new ParticleBash();
        particleExplode = new ParticleExplode();
        spellEffect = new SpellEffect();
        spellEffectSelf = new SpellEffectSelf();
        particleAttacked = new ParticleAttacked();
        heading = 0.5f; //direction player is facing
        xpos = 3.5f; //player x position
        zpos = 3.5f; //player z position
        yrot = 0.0f; //inertial velocity about the y axis
        dxpos = 0.0f; //inertial velocity relative to the x axis
        dzpos = 0.0f; //inertial velocity relative to the z axis
        dyrot = 0.0f; //angular yaw acceleration
        mdxpos = 0.0f; //maximum player x speed
        mdzpos = 0.0f; //maximum player y speed (really z axis)
        lookupdown = 10.0f; //direction player is looking
        oldX = 0.0f; //x value of last screen touch
        oldY = 0.0f; //y value of last screen touch
        targetScale = 3.0f;
        targetScaleChange = 0.05f;
        targetRotate = 0.0f;
        targetRotateChange = 0.1f;
        inventoryOffsetVelocity = 0.0f;
        inventoryOffset = 0.0f;
        shopOffsetVelocity = 0.0f;
        shopOffset = 0.0f;
        pickedItemX = 0.0f;
        pickedItemY = 0.0f;
        scrollOffsetY = 0.0f;
        previousTime = 0; //0 milliseconds between animations.
        timeStep = 20; //Time jump for each step toward a target.
        steps = 0;  //Number of steps the program has taken.
        touchDownTime = 0;
        currentTapTime = 0;
        lastTapTime = 0;
        introStartTime = 0;
        gameStartTime = 0;
        lastTapX = 0.0f;
        lastTapY = 0.0f;
        currentDungeonLevel = 0;
        startLevel = 1;
        maxDungeonLevel = 0;
        transitionLevel = 0;  //Used for the transitional screen between levels.
        shopSelectionType = 0;  //Does the merchant have items to buy or sell.
        levelUpPage = 1;  //The page currently being viewed when leveling up.
        levelUpIndex = 0;  //Where in the text list the pointer is pointing for level up.
        levelUpSelected = -1;  //Which level up choice was selected by the user.
        strengthIncrease = 0;
        enduranceIncrease = 0;
        agilityIncrease = 0;
        magicIncrease = 0;
        selectedListIndex = 0;
        //Various story booleans.
        speechZeboStart = true;
        speechCavernScoutAlert = true;
        speechCavernGrimloc = true;
        speechCavernCaveinInfo = true;
        speechZeboCavern = true;
        speechTempleEntranceInfo = true;
        speechTempleMarius = true;
        speechZeboTemple = true;
        speechCryptArchelaus = true;
        speechZeboGodRealm = true;
        speechGodVoice = true;
        speechGodsSpeech = true;
        speechGorgonThreat = true;
        speechAfonInfo1 = true;
        speechAfonInfo2 = true;
        speechAfonInfo3 = true;
        speechAfonInfo4 = true;
        speechMedusa = true;
        speechTheGuardian = true;
        speechZeboGuardian = true;
        speechThorgrim = true;
        speechZeboDarkCity = true;
        speechFinalBattle1 = true;
        speechFinalBattle2 = true;
        isGrimlocDead = false; 
        isGatekeeperDead = false;
        //Special level booleans
        isHereticDead = false;
        isMariusGaenDead = false;
        isEvangelinDead = false;
        isArchelausDead = false;
        isMedusaDead = false;
        isTheGuardianDead = false;
        isThorgrimDead = false;
        isBloodClotDead = false;
        isTentacledHorrorDead = false;
        isRendering = true;
        isTouchDown = false;
        isShowFullMap = false;
        isShowInventory = false;
        isShowShop = false;
        isPortal = false;
        isTrap = false;
    	isFinalBattleSequenceOver = false;
    	bigDoorLeftIndex = -1;
    	bigDoorRightIndex = -1;
    	isBigDoorOpen = false;
    	bigDoorOffset = 0.0f;
    	noKeys = 0;
    }
    
    public  void onGotoMainMenu()
    {
		currentGameState = GAME_STATE_MAIN_MENU;
		menuScreen = MENU_SCREEN_MAIN;
		
		//Stop all the music.
        if (mediaPlayer != null)
        {
        	mediaPlayer.pause();
        	mediaPlayer.stop();
        }
        if (merchantPlayer != null)
        {
        	merchantPlayer.pause();
        	merchantPlayer.stop();
        }
        mediaPlayer = MediaPlayer.create(context, R.raw.dctitle);
		//Start looping the music.
		mediaPlayer.setLooping(true);
		if (isMusicPlaying == true) mediaPlayer.start();
    }
   
    /**
     * Saves the game and brings the user to the main menu.
     */
    public  void onSaveAndQuit()
    {
    	if (currentGameState != GAME_STATE_EXPLORE)
    	{
    		return;
    	}
		saveGame();
		currentGameState = GAME_STATE_MAIN_MENU;
		menuScreen = MENU_SCREEN_MAIN;
		
		//Stop all the music.
        if (mediaPlayer != null)
        {
        	mediaPlayer.pause();
        	mediaPlayer.stop();
        }
        if (merchantPlayer != null)
        {
        	merchantPlayer.pause();
        	merchantPlayer.stop();
        }
        mediaPlayer = MediaPlayer.create(context, R.raw.dctitle);
		//Start looping the music.
		mediaPlayer.setLooping(true);
		if (isMusicPlaying == true) mediaPlayer.start();
    }

    /**
     * Saves the current game.
     */
    public  void onSave()
    {
		//Disable save option in hardcore and nightmare game types.
		if (gameType == GAME_TYPE_HARDCORE || gameType == GAME_TYPE_NIGHTMARE)
		{
			messages.addMessage("Saving is for the weak!", previousTime);
			return;
		}
    	if (currentGameState != GAME_STATE_EXPLORE)
    	{
    		return;
    	}
		if (saveGame() == true)
		{
			messages.addMessage(gameSaved, previousTime);
		}
		else
		{
			messages.addMessage("Game Not Saved", previousTime);
		}
    }

    /**
     * Load the last saved game.
     */
    public  void onLoadLastSave()
    {
		//Disable load last save in hardcore and nightmare game types.
		if (gameType == GAME_TYPE_HARDCORE || gameType == GAME_TYPE_NIGHTMARE)
		{
			messages.addMessage("Live with your mistakes!", previousTime);
		}
    	else if (currentGameState == GAME_STATE_EXPLORE || currentGameState == GAME_STATE_DEAD)
    	{

            if (mediaPlayer != null)
            {
            	mediaPlayer.pause();
            	mediaPlayer.stop();
            }
            if (merchantPlayer != null)
            {
            	merchantPlayer.pause();
            	merchantPlayer.stop();
            }
    		loadGame(player.getName());
    		currentGameState = GAME_STATE_EXPLORE;
    	}
    }
    
    /**
     * Toggles the music on and off.
     */
   public  void onMusic()
    {
    	isMusicPlaying = !isMusicPlaying;
        if (mediaPlayer != null)
        {
        	if (mediaPlayer.isPlaying() == true)
        	{
        		mediaPlayer.pause();
        	}
        	else
        	{
        		mediaPlayer.start();
        	}
        }
    	//Turn off the merchant shops music if it is on.
        if (merchantPlayer != null && merchantPlayer.isPlaying() == true)
        {
        	merchantPlayer.pause();
        }
    }
    
    /**
     * Toggles the sound on and off.
     */
    public  void onSound()
    {
    	isSoundPlaying = !isSoundPlaying;
    	if (isSoundPlaying == true)
    	{
    		sounds.soundOn();
    	}
    	else
    	{
    		sounds.soundOff();
    	}
    }
    
    /**
     * Toggles the verbose setting on and off.
     */
    public  void onVerbose()
    {
    	isVerbose = !isVerbose;
    }
    
    /**
     * Toggles the right or left handed setting on and off.
     */
    public  void onHanded()
    {
    	isRightHanded = !isRightHanded;
    }

    /**
     * Pauses the game.
     */
    public  void onPause()
    {
    	//Disable pausing (or the menu) when the player is dead.
    	if (currentGameState == GAME_STATE_DEAD)
    	{
    		return;
    	}
    	if (currentGameState != GAME_STATE_PAUSED)
    	{
    		pausedGameState = currentGameState;
    	}
    	currentGameState = GAME_STATE_PAUSED;
        if (mediaPlayer != null) mediaPlayer.pause();
        if (merchantPlayer != null) merchantPlayer.pause();
    }

    /**
     * Resumes the game.
     */
    public  void onResume()
    {
    	if (pausedGameState == GAME_STATE_MENU)
    	{
    		//Menu was paused do not return to the menu after resuming game.
    		currentGameState  = GAME_STATE_EXPLORE;
    	}
    	else
    	{
    		currentGameState = pausedGameState;
    	}
        previousTime = 0; //0 milliseconds between animations.
        if (mediaPlayer != null && isMusicPlaying == true) mediaPlayer.start();
    }

    public  void backButtonPressed()
    {
    	if (currentGameState == GAME_STATE_EXPLORE)
    	{
    		loadGameConfiguration();
    		currentGameState = GAME_STATE_MENU;
    	}
    	else if (currentGameState == GAME_STATE_MENU)
    	{
    		currentGameState = GAME_STATE_EXPLORE;
    	}
    	else if (currentGameState == GAME_STATE_PICKUP ||
    			currentGameState == GAME_STATE_MERCHANT ||
    			currentGameState == GAME_STATE_NPC)
    	{
    		onLeaveButton();
    		cancelShop();
    		cancelPickup();
    	}
    	else if (currentGameState == GAME_STATE_MAIN_MENU)
    	{
    		if (menuScreen == MENU_SCREEN_MAIN)
    		{
    			android.os.Process.killProcess(android.os.Process.myPid());
    		}
    		else if (menuScreen == MENU_SCREEN_CHARACTERS)
    		{
    			menuScreen = MENU_SCREEN_MAIN;
    		}
    		else if (menuScreen == MENU_SCREEN_NEW_CHARACTER_1)
    		{
    			menuScreen = MENU_SCREEN_MAIN;
    		}
    		else if (menuScreen == MENU_SCREEN_NEW_CHARACTER_2)
    		{
    			menuScreen = MENU_SCREEN_NEW_CHARACTER_1;
    		}
    		else if (menuScreen == MENU_SCREEN_NEW_CHARACTER_3)
    		{
    			menuScreen = MENU_SCREEN_NEW_CHARACTER_2;
    		}
    		else if (menuScreen == MENU_SCREEN_NEW_CHARACTER_4)
    		{
    			menuScreen = MENU_SCREEN_NEW_CHARACTER_3;
    		}
    		else if (menuScreen == MENU_SCREEN_NEW_GAME_1)
    		{
    			menuScreen = MENU_SCREEN_MAIN;
    		}
    		else if (menuScreen == MENU_SCREEN_NEW_GAME_2)
    		{
    			menuScreen = MENU_SCREEN_CHARACTERS;
    		}
    		else if (menuScreen == MENU_SCREEN_LOAD)
    		{
    			menuScreen = MENU_SCREEN_MAIN;
    		}
    	}
    }
    
    public  void menuButtonPressed()
    {
    	if (currentGameState == GAME_STATE_MENU)
    	{
    		currentGameState = GAME_STATE_EXPLORE;
    	}
    }

    public void onTouchMove(float x, float y, float xrel, float yrel) {

    	// Touch state is changed under this object's lock, so code synchronized on it sees each
    	// move applied as a whole.
    	synchronized (this) {
    		
    		float xdiff = lastTapX - x;
    		float ydiff = lastTapY - y;
    		
			// Any move of more than 4 px from the last tap point cancels the selection that would
			// otherwise fire on touch up.
			if (Math.abs(xdiff) > 4 || Math.abs(ydiff) > 4) {
				isSelectOnTouchUp = false;
			}
			
    		if (currentGameState == GAME_STATE_LOADING) {

    		} else if (currentGameState == GAME_STATE_STARTUP) {

    		} else if (currentGameState == GAME_STATE_INTRO) {

    		} else if (currentGameState == GAME_STATE_TALK) {

    		} else if (currentGameState == GAME_STATE_DEAD) {

    		} else if (currentGameState == GAME_STATE_ENDING) {

    		} else if (currentGameState == GAME_STATE_PAUSED) {
    			
			} else if (currentGameState == GAME_STATE_MENU) {
				
	    	} else if (currentGameState == GAME_STATE_LEVELUP) {
	    		
    		} else if (currentGameState == GAME_STATE_MAIN_MENU) {
				
    			if (this.menuScreen == MENU_SCREEN_NEW_GAME_1) {
					// The list area spans y 64 to 448. The offset stays between 0 and -(entries *
					// 32), so 5 players allow scrolling up to -160.
					if (y > 64 && y < 64 + 4 * 96) {
						scrollOffsetY += yrel;
						if (scrollOffsetY > 0) {
							scrollOffsetY = 0;
						} else if (scrollOffsetY < -(this.playerListing.size() * 32)) {
							scrollOffsetY = -(this.playerListing.size() * 32);
						}
					}
    			} else if (this.menuScreen == MENU_SCREEN_LOAD) {
					if (y > 64 && y < 64 + 4 * 96) {
						scrollOffsetY += yrel;
						if (scrollOffsetY > 0) {
							scrollOffsetY = 0;
						} else if (scrollOffsetY < -(this.gameListing.size() * 32)) {
							scrollOffsetY = -(this.gameListing.size() * 32);
						}
					}
    			}

    		} else if ((y <= 272 || this.isShowInventory) && y <= 352) {
    			
    			// Drags are ignored while picking up, trading or talking to an NPC.
    			if (currentGameState == GAME_STATE_PICKUP || currentGameState == GAME_STATE_MERCHANT || currentGameState == GAME_STATE_NPC) {
    				
    			} else if (y < 352 && this.isShowInventory) {
    				
    				float xofs = lastTapX - x;
    				float yofs = lastTapY - y;
    				
        			// Clean up of last tap
    				if (Math.abs(xofs) > 30 || Math.abs(yofs) > 30){
        				// Resets the stored tap time once the finger has moved more than 30 px.
        				this.lastTapTime = 0;
    				} 
    				
        			// drag the picked item
    				if (this.pickedInventoryItem != null) {
        				pickedItemX = x;
        				pickedItemY = y;
        			} else {
	    				if (y > 224 && y < 224 + 64) {
	    					// Only the inventory strip, y 224 to 288, scrolls. Its velocity is
	    					// xrel * 1.6, so a 10 px drag gives 16.
	    					this.inventoryOffsetVelocity = xrel * 0.8f * 2;
    					}
        			}
    			} else if (y < 352 && this.isShowShop) {
    				
    				float xofs = lastTapX - x;
    				float yofs = lastTapY - y;
    				
        			// Clean up of last tap
    				if (Math.abs(xofs) > 30 || Math.abs(yofs) > 30){
        				this.lastTapTime = 0;
    				} 
    				
        			// drag the picked item
    				if (this.pickedInventoryItem != null) {
        				pickedItemX = x;
        				pickedItemY = y;
        			} else {
	    				if (y > 224 && y < 224 + 64) {
	    					this.inventoryOffsetVelocity = xrel * 0.8f * 2;
	    				} else if (y > 64 && y < 64 + 64) {
	    					// The shop row spans y 64 to 128 and scrolls with the same factor as
	    					// the inventory.
	    					this.shopOffsetVelocity = xrel * 0.8f * 2;
	    				}
		    		}
    			} else {
		    		// Looking around works only inside the view area, x 48 to 272 and y 40 to 352.
		    		if (x > 48 && x < 48 + 224 && y > 40 && y < 40 + 312) {

		    			// ignore drags that come right after a tap
		    			if (this.previousTime - this.currentTapTime < 200){
		    				return;
		    			}

		    			// Pitch is limited to ±40 degrees.
		    			lookupdown += yrel * 0.8f;
		    			if (lookupdown > 40) {
		    				lookupdown = 40;
		    			}
		    			if (lookupdown < -40) {
		    				lookupdown = -40;
		    			}
		    			
		    			// The heading wraps into 0 to 360 with a single correction, so it relies
		    			// on each step being below 360. Exactly 360 is left as it is.
		    			heading -= xrel * 0.8f;
		    			if (heading > 360) {
		    				heading = (float) (heading - 360);
		    			}
		    			if (heading < 0) {
		    				heading = (float) (heading + 360);
		    			}
		    			
			    		this.player.setFacingDirection(Direction.getBasicDirectionFromAngle(heading));
		    			
			    		// The rotation snaps to the new heading, and clearing dyrot stops any turn
			    		// in progress.
			    		yrot = heading;
		    			dyrot = 0;
		    		}
    			} 
    		} 		
		}
	}
	
/**
 * Renderer for the game that also handles touch input. Every tap is routed through onTouchTap
 * according to the current game state and menu screen.
 */
	
    /**
     * Handles a single tap at screen coordinates (x, y). The hit boxes assume a 320-wide layout
     * with the control strip below y = 352. States that end in an early return skip the double-tap
     * check at the bottom, so lastTapTime is not updated in those states.
     */
    public void onTouchTap(float x, float y) {
        // Locks on the renderer so a tap cannot change state halfway through a frame that
        // synchronizes on the same object.
        synchronized (this) {
            isSelectOnTouchUp=true;
            currentTapTime = System.currentTimeMillis();
            isTouchDown = true;
            // The movement since the previous tap is measured before lastTapX and lastTapY are
            // overwritten. The double-tap test at the end depends on this order.
            float xmove = lastTapX - x;
            float ymove = lastTapY - y;
            // Read before any state branch, so player must be non-null whenever a tap arrives,
            // including on menu screens.
            int skillCount = player.getSkillSlotCount();
            lastTapX = x;
            lastTapY = y;

            // A paused game resumes on any tap. Unless onResume changes the state, the same tap is
            // then handled by the branches below.
            if (currentGameState == GAME_STATE_PAUSED) {
                onResume();
            }
            // In-game menu rows are 20 px tall with 5 px gaps between them, starting at y = 45.
            // Each settings toggle is saved straight away and then applied.
            if (currentGameState == GAME_STATE_MENU) {
                if (x > 40 && x < 280 && y > 45 && y < 65) {
                    currentGameState = GAME_STATE_EXPLORE;
                    onGotoMainMenu();
                } else if (x > 40 && x < 280 && y > 70 && y < 90) {
                    currentGameState = GAME_STATE_EXPLORE;
                    onLoadLastSave();
                } else if (x > 40 && x < 280 && y > 95 && y < 115) {
                    currentGameState = GAME_STATE_EXPLORE;
                    onSaveAndQuit();
                } else if (x > 40 && x < 280 && y > 120 && y < 140) {
                    onPause();
                } else if (x > 40 && x < 280 && y > 145 && y < 165) {
                    currentGameState = GAME_STATE_EXPLORE;
                    onSave();
                } else if (x > 40 && x < 280 && y > 170 && y < 190) {
                    gameConfiguration.musicOn = !gameConfiguration.musicOn;
                    saveGameConfiguration();
                    onMusic();
                } else if (x > 40 && x < 280 && y > 195 && y < 215) {
                    gameConfiguration.soundOn = !gameConfiguration.soundOn;
                    saveGameConfiguration();
                    onSound();
                } else if (x > 40 && x < 280 && y > 220 && y < 240) {
                    gameConfiguration.verboseOn = !gameConfiguration.verboseOn;
                    saveGameConfiguration();
                    onVerbose();
                } else if (x > 40 && x < 280 && y > 245 && y < 265) {
                    gameConfiguration.rightHanded = !gameConfiguration.rightHanded;
                    saveGameConfiguration();
                    onHanded();
                }
                // The menu consumes the tap whether or not it hit a row.
                return;
            } else if (currentGameState == GAME_STATE_LOADING) {
                return;
            } else if (currentGameState == GAME_STATE_ENDING) {
                return;
            } else if (currentGameState == GAME_STATE_STARTUP) {
                currentGameState = GAME_STATE_MAIN_MENU;
                menuScreen = MENU_SCREEN_MAIN;
            } else if (currentGameState == GAME_STATE_MAIN_MENU) {
                if (menuScreen == MENU_SCREEN_MAIN) {
                    if (x > 40 && x < 280 && y > 250 && y < 290) {
                        menuPlayerName = "";
                        menuPortrait = 0;
                        menuIsContinue = false;
                        menuScreen = MENU_SCREEN_NEW_CHARACTER_1;
                    } else if (x > 40 && x < 280 && y > 290 && y < 330) {
                        menuPlayerName = "";
                        populatePlayerListing();
                        selectedListIndex = 0;
                        // Assumes populatePlayerListing leaves at least one entry. Otherwise
                        // get(0) throws.
                        PlayerData pd = playerListing.get(selectedListIndex);
                        // Continue is offered only for entries whose level and dungeon level are
                        // both non-negative. All other entries never show it.
                        if (pd.level >= 0 && pd.dungeonLevel >= 0) {
                            menuIsContinue = isContinue(pd.name);
                        } else {
                            menuIsContinue = false;
                        }
                        menuScreen = MENU_SCREEN_CHARACTERS;
                    } else if (x > 40 && x < 280 && y > 330 && y < 370) {
                        // Exits by ending the whole process rather than finishing an activity.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                } else if (menuScreen == MENU_SCREEN_CHARACTERS) {
                    // The left arrow is clamped at index 0.
                    if (x > 0 && x < 48 && y > 128 && y < 176) {
                        selectedListIndex--;
                        if (selectedListIndex < 0) {
                            selectedListIndex = 0;
                        }
                        PlayerData pd = playerListing.get(selectedListIndex);
                        if (pd.level >= 0 && pd.dungeonLevel >= 0) {
                            menuIsContinue = isContinue(pd.name);
                        } else {
                            menuIsContinue = false;
                        }
                    } else if (x > 272 && x < 320 && y > 128 && y < 176) {
                        selectedListIndex++;
                        // The last entry of playerListing is never selectable. For example, with
                        // size 4 the index stops at 2. With size 1 it is clamped back to 0.
                        if (selectedListIndex > playerListing.size() - 2) {
                            selectedListIndex = playerListing.size() - 2;
                            if (selectedListIndex < 0) {
                                selectedListIndex = 0;
                            }
                        }
                        PlayerData pd = playerListing.get(selectedListIndex);
                        if (pd.level >= 0 && pd.dungeonLevel >= 0) {
                            menuIsContinue = isContinue(pd.name);
                        } else {
                            menuIsContinue = false;
                        }
                    } else if (menuIsContinue && x > 96 && x < 224 && y > 290 && y < 322) {
                        // Uses the same bound, size - 1, so the final listing entry can never be
                        // loaded or restarted.
                        if (selectedListIndex > -1 && selectedListIndex < playerListing.size() - 1) {
                            String name = playerListing.get(selectedListIndex).name;
                            resetGlobalVariables();
                            menuPlayerName = name;
                            // Loading is only flagged here. The actual load happens elsewhere,
                            // after the loading screen is shown.
                            isStartLoading = true;
                            menuScreen = MENU_SCREEN_LOADING_GAME;
                        }
                    } else if (x > 96 && x < 224 && y > 338 && y < 370) {
                        if (selectedListIndex > -1 && selectedListIndex < playerListing.size() - 1) {
                            menuPlayerName = playerListing.get(selectedListIndex).name;
                            gameType = GAME_TYPE_CASUAL;
                            menuScreen = MENU_SCREEN_NEW_GAME_2;
                        }
                    } else if (x > 0 && x < 60 && y > 440) {
                        menuScreen = MENU_SCREEN_MAIN;
                    }
                } else if (menuScreen == MENU_SCREEN_NEW_CHARACTER_1) {
                    // Portrait grid of 2 rows by 4 columns, 64 px cells. Taps in the gaps between
                    // cells select nothing.
                    if (x > 24 && x < 88 && y > 160 && y < 224) {
                        menuPortrait = 0;
                    } else if (x > 92 && x < 156 && y > 160 && y < 224) {
                        menuPortrait = 1;
                    } else if (x > 164 && x < 228 && y > 160 && y < 224) {
                        menuPortrait = 2;
                    } else if (x > 232 && x < 296 && y > 160 && y < 224) {
                        menuPortrait = 3;
                    } else if (x > 24 && x < 88 && y > 256 && y < 320) {
                        menuPortrait = 4;
                    } else if (x > 92 && x < 156 && y > 256 && y < 320) {
                        menuPortrait = 5;
                    } else if (x > 164 && x < 228 && y > 256 && y < 320) {
                        menuPortrait = 6;
                    } else if (x > 232 && x < 296 && y > 256 && y < 320) {
                        menuPortrait = 7;
                    } else if (x > 0 && x < 60 && y > 440) {
                        menuScreen = MENU_SCREEN_MAIN;
                    } else if (x > 260 && x < 320 && y > 440) {
                        menuScreen = MENU_SCREEN_NEW_CHARACTER_2;
                    }
                } else if (menuScreen == MENU_SCREEN_NEW_CHARACTER_2) {
                    if (x > 16 && x < 66 && y > 224 && y < 256) {
                        menuPlayerName = "";
                    } else if (x > 242 && x < 302 && y > 224 && y < 256) {
                        // Backspace does nothing on an empty name.
                        if (menuPlayerName.length() > 0) {
                            menuPlayerName = menuPlayerName.substring(0, menuPlayerName.length() - 1);
                        }
                    } else if (x > 16 && x < 304 && y > 256 && y < 352) {
                        // on-screen keyboard: 3 rows of 9 keys, 32x32 each
                        for (int i = 0; i < 27; i++) {
                            // Key i sits in column i % 9 and row i / 9. For example, i = 10 gives
                            // x1 = 48 and y1 = 288, which maps to index 10 of the key string. The
                            // last key is a space.
                            float x1 = 16 + ((i % 9) * 32);
                            float y1 = 256 + ((i / 9) * 32);
                            if (x > x1 && x < x1 + 32 && y > y1 && y < y1 + 32) {
                                // Names are capped at 26 characters. Taps beyond that still hit a
                                // key but add nothing.
                                if (menuPlayerName.length() < 26) {
                                    menuPlayerName = menuPlayerName + "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".substring(i, i + 1);
                                }
                                break;
                            }
                        }
                    } else if (x > 0 && x < 60 && y > 440) {
                        menuScreen = MENU_SCREEN_NEW_CHARACTER_1;
                    } else if (x > 260 && x < 320 && y > 440 && menuPlayerName.length() > 0) {
                        menuStrengthIncrease = 0;
                        menuEnduranceIncrease = 0;
                        menuAgilityIncrease = 0;
                        menuMagicIncrease = 0;
                        menuStatPoints = 30;
                        gameType = GAME_TYPE_CASUAL;
                        menuScreen = MENU_SCREEN_NEW_CHARACTER_3;
                    }
                } else if (menuScreen == MENU_SCREEN_NEW_CHARACTER_3) {
                    if (x > 224 && x < 256 && y > 154 && y < 186) {
                        if (menuStrengthIncrease > 0) {
                            menuStrengthIncrease--;
                            menuStatPoints++;
                        }
                    } else if (x > 272 && x < 304 && y > 154 && y < 186) {
                        if (menuStatPoints > 0) {
                            menuStrengthIncrease++;
                            menuStatPoints--;
                        }
                    } else if (x > 224 && x < 256 && y > 194 && y < 226) {
                        if (menuEnduranceIncrease > 0) {
                            menuEnduranceIncrease--;
                            menuStatPoints++;
                        }
                    } else if (x > 272 && x < 304 && y > 194 && y < 226) {
                        if (menuStatPoints > 0) {
                            menuEnduranceIncrease++;
                            menuStatPoints--;
                        }
                    } else if (x > 224 && x < 256 && y > 234 && y < 266) {
                        if (menuAgilityIncrease > 0) {
                            menuAgilityIncrease--;
                            menuStatPoints++;
                        }
                    } else if (x > 272 && x < 304 && y > 234 && y < 266) {
                        if (menuStatPoints > 0) {
                            menuAgilityIncrease++;
                            menuStatPoints--;
                        }
                    } else if (x > 224 && x < 256 && y > 274 && y < 306) {
                        if (menuMagicIncrease > 0) {
                            menuMagicIncrease--;
                            menuStatPoints++;
                        }
                    } else if (x > 272 && x < 304 && y > 274 && y < 306) {
                        if (menuStatPoints > 0) {
                            menuMagicIncrease++;
                            menuStatPoints--;
                        }
                    } else if (x > 0 && x < 60 && y > 440) {
                        menuScreen = MENU_SCREEN_NEW_CHARACTER_2;
                    } else if (x > 260 && x < 320 && y > 440 && menuStatPoints == 0) {
                        menuScreen = MENU_SCREEN_NEW_CHARACTER_4;
                    }
                } else if (menuScreen == MENU_SCREEN_NEW_CHARACTER_4) {
                    // Difficulty rows test only y, so they take the full screen width. Because
                    // these come first, a tap in y 154..314 never reaches the back or next
                    // buttons.
                    if (y > 154 && y < 194) {
                        gameType = GAME_TYPE_CASUAL;
                    } else if (y > 194 && y < 234) {
                        gameType = GAME_TYPE_NORMAL;
                    } else if (y > 234 && y < 274) {
                        gameType = GAME_TYPE_HARDCORE;
                    } else if (y > 274 && y < 314) {
                        gameType = GAME_TYPE_NIGHTMARE;
                    } else if (x > 0 && x < 60 && y > 440) {
                        menuScreen = MENU_SCREEN_NEW_CHARACTER_3;
                    } else if (x > 260 && x < 320 && y > 440) {
                        // Globals are reset before the character is created so that the new
                        // character starts from cleared state.
                        resetGlobalVariables();
                        createNewCharacter();
                        startIntro();
                    }
                } else if (menuScreen == MENU_SCREEN_NEW_GAME_1) {
                    if (y > 64 && y < 448) {
                        // Converts a tap to a row index using 32 px rows that start at y = 64 and
                        // shift with the scroll. For example, y = 150 with scrollOffsetY = 0 gives
                        // (150 - 64) / 32 = 2. Out-of-range rows leave the selection unchanged.
                        int index = (int)((y - scrollOffsetY - 64) / 32.0f);
                        if (index > -1 && index < playerListing.size()) {
                            selectedListIndex = index;
                        }
                    } else if (x > 0 && x < 60 && y > 440) {
                        menuScreen = MENU_SCREEN_MAIN;
                    } else if (x > 270 && x < 310 && y > 450 && selectedListIndex > -1 && selectedListIndex < playerListing.size()) {
                        menuPlayerName = playerNamesList.get(selectedListIndex);
                        gameType = GAME_TYPE_CASUAL;
                        menuScreen = MENU_SCREEN_NEW_GAME_2;
                    }
                } else if (menuScreen == MENU_SCREEN_NEW_GAME_2) {
                    if (y > 154 && y < 194) {
                        gameType = GAME_TYPE_CASUAL;
                    } else if (y > 194 && y < 234) {
                        gameType = GAME_TYPE_NORMAL;
                    } else if (y > 234 && y < 274) {
                        gameType = GAME_TYPE_HARDCORE;
                    } else if (y > 274 && y < 314) {
                        gameType = GAME_TYPE_NIGHTMARE;
                    } else if (x > 0 && x < 60 && y > 440) {
                        menuScreen = MENU_SCREEN_CHARACTERS;
                    } else if (x > 270 && x < 310 && y > 450 && selectedListIndex > -1 && selectedListIndex < playerListing.size()) {
                        // Starting a new game with an existing character first removes that
                        // character's saved game.
                        deleteSaveGame(menuPlayerName);

                        resetGlobalVariables();
                        // Seeds are added after resetGlobalVariables, one per dungeon level, so
                        // each level of this run gets its own random seed.
                        for (int i = 0; i < DUNGEON_LEVELS; i += 1) {
                            dungeonSeeds.add(rand.nextInt());
                        }
                        loadPlayer(menuPlayerName);

                        // Negative damage and negative mana use restore hitpoints and mana by
                        // their full current values before the run starts.
                        player.damage(-player.getHitpoints());
                        player.expendMana(-player.getMana());

                        // Records the character's level at the start of this run.
                        startLevel = player.getLeveled();
                        startIntro(false);
                    }
                } else if (menuScreen == MENU_SCREEN_LOAD) {
                    if (y > 64 && y < 448) {
                        int index = (int)((y - scrollOffsetY - 64) / 32.0f);
                        if (index > -1 && index < gameListing.size()) {
                            selectedListIndex = index;
                        }
                    } else if (x > 0 && x < 60 && y > 440) {
                        menuScreen = MENU_SCREEN_MAIN;
                    } else if (x > 260 && x < 320 && y > 440 && selectedListIndex > -1 && selectedListIndex < gameListing.size()) {
                        String name = playerNamesList.get(selectedListIndex);
                        resetGlobalVariables();

                        menuPlayerName = name;
                        isStartLoading = true;
                        menuScreen = MENU_SCREEN_LOADING_GAME;
                    }
                }
                return;
            } else if (currentGameState == GAME_STATE_INTRO) {
                // Skip on the intro stops the music and starts a level transition to level 1
                // without a loading screen.
                if (x > 260 && y > 440) {
                    mediaPlayer.pause();
                    mediaPlayer.stop();
                    isLevelTransition = true;
                    isLoadingScreen = false;
                    transitionLevel = 1;
                    currentGameState = GAME_STATE_EXPLORE;
                }
                return;
            }

            // While talking, a tap advances the dialog only once the player has stopped moving.
            // This keeps camera turns from overlapping movement.
            if (currentGameState == GAME_STATE_TALK) {
                if (dialog.hasNext()) {
                    if (!isPlayerMoving()) {
                        dialog.next();
                        if (dialog.isLookUp()) {
                            // Camera pitch for the current line: -30 looks up, 30 looks down, and
                            // 10 is the default slight downward tilt.
                            lookupdown = -30.0f;
                        } else if (dialog.isLookDown()) {
                            lookupdown = 30.0f;
                        } else {
                            lookupdown = 10.0f;
                        }
                        if (dialog.isTurnLeft()) {
                            faceLeft();
                        } else if (dialog.isTurnRight()) {
                            faceRight();
                        } else if (dialog.isTurnAround()) {
                            faceOpposite();
                        }
                    }
                } else {
                    currentGameState = GAME_STATE_EXPLORE;

                    // When a speech finishes, its flag is cleared by speech ID so that speech is
                    // not triggered again. IDs not listed here clear nothing.
                    switch (dialog.getSpeechID()) {
                    case 1: speechZeboStart = false; break;
                    case 2: speechCavernScoutAlert = false; break;
                    case 3: speechCavernGrimloc = false; break;
                    case 4: speechCavernCaveinInfo = false; break;
                    case 6: speechZeboCavern = false; break;
                    case 7: speechTempleEntranceInfo = false; break;
                    case 9: speechTempleMarius = false; break;
                    case 10: speechZeboTemple = false; break;
                    case 12: speechCryptArchelaus = false; break;
                    case 40: speechZeboGodRealm = false; break;
                    case 41: speechGodVoice = false; break;
                    case 42: speechGodsSpeech = false; break;
                    case 43: speechGorgonThreat = false; break;
                    case 44: speechAfonInfo1 = false; break;
                    case 45: speechAfonInfo2 = false; break;
                    case 46: speechAfonInfo3 = false; break;
                    case 47: speechAfonInfo4 = false; break;
                    case 48: speechMedusa = false; break;
                    case 49: speechTheGuardian = false; break;
                    case 50: speechZeboGuardian = false; break;
                    case 51: speechThorgrim = false; break;
                    case 52: speechZeboDarkCity = false; break;
                    case 53: speechFinalBattle1 = false; break;
                    case 54: speechFinalBattle2 = false; break;
                    }

                    dialog.deactivate();

                    // Music started for a merchant conversation is paused when the dialog ends.
                    if (merchantPlayer != null && merchantPlayer.isPlaying()) {
                        merchantPlayer.pause();
                    }
                }
            } else if (currentGameState == GAME_STATE_DEAD) {
                // The death screen reacts only to y 140..182. Casual difficulty, and any unknown
                // type, heals fully and returns to the state saved in continueGameState. Normal
                // reloads the last save. Hardcore and nightmare return to the main menu.
                if (y > 140 && y < 182) {
                    if (gameType == GAME_TYPE_CASUAL) {
                        player.damage(-player.getHitpoints());
                        currentGameState = continueGameState;
                    } else if (gameType == GAME_TYPE_NORMAL) {
                        onLoadLastSave();
                    } else if (gameType == GAME_TYPE_HARDCORE || gameType == GAME_TYPE_NIGHTMARE) {
                        onGotoMainMenu();
                    } else {
                        player.damage(-player.getHitpoints());
                        currentGameState = continueGameState;
                    }
                }
            } else if (currentGameState == GAME_STATE_LEVELUP) {
                // Page 1 spends stat points. Each plus or minus moves one point between the
                // player's pool and the pending increase, so their sum stays constant until
                // confirmed.
                if (levelUpPage == 1) {
                    if (x > 224 && x < 256 && y > 54 && y < 86) {
                        if (strengthIncrease > 0) {
                            strengthIncrease--;
                            player.setStatPoints(player.getStatPoints() + 1);
                        }
                    } else if (x > 272 && x < 304 && y > 54 && y < 86) {
                        if (player.getStatPoints() > 0) {
                            strengthIncrease++;
                            player.setStatPoints(player.getStatPoints() - 1);
                        }
                    } else if (x > 224 && x < 256 && y > 94 && y < 126) {
                        if (enduranceIncrease > 0) {
                            enduranceIncrease--;
                            player.setStatPoints(player.getStatPoints() + 1);
                        }
                    } else if (x > 272 && x < 304 && y > 94 && y < 126) {
                        if (player.getStatPoints() > 0) {
                            enduranceIncrease++;
                            player.setStatPoints(player.getStatPoints() - 1);
                        }
                    } else if (x > 224 && x < 256 && y > 134 && y < 166) {
                        if (agilityIncrease > 0) {
                            agilityIncrease--;
                            player.setStatPoints(player.getStatPoints() + 1);
                        }
                    } else if (x > 272 && x < 304 && y > 134 && y < 166) {
                        if (player.getStatPoints() > 0) {
                            agilityIncrease++;
                            player.setStatPoints(player.getStatPoints() - 1);
                        }
                    } else if (x > 224 && x < 256 && y > 174 && y < 206) {
                        if (magicIncrease > 0) {
                            magicIncrease--;
                            player.setStatPoints(player.getStatPoints() + 1);
                        }
                    } else if (x > 272 && x < 304 && y > 174 && y < 206) {
                        if (player.getStatPoints() > 0) {
                            magicIncrease++;
                            player.setStatPoints(player.getStatPoints() - 1);
                        }
                    } else if (x > 240 && x < 304 && y > 220 && y < 252 && player.getStatPoints() == 0) {
                        player.levelUp(strengthIncrease, enduranceIncrease, agilityIncrease, magicIncrease);
                        levelUpPage = 2;
                    }
                } else if (levelUpPage == 2) {
                    // Page 2 shows four skills starting at levelUpIndex, one per 40 px row. Skills
                    // at level 4 or above cannot be selected.
                    if (y > 54 && y < 86) {
                        if (player.getSkillLevel(levelUpIndex) < 4) {
                            levelUpSelected = levelUpIndex;
                        }
                    } else if (y > 94 && y < 126) {
                        if (player.getSkillLevel(levelUpIndex + 1) < 4) {
                            levelUpSelected = levelUpIndex + 1;
                        }
                    } else if (y > 134 && y < 166) {
                        if (player.getSkillLevel(levelUpIndex + 2) < 4) {
                            levelUpSelected = levelUpIndex + 2;
                        }
                    } else if (y > 174 && y < 206) {
                        if (player.getSkillLevel(levelUpIndex + 3) < 4) {
                            levelUpSelected = levelUpIndex + 3;
                        }
                    } else if (x > 16 && x < 48 && y > 220 && y < 252) {
                        levelUpIndex -= 4;
                        if (levelUpIndex < 0) {
                            levelUpIndex = 0;
                        }
                    } else if (x > 64 && x < 96 && y > 220 && y < 252) {
                        levelUpIndex += 4;
                        // With levelUpIndex capped at 28, the last page shows skills 28 to 31.
                        if (levelUpIndex > 28) {
                            levelUpIndex = 28;
                        }
                    } else if (x > 240 && x < 304 && y > 220 && y < 252 && levelUpSelected > -1 && player.getSkillLevel(levelUpSelected) < 4) {
                        int slotCount = player.getSkillSlotCount();
                        player.setSkillLevel(levelUpSelected, player.getSkillLevel(levelUpSelected) + 1);
                        int slotCount2 = player.getSkillSlotCount();
                        // Only when the raise added a slot, and there were fewer than 4 slots
                        // before, is the new last slot bound to the raised skill.
                        if (slotCount2 > slotCount && slotCount < 4) {
                            player.setSkillSlot(slotCount2-1, levelUpSelected);
                        }
                        currentGameState = GAME_STATE_EXPLORE;
                    }
                }
            } else if (y < 352 && isShowInventory) {
                if (x > 288 && x < 320 && y > 192 && y < 224) {
                    onSortInventoryButton();
                }
                if (x > 16 && x < 80 && y > 304 && y < 336) {
                    onUseButton();
                }
                if (x > 240 && x < 304 && y > 304 && y < 336) {
                    onDropButton();
                }
            } else if (isShowShop) {
                if (x > 16 && x < 80 && y > 304 && y < 336) {
                    if (shopSelectionType == SHOP_BUY) {
                        onBuyButton();
                    } else if (shopSelectionType == SHOP_SELL) {
                        onSellButton();
                    }
                }
                if (x > 240 && x < 304 && y > 304 && y < 336) {
                    onLeaveButton();
                }
            } else if (dungeonMap == null || player == null || isLevelTransition) {
            } else if (y > 352) {
                // The direction pad is a 3 by 2 grid of 64 px cells below y = 352. Its centre
                // column starts at 192 for right-handed play or 64 for left-handed play. The top
                // row is left, up, right. The bottom row is strafe left, down, strafe right.
                float xoffset = 192;
                if (!isRightHanded) {
                    xoffset = 64;
                }

                if (x > xoffset && x < xoffset + 64 && y > 352 && y < 352 + 64) {
                    moveUp();
                } else if (x > xoffset && x < xoffset + 64 && y > 352 + 64 && y < 352 + 128) {
                    moveDown();
                } else if (x > xoffset - 64 && x < xoffset && y > 352 && y < 352 + 64) {
                    moveLeft();
                } else if (x > xoffset + 64 && x < xoffset + 128 && y > 352 && y < 352 + 64) {
                    moveRight();
                } else if (x > xoffset - 64 && x < xoffset && y > 352 + 64 && y < 352 + 128) {
                    strafeLeft();
                } else if (x > xoffset + 64 && x < xoffset + 128 && y > 352 + 64 && y < 352 + 128) {
                    strafeRight();
                } else if (x > (isRightHanded ? 0 : 256) && x < (isRightHanded ? 0 : 256) + 64 && y > 352 && y < 352 + 64) {
                    onShowInventory();
                } else if (x > (isRightHanded ? 0 : 256) && x < (isRightHanded ? 0 : 256) + 64 && y > 352 + 64 && y < 352 + 128) {
                    onShowFullMap();
                }
            } else if (skillCount > 0 && x > 272 && x < 320 && y > 224 && y < 272) {
                onSkillSlotActivate(0);
            } else if (skillCount > 1 && x > 272 && x < 320 && y > 172 && y < 220) {
                onSkillSlotActivate(1);
            } else if (skillCount > 2 && x > 0 && x < 48 && y > 224 && y < 272) {
                onSkillSlotActivate(2);
            } else if (skillCount > 3 && x > 0 && x < 48 && y > 172 && y < 220) {
                onSkillSlotActivate(3);
            } else if (skillCount > 4 && x > 272 && x < 320 && y > 120 && y < 168) {
                onRotateSkillSlotRight();
            } else if (skillCount > 4 && x > 0 && x < 48 && y > 120 && y < 168) {
                onRotateSkillSlotLeft();
            } else if (y > 280 && y < 280 + 64) {
                // The attack buttons swap sides with handedness. The quick slots are four 32 px
                // cells from x = 96 to 224, in the lower part of the row.
                float leftXoffset = (isRightHanded ? 16 : 240);
                float rightXoffset = (isRightHanded ? 240 : 16);

                if (x > leftXoffset && x < leftXoffset + 64) {
                    onLeftAttackButton();
                } else if (x > rightXoffset && x < rightXoffset + 64) {
                    onRightAttackButton();
                } else if (y > 304 && (x > 96 && x < 128)) {
                    onQuickSlotButton(0);
                } else if (y > 304 && (x > 128 && x < 160)) {
                    onQuickSlotButton(1);
                } else if (y > 304 && (x > 160 && x < 192)) {
                    onQuickSlotButton(2);
                } else if (y > 304 && (x > 192 && x < 224)) {
                    onQuickSlotButton(3);
                }
            } else if (!isShowFullMap && !isShowInventory && player.isLevelUp() && currentGameState == GAME_STATE_EXPLORE) {
                if (x > 272 && x < 320 && y > 0 && y < 48) {
                    onShowLevelUp();
                }
            }
            // A tap counts as a double tap if it lands within 500 ms and 30 px of the last
            // recorded tap. lastTapTime is kept unchanged on a double tap, so a third quick tap is
            // also measured from the first. For example, taps at 1000, 1300 and 1450 ms all pass
            // against 1000.
            if (currentTapTime - lastTapTime < 500 && Math.abs(xmove) < 30 && Math.abs(ymove) < 30) {
                onDoubleTap(x, y);
            } else {
                lastTapTime = currentTapTime;
            }
        }
    }
	
/**
 * Renderer of the dungeon view. Handles touch input: double-tap selection of
 * creatures, merchants, items and doors, inventory and shop interactions, and
 * the line-of-sight and angle tests behind them.
 */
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
                    if (door.getState() == Door.DOOR_STATE_CLOSED ||
                            door.getState() == Door.DOOR_STATE_LOCKED) {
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

    public boolean selectMerchant(float x, float y) {
        boolean newSelect = false;
        float cd, distance = 40000.0f;
        float dx, dy;
        float t1, t2, t3;
        for (Merchant merchant : merchants) {
            if (!isMerchantInSelectRange(merchant)) {
                continue;
            }

            if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), merchant.getX(), merchant.getY())) {
                continue;
            }

            if (!isDoorLineOfSight(player.getX(), player.getY(), merchant.getX(), merchant.getY())) {
                continue;
            }

            dx = merchant.getMapX() - dungeonMap.getMapX(player.getX());
            dy = merchant.getMapY() - dungeonMap.getMapY(player.getY());
            cd = (float) Math.sqrt(dx * dx + dy * dy); // Distance to the merchant

            // horizontal angle offset of the touch point
            t1 = x / 320.0f * 75.0f - 37.5f;
            // t3 is the angle in radians between the unit vector to the target and the touch ray,
            // from the dot product, so acos keeps it in 0..pi. A target exactly on the player's
            // cell gives cd of 0, dx/cd turns to NaN, and every NaN comparison below fails, so
            // such a target is never picked.
            t3 = (float) Math.acos((dx / cd) * (float) Math.cos((-yrot - 90.0f + t1) * 0.0174532925f)
                    + (dy / cd) * (float) Math.sin((-yrot - 90.0f + t1) * 0.0174532925f));

            // t2 is the vertical touch angle in radians: y across 0..352 maps to -22.5..22.5
            // degrees, added to lookupdown. For example y of 264 with lookupdown 0 gives 11.25
            // degrees, about 0.196 rad.
            t2 = (lookupdown + (y / 352.0f * 45.0f - 22.5f)) * 0.0174532925f;

            // tc is the allowed angular tolerance, wider for near targets: cd of 7 gives 0.3, cd
            // of 14 gives 0.2, and anything past 21 is held at the floor of 0.1.
            float tc = (4.0f - cd / 7.0f) / 10.0f;
            if (tc < 0.1f) {
                tc = 0.1f;
            } else if (tc > 0.3f) {
                tc = 0.3f;
            }

            // Only a target above the horizon and within twice the tolerance counts. Requiring cd
            // < distance keeps the nearest match when several merchants line up with the touch.
            if (t3 < tc && t2 > 0.0f && t2 < tc * 2.0f && cd < distance) {
                // Only one target of any kind may be selected at a time, so every earlier
                // selection loses its flag before the new one is set.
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
                merchant.setIsSelected(true);
                newSelect = true;
                selectedCreature = null;
                selectedMerchant = merchant;
                selectedNonPlayingCharacter = null;
                selectedItem = null;
                distance = cd;
            }
        }

        // The game state changes only when a merchant was actually chosen; a miss leaves the
        // current state alone.
        if (newSelect) {
            currentGameState = GAME_STATE_MERCHANT;
        }
        return newSelect;
    }

    public boolean selectNonPlayingCharacter(float x, float y) {
        boolean newSelect = false;
        float cd, distance = 40000.0f;
        float dx, dy;
        float t1, t2, t3;
        for (NonPlayingCharacter nonPlayingCharacter : nonPlayingCharacters) {
            if (!isNonPlayingCharacterInSelectRange(nonPlayingCharacter)) {
                continue;
            }

            if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), nonPlayingCharacter.getX(), nonPlayingCharacter.getY())) {
                continue;
            }

            if (!isDoorLineOfSight(player.getX(), player.getY(), nonPlayingCharacter.getX(), nonPlayingCharacter.getY())) {
                continue;
            }

            dx = nonPlayingCharacter.getMapX() - dungeonMap.getMapX(player.getX());
            dy = nonPlayingCharacter.getMapY() - dungeonMap.getMapY(player.getY());
            cd = (float) Math.sqrt(dx * dx + dy * dy); // Distance to the character

            // horizontal angle offset of the touch point
            t1 = x / 320.0f * 75.0f - 37.5f;
            // Same dot-product angle as for merchants; a character on the player's own cell gives
            // NaN and is skipped by the checks below.
            t3 = (float) Math.acos((dx / cd) * (float) Math.cos((-yrot - 90.0f + t1) * 0.0174532925f)
                    + (dy / cd) * (float) Math.sin((-yrot - 90.0f + t1) * 0.0174532925f));

            t2 = (lookupdown + (y / 352.0f * 45.0f - 22.5f)) * 0.0174532925f;

            float tc = (4.0f - cd / 7.0f) / 10.0f;
            if (tc < 0.1f) {
                tc = 0.1f;
            } else if (tc > 0.3f) {
                tc = 0.3f;
            }

            // Picks the nearest character inside the tolerance cone, the same rule as in
            // selectMerchant.
            if (t3 < tc && t2 > 0.0f && t2 < tc * 2.0f && cd < distance) {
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
                nonPlayingCharacter.setIsSelected(true);
                newSelect = true;
                selectedCreature = null;
                selectedMerchant = null;
                selectedNonPlayingCharacter = nonPlayingCharacter;
                selectedItem = null;
                distance = cd;
            }
        }

        if (newSelect) {
            currentGameState = GAME_STATE_NPC;
        }
        return newSelect;
    }

    public boolean selectItem(float x, float y) {
        boolean newSelect = false;
        // The starting distance bound is 4000 here against 40000 for merchants and characters; it
        // is only the upper limit for the nearest-match comparison.
        float cd, distance = 4000.0f;
        float dx, dy;
        float t1, t2, t3;
        // An explicit iterator is used because gold is removed from the list during the walk;
        // removing through the list itself would break the loop.
        for (Iterator<Item> iterator = items.iterator(); iterator.hasNext(); ) {
            Item item = iterator.next();
            if (!isItemInPickupRange(item)) {
                continue;
            }

            dx = item.getMapX() - dungeonMap.getMapX(player.getX());
            dy = item.getMapY() - dungeonMap.getMapY(player.getY());
            cd = (float) Math.sqrt(dx * dx + dy * dy); // Distance to the item

            // horizontal angle offset of the touch point
            t1 = x / 320.0f * 75.0f - 37.5f;
            t3 = (float) Math.acos((dx / cd) * (float) Math.cos((-yrot - 90.0f + t1) * 0.0174532925f)
                    + (dy / cd) * (float) Math.sin((-yrot - 90.0f + t1) * 0.0174532925f));

            // Items use a wider vertical mapping than people: y across 0..352 spans -27.5..37.5
            // degrees, since items sit on the floor.
            t2 = (lookupdown + (y / 352.0f * 65.0f - 27.5f)) * 0.0174532925f;

            // The item tolerance is capped at 0.2 instead of 0.3.
            float tc = (4.0f - cd / 7.0f) / 10.0f;
            if (tc < 0.1f) {
                tc = 0.1f;
            } else if (tc > 0.2f) {
                tc = 0.2f;
            }

            // There is no upper bound on t2 here, only that it exceeds tc, so any touch far enough
            // down the screen passes the vertical test.
            if (t3 < tc && t2 > tc && cd < distance) {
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
                // gold is picked up at once instead of being selected
                if (item.getItemType() == 25) {
                    selectedItem = null;
                    selectedCreature = null;
                    selectedMerchant = null;
                    selectedNonPlayingCharacter = null;
                    player.addGold(item.getStartDamage());
                    sounds.play(28, player.getX(), player.getY(), item.getX(), item.getY());
                    iterator.remove();
                } else {
                    item.setIsSelected(true);
                    newSelect = true;
                    selectedItem = item;
                    selectedCreature = null;
                    selectedMerchant = null;
                    selectedNonPlayingCharacter = null;
                    distance = cd;
                }
            }
        }

        // If only gold was collected, newSelect stays false and the state is not switched to
        // pickup.
        if (newSelect) {
            currentGameState = GAME_STATE_PICKUP;
        }
        return newSelect;
    }

    /**
     * Returns true when a door was touched and acted on, and false on a miss or when the touch is
     * refused. The first door inside the tolerance wins, not the nearest.
     */
    public boolean openDoor(float x, float y) {
        float cd;
        float dx, dy;
        float t1, t2, t3;
        for (Door door : doors) {
            if (!isDoorInOpenRange(door)) {
                continue;
            }

            dx = door.getMapX() - dungeonMap.getMapX(player.getX());
            dy = door.getMapY() - dungeonMap.getMapY(player.getY());
            cd = (float) Math.sqrt(dx * dx + dy * dy); // Distance to the door

            // horizontal angle offset of the touch point
            t1 = x / 320.0f * 75.0f - 37.5f;
            t3 = (float) Math.acos((dx / cd) * (float) Math.cos((-yrot - 90.0f + t1) * 0.0174532925f)
                    + (dy / cd) * (float) Math.sin((-yrot - 90.0f + t1) * 0.0174532925f));

            t2 = (lookupdown + (y / 352.0f * 45.0f - 22.5f)) * 0.0174532925f;

            // Doors get the widest tolerance cap, 0.4.
            float tc = (4.0f - cd / 7.0f) / 10.0f;
            if (tc < 0.1f) {
                tc = 0.1f;
            } else if (tc > 0.4f) {
                tc = 0.4f;
            }
            // The vertical window straddles the horizon with 0.05 rad of slack either side, since
            // doors stand at eye level.
            if (t3 < tc && t2 > -0.05f && t2 < tc / 2.0f + 0.05f) {
                // States 5 and 4 only post a message yet still return true, so the touch counts as
                // handled.
                if (door.getState() == Door.DOOR_STATE_LOCKED) {
                    messages.addMessage(doorLocked, previousTime);
                } else if (door.getState() == Door.DOOR_STATE_STUCK) {
                    messages.addMessage(doorStuck, previousTime);
                } else if (door.getState() == Door.DOOR_STATE_BROKE) {
                    return false;
                } else if (door.getState() == Door.DOOR_STATE_OPENED || door.getState() == Door.DOOR_STATE_OPENING) {
                    if (Action.isCreatureAt(creatures, door.getX(), door.getY())) {
                        messages.addMessage(doorBlocked, previousTime);
                        return false;
                    } else {
                        sounds.play(1, player.getX(), player.getY(), door.getX(), door.getY());
                        door.activate();
                    }
                } else {
                    sounds.play(1, player.getX(), player.getY(), door.getX(), door.getY());
                    door.activate();
                }

                return true;
            }
        }
        return false;
    }

    public void clearTargets() {
        if (selectedCreature != null) {
            selectedCreature.setIsSelected(false);
        }
        if (selectedItem != null) {
            selectedItem.setIsSelected(false);
        }
        if (selectedMerchant != null) {
            selectedMerchant.setIsSelected(false);
        }
        if (selectedNonPlayingCharacter != null) {
            selectedNonPlayingCharacter.setIsSelected(false);
        }
        selectedCreature = null;
        selectedMerchant = null;
        selectedItem = null;
        selectedNonPlayingCharacter = null;
    }

    /**
     * Steps outward along the facing direction up to off-hand range and selects the first creature
     * found; nothing changes if no creature is in range.
     */
    public void autoTargetLeft() {
        Direction direction = player.getFacingDirection();
        int x = player.getX() + direction.getFacingXOffset();
        int y = player.getY() + direction.getFacingYOffset();
        for (int z = 1; z <= player.getOffHandRange(); z++) {
            if (!Action.isCreatureAt(creatures, x, y)) {
                x += direction.getFacingXOffset();
                y += direction.getFacingYOffset();
                continue;
            }

            Creature creature = Action.getCreatureAt(creatures, 0, x, y);
            // When two creatures share a cell, the off-hand picks the one with the smaller
            // getLastMove() value.
            if (Action.getNumberCreaturesAt(creatures, x, y) == 2) {
                Creature possibleAlternativeTarget = Action.getCreatureAt(creatures, 1, x, y);
                if (possibleAlternativeTarget.getLastMove() < creature.getLastMove()) {
                    creature = possibleAlternativeTarget;
                }
            }

            if (selectedCreature != null) {
                selectedCreature.setIsSelected(false);
            }
            if (selectedItem != null) {
                selectedItem.setIsSelected(false);
            }
            if (selectedMerchant != null) {
                selectedMerchant.setIsSelected(false);
            }
            if (selectedNonPlayingCharacter != null) {
                selectedNonPlayingCharacter.setIsSelected(false);
            }
            creature.setIsSelected(true);
            selectedCreature = creature;
            selectedMerchant = null;
            selectedItem = null;
            selectedNonPlayingCharacter = null;

            break;
        }
    }

    /**
     * Same scan as autoTargetLeft but with main-hand range, and always taking creature index 0 on
     * a shared cell.
     */
    public void autoTargetRight() {
        Direction direction = player.getFacingDirection();
        int x = player.getX() + direction.getFacingXOffset();
        int y = player.getY() + direction.getFacingYOffset();
        for (int z = 1; z <= player.getMainHandRange(); z++) {
            if (!Action.isCreatureAt(creatures, x, y)) {
                x += direction.getFacingXOffset();
                y += direction.getFacingYOffset();
                continue;
            }

            Creature creature = Action.getCreatureAt(creatures, 0, x, y);

            if (selectedCreature != null) {
                selectedCreature.setIsSelected(false);
            }
            if (selectedItem != null) {
                selectedItem.setIsSelected(false);
            }
            if (selectedMerchant != null) {
                selectedMerchant.setIsSelected(false);
            }
            if (selectedNonPlayingCharacter != null) {
                selectedNonPlayingCharacter.setIsSelected(false);
            }
            creature.setIsSelected(true);
            selectedCreature = creature;
            selectedMerchant = null;
            selectedItem = null;
            selectedNonPlayingCharacter = null;

            break;
        }
    }

    /**
     * Same scan using the range of the given slot.
     */
    public void autoTargetSlot(int slotId) {
        Direction direction = player.getFacingDirection();
        int x = player.getX() + direction.getFacingXOffset();
        int y = player.getY() + direction.getFacingYOffset();
        for (int z = 1; z <= player.getSlotRange(slotId); z++) {
            if (!Action.isCreatureAt(creatures, x, y)) {
                x += direction.getFacingXOffset();
                y += direction.getFacingYOffset();
                continue;
            }

            Creature creature = Action.getCreatureAt(creatures, 0, x, y);

            if (selectedCreature != null) {
                selectedCreature.setIsSelected(false);
            }
            if (selectedItem != null) {
                selectedItem.setIsSelected(false);
            }
            if (selectedMerchant != null) {
                selectedMerchant.setIsSelected(false);
            }
            if (selectedNonPlayingCharacter != null) {
                selectedNonPlayingCharacter.setIsSelected(false);
            }
            creature.setIsSelected(true);
            selectedCreature = creature;
            selectedMerchant = null;
            selectedItem = null;
            selectedNonPlayingCharacter = null;

            break;
        }
    }

    /**
     * Ignores the press unless the off-hand attack is ready at previousTime and the player is not
     * stunned, paralyzed or possessed.
     */
    public void onLeftAttackButton() {
        if (!player.canPerformOffHandAttack(previousTime)) {
            return;
        }
            // don't attack while stunned, paralyzed or possessed
            if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
                return;
            }

            // check if we should auto-target
            if (selectedCreature == null || !isInView(selectedCreature)) {
                autoTargetLeft();
            }

            if (selectedCreature == null) {
                return;
            }

            // make sure we aim at someone in line of sight
            if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()) || !isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
                autoTargetLeft();
                if (selectedCreature == null) {
                    return;
                }

                if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()) || !isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
                    return;
                }
            }

            int damage = Action.playerOffHandAttack(player, selectedCreature);
            // Zero damage counts as a miss: no damage, no timestamps, no sound.
            if (damage == 0) {
                return;
            }

            selectedCreature.damage(damage);
            selectedCreature.setLastDamage(previousTime);
            // The off-hand cooldown is only stamped after a hit, so a miss can be retried at once.
            player.setLastOffHandAttack(previousTime);

            // play sound and hit effect
            Item weapon;
            // Equipment slot 4 is used as the off-hand weapon; no weapon plays the bash effect.
            weapon = player.getEquipment(4);
            if (weapon == null) {
                sounds.play(8, 0.8f);
                particleHit.StartBash();
            } else if (weapon.isShield() || weapon.isStaff()) {
                // Shields and staves have a 5 percent chance (nextInt(100) < 5) to stun on a hit.
                if (rand.nextInt(100) < 5) {
                    selectedCreature.stun(previousTime);
                }
                sounds.play(8, 0.8f);
                particleHit.StartBash();
            } else if (weapon.isAxe() || weapon.isSword()) {
                sounds.play(12, 0.8f);
                particleHit.StartSlashOffHand();
            } else if (weapon.isBow()) {
                sounds.play(17, 0.8f);
                // For bows, skill 10 sets the splash onto a second creature sharing the target's
                // cell: level 4 deals full damage, level 3 two thirds, level 2 one third, rounded.
                // For example damage 10 gives 7 at level 3 and 3 at level 2.
                int eSkill = player.getSkillLevel(10);
                if (eSkill == 4) {
                    if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
                        Creature hitCreature = Action.getOtherCreatureAt(creatures, selectedCreature);
                        hitCreature.damage(damage);
                        hitCreature.setLastDamage(previousTime);
                    }
                    particleHit.StartShootQuad();
                } else if (eSkill == 3) {
                    if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
                        Creature hitCreature = Action.getOtherCreatureAt(creatures, selectedCreature);
                        hitCreature.damage((damage * 2 + 1) / 3);
                        hitCreature.setLastDamage(previousTime);
                    }
                    particleHit.StartShootQuad();
                } else if (eSkill == 2) {
                    if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
                        Creature hitCreature = Action.getOtherCreatureAt(creatures, selectedCreature);
                        hitCreature.damage((damage + 1) / 3);
                        hitCreature.setLastDamage(previousTime);
                    }
                    particleHit.StartShootTriple();
                } else if (eSkill == 1) {
                    particleHit.StartShootDouble();
                } else {
                    particleHit.StartShoot();
                }
            }
        }
	
/**
 * GameRenderer class
 * Main render loop and game control elements
 */
	
    // This is the right hand attack command
    public void onRightAttackButton() {
        // check if able to attack
        if (!player.canPerformMainHandAttack(previousTime)) {
            return;
        }

        // check if not stunned, paralyzed or possessed
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }

        // if no selected creature, search for one in view
        if (selectedCreature == null || !isInView(selectedCreature)) {
            autoTargetRight();
        }

        // if no monsters available search for a breakable door right in front of the player
        if (selectedCreature == null) {
            // Without a monster, a door is bashed only when slot 3 holds door breaking equipment.
            Item offHandEquipment = player.getEquipment(3);
            if (offHandEquipment != null && offHandEquipment.isDoorBreaking()) {
                // find forward grid position and check for doors to open
                Direction direction = player.getFacingDirection();
                int px = player.getX() + direction.getFacingXOffset();
                int py = player.getY() + direction.getFacingYOffset();
                for (Door door : doors) {
                    if (door.getX() == px && door.getY() == py) {
                        // Only doors in state 1 or 5 can be bashed; any other door on the facing
                        // tile still ends the search through the break.
                        if (door.getState() == Door.DOOR_STATE_CLOSED || door.getState() == Door.DOOR_STATE_LOCKED) {
                            // attack door
                            bashedDoor = door;
                            // The swing is timed even when the door holds, so a failed bash still
                            // uses up the main hand attack delay.
                            player.setLastMainHandAttack(previousTime);
                            sounds.play(12, 0.8f);
                            particleBash.StartSlashMainHand();
                            int alertChance = rand.nextInt(200);
                            // nextInt(200) gives 0..199, so the door breaks with chance
                            // strength/200; a strength of 200 or more breaks it on every swing.
                            if (alertChance < player.getStrength()) {
                                door.destroy();
                                sounds.play(30, 0.8f);
                                particleExplode.setColor(1f, 1f, 1f);
                                particleExplode.StartSmoke();
                            }
                            // This roll is the same number as the break roll, so a roll of 180 to
                            // 199 both alerts creatures and, with strength above 180, may also
                            // break the door.
                            if (alertChance >= 180) {
                                // creatures running to attack door
                                if (alertCreatures(2)) {
                                    messages.addMessage(actionAlertCreatures, previousTime);
                                }
                            }
                        }
                        break;
                    }
                }
            }
            return;
        }

        // check for line of sight to target creature
        if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()) || !isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
            autoTargetRight();
            if (selectedCreature == null) {
                return;
            }
            // The new target is checked again because auto targeting can pick a creature that is
            // in view but still blocked.
            if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()) || !isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
                return;
            }
        }

        // perform main hand attack
        int attackDamage = Action.playerMainHandAttack(player, selectedCreature);
        // Zero damage ends the attack before the swing time is stored, so the player may try again
        // at once.
        if (attackDamage == 0) {
            return;
        }

        // deal the damage to creature
        selectedCreature.damage(attackDamage);
        selectedCreature.setLastDamage(previousTime);
        player.setLastMainHandAttack(previousTime);
        // Equipment slot 3 is the same slot read as the off hand for door bashing above.
        Item rightHandEquipment = player.getEquipment(3);
        if (rightHandEquipment == null) {
            sounds.play(8, 0.8f);
            particleHit.StartBash();
        } else if (rightHandEquipment.isShield() || rightHandEquipment.isStaff()) {
            int bashStunResist = rand.nextInt(100);
            // nextInt(100) below 5 gives a 5% stun chance on each shield or staff hit.
            if (bashStunResist < 5) {
                selectedCreature.stun(previousTime);
            }
            sounds.play(8, 0.8f);
            particleHit.StartBash();
        } else if (rightHandEquipment.isAxe() || rightHandEquipment.isSword()) {
            sounds.play(12, 0.8f);
            particleHit.StartSlashMainHand();
        } else if (rightHandEquipment.isBow()) {
            sounds.play(17, 0.8f);

            // skill level decides extra targets and particles
            int multishotLevel = player.getSkillLevel(10);
            if (multishotLevel == 4) {
                // Level 4 multishot hits a second creature on the same tile for full damage.
                if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
                    Creature creature = Action.getOtherCreatureAt(creatures, selectedCreature);
                    creature.damage(attackDamage);
                    creature.setLastDamage(previousTime);
                }
                particleHit.StartShootQuad();
            } else if (multishotLevel == 3) {
                if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
                    Creature creature = Action.getOtherCreatureAt(creatures, selectedCreature);
                    // Level 3 gives two thirds damage rounded to nearest, e.g. 10 damage gives (20
                    // + 1) / 3 = 7.
                    creature.damage((attackDamage * 2 + 1) / 3);
                    creature.setLastDamage(previousTime);
                }
                particleHit.StartShootQuad();
            } else if (multishotLevel == 2) {
                if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
                    Creature creature = Action.getOtherCreatureAt(creatures, selectedCreature);
                    // Level 2 gives one third damage rounded to nearest, e.g. 10 damage gives 11 /
                    // 3 = 3.
                    creature.damage((attackDamage + 1) / 3);
                    creature.setLastDamage(previousTime);
                }
                particleHit.StartShootTriple();
            } else if (multishotLevel == 1) {
                particleHit.StartShootDouble();
            } else {
                particleHit.StartShoot();
            }
        }
    }


    // This is the skill rotation command
    public void onRotateSkillSlotRight() {
        // get current skill in slot 0
        int primarySkill = player.getSkillSlot(0);

        // next skill for slot 0
        int nextSkill = player.getNextSkill(primarySkill);

        // validate
        if (nextSkill == -1) {
            return;
        }

        // rotate skills
        player.setSkillSlot(1, primarySkill);
        player.setSkillSlot(0, nextSkill);
    }


    // This is the skill rotation command
    public void onRotateSkillSlotLeft() {
        // get current skill in slot 2
        int primarySkill = player.getSkillSlot(2);

        // next skill for slot 2
        int nextSkill = player.getNextSkill(primarySkill);

        // validate
        if (nextSkill == -1) {
            return;
        }

        // rotate skills
        player.setSkillSlot(3, primarySkill);
        player.setSkillSlot(2, nextSkill);
    }


    // This is the skill activation command
    public void onSkillSlotActivate(int slotNumber) {
        // check if able to attack
        if (!player.canPerformSlotAttack(slotNumber, previousTime)) {
            return;
        }

        // get the skill slot data
        int skillSlotData = player.getSkillSlot(slotNumber);

        // determine skill data and activate skill
        switch (skillSlotData) {
            case 8:
                onBerserk(slotNumber);
                break;

            case 9:
                onHolyStrike(slotNumber);
                break;

            case 16:
                onLayHands(slotNumber);
                break;

            case 17:
                onMendWounds(slotNumber);
                break;

            case 18:
                onGrowth(slotNumber);
                break;

            case 19:
                onMiracle(slotNumber);
                break;

            case 20:
                onFireArrow(slotNumber);
                break;

            case 21:
                onFireball(slotNumber);
                break;

            case 22:
                onCircleOfFlame(slotNumber);
                break;

            case 23:
                onBlast(slotNumber);
                break;

            case 24:
                onIceBolt(slotNumber);
                break;

            case 25:
                onBlizzard(slotNumber);
                break;

            case 26:
                onFrozenArmor(slotNumber);
                break;

            case 27:
                onFrost(slotNumber);
                break;

            case 28:
                onLightningArc(slotNumber);
                break;

            case 29:
                onElectrocute(slotNumber);
                break;

            case 30:
                onCharge(slotNumber);
                break;

            case 31:
                onOverload(slotNumber);
                break;
        }
    }


    // Berserk skill
    public void onBerserk(int slotNumber) {
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }

        // check if on or off
        if (player.isSkillActive(8)) {
            player.setSkillIsActive(8, false);
        } else {
            player.activateSkill(8, previousTime);
            sounds.play(27, 0.8f);
        }
    }


    // Holy Strike skill
    public void onHolyStrike(int slotNumber) {
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }

        // if no selected creature, search for one in view
        if (selectedCreature == null || !isInView(selectedCreature)) {
            autoTargetSlot(slotNumber);
        }

        // if still no monster then just exit
        if (selectedCreature == null) {
            return;
        }

        // check for line of sight to target creature
        if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()) || !isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
            return;
        }

        // validate cast
        int lvl = player.getSkillLevel(9);
        if (lvl == 0) {
            return;
        }
        // At least half of maximum mana is needed, and all current mana is spent below, so a full
        // bar gives no extra power.
        if (player.getCurrentMana() < player.getMana() / 2) {
            return;
        }
        Item equipment = player.getEquipment(3);
        // An empty hand is allowed; any equipment other than an axe, sword or staff blocks the
        // strike.
        if (equipment != null && !equipment.isAxe() && !equipment.isSword() && !equipment.isStaff()) {
            return;
        }

        // perform main hand attack
        int playerAttack = Action.playerMainHandAttack(player, selectedCreature);
        if (playerAttack == 0) {
            return;
        }
        // Each level adds half the base hit, rounded to nearest; e.g. 10 base at level 2 gives 10
        // + (1000 + 50) / 100 = 20.
        int attackDamage = playerAttack + (lvl * playerAttack * 50 + 50) / 100;

        // check for undead monster
        if (selectedCreature.isUndead()) {
            // Undead double the value after the level bonus, so 20 becomes 40.
            attackDamage = 2 * attackDamage;
        }

        // expend all mana
        player.expendMana(player.getCurrentMana());

        // apply damage
        selectedCreature.damage(attackDamage);
        selectedCreature.setLastDamage(previousTime);
        player.setLastSlotAttack(slotNumber, previousTime);

        // animation
        if (equipment == null) {
            sounds.play(8, 0.8f);
            sounds.play(26, 0.8f);
            particleHit.setColor(1.0f, 1.0f, 0.5f);
            particleHit.StartBashMagic();
        } else if (equipment.isStaff()) {
            sounds.play(8, 0.8f);
            sounds.play(26, 0.8f);
            particleHit.setColor(1.0f, 1.0f, 0.5f);
            particleHit.StartBashMagic();
        } else if (equipment.isAxe() || equipment.isSword()) {
            sounds.play(12, 0.8f);
            sounds.play(26, 0.8f);
            particleHit.setColor(1.0f, 1.0f, 0.5f);
            particleHit.StartSlashMagic();
        }
    }


    // Lay Hands skill
    public void onLayHands(int slotNumber) {
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }

        // validate cast
        int lvl = player.getSkillLevel(16);
        if (lvl == 0) {
            return;
        }
        if (player.getCurrentMana() < player.getMana() / 2) {
            return;
        }

        // check if level 4
        if (lvl == 4) {
            // only expend half maximum mana
            player.expendMana(player.getMana() / 2);
        } else {
            // expend entire mana
            player.expendMana(player.getCurrentMana());
        }

        // calculate healing points
        int healAmount = (player.getHitpoints() * 33 * lvl + 50) / 100;

        // apply healing rounded to nearest whole number
        player.damage(-healAmount);
        player.setLastSlotAttack(slotNumber, previousTime);

        // animation
        spellEffectSelf.setColor(0.4f, 0.4f, 1.0f);
        spellEffectSelf.StartBuff();
        sounds.play(25, 0.8f);
    }


    // Mend Wounds skill
    public void onMendWounds(int slotNumber) {
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }

        // validate cast
        int lvl = player.getSkillLevel(17);
        if (lvl == 0) {
            return;
        }
        // Mend Wounds, Growth, Miracle and Blast all cost four mana for each player level.
        if (player.getCurrentMana() < player.getLevel() * 4) {
            return;
        }

        // expend mana
        player.expendMana(player.getLevel() * 4);

        // calculate amount to heal
        int healAmount = -(player.getLevel() + lvl * player.getMagic());

        // apply healing
        player.damage(healAmount);
        player.setLastSlotAttack(slotNumber, previousTime);

        // animation
        spellEffectSelf.setColor(1.0f, 0.4f, 0.4f);
        spellEffectSelf.StartBuff();
        sounds.play(25, 0.8f);
    }


    // Growth skill
    public void onGrowth(int slotNumber) {
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }

        // validate cast
        int lvl = player.getSkillLevel(18);
        if (lvl == 0) {
            return;
        }
        if (player.getCurrentMana() < player.getLevel() * 4) {
            return;
        }

        // expend mana
        player.expendMana(player.getLevel() * 4);

        // calculate amount to heal
        int healAmount = -(player.getLevel() + lvl * player.getMagic() + 2) / 5;

        // apply healing or damage with affliction
        int duration = 2000;
        player.addAffliction(previousTime, 5, healAmount, duration, false, false, false, false, false, false);
        player.setLastSlotAttack(slotNumber, previousTime);

        // animation
        spellEffectSelf.setColor(0.4f, 1.0f, 0.4f);
        spellEffectSelf.StartBuff();
        sounds.play(25, 0.8f);
    }


    // Miracle skill
    public void onMiracle(int slotNumber) {
        // validate cast
        int lvl = player.getSkillLevel(19);
        if (lvl == 0) {
            return;
        }
        if (player.getCurrentMana() < player.getLevel() * 4) {
            return;
        }

        // expend mana
        player.expendMana(player.getLevel() * 4);

        // remove afflictions, strength scaled by skill level
        player.removeAfflictions(50 + 10 * lvl);
        player.setLastSlotAttack(slotNumber, previousTime);

        // animation
        spellEffectSelf.setColor(1.0f, 1.0f, 0.4f);
        spellEffectSelf.StartBuff();
        sounds.play(21, 0.8f);
    }


    // Fire Arrow skill
    public void onFireArrow(int slotNumber) {
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }

        // if no selected creature, search for one in view
        if (selectedCreature == null || !isInView(selectedCreature)) {
            autoTargetSlot(slotNumber);
        }

        // if still no monster then just exit
        if (selectedCreature == null) {
            return;
        }

        // check for line of sight to target creature
        if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()) || !isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
            return;
        }

        // validate cast
        int lvl = player.getSkillLevel(20);
        if (lvl == 0) {
            return;
        }
        if (player.getCurrentMana() < player.getLevel() * 2) {
            return;
        }

        // calculate attack damage
        int attackDamage = player.getMagic();
        if (lvl > 1) {
            // Each level above 1 adds the full base again, so the hit is magic times level; e.g.
            // magic 10 at level 3 gives 10 + 41 / 2 = 30.
            attackDamage = attackDamage + ((lvl - 1) * attackDamage * 2 + 1) / 2;
        }
        // A stored charge adds 50% for each level of skill 30 and is spent on this cast only.
        if (player.isCharged()) {
            int chargeMod = player.getSkillLevel(30);
            // Magic 30 with charge level 2 gives 30 + (3000 + 50) / 100 = 60.
            attackDamage = attackDamage + (attackDamage * 50 * chargeMod + 50) / 100;
            player.setIsCharged(false);
        }

        // expend mana
        player.expendMana(player.getLevel() * 2);

        // apply damage
        selectedCreature.damage(attackDamage);
        selectedCreature.setLastDamage(previousTime);
        player.setLastSlotAttack(slotNumber, previousTime);

        // animation
        particleHit.setColor(1.0f, 0.3f, 0.1f);
        particleHit.StartShootMagic();
        sounds.play(23, 0.8f);
    }


    // Fireball skill
    public void onFireball(int slotNumber) {
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }

        // if no selected creature, search for one in view
        if (selectedCreature == null || !isInView(selectedCreature)) {
            autoTargetSlot(slotNumber);
        }

        // if still no monster then just exit
        if (selectedCreature == null) {
            return;
        }

        // check for line of sight to target creature
        if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()) || !isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
            return;
        }

        // validate cast
        int lvl = player.getSkillLevel(21);
        if (lvl == 0) {
            return;
        }
        if (player.getCurrentMana() < player.getLevel() * 3) {
            return;
        }

        // calculate attack damage
        int attackDamage = player.getMagic();
        if (lvl > 1) {
            attackDamage = attackDamage + ((lvl - 1) * attackDamage * 2 + 1) / 2;
        }
        if (player.isCharged()) {
            int chargeMod = player.getSkillLevel(30);
            attackDamage = attackDamage + (attackDamage * 50 * chargeMod + 50) / 100;
            player.setIsCharged(false);
        }

        // expend mana
        player.expendMana(player.getLevel() * 3);

        // apply damage
        selectedCreature.damage(attackDamage);
        selectedCreature.setLastDamage(previousTime);

        // check for other monsters and apply damage
        if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
            Creature additionalCreature = Action.getOtherCreatureAt(creatures, selectedCreature);
            additionalCreature.damage(attackDamage);
            additionalCreature.setLastDamage(previousTime);
        }

        // set slot recharge
        player.setLastSlotAttack(slotNumber, previousTime);

        // animation
        particleHit.setColor(1.0f, 0.3f, 0.1f);
        particleHit.StartShootMagic();
        spellEffect.setColor(1.0f, 0.7f, 0.3f);
        // The explosion is drawn at the target's map position, 2.5 above the floor.
        spellEffect.StartExplode(selectedCreature.getMapX(), dungeonMap.getFloorHeight(selectedCreature.getMapX(), selectedCreature.getMapY()) + 2.5f, selectedCreature.getMapY());
        sounds.play(23, 0.8f);
    }


    // Circle of Flame skill
    public void onCircleOfFlame(int slotNumber) {
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }

        // check if on or off
        if (player.isSkillActive(22)) {
            player.setSkillIsActive(22, false);
        } else {
            player.activateSkill(22, previousTime);
        }
    }


    // Damage Creatures on Tile
    public void damageCreaturesAt(int damage, int x, int y) {
        int creaturesAt = Action.getNumberCreaturesAt(creatures, x, y);
        // Only one or two creatures per tile are handled; a tile with more than two gets no damage
        // at all.
        if (creaturesAt == 2) {
            Creature creature1 = Action.getCreatureAt(creatures, 0, x, y);
            Creature creature2 = Action.getCreatureAt(creatures, 1, x, y);
            creature1.damage(damage);
            creature1.setLastDamage(previousTime);
            creature2.damage(damage);
            creature2.setLastDamage(previousTime);
        } else if (creaturesAt == 1) {
            Creature creature1 = Action.getCreatureAt(creatures, 0, x, y);
            creature1.damage(damage);
            creature1.setLastDamage(previousTime);
        }
    }


    // Blast skill
    public void onBlast(int slotNumber) {
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }

        // validate cast
        int lvl = player.getSkillLevel(23);
        if (lvl == 0) {
            return;
        }
        if (player.getCurrentMana() < player.getLevel() * 4) {
            return;
        }

        // calculate attack damage
        int attackDamage = (player.getMagic() * lvl * 35 + 50) / 100;
        if (player.isCharged()) {
            int chargeMod = player.getSkillLevel(30);
            attackDamage = attackDamage + (attackDamage * 50 * chargeMod + 50) / 100;
            player.setIsCharged(false);
        }

        // expend mana
        player.expendMana(player.getLevel() * 4);

        // get player position and affected tiles are 3 x 3 area centered on player
        int px = player.getX();
        int py = player.getY();
        // The nine tiles include the player's own tile, and any creature on it is hit as well.
        damageCreaturesAt(attackDamage, px - 1, py - 1);
        damageCreaturesAt(attackDamage, px, py - 1);
        damageCreaturesAt(attackDamage, px + 1, py - 1);
        damageCreaturesAt(attackDamage, px - 1, py);
        damageCreaturesAt(attackDamage, px, py);
        damageCreaturesAt(attackDamage, px + 1, py);
        damageCreaturesAt(attackDamage, px - 1, py + 1);
        damageCreaturesAt(attackDamage, px, py + 1);
        damageCreaturesAt(attackDamage, px + 1, py + 1);
        player.setLastSlotAttack(slotNumber, previousTime);

        // animation
        spellEffect.setColor(1.0f, 0.7f, 0.3f);
        // The explosion uses the camera position minus its offset, not the grid position, so it
        // sits under the player as the camera shows it.
        spellEffect.StartExplode(xpos - dxpos, dungeonMap.getFloorHeight(xpos - dxpos, zpos - dzpos) + 2.0f, zpos - dzpos);
        sounds.play(18, 0.8f);
    }

	public void onIceBolt(int slotId) {
		// All the guards below return before any mana is spent or any cooldown is set. A failed
		// cast therefore has no cost, and the checks must stay ahead of expendMana.
		if (player.isStunned() || player.isParalyzed() || player.isPossessed()) return;
		// An existing target is kept while it is in view; otherwise a new one is picked for this
		// slot. The null check that follows covers the case where no target is found.
		if (selectedCreature == null || !isInView(selectedCreature)) autoTargetSlot(slotId);
		if (selectedCreature == null) return;
		if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) return;
		if (!isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) return;
		int level = player.getSkillLevel(24);
		if (level == 0) return;
		int manaCost = player.getLevel() * 2;
		if (player.getCurrentMana() < manaCost) return;
		// Base damage is half magic (rounded up); each level above 1 adds half of that again
		int damage = (player.getMagic() + 1) / 2;
		// Each level above 1 adds half the base per level, rounded up. Magic 9 gives a base of 5,
		// and level 3 adds (5*2+1)/2 = 5 for 10 damage.
		if (level > 1) damage += (damage * (level - 1) + 1) / 2;
		// Charge buff: +50% per Charge skill level, consumed on activation
		if (player.isCharged()) { damage += (damage * 50 * player.getSkillLevel(30) + 50) / 100; player.setIsCharged(false); }
		int slowChance = level * 10; // 10% / 20% / 30%
		player.expendMana(manaCost);
		selectedCreature.damage(damage);
		selectedCreature.setLastDamage(previousTime);
		// The slow is rolled only after the damage has landed, so a failed roll still leaves the
		// hit and the mana cost in place.
		if (rand.nextInt(100) < slowChance) selectedCreature.slow(previousTime);
		player.setLastSlotAttack(slotId, previousTime);
		particleHit.setColor(0.3f, 0.7f, 1.0f);
		particleHit.StartShootMagic();
		sounds.play(20, 0.8f);
	}

	public void onBlizzard(int slotId) {
		if (player.isStunned() || player.isParalyzed() || player.isPossessed()) return;
		// This acts as a toggle. A second press switches the skill off instead of restarting it,
		// and toggling costs no mana here.
		if (player.isSkillActive(25)) player.setSkillIsActive(25, false);
		else player.activateSkill(25, previousTime);
		spellEffectSelf.setColor(0.9f, 0.95f, 1.0f);
		spellEffectSelf.StartBlizzard();
	}

	public void onFrozenArmor(int slotId) {
		if (player.isStunned() || player.isParalyzed() || player.isPossessed()) return;
		if (player.isSkillActive(26)) player.setSkillIsActive(26, false);
		else player.activateSkill(26, previousTime);
		spellEffectSelf.setColor(0.3f, 0.7f, 1.0f);
		spellEffectSelf.StartBuff();
		sounds.play(21, 0.8f);
	}

	public void slowCreaturesAt(int slowChance, int x, int y) {
		int count = Action.getNumberCreaturesAt(creatures, x, y);
		// Only counts of 1 and 2 are handled; any other count leaves the tile untouched. Each
		// creature rolls its own chance, and setLastDamage is only set on a successful slow.
		if (count == 2) {
			Creature c0 = Action.getCreatureAt(creatures, 0, x, y);
			Creature c1 = Action.getCreatureAt(creatures, 1, x, y);
			if (rand.nextInt(100) < slowChance) { c0.slow(previousTime); c0.setLastDamage(previousTime); }
			if (rand.nextInt(100) < slowChance) { c1.slow(previousTime); c1.setLastDamage(previousTime); }
		} else if (count == 1) {
			Creature c = Action.getCreatureAt(creatures, 0, x, y);
			if (rand.nextInt(100) < slowChance) { c.slow(previousTime); c.setLastDamage(previousTime); }
		}
	}

	public void onFrost(int slotId) {
		if (player.isStunned() || player.isParalyzed() || player.isPossessed()) return;
		int level = player.getSkillLevel(27);
		if (level == 0) return;
		int manaCost = player.getLevel() * 3;
		if (player.getCurrentMana() < manaCost) return;
		int slowChance = level * 25; // L1=25%, L2=50%, L3=75%
		player.expendMana(manaCost);
		int pX = player.getX(); int pY = player.getY();
		// Every tile of the 3x3 area around the player, row by row
		for (int dy = -1; dy <= 1; dy++)
			for (int dx = -1; dx <= 1; dx++)
				slowCreaturesAt(slowChance, pX + dx, pY + dy);
		player.setLastSlotAttack(slotId, previousTime);
		spellEffect.setColor(0.3f, 0.7f, 1.0f);
		// The effect is placed one step back along the current direction, two units above the
		// floor at that point.
		spellEffect.StartExplode(xpos - dxpos, dungeonMap.getFloorHeight(xpos - dxpos, zpos - dzpos) + 2.0f, zpos - dzpos);
		sounds.play(18, 0.8f);
	}

	public void onLightningArc(int slotId) {
		if (player.isStunned() || player.isParalyzed() || player.isPossessed()) return;
		if (selectedCreature == null || !isInView(selectedCreature)) autoTargetSlot(slotId);
		if (selectedCreature == null) return;
		if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) return;
		if (!isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) return;
		int level = player.getSkillLevel(28);
		if (level == 0) return;
		int manaCost = player.getLevel() * 3;
		if (player.getCurrentMana() < manaCost) return;
		// Base = magic plus a third of magic
		int magic = player.getMagic();
		int damage = magic + magic / 3;
		// Each level above 1 adds the base damage again
		if (level > 1) damage += (damage * (level - 1) * 2 + 1) / 2;
		// Charge buff: +50% per Charge skill level, consumed on activation
		if (player.isCharged()) { damage += (damage * 50 * player.getSkillLevel(30) + 50) / 100; player.setIsCharged(false); }
		// This is taken after the Charge boost, so the splash also benefits from it. With 26
		// damage the splash is (26+1)/2 = 13.
		int splashDmg = (damage + 1) / 2; // rounded up
		player.expendMana(manaCost);
		selectedCreature.damage(damage);
		selectedCreature.setLastDamage(previousTime);
		// Splash damage to the other creature on the same tile
		if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
			Creature other = Action.getOtherCreatureAt(creatures, selectedCreature);
			other.damage(splashDmg); other.setLastDamage(previousTime);
		}
		player.setLastSlotAttack(slotId, previousTime);
		particleHit.setColor(1.0f, 1.0f, 1.0f);
		particleHit.StartLightningArc();
		sounds.play(22, 0.8f);
	}

	public void onElectrocute(int slotId) {
		if (player.isStunned() || player.isParalyzed() || player.isPossessed()) return;
		if (selectedCreature == null || !isInView(selectedCreature)) autoTargetSlot(slotId);
		if (selectedCreature == null) return;
		if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) return;
		if (!isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) return;
		int level = player.getSkillLevel(29);
		if (level == 0) return;
		int manaCost = player.getLevel() * 8;
		// The cost only gates the cast: the player needs at least level*8 mana, but all of it is
		// spent.
		if (player.getCurrentMana() < manaCost) return;
		// Damage is a share of the creature's current HP, by skill level, rounded to nearest integer
		int baseDmg; int hp = selectedCreature.getHitpoints();
		// The percentage is applied to the target's current hitpoints, not its maximum, so
		// repeated casts do less each time. With 37 HP at level 2, (37*25+50)/100 = 9. Levels
		// above 3 fall through to 50%.
		if      (level == 1) baseDmg = (hp * 10 + 50) / 100; // 10% HP
		else if (level == 2) baseDmg = (hp * 25 + 50) / 100; // 25% HP
		else if (level == 3) baseDmg = (hp * 40 + 50) / 100; // 40% HP
		else                 baseDmg = (hp * 50 + 50) / 100; // 50% HP
		int damage = baseDmg;
		// Charge buff: +50% per Charge skill level, consumed on activation
		if (player.isCharged()) { damage += (damage * 50 * player.getSkillLevel(30) + 50) / 100; player.setIsCharged(false); }
		// Consume ALL remaining mana regardless of the amount above base cost
		player.expendMana(player.getCurrentMana());
		selectedCreature.damage(damage);
		selectedCreature.setLastDamage(previousTime);
		player.setLastSlotAttack(slotId, previousTime);
		particleHit.setColor(1.0f, 1.0f, 1.0f);
		particleHit.StartElectrocute();
		sounds.play(22, 0.8f);
	}

	public void onCharge(int slotId) {
		if (player.isStunned() || player.isParalyzed() || player.isPossessed()) return;
		// Charged status boosts the next spell's damage by 50% per Charge skill level, cleared on use
		player.setIsCharged(true);
		player.setLastSlotAttack(slotId, previousTime);
		spellEffectSelf.setColor(0.9f, 0.7f, 1.0f);
		spellEffectSelf.StartBuff();
		sounds.play(21, 0.8f);
	}

	public void stunCreaturesAt(int stunChance, int x, int y) {
		int count = Action.getNumberCreaturesAt(creatures, x, y);
		if (count == 2) {
			Creature c0 = Action.getCreatureAt(creatures, 0, x, y);
			Creature c1 = Action.getCreatureAt(creatures, 1, x, y);
			if (rand.nextInt(100) < stunChance) { c0.stun(previousTime); c0.setLastDamage(previousTime); }
			if (rand.nextInt(100) < stunChance) { c1.stun(previousTime); c1.setLastDamage(previousTime); }
		} else if (count == 1) {
			Creature c = Action.getCreatureAt(creatures, 0, x, y);
			if (rand.nextInt(100) < stunChance) { c.stun(previousTime); c.setLastDamage(previousTime); }
		}
	}

	public void onOverload(int slotId) {
		if (player.isStunned() || player.isParalyzed() || player.isPossessed()) return;
		int level = player.getSkillLevel(31);
		if (level == 0) return;
		int manaCost = player.getLevel() * 4;
		if (player.getCurrentMana() < manaCost) return;
		// Damage: 10% of magic per skill level, rounded to nearest
		int damage = (player.getMagic() * 10 * level + 50) / 100;
		if (player.isCharged()) { damage += (damage * 50 * player.getSkillLevel(30) + 50) / 100; player.setIsCharged(false); }
		// Stun chance: 20% per level on each tile
		int stunChance = level * 20;
		player.expendMana(manaCost);
		// Hit every tile of the 3x3 area around the player, row by row
		int pX = player.getX(); int pY = player.getY();
		for (int dy = -1; dy <= 1; dy++) {
			for (int dx = -1; dx <= 1; dx++) {
				// Damage is applied before the stun roll on each tile, so a creature is hit and
				// then possibly stunned in the same pass.
				damageCreaturesAt(damage, pX + dx, pY + dy);
				stunCreaturesAt(stunChance, pX + dx, pY + dy);
			}
		}
		player.setLastSlotAttack(slotId, previousTime);
		spellEffect.setColor(0.9f, 0.7f, 1.0f);
		spellEffect.StartExplode(xpos - dxpos, dungeonMap.getFloorHeight(xpos - dxpos, zpos - dzpos) + 2.0f, zpos - dzpos);
		sounds.play(18, 0.8f);
	}

	public void onShowFullMap() {
		// Opening any panel closes the others and drops any picked or selected item, so no item
		// stays held across panels.
		cancelPickup();
		isShowInventory = false;
		isShowShop = false;
		selectedInventoryItem = null;
		shopSelectionType = SHOP_NONE;
		pickedInventoryItem = null;
		isShowFullMap = !isShowFullMap;
	}

	public void onShowInventory() {
		isShowFullMap = false;
		isShowShop = false;
		cancelPickup();
		isShowInventory = !isShowInventory;
		pickedInventoryItem = null;
		selectedInventoryItem = null;
		// The shop selection is only cleared when the inventory closes, so opening it keeps
		// whatever shop selection was set.
		if (!isShowInventory) {
			shopSelectionType = SHOP_NONE;
		}
	}

	public void onShowShop() {
		isShowFullMap = false;
		isShowInventory = false;
		cancelPickup();
		isShowShop = true;

		selectedInventoryItem = null;
		shopSelectionType = SHOP_NONE;

		pickedInventoryItem = null;

		//Play the merchant music only if music is activated
		if (merchantPlayer == null)
			merchantPlayer = MediaPlayer.create(context, R.raw.dcmerchant);
		merchantPlayer.seekTo(0);
		merchantPlayer.setLooping(true);
		if (isMusicPlaying)
			merchantPlayer.start();
	}

	public void onShowLevelUp() {
		isShowFullMap = false;
		isShowInventory = false;
		cancelPickup();
		isShowShop = false;
		levelUpPage = 1;
		levelUpIndex = 0;
		levelUpSelected = -1;
		selectedInventoryItem = null;
		pickedInventoryItem = null;
		strengthIncrease = 0;
		enduranceIncrease = 0;
		agilityIncrease = 0;
		magicIncrease = 0;
		// The point pool and all pending stat increases are reset together, so reopening the
		// level-up screen discards any unconfirmed allocation.
		player.setStatPoints(5);
		// Level-up works through the game state rather than a panel flag like the other screens.
		currentGameState = GAME_STATE_LEVELUP;
	}

	public void onSortInventoryButton() {
		player.sortInventory();
	}

	/**
	 * Applies the selected item: equipable items are equipped, consumables of known type codes
	 * take effect and are then removed, and keys and trap kits act on the tile the player faces.
	 * It does nothing when no item is selected or the type code matches no branch.
	 */
	public void onUseButton(){
		if (selectedInventoryItem == null){
			return;
		}
		
		if (selectedInventoryItem.isEquipable()){
			
			// The selection is left unchanged when the item is no longer in the inventory.
			int index = player.getInventoryIndex(selectedInventoryItem);
			
			if (index != -1){
				player.equipInventoryItem(index);
				
				selectedInventoryItem = null;
				pickedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
		} else if (selectedInventoryItem.getItemType() == 23) {
			//RESTORE HITPOINTS
			int power = selectedInventoryItem.getStartDamage() + rand.nextInt(selectedInventoryItem.getEndDamage() - selectedInventoryItem.getStartDamage());
			
			int skillLevel = player.getSkillLevel(12);
			if (skillLevel > 0){
				// The skill bonus adds 25% of power per skill level, rounded to nearest by the +50
				// before /100. At level 2 with power 30: 2 * 25 * 30 = 1500, plus 50 is 1550, and
				// 1550 / 100 = 15, so power becomes 45.
				int temp = (skillLevel * 25);
				temp *= power;
				temp += 50;
				temp /= 100;
				
				power += temp;
			}
			
			// A negative amount passed to damage is how healing is applied.
			player.damage(-power);

			sounds.play(24, 100.0f);

			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
		} else if (selectedInventoryItem.getItemType() == 24) {
			//RESTORE MANA
			int power = selectedInventoryItem.getStartDamage() + rand.nextInt(selectedInventoryItem.getEndDamage() - selectedInventoryItem.getStartDamage());
			
			int skillLevel = player.getSkillLevel(13);
			if (skillLevel > 0){
				int temp = (skillLevel * 25);
				temp *= power;
				temp += 50;
				temp /= 100;
				
				power += temp;
			}
			
			// A negative amount passed to expendMana restores mana.
			player.expendMana(-power);

			sounds.play(24, 100.0f);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 33) {
			//INCREASE STRENGTH
			int power = selectedInventoryItem.getStartDamage();

			int skillLevel = player.getSkillLevel(12);
			if (skillLevel > 0){
				int temp = (skillLevel * 25);
				temp *= power;
				temp += 50;
				temp /= 100;
				
				power += temp;
			}

			// The timed buffs start at previousTime, the last frame time, so the buff, its panel
			// icon and the message all share one start stamp.
			long duration = 10000;
			
			//Set buff
			player.addBuff(previousTime, duration, 0, 0, 0, power, 0, power, power, power, 0, 0, 0, 0,
					false, false, false);

			// The panel icon uses the same start and duration as the buff, so both expire
			// together.
			buffPanel.addEffectImage(IMAGE_ITEM_POTION_MAGENTA, previousTime, duration);

			sounds.play(24, 100.0f);
			messages.addMessage("You feel stronger", previousTime);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 35) {
			//INCREASE ATTACK
			int power = selectedInventoryItem.getStartDamage();

			int skillLevel = player.getSkillLevel(13);
			if (skillLevel > 0){
				int temp = (skillLevel * 25);
				temp *= power;
				temp += 50;
				temp /= 100;
				
				power += temp;
			}

			long duration = 10000;
			
			//Set buff
			player.addBuff(previousTime, duration, 0, 0, 0, 0, power, 0, power, 0, power, 0, 0, 0,
					false, false, false);

			buffPanel.addEffectImage(IMAGE_ITEM_POTION_TEAL, previousTime, duration);

			sounds.play(24, 100.0f);
			messages.addMessage("You feel powerful", previousTime);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 28) {
			//Get Invisible
			int duration = (selectedInventoryItem.getStartDamage() * 25 + 50) / 100 * 1000 + 5000;
			
			int skillLevel = player.getSkillLevel(13);
			if (skillLevel > 0) {
				// The skill bonus adds 25% of the duration per level, rounded. At level 1 an 8000
				// duration gains (8000 * 25 + 50) / 100 = 2000, giving 10000. Large durations or
				// levels can overflow the int product.
				duration += (skillLevel * duration * 25 + 50) / 100;
			}
			
			//Set buff
			player.addBuff(previousTime, duration, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					true, false, false);

			buffPanel.addEffectImage(IMAGE_ITEM_POTION_CLEAR, previousTime, duration);

			sounds.play(24, 100.0f);
			messages.addMessage("You turn invisible", previousTime);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 36) {
			//Barrier
			int duration = (selectedInventoryItem.getStartDamage() * 25 + 50) / 100 * 1000 + 5000;
			
			int skillLevel = player.getSkillLevel(13);
			if (skillLevel > 0) {
				duration += (skillLevel * duration * 25 + 50) / 100;
			}

			//Set buff
			player.addBuff(previousTime, duration, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 0,
					false, false, false);

			buffPanel.addEffectImage(IMAGE_ITEM_POTION_VIOLET, previousTime, duration);

			sounds.play(24, 100.0f);
			messages.addMessage("A barrier envelops you", previousTime);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 29) {
			//Heightened senses
			int duration = (selectedInventoryItem.getStartDamage() * 25 + 50) / 100 * 1000 + 5000;
			
			int skillLevel = player.getSkillLevel(13);
			if (skillLevel > 0) {
				duration += (skillLevel * duration * 25 + 50) / 100;
			}

			//Set buff
			player.addBuff(previousTime, duration, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					false, true, false);

			buffPanel.addEffectImage(IMAGE_ITEM_POTION_GOLD, previousTime, duration);

			sounds.play(24, 100.0f);
			messages.addMessage("Your senses are heightened", previousTime);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 31) {
			//INCREASE DEFENCE
			int duration = (selectedInventoryItem.getStartDamage() * 25 + 50) / 100 * 1000 + 5000;
			
			int skillLevel = player.getSkillLevel(12);
			if (skillLevel > 0) {
				duration += (skillLevel * duration * 25 + 50) / 100;
			}

			//Set buff
			player.addBuff(previousTime, duration, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 50,
					false, false, false);

			buffPanel.addEffectImage(IMAGE_ITEM_POTION_GREY, previousTime, duration);

			sounds.play(24, 100.0f);
			messages.addMessage("Your skin hardens", previousTime);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 37) {
			//INCREASE SPEED
			int duration = (selectedInventoryItem.getStartDamage() * 25 + 50) / 100 * 1000 + 5000;
			
			int skillLevel = player.getSkillLevel(12);
			if (skillLevel > 0) {
				duration += (skillLevel * duration * 25 + 50) / 100;
			}

			//Set buff
			player.addBuff(previousTime, duration, 0, 0, 0, 0, 0, 0, 0, 0, 0, 200, 0, 0,
					false, false, false);

			buffPanel.addEffectImage(IMAGE_ITEM_POTION_WHITE, previousTime, duration);

			sounds.play(24, 100.0f);
			messages.addMessage("You feel quicker", previousTime);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 27) {
			//RANDOM EFFECT
			int duration = (selectedInventoryItem.getStartDamage() * 25 + 50) / 100 * 1000 + 5000;
			
			int skillLevel = player.getSkillLevel(12);
			if (skillLevel > 0) {
				duration += (skillLevel * duration * 25 + 50) / 100;
			}
			
			// The roll is 0 to 7. A roll of 0 (1 in 8) grants the last buff flag, 1 to 3 (3 in 8)
			// heal a quarter of current hitpoints, 4 to 6 (3 in 8) deal a quarter unless the
			// player is invulnerable, and 7 (1 in 8) adds an affliction.
			int roll = rand.nextInt(8);
			
			if (roll < 1) {
				player.addBuff(previousTime, duration, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
						false, false, true);
				
				buffPanel.addEffectImage(IMAGE_ITEM_POTION_BLACK, previousTime, duration);
				
				messages.addMessage("You feel unstoppable", previousTime);
			} else if (roll < 4) {
				// This uses current hitpoints, not maximum, so the heal shrinks as the player
				// weakens.
				player.damage(-player.getHitpoints() / 4);
				
				messages.addMessage("You feel healthy", previousTime);
			} else if (roll < 7) {
				if (!player.isInvulnerable()) {
					player.damage(player.getHitpoints() / 4);
				}
				
				messages.addMessage("You feel naucious", previousTime);
			} else {
				// The affliction strength is a tenth of current hitpoints at the moment of
				// drinking.
				player.addAffliction(previousTime, 10, player.getHitpoints() / 10, 1000, false, false, false,
						false, false, false);
				
				messages.addMessage("You feel deathly ill", previousTime);
			}

			sounds.play(24, 100.0f);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 34) {
			//Remove Diseases
			int power = 100;
			
			//Now cure diseases
			player.removeDiseases(power);
			
			messages.addMessage("You have been cured", previousTime);

			sounds.play(24, 100.0f);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 30) {
			//Remove Poisons
			int power = 100;
						
			//Now cure poisons
			player.removePoisons(power);
			
			messages.addMessage("You feel much better", previousTime);

			sounds.play(24, 100.0f);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 32) {
			//Switch to the other portrait set
			int portrait = player.getPortrait();
			
			// Portraits 0 to 3 and 4 and up form two sets, and each use toggles between matching
			// entries by adding or subtracting 4.
			if (portrait < 4) {
				portrait += 4;
			} else if (portrait >= 4) {
				portrait -= 4;
			}
			player.setPortrait(portrait);
			
			messages.addMessage("Your body tingles", previousTime);

			sounds.play(24, 100.0f);
			
			//Now remove item
			int index = player.getInventoryIndex(selectedInventoryItem);
			int qsIndex = player.getQuickSlot(selectedInventoryItem);
			
			if (index != -1){
				player.removeInventoryItem(index);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
			
			if (qsIndex != -1){
				player.removeQuickSlot(qsIndex);
				
				selectedInventoryItem = null;
				
				shopSelectionType = SHOP_NONE;
			}
		} else if (selectedInventoryItem.getItemType() == 26) {
			// Keys act only on the single tile directly in front of the player.
			Direction dir = player.getFacingDirection();
			
			int x = player.getX() + dir.getFacingXOffset();
			int y = player.getY() + dir.getFacingYOffset();
			
			for(Door d : doors) {
				if (d.getX() == x && d.getY() == y) {
					// Only doors in state 5 or state 1 react to a key. Both call activateLock, and
					// the message shown depends on which state the door was in.
					if (d.getState() == Door.DOOR_STATE_LOCKED) {
						messages.addMessage(doorUnlock, previousTime);

						sounds.play(29, 0.8f);
						
						d.activateLock();
						
						//Chance for the key to break
						int threshold = 400 + (player.getAgility() * 2);
						int maxThreshold = threshold + player.getStrength();
						// The check falls in [0, maxThreshold), so the key breaks only when check
						// lies strictly between threshold and maxThreshold. With agility 50 and
						// strength 40, threshold is 500 and maxThreshold is 540, so values 501 to
						// 539 break it: 39 of 540, about 7%. Higher agility lowers the break
						// chance and higher strength raises it.
						int check = rand.nextInt(maxThreshold);
						
						if (check > threshold && check < maxThreshold) {
							messages.addMessage(doorKeyBreak, previousTime);
							
							//Now remove item
							int index = player.getInventoryIndex(selectedInventoryItem);
							int qsIndex = player.getQuickSlot(selectedInventoryItem);
							
							if (index != -1){
								player.removeInventoryItem(index);
								
								selectedInventoryItem = null;
								
								shopSelectionType = SHOP_NONE;
							}
							
							if (qsIndex != -1){
								player.removeQuickSlot(qsIndex);
								
								selectedInventoryItem = null;
								
								shopSelectionType = SHOP_NONE;
							}
						}
						
						
					} else if (d.getState() == Door.DOOR_STATE_CLOSED) {
						messages.addMessage(doorLock, previousTime);

						sounds.play(29, 0.8f);
						
						d.activateLock();

						//Chance for the key to break
						int threshold = 400 + (player.getAgility() * 2);
						int maxThreshold = threshold + player.getStrength();
						int check = rand.nextInt(maxThreshold);
						
						if (check > threshold && check < maxThreshold) {
							messages.addMessage(doorKeyBreak, previousTime);
							
							//Now remove item
							int index = player.getInventoryIndex(selectedInventoryItem);
							int qsIndex = player.getQuickSlot(selectedInventoryItem);
							
							if (index != -1){
								player.removeInventoryItem(index);
								
								selectedInventoryItem = null;
								
								shopSelectionType = SHOP_NONE;
							}
							
							if (qsIndex != -1){
								player.removeQuickSlot(qsIndex);
								
								selectedInventoryItem = null;
								
								shopSelectionType = SHOP_NONE;
							}
						}						
					}
				}
			}
		} else if (selectedInventoryItem.getItemType() == 38) {
			Direction dir = player.getFacingDirection();
			
			int x = player.getX() + dir.getFacingXOffset();
			int y = player.getY() + dir.getFacingYOffset();
			
			for(Trap t : traps) {
				// Traps that have already triggered are skipped. Disarming is done by triggering
				// the trap, so the kit sets it off on purpose.
				if (t.getX() == x && t.getY() == y && !t.isTriggered()) {
					messages.addMessage(trapkitDisable, previousTime);

					sounds.play(29, 0.8f);
							
					t.trigger(previousTime);
					
					// Trap type 0 plays an extra sound when it is triggered.
					if (t.getTrapType() == 0) {
						sounds.play(51, 0.8f);
					}

					//Chance for the kit to break
					int threshold = 400 + (player.getAgility() * 2);
					int maxThreshold = threshold + player.getStrength();
					// The break chance is the same as for keys. Agility 50 and strength 40 give a
					// break on 501 to 539 out of 0 to 539.
					int check = rand.nextInt(maxThreshold);
					
					if (check > threshold && check < maxThreshold) {
						messages.addMessage(trapkitBreak, previousTime);
										
						//Now remove item
						int index = player.getInventoryIndex(selectedInventoryItem);
						int qsIndex = player.getQuickSlot(selectedInventoryItem);
						
						if (index != -1){
							player.removeInventoryItem(index);
							
							selectedInventoryItem = null;
							
							shopSelectionType = SHOP_NONE;
						}
						
						if (qsIndex != -1){
							player.removeQuickSlot(qsIndex);
							
							selectedInventoryItem = null;
							
							shopSelectionType = SHOP_NONE;
						}
					}
				}
			}
		}
	}
	
/**
 * Renders the dungeon and handles the game's UI buttons: dropping, buying, selling, leaving menus
 * and using quick-slot items.
 */
	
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
                        if (door.getState() == Door.DOOR_STATE_LOCKED) { // door is locked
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
                        } else if (door.getState() == Door.DOOR_STATE_CLOSED) {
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

    /**
     * Releases are ignored on pause, menu, loading, ending, startup, main-menu and intro screens.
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
            if (currentGameState == GAME_STATE_INTRO) return;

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
                // interface from selecting objects, and only on a release flagged for selection,
                // so a look-around swipe selects nothing. pickSelectedObject returns 1 for a creature, 2
                // for a merchant or 3 for an item.
                if (y < 272 && isSelectOnTouchUp) {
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

    
    public void moveRight()
    {
        if (dungeonMap == null || player == null) {
            return;
        }
        if (isLevelTransition || (currentGameState == GAME_STATE_ENDING) || (currentGameState == GAME_STATE_DEAD) ||
            (currentGameState == GAME_STATE_PAUSED) || (currentGameState == GAME_STATE_MENU) ||
            (currentGameState == GAME_STATE_LOADING) || (currentGameState == GAME_STATE_STARTUP) ||
            (currentGameState == GAME_STATE_MAIN_MENU))
        {
            return;
        }
        // When noKeys equals 10, a Magic Key item is dropped on the player's tile before the turn
        // happens.
        if (noKeys == 10) {
            messages.addMessage("A key materializes at your feet", previousTime);
            Item item = Item.createItem("Magic Key", 26, 0, 1,
                0, 0, 0, 0, 0, 0, 0, 0, 0);
            item.setPosition(player.getX(), player.getY());
            // The dropped key's draw position is scattered by a random offset in [-1.75, 1.75) on
            // each axis around the tile centre.
            item.setMapPosition(dungeonMap.getMapX(item.getX()) + rand.nextFloat() * 3.5f - 1.75f,
                                dungeonMap.getMapY(item.getY()) + rand.nextFloat() * 3.5f - 1.75f);
            item.setImage(getItemTexture(item.getItemType()));
            items.add(item);
        }    
        // noKeys is set to -1 on every call that gets past the guards, whether or not a key was
        // dropped.
        noKeys = -1;
        
        player.turnRight();   
        heading = player.getFacingDirection().getAngle();
        // dyrot of -90 records the turn amount for this call. The face* methods leave dyrot
        // untouched.
        dyrot = -90.0f;
        yrot = heading;
    }
    
    /**
     * This snaps the view to the given direction with no turning delta. Direction.NONE leaves the
     * facing as it is. There is no null guard on player here.
     */
    public void faceDirection(Direction direction) {
        
        if (direction == Direction.NONE) {
            return;
        }
        player.setFacingDirection(direction);
        heading = player.getFacingDirection().getAngle();
        yrot = heading;
    }
    
    public void faceLeft()
    {
        if (dungeonMap == null || player == null) {
            return;
        }
        player.turnLeft();
        heading = player.getFacingDirection().getAngle();
        yrot = heading;
    }
    
    public void faceRight()
    {
        if (dungeonMap == null || player == null) {
            return;
        }
        player.turnRight();
        heading = player.getFacingDirection().getAngle();
        yrot = heading;
    }
    
    /**
     * Two left turns produce a half turn.
     */
    public void faceOpposite()
    {
        if (dungeonMap == null || player == null) {
            return;
        }
        player.turnLeft();
        player.turnLeft();
        heading = player.getFacingDirection().getAngle();
        yrot = heading;
    }
    
    /**
     * Returns false when the creature list is empty or every boss in it is dead.
     */
    public boolean isBossAlive() {
        for (Creature creature : creatures) {
            if (creature.isBoss() && !creature.isDead()) {
                return true;
            }
        }
        return false;
    }
	
    /**
     * This skips the tile checks and starts a load of the given level directly. isLoadingScreen is
     * cleared so the loading phase starts over.
     */
    public void forceLevelTransition(int level) {
        transitionLevel = level;
        isLevelTransition = true; 
        isLoadingScreen = false; 
        currentGameState = GAME_STATE_LOADING;
    }
    
    /**
     * Returns true whenever the step would cross an entrance or exit, which makes the caller
     * abandon the move. It returns false only when no boundary lies that way or when the exit is
     * closed; in the closed case the caller goes on with its normal walkability checks. An
     * entrance on level 1 or level 15 is still reported as true, so the step is absorbed and no
     * transition starts. An open exit on the last level (DUNGEON_LEVELS) is also reported as true,
     * so the player simply stays put.
     */
    public boolean checkLevelTransition(int positionX, int positionY, Direction direction) {
        if (dungeonMap.isEntrance(player.getX(), player.getY(), direction)) {
            if (currentDungeonLevel > 1 && currentDungeonLevel != 15) {
                transitionLevel = currentDungeonLevel - 1;
                isLevelTransition = true; 
                currentGameState = GAME_STATE_LOADING;
            }
            return true;
        }
        if (dungeonMap.isExit(player.getX(), player.getY(), direction)) {
            // the exit is closed while a boss lives or past the demo limit; a speech may explain why
            if (isBossAlive() || (IS_DEMO_BUILD && currentDungeonLevel >= MAX_DEMO_LEVEL)) {
                // The speech must be activated here before it is looked up, because the lookup
                // below only finds active speeches.
                dialog.activateSpeechAt(player.getX(), player.getY());
                int index = dialog.getActiveSpeechAt(player.getX(), player.getY());
                if (index != -1) {
                    dialog.setSpeechIndex(index);
                    faceDirection(dialog.getFacingDirection());
                    int speechID = dialog.getSpeechID();
                    // These speech IDs play the merchant theme. The player is created once and
                    // reused, and seekTo(0) restarts the loop from the beginning on each new
                    // conversation.
                    if (speechID == 1 || speechID == 6 || speechID == 10 || speechID == 40) {
                        if (merchantPlayer == null) {
                            merchantPlayer = MediaPlayer.create(context, R.raw.dcmerchant);
                        }
                        merchantPlayer.seekTo(0);
                        merchantPlayer.setLooping(true);
                        // The track is still prepared when music is off, so that turning music on
                        // later has a player ready to use.
                        if (isMusicPlaying == true) { merchantPlayer.start(); }
                    }  
                    currentGameState = GAME_STATE_TALK;
                }
                return false;
            }
            else {
                if (currentDungeonLevel < DUNGEON_LEVELS) {
                    transitionLevel = currentDungeonLevel + 1;
                    isLevelTransition = true;
                    currentGameState = GAME_STATE_LOADING; 
                }
            }
            return true; 
        }
        return false;
    }
    
    /**
     * These wrappers lock on the renderer itself, so a move issued from the input thread cannot
     * interleave with other code that synchronizes on this object.
     */
    public void moveLeftSync() {
        synchronized (this) {
            moveLeft();
            return;
        }
    }

    public void moveRightSync() {
        synchronized (this) {
            moveRight();
            return;
        }
    }
    
    public void moveUpSync() {
        synchronized (this) {
            moveUp();
            return;
        }
    }
    
    public void moveDownSync() {
        synchronized (this) {
            moveDown();
            return;
        }
    }
	
    public void moveUp()
    {
        if (dungeonMap == null || player == null) {
            return;
        }
        // After stepping onto a portal or an active trap, further moves are refused until
        // something else clears these flags. This stops a second step from landing before that
        // tile's effect is handled.
        if (isPortal || isTrap || isLevelTransition) {
            return; 
        }
        if (currentGameState == GAME_STATE_ENDING || (currentGameState == GAME_STATE_DEAD) || (currentGameState == GAME_STATE_PAUSED) || (currentGameState == GAME_STATE_MENU)) {
            return;
        }
        if (currentGameState == GAME_STATE_LOADING) {
            return;
        }
        if ((currentGameState == GAME_STATE_STARTUP) || (currentGameState == GAME_STATE_MAIN_MENU)) {
            return;
         }
        // Pickup and shop are cancelled, and isRendering cleared, once the state allows a move. So
        // even a move that ends up blocked still closes those interactions.
        cancelPickup();
        cancelShop();
        isRendering = false;
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }
        
        Direction direction = player.getFacingDirection();
        
        // The boundary check must come before the walkability check. An entrance or exit tile edge
        // may not count as walkable, and checking in this order lets crossing it start a
        // transition instead of being blocked.
        if (checkLevelTransition(player.getX(), player.getY(), direction)) {
            return;
        }
        if (!dungeonMap.isWalkable(player.getX(), player.getY(), direction)) {
            return;
        }
        // Creatures, merchants, NPCs and doors are each checked against the target direction. The
        // first one that blocks cancels the whole move.
        for (Creature creature : creatures) {
            if (Action.isCreatureBlocking(player, creature, direction)) {
                return;
            }
        }
        for (Merchant merchant : merchants) {
            if (Action.isMerchantBlocking(player, merchant, direction)) {
                return;
            }
        }
        for (NonPlayingCharacter nonPlayingCharacter : nonPlayingCharacters) {
            if (Action.isNonPlayingCharacterBlocking(player, nonPlayingCharacter, direction)) {
                return;
            }
        }
        for (Door door : doors) {
            if (Action.isDoorBlocking(player, door, direction)) {
                return;
            }
        }
        heading = direction.getAngle();
        dyrot = 0;
        yrot = heading;
        // 0.017453292 converts degrees to radians
        dxpos = -(float) Math.sin((yrot) * 0.017453292f) * 7.0f;
        dzpos = -(float) Math.cos((yrot) * 0.017453292f) * 7.0f;
        xpos += dxpos;
        zpos += dzpos;  
        
        
        // The map position changes only after every check has passed. The portal, trap and speech
        // flags below are then evaluated on the new tile.
        player.move(direction);
        dungeonMap.mapSection(player.getX(), player.getY());
        if (dungeonMap.isPortal(player.getX(), player.getY())) {
            isPortal = true;
        }
        else {
            isPortal = false;
        }
        if (Action.isActiveTrapAt(traps, player.getX(), player.getY())) {
            isTrap = true;
        }
        else {
            isTrap = false;
        }
        int index = dialog.getActiveSpeechAt(player.getX(), player.getY());
        if (index != -1) {
            dialog.setSpeechIndex(index);
            // The player is turned toward the speaker so the view frames the conversation when the
            // talk state begins.
            faceDirection(dialog.getFacingDirection());
            int speechID = dialog.getSpeechID();
            if (speechID == 1 || speechID == 6 || speechID == 10 || speechID == 40) {
                if (merchantPlayer == null) {
                    merchantPlayer = MediaPlayer.create(context, R.raw.dcmerchant);
                }
                merchantPlayer.seekTo(0);
                merchantPlayer.setLooping(true);
                if (isMusicPlaying == true) { merchantPlayer.start(); }
            }  
            currentGameState = GAME_STATE_TALK;
        }
        
        
        // Vertex buffers are rebuilt around the new tile within viewLength. The square view and
        // the alternative view use different builders.
        if (viewType == VIEW_TYPE_SQUARE) {
            dungeonMap.buildVertexBuffers(this.player.getX(), this.player.getY(), viewLength);
        }
        else {
            dungeonMap.buildVertexBuffers2(this.player.getX(), this.player.getY(), viewLength);
        }
    }

    public void moveDown()
    {
        if (dungeonMap == null || player == null) {
            return;
        }
        if (isPortal || isTrap || isLevelTransition) { 
            return; 
        }
        if (currentGameState == GAME_STATE_ENDING || (currentGameState == GAME_STATE_DEAD) || (currentGameState == GAME_STATE_PAUSED) || (currentGameState == GAME_STATE_MENU)) {
            return;
        } 
        if (currentGameState == GAME_STATE_LOADING) {
            return;
        }
        if ((currentGameState == GAME_STATE_STARTUP) || (currentGameState == GAME_STATE_MAIN_MENU)) {
            return;
        }
        cancelPickup();
        cancelShop();
        isRendering = false;
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }
        
        Direction direction = player.getFacingDirection();
       
        // Backing up tests and moves in the opposite direction, but heading stays on the facing
        // angle. The player keeps looking the same way while stepping back.
        if (checkLevelTransition(player.getX(), player.getY(), direction.getOpposite())) {
            return;
        }
        if (!dungeonMap.isWalkable(player.getX(), player.getY(), direction.getOpposite())) {
            return;
        }
        for (Creature creature : creatures) {
            if (Action.isCreatureBlocking(player, creature, direction.getOpposite())) {
                return;
            }
        }
        for (Merchant merchant : merchants) {
            if (Action.isMerchantBlocking(player, merchant, direction.getOpposite())) {
                return;
            }
        }
        for (NonPlayingCharacter nonPlayingCharacter : nonPlayingCharacters) {
            if (Action.isNonPlayingCharacterBlocking(player, nonPlayingCharacter, direction.getOpposite())) {
                return;
            }
        }
        for (Door door : doors) {
            if (Action.isDoorBlocking(player, door, direction.getOpposite())) {
                return;
            }
        }
        heading = direction.getAngle();
        yrot = heading;
        // The signs are the reverse of moveUp, so the camera shifts 7 units backwards. For
        // example, yrot 0 gives dzpos +7. Unlike moveUp, dyrot is left unchanged here.
        dxpos = (float) Math.sin((yrot) * 0.017453292f) * 7.0f;
        dzpos = (float) Math.cos((yrot) * 0.017453292f) * 7.0f;
        xpos += dxpos;
        zpos += dzpos;
        

        
        
        player.move(direction.getOpposite());
        dungeonMap.mapSection(player.getX(), player.getY());
        if (dungeonMap.isPortal(player.getX(), player.getY())) {
            isPortal = true;
        }
        else {
            isPortal = false;
        }
        if (Action.isActiveTrapAt(traps, player.getX(), player.getY())) {
            isTrap = true;
        }
        else {
            isTrap = false;
        }
        int index = dialog.getActiveSpeechAt(player.getX(), player.getY());
        if (index != -1) {
            dialog.setSpeechIndex(index);
            faceDirection(dialog.getFacingDirection());
            int speechID = dialog.getSpeechID();
            if (speechID == 1 || speechID == 6 || speechID == 10 || speechID == 40) {
                if (merchantPlayer == null) {
                    merchantPlayer = MediaPlayer.create(context, R.raw.dcmerchant);
                }
                merchantPlayer.seekTo(0);
                merchantPlayer.setLooping(true);
                if (isMusicPlaying == true) { merchantPlayer.start(); }
            }  
            currentGameState = GAME_STATE_TALK;
        }
        
        if (viewType == VIEW_TYPE_SQUARE) {
            dungeonMap.buildVertexBuffers(this.player.getX(), this.player.getY(), viewLength);
        }
        else {
            dungeonMap.buildVertexBuffers2(this.player.getX(), this.player.getY(), viewLength);
        }
    }   
    
    public void strafeLeft()
    {
        if (dungeonMap == null || player == null) {
            return;
        }
        if (isPortal || isTrap || isLevelTransition) {
            return; 
        }
        if (currentGameState == GAME_STATE_ENDING || (currentGameState == GAME_STATE_DEAD) || (currentGameState == GAME_STATE_PAUSED) || (currentGameState == GAME_STATE_MENU)) {
            return;
        }
        if (currentGameState == GAME_STATE_LOADING) {
            return;
        }
        if ((currentGameState == GAME_STATE_STARTUP) || (currentGameState == GAME_STATE_MAIN_MENU)) {
            return;
        }
        cancelPickup();
        cancelShop();
        isRendering = false;
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }
        Direction direction = player.getFacingDirection(); 
        if (checkLevelTransition(player.getX(), player.getY(), direction.getLeft90Degrees())) {
            return;
        }
        if (!dungeonMap.isWalkable(player.getX(), player.getY(), direction.getLeft90Degrees())) {
            return;
        }
        for (Creature creature : creatures) {
            if (Action.isCreatureBlocking(player, creature, direction.getLeft90Degrees())) {
                return;
            }
        }
        for (Merchant merchant : merchants) {
            if (Action.isMerchantBlocking(player, merchant, direction.getLeft90Degrees())) {
                return;
            }
        }
        for (NonPlayingCharacter nonPlayingCharacter : nonPlayingCharacters) {
            if (Action.isNonPlayingCharacterBlocking(player, nonPlayingCharacter, direction.getLeft90Degrees())) {
                return;
            }
        }
        for (Door door : doors) {
            if (Action.isDoorBlocking(player, door, direction.getLeft90Degrees())) {
                return;
            }
        }
        heading = direction.getAngle();
        dyrot = 0;
        yrot = heading;
        // Adding 90 degrees to the facing angle aims the step sideways without turning the view.
        // For example, yrot 0 gives dxpos -7 and dzpos about 0.
        dxpos = -(float) Math.sin((yrot + 90) * 0.017453292f) * 7.0f;
        dzpos = -(float) Math.cos((yrot + 90) * 0.017453292f) * 7.0f;
        xpos += dxpos;
        zpos += dzpos;
        
        
        player.move(direction.getLeft90Degrees());
        dungeonMap.mapSection(player.getX(), player.getY());
        if (dungeonMap.isPortal(player.getX(), player.getY())) {
            isPortal = true;
        }
        else {
            isPortal = false;
        }
        if (Action.isActiveTrapAt(traps, player.getX(), player.getY())) {
            isTrap = true;
        }
        else {
            isTrap = false;
        }
        int index = dialog.getActiveSpeechAt(player.getX(), player.getY());
        if (index != -1) {
            dialog.setSpeechIndex(index);
            faceDirection(dialog.getFacingDirection());
            int speechID = dialog.getSpeechID();
            if (speechID == 1 || speechID == 6 || speechID == 10 || speechID == 40) {
                if (merchantPlayer == null) {
                    merchantPlayer = MediaPlayer.create(context, R.raw.dcmerchant);
                }
                merchantPlayer.seekTo(0);
                merchantPlayer.setLooping(true);
                if (isMusicPlaying == true) { merchantPlayer.start(); }
            }  
            currentGameState = GAME_STATE_TALK;
        }

        
        if (viewType == VIEW_TYPE_SQUARE) {
            dungeonMap.buildVertexBuffers(this.player.getX(), this.player.getY(), viewLength);
        }
        else {
            dungeonMap.buildVertexBuffers2(this.player.getX(), this.player.getY(), viewLength);
        }
    }
	
/**
 * Runs the OpenGL view and also holds game state. Movement input changes both the camera fields
 * (xpos, zpos, yrot) and the player's grid position, and the two must stay in step.
 */
	
//***** Game logic ************************************************************************************************
	public void strafeRight() {
		if (dungeonMap == null || player == null) return;
		
		// No movement is allowed while a portal, trap or level transition is still pending. The
		// flags are only recomputed after a successful move.
		if (isPortal || isTrap || isLevelTransition) return;
		
		if (currentGameState == GAME_STATE_ENDING || 
				currentGameState == GAME_STATE_DEAD || 
				currentGameState == GAME_STATE_PAUSED || 
				currentGameState == GAME_STATE_MENU || 
				currentGameState == GAME_STATE_LOADING || 
				currentGameState == GAME_STATE_STARTUP || 
				currentGameState == GAME_STATE_MAIN_MENU) return;
		
		// Any pending pickup or shop is cancelled once the state allows a move, so these are
		// cleared even when the move is then refused.
		cancelPickup();
		cancelShop();
		isRendering = false;
		
		// Status effects block movement completely. None of these returns changes the camera or
		// the map.
		if (player.isStunned() || player.isParalyzed() || player.isPossessed()) return;
		
		Direction direction;
		direction = player.getFacingDirection();
		
		//Check level transition
		if (checkLevelTransition(player.getX(), player.getY(), direction.getRight90Degrees())) return;
		
		//Check for walls
		if (!dungeonMap.isWalkable(player.getX(), player.getY(), direction.getRight90Degrees())) return;
		
		//Check for creatures
		for (Creature creature : creatures) {
			// Every blocker is checked against the right-hand neighbour cell, not the facing
			// direction. Strafing keeps the facing and only shifts the position.
			if (Action.isCreatureBlocking(player, creature, direction.getRight90Degrees())) {
				return;
			}
		}
		
		//Check for merchants
		for (Merchant merchant : merchants) {
			if (Action.isMerchantBlocking(player, merchant, direction.getRight90Degrees())) {
				return;
			}
		}
		
		//Check for NPCs
		for (NonPlayingCharacter nonPlayingCharacter : nonPlayingCharacters) {
			if (Action.isNonPlayingCharacterBlocking(player, nonPlayingCharacter, direction.getRight90Degrees())) {
				return;
			}
		}
		
		//Check for closed doors
		for (Door door : doors) {
			if (Action.isDoorBlocking(player, door, direction.getRight90Degrees())) {
				return;
			}
		}
		
		// The heading is set from the facing direction, not from the strafe direction. The -90
		// offset in the vector below supplies the sideways turn.
		heading = direction.getAngle();
		
		//Move player
		yrot = heading;
		// Step length for one move, 0.070 * 100 = 7 world units. The camera offset must match the
		// size of one map cell, or the view drifts away from the grid position that player.move()
		// updates.
		float dstep = 0.070f * 100f;
		dyrot = 0;
		// Turns the heading into a movement vector at a right angle to it, since this is a
		// sideways step. The 0.017453292 factor converts degrees to radians (pi / 180). With yrot
		// = 90 the angle becomes 0, so dxpos = -sin(0) * 7 = 0 and dzpos = -cos(0) * 7 = -7.
		dxpos = -(float)Math.sin((yrot - 90.0f) * 0.017453292f) * dstep;
		dzpos = -(float)Math.cos((yrot - 90.0f) * 0.017453292f) * dstep;
		xpos = xpos + dxpos;
		zpos = zpos + dzpos;
		
		// The grid move happens after the camera move and before the portal, trap and speech
		// lookups, because those read the new cell.
		player.move(direction.getRight90Degrees());
		
		//Check for portals
		dungeonMap.mapSection(player.getX(), player.getY());
		
		// Set on every successful move, so moving off a portal or trap cell clears the flag.
		if (dungeonMap.isPortal(player.getX(), player.getY())) {
			isPortal = true;
		} else {
			isPortal = false;
		}
		
		//Check for traps
		if (Action.isActiveTrapAt(traps, player.getX(), player.getY())) {
			isTrap = true;
		} else {
			isTrap = false;
		}
		
		//Check for speech
		int tmpSpeekID = -1;
		
		// Returns -1 when no speech is active at this cell.
		tmpSpeekID = dialog.getActiveSpeechAt(player.getX(), player.getY());
		
		if (tmpSpeekID != -1) {
			dialog.setSpeechIndex(tmpSpeekID);
			faceDirection(dialog.getFacingDirection());
			
			// These speech IDs start the merchant music. The player is created once and reused,
			// and it is rewound and set to loop each time. It only starts when music is enabled.
			switch (dialog.getSpeechID()) {
				case 1:
				case 6:
				case 10:
				case 40:
					if (merchantPlayer == null) {
						merchantPlayer = MediaPlayer.create(context, com.ellalor.app.R.raw.dcmerchant);
					}
	
					merchantPlayer.seekTo(0);
					
					merchantPlayer.setLooping(true);
					
					if (isMusicPlaying) {
						merchantPlayer.start();
					}
					break;
				
			}
			
			// Talking is entered only after the music setup, so the TALK state always follows a
			// speech match.
			currentGameState = GAME_STATE_TALK;
		}
		
		//Build maze
		if (viewType == VIEW_TYPE_SQUARE) {
			dungeonMap.buildVertexBuffers(player.getX(), player.getY(), viewLength);
		} else {
			dungeonMap.buildVertexBuffers2(player.getX(), player.getY(), viewLength);
		}
	}
	
//***** Image loading ********************************************************************************************
	
public void setContext(Context context) {
	this.context = context;
}

/**
 * Each IMAGE_* field starts at -1, meaning not loaded. The < 0 guards make each loader safe to
 * call again, and they upload only what is still missing.
 */
private void loadTitleTextures(GL10 gl) {
	//Load title and menu textures
	BitmapFactory.Options options = new BitmapFactory.Options();
	
	//Don't scale images
	try {
		// Sets inScaled by reflection so the images keep their pixel size and are not scaled for
		// screen density. If the field cannot be set, the error is swallowed and decoding goes
		// ahead with the default options.
		Class<?> optionsClass = Class.forName("android.graphics.BitmapFactory$Options");
		java.lang.reflect.Field f;
		f = optionsClass.getField("inScaled");
		f.setBoolean(options,false);					
	} catch (Throwable t) {
	}
	
	//Load title textures
	
	if (IMAGE_FONT < 0) {
		//font.png
		IMAGE_FONT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.font, options));
	}
	
	if (IMAGE_TITLE < 0) {
		//title.png
		IMAGE_TITLE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.title, options));
	}
	
	if (IMAGE_MENU_MAIN < 0) {
		//menu_main.png
		IMAGE_MENU_MAIN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_main, options));
	}
	
	if (IMAGE_CODE_ZOMBIE < 0) {
		//code_zombie.png
		IMAGE_CODE_ZOMBIE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.code_zombie, options));
	}
	
	if (IMAGE_QUICKSLOT < 0) {
		//quick_slot.png
		IMAGE_QUICKSLOT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.quick_slot, options));
	}
	
	if (IMAGE_PLUS < 0) {
		//plus.png
		IMAGE_PLUS = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.plus, options));
	}
	
	if (IMAGE_MINUS < 0) {
		//minus.png
		IMAGE_MINUS = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.minus, options));
	}
	
	if (IMAGE_CHAT_BOX < 0) {
		//chat_box.png
		IMAGE_CHAT_BOX = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_box, options));
	}
	
	if (IMAGE_SELECTOR < 0) {
		//selector.png
		IMAGE_SELECTOR = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.selector, options));
	}
	
	if (IMAGE_PORTRAIT_ARCHER < 0) {
		//portrait_archer.png
		IMAGE_PORTRAIT_ARCHER = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait_archer, options));
	}
	
	if (IMAGE_PORTRAIT_ASSASSIN < 0) {
		//portrait_assassin.png
		IMAGE_PORTRAIT_ASSASSIN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait_assassin, options));
	}
	
	if (IMAGE_PORTRAIT_MAGE < 0) {
		//portrait_mage.png
		IMAGE_PORTRAIT_MAGE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait_mage, options));
	}
	
	if (IMAGE_PORTRAIT_WARRIOR < 0) {
		//portrait_warrior.png
		IMAGE_PORTRAIT_WARRIOR = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait_warrior, options));
	}
	
	if (IMAGE_PORTRAIT_ARCHER_FEMALE < 0) {
		//portrait_archer_female.png
		IMAGE_PORTRAIT_ARCHER_FEMALE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait_archer_female, options));
	}
	
	if (IMAGE_PORTRAIT_ASSASSIN_FEMALE < 0) {
		//portrait_assassin_female.png
		IMAGE_PORTRAIT_ASSASSIN_FEMALE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait_assassin_female, options));
	}
	
	if (IMAGE_PORTRAIT_MAGE_FEMALE < 0) {
		//portrait_mage_female.png
		IMAGE_PORTRAIT_MAGE_FEMALE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait_mage_female, options));
	}
	
	if (IMAGE_PORTRAIT_WARRIOR_FEMALE < 0) {
		//portrait_warrior_female.png
		IMAGE_PORTRAIT_WARRIOR_FEMALE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait_warrior_female, options));
	}
	
	if (IMAGE_PORTRAIT_UNKNOWN < 0) {
		//portrait_unknown.png
		IMAGE_PORTRAIT_UNKNOWN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait_unknown, options));
	}
	
	if (IMAGE_BUTTON_CONTINUE < 0) {
		//button_continue.png
		IMAGE_BUTTON_CONTINUE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_continue, options));
	}
	
	if (IMAGE_BUTTON_DELETE < 0) {
		//button_delete.png
		IMAGE_BUTTON_DELETE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_delete, options));
	}
	
	if (IMAGE_BUTTON_NEW_CHARACTER < 0) {
		//button_new_character.png
		IMAGE_BUTTON_NEW_CHARACTER = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_new_character, options));
	}
	
	if (IMAGE_BUTTON_NEW_GAME < 0) {
		//button_new_game.png
		IMAGE_BUTTON_NEW_GAME = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_new_game, options));
	}
	
	if (IMAGE_BUTTON_NEXT < 0) {
		//button_next.png
		IMAGE_BUTTON_NEXT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.button_next, options));
	}
}

private void loadIntroTextures(GL10 gl) {
	BitmapFactory.Options options = new BitmapFactory.Options();
	
	//Don't scale images
	try {
		Class<?> optionsClass = Class.forName("android.graphics.BitmapFactory$Options");
		java.lang.reflect.Field f;
		f = optionsClass.getField("inScaled");
		f.setBoolean(options,false);					
	} catch (Throwable t) {
	}
	
	if (IMAGE_STORY_1 < 0) {
		//story_1.png
		IMAGE_STORY_1 = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.story_1, options));
	}
	
	if (IMAGE_STORY_2 < 0) {
		//story_2.png
		IMAGE_STORY_2 = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.story_2, options));
	}
	
	if (IMAGE_STORY_3 < 0) {
		//story_3.png
		IMAGE_STORY_3 = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.story_3, options));
	}
	
	if (IMAGE_STORY_4 < 0) {
		//story_4.png
		IMAGE_STORY_4 = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.story_4, options));
	}
	
	if (IMAGE_STORY_5 < 0) {
		//story_5.png
		IMAGE_STORY_5 = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.story_5, options));
	}
}

/**
 * Loads only the font here, which the ending screens need. The guard skips the load if the title
 * loader has already set it.
 */
private void loadEndingTextures(GL10 gl) {
	BitmapFactory.Options options = new BitmapFactory.Options();
	
	//Don't scale images
	try {
		Class<?> optionsClass = Class.forName("android.graphics.BitmapFactory$Options");
		java.lang.reflect.Field f;
		f = optionsClass.getField("inScaled");
		f.setBoolean(options,false);					
	} catch (Throwable t) {
	}
	
	//Load ending textures
	
	if (IMAGE_FONT < 0) {
		//font.png
		IMAGE_FONT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.font, options));
	}
}

/**
 * The god realm skybox has its own six faces, one per cube side. They are kept apart from the dark
 * city set, so both can stay loaded at once.
 */
private void loadGodRealmSkyboxTextures(GL10 gl) {
	//Load skybox textures
	BitmapFactory.Options options = new BitmapFactory.Options();
	
	//Don't scale images
	try {
		Class<?> optionsClass = Class.forName("android.graphics.BitmapFactory$Options");
		java.lang.reflect.Field f;
		f = optionsClass.getField("inScaled");
		f.setBoolean(options,false);					
	} catch (Throwable t) {
	}
	
	if (IMAGE_SKYBOX_TOP < 0) {
		//godrealm_skybox_top.png
		IMAGE_SKYBOX_TOP = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_skybox_top, options));
	}
	
	if (IMAGE_SKYBOX_BOTTOM < 0) {
		//godrealm_skybox_bottom.png
		IMAGE_SKYBOX_BOTTOM = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_skybox_bottom, options));
	}
	
	if (IMAGE_SKYBOX_FRONT < 0) {
		//godrealm_skybox_front.png
		IMAGE_SKYBOX_FRONT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_skybox_front, options));
	}
	
	if (IMAGE_SKYBOX_RIGHT < 0) {
		//godrealm_skybox_right.png
		IMAGE_SKYBOX_RIGHT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_skybox_right, options));
	}
	
	if (IMAGE_SKYBOX_BACK < 0) {
		//godrealm_skybox_back.png
		IMAGE_SKYBOX_BACK = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_skybox_back, options));
	}
	
	if (IMAGE_SKYBOX_LEFT < 0) {
		//godrealm_skybox_left.png
		IMAGE_SKYBOX_LEFT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_skybox_left, options));
	}
}

private void loadDarkCitySkyboxTextures(GL10 gl) {
	//Load skybox textures
	BitmapFactory.Options options = new BitmapFactory.Options();
	
	//Don't scale images
	try {
		Class<?> optionsClass = Class.forName("android.graphics.BitmapFactory$Options");
		java.lang.reflect.Field f;
		f = optionsClass.getField("inScaled");
		f.setBoolean(options,false);					
	} catch (Throwable t) {
	}
	
	if (IMAGE_DARKCITY_SKYBOX_TOP < 0) {
		//darkcity_skybox_top.png
		IMAGE_DARKCITY_SKYBOX_TOP = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_skybox_top, options));
	}
	
	if (IMAGE_DARKCITY_SKYBOX_BOTTOM < 0) {
		//darkcity_skybox_bottom.png
		IMAGE_DARKCITY_SKYBOX_BOTTOM = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_skybox_bottom, options));
	}
	
	if (IMAGE_DARKCITY_SKYBOX_FRONT < 0) {
		//darkcity_skybox_front.png
		IMAGE_DARKCITY_SKYBOX_FRONT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_skybox_front, options));
	}
	
	if (IMAGE_DARKCITY_SKYBOX_RIGHT < 0) {
		//darkcity_skybox_right.png
		IMAGE_DARKCITY_SKYBOX_RIGHT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_skybox_right, options));
	}
	
	if (IMAGE_DARKCITY_SKYBOX_BACK < 0) {
		//darkcity_skybox_back.png
		IMAGE_DARKCITY_SKYBOX_BACK = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_skybox_back, options));
	}
	
	if (IMAGE_DARKCITY_SKYBOX_LEFT < 0) {
		//darkcity_skybox_left.png
		IMAGE_DARKCITY_SKYBOX_LEFT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_skybox_left, options));
	}
}
	
/**
 * Renderer that holds one texture handle per image field; each field stays at -1 until
 * loadGameTextures has given it a handle.
 */
	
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
	
/**
 * Renderer that draws the world and provides utility functions for drawing.
 */
	
    /**
     * Builds the initial equipment and inventory for the player.
     * @param gl GL10 context
     */
    private void generatePlayerStart(GL10 gl)
    {
        // The first argument to createRandomItem selects the item type and the second sets the
        // level. Each item then receives the texture that matches its own type.
        Item shoulderplate = Item.createRandomItem(3, 1);
        shoulderplate.setImage(getItemTexture(shoulderplate.getItemType()));
        Item sword = Item.createRandomItem(16, 1);
        sword.setImage(getItemTexture(sword.getItemType()));
        Item shield = Item.createRandomItem(11, 1);
        shield.setImage(getItemTexture(shield.getItemType()));
        Item boots = Item.createRandomItem(19, 1);
        boots.setImage(getItemTexture(boots.getItemType()));
        Item rubylight = Item.createRandomItem(9, 1);
        rubylight.setImage(getItemTexture(rubylight.getItemType()));
        Item rubyrot = Item.createRandomItem(1, 1);
        rubyrot.setImage(getItemTexture(rubyrot.getItemType()));
        
        Item quickslot1 = Item.createRandomItem(23, 1);
        quickslot1.setImage(getItemTexture(quickslot1.getItemType()));
        Item quickslot2 = Item.createRandomItem(23, 1);
        quickslot2.setImage(getItemTexture(quickslot2.getItemType()));
        Item quickslot3 = Item.createRandomItem(24, 1);
        quickslot3.setImage(getItemTexture(quickslot3.getItemType()));
        Item quickslot4 = Item.createRandomItem(26, 1);
        quickslot4.setImage(getItemTexture(quickslot4.getItemType()));
        
        // The second argument is the equipment slot index, so each piece goes into a fixed slot.
        // The two ruby items are not equipped; they only go into the inventory.
        player.addEquipment(shoulderplate, 3);
        player.addEquipment(sword, 1);
        player.addEquipment(shield, 0);
        player.addEquipment(boots, 4);
        
        // Quick slots 0 to 3 are filled in order, and the first two hold items of the same type.
        player.addQuickSlot(quickslot1, 0);
        player.addQuickSlot(quickslot2, 1);
        player.addQuickSlot(quickslot3, 2);
        player.addQuickSlot(quickslot4, 3);
        
        player.addInventoryItem(rubylight);
        player.addInventoryItem(rubyrot);
    }
    
    /**
     * Generates a new dungeon level.
     * @param gl GL10 context
     * @param level the level to generate
     * @param restoreSaved true if should restore saved level
     * @return the level that was generated
     */
    private int generateDungeonLevel(GL10 gl, int level, boolean restoreSaved)
    {
        //Load the textures
        loadGameTextures(gl);
        
        //Reset selections
        if (selectedCreature != null) {
            selectedCreature.setIsSelected(false);
            selectedCreature = null;
        }
        if (selectedMerchant != null) {
            selectedMerchant.setIsSelected(false);
            selectedMerchant = null;
        }
        if (selectedNonPlayingCharacter != null) {
            selectedNonPlayingCharacter.setIsSelected(false);
            selectedNonPlayingCharacter = null;
        }
        if (selectedItem != null) {
            selectedItem.setIsSelected(false);
            selectedItem = null;
        }
        
        // A fresh 30 by 30 map is created for every level, whatever the level number.
        dungeonMap = new DungeonMap(30, 30);
        // Levels are 1-based while dungeonSeeds is 0-based, so level 5 reads index 4. A level of 0
        // or one beyond the list size throws IndexOutOfBoundsException, so the seed list must hold
        // at least as many entries as the deepest reachable level.
        currentDungeonSeed = dungeonSeeds.get(level-1);
        // Reseeding the shared Random before any generation step makes the layout of a level
        // repeatable from its seed. Any call that draws from rand between here and the generator
        // call changes the level that gets built.
        rand.setSeed(currentDungeonSeed);
        
        // Each range of levels fixes the location name, skybox, fog, view distance, view shape and
        // generator. A level above 29 matches no branch, so it keeps the previous level's settings
        // and the new map is never populated.
        if (level == 1) {
            levelText = locationCaverns + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            // The first level passes startLevel + level - 1 while every other level passes
            // startLevel + level - 2, so level 1 and level 2 both receive startLevel as their last
            // argument. For example, with startLevel = 3, level 1 passes 3, level 2 passes 3 and
            // level 5 passes 6.
            generateStart(gl, level, startLevel + level - 1);
        } else if (level >= 2 && level <= 4) {
            levelText = locationCaverns + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateCavern(gl, level, startLevel + level - 2);
        } else if (level == 5) {
            levelText = locationCaverns + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateCavernBoss(gl, level, startLevel + level - 2);
        } else if (level == 6) {
            levelText = locationTemple + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateTemple(gl, level, startLevel + level - 2);
        } else if (level == 7) {
            levelText = locationTemple + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateTempleEntrance(gl, level, startLevel + level - 2);
        } else if (level >= 8 && level <= 9) {
            levelText = locationTemple + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateTemple(gl, level, startLevel + level - 2);
        } else if (level == 10) {
            levelText = locationTemple + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateTempleBoss(gl, level, startLevel + level - 2);
        } else if (level >= 11 && level <= 13) {
            levelText = locationCrypt + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateCrypt(gl, level, startLevel + level - 2);
        } else if (level == 14) {
            levelText = locationCrypt + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateCryptBoss(gl, level, startLevel + level - 2);
        } else if (level == 15) {
            levelText = locationGodRealm + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = true;
            // The sky levels (15 to 24) use thinner fog with a longer far distance, together with
            // a view length of 6 and the diamond view shape.
            setFog(gl, 0.03f, 1f, 80f, 0.1f, 0.4f, 0.1f, 1f);
            viewLength = 6;
            viewType = VIEW_TYPE_DIAMOND;
            generateGodRealmStart(gl, level, startLevel + level - 2);
        } else if (level >= 16 && level <= 17) {
            levelText = locationGodRealm + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = true;
            setFog(gl, 0.03f, 1f, 80f, 0.1f, 0.4f, 0.1f, 1f);
            viewLength = 6;
            viewType = VIEW_TYPE_DIAMOND;
            generateTeleportMaze(gl, level, startLevel + level-2);
        } else if (level == 18) {
            levelText = locationGodRealm + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = true;
            setFog(gl, 0.03f, 1f, 80f, 0.1f, 0.4f, 0.1f, 1f);
            viewLength = 6;
            viewType = VIEW_TYPE_DIAMOND;
            generateMedusaLair(gl, level, startLevel + level - 2);
        } else if (level == 19) {
            levelText = locationGodRealm + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = true;
            setFog(gl, 0.03f, 1f, 80f, 0.1f, 0.4f, 0.1f, 1f);
            viewLength = 6;
            viewType = VIEW_TYPE_DIAMOND;
            generateTeleportMaze(gl, level, startLevel + level-2);
        } else if (level == 20) {
            levelText = locationGodRealm + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = true;
            setFog(gl, 0.03f, 1f, 80f, 0.1f, 0.4f, 0.1f, 1f);
            viewLength = 6;
            viewType = VIEW_TYPE_DIAMOND;
            generateGodRealmBoss(gl, level, startLevel + level - 2);
        } else if (level >= 21 && level <= 23) {
            levelText = locationDarkCity + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = true;
            setFog(gl, 0.08f, 1f, 50f, 0.10f, 0.05f, 0f, 1f);
            viewLength = 6;
            viewType = VIEW_TYPE_DIAMOND;
            generateDarkCity(gl, level, startLevel + level - 2);
        } else if (level == 24) {
            levelText = locationDarkCity + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = true;
            setFog(gl, 0.08f, 1f, 50f, 0.10f, 0.05f, 0f, 1f);
            viewLength = 6;
            viewType = VIEW_TYPE_DIAMOND;
            generateDarkCityBoss(gl, level, startLevel + level - 2);
        } else if (level == 25) {
            levelText = locationCreature + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0.05f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateCreatureCreep(gl, level, startLevel + level - 2);
        } else if (level == 26) {
            levelText = locationCreature + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0.05f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateCreatureHeart(gl, level, startLevel + level - 2);
        } else if (level >= 27 && level <= 28) {
            levelText = locationCreature + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0.05f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateCreatureCreep(gl, level, startLevel + level - 2);
        } else if (level == 29) {
            levelText = locationCreature + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0.05f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateCreatureBrain(gl, level, startLevel + level - 2);
        }
        
        player.setDungeonLevel(level);
        // Coming from a shallower or the same level (including the first load, when
        // currentDungeonLevel is still lower or equal) puts the player at the entrance; coming
        // back up from a deeper level puts the player at the exit. currentDungeonLevel must
        // therefore still hold the previous level here, so it has to be updated after this method,
        // not before.
        if (currentDungeonLevel <= level){
            player.setPosition(dungeonMap.getEntranceX(), dungeonMap.getEntranceY());
            player.setFacingDirection(dungeonMap.getEntranceDirection().getOpposite());
        } else {
            player.setPosition(dungeonMap.getExitX(), dungeonMap.getExitY());
            player.setFacingDirection(dungeonMap.getExitDirection().getOpposite());
        }
        // Restoring happens after generation, so saved state is applied over the freshly generated
        // map rather than replacing the generation step, and after the player is placed, as it
        // drops the creatures on the player's square.
        if (restoreSaved) {
            restoreLevel(level);
        }
        // The map section is marked from the player's cell only after the position has been set
        // from the entrance or exit.
        dungeonMap.mapSection(player.getX(), player.getY());
        // Each map cell is 7 world units wide, and the camera is centred in its cell: cell x = 2
        // gives xpos = 2 * 7 + 3.5 = 17.5. This scale must match the one used to build the vertex
        // buffers.
        xpos = player.getX() * 7.0f + 3.5f;
        zpos = player.getY() * 7.0f + 3.5f;
        heading = player.getFacingDirection().getAngle();
        dyrot = 0f;
        // The current rotation starts equal to the target heading and dyrot is cleared, so no turn
        // animation carries over from the previous level.
        yrot = heading;
        
        // Square views rebuild geometry with buildVertexBuffers and diamond views with
        // buildVertexBuffers2. The choice depends on viewType, which the level branch above has
        // just set, so this must stay after that branch.
        if (viewType == VIEW_TYPE_SQUARE) {
            dungeonMap.buildVertexBuffers(player.getX(), player.getY(), viewLength);
        } else {
            dungeonMap.buildVertexBuffers2(player.getX(), player.getY(), viewLength);
        }
        buildDungeonMap(gl);
 
        return level;
    }
    
    /**
     * Unload all models.
     */
    private void unloadModels()
    {
        creatureModelCaveSpider = null;
        creatureModelFungalBall = null;
        creatureModelGiantRat = null;
        creatureModelGoblin = null;
        creatureModelHobgoblin = null;
        creatureModelLich = null;
        creatureModelMushroomMan = null;
        creatureModelOrc = null;
        creatureModelSkeleton = null;
        creatureModelUndeadMage = null;
        creatureModelWorg = null;
        creatureModelWraith = null;
        creatureModelZombie = null;
        creatureModelZombieSorceress = null;
        creatureModelDreadKnight = null;
        creatureModelCentaur = null;
        creatureModelCyclops = null;
        creatureModelHydra = null;
        creatureModelGorgon = null;
        creatureModelMinotaur = null;
        creatureModelPhoenix = null;
        creatureModelApe = null;
        creatureModelBarbarian = null;
        creatureModelBat = null;
        creatureModelCaveman = null;
        creatureModelCavewoman = null;
        creatureModelCell = null;
        creatureModelDog = null;
        creatureModelEye = null;
        creatureModelShaman = null;
        creatureModelHeadless = null;
        creatureModelParasite = null;
        creatureModelSnake = null;
        creatureModelTentacle = null;
        creatureModelFeedingTentacle = null;
        creatureModelGolem = null;
        creatureModelThorgrim = null;
        creatureModelTentacledHorror = null;
        merchantModelZebo = null;
        npcModelAfon = null;
        npcModelIncindie = null;
        npcModelLixo = null;
    }
    
    /**
     * Unload models for Cavern dungeons.
     */
    private void unloadModelsForCavern()
    {
        creatureModelLich = null;
        creatureModelOrc = null;
        creatureModelSkeleton = null;
        creatureModelUndeadMage = null;
        creatureModelWraith = null;
        creatureModelZombie = null;
        creatureModelZombieSorceress = null;
        creatureModelDreadKnight = null;
        creatureModelCentaur = null;
        creatureModelCyclops = null;
        creatureModelHydra = null;
        creatureModelGorgon = null;
        creatureModelMinotaur = null;
        creatureModelPhoenix = null;
        creatureModelApe = null;
        creatureModelBarbarian = null;
        creatureModelBat = null;
        creatureModelCaveman = null;
        creatureModelCavewoman = null;
        creatureModelCell = null;
        creatureModelDog = null;
        creatureModelEye = null;
        creatureModelShaman = null;
        creatureModelHeadless = null;
        creatureModelParasite = null;
        creatureModelSnake = null;
        creatureModelTentacle = null;
        creatureModelFeedingTentacle = null;
        creatureModelGolem = null;
        creatureModelThorgrim = null;
        creatureModelTentacledHorror = null;
        npcModelAfon = null;
        npcModelIncindie = null;
        npcModelLixo = null;
    }

    /**
     * Unload models for Temple dungeons.
     */
    private void unloadModelsForTemple()
    {
        creatureModelCaveSpider = null;
        creatureModelFungalBall = null;
        creatureModelGiantRat = null;
        creatureModelLich = null;
        creatureModelMushroomMan = null;
        creatureModelWorg = null;
        creatureModelWraith = null;
        creatureModelZombie = null;
        creatureModelCentaur = null;
        creatureModelCyclops = null;
        creatureModelHydra = null;
        creatureModelGorgon = null;
        creatureModelMinotaur = null;
        creatureModelPhoenix = null;
        creatureModelApe = null;
        creatureModelBarbarian = null;
        creatureModelBat = null;
        creatureModelCaveman = null;
        creatureModelCavewoman = null;
        creatureModelCell = null;
        creatureModelDog = null;
        creatureModelEye = null;
        creatureModelShaman = null;
        creatureModelHeadless = null;
        creatureModelParasite = null;
        creatureModelSnake = null;
        creatureModelTentacle = null;
        creatureModelFeedingTentacle = null;
        creatureModelGolem = null;
        creatureModelThorgrim = null;
        creatureModelTentacledHorror = null;
        npcModelAfon = null;
        npcModelIncindie = null;
        npcModelLixo = null;
    }

	private void generateStart(GL10 p_gl, int p_maxlevel, int p_level)
	{
    float floorHeight;
        
        // Clearing first makes the get(0)..get(6) indices below refer to the textures added in
        // this call, so add/get pairs must stay in this order.
        mapImages.clear();
        
        BitmapFactory.Options l_images_noscale = new BitmapFactory.Options();
        try {
          // Disable density scaling so every texture decodes at the bitmap's own pixel size. The
          // field is set by reflection, and if that fails the default scaled decode is used.
          Field inSampleSize = l_images_noscale.getClass().getField("inScaled");
          inSampleSize.setBoolean(l_images_noscale, false);
        } catch (Throwable ignored) {}
        
        // Each tile texture is added and then handed to the map by its index. Inserting a texture
        // anywhere shifts every index after it.
        mapImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_wall, l_images_noscale), true));
        dungeonMap.addWallTile(mapImages.get(0));
        
        mapImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_stairs_down, l_images_noscale), true));
        dungeonMap.addWallTile(mapImages.get(1));
        
        mapImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_wall, l_images_noscale), true));
        dungeonMap.addWallTile(mapImages.get(2));
        
        mapImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_wall2, l_images_noscale), true));
        dungeonMap.addWallTile(mapImages.get(3));
        
        mapImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_wall3, l_images_noscale), true));
        dungeonMap.addWallTile(mapImages.get(4));
        
        mapImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_floor, l_images_noscale), true));
        dungeonMap.addFloorTile(mapImages.get(5));
        
        mapImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_ceiling, l_images_noscale), true));
        dungeonMap.addCeilingTile(mapImages.get(6));
        
        // Runs only after the wall, floor and ceiling tiles are registered, since generation may
        // place any of them.
        dungeonMap.generateStart();
        
        propImages.clear();
        propImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_rock1, l_images_noscale)));
        propImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_rock2, l_images_noscale)));
        propImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom1, l_images_noscale)));
        propImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom2, l_images_noscale)));
        propImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom3, l_images_noscale)));
        propImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom4, l_images_noscale)));
        propImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_stalagmite, l_images_noscale)));
        
        doorImages.clear();
        doorImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_door, l_images_noscale)));
        
        sounds.clear();
        sounds.allocate(1);
        sounds.loadDungeonSounds(context);
        sounds.load(context, 9);
        
    // A value below zero means the texture is not loaded yet. Once loaded, it is kept and reused
    // on later calls.
    if (SKIN_MERCHANT_ZEBO < 0)
        SKIN_MERCHANT_ZEBO = loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.merchant_skin, l_images_noscale));
    
    if (SKIN_CREATURE_GIANT_RAT < 0)
        SKIN_CREATURE_GIANT_RAT = loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.giantrat_skin, l_images_noscale));
    
    // Drops models this area doesn't use. The null checks below then load only what is still
    // missing, so a kept model is not read twice.
    unloadModelsForCavern();
    
        if (merchantModelZebo == null) {
          merchantModelZebo = new MD2Model();
          merchantModelZebo.load(context.getResources().openRawResource(R.raw.merchant_model));
        }

		if (creatureModelGiantRat == null) {
			creatureModelGiantRat = new MD2Model();
			creatureModelGiantRat.load(context.getResources().openRawResource(R.raw.giantrat_model));
		}

        List<Point> l_locations = dungeonMap.getRandomLocations();
        
        creatures.clear();
        List<Integer> l_types = new ArrayList<>();
        // Only creature type 2 is in the spawn pool, so the random pick below always returns it.
        l_types.add(2);
        // Entrance and exit squares are skipped without counting towards the creature limit
        for (int l_creatures=0, l_location=0; l_creatures<3 && l_location < l_locations.size(); l_location++)
        {
            Point l_point = l_locations.get(l_location);
            if (l_point.x == dungeonMap.getEntranceX() && l_point.y == dungeonMap.getEntranceY()) {continue;}
            if (l_point.x == dungeonMap.getExitX() && l_point.y == dungeonMap.getExitY()) {continue;}
            // The creature's level follows p_level.
            Creature l_creature = Creature.createCreature(l_types.get(rand.nextInt(l_types.size())), p_level);
            l_creature.setImage(getCreatureSkin(l_creature.getCreatureType()));
            l_creature.setModel(getCreatureModel(l_creature.getCreatureType()));
            l_creature.setPosition(l_point.x, l_point.y);
			l_creature.setMapPosition(dungeonMap.getMapX(l_creature.getX()), dungeonMap.getMapY(l_creature.getY()));
            creatures.add(l_creature);
            l_creatures++;
        }
        
        merchants.clear();
        Merchant l_merchant = Merchant.createMerchant(npcZebo, p_level);
        // The merchant stands at grid square (6, 2). The speech squares further down surround this
        // square.
        l_merchant.setPosition(6, 2);
        l_merchant.setMapPosition(dungeonMap.getMapX(l_merchant.getX()), dungeonMap.getMapY(l_merchant.getY()));
        l_merchant.setModel(merchantModelZebo);
        l_merchant.setImage(SKIN_MERCHANT_ZEBO);
        // Walks the merchant's 40 inventory slots and gives each filled slot its item texture.
        // Empty slots are skipped.
        for (int i=0; i<40; i++)
        {
            if (l_merchant.isInventoryItem(i))
            {
            Item l_item = l_merchant.getInventoryItem(i);
            l_item.setImage(getItemTexture(l_item.getItemType()));
            }
        }
        merchants.add(l_merchant);
        
        items.clear();

        List<Point> l_props = dungeonMap.getRandomLocations();
        props.clear();
        // At most 10 props. Unlike creatures, props are not kept off the entrance or exit squares.
        for (int l_count=0, l_prop=0; l_count<10 && l_prop<l_props.size(); l_prop++)
        {
            Point l_location = l_props.get(l_prop);
            int l_type = rand.nextInt(propImages.size());
            Prop l_loot = new Prop();
            l_loot.setImage(propImages.get(l_type));
            l_loot.setPosition(l_location.x, l_location.y);
            // Random offset in [-1.75, 1.75) on each axis so props don't sit on the tile centre.
            // For example, nextFloat 0.5 gives an offset of 0, and 0.9 gives 1.4.
            l_loot.setMapPosition(dungeonMap.getMapX(l_loot.getX())+rand.nextFloat()*3.5f-1.75f, dungeonMap.getMapY(l_loot.getY())+rand.nextFloat()*3.5f-1.75f);
            props.add(l_loot);
            l_count++;
        }

        List<Point> l_doors_ns = dungeonMap.getDoorLocationsNS();
        // Doors are cleared once here. The east-west loop below appends to the same list, so up to
        // 3 + 3 doors exist.
        doors.clear();
        for (int l_count=0, l_prop=0; l_count<3 && l_prop<l_doors_ns.size(); l_prop++)
        {
            Point l_location = l_doors_ns.get(l_prop);
            // Type 0 is used for north-south door squares and type 1 for east-west ones.
            Door l_loot = Door.createDoor(Door.DOOR_ORIENTATION_NS);
            int l_type = rand.nextInt(doorImages.size());
            l_loot.setImage(doorImages.get(l_type));
            l_loot.setPosition(l_location.x, l_location.y);
            l_loot.setMapPosition(dungeonMap.getMapX(l_loot.getX()), dungeonMap.getMapY(l_loot.getY()));
            // The door's base height comes from the floor at its exact map position, so doors on
            // sloped or raised floors sit flush.
            floorHeight = dungeonMap.getFloorHeight(l_loot.getMapX(), l_loot.getMapY());
            // The door spans from the floor to 5 units above it. For a floor at 2.0, that is 2.0
            // to 7.0.
            l_loot.setDoorProperties(floorHeight, floorHeight+5.0f, Door.DOOR_STATE_CLOSED);
            doors.add(l_loot);
            l_count++;
        }

        List<Point> l_doors_ew = dungeonMap.getDoorLocationsEW();
        for (int l_count=0, l_prop=0; l_count<3 && l_prop<l_doors_ew.size(); l_prop++)
        {
            Point l_location = l_doors_ew.get(l_prop);
            Door l_loot = Door.createDoor(Door.DOOR_ORIENTATION_EW);
            int l_type = rand.nextInt(doorImages.size());
            l_loot.setImage(doorImages.get(l_type));
            l_loot.setPosition(l_location.x, l_location.y);
            l_loot.setMapPosition(dungeonMap.getMapX(l_loot.getX()), dungeonMap.getMapY(l_loot.getY()));
            floorHeight = dungeonMap.getFloorHeight(l_loot.getMapX(), l_loot.getMapY());
            l_loot.setDoorProperties(floorHeight, floorHeight+5.0f, Door.DOOR_STATE_CLOSED);
            doors.add(l_loot);
            l_count++;
        }
        
        dialog = new Dialog();
        List<String> l_zebo_start = new ArrayList<>();
        // Every start line passes through sexChange before it is stored, so the text is adjusted
        // once at level build.
        l_zebo_start.add(sexChange( context.getString(R.string.zebo_start_1)) );
        l_zebo_start.add(sexChange( context.getString(R.string.zebo_start_2)) );
        l_zebo_start.add(sexChange( context.getString(R.string.zebo_start_3)) );
        l_zebo_start.add(sexChange( context.getString(R.string.zebo_start_4)) );
        l_zebo_start.add(sexChange( context.getString(R.string.zebo_start_5)) );
        l_zebo_start.add(sexChange( context.getString(R.string.zebo_start_6)) );
        l_zebo_start.add(sexChange( context.getString(R.string.zebo_start_7)) );
        l_zebo_start.add(sexChange( context.getString(R.string.zebo_start_8)) );
        l_zebo_start.add(sexChange( context.getString(R.string.zebo_start_9)) );
        l_zebo_start.add(sexChange( context.getString(R.string.zebo_start_10)));
        
        // The same ten lines are attached to the four squares next to the merchant at (6, 2). Each
        // square is paired with the direction that faces the merchant: from (5, 2) facing east,
        // for example.
        if (speechZeboStart)
        {
          dialog.addSpeech(1, 5, 2, Direction.EAST, l_zebo_start);
          dialog.addSpeech(1, 7, 2, Direction.WEST, l_zebo_start);
          dialog.addSpeech(1, 6, 3, Direction.NORTH, l_zebo_start);
          dialog.addSpeech(1, 6, 1, Direction.SOUTH, l_zebo_start);
        }
        // End Zebo
                
        columns.clear();
        nonPlayingCharacters.clear();
        traps.clear();

        // Any running track is stopped before a new player replaces the reference. Otherwise the
        // old track would keep playing with no handle left to stop it.
        if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
          mediaPlayer.pause();
          mediaPlayer.stop();
        }
        
        // The player is created whether or not music is on, and starts only when isMusicPlaying is
        // set.
        mediaPlayer = MediaPlayer.create(context, R.raw.dccavern);
        mediaPlayer.setLooping(true);
        if (isMusicPlaying) mediaPlayer.start();
	}

	/**
	 * Nulls the models the crypt does not use. Any model needed later is reloaded where it is
	 * checked for null.
	 */
	private void unloadModelsForCrypt() {
		creatureModelCaveSpider = null;
		creatureModelFungalBall = null;
		creatureModelGoblin = null;
		creatureModelHobgoblin = null;
		creatureModelMushroomMan = null;
		creatureModelOrc = null;
		creatureModelWorg = null;
		creatureModelZombieSorceress = null;
		creatureModelDreadKnight = null;
		creatureModelCentaur = null;
		creatureModelCyclops = null;
		creatureModelHydra = null;
		creatureModelGorgon = null;
		creatureModelMinotaur = null;
		creatureModelPhoenix = null;
		creatureModelApe = null;
		creatureModelBarbarian = null;
		creatureModelBat = null;
		creatureModelCaveman = null;
		creatureModelCavewoman = null;
		creatureModelCell = null;
		creatureModelDog = null;
		creatureModelEye = null;
		creatureModelShaman = null;
		creatureModelHeadless = null;
		creatureModelParasite = null;
		creatureModelSnake = null;
		creatureModelTentacle = null;
		creatureModelFeedingTentacle = null;
		creatureModelGolem = null;
		creatureModelThorgrim = null;
		creatureModelTentacledHorror = null;
		npcModelAfon = null;
		npcModelIncindie = null;
		npcModelLixo = null;
	}

	/**
	 * Same rule as above for the god realm. The lich, skeleton and similar models are nulled here
	 * too.
	 */
	private void unloadModelsForGodRealm() {
		creatureModelCaveSpider = null;
		creatureModelFungalBall = null;
		creatureModelGiantRat = null;
		creatureModelGoblin = null;
		creatureModelHobgoblin = null;
		creatureModelLich = null;
		creatureModelMushroomMan = null;
		creatureModelOrc = null;
		creatureModelSkeleton = null;
		creatureModelUndeadMage = null;
		creatureModelWorg = null;
		creatureModelWraith = null;
		creatureModelZombie = null;
		creatureModelZombieSorceress = null;
		creatureModelDreadKnight = null;
		creatureModelApe = null;
		creatureModelBarbarian = null;
		creatureModelBat = null;
		creatureModelCaveman = null;
		creatureModelCavewoman = null;
		creatureModelCell = null;
		creatureModelDog = null;
		creatureModelEye = null;
		creatureModelShaman = null;
		creatureModelHeadless = null;
		creatureModelParasite = null;
		creatureModelSnake = null;
		creatureModelTentacle = null;
		creatureModelFeedingTentacle = null;
		creatureModelThorgrim = null;
		creatureModelTentacledHorror = null;
	}

	/**
	 * Same rule for the dark city. The barbarian, shaman, dog and similar models are kept loaded.
	 */
	private void unloadModelsForDarkCity() {
		creatureModelCaveSpider = null;
		creatureModelFungalBall = null;
		creatureModelGiantRat = null;
		creatureModelGoblin = null;
		creatureModelHobgoblin = null;
		creatureModelLich = null;
		creatureModelMushroomMan = null;
		creatureModelOrc = null;
		creatureModelSkeleton = null;
		creatureModelUndeadMage = null;
		creatureModelWorg = null;
		creatureModelWraith = null;
		creatureModelZombie = null;
		creatureModelZombieSorceress = null;
		creatureModelDreadKnight = null;
		creatureModelCentaur = null;
		creatureModelCyclops = null;
		creatureModelHydra = null;
		creatureModelGorgon = null;
		creatureModelMinotaur = null;
		creatureModelPhoenix = null;
		creatureModelCell = null;
		creatureModelEye = null;
		creatureModelParasite = null;
		creatureModelTentacle = null;
		creatureModelFeedingTentacle = null;
		creatureModelGolem = null;
		creatureModelTentacledHorror = null;
		npcModelAfon = null;
		npcModelIncindie = null;
		npcModelLixo = null;
	}

	/**
	 * Same rule for the creature creep. The zombie, cell, eye and tentacle models are kept loaded.
	 */
	private void unloadModelsForCreatureCreep() {
		creatureModelCaveSpider = null;
		creatureModelFungalBall = null;
		creatureModelGiantRat = null;
		creatureModelGoblin = null;
		creatureModelHobgoblin = null;
		creatureModelMushroomMan = null;
		creatureModelOrc = null;
		creatureModelSkeleton = null;
		creatureModelUndeadMage = null;
		creatureModelWorg = null;
		creatureModelWraith = null;
		creatureModelZombieSorceress = null;
		creatureModelDreadKnight = null;
		creatureModelCentaur = null;
		creatureModelCyclops = null;
		creatureModelHydra = null;
		creatureModelGorgon = null;
		creatureModelMinotaur = null;
		creatureModelPhoenix = null;
		creatureModelApe = null;
		creatureModelBat = null;
		creatureModelCaveman = null;
		creatureModelCavewoman = null;
		creatureModelDog = null;
		creatureModelHeadless = null;
		creatureModelSnake = null;
		creatureModelGolem = null;
		creatureModelThorgrim = null;
		npcModelAfon = null;
		npcModelIncindie = null;
		npcModelLixo = null;
	}

	/**
	 * Builds a creature of the given type and level with its model and skin, on grid square (p_x,
	 * p_y). The map position is derived from that square. The creature is not added to any list
	 * here.
	 */
	private Creature createCreatureAt(int p_creature, int p_level, int p_x, int p_y)
	{
		Creature l_creature = Creature.createCreature(p_creature, p_level);
		l_creature.setModel(getCreatureModel(l_creature.getCreatureType()));
		l_creature.setImage(getCreatureSkin(l_creature.getCreatureType()));
		l_creature.setPosition(p_x, p_y);
		l_creature.setMapPosition(dungeonMap.getMapX(l_creature.getX()), dungeonMap.getMapY(l_creature.getY()));
		return l_creature;
	}

    private Item createItemAt(int p_type, int p_x, int p_y)
    {
        // The item type is p_type plus 0 to 2. For p_type 10, the result is 10, 11 or 12.
        Item l_loot = Item.createRandomItem(p_type+rand.nextInt(3));
        l_loot.setPosition(p_x, p_y);
        // The same random offset in [-1.75, 1.75) as props, so chests don't stack on the tile
        // centre.
        l_loot.setMapPosition(dungeonMap.getMapX(l_loot.getX())+rand.nextFloat()*3.5f-1.75f, dungeonMap.getMapY(l_loot.getY())+rand.nextFloat()*3.5f-1.75f);
        l_loot.setImage(getItemTexture(l_loot.getItemType()));
        // Items from this helper are always marked as chests.
        l_loot.setIsChest(true);
        return l_loot;
    }
	
/**
 * Renderer that builds and tears down dungeon levels; the method here must run on the GL thread
 * because it uploads textures through the passed GL10 handle.
 */
	
    /**
     * Builds the cavern boss level: tile, prop and door textures, sounds, creature and merchant
     * models, fixed spawns, random props and doors, dialog triggers and looping music. Everything
     * level-local is cleared first, so calling it again rebuilds the level rather than adding to
     * it.
     */
    private void generateCavernBoss(GL10 gl, int mapSize, int level) {

        mapImages.clear();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The inScaled field is set by reflection so the code still runs where
        // BitmapFactory.Options lacks it; any failure is swallowed and decoding falls back to the
        // platform's default scaling.
        try {
            // disable image resizing, where the platform supports it
            options.getClass().getField("inScaled").setBoolean(options, false);
        } catch (Throwable e) {}

        mapImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_stairs_up, options), true));
        // Each tile is registered right after its texture is added, so mapImages.get(n) reads the
        // entry just appended; reordering these pairs changes which texture each wall, floor or
        // ceiling slot receives.
        dungeonMap.addWallTile(mapImages.get(0));
        mapImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_stairs_down, options), true));
        dungeonMap.addWallTile(mapImages.get(1));
        mapImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_wall, options), true));
        dungeonMap.addWallTile(mapImages.get(2));
        mapImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_wall2, options), true));
        dungeonMap.addWallTile(mapImages.get(3));
        mapImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_wall3, options), true));
        dungeonMap.addWallTile(mapImages.get(4));
        mapImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_floor, options), true));
        dungeonMap.addFloorTile(mapImages.get(5));
        mapImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_ceiling, options), true));
        dungeonMap.addCeilingTile(mapImages.get(6));

        // Runs only after all wall, floor and ceiling tiles are registered, since the map is
        // generated from them.
        dungeonMap.generateCavernBoss();

        propImages.clear();
        propImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_rock1, options)));
        propImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_rock2, options)));
        propImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom1, options)));
        propImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom2, options)));
        propImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom3, options)));
        propImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom4, options)));
        propImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_stalagmite, options)));

        doorImages.clear();
        doorImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_door, options)));

        // The pool is cleared and sized to five before loading; the five explicit loads below
        // match that allocation, so adding a sound means raising the count too.
        sounds.clear();
        sounds.allocate(5);
        sounds.loadDungeonSounds(context);
        sounds.load(context, 2);
        sounds.load(context, 3);
        sounds.load(context, 14);
        sounds.load(context, 7);
        sounds.load(context, 16);

        // Skins and models are cached across levels: a negative id or a null model means not yet
        // loaded, so repeated visits skip the decode and upload.
        if (SKIN_MERCHANT_ZEBO < 0) {
            SKIN_MERCHANT_ZEBO = loadTextureFromBitmap(gl,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.merchant_skin, options));
        }

        if (SKIN_CREATURE_GOBLIN < 0) {
            SKIN_CREATURE_GOBLIN =  loadTextureFromBitmap(gl,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.goblin_skin, options));
        }

        if (SKIN_CREATURE_HOBGOBLIN < 0) {
            SKIN_CREATURE_HOBGOBLIN =  loadTextureFromBitmap(gl,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.hobgoblin_skin, options));
        }

        if (SKIN_CREATURE_WORG < 0) {
            SKIN_CREATURE_WORG =  loadTextureFromBitmap(gl,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.worg_skin, options));
        }

        if (SKIN_CREATURE_ORC < 0) {
            SKIN_CREATURE_ORC =  loadTextureFromBitmap(gl,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.orc_skin, options));
        }

        if (SKIN_CREATURE_ZOMBIE < 0) {
            SKIN_CREATURE_ZOMBIE =  loadTextureFromBitmap(gl,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie_skin, options));
        }

        // Called before the null checks below, so any model it releases is reloaded here while the
        // cached ones are reused.
        unloadModelsForCavern();

        // load 3D resources
        if (merchantModelZebo == null) {
            merchantModelZebo = new MD2Model();
            merchantModelZebo.load(this.context.getResources().openRawResource(R.raw.merchant_model));
        }

        if (creatureModelGoblin == null) {
            creatureModelGoblin = new MD2Model();
            creatureModelGoblin.load(this.context.getResources().openRawResource(R.raw.goblin_model));
        }

        if (creatureModelHobgoblin == null) {
            creatureModelHobgoblin = new MD2Model();
            creatureModelHobgoblin.load(this.context.getResources().openRawResource(R.raw.hobgoblin_model));
        }

        if (creatureModelWorg == null) {
            creatureModelWorg = new MD2Model();
            creatureModelWorg.load(this.context.getResources().openRawResource(R.raw.worg_model));
        }

        if (creatureModelOrc == null) {
            creatureModelOrc = new MD2Model();
            creatureModelOrc.load(this.context.getResources().openRawResource(R.raw.orc_model));
        }

        if (creatureModelZombie == null) {
            creatureModelZombie = new MD2Model();
            creatureModelZombie.load(this.context.getResources().openRawResource(R.raw.zombie_model));
        }

        creatures.clear();

        // The boss spawns only while alive, so returning to the level after the kill leaves it
        // out. It uses type 7 at five levels above the rest with four times the hit points; at
        // level 3 that is a level 8 creature.
        if (!isGrimlocDead) {
            Creature boss = createCreatureAt(7, level + 5, 14, 8);
            boss.setHitpoints(boss.getHitpoints() * 4);
            boss.setName(npcGrimlocBlackfist);
            boss.setIsBoss(true);
            creatures.add(boss);
        }

        creatures.add(createCreatureAt(4, level, 13, 6));
        creatures.add(createCreatureAt(4, level, 11, 7));
        creatures.add(createCreatureAt(4, level, 13, 8));
        creatures.add(createCreatureAt(4, level, 16, 9));
        creatures.add(createCreatureAt(4, level, 13, 10));
        creatures.add(createCreatureAt(4, level, 24, 13));
        creatures.add(createCreatureAt(4, level, 18, 14));
        creatures.add(createCreatureAt(4, level, 19, 19));
        creatures.add(createCreatureAt(4, level, 22, 21));

        creatures.add(createCreatureAt(3, level, 15, 6));
        creatures.add(createCreatureAt(3, level, 16, 7));
        creatures.add(createCreatureAt(3, level, 18, 8));
        creatures.add(createCreatureAt(3, level, 19, 9));
        creatures.add(createCreatureAt(3, level, 17, 10));
        creatures.add(createCreatureAt(3, level, 26, 4));
        creatures.add(createCreatureAt(3, level, 22, 12));
        creatures.add(createCreatureAt(3, level, 16, 13));
        creatures.add(createCreatureAt(3, level, 17, 19));
        creatures.add(createCreatureAt(3, level, 16, 23));

        creatures.add(createCreatureAt(10, level, 9, 7));
        creatures.add(createCreatureAt(10, level, 11, 8));
        creatures.add(createCreatureAt(10, level, 9, 9));
        creatures.add(createCreatureAt(10, level, 11, 10));
        creatures.add(createCreatureAt(10, level, 15, 11));
        creatures.add(createCreatureAt(10, level, 25, 5));
        creatures.add(createCreatureAt(10, level, 18, 17));
        creatures.add(createCreatureAt(10, level, 17, 21));
        creatures.add(createCreatureAt(10, level, 23, 22));

        creatures.add(createCreatureAt(12, level, 8, 15));
        creatures.add(createCreatureAt(12, level, 9, 17));

        // A single merchant stands at tile (2, 15); its map position is derived from the tile
        // through the dungeon map, the same as creatures and props.
        merchants.clear();
        Merchant merchant = Merchant.createMerchant(npcZebo, level);
        merchant.setPosition(2, 15);
        merchant.setModel(merchantModelZebo);
        merchant.setImage(SKIN_MERCHANT_ZEBO);
        merchant.setMapPosition(dungeonMap.getMapX(merchant.getX()), dungeonMap.getMapY(merchant.getY()));


            // Inventory slots are probed from 0 to 39; only occupied slots get an item texture,
            // and empty ones are skipped.
            for (int i = 0; i < 40; i++) {
                if (merchant.isInventoryItem(i)) {
                    Item item = merchant.getInventoryItem(i);
                    item.setImage(getItemTexture(item.getItemType()));

                }
            }
        merchants.add(merchant);

        items.clear();
        items.add(createItemAt(level, 4, 3));
        items.add(createItemAt(level, 12, 7));
        items.add(createItemAt(level, 19, 8));
        items.add(createItemAt(level, 10, 9));
        items.add(createItemAt(level, 16, 10));
        items.add(createItemAt(level, 17, 13));
        items.add(createItemAt(level, 19, 13));
        items.add(createItemAt(level, 19, 17));
        items.add(createItemAt(level, 19, 18));
        items.add(createItemAt(level, 22, 18));
        items.add(createItemAt(level, 24, 18));
        items.add(createItemAt(level, 16, 22));
        items.add(createItemAt(level, 22, 23));

        // ---------- generate props ----------
        List<Point> points = dungeonMap.getRandomLocations();
        // The count is capped at 40 or the number of random locations, whichever is smaller, so a
        // short location list gives fewer props instead of an index error.
        int maxProps = 40;

        props.clear();

        for (int i = 0; i < maxProps && i < points.size(); i++) {
            Point p = points.get(i);
            int index = rand.nextInt(propImages.size());

            Prop prop = new Prop();
            prop.setImage(propImages.get(index));
            prop.setPosition(p.x,p.y);
            // Jitter of up to 1.75 map units each way on both axes keeps props from lining up on
            // tile centres; rand.nextFloat() * 3.5f - 1.75f spans -1.75 to just under 1.75.
            prop.setMapPosition(
                    dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f,
                    dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);

            props.add(prop);
        }

        // ---------- generate doors ----------
        List<Point> dpoints = dungeonMap.getDoorLocationsNS();
        int maxDoors = 100;

        doors.clear();

        for (int i = 0; i < maxDoors && i < dpoints.size(); i++) {
            Point p = dpoints.get(i);

            Door door = Door.createDoor(Door.DOOR_ORIENTATION_NS);
            // Only one door texture is loaded, so this always picks index 0; the random pick lets
            // more textures be added without changing the loop.
            int index = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(index));
            door.setPosition(p.x, p.y);
            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            float floor = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            // Doors are five units tall measured from the floor height at the door's own map
            // position, so they follow uneven cavern floors.
            float ceiling = 5f + floor;

            // Every fourth door by index (0, 4, 8, …) gets property value 5 and the rest get 1.
            // The index restarts for the east-west list, so its first door is also a 5.
            if (i % 4 == 0) {
                door.setDoorProperties(floor, ceiling, Door.DOOR_STATE_LOCKED);
            } else {
                door.setDoorProperties(floor, ceiling, Door.DOOR_STATE_CLOSED);
            }

            doors.add(door);
        }

        // --------------------
        List<Point> dpoints2 = dungeonMap.getDoorLocationsEW();
        // East-west doors use type 1 and north-south doors type 0; each direction is capped at
        // maxDoors separately, so up to 200 doors in total.
        for (int i = 0; i < maxDoors && i < dpoints2.size(); i++) {
            Point p = dpoints2.get(i);

            Door door = Door.createDoor(Door.DOOR_ORIENTATION_EW);
            int index = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(index));
            door.setPosition(p.x,p.y);
            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            float floor = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            float ceiling = 5f + floor;

            if (i % 4 == 0) {
                door.setDoorProperties(floor, ceiling, Door.DOOR_STATE_LOCKED);
            } else {
                door.setDoorProperties(floor, ceiling, Door.DOOR_STATE_CLOSED);
            }

            doors.add(door);
        }

        dialog = new Dialog();
        List<String> introScoutAlert = new ArrayList<String>();
        List<String> introGrimloc = new ArrayList<String>();
        List<String> introCaveinInfo = new ArrayList<String>();
        List<String> introZeboCavern = new ArrayList<String>();
        List<String> introExit = new ArrayList<String>();

        introScoutAlert.add(sexChange(context.getString(R.string.scout_alert_1)));
        introScoutAlert.add(sexChange(context.getString(R.string.scout_alert_2)));
        introGrimloc.add(sexChange(context.getString(R.string.grimloc_1)));
        introGrimloc.add(sexChange(context.getString(R.string.grimloc_2)));
        introCaveinInfo.add(sexChange(context.getString(R.string.cavern_info_1)));
        introZeboCavern.add(sexChange(context.getString(R.string.zebo_cavern_1)));
        introZeboCavern.add(sexChange(context.getString(R.string.zebo_cavern_2)));
        introZeboCavern.add(sexChange(context.getString(R.string.zebo_cavern_3)));

        // Demo builds replace the exit text after the boss with the demo ending lines; either way
        // the exit speech is added below.
        if (IS_DEMO_BUILD) {
            introExit.add(context.getString(R.string.demo_exit_1));
            introExit.add(context.getString(R.string.demo_exit_2));
        }
        else {
            introExit.add(context.getString(R.string.grimloc_exit_1));
            introExit.add(context.getString(R.string.grimloc_exit_2));
        }

        // Each optional speech is added only while its flag is set, so lines already heard are not
        // placed again when the level is rebuilt.
        if (speechCavernScoutAlert) {
            dialog.addSpeech(2, 24, 5, Direction.WEST, introScoutAlert);
        }

        if (speechCavernGrimloc) {
            dialog.addSpeech(3, 19, 6, Direction.SOUTH, introGrimloc);
        }

        if (speechCavernCaveinInfo) {
            dialog.addSpeech(4, 14, 23, Direction.SOUTH, introCaveinInfo);
        }

        if (speechZeboCavern) {
            dialog.addSpeech(6, 2, 16, Direction.NORTH, introZeboCavern);
        }

        // The exit speech is always placed and then switched off at once at the same tile, so it
        // stays silent until something turns it back on.
        dialog.addSpeech(5, 2, 11, Direction.NORTH, introExit);
        dialog.deactivateSpeechAt(2, 11);

        columns.clear();
        nonPlayingCharacters.clear();

        // The fresh random locations are fetched but no traps, columns or characters are placed on
        // this level; those lists are only emptied.
        points = dungeonMap.getRandomLocations();

        traps.clear();

        // Any playing track is stopped before the reference is replaced with the cavern theme; the
        // new player loops and starts only if music is enabled.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }

        mediaPlayer = MediaPlayer.create(context, R.raw.dccavern);
        mediaPlayer.setLooping(true);
        if (isMusicPlaying) {
            mediaPlayer.start();
        }
    }
	
/*
 * A renderer of OpenGL ES graphics for the game scene.
 */
	private void generateTempleEntrance(GL10 gl, int screenHeight, int mapLayer)
	{
		mapImages.clear();

		BitmapFactory.Options options = new BitmapFactory.Options();
		try
		{
			// Reflection reaches inScaled so a missing field is caught instead of failing to
			// resolve; with it false, bitmaps keep their pixel size rather than being scaled to
			// screen density.
			Field field = options.getClass().getField("inScaled");
			field.setBoolean(options, false);
		}
		catch (Throwable x)
		{
			// Field not available; keep default scaling.
		}

		// Wall, floor and ceiling tiles are registered with the map by their position in
		// mapImages, so indices 0 to 8 must stay in this order for the get calls to match.
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_stairs_up, options), true));
		dungeonMap.addWallTile(mapImages.get(0));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_stairs_down, options), true));
		dungeonMap.addWallTile(mapImages.get(1));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall, options), true));
		dungeonMap.addWallTile(mapImages.get(2));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall2, options), true));
		dungeonMap.addWallTile(mapImages.get(3));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall3, options), true));
		dungeonMap.addWallTile(mapImages.get(4));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall4, options), true));
		dungeonMap.addWallTile(mapImages.get(5));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall5, options), true));
		dungeonMap.addWallTile(mapImages.get(6));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_floor, options), true));
		dungeonMap.addFloorTile(mapImages.get(7));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_ceiling, options), true));
		dungeonMap.addCeilingTile(mapImages.get(8));

		// Runs only after every tile texture above has been handed to the map.
		dungeonMap.generateTempleEntrance();

		// Props draw from this list at random below, so it must hold at least one texture before
		// that loop runs.
		propImages.clear();
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_barrel, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_pedestal, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_pedestal_orb, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_statue, options)));

		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_sword, options)));

		// Only one door texture exists here, so every door's random image pick always returns
		// index 0.
		doorImages.clear();
		doorImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_door, options)));

		sounds.clear();
		// Three sounds are allocated for the three numbered loads that follow loadDungeonSounds.
		sounds.allocate(3);
		sounds.loadDungeonSounds(context);
		sounds.load(context, 10);
		sounds.load(context, 13);
		sounds.load(context, 15);

		// A negative value marks a texture not yet loaded, so skins and the column image are
		// created once and kept on later calls.
		if (GameRenderer.this.SKIN_CREATURE_SKELETON < 0)
		{
			GameRenderer.this.SKIN_CREATURE_SKELETON = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skeleton_skin, options));
		}
		if (GameRenderer.this.SKIN_CREATURE_UNDEAD_MAGE < 0)
		{
			GameRenderer.this.SKIN_CREATURE_UNDEAD_MAGE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.undeadmage_skin, options));
		}
		if (GameRenderer.this.SKIN_CREATURE_WRAITH < 0)
		{
			GameRenderer.this.SKIN_CREATURE_WRAITH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.wraith_skin, options));
		}
		if (GameRenderer.this.IMAGE_PROP_COLUMN < 0)
		{
			GameRenderer.this.IMAGE_PROP_COLUMN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_column, options));
		}

		// Models are unloaded first so the null checks below reload only what that call released.
		unloadModelsForTemple();

		if (creatureModelSkeleton == null)
		{
			creatureModelSkeleton = new MD2Model();
			creatureModelSkeleton.load(context.getResources().openRawResource(R.raw.skeleton_model));
		}
		if (creatureModelUndeadMage == null)
		{
			creatureModelUndeadMage = new MD2Model();
			creatureModelUndeadMage.load(context.getResources().openRawResource(R.raw.undeadmage_model));
		}
		if (creatureModelWraith == null)
		{
			creatureModelWraith = new MD2Model();
			creatureModelWraith.load(context.getResources().openRawResource(R.raw.wraith_model));
		}

		creatures.clear();

		// A boss killed earlier is not spawned again when the level is rebuilt.
		if (!isHereticDead)
		{
			// Bosses stand three layers above the other creatures and start with double the
			// hitpoints the factory gives.
			Creature heretic = createCreatureAt(9, mapLayer + 3, 15, 7);
			heretic.setHitpoints(heretic.getHitpoints() * 2);
			heretic.setName(this.npcTheHeretic);
			heretic.setIsBoss(true);
			creatures.add(heretic);
		}

		if (!isGatekeeperDead)
		{
			Creature gatekeeper = createCreatureAt(11, mapLayer + 3, 15, 20);
			gatekeeper.setHitpoints(gatekeeper.getHitpoints() * 2);
			gatekeeper.setName(this.npcTheGatekeeper);
			gatekeeper.setIsBoss(true);
			creatures.add(gatekeeper);
		}

		creatures.add(createCreatureAt(9, mapLayer, 14, 11));
		creatures.add(createCreatureAt(9, mapLayer, 16, 11));
		creatures.add(createCreatureAt(8, mapLayer, 11, 15));
		creatures.add(createCreatureAt(8, mapLayer, 11, 18));
		creatures.add(createCreatureAt(8, mapLayer, 19, 15));
		creatures.add(createCreatureAt(8, mapLayer, 19, 18));

		creatures.add(createCreatureAt(8, mapLayer, 14, 18));
		creatures.add(createCreatureAt(8, mapLayer, 16, 18));

		creatures.add(createCreatureAt(8, mapLayer, 23, 9));

		// The temple has no merchants, NPCs or traps, so those lists are only emptied.
		merchants.clear();

		items.clear();
		items.add(createItemAt(mapLayer, 14, 6));
		items.add(createItemAt(mapLayer, 15, 6));
		items.add(createItemAt(mapLayer, 16, 6));

		List<Point> points = dungeonMap.getRandomLocations();
		props.clear();
		// At most ten props are placed; fewer if the map returns fewer locations.
		for (int i = 0; i < 10 && i < points.size(); i++)
		{
			Point point = points.get(i);

			int imageIndex = rand.nextInt(propImages.size());

			Prop prop = new Prop();
			prop.setImage(propImages.get(imageIndex));
			prop.setPosition(point.x, point.y);
			// Each prop is jittered by up to 1.75 in x and y around its cell centre, since
			// nextFloat() * 3.5 - 1.75 falls in [-1.75, 1.75).
			prop.setMapPosition(dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f, dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);
			props.add(prop);
		}

		List<Point> doorPointsNS = dungeonMap.getDoorLocationsNS();
		doors.clear();
		// Up to one hundred doors of each orientation; north-south doors use type 0 and east-west
		// doors type 1.
		for (int i = 0; i < 100 && i < doorPointsNS.size(); i++)
		{
			Point point = doorPointsNS.get(i);

			Door door = Door.createDoor(Door.DOOR_ORIENTATION_NS);
			int imageIndex = rand.nextInt(doorImages.size());
			door.setImage(doorImages.get(imageIndex));
			door.setPosition(point.x, point.y);
			door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));

			float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			// Each door spans five units upward from the floor height at its own map position.
			float doorTop = floorHeight + 5f;

			// The door at cell (15, 22) gets property 4; otherwise every fourth door in list
			// order, starting with the first, gets 5 and the rest get 1.
			if (point.x == 15 && point.y == 22)
			{
				door.setDoorProperties(floorHeight, doorTop, Door.DOOR_STATE_STUCK);
			}
			else if (i % 4 == 0)
			{
				door.setDoorProperties(floorHeight, doorTop, Door.DOOR_STATE_LOCKED);
			}
			else
			{
				door.setDoorProperties(floorHeight, doorTop, Door.DOOR_STATE_CLOSED);
			}

			doors.add(door);
		}

		// East-west doors are appended after the north-south ones and doors is not cleared again,
		// so the list holds both kinds.
		List<Point> doorPointsEW = dungeonMap.getDoorLocationsEW();
		for (int i = 0; i < 100 && i < doorPointsEW.size(); i++)
		{
			Point point = doorPointsEW.get(i);

			Door door = Door.createDoor(Door.DOOR_ORIENTATION_EW);
			int imageIndex = rand.nextInt(doorImages.size());
			door.setImage(doorImages.get(imageIndex));
			door.setPosition(point.x, point.y);
			door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));

			float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			float doorTop = floorHeight + 5f;

			// Same rule as the north-south loop, but i restarts at zero, so the every-fourth
			// pattern counts separately per orientation.
			if (point.x == 15 && point.y == 22)
			{
				door.setDoorProperties(floorHeight, doorTop, Door.DOOR_STATE_STUCK);
			}
			else if (i % 4 == 0)
			{
				door.setDoorProperties(floorHeight, doorTop, Door.DOOR_STATE_LOCKED);
			}
			else
			{
				door.setDoorProperties(floorHeight, doorTop, Door.DOOR_STATE_CLOSED);
			}

			doors.add(door);
		}

		dialog = new Dialog();
		
		List<String> temple_info_1 = new ArrayList<String>();
		List<String> heretic_exit = new ArrayList<String>();

		temple_info_1.add(sexChange(context.getString(R.string.temple_info_1)));
		heretic_exit.add(sexChange(context.getString(R.string.heretic_exit_1)));
		heretic_exit.add(sexChange(context.getString(R.string.heretic_exit_2)));

		// The entrance speech is added only when its flag is set, so the dialog may hold just the
		// heretic exit speech.
		if (speechTempleEntranceInfo)
		{
			dialog.addSpeech(7, 15, 21, Direction.SOUTH, temple_info_1);
		}

		dialog.addSpeech(8, 24, 9, Direction.EAST, heretic_exit);

		// The heretic exit speech is registered but starts inactive at (24, 9).
		dialog.deactivateSpeechAt(24, 9);

		columns.clear();

		List<Point> columnPoints = dungeonMap.getColumnLocations();

		for (int i = 0; i < columnPoints.size(); i++)
		{
			Point point = columnPoints.get(i);

			Prop column = new Prop();
			column.setImage(IMAGE_PROP_COLUMN);
			column.setPosition(point.x, point.y);
			// Columns are shifted back by 3.5 in x and y from the mapped cell position and are not
			// jittered.
			column.setMapPosition(dungeonMap.getMapX(column.getX()) - 3.5f, dungeonMap.getMapY(column.getY()) - 3.5f);
			columns.add(column);
		}

		nonPlayingCharacters.clear();

		// The returned locations are discarded; only the call's effect on the map, if any,
		// remains.
		dungeonMap.getRandomLocations();

		traps.clear();

		// Any track still playing is stopped before the reference is replaced by the temple track.
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
			mediaPlayer.stop();
		}

		mediaPlayer = MediaPlayer.create(context, R.raw.dctemple);
		// The track is always created and set to loop, but starts only when music is enabled.
		mediaPlayer.setLooping(true);

		if (isMusicPlaying)
		{
			mediaPlayer.start();
		}
		
	}

	/**
	 * Builds the temple boss level: reloads map, prop and door textures and sounds, lazily loads
	 * creature skins and models, then repopulates every entity list for the given level. The map
	 * must be generated before props, doors and columns are placed, since those come from its
	 * location lists.
	 */
	private void generateTempleBoss(GL10 gl, int theme, int level) {
		mapImages.clear();
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			// Turning off inScaled through reflection keeps BitmapFactory from rescaling drawables
			// to screen density, so textures keep their source pixel size. The empty catch leaves
			// default scaling in place where the field cannot be set.
			Field inScaled = options.getClass().getField("inScaled");
			inScaled.setBoolean(options, false);
		} catch (Throwable t) {
			
		}
		
		// The order of mapImages fixes the indexes used just below: 0 and 1 are the stairs, 2 to 6
		// are walls, 7 is the floor and 8 is the ceiling. Inserting a texture earlier shifts every
		// later get() index.
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_stairs_up, options), true));
		dungeonMap.addWallTile(mapImages.get(0));
		
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_stairs_down, options), true));
		dungeonMap.addWallTile(mapImages.get(1));
		
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall, options), true));
		dungeonMap.addWallTile(mapImages.get(2));

		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall2, options), true));
		dungeonMap.addWallTile(mapImages.get(3));
		
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall3, options), true));
		dungeonMap.addWallTile(mapImages.get(4));
		
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall4, options), true));
		dungeonMap.addWallTile(mapImages.get(5));
		
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall5, options), true));
		dungeonMap.addWallTile(mapImages.get(6));
		
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_floor, options), true));
		dungeonMap.addFloorTile(mapImages.get(7));
		
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_ceiling, options), true));
		dungeonMap.addCeilingTile(mapImages.get(8));
		
		// Runs after the wall, floor and ceiling tiles are registered, so the generated map can
		// use them. The location queries further down depend on this call.
		dungeonMap.generateTempleBoss();
		
		// Prop textures are rebuilt on every call. The random prop loop below picks from all of
		// them, so at least one must be loaded or nextInt will throw.
		propImages.clear();
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_barrel, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_pedestal, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_pedestal_orb, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_statue, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_sword, options)));
		
		// With only one door texture, nextInt(doorImages.size()) always returns 0, but it still
		// uses a value from rand, which changes the random sequence for later steps.
		doorImages.clear();
		doorImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_door, options)));
		
		// The sound bank is cleared and sized before any load. The three numbered loads add
		// level-specific effects on top of the common dungeon sounds.
		sounds.clear();
		sounds.allocate(3);
		sounds.loadDungeonSounds(context);
		sounds.load(context, 10);
		sounds.load(context, 16);
		sounds.load(context, 13);
		
		// A negative value means "not loaded yet", so each skin is uploaded once and reused on
		// later calls. If these fields are reset, textures from an earlier GL context can still be
		// referenced.
		if (this.SKIN_MERCHANT_ZEBO < 0) {
			this.SKIN_MERCHANT_ZEBO = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.merchant_skin, options));
		}
		
		if (this.SKIN_CREATURE_SKELETON < 0) {
			this.SKIN_CREATURE_SKELETON = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skeleton_skin, options));
		}
		
		if (this.SKIN_CREATURE_ZOMBIE < 0) {
			this.SKIN_CREATURE_ZOMBIE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie_skin, options));
		}
		
		if (this.SKIN_CREATURE_UNDEAD_MAGE < 0) {
			this.SKIN_CREATURE_UNDEAD_MAGE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.undeadmage_skin, options));
		}
		
		if (this.SKIN_CREATURE_ZOMBIE_SORCERESS < 0) {
			this.SKIN_CREATURE_ZOMBIE_SORCERESS = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.ladymage_skin, options));
		}
		
		if (this.SKIN_CREATURE_DREAD_KNIGHT < 0) {
			this.SKIN_CREATURE_DREAD_KNIGHT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skeletonknight_skin, options));
		}
		
		if (this.IMAGE_PROP_COLUMN < 0) {
			this.IMAGE_PROP_COLUMN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_column, options));
		}
		
		// Unloading comes before the null checks below, so any model it sets to null is reloaded
		// right here. Models that are still non-null are kept.
		this.unloadModelsForTemple();
		
		if (this.merchantModelZebo == null) {
			this.merchantModelZebo = new MD2Model();
			this.merchantModelZebo.load(context.getResources().openRawResource(R.raw.merchant_model));
		}
		
		if (this.creatureModelSkeleton == null) {
			this.creatureModelSkeleton = new MD2Model();
			this.creatureModelSkeleton.load(context.getResources().openRawResource(R.raw.skeleton_model));
		}
		if (this.creatureModelZombie == null) {
			this.creatureModelZombie = new MD2Model();
			this.creatureModelZombie.load(context.getResources().openRawResource(R.raw.zombie_model));
		}
		if (this.creatureModelUndeadMage == null) {
			this.creatureModelUndeadMage = new MD2Model();
			this.creatureModelUndeadMage.load(context.getResources().openRawResource(R.raw.undeadmage_model));
		}
		if (this.creatureModelZombieSorceress == null) {
			this.creatureModelZombieSorceress = new MD2Model();
			this.creatureModelZombieSorceress.load(context.getResources().openRawResource(R.raw.ladymage_model));
		}
		if (this.creatureModelDreadKnight == null) {
			this.creatureModelDreadKnight = new MD2Model();
			this.creatureModelDreadKnight.load(context.getResources().openRawResource(R.raw.skeletonknight_model));
		}	
		
		this.creatures.clear();
		
		// Bosses already killed are not spawned again. Each boss gets a fixed multiple of its
		// normal hitpoints, ×4 and ×3, so a base of 50 becomes 200 and 150.
		if (!isMariusGaenDead) {
			Creature lordMariusGaen = this.createCreatureAt(8, level + 5, 14, 13);
			lordMariusGaen.setImage(this.SKIN_CREATURE_DREAD_KNIGHT);
			lordMariusGaen.setModel(this.creatureModelDreadKnight);
			lordMariusGaen.setHitpoints(lordMariusGaen.getHitpoints() * 4);
			lordMariusGaen.setName(this.npcLordMariusGaen);
			lordMariusGaen.setIsBoss(true);
			this.creatures.add(lordMariusGaen);
		}
		
		if (!isEvangelinDead) {
			Creature ladyEvangelin = this.createCreatureAt(9, level + 4, 15, 13);
			ladyEvangelin.setImage(this.SKIN_CREATURE_ZOMBIE_SORCERESS);
			ladyEvangelin.setModel(this.creatureModelZombieSorceress);
			ladyEvangelin.setHitpoints(ladyEvangelin.getHitpoints() * 3);
			ladyEvangelin.setName(this.npcLadyEvangelin);
			ladyEvangelin.setIsBoss(true);
			this.creatures.add(ladyEvangelin);
		}
		
		// Named guards and mages are created one level above the current level, while nobles and
		// the unnamed creatures use the current level. The first argument to createCreatureAt
		// selects the creature kind.
		Creature royalMage = this.createCreatureAt(9, level + 1, 12, 12);
		royalMage.setName(this.npcRoyalMage);
		this.creatures.add(royalMage);
		Creature royalMage2 = this.createCreatureAt(9, level + 1, 17, 12);
		royalMage2.setName(this.npcRoyalMage);
		this.creatures.add(royalMage2);
		Creature royalGuard = this.createCreatureAt(8, level + 1, 12, 14);
		royalGuard.setName(this.npcRoyalGuard);
		this.creatures.add(royalGuard);
		Creature royalGuard2 = this.createCreatureAt(8, level + 1, 17, 14);
		royalGuard2.setName(this.npcRoyalGuard);
		this.creatures.add(royalGuard2);
		Creature royalGuard3 = this.createCreatureAt(8, level + 1, 13, 15);
		royalGuard3.setName(this.npcRoyalGuard);
		this.creatures.add(royalGuard3);
		Creature royalGuard4 = this.createCreatureAt(8, level + 1, 16, 15);
		royalGuard4.setName(this.npcRoyalGuard);
		this.creatures.add(royalGuard4);
		
		Creature nobleman = this.createCreatureAt(12, level, 13, 9);
		nobleman.setName(this.npcNobleman);
		this.creatures.add(nobleman);
		Creature nobleman2 = this.createCreatureAt(12, level, 16, 9);
		nobleman2.setName(this.npcNobleman);
		this.creatures.add(nobleman2);
		Creature nobleman3 = this.createCreatureAt(12, level, 9, 12);
		nobleman3.setName(this.npcNobleman);
		this.creatures.add(nobleman3);
		Creature nobleman4 = this.createCreatureAt(12, level, 20, 12);
		nobleman4.setName(this.npcNobleman);
		this.creatures.add(nobleman4);
		Creature nobleman5 = this.createCreatureAt(12, level, 9, 15);
		nobleman5.setName(this.npcNobleman);
		this.creatures.add(nobleman5);
		Creature nobleman6 = this.createCreatureAt(12, level, 20, 15);
		nobleman6.setName(this.npcNobleman);
		this.creatures.add(nobleman6);
		Creature nobleman7 = this.createCreatureAt(12, level, 12, 18);
		nobleman7.setName(this.npcNobleman);
		this.creatures.add(nobleman7);
		Creature nobleman8 = this.createCreatureAt(12, level, 17, 18);
		nobleman8.setName(this.npcNobleman);
		this.creatures.add(nobleman8);
		
		this.creatures.add(this.createCreatureAt(8, level, 13, 23));
		this.creatures.add(this.createCreatureAt(8, level, 16, 23));
		this.creatures.add(this.createCreatureAt(8, level, 6, 9));
		this.creatures.add(this.createCreatureAt(8, level, 6, 12));
		this.creatures.add(this.createCreatureAt(8, level, 6, 15));
		this.creatures.add(this.createCreatureAt(8, level, 4, 21));
		
		this.creatures.add(this.createCreatureAt(8, level, 17, 28));
		
		this.creatures.add(this.createCreatureAt(8, level, 24, 12));
		this.creatures.add(this.createCreatureAt(8, level, 23, 15));
		this.creatures.add(this.createCreatureAt(8, level, 24, 17));
		this.creatures.add(this.createCreatureAt(8, level, 25, 21));
		
		this.creatures.add(this.createCreatureAt(12, level, 4, 7));
		this.creatures.add(this.createCreatureAt(12, level, 4, 11));
		this.creatures.add(this.createCreatureAt(12, level, 4, 13));
		this.creatures.add(this.createCreatureAt(12, level, 3, 17));
		
		this.creatures.add(this.createCreatureAt(12, level, 12, 26));
		
		this.creatures.add(this.createCreatureAt(12, level, 25, 9));
		this.creatures.add(this.createCreatureAt(12, level, 26, 13));
		this.creatures.add(this.createCreatureAt(12, level, 26, 15));
		this.creatures.add(this.createCreatureAt(12, level, 23, 19));
		
		this.merchants.clear();
		Merchant zebo = Merchant.createMerchant(this.npcZebo, level);
		zebo.setPosition(15, 3);
		zebo.setModel(this.merchantModelZebo);
		zebo.setImage(this.SKIN_MERCHANT_ZEBO);
		zebo.setMapPosition(dungeonMap.getMapX(zebo.getX()), dungeonMap.getMapY(zebo.getY()));
		// Goes through all 40 merchant inventory slots and skips empty ones, giving each stocked
		// item the texture that matches its type.
		for (int i = 0; i < 40; i ++ ) {
			if ( ! zebo.isInventoryItem(i)) continue;
			Item item = zebo.getInventoryItem(i);
			item.setImage(getItemTexture(item.getItemType()));
		}
		this.merchants.add(zebo);
		
		// Clear old items
		this.items.clear();

		// Generate items
		this.items.add(this.createItemAt(level, 7, 8));
		this.items.add(this.createItemAt(level, 7, 12));
		this.items.add(this.createItemAt(level, 7, 16));
		this.items.add(this.createItemAt(level, 7, 20));
		
		this.items.add(this.createItemAt(level, 22, 8));
		this.items.add(this.createItemAt(level, 22, 12));
		this.items.add(this.createItemAt(level, 22, 16));
		this.items.add(this.createItemAt(level, 22, 20));
		
		this.items.add(this.createItemAt(level, 14, 7));
		
		this.items.add(this.createItemAt(level, 15, 7));
		
		// Props use at most the first 10 random locations. The loop ends early if the map returns
		// fewer.
		List<Point> randomLocations = this.dungeonMap.getRandomLocations();
		
		// Clear old props
		this.props.clear();
		
		// Generate props at random locations... represented by Point object
		for (int i = 0; i < 10; i ++) {
			if (i >= randomLocations.size()) {
				break;
			}
			Point mapCoordinates = randomLocations.get(i);
			int index = this.rand.nextInt(propImages.size());
			int imageID = propImages.get(index);
			Prop prop = new Prop();
			prop.setImage(imageID);
			prop.setPosition(mapCoordinates.x, mapCoordinates.y);
			// Jitters each prop by a uniform amount in [-1.75, 1.75) on both axes around its tile
			// centre. For example, nextFloat() = 0.2 gives 0.7 - 1.75 = -1.05.
			prop.setMapPosition(this.dungeonMap.getMapX(prop.getX()) + this.rand.nextFloat() * 3.5F - 1.75F, this.dungeonMap.getMapY(prop.getY()) + this.rand.nextFloat() * 3.5F - 1.75F);
			this.props.add(prop);
		}
		
		// Get locations of doors (north/south walls)
		List<Point> doorLocations = this.dungeonMap.getDoorLocationsNS();
		
		// Clear old doors
		this.doors.clear();
		
		// Generate doors at door locations... represented by Point object
		for (int i = 0; i < 100; i ++) {
			if (i >= doorLocations.size()) {
				break;
			}
			Point mapCoordinates = doorLocations.get(i);
			Door door = Door.createDoor(Door.DOOR_ORIENTATION_NS);
			int index = this.rand.nextInt(doorImages.size());
			int imageID = doorImages.get(index);
			door.setImage(imageID);
			door.setPosition(mapCoordinates.x, mapCoordinates.y);
			door.setMapPosition(this.dungeonMap.getMapX(door.getX()), this.dungeonMap.getMapY(door.getY()));
			float floorHeight = this.dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			// The door spans 5 units above the local floor height, so doors on raised floors still
			// fit.
			float ceilingHeight = 5.0F + floorHeight;
			// Every fourth door gets a different door state
			if ((i % 4) == 0) {
				door.setDoorProperties(floorHeight, ceilingHeight, Door.DOOR_STATE_LOCKED);
			} else {
				door.setDoorProperties(floorHeight, ceilingHeight, Door.DOOR_STATE_CLOSED);
			}
			this.doors.add(door);
		}
		
		// Get locations of doors (east/west walls)
		doorLocations = this.dungeonMap.getDoorLocationsEW();
		
		// Generate doors at door locations... represented by Point object
		for (int i = 0; i < 100; i ++) {
			if (i >= doorLocations.size()) {
				break;
			}
			Point mapCoordinates = doorLocations.get(i);
			Door door = Door.createDoor(Door.DOOR_ORIENTATION_EW);
			int index = this.rand.nextInt(doorImages.size());
			int imageID = doorImages.get(index);
			door.setImage(imageID);
			door.setPosition(mapCoordinates.x, mapCoordinates.y);
			door.setMapPosition(this.dungeonMap.getMapX(door.getX()), this.dungeonMap.getMapY(door.getY()));
			float floorHeight = this.dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			float ceilingHeight = 5.0F + floorHeight;
			if ((i % 4) == 0) {
				door.setDoorProperties(floorHeight, ceilingHeight, Door.DOOR_STATE_LOCKED);
			} else {
				door.setDoorProperties(floorHeight, ceilingHeight, Door.DOOR_STATE_CLOSED);
			}
			this.doors.add(door);
		}
		
		// Prepare dialog for speech
		this.dialog = new Dialog();
		List<String> strings = new ArrayList<String>();
		List<String> exitStrings = new ArrayList<String>();
		List<String> zeboStrings = new ArrayList<String>();
		strings.add(this.sexChange(context.getString(R.string.marius_1)));
		strings.add(this.sexChange(context.getString(R.string.marius_2)));
		strings.add(this.sexChange(context.getString(R.string.marius_3)));
		strings.add(this.sexChange(context.getString(R.string.marius_4)));
		zeboStrings.add(this.sexChange(context.getString(R.string.zebo_temple_1)));
		zeboStrings.add(this.sexChange(context.getString(R.string.zebo_temple_2)));
		zeboStrings.add(this.sexChange(context.getString(R.string.zebo_temple_3)));
		zeboStrings.add(this.sexChange(context.getString(R.string.zebo_temple_4)));
		exitStrings.add(this.sexChange(context.getString(R.string.marius_exit_1)));
		exitStrings.add(this.sexChange(context.getString(R.string.marius_exit_2)));
		exitStrings.add(this.sexChange(context.getString(R.string.marius_exit_3)));
		if (this.speechTempleMarius) {
			this.dialog.addSpeech(9, 13, 19, Direction.NORTH, strings);
			this.dialog.addSpeech(9, 16, 19, Direction.NORTH, strings);
		}
		if (this.speechZeboTemple) {
			this.dialog.addSpeech(10, 14, 3, Direction.EAST, zeboStrings);
			this.dialog.addSpeech(10, 15, 4, Direction.NORTH, zeboStrings);
		}
		this.dialog.addSpeech(11, 15, 2, Direction.EAST, exitStrings);
		// The exit speech at (15, 2) is registered but starts out inactive, so it does not fire
		// until something reactivates it.
		this.dialog.deactivateSpeechAt(15, 2);
		
		// Clear old columns
		this.columns.clear();
		
		// Generate columns at column locations
		List<Point> columnLocations = this.dungeonMap.getColumnLocations();
		for (int i = 0; i < columnLocations.size(); i ++) {
			Point mapCoordinates = columnLocations.get(i);
			Prop column = new Prop();
			column.setImage(this.IMAGE_PROP_COLUMN);
			column.setPosition(mapCoordinates.x, mapCoordinates.y);
			// Column offset by 3.5 on both axes
			column.setMapPosition(this.dungeonMap.getMapX(column.getX()) - 3.5F, this.dungeonMap.getMapY(column.getY()) - 3.5F);
			this.columns.add(column);
		}
		
		this.nonPlayingCharacters.clear();
		// The returned list is discarded, but this call may still change the map or random state.
		this.dungeonMap.getRandomLocations();
		
		this.traps.clear();
		
		// Any track that is already playing is stopped before the player reference is replaced.
		// The old player is never released here.
		if (this.mediaPlayer != null) {
			if (this.mediaPlayer.isPlaying()) {
				this.mediaPlayer.pause();
				this.mediaPlayer.stop();
			}
		}
		// The temple track is always created and set to loop, but it only starts if music is
		// enabled.
		this.mediaPlayer = MediaPlayer.create(context, R.raw.dctemple);
		this.mediaPlayer.setLooping(true);
		if (this.isMusicPlaying) {
			this.mediaPlayer.start();
		}
	}

	// Generate the crypt boss
	private void generateCryptBoss(GL10 gl, int seed, int playerLevel) {
		// Need map image ids for later reference
		mapImages.clear();
				
		// Disable density scaling of decoded bitmaps
		BitmapFactory.Options bfo = new BitmapFactory.Options();
	    try {
	        // Reflection sets inScaled so that decoded bitmaps keep their pixel size instead of
	        // being scaled to screen density. If the field cannot be found or set, the error is
	        // swallowed and decoding continues with default scaling.
	        Field fld = bfo.getClass().getField("inScaled");
	        fld.setBoolean(bfo, false);
	    } catch (Throwable e) {
	    }		
	    		
		// Load texture images for walls, floor and ceiling
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_stairs_up, bfo), true));		
		// Each wall tile is registered straight after its texture is added, so mapImages indices 0
		// to 4 are walls, 5 is the floor and 6 is the ceiling. Reordering these calls changes
		// which texture each index means.
		dungeonMap.addWallTile(mapImages.get(0));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_stairs_down, bfo), true));
		dungeonMap.addWallTile(mapImages.get(1));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_wall, bfo), true));
		dungeonMap.addWallTile(mapImages.get(2));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_wall2, bfo), true));
		dungeonMap.addWallTile(mapImages.get(3));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_wall3, bfo), true));
		dungeonMap.addWallTile(mapImages.get(4));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_floor, bfo), true));
		dungeonMap.addFloorTile(mapImages.get(5));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_ceiling, bfo), true));
		dungeonMap.addCeilingTile(mapImages.get(6));
        
		// Runs only after every wall, floor and ceiling tile is registered, because the map is
		// built from them.
		dungeonMap.generateCryptBoss();
				
		propImages.clear();
		// Five prop textures, so the random pick for props below falls in the range 0 to 4.
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_jar, bfo)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_jars, bfo)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_skulls1, bfo)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_skulls2, bfo)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_sword, bfo)));
		
		doorImages.clear();
		doorImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_door, bfo)));
				
		// Prepare the sound control engine
		sounds.clear();
		// Five slots match the five sound loads that follow.
		sounds.allocate(5);
		sounds.loadDungeonSounds(context);
		sounds.load(context, 5);
		sounds.load(context, 10);
		sounds.load(context, 16);
		sounds.load(context, 13);
		sounds.load(context, 15);
						
		// A value of -1 means the texture is not loaded yet. Textures are created only on the
		// first call, and later calls reuse the stored handle.
		if (SKIN_CREATURE_LICH < 0) {
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.lich_skin, bfo);
			SKIN_CREATURE_LICH = loadTextureFromBitmap(gl, image);
		}
		
		if (SKIN_CREATURE_SKELETON < 0) {
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.skeleton_skin, bfo);
			SKIN_CREATURE_SKELETON = loadTextureFromBitmap(gl, image);
		}
		
		if (SKIN_CREATURE_ZOMBIE < 0) {
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie_skin, bfo);
			SKIN_CREATURE_ZOMBIE = loadTextureFromBitmap(gl, image);
		}
		
		if (SKIN_CREATURE_UNDEAD_MAGE < 0) {
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.undeadmage_skin, bfo);
			SKIN_CREATURE_UNDEAD_MAGE = loadTextureFromBitmap(gl, image);
		}
		
		if (SKIN_CREATURE_WRAITH < 0) {
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.wraith_skin, bfo);
			SKIN_CREATURE_WRAITH = loadTextureFromBitmap(gl, image);
		}
                
		if (IMAGE_PROP_CANDLE2 < 0) {
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_candle2, bfo);
			IMAGE_PROP_CANDLE2 = loadTextureFromBitmap(gl, image);
		}
		
		if (IMAGE_DOOR_CRYPT_LARGE_LEFT < 0) {
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_large_door_left, bfo);
			IMAGE_DOOR_CRYPT_LARGE_LEFT = loadTextureFromBitmap(gl, image);
		}
		
		if (IMAGE_DOOR_CRYPT_LARGE_RIGHT < 0) {
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_large_door_right, bfo);
			IMAGE_DOOR_CRYPT_LARGE_RIGHT = loadTextureFromBitmap(gl, image);
		}
		
		if (IMAGE_PORTAL < 0) {
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.portal, bfo);
			IMAGE_PORTAL = loadTextureFromBitmap(gl, image);
		}
				
		// Called before the null checks so that only models already set to null are loaded again
		// from raw resources.
		unloadModelsForCrypt();
		
		// Loaded only when the field is null, which avoids reading and parsing a model the crypt
		// already holds.
		if (creatureModelLich == null) {
			creatureModelLich = new MD2Model();		
			creatureModelLich.load(context.getResources().openRawResource(R.raw.lich_model));
		}
		
		if (creatureModelSkeleton == null) {
			creatureModelSkeleton = new MD2Model();		
			creatureModelSkeleton.load(context.getResources().openRawResource(R.raw.skeleton_model));
		}
		
		if (creatureModelZombie == null) {
			creatureModelZombie = new MD2Model();			
			creatureModelZombie.load(context.getResources().openRawResource(R.raw.zombie_model));
		}
		
		if (creatureModelUndeadMage == null) {
			creatureModelUndeadMage = new MD2Model();		
			creatureModelUndeadMage.load(context.getResources().openRawResource(R.raw.undeadmage_model));
		}
		
		if (creatureModelWraith == null) {
			creatureModelWraith = new MD2Model();		
			creatureModelWraith.load(context.getResources().openRawResource(R.raw.wraith_model));
		}
		
		// Place the boss (unless already slain) and the crypt creatures
		creatures.clear();
		// The boss is left out once killed, so it is the first list entry only while it lives.
		if (!isArchelausDead) {
			Creature c;
			// The boss is five levels above the player and has six times the hit points. For
			// example, 40 base hit points become 240.
			c = createCreatureAt(5, playerLevel + 5, 14, 13);
			c.setHitpoints(c.getHitpoints() * 6);
			c.setName(npcArchelaus);
			c.setIsBoss(true);
			creatures.add(c);
		}
		// Positions are grid cells in (x, y) order. The first argument picks the creature kind.
		creatures.add(createCreatureAt(9, playerLevel, 13, 8));
		creatures.add(createCreatureAt(9, playerLevel, 16, 8));
		creatures.add(createCreatureAt(9, playerLevel, 13, 11));
		creatures.add(createCreatureAt(9, playerLevel, 16, 11));
		creatures.add(createCreatureAt(9, playerLevel, 9, 3));
		creatures.add(createCreatureAt(9, playerLevel, 20, 3));
		creatures.add(createCreatureAt(9, playerLevel, 20, 25));
		creatures.add(createCreatureAt(8, playerLevel, 13, 15));
		creatures.add(createCreatureAt(8, playerLevel, 13, 21));
		creatures.add(createCreatureAt(8, playerLevel, 16, 17));
		creatures.add(createCreatureAt(8, playerLevel, 16, 23));
		creatures.add(createCreatureAt(8, playerLevel, 8, 13));
		creatures.add(createCreatureAt(8, playerLevel, 19, 13));
		creatures.add(createCreatureAt(12, playerLevel, 13, 17));
		creatures.add(createCreatureAt(12, playerLevel, 13, 23));
		creatures.add(createCreatureAt(12, playerLevel, 16, 19));
		creatures.add(createCreatureAt(12, playerLevel, 10, 14));
		creatures.add(createCreatureAt(12, playerLevel, 21, 13));
		creatures.add(createCreatureAt(11, playerLevel, 13, 19));
		creatures.add(createCreatureAt(11, playerLevel, 16, 15));
		creatures.add(createCreatureAt(11, playerLevel, 16, 21));
		creatures.add(createCreatureAt(11, playerLevel, 8, 15));
		creatures.add(createCreatureAt(11, playerLevel, 20, 15));
		
		// No merchants in the crypt
		merchants.clear();
		
		// Select positions and create items
		items.clear();
		// Fixed item cells. Items are rolled at the player's level.
		items.add(createItemAt(playerLevel, 9, 2));
		items.add(createItemAt(playerLevel, 20, 2));
		items.add(createItemAt(playerLevel, 20, 26));
		items.add(createItemAt(playerLevel, 12, 9));
		items.add(createItemAt(playerLevel, 12, 10));
		items.add(createItemAt(playerLevel, 17, 9));
		items.add(createItemAt(playerLevel, 17, 10));
		
		// Randomly place some objects in the map
		List<Point> locations = dungeonMap.getRandomLocations();
		props.clear();
		// At most ten props are placed, or fewer if the map offers fewer locations. An empty list
		// places none.
		for (int i = 0; i < 10 && i < locations.size(); i++) {
			Point location = (Point)locations.get(i);						
			int randPropImage = rand.nextInt(propImages.size());
			Prop p = new Prop();
			p.setImage(propImages.get(randPropImage));
			p.setPosition(location.x, location.y);
			// Each prop is offset randomly by up to 1.75 map units on both axes, centred on the
			// cell. For example, nextFloat() of 0.5 gives an offset of 0, and 1.0 gives +1.75.
			p.setMapPosition(dungeonMap.getMapX(p.getX()) + rand.nextFloat() * 3.5f - 1.75f, dungeonMap.getMapY(p.getY()) + rand.nextFloat() * 3.5f - 1.75f);
			props.add(p);
		}
		
		// Randomly place some doors in the map (north-south), every fourth one in state 5
		locations = dungeonMap.getDoorLocationsNS();
		doors.clear();
		// At most 100 doors are placed in each direction.
		for (int i = 0; i < 100 && i < locations.size(); i++) {
			Point location = (Point)locations.get(i);						
			Door d = Door.createDoor(Door.DOOR_ORIENTATION_NS);
			int randDoorImage = rand.nextInt(doorImages.size());
			d.setImage(doorImages.get(randDoorImage));
			d.setPosition(location.x, location.y);
			d.setMapPosition(dungeonMap.getMapX(d.getX()), dungeonMap.getMapY(d.getY()));
			// The door's bottom sits on the local floor height, so it follows any height changes
			// in the floor. Its top is five units higher.
			float floorDoorZ = dungeonMap.getFloorHeight(d.getMapX(), d.getMapY());
			float heightDoor = 5.0f;
			// Indices 0, 4, 8 and so on get state 5, and every other door gets state 1. The
			// counter restarts in the east-west loop, so each direction starts with a state 5
			// door.
			if (i % 4 == 0) {
				d.setDoorProperties(floorDoorZ, floorDoorZ + heightDoor, Door.DOOR_STATE_LOCKED);
			} else {
				d.setDoorProperties(floorDoorZ, floorDoorZ + heightDoor, Door.DOOR_STATE_CLOSED);
			}
			doors.add(d);
		}
		
		// Randomly place some more doors in the map (east-west)		
		locations = dungeonMap.getDoorLocationsEW();
		for (int i = 0; i < 100 && i < locations.size(); i++) {
			Point location = (Point)locations.get(i);						
			Door d = Door.createDoor(Door.DOOR_ORIENTATION_EW);
			int randDoorImage = rand.nextInt(doorImages.size());
			d.setImage(doorImages.get(randDoorImage));
			d.setPosition(location.x, location.y);
			d.setMapPosition(dungeonMap.getMapX(d.getX()), dungeonMap.getMapY(d.getY()));
			float floorDoorZ = dungeonMap.getFloorHeight(d.getMapX(), d.getMapY());
			float heightDoor = 5.0f;
			if (i % 4 == 0) {				
				d.setDoorProperties(floorDoorZ, floorDoorZ + heightDoor, Door.DOOR_STATE_LOCKED);
			} else {
				d.setDoorProperties(floorDoorZ, floorDoorZ + heightDoor, Door.DOOR_STATE_CLOSED);
			}			
			doors.add(d);
		}
		
		// Large double door in front of the boss chamber
		Door d = Door.createDoor(Door.DOOR_ORIENTATION_NS);		
		d.setImage(IMAGE_DOOR_CRYPT_LARGE_RIGHT);
		d.setPosition(14, 7);		
		d.setMapPosition(dungeonMap.getMapX(d.getX()), dungeonMap.getMapY(d.getY()));
		float floorDoorZ = dungeonMap.getFloorHeight(d.getMapX(), d.getMapY());
		float heightDoor = 10.0f;						
		d.setDoorProperties(floorDoorZ, floorDoorZ + heightDoor, Door.DOOR_STATE_STUCK);
		// The index is read before add(), so it equals this door's position in doors. It stays
		// valid only while no doors are inserted before it.
		bigDoorLeftIndex = doors.size();
		doors.add(d);
		d = Door.createDoor(Door.DOOR_ORIENTATION_NS);
		d.setImage(IMAGE_DOOR_CRYPT_LARGE_LEFT);
		d.setPosition(15, 7);		
		d.setMapPosition(dungeonMap.getMapX(d.getX()), dungeonMap.getMapY(d.getY()));
		floorDoorZ = dungeonMap.getFloorHeight(d.getMapX(), d.getMapY());
		heightDoor = 10.0f;		
		d.setDoorProperties(floorDoorZ, floorDoorZ + heightDoor, Door.DOOR_STATE_STUCK);
		// Same rule for the second half, which lands immediately after the first.
		bigDoorRightIndex = doors.size();
		doors.add(d);
		
		// Load dialog for speech display
		dialog = new Dialog();
		List<String> strs;
		strs = new ArrayList<String>();
		// All seven lines go through sexChange before storage, so the stored text is already
		// adapted.
		strs.add(sexChange(context.getString(R.string.archelaus_1)));
		strs.add(sexChange(context.getString(R.string.archelaus_2)));
		strs.add(sexChange(context.getString(R.string.archelaus_3)));
		strs.add(sexChange(context.getString(R.string.archelaus_4)));
		strs.add(sexChange(context.getString(R.string.archelaus_5)));
		strs.add(sexChange(context.getString(R.string.archelaus_6)));
		strs.add(sexChange(context.getString(R.string.archelaus_7)));
		// Speech triggers are added only when this flag is set. Both trigger cells share the same
		// list of lines.
		if (speechCryptArchelaus) {
			dialog.addSpeech(12, 14, 24, Direction.NORTH, strs);
			dialog.addSpeech(12, 15, 24, Direction.NORTH, strs);
		}

		// Place candles on columns, except around the large door
		columns.clear();
		locations = dungeonMap.getRandomColumnLocations();
		// Only the first half of the column locations is used. For example, 9 locations give
		// indices 0 to 3.
		for (int i = 0; i < locations.size() / 2; i++) {			
			Point location = (Point)locations.get(i);
			// Columns with x from 15 to 16 and y from 6 to 9 inclusive get no candle.
			if ((location.x < 15) || (location.x > 16) || (location.y < 6) || (location.y > 9)) {
				Prop p = new Prop();
				p.setImage(IMAGE_PROP_CANDLE2);
				p.setPosition((int)location.x, (int)location.y);
				// Candles are shifted 3.5 units back on both axes from the column cell's map
				// position.
				p.setMapPosition(dungeonMap.getMapX(p.getX()) - 3.5f, dungeonMap.getMapY(p.getY()) - 3.5f);
				columns.add(p);		
			}
		}

		nonPlayingCharacters.clear();
		dungeonMap.getRandomLocations();
		
		// No traps in the crypt
		traps.clear();
					
		// Load and play the correct music file
		if (mediaPlayer != null) {
			// Pause and stop are called only on a player that is currently playing. An idle player
			// is left as it is.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				mediaPlayer.stop();
			}			
		}
		
		// A new looping player is created on every call. It starts at once only when music is
		// enabled. Otherwise it stays prepared until started elsewhere.
		mediaPlayer = MediaPlayer.create(context, R.raw.dccrypt);
		mediaPlayer.setLooping(true);
		if (isMusicPlaying) { mediaPlayer.start(); }		
	}

	
	/**
	 * Builds the god realm start level from scratch. Every per-level list is cleared and refilled,
	 * while the NPC, merchant and gorgon skins and models are kept between calls. This method
	 * needs a live GL context and an assigned dungeonMap, sounds and context.
	 */
	private void generateGodRealmStart(GL10 gl, int mapWidth, int mapHeight) {
		mapImages.clear();

		BitmapFactory.Options options = new BitmapFactory.Options();
		
		// inScaled is set through reflection so older platforms without the field are tolerated
		try {
			// The lookup is by name, so the loader still works on platforms whose Options class
			// lacks the field; with the field present, bitmaps keep their stored pixel size.
			Field scaleField = options.getClass().getField("inScaled");
			scaleField.setBoolean(options, false);
		} catch (Throwable ignore) {}
		
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(),R.drawable.godrealm_stairs_up, options), true));
		// Each wall tile reads back the id just appended, so the indices 0 to 8 depend on the
		// exact order of the adds above; inserting a texture shifts every later index.
		dungeonMap.addWallTile(mapImages.get(0).intValue());
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(),R.drawable.godrealm_stairs_down, options), true));
		dungeonMap.addWallTile(mapImages.get(1).intValue());
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(),R.drawable.godrealm_wall2, options), true));
		dungeonMap.addWallTile(mapImages.get(2).intValue());
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(),R.drawable.godrealm_wall1, options), true));
		dungeonMap.addWallTile(mapImages.get(3).intValue());
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(),R.drawable.godrealm_wall3, options), true));
		dungeonMap.addWallTile(mapImages.get(4).intValue());
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(),R.drawable.godrealm_wall4, options), true));
		dungeonMap.addWallTile(mapImages.get(5).intValue());
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(),R.drawable.godrealm_wall5, options), true));
		dungeonMap.addWallTile(mapImages.get(6).intValue());
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(),R.drawable.godrealm_floor, options), true));
		dungeonMap.addFloorTile(mapImages.get(7).intValue());
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(),R.drawable.godrealm_ceiling, options), true));
		dungeonMap.addCeilingTile(mapImages.get(8).intValue());
		
		loadGodRealmSkyboxTextures(gl);
		
		// The map layout is generated only after all nine tile textures are registered.
		this.dungeonMap.generateGodRealmStart();
		
		propImages.clear();
		doorImages.clear();
		
		sounds.clear();
		// Six slots are reserved here and six ids, 31 to 36, are loaded below; adding a realm
		// sound needs both the count and a load call changed together.
		sounds.allocate(6);
		sounds.loadDungeonSounds(this.context);
		sounds.load(this.context, 31);
		sounds.load(this.context, 32);
		sounds.load(this.context, 33);
		sounds.load(this.context, 34);
		sounds.load(this.context, 35);
		sounds.load(this.context, 36);

		// Skins are cached across calls: a negative value means not yet loaded, so each texture is
		// uploaded only once. A valid texture id is never negative, so -1 marks an empty slot.
		if(SKIN_NPC_AFON < 0)
			SKIN_NPC_AFON = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.afon_skin, options));

		if(SKIN_NPC_INCINDIE < 0)
			SKIN_NPC_INCINDIE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.incindie_skin, options));

		if(SKIN_NPC_LIXO < 0)
			SKIN_NPC_LIXO = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.lixo_skin, options));

		if(SKIN_MERCHANT_ZEBO < 0)
			SKIN_MERCHANT_ZEBO = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.merchant_skin, options));

		if(SKIN_CREATURE_GORGON < 0)
			SKIN_CREATURE_GORGON = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.medusa_skin, options));

		// The god realm models are released first, so the null checks below reload any model that
		// was dropped and keep any that remains.
		unloadModelsForGodRealm();

		if(npcModelAfon == null) {
			npcModelAfon = new MD2Model();
			npcModelAfon.load(this.context.getResources().openRawResource(R.raw.afon_model));
		}

		if(npcModelIncindie == null) {
			npcModelIncindie = new MD2Model();
			npcModelIncindie.load(this.context.getResources().openRawResource(R.raw.incindie_model));
		}

		if(npcModelLixo == null) {
			npcModelLixo = new MD2Model();
			npcModelLixo.load(this.context.getResources().openRawResource(R.raw.lixo_model));
		}

		if(merchantModelZebo == null) {
			merchantModelZebo = new MD2Model();
			merchantModelZebo.load(this.context.getResources().openRawResource(R.raw.merchant_model));
		}

		if(creatureModelGorgon == null) {
			creatureModelGorgon = new MD2Model();
			creatureModelGorgon.load(this.context.getResources().openRawResource(R.raw.medusa_model));
		}

		this.creatures.clear();
		
		// Three gorgons share one spawn area, but only the first starts active; the other two are
		// placed inactive and stay idle until something else activates them.
		Creature newSpawn = this.createCreatureAt(16, mapHeight, 14, 27);
		newSpawn.setName(StaticStrings.creatureGorgon);
		newSpawn.setIsActive(true);
		creatures.add(newSpawn);
		
		newSpawn = this.createCreatureAt(16, mapHeight, 15, 26);
		newSpawn.setName(StaticStrings.creatureGorgon);
		newSpawn.setIsActive(false);
		creatures.add(newSpawn);
		
		newSpawn = this.createCreatureAt(16, mapHeight, 16, 27);
		newSpawn.setName(StaticStrings.creatureGorgon);
		newSpawn.setIsActive(false);
		creatures.add(newSpawn);

		this.merchants.clear();

		// The merchant is created from npcZebo and the map height, the same way each creature and
		// NPC here is created from mapHeight.
		Merchant merchant = Merchant.createMerchant(npcZebo, mapHeight);
		merchant.setPosition(15, 19);
		
		merchant.setModel(merchantModelZebo);
		merchant.setImage(SKIN_MERCHANT_ZEBO);
		
		// The merchant's map cell is derived from its world position, so setPosition must run
		// before this line or the cell would come from the old coordinates.
		merchant.setMapPosition(this.dungeonMap.getMapX(merchant.getX()), this.dungeonMap.getMapY(merchant.getY()));
		
		// load item textures for the merchant's inventory
		for(int i = 0; i < 40; i++)
			if(merchant.isInventoryItem(i)) {
				Item item = merchant.getInventoryItem(i);
				
				int textureId = getItemTexture(item.getItemType());
				item.setImage(textureId);
			}

		merchants.add(merchant);
		
		this.items.clear();

		// These map queries run even though items, props and doors are left empty, and their
		// results are not kept here; they stay between the list clears in the same order as the
		// other steps.
		this.dungeonMap.getRandomLocations();

		this.props.clear();

		this.dungeonMap.getDoorLocationsNS();

		this.doors.clear();

		dialog = new Dialog();

		{
			List<String> zeboSpeech = new ArrayList<String>();
			List<String> godVoiceSpeech = new ArrayList<String>();
			List<String> godsSpeech = new ArrayList<String>();
			List<String> gorgonSpeech = new ArrayList<String>();

			// gtaVictims and gtaDifficulties run parallel to godsSpeech. Each godsSpeech line is
			// followed by exactly one add to each list, so all three keep the same length (28) and
			// share the same index; adding a line without both values would misalign every later
			// entry.
			List<Integer> gtaVictims = new ArrayList<Integer>();
			List<Integer> gtaDifficulties = new ArrayList<Integer>();

			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_1)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_2)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_3)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_4)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_5)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_6)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_7)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_8)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_9)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_10)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_11)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_12)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_13)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_14)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_15)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_16)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_17)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_18)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_19)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_20)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_21)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_22)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_23)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_24)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_25)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_26)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_27)));

			godVoiceSpeech.add(sexChange(this.context.getString(R.string.gods_voice_1)));
			godVoiceSpeech.add(sexChange(this.context.getString(R.string.gods_voice_2)));

			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_1)));
			gtaVictims.add(0);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_2)));
			gtaVictims.add(1);
			gtaDifficulties.add(2);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_3)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_4)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_5)));
			gtaVictims.add(1);
			gtaDifficulties.add(3);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_6)));
			gtaVictims.add(1);
			gtaDifficulties.add(3);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_7)));
			gtaVictims.add(1);
			gtaDifficulties.add(3);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_8)));
			gtaVictims.add(1);
			gtaDifficulties.add(3);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_9)));
			gtaVictims.add(1);
			gtaDifficulties.add(3);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_10)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_11)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_12)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_13)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_14)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_15)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_16)));
			gtaVictims.add(1);
			gtaDifficulties.add(3);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_17)));
			gtaVictims.add(1);
			gtaDifficulties.add(1);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_18)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_19)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_20)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_21)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_22)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_23)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_24)));
			gtaVictims.add(1);
			gtaDifficulties.add(2);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_25)));
			gtaVictims.add(1);
			gtaDifficulties.add(1);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_26)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_27)));
			gtaVictims.add(1);
			gtaDifficulties.add(2);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_28)));
			gtaVictims.add(0);
			gtaDifficulties.add(1);

			gorgonSpeech.add(sexChange(this.context.getString(R.string.gorgon_threat_1)));

			// Zebo's lines are attached to three tiles around the merchant at 15,19 (west, east
			// and south of it), each facing back toward it, so the speech can begin from any side.
			if(speechZeboGodRealm) {
				dialog.addSpeech(40, 14, 19, Direction.EAST, zeboSpeech);
				dialog.addSpeech(40, 16, 19, Direction.WEST, zeboSpeech);
				dialog.addSpeech(40, 15, 20, Direction.NORTH, zeboSpeech);
			}

			// Each speech is registered only while its flag is set, so the flags control which
			// conversations exist when the realm is built.
			if(speechGodVoice)
				dialog.addSpeech(41, 15, 6, Direction.NORTH, godVoiceSpeech);

			// This is the only speech given the two parallel lists, so it is the one that receives
			// the per-line victim and difficulty values.
			if(speechGodsSpeech)
				dialog.addSpeech(42, 15, 3, Direction.NORTH, godsSpeech, gtaVictims, gtaDifficulties);

			if(speechGorgonThreat)
				dialog.addSpeech(43, 15, 23, Direction.SOUTH, gorgonSpeech);
		}
		
		columns.clear();
		
		nonPlayingCharacters.clear();

		{
			// Afon stands at 15,2 facing 0 degrees, Incindie at 16,3 facing 90 and Lixo at 14,3
			// facing 270, which places the three in a group near the speech tiles at 15,3 and
			// 15,6.
			NonPlayingCharacter newNPC = NonPlayingCharacter.createNonPlayingCharacter("Afon", mapHeight);
			newNPC.setPosition(15, 2);
			newNPC.setMapPosition(this.dungeonMap.getMapX(newNPC.getX()), this.dungeonMap.getMapX(newNPC.getY()));
			newNPC.setFacingDirection(0.0f);
			newNPC.setImage(SKIN_NPC_AFON);
			newNPC.setModel(npcModelAfon);
			nonPlayingCharacters.add(newNPC);

			newNPC = NonPlayingCharacter.createNonPlayingCharacter("Incindie", mapHeight);
			newNPC.setPosition(16, 3);
			newNPC.setMapPosition(this.dungeonMap.getMapX(newNPC.getX()), this.dungeonMap.getMapY(newNPC.getY()));
			newNPC.setFacingDirection(90.0f);
			newNPC.setImage(SKIN_NPC_INCINDIE);
			newNPC.setModel(npcModelIncindie);
			nonPlayingCharacters.add(newNPC);

			newNPC = NonPlayingCharacter.createNonPlayingCharacter("Lixo", mapHeight);
			newNPC.setPosition(14, 3);
			newNPC.setMapPosition(this.dungeonMap.getMapX(newNPC.getX()), this.dungeonMap.getMapY(newNPC.getY()));
			newNPC.setFacingDirection(270.0f);
			newNPC.setImage(SKIN_NPC_LIXO);
			newNPC.setModel(npcModelLixo);
			nonPlayingCharacters.add(newNPC);
		}
		
		traps.clear();
		
		// The old player is paused and stopped only while it is playing; otherwise it is left as
		// it is before being replaced by the new one.
		if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
			this.mediaPlayer.pause();
			this.mediaPlayer.stop();
		}
		
		// The realm track is always created and set to loop, but it starts only when music is
		// switched on, so a player exists even while music is off.
		this.mediaPlayer = MediaPlayer.create(this.context, R.raw.dcgodrealm);
		this.mediaPlayer.setLooping(true);
		
		if(isMusicPlaying)
			this.mediaPlayer.start();
	}

	private void generateMedusaLair(GL10 gl, int difficulty, int level) {

		// generate map //
		this.mapImages.clear();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		try {
			// BitmapFactory.Options.inScaled is looked up by reflection so the same code runs on
			// platforms whose Options class lacks that field; any failure is swallowed and the
			// bitmaps are then decoded with the platform's default density scaling.
			Field f = opts.getClass().getField("inScaled");
			f.setBoolean(opts, false);
		} catch (Throwable t) {
			// ignore, it's only a hint
		}

		// texture for the stairs up //
		int downLadderImg = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_stairs_up, opts), true);
		this.mapImages.add(downLadderImg);
		// The map tile lists are filled by position: entries 0 and 1 are the stairs, 2 to 6 the
		// five wall heights, 7 the floor and 8 the ceiling, so reordering these loads changes
		// which texture each index refers to.
		this.dungeonMap.addWallTile(this.mapImages.get(0));

		// texture for the stairs down //
		int upLadderImg = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_stairs_down, opts), true);
		this.mapImages.add(upLadderImg);
		this.dungeonMap.addWallTile(this.mapImages.get(1));

		int wallTop = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_wall2, opts), true);
		this.mapImages.add(wallTop);
		this.dungeonMap.addWallTile(this.mapImages.get(2));

		int wallHigh = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_wall1, opts), true);
		this.mapImages.add(wallHigh);
		this.dungeonMap.addWallTile(this.mapImages.get(3));

		int wallMed = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_wall3, opts), true);
		this.mapImages.add(wallMed);
		this.dungeonMap.addWallTile(this.mapImages.get(4));

		int wallLow = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_wall4, opts), true);
		this.mapImages.add(wallLow);
		this.dungeonMap.addWallTile(this.mapImages.get(5));

		int wallBottom = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_wall5, opts), true);
		this.mapImages.add(wallBottom);
		this.dungeonMap.addWallTile(this.mapImages.get(6));
		
		// texture for floor tiles //
		int flrImg = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_floor, opts), true);
		this.mapImages.add(flrImg);
		this.dungeonMap.addFloorTile(this.mapImages.get(7));

		// texture for ceiling tiles //
		int ceilImg = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_ceiling, opts), true);
		this.mapImages.add(ceilImg);
		this.dungeonMap.addCeilingTile(this.mapImages.get(8));

		this.loadGodRealmSkyboxTextures(gl);

		// The map is generated only after its wall, floor and ceiling tiles and the skybox are
		// registered, so the tile textures exist before the layout is built.
		this.dungeonMap.generateMedusaLair();

		// load dungeon props //
		this.propImages.clear();
		this.doorImages.clear();

		// load dungeon sounds //
		this.sounds.clear();
		// The sound set is cleared and reloaded on every level build; the 33 passed here and the
		// 50 in the boss level are the level-specific sound arguments and should stay paired with
		// their level.
		this.sounds.allocate(1);
		this.sounds.loadDungeonSounds(this.context);
		this.sounds.load(this.context, 33);

		// set entity textures and models //
		if (this.SKIN_CREATURE_GORGON < 0) {
			// gorgon skin //
			this.SKIN_CREATURE_GORGON = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.medusa_skin, opts));
		}

		// Models for the previous realm are unloaded before the null checks below, so a model is
		// only reloaded from its raw resource when the unload left its field null.
		this.unloadModelsForGodRealm();
		// gorgon model //
		if (this.creatureModelGorgon == null) {
			this.creatureModelGorgon = new MD2Model();
			this.creatureModelGorgon.load(this.context.getResources().openRawResource(R.raw.medusa_model));
		}

		// add creatures (creature type 16) //
		this.creatures.clear();
		// The boss is added first and only while it is alive, so a cleared lair is rebuilt with
		// just the 22 ordinary creatures.
		if(!isMedusaDead){
			// The Gorgon - different model and skin pack. //
			Creature c = this.createCreatureAt(16, level + 4, 15, 4);
			// The boss is created four levels above the rest of the pack and its hitpoints are
			// then multiplied by 4, so a level 10 spawn becomes a level 14 creature with four
			// times that level's hitpoints.
			c.setHitpoints(c.getHitpoints() * 4);
			c.setName(this.npcMedusa);
			c.setIsBoss(true);
			this.creatures.add(c);
		}

		this.creatures.add(this.createCreatureAt(16, level, 13,  5));
		this.creatures.add(this.createCreatureAt(16, level, 13,  6));
		this.creatures.add(this.createCreatureAt(16, level, 17,  5));
		this.creatures.add(this.createCreatureAt(16, level, 17,  6));
		this.creatures.add(this.createCreatureAt(16, level, 17, 13));
		this.creatures.add(this.createCreatureAt(16, level, 19, 14));
		this.creatures.add(this.createCreatureAt(16, level, 18, 15));
		this.creatures.add(this.createCreatureAt(16, level, 13, 15));
		this.creatures.add(this.createCreatureAt(16, level, 11, 16));
		this.creatures.add(this.createCreatureAt(16, level, 12, 17));
		this.creatures.add(this.createCreatureAt(16, level, 17, 17));
		this.creatures.add(this.createCreatureAt(16, level, 19, 18));
		this.creatures.add(this.createCreatureAt(16, level, 18, 19));
		this.creatures.add(this.createCreatureAt(16, level, 13, 19));
		this.creatures.add(this.createCreatureAt(16, level, 11, 20));
		this.creatures.add(this.createCreatureAt(16, level, 12, 21));
		this.creatures.add(this.createCreatureAt(16, level, 17, 21));
		this.creatures.add(this.createCreatureAt(16, level, 19, 22));
		this.creatures.add(this.createCreatureAt(16, level, 18, 23));
		this.creatures.add(this.createCreatureAt(16, level, 13, 23));
		this.creatures.add(this.createCreatureAt(16, level, 11, 24));
		this.creatures.add(this.createCreatureAt(16, level, 12, 25));

		// add merchants //
		this.merchants.clear();

		// no items tonight //
		this.items.clear();

		// The result is discarded here, so this level gets no props even though the call is still
		// made.
		this.dungeonMap.getRandomLocations();
		this.props.clear();
					
		this.dungeonMap.getDoorLocationsNS();
		this.doors.clear();

		// set up any dialog //
		this.dialog = new Dialog();
		List<String> conGlobNote = new ArrayList<String>();
		List<String> zeboGuard = new ArrayList<String>();

		conGlobNote.add(sexChange(context.getString(R.string.afon_info_1_1)));
		conGlobNote.add(sexChange(context.getString(R.string.afon_info_1_2)));
		zeboGuard.add(sexChange(context.getString(R.string.medusa_speech_1)));
		zeboGuard.add(sexChange(context.getString(R.string.medusa_speech_2)));

		// Each speech is added only while its flag is set; the flag controls whether the
		// conversation triggers when this level is rebuilt.
		if (this.speechAfonInfo1) this.dialog.addSpeech(44, 15, 25, Direction.WEST, conGlobNote);
		if (this.speechMedusa) this.dialog.addSpeech(48, 15,  8, Direction.NORTH, zeboGuard);

		// clear any columns and non-playing charcaters //
		this.columns.clear();
		this.nonPlayingCharacters.clear();

		// and trap tiles //
		this.dungeonMap.getRandomLocations();
		this.traps.clear();

		// set music //
		if (mediaPlayer != null){
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				mediaPlayer.stop();
			}
		}

		mediaPlayer = MediaPlayer.create(context, R.raw.dcgodrealm);
		mediaPlayer.setLooping(true);
		// The new track is always set to loop but only starts when music is enabled.
		if(isMusicPlaying) {
			mediaPlayer.start();
		}
	}

	private void generateGodRealmBoss(GL10 gl, int difficulty, int level) {

		// generate map //
		this.mapImages.clear();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		try {
			Field f = opts.getClass().getField("inScaled");
			f.setBoolean(opts, false);
		} catch (Throwable t) {
			// ignore, it's only a hint
		}

		// texture for the stairs up //
		int downLadderImg = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_stairs_up, opts), true);
		this.mapImages.add(downLadderImg);
		this.dungeonMap.addWallTile(this.mapImages.get(0));

		// texture for the stairs down //
		int upLadderImg = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_stairs_down, opts), true);
		this.mapImages.add(upLadderImg);
		this.dungeonMap.addWallTile(this.mapImages.get(1));

		int wallTop = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_wall2, opts), true);
		this.mapImages.add(wallTop);
		this.dungeonMap.addWallTile(this.mapImages.get(2));

		int wallHigh = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_wall1, opts), true);
		this.mapImages.add(wallHigh);
		this.dungeonMap.addWallTile(this.mapImages.get(3));

		int wallMed = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_wall3, opts), true);
		this.mapImages.add(wallMed);
		this.dungeonMap.addWallTile(this.mapImages.get(4));

		int wallLow = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_wall4, opts), true);
		this.mapImages.add(wallLow);
		this.dungeonMap.addWallTile(this.mapImages.get(5));

		int wallBottom = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_wall5, opts), true);
		this.mapImages.add(wallBottom);
		this.dungeonMap.addWallTile(this.mapImages.get(6));
		
		// texture for floor tiles //
		int flrImg = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_floor, opts), true);
		this.mapImages.add(flrImg);
		this.dungeonMap.addFloorTile(this.mapImages.get(7));

		// texture for ceiling tiles //
		int ceilImg = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_ceiling, opts), true);
		this.mapImages.add(ceilImg);
		this.dungeonMap.addCeilingTile(this.mapImages.get(8));

		this.loadGodRealmSkyboxTextures(gl);

		this.dungeonMap.generateGodRealmBoss();

		// load dungeon props //
		this.propImages.clear();
		// At least one prop texture must be loaded here, because the prop loop below picks an
		// index with nextInt over this list's size and nextInt throws on zero.
		int p = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.prop_skull2, opts));
		this.propImages.add(p);
		p = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.prop_skulls3, opts));
		this.propImages.add(p);

		this.doorImages.clear();

		// load dungeon sounds //
		this.sounds.clear();
		this.sounds.allocate(1);
		this.sounds.loadDungeonSounds(this.context);
		this.sounds.load(this.context, 50);

		// extra textures //
		if (this.SKIN_CREATURE_GOLEM < 0)
			this.SKIN_CREATURE_GOLEM = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.golem_skin, opts));
		if (this.SKIN_MERCHANT_ZEBO < 0)
			this.SKIN_MERCHANT_ZEBO = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.merchant_skin, opts));

		this.unloadModelsForGodRealm();
		// models //
		if (this.merchantModelZebo == null) {
			this.merchantModelZebo = new MD2Model();
			this.merchantModelZebo.load(this.context.getResources().openRawResource(R.raw.merchant_model));
		}

		// models //
		if (this.creatureModelGolem == null) {
			this.creatureModelGolem = new MD2Model();
			this.creatureModelGolem.load(this.context.getResources().openRawResource(R.raw.golem_model));
		}

		// add creatures (creature type 33) //
		this.creatures.clear();
		if(!isTheGuardianDead){
			// The Guardian - different textures. //
			Creature c = this.createCreatureAt(33, level + 4,15, 11);
			c.setHitpoints(c.getHitpoints() * 4);
			c.setName(this.npcTheGuardian);
			c.setIsBoss(true);
			this.creatures.add(c);
		}

		this.creatures.add(this.createCreatureAt(33, level, 14, 11));
		this.creatures.add(this.createCreatureAt(33, level, 16, 11));
		this.creatures.add(this.createCreatureAt(33, level, 15, 12));
		this.creatures.add(this.createCreatureAt(33, level, 15, 10));

		// add merchants //
		this.merchants.clear();
		Merchant merchantZebo = Merchant.createMerchant(this.npcZebo, level);
		merchantZebo.setPosition(15, 3);
		merchantZebo.setModel(this.merchantModelZebo);
		merchantZebo.setImage(this.SKIN_MERCHANT_ZEBO);
		merchantZebo.setMapPosition(this.dungeonMap.getMapX(merchantZebo.getX()), this.dungeonMap.getMapY(merchantZebo.getY()));
		// Merchant inventory slots 0 to 39 are scanned and each filled slot gets its item texture,
		// so items sold here display correctly.
		for (int j=0; j < 40; j++) {
			if (merchantZebo.isInventoryItem(j)) {
				Item item = merchantZebo.getInventoryItem(j);
				int img = this.getItemTexture(item.getItemType());
				item.setImage(img);
			}
		}
		merchants.add(merchantZebo);

		// add a few items for starters //
		this.items.clear();
		this.items.add(this.createItemAt(level, 13,  2));
		this.items.add(this.createItemAt(level, 13,  3));
		this.items.add(this.createItemAt(level, 17,  2));
		this.items.add(this.createItemAt(level, 17,  3));

		// get random locations for props //
		List<Point> locations = this.dungeonMap.getRandomLocations();
		this.props.clear();
		// At most ten props are placed, and fewer when the map returns fewer random locations.
		for (int i = 0; i<10 && i<locations.size(); i++) {
			Point locp = locations.get(i);
			int p1 = this.rand.nextInt(this.propImages.size());
			Prop prop = new Prop();
			prop.setImage(this.propImages.get(p1));
			prop.setPosition(locp.x, locp.y);
			// Each prop is offset by a random amount in the range -1.75 to +1.75 on both axes from
			// its tile centre, so props within a tile do not line up on a grid.
			prop.setMapPosition(this.dungeonMap.getMapX(prop.getX()) + (this.rand.nextFloat()*3.5f - 1.75f), this.dungeonMap.getMapY(prop.getY()) + (this.rand.nextFloat()*3.5f - 1.75f));
			this.props.add(prop);
		}

		this.dungeonMap.getDoorLocationsNS();
		this.doors.clear();

		// set up any dialog //
		this.dialog = new Dialog();
		List<String> conGlobNote = new ArrayList<String>();
		List<String> theGuardian = new ArrayList<String>();
		List<String> zeboGuard = new ArrayList<String>();

		conGlobNote.add(sexChange(context.getString(R.string.afon_info_2_1)));
		conGlobNote.add(sexChange(context.getString(R.string.afon_info_2_2)));
		conGlobNote.add(sexChange(context.getString(R.string.afon_info_2_3)));
		theGuardian.add(sexChange(context.getString(R.string.the_guardian_speech_1)));
		zeboGuard.add(sexChange(context.getString(R.string.zebo_guardian_1)));
		zeboGuard.add(sexChange(context.getString(R.string.zebo_guardian_2)));
		zeboGuard.add(sexChange(context.getString(R.string.zebo_guardian_3)));
		zeboGuard.add(sexChange(context.getString(R.string.zebo_guardian_4)));


		// The three speeches use separate ids 45, 49 and 50 and are placed at different rows of
		// column 15, so each triggers independently as the player walks north.
		if (this.speechAfonInfo2) this.dialog.addSpeech(45, 15, 26, Direction.NORTH, conGlobNote);
		if (this.speechTheGuardian) this.dialog.addSpeech(49, 15, 20, Direction.NORTH, theGuardian);
		if (this.speechZeboGuardian) this.dialog.addSpeech(50, 15,  4, Direction.NORTH, zeboGuard);

		// clear any columns and non-playing charcaters //
		this.columns.clear();
		this.nonPlayingCharacters.clear();

		// and trap tiles //
		this.dungeonMap.getRandomLocations();
		this.traps.clear();

		// set music //
		if (mediaPlayer != null){
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				mediaPlayer.stop();
			}
		}

		mediaPlayer = MediaPlayer.create(context, R.raw.dcgodrealm);
		mediaPlayer.setLooping(true);
		if(isMusicPlaying) {
			mediaPlayer.start();
		}
	}

	private void generateDarkCityBoss(GL10 gl, int level, int entranceDungeon)
	{

		mapImages.clear();

		BitmapFactory.Options options = new BitmapFactory.Options();
		try
		{
			// inScaled is read by reflection so a missing field is ignored; when set to false,
			// decoded bitmaps keep their pixel size instead of being scaled to screen density.
			Field f = options.getClass().getField("inScaled");
			f.setBoolean(options, false);
		}
		catch (Throwable ignore)
		{
		}

		// Load textures

		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_entrance, options), true));
		// The map reads tiles by list position: indices 0 to 6 are walls, 7 is the floor and 8 the
		// ceiling, so adding or reordering a load here shifts every later get() index.
		dungeonMap.addWallTile(mapImages.get(0));

		// The entrance image is loaded twice, producing two separate texture handles, so that wall
		// index 1 exists alongside index 0.
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_entrance, options), true));
		dungeonMap.addWallTile(mapImages.get(1));

		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_wall, options), true));
		dungeonMap.addWallTile(mapImages.get(2));

		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_wall1, options), true));
		dungeonMap.addWallTile(mapImages.get(3));

		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_wall3, options), true));
		dungeonMap.addWallTile(mapImages.get(4));

		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_wall4, options), true));
		dungeonMap.addWallTile(mapImages.get(5));

		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_wall5, options), true));
		dungeonMap.addWallTile(mapImages.get(6));

		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_floor, options), true));
		dungeonMap.addFloorTile(mapImages.get(7));

		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_floor, options), true));
		dungeonMap.addCeilingTile(mapImages.get(8));

		loadDarkCitySkyboxTextures(gl);

		// Tile textures and the skybox must already be registered before the layout is generated.
		dungeonMap.generateDarkCityBoss();

		propImages.clear();
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_pots, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_rock3, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_rock4, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_skulls3, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_skull2, options)));

		doorImages.clear();

		sounds.clear();
		// Allocation for five slots matches the five load() calls below; adding a sound means
		// changing both.
		sounds.allocate(5);
		sounds.loadDungeonSounds(context);
		sounds.load(context, 38);
		sounds.load(context, 45);
		sounds.load(context, 40);
		sounds.load(context, 41);
		sounds.load(context, 16);

		// A skin handle below zero means it has not been loaded yet; a handle is kept across
		// calls, so each texture is uploaded only once.
		if (SKIN_CREATURE_BARBARIAN < 0)
		{
			SKIN_CREATURE_BARBARIAN = loadTextureFromBitmap(gl,
					BitmapFactory.decodeResource(context.getResources(), R.drawable.barbarianmale_skin, options));
		}
		if (SKIN_CREATURE_SHAMAN < 0)
		{
			SKIN_CREATURE_SHAMAN = loadTextureFromBitmap(gl,
					BitmapFactory.decodeResource(context.getResources(), R.drawable.barbarianfemale_skin, options));
		}
		if (SKIN_CREATURE_ZOMBIE < 0)
		{
			SKIN_CREATURE_ZOMBIE = loadTextureFromBitmap(gl,
					BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie_skin, options));
		}

		if (SKIN_CREATURE_CAVEMAN < 0)
		{
			SKIN_CREATURE_CAVEMAN = loadTextureFromBitmap(gl,
					BitmapFactory.decodeResource(context.getResources(), R.drawable.caveman_skin, options));
		}

		if (SKIN_CREATURE_CAVEWOMAN < 0)
		{
			SKIN_CREATURE_CAVEWOMAN = loadTextureFromBitmap(gl,
					BitmapFactory.decodeResource(context.getResources(), R.drawable.cavewoman_skin, options));
		}

		if (SKIN_CREATURE_THORGRIM < 0)
		{
			SKIN_CREATURE_THORGRIM = loadTextureFromBitmap(gl,
					BitmapFactory.decodeResource(context.getResources(), R.drawable.thorgrim_skin, options));
		}

		if (SKIN_MERCHANT_ZEBO < 0)
		{
			SKIN_MERCHANT_ZEBO = loadTextureFromBitmap(gl,
					BitmapFactory.decodeResource(context.getResources(), R.drawable.merchant_skin, options));
		}

		if (IMAGE_PROP_SKULL_SPIKE < 0)
		{
			IMAGE_PROP_SKULL_SPIKE = loadTextureFromBitmap(gl,
					BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_skull_spike, options));
		}

		// This runs before the null checks below, so any model it releases must also be set to
		// null there, or it will not be reloaded.
		unloadModelsForDarkCity();

		if (creatureModelBarbarian == null)
		{
			creatureModelBarbarian = new MD2Model();
			creatureModelBarbarian.load(context.getResources().openRawResource(R.raw.barbarianmale_model));
		}

		if (creatureModelShaman == null)
		{
			creatureModelShaman = new MD2Model();
			creatureModelShaman.load(context.getResources().openRawResource(R.raw.barbarianfemale_model));
		}

		if (creatureModelZombie == null)
		{
			creatureModelZombie = new MD2Model();
			creatureModelZombie.load(context.getResources().openRawResource(R.raw.zombie_model));
		}

		if (creatureModelCaveman == null)
		{
			creatureModelCaveman = new MD2Model();
			creatureModelCaveman.load(context.getResources().openRawResource(R.raw.caveman_model));
		}

		if (creatureModelCavewoman == null)
		{
			creatureModelCavewoman = new MD2Model();
			creatureModelCavewoman.load(context.getResources().openRawResource(R.raw.cavewoman_model));
		}

		if (creatureModelThorgrim == null)
		{
			creatureModelThorgrim = new MD2Model();
			creatureModelThorgrim.load(context.getResources().openRawResource(R.raw.thorgrim_model));
		}

		if (merchantModelZebo == null)
		{
			merchantModelZebo = new MD2Model();
			merchantModelZebo.load(context.getResources().openRawResource(R.raw.merchant_model));
		}

		creatures.clear();
		// Once Thorgrim has died, the boss is never respawned when the level is generated again.
		if (!isThorgrimDead)
		{
			Creature boss = createCreatureAt(20, entranceDungeon + 4, 18, 6);
			// The boss has four times the normal hitpoints of its type, e.g. a base of 50 becomes
			// 200.
			boss.setHitpoints(boss.getHitpoints() * 4);
			boss.setName(npcThorgrim);
			boss.setIsBoss(true);
			boss.setImage(SKIN_CREATURE_THORGRIM);
			boss.setModel(creatureModelThorgrim);
			creatures.add(boss);
		}
		// The level argument is entranceDungeon plus an offset, so creatures near the boss are
		// tougher than those at the entrance; the last two numbers are map cell coordinates.
		creatures.add(createCreatureAt(27, entranceDungeon + 2, 17, 6));
		creatures.add(createCreatureAt(27, entranceDungeon + 2, 19, 6));
		creatures.add(createCreatureAt(20, entranceDungeon + 1, 15, 6));
		creatures.add(createCreatureAt(20, entranceDungeon + 1, 16, 8));
		creatures.add(createCreatureAt(20, entranceDungeon + 1, 18, 8));
		creatures.add(createCreatureAt(20, entranceDungeon + 1, 20, 8));
		creatures.add(createCreatureAt(20, entranceDungeon + 1, 21, 6));
		creatures.add(createCreatureAt(22, entranceDungeon, 13, 14));
		creatures.add(createCreatureAt(23, entranceDungeon, 6, 16));
		creatures.add(createCreatureAt(22, entranceDungeon, 17, 16));
		creatures.add(createCreatureAt(23, entranceDungeon, 22, 16));
		creatures.add(createCreatureAt(22, entranceDungeon, 23, 17));
		creatures.add(createCreatureAt(23, entranceDungeon, 9, 19));
		creatures.add(createCreatureAt(22, entranceDungeon, 16, 19));
		creatures.add(createCreatureAt(23, entranceDungeon, 11, 20));
		creatures.add(createCreatureAt(22, entranceDungeon, 23, 22));
		creatures.add(createCreatureAt(23, entranceDungeon, 13, 24));
		creatures.add(createCreatureAt(22, entranceDungeon, 10, 26));

		merchants.clear();
		Merchant merchant = Merchant.createMerchant(npcZebo, entranceDungeon);
		merchant.setPosition(18, 2);
		merchant.setModel(merchantModelZebo);
		merchant.setImage(SKIN_MERCHANT_ZEBO);
		// The map position is derived from the cell position, so setPosition must come first.
		merchant.setMapPosition(dungeonMap.getMapX(merchant.getX()), dungeonMap.getMapY(merchant.getY()));

		// This assumes the merchant inventory has 40 slots; items in it get their textures here
		// because createMerchant had no GL context.
		for (int i = 0; i < 40; i++)
		{
			if (merchant.isInventoryItem(i))
			{
				Item item = merchant.getInventoryItem(i);
				item.setImage(getItemTexture(item.getItemType()));
			}
		}

		merchants.add(merchant);

		items.clear();
		items.add(createItemAt(entranceDungeon, 17, 1));
		items.add(createItemAt(entranceDungeon, 19, 1));
		items.add(createItemAt(entranceDungeon, 16, 2));
		items.add(createItemAt(entranceDungeon, 20, 2));

		List<Point> points = dungeonMap.getRandomLocations();
		props.clear();
		// At most ten props are placed, and fewer if the map offers fewer locations.
		for (int i = 0; i < 10 && i < points.size(); i++)
		{
			Point p = points.get(i);

			// A prop picks one of the five textures loaded above; propImages must not be empty,
			// because nextInt(0) throws.
			int index = rand.nextInt(propImages.size());
			Prop prop = new Prop();
			prop.setImage(propImages.get(index));
			prop.setPosition(p.x, p.y);
			// The offset is uniform in the range -1.75 to +1.75 around the cell's map position, so
			// props inside a cell do not line up on a grid.
			float mx = dungeonMap.getMapX(prop.getX()) + (rand.nextFloat() * 3.5f) - (3.5f / 2.0f);
			float my = dungeonMap.getMapY(prop.getY()) + (rand.nextFloat() * 3.5f) - (3.5f / 2.0f);
			prop.setMapPosition(mx, my);
			props.add(prop);
		}

		// The result is discarded; doors are cleared just below, so this level has no doors.
		dungeonMap.getDoorLocationsNS();

		doors.clear();

		dialog = new Dialog();

		// Add dialog...
		String str1;
		List<String> strs;
		strs = new ArrayList<String>();
		strs.add(sexChange(context.getString(R.string.afon_info_3_1)));
		str1 = sexChange(context.getString(R.string.afon_info_3_2));
		strs.add(str1);
		List<String> thorgrim = new ArrayList<String>();
		thorgrim.add(sexChange(context.getString(R.string.thorgrim_speech_1)));
		thorgrim.add(sexChange(context.getString(R.string.thorgrim_speech_2)));
		List<String> zebo = new ArrayList<String>();
		zebo.add(sexChange(context.getString(R.string.zebo_dark_city_1)));
		zebo.add(sexChange(context.getString(R.string.zebo_dark_city_2)));
		zebo.add(sexChange(context.getString(R.string.zebo_dark_city_3)));
		zebo.add(sexChange(context.getString(R.string.zebo_dark_city_4)));

		// Each flag adds the same speech at three neighbouring cells, so the player triggers it
		// from any of the approach tiles while facing the given direction.
		if (speechAfonInfo3)
		{
			dialog.addSpeech(46, 4, 28, Direction.NORTH, strs);
			dialog.addSpeech(46, 5, 27, Direction.NORTH, strs);
			dialog.addSpeech(46, 6, 28, Direction.EAST, strs);
		}
		if (speechThorgrim)
		{
			dialog.addSpeech(51, 17, 11, Direction.NORTH, thorgrim);
			dialog.addSpeech(51, 18, 11, Direction.NORTH, thorgrim);
			dialog.addSpeech(51, 19, 11, Direction.NORTH, thorgrim);
		}
		if (speechZeboDarkCity)
		{
			dialog.addSpeech(52, 17, 2, Direction.EAST, zebo);
			dialog.addSpeech(52, 18, 3, Direction.NORTH, zebo);
			dialog.addSpeech(52, 19, 2, Direction.WEST, zebo);
		}

		columns.clear();
		List<Point> columnLocations = dungeonMap.getRandomColumnLocations();
		// The loop covers only the first half of the column locations, taking every fourth one: 40
		// locations give columns at 0, 4, 8, 12 and 16.
		for (int i = 0; i < columnLocations.size() / 2; i += 4)
		{
			Point p = columnLocations.get(i);

			Prop column = new Prop();

			column.setImage(IMAGE_PROP_SKULL_SPIKE);
			column.setPosition(p.x, p.y);

			// The offset of 3.5 on each axis centres the spike image, taken as seven units wide,
			// on its cell.
			float mx = dungeonMap.getMapX(column.getX()) - 7 / 2.0f;
			float my = dungeonMap.getMapY(column.getY()) - 7 / 2.0f;
			column.setMapPosition(mx, my);

			columns.add(column);
		}

		nonPlayingCharacters.clear();

		// The result is unused, but the call still runs.
		dungeonMap.getRandomLocations();

		traps.clear();

		// The earlier player is stopped only if it is playing; a paused player is replaced without
		// stop().
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
			mediaPlayer.stop();
		}

		mediaPlayer = MediaPlayer.create(context, R.raw.dcdarkcity);
		mediaPlayer.setLooping(true);
		// The new track is created and set to loop either way, but it starts only when music is
		// enabled.
		if (isMusicPlaying)
		{
			mediaPlayer.start();
		}

	}

    /*
     * Builds the creature-heart level: loads textures, models and sounds, then
     * places creatures, items, props, doors and columns on the map and starts
     * the level's background music.
     */
    private void generateCreatureHeart(GL10 gl10, int itemLevel, int creatureLevel) {
        mapImages.clear();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        try {
            // inScaled is not available on every platform version, so it is set reflectively
            Field f = opts.getClass().getField("inScaled");
            f.setBoolean(opts, false);
        } catch (Throwable th) {
        }
        Bitmap doorwayBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_entrance, opts);
        mapImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, doorwayBitmap, true)));
        // Wall tiles are registered in the order they are loaded, and the doorway image is
        // registered twice, at indices 0 and 1; the map generated below reads these positions, so
        // reordering the adds changes which texture each wall uses.
        dungeonMap.addWallTile(mapImages.get(0).intValue());
        mapImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_entrance, opts), true)));
        dungeonMap.addWallTile(mapImages.get(1).intValue());
        mapImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_wall1, opts), true)));
        dungeonMap.addWallTile(mapImages.get(2).intValue());
        mapImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_wall2, opts), true)));
        dungeonMap.addWallTile(mapImages.get(3).intValue());
        mapImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_wall3, opts), true)));
        dungeonMap.addWallTile(mapImages.get(4).intValue());
        mapImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_wall4, opts), true)));
        dungeonMap.addWallTile(mapImages.get(5).intValue());
        mapImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_floor, opts), true)));
        dungeonMap.addFloorTile(mapImages.get(6).intValue());
        mapImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_ceiling, opts), true)));
        dungeonMap.addCeilingTile(mapImages.get(7).intValue());
        // The map can be generated only after its wall, floor and ceiling tiles are registered,
        // and the door, prop and column locations below come from this generated layout.
        dungeonMap.generateCreatureHeart();
        propImages.clear();
        propImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_eyes, opts))));
        propImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_growth1, opts))));
        propImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_growth2, opts))));
        propImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_remains, opts))));
        doorImages.clear();
        doorImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_door, opts))));
        // The sound set is cleared and reallocated before the level's sounds are loaded, so sounds
        // from the previous level don't carry over.
        this.sounds.clear();
        this.sounds.allocate(3);
        this.sounds.loadDungeonSounds(this.context);
        this.sounds.load(this.context, 42);
        this.sounds.load(this.context, 44);
        this.sounds.load(this.context, 47);
        // Skin textures and the pillar image are loaded only while the field still holds -1, so
        // they are kept across calls instead of being uploaded again each time this level is
        // built.
        if (this.SKIN_CREATURE_CELL < 0) {
            this.SKIN_CREATURE_CELL = loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cell_skin, opts));
        }
        if (this.SKIN_CREATURE_EYE < 0) {
            this.SKIN_CREATURE_EYE = loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.eye_skin, opts));
        }
        if (this.SKIN_CREATURE_PARASITE < 0) {
            this.SKIN_CREATURE_PARASITE = loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.wurm_skin, opts));
        }
        if (this.IMAGE_PROP_FLESH_PILLAR < 0) {
            this.IMAGE_PROP_FLESH_PILLAR = loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.prop_fleshpillar, opts));
        }
        // Models for the creep level are released before the models for this level are loaded;
        // models already loaded stay as they are because of the null checks.
        unloadModelsForCreatureCreep();
        if (this.merchantModelZebo == null) {
            this.merchantModelZebo = new MD2Model();
            this.merchantModelZebo.load(this.context.getResources().openRawResource(R.raw.merchant_model));
        }
        if (this.creatureModelCell == null) {
            this.creatureModelCell = new MD2Model();
            this.creatureModelCell.load(this.context.getResources().openRawResource(R.raw.cell_model));
        }
        if (this.creatureModelEye == null) {
            this.creatureModelEye = new MD2Model();
            this.creatureModelEye.load(this.context.getResources().openRawResource(R.raw.eye_model));
        }
        if (this.creatureModelParasite == null) {
            this.creatureModelParasite = new MD2Model();
            this.creatureModelParasite.load(this.context.getResources().openRawResource(R.raw.wurm_model));
        }
        this.creatures.clear();
        // The boss is added only while it has not been killed, so rebuilding the level after its
        // death leaves it out. It is four levels above the rest and has four times the hitpoints
        // it is created with.
        if (!this.isBloodClotDead) {
            Creature creature = createCreatureAt(24, creatureLevel + 4, 16, 11);
            creature.setHitpoints(creature.getHitpoints() * 4);
            creature.setName(this.npcBloodClot);
            creature.setIsBoss(true);
            this.creatures.add(creature);
        }
        // Spawn positions are fixed tile coordinates that match the layout from
        // generateCreatureHeart(); the first argument, one of 24, 26 or 29, is passed to
        // createCreatureAt unchanged.
        this.creatures.add(createCreatureAt(24, creatureLevel, 12, 12));
        this.creatures.add(createCreatureAt(26, creatureLevel, 11, 14));
        this.creatures.add(createCreatureAt(29, creatureLevel, 9, 14));
        this.creatures.add(createCreatureAt(24, creatureLevel, 14, 18));
        this.creatures.add(createCreatureAt(26, creatureLevel, 12, 19));
        this.creatures.add(createCreatureAt(29, creatureLevel, 14, 20));
        this.creatures.add(createCreatureAt(24, creatureLevel, 16, 21));
        this.creatures.add(createCreatureAt(26, creatureLevel, 16, 23));
        this.creatures.add(createCreatureAt(29, creatureLevel, 18, 23));
        this.creatures.add(createCreatureAt(24, creatureLevel, 20, 17));
        this.creatures.add(createCreatureAt(26, creatureLevel, 19, 15));
        this.creatures.add(createCreatureAt(29, creatureLevel, 21, 15));
        this.creatures.add(createCreatureAt(24, creatureLevel, 18, 10));
        this.creatures.add(createCreatureAt(26, creatureLevel, 20, 11));
        this.merchants.clear();
        this.items.clear();
        this.items.add(createItemAt(creatureLevel, 17, 5));
        this.items.add(createItemAt(creatureLevel, 18, 5));
        this.items.add(createItemAt(creatureLevel, 21, 5));
        this.items.add(createItemAt(creatureLevel, 21, 6));
        List<Point> locationsForProps = this.dungeonMap.getRandomLocations();
        this.props.clear();
        // At most ten props are placed; if the map returns fewer random locations, only those are
        // used.
        for (int index = 0; index < 10 && index < locationsForProps.size(); index++) {
            Point propLocation = locationsForProps.get(index);
            // The index is drawn from the full list of prop images, so each prop gets one of the
            // four textures loaded above; an empty list would make nextInt throw.
            int imageListIndex = this.rand.nextInt(propImages.size());
            Prop prop = new Prop();
            prop.setImage(propImages.get(imageListIndex).intValue());
            prop.setPosition(propLocation.x, propLocation.y);
            // Each prop is jittered by up to 1.75 map units either way around its tile's map
            // position, so props on a tile don't sit dead centre; nextFloat() * 3.5 - 1.75 spans
            // -1.75 to just under 1.75.
            prop.setMapPosition(
            			this.dungeonMap.getMapX(prop.getX()) + (this.rand.nextFloat() * 3.5f) - 1.75f,
            			this.dungeonMap.getMapY(prop.getY()) + (this.rand.nextFloat() * 3.5f) - 1.75f
            			);
            this.props.add(prop);
        }
        List<Point> locationsForNS_Doors = this.dungeonMap.getDoorLocationsNS();
        this.doors.clear();
        // North-south and east-west doors are each capped at 100. Every fourth door in each list,
        // at index 0, 4, 8 and so on, gets the value 5 instead of 1 as its last property.
        for (int index = 0; index < 100 && index < locationsForNS_Doors.size(); index++) {
            Point doorLocation = locationsForNS_Doors.get(index);
            Door door = Door.createDoor(Door.DOOR_ORIENTATION_NS);
            int imageListIndex = this.rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(imageListIndex).intValue());
            door.setPosition(doorLocation.x, doorLocation.y);
            door.setMapPosition(this.dungeonMap.getMapX(door.getX()), this.dungeonMap.getMapY(door.getY()));
            float doorFloorHeight = this.dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            // Doors are 5 units tall and measured from the floor height at their own map position,
            // so they follow uneven floors.
            float doorCeilingHeight = 5.0f + doorFloorHeight;
            if (index % 4 == 0) {
                door.setDoorProperties(doorFloorHeight, doorCeilingHeight, Door.DOOR_STATE_LOCKED);
            } else {
                door.setDoorProperties(doorFloorHeight, doorCeilingHeight, Door.DOOR_STATE_CLOSED);
            }
            this.doors.add(door);
        }
        List<Point> locationsForEW_Doors = this.dungeonMap.getDoorLocationsEW();
        for (int index = 0; index < 100 && index < locationsForEW_Doors.size(); index++) {
            Point doorLocation = locationsForEW_Doors.get(index);
            // East-west doors are added to the same list as the north-south ones, which is why the
            // list is cleared only once before the first loop.
            Door door = Door.createDoor(Door.DOOR_ORIENTATION_EW);
            int imageListIndex = this.rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(imageListIndex).intValue());
            door.setPosition(doorLocation.x, doorLocation.y);
            door.setMapPosition(this.dungeonMap.getMapX(door.getX()), this.dungeonMap.getMapY(door.getY()));
            float doorFloorHeight = this.dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            float doorCeilingHeight = 5.0f + doorFloorHeight;
            if (index % 4 == 0) {
                door.setDoorProperties(doorFloorHeight, doorCeilingHeight, Door.DOOR_STATE_LOCKED);
            } else {
                door.setDoorProperties(doorFloorHeight, doorCeilingHeight, Door.DOOR_STATE_CLOSED);
            }
            this.doors.add(door);
        }
        this.dialog = new Dialog();
        this.columns.clear();
        List<Point> columnLocations = this.dungeonMap.getRandomColumnLocations();
        // Only the first half of the column locations is used, and only every fourth of those, so
        // 40 locations give indices 0, 4, 8, 12 and 16, which is five flesh pillars.
        for (int index = 0; index < columnLocations.size() / 2; index += 4) {
            Point colLoc = columnLocations.get(index);
            Prop prop = new Prop();
            prop.setImage(this.IMAGE_PROP_FLESH_PILLAR);
            prop.setPosition(colLoc.x, colLoc.y);
            // Pillars are shifted 3.5 units back on both axes from the tile's map position, with
            // no random jitter, unlike the props.
            prop.setMapPosition(this.dungeonMap.getMapX(prop.getX()) - 3.5f, this.dungeonMap.getMapY(prop.getY()) - 3.5f);
            this.columns.add(prop);
        }
        this.nonPlayingCharacters.clear();
        // The return value is discarded; only the call to the map happens here.
        this.dungeonMap.getRandomLocations();
        this.traps.clear();
        // Any track that is still playing is paused and stopped before a new player is created, so
        // two level tracks never overlap.
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.mediaPlayer.stop();
        }
        this.mediaPlayer = MediaPlayer.create(this.context, R.raw.dcbowels);
        // The level track loops until replaced, and it starts only when music is enabled;
        // otherwise the player is prepared but stays silent.
        this.mediaPlayer.setLooping(true);
        if (this.isMusicPlaying) {
            this.mediaPlayer.start();
        }
    }
	
/**
 * Renderer that builds and holds the level state: tiles, textures, models, creatures, items,
 * props, dialog, sounds and music.
 */
	
	/** 
	 * Generates creature brain.
	 */
	private void generateCreatureBrain(GL10 gl, int squareSize, int wallHeight) {
		mapImages.clear();
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		try {
			// inScaled is set by reflection so that bitmaps decode at their stored pixel size
			// rather than being scaled for screen density. Any failure is ignored and decoding
			// falls back to the default options.
			Field f = bitmapOptions.getClass().getField("inScaled");
			f.setBoolean(bitmapOptions, false);
		} catch (Throwable t) {}
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_large_entrance, bitmapOptions), true));
		// Each tile is registered by its index in mapImages, so the order of the adds must match
		// the indices read back. The first two wall entries load the same drawable, which gives it
		// two wall slots.
		dungeonMap.addWallTile(mapImages.get(0));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_large_entrance, bitmapOptions), true));
		dungeonMap.addWallTile(mapImages.get(1));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_large_wall1, bitmapOptions), true));
		dungeonMap.addWallTile(mapImages.get(2));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_large_wall2, bitmapOptions), true));
		dungeonMap.addWallTile(mapImages.get(3));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_large_wall3, bitmapOptions), true));
		dungeonMap.addWallTile(mapImages.get(4));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_large_wall4, bitmapOptions), true));
		dungeonMap.addWallTile(mapImages.get(5));
	    mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_floor, bitmapOptions), true));
	    dungeonMap.addFloorTile(mapImages.get(6));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_ceiling, bitmapOptions), true));
		dungeonMap.addCeilingTile(mapImages.get(7));
		// Tiles must be registered before the map is generated.
		dungeonMap.generateCreatureBrain();
		
		// Prop textures must be loaded before the prop loop below, because it picks from this list
		// at random. An empty list would make nextInt throw.
		propImages.clear();
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_eyes, bitmapOptions)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_growth1, bitmapOptions)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_growth2, bitmapOptions)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_remains, bitmapOptions)));
		
		doorImages.clear();
		
	    sounds.clear();
	    // The argument 7 matches the seven world sounds loaded below. Change both together if a
	    // sound is added or removed.
	    sounds.allocate(7);
	    // Player sounds:
	    sounds.loadDungeonSounds(context);
	    // World sounds:
	    sounds.load(context, 42);
		sounds.load(context, 44);
	    sounds.load(context, 47);
	    sounds.load(context, 49);
	    sounds.load(context, 45);
		sounds.load(context, 5);
		sounds.load(context, 16);

	    // Load creature skins that are not cached yet:
	    if (SKIN_CREATURE_CELL < 0)
	    	SKIN_CREATURE_CELL = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cell_skin, bitmapOptions));
	    if (SKIN_CREATURE_EYE < 0)
	    	SKIN_CREATURE_EYE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.eye_skin, bitmapOptions));
	    if (SKIN_CREATURE_PARASITE < 0)
	    	SKIN_CREATURE_PARASITE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.wurm_skin, bitmapOptions));
	    if (SKIN_CREATURE_SHAMAN < 0)
	    	SKIN_CREATURE_SHAMAN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.barbarianfemale_skin, bitmapOptions));
	    if (SKIN_CREATURE_ZOMBIE < 0)
	    	SKIN_CREATURE_ZOMBIE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie_skin, bitmapOptions));
	    if (SKIN_CREATURE_TENTACLE < 0)
	    	SKIN_CREATURE_TENTACLE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.tentacle_skin, bitmapOptions));
	    if (SKIN_CREATURE_FEEDING_TENTACLE < 0)
	    	SKIN_CREATURE_FEEDING_TENTACLE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.feedingtentacle_skin, bitmapOptions));
	    if (SKIN_CREATURE_TENTACLED_HORROR < 0)
	    	SKIN_CREATURE_TENTACLED_HORROR = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.tentacledhorror_skin, bitmapOptions));
	    
	    if (IMAGE_PROP_FLESH_PILLAR < 0)
	    	IMAGE_PROP_FLESH_PILLAR = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_fleshpillar, bitmapOptions));
	    
	    if (SKIN_CREATURE_LICH < 0)
	    	SKIN_CREATURE_LICH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.lich_skin, bitmapOptions));
	    // CLEARING: We've loaded skins in cache, now clear the models:
	    unloadModelsForCreatureCreep();
	    // END CLEARING
	    if (creatureModelCell == null) {
	    	creatureModelCell = new MD2Model();
	    	creatureModelCell.load(context.getResources().openRawResource(R.raw.cell_model));
	    }
	    if (creatureModelEye == null) {
	    	creatureModelEye = new MD2Model();
	    	creatureModelEye.load(context.getResources().openRawResource(R.raw.eye_model));
	    }
	    if (creatureModelParasite == null) {
	    	creatureModelParasite = new MD2Model();
	    	creatureModelParasite.load(context.getResources().openRawResource(R.raw.wurm_model));
	    }
	    if (creatureModelShaman == null) {
	    	creatureModelShaman = new MD2Model();
	    	creatureModelShaman.load(context.getResources().openRawResource(R.raw.barbarianfemale_model));
	    }
	    if (creatureModelZombie == null) {
	    	creatureModelZombie = new MD2Model();
	    	creatureModelZombie.load(context.getResources().openRawResource(R.raw.zombie_model));
	    }
	    if (creatureModelTentacle == null) {
	    	creatureModelTentacle = new MD2Model();
	    	creatureModelTentacle.load(context.getResources().openRawResource(R.raw.tentacle_model));
	    }
	    if (creatureModelFeedingTentacle == null) {
	    	creatureModelFeedingTentacle = new MD2Model();
	    	creatureModelFeedingTentacle.load(context.getResources().openRawResource(R.raw.feedingtentacle_model));
	    }
	    if (creatureModelTentacledHorror == null) {
	    	creatureModelTentacledHorror = new MD2Model();
	    	creatureModelTentacledHorror.load(context.getResources().openRawResource(R.raw.tentacledhorror_model));
	    }
	    if (creatureModelLich == null) {
	    	creatureModelLich = new MD2Model();
	    	creatureModelLich.load(context.getResources().openRawResource(R.raw.lich_model));
	    }
	    
		creatures.clear();

	    // The boss is spawned only while it is alive, so re-entering the level after the kill
	    // leaves it out. Its hit points are six times the base value for its type; for example, a
	    // base of 100 gives 600.
	    if (!isTentacledHorrorDead) {
		    // The boss is placed 6 units above the normal creature height.
		    Creature newCreature = createCreatureAt(34, wallHeight + 6, 28, 11);
		    newCreature.setHitpoints(newCreature.getHitpoints() * 6);
		    newCreature.setName(npcTentacledHorror);
		    newCreature.setIsBoss(true);
		    
			creatures.add(newCreature);
		}

	    // The first argument selects the creature type, and the last two are map cells. The boss,
	    // when present, is always at index 0 of creatures.
	    Creature newCreature = createCreatureAt(32, wallHeight, 27, 12);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(32, wallHeight, 27, 10);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(32, wallHeight, 25, 10);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(32, wallHeight, 25, 12);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 27, 8);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 26, 9);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 25, 8);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 24, 9);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 23, 10);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 24, 11);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 26, 11);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 23, 12);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 24, 13);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 26, 13);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 25, 14);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 27, 14);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(27, wallHeight, 19, 10);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(27, wallHeight, 21, 7);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(27, wallHeight, 24, 5);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(24, wallHeight, 20, 4);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(26, wallHeight, 17, 5);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(29, wallHeight, 7, 6);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(24, wallHeight, 12, 8);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(26, wallHeight, 5, 9);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(29, wallHeight, 10, 11);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(24, wallHeight, 13, 11);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(26, wallHeight, 9, 13);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(29, wallHeight, 2, 13);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(24, wallHeight, 1, 14);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(26, wallHeight, 13, 14);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(29, wallHeight, 12, 15);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(24, wallHeight, 9, 17);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(26, wallHeight, 17, 16);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(29, wallHeight, 13, 18);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(24, wallHeight, 4, 20);
		creatures.add(newCreature);
		
		merchants.clear();
		
		items.clear();
		
		items.add(createItemAt(wallHeight, 17, 5));
		items.add(createItemAt(wallHeight, 18, 5));
		items.add(createItemAt(wallHeight, 21, 5));
		items.add(createItemAt(wallHeight, 21, 6));
		
		// Up to ten props are placed, one per random location. If the map returns fewer locations,
		// fewer props are placed.
		List<Point> points = dungeonMap.getRandomLocations();
	    props.clear();
		for (int i = 0; i < 10 && i < points.size(); i++) {
			Point p = points.get(i);
			int index = rand.nextInt(propImages.size());
			Prop prop = new Prop();
			prop.setImage(propImages.get(index));
			prop.setPosition(p.x, p.y);
			// Each prop is offset by a random amount in the range [-1.75, 1.75) on both axes, so
			// props do not sit exactly at cell centres. For example, nextFloat() = 0.2 gives 0.2 *
			// 3.5 - 1.75 = -1.05.
			prop.setMapPosition(dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f, 
					dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);
			props.add(prop);
		}
		
		dungeonMap.getDoorLocationsNS();
		doors.clear();
		
	    // A new Dialog replaces the previous one on every call, so only speeches whose flag is
	    // still set are registered again.
	    dialog = new Dialog();
	    
		List<String> speechAfonInfo4Strings = new ArrayList<String>();
		// Every line passes through sexChange before it is shown.
		speechAfonInfo4Strings.add(sexChange(context.getString(R.string.afon_info_4_1)));
		speechAfonInfo4Strings.add(sexChange(context.getString(R.string.afon_info_4_2)));
		
		List<String> speechFinalBattle1Strings = new ArrayList<String>();
		speechFinalBattle1Strings.add(sexChange(context.getString(R.string.final_battle_1)));
		speechFinalBattle1Strings.add(sexChange(context.getString(R.string.final_battle_2)));
		speechFinalBattle1Strings.add(sexChange(context.getString(R.string.final_battle_3)));
		
		List<String> speechFinalBattle2Strings = new ArrayList<String>();
		speechFinalBattle2Strings.add(sexChange(context.getString(R.string.final_battle_4)));
		speechFinalBattle2Strings.add(sexChange(context.getString(R.string.final_battle_5)));
		
		if (speechAfonInfo4) {
			dialog.addSpeech(47, 19, 6, Direction.EAST, speechAfonInfo4Strings);
		}

		if (speechFinalBattle1) {
			// Speeches with cell (0, 0) and Direction.NONE carry no map position; they are keyed
			// only by their id.
			dialog.addSpeech(53, 0, 0, Direction.NONE, speechFinalBattle1Strings);
		}
		
		if (speechFinalBattle2) {
			dialog.addSpeech(54, 0, 0, Direction.NONE, speechFinalBattle2Strings);
		}
	    
	    columns.clear();
		nonPlayingCharacters.clear();
		
		dungeonMap.getRandomLocations();

		traps.clear();
		
	    // Start background music:
	    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
	    	mediaPlayer.pause();
	    	mediaPlayer.stop();
	    }
	    // The new player loops the track. It starts only when music is enabled, so with music off
	    // it is created but stays silent.
	    mediaPlayer = MediaPlayer.create(context, R.raw.dcbowels);
	    
		mediaPlayer.setLooping(true);
		if (isMusicPlaying)
			mediaPlayer.start();
	}
	
/**
 * Renderer that builds a cavern level: loads tile, prop, door and creature textures, generates the
 * map, then fills it with creatures, items, props, doors, journal pages, traps and looping music.
 * Every list here is cleared and refilled on each generation, so nothing from a previous level
 * carries over.
 */
    private void generateCavern(GL10 gl, int dungeonLevel, int selectedSkill) {
        
        // build the basic dungeon
        this.mapImages.clear();
        
        // Turning off inScaled keeps bitmaps at their resource pixel size instead of scaling them
        // to the screen density, so texture sizes match the source images. The field is set
        // through reflection and any failure is swallowed, leaving the default scaling.
        BitmapFactory.Options factoryOptions = new BitmapFactory.Options();            
        try {                
            Field inScaledField = factoryOptions.getClass().getField("inScaled");                
            inScaledField.setBoolean(factoryOptions, false);                               
        } catch (Throwable thr) {                
                // ignore                
        }            
        
        // The order of mapImages matters: indices 0 and 1 are stairs up and down, 2 to 4 walls, 5
        // floor and 6 ceiling, and each add reads back the index just added. Stairs are registered
        // as wall tiles.
        Bitmap stairTileUp = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cave_stairs_up, factoryOptions);
        int stairsUp = loadTextureFromBitmap(gl, stairTileUp, true);
        this.mapImages.add(stairsUp);
        this.dungeonMap.addWallTile(this.mapImages.get(0));
        
        Bitmap stairTileDown = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cave_stairs_down, factoryOptions);
        int stairsDown = loadTextureFromBitmap(gl, stairTileDown, true);
        this.mapImages.add(stairsDown);
        this.dungeonMap.addWallTile(this.mapImages.get(1));
        
        Bitmap wallTile1 = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cave_wall, factoryOptions);
        int wall1 = loadTextureFromBitmap(gl, wallTile1, true);
        this.mapImages.add(wall1);
        this.dungeonMap.addWallTile(this.mapImages.get(2));
        
        Bitmap wallTile2 = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cave_wall2, factoryOptions);
        int wall2 = loadTextureFromBitmap(gl, wallTile2, true);
        this.mapImages.add(wall2);
        this.dungeonMap.addWallTile(this.mapImages.get(3));
        
        Bitmap wallTile3 = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cave_wall3, factoryOptions);
        int wall3 = loadTextureFromBitmap(gl, wallTile3, true);
        this.mapImages.add(wall3);
        this.dungeonMap.addWallTile(this.mapImages.get(4));
            
        Bitmap floorTile = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cave_floor, factoryOptions);
        int floor = loadTextureFromBitmap(gl, floorTile, true);
        this.mapImages.add(floor);
        this.dungeonMap.addFloorTile(this.mapImages.get(5));
        
        Bitmap ceilingTile = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cave_ceiling, factoryOptions);
        int ceiling = loadTextureFromBitmap(gl, ceilingTile, true);
        this.mapImages.add(ceiling);
        this.dungeonMap.addCeilingTile(this.mapImages.get(6));
        
        // Cavern generation runs only after all wall, floor and ceiling tiles are registered with
        // the map.
        this.dungeonMap.generateCavern();
        
        // add the props
        this.propImages.clear();
        
        Bitmap propStone1Tile = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.prop_rock1, factoryOptions);
        int propRock1 = loadTextureFromBitmap(gl, propStone1Tile);
        this.propImages.add(propRock1);
        
        Bitmap propStone2Tile = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.prop_rock2, factoryOptions);
        int propRock2 = loadTextureFromBitmap(gl, propStone2Tile);
        this.propImages.add(propRock2);
        
        Bitmap propMushroom1Tile = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.prop_shroom1, factoryOptions);
        int propShroom1 = loadTextureFromBitmap(gl, propMushroom1Tile);
        this.propImages.add(propShroom1);
        
        Bitmap propMushroom2Tile = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.prop_shroom2, factoryOptions);
        int propShroom2 = loadTextureFromBitmap(gl, propMushroom2Tile);
        this.propImages.add(propShroom2);
        
        Bitmap propMushroom3Tile = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.prop_shroom3, factoryOptions);
        int propShroom3 = loadTextureFromBitmap(gl, propMushroom3Tile);
        this.propImages.add(propShroom3);
        
        Bitmap propMushroom4Tile = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.prop_shroom4, factoryOptions);
        int propShroom4 = loadTextureFromBitmap(gl, propMushroom4Tile);
        this.propImages.add(propShroom4);
        
        Bitmap propStalagmite1Tile = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.prop_stalagmite, factoryOptions);
        int propStalagmite = loadTextureFromBitmap(gl, propStalagmite1Tile);
        this.propImages.add(propStalagmite);
        
        Bitmap propJournal2Tile = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.journal_pages, factoryOptions);
        int propJournal2 = loadTextureFromBitmap(gl, propJournal2Tile);
        this.propImages.add(propJournal2);
        
        // add doors
        this.doorImages.clear();
        
        Bitmap doorTile = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cave_door, factoryOptions);
        int caveDoor = loadTextureFromBitmap(gl, doorTile);
        this.doorImages.add(caveDoor);

        // The sound set is rebuilt every generation: the pool is cleared and sized before the
        // dungeon sounds and the extra ids are loaded.
        this.sounds.clear();
        this.sounds.allocate(6);
        this.sounds.loadDungeonSounds(this.context);
        
        this.sounds.load(this.context, 11);
        this.sounds.load(this.context, 9);
        this.sounds.load(this.context, 2);
        this.sounds.load(this.context, 3);
        this.sounds.load(this.context, 6);
        this.sounds.load(this.context, 14);
        
        // load creatures
        if (this.SKIN_CREATURE_CAVE_SPIDER < 0) {
            Bitmap creatureCaveSpiderSkin = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cavespider_skin, factoryOptions);
            this.SKIN_CREATURE_CAVE_SPIDER = loadTextureFromBitmap(gl, creatureCaveSpiderSkin);
        }
        if (this.SKIN_CREATURE_FUNGAL_BALL < 0) {
            Bitmap creatureFungalBallSkin = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.fungalball_skin, factoryOptions);
            this.SKIN_CREATURE_FUNGAL_BALL = loadTextureFromBitmap(gl, creatureFungalBallSkin);
        }     
        if (this.SKIN_CREATURE_GIANT_RAT < 0) {
            Bitmap creatureGiantRatSkin = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.giantrat_skin, factoryOptions);
            this.SKIN_CREATURE_GIANT_RAT = loadTextureFromBitmap(gl, creatureGiantRatSkin);
        }  
        if (this.SKIN_CREATURE_GOBLIN < 0) {
            Bitmap creatureGoblinSkin = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.goblin_skin, factoryOptions);
            this.SKIN_CREATURE_GOBLIN = loadTextureFromBitmap(gl, creatureGoblinSkin);
        }    
        if (this.SKIN_CREATURE_HOBGOBLIN < 0) {
            Bitmap creatureHobgoblinSkin = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.hobgoblin_skin, factoryOptions);
            this.SKIN_CREATURE_HOBGOBLIN = loadTextureFromBitmap(gl, creatureHobgoblinSkin);
        }  
        if (this.SKIN_CREATURE_MUSHROOM_MAN < 0) {
            Bitmap creatureMushroomManSkin = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.mushroomman_skin, factoryOptions);
            this.SKIN_CREATURE_MUSHROOM_MAN = loadTextureFromBitmap(gl, creatureMushroomManSkin);
        }       
        if (this.SKIN_CREATURE_WORG < 0) {
            Bitmap creatureWorgSkin = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.worg_skin, factoryOptions);
            this.SKIN_CREATURE_WORG = loadTextureFromBitmap(gl, creatureWorgSkin);
        }    
        
        // load creature models
        unloadModelsForCavern();
        if (this.creatureModelCaveSpider == null) {
            this.creatureModelCaveSpider = new MD2Model();
            this.creatureModelCaveSpider.load(this.context.getResources().openRawResource(R.raw.cavespider_model));
        }
        if (this.creatureModelFungalBall == null) {
            this.creatureModelFungalBall = new MD2Model();
            this.creatureModelFungalBall.load(this.context.getResources().openRawResource(R.raw.fungalball_model));
        }
        if (this.creatureModelGiantRat == null) {
            this.creatureModelGiantRat = new MD2Model();
            this.creatureModelGiantRat.load(this.context.getResources().openRawResource(R.raw.giantrat_model));
        }
        if (this.creatureModelGoblin == null) {
            this.creatureModelGoblin = new MD2Model();
            this.creatureModelGoblin.load(this.context.getResources().openRawResource(R.raw.goblin_model));
        }
        if (this.creatureModelHobgoblin == null) {
            this.creatureModelHobgoblin = new MD2Model();
            this.creatureModelHobgoblin.load(this.context.getResources().openRawResource(R.raw.hobgoblin_model));
        }
        if (this.creatureModelMushroomMan == null) {
            this.creatureModelMushroomMan = new MD2Model();
            this.creatureModelMushroomMan.load(this.context.getResources().openRawResource(R.raw.mushroomman_model));
        }
        if (this.creatureModelWorg == null) {
            this.creatureModelWorg = new MD2Model();
            this.creatureModelWorg.load(this.context.getResources().openRawResource(R.raw.worg_model));
        }
        
        // Each placement pass asks the map for its own list of random locations, so creatures,
        // items, props, speeches and traps are drawn independently and can share a tile.
        List<Point> openUpNot = this.dungeonMap.getRandomLocations();
        
        // add creatures
        this.creatures.clear();
        // Weighted pool of creature type ids: types 0 to 3 appear twice and 4, 6 and 10 once, so
        // each of 0 to 3 is drawn with probability 2/11 and the others with 1/11. Adding an id
        // here also needs a matching skin and model from getCreatureSkin and getCreatureModel.
        List<Integer> creatureTypes = new ArrayList<Integer>();
        creatureTypes.add(0);
        creatureTypes.add(0);
        creatureTypes.add(1);
        creatureTypes.add(1);
        creatureTypes.add(2);
        creatureTypes.add(2);
        creatureTypes.add(3);
        creatureTypes.add(3);
        creatureTypes.add(4);
        creatureTypes.add(6);
        creatureTypes.add(10);
        int mapId = 0;
        int creatureNum = 50;
        // Up to 50 regular creatures take the first random locations. Hitting the entrance or exit
        // raises creatureNum by one, so the skipped slot is made up by the next location and the
        // later boss search starts after all slots this loop used.
        for (int i = mapId; i < creatureNum && i < openUpNot.size(); i++) {
            Point p = openUpNot.get(i);
            if ((p.x == this.dungeonMap.getEntranceX() &&
                 p.y == this.dungeonMap.getEntranceY()) ||
                 (p.x == this.dungeonMap.getExitX() &&
                 p.y == this.dungeonMap.getExitY()))
            {
                // don't place creatures at the entrance or exit
                creatureNum++;
                continue;
            }
            // selectedSkill is passed to the factory. Bosses below use selectedSkill plus 2 and
            // then get double hitpoints.
            Creature creature = Creature.createCreature(creatureTypes.get(this.rand.nextInt(creatureTypes.size())), selectedSkill);
            creature.setImage(getCreatureSkin(creature.getCreatureType()));
            creature.setModel(getCreatureModel(creature.getCreatureType()));
            creature.setPosition(p.x, p.y);
            creature.setMapPosition(this.dungeonMap.getMapX(creature.getX()), this.dungeonMap.getMapY(creature.getY()));
            this.creatures.add(creature);
        }
        // now put the boss creatures
        mapId = creatureNum;
        // The boss takes the first location after the slots the regular creature loop went
        // through, skipping entrance and exit. The unconditional break at the end means at most
        // one boss is placed. On levels other than 2, 3 and 4 the loop still runs but adds
        // nothing, and if the location list has no spare slot no boss appears.
        while (mapId < openUpNot.size()) {
            Point bossLoc = openUpNot.get(mapId);
            if ((bossLoc.x == this.dungeonMap.getEntranceX() &&
                    bossLoc.y == this.dungeonMap.getEntranceY()) ||
                    (bossLoc.x == this.dungeonMap.getExitX() &&
                            bossLoc.y == this.dungeonMap.getExitY()))
            {
                // don't place creatures at the entrance or exit
                mapId++;
                continue;
            }
            
            if (dungeonLevel == 2) {
                // Bosses are chosen by the last decimal digit of the seed: digits 5 to 9 give the
                // first boss, 0 to 4 the second. A seed of 1237 gives 7, so the first boss; 1230
                // gives 0, so the second. A negative seed always yields a remainder of 0 or below
                // in Java, so it always picks the second boss.
                if ((this.currentDungeonSeed % 10l) > 4l) {
                    Creature creature = Creature.createCreature(0, selectedSkill+2);
                    creature.setImage(getCreatureSkin(creature.getCreatureType()));
                    creature.setModel(getCreatureModel(creature.getCreatureType()));
                    creature.setPosition(bossLoc.x, bossLoc.y);
                    creature.setMapPosition(this.dungeonMap.getMapX(creature.getX()), this.dungeonMap.getMapY(creature.getY()));
                    creature.setName("Creepy Crawler");
                    creature.setHitpoints(creature.getHitpoints() * 2);
                    this.creatures.add(creature);
                } else {
                    Creature creature = Creature.createCreature(2, selectedSkill+2);
                    creature.setImage(getCreatureSkin(creature.getCreatureType()));
                    creature.setModel(getCreatureModel(creature.getCreatureType()));
                    creature.setPosition(bossLoc.x, bossLoc.y);
                    creature.setMapPosition(this.dungeonMap.getMapX(creature.getX()), this.dungeonMap.getMapY(creature.getY()));
                    creature.setName("Razortooth");
                    creature.setHitpoints(creature.getHitpoints() * 2);
                    this.creatures.add(creature);
                }
            } else if (dungeonLevel == 3) {
                if ((this.currentDungeonSeed % 10l) > 4l) {
                    Creature creature = Creature.createCreature(4, selectedSkill+2);
                    creature.setImage(getCreatureSkin(creature.getCreatureType()));
                    creature.setModel(getCreatureModel(creature.getCreatureType()));
                    creature.setPosition(bossLoc.x, bossLoc.y);
                    creature.setMapPosition(this.dungeonMap.getMapX(creature.getX()), this.dungeonMap.getMapY(creature.getY()));
                    creature.setName("Hobbler");
                    creature.setHitpoints(creature.getHitpoints() * 2);
                    this.creatures.add(creature);                        
                } else {
                    Creature creature = Creature.createCreature(6, selectedSkill+2);
                    creature.setImage(getCreatureSkin(creature.getCreatureType()));
                    creature.setModel(getCreatureModel(creature.getCreatureType()));
                    creature.setPosition(bossLoc.x, bossLoc.y);
                    creature.setMapPosition(this.dungeonMap.getMapX(creature.getX()), this.dungeonMap.getMapY(creature.getY()));
                    creature.setName("Fungi Lord");
                    creature.setHitpoints(creature.getHitpoints() * 2);
                    this.creatures.add(creature);    
                }
            } else if (dungeonLevel == 4) {
                if ((this.currentDungeonSeed % 10l) > 4l) {
                    Creature creature = Creature.createCreature(3, selectedSkill+2);
                    creature.setImage(getCreatureSkin(creature.getCreatureType()));
                    creature.setModel(getCreatureModel(creature.getCreatureType()));
                    creature.setPosition(bossLoc.x, bossLoc.y);
                    creature.setMapPosition(this.dungeonMap.getMapX(creature.getX()), this.dungeonMap.getMapY(creature.getY()));
                    creature.setName("Goblin Chieftan");
                    creature.setHitpoints(creature.getHitpoints() * 2);
                    this.creatures.add(creature);                        
                } else {
                    Creature creature = Creature.createCreature(6, selectedSkill+2);
                    creature.setImage(getCreatureSkin(creature.getCreatureType()));
                    creature.setModel(getCreatureModel(creature.getCreatureType()));
                    creature.setPosition(bossLoc.x, bossLoc.y);
                    creature.setMapPosition(this.dungeonMap.getMapX(creature.getX()), this.dungeonMap.getMapY(creature.getY()));
                    creature.setName("King Sporedon");
                    creature.setHitpoints(creature.getHitpoints() * 2);
                    this.creatures.add(creature);    
                }
            }
            break;
        }
        
        // set merchants
        this.merchants.clear();        
        
        // add items
        List<Point> itemLocations = this.dungeonMap.getRandomLocations();
        this.items.clear();
        int nbrItems = 10;
        for (int i = 0; i < nbrItems && i < itemLocations.size(); i++) {
            Point p = itemLocations.get(i);
            Item item = this.createItemAt(selectedSkill, p.x, p.y);         
            this.items.add(item);   
        }
        
        // add props
        List<Point> propLocations = this.dungeonMap.getRandomLocations();
        this.props.clear();
        int nbrProps = 40;
        for (int i = 0; i < nbrProps && i < propLocations.size(); i++) {
            Point p = propLocations.get(i);
            // The bound is size minus one, so the last prop image, the journal page, is never
            // picked for random scenery; with the 8 prop images this draws indices 0 to 6. The
            // journal image has to stay last in propImages, because the speech section below takes
            // it with size minus one.
            int propImage = rand.nextInt((propImages.size() - 1));
            Prop prop = new Prop();
            prop.setImage(propImages.get(propImage));
            prop.setPosition(p.x, p.y);
            // Each prop is jittered by up to 1.75 map units in x and y around its tile centre,
            // since nextFloat in [0, 1) times 3.5 minus 1.75 falls in [-1.75, 1.75), so props on
            // the grid don't look lined up.
            prop.setMapPosition(this.dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f, this.dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);
            this.props.add(prop);                
        }        
        
        // add doors in the north and south direction
        List<Point> doorLocations = this.dungeonMap.getDoorLocationsNS();
        this.doors.clear();
        int nbrDoors = 100;
        for (int i = 0; i < nbrDoors && i < doorLocations.size(); i++) {
            Point p = doorLocations.get(i);
            Door door = Door.createDoor(Door.DOOR_ORIENTATION_NS);
            int doorImage = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(doorImage));
            door.setPosition(p.x, p.y);
            door.setMapPosition(this.dungeonMap.getMapX(door.getX()), this.dungeonMap.getMapY(door.getY()));
            
            // Doors span from the floor height at their map position to 5 units above it, so they
            // follow uneven cavern floors.
            float minHeight = this.dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            float maxHeight = minHeight + 5.0f;
            // Every fourth door in each direction, indices 0, 4, 8 and so on, is created with 5 as
            // its last property and the rest with 1. Both loops restart i at 0, so the pattern is
            // counted separately for north-south and east-west doors.
            if ((i % 4) == 0) {
                door.setDoorProperties(minHeight, maxHeight, Door.DOOR_STATE_LOCKED);
            } else {
                door.setDoorProperties(minHeight, maxHeight, Door.DOOR_STATE_CLOSED);
            }
            this.doors.add(door);            
        }
        
        // add doors in the east and west direction
        List<Point> doorLocationsEW = this.dungeonMap.getDoorLocationsEW();
        for (int i = 0; i < nbrDoors && i < doorLocationsEW.size(); i++) {
            Point p = doorLocationsEW.get(i);
            Door door = Door.createDoor(Door.DOOR_ORIENTATION_EW);
            int doorImage = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(doorImage));
            door.setPosition(p.x, p.y);
            door.setMapPosition(this.dungeonMap.getMapX(door.getX()), this.dungeonMap.getMapY(door.getY()));
            
            float minHeight = this.dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            float maxHeight = minHeight + 5.0f;
            if ((i % 4) == 0) {
                door.setDoorProperties(minHeight, maxHeight, Door.DOOR_STATE_LOCKED);
            } else {
                door.setDoorProperties(minHeight, maxHeight, Door.DOOR_STATE_CLOSED);
            }
            this.doors.add(door);            
        }
        
        // add speech
        this.dialog = new Dialog();
        List<Point> speechLocations = this.dungeonMap.getRandomLocations();
        int nbrSpeeches = 3;
        for (int i = 0; i < nbrSpeeches && i < speechLocations.size(); i++) {
            Point p = speechLocations.get(i);
            // A speech slot that lands on a door is skipped and not replaced, so that level gets
            // fewer than three journal pages. Since i keeps counting, the skipped index's text is
            // the one lost, not the last one.
            if (this.dungeonMap.isDoorLocationEW(p.x, p.y) || this.dungeonMap.isDoorLocationNS(p.x, p.y)) continue;
            
            // Each level from 2 to 4 has three fixed journal entries tied to the loop index, with
            // speech ids 13 to 21 in order. Other levels get an empty Dialog. Every entry places a
            // journal prop on the same tile as its speech.
            if (dungeonLevel == 2) {
                if (i == 0) {
                    List<String> speech = new ArrayList<String>();
                    speech.add(this.context.getString(R.string.journal_grimloc_1_1));
                    speech.add(this.context.getString(R.string.journal_grimloc_1_2));
                    speech.add(this.context.getString(R.string.journal_grimloc_1_3));
                    speech.add(this.context.getString(R.string.journal_grimloc_1_4));
                    speech.add(this.context.getString(R.string.journal_grimloc_1_5));     
                    
                    this.dialog.addSpeech(13, p.x, p.y, Direction.NONE, speech);
                    
                    // add journal page
                    Prop journal = new Prop();
                    // The journal image is the last entry of propImages, the one loaded from
                    // journal_pages.
                    journal.setImage(propImages.get(propImages.size() - 1));
                    journal.setPosition(p.x, p.y);
                    journal.setMapPosition(this.dungeonMap.getMapX(journal.getX()), this.dungeonMap.getMapY(journal.getY()));
                    this.props.add(journal);
                } else if (i == 1) {
                    List<String> speech = new ArrayList<String>();
                    speech.add(this.context.getString(R.string.journal_grimloc_2_1));
                    speech.add(this.context.getString(R.string.journal_grimloc_2_2));
                    speech.add(this.context.getString(R.string.journal_grimloc_2_3));
                    speech.add(this.context.getString(R.string.journal_grimloc_2_4));
                    speech.add(this.context.getString(R.string.journal_grimloc_2_5));
                    speech.add(this.context.getString(R.string.journal_grimloc_2_6));
    
                    this.dialog.addSpeech(14, p.x, p.y, Direction.NONE, speech);
                    
                    // add journal page
                    Prop journal = new Prop();
                    journal.setImage(propImages.get(propImages.size() - 1));
                    journal.setPosition(p.x, p.y);
                    journal.setMapPosition(this.dungeonMap.getMapX(journal.getX()), this.dungeonMap.getMapY(journal.getY()));
                    this.props.add(journal);
                } else if (i == 2) {
                    List<String> speech = new ArrayList<String>();
                    speech.add(this.context.getString(R.string.journal_grimloc_3_1));
                    speech.add(this.context.getString(R.string.journal_grimloc_3_2));
                    speech.add(this.context.getString(R.string.journal_grimloc_3_3));
                    speech.add(this.context.getString(R.string.journal_grimloc_3_4));
                    speech.add(this.context.getString(R.string.journal_grimloc_3_5));
                    speech.add(this.context.getString(R.string.journal_grimloc_3_6));
                    speech.add(this.context.getString(R.string.journal_grimloc_3_7));
                    speech.add(this.context.getString(R.string.journal_grimloc_3_8));
    
                    this.dialog.addSpeech(15, p.x, p.y, Direction.NONE, speech);
                    
                    // add journal page
                    Prop journal = new Prop();
                    journal.setImage(propImages.get(propImages.size() - 1));
                    journal.setPosition(p.x, p.y);
                    journal.setMapPosition(this.dungeonMap.getMapX(journal.getX()), this.dungeonMap.getMapY(journal.getY()));
                    this.props.add(journal);
                }  
            } else if (dungeonLevel == 3) {
                if (i == 0) {
                    List<String> speech = new ArrayList<String>();
                    speech.add(this.context.getString(R.string.journal_grimloc_4_1));
                    speech.add(this.context.getString(R.string.journal_grimloc_4_2));
                    speech.add(this.context.getString(R.string.journal_grimloc_4_3));
                    speech.add(this.context.getString(R.string.journal_grimloc_4_4));  
                    
                    this.dialog.addSpeech(16, p.x, p.y, Direction.NONE, speech);
                    
                    // add journal page
                    Prop journal = new Prop();
                    journal.setImage(propImages.get(propImages.size() - 1));
                    journal.setPosition(p.x, p.y);
                    journal.setMapPosition(this.dungeonMap.getMapX(journal.getX()), this.dungeonMap.getMapY(journal.getY()));
                    this.props.add(journal);
                } else if (i == 1) {
                    List<String> speech = new ArrayList<String>();
                    speech.add(this.context.getString(R.string.journal_grimloc_5_1));
                    speech.add(this.context.getString(R.string.journal_grimloc_5_2));
                    speech.add(this.context.getString(R.string.journal_grimloc_5_3));
                    speech.add(this.context.getString(R.string.journal_grimloc_5_4));
                    speech.add(this.context.getString(R.string.journal_grimloc_5_5));

                    this.dialog.addSpeech(17, p.x, p.y, Direction.NONE, speech);
                    
                    // add journal page
                    Prop journal = new Prop();
                    journal.setImage(propImages.get(propImages.size() - 1));
                    journal.setPosition(p.x, p.y);
                    journal.setMapPosition(this.dungeonMap.getMapX(journal.getX()), this.dungeonMap.getMapY(journal.getY()));
                    this.props.add(journal);
                } else if (i == 2) {
                    List<String> speech = new ArrayList<String>();
                    speech.add(this.context.getString(R.string.journal_grimloc_6_1));
                    speech.add(this.context.getString(R.string.journal_grimloc_6_2));
                    speech.add(this.context.getString(R.string.journal_grimloc_6_3));
                    speech.add(this.context.getString(R.string.journal_grimloc_6_4));

                    this.dialog.addSpeech(18, p.x, p.y, Direction.NONE, speech);
                    
                    // add journal page
                    Prop journal = new Prop();
                    journal.setImage(propImages.get(propImages.size() - 1));
                    journal.setPosition(p.x, p.y);
                    journal.setMapPosition(this.dungeonMap.getMapX(journal.getX()), this.dungeonMap.getMapY(journal.getY()));
                    this.props.add(journal);
                }     
            } else if (dungeonLevel == 4) {
                if (i == 0) {
                    List<String> speech = new ArrayList<String>();
                    speech.add(this.context.getString(R.string.journal_grimloc_7_1));
                    speech.add(this.context.getString(R.string.journal_grimloc_7_2));
                    speech.add(this.context.getString(R.string.journal_grimloc_7_3));

                    this.dialog.addSpeech(19, p.x, p.y, Direction.NONE, speech);
                    
                    // add journal page
                    Prop journal = new Prop();
                    journal.setImage(propImages.get(propImages.size() - 1));
                    journal.setPosition(p.x, p.y);
                    journal.setMapPosition(this.dungeonMap.getMapX(journal.getX()), this.dungeonMap.getMapY(journal.getY()));
                    this.props.add(journal);
                } else if (i == 1) {
                    List<String> speech = new ArrayList<String>();
                    speech.add(this.context.getString(R.string.journal_grimloc_8_1));
                    speech.add(this.context.getString(R.string.journal_grimloc_8_2));
                    speech.add(this.context.getString(R.string.journal_grimloc_8_3));
                    speech.add(this.context.getString(R.string.journal_grimloc_8_4));

                    this.dialog.addSpeech(20, p.x, p.y, Direction.NONE, speech);
                    
                    // add journal page
                    Prop journal = new Prop();
                    journal.setImage(propImages.get(propImages.size() - 1));
                    journal.setPosition(p.x, p.y);
                    journal.setMapPosition(this.dungeonMap.getMapX(journal.getX()), this.dungeonMap.getMapY(journal.getY()));
                    this.props.add(journal);
                } else if (i == 2) {
                    List<String> speech = new ArrayList<String>();
                    speech.add(this.context.getString(R.string.journal_grimloc_9_1));
                    speech.add(this.context.getString(R.string.journal_grimloc_9_2));
                    speech.add(this.context.getString(R.string.journal_grimloc_9_3));
                    speech.add(this.context.getString(R.string.journal_grimloc_9_4));
                    speech.add(this.context.getString(R.string.journal_grimloc_9_5));
                    speech.add(this.context.getString(R.string.journal_grimloc_9_6));

                    this.dialog.addSpeech(21, p.x, p.y, Direction.NONE, speech);
                    
                    // add journal page
                    Prop journal = new Prop();
                    journal.setImage(propImages.get(propImages.size() - 1));
                    journal.setPosition(p.x, p.y);
                    journal.setMapPosition(this.dungeonMap.getMapX(journal.getX()), this.dungeonMap.getMapY(journal.getY()));
                    this.props.add(journal);
                }     
            }
        }
        
        // clear columns
        this.columns.clear();
        
        // don't add non-playing characters
        this.nonPlayingCharacters.clear();
        
        // add traps
        List<Point> trapLocations = this.dungeonMap.getRandomLocations();
        this.traps.clear();
        int nbrTraps = 10;
        for (int i = 0; i < nbrTraps && i < trapLocations.size(); i++) {
            Point p = trapLocations.get(i);
            
            // make sure traps don't  get placed on doors or portals
            if (Action.isDoorAt(doors, p.x, p.y)) continue;
            if (this.dungeonMap.isPortal(p.x, p.y)) continue;
            
            Trap trap = Trap.createTrap();
            trap.setPosition(p.x, p.y);
            trap.setMapPosition(this.dungeonMap.getMapX(trap.getX()), this.dungeonMap.getMapY(trap.getY()));
            this.traps.add(trap);  
        }
        
        // stop old music
        if ((this.mediaPlayer != null) && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.mediaPlayer.stop();
        }
        this.mediaPlayer = MediaPlayer.create(this.context, R.raw.dccavern);
        this.mediaPlayer.setLooping(true);
        if (this.isMusicPlaying) this.mediaPlayer.start();
        
    }

    /**
     * Builds a temple level: loads textures, generates the map, then fills it with creatures,
     * items, props, doors, journals, columns and traps, and restarts the music. It runs on the GL
     * thread because every texture load needs the gl handle. The creature skins, models and column
     * image are cached across calls, while tile, prop and door textures are reloaded each time.
     */
    private void generateTemple(GL10 gl, int level, int monsterLevel) {
        // load images for the map
        mapImages.clear();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off inScaled keeps decoded bitmaps at their pixel size instead of scaling them
        // to screen density. If the field cannot be set, the default scaling stays and loading
        // carries on.
        try {
            // getField throws NoSuchFieldException
            options.getClass().getField("inScaled").setBoolean(options, false);
        }
        catch (Throwable t) {
            // ignore
        }
        // The tiles are added in a fixed order, so mapImages indices 0 to 6 are the wall tiles, 7
        // is the floor and 8 is the ceiling. The get(n) calls below depend on that order.
        Bitmap img = BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_stairs_up, options);
        mapImages.add(loadTextureFromBitmap(gl, img, true));
        // Each tile is registered with the map right after its texture loads, and all of them are
        // registered before generateTemple runs.
        dungeonMap.addWallTile(mapImages.get(0));
        img = BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_stairs_down, options);
        mapImages.add(loadTextureFromBitmap(gl, img, true));
        dungeonMap.addWallTile(mapImages.get(1));
        img = BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall, options);
        mapImages.add(loadTextureFromBitmap(gl, img, true));
        dungeonMap.addWallTile(mapImages.get(2));
        img = BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall2, options);
        mapImages.add(loadTextureFromBitmap(gl, img, true));
        dungeonMap.addWallTile(mapImages.get(3));
        img = BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall3, options);
        mapImages.add(loadTextureFromBitmap(gl, img, true));
        dungeonMap.addWallTile(mapImages.get(4));
        img = BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall4, options);
        mapImages.add(loadTextureFromBitmap(gl, img, true));
        dungeonMap.addWallTile(mapImages.get(5));
        img = BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall5, options);
        mapImages.add(loadTextureFromBitmap(gl, img, true));
        dungeonMap.addWallTile(mapImages.get(6));
        img = BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_floor, options);
        mapImages.add(loadTextureFromBitmap(gl, img, true));
        dungeonMap.addFloorTile(mapImages.get(7));
        img = BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_ceiling, options);
        mapImages.add(loadTextureFromBitmap(gl, img, true));
        dungeonMap.addCeilingTile(mapImages.get(8));
        // create the map
        dungeonMap.generateTemple();

        // load prop images
        propImages.clear();
        // Order matters here. The last two entries, journal pages and then the tome, are reached
        // by size()-2 and size()-1 and are left out of random prop picks. New random props must be
        // added above the journal images.
        img = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_barrel, options);
        propImages.add(loadTextureFromBitmap(gl, img));
        img = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_pedestal, options);
        propImages.add(loadTextureFromBitmap(gl, img));
        img = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_pedestal_orb, options);
        propImages.add(loadTextureFromBitmap(gl, img));
        img = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_statue, options);
        propImages.add(loadTextureFromBitmap(gl, img));
        img = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_sword, options);
        propImages.add(loadTextureFromBitmap(gl, img));
        img = BitmapFactory.decodeResource(context.getResources(), R.drawable.journal_pages, options);
        propImages.add(loadTextureFromBitmap(gl, img));
        img = BitmapFactory.decodeResource(context.getResources(), R.drawable.journal_tome, options);
        propImages.add(loadTextureFromBitmap(gl, img));

        // images for doors
        doorImages.clear();
        img = BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_door, options);
        doorImages.add(loadTextureFromBitmap(gl, img));

        // sounds for this level
        sounds.clear();
        // The allocation count of 6 matches the six sound loads that follow. Keep the two in step.
        sounds.allocate(6);
        sounds.loadDungeonSounds(context);
        sounds.load(context, 3);
        sounds.load(context, 7);
        sounds.load(context, 14);
        sounds.load(context, 2);
        sounds.load(context, 10);
        sounds.load(context, 16);

        // creatures for this level
        List<Point> spawnPoints = dungeonMap.getRandomLocations();
        creatures.clear();
        // Duplicates act as weights for the random pick. There are 12 entries: types 8 and 12
        // appear three times each (3/12 = 25% each), types 4 and 3 twice each (about 16.7% each),
        // and types 7 and 10 once each (about 8.3% each).
        List<Integer> creatureTypes = new ArrayList<Integer>();
        creatureTypes.add(4);
        creatureTypes.add(4);
        creatureTypes.add(7);
        creatureTypes.add(10);
        creatureTypes.add(3);
        creatureTypes.add(3);
        creatureTypes.add(8);
        creatureTypes.add(8);
        creatureTypes.add(8);
        creatureTypes.add(12);
        creatureTypes.add(12);
        creatureTypes.add(12);
        // A value of -1 means not loaded yet. Once set, the texture id is reused by later temple
        // levels instead of being decoded again.
        if (SKIN_CREATURE_GOBLIN<0) {
            img = BitmapFactory.decodeResource(context.getResources(), R.drawable.goblin_skin, options);
            SKIN_CREATURE_GOBLIN = loadTextureFromBitmap(gl, img);
        }
        if (SKIN_CREATURE_HOBGOBLIN<0) {
            img = BitmapFactory.decodeResource(context.getResources(), R.drawable.hobgoblin_skin, options);
            SKIN_CREATURE_HOBGOBLIN = loadTextureFromBitmap(gl, img);
        }
        if (SKIN_CREATURE_ORC<0) {
            img = BitmapFactory.decodeResource(context.getResources(), R.drawable.orc_skin, options);
            SKIN_CREATURE_ORC = loadTextureFromBitmap(gl, img);
        }
        if (SKIN_CREATURE_SKELETON<0) {
            img = BitmapFactory.decodeResource(context.getResources(), R.drawable.skeleton_skin, options);
            SKIN_CREATURE_SKELETON = loadTextureFromBitmap(gl, img);
        }
        if (SKIN_CREATURE_WORG<0) {
            img = BitmapFactory.decodeResource(context.getResources(), R.drawable.worg_skin, options);
            SKIN_CREATURE_WORG = loadTextureFromBitmap(gl, img);
        }
        if (SKIN_CREATURE_ZOMBIE<0) {
            img = BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie_skin, options);
            SKIN_CREATURE_ZOMBIE = loadTextureFromBitmap(gl, img);
        }
        if (IMAGE_PROP_COLUMN<0) {
            img = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_column, options);
            IMAGE_PROP_COLUMN = loadTextureFromBitmap(gl, img);
        }
        // The models are unloaded first. Each null check below then loads only the models that are
        // still missing.
        unloadModelsForTemple();
        if (creatureModelGoblin == null) {
            creatureModelGoblin = new MD2Model();
            InputStream modelStr = context.getResources().openRawResource(R.raw.goblin_model);
            creatureModelGoblin.load(modelStr);
        }
        if (creatureModelHobgoblin == null) {
            creatureModelHobgoblin = new MD2Model();
            InputStream modelStr = context.getResources().openRawResource(R.raw.hobgoblin_model);
            creatureModelHobgoblin.load(modelStr);
        }
        if (creatureModelOrc == null) {
            creatureModelOrc = new MD2Model();
            InputStream modelStr = context.getResources().openRawResource(R.raw.orc_model);
            creatureModelOrc.load(modelStr);
        }
        if (creatureModelSkeleton == null) {
            creatureModelSkeleton = new MD2Model();
            InputStream modelStr = context.getResources().openRawResource(R.raw.skeleton_model);
            creatureModelSkeleton.load(modelStr);
        }
        if (creatureModelWorg == null) {
            creatureModelWorg = new MD2Model();
            InputStream modelStr = context.getResources().openRawResource(R.raw.worg_model);
            creatureModelWorg.load(modelStr);
        }
        if (creatureModelZombie == null) {
            creatureModelZombie = new MD2Model();
            InputStream modelStr = context.getResources().openRawResource(R.raw.zombie_model);
            creatureModelZombie.load(modelStr);
        }
        // skipped spawn points don't count towards the number of creatures
        int numCreatures = 50;
        // The loop stops at whichever comes first, the creature target or the end of the spawn
        // list. With fewer than 50 points, every usable point gets a creature.
        for (int i=0; i < numCreatures && i < spawnPoints.size(); i++) {
            Point spawnPoint = spawnPoints.get(i);
            // don't place creatures at current entrance or exit
            if ((spawnPoint.x == dungeonMap.getEntranceX() && spawnPoint.y == dungeonMap.getEntranceY()) ||
                (spawnPoint.x == dungeonMap.getExitX() && spawnPoint.y == dungeonMap.getExitY())) {
                // Raising the target for a skipped entrance or exit point keeps skipped points
                // from reducing the creature count. Because of this, i can run past the original
                // 50.
                numCreatures++;
                continue;
            }
            // Creature types come from the weighted list above, using the shared random source.
            Creature newCreature = Creature.createCreature(creatureTypes.get(rand.nextInt(creatureTypes.size())), monsterLevel);
            newCreature.setImage(this.getCreatureSkin(newCreature.getCreatureType()));
            newCreature.setModel(this.getCreatureModel(newCreature.getCreatureType()));
            newCreature.setPosition(spawnPoint.x, spawnPoint.y);
            newCreature.setMapPosition(dungeonMap.getMapX(newCreature.getX()), dungeonMap.getMapY(newCreature.getY()));
            creatures.add(newCreature);
        }
        // if there is a spare spawn point we will add one unique monster
        for (int i=numCreatures; i < spawnPoints.size(); i++) {
            Point spawnPoint = spawnPoints.get(i);
            // don't place creatures at current entrance or exit
            if ((spawnPoint.x == dungeonMap.getEntranceX() && spawnPoint.y == dungeonMap.getEntranceY()) ||
                (spawnPoint.x == dungeonMap.getExitX() && spawnPoint.y == dungeonMap.getExitY())) {
                // An entrance or exit point is skipped, and the next spare point is tried.
                continue;
            }
            // Only levels 6, 8 and 9 have a unique monster. On any other level the loop reaches
            // the break on its first usable point and adds nothing.
            if (level == 6) {
                // The last decimal digit of the seed picks the variant: 5 to 9 gives the first
                // one, 0 to 4 the second. A negative seed gives a remainder of zero or less, so it
                // always takes the second branch.
                if (currentDungeonSeed % 10 > 4) {
                    Creature newCreature = Creature.createCreature(12, monsterLevel+2);
                    newCreature.setImage(this.getCreatureSkin(newCreature.getCreatureType()));
                    newCreature.setModel(this.getCreatureModel(newCreature.getCreatureType()));
                    newCreature.setPosition(spawnPoint.x, spawnPoint.y);
                    newCreature.setMapPosition(dungeonMap.getMapX(newCreature.getX()), dungeonMap.getMapY(newCreature.getY()));
                    newCreature.setName("Shambler");
                    // Unique monsters are created two levels above monsterLevel and then get
                    // double hit points. For example, 40 becomes 80.
                    newCreature.setHitpoints(newCreature.getHitpoints()*2);
                    creatures.add(newCreature);
                } else {
                    Creature newCreature = Creature.createCreature(10, monsterLevel+2);
                    newCreature.setImage(this.getCreatureSkin(newCreature.getCreatureType()));
                    newCreature.setModel(this.getCreatureModel(newCreature.getCreatureType()));
                    newCreature.setPosition(spawnPoint.x, spawnPoint.y);
                    newCreature.setMapPosition(dungeonMap.getMapX(newCreature.getX()), dungeonMap.getMapY(newCreature.getY()));
                    newCreature.setName("Flesh Ripper");
                    newCreature.setHitpoints(newCreature.getHitpoints()*2);
                    creatures.add(newCreature);
                }
            } else if (level == 8) {
                if (currentDungeonSeed % 10 > 4) {
                    Creature newCreature = Creature.createCreature(4, monsterLevel+2);
                    newCreature.setImage(this.getCreatureSkin(newCreature.getCreatureType()));
                    newCreature.setModel(this.getCreatureModel(newCreature.getCreatureType()));
                    newCreature.setPosition(spawnPoint.x, spawnPoint.y);
                    newCreature.setMapPosition(dungeonMap.getMapX(newCreature.getX()), dungeonMap.getMapY(newCreature.getY()));
                    newCreature.setName("Maelgrim");
                    newCreature.setHitpoints(newCreature.getHitpoints()*2);
                    creatures.add(newCreature);
                } else {
                    Creature newCreature = Creature.createCreature(7, monsterLevel+2);
                    newCreature.setImage(this.getCreatureSkin(newCreature.getCreatureType()));
                    newCreature.setModel(this.getCreatureModel(newCreature.getCreatureType()));
                    newCreature.setPosition(spawnPoint.x, spawnPoint.y);
                    newCreature.setMapPosition(dungeonMap.getMapX(newCreature.getX()), dungeonMap.getMapY(newCreature.getY()));
                    newCreature.setName("Orc Berserker");
                    newCreature.setHitpoints(newCreature.getHitpoints()*2);
                    creatures.add(newCreature);
                }
            } else if (level == 9) {
                if (currentDungeonSeed % 10 > 4) {
                    Creature newCreature = Creature.createCreature(10, monsterLevel+2);
                    newCreature.setImage(this.getCreatureSkin(newCreature.getCreatureType()));
                    newCreature.setModel(this.getCreatureModel(newCreature.getCreatureType()));
                    newCreature.setPosition(spawnPoint.x, spawnPoint.y);
                    newCreature.setMapPosition(dungeonMap.getMapX(newCreature.getX()), dungeonMap.getMapY(newCreature.getY()));
                    newCreature.setName("Night Fang");
                    newCreature.setHitpoints(newCreature.getHitpoints()*2);
                    creatures.add(newCreature);
                } else {
                    Creature newCreature = Creature.createCreature(7, monsterLevel+2);
                    newCreature.setImage(this.getCreatureSkin(newCreature.getCreatureType()));
                    newCreature.setModel(this.getCreatureModel(newCreature.getCreatureType()));
                    newCreature.setPosition(spawnPoint.x, spawnPoint.y);
                    newCreature.setMapPosition(dungeonMap.getMapX(newCreature.getX()), dungeonMap.getMapY(newCreature.getY()));
                    newCreature.setName("Grok Skullsmash");
                    newCreature.setHitpoints(newCreature.getHitpoints()*2);
                    creatures.add(newCreature);
                }
            }
            // The break caps this at one unique monster per level.
            break;
        }

        // merchants for this level
        merchants.clear();

        // items for this level
        List<Point> itemPoints = dungeonMap.getRandomLocations();
        items.clear();
        // At most 10 items, fewer if the map has fewer locations.
        for (int i=0; i < 10 && i < itemPoints.size(); i++) {
            Point spawnPoint = itemPoints.get(i);
            items.add(createItemAt(monsterLevel, spawnPoint.x, spawnPoint.y));
        }

        // props for this level
        List<Point> propPoints = dungeonMap.getRandomLocations();
        props.clear();
        for (int i=0; i < 10 && i < propPoints.size(); i++) {
            Point spawnPoint = propPoints.get(i);
            // The bound size()-2 leaves out the two journal images. With 7 prop images this picks
            // an index from 0 to 4.
            int imageIndex = rand.nextInt(propImages.size()-2);
            Prop prop = new Prop();
            prop.setImage(propImages.get(imageIndex));
            prop.setPosition(spawnPoint.x, spawnPoint.y);
            // Each random prop is nudged by up to ±1.75 on each axis (rand.nextFloat()*3.5 ranges
            // over 0 to 3.5, minus 1.75). This keeps props from sitting exactly on the tile
            // centre.
            prop.setMapPosition(dungeonMap.getMapX(prop.getX())+(((rand.nextFloat()*3.5f)-1.75f)), dungeonMap.getMapY(prop.getY())+((rand.nextFloat()*3.5f)-1.75f));
            props.add(prop);
        }

        // doors for this level
        List<Point> doorPoints = dungeonMap.getDoorLocationsNS();
        doors.clear();
        // At most 100 doors per orientation, so up to 200 in total.
        for (int i=0; i < 100 && i < doorPoints.size(); i++) {
            Point doorPoint = doorPoints.get(i);
            Door door = Door.createDoor(Door.DOOR_ORIENTATION_NS);
            int imageIndex = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(imageIndex));
            door.setPosition(doorPoint.x, doorPoint.y);
            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            // The floor height is read at the door's map position, which is set on the line above.
            // The door's open height is the floor, and its closed height is 5 units above it.
            float openZPlacement = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            float closedZPlacement = 5.0f + openZPlacement;
            // every fourth door gets different properties
            if (i % 4 == 0) {
                door.setDoorProperties(openZPlacement, closedZPlacement, Door.DOOR_STATE_LOCKED);
            } else {
                door.setDoorProperties(openZPlacement, closedZPlacement, Door.DOOR_STATE_CLOSED);
            }
            doors.add(door);
        }
        doorPoints = dungeonMap.getDoorLocationsEW();
        for (int i=0; i < 100 && i < doorPoints.size(); i++) {
            Point doorPoint = doorPoints.get(i);
            // Type 1 is used for east-west doors, against type 0 for north-south doors.
            Door door = Door.createDoor(Door.DOOR_ORIENTATION_EW);
            int imageIndex = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(imageIndex));
            door.setPosition(doorPoint.x, doorPoint.y);
            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            float openZPlacement = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            float closedZPlacement = 5.0f + openZPlacement;
            // every fourth door gets different properties
            if (i % 4 == 0) {
                door.setDoorProperties(openZPlacement, closedZPlacement, Door.DOOR_STATE_LOCKED);
            } else {
                door.setDoorProperties(openZPlacement, closedZPlacement, Door.DOOR_STATE_CLOSED);
            }
            doors.add(door);
        }

        // journals for this dungeon level
        dialog = new Dialog();
        List<Point> dialogPoints = dungeonMap.getRandomLocations();
        // Each journal is tied to its index i. If the point at that index is a door, that journal
        // is not placed on this level, and no later point takes its place.
        for (int i=0; i < 3 && i < dialogPoints.size(); i++) {
            Point dialogPoint = dialogPoints.get(i);
            int dialogX = dialogPoint.x;
            int dialogY = dialogPoint.y;
            if (dungeonMap.isDoorLocationEW(dialogX, dialogY) || dungeonMap.isDoorLocationNS(dialogX, dialogY)) {
                continue;
            }
            if (level == 6) {
                if (i == 0) {
                    List<String> speeches = new ArrayList<String>();
                    speeches.add(context.getString(R.string.journal_marius_1_1));
                    speeches.add(context.getString(R.string.journal_marius_1_2));
                    speeches.add(context.getString(R.string.journal_marius_1_3));
                    speeches.add(context.getString(R.string.journal_marius_1_4));
                    speeches.add(context.getString(R.string.journal_marius_1_5));
                    speeches.add(context.getString(R.string.journal_marius_1_6));
                    // The numbers passed to addSpeech differ for every journal, running 22 to 30
                    // across levels 6, 8 and 9.
                    dialog.addSpeech(22, dialogX, dialogY, Direction.NONE, speeches);
                    // prop at (dialogX, dialogY)
                    Prop prop = new Prop();
                    // size()-2 is the journal pages image. The third journal on each level uses
                    // the tome image at size()-1 instead.
                    prop.setImage(propImages.get(propImages.size()-2));
                    prop.setPosition(dialogX, dialogY);
                    prop.setMapPosition(dungeonMap.getMapX(prop.getX()), dungeonMap.getMapY(prop.getY()));
                    props.add(prop);
                } else if (i == 1) {
                    List<String> speeches = new ArrayList<String>();
                    speeches.add(context.getString(R.string.journal_marius_2_1));
                    speeches.add(context.getString(R.string.journal_marius_2_2));
                    speeches.add(context.getString(R.string.journal_marius_2_3));
                    speeches.add(context.getString(R.string.journal_marius_2_4));
                    speeches.add(context.getString(R.string.journal_marius_2_5));
                    dialog.addSpeech(23, dialogX, dialogY, Direction.NONE, speeches);
                    // prop at (dialogX, dialogY)
                    Prop prop = new Prop();
                    prop.setImage(propImages.get(propImages.size()-2));
                    prop.setPosition(dialogX, dialogY);
                    prop.setMapPosition(dungeonMap.getMapX(prop.getX()), dungeonMap.getMapY(prop.getY()));
                    props.add(prop);
                } else if (i == 2) {
                    List<String> speeches = new ArrayList<String>();
                    speeches.add(context.getString(R.string.journal_archelaus_1_1));
                    speeches.add(context.getString(R.string.journal_archelaus_1_2));
                    speeches.add(context.getString(R.string.journal_archelaus_1_3));
                    speeches.add(context.getString(R.string.journal_archelaus_1_4));
                    speeches.add(context.getString(R.string.journal_archelaus_1_5));
                    speeches.add(context.getString(R.string.journal_archelaus_1_6));
                    speeches.add(context.getString(R.string.journal_archelaus_1_7));
                    dialog.addSpeech(28, dialogX, dialogY, Direction.NONE, speeches);
                    // prop at (dialogX, dialogY)
                    Prop prop = new Prop();
                    prop.setImage(propImages.get(propImages.size()-1));
                    prop.setPosition(dialogX, dialogY);
                    prop.setMapPosition(dungeonMap.getMapX(prop.getX()), dungeonMap.getMapY(prop.getY()));
                    props.add(prop);
                }
            } else if (level == 8) {
                if (i == 0) {
                    List<String> speeches = new ArrayList<String>();
                    speeches.add(context.getString(R.string.journal_marius_3_1));
                    speeches.add(context.getString(R.string.journal_marius_3_2));
                    speeches.add(context.getString(R.string.journal_marius_3_3));
                    speeches.add(context.getString(R.string.journal_marius_3_4));
                    speeches.add(context.getString(R.string.journal_marius_3_5));
                    speeches.add(context.getString(R.string.journal_marius_3_6));
                    speeches.add(context.getString(R.string.journal_marius_3_7));
                    speeches.add(context.getString(R.string.journal_marius_3_8));
                    dialog.addSpeech(24, dialogX, dialogY, Direction.NONE, speeches);
                    // prop at (dialogX, dialogY)
                    Prop prop = new Prop();
                    prop.setImage(propImages.get(propImages.size()-2));
                    prop.setPosition(dialogX, dialogY);
                    prop.setMapPosition(dungeonMap.getMapX(prop.getX()), dungeonMap.getMapY(prop.getY()));
                    props.add(prop);
                } else if (i == 1) {
                    List<String> speeches = new ArrayList<String>();
                    speeches.add(context.getString(R.string.journal_marius_4_1));
                    speeches.add(context.getString(R.string.journal_marius_4_2));
                    speeches.add(context.getString(R.string.journal_marius_4_3));
                    speeches.add(context.getString(R.string.journal_marius_4_4));
                    speeches.add(context.getString(R.string.journal_marius_4_5));
                    speeches.add(context.getString(R.string.journal_marius_4_6));
                    speeches.add(context.getString(R.string.journal_marius_4_7));
                    dialog.addSpeech(25, dialogX, dialogY, Direction.NONE, speeches);
                    // prop at (dialogX, dialogY)
                    Prop prop = new Prop();
                    prop.setImage(propImages.get(propImages.size()-2));
                    prop.setPosition(dialogX, dialogY);
                    prop.setMapPosition(dungeonMap.getMapX(prop.getX()), dungeonMap.getMapY(prop.getY()));
                    props.add(prop);
                } else if (i == 2) {
                    List<String> speeches = new ArrayList<String>();
                    speeches.add(context.getString(R.string.journal_archelaus_2_1));
                    speeches.add(context.getString(R.string.journal_archelaus_2_2));
                    speeches.add(context.getString(R.string.journal_archelaus_2_3));
                    speeches.add(context.getString(R.string.journal_archelaus_2_4));
                    speeches.add(context.getString(R.string.journal_archelaus_2_5));
                    speeches.add(context.getString(R.string.journal_archelaus_2_6));
                    speeches.add(context.getString(R.string.journal_archelaus_2_7));
                    dialog.addSpeech(29, dialogX, dialogY, Direction.NONE, speeches);
                    // prop at (dialogX, dialogY)
                    Prop prop = new Prop();
                    prop.setImage(propImages.get(propImages.size()-1));
                    prop.setPosition(dialogX, dialogY);
                    prop.setMapPosition(dungeonMap.getMapX(prop.getX()), dungeonMap.getMapY(prop.getY()));
                    props.add(prop);
                }
            } else if (level == 9) {
                if (i == 0) {
                    List<String> speeches = new ArrayList<String>();
                    speeches.add(context.getString(R.string.journal_marius_5_1));
                    speeches.add(context.getString(R.string.journal_marius_5_2));
                    speeches.add(context.getString(R.string.journal_marius_5_3));
                    speeches.add(context.getString(R.string.journal_marius_5_4));
                    speeches.add(context.getString(R.string.journal_marius_5_5));
                    speeches.add(context.getString(R.string.journal_marius_5_6));
                    dialog.addSpeech(26, dialogX, dialogY, Direction.NONE, speeches);
                    // prop at (dialogX, dialogY)
                    Prop prop = new Prop();
                    prop.setImage(propImages.get(propImages.size()-2));
                    prop.setPosition(dialogX, dialogY);
                    prop.setMapPosition(dungeonMap.getMapX(prop.getX()), dungeonMap.getMapY(prop.getY()));
                    props.add(prop);
                } else if (i == 1) {
                    List<String> speeches = new ArrayList<String>();
                    speeches.add(context.getString(R.string.journal_marius_6_1));
                    speeches.add(context.getString(R.string.journal_marius_6_2));
                    speeches.add(context.getString(R.string.journal_marius_6_3));
                    speeches.add(context.getString(R.string.journal_marius_6_4));
                    speeches.add(context.getString(R.string.journal_marius_6_5));
                    speeches.add(context.getString(R.string.journal_marius_6_6));
                    speeches.add(context.getString(R.string.journal_marius_6_7));
                    dialog.addSpeech(27, dialogX, dialogY, Direction.NONE, speeches);
                    // prop at (dialogX, dialogY)
                    Prop prop = new Prop();
                    prop.setImage(propImages.get(propImages.size()-2));
                    prop.setPosition(dialogX, dialogY);
                    prop.setMapPosition(dungeonMap.getMapX(prop.getX()), dungeonMap.getMapY(prop.getY()));
                    props.add(prop);
                } else if (i == 2) {
                    List<String> speeches = new ArrayList<String>();
                    speeches.add(context.getString(R.string.journal_archelaus_3_1));
                    speeches.add(context.getString(R.string.journal_archelaus_3_2));
                    speeches.add(context.getString(R.string.journal_archelaus_3_3));
                    speeches.add(context.getString(R.string.journal_archelaus_3_4));
                    speeches.add(context.getString(R.string.journal_archelaus_3_5));
                    speeches.add(context.getString(R.string.journal_archelaus_3_6));
                    dialog.addSpeech(30, dialogX, dialogY, Direction.NONE, speeches);
                    // prop at (dialogX, dialogY)
                    Prop prop = new Prop();
                    prop.setImage(propImages.get(propImages.size()-1));
                    prop.setPosition(dialogX, dialogY);
                    prop.setMapPosition(dungeonMap.getMapX(prop.getX()), dungeonMap.getMapY(prop.getY()));
                    props.add(prop);
                }
            }
        }

        // columns
        columns.clear();
        // Every column location gets a column, with no limit.
        List<Point> columnPoints = dungeonMap.getColumnLocations();
        for (int i=0; i < columnPoints.size(); i++) {
            Point columnPoint = columnPoints.get(i);
            Prop column = new Prop();
            // The cached column texture id is loaded once, in the check above.
            column.setImage(IMAGE_PROP_COLUMN);
            column.setPosition(columnPoint.x, columnPoint.y);
            // Columns are shifted by -3.5 on both axes from the tile position returned by the map.
            column.setMapPosition(dungeonMap.getMapX(column.getX())-3.5f, dungeonMap.getMapY(column.getY())-3.5f);
            columns.add(column);
        }

        // non-playing characters and traps for this level
        nonPlayingCharacters.clear();
        // Traps use their own random list. Unlike creatures, a skipped point here reduces the trap
        // count rather than being made up for.
        List<Point> npcPoints = dungeonMap.getRandomLocations();
        traps.clear();
        for (int i=0; i < 10 && i < npcPoints.size(); i++) {
            Point npcPoint = npcPoints.get(i);
            // traps will only be placed where there is neither a door nor a portal on the same location
            if (Action.isDoorAt(doors, npcPoint.x, npcPoint.y) || dungeonMap.isPortal(npcPoint.x, npcPoint.y)) {
                continue;
            }
            Trap npc = Trap.createTrap();
            npc.setPosition(npcPoint.x, npcPoint.y);
            npc.setMapPosition(dungeonMap.getMapX(npc.getX()), dungeonMap.getMapY(npc.getY()));
            traps.add((Trap) npc);
        }

        // The previous level's music is stopped before a new player is created. It is only paused
        // and stopped if it is currently playing.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();
            }
        }
        mediaPlayer = MediaPlayer.create(context, R.raw.dctemple);
        // The temple track loops for as long as the level runs. It starts only if music is
        // switched on, otherwise it stays ready but silent.
        mediaPlayer.setLooping(true);
        if (isMusicPlaying)
            mediaPlayer.start();
    }
	
/**
 * Renderer that builds and holds the crypt level: tile, prop and door textures, creature skins and
 * models, sounds, and every placed creature, item, prop, door, trap and journal page.
 */
	
    /**
     * Rebuilds the crypt level from scratch for the given dungeon and difficulty. Must run on the
     * GL thread, because it uploads textures through gl. Map, prop and door textures are decoded
     * again on every call. Creature skins, the candle texture and creature models are loaded only
     * while their field still holds its unset marker (-1 or null).
     */
    private void generateCrypt(GL10 gl, int dungeonId, int difficultyLevel)
    {
        mapImages.clear();

        //  Create pixel map for stairs up
        BitmapFactory.Options opts = new BitmapFactory.Options();

        try
        {
            // Turning off inScaled keeps the bitmaps at their stored pixel size instead of scaling
            // them to the screen density. It is set through reflection, and any failure is
            // swallowed, so decoding still goes ahead with the default options.
            Field field = opts.getClass().getField("inScaled");
            field.setBoolean(opts, false);
        }
        catch (Throwable e) { }

        Bitmap bp_stairs_up = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_stairs_up, opts);
        int texture_id = loadTextureFromBitmap(gl, bp_stairs_up, true);
        mapImages.add(texture_id);
        // mapImages indices follow the order of the add calls: 0 stairs up, 1 stairs down, 2 to 4
        // walls, 5 floor, 6 ceiling. The wall tiles are registered with dungeonMap in this same
        // order, so reordering these blocks changes which tile each wall slot gets.
        dungeonMap.addWallTile(mapImages.get(0));

        Bitmap bp_stairs_down = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_stairs_down, opts);
        texture_id = loadTextureFromBitmap(gl, bp_stairs_down, true);
        mapImages.add(texture_id);
        dungeonMap.addWallTile(mapImages.get(1));

        Bitmap bp_wall = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_wall, opts);
        texture_id = loadTextureFromBitmap(gl, bp_wall, true);
        mapImages.add(texture_id);
        dungeonMap.addWallTile(mapImages.get(2));

        Bitmap bp_wall2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_wall2, opts);
        texture_id = loadTextureFromBitmap(gl, bp_wall2, true);
        mapImages.add(texture_id);
        dungeonMap.addWallTile(mapImages.get(3));

        Bitmap bp_wall3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_wall3, opts);
        texture_id = loadTextureFromBitmap(gl, bp_wall3, true);
        mapImages.add(texture_id);
        dungeonMap.addWallTile(mapImages.get(4));

        Bitmap bp_floor = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_floor, opts);
        texture_id = loadTextureFromBitmap(gl, bp_floor, true);
        mapImages.add(texture_id);
        dungeonMap.addFloorTile(mapImages.get(5));

        Bitmap bp_ceiling = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_ceiling, opts);
        texture_id = loadTextureFromBitmap(gl, bp_ceiling, true);
        mapImages.add(texture_id);
        dungeonMap.addCeilingTile(mapImages.get(6));

        // The layout is generated only after all wall, floor and ceiling tiles are registered.
        // Every location query below depends on it.
        dungeonMap.generateCrypt();

        propImages.clear();

        Bitmap bp_prop_jar = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_jar, opts);
        texture_id = loadTextureFromBitmap(gl, bp_prop_jar);
        propImages.add(texture_id);

        Bitmap bp_prop_jars = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_jars, opts);
        texture_id = loadTextureFromBitmap(gl, bp_prop_jars);
        propImages.add(texture_id);

        Bitmap bp_prop_skulls1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_skulls1, opts);
        texture_id = loadTextureFromBitmap(gl, bp_prop_skulls1);
        propImages.add(texture_id);

        Bitmap bp_prop_skulls2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_skulls2, opts);
        texture_id = loadTextureFromBitmap(gl, bp_prop_skulls2);
        propImages.add(texture_id);

        Bitmap bp_prop_sword = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_sword, opts);
        texture_id = loadTextureFromBitmap(gl, bp_prop_sword);
        propImages.add(texture_id);

        Bitmap bp_prop_journal = BitmapFactory.decodeResource(context.getResources(), R.drawable.journal_tome, opts);
        texture_id = loadTextureFromBitmap(gl, bp_prop_journal);
        propImages.add(texture_id);

        doorImages.clear();

        Bitmap bp_crypt_door = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_door, opts);
        texture_id = loadTextureFromBitmap(gl, bp_crypt_door);
        doorImages.add(texture_id);

        // Six slots are allocated, matching the six sound ids loaded after the dungeon set.
        int soundPool = 6;
        sounds.clear();
        sounds.allocate(soundPool);
        sounds.loadDungeonSounds(context);
        sounds.load(context, 10);
        sounds.load(context, 16);
        sounds.load(context, 11);
        sounds.load(context, 9);
        sounds.load(context, 13);
        sounds.load(context, 15);

        //  Locations
        List<Point> locations = dungeonMap.getRandomLocations();

        //  Populate monsters and items
        creatures.clear();

        // The list is weighted by repeating entries. Types 8 and 12 each appear twice, so each has
        // a 2/8 chance per creature. Types 0, 2, 9 and 11 each have a 1/8 chance.
        int creatureTypes[] = { 8, 8, 12, 12, 0, 2, 9, 11 };
        List<Integer> creatureTypeList = new ArrayList<Integer>();
        for (int i = 0; i < creatureTypes.length; i++)
        {
            creatureTypeList.add(creatureTypes[i]);
        }

        //  Init creature skins
        if (SKIN_CREATURE_CAVE_SPIDER < 0)
        {
            Bitmap bp_creature_cavespider = BitmapFactory.decodeResource(context.getResources(), R.drawable.cavespider_skin, opts);
            SKIN_CREATURE_CAVE_SPIDER = loadTextureFromBitmap(gl, bp_creature_cavespider);
        }

        if (SKIN_CREATURE_GIANT_RAT < 0)
        {
            Bitmap bp_creature_giantrat = BitmapFactory.decodeResource(context.getResources(), R.drawable.giantrat_skin, opts);
            SKIN_CREATURE_GIANT_RAT = loadTextureFromBitmap(gl, bp_creature_giantrat);
        }

        if (SKIN_CREATURE_SKELETON < 0)
        {
            Bitmap bp_creature_skeleton = BitmapFactory.decodeResource(context.getResources(), R.drawable.skeleton_skin, opts);
            SKIN_CREATURE_SKELETON = loadTextureFromBitmap(gl, bp_creature_skeleton);
        }

        if (SKIN_CREATURE_UNDEAD_MAGE < 0)
        {
            Bitmap bp_creature_undeadmage = BitmapFactory.decodeResource(context.getResources(), R.drawable.undeadmage_skin, opts);
            SKIN_CREATURE_UNDEAD_MAGE = loadTextureFromBitmap(gl, bp_creature_undeadmage);
        }

        if (SKIN_CREATURE_WRAITH < 0)
        {
            Bitmap bp_creature_wraith = BitmapFactory.decodeResource(context.getResources(), R.drawable.wraith_skin, opts);
            SKIN_CREATURE_WRAITH = loadTextureFromBitmap(gl, bp_creature_wraith);
        }

        if (SKIN_CREATURE_ZOMBIE < 0)
        {
            Bitmap bp_creature_zombie = BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie_skin, opts);
            SKIN_CREATURE_ZOMBIE = loadTextureFromBitmap(gl, bp_creature_zombie);
        }

        if (IMAGE_PROP_CANDLE2 < 0) {
            Bitmap bp_candle = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_candle2, opts);
            IMAGE_PROP_CANDLE2 = loadTextureFromBitmap(gl, bp_candle);
        }

        //  Init models
        unloadModelsForCrypt();

        if (creatureModelCaveSpider == null) {
            creatureModelCaveSpider = new MD2Model();
            creatureModelCaveSpider.load(context.getResources().openRawResource(R.raw.cavespider_model));
        }

        if (creatureModelGiantRat == null) {
            creatureModelGiantRat = new MD2Model();
            creatureModelGiantRat.load(context.getResources().openRawResource(R.raw.giantrat_model));
        }

        if (creatureModelSkeleton == null) {
            creatureModelSkeleton = new MD2Model();
            creatureModelSkeleton.load(context.getResources().openRawResource(R.raw.skeleton_model));
        }

        if (creatureModelUndeadMage == null) {
            creatureModelUndeadMage = new MD2Model();
            creatureModelUndeadMage.load(context.getResources().openRawResource(R.raw.undeadmage_model));
        }

        if (creatureModelWraith == null) {
            creatureModelWraith = new MD2Model();
            creatureModelWraith.load(context.getResources().openRawResource(R.raw.wraith_model));
        }

        if (creatureModelZombie == null) {
            creatureModelZombie = new MD2Model();
            creatureModelZombie.load(context.getResources().openRawResource(R.raw.zombie_model));
        }

        //  Populate creatures; entrance and exit squares are skipped and extend the count
        int j = 50;
        for (int i = 0; i < j && i < locations.size(); ++i)
        {
            Point location = locations.get(i);

            if ((location.x == dungeonMap.getEntranceX() && location.y == dungeonMap.getEntranceY()) || (location.x == dungeonMap.getExitX() && location.y == dungeonMap.getExitY()))
            {
                ++j;
            }
            else
            {

                int creatureType = creatureTypeList.get(rand.nextInt(creatureTypeList.size()));

                Creature c = Creature.createCreature(creatureType, difficultyLevel);

                int skin_id = getCreatureSkin(c.getCreatureType());
                MD2Model model = getCreatureModel(c.getCreatureType());
                c.setImage(skin_id);
                c.setModel(model);

                c.setPosition(location.x, location.y);
                c.setMapPosition(dungeonMap.getMapX(c.getX()), dungeonMap.getMapY(c.getY()));

                creatures.add(c);
            }
        }

        //  Set final boss
        for (int i = j; i < locations.size(); ++i)
        {
            Point location = locations.get(i);

            if ((location.x == dungeonMap.getEntranceX() && location.y == dungeonMap.getEntranceY()) || (location.x == dungeonMap.getExitX() && location.y == dungeonMap.getExitY()))
            {
                continue;
            }
            else
            {
                if (dungeonId == 11)
                {
                    // The last decimal digit of the seed picks the boss: remainders 5 to 9 take
                    // the first branch. A negative seed gives a remainder of zero or less in Java,
                    // so it always takes the second branch.
                    if (currentDungeonSeed % 10 > 4)
                    {
                        Creature creature = Creature.createCreature(8, difficultyLevel + 2);
                        int image_id = getCreatureSkin(creature.getCreatureType());
                        MD2Model model = getCreatureModel(creature.getCreatureType());
                        creature.setImage(image_id);
                        creature.setModel(model);
                        creature.setPosition(location.x, location.y);
                        creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
                        creature.setName("Cold Bones");
                        // Bosses are created two difficulty levels higher and then get double the
                        // hit points that creation gave them.
                        creature.setHitpoints(2 * creature.getHitpoints());
                        creatures.add(creature);
                    }
                    else
                    {
                        Creature creature = Creature.createCreature(11, difficultyLevel + 2);
                        int image_id = getCreatureSkin(creature.getCreatureType());
                        MD2Model model = getCreatureModel(creature.getCreatureType());
                        creature.setImage(image_id);
                        creature.setModel(model);
                        creature.setPosition(location.x, location.y);
                        creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
                        creature.setName("Shadow Man");
                        creature.setHitpoints(2 * creature.getHitpoints());
                        creatures.add(creature);
                    }
                }
                else if (dungeonId == 12)
                {
                    if (currentDungeonSeed % 10 > 4)
                    {
                        Creature creature = Creature.createCreature(8, difficultyLevel + 2);
                        int image_id = getCreatureSkin(creature.getCreatureType());
                        MD2Model model = getCreatureModel(creature.getCreatureType());
                        creature.setImage(image_id);
                        creature.setModel(model);
                        creature.setPosition(location.x, location.y);
                        creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
                        creature.setName("Plaguebone");
                        creature.setHitpoints(2 * creature.getHitpoints());
                        creatures.add(creature);
                    }
                    else
                    {
                        Creature creature = Creature.createCreature(12, difficultyLevel + 2);
                        int image_id = getCreatureSkin(creature.getCreatureType());
                        MD2Model model = getCreatureModel(creature.getCreatureType());
                        creature.setImage(image_id);
                        creature.setModel(model);
                        creature.setPosition(location.x, location.y);
                        creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
                        creature.setName("Bile Gut");
                        creature.setHitpoints(2 * creature.getHitpoints());
                        creatures.add(creature);
                    }
                }
                else if (dungeonId == 13)
                {
                    if (currentDungeonSeed % 10 > 4)
                    {
                        Creature creature = Creature.createCreature(9, difficultyLevel + 2);
                        int image_id = getCreatureSkin(creature.getCreatureType());
                        MD2Model model = getCreatureModel(creature.getCreatureType());
                        creature.setImage(image_id);
                        creature.setModel(model);
                        creature.setPosition(location.x, location.y);
                        creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
                        creature.setName("The Necromancer");
                        creature.setHitpoints(2 * creature.getHitpoints());
                        creatures.add(creature);
                    }
                    else
                    {
                        Creature creature = Creature.createCreature(12, difficultyLevel + 2);
                        int image_id = getCreatureSkin(creature.getCreatureType());
                        MD2Model model = getCreatureModel(creature.getCreatureType());
                        creature.setImage(image_id);
                        creature.setModel(model);
                        creature.setPosition(location.x, location.y);
                        creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
                        creature.setName("Ancient Zombie");
                        creature.setHitpoints(2 * creature.getHitpoints());
                        creatures.add(creature);
                    }
                }

                break;
            }
        }

        //  Add merchants
        merchants.clear();

        //  Populate items
        List<Point> locations2 = dungeonMap.getRandomLocations();

        items.clear();
        // Takes up to 10 locations from a fresh random list. The entrance and exit are not
        // excluded here.
        for (int i = 0; i < 10 && i < locations2.size(); ++i)
        {
            Point location = locations2.get(i);

            Item item = createItemAt(difficultyLevel, location.x, location.y);

            items.add(item);
        }

        //  Populate props (the journal tome, last in the list, is left out)
        List<Point> propLocations = dungeonMap.getRandomLocations();

        props.clear();

        final int PROPS = 10;
        for (int i = 0; i < PROPS && i < propLocations.size(); ++i)
        {
            Point location = propLocations.get(i);

            // size() - 1 leaves out the last entry, the journal tome. With six prop images this
            // picks from indices 0 to 4. At least two prop images must be loaded, because
            // nextInt(0) throws.
            int nextImage = rand.nextInt((propImages.size() - 1));

            Prop prop = new Prop();
            prop.setImage(propImages.get(nextImage));
            prop.setPosition(location.x, location.y);
            // Each coordinate is jittered by a value in [-1.75, 1.75), since nextFloat() * 3.5
            // lies in [0, 3.5).
            prop.setMapPosition(dungeonMap.getMapX(prop.getX()) + (rand.nextFloat() * 3.5f) - 1.75f, dungeonMap.getMapY(prop.getY()) + (rand.nextFloat() * 3.5f) - 1.75f);

            props.add(prop);
        }

        //  North/south doors
        List<Point> locations3 = dungeonMap.getDoorLocationsNS();

        final int MAX_LOCATIONS = 100;
        doors.clear();
        // Each orientation is capped at 100 doors, so up to 200 doors in total.
        for (int i = 0; i < MAX_LOCATIONS && i < locations3.size(); ++i)
        {
            Point location = locations3.get(i);

            Door door = Door.createDoor(Door.DOOR_ORIENTATION_NS);

            // Only one door texture is loaded, so this always picks index 0. The random draw still
            // advances rand.
            int nextImage = rand.nextInt(doorImages.size());

            door.setImage(doorImages.get(nextImage));
            door.setPosition(location.x, location.y);

            // The door is added before its map position is set. The list holds the same object, so
            // the later setters still apply to it.
            doors.add(door);

            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            float floor = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            // Doors are 5 units tall, measured from the floor height at their own map position.
            float ceiling = floor + 5.0f;
            // Every fourth door (indices 0, 4, 8, ...) gets 5, the rest get 1. The count restarts
            // for the east/west list.
            if (i % 4 == 0)
            {
                door.setDoorProperties(floor, ceiling, Door.DOOR_STATE_LOCKED);
            }
            else
            {
                door.setDoorProperties(floor, ceiling, Door.DOOR_STATE_CLOSED);
            }
        }

        //  East/west doors
        List<Point> locations4 = dungeonMap.getDoorLocationsEW();

        // East/west doors go into the same doors list after the north/south ones, sharing its
        // limit of 100 per orientation.
        for (int i = 0; i < MAX_LOCATIONS && i < locations4.size(); ++i)
        {
            Point location = locations4.get(i);

            Door door = Door.createDoor(Door.DOOR_ORIENTATION_EW);

            int nextImage = rand.nextInt(doorImages.size());

            door.setImage(doorImages.get(nextImage));
            door.setPosition(location.x, location.y);

            doors.add(door);

            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            float floor = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            float ceiling = floor + 5.0f;
            if (i % 4 == 0)
            {
                door.setDoorProperties(floor, ceiling, Door.DOOR_STATE_LOCKED);
            }
            else
            {
                door.setDoorProperties(floor, ceiling, Door.DOOR_STATE_CLOSED);
            }
        }

        // A new Dialog replaces any speeches from the previous level. It must exist before the
        // journal pages are added.
        dialog = new Dialog();

        //  Place journal pages; a page whose location holds a door is skipped
        List<Point> journalLocations = dungeonMap.getRandomLocations();

        // A page whose location holds a door is skipped and not replaced, so a level can hold
        // fewer than three pages. The index i still decides which page text is used.
        for (int i = 0; i < 3 && i < journalLocations.size(); ++i)
        {
            Point location = journalLocations.get(i);

            if (dungeonMap.isDoorLocationEW(location.x, location.y) || dungeonMap.isDoorLocationNS(location.x, location.y))
            {
                continue;
            }

            if (dungeonId == 11)
            {
                if (i == 0)
                {
                    List<String> p1 = new ArrayList<String>();
                    p1.add(context.getString(R.string.journal_archelaus_4_1));
                    p1.add(context.getString(R.string.journal_archelaus_4_2));
                    p1.add(context.getString(R.string.journal_archelaus_4_3));
                    p1.add(context.getString(R.string.journal_archelaus_4_4));
                    p1.add(context.getString(R.string.journal_archelaus_4_5));
                    p1.add(context.getString(R.string.journal_archelaus_4_6));
                    p1.add(context.getString(R.string.journal_archelaus_4_7));

                    // Speech ids run from 31 to 39: three per dungeon (11, 12, 13), one for each
                    // page index.
                    dialog.addSpeech(31, location.x, location.y, Direction.NONE, p1);
                    Prop prop = new Prop();
                    // The tome texture is the last prop image, so it must stay last in propImages.
                    prop.setImage(propImages.get(propImages.size() - 1));  //  Journal tome prop
                    prop.setPosition(location.x, location.y);
                    prop.setMapPosition(dungeonMap.getMapX(prop.getX()), dungeonMap.getMapY(prop.getY()));
                    props.add(prop);
                }
                else if (i == 1)
                {
                    List<String> p2 = new ArrayList<String>();
                    p2.add(context.getString(R.string.journal_archelaus_5_1));
                    p2.add(context.getString(R.string.journal_archelaus_5_2));
                    p2.add(context.getString(R.string.journal_archelaus_5_3));
                    p2.add(context.getString(R.string.journal_archelaus_5_4));
                    p2.add(context.getString(R.string.journal_archelaus_5_5));
                    p2.add(context.getString(R.string.journal_archelaus_5_6));
                    p2.add(context.getString(R.string.journal_archelaus_5_7));

                    dialog.addSpeech(32, location.x, location.y, Direction.NONE, p2);
                    Prop prop = new Prop();
                    prop.setImage(propImages.get(propImages.size() - 1));  //  Journal tome prop
                    prop.setPosition(location.x, location.y);
                    prop.setMapPosition(dungeonMap.getMapX(prop.getX()), dungeonMap.getMapY(prop.getY()));
                    props.add(prop);
                }
                else if (i == 2)
                {
                    List<String> p3 = new ArrayList<String>();
                    p3.add(context.getString(R.string.journal_archelaus_6_1));
                    p3.add(context.getString(R.string.journal_archelaus_6_2));
                    p3.add(context.getString(R.string.journal_archelaus_6_3));
                    p3.add(context.getString(R.string.journal_archelaus_6_4));
                    p3.add(context.getString(R.string.journal_archelaus_6_5));
                    p3.add(context.getString(R.string.journal_archelaus_6_6));
                    p3.add(context.getString(R.string.journal_archelaus_6_7));

                    dialog.addSpeech(33, location.x, location.y, Direction.NONE, p3);
                    Prop prop = new Prop();
                    prop.setImage(propImages.get(propImages.size() - 1));  //  Journal tome prop
                    prop.setPosition(location.x, location.y);
                    prop.setMapPosition(dungeonMap.getMapX(prop.getX()), dungeonMap.getMapY(prop.getY()));
                    props.add(prop);
                }
            }
            else if (dungeonId == 12)
            {
                if (i == 0)
                {
                    List<String> p4 = new ArrayList<String>();
                    p4.add(context.getString(R.string.journal_archelaus_7_1));
                    p4.add(context.getString(R.string.journal_archelaus_7_2));
                    p4.add(context.getString(R.string.journal_archelaus_7_3));
                    p4.add(context.getString(R.string.journal_archelaus_7_4));
                    p4.add(context.getString(R.string.journal_archelaus_7_5));
                    p4.add(context.getString(R.string.journal_archelaus_7_6));
                    p4.add(context.getString(R.string.journal_archelaus_7_7));
                    p4.add(context.getString(R.string.journal_archelaus_7_8));

                    dialog.addSpeech(34, location.x, location.y, Direction.NONE, p4);
                    Prop prop = new Prop();
                    prop.setImage(propImages.get(propImages.size() - 1));  //  Journal tome prop
                    prop.setPosition(location.x, location.y);
                    prop.setMapPosition(dungeonMap.getMapX(prop.getX()), dungeonMap.getMapY(prop.getY()));
                    props.add(prop);
                }
                else if (i == 1)
                {
                    List<String> p5 = new ArrayList<String>();
                    p5.add(context.getString(R.string.journal_archelaus_8_1));
                    p5.add(context.getString(R.string.journal_archelaus_8_2));
                    p5.add(context.getString(R.string.journal_archelaus_8_3));
                    p5.add(context.getString(R.string.journal_archelaus_8_4));
                    p5.add(context.getString(R.string.journal_archelaus_8_5));

                    dialog.addSpeech(35, location.x, location.y, Direction.NONE, p5);
                    Prop prop = new Prop();
                    prop.setImage(propImages.get(propImages.size() - 1));  //  Journal tome prop
                    prop.setPosition(location.x, location.y);
                    prop.setMapPosition(dungeonMap.getMapX(prop.getX()), dungeonMap.getMapY(prop.getY()));
                    props.add(prop);
                }
                else if (i == 2)
                {
                    List<String> p6 = new ArrayList<String>();
                    p6.add(context.getString(R.string.journal_archelaus_9_1));
                    p6.add(context.getString(R.string.journal_archelaus_9_2));
                    p6.add(context.getString(R.string.journal_archelaus_9_3));
                    p6.add(context.getString(R.string.journal_archelaus_9_4));
                    p6.add(context.getString(R.string.journal_archelaus_9_5));
                    p6.add(context.getString(R.string.journal_archelaus_9_6));
                    p6.add(context.getString(R.string.journal_archelaus_9_7));
                    p6.add(context.getString(R.string.journal_archelaus_9_8));

                    dialog.addSpeech(36, location.x, location.y, Direction.NONE, p6);
                    Prop prop = new Prop();
                    prop.setImage(propImages.get(propImages.size() - 1));  //  Journal tome prop
                    prop.setPosition(location.x, location.y);
                    prop.setMapPosition(dungeonMap.getMapX(prop.getX()), dungeonMap.getMapY(prop.getY()));
                    props.add(prop);
                }
            }
            else if (dungeonId == 13)
            {
                if (i == 0)
                {
                    List<String> p7 = new ArrayList<String>();
                    p7.add(context.getString(R.string.journal_archelaus_10_1));
                    p7.add(context.getString(R.string.journal_archelaus_10_2));
                    p7.add(context.getString(R.string.journal_archelaus_10_3));
                    p7.add(context.getString(R.string.journal_archelaus_10_4));
                    p7.add(context.getString(R.string.journal_archelaus_10_5));
                    p7.add(context.getString(R.string.journal_archelaus_10_6));
                    p7.add(context.getString(R.string.journal_archelaus_10_7));

                    dialog.addSpeech(37, location.x, location.y, Direction.NONE, p7);
                    Prop prop = new Prop();
                    prop.setImage(propImages.get(propImages.size() - 1));  //  Journal tome prop
                    prop.setPosition(location.x, location.y);
                    prop.setMapPosition(dungeonMap.getMapX(prop.getX()), dungeonMap.getMapY(prop.getY()));
                    props.add(prop);
                }
                else if (i == 1)
                {
                    List<String> p8 = new ArrayList<String>();
                    p8.add(context.getString(R.string.journal_archelaus_11_1));
                    p8.add(context.getString(R.string.journal_archelaus_11_2));
                    p8.add(context.getString(R.string.journal_archelaus_11_3));
                    p8.add(context.getString(R.string.journal_archelaus_11_4));
                    p8.add(context.getString(R.string.journal_archelaus_11_5));
                    p8.add(context.getString(R.string.journal_archelaus_11_6));
                    p8.add(context.getString(R.string.journal_archelaus_11_7));
                    p8.add(context.getString(R.string.journal_archelaus_11_8));
                    p8.add(context.getString(R.string.journal_archelaus_11_9));

                    dialog.addSpeech(38, location.x, location.y, Direction.NONE, p8);
                    Prop prop = new Prop();
                    prop.setImage(propImages.get(propImages.size() - 1));  //  Journal tome prop
                    prop.setPosition(location.x, location.y);
                    prop.setMapPosition(dungeonMap.getMapX(prop.getX()), dungeonMap.getMapY(prop.getY()));
                    props.add(prop);
                }
                else if (i == 2)
                {
                    List<String> p9 = new ArrayList<String>();
                    p9.add(context.getString(R.string.journal_archelaus_12_1));
                    p9.add(context.getString(R.string.journal_archelaus_12_2));
                    p9.add(context.getString(R.string.journal_archelaus_12_3));
                    p9.add(context.getString(R.string.journal_archelaus_12_4));
                    p9.add(context.getString(R.string.journal_archelaus_12_5));
                    p9.add(context.getString(R.string.journal_archelaus_12_6));
                    p9.add(context.getString(R.string.journal_archelaus_12_7));
                    p9.add(context.getString(R.string.journal_archelaus_12_8));
                    p9.add(context.getString(R.string.journal_archelaus_12_9));

                    dialog.addSpeech(39, location.x, location.y, Direction.NONE, p9);
                    Prop prop = new Prop();
                    prop.setImage(propImages.get(propImages.size() - 1));  //  Journal tome prop
                    prop.setPosition(location.x, location.y);
                    prop.setMapPosition(dungeonMap.getMapX(prop.getX()), dungeonMap.getMapY(prop.getY()));
                    props.add(prop);
                }
            }
        }

        //  Place candle columns
        columns.clear();
        List<Point> locations5 = dungeonMap.getRandomColumnLocations();

        // Only the first half of the column locations gets a candle. With an odd count, integer
        // division rounds down, so 7 locations give 3 columns.
        for (int i = 0; i < locations5.size() / 2; ++i)
        {
            Point loc = locations5.get(i);

            Prop column = new Prop();
            column.setImage(IMAGE_PROP_CANDLE2);
            column.setPosition(loc.x, loc.y);
            // Columns are shifted by -3.5 on both axes from the tile's map position.
            column.setMapPosition(dungeonMap.getMapX(column.getX()) - 3.5f, dungeonMap.getMapY(column.getY()) - 3.5f);
            columns.add(column);
        }

        // No non-playing characters are added in the crypt.
        nonPlayingCharacters.clear();

        //  Add traps
        List<Point> trapLocations = dungeonMap.getRandomLocations();

        traps.clear();
        for (int i = 0; i < 10 && i < trapLocations.size(); ++i)
        {
            Point trapLocation = trapLocations.get(i);
            // Traps check the doors list, so this step must come after door placement. A trap
            // location that holds a door or a portal is skipped and not replaced, so fewer than 10
            // traps are possible.
            if (!Action.isDoorAt(doors, trapLocation.x, trapLocation.y))
            {
                if (!dungeonMap.isPortal(trapLocation.x, trapLocation.y))
                {
                    Trap trap = Trap.createTrap();
                    trap.setPosition(trapLocation.x, trapLocation.y);
                    trap.setMapPosition(dungeonMap.getMapX(trap.getX()), dungeonMap.getMapY(trap.getY()));
                    traps.add(trap);
                }
            }
        }

        //  Start music
        if (mediaPlayer != null && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }

        // The player is always created and set to loop, even when music is off. isMusicPlaying
        // only decides whether it starts now.
        mediaPlayer = MediaPlayer.create(context, R.raw.dccrypt);
        mediaPlayer.setLooping(true);
        if (isMusicPlaying)
        {
            mediaPlayer.start();
        }
    }

    private void generateTeleportMaze(GL10 gl, int level, int levelInc) {
        mapImages.clear();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off inScaled stops BitmapFactory from rescaling to the screen density, so
        // textures keep their pixel size. If the field is missing or inaccessible, the failure is
        // ignored and the default scaling applies.
        try {
            Field field = options.getClass().getField("inScaled");
            field.setBoolean(options, false);
        } catch (Throwable ignored) {}
        // The order of the adds matters: each tile is registered with mapImages.get(n) right after
        // its add, so n must equal the index just appended. That gives stairs at 0 and 1, walls at
        // 2 to 6, floor at 7 and ceiling at 8. mapImages is cleared first so these indices start
        // at 0.
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_stairs_up, options), true));
        dungeonMap.addWallTile(mapImages.get(0));
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_stairs_down, options), true));
        dungeonMap.addWallTile(mapImages.get(1));
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_wall2, options), true));
        dungeonMap.addWallTile(mapImages.get(2));            // add the wall tiles
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_wall1, options), true));
        dungeonMap.addWallTile(mapImages.get(3));            // add the wall tiles
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_wall3, options), true));
        dungeonMap.addWallTile(mapImages.get(4));            // add the wall tiles
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_wall4, options), true));
        dungeonMap.addWallTile(mapImages.get(5));            // add the wall tiles
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_wall5, options), true));
        dungeonMap.addWallTile(mapImages.get(6));            // add the wall tiles
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_floor, options), true));
        dungeonMap.addFloorTile(mapImages.get(7));
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_ceiling, options), true));
        dungeonMap.addCeilingTile(mapImages.get(8));
        loadGodRealmSkyboxTextures(gl);
        // The maze is generated after all tiles are registered, and before any getRandomLocations
        // call below.
        dungeonMap.generateTeleportMaze();

        propImages.clear();
        doorImages.clear();
        // Sounds are cleared before allocating, so sounds from the previous level do not stay
        // loaded.
        sounds.clear();
        sounds.allocate(6);
        sounds.loadDungeonSounds(context);
        sounds.load(context, 31);
        sounds.load(context, 32);
        sounds.load(context, 33);
        sounds.load(context, 34);
        sounds.load(context, 35);
        sounds.load(context, 36);

        // create random creatures
        List<Point> creatureLocations = dungeonMap.getRandomLocations();
        creatures.clear();
        // Weighted pick list for regular creatures. 13 and 16 appear twice, so each has a 2 in 8
        // chance, and 14, 15, 17 and 18 have 1 in 8 each.
        List<Integer> centaur = new ArrayList<Integer>();
        centaur.add(13);
        centaur.add(13);
        centaur.add(14);
        centaur.add(16);
        centaur.add(16);
        centaur.add(15);
        centaur.add(17);
        centaur.add(18);
        // A skin id below 0 means not yet loaded. Skins are loaded once and kept across later
        // calls.
        if (SKIN_CREATURE_CENTAUR < 0)
            SKIN_CREATURE_CENTAUR = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.centaur_skin, options));
        if (SKIN_CREATURE_CYCLOPS < 0)
            SKIN_CREATURE_CYCLOPS = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cyclops_skin, options));
        if (SKIN_CREATURE_GORGON < 0)
            SKIN_CREATURE_GORGON = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.medusa_skin, options));
        if (SKIN_CREATURE_HYDRA < 0)
            SKIN_CREATURE_HYDRA = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.hydra_skin, options));
        if (SKIN_CREATURE_MINOTAUR < 0)
            SKIN_CREATURE_MINOTAUR = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.minotaur_skin, options));
        if (SKIN_CREATURE_PHOENIX < 0)
            SKIN_CREATURE_PHOENIX = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.phoenix_skin, options));
        unloadModelsForGodRealm();
        // Models are created and loaded only when their field is null.
        if (creatureModelCentaur == null) {
            creatureModelCentaur = new MD2Model();
            creatureModelCentaur.load(this.context.getResources().openRawResource(R.raw.centaur_model));
        }
        if (creatureModelCyclops == null) {
            creatureModelCyclops = new MD2Model();
            creatureModelCyclops.load(this.context.getResources().openRawResource(R.raw.cyclops_model));
        }
        if (creatureModelGorgon == null) {
            creatureModelGorgon = new MD2Model();
            creatureModelGorgon.load(this.context.getResources().openRawResource(R.raw.medusa_model));
        }
        if (creatureModelHydra == null) {
            creatureModelHydra = new MD2Model();
            creatureModelHydra.load(this.context.getResources().openRawResource(R.raw.hydra_model));
        }
        if (creatureModelMinotaur == null) {
            creatureModelMinotaur = new MD2Model();
            creatureModelMinotaur.load(this.context.getResources().openRawResource(R.raw.minotaur_model));
        }
        if (creatureModelPhoenix == null) {
            creatureModelPhoenix = new MD2Model();
            creatureModelPhoenix.load(this.context.getResources().openRawResource(R.raw.phoenix_model));
        }
        int maxCreatures = 50;
        // Each location skipped for the entrance, exit or a portal raises the limit by one, so up
        // to 50 creatures are still placed as long as locations remain. The final value also marks
        // where the boss search starts.
        for (int i = 0; i < maxCreatures && i < creatureLocations.size(); i++) {
            Point creatureLocation = creatureLocations.get(i);
            // Creatures are never placed on the entrance, the exit or a portal.
            if ((creatureLocation.x == dungeonMap.getEntranceX() && creatureLocation.y == dungeonMap.getEntranceY()) ||
                    (creatureLocation.x == dungeonMap.getExitX() && creatureLocation.y == dungeonMap.getExitY()) ||
                    dungeonMap.isPortal(creatureLocation.x, creatureLocation.y)) {
                maxCreatures++;
                continue;
            }
            // The type is drawn uniformly from the weighted list above, so duplicated entries
            // appear more often.
            Creature creature = Creature.createCreature(centaur.get(rand.nextInt(centaur.size())), levelInc);
            // The skin and model are looked up by the creature's type, so every type in the pick
            // list needs a matching skin and model loaded above.
            creature.setImage(getCreatureSkin(creature.getCreatureType()));
            creature.setModel(getCreatureModel(creature.getCreatureType()));
            creature.setPosition(creatureLocation.x, creatureLocation.y);
            // The stored position is the location as given. The map position is converted through
            // dungeonMap.
            creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
            creatures.add(creature);
        }
        // place the boss of this level at the first free location after the regular creatures
        while (maxCreatures < creatureLocations.size()) {
            Point creatureLocation = creatureLocations.get(maxCreatures);
            if ((creatureLocation.x == dungeonMap.getEntranceX() && creatureLocation.y == dungeonMap.getEntranceY()) ||
                    (creatureLocation.x == dungeonMap.getExitX() && creatureLocation.y == dungeonMap.getExitY()) ||
                    dungeonMap.isPortal(creatureLocation.x, creatureLocation.y)) {
                maxCreatures++;
                continue;
            }
            if (level == 16) {
                // The seed picks one of two bosses per level. A last decimal digit of 5 to 9
                // selects the first branch. 0 to 4, or any negative seed (Java's % keeps the
                // sign), selects the second.
                if ((currentDungeonSeed % 10) > 4) {
                    // Bosses are created two steps above levelInc and then get doubled hitpoints.
                    // A base of 40 becomes 80.
                    Creature creature = Creature.createCreature(16, levelInc + 2);
                    creature.setImage(getCreatureSkin(creature.getCreatureType()));
                    creature.setModel(getCreatureModel(creature.getCreatureType()));
                    creature.setPosition(creatureLocation.x, creatureLocation.y);
                    creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
                    creature.setName("Scylla");
                    creature.setHitpoints(creature.getHitpoints() * 2);
                    creatures.add(creature);
                } else {
                    Creature creature = Creature.createCreature(15, levelInc + 2);
                    creature.setImage(getCreatureSkin(creature.getCreatureType()));
                    creature.setModel(getCreatureModel(creature.getCreatureType()));
                    creature.setPosition(creatureLocation.x, creatureLocation.y);
                    creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
                    creature.setName("Mother Hydra");
                    creature.setHitpoints(creature.getHitpoints() * 2);
                    creatures.add(creature);
                }
            } else if (level == 17) {
                if ((currentDungeonSeed % 10) > 4) {
                    Creature creature = Creature.createCreature(18, levelInc + 2);
                    creature.setImage(getCreatureSkin(creature.getCreatureType()));
                    creature.setModel(getCreatureModel(creature.getCreatureType()));
                    creature.setPosition(creatureLocation.x, creatureLocation.y);
                    creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
                    creature.setName("Firebird");
                    creature.setHitpoints(creature.getHitpoints() * 2);
                    creatures.add(creature);
                } else {
                    Creature creature = Creature.createCreature(13, levelInc + 2);
                    creature.setImage(getCreatureSkin(creature.getCreatureType()));
                    creature.setModel(getCreatureModel(creature.getCreatureType()));
                    creature.setPosition(creatureLocation.x, creatureLocation.y);
                    creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
                    creature.setName("Centaurus");
                    creature.setHitpoints(creature.getHitpoints() * 2);
                    creatures.add(creature);
                }
            } else if (level == 18) {
                if ((currentDungeonSeed % 10) > 4) {
                    Creature creature = Creature.createCreature(17, levelInc + 2);
                    creature.setImage(getCreatureSkin(creature.getCreatureType()));
                    creature.setModel(getCreatureModel(creature.getCreatureType()));
                    creature.setPosition(creatureLocation.x, creatureLocation.y);
                    creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
                    creature.setName("King Minos");
                    creature.setHitpoints(creature.getHitpoints() * 2);
                    creatures.add(creature);
                } else {
                    Creature creature = Creature.createCreature(14, levelInc + 2);
                    creature.setImage(getCreatureSkin(creature.getCreatureType()));
                    creature.setModel(getCreatureModel(creature.getCreatureType()));
                    creature.setPosition(creatureLocation.x, creatureLocation.y);
                    creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
                    creature.setName("Polyphemus");
                    creature.setHitpoints(creature.getHitpoints() * 2);
                    creatures.add(creature);
                }
            }
            break;
        }

        // no merchants in godrealm
        merchants.clear();
        // create items
        List<Point> itemLocations = dungeonMap.getRandomLocations();
        items.clear();
        // At most 10 items are placed, fewer if fewer locations are returned.
        for (int i = 0; i < 10 && i < itemLocations.size(); i++) {
            Point itemLocation = itemLocations.get(i);
            items.add(createItemAt(levelInc, itemLocation.x, itemLocation.y));
        }
        // props
        dungeonMap.getRandomLocations();
        props.clear();
        // doors
        dungeonMap.getDoorLocationsNS();
        doors.clear();
        dialog = new Dialog();

        // columns
        dungeonMap.getRandomLocations();
        columns.clear();
        // Characters
        nonPlayingCharacters.clear();

        // add traps
        List<Point> trapLocations = dungeonMap.getRandomLocations();
        traps.clear();
        // At most 10 locations are tried. Locations with a door or a portal are skipped without
        // raising the limit, so fewer than 10 traps can result.
        for (int i = 0; i < 10 && i < trapLocations.size(); i++) {
            Point trapLocation = trapLocations.get(i);
            if (!Action.isDoorAt(doors, trapLocation.x, trapLocation.y) &&
                    !dungeonMap.isPortal(trapLocation.x, trapLocation.y)) {
                Trap trap = Trap.createTrap();
                trap.setPosition(trapLocation.x, trapLocation.y);
                trap.setMapPosition(dungeonMap.getMapX(trap.getX()), dungeonMap.getMapY(trap.getY()));
                traps.add(trap);
            }
        }

        // Music that is still playing from the previous level is stopped before it is replaced.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }
        // A new player is created for every maze. It always loops, but only starts if music is
        // switched on.
        mediaPlayer = MediaPlayer.create(context, R.raw.dcgodrealm);
        mediaPlayer.setLooping(true);
        if (isMusicPlaying) {
            mediaPlayer.start();
        }
    }
	
/**
 * Renderer that builds dungeon levels. It loads textures, models and sounds, then populates the
 * creature, item, prop, column and trap lists from the map's random locations.
 */
	
	/**
	 * Builds the dark city level. Each call clears the per-level lists and refills them, while
	 * skins, the spike texture and the models are kept once loaded. dungeonNumber chooses the
	 * leader, and dungeonPart sets creature and item strength.
	 */
	private void generateDarkCity(GL10 gl, int dungeonNumber, int dungeonPart) {
		this.mapImages.clear();

		BitmapFactory.Options ops = new BitmapFactory.Options();
		try { // Turn scaling off
			// Reflection turns bitmap density scaling off without naming the field directly. Any
			// failure is swallowed, and decoding then goes ahead with the default scaling.
			ops.getClass().getField("inScaled").setBoolean(ops, false);
		} catch (Throwable e) {}

		// Dungeon map materials

		// 00: entrance
		this.mapImages.add(this.loadTextureFromBitmap(gl,
						   BitmapFactory.decodeResource(this.context.getResources(),
										R.drawable.darkcity_entrance, ops), true));
		// mapImages was cleared above, so get(n) is the texture added just before it. Reordering
		// or removing an add shifts every later index.
		this.dungeonMap.addWallTile(mapImages.get(0));
		
		// 01: entrance texture again
		this.mapImages.add(this.loadTextureFromBitmap(gl,
						   BitmapFactory.decodeResource(this.context.getResources(),
										R.drawable.darkcity_entrance, ops), true));
		this.dungeonMap.addWallTile(mapImages.get(1));
		
		// 02: wall
		this.mapImages.add(this.loadTextureFromBitmap(gl,
						   BitmapFactory.decodeResource(this.context.getResources(),
										R.drawable.darkcity_wall, ops), true));
		this.dungeonMap.addWallTile(mapImages.get(2));
		
		// 03: wall
		this.mapImages.add(this.loadTextureFromBitmap(gl,
						   BitmapFactory.decodeResource(this.context.getResources(),
										R.drawable.darkcity_wall1, ops), true));
		this.dungeonMap.addWallTile(mapImages.get(3));

		// 04: wall
		this.mapImages.add(this.loadTextureFromBitmap(gl,
						   BitmapFactory.decodeResource(this.context.getResources(),
										R.drawable.darkcity_wall3, ops), true));
		this.dungeonMap.addWallTile(mapImages.get(4));

		// 05: wall
		this.mapImages.add(this.loadTextureFromBitmap(gl,
						   BitmapFactory.decodeResource(this.context.getResources(),
										R.drawable.darkcity_wall4, ops), true));
		this.dungeonMap.addWallTile(mapImages.get(5));

		// 06: wall
		this.mapImages.add(this.loadTextureFromBitmap(gl,
						   BitmapFactory.decodeResource(this.context.getResources(),
										R.drawable.darkcity_wall5, ops), true));
		this.dungeonMap.addWallTile(mapImages.get(6));

		// 07: floor
		this.mapImages.add(this.loadTextureFromBitmap(gl,
						   BitmapFactory.decodeResource(this.context.getResources(),
										R.drawable.darkcity_floor, ops), true));
		this.dungeonMap.addFloorTile(mapImages.get(7));
		
		// 08: ceiling
		this.mapImages.add(this.loadTextureFromBitmap(gl,
						   BitmapFactory.decodeResource(this.context.getResources(),
										R.drawable.darkcity_floor, ops), true));
		this.dungeonMap.addCeilingTile(mapImages.get(8));

		// Skybox
		loadDarkCitySkyboxTextures(gl);
		
		// The city is generated only after all wall, floor and ceiling tiles are registered.
		this.dungeonMap.generateCity();
		
		// Create props
		this.propImages.clear();
		this.propImages.add(this.loadTextureFromBitmap(gl,
							BitmapFactory.decodeResource(this.context.getResources(),
										     R.drawable.prop_pots, ops)));
		this.propImages.add(this.loadTextureFromBitmap(gl,
							BitmapFactory.decodeResource(this.context.getResources(),
										     R.drawable.prop_rock3, ops)));
		this.propImages.add(this.loadTextureFromBitmap(gl,
							BitmapFactory.decodeResource(this.context.getResources(),
										     R.drawable.prop_rock4, ops)));
		this.propImages.add(this.loadTextureFromBitmap(gl,
							BitmapFactory.decodeResource(this.context.getResources(),
										     R.drawable.prop_skulls3, ops)));
		this.propImages.add(this.loadTextureFromBitmap(gl,
							BitmapFactory.decodeResource(this.context.getResources(),
										     R.drawable.prop_skull2, ops)));

		// Doors
		this.doorImages.clear();

		// Sound
		this.sounds.clear();
		// Seven slots, one for each of the seven sound ids loaded below.
		this.sounds.allocate(7);
		sounds.loadDungeonSounds(this.context);
		this.sounds.load(this.context, 37);
		this.sounds.load(this.context, 39);
		this.sounds.load(this.context, 40);
		this.sounds.load(this.context, 41);
		this.sounds.load(this.context, 43);
		this.sounds.load(this.context, 46);
		this.sounds.load(this.context, 48);

		// Locate creatures, items and props at random places inside
		// the dungeon. Keep the creatures off the entrance and exit

		List<Point> cLocs = dungeonMap.getRandomLocations();

		// Creatures
		this.creatures.clear();
		List<Integer> creatureTypes = new ArrayList<Integer>();
		// Duplicate entries weight the random pick. Types 21, 22 and 23 each come up 2 times in
		// 10, and the other four types 1 time in 10.
		creatureTypes.add(new Integer(19));
		creatureTypes.add(new Integer(21));
		creatureTypes.add(new Integer(21));
		creatureTypes.add(new Integer(22));
		creatureTypes.add(new Integer(22));
		creatureTypes.add(new Integer(23));
		creatureTypes.add(new Integer(23));
		creatureTypes.add(new Integer(25));
		creatureTypes.add(new Integer(28));
		creatureTypes.add(new Integer(30));
		
		// -1 marks a skin not loaded yet. Once loaded, a texture id is kept and reused on later
		// calls instead of being decoded again.
		if (this.SKIN_CREATURE_APE < 0) {
			this.SKIN_CREATURE_APE = this.loadTextureFromBitmap(gl,
						BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.ape_skin, ops));
		}
		if (this.SKIN_CREATURE_BAT < 0) {
			this.SKIN_CREATURE_BAT = this.loadTextureFromBitmap(gl,
						BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.bat_skin, ops));
		}
		if (this.SKIN_CREATURE_CAVEMAN < 0) {
			this.SKIN_CREATURE_CAVEMAN = this.loadTextureFromBitmap(gl,
						BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.caveman_skin, ops));
		}
		if (this.SKIN_CREATURE_CAVEWOMAN < 0) {
			this.SKIN_CREATURE_CAVEWOMAN = this.loadTextureFromBitmap(gl,
						BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.cavewoman_skin, ops));
		}
		if (this.SKIN_CREATURE_DOG < 0) {
			this.SKIN_CREATURE_DOG = this.loadTextureFromBitmap(gl,
						BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.dog_skin, ops));
		}
		if (this.SKIN_CREATURE_HEADLESS < 0) {
			this.SKIN_CREATURE_HEADLESS = this.loadTextureFromBitmap(gl,
						BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.headless_skin, ops));
		}
		if (this.SKIN_CREATURE_SNAKE < 0) {
			this.SKIN_CREATURE_SNAKE = this.loadTextureFromBitmap(gl,
						BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.snake_skin, ops));
		}

		if (this.IMAGE_PROP_SKULL_SPIKE < 0) {
			this.IMAGE_PROP_SKULL_SPIKE = loadTextureFromBitmap(gl,
						BitmapFactory.decodeResource(this.context.getResources(),
									     R.drawable.prop_skull_spike, ops));
		}
		
		// This runs before the null checks, so any model it leaves null is loaded fresh from its
		// raw resource below.
		unloadModelsForDarkCity();
		
		// load necessary md2 models
		if (this.creatureModelApe == null) {
			this.creatureModelApe = new MD2Model();
			this.creatureModelApe.load(this.context.getResources().openRawResource(R.raw.ape_model));
		}
		if (this.creatureModelBat == null) {
			this.creatureModelBat = new MD2Model();
			this.creatureModelBat.load(this.context.getResources().openRawResource(R.raw.bat_model));
		}
		if (this.creatureModelCaveman == null) {
			this.creatureModelCaveman = new MD2Model();
			this.creatureModelCaveman.load(this.context.getResources().openRawResource(R.raw.caveman_model));
		}
		if (this.creatureModelCavewoman == null) {
			this.creatureModelCavewoman = new MD2Model();
			this.creatureModelCavewoman.load(this.context.getResources().openRawResource(R.raw.cavewoman_model));
		}
		if (this.creatureModelDog == null) {
			this.creatureModelDog = new MD2Model();
			this.creatureModelDog.load(this.context.getResources().openRawResource(R.raw.dog_model));
		}
		if (this.creatureModelHeadless == null) {
			this.creatureModelHeadless = new MD2Model();
			this.creatureModelHeadless.load(this.context.getResources().openRawResource(R.raw.headless_model));
		}
		if (this.creatureModelSnake == null) {
			this.creatureModelSnake = new MD2Model();
			this.creatureModelSnake.load(this.context.getResources().openRawResource(R.raw.snake_model));
		}
		// end load models
		
		int i = 0, max = 50; // max creatures 50
		// A rejected spot raises max by one, so up to 50 creatures are still placed. i is left on
		// the first unused location, and the leader loop below starts from there.
		for (; i < max && i < cLocs.size(); i++) {
			Point cPoin = cLocs.get(i);
			// Entrance, exit and portal cells never get a regular creature.
			if ((cPoin.x == this.dungeonMap.getEntranceX() && cPoin.y == this.dungeonMap.getEntranceY()) ||
			    (cPoin.x == this.dungeonMap.getExitX() && cPoin.y == this.dungeonMap.getExitY()) ||
			    this.dungeonMap.isPortal(cPoin.x, cPoin.y)) {
				// No creatures on these spots
				max++;
			} else {
				Creature c = Creature.createCreature(((Integer)creatureTypes.get(rand.nextInt(creatureTypes.size()))).intValue(),
								     dungeonPart);
				c.setImage(this.getCreatureSkin(c.getCreatureType()));
				c.setModel(this.getCreatureModel(c.getCreatureType()));
				c.setPosition(cPoin.x, cPoin.y);

				c.setMapPosition(this.dungeonMap.getMapX(c.getX()), this.dungeonMap.getMapY(c.getY()));
				this.creatures.add(c);
				// OK, created a creature
			}
		}
		
		// Place one leader for dungeons 21 to 23
		for (; i < cLocs.size(); i++) {
			Point cPoin = cLocs.get(i);

			if ((cPoin.x == this.dungeonMap.getEntranceX() && cPoin.y == this.dungeonMap.getEntranceY()) ||
			    (cPoin.x == this.dungeonMap.getExitX() && cPoin.y == this.dungeonMap.getExitY())) {
				// No creatures on these spots
				continue;
			}
			Creature c;
			if( dungeonNumber == 21 ) {
				// The seed's last decimal digit picks the leader: 0 to 4 gives the first branch, 5
				// to 9 the second. For example, seed 1237 gives 7, so the second leader. A
				// negative seed gives a remainder of zero or less, which always takes the first
				// branch.
				if(!((this.currentDungeonSeed % 10) > 4)){
					c = Creature.createCreature(23, dungeonPart + 2);
					c.setImage(this.getCreatureSkin(c.getCreatureType()));
					c.setModel(this.getCreatureModel(c.getCreatureType()));
					c.setPosition(cPoin.x, cPoin.y);
					c.setMapPosition(this.dungeonMap.getMapX(c.getX()), this.dungeonMap.getMapY(c.getY()));
					c.setName("Eve");
					// A leader is created two parts deeper than the dungeon and then has its
					// hitpoints doubled on top of that.
					c.setHitpoints(c.getHitpoints() * 2);
					this.creatures.add(c);
				}
				else{
					c = Creature.createCreature(22, dungeonPart + 2);
					c.setImage(this.getCreatureSkin(c.getCreatureType()));
					c.setModel(this.getCreatureModel(c.getCreatureType()));
					c.setPosition(cPoin.x, cPoin.y);
					c.setMapPosition(this.dungeonMap.getMapX(c.getX()), this.dungeonMap.getMapY(c.getY()));
					c.setName("Adam");
					c.setHitpoints(c.getHitpoints() * 2);
					this.creatures.add(c);
				}
			} else if (dungeonNumber == 22) {
				if(!((this.currentDungeonSeed % 10) > 4)){
					c = Creature.createCreature(28, dungeonPart + 2);
					c.setImage(this.getCreatureSkin(c.getCreatureType()));
					c.setModel(this.getCreatureModel(c.getCreatureType()));
					c.setPosition(cPoin.x, cPoin.y);
					c.setMapPosition(this.dungeonMap.getMapX(c.getX()), this.dungeonMap.getMapY(c.getY()));
					c.setName("Horseless");
					c.setHitpoints(c.getHitpoints() * 2);
					this.creatures.add(c);
				}
				else{
					c = Creature.createCreature(21, dungeonPart + 2);
					c.setImage(this.getCreatureSkin(c.getCreatureType()));
					c.setModel(this.getCreatureModel(c.getCreatureType()));
					c.setPosition(cPoin.x, cPoin.y);
					c.setMapPosition(this.dungeonMap.getMapX(c.getX()), this.dungeonMap.getMapY(c.getY()));
					c.setName("Bat Lord");
					c.setHitpoints(c.getHitpoints() * 2);
					this.creatures.add(c);
				}
			} else if (dungeonNumber == 23) {
				if(!((this.currentDungeonSeed % 10) > 4)){
					c = Creature.createCreature(19, dungeonPart + 2);
					c.setImage(this.getCreatureSkin(c.getCreatureType()));
					c.setModel(this.getCreatureModel(c.getCreatureType()));
					c.setPosition(cPoin.x, cPoin.y);
					c.setMapPosition(this.dungeonMap.getMapX(c.getX()), this.dungeonMap.getMapY(c.getY()));
					c.setName("Almas");
					c.setHitpoints(c.getHitpoints() * 2);
					this.creatures.add(c);
				}
				else{
					c = Creature.createCreature(30, dungeonPart + 2);
					c.setImage(this.getCreatureSkin(c.getCreatureType()));
					c.setModel(this.getCreatureModel(c.getCreatureType()));
					c.setPosition(cPoin.x, cPoin.y);
					c.setMapPosition(this.dungeonMap.getMapX(c.getX()), this.dungeonMap.getMapY(c.getY()));
					c.setName("Set");
					c.setHitpoints(c.getHitpoints() * 2);
					this.creatures.add(c);
				}				
			}
			break;
		}

		// Merchants
		this.merchants.clear();

		// Items
		List<Point> iLocs = dungeonMap.getRandomLocations();
		this.items.clear();
		// At most 10 items are placed, fewer if fewer locations come back.
		for (i = 0, max = 10; i < max && i < iLocs.size(); i++) {
			Point iPoin = iLocs.get(i);
			this.items.add(this.createItemAt(dungeonPart, iPoin.x, iPoin.y));
		}

		// Props
		List<Point> pLocs = dungeonMap.getRandomLocations();
		this.props.clear();

		for (i = 0, max = 10; i < max && i < pLocs.size(); i++) {
			Point pPoin = pLocs.get(i);
			// Each prop picks one of the five prop textures with equal chance.
			int propType = this.rand.nextInt(this.propImages.size());
			Prop p = new Prop();
			p.setImage(this.propImages.get(propType));
			p.setPosition(pPoin.x, pPoin.y);
			// The jitter is nextFloat() in [0,1) times 3.5 minus 1.75, giving an offset in [-1.75,
			// 1.75). For example, 0.2 gives -1.05.
			p.setMapPosition(this.dungeonMap.getMapX(p.getX()) + rand.nextFloat() * 3.5f - 1.75f,
					 this.dungeonMap.getMapY(p.getY()) + rand.nextFloat() * 3.5f - 1.75f);
			this.props.add(p);
		}
		
		// Doors
		dungeonMap.getDoorLocationsNS();
		this.doors.clear();

		this.dialog = new Dialog();
		
		dungeonMap.getRandomLocations();

		// Columns
		this.columns.clear();
		List<Point> dLocs = this.dungeonMap.getRandomColumnLocations();
		// Only the first half of the column locations is used, taking every fourth one. For
		// example, 40 locations give j = 0, 4, 8, 12, 16, which is 5 columns.
		for (int j = 0; j < dLocs.size()/2; j += 4) {
			Point dPoin = dLocs.get(j);
			Prop p = new Prop();
			p.setImage(this.IMAGE_PROP_SKULL_SPIKE);
			p.setPosition(dPoin.x, dPoin.y);
			// Columns are shifted by a fixed -3.5 on both map axes, with no random jitter.
			p.setMapPosition(this.dungeonMap.getMapX(p.getX()) - 3.5f,
					 this.dungeonMap.getMapY(p.getY()) - 3.5f);
			this.columns.add(p);
		}

		// NPC's
		this.nonPlayingCharacters.clear();

		// Traps, clear previous ones
		this.traps.clear();

		List<Point> tLocs = dungeonMap.getRandomLocations();
		// A skipped spot is not replaced, so fewer than 10 traps can result.
		for (i = 0, max = 10; i < max & i < tLocs.size(); i++) {
			Point tPoin = tLocs.get(i);
			if (Action.isDoorAt(this.doors, tPoin.x, tPoin.y) || this.dungeonMap.isPortal(tPoin.x, tPoin.y)) {
				continue;
			}
			Trap t = Trap.createTrap();
			t.setPosition(tPoin.x, tPoin.y);
			t.setMapPosition(this.dungeonMap.getMapX(t.getX()), this.dungeonMap.getMapY(t.getY()));
			this.traps.add(t);
		}		

		// The running track is stopped before the reference is replaced by the new player.
		if(this.mediaPlayer != null && this.mediaPlayer.isPlaying()){
			this.mediaPlayer.pause();
			this.mediaPlayer.stop();
		}
		this.mediaPlayer = MediaPlayer.create(this.context, R.raw.dcdarkcity);
		// The new track loops. It starts only if the music flag is set; otherwise it stays created
		// but silent.
		this.mediaPlayer.setLooping(true);
		if(this.isMusicPlaying)
			this.mediaPlayer.start();
	}

    private void generateCreatureCreep(GL10 gl, int levelType, int startLevel) {
    	mapImages.clear();
        // Prevent auto rescaling of bitmap sizes
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        try {
          // inScaled is set through reflection, and any failure is ignored. Where the field is
          // missing, decodeResource falls back to its default density scaling.
          Field inScaledField = BitmapFactory.Options.class.getField("inScaled");
          inScaledField.setBoolean(bitmapOptions, false);
        } catch (Throwable t) {}
        
        // Load the textures
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_entrance, bitmapOptions), true));
        // Tiles are registered in the order entrance, exit, outer, inner, floor, ceiling.
        // mapImages indices 0 to 7 depend on this add order. The entrance and exit load the same
        // drawable, but each gets its own texture id.
        dungeonMap.addWallTile(mapImages.get(0)); //entrance wall
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_entrance, bitmapOptions), true));
        dungeonMap.addWallTile(mapImages.get(1)); //exit wall
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_wall1, bitmapOptions), true));
        dungeonMap.addWallTile(mapImages.get(2)); //outer walls
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_wall2, bitmapOptions), true));
        dungeonMap.addWallTile(mapImages.get(3)); //inner walls
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_wall3, bitmapOptions), true));
        dungeonMap.addWallTile(mapImages.get(4)); //inner walls
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_wall4, bitmapOptions), true));
        dungeonMap.addWallTile(mapImages.get(5)); //inner walls
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_floor, bitmapOptions), true));
        dungeonMap.addFloorTile(mapImages.get(6)); //floor
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_ceiling, bitmapOptions), true));
        dungeonMap.addCeilingTile(mapImages.get(7)); //ceiling
        
        // This must run after every tile above is registered, because the map is generated from
        // them.
        dungeonMap.generateBowels();

        propImages.clear();
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_eyes, bitmapOptions))); //prop: eyes
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_growth1, bitmapOptions))); //prop: growth1
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_growth2, bitmapOptions))); //prop: growth2
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_remains, bitmapOptions))); //prop: remains

        doorImages.clear();
        doorImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_door, bitmapOptions))); //door
        
    	// Sounds from the previous level are cleared before this level's set is allocated.
    	sounds.clear();
        // The seven slots match the seven load calls below. Change both together.
        sounds.allocate(7);
 
        sounds.loadDungeonSounds(context);
        sounds.load(context, 37);
        sounds.load(context, 38);
        sounds.load(context, 45);
        sounds.load(context, 42);
        sounds.load(context, 44);
        sounds.load(context, 47);
        sounds.load(context, 16);
        
        // A value of -1 means not loaded yet. Skins stay loaded across levels and are loaded only
        // once per renderer.
        if (SKIN_CREATURE_APE < 0) {
	        // Load textures for the creatures
	        SKIN_CREATURE_APE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.ape_skin, bitmapOptions));
        }
 
        if (SKIN_CREATURE_BARBARIAN < 0) {
	        // Load textures for the creatures
	        SKIN_CREATURE_BARBARIAN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.barbarianmale_skin, bitmapOptions));
        }
 
        if (SKIN_CREATURE_SHAMAN < 0) {
	        // Load textures for the creatures
	        SKIN_CREATURE_SHAMAN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.barbarianfemale_skin, bitmapOptions));
        }
 
        if (SKIN_CREATURE_ZOMBIE < 0) {
	        // Load textures for the creatures
	        SKIN_CREATURE_ZOMBIE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie_skin, bitmapOptions));
        }
 
        if (SKIN_CREATURE_CELL < 0) {
	        // Load textures for the creatures
	        SKIN_CREATURE_CELL = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cell_skin, bitmapOptions));
        }
 
        if (SKIN_CREATURE_EYE < 0) {
	        // Load textures for the creatures
	        SKIN_CREATURE_EYE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.eye_skin, bitmapOptions));
        }

        if (SKIN_CREATURE_PARASITE < 0) {
	        // Load textures for the creatures
	        SKIN_CREATURE_PARASITE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.wurm_skin, bitmapOptions));
        }

        if (IMAGE_PROP_FLESH_PILLAR < 0) {
            IMAGE_PROP_FLESH_PILLAR = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_fleshpillar, bitmapOptions)); //prop: flesh pillar
        }


        // Unload models for last dungeon level
        unloadModelsForCreatureCreep();

        // Each model is built only while its field is null, so it is loaded at most once until
        // something resets the field.
        if (creatureModelApe == null) {
	        creatureModelApe = new MD2Model();
	        creatureModelApe.load(context.getResources().openRawResource(R.raw.ape_model));
        }

        if (creatureModelBarbarian == null) {
	        creatureModelBarbarian = new MD2Model();
	        creatureModelBarbarian.load(context.getResources().openRawResource(R.raw.barbarianmale_model));
        }

        if (creatureModelShaman == null) {
	        creatureModelShaman = new MD2Model();
	        creatureModelShaman.load(context.getResources().openRawResource(R.raw.barbarianfemale_model));
        }

        if (creatureModelZombie == null) {
	        creatureModelZombie = new MD2Model();
	        creatureModelZombie.load(context.getResources().openRawResource(R.raw.zombie_model));
        }

        if (creatureModelCell == null) {
	        creatureModelCell = new MD2Model();
	        creatureModelCell.load(context.getResources().openRawResource(R.raw.cell_model));
        }

        if (creatureModelEye == null) {
	        creatureModelEye = new MD2Model();
	        creatureModelEye.load(context.getResources().openRawResource(R.raw.eye_model));
        }

        if (creatureModelParasite == null) {
	        creatureModelParasite = new MD2Model();
	        creatureModelParasite.load(context.getResources().openRawResource(R.raw.wurm_model));
        }


        // Generate random locations for creatures
        List<Point> creaturePoints = dungeonMap.getRandomLocations();
        // Creatures from the previous level are dropped before new ones are placed.
        creatures.clear();

        List<Integer> creatureTypes = new ArrayList<Integer>();
        // Each entry is equally likely to be drawn, so the duplicates set the weights. Types 24
        // and 29 each come up 2 times in 8 (25%); 19, 20, 27 and 26 each come up 1 time in 8.
        creatureTypes.add(19);
        creatureTypes.add(20);
        creatureTypes.add(27);
        creatureTypes.add(24);
        creatureTypes.add(24);
        creatureTypes.add(26);
        creatureTypes.add(29);
        creatureTypes.add(29);
        
        // Put some creatures into the dungeon
        int maxCreatures = 50;
        int iPoint = 0;
        // Skipped entrance or exit points raise maxCreatures, so up to 50 creatures are still
        // placed. The iPoint bound stops the loop when the map runs out of locations.
        for (int i=0; i < maxCreatures && iPoint < creaturePoints.size(); i++) {
        	Point creaturePoint = creaturePoints.get(iPoint++);
        	if (
                (creaturePoint.x == dungeonMap.getEntranceX() && creaturePoint.y == dungeonMap.getEntranceY())
                || (creaturePoint.x == dungeonMap.getExitX() && creaturePoint.y == dungeonMap.getExitY())
              ) {
        		// Skip entrance and exit points
        		maxCreatures++;
        		continue;
        	}
	        Creature creature = Creature.createCreature(creatureTypes.get(rand.nextInt(creatureTypes.size())), startLevel);
	        creature.setImage(getCreatureSkin(creature.getCreatureType()));
	        creature.setModel(getCreatureModel(creature.getCreatureType()));
	        creature.setPosition(creaturePoint.x, creaturePoint.y);
	        creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
	        creatures.add(creature);
        }
        
        // Only one boss at most. It takes the first point after the regular creatures that is not
        // the entrance or exit. The break ends the loop for every level type, so level types other
        // than 25, 27 and 28 get no boss.
        while (iPoint < creaturePoints.size()) {
        	// Set boss monsters for certain dungeon levels
        	Point bossPoint = creaturePoints.get(iPoint);
        	if (
                (bossPoint.x == dungeonMap.getEntranceX() && bossPoint.y == dungeonMap.getEntranceY())
                || (bossPoint.x == dungeonMap.getExitX() && bossPoint.y == dungeonMap.getExitY())
              ) {
        		// Skip entrance and exit points
        		iPoint++;
        		continue;
        	}
        	if (levelType == 25) {
        		// Java's % keeps the sign of the dividend, so a negative seed always takes the
        		// else branch. Seed 17 gives 7, which picks the first boss; seed -17 gives -7,
        		// which picks the second.
        		if (currentDungeonSeed % 10 > 4) {
        			Creature boss = Creature.createCreature(29, startLevel+2);
        	        boss.setImage(getCreatureSkin(boss.getCreatureType()));
        	        boss.setModel(getCreatureModel(boss.getCreatureType()));
        	        boss.setPosition(bossPoint.x, bossPoint.y);
        	        boss.setMapPosition(dungeonMap.getMapX(boss.getX()), dungeonMap.getMapY(boss.getY()));
        	        boss.setName("Flesh Feeder");
        	        // Every boss has double the hitpoints of its type at startLevel + 2.
        	        boss.setHitpoints(boss.getHitpoints() * 2);
        	        creatures.add(boss);
        		}
        		else {
	        		Creature boss = Creature.createCreature(20, startLevel+2);
	        		boss.setImage(getCreatureSkin(boss.getCreatureType()));
	        		boss.setModel(getCreatureModel(boss.getCreatureType()));
	        		boss.setPosition(bossPoint.x, bossPoint.y);
	        		boss.setMapPosition(dungeonMap.getMapX(boss.getX()), dungeonMap.getMapY(boss.getY()));
	        		boss.setName("Alaric");
        	        boss.setHitpoints(boss.getHitpoints() * 2);
	        		creatures.add(boss);
        		}
        	}
        	else if (levelType == 27) {
        		if (currentDungeonSeed % 10 > 4) {
        			Creature boss = Creature.createCreature(27, startLevel+2);
	        		boss.setImage(getCreatureSkin(boss.getCreatureType()));
	        		boss.setModel(getCreatureModel(boss.getCreatureType()));
	        		boss.setPosition(bossPoint.x, bossPoint.y);
	        		boss.setMapPosition(dungeonMap.getMapX(boss.getX()), dungeonMap.getMapY(boss.getY()));
	        		boss.setName("Lillith");
        	        boss.setHitpoints(boss.getHitpoints() * 2);
	        		creatures.add(boss);
        		}
        		else {
        			Creature boss = Creature.createCreature(26, startLevel+2);
	        		boss.setImage(getCreatureSkin(boss.getCreatureType()));
	        		boss.setModel(getCreatureModel(boss.getCreatureType()));
	        		boss.setPosition(bossPoint.x, bossPoint.y);
	        		boss.setMapPosition(dungeonMap.getMapX(boss.getX()), dungeonMap.getMapY(boss.getY()));
	        		boss.setName("Evil Eye");
        	        boss.setHitpoints(boss.getHitpoints() * 2);
	        		creatures.add(boss);
        		}
        	}
        	else if (levelType == 28) {
        		if (currentDungeonSeed % 10 > 4) {
        			Creature boss = Creature.createCreature(29, startLevel+2);
	        		boss.setImage(getCreatureSkin(boss.getCreatureType()));
	        		boss.setModel(getCreatureModel(boss.getCreatureType()));
	        		boss.setPosition(bossPoint.x, bossPoint.y);
	        		boss.setMapPosition(dungeonMap.getMapX(boss.getX()), dungeonMap.getMapY(boss.getY()));
	        		boss.setName("Blood Drinker");
        	        boss.setHitpoints(boss.getHitpoints() * 2);
	        		creatures.add(boss);
        		}
        		else {
	        		Creature boss = Creature.createCreature(24, startLevel+2);
	        		boss.setImage(getCreatureSkin(boss.getCreatureType()));
	        		boss.setModel(getCreatureModel(boss.getCreatureType()));
	        		boss.setPosition(bossPoint.x, bossPoint.y);
	        		boss.setMapPosition(dungeonMap.getMapX(boss.getX()), dungeonMap.getMapY(boss.getY()));
	        		boss.setName("Ebola");
        	        boss.setHitpoints(boss.getHitpoints() * 2);
	        		creatures.add(boss);
        		}
        	}
        	break;
        }
        
        
        // No merchants on this level
        merchants.clear();

        // Generate random locations for items
        List<Point> itemPoints = dungeonMap.getRandomLocations();
        items.clear();

        // Put some items on the floor
        for (int i=0; i < 10 && i < itemPoints.size(); i++) {
        	Point itemPoint = itemPoints.get(i);
                items.add(createItemAt(startLevel, itemPoint.x, itemPoint.y));
        }
 


        // Generate random locations for props
        List<Point> propPoints = dungeonMap.getRandomLocations();
        props.clear();

        // Put some props into the dungeon
        for (int i=0; i < 40 && i < propPoints.size(); i++) {
        	Point propPoint = propPoints.get(i);
	        int propIndex = rand.nextInt(propImages.size());
	        Prop prop = new Prop();
	        prop.setImage(propImages.get(propIndex));
	        prop.setPosition(propPoint.x, propPoint.y);
	        // Jitter is in [-1.75, 1.75) on each axis, so props sharing a tile size do not line
	        // up.
	        prop.setMapPosition(dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f, dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);
	        props.add(prop);
        }
        

        // Generate random locations for N|S doors
        List<Point> doorPoints = dungeonMap.getDoorLocationsNS();
        doors.clear();

        // Put some doors into the dungeon
        for (int i=0; i < 100 && i < doorPoints.size(); i++) {
        	Point doorPoint = doorPoints.get(i);
	        // 0 is used for N|S doors and 1 for E|W doors.
	        Door door = Door.createDoor(Door.DOOR_ORIENTATION_NS);
	        int doorImageIndex = rand.nextInt(doorImages.size());
	        door.setImage(doorImages.get(doorImageIndex));
	        door.setPosition(doorPoint.x, doorPoint.y);
	        door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
	        float doorLowPoint = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
	        // Doors span 5 units up from the floor height at their map position.
	        float doorHighPoint = doorLowPoint + 5f;
	        // Doors at i = 0, 4, 8 and so on get 5 as the last property; all others get 1. For
	        // example, 10 doors give 3 with 5.
	        if (i %4 ==0) {
	        	door.setDoorProperties(doorLowPoint, doorHighPoint, Door.DOOR_STATE_LOCKED);
	        }
	        else {
	        	door.setDoorProperties(doorLowPoint, doorHighPoint, Door.DOOR_STATE_CLOSED);
	        }
	        doors.add(door);
        }
        

        // Generate random locations for E|W doors
        doorPoints = dungeonMap.getDoorLocationsEW();

        // Put some doors into the dungeon
        for (int i=0; i < 100 && i < doorPoints.size(); i++) {
        	Point doorPoint = doorPoints.get(i);
	        Door door = Door.createDoor(Door.DOOR_ORIENTATION_EW);
	        int doorImageIndex = rand.nextInt(doorImages.size());
	        door.setImage(doorImages.get(doorImageIndex));
	        door.setPosition(doorPoint.x, doorPoint.y);
	        door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
	        float doorLowPoint = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
	        float doorHighPoint = doorLowPoint + 5f;

	        if (i %4 ==0) {
	        	door.setDoorProperties(doorLowPoint, doorHighPoint, Door.DOOR_STATE_LOCKED);
	        }
	        else {
	        	door.setDoorProperties(doorLowPoint, doorHighPoint, Door.DOOR_STATE_CLOSED);
	        }
	        
	        
	        doors.add(door);
        }
        



        // Create a new dialog for the next set of conversation
        dialog = new Dialog();


        
        // Generate random locations for columns
        dungeonMap.getRandomLocations();
        columns.clear();
        propPoints = dungeonMap.getRandomColumnLocations();
        
        // Put some props into the dungeon
        for (int i=0; i < propPoints.size() / 2; i+=4) {
        	Point propPoint = propPoints.get(i);
	        Prop prop = new Prop();
	        prop.setImage(IMAGE_PROP_FLESH_PILLAR);
	        prop.setPosition(propPoint.x, propPoint.y);
	        // The fixed -3.5 offset shifts each pillar from the tile's map position on both axes.
	        prop.setMapPosition(dungeonMap.getMapX(prop.getX()) - 3.5f, dungeonMap.getMapY(prop.getY()) - 3.5f);
	        columns.add(prop);
         }
 
        // No non-playing characters on this level
        nonPlayingCharacters.clear();


        // Generate random locations for traps
        List<Point> trapPoints = dungeonMap.getRandomLocations();
        traps.clear();

        // Put some traps on the floor
        for (int i=0; i < 10 && i < trapPoints.size(); i++) {
        	Point trapPoint = trapPoints.get(i);
        	// Don't put traps on doors
        	if (!Action.isDoorAt(doors, trapPoint.x, trapPoint.y)
        			&& !dungeonMap.isPortal(trapPoint.x, trapPoint.y)) {
        		// Create a new trap
		        Trap trap = Trap.createTrap();
		        trap.setPosition(trapPoint.x, trapPoint.y);
		        trap.setMapPosition(dungeonMap.getMapX(trap.getX()), dungeonMap.getMapY(trap.getY()));
		        traps.add(trap);
        	}
        }

        
        
        if (mediaPlayer != null) {
	        // The previous level's player is stopped before its reference is replaced below.
	        if (mediaPlayer.isPlaying()) {
	            // Stop the previous level's music
	            mediaPlayer.pause();
	            mediaPlayer.stop();
	        }
        }

        // A fresh looping player is made for each level. It starts only if music is enabled;
        // otherwise it is created but left idle.
        mediaPlayer = MediaPlayer.create(context, R.raw.dcbowels);
        mediaPlayer.setLooping(true);
        
        if (isMusicPlaying) {
        	mediaPlayer.start();
        }


    }
    
    
    /**
     * Spawns a creature near the player. Returns false if distance is 0 or less, or if no free
     * tile is found; nothing is added in those cases.
     */
    private boolean generateCreature(int creatureType, Direction direction, int distance) {
    	if (distance <= 0) {
    		return false;
    	}
    	
        int startx = player.getX() - distance;
        int endx = player.getX() + distance;
        int starty = player.getY() - distance;
        int endy = player.getY() + distance;
        
        // Ensure we are on the map
        if (startx < 0) {
        	startx = 0;
        }
        if (endx >= dungeonMap.getWidth()) {
        	endx = dungeonMap.getWidth() - 1;
        }
        if (starty < 0) {
        	starty = 0;
        }
        if (endy >= dungeonMap.getHeight()) {
        	endy = dungeonMap.getHeight() - 1;
        }
        
        // Reduce to one side if cardinal direction is considered
        switch (direction) {
        case NORTH:
        	endy = starty;
        	break;
        case SOUTH:
        	starty = endy;
        	break;
        case WEST:
        	endx = startx;
        	break;
        case EAST:
        	startx = endx;
        	break;
        default:
        	break;
        }

        int destx = -1, desty = -1;
        // difference is never updated, so every free tile passes both tests. The later tile in
        // scan order overwrites earlier ones.
        int difference = distance + 1;

        // Find a free spot around the player
        for (int y = starty; y <= endy; y++) {
        	for (int x = startx; x <= endx; x++) {
	            // A tile qualifies only if it is walkable and holds no door and no creature.
	            if (dungeonMap.isWalkable(x, y)
	            		&& !Action.isDoorAt(doors, x, y)
	            		&& !Action.isCreatureAt(creatures, x, y)
	            		) {
	            	if (Math.abs((player.getX() - x) - distance) < difference) {
	            		destx = x;
	            	}
	            	if (Math.abs((player.getY() - y) - distance) < difference) {
	            		desty = y;
	            	}
	            }
        	}
        }
        
        // -1 stays only when no tile in the searched area qualified.
        if (destx == -1 || desty == -1) {
        	return false;
        }
        
    	// Generate a new creature at the current dungeon level
    	Creature creature = Creature.createCreature(creatureType, startLevel + currentDungeonLevel);
        creature.setImage(getCreatureSkin(creature.getCreatureType()));
        creature.setModel(getCreatureModel(creature.getCreatureType()));
        creature.setPosition(destx, desty);
        creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
        creatures.add(creature);
        return true;
    }
	
/**
 * Renderer for the dungeon view. It keeps the texture handles, creature models and the live
 * creature list, and maps numeric creature, skill and item type codes to those resources. The
 * three lookup switches and the sound switch all key off the same creature type numbers, 0 to 34,
 * so adding a creature means adding a case to each of them.
 */
	
    /**
     * Picks one existing non-boss creature type and spawns another of that type, 4 units away
     * along the axis the player is facing. Returns false if the list is empty, if no non-boss
     * creature is found, or if the player faces a direction other than the four listed; otherwise
     * returns whatever generateCreature reports.
     */
    private boolean alertCreature() {
        if(creatures == null || creatures.size() == 0) {
            return false;
        }

        // The scan starts at a random index and runs only to the end of the list, with no
        // wrap-around. Non-boss creatures before the start index are never considered. For
        // example, with 5 creatures and a start index of 3, only entries 3 and 4 are checked. If
        // both are bosses, the call fails even when entries 0 to 2 are not bosses.
        int randCreatureIndex = rand.nextInt(creatures.size());
        // -1 is the "nothing found" marker, so creature type codes must never be -1.
        int creatureToAlertType = -1;

        for (int i = randCreatureIndex; i < creatures.size(); i++) {
            Creature creature = creatures.get(i);
            if(!creature.isBoss()) {
                creatureToAlertType = creature.getCreatureType();
                break;
            }
        }

        if (creatureToAlertType == -1) {
            return false;
        }

        Direction facingDir = this.player.getFacingDirection();
        // The spawn lands either ahead of or behind the player on the facing axis, chosen 50/50.
        // It never lands on the perpendicular axis.
        if (facingDir == Direction.NORTH || facingDir == Direction.SOUTH) {
            if (rand.nextInt(2) == 0) {
                return generateCreature(creatureToAlertType, Direction.SOUTH, 4);
            } else {
                return generateCreature(creatureToAlertType, Direction.NORTH, 4);
            }
        } else if (facingDir == Direction.EAST || facingDir == Direction.WEST) {
            if (rand.nextInt(2) == 0) {
                return generateCreature(creatureToAlertType, Direction.EAST, 4);
            } else {
                return generateCreature(creatureToAlertType, Direction.WEST, 4);
            }
        }

        return false;
    }

    /**
     * Makes num independent attempts, each drawing its own random start index and side. Returns
     * true if at least one creature was spawned. If num is zero or negative, it spawns nothing and
     * returns false.
     */
    private boolean alertCreatures(int num) {
        int hits = 0;
        for (int i = 0; i < num; i++) {
            if(alertCreature()) {
                hits++;
            }
        }
        return hits > 0;
    }

    /**
     * Plays the sound for this creature type, passing both the player's and the creature's
     * coordinates to sounds.play. Type 1 has no sound, and any type not listed here plays nothing.
     * Sound ids are not shared by a simple rule: types 31 and 32 both play 49, and type 34 plays
     * 5, the same sound as type 5.
     */
    private void playCreatureSound(Creature creature) {

        switch (creature.getCreatureType()) {
            case 0:// Cave Spider
                sounds.play(11, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // Cave spider
                break;
            case 1: // FUNGAL BALL
                break;
            case 2: // Giant Rat
                sounds.play(9, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // Giant Rat
                break;
            case 3:// Goblin
                sounds.play(2, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());

                // Goblin
                break;
            case 4:// HOBGOBLIN
                sounds.play(3, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());

                // HOBGOBLIN
                break;
            case 5:// LICH
                sounds.play(5, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // LICH
                break;
            case 6:// MUSHROOMMAN
                sounds.play(6, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // MUSHROOMMAN
                break;
            case 7:// ORC
                sounds.play(7, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // ORC
                break;
            case 8:// SKELETON
                sounds.play(10, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // SKELETON
                break;
            case 9:// UNDEADMAGE
                sounds.play(13, this.player.getX(), this.player.getY(), creature.getX(), creature
                        .getY());
                // UNDEADMAGE
                break;
            case 10:// WORG
                sounds.play(14, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // WORG
                break;
            case 11:// WRAITH
                sounds.play(15, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // WRAITH
                break;
            case 12:// ZOMBIE
                sounds.play(16, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // ZOMBIE
                break;
            case 13:// CENTAUR
                sounds.play(31, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // CENTAUR
                break;
            case 14:// CYCLOPS
                sounds.play(32, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // CYCLOPS
                break;
            case 15:// HYDRA
                sounds.play(34, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // HYDRA
                break;
            case 16:// GORGON
                sounds.play(33, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // GORGON
                break;
            case 17:// MINOTAUR
                sounds.play(35, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // MINOTAUR
                break;
            case 18:// PHOENIX
                sounds.play(36, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // PHOENIX
                break;
            case 19:// APE
                sounds.play(37, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // APE
                break;
            case 20:// BARBARIAN
                sounds.play(38, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // BARBARIAN
                break;
            case 21:// BAT
                sounds.play(39, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // BAT
                break;
            case 22:// CAVEMAN
                sounds.play(40, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // CAVEMAN
                break;
            case 23:// CAVEWOMAN
                sounds.play(41, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // CAVEWOMAN
                break;
            case 24:// CELL
                sounds.play(42, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // CELL
                break;
            case 25:// DOG
                sounds.play(43, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // DOG
                break;
            case 26:// EYE
                sounds.play(44, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // EYE
                break;
            case 27:// SHAMAN
                sounds.play(45, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // SHAMAN
                break;
            case 28:// HEADLESS
                sounds.play(46, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // HEADLESS
                break;
            case 29:// PARASITE
                sounds.play(47, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // PARASITE
                break;
            case 30:// SNAKE
                sounds.play(48, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // SNAKE
                break;
            case 31:// TENTACLE
                sounds.play(49, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // TENTACLE
                break;
            case 32:// FEEDING TENTACLE
                sounds.play(49, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // FEEDING TENTACLE
                break;

            case 33:// GOLEM
                sounds.play(50, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // GOLEM
                break;
            case 34:// TENTACLEHORROR
                sounds.play(5, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // TENTACLEHORROR
                break;
        }
    }

    /**
     * Maps a skill type code to its icon handle. The case order follows the icon names, not the
     * numbers, so look up by value when editing. Codes 0 to 31 and -1 are covered; any other code
     * returns -1. A code can also return -1 if its icon has not been loaded yet.
     */
    private int getSkillTexture(int skillType) {

        switch(skillType) {
            case -1:
                return IMAGE_SKILL_EMPTY;
            case 2:
                return IMAGE_SKILL_AXE;
            case 8:
                return IMAGE_SKILL_BERSERK;
            case 23:
                return IMAGE_SKILL_BLAST;
            case 25:
                return IMAGE_SKILL_BLIZZARD;
            case 3:
                return IMAGE_SKILL_BOW;
            case 30:
                return IMAGE_SKILL_CHARGE;
            case 22:
                return IMAGE_SKILL_CIRCLE_OF_FIRE;
            case 4:
                return IMAGE_SKILL_CLOTH;
            case 29:
                return IMAGE_SKILL_ELECTROCUTE;
            case 20:
                return IMAGE_SKILL_FIRE_ARROW;
            case 21:
                return IMAGE_SKILL_FIREBALL;
            case 27:
                return IMAGE_SKILL_FROST;
            case 26:
                return IMAGE_SKILL_FROZEN_ARMOR;
            case 18:
                return IMAGE_SKILL_GROWTH;
            case 14:
                return IMAGE_SKILL_HEALTH_REGEN;
            case 12:
                return IMAGE_SKILL_HEALTH;
            case 9:
                return IMAGE_SKILL_HOLY_STRIKE;
            case 24:
                return IMAGE_SKILL_ICE_BOLT;
            case 16:
                return IMAGE_SKILL_LAY_HANDS;
            case 5:
                return IMAGE_SKILL_LEATHER;
            case 28:
                return IMAGE_SKILL_LIGHTNING_ARC;
            case 15:
                return IMAGE_SKILL_MANA_REGEN;
            case 13:
                return IMAGE_SKILL_MANA;
            case 17:
                return IMAGE_SKILL_MEND_WOUNDS;
            case 19:
                return IMAGE_SKILL_MIRACLE;
            case 10:
                return IMAGE_SKILL_MULTI_SHOT;
            case 31:
                return IMAGE_SKILL_OVERLOAD;
            case 7:
                return IMAGE_SKILL_PLATE;
            case 6:
                return IMAGE_SKILL_SCALE;
            case 11:
                return IMAGE_SKILL_SHIELD_WALL;
            case 0:
                return IMAGE_SKILL_STAFF;
            case 1:
                return IMAGE_SKILL_SWORD;
        }

        return -1;
    }

    /**
     * Maps a creature type code, 0 to 34, to its skin texture handle. It uses the same numbering
     * as playCreatureSound and getCreatureModel. Codes outside that range return -1.
     */
    private int getCreatureSkin(int creatureType) {

        switch(creatureType) {
            case 0:
                return SKIN_CREATURE_CAVE_SPIDER;
            case 1:
                return SKIN_CREATURE_FUNGAL_BALL;
            case 2:
                return SKIN_CREATURE_GIANT_RAT;
            case 3:
                return SKIN_CREATURE_GOBLIN;
            case 4:
                return SKIN_CREATURE_HOBGOBLIN;
            case 5:
                return SKIN_CREATURE_LICH;
            case 6:
                return SKIN_CREATURE_MUSHROOM_MAN;
            case 7:
                return SKIN_CREATURE_ORC;
            case 8:
                return SKIN_CREATURE_SKELETON;
            case 9:
                return SKIN_CREATURE_UNDEAD_MAGE;
            case 10:
                return SKIN_CREATURE_WORG;
            case 11:
                return SKIN_CREATURE_WRAITH;
            case 12:
                return SKIN_CREATURE_ZOMBIE;
            case 13:
                return SKIN_CREATURE_CENTAUR;
            case 14:
                return SKIN_CREATURE_CYCLOPS;
            case 15:
                return SKIN_CREATURE_HYDRA;
            case 16:
                return SKIN_CREATURE_GORGON;
            case 17:
                return SKIN_CREATURE_MINOTAUR;
            case 18:
                return SKIN_CREATURE_PHOENIX;
            case 19:
                return SKIN_CREATURE_APE;
            case 20:
                return SKIN_CREATURE_BARBARIAN;
            case 21:
                return SKIN_CREATURE_BAT;
            case 22:
                return SKIN_CREATURE_CAVEMAN;
            case 23:
                return SKIN_CREATURE_CAVEWOMAN;
            case 24:
                return SKIN_CREATURE_CELL;
            case 25:
                return SKIN_CREATURE_DOG;
            case 26:
                return SKIN_CREATURE_EYE;
            case 27:
                return SKIN_CREATURE_SHAMAN;
            case 28:
                return SKIN_CREATURE_HEADLESS;
            case 29:
                return SKIN_CREATURE_PARASITE;
            case 30:
                return SKIN_CREATURE_SNAKE;
            case 31:
                return SKIN_CREATURE_TENTACLE;
            case 32:
                return SKIN_CREATURE_FEEDING_TENTACLE;
            case 33:
                return SKIN_CREATURE_GOLEM;
            case 34:
                return SKIN_CREATURE_TENTACLED_HORROR;
        }

        return -1;
    }

    /**
     * Maps a creature type code, 0 to 34, to its model. Codes outside that range return null, as
     * does any model that has not been loaded.
     */
    private MD2Model getCreatureModel(int creatureType) {
        switch(creatureType) {
            case 0:
                return creatureModelCaveSpider;
            case 1:
                return creatureModelFungalBall;
            case 2:
                return creatureModelGiantRat;
            case 3:
                return creatureModelGoblin;
            case 4:
                return creatureModelHobgoblin;
            case 5:
                return creatureModelLich;
            case 6:
                return creatureModelMushroomMan;
            case 7:
                return creatureModelOrc;
            case 8:
                return creatureModelSkeleton;
            case 9:
                return creatureModelUndeadMage;
            case 10:
                return creatureModelWorg;
            case 11:
                return creatureModelWraith;
            case 12:
                return creatureModelZombie;
            case 13:
                return creatureModelCentaur;
            case 14:
                return creatureModelCyclops;
            case 15:
                return creatureModelHydra;
            case 16:
                return creatureModelGorgon;
            case 17:
                return creatureModelMinotaur;
            case 18:
                return creatureModelPhoenix;
            case 19:
                return creatureModelApe;
            case 20:
                return creatureModelBarbarian;
            case 21:
                return creatureModelBat;
            case 22:
                return creatureModelCaveman;
            case 23:
                return creatureModelCavewoman;
            case 24:
                return creatureModelCell;
            case 25:
                return creatureModelDog;
            case 26:
                return creatureModelEye;
            case 27:
                return creatureModelShaman;
            case 28:
                return creatureModelHeadless;
            case 29:
                return creatureModelParasite;
            case 30:
                return creatureModelSnake;
            case 31:
                return creatureModelTentacle;
            case 32:
                return creatureModelFeedingTentacle;
            case 33:
                return creatureModelGolem;
            case 34:
                return creatureModelTentacledHorror;
        }

        return null;
    }

    /**
     * Uses quantity 0, so a coin pile shown through this overload always gets the small coin
     * image.
     */
    private int getItemTexture(int itemType) {
        return getItemTexture(itemType, 0);
    }

    /**
     * Maps an item type code to its texture handle. Only coins, type 25, depend on quantity; every
     * other type ignores it. Codes 1 to 38 are covered. Code 0 and any other unlisted code return
     * -1.
     */
    private int getItemTexture(int itemType, int quantity) {
        switch (itemType) {

            case 38:
                return IMAGE_ITEM_TRAPKIT;

            case 25:
                // Coin pile size depends on the amount
                if (quantity < 10) {
                    return IMAGE_ITEM_COINS_SMALL;
                }
                if (quantity < 50) {
                    return IMAGE_ITEM_COINS_MEDIUM;
                }
                return IMAGE_ITEM_COINS_LARGE;

            case 24:
                return IMAGE_ITEM_POTION_BLUE;

            case 23:
                return IMAGE_ITEM_POTION_RED;

            case 22:
                return IMAGE_ITEM_AMULET;

            case 16:
                return IMAGE_ITEM_ARMOR_LEATHER;

            case 18:
                return IMAGE_ITEM_ARMOR_PLATE;

            case 15:
                return IMAGE_ITEM_ARMOR_ROBE;

            case 17:
                return IMAGE_ITEM_ARMOR_SCALE;

            case 8:
                return IMAGE_ITEM_AXE_BATTLE;

            case 7:
                return IMAGE_ITEM_AXE_CRESCENT;

            case 6:
                return IMAGE_ITEM_AXE_HAND;

            case 10:
                return IMAGE_ITEM_BOW_LONG;

            case 9:
                return IMAGE_ITEM_BOW_SHORT;

            case 14:
                return IMAGE_ITEM_HELMET_BARBUTE;

            case 13:
                return IMAGE_ITEM_HELMET_CROWN;

            case 12:
                return IMAGE_ITEM_HELMET_LEATHER;

            case 11:
                return IMAGE_ITEM_HELMET_SKULLCAP;

            case 26:
                return IMAGE_ITEM_KEY;

            case 21:
                return IMAGE_ITEM_RING;

            case 20:
                return IMAGE_ITEM_SHIELD_EDGED;

            case 19:
                return IMAGE_ITEM_SHIELD_ROUND;

            case 2:
                return IMAGE_ITEM_STAFF_MAGE;

            case 1:
                return IMAGE_ITEM_STAFF_WOOD;

            case 5:
                return IMAGE_ITEM_SWORD_GREAT;

            case 4:
                return IMAGE_ITEM_SWORD_LONG;

            case 3:
                return IMAGE_ITEM_SWORD_SHORT;

            case 27:
                return IMAGE_ITEM_POTION_BLACK;
            case 28:
                return IMAGE_ITEM_POTION_CLEAR;
            case 29:
                return IMAGE_ITEM_POTION_GOLD;
            case 30:
                return IMAGE_ITEM_POTION_GREEN;
            case 31:
                return IMAGE_ITEM_POTION_GREY;
            case 32:
                return IMAGE_ITEM_POTION_HOT_PINK;
            case 33:
                return IMAGE_ITEM_POTION_MAGENTA;

            case 34:
                return IMAGE_ITEM_POTION_ORANGE;
            case 35:
                return IMAGE_ITEM_POTION_TEAL;
            case 36:
                return IMAGE_ITEM_POTION_VIOLET;
            case 37:
                return IMAGE_ITEM_POTION_WHITE;
        }

        return -1;
    }

    private int loadTextureFromBitmap(GL10 gl, Bitmap bitmap) {
        return loadTextureFromBitmap(gl, bitmap, false);
    }

    private int loadTextureFromBitmap(GL10 gl, Bitmap bitmap, boolean repeat) {
        int[] textures = new int[1];

        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        if(repeat) {
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        } else {
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        }

        // Four bytes per pixel; the row loop below fills this buffer exactly, leaving position at
        // the end, which is why it is rewound before upload.
        ByteBuffer bb = ByteBuffer.allocateDirect(bitmap.getHeight() * bitmap.getWidth() * 4);
        bb.order(ByteOrder.nativeOrder());

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width];
		byte[] rgb = new byte[width * 4];
		int pixel;
		int pos;
		for(int y=0; y<height; y++) {
			// read pixels for current row from bitmap
			bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
			// convert integer color to byte quad and put into byte array
			pos = 0;
			for(int x=0; x<width; x++) {
				pixel = pixels[x];
				// Android colors are packed ARGB ints, so channels are split out and reordered to
				// R,G,B,A to match GL_RGBA with GL_UNSIGNED_BYTE.
				rgb[pos + 0] = (byte) Color.red(pixel);
				rgb[pos + 1] = (byte) Color.green(pixel);
				rgb[pos + 2] = (byte) Color.blue(pixel);
				rgb[pos + 3] = (byte) Color.alpha(pixel);
				pos += 4;
			}

			// put byte array into byte buffer
			bb.put(rgb);
		}

		// glTexImage2D reads from the buffer's current position, so it must be rewound after the
		// puts.
		bb.position(0);

        // Uploads the RGBA bytes built above; level 0 with GL_RGBA both as internal and source
        // format, so the buffer must hold exactly width*height*4 bytes in R,G,B,A order per pixel.
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb);

		// The bitmap is recycled here, so callers must not use it after passing it in; the texture
		// copy is already on the GPU.
		bitmap.recycle();
        return textures[0];
    }

    private void buildDungeonMap(GL10 gl) {
        int[] textures = new int[1];

        // Frees the previous map texture before building a new one so rebuilding per level does
        // not leak texture names; zero means none has been made yet.
        if (IMAGE_DUNGEON_MAP != 0) {
            textures[0] = IMAGE_DUNGEON_MAP;
            gl.glDeleteTextures(1, textures, 0);
        }

        // Fixed 256x256 canvas at 5 pixels per cell holds at most 51 cells per side; the loops
        // below stop at pixel 255, so larger maps are cut off.
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        // background
        paint.setColor(Color.rgb(128, 64, 0));
        canvas.drawRGB(255, 192, 128);

        // Each cell is 6 pixels wide but steps by 5, so neighbouring cells share their edge line;
        // for example cell 2 spans pixels 10 to 16.
        for(int posY=0, mapY=0; posY<255; posY+=5, mapY++) {
            if(mapY >= 0 && mapY <= dungeonMap.getHeight() - 1) {
                for(int posX=0, mapX=0; posX<255; posX+=5, mapX++) {
                    if(mapX >= 0 && mapX <= dungeonMap.getWidth() - 1) {
                        DungeonSection dungeonSection = dungeonMap.getDungeonSection(mapX, mapY);

                        float dx = posX;
                        float dy = posY;

                        // border
                        paint.setColor(Color.rgb(224, 160, 96));
                        // Only the first row and column draw their top and left border; every
                        // other cell gets them from its neighbour's right and bottom lines.
                        if(dy == 0) {
                            canvas.drawLine(dx + 1, dy, dx + 6, dy, paint);
                        }
                        if(dx == 0) {
                            canvas.drawLine(dx, dy + 1, dx, dy + 6, paint);
                        }

                        canvas.drawLine(dx + 5, dy + 1, dx + 5, dy + 6, paint);
                        canvas.drawLine(dx + 1, dy + 5, dx + 6, dy + 5, paint);

                        // floor
                        paint.setColor(Color.rgb(128, 64, 0));
                        if(dungeonSection.floor == 0) {
                            canvas.drawRect(dx, dy, dx + 6, dy + 6, paint);
                        }

                        // walls
                        if(dungeonSection.northWall != 0)
                            canvas.drawLine(dx, dy, dx + 6, dy, paint);
                        if(dungeonSection.westWall != 0)
                            canvas.drawLine(dx, dy, dx, dy + 6, paint);
                        if(dungeonSection.eastWall != 0)
                            canvas.drawLine(dx + 5, dy, dx + 5, dy + 6, paint);
                        if(dungeonSection.southWall != 0)
                            canvas.drawLine(dx, dy + 5, dx + 6, dy + 5, paint);
                    }
                }
            }
        }

        float dx;
        float dy;

        // entrance
        dx = 1 + dungeonMap.getEntranceX() * 5;
        dy = 1 + dungeonMap.getEntranceY() * 5;
        paint.setColor(Color.rgb(96, 96, 255));
        canvas.drawRect(dx, dy, dx + 4, dy + 4, paint);

        // exit
        dx = 1 + dungeonMap.getExitX() * 5;
        dy = 1 + dungeonMap.getExitY() * 5;
        paint.setColor(Color.rgb(96, 255, 96));
        canvas.drawRect(dx, dy, dx + 4, dy + 4, paint);

        // portals in
        for(Point portal : dungeonMap.getPortalsIn()) {
            dx = 1 + portal.x * 5;
            dy = 1 + portal.y * 5;
            paint.setColor(Color.rgb(128, 255, 255));
            canvas.drawRect(dx, dy, dx + 4, dy + 4, paint);
        }

        // portals out
        for(Point portal : dungeonMap.getPortalsOut()) {
            dx = 1 + portal.x * 5;
            dy = 1 + portal.y * 5;
            paint.setColor(Color.rgb(128, 255, 255));
            canvas.drawRect(dx, dy, dx + 4, dy + 4, paint);
        }

        // Clamped rather than repeated so the minimap window sampling past the map edge shows edge
        // pixels instead of wrapping to the far side.
        IMAGE_DUNGEON_MAP = loadTextureFromBitmap(gl, bitmap, false);
    }

    private void renderDungeonMap(GL10 gl) {
        float dx = !isRightHanded ? 256 : 0;
        float dy = 416;

        float wx = xpos;
        float wy = zpos;
        // World position is divided by 7 to get cells, then scaled by 5/256 into texture space;
        // for example xpos 70 gives cell 10 and tx about 0.195.
        float fx = wx / 7;
        float fy = wy / 7;
        float tx = fx * (5.0f / 256.0f);
        float ty = fy * (5.0f / 256.0f);
        // A half-width of 40/512 gives a window 0.156 of the texture wide, about 8 cells, drawn
        // into a 64-pixel box, so one cell is about 8 screen pixels, matching the *8 used for
        // markers below.
        float tl = tx - (40.0f / 512.0f);
        float tt = ty - (40.0f / 512.0f);
        float tr = tx + (40.0f / 512.0f);
        float tb = ty + (40.0f / 512.0f);
        float[] untransformed = new float[] {tl, tt, tl, tb, tr, tb, tr, tt};
        blit(gl, IMAGE_DUNGEON_MAP, dx, dy, 64, 64, untransformed);
        // disable texture
        disable2dTexture(gl);
        // player arrow based on facing
        Direction facingDirection = player.getFacingDirection();
        switch (facingDirection) {
            case NORTH:
                // The arrow is fixed at the box centre because the map scrolls under the player;
                // offsets 30 to 36 place it around the middle of the 64-pixel box.
                drawTriangle(gl, dx + 0 + 36 - 3, dy + 30, dx + 0 + 36 - 6, dy + 30 + 6, dx + 0 + 36, dy + 30 + 6, 0, 0, 0.8f);
                break;
            case SOUTH:
                drawTriangle(gl, dx + 0 + 36 - 6, dy + 30, dx + 0 + 36 - 3, dy + 30 + 6, dx + 0 + 36, dy + 30, 0, 0, 0.8f);
                break;
            case WEST:
                drawTriangle(gl, dx + 0 + 36 - 6, dy + 30 + 3, dx + 0 + 36, dy + 30 + 6, dx + 0 + 36, dy + 30, 0, 0, 0.8f);
                break;
            case EAST:
                drawTriangle(gl, dx + 0 + 36 - 6, dy + 30, dx + 0 + 36 - 6, dy + 30 + 6, dx + 0 + 36, dy + 30 + 3, 0, 0, 0.8f);
                break;
        }
        // render items
        if(player.isDetection())
            for(Item item : items)
                if(item.isChest() && isItemMapVisible(item))
                    drawRectangle(gl, dx + 30 + (item.getX() - player.getX()) * 8, dy + 30 + (item.getY() - player.getY()) * 8, 6, 6, 1, 1, 0);
        // render creatures
        for(Creature creature : creatures)
            if (!creature.isDead() && isCreatureMapVisible(creature))
                drawRectangle(gl, dx + 30 + (creature.getX() - player.getX()) * 8, dy + 30 + (creature.getY() - player.getY()) * 8, 6, 6, 1, 0, 0);
        // render merchants
        for(Merchant merchant : merchants)
            if (isMerchantMapVisible(merchant))
                drawRectangle(gl, dx + 30 + (merchant.getX() - player.getX()) * 8, dy + 30 + (merchant.getY() - player.getY()) * 8, 6, 6, 0, 1, 0);
        // render non playing characters
        for(NonPlayingCharacter nonPlayingCharacter : nonPlayingCharacters)
            if (isNonPlayingCharacterMapVisible(nonPlayingCharacter))
                drawRectangle(gl, dx + 30 + (nonPlayingCharacter.getX() - player.getX()) * 8, dy + 30 + (nonPlayingCharacter.getY() - player.getY()) * 8, 6, 6, 0, 1, 0);

        enable2dTexture(gl);
    }

    private void renderFullDungeonMap(GL10 gl) {
        float dungeonMapWidth = dungeonMap.getWidth() * 5;
        float dungeonMapHeight = dungeonMap.getHeight() * 5;

        float dx = getCenteredOffset(320, dungeonMapWidth);
        float dy = getCenteredOffset(320 + 32, dungeonMapHeight);

        float tl = 0.0f;
        float tt = 0.0f;
        // The extra pixel covers the closing edge line of the last cell, which is drawn one pixel
        // past width*5.
        float tr = (dungeonMapWidth + 1) / 256.0f;
        float tb = (dungeonMapHeight + 1) / 256.0f;
        float[] untransformed = new float[] {tl, tt, tl, tb, tr, tb, tr, tt};
        // disable texture
        disable2dTexture(gl);

        // border
        drawRectangle(gl, dx - 5, dy - 5, dungeonMapWidth + 10 + 1, dungeonMapHeight + 10 + 1, 1f, 0.75f, 0.5f);

        // enable texture
        enable2dTexture(gl);

        // render level
        float length = (float) levelText.length();
        // Centres the level text on x 160 assuming 8 pixels per character; for example 10
        // characters start at x 120.
        float textX = 80 * 2 - length * 4;
        drawText(gl, levelText, textX, dy - 20, 8);

        // render texture
        blit(gl, IMAGE_DUNGEON_MAP, dx, dy, dungeonMapWidth + 1, dungeonMapHeight + 1, untransformed);
        // disable texture
        disable2dTexture(gl);

        // player position
        Direction facingDirection = player.getFacingDirection();
        float playerX = 1 + dx + player.getX() * 5;
        float playerY = 1 + dy + player.getY() * 5;

        float midX = playerX + 2;
        float midY = playerY + 2;

        float endX = playerX + 4;
        float endY = playerY + 4;

        switch (facingDirection) {
            case NORTH:
                drawTriangle(gl, midX, playerY, playerX, endY, endX, endY, 0, 0, 0.8f);
                break;
            case SOUTH:
                drawTriangle(gl, playerX, playerY, midX, endY, endX, playerY, 0, 0, 0.8f);
                break;
            case WEST:
                drawTriangle(gl, playerX, midY, endX, endY, endX, playerY, 0, 0, 0.8f);
                break;
            case EAST:
                drawTriangle(gl, playerX, playerY, playerX, endY, endX, midY, 0, 0, 0.8f);
                break;
        }
        // overlay
        for(int y = 0; y < dungeonMap.getHeight(); y++) {
            int unmappedCount = 0;
            for(int x = 0; x < dungeonMap.getWidth(); x++) {
                if(dungeonMap.isMapped(x, y)) {
                    if(unmappedCount > 0)
                        drawRectangle(gl, dx + (x - unmappedCount) * 5, dy + y * 5, 1 + unmappedCount * 5, 6, 0.3f, 0.15f, 0);
                    unmappedCount = 0;
                } else {
                    // At the last column the current cell is itself unmapped and not yet counted,
                    // hence 6 + n*5 rather than 1 + n*5.
                    if(x == dungeonMap.getWidth() - 1)
                        drawRectangle(gl, dx + (x - unmappedCount) * 5, dy + y * 5, 6 + unmappedCount * 5, 6, 0.3f, 0.15f, 0);
                    else
                        unmappedCount++;
                }
            }
        }
        // render items
        if(player.isDetection())
            for(Item item : items)
                if(item.isChest())
                    drawRectangle(gl, 1 + dx + item.getX() * 5, 1 + dy + item.getY() * 5, 4, 4, 1, 1, 0);
        if(player.isDetection())
            // render creatures
            for(Creature creature : creatures)
                if (!creature.isDead())
                    drawRectangle(gl, 1 + dx + creature.getX() * 5, 1 + dy + creature.getY() * 5, 4, 4, 1, 0, 0);
        if(player.isDetection())
            // render merchants
            for(Merchant merchant : merchants)
                drawRectangle(gl, 1 + dx + merchant.getX() * 5, 1 + dy + merchant.getY() * 5, 4, 4, 0, 1, 0);
        if(player.isDetection())
            // render non playing characters
            for(NonPlayingCharacter nonPlayingCharacter : nonPlayingCharacters)
                drawRectangle(gl, 1 + dx + nonPlayingCharacter.getX() * 5, 1 + dy + nonPlayingCharacter.getY() * 5, 4, 4, 0, 1, 0);

        // enable texture
        enable2dTexture(gl);
    }

    public String padRight(final String s, int n) {
        StringBuilder sb = new StringBuilder();
        // When the string is already at least n long, fill is zero or negative and the string is
        // returned unchanged, never truncated.
        int fill = n - s.length();
        sb.append(s);
        for(int i = 0; i < fill; i++)
            sb.append(" ");
        return sb.toString();
    }

    public String padLeft(final String s, int n) {
        StringBuilder sb = new StringBuilder();
        int fill = n - s.length();
        for(int i = 0; i < fill; i++)
            sb.append(" ");
        sb.append(s);
        return sb.toString();
    }

    /**
     * Green tint when the stat is above its base, red when below, default colour when equal; the
     * value is right-aligned to 4 characters.
     */
    private void renderStat(GL10 gl, final String text, float dx, float dy, int actual, int base) {
        if(actual > base)
            drawText(gl, text + padLeft(Integer.toString(actual), 4), dx, dy, 8f, 0.5f, 1f, 0.5f);
        else if(actual < base)
            drawText(gl, text + padLeft(Integer.toString(actual), 4), dx, dy, 8f, 1f, 0.5f, 0.5f);
        else
            drawText(gl, text + padLeft(Integer.toString(actual), 4), dx, dy, 8f);
    }

    private void renderQuickSlot(GL10 gl) {
        // Slots are checked before fetching their item so empty slots draw nothing; each slot is
        // 32 pixels apart horizontally.
        if(player.isQuickSlot(0))
            blit(gl, player.getQuickSlotItem(0).getImage(), 80, 16 + 256, 64, 64);
        if(player.isQuickSlot(1))
            blit(gl, player.getQuickSlotItem(1).getImage(), 80 + 32, 16 + 256, 64, 64);
        if(player.isQuickSlot(2))
            blit(gl, player.getQuickSlotItem(2).getImage(), 80 + 32 * 2, 16 + 256, 64, 64);
        if(player.isQuickSlot(3))
            blit(gl, player.getQuickSlotItem(3).getImage(), 80 + 32 * 3, 16 + 256, 64, 64);
    }
	
	
	private void renderInventory(GL10 gl) {
		drawText(gl, statLevel + " " + Integer.toString(player.getLevel()), 10, 5, 8);
		drawText(gl, statCurrency + Integer.toString(player.getGold()), 90, 5, 8);
		drawText(gl, statHP + " " + Integer.toString(player.getCurrentHitpoints()) + "/" + Integer.toString(player.getHitpoints()), 10, 20, 8);
		drawText(gl, statMP + " " + Integer.toString(player.getCurrentMana()) + "/" + Integer.toString(player.getMana()), 10, 35, 8);
		drawText(gl, statAC + " " + Integer.toString(player.getArmor()), 10, 50, 8);
		
		renderStat(gl, statSTR, 10, 65, player.getStrength(), player.getBaseStrength());
		renderStat(gl, statEND, 10, 80, player.getEndurance(), player.getBaseEndurance());
		renderStat(gl, statAGI, 10, 95, player.getAgility(), player.getBaseAgility());
		renderStat(gl, statMAG, 10, 110, player.getMagic(), player.getBaseMagic());
		
		String s = statXP + " " + player.getExperience() + "/" + player.getNextLevel();
		// The XP line is centred on the 320-wide screen. At font size 6 each character is 6 wide,
		// so half the width is length*3.
		drawText(gl, s, (320 / 2) - (s.length() * 3), 480 - 144, 6);
		
		// Draw equipment slots
		blit(gl, IMAGE_SLOT_RING, (640 / 4), 0, 32, 32);
		blit(gl, IMAGE_SLOT_RING, (640 / 4) - 32, 32, 32, 32);
		blit(gl, IMAGE_SLOT_HEAD, (640 / 4) + 32, 0, 64, 64);
		blit(gl, IMAGE_SLOT_NECK, (640 / 4) + 96, 0, 64, 64);
		blit(gl, IMAGE_SLOT_MAIN_HAND, (640 / 4) - 32, 64, 64, 64);
		blit(gl, IMAGE_SLOT_CHEST, (640 / 4) + 32, 64, 64, 64);
		blit(gl, IMAGE_SLOT_OFF_HAND, (640 / 4) + 96, 64, 64, 64);
		// Equipment items
		if (player.isEquipment(5))
			blit(gl, player.getEquipment(5).getImage(), (640 / 4) - 16, -32, 64, 64);
		if (player.isEquipment(6))
			blit(gl, player.getEquipment(6).getImage(), (640 / 4) - 48, 0, 64, 64);
		if (player.isEquipment(0))
			blit(gl, player.getEquipment(0).getImage(), (640 / 4) + 32, 0, 64, 64);
		if (player.isEquipment(2))
			blit(gl, player.getEquipment(2).getImage(), (640 / 4) + 96, 0, 64, 64);
		if (player.isEquipment(3))
			blit(gl, player.getEquipment(3).getImage(), (640 / 4) - 32, 64, 64, 64);
		if (player.isEquipment(1))
			blit(gl, player.getEquipment(1).getImage(), (640 / 4) + 32, 64, 64, 64);
		if (player.isEquipment(4))
			blit(gl, player.getEquipment(4).getImage(), (640 / 4) + 96, 64, 64, 64);
		
		// Draw inventory slots
		Item selectedItem = null;
		// inventoryOffset is zero or negative as the strip scrolls left. The first visible slot is
		// the whole number of 64-unit slots scrolled past. For example, an offset of -150 gives
		// slot 2, and Java's % keeps the sign, so drawX starts at -22.
		int startInventorySlot = (int)(-inventoryOffset / 64.0f);
		// drawX is the part-slot remainder, so the first visible slot is partly off the left edge
		// and scrolling looks continuous.
		float drawX = inventoryOffset % 64.0f;
		float selectedX = 0.0f;
		if (startInventorySlot < 0) startInventorySlot = 0;
		// Six 64-wide slots (384) cover the 320-wide virtual screen even when the first one is
		// shifted left by up to 63. The index stops at 40 inventory slots.
		for(int i = startInventorySlot; i < startInventorySlot + 6 && i < 40; i++) {
			// The empty slot frame is drawn before the item check, so empty slots still show a
			// frame.
			blit(gl, IMAGE_SLOT, drawX, 224, 64, 64);
			Item item = player.getInventoryItem(i);
			if (item == null) {
				drawX += 64.0f;
				continue;
			}
			// Potions, rings, keys and trap kits are drawn 16 units higher than other items in the
			// same 64x64 box.
			if (item.isPotion() || item.isRing() || item.isKey() || item.isTrapkit())
				blit(gl, item.getImage(), drawX, 224 - 16, 64, 64);
			else blit(gl, item.getImage(), drawX, 224, 64, 64);
			// Items are matched by ID, not by reference, so the selection survives even if the
			// Item object is replaced.
			if (selectedInventoryItem != null && selectedInventoryItem.getID() == item.getID()) {
				selectedItem = item;
				selectedX = drawX;
			}
			drawX += 64.0f;
		}
		// The selected item is drawn again after the loop, so its enlarged copy sits on top of its
		// neighbours.
		if (selectedItem != null) {
			// targetScale 3 gives scale 1, the normal size. At 4.5, scale is 1.5, slotSize is 96
			// and tempOffset is -16, so the enlarged slot stays centred on the 64-unit slot.
			float scale = targetScale / 3;
			float slotSize = scale * 64.0f;
			float tempOffset = 32 - slotSize / 2;
			// This keeps small images centred as they grow. At scale 1.5 the value is 8 - 12 = -4.
			float tempDrawY = 8 - (scale * 16.0f) / 2; // for potions to center them
			blit(gl, IMAGE_SLOT, selectedX + tempOffset, 224 + tempOffset, slotSize, slotSize);
			if (selectedItem.isPotion() || selectedItem.isRing() || selectedItem.isKey() || selectedItem.isTrapkit())
				blit(gl, selectedItem.getImage(), selectedX + tempOffset, 224 - 16 + tempOffset + tempDrawY, slotSize, slotSize);
			else blit(gl, selectedItem.getImage(), selectedX + tempOffset, 224 + tempOffset, slotSize, slotSize);
		} else if (selectedInventoryItem != null) { // Highlight the selected item if it is equipped
			float scale = targetScale / 3;
			float slotSize = scale * 64.0f;
			// Ring slots are 32x32, so they are enlarged from half size around their own 16-unit
			// centre.
			float halfSlotSize = scale * 32.0f;
			float tempOffset = 32 - slotSize / 2;
			float halfTempOffset = 16 - halfSlotSize / 2;
			float tempDrawY = 8 - (scale * 16.0f) / 2; // for potions to center them
			// The equipment indices and positions here must match the unselected drawing above, or
			// the highlight will not line up with the item.
			if (player.isEquipment(5)) {
				Item item = player.getEquipment(5);
				if (selectedInventoryItem.getID() == item.getID()) {
					blit(gl, IMAGE_SLOT_RING, (640 / 4) + halfTempOffset, 0 + halfTempOffset, halfSlotSize, halfSlotSize);
					blit(gl, player.getEquipment(5).getImage(), (640 / 4) - 16 + tempOffset, -32 + tempOffset + tempDrawY, slotSize, slotSize);
				}
			}
			if (player.isEquipment(6)) {
				Item item = player.getEquipment(6);
				if (selectedInventoryItem.getID() == item.getID()) {
					blit(gl, IMAGE_SLOT_RING, (640 / 4) - 32 + halfTempOffset, 32 + halfTempOffset, halfSlotSize, halfSlotSize);
					blit(gl, player.getEquipment(6).getImage(), (640 / 4) - 48 + tempOffset, 0 + tempOffset + tempDrawY, slotSize, slotSize);
				}
			}
			if (player.isEquipment(0)) {
				Item item = player.getEquipment(0);
				if (selectedInventoryItem.getID() == item.getID()) {
					blit(gl, IMAGE_SLOT_HEAD, (640 / 4) + 32 + tempOffset, 0 + tempOffset, slotSize, slotSize);
					blit(gl, player.getEquipment(0).getImage(), (640 / 4) + 32 + tempOffset, 0 + tempOffset, slotSize, slotSize);
				}
			}
			if (player.isEquipment(2)) {
				Item item = player.getEquipment(2);
				if (selectedInventoryItem.getID() == item.getID()) {
					blit(gl, IMAGE_SLOT_NECK, (640 / 4) + 96 + tempOffset, 0 + tempOffset, slotSize, slotSize);
					blit(gl, player.getEquipment(2).getImage(), (640 / 4) + 96 + tempOffset, 0 + tempOffset, slotSize, slotSize);
				}
			}
			if (player.isEquipment(3)) {
				Item item = player.getEquipment(3);
				if (selectedInventoryItem.getID() == item.getID()) {
					blit(gl, IMAGE_SLOT_MAIN_HAND, (640 / 4) - 32 + tempOffset, 64 + tempOffset, slotSize, slotSize);
					blit(gl, player.getEquipment(3).getImage(), (640 / 4) - 32 + tempOffset, 64 + tempOffset, slotSize, slotSize);
				}
			}
			if (player.isEquipment(1)) {
				Item item = player.getEquipment(1);
				if (selectedInventoryItem.getID() == item.getID()) {
					blit(gl, IMAGE_SLOT_CHEST, (640 / 4) + 32 + tempOffset, 64 + tempOffset, slotSize, slotSize);
					blit(gl, player.getEquipment(1).getImage(), (640 / 4) + 32 + tempOffset, 64 + tempOffset, slotSize, slotSize);
				}
			}
			if (player.isEquipment(4)) {
				Item item = player.getEquipment(4);
				if (selectedInventoryItem.getID() == item.getID()) {
					blit(gl, IMAGE_SLOT_OFF_HAND, (640 / 4) + 96 + tempOffset, 64 + tempOffset, slotSize, slotSize);
					blit(gl, player.getEquipment(4).getImage(), (640 / 4) + 96 + tempOffset, 64 + tempOffset, slotSize, slotSize);
				}
			}
		}
	}
	
	private void renderShop(GL10 gl) {
		drawText(gl, statCurrency + Integer.toString(player.getGold()), (640 / 4) - 64, 308, 12);
		
		// Draw merchant's slots on the top
		Item selectedItem = null;
		// This uses the same scroll rule as the inventory, but with shopOffset for the merchant's
		// row at y 64.
		int startInventorySlot = (int)(-shopOffset / 64.0f);
		float drawX = shopOffset % 64;
		float selectedX = 0.0f;
		if (startInventorySlot < 0) startInventorySlot = 0;
		for(int i = startInventorySlot; i < startInventorySlot + 6 && i < 40; i++) {
			blit(gl, IMAGE_SLOT, drawX, 64, 64, 64);
			// With no merchant selected, the empty frames are still drawn. drawX does not advance,
			// so they all land at the same x.
			if (selectedMerchant == null) continue;
			Item item = selectedMerchant.getInventoryItem(i);
			if (item != null) {
				if (item.isPotion() || item.isRing() || item.isKey() || item.isTrapkit())
					blit(gl, item.getImage(), drawX, 64 - 16, 64, 64);
				else blit(gl, item.getImage(), drawX, 64, 64, 64);
				if (selectedInventoryItem != null && selectedInventoryItem.getID() == item.getID()) {
					selectedItem = item;
					selectedX = drawX;
				}
			}
			drawX += 64.0f;
		}
		if (selectedItem != null) {
			float scale = targetScale / 3;
			float slotSize = scale * 64.0f;
			float tempOffset = 32 - slotSize / 2;
			float tempDrawY = 8 - (scale * 16.0f) / 2; // for potions to center them
			blit(gl, IMAGE_SLOT, selectedX + tempOffset, 64 + tempOffset, slotSize, slotSize);
			if (selectedItem.isPotion() || selectedItem.isRing() || selectedItem.isKey() || selectedItem.isTrapkit())
				blit(gl, selectedItem.getImage(), selectedX + tempOffset, 64 - 16 + tempOffset + tempDrawY, slotSize, slotSize);
			else blit(gl, selectedItem.getImage(), selectedX + tempOffset, 64 + tempOffset, slotSize, slotSize);
		}
		
		// Draw player inventory slots
		selectedItem = null;
		selectedX = 0.0f;
		startInventorySlot = (int)(-inventoryOffset / 64.0f);
		drawX = inventoryOffset % 64;
		if (startInventorySlot < 0) startInventorySlot = 0;
		for(int i = startInventorySlot; i < startInventorySlot + 6 && i < 40; i++) {
			blit(gl, IMAGE_SLOT, drawX, 224, 64, 64);
			Item item = player.getInventoryItem(i);
			if (item == null) {
				drawX += 64.0f;
				continue;
			}
			if (item.isPotion() || item.isRing() || item.isKey() || item.isTrapkit())
				blit(gl, item.getImage(), drawX, 224 - 16, 64, 64);
			else blit(gl, item.getImage(), drawX, 224, 64, 64);
			if (selectedInventoryItem != null && selectedInventoryItem.getID() == item.getID()) {
				selectedItem = item;
				selectedX = drawX;
			}
			drawX += 64.0f;
		}
		if (selectedItem != null) {
			float scale = targetScale / 3;
			float slotSize = scale * 64.0f;
			float tempOffset = 32 - slotSize / 2;
			float tempDrawY = 8 - (scale * 16.0f) / 2; // for potions to center them
			blit(gl, IMAGE_SLOT, selectedX + tempOffset, 224 + tempOffset, slotSize, slotSize);
			if (selectedItem.isPotion() || selectedItem.isRing() || selectedItem.isKey() || selectedItem.isTrapkit())
				blit(gl, selectedItem.getImage(), selectedX + tempOffset, 224 - 16 + tempOffset + tempDrawY, slotSize, slotSize);
			else blit(gl, selectedItem.getImage(), selectedX + tempOffset, 224 + tempOffset, slotSize, slotSize);
		}
	}
	
	private void enable2d(GL10 gl) {
		// The 2D pass covers the whole surface. It maps a 320x480 virtual screen with y pointing
		// down, and 0 is the top edge.
		gl.glViewport(0, 0, (int)screenWidth, (int)screenHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		// The projection and modelview matrices are pushed here, and disable2d pops them. Each
		// call must be paired with the other, or the matrix stacks drift.
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrthof(0, 320, 480, 0, -1, 1); // 320 x 480
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// Depth testing is off so HUD quads always draw over each other in call order. disable2d
		// turns it back on.
		gl.glDisable(GL10.GL_DEPTH_TEST);
	}
	
	private void disable2d(GL10 gl) {
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
	}
	
	// The 3D view covers the upper 73.334% of the screen, above the HUD
	private void enablePerspective(GL10 gl) {
		// The viewport starts at 26.667% of the height from the bottom and spans 73.334% of it. In
		// virtual units that is 352 of 480, matching the 320/352 aspect ratio below.
		gl.glViewport(0, (int)(screenHeight * 0.26667f), (int)screenWidth, (int)(screenHeight * 0.73334f));
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// The 75-degree vertical field of view, with a near plane of 0.1 and a far plane of 45,
		// sets how far into the scene anything is visible.
		GLU.gluPerspective(gl, 75.0f, (320.0f / 352.0f), 0.1f, 45.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
	}
	
	private void disablePerspective(GL10 gl) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
	}
	
	private void enable2dTexture(GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}
	
	private void disable2dTexture(GL10 gl) {
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
	
	private void enableAlphaKey(GL10 gl) {
		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glAlphaFunc(GL10.GL_GREATER, 0.5f);
	}
	
	private void disableAlphaKey(GL10 gl) {
		gl.glDisable(GL10.GL_ALPHA_TEST);
		// The alpha function is set back to ALWAYS so later passes do not discard fragments.
		gl.glAlphaFunc(GL10.GL_ALWAYS, 0.0f);
	}
	
	private void enableAlphaBlend(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	private void disableAlphaBlend(GL10 gl) {
		gl.glDisable(GL10.GL_BLEND);
		// ONE, ZERO restores plain overwrite, so later enabling of blending without setting a
		// function does not inherit this one.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
	}
	
	//320x480 virtual screen
	private void drawText(GL10 gl, String text, float drawX, float drawY, float fontSize) {
		// Text defaults to white.
		drawText(gl, text, drawX, drawY, fontSize, 1.0f, 1.0f, 1.0f);
	}
	
	//320x480 virtual screen
	private void drawText(GL10 gl, String text,	float drawX, float drawY, float fontSize, float colorR, float colorG, float colorB) {
		int charIndex;
		float coordX = 0.0f;
		float coordY = 0.0f;
		// Each glyph is fontSize wide and twice that tall, and the cursor advances by the width.
		// An 8-size string of 10 characters spans 80 units.
		float fontOffsetX = fontSize;
		float fontHeight = fontSize * 2;
		
//Capital A 0.0 0.0
//Size Y 0.1875
		
		for (int index = 0; index < (int)text.length(); index++) {
			charIndex = (int)text.charAt(index);
			// The font texture has cells 0.09375 wide and 0.1875 tall. Letters sit nine to a row,
			// so A-I, J-R and S-Z are the first three rows.
			if (charIndex >= 65 && charIndex <= 73) {
				charIndex-=65;
				coordX = 0.09375f * (float)charIndex;
				coordY = 0.0f;
			} else if (charIndex >= 97 && charIndex <= 105) { //small a
				charIndex-=97;
				coordX = 0.09375f * (float)charIndex;
				coordY = 0.0f;
			} else if (charIndex >= 74 && charIndex <= 82) {
				charIndex-=74;
				coordX = 0.09375f * (float)charIndex;
				coordY = 0.1875f;
			} else if (charIndex >= 106 && charIndex <= 114) { //small j
				charIndex-=106;
				coordX = 0.09375f * (float)charIndex;
				coordY = 0.1875f;
			} else if (charIndex >= 83 && charIndex <= 90) {
				charIndex-=83;
				coordX = 0.09375f * (float)charIndex;
				coordY = 0.375f; 
			} else if (charIndex >= 115 && charIndex <= 122) {
				charIndex-=115;
				coordX = 0.09375f * (float)charIndex;
				coordY = 0.375f;
			} else if (charIndex >= 48 && charIndex <= 57) {//numbers
				charIndex-=48;
				coordX = 0.09375f * (float)charIndex;
				coordY = 0.5625f;
			} else if (charIndex == 32 || charIndex == 58) { // space or :
				coordX = 0.84375f;
				coordY = 0.375f;
			}
			else if (charIndex == 46) { // .
				coordX = 0.00f;
				coordY = 0.75f;
			}
			else if (charIndex == 44) { // ,
				coordX = 0.09375f;
				coordY = 0.75f;
			}
			else if (charIndex == 33) { // !
				coordX = 0.1875f;
				coordY = 0.75f;
			}
			else if (charIndex == 63) { // ?
				coordX = 0.28125f;
				coordY = 0.75f;
			}
			else if (charIndex == 45) { // -
				coordX = 0.375f;
				coordY = 0.75f;
			}
			else if (charIndex == 43) { // +
				coordX = 0.46875f;
				coordY = 0.75f;
			}
			else if (charIndex == 40) { // (
				coordX = 0.5625f;
				coordY = 0.75f;
			}
			else if (charIndex == 41) { // )
				coordX = 0.65625f;
				coordY = 0.75f;
			}
			else if (charIndex == 36) { // $
				coordX = 0.75f;
				coordY = 0.75f;
			}
			else if (charIndex == 47) { // /
				coordX = 0.84375f;
				coordY = 0.75f;
			}
			// fontCoords must hold at least 8 floats before text is drawn. The four texture
			// corners are given in the order top-left, bottom-left, bottom-right, top-right.
			fontCoords[0] = coordX;
			fontCoords[1] = coordY;
			fontCoords[2] = coordX;
			fontCoords[3] = coordY + 0.1875f;
			fontCoords[4] = coordX + 0.09375f;
			fontCoords[5] = coordY + 0.1875f;
			fontCoords[6] = coordX + 0.09375f;
			fontCoords[7] = coordY;
			blit(gl, IMAGE_FONT, drawX, drawY, fontOffsetX, fontHeight, fontCoords, colorR, colorG, colorB);
			drawX += fontOffsetX;
		}
	}
	
/**
 * Renders flat and textured primitives through the fixed-function GL10 pipeline. All draw methods
 * share the blit arrays and buffers, so calls must not interleave, for example from another thread
 * during a draw.
 */
	
    /**
     * Draws one flat-coloured triangle at z = 0. It uses its own freshly allocated buffers, so it
     * does not disturb the shared blit buffers.
     */
    private void drawTriangle(GL10 gl, float x0, float y0, float x1, float y1, float x2, float y2, float r, float g, float b) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        // 36 bytes hold the 9 floats: 3 vertices of x, y, z.
        ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 3 * 3); // (# of coordinate values * 4 bytes per float)
        // Native byte order is needed because GL reads the raw memory directly.
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer vb = vbb.asFloatBuffer();
        // 6 bytes hold the 3 unsigned short indices.
        ByteBuffer ibb = ByteBuffer.allocateDirect(2 * 3); // (# of coordinate values * 2 bytes per short)
        ibb.order(ByteOrder.nativeOrder());
        ShortBuffer ib = ibb.asShortBuffer();

        triIndices[0] = 0;
        triIndices[1] = 1;
        triIndices[2] = 2;

        triCoords[0] = x0;
        triCoords[1] = y0;
        triCoords[2] = +0.0f;

        triCoords[3] = x1;
        triCoords[4] = y1;
        triCoords[5] = +0.0f;

        triCoords[6] = x2;
        triCoords[7] = y2;
        triCoords[8] = +0.0f;

        vb.put(triCoords);
        ib.put(triIndices);

        // The puts left the positions at the end, but GL reads from the current position, so both
        // are rewound.
        vb.position(0);
        ib.position(0);

        gl.glColor4f(r, g, b, 1);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vb);
        gl.glDrawElements(GL10.GL_TRIANGLES, 3, GL10.GL_UNSIGNED_SHORT, ib);

        // Disabling the array again leaves client state as it was found, so later draws do not
        // read a stale pointer.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    /**
     * Draws a single coloured segment using only the first 6 floats and 2 indices of the shared
     * buffers.
     */
    private void drawLine(GL10 gl, float x1, float y1, float x2, float y2, float r, float g, float b) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        float vertices[] = {+x1, +y1, +0.0f, +x2, +y2, +0.0f};
        short indices[] = {0, 1};

        // put writes from the current position. A previous draw leaves it past its data, so it is
        // reset first or a later put could overflow.
        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        blitVertexBuffer.put(vertices);
        blitIndexBuffer.put(indices);

        /* Rewind the buffers for reading */
        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        gl.glColor4f(r, g, b, 1);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
        gl.glDrawElements(GL10.GL_LINES, 2, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    /**
     * Fills an axis-aligned rectangle with its corner at (x1, y1). For example, x1=2, y1=3, w=10,
     * h=5 gives corners (2,3), (2,8), (12,8), (12,3).
     */
    private void drawRectangle(GL10 gl, float x1, float y1, float w, float h, float r, float g, float b) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        blitIndices[0] = 0;
        blitIndices[1] = 1;
        blitIndices[2] = 2;
        blitIndices[3] = 3;

        // Corners go around the perimeter so the fan 0-1-2, 0-2-3 covers the quad without a
        // crossed triangle. Reordering them would break that.
        blitCoords[0] = x1;
        blitCoords[1] = y1;
        blitCoords[2] = 0.0f;

        blitCoords[3] = x1;
        blitCoords[4] = y1 + h;
        blitCoords[5] = 0.0f;

        blitCoords[6] = x1 + w;
        blitCoords[7] = y1 + h;
        blitCoords[8] = 0.0f;

        blitCoords[9] = x1 + w;
        blitCoords[10] = y1;
        blitCoords[11] = 0.0f;

        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        blitVertexBuffer.put(this.blitCoords);
        blitIndexBuffer.put(this.blitIndices);

        /* Rewind the buffers for reading */
        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        /* Actually draw the rectangle */
        gl.glColor4f(r, g, b, 1);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
        // Four indices with a triangle fan give the two triangles of the quad.
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

	/**
	 * Draws the whole texture over the rectangle at (x1, y1), untinted.
	 */
	private void blit(GL10 gl, int texture, float x1, float y1, float w, float h) {
        /* Select the texture */
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);

		/* Enable the appropriate vertex and texture buffers */
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        blitIndices[0] = 0;
        blitIndices[1] = 1; 
        blitIndices[2] = 2;
        blitIndices[3] = 3;

        blitCoords[0] = x1;
        blitCoords[1] = y1;
        blitCoords[2] = 0.0f;

        blitCoords[3] = x1;
        blitCoords[4] = y1 + h;
        blitCoords[5] = 0.0f;

        blitCoords[6] = x1 + w;
        blitCoords[7] = y1 + h;
        blitCoords[8] = 0.0f;

        blitCoords[9] = x1 + w;
        blitCoords[10] = y1;
        blitCoords[11] = 0.0f;

        // Texture pairs match the vertex order: (0,0) at the first corner, then (0,1), (1,1) and
        // (1,0).
        blitTextureCoords[0] = 0.0f;
        blitTextureCoords[1] = 0.0f;
        blitTextureCoords[2] = 0.0f;
        blitTextureCoords[3] = 1.0f;
        blitTextureCoords[4] = 1.0f;
        blitTextureCoords[5] = 1.0f;
        blitTextureCoords[6] = 1.0f;
        blitTextureCoords[7] = 0.0f;

        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        blitVertexBuffer.put(this.blitCoords);
        blitTextureBuffer.put(this.blitTextureCoords);
        blitIndexBuffer.put(this.blitIndices);

        /* Rewind the buffers for reading */
        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        /* Actually draw the rectangle */
   		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

        /* Disable the vertex and texture buffers */
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        // The texture array is turned off again so that later untextured draws such as
        // drawRectangle do not pick it up.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Same as the plain blit, but the texture colour is multiplied by r, g, b.
	 */
	private void blit(GL10 gl, int texture, float x1, float y1, float w, float h, float r, float g, float b) {
        /* Select the texture */
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);

		/* Enable the appropriate vertex and texture buffers */
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        blitIndices[0] = 0;
        blitIndices[1] = 1; 
        blitIndices[2] = 2;
        blitIndices[3] = 3;

        blitCoords[0] = x1;
        blitCoords[1] = y1;
        blitCoords[2] = 0.0f;

        blitCoords[3] = x1;
        blitCoords[4] = y1 + h;
        blitCoords[5] = 0.0f;

        blitCoords[6] = x1 + w;
        blitCoords[7] = y1 + h;
        blitCoords[8] = 0.0f;

        blitCoords[9] = x1 + w;
        blitCoords[10] = y1;
        blitCoords[11] = 0.0f;

        blitTextureCoords[0] = 0.0f;
        blitTextureCoords[1] = 0.0f;
        blitTextureCoords[2] = 0.0f;
        blitTextureCoords[3] = 1.0f;
        blitTextureCoords[4] = 1.0f;
        blitTextureCoords[5] = 1.0f;
        blitTextureCoords[6] = 1.0f;
        blitTextureCoords[7] = 0.0f;

        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        blitVertexBuffer.put(this.blitCoords);
        blitTextureBuffer.put(this.blitTextureCoords);
        blitIndexBuffer.put(this.blitIndices);

        /* Rewind the buffers for reading */
        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        /* Actually draw the rectangle */
   		gl.glColor4f(r, g, b, 1.0f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

        /* Disable the vertex and texture buffers */
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Untinted form of the overload taking custom texture coordinates.
	 */
	private void blit(GL10 gl, int texture, float x1, float y1, float w, float h, float[] textureCoords) {
	    blit(gl, texture, x1, y1, w, h, textureCoords, 1, 1, 1);
	}

	/**
	 * textureCoords must hold 8 floats, one s,t pair per corner, in the same corner order as the
	 * vertices. For example, it can select a region of a texture sheet. Fewer values leave stale
	 * pairs from an earlier draw in the buffer.
	 */
	private void blit(GL10 gl, int texture, float x1, float y1, float w, float h, float[] textureCoords, float r, float g, float b) {
        /* Select the texture */
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);

		/* Enable the appropriate vertex and texture buffers */
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        blitIndices[0] = 0;
        blitIndices[1] = 1; 
        blitIndices[2] = 2;
        blitIndices[3] = 3;

        blitCoords[0] = x1;
        blitCoords[1] = y1;
        blitCoords[2] = 0.0f;

        blitCoords[3] = x1;
        blitCoords[4] = y1 + h;
        blitCoords[5] = 0.0f;

        blitCoords[6] = x1 + w;
        blitCoords[7] = y1 + h;
        blitCoords[8] = 0.0f;

        blitCoords[9] = x1 + w;
        blitCoords[10] = y1;
        blitCoords[11] = 0.0f;

        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        blitVertexBuffer.put(this.blitCoords);
        blitTextureBuffer.put(textureCoords);
        blitIndexBuffer.put(this.blitIndices);

        /* Rewind the buffers for reading */
        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        /* Actually draw the rectangle */
   		gl.glColor4f(r, g, b, 1.0f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

        /* Disable the vertex and texture buffers */
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Rotates the sprite about its own centre, with (x, y) still the unrotated corner. For
	 * example, x=100 and width=40 put the centre at 120, with corners at ±20 around it.
	 */
	void blitRotate(GL10 gl, int texture, float x, float y, float width, float height, float degrees){

		// Half extents, so the sprite is drawn centred on the rotation point
		float halfWidth = (width) / 2;
		float halfHeight = (height) / 2;

        // Push and pop keep the translate and rotate local to this sprite.
        gl.glPushMatrix(); // Save the current matrix
        gl.glTranslatef(x + halfWidth, y + halfHeight, 0); // Translate our matrix to the correct position
        gl.glRotatef(degrees, 0, 0, 1); // Rotate counter-clockwise around the Z axis

        /* Select the texture */
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);

		/* Enable the appropriate vertex and texture buffers */
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        blitIndices[0] = 0;
        blitIndices[1] = 1; 
        blitIndices[2] = 2;
        blitIndices[3] = 3;

        // Vertices are built around the origin so the preceding rotation spins the sprite about
        // its centre rather than its corner.
        blitCoords[0] = -halfWidth;
        blitCoords[1] = -halfHeight;
        blitCoords[2] = 0.0f;

        blitCoords[3] = -halfWidth;
        blitCoords[4] = halfHeight;
        blitCoords[5] = 0.0f;

        blitCoords[6] = halfWidth;
        blitCoords[7] = halfHeight;
        blitCoords[8] = 0.0f;

        blitCoords[9] = halfWidth;
        blitCoords[10] = -halfHeight;
        blitCoords[11] = 0.0f;

        blitTextureCoords[0] = 0.0f;
        blitTextureCoords[1] = 0.0f;
        blitTextureCoords[2] = 0.0f;
        blitTextureCoords[3] = 1.0f;
        blitTextureCoords[4] = 1.0f;
        blitTextureCoords[5] = 1.0f;
        blitTextureCoords[6] = 1.0f;
        blitTextureCoords[7] = 0.0f;

        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        blitVertexBuffer.put(this.blitCoords);
        blitTextureBuffer.put(this.blitTextureCoords);
        blitIndexBuffer.put(this.blitIndices);

        /* Rewind the buffers for reading */
        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        /* Actually draw the rectangle */
   		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

        /* Disable the vertex and texture buffers */
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glPopMatrix();
    }

	/**
	 * Draws a quad centred on (posX, posY, posZ), rotated about an arbitrary axis and tinted.
	 */
	private void renderQuad(GL10 gl, int texture, float posX, float posY, float posZ,
    					         float width, float height,
    					         float rotAngle, float rotX, float rotY, float rotZ,
                                 float r, float g, float b) {

        gl.glPushMatrix();
        // Translate comes before rotate, so the quad turns in place instead of orbiting the
        // origin.
        gl.glTranslatef(posX, posY, posZ);
        gl.glRotatef(rotAngle, rotX, rotY, rotZ);

        float halfW = width * 0.5f;
        float halfH = height * 0.5f;

        /* Select the texture */
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);

        /* Enable the appropriate vertex and texture buffers */
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        blitIndices[0] = 0;
        blitIndices[1] = 1; 
        blitIndices[2] = 2;
        blitIndices[3] = 3;

        blitCoords[0] = -halfW;
        blitCoords[1] = -halfH;
        blitCoords[2] = 0.0f;

        blitCoords[3] = -halfW;
        blitCoords[4] = halfH;
        blitCoords[5] = 0.0f;

        blitCoords[6] = halfW;
        blitCoords[7] = halfH;
        blitCoords[8] = 0.0f;

        blitCoords[9] = halfW;
        blitCoords[10] = -halfH;
        blitCoords[11] = 0.0f;

        // Both texture axes are reversed relative to blit: (1,1), (1,0), (0,0), (0,1). The image
        // therefore appears turned half a turn on the same corners.
        blitTextureCoords[0] = 1.0f;
        blitTextureCoords[1] = 1.0f;
        blitTextureCoords[2] = 1.0f;
        blitTextureCoords[3] = 0.0f;
        blitTextureCoords[4] = 0.0f;
        blitTextureCoords[5] = 0.0f;
        blitTextureCoords[6] = 0.0f;
        blitTextureCoords[7] = 1.0f;

        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        blitVertexBuffer.put(this.blitCoords);
        blitTextureBuffer.put(this.blitTextureCoords);
        blitIndexBuffer.put(this.blitIndices);

        /* Rewind the buffers for reading */
        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        /* Actually draw the rectangle */
        gl.glColor4f(r, g, b, 1.0f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

        /* Disable the vertex and texture buffers */
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glPopMatrix();
    }

    /**
     * Like renderQuad, with an added spin of targetRotate * rotateScale degrees. For example, 15 *
     * 2 gives 30.
     */
    private void renderQuadRotating(GL10 gl, int texture, float posX, float posY, float posZ,
                                 float width, float height,
                                 float rotAngle, float rotX, float rotY, float rotZ,
                                 float rotateScale,
                                 float r, float g, float b) {

        gl.glPushMatrix();
        gl.glTranslatef(posX, posY, posZ);
        gl.glRotatef(rotAngle, rotX, rotY, rotZ);
        // This is applied after the caller's rotation, so the spin is about the quad's own z axis
        // in its already tilted plane.
        gl.glRotatef(targetRotate * rotateScale, 0, 0, 1);

        float halfW = width * 0.5f;
        float halfH = height * 0.5f;

        /* Select the texture */
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);

        /* Enable the appropriate vertex and texture buffers */
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        blitIndices[0] = 0;
        blitIndices[1] = 1; 
        blitIndices[2] = 2;
        blitIndices[3] = 3;

        blitCoords[0] = -halfW;
        blitCoords[1] = -halfH;
        blitCoords[2] = 0.0f;

        blitCoords[3] = -halfW;
        blitCoords[4] = halfH;
        blitCoords[5] = 0.0f;

        blitCoords[6] = halfW;
        blitCoords[7] = halfH;
        blitCoords[8] = 0.0f;

        blitCoords[9] = halfW;
        blitCoords[10] = -halfH;
        blitCoords[11] = 0.0f;

        blitTextureCoords[0] = 1.0f;
        blitTextureCoords[1] = 1.0f;
        blitTextureCoords[2] = 1.0f;
        blitTextureCoords[3] = 0.0f;
        blitTextureCoords[4] = 0.0f;
        blitTextureCoords[5] = 0.0f;
        blitTextureCoords[6] = 0.0f;
        blitTextureCoords[7] = 1.0f;

        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        blitVertexBuffer.put(this.blitCoords);
        blitTextureBuffer.put(this.blitTextureCoords);
        blitIndexBuffer.put(this.blitIndices);

        /* Rewind the buffers for reading */
        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        /* Actually draw the rectangle */
        gl.glColor4f(r, g, b, 1.0f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

        /* Disable the vertex and texture buffers */
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glPopMatrix();
    }
	
// Draws the dungeon scene with OpenGL.
	
	/**
	 * Draws a w-by-h quad centred on (x, y, z), rotated by angle about (ax, ay, az), with the
	 * texture's v axis reversed relative to renderQuad. It reuses the shared blit arrays and
	 * buffers, so it must only run on the GL thread and never while another draw still reads them.
	 */
	private void renderQuadFlipped(GL10 gl, int image, float x, float y,
			float z, float w, float h, float angle, float ax, float ay,
			float az, float r, float g, float b) {
		gl.glPushMatrix();
		{
			gl.glTranslatef(x, y, z);
			gl.glRotatef(angle, ax, ay, az);
			float hw = 0.5f * w;
			float hh = 0.5f * h;

			gl.glBindTexture(GL10.GL_TEXTURE_2D, image);

			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			blitIndices[0] = 0;
			blitIndices[1] = 1;
			blitIndices[2] = 2;
			blitIndices[3] = 3;

			blitCoords[0] = -hw;
			blitCoords[1] = -hh;
			blitCoords[2] = 0;

			blitCoords[3] = -hw;
			blitCoords[4] = hh;
			blitCoords[5] = 0;

			blitCoords[6] = hw;
			blitCoords[7] = hh;
			blitCoords[8] = 0;

			blitCoords[9] = hw;
			blitCoords[10] = -hh;
			blitCoords[11] = 0;

			blitTextureCoords[0] = 0;
			blitTextureCoords[1] = 1;

			blitTextureCoords[2] = 0;
			blitTextureCoords[3] = 0;

			blitTextureCoords[4] = 1;
			blitTextureCoords[5] = 0;

			blitTextureCoords[6] = 1;
			blitTextureCoords[7] = 1;


			// The buffers are rewound before put so each call overwrites the same four vertices
			// instead of appending past the end. They are rewound again afterwards so GL reads
			// from index 0.
			blitVertexBuffer.position(0);
			blitTextureBuffer.position(0);
			blitIndexBuffer.position(0);

			blitVertexBuffer.put(blitCoords);
			blitTextureBuffer.put(blitTextureCoords);
			blitIndexBuffer.put(blitIndices);

			blitVertexBuffer.position(0);
			blitTextureBuffer.position(0);
			blitIndexBuffer.position(0);

			gl.glColor4f(r, g, b, 1.0f);

			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
			// A triangle fan over indices 0..3 covers the quad as two triangles (0,1,2) and
			// (0,2,3), so the corners must stay in perimeter order.
			gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT,
					blitIndexBuffer);

			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
		gl.glPopMatrix();
	}

	/**
	 * Draws a quad with four explicit corners and fixed texture coordinates, mapping p1 to (1,1)
	 * and p3 to (0,0). It leaves the matrix stack untouched, so the corners must already be in
	 * world space.
	 */
	private void renderQuad(GL10 gl, int image, float p1x, float p1y,
			float p1z, float p2x, float p2y, float p2z, float p3x, float p3y,
			float p3z, float p4x, float p4y, float p4z, float r, float g,
			float b) {

		{
			

			gl.glBindTexture(GL10.GL_TEXTURE_2D, image);

			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			blitIndices[0] = 0;
			blitIndices[1] = 1;
			blitIndices[2] = 2;
			blitIndices[3] = 3;

			blitCoords[0] = p1x;
			blitCoords[1] = p1y;
			blitCoords[2] = p1z;

			blitCoords[3] = p2x;
			blitCoords[4] = p2y;
			blitCoords[5] = p2z;

			blitCoords[6] = p3x;
			blitCoords[7] = p3y;
			blitCoords[8] = p3z;

			blitCoords[9] = p4x;
			blitCoords[10] = p4y;
			blitCoords[11] = p4z;

			blitTextureCoords[0] = 1;
			blitTextureCoords[1] = 1;

			blitTextureCoords[2] = 1;
			blitTextureCoords[3] = 0;

			blitTextureCoords[4] = 0;
			blitTextureCoords[5] = 0;

			blitTextureCoords[6] = 0;
			blitTextureCoords[7] = 1;


			blitVertexBuffer.position(0);
			blitTextureBuffer.position(0);
			blitIndexBuffer.position(0);

			blitVertexBuffer.put(blitCoords);
			blitTextureBuffer.put(blitTextureCoords);
			blitIndexBuffer.put(blitIndices);

			blitVertexBuffer.position(0);
			blitTextureBuffer.position(0);
			blitIndexBuffer.position(0);

			gl.glColor4f(r, g, b, 1.0f);

			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
			gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT,
					blitIndexBuffer);

			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
	}

	
	
	
	
	private void renderBillboard(GL10 gl, int image, float x, float y, float z,
			float w, float h) {
		// This passes position, size, angle and axis to renderQuad, which expects four explicit
		// corners. The intent is to face the camera: yrot + 180 - dyrot turns the quad about the y
		// axis toward the viewer.
		renderQuad(gl, image, x, y, z, w, h, yrot + 180 - dyrot, 0, 1, 0, 1, 1,
				1);
	}

	private void renderBillboard(GL10 gl, int image, float x, float y, float z,
			float w, float h, float r, float g, float b) {
		renderQuad(gl, image, x, y, z, w, h, yrot + 180 - dyrot, 0, 1, 0, r, g,
				b);
	}

	private void renderBillboardRotating(GL10 gl, int image, float x, float y,
			float z, float w, float h, float rotation) {
		renderQuadRotating(gl, image, x, y, z, w, h, yrot + 180 - dyrot, 0, 1,
				0, rotation, 1, 1, 1);
	}

	private void renderBillboardFlipped(GL10 gl, int image, float x, float y,
			float z, float w, float h) {
		renderQuadFlipped(gl, image, x, y, z, w, h, yrot + 180 - dyrot, 0, 1,
				0, 1, 1, 1);
	}

	private void renderBillboardFlipped(GL10 gl, int image, float x, float y,
			float z, float w, float h, float r, float g, float b) {
		renderQuadFlipped(gl, image, x, y, z, w, h, yrot + 180 - dyrot, 0, 1,
				0, r, g, b);
	}

	private void renderCreatureModel(GL10 gl, MD2Model creatureModel,
			int creatureImage, float modelScale, float x, float y, float z,
			float rotation) {

		renderCreatureModel(gl, creatureModel, creatureImage, modelScale, x, y,
				z, rotation, 1f, 1f, 1f, 1f);

	}

	private void renderCreatureModel(GL10 gl, MD2Model creatureModel,
			int creatureImage, float modelScale, float x, float y, float z,
			float rotation, float r, float g, float b) {

		renderCreatureModel(gl, creatureModel, creatureImage, modelScale, x, y,
				z, rotation, r, g, b, 1f);

	}

	/**
	 * Alpha below 1 swaps alpha keying for blending for this model only and restores keying
	 * afterwards. Culling is off for the draw so triangles facing either way are drawn.
	 */
	private void renderCreatureModel(GL10 gl, MD2Model creatureModel,
			int creatureImage, float modelScale, float x, float y, float z,
			float rotation, float r, float g, float b, float alpha) {

		gl.glDisable(GL10.GL_CULL_FACE);
		
		if (alpha < 1) {
			disableAlphaKey(gl);
			enableAlphaBlend(gl);
		}

		gl.glPushMatrix();
		{
			gl.glTranslatef(x, y, z);
			gl.glPushMatrix();
			{
				gl.glScalef(modelScale, modelScale, modelScale);
				// The -90 degree turn about x takes the model's z-up frame into the scene's y-up
				// frame. The heading is then applied about the model's own z axis.
				gl.glRotatef(-90, 1, 0, 0);
				gl.glRotatef(-rotation, 0, 0, 1);

				gl.glBindTexture(GL10.GL_TEXTURE_2D, creatureImage);
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

				gl.glColor4f(r, g, b, alpha);

				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, creatureModel
						.getVertexBuffer());
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, creatureModel
						.getTextureBuffer());
				// The model's buffers hold unindexed triangles, so the vertex count is three per
				// triangle.
				gl.glDrawArrays(GL10.GL_TRIANGLES, 0, creatureModel
						.getTriangleCount() * 3);

				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
			gl.glPopMatrix();
		}
		gl.glPopMatrix();

		if (alpha < 1) {
			disableAlphaBlend(gl);
			enableAlphaKey(gl);
		}

		gl.glEnable(GL10.GL_CULL_FACE);

	}

	private void renderItem(GL10 gl, Item item) {
		if (item.isChest()) {
			// A chest whose level is above the current dungeon level shows as gold. At or below
			// the current level it shows as silver.
			if (item.getLevel() > currentDungeonLevel) {
				// gold chest
				renderBillboard(gl, IMAGE_PROP_CHEST_GOLD, item.getMapX(),
						dungeonMap
								.getFloorHeight(item.getMapX(), item.getMapY()) + 1.0f,
						item.getMapY(), 2, 2);
			} else {
				// silver chest
				renderBillboard(gl, IMAGE_PROP_CHEST_SILVER, item.getMapX(),
						dungeonMap
								.getFloorHeight(item.getMapX(), item.getMapY()) + 1.0f,
						item.getMapY(), 2, 2);
			}
		} else {
			renderBillboard(gl, item.getImage(), item.getMapX(), dungeonMap
					.getFloorHeight(item.getMapX(), item.getMapY()) + 1.0f,
					item.getMapY(), 2, 2);
		}
	}

	/**
	 * Draws a cluster of thirteen spike billboards around (x, z). The offsets are 7/3 (about 2.33)
	 * and 7/4 (1.75) in x and z, with the diagonal pairs swapping which offset goes on which axis.
	 * All of them share the same height y.
	 */
	private void renderSpikes(GL10 gl, float x, float y, float z, float w,
			float h) {

		renderBillboard(gl, IMAGE_SPIKE, x, y, z, w, h);

		float x1 = x - (7f / 3);
		renderBillboard(gl, IMAGE_SPIKE, x1, y, z, w, h);

		float z1 = z + (7f / 4);
		renderBillboard(gl, IMAGE_SPIKE, x, y, z1, w, h);

		x1 = x + (7f / 3);
		renderBillboard(gl, IMAGE_SPIKE, x1, y, z, w, h);

		z1 = z - (7f / 4);
		renderBillboard(gl, IMAGE_SPIKE, x, y, z1, w, h);

		x1 = x - (7f / 3);
		renderBillboard(gl, IMAGE_SPIKE, x1, y, z1, w, h);

		x1 = x + (7f / 3);
		z1 = z + (7f / 4);
		renderBillboard(gl, IMAGE_SPIKE, x1, y, z1, w, h);

		x1 = x - (7f / 4);
		z1 = z - (7f / 3);
		renderBillboard(gl, IMAGE_SPIKE, x1, y, z1, w, h);

		x1 = x + (7f / 4);
		z1 = z + (7f / 3);
		renderBillboard(gl, IMAGE_SPIKE, x1, y, z1, w, h);

		x1 = x - (7f / 3);
		z1 = z + (7f / 4);
		renderBillboard(gl, IMAGE_SPIKE, x1, y, z1, w, h);

		x1 = x + (7f / 3);
		z1 = z - (7f / 4);
		renderBillboard(gl, IMAGE_SPIKE, x1, y, z1, w, h);

		x1 = x - (7f / 4);
		z1 = z + (7f / 3);
		renderBillboard(gl, IMAGE_SPIKE, x1, y, z1, w, h);

		x1 = x + (7f / 4);
		z1 = z - (7f / 3);
		renderBillboard(gl, IMAGE_SPIKE, x1, y, z1, w, h);

	}

	private void renderTrap(GL10 gl, Trap trap) {
		if (trap.getTrapType() == 1) {
			// portal base
			renderBillboard(gl, IMAGE_PORTAL_BASE, trap.getMapX(), dungeonMap
					.getFloorHeight(trap.getMapX(), trap.getMapY()) + 2.0f,
					trap.getMapY(), 4f, 4f);
		} else if (trap.getTrapType() == 0) {
			// spike
			if (trap.isTriggered()) {

				// In the first 100 time units after triggering, the spikes rise linearly. For
				// example, at 50 units height = 7/3 - 0.5*7/3, so they sit about 1.17 below fully
				// raised. At 100 units or more they are fully raised.
				if (previousTime - trap.getTriggerTime() < 100) {
					float height = ((previousTime - trap.getTriggerTime()) / 100f);
					float mspike = height * (7f / 3f);
					height = (7f / 3f) - mspike;
					renderSpikes(gl, trap.getMapX(), dungeonMap.getFloorHeight(
							trap.getMapX(), trap.getMapY()) + 2.0f - height
							- (0.5f * 1.75f),
							trap.getMapY(), 2.0f, 2.0f);

				} else {
					renderSpikes(gl, trap.getMapX(), dungeonMap.getFloorHeight(
							trap.getMapX(), trap.getMapY()) + 2.0f
							- (0.5f * 1.75f),
							trap.getMapY(), 2.0f, 2.0f);
				}

			} else {
				// An untriggered spike trap sits 7/3 lower than a fully raised one and 7/3 - 0.875
				// lower than the resting centre, keeping most of it under the floor.
				renderSpikes(gl, trap.getMapX(), dungeonMap.getFloorHeight(
						trap.getMapX(), trap.getMapY()) + 2.0f - (7f / 3f),
						trap.getMapY(), 2.0f, 2.0f);
			}

		}
	}

	private void renderPortal(GL10 gl, Point p) {
		float px = dungeonMap.getMapX(p.x);
		float py = dungeonMap.getMapY(p.y);

		renderBillboard(gl, IMAGE_PORTAL_BASE, px, dungeonMap.getFloorHeight(
				px, py) + 2f, py, 4, 4);

		// The portal image is blended, so alpha keying is switched off around it and switched back
		// on after. Other billboards depend on keying being on when this returns.
		disableAlphaKey(gl);
		enableAlphaBlend(gl);

		renderBillboardRotating(gl, IMAGE_PORTAL, px, dungeonMap
				.getFloorHeight(px, py) + 3f, py, 8, 8, 8f);

		disableAlphaBlend(gl);
		enableAlphaKey(gl);

	}

	private void renderPortalNoBase(GL10 gl, Point p) {
		float px = dungeonMap.getMapX(p.x);
		float py = dungeonMap.getMapY(p.y);

		disableAlphaKey(gl);
		enableAlphaBlend(gl);

		renderBillboardRotating(gl, IMAGE_PORTAL, px, dungeonMap
				.getFloorHeight(px, py) + 3f, py, 8, 8, 8f);

		disableAlphaBlend(gl);
		enableAlphaKey(gl);

	}

	/**
	 * Same as the portal's rotating image, but twice the size and centred 5 above the floor, at
	 * already-converted map coordinates.
	 */
	private void renderLargeStaticPortal(GL10 gl, float px, float py) {
		disableAlphaKey(gl);
		enableAlphaBlend(gl);

		renderBillboardRotating(gl, IMAGE_PORTAL, px, dungeonMap
				.getFloorHeight(px, py) + 5.0f, py, 16, 16, 8f);

		disableAlphaBlend(gl);
		enableAlphaKey(gl);
	}

	private void renderProp(GL10 gl, Prop prop) {
		renderBillboard(gl, prop.getImage(), prop.getMapX(), dungeonMap
				.getFloorHeight(prop.getMapX(), prop.getMapY()) + 1.0f,
				prop.getMapY(), 2, 2);
	}

	/**
	 * A column is 5 tall and raised by half its height, so its base rests on the floor.
	 */
	private void renderColumn(GL10 gl, Prop prop) {
		renderBillboard(gl, prop.getImage(), prop.getMapX(), dungeonMap
				.getFloorHeight(prop.getMapX(), prop.getMapY()) + (5f / 2f),
				prop.getMapY(), 2, 5);
	}

	/**
	 * Culling is off so the door can be seen from both sides. Orientation 0 slides the door along
	 * x by its offset, and other orientations slide it along y, with a 90 degree turn about the y
	 * axis.
	 */
	private void renderDoor(GL10 gl, Door door) {
		
		gl.glDisable(GL10.GL_CULL_FACE);
	
		if (door.getOrientation() == Door.DOOR_ORIENTATION_NS) {
			renderQuad(gl, door.getImage(), door.getMapX() + door.getDoorOffset(), door.getHeightDiv2()
					+ door.getCurrentHeight(), door.getMapY(), 7f,
					door.getHeight(), 0, 0, 0, 0, 1f, 1f, 1f);
		} else {
			renderQuad(gl, door.getImage(), door.getMapX(), door.getHeightDiv2()
					+ door.getCurrentHeight(), door.getMapY() + door.getDoorOffset(), 7f,
					door.getHeight(), 90, 0, 1, 0, 1f, 1f, 1f);
		}
		
		gl.glEnable(GL10.GL_CULL_FACE);
	}

	/**
	 * Draws the static level geometry with one batch per texture id in mapImages. Each texture has
	 * its own vertex, texture and index buffers from dungeonMap.
	 */
	private void renderDungeon(GL10 gl) {

		
		for (int imageId : mapImages) {
			
			// When the skybox is on, every batch using the same texture as ceiling tile 0 is
			// skipped, including any non-ceiling surface that shares that texture.
			if (isSkyboxEnabled == true && imageId == dungeonMap.getCeilingTile(0)){
				continue;		// skip rendering of ceiling if skybox is visible
			}

			int indicesLimit = dungeonMap.getNumberIndices(imageId);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, imageId);

			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			// VERTICES
			FloatBuffer vertexBuffer = dungeonMap.getVertexBuffer(imageId);
			FloatBuffer textureBuffer = dungeonMap.getTextureBuffer(imageId);
			ShortBuffer indiciesBuffer = dungeonMap.getIndexBuffer(imageId);

			// These buffers are shared with dungeonMap, so they are rewound before GL reads them.
			// The index count comes from getNumberIndices, not from the buffer's limit.
			vertexBuffer.position(0);
			textureBuffer.position(0);
			indiciesBuffer.position(0);

			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
			gl.glDrawElements(GL10.GL_TRIANGLES, indicesLimit,
					GL10.GL_UNSIGNED_SHORT, indiciesBuffer);

			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		}
	}
	
	private void renderSkybox( GL10 gl )
    {
        // Camera eye height relative to the floor under the trailing position, with 3.0 as the
        // viewer height above the floor.
        float eyeHeight = ( dungeonMap.getFloorHeight( xpos-dxpos, zpos-dzpos ) + 3.0f ) - ypos;
        // The skybox is a 12-unit cube centred on the trailing camera position so it moves with
        // the player.
        float left   = xpos-dxpos - 6.0f;
        float right  = xpos-dxpos + 6.0f;
        float front  = zpos-dzpos - 6.0f;
        float back   = zpos-dzpos + 6.0f;
        float top    = eyeHeight + 6.0f;
        float bottom = eyeHeight - 6.0f;
        
        // Levels 21 through 24 inclusive use the dark city skybox; every other level uses the
        // default one.
        if( currentDungeonLevel >= 21 && currentDungeonLevel <= 24 )
        {
            // Vertex order for each face is chosen so the inside faces the camera and survives
            // back-face culling set up in onSurfaceCreated.
            renderQuad( gl, IMAGE_DARKCITY_SKYBOX_FRONT, right, bottom, front, right, top,    front, left,  top,    front, left,  bottom, front, 1.0f, 1.0f, 1.0f );
            renderQuad( gl, IMAGE_DARKCITY_SKYBOX_BACK,  left,  bottom, back,  left,  top,    back,  right, top,    back,  right, bottom, back,  1.0f, 1.0f, 1.0f );
            renderQuad( gl, IMAGE_DARKCITY_SKYBOX_RIGHT, right, bottom, back,  right, top,    back,  right, top,    front, right, bottom, front, 1.0f, 1.0f, 1.0f );
            renderQuad( gl, IMAGE_DARKCITY_SKYBOX_LEFT,  left,  bottom, front, left,  top,    front, left,  top,    back,  left,  bottom, back,  1.0f, 1.0f, 1.0f );
            renderQuad( gl, IMAGE_DARKCITY_SKYBOX_BOTTOM, right, bottom, back,  right, bottom, front, left,  bottom, front, left,  bottom, back,  1.0f, 1.0f, 1.0f );
            renderQuad( gl, IMAGE_DARKCITY_SKYBOX_TOP,   right, top,    front, right, top,    back,  left,  top,    back,  left,  top,    front, 1.0f, 1.0f, 1.0f );
        }
        else
        {
            renderQuad( gl, IMAGE_SKYBOX_FRONT, right, bottom, front, right, top,    front, left,  top,    front, left,  bottom, front, 1.0f, 1.0f, 1.0f );
            renderQuad( gl, IMAGE_SKYBOX_BACK,  left,  bottom, back,  left,  top,    back,  right, top,    back,  right, bottom, back,  1.0f, 1.0f, 1.0f );
            renderQuad( gl, IMAGE_SKYBOX_RIGHT, right, bottom, back,  right, top,    back,  right, top,    front, right, bottom, front, 1.0f, 1.0f, 1.0f );
            renderQuad( gl, IMAGE_SKYBOX_LEFT,  left,  bottom, front, left,  top,    front, left,  top,    back,  left,  bottom, back,  1.0f, 1.0f, 1.0f );
            renderQuad( gl, IMAGE_SKYBOX_BOTTOM, right, bottom, back,  right, bottom, front, left,  bottom, front, left,  bottom, back,  1.0f, 1.0f, 1.0f );
            renderQuad( gl, IMAGE_SKYBOX_TOP,   right, top,    front, right, top,    back,  left,  top,    back,  left,  top,    front, 1.0f, 1.0f, 1.0f );
        }
    }

	private void renderPlayerHealthMana( GL10 gl, Player player )
	{
		// Division by zero is not guarded; zero maximum hitpoints or mana gives NaN or infinity
		// heights.
		float currentHP   = (float)player.getCurrentHitpoints() / (float)player.getHitpoints();
		float currentMana = (float)player.getCurrentMana()      / (float)player.getMana();
		// Bars are 111 pixels tall at full value, e.g. half health gives height 55.5.
		float heightHP    = (float)( currentHP   * 111.0f );
		float heightMana  = (float)( currentMana * 111.0f );
		// Bars grow upward from a bottom edge at y 471 (360 + 111), so the top offset rises as the
		// value grows.
		float offsetHP    = (float)( ( 111.0f  - heightHP   ) + 360.0f );
		float offsetMana  = (float)( ( 111.0f  - heightMana ) + 360.0f );
		float x			  = 202.0f;

		// Right-handed players get the bars on the left side of the screen.
		if( isRightHanded == true )
			x = 74.0f;

		drawRectangle( gl, x       , offsetHP  , 12.0f, heightHP , 1.0f, 0.0f, 0.0f );
		// The mana bar sits 31 pixels right of the health bar.
		drawRectangle( gl, x + 31.0f, offsetMana, 12.0f, heightMana, 0.0f, 0.0f, 1.0f );
	}

	private void renderExperience( GL10 gl, Player player )
	{  
		int baseXP = player.getBaseLevel();
		// Fraction of progress through the current level scaled to a 320-pixel bar, e.g. 150 of
		// 300 needed gives 160 pixels; equal base and next level divide by zero.
		float size = (float)( player.getExperience() - baseXP ) / (float)( player.getNextLevel() - baseXP ) * 320.0f;
		drawRectangle( gl, 0, 348, size, 4, 0.8f, 0.8f, 0.0f );
	}

	private void renderItemInfo( GL10 gl, Item item, float height ) 
	{
		renderItemInfo( gl, item, height, false, false );
	}

	private void renderItemInfo( GL10 gl, Item item, float height, boolean renderBuyPrice, boolean renderSellPrice ) 
	{
	    // A missing item drops the player back to exploring instead of drawing an empty panel.
	    if( item == null )
	    {
            currentGameState = GAME_STATE_EXPLORE;
	        return;
	    }

		// Rarity types 1, 2 and 3 tint the name green, blue and purple; anything else uses the
		// default text colour.
		if( item.getRarityType() == 1 )
		    drawText( gl, item.getName(), 70.0f, height, 7.0f, 0.1f, 1.0f, 0.1f );
		else if( item.getRarityType() == 2 )
		    drawText( gl, item.getName(), 70.0f, height, 7.0f, 0.0f, 0.5f, 1.0f );
		else if( item.getRarityType() == 3 )
		    drawText( gl, item.getName(), 70.0f, height, 7.0f, 0.7f, 0.1f, 1.0f );
		else    
		    drawText(  gl, item.getName(), 70.0f, height, 7.0f );
	
		// Stat lines go below the name; the image and price stay aligned with the name
		float lineHeight = height + 14.0f;
	
		// Potions of types 23 and 24 reuse the damage range as the restore amount, and other
		// potion types show fixed descriptions instead of the range.
		if( item.getStartDamage() > 0 && item.getEndDamage() > 0 )
		{
		    drawText( gl, item.getItemType() == 23 ? statRestoreHitpoints + " " + Integer.toString( item.getStartDamage() ) + " - " + Integer.toString( item.getEndDamage() ) : 
					      item.getItemType() == 24 ? statRestoreMana + " " + Integer.toString( item.getStartDamage() ) + " - " + Integer.toString( item.getEndDamage() ) :
					      item.getItemType() == 27 ? "This potion defies identification":
					      item.getItemType() == 28 ? "Invisibility for a limited time":
					      item.getItemType() == 29 ? "Detection for a limited time":
					      item.getItemType() == 30 ? "Cures poison":
					      item.getItemType() == 31 ? "Increases physical resistance":
					      item.getItemType() == 32 ? "Is this safe to drink?":
					      item.getItemType() == 33 ? "Increases physical attributes":
					      item.getItemType() == 34 ? "Cures disease":
					      item.getItemType() == 35 ? "Increases magic attributes":
					      item.getItemType() == 36 ? "Increases magical resistance":
					      item.getItemType() == 37 ? "Haste for a limited time":
						  statDamage + " " + Integer.toString( item.getStartDamage() ) + " - " + Integer.toString( item.getEndDamage() ), 70.0f, lineHeight, 7.0f );
		    // Each line of text advances 14 pixels down.
		    lineHeight += 14.0f;
		}
		
		if( item.getItemType() == 26 ) { drawText( gl, "Locks and unlocks doors", 70.0f, lineHeight, 7.0f ); lineHeight += 14.0f; }
		if( item.getItemType() == 38 ) { drawText( gl, "Disables traps",         70.0f, lineHeight, 7.0f ); lineHeight += 14.0f; }
	
		// Only positive bonuses are shown, so the sign is always "+".
		if( item.getArmor() > 0 ) { drawText( gl, statArmor + " " + ( item.getArmor() >= 0 ? "+" : "-" ) + Integer.toString( item.getArmor() ), 70.0f, lineHeight, 7.0f ); lineHeight += 14.0f; }
		if( item.getHitpoints() > 0 ) { drawText( gl, statHitpoints + " " + ( item.getHitpoints() >= 0 ? "+" : "-" ) + Integer.toString( item.getHitpoints() ), 70.0f, lineHeight, 7.0f ); lineHeight += 14.0f; }
		if( item.getMana() > 0 ) { drawText( gl, statMana + " " + ( item.getMana() >= 0 ? "+" : "-" ) + Integer.toString( item.getMana() ), 70.0f, lineHeight, 7.0f ); lineHeight += 14.0f; }
		if( item.getStrength() > 0 ) { drawText( gl, statStrength + " " + ( item.getStrength() >= 0 ? "+" : "-" ) + Integer.toString( item.getStrength() ), 70.0f, lineHeight, 7.0f ); lineHeight += 14.0f; }
		if( item.getEndurance() > 0 ) { drawText( gl, statEndurance + " " + ( item.getEndurance() >= 0 ? "+" : "-" ) + Integer.toString( item.getEndurance() ), 70.0f, lineHeight, 7.0f ); lineHeight += 14.0f; }
		if( item.getAgility() > 0 ) { drawText( gl, statAgility + " " + ( item.getAgility() >= 0 ? "+" : "-" ) + Integer.toString( item.getAgility() ), 70.0f, lineHeight, 7.0f ); lineHeight += 14.0f; }
		if( item.getMagic() > 0 ) { drawText( gl, statMagic + " " + ( item.getMagic() >= 0 ? "+" : "-" ) + Integer.toString( item.getMagic() ), 70.0f, lineHeight, 7.0f ); lineHeight += 14.0f; }
		// The last stat line does not advance lineHeight since nothing below uses it.
		if( item.getMagicResistance() > 0 ) { drawText( gl, statMagicResist + " " + ( item.getMagicResistance() >= 0 ? "+" : "-" ) + Integer.toString( item.getMagicResistance() ), 70.0f, lineHeight, 7.0f ); }
	
		// Small item images are drawn 16 pixels higher to stay aligned with the name.
		if( item.isPotion() == true || item.isRing() == true || item.isKey() == true || item.isTrapkit() == true )
		     blit( gl, item.getImage(),  2, height - 16.0f, 64.0f, 64.0f );
		else blit( gl, item.getImage(), 2, height, 64.0f, 64.0f );
		
		// Buy price takes precedence if both flags are set; the price goes under the 64-pixel
		// image.
		if( renderBuyPrice )
		{
		    drawText( gl, statCurrency + Integer.toString( item.getBuyPrice() ), 2, height + 64.0f, 7.0f );
		}
		else if( renderSellPrice )
		{
		    drawText( gl, statCurrency + Integer.toString( item.getSellPrice() ), 2, height + 64.0f, 7.0f );
		}
	}

	public void setFog( GL10 gl, float fogDensity, float fogStart, float fogEnd, float fogColorR, float fogColorG, float fogColorB, float fogColorA )
	{
		gl.glClearColor( fogColorR, fogColorG, fogColorB, fogColorA );
		// Allocated fresh on every call; size is four floats of four bytes each for RGBA, and
		// fogColor must already hold at least four entries.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect( fogColor.length * 4 );
		// Native byte order is required because glFogfv reads the buffer directly.
		byteBuffer.order( ByteOrder.nativeOrder() );
		fogColorBuffer = byteBuffer.asFloatBuffer();
		
		fogColor[ 0 ] = fogColorR;
		fogColor[ 1 ] = fogColorG;
		fogColor[ 2 ] = fogColorB;
		fogColor[ 3 ] = fogColorA;
		fogColorBuffer.put( fogColor );
		( (Buffer)fogColorBuffer ).position( 0 );

		// fogFilter must be a valid index into fogMode, which must already be filled before this
		// runs.
		gl.glFogf( GL10.GL_FOG_MODE   , fogMode[ fogFilter ] );
		gl.glFogfv( GL10.GL_FOG_COLOR , fogColorBuffer );
		gl.glFogf( GL10.GL_FOG_DENSITY, fogDensity );
		gl.glHint( GL10.GL_FOG_HINT   , GL10.GL_DONT_CARE  );
		gl.glFogf( GL10.GL_FOG_START  , fogStart );
		gl.glFogf( GL10.GL_FOG_END    , fogEnd );		
	}
	
	public void onSurfaceCreated( GL10 gl, EGLConfig config ) 
    {
    	// Keeps the GL object for code that runs outside the renderer callbacks.
    	gl0 = gl;
        gl.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearDepthf( 1.0f );
        gl.glEnable( GL10.GL_DEPTH_TEST );
        // LEQUAL lets faces drawn at the same depth as earlier ones still pass.
        gl.glDepthFunc( GL10.GL_LEQUAL );
   
        gl.glHint( GL10.GL_PERSPECTIVE_CORRECTION_HINT,  GL10.GL_NICEST );

        gl.glEnable( GL10.GL_CULL_FACE );
        gl.glCullFace( GL10.GL_BACK );
   
        // Initial fog is black, matching the black clear colour, so distant geometry fades into
        // the background.
        setFog( gl, 0.11f, 1.0f, 40.0f, 0.0f, 0f, 0.0f, 1.0f );
        gl.glEnable( GL10.GL_FOG );
    }

    public void onSurfaceChanged( GL10 gl, int width, int height ) 
    {
        gl.glViewport( 0, 0, width, height );
    }

    public boolean isPlayerMoving()
    {
        // Movement counts only when the direction delta exceeds 0.4 on either axis; smaller deltas
        // are treated as standing still.
        if( ( dxpos >  0.4f ) ||
        	( dxpos < -0.4f ) ||
            ( dzpos >  0.4f ) ||
            ( dzpos < -0.4f ) )
        {
            return( true );
        }
        return( false );
    }
    
    /**
     * Called once per frame; opening advances 0.01 per call until the offset reaches about 6.125,
     * so it takes around 613 calls.
     */
    public void bigDoorOpen()
    {
		if( bigDoorOffset < 6.125f )
			bigDoorOffset += 0.010f;
		
		// Both door indexes must be set first; the initial -1 would make get throw.
		doors.get( bigDoorLeftIndex  ).setDoorOffset( -bigDoorOffset );
		doors.get( bigDoorRightIndex ).setDoorOffset(  bigDoorOffset );        
    }
    
    public void finalBattleSequence() 
    {
    	// If in conversation we exit.
    	if( currentGameState == GAME_STATE_TALK )
    		return;
    	
    	// Speech 53 is checked before 54, so only one conversation starts per call.
    	int speechActive = dialog.getActiveSpeechByID( 53 );
    	// -1 means the speech is not currently active.
    	if( speechActive != -1 ) 
    	{
    	    dialog.setSpeechIndex( speechActive );
    	    // The player is turned to face the speaker before the conversation state begins.
    	    faceDirection( dialog.getFacingDirection() );
    	    dialog.getSpeechID();
    	    currentGameState = GAME_STATE_TALK;
    	    return;
    	}
    	
    	speechActive = dialog.getActiveSpeechByID( 54 );
    	if( speechActive != -1 ) 
    	{
    	    dialog.setSpeechIndex( speechActive );
    	    faceDirection( dialog.getFacingDirection() );
    	    dialog.getSpeechID();
    	    currentGameState = GAME_STATE_TALK;
    	    // The second speech also plays a yellow self-buff effect with sound 21 at volume 0.8.
    	    spellEffectSelf.setColor( 1.0f, 1.0f, 0.4f );
    	    spellEffectSelf.StartBuff();
    	    sounds.play( 21, 0.8f );
    	    return;
    	}
    }
	
//*****************************************************************************
	public void incrementGameTime(long gameTime)
	{
		// Runs the whole per-tick update under the renderer's monitor, so any other method that
		// touches this state while synchronized on the renderer sees either the state before a
		// tick or after it, never halfway through.
		synchronized (this) 
		{
				//Check for player death...
				if(player.isDead() && currentGameState != GAME_STATE_DEAD && currentGameState != GAME_STATE_PAUSED && currentGameState != GAME_STATE_MENU)
				{
					// Remembers the state the player died in so it can be restored later; the
					// check above skips pause and menu, so those are never saved as the state to
					// return to.
					continueGameState = currentGameState;
					currentGameState = GAME_STATE_DEAD;
					// The death animation is timed from the last frame time, not from gameTime, so
					// other code reading deadStartTime has to use the previousTime clock as well.
					deadStartTime = previousTime;
					
					// In hardcore and nightmare modes death is permanent: the save for this
					// character name is deleted the same tick death is detected, before any death
					// screen runs.
					if(gameType == GAME_TYPE_HARDCORE || gameType == GAME_TYPE_NIGHTMARE)
					{
						String playerName = player.getName();
						
						deleteSaveGame(playerName);
					}
				}
				
				// While dead, the camera rises by 0.2 a tick up to a cap of 2.0, so from 0 it
				// takes 10 ticks to reach the top.
				if(currentGameState == GAME_STATE_DEAD)
				{
					if(ypos < 2.0f)
					{
						ypos +=0.2f;
					}
					else
					{
						ypos = 2.0f;
					}
				}
				else
				{
					// When not dead, the camera eases back toward 0 in steps of 0.2 and snaps to 0
					// once it is within 0.2, so it stops cleanly instead of wobbling around zero.
					if(ypos > 0.2f)
					{
						ypos-=0.2f;
					}
					else if(ypos < -0.2f)
					{
						ypos+=0.2f;
					}
					else
					{
						ypos = 0.0f;
					}
				}
				
				// On level 14 the big door opens only when no creature named like Archelaus is
				// alive. If he is not in the list at all, isOpen stays true and the door opens at
				// once.
				if(currentDungeonLevel == 14)
				{
					boolean isOpen = true;
					for(Creature creature : creatures)
					{
						if(creature.getName().compareTo(npcArchelaus) == 0)
						{
							if(!creature.isDead())
							{
								isOpen = false;
							}
						}
					}
					if(isOpen)
					{
						bigDoorOpen();
					}
				}
				
				// Check for final level completion
				if(currentDungeonLevel == 29)
				{
					boolean tentacledHorrorDead = true;
					boolean tentacledHorrorExists = false;
					for(Creature creature : creatures)
					{
						if(creature.getName().compareTo(npcTentacledHorror) == 0)
						{
							if(!creature.isDead())
							{
								tentacledHorrorDead = false;
							}
							tentacledHorrorExists = true;
						}
					}
					
					if(tentacledHorrorDead)
					{
						if(tentacledHorrorExists)
						{
							for(Creature creature : creatures)
							{
								if(creature.isDead())
								{
									if(creature.getName().compareTo(npcTentacledHorror) == 0)
									{
										if(player.getX() == creature.getX() && player.getY() == creature.getY())
										{
											// The game is saved before the state switches to
											// ending, so the final save is written while the level
											// state is still normal.
											saveGame();
											endingStartTime = previousTime;
											// isRenderingEnding is cleared so the ending setup
											// runs fresh each time this state is entered.
											isRenderingEnding = false;
											currentGameState = GAME_STATE_ENDING;
										}
									}
								}
							}
						}
						else
						{
							saveGame();
							endingStartTime = previousTime;
							isRenderingEnding = false;
							currentGameState = GAME_STATE_ENDING;
						}
					}
				}
				// The exit on level 14 is the two tiles x = 14..15 at y = 6. It leads to level 15
				// only when Archelaus is dead, and isLevelTransition keeps it from firing again
				// while a transition is already running.
				if(currentDungeonLevel == 14)
				{
					if(player.getY() == 6 && player.getX()>=14 && player.getX()<=15 && !isLevelTransition)
					{
						boolean transition = true;
						for(Creature creature : creatures)
						{
							if(creature.getName().compareTo(npcArchelaus) == 0)
							{
								if(!creature.isDead())
								{
									transition = false;
								}
							}
						}
						
						if (transition) forceLevelTransition(15);
					}
				}
				
				if(currentDungeonLevel == 29)
				{
					// The final battle sequence starts once the Horror drops below half its
					// maximum hitpoints. With 1000 max, it starts at 499 or less.
					// isFinalBattleSequenceOver stops it from starting again on later ticks.
					if(!isTentacledHorrorDead)
					{
						if(!isFinalBattleSequenceOver)
						{
							boolean initiate = false;
							for(Creature creature : creatures)
							{
								if(creature.getName().compareTo(npcTentacledHorror) == 0)
								{
									if(!creature.isDead())
									{
										if(creature.getCurrentHitpoints() < creature.getHitpoints()/2)
										{
											if (!initiate) initiate = true;
										}
									}
								}
							}
							if(initiate) finalBattleSequence();
						}
					}
				}
				
				// Camera offsets shrink by a fixed 0.4 a tick and snap to 0 inside ±0.4. A tile is
				// 7 units wide, so a full tile of slide settles in about 18 ticks.
				if(dxpos>0.4f)
				{
					dxpos-=0.4f;
				}
				else if(dxpos<-0.4f)
				{
					dxpos+=0.4f;
				}
				else
				{
					dxpos = 0.0f;
				}
				
				if(dzpos>0.4f)
				{
					dzpos-=0.4f;
				}
				else if(dzpos<-0.4f)
				{
					dzpos+=0.4f;
				}
				else
				{
					dzpos = 0.0f;
				}
				
				// The turn offset shrinks 4 degrees a tick and snaps to 0 inside ±4. A 90 degree
				// turn settles in 23 ticks.
				if(dyrot>4.0f)
				{
					dyrot-=4.0f;
				}
				else if(dyrot<-4.0f)
				{
					dyrot+=4.0f;
				}
				else
				{
					dyrot = 0.0f;
				}
				
				// Portal and trap handling waits until the slide animation has nearly finished
				// (both offsets under 0.4), so the player visibly reaches the tile before being
				// moved. The flag is cleared at the end whether or not a portal was found.
				if(isPortal && Math.abs(dxpos)<0.4f && Math.abs(dzpos)<0.4f)
				{
					boolean foundExit = false;
					// The entry end of a portal is tried first. Only if the tile is not an entry
					// is it checked as an exit, which sends the player back to the matching entry.
					int portalIndex = dungeonMap.getPortalInIndex(player.getX(), player.getY());

                    if(portalIndex >=0) 
                    {
                    	Point out = dungeonMap.getPortalOut(portalIndex);
                    	
                    	player.setPosition(out.x, out.y);
                    	
                    	// This is a count, not an index. It holds at most two creatures per tile,
                    	// and each creature on the destination tile is killed outright by taking
                    	// its full hitpoints as damage.
                    	int index = Action.getNumberCreaturesAt(creatures, out.x, out.y);
                		
                		if(index>0)
                		{
                			Creature creature = Action.getCreatureAt(creatures, 0, out.x, out.y);
                			
                			creature.damage(creature.getHitpoints());
                			creature.setLastDamage(previousTime);
                		}
                		
                		if(index>1)
                		{
                			Creature creature = Action.getCreatureAt(creatures, 1, out.x, out.y);
                			
                			creature.damage(creature.getHitpoints());
                			creature.setLastDamage(previousTime);
                		}
                		
                    	// After any teleport the targets are cleared, the map is revealed around
                    	// the new tile, the camera is snapped to the tile centre (tile * 7 + 3.5;
                    	// tile 4 gives 31.5), and the visible geometry is rebuilt. All four steps
                    	// are needed, or rendering shows the old place.
                    	clearTargets();
                    	
                    	dungeonMap.mapSection(player.getX(), player.getY());
                    	
                    	xpos = player.getX()*7+3.5f;
						zpos = player.getY()*7+3.5f;
						
						if(viewType == VIEW_TYPE_SQUARE)
						{
							dungeonMap.buildVertexBuffers(player.getX(), player.getY(), viewLength);
						}
						else
						{
							// non uniform view setup
							dungeonMap.buildVertexBuffers2(player.getX(), player.getY(), viewLength);
						}

						foundExit = true;
						
						spellEffectSelf.setColor(0.5f, 0.7f, 0.9f);
                   	 	spellEffectSelf.StartBuff();
                        sounds.play(25, 0.8f);
                    }
					
					if(!foundExit)
					{
						portalIndex = dungeonMap.getPortalOutIndex(player.getX(), player.getY());

	                    if(portalIndex >=0) 
	                    {
                    	
	                    	Point in = dungeonMap.getPortalIn(portalIndex);
                    	
	                    	player.setPosition(in.x, in.y);
	                    	
	                    	int index = Action.getNumberCreaturesAt(creatures, in.x, in.y);
	                		
	                		if(index>0)
	                		{
	                			Creature creature = Action.getCreatureAt(creatures, 0, in.x, in.y);
	                			
	                			creature.damage(creature.getHitpoints());
	                			creature.setLastDamage(previousTime);
	                		}
	                		
	                		if(index>1)
	                		{
	                			Creature creature = Action.getCreatureAt(creatures, 1, in.x, in.y);
	                			
	                			creature.damage(creature.getHitpoints());
	                			creature.setLastDamage(previousTime);
	                		}
	                		
	                    	clearTargets();
	                    	
	                    	dungeonMap.mapSection(player.getX(), player.getY());
	                    	
	                    	xpos = player.getX()*7+3.5f;
							zpos = player.getY()*7+3.5f;
							
							spellEffectSelf.setColor(0.5f, 0.7f, 0.9f);
							
							if(viewType == VIEW_TYPE_SQUARE)
							{
								dungeonMap.buildVertexBuffers(player.getX(), player.getY(), viewLength);
							}
							else
							{
								// non uniform view setup
								dungeonMap.buildVertexBuffers2(player.getX(), player.getY(), viewLength);
							}

							foundExit = true;
							
	                   	 	spellEffectSelf.StartBuff();
	                        sounds.play(25, 0.8f);
	                    }
					}
						
					// Cleared even when no portal matched, so a stray flag cannot trigger a
					// teleport on some later tick.
					isPortal = false;
				}
				if(isTrap && Math.abs(dxpos)<0.4f && Math.abs(dzpos)<0.4f)
				{
					Log.e("EllaLor", "isTrap");
					
					if(Action.isActiveTrapAt(traps, player.getX(), player.getY()))
					{
						Log.e("EllaLor", "isActiveTrap");
						
						Trap trap = Action.getTrapAt(traps, player.getX(), player.getY());
						
						// Trap type 1 teleports the player to the first random location with no
						// creature, active trap or door. If no location qualifies, nothing happens
						// and the trap is not triggered, so it stays active.
						if(trap.getTrapType()==1)
						{
							List<Point> randomlocations = dungeonMap.getRandomLocations();
							
							// the trap only fires when a free location is found
							for(Point point : randomlocations)
							{
								if(!Action.isCreatureAt(creatures, point.x, point.y) && !Action.isActiveTrapAt(traps, point.x, point.y) && !Action.isDoorAt(doors, point.x, point.y))
								{
									player.setPosition(point.x, point.y);
									
									clearTargets();
									
									dungeonMap.mapSection(player.getX(), player.getY());
									
									xpos = player.getX()*7+3.5f;
									zpos = player.getY()*7+3.5f;
									
									if(viewType == VIEW_TYPE_SQUARE)
									{
										dungeonMap.buildVertexBuffers(player.getX(), player.getY(), viewLength);
									}
									else
									{
										// non uniform view setup
										dungeonMap.buildVertexBuffers2(player.getX(), player.getY(), viewLength);
									}
									
									messages.addMessage("The scenery changes around you", previousTime);
									
									spellEffectSelf.setColor(0.5f, 0.7f, 0.9f);
		                   	 		spellEffectSelf.StartBuff();
		                   	 		sounds.play(25, 0.8f);
		                   	 		trap.trigger(previousTime);
									
									break;
								}
							}
						}
						else if(trap.getTrapType()==0)
						{
							Log.e("EllaLor", "Spike Trap");
							
							int playerHP = player.getCurrentHitpoints();
							
							// A spike trap does half of max HP but never kills: if that would be
							// lethal it leaves exactly 1 HP. For example, with 100 max and 30
							// current, the player takes 29.
							int damage = player.getHitpoints()/2;
							
							if(damage>=playerHP) player.damage(playerHP-1);
							else player.damage(damage);
								
							player.setLastDamageFront(previousTime);
							
							
							messages.addMessage("You trigger a spike trap", previousTime);
							
							// 10% chance the trap also poisons. The poison does max HP / 20 per
							// application with a minimum of 1, so 15 max HP gives 1.
							if(rand.nextInt(100)<10)
							{
								messages.addMessage("The spikes were poisoned", previousTime);
								
								int playerPoisonDamage = player.getHitpoints()/20;
								if(playerPoisonDamage<1) playerPoisonDamage = 1;
								
								player.addAffliction(previousTime, 10, playerPoisonDamage, 1000, false, false, false, false, false, false);
								
								particleAttacked.StartDeath();
                                 particleAttacked.setColor(0.2f, 1.0f, 0.2f);
							}
							
							sounds.play(51, 0.8f);
							trap.trigger(previousTime);
						}
					}
					
					isTrap = false;
				}
				
				
				
				// overall animation timer data
				targetScale+=targetScaleChange;
				// The target marker scale swings between 3.0 and 4.0 in steps of 0.05, reversing
				// at each bound, so it may overshoot by one step. The rotation wraps to 0 after
				// 360.
				if(targetScale>4.0f) targetScaleChange=-0.05f;
				if(targetScale<3.0f) targetScaleChange=0.05f;
				targetRotate+=targetRotateChange;
				if(targetRotate>360.0f) targetRotate = 0.0f;
				
				
				// The inventory and shop scroll positions stay within [-2240, 0]. Velocity decays
				// by 0.8 each tick and is zeroed inside ±0.1, so a flick of 10 stops after about
				// 21 ticks.
				inventoryOffset+=inventoryOffsetVelocity;
				
				if(inventoryOffset>0.0f)
				{
					inventoryOffset = 0.0f;
				}
				else if(inventoryOffset<-2240.0f)
				{
					inventoryOffset = -2240.0f;
				}
				
				inventoryOffsetVelocity*=0.8f;
				
				if(inventoryOffsetVelocity<=0.1f && inventoryOffsetVelocity>=-0.1f)
				{
					inventoryOffsetVelocity = 0.0f;
				}
				
				shopOffset+=shopOffsetVelocity;
				
				if(shopOffset>0.0f)
				{
					shopOffset = 0.0f;
				}
				else if(shopOffset<-2240.0f)
				{
					shopOffset = -2240.0f;
				}
				
				shopOffsetVelocity*=0.8f;
				
				if(shopOffsetVelocity<=0.1f && shopOffsetVelocity>=-0.1f)
				{
					shopOffsetVelocity = 0.0f;
				}
			
				
			
			for(Creature creature : creatures)
			{
				creature.updateOffset(0.15f);
				creature.animator.update(0.4f);
				// Animation 1 keeps its own facing; every other animation turns the creature
				// toward the camera position.
				if(creature.animator.getCurrentAnimation() != 1) creature.setFacingDirection(xpos, zpos);
			}
			for(Merchant merchant : merchants)
			{
				merchant.updateOffset(0.15f);
				merchant.animator.update(0.3f);
				if(merchant.animator.getCurrentAnimation() != 1) merchant.setFacingDirection(xpos, zpos);
			}
			for(NonPlayingCharacter npc : nonPlayingCharacters)
			{
				npc.updateOffset(0.15f);
			}
			
			for(Door door : doors)
			{
				door.update();
			}
			
			// A creature's death goes through three states. 2 means just died: experience and loot
			// are handed out once, then after 1 second it moves to 3, corpse. In nightmare mode a
			// non-boss corpse revives after 120 seconds with its hitpoints restored.
			for(Creature creature : creatures)
			{
				creature.updateStatus(previousTime);
				
				if(creature.isDead())
				{
					if(creature.getState() == 3)
					{
						if(gameType == GAME_TYPE_NIGHTMARE)
						{
							if((gameTime-creature.getDeathTime()) > 120000)
							{
								if(!creature.isBoss())
								{
									creature.setState(0);
									// Negative damage is used here to heal by the full max
									// hitpoints.
									creature.damage(-creature.getHitpoints());
								}
							}
						}
					}
					else if(creature.getState() == 2)
					{
						// The selection is dropped at the corpse stage so the player is not left
						// targeting a dead creature.
						if((gameTime-creature.getDeathTime()) > 1000)
						{
							creature.setState(3);
							
							if(creature.isSelected())
							{
								creature.setIsSelected(false);
								selectedCreature = null;
							}
						}
					}
					else
					{
						creature.setState(2);
						creature.animator.pause();
						creature.setDeathTime(gameTime);
						
						// Experience starts from the creature's max HP and scales with how far its
						// level is above the player's. For example, 100 HP and +7 levels gives
						// 100*14 = 1400. Equal level halves it, and 5 or more levels below gives
						// 0, while below -5 the base HP is kept.
						int difference = creature.getLevel() - player.getLeveled();
						
						int experience = creature.getHitpoints();
						
						if(difference>20)
						{
							experience = experience * (difference*16);
						}
						else if(difference>15)
						{
							experience = experience * (difference*8);
						}
						else if(difference>10)
						{
							experience = experience * (difference*4);
						}
						else if(difference>5)
						{
							experience = experience * (difference*2);
						}
						else if(difference>0)
						{
							experience = experience * (difference);
						}
						else if(difference>-1)
						{
							experience = experience / 2;
						}
						else if(difference>-2)
						{
							experience = experience / 4;
						}
						else if(difference>-3)
						{
							experience = experience / 8;
						}
						else if(difference>-4)
						{
							experience = experience / 16;
						}
						else if(difference>-5)
						{
							experience = experience / 32;
						}
						else if(difference>-6)
						{
							experience = 0;
						}
						
						int base = player.getBaseLevel();
						// The award is clamped between a minimum and the XP still needed for the
						// whole current level, so one kill can never grant more than one level's
						// worth. The minimum fraction is 1/200 of that, falling to 1/500 above
						// level 70. With a barrier of 10000, the minimum is 50.
						int barrier = player.getNextLevel()-base;
						
						int lower = barrier/200;
						
						if(player.getLevel()>30)
						{
							lower = barrier/300;
						}
						if(player.getLevel()>50)
						{
							lower = barrier/400;
						}
						if(player.getLevel()>70)
						{
							lower = barrier/500;
						}

						if(experience<lower) experience = lower;
						if(experience>barrier) experience = barrier;
						
						player.addExperience(experience);
						if(player.hasLeveled())
						{
							// The level-up sound plays once and the flag is reset so it cannot
							// repeat on later kills.
							sounds.play(4, 100.0f);
							player.setHasLeveled(false);
						}
						
						// Normal creatures drop 2 items 10% of the time, 1 item 50% of the time
						// and none 40% of the time. Bosses always drop 2.
						float drop = rand.nextFloat();
						int dropAmount = 0;
						if(drop<0.1f || creature.isBoss())
						{
							dropAmount = 2;
						}
						else if(drop<0.6f)
						{
							dropAmount = 1;
						}
						
						for(int i=0; i<dropAmount; ++i)
						{
							Item item;
							
							if(creature.isBoss())
							{
								if(gameType == GAME_TYPE_HARDCORE)
								{
									// In hardcore, boss loot comes from the permadeath table. A
									// rarity-3 result is turned into that boss's named unique if
									// the item type matches one of its listed types; other types
									// stay generic.
									item = Item.createRandomBossItemPermadeath(creature.getLevel());
								
									if(item.getRarityType() == 3)
									{
										if(creature.getName().compareTo(npcGrimlocBlackfist) == 0)
										{
											if (item.getItemType() == 8)
											{
												item.setName("Grim Sever");
												item.alterGrimSever();
											}
											else if (item.getItemType() == 16)
											{
												item.setName("Worg Hide Armor");
												item.alterWorgHideArmor();
											}
											else if (item.getItemType() == 22)
											{
												item.setName("Orcish Shaman Amulet");
												item.alterOrcishShamanAmulet();
											}
											else if (item.getItemType() == 6)
											{
												item.setName("Hand Sever");
												item.alterHandSever();
											}
										}
										else if(creature.getName().compareTo(npcTheHeretic) == 0)
										{
											if (item.getItemType() == 2)
											{
												item.setName("Staff of Insanity");
												item.alterStaffOfInsanity(player.getBaseStrength(), player.getBaseEndurance(), player.getBaseAgility(), player.getBaseMagic());
											}
											else if (item.getItemType() == 1)
											{
												item.setName("Staff of Balance");
												item.alterStaffOfInverse(player.getBaseStrength(), player.getBaseEndurance(), player.getBaseAgility(), player.getBaseMagic());
											}
											else if (item.getItemType() == 21)
											{
												item.setName("Whispering Ring");
												item.alterWhisperingRing();
											}
											else if (item.getItemType() == 11)
											{
												item.setName("Thinking Cap");
												item.alterThinkingCap();
											}
										}
										else if(creature.getName().compareTo(npcTheGatekeeper) == 0)
										{
											if (item.getItemType() == 17)
											{
												item.setName("Shadowscale Armor");
												item.alterShadowscaleArmor();
											}
											else if (item.getItemType() == 9)
											{
												item.setName("Wraith Hair Bow");
												item.alterWraithHairBow();
											}
											else if (item.getItemType() == 3)
											{
												item.setName("Wraith Spine");
												item.alterWraithSpine();
											}
											else if (item.getItemType() == 12)
											{
												item.setName("Dark Hood");
												item.alterWraithHood();
											}
										}
										else if(creature.getName().compareTo(npcLordMariusGaen) == 0)
										{
											if (item.getItemType() == 20)
											{
												item.setName("Royal Crested Shield");
												item.alterRoyalCrestedShield();
											}
											else if (item.getItemType() == 14)
											{
												item.setName("Dread Knight Helmet");
												item.alterDreadKnightHelmet();
											}
											else if (item.getItemType() == 4)
											{
												item.setName("Orc Slayer");
												item.alterOrcSlayer();
											}
											else if (item.getItemType() == 18)
											{
												item.setName("Dread Knight Armor");
												item.alterBlackKnightArmor();
											}
										}
										else if(creature.getName().compareTo(npcLadyEvangelin) == 0)
										{
											if (item.getItemType() == 2)
											{
												item.setName("Staff of Domination");
												item.alterStaffOfDomination();
											}
											else if (item.getItemType() == 10)
											{
												item.setName("Heart String Bow");
												item.alterHeartStringBow();
											}
											else if (item.getItemType() == 22)
											{
												item.setName("Vampire Blood Amulet");
												item.alterVampireBloodAmulet();
											}
											else if (item.getItemType() == 21)
											{
												item.setName("Wedding Ring");
												item.alterWeddingRing();
											}
										}
										else if(creature.getName().compareTo(npcArchelaus) == 0)
										{
											if (item.getItemType() == 1)
											{
												item.setName("Living Wood Staff");
												item.alterLivingWoodStaff();
											}
											else if (item.getItemType() == 13)
											{
												item.setName("Crown of the Lich");
												item.alterCrownOfTheLich();
											}
											else if (item.getItemType() == 15)
											{
												item.setName("Robe of the Lich");
												item.alterRobeOfTheLich();
											}
											else if (item.getItemType() == 5)
											{
												item.setName("Soul Eater");
												item.alterSoulEater();
											}
										}
										else if(creature.getName().compareTo(npcMedusa) == 0)
										{
											if (item.getItemType() == 9)
											{
												item.setName("Bow of Medusa");
												item.alterBowOfMedusa();
											}
											else if (item.getItemType() == 16)
											{
												item.setName("Gorgon Hide Armor");
												item.alterGorgonHideArmor();
											}
											else if (item.getItemType() == 20)
											{
												item.setName("Mirrored Shield");
												item.alterMirroredShield();
											}
											else if (item.getItemType() == 3)
											{
												item.setName("Adamantine Sword");
												item.alterAdamantineSword();
											}
										}
										else if(creature.getName().compareTo(npcTheGuardian) == 0)
										{
											if (item.getItemType() == 18)
											{
												item.setName("Plate of Titans");
												item.alterPlateOfTitans();
											}
											else if (item.getItemType() == 14)
											{
												item.setName("Helmet of Titans");
												item.alterHelmetOfTitans();
											}
											else if (item.getItemType() == 22)
											{
												item.setName("Necklace of Harmonia");
												item.alterNecklaceOfHarmonia();
											}
											else if (item.getItemType() == 13)
											{
												item.setName("Slave Crown");
												item.alterSlaveCrownOfTheGolem();
											}
										}
										else if(creature.getName().compareTo(npcThorgrim) == 0)
										{
											if (item.getItemType() == 7)
											{
												item.setName("Savage Axe");
												item.alterSavageAxe();
											}
											else if (item.getItemType() == 4)
											{
												item.setName("Savage Sword");
												item.alterSavageSword();
											}
											else if (item.getItemType() == 16)
											{
												item.setName("Savage Armor");
												item.alterSavageArmor();
											}
											else if (item.getItemType() == 2)
											{
												item.setName("Staff of the Witch");
												item.alterStaffOfTheWitch();
											}
										}
										else if(creature.getName().compareTo(npcBloodClot) == 0)
										{
											if (item.getItemType() == 17)
											{
												item.setName("Fibroblast Armor");
												item.alterFibroblastArmor();
											}
											else if (item.getItemType() == 12)
											{
												item.setName("Membrane Armor");
												item.alterMembraneArmor();
											}
											else if (item.getItemType() == 15)
											{
												item.setName("Plasmid Robe");
												item.alterPlasmidRobe();
											}
											else if (item.getItemType() == 21)
											{
												item.setName("Nucleus Ring");
												item.alterNucleusRing();
											}
										}
										else if(creature.getName().compareTo(npcTentacledHorror) == 0)
										{
											if (item.getItemType() == 22)
											{
												item.setName("Amulet of Horrors");
												item.alterAmuletOfHorrors();
											}
											else if (item.getItemType() == 16)
											{
												item.setName("Hide of Horrors");
												item.alterHideOfHorrors();
											}
											else if (item.getItemType() == 18)
											{
												item.setName("Plate of Horrors");
												item.alterPlateOfHorrors();
											}
											else if (item.getItemType() == 15)
											{
												item.setName("Robe of Horrors");
												item.alterRobeOfHorrors();
											}
											else if (item.getItemType() == 17)
											{
												item.setName("Scale of Horrors");
												item.alterScaleOfHorrors();
											}
											else if (item.getItemType() == 8)
											{
												item.setName("Battle Axe of Horrors");
												item.alterBattleAxeOfHorrors();
											}
											else if (item.getItemType() == 7)
											{
												item.setName("Crescent Axe of Horrors");
												item.alterCrescentAxeOfHorrors();
											}
											else if (item.getItemType() == 6)
											{
												item.setName("Hand Axe of Horrors");
												item.alterHandAxeOfHorrors();
											}
											else if (item.getItemType() == 10)
											{
												item.setName("Long Bow of Horrors");
												item.alterLongBowOfHorrors();
											}
											else if (item.getItemType() == 9)
											{
												item.setName("Short Bow of Horrors");
												item.alterShortBowOfHorrors();
											}
											else if (item.getItemType() == 14)
											{
												item.setName("Barbute of Horrors");
												item.alterBarbuteOfHorrors();
											}
											else if (item.getItemType() == 13)
											{
												item.setName("Crown of Horrors");
												item.alterCrownOfHorrors();
											}
											else if (item.getItemType() == 12)
											{
												item.setName("Hood of Horrors");
												item.alterHoodOfHorrors();
											}
											else if (item.getItemType() == 11)
											{
												item.setName("Headdress of Horrors");
												item.alterHeaddressOfHorrors();
											}
											else if (item.getItemType() == 20)
											{
												item.setName("Edged Shield of Horrors");
												item.alterEdgedShieldOfHorrors();
											}
											else if (item.getItemType() == 19)
											{
												item.setName("Round Shield of Horrors");
												item.alterRoundShieldOfHorrors();
											}
											else if (item.getItemType() == 2)
											{
												item.setName("Mage Staff of Horrors");
												item.alterMageStaffOfHorrors();
											}
											else if (item.getItemType() == 1)
											{
												item.setName("Wood Staff of Horrors");
												item.alterWoodStaffOfHorrors();
											}
											else if (item.getItemType() == 5)
											{
												item.setName("Great Sword of Horrors");
												item.alterGreatSwordOfHorrors();
											}
											else if (item.getItemType() == 4)
											{
												item.setName("Long Sword of Horrors");
												item.alterLongSwordOfHorrors();
											}
											else if (item.getItemType() == 3)
											{
												item.setName("Short Sword of Horrors");
												item.alterShortSwordOfHorrors();
											}
										}
									}
								}
								else if(gameType == GAME_TYPE_NIGHTMARE)
								{
									// Nightmare uses the same unique mapping as hardcore, but
									// rolls items two levels above the creature.
									item = Item.createRandomBossItemPermadeath(creature.getLevel()+2);
								
									if(item.getRarityType() == 3)
									{
										if(creature.getName().compareTo(npcGrimlocBlackfist) == 0)
										{
											if (item.getItemType() == 8)
											{
												item.setName("Grim Sever");
												item.alterGrimSever();
											}
											else if (item.getItemType() == 16)
											{
												item.setName("Worg Hide Armor");
												item.alterWorgHideArmor();
											}
											else if (item.getItemType() == 22)
											{
												item.setName("Orcish Shaman Amulet");
												item.alterOrcishShamanAmulet();
											}
											else if (item.getItemType() == 6)
											{
												item.setName("Hand Sever");
												item.alterHandSever();
											}
										}
										else if(creature.getName().compareTo(npcTheHeretic) == 0)
										{
											if (item.getItemType() == 2)
											{
												item.setName("Staff of Insanity");
												item.alterStaffOfInsanity(player.getBaseStrength(), player.getBaseEndurance(), player.getBaseAgility(), player.getBaseMagic());
											}
											else if (item.getItemType() == 1)
											{
												item.setName("Staff of Balance");
												item.alterStaffOfInverse(player.getBaseStrength(), player.getBaseEndurance(), player.getBaseAgility(), player.getBaseMagic());
											}
											else if (item.getItemType() == 21)
											{
												item.setName("Whispering Ring");
												item.alterWhisperingRing();
											}
											else if (item.getItemType() == 11)
											{
												item.setName("Thinking Cap");
												item.alterThinkingCap();
											}
										}
										else if(creature.getName().compareTo(npcTheGatekeeper) == 0)
										{
											if (item.getItemType() == 17)
											{
												item.setName("Shadowscale Armor");
												item.alterShadowscaleArmor();
											}
											else if (item.getItemType() == 9)
											{
												item.setName("Wraith Hair Bow");
												item.alterWraithHairBow();
											}
											else if (item.getItemType() == 3)
											{
												item.setName("Wraith Spine");
												item.alterWraithSpine();
											}
											else if (item.getItemType() == 12)
											{
												item.setName("Dark Hood");
												item.alterWraithHood();
											}
										}
										else if(creature.getName().compareTo(npcLordMariusGaen) == 0)
										{
											if (item.getItemType() == 20)
											{
												item.setName("Royal Crested Shield");
												item.alterRoyalCrestedShield();
											}
											else if (item.getItemType() == 14)
											{
												item.setName("Dread Knight Helmet");
												item.alterDreadKnightHelmet();
											}
											else if (item.getItemType() == 4)
											{
												item.setName("Orc Slayer");
												item.alterOrcSlayer();
											}
											else if (item.getItemType() == 18)
											{
												item.setName("Dread Knight Armor");
												item.alterBlackKnightArmor();
											}
										}
										else if(creature.getName().compareTo(npcLadyEvangelin) == 0)
										{
											if (item.getItemType() == 2)
											{
												item.setName("Staff of Domination");
												item.alterStaffOfDomination();
											}
											else if (item.getItemType() == 10)
											{
												item.setName("Heart String Bow");
												item.alterHeartStringBow();
											}
											else if (item.getItemType() == 22)
											{
												item.setName("Vampire Blood Amulet");
												item.alterVampireBloodAmulet();
											}
											else if (item.getItemType() == 21)
											{
												item.setName("Wedding Ring");
												item.alterWeddingRing();
											}
										}
										else if(creature.getName().compareTo(npcArchelaus) == 0)
										{
											if (item.getItemType() == 1)
											{
												item.setName("Living Wood Staff");
												item.alterLivingWoodStaff();
											}
											else if (item.getItemType() == 13)
											{
												item.setName("Crown of the Lich");
												item.alterCrownOfTheLich();
											}
											else if (item.getItemType() == 15)
											{
												item.setName("Robe of the Lich");
												item.alterRobeOfTheLich();
											}
											else if (item.getItemType() == 5)
											{
												item.setName("Soul Eater");
												item.alterSoulEater();
											}
										}
										else if(creature.getName().compareTo(npcMedusa) == 0)
										{
											if (item.getItemType() == 9)
											{
												item.setName("Bow of Medusa");
												item.alterBowOfMedusa();
											}
											else if (item.getItemType() == 16)
											{
												item.setName("Gorgon Hide Armor");
												item.alterGorgonHideArmor();
											}
											else if (item.getItemType() == 20)
											{
												item.setName("Mirrored Shield");
												item.alterMirroredShield();
											}
											else if (item.getItemType() == 3)
											{
												item.setName("Adamantine Sword");
												item.alterAdamantineSword();
											}
										}
										else if(creature.getName().compareTo(npcTheGuardian) == 0)
										{
											if (item.getItemType() == 18)
											{
												item.setName("Plate of Titans");
												item.alterPlateOfTitans();
											}
											else if (item.getItemType() == 14)
											{
												item.setName("Helmet of Titans");
												item.alterHelmetOfTitans();
											}
											else if (item.getItemType() == 22)
											{
												item.setName("Necklace of Harmonia");
												item.alterNecklaceOfHarmonia();
											}
											else if (item.getItemType() == 13)
											{
												item.setName("Slave Crown");
												item.alterSlaveCrownOfTheGolem();
											}
										}
										else if(creature.getName().compareTo(npcThorgrim) == 0)
										{
											if (item.getItemType() == 7)
											{
												item.setName("Savage Axe");
												item.alterSavageAxe();
											}
											else if (item.getItemType() == 4)
											{
												item.setName("Savage Sword");
												item.alterSavageSword();
											}
											else if (item.getItemType() == 16)
											{
												item.setName("Savage Armor");
												item.alterSavageArmor();
											}
											else if (item.getItemType() == 2)
											{
												item.setName("Staff of the Witch");
												item.alterStaffOfTheWitch();
											}
										}
										else if(creature.getName().compareTo(npcBloodClot) == 0)
										{
											if (item.getItemType() == 17)
											{
												item.setName("Fibroblast Armor");
												item.alterFibroblastArmor();
											}
											else if (item.getItemType() == 12)
											{
												item.setName("Membrane Armor");
												item.alterMembraneArmor();
											}
											else if (item.getItemType() == 15)
											{
												item.setName("Plasmid Robe");
												item.alterPlasmidRobe();
											}
											else if (item.getItemType() == 21)
											{
												item.setName("Nucleus Ring");
												item.alterNucleusRing();
											}
										}
										else if(creature.getName().compareTo(npcTentacledHorror) == 0)
										{
											if (item.getItemType() == 22)
											{
												item.setName("Amulet of Horrors");
												item.alterAmuletOfHorrors();
											}
											else if (item.getItemType() == 16)
											{
												item.setName("Hide of Horrors");
												item.alterHideOfHorrors();
											}
											else if (item.getItemType() == 18)
											{
												item.setName("Plate of Horrors");
												item.alterPlateOfHorrors();
											}
											else if (item.getItemType() == 15)
											{
												item.setName("Robe of Horrors");
												item.alterRobeOfHorrors();
											}
											else if (item.getItemType() == 17)
											{
												item.setName("Scale of Horrors");
												item.alterScaleOfHorrors();
											}
											else if (item.getItemType() == 8)
											{
												item.setName("Battle Axe of Horrors");
												item.alterBattleAxeOfHorrors();
											}
											else if (item.getItemType() == 7)
											{
												item.setName("Crescent Axe of Horrors");
												item.alterCrescentAxeOfHorrors();
											}
											else if (item.getItemType() == 6)
											{
												item.setName("Hand Axe of Horrors");
												item.alterHandAxeOfHorrors();
											}
											else if (item.getItemType() == 10)
											{
												item.setName("Long Bow of Horrors");
												item.alterLongBowOfHorrors();
											}
											else if (item.getItemType() == 9)
											{
												item.setName("Short Bow of Horrors");
												item.alterShortBowOfHorrors();
											}
											else if (item.getItemType() == 14)
											{
												item.setName("Barbute of Horrors");
												item.alterBarbuteOfHorrors();
											}
											else if (item.getItemType() == 13)
											{
												item.setName("Crown of Horrors");
												item.alterCrownOfHorrors();
											}
											else if (item.getItemType() == 12)
											{
												item.setName("Hood of Horrors");
												item.alterHoodOfHorrors();
											}
											else if (item.getItemType() == 11)
											{
												item.setName("Headdress of Horrors");
												item.alterHeaddressOfHorrors();
											}
											else if (item.getItemType() == 20)
											{
												item.setName("Edged Shield of Horrors");
												item.alterEdgedShieldOfHorrors();
											}
											else if (item.getItemType() == 19)
											{
												item.setName("Round Shield of Horrors");
												item.alterRoundShieldOfHorrors();
											}
											else if (item.getItemType() == 2)
											{
												item.setName("Mage Staff of Horrors");
												item.alterMageStaffOfHorrors();
											}
											else if (item.getItemType() == 1)
											{
												item.setName("Wood Staff of Horrors");
												item.alterWoodStaffOfHorrors();
											}
											else if (item.getItemType() == 5)
											{
												item.setName("Great Sword of Horrors");
												item.alterGreatSwordOfHorrors();
											}
											else if (item.getItemType() == 4)
											{
												item.setName("Long Sword of Horrors");
												item.alterLongSwordOfHorrors();
											}
											else if (item.getItemType() == 3)
											{
												item.setName("Short Sword of Horrors");
												item.alterShortSwordOfHorrors();
											}
										}
									}
								}
								else
								{	
									item = Item.createRandomBossItem(creature.getLevel());
								}
							}
							else
							{
								if(gameType == GAME_TYPE_HARDCORE)
								{
									item = Item.createRandomCreatureItem(creature.getLevel());
								}
								else if(gameType == GAME_TYPE_NIGHTMARE)
								{
									item = Item.createRandomCreatureItem(creature.getLevel()+2);
								}
								else
								{
									item = Item.createRandomCreatureItem(creature.getLevel());
								}
							}
							
							item.setPosition(creature.getX(), creature.getY());
							// Each drop is scattered within ±0.875 units of the tile centre so
							// that several drops do not stack exactly.
							item.setMapPosition(dungeonMap.getMapX(item.getX()) + (rand.nextFloat()*1.75f-0.875f), dungeonMap.getMapY(item.getY()) + (rand.nextFloat()*1.75f-0.875f));
							
							// Type 25 picks its texture by its start damage as well as its type.
							if(item.getItemType() == 25) item.setImage(getItemTexture(item.getItemType(), item.getStartDamage()));
							else item.setImage(getItemTexture(item.getItemType()));
							items.add(item);
						}
						
						
						// Records boss kills by name. Later checks such as the final battle rely
						// on these flags rather than on scanning creatures.
						if(creature.isBoss())
						{
							if(creature.getName().compareTo(npcGrimlocBlackfist) == 0)
							{
								isGrimlocDead = true;
							}
							if(creature.getName().compareTo(npcTheGatekeeper) == 0)
							{
								isGatekeeperDead = true;
							}
							if(creature.getName().compareTo(npcTheHeretic) == 0)
							{
								isHereticDead = true;
							}
							if(creature.getName().compareTo(npcLordMariusGaen) == 0)
							{
								isMariusGaenDead = true;
							}
							if(creature.getName().compareTo(npcLadyEvangelin) == 0)
							{
								isEvangelinDead = true;
							}
							if(creature.getName().compareTo(npcArchelaus) == 0)
							{
								isArchelausDead = true;
							}
							if(creature.getName().compareTo(npcMedusa) == 0)
							{
								isMedusaDead = true;
							}
							if(creature.getName().compareTo(npcTheGuardian) == 0)
							{
								isTheGuardianDead = true;
							}
							if(creature.getName().compareTo(npcThorgrim) == 0)
							{
								isThorgrimDead = true;
							}
							if(creature.getName().compareTo(npcBloodClot) == 0)
							{
								isBloodClotDead = true;
							}
							if(creature.getName().compareTo(npcTentacledHorror) == 0)
							{
								isTentacledHorrorDead = true;
							}
						}
					}
				}
			}
			particleHit.Update(1);
			particleBash.Update(1);
			particleExplode.Update(1);
			particleAttacked.Update(1);
			spellEffect.Update(1);
			spellEffectSelf.Update(1);
			
			messages.expireMessages(previousTime);
			
			
			
					// Afflictions, buffs and skill ticks are frozen during dead, talk, pause, menu
					// and level-up. Particles and messages above still animate.
					if(currentGameState == GAME_STATE_DEAD || 
				   currentGameState == GAME_STATE_TALK || 
				   currentGameState == GAME_STATE_PAUSED || 
				   currentGameState == GAME_STATE_MENU || 
				   currentGameState == GAME_STATE_LEVELUP)
				{
					// jump to turn updates
				}
				else
				{
					player.expireAfflictions(previousTime);
				
					player.expireBuffs(previousTime);
					
					buffPanel.expire(previousTime);
					
					if(player.getSkillLevel(8) > 0 && player.isSkillActive(8))
					{
						if(player.isSkillFired(8, previousTime) && !player.isInvulnerable())
						{
							// Skill 8 drains 5% of max HP each time it fires, rounded (100 HP
							// gives 5), and shuts itself off once HP falls to that amount so it
							// cannot kill.
							player.damage((player.getHitpoints()*5+50)/100);
						}
						
						if(player.getCurrentHitpoints()<=((player.getHitpoints()*5+50)/100))
						{
							player.setSkillIsActive(8, false);
						}
					}
					if(player.getSkillLevel(22) > 0 && player.isSkillActive(22))
					{
						// Skills 22 and 25 cost the player's level in mana per fire and switch off
						// once mana is below that cost. The check comes before firing, so the last
						// fire in a tick still happens when mana exactly equals the cost.
						if(player.getCurrentMana()<player.getLevel())
						{
							player.setSkillIsActive(22, false);
						}
						
						if(player.isSkillFired(22, previousTime))
						{
							int skillLevel = player.getSkillLevel(22);
							// The aura damage is magic * 15% * skill level, rounded. Magic 40 at
							// level 2 gives 12, applied to all 9 tiles including the player's own.
							int damage = (player.getMagic()*15*skillLevel+50)/100;
							player.expendMana(player.getLevel());
						
							int playerX = player.getX();
							int playerY = player.getY();
							
							damageCreaturesAt(damage, playerX-1, playerY-1);
							damageCreaturesAt(damage, playerX, playerY-1);
							damageCreaturesAt(damage, playerX+1, playerY-1);
							
							damageCreaturesAt(damage, playerX-1, playerY);
							damageCreaturesAt(damage, playerX, playerY);
							damageCreaturesAt(damage, playerX+1, playerY);
							
							damageCreaturesAt(damage, playerX-1, playerY+1);
							damageCreaturesAt(damage, playerX, playerY+1);
							damageCreaturesAt(damage, playerX+1, playerY+1);
							
							
							
			      			
			       			spellEffect.setColor(1.0f, 0.7f, 0.3f);
			       			spellEffect.StartExplode(xpos-dxpos, dungeonMap.getFloorHeight(xpos-dxpos,zpos-dzpos) + 2.0f, zpos-dzpos);
							sounds.play(23, 0.8f);
						}
					}
					if(player.getSkillLevel(25) > 0 && player.isSkillActive(25))
					{
						if(player.getCurrentMana()<player.getLevel())
						{
							player.setSkillIsActive(25, false);
						}
						
						
						
			       		if(!spellEffectSelf.isActive())
			       		{
			       			spellEffectSelf.setColor(0.9f, 0.95f, 1.0f);
			       			spellEffectSelf.StartBlizzard();
		                    sounds.play(19, 0.8f);
						}
						
						
						if(player.isSkillFired(25, previousTime))
						{
							int skillLevel = player.getSkillLevel(25);
							// The blizzard does magic * 10% * skill level and slows by 5 per skill
							// level on every tile around the player.
							int damage = (player.getMagic()*10*skillLevel+50)/100;
							int slow = 5*skillLevel;
							player.expendMana(player.getLevel());
							
							int playerX = player.getX();
							int playerY = player.getY();
							
							damageCreaturesAt(damage, playerX-1, playerY-1);
							slowCreaturesAt(slow, playerX-1, playerY-1);
							damageCreaturesAt(damage, playerX, playerY-1);
							slowCreaturesAt(slow, playerX, playerY-1);
							damageCreaturesAt(damage, playerX+1, playerY-1);
							slowCreaturesAt(slow, playerX+1, playerY-1);
							
							damageCreaturesAt(damage, playerX-1, playerY);
							slowCreaturesAt(slow, playerX-1, playerY);
							damageCreaturesAt(damage, playerX, playerY);
							slowCreaturesAt(slow, playerX, playerY);
							damageCreaturesAt(damage, playerX+1, playerY);
							slowCreaturesAt(slow, playerX+1, playerY);
							
							damageCreaturesAt(damage, playerX-1, playerY+1);
							slowCreaturesAt(slow, playerX-1, playerY+1);
							damageCreaturesAt(damage, playerX, playerY+1);
							slowCreaturesAt(slow, playerX, playerY+1);
							damageCreaturesAt(damage, playerX+1, playerY+1);
							slowCreaturesAt(slow, playerX+1, playerY+1);
							
							
						}
					}
					
					if(player.getSkillLevel(14) > 0)
					{
						if(player.isSkillFired(14, previousTime))
						{
							// Skill 14 adds max HP times the skill level to a regen pool, then
							// heals by the current regen amount with negative damage.
							int regenHealth = player.getHitpoints()*player.getSkillLevel(14);
							player.addHealthRegenPoints(regenHealth);
							
							player.damage(-player.getHealthRegen());
						}
					}
					if(player.getSkillLevel(15) > 0)
					{
						if(player.isSkillFired(15, previousTime))
						{
							// Mana regen always fires. With skill 15 it scales by level+1, without
							// it by 1.
							int regenMana = player.getMana()*(player.getSkillLevel(15)+1);
							player.addManaRegenPoints(regenMana);
							
							player.expendMana(-player.getManaRegen());
						}
					}
					else
					{
						if(player.isSkillFired(15, previousTime))
						{
							int regenMana = player.getMana();
							player.addManaRegenPoints(regenMana);
							
							player.expendMana(-player.getManaRegen());
						}
					}
				}
			
			int turnLimit = 20;
			if(gameType == GAME_TYPE_NIGHTMARE) turnLimit = 10;
			
			// One turn passes every 21 + speed/5 ticks, or 11 + speed/5 in nightmare, since the
			// count is post-incremented. Speed 50 gives a turn every 31 ticks. Merchants and NPCs
			// update on this cadence even while turns are suspended.
			if(steps++ >turnLimit+player.getSpeed()/5)
			{
				if(currentGameState == GAME_STATE_DEAD || 
				   currentGameState == GAME_STATE_TALK || 
				   currentGameState == GAME_STATE_PAUSED || 
				   currentGameState == GAME_STATE_MENU || 
				   currentGameState == GAME_STATE_LEVELUP)
				{
					// no turn updates during these game states
				}
				else
				{	
					advanceTurn(1);
				}
				
				steps = 0;
			
				
				updateMerchant();
				updateNonPlayingCharacter();	
				
			}
		}
	}
	
/**
 * Renderer for the game. It takes care of all the drawing within the game.
 */
	
    /**
     * Maps an attack type code to a particle effect and an RGB tint. Codes with no branch,
     * including the gaps marked below and anything outside 0 to 74, leave the current particle
     * state unchanged.
     */
    public void visualizeCreatureAttack(int type) {
        if (type == 0) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 1) {
            particleAttacked.StartBite();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 2) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 3) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 2, 0);
        } else if (type == 4) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 5) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(0.5f, 0.5f, 0.5f);
        } else if (type == 6) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 7) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(1, 0.4f, 0.4f);
        } else if (type == 8) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(1, 1, 0.7f);
        } else if (type == 9) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(0.2f, 1, 0.2f);
        } else if (type == 10) {
            particleAttacked.StartFire();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 11) {
            particleAttacked.StartFire();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 12) {
            particleAttacked.StartIce();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 13) {
            particleAttacked.StartLightning();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 14) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(0.2f, 0.2f, 1);
        } else if (type == 15) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(1, 0.2f, 0.2f);
        } else if (type == 16) {
            particleAttacked.StartLightning();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 17) {
            particleAttacked.StartFire();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 18) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(1, 0.2f, 0.2f);
        } else if (type == 19) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(0.2f, 0.2f, 1);
        }
        // There's no type 20
        else if (type == 21) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 22) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(.7f, .1f, 1);
        } else if (type == 23) {
            particleAttacked.StartFire();
            particleAttacked.setColor(.7f, .1f, 1);
        } else if (type == 24) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(.7f, .1f, 1);
        } else if (type == 25) {
            particleAttacked.StartShadow();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 26) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(0.9f, 0.9f, 0.9f);
        }
        // There's no type 27
        else if (type == 28) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(0.2f, 1, 0.2f);
        } else if (type == 29) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(0.9f, 0.9f, 0.6f);
        } else if (type == 30) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(0.6f, 0.0f, 0.8f);
        } else if (type == 31) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(.7f, .5f, 0);
        }
        // There's no type 32
        else if (type == 33) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(.7f, .5f, 0);
        } else if (type == 34) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(0.6f, 0.6f, 0.6f);
        }
        // There's no type 35
        else if (type == 36) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(.8f, .8f, .8f);
        } else if (type == 37) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(.8f, .2f, 0);
        } else if (type == 38) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 1, 0.6f);
        } else if (type == 39) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(0.5f, 0.5f, 0.5f);
        } else if (type == 40) {
            particleAttacked.StartFire();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 41) {
            particleAttacked.StartFire();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 42) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(.8f, .2f, 0);
        }
        // There's no type 43
        else if (type == 44) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(0.1f, 0.1f, 0.1f);
        } else if (type == 45) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(0.5f, 0.2f, 0.1f);
        } else if (type == 46) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 0.9f, 0.9f);
        }
        // There's no type 47
        else if (type == 48) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 0.1f, 0.1f);
        } else if (type == 49) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, .2f, .2f);
        } else if (type == 50) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(.6f, .7f, 0);
        } else if (type == 51) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(1, 1, 0.7f);
        } else if (type == 52) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(9, 0.9f, 0.9f);
        } else if (type == 53) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(1, .2f, 0);
        } else if (type == 54) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(.8f, .8f, .8f);
        } else if (type == 55) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(.8f, .8f, .8f);
        } else if (type == 56) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(.8f, .8f, .8f);
        } else if (type == 57) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(1, .4f, .4f);
        } else if (type == 58) {
            particleAttacked.StartBite();
            particleAttacked.setColor(1, 0.9f, 0.9f);
        }
        // There's no type 59
        else if (type == 60) {
            particleAttacked.StartBite();
            particleAttacked.setColor(0.6f, 0.5f, 0.0f);
        }
        // There are no types 61 to 63
        else if (type == 64) {
            particleAttacked.StartBite();
            particleAttacked.setColor(1, 0.1f, 0.1f);
        } else if (type == 65) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(0.5f, 0.5f, 1);
        }
        // There's no type 66
        else if (type == 67) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(1, 1, 0.5f);
        } else if (type == 68) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(0.9f, 0.9f, 0.9f);
        } else if (type == 69) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(1, .5f, .5f);
        } else if (type == 70) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(1, 1, 0.5f);
        } else if (type == 71) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(0.2f, 1, 0.2f);
        } else if (type == 72) {
            particleAttacked.StartBite();
            particleAttacked.setColor(1, 0.8f, 0.5f);
        }
        // There's no type 73
        else if (type == 74) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(0.5f, 0.5f, 0.5f);
        }
    }

	public void advanceTurn(int currentTurn) {
		// First of all we need to let all the creatures expend 1 action
		for (Creature creature : creatures) {
			creature.expendAction();
		}
		// End expending action

		// Angry creatures whose target is no longer the player's position return to their tile
		for (Creature currentCreature : creatures) {

			// Never process dead creatures
			if (currentCreature.isDead())
				continue;

			// Only process angry creatures
			if (currentCreature.getState() != 1)
				continue;

			// Skip creatures still targeting the player's position
			if (currentCreature.getTargetX() == player.getX() && currentCreature.getTargetY() == player.getY())
				continue;

			int sx = currentCreature.getX();
			int sy = currentCreature.getY();

			// At most two creatures are expected to share a tile. With two, they are spread to
			// opposite corners (-1.3,-1.5 and +1.5,+1.3 from the tile centre) so they don't
			// overlap; with one, it returns to the centre. Counts above two are left as they are.
			int creature = Action.getNumberCreaturesAt(creatures, sx, sy);

			if (creature == 2) {
				// The creatures picked by index 0 and 1 may not include currentCreature, so both
				// occupants are reset to state 0 here, not only the one being processed.
				Creature temp = Action.getCreatureAt(creatures, 0, sx, sy);
				temp.moveTo(dungeonMap.getMapX(sx) - 1.3f, dungeonMap.getMapY(sy) - 1.5f);
				temp.setState(0);

				temp = Action.getCreatureAt(creatures, 1, sx, sy);
				temp.moveTo(dungeonMap.getMapX(sx) + 1.5f, dungeonMap.getMapY(sy) + 1.3f);
				temp.setState(0);

			} else if (creature == 1) {
				currentCreature.moveTo(dungeonMap.getMapX(sx), dungeonMap.getMapY(sy));
				currentCreature.setState(0);
			}
		}
		// End bumping

		// Let every creature that can see the player attack him
		for (int i = 0; i < creatures.size(); i++) {
			Creature creature = creatures.get(i);

			// If this creature is dead, then do nothing
			if (creature.isDead())
				continue;

			// Skip creatures that can't act
			if (!creature.canPerformAction())
				continue;

			// Make sure they creature is visible
			if (!isCreatureVisible(creature))
				continue;

			// Attacking needs the player to be visible, map line of sight, and no door in the way.
			// Passing these checks also marks the creature active, which the movement loop below
			// needs before the creature will ever chase.
			if (!player.isInvisible() && dungeonMap.isLineOfSight(creature.getX(), creature.getY(), player.getX(), player.getY()) && isDoorLineOfSight(creature.getX(), creature.getY(), player.getX(), player.getY())) {
				creature.setIsActive(true);

				// If the creature attacks, we want to get his attack and visualize said attack
				int type = Action.creatureAttack(creature, player, creatures, doors, messages, dungeonMap, previousTime, isVerbose);
				if (type != -1) {
					visualizeCreatureAttack(type);
					playCreatureSound(creature);

					// Also, the creature wasted an action when he hit the player
					creature.resetAction();
				}

				// The attack may have created a new creature
				if (Action.isCreatedCreature) {
					// Don't forget to set the image,
					Action.createdCreature.setImage(getCreatureSkin(Action.createdCreature.getCreatureType()));

					// ..and set model
					Action.createdCreature.setModel(getCreatureModel(Action.createdCreature.getCreatureType()));

					// and just add the creature to the creature list
					creatures.add(Action.createdCreature);

					// and reset the isCreatedCreature flag
					Action.isCreatedCreature = false;
				}

				// Push the player back if the attack did so
				if (player.getPushBack() != Direction.NONE) {
					// Handle the pushback
					double angle = player.getPushBack().getAngle() * 0.017453292f;

					// Pushback offset of 2.3333333 world units along the push direction; angle is
					// degrees converted to radians (0.017453292 = pi/180). Example: a 90 degree
					// push gives dxpos = 2.333, dzpos of about 0. Later drawing code is expected
					// to consume dxpos and dzpos, and the direction is cleared right after so the
					// push is applied only once per attack.
					dxpos = (float) Math.sin(angle) * 2.3333333f;
					dzpos = (float) Math.cos(angle) * 2.3333333f;

					player.setPushBack(Direction.NONE);
				}

			}
		}

		// Let the creatures move toward, and engage the player ...
        for (Creature currentCreature : creatures) {
            // Only process creatures in the default state
            if (currentCreature.getState() != 0)
                continue;

            // Skip creatures that can't act
            if (!currentCreature.canPerformAction())
                continue;

            // Only active creatures move
            if (!currentCreature.isActive())
                continue;

            Direction direction = Action.getSensoryPlayerDirection(dungeonMap, currentCreature, player);

            // If we can't move to the desired path we want to, then check if we have any alternative directions, and use those so we at least move somewhere
            if (!dungeonMap.isWalkable(currentCreature.getX(), currentCreature.getY(), direction)) {
                direction = Direction.getAlternativeDirectionBetweenPoints(direction, currentCreature.getX(), currentCreature.getY(), player.getX(), player.getY());
            }

            // Somewhere to move? Move!
            if (direction != Direction.NONE) {
                // Check if a door blocks the move
                boolean isDoorBlocking = false;

                // Get the new position
                int newX = currentCreature.getX(direction);
                int newY = currentCreature.getY(direction);

                // A door in state 1 blocking the way is activated and its sound is played relative
                // to the player's position, but the creature still does not move this turn. States
                // 0 and 6 are passable.
                for (Door door : doors) {
                    // Only a door on the new position matters
                    if (door.getX() != newX || door.getY() != newY)
                        continue;

                    // Doors in states other than 0 and 6 block the move; a door in state 1 gets activated
                    if (door.getState() != Door.DOOR_STATE_OPENED && door.getState() != Door.DOOR_STATE_BROKE) {
                        if (door.getState() == Door.DOOR_STATE_CLOSED) {
                            sounds.play(1, player.getX(), player.getY(), door.getX(), door.getY());
                            door.activate();
                        }
                        isDoorBlocking = true;
                    }

                    // Only the first door on the new position counts
                    break;
                }

                // Move only if neither a door nor the player blocks the way
                if (!isDoorBlocking && !Action.isPlayerBlocking(currentCreature, player, direction) && dungeonMap.isWalkable(currentCreature.getX(), currentCreature.getY(), direction)) {
                    // Don't move to a square where a non creature is standing (I.e. merchant, NPC etc)
                    if (Action.isMerchantAt(merchants, newX, newY)) {
                        // continue skips to the next creature, so a creature blocked by a merchant
                        // or NPC keeps its action and does not record a last move time this turn.
                        continue;
                    }
                    // Nor where an NPC is standing
                    else if (Action.isNonPlayingCharacterAt(nonPlayingCharacters, newX, newY)) {
                        continue;
                    }

                    // All good to move, ie no doors on the way, player etc of the way
                    int numberOfCreatures = Action.getNumberCreaturesAt(creatures, newX, newY);
                    // A tile with two creatures already is full, so the move is skipped. With one
                    // occupant, that occupant is shifted to the -1.3,-1.5 corner and the mover
                    // takes the +1.5,+1.3 corner, matching the two-creature layout used when
                    // bumping.
                    if (numberOfCreatures < 2) {
                        if (numberOfCreatures == 1) {
                            Creature temp = Action.getCreatureAt(creatures, 0, newX, newY);
                            temp.setState(0);
                            float tx = dungeonMap.getMapX(newX) - 1.3f;
                            float ty = dungeonMap.getMapY(newY) - 1.5f;
                            temp.moveTo(tx, ty);

                            // don't forget to really move
                            currentCreature.move(direction, 7.0f);

                            // Then move him to the correct place we want him
                            tx = dungeonMap.getMapX(newX) + 1.5f;
                            ty = dungeonMap.getMapY(newY) + 1.3f;
                            currentCreature.moveTo(tx, ty);

                            // Reset and done
                            currentCreature.resetAction();
                            currentCreature.setLastMove(previousTime);
                        } else {
                            // no creatures in the tile
                            currentCreature.move(direction, 7.0f);
                            float tx = dungeonMap.getMapX(newX);
                            float ty = dungeonMap.getMapY(newY);
                            currentCreature.moveTo(tx, ty);
                            currentCreature.resetAction();
                            currentCreature.setLastMove(previousTime);
                        }
                    }
                }
            }
        }
        // End moving creatures towards the player

        // Creatures next to the player turn angry and move up to him
        for (Creature creature : creatures) {
            // Don't do anything if this creature is angry
            if (creature.getState() == 1)
                continue;

            // No need to do anything with a dead creature
            if (creature.isDead())
                continue;

            // If the creature isn't next to the player, then do nothing and continue to the next creature
            if (!Action.isNextToPlayer(dungeonMap, creature, player))
                continue;

            // Player is next to this creature, get the direction of the player relative to this creature
            Direction direction = Direction.getBasicDirectionBetweenPoints(creature.getX(), creature.getY(), player.getX(), player.getY());

            // Set the correct target position, so this creature moves toward the player
            float px = dungeonMap.getMapX(player.getX());
            float py = dungeonMap.getMapY(player.getY());

            switch (direction) {
                case NORTH:
                    creature.moveTo(creature.getDestinationX(), py + 3.5f + 1.0f);
                    break;
                case SOUTH:
                    creature.moveTo(creature.getDestinationX(), py - 3.5f - 1.0f);
                    break;
                case WEST:
                    creature.moveTo(px + 3.5f + 1.0f, creature.getDestinationY());
                    break;
                case EAST:
                    creature.moveTo(px - 3.5f - 1.0f, creature.getDestinationY());
                    break;
                default:
                    break;
            }

            // Set the state to angry
            creature.setState(1);

            // Remember the player's position as target
            creature.setTarget(player.getX(), player.getY());
        }
        // End turning creatures angry

        // Reset the number of actions the creatures have
        for (Creature creature : creatures) {
            // This resets actions for every creature, so creatures that did not act this turn
            // start the next turn in the same state as those that did.
            creature.resetAction();
        }
    }
	
	/**
	 * Works in two passes. The first turns merchants next to the player to state 1 and moves them
	 * 4.5 units towards the player. The second returns merchants that are no longer adjacent to
	 * their tile centre in state 0. A merchant that has just turned to state 1 is still adjacent,
	 * so the second pass leaves it alone.
	 */
	public void updateMerchant() {
		for (Merchant merchant : merchants) {
			if (merchant.getState() != 1) {
				if (Action.isNextToPlayer(dungeonMap, merchant, player)) {
					Direction direction = Direction.getBasicDirectionBetweenPoints(merchant.getX(), merchant.getY(), player.getX(), player.getY());
	
					// Set the correct new position
					float px = dungeonMap.getMapX(player.getX());
					float py = dungeonMap.getMapY(player.getY());
	
					switch (direction) {
						case NORTH:
							merchant.moveTo(merchant.getDestinationX(), py + 3.5f + 1.0f);
							break;
						case SOUTH:
							merchant.moveTo(merchant.getDestinationX(), py - 3.5f - 1.0f);
							break;
						case WEST:
							merchant.moveTo(px + 3.5f + 1.0f, merchant.getDestinationY());
							break;
						case EAST:
							merchant.moveTo(px - 3.5f - 1.0f, merchant.getDestinationY());
							break;
						default:
							break;
					}
	
					// The merchant has registered that the player is nearby
					merchant.setState(1);
				}
			}
		}
	
		// Merchants no longer next to the player return to their default state
		for (Merchant merchant : merchants) {
			// We don't need to do the following if the merchant is already in his default state
			if (merchant.getState() != 0) {
				if (!Action.isNextToPlayer(dungeonMap, merchant, player)) {
					// Move the merchant back to the centre of his tile
					float px = dungeonMap.getMapX(merchant.getX());
					float py = dungeonMap.getMapY(merchant.getY());
					merchant.moveTo(px, py);
	
					// Set the merchant to resume it's original movements
					merchant.setState(0);
				}
			}
		}
	}
	
	/**
	 * Follows the same two-pass rule as updateMerchant, applied to non-playing characters.
	 */
	public void updateNonPlayingCharacter() {
		for (NonPlayingCharacter nonPlayingCharacter : nonPlayingCharacters) {
			if (nonPlayingCharacter.getState() != 1) {
				if (Action.isNextToPlayer(dungeonMap, nonPlayingCharacter, player)) {
					Direction direction = Direction.getBasicDirectionBetweenPoints(nonPlayingCharacter.getX(), nonPlayingCharacter.getY(), player.getX(), player.getY());
					
					// Set the correct new position
					float px = dungeonMap.getMapX(player.getX());
					float py = dungeonMap.getMapY(player.getY());
	
					switch (direction) {
						case NORTH:
							nonPlayingCharacter.moveTo(nonPlayingCharacter.getDestinationX(), py + 3.5f + 1.0f);
							break;
						case SOUTH:
							nonPlayingCharacter.moveTo(nonPlayingCharacter.getDestinationX(), py - 3.5f - 1.0f);
							break;
						case WEST:
							nonPlayingCharacter.moveTo(px + 3.5f + 1.0f, nonPlayingCharacter.getDestinationY());
							break;
						case EAST:
							nonPlayingCharacter.moveTo(px - 3.5f - 1.0f, nonPlayingCharacter.getDestinationY());
							break;
						default:
							break;
					}
					
					nonPlayingCharacter.setState(1);
				}
			}
		}
		
		// NPCs no longer next to the player return to their default state
		for (NonPlayingCharacter nonPlayingCharacter : nonPlayingCharacters) {
			// Only do stuff if the NPC isn't in his default state
			if (nonPlayingCharacter.getState() != 0) {
				if (!Action.isNextToPlayer(dungeonMap, nonPlayingCharacter, player)) {
					// Move the NPC back to the centre of his tile
					float px = dungeonMap.getMapX(nonPlayingCharacter.getX());
					float py = dungeonMap.getMapY(nonPlayingCharacter.getY());
					nonPlayingCharacter.moveTo(px, py);

					// Reset the state back to normal
					nonPlayingCharacter.setState(0);
				}
			}
		}
	}

    /**
     * Visibility is a square window, not a circle: a creature counts as visible when it is within
     * 4 tiles on each axis (difference below 5) using Chebyshev distance. For example, an offset
     * of (4,4) is visible but (5,0) is not.
     */
    public boolean isCreatureVisible(Creature creature) {
        int x = Math.abs(player.getX() - creature.getX());
        int y = Math.abs(player.getY() - creature.getY());

        if (x < 5 && y < 5) {
            return true;
        }
        return false;
    }

    /**
     * The map radius is smaller than the view radius: visible within 2 tiles on each axis
     * (difference below 3).
     */
    public boolean isItemMapVisible(Item item) {
        int x = Math.abs(player.getX() - item.getX());
        int y = Math.abs(player.getY() - item.getY());

        if (x < 3 && y < 3) {
            return true;
        }
        return false;
    }


    /**
     * Uses the same 2-tile square window as isItemMapVisible.
     */
    public boolean isCreatureMapVisible(Creature creature) {
        int x = Math.abs(player.getX() - creature.getX());
        int y = Math.abs(player.getY() - creature.getY());

        if (x < 3 && y < 3) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same 4-tile square window as isCreatureVisible.
     */
    public boolean isMerchantVisible(Merchant merchant) {
        int x = Math.abs(player.getX() - merchant.getX());
        int y = Math.abs(player.getY() - merchant.getY());

        if (x < 5 && y < 5) {
            return true;
        }
        return false;
    }

    public boolean isNonPlayingCharacterVisible(NonPlayingCharacter nonPlayingCharacter) {
        int x = Math.abs(player.getX() - nonPlayingCharacter.getX());
        int y = Math.abs(player.getY() - nonPlayingCharacter.getY());

        if (x < 5 && y < 5) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same 2-tile map window as the other map visibility checks.
     */
    public boolean isMerchantMapVisible(Merchant merchant) {
        int x = Math.abs(player.getX() - merchant.getX());
        int y = Math.abs(player.getY() - merchant.getY());

        if (x < 3 && y < 3) {
            return true;
        }
        return false;
    }

    public boolean isNonPlayingCharacterMapVisible(NonPlayingCharacter nonPlayingCharacter) {
        int x = Math.abs(player.getX() - nonPlayingCharacter.getX());
        int y = Math.abs(player.getY() - nonPlayingCharacter.getY());

        if (x < 3 && y < 3) {
            return true;
        }
        return false;
    }

    // ---- RANGE AND VISIBILITY CHECKS ----
    public boolean isMerchantInSelectRange(Merchant merchant) {
        int dx = Math.abs(player.getX() - merchant.getX());
        int dy = Math.abs(player.getY() - merchant.getY());
        return dx < 2 && dy < 2;
    }

    public boolean isNonPlayingCharacterInSelectRange(NonPlayingCharacter npc) {
        int dx = Math.abs(player.getX() - npc.getX());
        int dy = Math.abs(player.getY() - npc.getY());
        return dx < 2 && dy < 2;
    }

    public boolean isItemVisible(Item item) {
        int dx = Math.abs(player.getX() - item.getX());
        int dy = Math.abs(player.getY() - item.getY());
        return dx < 5 && dy < 5;
    }

    public boolean isTrapVisible(Trap trap) {
        int dx = Math.abs(player.getX() - trap.getX());
        int dy = Math.abs(player.getY() - trap.getY());
        // A trap that has already been triggered can be seen from the wider range. An untriggered
        // trap shows only when it is adjacent.
        if (trap.isTriggered()) {
            return dx < 5 && dy < 5;
        }
        return dx < 2 && dy < 2;
    }

    public boolean isPropVisible(Prop prop) {
        int dx = Math.abs(player.getX() - prop.getX());
        int dy = Math.abs(player.getY() - prop.getY());
        return dx < 5 && dy < 5;
    }

    public boolean isDoorVisible(Door door) {
        int dx = Math.abs(player.getX() - door.getX());
        int dy = Math.abs(player.getY() - door.getY());
        return dx < 5 && dy < 5;
    }

    public boolean isPortalVisible(Point portal) {
        int dx = Math.abs(player.getX() - portal.x);
        int dy = Math.abs(player.getY() - portal.y);
        return dx < 5 && dy < 5;
    }

    public boolean isItemInPickupRange(Item item) {
        int dx = Math.abs(player.getX() - item.getX());
        int dy = Math.abs(player.getY() - item.getY());
        return dx < 2 && dy < 2;
    }

    public boolean isDoorInOpenRange(Door door) {
        int dx = Math.abs(player.getX() - door.getX());
        int dy = Math.abs(player.getY() - door.getY());
        return dx < 2 && dy < 2;
    }

    // ---- STORY TEXT ----

    /**
     * Reloads story text from resources, passing each story through sexChange
     */
    public void reloadStoryText() {
        // Both lists are cleared first, so calling this again rebuilds them instead of appending
        // duplicates. endingText depends on stories, so stories must be filled first.
        stories.clear();
        endingText.clear();
        stories.add(sexChange(context.getString(R.string.story_1)));
        stories.add(sexChange(context.getString(R.string.story_2)));
        stories.add(sexChange(context.getString(R.string.story_3)));
        stories.add(sexChange(context.getString(R.string.story_4)));
        stories.add(sexChange(context.getString(R.string.story_5)));
        stories.add(sexChange(context.getString(R.string.story_6)));
        stories.add(sexChange(context.getString(R.string.story_7)));
        stories.add(sexChange(context.getString(R.string.story_8)));
        stories.add(sexChange(context.getString(R.string.story_9)));
        stories.add(sexChange(context.getString(R.string.story_10)));
        stories.add(sexChange(context.getString(R.string.story_11)));
        stories.add(sexChange(context.getString(R.string.story_12)));
        stories.add(sexChange(context.getString(R.string.story_13)));
        stories.add(sexChange(context.getString(R.string.story_14)));
        stories.add(sexChange(context.getString(R.string.story_15)));
        stories.add(sexChange(context.getString(R.string.story_16)));
        stories.add(sexChange(context.getString(R.string.story_17)));
        stories.add(sexChange(context.getString(R.string.story_18)));
        stories.add(sexChange(context.getString(R.string.story_19)));
        stories.add(sexChange(context.getString(R.string.story_20)));
        stories.add(sexChange(context.getString(R.string.story_21)));
        stories.add(sexChange(context.getString(R.string.story_22)));
        stories.add(sexChange(context.getString(R.string.story_23)));
        stories.add(sexChange(context.getString(R.string.story_24)));
        stories.add(sexChange(context.getString(R.string.story_25)));
        stories.add(sexChange(context.getString(R.string.story_26)));
        stories.add(sexChange(context.getString(R.string.story_27)));
        stories.add(sexChange(context.getString(R.string.story_28)));
        stories.add(sexChange(context.getString(R.string.story_29)));
        stories.add(sexChange(context.getString(R.string.story_30)));
        stories.add(sexChange(context.getString(R.string.story_31)));
        stories.add(sexChange(context.getString(R.string.story_32)));
        stories.add(sexChange(context.getString(R.string.story_33)));
        stories.add(sexChange(context.getString(R.string.story_34)));
        stories.add(sexChange(context.getString(R.string.story_35)));
        stories.add(sexChange(context.getString(R.string.story_36)));
        stories.add(sexChange(context.getString(R.string.story_37)));
        stories.add(sexChange(context.getString(R.string.story_38)));
        stories.add(sexChange(context.getString(R.string.story_39)));
        stories.add(sexChange(context.getString(R.string.story_40)));
        stories.add(sexChange(context.getString(R.string.story_41)));
        stories.add(sexChange(context.getString(R.string.story_42)));
        stories.add(sexChange(context.getString(R.string.story_43)));
        stories.add(sexChange(context.getString(R.string.story_44)));
        stories.add(sexChange(context.getString(R.string.story_45)));

        // Construct ending text from stories + credits
        String[] endingParagraph1 = stories.get(39).split("\\n");
        for(String s : endingParagraph1) endingText.add(s);
        String[] endingParagraph2 = stories.get(40).split("\\n");
        endingText.add("");
        for(String s : endingParagraph2) endingText.add(s);
        String[] endingParagraph3 = stories.get(41).split("\\n");
        endingText.add("");
        for(String s : endingParagraph3) endingText.add(s);
        String[] endingParagraph4 = stories.get(42).split("\\n");
        endingText.add("");
        for(String s : endingParagraph4) endingText.add(s);
        String[] endingParagraph5 = stories.get(43).split("\\n");
        endingText.add("");
        for(String s : endingParagraph5) endingText.add(s);
        String[] endingParagraph6 = stories.get(44).split("\\n");
        endingText.add("");
        for(String s : endingParagraph6) endingText.add(s);

        // Credits
        endingText.add("");
        endingText.add("");
        endingText.add("");
        endingText.add("");
        endingText.add(context.getString(R.string.credits_1));
        endingText.add(context.getString(R.string.credits_2));
        endingText.add("");
        endingText.add(context.getString(R.string.credits_3));
        endingText.add(context.getString(R.string.credits_4));
        endingText.add("");
        endingText.add(context.getString(R.string.credits_5));
        endingText.add(context.getString(R.string.credits_6));
        endingText.add("");
        endingText.add(context.getString(R.string.credits_7));
        endingText.add(context.getString(R.string.credits_8));
        endingText.add("");
        endingText.add(context.getString(R.string.credits_9));
        endingText.add(context.getString(R.string.credits_10));
        endingText.add("");
        endingText.add(context.getString(R.string.credits_11));
        endingText.add(context.getString(R.string.credits_12));
    }

    // ---- CHARACTER CREATION ----

    /**
     * Creates a new character with current menu settings
     */
    public void createNewCharacter() {
        // Any existing character saved under the same name is deleted before the new one is
        // created.
        deleteCharacter(menuPlayerName);
        // Each base stat starts at 10, and the points chosen in the menu are added on top.
        player = Player.createPlayer(menuPlayerName, 1, 10 + menuStrengthIncrease,
                10 + menuEnduranceIncrease, 10 + menuAgilityIncrease, 10 + menuMagicIncrease);
        player.setPortrait(menuPortrait);

        // Generate dungeon seeds
        for(int i = 0; i < DUNGEON_LEVELS; i++)
            dungeonSeeds.add(rand.nextInt());

        // The story text is reloaded after the player exists, because sexChange may depend on the
        // new character.
        reloadStoryText();
    }

    // ---- GAME STATE MANAGEMENT ----

    public void startIntro() {
        startIntro(true);
    }

    /**
     * This resets maxDungeonLevel to 0 and clears isRenderingIntro, so the intro's one-time setup
     * runs again on the next frame.
     */
    public void startIntro(boolean isNewPlayer) {
        isRenderingIntro = false;
        isStartIntro = true;
        this.isNewPlayer = isNewPlayer;
        maxDungeonLevel = 0;
        currentGameState = GAME_STATE_INTRO;
    }

    public void startGame() {
        // Clearing isRenderingStartup makes the startup sequence reinitialise on its next frame.
        isRenderingStartup = false;
        currentGameState = GAME_STATE_STARTUP;
    }

    // ---- RENDERING ----

    /**
     * Renders the startup logo (zombie code) and the title screen fade
     */
    public void renderStart(GL10 gl, long now) {
        long timeMilliseconds = now - gameStartTime;
        float alpha;

        // Fade in
        if (timeMilliseconds < 2000) {
            alpha = ((float) timeMilliseconds) / 2000.0f;
        } else {
            alpha = 1.0f;
        }

        // Fade out logo, fade in title screen
        if (timeMilliseconds > 6000 && timeMilliseconds <= 8000) {
            float dt = ((float)((int) timeMilliseconds - 6000)) / 2000.0f;
            alpha = 1.0f - dt;
        } else if (timeMilliseconds > 8000 && timeMilliseconds <= 10000) {
            float dt = ((float)((int) timeMilliseconds - 8000)) / 2000.0f;
            alpha = dt;
        }

        if (timeMilliseconds < 8000) {
            blit(gl, IMAGE_CODE_ZOMBIE, 32, 208, 256, 64, alpha, alpha, alpha);
        } else if (timeMilliseconds < 10000) {
            blit(gl, IMAGE_MENU_MAIN, 0, 0, 320, 480, alpha, alpha, alpha);
        } else {
            blit(gl, IMAGE_MENU_MAIN, 0, 0, 320, 480, alpha, alpha, alpha);
            currentGameState = GAME_STATE_MAIN_MENU;
            menuScreen = MENU_SCREEN_MAIN;
        }
    }

    /**
     * Renders the intro cinematic with text revealed character by character
     */
    public void renderIntro(GL10 gl, long now) {
        long timeMilliseconds = now - introStartTime;
        float alpha = 1.0f;

        // Fade out scene 1, in scene 2
        if (timeMilliseconds > 24000 && timeMilliseconds <= 26000) {
            float dt = ((float)((int) timeMilliseconds - 24000)) / 2000.0f;
            alpha = 1.0f - dt;
        } else if (timeMilliseconds > 26000 && timeMilliseconds < 28000) {
            float dt = ((float)((int) timeMilliseconds - 26000)) / 2000.0f;
            alpha = dt;
        }

        // Fade out scene 2, in scene 3
        if (timeMilliseconds > 50000 && timeMilliseconds <= 52000) {
            float dt = ((float)((int) timeMilliseconds - 50000)) / 2000.0f;
            alpha = 1.0f - dt;
        } else if (timeMilliseconds > 52000 && timeMilliseconds < 54000) {
            float dt = ((float)((int) timeMilliseconds - 52000)) / 2000.0f;
            alpha = dt;
        }

        // Fade out scene 3, in scene 4
        if (timeMilliseconds > 63000 && timeMilliseconds <= 65000) {
            float dt = ((float)((int) timeMilliseconds - 63000)) / 2000.0f;
            alpha = 1.0f - dt;
        } else if (timeMilliseconds > 65000 && timeMilliseconds < 67000) {
            float dt = ((float)((int) timeMilliseconds - 65000)) / 2000.0f;
            alpha = dt;
        }

        // Fade out scene 4, in scene 5
        if (timeMilliseconds > 89000 && timeMilliseconds <= 91000) {
            float dt = ((float)((int) timeMilliseconds - 89000)) / 2000.0f;
            alpha = 1.0f - dt;
        } else if (timeMilliseconds > 91000 && timeMilliseconds < 93000) {
            float dt = ((float)((int) timeMilliseconds - 91000)) / 2000.0f;
            alpha = dt;
        }

        // Fade out scene 5
        if (timeMilliseconds > 128000 && timeMilliseconds <= 130000) {
            float dt = ((float)((int) timeMilliseconds - 128000)) / 2000.0f;
            alpha = 1.0f - dt;
        } else if (timeMilliseconds > 130000)
            alpha = 0.0f;

        if (timeMilliseconds < 26000)
            blit(gl, IMAGE_STORY_1, 0, 0, 320, 320, alpha, alpha, alpha);
        else if (timeMilliseconds < 52000)
            blit(gl, IMAGE_STORY_2, 0, 0, 320, 320, alpha, alpha, alpha);
        else if (timeMilliseconds < 65000)
            blit(gl, IMAGE_STORY_3, 0, 0, 320, 320, alpha, alpha, alpha);
        else if (timeMilliseconds < 91000)
            blit(gl, IMAGE_STORY_4, 0, 0, 320, 320, alpha, alpha, alpha);
        else if (timeMilliseconds < 130000)
            blit(gl, IMAGE_STORY_5, 0, 0, 320, 320, alpha, alpha, alpha);
        else {
            isLevelTransition = true;
            isLoadingScreen = false;
            transitionLevel = 1;
            currentGameState = GAME_STATE_EXPLORE;
            return;
        }

        // Each story gets a 13 s window, so story index = elapsed / 13000. At the 130 s cut-off
        // this reaches index 9, and stories 0 through 9 are the ones the intro shows. Example:
        // 30000 ms gives story 2.
        int storyIndex = (int) (timeMilliseconds / 13000);
        // The text reveals one character every 80 ms within the current 13 s window, so up to 162
        // characters appear before the next story starts. Example: 30000 ms gives 4000 % 13000 /
        // 80 = 50 characters.
        int characterLength = (int) ((int) timeMilliseconds % 13000) / 80;
        String story = stories.get(storyIndex);
        // A story shorter than the reveal count is shown whole. substring needs an end no greater
        // than the length, so this guard prevents an index exception.
        story = (characterLength < story.length()) ? story.substring(0, characterLength) : story;
        String[] lines = story.split("\\n");
        // The block of lines is centred vertically in the 160-pixel area below the 320-pixel
        // image, with 16 pixels per line.
        float offset = 320.0f + getCenteredOffset(160.0f, 16.0f * (lines.length));

        for(String s: lines) {
            drawText(gl, s, 10.0f, offset, 10.0f);
            offset += 16.0f;
        }

        drawText(gl, uiSkip, 270.0f, 450.0f, 10.0f);
    }

    /**
     * Renders the ending credits sequence
     */
    public void renderEnding(GL10 gl, long now) {
        long timeMilliseconds = now - endingStartTime;

        if (timeMilliseconds < 70000) {
            // The text scrolls up by about 1 pixel per 60 ms, starting at y = 500. At 70000 ms it
            // has moved about 1167 pixels, and after that the sequence returns to the main menu.
            float offset = 500.0f - timeMilliseconds * 0.016667f;

            for(String s : endingText) {
                // Each line is centred horizontally, assuming each character is 10 pixels wide at
                // this size.
                drawText(gl, s, getCenteredOffset(320.0f, 10.0f * s.length()), offset, 10.0f);
                offset += 16.0f;
            }
        } else {
            onGotoMainMenu();
        }
    }

    /**
     * Renders the message list
     */
    public void renderMessages(GL10 gl) {
        // The message block is raised by 10 pixels for each message, so a longer list starts
        // higher up. Lines are 12 pixels apart.
        float offset = 200.0f - messages.getSize() * 10.0f;
        for (Message message : messages.getMessages()) {
            String messageText = message.getText();
            drawText(gl, messageText, getCenteredOffset(320.0f, 8.0f * messageText.length()), offset, 8.0f);
            offset += 12.0f;
        }
    }

    /**
     * Renders effect panels (buff icons down the left edge)
     */
    public void renderEffectPanels(GL10 gl) {
        // Effect icons start 8 pixels above the top edge. They step down by 24 pixels while being
        // 32 pixels tall, so neighbouring icons overlap by 8 pixels.
        float offset = -8.0f;
        for (EffectImage ei : buffPanel.getEffectImages()) {
            blit(gl, ei.image, 0.0f, offset, 32.0f, 32.0f);
            offset += 24.0f;
        }
    }

    /**
     * Renders the compass strip for the current heading
     */
    public void renderCompass(GL10 gl) {
        // Maps the heading in degrees to a horizontal texture coordinate on the compass strip,
        // taking dyrot into account. The window spans 90 degrees, from 36.5 before the centre to
        // 53.5 after it. Example: heading 90 with dyrot 0 gives a left edge of (270 - 36.5) / 360
        // ≈ 0.649 and a right edge of 323.5 / 360 ≈ 0.899.
        float compassSpriteLeft = (Math.abs(360.0f - heading + dyrot) - 36.5f) / 360.0f;
        float compassSpriteRight = (Math.abs(360.0f - heading + dyrot) + 53.5f) / 360.0f;
        // compassCoords must already hold at least 8 floats, because this method writes into it
        // and never allocates it. The values form four (u, v) pairs, one for each corner of the
        // quad.
        compassCoords[0] = compassSpriteLeft;
        compassCoords[1] = 0.0f;
        compassCoords[2] = compassSpriteLeft;
        compassCoords[3] = 1.0f;
        compassCoords[4] = compassSpriteRight;
        compassCoords[5] = 1.0f;
        compassCoords[6] = compassSpriteRight;
        compassCoords[7] = 0.0f;
        blit(gl, IMAGE_COMPASS, 128, 0, 64, 16, compassCoords);
    }

    /**
     * Renders the stats level-up page
     */
    public void renderStatsLevelUpPage(GL10 gl) {
        // The heading is centred on the assumption that it is 204 pixels wide.
        float offset = getCenteredOffset(320.0f, 204.0f);
        drawText(gl, uiChooseYourStats, offset, 16.0f, 12.0f);

        // Strength
        if(strengthIncrease > 0) {
            String text = uiStrength + padLeft(Integer.toString(player.getBaseStrength() + strengthIncrease), 5);
            drawText(gl, text, 16.0f, 54.0f, 10.0f, 0.5f, 1.0f, 0.5f);
            drawText(gl, uiStrengthInfo, 16.0f, 74.0f, 6.0f, 0.5f, 1.0f, 0.5f);
        } else {
            String text = uiStrength + padLeft(Integer.toString(player.getBaseStrength()), 5);
            drawText(gl, text, 16.0f, 54.0f, 10.0f);
            drawText(gl, uiStrengthInfo, 16.0f, 74.0f, 6.0f);
        }

        // Endurance
        if(enduranceIncrease > 0) {
            String text = uiEndurance + padLeft(Integer.toString(player.getBaseEndurance() + enduranceIncrease), 5);
            drawText(gl, text, 16.0f, 94.0f, 10.0f, 0.5f, 1.0f, 0.5f);
            drawText(gl, uiEnduranceInfo, 16.0f, 114.0f, 6.0f, 0.5f, 1.0f, 0.5f);
        } else {
            String text = uiEndurance + padLeft(Integer.toString(player.getBaseEndurance()), 5);
            drawText(gl, text, 16.0f, 94.0f, 10.0f);
            drawText(gl, uiEnduranceInfo, 16.0f, 114.0f, 6.0f);
        }

        // Agility
        if(agilityIncrease > 0) {
            String text = uiAgility + padLeft(Integer.toString(player.getBaseAgility() + agilityIncrease), 5);
            drawText(gl, text, 16.0f, 134.0f, 10.0f, 0.5f, 1.0f, 0.5f);
            drawText(gl, uiAgilityInfo, 16.0f, 154.0f, 6.0f, 0.5f, 1.0f, 0.5f);
        } else {
            String text = uiAgility + padLeft(Integer.toString(player.getBaseAgility()), 5);
            drawText(gl, text, 16.0f, 134.0f, 10.0f);
            drawText(gl, uiAgilityInfo, 16.0f, 154.0f, 6.0f);
        }

        // Magic
        if(magicIncrease > 0) {
            String text = uiMagic + padLeft(Integer.toString(player.getBaseMagic() + magicIncrease), 5);
            drawText(gl, text, 16.0f, 174.0f, 10.0f, 0.5f, 1.0f, 0.5f);
            drawText(gl, uiMagicInfo, 16.0f, 194.0f, 6.0f, 0.5f, 1.0f, 0.5f);
        } else {
            String text = uiMagic + padLeft(Integer.toString(player.getBaseMagic()), 5);
            drawText(gl, text, 16.0f, 174.0f, 10.0f);
            drawText(gl, uiMagicInfo, 16.0f, 194.0f, 6.0f);
        }

        // Points remaining
        drawText(gl, uiPoints + " " + Integer.toString(player.getStatPoints()), 16.0f, 220.0f, 10.0f);

        // Minus and Plus buttons
        blit(gl, IMAGE_MINUS, 224.0f, 54.0f, 32.0f, 32.0f);
        blit(gl, IMAGE_PLUS, 272.0f, 54.0f, 32.0f, 32.0f);
        blit(gl, IMAGE_MINUS, 224.0f, 94.0f, 32.0f, 32.0f);
        blit(gl, IMAGE_PLUS, 272.0f, 94.0f, 32.0f, 32.0f);
        blit(gl, IMAGE_MINUS, 224.0f, 134.0f, 32.0f, 32.0f);
        blit(gl, IMAGE_PLUS, 272.0f, 134.0f, 32.0f, 32.0f);
        blit(gl, IMAGE_MINUS, 224.0f, 174.0f, 32.0f, 32.0f);
        blit(gl, IMAGE_PLUS, 272.0f, 174.0f, 32.0f, 32.0f);
        blit(gl, IMAGE_BUTTON_OK, 240.0f, 220.0f, 64.0f, 32.0f);
    }


	/********************************************************************************/
	// LEVEL UP SCREEN
	/********************************************************************************/

	public void renderSkillsLevelUpPage(GL10 gl) {
		// The return value is only used as the x position of the heading; the four skill rows use
		// fixed coordinates.
		float box = getCenteredOffset(320, 252);

		drawText(gl, uiChooseYourAbilities, box, 16, 12);

		// draw each skill icon and numbers value
		blit(gl, getSkillTexture(levelUpIndex), 8, 54, 32, 32);
		blit(gl, getSkillTexture(levelUpIndex + 1), 8, 94, 32, 32);
		blit(gl, getSkillTexture(levelUpIndex + 2), 8, 134, 32, 32);
		blit(gl, getSkillTexture(levelUpIndex + 3), 8, 174, 32, 32);

		// The selected row is drawn in green with its level shown as one higher, so the player
		// sees the value it would reach.
		if (levelUpSelected == levelUpIndex) {
			// selected skill: show the next level in green
			drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex) + 1), 12, 72, 6, 0.5f, 1.0f, 0.5f);
			drawText(gl, skillNames[levelUpIndex], 48, 54, 10, 0.5f, 1.0f, 0.5f);
			drawText(gl, skillDescriptions[levelUpIndex], 48, 74, 6, 0.5f, 1.0f, 0.5f);
		} else {
			drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex)), 12, 72, 6);
			drawText(gl, skillNames[levelUpIndex], 48, 54, 10);
			drawText(gl, skillDescriptions[levelUpIndex], 48, 74, 6);
		}

		if (levelUpSelected == levelUpIndex + 1) {
			// selected skill: show the next level in green
			drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex + 1) + 1), 12, 112, 6, 0.5f, 1.0f, 0.5f);
			drawText(gl, skillNames[levelUpIndex + 1], 48, 94, 10, 0.5f, 1.0f, 0.5f);
			drawText(gl, skillDescriptions[levelUpIndex + 1], 48, 114, 6, 0.5f, 1.0f, 0.5f);
		} else {
			drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex + 1)), 12, 112, 6);
			drawText(gl, skillNames[levelUpIndex + 1], 48, 94, 10);
			drawText(gl, skillDescriptions[levelUpIndex + 1], 48, 114, 6);
		}

		if (levelUpSelected == levelUpIndex + 2) {
			// selected skill: show the next level in green
			drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex + 2) + 1), 12, 152, 6, 0.5f, 1.0f, 0.5f);
			drawText(gl, skillNames[levelUpIndex + 2], 48, 134, 10, 0.5f, 1.0f, 0.5f);
			drawText(gl, skillDescriptions[levelUpIndex + 2], 48, 154, 6, 0.5f, 1.0f, 0.5f);
		} else {
			drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex + 2)), 12, 152, 6);
			drawText(gl, skillNames[levelUpIndex + 2], 48, 134, 10);
			drawText(gl, skillDescriptions[levelUpIndex + 2], 48, 154, 6);
		}

		if (levelUpSelected == levelUpIndex + 3) {
			// selected skill: show the next level in green
			drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex + 3) + 1), 12, 192, 6, 0.5f, 1.0f, 0.5f);
			drawText(gl, skillNames[levelUpIndex + 3], 48, 174, 10, 0.5f, 1.0f, 0.5f);
			drawText(gl, skillDescriptions[levelUpIndex + 3], 48, 194, 6, 0.5f, 1.0f, 0.5f);
		} else {
			drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex + 3)), 12, 192, 6);
			drawText(gl, skillNames[levelUpIndex + 3], 48, 174, 10);
			drawText(gl, skillDescriptions[levelUpIndex + 3], 48, 194, 6);
		}

		blit(gl, IMAGE_ARROW_LEFT, 16, 220, 32, 32); // arrow left/up
		blit(gl, IMAGE_ARROW_RIGHT, 64, 220, 32, 32); // arrow right/down
		blit(gl, IMAGE_BUTTON_OK, 240, 220, 64, 32); // OK button


	}

	// move the id counters past the highest ids in use, so new objects get unused ids
	public void maximizeIDs() {
		maximizeCreatureID();
		maximizeItemID();
		maximizeDoorID();
	}

	// maximize creature id
	public void maximizeCreatureID() {
		// Starting from getCurrentID() - 1 means the counter never moves backwards: if no creature
		// has a higher id, the result is the old counter again. Example: counter 10, highest
		// creature id 14, so the new counter is 15.
		int id = Creature.getCurrentID() - 1;

		// check all creatures for higher id
		for (Creature c : creatures) {
			if (c.getID() > id) {
				id = c.getID();
			}
		}
		// Step one past the highest id seen so the next object created gets an id that no loaded
		// object uses.
		id++;

		Creature.setCurrentID(id);
	}

	// maximize item id
	public void maximizeItemID() {
		// Item ids must be unique across level items, the player's inventory and every creature's
		// inventory, so all three sources are scanned before the counter is set.
		int id = Item.getCurrentID() - 1;

		// check all items on level for highest ID
		for (Item i : items) {
			if (i.getID() > id) {
				id = i.getID();
			}
		}

		// check inventory for items
		int inv_id = player.getMaxItemID();
		if (inv_id > id) {
			id = inv_id;
		}

		// check all creatures for their inventory
		for (Creature c : creatures) {
			inv_id = c.getMaxItemID();
			if (inv_id > id) {
				id = inv_id;
			}
		}
		id++;

		Item.setCurrentID(id);
	}

	// maximize door id
	public void maximizeDoorID() {
		// Same rule as for creatures: the new counter is one past the larger of the old counter
		// minus one and the highest door id, and an empty list leaves it unchanged.
		int id = Door.getCurrentID() - 1;

		for (Door i : doors) {
			if (i.getID() > id) {
				id = i.getID();
			}
		}
		id++;

		Door.setCurrentID(id);
	}

	// request the external storage write permission at runtime if it is not granted yet
	private void checkStoragePermission() {
		try {
		    // checkSelfPermission is looked up by reflection, so a context without that method
		    // throws and is caught below, and no request is made.
		    int granted = (Integer) context.getClass()
		        .getMethod("checkSelfPermission", String.class)
		        .invoke(context, "android.permission.WRITE_EXTERNAL_STORAGE");

		    // Any result other than 0 counts as not granted.
		    if (granted != 0) { // PERMISSION_GRANTED = 0
		        // The cast assumes the context is an Activity; any other context throws
		        // ClassCastException, which the catch below swallows.
		        Activity activity = (Activity) context;
		        boolean shouldShow = (Boolean) activity.getClass()
		            .getMethod("shouldShowRequestPermissionRationale", String.class)
		            .invoke(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
		        // Request permissions via reflection
		        Method requestMethod = activity.getClass().getMethod("requestPermissions", String[].class, int.class);
		        // Both branches send the same request with request code 110, so the rationale flag
		        // does not change what happens.
		        if (shouldShow) {
		            requestMethod.invoke(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 110);
		        } else {
		            requestMethod.invoke(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 110);
		        }
		    }
		} catch (Throwable __err) {
		    // if reflection fails for any reason, don't crash the app here
		}
	}

	/********************************************************************************/
	// FILE DATA
	/********************************************************************************/

	// get file directory
	public File getExternalPublicDirectory(String folder) {
		// ensure we have the required permission before accessing external storage
		checkStoragePermission();
		// The folder is built under the root of external storage, not under an app-specific
		// directory.
		File file = Environment.getExternalStorageDirectory();
		return new File(file.getPath()+File.separatorChar+folder);
	}

	// overwrite the global data file with a blank, deleted record
	public void graveyardGlobalData(String filename) {
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;

		// Only a mounted, writable medium allows the overwrite; in the read-only state and all
		// other states nothing is written.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}

		if (mExternalStorageAvailable == true && mExternalStorageWriteable == true) {
			// The record is marked deleted and has empty collections, so a later load gets an
			// empty record and not stale save data.
			GlobalData global_data = new GlobalData();
			global_data.isDeleted = true;
			global_data.dungeonSeeds = new ArrayList<Integer>();

			FileOutputStream fileStream = null;
			ObjectOutputStream objectStream = null;
			try {
				File file = new File(filename);
				fileStream = new FileOutputStream(file);
				objectStream = new ObjectOutputStream(fileStream);
				objectStream.writeObject(global_data);
				objectStream.flush();
				// The streams are closed here and closed again in finally; both calls are made on
				// the success path.
				objectStream.close();
				fileStream.close();
			} catch (IOException error) {
				Log.v("EllaLor", "" + error.getMessage());
			} finally { // close object stream and file stream
				try {
					if (objectStream != null)
						objectStream.close();
					if (fileStream != null)
						fileStream.close();
				} catch (IOException e) {
					Log.v("EllaLor", "" + e.getMessage());
				}
			}
		}

		// A garbage collection is requested after every overwrite, whether or not anything was
		// written.
		System.gc();
	}

	// overwrite a character data file with a blank, deleted record
	// Remember: filename includes the full path
	public void graveyardPlayerData(String filename) {
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}

		if (mExternalStorageAvailable == true && mExternalStorageWriteable == true) {
			// Every array and list is set to an empty one so the record written has no leftover
			// player state.
			PlayerData player_data = new PlayerData();
			player_data.isDeleted = true;
			player_data.inventory = new Item[0];
			player_data.equipment = new Item[0];
			player_data.quickslot = new Item[0];
			player_data.skills = new PlayerSkill[0];
			player_data.skillSlots = new int[0];
			player_data.afflictions = new ArrayList<PlayerAffliction>();

			FileOutputStream f = null;
			ObjectOutputStream s = null;

			try {
				File file = new File(filename);
				f = new FileOutputStream(file);
				s = new ObjectOutputStream(f);
				s.writeObject(player_data);
				s.flush();
				s.close();
				f.close();
			} catch (IOException error) {
				Log.v("EllaLor", "" + error.getMessage());
			} finally { // close object stream and file stream
				try {
					if (s != null)
						s.close();
					if (f != null)
						f.close();
				} catch (IOException e) {
					Log.v("EllaLor", "" + e.getMessage());
				}
			}
		}

		System.gc();
	}

	// overwrite level data for the creatures, items, doors on the level
	public void graveyardLevelData(String filename) {
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}

		if (mExternalStorageAvailable == true && mExternalStorageWriteable == true) {
			// blank out the level data
			LevelData level_data = new LevelData();
			level_data.isDeleted = true;
			level_data.creatures = new ArrayList<Creature>();
			level_data.items = new ArrayList<Item>();
			level_data.doors = new ArrayList<Door>();
			level_data.mappedTiles = new ArrayList<LevelCoord>();

			FileOutputStream f = null;
			ObjectOutputStream s = null;

			try {
				File file = new File(filename);
				f = new FileOutputStream(file);
				s = new ObjectOutputStream(f);
				s.writeObject(level_data);
				s.flush();
				s.close();
				f.close();
			} catch (IOException error) {
				Log.v("EllaLor", "" + error.getMessage());
			} finally { // close object stream and file stream
				try {
					if (s != null)
						s.close();
					if (f != null)
						f.close();
				} catch (IOException e) {
					Log.v("EllaLor", "" + e.getMessage());
				}
			}
		}

		System.gc();
	}

	// delete the global and level save files of a save game. Does not ask for confirmation.
	public void deleteSaveGame(String saveName) {
		String filename1;
		String state = Environment.getExternalStorageState();

		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}

		if (mExternalStorageAvailable == true && mExternalStorageWriteable == true) {
			// delete the global data
			filename1 = saveName + "_global.sav";

			// Level files are numbered from 1 to DUNGEON_LEVELS inclusive, so with 29 levels the
			// names run from <saveName>_level_1.sav to <saveName>_level_29.sav.
			List<String> level_save_names = new ArrayList<String>();
			for (int i = 1; i <= DUNGEON_LEVELS; i++) {
				level_save_names.add(saveName + "_level_" + Integer.toString(i) + ".sav");
			}

			// get the data directory
			File data_file = getExternalPublicDirectory("EllaLor");
			File file = new File(data_file.getPath() + File.separatorChar + filename1);

			// Each file is first overwritten with a blank record and then deleted. If the delete
			// fails, the blank record is still on disk.
			if (file.exists() == true) {
				try {
					// disable the save game data (delete it from storage)
					graveyardGlobalData(file.getPath());
					// If checkDelete throws SecurityException, the file is skipped and logged, but
					// it has already been overwritten.
					new java.lang.SecurityManager().checkDelete(file.getPath());
					file.delete();
				} catch (SecurityException error) {
					Log.e("EllaLor", "Could not delete " + filename1);
				}
			}

			// loop through all levels save data and delete it
			for (String s : level_save_names) {
				file = new File(data_file.getPath() + File.separatorChar + s);
				if (file.exists() == true) {
					try {
						graveyardLevelData(file.getPath());
						new java.lang.SecurityManager().checkDelete(file.getPath());
						file.delete();
					} catch (SecurityException error) {
						Log.e("EllaLor", "Could not delete " + s);
					}
				}
			}
		}

	}

	// deleteCharacter(String saveName) deletes a character's save files:
	// - the global data save file (<saveName>_global.sav)
	// - the player data save file (<saveName>_player.sav)
	// - all level data save files (<saveName>_level_<n>.sav)
	// Each file is overwritten with blank data before it is deleted.
	public void deleteCharacter(String saveName) {
		// Unlike deleteSaveGame, this also removes the player file, and it deletes only files that
		// canWrite reports as writable.
		String filename1, filename2;
		String state = Environment.getExternalStorageState();

		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}

		if (mExternalStorageAvailable == true && mExternalStorageWriteable == true) {
			// delete the global data
			filename1 = saveName + "_global.sav";
			filename2 = saveName + "_player.sav";

			List<String> level_save_names = new ArrayList<String>();
			for (int i = 1; i <= DUNGEON_LEVELS; i++) {
				level_save_names.add(saveName + "_level_" + Integer.toString(i) + ".sav");
			}

			// get the data directory
			File data_file = getExternalPublicDirectory("EllaLor");
			File file = new File(data_file.getPath() + File.separatorChar + filename1);

			if (file.exists() == true) {
				try {
					// disable the save game data (delete it from storage)
					graveyardGlobalData(file.getPath());
					// delete
					new java.lang.SecurityManager().checkDelete(file.getPath());
					if (file.canWrite()) {
						file.delete();
					}
				} catch (SecurityException error) {
				}
			}

			// The player file is overwritten with a blank PlayerData record before it is deleted.
			file = new File(data_file.getPath() + File.separatorChar + filename2);
			if (file.exists() == true) {
				try {
					graveyardPlayerData(file.getPath());
					// delete
					new java.lang.SecurityManager().checkDelete(file.getPath());
					if (file.canWrite()) {
						file.delete();
					}
				} catch (SecurityException error) {
				}
			}

			// loop through all levels save data and delete it
			for (String s : level_save_names) {
				file = new File(data_file.getPath() + File.separatorChar + s);
				if (file.exists() == true) {
					try {
						graveyardLevelData(file.getPath());
						// delete
						new java.lang.SecurityManager().checkDelete(file.getPath());
						// A file that is not writable is left on disk holding the blank record.
						if (file.canWrite()) {
							file.delete();
						}
					} catch (SecurityException error) {
					}
				}
			}
		}

		System.gc();

	}
	
    public boolean saveGame() {
        FileOutputStream fileOut = null;
        ObjectOutputStream objectOut = null;
        boolean ret = false;

        globalData = new GlobalData();
        playerData = new PlayerData();
        levelData = new LevelData();

        globalData.speechCavernCaveinInfo = speechCavernCaveinInfo;
        globalData.speechCavernGrimloc = speechCavernGrimloc;
        globalData.speechCavernScoutAlert = speechCavernScoutAlert;
        globalData.speechCryptArchelaus = speechCryptArchelaus;
        globalData.speechTempleEntranceInfo = speechTempleEntranceInfo;
        globalData.speechTempleMarius = speechTempleMarius;
        globalData.speechZeboCavern = speechZeboCavern;
        globalData.speechZeboStart = speechZeboStart;
        globalData.speechZeboTemple = speechZeboTemple;
        globalData.speechZeboGodRealm = speechZeboGodRealm;
        globalData.speechGodVoice = speechGodVoice;
        globalData.speechGodsSpeech = speechGodsSpeech;
        globalData.speechGorgonThreat = speechGorgonThreat;
        globalData.speechAfonInfo1 = speechAfonInfo1;
        globalData.speechAfonInfo2 = speechAfonInfo2;
        globalData.speechAfonInfo3 = speechAfonInfo3;
        globalData.speechAfonInfo4 = speechAfonInfo4;
        globalData.speechMedusa = speechMedusa;
        globalData.speechTheGuardian = speechTheGuardian;
        globalData.speechZeboGuardian = speechZeboGuardian;
        globalData.speechThorgrim = speechThorgrim;
        globalData.speechZeboDarkCity = speechZeboDarkCity;
        globalData.speechFinalBattle1 = speechFinalBattle1;
        globalData.speechFinalBattle2 = speechFinalBattle2;
        globalData.currentDungeonLevel = currentDungeonLevel;
        globalData.dungeonSeeds = dungeonSeeds;
        globalData.startLevel = startLevel;
        globalData.isGrimlocDead = isGrimlocDead;
        globalData.isGatekeeperDead = isGatekeeperDead;
        globalData.isHereticDead = isHereticDead;
        globalData.isMariusGaenDead = isMariusGaenDead;
        globalData.isEvangelinDead = isEvangelinDead;
        globalData.isArchelausDead = isArchelausDead;
        globalData.isMedusaDead = isMedusaDead;
        globalData.isTheGuardianDead = isTheGuardianDead;
        globalData.isThorgrimDead = isThorgrimDead;
        globalData.isBloodClotDead = isBloodClotDead;
        globalData.isTentacledHorrorDead = isTentacledHorrorDead;
        globalData.gameType = gameType;
        globalData.maxDungeonLevel = maxDungeonLevel;

        playerData = player.serialize();

        levelData.creatures = null;
        levelData.doors = doors;
        levelData.items = items;
        levelData.level = currentDungeonLevel;

        levelData.mappedTiles = new ArrayList<LevelCoord>();

        List<CreatureData> creatureDatas = new ArrayList<CreatureData>();
        for(Creature creature : creatures) {
            creatureDatas.add(creature.serialize());
        }
        levelData.creatureDatas = creatureDatas;

        levelData.traps = traps;
        if(dungeonMap != null) {
            for(int i = 0; i < dungeonMap.getHeight(); i++)
                for(int j = 0; j < dungeonMap.getWidth(); j++)
                    if(dungeonMap.isMapped(j, i)) levelData.mappedTiles.add(new LevelCoord(j, i));
        }
        String globalName = player.getName() + "_global.sav";
        String playerName = player.getName() + "_player.sav";
        String levelName = player.getName() + "_level_" + Integer.toString(currentDungeonLevel) + ".sav";

        String state = Environment.getExternalStorageState();
        boolean externalStorageAvailable = false;
        boolean externalStorageWritable = false;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            externalStorageAvailable = externalStorageWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            externalStorageAvailable = true;
            messages.addMessage("Could not save.", previousTime);
            messages.addMessage("External memory is read only", previousTime);
        } else {
            messages.addMessage("Could not save.", previousTime);
            messages.addMessage("External memory not available", previousTime);
        }

        if(externalStorageAvailable == true && externalStorageWritable == true){
            try {
                File path = getExternalPublicDirectory("EllaLor");
                path.mkdirs();
                File file = new File(path.getPath() + File.separatorChar + globalName);
                fileOut = new FileOutputStream(file);
                objectOut = new ObjectOutputStream(fileOut);
                objectOut.writeObject(globalData);
                objectOut.flush();
                objectOut.close();
                fileOut.close();
            } catch (java.io.IOException e) {
                Log.v("EllaLor", "" + e.getMessage());
            } finally {
                try {
                    if(objectOut != null) {
                        objectOut.close();
                    }
                    if(fileOut != null) {
                        fileOut.close();
                    }
                } catch (java.io.IOException e) {
                    Log.v("EllaLor", "" + e.getMessage());
                }
            }

            try {
                File path = getExternalPublicDirectory("EllaLor");
                path.mkdirs();
                File file = new File(path.getPath() + File.separatorChar + playerName);
                fileOut = new FileOutputStream(file);
                objectOut = new ObjectOutputStream(fileOut);
                objectOut.writeObject(playerData);
                objectOut.flush();
                objectOut.close();
                fileOut.close();
            } catch (java.io.IOException e) {
                Log.v("EllaLor", "" + e.getMessage());
            } finally {
                try {
                    if(objectOut != null) {
                        objectOut.close();
                    }
                    if(fileOut != null) {
                        fileOut.close();
                    }
                } catch (java.io.IOException e) {
                    Log.v("EllaLor", "" + e.getMessage());
                }
            }

            try {
                File path = getExternalPublicDirectory("EllaLor");
                path.mkdirs();
                File file = new File(path.getPath() + File.separatorChar + levelName);
                fileOut = new FileOutputStream(file);
                objectOut = new ObjectOutputStream(fileOut);
                objectOut.writeObject(levelData);
                objectOut.flush();
                objectOut.close();
                fileOut.close();
            } catch (java.io.IOException e) {
                Log.v("EllaLor", "" + e.getMessage());
            } finally {
                try {
                    if(objectOut != null) {
                        objectOut.close();
                    }
                    if(fileOut != null) {
                        fileOut.close();
                    }
                } catch (java.io.IOException e) {
                    Log.v("EllaLor", "" + e.getMessage());
                }
            }
            ret = true;
        }
        levelData.mappedTiles = new ArrayList<LevelCoord>();
        System.gc();
        return ret;
    }

    public void restoreLevel(int level) {
        FileInputStream fileIn = null;
        ObjectInputStream objectIn = null;
        Log.e("Deadly Dungeons","restoreLevel");
        levelData = new LevelData();
        boolean externalStorageAvailable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state))
            externalStorageAvailable = true;
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            externalStorageAvailable = true;
        else {
            messages.addMessage("Could not restore level.", previousTime);
            messages.addMessage("External memory not available", previousTime);
        }

        if(externalStorageAvailable == true){
            Log.e("Deadly Dungeons","External Storage Available");
            String levelName = player.getName() + "_level_" + Integer.toString(level) + ".sav";
            try {
                Log.e("Deadly Dungeons","Load Level Data");
                File path = getExternalPublicDirectory("EllaLor");
                String levelFile = path.getPath() + File.separatorChar + levelName;
                File file = new File(levelFile);
                if(!file.exists()) return;
                fileIn = new FileInputStream(file);
                objectIn = new ObjectInputStream(fileIn) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!isSaveDataClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in save data");
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("Unexpected proxy class in save data");
                    }
                };
                levelData = (LevelData) objectIn.readObject();

                objectIn.close();
                fileIn.close();
            } catch (java.io.IOException e) {
                Log.e("Deadly Dungeons","Corrupted Level Date");
            } catch (ClassNotFoundException e) {
                Log.e("Deadly Dungeons","Level Data Class Not Found");
            }

            if(levelData != null && !levelData.isDeleted) {
                int c = 0;
                Item i1;

                Log.e("Deadly Dungeons","Set Creatures");

                List<Creature> creat = levelData.creatures;
                Log.e("Deadly Dungeons","Set Items");
                if(levelData.items != null) {
                    items = levelData.items;
                    for(c = 0; c < items.size(); c++) {
                        i1 = items.get(c);
                        i1.setMapPosition(dungeonMap.getMapX(i1.getX()) + rand.nextFloat() * 3.5f - 1.75f, dungeonMap.getMapY(i1.getY()) + rand.nextFloat() * 3.5f - 1.75f);

                        // item type 25 picks its texture by its start damage as well
                        if(i1.getItemType() == 25)i1.setImage(getItemTexture(i1.getItemType(), i1.getStartDamage()));
                        else i1.setImage(getItemTexture(i1.getItemType()));
                    }
                }

                Log.e("Deadly Dungeons","Set Doors");
                if(levelData.doors != null) {
                    for(c = 0; c < doors.size() && c < levelData.doors.size(); c++) {
                        Door newDoor = levelData.doors.get(c);
                        Door oldDoor = doors.get(c);
                        if(oldDoor.getState() != Door.DOOR_STATE_LOCKED && newDoor.getState() == Door.DOOR_STATE_LOCKED)
                            oldDoor.activateLock();
                        if(oldDoor.getState() == Door.DOOR_STATE_LOCKED && newDoor.getState() != Door.DOOR_STATE_LOCKED)
                            oldDoor.activateLock();
                        if(oldDoor.getState() != Door.DOOR_STATE_BROKE && newDoor.getState() == Door.DOOR_STATE_BROKE)
                            oldDoor.destroy();
                        if(newDoor.getState() == Door.DOOR_STATE_OPENED) oldDoor.activate();
                    }
                }

                Log.e("Deadly Dungeons","Set Mapped Tiles");
                if(levelData.mappedTiles != null)
                    for(LevelCoord coord : levelData.mappedTiles) dungeonMap.mapTile(coord.x, coord.y);

                Log.e("Deadly Dungeons","Set Creature Data");
                if(levelData.creatureDatas != null) {
                    creat = new ArrayList<Creature>();

                    for(CreatureData creatureData : levelData.creatureDatas) {
                        Creature humanCreature = new Creature();

                        humanCreature.load(creatureData);
                        Creature newCreature = humanCreature;
                        if(newCreature.getName().compareTo(npcLordMariusGaen) == 0) {
                            newCreature.setImage(SKIN_CREATURE_DREAD_KNIGHT);
                            newCreature.setModel(creatureModelDreadKnight);
                        } else if(newCreature.getName().compareTo(npcLadyEvangelin) == 0) {
                            newCreature.setImage(SKIN_CREATURE_ZOMBIE_SORCERESS);
                            newCreature.setModel(creatureModelZombieSorceress);
                        } else if(newCreature.getName().compareTo(npcThorgrim) == 0) {
                            newCreature.setImage(SKIN_CREATURE_THORGRIM);
                            newCreature.setModel(creatureModelThorgrim);
                        } else {
                            newCreature.setImage(getCreatureSkin(newCreature.getCreatureType()));
                            newCreature.setModel(getCreatureModel(newCreature.getCreatureType()));
                        }
                        newCreature.setIsSelected(false);
                        newCreature.setMapPosition(dungeonMap.getMapX(newCreature.getX()), dungeonMap.getMapY(newCreature.getY()));
                        newCreature.resetTime(previousTime);
                        // creatures standing on the player's tile are dropped
                        if(player.getX() != newCreature.getX() || player.getY() != newCreature.getY()) creat.add(newCreature);
                    }
                    creatures = creat;
                }
                if(levelData.traps != null) {
                    Trap t;
                    Log.i("Deadly Dungeons", "Setting Trap Data");
                    traps = levelData.traps;
                    for(c = 0; c < traps.size(); c++){
                        t = traps.get(c);
                        t.setMapPosition(dungeonMap.getMapX(t.getX()), dungeonMap.getMapY(t.getY()));
                    }
                }
                Log.e("Deadly Dungeons","maximizeIDs");
                maximizeIDs();
            }
            levelData.mappedTiles = new ArrayList<LevelCoord>();
        }
        System.gc();
    }

    private static boolean isSaveDataClass(String name) {
        String n = name;
        while (n.startsWith("[")) n = n.substring(1);
        if (n.length() != name.length()) {
            if (!n.startsWith("L") || !n.endsWith(";")) return true;
            n = n.substring(1, n.length() - 1);
        }
        return n.startsWith("com.ellalor.app.") || n.startsWith("java.lang.") || n.startsWith("java.util.");
    }

    public void loadGame(String name) {

        Log.i("Deadly Dungeons", "loadGame " + name);

        globalData = new GlobalData();
        playerData = new PlayerData();
        levelData = new LevelData();

        boolean sdAvail = false;
        String gfileName = name + "_global.sav";
        String pfileName = name + "_player.sav";

        // Textures must exist before items and creatures below are given their images.
        if (isTexturesLoaded == false) {
            loadGameTextures(gl0);
        }

        String state = Environment.getExternalStorageState();

        // Read-only media still counts as available, because this method only reads.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            sdAvail = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            sdAvail = true;
        } else {
            messages.addMessage("Could not load level.", previousTime);
            messages.addMessage("External memory not available.", previousTime);
        }

        if (sdAvail == true) {
            Log.i("Deadly Dungeons", "External Storage Available");

            try {
                Log.i("Deadly Dungeons", "Load Global Data");
                File sdDir = getExternalPublicDirectory("EllaLor");
                File f = new File(sdDir.getPath() + File.separatorChar + gfileName);
                FileInputStream fileIn = new FileInputStream(f);
                ObjectInputStream in = openSaveStream(fileIn);

                globalData = (GlobalData) in.readObject();

                in.close();
                fileIn.close();
            } catch (IOException i) {
            } catch (ClassNotFoundException e) {
            }

            try {
                Log.i("Deadly Dungeons", "Load Player Data");

                File sdDir = getExternalPublicDirectory("EllaLor");
                File f = new File(sdDir.getPath() + File.separatorChar + pfileName);
                FileInputStream fileIn = new FileInputStream(f);
                ObjectInputStream in = openSaveStream(fileIn);

                playerData = (PlayerData) in.readObject();

                in.close();
                fileIn.close();
            } catch (IOException i) {
            } catch (ClassNotFoundException e) {
            }

            // The level file name depends on the current dungeon level read from the global save,
            // so the global file must be read first. If that read failed, the default GlobalData
            // supplies the level number.
            String lfileName = name + "_level_" + Integer.toString(globalData.currentDungeonLevel) + ".sav";

            try {
                Log.i("Deadly Dungeons", "Load Level Data");

                File sdDir = getExternalPublicDirectory("EllaLor");
                File f = new File(sdDir.getPath() + File.separatorChar + lfileName);
                FileInputStream fileIn = new FileInputStream(f);
                ObjectInputStream in = openSaveStream(fileIn);

                levelData = (LevelData) in.readObject();

                in.close();
                fileIn.close();
            } catch (IOException i) {
            } catch (ClassNotFoundException e) {
            }

            // If any of the three saves is marked deleted, nothing is copied into the renderer.
            // Only the fresh data objects created at the top of the method remain.
            if (globalData.isDeleted || playerData.isDeleted || levelData.isDeleted) {
                // it's deleted let's bail
            } else {

                Log.i("Deadly Dungeons", "Setting Global Data");

                currentDungeonLevel = globalData.currentDungeonLevel;
                dungeonSeeds = globalData.dungeonSeeds;

                speechCavernCaveinInfo = globalData.speechCavernCaveinInfo;
                speechCavernGrimloc = globalData.speechCavernGrimloc;
                speechCavernScoutAlert = globalData.speechCavernScoutAlert;
                speechCryptArchelaus = globalData.speechCryptArchelaus;
                speechTempleEntranceInfo = globalData.speechTempleEntranceInfo;
                speechTempleMarius = globalData.speechTempleMarius;
                speechZeboCavern = globalData.speechZeboCavern;
                speechZeboStart = globalData.speechZeboStart;
                speechZeboTemple = globalData.speechZeboTemple;
                speechZeboGodRealm = globalData.speechZeboGodRealm;
                speechGodVoice = globalData.speechGodVoice;
                speechGodsSpeech = globalData.speechGodsSpeech;
                speechGorgonThreat = globalData.speechGorgonThreat;
                speechAfonInfo1 = globalData.speechAfonInfo1;
                speechAfonInfo2 = globalData.speechAfonInfo2;
                speechAfonInfo3 = globalData.speechAfonInfo3;
                speechAfonInfo4 = globalData.speechAfonInfo4;
                speechMedusa = globalData.speechMedusa;
                speechTheGuardian = globalData.speechTheGuardian;
                speechZeboGuardian = globalData.speechZeboGuardian;
                speechThorgrim = globalData.speechThorgrim;
                speechZeboDarkCity = globalData.speechZeboDarkCity;
                speechFinalBattle1 = globalData.speechFinalBattle1;
                speechFinalBattle2 = globalData.speechFinalBattle2;

                isGrimlocDead = globalData.isGrimlocDead;
                isGatekeeperDead = globalData.isGatekeeperDead;
                isHereticDead = globalData.isHereticDead;
                isMariusGaenDead = globalData.isMariusGaenDead;
                isEvangelinDead = globalData.isEvangelinDead;
                isArchelausDead = globalData.isArchelausDead;
                isMedusaDead = globalData.isMedusaDead;
                isTheGuardianDead = globalData.isTheGuardianDead;
                isThorgrimDead = globalData.isThorgrimDead;
                isBloodClotDead = globalData.isBloodClotDead;
                isTentacledHorrorDead = globalData.isTentacledHorrorDead;

                gameType = globalData.gameType;

                startLevel = globalData.startLevel;
                maxDungeonLevel = globalData.maxDungeonLevel;
                Log.i("Deadly Dungeons", "Generate Dungeon Level " + Integer.toString(globalData.currentDungeonLevel));
                // The level is regenerated from its seed before the saved state is applied. Doors,
                // map tiles and positions below are laid over the freshly built map.
                generateDungeonLevel(gl0, globalData.currentDungeonLevel, false);

                Log.i("Deadly Dungeons", "Generated");

                // An existing player object is reused. Its stats are then overwritten by
                // player.load.
                if (player == null) {
                    player = Player.createPlayer(playerData.name, playerData.level, playerData.strength, playerData.endurance, playerData.agility, playerData.magic);
                }

                if (playerData.inventory != null) {
                    Log.i("Deadly Dungeons", "Setting Player Inventory");
                    for (int x = 0; x < playerData.inventory.length; x++) {
                        Item i = playerData.inventory[x];
                        if (i != null) {
                            i.setImage(getItemTexture(i.getItemType()));
                        }
                    }
                }

                if (playerData.equipment != null) {
                    Log.i("Deadly Dungeons", "Setting Player Equipment");
                    for (int x = 0; x < playerData.equipment.length; x++) {
                        Item i = playerData.equipment[x];
                        if (i != null) {
                            i.setImage(getItemTexture(i.getItemType()));
                        }
                    }
                }

                if (playerData.quickslot != null) {
                    Log.i("Deadly Dungeons", "Setting Player QuickSlot");
                    for (int x = 0; x < playerData.quickslot.length; x++) {
                        Item i = playerData.quickslot[x];
                        if (i != null) {
                            i.setImage(getItemTexture(i.getItemType()));
                        }
                    }
                }

                // This runs before the creature loop, which compares each creature's tile with the
                // player's position.
                player.load(playerData);
                reloadStoryText();

                List<Creature> creatures = levelData.creatures;

                if (levelData.items != null) {
                    Log.i("Deadly Dungeons", "Setting Items");
                    items = levelData.items;
                    for (int x = 0; x < items.size(); x++) {
                        Item i = items.get(x);
                        // Each item is placed at its tile's map coordinate plus a random offset in
                        // [-1.75, 1.75) on each axis. This spreads items within the 3.5-unit band
                        // around the tile point.
                        i.setMapPosition(dungeonMap.getMapX(i.getX()) + (rand.nextFloat() * 3.5f) - (3.5f / 2), dungeonMap.getMapY(i.getY()) + (rand.nextFloat() * 3.5f) - (3.5f / 2));
                        // Items of this type choose their texture from their start damage as well
                        // as their type.
                        if (i.getItemType() == 25) {
                            i.setImage(getItemTexture(i.getItemType(), i.getStartDamage()));
                        } else {
                            i.setImage(getItemTexture(i.getItemType()));
                        }
                    }
                }

                if (levelData.doors != null) {
                    Log.i("Deadly Dungeons", "Setting Doors");
                    // Saved doors are matched to regenerated doors by list index, so both lists
                    // must come out in the same order. The regenerated list must also hold at
                    // least as many doors as the save.
                    for (int x = 0; x < levelData.doors.size(); x++) {
                        Door ld = levelData.doors.get(x);
                        Door d = doors.get(x);
                        // activateLock is called whenever the regenerated and saved doors disagree
                        // about state 5, in either direction. This brings the live door into line
                        // with the save.
                        if ((d.getState() != Door.DOOR_STATE_LOCKED) && (ld.getState() == Door.DOOR_STATE_LOCKED)) {
                            d.activateLock();
                        }
                        if ((d.getState() == Door.DOOR_STATE_LOCKED) && (ld.getState() != Door.DOOR_STATE_LOCKED)) {
                            d.activateLock();
                        }
                        // A saved state of 6 is applied only if the live door is not already in
                        // that state.
                        if ((d.getState() != Door.DOOR_STATE_BROKE) && (ld.getState() == Door.DOOR_STATE_BROKE)) {
                            d.destroy();
                        }
                        if (ld.getState() == Door.DOOR_STATE_OPENED) {
                            d.activate();
                        }
                    }
                }

                if (levelData.mappedTiles != null) {
                    Log.i("Deadly Dungeons", "Setting Mapped Tiles");
                    for (LevelCoord lc : levelData.mappedTiles) {
                        dungeonMap.mapTile(lc.x, lc.y);
                    }
                }

                if (levelData.creatureDatas != null) {
                    Log.i("Deadly Dungeons", "Setting Creature Data");
                    List<Creature> creatureList = new ArrayList<Creature>();
                    for (CreatureData cd : levelData.creatureDatas) {
                        Creature c = new Creature();
                        c.load(cd);
                        // compareTo throws if the boss name fields are still null at this point.
                        // The three named creatures get their dedicated skin and model, and all
                        // others are looked up by creature type.
                        if (c.getName().compareTo(npcLordMariusGaen) == 0) {
                            c.setImage(SKIN_CREATURE_DREAD_KNIGHT);
                            c.setModel(creatureModelDreadKnight);
                        } else if (c.getName().compareTo(npcLadyEvangelin) == 0) {
                            c.setImage(SKIN_CREATURE_ZOMBIE_SORCERESS);
                            c.setModel(creatureModelZombieSorceress);
                        } else if (c.getName().compareTo(npcThorgrim) == 0) {
                            c.setImage(SKIN_CREATURE_THORGRIM);
                            c.setModel(creatureModelThorgrim);
                        } else {
                            c.setImage(getCreatureSkin(c.getCreatureType()));
                            c.setModel(getCreatureModel(c.getCreatureType()));
                        }
                        c.setIsSelected(false);
                        c.setMapPosition(dungeonMap.getMapX(c.getX()), dungeonMap.getMapY(c.getY()));
                        // Creature timers restart from the current frame time, so time spent while
                        // the game was not running is not counted.
                        c.resetTime(previousTime);
                        if (player.getX() != c.getX() || player.getY() != c.getY()) {
                            // creatures standing on the player's tile are dropped
                            creatureList.add(c);
                        }
                    }
                    // This replaces the whole creature list. The local variable creatures declared
                    // above shadows the field and is not what is assigned here.
                    this.creatures = creatureList;
                }

                if (levelData.traps != null) {
                    Log.i("Deadly Dungeons", "Setting Trap Data");
                    traps = levelData.traps;
                    for (int x = 0; x < traps.size(); x++) {
                        Trap t = traps.get(x);
                        t.setMapPosition(dungeonMap.getMapX(t.getX()), dungeonMap.getMapY(t.getY()));
                    }
                }

                // The tile list has already been applied to the map. It is cleared so the next
                // save records only tiles mapped from now on.
                levelData.mappedTiles = new ArrayList<LevelCoord>();

                // Tiles are 7 units wide, and adding 3.5 centres the camera in the tile. For
                // example, tile x = 2 gives xpos = 17.5.
                xpos = (player.getX() * 7.0f) + 3.5f;
                zpos = (player.getY() * 7.0f) + 3.5f;
                heading = player.getFacingDirection().getAngle();
                dyrot = 0.0f;
                // The view starts facing the player's saved direction, with no turn in progress.
                yrot = heading;

                maximizeIDs();

                if (viewType == VIEW_TYPE_SQUARE) {
                    dungeonMap.buildVertexBuffers(player.getX(), player.getY(), viewLength);
                } else {
                    dungeonMap.buildVertexBuffers2(player.getX(), player.getY(), viewLength);
                }

                Log.i("Deadly Dungeons", "Building Dungeon Map");

                buildDungeonMap(gl0);

                // Seeds are only appended, never trimmed, until there is one per dungeon level.
                // For example, a save holding 10 seeds gains 19 new random ones.
                for (int x = dungeonSeeds.size(); x < DUNGEON_LEVELS; x++) {
                    dungeonSeeds.add(rand.nextInt());
                }

            }

        }
        // This runs whether or not the load succeeded, to reclaim the large loaded objects.
        System.gc();

    }

    void loadPlayer(String name) {

        playerData = new PlayerData();

        boolean sdAvail = false;
        String pfileName = name + "_player.sav";

        if (isTexturesLoaded == false) {
            loadGameTextures(gl0);
        }

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            sdAvail = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            sdAvail = true;
        }

        if (sdAvail == true) {
            try {
                File sdDir = getExternalPublicDirectory("EllaLor");
                File f = new File(sdDir.getPath() + File.separatorChar + pfileName);
                // A missing player file returns early and leaves playerData as a fresh default. In
                // that case no player is created.
                if (f.exists() == false) {
                    Log.v("EllaLor", "File does not exist " + f.getPath());
                    return;
                }
                FileInputStream fileIn = new FileInputStream(f);
                ObjectInputStream in = openSaveStream(fileIn);
                playerData = (PlayerData) in.readObject();
                // A save that deserializes to null leaves playerData null and returns before any
                // field access.
                if (playerData == null) {
                    in.close();
                    fileIn.close();
                    Log.v("EllaLor", "Player Data is Null");
                    return;
                }
                in.close();
                fileIn.close();
            } catch (IOException i) {
            } catch (ClassNotFoundException e) {
            }

            // If the read threw, playerData is still the fresh default from the top of the method,
            // and that default drives the code below.
            if (playerData.isDeleted) {
                // it's deleted let's bail
            } else {

                if (player == null) {
                    player = Player.createPlayer(playerData.name, playerData.level, playerData.strength, playerData.endurance, playerData.agility, playerData.magic);
                }

                if (playerData.inventory != null) {
                    for (int x = 0; x < playerData.inventory.length; x++) {
                        Item i = playerData.inventory[x];
                        if (i != null) {
                            i.setImage(getItemTexture(i.getItemType()));
                        }
                    }
                }

                if (playerData.equipment != null) {
                    for (int x = 0; x < playerData.equipment.length; x++) {
                        Item i = playerData.equipment[x];
                        if (i != null) {
                            i.setImage(getItemTexture(i.getItemType()));
                        }
                    }
                }

                if (playerData.quickslot != null) {
                    for (int x = 0; x < playerData.quickslot.length; x++) {
                        Item i = playerData.quickslot[x];
                        if (i != null) {
                            i.setImage(getItemTexture(i.getItemType()));
                        }
                    }
                }

                player.load(playerData);
                reloadStoryText();
                maximizeIDs();

            }

        }
        System.gc();

    }

    /**
     * A game counts as continuable only when its global save file exists. The player and level
     * files are not checked.
     */
    boolean isContinue(String name) {

        boolean sdAvail = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            sdAvail = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            sdAvail = true;
        }

        if (sdAvail == true) {
            File sdDir = getExternalPublicDirectory("EllaLor");
            String gfileName = name + "_global.sav";
            File f = new File(sdDir.getPath() + File.separatorChar + gfileName);
            if (f.exists()) {
                return true;
            }
        }
        return false;

    }

    void populatePlayerListing() {

        playerData = new PlayerData();
        playerListing = new ArrayList<PlayerData>();
        playerNamesList = new ArrayList<String>();

        boolean sdAvail = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            sdAvail = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            sdAvail = true;
        }

        if (sdAvail == true) {
            File sdDir = getExternalPublicDirectory("EllaLor");
            String sdDirPath = sdDir.getPath();
            // list() returns null if the directory cannot be read (before anything is saved it
            // does not exist yet); then no save is listed, but the New Character entry still is.
            String[] names = sdDir.list();
            if (names == null) {
                names = new String[0];
            }
            for (String s : names) {
                // This matches the suffix anywhere in the file name, not only at its end.
                if (s.indexOf("_player.sav") > -1) {
                    try {
                        File f = new File(sdDirPath + File.separatorChar + s);
                        FileInputStream fileIn = new FileInputStream(f);
                        ObjectInputStream in = openSaveStream(fileIn);
                        playerData = (PlayerData) in.readObject();
                        in.close();
                        fileIn.close();

                        if (playerData.isDeleted == false) {
                            String c = playerData.name + " " + uiLvl + " " + Integer.toString(playerData.level);

                            playerListing.add(playerData);
                        }
                    } catch (IOException i) {
                    } catch (ClassNotFoundException e) {
                    }
                }
            }
        }

        // When the directory was listed, or storage was unavailable, a placeholder entry is always
        // appended last. Its level and dungeon level are -1, which marks it apart from real saves.
        PlayerData pd = new PlayerData();
        pd.level = -1;
        pd.dungeonLevel = -1;
        pd.name = "New Character";
        playerListing.add(pd);

    }

    void populateGameListing() {

        playerData = new PlayerData();
        gameListing = new ArrayList<String>();
        playerNamesList = new ArrayList<String>();

        boolean sdAvail = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            sdAvail = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            sdAvail = true;
        }

        // gameListing and playerNamesList are appended together, so the same index refers to the
        // same game in both.
        if (sdAvail == true) {
            File sdDir = getExternalPublicDirectory("EllaLor");
            String sdDirPath = sdDir.getPath();
            String[] names = sdDir.list();
            if (names == null) {
                return;
            }
            for (String s : names) {
                if (s.indexOf("_player.sav") > -1) {
                    try {
                        File f = new File(sdDirPath + File.separatorChar + s);
                        FileInputStream fileIn = new FileInputStream(f);
                        ObjectInputStream in = openSaveStream(fileIn);
                        playerData = (PlayerData) in.readObject();
                        in.close();
                        fileIn.close();

                        // Only players that are not deleted and have a matching global save are
                        // listed as games.
                        if (playerData.isDeleted == false) {
                            String gfileName = playerData.name + "_global.sav";
                            f = new File(sdDirPath + File.separatorChar + gfileName);
                            if (f.exists()) {
                                String c
                                        = playerData.name
                                        + " " + uiLvl
                                        + " " + Integer.toString(playerData.level)
                                        + " " + uiDLvl
                                        + " " + Integer.toString(playerData.dungeonLevel);
                                gameListing.add(c);
                                playerNamesList.add(playerData.name);
                            }
                        }
                    } catch (IOException i) {
                    } catch (ClassNotFoundException e) {
                    }
                }
            }
        }
    }

    /**
     * Wraps save-file reading so that only classes from the game's package, java.lang and
     * java.util can be deserialized. Any other class name throws InvalidClassException. That is an
     * IOException, so every caller's catch block swallows it and keeps the default data object it
     * created before reading.
     */
    private static ObjectInputStream openSaveStream(FileInputStream fileIn) throws IOException {
        return new ObjectInputStream(fileIn) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String n = desc.getName();
                // Array descriptors carry one leading "[" per dimension, for example
                // "[[Lcom.ellalor.app.Item;". They are stripped so the element type is what
                // gets checked.
                while (n.startsWith("[")) {
                    n = n.substring(1);
                }
                // Object element types appear as "L<name>;" and are unwrapped to the bare class
                // name before the prefix test.
                if (n.startsWith("L") && n.endsWith(";")) {
                    n = n.substring(1, n.length() - 1);
                }
                // A name of length one left after stripping is a primitive array element code such
                // as "I" from "[I". These are let through, since they name no class.
                if (n.length() > 1
                        && !n.startsWith("com.ellalor.app.")
                        && !n.startsWith("java.lang.")
                        && !n.startsWith("java.util.")) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in save file");
                }
                return super.resolveClass(desc);
            }
        };
    }
	
/**
 * This file holds one section of the GameRenderer class: the per-frame drawing routine,
 * which chooses between the startup, title, intro, menu, ending and in-game screens,
 * plus a few small layout and lookup helpers. The rest of the class is in other files.
 */
	@Override
	public void onDrawFrame(GL10 gl) {
		try {
			// handle start up rendering
			if (isStartup) {
				loadTitleTextures(gl);
				isStartup = false;
			}
			
			// decide which state to render
			if ((currentGameState == GAME_STATE_PAUSED) &&
					((pausedGameState == GAME_STATE_INTRO) ||
					(pausedGameState == GAME_STATE_LOADING) ||
					(pausedGameState == GAME_STATE_STARTUP) ||
					(pausedGameState == GAME_STATE_MAIN_MENU))) {
				gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				enable2d(gl);
				enable2dTexture(gl);
				enableAlphaKey(gl);
				drawText(gl, uiTouchToResume, getCenteredOffset(320,
						uiTouchToResume.length() * 10), 230, 10);
				disableAlphaKey(gl);
				disable2dTexture(gl);
				disable2d(gl);
			}			
			
			// handle startup game state
			else if (currentGameState == GAME_STATE_STARTUP) {

				// load title textures
				gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				// Music and the start time are set up once per visit to this screen;
				// isRenderingStartup guards against restarting the title track every frame.
				if (!isRenderingStartup) {
					isRenderingStartup = true;
					
					// play music
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							mediaPlayer.stop();
						}
					}
					mediaPlayer = MediaPlayer.create(context, R.raw.dctitle);
					mediaPlayer.setLooping(true);
					if (isMusicPlaying) {
						mediaPlayer.start();
					}
					gameStartTime = System.currentTimeMillis();
				}
				
				// render main start game screen
				long timeOfDay = System.currentTimeMillis();
				enable2d(gl);
				enable2dTexture(gl);
				enableAlphaKey(gl);
				renderStart(gl, timeOfDay);
				disableAlphaKey(gl);
				disable2dTexture(gl);
				disable2d(gl);
			}
			
			// handle menu game state
			else if (currentGameState == GAME_STATE_MAIN_MENU) {
				
				// draw menu screen
				gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				enable2d(gl);
				enable2dTexture(gl);
				enableAlphaKey(gl);
				
				// check menu to render
				if (menuScreen == MENU_SCREEN_MAIN) {
					blit(gl, IMAGE_MENU_MAIN, 0, 0, 320, 480);
					drawText(gl, uiMenuNewCharacter, getCenteredOffset(320,
							uiMenuNewCharacter.length() * 10), 260 , 10);
					drawText(gl, uiMenuCharacters, getCenteredOffset(320,
							uiMenuCharacters.length() * 10), 300 , 10);	
					drawText(gl, uiMenuExit, getCenteredOffset(320,
							uiMenuExit.length() * 10), 340 , 10);	
					drawText(gl, uiCopyright, getCenteredOffset(320,
							uiCopyright.length() * 6), 470 , 6, 0.5f, 0.5f, 0.5f);
				} else if (menuScreen == MENU_SCREEN_CHARACTERS) {
					blit(gl, IMAGE_MENU_MAIN, 0, 0, 320, 480, 0.2f, 0.2f, 0.2f);
					disable2dTexture(gl);
					enable2dTexture(gl);
					blit(gl, IMAGE_CHAT_BOX, 0, 0, 320, 64);
					blit(gl, IMAGE_CHAT_BOX, 0, 448, 320, 32);
					drawText(gl, uiMenuCharacters, getCenteredOffset(320,
							uiMenuCharacters.length() * 12), 20 , 12);
					drawText(gl, uiBack, 8, 455, 10);
					// selectedListIndex must be a valid index into playerListing here, or get
					// throws; the exception is caught and logged below, and the frame is
					// abandoned.
					PlayerData menuPlayer = playerListing.get(selectedListIndex);
					// An entry whose level and dungeon level are both -1 holds no character, so
					// the portrait, stats and buttons are not drawn for it.
					if ((menuPlayer.level != -1) || (menuPlayer.dungeonLevel != -1)) {
						tempPlayer.load(menuPlayer);
						// Portrait codes 0 to 7 map to four classes, male then female; any other
						// code falls back to the first portrait.
						switch(tempPlayer.getPortrait()) {
						case 0:
							blit(gl, IMAGE_PORTRAIT_ASSASSIN, 128, 96, 64, 64);
							break;
						case 1:
							blit(gl, IMAGE_PORTRAIT_WARRIOR, 128, 96, 64, 64);
							break;
						case 2:
							blit(gl, IMAGE_PORTRAIT_ARCHER, 128, 96, 64, 64);
							break;
						case 3:
							blit(gl, IMAGE_PORTRAIT_MAGE, 128, 96, 64, 64);
							break;							
						case 4:
							blit(gl, IMAGE_PORTRAIT_ASSASSIN_FEMALE, 128, 96, 64, 64);
							break;
						case 5:
							blit(gl, IMAGE_PORTRAIT_WARRIOR_FEMALE, 128, 96, 64, 64);
							break;
						case 6:
							blit(gl, IMAGE_PORTRAIT_ARCHER_FEMALE, 128, 96, 64, 64);
							break;
						case 7:
							blit(gl, IMAGE_PORTRAIT_MAGE_FEMALE, 128, 96, 64, 64);
							break;							
						default:
							blit(gl, IMAGE_PORTRAIT_ASSASSIN, 128, 96, 64, 64);
							break;							
						}
						// The name is centred using menuPlayer.name but drawn from
						// tempPlayer.getName(); both come from the same entry after load.
						drawText(gl, tempPlayer.getName(), getCenteredOffset(320,
								menuPlayer.name.length() * 12), 172, 12);
						String text = uiLvl + " " + Integer.toString(tempPlayer.getLevel());
						drawText(gl, text, getCenteredOffset(320,
								text.length() * 8), 192, 8);	
						text = uiStrength + " " + Integer.toString(tempPlayer.getStrength());
						drawText(gl, text, getCenteredOffset(320,
								text.length() * 10), 210, 10);	
						text = uiEndurance + " " + Integer.toString(tempPlayer.getEndurance());
						drawText(gl, text, getCenteredOffset(320,
								text.length() * 10), 224, 10);	
						text = uiAgility + " " + Integer.toString(tempPlayer.getAgility());
						drawText(gl, text, getCenteredOffset(320,
								text.length() * 10), 238, 10);	
						text = uiMagic + " " + Integer.toString(tempPlayer.getMagic());
						drawText(gl, text, getCenteredOffset(320,
								text.length() * 10), 252, 10);
						if (menuIsContinue) {
							blit(gl, IMAGE_BUTTON_CONTINUE, 96, 290, 128, 32);
						}
						blit(gl, IMAGE_BUTTON_NEW_GAME, 96, 338, 128, 32);
						blit(gl, IMAGE_BUTTON_NEXT, 0, 128, 48, 48, hFlip);
						blit(gl, IMAGE_BUTTON_NEXT, 272, 128, 48, 48);
					}
				} else if (menuScreen == MENU_SCREEN_NEW_CHARACTER_1) {
					blit(gl, IMAGE_MENU_MAIN, 0, 0, 320, 480, 0.2f, 0.2f, 0.2f);
					if (menuPortrait == 0) {
						blit(gl, IMAGE_PORTRAIT_ASSASSIN, 24, 160, 64, 64);
					} else {
						blit(gl, IMAGE_PORTRAIT_ASSASSIN, 24, 160, 64, 64, 0.4f, 0.4f, 0.4f);
					}
					if (menuPortrait == 1) {
						blit(gl, IMAGE_PORTRAIT_WARRIOR, 92, 160, 64, 64);
					} else {
						blit(gl, IMAGE_PORTRAIT_WARRIOR, 92, 160, 64, 64, 0.4f, 0.4f, 0.4f);
					}
					if (menuPortrait == 2) {
						blit(gl, IMAGE_PORTRAIT_ARCHER, 164, 160, 64, 64);
					} else {
						blit(gl, IMAGE_PORTRAIT_ARCHER, 164, 160, 64, 64, 0.4f, 0.4f, 0.4f);
					}
					if (menuPortrait == 3) {
						blit(gl, IMAGE_PORTRAIT_MAGE, 232, 160, 64, 64);
					} else {
						blit(gl, IMAGE_PORTRAIT_MAGE, 232, 160, 64, 64, 0.4f, 0.4f, 0.4f);
					}
					if (menuPortrait == 4) {
						blit(gl, IMAGE_PORTRAIT_ASSASSIN_FEMALE, 24, 256, 64, 64);
					} else {
						blit(gl, IMAGE_PORTRAIT_ASSASSIN_FEMALE, 24, 256, 64, 64, 0.4f, 0.4f, 0.4f);
					}
					if (menuPortrait == 5) {
						blit(gl, IMAGE_PORTRAIT_WARRIOR_FEMALE, 92, 256, 64, 64);
					} else {
						blit(gl, IMAGE_PORTRAIT_WARRIOR_FEMALE, 92, 256, 64, 64, 0.4f, 0.4f, 0.4f);
					}
					if (menuPortrait == 6) {
						blit(gl, IMAGE_PORTRAIT_ARCHER_FEMALE, 164, 256, 64, 64);
					} else {
						blit(gl, IMAGE_PORTRAIT_ARCHER_FEMALE, 164, 256, 64, 64, 0.4f, 0.4f, 0.4f);
					}
					if (menuPortrait == 7) {
						blit(gl, IMAGE_PORTRAIT_MAGE_FEMALE, 232, 256, 64, 64);
					} else {
						blit(gl, IMAGE_PORTRAIT_MAGE_FEMALE, 232, 256, 64, 64, 0.4f, 0.4f, 0.4f);
					}
					blit(gl, IMAGE_CHAT_BOX, 0, 0, 320, 64);
					blit(gl, IMAGE_CHAT_BOX, 0, 448, 320, 32);
					drawText(gl, uiChooseAPortrait, getCenteredOffset(320,
							uiChooseAPortrait.length() * 12), 20 , 12);
					drawText(gl, uiBack, 8, 455, 10);
					drawText(gl, uiNext, 270, 455, 10);
				} else if (menuScreen == MENU_SCREEN_NEW_CHARACTER_2) {
					blit(gl, IMAGE_MENU_MAIN, 0, 0, 320, 480, 0.2f, 0.2f, 0.2f);
					disable2dTexture(gl);
					drawRectangle(gl, 16, 160, 288, 32, 0.2f, 0.2f, 0.2f);
					// Draws the text cursor just after the last letter: each glyph is 10 pixels
					// wide, so a 4-letter name puts it at x = 20 + 40 = 60.
					drawRectangle(gl, 20 + (menuPlayerName.length() * 10), 184, 10, 2, 1.0f, 1.0f, 1.0f);
					enable2dTexture(gl);
					drawText(gl, menuPlayerName, 20, 167, 10);
					drawText(gl, uiClear, 16, 231, 10);
					drawText(gl, uiDelete, 242, 231, 10);
					// Lays out 27 keys (A to Z and a space) as 3 rows of 9, 32 pixels apart; key
					// 10 is at x = 16 + 1 * 32 = 48, y = 256 + 1 * 32 = 288. Touch handling must
					// use the same grid.
					for (int i = 0; i < 27; i++) {
						String letter = "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".substring(i, i + 1);
						float x = 16 + ((float) (i % 9 ) * 32);
						float y = 256 + ((float) (i / 9 ) * 32);
						blit(gl, IMAGE_QUICKSLOT, x, y, 32, 32);
						drawText(gl, letter, x + 11, y + 7, 10);
					}
					blit(gl, IMAGE_CHAT_BOX, 0, 0, 320, 64);
					blit(gl, IMAGE_CHAT_BOX, 0, 448, 320, 32);
					drawText(gl, uiEnterYourName, getCenteredOffset(320,
							uiEnterYourName.length() * 12), 20 , 12);
					drawText(gl, uiBack, 8, 455, 10);
					drawText(gl, uiNext, 270, 455, 10);
				} else if (menuScreen == MENU_SCREEN_NEW_CHARACTER_3) {
					blit(gl, IMAGE_MENU_MAIN, 0, 0, 320, 480, 0.2f, 0.2f, 0.2f);
					if (menuStrengthIncrease > 0) {
						// Each stat starts at 10; a positive increase is shown in green with the
						// new total padded to 5 characters.
						drawText(gl, uiStrength + padLeft(Integer.toString(10 + menuStrengthIncrease), 5),
								16, 154, 10, 0.5f, 1.0f, 0.5f);
						drawText(gl, uiStrengthInfo, 16, 174, 6, 0.5f, 1.0f, 0.5f);
					} else {
						drawText(gl, uiStrength + padLeft(Integer.toString(10), 5), 16, 154, 10);
						drawText(gl, uiStrengthInfo, 16, 174, 6);						
					}
					if (menuEnduranceIncrease > 0) {
						drawText(gl, uiEndurance + padLeft(Integer.toString(10 + menuEnduranceIncrease), 5),
								16, 194, 10, 0.5f, 1.0f, 0.5f);
						drawText(gl, uiEnduranceInfo, 16, 214, 6, 0.5f, 1.0f, 0.5f);
					} else {
						drawText(gl, uiEndurance + padLeft(Integer.toString(10), 5), 16, 194, 10);
						drawText(gl, uiEnduranceInfo, 16, 214, 6);						
					}
					if (menuAgilityIncrease > 0) {
						drawText(gl, uiAgility + padLeft(Integer.toString(10 + menuAgilityIncrease), 5),
								16, 234, 10, 0.5f, 1.0f, 0.5f);
						drawText(gl, uiAgilityInfo, 16, 254, 6, 0.5f, 1.0f, 0.5f);
					} else {
						drawText(gl, uiAgility + padLeft(Integer.toString(10), 5), 16, 234, 10);
						drawText(gl, uiAgilityInfo, 16, 254, 6);						
					}
					if (menuMagicIncrease > 0) {
						drawText(gl, uiMagic + padLeft(Integer.toString(10 + menuMagicIncrease), 5),
								16, 274, 10, 0.5f, 1.0f, 0.5f);
						drawText(gl, uiMagicInfo, 16, 294, 6, 0.5f, 1.0f, 0.5f);
					} else {
						drawText(gl, uiMagic + padLeft(Integer.toString(10), 5), 16, 274, 10);
						drawText(gl, uiMagicInfo, 16, 294, 6);						
					}
					drawText(gl, uiPoints + " " + Integer.toString(menuStatPoints), 16, 320, 10);
					blit(gl, IMAGE_MINUS, 224, 154, 32, 32);
					blit(gl, IMAGE_PLUS, 272, 154, 32, 32);
					blit(gl, IMAGE_MINUS, 224, 194, 32, 32);
					blit(gl, IMAGE_PLUS, 272, 194, 32, 32);
					blit(gl, IMAGE_MINUS, 224, 234, 32, 32);
					blit(gl, IMAGE_PLUS, 272, 234, 32, 32);
					blit(gl, IMAGE_MINUS, 224, 274, 32, 32);
					blit(gl, IMAGE_PLUS, 272, 274, 32, 32);					
					blit(gl, IMAGE_CHAT_BOX, 0, 0, 320, 64);
					blit(gl, IMAGE_CHAT_BOX, 0, 448, 320, 32);
					drawText(gl, uiChooseYourStats, getCenteredOffset(320,
							uiChooseYourStats.length() * 12), 20 , 12);
					drawText(gl, uiBack, 8, 455, 10);
					drawText(gl, uiNext, 270, 455, 10);					
				} else if (menuScreen == MENU_SCREEN_NEW_CHARACTER_4) {
					blit(gl, IMAGE_MENU_MAIN, 0, 0, 320, 480, 0.2f, 0.2f, 0.2f);
					if (gameType == GAME_TYPE_CASUAL) {
						blit(gl, IMAGE_SELECTOR, 32, 152, 32, 32);
					} else if (gameType == GAME_TYPE_NORMAL) {
						blit(gl, IMAGE_SELECTOR, 32, 192, 32, 32);
					} else if (gameType == GAME_TYPE_HARDCORE) {
						blit(gl, IMAGE_SELECTOR, 32, 232, 32, 32);
					} else if (gameType == GAME_TYPE_NIGHTMARE) {
						blit(gl, IMAGE_SELECTOR, 32, 272, 32, 32);
					}
					drawText(gl, uiDifficultyCasual, 80, 154, 10);
					drawText(gl, uiDifficultyCasualDesc, 80, 174, 6);		
					drawText(gl, uiDifficultyNormal, 80, 194, 10);
					drawText(gl, uiDifficultyNormalDesc, 80, 214, 6);	
					drawText(gl, uiDifficultyHardcore, 80, 234, 10);
					drawText(gl, uiDifficultyHardcoreDesc, 80, 254, 6);	
					drawText(gl, uiDifficultyNightmare, 80, 274, 10);
					drawText(gl, uiDifficultyNightmareDesc, 80, 294, 6);						
					blit(gl, IMAGE_CHAT_BOX, 0, 0, 320, 64);
					blit(gl, IMAGE_CHAT_BOX, 0, 448, 320, 32);
					drawText(gl, uiChooseYourDifficulty, getCenteredOffset(320,
							uiChooseYourDifficulty.length() * 12), 20 , 12);					
					drawText(gl, uiBack, 8, 455, 10);
					drawText(gl, uiDone, 270, 455, 10);	
				} else if (menuScreen == MENU_SCREEN_NEW_GAME_1) {
					blit(gl, IMAGE_MENU_MAIN, 0, 0, 320, 480, 0.2f, 0.2f, 0.2f);
					// Rows scroll with scrollOffsetY, starting under the 64-pixel header and 32
					// pixels apart.
					float y = scrollOffsetY + 64;
					for (int i = 0; i < playerListing.size(); i++) {
						String name = playerListing.get(i).name;
						if (i == selectedListIndex) {
							disable2dTexture(gl);
							drawRectangle(gl, 0, y, 320, 32, 0.3f, 0.3f, 0.3f);
							enable2dTexture(gl);
						}
						drawText(gl, name, 16, y + 7, 10);
						y += 32;
					}
					// The header and footer are painted black over the list afterwards, so rows
					// scrolled under them are hidden.
					disable2dTexture(gl);
					drawRectangle(gl, 0, 0, 320, 64, 0.0f, 0.0f, 0.0f);
					drawRectangle(gl, 0, 448, 320, 32, 0.0f, 0.0f, 0.0f);
					enable2dTexture(gl);
					blit(gl, IMAGE_CHAT_BOX, 0, 0, 320, 64);
					blit(gl, IMAGE_CHAT_BOX, 0, 448, 320, 32);
					drawText(gl, uiNewGame, getCenteredOffset(320,
							uiNewGame.length() * 12), 20 , 12);
					drawText(gl, uiBack, 8, 455, 10);
					drawText(gl, uiNext, 270, 455, 10);
				} else if (menuScreen == MENU_SCREEN_NEW_GAME_2) {
					blit(gl, IMAGE_MENU_MAIN, 0, 0, 320, 480, 0.2f, 0.2f, 0.2f);
					if (gameType == GAME_TYPE_CASUAL) {
						blit(gl, IMAGE_SELECTOR, 32, 152, 32, 32);
					} else if (gameType == GAME_TYPE_NORMAL) {
						blit(gl, IMAGE_SELECTOR, 32, 192, 32, 32);
					} else if (gameType == GAME_TYPE_HARDCORE) {
						blit(gl, IMAGE_SELECTOR, 32, 232, 32, 32);
					} else if (gameType == GAME_TYPE_NIGHTMARE) {
						blit(gl, IMAGE_SELECTOR, 32, 272, 32, 32);
					}
					drawText(gl, uiDifficultyCasual, 80, 154, 10);
					drawText(gl, uiDifficultyCasualDesc, 80, 174, 6);		
					drawText(gl, uiDifficultyNormal, 80, 194, 10);
					drawText(gl, uiDifficultyNormalDesc, 80, 214, 6);	
					drawText(gl, uiDifficultyHardcore, 80, 234, 10);
					drawText(gl, uiDifficultyHardcoreDesc, 80, 254, 6);	
					drawText(gl, uiDifficultyNightmare, 80, 274, 10);
					drawText(gl, uiDifficultyNightmareDesc, 80, 294, 6);						
					blit(gl, IMAGE_CHAT_BOX, 0, 0, 320, 64);
					blit(gl, IMAGE_CHAT_BOX, 0, 448, 320, 32);
					drawText(gl, uiChooseYourDifficulty, getCenteredOffset(320,
							uiChooseYourDifficulty.length() * 12), 20 , 12);					
					drawText(gl, uiBack, 8, 455, 10);
					drawText(gl, uiDone, 270, 455, 10);	
				} else if (menuScreen == MENU_SCREEN_LOAD) {
					blit(gl, IMAGE_MENU_MAIN, 0, 0, 320, 480, 0.2f, 0.2f, 0.2f);
					float y = scrollOffsetY + 64;
					for (int i = 0; i < gameListing.size(); i++) {
						String name = gameListing.get(i);
						if (i == selectedListIndex) {
							disable2dTexture(gl);
							drawRectangle(gl, 0, y, 320, 32, 0.3f, 0.3f, 0.3f);
							enable2dTexture(gl);
						}
						drawText(gl, name, 16, y + 7, 10);
						y += 32;
					}
					disable2dTexture(gl);
					drawRectangle(gl, 0, 0, 320, 64, 0.0f, 0.0f, 0.0f);
					drawRectangle(gl, 0, 448, 320, 32, 0.0f, 0.0f, 0.0f);
					enable2dTexture(gl);
					blit(gl, IMAGE_CHAT_BOX, 0, 0, 320, 64);
					blit(gl, IMAGE_CHAT_BOX, 0, 448, 320, 32);
					drawText(gl, uiLoadGame, getCenteredOffset(320,
							uiLoadGame.length() * 12), 20 , 12);
					drawText(gl, uiBack, 8, 455, 10);
					drawText(gl, uiDone, 270, 455, 10);
				} else if (menuScreen == MENU_SCREEN_LOADING_GAME) {

					// handle loading texture
					if (isStartLoading) {
						gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
						enable2d(gl);
						enable2dTexture(gl);
						enableAlphaKey(gl);
						float loadingY = getCenteredOffset(480, 16);
						drawText(gl, uiLoading, 120, loadingY, 10);
						disableAlphaKey(gl);
						disable2dTexture(gl);
						disable2d(gl);
						isStartLoading = false;
						return;
					}
					
					loadGame(menuPlayerName);
					isLevelTransition = false;
					
					// set game state to explore dungeon
					currentGameState = GAME_STATE_EXPLORE;							
				}
				disableAlphaKey(gl);
				disable2dTexture(gl);
				disable2d(gl);
			}
			
			// handle ending
			else if (currentGameState == GAME_STATE_ENDING) {

				// load ending textures
				if (!isRenderingEnding) {
					loadEndingTextures(gl);
					isRenderingEnding = true;
					
					// play music
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							mediaPlayer.stop();
						}
					}
					mediaPlayer = MediaPlayer.create(context, R.raw.dccredits);
					mediaPlayer.setLooping(false);
					if (isMusicPlaying) {
						mediaPlayer.start();
					}
					introStartTime = System.currentTimeMillis();
				}
							
				// render ending
				gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				long timeOfDay = System.currentTimeMillis();
				enable2d(gl);
				enable2dTexture(gl);
				enableAlphaKey(gl);
				renderEnding(gl, timeOfDay);
				disableAlphaKey(gl);
				disable2dTexture(gl);
				disable2d(gl);
			}
			
			// handle intro
			else if (currentGameState == GAME_STATE_INTRO) {

				// check state of loading intro
				if (isStartIntro) {
					gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
					gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
					enable2d(gl);
					enable2dTexture(gl);
					enableAlphaKey(gl);
					float y = getCenteredOffset(480, 16);
					drawText(gl, uiLoading, 120, y, 10);
					disableAlphaKey(gl);
					disable2dTexture(gl);
					disable2d(gl);
					isStartIntro = false;
					return;
				}
				
				// load intro textures
				if (!isRenderingIntro) {
					loadIntroTextures(gl);
					isRenderingIntro = true;
					
					// play music
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							mediaPlayer.stop();
						}
					}
					mediaPlayer = MediaPlayer.create(context, R.raw.dcintro);
					mediaPlayer.setLooping(false);
					if (isMusicPlaying) {
						mediaPlayer.start();
					}
					introStartTime = System.currentTimeMillis();
				}
							
				// render intro
				gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				long timeOfDay = System.currentTimeMillis();
				enable2d(gl);
				enable2dTexture(gl);
				enableAlphaKey(gl);
				renderIntro(gl, timeOfDay);
				disableAlphaKey(gl);
				disable2dTexture(gl);
				disable2d(gl);
			}
			
			// must be in game state
			else {

				// catch up game time in fixed steps
				long currentTime = System.currentTimeMillis();
				// On the first in-game frame previousTime is zero, so it is seeded with the
				// current time; otherwise the catch-up loop would try to replay every step since
				// the epoch.
				if (previousTime == 0) {
					previousTime = currentTime;
				}
				// Advances simulated time in whole timeStep slices so game logic runs at a fixed
				// rate however long the frame took; any remainder smaller than one step carries
				// over to the next frame because previousTime only moves by whole steps.
				while (currentTime - previousTime > timeStep) {

					// update game time
					previousTime += timeStep;
					// isRendering is only set true at the end of onDrawFrame, so game time does
					// not advance until at least one frame has fully been drawn.
					if (isRendering) {
						incrementGameTime(currentTime);
					}
					if (isTouchDown) {
						touchDownTime += timeStep;
					}
				}
					
				// update rendering of game state
				if (isLevelTransition) {
					
					// load level transition screen
					if (!isLoadingScreen) {
						gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
						gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
						enable2d(gl);
						enable2dTexture(gl);
						blit(gl, IMAGE_TITLE, 0, 0, 320, 320);
						// Story text is shown only the first time a level deeper than any reached
						// before is entered; the story list is indexed from 9 upward, so level 1
						// reads entry 10. Each line is also queued as a message that lasts 5000 ms
						// past previousTime.
						if (transitionLevel > maxDungeonLevel) {
							maxDungeonLevel = transitionLevel;
							String text = stories.get(9 + maxDungeonLevel);
							String[] lines = text.split("\\n");
							float y = getCenteredOffset(160, lines.length * 16) + 320;
							for (String line : lines) {
								messages.addMessage(line, previousTime + 5000);
								drawText(gl, line, 10, y, 10);
								y += 16;
							}
						} else {
							float y = getCenteredOffset(160, 16) + 320;
							drawText(gl, uiLoading, 120, y, 10);
						}
						disable2dTexture(gl);
						disable2d(gl);
						isLoadingScreen = true;
						return;
					}
					
					// check if just loaded from save
					boolean isLoadedSave = false;
					
					// check if save game
					if (currentDungeonLevel > 0) {
						
						// save game
						saveGame();
					} else {
						isLoadedSave = true;
					}								

					// generate new dungeon level
					currentDungeonLevel = generateDungeonLevel(gl0, transitionLevel, true);

					// check if player start
					if (isNewPlayer) {
						generatePlayerStart(gl);
						isNewPlayer = false;
					}
					
					// reset previous time and level transition state
					previousTime = System.currentTimeMillis();
					isLevelTransition = false;
					isLoadingScreen = false;
					
					// set game state to explore dungeon
					currentGameState = GAME_STATE_EXPLORE;
					
					// check if save game needed
					if (isLoadedSave) {
						saveGame();
					}
				}
				
				// clear screen
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

				// set up view
				enablePerspective(gl);
				enable2dTexture(gl);

				// position camera and render dungeon unless player is blind
				float dx = -xpos + dxpos;
				float dz = -zpos + dzpos;
				float dy = -dungeonMap.getFloorHeight(xpos - dxpos, zpos - dzpos) - 3.0f + ypos;
				float dr = -yrot + dyrot;
				gl.glRotatef(lookupdown, 1.0f, 0, 0);
				gl.glRotatef(dr, 0, 1.0f, 0);
				gl.glTranslatef(dx, dy, dz);
				if (!player.isBlind()) {
					// Fog and depth testing are turned off while the skybox is drawn so it never
					// hides or is fogged over the dungeon, then turned back on for the rest of the
					// scene.
					if (isSkyboxEnabled) {
						gl.glDisable(GL10.GL_FOG);
						gl.glDisable(GL10.GL_DEPTH_TEST);
						renderSkybox(gl);
						gl.glEnable(GL10.GL_DEPTH_TEST);
						gl.glEnable(GL10.GL_FOG);
					}
					renderDungeon(gl);
				}
				
				// render graphics with alpha key
				enableAlphaKey(gl);

				// render creatures
				for (Creature creature : creatures) {
					// Creatures in state 3 are not drawn at all; state 2 is drawn sinking and
					// fading below.
					if ((creature.getState() != 3) &&
							(isCreatureVisible(creature)) && (isInView(creature))) {
						float scaleModifier = getCreatureScale(creature.getCreatureType());
						float heightOffset = getCreatureHeightOffset(creature.getCreatureType());
						
						// check time since last attack
						if (previousTime - creature.getLastAttack() < 1000) {
							if (previousTime - creature.getLastAttack() >= 200) {
								if (previousTime - creature.getLastAttack() >= 400) {
									if (previousTime - creature.getLastAttack() >= 600) {
										if (previousTime - creature.getLastAttack() < 800) {
										} else if (previousTime - creature.getLastAttack() == 800) {
										}
									}
								}
							}
						}
						
						// render shadow
						if (hasShadow(creature.getCreatureType())) {
							renderQuad(gl, IMAGE_SHADOW, creature.getMapX(), 
									dungeonMap.getFloorHeight(creature.getMapX(), creature.getMapY()) + 0.01f,
									creature.getMapY(), 1.25f, 1.25f, 90.0f, 1.0f, 0, 0, 1.0f, 1.0f, 1.0f);
						}
						
						// check if targeted
						if (creature.isSelected()) {
							renderQuad(gl, IMAGE_TARGET, creature.getMapX(), 
									dungeonMap.getFloorHeight(creature.getMapX(), creature.getMapY()) + 0.2f,
									creature.getMapY(), targetScale, targetScale, 90.0f, 1.0f, 0, 0, 1.0f, 1.0f, 1.0f);
						}
						
						// render model
						if (!player.isBlind()) {
							MD2Model model = creature.getModel();
							model.setFrameLoop(creature.animator.getStartFrameIndex(),
									creature.animator.getEndFrameIndex());
							model.setFramePosition(creature.animator.getCurrentFrame());
							// A dying creature sinks half a unit per second since getDeathTime and
							// its alpha falls from 1 to 0 over one second, e.g. 500 ms after death
							// it is 0.25 lower at alpha 0.5.
							if (creature.getState() == 2) {
								renderCreatureModel(gl, creature.getModel(), creature.getImage(),
										scaleModifier, creature.getMapX(), heightOffset +
										dungeonMap.getFloorHeight(creature.getMapX(), creature.getMapY())
										- ((previousTime - creature.getDeathTime()) / 2000.0f), creature.getMapY(),
										creature.getFacingDirection(), 1.0f, 0.5f, 0.5f, 1.0f - ((previousTime - creature.getDeathTime()) / 1000.0f));
							} else if (previousTime - creature.getLastDamage() < 300) {
								renderCreatureModel(gl, creature.getModel(), creature.getImage(),
										scaleModifier, creature.getMapX(), heightOffset +
										dungeonMap.getFloorHeight(creature.getMapX(), creature.getMapY()), creature.getMapY(),
										creature.getFacingDirection(), 1.0f, 0.5f, 0.5f);
							} else {
								renderCreatureModel(gl, creature.getModel(), creature.getImage(),
										scaleModifier, creature.getMapX(), heightOffset +
										dungeonMap.getFloorHeight(creature.getMapX(), creature.getMapY()), creature.getMapY(),
										creature.getFacingDirection());
							}
						}
					}
				}

				// render the lich in front of the player during its dialog on level 29
				if (currentDungeonLevel == 29) {
					
					// check current game state
					if (currentGameState == GAME_STATE_TALK) {
						if (dialog.getSpeechID() == 54) {
							
							// get model scale and height
							float scaleModifier = getCreatureScale(5);
							float heightOffset = getCreatureHeightOffset(5);
							
							// place in front of the player, facing the player
							Direction direction = player.getFacingDirection();
							float portraitX = (direction.getFacingXOffset()
									* (7.0f / 3.0f));
							float portraitY = (direction.getFacingYOffset()
									* (7.0f / 3.0f));
							float portraitX2 = xpos + portraitX;
							float portraitY2 = zpos + portraitY;
							directionVector.setDirectional(portraitX2, 0, portraitY2, xpos, 0, zpos);
							// 57.29577 converts the angle from radians to degrees for OpenGL.
							float angle = directionVector.get2DRotateAngle(0, 1.0f) * 57.29577f;
							renderCreatureModel(gl, creatureModelLich, SKIN_CREATURE_LICH,
									scaleModifier, portraitX2, heightOffset +
									dungeonMap.getFloorHeight(portraitX2, portraitY2), portraitY2, angle);
						}
					}
				}
									
				// render merchants
				for (Merchant merchant : merchants) {
					if (isMerchantVisible(merchant)) {
						MD2Model model = merchant.getModel();
						model.setFrameLoop(merchant.animator.getStartFrameIndex(),
								merchant.animator.getEndFrameIndex());
						model.setFramePosition(merchant.animator.getCurrentFrame());

						// render target
						if (merchant.isSelected()) {
							renderQuad(gl, IMAGE_TARGET_FRIENDLY, merchant.getMapX(), 
									dungeonMap.getFloorHeight(merchant.getMapX(), merchant.getMapY()) + 0.2f,
									merchant.getMapY(), targetScale, targetScale, 90.0f, 1.0f, 0, 0, 1.0f, 1.0f, 1.0f);
						}
						if (!player.isBlind()) {
							renderCreatureModel(gl, model, merchant.getImage(),
									0.05f, merchant.getMapX(), 
									dungeonMap.getFloorHeight(merchant.getMapX(), merchant.getMapY()) + 0.1f, merchant.getMapY(),
									merchant.getFacingDirection());
						}
					}
				}

				// render non-playing characters
				for (NonPlayingCharacter character : nonPlayingCharacters) {
					if (isNonPlayingCharacterVisible(character)) {
						MD2Model model = character.getModel();
						// Non-playing characters always show frame 0 and are not animated.
						model.setFrameLoop(0, 0);
						model.setFramePosition(0);

						// render target
						if (character.isSelected()) {
							renderQuad(gl, IMAGE_TARGET_FRIENDLY, character.getMapX(), 
									dungeonMap.getFloorHeight(character.getMapX(), character.getMapY()) + 0.2f,
									character.getMapY(), targetScale, targetScale, 90.0f, 1.0f, 0, 0, 1.0f, 1.0f, 1.0f);
						}
						if (!player.isBlind()) {
							renderCreatureModel(gl, model, character.getImage(),
									0.1f, character.getMapX(), 
									dungeonMap.getFloorHeight(character.getMapX(), character.getMapY()) + 0.1f, character.getMapY(),
									character.getFacingDirection());
						}
					}
				}
				
				// render items
				for (Item item : items) {
					if (isItemVisible(item)) {
						if (item.isSelected()) {
							renderQuad(gl, IMAGE_TARGET_ITEM, item.getMapX(), 
									dungeonMap.getFloorHeight(item.getMapX(), item.getMapY()) + 0.2f,
									item.getMapY(), targetScale, targetScale, 90.0f, 1.0f, 0, 0, 1.0f, 1.0f, 1.0f);
						}
						if (!player.isBlind()) {
							renderItem(gl, item);
						}
					}
				}

				// check if player blind
				if (!player.isBlind()) {

					// get portals
					List<Point> portalsIn = dungeonMap.getPortalsIn();
					List<Point> portalsOut = dungeonMap.getPortalsOut();

					// render large portal on level 14
					if (currentDungeonLevel == 14) {
						// On level 14 the large portal is drawn at fixed map cell 14, 6, shifted
						// 3.5 units along x.
						float px = dungeonMap.getMapX(14) + 3.5f;
						float py = dungeonMap.getMapY(6);
						renderLargeStaticPortal(gl, px, py);
					}

					// render portal at the defeated tentacled horror on level 29
					if ((currentDungeonLevel == 29) && (!isBossAlive())) {
						
						// walk through creatures and render portal
						for (Creature creature : creatures) {
							if (creature.isBoss()) {
								if (creature.getName().compareTo(npcTentacledHorror) == 0) {
									Point point = new Point();
									point.x = creature.getX();
									point.y = creature.getY();
									renderPortalNoBase(gl, point);
								}
							}
						}
					}
					
					// render portals to dungeons
					for (Point point : portalsIn) {
						if (isPortalVisible(point)) {
							renderPortal(gl, point);
						}
					}
					for (Point point : portalsOut) {
						if (isPortalVisible(point)) {
							renderPortal(gl, point);
						}
					}
					
					// render traps
					for (Trap trap : traps) {
						if (isTrapVisible(trap)) {
							renderTrap(gl, trap);
						}
					}
					
					// render props
					for (Prop prop : props) {
						if (isPropVisible(prop)) {
							renderProp(gl, prop);
						}
					}
					
					// render columns
					for (Prop column : columns) {
						if (isPropVisible(column)) {
							renderColumn(gl, column);
						}
					}
					
					// render doors
					for (Door door : doors) {
						if (isDoorVisible(door)) {
							renderDoor(gl, door);
						}
					}
				}
				
				// render hit effect
				if (particleHit.isActive()) {

					// setup matrix
					if (selectedCreature != null) {
						gl.glPushMatrix();
						directionVector.setDirectional(xpos, 0, zpos,
								selectedCreature.getMapX(), 0, selectedCreature.getMapY());
						double rad = directionVector.get2DRotateAngle(0, 1.0f);
						// sin and cos of the angle toward the target turn each particle offset
						// into world space, so the burst faces the player.
						float rotx = (float) Math.sin(rad);
						float roty = (float) Math.cos(rad);
						// Hit type 3 is placed in front of the player, not at the target.
						if (particleHit.getHitType() == 3) {
							gl.glTranslatef(xpos - directionVector.x, 
									dungeonMap.getFloorHeight(xpos, zpos) + 3.2f, 
									zpos - directionVector.z);
						} else {
							gl.glTranslatef(selectedCreature.getMapX() - directionVector.x, 
									dungeonMap.getFloorHeight(selectedCreature.getMapX(), selectedCreature.getMapY()) + 3.2f, 
									selectedCreature.getMapY() - directionVector.z);
						}

						// perform lightning
						if (particleHit.getHitType() == 4) {
							for (ParticleHit.Particle p : particleHit.getParticles()) {
								if (p.isActive) {
									float px = p.position.getRotateXforXZ(rotx, roty);
									float py = p.position.y;
									float pz = p.position.getRotateZforXY(rotx, roty);
									renderBillboard(gl, IMAGE_ATTACKED_LIGHTNING, px, py, pz,
											p.scale, p.scale, particleHit.getRed(), particleHit.getGreen(), particleHit.getBlue());
								}
							}
							
						// perform physical hits
						} else {
							for (ParticleHit.Particle p : particleHit.getParticles()) {
								if (p.isActive) {
									renderBillboard(gl, IMAGE_HIT, p.position.getRotateXforXZ(rotx, roty),
											p.position.y, p.position.getRotateZforXY(rotx, roty),
											0.4f * p.activeSteps / 20.0f,
											0.4f * p.activeSteps / 20.0f,
											particleHit.getRed(), particleHit.getGreen(), particleHit.getBlue());
								}
							}
						}

						// render second group
						if (particleHit.getGroupCount() > 1) {
							for (ParticleHit.Particle p : particleHit.getParticles2()) {
								if (p.isActive) {
									renderBillboard(gl, IMAGE_HIT, p.position.getRotateXforXZ(rotx, roty),
											p.position.y, p.position.getRotateZforXY(rotx, roty),
											0.4f * p.activeSteps / 20.0f,
											0.4f * p.activeSteps / 20.0f,
											particleHit.getRed(), particleHit.getGreen(), particleHit.getBlue());
								}
							}
						}

						// render third group
						if (particleHit.getGroupCount() > 2) {
							for (ParticleHit.Particle p : particleHit.getParticles3()) {
								if (p.isActive) {
									renderBillboard(gl, IMAGE_HIT, p.position.getRotateXforXZ(rotx, roty),
											p.position.y, p.position.getRotateZforXY(rotx, roty),
											0.4f * p.activeSteps / 20.0f,
											0.4f * p.activeSteps / 20.0f,
											particleHit.getRed(), particleHit.getGreen(), particleHit.getBlue());
								}
							}
						}

						// render forth group
						if (particleHit.getGroupCount() > 3) {
							for (ParticleHit.Particle p : particleHit.getParticles4()) {
								if (p.isActive) {
									renderBillboard(gl, IMAGE_HIT, p.position.getRotateXforXZ(rotx, roty),
											p.position.y, p.position.getRotateZforXY(rotx, roty),
											0.4f * p.activeSteps / 20.0f,
											0.4f * p.activeSteps / 20.0f,
											particleHit.getRed(), particleHit.getGreen(), particleHit.getBlue());
								}
							}
						}
						gl.glPopMatrix();
					}	
				}

				// render bash effect
				if (particleBash.isActive() || particleExplode.isActive()) {
					
					// check which active to render
					if (particleBash.isActive()) {
						if (bashedDoor != null) {										

							// setup matrix
							gl.glPushMatrix();
							directionVector.setDirectional(xpos, 0, zpos,
									bashedDoor.getMapX(), 0, bashedDoor.getMapY());
							double rad = directionVector.get2DRotateAngle(0, 1.0f);
							float rotx = (float) Math.sin(rad);
							float roty = (float) Math.cos(rad);
							gl.glTranslatef(bashedDoor.getMapX() - directionVector.x, 
									dungeonMap.getFloorHeight(bashedDoor.getMapX(), bashedDoor.getMapY()) + 3.2f, 
									bashedDoor.getMapY() - directionVector.z);

							// render particles
							for (ParticleBash.Particle p : particleBash.getParticles()) {
								if (p.isActive) {
									renderBillboard(gl, IMAGE_HIT, p.position.getRotateXforXZ(rotx, roty),
											p.position.y, p.position.getRotateZforXY(rotx, roty),
											0.4f * p.activeSteps / 20.0f,
											0.4f * p.activeSteps / 20.0f,
											particleHit.getRed(), particleHit.getGreen(), particleHit.getBlue());
								}
							}
							
							// pop matrix
							gl.glPopMatrix();
						}
					}
					if (particleExplode.isActive()) {
						if (bashedDoor != null) {										

							// setup matrix
							gl.glPushMatrix();
							directionVector.setDirectional(xpos, 0, zpos,
									bashedDoor.getMapX(), 0, bashedDoor.getMapY());
							double rad = directionVector.get2DRotateAngle(0, 1.0f);
							float rotx = (float) Math.sin(rad);
							float roty = (float) Math.cos(rad);
							gl.glTranslatef(bashedDoor.getMapX() - directionVector.x, 
									dungeonMap.getFloorHeight(bashedDoor.getMapX(), bashedDoor.getMapY()) + 3.2f, 
									bashedDoor.getMapY() - directionVector.z);

							// render particles
							for (ParticleExplode.Particle p : particleExplode.getParticles()) {
								if (p.isActive) {
									float px = p.position.getRotateXforXZ(rotx, roty);
									float py = p.position.y;
									float pz = p.position.getRotateZforXY(rotx, roty);
									renderBillboard(gl, IMAGE_ATTACKED_SMOKE, px, py, pz,
											p.scale, p.scale, particleHit.getRed(), particleHit.getGreen(), particleHit.getBlue());
								}
							}
							
							// pop matrix
							gl.glPopMatrix();
						}
					}
				} else {
					bashedDoor = null;
				}

				// render spell effect
				if (spellEffect.isActive()) {

					// get current particle
					SpellEffect.Particle p = spellEffect.getParticle();
					// The spell circle uses alpha blending, not the alpha key; the alpha key is
					// restored afterward for the rest of the pass.
					disableAlphaKey(gl);
					enableAlphaBlend(gl);
					renderQuad(gl, IMAGE_EFFECT_CIRCLE, p.position.x,
							p.position.y, p.position.z, p.scale, p.scale, 90.0f, 1.0f, 0.0f, 0.0f,
							spellEffect.getRed(), spellEffect.getGreen(), spellEffect.getBlue());
					disableAlphaBlend(gl);
					enableAlphaKey(gl);
				}

				// render self spell effect
				disablePerspective(gl);
				enable2d(gl);
				if (spellEffectSelf.isActive()) {
					for (SpellEffectSelf.Particle p : spellEffectSelf.getParticles()) {
						if (p.isActive) {
							blit(gl, IMAGE_SELF_MAGIC, p.position.x, p.position.y,
									64 * p.scale, 64 * p.scale,
									spellEffectSelf.getRed(), spellEffectSelf.getGreen(), spellEffectSelf.getBlue());
						}
					}
				}

				// render attack effect
				if (particleAttacked.isActive()) {
					int effectType = particleAttacked.getAttackedType();
					for (ParticleAttacked.Particle p : particleAttacked.getParticles()) {
						if (p.isActive) {
							if (effectType == 1) {
								blit(gl, IMAGE_ATTACKED_PUNCH, p.position.x, p.position.y,
										64 * p.scale, 64 * p.scale,
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (effectType == 2) {
								blit(gl, IMAGE_ATTACKED_SLASH, p.position.x, p.position.y,
										64 * p.scale, 64 * p.scale,
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (effectType == 3) {
								blit(gl, IMAGE_ATTACKED_BITE, p.position.x, p.position.y,
										64 * p.scale, 64 * p.scale,
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (effectType == 4) {
								blit(gl, IMAGE_ATTACKED_ICE, p.position.x, p.position.y,
										64 * p.scale, 64 * p.scale,
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (effectType == 5) {
								blit(gl, IMAGE_ATTACKED_FIRE, p.position.x, p.position.y,
										64 * p.scale, 64 * p.scale,
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (effectType == 6) {
								blit(gl, IMAGE_ATTACKED_LIGHTNING, p.position.x, p.position.y,
										64 * p.scale, 64 * p.scale,
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (effectType == 7) {
								blit(gl, IMAGE_ATTACKED_SHADOW, p.position.x, p.position.y,
										64 * p.scale, 64 * p.scale,
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (effectType == 8) {
								blit(gl, IMAGE_ATTACKED_DEATH, p.position.x, p.position.y,
										64 * p.scale, 64 * p.scale,
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							} else if (effectType == 9) {
								blit(gl, IMAGE_ATTACKED_MAGIC, p.position.x, p.position.y,
										64 * p.scale, 64 * p.scale,
										particleAttacked.getRed(), particleAttacked.getGreen(), particleAttacked.getBlue());
							}
						}
					}						
				}
					
				// check damage
				disableAlphaKey(gl);
				enableAlphaBlend(gl);
				// Each damage edge is shown for 500 ms after a hit from that side.
				if (previousTime - player.getLastDamageLeft() < 500) {
					blit(gl, IMAGE_DAMAGED, 0, 0, 64, 352, rightRotate);
				}
				if (previousTime - player.getLastDamageRight() < 500) {
					blit(gl, IMAGE_DAMAGED, 256, 0, 64, 352, leftRotate);
				}
				if (previousTime - player.getLastDamageBack() < 500) {
					blit(gl, IMAGE_DAMAGED, 0, 288, 320, 64);
				}
				disableAlphaBlend(gl);
				enableAlphaKey(gl);
				
				// check if talking or rendering spell buttons
				if (currentGameState == GAME_STATE_TALK) {
					blit(gl, IMAGE_CHAT_BOX, 0, 352, 320, 128);	
					// A statement with a colon is taken as "speaker: text", with the speaker on
					// its own line and the text centred in the 118 pixels below. Only the first
					// two colon-separated parts are used, so text after a second colon is not
					// shown.
					String[] words = dialog.getCurrentStatement().split(":");
					if (words.length == 1) {
						String[] lines = dialog.getCurrentStatement().split("\\n");
						float y = getCenteredOffset(128, lines.length * 16) + 352;
						for (String line : lines) {
							drawText(gl, line, 10, y, 10);
							y += 16;
						}
					} else {
						String name = words[0];
						String[] lines = words[1].split("\\n");
						drawText(gl, name, 10, 362, 10);
						float y = getCenteredOffset(118, lines.length * 16) + 362;
						for (String line : lines) {
							drawText(gl, line, 10, y, 10);
							y += 16;
						}
					}
				} else {
					if (!isShowShop) {
						blit(gl, IMAGE_QUICKSLOT, 96, 304, 32, 32);
						blit(gl, IMAGE_QUICKSLOT, 128, 304, 32, 32);
						blit(gl, IMAGE_QUICKSLOT, 160, 304, 32, 32);
						blit(gl, IMAGE_QUICKSLOT, 192, 304, 32, 32);
					}
					
					// render attack buttons
					if ((!isShowInventory) && (!isShowShop)) {
						// Attack buttons swap sides for left-handed play; the off-hand button goes
						// on X1 and the main-hand button on X2.
						float X1 = 16, X2 = 240;
						if (!isRightHanded) {
							X1 = 240;
							X2 = 16;
						}
						if (player.canPerformOffHandAttack(previousTime)) {
							blit(gl, IMAGE_ATTACK_BUTTON_1, X1, 280, 64, 64);
						} else {
							blit(gl, IMAGE_ATTACK_BUTTON_1, X1, 280, 64, 64, 0.5f, 0.5f, 0.5f);
						}
						if (player.canPerformMainHandAttack(previousTime)) {
							blit(gl, IMAGE_ATTACK_BUTTON_2, X2, 280, 64, 64);
						} else {
							blit(gl, IMAGE_ATTACK_BUTTON_2, X2, 280, 64, 64, 0.5f, 0.5f, 0.5f);
						}
						// Equipment slot 4 holds the off-hand item and slot 3 the main-hand item,
						// drawn over their attack buttons.
						if (player.isEquipment(4)) {
							Item item = player.getEquipment(4);
							if (player.canPerformOffHandAttack(previousTime)) {
								blit(gl, item.getImage(), X1 + 8, 288, 48, 48);
							} else {
								blit(gl, item.getImage(), X1 + 8, 288, 48, 48, 0.5f, 0.5f, 0.5f);
							}
						}
						if (player.isEquipment(3)) {
							Item item = player.getEquipment(3);
							if (player.canPerformMainHandAttack(previousTime)) {
								blit(gl, item.getImage(), X2 + 8, 288, 48, 48);
							} else {
								blit(gl, item.getImage(), X2 + 8, 288, 48, 48, 0.5f, 0.5f, 0.5f);
							}
						}
						int count = player.getSkillSlotCount();
						if (count > 0) {
							if (player.isSkillSlotActive(0)) {
								// An active skill icon pulses with targetScale and stays centred
								// in its 32-pixel cell; for example targetScale 3 gives size 32
								// and offset 0.
								float size = (targetScale / 3.0f) * 32.0f;
								float offset = 16.0f - (size / 2.0f);
								blit(gl, getSkillTexture(player.getSkillSlot(0)),
										280 + offset, 232 + offset, size, size);										
							} else if (player.canPerformSlotAttack(0, previousTime)) {
								blit(gl, getSkillTexture(player.getSkillSlot(0)), 280, 232, 32, 32);
							} else {
								blit(gl, getSkillTexture(player.getSkillSlot(0)), 280, 232, 32, 32, 0.5f, 0.5f, 0.5f);
							}
						}
						if (count > 1) {
							if (player.isSkillSlotActive(1)) {
								float size = (targetScale / 3.0f) * 32.0f;
								float offset = 16.0f - (size / 2.0f);
								blit(gl, getSkillTexture(player.getSkillSlot(1)),
										280 + offset, 184 + offset, size, size);
							} else if (player.canPerformSlotAttack(1, previousTime)) {
								blit(gl, getSkillTexture(player.getSkillSlot(1)), 280, 184, 32, 32);
							} else {
								blit(gl, getSkillTexture(player.getSkillSlot(1)), 280, 184, 32, 32, 0.5f, 0.5f, 0.5f);
							}
						}						
						if (count > 2) {
							if (player.isSkillSlotActive(2)) {
								float size = (targetScale / 3.0f) * 32.0f;
								float offset = 16.0f - (size / 2.0f);
								blit(gl, getSkillTexture(player.getSkillSlot(2)),
										8 + offset, 232 + offset, size, size);
							} else if (player.canPerformSlotAttack(2, previousTime)) {
								blit(gl, getSkillTexture(player.getSkillSlot(2)), 8, 232, 32, 32);
							} else {
								blit(gl, getSkillTexture(player.getSkillSlot(2)), 8, 232, 32, 32, 0.5f, 0.5f, 0.5f);
							}
						}
						if (count > 3) {
							if (player.isSkillSlotActive(3)) {
								float size = (targetScale / 3.0f) * 32.0f;
								float offset = 16.0f - (size / 2.0f);
								blit(gl, getSkillTexture(player.getSkillSlot(3)),
										8 + offset, 184 + offset, size, size);
							} else if (player.canPerformSlotAttack(3, previousTime)) {
								blit(gl, getSkillTexture(player.getSkillSlot(3)), 8, 184, 32, 32);
							} else {
								blit(gl, getSkillTexture(player.getSkillSlot(3)), 8, 184, 32, 32, 0.5f, 0.5f, 0.5f);
							}
						}
						// With more than four skills, cycle arrows appear above both skill
						// columns.
						if (count > 4) {
							blit(gl, IMAGE_CYCLE_UP, 284, 140, 24, 24);
							blit(gl, IMAGE_CYCLE_UP, 12, 140, 24, 24);
						}
						
						// render panels in effect
						renderEffectPanels(gl);
						
						// render messages
						renderMessages(gl);
						
						// render compass
						renderCompass(gl);
					}
					
					// handle inventory and shop buttons
					if (isShowInventory) {
						blit(gl, IMAGE_BUTTON_GROUP_SORT, 288, 192, 32, 32);
						blit(gl, IMAGE_BUTTON_USE, 16, 304, 64, 32);
						blit(gl, IMAGE_BUTTON_DROP, 240, 304, 64, 32);
					} else if (isShowShop) {
						if (shopSelectionType == SHOP_BUY) {
							blit(gl, IMAGE_BUTTON_BUY, 16, 304, 64, 32);
						} else if (shopSelectionType == SHOP_SELL) {
							blit(gl, IMAGE_BUTTON_SELL, 16, 304, 64, 32);
						}
						blit(gl, IMAGE_BUTTON_LEAVE, 240, 304, 64, 32);
					}
					
					// render player portrait
					float vX = 0;
					float hX = 64;
					float aX = 128;
					float eX = 192;
					float iX = 256;
					if (!isRightHanded) {
						vX = 256;
						hX = 192;
						aX = 0;
						eX = 64;
						iX = 128;
					}
					switch(player.getPortrait()) {
					case 0:
						blit(gl, IMAGE_PORTRAIT_ASSASSIN, vX, 352, 64, 64);
						break;
					case 1:
						blit(gl, IMAGE_PORTRAIT_WARRIOR, vX, 352, 64, 64);
						break;
					case 2:
						blit(gl, IMAGE_PORTRAIT_ARCHER, vX, 352, 64, 64);
						break;
					case 3:
						blit(gl, IMAGE_PORTRAIT_MAGE, vX, 352, 64, 64);
						break;							
					case 4:
						blit(gl, IMAGE_PORTRAIT_ASSASSIN_FEMALE, vX, 352, 64, 64);
						break;
					case 5:
						blit(gl, IMAGE_PORTRAIT_WARRIOR_FEMALE, vX, 352, 64, 64);
						break;
					case 6:
						blit(gl, IMAGE_PORTRAIT_ARCHER_FEMALE, vX, 352, 64, 64);
						break;
					case 7:
						blit(gl, IMAGE_PORTRAIT_MAGE_FEMALE, vX, 352, 64, 64);
						break;							
					default:
						blit(gl, IMAGE_PORTRAIT_ASSASSIN, vX, 352, 64, 64);
						break;							
					}
					blit(gl, IMAGE_INTERFACE_FRAME, vX, 352, 64, 64);
					blit(gl, IMAGE_HEALTH_MANA, hX, 352, 64, 128);
					blit(gl, IMAGE_ARROW_UP, eX, 352, 64, 64);
					blit(gl, IMAGE_ARROW_RIGHT, iX, 416, 64, 64);
					blit(gl, IMAGE_ARROW_DOWN, eX, 416, 64, 64);
					blit(gl, IMAGE_ARROW_LEFT, aX, 416, 64, 64);
					blit(gl, IMAGE_ARROW_TURN_LEFT, aX, 352, 64, 64);
					blit(gl, IMAGE_ARROW_TURN_RIGHT, iX, 352, 64, 64);						
					
					// check if level up
					if ((!isShowFullMap) && (!isShowInventory) && 
							(player.isLevelUp()) && (currentGameState == GAME_STATE_EXPLORE)) {
						blit(gl, IMAGE_LEVELUP, 280, 8, 32, 32);
					}

					// check if in level up panel
					if (currentGameState == GAME_STATE_LEVELUP) {
						if (levelUpPage == 1) {
							renderStatsLevelUpPage(gl);							
						} else if (levelUpPage == 2) {
							renderSkillsLevelUpPage(gl);
						}
					}
				
					// render health
					if (selectedCreature != null) {
						// The name is centred assuming 10-pixel glyphs: 160 minus half its width.
						float offset = 160 - selectedCreature.getName().length() * 5.0f;
						if (player.isBlind()) {
							drawText(gl, "?????", 135, 20, 10);
						} else if (selectedCreature.getCurrentHitpoints() > 
								(selectedCreature.getHitpoints() * 3) / 4) {
							drawText(gl, selectedCreature.getName(), offset, 20, 10);
							disable2dTexture(gl);
							drawRectangle(gl, 20, 36, selectedCreature.getCurrentHitpoints() * 280.0f / 
									selectedCreature.getHitpoints(), 2, 1.0f, 1.0f, 1.0f);
							enable2dTexture(gl);
						} else if (selectedCreature.getCurrentHitpoints() > 
								selectedCreature.getHitpoints() / 2) {
							drawText(gl, selectedCreature.getName(), offset, 20, 10, 1.0f, 1.0f, 0.25f);
							disable2dTexture(gl);
							drawRectangle(gl, 20, 36, selectedCreature.getCurrentHitpoints() * 300.0f / 
									selectedCreature.getHitpoints(), 2, 1.0f, 1.0f, 0.25f);
							enable2dTexture(gl);
						} else if (selectedCreature.getCurrentHitpoints() > 
								selectedCreature.getHitpoints() / 4) {
							drawText(gl, selectedCreature.getName(), offset, 20, 10, 1.0f, 0.75f, 0.25f);
							disable2dTexture(gl);
							drawRectangle(gl, 20, 36, selectedCreature.getCurrentHitpoints() * 300.0f /
									selectedCreature.getHitpoints(), 2, 1.0f, 0.75f, 0.25f);
							enable2dTexture(gl);
						} else {
							drawText(gl, selectedCreature.getName(), offset, 20, 10, 0.75f, 0.25f, 0.25f);
							disable2dTexture(gl);
							drawRectangle(gl, 20, 36, selectedCreature.getCurrentHitpoints() * 300.0f / 
									selectedCreature.getHitpoints(), 2, 0.75f, 0.25f, 0.25f);
							enable2dTexture(gl);
						}
					}

					// render dungeon map
					renderDungeonMap(gl);
					
					// check if just show full map
					if (isShowFullMap) {
						renderFullDungeonMap(gl);
					}

					// render inventory
					if (isShowInventory) {
						renderInventory(gl);
						if (pickedInventoryItem != null) {
							// Potions, rings, keys and trap kits are drawn 16 pixels higher under
							// the finger than other dragged items.
							if ((pickedInventoryItem.isPotion()) || 
									(pickedInventoryItem.isRing()) ||
									(pickedInventoryItem.isKey()) ||
									(pickedInventoryItem.isTrapkit())) {
								blit(gl, pickedInventoryItem.getImage(),
										pickedItemX - 32, pickedItemY - 48, 64, 64);
							} else {
								blit(gl, pickedInventoryItem.getImage(),
										pickedItemX - 32, pickedItemY - 32, 64, 64);
							}
						}
					}
					
					// render shop interface
					if (isShowShop) {
						renderShop(gl);
						if (pickedInventoryItem != null) {
							if ((pickedInventoryItem.isPotion()) || 
									(pickedInventoryItem.isRing()) ||
									(pickedInventoryItem.isKey()) ||
									(pickedInventoryItem.isTrapkit())) {
								blit(gl, pickedInventoryItem.getImage(),
										pickedItemX - 32, pickedItemY - 48, 64, 64);
							} else {
								blit(gl, pickedInventoryItem.getImage(),
										pickedItemX - 32, pickedItemY - 32, 64, 64);
							}
						}
					} else {
						renderQuickSlot(gl);						
					}
					
					// render lower interface frame
					blit(gl, IMAGE_INTERFACE_FRAME, vX, 416, 64, 64);
					
					// render selected item
					if (currentGameState == GAME_STATE_PICKUP) {
						renderItemInfo(gl, selectedItem, 40);
					}
					
					// render selected inventory item
					if (selectedInventoryItem != null) {
						if (isShowShop) {
							// In the shop, item info shows a sell action for the player's own
							// items and a buy action for the merchant's.
							if (player.getInventoryIndex(selectedInventoryItem) != -1) {
								renderItemInfo(gl, selectedInventoryItem, 140, false, true);							
							} else if (selectedMerchant != null) {
								if (selectedMerchant.getInventoryIndex(selectedInventoryItem) != -1) {
									renderItemInfo(gl, selectedInventoryItem, 140, true, false);							
								}
							}
						} else {
							renderItemInfo(gl, selectedInventoryItem, 140);							
						}
					}
					
					// render buttons
					if (currentGameState == GAME_STATE_PICKUP) {
						blit(gl, IMAGE_BUTTON_TAKE, 100, 100, 64, 32);
						blit(gl, IMAGE_BUTTON_LEAVE, 180, 100, 64, 32);
					}
					if (currentGameState == GAME_STATE_MERCHANT) {
						blit(gl, IMAGE_BUTTON_SHOP, 100, 100, 64, 32);
						blit(gl, IMAGE_BUTTON_LEAVE, 180, 100, 64, 32);
					}
					
					// render game pause/overs
					if (currentGameState == GAME_STATE_DEAD) {
						// The death text depends on difficulty: casual offers getting up, normal
						// offers loading a save, and hardcore and nightmare offer quitting. Any
						// other type is treated like casual.
						if (gameType == GAME_TYPE_CASUAL) {
							float x1 = getCenteredOffset(320, gameKnockdown.length() * 10);
							float x2 = getCenteredOffset(320, gameGetUp.length() * 12);
							drawText(gl, gameKnockdown, x1, 100, 10, 1.0f, 1.0f, 1.0f);
							drawText(gl, gameGetUp, x2, 150, 12, 1.0f, 1.0f, 1.0f);
						} else if (gameType == GAME_TYPE_NORMAL) {								
							float x1 = getCenteredOffset(320, gameDead.length() * 10);
							float x2 = getCenteredOffset(320, gameLoadSave.length() * 12);
							drawText(gl, gameDead, x1, 100, 10, 1.0f, 1.0f, 1.0f);
							drawText(gl, gameLoadSave, x2, 150, 12, 1.0f, 1.0f, 1.0f);								
						} else if ((gameType == GAME_TYPE_HARDCORE) ||
								(gameType == GAME_TYPE_NIGHTMARE)) {								
							float x1 = getCenteredOffset(320, gameDead.length() * 10);
							float x2 = getCenteredOffset(320, gameQuit.length() * 12);
							drawText(gl, gameDead, x1, 100, 10, 1.0f, 1.0f, 1.0f);
							drawText(gl, gameQuit, x2, 150, 12, 1.0f, 1.0f, 1.0f);								
						} else {
							float x1 = getCenteredOffset(320, gameKnockdown.length() * 10);
							float x2 = getCenteredOffset(320, gameGetUp.length() * 12);
							drawText(gl, gameKnockdown, x1, 100, 10, 1.0f, 1.0f, 1.0f);
							drawText(gl, gameGetUp, x2, 150, 12, 1.0f, 1.0f, 1.0f);
						}
					}
					if (currentGameState == GAME_STATE_PAUSED) {
						float wX = getCenteredOffset(320, gamePaused.length() * 10);
						drawText(gl, gamePaused, wX, 150, 10, 1.0f, 1.0f, 1.0f);
					}
					if (currentGameState == GAME_STATE_MENU) {
						float X;
						// Toggle menu labels are picked from the configuration each frame, so they
						// always match the current settings.
						if (gameConfiguration.musicOn) {
							menuItem4 = menuItem4True;
						} else {
							menuItem4 = menuItem4False;
						}
						if (gameConfiguration.soundOn) {
							menuItem5 = menuItem5True;
						} else {
							menuItem5 = menuItem5False;
						}
						if (gameConfiguration.rightHanded) {
							menuItem9 = menuItem9True;
						} else {
							menuItem9 = menuItem9False;
						}
						if (gameConfiguration.verboseOn) {
							menuItem6 = menuItem6True;
						} else {
							menuItem6 = menuItem6False;
						}
						
						// render menu items
						X = getCenteredOffset(320, menuItem1.length() * 10);
						drawText(gl, menuItem1, X, 50, 10, 1.0f, 1.0f, 1.0f);
						X = getCenteredOffset(320, menuItem8.length() * 10);
						drawText(gl, menuItem8, X, 75, 10, 1.0f, 1.0f, 1.0f);
						X = getCenteredOffset(320, menuItem7.length() * 10);
						drawText(gl, menuItem7, X, 100, 10, 1.0f, 1.0f, 1.0f);
						X = getCenteredOffset(320, menuItem3.length() * 10);
						drawText(gl, menuItem3, X, 125, 10, 1.0f, 1.0f, 1.0f);
						X = getCenteredOffset(320, menuItem2.length() * 10);
						drawText(gl, menuItem2, X, 150, 10, 1.0f, 1.0f, 1.0f);
						X = getCenteredOffset(320, menuItem4.length() * 10);
						drawText(gl, menuItem4, X, 175, 10, 1.0f, 1.0f, 1.0f);
						X = getCenteredOffset(320, menuItem5.length() * 10);
						drawText(gl, menuItem5, X, 200, 10, 1.0f, 1.0f, 1.0f);
						X = getCenteredOffset(320, menuItem6.length() * 10);
						drawText(gl, menuItem6, X, 225, 10, 1.0f, 1.0f, 1.0f);
						X = getCenteredOffset(320, menuItem9.length() * 10);
						drawText(gl, menuItem9, X, 250, 10, 1.0f, 1.0f, 1.0f);
					}
					disableAlphaKey(gl);
					disable2dTexture(gl);
					renderPlayerHealthMana(gl, player);
					renderExperience(gl, player);
				}
				disable2d(gl);
			}
		} catch (Exception error) {
			Log.e("RenderLoop", error.getMessage() + "");
		}
		// Set even after an exception, so game time starts advancing from the next frame.
		isRendering = true;
	}

	/**
	 * Returns the left/top offset that centres a span of bufferSize inside boxSize; callers pass
	 * text length times glyph width, e.g. (320 - 8 * 10) / 2 = 120. A result below zero means the
	 * span is wider than the box.
	 */
	private float getCenteredOffset(float boxSize, float bufferSize) {
		return (boxSize - bufferSize) / 2.0f;
	}

	/**
	 * Vertical lift per creature type for models whose origin is not at their feet; unlisted types
	 * use 0.1.
	 */
	private float getCreatureHeightOffset(int creatureType) {
		float heightOffset = 0.1f;
		switch(creatureType) {
		case 1:
			heightOffset = 0.8f;
			break;
		case 2:
			heightOffset = 0.1f;
			break;
		case 3:
		case 10:
		case 25:
			heightOffset = 0.1f;
			break;
		case 4:
		case 13:
		case 16:
		case 20:
		case 22:
		case 23:
		case 27:
		case 28:
			heightOffset = 0.1f;
			break;
		case 11:
		case 18:
		case 24:
		case 26:
			heightOffset = 0.1f;
			break;
		case 12:
			heightOffset = 0.1f;
			break;
		case 21:
			heightOffset = 2.0f;
			break;
		}
		return heightOffset;
	}

	/**
	 * Model scale per creature type; unlisted types use 0.05.
	 */
	private float getCreatureScale(int creatureType) {
		float scaleModifier = 0.05f;
		switch(creatureType) {
		case 0:
		case 3:
		case 10:
		case 18:
		case 25:
		case 26:
			scaleModifier = 0.043f;
			break;
		case 1:
		case 2:
		case 24:
			scaleModifier = 0.04f;
			break;
		case 4:
		case 9:
		case 13:
		case 16:
		case 27:
		case 28:
			scaleModifier = 0.046f;
			break;
		case 11:
		case 12:
		case 20:
		case 21:
		case 22:
		case 23:
			scaleModifier = 0.048f;
			break;
		case 15:
			scaleModifier = 0.03f;
			break;
		case 29:
			scaleModifier = 0.032f;
			break;
		}
		return scaleModifier;
	}
	
	private boolean hasShadow(int creatureType) {
		boolean hasShadow = false;
		if ((creatureType == 1) ||
				(creatureType == 11) ||
				(creatureType == 18) ||
				(creatureType == 21) ||
				(creatureType == 24) ||
				(creatureType == 26)) {
			hasShadow = true;
		}
		return hasShadow;
	}
	
	/**
	 * Returns the squared distance with no square root, so compare it against a squared radius;
	 * e.g. from (0,0) to (3,4) it gives 25.
	 */
	public float distanceTest(float x, float y, float x2, float y2) {
		x2 = x2 - x;
		y2 = y2 - y;
		return ((x2 * x2) + (y2 * y2));
	}
	
}
