/*
 * Declares the mod's items in a deferred register under the chrono namespace. Each field pairs an
 * id with a supplier that builds the item only once the register is attached through register and
 * the registry event fires. Several entries are TooltipItem or one of its shown subclasses, which
 * add one gray italic line from a translation key to the tooltip. Block items wrap blocks from
 * BlockRegistry, and two music discs wrap sounds from SoundsRegistry.
 */
package chrono.item;

import chrono.block.BlockRegistry;
import chrono.sound.SoundsRegistry;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.RecordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ItemRegistry {
    /**
     * Nothing in this register exists until register(eventBus) is called, and the RegistryObject
     * fields stay empty until then.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "chrono");

    /**
     * The four timeclock parts share one settings chain, m_41487_(16) and Rarity.EPIC, and differ
     * only in id and tooltip key.
     */
    public static final RegistryObject<Item> TIMECLOCK_CORE = ITEMS.register("timeclock_core",
            () -> new TooltipItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC),
                    "item.chrono.timeclock_core.tooltip"));

    public static final RegistryObject<Item> TIMECLOCK_CHIP_1 = ITEMS.register("timeclock_chip1",
            () -> new TooltipItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC),
                    "item.chrono.timeclock_chip1.tooltip"));

    public static final RegistryObject<Item> TIMECLOCK_CHIP_2 = ITEMS.register("timeclock_chip2",
            () -> new TooltipItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC),
                    "item.chrono.timeclock_chip2.tooltip"));

    public static final RegistryObject<Item> TIMECLOCK_KEY = ITEMS.register("timeclock_key",
            () -> new TooltipItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC),
                    "item.chrono.timeclock_key.tooltip"));

    /**
     * Same settings as the parts, but built as ClockworkGearItem.
     */
    public static final RegistryObject<Item> TIMECLOCK_GEAR = ITEMS.register("timeclock_gear",
            () -> new ClockworkGearItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC),
                    "item.chrono.timeclock_gear.tooltip"));

    /**
     * The supplier reads BlockRegistry's block when it runs, so that block must already be
     * registered; Forge fills the block registry before items.
     */
    public static final RegistryObject<Item> MALTRUANT_KEY_ITEM = ITEMS.register("maltruant_key_block",
            () -> new BlockRegistry.TooltipBlockItem(BlockRegistry.MALTRUANT_KEY_BLOCK.get(),
                    "item.chrono.maltruant_key_block.tooltip", true));

    public static final RegistryObject<Item> MALTRUANT_GEAR_ITEM = ITEMS.register("maltruant_gear_block",
            () -> new BlockRegistry.TooltipBlockItem(BlockRegistry.MALTRUANT_GEAR_BLOCK.get(),
                    "item.chrono.maltruant_gear_block.tooltip", true));

    public static final RegistryObject<Item> MALTRUANT_HEX_ITEM = ITEMS.register("maltruant_hex_block",
            () -> new BlockRegistry.TooltipBlockItem(BlockRegistry.MALTRUANT_HEX_BLOCK.get(),
                    "item.chrono.maltruant_hex_block.tooltip", true));

    public static final RegistryObject<Item> MALTRUANT_PARTI_ITEM = ITEMS.register("maltruant_part1_block",
            () -> new BlockRegistry.TooltipBlockItem(BlockRegistry.MALTRUANT_PARTI_BLOCK.get(),
                    "item.chrono.maltruant_part1_block.tooltip", true));

    public static final RegistryObject<Item> MALTRUANT_PARTII_ITEM = ITEMS.register("maltruant_part2_block",
            () -> new BlockRegistry.TooltipBlockItem(BlockRegistry.MALTRUANT_PARTII_BLOCK.get(),
                    "item.chrono.maltruant_part2_block.tooltip", true));

    /**
     * Unlike the parts, the DNA is built with m_41487_(1).
     */
    public static final RegistryObject<Item> CHRONOSAPIEN_DNA = ITEMS.register("chronosapien_dna",
            () -> new TooltipItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC),
                    "item.chrono.chronosapien_dna.tooltip"));

    /**
     * The two icon items are plain Items with no tooltip, and neither is among the entries
     * ChronosapienTabContents.populate adds.
     */
    public static final RegistryObject<Item> CHRONOSAPIEN_ICON = ITEMS.register("chronosapien_icon",
            () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> CHRONOSAPIEN_UPGRADE_ICON = ITEMS.register("chronosapien_upgrade_icon",
            () -> new Item(new Item.Properties()));

    /**
     * The tooltip key is forwarded through GalvanCompassItem to TooltipItem.
     */
    public static final RegistryObject<Item> GALVAN_COMPASS = ITEMS.register("galvan_compass",
            () -> new GalvanCompassItem(new Item.Properties().m_41487_(1), "item.chrono.galvan_compass.tooltip"));

    public static final RegistryObject<Item> GALVAN_EMP = ITEMS.register("galvan_emp",
            () -> new GalvanEmpItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON),
                    "item.chrono.galvan_emp.tooltip"));

    /**
     * Only this entry adds m_41486_ to its settings.
     */
    public static final RegistryObject<Item> TIME_REBORN_DEVICE = ITEMS.register("time_reborn_device",
            () -> new TimeRebornDevice(new Item.Properties().m_41487_(1).m_41486_(),
                    "item.chrono.time_reborn_device.tooltip"));

    /**
     * RecordItem takes the comparator output, a sound supplier passed unresolved, the settings and
     * the length in ticks; 3860 ticks is 193 seconds.
     */
    public static final RegistryObject<Item> DISC_MALTRUANT_P3 = ITEMS.register("disc_maltruant_p3",
            () -> new RecordItem(15, SoundsRegistry.MALTRUANT_BGM_P3,
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC), 3860));

    /**
     * 3420 ticks is 171 seconds.
     */
    public static final RegistryObject<Item> DISC_TIMEBEAST = ITEMS.register("disc_timebeast",
            () -> new RecordItem(15, SoundsRegistry.TIMEBEAST_BGM,
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC), 3420));

    /**
     * Must be called once with the mod event bus during setup, before any RegistryObject here is
     * read.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }

    /**
     * Base for items with one extra tooltip line; GalvanCompassItem and GalvanEmpItem extend it.
     */
    public static class TooltipItem extends Item {
        /**
         * Translation key, passed to Component.m_237115_ each time the tooltip is built.
         */
        private final String tooltipKey;

        public TooltipItem(Properties properties, String tooltipKey) {
            super(properties);
            this.tooltipKey = tooltipKey;
        }

        @Override
        public void m_7373_(@Nonnull ItemStack stack, @Nullable Level level, @Nonnull List<Component> tooltip, @Nonnull TooltipFlag flag) {
            // The line is added before super runs, so it sits above anything the parent adds;
            // GalvanEmpItem calls this first and then appends its energy line below it. The two
            // m_130940_ calls apply gray and then italic.
            tooltip.add(Component.m_237115_(tooltipKey)
                    .m_130940_(ChatFormatting.GRAY)
                    .m_130940_(ChatFormatting.ITALIC));
            super.m_7373_(stack, level, tooltip, flag);
        }
    }
}
