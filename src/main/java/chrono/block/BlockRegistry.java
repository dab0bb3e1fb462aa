/*
 * Registers the mod's blocks, block items and block-entity types in three deferred registers under
 * the "chrono" namespace, and defines TooltipBlockItem, used by the ash and time-bomb items. Item
 * and block-entity suppliers call get() on block entries, so they resolve only after the blocks
 * exist, and nothing is created until register hooks all three registers to a bus. When dropped, a
 * TooltipBlockItem places its block where it comes to rest, records the replaced state with
 * TimeManager and plays a sound. It also adds a gray, italic tooltip line.
 */
package chrono.block;

import chrono.time.TimeManager;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class BlockRegistry {

    /**
     * All three registers share the "chrono" namespace; an entry's id is this namespace plus the
     * string passed to register.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "chrono");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "chrono");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "chrono");

    public static final RegistryObject<Block> ASH_BLOCK = BLOCKS.register("ash_block", AshBlock::new);
    public static final RegistryObject<Block> MALTRUANT_KEY_BLOCK = BLOCKS.register("maltruant_key_block", MaltruantKey::new);
    public static final RegistryObject<Block> MALTRUANT_GEAR_BLOCK = BLOCKS.register("maltruant_gear_block", MaltruantGear::new);
    public static final RegistryObject<Block> MALTRUANT_HEX_BLOCK = BLOCKS.register("maltruant_hex_block", MaltruantHex::new);
    public static final RegistryObject<Block> MALTRUANT_PARTI_BLOCK = BLOCKS.register("maltruant_part1_block", MaltruantPartI::new);
    public static final RegistryObject<Block> MALTRUANT_PARTII_BLOCK = BLOCKS.register("maltruant_part2_block", MaltruantPartII::new);
    public static final RegistryObject<Block> TIME_BOMB_BLOCK = BLOCKS.register("chronosapien_time_bomb", TimeBomb::new);

    /**
     * The twelve mural entries use the same constructor and differ only by registry name, so each
     * yields an independent block with identical behaviour.
     */
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_I_BLOCK = BLOCKS.register("ancient_chrono_mural_i_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_II_BLOCK = BLOCKS.register("ancient_chrono_mural_ii_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_III_BLOCK = BLOCKS.register("ancient_chrono_mural_iii_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_IV_BLOCK = BLOCKS.register("ancient_chrono_mural_iv_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_V_BLOCK = BLOCKS.register("ancient_chrono_mural_v_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_VI_BLOCK = BLOCKS.register("ancient_chrono_mural_vi_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_VII_BLOCK = BLOCKS.register("ancient_chrono_mural_vii_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_VIII_BLOCK = BLOCKS.register("ancient_chrono_mural_viii_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_IX_BLOCK = BLOCKS.register("ancient_chrono_mural_ix_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_X_BLOCK = BLOCKS.register("ancient_chrono_mural_x_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_XI_BLOCK = BLOCKS.register("ancient_chrono_mural_xi_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_XII_BLOCK = BLOCKS.register("ancient_chrono_mural_xii_block", AncientChronoMuralBlock::new);

    /**
     * The false flag selects plain Item.Properties in the TooltipBlockItem constructor; the
     * time-bomb item below passes true and gets the m_41487_(1), m_41486_(), Rarity.EPIC chain
     * instead.
     */
    public static final RegistryObject<Item> ASH_BLOCK_ITEM = ITEMS.register("ash_block",
            () -> new TooltipBlockItem(ASH_BLOCK.get(), "block.chrono.ash_block.tooltip", false));

    public static final RegistryObject<Item> TIME_BOMB_ITEM = ITEMS.register("chronosapien_time_bomb_block",
            () -> new TooltipBlockItem(TIME_BOMB_BLOCK.get(), "block.chrono.chronosapien_time_bomb_block.tooltip", true));

    /**
     * Mural items are plain BlockItems with default properties, so they have no tooltip line and
     * none of TooltipBlockItem's drop-placement behaviour.
     */
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_I = ITEMS.register("ancient_chrono_mural_i_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_I_BLOCK.get(),
            new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_II = ITEMS.register("ancient_chrono_mural_ii_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_II_BLOCK.get(),
            new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_III = ITEMS.register("ancient_chrono_mural_iii_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_III_BLOCK.get(),
            new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_IV = ITEMS.register("ancient_chrono_mural_iv_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_IV_BLOCK.get(),
            new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_V = ITEMS.register("ancient_chrono_mural_v_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_V_BLOCK.get(),
            new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_VI = ITEMS.register("ancient_chrono_mural_vi_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_VI_BLOCK.get(),
            new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_VII = ITEMS.register("ancient_chrono_mural_vii_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_VII_BLOCK.get(),
            new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_VIII = ITEMS.register("ancient_chrono_mural_viii_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_VIII_BLOCK.get(),
            new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_IX = ITEMS.register("ancient_chrono_mural_ix_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_IX_BLOCK.get(),
            new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_X = ITEMS.register("ancient_chrono_mural_x_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_X_BLOCK.get(),
            new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_XI = ITEMS.register("ancient_chrono_mural_xi_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_XI_BLOCK.get(),
            new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_XII = ITEMS.register("ancient_chrono_mural_xii_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_XII_BLOCK.get(),
            new Item.Properties()));

    /**
     * Each block-entity type is bound to a single block through buildBlockEntityType, and the
     * block is looked up lazily inside the supplier.
     */
    public static final RegistryObject<BlockEntityType<MaltruantKeyBlockEntity>> MALTRUANT_KEY = BLOCK_ENTITIES.register(
            "maltruant_key", () -> buildBlockEntityType(MaltruantKeyBlockEntity::new, MALTRUANT_KEY_BLOCK.get()));

    public static final RegistryObject<BlockEntityType<MaltruantGearBlockEntity>> MALTRUANT_GEAR = BLOCK_ENTITIES.register(
            "maltruant_gear", () -> buildBlockEntityType(MaltruantGearBlockEntity::new, MALTRUANT_GEAR_BLOCK.get()));

    public static final RegistryObject<BlockEntityType<MaltruantHexBlockEntity>> MALTRUANT_HEX = BLOCK_ENTITIES.register(
            "maltruant_hex", () -> buildBlockEntityType(MaltruantHexBlockEntity::new, MALTRUANT_HEX_BLOCK.get()));

    public static final RegistryObject<BlockEntityType<MaltruantPartIBlockEntity>> MALTRUANT_PARTI = BLOCK_ENTITIES.register(
            "maltruant_part1", () -> buildBlockEntityType(MaltruantPartIBlockEntity::new, MALTRUANT_PARTI_BLOCK.get()));

    public static final RegistryObject<BlockEntityType<MaltruantPartIIBlockEntity>> MALTRUANT_PARTII = BLOCK_ENTITIES.register(
            "maltruant_part2", () -> buildBlockEntityType(MaltruantPartIIBlockEntity::new, MALTRUANT_PARTII_BLOCK.get()));

    public static final RegistryObject<BlockEntityType<TimeBombEntity>> TIME_BOMB = BLOCK_ENTITIES.register(
            "chronosapien_time_bomb", () -> buildBlockEntityType(TimeBombEntity::new, TIME_BOMB_BLOCK.get()));

    /**
     * Shared helper that turns a factory and its blocks into a type. The varargs lets one type
     * serve several blocks, though every caller here passes exactly one, and the null is handed
     * unchanged to m_58966_.
     */
    private static <T extends BlockEntity> BlockEntityType<T> buildBlockEntityType(BlockEntityType.BlockEntitySupplier<T> factory, Block... blocks) {
        return BlockEntityType.Builder.m_155273_(factory, blocks).m_58966_(null);
    }

    /**
     * Subscribes each deferred register to the given bus; until this runs, the RegistryObject
     * fields above hold nothing and calling get() on them fails.
     */
    public static void register(IEventBus event) {
        BLOCKS.register(event);
        ITEMS.register(event);
        BLOCK_ENTITIES.register(event);
    }

    public static class TooltipBlockItem extends BlockItem {
        /**
         * Translation key rendered as the first tooltip line; it is fixed per item and never
         * changes after construction.
         */
        private final String tooltipKey;

        /**
         * The unique flag only chooses which Item.Properties chain is passed to super; the tooltip
         * key is stored either way.
         */
        public TooltipBlockItem(Block block, String tooltipKey, boolean unique) {
            super(block, unique ?
                    new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC) :
                    new Item.Properties());

            this.tooltipKey = tooltipKey;
        }

        /**
         * Runs each tick for the dropped item entity and returns true only in the tick where it
         * places the block. Otherwise it returns false, which leaves normal item-entity processing
         * in place, and it retries on the next tick.
         */
        @Override
        public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
            // During a rewind nothing is placed, so the rewind's own block restorations are not
            // mixed with new placements.
            if (TimeManager.get().isRewinding()) {
                return false;
            }
            Level level = entity.m_9236_();
            // Placement happens only when level.f_46443_ is false and entity.m_20096_() is true;
            // every other tick returns false at the bottom.
            if (!level.f_46443_ && entity.m_20096_()) {
                BlockPos pos = entity.m_20183_();
                // If the state at the entity's own position fails m_247087_, the target moves once
                // to pos.m_7494_(). It moves only that single step: when the new position fails
                // too, the check below skips placement.
                if (!level.m_8055_(pos).m_247087_()) {
                    pos = pos.m_7494_();
                }
                // Record the block we're about to replace for rewind restoration
                BlockState currentState = level.m_8055_(pos);
                // Example: an entity at (5, 64, 5) whose state fails the check moves to
                // pos.m_7494_(); if that state also fails, nothing is placed, the method returns
                // false and the item stays an entity.
                if (level.m_8055_(pos).m_247087_()) {
                    // Snapshot current block before replacing it so rewind can restore it
                    if (level instanceof ServerLevel serverLevel) {
                        TimeManager.get().recordBlockChange(serverLevel, pos, currentState);
                    }
                    // The placed state is m_49966_() of this item's block, so every placement
                    // starts from that one state regardless of stack data apart from the isBroken
                    // copy below.
                    level.m_7731_(pos, m_40614_().m_49966_(), 3);

                    // Set isBroken flag on the block entity
                    BlockEntity be = level.m_7702_(pos);
                    // Only the time bomb's block entity receives stack data; placements of other
                    // blocks skip this branch.
                    if (be instanceof TimeBombEntity bomb) {
                        // Read isBroken from the item NBT
                        CompoundTag tag = stack.m_41737_("BlockEntityTag");
                        // The flag is copied only when the key is present, so a stack without it
                        // leaves the block entity's own isBroken value untouched.
                        if (tag != null && tag.m_128441_("isBroken")) {
                            bomb.isBroken = tag.m_128471_("isBroken");
                        }
                        bomb.m_6596_();
                        // The same state is passed as both old and new because only the block
                        // entity's field changed, not the block state.
                        level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);
                    }


                    // A null player argument means the sound is not tied to a player as its
                    // source.
                    level.m_5594_(
                            null,
                            pos,
                            SoundEvents.f_12447_,
                            SoundSource.BLOCKS,
                            1.0F,
                            1.0F
                    );

                    // One item of the stack is consumed per successful placement; the item entity
                    // is discarded once the stack is empty.
                    stack.m_41774_(1);
                    if (stack.m_41619_()) {
                        entity.m_146870_();
                    }

                    // Returning true after consuming an item reports that this tick's processing
                    // was handled here.
                    return true;
                }
            }
            return false;
        }


        /**
         * Gives the dropped entity the largest possible lifespan in ticks, so it does not age out
         * before it can place its block.
         */
        @Override
        public int getEntityLifespan(ItemStack stack, Level world) {
            return Integer.MAX_VALUE;
        }

        /**
         * After the normal update, when level.f_46443_ is false and the holder is an ItemEntity,
         * this calls m_149678_() and m_20331_(true) on that entity each tick.
         */
        @Override
        public void m_6883_(@Nonnull ItemStack stack, @Nonnull Level level, @Nonnull Entity entity, int slotIndex, boolean isSelected) {
            super.m_6883_(stack, level, entity, slotIndex, isSelected);

            if (!level.f_46443_ && entity instanceof ItemEntity itemEntity) {
                itemEntity.m_149678_();
                itemEntity.m_20331_(true);
            }
        }

        @Override
        public void m_7373_(@Nonnull ItemStack stack, @Nullable Level level,
                            @Nonnull List<Component> tooltip, @Nonnull TooltipFlag flag) {
            // The custom line is added before super's lines, so it appears above any tooltip lines
            // the base class adds.
            tooltip.add(Component.m_237115_(tooltipKey).m_130940_(ChatFormatting.GRAY).m_130940_(ChatFormatting.ITALIC));

            super.m_7373_(stack, level, tooltip, flag);
        }
    }
}
