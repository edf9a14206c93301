package com.ellalor.app;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {
    GL10 gl0;
    private float xpos, zpos; // player map position
    private float heading; // player facing direction
    private float yrot; // y rotation
    private float dyrot; // y delta rotation

    private long previousTime;

    private int currentDungeonLevel;
    private int startLevel;
    private int maxDungeonLevel;
    private List<Integer> dungeonSeeds = new ArrayList<Integer>();

    private DungeonMap dungeonMap; // map of the level we are displaying
    private int SKIN_CREATURE_ZOMBIE_SORCERESS = -1;
    private int SKIN_CREATURE_DREAD_KNIGHT = -1;
    private int SKIN_CREATURE_THORGRIM = -1;
    private MD2Model creatureModelZombieSorceress = null;
    private MD2Model creatureModelDreadKnight = null;
    private MD2Model creatureModelThorgrim = null;

    private int DUNGEON_LEVELS = 29;
    private int VIEW_TYPE_SQUARE = 1;

    private boolean isTexturesLoaded = false;

    private List<Creature> creatures = new ArrayList<Creature>();
    private List<Trap> traps = new ArrayList<Trap>();
    private List<Item> items = new ArrayList<Item>();
    private List<Door> doors = new ArrayList<Door>();

    private List<PlayerData> playerListing = new ArrayList<PlayerData>();
    private List<String> gameListing = new ArrayList<String>();

    private List<String> playerNamesList = new ArrayList<String>();

    private Messages messages = new Messages();

    private Random rand = StaticRandom.getRandom();

    int viewLength = 3;
    int viewType = VIEW_TYPE_SQUARE;

    // Serialized Data
    GlobalData globalData = new GlobalData();
    LevelData levelData = new LevelData();
    PlayerData playerData = new PlayerData();

    //
    // spoken text flags
    //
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

    // 
    // boss death flags
    //
    private boolean isGrimlocDead;
    private boolean isGatekeeperDead;
    private boolean isHereticDead;
    private boolean isMariusGaenDead;
    private boolean isEvangelinDead;
    private boolean isArchelausDead;
    private boolean isMedusaDead;
    private boolean isTheGuardianDead;
    private boolean isThorgrimDead;
    private boolean isBloodClotDead;
    private boolean isTentacledHorrorDead;

    private int gameType;

    //
    // boss names
    //
    private String npcLordMariusGaen;
    private String npcLadyEvangelin;
    private String npcThorgrim;

    //
    // user interface value placeholders
    //
    private String uiLvl;
    private String uiDLvl;

    private Player player;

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
                        if ((d.getState() != 5) && (ld.getState() == 5)) {
                            d.activateLock();
                        }
                        if ((d.getState() == 5) && (ld.getState() != 5)) {
                            d.activateLock();
                        }
                        // A saved state of 6 is applied only if the live door is not already in
                        // that state.
                        if ((d.getState() != 6) && (ld.getState() == 6)) {
                            d.destroy();
                        }
                        if (ld.getState() == 0) {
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
            // list() returns null if the directory cannot be read. The early return then also
            // skips the New Character entry appended at the end.
            String[] names = sdDir.list();
            if (names == null) {
                return;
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

}
