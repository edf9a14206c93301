package com.ellalor.app;

import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

//*****************************************************************************

public class GameRenderer implements GLSurfaceView.Renderer 
{
	private String npcGrimlocBlackfist, npcTheHeretic, npcTheGatekeeper, npcLordMariusGaen;
	private String npcLadyEvangelin, npcArchelaus, npcMedusa, npcTheGuardian, npcThorgrim;
	private String npcBloodClot, npcTentacledHorror;
	
	private boolean isLevelTransition;
	
	private int currentDungeonLevel;
	
	private boolean isFinalBattleSequenceOver;
	
	private Random rand = StaticRandom.getRandom();
	int viewLength = 3;
	
	//*************************************************************************
	private int VIEW_TYPE_SQUARE = 1;
	int viewType = VIEW_TYPE_SQUARE;
	
	private DungeonMap dungeonMap;
	
	private float xpos, zpos, ypos, dxpos, dzpos, dyrot; 
	private float targetScale, targetScaleChange, targetRotate, targetRotateChange;
	
	private float inventoryOffsetVelocity, inventoryOffset;
	private float shopOffsetVelocity, shopOffset;
	
	private int GAME_STATE_TALK = 3;
	private int GAME_STATE_PAUSED = 6;
	private int GAME_STATE_LEVELUP = 7;
	private int GAME_STATE_DEAD = 10;
	private int GAME_STATE_ENDING = 11;
	private int GAME_STATE_MENU = 13;
	
	private int GAME_TYPE_HARDCORE = 3;
	private int GAME_TYPE_NIGHTMARE = 4;
	
	private long previousTime;
	private long deadStartTime, endingStartTime;
	private long steps;
	
	private int currentGameState, continueGameState, gameType;
	private boolean isGrimlocDead;
	private boolean isGatekeeperDead;
	private boolean isHereticDead;
	private boolean isMariusGaenDead;
	private boolean isEvangelinDead;
	private boolean isArchelausDead;
	private boolean isMedusaDead;
	private boolean isTheGuardianDead;
	private boolean isThorgrimDead;
	private boolean isBloodClotDead;
	private boolean isTentacledHorrorDead;
	
	private boolean isRenderingEnding;
	private boolean isPortal;
	private boolean isTrap;
	
	DungeonSounds sounds;
	
	private Player player;
	private Creature selectedCreature = null;
	private List<Creature> creatures = new ArrayList<Creature>();
	private List<Trap> traps = new ArrayList<Trap>();
	private List<Merchant> merchants = new ArrayList<Merchant>();
	private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<NonPlayingCharacter>();
	private List<Item> items = new ArrayList<Item>();
	private List<Door> doors = new ArrayList<Door>();
		
	private Messages messages = new Messages();
	private EffectPanel buffPanel = new EffectPanel();
	private ParticleHit particleHit = new ParticleHit();
	private ParticleBash particleBash = new ParticleBash();
	private ParticleExplode particleExplode = new ParticleExplode();
	private SpellEffect spellEffect = new SpellEffect();
	private SpellEffectSelf spellEffectSelf = new SpellEffectSelf();
	private ParticleAttacked particleAttacked = new ParticleAttacked();
	
	public void incrementGameTime(long gameTime)
	{
		// Runs the whole per-tick update under the renderer's monitor, so any other method that
		// touches this state while synchronized on the renderer sees either the state before a
		// tick or after it, never halfway through.
		synchronized (this) 
		{
				//Check for player death...
				if(player.isDead() && currentGameState != GAME_STATE_DEAD && currentGameState != GAME_STATE_PAUSED && currentGameState != GAME_STATE_MENU)
				{
					// Remembers the state the player died in so it can be restored later; the
					// check above skips pause and menu, so those are never saved as the state to
					// return to.
					continueGameState = currentGameState;
					currentGameState = GAME_STATE_DEAD;
					// The death animation is timed from the last frame time, not from gameTime, so
					// other code reading deadStartTime has to use the previousTime clock as well.
					deadStartTime = previousTime;
					
					// In hardcore and nightmare modes death is permanent: the save for this
					// character name is deleted the same tick death is detected, before any death
					// screen runs.
					if(gameType == GAME_TYPE_HARDCORE || gameType == GAME_TYPE_NIGHTMARE)
					{
						String playerName = player.getName();
						
						deleteSaveGame(playerName);
					}
				}
				
				// While dead, the camera rises by 0.2 a tick up to a cap of 2.0, so from 0 it
				// takes 10 ticks to reach the top.
				if(currentGameState == GAME_STATE_DEAD)
				{
					if(ypos < 2.0f)
					{
						ypos +=0.2f;
					}
					else
					{
						ypos = 2.0f;
					}
				}
				else
				{
					// When not dead, the camera eases back toward 0 in steps of 0.2 and snaps to 0
					// once it is within 0.2, so it stops cleanly instead of wobbling around zero.
					if(ypos > 0.2f)
					{
						ypos-=0.2f;
					}
					else if(ypos < -0.2f)
					{
						ypos+=0.2f;
					}
					else
					{
						ypos = 0.0f;
					}
				}
				
				// On level 14 the big door opens only when no creature named like Archelaus is
				// alive. If he is not in the list at all, isOpen stays true and the door opens at
				// once.
				if(currentDungeonLevel == 14)
				{
					boolean isOpen = true;
					for(Creature creature : creatures)
					{
						if(creature.getName().compareTo(npcArchelaus) == 0)
						{
							if(!creature.isDead())
							{
								isOpen = false;
							}
						}
					}
					if(isOpen)
					{
						bigDoorOpen();
					}
				}
				
				// Check for final level completion
				if(currentDungeonLevel == 29)
				{
					boolean tentacledHorrorDead = true;
					boolean tentacledHorrorExists = false;
					for(Creature creature : creatures)
					{
						if(creature.getName().compareTo(npcTentacledHorror) == 0)
						{
							if(!creature.isDead())
							{
								tentacledHorrorDead = false;
							}
							tentacledHorrorExists = true;
						}
					}
					
					if(tentacledHorrorDead)
					{
						if(tentacledHorrorExists)
						{
							for(Creature creature : creatures)
							{
								if(creature.isDead())
								{
									if(creature.getName().compareTo(npcTentacledHorror) == 0)
									{
										if(player.getX() == creature.getX() && player.getY() == creature.getY())
										{
											// The game is saved before the state switches to
											// ending, so the final save is written while the level
											// state is still normal.
											saveGame();
											endingStartTime = previousTime;
											// isRenderingEnding is cleared so the ending setup
											// runs fresh each time this state is entered.
											isRenderingEnding = false;
											currentGameState = GAME_STATE_ENDING;
										}
									}
								}
							}
						}
						else
						{
							saveGame();
							endingStartTime = previousTime;
							isRenderingEnding = false;
							currentGameState = GAME_STATE_ENDING;
						}
					}
				}
				// The exit on level 14 is the two tiles x = 14..15 at y = 6. It leads to level 15
				// only when Archelaus is dead, and isLevelTransition keeps it from firing again
				// while a transition is already running.
				if(currentDungeonLevel == 14)
				{
					if(player.getY() == 6 && player.getX()>=14 && player.getX()<=15 && !isLevelTransition)
					{
						boolean transition = true;
						for(Creature creature : creatures)
						{
							if(creature.getName().compareTo(npcArchelaus) == 0)
							{
								if(!creature.isDead())
								{
									transition = false;
								}
							}
						}
						
						if (transition) forceLevelTransition(15);
					}
				}
				
				if(currentDungeonLevel == 29)
				{
					// The final battle sequence starts once the Horror drops below half its
					// maximum hitpoints. With 1000 max, it starts at 499 or less.
					// isFinalBattleSequenceOver stops it from starting again on later ticks.
					if(!isTentacledHorrorDead)
					{
						if(!isFinalBattleSequenceOver)
						{
							boolean initiate = false;
							for(Creature creature : creatures)
							{
								if(creature.getName().compareTo(npcTentacledHorror) == 0)
								{
									if(!creature.isDead())
									{
										if(creature.getCurrentHitpoints() < creature.getHitpoints()/2)
										{
											if (!initiate) initiate = true;
										}
									}
								}
							}
							if(initiate) finalBattleSequence();
						}
					}
				}
				
				// Camera offsets shrink by a fixed 0.4 a tick and snap to 0 inside ±0.4. A tile is
				// 7 units wide, so a full tile of slide settles in about 18 ticks.
				if(dxpos>0.4f)
				{
					dxpos-=0.4f;
				}
				else if(dxpos<-0.4f)
				{
					dxpos+=0.4f;
				}
				else
				{
					dxpos = 0.0f;
				}
				
				if(dzpos>0.4f)
				{
					dzpos-=0.4f;
				}
				else if(dzpos<-0.4f)
				{
					dzpos+=0.4f;
				}
				else
				{
					dzpos = 0.0f;
				}
				
				// The turn offset shrinks 4 degrees a tick and snaps to 0 inside ±4. A 90 degree
				// turn settles in 23 ticks.
				if(dyrot>4.0f)
				{
					dyrot-=4.0f;
				}
				else if(dyrot<-4.0f)
				{
					dyrot+=4.0f;
				}
				else
				{
					dyrot = 0.0f;
				}
				
				// Portal and trap handling waits until the slide animation has nearly finished
				// (both offsets under 0.4), so the player visibly reaches the tile before being
				// moved. The flag is cleared at the end whether or not a portal was found.
				if(isPortal && Math.abs(dxpos)<0.4f && Math.abs(dzpos)<0.4f)
				{
					boolean foundExit = false;
					// The entry end of a portal is tried first. Only if the tile is not an entry
					// is it checked as an exit, which sends the player back to the matching entry.
					int portalIndex = dungeonMap.getPortalInIndex(player.getX(), player.getY());

                    if(portalIndex >=0) 
                    {
                    	Point out = dungeonMap.getPortalOut(portalIndex);
                    	
                    	player.setPosition(out.x, out.y);
                    	
                    	// This is a count, not an index. It holds at most two creatures per tile,
                    	// and each creature on the destination tile is killed outright by taking
                    	// its full hitpoints as damage.
                    	int index = Action.getNumberCreaturesAt(creatures, out.x, out.y);
                		
                		if(index>0)
                		{
                			Creature creature = Action.getCreatureAt(creatures, 0, out.x, out.y);
                			
                			creature.damage(creature.getHitpoints());
                			creature.setLastDamage(previousTime);
                		}
                		
                		if(index>1)
                		{
                			Creature creature = Action.getCreatureAt(creatures, 1, out.x, out.y);
                			
                			creature.damage(creature.getHitpoints());
                			creature.setLastDamage(previousTime);
                		}
                		
                    	// After any teleport the targets are cleared, the map is revealed around
                    	// the new tile, the camera is snapped to the tile centre (tile * 7 + 3.5;
                    	// tile 4 gives 31.5), and the visible geometry is rebuilt. All four steps
                    	// are needed, or rendering shows the old place.
                    	clearTargets();
                    	
                    	dungeonMap.mapSection(player.getX(), player.getY());
                    	
                    	xpos = player.getX()*7+3.5f;
						zpos = player.getY()*7+3.5f;
						
						if(viewType == VIEW_TYPE_SQUARE)
						{
							dungeonMap.buildVertexBuffers(player.getX(), player.getY(), viewLength);
						}
						else
						{
							// non uniform view setup
							dungeonMap.buildVertexBuffers2(player.getX(), player.getY(), viewLength);
						}

						foundExit = true;
						
						spellEffectSelf.setColor(0.5f, 0.7f, 0.9f);
                   	 	spellEffectSelf.StartBuff();
                        sounds.play(25, 0.8f);
                    }
					
					if(!foundExit)
					{
						portalIndex = dungeonMap.getPortalOutIndex(player.getX(), player.getY());

	                    if(portalIndex >=0) 
	                    {
                    	
	                    	Point in = dungeonMap.getPortalIn(portalIndex);
                    	
	                    	player.setPosition(in.x, in.y);
	                    	
	                    	int index = Action.getNumberCreaturesAt(creatures, in.x, in.y);
	                		
	                		if(index>0)
	                		{
	                			Creature creature = Action.getCreatureAt(creatures, 0, in.x, in.y);
	                			
	                			creature.damage(creature.getHitpoints());
	                			creature.setLastDamage(previousTime);
	                		}
	                		
	                		if(index>1)
	                		{
	                			Creature creature = Action.getCreatureAt(creatures, 1, in.x, in.y);
	                			
	                			creature.damage(creature.getHitpoints());
	                			creature.setLastDamage(previousTime);
	                		}
	                		
	                    	clearTargets();
	                    	
	                    	dungeonMap.mapSection(player.getX(), player.getY());
	                    	
	                    	xpos = player.getX()*7+3.5f;
							zpos = player.getY()*7+3.5f;
							
							spellEffectSelf.setColor(0.5f, 0.7f, 0.9f);
							
							if(viewType == VIEW_TYPE_SQUARE)
							{
								dungeonMap.buildVertexBuffers(player.getX(), player.getY(), viewLength);
							}
							else
							{
								// non uniform view setup
								dungeonMap.buildVertexBuffers2(player.getX(), player.getY(), viewLength);
							}

							foundExit = true;
							
	                   	 	spellEffectSelf.StartBuff();
	                        sounds.play(25, 0.8f);
	                    }
					}
						
					// Cleared even when no portal matched, so a stray flag cannot trigger a
					// teleport on some later tick.
					isPortal = false;
				}
				if(isTrap && Math.abs(dxpos)<0.4f && Math.abs(dzpos)<0.4f)
				{
					Log.e("EllaLor", "isTrap");
					
					if(Action.isActiveTrapAt(traps, player.getX(), player.getY()))
					{
						Log.e("EllaLor", "isActiveTrap");
						
						Trap trap = Action.getTrapAt(traps, player.getX(), player.getY());
						
						// Trap type 1 teleports the player to the first random location with no
						// creature, active trap or door. If no location qualifies, nothing happens
						// and the trap is not triggered, so it stays active.
						if(trap.getTrapType()==1)
						{
							List<Point> randomlocations = dungeonMap.getRandomLocations();
							
							// the trap only fires when a free location is found
							for(Point point : randomlocations)
							{
								if(!Action.isCreatureAt(creatures, point.x, point.y) && !Action.isActiveTrapAt(traps, point.x, point.y) && !Action.isDoorAt(doors, point.x, point.y))
								{
									player.setPosition(point.x, point.y);
									
									clearTargets();
									
									dungeonMap.mapSection(player.getX(), player.getY());
									
									xpos = player.getX()*7+3.5f;
									zpos = player.getY()*7+3.5f;
									
									if(viewType == VIEW_TYPE_SQUARE)
									{
										dungeonMap.buildVertexBuffers(player.getX(), player.getY(), viewLength);
									}
									else
									{
										// non uniform view setup
										dungeonMap.buildVertexBuffers2(player.getX(), player.getY(), viewLength);
									}
									
									messages.addMessage("The scenery changes around you", previousTime);
									
									spellEffectSelf.setColor(0.5f, 0.7f, 0.9f);
		                   	 		spellEffectSelf.StartBuff();
		                   	 		sounds.play(25, 0.8f);
		                   	 		trap.trigger(previousTime);
									
									break;
								}
							}
						}
						else if(trap.getTrapType()==0)
						{
							Log.e("EllaLor", "Spike Trap");
							
							int playerHP = player.getCurrentHitpoints();
							
							// A spike trap does half of max HP but never kills: if that would be
							// lethal it leaves exactly 1 HP. For example, with 100 max and 30
							// current, the player takes 29.
							int damage = player.getHitpoints()/2;
							
							if(damage>playerHP) player.damage(playerHP-1);
							else player.damage(damage);
								
							player.setLastDamageFront(previousTime);
							
							
							messages.addMessage("You trigger a spike trap", previousTime);
							
							// 10% chance the trap also poisons. The poison does max HP / 20 per
							// application with a minimum of 1, so 15 max HP gives 1.
							if(rand.nextInt(100)<10)
							{
								messages.addMessage("The spikes were poisoned", previousTime);
								
								int playerPoisonDamage = player.getHitpoints()/20;
								if(playerPoisonDamage<1) playerPoisonDamage = 1;
								
								player.addAffliction(previousTime, 10, playerPoisonDamage, 1000, false, false, false, false, false, false);
								
								particleAttacked.StartDeath();
                                 particleAttacked.setColor(0.2f, 1.0f, 0.2f);
							}
							
							sounds.play(51, 0.8f);
							trap.trigger(previousTime);
						}
					}
					
					isTrap = false;
				}
				
				
				
				// overall animation timer data
				targetScale+=targetScaleChange;
				// The target marker scale swings between 3.0 and 4.0 in steps of 0.05, reversing
				// at each bound, so it may overshoot by one step. The rotation wraps to 0 after
				// 360.
				if(targetScale>4.0f) targetScaleChange=-0.05f;
				if(targetScale<3.0f) targetScaleChange=0.05f;
				targetRotate+=targetRotateChange;
				if(targetRotate>360.0f) targetRotate = 0.0f;
				
				
				// The inventory and shop scroll positions stay within [-2240, 0]. Velocity decays
				// by 0.8 each tick and is zeroed inside ±0.1, so a flick of 10 stops after about
				// 21 ticks.
				inventoryOffset+=inventoryOffsetVelocity;
				
				if(inventoryOffset>0.0f)
				{
					inventoryOffset = 0.0f;
				}
				else if(inventoryOffset<-2240.0f)
				{
					inventoryOffset = -2240.0f;
				}
				
				inventoryOffsetVelocity*=0.8f;
				
				if(inventoryOffsetVelocity<=0.1f && inventoryOffsetVelocity>=-0.1f)
				{
					inventoryOffsetVelocity = 0.0f;
				}
				
				shopOffset+=shopOffsetVelocity;
				
				if(shopOffset>0.0f)
				{
					shopOffset = 0.0f;
				}
				else if(shopOffset<-2240.0f)
				{
					shopOffset = -2240.0f;
				}
				
				shopOffsetVelocity*=0.8f;
				
				if(shopOffsetVelocity<=0.1f && shopOffsetVelocity>=-0.1f)
				{
					shopOffsetVelocity = 0.0f;
				}
			
				
			
			for(Creature creature : creatures)
			{
				creature.updateOffset(0.15f);
				creature.animator.update(0.4f);
				// Animation 1 keeps its own facing; every other animation turns the creature
				// toward the camera position.
				if(creature.animator.getCurrentAnimation() != 1) creature.setFacingDirection(xpos, zpos);
			}
			for(Merchant merchant : merchants)
			{
				merchant.updateOffset(0.15f);
				merchant.animator.update(0.3f);
				if(merchant.animator.getCurrentAnimation() != 1) merchant.setFacingDirection(xpos, zpos);
			}
			for(NonPlayingCharacter npc : nonPlayingCharacters)
			{
				npc.updateOffset(0.15f);
			}
			
			for(Door door : doors)
			{
				door.update();
			}
			
			// A creature's death goes through three states. 2 means just died: experience and loot
			// are handed out once, then after 1 second it moves to 3, corpse. In nightmare mode a
			// non-boss corpse revives after 120 seconds with its hitpoints restored.
			for(Creature creature : creatures)
			{
				creature.updateStatus(previousTime);
				
				if(creature.isDead())
				{
					if(creature.getState() == 3)
					{
						if(gameType == GAME_TYPE_NIGHTMARE)
						{
							if((gameTime-creature.getDeathTime()) > 120000)
							{
								if(!creature.isBoss())
								{
									creature.setState(0);
									// Negative damage is used here to heal by the full max
									// hitpoints.
									creature.damage(-creature.getHitpoints());
								}
							}
						}
					}
					else if(creature.getState() == 2)
					{
						// The selection is dropped at the corpse stage so the player is not left
						// targeting a dead creature.
						if((gameTime-creature.getDeathTime()) > 1000)
						{
							creature.setState(3);
							
							if(creature.isSelected())
							{
								creature.setIsSelected(false);
								selectedCreature = null;
							}
						}
					}
					else
					{
						creature.setState(2);
						creature.animator.pause();
						creature.setDeathTime(gameTime);
						
						// Experience starts from the creature's max HP and scales with how far its
						// level is above the player's. For example, 100 HP and +7 levels gives
						// 100*14 = 1400. Equal level halves it, and 5 or more levels below gives
						// 0, while below -5 the base HP is kept.
						int difference = creature.getLevel() - player.getLeveled();
						
						int experience = creature.getHitpoints();
						
						if(difference>20)
						{
							experience = experience * (difference*16);
						}
						else if(difference>15)
						{
							experience = experience * (difference*8);
						}
						else if(difference>10)
						{
							experience = experience * (difference*4);
						}
						else if(difference>5)
						{
							experience = experience * (difference*2);
						}
						else if(difference>0)
						{
							experience = experience * (difference);
						}
						else if(difference>-1)
						{
							experience = experience / 2;
						}
						else if(difference>-2)
						{
							experience = experience / 4;
						}
						else if(difference>-3)
						{
							experience = experience / 8;
						}
						else if(difference>-4)
						{
							experience = experience / 16;
						}
						else if(difference>-5)
						{
							experience = experience / 32;
						}
						else if(difference>-6)
						{
							experience = 0;
						}
						
						int base = player.getBaseLevel();
						// The award is clamped between a minimum and the XP still needed for the
						// whole current level, so one kill can never grant more than one level's
						// worth. The minimum fraction is 1/200 of that, falling to 1/500 above
						// level 70. With a barrier of 10000, the minimum is 50.
						int barrier = player.getNextLevel()-base;
						
						int lower = barrier/200;
						
						if(player.getLevel()>30)
						{
							lower = barrier/300;
						}
						if(player.getLevel()>50)
						{
							lower = barrier/400;
						}
						if(player.getLevel()>70)
						{
							lower = barrier/500;
						}

						if(experience<lower) experience = lower;
						if(experience>barrier) experience = barrier;
						
						player.addExperience(experience);
						if(player.hasLeveled())
						{
							// The level-up sound plays once and the flag is reset so it cannot
							// repeat on later kills.
							sounds.play(4, 100.0f);
							player.setHasLeveled(false);
						}
						
						// Normal creatures drop 2 items 10% of the time, 1 item 50% of the time
						// and none 40% of the time. Bosses always drop 2.
						float drop = rand.nextFloat();
						int dropAmount = 0;
						if(drop<0.1f || creature.isBoss())
						{
							dropAmount = 2;
						}
						else if(drop<0.6f)
						{
							dropAmount = 1;
						}
						
						for(int i=0; i<dropAmount; ++i)
						{
							Item item;
							
							if(creature.isBoss())
							{
								if(gameType == GAME_TYPE_HARDCORE)
								{
									// In hardcore, boss loot comes from the permadeath table. A
									// rarity-3 result is turned into that boss's named unique if
									// the item type matches one of its listed types; other types
									// stay generic.
									item = Item.createRandomBossItemPermadeath(creature.getLevel());
								
									if(item.getRarityType() == 3)
									{
										if(creature.getName().compareTo(npcGrimlocBlackfist) == 0)
										{
											if (item.getItemType() == 8)
											{
												item.setName("Grim Sever");
												item.alterGrimSever();
											}
											else if (item.getItemType() == 16)
											{
												item.setName("Worg Hide Armor");
												item.alterWorgHideArmor();
											}
											else if (item.getItemType() == 22)
											{
												item.setName("Orcish Shaman Amulet");
												item.alterOrcishShamanAmulet();
											}
											else if (item.getItemType() == 6)
											{
												item.setName("Hand Sever");
												item.alterHandSever();
											}
										}
										else if(creature.getName().compareTo(npcTheHeretic) == 0)
										{
											if (item.getItemType() == 2)
											{
												item.setName("Staff of Insanity");
												item.alterStaffOfInsanity(player.getBaseStrength(), player.getBaseEndurance(), player.getBaseAgility(), player.getBaseMagic());
											}
											else if (item.getItemType() == 1)
											{
												item.setName("Staff of Balance");
												item.alterStaffOfInverse(player.getBaseStrength(), player.getBaseEndurance(), player.getBaseAgility(), player.getBaseMagic());
											}
											else if (item.getItemType() == 21)
											{
												item.setName("Whispering Ring");
												item.alterWhisperingRing();
											}
											else if (item.getItemType() == 11)
											{
												item.setName("Thinking Cap");
												item.alterThinkingCap();
											}
										}
										else if(creature.getName().compareTo(npcTheGatekeeper) == 0)
										{
											if (item.getItemType() == 17)
											{
												item.setName("Shadowscale Armor");
												item.alterShadowscaleArmor();
											}
											else if (item.getItemType() == 9)
											{
												item.setName("Wraith Hair Bow");
												item.alterWraithHairBow();
											}
											else if (item.getItemType() == 3)
											{
												item.setName("Wraith Spine");
												item.alterWraithSpine();
											}
											else if (item.getItemType() == 12)
											{
												item.setName("Dark Hood");
												item.alterWraithHood();
											}
										}
										else if(creature.getName().compareTo(npcLordMariusGaen) == 0)
										{
											if (item.getItemType() == 20)
											{
												item.setName("Royal Crested Shield");
												item.alterRoyalCrestedShield();
											}
											else if (item.getItemType() == 14)
											{
												item.setName("Dread Knight Helmet");
												item.alterDreadKnightHelmet();
											}
											else if (item.getItemType() == 4)
											{
												item.setName("Orc Slayer");
												item.alterOrcSlayer();
											}
											else if (item.getItemType() == 18)
											{
												item.setName("Dread Knight Armor");
												item.alterBlackKnightArmor();
											}
										}
										else if(creature.getName().compareTo(npcLadyEvangelin) == 0)
										{
											if (item.getItemType() == 2)
											{
												item.setName("Staff of Domination");
												item.alterStaffOfDomination();
											}
											else if (item.getItemType() == 10)
											{
												item.setName("Heart String Bow");
												item.alterHeartStringBow();
											}
											else if (item.getItemType() == 22)
											{
												item.setName("Vampire Blood Amulet");
												item.alterVampireBloodAmulet();
											}
											else if (item.getItemType() == 21)
											{
												item.setName("Wedding Ring");
												item.alterWeddingRing();
											}
										}
										else if(creature.getName().compareTo(npcArchelaus) == 0)
										{
											if (item.getItemType() == 1)
											{
												item.setName("Living Wood Staff");
												item.alterLivingWoodStaff();
											}
											else if (item.getItemType() == 13)
											{
												item.setName("Crown of the Lich");
												item.alterCrownOfTheLich();
											}
											else if (item.getItemType() == 15)
											{
												item.setName("Robe of the Lich");
												item.alterRobeOfTheLich();
											}
											else if (item.getItemType() == 5)
											{
												item.setName("Soul Eater");
												item.alterSoulEater();
											}
										}
										else if(creature.getName().compareTo(npcMedusa) == 0)
										{
											if (item.getItemType() == 9)
											{
												item.setName("Bow of Medusa");
												item.alterBowOfMedusa();
											}
											else if (item.getItemType() == 16)
											{
												item.setName("Gorgon Hide Armor");
												item.alterGorgonHideArmor();
											}
											else if (item.getItemType() == 20)
											{
												item.setName("Mirrored Shield");
												item.alterMirroredShield();
											}
											else if (item.getItemType() == 3)
											{
												item.setName("Adamantine Sword");
												item.alterAdamantineSword();
											}
										}
										else if(creature.getName().compareTo(npcTheGuardian) == 0)
										{
											if (item.getItemType() == 18)
											{
												item.setName("Plate of Titans");
												item.alterPlateOfTitans();
											}
											else if (item.getItemType() == 14)
											{
												item.setName("Helmet of Titans");
												item.alterHelmetOfTitans();
											}
											else if (item.getItemType() == 22)
											{
												item.setName("Necklace of Harmonia");
												item.alterNecklaceOfHarmonia();
											}
											else if (item.getItemType() == 13)
											{
												item.setName("Slave Crown");
												item.alterSlaveCrownOfTheGolem();
											}
										}
										else if(creature.getName().compareTo(npcThorgrim) == 0)
										{
											if (item.getItemType() == 7)
											{
												item.setName("Savage Axe");
												item.alterSavageAxe();
											}
											else if (item.getItemType() == 4)
											{
												item.setName("Savage Sword");
												item.alterSavageSword();
											}
											else if (item.getItemType() == 16)
											{
												item.setName("Savage Armor");
												item.alterSavageArmor();
											}
											else if (item.getItemType() == 2)
											{
												item.setName("Staff of the Witch");
												item.alterStaffOfTheWitch();
											}
										}
										else if(creature.getName().compareTo(npcBloodClot) == 0)
										{
											if (item.getItemType() == 17)
											{
												item.setName("Fibroblast Armor");
												item.alterFibroblastArmor();
											}
											else if (item.getItemType() == 12)
											{
												item.setName("Membrane Armor");
												item.alterMembraneArmor();
											}
											else if (item.getItemType() == 15)
											{
												item.setName("Plasmid Robe");
												item.alterPlasmidRobe();
											}
											else if (item.getItemType() == 21)
											{
												item.setName("Nucleus Ring");
												item.alterNucleusRing();
											}
										}
										else if(creature.getName().compareTo(npcTentacledHorror) == 0)
										{
											if (item.getItemType() == 22)
											{
												item.setName("Amulet of Horrors");
												item.alterAmuletOfHorrors();
											}
											else if (item.getItemType() == 16)
											{
												item.setName("Hide of Horrors");
												item.alterHideOfHorrors();
											}
											else if (item.getItemType() == 18)
											{
												item.setName("Plate of Horrors");
												item.alterPlateOfHorrors();
											}
											else if (item.getItemType() == 15)
											{
												item.setName("Robe of Horrors");
												item.alterRobeOfHorrors();
											}
											else if (item.getItemType() == 17)
											{
												item.setName("Scale of Horrors");
												item.alterScaleOfHorrors();
											}
											else if (item.getItemType() == 8)
											{
												item.setName("Battle Axe of Horrors");
												item.alterBattleAxeOfHorrors();
											}
											else if (item.getItemType() == 7)
											{
												item.setName("Crescent Axe of Horrors");
												item.alterCrescentAxeOfHorrors();
											}
											else if (item.getItemType() == 6)
											{
												item.setName("Hand Axe of Horrors");
												item.alterHandAxeOfHorrors();
											}
											else if (item.getItemType() == 10)
											{
												item.setName("Long Bow of Horrors");
												item.alterLongBowOfHorrors();
											}
											else if (item.getItemType() == 9)
											{
												item.setName("Short Bow of Horrors");
												item.alterShortBowOfHorrors();
											}
											else if (item.getItemType() == 14)
											{
												item.setName("Barbute of Horrors");
												item.alterBarbuteOfHorrors();
											}
											else if (item.getItemType() == 13)
											{
												item.setName("Crown of Horrors");
												item.alterCrownOfHorrors();
											}
											else if (item.getItemType() == 12)
											{
												item.setName("Hood of Horrors");
												item.alterHoodOfHorrors();
											}
											else if (item.getItemType() == 11)
											{
												item.setName("Headdress of Horrors");
												item.alterHeaddressOfHorrors();
											}
											else if (item.getItemType() == 20)
											{
												item.setName("Edged Shield of Horrors");
												item.alterEdgedShieldOfHorrors();
											}
											else if (item.getItemType() == 19)
											{
												item.setName("Round Shield of Horrors");
												item.alterRoundShieldOfHorrors();
											}
											else if (item.getItemType() == 2)
											{
												item.setName("Mage Staff of Horrors");
												item.alterMageStaffOfHorrors();
											}
											else if (item.getItemType() == 1)
											{
												item.setName("Wood Staff of Horrors");
												item.alterWoodStaffOfHorrors();
											}
											else if (item.getItemType() == 5)
											{
												item.setName("Great Sword of Horrors");
												item.alterGreatSwordOfHorrors();
											}
											else if (item.getItemType() == 4)
											{
												item.setName("Long Sword of Horrors");
												item.alterLongSwordOfHorrors();
											}
											else if (item.getItemType() == 3)
											{
												item.setName("Short Sword of Horrors");
												item.alterShortSwordOfHorrors();
											}
										}
									}
								}
								else if(gameType == GAME_TYPE_NIGHTMARE)
								{
									// Nightmare uses the same unique mapping as hardcore, but
									// rolls items two levels above the creature.
									item = Item.createRandomBossItemPermadeath(creature.getLevel()+2);
								
									if(item.getRarityType() == 3)
									{
										if(creature.getName().compareTo(npcGrimlocBlackfist) == 0)
										{
											if (item.getItemType() == 8)
											{
												item.setName("Grim Sever");
												item.alterGrimSever();
											}
											else if (item.getItemType() == 16)
											{
												item.setName("Worg Hide Armor");
												item.alterWorgHideArmor();
											}
											else if (item.getItemType() == 22)
											{
												item.setName("Orcish Shaman Amulet");
												item.alterOrcishShamanAmulet();
											}
											else if (item.getItemType() == 6)
											{
												item.setName("Hand Sever");
												item.alterHandSever();
											}
										}
										else if(creature.getName().compareTo(npcTheHeretic) == 0)
										{
											if (item.getItemType() == 2)
											{
												item.setName("Staff of Insanity");
												item.alterStaffOfInsanity(player.getBaseStrength(), player.getBaseEndurance(), player.getBaseAgility(), player.getBaseMagic());
											}
											else if (item.getItemType() == 1)
											{
												item.setName("Staff of Balance");
												item.alterStaffOfInverse(player.getBaseStrength(), player.getBaseEndurance(), player.getBaseAgility(), player.getBaseMagic());
											}
											else if (item.getItemType() == 21)
											{
												item.setName("Whispering Ring");
												item.alterWhisperingRing();
											}
											else if (item.getItemType() == 11)
											{
												item.setName("Thinking Cap");
												item.alterThinkingCap();
											}
										}
										else if(creature.getName().compareTo(npcTheGatekeeper) == 0)
										{
											if (item.getItemType() == 17)
											{
												item.setName("Shadowscale Armor");
												item.alterShadowscaleArmor();
											}
											else if (item.getItemType() == 9)
											{
												item.setName("Wraith Hair Bow");
												item.alterWraithHairBow();
											}
											else if (item.getItemType() == 3)
											{
												item.setName("Wraith Spine");
												item.alterWraithSpine();
											}
											else if (item.getItemType() == 12)
											{
												item.setName("Dark Hood");
												item.alterWraithHood();
											}
										}
										else if(creature.getName().compareTo(npcLordMariusGaen) == 0)
										{
											if (item.getItemType() == 20)
											{
												item.setName("Royal Crested Shield");
												item.alterRoyalCrestedShield();
											}
											else if (item.getItemType() == 14)
											{
												item.setName("Dread Knight Helmet");
												item.alterDreadKnightHelmet();
											}
											else if (item.getItemType() == 4)
											{
												item.setName("Orc Slayer");
												item.alterOrcSlayer();
											}
											else if (item.getItemType() == 18)
											{
												item.setName("Dread Knight Armor");
												item.alterBlackKnightArmor();
											}
										}
										else if(creature.getName().compareTo(npcLadyEvangelin) == 0)
										{
											if (item.getItemType() == 2)
											{
												item.setName("Staff of Domination");
												item.alterStaffOfDomination();
											}
											else if (item.getItemType() == 10)
											{
												item.setName("Heart String Bow");
												item.alterHeartStringBow();
											}
											else if (item.getItemType() == 22)
											{
												item.setName("Vampire Blood Amulet");
												item.alterVampireBloodAmulet();
											}
											else if (item.getItemType() == 21)
											{
												item.setName("Wedding Ring");
												item.alterWeddingRing();
											}
										}
										else if(creature.getName().compareTo(npcArchelaus) == 0)
										{
											if (item.getItemType() == 1)
											{
												item.setName("Living Wood Staff");
												item.alterLivingWoodStaff();
											}
											else if (item.getItemType() == 13)
											{
												item.setName("Crown of the Lich");
												item.alterCrownOfTheLich();
											}
											else if (item.getItemType() == 15)
											{
												item.setName("Robe of the Lich");
												item.alterRobeOfTheLich();
											}
											else if (item.getItemType() == 5)
											{
												item.setName("Soul Eater");
												item.alterSoulEater();
											}
										}
										else if(creature.getName().compareTo(npcMedusa) == 0)
										{
											if (item.getItemType() == 9)
											{
												item.setName("Bow of Medusa");
												item.alterBowOfMedusa();
											}
											else if (item.getItemType() == 16)
											{
												item.setName("Gorgon Hide Armor");
												item.alterGorgonHideArmor();
											}
											else if (item.getItemType() == 20)
											{
												item.setName("Mirrored Shield");
												item.alterMirroredShield();
											}
											else if (item.getItemType() == 3)
											{
												item.setName("Adamantine Sword");
												item.alterAdamantineSword();
											}
										}
										else if(creature.getName().compareTo(npcTheGuardian) == 0)
										{
											if (item.getItemType() == 18)
											{
												item.setName("Plate of Titans");
												item.alterPlateOfTitans();
											}
											else if (item.getItemType() == 14)
											{
												item.setName("Helmet of Titans");
												item.alterHelmetOfTitans();
											}
											else if (item.getItemType() == 22)
											{
												item.setName("Necklace of Harmonia");
												item.alterNecklaceOfHarmonia();
											}
											else if (item.getItemType() == 13)
											{
												item.setName("Slave Crown");
												item.alterSlaveCrownOfTheGolem();
											}
										}
										else if(creature.getName().compareTo(npcThorgrim) == 0)
										{
											if (item.getItemType() == 7)
											{
												item.setName("Savage Axe");
												item.alterSavageAxe();
											}
											else if (item.getItemType() == 4)
											{
												item.setName("Savage Sword");
												item.alterSavageSword();
											}
											else if (item.getItemType() == 16)
											{
												item.setName("Savage Armor");
												item.alterSavageArmor();
											}
											else if (item.getItemType() == 2)
											{
												item.setName("Staff of the Witch");
												item.alterStaffOfTheWitch();
											}
										}
										else if(creature.getName().compareTo(npcBloodClot) == 0)
										{
											if (item.getItemType() == 17)
											{
												item.setName("Fibroblast Armor");
												item.alterFibroblastArmor();
											}
											else if (item.getItemType() == 12)
											{
												item.setName("Membrane Armor");
												item.alterMembraneArmor();
											}
											else if (item.getItemType() == 15)
											{
												item.setName("Plasmid Robe");
												item.alterPlasmidRobe();
											}
											else if (item.getItemType() == 21)
											{
												item.setName("Nucleus Ring");
												item.alterNucleusRing();
											}
										}
										else if(creature.getName().compareTo(npcTentacledHorror) == 0)
										{
											if (item.getItemType() == 22)
											{
												item.setName("Amulet of Horrors");
												item.alterAmuletOfHorrors();
											}
											else if (item.getItemType() == 16)
											{
												item.setName("Hide of Horrors");
												item.alterHideOfHorrors();
											}
											else if (item.getItemType() == 18)
											{
												item.setName("Plate of Horrors");
												item.alterPlateOfHorrors();
											}
											else if (item.getItemType() == 15)
											{
												item.setName("Robe of Horrors");
												item.alterRobeOfHorrors();
											}
											else if (item.getItemType() == 17)
											{
												item.setName("Scale of Horrors");
												item.alterScaleOfHorrors();
											}
											else if (item.getItemType() == 8)
											{
												item.setName("Battle Axe of Horrors");
												item.alterBattleAxeOfHorrors();
											}
											else if (item.getItemType() == 7)
											{
												item.setName("Crescent Axe of Horrors");
												item.alterCrescentAxeOfHorrors();
											}
											else if (item.getItemType() == 6)
											{
												item.setName("Hand Axe of Horrors");
												item.alterHandAxeOfHorrors();
											}
											else if (item.getItemType() == 10)
											{
												item.setName("Long Bow of Horrors");
												item.alterLongBowOfHorrors();
											}
											else if (item.getItemType() == 9)
											{
												item.setName("Short Bow of Horrors");
												item.alterShortBowOfHorrors();
											}
											else if (item.getItemType() == 14)
											{
												item.setName("Barbute of Horrors");
												item.alterBarbuteOfHorrors();
											}
											else if (item.getItemType() == 13)
											{
												item.setName("Crown of Horrors");
												item.alterCrownOfHorrors();
											}
											else if (item.getItemType() == 12)
											{
												item.setName("Hood of Horrors");
												item.alterHoodOfHorrors();
											}
											else if (item.getItemType() == 11)
											{
												item.setName("Headdress of Horrors");
												item.alterHeaddressOfHorrors();
											}
											else if (item.getItemType() == 20)
											{
												item.setName("Edged Shield of Horrors");
												item.alterEdgedShieldOfHorrors();
											}
											else if (item.getItemType() == 19)
											{
												item.setName("Round Shield of Horrors");
												item.alterRoundShieldOfHorrors();
											}
											else if (item.getItemType() == 2)
											{
												item.setName("Mage Staff of Horrors");
												item.alterMageStaffOfHorrors();
											}
											else if (item.getItemType() == 1)
											{
												item.setName("Wood Staff of Horrors");
												item.alterWoodStaffOfHorrors();
											}
											else if (item.getItemType() == 5)
											{
												item.setName("Great Sword of Horrors");
												item.alterGreatSwordOfHorrors();
											}
											else if (item.getItemType() == 4)
											{
												item.setName("Long Sword of Horrors");
												item.alterLongSwordOfHorrors();
											}
											else if (item.getItemType() == 3)
											{
												item.setName("Short Sword of Horrors");
												item.alterShortSwordOfHorrors();
											}
										}
									}
								}
								else
								{	
									item = Item.createRandomBossItem(creature.getLevel());
								}
							}
							else
							{
								if(gameType == GAME_TYPE_HARDCORE)
								{
									item = Item.createRandomCreatureItem(creature.getLevel());
								}
								else if(gameType == GAME_TYPE_NIGHTMARE)
								{
									item = Item.createRandomCreatureItem(creature.getLevel()+2);
								}
								else
								{
									item = Item.createRandomCreatureItem(creature.getLevel());
								}
							}
							
							item.setPosition(creature.getX(), creature.getY());
							// Each drop is scattered within ±0.875 units of the tile centre so
							// that several drops do not stack exactly.
							item.setMapPosition(dungeonMap.getMapX(item.getX()) + (rand.nextFloat()*1.75f-0.875f), dungeonMap.getMapY(item.getY()) + (rand.nextFloat()*1.75f-0.875f));
							
							// Type 25 picks its texture by its start damage as well as its type.
							if(item.getItemType() == 25) item.setImage(getItemTexture(item.getItemType(), item.getStartDamage()));
							else item.setImage(getItemTexture(item.getItemType()));
							items.add(item);
						}
						
						
						// Records boss kills by name. Later checks such as the final battle rely
						// on these flags rather than on scanning creatures.
						if(creature.isBoss())
						{
							if(creature.getName().compareTo(npcGrimlocBlackfist) == 0)
							{
								isGrimlocDead = true;
							}
							if(creature.getName().compareTo(npcTheGatekeeper) == 0)
							{
								isGatekeeperDead = true;
							}
							if(creature.getName().compareTo(npcTheHeretic) == 0)
							{
								isHereticDead = true;
							}
							if(creature.getName().compareTo(npcLordMariusGaen) == 0)
							{
								isMariusGaenDead = true;
							}
							if(creature.getName().compareTo(npcLadyEvangelin) == 0)
							{
								isEvangelinDead = true;
							}
							if(creature.getName().compareTo(npcArchelaus) == 0)
							{
								isArchelausDead = true;
							}
							if(creature.getName().compareTo(npcMedusa) == 0)
							{
								isMedusaDead = true;
							}
							if(creature.getName().compareTo(npcTheGuardian) == 0)
							{
								isTheGuardianDead = true;
							}
							if(creature.getName().compareTo(npcThorgrim) == 0)
							{
								isThorgrimDead = true;
							}
							if(creature.getName().compareTo(npcBloodClot) == 0)
							{
								isBloodClotDead = true;
							}
							if(creature.getName().compareTo(npcTentacledHorror) == 0)
							{
								isTentacledHorrorDead = true;
							}
						}
					}
				}
			}
			particleHit.Update(1);
			particleBash.Update(1);
			particleExplode.Update(1);
			particleAttacked.Update(1);
			spellEffect.Update(1);
			spellEffectSelf.Update(1);
			
			messages.expireMessages(previousTime);
			
			
			
					// Afflictions, buffs and skill ticks are frozen during dead, talk, pause, menu
					// and level-up. Particles and messages above still animate.
					if(currentGameState == GAME_STATE_DEAD || 
				   currentGameState == GAME_STATE_TALK || 
				   currentGameState == GAME_STATE_PAUSED || 
				   currentGameState == GAME_STATE_MENU || 
				   currentGameState == GAME_STATE_LEVELUP)
				{
					// jump to turn updates
				}
				else
				{
					player.expireAfflictions(previousTime);
				
					player.expireBuffs(previousTime);
					
					buffPanel.expire(previousTime);
					
					if(player.getSkillLevel(8) > 0 && player.isSkillActive(8))
					{
						if(player.isSkillFired(8, previousTime) && !player.isInvulnerable())
						{
							// Skill 8 drains 5% of max HP each time it fires, rounded (100 HP
							// gives 5), and shuts itself off once HP falls to that amount so it
							// cannot kill.
							player.damage((player.getHitpoints()*5+50)/100);
						}
						
						if(player.getCurrentHitpoints()<=((player.getHitpoints()*5+50)/100))
						{
							player.setSkillIsActive(8, false);
						}
					}
					if(player.getSkillLevel(22) > 0 && player.isSkillActive(22))
					{
						// Skills 22 and 25 cost the player's level in mana per fire and switch off
						// once mana is below that cost. The check comes before firing, so the last
						// fire in a tick still happens when mana exactly equals the cost.
						if(player.getCurrentMana()<player.getLevel())
						{
							player.setSkillIsActive(22, false);
						}
						
						if(player.isSkillFired(22, previousTime))
						{
							int skillLevel = player.getSkillLevel(22);
							// The aura damage is magic * 15% * skill level, rounded. Magic 40 at
							// level 2 gives 12, applied to all 9 tiles including the player's own.
							int damage = (player.getMagic()*15*skillLevel+50)/100;
							player.expendMana(player.getLevel());
						
							int playerX = player.getX();
							int playerY = player.getY();
							
							damageCreaturesAt(damage, playerX-1, playerY-1);
							damageCreaturesAt(damage, playerX, playerY-1);
							damageCreaturesAt(damage, playerX+1, playerY-1);
							
							damageCreaturesAt(damage, playerX-1, playerY);
							damageCreaturesAt(damage, playerX, playerY);
							damageCreaturesAt(damage, playerX+1, playerY);
							
							damageCreaturesAt(damage, playerX-1, playerY+1);
							damageCreaturesAt(damage, playerX, playerY+1);
							damageCreaturesAt(damage, playerX+1, playerY+1);
							
							
							
			      			
			       			spellEffect.setColor(1.0f, 0.7f, 0.3f);
			       			spellEffect.StartExplode(xpos-dxpos, dungeonMap.getFloorHeight(xpos-dxpos,zpos-dzpos) + 2.0f, zpos-dzpos);
							sounds.play(23, 0.8f);
						}
					}
					if(player.getSkillLevel(25) > 0 && player.isSkillActive(25))
					{
						if(player.getCurrentMana()<player.getLevel())
						{
							player.setSkillIsActive(25, false);
						}
						
						
						
			       		if(!spellEffectSelf.isActive())
			       		{
			       			spellEffectSelf.setColor(0.9f, 0.95f, 1.0f);
			       			spellEffectSelf.StartBlizzard();
		                    sounds.play(19, 0.8f);
						}
						
						
						if(player.isSkillFired(25, previousTime))
						{
							int skillLevel = player.getSkillLevel(25);
							// The blizzard does magic * 10% * skill level and slows by 5 per skill
							// level on every tile around the player.
							int damage = (player.getMagic()*10*skillLevel+50)/100;
							int slow = 5*skillLevel;
							player.expendMana(player.getLevel());
							
							int playerX = player.getX();
							int playerY = player.getY();
							
							damageCreaturesAt(damage, playerX-1, playerY-1);
							slowCreaturesAt(slow, playerX-1, playerY-1);
							damageCreaturesAt(damage, playerX, playerY-1);
							slowCreaturesAt(slow, playerX, playerY-1);
							damageCreaturesAt(damage, playerX+1, playerY-1);
							slowCreaturesAt(slow, playerX+1, playerY-1);
							
							damageCreaturesAt(damage, playerX-1, playerY);
							slowCreaturesAt(slow, playerX-1, playerY);
							damageCreaturesAt(damage, playerX, playerY);
							slowCreaturesAt(slow, playerX, playerY);
							damageCreaturesAt(damage, playerX+1, playerY);
							slowCreaturesAt(slow, playerX+1, playerY);
							
							damageCreaturesAt(damage, playerX-1, playerY+1);
							slowCreaturesAt(slow, playerX-1, playerY+1);
							damageCreaturesAt(damage, playerX, playerY+1);
							slowCreaturesAt(slow, playerX, playerY+1);
							damageCreaturesAt(damage, playerX+1, playerY+1);
							slowCreaturesAt(slow, playerX+1, playerY+1);
							
							
						}
					}
					
					if(player.getSkillLevel(14) > 0)
					{
						if(player.isSkillFired(14, previousTime))
						{
							// Skill 14 adds max HP times the skill level to a regen pool, then
							// heals by the current regen amount with negative damage.
							int regenHealth = player.getHitpoints()*player.getSkillLevel(14);
							player.addHealthRegenPoints(regenHealth);
							
							player.damage(-player.getHealthRegen());
						}
					}
					if(player.getSkillLevel(15) > 0)
					{
						if(player.isSkillFired(15, previousTime))
						{
							// Mana regen always fires. With skill 15 it scales by level+1, without
							// it by 1.
							int regenMana = player.getMana()*(player.getSkillLevel(15)+1);
							player.addManaRegenPoints(regenMana);
							
							player.expendMana(-player.getManaRegen());
						}
					}
					else
					{
						if(player.isSkillFired(15, previousTime))
						{
							int regenMana = player.getMana();
							player.addManaRegenPoints(regenMana);
							
							player.expendMana(-player.getManaRegen());
						}
					}
				}
			
			int turnLimit = 20;
			if(gameType == GAME_TYPE_NIGHTMARE) turnLimit = 10;
			
			// One turn passes every 21 + speed/5 ticks, or 11 + speed/5 in nightmare, since the
			// count is post-incremented. Speed 50 gives a turn every 31 ticks. Merchants and NPCs
			// update on this cadence even while turns are suspended.
			if(steps++ >turnLimit+player.getSpeed()/5)
			{
				if(currentGameState == GAME_STATE_DEAD || 
				   currentGameState == GAME_STATE_TALK || 
				   currentGameState == GAME_STATE_PAUSED || 
				   currentGameState == GAME_STATE_MENU || 
				   currentGameState == GAME_STATE_LEVELUP)
				{
					// no turn updates during these game states
				}
				else
				{	
					advanceTurn(1);
				}
				
				steps = 0;
			
				
				updateMerchant();
				updateNonPlayingCharacter();	
				
			}
		}
	}
}
