// Part of the stand-in host: a plain replacement for Minecraft's ItemRenderer, written from the mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Draws items; nothing is drawn in the stand-in, the call is only accepted. */
public class ItemRenderer {
    /** renderStatic for an item held by an entity */
    public void m_269491_(@Nullable LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext,
            boolean leftHand, PoseStack poseStack, MultiBufferSource buffer, @Nullable Level level,
            int packedLight, int packedOverlay, int seed) {
        // No drawing in the stand-in.
    }
}
