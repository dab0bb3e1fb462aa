// Part of the stand-in host: a plain replacement for Minecraft's RecordItem (Forge's supplier form), written from the mod's calls.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;

/** A music disc: comparator signal, the track (looked up lazily) and its length in ticks. */
public class RecordItem extends Item {
    private final int analogOutput;
    private final Supplier<SoundEvent> soundSupplier;
    private final int lengthInTicks;

    public RecordItem(int comparatorValue, Supplier<SoundEvent> soundSupplier, Item.Properties properties, int lengthInTicks) {
        super(properties);
        this.analogOutput = comparatorValue;
        this.soundSupplier = soundSupplier;
        this.lengthInTicks = lengthInTicks;
    }

    public int m_43049_() {
        return analogOutput;
    }

    public SoundEvent m_43051_() {
        return soundSupplier.get();
    }

    public int m_43036_() {
        return lengthInTicks;
    }
}
