/*
 * Drives a short hit effect for nine kinds of attack. Six particles are created once and reused:
 * each Start method scatters them at random and staggers when they appear, and Update counts them
 * through a wait phase and then a visible phase. Update is called with a number of ticks. All nine
 * kinds use the same setup and the same UpdatePunch timing, and differ only in the attackedType
 * they record for callers to read. Call a Start method before Update, because until then
 * attackedType is ATTACKED_NONE and Update does nothing.
 */
package com.ellalor.app;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleAttacked {
	/**
	 * Used only by the constructor loop, so the list always holds six particles. The Start methods
	 * space the waits two ticks apart per particle, so the longest wait is twice this size.
	 */
	private int PARTICLE_SIZE = 6;

	/**
	 * These values are stored in attackedType and tested by Update, which sends every nonzero
	 * value to the same UpdatePunch timing.
	 */
	public static final int ATTACKED_NONE = 0;
	public static final int ATTACKED_PUNCH = 1;
	public static final int ATTACKED_SLASH = 2;
	public static final int ATTACKED_BITE = 3;
	public static final int ATTACKED_ICE = 4;
	public static final int ATTACKED_FIRE = 5;
	public static final int ATTACKED_LIGHTNING = 6;
	public static final int ATTACKED_SHADOW = 7;
	public static final int ATTACKED_DEATH =8;
	public static final int ATTACKED_MAGIC = 9;
	
	/**
	 * Ticks left in the current effect. isActive() reports true while this is above zero, and
	 * UpdatePunch lowers it by delta and clamps it at zero.
	 */
	private long steps = 0;
	
	/**
	 * Filled once by the constructor and returned as is by getParticles, so callers see the live
	 * list that Start and Update write into.
	 */
	private List<Particle> particles = new ArrayList<Particle>();
	private int attackedType = ATTACKED_NONE;
	/**
	 * Nothing here changes this after construction, so getGroupCount always returns 1.
	 */
	private int groupCount = 1;

	private float red = 1.0f;
	private float green = 1.0f;
	private float blue = 1.0f;

	public ParticleAttacked() {
		for (int i = 0; i < PARTICLE_SIZE; i++) {
			Particle p = new Particle();
			particles.add(p);
		}
	}
	
	public void setColor(float r, float g, float b){
		red = r;
		green = g;
		blue = b;
	}

	public float getRed() {
		return red;
	}

	public float getGreen() {
		return green;
	}

	public float getBlue() {
		return blue;
	}

	public List<Particle> getParticles() {
		return particles;
	}

	public int getAttackedType() {
		return attackedType;
	}

	public int getGroupCount() {
		return groupCount;
	}

	/**
	 * Reports the effect as running from a Start call until steps runs out, whatever the flags of
	 * single particles say.
	 */
	public boolean isActive(){
		return steps > 0;
	}
	
	/**
	 * Particle n (counting from 1) gets a wait of 2n ticks, 20 visible ticks, a scale in [0.5,
	 * 1.5), x in [40, 200) and y in [44, 220). With six particles the waits run 2, 4 … 12.
	 */
	public void StartPunch() {
		Random r = StaticRandom.getRandom();
		attackedType = ATTACKED_PUNCH;
		int count = 0;
		for (Particle p : particles) {
			count += 2;
			// Each start draws a fresh scale and position for every particle, replacing the values
			// left by the previous effect.
			p.scale = 0.5f + r.nextFloat();
			p.opacity = 1.0f;
			p.position.x = 40 + r.nextFloat() * 160;
			p.position.y = 44 + r.nextFloat() * 176;
			p.position.z = 0;
			p.waitSteps = count;
			p.activeSteps = 20;
			// By this point count has already been raised to at least 2, so every particle starts
			// hidden until UpdatePunch runs out its wait.
			if (count == 0) {
				p.isActive = true;
			} else {
				p.isActive = false;
			}
		}
		// count ends at 12 here, so steps is 32. The last particle waits ticks 1 to 12 and is
		// visible on ticks 13 to 32.
		steps =  count + 20;
	}

	/**
	 * Same setup and timing as StartPunch; only the recorded type differs.
	 */
	public void StartSlash() {
		Random r = StaticRandom.getRandom();
		attackedType = ATTACKED_SLASH;
		int count = 0;
		for (Particle p : particles) {
			count += 2;
			p.scale = 0.5f + r.nextFloat();
			p.opacity = 1.0f;
			p.position.x = 40 + r.nextFloat() * 160;
			p.position.y = 44 + r.nextFloat() * 176;
			p.position.z = 0;
			p.waitSteps = count;
			p.activeSteps = 20;
			if (count == 0) {
				p.isActive = true;
			} else {
				p.isActive = false;
			}
		}
		steps =  count + 20;
	}

	public void StartBite() {
		Random r = StaticRandom.getRandom();
		attackedType = ATTACKED_BITE;
		int count = 0;
		for (Particle p : particles) {
			count += 2;
			p.scale = 0.5f + r.nextFloat();
			p.opacity = 1.0f;
			p.position.x = 40 + r.nextFloat() * 160;
			p.position.y = 44 + r.nextFloat() * 176;
			p.position.z = 0;
			p.waitSteps = count;
			p.activeSteps = 20;
			if (count == 0) {
				p.isActive = true;
			} else {
				p.isActive = false;
			}
		}
		steps =  count + 20;
	}

	public void StartIce() {
		Random r = StaticRandom.getRandom();
		attackedType = ATTACKED_ICE;
		int count = 0;
		for (Particle p : particles) {
			count += 2;
			p.scale = 0.5f + r.nextFloat();
			p.opacity = 1.0f;
			p.position.x = 40 + r.nextFloat() * 160;
			p.position.y = 44 + r.nextFloat() * 176;
			p.position.z = 0;
			p.waitSteps = count;
			p.activeSteps = 20;
			if (count == 0) {
				p.isActive = true;
			} else {
				p.isActive = false;
			}
		}
		steps =  count + 20;
	}

	public void StartFire() {
		Random r = StaticRandom.getRandom();
		attackedType = ATTACKED_FIRE;
		int count = 0;
		for (Particle p : particles) {
			count += 2;
			p.scale = 0.5f + r.nextFloat();
			p.opacity = 1.0f;
			p.position.x = 40 + r.nextFloat() * 160;
			p.position.y = 44 + r.nextFloat() * 176;
			p.position.z = 0;
			p.waitSteps = count;
			p.activeSteps = 20;
			if (count == 0) {
				p.isActive = true;
			} else {
				p.isActive = false;
			}
		}
		steps =  count + 20;
	}

	public void StartLightning() {
		Random r = StaticRandom.getRandom();
		attackedType = ATTACKED_LIGHTNING;
		int count = 0;
		for (Particle p : particles) {
			count += 2;
			p.scale = 0.5f + r.nextFloat();
			p.opacity = 1.0f;
			p.position.x = 40 + r.nextFloat() * 160;
			p.position.y = 44 + r.nextFloat() * 176;
			p.position.z = 0;
			p.waitSteps = count;
			p.activeSteps = 20;
			if (count == 0) {
				p.isActive = true;
			} else {
				p.isActive = false;
			}
		}
		steps =  count + 20;
	}

	public void StartShadow() {
		Random r = StaticRandom.getRandom();
		attackedType = ATTACKED_SHADOW;
		int count = 0;
		for (Particle p : particles) {
			count += 2;
			p.scale = 0.5f + r.nextFloat();
			p.opacity = 1.0f;
			p.position.x = 40 + r.nextFloat() * 160;
			p.position.y = 44 + r.nextFloat() * 176;
			p.position.z = 0;
			p.waitSteps = count;
			p.activeSteps = 20;
			if (count == 0) {
				p.isActive = true;
			} else {
				p.isActive = false;
			}
		}
		steps =  count + 20;
	}

	public void StartDeath() {
		Random r = StaticRandom.getRandom();
		attackedType = ATTACKED_DEATH;
		int count = 0;
		for (Particle p : particles) {
			count += 2;
			p.scale = 0.5f + r.nextFloat();
			p.opacity = 1.0f;
			p.position.x = 40 + r.nextFloat() * 160;
			p.position.y = 44 + r.nextFloat() * 176;
			p.position.z = 0;
			p.waitSteps = count;
			p.activeSteps = 20;
			if (count == 0) {
				p.isActive = true;
			} else {
				p.isActive = false;
			}
		}
		steps =  count + 20;
	}

	public void StartMagic() {
		Random r = StaticRandom.getRandom();
		attackedType = ATTACKED_MAGIC;
		int count = 0;
		for (Particle p : particles) {
			count += 2;
			p.scale = 0.5f + r.nextFloat();
			p.opacity = 1.0f;
			p.position.x = 40 + r.nextFloat() * 160;
			p.position.y = 44 + r.nextFloat() * 176;
			p.position.z = 0;
			p.waitSteps = count;
			p.activeSteps = 20;
			if (count == 0) {
				p.isActive = true;
			} else {
				p.isActive = false;
			}
		}
		steps =  count + 20;
	}

	/**
	 * Every attack kind goes to UpdatePunch, so all nine share one timeline. ATTACKED_NONE and
	 * unknown values leave the particles and steps unchanged.
	 */
	public void Update(long delta) {
		switch(attackedType){
		case ATTACKED_PUNCH:
			UpdatePunch(delta);
			break;
		case ATTACKED_SLASH:
			UpdatePunch(delta);
			break;
		case ATTACKED_BITE:
			UpdatePunch(delta);
			break;
		case ATTACKED_ICE:
			UpdatePunch(delta);
			break;
		case ATTACKED_FIRE:
			UpdatePunch(delta);
			break;
		case ATTACKED_LIGHTNING:
			UpdatePunch(delta);
			break;
		case ATTACKED_SHADOW:
			UpdatePunch(delta);
			break;
		case ATTACKED_DEATH:
			UpdatePunch(delta);
			break;
		case ATTACKED_MAGIC:
			UpdatePunch(delta);
			break;
		case ATTACKED_NONE:
		default:
			break;
		}
	}

	/**
	 * Runs delta ticks of the per-particle countdown and then charges them to steps. In each tick
	 * a particle first uses up its wait, then is visible while activeSteps lasts, then is hidden.
	 */
	public void UpdatePunch(long delta) {
		// Once steps reaches zero, later calls return here, so the particle flags stay as the last
		// tick left them until End or a new Start.
		if(steps <= 0){
			return;
		}
		
		// All delta ticks are applied even when steps has fewer left. With steps 5 and delta 10
		// the particles advance 10 ticks and steps clamps to 0. A delta of 0 changes nothing.
		for (int t = 0; t < delta; t++) {		
			for (Particle p : particles) {
				if (p.waitSteps > 0) {
					p.waitSteps--;
				} else if (p.activeSteps > 0) {
					// Set on every visible tick, not only the first, so the flag is true through
					// every tick that uses up activeSteps.
					p.isActive = true;
					p.activeSteps--;
				} else {
					p.isActive = false;
				}
			}
		}
		
		steps -= delta;
		if(steps < 0 ) steps = 0;
	}

	/**
	 * Hides every particle at once but leaves steps and attackedType alone, so isActive() can
	 * still report time remaining.
	 */
	public void End() {
		for (Particle p : particles) {
			p.isActive = false;
		}
	}

	/**
	 * Per-particle state that the enclosing class reads and writes directly. As a non-static inner
	 * class, each instance is tied to one ParticleAttacked.
	 */
	public class Particle {
		float scale = 0;
		float opacity = 0;

		/**
		 * waitSteps counts down first, and only at zero does activeSteps start counting. isActive
		 * turns true on the first tick of that second phase.
		 */
		int waitSteps = 0;
		int activeSteps = 0;
		boolean isActive = false;

		Vertex position = new Vertex();

		public Particle() {
		}
	}
}
