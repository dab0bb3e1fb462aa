// Part of the stand-in host: a plain replacement for Forge's ForgeRegistry, written from the mod's calls.
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A Forge registry over one of the game's registries (BuiltInRegistries): it keeps no storage of
 * its own, so values registered either way are seen both ways.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final MappedRegistry<V> delegate;

    public ForgeRegistry(MappedRegistry<V> delegate) {
        this.delegate = delegate;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ResourceKey<Registry<V>> getRegistryKey() {
        return (ResourceKey<Registry<V>>) delegate.m_123023_();
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return delegate.m_7804_(key);
    }

    @Override
    @Nullable
    public V getValue(ResourceLocation key) {
        return delegate.m_7745_(key);
    }

    @Override
    @Nullable
    public ResourceLocation getKey(V value) {
        return delegate.m_7981_(value);
    }

    /**
     * The set is a copy, so later registrations do not appear in it, unlike Forge's live read-only
     * view.
     */
    @Override
    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(delegate.m_6566_()));
    }

    @Override
    public Iterator<V> iterator() {
        return delegate.iterator();
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + delegate.m_123023_().m_135782_() + "]";
    }
}
