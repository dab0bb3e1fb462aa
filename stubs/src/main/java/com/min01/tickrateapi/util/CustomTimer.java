// Part of the stand-in host: a plain replacement for TickrateAPI's CustomTimer, written from the mod's calls.
package com.min01.tickrateapi.util;

/**
 * A tick clock running at its own rate: given the wall-clock time it says how many whole ticks
 * have passed and the partial tick since the last one.
 */
public class CustomTimer {
    public float tickrate;
    public float partialTick;
    public float tickDelta;
    private long lastMs;
    private final float msPerTick;

    public CustomTimer(float tickrate, long millis) {
        this.tickrate = tickrate;
        this.lastMs = millis;
        // A rate of 0 (frozen) never completes a tick.
        this.msPerTick = tickrate > 0 ? 1000.0F / tickrate : Float.POSITIVE_INFINITY;
    }

    /** Advances to the given time; answers the number of whole ticks that passed. */
    public int advanceTime(long millis) {
        this.tickDelta = (millis - this.lastMs) / this.msPerTick;
        this.lastMs = millis;
        this.partialTick += this.tickDelta;
        int ticks = (int) this.partialTick;
        this.partialTick -= ticks;
        return ticks;
    }
}
