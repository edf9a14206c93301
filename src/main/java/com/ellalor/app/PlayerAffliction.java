/*
 * Tracks one harmful effect on a player: damage over time paid out in fixed ticks, plus six status
 * flags that each lapse a set time after startTime. expire(long) is the per-update call; it fills
 * currentDotDamage with the damage due since the previous call and clears the flags whose time is
 * up, and isExpired then reports whether anything is left. The no-argument expire ends the effect
 * at once.
 */
package com.ellalor.app;

import java.io.Serializable;

class PlayerAffliction implements Serializable {

	private static final long		serialVersionUID	= 1L;
	
	public long							startTime			= 0;
	public long							lastTickTime		= 0;
	public int							dotTicks			= 0;
	public int							dotDamage			= 0;
	public int							dotFrequency		= 0;
	public boolean						slow				= false;
	public boolean						stun				= false;
	public boolean						paralyze			= false;
	public boolean						infected			= false;
	public boolean						blind				= false;
	public boolean						possessed			= false;
	public int							currentDotDamage	= 0;

	/**
	 * lastTickTime starts at startTime, so the first damage tick falls one dotFrequency later.
	 */
	PlayerAffliction(final long startTime, final int dotTicks, final int dotDamage, final int dotFrequency, final boolean slow, final boolean stun, final boolean paralyze, final boolean infected, final boolean blind, final boolean possessed) {
		this.startTime = startTime;
		lastTickTime = startTime;
		this.dotTicks = dotTicks;
		this.dotDamage = dotDamage;
		this.dotFrequency = dotFrequency;
		this.slow = slow;
		this.stun = stun;
		this.paralyze = paralyze;
		this.infected = infected;
		this.blind = blind;
		this.possessed = possessed;
	}

	int getCurrentDotDamage() {
		return currentDotDamage;
	}

	boolean isExpired() {
		return dotTicks <= 0 && !slow && !stun && !paralyze && !infected && !blind && !possessed;
	}
	
	boolean hasStatusEffects() {
		return slow || stun || paralyze || infected || blind || possessed;
	}
	
	boolean isDisease() {
		return infected;
	}
	
	boolean isPoison() {
		// Keyed on dotDamage rather than dotTicks, so this stays true after every tick has been
		// paid.
		return dotDamage > 0;
	}
	
	void removeStatusEffects() {
		slow = false;
		stun = false;
		paralyze = false;
		infected = false;
		blind = false;
		possessed = false;
	}
	
	void expire() {
		removeStatusEffects();
		dotTicks = 0;
	}

	void expire(final long currentTime) {
		// Reset on each call, so the value holds only the damage for this interval, not a running
		// total.
		currentDotDamage = 0;

		// DoT Damage
		long lastTime = lastTickTime;
		// The strict comparison pays ticks only for whole periods already passed. Example:
		// lastTickTime 0, dotFrequency 1000, dotDamage 4 and currentTime 2500 give two ticks,
		// currentDotDamage 8 and lastTickTime 2000. With dotFrequency 0, every remaining tick is
		// paid in one call.
		while (lastTime + dotFrequency < currentTime && dotTicks > 0) {
			dotTicks--;
			lastTickTime += dotFrequency;
			lastTime = lastTickTime;
			currentDotDamage += dotDamage;
		}

		// Flags lapse by total time since startTime, not since the last call: stun after 3000,
		// paralyze after 5000, slow, blind and possessed after 10000, and infected after 30000.
		final long elapsedTime = currentTime - startTime;

		// Stun
		if (elapsedTime > 3000L) {
			stun = false;
		}

		// Slow
		if (elapsedTime > 10000L) {
			slow = false;
		}

		// Paralyze
		if (elapsedTime > 5000L) {
			paralyze = false;
		}

		// Infected
		if (elapsedTime > 30000L) {
			infected = false;
		}

		// Blind
		if (elapsedTime > 10000L) {
			blind = false;
		}

		// Others
		if (elapsedTime > 10000L) {
			possessed = false;
		}

	}
}
