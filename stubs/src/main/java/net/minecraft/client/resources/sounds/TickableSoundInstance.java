// Part of the stand-in host: a plain replacement for Minecraft's TickableSoundInstance, written from the mod's calls.
package net.minecraft.client.resources.sounds;

/** A sound updated every client tick until it says it has stopped. */
public interface TickableSoundInstance extends SoundInstance {
    /** isStopped */
    boolean m_7801_();

    /** tick */
    void m_7788_();
}
