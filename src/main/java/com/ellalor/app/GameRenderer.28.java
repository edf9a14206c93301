package com.ellalor.app;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {
    private DungeonMap dungeonMap;
    private Dialog dialog;
    private List<Integer> mapImages = new ArrayList<Integer>();
    private List<Integer> propImages = new ArrayList<Integer>();
    private List<Integer> doorImages = new ArrayList<Integer>();
    private int SKIN_CREATURE_GOBLIN = -1; // no image
    private int SKIN_CREATURE_HOBGOBLIN = -1; // no image
    private int SKIN_CREATURE_ORC = -1; // no image
    private int SKIN_CREATURE_SKELETON = -1; // no image
    private int SKIN_CREATURE_WORG = -1; // no image
    private int SKIN_CREATURE_ZOMBIE = -1; // no image
    private MD2Model creatureModelGoblin = null; // no model
    private MD2Model creatureModelHobgoblin = null; // no model
    private MD2Model creatureModelOrc = null; // no model
    private MD2Model creatureModelSkeleton = null; // no model
    private MD2Model creatureModelWorg = null; // no model
    private MD2Model creatureModelZombie = null; // no model
    private int IMAGE_PROP_COLUMN = -1; // no image
    private List<Creature> creatures = new ArrayList<Creature>();
    private List<Trap> traps = new ArrayList<Trap>();
    private List<Merchant> merchants = new ArrayList<Merchant>();
    private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<NonPlayingCharacter>();
    private List<Item> items = new ArrayList<Item>();
    private List<Prop> props = new ArrayList<Prop>();
    private List<Prop> columns = new ArrayList<Prop>();
    private List<Door> doors = new ArrayList<Door>();

    private Random rand = StaticRandom.getRandom();

    private long currentDungeonSeed;

    private boolean isMusicPlaying;

    // sounds
    DungeonSounds sounds;
    MediaPlayer mediaPlayer;

    private Context context;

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
            Door door = Door.createDoor(0);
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
                door.setDoorProperties(openZPlacement, closedZPlacement, 5);
            } else {
                door.setDoorProperties(openZPlacement, closedZPlacement, 1);
            }
            doors.add(door);
        }
        doorPoints = dungeonMap.getDoorLocationsEW();
        for (int i=0; i < 100 && i < doorPoints.size(); i++) {
            Point doorPoint = doorPoints.get(i);
            // Type 1 is used for east-west doors, against type 0 for north-south doors.
            Door door = Door.createDoor(1);
            int imageIndex = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(imageIndex));
            door.setPosition(doorPoint.x, doorPoint.y);
            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            float openZPlacement = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            float closedZPlacement = 5.0f + openZPlacement;
            // every fourth door gets different properties
            if (i % 4 == 0) {
                door.setDoorProperties(openZPlacement, closedZPlacement, 5);
            } else {
                door.setDoorProperties(openZPlacement, closedZPlacement, 1);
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
}
