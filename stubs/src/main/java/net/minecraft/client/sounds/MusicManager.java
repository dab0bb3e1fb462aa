// Part of the stand-in host: a plain replacement for Minecraft's MusicManager, written from the mod's calls.
package net.minecraft.client.sounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundSource;

/**
 * The background music. The stand-in never picks vanilla music on its own; a track started with
 * startPlaying is the current one until stopped.
 */
public class MusicManager {
    private final Minecraft minecraft;
    private SoundInstance currentMusic;

    public MusicManager(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** startPlaying: the track plays through the sound manager (where PlaySoundEvent may drop it) as a music sound. */
    public void m_120184_(Music music) {
        currentMusic = new SimpleSoundInstance(music.m_263193_().m_203334_().m_11660_(), SoundSource.MUSIC, 1.0F, 1.0F,
                SoundInstance.m_235150_(), false, 0, SoundInstance.Attenuation.NONE, 0.0D, 0.0D, 0.0D, true);
        minecraft.m_91106_().m_120367_(currentMusic);
    }

    /** stopPlaying */
    public void m_120186_() {
        if (currentMusic != null) {
            minecraft.m_91106_().m_120399_(currentMusic);
            currentMusic = null;
        }
    }
}
