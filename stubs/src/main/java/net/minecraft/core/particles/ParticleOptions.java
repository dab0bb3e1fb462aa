// Part of the stand-in host: a plain replacement for net.minecraft.core.particles.ParticleOptions, written from the mod's calls.
package net.minecraft.core.particles;

import net.minecraft.network.FriendlyByteBuf;

/** What a particle to show is: its type and any extra data. */
public interface ParticleOptions {
    ParticleType<?> m_6012_();

    void m_7711_(FriendlyByteBuf buf);

    /** The particle as command text, e.g. "minecraft:block minecraft:stone". */
    String m_5942_();
}
