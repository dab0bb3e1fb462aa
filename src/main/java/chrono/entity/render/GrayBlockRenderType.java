/*
 * Builds a translucent render type for grey block copies and stores the shaders it depends on.
 * GrayBlockEffect draws into grayBlock() only after isGrayBlockShaderReady() reports the shader
 * set, because the type's shader shard fetches the current static each time it is drawn.
 */
package chrono.entity.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlas;

/**
 * Extends RenderType only to reach its protected shards and factory, as FrozenRenderTypes does.
 * Holds the grey shaders and the translucent block type that GrayBlockEffect draws with.
 */
public final class GrayBlockRenderType extends RenderType {

    /**
     * Both stay null until the shader registration sets them.
     */
    private static ShaderInstance grayBlockShader;
    private static ShaderInstance grayEntityShader;

    /**
     * A supplier rather than a fixed shader, so the type built below uses whatever shader was last
     * stored, even one set after class load.
     */
    private static final RenderStateShard.ShaderStateShard GRAY_BLOCK_SHADER = new RenderStateShard.ShaderStateShard(
            () -> grayBlockShader
    );

    /**
     * Quads in the block vertex format over the block atlas, with translucent blending and the
     * lightmap; sorting on upload keeps overlapping translucent faces in order.
     */
    private static final RenderType GRAY_BLOCK = m_173215_(
            "chrono_gray_block",
            DefaultVertexFormat.f_85811_,
            VertexFormat.Mode.QUADS,
            262144,
            false,
            true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(GRAY_BLOCK_SHADER)
                    .m_173290_(new RenderStateShard.TextureStateShard(TextureAtlas.f_118259_, false, false))
                    .m_110685_(f_110139_)
                    .m_110671_(f_110152_)
                    .m_110691_(true)
    );

    private GrayBlockRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    public static RenderType grayBlock() {
        return GRAY_BLOCK;
    }

    public static boolean isGrayBlockShaderReady() {
        return grayBlockShader != null;
    }

    /**
     * Passing null makes isGrayBlockShaderReady false again, so drawing stops until a shader is
     * set.
     */
    public static void setGrayBlockShader(ShaderInstance shader) {
        grayBlockShader = shader;
    }

    public static void setGrayEntityShader(ShaderInstance shader) {
        grayEntityShader = shader;
    }
}
