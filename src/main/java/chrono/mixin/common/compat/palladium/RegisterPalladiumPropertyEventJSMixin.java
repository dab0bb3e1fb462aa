/*
 * Stops KubeJS property registration for palladium:custom_projectile entities whose level is
 * client-side by cancelling registerProperty at its head; server-side registration and every other
 * entity type proceed unchanged.
 */
package chrono.mixin.common.compat.palladium;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels KubeJS property registration for custom-projectile entities on the client.
 */
@Pseudo
@Mixin(targets = "net.threetag.palladium.compat.kubejs.RegisterPalladiumPropertyEventJS", remap = false)
public abstract class RegisterPalladiumPropertyEventJSMixin {

    @Shadow
    private Entity entity;

    @Inject(method = "registerProperty", at = @At("HEAD"), cancellable = true)
    private void chrono$skipBulkClientProjectileProperties(
            final String key,
            final String type,
            final Object defaultValue,
            final CallbackInfo ci
    ) {
        // The entity type's registry id is compared against a ResourceLocation built on each call,
        // and both conditions must hold before the whole method body is skipped.
        if (this.entity.m_9236_().m_5776_()
                && ResourceLocation.fromNamespaceAndPath("palladium", "custom_projectile")
                .equals(EntityType.m_20613_(this.entity.m_6095_()))) {
            ci.cancel();
        }
    }
}
