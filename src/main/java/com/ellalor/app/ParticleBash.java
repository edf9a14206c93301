/*
 * Drives the hit effect for slashes and bashes. Twenty reused particles are laid out by one of
 * five Start methods, and Update moves each particle whose wait has elapsed along its velocity
 * until its visible ticks run out. The slash starts place particles on a straight line, 0.08 apart
 * in y, with a small random drift. The bash starts burst the first six particles from near (0,
 * -0.5). The MainHand, OffHand and Bash starts reset the color to white, while the two Magic
 * starts keep whatever setColor stored.
 */
package com.ellalor.app;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleBash {
	/**
	 * Twenty particles are built once, but the bash starts only ever show the first six of them.
	 */
	private int PARTICLE_SIZE = 20;

	public static final int HIT_NONE = 0;
	public static final int HIT_SLASH = 1;
	public static final int HIT_BASH = 2;
	
	/**
	 * Ticks left in the effect. Every Start sets it to the particle count plus 20, which is 40.
	 */
	private long steps = 0;

	private List<Particle> particles = new ArrayList<Particle>();
	private int hitType = HIT_NONE;
	
	private float red = 1.0f;
	private float green = 1.0f;
	private float blue = 1.0f;

	public ParticleBash() {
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
	
	public List<Particle> getParticles(){
		return particles;
	}
	
	public float getRed(){
		return red;
	}
	
	public float getGreen(){
		return green;
	}
	
	public float getBlue(){
		return blue;
	}

	public int getHitType(){
		return hitType;
	}
	
	public boolean isActive(){
		return steps > 0;
	}
	
	/**
	 * Lays the particles on a vertical line at x = 0, with particle n (from 1) at y = -0.08(n-1),
	 * down to -1.52 for the last. Waits are n/2 by integer division, giving 0, 1, 1, 2, 2 … 10, so
	 * the first particle shows on the first tick and the rest mostly appear in pairs.
	 */
	public void StartSlashMagic() {
		Random r = StaticRandom.getRandom();
		hitType = HIT_SLASH;
		int count = 0;
		float offset = 0;
		for (Particle p : particles) {
			count++;
			p.scale = 1.0f;
			p.opacity = 1.0f;
			// Each axis gets a drift in [-0.01, 0.01), so over 20 visible ticks a particle moves
			// less than 0.2 along each axis.
			p.velocity.x = -0.01f + r.nextFloat()/50;
			p.velocity.y = -0.01f + r.nextFloat()/50;
			p.velocity.z = -0.01f + r.nextFloat()/50;
			
			p.position.x = 0;
			p.position.y = -offset;
			p.position.z = 0;
			p.waitSteps = count/2;
			p.activeSteps = 20;
			if (count == 0) {
				p.isActive = true;
			} else {
				p.isActive = false;
			}
			offset += 0.08f;
		}
		
		// Sets 40 ticks, while the last particle finishes its 10-tick wait and 20 visible ticks on
		// tick 30.
		steps =  count + 20;
	}

	/**
	 * Same timing as StartSlashMagic, but the line runs diagonally: x goes from -0.8 for the first
	 * particle to 0.72 for the last as y drops to -1.52.
	 */
	public void StartSlashMainHand() {
		red = 1.0f;
		green = 1.0f;
		blue = 1.0f;
		
		Random r = StaticRandom.getRandom();
		hitType = HIT_SLASH;
		int count = 0;
		float offset = 0;
		for (Particle p : particles) {
			count++;
			p.scale = 1.0f;
			p.opacity = 1.0f;
			p.velocity.x = -0.01f + r.nextFloat()/50;
			p.velocity.y = -0.01f + r.nextFloat()/50;
			p.velocity.z = -0.01f + r.nextFloat()/50;
			
			p.position.x = offset - 0.8f;
			p.position.y = -offset;
			p.position.z = 0;
			p.waitSteps = count/2;
			p.activeSteps = 20;
			if (count == 0) {
				p.isActive = true;
			} else {
				p.isActive = false;
			}
			offset += 0.08f;
		}
		
		steps =  count + 20;
	}
	
	
	/**
	 * Mirror of the main-hand line: x starts at 0.8 and falls to -0.72 as y drops.
	 */
	public void StartSlashOffHand() {
		red = 1.0f;
		green = 1.0f;
		blue = 1.0f;
		
		Random r = StaticRandom.getRandom();
		hitType = HIT_SLASH;
		int count = 0;
		float offset = 0;
		for (Particle p : particles) {
			count++;
			p.scale = 1.0f;
			p.opacity = 1.0f;
			p.velocity.x = -0.01f + r.nextFloat()/50;
			p.velocity.y = -0.01f + r.nextFloat()/50;
			p.velocity.z = -0.01f + r.nextFloat()/50;
			
			p.position.x = 0.8f + (- offset);
			p.position.y = -offset;
			p.position.z = 0;
			p.waitSteps = count/2;
			p.activeSteps = 20;
			if (count == 0) {
				p.isActive = true;
			} else {
				p.isActive = false;
			}
			offset += 0.08f;
		}
		
		steps =  count + 20;
	}
	
	
	/**
	 * Particle n (from 1) waits n ticks and gets a scale in [1, 2) and a velocity in [-0.05, 0.05)
	 * on x and y. It starts one velocity step from (0, -0.5) and keeps moving outward in that same
	 * direction.
	 */
	public void StartBashMagic() {
		Random r = StaticRandom.getRandom();
		hitType = HIT_BASH;
		int count = 0;
		for (Particle p : particles) {
			count++;
			p.scale = 1.0f + r.nextFloat();
			p.opacity = 1.0f;
			p.velocity.x = -0.05f + r.nextFloat()/10;
			p.velocity.y = -0.05f + r.nextFloat()/10;
			p.velocity.z = 0;
			
			p.position.x = p.velocity.x;
			p.position.y = p.velocity.y -0.5f;
			p.position.z = 0;
			p.waitSteps = count;
			p.activeSteps = 20;
			if (count == 0) {
				p.isActive = true;
			} else {
				p.isActive = false;
			}
		}
		
		// Zeroing both counters from index 6 upward sends those particles straight to the hidden
		// branch on every tick. Only the first six ever show, somewhere between ticks 2 and 26.
		for(int i = 6; i < particles.size(); i++){
			Particle p = particles.get(i);
			p.waitSteps = 0;
			p.activeSteps = 0;
		}
		
		steps =  count + 20;
	}
	
	/**
	 * Same burst as StartBashMagic, after the color is reset to white.
	 */
	public void StartBash() {	
		red = 1.0f;
		green = 1.0f;
		blue = 1.0f;
		
		Random r = StaticRandom.getRandom();
		hitType = HIT_BASH;
		int count = 0;
		for (Particle p : particles) {
			count++;
			p.scale = 1.0f + r.nextFloat();
			p.opacity = 1.0f;
			p.velocity.x = -0.05f + r.nextFloat()/10;
			p.velocity.y = -0.05f + r.nextFloat()/10;
			p.velocity.z = 0;
			
			p.position.x = p.velocity.x;
			p.position.y = p.velocity.y -0.5f;
			p.position.z = 0;
			p.waitSteps = count;
			p.activeSteps = 20;
			if (count == 0) {
				p.isActive = true;
			} else {
				p.isActive = false;
			}
		}
		
		for(int i = 6; i < particles.size(); i++){
			Particle p = particles.get(i);
			p.waitSteps = 0;
			p.activeSteps = 0;
		}
		
		steps =  count + 20;
	}
	
	/**
	 * Dispatches on the type recorded by the last Start. Before any Start the type is HIT_NONE and
	 * nothing moves.
	 */
	public void Update(long delta) {
		switch(hitType){
		case HIT_BASH:
			UpdateBash(delta);
			break;
		case HIT_SLASH:
			UpdateSlash(delta);
			break;
		case HIT_NONE:
		default:
			break;
		}
	}

	/**
	 * Each visible tick moves a particle by its velocity once, so its total travel is velocity
	 * times visible ticks. All delta ticks run even if steps had fewer left, and steps then clamps
	 * to zero.
	 */
	public void UpdateSlash(long delta) {
		if(steps <= 0){
			return;
		}
		
		for (int t = 0; t < delta; t++) {		
			for (Particle p : particles) {
				if (p.waitSteps > 0) {
					p.waitSteps--;
				} else if (p.activeSteps > 0) {
					p.isActive = true;
					
					p.position.x += p.velocity.x;
					p.position.y += p.velocity.y;
					p.position.z += p.velocity.z;
					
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
	 * Same tick rules as UpdateSlash. For a bash particle with x velocity 0.03, x goes from 0.03
	 * to 0.03 + 20 × 0.03 = 0.63.
	 */
	public void UpdateBash(long delta) {
		if(steps <= 0){
			return;
		}
		
		for (int t = 0; t < delta; t++) {		
			for (Particle p : particles) {
				if (p.waitSteps > 0) {
					p.waitSteps--;
				} else if (p.activeSteps > 0) {
					p.isActive = true;
					
					p.position.x += p.velocity.x;
					p.position.y += p.velocity.y;
					p.position.z += p.velocity.z;
					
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
	 * Hides all particles without resetting steps, hitType, positions or counters.
	 */
	public void End() {
		for (Particle p : particles) {
			p.isActive = false;
		}
	}

	/**
	 * Holds the same countdown state as the attack particle, plus a velocity that the update
	 * methods add to position on each visible tick.
	 */
	public class Particle {
		float scale = 0;
		float opacity = 0;

		int waitSteps = 0;
		int activeSteps = 0;
		boolean isActive = false;

		Vertex position = new Vertex();
		Vertex velocity = new Vertex();

		public Particle() {
		}
	}
}
