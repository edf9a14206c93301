/*
 * Builds dungeon levels on a grid of DungeonSection cells indexed [row][column], answers gameplay
 * queries about them, and turns nearby cells into render buffers. A generator first fills an
 * int[][] layout with TILE_WALKABLE cells, using hand-placed rectangles, random walks or recursive
 * mazes. buildDungeonSections or buildDungeonSections2 then turns that layout into sections with
 * walls, doorways, an entrance and an exit; generateMaze instead carves walls straight into the
 * sections. Before any generator runs, the add*Tile methods must register at least three wall
 * tiles and one floor and one ceiling tile, because wall index 0 marks the entrance, index 1 the
 * exit and index 2 plain walls and doorways. After that, buildVertexBuffers or buildVertexBuffers2
 * refill the per-tile vertex, texture and index buffers for the cells around a position, and the
 * query methods report walkability, sight lines, floor height, portals and mapped cells.
 */
package com.ellalor.app;

import android.graphics.Point;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

public class DungeonMap {

	/**
	 * Tile ids grouped by role. In wallTiles, index 0 is the entrance wall, 1 the exit wall, 2 the
	 * plain wall and doorway tile, and indices from 2 up form the pool for random wall variety.
	 * Generation reads only index 0 of the floor and ceiling lists; getCeilingTile gives indexed
	 * access to ceilings.
	 */
	private List<Integer>	wallTiles = new ArrayList<Integer>();
	private List<Integer>	floorTiles = new ArrayList<Integer>();
	private List<Integer>	ceilingTiles = new ArrayList<Integer>();
	/**
	 * Every shuffle and random choice in the class draws from this one shared generator.
	 */
	private Random			rand = StaticRandom.getRandom();

	/**
	 * Walkable cells from the last layout build, in shuffled order. getRandomLocations hands out
	 * this list itself, not a copy.
	 */
	private List<Point>				placeableLocations = new ArrayList<Point>();
	/**
	 * Cells the build step picked as one-cell gaps. NS entries are gaps crossed going north-south,
	 * EW entries gaps crossed going east-west. Both lists are cleared by the init methods and
	 * refilled during the build.
	 */
	private List<Point>				doorLocationsNS = new ArrayList<Point>();
	private List<Point>				doorLocationsEW = new ArrayList<Point>();
	/**
	 * Portal cells of the teleport maze. Entry k of portalsIn lies in the k-th block of the
	 * shuffled order, and entry k of portalsOut lies in the block after it.
	 */
	private List<Point>				portalsIn = new ArrayList<Point>();
	private List<Point>				portalsOut = new ArrayList<Point>();
	/**
	 * A fixed pool of LINE_POINT_SIZE Point objects, created once by the constructor and returned
	 * by getLinePoints. linePointSize is the count reported alongside the pool and starts at zero.
	 */
	private Point[]					linePoints = new Point[50];
	private int						linePointSize = 0;
	private int						width = 0;
	private int						height = 0;
	/**
	 * Indexed [y][x]. Each generator replaces every element with a new DungeonSection, so a
	 * reference taken from getDungeonSection no longer belongs to the map after a regeneration.
	 */
	private DungeonSection[][]		dungeonSections;
	/**
	 * Fog-of-war flags, also indexed [y][x]. Only mapTile and mapSection set them; no generator
	 * resets them.
	 */
	private boolean[][]				mappedSections;
	/**
	 * Face count per tile id inside the current view window. Keys come only from the add*Tile
	 * methods, and the buffer builders look up every non-empty tile id they meet here, so each id
	 * placed in a section must be registered first.
	 */
	private HashMap<Integer,Integer>			numberPlanes = new HashMap<Integer,Integer>();
	/**
	 * Per-tile render data rebuilt by the two vertex-buffer methods. All four maps end up with the
	 * same keys as numberPlanes.
	 */
	private HashMap<Integer,FloatBuffer>		vertexBufferMap = new HashMap<Integer,FloatBuffer>();
	private HashMap<Integer,FloatBuffer>		textureBufferMap = new HashMap<Integer,FloatBuffer>();
	private HashMap<Integer,ShortBuffer>		indexBufferMap = new HashMap<Integer,ShortBuffer>();
	private HashMap<Integer,Integer>	numberIndicesMap = new HashMap<Integer,Integer>();

	/**
	 * Requested start and exit cells. The fixed layouts set all four before building. The build
	 * step then overwrites startX and startY with the entrance it picks; the picked exit goes to
	 * exitLocation, and exitX and exitY keep the request.
	 */
	private int			startX = 0;
	private int			startY = 0;
	private int			exitX = 0;
	private int			exitY = 0;
	/**
	 * Outcome of the last layout build: the entrance and exit cells, and the side of each that
	 * carries the entrance or exit wall tile. If no cell qualifies, the previous values stay.
	 */
	Point				entranceLocation = new Point();
	Point				exitLocation = new Point();
	Direction			entranceDirection = Direction.NONE;
	Direction			exitDirection = Direction.NONE;
	
	/**
	 * Codes used in int[][] layouts. TILE_NONE is also the "no wall, floor or ceiling" value
	 * inside a section, so a tile registered with id 0 would be treated as absent everywhere.
	 */
	public static final int	TILE_NONE = 0;
	public static final int	TILE_WALKABLE = 1;
	public static final int	TILE_ENTRANCE = 2;
	public static final int	TILE_EXIT = 3;
	/**
	 * World-space scale. Each cell is WALL_DISTANCE units square, WALL_HEIGHT is the default
	 * ceiling height, and floors start at 0.
	 */
	public static final float	WALL_HEIGHT = 5.0f;
	public static final float	WALL_DISTANCE = 7.0f;
	/**
	 * Fractions of a cell width. getMapX and getMapY add the half width to reach a cell's centre.
	 */
	public static final float	WALL_DISTANCE_DIV_8 = WALL_DISTANCE / 8.0f;
	public static final float	WALL_DISTANCE_DIV_6 = WALL_DISTANCE / 6.0f;
	public static final float	WALL_DISTANCE_DIV_4 = WALL_DISTANCE / 4.0f;
	public static final float	WALL_DISTANCE_DIV_3 = WALL_DISTANCE / 3.0f;
	public static final float	WALL_DISTANCE_DIV_2 = WALL_DISTANCE / 2.0f;
	public static final float	WALL_HEIGHT_DIV_2 = WALL_HEIGHT / 2.0f;
	/**
	 * Rise of one ramp in fillMazeSection: 5 / 2 - 0.5 = 2.0 units.
	 */
	public static final float	RAMP_HEIGHT = WALL_HEIGHT_DIV_2 - 0.5f;
	/**
	 * Length of linePoints; the constructor fills exactly this many entries.
	 */
	public static final int		LINE_POINT_SIZE = 50;
	
	/**
	 * Allocates both arrays as [height][width], so the first index is the row (y) and the second
	 * the column (x). The sections themselves are created only by a generator, so dungeonSections
	 * holds nulls until one has run.
	 */
	public DungeonMap(int width, int height) {
		dungeonSections = new DungeonSection[height][width];
		mappedSections = new boolean[height][width];
		
		this.width = width;
		this.height = height;
		
		// In this loop x walks the rows and y the columns, which matches the [height][width]
		// shape.
		for(int x=0; x < height; x++) {
			for (int y = 0; y < width; y++) {
				mappedSections[x][y] = false;
			}
		}
		
		// Creates every Point up front so getLinePoints never returns an array with null entries.
		for(int x=0; x < LINE_POINT_SIZE; x++) {
			linePoints[x] = new Point(0, 0);
		}
	}
	
	/**
	 * Number of indices to draw for a tile, six per face. The tile must have an entry from the
	 * last buffer build, because a missing key returns null and the unboxing then fails.
	 */
	public short getNumberIndices(int tile) {
		return numberIndicesMap.get(tile).shortValue();
	}
	
	public FloatBuffer getVertexBuffer(int tile) {
		return vertexBufferMap.get(tile);
	}
	
	public FloatBuffer getTextureBuffer(int tile) {
		return textureBufferMap.get(tile);
	}
	
	public ShortBuffer getIndexBuffer(int tile) {
		return indexBufferMap.get(tile);
	}
	
	/**
	 * Takes the column first and the row second, the reverse of the array's [y][x] order. No
	 * bounds check.
	 */
	public DungeonSection getDungeonSection(int x, int y) {
		return dungeonSections[y][x];
	}
	
	public Point[] getLinePoints() {
		return linePoints;
	}
	
	public int getLinePointSize() {
		return linePointSize;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	/**
	 * Bilinear interpolation of the four floor corners of the cell under a world point. Example: x
	 * = 10.5 gives 10.5 / 7 = 1.5, so column 1 and fx = 0.5. With corners NW 0, NE 2, SW 0, SE 2
	 * and fy = 0.5, the north and south edges both give 1.0, and the result is 1.0.
	 */
	public float getFloorHeight(float x, float y) {
		DungeonSection section = getDungeonSectionAt(x, y);
		float fx = x / WALL_DISTANCE;
		fx = fx - (float)Math.floor(fx);
		float fy = y / WALL_DISTANCE;
		fy = fy - (float)Math.floor(fy);
		// Interpolates the north edge west to east, then the south edge, then blends the two from
		// north to south. Ramps from fillMazeSection change height along one axis only, so the
		// result follows their slope exactly.
		float fNorth = section.floorHeightNW + (section.floorHeightNE - section.floorHeightNW) * fx;
		float fSouth = section.floorHeightSW + (section.floorHeightSE - section.floorHeightSW) * fx;
		return fNorth + (fSouth - fNorth) * fy;
	}
	
	/**
	 * Divides world units by WALL_DISTANCE and casts to int, which truncates toward zero. Values
	 * between -WALL_DISTANCE and 0 therefore still land in row or column 0; anything further
	 * outside the grid throws ArrayIndexOutOfBoundsException.
	 */
	public DungeonSection getDungeonSectionAt(float x, float y) {
		return dungeonSections[(int)(y / WALL_DISTANCE)][(int)(x / WALL_DISTANCE)];
	}
	
	public int getStartX() {
		return startX;
	}
	
	public int getStartY() {
		return startY;
	}
	
	// Spawn Random Objects
	public List<Point> getRandomLocations() {
		// Shuffles placeableLocations in place before returning it, so every call also changes the
		// order seen by anyone else holding the list.
		Collections.shuffle(placeableLocations, rand);
		return placeableLocations;
	}
	
	public List<Point> getDoorLocationsNS() {
		return doorLocationsNS;
	}
	
	public List<Point> getDoorLocationsEW() {
		return doorLocationsEW;
	}
	
	/**
	 * Keeps the walkable cells whose north-west corner has no wall touching it: the cell has no
	 * north or west wall, and the cell to its west has no north wall. Cells in row 0 or column 0
	 * never qualify.
	 */
	public List<Point> getColumnLocations() {
		List<Point> columnLocations = new ArrayList<Point>();
		DungeonSection section;
			
		for(Point pt : placeableLocations) {
			section = dungeonSections[pt.y][pt.x];
			// The pt.x and pt.y guards come before the west-neighbour lookup, and short-circuit
			// evaluation then keeps pt.x - 1 inside the array.
			if(section.northWall != TILE_NONE || section.westWall != TILE_NONE || pt.x <= 0 || pt.y <= 0 || dungeonSections[pt.y][pt.x-1].northWall != TILE_NONE)
				continue;
			columnLocations.add(pt);
		}
		
		return columnLocations;
	}
	
	public List<Point> getRandomColumnLocations() {
		// getColumnLocations builds a fresh list on each call, so shuffling it leaves
		// placeableLocations untouched.
		List<Point> columnLocations = getColumnLocations();
		Collections.shuffle(columnLocations, rand);
		return columnLocations;
	}
	
	// Start / Exit Locations
	public int getEntranceX() {
		return entranceLocation.x;
	}
	
	public int getEntranceY() {
		return entranceLocation.y;
	}
	
	public int getExitX() {
		return exitLocation.x;
	}
	
	public int getExitY() {
		return exitLocation.y;
	}
	
	public Direction getEntranceDirection() {
		return entranceDirection;
	}
	
	public Direction getExitDirection() {
		return exitDirection;
	}
	
	/**
	 * Linear scan over the recorded doorways. The build step calls this for every doorway
	 * candidate and every entrance or exit candidate, so build cost grows with the number of
	 * doorways found.
	 */
	public boolean isDoorLocationNS(int x, int y) {
		for(Point pt : doorLocationsNS) {
			if(pt.x == x && pt.y == y) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isDoorLocationEW(int x, int y) {
		for(Point pt : doorLocationsEW) {
			if(pt.x == x && pt.y == y) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Unlike most accessors here, this one checks bounds, so callers can probe the neighbours of
	 * edge cells safely.
	 */
	public boolean isWalkable(int x, int y) {
		if(x < 0 || y < 0 || x >= width || y >= height)
			return false;
		return dungeonSections[y][x].walkable;
	}
	
	/**
	 * Movement across an edge is allowed only when neither side of that edge has a wall: the
	 * cell's own wall and the facing wall of its neighbour must both be TILE_NONE. Moving off the
	 * grid, or passing NONE, returns false.
	 */
	public boolean isWalkable(int x, int y, Direction dir) {
		switch(dir) {
			case NORTH : 
				if(y <= 0) return false; 
				if(dungeonSections[y][x].northWall == TILE_NONE && dungeonSections[y-1][x].southWall == TILE_NONE) return true; 
				break;
			case SOUTH : 
				if(y >= height-1) return false; 
				if(dungeonSections[y][x].southWall == TILE_NONE && dungeonSections[y+1][x].northWall == TILE_NONE) return true; 
				break;
			case WEST : 
				if(x <= 0) return false; 
				if(dungeonSections[y][x].westWall == TILE_NONE && dungeonSections[y][x-1].eastWall == TILE_NONE) return true; 
				break;
			case EAST : 
				if(x >= width-1) return false; 
				if(dungeonSections[y][x].eastWall == TILE_NONE && dungeonSections[y][x+1].westWall == TILE_NONE) return true; 
				break;
			default : break;
		}
		return false;
	}

	/**
	 * Walks the grid line between the two cells, endpoints included, and fails at the first cell
	 * with no floor, meaning a cell that was empty in the layout. Walls between two floored cells
	 * do not block the line.
	 */
	public boolean isLineOfSight(int x1, int y1, int x2, int y2) {
		List<Point> walkable = lineOfSightWalk(x1, y1, x2, y2);
		Point pt;
		for(int n=0; n < walkable.size(); n++) {
			pt = walkable.get(n);
			if(dungeonSections[pt.y][pt.x].floor == TILE_NONE)
				return false;
		}
		return true;
	}
	
	/**
	 * Finds the entrance wall by its tile id. Random wall choices start at index 2, so in
	 * generated levels only the build step writes wallTiles index 0, on the entrance cell's empty
	 * side.
	 */
	public boolean isEntrance(int x, int y, Direction dir) {
		switch(dir) {
			case NORTH : 
				if(dungeonSections[y][x].northWall == wallTiles.get(0)) return true; 
				break;
			case SOUTH : 
				if(dungeonSections[y][x].southWall == wallTiles.get(0)) return true; 
				break;
			case WEST : 
				if(dungeonSections[y][x].westWall == wallTiles.get(0)) return true; 
				break;
			case EAST : 
				if(dungeonSections[y][x].eastWall == wallTiles.get(0)) return true; 
				break;
			default : break;
		}
		return false;
	}
	
	/**
	 * Same test against wallTiles index 1, the tile the build step puts on the exit cell's empty
	 * side.
	 */
	public boolean isExit(int x, int y, Direction dir) {
		switch(dir) {
			case NORTH : 
				if(dungeonSections[y][x].northWall == wallTiles.get(1)) return true; 
				break;
			case SOUTH : 
				if(dungeonSections[y][x].southWall == wallTiles.get(1)) return true; 
				break;
			case WEST : 
				if(dungeonSections[y][x].westWall == wallTiles.get(1)) return true; 
				break;
			case EAST : 
				if(dungeonSections[y][x].eastWall == wallTiles.get(1)) return true; 
				break;
			default : break;
		}
		return false;
	}
	
	/**
	 * Reads [y][x] with the arguments swapped into place. No bounds check.
	 */
	public boolean isMapped(int x, int y) {
		return mappedSections[y][x];
	}
	
	// Generation Setup
	public void addWallTile(int tile) {
		// Also registers the id in numberPlanes with a zero count so the buffer builders can find
		// it. Call order matters, since a tile's position in wallTiles decides its role.
		// Registering the same id twice adds a second list entry but keeps one counter.
		wallTiles.add(new Integer(tile));
		numberPlanes.put(new Integer(tile), new Integer(0));
	}
	
	public void addFloorTile(int tile) {
		floorTiles.add(new Integer(tile));
		numberPlanes.put(new Integer(tile), new Integer(0));
	}
	
	public void addCeilingTile(int tile) {
		ceilingTiles.add(new Integer(tile));
		numberPlanes.put(new Integer(tile), new Integer(0));
	}
	
	/**
	 * Returns -1 for any index outside the list, negative indices included.
	 */
	public int getCeilingTile(int tile) {
		if(ceilingTiles.size() > tile && tile >= 0) {
			return ceilingTiles.get(tile).intValue();
		} else {
			return -1;
		}
	}
	
	public void mapTile(int x, int y) {
		mappedSections[y][x] = true;
	}
	
	/**
	 * Marks the 5x5 block centred on the cell, clipped to the grid. Example: (0,1) on a larger map
	 * marks columns 0 to 2 and rows 0 to 3.
	 */
	public void mapSection(int x, int y) {
		int minx = x - 2;
		int miny = y - 2;
		int maxx = x + 2;
		int maxy = y + 2;
		
		if(minx < 0) minx = 0;
		if(miny < 0) miny = 0;
		if(maxx > width-1) maxx = width-1;
		if(maxy > height-1) maxy = height-1;
		
		for(int yy = miny; yy <= maxy; yy++) {
			for(int xx = minx; xx <= maxx; xx++) {
				mappedSections[yy][xx] = true;
			}
		}
	}
	
	// add all sections in map
	public void initDungeonSections() {
		
		// Resets every cell to a closed box: four walls, floor and ceiling from index 0, floor
		// corners at 0, ceiling corners at WALL_HEIGHT, not walkable. Portals are not cleared
		// here. Needs at least three wall tiles, because nextInt requires a positive bound.
		placeableLocations.clear();
		doorLocationsNS.clear();
		doorLocationsEW.clear();

		for(int y=0; y < height; y++) {
			for(int x=0; x < width; x++) {
				int tileWall = wallTiles.get(2).intValue();
				// Cells where both x and y are even, one cell in four, get a random wall id from
				// index 2 upward. Example: with five wall tiles, nextInt(3) + 2 picks index 2, 3
				// or 4.
				if(y % 2 == 0 && x % 2 == 0) {
					tileWall = wallTiles.get(rand.nextInt(wallTiles.size() - 2) + 2).intValue();
				}
				dungeonSections[y][x] = new DungeonSection();
				dungeonSections[y][x].northWall = tileWall;
				dungeonSections[y][x].southWall = tileWall;
				dungeonSections[y][x].eastWall = tileWall;
				dungeonSections[y][x].westWall = tileWall;
				dungeonSections[y][x].floor = floorTiles.get(0);
				dungeonSections[y][x].ceiling = ceilingTiles.get(0);
				dungeonSections[y][x].visited = false;
				dungeonSections[y][x].walkable = false;
				dungeonSections[y][x].floorHeightNW = 0f;
				dungeonSections[y][x].floorHeightNE = 0f;
				dungeonSections[y][x].floorHeightSW = 0f;
				dungeonSections[y][x].floorHeightSE = 0f;
				dungeonSections[y][x].ceilingHeightNW = WALL_HEIGHT;
				dungeonSections[y][x].ceilingHeightNE = WALL_HEIGHT;
				dungeonSections[y][x].ceilingHeightSW = WALL_HEIGHT;
				dungeonSections[y][x].ceilingHeightSE = WALL_HEIGHT;
			}
		}
	}
	
	// add all sections in map, with a random wall tile on about a third of them
		public void initDungeonSections2() {
			
			// Same reset as initDungeonSections, except that each cell independently gets a random
			// wall tile with probability one in three instead of following the even-x, even-y
			// pattern. buildDungeonSections2 uses this version.
			placeableLocations.clear();
			doorLocationsNS.clear();
			doorLocationsEW.clear();

			for(int y=0; y < height; y++) {
				for(int x=0; x < width; x++) {
					int tileWall = wallTiles.get(2).intValue();
					if(rand.nextInt(3) == 0) {
						tileWall = wallTiles.get(rand.nextInt(wallTiles.size() - 2) + 2).intValue();
					}
					dungeonSections[y][x] = new DungeonSection();
					dungeonSections[y][x].northWall = tileWall;
					dungeonSections[y][x].southWall = tileWall;
					dungeonSections[y][x].eastWall = tileWall;
					dungeonSections[y][x].westWall = tileWall;
					dungeonSections[y][x].floor = floorTiles.get(0);
					dungeonSections[y][x].ceiling = ceilingTiles.get(0);
					dungeonSections[y][x].visited = false;
					dungeonSections[y][x].walkable = false;
					dungeonSections[y][x].floorHeightNW = 0f;
					dungeonSections[y][x].floorHeightNE = 0f;
					dungeonSections[y][x].floorHeightSW = 0f;
					dungeonSections[y][x].floorHeightSE = 0f;
					dungeonSections[y][x].ceilingHeightNW = WALL_HEIGHT;
					dungeonSections[y][x].ceilingHeightNE = WALL_HEIGHT;
					dungeonSections[y][x].ceilingHeightSW = WALL_HEIGHT;
					dungeonSections[y][x].ceilingHeightSE = WALL_HEIGHT;
				}
			}
		}
	
	/**
	 * Makes one open room over the whole grid. Inner edges have no walls, and only the outer
	 * border gets wallTiles index 2. It writes the sections directly and does not touch
	 * placeableLocations, the doorway lists or the entrance and exit.
	 */
	public void generateRoom() {
		
		for(int y=0; y < height; y++) {
			for(int x=0; x < width; x++) {
				dungeonSections[y][x] = new DungeonSection();
				dungeonSections[y][x].northWall = TILE_NONE;
				dungeonSections[y][x].southWall = TILE_NONE;
				dungeonSections[y][x].eastWall = TILE_NONE;
				dungeonSections[y][x].westWall = TILE_NONE;
				dungeonSections[y][x].floor = floorTiles.get(0);
				dungeonSections[y][x].ceiling = ceilingTiles.get(0);
				dungeonSections[y][x].visited = false;
				dungeonSections[y][x].floorHeightNW = 0f;
				dungeonSections[y][x].floorHeightNE = 0f;
				dungeonSections[y][x].floorHeightSW = 0f;
				dungeonSections[y][x].floorHeightSE = 0f;
				dungeonSections[y][x].ceilingHeightNW = WALL_HEIGHT;
				dungeonSections[y][x].ceilingHeightNE = WALL_HEIGHT;
				dungeonSections[y][x].ceilingHeightSW = WALL_HEIGHT;
				dungeonSections[y][x].ceilingHeightSE = WALL_HEIGHT;
			}
		}
		
		// Two passes along the border. Corner cells receive a wall from each pass, one on each of
		// their outer sides.
		for(int y=0; y < height; y++) {
			dungeonSections[y][0].westWall = wallTiles.get(2);
			dungeonSections[y][width-1].eastWall = wallTiles.get(2);
		}
		
		for(int x=0; x < width; x++) {
			dungeonSections[0][x].northWall = wallTiles.get(2);
			dungeonSections[height-1][x].southWall = wallTiles.get(2);
		}
	}
	
	/**
	 * Marks a width-by-height block starting at (x, y), with the end excluded; the parameters
	 * shadow the fields of the same names. Example: makeRoom(room, 3, 1, 5, 5) fills columns 3 to
	 * 7 and rows 1 to 5. No bounds checks.
	 */
	public void makeRoom(int[][] dungeon, int x, int y, int width, int height) {
		int maxx = x + width;
		int maxy = y + height;
		
		for(int py = y; py < maxy; py++) {
			for(int px = x; px < maxx; px++) {
				dungeon[py][px] = TILE_WALKABLE;
			}
		}
	}
	
	/**
	 * Corners are inclusive: makeRoomXY(room, 3, 3, 7, 5) fills 5 columns by 3 rows. If x1 > x2 or
	 * y1 > y2, the loops never run and nothing is marked.
	 */
	public void makeRoomXY(int[][] dungeon, int x1, int y1, int x2, int y2) {
		int maxx = x2 + 1;
		int maxy = y2 + 1;
		
		for(int py = y1; py < maxy; py++) {
			for(int px = x1; px < maxx; px++) {
				dungeon[py][px] = TILE_WALKABLE;
			}
		}
	}
	
	/**
	 * Gives all four ceiling corners of every cell in the inclusive rectangle the same value, so
	 * the raised area is flat. The parameter shadows the height field.
	 */
	public void alterCeilingHeight(int x1, int y1, int x2, int y2, float height) {
		for(int y=y1; y < y2 + 1; y++) {
			for(int x=x1; x < x2 + 1; x++) {
				dungeonSections[y][x].ceilingHeightNE = height;
				dungeonSections[y][x].ceilingHeightNW = height;
				dungeonSections[y][x].ceilingHeightSE = height;
				dungeonSections[y][x].ceilingHeightSW = height;
			}
		}
	}

	/**
	 * Small fixed level: a 5x5 room with a 2x3 annex on its west side. The requested start (1,3)
	 * has only its west neighbour empty and the exit (7,2) only its east neighbour, so both pass
	 * the one-empty-side test and become an entrance facing west and an exit facing east.
	 */
	public void generateStart() {
		int[][] room = new int[height][width];
		
		for(int y=0; y < height; y++) {
			for(int x=0; x < width; x++) {
				room[y][x] = TILE_NONE;
			}
		}
		
		makeRoom(room, 3, 1, 5, 5);
		makeRoom(room, 1, 2, 2, 3);
		
		startX = 1;
		startY = 3;
		exitX = 7;
		exitY = 2;
		
		// Passing true for both flags puts the requested start and exit at the front of the
		// candidate list and lifts the exit distance rule.
		buildDungeonSections(room, true, true);
	}
	
	/**
	 * Hand-placed cavern built from overlapping inclusive rectangles; overlapping calls just mark
	 * the same cells again. The start (28,17) has only its east neighbour empty and the exit
	 * (2,11) only its north one, so both are accepted by the build step.
	 */
	public void generateCavernBoss() {
		int[][] room = new int[height][width];
		
		for(int y=0; y < height; y++) {
			for(int x=0; x < width; x++) {
				room[y][x] = TILE_NONE;
			}
		}
		
		makeRoomXY(room, 3, 3, 7, 5);
		makeRoomXY(room, 8, 5, 9, 5);
		makeRoomXY(room, 1, 11, 3, 12);
		makeRoomXY(room, 2, 13, 2, 18);
		makeRoomXY(room, 1, 14, 3, 16);
		makeRoomXY(room, 2, 18, 5, 18);
		makeRoomXY(room, 5, 18, 5, 21);
		makeRoomXY(room, 5, 21, 8, 21);
		makeRoomXY(room, 8, 19, 8, 21);
		makeRoomXY(room, 7, 14, 9, 18);
		makeRoomXY(room, 7, 11, 7, 13);
		makeRoomXY(room, 5, 11, 7, 11);
		makeRoomXY(room, 5, 10, 5, 11);
		makeRoomXY(room, 4, 7, 6, 9);
		makeRoomXY(room, 7, 8, 7, 8);
		makeRoomXY(room, 8, 7, 20, 9);
		makeRoomXY(room, 9, 6, 19, 10);
		makeRoomXY(room, 11, 5, 17, 11);
		makeRoomXY(room, 14, 12, 14, 24);
		makeRoomXY(room, 15, 14, 15, 14);
		makeRoomXY(room, 16, 13, 19, 15);
		makeRoomXY(room, 17, 16, 17, 16);
		makeRoomXY(room, 17, 17, 19, 19);
		makeRoomXY(room, 15, 18, 16, 18);
		makeRoomXY(room, 19, 20, 19, 21);
		makeRoomXY(room, 18, 22, 20, 22);
		makeRoomXY(room, 16, 21, 17, 23);
		makeRoomXY(room, 21, 21, 23, 23);
		makeRoomXY(room, 19, 5, 24, 5);
		makeRoomXY(room, 23, 6, 23, 8);
		makeRoomXY(room, 25, 3, 27, 5);
		makeRoomXY(room, 26, 6, 26, 8);
		makeRoomXY(room, 27, 8, 27, 15);
		makeRoomXY(room, 27, 16, 28, 18);
		makeRoomXY(room, 26, 12, 26, 12);
		makeRoomXY(room, 21, 11, 25, 13);
		makeRoomXY(room, 23, 14, 23, 15);
		makeRoomXY(room, 21, 16, 25, 18);

		startX = 28;
		startY = 17;
		exitX = 2;
		exitY = 11;
		
		buildDungeonSections(room, true, true);
	}
	
	/**
	 * The fixed start (6,9) lies on the west edge of the first room and the exit (24,9) on the
	 * east edge of the last, so the entrance faces west and the exit faces east.
	 */
	public void generateTempleEntrance() {
		int[][] room = new int[height][width];
		
		for(int y=0; y < height; y++) {
			for(int x=0; x < width; x++) {
				room[y][x] = TILE_NONE;
			}
		}
		
		makeRoomXY(room, 6, 8, 8, 10);
		makeRoomXY(room, 9, 9, 11, 9);
		makeRoomXY(room, 11, 9, 11, 12);
		makeRoomXY(room, 11, 13, 12, 21);
		makeRoomXY(room, 14, 11, 16, 21);
		makeRoomXY(room, 18, 13, 19, 21);
		makeRoomXY(room, 14, 6, 16, 9);
		makeRoomXY(room, 13, 14, 13, 14);
		makeRoomXY(room, 13, 16, 13, 16);
		makeRoomXY(room, 13, 18, 13, 18);
		makeRoomXY(room, 13, 20, 13, 20);
		makeRoomXY(room, 17, 14, 17, 14);
		makeRoomXY(room, 17, 16, 17, 16);
		makeRoomXY(room, 17, 18, 17, 18);
		makeRoomXY(room, 17, 20, 17, 20);
		makeRoomXY(room, 15, 10, 15, 10);
		makeRoomXY(room, 22, 8, 24, 10);
		makeRoomXY(room, 19, 9, 19, 12);
		makeRoomXY(room, 19, 9, 21, 9);
		makeRoomXY(room, 15, 22, 15, 24);
		
		startX = 6;
		startY = 9;
		exitX = 24;
		exitY = 9;
		
		buildDungeonSections(room, true, true);
	}
	
	/**
	 * The start (2,4) and the exit (15,2) each have only their east neighbour empty, so both
	 * qualify as single-wall candidates facing east.
	 */
	public void generateTempleBoss() {
		int[][] room = new int[height][width];
		
		for(int y=0; y < height; y++) {
			for(int x=0; x < width; x++) {
				room[y][x] = TILE_NONE;
			}
		}
		
		makeRoomXY(room, 1, 3, 2, 5);
		makeRoomXY(room, 1, 6, 1, 22);
		makeRoomXY(room, 1, 23, 28, 24);
		makeRoomXY(room,10,26,19,28);
		makeRoomXY(room,4,25,4,27);
		makeRoomXY(room,4,27,9,27);
		makeRoomXY(room,20,27,25,27);
		makeRoomXY(room,27,3,28,5);
		makeRoomXY(room,28,6,28,22);
		makeRoomXY(room,3,7,7,9);
		makeRoomXY(room,3,11,7,13);
		makeRoomXY(room,3,15,7,17);
		makeRoomXY(room,3,19,7,21);
		makeRoomXY(room,22,7,26,9);
		makeRoomXY(room,22,11,26,13);
		makeRoomXY(room,22,15,26,17);
		makeRoomXY(room,22,19,26,21);
		makeRoomXY(room,2,8,2,8);
		makeRoomXY(room,2,12,2,12);
		makeRoomXY(room,2,16,2,16);
		makeRoomXY(room,2,20,2,20);
		makeRoomXY(room,27,8,27,8);
		makeRoomXY(room,27,12,27,12);
		makeRoomXY(room,27,16,27,16);
		makeRoomXY(room,27,20,27,20);
		makeRoomXY(room,14,21,15,22);
		makeRoomXY(room,13,20,13,21);
		makeRoomXY(room,16,20,16,21);
		makeRoomXY(room,13,7,16,7);
		makeRoomXY(room,11,8,18,9);
		makeRoomXY(room,9,9,10,17);
		makeRoomXY(room,19,9,20,17);
		makeRoomXY(room,11,17,18,18);
		makeRoomXY(room,13,19,16,19);
		makeRoomXY(room,11,11,12,15);
		makeRoomXY(room,17,11,18,15);
		makeRoomXY(room,13,12,16,15);
		makeRoomXY(room,12,16,17,16);
		makeRoomXY(room,12,10,17,10);
		makeRoomXY(room,9,4,9,8);
		makeRoomXY(room,20,4,20,8);
		makeRoomXY(room,10,4,19,4);
		makeRoomXY(room,11,5,18,5);
		makeRoomXY(room,14,1,15,3);
		makeRoomXY(room,25,25,25,26);
		
		startX = 2;
		startY = 4;
		exitX = 15;
		exitY = 2;
		
		buildDungeonSections(room, true, true);
	}
	
	/**
	 * The start (9,26) sits on the south edge of the bottom room and faces south. The exit (28,1)
	 * has only its west neighbour empty and faces west.
	 */
	public void generateCryptBoss() {
		int[][] room = new int[height][width];
		
		for(int y=0; y < height; y++) {
			for(int x=0; x < width; x++) {
				room[y][x] = TILE_NONE;
			}
		}
		
		makeRoomXY(room, 8, 24, 10, 26);
		makeRoomXY(room, 9, 5, 9, 23);
		makeRoomXY(room, 8, 22, 10, 22);
		makeRoomXY(room, 8, 20, 10, 20);
		makeRoomXY(room, 8, 18, 10, 18);
		makeRoomXY(room, 8, 12, 10, 16);
		makeRoomXY(room, 8, 10, 10, 10);
		makeRoomXY(room, 8, 8, 10, 8);
		makeRoomXY(room, 8, 6, 10, 6);
		makeRoomXY(room, 8, 2, 10, 4);
		makeRoomXY(room, 11, 3, 18, 3);
		makeRoomXY(room, 12, 2, 12, 4);
		makeRoomXY(room, 14, 2, 15, 4);
		makeRoomXY(room, 17, 2, 17, 4);
		makeRoomXY(room, 19, 2, 21, 4);
		makeRoomXY(room, 20, 5, 20, 23);
		makeRoomXY(room, 19, 6, 21, 6);
		makeRoomXY(room, 19, 8, 21, 8);
		makeRoomXY(room, 19, 10, 21, 10);
		makeRoomXY(room, 19, 12, 21, 16);
		makeRoomXY(room, 19, 18, 21, 18);
		makeRoomXY(room, 19, 20, 21, 20);
		makeRoomXY(room, 19, 22, 21, 22);
		makeRoomXY(room, 19, 24, 21, 26);
		makeRoomXY(room, 18, 25, 18, 25);
		makeRoomXY(room, 12, 13, 12, 23);
		makeRoomXY(room, 17, 13, 17, 23);
		makeRoomXY(room, 14, 6, 15, 25);
		makeRoomXY(room, 13, 8, 16, 11);
		makeRoomXY(room, 12, 9, 17, 10);
		makeRoomXY(room, 13, 13, 13, 13);
		makeRoomXY(room, 13, 15, 13, 15);
		makeRoomXY(room, 13, 17, 13, 17);
		makeRoomXY(room, 13, 19, 13, 19);
		makeRoomXY(room, 13, 21, 13, 21);
		makeRoomXY(room, 13, 23, 13, 23);
		makeRoomXY(room, 16, 13, 16, 13);
		makeRoomXY(room, 16, 15, 16, 15);
		makeRoomXY(room, 16, 17, 16, 17);
		makeRoomXY(room, 16, 19, 16, 19);
		makeRoomXY(room, 16, 21, 16, 21);
		makeRoomXY(room, 16, 23, 16, 23);
		makeRoomXY(room, 12, 25, 18, 25);		
		makeRoomXY(room,28,0,29,2);
		
		startX = 9;
		startY = 26;
		exitX = 28;
		exitY = 1;
		
		buildDungeonSections(room, true, true);
		
		// Boss
		float height;
		
		// Raises the boss hall ceiling to 5.0 * 2 = 10.0. The read happens after the build, which
		// has just reset this corner to WALL_HEIGHT. The two cells in row 12 get only their north
		// corners raised, so their ceilings slope from 10.0 at the north edge to 5.0 at the south,
		// joining the raised block in rows 6 to 11 to the corridor below. The local height shadows
		// the field.
		height = dungeonSections[12][14].ceilingHeightNE * 2.0f;
		dungeonSections[12][14].ceilingHeightNE = height;
		dungeonSections[12][14].ceilingHeightNW = height;
		dungeonSections[12][15].ceilingHeightNE = height;
		dungeonSections[12][15].ceilingHeightNW = height;
		alterCeilingHeight(14, 6, 15, 7, height);
		alterCeilingHeight(13, 8, 16, 11, height);
		alterCeilingHeight(12, 9, 17, 10, height);
	}
	
	/**
	 * The start (15,21) and the exit (15,27) each have only their south neighbour empty, so both
	 * face south.
	 */
	public void generateGodRealmStart() {
		int[][] room = new int[height][width];
		
		for(int y=0; y < height; y++) {
			for(int x=0; x < width; x++) {
				room[y][x] = TILE_NONE;
			}
		}
	
		makeRoomXY(room,15,2,15,2);
		makeRoomXY(room,14,3,16,6);
		makeRoomXY(room,6,4,12,4);
		makeRoomXY(room,18,4,23,4);
		makeRoomXY(room,6,5,6,8);
		makeRoomXY(room,23,5,23,8);
		makeRoomXY(room,2,6,5,6);
		makeRoomXY(room,24,6,27,6);
		makeRoomXY(room,8,6,13,6);
		makeRoomXY(room,17,6,21,6);
		makeRoomXY(room,17,14,17,16);
		makeRoomXY(room,2,7,2,11);
		makeRoomXY(room,27,7,27,11);
		makeRoomXY(room,4,8,5,8);
		makeRoomXY(room,24,8,25,8);
		makeRoomXY(room,8,7,8,10);
		makeRoomXY(room,21,7,21,10);
		makeRoomXY(room,15,7,15,8);
		makeRoomXY(room,10,8,10,12);
		makeRoomXY(room,12,8,10,12);
		makeRoomXY(room,16,8,19,8);
		makeRoomXY(room,12,9,12,10);
		makeRoomXY(room,13,10,14,10);
		makeRoomXY(room,19,9,19,10);
		makeRoomXY(room,16,10,18,10);
		makeRoomXY(room,4,10,7,10);
		makeRoomXY(room,22,10,25,10);
		makeRoomXY(room,0,11,1,11);
		makeRoomXY(room,28,11,29,11);
		makeRoomXY(room,0,12,0,13);
		makeRoomXY(room,29,12,29,13);
		makeRoomXY(room,4,11,4,14);
		makeRoomXY(room,25,11,25,14);
		makeRoomXY(room,14,11,14,12);
		makeRoomXY(room,16,11,16,11);
		makeRoomXY(room,15,12,19,12);
		makeRoomXY(room,21,12,23,12);
		makeRoomXY(room,6,12,8,12);
		makeRoomXY(room,11,12,12,12);
		makeRoomXY(room,8,13,8,13);
		makeRoomXY(room,12,13,12,13);
		makeRoomXY(room,21,13,21,13);
		makeRoomXY(room,27,13,28,13);
		makeRoomXY(room,1,13,2,13);
		makeRoomXY(room,5,14,8,14);
		makeRoomXY(room,10,14,17,14);
		makeRoomXY(room,21,14,24,14);
		makeRoomXY(room,19,13,19,16);
		makeRoomXY(room,2,14,2,16);
		makeRoomXY(room,3,16,4,16);
		makeRoomXY(room,6,15,6,18);
		makeRoomXY(room,10,15,10,16);
		makeRoomXY(room,17,15,17,10);
		makeRoomXY(room,18,16,18,16);
		makeRoomXY(room,11,16,15,16);
		makeRoomXY(room,4,17,4,20);
		makeRoomXY(room,5,20,7,20);
		makeRoomXY(room,7,21,7,23);
		makeRoomXY(room,8,23,8,23);
		makeRoomXY(room,8,16,8,17);
		makeRoomXY(room,21,16,21,17);
		makeRoomXY(room,23,15,23,17);
		makeRoomXY(room,27,14,27,15);
		makeRoomXY(room,25,16,27,16);
		makeRoomXY(room,7,18,11,18);
		makeRoomXY(room,15,17,15,17);
		makeRoomXY(room,14,18,16,21);
		makeRoomXY(room,19,18,23,18);
		makeRoomXY(room,25,17,25,19);
		makeRoomXY(room,4,22,5,22);
		makeRoomXY(room,5,23,5,24);
		makeRoomXY(room,5,25,7,25);
		makeRoomXY(room,7,26,7,26);
		makeRoomXY(room,7,27,11,27);
		makeRoomXY(room,11,19,11,23);
		makeRoomXY(room,9,20,9,25);
		makeRoomXY(room,10,25,11,25);
		makeRoomXY(room,11,26,11,26);
		makeRoomXY(room,10,20,10,20);
		makeRoomXY(room,12,23,19,23);
		makeRoomXY(room,15,24,15,25);
		makeRoomXY(room,14,26,16,27);
		makeRoomXY(room,19,19,19,22);
		makeRoomXY(room,20,20,21,20);
		makeRoomXY(room,23,20,25,20);
		makeRoomXY(room,21,21,21,25);
		makeRoomXY(room,19,25,20,25);
		makeRoomXY(room,19,26,19,26);
		makeRoomXY(room,19,27,23,27);
		makeRoomXY(room,23,21,23,23);
		makeRoomXY(room,22,23,22,23);
		makeRoomXY(room,25,22,25,25);
		makeRoomXY(room,23,25,24,25);
		makeRoomXY(room,23,26,23,26);
		
		startX = 15;
		startY = 21;
		exitX = 15;
		exitY = 27;
		
		buildDungeonSections(room, true, true);
	}
	
	/**
	 * The start (18,27) faces south off the bottom room, and the exit (15,1) faces north off the
	 * top room.
	 */
	public void generateMedusaLair() {
		int[][] room = new int[height][width];
		
		for(int y=0; y < height; y++) {
			for(int x=0; x < width; x++) {
				room[y][x] = TILE_NONE;
			}
		}
		
		makeRoomXY(room,14,1,16,2);
		makeRoomXY(room,15,3,15,3);
		makeRoomXY(room,13,4,17,7);
		makeRoomXY(room,15,8,15,8);
		makeRoomXY(room,15,9,17,9);
		makeRoomXY(room,17,10,17,10);
		makeRoomXY(room,12,11,17,11);
		makeRoomXY(room,12,12,12,12);
		makeRoomXY(room,12,13,15,13);
		makeRoomXY(room,16,13,19,15);
		makeRoomXY(room,15,15,15,15);
		makeRoomXY(room,11,15,14,17);
		makeRoomXY(room,15,17,15,17);
		makeRoomXY(room,16,17,19,19);
		makeRoomXY(room,15,19,15,19);
		makeRoomXY(room,11,19,14,21);
		makeRoomXY(room,15,21,15,21);
		makeRoomXY(room,16,21,19,23);
		makeRoomXY(room,15,23,15,23);
		makeRoomXY(room,11,23,14,25);
		makeRoomXY(room,15,23,14,25);
		makeRoomXY(room,11,23,14,25);
		makeRoomXY(room,15,25,15,25);
		makeRoomXY(room,16,25,19,27);
		
		startX = 18;
		startY = 27;
		exitX = 15;
		exitY = 1;
		
		buildDungeonSections(room, true, true);
	}
	
	/**
	 * Symmetric hall. The start (15,27) is on the bottom edge and faces south; the exit (15,2) is
	 * on the top edge and faces north.
	 */
	public void generateGodRealmBoss() {
		int[][] room = new int[height][width];
		
		for(int y=0; y < height; y++) {
			for(int x=0; x < width; x++) {
				room[y][x] = TILE_NONE;
			}
		}
		
		makeRoomXY(room,13,2,17,4);
		makeRoomXY(room,15,5,15,5);
		makeRoomXY(room,13,6,17,6);
		makeRoomXY(room,13,7,13,7);
		makeRoomXY(room,17,7,17,7);
		makeRoomXY(room,13,8,17,8);
		makeRoomXY(room,15,9,15,9);
		makeRoomXY(room,10,10,10,20);
		makeRoomXY(room,12,10,18,20);
		makeRoomXY(room,20,10,20,20);
		makeRoomXY(room,11,10,19,10);
		makeRoomXY(room,11,12,19,12);
		makeRoomXY(room,11,14,19,14);
		makeRoomXY(room,11,16,19,16);
		makeRoomXY(room,11,18,19,18);
		makeRoomXY(room,11,20,19,20);
		makeRoomXY(room,15,21,15,21);
		makeRoomXY(room,13,22,17,22);
		makeRoomXY(room,13,23,13,23);
		makeRoomXY(room,17,23,17,23);
		makeRoomXY(room,13,24,17,24);
		makeRoomXY(room,15,25,15,25);
		makeRoomXY(room,14,26,16,27);
		
		startX = 15;
		startY = 27;
		exitX = 15;
		exitY = 2;
		
		buildDungeonSections(room, true, true);
	}
	
	/**
	 * The start (5,28) faces south and the exit (18,1) faces north.
	 */
	public void generateDarkCityBoss() {
		int[][] room = new int[height][width];
		
		for(int y=0; y < height; y++) {
			for(int x=0; x < width; x++) {
				room[y][x] = TILE_NONE;
			}
		}
		
		makeRoomXY(room,17,1,19,1);
		makeRoomXY(room,16,2,20,2);
		makeRoomXY(room,14,3,22,3);
		makeRoomXY(room,14,4,14,5);
		makeRoomXY(room,22,4,22,5);
		makeRoomXY(room,14,6,22,9);
		makeRoomXY(room,15,10,21,10);
		makeRoomXY(room,17,11,19,20);
		makeRoomXY(room,4,18,16,20);
		makeRoomXY(room,4,21,6,28);
		makeRoomXY(room,6,14,16,14);
		makeRoomXY(room,6,15,6,17);
		makeRoomXY(room,13,15,13,17);
		makeRoomXY(room,20,16,20,16);
		makeRoomXY(room,21,15,23,17);
		makeRoomXY(room,24,17,26,17);
		makeRoomXY(room,26,18,26,22);
		makeRoomXY(room,19,22,25,22);
		makeRoomXY(room,23,18,23,25);
		makeRoomXY(room,19,25,22,25);
		makeRoomXY(room,19,21,19,24);
		makeRoomXY(room,13,21,13,28);
		makeRoomXY(room,7,24,18,24);
		makeRoomXY(room,7,28,12,28);
		makeRoomXY(room,10,25,10,27);
		
		startX = 5;
		startY = 28;
		exitX = 18;
		exitY = 1;
		
		// Must run before the ceiling change below, because the reset inside the build sets every
		// ceiling back to WALL_HEIGHT.
		buildDungeonSections(room, true, true);
		
		// Dark City - massive ceiling
		alterCeilingHeight(0, 0, width-1, height-1, WALL_HEIGHT * 2f);
	}

	/**
	 * The start (9,7) has only its west neighbour empty and the exit (20,5) only its north
	 * neighbour.
	 */
	public void generateCreatureHeart() {
		int[][] room = new int[height][width];
		
		for(int y=0; y < height; y++) {
			for(int x=0; x < width; x++) {
				room[y][x] = TILE_NONE;
			}
		}
		
		makeRoomXY(room,9,6,10,9);
		makeRoomXY(room,8,10,12,14);
		makeRoomXY(room,13,11,13,13);
		makeRoomXY(room,9,15,11,15);
		makeRoomXY(room,11,16,11,16);
		makeRoomXY(room,14,15,14,15);
		makeRoomXY(room,13,16,15,16);
		makeRoomXY(room,10,17,16,18);
		makeRoomXY(room,11,19,17,20);
		makeRoomXY(room,18,20,19,20);
		makeRoomXY(room,12,21,18,21);
		makeRoomXY(room,13,22,19,22);
		makeRoomXY(room,14,23,20,23);
		makeRoomXY(room,15,24,20,24);
		makeRoomXY(room,19,14,21,18);
		makeRoomXY(room,18,15,18,17);
		makeRoomXY(room,17,15,17,15);
		makeRoomXY(room,20,19,21,20);
		makeRoomXY(room,21,21,21,21);
		makeRoomXY(room,19,13,19,13);
		makeRoomXY(room,17,5,21,6);
		makeRoomXY(room,16,6,17,7);
		makeRoomXY(room,15,7,16,13);
		makeRoomXY(room,17,10,17,13);
		makeRoomXY(room,18,9,20,12);
		makeRoomXY(room,22,15,22,19);
				
		startX = 9;
		startY = 7;
		exitX = 20;
		exitY = 5;
		
		buildDungeonSections(room, true, true);
	}
	
	/**
	 * The start (9,25) faces east off its corridor, and the exit (28,27) faces east off the small
	 * room at the bottom right.
	 */
	public void generateCreatureBrain() {
		int[][] room = new int[height][width];
		
		for(int y=0; y < height; y++) {
			for(int x=0; x < width; x++) {
				room[y][x] = TILE_NONE;
			}
		}
		
		makeRoomXY(room,9,3,13,3);
		makeRoomXY(room,6,4,9,4);
		makeRoomXY(room,5,5,6,5);
		makeRoomXY(room,6,6,7,6);
		makeRoomXY(room,7,7,10,7);
		makeRoomXY(room,8,8,9,8);
		makeRoomXY(room,8,9,8,9);
		makeRoomXY(room,10,6,11,6);
		makeRoomXY(room,12,6,13,9);
		makeRoomXY(room,13,10,13,12);
		makeRoomXY(room,14,11,15,11);
		makeRoomXY(room,14,8,14,8);
		makeRoomXY(room,13,5,18,5);
		makeRoomXY(room,16,6,16,9);
		makeRoomXY(room,17,8,17,11);
		makeRoomXY(room,18,3,18,6);
		makeRoomXY(room,19,6,20,7);
		makeRoomXY(room,20,3,21,4);
		makeRoomXY(room,20,5,20,5);
		makeRoomXY(room,23,4,24,5);
		makeRoomXY(room,22,6,23,7);
		makeRoomXY(room,24,7,25,7);
		makeRoomXY(room,21,7,22,9);
		makeRoomXY(room,19,9,20,11);
		makeRoomXY(room,21,11,21,11);
		makeRoomXY(room,20,12,20,12);
		makeRoomXY(room,20,13,22,13);
		makeRoomXY(room,21,14,22,14);
		makeRoomXY(room,22,9,27,11);
		makeRoomXY(room,25,8,27,8);
		makeRoomXY(room,28,10,28,12);
		makeRoomXY(room,23,12,27,13);
		makeRoomXY(room,24,14,27,14);
		makeRoomXY(room,2,8,2,8);
		makeRoomXY(room,4,8,4,8);
		makeRoomXY(room,2,9,6,9);
		makeRoomXY(room,6,10,9,10);
		makeRoomXY(room,9,11,9,17);
		makeRoomXY(room,10,11,10,12);
		makeRoomXY(room,6,15,8,15);
		makeRoomXY(room,10,15,11,16);
		makeRoomXY(room,11,14,16,14);
		makeRoomXY(room,12,15,13,15);
		makeRoomXY(room,15,15,19,15);
		makeRoomXY(room,16,16,17,16);
		makeRoomXY(room,14,17,16,17);
		makeRoomXY(room,12,18,14,18);
		makeRoomXY(room,11,19,12,19);
		makeRoomXY(room,4,20,11,20);
		makeRoomXY(room,8,17,8,19);
		makeRoomXY(room,8,21,9,26);
		makeRoomXY(room,7,21,7,21);
		makeRoomXY(room,3,18,3,18);
		makeRoomXY(room,4,14,4,19);
		makeRoomXY(room,3,14,3,14);
		makeRoomXY(room,1,13,2,14);
		makeRoomXY(room,2,12,5,12);
		makeRoomXY(room,5,13,6,13);
		makeRoomXY(room,1,16,3,16);
		makeRoomXY(room,1,17,1,20);
		makeRoomXY(room,2,20,2,22);
		makeRoomXY(room,3,22,4,22);
		
		makeRoomXY(room,27,26,28,28);
		
		startX = 9;
		startY = 25;
		exitX = 28;
		exitY = 27;
		
		// As in the other raised levels, the build comes first so the doubled ceiling survives.
		buildDungeonSections(room, true, true);
		
		// Creature Brain - massive ceiling
		alterCeilingHeight(0, 0, width-1, height-1, WALL_HEIGHT * 2f);
	}
	
	/**
	 * Puts one random anchor inside each 5x5 block of the grid, shuffles the anchors, and joins
	 * consecutive ones with randomWalk, marking every step walkable. Rows and columns past the
	 * last full multiple of 5 get no anchor. Example: a 30x30 map gives 6 x 6 = 36 anchors and 35
	 * walks.
	 */
	public void generateCavern() {
		int sectionsx = width / 5;
		int sectionsy = height / 5;
		List<Point> roomList = new ArrayList<Point>();
		Point a;
		Point b;
		int n = 0;
		int[][] cavern = new int[height][width];
		List<Point> pointList;
		
		for(int y=0; y < height; y++) {
			for(int x=0; x < width; x++) {
				cavern[y][x] = TILE_NONE;
			}
		}
		
		for(int yy=0; yy < sectionsy; yy++) {
			for(int xx=0; xx < sectionsx; xx++) {
				// xx * 5 + nextInt(5) keeps each anchor inside its own block. Example: block (2,1)
				// gives x in 10 to 14 and y in 5 to 9.
				roomList.add(new Point(xx * 5 + rand.nextInt(5), yy * 5 + rand.nextInt(5)));
			}
		}
		
		Collections.shuffle(roomList, rand);
		
		// The first shuffled anchor is marked and recorded as the start. The build step runs
		// without fixed points, so it picks its own entrance and overwrites startX and startY.
		if(roomList.size()>0) {
			startX = roomList.get(0).x;
			startY = roomList.get(0).y;
			cavern[startY][startX] = TILE_WALKABLE;
		}
		
		// Each walk marks every cell it steps on, ending exactly on the next anchor, so all
		// anchors join into one connected path.
		while(n < roomList.size()-1) {
			a = roomList.get(n);
			n++;
			b = roomList.get(n);
			pointList = randomWalk(a, b);
			for(Point pt : pointList) {
				cavern[pt.y][pt.x] = TILE_WALKABLE;
			}
		}

		// Called without fixed points, so the entrance and exit both come from shuffled walkable
		// cells.
		buildDungeonSections(cavern);
	}
	
	/**
	 * Same anchor-and-walk scheme as generateCavern, but uses randomWalk2, which strays far less
	 * and so gives straighter passages.
	 */
	public void generateBowels() {
		int sectionsx = width / 5;
		int sectionsy = height / 5;
		List<Point> roomList = new ArrayList<Point>();
		Point a;
		Point b;
		int n = 0;
		int[][] cavern = new int[height][width];
		List<Point> pointList;
		
		for(int y=0; y < height; y++) {
			for(int x=0; x < width; x++) {
				cavern[y][x] = TILE_NONE;
			}
		}
		
		for(int yy=0; yy < sectionsy; yy++) {
			for(int xx=0; xx < sectionsx; xx++) {
				roomList.add(new Point(xx * 5 + rand.nextInt(5), yy * 5 + rand.nextInt(5)));
			}
		}
		
		Collections.shuffle(roomList, rand);
		
		if(roomList.size()>0) {
			startX = roomList.get(0).x;
			startY = roomList.get(0).y;
			cavern[startY][startX] = TILE_WALKABLE;
		}

		while(n < roomList.size()-1) {
			a = roomList.get(n);
			n++;
			b = roomList.get(n);
			pointList = randomWalk2(a, b);
			for(Point pt : pointList) {
				cavern[pt.y][pt.x] = TILE_WALKABLE;
			}
		}

		buildDungeonSections(cavern);
	}
	
	/**
	 * Steps one cell at a time from startPt until it reaches endPt. With probability 0.4 it takes
	 * a random step (0.1 per direction); otherwise it steps toward the target along the axis with
	 * the larger remaining gap, x on ties. The loop ends only when the target is reached, so its
	 * length is random. pt is the caller's startPt object: the walk moves that Point to endPt's
	 * coordinates, and the first list entry is that same object, while later entries are fresh
	 * copies.
	 */
	public List<Point> randomWalk(Point startPt, Point endPt) {
		List<Point> pointList = new ArrayList<Point>();
		float r = 0f;
		Point pt = startPt;
		pointList.add(pt);
		
		while(pt.x != endPt.x || pt.y != endPt.y) {
			r = rand.nextFloat();
			if(r < 0.1f) {
				pt.x++;
			} else if(r < 0.2f) {
				pt.x--;
			} else if(r < 0.3f) {
				pt.y++;
			} else if(r < 0.4f) {
				pt.y--;
			} else if(Math.abs(endPt.y - pt.y) > Math.abs(endPt.x - pt.x)) {
				if(pt.y > endPt.y) {
					pt.y--;
				} else if(pt.y < endPt.y) {
					pt.y++;
				}
			} else {
				if(pt.x > endPt.x) {
					pt.x--;
				} else if(pt.x < endPt.x) {
					pt.x++;
				}
			}
			
			// Clamping keeps random steps on the grid. A step into the edge leaves pt where it was
			// but still appends a duplicate point.
			if(pt.x < 0) pt.x = 0;
			if(pt.x > width-1) pt.x = width-1;
			if(pt.y < 0) pt.y = 0;
			if(pt.y > height-1) pt.y = height-1;
			
			pointList.add(new Point(pt.x, pt.y));
		}
		
		return pointList;
	}
	
	/**
	 * Same as randomWalk, except each random direction has probability 0.02, so 92% of steps head
	 * for the target.
	 */
	public List<Point> randomWalk2(Point startPt, Point endPt) {
		List<Point> pointList = new ArrayList<Point>();
		float r = 0f;
		Point pt = startPt;
		pointList.add(pt);

		while(pt.x != endPt.x || pt.y != endPt.y) {
			r = rand.nextFloat();
			if(r < 0.02f) {
				pt.x++;
			} else if(r < 0.04f) {
				pt.x--;
			} else if(r < 0.06f) {
				pt.y++;
			} else if(r < 0.08f) {
				pt.y--;
			} else if(Math.abs(endPt.y - pt.y) > Math.abs(endPt.x - pt.x)) {
				if(pt.y > endPt.y) {
					pt.y--;
				} else if(pt.y < endPt.y) {
					pt.y++;
				}
			} else {
				if(pt.x > endPt.x) {
					pt.x--;
				} else if(pt.x < endPt.x) {
					pt.x++;
				}
			}
			
			if(pt.x < 0) pt.x = 0;
			if(pt.x > width-1) pt.x = width-1;
			if(pt.y < 0) pt.y = 0;
			if(pt.y > height-1) pt.y = height-1;
			
			pointList.add(new Point(pt.x, pt.y));
		}
		
		return pointList;
	}
	
	/**
	 * Builds an L-shaped path. One coin flip decides whether the x gap is closed before the y gap
	 * or after it, and each step moves one axis by one. The list holds |dx| + |dy| + 1 points.
	 * Example: (1,1) to (3,2) with x first gives (1,1), (2,1), (3,1), (3,2). No clamping is needed
	 * because steps only go toward endPt. Like randomWalk, it moves the caller's startPt.
	 */
	public List<Point> manhattanWalk(Point startPt, Point endPt) {
		List<Point> pointList = new ArrayList<Point>();
		Point pt = startPt;
		pointList.add(pt);

		boolean strafe = false;
		
		if(rand.nextFloat() < 0.5f)
			strafe = true;
		
		while(pt.x != endPt.x || pt.y != endPt.y) {
			if(strafe) {
				if(pt.x < endPt.x) {
					pt.x++;
				} else if(pt.x > endPt.x) {
					pt.x--;
				} else if(pt.y < endPt.y) {
					pt.y++;
				} else if(pt.y > endPt.y) {
					pt.y--;
				}
			} else {
				if(pt.y < endPt.y) {
					pt.y++;
				} else if(pt.y > endPt.y) {
					pt.y--;
				} else if(pt.x < endPt.x) {
					pt.x++;
				} else if(pt.x > endPt.x) {
					pt.x--;
				}
			}
			pointList.add(new Point(pt.x, pt.y));
		}
		
		return pointList;
	}
	
	/**
	 * Integer line walk in the style of Bresenham. The longer axis steps on every iteration; an
	 * error term f, starting at half that length, adds the shorter delta and steps the other axis
	 * whenever it reaches the long length. Both endpoints are included, max(|dx|, |dy|) + 1 points
	 * in all. Example: (0,0) to (4,2) starts with f = 2 and yields (0,0), (1,1), (2,1), (3,2),
	 * (4,2).
	 */
	public List<Point> lineOfSightWalk(int x1, int y1, int x2, int y2) {
		List<Point> pointList = new ArrayList<Point>();
		int dx = x2 - x1;
		int dy = y2 - y1;
		int n = 0;
		int x_inc;
		int y_inc;
		int f;
		
		// The strict greater-than sends exact diagonals and other equal deltas to the y-major
		// branch.
		if(Math.abs(dx) > Math.abs(dy)) {
			if(dx >= 0) {
				x_inc = 1;
			} else {
				x_inc = -1;
				dx = -dx;
			}
			if(dy >= 0) {
				y_inc = 1;
			} else {
				y_inc = -1;
				dy = -dy;
			}
			// dx >> 1 halves the delta, which is non-negative by this point. Starting halfway
			// spreads the minor-axis steps evenly instead of bunching them at one end.
			f = dx >> 1;
			while(n <= dx) {
				pointList.add(new Point(x1, y1));
				f += dy;
				if(f >= dx) {
					f -= dx;
					y1 += y_inc;
				}
				x1 += x_inc;
				n++;
			}
		} else {
			if(dy >= 0) {
				y_inc = 1;
			} else {
				y_inc = -1;
				dy = -dy;
			}
			if(dx >= 0) {
				x_inc = 1;
			} else {
				x_inc = -1;
				dx = -dx;
			}
			f = dy >> 1;
			while(n <= dy) {
				pointList.add(new Point(x1, y1));
				f += dx;
				if(f >= dy) {
					f -= dy;
					x1 += x_inc;
				}
				y1 += y_inc;
				n++;
			}
		}
		
		return pointList;
	}
	
	/**
	 * Finds the nearest point by squared Euclidean distance; the comparison is strict, so the
	 * earliest point wins ties. The starting bound width² + height² is larger than any squared
	 * distance between two cells on the grid. An empty list returns a new Point at (px, py) rather
	 * than null. Example: from (0,0), (3,4) scores 25 and (5,0) also 25, so the first of the two
	 * in the list wins.
	 */
	public Point getClosestPoint(List<Point> pointList, int px, int py) {
		if(pointList.size() == 0)
			return new Point(px, py);
		
		Point b = pointList.get(0);
		int lowest = width * width + height * height;
		int dx;
		int dy;
		int a1;
		
		for(Point pt : pointList) {
			dx = pt.x - px;
			dy = pt.y - py;
			a1 = dx * dx + dy * dy;
			if(a1 < lowest) {
				lowest = a1;
				b = pt;
			}
		}
		return b;
	}
	
	/**
	 * A cell counts as a portal if it appears in either list; both checks are linear scans.
	 */
	public boolean isPortal(int x, int y) {
		return (getPortalInIndex(x,y) >= 0 || getPortalOutIndex(x,y) >= 0);
	}
	
	public int getPortalInIndex(int x, int y) {
		Point pt;
		for(int n=0; n < portalsIn.size(); n++) {
			pt = portalsIn.get(n);
			if(pt.x == x && pt.y == y)
				return n;
		}
		return -1;
	}
	
	public int getPortalOutIndex(int x, int y) {
		Point pt;
		for(int n=0; n < portalsOut.size(); n++) {
			pt = portalsOut.get(n);
			if(pt.x == x && pt.y == y)
				return n;
		}
		return -1;
	}
	
	public Point getPortalIn(int n) {
		return portalsIn.get(n);
	}
	
	public Point getPortalOut(int n) {
		return portalsOut.get(n);
	}
	
	public List<Point> getPortalsIn() {
		return portalsIn;
	}
	
	public List<Point> getPortalsOut() {
		return portalsOut;
	}
	
	/**
	 * Builds a left-right symmetric level. Anchors are placed only in the left half, a greedy
	 * nearest-neighbour tour joins them with manhattanWalk L-paths starting from the centre
	 * column, and every cell it marks is also marked at column 2n - 1 - x. For an even width that
	 * is width - 1 - x.
	 */
	public void generateTemple() {
		int sectionsx = width / 10;
		// Uses only width / 10 blocks across, each 5 columns wide, so anchors fall in columns 0 to
		// width / 2 - 1. Example: width 30 gives 3 blocks covering columns 0 to 14.
		int sectionsy = height / 5;
		List<Point> roomList = new ArrayList<Point>();
		Point a;
		int n = width / 2;
		int[][] cavern = new int[height][width];
		List<Point> pointList;
		
		for(int y=0; y < height; y++) {
			for(int x=0; x < width; x++) {
				cavern[y][x] = TILE_NONE;
			}
		}
		
		for(int yy=0; yy < sectionsy; yy++) {
			for(int xx=0; xx < sectionsx; xx++) {
				roomList.add(new Point(xx * 5 + rand.nextInt(5), yy * 5 + rand.nextInt(5)));
			}
		}
		
		Collections.shuffle(roomList, rand);
		
		// the layout is mirrored around the vertical centre line
		if(roomList.size()>0) {
			startX = width/2;
			// The start row is drawn from 10 to height - 11, away from the top and bottom edges.
			// nextInt needs height greater than 20.
			startY = rand.nextInt(height-20) + 10;
			cavern[startY][startX] = TILE_WALKABLE;
			// Example: width 30 gives n = 15, and startX 15 maps to 15 - 15 + 15 - 1 = 14, so the
			// start pair sits on the two columns either side of the centre.
			cavern[startY][n - startX + n - 1] = TILE_WALKABLE;
		}
		
		Point pt = new Point(startX, startY);

		// Greedy tour: walk from the current point to the closest remaining anchor, drop that
		// anchor, and continue from it until none remain, which chains every anchor to the start.
		while(roomList.size()>0) {
			a = getClosestPoint(roomList, pt.x, pt.y);
			pointList = manhattanWalk(pt, a);
			roomList.remove(a);
			for(Point pt2 : pointList) {
				cavern[pt2.y][pt2.x] = TILE_WALKABLE;
				cavern[pt2.y][n - pt2.x + n - 1] = TILE_WALKABLE;
			}
			pt = a;
		}

		buildDungeonSections(cavern);
	}

	/**
	 * Anchors sit at the exact centre of each 5x5 block (offset 2). A greedy nearest-neighbour
	 * tour of manhattanWalk paths starts from a random anchor and stops once only a quarter of the
	 * anchors remain, so about three quarters are linked. Width and height must be at least 5,
	 * because roomList.get(0) is read outside the size check.
	 */
	public void generateCrypt() {
		int sectionsx = width / 5;
		int sectionsy = height / 5;
		List<Point> roomList = new ArrayList<Point>();
		Point a;
		int[][] cavern = new int[height][width];
		List<Point> pointList;
		
		for(int y=0; y < height; y++) {
			for(int x=0; x < width; x++) {
				cavern[y][x] = TILE_NONE;
			}
		}
		
		for(int yy=0; yy < sectionsy; yy++) {
			for(int xx=0; xx < sectionsx; xx++) {
				roomList.add(new Point(xx * 5 + 2, yy * 5 + 2));
			}
		}
		
		Collections.shuffle(roomList, rand);
		int i;
		
		if(roomList.size()>0) {
			startX = roomList.get(0).x;
			startY = roomList.get(0).y;
			cavern[startY][startX] = TILE_WALKABLE;
		}
		
		Point pt = roomList.get(0);
		// Example: 36 anchors give stopSize 9, so the loop runs 27 times. The first pass picks the
		// start anchor itself at distance 0 and walks nowhere.
		int stopSize = roomList.size() / 4;
		int stripes = 0;
		
		while(roomList.size() > stopSize) {
			a = getClosestPoint(roomList, pt.x, pt.y);
			pointList = manhattanWalk(pt, a);
			roomList.remove(a);
			for(i=0; i < pointList.size(); i++) {
				pt = pointList.get(i);
				// On every other walk (even stripes) and on every second step after the first, the
				// corridor is widened by one cell on each side, across its direction of travel. A
				// step along x marks the cells above and below; a step along y marks those to the
				// left and right. Anchors lie at least two cells from every edge and paths stay
				// between anchors, so these ±1 indexes stay on the grid.
				if(i != 0 && i % 2 == 0 && stripes % 2 == 0) {
					if(pointList.get(i-1).x != pt.x) {
						cavern[pt.y-1][pt.x] = TILE_WALKABLE;
						cavern[pt.y+1][pt.x] = TILE_WALKABLE;
					} else {
						cavern[pt.y][pt.x-1] = TILE_WALKABLE;
						cavern[pt.y][pt.x+1] = TILE_WALKABLE;
					}
				}
				cavern[pt.y][pt.x] = TILE_WALKABLE;
			}
			stripes++;
			pt = a;
		}

		buildDungeonSections(cavern);
	}
	
	/**
	 * Recursive backtracker on a lattice of cells two apart inside [minx..maxx] x [miny..maxy]. It
	 * marks the current cell, then, in random order, carves through each in-bounds wall cell to
	 * the cell two steps beyond, unless that cell is already carved. For the 10x10 blocks used
	 * here the lattice has 5 x 5 = 25 cells, which bounds the recursion depth.
	 */
	public void generateMazeSection(int[][] maze, int sx, int sy, int minx, int miny, int maxx, int maxy) {
		
		List<Direction> dirList = new ArrayList<Direction>();
		Direction dn = Direction.NONE;
		
		// Bounds are tested against the one-step wall cell. Lattice cells sit at odd offsets from
		// a block corner with bounds at offsets 1 and 9, so sy > miny also guarantees sy - 2 >=
		// miny.
		if(sy > miny && maze[sy - 1][sx] != TILE_WALKABLE)
			dirList.add(Direction.NORTH);
		if(sy < maxy && maze[sy + 1][sx] != TILE_WALKABLE)
			dirList.add(Direction.SOUTH);
		if(sx > minx && maze[sy][sx - 1] != TILE_WALKABLE)
			dirList.add(Direction.WEST);
		if(sx < maxx && maze[sy][sx + 1] != TILE_WALKABLE)
			dirList.add(Direction.EAST);
		
		if(dirList.size() == 0)
			return;
		
		Collections.shuffle(dirList, rand);
		
		maze[sy][sx] = TILE_WALKABLE;

		while(dirList.size() > 0) {
			dn = dirList.remove(0);
			switch(dn) {
				case NORTH:
					// The target may have been carved by an earlier branch of this same loop.
					// Skipping it then keeps the maze a tree with no loops.
					if(maze[sy-2][sx] == TILE_WALKABLE)
						break;
					maze[sy-1][sx] = TILE_WALKABLE;
					generateMazeSection(maze, sx, sy-2, minx, miny, maxx, maxy);
					break;
				case SOUTH:
					if(maze[sy+2][sx] == TILE_WALKABLE)
						break;
					maze[sy+1][sx] = TILE_WALKABLE;
					generateMazeSection(maze, sx, sy+2, minx, miny, maxx, maxy);
					break;
				case WEST:
					if(maze[sy][sx-2] == TILE_WALKABLE)
						break;
					maze[sy][sx-1] = TILE_WALKABLE;
					generateMazeSection(maze, sx-2, sy, minx, miny, maxx, maxy);
					break;
				case EAST:
					if(maze[sy][sx+2] == TILE_WALKABLE)
						break;
					maze[sy][sx+1] = TILE_WALKABLE;
					generateMazeSection(maze, sx+2, sy, minx, miny, maxx, maxy);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Splits the grid into 10x10 blocks and carves an independent maze in each at odd offsets 1 to
	 * 9. Row 0 and column 0 of every block stay solid, so neighbouring blocks never connect. The
	 * blocks are then chained in shuffled order by portals. buildDungeonSections2 keeps the
	 * entrance and exit off portal cells.
	 */
	public void generateTeleportMaze() {
		int sectionsx = width / 10;
		int sectionsy = height / 10;
		int totalsections = sectionsx * sectionsy;
		List<Point> sectionList = new ArrayList<Point>();
		int[][] maze = new int[height][width];
		
		for(int y=0; y < height; y++) {
			for(int x=0; x < width; x++) {
				maze[y][x] = TILE_NONE;
			}
		}
		
		for(int yy=0; yy < sectionsy; yy++) {
			for(int xx=0; xx < sectionsx; xx++) {
				int xx2 = xx * 10;
				int yy2 = yy * 10;
				// Every block's maze starts from the cell at offset (1,1) in that block.
				generateMazeSection(maze, xx2 + 1, yy2 + 1, xx2 + 1, yy2 + 1, xx2 + 9, yy2 + 9);
				sectionList.add(new Point(xx2, yy2));
			}
		}
		
		Collections.shuffle(sectionList, rand);
		
		int x;
		int y;
		int jump;
		int jump2;
		
		for(Point pt2 : sectionList) {
			x = pt2.x;
			y = pt2.y;
			// Even draws put the portal pair on horizontal edges, odd draws on vertical ones.
			// Offsets are 2 * (value / 2) + 1, which is always odd and so always lands on a carved
			// cell: even draws 0 to 8 give 1 to 9, odd draws 1 to 7 give 1 to 7. Example: a draw
			// of 4 puts the in portal at column x + 5 on row y + 1 and the out portal on row y + 9
			// at a freshly drawn column.
			jump = rand.nextInt(9);
			if(jump % 2 == 0) {
				jump2 = jump / 2;
				jump2 = jump2 * 2;
				jump = x + jump2 + 1;
				jump2 = rand.nextInt(9) / 2;
				jump2 = jump2 * 2;
				jump2 = x + jump2 + 1;
				// The first block in the order gets no out portal, and the cap of totalsections -
				// 1 gives the last block no in portal. In portal k and out portal k therefore sit
				// in consecutive blocks.
				if(portalsIn.size() > 0)
					portalsOut.add(new Point(jump2, y + 9));
				if(portalsIn.size() < totalsections-1) {
					portalsIn.add(new Point(jump, y + 1));
				}
			} else {
				// Vertical variant: the out portal goes on the block's west column x + 1 and the
				// in portal on its east column x + 9.
				jump2 = jump / 2;
				jump2 = jump2 * 2;
				jump = y + jump2 + 1;
				jump2 = rand.nextInt(9) / 2;
				jump2 = jump2 * 2;
				jump2 = y + jump2 + 1;
				if(portalsIn.size() > 0)
					portalsOut.add(new Point(x + 1, jump2));
				if(portalsIn.size() < totalsections-1)
					portalsIn.add(new Point(x + 9, jump));
			}
		}

		buildDungeonSections2(maze);
	}
	
	/**
	 * Places a room with spans of 2 to 4, which is 3 to 5 cells per side because makeRoomXY is
	 * inclusive. left is drawn from [x1, x2 - width), so the room ends at most at x2 - 1; top
	 * works the same way. Needs x2 - x1 > width and y2 - y1 > height, or nextInt throws. The
	 * locals shadow the fields.
	 */
	public void makeRandomRoom(int[][] dungeon, int x1, int y1, int x2, int y2) {
		int width = rand.nextInt(3) + 2;
		int height = rand.nextInt(3) + 2;
		int left = x1 + rand.nextInt((x2 - x1) - width);
		int top = y1 + rand.nextInt((y2 - y1) - height);
		
		makeRoomXY(dungeon, left, top, left + width, top + height);
	}
	
	/**
	 * Draws a street grid inside the rectangle: full-height streets every xinc columns and
	 * full-width streets every yinc rows, each spacing 3 to 5, starting at the left and top edges.
	 * Example: left 1, right 12 and xinc 4 give streets at columns 1, 5 and 9.
	 */
	public void makeCityBlocks(int[][] dungeon, int left, int top, int right, int bottom) {
		int n;
		int xinc = rand.nextInt(3) + 3;
		int yinc = rand.nextInt(3) + 3;
		
		for(n=left; n<=right; n += xinc) {
			makeRoomXY(dungeon, n, top, n, bottom);
		}
		
		for(n=top; n<=bottom; n += yinc) {
			makeRoomXY(dungeon, left, n, right, n);
		}
	}
	
	/**
	 * Layout: two avenues three cells wide, one running top to bottom and one left to right,
	 * crossing at a random point in the middle half of the map; then four random rooms anywhere,
	 * and a street grid in each quadrant around the crossing. Finally every ceiling is doubled to
	 * 10.0.
	 */
	public void generateCity() {
		List<Point> roomList = new ArrayList<Point>();
		int[][] city = new int[height][width];
		
		int x;
		int y;
		int x1;
		int y1;
		
		for(y=0; y < height; y++) {
			for(x=0; x < width; x++) {
				city[y][x] = TILE_NONE;
			}
		}

		// x falls in [width / 4, width / 4 + width / 2). With width 30 that is 7 to 21, so the
		// avenue columns x - 1 to x + 1 stay inside the margin from 1 to width - 2.
		x = rand.nextInt(width/2) + width/4;
		y = rand.nextInt(height/2) + height/4;
		x1 = x-1;
		y1 = y-1;
		makeRoomXY(city, x1, 1, x1+2, height-2);
		makeRoomXY(city, 1, y1, width-2, y1+2);
		
		makeRandomRoom(city, 1, 1, width-2, height-2);
		makeRandomRoom(city, 1, 1, width-2, height-2);
		makeRandomRoom(city, 1, 1, width-2, height-2);
		makeRandomRoom(city, 1, 1, width-2, height-2);
		
		// Each quadrant grid is bounded by the map margin and an avenue edge (x1 or x1 + 2, y1 or
		// y1 + 2), so its first streets lie against the margin or an avenue.
		makeCityBlocks(city, 1, 1, x1, y1);
		makeCityBlocks(city, x1+2, 1, width-2, y1);
		makeCityBlocks(city, 1, y1+2, x1, height-2);
		makeCityBlocks(city, x1+2, y1+2, width-2, height-2);
		
		// Uses the one-in-three random wall variant, and must run before the ceiling change
		// because the reset would undo it.
		buildDungeonSections2(city);
		// massive ceiling
		alterCeilingHeight(0, 0, width-1, height-1, WALL_HEIGHT * 2f);
	}

	/**
	 * Works on the sections directly instead of an int layout. Every cell starts as a closed box
	 * with wall index 2 on all sides, then fillMazeSection carves a spanning tree from (0,0). No
	 * layout build runs, so placeableLocations, the doorway lists and the entrance and exit keep
	 * the values from the previous level.
	 */
	public void generateMaze() {
		for(int y=0; y < height; y++) {
			for(int x=0; x < width; x++) {
				dungeonSections[y][x] = new DungeonSection();
				dungeonSections[y][x].northWall = wallTiles.get(2);
				dungeonSections[y][x].southWall = wallTiles.get(2);
				dungeonSections[y][x].eastWall = wallTiles.get(2);
				dungeonSections[y][x].westWall = wallTiles.get(2);
				dungeonSections[y][x].floor = floorTiles.get(0);
				dungeonSections[y][x].ceiling = ceilingTiles.get(0);
				dungeonSections[y][x].visited = false;
				dungeonSections[y][x].floorHeightNW = 0f;
				dungeonSections[y][x].floorHeightNE = 0f;
				dungeonSections[y][x].floorHeightSW = 0f;
				dungeonSections[y][x].floorHeightSE = 0f;
				dungeonSections[y][x].ceilingHeightNW = WALL_HEIGHT;
				dungeonSections[y][x].ceilingHeightNE = WALL_HEIGHT;
				dungeonSections[y][x].ceilingHeightSW = WALL_HEIGHT;
				dungeonSections[y][x].ceilingHeightSE = WALL_HEIGHT;
			}
		}
		
		// Starts at the north-west corner with no incoming direction, so no ramp can form in the
		// first cell, and at height 0.
		fillMazeSection(0, 0, Direction.NONE, 0f);
	}
	
	/**
	 * Depth-first carving over unvisited cells. It marks the cell visited, shifts its floor and
	 * ceiling by the height gathered along the path, then tries unvisited neighbours in random
	 * order, removing the shared wall on both sides before recursing. Recursion depth can reach
	 * width * height.
	 */
	public void fillMazeSection(int x, int y, Direction trav, float heightOffset) {
		
		DungeonSection startMazeSection;
		List<Direction> dirList = new ArrayList<Direction>();
		Direction dn = Direction.NONE;
		
		startMazeSection = dungeonSections[y][x];
		startMazeSection.visited = true;
		// heightOffset carries every ramp passed on the way here, so a cell reached after one
		// north ramp sits RAMP_HEIGHT higher throughout.
		startMazeSection.increaseFloorHeight(heightOffset);
		startMazeSection.increaseCeilingHeight(heightOffset);
		
		if(y > 0 && !dungeonSections[y - 1][x].visited)
			dirList.add(Direction.NORTH);
		if(y < height - 1 && !dungeonSections[y + 1][x].visited)
			dirList.add(Direction.SOUTH);
		if(x > 0 && !dungeonSections[y][x - 1].visited)
			dirList.add(Direction.WEST);
		if(x < width - 1 && !dungeonSections[y][x + 1].visited)
			dirList.add(Direction.EAST);
		
		if(dirList.size() == 0)
			return;
		
		Collections.shuffle(dirList, rand);
		
		while(dirList.size() > 0) {
			dn = dirList.remove(0);
			switch(dn) {
				case NORTH:
					// Checked again because an earlier branch of this loop may already have
					// reached the neighbour.
					if(dungeonSections[y-1][x].visited) break;
					// A passage north is refused if the west or east neighbour already has no wall
					// toward this cell and none on its own north side. Example: if (x-1,y) has no
					// east wall and no north wall, the north step from (x,y) is skipped.
					if((x > 0 && dungeonSections[y][x - 1].eastWall == TILE_NONE && dungeonSections[y][x - 1].northWall == TILE_NONE) ||
						(x < width - 1 && dungeonSections[y][x + 1].westWall == TILE_NONE && dungeonSections[y][x + 1].northWall == TILE_NONE)) {
						break;
					}
					// A ramp forms only when the path continues in the direction it arrived from,
					// both side walls still stand, and a coin flip passes. The north corners rise
					// by RAMP_HEIGHT (2.0) so the floor slopes upward, the offset grows so every
					// cell beyond sits 2.0 higher, and clearing dirList stops any further
					// branching from this cell.
					if(rand.nextFloat() > 0.5f && trav == Direction.NORTH
						&& startMazeSection.eastWall != TILE_NONE && startMazeSection.westWall != TILE_NONE) {
						// ramp
						startMazeSection.floorHeightNE += RAMP_HEIGHT;
						startMazeSection.floorHeightNW += RAMP_HEIGHT;
						startMazeSection.ceilingHeightNE += RAMP_HEIGHT;
						startMazeSection.ceilingHeightNW += RAMP_HEIGHT;
						heightOffset += RAMP_HEIGHT;
						dirList.clear();
					}
					dungeonSections[y][x].northWall = TILE_NONE;
					dungeonSections[y - 1][x].southWall = TILE_NONE;
					fillMazeSection(x, y - 1, Direction.NORTH, heightOffset);
					break;
				case SOUTH:
					if(dungeonSections[y+1][x].visited) break;
					if((x > 0 && dungeonSections[y][x - 1].eastWall == TILE_NONE && dungeonSections[y][x - 1].southWall == TILE_NONE) ||
						(x < width - 1 && dungeonSections[y][x + 1].westWall == TILE_NONE && dungeonSections[y][x + 1].southWall == TILE_NONE)) {
						break;
					}
					// Southward ramps descend: the south corners and the offset drop by
					// RAMP_HEIGHT. Westward ramps also descend, while northward and eastward ones
					// climb.
					if(rand.nextFloat() > 0.5f && trav == Direction.SOUTH
						&& startMazeSection.eastWall != TILE_NONE && startMazeSection.westWall != TILE_NONE) {
						// ramp
						startMazeSection.floorHeightSE -= RAMP_HEIGHT;
						startMazeSection.floorHeightSW -= RAMP_HEIGHT;
						startMazeSection.ceilingHeightSE -= RAMP_HEIGHT;
						startMazeSection.ceilingHeightSW -= RAMP_HEIGHT;
						heightOffset -= RAMP_HEIGHT;
						dirList.clear();
					}
					dungeonSections[y][x].southWall = TILE_NONE;
					dungeonSections[y + 1][x].northWall = TILE_NONE;
					fillMazeSection(x, y + 1, Direction.SOUTH, heightOffset);
					break;
				case WEST:
					if(dungeonSections[y][x-1].visited) break;
					// The same refusal rule turned sideways: west is skipped if the cell above or
					// below already has no wall toward this cell and none on its west side.
					if((y > 0 && dungeonSections[y - 1][x].southWall == TILE_NONE && dungeonSections[y - 1][x].westWall == TILE_NONE) ||
						(y < height - 1 && dungeonSections[y + 1][x].northWall == TILE_NONE && dungeonSections[y + 1][x].westWall == TILE_NONE)) {
						break;
					}
					if(rand.nextFloat() > 0.5f && trav == Direction.WEST
						&& startMazeSection.northWall != TILE_NONE && startMazeSection.southWall != TILE_NONE) {
						// ramp
						startMazeSection.floorHeightNW -= RAMP_HEIGHT;
						startMazeSection.floorHeightSW -= RAMP_HEIGHT;
						startMazeSection.ceilingHeightNW -= RAMP_HEIGHT;
						startMazeSection.ceilingHeightSW -= RAMP_HEIGHT;
						heightOffset -= RAMP_HEIGHT;
						dirList.clear();
					}
					dungeonSections[y][x].westWall = TILE_NONE;
					dungeonSections[y][x-1].eastWall = TILE_NONE;
					fillMazeSection(x - 1, y, Direction.WEST, heightOffset);
					break;
				case EAST:
					if(dungeonSections[y][x+1].visited) break;
					if((y > 0 && dungeonSections[y - 1][x].eastWall == TILE_NONE && dungeonSections[y - 1][x].southWall == TILE_NONE) ||
						(y < height - 1 && dungeonSections[y + 1][x].eastWall == TILE_NONE && dungeonSections[y + 1][x].northWall == TILE_NONE)) {
						break;
					}
					if(rand.nextFloat() > 0.5f && trav == Direction.EAST
						&& startMazeSection.northWall != TILE_NONE && startMazeSection.southWall != TILE_NONE) {
						// ramp
						startMazeSection.floorHeightNE += RAMP_HEIGHT;
						startMazeSection.floorHeightSE += RAMP_HEIGHT;
						startMazeSection.ceilingHeightNE += RAMP_HEIGHT;
						startMazeSection.ceilingHeightSE += RAMP_HEIGHT;
						heightOffset += RAMP_HEIGHT;
						dirList.clear();
					}
					dungeonSections[y][x].eastWall = TILE_NONE;
					dungeonSections[y][x+1].westWall = TILE_NONE;
					fillMazeSection(x + 1, y, Direction.EAST, heightOffset);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Replaces every wall the cell still has with wallTiles index 2 and leaves its open sides
	 * open.
	 */
	public void setDoorway(int x, int y) {
		DungeonSection section = dungeonSections[y][x];
		int tile = wallTiles.get(2); // doorwayTile
		if(section.northWall != TILE_NONE)
			section.northWall = tile;
		if(section.southWall != TILE_NONE)
			section.southWall = tile;
		if(section.westWall != TILE_NONE)
			section.westWall = tile;
		if(section.eastWall != TILE_NONE)
			section.eastWall = tile;
	}
	
	/**
	 * Convenience form with no requested start or exit.
	 */
	public void buildDungeonSections(int[][] dungeon) {
		buildDungeonSections(dungeon, false, false);
	}
	
	public void buildDungeonSections2(int[][] dungeon) {
		buildDungeonSections2(dungeon, false, false);
	}

	/**
	 * Turns an int layout into sections in three steps. It resets all cells with
	 * initDungeonSections, then either clears each empty cell entirely or drops its walls toward
	 * walkable neighbours while recording doorways and placeable cells, and finally picks an
	 * entrance and an exit among cells with exactly one empty side. The layout must have the
	 * grid's [height][width] shape.
	 */
	public void buildDungeonSections(int[][] dungeon, boolean useStart, boolean useEnd) {
		DungeonSection section;
		int joinCount;
		Direction dir = Direction.NONE;
		// A candidate must have exactly this many empty orthogonal neighbours, meaning it stands
		// against a single outer wall.
		int maxExit = 1;
		boolean entrance = false;
		boolean exit = false;
		
		initDungeonSections();
		
		for(int y=0; y < height; y++) {
			for(int x=0; x < width; x++) {
				section = dungeonSections[y][x];
				// Empty layout cells get no walls, floor or ceiling at all. isLineOfSight and the
				// vertex builders detect them through TILE_NONE.
				if(dungeon[y][x] == TILE_NONE) {
					section.northWall = TILE_NONE;
					section.eastWall = TILE_NONE;
					section.southWall = TILE_NONE;
					section.westWall = TILE_NONE;
					section.ceiling = TILE_NONE;
					section.floor = TILE_NONE;
					section.walkable = false;
				} else {
					// Only walls between two non-empty layout cells are removed. Walls facing
					// empty cells or the grid edge keep the tile chosen by the reset.
					if(y > 0 && dungeon[y-1][x] != TILE_NONE)
						section.northWall = TILE_NONE;
					if(y < height - 1 && dungeon[y+1][x] != TILE_NONE)
						section.southWall = TILE_NONE;
					if(x > 0 && dungeon[y][x-1] != TILE_NONE)
						section.westWall = TILE_NONE;
					if(x < width - 1 && dungeon[y][x+1] != TILE_NONE)
						section.eastWall = TILE_NONE;
					
					// doorways
					if(y > 1 && x > 1 && y < height-2 && x < width-2 && dungeon[y][x] == TILE_WALKABLE && dungeon[y-1][x] == TILE_WALKABLE
						&& dungeon[y+1][x] == TILE_WALKABLE && dungeon[y][x-1] == TILE_WALKABLE && dungeon[y][x+1] == TILE_WALKABLE) {
						// Doorway test. The cell and its four neighbours are walkable, and the
						// cell is at least two cells from every edge, so offsets of ±2 stay on the
						// grid. A neighbour becomes a doorway when both cells flanking it are
						// empty and the cell beyond it is walkable: a one-cell gap between two
						// open areas. Here (x-1,y-1) and (x+1,y-1) empty with (x,y-2) walkable
						// marks (x,y-1).
						if(dungeon[y-1][x-1] == TILE_NONE && dungeon[y-1][x+1] == TILE_NONE && dungeon[y-2][x] == TILE_WALKABLE
							&& !isDoorLocationNS(x,y-1)) {
							// North Wall doorway
							doorLocationsNS.add(new Point(x,y-1));
							setDoorway(x,y-1);
						}
						// The isDoorLocation checks stop one gap from being recorded twice when it
						// is reached from the cells on both of its sides.
						if(dungeon[y+1][x-1] == TILE_NONE && dungeon[y+1][x+1] == TILE_NONE && dungeon[y+2][x] == TILE_WALKABLE
							&& !isDoorLocationNS(x,y+1)) {
							// South Wall doorway
							doorLocationsNS.add(new Point(x,y+1));
							setDoorway(x,y+1);
						}
						if(dungeon[y-1][x-1] == TILE_NONE && dungeon[y+1][x-1] == TILE_NONE && dungeon[y][x-2] == TILE_WALKABLE
							&& !isDoorLocationEW(x-1,y)) {
							// West Wall doorway
							doorLocationsEW.add(new Point(x-1,y));
							setDoorway(x-1,y);
						}
						if(dungeon[y-1][x+1] == TILE_NONE && dungeon[y+1][x+1] == TILE_NONE && dungeon[y][x+2] == TILE_WALKABLE
							&& !isDoorLocationEW(x+1,y)) {
							// East Wall doorway
							doorLocationsEW.add(new Point(x+1,y));
							setDoorway(x+1,y);
						}
					}
					
					// Every non-empty layout cell becomes walkable and placeable, doorway cells
					// included.
					section.walkable = true;
					placeableLocations.add(new Point(x,y));
				}
			}
		}
		
		// Shuffling makes the entrance, the exit and the order from getRandomLocations differ on
		// each build.
		Collections.shuffle(placeableLocations, rand);
		
		// Minimum entrance-to-exit separation when the exit is not fixed: more than a quarter of
		// the width in x, or more than a quarter of the height in y. Example: a 30x30 map needs a
		// gap above 7 on either axis.
		int maxdx = width/4;
		int maxdy = height/4;

		// Candidates are a copy of the shuffled cells. Inserting at index 0 in this order leaves
		// the requested start first and the requested exit second.
		List<Point> joinList = new ArrayList<Point>(placeableLocations);
		
		if(useEnd) {
			joinList.add(0, new Point(exitX, exitY));
		}
		
		if(useStart) {
			joinList.add(0, new Point(startX, startY));
		}
		
		// The first qualifying candidate becomes the entrance; later ones are tried as exits until
		// one passes, and then the loop stops. A requested start or exit without exactly one empty
		// side is skipped, and a shuffled cell takes its role.
		for(Point pt2 : joinList) {
			if(exit)
				break;
			
			// Border cells are excluded so the four neighbour reads below stay in range.
			if(pt2.x > 0 && pt2.y > 0 && pt2.x < width-1 && pt2.y < height-1) {
				joinCount = 0;
				// With joinCount 1, dir ends as the single empty side. With more empty sides, dir
				// holds the last one found, but the cell is rejected anyway.
				if(dungeon[pt2.y-1][pt2.x] == TILE_NONE) {
					joinCount++;
					dir = Direction.NORTH;
				}
				if(dungeon[pt2.y+1][pt2.x] == TILE_NONE) {
					joinCount++;
					dir = Direction.SOUTH;
				}
				if(dungeon[pt2.y][pt2.x-1] == TILE_NONE) {
					joinCount++;
					dir = Direction.WEST;
				}
				if(dungeon[pt2.y][pt2.x+1] == TILE_NONE) {
					joinCount++;
					dir = Direction.EAST;
				}
				
				// Doorway cells are excluded, so entrance and exit tiles never land on a doorway.
				if(joinCount == maxExit && !isDoorLocationNS(pt2.x, pt2.y) && !isDoorLocationEW(pt2.x, pt2.y)) {
					switch(dir) {
						case NORTH:
							if(entrance) {
								// When both fixed points are requested, the distance rule is
								// bypassed so the hand-placed exit is accepted.
								if(Math.abs(startX - pt2.x) > maxdx || Math.abs(startY - pt2.y) > maxdy || (useStart && useEnd)) {
									dungeonSections[pt2.y][pt2.x].northWall = wallTiles.get(1);
									exitLocation.x = pt2.x;
									exitLocation.y = pt2.y;
									exitDirection = Direction.NORTH;
									exit = true;
								}
							} else {
								// The entrance tile goes on the empty side, and startX and startY
								// follow the chosen cell, so the exit distance test measures from
								// the actual entrance.
								dungeonSections[pt2.y][pt2.x].northWall = wallTiles.get(0);
								startX = pt2.x;
								startY = pt2.y;
								entranceLocation.x = pt2.x;
								entranceLocation.y = pt2.y;
								entranceDirection = Direction.NORTH;
								entrance = true;
							}
							break;
						case SOUTH:
							if(entrance) {
								if(Math.abs(startX - pt2.x) > maxdx || Math.abs(startY - pt2.y) > maxdy || (useStart && useEnd)) {
									dungeonSections[pt2.y][pt2.x].southWall = wallTiles.get(1);
									exitLocation.x = pt2.x;
									exitLocation.y = pt2.y;
									exitDirection = Direction.SOUTH;
									exit = true;
								}
							} else {
								dungeonSections[pt2.y][pt2.x].southWall = wallTiles.get(0);
								startX = pt2.x;
								startY = pt2.y;
								entranceLocation.x = pt2.x;
								entranceLocation.y = pt2.y;
								entranceDirection = Direction.SOUTH;
								entrance = true;
							}
							break;
						case WEST:
							if(entrance) {
								if(Math.abs(startX - pt2.x) > maxdx || Math.abs(startY - pt2.y) > maxdy || (useStart && useEnd)) {
									dungeonSections[pt2.y][pt2.x].westWall = wallTiles.get(1);
									exitLocation.x = pt2.x;
									exitLocation.y = pt2.y;
									exitDirection = Direction.WEST;
									exit = true;
								}
							} else {
								dungeonSections[pt2.y][pt2.x].westWall = wallTiles.get(0);
								startX = pt2.x;
								startY = pt2.y;
								entranceLocation.x = pt2.x;
								entranceLocation.y = pt2.y;
								entranceDirection = Direction.WEST;
								entrance = true;
							}
							break;
						case EAST:
							if(entrance) {
								if(Math.abs(startX - pt2.x) > maxdx || Math.abs(startY - pt2.y) > maxdy || (useStart && useEnd)) {
									dungeonSections[pt2.y][pt2.x].eastWall = wallTiles.get(1);
									exitLocation.x = pt2.x;
									exitLocation.y = pt2.y;
									exitDirection = Direction.EAST;
									exit = true;
								}
							} else {
								dungeonSections[pt2.y][pt2.x].eastWall = wallTiles.get(0);
								startX = pt2.x;
								startY = pt2.y;
								entranceLocation.x = pt2.x;
								entranceLocation.y = pt2.y;
								entranceDirection = Direction.EAST;
								entrance = true;
							}
							break;
					}
				}
			}
		}
	}
	
	/**
	 * Same as buildDungeonSections, except the reset uses initDungeonSections2 and no cell listed
	 * in either portal list can become the entrance or exit.
	 */
	public void buildDungeonSections2(int[][] dungeon, boolean useStart, boolean useEnd) {
		DungeonSection section;
		int joinCount;
		Direction dir = Direction.NONE;
		int maxExit = 1;
		boolean entrance = false;
		boolean exit = false;
		
		initDungeonSections2();
		
		for(int y=0; y < height; y++) {
			for(int x=0; x < width; x++) {
				section = dungeonSections[y][x];
				if(dungeon[y][x] == TILE_NONE) {
					section.northWall = TILE_NONE;
					section.eastWall = TILE_NONE;
					section.southWall = TILE_NONE;
					section.westWall = TILE_NONE;
					section.ceiling = TILE_NONE;
					section.floor = TILE_NONE;
					section.walkable = false;
				} else {
					if(y > 0 && dungeon[y-1][x] != TILE_NONE)
						section.northWall = TILE_NONE;
					if(y < height - 1 && dungeon[y+1][x] != TILE_NONE)
						section.southWall = TILE_NONE;
					if(x > 0 && dungeon[y][x-1] != TILE_NONE)
						section.westWall = TILE_NONE;
					if(x < width - 1 && dungeon[y][x+1] != TILE_NONE)
						section.eastWall = TILE_NONE;
					
					// doorways
					if(y > 1 && x > 1 && y < height-2 && x < width-2 && dungeon[y][x] == TILE_WALKABLE && dungeon[y-1][x] == TILE_WALKABLE
						&& dungeon[y+1][x] == TILE_WALKABLE && dungeon[y][x-1] == TILE_WALKABLE && dungeon[y][x+1] == TILE_WALKABLE) {
						if(dungeon[y-1][x-1] == TILE_NONE && dungeon[y-1][x+1] == TILE_NONE && dungeon[y-2][x] == TILE_WALKABLE
							&& !isDoorLocationNS(x,y-1)) {
							// North Wall doorway
							doorLocationsNS.add(new Point(x,y-1));
							setDoorway(x,y-1);
						}
						if(dungeon[y+1][x-1] == TILE_NONE && dungeon[y+1][x+1] == TILE_NONE && dungeon[y+2][x] == TILE_WALKABLE
							&& !isDoorLocationNS(x,y+1)) {
							// South Wall doorway
							doorLocationsNS.add(new Point(x,y+1));
							setDoorway(x,y+1);
						}
						if(dungeon[y-1][x-1] == TILE_NONE && dungeon[y+1][x-1] == TILE_NONE && dungeon[y][x-2] == TILE_WALKABLE
							&& !isDoorLocationEW(x-1,y)) {
							// West Wall doorway
							doorLocationsEW.add(new Point(x-1,y));
							setDoorway(x-1,y);
						}
						if(dungeon[y-1][x+1] == TILE_NONE && dungeon[y+1][x+1] == TILE_NONE && dungeon[y][x+2] == TILE_WALKABLE
							&& !isDoorLocationEW(x+1,y)) {
							// East Wall doorway
							doorLocationsEW.add(new Point(x+1,y));
							setDoorway(x+1,y);
						}
					}
					
					section.walkable = true;
					placeableLocations.add(new Point(x,y));
				}
			}
		}
		
		Collections.shuffle(placeableLocations, rand);
		
		int maxdx = width/4;
		int maxdy = height/4;

		List<Point> joinList = new ArrayList<Point>(placeableLocations);
		
		if(useEnd) {
			joinList.add(0, new Point(exitX, exitY));
		}
		
		if(useStart) {
			joinList.add(0, new Point(startX, startY));
		}
		
		for(Point pt2 : joinList) {
			if(exit)
				break;
			
			// isPortal is the only condition added here compared with buildDungeonSections.
			if(pt2.x > 0 && pt2.y > 0 && pt2.x < width-1 && pt2.y < height-1 && !isPortal(pt2.x, pt2.y)) {
				joinCount = 0;
				if(dungeon[pt2.y-1][pt2.x] == TILE_NONE) {
					joinCount++;
					dir = Direction.NORTH;
				}
				if(dungeon[pt2.y+1][pt2.x] == TILE_NONE) {
					joinCount++;
					dir = Direction.SOUTH;
				}
				if(dungeon[pt2.y][pt2.x-1] == TILE_NONE) {
					joinCount++;
					dir = Direction.WEST;
				}
				if(dungeon[pt2.y][pt2.x+1] == TILE_NONE) {
					joinCount++;
					dir = Direction.EAST;
				}
				
				if(joinCount == maxExit && !isDoorLocationNS(pt2.x, pt2.y) && !isDoorLocationEW(pt2.x, pt2.y)) {
					switch(dir) {
						case NORTH:
							if(entrance) {
								if(Math.abs(startX - pt2.x) > maxdx || Math.abs(startY - pt2.y) > maxdy || (useStart && useEnd)) {
									dungeonSections[pt2.y][pt2.x].northWall = wallTiles.get(1);
									exitLocation.x = pt2.x;
									exitLocation.y = pt2.y;
									exitDirection = Direction.NORTH;
									exit = true;
								}
							} else {
								dungeonSections[pt2.y][pt2.x].northWall = wallTiles.get(0);
								startX = pt2.x;
								startY = pt2.y;
								entranceLocation.x = pt2.x;
								entranceLocation.y = pt2.y;
								entranceDirection = Direction.NORTH;
								entrance = true;
							}
							break;
						case SOUTH:
							if(entrance) {
								if(Math.abs(startX - pt2.x) > maxdx || Math.abs(startY - pt2.y) > maxdy || (useStart && useEnd)) {
									dungeonSections[pt2.y][pt2.x].southWall = wallTiles.get(1);
									exitLocation.x = pt2.x;
									exitLocation.y = pt2.y;
									exitDirection = Direction.SOUTH;
									exit = true;
								}
							} else {
								dungeonSections[pt2.y][pt2.x].southWall = wallTiles.get(0);
								startX = pt2.x;
								startY = pt2.y;
								entranceLocation.x = pt2.x;
								entranceLocation.y = pt2.y;
								entranceDirection = Direction.SOUTH;
								entrance = true;
							}
							break;
						case WEST:
							if(entrance) {
								if(Math.abs(startX - pt2.x) > maxdx || Math.abs(startY - pt2.y) > maxdy || (useStart && useEnd)) {
									dungeonSections[pt2.y][pt2.x].westWall = wallTiles.get(1);
									exitLocation.x = pt2.x;
									exitLocation.y = pt2.y;
									exitDirection = Direction.WEST;
									exit = true;
								}
							} else {
								dungeonSections[pt2.y][pt2.x].westWall = wallTiles.get(0);
								startX = pt2.x;
								startY = pt2.y;
								entranceLocation.x = pt2.x;
								entranceLocation.y = pt2.y;
								entranceDirection = Direction.WEST;
								entrance = true;
							}
							break;
						case EAST:
							if(entrance) {
								if(Math.abs(startX - pt2.x) > maxdx || Math.abs(startY - pt2.y) > maxdy || (useStart && useEnd)) {
									dungeonSections[pt2.y][pt2.x].eastWall = wallTiles.get(1);
									exitLocation.x = pt2.x;
									exitLocation.y = pt2.y;
									exitDirection = Direction.EAST;
									exit = true;
								}
							} else {
								dungeonSections[pt2.y][pt2.x].eastWall = wallTiles.get(0);
								startX = pt2.x;
								startY = pt2.y;
								entranceLocation.x = pt2.x;
								entranceLocation.y = pt2.y;
								entranceDirection = Direction.EAST;
								entrance = true;
							}
							break;
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds render data for the square of cells within viewDistance of (posx, posy), clipped to
	 * the grid. It first counts faces per tile id, then allocates direct buffers of exactly that
	 * size, then fills them. Each face is two triangles with six unshared vertices, so the indices
	 * just count upward. Example: posx 2, viewDistance 5 and width 30 give columns 0 to 7.
	 */
	public void buildVertexBuffers(int posx, int posy, int viewDistance) {
		int fromx = posx - viewDistance;
		int tox = posx + viewDistance;
		int fromy = posy - viewDistance;
		int toy = posy + viewDistance;

		if(fromx<0)
			fromx=0;
		if(tox>width-1)
			tox=width-1;
		if(fromy<0)
			fromy=0;
		if(toy>height-1)
			toy=height-1;
		
		// Calculate Number of items in each plane
		Map.Entry<Integer,Integer> pairs;
		// Zeroes every counter but keeps the keys, so a tile absent from the window still gets
		// empty buffers and zero indices. Putting a new value under an existing key does not
		// change a HashMap's structure, so doing it while iterating is allowed.
		for(Entry<Integer,Integer> result : numberPlanes.entrySet()) {
			numberPlanes.put(new Integer(result.getKey().intValue()), new Integer(0));
		}
		
		DungeonSection section;
		for(int y=fromy; y <= toy; y++) {
			for(int x=fromx; x <= tox; x++) {
				section = dungeonSections[y][x];
				// A tile id never registered through add*Tile returns null from get, and the + 1
				// then fails.
				if(section.northWall != TILE_NONE)
					numberPlanes.put(new Integer(section.northWall), numberPlanes.get(section.northWall) + 1);
				if(section.southWall != TILE_NONE)
					numberPlanes.put(new Integer(section.southWall), numberPlanes.get(section.southWall) + 1);
				if(section.eastWall != TILE_NONE)
					numberPlanes.put(new Integer(section.eastWall), numberPlanes.get(section.eastWall) + 1);
				if(section.westWall != TILE_NONE)
					numberPlanes.put(new Integer(section.westWall), numberPlanes.get(section.westWall) + 1);
				if(section.floor != TILE_NONE)
					numberPlanes.put(new Integer(section.floor), numberPlanes.get(section.floor) + 1);
				if(section.ceiling != TILE_NONE)
					numberPlanes.put(new Integer(section.ceiling), numberPlanes.get(section.ceiling) + 1);
			}
		}
		
		// Allocate buffers
		vertexBufferMap.clear();
		textureBufferMap.clear();
		indexBufferMap.clear();
		numberIndicesMap.clear();

		Iterator<Entry<Integer,Integer>> iterator = numberPlanes.entrySet().iterator();
		while(iterator.hasNext()) {
			pairs = iterator.next();
			// Sizes in bytes: faces × 6 vertices × 3 floats × 4 bytes for positions; × 2 floats ×
			// 4 bytes for texture coordinates; × 2 bytes for short indices. Native byte order
			// matches what the graphics driver reads from direct buffers.
			ByteBuffer buf = ByteBuffer.allocateDirect(pairs.getValue() * 6 * 3 * 4);
	        buf.order(ByteOrder.nativeOrder());
	        FloatBuffer vbuf = buf.asFloatBuffer();
			buf = ByteBuffer.allocateDirect(pairs.getValue() * 6 * 2 * 4);
	        buf.order(ByteOrder.nativeOrder());
	        FloatBuffer tbuf = buf.asFloatBuffer();
			buf = ByteBuffer.allocateDirect(pairs.getValue() * 6 * 2);
	        buf.order(ByteOrder.nativeOrder());
	        ShortBuffer inbuf = buf.asShortBuffer();
	        // One index per vertex, counting 0, 1, 2 and so on, since no vertex is shared between
	        // faces.
	        short[] indices = new short[pairs.getValue() * 6];
	        for(short n = 0; n < indices.length; n++) {
	        	indices[n] = n;
	        }
	        // put leaves the index buffer's position at its end.
	        inbuf.put(indices);

	        vertexBufferMap.put(pairs.getKey(), vbuf);
	        textureBufferMap.put(pairs.getKey(), tbuf);
	        indexBufferMap.put(pairs.getKey(), inbuf);
	        numberIndicesMap.put(pairs.getKey(), new Integer(pairs.getValue() * 6));
		}

		// Wall and Floor Vertices
		float[] wallTex = new float[] {		0.0f, 0.0f,
											0.0f, 1.0f,
											1.0f, 1.0f,
											1.0f, 1.0f,
											1.0f, 0.0f,
											0.0f, 0.0f };
		// For walls, both tables put v = 0 on the ceiling edge and v = 1 on the floor edge.
		// floorTex suits the south and west walls, whose vertex lists start at a floor corner;
		// wallTex suits the north and east walls, which start at a ceiling corner. Floors use
		// floorTex and ceilings use wallTex.
		float[] floorTex = new float[] {	0.0f, 1.0f,
											1.0f, 1.0f,
											1.0f, 0.0f,
											1.0f, 0.0f,
											0.0f, 0.0f,
											0.0f, 1.0f };
		float x2, y2;
		FloatBuffer vbuf;
		FloatBuffer tbuf;
		// This pass must visit exactly the cells and faces counted above. Each put appends six
		// vertices after the previous face of the same tile, and one face more than counted would
		// overflow that tile's buffer.
		for(int y=fromy; y <= toy; y++) {
			for(int x=fromx; x <= tox; x++) {
				section = dungeonSections[y][x];
				// World position of the cell's north-west corner. Grid y becomes the third
				// coordinate and heights the second. Example: cell (2,3) spans x from 14 to 21 and
				// z from 21 to 28.
				x2 = (float)x * WALL_DISTANCE;
				y2 = (float)y * WALL_DISTANCE;
				// North Wall
				if(section.northWall != TILE_NONE) {
					// Each wall quad takes its corner heights from the section, so ramps and
					// raised ceilings tilt the walls along with them.
					float[] vertices = new float[] {
							x2, section.ceilingHeightNW, y2,
							x2, section.floorHeightNW, y2,
							x2 + WALL_DISTANCE, section.floorHeightNE, y2,
							x2 + WALL_DISTANCE, section.floorHeightNE, y2,
							x2 + WALL_DISTANCE, section.ceilingHeightNE, y2,
							x2, section.ceilingHeightNW, y2,
					};
					vbuf = vertexBufferMap.get(section.northWall);
					vbuf.put(vertices);
					vertexBufferMap.put(section.northWall, vbuf);
					tbuf = textureBufferMap.get(section.northWall);
					tbuf.put(wallTex);
					textureBufferMap.put(section.northWall, tbuf);
				}
				// South Wall
				if(section.southWall != TILE_NONE) {
					float[] vertices = new float[] {
							x2 + WALL_DISTANCE, section.floorHeightSE, y2 + WALL_DISTANCE,
							x2, section.floorHeightSW, y2 + WALL_DISTANCE,
							x2, section.ceilingHeightSW, y2 + WALL_DISTANCE,
							x2, section.ceilingHeightSW, y2 + WALL_DISTANCE,
							x2 + WALL_DISTANCE, section.ceilingHeightSE, y2 + WALL_DISTANCE,
							x2 + WALL_DISTANCE, section.floorHeightSE, y2 + WALL_DISTANCE,
					};
					vbuf = vertexBufferMap.get(section.southWall);
					vbuf.put(vertices);
					vertexBufferMap.put(section.southWall, vbuf);
					tbuf = textureBufferMap.get(section.southWall);
					tbuf.put(floorTex);
					textureBufferMap.put(section.southWall, tbuf);
				}
				// East Wall
				if(section.eastWall != TILE_NONE) {
					float[] vertices = new float[] {
							x2 + WALL_DISTANCE, section.ceilingHeightNE, y2,
							x2 + WALL_DISTANCE, section.floorHeightNE, y2,
							x2 + WALL_DISTANCE, section.floorHeightSE, y2 + WALL_DISTANCE,
							x2 + WALL_DISTANCE, section.floorHeightSE, y2 + WALL_DISTANCE,
							x2 + WALL_DISTANCE, section.ceilingHeightSE, y2 + WALL_DISTANCE,
							x2 + WALL_DISTANCE, section.ceilingHeightNE, y2
					};
					vbuf = vertexBufferMap.get(section.eastWall);
					vbuf.put(vertices);
					vertexBufferMap.put(section.eastWall, vbuf);
					tbuf = textureBufferMap.get(section.eastWall);
					tbuf.put(wallTex);
					textureBufferMap.put(section.eastWall, tbuf);
				}
				// West Wall
				if(section.westWall != TILE_NONE) {
					float[] vertices = new float[] {
							x2, section.floorHeightSW, y2 + WALL_DISTANCE,
							x2, section.floorHeightNW, y2,
							x2, section.ceilingHeightNW, y2,
							x2, section.ceilingHeightNW, y2,
							x2, section.ceilingHeightSW, y2 + WALL_DISTANCE,
							x2, section.floorHeightSW, y2 + WALL_DISTANCE
					};
					vbuf = vertexBufferMap.get(section.westWall);
					vbuf.put(vertices);
					vertexBufferMap.put(section.westWall, vbuf);
					tbuf = textureBufferMap.get(section.westWall);
					tbuf.put(floorTex);
					textureBufferMap.put(section.westWall, tbuf);
				}
				// Floor
				if(section.floor != TILE_NONE) {
					float[] vertices = new float[] {
							x2 + WALL_DISTANCE, section.floorHeightNE, y2,
							x2, section.floorHeightNW, y2,
							x2, section.floorHeightSW, y2 + WALL_DISTANCE,
							x2, section.floorHeightSW, y2 + WALL_DISTANCE,
							x2 + WALL_DISTANCE, section.floorHeightSE, y2 + WALL_DISTANCE,
							x2 + WALL_DISTANCE, section.floorHeightNE, y2,
					};
					vbuf = vertexBufferMap.get(section.floor);
					vbuf.put(vertices);
					vertexBufferMap.put(section.floor, vbuf);
					tbuf = textureBufferMap.get(section.floor);
					tbuf.put(floorTex);
					textureBufferMap.put(section.floor, tbuf);
				}
				// Ceiling
				if(section.ceiling != TILE_NONE) {
					float[] vertices = new float[] {
							x2, section.ceilingHeightSW, y2 + WALL_DISTANCE,
							x2, section.ceilingHeightNW, y2,
							x2 + WALL_DISTANCE, section.ceilingHeightNE, y2,
							x2 + WALL_DISTANCE, section.ceilingHeightNE, y2,
							x2 + WALL_DISTANCE, section.ceilingHeightSE, y2 + WALL_DISTANCE,
							x2, section.ceilingHeightSW, y2 + WALL_DISTANCE
					};
					vbuf = vertexBufferMap.get(section.ceiling);
					vbuf.put(vertices);
					vertexBufferMap.put(section.ceiling, vbuf);
					tbuf = textureBufferMap.get(section.ceiling);
					tbuf.put(wallTex);
					textureBufferMap.put(section.ceiling, tbuf);
				}
			}
		}
	}

	/**
	 * Build the vertex buffers for a diamond shaped area around posx,posy
	 */
	public void buildVertexBuffers2(int posx, int posy, int viewDistance) {
		// Row r steps away from posy covers columns posx ± (viewDistance - r), so the window is a
		// diamond of Manhattan radius viewDistance rather than a square. Example: with
		// viewDistance 3, a row 2 away from posy spans posx - 1 to posx + 1.
		int rangex = viewDistance;
		int rangey = viewDistance;
		int fromx = posx - rangex;
		int tox = posx + rangex;
		int fromy = posy - rangey;
		int toy = posy + rangey;

		int r;
		
		if(fromx<0)
			fromx=0;
		if(tox>width-1)
			tox=width-1;
		if(fromy<0)
			fromy=0;
		if(toy>height-1)
			toy=height-1;
		
		// Calculate Number of items in each plane
		Map.Entry<Integer,Integer> pairs;
		for(Entry<Integer,Integer> result : numberPlanes.entrySet()) {
			numberPlanes.put(new Integer(result.getKey().intValue()), new Integer(0));
		}
		
		DungeonSection section;
		for(int y=fromy; y <= toy; y++) {
			r = Math.abs(y - posy);
			// Recomputed for each row. The counting and filling loops apply identical bounds, so
			// their face totals agree and no buffer overflows.
			fromx = posx - rangex + r;
			tox = posx + rangex - r;
			if(fromx < 0)
				fromx = 0;
			if(tox > width-1)
				tox = width-1;
			for(int x=fromx; x <= tox; x++) {
				section = dungeonSections[y][x];
				if(section.northWall != TILE_NONE)
					numberPlanes.put(new Integer(section.northWall), numberPlanes.get(section.northWall) + 1);
				if(section.southWall != TILE_NONE)
					numberPlanes.put(new Integer(section.southWall), numberPlanes.get(section.southWall) + 1);
				if(section.eastWall != TILE_NONE)
					numberPlanes.put(new Integer(section.eastWall), numberPlanes.get(section.eastWall) + 1);
				if(section.westWall != TILE_NONE)
					numberPlanes.put(new Integer(section.westWall), numberPlanes.get(section.westWall) + 1);
				if(section.floor != TILE_NONE)
					numberPlanes.put(new Integer(section.floor), numberPlanes.get(section.floor) + 1);
				if(section.ceiling != TILE_NONE)
					numberPlanes.put(new Integer(section.ceiling), numberPlanes.get(section.ceiling) + 1);
			}
		}
		
		// Allocate buffers
		vertexBufferMap.clear();
		textureBufferMap.clear();
		indexBufferMap.clear();
		numberIndicesMap.clear();

		Iterator<Entry<Integer,Integer>> iterator = numberPlanes.entrySet().iterator();
		while(iterator.hasNext()) {
			pairs = iterator.next();
			ByteBuffer buf = ByteBuffer.allocateDirect(pairs.getValue() * 6 * 3 * 4);
	        buf.order(ByteOrder.nativeOrder());
	        FloatBuffer vbuf = buf.asFloatBuffer();
			buf = ByteBuffer.allocateDirect(pairs.getValue() * 6 * 2 * 4);
	        buf.order(ByteOrder.nativeOrder());
	        FloatBuffer tbuf = buf.asFloatBuffer();
			buf = ByteBuffer.allocateDirect(pairs.getValue() * 6 * 2);
	        buf.order(ByteOrder.nativeOrder());
	        ShortBuffer inbuf = buf.asShortBuffer();
	        short[] indices = new short[pairs.getValue() * 6];
	        for(short n = 0; n < indices.length; n++) {
	        	indices[n] = n;
	        }
	        inbuf.put(indices);

	        vertexBufferMap.put(pairs.getKey(), vbuf);
	        textureBufferMap.put(pairs.getKey(), tbuf);
	        indexBufferMap.put(pairs.getKey(), inbuf);
	        numberIndicesMap.put(pairs.getKey(), new Integer(pairs.getValue() * 6));
		}

		// Wall and Floor Vertices
		float[] wallTex = new float[] {		0.0f, 0.0f,
											0.0f, 1.0f,
											1.0f, 1.0f,
											1.0f, 1.0f,
											1.0f, 0.0f,
											0.0f, 0.0f };
		float[] floorTex = new float[] {	0.0f, 1.0f,
											1.0f, 1.0f,
											1.0f, 0.0f,
											1.0f, 0.0f,
											0.0f, 0.0f,
											0.0f, 1.0f };
		float x2, y2;
		FloatBuffer vbuf;
		FloatBuffer tbuf;
		for(int y=fromy; y <= toy; y++) {
			r = Math.abs(y - posy);
			fromx = posx - rangex + r;
			tox = posx + rangex - r;
			if(fromx < 0)
				fromx = 0;
			if(tox > width-1)
				tox = width-1;
			for(int x=fromx; x <= tox; x++) {
				section = dungeonSections[y][x];
				x2 = (float)x * WALL_DISTANCE;
				y2 = (float)y * WALL_DISTANCE;
				// North Wall
				if(section.northWall != TILE_NONE) {
					float[] vertices = new float[] {
							x2, section.ceilingHeightNW, y2,
							x2, section.floorHeightNW, y2,
							x2 + WALL_DISTANCE, section.floorHeightNE, y2,
							x2 + WALL_DISTANCE, section.floorHeightNE, y2,
							x2 + WALL_DISTANCE, section.ceilingHeightNE, y2,
							x2, section.ceilingHeightNW, y2,
					};
					vbuf = vertexBufferMap.get(section.northWall);
					vbuf.put(vertices);
					vertexBufferMap.put(section.northWall, vbuf);
					tbuf = textureBufferMap.get(section.northWall);
					tbuf.put(wallTex);
					textureBufferMap.put(section.northWall, tbuf);
				}
				// South Wall
				if(section.southWall != TILE_NONE) {
					float[] vertices = new float[] {
							x2 + WALL_DISTANCE, section.floorHeightSE, y2 + WALL_DISTANCE,
							x2, section.floorHeightSW, y2 + WALL_DISTANCE,
							x2, section.ceilingHeightSW, y2 + WALL_DISTANCE,
							x2, section.ceilingHeightSW, y2 + WALL_DISTANCE,
							x2 + WALL_DISTANCE, section.ceilingHeightSE, y2 + WALL_DISTANCE,
							x2 + WALL_DISTANCE, section.floorHeightSE, y2 + WALL_DISTANCE,
					};
					vbuf = vertexBufferMap.get(section.southWall);
					vbuf.put(vertices);
					vertexBufferMap.put(section.southWall, vbuf);
					tbuf = textureBufferMap.get(section.southWall);
					tbuf.put(floorTex);
					textureBufferMap.put(section.southWall, tbuf);
				}
				// East Wall
				if(section.eastWall != TILE_NONE) {
					float[] vertices = new float[] {
							x2 + WALL_DISTANCE, section.ceilingHeightNE, y2,
							x2 + WALL_DISTANCE, section.floorHeightNE, y2,
							x2 + WALL_DISTANCE, section.floorHeightSE, y2 + WALL_DISTANCE,
							x2 + WALL_DISTANCE, section.floorHeightSE, y2 + WALL_DISTANCE,
							x2 + WALL_DISTANCE, section.ceilingHeightSE, y2 + WALL_DISTANCE,
							x2 + WALL_DISTANCE, section.ceilingHeightNE, y2
					};
					vbuf = vertexBufferMap.get(section.eastWall);
					vbuf.put(vertices);
					vertexBufferMap.put(section.eastWall, vbuf);
					tbuf = textureBufferMap.get(section.eastWall);
					tbuf.put(wallTex);
					textureBufferMap.put(section.eastWall, tbuf);
				}
				// West Wall
				if(section.westWall != TILE_NONE) {
					float[] vertices = new float[] {
							x2, section.floorHeightSW, y2 + WALL_DISTANCE,
							x2, section.floorHeightNW, y2,
							x2, section.ceilingHeightNW, y2,
							x2, section.ceilingHeightNW, y2,
							x2, section.ceilingHeightSW, y2 + WALL_DISTANCE,
							x2, section.floorHeightSW, y2 + WALL_DISTANCE
					};
					vbuf = vertexBufferMap.get(section.westWall);
					vbuf.put(vertices);
					vertexBufferMap.put(section.westWall, vbuf);
					tbuf = textureBufferMap.get(section.westWall);
					tbuf.put(floorTex);
					textureBufferMap.put(section.westWall, tbuf);
				}
				// Floor
				if(section.floor != TILE_NONE) {
					float[] vertices = new float[] {
							x2 + WALL_DISTANCE, section.floorHeightNE, y2,
							x2, section.floorHeightNW, y2,
							x2, section.floorHeightSW, y2 + WALL_DISTANCE,
							x2, section.floorHeightSW, y2 + WALL_DISTANCE,
							x2 + WALL_DISTANCE, section.floorHeightSE, y2 + WALL_DISTANCE,
							x2 + WALL_DISTANCE, section.floorHeightNE, y2,
					};
					vbuf = vertexBufferMap.get(section.floor);
					vbuf.put(vertices);
					vertexBufferMap.put(section.floor, vbuf);
					tbuf = textureBufferMap.get(section.floor);
					tbuf.put(floorTex);
					textureBufferMap.put(section.floor, tbuf);
				}
				// Ceiling
				if(section.ceiling != TILE_NONE) {
					float[] vertices = new float[] {
							x2, section.ceilingHeightSW, y2 + WALL_DISTANCE,
							x2, section.ceilingHeightNW, y2,
							x2 + WALL_DISTANCE, section.ceilingHeightNE, y2,
							x2 + WALL_DISTANCE, section.ceilingHeightNE, y2,
							x2 + WALL_DISTANCE, section.ceilingHeightSE, y2 + WALL_DISTANCE,
							x2, section.ceilingHeightSW, y2 + WALL_DISTANCE
					};
					vbuf = vertexBufferMap.get(section.ceiling);
					vbuf.put(vertices);
					vertexBufferMap.put(section.ceiling, vbuf);
					tbuf = textureBufferMap.get(section.ceiling);
					tbuf.put(wallTex);
					textureBufferMap.put(section.ceiling, tbuf);
				}
			}
		}
	}
	
	/**
	 * Centre of a cell in world units: x = 2 gives 2 × 7 + 3.5 = 17.5.
	 */
	public float getMapX(int x) {
		return (float)x * WALL_DISTANCE + WALL_DISTANCE_DIV_2;
	}
	
	public float getMapY(int y) {
		return (float)y * WALL_DISTANCE + WALL_DISTANCE_DIV_2;
	}
	
}
