/*
 * Animates twenty particles for effects cast on the player. StartBuff or StartBlizzard seeds every
 * particle's position, velocity and timing from the shared random source and sets steps. Update
 * then moves the particles through UpdateBuff, one step per elapsed unit, until steps reaches 0.
 * The particle list is created once in the constructor and reused by each start.
 */
package com.ellalor.app;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SpellEffectSelf {

	private int PARTICLE_SIZE = 20;
	
    public static final int SPELL_EFFECT_SELF_NONE = 0;
    public static final int SPELL_EFFECT_SELF_BUFF = 1;
    public static final int SPELL_EFFECT_SELF_BLIZZARD = 2;

    private List<Particle> particles = new ArrayList<Particle>();
    
    private long steps = 0;
    private int spellEffectType = SPELL_EFFECT_SELF_NONE;

    private float red = 1.0f;
    private float green = 1.0f;
    private float blue = 1.0f;

	public class Particle {

        float scale = 0.0f;
        float opacity = 0.0f;
        int waitSteps = 0;
        int activeSteps = 0;
        boolean isActive = false;
        Vertex position = new Vertex();
        Vertex velocity = new Vertex();
	}

	public SpellEffectSelf() {
		for (int i = 0; i < PARTICLE_SIZE; i++) {
			particles.add(new Particle());
		}
	}
	
	public void setColor(final float red, final float green, final float blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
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
	
	public int getSpellEffectType() {
		return spellEffectType;
	}
	
	public boolean isActive() {
		return steps > 0;
	}

    public void StartBuff() {
        spellEffectType = SPELL_EFFECT_SELF_BUFF;

        final Random rand = StaticRandom.getRandom();
        for (final Particle particle : particles) {
	        // Scale lands in [0.5, 1.0).
	        particle.scale = (rand.nextFloat() / 2.0f) + 0.5f;
	        particle.opacity = 1.0f;
	        
	        particle.velocity.x = 0;
	        // A negative y speed between -2 and -4 makes the particles rise.
	        particle.velocity.y = -2 - (rand.nextFloat() * 2.0f);
	        particle.velocity.z = 0;
	        
	        // Particles start spread over x 20 to 268 and y 126 to 226.
	        particle.position.x = 20.0f + (rand.nextFloat() * 248.0f);
	        particle.position.y = 126.0f + (rand.nextFloat() * 100.0f);
	        particle.position.z = 0.0f;
	
	        particle.waitSteps = 0;
	        particle.activeSteps = 20 + rand.nextInt(20);
	        particle.isActive = true;
	        particle.isActive = true;
       }
        // 40 covers the longest particle life of 39 active steps.
        steps = 40;
    }

    public void StartBlizzard() {
        // The type is set to the buff value, so Update advances the blizzard through UpdateBuff.
        spellEffectType = SPELL_EFFECT_SELF_BUFF;

        final Random rand = StaticRandom.getRandom();
        int waitSteps = 0;
        for (final Particle particle : particles) {
	        particle.scale = rand.nextFloat() + 0.3f;
	        particle.opacity = 1.0f;
	        
	        particle.velocity.x = rand.nextFloat() * 3.0f;
	        // Particles fall 6 to 8 per step and drift right by up to 3.
	        particle.velocity.y = 6.0f + (rand.nextFloat() * 2.0f);
	        particle.velocity.z = 0;
	        
	        particle.position.x = -16.0f + (rand.nextFloat() * 272.0f);
	        particle.position.y = 0.0f;
	        particle.position.z = 0.0f;
	
	        // Incremented before use, so the twenty particles start after 5, 10, ..., 100 steps.
	        waitSteps += 5;
	        particle.waitSteps = waitSteps;
	        particle.activeSteps = 80 + rand.nextInt(20);
	        particle.isActive = true;
	        
	        if (waitSteps == 0) {
	        	particle.isActive = true;
	        }
	        else {
	        	particle.isActive = false;
	        }
       }
        // waitSteps ends at 100, giving steps 200; the last particle waits 100 and stays active
        // for at most 99, so it finishes within that span.
        steps = waitSteps + 100;
    }

	public void Update(final long timeElapsed) {
		if (spellEffectType == SPELL_EFFECT_SELF_BUFF) {
			UpdateBuff(timeElapsed);
		}
	}

	public void UpdateBuff(final long timeElapsed) {
		if (steps <= 0) {
			return;
		}
		
		// Runs one particle step per unit of timeElapsed. With timeElapsed 3, each particle moves
		// by its velocity three times, and a waiting particle counts down three.
		for (int i = 0; i < timeElapsed; i++) {
			for (final Particle particle : particles) {
				if (particle.waitSteps > 0) {
					particle.waitSteps--;
				}
				else if (particle.activeSteps > 0) {
					particle.isActive = true;
					particle.position.x += particle.velocity.x;
					particle.position.y += particle.velocity.y;
					particle.position.z += particle.velocity.z;
					particle.activeSteps--;
				}
				else {
					particle.isActive = false;
				}
			}
		}
		steps -= timeElapsed;
		if (steps < 0) {
			steps = 0;
		}
	}
	
	/**
	 * Hides the particles without changing steps.
	 */
	public void End() {
		for (final Particle particle : particles) {
			particle.isActive = false;
		}
	}
}
