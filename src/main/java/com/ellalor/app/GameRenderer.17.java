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
  DungeonSounds sounds;
  MediaPlayer mediaPlayer;
  private Context context;

	private void generateStart(GL10 p_gl, int p_maxlevel, int p_level)
	{
    float floorHeight;
        
        // Clearing first makes the get(0)..get(6) indices below refer to the textures added in
        // this call, so add/get pairs must stay in this order.
        mapImages.clear();
        
        BitmapFactory.Options l_images_noscale = new BitmapFactory.Options();
        try {
          // Disable density scaling so every texture decodes at the bitmap's own pixel size. The
          // field is set by reflection, and if that fails the default scaled decode is used.
          Field inSampleSize = l_images_noscale.getClass().getField("inScaled");
          inSampleSize.setBoolean(l_images_noscale, false);
        } catch (Throwable ignored) {}
        
        // Each tile texture is added and then handed to the map by its index. Inserting a texture
        // anywhere shifts every index after it.
        mapImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_wall, l_images_noscale), true));
        dungeonMap.addWallTile(mapImages.get(0));
        
        mapImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_stairs_down, l_images_noscale), true));
        dungeonMap.addWallTile(mapImages.get(1));
        
        mapImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_wall, l_images_noscale), true));
        dungeonMap.addWallTile(mapImages.get(2));
        
        mapImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_wall2, l_images_noscale), true));
        dungeonMap.addWallTile(mapImages.get(3));
        
        mapImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_wall3, l_images_noscale), true));
        dungeonMap.addWallTile(mapImages.get(4));
        
        mapImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_floor, l_images_noscale), true));
        dungeonMap.addFloorTile(mapImages.get(5));
        
        mapImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_ceiling, l_images_noscale), true));
        dungeonMap.addCeilingTile(mapImages.get(6));
        
        // Runs only after the wall, floor and ceiling tiles are registered, since generation may
        // place any of them.
        dungeonMap.generateStart();
        
        propImages.clear();
        propImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_rock1, l_images_noscale)));
        propImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_rock2, l_images_noscale)));
        propImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom1, l_images_noscale)));
        propImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom2, l_images_noscale)));
        propImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom3, l_images_noscale)));
        propImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_shroom4, l_images_noscale)));
        propImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.prop_stalagmite, l_images_noscale)));
        
        doorImages.clear();
        doorImages.add(loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.cave_door, l_images_noscale)));
        
        sounds.clear();
        sounds.allocate(1);
        sounds.loadDungeonSounds(context);
        sounds.load(context, 9);
        
    // A value below zero means the texture is not loaded yet. Once loaded, it is kept and reused
    // on later calls.
    if (SKIN_MERCHANT_ZEBO < 0)
        SKIN_MERCHANT_ZEBO = loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.merchant_skin, l_images_noscale));
    
    if (SKIN_CREATURE_GIANT_RAT < 0)
        SKIN_CREATURE_GIANT_RAT = loadTextureFromBitmap(p_gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.giantrat_skin, l_images_noscale));
    
    // Drops models this area doesn't use. The null checks below then load only what is still
    // missing, so a kept model is not read twice.
    unloadModelsForCavern();
    
        if (merchantModelZebo == null) {
          merchantModelZebo = new MD2Model();
          merchantModelZebo.load(context.getResources().openRawResource(R.raw.merchant_model));
        }

		if (creatureModelGiantRat == null) {
			creatureModelGiantRat = new MD2Model();
			creatureModelGiantRat.load(context.getResources().openRawResource(R.raw.giantrat_model));
		}

        List<Point> l_locations = dungeonMap.getRandomLocations();
        
        creatures.clear();
        List<Integer> l_types = new ArrayList<>();
        // Only creature type 2 is in the spawn pool, so the random pick below always returns it.
        l_types.add(2);
        // Entrance and exit squares are skipped without counting towards the creature limit
        for (int l_creatures=0, l_location=0; l_creatures<3 && l_location < l_locations.size(); l_location++)
        {
            Point l_point = l_locations.get(l_location);
            if (l_point.x == dungeonMap.getEntranceX() && l_point.y == dungeonMap.getEntranceY()) {continue;}
            if (l_point.x == dungeonMap.getExitX() && l_point.y == dungeonMap.getExitY()) {continue;}
            // The creature's level follows p_level.
            Creature l_creature = Creature.createCreature(l_types.get(rand.nextInt(l_types.size())), p_level);
            l_creature.setImage(getCreatureSkin(l_creature.getCreatureType()));
            l_creature.setModel(getCreatureModel(l_creature.getCreatureType()));
            l_creature.setPosition(l_point.x, l_point.y);
			l_creature.setMapPosition(dungeonMap.getMapX(l_creature.getX()), dungeonMap.getMapY(l_creature.getY()));
            creatures.add(l_creature);
            l_creatures++;
        }
        
        merchants.clear();
        Merchant l_merchant = Merchant.createMerchant(npcZebo, p_level);
        // The merchant stands at grid square (6, 2). The speech squares further down surround this
        // square.
        l_merchant.setPosition(6, 2);
        l_merchant.setMapPosition(dungeonMap.getMapX(l_merchant.getX()), dungeonMap.getMapY(l_merchant.getY()));
        l_merchant.setModel(merchantModelZebo);
        l_merchant.setImage(SKIN_MERCHANT_ZEBO);
        // Walks the merchant's 40 inventory slots and gives each filled slot its item texture.
        // Empty slots are skipped.
        for (int i=0; i<40; i++)
        {
            if (l_merchant.isInventoryItem(i))
            {
            Item l_item = l_merchant.getInventoryItem(i);
            l_item.setImage(getItemTexture(l_item.getItemType()));
            }
        }
        merchants.add(l_merchant);
        
        items.clear();

        List<Point> l_props = dungeonMap.getRandomLocations();
        props.clear();
        // At most 10 props. Unlike creatures, props are not kept off the entrance or exit squares.
        for (int l_count=0, l_prop=0; l_count<10 && l_prop<l_props.size(); l_prop++)
        {
            Point l_location = l_props.get(l_prop);
            int l_type = rand.nextInt(propImages.size());
            Prop l_loot = new Prop();
            l_loot.setImage(propImages.get(l_type));
            l_loot.setPosition(l_location.x, l_location.y);
            // Random offset in [-1.75, 1.75) on each axis so props don't sit on the tile centre.
            // For example, nextFloat 0.5 gives an offset of 0, and 0.9 gives 1.4.
            l_loot.setMapPosition(dungeonMap.getMapX(l_loot.getX())+rand.nextFloat()*3.5f-1.75f, dungeonMap.getMapY(l_loot.getY())+rand.nextFloat()*3.5f-1.75f);
            props.add(l_loot);
            l_count++;
        }

        List<Point> l_doors_ns = dungeonMap.getDoorLocationsNS();
        // Doors are cleared once here. The east-west loop below appends to the same list, so up to
        // 3 + 3 doors exist.
        doors.clear();
        for (int l_count=0, l_prop=0; l_count<3 && l_prop<l_doors_ns.size(); l_prop++)
        {
            Point l_location = l_doors_ns.get(l_prop);
            // Type 0 is used for north-south door squares and type 1 for east-west ones.
            Door l_loot = Door.createDoor(0);
            int l_type = rand.nextInt(doorImages.size());
            l_loot.setImage(doorImages.get(l_type));
            l_loot.setPosition(l_location.x, l_location.y);
            l_loot.setMapPosition(dungeonMap.getMapX(l_loot.getX()), dungeonMap.getMapY(l_loot.getY()));
            // The door's base height comes from the floor at its exact map position, so doors on
            // sloped or raised floors sit flush.
            floorHeight = dungeonMap.getFloorHeight(l_loot.getMapX(), l_loot.getMapY());
            // The door spans from the floor to 5 units above it. For a floor at 2.0, that is 2.0
            // to 7.0.
            l_loot.setDoorProperties(floorHeight, floorHeight+5.0f, 1);
            doors.add(l_loot);
            l_count++;
        }

        List<Point> l_doors_ew = dungeonMap.getDoorLocationsEW();
        for (int l_count=0, l_prop=0; l_count<3 && l_prop<l_doors_ew.size(); l_prop++)
        {
            Point l_location = l_doors_ew.get(l_prop);
            Door l_loot = Door.createDoor(1);
            int l_type = rand.nextInt(doorImages.size());
            l_loot.setImage(doorImages.get(l_type));
            l_loot.setPosition(l_location.x, l_location.y);
            l_loot.setMapPosition(dungeonMap.getMapX(l_loot.getX()), dungeonMap.getMapY(l_loot.getY()));
            floorHeight = dungeonMap.getFloorHeight(l_loot.getMapX(), l_loot.getMapY());
            l_loot.setDoorProperties(floorHeight, floorHeight+5.0f, 1);
            doors.add(l_loot);
            l_count++;
        }
        
        dialog = new Dialog();
        List<String> l_zebo_start = new ArrayList<>();
        // Every start line passes through sexChange before it is stored, so the text is adjusted
        // once at level build.
        l_zebo_start.add(sexChange( context.getString(R.string.zebo_start_1)) );
        l_zebo_start.add(sexChange( context.getString(R.string.zebo_start_2)) );
        l_zebo_start.add(sexChange( context.getString(R.string.zebo_start_3)) );
        l_zebo_start.add(sexChange( context.getString(R.string.zebo_start_4)) );
        l_zebo_start.add(sexChange( context.getString(R.string.zebo_start_5)) );
        l_zebo_start.add(sexChange( context.getString(R.string.zebo_start_6)) );
        l_zebo_start.add(sexChange( context.getString(R.string.zebo_start_7)) );
        l_zebo_start.add(sexChange( context.getString(R.string.zebo_start_8)) );
        l_zebo_start.add(sexChange( context.getString(R.string.zebo_start_9)) );
        l_zebo_start.add(sexChange( context.getString(R.string.zebo_start_10)));
        
        // The same ten lines are attached to the four squares next to the merchant at (6, 2). Each
        // square is paired with the direction that faces the merchant: from (5, 2) facing east,
        // for example.
        if (speechZeboStart)
        {
          dialog.addSpeech(1, 5, 2, Direction.EAST, l_zebo_start);
          dialog.addSpeech(1, 7, 2, Direction.WEST, l_zebo_start);
          dialog.addSpeech(1, 6, 3, Direction.NORTH, l_zebo_start);
          dialog.addSpeech(1, 6, 1, Direction.SOUTH, l_zebo_start);
        }
        // End Zebo
                
        columns.clear();
        nonPlayingCharacters.clear();
        traps.clear();

        // Any running track is stopped before a new player replaces the reference. Otherwise the
        // old track would keep playing with no handle left to stop it.
        if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
          mediaPlayer.pause();
          mediaPlayer.stop();
        }
        
        // The player is created whether or not music is on, and starts only when isMusicPlaying is
        // set.
        mediaPlayer = MediaPlayer.create(context, R.raw.dccavern);
        mediaPlayer.setLooping(true);
        if (isMusicPlaying) mediaPlayer.start();
	}

	/**
	 * Nulls the models the crypt does not use. Any model needed later is reloaded where it is
	 * checked for null.
	 */
	private void unloadModelsForCrypt() {
		creatureModelCaveSpider = null;
		creatureModelFungalBall = null;
		creatureModelGoblin = null;
		creatureModelHobgoblin = null;
		creatureModelMushroomMan = null;
		creatureModelOrc = null;
		creatureModelWorg = null;
		creatureModelZombieSorceress = null;
		creatureModelDreadKnight = null;
		creatureModelCentaur = null;
		creatureModelCyclops = null;
		creatureModelHydra = null;
		creatureModelGorgon = null;
		creatureModelMinotaur = null;
		creatureModelPhoenix = null;
		creatureModelApe = null;
		creatureModelBarbarian = null;
		creatureModelBat = null;
		creatureModelCaveman = null;
		creatureModelCavewoman = null;
		creatureModelCell = null;
		creatureModelDog = null;
		creatureModelEye = null;
		creatureModelShaman = null;
		creatureModelHeadless = null;
		creatureModelParasite = null;
		creatureModelSnake = null;
		creatureModelTentacle = null;
		creatureModelFeedingTentacle = null;
		creatureModelGolem = null;
		creatureModelThorgrim = null;
		creatureModelTentacledHorror = null;
		npcModelAfon = null;
		npcModelIncindie = null;
		npcModelLixo = null;
	}

	/**
	 * Same rule as above for the god realm. The lich, skeleton and similar models are nulled here
	 * too.
	 */
	private void unloadModelsForGodRealm() {
		creatureModelCaveSpider = null;
		creatureModelFungalBall = null;
		creatureModelGiantRat = null;
		creatureModelGoblin = null;
		creatureModelHobgoblin = null;
		creatureModelLich = null;
		creatureModelMushroomMan = null;
		creatureModelOrc = null;
		creatureModelSkeleton = null;
		creatureModelUndeadMage = null;
		creatureModelWorg = null;
		creatureModelWraith = null;
		creatureModelZombie = null;
		creatureModelZombieSorceress = null;
		creatureModelDreadKnight = null;
		creatureModelApe = null;
		creatureModelBarbarian = null;
		creatureModelBat = null;
		creatureModelCaveman = null;
		creatureModelCavewoman = null;
		creatureModelCell = null;
		creatureModelDog = null;
		creatureModelEye = null;
		creatureModelShaman = null;
		creatureModelHeadless = null;
		creatureModelParasite = null;
		creatureModelSnake = null;
		creatureModelTentacle = null;
		creatureModelFeedingTentacle = null;
		creatureModelThorgrim = null;
		creatureModelTentacledHorror = null;
	}

	/**
	 * Same rule for the dark city. The barbarian, shaman, dog and similar models are kept loaded.
	 */
	private void unloadModelsForDarkCity() {
		creatureModelCaveSpider = null;
		creatureModelFungalBall = null;
		creatureModelGiantRat = null;
		creatureModelGoblin = null;
		creatureModelHobgoblin = null;
		creatureModelLich = null;
		creatureModelMushroomMan = null;
		creatureModelOrc = null;
		creatureModelSkeleton = null;
		creatureModelUndeadMage = null;
		creatureModelWorg = null;
		creatureModelWraith = null;
		creatureModelZombie = null;
		creatureModelZombieSorceress = null;
		creatureModelDreadKnight = null;
		creatureModelCentaur = null;
		creatureModelCyclops = null;
		creatureModelHydra = null;
		creatureModelGorgon = null;
		creatureModelMinotaur = null;
		creatureModelPhoenix = null;
		creatureModelCell = null;
		creatureModelEye = null;
		creatureModelParasite = null;
		creatureModelTentacle = null;
		creatureModelFeedingTentacle = null;
		creatureModelGolem = null;
		creatureModelTentacledHorror = null;
		npcModelAfon = null;
		npcModelIncindie = null;
		npcModelLixo = null;
	}

	/**
	 * Same rule for the creature creep. The zombie, cell, eye and tentacle models are kept loaded.
	 */
	private void unloadModelsForCreatureCreep() {
		creatureModelCaveSpider = null;
		creatureModelFungalBall = null;
		creatureModelGiantRat = null;
		creatureModelGoblin = null;
		creatureModelHobgoblin = null;
		creatureModelMushroomMan = null;
		creatureModelOrc = null;
		creatureModelSkeleton = null;
		creatureModelUndeadMage = null;
		creatureModelWorg = null;
		creatureModelWraith = null;
		creatureModelZombieSorceress = null;
		creatureModelDreadKnight = null;
		creatureModelCentaur = null;
		creatureModelCyclops = null;
		creatureModelHydra = null;
		creatureModelGorgon = null;
		creatureModelMinotaur = null;
		creatureModelPhoenix = null;
		creatureModelApe = null;
		creatureModelBat = null;
		creatureModelCaveman = null;
		creatureModelCavewoman = null;
		creatureModelDog = null;
		creatureModelHeadless = null;
		creatureModelSnake = null;
		creatureModelGolem = null;
		creatureModelThorgrim = null;
		npcModelAfon = null;
		npcModelIncindie = null;
		npcModelLixo = null;
	}

	/**
	 * Builds a creature of the given type and level with its model and skin, on grid square (p_x,
	 * p_y). The map position is derived from that square. The creature is not added to any list
	 * here.
	 */
	private Creature createCreatureAt(int p_creature, int p_level, int p_x, int p_y)
	{
		Creature l_creature = Creature.createCreature(p_creature, p_level);
		l_creature.setModel(getCreatureModel(l_creature.getCreatureType()));
		l_creature.setImage(getCreatureSkin(l_creature.getCreatureType()));
		l_creature.setPosition(p_x, p_y);
		l_creature.setMapPosition(dungeonMap.getMapX(l_creature.getX()), dungeonMap.getMapY(l_creature.getY()));
		return l_creature;
	}

    private Item createItemAt(int p_type, int p_x, int p_y)
    {
        // The item type is p_type plus 0 to 2. For p_type 10, the result is 10, 11 or 12.
        Item l_loot = Item.createRandomItem(p_type+rand.nextInt(3));
        l_loot.setPosition(p_x, p_y);
        // The same random offset in [-1.75, 1.75) as props, so chests don't stack on the tile
        // centre.
        l_loot.setMapPosition(dungeonMap.getMapX(l_loot.getX())+rand.nextFloat()*3.5f-1.75f, dungeonMap.getMapY(l_loot.getY())+rand.nextFloat()*3.5f-1.75f);
        l_loot.setImage(getItemTexture(l_loot.getItemType()));
        // Items from this helper are always marked as chests.
        l_loot.setIsChest(true);
        return l_loot;
    }

    /**
     * These hold texture handles in load order. mapImages indices 0 to 6 are tied to the tile
     * roles set up in generateStart.
     */
    private List<Integer> mapImages = new ArrayList<>();
    private List<Integer> propImages = new ArrayList<>();
    private List<Integer> doorImages = new ArrayList<>();
    /**
     * -1 marks a skin texture that has not been loaded yet.
     */
    private int SKIN_CREATURE_GIANT_RAT = -1;
    private int SKIN_MERCHANT_ZEBO = -1;
    /**
     * A null model is either not loaded or released by one of the unload methods, and is loaded
     * again on demand.
     */
    private MD2Model creatureModelCaveSpider = null;
    private MD2Model creatureModelFungalBall = null;
    private MD2Model creatureModelGiantRat = null;
	private MD2Model creatureModelGoblin = null;
	private MD2Model creatureModelHobgoblin = null;
	private MD2Model creatureModelLich = null;
	private MD2Model creatureModelMushroomMan = null;
	private MD2Model creatureModelOrc = null;
	private MD2Model creatureModelSkeleton = null;
	private MD2Model creatureModelUndeadMage = null;
	private MD2Model creatureModelWorg = null;
	private MD2Model creatureModelWraith = null;
	private MD2Model creatureModelZombie = null;
	private MD2Model creatureModelZombieSorceress = null;
	private MD2Model creatureModelDreadKnight = null;
	private MD2Model creatureModelCentaur = null;
	private MD2Model creatureModelCyclops = null;
	private MD2Model creatureModelHydra = null;
	private MD2Model creatureModelGorgon = null;
	private MD2Model creatureModelMinotaur = null;
	private MD2Model creatureModelPhoenix = null;
	private MD2Model creatureModelApe = null;
	private MD2Model creatureModelBarbarian = null;
	private MD2Model creatureModelBat = null;
	private MD2Model creatureModelCaveman = null;
	private MD2Model creatureModelCavewoman = null;
	private MD2Model creatureModelCell = null;
	private MD2Model creatureModelDog = null;
	private MD2Model creatureModelEye = null;
	private MD2Model creatureModelShaman = null;
	private MD2Model creatureModelHeadless = null;
	private MD2Model creatureModelParasite = null;
	private MD2Model creatureModelSnake = null;
	private MD2Model creatureModelTentacle = null;
	private MD2Model creatureModelFeedingTentacle = null;
	private MD2Model creatureModelGolem = null;
	private MD2Model creatureModelThorgrim = null;
	private MD2Model creatureModelTentacledHorror = null;
    private MD2Model merchantModelZebo = null;
    
	private MD2Model npcModelAfon = null;
	private MD2Model npcModelIncindie = null;
	private MD2Model npcModelLixo = null;
	
    private List<Creature> creatures = new ArrayList<>();
    private List<Trap> traps = new ArrayList<>();
    private List<Merchant> merchants = new ArrayList<>();
    private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<>();
    private List<Item> items = new ArrayList<>();
    private List<Prop> props = new ArrayList<>(), columns = new ArrayList<>();
    private List<Door> doors = new ArrayList<>();
    /**
     * Uses the shared generator, so all placement and type picks draw from one sequence.
     */
    private Random rand = StaticRandom.getRandom();
    private boolean speechZeboStart;
    private String npcZebo;
    private Dialog dialog;
    private boolean isMusicPlaying;
    private DungeonMap dungeonMap;
}
