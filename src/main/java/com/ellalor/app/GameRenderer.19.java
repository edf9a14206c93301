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

/*
 * A renderer of OpenGL ES graphics for the game scene.
 */
public class GameRenderer implements GLSurfaceView.Renderer
{

	// The map layout.
	private DungeonMap dungeonMap;

	// Image buffers.
	private List<Integer> mapImages = new ArrayList<Integer>();
	private List<Integer> propImages = new ArrayList<Integer>();

	// Skeleton skin texture.
	private int SKIN_CREATURE_SKELETON = -1;

	// Undead mage skin texture.
	private int SKIN_CREATURE_UNDEAD_MAGE = -1;

	// Wraith skin texture.
	private int SKIN_CREATURE_WRAITH = -1;

	// Creature models, loaded only when not yet present.

	private MD2Model creatureModelSkeleton = null;
	private MD2Model creatureModelUndeadMage = null;
	private MD2Model creatureModelWraith = null;

	// Prop's column image buffer.
	private int IMAGE_PROP_COLUMN = -1;

	// Collection of creatures for the level.
	private List<Creature> creatures = new ArrayList<Creature>();

	// Collection of traps for the level.
	private List<Trap> traps = new ArrayList<Trap>();

	// Collection of merchants for the level.
	private List<Merchant> merchants = new ArrayList<Merchant>();

	// Collection of NPCs for the level.
	private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<NonPlayingCharacter>();

	// Collection of items for the level.
	private List<Item> items = new ArrayList<Item>();

	// Collection of props for the level.
	private List<Prop> props = new ArrayList<Prop>();
	private List<Prop> columns = new ArrayList<Prop>();

	// Collection of doors for the level.
	private List<Door> doors = new ArrayList<Door>();

	// Door image buffers.
	private List<Integer> doorImages= new ArrayList<Integer>();

	// Dialog holder

	private Dialog dialog;

	private Random rand = StaticRandom.getRandom();

	private boolean speechTempleEntranceInfo;

	private boolean isGatekeeperDead;
	private boolean isHereticDead;
	private boolean isMusicPlaying;

	DungeonSounds sounds;

	MediaPlayer mediaPlayer;

	private String npcTheHeretic;
	private String npcTheGatekeeper;

	private Context context;

	private void generateTempleEntrance(GL10 gl, int screenHeight, int mapLayer)
	{
		mapImages.clear();

		BitmapFactory.Options options = new BitmapFactory.Options();
		try
		{
			// Reflection reaches inScaled so a missing field is caught instead of failing to
			// resolve; with it false, bitmaps keep their pixel size rather than being scaled to
			// screen density.
			Field field = options.getClass().getField("inScaled");
			field.setBoolean(options, false);
		}
		catch (Throwable x)
		{
			// Field not available; keep default scaling.
		}

		// Wall, floor and ceiling tiles are registered with the map by their position in
		// mapImages, so indices 0 to 8 must stay in this order for the get calls to match.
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

		// Runs only after every tile texture above has been handed to the map.
		dungeonMap.generateTempleEntrance();

		// Props draw from this list at random below, so it must hold at least one texture before
		// that loop runs.
		propImages.clear();
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_barrel, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_pedestal, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_pedestal_orb, options)));
		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_statue, options)));

		propImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_sword, options)));

		// Only one door texture exists here, so every door's random image pick always returns
		// index 0.
		doorImages.clear();
		doorImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.temple_door, options)));

		sounds.clear();
		// Three sounds are allocated for the three numbered loads that follow loadDungeonSounds.
		sounds.allocate(3);
		sounds.loadDungeonSounds(context);
		sounds.load(context, 10);
		sounds.load(context, 13);
		sounds.load(context, 15);

		// A negative value marks a texture not yet loaded, so skins and the column image are
		// created once and kept on later calls.
		if (GameRenderer.this.SKIN_CREATURE_SKELETON < 0)
		{
			GameRenderer.this.SKIN_CREATURE_SKELETON = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.skeleton_skin, options));
		}
		if (GameRenderer.this.SKIN_CREATURE_UNDEAD_MAGE < 0)
		{
			GameRenderer.this.SKIN_CREATURE_UNDEAD_MAGE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.undeadmage_skin, options));
		}
		if (GameRenderer.this.SKIN_CREATURE_WRAITH < 0)
		{
			GameRenderer.this.SKIN_CREATURE_WRAITH = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.wraith_skin, options));
		}
		if (GameRenderer.this.IMAGE_PROP_COLUMN < 0)
		{
			GameRenderer.this.IMAGE_PROP_COLUMN = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_column, options));
		}

		// Models are unloaded first so the null checks below reload only what that call released.
		unloadModelsForTemple();

		if (creatureModelSkeleton == null)
		{
			creatureModelSkeleton = new MD2Model();
			creatureModelSkeleton.load(context.getResources().openRawResource(R.raw.skeleton_model));
		}
		if (creatureModelUndeadMage == null)
		{
			creatureModelUndeadMage = new MD2Model();
			creatureModelUndeadMage.load(context.getResources().openRawResource(R.raw.undeadmage_model));
		}
		if (creatureModelWraith == null)
		{
			creatureModelWraith = new MD2Model();
			creatureModelWraith.load(context.getResources().openRawResource(R.raw.wraith_model));
		}

		creatures.clear();

		// A boss killed earlier is not spawned again when the level is rebuilt.
		if (!isHereticDead)
		{
			// Bosses stand three layers above the other creatures and start with double the
			// hitpoints the factory gives.
			Creature heretic = createCreatureAt(9, mapLayer + 3, 15, 7);
			heretic.setHitpoints(heretic.getHitpoints() * 2);
			heretic.setName(this.npcTheHeretic);
			heretic.setIsBoss(true);
			creatures.add(heretic);
		}

		if (!isGatekeeperDead)
		{
			Creature gatekeeper = createCreatureAt(11, mapLayer + 3, 15, 20);
			gatekeeper.setHitpoints(gatekeeper.getHitpoints() * 2);
			gatekeeper.setName(this.npcTheGatekeeper);
			gatekeeper.setIsBoss(true);
			creatures.add(gatekeeper);
		}

		creatures.add(createCreatureAt(9, mapLayer, 14, 11));
		creatures.add(createCreatureAt(9, mapLayer, 16, 11));
		creatures.add(createCreatureAt(8, mapLayer, 11, 15));
		creatures.add(createCreatureAt(8, mapLayer, 11, 18));
		creatures.add(createCreatureAt(8, mapLayer, 19, 15));
		creatures.add(createCreatureAt(8, mapLayer, 19, 18));

		creatures.add(createCreatureAt(8, mapLayer, 14, 18));
		creatures.add(createCreatureAt(8, mapLayer, 16, 18));

		creatures.add(createCreatureAt(8, mapLayer, 23, 9));

		// The temple has no merchants, NPCs or traps, so those lists are only emptied.
		merchants.clear();

		items.clear();
		items.add(createItemAt(mapLayer, 14, 6));
		items.add(createItemAt(mapLayer, 15, 6));
		items.add(createItemAt(mapLayer, 16, 6));

		List<Point> points = dungeonMap.getRandomLocations();
		props.clear();
		// At most ten props are placed; fewer if the map returns fewer locations.
		for (int i = 0; i < 10 && i < points.size(); i++)
		{
			Point point = points.get(i);

			int imageIndex = rand.nextInt(propImages.size());

			Prop prop = new Prop();
			prop.setImage(propImages.get(imageIndex));
			prop.setPosition(point.x, point.y);
			// Each prop is jittered by up to 1.75 in x and y around its cell centre, since
			// nextFloat() * 3.5 - 1.75 falls in [-1.75, 1.75).
			prop.setMapPosition(dungeonMap.getMapX(prop.getX()) + rand.nextFloat() * 3.5f - 1.75f, dungeonMap.getMapY(prop.getY()) + rand.nextFloat() * 3.5f - 1.75f);
			props.add(prop);
		}

		List<Point> doorPointsNS = dungeonMap.getDoorLocationsNS();
		doors.clear();
		// Up to one hundred doors of each orientation; north-south doors use type 0 and east-west
		// doors type 1.
		for (int i = 0; i < 100 && i < doorPointsNS.size(); i++)
		{
			Point point = doorPointsNS.get(i);

			Door door = Door.createDoor(0);
			int imageIndex = rand.nextInt(doorImages.size());
			door.setImage(doorImages.get(imageIndex));
			door.setPosition(point.x, point.y);
			door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));

			float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			// Each door spans five units upward from the floor height at its own map position.
			float doorTop = floorHeight + 5f;

			// The door at cell (15, 22) gets property 4; otherwise every fourth door in list
			// order, starting with the first, gets 5 and the rest get 1.
			if (point.x == 15 && point.y == 22)
			{
				door.setDoorProperties(floorHeight, doorTop, 4);
			}
			else if (i % 4 == 0)
			{
				door.setDoorProperties(floorHeight, doorTop, 5);
			}
			else
			{
				door.setDoorProperties(floorHeight, doorTop, 1);
			}

			doors.add(door);
		}

		// East-west doors are appended after the north-south ones and doors is not cleared again,
		// so the list holds both kinds.
		List<Point> doorPointsEW = dungeonMap.getDoorLocationsEW();
		for (int i = 0; i < 100 && i < doorPointsEW.size(); i++)
		{
			Point point = doorPointsEW.get(i);

			Door door = Door.createDoor(1);
			int imageIndex = rand.nextInt(doorImages.size());
			door.setImage(doorImages.get(imageIndex));
			door.setPosition(point.x, point.y);
			door.setMapPosition(dungeonMap.getMapX(door.getX()), dungeonMap.getMapY(door.getY()));

			float floorHeight = dungeonMap.getFloorHeight(door.getMapX(), door.getMapY());
			float doorTop = floorHeight + 5f;

			// Same rule as the north-south loop, but i restarts at zero, so the every-fourth
			// pattern counts separately per orientation.
			if (point.x == 15 && point.y == 22)
			{
				door.setDoorProperties(floorHeight, doorTop, 4);
			}
			else if (i % 4 == 0)
			{
				door.setDoorProperties(floorHeight, doorTop, 5);
			}
			else
			{
				door.setDoorProperties(floorHeight, doorTop, 1);
			}

			doors.add(door);
		}

		dialog = new Dialog();
		
		List<String> temple_info_1 = new ArrayList<String>();
		List<String> heretic_exit = new ArrayList<String>();

		temple_info_1.add(sexChange(context.getString(R.string.temple_info_1)));
		heretic_exit.add(sexChange(context.getString(R.string.heretic_exit_1)));
		heretic_exit.add(sexChange(context.getString(R.string.heretic_exit_2)));

		// The entrance speech is added only when its flag is set, so the dialog may hold just the
		// heretic exit speech.
		if (speechTempleEntranceInfo)
		{
			dialog.addSpeech(7, 15, 21, Direction.SOUTH, temple_info_1);
		}

		dialog.addSpeech(8, 24, 9, Direction.EAST, heretic_exit);

		// The heretic exit speech is registered but starts inactive at (24, 9).
		dialog.deactivateSpeechAt(24, 9);

		columns.clear();

		List<Point> columnPoints = dungeonMap.getColumnLocations();

		for (int i = 0; i < columnPoints.size(); i++)
		{
			Point point = columnPoints.get(i);

			Prop column = new Prop();
			column.setImage(IMAGE_PROP_COLUMN);
			column.setPosition(point.x, point.y);
			// Columns are shifted back by 3.5 in x and y from the mapped cell position and are not
			// jittered.
			column.setMapPosition(dungeonMap.getMapX(column.getX()) - 3.5f, dungeonMap.getMapY(column.getY()) - 3.5f);
			columns.add(column);
		}

		nonPlayingCharacters.clear();

		// The returned locations are discarded; only the call's effect on the map, if any,
		// remains.
		dungeonMap.getRandomLocations();

		traps.clear();

		// Any track still playing is stopped before the reference is replaced by the temple track.
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
			mediaPlayer.stop();
		}

		mediaPlayer = MediaPlayer.create(context, R.raw.dctemple);
		// The track is always created and set to loop, but starts only when music is enabled.
		mediaPlayer.setLooping(true);

		if (isMusicPlaying)
		{
			mediaPlayer.start();
		}
		
	}
}
