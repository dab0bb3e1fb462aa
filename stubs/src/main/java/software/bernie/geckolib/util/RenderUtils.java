// Part of the stand-in host: a plain replacement for GeckoLib 4's RenderUtils, written from the mod's calls.
package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.Util;

import org.joml.Quaternionf;

import software.bernie.geckolib.cache.object.GeoBone;

/** Pose-stack steps for bones; model units are pixels, 16 to a block. */
public final class RenderUtils {
    private RenderUtils() {
    }

    /** The render clock in ticks: real time since start, 20 ticks a second. */
    public static double getCurrentTick() {
        return Util.m_137550_() / 50d;
    }

    /** Moves to the bone's animated position and turns to its rotation, about its pivot. */
    public static void translateAndRotateMatrixForBone(PoseStack poseStack, GeoBone bone) {
        poseStack.m_252880_(-bone.getPosX() / 16f, bone.getPosY() / 16f, bone.getPosZ() / 16f);
        poseStack.m_252880_(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
        rotateMatrixAroundBone(poseStack, bone);
    }

    /** Full bone transform: position, rotation and scale about the pivot. */
    public static void prepMatrixForBone(PoseStack poseStack, GeoBone bone) {
        translateAndRotateMatrixForBone(poseStack, bone);
        poseStack.m_85841_(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        poseStack.m_252880_(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f);
    }

    public static void rotateMatrixAroundBone(PoseStack poseStack, GeoBone bone) {
        if (bone.getRotZ() != 0 || bone.getRotY() != 0 || bone.getRotX() != 0) {
            poseStack.m_252781_(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
        }
    }
}
