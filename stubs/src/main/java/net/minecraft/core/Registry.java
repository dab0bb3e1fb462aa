// Part of the stand-in host: a plain replacement for net.minecraft.core.Registry, written from the mod's calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Values by id, both ways. MappedRegistry is the one implementation. */
public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> m_123023_();

    ResourceLocation m_7981_(T value);

    Optional<ResourceKey<T>> m_7854_(T value);

    int m_7447_(T value);

    T m_7942_(int id);

    T m_7745_(ResourceLocation id);

    T m_6246_(ResourceKey<T> key);

    boolean m_7804_(ResourceLocation id);

    Set<ResourceLocation> m_6566_();

    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);

    Holder.Reference<T> m_246971_(ResourceKey<T> key);

    Iterable<Holder<T>> m_206058_(TagKey<T> tag);

    default T m_123013_(ResourceKey<T> key) {
        T v = m_6246_(key);
        if (v == null) throw new IllegalStateException("Missing key in " + m_123023_() + ": " + key);
        return v;
    }

    default Optional<T> m_6612_(ResourceLocation id) {
        return Optional.ofNullable(m_7745_(id));
    }

    // Mojang names.
    default ResourceLocation getKey(T value) {
        return m_7981_(value);
    }

    default T get(ResourceLocation id) {
        return m_7745_(id);
    }

    default boolean containsKey(ResourceLocation id) {
        return m_7804_(id);
    }

    default Set<ResourceLocation> keySet() {
        return m_6566_();
    }

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return m_246971_(key);
    }

    /** Registers the value under the id in the registry. */
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }
}
