// Part of the stand-in host: a plain replacement for Minecraft's SpawnEggItem, written from the mod's calls.
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** An egg that, used on a block, spawns its entity on that block (or in it, if it can be replaced). */
public class SpawnEggItem extends Item {
    private static final int TAG_COMPOUND = 10;
    private static final int TAG_STRING = 8;

    private final int backgroundColor;
    private final int highlightColor;
    @Nullable
    private final EntityType<?> defaultType;

    public SpawnEggItem(@Nullable EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Item.Properties properties) {
        super(properties);
        this.defaultType = defaultType;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    /** Layer 0 is the background colour, layer 1 the spots. */
    public int m_43211_(int tintIndex) {
        return tintIndex == 0 ? backgroundColor : highlightColor;
    }

    /** The type named by the stack's EntityTag.id, else the egg's own type. */
    @Nullable
    public EntityType<?> m_43228_(@Nullable CompoundTag tag) {
        if (tag != null && tag.m_128425_("EntityTag", TAG_COMPOUND)) {
            CompoundTag entityTag = tag.m_128469_("EntityTag");
            if (entityTag.m_128425_("id", TAG_STRING)) {
                EntityType<?> named = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.parse(entityTag.m_128461_("id")));
                if (named != null) return named;
            }
        }
        return defaultType;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = context.m_43722_();
        BlockPos clicked = context.m_8083_();
        BlockPos pos = level.m_8055_(clicked).m_247087_() ? clicked : clicked.m_121945_(context.m_43719_());
        EntityType<?> type = m_43228_(stack.m_41783_());
        if (type == null) return InteractionResult.PASS;
        Entity entity = type.m_20615_(serverLevel);
        if (entity == null) return InteractionResult.PASS;
        entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        if (entity instanceof Mob mob) {
            DifficultyInstance difficulty = new DifficultyInstance(serverLevel.m_46791_(), serverLevel.m_46467_(), 0L, 0.0F);
            // Forge's spawn hook: a listener may cancel the spawn, e.g. to put another mob in its place.
            if (net.minecraftforge.event.ForgeEventFactory.onFinalizeSpawn(mob, serverLevel, difficulty, MobSpawnType.SPAWN_EGG, null, null).isSpawnCancelled()) {
                return InteractionResult.CONSUME;
            }
        }
        if (stack.m_41788_()) entity.m_6593_(stack.m_41786_());
        serverLevel.m_7967_(entity);
        Player player = context.m_43723_();
        if (player == null || !player.m_7500_()) stack.m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
