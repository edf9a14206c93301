/*
 * Maps fixed sound IDs to raw audio resources and plays them through a single SoundPool. The
 * constants 1 to 51 index two parallel arrays: resources, filled with raw resource IDs by the
 * constructor, and sounds, filled with pool IDs by load. Calls must come in order: allocate
 * creates the pool, load or loadDungeonSounds fills sounds, then play can be used. clear releases
 * the pool, after which allocate is needed again. The soundOn flag gates only playback, so loading
 * still happens while sound is off.
 */
package com.ellalor.app;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
A container for the game's sounds.
*/
public class DungeonSounds
{
	/**
	 * SOUND_NONE gets no resource in the constructor, so resources[0] and sounds[0] stay 0.
	 */
	public static final int SOUND_NONE = 0;
	// Game sounds.
	public static final int SOUND_DOOR = 1;
	public static final int SOUND_GOBLIN = 2;
	public static final int SOUND_HOBGOBLIN = 3;
	public static final int SOUND_LEVEL = 4;
	public static final int SOUND_LICH = 5;
	public static final int SOUND_MUSHROOMMAN = 6;
	public static final int SOUND_ORC = 7;
	public static final int SOUND_PUNCH = 8;
	public static final int SOUND_RAT = 9;
	public static final int SOUND_SKELETON = 10;
	public static final int SOUND_SPIDER = 11;
	public static final int SOUND_SWING = 12;
	public static final int SOUND_UNDEADMAGE = 13;
	public static final int SOUND_WORG = 14;
	public static final int SOUND_WRAITH = 15;
	public static final int SOUND_ZOMBIE = 16;
	public static final int SOUND_ARROW = 17;
	public static final int SOUND_BLAST = 18;
	public static final int SOUND_BLIZZARD = 19;
	public static final int SOUND_BOLT = 20;
	public static final int SOUND_BUFF = 21;
	public static final int SOUND_ELECTRIC = 22;
	public static final int SOUND_FIRE = 23;
	public static final int SOUND_GLUG = 24;
	public static final int SOUND_HEAL = 25;
	public static final int SOUND_STRIKE = 26;
	public static final int SOUND_YELL = 27;
	public static final int SOUND_COINS = 28;
	public static final int SOUND_UNLOCK = 29;
	public static final int SOUND_DOORBREAK = 30;
	public static final int SOUND_CENTAUR = 31;
	public static final int SOUND_CYCLOPS = 32;
	public static final int SOUND_GORGON = 33;
	public static final int SOUND_HYDRA = 34;
	public static final int SOUND_MINOTAUR = 35;
	public static final int SOUND_PHOENIX = 36;
	public static final int SOUND_APE = 37;
	public static final int SOUND_BARBARIAN = 38;
	public static final int SOUND_BAT = 39;
	public static final int SOUND_CAVEMAN = 40;
	public static final int SOUND_CAVEWOMAN = 41;
	public static final int SOUND_CELL = 42;
	public static final int SOUND_DOG = 43;
	public static final int SOUND_EYE = 44;
	public static final int SOUND_FEMALE = 45;
	public static final int SOUND_HEADLESS = 46;
	public static final int SOUND_PARASITE = 47;
	public static final int SOUND_SNAKE = 48;
	public static final int SOUND_TENTACLE = 49;
	public static final int SOUND_GOLEM = 50;
	public static final int SOUND_SPIKES = 51;
	/**
	 * Array length, one more than the largest ID; a new sound needs a constant below this and a
	 * raised value here.
	 */
	public static final int SOUND_SIZE = 52;
	
	/**
	 * Null until allocate runs; load, unload, stop, and play with sound enabled all dereference
	 * it.
	 */
	SoundPool soundPool = null;
	/**
	 * Pool IDs returned by SoundPool.load, indexed by the constants; entries never loaded stay 0.
	 */
	int[] sounds = new int[SOUND_SIZE];
	/**
	 * Raw resource IDs indexed by the same constants as sounds.
	 */
	int[] resources = new int[SOUND_SIZE];
	boolean soundOn = true;
	
	public DungeonSounds()
	{
		// Only fills the ID-to-resource table; nothing is loaded until a pool exists.
		resources[SOUND_DOOR] = R.raw.door;
		resources[SOUND_GOBLIN] = R.raw.goblin;
		resources[SOUND_HOBGOBLIN] = R.raw.hobgoblin;
		resources[SOUND_LEVEL] = R.raw.level;
		resources[SOUND_LICH] = R.raw.lich;
		resources[SOUND_MUSHROOMMAN] = R.raw.mushroomman;
		resources[SOUND_ORC] = R.raw.orc;
		resources[SOUND_PUNCH] = R.raw.punch;
		resources[SOUND_RAT] = R.raw.rat;
		resources[SOUND_SKELETON] = R.raw.skeleton;
		resources[SOUND_SPIDER] = R.raw.spider;
		resources[SOUND_SWING] = R.raw.swing;
		resources[SOUND_UNDEADMAGE] = R.raw.undeadmage;
		resources[SOUND_WORG] = R.raw.worg;
		resources[SOUND_WRAITH] = R.raw.wraith;
		resources[SOUND_ZOMBIE] = R.raw.zombie;
		resources[SOUND_CENTAUR] = R.raw.centaur;
		resources[SOUND_CYCLOPS] = R.raw.cyclops;
		resources[SOUND_GORGON] = R.raw.gorgon;
		resources[SOUND_HYDRA] = R.raw.hydra;
		resources[SOUND_MINOTAUR] = R.raw.minotaur;
		resources[SOUND_PHOENIX]= R.raw.phoenix;
		resources[SOUND_APE] = R.raw.ape;
		resources[SOUND_BARBARIAN] = R.raw.barbarian;
		resources[SOUND_BAT] = R.raw.bat;
		resources[SOUND_CAVEMAN] = R.raw.caveman;
		resources[SOUND_CAVEWOMAN] = R.raw.cavewoman;
		resources[SOUND_CELL] = R.raw.cell;
		resources[SOUND_DOG] = R.raw.dog;
		resources[SOUND_EYE] = R.raw.eye;
		resources[SOUND_FEMALE] = R.raw.female;
		resources[SOUND_HEADLESS] = R.raw.headless;
		resources[SOUND_PARASITE] = R.raw.parasite;
		resources[SOUND_SNAKE] = R.raw.snake;
		resources[SOUND_TENTACLE] = R.raw.tentacle;
		resources[SOUND_GOLEM] = R.raw.golem;
		resources[SOUND_ARROW] = R.raw.arrow;
		resources[SOUND_BLAST] = R.raw.blast;
		resources[SOUND_BLIZZARD] = R.raw.blizzard;
		resources[SOUND_BOLT] = R.raw.bolt;
		resources[SOUND_BUFF] = R.raw.buff;
		resources[SOUND_ELECTRIC] = R.raw.electric;
		resources[SOUND_FIRE] = R.raw.fire;
		resources[SOUND_GLUG] = R.raw.glug;
		resources[SOUND_HEAL] = R.raw.heal;
		resources[SOUND_STRIKE] = R.raw.strike;
		resources[SOUND_YELL] = R.raw.yell;
		resources[SOUND_COINS] = R.raw.coins;
		resources[SOUND_UNLOCK] = R.raw.unlock;
		resources[SOUND_DOORBREAK] = R.raw.doorbreak;
		resources[SOUND_SPIKES] = R.raw.spikes;
	}

	public void allocate(int allocation)
	{
		// allocation is the pool's maximum number of simultaneous streams; the final 0 is the
		// sample-rate quality argument.
		this.soundPool = new SoundPool(allocation, AudioManager.STREAM_MUSIC, 0);
	}
	
	public void load(Context context, int index)
	{
		// Stores the pool ID under the same index; SoundPool loads asynchronously, so a play
		// issued right after may produce no sound.
		sounds[index] = soundPool.load(context, resources[index], 1);
	}
	
	public void loadDungeonSounds(Context context)
	{
		// Loads the effect sounds only; IDs such as SOUND_GOBLIN or SOUND_ORC are not loaded here
		// and need their own load call.
		load(context, SOUND_DOOR);
		load(context, SOUND_LEVEL);
		load(context, SOUND_PUNCH);
		load(context, SOUND_SWING);
		load(context, SOUND_ARROW);
		load(context, SOUND_BLAST);
		load(context, SOUND_BLIZZARD);
		load(context, SOUND_BOLT);
		load(context, SOUND_BUFF);
		load(context, SOUND_ELECTRIC);
		load(context, SOUND_FIRE);
		load(context, SOUND_GLUG);
		load(context, SOUND_HEAL);
		load(context, SOUND_STRIKE);
		load(context, SOUND_YELL);
		load(context, SOUND_COINS);
		load(context, SOUND_UNLOCK);
		load(context, SOUND_DOORBREAK);
		load(context, SOUND_SPIKES);
	}

	public void unload(int sound)
	{
		// The argument goes straight to SoundPool.unload, which expects a pool ID as stored in
		// sounds, not an index constant.
		soundPool.unload(sound);
	}
	
	public int play(int sound, float volume)
	{
		if (soundOn)
		{
			// Same volume on both channels, priority 1, no loop and normal rate 1f; volume is
			// expected in the range 0 to 1. The returned stream ID comes from SoundPool.play,
			// while 0 means sound is off.
			return soundPool.play(sounds[sound], volume, volume, 1, 0, 1f);
		}
		
		return 0;
	}
	
	public int play(int sound, int centerX, int centerY, int creatureX, int creatureY)
	{
		if (soundOn)
		{
			// The absolute differences are summed; with center (10,10) and creature (12,13),
			// distance is 25 and volume is 0.75.
			int distance = (Math.abs(creatureX - centerX) + Math.abs(creatureY - centerY)) * 5;
			
			// Volume drops by 0.05 per tile of distance and reaches 0 at 20 tiles; farther
			// creatures give negative values, which are clamped below.
			float volume = (100 - distance)/ 100f;
			
			// Clamps the lower end only; distance is never negative, so volume stays at most 1.
			if(volume < 0)
			{
				volume = 0;
			}
		
			return soundPool.play(sounds[sound], volume, volume, 1, 0, 1f);
		}
		
		return 0;
	}
	
	public void soundOn()
	{
		soundOn = true;
	}
	
	public void soundOff()
	{
		soundOn = false;
	}
	
	public void stop(int sound)
	{
		// Expects a stream ID as returned by play, not a sound constant.
		soundPool.stop(sound);
	}
	
	public void clear()
	{
		// The null check lets clear run before allocate or twice in a row; afterwards allocate
		// must run again before any load.
		if(soundPool != null) soundPool.release();
		soundPool = null;
	}	
}
