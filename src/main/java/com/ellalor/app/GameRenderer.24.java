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

public class GameRenderer implements GLSurfaceView.Renderer
{

	private Dialog dialog;
	private DungeonMap dungeonMap;

	private List<Integer> mapImages = new ArrayList<Integer>();
	private List<Integer> propImages = new ArrayList<Integer>();

	private List<Integer> doorImages = new ArrayList<Integer>();

	private int SKIN_CREATURE_ZOMBIE = -1;
	private int SKIN_CREATURE_BARBARIAN = -1;
	private int SKIN_CREATURE_CAVEMAN = -1;
	private int SKIN_CREATURE_CAVEWOMAN = -1;
	private int SKIN_CREATURE_SHAMAN = -1;
	private int SKIN_CREATURE_THORGRIM = -1;
	private int SKIN_MERCHANT_ZEBO = -1;

	private MD2Model creatureModelZombie = null;
	private MD2Model creatureModelBarbarian = null;
	private MD2Model creatureModelCaveman = null;
	private MD2Model creatureModelCavewoman = null;
	private MD2Model creatureModelShaman = null;
	private MD2Model creatureModelThorgrim = null;
	private MD2Model merchantModelZebo = null;

	private int IMAGE_PROP_SKULL_SPIKE = -1;

	private List<Creature> creatures = new ArrayList<Creature>();

	private List<Trap> traps = new ArrayList<Trap>();

	private List<Merchant> merchants = new ArrayList<Merchant>();

	private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<NonPlayingCharacter>();

	private List<Item> items = new ArrayList<Item>();

	private List<Prop> props = new ArrayList<Prop>();
	private List<Prop> columns = new ArrayList<Prop>();

	private List<Door> doors = new ArrayList<Door>();

	private Random rand = StaticRandom.getRandom();

	private boolean speechAfonInfo3;
	private boolean speechThorgrim;
	private boolean speechZeboDarkCity;
	private boolean isThorgrimDead;
	private boolean isMusicPlaying;

	DungeonSounds sounds;
	MediaPlayer mediaPlayer;

	private String npcZebo;
	private String npcThorgrim;

	private Context context;

	private void generateDarkCityBoss(GL10 gl, int level, int entranceDungeon)
	{

		mapImages.clear();

		BitmapFactory.Options options = new BitmapFactory.Options();
		try
		{
			// inScaled is read by reflection so a missing field is ignored; when set to false,
			// decoded bitmaps keep their pixel size instead of being scaled to screen density.
			Field f = options.getClass().getField("inScaled");
			f.setBoolean(options, false);
		}
		catch (Throwable ignore)
		{
		}

		// Load textures

		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_entrance, options), true));
		// The map reads tiles by list position: indices 0 to 6 are walls, 7 is the floor and 8 the
		// ceiling, so adding or reordering a load here shifts every later get() index.
		dungeonMap.addWallTile(mapImages.get(0));

		// The entrance image is loaded twice, producing two separate texture handles, so that wall
		// index 1 exists alongside index 0.
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_entrance, options), true));
		dungeonMap.addWallTile(mapImages.get(1));

		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_wall, options), true));
		dungeonMap.addWallTile(mapImages.get(2));

		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_wall1, options), true));
		dungeonMap.addWallTile(mapImages.get(3));

		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_wall3, options), true));
		dungeonMap.addWallTile(mapImages.get(4));

		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_wall4, options), true));
		dungeonMap.addWallTile(mapImages.get(5));

		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_wall5, options), true));
		dungeonMap.addWallTile(mapImages.get(6));

		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_floor, options), true));
		dungeonMap.addFloorTile(mapImages.get(7));

		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.darkcity_floor, options), true));
		dungeonMap.addCeilingTile(mapImages.get(8));

		loadDarkCitySkyboxTextures(gl);

		// Tile textures and the skybox must already be registered before the layout is generated.
		dungeonMap.generateDarkCityBoss();

		propImages.clear();
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_pots, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_rock3, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_rock4, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_skulls3, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_skull2, options)));

		doorImages.clear();

		sounds.clear();
		// Allocation for five slots matches the five load() calls below; adding a sound means
		// changing both.
		sounds.allocate(5);
		sounds.loadDungeonSounds(context);
		sounds.load(context, 38);
		sounds.load(context, 45);
		sounds.load(context, 40);
		sounds.load(context, 41);
		sounds.load(context, 16);

		// A skin handle below zero means it has not been loaded yet; a handle is kept across
		// calls, so each texture is uploaded only once.
		if (SKIN_CREATURE_BARBARIAN < 0)
		{
			SKIN_CREATURE_BARBARIAN = loadTextureFromBitmap(gl,
					BitmapFactory.decodeResource(context.getResources(), R.drawable.barbarianmale_skin, options));
		}
		if (SKIN_CREATURE_SHAMAN < 0)
		{
			SKIN_CREATURE_SHAMAN = loadTextureFromBitmap(gl,
					BitmapFactory.decodeResource(context.getResources(), R.drawable.barbarianfemale_skin, options));
		}
		if (SKIN_CREATURE_ZOMBIE < 0)
		{
			SKIN_CREATURE_ZOMBIE = loadTextureFromBitmap(gl,
					BitmapFactory.decodeResource(context.getResources(), R.drawable.zombie_skin, options));
		}

		if (SKIN_CREATURE_CAVEMAN < 0)
		{
			SKIN_CREATURE_CAVEMAN = loadTextureFromBitmap(gl,
					BitmapFactory.decodeResource(context.getResources(), R.drawable.caveman_skin, options));
		}

		if (SKIN_CREATURE_CAVEWOMAN < 0)
		{
			SKIN_CREATURE_CAVEWOMAN = loadTextureFromBitmap(gl,
					BitmapFactory.decodeResource(context.getResources(), R.drawable.cavewoman_skin, options));
		}

		if (SKIN_CREATURE_THORGRIM < 0)
		{
			SKIN_CREATURE_THORGRIM = loadTextureFromBitmap(gl,
					BitmapFactory.decodeResource(context.getResources(), R.drawable.thorgrim_skin, options));
		}

		if (SKIN_MERCHANT_ZEBO < 0)
		{
			SKIN_MERCHANT_ZEBO = loadTextureFromBitmap(gl,
					BitmapFactory.decodeResource(context.getResources(), R.drawable.merchant_skin, options));
		}

		if (IMAGE_PROP_SKULL_SPIKE < 0)
		{
			IMAGE_PROP_SKULL_SPIKE = loadTextureFromBitmap(gl,
					BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_skull_spike, options));
		}

		// This runs before the null checks below, so any model it releases must also be set to
		// null there, or it will not be reloaded.
		unloadModelsForDarkCity();

		if (creatureModelBarbarian == null)
		{
			creatureModelBarbarian = new MD2Model();
			creatureModelBarbarian.load(context.getResources().openRawResource(R.raw.barbarianmale_model));
		}

		if (creatureModelShaman == null)
		{
			creatureModelShaman = new MD2Model();
			creatureModelShaman.load(context.getResources().openRawResource(R.raw.barbarianfemale_model));
		}

		if (creatureModelZombie == null)
		{
			creatureModelZombie = new MD2Model();
			creatureModelZombie.load(context.getResources().openRawResource(R.raw.zombie_model));
		}

		if (creatureModelCaveman == null)
		{
			creatureModelCaveman = new MD2Model();
			creatureModelCaveman.load(context.getResources().openRawResource(R.raw.caveman_model));
		}

		if (creatureModelCavewoman == null)
		{
			creatureModelCavewoman = new MD2Model();
			creatureModelCavewoman.load(context.getResources().openRawResource(R.raw.cavewoman_model));
		}

		if (creatureModelThorgrim == null)
		{
			creatureModelThorgrim = new MD2Model();
			creatureModelThorgrim.load(context.getResources().openRawResource(R.raw.thorgrim_model));
		}

		if (merchantModelZebo == null)
		{
			merchantModelZebo = new MD2Model();
			merchantModelZebo.load(context.getResources().openRawResource(R.raw.merchant_model));
		}

		creatures.clear();
		// Once Thorgrim has died, the boss is never respawned when the level is generated again.
		if (!isThorgrimDead)
		{
			Creature boss = createCreatureAt(20, entranceDungeon + 4, 18, 6);
			// The boss has four times the normal hitpoints of its type, e.g. a base of 50 becomes
			// 200.
			boss.setHitpoints(boss.getHitpoints() * 4);
			boss.setName(npcThorgrim);
			boss.setIsBoss(true);
			boss.setImage(SKIN_CREATURE_THORGRIM);
			boss.setModel(creatureModelThorgrim);
			creatures.add(boss);
		}
		// The level argument is entranceDungeon plus an offset, so creatures near the boss are
		// tougher than those at the entrance; the last two numbers are map cell coordinates.
		creatures.add(createCreatureAt(27, entranceDungeon + 2, 17, 6));
		creatures.add(createCreatureAt(27, entranceDungeon + 2, 19, 6));
		creatures.add(createCreatureAt(20, entranceDungeon + 1, 15, 6));
		creatures.add(createCreatureAt(20, entranceDungeon + 1, 16, 8));
		creatures.add(createCreatureAt(20, entranceDungeon + 1, 18, 8));
		creatures.add(createCreatureAt(20, entranceDungeon + 1, 20, 8));
		creatures.add(createCreatureAt(20, entranceDungeon + 1, 21, 6));
		creatures.add(createCreatureAt(22, entranceDungeon, 13, 14));
		creatures.add(createCreatureAt(23, entranceDungeon, 6, 16));
		creatures.add(createCreatureAt(22, entranceDungeon, 17, 16));
		creatures.add(createCreatureAt(23, entranceDungeon, 22, 16));
		creatures.add(createCreatureAt(22, entranceDungeon, 23, 17));
		creatures.add(createCreatureAt(23, entranceDungeon, 9, 19));
		creatures.add(createCreatureAt(22, entranceDungeon, 16, 19));
		creatures.add(createCreatureAt(23, entranceDungeon, 11, 20));
		creatures.add(createCreatureAt(22, entranceDungeon, 23, 22));
		creatures.add(createCreatureAt(23, entranceDungeon, 13, 24));
		creatures.add(createCreatureAt(22, entranceDungeon, 10, 26));

		merchants.clear();
		Merchant merchant = Merchant.createMerchant(npcZebo, entranceDungeon);
		merchant.setPosition(18, 2);
		merchant.setModel(merchantModelZebo);
		merchant.setImage(SKIN_MERCHANT_ZEBO);
		// The map position is derived from the cell position, so setPosition must come first.
		merchant.setMapPosition(dungeonMap.getMapX(merchant.getX()), dungeonMap.getMapY(merchant.getY()));

		// This assumes the merchant inventory has 40 slots; items in it get their textures here
		// because createMerchant had no GL context.
		for (int i = 0; i < 40; i++)
		{
			if (merchant.isInventoryItem(i))
			{
				Item item = merchant.getInventoryItem(i);
				item.setImage(getItemTexture(item.getItemType()));
			}
		}

		merchants.add(merchant);

		items.clear();
		items.add(createItemAt(entranceDungeon, 17, 1));
		items.add(createItemAt(entranceDungeon, 19, 1));
		items.add(createItemAt(entranceDungeon, 16, 2));
		items.add(createItemAt(entranceDungeon, 20, 2));

		List<Point> points = dungeonMap.getRandomLocations();
		props.clear();
		// At most ten props are placed, and fewer if the map offers fewer locations.
		for (int i = 0; i < 10 && i < points.size(); i++)
		{
			Point p = points.get(i);

			// A prop picks one of the five textures loaded above; propImages must not be empty,
			// because nextInt(0) throws.
			int index = rand.nextInt(propImages.size());
			Prop prop = new Prop();
			prop.setImage(propImages.get(index));
			prop.setPosition(p.x, p.y);
			// The offset is uniform in the range -1.75 to +1.75 around the cell's map position, so
			// props inside a cell do not line up on a grid.
			float mx = dungeonMap.getMapX(prop.getX()) + (rand.nextFloat() * 3.5f) - (3.5f / 2.0f);
			float my = dungeonMap.getMapY(prop.getY()) + (rand.nextFloat() * 3.5f) - (3.5f / 2.0f);
			prop.setMapPosition(mx, my);
			props.add(prop);
		}

		// The result is discarded; doors are cleared just below, so this level has no doors.
		dungeonMap.getDoorLocationsNS();

		doors.clear();

		dialog = new Dialog();

		// Add dialog...
		String str1;
		List<String> strs;
		strs = new ArrayList<String>();
		strs.add(sexChange(context.getString(R.string.afon_info_3_1)));
		str1 = sexChange(context.getString(R.string.afon_info_3_2));
		strs.add(str1);
		List<String> thorgrim = new ArrayList<String>();
		thorgrim.add(sexChange(context.getString(R.string.thorgrim_speech_1)));
		thorgrim.add(sexChange(context.getString(R.string.thorgrim_speech_2)));
		List<String> zebo = new ArrayList<String>();
		zebo.add(sexChange(context.getString(R.string.zebo_dark_city_1)));
		zebo.add(sexChange(context.getString(R.string.zebo_dark_city_2)));
		zebo.add(sexChange(context.getString(R.string.zebo_dark_city_3)));
		zebo.add(sexChange(context.getString(R.string.zebo_dark_city_4)));

		// Each flag adds the same speech at three neighbouring cells, so the player triggers it
		// from any of the approach tiles while facing the given direction.
		if (speechAfonInfo3)
		{
			dialog.addSpeech(46, 4, 28, Direction.NORTH, strs);
			dialog.addSpeech(46, 5, 27, Direction.NORTH, strs);
			dialog.addSpeech(46, 6, 28, Direction.EAST, strs);
		}
		if (speechThorgrim)
		{
			dialog.addSpeech(51, 17, 11, Direction.NORTH, thorgrim);
			dialog.addSpeech(51, 18, 11, Direction.NORTH, thorgrim);
			dialog.addSpeech(51, 19, 11, Direction.NORTH, thorgrim);
		}
		if (speechZeboDarkCity)
		{
			dialog.addSpeech(52, 17, 2, Direction.EAST, zebo);
			dialog.addSpeech(52, 18, 3, Direction.NORTH, zebo);
			dialog.addSpeech(52, 19, 2, Direction.WEST, zebo);
		}

		columns.clear();
		List<Point> columnLocations = dungeonMap.getRandomColumnLocations();
		// The loop covers only the first half of the column locations, taking every fourth one: 40
		// locations give columns at 0, 4, 8, 12 and 16.
		for (int i = 0; i < columnLocations.size() / 2; i += 4)
		{
			Point p = columnLocations.get(i);

			Prop column = new Prop();

			column.setImage(IMAGE_PROP_SKULL_SPIKE);
			column.setPosition(p.x, p.y);

			// The offset of 3.5 on each axis centres the spike image, taken as seven units wide,
			// on its cell.
			float mx = dungeonMap.getMapX(column.getX()) - 7 / 2.0f;
			float my = dungeonMap.getMapY(column.getY()) - 7 / 2.0f;
			column.setMapPosition(mx, my);

			columns.add(column);
		}

		nonPlayingCharacters.clear();

		// The result is unused, but the call still runs.
		dungeonMap.getRandomLocations();

		traps.clear();

		// The earlier player is stopped only if it is playing; a paused player is replaced without
		// stop().
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
			mediaPlayer.stop();
		}

		mediaPlayer = MediaPlayer.create(context, R.raw.dcdarkcity);
		mediaPlayer.setLooping(true);
		// The new track is created and set to loop either way, but it starts only when music is
		// enabled.
		if (isMusicPlaying)
		{
			mediaPlayer.start();
		}

	}


}
