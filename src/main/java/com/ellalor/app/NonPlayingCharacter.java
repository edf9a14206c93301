/*
 * Holds a non-playing character's grid cell and a 3D map position that updateOffset moves toward a
 * destination. It also keeps the character's size, rendering height offset, facing angle, state,
 * selection, image and model. Unlike the merchant, it has no inventory or animator, and its facing
 * changes only through setFacingDirection.
 */
package com.ellalor.app;

import java.util.Date;
import java.util.Random;

public class NonPlayingCharacter 
{
	public final static int STATE_STAND = 0; // NPC Standing Normally
	public final static int STATE_INTERACT = 1; // NPC is interacting with a character
	
	private int x; // Current NPC X Location
	private int y; // Current NPC Y Location
	
	private float mapX; // Destination NPC 3D Map X
	private float mapY; // Desitnation NPC 3D Map Y
	
	private float currentMapX; // Current NPC 3D Map X
	private float currentMapY; // Current NPC 3D Map Y
	
	/**
	 * Width and height default to 3.6, with a 2.0 rendering offset, until the setters change them.
	 */
	private float height; // Height of NPC
	private float width; // Width of NPC
	
	private float heightOffset; // Rendering height offset
	
	private String name; // Name of the NPC
	private int level; // Level of the NPC
	
	/**
	 * Holds this character's STATE_STAND or STATE_INTERACT value.
	 */
	private int merchantState; // Current state
	
	private boolean isSelected; // Whether the NPC is selected
	
	private float facingDirection; // Facing direction in degrees
	
	private int image;
	
	MD2Model npcModel;
	
	public NonPlayingCharacter()
	{
		x = 0;
		y = 0;
		
		mapX = 0.0f;
		mapY = 0.0f;
		
		currentMapX = 0.0f;
		currentMapY = 0.0f;
		
		height = 3.6f; // Default Values
		width = 3.6f;
		
		heightOffset = 2.0f;
		
		level = 1;
		
		merchantState = STATE_STAND;
		
		isSelected = false;
		
		facingDirection = 0.0f;
		
		npcModel = null;
	}
	
	/**
	 * Sets only the name and level; every other field keeps its constructor default.
	 */
	public static NonPlayingCharacter createNonPlayingCharacter(String name, int level)
	{
		NonPlayingCharacter nonplayingcharacter = new NonPlayingCharacter();
		
		Random rand = new Random();
		rand.setSeed(new Date().getTime());
		
		nonplayingcharacter.name = name;
		nonplayingcharacter.level = level;
		
		return nonplayingcharacter;
	}
	
	//================================================
	// Getters
	//================================================
	
	String getName() { return name; }
	
	int getImage() { return image; }
	
	int getLevel() { return level; }
	
	int getState() { return merchantState; }
	
	int getX() { return x; }
	int getY() { return y; }
	
	float getMapX() { return currentMapX; }
	float getMapY() { return currentMapY; }
	
	public float getDestinationX() { return mapX; }
	public float getDestinationY() { return mapY; }
	
	public float getWidth() { return width; }
	public float getHeight() { return height; }
	
	public float getHeightOffset() { return heightOffset; }
	
	public float getFacingDirection() { return facingDirection; }
	
	public MD2Model getModel() { return npcModel; }
	
	boolean isSelected() { return isSelected; }
	
	//================================================
	// Move Methods
	//================================================
	
	public void move(Direction direction)
	{
		// Moves one grid cell per call; north lowers y, so y grows southward.
		switch(direction)
		{
		case NORTH:
			y--;
			break;
		case SOUTH:
			y++;
			break;
		case EAST:
			x++;
			break;
		case WEST:
			x--;
			break;
		}
	}
	
	public void move(Direction direction, float speed)
	{
		switch(direction)
		{
		case NORTH:
			y--;
			break;
		case SOUTH:
			y++;
			break;
		case EAST:
			x++;
			break;
		case WEST:
			x--;
			break;
		}
	}
	
	/**
	 * Uses the same per-axis stepping as the merchant but changes no animation. Each axis moves at
	 * most offset per call and snaps once within it: from 0 toward -1 with offset 0.3 it goes
	 * -0.3, -0.6, -0.9, then -1.
	 */
	public void updateOffset(float offset)
	{
		float deltaX = mapX-currentMapX;
		float deltaY = mapY-currentMapY;
		
		if (deltaX > offset)
		{
			currentMapX += offset;
		}
		else if (deltaX < -offset)
		{
			currentMapX -= offset;
		}
		else
			currentMapX = mapX;
		
		if (deltaY > offset)
		{
			currentMapY += offset;
		}
		else if (deltaY < -offset)
		{
			currentMapY -= offset;
		}
		else
			currentMapY = mapY;
	}
	
	//================================================
	// Setting Methods
	//================================================
	
	public void setImage(int image) { this.image = image; }
	
	public void setPosition(int gridX, int gridY)
	{
		x = gridX;
		y = gridY;
	}
	
	/**
	 * Sets current and destination together, so the character appears in place instead of walking.
	 */
	public void setMapPosition(float gridX, float gridY)
	{
		currentMapX = gridX;
		currentMapY = gridY;
		mapX = gridX;
		mapY = gridY;
	}
	
	/**
	 * Only the destination changes; later updateOffset calls move the character toward it.
	 */
	public void moveTo(float x, float y)
	{
		mapX = x; mapY = y;
	}
	
	void setState(int state) { merchantState = state; }
	
	void setWidth(float width) { this.width = width; }
	
	void setHeight(float height) { this.height = height; }
	
	void setHeightOffset(float offset) { heightOffset = offset; }
	
	void setIsSelected(boolean isSelected) { this.isSelected = isSelected; }
	
	/**
	 * Angle in degrees, matching the field it sets.
	 */
	void setFacingDirection(float angle) { facingDirection = angle; }
	
	void setModel(MD2Model model) { npcModel = model; }
}
