/*
 * Describes one dungeon trap: createTrap picks its type at random, callers set its tile and map
 * positions, and trigger records when it went off.
 */
package com.ellalor.app;

import java.io.Serializable;

public class Trap implements Serializable {

    public static final int TRAP_SPIKE = 0;
    public static final int TRAP_TELEPORT = 1;
    /**
     * Count of trap types, one past the last type value.
     */
    public static final int TRAP_SIZE = 2;
	private static final long serialVersionUID = 1L;
    
    private int trapType = TRAP_SPIKE;
    private boolean triggered = false;
    private long triggerTime = 0L;
    private int x = 0;
    private int y = 0;
    private float mapX = 0;
    private float mapY = 0;

    public static Trap createTrap() {
        final Trap trap = new Trap();
        // nine traps in ten are spike traps, the rest teleport traps
        final int roll = StaticRandom.getRandom().nextInt(100);

        // nextInt(100) returns 0 to 99, so 90 of the 100 values give a spike.
        if (roll < 90) {
            trap.trapType = TRAP_SPIKE;
        }
        else {
            trap.trapType = TRAP_TELEPORT;
        }
        return trap;
    }

    /**
     * Nothing in this class clears triggered; a repeat call only updates triggerTime.
     */
    public void trigger(final long timeTriggered) {
        triggered = true;
        triggerTime = timeTriggered;
    }
    
    public void setPosition(final int x, final int y) {
		this.x = x;
		this.y = y;
	}
    
    /**
     * Float coordinates kept beside the integer tile position set by setPosition.
     */
    public void setMapPosition(final float mapX, final float mapY) {
    	this.mapX = mapX;
    	this.mapY = mapY;
		}

    public int getTrapType() {
		return trapType;
	}

    public boolean isTriggered() {
		return triggered;
	}

    public long getTriggerTime() {
		return triggerTime;
	}

    public int getX() {
		return x;
	}

    public int getY() {
		return y;
	}
    
    public float getMapX() {
		return mapX;
	}

    public float getMapY() {
		return mapY;
	}
}
