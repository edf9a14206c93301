package com.ellalor.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer that builds a cavern level: loads tile, prop, door and creature textures, generates the
 * map, then fills it with creatures, items, props, doors, journal pages, traps and looping music.
 * Every list here is cleared and refilled on each generation, so nothing from a previous level
 * carries over.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
    
    private DungeonMap dungeonMap;
    private List<Integer> mapImages = new ArrayList<Integer>();
    private List<Integer> propImages = new ArrayList<Integer>();
    private List<Integer> doorImages = new ArrayList<Integer>();
    private Dialog dialog;
    
    private List<Creature> creatures = new ArrayList<Creature>();
    private List<Trap> traps = new ArrayList<Trap>();
    private List<Merchant> merchants = new ArrayList<Merchant>();
    private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<NonPlayingCharacter>();
    
    private Random rand = StaticRandom.getRandom();
    
    DungeonSounds sounds;
    MediaPlayer mediaPlayer;
    private boolean isMusicPlaying;
  
    private long currentDungeonSeed;

    private int SKIN_CREATURE_CAVE_SPIDER = -1;
    private int SKIN_CREATURE_FUNGAL_BALL = -1;
    private int SKIN_CREATURE_GIANT_RAT = -1;
    private int SKIN_CREATURE_GOBLIN = -1;
    private int SKIN_CREATURE_HOBGOBLIN = -1;
    private int SKIN_CREATURE_MUSHROOM_MAN = -1;
    private int SKIN_CREATURE_WORG = -1;
    
    private MD2Model creatureModelCaveSpider = null;
    private MD2Model creatureModelFungalBall = null;
    private MD2Model creatureModelGiantRat = null;
    private MD2Model creatureModelGoblin = null;
    private MD2Model creatureModelHobgoblin = null;
    private MD2Model creatureModelMushroomMan = null;
    private MD2Model creatureModelWorg = null;
    
    private List<Item> items = new ArrayList<Item>();
    private List<Prop> props = new ArrayList<Prop>();
    private List<Prop> columns = new ArrayList<Prop>();
    private List<Door> doors = new ArrayList<Door>();
    
    private Context context;
    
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
            Door door = Door.createDoor(0);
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
                door.setDoorProperties(minHeight, maxHeight, 5);
            } else {
                door.setDoorProperties(minHeight, maxHeight, 1);
            }
            this.doors.add(door);            
        }
        
        // add doors in the east and west direction
        List<Point> doorLocationsEW = this.dungeonMap.getDoorLocationsEW();
        for (int i = 0; i < nbrDoors && i < doorLocationsEW.size(); i++) {
            Point p = doorLocationsEW.get(i);
            Door door = Door.createDoor(1);
            int doorImage = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(doorImage));
            door.setPosition(p.x, p.y);
            door.setMapPosition(this.dungeonMap.getMapX(door.getX()), this.dungeonMap.getMapY(door.getY()));
            
            float minHeight = this.dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            float maxHeight = minHeight + 5.0f;
            if ((i % 4) == 0) {
                door.setDoorProperties(minHeight, maxHeight, 5);
            } else {
                door.setDoorProperties(minHeight, maxHeight, 1);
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
}
