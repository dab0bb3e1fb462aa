// Part of the stand-in host: a plain replacement for net.minecraft.world.level.storage.DimensionDataStorage, written from the mod's calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A level's saved data by name, kept in memory (nothing is written to disk, so nothing is ever
 * loaded back with the loader).
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            data = factory.get();
            cache.put(name, data);
        }
        return (T) data;
    }
}
