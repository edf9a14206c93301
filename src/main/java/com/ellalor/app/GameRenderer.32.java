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
	private List<Integer> mapImages = new ArrayList<Integer>();
    private List<Integer> propImages = new ArrayList<Integer>();
    private List<Integer> doorImages = new ArrayList<Integer>();
    
    private int SKIN_CREATURE_ZOMBIE = -1;
    private int SKIN_CREATURE_APE = -1;
    private int SKIN_CREATURE_BARBARIAN = -1;
    private int SKIN_CREATURE_CELL = -1;
    private int SKIN_CREATURE_EYE = -1;
    private int SKIN_CREATURE_SHAMAN = -1;
    private int SKIN_CREATURE_PARASITE = -1;
    
    private MD2Model creatureModelZombie = null;
    private MD2Model creatureModelApe = null;
    private MD2Model creatureModelBarbarian = null;
    private MD2Model creatureModelCell = null;
    private MD2Model creatureModelEye = null;
    private MD2Model creatureModelShaman = null;
    private MD2Model creatureModelParasite = null;
    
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

    private int currentDungeonLevel;
    private long currentDungeonSeed;

    private DungeonMap dungeonMap;

    private Player player;
    private Dialog dialog;

    private int startLevel;
    private boolean isMusicPlaying;

    private Context context;
    MediaPlayer mediaPlayer;
    DungeonSounds sounds;

    private void generateCreatureCreep(GL10 gl, int levelType, int startLevel) {
    	mapImages.clear();
        // Prevent auto rescaling of bitmap sizes
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        try {
          // inScaled is set through reflection, and any failure is ignored. Where the field is
          // missing, decodeResource falls back to its default density scaling.
          Field inScaledField = BitmapFactory.Options.class.getField("inScaled");
          inScaledField.setBoolean(bitmapOptions, false);
        } catch (Throwable t) {}
        
        // Load the textures
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_entrance, bitmapOptions), true));
        // Tiles are registered in the order entrance, exit, outer, inner, floor, ceiling.
        // mapImages indices 0 to 7 depend on this add order. The entrance and exit load the same
        // drawable, but each gets its own texture id.
        dungeonMap.addWallTile(mapImages.get(0)); //entrance wall
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_entrance, bitmapOptions), true));
        dungeonMap.addWallTile(mapImages.get(1)); //exit wall
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_wall1, bitmapOptions), true));
        dungeonMap.addWallTile(mapImages.get(2)); //outer walls
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_wall2, bitmapOptions), true));
        dungeonMap.addWallTile(mapImages.get(3)); //inner walls
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_wall3, bitmapOptions), true));
        dungeonMap.addWallTile(mapImages.get(4)); //inner walls
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_wall4, bitmapOptions), true));
        dungeonMap.addWallTile(mapImages.get(5)); //inner walls
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_floor, bitmapOptions), true));
        dungeonMap.addFloorTile(mapImages.get(6)); //floor
        mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_ceiling, bitmapOptions), true));
        dungeonMap.addCeilingTile(mapImages.get(7)); //ceiling
        
        // This must run after every tile above is registered, because the map is generated from
        // them.
        dungeonMap.generateBowels();

        propImages.clear();
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_eyes, bitmapOptions))); //prop: eyes
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_growth1, bitmapOptions))); //prop: growth1
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_growth2, bitmapOptions))); //prop: growth2
        propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_remains, bitmapOptions))); //prop: remains

        doorImages.clear();
        doorImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_door, bitmapOptions))); //door
        
    	// Sounds from the previous level are cleared before this level's set is allocated.
    	sounds.clear();
        // The seven slots match the seven load calls below. Change both together.
        sounds.allocate(7);
 
        sounds.loadDungeonSounds(context);
        sounds.load(context, 37);
        sounds.load(context, 38);
        sounds.load(context, 45);
        sounds.load(context, 42);
        sounds.load(context, 44);
        sounds.load(context, 47);
        sounds.load(context, 16);
        
        // A value of -1 means not loaded yet. Skins stay loaded across levels and are loaded only
        // once per renderer.
        if (SKIN_CREATURE_APE < 0) {
	        // Load textures for the creatures
	        SKIN_CREATURE_APE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.ape_skin, bitmapOptions));
        }
 
        if (SKIN_CREATURE_BARBARIAN < 0) {
	        // Load textures for the creatures
	        SKIN_CREATURE_BARBARIAN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.barbarianmale_skin, bitmapOptions));
        }
 
        if (SKIN_CREATURE_SHAMAN < 0) {
	        // Load textures for the creatures
	        SKIN_CREATURE_SHAMAN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.barbarianfemale_skin, bitmapOptions));
        }
 
        if (SKIN_CREATURE_ZOMBIE < 0) {
	        // Load textures for the creatures
	        SKIN_CREATURE_ZOMBIE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie_skin, bitmapOptions));
        }
 
        if (SKIN_CREATURE_CELL < 0) {
	        // Load textures for the creatures
	        SKIN_CREATURE_CELL = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cell_skin, bitmapOptions));
        }
 
        if (SKIN_CREATURE_EYE < 0) {
	        // Load textures for the creatures
	        SKIN_CREATURE_EYE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.eye_skin, bitmapOptions));
        }

        if (SKIN_CREATURE_PARASITE < 0) {
	        // Load textures for the creatures
	        SKIN_CREATURE_PARASITE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.wurm_skin, bitmapOptions));
        }

        if (IMAGE_PROP_FLESH_PILLAR < 0) {
            IMAGE_PROP_FLESH_PILLAR = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_fleshpillar, bitmapOptions)); //prop: flesh pillar
        }


        // Unload models for last dungeon level
        unloadModelsForCreatureCreep();

        // Each model is built only while its field is null, so it is loaded at most once until
        // something resets the field.
        if (creatureModelApe == null) {
	        creatureModelApe = new MD2Model();
	        creatureModelApe.load(context.getResources().openRawResource(R.raw.ape_model));
        }

        if (creatureModelBarbarian == null) {
	        creatureModelBarbarian = new MD2Model();
	        creatureModelBarbarian.load(context.getResources().openRawResource(R.raw.barbarianmale_model));
        }

        if (creatureModelShaman == null) {
	        creatureModelShaman = new MD2Model();
	        creatureModelShaman.load(context.getResources().openRawResource(R.raw.barbarianfemale_model));
        }

        if (creatureModelZombie == null) {
	        creatureModelZombie = new MD2Model();
	        creatureModelZombie.load(context.getResources().openRawResource(R.raw.zombie_model));
        }

        if (creatureModelCell == null) {
	        creatureModelCell = new MD2Model();
	        creatureModelCell.load(context.getResources().openRawResource(R.raw.cell_model));
        }

        if (creatureModelEye == null) {
	        creatureModelEye = new MD2Model();
	        creatureModelEye.load(context.getResources().openRawResource(R.raw.eye_model));
        }

        if (creatureModelParasite == null) {
	        creatureModelParasite = new MD2Model();
	        creatureModelParasite.load(context.getResources().openRawResource(R.raw.wurm_model));
        }


        // Generate random locations for creatures
        List<Point> creaturePoints = dungeonMap.getRandomLocations();
        // Creatures from the previous level are dropped before new ones are placed.
        creatures.clear();

        List<Integer> creatureTypes = new ArrayList<Integer>();
        // Each entry is equally likely to be drawn, so the duplicates set the weights. Types 24
        // and 29 each come up 2 times in 8 (25%); 19, 20, 27 and 26 each come up 1 time in 8.
        creatureTypes.add(19);
        creatureTypes.add(20);
        creatureTypes.add(27);
        creatureTypes.add(24);
        creatureTypes.add(24);
        creatureTypes.add(26);
        creatureTypes.add(29);
        creatureTypes.add(29);
        
        // Put some creatures into the dungeon
        int maxCreatures = 50;
        int iPoint = 0;
        // Skipped entrance or exit points raise maxCreatures, so up to 50 creatures are still
        // placed. The iPoint bound stops the loop when the map runs out of locations.
        for (int i=0; i < maxCreatures && iPoint < creaturePoints.size(); i++) {
        	Point creaturePoint = creaturePoints.get(iPoint++);
        	if (
                (creaturePoint.x == dungeonMap.getEntranceX() && creaturePoint.y == dungeonMap.getEntranceY())
                || (creaturePoint.x == dungeonMap.getExitX() && creaturePoint.y == dungeonMap.getExitY())
              ) {
        		// Skip entrance and exit points
        		maxCreatures++;
        		continue;
        	}
	        Creature creature = Creature.createCreature(creatureTypes.get(rand.nextInt(creatureTypes.size())), startLevel);
	        creature.setImage(getCreatureSkin(creature.getCreatureType()));
	        creature.setModel(getCreatureModel(creature.getCreatureType()));
	        creature.setPosition(creaturePoint.x, creaturePoint.y);
	        creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
	        creatures.add(creature);
        }
        
        // Only one boss at most. It takes the first point after the regular creatures that is not
        // the entrance or exit. The break ends the loop for every level type, so level types other
        // than 25, 27 and 28 get no boss.
        while (iPoint < creaturePoints.size()) {
        	// Set boss monsters for certain dungeon levels
        	Point bossPoint = creaturePoints.get(iPoint);
        	if (
                (bossPoint.x == dungeonMap.getEntranceX() && bossPoint.y == dungeonMap.getEntranceY())
                || (bossPoint.x == dungeonMap.getExitX() && bossPoint.y == dungeonMap.getExitY())
              ) {
        		// Skip entrance and exit points
        		iPoint++;
        		continue;
        	}
        	if (levelType == 25) {
        		// Java's % keeps the sign of the dividend, so a negative seed always takes the
        		// else branch. Seed 17 gives 7, which picks the first boss; seed -17 gives -7,
        		// which picks the second.
        		if (currentDungeonSeed % 10 > 4) {
        			Creature boss = Creature.createCreature(29, startLevel+2);
        	        boss.setImage(getCreatureSkin(boss.getCreatureType()));
        	        boss.setModel(getCreatureModel(boss.getCreatureType()));
        	        boss.setPosition(bossPoint.x, bossPoint.y);
        	        boss.setMapPosition(dungeonMap.getMapX(boss.getX()), dungeonMap.getMapY(boss.getY()));
        	        boss.setName("Flesh Feeder");
        	        // Every boss has double the hitpoints of its type at startLevel + 2.
        	        boss.setHitpoints(boss.getHitpoints() * 2);
        	        creatures.add(boss);
        		}
        		else {
	        		Creature boss = Creature.createCreature(20, startLevel+2);
	        		boss.setImage(getCreatureSkin(boss.getCreatureType()));
	        		boss.setModel(getCreatureModel(boss.getCreatureType()));
	        		boss.setPosition(bossPoint.x, bossPoint.y);
	        		boss.setMapPosition(dungeonMap.getMapX(boss.getX()), dungeonMap.getMapY(boss.getY()));
	        		boss.setName("Alaric");
        	        boss.setHitpoints(boss.getHitpoints() * 2);
	        		creatures.add(boss);
        		}
        	}
        	else if (levelType == 27) {
        		if (currentDungeonSeed % 10 > 4) {
        			Creature boss = Creature.createCreature(27, startLevel+2);
	        		boss.setImage(getCreatureSkin(boss.getCreatureType()));
	        		boss.setModel(getCreatureModel(boss.getCreatureType()));
	        		boss.setPosition(bossPoint.x, bossPoint.y);
	        		boss.setMapPosition(dungeonMap.getMapX(boss.getX()), dungeonMap.getMapY(boss.getY()));
	        		boss.setName("Lillith");
        	        boss.setHitpoints(boss.getHitpoints() * 2);
	        		creatures.add(boss);
        		}
        		else {
        			Creature boss = Creature.createCreature(26, startLevel+2);
	        		boss.setImage(getCreatureSkin(boss.getCreatureType()));
	        		boss.setModel(getCreatureModel(boss.getCreatureType()));
	        		boss.setPosition(bossPoint.x, bossPoint.y);
	        		boss.setMapPosition(dungeonMap.getMapX(boss.getX()), dungeonMap.getMapY(boss.getY()));
	        		boss.setName("Evil Eye");
        	        boss.setHitpoints(boss.getHitpoints() * 2);
	        		creatures.add(boss);
        		}
        	}
        	else if (levelType == 28) {
        		if (currentDungeonSeed % 10 > 4) {
        			Creature boss = Creature.createCreature(29, startLevel+2);
	        		boss.setImage(getCreatureSkin(boss.getCreatureType()));
	        		boss.setModel(getCreatureModel(boss.getCreatureType()));
	        		boss.setPosition(bossPoint.x, bossPoint.y);
	        		boss.setMapPosition(dungeonMap.getMapX(boss.getX()), dungeonMap.getMapY(boss.getY()));
	        		boss.setName("Blood Drinker");
        	        boss.setHitpoints(boss.getHitpoints() * 2);
	        		creatures.add(boss);
        		}
        		else {
	        		Creature boss = Creature.createCreature(24, startLevel+2);
	        		boss.setImage(getCreatureSkin(boss.getCreatureType()));
	        		boss.setModel(getCreatureModel(boss.getCreatureType()));
	        		boss.setPosition(bossPoint.x, bossPoint.y);
	        		boss.setMapPosition(dungeonMap.getMapX(boss.getX()), dungeonMap.getMapY(boss.getY()));
	        		boss.setName("Ebola");
        	        boss.setHitpoints(boss.getHitpoints() * 2);
	        		creatures.add(boss);
        		}
        	}
        	break;
        }
        
        
        // No merchants on this level
        merchants.clear();

        // Generate random locations for items
        List<Point> itemPoints = dungeonMap.getRandomLocations();
        items.clear();

        // Put some items on the floor
        for (int i=0; i < 10 && i < itemPoints.size(); i++) {
        	Point itemPoint = itemPoints.get(i);
                items.add(createItemAt(startLevel, itemPoint.x, itemPoint.y));
        }
 


        // Generate random locations for props
        List<Point> propPoints = dungeonMap.getRandomLocations();
        props.clear();

        // Put some props into the dungeon
        for (int i=0; i < 40 && i < propPoints.size(); i++) {
        	Point propPoint = propPoints.get(i);
	        int propIndex = rand.nextInt(propImages.size());
	        Prop prop = new Prop();
	        prop.setImage(propImages.get(propIndex));
	        prop.setPosition(propPoint.x, propPoint.y);
	        // Jitter is in [-1.75, 1.75) on each axis, so props sharing a tile size do not line
	        // up.
	        prop.setMapPosition(dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f, dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);
	        props.add(prop);
        }
        

        // Generate random locations for N|S doors
        List<Point> doorPoints = dungeonMap.getDoorLocationsNS();
        doors.clear();

        // Put some doors into the dungeon
        for (int i=0; i < 100 && i < doorPoints.size(); i++) {
        	Point doorPoint = doorPoints.get(i);
	        // 0 is used for N|S doors and 1 for E|W doors.
	        Door door = Door.createDoor(0);
	        int doorImageIndex = rand.nextInt(doorImages.size());
	        door.setImage(doorImages.get(doorImageIndex));
	        door.setPosition(doorPoint.x, doorPoint.y);
	        door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
	        float doorLowPoint = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
	        // Doors span 5 units up from the floor height at their map position.
	        float doorHighPoint = doorLowPoint + 5f;
	        // Doors at i = 0, 4, 8 and so on get 5 as the last property; all others get 1. For
	        // example, 10 doors give 3 with 5.
	        if (i %4 ==0) {
	        	door.setDoorProperties(doorLowPoint, doorHighPoint, 5);
	        }
	        else {
	        	door.setDoorProperties(doorLowPoint, doorHighPoint, 1);
	        }
	        doors.add(door);
        }
        

        // Generate random locations for E|W doors
        doorPoints = dungeonMap.getDoorLocationsEW();

        // Put some doors into the dungeon
        for (int i=0; i < 100 && i < doorPoints.size(); i++) {
        	Point doorPoint = doorPoints.get(i);
	        Door door = Door.createDoor(1);
	        int doorImageIndex = rand.nextInt(doorImages.size());
	        door.setImage(doorImages.get(doorImageIndex));
	        door.setPosition(doorPoint.x, doorPoint.y);
	        door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));
	        float doorLowPoint = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
	        float doorHighPoint = doorLowPoint + 5f;

	        if (i %4 ==0) {
	        	door.setDoorProperties(doorLowPoint, doorHighPoint, 5);
	        }
	        else {
	        	door.setDoorProperties(doorLowPoint, doorHighPoint, 1);
	        }
	        
	        
	        doors.add(door);
        }
        



        // Create a new dialog for the next set of conversation
        dialog = new Dialog();


        
        // Generate random locations for columns
        dungeonMap.getRandomLocations();
        columns.clear();
        propPoints = dungeonMap.getRandomColumnLocations();
        
        // Put some props into the dungeon
        for (int i=0; i < propPoints.size() / 2; i+=4) {
        	Point propPoint = propPoints.get(i);
	        Prop prop = new Prop();
	        prop.setImage(IMAGE_PROP_FLESH_PILLAR);
	        prop.setPosition(propPoint.x, propPoint.y);
	        // The fixed -3.5 offset shifts each pillar from the tile's map position on both axes.
	        prop.setMapPosition(dungeonMap.getMapX(prop.getX()) - 3.5f, dungeonMap.getMapY(prop.getY()) - 3.5f);
	        columns.add(prop);
         }
 
        // No non-playing characters on this level
        nonPlayingCharacters.clear();


        // Generate random locations for traps
        List<Point> trapPoints = dungeonMap.getRandomLocations();
        traps.clear();

        // Put some traps on the floor
        for (int i=0; i < 10 && i < trapPoints.size(); i++) {
        	Point trapPoint = trapPoints.get(i);
        	// Don't put traps on doors
        	if (!Action.isDoorAt(doors, trapPoint.x, trapPoint.y)
        			&& !dungeonMap.isPortal(trapPoint.x, trapPoint.y)) {
        		// Create a new trap
		        Trap trap = Trap.createTrap();
		        trap.setPosition(trapPoint.x, trapPoint.y);
		        trap.setMapPosition(dungeonMap.getMapX(trap.getX()), dungeonMap.getMapY(trap.getY()));
		        traps.add(trap);
        	}
        }

        
        
        if (mediaPlayer != null) {
	        // The previous level's player is stopped before its reference is replaced below.
	        if (mediaPlayer.isPlaying()) {
	            // Stop the previous level's music
	            mediaPlayer.pause();
	            mediaPlayer.stop();
	        }
        }

        // A fresh looping player is made for each level. It starts only if music is enabled;
        // otherwise it is created but left idle.
        mediaPlayer = MediaPlayer.create(context, R.raw.dcbowels);
        mediaPlayer.setLooping(true);
        
        if (isMusicPlaying) {
        	mediaPlayer.start();
        }


    }
    
    
    /**
     * Spawns a creature near the player. Returns false if distance is 0 or less, or if no free
     * tile is found; nothing is added in those cases.
     */
    private boolean generateCreature(int creatureType, Direction direction, int distance) {
    	if (distance <= 0) {
    		return false;
    	}
    	
        int startx = player.getX() - distance;
        int endx = player.getX() + distance;
        int starty = player.getY() - distance;
        int endy = player.getY() + distance;
        
        // Ensure we are on the map
        if (startx < 0) {
        	startx = 0;
        }
        if (endx >= dungeonMap.getWidth()) {
        	endx = dungeonMap.getWidth() - 1;
        }
        if (starty < 0) {
        	starty = 0;
        }
        if (endy >= dungeonMap.getHeight()) {
        	endy = dungeonMap.getHeight() - 1;
        }
        
        // Reduce to one side if cardinal direction is considered
        switch (direction) {
        case NORTH:
        	endy = starty;
        	break;
        case SOUTH:
        	starty = endy;
        	break;
        case WEST:
        	endx = startx;
        	break;
        case EAST:
        	startx = endx;
        	break;
        default:
        	break;
        }

        int destx = -1, desty = -1;
        // difference is never updated, so every free tile passes both tests. The later tile in
        // scan order overwrites earlier ones.
        int difference = distance + 1;

        // Find a free spot around the player
        for (int y = starty; y <= endy; y++) {
        	for (int x = startx; x <= endx; x++) {
	            // A tile qualifies only if it is walkable and holds no door and no creature.
	            if (dungeonMap.isWalkable(x, y)
	            		&& !Action.isDoorAt(doors, x, y)
	            		&& !Action.isCreatureAt(creatures, x, y)
	            		) {
	            	if (Math.abs((player.getX() - x) - distance) < difference) {
	            		destx = x;
	            	}
	            	if (Math.abs((player.getY() - y) - distance) < difference) {
	            		desty = y;
	            	}
	            }
        	}
        }
        
        // -1 stays only when no tile in the searched area qualified.
        if (destx == -1 || desty == -1) {
        	return false;
        }
        
    	// Generate a new creature at the current dungeon level
    	Creature creature = Creature.createCreature(creatureType, startLevel + currentDungeonLevel);
        creature.setImage(getCreatureSkin(creature.getCreatureType()));
        creature.setModel(getCreatureModel(creature.getCreatureType()));
        creature.setPosition(destx, desty);
        creature.setMapPosition(dungeonMap.getMapX(creature.getX()), dungeonMap.getMapY(creature.getY()));
        creatures.add(creature);
        return true;
    }
	
}
