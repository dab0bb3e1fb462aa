package chrono.entity.render;

import chrono.entity.KiraraHoshiEntity;
import chrono.entity.model.KiraraHoshiModel;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib renderer of Kirara Hoshi, with the glow layer that lights up while she attacks.
 */
public class KiraraHoshiRenderer extends GeoEntityRenderer<KiraraHoshiEntity> {

    public KiraraHoshiRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new KiraraHoshiModel());
        // Added once per renderer, so every Kirara Hoshi shares this glow layer instance.
        this.addRenderLayer(new KiraraHoshiGlowLayer(this));
    }
}
