// Part of the stand-in host: a plain replacement for net.minecraft.core.particles.SimpleParticleType, written from the mod's calls.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** A particle type with no extra data: the type is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    /**
     * An unregistered type gives "null" here, where Minecraft throws.
     */
    public SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    @Override
    public SimpleParticleType m_6012_() {
        return this;
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
    }

    @Override
    public String m_5942_() {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.m_7981_(this);
        return String.valueOf(id);
    }

    @Override
    public String toString() {
        return m_5942_();
    }
}
