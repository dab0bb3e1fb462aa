/*
 * A toggled pulse item whose energy is kept as the stack's m_41773_ value, counting ticks spent
 * out of 2400. Using it flips an Enabled tag. From the off hand, with an alienevo:upgrade_crystal
 * in the main hand, it instead refills 600 units and uses one crystal. While enabled, the server
 * spends one unit per inventory tick, emits a particle every 15 ticks and, in the first 16 ticks
 * of each 30, hits living entities in a ring growing out to 12 blocks; at full spend the item
 * switches itself off.
 */
package chrono.item;

import chrono.particle.ParticleRegistry;
import chrono.sound.SoundsRegistry;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public class GalvanEmpItem extends ItemRegistry.TooltipItem {
    /**
     * Energy is stored inverted: a spent count of 0 means full and MAX_ENERGY means empty, so at
     * one unit per tick a full charge lasts 2400 ticks.
     */
    private static final int MAX_ENERGY = 2400;
    private static final int RECHARGE_AMOUNT = 600;
    /**
     * Matched against the registry id of the main-hand item, so a refill happens only when that
     * item is registered under this id.
     */
    private static final ResourceLocation CRYSTAL_ID = ResourceLocation.fromNamespaceAndPath("alienevo", "upgrade_crystal");

    public GalvanEmpItem(Item.Properties props, String tooltipKey) {
        super(props, tooltipKey);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(@Nonnull Level level, @Nonnull Player player, @Nonnull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        ItemStack mainHandStack = player.m_21205_();
        if (hand == InteractionHand.OFF_HAND && CRYSTAL_ID.equals(ForgeRegistries.ITEMS.getKey(mainHandStack.m_41720_()))) {
            // A stack with nothing spent fails without using a crystal.
            if (stack.m_41773_() > 0) {
                if (!level.f_46443_) {
                    // A spent count of 1000 becomes 400, and 300 clamps to 0; the crystal is kept
                    // when player.m_150110_().f_35937_ is set.
                    stack.m_41721_(Math.max(0, stack.m_41773_() - RECHARGE_AMOUNT));
                    if (!player.m_150110_().f_35937_) mainHandStack.m_41774_(1);
                }
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundsRegistry.EMP_CHARGE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
                return InteractionResultHolder.m_19092_(stack, level.m_5776_());
            } else {
                return InteractionResultHolder.m_19100_(stack);
            }
        }
        boolean isEnabled = isEnabled(stack);
        int currentEnergy = MAX_ENERGY - stack.m_41773_();
        // An empty item can still be switched off, but cannot be switched on.
        if (!isEnabled && currentEnergy <= 0) {
            level.m_6263_(player, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 1.0F, 1.0F);
            return InteractionResultHolder.m_19100_(stack);
        }
        boolean newState = !isEnabled;
        setEnabled(stack, newState);
        // Switching on plays at pitch 1.0, switching off at 0.8.
        level.m_6263_(player, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundsRegistry.TURN_ON.get(), SoundSource.PLAYERS, 0.45F, newState ? 1.0F : 0.8F);
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_6883_(@Nonnull ItemStack stack, @Nonnull Level level, @Nonnull Entity entity, int slotId, boolean isSelected) {
        // Everything below runs in any inventory slot, not only when the item is held.
        if (!isEnabled(stack)) return;
        if (!level.f_46443_) {
            int damage = stack.m_41773_();
            // On reaching MAX_ENERGY the item switches off and the count stays at that value.
            if (damage >= MAX_ENERGY) {
                setEnabled(stack, false);
                if (entity instanceof Player p) level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 0.8F, 1.0F);
            } else {
                stack.m_41721_(damage + 1);
            }
        }
        if (!level.f_46443_ && level instanceof ServerLevel serverLevel) {
            if (entity.f_19797_ % 15 == 0) {
                serverLevel.m_8767_(ParticleRegistry.EMP_WAVE.get(), entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(), 1, 0, 0, 0, 0);
            }
            // In each 30-tick cycle of the holder's f_19797_ count, ticks 0 to 15 drive the ring:
            // at timer 5 the radii are 4.0 and 3.0, at 15 they are 12.0 and 11.0, and ticks 16 to
            // 29 deal nothing.
            int timer = entity.f_19797_ % 30;
            if (timer >= 0 && timer <= 15) {
                double outerRadius = (double) timer / 15.0 * 12.0;
                double innerRadius = Math.max(0.0, outerRadius - 1.0);
                applyRippleDamage(level, entity, outerRadius, innerRadius);
            }
            // The pulse sound marks the start of each cycle.
            if (timer == 0) {
                level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundsRegistry.EMP.get(), SoundSource.PLAYERS, 0.5F, 1.0F);
            }
        }
    }

    @Override
    public void m_7373_(@Nonnull ItemStack stack, @Nullable Level level, @Nonnull List<Component> tooltip, @Nonnull TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        // Whole seconds at 20 ticks each: a spent count of 2000 leaves 400 ticks, 20 seconds,
        // shown in red; 1900 leaves 25 seconds, shown in gold.
        int seconds = (MAX_ENERGY - stack.m_41773_()) / 20;
        ChatFormatting color = seconds > 20 ? ChatFormatting.GOLD : ChatFormatting.RED;
        tooltip.add(Component.m_237110_("tooltip.chrono.energy_remaining", seconds).m_130940_(color));
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Returning slotChanged stops the per-tick energy change from replaying the equip
        // animation while the stack stays in the same slot.
        return slotChanged;
    }

    private void applyRippleDamage(Level level, Entity source, double outerRadius, double innerRadius) {
        // The box grows the holder's bounds by the outer radius; the exact distance test below
        // trims it to a ring one block wide.
        AABB checkArea = source.m_20191_().m_82400_(outerRadius);
        List<LivingEntity> targets = level.m_45976_(LivingEntity.class, checkArea);
        // The damage source is looked up on every call from the level's registry by the key
        // chrono:emp.
        DamageSource empDamage = new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(
                ResourceKey.m_135785_(Registries.f_268580_, ResourceLocation.fromNamespaceAndPath("chrono", "emp"))));
        for (LivingEntity target : targets) {
            // The holder is skipped unless its m_19880_ set contains Clockwork_Activate or
            // Clockwork_Technobubble.
            if (target == source && !source.m_19880_().contains("Clockwork_Activate") && !source.m_19880_().contains("Clockwork_Technobubble")) continue;
            if (level instanceof ServerLevel serverLevel) {
                // Particles appear on every living entity in the box, including those outside the
                // ring that take no damage.
                serverLevel.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), target.m_20188_(), target.m_20189_(), 10, 0.5, 0.2, 0.5, 0.1);
            }
            double dist = target.m_20270_(source);
            // Only targets whose distance lies between the two radii, ends included, are hit for
            // 0.1.
            if (dist <= outerRadius && dist >= innerRadius) {
                target.m_6469_(empDamage, 0.1f);
                target.f_20916_ = 0;
                target.f_20917_ = 0;
                target.f_19802_ = 0;
            }
        }
    }

    public static boolean isEnabled(ItemStack stack) {
        // A stack with no tag reads as disabled.
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_("Enabled");
    }

    public static void setEnabled(ItemStack stack, boolean enabled) {
        // Writes the same Enabled boolean that isEnabled reads.
        stack.m_41784_().m_128379_("Enabled", enabled);
    }

    @Override
    public boolean m_5812_(@Nonnull ItemStack stack) {
        return isEnabled(stack);
    }
}
