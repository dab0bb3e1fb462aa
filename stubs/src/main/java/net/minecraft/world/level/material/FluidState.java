// Part of the stand-in host: a plain replacement for net.minecraft.world.level.material.FluidState, written from the mod's calls.
package net.minecraft.world.level.material;

/** The fluid present in a block position. */
public final class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public boolean m_76178_() {
        return fluid instanceof EmptyFluid;
    }

    public boolean m_192917_(Fluid other) {
        return fluid == other;
    }

    // Mojang names, called from ServerEvents.java.
    public boolean is(Fluid other) {
        return m_192917_(other);
    }
}
