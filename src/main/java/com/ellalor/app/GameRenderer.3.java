package com.ellalor.app;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

public class GameRenderer implements GLSurfaceView.Renderer
{
    private float screenWidth = 0.0f;
    private float screenHeight = 0.0f;

    private List<Integer> mapImages = new ArrayList<Integer>();
    private List<Integer> propImages = new ArrayList<Integer>();
    private List<Integer> doorImages = new ArrayList<Integer>();
    private List<Integer> dungeonSeeds = new ArrayList<Integer>();

    private boolean isTexturesLoaded = false;
    private String levelText = "";
    private DungeonMap dungeonMap;
    
    private Creature selectedCreature = null;
    private Door bashedDoor = null;
    private Merchant selectedMerchant = null;
    private NonPlayingCharacter selectedNonPlayingCharacter = null;
    private Item selectedItem = null;
    private Item selectedInventoryItem = null;
    private Item pickedInventoryItem = null;
    
    private List<Creature> creatures = new ArrayList<Creature>();
    private List<Trap> traps = new ArrayList<Trap>();
    private List<Merchant> merchants = new ArrayList<Merchant>();
    private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<NonPlayingCharacter>();
    private List<Item> items = new ArrayList<Item>();
    private List<Prop> props = new ArrayList<Prop>();
    private List<Prop> columns = new ArrayList<Prop>();
    private List<Door> doors = new ArrayList<Door>();
    
    private List<PlayerData> playerListing = new ArrayList<PlayerData>();
    private List<String> gameListing = new ArrayList<String>();
    private List<String> playerNamesList = new ArrayList<String>();
    
    private Messages messages = new Messages();
    private EffectPanel buffPanel = new EffectPanel();
    private ParticleHit particleHit = new ParticleHit();
    private ParticleBash particleBash = new ParticleBash();
    private ParticleExplode particleExplode = new ParticleExplode();
    private SpellEffect spellEffect = new SpellEffect();
    private SpellEffectSelf spellEffectSelf = new SpellEffectSelf();
    private ParticleAttacked particleAttacked = new ParticleAttacked();
    
	//Data for the doors into the final room.
    private int bigDoorLeftIndex = -1; 
	private int bigDoorRightIndex = -1;
	private boolean isBigDoorOpen = false;
	private float bigDoorOffset = 0.0f;

	private GameConfiguration gameConfiguration = GameConfiguration.getConfiguration();

    private float heading; //direction player is facing

    private float xpos; //player x position
    private float zpos; //player z position

    private float yrot; //– is player’s inertial velocity about the y axis
    private float dxpos; //– is an inertial velocity relative to the x axis
    private float dzpos; //– is an inertial velocity relative to the z axis
    private float dyrot; //– is the angular yaw acceleration about the y axis
    private float mdxpos; //– maximum player x speed
    private float mdzpos; //– maximum player y speed
    private float lookupdown; //– direction player is looking
    private float oldX; //– x value of last screen touch
    private float oldY; //– y value of last screen touch
    private float targetScale; //– scale of the image on screen
    private float targetScaleChange;
    private float targetRotate;
    private float targetRotateChange;
    private float inventoryOffsetVelocity;
    private float inventoryOffset;
    private float shopOffsetVelocity;
    private float shopOffset;
    private float pickedItemX;
    private float pickedItemY;
    private float scrollOffsetY;
    private long previousTime;
    private long timeStep;
    private long steps;
    private long touchDownTime;
    private long currentTapTime;
    private long lastTapTime;
    private long introStartTime;
    private long gameStartTime;
    private float lastTapX;   //The previous tap x coordinate.
    private float lastTapY;   //The previous tap y coordinate.
    private int currentGameState;
    private int currentDungeonLevel;
    private int startLevel;
    private int maxDungeonLevel;
    private int transitionLevel;  //Used for the transitional screen between levels.
    private int shopSelectionType;  //Does the merchant have items to buy or sell.
    private int levelUpPage;  //The page currently being viewed when leveling up.
    private int levelUpIndex;  //Where in the text list the pointer is pointing for level up.
    private int levelUpSelected;  //Which level up choice was selected by the user.
    private int strengthIncrease;
    private int enduranceIncrease;
    private int agilityIncrease;
    private int magicIncrease;
    private int selectedListIndex;
    private int noKeys;
    
    //Various story booleans.
    private boolean speechZeboStart;
    private boolean speechCavernScoutAlert;
    private boolean speechCavernGrimloc;
    private boolean speechCavernCaveinInfo;
    private boolean speechZeboCavern;
    private boolean speechTempleEntranceInfo;
    private boolean speechTempleMarius;
    private boolean speechZeboTemple;
    private boolean speechCryptArchelaus;
    private boolean speechZeboGodRealm;
    private boolean speechGodVoice;
    private boolean speechGodsSpeech;
    private boolean speechGorgonThreat;
    private boolean speechAfonInfo1;
    private boolean speechAfonInfo2;
    private boolean speechAfonInfo3;
    private boolean speechAfonInfo4;
    private boolean speechMedusa;
    private boolean speechTheGuardian;
    private boolean speechZeboGuardian;
    private boolean speechThorgrim;
    private boolean speechZeboDarkCity;
    
    private boolean speechFinalBattle1;
    private boolean speechFinalBattle2;
    
    // Special level boolean for quests.
    private boolean isGrimlocDead; 
    private boolean isGatekeeperDead;    
    
    //Special level booleans
    private boolean isHereticDead;
    private boolean isMariusGaenDead;
    private boolean isEvangelinDead;
    private boolean isArchelausDead;
    private boolean isMedusaDead;
    private boolean isTheGuardianDead;
    private boolean isThorgrimDead;
    private boolean isBloodClotDead;
    private boolean isTentacledHorrorDead;
    
    private boolean isRendering;
    private boolean isTouchDown;
    private boolean isShowFullMap;
    private boolean isShowInventory;
    private boolean isShowShop;
    private boolean isPortal;
    private boolean isTrap;
    
    private Player player;
    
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
}
