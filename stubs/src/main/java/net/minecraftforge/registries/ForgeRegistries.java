// Part of the stand-in host: a plain replacement for Forge's ForgeRegistries, written from the mod's calls.
package net.minecraftforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Forge's registries; each is a view over the game registry of the same key. */
public class ForgeRegistries {
    /**
     * Only these seven registries exist here; Forge's class has more, such as FLUIDS and
     * MOB_EFFECTS.
     */
    public static final IForgeRegistry<Block> BLOCKS = wrap(BuiltInRegistries.BLOCK);
    public static final IForgeRegistry<Item> ITEMS = wrap(BuiltInRegistries.ITEM);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = wrap(BuiltInRegistries.SOUND_EVENT);
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = wrap(BuiltInRegistries.ENCHANTMENT);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = wrap(BuiltInRegistries.ENTITY_TYPE);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = wrap(BuiltInRegistries.BLOCK_ENTITY_TYPE);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = wrap(BuiltInRegistries.PARTICLE_TYPE);

    private ForgeRegistries() {
    }

    private static <T> IForgeRegistry<T> wrap(MappedRegistry<T> registry) {
        return new ForgeRegistry<>(registry);
    }
}
