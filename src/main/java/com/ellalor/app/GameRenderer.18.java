package com.ellalor.app;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer that builds and tears down dungeon levels; the method here must run on the GL thread
 * because it uploads textures through the passed GL10 handle.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
    private Context context;

    private boolean IS_DEMO_BUILD;

    MediaPlayer mediaPlayer;
    private boolean isMusicPlaying;

    private boolean speechCavernScoutAlert;
    private boolean speechCavernGrimloc;
    private boolean speechCavernCaveinInfo;
    private boolean speechZeboCavern;

    private String npcZebo;

    private int SKIN_CREATURE_GOBLIN = -1;
    private int SKIN_CREATURE_HOBGOBLIN = -1;
    private int SKIN_CREATURE_ORC = -1;
    private int SKIN_CREATURE_WORG = -1;
    private int SKIN_CREATURE_ZOMBIE = -1;
    private int SKIN_MERCHANT_ZEBO = -1;

    private DungeonMap dungeonMap;
    private List<Integer> mapImages = new ArrayList<Integer>();
    private List<Integer> propImages = new ArrayList<Integer>();
    private List<Integer> doorImages = new ArrayList<Integer>();

    private MD2Model creatureModelGoblin = null;
    private MD2Model creatureModelHobgoblin = null;
    private MD2Model creatureModelOrc = null;
    private MD2Model creatureModelWorg = null;
    private MD2Model creatureModelZombie = null;

    private MD2Model merchantModelZebo = null;

    private List<Creature> creatures = new ArrayList<Creature>();
    private List<Trap> traps = new ArrayList<Trap>();
    private List<Merchant> merchants = new ArrayList<Merchant>();
    private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<NonPlayingCharacter>();
    private List<Item> items = new ArrayList<Item>();
    private List<Prop> props = new ArrayList<Prop>();
    private List<Prop> columns = new ArrayList<Prop>();
    private List<Door> doors = new ArrayList<Door>();

    private Dialog dialog;
    private Random rand = StaticRandom.getRandom();

    private boolean isGrimlocDead;
    private String npcGrimlocBlackfist;

    DungeonSounds sounds;

    /**
     * Builds the cavern boss level: tile, prop and door textures, sounds, creature and merchant
     * models, fixed spawns, random props and doors, dialog triggers and looping music. Everything
     * level-local is cleared first, so calling it again rebuilds the level rather than adding to
     * it.
     */
    private void generateCavernBoss(GL10 gl, int mapSize, int level) {

        mapImages.clear();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The inScaled field is set by reflection so the code still runs where
        // BitmapFactory.Options lacks it; any failure is swallowed and decoding falls back to the
        // platform's default scaling.
        try {
            // disable image resizing, where the platform supports it
            options.getClass().getField("inScaled").setBoolean(options, false);
        } catch (Throwable e) {}

        mapImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_stairs_up, options), true));
        // Each tile is registered right after its texture is added, so mapImages.get(n) reads the
        // entry just appended; reordering these pairs changes which texture each wall, floor or
        // ceiling slot receives.
        dungeonMap.addWallTile(mapImages.get(0));
        mapImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_stairs_down, options), true));
        dungeonMap.addWallTile(mapImages.get(1));
        mapImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_wall, options), true));
        dungeonMap.addWallTile(mapImages.get(2));
        mapImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_wall2, options), true));
        dungeonMap.addWallTile(mapImages.get(3));
        mapImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_wall3, options), true));
        dungeonMap.addWallTile(mapImages.get(4));
        mapImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_floor, options), true));
        dungeonMap.addFloorTile(mapImages.get(5));
        mapImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_ceiling, options), true));
        dungeonMap.addCeilingTile(mapImages.get(6));

        // Runs only after all wall, floor and ceiling tiles are registered, since the map is
        // generated from them.
        dungeonMap.generateCavernBoss();

        propImages.clear();
        propImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_rock1, options)));
        propImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_rock2, options)));
        propImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom1, options)));
        propImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom2, options)));
        propImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom3, options)));
        propImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom4, options)));
        propImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_stalagmite, options)));

        doorImages.clear();
        doorImages.add(loadTextureFromBitmap(gl,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_door, options)));

        // The pool is cleared and sized to five before loading; the five explicit loads below
        // match that allocation, so adding a sound means raising the count too.
        sounds.clear();
        sounds.allocate(5);
        sounds.loadDungeonSounds(context);
        sounds.load(context, 2);
        sounds.load(context, 3);
        sounds.load(context, 14);
        sounds.load(context, 7);
        sounds.load(context, 16);

        // Skins and models are cached across levels: a negative id or a null model means not yet
        // loaded, so repeated visits skip the decode and upload.
        if (SKIN_MERCHANT_ZEBO < 0) {
            SKIN_MERCHANT_ZEBO = loadTextureFromBitmap(gl,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.merchant_skin, options));
        }

        if (SKIN_CREATURE_GOBLIN < 0) {
            SKIN_CREATURE_GOBLIN =  loadTextureFromBitmap(gl,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.goblin_skin, options));
        }

        if (SKIN_CREATURE_HOBGOBLIN < 0) {
            SKIN_CREATURE_HOBGOBLIN =  loadTextureFromBitmap(gl,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.hobgoblin_skin, options));
        }

        if (SKIN_CREATURE_WORG < 0) {
            SKIN_CREATURE_WORG =  loadTextureFromBitmap(gl,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.worg_skin, options));
        }

        if (SKIN_CREATURE_ORC < 0) {
            SKIN_CREATURE_ORC =  loadTextureFromBitmap(gl,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.orc_skin, options));
        }

        if (SKIN_CREATURE_ZOMBIE < 0) {
            SKIN_CREATURE_ZOMBIE =  loadTextureFromBitmap(gl,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie_skin, options));
        }

        // Called before the null checks below, so any model it releases is reloaded here while the
        // cached ones are reused.
        unloadModelsForCavern();

        // load 3D resources
        if (merchantModelZebo == null) {
            merchantModelZebo = new MD2Model();
            merchantModelZebo.load(this.context.getResources().openRawResource(R.raw.merchant_model));
        }

        if (creatureModelGoblin == null) {
            creatureModelGoblin = new MD2Model();
            creatureModelGoblin.load(this.context.getResources().openRawResource(R.raw.goblin_model));
        }

        if (creatureModelHobgoblin == null) {
            creatureModelHobgoblin = new MD2Model();
            creatureModelHobgoblin.load(this.context.getResources().openRawResource(R.raw.hobgoblin_model));
        }

        if (creatureModelWorg == null) {
            creatureModelWorg = new MD2Model();
            creatureModelWorg.load(this.context.getResources().openRawResource(R.raw.worg_model));
        }

        if (creatureModelOrc == null) {
            creatureModelOrc = new MD2Model();
            creatureModelOrc.load(this.context.getResources().openRawResource(R.raw.orc_model));
        }

        if (creatureModelZombie == null) {
            creatureModelZombie = new MD2Model();
            creatureModelZombie.load(this.context.getResources().openRawResource(R.raw.zombie_model));
        }

        creatures.clear();

        // The boss spawns only while alive, so returning to the level after the kill leaves it
        // out. It uses type 7 at five levels above the rest with four times the hit points; at
        // level 3 that is a level 8 creature.
        if (!isGrimlocDead) {
            Creature boss = createCreatureAt(7, level + 5, 14, 8);
            boss.setHitpoints(boss.getHitpoints() * 4);
            boss.setName(npcGrimlocBlackfist);
            boss.setIsBoss(true);
            creatures.add(boss);
        }

        creatures.add(createCreatureAt(4, level, 13, 6));
        creatures.add(createCreatureAt(4, level, 11, 7));
        creatures.add(createCreatureAt(4, level, 13, 8));
        creatures.add(createCreatureAt(4, level, 16, 9));
        creatures.add(createCreatureAt(4, level, 13, 10));
        creatures.add(createCreatureAt(4, level, 24, 13));
        creatures.add(createCreatureAt(4, level, 18, 14));
        creatures.add(createCreatureAt(4, level, 19, 19));
        creatures.add(createCreatureAt(4, level, 22, 21));

        creatures.add(createCreatureAt(3, level, 15, 6));
        creatures.add(createCreatureAt(3, level, 16, 7));
        creatures.add(createCreatureAt(3, level, 18, 8));
        creatures.add(createCreatureAt(3, level, 19, 9));
        creatures.add(createCreatureAt(3, level, 17, 10));
        creatures.add(createCreatureAt(3, level, 26, 4));
        creatures.add(createCreatureAt(3, level, 22, 12));
        creatures.add(createCreatureAt(3, level, 16, 13));
        creatures.add(createCreatureAt(3, level, 17, 19));
        creatures.add(createCreatureAt(3, level, 16, 23));

        creatures.add(createCreatureAt(10, level, 9, 7));
        creatures.add(createCreatureAt(10, level, 11, 8));
        creatures.add(createCreatureAt(10, level, 9, 9));
        creatures.add(createCreatureAt(10, level, 11, 10));
        creatures.add(createCreatureAt(10, level, 15, 11));
        creatures.add(createCreatureAt(10, level, 25, 5));
        creatures.add(createCreatureAt(10, level, 18, 17));
        creatures.add(createCreatureAt(10, level, 17, 21));
        creatures.add(createCreatureAt(10, level, 23, 22));

        creatures.add(createCreatureAt(12, level, 8, 15));
        creatures.add(createCreatureAt(12, level, 9, 17));

        // A single merchant stands at tile (2, 15); its map position is derived from the tile
        // through the dungeon map, the same as creatures and props.
        merchants.clear();
        Merchant merchant = Merchant.createMerchant(npcZebo, level);
        merchant.setPosition(2, 15);
        merchant.setModel(merchantModelZebo);
        merchant.setImage(SKIN_MERCHANT_ZEBO);
        merchant.setMapPosition(dungeonMap.getMapX(merchant.getX()), dungeonMap.getMapY(merchant.getY()));


            // Inventory slots are probed from 0 to 39; only occupied slots get an item texture,
            // and empty ones are skipped.
            for (int i = 0; i < 40; i++) {
                if (merchant.isInventoryItem(i)) {
                    Item item = merchant.getInventoryItem(i);
                    item.setImage(getItemTexture(item.getItemType()));

                }
            }
        merchants.add(merchant);

        items.clear();
        items.add(createItemAt(level, 4, 3));
        items.add(createItemAt(level, 12, 7));
        items.add(createItemAt(level, 19, 8));
        items.add(createItemAt(level, 10, 9));
        items.add(createItemAt(level, 16, 10));
        items.add(createItemAt(level, 17, 13));
        items.add(createItemAt(level, 19, 13));
        items.add(createItemAt(level, 19, 17));
        items.add(createItemAt(level, 19, 18));
        items.add(createItemAt(level, 22, 18));
        items.add(createItemAt(level, 24, 18));
        items.add(createItemAt(level, 16, 22));
        items.add(createItemAt(level, 22, 23));

        // ---------- generate props ----------
        List<Point> points = dungeonMap.getRandomLocations();
        // The count is capped at 40 or the number of random locations, whichever is smaller, so a
        // short location list gives fewer props instead of an index error.
        int maxProps = 40;

        props.clear();

        for (int i = 0; i < maxProps && i < points.size(); i++) {
            Point p = points.get(i);
            int index = rand.nextInt(propImages.size());

            Prop prop = new Prop();
            prop.setImage(propImages.get(index));
            prop.setPosition(p.x,p.y);
            // Jitter of up to 1.75 map units each way on both axes keeps props from lining up on
            // tile centres; rand.nextFloat() * 3.5f - 1.75f spans -1.75 to just under 1.75.
            prop.setMapPosition(
                    dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f,
                    dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);

            props.add(prop);
        }

        // ---------- generate doors ----------
        List<Point> dpoints = dungeonMap.getDoorLocationsNS();
        int maxDoors = 100;

        doors.clear();

        for (int i = 0; i < maxDoors && i < dpoints.size(); i++) {
            Point p = dpoints.get(i);

            Door door = Door.createDoor(0);
            // Only one door texture is loaded, so this always picks index 0; the random pick lets
            // more textures be added without changing the loop.
            int index = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(index));
            door.setPosition(p.x, p.y);
            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            float floor = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            // Doors are five units tall measured from the floor height at the door's own map
            // position, so they follow uneven cavern floors.
            float ceiling = 5f + floor;

            // Every fourth door by index (0, 4, 8, …) gets property value 5 and the rest get 1.
            // The index restarts for the east-west list, so its first door is also a 5.
            if (i % 4 == 0) {
                door.setDoorProperties(floor, ceiling, 5);
            } else {
                door.setDoorProperties(floor, ceiling, 1);
            }

            doors.add(door);
        }

        // --------------------
        List<Point> dpoints2 = dungeonMap.getDoorLocationsEW();
        // East-west doors use type 1 and north-south doors type 0; each direction is capped at
        // maxDoors separately, so up to 200 doors in total.
        for (int i = 0; i < maxDoors && i < dpoints2.size(); i++) {
            Point p = dpoints2.get(i);

            Door door = Door.createDoor(1);
            int index = rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(index));
            door.setPosition(p.x,p.y);
            door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
            float floor = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            float ceiling = 5f + floor;

            if (i % 4 == 0) {
                door.setDoorProperties(floor, ceiling, 5);
            } else {
                door.setDoorProperties(floor, ceiling, 1);
            }

            doors.add(door);
        }

        dialog = new Dialog();
        List<String> introScoutAlert = new ArrayList<String>();
        List<String> introGrimloc = new ArrayList<String>();
        List<String> introCaveinInfo = new ArrayList<String>();
        List<String> introZeboCavern = new ArrayList<String>();
        List<String> introExit = new ArrayList<String>();

        introScoutAlert.add(sexChange(context.getString(R.string.scout_alert_1)));
        introScoutAlert.add(sexChange(context.getString(R.string.scout_alert_2)));
        introGrimloc.add(sexChange(context.getString(R.string.grimloc_1)));
        introGrimloc.add(sexChange(context.getString(R.string.grimloc_2)));
        introCaveinInfo.add(sexChange(context.getString(R.string.cavern_info_1)));
        introZeboCavern.add(sexChange(context.getString(R.string.zebo_cavern_1)));
        introZeboCavern.add(sexChange(context.getString(R.string.zebo_cavern_2)));
        introZeboCavern.add(sexChange(context.getString(R.string.zebo_cavern_3)));

        // Demo builds replace the exit text after the boss with the demo ending lines; either way
        // the exit speech is added below.
        if (IS_DEMO_BUILD) {
            introExit.add(context.getString(R.string.demo_exit_1));
            introExit.add(context.getString(R.string.demo_exit_2));
        }
        else {
            introExit.add(context.getString(R.string.grimloc_exit_1));
            introExit.add(context.getString(R.string.grimloc_exit_2));
        }

        // Each optional speech is added only while its flag is set, so lines already heard are not
        // placed again when the level is rebuilt.
        if (speechCavernScoutAlert) {
            dialog.addSpeech(2, 24, 5, Direction.WEST, introScoutAlert);
        }

        if (speechCavernGrimloc) {
            dialog.addSpeech(3, 19, 6, Direction.SOUTH, introGrimloc);
        }

        if (speechCavernCaveinInfo) {
            dialog.addSpeech(4, 14, 23, Direction.SOUTH, introCaveinInfo);
        }

        if (speechZeboCavern) {
            dialog.addSpeech(6, 2, 16, Direction.NORTH, introZeboCavern);
        }

        // The exit speech is always placed and then switched off at once at the same tile, so it
        // stays silent until something turns it back on.
        dialog.addSpeech(5, 2, 11, Direction.NORTH, introExit);
        dialog.deactivateSpeechAt(2, 11);

        columns.clear();
        nonPlayingCharacters.clear();

        // The fresh random locations are fetched but no traps, columns or characters are placed on
        // this level; those lists are only emptied.
        points = dungeonMap.getRandomLocations();

        traps.clear();

        // Any playing track is stopped before the reference is replaced with the cavern theme; the
        // new player loops and starts only if music is enabled.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }

        mediaPlayer = MediaPlayer.create(context, R.raw.dccavern);
        mediaPlayer.setLooping(true);
        if (isMusicPlaying) {
            mediaPlayer.start();
        }
    }
}
