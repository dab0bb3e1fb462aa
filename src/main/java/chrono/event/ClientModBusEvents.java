/*
 * Client mod-bus setup that registers renderers for this mod's entities, for one vanilla entity
 * type and for five GeckoLib-modelled block entities. It also adds a boss bar overlay layer, loads
 * three core shaders and defines two item model properties. Shader instances reach their render
 * types only through the setter callback passed with each registration. Item properties and
 * stencil are set inside enqueueWork rather than directly in the setup handler.
 */
package chrono.event;

import chrono.block.BlockRegistry;
import chrono.block.render.ChronoFallingBlockRenderer;
import chrono.block.render.MaltruantGearBlockModel;
import chrono.block.render.MaltruantHexBlockModel;
import chrono.block.render.MaltruantKeyBlockModel;
import chrono.block.render.MaltruantPartIBlockModel;
import chrono.block.render.MaltruantPartIIBlockModel;
import chrono.block.render.TimeBombRenderer;
import chrono.entity.EntityRegistry;
import chrono.entity.render.ExoSkullRenderer;
import chrono.entity.render.FrozenRenderTypes;
import chrono.entity.render.MaltruantRenderer;
import chrono.entity.render.TimeBeastRenderer;
import chrono.entity.render.TimePortalRenderer;
import chrono.gui.ChronoBossBarOverlay;
import chrono.item.ItemRegistry;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

@Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientModBusEvents {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(EntityRegistry.TIME_BEAST.get(), TimeBeastRenderer::new);
        event.registerEntityRenderer(EntityRegistry.MALTRUANT.get(), MaltruantRenderer::new);
        event.registerEntityRenderer(EntityRegistry.TIME_PORTAL.get(), TimePortalRenderer::new);
        event.registerEntityRenderer(EntityRegistry.EXO_SKULL.get(), ExoSkullRenderer::new);
        event.registerEntityRenderer(EntityRegistry.SUBDORA.get(), chrono.entity.render.SubdoraRenderer::new);
        event.registerEntityRenderer(EntityRegistry.KIRARA_HOSHI.get(),
                chrono.entity.render.KiraraHoshiRenderer::new);
        // EntityType.f_20450_ is a vanilla type, so ChronoFallingBlockRenderer is bound to
        // entities this mod does not register itself.
        event.registerEntityRenderer(net.minecraft.world.entity.EntityType.f_20450_,
                ChronoFallingBlockRenderer::new);
        event.registerBlockEntityRenderer(BlockRegistry.TIME_BOMB.get(), TimeBombRenderer::new);
        // The context argument is ignored; each factory call builds a fresh GeoBlockRenderer
        // around a new model for that block entity type.
        event.registerBlockEntityRenderer(BlockRegistry.MALTRUANT_KEY.get(), context -> new GeoBlockRenderer<>(new MaltruantKeyBlockModel()));
        event.registerBlockEntityRenderer(BlockRegistry.MALTRUANT_GEAR.get(), context -> new GeoBlockRenderer<>(new MaltruantGearBlockModel()));
        event.registerBlockEntityRenderer(BlockRegistry.MALTRUANT_HEX.get(), context -> new GeoBlockRenderer<>(new MaltruantHexBlockModel()));
        event.registerBlockEntityRenderer(BlockRegistry.MALTRUANT_PARTI.get(), context -> new GeoBlockRenderer<>(new MaltruantPartIBlockModel()));
        event.registerBlockEntityRenderer(BlockRegistry.MALTRUANT_PARTII.get(), context -> new GeoBlockRenderer<>(new MaltruantPartIIBlockModel()));
    }

    @SubscribeEvent
    public static void onRegisterGuiOverlays(RegisterGuiOverlaysEvent event) {
        // The chrono_bossbars layer is drawn directly above the vanilla boss event progress
        // overlay. ChronoBossBarOverlay.render is a field holding the overlay, not a call.
        event.registerAbove(
                VanillaGuiOverlay.BOSS_EVENT_PROGRESS.id(),
                "chrono_bossbars",
                ChronoBossBarOverlay.render);
    }

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) throws IOException {
        // Each shader is read from the resource provider under the chrono namespace, and an
        // IOException from a missing or broken file leaves this handler. The callback receives the
        // loaded instance so its render type can use it.
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("chrono", "rendertype_frozen_entity_gray"),
                DefaultVertexFormat.f_85812_),
                FrozenRenderTypes::setFrozenEntityGrayShader);

        // The block shader uses vertex format f_85811_ while both entity shaders use f_85812_, and
        // the vertices drawn with each shader must match its format.
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("chrono", "rendertype_gray_block"),
                DefaultVertexFormat.f_85811_),
                chrono.entity.render.GrayBlockRenderType::setGrayBlockShader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("chrono", "rendertype_gray_entity"),
                DefaultVertexFormat.f_85812_),
                chrono.entity.render.GrayBlockRenderType::setGrayEntityShader);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // FMLClientSetupEvent handlers can run off the main thread, so property registration is
        // queued with enqueueWork to run on it.
        event.enqueueWork(() -> {
            // parse("angle") has no namespace, so it resolves to the default minecraft namespace,
            // the same property name vanilla compass models read. The seed argument is ignored.
            ItemProperties.register(ItemRegistry.GALVAN_COMPASS.get(),
                    ResourceLocation.parse("angle"),
                    (stack, level, entity, seed) -> CompassClientLogic.calculateCompassAngle(stack, level, entity));

            ItemProperties.register(ItemRegistry.GALVAN_EMP.get(),
                    ResourceLocation.fromNamespaceAndPath("chrono", "on"),
                    (stack, level, entity, seed) -> {
                        // Yields 1.0 only when the stack has a tag and m_128471_("Enabled") on it
                        // is true, and 0.0 when the tag is missing, so item model overrides can
                        // switch on this value.
                        CompoundTag tag = stack.m_41783_();
                        return tag != null && tag.m_128471_("Enabled") ? 1.0F : 0.0F;
                    });
        });

        // Queued separately from the property work; ClientForgeBusEvents also requests stencil
        // again on each screen init.
        event.enqueueWork(() -> Minecraft.m_91087_().m_91385_().enableStencil());
    }
}
