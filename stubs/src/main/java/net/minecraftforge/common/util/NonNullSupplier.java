// Part of the stand-in host: a plain replacement for Forge's NonNullSupplier, written from the mod's calls.
package net.minecraftforge.common.util;

/** A supplier that never returns null. */
@FunctionalInterface
public interface NonNullSupplier<T> {
    T get();
}
