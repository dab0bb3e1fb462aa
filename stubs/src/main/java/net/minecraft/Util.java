// Part of the stand-in host: a plain replacement for net.minecraft.Util, written from the mod's calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Odd helpers: clocks and memoising. */
public final class Util {
    private Util() {
    }

    /** Milliseconds from a monotonic clock. */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }

    public static long m_137569_() {
        return System.nanoTime();
    }

    public static long m_137574_() {
        return System.currentTimeMillis();
    }

    /** The function with each result kept per argument. */
    public static <T, R> Function<T, R> m_143827_(Function<T, R> f) {
        Map<T, R> cache = new ConcurrentHashMap<>();
        return t -> cache.computeIfAbsent(t, f);
    }

    public static <T, U, R> BiFunction<T, U, R> m_143821_(BiFunction<T, U, R> f) {
        Map<java.util.List<Object>, R> cache = new ConcurrentHashMap<>();
        return (t, u) -> cache.computeIfAbsent(java.util.Arrays.asList(t, u), k -> f.apply(t, u));
    }
}
