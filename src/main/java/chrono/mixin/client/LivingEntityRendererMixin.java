/*
 * Swaps the render type chosen by LivingEntityRenderer for a gray frozen one when the frozen
 * render helper asks for it. The handler runs at RETURN, so vanilla has already picked its type.
 * The swap only happens if that result is non-null, the gray shader is ready and the body is drawn
 * visibly or translucently.
 */
package chrono.mixin.client;

import chrono.entity.render.FrozenRenderHelper;
import chrono.entity.render.FrozenRenderTypes;
import chrono.mixin.client.access.EntityRendererInvoker;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin<T extends LivingEntity, M extends EntityModel<T>> {

    @Inject(
            method = "getRenderType",
            at = @At("RETURN"),
            cancellable = true
    )
    private void chrono$useFrozenGrayRenderType(
            T entity,
            boolean bodyVisible,
            boolean translucent,
            boolean glowing,
            CallbackInfoReturnable<RenderType> cir
    ) {
        if (!FrozenRenderHelper.shouldUseFrozenMainTintRenderType(entity)) {
            return;
        }

        // If the shader is not ready, the vanilla type is kept, so the gray type is never handed
        // out before that point.
        if (!FrozenRenderTypes.isFrozenEntityGrayShaderReady()) {
            return;
        }

        RenderType original = cir.getReturnValue();
        if (original == null) {
            return;
        }

        // Example: bodyVisible false with translucent false keeps whatever vanilla returned, while
        // bodyVisible false with translucent true still turns gray.
        if (!bodyVisible && !translucent) {
            return;
        }

        // The texture comes through the invoker accessor on this renderer, and translucent is
        // passed on so the gray type follows that same choice.
        ResourceLocation texture = ((EntityRendererInvoker) this).chrono$invokeGetTextureLocation(entity);
        RenderType grayRenderType = FrozenRenderTypes.frozenLivingEntity(texture, translucent);

        cir.setReturnValue(grayRenderType);
    }
}
