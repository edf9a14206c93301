package com.ellalor.app;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {
	private DungeonMap dungeonMap;
	
	private List<Integer> mapImages = new ArrayList<Integer>();
	private List<Integer> propImages = new ArrayList<Integer>();
	private List<Integer> doorImages = new ArrayList<Integer>();
	
	private int SKIN_CREATURE_GORGON = -1;
	private int SKIN_MERCHANT_ZEBO = -1;
	
	private MD2Model creatureModelGorgon = null;
	private MD2Model merchantModelZebo = null;
	private MD2Model npcModelAfon = null;
	private MD2Model npcModelIncindie = null;
	private MD2Model npcModelLixo = null;

	private int SKIN_NPC_AFON = -1;
	private int SKIN_NPC_INCINDIE = -1;
	private int SKIN_NPC_LIXO = -1;
	
	private List<Creature> creatures = new ArrayList<Creature>();
	private List<Trap> traps = new ArrayList<Trap>();
	private List<Merchant> merchants = new ArrayList<Merchant>();
	private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<NonPlayingCharacter>();
	private List<Item> items = new ArrayList<Item>();
	private List<Prop> props = new ArrayList<Prop>();
	private List<Prop> columns = new ArrayList<Prop>();
	private List<Door> doors = new ArrayList<Door>();
	private Dialog dialog;

	private boolean speechZeboGodRealm;
	private boolean speechGodVoice;
	private boolean speechGodsSpeech;
	private boolean speechGorgonThreat;
	private boolean isMusicPlaying;

	DungeonSounds sounds;
	MediaPlayer mediaPlayer;
	private String npcZebo;
	private Context context;

	
	/**
	 * Builds the god realm start level from scratch. Every per-level list is cleared and refilled,
	 * while the NPC, merchant and gorgon skins and models are kept between calls. This method
	 * needs a live GL context and an assigned dungeonMap, sounds and context.
	 */
	private void generateGodRealmStart(GL10 gl, int mapWidth, int mapHeight) {
		mapImages.clear();

		BitmapFactory.Options options = new BitmapFactory.Options();
		
		// inScaled is set through reflection so older platforms without the field are tolerated
		try {
			// The lookup is by name, so the loader still works on platforms whose Options class
			// lacks the field; with the field present, bitmaps keep their stored pixel size.
			Field scaleField = options.getClass().getField("inScaled");
			scaleField.setBoolean(options, false);
		} catch (Throwable ignore) {}
		
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(),R.drawable.godrealm_stairs_up, options), true));
		// Each wall tile reads back the id just appended, so the indices 0 to 8 depend on the
		// exact order of the adds above; inserting a texture shifts every later index.
		dungeonMap.addWallTile(mapImages.get(0).intValue());
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(),R.drawable.godrealm_stairs_down, options), true));
		dungeonMap.addWallTile(mapImages.get(1).intValue());
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(),R.drawable.godrealm_wall2, options), true));
		dungeonMap.addWallTile(mapImages.get(2).intValue());
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(),R.drawable.godrealm_wall1, options), true));
		dungeonMap.addWallTile(mapImages.get(3).intValue());
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(),R.drawable.godrealm_wall3, options), true));
		dungeonMap.addWallTile(mapImages.get(4).intValue());
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(),R.drawable.godrealm_wall4, options), true));
		dungeonMap.addWallTile(mapImages.get(5).intValue());
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(),R.drawable.godrealm_wall5, options), true));
		dungeonMap.addWallTile(mapImages.get(6).intValue());
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(),R.drawable.godrealm_floor, options), true));
		dungeonMap.addFloorTile(mapImages.get(7).intValue());
		mapImages.add(loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(),R.drawable.godrealm_ceiling, options), true));
		dungeonMap.addCeilingTile(mapImages.get(8).intValue());
		
		loadGodRealmSkyboxTextures(gl);
		
		// The map layout is generated only after all nine tile textures are registered.
		this.dungeonMap.generateGodRealmStart();
		
		propImages.clear();
		doorImages.clear();
		
		sounds.clear();
		// Six slots are reserved here and six ids, 31 to 36, are loaded below; adding a realm
		// sound needs both the count and a load call changed together.
		sounds.allocate(6);
		sounds.loadDungeonSounds(this.context);
		sounds.load(this.context, 31);
		sounds.load(this.context, 32);
		sounds.load(this.context, 33);
		sounds.load(this.context, 34);
		sounds.load(this.context, 35);
		sounds.load(this.context, 36);

		// Skins are cached across calls: a negative value means not yet loaded, so each texture is
		// uploaded only once. A valid texture id is never negative, so -1 marks an empty slot.
		if(SKIN_NPC_AFON < 0)
			SKIN_NPC_AFON = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.afon_skin, options));

		if(SKIN_NPC_INCINDIE < 0)
			SKIN_NPC_INCINDIE = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.incindie_skin, options));

		if(SKIN_NPC_LIXO < 0)
			SKIN_NPC_LIXO = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.lixo_skin, options));

		if(SKIN_MERCHANT_ZEBO < 0)
			SKIN_MERCHANT_ZEBO = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.merchant_skin, options));

		if(SKIN_CREATURE_GORGON < 0)
			SKIN_CREATURE_GORGON = loadTextureFromBitmap(gl, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.medusa_skin, options));

		// The god realm models are released first, so the null checks below reload any model that
		// was dropped and keep any that remains.
		unloadModelsForGodRealm();

		if(npcModelAfon == null) {
			npcModelAfon = new MD2Model();
			npcModelAfon.load(this.context.getResources().openRawResource(R.raw.afon_model));
		}

		if(npcModelIncindie == null) {
			npcModelIncindie = new MD2Model();
			npcModelIncindie.load(this.context.getResources().openRawResource(R.raw.incindie_model));
		}

		if(npcModelLixo == null) {
			npcModelLixo = new MD2Model();
			npcModelLixo.load(this.context.getResources().openRawResource(R.raw.lixo_model));
		}

		if(merchantModelZebo == null) {
			merchantModelZebo = new MD2Model();
			merchantModelZebo.load(this.context.getResources().openRawResource(R.raw.merchant_model));
		}

		if(creatureModelGorgon == null) {
			creatureModelGorgon = new MD2Model();
			creatureModelGorgon.load(this.context.getResources().openRawResource(R.raw.medusa_model));
		}

		this.creatures.clear();
		
		// Three gorgons share one spawn area, but only the first starts active; the other two are
		// placed inactive and stay idle until something else activates them.
		Creature newSpawn = this.createCreatureAt(16, mapHeight, 14, 27);
		newSpawn.setName(StaticStrings.creatureGorgon);
		newSpawn.setIsActive(true);
		creatures.add(newSpawn);
		
		newSpawn = this.createCreatureAt(16, mapHeight, 15, 26);
		newSpawn.setName(StaticStrings.creatureGorgon);
		newSpawn.setIsActive(false);
		creatures.add(newSpawn);
		
		newSpawn = this.createCreatureAt(16, mapHeight, 16, 27);
		newSpawn.setName(StaticStrings.creatureGorgon);
		newSpawn.setIsActive(false);
		creatures.add(newSpawn);

		this.merchants.clear();

		// The merchant is created from npcZebo and the map height, the same way each creature and
		// NPC here is created from mapHeight.
		Merchant merchant = Merchant.createMerchant(npcZebo, mapHeight);
		merchant.setPosition(15, 19);
		
		merchant.setModel(merchantModelZebo);
		merchant.setImage(SKIN_MERCHANT_ZEBO);
		
		// The merchant's map cell is derived from its world position, so setPosition must run
		// before this line or the cell would come from the old coordinates.
		merchant.setMapPosition(this.dungeonMap.getMapX(merchant.getX()), this.dungeonMap.getMapY(merchant.getY()));
		
		// load item textures for the merchant's inventory
		for(int i = 0; i < 40; i++)
			if(merchant.isInventoryItem(i)) {
				Item item = merchant.getInventoryItem(i);
				
				int textureId = getItemTexture(item.getItemType());
				item.setImage(textureId);
			}

		merchants.add(merchant);
		
		this.items.clear();

		// These map queries run even though items, props and doors are left empty, and their
		// results are not kept here; they stay between the list clears in the same order as the
		// other steps.
		this.dungeonMap.getRandomLocations();

		this.props.clear();

		this.dungeonMap.getDoorLocationsNS();

		this.doors.clear();

		dialog = new Dialog();

		{
			List<String> zeboSpeech = new ArrayList<String>();
			List<String> godVoiceSpeech = new ArrayList<String>();
			List<String> godsSpeech = new ArrayList<String>();
			List<String> gorgonSpeech = new ArrayList<String>();

			// gtaVictims and gtaDifficulties run parallel to godsSpeech. Each godsSpeech line is
			// followed by exactly one add to each list, so all three keep the same length (28) and
			// share the same index; adding a line without both values would misalign every later
			// entry.
			List<Integer> gtaVictims = new ArrayList<Integer>();
			List<Integer> gtaDifficulties = new ArrayList<Integer>();

			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_1)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_2)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_3)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_4)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_5)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_6)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_7)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_8)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_9)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_10)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_11)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_12)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_13)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_14)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_15)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_16)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_17)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_18)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_19)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_20)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_21)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_22)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_23)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_24)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_25)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_26)));
			zeboSpeech.add(sexChange(this.context.getString(R.string.zebo_godrealm_27)));

			godVoiceSpeech.add(sexChange(this.context.getString(R.string.gods_voice_1)));
			godVoiceSpeech.add(sexChange(this.context.getString(R.string.gods_voice_2)));

			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_1)));
			gtaVictims.add(0);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_2)));
			gtaVictims.add(1);
			gtaDifficulties.add(2);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_3)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_4)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_5)));
			gtaVictims.add(1);
			gtaDifficulties.add(3);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_6)));
			gtaVictims.add(1);
			gtaDifficulties.add(3);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_7)));
			gtaVictims.add(1);
			gtaDifficulties.add(3);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_8)));
			gtaVictims.add(1);
			gtaDifficulties.add(3);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_9)));
			gtaVictims.add(1);
			gtaDifficulties.add(3);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_10)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_11)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_12)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_13)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_14)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_15)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_16)));
			gtaVictims.add(1);
			gtaDifficulties.add(3);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_17)));
			gtaVictims.add(1);
			gtaDifficulties.add(1);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_18)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_19)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_20)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_21)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_22)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_23)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_24)));
			gtaVictims.add(1);
			gtaDifficulties.add(2);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_25)));
			gtaVictims.add(1);
			gtaDifficulties.add(1);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_26)));
			gtaVictims.add(1);
			gtaDifficulties.add(0);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_27)));
			gtaVictims.add(1);
			gtaDifficulties.add(2);
			godsSpeech.add(sexChange(this.context.getString(R.string.gods_speech_28)));
			gtaVictims.add(0);
			gtaDifficulties.add(1);

			gorgonSpeech.add(sexChange(this.context.getString(R.string.gorgon_threat_1)));

			// Zebo's lines are attached to three tiles around the merchant at 15,19 (west, east
			// and south of it), each facing back toward it, so the speech can begin from any side.
			if(speechZeboGodRealm) {
				dialog.addSpeech(40, 14, 19, Direction.EAST, zeboSpeech);
				dialog.addSpeech(40, 16, 19, Direction.WEST, zeboSpeech);
				dialog.addSpeech(40, 15, 20, Direction.NORTH, zeboSpeech);
			}

			// Each speech is registered only while its flag is set, so the flags control which
			// conversations exist when the realm is built.
			if(speechGodVoice)
				dialog.addSpeech(41, 15, 6, Direction.NORTH, godVoiceSpeech);

			// This is the only speech given the two parallel lists, so it is the one that receives
			// the per-line victim and difficulty values.
			if(speechGodsSpeech)
				dialog.addSpeech(42, 15, 3, Direction.NORTH, godsSpeech, gtaVictims, gtaDifficulties);

			if(speechGorgonThreat)
				dialog.addSpeech(43, 15, 23, Direction.SOUTH, gorgonSpeech);
		}
		
		columns.clear();
		
		nonPlayingCharacters.clear();

		{
			// Afon stands at 15,2 facing 0 degrees, Incindie at 16,3 facing 90 and Lixo at 14,3
			// facing 270, which places the three in a group near the speech tiles at 15,3 and
			// 15,6.
			NonPlayingCharacter newNPC = NonPlayingCharacter.createNonPlayingCharacter("Afon", mapHeight);
			newNPC.setPosition(15, 2);
			newNPC.setMapPosition(this.dungeonMap.getMapX(newNPC.getX()), this.dungeonMap.getMapX(newNPC.getY()));
			newNPC.setFacingDirection(0.0f);
			newNPC.setImage(SKIN_NPC_AFON);
			newNPC.setModel(npcModelAfon);
			nonPlayingCharacters.add(newNPC);

			newNPC = NonPlayingCharacter.createNonPlayingCharacter("Incindie", mapHeight);
			newNPC.setPosition(16, 3);
			newNPC.setMapPosition(this.dungeonMap.getMapX(newNPC.getX()), this.dungeonMap.getMapY(newNPC.getY()));
			newNPC.setFacingDirection(90.0f);
			newNPC.setImage(SKIN_NPC_INCINDIE);
			newNPC.setModel(npcModelIncindie);
			nonPlayingCharacters.add(newNPC);

			newNPC = NonPlayingCharacter.createNonPlayingCharacter("Lixo", mapHeight);
			newNPC.setPosition(14, 3);
			newNPC.setMapPosition(this.dungeonMap.getMapX(newNPC.getX()), this.dungeonMap.getMapY(newNPC.getY()));
			newNPC.setFacingDirection(270.0f);
			newNPC.setImage(SKIN_NPC_LIXO);
			newNPC.setModel(npcModelLixo);
			nonPlayingCharacters.add(newNPC);
		}
		
		traps.clear();
		
		// The old player is paused and stopped only while it is playing; otherwise it is left as
		// it is before being replaced by the new one.
		if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
			this.mediaPlayer.pause();
			this.mediaPlayer.stop();
		}
		
		// The realm track is always created and set to loop, but it starts only when music is
		// switched on, so a player exists even while music is off.
		this.mediaPlayer = MediaPlayer.create(this.context, R.raw.dcgodrealm);
		this.mediaPlayer.setLooping(true);
		
		if(isMusicPlaying)
			this.mediaPlayer.start();
	}
	
}
