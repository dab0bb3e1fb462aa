// Part of the stand-in host: a plain replacement for Forge's IForgeRegistry, written from the mod's calls.
package net.minecraftforge.registries;

import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Forge's view of a game registry: values by id and ids by value. */
public interface IForgeRegistry<V> extends Iterable<V> {
    /**
     * Forge's interface also has register, getValues and more.
     */
    ResourceKey<Registry<V>> getRegistryKey();

    boolean containsKey(ResourceLocation key);

    @Nullable
    V getValue(ResourceLocation key);

    @Nullable
    ResourceLocation getKey(V value);

    Set<ResourceLocation> getKeys();
}
