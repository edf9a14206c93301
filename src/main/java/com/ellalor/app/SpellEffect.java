/*
 * Drives a one-particle explosion animation. StartExplode places and sizes the particle and sets
 * steps; each Update then grows the particle while steps counts down. isActive and the getters
 * expose this state to a renderer.
 */
package com.ellalor.app;

public class SpellEffect {

    public static final int SPELL_EFFECT_NONE = 0;
    public static final int SPELL_EFFECT_EXPLODE = 1;

    private long steps = 0;
    private int spellEffectType = SPELL_EFFECT_NONE;

    private float red = 1.0f;
    private float green = 1.0f;
    private float blue = 1.0f;

	public class Particle {

        float scale = 0.0f;
        float scaleIncrease = 0.0f;
        float opacity = 0.0f;
        int waitSteps = 0;
        int activeSteps = 0;
        boolean isActive = false;
        Vertex position = new Vertex();
	}

	Particle particle = new Particle();
	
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
	
	public Particle getParticle() {
		return particle;
	}
	
	public int getSpellEffectType() {
		return spellEffectType;
	}
	
	public boolean isActive() {
		return steps > 0;
	}

    public void StartExplode(final float x, final float y, final float z) {
        spellEffectType = SPELL_EFFECT_EXPLODE;

        particle.scale = 1.0f;
        particle.opacity = 1.0f;

        particle.position.x = x;
        particle.position.y = y;
        particle.position.z = z;

        particle.waitSteps = 0;
        // activeSteps 20 with scaleIncrease 0.4 grows the scale from 1.0 to 9.0 if all 20 steps
        // are reached.
        particle.activeSteps = 20;
        particle.isActive = true;

        particle.scaleIncrease = 0.4f;
        steps = 20;
    }

	public void Update(final long timeElapsed) {
		if (spellEffectType == SPELL_EFFECT_EXPLODE) {
			UpdateExplode(timeElapsed);
		}
	}

	public void UpdateExplode(final long timeElapsed) {
		if (steps <= 0) {
			return;
		}
		if (particle.waitSteps > 0) {
			particle.waitSteps--;
		}
		else if (particle.activeSteps > 0) {
			particle.isActive = true;
			particle.scale += particle.scaleIncrease;
			particle.activeSteps--;
		}
		else {
			particle.isActive = false;
		}
		
		// The particle advances one step per call regardless of timeElapsed, while steps drops by
		// timeElapsed. With timeElapsed 5, the effect ends after four calls at scale 2.6.
		steps -= timeElapsed;
		if (steps < 0) {
			steps = 0;
		}
	}
	
	/**
	 * Only hides the particle; steps is untouched, so isActive can still return true.
	 */
	public void End() {
		particle.isActive = false;
	}
}
