// Part of the stand-in host: a plain replacement for Minecraft's RenderType, written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/** A named way of drawing: vertex format, primitive mode, buffer size and the state shards. */
public abstract class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    // One shared type per texture for each factory, as the game memoizes them.
    private static final Map<ResourceLocation, RenderType> ENTITY_TRANSLUCENT = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT_NO_CULL = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> EYES = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> ENTITY_TRANSLUCENT_EMISSIVE = new ConcurrentHashMap<>();

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    /** create: a render type made of the given composite state. */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    /**
     * No shader shard is set here or for any render type in this stub, while each Minecraft render
     * type made by these factories carries its own core shader.
     */
    private static CompositeState entityState(ResourceLocation texture, TransparencyStateShard transparency,
            WriteMaskStateShard writeMask) {
        return CompositeState.m_110628_()
                .m_173290_(new TextureStateShard(texture, false, false))
                .m_110685_(transparency)
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110687_(writeMask)
                .m_110691_(true);
    }

    /**
     * Minecraft's solid layer also sets the mipmapped block atlas as its texture; here only the
     * lightmap shard is set.
     */
    private static final RenderType SOLID = m_173215_("solid", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS,
            2097152, true, false, CompositeState.m_110628_()
                    .m_110671_(f_110152_)
                    .m_110691_(true));

    /** solid: the chunk layer of opaque blocks */
    public static RenderType m_110451_() {
        return SOLID;
    }

    /** entityCutoutNoCull */
    public static RenderType m_110458_(ResourceLocation texture) {
        return ENTITY_CUTOUT_NO_CULL.computeIfAbsent(texture, t -> m_173215_("entity_cutout_no_cull",
                DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, false,
                entityState(t, f_110134_, f_110114_)));
    }

    /** entityTranslucent */
    public static RenderType m_110473_(ResourceLocation texture) {
        return ENTITY_TRANSLUCENT.computeIfAbsent(texture, t -> m_173215_("entity_translucent",
                DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, true,
                entityState(t, f_110139_, f_110114_)));
    }

    /** eyes: drawn at full brightness over the model */
    public static RenderType m_110488_(ResourceLocation texture) {
        // Minecraft draws eyes with additive blending and writes colour only; here it uses
        // translucent blending and writes depth too.
        return EYES.computeIfAbsent(texture, t -> m_173215_("eyes",
                DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, true,
                CompositeState.m_110628_()
                        .m_173290_(new TextureStateShard(t, false, false))
                        .m_110685_(f_110139_)
                        .m_110687_(f_110114_)
                        .m_110691_(false)));
    }

    /** entityTranslucentEmissive */
    public static RenderType m_234338_(ResourceLocation texture) {
        return ENTITY_TRANSLUCENT_EMISSIVE.computeIfAbsent(texture, t -> m_173215_("entity_translucent_emissive",
                DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, true,
                entityState(t, f_110139_, f_110114_)));
    }

    /** A render type built from a composite state; setting it up sets up each of its shards in order. */
    static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.states.forEach(RenderStateShard::m_110185_),
                    () -> state.states.forEach(RenderStateShard::m_110188_));
            this.state = state;
        }

        @Override
        public String toString() {
            return "RenderType[" + f_110133_ + ":" + state + "]";
        }
    }

    /** The set of shards a composite render type uses. */
    public static final class CompositeState {
        final List<RenderStateShard> states;
        final boolean outline;

        private CompositeState(List<RenderStateShard> states, boolean outline) {
            this.states = states;
            this.outline = outline;
        }

        /** builder */
        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        @Override
        public String toString() {
            return "CompositeState[" + states + ", outline=" + outline + "]";
        }

        /** Collects the shards; a shard not set keeps the default (nothing set). */
        public static class CompositeStateBuilder {
            private ShaderStateShard shader;
            private TextureStateShard texture;
            private TransparencyStateShard transparency;
            private CullStateShard cull;
            private LightmapStateShard lightmap;
            private OverlayStateShard overlay;
            private LayeringStateShard layering;
            private WriteMaskStateShard writeMask;

            CompositeStateBuilder() {
            }

            /** setShaderState */
            public CompositeStateBuilder m_173292_(ShaderStateShard shader) {
                this.shader = shader;
                return this;
            }

            /** setTextureState */
            public CompositeStateBuilder m_173290_(TextureStateShard texture) {
                this.texture = texture;
                return this;
            }

            /** setTransparencyState */
            public CompositeStateBuilder m_110685_(TransparencyStateShard transparency) {
                this.transparency = transparency;
                return this;
            }

            /** setCullState */
            public CompositeStateBuilder m_110661_(CullStateShard cull) {
                this.cull = cull;
                return this;
            }

            /** setLightmapState */
            public CompositeStateBuilder m_110671_(LightmapStateShard lightmap) {
                this.lightmap = lightmap;
                return this;
            }

            /** setOverlayState */
            public CompositeStateBuilder m_110677_(OverlayStateShard overlay) {
                this.overlay = overlay;
                return this;
            }

            /** setLayeringState */
            public CompositeStateBuilder m_110675_(LayeringStateShard layering) {
                this.layering = layering;
                return this;
            }

            /** setWriteMaskState */
            public CompositeStateBuilder m_110687_(WriteMaskStateShard writeMask) {
                this.writeMask = writeMask;
                return this;
            }

            /** createCompositeState */
            public CompositeState m_110691_(boolean outline) {
                List<RenderStateShard> list = new ArrayList<>();
                // The builder has no slots for depth test, output target, texturing or line width,
                // all of which Minecraft's composite state holds.
                for (RenderStateShard shard : new RenderStateShard[] {shader, texture, transparency, cull, lightmap,
                        overlay, layering, writeMask}) {
                    // Unset shards are left out, so nothing runs for them; Minecraft's builder
                    // fills each unset slot with a default shard, such as culling on or no
                    // transparency, which is still set up and cleared.
                    if (shard != null) {
                        list.add(shard);
                    }
                }
                return new CompositeState(List.copyOf(list), outline);
            }
        }
    }
}
