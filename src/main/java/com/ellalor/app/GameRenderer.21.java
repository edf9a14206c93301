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
	// Dungeon map to use
	private DungeonMap dungeonMap;
	
	// Image and texture handles
	private List<Integer> mapImages = new ArrayList<Integer>();
	private List<Integer> propImages = new ArrayList<Integer>();
	private List<Integer> doorImages = new ArrayList<Integer>();	
	
	// Dialog presentation
	private Dialog dialog;
		
	private int SKIN_CREATURE_LICH = -1;
	private int SKIN_CREATURE_SKELETON = -1;
	private int SKIN_CREATURE_UNDEAD_MAGE = -1;
	private int SKIN_CREATURE_WRAITH = -1;
	private int SKIN_CREATURE_ZOMBIE = -1;	
	private MD2Model creatureModelLich = null;
	private MD2Model creatureModelSkeleton = null;
	private MD2Model creatureModelUndeadMage = null;
	private MD2Model creatureModelWraith = null;
	private MD2Model creatureModelZombie = null;
	
	// Other textures
	private int IMAGE_PROP_CANDLE2 = -1;
	private int IMAGE_DOOR_CRYPT_LARGE_LEFT = -1;
	private int IMAGE_DOOR_CRYPT_LARGE_RIGHT = -1;
	private int IMAGE_PORTAL = -1;
	
	// Lists of objects to be drawn at various times
	private List<Creature> creatures = new ArrayList<Creature>();
	private List<Trap> traps = new ArrayList<Trap>();
	private List<Merchant> merchants = new ArrayList<Merchant>();
	private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<NonPlayingCharacter>();
	private List<Item> items = new ArrayList<Item>();
	private List<Prop> props = new ArrayList<Prop>();
	private List<Prop> columns = new ArrayList<Prop>();
	private List<Door> doors = new ArrayList<Door>();
	
	private int bigDoorLeftIndex = -1;
	private int bigDoorRightIndex = -1;
			
	// Random number generator
	private Random rand = StaticRandom.getRandom();
	
	// Speech triggers
	private boolean speechCryptArchelaus;
	private boolean isArchelausDead;
	
	// Music and sounds
	private boolean isMusicPlaying;
	DungeonSounds sounds;
	MediaPlayer mediaPlayer;
	
	// NPC names
	private String npcArchelaus;
	
	// Parent reference
	private Context context;

	// Generate the crypt boss
	private void generateCryptBoss(GL10 gl, int seed, int playerLevel) {
		// Need map image ids for later reference
		mapImages.clear();
				
		// Disable density scaling of decoded bitmaps
		BitmapFactory.Options bfo = new BitmapFactory.Options();
	    try {
	        // Reflection sets inScaled so that decoded bitmaps keep their pixel size instead of
	        // being scaled to screen density. If the field cannot be found or set, the error is
	        // swallowed and decoding continues with default scaling.
	        Field fld = bfo.getClass().getField("inScaled");
	        fld.setBoolean(bfo, false);
	    } catch (Throwable e) {
	    }		
	    		
		// Load texture images for walls, floor and ceiling
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_stairs_up, bfo), true));		
		// Each wall tile is registered straight after its texture is added, so mapImages indices 0
		// to 4 are walls, 5 is the floor and 6 is the ceiling. Reordering these calls changes
		// which texture each index means.
		dungeonMap.addWallTile(mapImages.get(0));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_stairs_down, bfo), true));
		dungeonMap.addWallTile(mapImages.get(1));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_wall, bfo), true));
		dungeonMap.addWallTile(mapImages.get(2));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_wall2, bfo), true));
		dungeonMap.addWallTile(mapImages.get(3));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_wall3, bfo), true));
		dungeonMap.addWallTile(mapImages.get(4));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_floor, bfo), true));
		dungeonMap.addFloorTile(mapImages.get(5));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_ceiling, bfo), true));
		dungeonMap.addCeilingTile(mapImages.get(6));
        
		// Runs only after every wall, floor and ceiling tile is registered, because the map is
		// built from them.
		dungeonMap.generateCryptBoss();
				
		propImages.clear();
		// Five prop textures, so the random pick for props below falls in the range 0 to 4.
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_jar, bfo)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_jars, bfo)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_skulls1, bfo)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_skulls2, bfo)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_sword, bfo)));
		
		doorImages.clear();
		doorImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_door, bfo)));
				
		// Prepare the sound control engine
		sounds.clear();
		// Five slots match the five sound loads that follow.
		sounds.allocate(5);
		sounds.loadDungeonSounds(context);
		sounds.load(context, 5);
		sounds.load(context, 10);
		sounds.load(context, 16);
		sounds.load(context, 13);
		sounds.load(context, 15);
						
		// A value of -1 means the texture is not loaded yet. Textures are created only on the
		// first call, and later calls reuse the stored handle.
		if (SKIN_CREATURE_LICH < 0) {
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.lich_skin, bfo);
			SKIN_CREATURE_LICH = loadTextureFromBitmap(gl, image);
		}
		
		if (SKIN_CREATURE_SKELETON < 0) {
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.skeleton_skin, bfo);
			SKIN_CREATURE_SKELETON = loadTextureFromBitmap(gl, image);
		}
		
		if (SKIN_CREATURE_ZOMBIE < 0) {
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie_skin, bfo);
			SKIN_CREATURE_ZOMBIE = loadTextureFromBitmap(gl, image);
		}
		
		if (SKIN_CREATURE_UNDEAD_MAGE < 0) {
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.undeadmage_skin, bfo);
			SKIN_CREATURE_UNDEAD_MAGE = loadTextureFromBitmap(gl, image);
		}
		
		if (SKIN_CREATURE_WRAITH < 0) {
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.wraith_skin, bfo);
			SKIN_CREATURE_WRAITH = loadTextureFromBitmap(gl, image);
		}
                
		if (IMAGE_PROP_CANDLE2 < 0) {
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_candle2, bfo);
			IMAGE_PROP_CANDLE2 = loadTextureFromBitmap(gl, image);
		}
		
		if (IMAGE_DOOR_CRYPT_LARGE_LEFT < 0) {
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_large_door_left, bfo);
			IMAGE_DOOR_CRYPT_LARGE_LEFT = loadTextureFromBitmap(gl, image);
		}
		
		if (IMAGE_DOOR_CRYPT_LARGE_RIGHT < 0) {
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.crypt_large_door_right, bfo);
			IMAGE_DOOR_CRYPT_LARGE_RIGHT = loadTextureFromBitmap(gl, image);
		}
		
		if (IMAGE_PORTAL < 0) {
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.portal, bfo);
			IMAGE_PORTAL = loadTextureFromBitmap(gl, image);
		}
				
		// Called before the null checks so that only models already set to null are loaded again
		// from raw resources.
		unloadModelsForCrypt();
		
		// Loaded only when the field is null, which avoids reading and parsing a model the crypt
		// already holds.
		if (creatureModelLich == null) {
			creatureModelLich = new MD2Model();		
			creatureModelLich.load(context.getResources().openRawResource(R.raw.lich_model));
		}
		
		if (creatureModelSkeleton == null) {
			creatureModelSkeleton = new MD2Model();		
			creatureModelSkeleton.load(context.getResources().openRawResource(R.raw.skeleton_model));
		}
		
		if (creatureModelZombie == null) {
			creatureModelZombie = new MD2Model();			
			creatureModelZombie.load(context.getResources().openRawResource(R.raw.zombie_model));
		}
		
		if (creatureModelUndeadMage == null) {
			creatureModelUndeadMage = new MD2Model();		
			creatureModelUndeadMage.load(context.getResources().openRawResource(R.raw.undeadmage_model));
		}
		
		if (creatureModelWraith == null) {
			creatureModelWraith = new MD2Model();		
			creatureModelWraith.load(context.getResources().openRawResource(R.raw.wraith_model));
		}
		
		// Place the boss (unless already slain) and the crypt creatures
		creatures.clear();
		// The boss is left out once killed, so it is the first list entry only while it lives.
		if (!isArchelausDead) {
			Creature c;
			// The boss is five levels above the player and has six times the hit points. For
			// example, 40 base hit points become 240.
			c = createCreatureAt(5, playerLevel + 5, 14, 13);
			c.setHitpoints(c.getHitpoints() * 6);
			c.setName(npcArchelaus);
			c.setIsBoss(true);
			creatures.add(c);
		}
		// Positions are grid cells in (x, y) order. The first argument picks the creature kind.
		creatures.add(createCreatureAt(9, playerLevel, 13, 8));
		creatures.add(createCreatureAt(9, playerLevel, 16, 8));
		creatures.add(createCreatureAt(9, playerLevel, 13, 11));
		creatures.add(createCreatureAt(9, playerLevel, 16, 11));
		creatures.add(createCreatureAt(9, playerLevel, 9, 3));
		creatures.add(createCreatureAt(9, playerLevel, 20, 3));
		creatures.add(createCreatureAt(9, playerLevel, 20, 25));
		creatures.add(createCreatureAt(8, playerLevel, 13, 15));
		creatures.add(createCreatureAt(8, playerLevel, 13, 21));
		creatures.add(createCreatureAt(8, playerLevel, 16, 17));
		creatures.add(createCreatureAt(8, playerLevel, 16, 23));
		creatures.add(createCreatureAt(8, playerLevel, 8, 13));
		creatures.add(createCreatureAt(8, playerLevel, 19, 13));
		creatures.add(createCreatureAt(12, playerLevel, 13, 17));
		creatures.add(createCreatureAt(12, playerLevel, 13, 23));
		creatures.add(createCreatureAt(12, playerLevel, 16, 19));
		creatures.add(createCreatureAt(12, playerLevel, 10, 14));
		creatures.add(createCreatureAt(12, playerLevel, 21, 13));
		creatures.add(createCreatureAt(11, playerLevel, 13, 19));
		creatures.add(createCreatureAt(11, playerLevel, 16, 15));
		creatures.add(createCreatureAt(11, playerLevel, 16, 21));
		creatures.add(createCreatureAt(11, playerLevel, 8, 15));
		creatures.add(createCreatureAt(11, playerLevel, 20, 15));
		
		// No merchants in the crypt
		merchants.clear();
		
		// Select positions and create items
		items.clear();
		// Fixed item cells. Items are rolled at the player's level.
		items.add(createItemAt(playerLevel, 9, 2));
		items.add(createItemAt(playerLevel, 20, 2));
		items.add(createItemAt(playerLevel, 20, 26));
		items.add(createItemAt(playerLevel, 12, 9));
		items.add(createItemAt(playerLevel, 12, 10));
		items.add(createItemAt(playerLevel, 17, 9));
		items.add(createItemAt(playerLevel, 17, 10));
		
		// Randomly place some objects in the map
		List<Point> locations = dungeonMap.getRandomLocations();
		props.clear();
		// At most ten props are placed, or fewer if the map offers fewer locations. An empty list
		// places none.
		for (int i = 0; i < 10 && i < locations.size(); i++) {
			Point location = (Point)locations.get(i);						
			int randPropImage = rand.nextInt(propImages.size());
			Prop p = new Prop();
			p.setImage(propImages.get(randPropImage));
			p.setPosition(location.x, location.y);
			// Each prop is offset randomly by up to 1.75 map units on both axes, centred on the
			// cell. For example, nextFloat() of 0.5 gives an offset of 0, and 1.0 gives +1.75.
			p.setMapPosition(dungeonMap.getMapX(p.getX()) + rand.nextFloat() * 3.5f - 1.75f, dungeonMap.getMapY(p.getY()) + rand.nextFloat() * 3.5f - 1.75f);
			props.add(p);
		}
		
		// Randomly place some doors in the map (north-south), every fourth one in state 5
		locations = dungeonMap.getDoorLocationsNS();
		doors.clear();
		// At most 100 doors are placed in each direction.
		for (int i = 0; i < 100 && i < locations.size(); i++) {
			Point location = (Point)locations.get(i);						
			Door d = Door.createDoor(0);
			int randDoorImage = rand.nextInt(doorImages.size());
			d.setImage(doorImages.get(randDoorImage));
			d.setPosition(location.x, location.y);
			d.setMapPosition(dungeonMap.getMapX(d.getX()), dungeonMap.getMapY(d.getY()));
			// The door's bottom sits on the local floor height, so it follows any height changes
			// in the floor. Its top is five units higher.
			float floorDoorZ = dungeonMap.getFloorHeight(d.getMapX(), d.getMapY());
			float heightDoor = 5.0f;
			// Indices 0, 4, 8 and so on get state 5, and every other door gets state 1. The
			// counter restarts in the east-west loop, so each direction starts with a state 5
			// door.
			if (i % 4 == 0) {
				d.setDoorProperties(floorDoorZ, floorDoorZ + heightDoor, 5);
			} else {
				d.setDoorProperties(floorDoorZ, floorDoorZ + heightDoor, 1);
			}
			doors.add(d);
		}
		
		// Randomly place some more doors in the map (east-west)		
		locations = dungeonMap.getDoorLocationsEW();
		for (int i = 0; i < 100 && i < locations.size(); i++) {
			Point location = (Point)locations.get(i);						
			Door d = Door.createDoor(1);
			int randDoorImage = rand.nextInt(doorImages.size());
			d.setImage(doorImages.get(randDoorImage));
			d.setPosition(location.x, location.y);
			d.setMapPosition(dungeonMap.getMapX(d.getX()), dungeonMap.getMapY(d.getY()));
			float floorDoorZ = dungeonMap.getFloorHeight(d.getMapX(), d.getMapY());
			float heightDoor = 5.0f;
			if (i % 4 == 0) {				
				d.setDoorProperties(floorDoorZ, floorDoorZ + heightDoor, 5);
			} else {
				d.setDoorProperties(floorDoorZ, floorDoorZ + heightDoor, 1);
			}			
			doors.add(d);
		}
		
		// Large double door in front of the boss chamber
		Door d = Door.createDoor(0);		
		d.setImage(IMAGE_DOOR_CRYPT_LARGE_RIGHT);
		d.setPosition(14, 7);		
		d.setMapPosition(dungeonMap.getMapX(d.getX()), dungeonMap.getMapY(d.getY()));
		float floorDoorZ = dungeonMap.getFloorHeight(d.getMapX(), d.getMapY());
		float heightDoor = 10.0f;						
		d.setDoorProperties(floorDoorZ, floorDoorZ + heightDoor, 4);
		// The index is read before add(), so it equals this door's position in doors. It stays
		// valid only while no doors are inserted before it.
		bigDoorLeftIndex = doors.size();
		doors.add(d);
		d = Door.createDoor(0);
		d.setImage(IMAGE_DOOR_CRYPT_LARGE_LEFT);
		d.setPosition(15, 7);		
		d.setMapPosition(dungeonMap.getMapX(d.getX()), dungeonMap.getMapY(d.getY()));
		floorDoorZ = dungeonMap.getFloorHeight(d.getMapX(), d.getMapY());
		heightDoor = 10.0f;		
		d.setDoorProperties(floorDoorZ, floorDoorZ + heightDoor, 4);
		// Same rule for the second half, which lands immediately after the first.
		bigDoorRightIndex = doors.size();
		doors.add(d);
		
		// Load dialog for speech display
		dialog = new Dialog();
		List<String> strs;
		strs = new ArrayList<String>();
		// All seven lines go through sexChange before storage, so the stored text is already
		// adapted.
		strs.add(sexChange(context.getString(R.string.archelaus_1)));
		strs.add(sexChange(context.getString(R.string.archelaus_2)));
		strs.add(sexChange(context.getString(R.string.archelaus_3)));
		strs.add(sexChange(context.getString(R.string.archelaus_4)));
		strs.add(sexChange(context.getString(R.string.archelaus_5)));
		strs.add(sexChange(context.getString(R.string.archelaus_6)));
		strs.add(sexChange(context.getString(R.string.archelaus_7)));
		// Speech triggers are added only when this flag is set. Both trigger cells share the same
		// list of lines.
		if (speechCryptArchelaus) {
			dialog.addSpeech(12, 14, 24, Direction.NORTH, strs);
			dialog.addSpeech(12, 15, 24, Direction.NORTH, strs);
		}

		// Place candles on columns, except around the large door
		columns.clear();
		locations = dungeonMap.getRandomColumnLocations();
		// Only the first half of the column locations is used. For example, 9 locations give
		// indices 0 to 3.
		for (int i = 0; i < locations.size() / 2; i++) {			
			Point location = (Point)locations.get(i);
			// Columns with x from 15 to 16 and y from 6 to 9 inclusive get no candle.
			if ((location.x < 15) || (location.x > 16) || (location.y < 6) || (location.y > 9)) {
				Prop p = new Prop();
				p.setImage(IMAGE_PROP_CANDLE2);
				p.setPosition((int)location.x, (int)location.y);
				// Candles are shifted 3.5 units back on both axes from the column cell's map
				// position.
				p.setMapPosition(dungeonMap.getMapX(p.getX()) - 3.5f, dungeonMap.getMapY(p.getY()) - 3.5f);
				columns.add(p);		
			}
		}

		nonPlayingCharacters.clear();
		dungeonMap.getRandomLocations();
		
		// No traps in the crypt
		traps.clear();
					
		// Load and play the correct music file
		if (mediaPlayer != null) {
			// Pause and stop are called only on a player that is currently playing. An idle player
			// is left as it is.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				mediaPlayer.stop();
			}			
		}
		
		// A new looping player is created on every call. It starts at once only when music is
		// enabled. Otherwise it stays prepared until started elsewhere.
		mediaPlayer = MediaPlayer.create(context, R.raw.dccrypt);
		mediaPlayer.setLooping(true);
		if (isMusicPlaying) { mediaPlayer.start(); }		
	}

}
