// Part of the stand-in host: a plain replacement for net.minecraft.core.HolderLookup, written from the mod's calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** Looks up holders in one registry. */
public interface HolderLookup<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    /** Lookups for all registries (data generators receive one). */
    interface Provider {
        <T> Optional<HolderLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);

        /** A provider over the shared registries of BuiltInRegistries. */
        static Provider builtIn() {
            return new Provider() {
                @Override
                public <T> Optional<HolderLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                    return BuiltInRegistries.ACCESS.<T>m_6632_(key).map(r -> k -> r.m_203636_(k));
                }
            };
        }
    }
}
