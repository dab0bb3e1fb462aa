/*
 * Exposes the private currentEntity field of Palladium's GeckoRenderLayerModel through a generated
 * getter; remapping is off because the target is a mod class.
 */
package chrono.mixin.client.access;

import net.minecraft.world.entity.Entity;
import net.threetag.palladium.compat.geckolib.renderlayer.GeckoRenderLayerModel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = GeckoRenderLayerModel.class, remap = false)
public interface GeckoRenderLayerModelAccessor {

    @Accessor("currentEntity")
    Entity chrono$getCurrentEntity();
}
