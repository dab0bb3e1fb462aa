/*
 * Bootstraps the chrono mod. The constructor attaches the block, particle, sound, item, spawn-egg,
 * creative-tab, entity and enchantment registers to the mod event bus, adds the setup,
 * data-generation and tab-filling listeners, and registers a common config. It also registers this
 * instance on the Forge game bus, so its annotated handlers log server start and install the chat
 * commands, including the rewind command built here. Packet registration waits for common setup,
 * and advancement data is produced only during data generation.
 */
package chrono;

import chrono.block.BlockRegistry;
import chrono.command.BeamImpactCommand;
import chrono.command.ClearDebuffsCommand;
import chrono.command.GrayBlockCommand;
import chrono.command.GrayCommand;
import chrono.command.GrayFadeCommand;
import chrono.command.LocateCommand;
import chrono.command.SelfUpgradeCommand;
import chrono.command.UpgradeBeamHitCommand;
import chrono.enchantment.EnchantmentsRegistry;
import chrono.entity.EntityRegistry;
import chrono.item.ChronosapienTabContents;
import chrono.item.ExoSkullSpawnEggItem;
import chrono.item.ItemRegistry;
import chrono.item.KiraraHoshiSpawnEggItem;
import chrono.item.MaltruantSpawnEggItem;
import chrono.item.SubdoraSpawnEggItem;
import chrono.item.TimeBeastSpawnEggItem;
import chrono.network.ChronoNetwork;
import chrono.particle.ParticleRegistry;
import chrono.sound.SoundsRegistry;
import chrono.time.TimeClock;
import chrono.time.TimeManager;
import chrono.world.Advancements;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.common.data.ForgeAdvancementProvider;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

@Mod(Chrono.MODID)
public class Chrono {

    public static final String MODID = "chrono";
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Key naming the creative_mode_tab registry in the default namespace, so the deferred register
     * below adds tabs to that shared registry and not to one under the mod id.
     */
    private static final ResourceKey<Registry<CreativeModeTab>> CREATIVE_MODE_TAB_REGISTRY_KEY =
            ResourceKey.m_135788_(ResourceLocation.withDefaultNamespace("creative_mode_tab"));
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(CREATIVE_MODE_TAB_REGISTRY_KEY, MODID);
    public static final ResourceLocation TIME_CAPABILITY = TimeClock.id("time_capability");


    /**
     * The icon is given as a supplier, so ItemRegistry.CHRONOSAPIEN_DNA is looked up only when the
     * tab asks for it, not when this static field is initialised; the label is a translation key,
     * not literal text.
     */
    public static final RegistryObject<CreativeModeTab> CHRONOSAPIEN_TAB = CREATIVE_MODE_TABS.register("chronosapien_tab", () ->
            CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.chrono.chronosapien_tab"))
                    .m_257737_(() -> ItemRegistry.CHRONOSAPIEN_DNA.get().m_7968_())
                    .m_257652_());

    /**
     * Each deferred register does nothing until register(modEventBus) is called on it here, so a
     * register left out of this constructor would never have its entries created.
     */
    public Chrono() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::gatherData);
        BlockRegistry.register(modEventBus);
        ParticleRegistry.PARTICLE_TYPES.register(modEventBus);
        SoundsRegistry.SOUND_EVENTS.register(modEventBus);
        ItemRegistry.register(modEventBus);
        MaltruantSpawnEggItem.register(modEventBus);
        TimeBeastSpawnEggItem.register(modEventBus);
        ExoSkullSpawnEggItem.register(modEventBus);
        SubdoraSpawnEggItem.register(modEventBus);
        KiraraHoshiSpawnEggItem.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        // Registering the instance on the game bus is what lets onServerStarting and
        // onRegisterCommands receive events; the mod-bus listeners are added separately by method
        // reference.
        MinecraftForge.EVENT_BUS.register(this);
        EntityRegistry.ENTITIES.register(modEventBus);
        EnchantmentsRegistry.ENCHANTMENTS.register(modEventBus);
        modEventBus.addListener(this::addCreative);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork runs the packet registration on the main thread after the parallel setup
        // phase, not on the setup worker thread.
        event.enqueueWork(() -> {
            ChronoNetwork.registerPackets();
        });
    }

    public void gatherData(GatherDataEvent event) {
        DataGenerator generator = event.getGenerator();
        PackOutput output = generator.getPackOutput();
        ExistingFileHelper existingFileHelper = event.getExistingFileHelper();
        CompletableFuture<HolderLookup.Provider> lookupProvider = event.getLookupProvider();
        // The advancement provider is added only when the data run includes server data, and it
        // writes whatever Advancements produces.
        generator.addProvider(event.includeServer(),
                new ForgeAdvancementProvider(output, lookupProvider, existingFileHelper, List.of(new Advancements())));
    }

    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per tab, and the identity check means only the mod's own tab is
        // filled while every other tab is left untouched.
        if (event.getTab() == CHRONOSAPIEN_TAB.get()) {
            ChronosapienTabContents.populate(event);
        }
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("ChronoMachina server starting");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The same dispatcher is passed to each command class; the rewind command is built in this
        // class while the rest register themselves.
        registerRewindCommand(event.getDispatcher());
        GrayCommand.register(event.getDispatcher());
        BeamImpactCommand.register(event.getDispatcher());
        ClearDebuffsCommand.register(event.getDispatcher());
        LocateCommand.register(event.getDispatcher());
        GrayBlockCommand.register(event.getDispatcher());
        GrayFadeCommand.register(event.getDispatcher());
        UpgradeBeamHitCommand.register(event.getDispatcher());
        SelfUpgradeCommand.register(event.getDispatcher());
    }

    // /chrono rewindTime <seconds>: rewinds time around the source position
    private static void registerRewindCommand(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("chrono")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("rewindTime")
                        .then(Commands.m_82129_("time", DoubleArgumentType.doubleArg(0.1, 20.0))
                                .executes(context -> {
                                    double rewindTime = DoubleArgumentType.getDouble(context, "time");
                                    CommandSourceStack source = context.getSource();
                                    Entity entity = source.m_81373_();
                                    // A source with no server player behind it, such as another
                                    // entity or no entity at all, still starts a rewind, with
                                    // player passed as null.
                                    ServerPlayer player = entity instanceof ServerPlayer ? (ServerPlayer) entity : null;
                                    // Seconds become ticks at 20 per second and the cast
                                    // truncates, so 2.5 gives 50 ticks, 0.11 gives 2 ticks, and
                                    // the upper bound gives at most 400.
                                    int rewindDurationTicks = (int) (rewindTime * 20);

                                    TimeManager.get().startRewind(source.m_81372_(), source.m_81371_(), rewindDurationTicks, player);

                                    // Returns 1 as the command's success result.
                                    return 1;
                                })))
        );
    }

}
