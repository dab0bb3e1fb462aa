// Part of the stand-in host: a plain replacement for Minecraft's ArmedModel, written from the mod's calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.HumanoidArm;

/** A model with arms that can move a pose to the hand holding an item. */
public interface ArmedModel {
    /** translateToHand */
    void m_6002_(HumanoidArm arm, PoseStack poseStack);
}
