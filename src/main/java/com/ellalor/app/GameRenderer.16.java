package com.ellalor.app;

import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer that draws the world and provides utility functions for drawing.
 */
public class GameRenderer implements GLSurfaceView.Renderer
{
    private DungeonMap dungeonMap;
    private List<Integer> dungeonSeeds = new ArrayList<>();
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
    /**
     * These view-type codes are compared against viewType to choose between the square and diamond
     * vertex buffer builders.
     */
    private int VIEW_TYPE_SQUARE = 1;
    private int VIEW_TYPE_DIAMOND = 2;
    private String levelText = "";
    private Creature selectedCreature = null;
    private Merchant selectedMerchant = null;
    private NonPlayingCharacter selectedNonPlayingCharacter = null;
    private Item selectedItem = null;
    private Random rand = StaticRandom.getRandom();
    /**
     * This is the view radius in cells that is passed to the vertex buffer builders.
     * generateDungeonLevel overwrites it with 4 or 6.
     */
    int viewLength = 3;
    int viewType = VIEW_TYPE_SQUARE;
    boolean isSkyboxEnabled = false;
    private float heading;
    private float xpos;
    private float zpos;
    private float yrot;
    private float dyrot;
    private int currentDungeonLevel;
    private long currentDungeonSeed;
    private int startLevel;
    private String locationCaverns;
    private String locationTemple;
    private String locationCrypt;
    private String locationGodRealm;
    private String locationDarkCity;
    private String locationCreature;
    private String locationLevel;

    /** The player */
    private Player player;
    
    /**
     * Builds the initial equipment and inventory for the player.
     * @param gl GL10 context
     */
    private void generatePlayerStart(GL10 gl)
    {
        // The first argument to createRandomItem selects the item type and the second sets the
        // level. Each item then receives the texture that matches its own type.
        Item shoulderplate = Item.createRandomItem(3, 1);
        shoulderplate.setImage(getItemTexture(shoulderplate.getItemType()));
        Item sword = Item.createRandomItem(16, 1);
        sword.setImage(getItemTexture(sword.getItemType()));
        Item shield = Item.createRandomItem(11, 1);
        shield.setImage(getItemTexture(shield.getItemType()));
        Item boots = Item.createRandomItem(19, 1);
        boots.setImage(getItemTexture(boots.getItemType()));
        Item rubylight = Item.createRandomItem(9, 1);
        rubylight.setImage(getItemTexture(rubylight.getItemType()));
        Item rubyrot = Item.createRandomItem(1, 1);
        rubyrot.setImage(getItemTexture(rubyrot.getItemType()));
        
        Item quickslot1 = Item.createRandomItem(23, 1);
        quickslot1.setImage(getItemTexture(quickslot1.getItemType()));
        Item quickslot2 = Item.createRandomItem(23, 1);
        quickslot2.setImage(getItemTexture(quickslot2.getItemType()));
        Item quickslot3 = Item.createRandomItem(24, 1);
        quickslot3.setImage(getItemTexture(quickslot3.getItemType()));
        Item quickslot4 = Item.createRandomItem(26, 1);
        quickslot4.setImage(getItemTexture(quickslot4.getItemType()));
        
        // The second argument is the equipment slot index, so each piece goes into a fixed slot.
        // The two ruby items are not equipped; they only go into the inventory.
        player.addEquipment(shoulderplate, 3);
        player.addEquipment(sword, 1);
        player.addEquipment(shield, 0);
        player.addEquipment(boots, 4);
        
        // Quick slots 0 to 3 are filled in order, and the first two hold items of the same type.
        player.addQuickSlot(quickslot1, 0);
        player.addQuickSlot(quickslot2, 1);
        player.addQuickSlot(quickslot3, 2);
        player.addQuickSlot(quickslot4, 3);
        
        player.addInventoryItem(rubylight);
        player.addInventoryItem(rubyrot);
    }
    
    /**
     * Generates a new dungeon level.
     * @param gl GL10 context
     * @param level the level to generate
     * @param restoreSaved true if should restore saved level
     * @return the level that was generated
     */
    private int generateDungeonLevel(GL10 gl, int level, boolean restoreSaved)
    {
        //Load the textures
        loadGameTextures(gl);
        
        //Reset selections
        if (selectedCreature != null) {
            selectedCreature.setIsSelected(false);
            selectedCreature = null;
        }
        if (selectedMerchant != null) {
            selectedMerchant.setIsSelected(false);
            selectedMerchant = null;
        }
        if (selectedNonPlayingCharacter != null) {
            selectedNonPlayingCharacter.setIsSelected(false);
            selectedNonPlayingCharacter = null;
        }
        if (selectedItem != null) {
            selectedItem.setIsSelected(false);
            selectedItem = null;
        }
        
        // A fresh 30 by 30 map is created for every level, whatever the level number.
        dungeonMap = new DungeonMap(30, 30);
        // Levels are 1-based while dungeonSeeds is 0-based, so level 5 reads index 4. A level of 0
        // or one beyond the list size throws IndexOutOfBoundsException, so the seed list must hold
        // at least as many entries as the deepest reachable level.
        currentDungeonSeed = dungeonSeeds.get(level-1);
        // Reseeding the shared Random before any generation step makes the layout of a level
        // repeatable from its seed. Any call that draws from rand between here and the generator
        // call changes the level that gets built.
        rand.setSeed(currentDungeonSeed);
        
        // Each range of levels fixes the location name, skybox, fog, view distance, view shape and
        // generator. A level above 29 matches no branch, so it keeps the previous level's settings
        // and the new map is never populated.
        if (level == 1) {
            levelText = locationCaverns + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            // The first level passes startLevel + level - 1 while every other level passes
            // startLevel + level - 2, so level 1 and level 2 both receive startLevel as their last
            // argument. For example, with startLevel = 3, level 1 passes 3, level 2 passes 3 and
            // level 5 passes 6.
            generateStart(gl, level, startLevel + level - 1);
        } else if (level >= 2 && level <= 4) {
            levelText = locationCaverns + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateCavern(gl, level, startLevel + level - 2);
        } else if (level == 5) {
            levelText = locationCaverns + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateCavernBoss(gl, level, startLevel + level - 2);
        } else if (level == 6) {
            levelText = locationTemple + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateTemple(gl, level, startLevel + level - 2);
        } else if (level == 7) {
            levelText = locationTemple + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateTempleEntrance(gl, level, startLevel + level - 2);
        } else if (level >= 8 && level <= 9) {
            levelText = locationTemple + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateTemple(gl, level, startLevel + level - 2);
        } else if (level == 10) {
            levelText = locationTemple + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateTempleBoss(gl, level, startLevel + level - 2);
        } else if (level >= 11 && level <= 13) {
            levelText = locationCrypt + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateCrypt(gl, level, startLevel + level - 2);
        } else if (level == 14) {
            levelText = locationCrypt + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateCryptBoss(gl, level, startLevel + level - 2);
        } else if (level == 15) {
            levelText = locationGodRealm + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = true;
            // The sky levels (15 to 24) use thinner fog with a longer far distance, together with
            // a view length of 6 and the diamond view shape.
            setFog(gl, 0.03f, 1f, 80f, 0.1f, 0.4f, 0.1f, 1f);
            viewLength = 6;
            viewType = VIEW_TYPE_DIAMOND;
            generateGodRealmStart(gl, level, startLevel + level - 2);
        } else if (level >= 16 && level <= 17) {
            levelText = locationGodRealm + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = true;
            setFog(gl, 0.03f, 1f, 80f, 0.1f, 0.4f, 0.1f, 1f);
            viewLength = 6;
            viewType = VIEW_TYPE_DIAMOND;
            generateTeleportMaze(gl, level, startLevel + level-2);
        } else if (level == 18) {
            levelText = locationGodRealm + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = true;
            setFog(gl, 0.03f, 1f, 80f, 0.1f, 0.4f, 0.1f, 1f);
            viewLength = 6;
            viewType = VIEW_TYPE_DIAMOND;
            generateMedusaLair(gl, level, startLevel + level - 2);
        } else if (level == 19) {
            levelText = locationGodRealm + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = true;
            setFog(gl, 0.03f, 1f, 80f, 0.1f, 0.4f, 0.1f, 1f);
            viewLength = 6;
            viewType = VIEW_TYPE_DIAMOND;
            generateTeleportMaze(gl, level, startLevel + level-2);
        } else if (level == 20) {
            levelText = locationGodRealm + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = true;
            setFog(gl, 0.03f, 1f, 80f, 0.1f, 0.4f, 0.1f, 1f);
            viewLength = 6;
            viewType = VIEW_TYPE_DIAMOND;
            generateGodRealmBoss(gl, level, startLevel + level - 2);
        } else if (level >= 21 && level <= 23) {
            levelText = locationDarkCity + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = true;
            setFog(gl, 0.08f, 1f, 50f, 0.10f, 0.05f, 0f, 1f);
            viewLength = 6;
            viewType = VIEW_TYPE_DIAMOND;
            generateDarkCity(gl, level, startLevel + level - 2);
        } else if (level == 24) {
            levelText = locationDarkCity + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = true;
            setFog(gl, 0.08f, 1f, 50f, 0.10f, 0.05f, 0f, 1f);
            viewLength = 6;
            viewType = VIEW_TYPE_DIAMOND;
            generateDarkCityBoss(gl, level, startLevel + level - 2);
        } else if (level == 25) {
            levelText = locationCreature + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0.05f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateCreatureCreep(gl, level, startLevel + level - 2);
        } else if (level == 26) {
            levelText = locationCreature + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0.05f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateCreatureHeart(gl, level, startLevel + level - 2);
        } else if (level >= 27 && level <= 28) {
            levelText = locationCreature + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0.05f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateCreatureCreep(gl, level, startLevel + level - 2);
        } else if (level == 29) {
            levelText = locationCreature + " - " + locationLevel + " " + Integer.toString(level);
            isSkyboxEnabled = false;
            setFog(gl, 0.09f, 1f, 50f, 0.05f, 0f, 0f, 1f);
            viewLength = 4;
            viewType = VIEW_TYPE_SQUARE;
            generateCreatureBrain(gl, level, startLevel + level - 2);
        }
        
        // Restoring happens after generation, so saved state is applied over the freshly generated
        // map rather than replacing the generation step.
        if (restoreSaved) {
            restoreLevel(level);
        }
        
        player.setDungeonLevel(level);
        // Coming from a shallower or the same level (including the first load, when
        // currentDungeonLevel is still lower or equal) puts the player at the entrance; coming
        // back up from a deeper level puts the player at the exit. currentDungeonLevel must
        // therefore still hold the previous level here, so it has to be updated after this method,
        // not before.
        if (currentDungeonLevel <= level){
            player.setPosition(dungeonMap.getEntranceX(), dungeonMap.getEntranceY());
            player.setFacingDirection(dungeonMap.getEntranceDirection().getOpposite());
        } else {
            player.setPosition(dungeonMap.getExitX(), dungeonMap.getExitY());
            player.setFacingDirection(dungeonMap.getExitDirection().getOpposite());
        }
        // The map section is marked from the player's cell only after the position has been set
        // from the entrance or exit.
        dungeonMap.mapSection(player.getX(), player.getY());
        // Each map cell is 7 world units wide, and the camera is centred in its cell: cell x = 2
        // gives xpos = 2 * 7 + 3.5 = 17.5. This scale must match the one used to build the vertex
        // buffers.
        xpos = player.getX() * 7.0f + 3.5f;
        zpos = player.getY() * 7.0f + 3.5f;
        heading = player.getFacingDirection().getAngle();
        dyrot = 0f;
        // The current rotation starts equal to the target heading and dyrot is cleared, so no turn
        // animation carries over from the previous level.
        yrot = heading;
        
        // Square views rebuild geometry with buildVertexBuffers and diamond views with
        // buildVertexBuffers2. The choice depends on viewType, which the level branch above has
        // just set, so this must stay after that branch.
        if (viewType == VIEW_TYPE_SQUARE) {
            dungeonMap.buildVertexBuffers(player.getX(), player.getY(), viewLength);
        } else {
            dungeonMap.buildVertexBuffers2(player.getX(), player.getY(), viewLength);
        }
        buildDungeonMap(gl);
 
        return level;
    }
    
    /**
     * Unload all models.
     */
    private void unloadModels()
    {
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
        merchantModelZebo = null;
        npcModelAfon = null;
        npcModelIncindie = null;
        npcModelLixo = null;
    }
    
    /**
     * Unload models for Cavern dungeons.
     */
    private void unloadModelsForCavern()
    {
        creatureModelLich = null;
        creatureModelOrc = null;
        creatureModelSkeleton = null;
        creatureModelUndeadMage = null;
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
     * Unload models for Temple dungeons.
     */
    private void unloadModelsForTemple()
    {
        creatureModelCaveSpider = null;
        creatureModelFungalBall = null;
        creatureModelGiantRat = null;
        creatureModelLich = null;
        creatureModelMushroomMan = null;
        creatureModelWorg = null;
        creatureModelWraith = null;
        creatureModelZombie = null;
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

}
