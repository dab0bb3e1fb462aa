// Part of the stand-in host: a plain replacement for Minecraft's AbstractSoundInstance, written from the mod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound instance whose settings are plain fields that subclasses change. */
public abstract class AbstractSoundInstance implements SoundInstance {
    /**
     * Returns the field as set, whereas Minecraft's class multiplies it by a volume sampled from
     * the resolved sound definition; this stub keeps no such definition.
     */
    protected final SoundSource source;
    protected final ResourceLocation location;
    protected final RandomSource random;
    /** volume */
    protected float f_119573_ = 1.0F;
    /** pitch */
    protected float f_119574_ = 1.0F;
    /** x */
    protected double f_119575_;
    /** y */
    protected double f_119576_;
    /** z */
    protected double f_119577_;
    /** looping */
    protected boolean f_119578_;
    /** delay */
    protected int f_119579_;
    /** attenuation */
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    /** relative */
    protected boolean f_119582_;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this(sound.m_11660_(), source, random);
    }

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.location = location;
        this.source = source;
        this.random = random;
    }

    @Override
    public ResourceLocation m_7904_() {
        return location;
    }

    @Override
    public SoundSource m_8070_() {
        return source;
    }

    @Override
    public boolean m_7775_() {
        return f_119578_;
    }

    @Override
    public boolean m_7796_() {
        return f_119582_;
    }

    @Override
    public int m_7766_() {
        return f_119579_;
    }

    @Override
    public float m_7769_() {
        return f_119573_;
    }

    /**
     * Likewise the bare pitch field, not scaled by a pitch sampled from the sound.
     */
    @Override
    public float m_7783_() {
        return f_119574_;
    }

    @Override
    public double m_7772_() {
        return f_119575_;
    }

    @Override
    public double m_7780_() {
        return f_119576_;
    }

    @Override
    public double m_7778_() {
        return f_119577_;
    }

    @Override
    public SoundInstance.Attenuation m_7438_() {
        return f_119580_;
    }

    @Override
    public String toString() {
        return "SoundInstance[" + location + "]";
    }
}
