/*
 * Holds one beneficial effect: flat stat bonuses and three flags that last for duration from
 * startTime, plus optional healing paid in ticks. expire(long) must run before isExpired, since it
 * stores the time that isExpired compares against. It also fills currentRegenHeal with the healing
 * due since the previous call.
 */
package com.ellalor.app;

import java.io.Serializable;

class PlayerBuff implements Serializable {

	private static final long	serialVersionUID			= 1L;
	
	public long					startTime					= 0;
	public long					duration					= 0;
	/**
	 * Only written by expire(long); until then it is 0, so isExpired compares against time 0.
	 */
	public long					currentTime					= 0;

	public long					lastTickTime				= 0;
	public int					regenTicks					= 0;
	public int					regenHeal					= 0;
	public int					regenFrequency 				= 0;

	public int					hitpoints					= 0;
	public int					mana						= 0;
	public int					strength					= 0;
	public int					endurance					= 0;
	public int					agility						= 0;
	public int					magic						= 0;
	public int					speed						= 0;
	public int					magicResistance				= 0;
	public int					physicalResistance			= 0;
	
	public boolean				invisibility				= false;
	public boolean				detection					= false;
	public boolean				invulnerability				= false;
	public int					currentRegenHeal			= 0;

	PlayerBuff(final long startTime, final long duration, final int regenTicks, final int regenHeal, final int regenFrequency, final int hitpoints, final int mana, final int strength, final int endurance, final int agility, final int magic, final int speed, final int magicResistance, final int physicalResistance, final boolean invisibility, final boolean detection, final boolean invulnerability) {
		this.startTime = startTime;
		this.duration = duration;
		lastTickTime = startTime;
		this.regenTicks = regenTicks;
		this.regenHeal = regenHeal;
		this.regenFrequency = regenFrequency;
		this.hitpoints = hitpoints;
		this.mana = mana;
		this.strength = strength;
		this.endurance = endurance;
		this.agility = agility;
		this.magic = magic;
		this.speed = speed;
		this.magicResistance = magicResistance;
		this.physicalResistance = physicalResistance;
		this.invisibility = invisibility;
		this.detection = detection;
		this.invulnerability = invulnerability;
	}
	
	int getCurrentRegenHeal() {
		return currentRegenHeal;
	}
	
	boolean isExpired() {
		// Needs both the duration to have passed and every regen tick to be paid. Example:
		// startTime 1000 with duration 5000 ends at currentTime 6000 or later, provided regenTicks
		// is 0.
		return currentTime >= startTime + duration && regenTicks <= 0;
	}
	
	void expire(final long currentTime) {
		currentRegenHeal = 0;
		this.currentTime = currentTime;
		
		// Regen healing
		while (lastTickTime + regenFrequency < currentTime && regenTicks > 0) {
			regenTicks--;
			lastTickTime += regenFrequency;
			currentRegenHeal += regenHeal;
		}
	}
}
