package com.ellalor.app;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GameRenderer
implements GLSurfaceView.Renderer {
    
	private float screenWidth = 0;
	private float screenHeight = 0;
	
	/**
	 * The state and type codes are plain ints rather than constants. They seed the program-state
	 * fields further down, so changing one changes those defaults.
	 */
	private int GAME_STATE_EXPLORE = 0;
	private int GAME_STATE_PAUSED = 6;
	private int GAME_STATE_STARTUP = 8;
	private int MENU_SCREEN_MAIN = 0;
	private int GAME_TYPE_CASUAL = 1;
	/**
	 * Both arrays are indexed by the same skill id, 0–31, and are filled in pairs in the
	 * constructor.
	 */
	private String[] skillNames = new String[32];
	private String[] skillDescriptions = new String[32];
	
	/**
	 * piover180 and DEG_TO_RAD hold the same value: multiply by either to turn degrees into
	 * radians. RAD_TO_DEG does the reverse, so 90° × DEG_TO_RAD ≈ 1.5708.
	 */
	private final float piover180 = (float) (Math.PI / 180.0f);
    private final float RAD_TO_DEG = (float)( 180.0f / Math.PI);
	private final float DEG_TO_RAD = (float)( Math.PI / 180.0f);
   
    // Player's absolute position and rotation
	private Vertex directionVector = new Vertex();
	/** Player's absolute heading */ private float heading = 0.5f;
    /** Player's absolute X position */ private float xpos = 3.5f;
    /** Player's absolute Z position */ private float zpos = 3.5f;
	/** Player's relative Y position */ private float ypos = 0.0f;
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
	private float targetRotate = 0.0f;
	private float targetRotateChange = 0.1f;
	private float inventoryOffsetVelocity = 0.0f;
	private float inventoryOffset = 0.0f;
	private float shopOffsetVelocity = 0.0f;
	private float shopOffset = 0.0f;
	private float pickedItemX = 0.0f;
	private float pickedItemY = 0.0f;
	private float scrollOffsetY = 0.0f;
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
	private int strengthIncrease = 0;
	private int enduranceIncrease = 0;
	private int agilityIncrease = 0;
	private int magicIncrease = 0;
	private int selectedListIndex = 0;
	private int noKeys = 0;

	// Story Line Booleans
	private boolean speechZeboStart = true;
	private boolean speechCavernScoutAlert = true;
	private boolean speechCavernGrimloc = true;
	private boolean speechCavernCaveinInfo = true;
	private boolean speechZeboCavern = true;
	private boolean speechTempleEntranceInfo = true;
	private boolean speechTempleMarius = true;
	private boolean speechZeboTemple = true;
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
	private boolean isGrimlocDead = false;
	private boolean isGatekeeperDead = false;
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
	short[] blitIndices = new short[4];
	/**
	 * 12 floats hold the four corners of a quad as x, y, z, which fits in the 48-byte direct
	 * buffer set up in the constructor. blitTextureCoords holds the four matching (u, v) pairs, 8
	 * floats in all.
	 */
	float[] blitCoords = new float[12];
	float[] blitTextureCoords = new float[8];

	// DrawTriangle() vertices/indices
	short[] triIndices = new short[3];
	/**
	 * 9 floats hold three vertices as x, y, z.
	 */
	float[] triCoords = new float[9];

	// Audio
	DungeonSounds sounds = null;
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
	private String npcLordMariusGaen = "";
	private String npcLadyEvangelin = "";
	private String npcRoyalMage = "";
	private String npcRoyalGuard = "";
	private String npcNobleman = "";
	private String npcArchelaus = "";
	private String npcAfon = "";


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

	
}
