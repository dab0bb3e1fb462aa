// Part of the stand-in host: a plain replacement for Forge's PlaySoundEvent, written from the mod's calls.
package net.minecraftforge.client.event.sound;

import javax.annotation.Nullable;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraftforge.eventbus.api.Event;

/** Posted before the sound engine plays a sound; a listener may replace it or set null to drop it. */
public class PlaySoundEvent extends Event {
    @Nullable
    private SoundInstance sound;

    /**
     * Drops the engine, which Forge's event keeps.
     */
    public PlaySoundEvent(SoundEngine manager, SoundInstance sound) {
        this.sound = sound;
    }

    @Nullable
    public SoundInstance getSound() {
        return sound;
    }

    public void setSound(@Nullable SoundInstance newSound) {
        this.sound = newSound;
    }
}
