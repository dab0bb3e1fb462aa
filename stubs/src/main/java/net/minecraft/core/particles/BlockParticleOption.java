// Part of the stand-in host: a plain replacement for net.minecraft.core.particles.BlockParticleOption, written from the mod's calls.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A particle showing a block state (breaking dust, falling dust...). */
public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    public BlockState m_123642_() {
        return state;
    }

    @Override
    public ParticleType<BlockParticleOption> m_6012_() {
        return type;
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        buf.m_130130_(Block.m_49956_(state));
    }

    @Override
    public String m_5942_() {
        // Gives only the block id; Minecraft appends the state's properties too.
        return BuiltInRegistries.PARTICLE_TYPE.m_7981_(type) + " " + BuiltInRegistries.BLOCK.m_7981_(state.m_60734_());
    }

    @Override
    public String toString() {
        return m_5942_();
    }

    /** The particle type of block-state particles. */
    public static final class Type extends ParticleType<BlockParticleOption> {
        public Type(boolean overrideLimiter) {
            super(overrideLimiter);
        }
    }
}
