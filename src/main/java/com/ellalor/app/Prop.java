package com.ellalor.app;

/**
 * Prop class for the decorations, columns and journal pages placed in a level.
 */
public class Prop
{
	/**
	 * The level grid position and the map position are stored apart; setPosition leaves mapX and
	 * mapY as they were, so a prop that moves needs both setters called.
	 */
	private int x = 0;					// X position for prop in level.
	private int y = 0;					// Y position for prop in level.
	private float mapX = 0f;			// X position for prop on map.
	private float mapY = 0f;			// Y position for prop on map.
	/**
	 * Stays 0 until setImage is called.
	 */
	private int image = 0;				// Image ID for prop.
	
	/**
	 * Sets the props image.
	 * @param image ID of the prop's texture.
	 */
	public void setImage(int image)
	{
		this.image = image;
	}
	
	/**
	 * Gets the image ID for a props texture.
	 * @return ID of the Prop's texture.
	 */
	public int getImage()
	{
		return image;
	}
	
	/**
	 * Set the props x and y position in the level.
	 * @param x X position of the prop.
	 * @param y Y position of the prop.
	 */
	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	/**
	 * The x position of the prop.
	 * @return X position for the prop.
	 */
	public int getX()
	{
		return x;
	}
	
	/**
	 * The y position of the prop.
	 * @return Y position for the prop.
	 */
	public int getY()
	{
		return y;
	}
	
	/**
	 * Set the props position on the map.
	 * @param mapX	X position for prop on map.
	 * @param mapY	Y position for prop on map.
	 */
	public void setMapPosition(float mapX, float mapY)
	{
		this.mapX = mapX;
		this.mapY = mapY;
	}
	
	/**
	 * Gets the x position of the prop on the map.
	 * @return X position of the prop on the map.
	 */
	public float getMapX()
	{
		return mapX;
	}
	
	/**
	 * Gets the y position of the prop on the map.
	 * @return Y position of the prop on the map.
	 */
	public float getMapY()
	{
		return mapY;
	}
}
