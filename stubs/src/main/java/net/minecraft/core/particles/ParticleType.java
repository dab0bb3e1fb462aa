// Part of the stand-in host: a plain replacement for net.minecraft.core.particles.ParticleType, written from the mod's calls.
package net.minecraft.core.particles;

/** A kind of particle. */
public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    protected ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    public boolean m_123742_() {
        return overrideLimiter;
    }
}
