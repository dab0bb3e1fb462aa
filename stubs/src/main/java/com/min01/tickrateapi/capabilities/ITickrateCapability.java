// Part of the stand-in host: a plain replacement for TickrateAPI's ITickrateCapability, written from the mod's calls.
package com.min01.tickrateapi.capabilities;

import com.min01.tickrateapi.util.CustomTimer;

/**
 * An entity's tick rates: the base rate set for it, and the current rate it runs at, which tick()
 * brings in line with the base, area and dimension rates.
 */
public interface ITickrateCapability {

    void setBaseTickrate(float tickrate);

    void setTickrate(float tickrate);

    float getBaseTickrate();

    float getTickrate();

    CustomTimer getBaseTimer();

    CustomTimer getTimer();

    void tick();
}
