/*
 * Serializable contents of one level; each list field stays null until assigned, and level starts
 * at 0.
 */
package com.ellalor.app;

import java.io.Serializable;
import java.util.List;

public class LevelData implements Serializable
{
	private static final long serialVersionUID = 1L;
	boolean isDeleted = false;
	int level;
	List<CreatureData> creatureDatas;
	List<Creature> creatures;
	List<Door> doors;
	List<Trap> traps;
	List<Item> items;
	List<LevelCoord> mappedTiles;

	LevelData()
	{
	}
}
