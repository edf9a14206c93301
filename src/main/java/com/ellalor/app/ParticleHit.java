/*
 * Drives a small hit-effect particle animation on a fixed pool of particles. The constructor fills
 * four lists with 20 particles each. A Start method then resets the first list (and, for the
 * double, triple and quad shots, lists two to four), picks hitType and groupCount, and sets the
 * total tick budget in steps. Update dispatches on hitType to a per-type routine that advances
 * particles one tick at a time, while isActive reports whether budget is left and End clears the
 * active flags. Colour, hit type, group count and the lists themselves are read back through
 * getters.
 */
package com.ellalor.app;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleHit {

    /**
     * Values stored in hitType and switched on by Update; HIT_NONE has no case there, so a fresh
     * instance ignores Update until a Start method runs.
     */
    public final static int HIT_NONE = 0;
    public final static int HIT_SLASH = 1;
    public final static int HIT_BASH = 2;
    public final static int HIT_SHOOT = 3;
    public final static int HIT_ELECTROCUTE = 4;

    /**
     * Per-particle state changed in place by the Start and update methods: a particle first counts
     * down waitSteps, then moves by velocity each tick while activeSteps lasts, and is flagged
     * inactive after that. It is an inner, non-static class, so each instance belongs to an
     * enclosing ParticleHit.
     */
    public class Particle
    {
        /**
         * Only the Start methods write scale and opacity: opacity is set to 1 and scale to 1 or a
         * random value in [1, 2); the update routines leave both alone.
         */
        float scale = 0.0f;
        float opacity = 0.0f;
        /**
         * Ticks to skip before the particle starts moving; the Start methods stagger it so
         * particles appear one after another.
         */
        int waitSteps = 0;
        /**
         * Ticks during which the particle is flagged active and moved; once both counters are zero
         * an update tick marks it inactive.
         */
        int activeSteps = 0;
        boolean isActive = false;
        Vertex position = new Vertex();
        Vertex velocity = new Vertex();
    }

    /**
     * Pool size per list; the double, triple and quad shot methods index lists two to four with
     * it, which works because the constructor fills every list to this size.
     */
    private int PARTICLE_SIZE = 20;

    /**
     * Lists two to four only take part when groupCount exceeds 1, 2 or 3 respectively; otherwise
     * they keep whatever state an earlier effect left.
     */
    private List<Particle> particles = new ArrayList<>();
    private List<Particle> particles2 = new ArrayList<>();
    private List<Particle> particles3 = new ArrayList<>();
    private List<Particle> particles4 = new ArrayList<>();

    /**
     * Remaining ticks of the current effect: set by each Start method, reduced by the update
     * routines and clamped at zero; isActive is true while it is positive.
     */
    private long steps = 0;
    private int hitType;
    /**
     * How many of the four lists the current effect uses, from 1 to 4; UpdateShoot and End skip
     * the lists beyond it.
     */
    private int groupCount;

    //Colors
    private float red;
    private float green;
    private float blue;

    /**
     * StartSlashMainHand, StartSlashOffHand, StartBash and the non-magic shoot methods overwrite
     * this colour with white, while the Magic variants, StartElectrocute and StartLightningArc
     * keep it.
     */
    public void setColor(float red, float green, float blue)
    {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * Returns the list field itself, so the caller sees positions and flags change as Update runs.
     */
    public List<Particle> getParticles()
    {
        return particles;
    }

    public List<Particle> getParticles2()
    {
        return particles2;
    }

    public List<Particle> getParticles3()
    {
        return particles3;
    }

    public List<Particle> getParticles4()
    {
        return particles4;
    }

    public float getRed()
    {
        return red;
    }

    public float getGreen()
    {
        return green;
    }

    public float getBlue()
    {
        return blue;
    }

    public int getHitType() {
        return hitType;
    }

    public int getGroupCount() {
        return groupCount;
    }

    /**
     * Based only on the tick budget, not on particle flags, so it turns false once steps reaches
     * zero even if a particle is still flagged active.
     */
    public boolean isActive()
    {
        if(steps > 0)
            return true;
        return false;
    }

    /**
     * Starts with no effect, one group and white, and allocates all 80 particles once; the Start
     * methods reuse them.
     */
    public ParticleHit()
    {
        hitType = HIT_NONE;
        groupCount = 1;
        //defaults
        red = 1f;
        green = 1f;
        blue = 1f;

        for(int i = 0; i < PARTICLE_SIZE; i++)
        {
            particles.add(new Particle());
            particles2.add(new Particle());
            particles3.add(new Particle());
            particles4.add(new Particle());
        }
    }

    /**
     * Sets up a flicker effect: velocity is zero, so each of the 20 particles stays at a random
     * spot and shows for 4 ticks after waiting 1 to 20 ticks.
     */
    public void StartElectrocute()
    {
        Random r = StaticRandom.getRandom();

        hitType = HIT_ELECTROCUTE;
        int stageStep = 0;
        for(Particle p : particles)
        {
            // Incremented before use, so the first particle gets 1 and the last gets 20.
            stageStep++;
            p.scale = 1f;
            p.opacity = 1f;

            p.velocity.x = 0.0f;
            p.velocity.y = 0.0f;
            p.velocity.z = 0.0f;


            // nextFloat * 2 - 1 gives x in [-1, 1); the y form shifts the same span down to [-2,
            // -1).
            p.position.x = (r.nextFloat() * 2f) - 1;
            p.position.y = (r.nextFloat() * 2f) - 2;
            p.position.z = 0;

            p.waitSteps = stageStep;
            p.activeSteps = 4;

            // stageStep is at least 1 at this point, so every particle starts with isActive false
            // and is switched on by the update loop once its wait runs out.
            if(stageStep == 0)
                p.isActive = true;
            else
                p.isActive = false;
        }
        // 20 + 4 = 24: the last particle waits 20 ticks, then shows for 4. With one tick per
        // Update, steps hits zero right after its last active tick and later calls return early,
        // so its flag stays true until End.
        steps = stageStep + 4;
        groupCount = 1;
    }

    /**
     * Same timing as StartElectrocute and also routed through UpdateElectrocute, but the static
     * points lie on y = -1 with x in [-2, 2).
     */
    public void StartLightningArc()
    {
        Random r = StaticRandom.getRandom();

        hitType = HIT_ELECTROCUTE;
        int stageStep = 0;
        for(Particle p : particles)
        {
            stageStep++;
            p.scale = 1f;
            p.opacity = 1f;

            p.velocity.x = 0.0f;
            p.velocity.y = 0.0f;
            p.velocity.z = 0.0f;


            p.position.x = (r.nextFloat() * 4f) - 2;
            p.position.y = -1.0f;
            p.position.z = 0;

            p.waitSteps = stageStep;
            p.activeSteps = 4;

            if(stageStep == 0)
                p.isActive = true;
            else
                p.isActive = false;
        }
        steps = stageStep + 4;
        groupCount = 1;
    }

    /**
     * Builds a slash streak: particles start on a vertical line at x = 0, going down from y = 0 in
     * steps of 0.08, each drifting slowly with its own random velocity.
     */
    public void StartSlashMagic()
    {
        Random r = StaticRandom.getRandom();

        hitType = HIT_SLASH;
        int stageStep = 0;
        float offset = 0;
        for(Particle p : particles)
        {
            stageStep++;
            p.scale = 1f;
            p.opacity = 1f;

            // nextFloat / 50 is in [0, 0.02), so subtracting 0.01 gives a drift in [-0.01, 0.01)
            // on each axis.
            p.velocity.x = (r.nextFloat() / 50) - 0.01f;
            p.velocity.y = (r.nextFloat() / 50) - 0.01f;
            p.velocity.z = (r.nextFloat() / 50) - 0.01f;


            p.position.x = 0f;
            p.position.y = -offset;
            p.position.z = 0;

            // Integer division starts particles in pairs: stageStep 1 gives 0 (moves on the first
            // tick), 2 and 3 give 1, and 20 gives 10.
            p.waitSteps = stageStep / 2;
            p.activeSteps = 20;

            if(stageStep == 0)
                p.isActive = true;
            else
                p.isActive = false;

            // After 20 particles the line spans y = 0 to y = -1.52.
            offset += 0.08f;
        }
        // 40 ticks: the last particle waits 10 and moves for 20, so by tick 31 the update loop has
        // already marked every particle inactive.
        steps = stageStep + 20;
        groupCount = 1;
    }

    /**
     * Same as StartSlashMagic but forced to white and laid diagonally with x = offset - 0.8,
     * running from (-0.8, 0) to (0.72, -1.52).
     */
    public void StartSlashMainHand()
    {
        red = 1f;
        green = 1f;
        blue = 1f;
        Random r = StaticRandom.getRandom();

        hitType = HIT_SLASH;
        int stageStep = 0;
        float offset = 0;
        for(Particle p : particles)
        {
            stageStep++;
            p.scale = 1f;
            p.opacity = 1f;

            p.velocity.x = (r.nextFloat() / 50) - 0.01f;
            p.velocity.y = (r.nextFloat() / 50) - 0.01f;
            p.velocity.z = (r.nextFloat() / 50) - 0.01f;


            p.position.x = offset - 0.8f;
            p.position.y = -offset;
            p.position.z = 0;

            p.waitSteps = stageStep / 2;
            p.activeSteps = 20;

            if(stageStep == 0)
                p.isActive = true;
            else
                p.isActive = false;

            offset += 0.08f;
        }
        steps = stageStep + 20;
        groupCount = 1;
    }

    /**
     * Mirror of StartSlashMainHand: x = 0.8 - offset, running from (0.8, 0) to (-0.72, -1.52),
     * forced to white.
     */
    public void StartSlashOffHand()
    {
        red = 1f;
        green = 1f;
        blue = 1f;
        Random r = StaticRandom.getRandom();

        hitType = HIT_SLASH;
        int stageStep = 0;
        float offset = 0;
        for(Particle p : particles)
        {
            stageStep++;
            p.scale = 1f;
            p.opacity = 1f;

            p.velocity.x = (r.nextFloat() / 50) - 0.01f;
            p.velocity.y = (r.nextFloat() / 50) - 0.01f;
            p.velocity.z = (r.nextFloat() / 50) - 0.01f;


            p.position.x = -offset + 0.8f;
            p.position.y = -offset;
            p.position.z = 0;

            p.waitSteps = stageStep / 2;
            p.activeSteps = 20;

            if(stageStep == 0)
                p.isActive = true;
            else
                p.isActive = false;

            offset += 0.08f;
        }
        steps = stageStep + 20;
        groupCount = 1;
    }

    /**
     * Sets up a burst around (0, -0.5): each particle starts one velocity step from that centre
     * and keeps moving along the same velocity, so it travels straight outward.
     */
    public void StartBashMagic()
    {
        Random r = StaticRandom.getRandom();

        hitType = HIT_BASH;
        int stageStep = 0;
        for(Particle p : particles)
        {
            stageStep++;
            p.scale = r.nextFloat() + 1;
            p.opacity = 1f;

            // nextFloat / 10 - 0.05 gives x and y speeds in [-0.05, 0.05).
            p.velocity.x = (r.nextFloat() / 10) - 0.05f;
            p.velocity.y = (r.nextFloat() / 10) - 0.05f;
            p.velocity.z = 0;


            p.position.x = p.velocity.x;
            p.position.y = p.velocity.y - 0.5f;
            p.position.z = 0;

            p.waitSteps = stageStep;
            p.activeSteps = 20;

            if(stageStep == 0)
                p.isActive = true;
            else
                p.isActive = false;
        }
        // Zeroing both counters for indexes 6 to 19 leaves only the first six particles animated;
        // the rest fall to the inactive branch on the first update tick.
        for(int x = 6; x < particles.size(); x++)
        {
            Particle p = particles.get(x);
            p.waitSteps = 0;
            p.activeSteps = 0;
        }
        // Budget of 40 ticks, while the sixth particle, the last animated one, is done after 6 +
        // 20 = 26.
        steps = stageStep + 20;
        groupCount = 1;
    }

    /**
     * Same burst as StartBashMagic, with the colour forced to white first.
     */
    public void StartBash()
    {
        red = 1f;
        green = 1f;
        blue = 1f;
        Random r = StaticRandom.getRandom();

        hitType = HIT_BASH;
        int stageStep = 0;
        for(Particle p : particles)
        {
            stageStep++;
            p.scale = r.nextFloat() + 1;
            p.opacity = 1f;

            p.velocity.x = (r.nextFloat() / 10) - 0.05f;
            p.velocity.y = (r.nextFloat() / 10) - 0.05f;
            p.velocity.z = 0;


            p.position.x = p.velocity.x;
            p.position.y = p.velocity.y - 0.5f;
            p.position.z = 0;

            p.waitSteps = stageStep;
            p.activeSteps = 20;

            if(stageStep == 0)
                p.isActive = true;
            else
                p.isActive = false;
        }
        for(int x = 6; x < particles.size(); x++)
        {
            Particle p = particles.get(x);
            p.waitSteps = 0;
            p.activeSteps = 0;
        }
        steps = stageStep + 20;
        groupCount = 1;
    }

    /**
     * Sets up a projectile trail: particles are spread in depth at z = 1.0, 1.5 up to 10.5, start
     * near (0, -0.51) and drift down by 0.01 per tick with a small random sideways speed; z
     * velocity is zero, so depth never changes.
     */
    public void StartShootMagic()
    {
        Random r = StaticRandom.getRandom();

        hitType = HIT_SHOOT;
        int stageStep = 0;
        float pos = 1.0f;
        for(Particle p : particles)
        {
            stageStep++;
            p.scale = r.nextFloat() + 1;
            p.opacity = 1f;

            // nextFloat / 40 is in [0, 0.025), so this gives a sideways speed in [-0.0125,
            // 0.0125).
            p.velocity.x = (r.nextFloat() / 40) - 0.0125f;
            p.velocity.y = -0.01f;

            p.velocity.z = 0;


            p.position.x = p.velocity.x;
            p.position.y = p.velocity.y - 0.5f;
            p.position.z = pos;

            // Each particle waits 1 to 20 ticks and shows for 10, so the last one is done after 30
            // ticks of the 40-tick budget.
            p.waitSteps = stageStep;
            p.activeSteps = 10;

            if(stageStep == 0)
                p.isActive = true;
            else
                p.isActive = false;

            pos += 0.5f;
        }
        steps = stageStep + 20;
        groupCount = 1;
    }

    /**
     * Same trail as StartShootMagic but forced to white.
     */
    public void StartShoot()
    {
        red = 1f;
        green = 1f;
        blue = 1f;
        Random r = StaticRandom.getRandom();

        hitType = HIT_SHOOT;
        int stageStep = 0;
        float pos = 1.0f;
        for(Particle p : particles)
        {
            stageStep++;
            p.scale = r.nextFloat() + 1;
            p.opacity = 1f;

            p.velocity.x = (r.nextFloat() / 40) - 0.0125f;
            p.velocity.y = -0.01f;

            p.velocity.z = 0;


            p.position.x = p.velocity.x;
            p.position.y = p.velocity.y - 0.5f;
            p.position.z = pos;

            p.waitSteps = stageStep;
            p.activeSteps = 10;

            if(stageStep == 0)
                p.isActive = true;
            else
                p.isActive = false;

            pos += 0.5f;
        }
        steps = stageStep + 20;
        groupCount = 1;
    }

    /**
     * Two parallel trails in particles and particles2: each pair shares scale, velocity, depth and
     * timing and differs only in x, placed mod to either side of the shared sideways speed.
     */
    public void StartShootDouble()
    {
        red = 1f;
        green = 1f;
        blue = 1f;
        Random r = StaticRandom.getRandom();

        hitType = HIT_SHOOT;
        int stageStep = 0;
        // mod grows by 0.025 per row, so the pair's gap of 2 * mod widens from 0.025 at the first
        // row to 0.975 at the last (mod 0.4875).
        float mod = 0.0125f;
        float pos = 1.0f;
        for(int i = 0; i < PARTICLE_SIZE; i++)
        {
            Particle p = particles.get(i);
            Particle p2 = particles2.get(i);

            stageStep++;
            // Chained assignment gives both particles one random draw, keeping the two trails
            // identical apart from x.
            p.scale = p2.scale = r.nextFloat() + 1;

            p.opacity = 1f;
            p2.opacity = 1f;

            p2.velocity.y = p.velocity.y  = -0.01f;
            p2.velocity.z = p.velocity.z = 0.0f;

            p2.velocity.x = p.velocity.x = (r.nextFloat() / 40) - 0.0125f;


            p.position.x = p.velocity.x - mod;
            p2.position.x = p.velocity.x + mod;

            p2.position.y = p.position.y = p.velocity.y - 0.5f;
            p2.position.z = p.position.z = pos;


            p.waitSteps = stageStep;
            p2.waitSteps = stageStep;

            p.activeSteps = 10;
            p2.activeSteps = 10;


            if(stageStep == 0)
            {
                p.isActive = true;
                p2.isActive = true;
            }
            else
            {
                p.isActive = false;
                p2.isActive = false;
            }

            mod += 0.025f;
            pos += 0.5f;
        }
        steps = stageStep + 20;
        // Tells UpdateShoot and End to also process particles2.
        groupCount = 2;
    }

    /**
     * Three trails: particles2 runs down the centre at the shared sideways speed, with particles
     * and particles3 offset by mod on either side; mod goes 0.025, 0.05 up to 0.5, so the outer
     * trails fan out with depth.
     */
    public void StartShootTriple()
    {
        red = 1f;
        green = 1f;
        blue = 1f;

        Random r = StaticRandom.getRandom();

        hitType = HIT_SHOOT;
        int stageStep = 0;
        float mod = 0.025f;
        float pos = 1.0f;
        for(int i = 0; i < PARTICLE_SIZE; i++)
        {
            Particle p = particles.get(i);
            Particle p2 = particles2.get(i);
            Particle p3 = particles3.get(i);

            stageStep++;
            float scale = r.nextFloat() + 1;
            p.scale = p2.scale = p3.scale = scale;

            p.opacity = 1f;
            p2.opacity = 1f;
            p3.opacity = 1f;

            p3.velocity.y = p2.velocity.y  = p.velocity.y  = -0.01f;
            p3.velocity.z = p2.velocity.z = p.velocity.z = 0.0f;

            // One sideways speed per row keeps all three trails parallel.
            float x = (r.nextFloat() / 40) - 0.0125f;
            p3.velocity.x = p2.velocity.x = p.velocity.x = x;


            p.position.x = p.velocity.x - mod;
            p2.position.x = p.velocity.x;
            p3.position.x = p.velocity.x + mod;

            p3.position.y = p2.position.y = p.position.y = p.velocity.y - 0.5f;
            p3.position.z = p2.position.z = p.position.z = pos;


            p.waitSteps = stageStep;
            p2.waitSteps = stageStep;
            p3.waitSteps = stageStep;

            p.activeSteps = 10;
            p2.activeSteps = 10;
            p3.activeSteps = 10;

            if(stageStep == 0)
            {
                p.isActive = true;
                p2.isActive = true;
                p3.isActive = true;
            }
            else
            {
                p.isActive = false;
                p2.isActive = false;
                p3.isActive = false;
            }

            mod += 0.025f;
            pos += 0.5f;
        }
        steps = stageStep + 20;
        // Tells UpdateShoot and End to process particles2 and particles3 as well.
        groupCount = 3;
    }

    /**
     * Four trails placed symmetrically, the outer pair at plus or minus mod and the inner pair at
     * plus or minus mod2.
     */
    public void StartShootQuad()
    {
        red = 1f;
        green = 1f;
        blue = 1f;

        Random r = StaticRandom.getRandom();

        hitType = HIT_SHOOT;
        int stageStep = 0;
        // mod starts at 0.025 and grows by 0.05, mod2 starts at 0.0125 and grows by 0.025, so mod2
        // stays half of mod: the last row has mod 0.975 and mod2 0.4875.
        float mod = 0.025f;
        float mod2 = 0.0125f;
        float pos = 1.0f;
        for(int i = 0; i < PARTICLE_SIZE; i++)
        {
            Particle p = particles.get(i);
            Particle p2 = particles2.get(i);
            Particle p3 = particles3.get(i);
            Particle p4 = particles4.get(i);

            stageStep++;
            float scale = r.nextFloat() + 1;
            p.scale = p2.scale = p3.scale = p4.scale = scale;

            p.opacity = 1f;
            p2.opacity = 1f;
            p3.opacity = 1f;
            p4.opacity = 1f;

            p4.velocity.y = p3.velocity.y = p2.velocity.y  = p.velocity.y  = -0.01f;
            p4.velocity.z = p3.velocity.z = p2.velocity.z = p.velocity.z = 0.0f;

            float x = (r.nextFloat() / 40) - 0.0125f;
            p4.velocity.x = p3.velocity.x = p2.velocity.x = p.velocity.x = x;

            p.position.x = p.velocity.x - mod;
            p2.position.x = p.velocity.x - mod2;
            p3.position.x = p.velocity.x + mod2;
            p4.position.x = p.velocity.x + mod;

            p4.position.y = p3.position.y = p2.position.y = p.position.y = p.velocity.y - 0.5f;

            p4.position.z = p3.position.z = p2.position.z = p.position.z = pos;

            p.waitSteps = stageStep;
            p2.waitSteps = stageStep;
            p3.waitSteps = stageStep;
            p4.waitSteps = stageStep;

            p.activeSteps = 10;
            p2.activeSteps = 10;
            p3.activeSteps = 10;
            p4.activeSteps = 10;


            if(stageStep == 0)
            {
                p.isActive = true;
                p2.isActive = true;
                p3.isActive = true;
                p4.isActive = true;
            }
            else
            {
                p.isActive = false;
                p2.isActive = false;
                p3.isActive = false;
                p4.isActive = false;
            }

            mod2 += 0.025f;
            mod += 0.05f;
            pos += 0.5f;
        }
        steps = stageStep + 20;
        groupCount = 4;
    }

    /**
     * Treats elapsedSeconds as a count of ticks; electrocute and lightning arc both go through
     * UpdateElectrocute.
     */
    public void Update(long elapsedSeconds)
    {
        switch (hitType)
        {
            case HIT_SLASH:
                UpdateSlash(elapsedSeconds);
                break;
            case HIT_BASH:
                UpdateBash(elapsedSeconds);
                break;
            case HIT_SHOOT:
                UpdateShoot(elapsedSeconds);
                break;
            case HIT_ELECTROCUTE:
                UpdateElectrocute(elapsedSeconds);
                break;
        }
    }

    /**
     * Each tick, every particle in the first list either burns one wait tick, or is flagged active
     * and moved by its velocity while active ticks remain, or is flagged inactive. All requested
     * ticks run even past the remaining budget; steps is then clamped at zero and later calls
     * return at once.
     */
    public void UpdateElectrocute(long elapsedSeconds)
    {
        if(steps <= 0)
            return;

        // A tick count of zero leaves every particle unchanged.
        for(int i = 0; i < elapsedSeconds; i++)
        {
            for (Particle p : particles)
            {
                if (p.waitSteps > 0)
                {
                    p.waitSteps--;
                    // continue ends this particle's tick, so it cannot wait and move in the same
                    // tick: one with waitSteps 1 first moves on the second tick.
                    continue;
                } else if (p.activeSteps > 0)
                {
                    p.isActive = true;
                    p.position.x += p.velocity.x;
                    p.position.y += p.velocity.y;
                    p.position.z += p.velocity.z;
                    p.activeSteps--;
                } else
                {
                    p.isActive = false;
                }
            }
        }
        steps = steps - elapsedSeconds;
        if(steps < 0)
            steps = 0;
    }
    /**
     * Same per-tick rule as UpdateElectrocute on the first list only; here the particles do drift,
     * since the slash setups give them nonzero velocities.
     */
    public void UpdateSlash(long elapsedSeconds)
    {
        if(steps <= 0)
            return;

        for(int i = 0; i < elapsedSeconds; i++)
        {
            for (Particle p : particles)
            {
                if (p.waitSteps > 0)
                {
                    p.waitSteps--;
                    continue;
                } else if (p.activeSteps > 0)
                {
                    p.isActive = true;
                    p.position.x += p.velocity.x;
                    p.position.y += p.velocity.y;
                    p.position.z += p.velocity.z;
                    p.activeSteps--;
                } else
                {
                    p.isActive = false;
                }
            }
        }
        steps = steps - elapsedSeconds;
        if(steps < 0)
            steps = 0;
    }

    /**
     * Same per-tick rule on the first list; particles 6 to 19 of a bash, with both counters zero,
     * only ever reach the inactive branch.
     */
    public void UpdateBash(long elapsedSeconds)
    {
        if(steps <= 0)
            return;

        for(int i = 0; i < elapsedSeconds; i++)
        {
            for (Particle p : particles)
            {
                if (p.waitSteps > 0)
                {
                    p.waitSteps--;
                    continue;
                } else if (p.activeSteps > 0)
                {
                    p.isActive = true;
                    p.position.x += p.velocity.x;
                    p.position.y += p.velocity.y;
                    p.position.z += p.velocity.z;
                    p.activeSteps--;
                } else
                {
                    p.isActive = false;
                }
            }
        }
        steps = steps - elapsedSeconds;
        if(steps < 0)
            steps = 0;
    }

    /**
     * Applies the same per-tick rule to the first list, then to as many of the other three lists
     * as groupCount asks for, all within one tick so parallel trails stay in step.
     */
    public void UpdateShoot(long elapsedSeconds)
    {
        if(steps <= 0)
            return;

        for(int i = 0; i < elapsedSeconds; i++)
        {
            for (Particle p : particles)
            {
                if (p.waitSteps > 0)
                {
                    p.waitSteps--;
                    continue;
                } else if (p.activeSteps > 0)
                {
                    p.isActive = true;
                    p.position.x += p.velocity.x;
                    p.position.y += p.velocity.y;
                    p.position.z += p.velocity.z;
                    p.activeSteps--;
                } else
                {
                    p.isActive = false;
                }
            }
            // groupCount above 1 brings in particles2, above 2 particles3 and above 3 particles4;
            // a single-group effect leaves the extra lists untouched.
            if(groupCount > 1)
                for (Particle p : particles2)
                {
                    if (p.waitSteps > 0)
                    {
                        p.waitSteps--;
                        continue;
                    } else if (p.activeSteps > 0)
                    {
                        p.isActive = true;
                        p.position.x += p.velocity.x;
                        p.position.y += p.velocity.y;
                        p.position.z += p.velocity.z;
                        p.activeSteps--;
                    } else
                    {
                        p.isActive = false;
                    }
                }
            if(groupCount > 2)
                for (Particle p : particles3)
                {
                    if (p.waitSteps > 0)
                    {
                        p.waitSteps--;
                        continue;
                    } else if (p.activeSteps > 0)
                    {
                        p.isActive = true;
                        p.position.x += p.velocity.x;
                        p.position.y += p.velocity.y;
                        p.position.z += p.velocity.z;
                        p.activeSteps--;
                    } else
                    {
                        p.isActive = false;
                    }
                }
            if(groupCount > 3)
                for (Particle p : particles4)
                {
                    if (p.waitSteps > 0)
                    {
                        p.waitSteps--;
                        continue;
                    } else if (p.activeSteps > 0)
                    {
                        p.isActive = true;
                        p.position.x += p.velocity.x;
                        p.position.y += p.velocity.y;
                        p.position.z += p.velocity.z;
                        p.activeSteps--;
                    } else
                    {
                        p.isActive = false;
                    }
                }
        }
        // Clamping keeps steps from going negative when a large tick count overshoots the
        // remaining budget.
        steps = steps - elapsedSeconds;
        if(steps < 0)
            steps = 0;
    }

    /**
     * Hides the current effect by clearing the flags of the lists in use, without touching steps,
     * so isActive can still return true if End runs before the budget is spent; lists beyond
     * groupCount keep their flags.
     */
    public void End()
    {
        for(Particle p : particles)
            p.isActive = false;
        if(groupCount > 1)
            for(Particle p : particles2)
                p.isActive = false;
        if(groupCount > 2)
            for(Particle p : particles3)
                p.isActive = false;
        if(groupCount > 3)
            for(Particle p : particles4)
                p.isActive = false;
    }

}
