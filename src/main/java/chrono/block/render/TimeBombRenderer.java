package chrono.block.render;

import chrono.block.TimeBombEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/**
 * GeckoLib renderer of the time bomb block entity, with its glow and wave-sphere layer.
 */
public class TimeBombRenderer extends GeoBlockRenderer<TimeBombEntity> {

    public TimeBombRenderer(BlockEntityRendererProvider.Context context) {
        super(new TimeBombModel());
        // Render layers draw after the base model, so the glow sits over it.
        this.addRenderLayer(new TimeBombGlowLayer(this));
    }
}
