// Part of the stand-in host: a plain replacement for Forge's LazyOptional, written from the mod's calls.
package net.minecraftforge.common.util;

import javax.annotation.Nullable;

/** A value produced on first use, or none. */
public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    @Nullable
    private final NonNullSupplier<T> supplier;
    private T resolved;

    private LazyOptional(@Nullable NonNullSupplier<T> instanceSupplier) {
        this.supplier = instanceSupplier;
    }

    public static <T> LazyOptional<T> of(@Nullable NonNullSupplier<T> instanceSupplier) {
        return instanceSupplier == null ? empty() : new LazyOptional<>(instanceSupplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    @Nullable
    private T getValue() {
        if (supplier == null) {
            return null;
        }
        // Unlike Forge, which resolves under a lock, this stub does not, so concurrent first calls
        // may each run the supplier.
        if (resolved == null) {
            resolved = supplier.get();
            if (resolved == null) {
                throw new IllegalStateException("Supplier should not return null value");
            }
        }
        return resolved;
    }

    /**
     * Forge's also turns false after invalidate; this stub has no invalidation.
     */
    public boolean isPresent() {
        return supplier != null;
    }

    public T orElse(T other) {
        T val = getValue();
        return val != null ? val : other;
    }
}
