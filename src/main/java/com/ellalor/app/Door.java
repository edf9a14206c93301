package com.ellalor.app;

import java.io.Serializable;

/**
 * Door class used to create animated doors in the game and define how the doors should behave.
 */
public class Door implements Serializable
{
	/**
	 * currentID is static and so is not serialized with a door. Restore it with setCurrentID after
	 * loading, or new doors will reuse IDs.
	 */
	private static final long serialVersionUID = 1L;
	
	/** Door orientation constant. */
	public static final int DOOR_ORIENTATION_NS		= 0;
	/** Door orientation constant. */
	public static final int DOOR_ORIENTATION_EW		= 1;
	
	public static final int DOOR_STATE_OPENED		= 0;	// Door is currently fully opened.
	public static final int DOOR_STATE_CLOSED		= 1;	// Door is currently fully closed and can be opened.
	public static final int DOOR_STATE_OPENING		= 2;	// Door is currently being opened.
	public static final int DOOR_STATE_CLOSING		= 3;	// Door is currently being closed.
	public static final int DOOR_STATE_STUCK		= 4;	// Door is stuck and cannot be moved.
	public static final int DOOR_STATE_LOCKED		= 5;	// Door is locked and cannot be opened.
	public static final int DOOR_STATE_BROKE		= 6;	// Door has been destroyed.
	
	private static int currentID = 0;
	private int doorID = 0;				// ID Door
	private int orientation = 0;		// Orientation of the door in the level.
	private int x = 0;					// X position for door in level.
	private int y = 0;					// Y position for door in level.
	private float mapX = 0x0;			// X position for door on map.
	private float mapY = 0x0;			// Y position for door on map.
	private float doorOffset = 0;		// Door offset
	private int image = 0;				// Image ID for door.
	private float closedHeight = 0f;	// Height at which door is fully closed.
	private float openedHeight = 0f;	// Height at which door is fully opened.
	private float currentHeight = 0f;	// Current top height of door.
	private float height = 0f;			// Cached door height.
	private float height_2 = 0f;		// Cached height divided by two.
	private int state = 0;				// State of the door (open, closed, etc).
	
	/**
	 * Creates a door with a specified orientation. Heights are set afterwards through setDoorProperties.<br><br>
	 * Default properties
	 * <pre>{@code
	 * closedHeight = 0.0f;
	 * openedHeight = 0.0f;
	 * height = 0.0f;
	 * height_2 = 0.0f;
	 * currentHeight = 0.0f;
	 * state = DOOR_STATE_CLOSED;
	 * doorOffset = 0.0f;
	 * }</pre>
	 * @param orientation	Orientation of the door, defined by DOOR_ORIENTATION constants.
	 * @return The new door.
	 */
	public static Door createDoor(int orientation)
	{
		Door door = new Door();
		// IDs come from one counter shared by all doors, so creation order determines each ID.
		door.doorID = currentID++;
		door.orientation = orientation;
		
		door.closedHeight = 0f;
		door.openedHeight = 0f;
		door.height = 0f;
		door.height_2 = 0f;
		door.state = DOOR_STATE_CLOSED;
		door.doorOffset = 0;
		return door;
	}
	
	/**
	 * Set the doors position on the map.
	 * @param mapX	X position for door on map.
	 * @param mapY	Y position for door on map.
	 */
	public void setMapPosition(float mapX, float mapY)
	{
		this.mapX = mapX;
		this.mapY = mapY;
	}
	
	/**
	 * Set the doors x and y position in the level.
	 * @param x X position of the door.
	 * @param y Y position of the door.
	 */
	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Set the doors offset off the wall it appears against.
	 * @param doorOffset Offset of door from the wall.
	 */
	public void setDoorOffset(float doorOffset)
	{
		this.doorOffset = doorOffset;
	}
	
	/**
	 * Sets current, closed and opened heights for the vertical position of a door.
	 * @param closed Y position for when door is completely closed.
	 * @param opened Y position for when door is completely opened.
	 * @param state	Physics state such as opened, closed or stuck.
	 */
	public void setDoorProperties(float closed, float opened, int state)
	{
		closedHeight = closed;
		// The door stops at 90% of its travel. For example, closed 0 and opened 2 give
		// openedHeight 1.8, while height stays at the full 2 and height_2 at 1.
		openedHeight = closed + (opened - closed)*0.9f;
		this.state = state;
		height = opened - closed;
		height_2 = height*0.5f;
		
		///// Set state at the beginning.
		if(state == DOOR_STATE_STUCK || state == DOOR_STATE_LOCKED || state ==  DOOR_STATE_CLOSED || state == DOOR_STATE_OPENING)
			currentHeight = closedHeight;
		if(state == DOOR_STATE_CLOSING || state == DOOR_STATE_OPENED)
			currentHeight = openedHeight;
	}
	
	/**
	 * Activate a door causing it to begin to open or close depending on it's physics state.
	 */
	public void activate()
	{
		switch(state)
		{
			///// Door is currently closed, begin opening door.
			case DOOR_STATE_CLOSED:
				state = DOOR_STATE_OPENING;
				break;
			///// Door is currently opened, begin closing door.
			case DOOR_STATE_OPENED:
				state = DOOR_STATE_CLOSING;
				break;
		}
	}
	
	/**
	 * Activates or deactivates the physics state to or from locked physics state. Only works if door is closed or locked.
	 */
	public void activateLock()
	{
		switch(state)
		{
			case DOOR_STATE_CLOSED:
				state = DOOR_STATE_LOCKED;
				break;
			case DOOR_STATE_LOCKED:
				state = DOOR_STATE_CLOSED;
				break;
		}
	}
	
	/**
	 * Updates the physics of a door. Used for opening or closing doors to their appropriate physics state.
	 */
	public void update()
	{
		switch(state)
		{
			case DOOR_STATE_OPENING:
				// The door moves a fixed 0.2 per update. With the example above, opening takes 9
				// updates, and the clamp absorbs float overshoot.
				currentHeight += 0.2f;
				if(currentHeight >= openedHeight)
				{
					currentHeight = openedHeight;
					state = DOOR_STATE_OPENED;
				}
				break;
			case DOOR_STATE_CLOSING:
				currentHeight -= 0.2f;
				if(currentHeight <= closedHeight)
				{
					currentHeight = closedHeight;
					state = DOOR_STATE_CLOSED;
				}
				break;
		}
	}
	
	/**
	 * Sets the doors image.
	 * @param image ID of the door's texture.
	 */
	public void setImage(int image)
	{
		this.image = image;
	}
	
	/**
	 * Destroys a door by setting it's physics state to BROKE.
	 */
	public void destroy() 
	{
		state = DOOR_STATE_BROKE;
		// Raises a broken door to the full height (2 in the example). This is above the 90%
		// openedHeight stop.
		currentHeight = closedHeight + height;
	}
	
	/**
	 * Get the current door ID increment count.
	 * @return	Current ID increment count.
	 */
	public static int getCurrentID()
	{
		return currentID;
	}
	
	/**
	 * Gets the doors single instance ID.
	 * @return The doors's ID.
	 */
	public int getID()
	{
		return doorID;
	}
	
	/**
	 * Gets the image ID for a doors texture.
	 * @return ID of the Door's texture.
	 */
	public int getImage()
	{
		return image;
	}
	
	/**
	 * The x position of the door.
	 * @return X position for the door.
	 */
	public int getX()
	{
		return x;
	}
	
	/**
	 * The y position of the door.
	 * @return Y position for the door.
	 */
	public int getY()
	{
		return y;
	}
	
	/**
	 * Get the offset of the door from the wall it appears against.
	 * @return Offset of the door from the wall it appears against.
	 */
	public float getDoorOffset()
	{
		return doorOffset;
	}
	
	/**
	 * Gets the x position of the door on the map.
	 * @return X position of the door on the map.
	 */
	public float getMapX()
	{
		return mapX;
	}
	
	/**
	 * Gets the y position of the door on the map.
	 * @return Y position of the door on the map.
	 */
	public float getMapY()
	{
		return mapY;
	}
	
	/**
	 * Gets the current height of a door which is in interpolated position between opened and closed heights.
	 * @return Current height of the door at it's interpolated position.
	 */
	public float getCurrentHeight()
	{
		return currentHeight;
	}
	
	/**
	 * Gets the current cached value of the height of the door.
	 * @return Current height of the door.
	 */
	public float getHeight()
	{
		return height;
	}
	
	/**
	 * Gets the current cached value for half the doors height.
	 * @return Half the doors height.
	 */
	public float getHeightDiv2()
	{
		return height_2;
	}
	
	/**
	 * Get the physics state of a door. Determines how it will open and close.
	 * @return Physics State of a Door.
	 */
	public int getState()
	{
		return state;
	}
	
	public int getOrientation()
	{
		return orientation;
	}
	
	/**
	 * Set the current Door ID value used for the next created door.
	 * @param id Next door ID.
	 */
	public static void setCurrentID(int id)
	{
		currentID = id;
	}
}
