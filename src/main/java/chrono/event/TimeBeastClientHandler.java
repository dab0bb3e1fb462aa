/*
 * Controls the Time Beast's client-side boss music from handleBgmLogic, called with the entity.
 * The track starts when the entity is not dormant, DATA_SHOW_BOSS_EFFECTS is set and the entity is
 * in range; it fades out otherwise. The current track and its flag are static fields on
 * TimeBeastEntity, while this handler keeps only the fading tracks. cleanup() stops all tracks at
 * once and deactivates the music suppressor.
 */
package chrono.event;

import chrono.entity.TimeBeastEntity;
import chrono.sound.BossBgmSound;
import chrono.sound.SoundsRegistry;
import chrono.sound.VanillaMusicSuppressor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class TimeBeastClientHandler {

    private static final List<BossBgmSound> fadingOutBgms = new ArrayList<>();

    public static void handleBgmLogic(TimeBeastEntity entity) {
        Minecraft mc = Minecraft.m_91087_();
        Player clientPlayer = mc.f_91074_;
        if (clientPlayer == null) return;

        fadingOutBgms.removeIf(bgm -> !mc.m_91106_().m_120403_(bgm));

        double deactivationRange = 64.0;
        // m_20280_ is compared with 64*64 = 4096, so no square root is needed.
        boolean inRange = entity.m_20280_(clientPlayer) <= (deactivationRange * deactivationRange);
        boolean showEffects = entity.m_20088_().m_135370_(TimeBeastEntity.DATA_SHOW_BOSS_EFFECTS);
        boolean isDormant = entity.isDormant();

        boolean bgmActuallyPlaying = TimeBeastEntity.currentBgm != null && mc.m_91106_().m_120403_(TimeBeastEntity.currentBgm);
        if (!isDormant && inRange && showEffects) {
            if (!bgmActuallyPlaying) {
                playCustomBgm(entity);
            }
            VanillaMusicSuppressor.activate();
        } else {
            // Fades only a track still reported playing; one that ended by itself keeps its
            // reference until a restart replaces it.
            if (bgmActuallyPlaying && (isDormant || !inRange || !showEffects)) {
                stopCustomBgm();
            }
        }

        if (!fadingOutBgms.isEmpty()) {
            VanillaMusicSuppressor.activate();
        }
    }

    private static void playCustomBgm(TimeBeastEntity entity) {
        Minecraft mc = Minecraft.m_91087_();
        if (TimeBeastEntity.currentBgm != null && mc.m_91106_().m_120403_(TimeBeastEntity.currentBgm)) {
            TimeBeastEntity.currentBgm.fadeOut();
            fadingOutBgms.add(TimeBeastEntity.currentBgm);
        }

        // Called before starting the boss track, then the new instance is both stored and played.
        mc.m_91397_().m_120186_();
        TimeBeastEntity.currentBgm = new BossBgmSound(SoundsRegistry.TIMEBEAST_BGM.get(), entity);
        mc.m_91106_().m_120367_(TimeBeastEntity.currentBgm);
        // Kept in step with currentBgm; stopCustomBgm and cleanup clear both together.
        TimeBeastEntity.isBgmPlaying = true;

    }

    private static void stopCustomBgm() {
        if (TimeBeastEntity.currentBgm != null) {
            TimeBeastEntity.currentBgm.fadeOut();
            fadingOutBgms.add(TimeBeastEntity.currentBgm);
            TimeBeastEntity.currentBgm = null;
            TimeBeastEntity.isBgmPlaying = false;
        }
    }

    /**
     * Hard-stops the current and fading tracks instead of fading them, and clears the shared
     * fields on TimeBeastEntity.
     */
    public static void cleanup() {
        Minecraft mc = Minecraft.m_91087_();
        if (TimeBeastEntity.currentBgm != null) {
            mc.m_91106_().m_120399_(TimeBeastEntity.currentBgm);
            TimeBeastEntity.currentBgm = null;
            TimeBeastEntity.isBgmPlaying = false;
        }
        for (BossBgmSound bgm : fadingOutBgms) {
            mc.m_91106_().m_120399_(bgm);
        }
        fadingOutBgms.clear();
        VanillaMusicSuppressor.deactivate();
    }
}
