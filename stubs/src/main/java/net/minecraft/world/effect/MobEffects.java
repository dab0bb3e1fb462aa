// Part of the stand-in host: a plain replacement for net.minecraft.world.effect.MobEffects, written from the mod's calls.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla effects the mod names, registered under their vanilla ids. */
public final class MobEffects {
    /**
     * Stub effects carry no attribute modifiers; vanilla slowness lowers speed and weakness lowers
     * attack damage.
     */
    public static final MobEffect MOVEMENT_SLOWDOWN = register("slowness", MobEffectCategory.HARMFUL, 0x5A6C81);
    public static final MobEffect DIG_SLOWDOWN = register("mining_fatigue", MobEffectCategory.HARMFUL, 0x4A4217);
    public static final MobEffect DAMAGE_RESISTANCE = register("resistance", MobEffectCategory.BENEFICIAL, 0x9146F0);
    public static final MobEffect WEAKNESS = register("weakness", MobEffectCategory.HARMFUL, 0x484D48);
    public static final MobEffect GLOWING = register("glowing", MobEffectCategory.NEUTRAL, 0x94A061);

    // The SRG names the mod uses.
    public static final MobEffect f_19597_ = MOVEMENT_SLOWDOWN;
    public static final MobEffect f_19599_ = DIG_SLOWDOWN;
    public static final MobEffect f_19606_ = DAMAGE_RESISTANCE;
    public static final MobEffect f_19613_ = WEAKNESS;
    public static final MobEffect f_19619_ = GLOWING;

    private MobEffects() {
    }

    private static MobEffect register(String name, MobEffectCategory category, int color) {
        MobEffect effect = new MobEffect(category, color);
        BuiltInRegistries.MOB_EFFECT.register(new ResourceLocation(name), effect);
        return effect;
    }
}
