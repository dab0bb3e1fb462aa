// Part of the stand-in host: a plain replacement for net.minecraft.world.level.material.Fluids, written from the mod's calls.
package net.minecraft.world.level.material;

/** The vanilla fluids. */
public class Fluids {
    public static final Fluid f_76191_ = new EmptyFluid();
    public static final FlowingFluid f_76193_ = new FlowingFluid() {
    };
    public static final FlowingFluid f_76195_ = new FlowingFluid() {
    };

    // Mojang names, called from ServerEvents.java.
    public static final Fluid EMPTY = f_76191_;
    public static final FlowingFluid WATER = f_76193_;
}
