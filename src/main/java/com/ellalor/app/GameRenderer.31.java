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
 * Renderer that builds dungeon levels. It loads textures, models and sounds, then populates the
 * creature, item, prop, column and trap lists from the map's random locations.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
	private List<Integer> mapImages = new ArrayList<Integer>();
	private List<Integer> propImages = new ArrayList<Integer>();
	private List<Integer> doorImages = new ArrayList<Integer>();
	private int SKIN_CREATURE_APE = -1;
	private int SKIN_CREATURE_BAT = -1;
	private int SKIN_CREATURE_CAVEMAN = -1;
	private int SKIN_CREATURE_CAVEWOMAN = -1;
	private int SKIN_CREATURE_DOG = -1;
	private int SKIN_CREATURE_HEADLESS = -1;
	private int SKIN_CREATURE_SNAKE = -1;
	private MD2Model creatureModelApe = null;
	private MD2Model creatureModelBat = null;
	private MD2Model creatureModelCaveman = null;
	private MD2Model creatureModelCavewoman = null;
	private MD2Model creatureModelDog = null;
	private MD2Model creatureModelHeadless = null;
	private MD2Model creatureModelSnake = null;
	private int IMAGE_PROP_SKULL_SPIKE = -1;
	private List<Creature> creatures = new ArrayList<Creature>();
	private List<Trap> traps = new ArrayList<Trap>();
	private List<Merchant> merchants = new ArrayList<Merchant>();
	private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<NonPlayingCharacter>();
	private List<Item> items = new ArrayList<Item>();
	private List<Prop> props = new ArrayList<Prop>();
	private List<Prop> columns = new ArrayList<Prop>();
	private List<Door> doors = new ArrayList<Door>();
	private DungeonMap dungeonMap;
	private Random rand = StaticRandom.getRandom();

	private Dialog dialog;
	
	private Context context;
	
	private long currentDungeonSeed;
	
	private boolean isMusicPlaying;
	
	MediaPlayer mediaPlayer;
	
	DungeonSounds sounds;
	
	/**
	 * Builds the dark city level. Each call clears the per-level lists and refills them, while
	 * skins, the spike texture and the models are kept once loaded. dungeonNumber chooses the
	 * leader, and dungeonPart sets creature and item strength.
	 */
	private void generateDarkCity(GL10 gl, int dungeonNumber, int dungeonPart) {
		this.mapImages.clear();

		BitmapFactory.Options ops = new BitmapFactory.Options();
		try { // Turn scaling off
			// Reflection turns bitmap density scaling off without naming the field directly. Any
			// failure is swallowed, and decoding then goes ahead with the default scaling.
			ops.getClass().getField("inScaled").setBoolean(ops, false);
		} catch (Throwable e) {}

		// Dungeon map materials

		// 00: entrance
		this.mapImages.add(this.loadTextureFromBitmap(gl,
						   BitmapFactory.decodeResource(this.context.getResources(),
										R.drawable.darkcity_entrance, ops), true));
		// mapImages was cleared above, so get(n) is the texture added just before it. Reordering
		// or removing an add shifts every later index.
		this.dungeonMap.addWallTile(mapImages.get(0));
		
		// 01: entrance texture again
		this.mapImages.add(this.loadTextureFromBitmap(gl,
						   BitmapFactory.decodeResource(this.context.getResources(),
										R.drawable.darkcity_entrance, ops), true));
		this.dungeonMap.addWallTile(mapImages.get(1));
		
		// 02: wall
		this.mapImages.add(this.loadTextureFromBitmap(gl,
						   BitmapFactory.decodeResource(this.context.getResources(),
										R.drawable.darkcity_wall, ops), true));
		this.dungeonMap.addWallTile(mapImages.get(2));
		
		// 03: wall
		this.mapImages.add(this.loadTextureFromBitmap(gl,
						   BitmapFactory.decodeResource(this.context.getResources(),
										R.drawable.darkcity_wall1, ops), true));
		this.dungeonMap.addWallTile(mapImages.get(3));

		// 04: wall
		this.mapImages.add(this.loadTextureFromBitmap(gl,
						   BitmapFactory.decodeResource(this.context.getResources(),
										R.drawable.darkcity_wall3, ops), true));
		this.dungeonMap.addWallTile(mapImages.get(4));

		// 05: wall
		this.mapImages.add(this.loadTextureFromBitmap(gl,
						   BitmapFactory.decodeResource(this.context.getResources(),
										R.drawable.darkcity_wall4, ops), true));
		this.dungeonMap.addWallTile(mapImages.get(5));

		// 06: wall
		this.mapImages.add(this.loadTextureFromBitmap(gl,
						   BitmapFactory.decodeResource(this.context.getResources(),
										R.drawable.darkcity_wall5, ops), true));
		this.dungeonMap.addWallTile(mapImages.get(6));

		// 07: floor
		this.mapImages.add(this.loadTextureFromBitmap(gl,
						   BitmapFactory.decodeResource(this.context.getResources(),
										R.drawable.darkcity_floor, ops), true));
		this.dungeonMap.addFloorTile(mapImages.get(7));
		
		// 08: ceiling
		this.mapImages.add(this.loadTextureFromBitmap(gl,
						   BitmapFactory.decodeResource(this.context.getResources(),
										R.drawable.darkcity_floor, ops), true));
		this.dungeonMap.addCeilingTile(mapImages.get(8));

		// Skybox
		loadDarkCitySkyboxTextures(gl);
		
		// The city is generated only after all wall, floor and ceiling tiles are registered.
		this.dungeonMap.generateCity();
		
		// Create props
		this.propImages.clear();
		this.propImages.add(this.loadTextureFromBitmap(gl,
							BitmapFactory.decodeResource(this.context.getResources(),
										     R.drawable.prop_pots, ops)));
		this.propImages.add(this.loadTextureFromBitmap(gl,
							BitmapFactory.decodeResource(this.context.getResources(),
										     R.drawable.prop_rock3, ops)));
		this.propImages.add(this.loadTextureFromBitmap(gl,
							BitmapFactory.decodeResource(this.context.getResources(),
										     R.drawable.prop_rock4, ops)));
		this.propImages.add(this.loadTextureFromBitmap(gl,
							BitmapFactory.decodeResource(this.context.getResources(),
										     R.drawable.prop_skulls3, ops)));
		this.propImages.add(this.loadTextureFromBitmap(gl,
							BitmapFactory.decodeResource(this.context.getResources(),
										     R.drawable.prop_skull2, ops)));

		// Doors
		this.doorImages.clear();

		// Sound
		this.sounds.clear();
		// Seven slots, one for each of the seven sound ids loaded below.
		this.sounds.allocate(7);
		sounds.loadDungeonSounds(this.context);
		this.sounds.load(this.context, 37);
		this.sounds.load(this.context, 39);
		this.sounds.load(this.context, 40);
		this.sounds.load(this.context, 41);
		this.sounds.load(this.context, 43);
		this.sounds.load(this.context, 46);
		this.sounds.load(this.context, 48);

		// Locate creatures, items and props at random places inside
		// the dungeon. Keep the creatures off the entrance and exit

		List<Point> cLocs = dungeonMap.getRandomLocations();

		// Creatures
		this.creatures.clear();
		List<Integer> creatureTypes = new ArrayList<Integer>();
		// Duplicate entries weight the random pick. Types 21, 22 and 23 each come up 2 times in
		// 10, and the other four types 1 time in 10.
		creatureTypes.add(new Integer(19));
		creatureTypes.add(new Integer(21));
		creatureTypes.add(new Integer(21));
		creatureTypes.add(new Integer(22));
		creatureTypes.add(new Integer(22));
		creatureTypes.add(new Integer(23));
		creatureTypes.add(new Integer(23));
		creatureTypes.add(new Integer(25));
		creatureTypes.add(new Integer(28));
		creatureTypes.add(new Integer(30));
		
		// -1 marks a skin not loaded yet. Once loaded, a texture id is kept and reused on later
		// calls instead of being decoded again.
		if (this.SKIN_CREATURE_APE < 0) {
			this.SKIN_CREATURE_APE = this.loadTextureFromBitmap(gl,
						BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.ape_skin, ops));
		}
		if (this.SKIN_CREATURE_BAT < 0) {
			this.SKIN_CREATURE_BAT = this.loadTextureFromBitmap(gl,
						BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.bat_skin, ops));
		}
		if (this.SKIN_CREATURE_CAVEMAN < 0) {
			this.SKIN_CREATURE_CAVEMAN = this.loadTextureFromBitmap(gl,
						BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.caveman_skin, ops));
		}
		if (this.SKIN_CREATURE_CAVEWOMAN < 0) {
			this.SKIN_CREATURE_CAVEWOMAN = this.loadTextureFromBitmap(gl,
						BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.cavewoman_skin, ops));
		}
		if (this.SKIN_CREATURE_DOG < 0) {
			this.SKIN_CREATURE_DOG = this.loadTextureFromBitmap(gl,
						BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.dog_skin, ops));
		}
		if (this.SKIN_CREATURE_HEADLESS < 0) {
			this.SKIN_CREATURE_HEADLESS = this.loadTextureFromBitmap(gl,
						BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.headless_skin, ops));
		}
		if (this.SKIN_CREATURE_SNAKE < 0) {
			this.SKIN_CREATURE_SNAKE = this.loadTextureFromBitmap(gl,
						BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.snake_skin, ops));
		}

		if (this.IMAGE_PROP_SKULL_SPIKE < 0) {
			this.IMAGE_PROP_SKULL_SPIKE = loadTextureFromBitmap(gl,
						BitmapFactory.decodeResource(this.context.getResources(),
									     R.drawable.prop_skull_spike, ops));
		}
		
		// This runs before the null checks, so any model it leaves null is loaded fresh from its
		// raw resource below.
		unloadModelsForDarkCity();
		
		// load necessary md2 models
		if (this.creatureModelApe == null) {
			this.creatureModelApe = new MD2Model();
			this.creatureModelApe.load(this.context.getResources().openRawResource(R.raw.ape_model));
		}
		if (this.creatureModelBat == null) {
			this.creatureModelBat = new MD2Model();
			this.creatureModelBat.load(this.context.getResources().openRawResource(R.raw.bat_model));
		}
		if (this.creatureModelCaveman == null) {
			this.creatureModelCaveman = new MD2Model();
			this.creatureModelCaveman.load(this.context.getResources().openRawResource(R.raw.caveman_model));
		}
		if (this.creatureModelCavewoman == null) {
			this.creatureModelCavewoman = new MD2Model();
			this.creatureModelCavewoman.load(this.context.getResources().openRawResource(R.raw.cavewoman_model));
		}
		if (this.creatureModelDog == null) {
			this.creatureModelDog = new MD2Model();
			this.creatureModelDog.load(this.context.getResources().openRawResource(R.raw.dog_model));
		}
		if (this.creatureModelHeadless == null) {
			this.creatureModelHeadless = new MD2Model();
			this.creatureModelHeadless.load(this.context.getResources().openRawResource(R.raw.headless_model));
		}
		if (this.creatureModelSnake == null) {
			this.creatureModelSnake = new MD2Model();
			this.creatureModelSnake.load(this.context.getResources().openRawResource(R.raw.snake_model));
		}
		// end load models
		
		int i = 0, max = 50; // max creatures 50
		// A rejected spot raises max by one, so up to 50 creatures are still placed. i is left on
		// the first unused location, and the leader loop below starts from there.
		for (; i < max && i < cLocs.size(); i++) {
			Point cPoin = cLocs.get(i);
			// Entrance, exit and portal cells never get a regular creature.
			if ((cPoin.x == this.dungeonMap.getEntranceX() && cPoin.y == this.dungeonMap.getEntranceY()) ||
			    (cPoin.x == this.dungeonMap.getExitX() && cPoin.y == this.dungeonMap.getExitY()) ||
			    this.dungeonMap.isPortal(cPoin.x, cPoin.y)) {
				// No creatures on these spots
				max++;
			} else {
				Creature c = Creature.createCreature(((Integer)creatureTypes.get(rand.nextInt(creatureTypes.size()))).intValue(),
								     dungeonPart);
				c.setImage(this.getCreatureSkin(c.getCreatureType()));
				c.setModel(this.getCreatureModel(c.getCreatureType()));
				c.setPosition(cPoin.x, cPoin.y);

				c.setMapPosition(this.dungeonMap.getMapX(c.getX()), this.dungeonMap.getMapY(c.getY()));
				this.creatures.add(c);
				// OK, created a creature
			}
		}
		
		// Place one leader for dungeons 21 to 23
		for (; i < cLocs.size(); i++) {
			Point cPoin = cLocs.get(i);

			if ((cPoin.x == this.dungeonMap.getEntranceX() && cPoin.y == this.dungeonMap.getEntranceY()) ||
			    (cPoin.x == this.dungeonMap.getExitX() && cPoin.y == this.dungeonMap.getExitY())) {
				// No creatures on these spots
				continue;
			}
			Creature c;
			if( dungeonNumber == 21 ) {
				// The seed's last decimal digit picks the leader: 0 to 4 gives the first branch, 5
				// to 9 the second. For example, seed 1237 gives 7, so the second leader. A
				// negative seed gives a remainder of zero or less, which always takes the first
				// branch.
				if(!((this.currentDungeonSeed % 10) > 4)){
					c = Creature.createCreature(23, dungeonPart + 2);
					c.setImage(this.getCreatureSkin(c.getCreatureType()));
					c.setModel(this.getCreatureModel(c.getCreatureType()));
					c.setPosition(cPoin.x, cPoin.y);
					c.setMapPosition(this.dungeonMap.getMapX(c.getX()), this.dungeonMap.getMapY(c.getY()));
					c.setName("Eve");
					// A leader is created two parts deeper than the dungeon and then has its
					// hitpoints doubled on top of that.
					c.setHitpoints(c.getHitpoints() * 2);
					this.creatures.add(c);
				}
				else{
					c = Creature.createCreature(22, dungeonPart + 2);
					c.setImage(this.getCreatureSkin(c.getCreatureType()));
					c.setModel(this.getCreatureModel(c.getCreatureType()));
					c.setPosition(cPoin.x, cPoin.y);
					c.setMapPosition(this.dungeonMap.getMapX(c.getX()), this.dungeonMap.getMapY(c.getY()));
					c.setName("Adam");
					c.setHitpoints(c.getHitpoints() * 2);
					this.creatures.add(c);
				}
			} else if (dungeonNumber == 22) {
				if(!((this.currentDungeonSeed % 10) > 4)){
					c = Creature.createCreature(28, dungeonPart + 2);
					c.setImage(this.getCreatureSkin(c.getCreatureType()));
					c.setModel(this.getCreatureModel(c.getCreatureType()));
					c.setPosition(cPoin.x, cPoin.y);
					c.setMapPosition(this.dungeonMap.getMapX(c.getX()), this.dungeonMap.getMapY(c.getY()));
					c.setName("Horseless");
					c.setHitpoints(c.getHitpoints() * 2);
					this.creatures.add(c);
				}
				else{
					c = Creature.createCreature(21, dungeonPart + 2);
					c.setImage(this.getCreatureSkin(c.getCreatureType()));
					c.setModel(this.getCreatureModel(c.getCreatureType()));
					c.setPosition(cPoin.x, cPoin.y);
					c.setMapPosition(this.dungeonMap.getMapX(c.getX()), this.dungeonMap.getMapY(c.getY()));
					c.setName("Bat Lord");
					c.setHitpoints(c.getHitpoints() * 2);
					this.creatures.add(c);
				}
			} else if (dungeonNumber == 23) {
				if(!((this.currentDungeonSeed % 10) > 4)){
					c = Creature.createCreature(19, dungeonPart + 2);
					c.setImage(this.getCreatureSkin(c.getCreatureType()));
					c.setModel(this.getCreatureModel(c.getCreatureType()));
					c.setPosition(cPoin.x, cPoin.y);
					c.setMapPosition(this.dungeonMap.getMapX(c.getX()), this.dungeonMap.getMapY(c.getY()));
					c.setName("Almas");
					c.setHitpoints(c.getHitpoints() * 2);
					this.creatures.add(c);
				}
				else{
					c = Creature.createCreature(30, dungeonPart + 2);
					c.setImage(this.getCreatureSkin(c.getCreatureType()));
					c.setModel(this.getCreatureModel(c.getCreatureType()));
					c.setPosition(cPoin.x, cPoin.y);
					c.setMapPosition(this.dungeonMap.getMapX(c.getX()), this.dungeonMap.getMapY(c.getY()));
					c.setName("Set");
					c.setHitpoints(c.getHitpoints() * 2);
					this.creatures.add(c);
				}				
			}
			break;
		}

		// Merchants
		this.merchants.clear();

		// Items
		List<Point> iLocs = dungeonMap.getRandomLocations();
		this.items.clear();
		// At most 10 items are placed, fewer if fewer locations come back.
		for (i = 0, max = 10; i < max && i < iLocs.size(); i++) {
			Point iPoin = iLocs.get(i);
			this.items.add(this.createItemAt(dungeonPart, iPoin.x, iPoin.y));
		}

		// Props
		List<Point> pLocs = dungeonMap.getRandomLocations();
		this.props.clear();

		for (i = 0, max = 10; i < max && i < pLocs.size(); i++) {
			Point pPoin = pLocs.get(i);
			// Each prop picks one of the five prop textures with equal chance.
			int propType = this.rand.nextInt(this.propImages.size());
			Prop p = new Prop();
			p.setImage(this.propImages.get(propType));
			p.setPosition(pPoin.x, pPoin.y);
			// The jitter is nextFloat() in [0,1) times 3.5 minus 1.75, giving an offset in [-1.75,
			// 1.75). For example, 0.2 gives -1.05.
			p.setMapPosition(this.dungeonMap.getMapX(p.getX()) + rand.nextFloat() * 3.5f - 1.75f,
					 this.dungeonMap.getMapY(p.getY()) + rand.nextFloat() * 3.5f - 1.75f);
			this.props.add(p);
		}
		
		// Doors
		dungeonMap.getDoorLocationsNS();
		this.doors.clear();

		this.dialog = new Dialog();
		
		dungeonMap.getRandomLocations();

		// Columns
		this.columns.clear();
		List<Point> dLocs = this.dungeonMap.getRandomColumnLocations();
		// Only the first half of the column locations is used, taking every fourth one. For
		// example, 40 locations give j = 0, 4, 8, 12, 16, which is 5 columns.
		for (int j = 0; j < dLocs.size()/2; j += 4) {
			Point dPoin = dLocs.get(j);
			Prop p = new Prop();
			p.setImage(this.IMAGE_PROP_SKULL_SPIKE);
			p.setPosition(dPoin.x, dPoin.y);
			// Columns are shifted by a fixed -3.5 on both map axes, with no random jitter.
			p.setMapPosition(this.dungeonMap.getMapX(p.getX()) - 3.5f,
					 this.dungeonMap.getMapY(p.getY()) - 3.5f);
			this.columns.add(p);
		}

		// NPC's
		this.nonPlayingCharacters.clear();

		// Traps, clear previous ones
		this.traps.clear();

		List<Point> tLocs = dungeonMap.getRandomLocations();
		// A skipped spot is not replaced, so fewer than 10 traps can result.
		for (i = 0, max = 10; i < max & i < tLocs.size(); i++) {
			Point tPoin = tLocs.get(i);
			if (Action.isDoorAt(this.doors, tPoin.x, tPoin.y) || this.dungeonMap.isPortal(tPoin.x, tPoin.y)) {
				continue;
			}
			Trap t = Trap.createTrap();
			t.setPosition(tPoin.x, tPoin.y);
			t.setMapPosition(this.dungeonMap.getMapX(t.getX()), this.dungeonMap.getMapY(t.getY()));
			this.traps.add(t);
		}		

		// The running track is stopped before the reference is replaced by the new player.
		if(this.mediaPlayer != null && this.mediaPlayer.isPlaying()){
			this.mediaPlayer.pause();
			this.mediaPlayer.stop();
		}
		this.mediaPlayer = MediaPlayer.create(this.context, R.raw.dcdarkcity);
		// The new track loops. It starts only if the music flag is set; otherwise it stays created
		// but silent.
		this.mediaPlayer.setLooping(true);
		if(this.isMusicPlaying)
			this.mediaPlayer.start();
	}
}
