// Part of the stand-in host: a plain replacement for Minecraft's RenderStateShard, written from the mod's calls.
package net.minecraft.client.renderer;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** One named piece of render state with the actions that set it up and clear it. */
public abstract class RenderStateShard {
    /** name */
    protected final String f_110133_;
    private final Runnable setupState;
    private final Runnable clearState;

    /**
     * These do nothing when set up or cleared here; in Minecraft no_transparency turns blending
     * off and translucent_transparency turns it on.
     */
    protected static final TransparencyStateShard f_110134_ = new TransparencyStateShard("no_transparency", () -> { }, () -> { });
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency", () -> { }, () -> { });
    /**
     * These shards also have empty actions here, while Minecraft's change face culling, the
     * lightmap and overlay layers, the view offset and the write masks.
     */
    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    protected static final LightmapStateShard f_110152_ = new LightmapStateShard(true);
    protected static final OverlayStateShard f_110154_ = new OverlayStateShard(true);
    protected static final LayeringStateShard f_110125_ = new LayeringStateShard("view_offset_z_layering", () -> { }, () -> { });
    protected static final WriteMaskStateShard f_110114_ = new WriteMaskStateShard(true, true);

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.f_110133_ = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    /** setupRenderState */
    public void m_110185_() {
        setupState.run();
    }

    /** clearRenderState */
    public void m_110188_() {
        clearState.run();
    }

    @Override
    public String toString() {
        return f_110133_;
    }

    /** A shard that is either on or off. */
    static class BooleanStateShard extends RenderStateShard {
        protected final boolean enabled;

        BooleanStateShard(String name, Runnable setupState, Runnable clearState, boolean enabled) {
            super(name, setupState, clearState);
            this.enabled = enabled;
        }

        @Override
        public String toString() {
            return f_110133_ + "[" + enabled + "]";
        }
    }

    /** The shader to draw with; the supplier is read each time the state is set up. */
    public static class ShaderStateShard extends RenderStateShard {
        private final Optional<Supplier<ShaderInstance>> shader;

        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            // Setup only calls the supplier and drops the result; Minecraft hands the shader to
            // RenderSystem.setShader.
            super("shader", () -> shader.get(), () -> { });
            this.shader = Optional.of(shader);
        }

        @Override
        public String toString() {
            return f_110133_ + "[" + shader.map(Supplier::get).orElse(null) + "]";
        }
    }

    /** The texture to draw with. */
    public static class TextureStateShard extends RenderStateShard {
        private final Optional<ResourceLocation> texture;
        protected final boolean blur;
        protected final boolean mipmap;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // Nothing is bound here; Minecraft binds the texture with its blur and mipmap
            // settings.
            super("texture", () -> { }, () -> { });
            this.texture = Optional.of(texture);
            this.blur = blur;
            this.mipmap = mipmap;
        }

        @Override
        public String toString() {
            return f_110133_ + "[" + texture + "(blur=" + blur + ", mipmap=" + mipmap + ")]";
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class CullStateShard extends BooleanStateShard {
        public CullStateShard(boolean cull) {
            super("cull", () -> { }, () -> { }, cull);
        }
    }

    public static class LightmapStateShard extends BooleanStateShard {
        public LightmapStateShard(boolean lightmap) {
            super("lightmap", () -> { }, () -> { }, lightmap);
        }
    }

    public static class OverlayStateShard extends BooleanStateShard {
        public OverlayStateShard(boolean overlay) {
            super("overlay", () -> { }, () -> { }, overlay);
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        private final boolean writeColor;
        private final boolean writeDepth;

        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            super("write_mask_state", () -> { }, () -> { });
            this.writeColor = writeColor;
            this.writeDepth = writeDepth;
        }

        @Override
        public String toString() {
            return f_110133_ + "[writeColor=" + writeColor + ", writeDepth=" + writeDepth + "]";
        }
    }
}
