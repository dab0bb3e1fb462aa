// Part of the stand-in host: a plain replacement for Minecraft's Timer, written from the mod's calls.
package net.minecraft.client;

/** The frame timer: how far the current frame is between two game ticks. */
public class Timer {
    /** partialTick: 0 at a tick, approaching 1 just before the next. */
    public float f_92518_;
    /** tickDelta: the ticks that passed during the last frame. */
    public float f_92519_;
    private long lastMs;
    private final float msPerTick;

    public Timer(float ticksPerSecond, long currentMs) {
        this.msPerTick = 1000.0F / ticksPerSecond;
        this.lastMs = currentMs;
    }

    /** advanceTime: moves the timer to the given time and returns how many whole ticks are due. */
    public int m_92525_(long currentMs) {
        this.f_92519_ = (float) (currentMs - lastMs) / msPerTick;
        this.lastMs = currentMs;
        this.f_92518_ += f_92519_;
        int ticks = (int) f_92518_;
        this.f_92518_ -= ticks;
        return ticks;
    }
}
