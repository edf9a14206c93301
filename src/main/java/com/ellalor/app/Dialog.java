/*
 * Keeps a list of speeches that game code can find, enable and disable by grid cell or by ID, and
 * then step through one chosen speech. A lookup returns a list index, which the caller passes to
 * setSpeechIndex. After that, hasNext, next, getCurrentStatement and the look and turn queries all
 * read the speech at that index. speechIndex is shared state that starts at 0, so those readers
 * throw IndexOutOfBoundsException if the list is empty or if a failed lookup's -1 was stored.
 */
package com.ellalor.app;

import java.util.ArrayList;
import java.util.List;

public class Dialog
{
	// Bring order to conversations.
	public static final int SPEECH_NONE						= 0;
	/**
	 * The values are consecutive integers. Speeches are matched by ID only through equality, so
	 * the numeric order carries no meaning and several speeches may share one ID.
	 */
	public static final int SPEECH_ZEBO_START				= 1;
	public static final int SPEECH_CAVERN_SCOUT_ALERT		= 2;
	public static final int SPEECH_CAVERN_GRIMLOC			= 3;
	public static final int SPEECH_CAVERN_CAVEIN_INFO		= 4;
	public static final int SPEECH_CAVERN_GRIMLOC_EXIT		= 5;
	public static final int SPEECH_ZEBO_CAVERN				= 6;
	public static final int SPEECH_TEMPLE_ENTRANCE_INFO		= 7;
	public static final int SPEECH_TEMPLE_HERETIC_EXIT		= 8;
	public static final int SPEECH_TEMPLE_MARIUS			= 9;
	public static final int SPEECH_ZEBO_TEMPLE				= 10;
	public static final int SPEECH_TEMPLE_MARIUS_EXIT		= 11;
	public static final int SPEECH_CRYPT_ARCHELAUS			= 12;
	public static final int SPEECH_JOURNAL_GRIMLOC_1		= 13;
	public static final int SPEECH_JOURNAL_GRIMLOC_2		= 14;
	public static final int SPEECH_JOURNAL_GRIMLOC_3		= 15;
	public static final int SPEECH_JOURNAL_GRIMLOC_4		= 16;
	public static final int SPEECH_JOURNAL_GRIMLOC_5		= 17;
	public static final int SPEECH_JOURNAL_GRIMLOC_6		= 18;
	public static final int SPEECH_JOURNAL_GRIMLOC_7		= 19;
	public static final int SPEECH_JOURNAL_GRIMLOC_8		= 20;
	public static final int SPEECH_JOURNAL_GRIMLOC_9		= 21;
	public static final int SPEECH_JOURNAL_MARIUS_1			= 22;
	public static final int SPEECH_JOURNAL_MARIUS_2			= 23;
	public static final int SPEECH_JOURNAL_MARIUS_3			= 24;
	public static final int SPEECH_JOURNAL_MARIUS_4			= 25;
	public static final int SPEECH_JOURNAL_MARIUS_5			= 26;
	public static final int SPEECH_JOURNAL_MARIUS_6			= 27;
	public static final int SPEECH_JOURNAL_ARCHELAUS_1		= 28;
	public static final int SPEECH_JOURNAL_ARCHELAUS_2		= 29;
	public static final int SPEECH_JOURNAL_ARCHELAUS_3		= 30;
	public static final int SPEECH_JOURNAL_ARCHELAUS_4		= 31;
	public static final int SPEECH_JOURNAL_ARCHELAUS_5		= 32;
	public static final int SPEECH_JOURNAL_ARCHELAUS_6		= 33;
	public static final int SPEECH_JOURNAL_ARCHELAUS_7		= 34;
	public static final int SPEECH_JOURNAL_ARCHELAUS_8		= 35;
	public static final int SPEECH_JOURNAL_ARCHELAUS_9		= 36;
	public static final int SPEECH_JOURNAL_ARCHELAUS_10		= 37;
	public static final int SPEECH_JOURNAL_ARCHELAUS_11		= 38;
	public static final int SPEECH_JOURNAL_ARCHELAUS_12		= 39;
	public static final int SPEECH_ZEBO_GODREALM			= 40;
	public static final int SPEECH_GOD_VOICE				= 41;
	public static final int SPEECH_GODS_SPEECH				= 42;
	public static final int SPEECH_GORGON_THREAT			= 43;
	public static final int SPEECH_AFON_INFO_1				= 44;
	public static final int SPEECH_AFON_INFO_2				= 45;
	public static final int SPEECH_AFON_INFO_3				= 46;
	public static final int SPEECH_AFON_INFO_4				= 47;
	public static final int SPEECH_MEDUSA_SPEECH			= 48;
	public static final int SPEECH_THE_GUARDIAN_SPEECH		= 49;
	public static final int SPEECH_ZEBO_GUARDIAN			= 50;
	public static final int SPEECH_THORGRIM_SPEECH			= 51;
	public static final int SPEECH_ZEBO_DARK_CITY			= 52;
	public static final int SPEECH_FINAL_BATTLE_1			= 53;
	public static final int SPEECH_FINAL_BATTLE_2			= 54;
	
	/**
	 * Insertion order decides which speech a lookup returns, because each lookup gives the lowest
	 * matching index. Nothing here removes entries, so an index stays valid once it has been
	 * returned.
	 */
	private List<Speech> speeches = new ArrayList<Speech>();
	/**
	 * This is a position in speeches, not a speech ID.
	 */
	private int speechIndex = 0;
	
	public Dialog()
	{
		
	}
	
	/**
	 * Fills angles and turns with one 0 per statement, so both lists match statements in length
	 * before Speech.createSpeech receives them. For example, three statements give angles [0,0,0]
	 * and turns [0,0,0].
	 */
	public void addSpeech(int speechID, int xPos, int yPos, Direction facingDirection, List<String> statements)
	{
		List<Integer> angles = new ArrayList<Integer>();
		List<Integer> turns = new ArrayList<Integer>();
		
		for(int i=0; i<statements.size(); i++)
			angles.add(0);
		for(int i=0; i<statements.size(); i++)
			turns.add(0);
		
		addSpeech(Speech.createSpeech(speechID, xPos, yPos, facingDirection, statements, angles, turns));
	}
	
	/**
	 * Builds the speech from explicit per-statement look-angle and turn lists and appends it.
	 */
	public void addSpeech(int speechID, int xPos, int yPos, Direction facingDirection, List<String> statements, List<Integer> angles, List<Integer> turns)
	{
		addSpeech(Speech.createSpeech(speechID, xPos, yPos, facingDirection, statements, angles, turns));
	}
	
	public void addSpeech(Speech newSpeech)
	{
		speeches.add(newSpeech);
	}
	
	/**
	 * Scans in list order and returns the first index whose speech is both at the cell and active,
	 * or -1 if none matches. An inactive speech at the same cell is skipped, so a later active one
	 * there can still be returned.
	 */
	public int getActiveSpeechAt(int xPos, int yPos)
	{
		for(int i=0; i<speeches.size(); i++)
		{
			Speech tempSpeech = speeches.get(i);
			if(tempSpeech.isAt(xPos, yPos) && tempSpeech.isActive())
				return i;
		}
		
		return -1;
	}
	
	/**
	 * Works like getActiveSpeechAt but matches by ID, returning the lowest active index or -1.
	 */
	public int getActiveSpeechByID(int speechID)
	{
		for(int i=0; i<speeches.size(); i++)
		{
			Speech tempSpeech = speeches.get(i);
			if(tempSpeech.getID() == speechID && tempSpeech.isActive())
				return i;
		}
		
		return -1;
	}
	
	/**
	 * Unlike the lookups, this enables every speech at the cell, whatever its ID, not just the
	 * first one.
	 */
	public void activateSpeechAt(int xPos, int yPos)
	{
		for(int i=0; i<speeches.size(); i++)
		{
			Speech tempSpeech = speeches.get(i);
			if(tempSpeech.isAt(xPos, yPos))
				tempSpeech.setIsActive(true);
		}
	}
	
	/**
	 * Enables every speech with this ID, wherever it is placed.
	 */
	public void activateSpeechByID(int speechID)
	{
		for(int i=0; i<speeches.size(); i++)
		{
			Speech tempSpeech = speeches.get(i);
			if(tempSpeech.getID() == speechID)
				tempSpeech.setIsActive(true);
		}
	}
	
	public void deactivateSpeechAt(int xPos, int yPos)
	{
		for(int i=0; i<speeches.size(); i++)
		{
			Speech tempSpeech = speeches.get(i);
			if(tempSpeech.isAt(xPos, yPos))
				tempSpeech.setIsActive(false);
		}
	}
	
	/**
	 * Disables every speech with this ID; the loop continues after the first match.
	 */
	public void deactivateSpeechByID(int speechID)
	{
		for(int i=0; i<speeches.size(); i++)
		{
			Speech tempSpeech = speeches.get(i);
			if(tempSpeech.getID() == speechID)
				tempSpeech.setIsActive(false);
		}
	}
	
	public void setSpeechIndex(int index)
	{
		speechIndex = index;
	}
	
	/**
	 * All the per-speech readers below act on speeches.get(speechIndex), so setSpeechIndex must be
	 * given a valid index first.
	 */
	public boolean hasNext()
	{
		return speeches.get(speechIndex).hasNext();
	}
	
	public void next()
	{
		speeches.get(speechIndex).next();
	}
	
	/**
	 * Reads the current speech's ID and switches off every speech with that ID, not only the one
	 * at speechIndex. For example, two entries with ID 13 at different cells both become inactive,
	 * so neither is found again until it is reactivated.
	 */
	public void deactivate()
	{
		int speechID = speeches.get(speechIndex).getID();
		for(Speech tempSpeech: speeches)
		{
			if(tempSpeech.getID() == speechID)
				tempSpeech.setIsActive(false);
		}
	}
	
	public int getSpeechID()
	{
		return speeches.get(speechIndex).getID();
	}
	
	public String getCurrentStatement()
	{
		return speeches.get(speechIndex).getCurrentStatement();
	}
	
	public Direction getFacingDirection()
	{
		return speeches.get(speechIndex).getFacingDirection();
	}
	
	public boolean isLookUp()
	{
		return speeches.get(speechIndex).isLookUp();
	}
	
	public boolean isLookDown()
	{
		return speeches.get(speechIndex).isLookDown();
	}
	
	public boolean isTurnLeft()
	{
		return speeches.get(speechIndex).isTurnLeft();
	}
	
	public boolean isTurnRight()
	{
		return speeches.get(speechIndex).isTurnRight();
	}
	
	public boolean isTurnAround()
	{
		return speeches.get(speechIndex).isTurnAround();
	}
}
