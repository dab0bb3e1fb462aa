// Part of the stand-in host: a plain replacement for net.minecraft.core.MappedRegistry, written from the mod's calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * A plain mutable registry: id to value and back, numeric ids in registration order, and tag
 * membership by id. {@link #register} is how the host and Forge's DeferredRegister fill it.
 * An optional loader is asked for ids that are not registered (data-driven registries).
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byNumber = new ArrayList<>();
    private final Map<ResourceLocation, Set<ResourceLocation>> tags = new HashMap<>();
    private Function<ResourceLocation, T> loader;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Registers the value under the id; a second value for the same id is refused. */
    public synchronized Holder.Reference<T> register(ResourceLocation id, T value) {
        if (value == null) throw new NullPointerException("Null value registered for " + id);
        Holder.Reference<T> old = byId.get(id);
        // Minecraft's MappedRegistry throws on any second register under an id, refuses one value
        // under two ids, and refuses writes once frozen. This stub has no frozen state and returns
        // the old holder when the same value comes again. It also accepts a value under a second
        // id, and then byValue points to the later holder and byNumber holds the value twice.
        if (old != null && old.isBound()) {
            if (old.m_203334_() == value) return old;
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.m_135782_());
        }
        Holder.Reference<T> ref = old != null ? old : new Holder.Reference<>(this, ResourceKey.m_135785_(key, id), null);
        ref.bind(value);
        byId.put(id, ref);
        byValue.put(value, ref);
        byNumber.add(value);
        return ref;
    }

    public Holder.Reference<T> register(ResourceKey<T> k, T value) {
        return register(k.m_135782_(), value);
    }

    /** Sets what is asked for ids not yet registered (it may return null). */
    public void setLoader(Function<ResourceLocation, T> loader) {
        this.loader = loader;
    }

    /** Adds ids to a tag of this registry. */
    public void addToTag(TagKey<T> tag, Collection<ResourceLocation> ids) {
        tags.computeIfAbsent(tag.location(), k -> new LinkedHashSet<>()).addAll(ids);
    }

    public boolean isInTag(TagKey<T> tag, ResourceLocation id) {
        Set<ResourceLocation> ids = tags.get(tag.location());
        return ids != null && ids.contains(id);
    }

    public boolean isInTag(TagKey<T> tag, T value) {
        ResourceLocation id = m_7981_(value);
        return id != null && isInTag(tag, id);
    }

    private Holder.Reference<T> lookup(ResourceLocation id) {
        Holder.Reference<T> ref = byId.get(id);
        // Minecraft has no such loader and gives null for an unknown id. Here a non-null loaded
        // value is registered on its first lookup and takes the next numeric id, so m_7804_ and
        // m_6566_ see it only after that.
        if (ref == null && loader != null) {
            T loaded = loader.apply(id);
            if (loaded != null) ref = register(id, loaded);
        }
        return ref;
    }

    @Override
    public ResourceKey<? extends Registry<T>> m_123023_() {
        return key;
    }

    @Override
    public ResourceLocation m_7981_(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.m_205785_().m_135782_();
    }

    @Override
    public Optional<ResourceKey<T>> m_7854_(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::m_205785_);
    }

    @Override
    public int m_7447_(T value) {
        return byNumber.indexOf(value);
    }

    @Override
    public T m_7942_(int id) {
        return id >= 0 && id < byNumber.size() ? byNumber.get(id) : null;
    }

    @Override
    public T m_7745_(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : lookup(id);
        return ref == null ? null : ref.m_203334_();
    }

    @Override
    public T m_6246_(ResourceKey<T> k) {
        return k == null ? null : m_7745_(k.m_135782_());
    }

    @Override
    public boolean m_7804_(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> m_6566_() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) {
        return Optional.ofNullable(lookup(k.m_135782_()));
    }

    @Override
    public Holder.Reference<T> m_246971_(ResourceKey<T> k) {
        Holder.Reference<T> ref = lookup(k.m_135782_());
        if (ref == null) throw new IllegalStateException("Missing key in " + key + ": " + k);
        return ref;
    }

    /** The holder of a registered value. */
    public Holder.Reference<T> holderOf(T value) {
        return byValue.get(value);
    }

    @Override
    public Iterable<Holder<T>> m_206058_(TagKey<T> tag) {
        List<Holder<T>> out = new ArrayList<>();
        Set<ResourceLocation> ids = tags.get(tag.location());
        if (ids != null) for (ResourceLocation id : ids) {
            Holder.Reference<T> ref = byId.get(id);
            if (ref != null) out.add(ref);
        }
        return out;
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableList(byNumber).iterator();
    }

    public int size() {
        return byNumber.size();
    }

    @Override
    public String toString() {
        return "Registry[" + key.m_135782_() + "]";
    }
}
