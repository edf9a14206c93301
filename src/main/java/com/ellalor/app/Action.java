/*
 * Static helpers for a grid dungeon. Some measure Manhattan distance and line of sight so a
 * creature can locate the player. Others do linear lookups for living creatures, traps, doors,
 * merchants and non-player characters at a cell, test whether one of them sits on the tile
 * directly ahead in a facing direction, and compute damage for player and creature attacks.
 * creatureAttack picks a weighted random attack from the species table, applies it by target kind,
 * and may leave a spawned creature in the shared static fields below. Lookups that find nothing
 * return a freshly constructed default object rather than null.
 */
package com.ellalor.app;

import java.util.List;
import java.util.Random;

public class Action {
  /**
   * Set to true by creatureAttack when a spawning attack creates a creature; nothing in this class
   * sets it back to false.
   */
  public static boolean isCreatedCreature = false;
  /**
   * Holds the most recently spawned creature; each later spawn overwrites it.
   */
  public static Creature createdCreature = null;

  /**
   * Ignores walls and invisibility and uses only Manhattan distance against the sense range.
   * Example: creature at (2,2), player at (4,3), distance 2+1=3, so with sense 3 a direction is
   * returned and with sense 2 NONE.
   */
  public static Direction sensePlayerDirection(Creature creature, Player player) {
    if (Math.abs(player.getX() - creature.getX()) + Math.abs(player.getY() - creature.getY()) <= creature.getSense()) {
      return Direction.getBasicDirectionBetweenPoints(creature.getX(), creature.getY(), player.getX(), player.getY());
    } else {
      return Direction.NONE;
    }
  }

  /**
   * Needs three conditions at once: distance within sight range, a player who is not invisible,
   * and a clear line of sight on the map; failing any of them gives NONE.
   */
  public static Direction seePlayerDirection(DungeonMap map, Creature creature, Player player) {
    if (Math.abs(player.getX() - creature.getX()) + Math.abs(player.getY() - creature.getY()) <= creature.getSight() && !player.isInvisible()) {
      if (map.isLineOfSight(creature.getX(), creature.getY(), player.getX(), player.getY())) {
        return Direction.getBasicDirectionBetweenPoints(creature.getX(), creature.getY(), player.getX(), player.getY());
      } else {
        return Direction.NONE;
      }
    } else {
      return Direction.NONE;
    }
  }

  /**
   * Sight is tried first and sensing second, so an invisible player or one behind a wall is still
   * found when within sense range; NONE only when both fail.
   */
  public static Direction getSensoryPlayerDirection(DungeonMap map, Creature creature, Player player) {
    Direction direction = seePlayerDirection(map, creature, player);
    if (direction != Direction.NONE) {
      return direction;
    }
    direction = sensePlayerDirection(creature, player);
    if (direction != Direction.NONE) {
      return direction;
    }
    return Direction.NONE;
  }

  /**
   * Adjacent means Manhattan distance exactly 1, so diagonal neighbours at distance 2 never count;
   * line of sight must also hold between the two tiles.
   */
  public static boolean isNextToPlayer(DungeonMap map, Creature creature, Player player) {
    return Math.abs(player.getX() - creature.getX()) + Math.abs(player.getY() - creature.getY()) == 1
        && map.isLineOfSight(creature.getX(), creature.getY(), player.getX(), player.getY());
  }

  public static boolean isNextToPlayer(DungeonMap map, Merchant merchant, Player player) {
    return Math.abs(player.getX() - merchant.getX()) + Math.abs(player.getY() - merchant.getY()) == 1
        && map.isLineOfSight(merchant.getX(), merchant.getY(), player.getX(), player.getY());
  }

  public static boolean isNextToPlayer(DungeonMap map, NonPlayingCharacter npc, Player player) {
    return Math.abs(player.getX() - npc.getX()) + Math.abs(player.getY() - npc.getY()) == 1
        && map.isLineOfSight(npc.getX(), npc.getY(), player.getX(), player.getY());
  }

  // Has the potential to be a slow function in big dungeons
  public static int getNumberCreaturesAt(List<Creature> creatures, int x, int y) {
    // Dead creatures sharing the cell are not counted; creatureAttack relies on this count to
    // limit spawning on a crowded tile.
    int total = 0;
    for (Creature creature : creatures) {
      if (creature.isDead() == false && creature.getX() == x && creature.getY() == y) {
        total++;
      }
    }
    return total;
  }

  // Has the potential to be a slow function in big dungeons
  public static boolean isCreatureAt(List<Creature> creatures, int x, int y) {
    // Uses the same living-only filter as the count above but stops at the first match.
    for (Creature creature : creatures) {
      if (creature.isDead() == false && creature.getX() == x && creature.getY() == y) {
        return true;
      }
    }
    return false;
  }

  // Has the potential to be a slow function in big dungeons
  public static boolean isTrapAt(List<Trap> traps, int x, int y) {
    // Matches triggered and untriggered traps alike; isActiveTrapAt below is the variant that
    // skips triggered ones.
    for (Trap trap : traps) {
      if (trap.getX() == x && trap.getY() == y) {
        return true;
      }
    }
    return false;
  }

  public static boolean isActiveTrapAt(List<Trap> traps, int x, int y) {
    for (Trap trap : traps) {
      if (trap.getX() == x && trap.getY() == y && !trap.isTriggered()) {
        return true;
      }
    }
    return false;
  }

  public static boolean isMerchantAt(List<Merchant> merchants, int x, int y) {
    // Merchants, non-player characters and doors have no dead state here, so any one on the cell
    // matches.
    for (Merchant merchant : merchants) {
      if (merchant.getX() == x && merchant.getY() == y) {
        return true;
      }
    }
    return false;
  }

  public static boolean isNonPlayingCharacterAt(List<NonPlayingCharacter> npcs, int x, int y) {
    for (NonPlayingCharacter npc : npcs) {
      if (npc.getX() == x && npc.getY() == y) {
        return true;
      }
    }
    return false;
  }

  public static boolean isDoorAt(List<Door> doors, int x, int y) {
    for (Door door : doors) {
      if (door.getX() == x && door.getY() == y) {
        return true;
      }
    }
    return false;
  }

  /**
   * location is a zero-based index among living creatures on the cell: with two there, 0 returns
   * the first and 1 the second, and a negative value acts like 0. Too large an index yields a new
   * default Creature, not null.
   */
  public static Creature getCreatureAt(List<Creature> creatures, int location, int x, int y) {
    for (Creature creature : creatures) {
      if (creature.isDead() == false && creature.getX() == x && creature.getY() == y) {
        if (location <= 0) {
          return creature;
        }
        location--;
      }
    }
    return new Creature();
  }

  /**
   * Finds a living creature on the same cell as givenCreature whose ID differs, so the given
   * creature never matches itself; a new default Creature comes back when none is found.
   */
  public static Creature getOtherCreatureAt(List<Creature> creatures, Creature givenCreature) {
    for (Creature creature : creatures) {
      if (creature.isDead() == false && creature.getX() == givenCreature.getX() && creature.getY() == givenCreature.getY() && creature.getID() != givenCreature.getID()) {
        return creature;
      }
    }
    return new Creature();
  }

  /**
   * Returns the first trap on the cell whatever its triggered state, or a new default Trap when
   * none is there.
   */
  public static Trap getTrapAt(List<Trap> traps, int x, int y) {
    for (Trap trap : traps) {
      if (trap.getX() == x && trap.getY() == y) {
        return trap;
      }
    }
    return new Trap();
  }

  /**
   * Returns the first door on the cell in any state, or a new default Door when none is there.
   */
  public static Door getDoorAt(List<Door> doors, int x, int y) {
    for (Door door : doors) {
      if (door.getX() == x && door.getY() == y) {
        return door;
      }
    }
    return new Door();
  }

  public static boolean isCreatureBlocking(Player player, Creature creature, Direction facing) {
    // Steps one tile from the player; only the four cardinal directions move the point, so any
    // other facing leaves it on the player's own tile. NORTH lowers Y and SOUTH raises it.
    int blockingX = player.getX(), blockingY = player.getY();
    switch (facing) {
      case NORTH:
        blockingY--;
        break;
      case SOUTH:
        blockingY++;
        break;
      case EAST:
        blockingX++;
        break;
      case WEST:
        blockingX--;
        break;
    }
    // True only for a living creature standing exactly on the stepped tile.
    if (!(creature.isDead() == false && blockingX == creature.getX() && blockingY == creature.getY())) {
      return false;
    }
    return true;
  }

  public static boolean isMerchantBlocking(Player player, Merchant merchant, Direction facing) {
    int blockingX = player.getX(), blockingY = player.getY();
    switch (facing) {
      case NORTH:
        blockingY--;
        break;
      case SOUTH:
        blockingY++;
        break;
      case EAST:
        blockingX++;
        break;
      case WEST:
        blockingX--;
        break;
    }
    // Merchants block whenever they occupy the tile ahead, with no death check.
    if (!(blockingX == merchant.getX() && blockingY == merchant.getY())) {
      return false;
    }
    return true;
  }

  public static boolean isNonPlayingCharacterBlocking(Player player, NonPlayingCharacter npc, Direction facing) {
    int blockingX = player.getX(), blockingY = player.getY();
    switch (facing) {
      case NORTH:
        blockingY--;
        break;
      case SOUTH:
        blockingY++;
        break;
      case EAST:
        blockingX++;
        break;
      case WEST:
        blockingX--;
        break;
    }
    if (!(blockingX == npc.getX() && blockingY == npc.getY())) {
      return false;
    }
    return true;
  }

  public static boolean isPlayerBlocking(Creature creature, Player player, Direction facing) {
    // Steps from the creature's tile toward the player, with the same cardinal-only movement as
    // the player-side checks.
    int blockingX = creature.getX(), blockingY = creature.getY();
    switch (facing) {
      case NORTH:
        blockingY--;
        break;
      case SOUTH:
        blockingY++;
        break;
      case EAST:
        blockingX++;
        break;
      case WEST:
        blockingX--;
        break;
    }
    if (!(player.getX() == blockingX && player.getY() == blockingY)) {
      return false;
    }
    return true;
  }

  public static boolean isDoorBlocking(Creature creature, Door door, Direction facing) {
    // Opened or broken doors never block, so the position test is skipped for them.
    if (door.getState() == Door.DOOR_STATE_OPENED || door.getState() == Door.DOOR_STATE_BROKE) {
      return false;
    }
    int blockingX = creature.getX(), blockingY = creature.getY();
    switch (facing) {
      case NORTH:
        blockingY--;
        break;
      case SOUTH:
        blockingY++;
        break;
      case EAST:
        blockingX++;
        break;
      case WEST:
        blockingX--;
        break;
      // Unlike the player version, creatures also test the four diagonals, each changing both
      // coordinates: NORTHEAST from (5,5) checks (6,4).
      case NORTHWEST:
        blockingY--;
        blockingX--;
        break;
      case NORTHEAST:
        blockingY--;
        blockingX++;
        break;
      case SOUTHWEST:
        blockingY++;
        blockingX--;
        break;
      case SOUTHEAST:
        blockingY++;
        blockingX++;
        break;
    }
    if ((door.getX() == blockingX && door.getY() == blockingY) == false) {
      return false;
    }
    return true;
  }

  public static boolean isDoorBlocking(Player player, Door door, Direction facing) {
    if (door.getState() == Door.DOOR_STATE_OPENED || door.getState() == Door.DOOR_STATE_BROKE) {
      return false;
    }
    int blockingX = player.getX(), blockingY = player.getY();
    // Only cardinal facings step here; a diagonal facing compares the door against the player's
    // own tile.
    switch (facing) {
      case NORTH:
        blockingY--;
        break;
      case SOUTH:
        blockingY++;
        break;
      case EAST:
        blockingX++;
        break;
      case WEST:
        blockingX--;
        break;
    }
    if ((door.getX() == blockingX && door.getY() == blockingY) == false) {
      return false;
    }
    // Check if door position is still large enough to block
    if (!(door.getDoorOffset() < 2.0f) || !(door.getDoorOffset() > -2.0f)) {
      return false;
    }
    return true;
  }

  // Calculates the damage of a main hand attack.
  public static int playerMainHandAttack(Player player, Creature creature) {
    // Returns 0 when the target is beyond main-hand reach by Manhattan distance; any in-range hit
    // deals at least 1, so 0 alone means out of reach.
    int mainHandRange = player.getMainHandRange();
    if (Math.abs(player.getX() - creature.getX()) + Math.abs(player.getY() - creature.getY()) > mainHandRange) {
      return 0;
    }
    // Calculate damage
    int baseDamage = player.getMainHandAttackDamage(), baseArmor = creature.getArmor();
    // The minimum is a fifth of base damage, plus bow skill adding 5% of base per level rounded to
    // nearest. Example: base 20, armor 30, bow level 2: 4 + (200+50)/100 = 6; 20-30 = -10 is
    // raised to 1, then to 6.
    int minimumDamage = baseDamage / 5;
    if (player.isMainHandBow() && player.getSkillLevel(Player.SKILL_BOW) > 0) {
      minimumDamage += (player.getSkillLevel(Player.SKILL_BOW) * 5 * baseDamage + 50) / 100;
    }
    // The result is the largest of base minus armor, 1, and the minimum computed above.
    int calculatedDamage = baseDamage - baseArmor;
    if (calculatedDamage < 1) {
      calculatedDamage = 1;
    }
    if (minimumDamage > calculatedDamage) {
      calculatedDamage = minimumDamage;
    }
    return calculatedDamage;
  }

  // Calculates the damage of an off hand attack.
  public static int playerOffHandAttack(Player player, Creature creature) {
    // Same formula as the main hand but without any bow bonus: the largest of base minus armor, 1,
    // and a fifth of base.
    int offHandRange = player.getOffHandRange();
    if (Math.abs(player.getX() - creature.getX()) + Math.abs(player.getY() - creature.getY()) > offHandRange) {
      return 0;
    }
    // Calculate damage
    int baseDamage = player.getOffHandAttackDamage(), baseArmor = creature.getArmor();
    int minimumDamage = baseDamage / 5;
    int calculatedDamage = baseDamage - baseArmor;
    if (calculatedDamage < 1) {
      calculatedDamage = 1;
    }
    if (minimumDamage > calculatedDamage) {
      calculatedDamage = minimumDamage;
    }
    return calculatedDamage;
  }

  /**
   * Returns -1 when there is no line of sight or the chosen attack cannot reach; otherwise returns
   * the chosen attack's type code after applying its effects to the player, the creature, messages
   * and the static spawn fields.
   */
  public static int creatureAttack(Creature creature, Player player, List<Creature> creatures, List<Door> doors, Messages messages,
      DungeonMap map, long gameTime, boolean playSounds) {
    if (!map.isLineOfSight(creature.getX(), creature.getY(), player.getX(), player.getY())) {
      return -1;
    }
    // Find attack
    CreatureInfo creatureInfo = Creature.creatureTable[creature.getSpecies()];
    Random random = StaticRandom.getRandom();
    // Roulette selection: each attack's percent adds to a running total compared against a float
    // in [0,1). Example: percents 0.6 and 0.4 with rand 0.7 skip the first (0.7 is not below 0.6)
    // and pick the second at 1.0.
    float rand = random.nextFloat(), runningTotal = 0.0f;
    CreatureAttack attackChosen = null;
    for (int i = 0; i < creatureInfo.attacks.length; i++) {
      runningTotal += creatureInfo.attacks[i].percent;
      if (rand < runningTotal) {
        attackChosen = creatureInfo.attacks[i];
        break;
      }
    }
    // When the percents sum below rand (say 0.9 total, rand 0.95) the last attack is used; the
    // species must list at least one attack for this index to be valid.
    if (attackChosen == null) {
      attackChosen = creatureInfo.attacks[creatureInfo.attacks.length - 1];
    }
    // Check range
    int distance = Math.abs(player.getX() - creature.getX()) + Math.abs(player.getY() - creature.getY());
    // Reach is either the attack range or its area of effect. Because the roll happens first, an
    // out-of-reach pick returns -1 even if another attack could have reached.
    if (distance > attackChosen.range && distance > attackChosen.areaOfEffect) {
      return -1;
    }
    // Gather info
    int creatureX = creature.getX(), creatureY = creature.getY();
    // The direction from player to creature is subtracted from the player's facing angle, giving
    // where the hit lands relative to the player's view; the switches below map this to front,
    // back, left or right damage timestamps.
    Direction playerFacing = Direction.getBasicDirectionBetweenPoints(player.getX(), player.getY(), creature.getX(), creature.getY());
    Direction hitRegion = Direction
        .getBasicDirectionFromAngle(player.getFacingDirection().getAngle() - playerFacing.getAngle());
    // Animate
    if (attackChosen.isMagic()) {
      creature.animator.setAnimation(3);
    } else {
      creature.animator.setAnimation(2);
    }
    // Attack place
    if (attackChosen.target == CreatureAttack.TARGET_PLAYER) {
      int damage = 0;
      // nextInt excludes its bound, so damage falls in [start, end-1]: start 4, end 8 gives 4 to
      // 7. When end does not exceed start, start is used if positive, else 0.
      if (attackChosen.endDamage > attackChosen.startDamage) {
        damage = attackChosen.startDamage + random.nextInt(attackChosen.endDamage - attackChosen.startDamage);
      } else if (attackChosen.startDamage > 0) {
        damage = attackChosen.startDamage;
      }
      // Armor scale skill reduces magic damage
      if (attackChosen.isMagic() && player.isArmorScale() && player.getSkillLevel(Player.SKILL_SCALE) > 0) {
        damage -= (damage * 10 * player.getSkillLevel(Player.SKILL_SCALE) + 50) / 100;
      }
      // Apply armor and get modified damage
      int minimumDamage = damage / 5, modifiedDamage = attackChosen.isMagic() ? damage - player.getMagicResistance() : damage - player.getArmor();
      if (minimumDamage > modifiedDamage) {
        modifiedDamage = minimumDamage;
      }
      // Apply this skill
      if (player.getSkillLevel(Player.SKILL_FROZEN_ARMOR) > 0 && player.isSkillActive(Player.SKILL_FROZEN_ARMOR)) {
        // Frozen armor cuts another 10% per level, and melee attacks (range 1) get a 2^level
        // percent chance to freeze the attacker: level 3 freezes when nextInt(100) is below 8.
        int freezeDuration = player.getSkillLevel(Player.SKILL_FROZEN_ARMOR);
        modifiedDamage -= (modifiedDamage * 10 * freezeDuration + 50) / 100;
        if (attackChosen.range == 1) {
          int creatureChanceFreeze = (int) Math.pow(2, player.getSkillLevel(Player.SKILL_FROZEN_ARMOR));
          if (random.nextInt(100) < creatureChanceFreeze) {
            // Freeze the creature
            creature.freeze(gameTime);
          }
        }
      }
      // Apply absorb and damage
      if (modifiedDamage > 0 && attackChosen.type != CreatureAttack.ATTACK_CAST_MANA_DRAIN) {
        if (attackChosen.isMagic()) {
          modifiedDamage -= player.getMagicAbsorb() * modifiedDamage / 100;
        } else {
          modifiedDamage -= player.getPhysicalAbsorb() * modifiedDamage / 100;
        }
        // Invulnerability skips hitpoint loss only; the damage direction timestamps are still set.
        if (!player.isInvulnerable()) {
          player.damage(modifiedDamage);
        }
        // Set damage direction.
        switch (hitRegion) {
          case NORTH:
            player.setLastDamageFront(gameTime);
            break;
          case SOUTH:
            player.setLastDamageBack(gameTime);
            break;
          case EAST:
            player.setLastDamageLeft(gameTime);
            player.setLastDamageFront(gameTime);
            break;
          case WEST:
            player.setLastDamageRight(gameTime);
            break;
          default:
            player.setLastDamageFront(gameTime);
            break;
        }
      } else if (modifiedDamage > 0 && attackChosen.type == CreatureAttack.ATTACK_CAST_MANA_DRAIN) {
        player.expendMana(modifiedDamage);
        // Set damage direction.
        switch (hitRegion) {
          case NORTH:
            player.setLastDamageFront(gameTime);
            break;
          case SOUTH:
            player.setLastDamageBack(gameTime);
            break;
          case EAST:
            player.setLastDamageLeft(gameTime);
            player.setLastDamageFront(gameTime);
            break;
          case WEST:
            player.setLastDamageRight(gameTime);
            break;
          default:
            player.setLastDamageFront(gameTime);
            break;
        }
      }
      // Display message
      String displayName = creature.getName();
      if (player.isBlind()) {
        displayName = StaticStrings.creatureUnknown;
      }
      if (playSounds) {
        // The attack text is stamped 1500 before gameTime and added only when playSounds is set;
        // the status, steal and knockback messages are added regardless.
        messages.addMessage(displayName + " " + attackChosen.getAttackText(), gameTime - 1500);
      }
      // Afflictions are applied whenever the attack carries any, even if damage came to 0 or the
      // player is invulnerable.
      if (attackChosen.blinds || attackChosen.infects || attackChosen.paralyzes || attackChosen.possesses || attackChosen.slows
          || attackChosen.stuns || attackChosen.dotTicks > 0) {
        // Display message
        if (attackChosen.blinds) {
          messages.addMessage(StaticStrings.statusBlinded, gameTime);
        }
        if (attackChosen.infects) {
          messages.addMessage(StaticStrings.statusDiseased, gameTime);
        }
        if (attackChosen.paralyzes) {
          messages.addMessage(StaticStrings.statusParalyzed, gameTime);
        }
        if (attackChosen.possesses) {
          messages.addMessage(StaticStrings.statusPossessed, gameTime);
        }
        if (attackChosen.slows) {
          messages.addMessage(StaticStrings.statusSlowed, gameTime);
        }
        if (attackChosen.stuns) {
          messages.addMessage(StaticStrings.statusStunned, gameTime);
        }
        // Apply afflictions
        player.addAffliction(gameTime, attackChosen.dotTicks, attackChosen.dotDamage, attackChosen.dotFrequency, attackChosen.slows,
            attackChosen.stuns, attackChosen.paralyzes, attackChosen.infects, attackChosen.blinds, attackChosen.possesses);
      }
      if (attackChosen.steals && !creature.isInventoryFull()) {
        // One of 40 slot indices is tried at random; an empty slot means nothing is stolen and
        // there is no retry.
        int playerItemPosition = random.nextInt(40);
        if (player.isInventoryItem(playerItemPosition)) {
          messages.addMessage("Your inventory seems lighter", gameTime);
          creature.addInventoryItem(player.removeInventoryItem(playerItemPosition));
        }
      }
      if (attackChosen.pushback > 0) {
        messages.addMessage(creature.getName() + " knocks you back", gameTime);
        // Pushback points from the creature's tile recorded before the attack toward the player.
        player.setPushBack(Direction.getBasicDirectionBetweenPoints(creatureX, creatureY, player.getX(), player.getY()));
      }
      if (attackChosen.drainHealthPercent > 0) {
        // Negative damage heals the attacker by a fraction of modifiedDamage: 10 damage with 0.5
        // drain heals 5, computed even when the player was invulnerable.
        creature.damage(-(int) (modifiedDamage * attackChosen.drainHealthPercent));
      }
    } else if (attackChosen.target == CreatureAttack.TARGET_NONE) {
      // This target path repeats the damage pipeline but without frozen armor, without mana-drain
      // handling and without health drain, and it is the only path that can spawn a creature.
      int damage = 0;
      if (attackChosen.endDamage > attackChosen.startDamage) {
        damage = attackChosen.startDamage + random.nextInt(attackChosen.endDamage - attackChosen.startDamage);
      } else if (attackChosen.startDamage > 0) {
        damage = attackChosen.startDamage;
      }
      // Armor scale skill reduces magic damage
      if (attackChosen.isMagic() && player.isArmorScale() && player.getSkillLevel(Player.SKILL_SCALE) > 0) {
        damage -= (damage * 10 * player.getSkillLevel(Player.SKILL_SCALE) + 50) / 100;
      }
      // Apply armor and get modified damage
      int minimumDamage = damage / 5, modifiedDamage = attackChosen.isMagic() ? damage - player.getMagicResistance() : damage - player.getArmor();
      if (minimumDamage > modifiedDamage) {
        modifiedDamage = minimumDamage;
      }
      if (modifiedDamage > 0) {
        if (attackChosen.isMagic()) {
          modifiedDamage -= player.getMagicAbsorb() * modifiedDamage / 100;
        } else {
          modifiedDamage -= player.getPhysicalAbsorb() * modifiedDamage / 100;
        }
        if (!player.isInvulnerable()) {
          player.damage(modifiedDamage);
        }
        // Set damage direction.
        switch (hitRegion) {
          case NORTH:
            player.setLastDamageFront(gameTime);
            break;
          case SOUTH:
            player.setLastDamageBack(gameTime);
            break;
          case EAST:
            player.setLastDamageLeft(gameTime);
            player.setLastDamageFront(gameTime);
            break;
          case WEST:
            player.setLastDamageRight(gameTime);
            break;
          default:
            player.setLastDamageFront(gameTime);
            break;
        }
      }
      // Spawning needs fewer than two living creatures on the spawner's tile; the spawner shifts
      // one way in map coordinates and the spawn is placed the opposite way, both keeping the same
      // grid cell.
      if (attackChosen.spawnsCreature && Action.getNumberCreaturesAt(creatures, creatureX, creatureY) < 2) {
        creature.setState(Creature.STATE_MOVE);
        creature.moveTo(map.getMapX(creatureX) - 1.3f, map.getMapY(creatureY) - 1.5f);
        createdCreature = Creature.createCreature(attackChosen.spawnCreature, attackChosen.spawnLevel);
        createdCreature.setPosition(creatureX, creatureY);
        createdCreature.setMapPosition(map.getMapX(creatureX) + 1.5f, map.getMapY(creatureY) + 1.3f);
        isCreatedCreature = true;
      }
      // Display message
      String displayName = creature.getName();
      if (player.isBlind()) {
        displayName = StaticStrings.creatureUnknown;
      }
      if (playSounds) {
        messages.addMessage(displayName + " " + attackChosen.getAttackText(), gameTime - 1500);
      }
      if (attackChosen.blinds || attackChosen.infects || attackChosen.paralyzes || attackChosen.possesses || attackChosen.slows
          || attackChosen.stuns || attackChosen.dotTicks > 0) {
        // Display message
        if (attackChosen.blinds) {
          messages.addMessage(StaticStrings.statusBlinded, gameTime);
        }
        if (attackChosen.infects) {
          messages.addMessage(StaticStrings.statusDiseased, gameTime);
        }
        if (attackChosen.paralyzes) {
          messages.addMessage(StaticStrings.statusParalyzed, gameTime);
        }
        if (attackChosen.possesses) {
          messages.addMessage(StaticStrings.statusPossessed, gameTime);
        }
        if (attackChosen.slows) {
          messages.addMessage(StaticStrings.statusSlowed, gameTime);
        }
        if (attackChosen.stuns) {
          messages.addMessage(StaticStrings.statusStunned, gameTime);
        }
        // Apply afflictions
        player.addAffliction(gameTime, attackChosen.dotTicks, attackChosen.dotDamage, attackChosen.dotFrequency, attackChosen.slows,
            attackChosen.stuns, attackChosen.paralyzes, attackChosen.infects, attackChosen.blinds, attackChosen.possesses);
      }
      if (attackChosen.steals && !creature.isInventoryFull()) {
        int playerItemPosition = random.nextInt(40);
        if (player.isInventoryItem(playerItemPosition)) {
          messages.addMessage("Your inventory seems lighter", gameTime);
          creature.addInventoryItem(player.removeInventoryItem(playerItemPosition));
        }
      }
      if (attackChosen.pushback > 0) {
        player.setPushBack(Direction.getBasicDirectionBetweenPoints(creatureX, creatureY, player.getX(), player.getY()));
      }
    } else if (attackChosen.target == CreatureAttack.TARGET_SELF) {
      // Display message
      String displayName = creature.getName();
      if (player.isBlind()) {
        // Self- and creature-targeted attacks use a literal placeholder name for a blind player
        // instead of the shared unknown-creature string.
        displayName = "?????";
      }
      if (playSounds) {
        messages.addMessage(displayName + " " + attackChosen.getAttackText(), gameTime - 1500);
      }
      if (attackChosen.type == CreatureAttack.ATTACK_EAT_DEAD) {
        // The attacker heals once per dead creature within distance 1, including its own tile, so
        // two corpses heal twice; endDamage must exceed startDamage or nextInt rejects its bound.
        for (Creature checkCreature : creatures) {
          if (checkCreature.isDead()) {
            if (Math.abs(checkCreature.getX() - creature.getX())
                + Math.abs(checkCreature.getY() - creature.getY()) < 2) {
              creature.damage(-(random.nextInt(attackChosen.endDamage - attackChosen.startDamage) + attackChosen.startDamage));
            }
          }
        }
      }
    } else if (attackChosen.target == CreatureAttack.TARGET_CREATURE) {
      // Display message
      String displayName = creature.getName();
      if (player.isBlind()) {
        displayName = "?????";
      }
      if (playSounds) {
        messages.addMessage(displayName + " " + attackChosen.getAttackText(), gameTime - 1500);
      }
      if (attackChosen.type == CreatureAttack.ATTACK_POSSESS_CREATURE) {
        // For each living creature within distance 1, the attacker deals itself damage equal to
        // its current hitpoints, enters the dying state and powers that creature up; the loop does
        // not stop at the first match.
        for (Creature checkCreature : creatures) {
          if (!checkCreature.isDead()) {
            if (Math.abs(checkCreature.getX() - creature.getX())
                + Math.abs(checkCreature.getY() - creature.getY()) < 2) {
              creature.damage(creature.getHitpoints());
              creature.setState(Creature.STATE_DYING);
              creature.setDeathTime(gameTime);
              checkCreature.powerUp();
            }
          }
        }
      }
    }
    // Reached by every attack that passed the range check, so the timestamps are set even for
    // self- or creature-targeted attacks that never touched the player.
    player.setLastDamage(gameTime);
    creature.setLastAttack(gameTime);
    return attackChosen.type;
  }

}
