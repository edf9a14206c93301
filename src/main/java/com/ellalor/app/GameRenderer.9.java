package com.ellalor.app;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameRenderer implements GLSurfaceView.Renderer {

	private Context context;

	private Player player;
	private List<Creature> creatures = new ArrayList<Creature>();

	//A level map.
	private DungeonMap dungeonMap;
	private ParticleHit particleHit = new ParticleHit();
	private SpellEffect spellEffect = new SpellEffect();
	private SpellEffectSelf spellEffectSelf = new SpellEffectSelf();

	private Random rand = StaticRandom.getRandom();

	private float xpos, zpos;
	private float dxpos, dzpos;

	private long previousTime;

	private int GAME_STATE_LEVELUP = 7;
	private int SHOP_NONE = 0;

	private int currentGameState;

	private int shopSelectionType;

	private int levelUpPage;
	private int levelUpIndex;
	private int levelUpSelected;
	private int strengthIncrease;
	private int enduranceIncrease;
	private int agilityIncrease;
	private int magicIncrease;
	private Creature selectedCreature = null;
	private Item selectedInventoryItem = null;
	private Item pickedInventoryItem = null;

	private boolean isShowFullMap, isShowInventory, isShowShop;

	private boolean isMusicPlaying;

	MediaPlayer merchantPlayer;

	DungeonSounds sounds;

	public void onIceBolt(int slotId) {
		// All the guards below return before any mana is spent or any cooldown is set. A failed
		// cast therefore has no cost, and the checks must stay ahead of expendMana.
		if (player.isStunned() || player.isParalyzed() || player.isPossessed()) return;
		// An existing target is kept while it is in view; otherwise a new one is picked for this
		// slot. The null check that follows covers the case where no target is found.
		if (selectedCreature == null || !isInView(selectedCreature)) autoTargetSlot(slotId);
		if (selectedCreature == null) return;
		if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) return;
		if (!isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) return;
		int level = player.getSkillLevel(24);
		if (level == 0) return;
		int manaCost = player.getLevel() * 2;
		if (player.getCurrentMana() < manaCost) return;
		// Base damage is half magic (rounded up); each level above 1 adds half of that again
		int damage = (player.getMagic() + 1) / 2;
		// Each level above 1 adds half the base per level, rounded up. Magic 9 gives a base of 5,
		// and level 3 adds (5*2+1)/2 = 5 for 10 damage.
		if (level > 1) damage += (damage * (level - 1) + 1) / 2;
		// Charge buff: +50% per Charge skill level, consumed on activation
		if (player.isCharged()) { damage += (damage * 50 * player.getSkillLevel(30) + 50) / 100; player.setIsCharged(false); }
		int slowChance = level * 10; // 10% / 20% / 30%
		player.expendMana(manaCost);
		selectedCreature.damage(damage);
		selectedCreature.setLastDamage(previousTime);
		// The slow is rolled only after the damage has landed, so a failed roll still leaves the
		// hit and the mana cost in place.
		if (rand.nextInt(100) < slowChance) selectedCreature.slow(previousTime);
		player.setLastSlotAttack(slotId, previousTime);
		particleHit.setColor(0.3f, 0.7f, 1.0f);
		particleHit.StartShootMagic();
		sounds.play(20, 0.8f);
	}

	public void onBlizzard(int slotId) {
		if (player.isStunned() || player.isParalyzed() || player.isPossessed()) return;
		// This acts as a toggle. A second press switches the skill off instead of restarting it,
		// and toggling costs no mana here.
		if (player.isSkillActive(25)) player.setSkillIsActive(25, false);
		else player.activateSkill(25, previousTime);
		spellEffectSelf.setColor(0.9f, 0.95f, 1.0f);
		spellEffectSelf.StartBlizzard();
	}

	public void onFrozenArmor(int slotId) {
		if (player.isStunned() || player.isParalyzed() || player.isPossessed()) return;
		if (player.isSkillActive(26)) player.setSkillIsActive(26, false);
		else player.activateSkill(26, previousTime);
		spellEffectSelf.setColor(0.3f, 0.7f, 1.0f);
		spellEffectSelf.StartBuff();
		sounds.play(21, 0.8f);
	}

	public void slowCreaturesAt(int slowChance, int x, int y) {
		int count = Action.getNumberCreaturesAt(creatures, x, y);
		// Only counts of 1 and 2 are handled; any other count leaves the tile untouched. Each
		// creature rolls its own chance, and setLastDamage is only set on a successful slow.
		if (count == 2) {
			Creature c0 = Action.getCreatureAt(creatures, 0, x, y);
			Creature c1 = Action.getCreatureAt(creatures, 1, x, y);
			if (rand.nextInt(100) < slowChance) { c0.slow(previousTime); c0.setLastDamage(previousTime); }
			if (rand.nextInt(100) < slowChance) { c1.slow(previousTime); c1.setLastDamage(previousTime); }
		} else if (count == 1) {
			Creature c = Action.getCreatureAt(creatures, 0, x, y);
			if (rand.nextInt(100) < slowChance) { c.slow(previousTime); c.setLastDamage(previousTime); }
		}
	}

	public void onFrost(int slotId) {
		if (player.isStunned() || player.isParalyzed() || player.isPossessed()) return;
		int level = player.getSkillLevel(27);
		if (level == 0) return;
		int manaCost = player.getLevel() * 3;
		if (player.getCurrentMana() < manaCost) return;
		int slowChance = level * 25; // L1=25%, L2=50%, L3=75%
		player.expendMana(manaCost);
		int pX = player.getX(); int pY = player.getY();
		// Every tile of the 3x3 area around the player, row by row
		for (int dy = -1; dy <= 1; dy++)
			for (int dx = -1; dx <= 1; dx++)
				slowCreaturesAt(slowChance, pX + dx, pY + dy);
		player.setLastSlotAttack(slotId, previousTime);
		spellEffect.setColor(0.3f, 0.7f, 1.0f);
		// The effect is placed one step back along the current direction, two units above the
		// floor at that point.
		spellEffect.StartExplode(xpos - dxpos, dungeonMap.getFloorHeight(xpos - dxpos, zpos - dzpos) + 2.0f, zpos - dzpos);
		sounds.play(18, 0.8f);
	}

	public void onLightningArc(int slotId) {
		if (player.isStunned() || player.isParalyzed() || player.isPossessed()) return;
		if (selectedCreature == null || !isInView(selectedCreature)) autoTargetSlot(slotId);
		if (selectedCreature == null) return;
		if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) return;
		if (!isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) return;
		int level = player.getSkillLevel(28);
		if (level == 0) return;
		int manaCost = player.getLevel() * 3;
		if (player.getCurrentMana() < manaCost) return;
		// Base = magic plus a third of magic
		int magic = player.getMagic();
		int damage = magic + magic / 3;
		// Each level above 1 adds the base damage again
		if (level > 1) damage += (damage * (level - 1) * 2 + 1) / 2;
		// Charge buff: +50% per Charge skill level, consumed on activation
		if (player.isCharged()) { damage += (damage * 50 * player.getSkillLevel(30) + 50) / 100; player.setIsCharged(false); }
		// This is taken after the Charge boost, so the splash also benefits from it. With 26
		// damage the splash is (26+1)/2 = 13.
		int splashDmg = (damage + 1) / 2; // rounded up
		player.expendMana(manaCost);
		selectedCreature.damage(damage);
		selectedCreature.setLastDamage(previousTime);
		// Splash damage to the other creature on the same tile
		if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
			Creature other = Action.getOtherCreatureAt(creatures, selectedCreature);
			other.damage(splashDmg); other.setLastDamage(previousTime);
		}
		player.setLastSlotAttack(slotId, previousTime);
		particleHit.setColor(1.0f, 1.0f, 1.0f);
		particleHit.StartLightningArc();
		sounds.play(22, 0.8f);
	}

	public void onElectrocute(int slotId) {
		if (player.isStunned() || player.isParalyzed() || player.isPossessed()) return;
		if (selectedCreature == null || !isInView(selectedCreature)) autoTargetSlot(slotId);
		if (selectedCreature == null) return;
		if (!dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) return;
		if (!isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) return;
		int level = player.getSkillLevel(29);
		if (level == 0) return;
		int manaCost = player.getLevel() * 8;
		// The cost only gates the cast: the player needs at least level*8 mana, but all of it is
		// spent.
		if (player.getCurrentMana() < manaCost) return;
		// Damage is a share of the creature's current HP, by skill level, rounded to nearest integer
		int baseDmg; int hp = selectedCreature.getHitpoints();
		// The percentage is applied to the target's current hitpoints, not its maximum, so
		// repeated casts do less each time. With 37 HP at level 2, (37*25+50)/100 = 9. Levels
		// above 3 fall through to 50%.
		if      (level == 1) baseDmg = (hp * 10 + 50) / 100; // 10% HP
		else if (level == 2) baseDmg = (hp * 25 + 50) / 100; // 25% HP
		else if (level == 3) baseDmg = (hp * 40 + 50) / 100; // 40% HP
		else                 baseDmg = (hp * 50 + 50) / 100; // 50% HP
		int damage = baseDmg;
		// Charge buff: +50% per Charge skill level, consumed on activation
		if (player.isCharged()) { damage += (damage * 50 * player.getSkillLevel(30) + 50) / 100; player.setIsCharged(false); }
		// Consume ALL remaining mana regardless of the amount above base cost
		player.expendMana(player.getCurrentMana());
		selectedCreature.damage(damage);
		selectedCreature.setLastDamage(previousTime);
		player.setLastSlotAttack(slotId, previousTime);
		particleHit.setColor(1.0f, 1.0f, 1.0f);
		particleHit.StartElectrocute();
		sounds.play(22, 0.8f);
	}

	public void onCharge(int slotId) {
		if (player.isStunned() || player.isParalyzed() || player.isPossessed()) return;
		// Charged status boosts the next spell's damage by 50% per Charge skill level, cleared on use
		player.setIsCharged(true);
		player.setLastSlotAttack(slotId, previousTime);
		spellEffectSelf.setColor(0.9f, 0.7f, 1.0f);
		spellEffectSelf.StartBuff();
		sounds.play(21, 0.8f);
	}

	public void stunCreaturesAt(int stunChance, int x, int y) {
		int count = Action.getNumberCreaturesAt(creatures, x, y);
		if (count == 2) {
			Creature c0 = Action.getCreatureAt(creatures, 0, x, y);
			Creature c1 = Action.getCreatureAt(creatures, 1, x, y);
			if (rand.nextInt(100) < stunChance) { c0.stun(previousTime); c0.setLastDamage(previousTime); }
			if (rand.nextInt(100) < stunChance) { c1.stun(previousTime); c1.setLastDamage(previousTime); }
		} else if (count == 1) {
			Creature c = Action.getCreatureAt(creatures, 0, x, y);
			if (rand.nextInt(100) < stunChance) { c.stun(previousTime); c.setLastDamage(previousTime); }
		}
	}

	public void onOverload(int slotId) {
		if (player.isStunned() || player.isParalyzed() || player.isPossessed()) return;
		int level = player.getSkillLevel(31);
		if (level == 0) return;
		int manaCost = player.getLevel() * 4;
		if (player.getCurrentMana() < manaCost) return;
		// Damage: 10% of magic per skill level, rounded to nearest
		int damage = (player.getMagic() * 10 * level + 50) / 100;
		if (player.isCharged()) { damage += (damage * 50 * player.getSkillLevel(30) + 50) / 100; player.setIsCharged(false); }
		// Stun chance: 20% per level on each tile
		int stunChance = level * 20;
		player.expendMana(manaCost);
		// Hit every tile of the 3x3 area around the player, row by row
		int pX = player.getX(); int pY = player.getY();
		for (int dy = -1; dy <= 1; dy++) {
			for (int dx = -1; dx <= 1; dx++) {
				// Damage is applied before the stun roll on each tile, so a creature is hit and
				// then possibly stunned in the same pass.
				damageCreaturesAt(damage, pX + dx, pY + dy);
				stunCreaturesAt(stunChance, pX + dx, pY + dy);
			}
		}
		player.setLastSlotAttack(slotId, previousTime);
		spellEffect.setColor(0.9f, 0.7f, 1.0f);
		spellEffect.StartExplode(xpos - dxpos, dungeonMap.getFloorHeight(xpos - dxpos, zpos - dzpos) + 2.0f, zpos - dzpos);
		sounds.play(18, 0.8f);
	}

	public void onShowFullMap() {
		// Opening any panel closes the others and drops any picked or selected item, so no item
		// stays held across panels.
		cancelPickup();
		isShowInventory = false;
		isShowShop = false;
		selectedInventoryItem = null;
		shopSelectionType = SHOP_NONE;
		pickedInventoryItem = null;
		isShowFullMap = !isShowFullMap;
	}

	public void onShowInventory() {
		isShowFullMap = false;
		isShowShop = false;
		cancelPickup();
		isShowInventory = !isShowInventory;
		pickedInventoryItem = null;
		selectedInventoryItem = null;
		// The shop selection is only cleared when the inventory closes, so opening it keeps
		// whatever shop selection was set.
		if (!isShowInventory) {
			shopSelectionType = SHOP_NONE;
		}
	}

	public void onShowShop() {
		isShowFullMap = false;
		isShowInventory = false;
		cancelPickup();
		isShowShop = true;

		selectedInventoryItem = null;
		shopSelectionType = SHOP_NONE;

		pickedInventoryItem = null;

		//Play the merchant music only if music is activated
		if (merchantPlayer == null)
			merchantPlayer = MediaPlayer.create(context, R.raw.dcmerchant);
		merchantPlayer.seekTo(0);
		merchantPlayer.setLooping(true);
		if (isMusicPlaying)
			merchantPlayer.start();
	}

	public void onShowLevelUp() {
		isShowFullMap = false;
		isShowInventory = false;
		cancelPickup();
		isShowShop = false;
		levelUpPage = 1;
		levelUpIndex = 0;
		levelUpSelected = -1;
		selectedInventoryItem = null;
		pickedInventoryItem = null;
		strengthIncrease = 0;
		enduranceIncrease = 0;
		agilityIncrease = 0;
		magicIncrease = 0;
		// The point pool and all pending stat increases are reset together, so reopening the
		// level-up screen discards any unconfirmed allocation.
		player.setStatPoints(5);
		// Level-up works through the game state rather than a panel flag like the other screens.
		currentGameState = GAME_STATE_LEVELUP;
	}

	public void onSortInventoryButton() {
		player.sortInventory();
	}

}
