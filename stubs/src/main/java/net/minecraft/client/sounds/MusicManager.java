// Part of the stand-in host: a plain replacement for Minecraft's MusicManager, written from the mod's calls.
package net.minecraft.client.sounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;

/**
 * The background music. The stand-in never starts vanilla music on its own, so there is only the
 * current track (if any) to stop.
 */
public class MusicManager {
    private final Minecraft minecraft;
    private SoundInstance currentMusic;

    public MusicManager(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** stopPlaying */
    public void m_120186_() {
        if (currentMusic != null) {
            minecraft.m_91106_().m_120399_(currentMusic);
            currentMusic = null;
        }
    }
}
