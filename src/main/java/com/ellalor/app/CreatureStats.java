/*
 * Holds one species-level stat block, with hit points given as a start and end pair. The
 * constructor copies all seven values unchanged, with no range or ordering checks.
 */
package com.ellalor.app;

import java.io.Serializable;

/**
 * Stores base creature stats
 */
class CreatureStats implements Serializable {

	private static final long serialVersionUID = 1L;

	public int level;
	public int startHitpoints;
	public int endHitpoints;
	public int speed;
	public int armor;
	public int sight;
	public int sense;
	
	public CreatureStats(int level, int startHitpoints, int endHitpoints, int speed, int armor, int sight, int sense) {
	    this.level = level;
	    this.startHitpoints = startHitpoints;
	    this.endHitpoints = endHitpoints;
	    this.speed = speed;
	    this.armor = armor;
	    this.sight = sight;
	    this.sense = sense;
	}
	
}
