// Part of the stand-in host: a plain replacement for Minecraft's Music, written from the mod's calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

/**
 * A background music choice. Only the track is kept: the stand-in's music manager never schedules
 * songs, so the delays and the replace flag have nothing to act on.
 */
public class Music {
    private final Holder<SoundEvent> event;

    public Music(Holder<SoundEvent> event, int minDelay, int maxDelay, boolean replaceCurrentMusic) {
        this.event = event;
    }

    /** getEvent */
    public Holder<SoundEvent> m_263193_() {
        return event;
    }
}
