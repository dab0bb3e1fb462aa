// Part of the stand-in host: a plain replacement for net.minecraft.sounds.SoundEvent, written from the mod's calls.
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** A named sound, heard within a fixed range or within a range that grows with volume. */
public class SoundEvent {
    private final ResourceLocation location;
    private final float range;
    private final boolean fixedRange;

    private SoundEvent(ResourceLocation location, float range, boolean fixedRange) {
        this.location = location;
        this.range = range;
        this.fixedRange = fixedRange;
    }

    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location, 16.0F, false);
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return m_262824_(location);
    }

    public static SoundEvent m_262856_(ResourceLocation location, float range) {
        return new SoundEvent(location, range, true);
    }

    public ResourceLocation m_11660_() {
        return location;
    }

    public ResourceLocation getLocation() {
        return m_11660_();
    }

    /** How far the sound carries at this volume. */
    public float m_215668_(float volume) {
        return fixedRange ? range : (volume > 1.0F ? 16.0F * volume : 16.0F);
    }

    public Optional<Float> fixedRange() {
        return fixedRange ? Optional.of(range) : Optional.empty();
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
