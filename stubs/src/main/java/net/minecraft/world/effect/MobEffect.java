// Part of the stand-in host: a plain replacement for net.minecraft.world.effect.MobEffect, written from the mod's calls.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** A kind of status effect. The stand-in effects change nothing by themselves; their instances count down. */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory m_19483_() {
        return category;
    }

    public int m_19484_() {
        return color;
    }

    public boolean m_19486_() {
        return category == MobEffectCategory.BENEFICIAL;
    }

    /** Called on ticks where isDurationEffectTick says so. */
    public void m_6742_(LivingEntity entity, int amplifier) {
    }

    /**
     * Always false in this stub, so ticks never apply an effect; vanilla pulses effects such as
     * poison.
     */
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }

    public String m_19481_() {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.m_7981_(this);
        return id == null ? "effect.unregistered" : "effect." + id.m_135827_() + "." + id.m_135815_();
    }

    public Component m_19482_() {
        return Component.m_237115_(m_19481_());
    }
}
