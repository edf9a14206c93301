/*
 * Pairs one CreatureStats with an array of CreatureAttack. Each of the one- to six-attack
 * constructors sizes attacks to exactly the number of attacks passed and sets numberAttacks to
 * match, so attacks.length equals numberAttacks after any of them.
 */
package com.ellalor.app;

import java.io.Serializable;

/**
 * Holds general information about a 
 * creature species and level.
 * Includes stats and any
 * attacks they can perform
 */
class CreatureInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public CreatureStats stats;
	public CreatureAttack attacks[];
	public int numberAttacks;
	
	/**
	 * Leaves stats and attacks null and numberAttacks 0; the caller has to assign all three before
	 * anything reads them.
	 */
	public CreatureInfo () {
		
	}
	
	/**
	 * Arguments are stored as given, so a null attack still takes a slot and is counted in
	 * numberAttacks.
	 */
	public CreatureInfo (CreatureStats stats, CreatureAttack a1) {
		this.stats = stats;
		attacks = new CreatureAttack[1];
		attacks[0] = a1;
		numberAttacks = 1;
	}
	
	public CreatureInfo (CreatureStats stats, CreatureAttack a1, CreatureAttack a2) {
		this.stats = stats;
		attacks = new CreatureAttack[2];
		attacks[0] = a1;
		attacks[1] = a2;
		numberAttacks = 2;
	}
	
	public CreatureInfo (CreatureStats stats, CreatureAttack a1, CreatureAttack a2, CreatureAttack a3) {
		this.stats = stats;
		attacks = new CreatureAttack[3];
		attacks[0] = a1;
		attacks[1] = a2;
		attacks[2] = a3;
		numberAttacks = 3;
	}
	
	public CreatureInfo (CreatureStats stats, CreatureAttack a1, CreatureAttack a2, CreatureAttack a3,
						 CreatureAttack a4) {
		this.stats = stats;
		attacks = new CreatureAttack[4];
		attacks[0] = a1;
		attacks[1] = a2;
		attacks[2] = a3;
		attacks[3] = a4;
		numberAttacks = 4;
	}

	public CreatureInfo (CreatureStats stats, CreatureAttack a1, CreatureAttack a2, CreatureAttack a3,
						 CreatureAttack a4, CreatureAttack a5) {
		this.stats = stats;
		attacks = new CreatureAttack[5];
		attacks[0] = a1;
		attacks[1] = a2;
		attacks[2] = a3;
		attacks[3] = a4; 
		attacks[4] = a5;
		numberAttacks = 5;
	}
	
	public CreatureInfo (CreatureStats stats, CreatureAttack a1, CreatureAttack a2, CreatureAttack a3,
						 CreatureAttack a4, CreatureAttack a5, CreatureAttack a6) {
		this.stats = stats;
		attacks = new CreatureAttack[6];
		attacks[0] = a1;
		attacks[1] = a2;
		attacks[2] = a3;
		attacks[3] = a4; 
		attacks[4] = a5;
		attacks[5] = a6;
		numberAttacks = 6;
	}
}
