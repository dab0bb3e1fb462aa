// Part of the stand-in host: a plain replacement for net.minecraft.resources.ResourceKey, written from the mod's calls.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;

/** The id of a value inside one registry. Keys are interned, so equal keys are the same object. */
public class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> INTERNED = new ConcurrentHashMap<>();

    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(ResourceLocation registryName, ResourceLocation location) {
        return (ResourceKey<T>) INTERNED.computeIfAbsent(registryName + " / " + location, k -> new ResourceKey<>(registryName, location));
    }

    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return intern(registry.location, location);
    }

    public static <T> ResourceKey<Registry<T>> m_135788_(ResourceLocation registryName) {
        return intern(new ResourceLocation("root"), registryName);
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return m_135785_(registry, location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation registryName) {
        return m_135788_(registryName);
    }

    public ResourceLocation m_135782_() {
        return location;
    }

    public ResourceLocation location() {
        return m_135782_();
    }

    public ResourceLocation m_211136_() {
        return registryName;
    }

    public ResourceLocation registry() {
        return m_211136_();
    }

    public boolean m_135783_(ResourceKey<? extends Registry<?>> registry) {
        return registryName.equals(registry.m_135782_());
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + location + "]";
    }
}
