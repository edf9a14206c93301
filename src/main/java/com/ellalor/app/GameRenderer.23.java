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
	private DungeonMap dungeonMap;

	private List<Integer> mapImages = new ArrayList<Integer>();
	private List<Integer> propImages = new ArrayList<Integer>();
	private List<Integer> doorImages = new ArrayList<Integer>();

	// DEADLY DUNGEONS SKIN TEXTURES //
	private int SKIN_CREATURE_GORGON = -1, SKIN_CREATURE_GOLEM = -1, SKIN_MERCHANT_ZEBO = -1;

	// DEADLY DUNGEONS ENTITY MODELS //
	private MD2Model creatureModelGorgon = null, creatureModelGolem = null, merchantModelZebo = null;

	// DEADLY DUNGEONS ENTITY LISTS //
	private List<Creature> creatures = new ArrayList<Creature>();
	private List<Trap> traps = new ArrayList<Trap>();
	private List<Merchant> merchants = new ArrayList<Merchant>();
	private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<NonPlayingCharacter>();
	private List<Item> items = new ArrayList<Item>();
	private List<Prop> props = new ArrayList<Prop>();
	private List<Prop> columns = new ArrayList<Prop>();
	private List<Door> doors = new ArrayList<Door>();

	private Random rand = StaticRandom.getRandom();
	private boolean speechAfonInfo1, speechAfonInfo2, speechMedusa, speechTheGuardian, speechZeboGuardian;
	private boolean isMedusaDead, isTheGuardianDead;
	private Dialog dialog;
	private boolean isMusicPlaying;

	DungeonSounds sounds;
	MediaPlayer mediaPlayer;

	private String npcZebo, npcMedusa, npcTheGuardian;

	private Context context;

	private void generateMedusaLair(GL10 gl, int difficulty, int level) {

		// generate map //
		this.mapImages.clear();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		try {
			// BitmapFactory.Options.inScaled is looked up by reflection so the same code runs on
			// platforms whose Options class lacks that field; any failure is swallowed and the
			// bitmaps are then decoded with the platform's default density scaling.
			Field f = opts.getClass().getField("inScaled");
			f.setBoolean(opts, false);
		} catch (Throwable t) {
			// ignore, it's only a hint
		}

		// texture for the stairs up //
		int downLadderImg = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_stairs_up, opts), true);
		this.mapImages.add(downLadderImg);
		// The map tile lists are filled by position: entries 0 and 1 are the stairs, 2 to 6 the
		// five wall heights, 7 the floor and 8 the ceiling, so reordering these loads changes
		// which texture each index refers to.
		this.dungeonMap.addWallTile(this.mapImages.get(0));

		// texture for the stairs down //
		int upLadderImg = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_stairs_down, opts), true);
		this.mapImages.add(upLadderImg);
		this.dungeonMap.addWallTile(this.mapImages.get(1));

		int wallTop = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_wall2, opts), true);
		this.mapImages.add(wallTop);
		this.dungeonMap.addWallTile(this.mapImages.get(2));

		int wallHigh = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_wall1, opts), true);
		this.mapImages.add(wallHigh);
		this.dungeonMap.addWallTile(this.mapImages.get(3));

		int wallMed = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_wall3, opts), true);
		this.mapImages.add(wallMed);
		this.dungeonMap.addWallTile(this.mapImages.get(4));

		int wallLow = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_wall4, opts), true);
		this.mapImages.add(wallLow);
		this.dungeonMap.addWallTile(this.mapImages.get(5));

		int wallBottom = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_wall5, opts), true);
		this.mapImages.add(wallBottom);
		this.dungeonMap.addWallTile(this.mapImages.get(6));
		
		// texture for floor tiles //
		int flrImg = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_floor, opts), true);
		this.mapImages.add(flrImg);
		this.dungeonMap.addFloorTile(this.mapImages.get(7));

		// texture for ceiling tiles //
		int ceilImg = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_ceiling, opts), true);
		this.mapImages.add(ceilImg);
		this.dungeonMap.addCeilingTile(this.mapImages.get(8));

		this.loadGodRealmSkyboxTextures(gl);

		// The map is generated only after its wall, floor and ceiling tiles and the skybox are
		// registered, so the tile textures exist before the layout is built.
		this.dungeonMap.generateMedusaLair();

		// load dungeon props //
		this.propImages.clear();
		this.doorImages.clear();

		// load dungeon sounds //
		this.sounds.clear();
		// The sound set is cleared and reloaded on every level build; the 33 passed here and the
		// 50 in the boss level are the level-specific sound arguments and should stay paired with
		// their level.
		this.sounds.allocate(1);
		this.sounds.loadDungeonSounds(this.context);
		this.sounds.load(this.context, 33);

		// set entity textures and models //
		if (this.SKIN_CREATURE_GORGON < 0) {
			// gorgon skin //
			this.SKIN_CREATURE_GORGON = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.medusa_skin, opts));
		}

		// Models for the previous realm are unloaded before the null checks below, so a model is
		// only reloaded from its raw resource when the unload left its field null.
		this.unloadModelsForGodRealm();
		// gorgon model //
		if (this.creatureModelGorgon == null) {
			this.creatureModelGorgon = new MD2Model();
			this.creatureModelGorgon.load(this.context.getResources().openRawResource(R.raw.medusa_model));
		}

		// add creatures (creature type 16) //
		this.creatures.clear();
		// The boss is added first and only while it is alive, so a cleared lair is rebuilt with
		// just the 22 ordinary creatures.
		if(!isMedusaDead){
			// The Gorgon - different model and skin pack. //
			Creature c = this.createCreatureAt(16, level + 4, 15, 4);
			// The boss is created four levels above the rest of the pack and its hitpoints are
			// then multiplied by 4, so a level 10 spawn becomes a level 14 creature with four
			// times that level's hitpoints.
			c.setHitpoints(c.getHitpoints() * 4);
			c.setName(this.npcMedusa);
			c.setIsBoss(true);
			this.creatures.add(c);
		}

		this.creatures.add(this.createCreatureAt(16, level, 13,  5));
		this.creatures.add(this.createCreatureAt(16, level, 13,  6));
		this.creatures.add(this.createCreatureAt(16, level, 17,  5));
		this.creatures.add(this.createCreatureAt(16, level, 17,  6));
		this.creatures.add(this.createCreatureAt(16, level, 17, 13));
		this.creatures.add(this.createCreatureAt(16, level, 19, 14));
		this.creatures.add(this.createCreatureAt(16, level, 18, 15));
		this.creatures.add(this.createCreatureAt(16, level, 13, 15));
		this.creatures.add(this.createCreatureAt(16, level, 11, 16));
		this.creatures.add(this.createCreatureAt(16, level, 12, 17));
		this.creatures.add(this.createCreatureAt(16, level, 17, 17));
		this.creatures.add(this.createCreatureAt(16, level, 19, 18));
		this.creatures.add(this.createCreatureAt(16, level, 18, 19));
		this.creatures.add(this.createCreatureAt(16, level, 13, 19));
		this.creatures.add(this.createCreatureAt(16, level, 11, 20));
		this.creatures.add(this.createCreatureAt(16, level, 12, 21));
		this.creatures.add(this.createCreatureAt(16, level, 17, 21));
		this.creatures.add(this.createCreatureAt(16, level, 19, 22));
		this.creatures.add(this.createCreatureAt(16, level, 18, 23));
		this.creatures.add(this.createCreatureAt(16, level, 13, 23));
		this.creatures.add(this.createCreatureAt(16, level, 11, 24));
		this.creatures.add(this.createCreatureAt(16, level, 12, 25));

		// add merchants //
		this.merchants.clear();

		// no items tonight //
		this.items.clear();

		// The result is discarded here, so this level gets no props even though the call is still
		// made.
		this.dungeonMap.getRandomLocations();
		this.props.clear();
					
		this.dungeonMap.getDoorLocationsNS();
		this.doors.clear();

		// set up any dialog //
		this.dialog = new Dialog();
		List<String> conGlobNote = new ArrayList<String>();
		List<String> zeboGuard = new ArrayList<String>();

		conGlobNote.add(sexChange(context.getString(R.string.afon_info_1_1)));
		conGlobNote.add(sexChange(context.getString(R.string.afon_info_1_2)));
		zeboGuard.add(sexChange(context.getString(R.string.medusa_speech_1)));
		zeboGuard.add(sexChange(context.getString(R.string.medusa_speech_2)));

		// Each speech is added only while its flag is set; the flag controls whether the
		// conversation triggers when this level is rebuilt.
		if (this.speechAfonInfo1) this.dialog.addSpeech(44, 15, 25, Direction.WEST, conGlobNote);
		if (this.speechMedusa) this.dialog.addSpeech(48, 15,  8, Direction.NORTH, zeboGuard);

		// clear any columns and non-playing charcaters //
		this.columns.clear();
		this.nonPlayingCharacters.clear();

		// and trap tiles //
		this.dungeonMap.getRandomLocations();
		this.traps.clear();

		// set music //
		if (mediaPlayer != null){
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				mediaPlayer.stop();
			}
		}

		mediaPlayer = MediaPlayer.create(context, R.raw.dcgodrealm);
		mediaPlayer.setLooping(true);
		// The new track is always set to loop but only starts when music is enabled.
		if(isMusicPlaying) {
			mediaPlayer.start();
		}
	}

	private void generateGodRealmBoss(GL10 gl, int difficulty, int level) {

		// generate map //
		this.mapImages.clear();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		try {
			Field f = opts.getClass().getField("inScaled");
			f.setBoolean(opts, false);
		} catch (Throwable t) {
			// ignore, it's only a hint
		}

		// texture for the stairs up //
		int downLadderImg = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_stairs_up, opts), true);
		this.mapImages.add(downLadderImg);
		this.dungeonMap.addWallTile(this.mapImages.get(0));

		// texture for the stairs down //
		int upLadderImg = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_stairs_down, opts), true);
		this.mapImages.add(upLadderImg);
		this.dungeonMap.addWallTile(this.mapImages.get(1));

		int wallTop = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_wall2, opts), true);
		this.mapImages.add(wallTop);
		this.dungeonMap.addWallTile(this.mapImages.get(2));

		int wallHigh = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_wall1, opts), true);
		this.mapImages.add(wallHigh);
		this.dungeonMap.addWallTile(this.mapImages.get(3));

		int wallMed = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_wall3, opts), true);
		this.mapImages.add(wallMed);
		this.dungeonMap.addWallTile(this.mapImages.get(4));

		int wallLow = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_wall4, opts), true);
		this.mapImages.add(wallLow);
		this.dungeonMap.addWallTile(this.mapImages.get(5));

		int wallBottom = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_wall5, opts), true);
		this.mapImages.add(wallBottom);
		this.dungeonMap.addWallTile(this.mapImages.get(6));
		
		// texture for floor tiles //
		int flrImg = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_floor, opts), true);
		this.mapImages.add(flrImg);
		this.dungeonMap.addFloorTile(this.mapImages.get(7));

		// texture for ceiling tiles //
		int ceilImg = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.godrealm_ceiling, opts), true);
		this.mapImages.add(ceilImg);
		this.dungeonMap.addCeilingTile(this.mapImages.get(8));

		this.loadGodRealmSkyboxTextures(gl);

		this.dungeonMap.generateGodRealmBoss();

		// load dungeon props //
		this.propImages.clear();
		// At least one prop texture must be loaded here, because the prop loop below picks an
		// index with nextInt over this list's size and nextInt throws on zero.
		int p = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.prop_skull2, opts));
		this.propImages.add(p);
		p = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.prop_skulls3, opts));
		this.propImages.add(p);

		this.doorImages.clear();

		// load dungeon sounds //
		this.sounds.clear();
		this.sounds.allocate(1);
		this.sounds.loadDungeonSounds(this.context);
		this.sounds.load(this.context, 50);

		// extra textures //
		if (this.SKIN_CREATURE_GOLEM < 0)
			this.SKIN_CREATURE_GOLEM = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.golem_skin, opts));
		if (this.SKIN_MERCHANT_ZEBO < 0)
			this.SKIN_MERCHANT_ZEBO = this.loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.merchant_skin, opts));

		this.unloadModelsForGodRealm();
		// models //
		if (this.merchantModelZebo == null) {
			this.merchantModelZebo = new MD2Model();
			this.merchantModelZebo.load(this.context.getResources().openRawResource(R.raw.merchant_model));
		}

		// models //
		if (this.creatureModelGolem == null) {
			this.creatureModelGolem = new MD2Model();
			this.creatureModelGolem.load(this.context.getResources().openRawResource(R.raw.golem_model));
		}

		// add creatures (creature type 33) //
		this.creatures.clear();
		if(!isTheGuardianDead){
			// The Guardian - different textures. //
			Creature c = this.createCreatureAt(33, level + 4,15, 11);
			c.setHitpoints(c.getHitpoints() * 4);
			c.setName(this.npcTheGuardian);
			c.setIsBoss(true);
			this.creatures.add(c);
		}

		this.creatures.add(this.createCreatureAt(33, level, 14, 11));
		this.creatures.add(this.createCreatureAt(33, level, 16, 11));
		this.creatures.add(this.createCreatureAt(33, level, 15, 12));
		this.creatures.add(this.createCreatureAt(33, level, 15, 10));

		// add merchants //
		this.merchants.clear();
		Merchant merchantZebo = Merchant.createMerchant(this.npcZebo, level);
		merchantZebo.setPosition(15, 3);
		merchantZebo.setModel(this.merchantModelZebo);
		merchantZebo.setImage(this.SKIN_MERCHANT_ZEBO);
		merchantZebo.setMapPosition(this.dungeonMap.getMapX(merchantZebo.getX()), this.dungeonMap.getMapY(merchantZebo.getY()));
		// Merchant inventory slots 0 to 39 are scanned and each filled slot gets its item texture,
		// so items sold here display correctly.
		for (int j=0; j < 40; j++) {
			if (merchantZebo.isInventoryItem(j)) {
				Item item = merchantZebo.getInventoryItem(j);
				int img = this.getItemTexture(item.getItemType());
				item.setImage(img);
			}
		}
		merchants.add(merchantZebo);

		// add a few items for starters //
		this.items.clear();
		this.items.add(this.createItemAt(level, 13,  2));
		this.items.add(this.createItemAt(level, 13,  3));
		this.items.add(this.createItemAt(level, 17,  2));
		this.items.add(this.createItemAt(level, 17,  3));

		// get random locations for props //
		List<Point> locations = this.dungeonMap.getRandomLocations();
		this.props.clear();
		// At most ten props are placed, and fewer when the map returns fewer random locations.
		for (int i = 0; i<10 && i<locations.size(); i++) {
			Point locp = locations.get(i);
			int p1 = this.rand.nextInt(this.propImages.size());
			Prop prop = new Prop();
			prop.setImage(this.propImages.get(p1));
			prop.setPosition(locp.x, locp.y);
			// Each prop is offset by a random amount in the range -1.75 to +1.75 on both axes from
			// its tile centre, so props within a tile do not line up on a grid.
			prop.setMapPosition(this.dungeonMap.getMapX(prop.getX()) + (this.rand.nextFloat()*3.5f - 1.75f), this.dungeonMap.getMapY(prop.getY()) + (this.rand.nextFloat()*3.5f - 1.75f));
			this.props.add(prop);
		}

		this.dungeonMap.getDoorLocationsNS();
		this.doors.clear();

		// set up any dialog //
		this.dialog = new Dialog();
		List<String> conGlobNote = new ArrayList<String>();
		List<String> theGuardian = new ArrayList<String>();
		List<String> zeboGuard = new ArrayList<String>();

		conGlobNote.add(sexChange(context.getString(R.string.afon_info_2_1)));
		conGlobNote.add(sexChange(context.getString(R.string.afon_info_2_2)));
		conGlobNote.add(sexChange(context.getString(R.string.afon_info_2_3)));
		theGuardian.add(sexChange(context.getString(R.string.the_guardian_speech_1)));
		zeboGuard.add(sexChange(context.getString(R.string.zebo_guardian_1)));
		zeboGuard.add(sexChange(context.getString(R.string.zebo_guardian_2)));
		zeboGuard.add(sexChange(context.getString(R.string.zebo_guardian_3)));
		zeboGuard.add(sexChange(context.getString(R.string.zebo_guardian_4)));


		// The three speeches use separate ids 45, 49 and 50 and are placed at different rows of
		// column 15, so each triggers independently as the player walks north.
		if (this.speechAfonInfo2) this.dialog.addSpeech(45, 15, 26, Direction.NORTH, conGlobNote);
		if (this.speechTheGuardian) this.dialog.addSpeech(49, 15, 20, Direction.NORTH, theGuardian);
		if (this.speechZeboGuardian) this.dialog.addSpeech(50, 15,  4, Direction.NORTH, zeboGuard);

		// clear any columns and non-playing charcaters //
		this.columns.clear();
		this.nonPlayingCharacters.clear();

		// and trap tiles //
		this.dungeonMap.getRandomLocations();
		this.traps.clear();

		// set music //
		if (mediaPlayer != null){
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				mediaPlayer.stop();
			}
		}

		mediaPlayer = MediaPlayer.create(context, R.raw.dcgodrealm);
		mediaPlayer.setLooping(true);
		if(isMusicPlaying) {
			mediaPlayer.start();
		}
	}
}
