/*
 * Drives a smoke burst. Twenty particles are scattered at random and revealed one per tick, and
 * each stays visible for ten ticks through the wait-then-visible countdown in UpdateSmoke.
 * StartSmoke zeroes every velocity, so the position step in UpdateSmoke leaves particles where
 * StartSmoke placed them.
 */
package com.ellalor.app;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleExplode {
	private int PARTICLE_SIZE = 20;

	public static final int EXPLODE_NONE = 0;
	public static final int EXPLODE_SMOKE = 1;
	
	private long steps = 0;

	private List<Particle> particles = new ArrayList<Particle>();
	/**
	 * Holds EXPLODE_NONE until StartSmoke runs, which keeps Update idle.
	 */
	private int hitType = EXPLODE_NONE;
	
	private float red = 1.0f;
	private float green = 1.0f;
	private float blue = 1.0f;

	public ParticleExplode() {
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
	 * Particle n (from 1) waits n ticks, is visible for 10 and has scale 2, with x in [-2, 2) and
	 * y in [-2, 1). Particle 1 shows on ticks 2 to 11.
	 */
	public void StartSmoke() {
		Random r = StaticRandom.getRandom();
		hitType = EXPLODE_SMOKE;
		int count = 0;
		for (Particle p : particles) {
			count++;
			p.scale = 2.0f;
			p.opacity = 1.0f;
			p.velocity.x = 0;
			p.velocity.y = 0;
			p.velocity.z = 0;
			
			p.position.x = -2 + r.nextFloat() * 4;
			p.position.y = -2 + r.nextFloat() * 3;
			p.position.z = 0;
			p.waitSteps = count;
			p.activeSteps = 10;
			if (count == 0) {
				p.isActive = true;
			} else {
				p.isActive = false;
			}
		}
		
		// steps is 20 + 10 + 1 = 31: the last particle waits 20 ticks, shows for 10, and its
		// flag clears on the tick after that.
		steps =  count + 11;
	}

	public void Update(long delta) {
		switch(hitType){
		case EXPLODE_SMOKE:
			UpdateSmoke(delta);
			break;
		case EXPLODE_NONE:
		default:
			break;
		}
	}

	public void UpdateSmoke(long delta) {
		if(steps <= 0){
			return;
		}
		
		// All delta ticks are applied even when steps has fewer left; steps then clamps to zero
		// and later calls return early.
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
	 * Hides every particle but leaves steps alone, so isActive() may still report the burst as
	 * running.
	 */
	public void End() {
		for (Particle p : particles) {
			p.isActive = false;
		}
	}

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
