/*
 * Stops the vanilla held-item layer from drawing the right-arm item for players holding either
 * chronosapien power from chrono_machina. The left arm and every non-player entity are left to
 * vanilla rendering. The check runs at the head of renderArmWithItem, so cancelling skips the
 * whole method for that arm.
 */
package chrono.mixin.client;

import chrono.compat.PalladiumIntegration;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandLayer.class)
public class ChronosapienHeldItemLayerMixin {

    @Inject(
            method = "renderArmWithItem",
            at = @At("HEAD"),
            cancellable = true
    )
    private void chrono$cancelVanillaRightHandItemForChronosapien(
            LivingEntity livingEntity,
            ItemStack itemStack,
            ItemDisplayContext displayContext,
            HumanoidArm arm,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            CallbackInfo ci
    ) {
        if (arm != HumanoidArm.RIGHT) {
            return;
        }

        // The power lookup takes a Player, so other living entities, for example a zombie holding
        // a sword, render through vanilla untouched.
        if (!(livingEntity instanceof Player player)) {
            return;
        }

        if (chrono$isChronosapien(player)) {
            ci.cancel();
        }
    }

    private static boolean chrono$isChronosapien(Player player) {
        // Either power is enough; a player with only chronosapien_upgrade is still treated as a
        // chronosapien.
        return PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien")
                || PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien_upgrade");
    }
}
