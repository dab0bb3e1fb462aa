// Part of the stand-in host: the mod loader (Forge's FML loading stages), written from the mod's calls.
package net.minecraftforge.standin;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.GameData;

/**
 * Loads the mods on the class path the way FML does, in its stages: discovery (mods.toml and the
 * class scan), construction of each @Mod class followed by its @Mod.EventBusSubscriber classes,
 * config loading, registration, entity attributes, common setup, client setup with the client
 * registration events, and creative tab contents. Every step is reported to {@link #report}.
 */
public class Loader {
    /** Vanilla and library-mod content classes whose static fields register into BuiltInRegistries, if present. */
    private static final String[] VANILLA_BOOTSTRAP = {
        "net.minecraft.world.level.block.Blocks",
        "net.minecraft.world.item.Items",
        "net.minecraft.world.entity.EntityType",
        "net.minecraft.world.level.block.entity.BlockEntityType",
        "net.minecraft.sounds.SoundEvents",
        "net.minecraft.world.effect.MobEffects",
        "net.minecraft.world.item.enchantment.Enchantments",
        "net.minecraft.core.particles.ParticleTypes",
        "net.minecraft.world.entity.ai.attributes.Attributes",
        "net.minecraft.world.entity.ai.attributes.DefaultAttributes",
        // The library mods the stand-in plays (loaded before ours, as in the game): their content.
        "net.threetag.palladium.entity.CustomProjectile",
    };

    private final Consumer<String> report;
    private final List<ModContainer> mods = new ArrayList<>();
    private final ModScanner scanner = new ModScanner();
    /** HUD overlays registered by the mods, by id, and their drawing order. */
    public final Map<ResourceLocation, IGuiOverlay> guiOverlays = new HashMap<>();
    public final List<ResourceLocation> guiOverlayOrder = new ArrayList<>();
    /** Failures of client-only registration listeners: reported, they do not stop the load. */
    public final List<String> clientFailures = new ArrayList<>();

    public Loader(Consumer<String> report) {
        this.report = report;
    }

    public List<ModContainer> mods() {
        return mods;
    }

    /** Discovery and construction: after this each mod's instance and subscribers are on their buses. */
    public void constructMods() throws IOException, ReflectiveOperationException {
        FMLEnvironment.dist = Dist.CLIENT;
        bootstrapVanilla();
        ClassLoader cl = Loader.class.getClassLoader();
        List<ModsToml.Entry> declared = ModsToml.read(cl);
        scanner.scanClassPath();
        report.accept("scanned " + scanner.scanned + " mod class files: " + scanner.modClasses.size() + " @Mod, "
                + scanner.subscriberClasses.size() + " @Mod.EventBusSubscriber");

        // @Mod classes by mod id.
        Map<String, Class<?>> modClassById = new LinkedHashMap<>();
        for (String name : scanner.modClasses) {
            Class<?> c = Class.forName(name, false, cl);
            Mod m = c.getAnnotation(Mod.class);
            if (m != null) {
                modClassById.put(m.value(), c);
            }
        }
        // Mods are built one at a time in mods.toml order, with none of FML's sorting by
        // dependencies.
        for (ModsToml.Entry e : declared) {
            Class<?> modClass = modClassById.get(e.modId());
            if (modClass == null) {
                throw new IllegalStateException("mods.toml declares mod '" + e.modId() + "' but no @Mod(\"" + e.modId() + "\") class exists");
            }
            ModContainer container = new ModContainer(e.modId());
            ModList.get().addMod(container);
            mods.add(container);
            ModLoadingContext.get().setActiveContainer(container);
            Constructor<?> ctor = modClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            container.setMod(ctor.newInstance());
            report.accept("constructed mod " + e.modId() + " (" + modClass.getName() + ")");
            injectSubscribers(container, cl);
        }
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON);
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT);
        for (ModConfig c : ConfigTracker.INSTANCE.configs()) {
            report.accept("config " + c.getModId() + " " + c.getType() + " loaded: " + c.getSpec().isLoaded());
        }
    }

    /** Registers each @Mod.EventBusSubscriber of the mod on its bus, when it applies to this dist. */
    private void injectSubscribers(ModContainer container, ClassLoader cl) throws ClassNotFoundException {
        for (String name : scanner.subscriberClasses) {
            Class<?> c = Class.forName(name, false, cl);
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null) {
                continue;
            }
            // A subscriber that names no mod goes to the first constructed mod; FML uses the mod
            // whose file holds the class.
            String modid = sub.modid().isEmpty() ? mods.get(0).getModId() : sub.modid();
            if (!modid.equals(container.getModId())) {
                continue;
            }
            boolean forDist = false;
            for (Dist d : sub.value()) {
                forDist |= d == FMLEnvironment.dist;
            }
            if (!forDist) {
                continue;
            }
            if (sub.bus() == Mod.EventBusSubscriber.Bus.MOD) {
                container.getEventBus().register(c);
            } else {
                MinecraftForge.EVENT_BUS.register(c);
            }
            report.accept("subscriber " + c.getSimpleName() + " -> " + sub.bus() + " bus");
        }
    }

    private void bootstrapVanilla() {
        for (String name : VANILLA_BOOTSTRAP) {
            try {
                Class.forName(name, true, Loader.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // That content class is not part of the stand-in: nothing to register.
            }
        }
    }

    /** Registration, attributes, common setup. */
    public void commonStages() {
        GameData.postRegisterEvents();
        report.accept("registries: " + BuiltInRegistries.BLOCK.size() + " blocks, " + BuiltInRegistries.ITEM.size() + " items, "
                + BuiltInRegistries.ENTITY_TYPE.size() + " entity types, " + BuiltInRegistries.SOUND_EVENT.size() + " sounds, "
                + BuiltInRegistries.CREATIVE_MODE_TAB.size() + " creative tabs");
        ForgeHooks.modifyAttributes();
        report.accept("entity attributes: " + ForgeHooks.getAttributesView().size() + " types");
        for (ModContainer mod : mods) {
            dispatch(mod, new FMLCommonSetupEvent(mod));
        }
        report.accept("common setup done");
    }

    /**
     * Client setup and the client registration events. A listener that fails here (e.g. a shader
     * the stand-in cannot build) is reported in {@link #clientFailures} and the load goes on.
     */
    public void clientStages(ResourceProvider resources) {
        for (ModContainer mod : mods) {
            clientStep(mod, "client setup", () -> dispatch(mod, new FMLClientSetupEvent(mod)));
        }
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        for (ModContainer mod : mods) {
            clientStep(mod, "entity renderers", () -> post(mod, renderers));
        }
        RegisterGuiOverlaysEvent overlays = new RegisterGuiOverlaysEvent(guiOverlays, guiOverlayOrder);
        for (ModContainer mod : mods) {
            clientStep(mod, "gui overlays", () -> post(mod, overlays));
        }
        List<Map.Entry<ShaderInstance, Consumer<ShaderInstance>>> shaders = new ArrayList<>();
        RegisterShadersEvent shaderEvent = new RegisterShadersEvent(resources, shaders);
        for (ModContainer mod : mods) {
            clientStep(mod, "shaders", () -> post(mod, shaderEvent));
        }
        shaderEvent.runCallbacks();
        report.accept("client registration: " + renderers.registeredCount() + " entity renderers, " + guiOverlays.size()
                + " gui overlays, " + shaders.size() + " shaders" + (clientFailures.isEmpty() ? "" : ", " + clientFailures.size() + " failures"));
    }

    private void clientStep(ModContainer mod, String what, Runnable step) {
        // Unlike FML, which stops loading with an error, a failure here is only recorded.
        try {
            step.run();
        } catch (RuntimeException | Error e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            String line = mod.getModId() + " " + what + ": " + cause;
            clientFailures.add(line);
            report.accept("client registration failed: " + line);
        }
    }

    /** BuildCreativeModeTabContentsEvent for every tab, on every mod bus; stacks go into the tab. */
    public void buildCreativeTabs() {
        int tabs = 0;
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.m_6566_()) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.m_7745_(id);
            ResourceKey<CreativeModeTab> key = ResourceKey.m_135785_(BuiltInRegistries.CREATIVE_MODE_TAB.m_123023_(), id);
            for (ModContainer mod : mods) {
                post(mod, new BuildCreativeModeTabContentsEvent(tab, key, true, tab.contentsOutput()));
            }
            report.accept("creative tab " + id + ": " + tab.m_261235_().size() + " entries");
            tabs++;
        }
        if (tabs == 0) {
            report.accept("no creative tabs registered");
        }
    }

    /** Posts on the mod's bus with the mod active, running enqueued work of a setup event afterwards. */
    public void dispatch(ModContainer mod, ParallelDispatchEvent event) {
        post(mod, event);
        ModLoadingContext.get().setActiveContainer(mod);
        event.runEnqueuedWork();
    }

    public void post(ModContainer mod, Event event) {
        ModLoadingContext.get().setActiveContainer(mod);
        mod.getEventBus().post(event);
    }
}
