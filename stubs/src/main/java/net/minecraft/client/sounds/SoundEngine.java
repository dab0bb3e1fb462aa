// Part of the stand-in host: a plain replacement for Minecraft's SoundEngine, written from the mod's calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps which sounds are playing; no audio is made. A looping sound plays until stopped. With no
 * audio data there is no length to wait for, so a sound that does not loop finishes at the first
 * sound tick after it started (tickable ones are ticked once first).
 */
public class SoundEngine {
    private final Set<SoundInstance> playing = new LinkedHashSet<>();

    /** play: Forge's PlaySoundEvent may replace or cancel (null) the sound first. */
    public void m_120312_(SoundInstance sound) {
        if (!sound.m_7767_()) {
            return;
        }
        PlaySoundEvent event = new PlaySoundEvent(this, sound);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance toPlay = event.getSound();
        if (toPlay == null || !toPlay.m_7767_()) {
            return;
        }
        // Minecraft also skips a sound whose volume works out to zero unless it can start silent;
        // volume is not checked here.
        playing.add(toPlay);
    }

    /** isActive */
    public boolean m_120305_(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** stop(SoundInstance) */
    public void m_120274_(SoundInstance sound) {
        playing.remove(sound);
    }

    /** stop(ResourceLocation, SoundSource): stops the playing sounds matching both; null matches any. */
    public void m_120299_(@Nullable ResourceLocation location, @Nullable SoundSource source) {
        for (SoundInstance sound : new ArrayList<>(playing)) {
            if ((location == null || location.equals(sound.m_7904_())) && (source == null || source == sound.m_8070_())) {
                m_120274_(sound);
            }
        }
    }

    /** tick: ticks the tickable sounds and ends the finished ones. Nothing moves while paused. */
    public void m_120302_(boolean paused) {
        if (paused) {
            return;
        }
        List<SoundInstance> current = new ArrayList<>(playing);
        for (SoundInstance sound : current) {
            if (!playing.contains(sound)) {
                // Stopped by a sound ticked before it.
                continue;
            }
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.m_7767_()) {
                    m_120274_(sound);
                    continue;
                }
                tickable.m_7788_();
                if (tickable.m_7801_()) {
                    m_120274_(sound);
                    continue;
                }
            }
            if (!sound.m_7775_()) {
                m_120274_(sound);
            }
        }
    }

    /** The sounds playing now, oldest first. */
    public Set<SoundInstance> playing() {
        // Minecraft's SoundEngine has no such method.
        return Collections.unmodifiableSet(playing);
    }
}
