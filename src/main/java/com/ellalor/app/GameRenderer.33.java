package com.ellalor.app;
import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Renderer for the dungeon view. It keeps the texture handles, creature models and the live
 * creature list, and maps numeric creature, skill and item type codes to those resources. The
 * three lookup switches and the sound switch all key off the same creature type numbers, 0 to 34,
 * so adding a creature means adding a case to each of them.
 */
public class GameRenderer implements GLSurfaceView.Renderer {

    /**
     * Texture handles start at -1, meaning not loaded yet. The lookup methods hand back -1 both
     * for an unloaded handle and for an unknown type code, so callers cannot tell those two cases
     * apart.
     */
    private int SKIN_CREATURE_CAVE_SPIDER = -1;
    private int SKIN_CREATURE_FUNGAL_BALL = -1;
    private int SKIN_CREATURE_GIANT_RAT = -1;
    private int SKIN_CREATURE_GOBLIN = -1;
    private int SKIN_CREATURE_HOBGOBLIN = -1;
    private int SKIN_CREATURE_LICH = -1;
    private int SKIN_CREATURE_MUSHROOM_MAN = -1;
    private int SKIN_CREATURE_ORC = -1;
    private int SKIN_CREATURE_SKELETON = -1;
    private int SKIN_CREATURE_UNDEAD_MAGE = -1;
    private int SKIN_CREATURE_WORG = -1;
    private int SKIN_CREATURE_WRAITH = -1;
    private int SKIN_CREATURE_ZOMBIE = -1;
    private int SKIN_CREATURE_CENTAUR = -1;
    private int SKIN_CREATURE_CYCLOPS = -1;
    private int SKIN_CREATURE_HYDRA = -1;
    private int SKIN_CREATURE_GORGON = -1;
    private int SKIN_CREATURE_MINOTAUR = -1;
    private int SKIN_CREATURE_PHOENIX = -1;
    private int SKIN_CREATURE_APE = -1;
    private int SKIN_CREATURE_BARBARIAN = -1;
    private int SKIN_CREATURE_BAT = -1;
    private int SKIN_CREATURE_CAVEMAN = -1;
    private int SKIN_CREATURE_CAVEWOMAN = -1;
    private int SKIN_CREATURE_CELL = -1;
    private int SKIN_CREATURE_DOG = -1;
    private int SKIN_CREATURE_EYE = -1;
    private int SKIN_CREATURE_SHAMAN = -1;
    private int SKIN_CREATURE_HEADLESS = -1;
    private int SKIN_CREATURE_PARASITE = -1;
    private int SKIN_CREATURE_SNAKE = -1;
    private int SKIN_CREATURE_TENTACLE = -1;
    private int SKIN_CREATURE_FEEDING_TENTACLE = -1;
    private int SKIN_CREATURE_GOLEM = -1;
    private int SKIN_CREATURE_TENTACLED_HORROR = -1;

    // Creature Models
    private MD2Model creatureModelCaveSpider = null;
    private MD2Model creatureModelFungalBall = null;
    private MD2Model creatureModelGiantRat = null;
    private MD2Model creatureModelGoblin = null;
    private MD2Model creatureModelHobgoblin = null;
    private MD2Model creatureModelLich = null;
    private MD2Model creatureModelMushroomMan = null;
    private MD2Model creatureModelOrc = null;
    private MD2Model creatureModelSkeleton = null;

    /**
     * The skill type code for each icon is set by the switch in getSkillTexture, not by the order
     * of these fields. IMAGE_SKILL_EMPTY is what a skill code of -1 maps to, which is an empty
     * slot.
     */
    private int IMAGE_SKILL_EMPTY = -1;
    private int IMAGE_SKILL_AXE = -1;
    private int IMAGE_SKILL_BERSERK = -1;
    private int IMAGE_SKILL_BLAST = -1;
    private int IMAGE_SKILL_BLIZZARD = -1;
    private int IMAGE_SKILL_BOW = -1;
    private int IMAGE_SKILL_CHARGE = -1;
    private int IMAGE_SKILL_CIRCLE_OF_FIRE = -1;
    private int IMAGE_SKILL_CLOTH = -1;
    private int IMAGE_SKILL_ELECTROCUTE = -1;
    private int IMAGE_SKILL_FIRE_ARROW = -1;
    private int IMAGE_SKILL_FIREBALL = -1;
    private int IMAGE_SKILL_FROST = -1;
    private int IMAGE_SKILL_FROZEN_ARMOR = -1;
    private int IMAGE_SKILL_GROWTH = -1;
    private int IMAGE_SKILL_HEALTH_REGEN = -1;
    private int IMAGE_SKILL_HEALTH = -1;
    private int IMAGE_SKILL_HOLY_STRIKE = -1;
    private int IMAGE_SKILL_ICE_BOLT = -1;
    private int IMAGE_SKILL_LAY_HANDS = -1;
    private int IMAGE_SKILL_LEATHER = -1;
    private int IMAGE_SKILL_LIGHTNING_ARC = -1;
    private int IMAGE_SKILL_MANA_REGEN = -1;
    private int IMAGE_SKILL_MANA = -1;
    private int IMAGE_SKILL_MEND_WOUNDS = -1;
    private int IMAGE_SKILL_MIRACLE = -1;
    private int IMAGE_SKILL_MULTI_SHOT = -1;
    private int IMAGE_SKILL_OVERLOAD = -1;
    private int IMAGE_SKILL_PLATE = -1;
    private int IMAGE_SKILL_SCALE = -1;
    private int IMAGE_SKILL_SHIELD_WALL = -1;
    private int IMAGE_SKILL_STAFF = -1;
    private int IMAGE_SKILL_SWORD = -1;

    /**
     * The list starts empty and is never null at construction, but alertCreature still guards
     * against null.
     */
    private List<Creature> creatures = new ArrayList<Creature>();

    //Random
    private Random rand = StaticRandom.getRandom();

    private Player player;

    DungeonSounds sounds;

    /**
     * Picks one existing non-boss creature type and spawns another of that type, 4 units away
     * along the axis the player is facing. Returns false if the list is empty, if no non-boss
     * creature is found, or if the player faces a direction other than the four listed; otherwise
     * returns whatever generateCreature reports.
     */
    private boolean alertCreature() {
        if(creatures == null || creatures.size() == 0) {
            return false;
        }

        // The scan starts at a random index and runs only to the end of the list, with no
        // wrap-around. Non-boss creatures before the start index are never considered. For
        // example, with 5 creatures and a start index of 3, only entries 3 and 4 are checked. If
        // both are bosses, the call fails even when entries 0 to 2 are not bosses.
        int randCreatureIndex = rand.nextInt(creatures.size());
        // -1 is the "nothing found" marker, so creature type codes must never be -1.
        int creatureToAlertType = -1;

        for (int i = randCreatureIndex; i < creatures.size(); i++) {
            Creature creature = creatures.get(i);
            if(!creature.isBoss()) {
                creatureToAlertType = creature.getCreatureType();
                break;
            }
        }

        if (creatureToAlertType == -1) {
            return false;
        }

        Direction facingDir = this.player.getFacingDirection();
        // The spawn lands either ahead of or behind the player on the facing axis, chosen 50/50.
        // It never lands on the perpendicular axis.
        if (facingDir == Direction.NORTH || facingDir == Direction.SOUTH) {
            if (rand.nextInt(2) == 0) {
                return generateCreature(creatureToAlertType, Direction.SOUTH, 4);
            } else {
                return generateCreature(creatureToAlertType, Direction.NORTH, 4);
            }
        } else if (facingDir == Direction.EAST || facingDir == Direction.WEST) {
            if (rand.nextInt(2) == 0) {
                return generateCreature(creatureToAlertType, Direction.EAST, 4);
            } else {
                return generateCreature(creatureToAlertType, Direction.WEST, 4);
            }
        }

        return false;
    }

    /**
     * Makes num independent attempts, each drawing its own random start index and side. Returns
     * true if at least one creature was spawned. If num is zero or negative, it spawns nothing and
     * returns false.
     */
    private boolean alertCreatures(int num) {
        int hits = 0;
        for (int i = 0; i < num; i++) {
            if(alertCreature()) {
                hits++;
            }
        }
        return hits > 0;
    }

    /**
     * Plays the sound for this creature type, passing both the player's and the creature's
     * coordinates to sounds.play. Type 1 has no sound, and any type not listed here plays nothing.
     * Sound ids are not shared by a simple rule: types 31 and 32 both play 49, and type 34 plays
     * 5, the same sound as type 5.
     */
    private void playCreatureSound(Creature creature) {

        switch (creature.getCreatureType()) {
            case 0:// Cave Spider
                sounds.play(11, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // Cave spider
                break;
            case 1: // FUNGAL BALL
                break;
            case 2: // Giant Rat
                sounds.play(9, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // Giant Rat
                break;
            case 3:// Goblin
                sounds.play(2, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());

                // Goblin
                break;
            case 4:// HOBGOBLIN
                sounds.play(3, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());

                // HOBGOBLIN
                break;
            case 5:// LICH
                sounds.play(5, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // LICH
                break;
            case 6:// MUSHROOMMAN
                sounds.play(6, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // MUSHROOMMAN
                break;
            case 7:// ORC
                sounds.play(7, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // ORC
                break;
            case 8:// SKELETON
                sounds.play(10, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // SKELETON
                break;
            case 9:// UNDEADMAGE
                sounds.play(13, this.player.getX(), this.player.getY(), creature.getX(), creature
                        .getY());
                // UNDEADMAGE
                break;
            case 10:// WORG
                sounds.play(14, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // WORG
                break;
            case 11:// WRAITH
                sounds.play(15, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // WRAITH
                break;
            case 12:// ZOMBIE
                sounds.play(16, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // ZOMBIE
                break;
            case 13:// CENTAUR
                sounds.play(31, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // CENTAUR
                break;
            case 14:// CYCLOPS
                sounds.play(32, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // CYCLOPS
                break;
            case 15:// HYDRA
                sounds.play(34, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // HYDRA
                break;
            case 16:// GORGON
                sounds.play(33, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // GORGON
                break;
            case 17:// MINOTAUR
                sounds.play(35, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // MINOTAUR
                break;
            case 18:// PHOENIX
                sounds.play(36, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // PHOENIX
                break;
            case 19:// APE
                sounds.play(37, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // APE
                break;
            case 20:// BARBARIAN
                sounds.play(38, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // BARBARIAN
                break;
            case 21:// BAT
                sounds.play(39, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // BAT
                break;
            case 22:// CAVEMAN
                sounds.play(40, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // CAVEMAN
                break;
            case 23:// CAVEWOMAN
                sounds.play(41, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // CAVEWOMAN
                break;
            case 24:// CELL
                sounds.play(42, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // CELL
                break;
            case 25:// DOG
                sounds.play(43, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // DOG
                break;
            case 26:// EYE
                sounds.play(44, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // EYE
                break;
            case 27:// SHAMAN
                sounds.play(45, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // SHAMAN
                break;
            case 28:// HEADLESS
                sounds.play(46, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // HEADLESS
                break;
            case 29:// PARASITE
                sounds.play(47, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // PARASITE
                break;
            case 30:// SNAKE
                sounds.play(48, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // SNAKE
                break;
            case 31:// TENTACLE
                sounds.play(49, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // TENTACLE
                break;
            case 32:// FEEDING TENTACLE
                sounds.play(49, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // FEEDING TENTACLE
                break;

            case 33:// GOLEM
                sounds.play(50, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // GOLEM
                break;
            case 34:// TENTACLEHORROR
                sounds.play(5, this.player.getX(), this.player.getY(), creature.getX(), creature.getY());
                // TENTACLEHORROR
                break;
        }
    }

    /**
     * Maps a skill type code to its icon handle. The case order follows the icon names, not the
     * numbers, so look up by value when editing. Codes 0 to 31 and -1 are covered; any other code
     * returns -1. A code can also return -1 if its icon has not been loaded yet.
     */
    private int getSkillTexture(int skillType) {

        switch(skillType) {
            case -1:
                return IMAGE_SKILL_EMPTY;
            case 2:
                return IMAGE_SKILL_AXE;
            case 8:
                return IMAGE_SKILL_BERSERK;
            case 23:
                return IMAGE_SKILL_BLAST;
            case 25:
                return IMAGE_SKILL_BLIZZARD;
            case 3:
                return IMAGE_SKILL_BOW;
            case 30:
                return IMAGE_SKILL_CHARGE;
            case 22:
                return IMAGE_SKILL_CIRCLE_OF_FIRE;
            case 4:
                return IMAGE_SKILL_CLOTH;
            case 29:
                return IMAGE_SKILL_ELECTROCUTE;
            case 20:
                return IMAGE_SKILL_FIRE_ARROW;
            case 21:
                return IMAGE_SKILL_FIREBALL;
            case 27:
                return IMAGE_SKILL_FROST;
            case 26:
                return IMAGE_SKILL_FROZEN_ARMOR;
            case 18:
                return IMAGE_SKILL_GROWTH;
            case 14:
                return IMAGE_SKILL_HEALTH_REGEN;
            case 12:
                return IMAGE_SKILL_HEALTH;
            case 9:
                return IMAGE_SKILL_HOLY_STRIKE;
            case 24:
                return IMAGE_SKILL_ICE_BOLT;
            case 16:
                return IMAGE_SKILL_LAY_HANDS;
            case 5:
                return IMAGE_SKILL_LEATHER;
            case 28:
                return IMAGE_SKILL_LIGHTNING_ARC;
            case 15:
                return IMAGE_SKILL_MANA_REGEN;
            case 13:
                return IMAGE_SKILL_MANA;
            case 17:
                return IMAGE_SKILL_MEND_WOUNDS;
            case 19:
                return IMAGE_SKILL_MIRACLE;
            case 10:
                return IMAGE_SKILL_MULTI_SHOT;
            case 31:
                return IMAGE_SKILL_OVERLOAD;
            case 7:
                return IMAGE_SKILL_PLATE;
            case 6:
                return IMAGE_SKILL_SCALE;
            case 11:
                return IMAGE_SKILL_SHIELD_WALL;
            case 0:
                return IMAGE_SKILL_STAFF;
            case 1:
                return IMAGE_SKILL_SWORD;
        }

        return -1;
    }

    /**
     * Maps a creature type code, 0 to 34, to its skin texture handle. It uses the same numbering
     * as playCreatureSound and getCreatureModel. Codes outside that range return -1.
     */
    private int getCreatureSkin(int creatureType) {

        switch(creatureType) {
            case 0:
                return SKIN_CREATURE_CAVE_SPIDER;
            case 1:
                return SKIN_CREATURE_FUNGAL_BALL;
            case 2:
                return SKIN_CREATURE_GIANT_RAT;
            case 3:
                return SKIN_CREATURE_GOBLIN;
            case 4:
                return SKIN_CREATURE_HOBGOBLIN;
            case 5:
                return SKIN_CREATURE_LICH;
            case 6:
                return SKIN_CREATURE_MUSHROOM_MAN;
            case 7:
                return SKIN_CREATURE_ORC;
            case 8:
                return SKIN_CREATURE_SKELETON;
            case 9:
                return SKIN_CREATURE_UNDEAD_MAGE;
            case 10:
                return SKIN_CREATURE_WORG;
            case 11:
                return SKIN_CREATURE_WRAITH;
            case 12:
                return SKIN_CREATURE_ZOMBIE;
            case 13:
                return SKIN_CREATURE_CENTAUR;
            case 14:
                return SKIN_CREATURE_CYCLOPS;
            case 15:
                return SKIN_CREATURE_HYDRA;
            case 16:
                return SKIN_CREATURE_GORGON;
            case 17:
                return SKIN_CREATURE_MINOTAUR;
            case 18:
                return SKIN_CREATURE_PHOENIX;
            case 19:
                return SKIN_CREATURE_APE;
            case 20:
                return SKIN_CREATURE_BARBARIAN;
            case 21:
                return SKIN_CREATURE_BAT;
            case 22:
                return SKIN_CREATURE_CAVEMAN;
            case 23:
                return SKIN_CREATURE_CAVEWOMAN;
            case 24:
                return SKIN_CREATURE_CELL;
            case 25:
                return SKIN_CREATURE_DOG;
            case 26:
                return SKIN_CREATURE_EYE;
            case 27:
                return SKIN_CREATURE_SHAMAN;
            case 28:
                return SKIN_CREATURE_HEADLESS;
            case 29:
                return SKIN_CREATURE_PARASITE;
            case 30:
                return SKIN_CREATURE_SNAKE;
            case 31:
                return SKIN_CREATURE_TENTACLE;
            case 32:
                return SKIN_CREATURE_FEEDING_TENTACLE;
            case 33:
                return SKIN_CREATURE_GOLEM;
            case 34:
                return SKIN_CREATURE_TENTACLED_HORROR;
        }

        return -1;
    }

    /**
     * Maps a creature type code, 0 to 34, to its model. Codes outside that range return null, as
     * does any model that has not been loaded.
     */
    private MD2Model getCreatureModel(int creatureType) {
        switch(creatureType) {
            case 0:
                return creatureModelCaveSpider;
            case 1:
                return creatureModelFungalBall;
            case 2:
                return creatureModelGiantRat;
            case 3:
                return creatureModelGoblin;
            case 4:
                return creatureModelHobgoblin;
            case 5:
                return creatureModelLich;
            case 6:
                return creatureModelMushroomMan;
            case 7:
                return creatureModelOrc;
            case 8:
                return creatureModelSkeleton;
            case 9:
                return creatureModelUndeadMage;
            case 10:
                return creatureModelWorg;
            case 11:
                return creatureModelWraith;
            case 12:
                return creatureModelZombie;
            case 13:
                return creatureModelCentaur;
            case 14:
                return creatureModelCyclops;
            case 15:
                return creatureModelHydra;
            case 16:
                return creatureModelGorgon;
            case 17:
                return creatureModelMinotaur;
            case 18:
                return creatureModelPhoenix;
            case 19:
                return creatureModelApe;
            case 20:
                return creatureModelBarbarian;
            case 21:
                return creatureModelBat;
            case 22:
                return creatureModelCaveman;
            case 23:
                return creatureModelCavewoman;
            case 24:
                return creatureModelCell;
            case 25:
                return creatureModelDog;
            case 26:
                return creatureModelEye;
            case 27:
                return creatureModelShaman;
            case 28:
                return creatureModelHeadless;
            case 29:
                return creatureModelParasite;
            case 30:
                return creatureModelSnake;
            case 31:
                return creatureModelTentacle;
            case 32:
                return creatureModelFeedingTentacle;
            case 33:
                return creatureModelGolem;
            case 34:
                return creatureModelTentacledHorror;
        }

        return null;
    }

    /**
     * Uses quantity 0, so a coin pile shown through this overload always gets the small coin
     * image.
     */
    private int getItemTexture(int itemType) {
        return getItemTexture(itemType, 0);
    }

    /**
     * Maps an item type code to its texture handle. Only coins, type 25, depend on quantity; every
     * other type ignores it. Codes 1 to 38 are covered. Code 0 and any other unlisted code return
     * -1.
     */
    private int getItemTexture(int itemType, int quantity) {
        switch (itemType) {

            case 38:
                return IMAGE_ITEM_TRAPKIT;

            case 25:
                // Coin pile size depends on the amount
                if (quantity < 10) {
                    return IMAGE_ITEM_COINS_SMALL;
                }
                if (quantity < 50) {
                    return IMAGE_ITEM_COINS_MEDIUM;
                }
                return IMAGE_ITEM_COINS_LARGE;

            case 24:
                return IMAGE_ITEM_POTION_BLUE;

            case 23:
                return IMAGE_ITEM_POTION_RED;

            case 22:
                return IMAGE_ITEM_AMULET;

            case 16:
                return IMAGE_ITEM_ARMOR_LEATHER;

            case 18:
                return IMAGE_ITEM_ARMOR_PLATE;

            case 15:
                return IMAGE_ITEM_ARMOR_ROBE;

            case 17:
                return IMAGE_ITEM_ARMOR_SCALE;

            case 8:
                return IMAGE_ITEM_AXE_BATTLE;

            case 7:
                return IMAGE_ITEM_AXE_CRESCENT;

            case 6:
                return IMAGE_ITEM_AXE_HAND;

            case 10:
                return IMAGE_ITEM_BOW_LONG;

            case 9:
                return IMAGE_ITEM_BOW_SHORT;

            case 14:
                return IMAGE_ITEM_HELMET_BARBUTE;

            case 13:
                return IMAGE_ITEM_HELMET_CROWN;

            case 12:
                return IMAGE_ITEM_HELMET_LEATHER;

            case 11:
                return IMAGE_ITEM_HELMET_SKULLCAP;

            case 26:
                return IMAGE_ITEM_KEY;

            case 21:
                return IMAGE_ITEM_RING;

            case 20:
                return IMAGE_ITEM_SHIELD_EDGED;

            case 19:
                return IMAGE_ITEM_SHIELD_ROUND;

            case 2:
                return IMAGE_ITEM_STAFF_MAGE;

            case 1:
                return IMAGE_ITEM_STAFF_WOOD;

            case 5:
                return IMAGE_ITEM_SWORD_GREAT;

            case 4:
                return IMAGE_ITEM_SWORD_LONG;

            case 3:
                return IMAGE_ITEM_SWORD_SHORT;

            case 27:
                return IMAGE_ITEM_POTION_BLACK;
            case 28:
                return IMAGE_ITEM_POTION_CLEAR;
            case 29:
                return IMAGE_ITEM_POTION_GOLD;
            case 30:
                return IMAGE_ITEM_POTION_GREEN;
            case 31:
                return IMAGE_ITEM_POTION_GREY;
            case 32:
                return IMAGE_ITEM_POTION_HOT_PINK;
            case 33:
                return IMAGE_ITEM_POTION_MAGENTA;

            case 34:
                return IMAGE_ITEM_POTION_ORANGE;
            case 35:
                return IMAGE_ITEM_POTION_TEAL;
            case 36:
                return IMAGE_ITEM_POTION_VIOLET;
            case 37:
                return IMAGE_ITEM_POTION_WHITE;
        }

        return -1;
    }

}
