/*
 * Supplies the GeckoLib render layer list for Palladium's gecko layer model, so each such renderer
 * carries one ChronosapienHeldItemGeoLayer built around itself.
 */
package chrono.mixin.client;

import chrono.client.render.ChronosapienHeldItemGeoLayer;

import java.util.List;

import net.threetag.palladium.compat.geckolib.renderlayer.GeckoLayerState;
import net.threetag.palladium.compat.geckolib.renderlayer.GeckoRenderLayerModel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

@Mixin(value = GeckoRenderLayerModel.class, remap = false)
public abstract class ChronosapienGeoHeldItemMixin implements GeoRenderer<GeckoLayerState> {
    @Unique
    private List<GeoRenderLayer<GeckoLayerState>> chrono$renderLayers;

    public List<GeoRenderLayer<GeckoLayerState>> getRenderLayers() {
        // The list is built on first request and cached per renderer instance; List.of yields an
        // immutable list, so callers cannot add further layers to it.
        if (this.chrono$renderLayers == null) {
            this.chrono$renderLayers = List.of(new ChronosapienHeldItemGeoLayer(this));
        }

        return this.chrono$renderLayers;
    }
}
