package com.ellalor.app;
import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class GameRenderer implements GLSurfaceView.Renderer {
    private int GAME_STATE_PICKUP = 1;
    private int GAME_STATE_MERCHANT = 2;
    private int GAME_STATE_NPC = 12;

    private Creature selectedCreature = null;
    private Merchant selectedMerchant = null;
    private NonPlayingCharacter selectedNonPlayingCharacter = null;
    private Item selectedItem = null;

    private List<Creature> creatures = new ArrayList<Creature>();
    private List<Merchant> merchants = new ArrayList<Merchant>();
    private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<NonPlayingCharacter>();
    private List<Item> items = new ArrayList<Item>();
    private List<Door> doors = new ArrayList<Door>();

    private Player player;
    private DungeonMap dungeonMap;
    private Messages messages = new Messages();

    private ParticleHit particleHit = new ParticleHit();

    private Random rand = StaticRandom.getRandom();

    private float yrot;
    private float lookupdown;

    private int currentGameState;

    private long previousTime;

    private String doorLocked, doorBlocked, doorStuck;

    DungeonSounds sounds;

    public boolean selectMerchant(float x, float y) {
        boolean newSelect = false;
        float cd, distance = 40000.0f;
        float dx, dy;
        float t1, t2, t3;
        for (Merchant merchant : merchants) {
            if (!isMerchantInSelectRange(merchant)) {
                continue;
            }

            if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), merchant.getX(), merchant.getY())) {
                continue;
            }

            if (!isDoorLineOfSight(player.getX(), player.getY(), merchant.getX(), merchant.getY())) {
                continue;
            }

            dx = merchant.getMapX() - dungeonMap.getMapX(player.getX());
            dy = merchant.getMapY() - dungeonMap.getMapY(player.getY());
            cd = (float) Math.sqrt(dx * dx + dy * dy); // Distance to the merchant

            // horizontal angle offset of the touch point
            t1 = x / 320.0f * 75.0f - 37.5f;
            // t3 is the angle in radians between the unit vector to the target and the touch ray,
            // from the dot product, so acos keeps it in 0..pi. A target exactly on the player's
            // cell gives cd of 0, dx/cd turns to NaN, and every NaN comparison below fails, so
            // such a target is never picked.
            t3 = (float) Math.acos((dx / cd) * (float) Math.cos((-yrot - 90.0f + t1) * 0.0174532925f)
                    + (dy / cd) * (float) Math.sin((-yrot - 90.0f + t1) * 0.0174532925f));

            // t2 is the vertical touch angle in radians: y across 0..352 maps to -22.5..22.5
            // degrees, added to lookupdown. For example y of 264 with lookupdown 0 gives 11.25
            // degrees, about 0.196 rad.
            t2 = (lookupdown + (y / 352.0f * 45.0f - 22.5f)) * 0.0174532925f;

            // tc is the allowed angular tolerance, wider for near targets: cd of 7 gives 0.3, cd
            // of 14 gives 0.2, and anything past 21 is held at the floor of 0.1.
            float tc = (4.0f - cd / 7.0f) / 10.0f;
            if (tc < 0.1f) {
                tc = 0.1f;
            } else if (tc > 0.3f) {
                tc = 0.3f;
            }

            // Only a target above the horizon and within twice the tolerance counts. Requiring cd
            // < distance keeps the nearest match when several merchants line up with the touch.
            if (t3 < tc && t2 > 0.0f && t2 < tc * 2.0f && cd < distance) {
                // Only one target of any kind may be selected at a time, so every earlier
                // selection loses its flag before the new one is set.
                if (selectedCreature != null) {
                    selectedCreature.setIsSelected(false);
                }
                if (selectedMerchant != null) {
                    selectedMerchant.setIsSelected(false);
                }
                if (selectedNonPlayingCharacter != null) {
                    selectedNonPlayingCharacter.setIsSelected(false);
                }
                if (selectedItem != null) {
                    selectedItem.setIsSelected(false);
                }
                merchant.setIsSelected(true);
                newSelect = true;
                selectedCreature = null;
                selectedMerchant = merchant;
                selectedNonPlayingCharacter = null;
                selectedItem = null;
                distance = cd;
            }
        }

        // The game state changes only when a merchant was actually chosen; a miss leaves the
        // current state alone.
        if (newSelect) {
            currentGameState = GAME_STATE_MERCHANT;
        }
        return newSelect;
    }

    public boolean selectNonPlayingCharacter(float x, float y) {
        boolean newSelect = false;
        float cd, distance = 40000.0f;
        float dx, dy;
        float t1, t2, t3;
        for (NonPlayingCharacter nonPlayingCharacter : nonPlayingCharacters) {
            if (!isNonPlayingCharacterInSelectRange(nonPlayingCharacter)) {
                continue;
            }

            if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), nonPlayingCharacter.getX(), nonPlayingCharacter.getY())) {
                continue;
            }

            if (!isDoorLineOfSight(player.getX(), player.getY(), nonPlayingCharacter.getX(), nonPlayingCharacter.getY())) {
                continue;
            }

            dx = nonPlayingCharacter.getMapX() - dungeonMap.getMapX(player.getX());
            dy = nonPlayingCharacter.getMapY() - dungeonMap.getMapY(player.getY());
            cd = (float) Math.sqrt(dx * dx + dy * dy); // Distance to the character

            // horizontal angle offset of the touch point
            t1 = x / 320.0f * 75.0f - 37.5f;
            // Same dot-product angle as for merchants; a character on the player's own cell gives
            // NaN and is skipped by the checks below.
            t3 = (float) Math.acos((dx / cd) * (float) Math.cos((-yrot - 90.0f + t1) * 0.0174532925f)
                    + (dy / cd) * (float) Math.sin((-yrot - 90.0f + t1) * 0.0174532925f));

            t2 = (lookupdown + (y / 352.0f * 45.0f - 22.5f)) * 0.0174532925f;

            float tc = (4.0f - cd / 7.0f) / 10.0f;
            if (tc < 0.1f) {
                tc = 0.1f;
            } else if (tc > 0.3f) {
                tc = 0.3f;
            }

            // Picks the nearest character inside the tolerance cone, the same rule as in
            // selectMerchant.
            if (t3 < tc && t2 > 0.0f && t2 < tc * 2.0f && cd < distance) {
                if (selectedCreature != null) {
                    selectedCreature.setIsSelected(false);
                }
                if (selectedMerchant != null) {
                    selectedMerchant.setIsSelected(false);
                }
                if (selectedNonPlayingCharacter != null) {
                    selectedNonPlayingCharacter.setIsSelected(false);
                }
                if (selectedItem != null) {
                    selectedItem.setIsSelected(false);
                }
                nonPlayingCharacter.setIsSelected(true);
                newSelect = true;
                selectedCreature = null;
                selectedMerchant = null;
                selectedNonPlayingCharacter = nonPlayingCharacter;
                selectedItem = null;
                distance = cd;
            }
        }

        if (newSelect) {
            currentGameState = GAME_STATE_NPC;
        }
        return newSelect;
    }

    public boolean selectItem(float x, float y) {
        boolean newSelect = false;
        // The starting distance bound is 4000 here against 40000 for merchants and characters; it
        // is only the upper limit for the nearest-match comparison.
        float cd, distance = 4000.0f;
        float dx, dy;
        float t1, t2, t3;
        // An explicit iterator is used because gold is removed from the list during the walk;
        // removing through the list itself would break the loop.
        for (Iterator<Item> iterator = items.iterator(); iterator.hasNext(); ) {
            Item item = iterator.next();
            if (!isItemInPickupRange(item)) {
                continue;
            }

            dx = item.getMapX() - dungeonMap.getMapX(player.getX());
            dy = item.getMapY() - dungeonMap.getMapY(player.getY());
            cd = (float) Math.sqrt(dx * dx + dy * dy); // Distance to the item

            // horizontal angle offset of the touch point
            t1 = x / 320.0f * 75.0f - 37.5f;
            t3 = (float) Math.acos((dx / cd) * (float) Math.cos((-yrot - 90.0f + t1) * 0.0174532925f)
                    + (dy / cd) * (float) Math.sin((-yrot - 90.0f + t1) * 0.0174532925f));

            // Items use a wider vertical mapping than people: y across 0..352 spans -27.5..37.5
            // degrees, since items sit on the floor.
            t2 = (lookupdown + (y / 352.0f * 65.0f - 27.5f)) * 0.0174532925f;

            // The item tolerance is capped at 0.2 instead of 0.3.
            float tc = (4.0f - cd / 7.0f) / 10.0f;
            if (tc < 0.1f) {
                tc = 0.1f;
            } else if (tc > 0.2f) {
                tc = 0.2f;
            }

            // There is no upper bound on t2 here, only that it exceeds tc, so any touch far enough
            // down the screen passes the vertical test.
            if (t3 < tc && t2 > tc && cd < distance) {
                if (selectedItem != null) {
                    selectedItem.setIsSelected(false);
                }
                if (selectedCreature != null) {
                    selectedCreature.setIsSelected(false);
                }
                if (selectedMerchant != null) {
                    selectedMerchant.setIsSelected(false);
                }
                if (selectedNonPlayingCharacter != null) {
                    selectedNonPlayingCharacter.setIsSelected(false);
                }
                // gold is picked up at once instead of being selected
                if (item.getItemType() == 25) {
                    selectedItem = null;
                    selectedCreature = null;
                    selectedMerchant = null;
                    selectedNonPlayingCharacter = null;
                    player.addGold(item.getStartDamage());
                    sounds.play(28, player.getX(), player.getY(), item.getX(), item.getY());
                    iterator.remove();
                } else {
                    item.setIsSelected(true);
                    newSelect = true;
                    selectedItem = item;
                    selectedCreature = null;
                    selectedMerchant = null;
                    selectedNonPlayingCharacter = null;
                    distance = cd;
                }
            }
        }

        // If only gold was collected, newSelect stays false and the state is not switched to
        // pickup.
        if (newSelect) {
            currentGameState = GAME_STATE_PICKUP;
        }
        return newSelect;
    }

    /**
     * Returns true when a door was touched and acted on, and false on a miss or when the touch is
     * refused. The first door inside the tolerance wins, not the nearest.
     */
    public boolean openDoor(float x, float y) {
        float cd;
        float dx, dy;
        float t1, t2, t3;
        for (Door door : doors) {
            if (!isDoorInOpenRange(door)) {
                continue;
            }

            dx = door.getMapX() - dungeonMap.getMapX(player.getX());
            dy = door.getMapY() - dungeonMap.getMapY(player.getY());
            cd = (float) Math.sqrt(dx * dx + dy * dy); // Distance to the door

            // horizontal angle offset of the touch point
            t1 = x / 320.0f * 75.0f - 37.5f;
            t3 = (float) Math.acos((dx / cd) * (float) Math.cos((-yrot - 90.0f + t1) * 0.0174532925f)
                    + (dy / cd) * (float) Math.sin((-yrot - 90.0f + t1) * 0.0174532925f));

            t2 = (lookupdown + (y / 352.0f * 45.0f - 22.5f)) * 0.0174532925f;

            // Doors get the widest tolerance cap, 0.4.
            float tc = (4.0f - cd / 7.0f) / 10.0f;
            if (tc < 0.1f) {
                tc = 0.1f;
            } else if (tc > 0.4f) {
                tc = 0.4f;
            }
            // The vertical window straddles the horizon with 0.05 rad of slack either side, since
            // doors stand at eye level.
            if (t3 < tc && t2 > -0.05f && t2 < tc / 2.0f + 0.05f) {
                // States 5 and 4 only post a message yet still return true, so the touch counts as
                // handled.
                if (door.getState() == 5) {
                    messages.addMessage(doorLocked, previousTime);
                } else if (door.getState() == 4) {
                    messages.addMessage(doorStuck, previousTime);
                } else if (door.getState() == 6) {
                    return false;
                } else if (door.getState() == 0 || door.getState() == 2) {
                    if (Action.isCreatureAt(creatures, door.getX(), door.getY())) {
                        messages.addMessage(doorBlocked, previousTime);
                        return false;
                    } else {
                        sounds.play(1, player.getX(), player.getY(), door.getX(), door.getY());
                        door.activate();
                    }
                } else {
                    sounds.play(1, player.getX(), player.getY(), door.getX(), door.getY());
                    door.activate();
                }

                return true;
            }
        }
        return false;
    }

    public void clearTargets() {
        if (selectedCreature != null) {
            selectedCreature.setIsSelected(false);
        }
        if (selectedItem != null) {
            selectedItem.setIsSelected(false);
        }
        if (selectedMerchant != null) {
            selectedMerchant.setIsSelected(false);
        }
        if (selectedNonPlayingCharacter != null) {
            selectedNonPlayingCharacter.setIsSelected(false);
        }
        selectedCreature = null;
        selectedMerchant = null;
        selectedItem = null;
        selectedNonPlayingCharacter = null;
    }

    /**
     * Steps outward along the facing direction up to off-hand range and selects the first creature
     * found; nothing changes if no creature is in range.
     */
    public void autoTargetLeft() {
        Direction direction = player.getFacingDirection();
        int x = player.getX() + direction.getFacingXOffset();
        int y = player.getY() + direction.getFacingYOffset();
        for (int z = 1; z <= player.getOffHandRange(); z++) {
            if (!Action.isCreatureAt(creatures, x, y)) {
                x += direction.getFacingXOffset();
                y += direction.getFacingYOffset();
                continue;
            }

            Creature creature = Action.getCreatureAt(creatures, 0, x, y);
            // When two creatures share a cell, the off-hand picks the one with the smaller
            // getLastMove() value.
            if (Action.getNumberCreaturesAt(creatures, x, y) == 2) {
                Creature possibleAlternativeTarget = Action.getCreatureAt(creatures, 1, x, y);
                if (possibleAlternativeTarget.getLastMove() < creature.getLastMove()) {
                    creature = possibleAlternativeTarget;
                }
            }

            if (selectedCreature != null) {
                selectedCreature.setIsSelected(false);
            }
            if (selectedItem != null) {
                selectedItem.setIsSelected(false);
            }
            if (selectedMerchant != null) {
                selectedMerchant.setIsSelected(false);
            }
            if (selectedNonPlayingCharacter != null) {
                selectedNonPlayingCharacter.setIsSelected(false);
            }
            creature.setIsSelected(true);
            selectedCreature = creature;
            selectedMerchant = null;
            selectedItem = null;
            selectedNonPlayingCharacter = null;

            break;
        }
    }

    /**
     * Same scan as autoTargetLeft but with main-hand range, and always taking creature index 0 on
     * a shared cell.
     */
    public void autoTargetRight() {
        Direction direction = player.getFacingDirection();
        int x = player.getX() + direction.getFacingXOffset();
        int y = player.getY() + direction.getFacingYOffset();
        for (int z = 1; z <= player.getMainHandRange(); z++) {
            if (!Action.isCreatureAt(creatures, x, y)) {
                x += direction.getFacingXOffset();
                y += direction.getFacingYOffset();
                continue;
            }

            Creature creature = Action.getCreatureAt(creatures, 0, x, y);

            if (selectedCreature != null) {
                selectedCreature.setIsSelected(false);
            }
            if (selectedItem != null) {
                selectedItem.setIsSelected(false);
            }
            if (selectedMerchant != null) {
                selectedMerchant.setIsSelected(false);
            }
            if (selectedNonPlayingCharacter != null) {
                selectedNonPlayingCharacter.setIsSelected(false);
            }
            creature.setIsSelected(true);
            selectedCreature = creature;
            selectedMerchant = null;
            selectedItem = null;
            selectedNonPlayingCharacter = null;

            break;
        }
    }

    /**
     * Same scan using the range of the given slot.
     */
    public void autoTargetSlot(int slotId) {
        Direction direction = player.getFacingDirection();
        int x = player.getX() + direction.getFacingXOffset();
        int y = player.getY() + direction.getFacingYOffset();
        for (int z = 1; z <= player.getSlotRange(slotId); z++) {
            if (!Action.isCreatureAt(creatures, x, y)) {
                x += direction.getFacingXOffset();
                y += direction.getFacingYOffset();
                continue;
            }

            Creature creature = Action.getCreatureAt(creatures, 0, x, y);

            if (selectedCreature != null) {
                selectedCreature.setIsSelected(false);
            }
            if (selectedItem != null) {
                selectedItem.setIsSelected(false);
            }
            if (selectedMerchant != null) {
                selectedMerchant.setIsSelected(false);
            }
            if (selectedNonPlayingCharacter != null) {
                selectedNonPlayingCharacter.setIsSelected(false);
            }
            creature.setIsSelected(true);
            selectedCreature = creature;
            selectedMerchant = null;
            selectedItem = null;
            selectedNonPlayingCharacter = null;

            break;
        }
    }

    /**
     * Ignores the press unless the off-hand attack is ready at previousTime and the player is not
     * stunned, paralyzed or possessed.
     */
    public void onLeftAttackButton() {
        if (!player.canPerformOffHandAttack(previousTime)) {
            return;
        }
            // don't attack while stunned, paralyzed or possessed
            if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
                return;
            }

            // check if we should auto-target
            if (selectedCreature == null || !isInView(selectedCreature)) {
                autoTargetLeft();
            }

            if (selectedCreature == null) {
                return;
            }

            // make sure we aim at someone in line of sight
            if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()) || !isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
                autoTargetLeft();
                if (selectedCreature == null) {
                    return;
                }

                if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()) || !isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
                    return;
                }
            }

            int damage = Action.playerOffHandAttack(player, selectedCreature);
            // Zero damage counts as a miss: no damage, no timestamps, no sound.
            if (damage == 0) {
                return;
            }

            selectedCreature.damage(damage);
            selectedCreature.setLastDamage(previousTime);
            // The off-hand cooldown is only stamped after a hit, so a miss can be retried at once.
            player.setLastOffHandAttack(previousTime);

            // play sound and hit effect
            Item weapon;
            // Equipment slot 4 is used as the off-hand weapon; no weapon plays the bash effect.
            weapon = player.getEquipment(4);
            if (weapon == null) {
                sounds.play(8, 0.8f);
                particleHit.StartBash();
            } else if (weapon.isShield() || weapon.isStaff()) {
                // Shields and staves have a 5 percent chance (nextInt(100) < 5) to stun on a hit.
                if (rand.nextInt(100) < 5) {
                    selectedCreature.stun(previousTime);
                }
                sounds.play(8, 0.8f);
                particleHit.StartBash();
            } else if (weapon.isAxe() || weapon.isSword()) {
                sounds.play(12, 0.8f);
                particleHit.StartSlashOffHand();
            } else if (weapon.isBow()) {
                sounds.play(17, 0.8f);
                // For bows, skill 10 sets the splash onto a second creature sharing the target's
                // cell: level 4 deals full damage, level 3 two thirds, level 2 one third, rounded.
                // For example damage 10 gives 7 at level 3 and 3 at level 2.
                int eSkill = player.getSkillLevel(10);
                if (eSkill == 4) {
                    if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
                        Creature hitCreature = Action.getOtherCreatureAt(creatures, selectedCreature);
                        hitCreature.damage(damage);
                        hitCreature.setLastDamage(previousTime);
                    }
                    particleHit.StartShootQuad();
                } else if (eSkill == 3) {
                    if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
                        Creature hitCreature = Action.getOtherCreatureAt(creatures, selectedCreature);
                        hitCreature.damage((damage * 2 + 1) / 3);
                        hitCreature.setLastDamage(previousTime);
                    }
                    particleHit.StartShootQuad();
                } else if (eSkill == 2) {
                    if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
                        Creature hitCreature = Action.getOtherCreatureAt(creatures, selectedCreature);
                        hitCreature.damage((damage + 1) / 3);
                        hitCreature.setLastDamage(previousTime);
                    }
                    particleHit.StartShootTriple();
                } else if (eSkill == 1) {
                    particleHit.StartShootDouble();
                } else {
                    particleHit.StartShoot();
                }
            }
        }
}
