package com.ellalor.app;

/**
 * Each surface stores four corner heights, so floors and ceilings can slope across a section.
 */
class DungeonSection
{
	boolean walkable 			= false;	// Section is walkable by player.
	boolean visited 			= false;	// Section has been visited by player.
	int northWall 				= 0;		// Image for north wall.
	int southWall 				= 0;		// Image for south wall.
	int eastWall 				= 0;		// Image for east wall.
	int westWall 				= 0;		// Image for west wall.
	int floor 					= 0;		// Image for floor.
	int ceiling 				= 0;		// Image for ceiling.
	float floorHeightNW 		= 0.0f;	// Height of floor in northwest corner.
	float floorHeightNE 		= 0.0f;	// Height of floor in northeast corner.
	float floorHeightSW 		= 0.0f;	// Height of floor in southwest corner.
	float floorHeightSE 		= 0.0f;	// Height of floor in southeast corner.
	float ceilingHeightNW 		= 0.0f;	// Height of ceiling in northwest corner.
	float ceilingHeightNE 		= 0.0f;	// Height of ceiling in northeast corner.
	float ceilingHeightSW 		= 0.0f;	// Height of ceiling in southwest corner.
	float ceilingHeightSE 		= 0.0f;	// Height of ceiling in southeast corner.
	
	///////////
	//// Increases the height of the floor uniformly over all four sectional components.
	///////////
	public void increaseFloorHeight(float toAdd)
	{
		floorHeightNW += toAdd;
		floorHeightNE += toAdd;
		floorHeightSW += toAdd;
		floorHeightSE += toAdd;
	}
	
	///////////
	//// Increases the height of the ceiling uniformly over all four sectional components.
	///////////
	public void increaseCeilingHeight(float toAdd)
	{
		ceilingHeightNW += toAdd;
		ceilingHeightNE += toAdd;
		ceilingHeightSW += toAdd;
		ceilingHeightSE += toAdd;
	}
}
