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
	
	private Dialog dialog;
	
	private DungeonMap dungeonMap;
	
	// Textures
	
	private List<Integer> mapImages = new ArrayList<Integer>();
	
	private List<Integer> propImages = new ArrayList<Integer>();
	
	private List<Integer> doorImages = new ArrayList<Integer>();
	
	private int SKIN_CREATURE_SKELETON = -1;
	
	private int SKIN_CREATURE_UNDEAD_MAGE = -1;
	
	private int SKIN_CREATURE_ZOMBIE = -1;
	
	private int SKIN_CREATURE_ZOMBIE_SORCERESS = -1;
	
	private int SKIN_CREATURE_DREAD_KNIGHT = -1;
	
	private int SKIN_MERCHANT_ZEBO = -1;
	
	// MD2 models
	
	private MD2Model creatureModelSkeleton = null;
	
	private MD2Model creatureModelUndeadMage = null;
	
	private MD2Model creatureModelZombie = null;
	
	private MD2Model creatureModelZombieSorceress = null;
	
	private MD2Model creatureModelDreadKnight = null;
	
	private MD2Model merchantModelZebo = null;
	
	// Props
	
	private int IMAGE_PROP_COLUMN = -1;
	
	// Entities
	
	private List<Creature> creatures = new ArrayList<Creature>();
	
	private List<Trap> traps = new ArrayList<Trap>();
	
	private List<Merchant> merchants = new ArrayList<Merchant>();
	
	private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<NonPlayingCharacter>();
	
	private List<Item> items = new ArrayList<Item>();
	
	private List<Prop> props = new ArrayList<Prop>();
	
	private List<Prop> columns = new ArrayList<Prop>();
	
	private List<Door> doors = new ArrayList<Door>();
	
	// Random
	
	private Random rand = StaticRandom.getRandom();
	
	// Temple dungeon state
	
	private boolean speechTempleMarius;
	
	private boolean speechZeboTemple;
	
	private boolean isMariusGaenDead;
	
	private boolean isEvangelinDead;
	
	private boolean isMusicPlaying;
	
	// Sound effects
	
	DungeonSounds sounds;
	
	// Music player
	
	MediaPlayer mediaPlayer;
	
	private String npcZebo;
	
	private String npcLordMariusGaen;
	
	private String npcLadyEvangelin;
	
	private String npcRoyalMage;
	
	private String npcRoyalGuard;
	
	private String npcNobleman;
	
	private Context context;

	/**
	 * Builds the temple boss level: reloads map, prop and door textures and sounds, lazily loads
	 * creature skins and models, then repopulates every entity list for the given level. The map
	 * must be generated before props, doors and columns are placed, since those come from its
	 * location lists.
	 */
	private void generateTempleBoss(GL10 gl, int theme, int level) {
		mapImages.clear();
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			// Turning off inScaled through reflection keeps BitmapFactory from rescaling drawables
			// to screen density, so textures keep their source pixel size. The empty catch leaves
			// default scaling in place where the field cannot be set.
			Field inScaled = options.getClass().getField("inScaled");
			inScaled.setBoolean(options, false);
		} catch (Throwable t) {
			
		}
		
		// The order of mapImages fixes the indexes used just below: 0 and 1 are the stairs, 2 to 6
		// are walls, 7 is the floor and 8 is the ceiling. Inserting a texture earlier shifts every
		// later get() index.
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_stairs_up, options), true));
		dungeonMap.addWallTile(mapImages.get(0));
		
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_stairs_down, options), true));
		dungeonMap.addWallTile(mapImages.get(1));
		
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall, options), true));
		dungeonMap.addWallTile(mapImages.get(2));

		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall2, options), true));
		dungeonMap.addWallTile(mapImages.get(3));
		
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall3, options), true));
		dungeonMap.addWallTile(mapImages.get(4));
		
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall4, options), true));
		dungeonMap.addWallTile(mapImages.get(5));
		
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_wall5, options), true));
		dungeonMap.addWallTile(mapImages.get(6));
		
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_floor, options), true));
		dungeonMap.addFloorTile(mapImages.get(7));
		
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_ceiling, options), true));
		dungeonMap.addCeilingTile(mapImages.get(8));
		
		// Runs after the wall, floor and ceiling tiles are registered, so the generated map can
		// use them. The location queries further down depend on this call.
		dungeonMap.generateTempleBoss();
		
		// Prop textures are rebuilt on every call. The random prop loop below picks from all of
		// them, so at least one must be loaded or nextInt will throw.
		propImages.clear();
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_barrel, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_pedestal, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_pedestal_orb, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_statue, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_sword, options)));
		
		// With only one door texture, nextInt(doorImages.size()) always returns 0, but it still
		// uses a value from rand, which changes the random sequence for later steps.
		doorImages.clear();
		doorImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_door, options)));
		
		// The sound bank is cleared and sized before any load. The three numbered loads add
		// level-specific effects on top of the common dungeon sounds.
		sounds.clear();
		sounds.allocate(3);
		sounds.loadDungeonSounds(context);
		sounds.load(context, 10);
		sounds.load(context, 16);
		sounds.load(context, 13);
		
		// A negative value means "not loaded yet", so each skin is uploaded once and reused on
		// later calls. If these fields are reset, textures from an earlier GL context can still be
		// referenced.
		if (this.SKIN_MERCHANT_ZEBO < 0) {
			this.SKIN_MERCHANT_ZEBO = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.merchant_skin, options));
		}
		
		if (this.SKIN_CREATURE_SKELETON < 0) {
			this.SKIN_CREATURE_SKELETON = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skeleton_skin, options));
		}
		
		if (this.SKIN_CREATURE_ZOMBIE < 0) {
			this.SKIN_CREATURE_ZOMBIE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie_skin, options));
		}
		
		if (this.SKIN_CREATURE_UNDEAD_MAGE < 0) {
			this.SKIN_CREATURE_UNDEAD_MAGE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.undeadmage_skin, options));
		}
		
		if (this.SKIN_CREATURE_ZOMBIE_SORCERESS < 0) {
			this.SKIN_CREATURE_ZOMBIE_SORCERESS = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.ladymage_skin, options));
		}
		
		if (this.SKIN_CREATURE_DREAD_KNIGHT < 0) {
			this.SKIN_CREATURE_DREAD_KNIGHT = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skeletonknight_skin, options));
		}
		
		if (this.IMAGE_PROP_COLUMN < 0) {
			this.IMAGE_PROP_COLUMN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_column, options));
		}
		
		// Unloading comes before the null checks below, so any model it sets to null is reloaded
		// right here. Models that are still non-null are kept.
		this.unloadModelsForTemple();
		
		if (this.merchantModelZebo == null) {
			this.merchantModelZebo = new MD2Model();
			this.merchantModelZebo.load(context.getResources().openRawResource(R.raw.merchant_model));
		}
		
		if (this.creatureModelSkeleton == null) {
			this.creatureModelSkeleton = new MD2Model();
			this.creatureModelSkeleton.load(context.getResources().openRawResource(R.raw.skeleton_model));
		}
		if (this.creatureModelZombie == null) {
			this.creatureModelZombie = new MD2Model();
			this.creatureModelZombie.load(context.getResources().openRawResource(R.raw.zombie_model));
		}
		if (this.creatureModelUndeadMage == null) {
			this.creatureModelUndeadMage = new MD2Model();
			this.creatureModelUndeadMage.load(context.getResources().openRawResource(R.raw.undeadmage_model));
		}
		if (this.creatureModelZombieSorceress == null) {
			this.creatureModelZombieSorceress = new MD2Model();
			this.creatureModelZombieSorceress.load(context.getResources().openRawResource(R.raw.ladymage_model));
		}
		if (this.creatureModelDreadKnight == null) {
			this.creatureModelDreadKnight = new MD2Model();
			this.creatureModelDreadKnight.load(context.getResources().openRawResource(R.raw.skeletonknight_model));
		}	
		
		this.creatures.clear();
		
		// Bosses already killed are not spawned again. Each boss gets a fixed multiple of its
		// normal hitpoints, ×4 and ×3, so a base of 50 becomes 200 and 150.
		if (!isMariusGaenDead) {
			Creature lordMariusGaen = this.createCreatureAt(8, level + 5, 14, 13);
			lordMariusGaen.setImage(this.SKIN_CREATURE_DREAD_KNIGHT);
			lordMariusGaen.setModel(this.creatureModelDreadKnight);
			lordMariusGaen.setHitpoints(lordMariusGaen.getHitpoints() * 4);
			lordMariusGaen.setName(this.npcLordMariusGaen);
			lordMariusGaen.setIsBoss(true);
			this.creatures.add(lordMariusGaen);
		}
		
		if (!isEvangelinDead) {
			Creature ladyEvangelin = this.createCreatureAt(9, level + 4, 15, 13);
			ladyEvangelin.setImage(this.SKIN_CREATURE_ZOMBIE_SORCERESS);
			ladyEvangelin.setModel(this.creatureModelZombieSorceress);
			ladyEvangelin.setHitpoints(ladyEvangelin.getHitpoints() * 3);
			ladyEvangelin.setName(this.npcLadyEvangelin);
			ladyEvangelin.setIsBoss(true);
			this.creatures.add(ladyEvangelin);
		}
		
		// Named guards and mages are created one level above the current level, while nobles and
		// the unnamed creatures use the current level. The first argument to createCreatureAt
		// selects the creature kind.
		Creature royalMage = this.createCreatureAt(9, level + 1, 12, 12);
		royalMage.setName(this.npcRoyalMage);
		this.creatures.add(royalMage);
		Creature royalMage2 = this.createCreatureAt(9, level + 1, 17, 12);
		royalMage2.setName(this.npcRoyalMage);
		this.creatures.add(royalMage2);
		Creature royalGuard = this.createCreatureAt(8, level + 1, 12, 14);
		royalGuard.setName(this.npcRoyalGuard);
		this.creatures.add(royalGuard);
		Creature royalGuard2 = this.createCreatureAt(8, level + 1, 17, 14);
		royalGuard2.setName(this.npcRoyalGuard);
		this.creatures.add(royalGuard2);
		Creature royalGuard3 = this.createCreatureAt(8, level + 1, 13, 15);
		royalGuard3.setName(this.npcRoyalGuard);
		this.creatures.add(royalGuard3);
		Creature royalGuard4 = this.createCreatureAt(8, level + 1, 16, 15);
		royalGuard4.setName(this.npcRoyalGuard);
		this.creatures.add(royalGuard4);
		
		Creature nobleman = this.createCreatureAt(12, level, 13, 9);
		nobleman.setName(this.npcNobleman);
		this.creatures.add(nobleman);
		Creature nobleman2 = this.createCreatureAt(12, level, 16, 9);
		nobleman2.setName(this.npcNobleman);
		this.creatures.add(nobleman2);
		Creature nobleman3 = this.createCreatureAt(12, level, 9, 12);
		nobleman3.setName(this.npcNobleman);
		this.creatures.add(nobleman3);
		Creature nobleman4 = this.createCreatureAt(12, level, 20, 12);
		nobleman4.setName(this.npcNobleman);
		this.creatures.add(nobleman4);
		Creature nobleman5 = this.createCreatureAt(12, level, 9, 15);
		nobleman5.setName(this.npcNobleman);
		this.creatures.add(nobleman5);
		Creature nobleman6 = this.createCreatureAt(12, level, 20, 15);
		nobleman6.setName(this.npcNobleman);
		this.creatures.add(nobleman6);
		Creature nobleman7 = this.createCreatureAt(12, level, 12, 18);
		nobleman7.setName(this.npcNobleman);
		this.creatures.add(nobleman7);
		Creature nobleman8 = this.createCreatureAt(12, level, 17, 18);
		nobleman8.setName(this.npcNobleman);
		this.creatures.add(nobleman8);
		
		this.creatures.add(this.createCreatureAt(8, level, 13, 23));
		this.creatures.add(this.createCreatureAt(8, level, 16, 23));
		this.creatures.add(this.createCreatureAt(8, level, 6, 9));
		this.creatures.add(this.createCreatureAt(8, level, 6, 12));
		this.creatures.add(this.createCreatureAt(8, level, 6, 15));
		this.creatures.add(this.createCreatureAt(8, level, 4, 21));
		
		this.creatures.add(this.createCreatureAt(8, level, 17, 28));
		
		this.creatures.add(this.createCreatureAt(8, level, 24, 12));
		this.creatures.add(this.createCreatureAt(8, level, 23, 15));
		this.creatures.add(this.createCreatureAt(8, level, 24, 17));
		this.creatures.add(this.createCreatureAt(8, level, 25, 21));
		
		this.creatures.add(this.createCreatureAt(12, level, 4, 7));
		this.creatures.add(this.createCreatureAt(12, level, 4, 11));
		this.creatures.add(this.createCreatureAt(12, level, 4, 13));
		this.creatures.add(this.createCreatureAt(12, level, 3, 17));
		
		this.creatures.add(this.createCreatureAt(12, level, 12, 26));
		
		this.creatures.add(this.createCreatureAt(12, level, 25, 9));
		this.creatures.add(this.createCreatureAt(12, level, 26, 13));
		this.creatures.add(this.createCreatureAt(12, level, 26, 15));
		this.creatures.add(this.createCreatureAt(12, level, 23, 19));
		
		this.merchants.clear();
		Merchant zebo = Merchant.createMerchant(this.npcZebo, level);
		zebo.setPosition(15, 3);
		zebo.setModel(this.merchantModelZebo);
		zebo.setImage(this.SKIN_MERCHANT_ZEBO);
		zebo.setMapPosition(dungeonMap.getMapX(zebo.getX()), dungeonMap.getMapY(zebo.getY()));
		// Goes through all 40 merchant inventory slots and skips empty ones, giving each stocked
		// item the texture that matches its type.
		for (int i = 0; i < 40; i ++ ) {
			if ( ! zebo.isInventoryItem(i)) continue;
			Item item = zebo.getInventoryItem(i);
			item.setImage(getItemTexture(item.getItemType()));
		}
		this.merchants.add(zebo);
		
		// Clear old items
		this.items.clear();

		// Generate items
		this.items.add(this.createItemAt(level, 7, 8));
		this.items.add(this.createItemAt(level, 7, 12));
		this.items.add(this.createItemAt(level, 7, 16));
		this.items.add(this.createItemAt(level, 7, 20));
		
		this.items.add(this.createItemAt(level, 22, 8));
		this.items.add(this.createItemAt(level, 22, 12));
		this.items.add(this.createItemAt(level, 22, 16));
		this.items.add(this.createItemAt(level, 22, 20));
		
		this.items.add(this.createItemAt(level, 14, 7));
		
		this.items.add(this.createItemAt(level, 15, 7));
		
		// Props use at most the first 10 random locations. The loop ends early if the map returns
		// fewer.
		List<Point> randomLocations = this.dungeonMap.getRandomLocations();
		
		// Clear old props
		this.props.clear();
		
		// Generate props at random locations... represented by Point object
		for (int i = 0; i < 10; i ++) {
			if (i >= randomLocations.size()) {
				break;
			}
			Point mapCoordinates = randomLocations.get(i);
			int index = this.rand.nextInt(propImages.size());
			int imageID = propImages.get(index);
			Prop prop = new Prop();
			prop.setImage(imageID);
			prop.setPosition(mapCoordinates.x, mapCoordinates.y);
			// Jitters each prop by a uniform amount in [-1.75, 1.75) on both axes around its tile
			// centre. For example, nextFloat() = 0.2 gives 0.7 - 1.75 = -1.05.
			prop.setMapPosition(this.dungeonMap.getMapX(prop.getX()) + this.rand.nextFloat() * 3.5F - 1.75F, this.dungeonMap.getMapY(prop.getY()) + this.rand.nextFloat() * 3.5F - 1.75F);
			this.props.add(prop);
		}
		
		// Get locations of doors (north/south walls)
		List<Point> doorLocations = this.dungeonMap.getDoorLocationsNS();
		
		// Clear old doors
		this.doors.clear();
		
		// Generate doors at door locations... represented by Point object
		for (int i = 0; i < 100; i ++) {
			if (i >= doorLocations.size()) {
				break;
			}
			Point mapCoordinates = doorLocations.get(i);
			Door door = Door.createDoor(0);
			int index = this.rand.nextInt(doorImages.size());
			int imageID = doorImages.get(index);
			door.setImage(imageID);
			door.setPosition(mapCoordinates.x, mapCoordinates.y);
			door.setMapPosition(this.dungeonMap.getMapX(door.getX()), this.dungeonMap.getMapY(door.getY()));
			float floorHeight = this.dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			// The door spans 5 units above the local floor height, so doors on raised floors still
			// fit.
			float ceilingHeight = 5.0F + floorHeight;
			// Every fourth door gets a different door state
			if ((i % 4) == 0) {
				door.setDoorProperties(floorHeight, ceilingHeight, 5);
			} else {
				door.setDoorProperties(floorHeight, ceilingHeight, 1);
			}
			this.doors.add(door);
		}
		
		// Get locations of doors (east/west walls)
		doorLocations = this.dungeonMap.getDoorLocationsEW();
		
		// Generate doors at door locations... represented by Point object
		for (int i = 0; i < 100; i ++) {
			if (i >= doorLocations.size()) {
				break;
			}
			Point mapCoordinates = doorLocations.get(i);
			Door door = Door.createDoor(1);
			int index = this.rand.nextInt(doorImages.size());
			int imageID = doorImages.get(index);
			door.setImage(imageID);
			door.setPosition(mapCoordinates.x, mapCoordinates.y);
			door.setMapPosition(this.dungeonMap.getMapX(door.getX()), this.dungeonMap.getMapY(door.getY()));
			float floorHeight = this.dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			float ceilingHeight = 5.0F + floorHeight;
			if ((i % 4) == 0) {
				door.setDoorProperties(floorHeight, ceilingHeight, 5);
			} else {
				door.setDoorProperties(floorHeight, ceilingHeight, 1);
			}
			this.doors.add(door);
		}
		
		// Prepare dialog for speech
		this.dialog = new Dialog();
		List<String> strings = new ArrayList<String>();
		List<String> exitStrings = new ArrayList<String>();
		List<String> zeboStrings = new ArrayList<String>();
		strings.add(this.sexChange(context.getString(R.string.marius_1)));
		strings.add(this.sexChange(context.getString(R.string.marius_2)));
		strings.add(this.sexChange(context.getString(R.string.marius_3)));
		strings.add(this.sexChange(context.getString(R.string.marius_4)));
		zeboStrings.add(this.sexChange(context.getString(R.string.zebo_temple_1)));
		zeboStrings.add(this.sexChange(context.getString(R.string.zebo_temple_2)));
		zeboStrings.add(this.sexChange(context.getString(R.string.zebo_temple_3)));
		zeboStrings.add(this.sexChange(context.getString(R.string.zebo_temple_4)));
		exitStrings.add(this.sexChange(context.getString(R.string.marius_exit_1)));
		exitStrings.add(this.sexChange(context.getString(R.string.marius_exit_2)));
		exitStrings.add(this.sexChange(context.getString(R.string.marius_exit_3)));
		if (this.speechTempleMarius) {
			this.dialog.addSpeech(9, 13, 19, Direction.NORTH, strings);
			this.dialog.addSpeech(9, 16, 19, Direction.NORTH, strings);
		}
		if (this.speechZeboTemple) {
			this.dialog.addSpeech(10, 14, 3, Direction.EAST, zeboStrings);
			this.dialog.addSpeech(10, 15, 4, Direction.NORTH, zeboStrings);
		}
		this.dialog.addSpeech(11, 15, 2, Direction.EAST, exitStrings);
		// The exit speech at (15, 2) is registered but starts out inactive, so it does not fire
		// until something reactivates it.
		this.dialog.deactivateSpeechAt(15, 2);
		
		// Clear old columns
		this.columns.clear();
		
		// Generate columns at column locations
		List<Point> columnLocations = this.dungeonMap.getColumnLocations();
		for (int i = 0; i < columnLocations.size(); i ++) {
			Point mapCoordinates = columnLocations.get(i);
			Prop column = new Prop();
			column.setImage(this.IMAGE_PROP_COLUMN);
			column.setPosition(mapCoordinates.x, mapCoordinates.y);
			// Column offset by 3.5 on both axes
			column.setMapPosition(this.dungeonMap.getMapX(column.getX()) - 3.5F, this.dungeonMap.getMapY(column.getY()) - 3.5F);
			this.columns.add(column);
		}
		
		this.nonPlayingCharacters.clear();
		// The returned list is discarded, but this call may still change the map or random state.
		this.dungeonMap.getRandomLocations();
		
		this.traps.clear();
		
		// Any track that is already playing is stopped before the player reference is replaced.
		// The old player is never released here.
		if (this.mediaPlayer != null) {
			if (this.mediaPlayer.isPlaying()) {
				this.mediaPlayer.pause();
				this.mediaPlayer.stop();
			}
		}
		// The temple track is always created and set to loop, but it only starts if music is
		// enabled.
		this.mediaPlayer = MediaPlayer.create(context, R.raw.dctemple);
		this.mediaPlayer.setLooping(true);
		if (this.isMusicPlaying) {
			this.mediaPlayer.start();
		}
	}
}
