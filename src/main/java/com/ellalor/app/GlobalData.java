/*
 * Serializable record of progress across the whole game: the game type, the deepest level reached,
 * a dead flag for each named boss and a flag for each speech. The speech flags do not share one
 * default; some start false and some start true. currentDungeonLevel, startLevel and dungeonSeeds
 * have no initializer, so a new instance holds 0, 0 and null. dungeonSeeds must be given a
 * serializable list before the object is written.
 */
package com.ellalor.app;

import java.io.Serializable;
import java.util.List;

public class GlobalData implements Serializable
{
	private static final long serialVersionUID = 1L;
	boolean isDeleted = false;
	int gameType = 1;
	int maxDungeonLevel = 1;
	boolean isArchelausDead = false;
	boolean isMariusGaenDead = false;
	boolean isMedusaDead = false;
	boolean isTheGuardianDead = false;
	boolean isThorgrimDead = false;
	boolean isGrimlocDead = false;
	boolean isBloodClotDead = false;
	boolean isTentacledHorrorDead = false;
	boolean isHereticDead = false;
	boolean isEvangelinDead = false;
	boolean isGatekeeperDead = false;
	boolean speechZeboStart = false;
	boolean speechZeboCavern = false;
	boolean speechZeboTemple = false;
	boolean speechZeboGodRealm = true;
	boolean speechZeboGuardian = true;
	boolean speechZeboDarkCity = true;
	boolean speechTempleEntranceInfo = false;
	boolean speechCavernScoutAlert = false;
	boolean speechCavernGrimloc = false;
	boolean speechCavernCaveinInfo = false;
	boolean speechTempleMarius = false;
	boolean speechCryptArchelaus = false;
	boolean speechGodVoice = true;
	boolean speechMedusa = true;
	boolean speechGorgonThreat = true;
	boolean speechAfonInfo1 = true;
	boolean speechAfonInfo2 = true;
	boolean speechAfonInfo3 = true;
	boolean speechAfonInfo4 = true;
	boolean speechGodsSpeech = true;
	boolean speechTheGuardian = true;
	boolean speechThorgrim = true;
	boolean speechFinalBattle1 = true;
	boolean speechFinalBattle2 = true;
	int currentDungeonLevel;
	int startLevel;
	List<Integer> dungeonSeeds;
}
