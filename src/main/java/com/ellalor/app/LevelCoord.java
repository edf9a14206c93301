/*
 * Serializable x,y pair, used in LevelData for mapped tiles.
 */
package com.ellalor.app;

import java.io.Serializable;

class LevelCoord implements Serializable
{
	private static final long serialVersionUID = 1L;
	int x;
	int y;
	
	LevelCoord(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
