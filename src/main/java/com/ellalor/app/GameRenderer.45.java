package com.ellalor.app;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;

/**
 * This file holds one section of the GameRenderer class: the per-frame drawing routine,
 * which chooses between the startup, title, intro, menu, ending and in-game screens,
 * plus a few small layout and lookup helpers. The rest of the class is in other files.
 */
public class GameRenderer implements GLSurfaceView.Renderer {

	// dialog and map
	private Dialog dialog;
	private DungeonMap dungeonMap;

	// handle to OpenGL context
	GL10 gl0;

	// game state
	private boolean isStartup = true;
	private int IMAGE_SELECTOR = -1;
	private int IMAGE_TITLE = -1;
	private int IMAGE_MENU_MAIN = -1;

	private int SKIN_CREATURE_LICH = -1;
	private MD2Model creatureModelLich = null;

	private int IMAGE_ARROW_UP = -1;
	private int IMAGE_ARROW_DOWN = -1;
	private int IMAGE_ARROW_LEFT = -1;
	private int IMAGE_ARROW_RIGHT = -1;
	private int IMAGE_ARROW_TURN_LEFT = -1;
	private int IMAGE_ARROW_TURN_RIGHT = -1;
	private int IMAGE_CYCLE_UP = -1;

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
	private int IMAGE_BUTTON_GROUP_SORT = -1;
	private int IMAGE_BUTTON_CONTINUE = -1;
	private int IMAGE_BUTTON_NEW_GAME = -1;
	private int IMAGE_BUTTON_NEXT = -1;
	private int IMAGE_QUICKSLOT = -1;
	private int IMAGE_INTERFACE_FRAME = -1;
	private int IMAGE_HEALTH_MANA = -1;
	private int IMAGE_LEVELUP = -1;
	private int IMAGE_PLUS = -1;
	private int IMAGE_MINUS = -1;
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
	private int IMAGE_PORTRAIT_ARCHER = -1;
	private int IMAGE_PORTRAIT_ASSASSIN = -1;
	private int IMAGE_PORTRAIT_MAGE = -1;
	private int IMAGE_PORTRAIT_WARRIOR = -1;
	private int IMAGE_PORTRAIT_ARCHER_FEMALE = -1;
	private int IMAGE_PORTRAIT_ASSASSIN_FEMALE = -1;
	private int IMAGE_PORTRAIT_MAGE_FEMALE = -1;
	private int IMAGE_PORTRAIT_WARRIOR_FEMALE = -1;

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
	private int GAME_STATE_MENU = 13;

	private int MENU_SCREEN_MAIN = 0;
	private int MENU_SCREEN_NEW_CHARACTER_1 = 1;
	private int MENU_SCREEN_NEW_CHARACTER_2 = 2;
	private int MENU_SCREEN_NEW_CHARACTER_3 = 3;
	private int MENU_SCREEN_NEW_GAME_1 = 4;
	private int MENU_SCREEN_NEW_GAME_2 = 5;
	private int MENU_SCREEN_LOAD = 6;
	private int MENU_SCREEN_LOADING_GAME = 7;
	private int MENU_SCREEN_CHARACTERS = 8;

	// creature selected
	private Creature selectedCreature = null;
	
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
