/*
 * Plain container for one creature's saved state: identity, species and levels, float map and int
 * tile positions, a movement target, status flags, current stats, name, facing, inventory, and
 * long timestamps of recent events. All fields are package-private, and the class is marked
 * Serializable with a fixed version id.
 */
package com.ellalor.app;

import java.io.Serializable;

/**
 * Stores creature save data
 */
public class CreatureData implements Serializable { 
	
	private static final long serialVersionUID = 1L;
	
	int creatureID;
	int species;
	int dungeonLevel;
	int level;
	
	float mapX;
	float mapY;
	
	int x;
	int y;
	int targetX;
	int targetY;
	
	int creatureType;
	int creatureState;
	
	boolean isFrozen;
	boolean isStunned;
	boolean isActive;
	boolean isBoss;
	boolean isSelected;
	boolean isSlowed;
	
	float currentMapX;
	float currentMapY; 
	
	int hitpoints;
	int currentHitpoints;
	int armor;
	int speed;
	int sight;
	int sense;
	int image;
	
	String name;

	Vertex directionVector;
	float facingDirection;
	
	Item[] inventory;
	
	long deathTime;
	long lastAttack;
	long lastDamage;
	long lastFrozen;
	long lastMove;
	long lastSlowed;
	long lastStunned;
	int actionCount;
	
}
