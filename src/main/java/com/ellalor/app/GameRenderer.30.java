package com.ellalor.app;

import android.content.Context;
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

    // variables

    private Dialog dialog;
    private DungeonMap dungeonMap;
    private List<Integer> mapImages = new ArrayList<Integer>();
    private List<Integer> propImages = new ArrayList<Integer>();
    private List<Integer> doorImages = new ArrayList<Integer>();

    private int SKIN_CREATURE_CENTAUR = -1;
    private int SKIN_CREATURE_CYCLOPS = -1;
    private int SKIN_CREATURE_HYDRA = -1;
    private int SKIN_CREATURE_GORGON = -1;
    private int SKIN_CREATURE_MINOTAUR = -1;
    private int SKIN_CREATURE_PHOENIX = -1;

    private MD2Model creatureModelCentaur = null;
    private MD2Model creatureModelCyclops = null;
    private MD2Model creatureModelHydra = null;
    private MD2Model creatureModelGorgon = null;
    private MD2Model creatureModelMinotaur = null;
    private MD2Model creatureModelPhoenix = null;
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
    DungeonSounds sounds;
    MediaPlayer mediaPlayer;
    private Context context;

    private void generateTeleportMaze(GL10 gl, int level, int levelInc) {
        mapImages.clear();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off inScaled stops BitmapFactory from rescaling to the screen density, so
        // textures keep their pixel size. If the field is missing or inaccessible, the failure is
        // ignored and the default scaling applies.
        try {
            Field field = options.getClass().getField("inScaled");
            field.setBoolean(options, false);
        } catch (Throwable ignored) {}
        // The order of the adds matters: each tile is registered with mapImages.get(n) right after
        // its add, so n must equal the index just appended. That gives stairs at 0 and 1, walls at
        // 2 to 6, floor at 7 and ceiling at 8. mapImages is cleared first so these indices start
        // at 0.
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_stairs_up, options), true));
        dungeonMap.addWallTile(mapImages.get(0));
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_stairs_down, options), true));
        dungeonMap.addWallTile(mapImages.get(1));
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_wall2, options), true));
        dungeonMap.addWallTile(mapImages.get(2));            // add the wall tiles
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_wall1, options), true));
        dungeonMap.addWallTile(mapImages.get(3));            // add the wall tiles
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_wall3, options), true));
        dungeonMap.addWallTile(mapImages.get(4));            // add the wall tiles
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_wall4, options), true));
        dungeonMap.addWallTile(mapImages.get(5));            // add the wall tiles
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_wall5, options), true));
        dungeonMap.addWallTile(mapImages.get(6));            // add the wall tiles
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_floor, options), true));
        dungeonMap.addFloorTile(mapImages.get(7));
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.godrealm_ceiling, options), true));
        dungeonMap.addCeilingTile(mapImages.get(8));
        loadGodRealmSkyboxTextures(gl);
        // The maze is generated after all tiles are registered, and before any getRandomLocations
        // call below.
        dungeonMap.generateTeleportMaze();

        propImages.clear();
        doorImages.clear();
        // Sounds are cleared before allocating, so sounds from the previous level do not stay
        // loaded.
        sounds.clear();
        sounds.allocate(6);
        sounds.loadDungeonSounds(context);
        sounds.load(context, 31);
        sounds.load(context, 32);
        sounds.load(context, 33);
        sounds.load(context, 34);
        sounds.load(context, 35);
        sounds.load(context, 36);

        // create random creatures
        List<Point> creatureLocations = dungeonMap.getRandomLocations();
        creatures.clear();
        // Weighted pick list for regular creatures. 13 and 16 appear twice, so each has a 2 in 8
        // chance, and 14, 15, 17 and 18 have 1 in 8 each.
        List<Integer> centaur = new ArrayList<Integer>();
        centaur.add(13);
        centaur.add(13);
        centaur.add(14);
        centaur.add(16);
        centaur.add(16);
        centaur.add(15);
        centaur.add(17);
        centaur.add(18);
        // A skin id below 0 means not yet loaded. Skins are loaded once and kept across later
        // calls.
        if (SKIN_CREATURE_CENTAUR < 0)
            SKIN_CREATURE_CENTAUR = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.centaur_skin, options));
        if (SKIN_CREATURE_CYCLOPS < 0)
            SKIN_CREATURE_CYCLOPS = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cyclops_skin, options));
        if (SKIN_CREATURE_GORGON < 0)
            SKIN_CREATURE_GORGON = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.medusa_skin, options));
        if (SKIN_CREATURE_HYDRA < 0)
            SKIN_CREATURE_HYDRA = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.hydra_skin, options));
        if (SKIN_CREATURE_MINOTAUR < 0)
            SKIN_CREATURE_MINOTAUR = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.minotaur_skin, options));
        if (SKIN_CREATURE_PHOENIX < 0)
            SKIN_CREATURE_PHOENIX = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.phoenix_skin, options));
        unloadModelsForGodRealm();
        // Models are created and loaded only when their field is null.
        if (creatureModelCentaur == null) {
            creatureModelCentaur = new MD2Model();
            creatureModelCentaur.load(this.context.getResources().openRawResource(R.raw.centaur_model));
        }
        if (creatureModelCyclops == null) {
            creatureModelCyclops = new MD2Model();
            creatureModelCyclops.load(this.context.getResources().openRawResource(R.raw.cyclops_model));
        }
        if (creatureModelGorgon == null) {
            creatureModelGorgon = new MD2Model();
            creatureModelGorgon.load(this.context.getResources().openRawResource(R.raw.medusa_model));
        }
        if (creatureModelHydra == null) {
            creatureModelHydra = new MD2Model();
            creatureModelHydra.load(this.context.getResources().openRawResource(R.raw.hydra_model));
        }
        if (creatureModelMinotaur == null) {
            creatureModelMinotaur = new MD2Model();
            creatureModelMinotaur.load(this.context.getResources().openRawResource(R.raw.minotaur_model));
        }
        if (creatureModelPhoenix == null) {
            creatureModelPhoenix = new MD2Model();
            creatureModelPhoenix.load(this.context.getResources().openRawResource(R.raw.phoenix_model));
        }
        int maxCreatures = 50;
        // Each location skipped for the entrance, exit or a portal raises the limit by one, so up
        // to 50 creatures are still placed as long as locations remain. The final value also marks
        // where the boss search starts.
        for (int i = 0; i < maxCreatures && i < creatureLocations.size(); i++) {
            Point creatureLocation = creatureLocations.get(i);
            // Creatures are never placed on the entrance, the exit or a portal.
            if ((creatureLocation.x == dungeonMap.getEntranceX() && creatureLocation.y == dungeonMap.getEntranceY()) ||
                    (creatureLocation.x == dungeonMap.getExitX() && creatureLocation.y == dungeonMap.getExitY()) ||
                    dungeonMap.isPortal(creatureLocation.x, creatureLocation.y)) {
                maxCreatures++;
                continue;
            }
            // The type is drawn uniformly from the weighted list above, so duplicated entries
            // appear more often.
            Creature creature = Creature.createCreature(centaur.get(rand.nextInt(centaur.size())), levelInc);
            // The skin and model are looked up by the creature's type, so every type in the pick
            // list needs a matching skin and model loaded above.
            creature.setImage(getCreatureSkin(creature.getCreatureType()));
            creature.setModel(getCreatureModel(creature.getCreatureType()));
            creature.setPosition(creatureLocation.x, creatureLocation.y);
            // The stored position is the location as given. The map position is converted through
            // dungeonMap.
            creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
            creatures.add(creature);
        }
        // place the boss of this level at the first free location after the regular creatures
        while (maxCreatures < creatureLocations.size()) {
            Point creatureLocation = creatureLocations.get(maxCreatures);
            if ((creatureLocation.x == dungeonMap.getEntranceX() && creatureLocation.y == dungeonMap.getEntranceY()) ||
                    (creatureLocation.x == dungeonMap.getExitX() && creatureLocation.y == dungeonMap.getExitY()) ||
                    dungeonMap.isPortal(creatureLocation.x, creatureLocation.y)) {
                maxCreatures++;
                continue;
            }
            if (level == 16) {
                // The seed picks one of two bosses per level. A last decimal digit of 5 to 9
                // selects the first branch. 0 to 4, or any negative seed (Java's % keeps the
                // sign), selects the second.
                if ((currentDungeonSeed % 10) > 4) {
                    // Bosses are created two steps above levelInc and then get doubled hitpoints.
                    // A base of 40 becomes 80.
                    Creature creature = Creature.createCreature(16, levelInc + 2);
                    creature.setImage(getCreatureSkin(creature.getCreatureType()));
                    creature.setModel(getCreatureModel(creature.getCreatureType()));
                    creature.setPosition(creatureLocation.x, creatureLocation.y);
                    creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
                    creature.setName("Scylla");
                    creature.setHitpoints(creature.getHitpoints() * 2);
                    creatures.add(creature);
                } else {
                    Creature creature = Creature.createCreature(15, levelInc + 2);
                    creature.setImage(getCreatureSkin(creature.getCreatureType()));
                    creature.setModel(getCreatureModel(creature.getCreatureType()));
                    creature.setPosition(creatureLocation.x, creatureLocation.y);
                    creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
                    creature.setName("Mother Hydra");
                    creature.setHitpoints(creature.getHitpoints() * 2);
                    creatures.add(creature);
                }
            } else if (level == 17) {
                if ((currentDungeonSeed % 10) > 4) {
                    Creature creature = Creature.createCreature(18, levelInc + 2);
                    creature.setImage(getCreatureSkin(creature.getCreatureType()));
                    creature.setModel(getCreatureModel(creature.getCreatureType()));
                    creature.setPosition(creatureLocation.x, creatureLocation.y);
                    creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
                    creature.setName("Firebird");
                    creature.setHitpoints(creature.getHitpoints() * 2);
                    creatures.add(creature);
                } else {
                    Creature creature = Creature.createCreature(13, levelInc + 2);
                    creature.setImage(getCreatureSkin(creature.getCreatureType()));
                    creature.setModel(getCreatureModel(creature.getCreatureType()));
                    creature.setPosition(creatureLocation.x, creatureLocation.y);
                    creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
                    creature.setName("Centaurus");
                    creature.setHitpoints(creature.getHitpoints() * 2);
                    creatures.add(creature);
                }
            } else if (level == 18) {
                if ((currentDungeonSeed % 10) > 4) {
                    Creature creature = Creature.createCreature(17, levelInc + 2);
                    creature.setImage(getCreatureSkin(creature.getCreatureType()));
                    creature.setModel(getCreatureModel(creature.getCreatureType()));
                    creature.setPosition(creatureLocation.x, creatureLocation.y);
                    creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
                    creature.setName("King Minos");
                    creature.setHitpoints(creature.getHitpoints() * 2);
                    creatures.add(creature);
                } else {
                    Creature creature = Creature.createCreature(14, levelInc + 2);
                    creature.setImage(getCreatureSkin(creature.getCreatureType()));
                    creature.setModel(getCreatureModel(creature.getCreatureType()));
                    creature.setPosition(creatureLocation.x, creatureLocation.y);
                    creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
                    creature.setName("Polyphemus");
                    creature.setHitpoints(creature.getHitpoints() * 2);
                    creatures.add(creature);
                }
            }
            break;
        }

        // no merchants in godrealm
        merchants.clear();
        // create items
        List<Point> itemLocations = dungeonMap.getRandomLocations();
        items.clear();
        // At most 10 items are placed, fewer if fewer locations are returned.
        for (int i = 0; i < 10 && i < itemLocations.size(); i++) {
            Point itemLocation = itemLocations.get(i);
            items.add(createItemAt(levelInc, itemLocation.x, itemLocation.y));
        }
        // props
        dungeonMap.getRandomLocations();
        props.clear();
        // doors
        dungeonMap.getDoorLocationsNS();
        doors.clear();
        dialog = new Dialog();

        // columns
        dungeonMap.getRandomLocations();
        columns.clear();
        // Characters
        nonPlayingCharacters.clear();

        // add traps
        List<Point> trapLocations = dungeonMap.getRandomLocations();
        traps.clear();
        // At most 10 locations are tried. Locations with a door or a portal are skipped without
        // raising the limit, so fewer than 10 traps can result.
        for (int i = 0; i < 10 && i < trapLocations.size(); i++) {
            Point trapLocation = trapLocations.get(i);
            if (!Action.isDoorAt(doors, trapLocation.x, trapLocation.y) &&
                    !dungeonMap.isPortal(trapLocation.x, trapLocation.y)) {
                Trap trap = Trap.createTrap();
                trap.setPosition(trapLocation.x, trapLocation.y);
                trap.setMapPosition(dungeonMap.getMapX(trap.getX()), dungeonMap.getMapY(trap.getY()));
                traps.add(trap);
            }
        }

        // Music that is still playing from the previous level is stopped before it is replaced.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }
        // A new player is created for every maze. It always loops, but only starts if music is
        // switched on.
        mediaPlayer = MediaPlayer.create(context, R.raw.dcgodrealm);
        mediaPlayer.setLooping(true);
        if (isMusicPlaying) {
            mediaPlayer.start();
        }
    }
}
