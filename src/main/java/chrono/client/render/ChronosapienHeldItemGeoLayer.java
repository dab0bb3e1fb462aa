/*
 * Draws the player's held item on the "heldItemRight" bone of a Palladium GeckoLib render layer,
 * only for players holding either of two chronosapien powers. getStackForBone picks the stack,
 * getTransformTypeForStack fixes the display context, and renderStackForBone places it with
 * offsets chosen from the layer's cached texture and the item kind. The current player is
 * recovered through a mixin accessor on the renderer, so nothing is drawn when the renderer lacks
 * it.
 */
package chrono.client.render;

import chrono.compat.PalladiumIntegration;
import chrono.mixin.client.access.GeckoRenderLayerModelAccessor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.compat.geckolib.renderlayer.GeckoLayerState;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

public class ChronosapienHeldItemGeoLayer extends BlockAndItemGeoLayer<GeckoLayerState> {
    public ChronosapienHeldItemGeoLayer(GeoRenderer<GeckoLayerState> renderer) {
        super(renderer);
    }

    @Override
    public void renderForBone(PoseStack poseStack, GeckoLayerState animatable, GeoBone bone,
                              RenderType renderType, MultiBufferSource bufferSource,
                              VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        // A null render type skips the parent's bone rendering altogether.
        if (renderType == null) {
            return;
        }
        super.renderForBone(poseStack, animatable, bone, renderType, bufferSource, buffer,
                partialTick, packedLight, packedOverlay);
    }

    @Override
    protected ItemStack getStackForBone(GeoBone bone, GeckoLayerState animatable) {
        Player player = this.getCurrentChronosapienPlayer();
        if (player != null && "heldItemRight".equals(bone.getName())) {
            // Without this the item would also be drawn once more by the glow layer over the same
            // bone.
            if (isGlowLayer(animatable)) {
                return ItemStack.f_41583_;
            }

            if (Minecraft.m_91087_().f_91074_ == player
                    && Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()) {
                return ItemStack.f_41583_;
            }

            return player.m_21205_();
        }

        return ItemStack.f_41583_;
    }

    @Override
    protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack,
                                                          GeckoLayerState animatable) {
        // Fixed regardless of item, matching the context renderStackForBone passes to the item
        // renderer.
        return ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
    }

    @Override
    protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack,
                                      GeckoLayerState animatable, MultiBufferSource bufferSource,
                                      float partialTick, int packedLight, int packedOverlay) {
        Player player = this.getCurrentChronosapienPlayer();
        if (player == null || stack.m_41619_()) {
            return;
        }

        poseStack.m_85836_();
        // A -90 degree rotation turns the item from the bone's orientation into the item
        // renderer's hand orientation before the offsets apply.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90F));
        applyChronosapienItemOffset(poseStack, stack, animatable);
        // The last argument, a seed, is the player's id value plus the context ordinal, so it
        // stays stable per player between frames.
        Minecraft.m_91087_().m_91291_().m_269491_(
                player,
                stack,
                ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                false,
                poseStack,
                bufferSource,
                player.m_9236_(),
                packedLight,
                OverlayTexture.f_118083_,
                player.m_19879_() + ItemDisplayContext.THIRD_PERSON_RIGHT_HAND.ordinal()
        );
        poseStack.m_85849_();
    }

    /**
     * Offsets are built from a base of x -0.04 (0 for 10k), y 0.16, z -0.12 for bows. Example:
     * plain non-upgrade sword gives x -0.14, y 0.16-0.1-0.04+0.03 = 0.05, z 0; an upgraded 10k bow
     * gives x 0.03, y 0.01, z -0.12. The item is then shrunk to 92%.
     */
    private static void applyChronosapienItemOffset(PoseStack poseStack, ItemStack stack, GeckoLayerState animatable) {
        boolean is10k = is10k(animatable);
        boolean isUpgrade = isUpgrade(animatable);
        boolean isBowOrShield = isBowLike(stack) || isShield(stack);

        float xOffset = is10k ? 0.0F : -0.04F;
        float yOffset = 0.16F;
        float zOffset = isBowLike(stack) ? -0.12F : 0.0F;

        // The 10k check only adds the extra -0.04 on y for non-upgrade textures; upgrade textures
        // drop y by 0.15 whatever the 10k flag.
        if (!isUpgrade) {
            xOffset -= 0.1F;
            yOffset -= 0.1F;
            if (!is10k) {
                yOffset -= 0.04F;
            }
        } else {
            yOffset -= 0.15F;
        }

        if (isBowOrShield) {
            xOffset += 0.03F;
        } else {
            yOffset += 0.03F;
        }

        poseStack.m_252880_(xOffset, yOffset, zOffset);

        poseStack.m_85841_(0.92F, 0.92F, 0.92F);
    }

    /**
     * Falls back to the registry path containing "shield" so items not extending ShieldItem still
     * get shield offsets; an item with no registry key is not a shield.
     */
    private static boolean isShield(ItemStack stack) {
        if (stack.m_41720_() instanceof ShieldItem) {
            return true;
        }

        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) {
            return false;
        }

        return id.m_135815_().contains("shield");
    }

    /**
     * Same fallback as isShield, matching "bow" anywhere in the registry path, so a path such as
     * "rainbow_sword" also counts as bow-like.
     */
    private static boolean isBowLike(ItemStack stack) {
        if (stack.m_41720_() instanceof BowItem || stack.m_41720_() instanceof CrossbowItem) {
            return true;
        }

        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) {
            return false;
        }

        String path = id.m_135815_();
        return path.contains("bow") || path.contains("crossbow");
    }

    @Nullable
    private Player getCurrentChronosapienPlayer() {
        // Requires the mixin accessor on the renderer; without it no player is known and nothing
        // renders.
        if (!(renderer instanceof GeckoRenderLayerModelAccessor accessor)) {
            return null;
        }

        Entity entity = accessor.chrono$getCurrentEntity();
        if (!(entity instanceof Player player)) {
            return null;
        }

        // Either the base or the upgrade power qualifies.
        if (!PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien")
                && !PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien_upgrade")) {
            return null;
        }

        return player;
    }

    private static boolean is10k(GeckoLayerState animatable) {
        // String.valueOf turns a null texture into "null", so a missing texture yields false
        // rather than an exception.
        String cachedTexture = String.valueOf(animatable.layer.cachedTexture);
        return cachedTexture.contains("chronosapien_uniform_10k") || cachedTexture.contains("chronosapien_upgrade_10k");
    }

    private static boolean isUpgrade(GeckoLayerState animatable) {
        String cachedTexture = String.valueOf(animatable.layer.cachedTexture);
        // Also matches "chronosapien_upgrade_10k", so an upgrade 10k texture counts as both
        // upgrade and 10k.
        return cachedTexture.contains("chronosapien_upgrade");
    }

    private static boolean isGlowLayer(GeckoLayerState animatable) {
        ResourceLocation tex = animatable.layer.cachedTexture;
        if (tex == null) {
            return false;
        }
        // Only the path is tested, so "_glow_" in any namespace marks a glow layer; a null texture
        // is not one.
        return tex.m_135815_().contains("_glow_");
    }
}
