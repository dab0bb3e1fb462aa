package chrono.sound;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps vanilla music off while a boss track plays. The boss music code activates it every tick it
 * wants silence, and the client tick clears it at the start of each tick, so it lapses on its own
 * once no boss asks for it.
 */
@Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class VanillaMusicSuppressor {

    /**
     * One static flag covers the whole client.
     */
    private static boolean active;

    public static void activate() {
        active = true;
        // Stops a vanilla track that was already playing when the boss music started.
        Minecraft.m_91087_().m_91397_().m_120186_();
    }

    /**
     * The client tick calls this first. A boss that still wants silence must call activate again
     * in the same tick.
     */
    public static void deactivate() {
        active = false;
    }

    /**
     * Sounds with no instance, and sounds from sources other than music, always pass through.
     */
    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        // Boss tracks play through the music source too, so only music that is not a boss track is
        // dropped.
        if (active && event.getSound() != null && event.getSound().m_8070_() == SoundSource.MUSIC
                && !(event.getSound() instanceof BossBgmSound)) {
            // A null sound stops this one from playing.
            event.setSound(null);
        }
    }
}
