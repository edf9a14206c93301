package com.ellalor.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Enumerated Data Type that holds facing information for objects.
 */
public enum Direction
{
	NONE, NORTH, NORTHEAST, EAST, SOUTHEAST, SOUTH, SOUTHWEST, WEST, NORTHWEST;
	
	/**
	 * Convert a direction to it's opposite direction.
	 * @return Direction The Direction opposite this one.
	 */
	public Direction getOpposite()
	{
		switch(this)
		{
			case NONE: 		return NONE;
			case NORTH: 	return SOUTH;
			case NORTHEAST: return SOUTHWEST;
			case EAST: 		return WEST;
			case SOUTHEAST:	return NORTHWEST;
			case SOUTH: 	return NORTH;
			case SOUTHWEST: return NORTHEAST;
			case WEST: 		return EAST;
			case NORTHWEST:	return SOUTHEAST;
		}
		
		return NONE;
	}
	
	/**
	 * Find the direction when turning Counter-Clockwise 90 degrees from the direction.
	 * @return Direction The Direction when turning Counter-Clockwise 90 degrees from this one.
	 */
	public Direction getLeft90Degrees()
	{
		switch(this)
		{
			case NONE: 		return NONE;
			case NORTH: 	return WEST;
			case NORTHEAST: return NORTHWEST;
			case EAST: 		return NORTH;
			case SOUTHEAST:	return NORTHEAST;
			case SOUTH: 	return EAST;
			case SOUTHWEST: return SOUTHEAST;
			case WEST: 		return SOUTH;
			case NORTHWEST:	return SOUTHWEST;
		}
		
		return NONE;
	}
	
	/**
	 * Find the direction when turning Clockwise 90 degrees from the direction.
	 * @return Direction The Direction when turning Clockwise 90 degrees from this one.
	 */
	public Direction getRight90Degrees()
	{
		switch(this)
		{
			case NONE: 		return NONE;
			case NORTH: 	return EAST;
			case NORTHEAST: return SOUTHEAST;
			case EAST: 		return SOUTH;
			case SOUTHEAST:	return SOUTHWEST;
			case SOUTH: 	return WEST;
			case SOUTHWEST: return NORTHWEST;
			case WEST: 		return NORTH;
			case NORTHWEST:	return NORTHEAST;
		}
		
		return NONE;
	}
	
	/**
	 * Convert a direction constant to its rotation angle in degrees (counter-clockwise from north).
	 * @return float The angle of rotation corresponding to direction.
	 */
	public float getAngle()
	{
		switch(this)
		{
			case NORTH: 	return 0.0f;
			// Angles grow counter-clockwise from north, so east is 270 rather than 90.
			case NORTHEAST: return 315.0f;
			case EAST: 		return 270.0f;
			case SOUTHEAST:	return 225.0f;
			case SOUTH: 	return 180.0f;
			case SOUTHWEST: return 135.0f;
			case WEST: 		return 90.0f;
			case NORTHWEST:	return 45.0f;
		}
		
		// Reached only for NONE, which maps to north's angle.
		return 0.0f;
	}
	
	/**
	 * Find the change in x position for the direction constant as if facing the corresponding direction.
	 * @return int The change in x position for the direction as if facing the corresponding direction.
	 */
	public int getFacingXOffset()
	{
		switch(this)
		{
			// Diagonals give 0 here and in getFacingYOffset, so only the four cardinal directions
			// move a position.
			case EAST: 	return 1;
			case WEST: 	return -1;
			default:	return 0;
		}
	}
	
	/**
	 * Find the change in y position for the direction constant as if facing the corresponding direction.
	 * @return int The change in y position for the direction as if facing the corresponding direction.
	 */
	public int getFacingYOffset()
	{
		switch(this)
		{
			// Y grows southward, so north steps -1.
			case NORTH:	return -1;
			case SOUTH:	return 1;
			default:	return 0;
		}
	}
	
	/**
	 * Convert an angle (ccw from north) to it's closest cardinal direction.
	 * @param angle	Angle in degrees to get the direction for.
	 * @return Direction The cardinal direction closest for angle.
	 */
	public static Direction getBasicDirectionFromAngle(float angle)
	{
		// Negative angle, wrap it into the positive range.
		if(angle<0)
			angle = 360 - Math.abs((-angle)%360);
		
		// Angle larger than 360, find excess revolutions.
		if(angle>=360.0f)
			angle = angle%360;
		
		// North
		if((angle>=0.0f && angle<=45.0f) || angle>315.0f)
			return NORTH;
		// West
		else if(angle>45.0f && angle<=135.0f)
			return WEST;
		// South
		else if(angle>135.0f && angle<=225.0f)
			return SOUTH;
		// East
		else if(angle>225.0f && angle<=315.0f)
			return EAST;
		
		// Reached only when no range matches, such as for NaN.
		return NONE;
	}
	
	/**
	 * Find compass direction between two points using only the four cardinal directions N, S, E, W.
	 * @param x1 Reference X position.
	 * @param y1 Reference Y position.
	 * @param x2 Secondary X position used to find the direction pointing to relative to x1, y1.
	 * @param y2 Secondary Y position used to find the direction pointing to relative to x1, y1.
	 * @return Direction a basic direction corresponding the direction pointing to x2, y2 relative to position x1, y1.
	 */
	public static Direction getBasicDirectionBetweenPoints(int x1, int y1, int x2, int y2)
	{
		// The random source is needed only to break diagonal ties.
		Random rand = StaticRandom.getRandom();
		
		int distanceX = x2 - x1;
		int distanceY = y2 - y1;
		
		// Secondary position is more south or north of reference position.
		if(Math.abs(distanceX) < Math.abs(distanceY))
		{
			// Secondary position is more south of reference point.
			if(distanceY > 0)
				return Direction.SOUTH;
			// Secondary position is more north of reference point.
			else if(distanceY < 0)
				return Direction.NORTH;
		}
		// Secondary point is more east or west of reference point.
		else if(Math.abs(distanceY) < Math.abs(distanceX))
		{
			// Secondary position is more east of reference point.
			if(distanceX > 0)
				return Direction.EAST;
			// Secondary position is more west of reference point.
			else if(distanceX < 0)
				return Direction.WEST;
		}
		// Secondary position is equally far along both axes, pick one at random.
		else
		{
			if(rand.nextFloat()<0.5f)
			{
				if(distanceX > 0)
					return Direction.EAST;
				else
					return Direction.WEST;
			}
			else
			{
				if(distanceY > 0)
					return Direction.SOUTH;
				else
					return Direction.NORTH;
			}
		}
		
		// Unreachable in practice, because a strictly larger absolute distance is never zero.
		return Direction.NONE;
	}
	
	/**
	 * Find alternative compass direction, pointing to previous direction, between two points using only the four cardinal directions N, S, E, W.
	 * @param previousDirection Facing direction before comparison in order to remove direction from consideration.
	 * @param x1 Reference X position.
	 * @param y1 Reference Y position.
	 * @param x2 Secondary X position used to find the direction pointing to relative to x1, y1.
	 * @param y2 Secondary Y position used to find the direction pointing to relative to x1, y1.
	 * @return Direction a basic direction corresponding the direction pointing to x2, y2 relative to position x1, y1 that is better than the previous direction.
	 */
	public static Direction getAlternativeDirectionBetweenPoints(Direction previousDirection, int x1, int y1, int x2, int y2)
	{
		Random rand = StaticRandom.getRandom();
		
		int distanceX = x2 - x1;
		int distanceY = y2 - y1;
		
		// Secondary position is more south or north of reference position.
		if(Math.abs(distanceX) < Math.abs(distanceY))
		{
			// Secondary position is more east of reference point.
			if(distanceX > 0)
				return Direction.EAST;
			// Secondary position is more west of reference point.
			else if(distanceX < 0)
				return Direction.WEST;
			
			// Secondary position is due north or south of reference point.
			if(rand.nextFloat()>=0.5f)
				return Direction.EAST;
			else
				return Direction.WEST;
		}
		// Secondary point is more east or west of reference point.
		else if(Math.abs(distanceY) < Math.abs(distanceX))
		{
			// Secondary position is more south of reference point.
			if(distanceY > 0)
				return Direction.SOUTH;
			// Secondary position is more north of reference point.
			else if(distanceY < 0)
				return Direction.NORTH;
			
			// Secondary position is due east or west of reference point.
			if(rand.nextFloat()>=0.5f)
				return Direction.NORTH;
			else
				return Direction.SOUTH;
		}
		// Secondary position is equally far along both axes.
		else
		{
			// The previous move was horizontal, so the vertical axis is chosen, and the reverse.
			if((previousDirection == Direction.EAST) || (previousDirection == Direction.WEST))
			{
				if(distanceY > 0)
					return Direction.SOUTH;
				else
					return Direction.NORTH;
			}
			else
			{
				if(distanceX > 0)
					return Direction.EAST;
				else
					return Direction.WEST;
			}
		}
	}
	
	/**
	 * Returns a new shuffled list of the eight real directions on each call. NONE is never
	 * included.
	 */
	public static List<Direction> getRandomDirections()
	{
		List<Direction> directions = new ArrayList<Direction>();
		directions.add(NORTH);
		directions.add(NORTHEAST);
		directions.add(EAST);
		directions.add(SOUTHEAST);
		directions.add(SOUTH);
		directions.add(SOUTHWEST);
		directions.add(WEST);
		directions.add(NORTHWEST);
		Collections.shuffle(directions);
		return directions;
	}
}
