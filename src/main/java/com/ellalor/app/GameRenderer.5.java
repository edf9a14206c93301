package com.ellalor.app;

import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Renderer for the game that also handles touch input. Every tap is routed through onTouchTap
 * according to the current game state and menu screen.
 */
public class GameRenderer implements GLSurfaceView.Renderer {

    private List<Integer> dungeonSeeds = new ArrayList<Integer>();

    /**
     * Game state codes. The values are not contiguous, so compare them only by equality, never by
     * range or order.
     */
    private int GAME_STATE_EXPLORE = 0;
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

    private int SHOP_BUY = 1;
    private int SHOP_SELL = 2;

    private int GAME_TYPE_CASUAL = 1;
    private int GAME_TYPE_NORMAL = 2;
    private int GAME_TYPE_HARDCORE = 3;
    private int GAME_TYPE_NIGHTMARE = 4;
    /**
     * Number of per-level seeds added to dungeonSeeds when a new game starts with an existing
     * character.
     */
    private int DUNGEON_LEVELS = 29;

    private int currentGameState;
    private int continueGameState;
    private int menuScreen;
    private int gameType;

    private DungeonMap dungeonMap;
    private Player player;
    private Dialog dialog;
    private int startLevel;
    private int transitionLevel;
    private int shopSelectionType;

    private int levelUpPage;
    private int levelUpIndex;
    private int levelUpSelected;
    private int strengthIncrease;
    private int enduranceIncrease;
    private int agilityIncrease;
    private int magicIncrease;

    private List<PlayerData> playerListing = new ArrayList<PlayerData>();
    private List<String> gameListing = new ArrayList<String>();
    private List<String> playerNamesList = new ArrayList<String>();
    private int selectedListIndex;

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

    private float lookupdown;
    private float scrollOffsetY;
    private long currentTapTime;
    private long lastTapTime;
    private float lastTapX;
    private float lastTapY;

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

    private boolean isTouchDown;
    private boolean isShowFullMap;
    private boolean isShowInventory;
    private boolean isShowShop;
    private boolean isLevelTransition;
    private boolean isLoadingScreen;
    private boolean isStartLoading;
    private boolean isRightHanded;

    private GameConfiguration gameConfiguration = GameConfiguration.getConfiguration();
    private Random rand = StaticRandom.getRandom();

    MediaPlayer mediaPlayer;
    MediaPlayer merchantPlayer;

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
}
