/*
 * Models a shop keeper on a grid cell with a separate smoothed 3D map position. updateOffset walks
 * that position toward a destination set by moveTo and switches the animator between standing and
 * running as it goes. createMerchant builds a merchant with forty random store items near its
 * level, sorted. The inventory methods keep items in fixed slots and find them by item ID.
 */
package com.ellalor.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Merchant
{
	public final static int STATE_STAND = 0; // Merchant Standing Normally
	public final static int STATE_INTERACT = 1; // Merchant is interacting with a character
	
	public final static int INVENTORY_SIZE = 40; // Number of inventory slots
	
	private int x; // Current grid X Location
	private int y; // Current grid Y Location
	
	private float mapX; // Destination 3D Map X
	private float mapY; // Desitnation 3D Map Y
	
	private float currentMapX; // Current 3D Map X
	private float currentMapY; // Current 3D Map Y
	
	private String name; // Name of the merchant
	private int level; // Level of the merchant
	
	/**
	 * Set either from a direction vector or directly in degrees.
	 */
	private float facingDirection; // Facing direction in degrees
	
	private int merchantState; // Current state
	
	private boolean isSelected; // Whether the merchant is selected
	
	public CreatureAnimator animator;
	
	/**
	 * Fixed slots where null marks an empty slot; an index outside 0..39 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Item[] inventory = new Item[INVENTORY_SIZE]; // Contains the Merchant's Items for purchase
	
	private int image;
	private MD2Model merchantModel;
	
	/**
	 * Reused scratch vector for computing facing angles.
	 */
	private Vertex directionVector;
	
	public Merchant()
	{
		x = 0;
		y = 0;
		
		mapX = 0.0f;
		mapY = 0.0f;
		
		currentMapX = 0.0f;
		currentMapY = 0.0f;
		
		level = 1;
		
		merchantState = STATE_STAND;
		
		isSelected = false;
		
		animator = new CreatureAnimator();
		
		directionVector = new Vertex();
		
		facingDirection = 0.0f;
		
		merchantModel = null;
		
		for (int i = 0; i < INVENTORY_SIZE; i++)
			inventory[i] = null;
	}
	
	/**
	 * Seeded from the clock in milliseconds, so merchants made within the same millisecond get the
	 * same stock.
	 */
	public static Merchant createMerchant(String name, int level)
	{
		Merchant merchant = new Merchant();
		
		Random rand = new Random();
		rand.setSeed(new Date().getTime());
		
		merchant.name = name;
		merchant.level = level;
		
		// Item levels run from min to max-1 because nextInt excludes its bound: level 5 gives
		// 3..14 and level 1 gives 1..10. At level -9 or lower the bound is zero or negative, and
		// nextInt throws IllegalArgumentException.
		int minLevel = level-2;
		int maxLevel = level+10;
		if (minLevel < 1) minLevel = 1;
		int itemLevel = 1;
		
		List<Item> Items = new ArrayList<Item>();
		
		for (int i = 0; i < INVENTORY_SIZE; i++) 
		{
			itemLevel = rand.nextInt(maxLevel-minLevel)+minLevel;
			Items.add(Item.createRandomStoreItem(rand, itemLevel));
		}
		
		// Sorted by Item's natural ordering, so all forty slots fill from index 0 in that order.
		Collections.sort(Items);
		
		for (int i = 0; i < Items.size(); i++) 
			merchant.inventory[i] = Items.get(i);
		
		return merchant;
	}
	
	String getName() { return name; }
	int getLevel() { return level; }
	
	int getState() { return merchantState; }
	
	int getX() { return x; }
	int getY() { return y; }
	
	float getMapX() { return currentMapX; }
	float getMapY() { return currentMapY; }
	
	public float getDestinationX() { return mapX; }
	public float getDestinationY() { return mapY; }
	
	public float getFacingDirection() { return facingDirection; }
	
	public int getImage() { return image; }
	
	public MD2Model getModel() { return merchantModel; }
	
	boolean isSelected() { return isSelected; }
	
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
	 * Steps each axis toward the destination by at most offset per call and snaps once within
	 * offset. From 0 to 1 with offset 0.4 the position goes 0.4, then 0.8, then 1.
	 */
	public void updateOffset(float offset)
	{
		boolean isMoving = false;
		
		float deltaX = mapX-currentMapX;
		float deltaY = mapY-currentMapY;
		
		if (deltaX > offset)
		{
			currentMapX += offset;
			isMoving = true;
		}
		else if (deltaX < -offset)
		{
			currentMapX -= offset;
			isMoving = true;
		}
		else
			currentMapX = mapX;
		
		if (deltaY > offset)
		{
			currentMapY += offset;
			isMoving = true;
		}
		else if (deltaY < -offset)
		{
			currentMapY -= offset;
			isMoving = true;
		}
		else
			currentMapY = mapY;
		
		// Animation 0 is standing, 1 is running
		if (isMoving)
		{
			// Facing is computed only when running starts, from the current point to the
			// destination on the ground plane, with map Y used as the 3D Z axis. 57.29577 is
			// 180/π, which scales the angle to degrees.
			if (animator.getCurrentAnimation() == 0)
			{
				animator.setAnimation(1);
				directionVector.setDirectional(currentMapX, 0.0f, currentMapY,
						mapX, 0.0f, mapY);
					 
				facingDirection = directionVector.get2DRotateAngle(0.0f, 1.0f)*57.29577f;
			}
		}
		else if (animator.getCurrentAnimation() == 1)
			animator.setAnimation(0);
	}
	
	public void setPosition(int gridX, int gridY)
	{
		x = gridX;
		y = gridY;
	}
	
	/**
	 * Also sets the destination, so updateOffset has nothing to walk and the merchant appears in
	 * place.
	 */
	public void setMapPosition(float gridX, float gridY)
	{
		currentMapX = gridX;
		currentMapY = gridY;
		mapX = gridX;
		mapY = gridY;
	}
	
	public void setFacingDirection(float angle)
	{
		facingDirection = angle;
	}
	
	/**
	 * Turns to face map point (x, y) from the current position, using the same conversion as
	 * updateOffset.
	 */
	public void setFacingDirection(float x, float y)
	{
		directionVector.setDirectional(currentMapX, 0.0f, currentMapY,
				 x, 0.0f, y);
		 
		facingDirection = directionVector.get2DRotateAngle(0.0f, 1.0f)*57.29577f;
	}
	
	public void setImage(int image) { this.image = image; }
	
	public void setModel(MD2Model model) { merchantModel = model; }
	
	/**
	 * Only the destination changes; later updateOffset calls carry the merchant there.
	 */
	public void moveTo(float x, float y)
	{
		mapX = x; mapY = y;
	}
	
	void setState(int state) { merchantState = state; }
	
	void setIsSelected(boolean isSelected) { this.isSelected = isSelected; }
	
	//================================================
	// Inventory Management Methods
	//================================================
		
	public boolean isInventoryItem(int i) { return inventory[i] != null; }
	public Item getInventoryItem(int i) { return inventory[i]; }
	
	/**
	 * Matches by ID rather than by reference and returns the first matching slot, or -1 if none
	 * matches; a null item throws NullPointerException.
	 */
	public int getInventoryIndex(Item item)
	{
		for (int i = 0; i < INVENTORY_SIZE; i++)
		{
			if (isInventoryItem(i))
				if (getInventoryItem(i).getID() == item.getID())
					return i;
		}
		return -1;
	}

	public Item removeInventoryItem(int i)
	{
		Item item = inventory[i];
		inventory[i] = null;
		return item;
	}
	
	public boolean removeInventoryItem(Item item)
	{
		int index = getInventoryIndex(item);
		if (index > -1)
		{
			removeInventoryItem(index);
			return true;
		}
		return false;
	}
	
	public void addInventoryItem(Item item, int i) { inventory[i] = item; }
	
	/**
	 * Fills the lowest empty slot and returns false when all forty are occupied.
	 */
	public boolean addInventoryItem(Item item)
	{
		for (int i = 0; i < INVENTORY_SIZE; i++)
		{
			if (!isInventoryItem(i))
			{
				addInventoryItem(item, i);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Moves swapper into slot i; if slot i is occupied, that item takes swapper's old index.
	 */
	public boolean swapInventoryItem(Item swapper, int i)
	{
		// With slot i empty, swapper leaves its old slot if it has one and takes slot i.
		if (!isInventoryItem(i))
		{
			removeInventoryItem(swapper);
			addInventoryItem(swapper, i);
		}
		else
		{
			// This branch needs swapper to be in the inventory already, since an oldIndex of -1
			// would throw when the displaced item is placed there. Example: with swapper in slot 3
			// and item B in slot 7, B moves to 3 and swapper to 7.
			int oldIndex = getInventoryIndex(swapper);
			
			removeInventoryItem(swapper);
		
			Item obstacle = getInventoryItem(i);
			
			removeInventoryItem(i);
			addInventoryItem(obstacle, oldIndex);
			
			addInventoryItem(swapper, i);
		}
		
		return true;
	}
}
