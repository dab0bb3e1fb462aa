// Part of the stand-in host: a plain replacement for net.minecraft.world.level.material.Fluid, written from the mod's calls.
package net.minecraft.world.level.material;

/** A kind of fluid; the stand-in keeps one (source) state per fluid. */
public abstract class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public FluidState m_76145_() {
        return defaultState;
    }
}
