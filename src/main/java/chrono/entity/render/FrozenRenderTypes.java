/*
 * Builds and holds the render types used to draw frozen living entities with a gray shader. The
 * shader arrives at runtime through setFrozenEntityGrayShader. Both render types read it through
 * FROZEN_ENTITY_GRAY_SHADER's supplier, so they can be built before the shader exists, and callers
 * check isFrozenEntityGrayShaderReady before choosing them. frozenLivingEntity picks the cutout or
 * translucent variant for a given texture.
 */
package chrono.entity.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/**
 * Extends RenderType to reach its protected builders and state constants. The constructor is
 * private and is not called in this class.
 */
public final class FrozenRenderTypes extends RenderType {

    /**
     * This field is null until setFrozenEntityGrayShader is called. A later call affects every
     * frozen render type already built, because the supplier reads this field whenever it is
     * invoked.
     */
    private static ShaderInstance frozenEntityGrayShader;

    private static final RenderStateShard.ShaderStateShard FROZEN_ENTITY_GRAY_SHADER = new RenderStateShard.ShaderStateShard(
            () -> frozenEntityGrayShader
    );

    /**
     * Each texture gets a render type named chrono_frozen_entity_cutout, built from the shared
     * gray shader state and a texture state for that texture.
     */
    private static final Function<ResourceLocation, RenderType> FROZEN_ENTITY_CUTOUT = Util.m_143827_(
            texture -> m_173215_(
                    "chrono_frozen_entity_cutout",
                    DefaultVertexFormat.f_85812_,
                    VertexFormat.Mode.QUADS,
                    131072,
                    true,
                    false,
                    RenderType.CompositeState.m_110628_()
                            .m_173292_(FROZEN_ENTITY_GRAY_SHADER)
                            .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                            .m_110685_(f_110134_)
                            .m_110661_(f_110110_)
                            .m_110671_(f_110152_)
                            .m_110677_(f_110154_)
                            .m_110687_(f_110114_)
                            .m_110691_(true)
            )
    );

    /**
     * Differs from the cutout variant in three ways: it passes true as the sixth argument, it uses
     * f_110139_ where cutout uses f_110134_, and it adds an m_110675_ state with f_110125_.
     */
    private static final Function<ResourceLocation, RenderType> FROZEN_ENTITY_TRANSLUCENT = Util.m_143827_(
            texture -> m_173215_(
                    "chrono_frozen_entity_translucent",
                    DefaultVertexFormat.f_85812_,
                    VertexFormat.Mode.QUADS,
                    131072,
                    true,
                    true,
                    RenderType.CompositeState.m_110628_()
                            .m_173292_(FROZEN_ENTITY_GRAY_SHADER)
                            .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                            .m_110685_(f_110139_)
                            .m_110661_(f_110110_)
                            .m_110671_(f_110152_)
                            .m_110677_(f_110154_)
                            .m_110675_(f_110125_)
                            .m_110687_(f_110114_)
                            .m_110691_(true)
            )
    );

    private FrozenRenderTypes(
            String name,
            VertexFormat format,
            VertexFormat.Mode mode,
            int bufferSize,
            boolean affectsCrumbling,
            boolean sortOnUpload,
            Runnable setupState,
            Runnable clearState
    ) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    public static RenderType frozenLivingEntity(ResourceLocation texture, boolean translucent) {
        // ExoSkullRenderer passes false here, so it only ever gets the cutout variant.
        return translucent ? FROZEN_ENTITY_TRANSLUCENT.apply(texture) : FROZEN_ENTITY_CUTOUT.apply(texture);
    }

    public static void setFrozenEntityGrayShader(ShaderInstance shader) {
        // There is no null check, so passing null makes isFrozenEntityGrayShaderReady return false
        // again.
        frozenEntityGrayShader = shader;
    }

    public static boolean isFrozenEntityGrayShaderReady() {
        return frozenEntityGrayShader != null;
    }

}
