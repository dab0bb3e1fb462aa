// Part of the stand-in host: a plain replacement for Minecraft's AbstractTickableSoundInstance, written from the mod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A tickable sound that stops itself by calling stop(). */
public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance implements TickableSoundInstance {
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        super(sound, source, random);
    }

    @Override
    public boolean m_7801_() {
        return stopped;
    }

    /** stop */
    protected final void m_119609_() {
        this.stopped = true;
        this.f_119578_ = false;
    }
}
