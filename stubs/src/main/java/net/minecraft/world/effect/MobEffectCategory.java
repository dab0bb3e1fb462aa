// Part of the stand-in host: a plain replacement for net.minecraft.world.effect.MobEffectCategory, written from the mod's calls.
package net.minecraft.world.effect;

/** Whether an effect helps or harms. */
public enum MobEffectCategory {
    /**
     * Vanilla constants also carry tooltip formatting.
     */
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
