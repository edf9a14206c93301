/*
 * Holds a scripted conversation tied to one map tile: a list of statements walked by
 * statementIndex, with parallel angles and turns lists giving the look and turn to apply at each
 * statement. createSpeech builds an active one; callers step through it with hasNext and next, and
 * reset rewinds it.
 */
package com.ellalor.app;

import java.util.ArrayList;
import java.util.List;

class Speech {

	public static final int	ANGLE_NONE		= 0;
	public static final int	ANGLE_UP		= 1;
	public static final int	ANGLE_DOWN		= 2;
	
	public static final int	TURN_NONE		= 0;
	public static final int	TURN_LEFT		= 1;
	public static final int	TURN_RIGHT		= 2;
	public static final int	TURN_AROUND		= 3;
	
	private int				id;
	private int				x				= 0;
	private int				y				= 0;
	private Direction		facingDirection	= Direction.NONE;
	private boolean			isActive		= false;
	/**
	 * statements, turns and angles are read at the same index, so each needs at least as many
	 * entries as there are statements, or the getters throw.
	 */
	private List<String>	statements		= new ArrayList<String>();
	private List<Integer>	turns			= new ArrayList<Integer>();
	private List<Integer>	angles			= new ArrayList<Integer>();
	private int				statementIndex	= 0;

	public Speech() {

	}

	public static Speech createSpeech(final int id, final int x, final int y, final Direction facingDirection, final List<String> statements, final List<Integer> angles, final List<Integer> turns) {
		final Speech speech = new Speech();
		speech.id = id;
		speech.x = x;
		speech.y = y;
		speech.facingDirection = facingDirection;
		// The given lists are kept as references, not copied.
		speech.statements = statements;
		speech.isActive = true;
		speech.statementIndex = 0;
		speech.angles = angles;
		speech.turns = turns;
		return speech;
	}

	public int getID() {
		return id;
	}
	
	public String getCurrentStatement() {
		return statements.get(statementIndex);
	}
	
	public Direction getFacingDirection() {
		return facingDirection;
	}
	
	public boolean isAt(final int x, final int y) {
		return this.x == x && this.y == y;
	}
	
	public boolean isActive() {
		return isActive;
	}
	
	public boolean hasNext() {
		// True while the index is below the last statement: with three statements it is true at 0
		// and 1 and false at 2. next does not check this itself.
		return statementIndex < statements.size()-1;
	}

	public void next() {
		statementIndex += 1;
	}
	
	public void reset() {
		statementIndex = 0;
		isActive = true;
	}
	
	public void setIsActive(final boolean isActive) {
		this.isActive = isActive;
	}
	
	public boolean isLookUp() {
		// Unboxes the stored Integer, so a null entry throws.
		return angles.get(statementIndex) == ANGLE_UP;
	}

	public boolean isLookDown() {
		return angles.get(statementIndex) == ANGLE_DOWN;
	}

	public boolean isTurnLeft() {
		return turns.get(statementIndex) == TURN_LEFT;
	}

	public boolean isTurnRight() {
		return turns.get(statementIndex) == TURN_RIGHT;
	}

	public boolean isTurnAround() {
		return turns.get(statementIndex) == TURN_AROUND;
	}
}
