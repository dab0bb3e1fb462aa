/*
 * Lets code outside the renderer class hierarchy ask a renderer which texture it would use for a
 * given entity.
 */
package chrono.mixin.client.access;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Calls the protected getTextureLocation of any entity renderer.
 */
@Mixin(EntityRenderer.class)
public interface EntityRendererInvoker {

    /**
     * Mixin generates the body of this method. Callers cast the renderer to this interface and
     * call it.
     */
    @Invoker("getTextureLocation")
    ResourceLocation chrono$invokeGetTextureLocation(Entity entity);
}
