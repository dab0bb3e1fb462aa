package chrono.event;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Client-only effects of the Exo Skull, kept out of the entity so it never touches client classes
 * on a server.
 */
public class ExoSkullClientHandler {

    /**
     * Six fragments per call.
     */
    private static final int BOUNCE_PARTICLES = 6;

    /**
     * The charge sound is started by the server in the hostile source, so it is stopped by its id
     * in that source.
     */
    public static void stopChargeSound(SoundEvent sound) {
        // Stops every playing sound with this id in the hostile source, not only this skull's.
        Minecraft.m_91087_().m_91106_().m_120386_(sound.m_11660_(), SoundSource.HOSTILE);
    }

    /**
     * Block fragments thrown up from the top of the block, as the server's block-break level event
     * shows them.
     */
    public static void spawnBlockBounceParticles(Level level, BlockPos pos, BlockState state) {
        BlockParticleOption particle = new BlockParticleOption(ParticleTypes.f_123794_, state);
        for (int i = 0; i < BOUNCE_PARTICLES; i++) {
            // x and z fall at random across the block's top face; the upward speed runs from 0.15
            // to 0.25.
            level.m_7106_(particle,
                    pos.m_123341_() + level.f_46441_.m_188500_(),
                    pos.m_123342_() + 1.0,
                    pos.m_123343_() + level.f_46441_.m_188500_(),
                    0.0, 0.15 + level.f_46441_.m_188500_() * 0.1, 0.0);
        }
    }
}
