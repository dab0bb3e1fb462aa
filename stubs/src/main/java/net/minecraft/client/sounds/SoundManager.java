// Part of the stand-in host: a plain replacement for Minecraft's SoundManager, written from the mod's calls.
package net.minecraft.client.sounds;

import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

import org.jetbrains.annotations.Nullable;

/** The client's sound front end; the engine behind it keeps what is playing. */
public class SoundManager {
    private final SoundEngine soundEngine = new SoundEngine();

    /** play */
    public void m_120367_(SoundInstance sound) {
        soundEngine.m_120312_(sound);
    }

    /** isActive */
    public boolean m_120403_(SoundInstance sound) {
        return soundEngine.m_120305_(sound);
    }

    /** stop(SoundInstance) */
    public void m_120399_(SoundInstance sound) {
        soundEngine.m_120274_(sound);
    }

    /** stop(ResourceLocation, SoundSource): null matches any location or source */
    public void m_120386_(@Nullable ResourceLocation location, @Nullable SoundSource source) {
        soundEngine.m_120299_(location, source);
    }

    /** tick */
    public void m_120389_(boolean paused) {
        soundEngine.m_120302_(paused);
    }

    /** The sounds playing now, oldest first. */
    public Set<SoundInstance> playing() {
        // Minecraft's SoundManager has no such method.
        return soundEngine.playing();
    }
}
