package com.ellalor.app;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs the OpenGL view and also holds game state. Movement input changes both the camera fields
 * (xpos, zpos, yrot) and the player's grid position, and the two must stay in step.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
	private Player player;
	
	private DungeonMap dungeonMap;
	private Dialog dialog;
	
	private List<Creature> creatures = new ArrayList<Creature>();
	private List<Trap> traps = new ArrayList<Trap>();
	private List<Merchant> merchants = new ArrayList<Merchant>();
	private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<NonPlayingCharacter>();
	private List<Door> doors = new ArrayList<Door>();
	
	private int VIEW_TYPE_SQUARE = 1;
	
	int viewLength = 3, viewType = VIEW_TYPE_SQUARE;
	private boolean isLevelTransition, isPortal, isTrap;
	private boolean isMusicPlaying;
	
	private float xpos, zpos, heading;
	private float yrot, dxpos, dzpos, dyrot;

	private boolean isRendering;
	
	private int currentGameState;
	
	private Context context;	
	MediaPlayer merchantPlayer;	
	
	private int IMAGE_SELECTOR = -1;
	private int IMAGE_TITLE = -1;
	private int IMAGE_MENU_MAIN = -1;
	private int IMAGE_CODE_ZOMBIE = -1;
	private int IMAGE_CHAT_BOX = -1;
	private int IMAGE_BUTTON_CONTINUE = -1;
	private int IMAGE_BUTTON_DELETE = -1;
	private int IMAGE_BUTTON_NEW_CHARACTER = -1;
	private int IMAGE_BUTTON_NEW_GAME = -1;
	private int IMAGE_BUTTON_NEXT = -1;
	private int IMAGE_QUICKSLOT = -1;
	private int IMAGE_PLUS = -1;
	private int IMAGE_MINUS = -1;
	private int IMAGE_FONT = -1;
	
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
	
	private int GAME_STATE_TALK = 3;
	private int GAME_STATE_LOADING = 5;
	private int GAME_STATE_PAUSED = 6;
	private int GAME_STATE_STARTUP = 8;
	private int GAME_STATE_MAIN_MENU = 9;
	private int GAME_STATE_DEAD = 10;
	private int GAME_STATE_ENDING = 11;
	private int GAME_STATE_MENU = 13;
	
//***** Game logic ************************************************************************************************
	
	public void strafeRight() {
		// Any pending pickup or shop is cancelled before the checks below, so these are cleared
		// even when the move is then refused.
		cancelPickup();
		cancelShop();
		isRendering = false;
		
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
}
