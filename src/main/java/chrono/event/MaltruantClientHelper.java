/*
 * Plays the client-side music, skill sounds and camera shake for one boss, driven by tickClient on
 * each call. The background-track state is static and shared by every boss passed in: the current
 * track, the tracks fading out and the last phase. Skill-sound state is kept per boss UUID in
 * skillSounds. Each call first prunes sounds the sound manager no longer reports as playing, so
 * the later "is it playing" checks see fresh state. cleanup() hard-stops everything, resets the
 * shared state and deactivates the music suppressor that tickClient keeps activating.
 */
package chrono.event;

import chrono.entity.MaltruantEntity;
import chrono.sound.BossBgmSound;
import chrono.sound.SoundsRegistry;
import chrono.sound.VanillaMusicSuppressor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class MaltruantClientHelper {

    /**
     * The one track treated as current; null when none has been started or after it was handed to
     * fadingOutBgms.
     */
    private static BossBgmSound currentBgm;
    /**
     * Tracks told to fade but still reported by the sound manager; they keep the vanilla music
     * suppressor active and let cleanup stop them outright.
     */
    private static final List<BossBgmSound> fadingOutBgms = new ArrayList<>();
    /**
     * Per-boss skill-sound state keyed by m_20148_; entries are created on demand and dropped once
     * every field is back at its default.
     */
    private static final Map<UUID, SkillSoundState> skillSounds = new HashMap<>();
    /**
     * -1 means no phase is recorded; stopMusic and cleanup reset it so the next qualifying tick
     * starts a track afresh.
     */
    private static int lastMusicPhase = -1;

    public static void tickClient(MaltruantEntity boss) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        LocalPlayer player = Objects.requireNonNull(mc.f_91074_);
        // Prunes fades that have finished, so the emptiness check below stops holding the
        // suppressor on once the last fade ends.
        fadingOutBgms.removeIf(bgm -> !mc.m_91106_().m_120403_(bgm));
        cleanupFinishedSkillSounds(mc);
        handleSkillSounds(boss, mc);

        boolean shouldPlay = boss.m_6084_() && player.m_20270_(boss) < 64.0f;
        if (shouldPlay) {
            int phase = resolvePhaseFromHealth(boss);
            boolean isActuallyPlaying = currentBgm != null && mc.m_91106_().m_120403_(currentBgm);

            // Besides a stopped track or a phase change, this also re-enters on ticks 0, 5, 10 and
            // 15 of the boss's f_19797_ counter; the inner test still restarts only when nothing
            // plays or the phase differs.
            if (!isActuallyPlaying || lastMusicPhase != phase || (boss.f_19797_ < 20 && boss.f_19797_ % 5 == 0)) {
                int effectivePhase = phase <= 0 ? 1 : phase;
                if (!isActuallyPlaying || lastMusicPhase != effectivePhase) {
                    playMusic(boss, effectivePhase);
                    lastMusicPhase = effectivePhase;
                }
            }
            // Re-activated every in-range tick so vanilla music stays off for as long as the fight
            // music should play.
            VanillaMusicSuppressor.activate();
        } else {
            stopMusic();
        }
        // Keeps vanilla music suppressed while an old track is still fading, even after the boss
        // is out of range.
        if (!fadingOutBgms.isEmpty()) {
            VanillaMusicSuppressor.activate();
        }
        handleCameraShake(boss, mc);
    }

    /**
     * With a max of 300: 100 or less gives phase 3, 101–200 gives phase 2 and above 200 gives
     * phase 1; clamping current to max keeps any excess health in phase 1.
     */
    private static int resolvePhaseFromHealth(MaltruantEntity boss) {
        float currentHealth = Math.min(boss.m_21223_(), boss.m_21233_());
        float maxHealth = boss.m_21233_();

        if (currentHealth <= maxHealth / 3.0f) {
            return 3;
        }
        if (currentHealth <= maxHealth * 2.0f / 3.0f) {
            return 2;
        }
        return 1;
    }

    private enum BeamSkillMode {
        NONE,
        SHOT_BEAM,
        DOUBLE_BEAM;
    }

    /**
     * lastHandShotElapsed uses Integer.MIN_VALUE to mean no hand-shot sound has played in the
     * current firing window.
     */
    private static final class SkillSoundState {
        private BeamSkillMode activeBeamSkill = BeamSkillMode.NONE;
        private MaltruantSkillSound beamSkillSound;
        private MaltruantSkillSound handShotSound;
        private int lastHandShotElapsed = Integer.MIN_VALUE;

        private void stopBeamSkill() {
            if (beamSkillSound != null) {
                beamSkillSound.stopNow();
                beamSkillSound = null;
            }
            activeBeamSkill = BeamSkillMode.NONE;
        }

        private void stopHandShot() {
            if (handShotSound != null) {
                handShotSound.stopNow();
                handShotSound = null;
            }
        }

        private void stopAll() {
            stopBeamSkill();
            stopHandShot();
            lastHandShotElapsed = Integer.MIN_VALUE;
        }
    }

    /**
     * Positional skill sound that follows the boss and stops itself once the boss fails its
     * m_213877_ or m_6084_ checks, or once keepPlaying rejects it.
     */
    private static final class MaltruantSkillSound extends AbstractTickableSoundInstance {
        private final MaltruantEntity boss;
        private final Predicate<MaltruantEntity> keepPlaying;

        private MaltruantSkillSound(SoundEvent sound, MaltruantEntity boss, boolean looping, float volume, float pitch, Predicate<MaltruantEntity> keepPlaying) {
            super(sound, SoundSource.HOSTILE, SoundInstance.m_235150_());
            this.boss = boss;
            this.keepPlaying = keepPlaying;
            this.f_119578_ = looping;
            this.f_119573_ = volume;
            this.f_119574_ = pitch;
            this.f_119582_ = false;
            this.f_119580_ = SoundInstance.Attenuation.LINEAR;
            // Synced in the constructor so the sound starts at the boss rather than at a default
            // position.
            syncPosition();
        }

        /**
         * Overrides the inherited m_7788_ hook: it stops the sound on any failed check, otherwise
         * moves the sound to the boss's current position.
         */
        @Override
        public void m_7788_() {
            if (boss.m_213877_() || !boss.m_6084_() || !keepPlaying.test(boss)) {
                stopNow();
                return;
            }
            syncPosition();
        }

        private void syncPosition() {
            this.f_119575_ = boss.m_20185_();
            // Raises the sound to 0.65 of m_20206_; for a value of 4, it sits 2.6 above m_20186_.
            this.f_119576_ = boss.m_20186_() + boss.m_20206_() * 0.65D;
            this.f_119577_ = boss.m_20189_();
        }

        private void stopNow() {
            this.m_119609_();
        }
    }

    /**
     * A track already playing at the requested phase is left alone; otherwise the old track fades
     * into fadingOutBgms while the new one starts. Any phase outside 1–3 falls back to the phase-1
     * track.
     */
    private static void playMusic(MaltruantEntity boss, int phase) {
        Minecraft mc = Minecraft.m_91087_();
        if (currentBgm != null && mc.m_91106_().m_120403_(currentBgm)) {
            if (lastMusicPhase == phase) return;
            currentBgm.fadeOut();
            fadingOutBgms.add(currentBgm);
            currentBgm = null;
        }

        mc.m_91397_().m_120186_();

        SoundEvent sound = switch (phase) {
            case 1 -> SoundsRegistry.MALTRUANT_BGM_P1.get();
            case 2 -> SoundsRegistry.MALTRUANT_BGM_P2.get();
            case 3 -> SoundsRegistry.MALTRUANT_BGM_P3.get();
            default -> SoundsRegistry.MALTRUANT_BGM_P1.get();
        };
        // If the registry yields no sound, currentBgm stays null and the next tick tries again.
        if (sound != null) {
            currentBgm = new BossBgmSound(sound, boss);
            mc.m_91106_().m_120367_(currentBgm);
            lastMusicPhase = phase;
        }
    }

    /**
     * Strength falls off linearly inside 10: at distance 4 it is (10-4)*0.5 = 3.0. The counter
     * drops by one per call whatever the distance, so far-away players still use up the shake
     * window.
     */
    private static void handleCameraShake(MaltruantEntity boss, Minecraft mc) {
        if (boss.getClientShakeTicks() > 0 && mc.f_91074_ != null) {
            double distance = mc.f_91074_.m_20270_(boss);
            if (distance < 10.0) {
                float strength = (float) ((10.0 - distance) * 0.5);
                CameraShakeHandler.shake(boss.getClientShakeTicks(), strength);
            }
            boss.setClientShakeTicks(boss.getClientShakeTicks() - 1);
        }
    }

    /**
     * An entry is removed only when both sounds are gone, no beam mode is active and the hand-shot
     * sentinel is reset. Any field left set keeps the entry alive.
     */
    private static void cleanupFinishedSkillSounds(Minecraft mc) {
        skillSounds.entrySet().removeIf(entry -> {
            SkillSoundState state = entry.getValue();
            if (state.beamSkillSound != null && !mc.m_91106_().m_120403_(state.beamSkillSound)) {
                state.beamSkillSound = null;
            }
            if (state.handShotSound != null && !mc.m_91106_().m_120403_(state.handShotSound)) {
                state.handShotSound = null;
            }
            return state.beamSkillSound == null
                    && state.handShotSound == null
                    && state.activeBeamSkill == BeamSkillMode.NONE
                    && state.lastHandShotElapsed == Integer.MIN_VALUE;
        });
    }

    private static void handleSkillSounds(MaltruantEntity boss, Minecraft mc) {
        // When the boss fails the checks below, the entry created here is stopped and removed
        // again in the same call.
        SkillSoundState state = skillSounds.computeIfAbsent(boss.m_20148_(), ignored -> new SkillSoundState());
        boolean shouldHandle = boss.m_6084_()
                && !boss.m_213877_()
                && mc.f_91074_ != null
                && mc.f_91074_.m_20270_(boss) < 64.0;

        if (!shouldHandle) {
            state.stopAll();
            skillSounds.remove(boss.m_20148_());
            return;
        }

        state.stopBeamSkill();

        if (!isHandShotFiringWindow(boss)) {
            state.lastHandShotElapsed = Integer.MIN_VALUE;
            state.stopHandShot();
            return;
        }

        // One shot sound every 7 ticks once the hand shot has been firing for 10 ticks
        int handShotElapsed = 80 - boss.getHandShotAnimTick();
        // Elapsed counts up as getHandShotAnimTick counts down from 80. At anim tick 66, elapsed
        // is 14: it passes the 10 floor and 14 % 7 == 0, so a sound plays. Elapsed 7 is under the
        // floor, so sounds fall at 14, 21, 28 and so on.
        if (handShotElapsed < 10) return;
        if (handShotElapsed % 7 != 0) return;
        // Stops a replay when two client ticks see the same anim tick.
        if (handShotElapsed == state.lastHandShotElapsed) return;

        state.lastHandShotElapsed = handShotElapsed;
        // Only one hand-shot sound per boss exists at a time; the previous one is cut before its
        // replacement starts.
        state.stopHandShot();
        state.handShotSound = new MaltruantSkillSound(
                SoundsRegistry.BEAM.get(),
                boss,
                false,
                1.18f,
                0.94f,
                MaltruantClientHelper::isHandShotFiringWindow
        );
        mc.m_91106_().m_120367_(state.handShotSound);
    }

    private static BeamSkillMode getDesiredBeamSkillMode(MaltruantEntity boss) {
        if (isShotBeamFiringWindow(boss)) {
            return BeamSkillMode.SHOT_BEAM;
        }
        if (isDoubleBeamFiringWindow(boss)) {
            return BeamSkillMode.DOUBLE_BEAM;
        }
        return BeamSkillMode.NONE;
    }

    private static MaltruantSkillSound createBeamSkillSound(MaltruantEntity boss, BeamSkillMode mode) {
        float volume = mode == BeamSkillMode.DOUBLE_BEAM ? 1.55f : 1.35f;
        float pitch = mode == BeamSkillMode.DOUBLE_BEAM ? 0.94f : 1.0f;
        SoundEvent sound = mode == BeamSkillMode.DOUBLE_BEAM ? SoundsRegistry.BEAM.get() : SoundsRegistry.SHOT_BEAM.get();
        Predicate<MaltruantEntity> keepPlaying = mode == BeamSkillMode.DOUBLE_BEAM
                ? MaltruantClientHelper::isDoubleBeamFiringWindow
                : MaltruantClientHelper::isShotBeamFiringWindow;
        return new MaltruantSkillSound(sound, boss, true, volume, pitch, keepPlaying);
    }

    /**
     * Needs both the hand-shot flag and a "hand_shot" entry in m_19880_.
     */
    private static boolean isHandShotFiringWindow(MaltruantEntity boss) {
        return boss.isHandShotting() && boss.m_19880_().contains("hand_shot");
    }

    /**
     * The anim tick counts down, so duration minus remaining is the elapsed time. The window opens
     * once SHOT_BEAM_START_DELAY ticks have passed and closes when the tick reaches 0.
     */
    private static boolean isShotBeamFiringWindow(MaltruantEntity boss) {
        if (boss.isShotBeaming() && boss.getShotBeamAnimTick() > 0) {
            int elapsed = MaltruantEntity.SHOT_BEAM_ANIM_DURATION - boss.getShotBeamAnimTick();
            return elapsed >= MaltruantEntity.SHOT_BEAM_START_DELAY;
        }
        return false;
    }

    private static boolean isDoubleBeamFiringWindow(MaltruantEntity boss) {
        if (boss.isDoubleBeaming() && boss.getDoubleBeamAnimTick() > 0) {
            int elapsed = MaltruantEntity.DOUBLE_BEAM_ANIM_DURATION - boss.getDoubleBeamAnimTick();
            return elapsed >= MaltruantEntity.DOUBLE_BEAM_START_DELAY;
        }
        return false;
    }

    /**
     * Does nothing without a current track, so lastMusicPhase is reset only when something was
     * actually playing.
     */
    public static void stopMusic() {
        if (currentBgm != null) {
            currentBgm.fadeOut();
            fadingOutBgms.add(currentBgm);
            currentBgm = null;
            lastMusicPhase = -1;
        }
    }

    /**
     * Unlike stopMusic, this stops tracks at once with m_120399_ instead of fading, and it also
     * clears all per-boss skill state.
     */
    public static void cleanup() {
        Minecraft mc = Minecraft.m_91087_();
        if (currentBgm != null) {
            mc.m_91106_().m_120399_(currentBgm);
            currentBgm = null;
        }
        for (BossBgmSound bgm : fadingOutBgms) {
            mc.m_91106_().m_120399_(bgm);
        }
        fadingOutBgms.clear();
        skillSounds.values().forEach(SkillSoundState::stopAll);
        skillSounds.clear();
        lastMusicPhase = -1;
        VanillaMusicSuppressor.deactivate();
    }
}
