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

public class GameRenderer implements GLSurfaceView.Renderer {
    private Dialog dialog;

    private DungeonMap dungeonMap;

    private List<Integer> mapImages = new ArrayList<Integer>();
    private List<Integer> propImages = new ArrayList<Integer>();
    private List<Integer> doorImages = new ArrayList<Integer>();

    private int SKIN_CREATURE_CELL = -1;
    private int SKIN_CREATURE_EYE = -1;
    private int SKIN_CREATURE_PARASITE = -1;

    private MD2Model creatureModelCell = null;
    private MD2Model creatureModelEye = null;
    private MD2Model creatureModelParasite = null;

    private MD2Model merchantModelZebo = null;

    private int IMAGE_PROP_FLESH_PILLAR = -1;

    private List<Creature> creatures = new ArrayList<Creature>();
    private List<Trap> traps = new ArrayList<Trap>();
    private List<Merchant> merchants = new ArrayList<Merchant>();
    private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<NonPlayingCharacter>();
    private List<Item> items = new ArrayList<Item>();
    private List<Prop> props = new ArrayList<Prop>();
    private List<Prop> columns = new ArrayList<Prop>();
    private List<Door> doors = new ArrayList<Door>();

    private Random rand = StaticRandom.getRandom();

    private boolean isBloodClotDead;
    private boolean isMusicPlaying;

    DungeonSounds sounds;
    MediaPlayer mediaPlayer;

    private String npcBloodClot;
    private Context context;

    /*
     * Builds the creature-heart level: loads textures, models and sounds, then
     * places creatures, items, props, doors and columns on the map and starts
     * the level's background music.
     */
    private void generateCreatureHeart(GL10 gl10, int itemLevel, int creatureLevel) {
        mapImages.clear();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        try {
            // inScaled is not available on every platform version, so it is set reflectively
            Field f = opts.getClass().getField("inScaled");
            f.setBoolean(opts, false);
        } catch (Throwable th) {
        }
        Bitmap doorwayBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_entrance, opts);
        mapImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, doorwayBitmap, true)));
        // Wall tiles are registered in the order they are loaded, and the doorway image is
        // registered twice, at indices 0 and 1; the map generated below reads these positions, so
        // reordering the adds changes which texture each wall uses.
        dungeonMap.addWallTile(mapImages.get(0).intValue());
        mapImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_entrance, opts), true)));
        dungeonMap.addWallTile(mapImages.get(1).intValue());
        mapImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_wall1, opts), true)));
        dungeonMap.addWallTile(mapImages.get(2).intValue());
        mapImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_wall2, opts), true)));
        dungeonMap.addWallTile(mapImages.get(3).intValue());
        mapImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_wall3, opts), true)));
        dungeonMap.addWallTile(mapImages.get(4).intValue());
        mapImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_wall4, opts), true)));
        dungeonMap.addWallTile(mapImages.get(5).intValue());
        mapImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_floor, opts), true)));
        dungeonMap.addFloorTile(mapImages.get(6).intValue());
        mapImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_ceiling, opts), true)));
        dungeonMap.addCeilingTile(mapImages.get(7).intValue());
        // The map can be generated only after its wall, floor and ceiling tiles are registered,
        // and the door, prop and column locations below come from this generated layout.
        dungeonMap.generateCreatureHeart();
        propImages.clear();
        propImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_eyes, opts))));
        propImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_growth1, opts))));
        propImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_growth2, opts))));
        propImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_remains, opts))));
        doorImages.clear();
        doorImages.add(Integer.valueOf(loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_door, opts))));
        // The sound set is cleared and reallocated before the level's sounds are loaded, so sounds
        // from the previous level don't carry over.
        this.sounds.clear();
        this.sounds.allocate(3);
        this.sounds.loadDungeonSounds(this.context);
        this.sounds.load(this.context, 42);
        this.sounds.load(this.context, 44);
        this.sounds.load(this.context, 47);
        // Skin textures and the pillar image are loaded only while the field still holds -1, so
        // they are kept across calls instead of being uploaded again each time this level is
        // built.
        if (this.SKIN_CREATURE_CELL < 0) {
            this.SKIN_CREATURE_CELL = loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cell_skin, opts));
        }
        if (this.SKIN_CREATURE_EYE < 0) {
            this.SKIN_CREATURE_EYE = loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.eye_skin, opts));
        }
        if (this.SKIN_CREATURE_PARASITE < 0) {
            this.SKIN_CREATURE_PARASITE = loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.wurm_skin, opts));
        }
        if (this.IMAGE_PROP_FLESH_PILLAR < 0) {
            this.IMAGE_PROP_FLESH_PILLAR = loadTextureFromBitmap(gl10, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.prop_fleshpillar, opts));
        }
        // Models for the creep level are released before the models for this level are loaded;
        // models already loaded stay as they are because of the null checks.
        unloadModelsForCreatureCreep();
        if (this.merchantModelZebo == null) {
            this.merchantModelZebo = new MD2Model();
            this.merchantModelZebo.load(this.context.getResources().openRawResource(R.raw.merchant_model));
        }
        if (this.creatureModelCell == null) {
            this.creatureModelCell = new MD2Model();
            this.creatureModelCell.load(this.context.getResources().openRawResource(R.raw.cell_model));
        }
        if (this.creatureModelEye == null) {
            this.creatureModelEye = new MD2Model();
            this.creatureModelEye.load(this.context.getResources().openRawResource(R.raw.eye_model));
        }
        if (this.creatureModelParasite == null) {
            this.creatureModelParasite = new MD2Model();
            this.creatureModelParasite.load(this.context.getResources().openRawResource(R.raw.wurm_model));
        }
        this.creatures.clear();
        // The boss is added only while it has not been killed, so rebuilding the level after its
        // death leaves it out. It is four levels above the rest and has four times the hitpoints
        // it is created with.
        if (!this.isBloodClotDead) {
            Creature creature = createCreatureAt(24, creatureLevel + 4, 16, 11);
            creature.setHitpoints(creature.getHitpoints() * 4);
            creature.setName(this.npcBloodClot);
            creature.setIsBoss(true);
            this.creatures.add(creature);
        }
        // Spawn positions are fixed tile coordinates that match the layout from
        // generateCreatureHeart(); the first argument, one of 24, 26 or 29, is passed to
        // createCreatureAt unchanged.
        this.creatures.add(createCreatureAt(24, creatureLevel, 12, 12));
        this.creatures.add(createCreatureAt(26, creatureLevel, 11, 14));
        this.creatures.add(createCreatureAt(29, creatureLevel, 9, 14));
        this.creatures.add(createCreatureAt(24, creatureLevel, 14, 18));
        this.creatures.add(createCreatureAt(26, creatureLevel, 12, 19));
        this.creatures.add(createCreatureAt(29, creatureLevel, 14, 20));
        this.creatures.add(createCreatureAt(24, creatureLevel, 16, 21));
        this.creatures.add(createCreatureAt(26, creatureLevel, 16, 23));
        this.creatures.add(createCreatureAt(29, creatureLevel, 18, 23));
        this.creatures.add(createCreatureAt(24, creatureLevel, 20, 17));
        this.creatures.add(createCreatureAt(26, creatureLevel, 19, 15));
        this.creatures.add(createCreatureAt(29, creatureLevel, 21, 15));
        this.creatures.add(createCreatureAt(24, creatureLevel, 18, 10));
        this.creatures.add(createCreatureAt(26, creatureLevel, 20, 11));
        this.merchants.clear();
        this.items.clear();
        this.items.add(createItemAt(creatureLevel, 17, 5));
        this.items.add(createItemAt(creatureLevel, 18, 5));
        this.items.add(createItemAt(creatureLevel, 21, 5));
        this.items.add(createItemAt(creatureLevel, 21, 6));
        List<Point> locationsForProps = this.dungeonMap.getRandomLocations();
        this.props.clear();
        // At most ten props are placed; if the map returns fewer random locations, only those are
        // used.
        for (int index = 0; index < 10 && index < locationsForProps.size(); index++) {
            Point propLocation = locationsForProps.get(index);
            // The index is drawn from the full list of prop images, so each prop gets one of the
            // four textures loaded above; an empty list would make nextInt throw.
            int imageListIndex = this.rand.nextInt(propImages.size());
            Prop prop = new Prop();
            prop.setImage(propImages.get(imageListIndex).intValue());
            prop.setPosition(propLocation.x, propLocation.y);
            // Each prop is jittered by up to 1.75 map units either way around its tile's map
            // position, so props on a tile don't sit dead centre; nextFloat() * 3.5 - 1.75 spans
            // -1.75 to just under 1.75.
            prop.setMapPosition(
            			this.dungeonMap.getMapX(prop.getX()) + (this.rand.nextFloat() * 3.5f) - 1.75f,
            			this.dungeonMap.getMapY(prop.getY()) + (this.rand.nextFloat() * 3.5f) - 1.75f
            			);
            this.props.add(prop);
        }
        List<Point> locationsForNS_Doors = this.dungeonMap.getDoorLocationsNS();
        this.doors.clear();
        // North-south and east-west doors are each capped at 100. Every fourth door in each list,
        // at index 0, 4, 8 and so on, gets the value 5 instead of 1 as its last property.
        for (int index = 0; index < 100 && index < locationsForNS_Doors.size(); index++) {
            Point doorLocation = locationsForNS_Doors.get(index);
            Door door = Door.createDoor(0);
            int imageListIndex = this.rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(imageListIndex).intValue());
            door.setPosition(doorLocation.x, doorLocation.y);
            door.setMapPosition(this.dungeonMap.getMapX(door.getX()), this.dungeonMap.getMapY(door.getY()));
            float doorFloorHeight = this.dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            // Doors are 5 units tall and measured from the floor height at their own map position,
            // so they follow uneven floors.
            float doorCeilingHeight = 5.0f + doorFloorHeight;
            if (index % 4 == 0) {
                door.setDoorProperties(doorFloorHeight, doorCeilingHeight, 5);
            } else {
                door.setDoorProperties(doorFloorHeight, doorCeilingHeight, 1);
            }
            this.doors.add(door);
        }
        List<Point> locationsForEW_Doors = this.dungeonMap.getDoorLocationsEW();
        for (int index = 0; index < 100 && index < locationsForEW_Doors.size(); index++) {
            Point doorLocation = locationsForEW_Doors.get(index);
            // East-west doors are added to the same list as the north-south ones, which is why the
            // list is cleared only once before the first loop.
            Door door = Door.createDoor(1);
            int imageListIndex = this.rand.nextInt(doorImages.size());
            door.setImage(doorImages.get(imageListIndex).intValue());
            door.setPosition(doorLocation.x, doorLocation.y);
            door.setMapPosition(this.dungeonMap.getMapX(door.getX()), this.dungeonMap.getMapY(door.getY()));
            float doorFloorHeight = this.dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
            float doorCeilingHeight = 5.0f + doorFloorHeight;
            if (index % 4 == 0) {
                door.setDoorProperties(doorFloorHeight, doorCeilingHeight, 5);
            } else {
                door.setDoorProperties(doorFloorHeight, doorCeilingHeight, 1);
            }
            this.doors.add(door);
        }
        this.dialog = new Dialog();
        this.columns.clear();
        List<Point> columnLocations = this.dungeonMap.getRandomColumnLocations();
        // Only the first half of the column locations is used, and only every fourth of those, so
        // 40 locations give indices 0, 4, 8, 12 and 16, which is five flesh pillars.
        for (int index = 0; index < columnLocations.size() / 2; index += 4) {
            Point colLoc = columnLocations.get(index);
            Prop prop = new Prop();
            prop.setImage(this.IMAGE_PROP_FLESH_PILLAR);
            prop.setPosition(colLoc.x, colLoc.y);
            // Pillars are shifted 3.5 units back on both axes from the tile's map position, with
            // no random jitter, unlike the props.
            prop.setMapPosition(this.dungeonMap.getMapX(prop.getX()) - 3.5f, this.dungeonMap.getMapY(prop.getY()) - 3.5f);
            this.columns.add(prop);
        }
        this.nonPlayingCharacters.clear();
        // The return value is discarded; only the call to the map happens here.
        this.dungeonMap.getRandomLocations();
        this.traps.clear();
        // Any track that is still playing is paused and stopped before a new player is created, so
        // two level tracks never overlap.
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.mediaPlayer.stop();
        }
        this.mediaPlayer = MediaPlayer.create(this.context, R.raw.dcbowels);
        // The level track loops until replaced, and it starts only when music is enabled;
        // otherwise the player is prepared but stays silent.
        this.mediaPlayer.setLooping(true);
        if (this.isMusicPlaying) {
            this.mediaPlayer.start();
        }
    }
}
