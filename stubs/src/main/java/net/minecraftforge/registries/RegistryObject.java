// Part of the stand-in host: a plain replacement for Forge's RegistryObject, written from the mod's calls.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A reference to a registry entry by id, filled in when the registry's registration has run;
 * get() before that fails as in Forge.
 */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<? extends Registry<? super T>> registryKey;
    @Nullable
    private T value;

    private RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<? super T>> registryKey) {
        this.name = name;
        this.registryKey = registryKey;
    }

    /**
     * The mod id is ignored. The object fills in only through an explicit updateReference, not on
     * its own as in Forge.
     */
    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, ResourceKey<? extends Registry<T>> registryKey, String modid) {
        return new RegistryObject<>(name, registryKey);
    }

    @Override
    public T get() {
        T ret = value;
        Objects.requireNonNull(ret, () -> "Registry Object not present: " + name);
        return ret;
    }

    /** Looks the id up in the registry again when the event is for this object's registry. */
    @SuppressWarnings("unchecked")
    public void updateReference(RegisterEvent event) {
        if (event.getRegistryKey().equals(registryKey)) {
            Registry<? super T> registry = BuiltInRegistries.registry((ResourceKey<Registry<Object>>) (ResourceKey<?>) registryKey);
            value = (T) registry.m_7745_(name);
        }
    }

    public ResourceLocation getId() {
        return name;
    }

    public boolean isPresent() {
        return value != null;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof RegistryObject<?> other && other.name.equals(name) && other.registryKey.equals(registryKey));
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, registryKey);
    }

    @Override
    public String toString() {
        return "RegistryObject[" + name + "]";
    }
}
