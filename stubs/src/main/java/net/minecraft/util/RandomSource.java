// Part of the stand-in host: a plain replacement for net.minecraft.util.RandomSource, written from the mod's calls.
package net.minecraft.util;

import java.util.Random;

/** A random number source, backed here by java.util.Random. */
public interface RandomSource {
    static RandomSource m_216327_() {
        return new JavaRandomSource(new Random());
    }

    static RandomSource create() {
        return m_216327_();
    }

    static RandomSource m_216335_(long seed) {
        return new JavaRandomSource(new Random(seed));
    }

    static RandomSource create(long seed) {
        return m_216335_(seed);
    }

    static RandomSource m_216343_() {
        return m_216327_();
    }

    RandomSource m_213769_();

    void m_188584_(long seed);

    int m_188502_();

    int m_188503_(int bound);

    long m_188505_();

    boolean m_188499_();

    float m_188501_();

    double m_188500_();

    double m_188583_();

    default int m_216332_(int lo, int hi) {
        return m_188503_(hi - lo + 1) + lo;
    }

    default int m_216339_(int lo, int hiExclusive) {
        return m_188503_(hiExclusive - lo) + lo;
    }

    default double m_216328_(double mean, double spread) {
        return mean + spread * (m_188500_() - m_188500_());
    }

    default void m_190110_(int n) {
        for (int i = 0; i < n; i++) m_188502_();
    }

    // Mojang names.
    default int nextInt(int bound) {
        return m_188503_(bound);
    }

    default double nextDouble() {
        return m_188500_();
    }

    default float nextFloat() {
        return m_188501_();
    }

    default boolean nextBoolean() {
        return m_188499_();
    }

    /** The java.util.Random backed implementation. */
    final class JavaRandomSource implements RandomSource {
        private final Random random;

        public JavaRandomSource(Random random) {
            this.random = random;
        }

        @Override
        public RandomSource m_213769_() {
            return new JavaRandomSource(new Random(random.nextLong()));
        }

        @Override
        public void m_188584_(long seed) {
            random.setSeed(seed);
        }

        @Override
        public int m_188502_() {
            return random.nextInt();
        }

        @Override
        public int m_188503_(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public long m_188505_() {
            return random.nextLong();
        }

        @Override
        public boolean m_188499_() {
            return random.nextBoolean();
        }

        @Override
        public float m_188501_() {
            return random.nextFloat();
        }

        @Override
        public double m_188500_() {
            return random.nextDouble();
        }

        @Override
        public double m_188583_() {
            return random.nextGaussian();
        }
    }
}
