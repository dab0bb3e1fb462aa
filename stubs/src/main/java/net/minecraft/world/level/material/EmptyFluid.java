// Part of the stand-in host: a plain replacement for net.minecraft.world.level.material.EmptyFluid, written from the mod's calls.
package net.minecraft.world.level.material;

/** No fluid. */
public class EmptyFluid extends Fluid {
}
