package com.ellalor.app;
import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * GameRenderer class
 * Main render loop and game control elements
 */
public class GameRenderer implements GLSurfaceView.Renderer {

    // adventure attributes
    private DungeonMap dungeonMap;
    /**
     * The current target; it is kept between attacks and is replaced when it leaves view or is
     * blocked.
     */
    private Creature selectedCreature = null;
    /**
     * The door last hit by a bash, set even when the bash does not break it.
     */
    private Door bashedDoor = null;
    private List<Creature> creatures = new ArrayList<Creature>();
    private List<Door> doors = new ArrayList<Door>();
    private Messages messages = new Messages();

    // particle objects
    private ParticleHit particleHit = new ParticleHit();
    private ParticleBash particleBash = new ParticleBash();
    private ParticleExplode particleExplode = new ParticleExplode();
    private SpellEffect spellEffect = new SpellEffect();
    private SpellEffectSelf spellEffectSelf = new SpellEffectSelf();

    // misc objects
    private Random rand = StaticRandom.getRandom();

    // camera attributes
    private float xpos;
    private float zpos;
    private float dxpos;
    private float dzpos;

    // timer
    private long previousTime;

    // sound objects
    DungeonSounds sounds;

    // messages for actions
    private String actionAlertCreatures;

    // player
    private Player player;


    // This is the right hand attack command
    public void onRightAttackButton() {
        // check if able to attack
        if (!player.canPerformMainHandAttack(previousTime)) {
            return;
        }

        // check if not stunned, paralyzed or possessed
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }

        // if no selected creature, search for one in view
        if (selectedCreature == null || !isInView(selectedCreature)) {
            autoTargetRight();
        }

        // if no monsters available search for a breakable door right in front of the player
        if (selectedCreature == null) {
            // Without a monster, a door is bashed only when slot 3 holds door breaking equipment.
            Item offHandEquipment = player.getEquipment(3);
            if (offHandEquipment != null && offHandEquipment.isDoorBreaking()) {
                // find forward grid position and check for doors to open
                Direction direction = player.getFacingDirection();
                int px = player.getX() + direction.getFacingXOffset();
                int py = player.getY() + direction.getFacingYOffset();
                for (Door door : doors) {
                    if (door.getX() == px && door.getY() == py) {
                        // Only doors in state 1 or 5 can be bashed; any other door on the facing
                        // tile still ends the search through the break.
                        if (door.getState() == 1 || door.getState() == 5) {
                            // attack door
                            bashedDoor = door;
                            // The swing is timed even when the door holds, so a failed bash still
                            // uses up the main hand attack delay.
                            player.setLastMainHandAttack(previousTime);
                            sounds.play(12, 0.8f);
                            particleBash.StartSlashMainHand();
                            int alertChance = rand.nextInt(200);
                            // nextInt(200) gives 0..199, so the door breaks with chance
                            // strength/200; a strength of 200 or more breaks it on every swing.
                            if (alertChance < player.getStrength()) {
                                door.destroy();
                                sounds.play(30, 0.8f);
                                particleExplode.setColor(1f, 1f, 1f);
                                particleExplode.StartSmoke();
                            }
                            // This roll is the same number as the break roll, so a roll of 180 to
                            // 199 both alerts creatures and, with strength above 180, may also
                            // break the door.
                            if (alertChance >= 180) {
                                // creatures running to attack door
                                if (alertCreatures(2)) {
                                    messages.addMessage(actionAlertCreatures, previousTime);
                                }
                            }
                        }
                        break;
                    }
                }
            }
            return;
        }

        // check for line of sight to target creature
        if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()) || !isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
            autoTargetRight();
            if (selectedCreature == null) {
                return;
            }
            // The new target is checked again because auto targeting can pick a creature that is
            // in view but still blocked.
            if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()) || !isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
                return;
            }
        }

        // perform main hand attack
        int attackDamage = Action.playerMainHandAttack(player, selectedCreature);
        // Zero damage ends the attack before the swing time is stored, so the player may try again
        // at once.
        if (attackDamage == 0) {
            return;
        }

        // deal the damage to creature
        selectedCreature.damage(attackDamage);
        selectedCreature.setLastDamage(previousTime);
        player.setLastMainHandAttack(previousTime);
        // Equipment slot 3 is the same slot read as the off hand for door bashing above.
        Item rightHandEquipment = player.getEquipment(3);
        if (rightHandEquipment == null) {
            sounds.play(8, 0.8f);
            particleHit.StartBash();
        } else if (rightHandEquipment.isShield() || rightHandEquipment.isStaff()) {
            int bashStunResist = rand.nextInt(100);
            // nextInt(100) below 5 gives a 5% stun chance on each shield or staff hit.
            if (bashStunResist < 5) {
                selectedCreature.stun(previousTime);
            }
            sounds.play(8, 0.8f);
            particleHit.StartBash();
        } else if (rightHandEquipment.isAxe() || rightHandEquipment.isSword()) {
            sounds.play(12, 0.8f);
            particleHit.StartSlashMainHand();
        } else if (rightHandEquipment.isBow()) {
            sounds.play(17, 0.8f);

            // skill level decides extra targets and particles
            int multishotLevel = player.getSkillLevel(10);
            if (multishotLevel == 4) {
                // Level 4 multishot hits a second creature on the same tile for full damage.
                if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
                    Creature creature = Action.getOtherCreatureAt(creatures, selectedCreature);
                    creature.damage(attackDamage);
                    creature.setLastDamage(previousTime);
                }
                particleHit.StartShootQuad();
            } else if (multishotLevel == 3) {
                if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
                    Creature creature = Action.getOtherCreatureAt(creatures, selectedCreature);
                    // Level 3 gives two thirds damage rounded to nearest, e.g. 10 damage gives (20
                    // + 1) / 3 = 7.
                    creature.damage((attackDamage * 2 + 1) / 3);
                    creature.setLastDamage(previousTime);
                }
                particleHit.StartShootQuad();
            } else if (multishotLevel == 2) {
                if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
                    Creature creature = Action.getOtherCreatureAt(creatures, selectedCreature);
                    // Level 2 gives one third damage rounded to nearest, e.g. 10 damage gives 11 /
                    // 3 = 3.
                    creature.damage((attackDamage + 1) / 3);
                    creature.setLastDamage(previousTime);
                }
                particleHit.StartShootTriple();
            } else if (multishotLevel == 1) {
                particleHit.StartShootDouble();
            } else {
                particleHit.StartShoot();
            }
        }
    }


    // This is the skill rotation command
    public void onRotateSkillSlotRight() {
        // get current skill in slot 0
        int primarySkill = player.getSkillSlot(0);

        // next skill for slot 0
        int nextSkill = player.getNextSkill(primarySkill);

        // validate
        if (nextSkill == -1) {
            return;
        }

        // rotate skills
        player.setSkillSlot(1, primarySkill);
        player.setSkillSlot(0, nextSkill);
    }


    // This is the skill rotation command
    public void onRotateSkillSlotLeft() {
        // get current skill in slot 2
        int primarySkill = player.getSkillSlot(2);

        // next skill for slot 2
        int nextSkill = player.getNextSkill(primarySkill);

        // validate
        if (nextSkill == -1) {
            return;
        }

        // rotate skills
        player.setSkillSlot(3, primarySkill);
        // This calls getNextSkill again with the same argument as the check above, so slot 2 gets
        // the value that was validated only if that call gives the same result twice.
        player.setSkillSlot(2, player.getNextSkill(primarySkill));
    }


    // This is the skill activation command
    public void onSkillSlotActivate(int slotNumber) {
        // check if able to attack
        if (!player.canPerformSlotAttack(slotNumber, previousTime)) {
            return;
        }

        // get the skill slot data
        int skillSlotData = player.getSkillSlot(slotNumber);

        // determine skill data and activate skill
        switch (skillSlotData) {
            case 8:
                onBerserk(slotNumber);
                break;

            case 9:
                onHolyStrike(slotNumber);
                break;

            case 16:
                onLayHands(slotNumber);
                break;

            case 17:
                onMendWounds(slotNumber);
                break;

            case 18:
                onGrowth(slotNumber);
                break;

            case 19:
                onMiracle(slotNumber);
                break;

            case 20:
                onFireArrow(slotNumber);
                break;

            case 21:
                onFireball(slotNumber);
                break;

            case 22:
                onCircleOfFlame(slotNumber);
                break;

            case 23:
                onBlast(slotNumber);
                break;

            case 24:
                onIceBolt(slotNumber);
                break;

            case 25:
                onBlizzard(slotNumber);
                break;

            case 26:
                onFrozenArmor(slotNumber);
                break;

            case 27:
                onFrost(slotNumber);
                break;

            case 28:
                onLightningArc(slotNumber);
                break;

            case 29:
                onElectrocute(slotNumber);
                break;

            case 30:
                onCharge(slotNumber);
                break;

            case 31:
                onOverload(slotNumber);
                break;
        }
    }


    // Berserk skill
    public void onBerserk(int slotNumber) {
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }

        // check if on or off
        if (player.isSkillActive(8)) {
            player.setSkillIsActive(8, false);
        } else {
            player.activateSkill(8, previousTime);
            sounds.play(27, 0.8f);
        }
    }


    // Holy Strike skill
    public void onHolyStrike(int slotNumber) {
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }

        // if no selected creature, search for one in view
        if (selectedCreature == null || !isInView(selectedCreature)) {
            autoTargetSlot(slotNumber);
        }

        // if still no monster then just exit
        if (selectedCreature == null) {
            return;
        }

        // check for line of sight to target creature
        if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()) || !isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
            return;
        }

        // validate cast
        int lvl = player.getSkillLevel(9);
        if (lvl == 0) {
            return;
        }
        // At least half of maximum mana is needed, and all current mana is spent below, so a full
        // bar gives no extra power.
        if (player.getCurrentMana() < player.getMana() / 2) {
            return;
        }
        Item equipment = player.getEquipment(3);
        // An empty hand is allowed; any equipment other than an axe, sword or staff blocks the
        // strike.
        if (equipment != null && !equipment.isAxe() && !equipment.isSword() && !equipment.isStaff()) {
            return;
        }

        // perform main hand attack
        int playerAttack = Action.playerMainHandAttack(player, selectedCreature);
        if (playerAttack == 0) {
            return;
        }
        // Each level adds half the base hit, rounded to nearest; e.g. 10 base at level 2 gives 10
        // + (1000 + 50) / 100 = 20.
        int attackDamage = playerAttack + (lvl * playerAttack * 50 + 50) / 100;

        // check for undead monster
        if (selectedCreature.isUndead()) {
            // Undead double the value after the level bonus, so 20 becomes 40.
            attackDamage = 2 * attackDamage;
        }

        // expend all mana
        player.expendMana(player.getCurrentMana());

        // apply damage
        selectedCreature.damage(attackDamage);
        selectedCreature.setLastDamage(previousTime);
        player.setLastSlotAttack(slotNumber, previousTime);

        // animation
        if (equipment == null) {
            sounds.play(8, 0.8f);
            sounds.play(26, 0.8f);
            particleHit.setColor(1.0f, 1.0f, 0.5f);
            particleHit.StartBashMagic();
        } else if (equipment.isStaff()) {
            sounds.play(8, 0.8f);
            sounds.play(26, 0.8f);
            particleHit.setColor(1.0f, 1.0f, 0.5f);
            particleHit.StartBashMagic();
        } else if (equipment.isAxe() || equipment.isSword()) {
            sounds.play(12, 0.8f);
            sounds.play(26, 0.8f);
            particleHit.setColor(1.0f, 1.0f, 0.5f);
            particleHit.StartSlashMagic();
        }
    }


    // Lay Hands skill
    public void onLayHands(int slotNumber) {
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }

        // validate cast
        int lvl = player.getSkillLevel(16);
        if (lvl == 0) {
            return;
        }
        if (player.getCurrentMana() < player.getMana() / 2) {
            return;
        }

        // check if level 4
        if (lvl == 4) {
            // only expend half maximum mana
            player.expendMana(player.getMana() / 2);
        } else {
            // expend entire mana
            player.expendMana(player.getCurrentMana());
        }

        // calculate healing points
        int healAmount = (player.getHitpoints() * 33 * lvl + 50) / 100;

        // apply healing rounded to nearest whole number
        player.damage(-healAmount);
        player.setLastSlotAttack(slotNumber, previousTime);

        // animation
        spellEffectSelf.setColor(0.4f, 0.4f, 1.0f);
        spellEffectSelf.StartBuff();
        sounds.play(25, 0.8f);
    }


    // Mend Wounds skill
    public void onMendWounds(int slotNumber) {
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }

        // validate cast
        int lvl = player.getSkillLevel(17);
        if (lvl == 0) {
            return;
        }
        // Mend Wounds, Growth, Miracle and Blast all cost four mana for each player level.
        if (player.getCurrentMana() < player.getLevel() * 4) {
            return;
        }

        // expend mana
        player.expendMana(player.getLevel() * 4);

        // calculate amount to heal
        int healAmount = -(player.getLevel() + lvl * player.getMagic());

        // apply healing
        player.damage(healAmount);
        player.setLastSlotAttack(slotNumber, previousTime);

        // animation
        spellEffectSelf.setColor(1.0f, 0.4f, 0.4f);
        spellEffectSelf.StartBuff();
        sounds.play(25, 0.8f);
    }


    // Growth skill
    public void onGrowth(int slotNumber) {
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }

        // validate cast
        int lvl = player.getSkillLevel(18);
        if (lvl == 0) {
            return;
        }
        if (player.getCurrentMana() < player.getLevel() * 4) {
            return;
        }

        // expend mana
        player.expendMana(player.getLevel() * 4);

        // calculate amount to heal
        int healAmount = -(player.getLevel() + lvl * player.getMagic() + 2) / 5;

        // apply healing or damage with affliction
        int duration = 2000;
        player.addAffliction(previousTime, 5, healAmount, duration, false, false, false, false, false, false);
        player.setLastSlotAttack(slotNumber, previousTime);

        // animation
        spellEffectSelf.setColor(0.4f, 1.0f, 0.4f);
        spellEffectSelf.StartBuff();
        sounds.play(25, 0.8f);
    }


    // Miracle skill
    public void onMiracle(int slotNumber) {
        // validate cast
        int lvl = player.getSkillLevel(19);
        if (lvl == 0) {
            return;
        }
        if (player.getCurrentMana() < player.getLevel() * 4) {
            return;
        }

        // expend mana
        player.expendMana(player.getLevel() * 4);

        // remove afflictions, strength scaled by skill level
        player.removeAfflictions(50 + 10 * lvl);
        player.setLastSlotAttack(slotNumber, previousTime);

        // animation
        spellEffectSelf.setColor(1.0f, 1.0f, 0.4f);
        spellEffectSelf.StartBuff();
        sounds.play(21, 0.8f);
    }


    // Fire Arrow skill
    public void onFireArrow(int slotNumber) {
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }

        // if no selected creature, search for one in view
        if (selectedCreature == null || !isInView(selectedCreature)) {
            autoTargetSlot(slotNumber);
        }

        // if still no monster then just exit
        if (selectedCreature == null) {
            return;
        }

        // check for line of sight to target creature
        if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()) || !isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
            return;
        }

        // validate cast
        int lvl = player.getSkillLevel(20);
        if (lvl == 0) {
            return;
        }
        if (player.getCurrentMana() < player.getLevel() * 2) {
            return;
        }

        // calculate attack damage
        int attackDamage = player.getMagic();
        if (lvl > 1) {
            // Each level above 1 adds the full base again, so the hit is magic times level; e.g.
            // magic 10 at level 3 gives 10 + 41 / 2 = 30.
            attackDamage = attackDamage + ((lvl - 1) * attackDamage * 2 + 1) / 2;
        }
        // A stored charge adds 50% for each level of skill 30 and is spent on this cast only.
        if (player.isCharged()) {
            int chargeMod = player.getSkillLevel(30);
            // Magic 30 with charge level 2 gives 30 + (3000 + 50) / 100 = 60.
            attackDamage = attackDamage + (attackDamage * 50 * chargeMod + 50) / 100;
            player.setIsCharged(false);
        }

        // expend mana
        player.expendMana(player.getLevel() * 2);

        // apply damage
        selectedCreature.damage(attackDamage);
        selectedCreature.setLastDamage(previousTime);
        player.setLastSlotAttack(slotNumber, previousTime);

        // animation
        particleHit.setColor(1.0f, 0.3f, 0.1f);
        particleHit.StartShootMagic();
        sounds.play(23, 0.8f);
    }


    // Fireball skill
    public void onFireball(int slotNumber) {
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }

        // if no selected creature, search for one in view
        if (selectedCreature == null || !isInView(selectedCreature)) {
            autoTargetSlot(slotNumber);
        }

        // if still no monster then just exit
        if (selectedCreature == null) {
            return;
        }

        // check for line of sight to target creature
        if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()) || !isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
            return;
        }

        // validate cast
        int lvl = player.getSkillLevel(21);
        if (lvl == 0) {
            return;
        }
        if (player.getCurrentMana() < player.getLevel() * 3) {
            return;
        }

        // calculate attack damage
        int attackDamage = player.getMagic();
        if (lvl > 1) {
            attackDamage = attackDamage + ((lvl - 1) * attackDamage * 2 + 1) / 2;
        }
        if (player.isCharged()) {
            int chargeMod = player.getSkillLevel(30);
            attackDamage = attackDamage + (attackDamage * 50 * chargeMod + 50) / 100;
            player.setIsCharged(false);
        }

        // expend mana
        player.expendMana(player.getLevel() * 3);

        // apply damage
        selectedCreature.damage(attackDamage);
        selectedCreature.setLastDamage(previousTime);

        // check for other monsters and apply damage
        if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
            Creature additionalCreature = Action.getOtherCreatureAt(creatures, selectedCreature);
            additionalCreature.damage(attackDamage);
            additionalCreature.setLastDamage(previousTime);
        }

        // set slot recharge
        player.setLastSlotAttack(slotNumber, previousTime);

        // animation
        particleHit.setColor(1.0f, 0.3f, 0.1f);
        particleHit.StartShootMagic();
        spellEffect.setColor(1.0f, 0.7f, 0.3f);
        // The explosion is drawn at the target's map position, 2.5 above the floor.
        spellEffect.StartExplode(selectedCreature.getMapX(), dungeonMap.getFloorHeight(selectedCreature.getMapX(), selectedCreature.getMapY()) + 2.5f, selectedCreature.getMapY());
        sounds.play(23, 0.8f);
    }


    // Circle of Flame skill
    public void onCircleOfFlame(int slotNumber) {
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }

        // check if on or off
        if (player.isSkillActive(22)) {
            player.setSkillIsActive(22, false);
        } else {
            player.activateSkill(22, previousTime);
        }
    }


    // Damage Creatures on Tile
    public void damageCreaturesAt(int damage, int x, int y) {
        int creaturesAt = Action.getNumberCreaturesAt(creatures, x, y);
        // Only one or two creatures per tile are handled; a tile with more than two gets no damage
        // at all.
        if (creaturesAt == 2) {
            Creature creature1 = Action.getCreatureAt(creatures, 0, x, y);
            Creature creature2 = Action.getCreatureAt(creatures, 1, x, y);
            creature1.damage(damage);
            creature1.setLastDamage(previousTime);
            creature2.damage(damage);
            creature2.setLastDamage(previousTime);
        } else if (creaturesAt == 1) {
            Creature creature1 = Action.getCreatureAt(creatures, 0, x, y);
            creature1.damage(damage);
            creature1.setLastDamage(previousTime);
        }
    }


    // Blast skill
    public void onBlast(int slotNumber) {
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }

        // validate cast
        int lvl = player.getSkillLevel(23);
        if (lvl == 0) {
            return;
        }
        if (player.getCurrentMana() < player.getLevel() * 4) {
            return;
        }

        // calculate attack damage
        int attackDamage = (player.getMagic() * lvl * 35 + 50) / 100;
        if (player.isCharged()) {
            int chargeMod = player.getSkillLevel(30);
            attackDamage = attackDamage + (attackDamage * 50 * chargeMod + 50) / 100;
            player.setIsCharged(false);
        }

        // expend mana
        player.expendMana(player.getLevel() * 4);

        // get player position and affected tiles are 3 x 3 area centered on player
        int px = player.getX();
        int py = player.getY();
        // The nine tiles include the player's own tile, and any creature on it is hit as well.
        damageCreaturesAt(attackDamage, px - 1, py - 1);
        damageCreaturesAt(attackDamage, px, py - 1);
        damageCreaturesAt(attackDamage, px + 1, py - 1);
        damageCreaturesAt(attackDamage, px - 1, py);
        damageCreaturesAt(attackDamage, px, py);
        damageCreaturesAt(attackDamage, px + 1, py);
        damageCreaturesAt(attackDamage, px - 1, py + 1);
        damageCreaturesAt(attackDamage, px, py + 1);
        damageCreaturesAt(attackDamage, px + 1, py + 1);
        player.setLastSlotAttack(slotNumber, previousTime);

        // animation
        spellEffect.setColor(1.0f, 0.7f, 0.3f);
        // The explosion uses the camera position minus its offset, not the grid position, so it
        // sits under the player as the camera shows it.
        spellEffect.StartExplode(xpos - dxpos, dungeonMap.getFloorHeight(xpos - dxpos, zpos - dzpos) + 2.0f, zpos - dzpos);
        sounds.play(18, 0.8f);
    }

}
