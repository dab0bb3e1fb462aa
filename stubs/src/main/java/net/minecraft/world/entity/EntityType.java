// Part of the stand-in host: a plain replacement for Minecraft's EntityType, written from the mod's calls.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A kind of entity: how to make one, its size and category. The vanilla kinds the stand-in knows
 * are registered as "minecraft:<name>" when this class loads; the mod's kinds come through its
 * DeferredRegister. Both live in the entity type registry.
 */
public class EntityType<T extends Entity> {
    /** FALLING_BLOCK */
    public static final EntityType<FallingBlockEntity> f_20450_ = vanilla("falling_block",
            Builder.<FallingBlockEntity>m_20704_(FallingBlockEntity::new, MobCategory.MISC).m_20699_(0.98F, 0.98F));
    /** ITEM */
    public static final EntityType<ItemEntity> f_20461_ = vanilla("item",
            Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    /** EXPERIENCE_ORB */
    public static final EntityType<ExperienceOrb> f_20570_ = vanilla("experience_orb",
            Builder.<ExperienceOrb>m_20704_(ExperienceOrb::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
    /** LIGHTNING_BOLT */
    public static final EntityType<LightningBolt> f_20465_ = vanilla("lightning_bolt",
            Builder.<LightningBolt>m_20704_(LightningBolt::new, MobCategory.MISC).m_20698_().m_20699_(0.0F, 0.0F));
    /** BLOCK_DISPLAY */
    public static final EntityType<Display.BlockDisplay> f_268573_ = vanilla("block_display",
            Builder.<Display.BlockDisplay>m_20704_(Display.BlockDisplay::new, MobCategory.MISC).m_20699_(0.0F, 0.0F));
    /** CREEPER */
    public static final EntityType<Creeper> f_20558_ = vanilla("creeper",
            Builder.<Creeper>m_20704_(Creeper::new, MobCategory.MONSTER).m_20699_(0.6F, 1.7F));
    /** IRON_GOLEM */
    public static final EntityType<IronGolem> f_20460_ = vanilla("iron_golem",
            Builder.<IronGolem>m_20704_(IronGolem::new, MobCategory.MISC).m_20699_(1.4F, 2.7F));
    /** VILLAGER */
    public static final EntityType<Villager> f_20492_ = vanilla("villager",
            Builder.<Villager>m_20704_(Villager::new, MobCategory.MISC).m_20699_(0.6F, 1.95F));
    /** WANDERING_TRADER */
    public static final EntityType<WanderingTrader> f_20494_ = vanilla("wandering_trader",
            Builder.<WanderingTrader>m_20704_(WanderingTrader::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F));
    /** TRIDENT */
    public static final EntityType<ThrownTrident> f_20503_ = vanilla("trident",
            Builder.<ThrownTrident>m_20704_(ThrownTrident::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
    /** PLAYER: players are not made from a factory */
    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ = vanilla("player",
            Builder.<net.minecraft.world.entity.player.Player>m_20710_(MobCategory.MISC).m_20698_().m_20699_(0.6F, 1.8F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final boolean serialize;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final String builtName;
    @Nullable
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, boolean serialize, boolean fireImmune,
            EntityDimensions dimensions, int clientTrackingRange, int updateInterval, String builtName) {
        this.factory = factory;
        this.category = category;
        this.serialize = serialize;
        this.fireImmune = fireImmune;
        this.dimensions = dimensions;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.builtName = builtName;
    }

    /**
     * Every vanilla kind here keeps the builder's default tracking range of 5 and update interval
     * of 3, while Minecraft gives many of them their own values. Lightning, for example, gets a
     * range of 16, and the item, orb, trident and falling block kinds get an interval of 20.
     */
    private static <T extends Entity> EntityType<T> vanilla(String path, Builder<T> builder) {
        EntityType<T> type = builder.m_20712_("minecraft:" + path);
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(path), type);
        return type;
    }

    /** getKey: the registry id */
    @Nullable
    public static ResourceLocation m_20613_(EntityType<?> type) {
        return ForgeRegistries.ENTITY_TYPES.getKey(type);
    }

    /** byString: the kind with this id, if any */
    public static Optional<EntityType<?>> m_20632_(String id) {
        ResourceLocation key;
        try {
            key = ResourceLocation.parse(id);
        } catch (RuntimeException badId) {
            return Optional.empty();
        }
        return ForgeRegistries.ENTITY_TYPES.containsKey(key)
                ? Optional.ofNullable(ForgeRegistries.ENTITY_TYPES.getValue(key)) : Optional.empty();
    }

    /** by(tag): the kind named by the tag's "id" */
    public static Optional<EntityType<?>> m_20637_(CompoundTag tag) {
        return m_20632_(tag.m_128461_("id"));
    }

    /** create(tag, level): makes the kind named by "id" and loads the tag into it */
    public static Optional<Entity> m_20642_(CompoundTag tag, Level level) {
        return m_20637_(tag).map(type -> type.m_20615_(level)).map(entity -> {
            entity.m_20258_(tag);
            return entity;
        });
    }

    /** loadEntityRecursive: makes the entity from the tag, then hands it to the callback */
    @Nullable
    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> callback) {
        // Only the top entity is built and passed to the callback. Minecraft's loadEntityRecursive
        // also builds each entry of the tag's "Passengers" list the same way and makes it ride the
        // new entity.
        return m_20642_(tag, level).map(callback).orElse(null);
    }

    @Nullable
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, Function<Entity, Entity> callback) {
        return m_20645_(tag, level, callback);
    }

    /** create(level): a fresh entity of this kind, or null when the kind has no factory */
    @Nullable
    public T m_20615_(Level level) {
        return this.factory.m_20721_(this, level);
    }

    public T create(Level level) {
        return this.m_20615_(level);
    }

    /** getCategory */
    public MobCategory m_20674_() {
        return this.category;
    }

    /** getDimensions */
    public EntityDimensions m_20680_() {
        return this.dimensions;
    }

    /** getWidth */
    public float m_20678_() {
        return this.dimensions.f_20377_;
    }

    /** getHeight */
    public float m_20679_() {
        return this.dimensions.f_20378_;
    }

    /** fireImmune */
    public boolean m_20672_() {
        return this.fireImmune;
    }

    /** canSerialize */
    public boolean m_20584_() {
        return this.serialize;
    }

    /** clientTrackingRange */
    public int m_20681_() {
        return this.clientTrackingRange;
    }

    /** updateInterval */
    public int m_20682_() {
        return this.updateInterval;
    }

    /** getDescriptionId: entity.namespace.path once registered, else from the built name */
    public String m_20675_() {
        if (this.descriptionId == null) {
            ResourceLocation key = m_20613_(this);
            String id = key != null ? key.m_135827_() + "." + key.m_135815_() : this.builtName.replace(':', '.');
            this.descriptionId = "entity." + id;
        }
        return this.descriptionId;
    }

    /** getDescription */
    public Component m_20676_() {
        return Component.m_237115_(this.m_20675_());
    }

    @Override
    public String toString() {
        ResourceLocation key = m_20613_(this);
        return key != null ? key.toString() : this.builtName;
    }

    /** Makes an entity of a kind in a level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        /** create */
        T m_20721_(EntityType<T> type, Level level);
    }

    /** Collects the settings of a kind. */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private boolean serialize = true;
        private boolean fireImmune;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;
        private EntityDimensions dimensions = EntityDimensions.m_20398_(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** createNothing: a kind that cannot be made from its type */
        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        /** sized */
        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20398_(width, height);
            return this;
        }

        /** noSave */
        public Builder<T> m_20698_() {
            this.serialize = false;
            return this;
        }

        /** fireImmune */
        public Builder<T> m_20719_() {
            this.fireImmune = true;
            return this;
        }

        /** clientTrackingRange */
        public Builder<T> m_20702_(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        /** updateInterval */
        public Builder<T> m_20717_(int interval) {
            this.updateInterval = interval;
            return this;
        }

        /** build */
        public EntityType<T> m_20712_(String name) {
            return new EntityType<>(this.factory, this.category, this.serialize, this.fireImmune, this.dimensions,
                    this.clientTrackingRange, this.updateInterval, name);
        }
    }
}
