package chrono.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The EntityRegistry is responsible for registering all custom entities and their corresponding attributes.
 * It uses Forge's Deferred Registry system to manage entity types.
 */
@Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.MOD)
public class EntityRegistry {
    /**
     * A DeferredRegister instance for registering entity types.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "chrono");

    /**
     * Registry object for the TimeBeastEntity.
     */
    public static final RegistryObject<EntityType<TimeBeastEntity>> TIME_BEAST =
            ENTITIES.register("time_beast", () -> EntityType.Builder.m_20704_(TimeBeastEntity::new, MobCategory.MONSTER)
                    .m_20699_(3.75f, 4.25f)
                    .m_20702_(16)
                    .m_20712_(ResourceLocation.fromNamespaceAndPath("chrono", "time_beast").toString()));

    /**
     * Registry object for the MaltruantEntity.
     */
    public static final RegistryObject<EntityType<MaltruantEntity>> MALTRUANT =
            ENTITIES.register("maltruant", () -> EntityType.Builder.m_20704_(MaltruantEntity::new, MobCategory.MONSTER)
                    .m_20699_(3.0f, 4.0f)
                    .m_20702_(16)
                    .m_20712_(ResourceLocation.fromNamespaceAndPath("chrono", "maltruant").toString()));

    /**
     * Registry object for the TimePortalEntity.
     */
    public static final RegistryObject<EntityType<TimePortalEntity>> TIME_PORTAL =
            ENTITIES.register("time_portal", () -> EntityType.Builder.m_20704_(TimePortalEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 2.0f)
                    .m_20702_(16)
                    .m_20712_(ResourceLocation.fromNamespaceAndPath("chrono", "time_portal").toString()));

    /**
     * Registry object for the ExoSkullEntity.
     */
    public static final RegistryObject<EntityType<ExoSkullEntity>> EXO_SKULL =
            ENTITIES.register("exo_skull", () -> EntityType.Builder.m_20704_(ExoSkullEntity::new, MobCategory.MONSTER)
                    .m_20699_(4.0f, 6.0f)
                    .m_20702_(16)
                    .m_20712_(ResourceLocation.fromNamespaceAndPath("chrono", "exo_skull").toString()));

    /**
     * Registry object for the SubdoraEntity.
     */
    public static final RegistryObject<EntityType<SubdoraEntity>> SUBDORA =
            ENTITIES.register("subdora", () -> EntityType.Builder.m_20704_(SubdoraEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.0f, 2.75f)
                    .m_20702_(16)
                    .m_20712_(ResourceLocation.fromNamespaceAndPath("chrono", "subdora").toString()));

    /**
     * Registry object for the KiraraHoshiEntity.
     */
    public static final RegistryObject<EntityType<KiraraHoshiEntity>> KIRARA_HOSHI =
            ENTITIES.register("kirara_hoshi", () -> EntityType.Builder.m_20704_(KiraraHoshiEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 2.0F)
                    .m_20712_("kirara_hoshi"));

    /**
     * Registers the attributes for each custom living entity on the provided EntityAttributeCreationEvent.
     * @param event The EntityAttributeCreationEvent to register attributes.
     */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // Every living type registered above needs an entry here or its attributes are missing at
        // spawn; the portal is left out and gets none.
        event.put(TIME_BEAST.get(), TimeBeastEntity.createAttributes().m_22265_());
        event.put(MALTRUANT.get(), MaltruantEntity.createAttributes().m_22265_());
        event.put(EXO_SKULL.get(), ExoSkullEntity.createAttributes().m_22265_());
        event.put(SUBDORA.get(), SubdoraEntity.createAttributes().m_22265_());
        // Attributes for this type come from a Monster base even though the entity extends the
        // wandering trader.
        event.put(KIRARA_HOSHI.get(), KiraraHoshiEntity.createAttributes().m_22265_());
    }
}
