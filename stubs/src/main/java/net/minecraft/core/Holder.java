// Part of the stand-in host: a plain replacement for net.minecraft.core.Holder, written from the mod's calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A value, possibly bound to a key in a registry. Forge lets a holder be used as a Supplier. */
public interface Holder<T> extends Supplier<T> {
    T m_203334_();

    default T value() {
        return m_203334_();
    }

    @Override
    default T get() {
        return m_203334_();
    }

    Optional<ResourceKey<T>> m_203543_();

    default boolean m_203373_(ResourceLocation id) {
        return m_203543_().map(k -> k.m_135782_().equals(id)).orElse(false);
    }

    default boolean m_203565_(ResourceKey<T> key) {
        return m_203543_().map(k -> k == key).orElse(false);
    }

    default boolean m_203656_(TagKey<T> tag) {
        return false;
    }

    default boolean is(ResourceKey<T> key) {
        return m_203565_(key);
    }

    static <T> Holder<T> m_205709_(T value) {
        return new Direct<>(value);
    }

    /** A holder of a value with no registry key. */
    record Direct<T>(T value) implements Holder<T> {
        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.empty();
        }
    }

    /** A holder for a registered value; it answers tag questions through its registry. */
    class Reference<T> implements Holder<T> {
        private final MappedRegistry<T> owner;
        private final ResourceKey<T> key;
        private T value;

        public Reference(MappedRegistry<T> owner, ResourceKey<T> key, T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> m_205785_() {
            return key;
        }

        public ResourceKey<T> key() {
            return m_205785_();
        }

        @Override
        public T m_203334_() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry " + owner);
            return value;
        }

        void bind(T v) {
            this.value = v;
        }

        public boolean isBound() {
            return value != null;
        }

        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.of(key);
        }

        @Override
        public boolean m_203656_(TagKey<T> tag) {
            return owner.isInTag(tag, key.m_135782_());
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
