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

/**
 * Renderer that builds and holds the level state: tiles, textures, models, creatures, items,
 * props, dialog, sounds and music.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
	private Dialog dialog;
	private DungeonMap dungeonMap;
	// Map, prop and door textures
	private List<Integer> mapImages = new ArrayList<Integer>();
	private List<Integer> propImages = new ArrayList<Integer>();
	private List<Integer> doorImages = new ArrayList<Integer>();
	// Creature textures
	private int SKIN_CREATURE_LICH = -1;
	private int SKIN_CREATURE_ZOMBIE = -1;
	private int SKIN_CREATURE_CELL = -1;
	private int SKIN_CREATURE_EYE = -1;
	private int SKIN_CREATURE_SHAMAN = -1;
	private int SKIN_CREATURE_PARASITE = -1;
	private int SKIN_CREATURE_TENTACLE = -1;
	private int SKIN_CREATURE_FEEDING_TENTACLE = -1;
	private int SKIN_CREATURE_TENTACLED_HORROR = -1;
	// Creature models
	private MD2Model creatureModelLich = null;
	private MD2Model creatureModelZombie = null;
	private MD2Model creatureModelCell = null;
	private MD2Model creatureModelEye = null;
	private MD2Model creatureModelShaman = null;
	private MD2Model creatureModelParasite = null;
	private MD2Model creatureModelTentacle = null;
	private MD2Model creatureModelFeedingTentacle = null;
	private MD2Model creatureModelTentacledHorror = null;
	// Other textures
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
	
	private boolean speechAfonInfo4;

	private boolean speechFinalBattle1;
	private boolean speechFinalBattle2;
	
	private boolean isTentacledHorrorDead;
	
	// Bosses:
	private String npcTentacledHorror;
	// Music:
	private boolean isMusicPlaying;
	// Sounds:
	DungeonSounds sounds;
	// Music:
	MediaPlayer mediaPlayer;
	// Context:
	private Context context;
	
	/** 
	 * Generates creature brain.
	 */
	private void generateCreatureBrain(GL10 gl, int squareSize, int wallHeight) {
		mapImages.clear();
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		try {
			// inScaled is set by reflection so that bitmaps decode at their stored pixel size
			// rather than being scaled for screen density. Any failure is ignored and decoding
			// falls back to the default options.
			Field f = bitmapOptions.getClass().getField("inScaled");
			f.setBoolean(bitmapOptions, false);
		} catch (Throwable t) {}
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_large_entrance, bitmapOptions), true));
		// Each tile is registered by its index in mapImages, so the order of the adds must match
		// the indices read back. The first two wall entries load the same drawable, which gives it
		// two wall slots.
		dungeonMap.addWallTile(mapImages.get(0));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_large_entrance, bitmapOptions), true));
		dungeonMap.addWallTile(mapImages.get(1));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_large_wall1, bitmapOptions), true));
		dungeonMap.addWallTile(mapImages.get(2));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_large_wall2, bitmapOptions), true));
		dungeonMap.addWallTile(mapImages.get(3));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_large_wall3, bitmapOptions), true));
		dungeonMap.addWallTile(mapImages.get(4));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_large_wall4, bitmapOptions), true));
		dungeonMap.addWallTile(mapImages.get(5));
	    mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_floor, bitmapOptions), true));
	    dungeonMap.addFloorTile(mapImages.get(6));
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.creature_ceiling, bitmapOptions), true));
		dungeonMap.addCeilingTile(mapImages.get(7));
		// Tiles must be registered before the map is generated.
		dungeonMap.generateCreatureBrain();
		
		// Prop textures must be loaded before the prop loop below, because it picks from this list
		// at random. An empty list would make nextInt throw.
		propImages.clear();
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_eyes, bitmapOptions)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_growth1, bitmapOptions)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_growth2, bitmapOptions)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_remains, bitmapOptions)));
		
		doorImages.clear();
		
	    sounds.clear();
	    // The argument 7 matches the seven world sounds loaded below. Change both together if a
	    // sound is added or removed.
	    sounds.allocate(7);
	    // Player sounds:
	    sounds.loadDungeonSounds(context);
	    // World sounds:
	    sounds.load(context, 42);
		sounds.load(context, 44);
	    sounds.load(context, 47);
	    sounds.load(context, 49);
	    sounds.load(context, 45);
		sounds.load(context, 5);
		sounds.load(context, 16);

	    // Load creature skins that are not cached yet:
	    if (SKIN_CREATURE_CELL < 0)
	    	SKIN_CREATURE_CELL = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cell_skin, bitmapOptions));
	    if (SKIN_CREATURE_EYE < 0)
	    	SKIN_CREATURE_EYE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.eye_skin, bitmapOptions));
	    if (SKIN_CREATURE_PARASITE < 0)
	    	SKIN_CREATURE_PARASITE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.wurm_skin, bitmapOptions));
	    if (SKIN_CREATURE_SHAMAN < 0)
	    	SKIN_CREATURE_SHAMAN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.barbarianfemale_skin, bitmapOptions));
	    if (SKIN_CREATURE_ZOMBIE < 0)
	    	SKIN_CREATURE_ZOMBIE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie_skin, bitmapOptions));
	    if (SKIN_CREATURE_TENTACLE < 0)
	    	SKIN_CREATURE_TENTACLE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.tentacle_skin, bitmapOptions));
	    if (SKIN_CREATURE_FEEDING_TENTACLE < 0)
	    	SKIN_CREATURE_FEEDING_TENTACLE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.feedingtentacle_skin, bitmapOptions));
	    if (SKIN_CREATURE_TENTACLED_HORROR < 0)
	    	SKIN_CREATURE_TENTACLED_HORROR = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.tentacledhorror_skin, bitmapOptions));
	    
	    if (IMAGE_PROP_FLESH_PILLAR < 0)
	    	IMAGE_PROP_FLESH_PILLAR = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_fleshpillar, bitmapOptions));
	    
	    if (SKIN_CREATURE_LICH < 0)
	    	SKIN_CREATURE_LICH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.lich_skin, bitmapOptions));
	    // CLEARING: We've loaded skins in cache, now clear the models:
	    unloadModelsForCreatureCreep();
	    // END CLEARING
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
	    if (creatureModelShaman == null) {
	    	creatureModelShaman = new MD2Model();
	    	creatureModelShaman.load(context.getResources().openRawResource(R.raw.barbarianfemale_model));
	    }
	    if (creatureModelZombie == null) {
	    	creatureModelZombie = new MD2Model();
	    	creatureModelZombie.load(context.getResources().openRawResource(R.raw.zombie_model));
	    }
	    if (creatureModelTentacle == null) {
	    	creatureModelTentacle = new MD2Model();
	    	creatureModelTentacle.load(context.getResources().openRawResource(R.raw.tentacle_model));
	    }
	    if (creatureModelFeedingTentacle == null) {
	    	creatureModelFeedingTentacle = new MD2Model();
	    	creatureModelFeedingTentacle.load(context.getResources().openRawResource(R.raw.feedingtentacle_model));
	    }
	    if (creatureModelTentacledHorror == null) {
	    	creatureModelTentacledHorror = new MD2Model();
	    	creatureModelTentacledHorror.load(context.getResources().openRawResource(R.raw.tentacledhorror_model));
	    }
	    if (creatureModelLich == null) {
	    	creatureModelLich = new MD2Model();
	    	creatureModelLich.load(context.getResources().openRawResource(R.raw.lich_model));
	    }
	    
		creatures.clear();

	    // The boss is spawned only while it is alive, so re-entering the level after the kill
	    // leaves it out. Its hit points are six times the base value for its type; for example, a
	    // base of 100 gives 600.
	    if (!isTentacledHorrorDead) {
		    // The boss is placed 6 units above the normal creature height.
		    Creature newCreature = createCreatureAt(34, wallHeight + 6, 28, 11);
		    newCreature.setHitpoints(newCreature.getHitpoints() * 6);
		    newCreature.setName(npcTentacledHorror);
		    newCreature.setIsBoss(true);
		    
			creatures.add(newCreature);
		}

	    // The first argument selects the creature type, and the last two are map cells. The boss,
	    // when present, is always at index 0 of creatures.
	    Creature newCreature = createCreatureAt(32, wallHeight, 27, 12);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(32, wallHeight, 27, 10);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(32, wallHeight, 25, 10);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(32, wallHeight, 25, 12);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 27, 8);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 26, 9);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 25, 8);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 24, 9);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 23, 10);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 24, 11);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 26, 11);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 23, 12);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 24, 13);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 26, 13);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 25, 14);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(31, wallHeight, 27, 14);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(27, wallHeight, 19, 10);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(27, wallHeight, 21, 7);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(27, wallHeight, 24, 5);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(24, wallHeight, 20, 4);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(26, wallHeight, 17, 5);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(29, wallHeight, 7, 6);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(24, wallHeight, 12, 8);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(26, wallHeight, 5, 9);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(29, wallHeight, 10, 11);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(24, wallHeight, 13, 11);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(26, wallHeight, 9, 13);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(29, wallHeight, 2, 13);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(24, wallHeight, 1, 14);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(26, wallHeight, 13, 14);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(29, wallHeight, 12, 15);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(24, wallHeight, 9, 17);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(26, wallHeight, 17, 16);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(29, wallHeight, 13, 18);
		creatures.add(newCreature);
	    newCreature = createCreatureAt(24, wallHeight, 4, 20);
		creatures.add(newCreature);
		
		merchants.clear();
		
		items.clear();
		
		items.add(createItemAt(wallHeight, 17, 5));
		items.add(createItemAt(wallHeight, 18, 5));
		items.add(createItemAt(wallHeight, 21, 5));
		items.add(createItemAt(wallHeight, 21, 6));
		
		// Up to ten props are placed, one per random location. If the map returns fewer locations,
		// fewer props are placed.
		List<Point> points = dungeonMap.getRandomLocations();
	    props.clear();
		for (int i = 0; i < 10 && i < points.size(); i++) {
			Point p = points.get(i);
			int index = rand.nextInt(propImages.size());
			Prop prop = new Prop();
			prop.setImage(propImages.get(index));
			prop.setPosition(p.x, p.y);
			// Each prop is offset by a random amount in the range [-1.75, 1.75) on both axes, so
			// props do not sit exactly at cell centres. For example, nextFloat() = 0.2 gives 0.2 *
			// 3.5 - 1.75 = -1.05.
			prop.setMapPosition(dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f, 
					dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);
			props.add(prop);
		}
		
		dungeonMap.getDoorLocationsNS();
		doors.clear();
		
	    // A new Dialog replaces the previous one on every call, so only speeches whose flag is
	    // still set are registered again.
	    dialog = new Dialog();
	    
		List<String> speechAfonInfo4Strings = new ArrayList<String>();
		// Every line passes through sexChange before it is shown.
		speechAfonInfo4Strings.add(sexChange(context.getString(R.string.afon_info_4_1)));
		speechAfonInfo4Strings.add(sexChange(context.getString(R.string.afon_info_4_2)));
		
		List<String> speechFinalBattle1Strings = new ArrayList<String>();
		speechFinalBattle1Strings.add(sexChange(context.getString(R.string.final_battle_1)));
		speechFinalBattle1Strings.add(sexChange(context.getString(R.string.final_battle_2)));
		speechFinalBattle1Strings.add(sexChange(context.getString(R.string.final_battle_3)));
		
		List<String> speechFinalBattle2Strings = new ArrayList<String>();
		speechFinalBattle2Strings.add(sexChange(context.getString(R.string.final_battle_4)));
		speechFinalBattle2Strings.add(sexChange(context.getString(R.string.final_battle_5)));
		
		if (speechAfonInfo4) {
			dialog.addSpeech(47, 19, 6, Direction.EAST, speechAfonInfo4Strings);
		}

		if (speechFinalBattle1) {
			// Speeches with cell (0, 0) and Direction.NONE carry no map position; they are keyed
			// only by their id.
			dialog.addSpeech(53, 0, 0, Direction.NONE, speechFinalBattle1Strings);
		}
		
		if (speechFinalBattle2) {
			dialog.addSpeech(54, 0, 0, Direction.NONE, speechFinalBattle2Strings);
		}
	    
	    columns.clear();
		nonPlayingCharacters.clear();
		
		dungeonMap.getRandomLocations();

		traps.clear();
		
	    // Start background music:
	    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
	    	mediaPlayer.pause();
	    	mediaPlayer.stop();
	    }
	    // The new player loops the track. It starts only when music is enabled, so with music off
	    // it is created but stays silent.
	    mediaPlayer = MediaPlayer.create(context, R.raw.dcbowels);
	    
		mediaPlayer.setLooping(true);
		if (isMusicPlaying)
			mediaPlayer.start();
	}
}
