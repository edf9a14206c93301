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
 * Renderer that builds and holds the crypt level: tile, prop and door textures, creature skins and
 * models, sounds, and every placed creature, item, prop, door, trap and journal page.
 */
public class GameRenderer implements GLSurfaceView.Renderer
{
    private DungeonMap                  dungeonMap;
    private List<Integer>               mapImages = new ArrayList<Integer>();

    private List<Integer>               propImages = new ArrayList<Integer>();

    private List<Integer>               doorImages = new ArrayList<Integer>();

    private int SKIN_CREATURE_CAVE_SPIDER = -1;
    private int SKIN_CREATURE_GIANT_RAT = -1;
    private int SKIN_CREATURE_SKELETON = -1;
    private int SKIN_CREATURE_UNDEAD_MAGE = -1;
    private int SKIN_CREATURE_WRAITH = -1;
    private int SKIN_CREATURE_ZOMBIE = -1;

    private MD2Model                    creatureModelCaveSpider = null;
    private MD2Model                    creatureModelGiantRat = null;
    private MD2Model                    creatureModelSkeleton = null;
    private MD2Model                    creatureModelUndeadMage = null;
    private MD2Model                    creatureModelWraith = null;
    private MD2Model                    creatureModelZombie = null;

    private int IMAGE_PROP_CANDLE2 = -1;

    private List<Creature>              creatures = new ArrayList<Creature>();
    private List<Trap>                  traps = new ArrayList<Trap>();
    private List<Merchant>              merchants = new ArrayList<Merchant>();
    private List<NonPlayingCharacter>   nonPlayingCharacters = new ArrayList<NonPlayingCharacter>();
    private List<Item>                  items = new ArrayList<Item>();
    private List<Prop>                  props = new ArrayList<Prop>();
    private List<Prop>                  columns = new ArrayList<Prop>();

    private List<Door>                  doors = new ArrayList<Door>();

    private Dialog                      dialog;

    private Random                      rand = StaticRandom.getRandom();

    private long                        currentDungeonSeed;

    private Context                     context;

    private boolean                     isMusicPlaying;

    DungeonSounds                       sounds;

    MediaPlayer mediaPlayer;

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

            Door door = Door.createDoor(0);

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
                door.setDoorProperties(floor, ceiling, 5);
            }
            else
            {
                door.setDoorProperties(floor, ceiling, 1);
            }
        }

        //  East/west doors
        List<Point> locations4 = dungeonMap.getDoorLocationsEW();

        // East/west doors go into the same doors list after the north/south ones, sharing its
        // limit of 100 per orientation.
        for (int i = 0; i < MAX_LOCATIONS && i < locations4.size(); ++i)
        {
            Point location = locations4.get(i);

            Door door = Door.createDoor(1);

            int nextImage = rand.nextInt(doorImages.size());

            door.setImage(doorImages.get(nextImage));
            door.setPosition(location.x, location.y);

            doors.add(door);

            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            float floor = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            float ceiling = floor + 5.0f;
            if (i % 4 == 0)
            {
                door.setDoorProperties(floor, ceiling, 5);
            }
            else
            {
                door.setDoorProperties(floor, ceiling, 1);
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

}
