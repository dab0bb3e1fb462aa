// Part of the stand-in host: a plain replacement for net.minecraft.world.level.material.FlowingFluid, written from the mod's calls.
package net.minecraft.world.level.material;

/** A fluid that could flow (no flowing is simulated). */
public abstract class FlowingFluid extends Fluid {
}
