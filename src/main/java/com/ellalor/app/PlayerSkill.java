/*
 * Times a skill's use with two clocks. lastActivate gates reuse through isRefreshed, and lastFired
 * spaces repeated firing through isFired; both are measured from the millis values that callers
 * pass.
 */
package com.ellalor.app;

import java.io.Serializable;

class PlayerSkill implements Serializable  {

	private static final long	serialVersionUID	= 1L;
	
	int level = 0;
	int range = 1;
	boolean isActive = false;
	long lastActivate = 0L;
	long lastFired = 0L;
	long refreshTicks = 1000L;
	long fireTicks = 1000L;

	public void activate(final long millis) {
		lastActivate = millis;
		lastFired = millis;
		isActive = true;
	}

	public void fire(final long millis) {
		lastActivate = millis;
		lastFired = millis;
	}

	public void deactivate(final long millis) {
		isActive = false;
	}

	public void setRange(final int range) {
		this.range = range;
	}

	public void setRefreshTicks(final long refreshTicks) {
		this.refreshTicks = refreshTicks;
	}

	public void setFireTicks(final long fireTicks) {
		this.fireTicks = fireTicks;
	}

	public void setIsActive(final boolean isActive) {
		this.isActive = isActive;
	}

	public boolean isActive() {
		return isActive;
	}

	public boolean isRefreshed(final long millis) {
		// Only strictly after the cooldown: lastActivate 1000 with refreshTicks 1000 gives false
		// at 2000 and true at 2001.
		if (millis > lastActivate + refreshTicks) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean isFired(final long millis) {
		// A true result also moves lastFired. The check guarantees that lastFired + fireTicks is
		// below millis, so lastFired always ends at millis, and a second call with the same time
		// returns false.
		if (millis > lastFired + fireTicks) {
			lastFired = lastFired + fireTicks;
			if (lastFired < millis) {
				lastFired = millis;
			}
			return true;
		}
		else {
			return false;
		}
	}
}
