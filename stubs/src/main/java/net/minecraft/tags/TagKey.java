// Part of the stand-in host: a plain replacement for net.minecraft.tags.TagKey, written from the mod's calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The name of a tag in one registry; membership is kept by that registry. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        // New record per call, unlike Minecraft, which interns tag keys.
        return new TagKey<>(registry, location);
    }

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return m_203882_(registry, location);
    }

    public boolean m_207645_(ResourceKey<? extends Registry<?>> other) {
        return registry.equals(other);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.m_135782_() + " / " + location + "]";
    }
}
