// Part of the stand-in host: a plain replacement for Minecraft's Item, written from the mod's calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/** An item kind. Its settings come from Properties; behaviour hooks are overridden by subclasses. */
public class Item implements ItemLike {
    /** Block to its item, filled as block items are made, so a block can answer asItem(). */
    public static final Map<Block, Item> f_41373_ = new HashMap<>();

    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final boolean fireResistant;
    @Nullable
    private final Item craftingRemainingItem;
    @Nullable
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.f_41478_;
        this.maxDamage = properties.f_41479_;
        this.rarity = properties.f_41481_;
        this.fireResistant = properties.f_41483_;
        this.craftingRemainingItem = properties.f_41480_;
    }

    /** The item a block turns into, or AIR when the block has none. */
    public static Item m_41439_(Block block) {
        Item item = f_41373_.get(block);
        return item != null ? item : Items.f_41852_;
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    public ItemStack m_7968_() {
        return new ItemStack(this);
    }

    public int m_41459_() {
        return maxStackSize;
    }

    public int m_41462_() {
        return maxDamage;
    }

    public boolean m_41465_() {
        return maxDamage > 0;
    }

    public boolean m_41475_() {
        return fireResistant;
    }

    @Nullable
    public Item m_41469_() {
        return craftingRemainingItem;
    }

    public boolean m_41470_() {
        return craftingRemainingItem != null;
    }

    /** Enchanted stacks are raised one step of rarity, as in Minecraft. */
    public Rarity m_41460_(ItemStack stack) {
        if (!stack.m_41793_()) return rarity;
        switch (rarity) {
            case COMMON:
            case UNCOMMON:
                return Rarity.RARE;
            case RARE:
                return Rarity.EPIC;
            default:
                return rarity;
        }
    }

    /** The registry id, or null for an item not (yet) registered. */
    @Nullable
    ResourceLocation registryId() {
        return ForgeRegistries.ITEMS.getKey(this);
    }

    public String m_5524_() {
        if (descriptionId == null) {
            ResourceLocation id = registryId();
            descriptionId = id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
        }
        return descriptionId;
    }

    public String m_5671_(ItemStack stack) {
        return m_5524_();
    }

    public Component m_41466_() {
        return Component.m_237115_(m_5524_());
    }

    public Component m_7626_(ItemStack stack) {
        return Component.m_237115_(m_5671_(stack));
    }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        return stack;
    }

    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    public int m_8105_(ItemStack stack) {
        return 0;
    }

    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }

    public boolean m_5812_(ItemStack stack) {
        return stack.m_41793_();
    }

    public boolean m_8120_(ItemStack stack) {
        return m_41459_() == 1 && m_41465_();
    }

    public int m_6473_() {
        return 0;
    }

    // Forge's item extension hooks (IForgeItem), kept on Item itself.

    /** Called each tick for a dropped stack; true means the item handled the tick itself. */
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        return false;
    }

    /** How long a dropped stack lives, in ticks (5 minutes by default). */
    public int getEntityLifespan(ItemStack stack, Level level) {
        return 6000;
    }

    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || !ItemStack.m_41728_(oldStack, newStack);
    }

    @Override
    public String toString() {
        ResourceLocation id = registryId();
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    /** Settings for a new item; each setter keeps its value and returns this. */
    public static class Properties {
        int f_41478_ = 64;
        int f_41479_;
        @Nullable
        Item f_41480_;
        Rarity f_41481_ = Rarity.COMMON;
        boolean f_41483_;

        public Properties m_41487_(int maxStackSize) {
            if (this.f_41479_ > 0) throw new RuntimeException("Unable to have damage AND stack.");
            this.f_41478_ = maxStackSize;
            return this;
        }

        public Properties m_41499_(int maxDamage) {
            return this.f_41479_ == 0 ? this.m_41503_(maxDamage) : this;
        }

        /** A damageable item always stacks to one. */
        public Properties m_41503_(int maxDamage) {
            this.f_41479_ = maxDamage;
            this.f_41478_ = 1;
            return this;
        }

        public Properties m_41495_(Item remainder) {
            this.f_41480_ = remainder;
            return this;
        }

        public Properties m_41497_(Rarity rarity) {
            this.f_41481_ = rarity;
            return this;
        }

        public Properties m_41486_() {
            this.f_41483_ = true;
            return this;
        }
    }
}
