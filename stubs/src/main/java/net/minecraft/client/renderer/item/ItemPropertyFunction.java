// Part of the stand-in host: a plain replacement for Minecraft's ItemPropertyFunction, written from the mod's calls.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** A number an item model reads from a stack to pick its variant. */
@FunctionalInterface
public interface ItemPropertyFunction {
    /** call */
    float m_141951_(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity entity, int seed);
}
