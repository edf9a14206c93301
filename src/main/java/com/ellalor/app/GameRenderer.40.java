package com.ellalor.app;

import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.List;

/**
 * Renderer for the game. It takes care of all the drawing within the game.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
    private ParticleAttacked particleAttacked = new ParticleAttacked();

    DungeonSounds sounds;
    private DungeonMap dungeonMap;
    private Player player;

    private Messages messages = new Messages();

    private List<Creature> creatures = new ArrayList<>();
    private List<Merchant> merchants = new ArrayList<>();
    private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<>();
    private List<Door> doors = new ArrayList<>();

    private float dxpos;
    private float dzpos;

    private long previousTime;

    private boolean isVerbose;

    /**
     * Maps an attack type code to a particle effect and an RGB tint. Codes with no branch,
     * including the gaps marked below and anything outside 0 to 74, leave the current particle
     * state unchanged.
     */
    public void visualizeCreatureAttack(int type) {
        if (type == 0) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 1) {
            particleAttacked.StartBite();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 2) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 3) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 2, 0);
        } else if (type == 4) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 5) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(0.5f, 0.5f, 0.5f);
        } else if (type == 6) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 7) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(1, 0.4f, 0.4f);
        } else if (type == 8) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(1, 1, 0.7f);
        } else if (type == 9) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(0.2f, 1, 0.2f);
        } else if (type == 10) {
            particleAttacked.StartFire();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 11) {
            particleAttacked.StartFire();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 12) {
            particleAttacked.StartIce();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 13) {
            particleAttacked.StartLightning();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 14) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(0.2f, 0.2f, 1);
        } else if (type == 15) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(1, 0.2f, 0.2f);
        } else if (type == 16) {
            particleAttacked.StartLightning();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 17) {
            particleAttacked.StartFire();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 18) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(1, 0.2f, 0.2f);
        } else if (type == 19) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(0.2f, 0.2f, 1);
        }
        // There's no type 20
        else if (type == 21) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 22) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(.7f, .1f, 1);
        } else if (type == 23) {
            particleAttacked.StartFire();
            particleAttacked.setColor(.7f, .1f, 1);
        } else if (type == 24) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(.7f, .1f, 1);
        } else if (type == 25) {
            particleAttacked.StartShadow();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 26) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(0.9f, 0.9f, 0.9f);
        }
        // There's no type 27
        else if (type == 28) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(0.2f, 1, 0.2f);
        } else if (type == 29) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(0.9f, 0.9f, 0.6f);
        } else if (type == 30) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(0.6f, 0.0f, 0.8f);
        } else if (type == 31) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(.7f, .5f, 0);
        }
        // There's no type 32
        else if (type == 33) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(.7f, .5f, 0);
        } else if (type == 34) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(0.6f, 0.6f, 0.6f);
        }
        // There's no type 35
        else if (type == 36) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(.8f, .8f, .8f);
        } else if (type == 37) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(.8f, .2f, 0);
        } else if (type == 38) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 1, 0.6f);
        } else if (type == 39) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(0.5f, 0.5f, 0.5f);
        } else if (type == 40) {
            particleAttacked.StartFire();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 41) {
            particleAttacked.StartFire();
            particleAttacked.setColor(1, 1, 1);
        } else if (type == 42) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(.8f, .2f, 0);
        }
        // There's no type 43
        else if (type == 44) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(0.1f, 0.1f, 0.1f);
        } else if (type == 45) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(0.5f, 0.2f, 0.1f);
        } else if (type == 46) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 0.9f, 0.9f);
        }
        // There's no type 47
        else if (type == 48) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, 0.1f, 0.1f);
        } else if (type == 49) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(1, .2f, .2f);
        } else if (type == 50) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(.6f, .7f, 0);
        } else if (type == 51) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(1, 1, 0.7f);
        } else if (type == 52) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(9, 0.9f, 0.9f);
        } else if (type == 53) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(1, .2f, 0);
        } else if (type == 54) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(.8f, .8f, .8f);
        } else if (type == 55) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(.8f, .8f, .8f);
        } else if (type == 56) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(.8f, .8f, .8f);
        } else if (type == 57) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(1, .4f, .4f);
        } else if (type == 58) {
            particleAttacked.StartBite();
            particleAttacked.setColor(1, 0.9f, 0.9f);
        }
        // There's no type 59
        else if (type == 60) {
            particleAttacked.StartBite();
            particleAttacked.setColor(0.6f, 0.5f, 0.0f);
        }
        // There are no types 61 to 63
        else if (type == 64) {
            particleAttacked.StartBite();
            particleAttacked.setColor(1, 0.1f, 0.1f);
        } else if (type == 65) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(0.5f, 0.5f, 1);
        }
        // There's no type 66
        else if (type == 67) {
            particleAttacked.StartDeath();
            particleAttacked.setColor(1, 1, 0.5f);
        } else if (type == 68) {
            particleAttacked.StartPunch();
            particleAttacked.setColor(0.9f, 0.9f, 0.9f);
        } else if (type == 69) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(1, .5f, .5f);
        } else if (type == 70) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(1, 1, 0.5f);
        } else if (type == 71) {
            particleAttacked.StartMagic();
            particleAttacked.setColor(0.2f, 1, 0.2f);
        } else if (type == 72) {
            particleAttacked.StartBite();
            particleAttacked.setColor(1, 0.8f, 0.5f);
        }
        // There's no type 73
        else if (type == 74) {
            particleAttacked.StartSlash();
            particleAttacked.setColor(0.5f, 0.5f, 0.5f);
        }
    }

	public void advanceTurn(int currentTurn) {
		// First of all we need to let all the creatures expend 1 action
		for (Creature creature : creatures) {
			creature.expendAction();
		}
		// End expending action

		// Angry creatures whose target is no longer the player's position return to their tile
		for (Creature currentCreature : creatures) {

			// Never process dead creatures
			if (currentCreature.isDead())
				continue;

			// Only process angry creatures
			if (currentCreature.getState() != 1)
				continue;

			// Skip creatures still targeting the player's position
			if (currentCreature.getTargetX() == player.getX() && currentCreature.getTargetY() == player.getY())
				continue;

			int sx = currentCreature.getX();
			int sy = currentCreature.getY();

			// At most two creatures are expected to share a tile. With two, they are spread to
			// opposite corners (-1.3,-1.5 and +1.5,+1.3 from the tile centre) so they don't
			// overlap; with one, it returns to the centre. Counts above two are left as they are.
			int creature = Action.getNumberCreaturesAt(creatures, sx, sy);

			if (creature == 2) {
				// The creatures picked by index 0 and 1 may not include currentCreature, so both
				// occupants are reset to state 0 here, not only the one being processed.
				Creature temp = Action.getCreatureAt(creatures, 0, sx, sy);
				temp.moveTo(dungeonMap.getMapX(sx) - 1.3f, dungeonMap.getMapY(sy) - 1.5f);
				temp.setState(0);

				temp = Action.getCreatureAt(creatures, 1, sx, sy);
				temp.moveTo(dungeonMap.getMapX(sx) + 1.5f, dungeonMap.getMapY(sy) + 1.3f);
				temp.setState(0);

			} else if (creature == 1) {
				currentCreature.moveTo(dungeonMap.getMapX(sx), dungeonMap.getMapY(sy));
				currentCreature.setState(0);
			}
		}
		// End bumping

		// Let every creature that can see the player attack him
		for (int i = 0; i < creatures.size(); i++) {
			Creature creature = creatures.get(i);

			// If this creature is dead, then do nothing
			if (creature.isDead())
				continue;

			// Skip creatures that can't act
			if (!creature.canPerformAction())
				continue;

			// Make sure they creature is visible
			if (!isCreatureVisible(creature))
				continue;

			// Attacking needs the player to be visible, map line of sight, and no door in the way.
			// Passing these checks also marks the creature active, which the movement loop below
			// needs before the creature will ever chase.
			if (!player.isInvisible() && dungeonMap.isLineOfSight(creature.getX(), creature.getY(), player.getX(), player.getY()) && isDoorLineOfSight(creature.getX(), creature.getY(), player.getX(), player.getY())) {
				creature.setIsActive(true);

				// If the creature attacks, we want to get his attack and visualize said attack
				int type = Action.creatureAttack(creature, player, creatures, doors, messages, dungeonMap, previousTime, isVerbose);
				if (type != -1) {
					visualizeCreatureAttack(type);
					playCreatureSound(creature);

					// Also, the creature wasted an action when he hit the player
					creature.resetAction();
				}

				// The attack may have created a new creature
				if (Action.isCreatedCreature) {
					// Don't forget to set the image,
					Action.createdCreature.setImage(getCreatureSkin(Action.createdCreature.getCreatureType()));

					// ..and set model
					Action.createdCreature.setModel(getCreatureModel(Action.createdCreature.getCreatureType()));

					// and just add the creature to the creature list
					creatures.add(Action.createdCreature);

					// and reset the isCreatedCreature flag
					Action.isCreatedCreature = false;
				}

				// Push the player back if the attack did so
				if (player.getPushBack() != Direction.NONE) {
					// Handle the pushback
					double angle = player.getPushBack().getAngle() * 0.017453292f;

					// Pushback offset of 2.3333333 world units along the push direction; angle is
					// degrees converted to radians (0.017453292 = pi/180). Example: a 90 degree
					// push gives dxpos = 2.333, dzpos of about 0. Later drawing code is expected
					// to consume dxpos and dzpos, and the direction is cleared right after so the
					// push is applied only once per attack.
					dxpos = (float) Math.sin(angle) * 2.3333333f;
					dzpos = (float) Math.cos(angle) * 2.3333333f;

					player.setPushBack(Direction.NONE);
				}

			}
		}

		// Let the creatures move toward, and engage the player ...
        for (Creature currentCreature : creatures) {
            // Only process creatures in the default state
            if (currentCreature.getState() != 0)
                continue;

            // Skip creatures that can't act
            if (!currentCreature.canPerformAction())
                continue;

            // Only active creatures move
            if (!currentCreature.isActive())
                continue;

            Direction direction = Action.getSensoryPlayerDirection(dungeonMap, currentCreature, player);

            // If we can't move to the desired path we want to, then check if we have any alternative directions, and use those so we at least move somewhere
            if (!dungeonMap.isWalkable(currentCreature.getX(), currentCreature.getY(), direction)) {
                direction = Direction.getAlternativeDirectionBetweenPoints(direction, currentCreature.getX(), currentCreature.getY(), player.getX(), player.getY());
            }

            // Somewhere to move? Move!
            if (direction != Direction.NONE) {
                // Check if a door blocks the move
                boolean isDoorBlocking = false;

                // Get the new position
                int newX = currentCreature.getX(direction);
                int newY = currentCreature.getY(direction);

                // A door in state 1 blocking the way is activated and its sound is played relative
                // to the player's position, but the creature still does not move this turn. States
                // 0 and 6 are passable.
                for (Door door : doors) {
                    // Only a door on the new position matters
                    if (door.getX() != newX || door.getY() != newY)
                        continue;

                    // Doors in states other than 0 and 6 block the move; a door in state 1 gets activated
                    if (door.getState() != 0 && door.getState() != 6) {
                        if (door.getState() == 1) {
                            sounds.play(1, player.getX(), player.getY(), door.getX(), door.getY());
                            door.activate();
                        }
                        isDoorBlocking = true;
                    }

                    // Only the first door on the new position counts
                    break;
                }

                // Move only if neither a door nor the player blocks the way
                if (!isDoorBlocking && !Action.isPlayerBlocking(currentCreature, player, direction) && dungeonMap.isWalkable(currentCreature.getX(), currentCreature.getY(), direction)) {
                    // Don't move to a square where a non creature is standing (I.e. merchant, NPC etc)
                    if (Action.isMerchantAt(merchants, newX, newY)) {
                        // continue skips to the next creature, so a creature blocked by a merchant
                        // or NPC keeps its action and does not record a last move time this turn.
                        continue;
                    }
                    // Nor where an NPC is standing
                    else if (Action.isNonPlayingCharacterAt(nonPlayingCharacters, newX, newY)) {
                        continue;
                    }

                    // All good to move, ie no doors on the way, player etc of the way
                    int numberOfCreatures = Action.getNumberCreaturesAt(creatures, newX, newY);
                    // A tile with two creatures already is full, so the move is skipped. With one
                    // occupant, that occupant is shifted to the -1.3,-1.5 corner and the mover
                    // takes the +1.5,+1.3 corner, matching the two-creature layout used when
                    // bumping.
                    if (numberOfCreatures < 2) {
                        if (numberOfCreatures == 1) {
                            Creature temp = Action.getCreatureAt(creatures, 0, newX, newY);
                            temp.setState(0);
                            float tx = dungeonMap.getMapX(newX) - 1.3f;
                            float ty = dungeonMap.getMapY(newY) - 1.5f;
                            temp.moveTo(tx, ty);

                            // don't forget to really move
                            currentCreature.move(direction, 7.0f);

                            // Then move him to the correct place we want him
                            tx = dungeonMap.getMapX(newX) + 1.5f;
                            ty = dungeonMap.getMapY(newY) + 1.3f;
                            currentCreature.moveTo(tx, ty);

                            // Reset and done
                            currentCreature.resetAction();
                            currentCreature.setLastMove(previousTime);
                        } else {
                            // no creatures in the tile
                            currentCreature.move(direction, 7.0f);
                            float tx = dungeonMap.getMapX(newX);
                            float ty = dungeonMap.getMapY(newY);
                            currentCreature.moveTo(tx, ty);
                            currentCreature.resetAction();
                            currentCreature.setLastMove(previousTime);
                        }
                    }
                }
            }
        }
        // End moving creatures towards the player

        // Creatures next to the player turn angry and move up to him
        for (Creature creature : creatures) {
            // Don't do anything if this creature is angry
            if (creature.getState() == 1)
                continue;

            // No need to do anything with a dead creature
            if (creature.isDead())
                continue;

            // If the creature isn't next to the player, then do nothing and continue to the next creature
            if (!Action.isNextToPlayer(dungeonMap, creature, player))
                continue;

            // Player is next to this creature, get the direction of the player relative to this creature
            Direction direction = Direction.getBasicDirectionBetweenPoints(creature.getX(), creature.getY(), player.getX(), player.getY());

            // Set the correct target position, so this creature moves toward the player
            float px = dungeonMap.getMapX(player.getX());
            float py = dungeonMap.getMapY(player.getY());

            switch (direction) {
                case NORTH:
                    creature.moveTo(creature.getDestinationX(), py + 3.5f + 1.0f);
                    break;
                case SOUTH:
                    creature.moveTo(creature.getDestinationX(), py - 3.5f - 1.0f);
                    break;
                case WEST:
                    creature.moveTo(px + 3.5f + 1.0f, creature.getDestinationY());
                    break;
                case EAST:
                    creature.moveTo(px - 3.5f - 1.0f, creature.getDestinationY());
                    break;
                default:
                    break;
            }

            // Set the state to angry
            creature.setState(1);

            // Remember the player's position as target
            creature.setTarget(player.getX(), player.getY());
        }
        // End turning creatures angry

        // Reset the number of actions the creatures have
        for (Creature creature : creatures) {
            // This resets actions for every creature, so creatures that did not act this turn
            // start the next turn in the same state as those that did.
            creature.resetAction();
        }
    }
	
	/**
	 * Works in two passes. The first turns merchants next to the player to state 1 and moves them
	 * 4.5 units towards the player. The second returns merchants that are no longer adjacent to
	 * their tile centre in state 0. A merchant that has just turned to state 1 is still adjacent,
	 * so the second pass leaves it alone.
	 */
	public void updateMerchant() {
		for (Merchant merchant : merchants) {
			if (merchant.getState() != 1) {
				if (Action.isNextToPlayer(dungeonMap, merchant, player)) {
					Direction direction = Direction.getBasicDirectionBetweenPoints(merchant.getX(), merchant.getY(), player.getX(), player.getY());
	
					// Set the correct new position
					float px = dungeonMap.getMapX(player.getX());
					float py = dungeonMap.getMapY(player.getY());
	
					switch (direction) {
						case NORTH:
							merchant.moveTo(merchant.getDestinationX(), py + 3.5f + 1.0f);
							break;
						case SOUTH:
							merchant.moveTo(merchant.getDestinationX(), py - 3.5f - 1.0f);
							break;
						case WEST:
							merchant.moveTo(px + 3.5f + 1.0f, merchant.getDestinationY());
							break;
						case EAST:
							merchant.moveTo(px - 3.5f - 1.0f, merchant.getDestinationY());
							break;
						default:
							break;
					}
	
					// The merchant has registered that the player is nearby
					merchant.setState(1);
				}
			}
		}
	
		// Merchants no longer next to the player return to their default state
		for (Merchant merchant : merchants) {
			// We don't need to do the following if the merchant is already in his default state
			if (merchant.getState() != 0) {
				if (!Action.isNextToPlayer(dungeonMap, merchant, player)) {
					// Move the merchant back to the centre of his tile
					float px = dungeonMap.getMapX(merchant.getX());
					float py = dungeonMap.getMapY(merchant.getY());
					merchant.moveTo(px, py);
	
					// Set the merchant to resume it's original movements
					merchant.setState(0);
				}
			}
		}
	}
	
	/**
	 * Follows the same two-pass rule as updateMerchant, applied to non-playing characters.
	 */
	public void updateNonPlayingCharacter() {
		for (NonPlayingCharacter nonPlayingCharacter : nonPlayingCharacters) {
			if (nonPlayingCharacter.getState() != 1) {
				if (Action.isNextToPlayer(dungeonMap, nonPlayingCharacter, player)) {
					Direction direction = Direction.getBasicDirectionBetweenPoints(nonPlayingCharacter.getX(), nonPlayingCharacter.getY(), player.getX(), player.getY());
					
					// Set the correct new position
					float px = dungeonMap.getMapX(player.getX());
					float py = dungeonMap.getMapY(player.getY());
	
					switch (direction) {
						case NORTH:
							nonPlayingCharacter.moveTo(nonPlayingCharacter.getDestinationX(), py + 3.5f + 1.0f);
							break;
						case SOUTH:
							nonPlayingCharacter.moveTo(nonPlayingCharacter.getDestinationX(), py - 3.5f - 1.0f);
							break;
						case WEST:
							nonPlayingCharacter.moveTo(px + 3.5f + 1.0f, nonPlayingCharacter.getDestinationY());
							break;
						case EAST:
							nonPlayingCharacter.moveTo(px - 3.5f - 1.0f, nonPlayingCharacter.getDestinationY());
							break;
						default:
							break;
					}
					
					nonPlayingCharacter.setState(1);
				}
			}
		}
		
		// NPCs no longer next to the player return to their default state
		for (NonPlayingCharacter nonPlayingCharacter : nonPlayingCharacters) {
			// Only do stuff if the NPC isn't in his default state
			if (nonPlayingCharacter.getState() != 0) {
				if (!Action.isNextToPlayer(dungeonMap, nonPlayingCharacter, player)) {
					// Move the NPC back to the centre of his tile
					float px = dungeonMap.getMapX(nonPlayingCharacter.getX());
					float py = dungeonMap.getMapY(nonPlayingCharacter.getY());
					nonPlayingCharacter.moveTo(px, py);

					// Reset the state back to normal
					nonPlayingCharacter.setState(0);
				}
			}
		}
	}

    /**
     * Visibility is a square window, not a circle: a creature counts as visible when it is within
     * 4 tiles on each axis (difference below 5) using Chebyshev distance. For example, an offset
     * of (4,4) is visible but (5,0) is not.
     */
    public boolean isCreatureVisible(Creature creature) {
        int x = Math.abs(player.getX() - creature.getX());
        int y = Math.abs(player.getY() - creature.getY());

        if (x < 5 && y < 5) {
            return true;
        }
        return false;
    }

    /**
     * The map radius is smaller than the view radius: visible within 2 tiles on each axis
     * (difference below 3).
     */
    public boolean isItemMapVisible(Item item) {
        int x = Math.abs(player.getX() - item.getX());
        int y = Math.abs(player.getY() - item.getY());

        if (x < 3 && y < 3) {
            return true;
        }
        return false;
    }


    /**
     * Uses the same 2-tile square window as isItemMapVisible.
     */
    public boolean isCreatureMapVisible(Creature creature) {
        int x = Math.abs(player.getX() - creature.getX());
        int y = Math.abs(player.getY() - creature.getY());

        if (x < 3 && y < 3) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same 4-tile square window as isCreatureVisible.
     */
    public boolean isMerchantVisible(Merchant merchant) {
        int x = Math.abs(player.getX() - merchant.getX());
        int y = Math.abs(player.getY() - merchant.getY());

        if (x < 5 && y < 5) {
            return true;
        }
        return false;
    }

    public boolean isNonPlayingCharacterVisible(NonPlayingCharacter nonPlayingCharacter) {
        int x = Math.abs(player.getX() - nonPlayingCharacter.getX());
        int y = Math.abs(player.getY() - nonPlayingCharacter.getY());

        if (x < 5 && y < 5) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same 2-tile map window as the other map visibility checks.
     */
    public boolean isMerchantMapVisible(Merchant merchant) {
        int x = Math.abs(player.getX() - merchant.getX());
        int y = Math.abs(player.getY() - merchant.getY());

        if (x < 3 && y < 3) {
            return true;
        }
        return false;
    }

    public boolean isNonPlayingCharacterMapVisible(NonPlayingCharacter nonPlayingCharacter) {
        int x = Math.abs(player.getX() - nonPlayingCharacter.getX());
        int y = Math.abs(player.getY() - nonPlayingCharacter.getY());

        if (x < 3 && y < 3) {
            return true;
        }
        return false;
    }

}
