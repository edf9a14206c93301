package com.ellalor.app;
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
import java.util.Random;

public class GameRenderer implements GLSurfaceView.Renderer {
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
                        if(oldDoor.getState() != 5 && newDoor.getState() == 5)
                            oldDoor.activateLock();
                        if(oldDoor.getState() == 5 && newDoor.getState() != 5)
                            oldDoor.activateLock();
                        if(oldDoor.getState() != 6 && newDoor.getState() == 6)
                            oldDoor.destroy();
                        if(newDoor.getState() == 0) oldDoor.activate();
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

    private DungeonMap dungeonMap;

    private List<Integer> dungeonSeeds = new ArrayList<Integer>();

    private int SKIN_CREATURE_ZOMBIE_SORCERESS = -1;
    private int SKIN_CREATURE_DREAD_KNIGHT = -1;
    private int SKIN_CREATURE_THORGRIM = -1;

    private MD2Model creatureModelZombieSorceress = null;
    private MD2Model creatureModelDreadKnight = null;
    private MD2Model creatureModelThorgrim = null;


    private List<Creature> creatures = new ArrayList<Creature>();
    private List<Trap> traps = new ArrayList<Trap>();
    private List<Item> items = new ArrayList<Item>();
    private List<Door> doors = new ArrayList<Door>();

    private Messages messages = new Messages();

    private Random rand = StaticRandom.getRandom();


    GlobalData globalData = new GlobalData();
    LevelData levelData = new LevelData();
    PlayerData playerData = new PlayerData();

    private long previousTime;

    private int gameType;
    private int currentDungeonLevel;
    private int startLevel;
    private int maxDungeonLevel;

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

    private String npcLordMariusGaen;
    private String npcLadyEvangelin;
    private String npcThorgrim;

    private Player player;

}
