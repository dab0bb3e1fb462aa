// Part of the stand-in host: a plain replacement for net.minecraft.core.registries.BuiltInRegistries, written from the mod's calls.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * The shared registries. Each is a plain mutable {@link MappedRegistry}: the host and Forge's
 * DeferredRegister/ForgeRegistries add to them with {@code MappedRegistry.register(id, value)},
 * and {@link #registry(ResourceKey)} finds (or creates) the registry for any registry key.
 */
public final class BuiltInRegistries {
    private static final Map<ResourceLocation, MappedRegistry<?>> ALL = new ConcurrentHashMap<>();

    public static final MappedRegistry<Block> BLOCK = registry(Registries.BLOCK);
    public static final MappedRegistry<Item> ITEM = registry(Registries.ITEM);
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = registry(Registries.ENTITY_TYPE);
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = registry(Registries.BLOCK_ENTITY_TYPE);
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = registry(Registries.SOUND_EVENT);
    public static final MappedRegistry<ParticleType<?>> PARTICLE_TYPE = registry(Registries.PARTICLE_TYPE);
    public static final MappedRegistry<MobEffect> MOB_EFFECT = registry(Registries.MOB_EFFECT);
    public static final MappedRegistry<Enchantment> ENCHANTMENT = registry(Registries.ENCHANTMENT);
    public static final MappedRegistry<Attribute> ATTRIBUTE = registry(Registries.ATTRIBUTE);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = registry(Registries.CREATIVE_MODE_TAB);
    // Damage types are data-driven in Minecraft: vanilla ones plus data/<ns>/damage_type/<name>.json.
    public static final MappedRegistry<DamageType> DAMAGE_TYPE = registry(Registries.DAMAGE_TYPE);

    /** All registries, as a level's registryAccess() returns them. */
    public static final RegistryAccess ACCESS = new RegistryAccess() {
        @Override
        public <E> java.util.Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key) {
            @SuppressWarnings("unchecked")
            Registry<E> r = (Registry<E>) ALL.get(key.m_135782_());
            return java.util.Optional.ofNullable(r);
        }
    };

    static {
        // Damage types sit in this shared set here. In Minecraft they belong to each level, not to
        // the built-in registries.
        DAMAGE_TYPE.setLoader(DamageTypes::load);
    }

    private BuiltInRegistries() {
    }

    /** The registry for the key, created empty the first time it is asked for. */
    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> registry(ResourceKey<? extends Registry<T>> key) {
        // Any key gets an empty registry on first use, unlike Minecraft's fixed set.
        return (MappedRegistry<T>) ALL.computeIfAbsent(key.m_135782_(), k -> new MappedRegistry<>(key));
    }
}
