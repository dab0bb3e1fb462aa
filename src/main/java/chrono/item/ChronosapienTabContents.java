/*
 * Fills a creative-mode tab: populate hands the event, one call at a time, the timeclock parts,
 * compass, EMP, device, Maltruant block items, two discs, blocks, murals and spawn eggs, then a
 * book stack carrying the TIME_REBORN enchantment. Every entry is fetched through a
 * RegistryObject, so this code reads ItemRegistry, BlockRegistry, the spawn egg classes and
 * EnchantmentsRegistry, and needs all of them already registered.
 */
package chrono.item;

import chrono.block.BlockRegistry;
import chrono.enchantment.EnchantmentsRegistry;

import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;

public final class ChronosapienTabContents {
    /**
     * Private constructor, since the class only holds the static populate method.
     */
    private ChronosapienTabContents() {
    }

    /**
     * Entries reach the event in the order of the calls below, so reordering these lines reorders
     * what the event receives; each get() fails if its registry has not been filled yet.
     */
    public static void populate(BuildCreativeModeTabContentsEvent event) {
        event.m_246326_(ItemRegistry.TIMECLOCK_CORE.get());
        event.m_246326_(ItemRegistry.TIMECLOCK_CHIP_1.get());
        event.m_246326_(ItemRegistry.TIMECLOCK_CHIP_2.get());
        event.m_246326_(ItemRegistry.TIMECLOCK_KEY.get());
        event.m_246326_(ItemRegistry.GALVAN_COMPASS.get());
        event.m_246326_(ItemRegistry.GALVAN_EMP.get());
        event.m_246326_(ItemRegistry.TIMECLOCK_GEAR.get());
        event.m_246326_(ItemRegistry.CHRONOSAPIEN_DNA.get());
        event.m_246326_(ItemRegistry.TIME_REBORN_DEVICE.get());
        event.m_246326_(ItemRegistry.MALTRUANT_KEY_ITEM.get());
        event.m_246326_(ItemRegistry.MALTRUANT_GEAR_ITEM.get());
        event.m_246326_(ItemRegistry.MALTRUANT_HEX_ITEM.get());
        event.m_246326_(ItemRegistry.MALTRUANT_PARTI_ITEM.get());
        event.m_246326_(ItemRegistry.MALTRUANT_PARTII_ITEM.get());
        event.m_246326_(BlockRegistry.TIME_BOMB_BLOCK.get());
        event.m_246326_(ItemRegistry.DISC_MALTRUANT_P3.get());
        event.m_246326_(ItemRegistry.DISC_TIMEBEAST.get());
        event.m_246326_(BlockRegistry.ASH_BLOCK.get());
        event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_I_BLOCK.get());
        event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_II_BLOCK.get());
        event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_III_BLOCK.get());
        event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_IV_BLOCK.get());
        event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_V_BLOCK.get());
        event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_VI_BLOCK.get());
        event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_VII_BLOCK.get());
        event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_VIII_BLOCK.get());
        event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_IX_BLOCK.get());
        event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_X_BLOCK.get());
        event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_XI_BLOCK.get());
        event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_XII_BLOCK.get());
        // Spawn eggs are held as static fields on their own item classes, not in ItemRegistry.
        event.m_246326_(MaltruantSpawnEggItem.MALTRUANT_SPAWN_EGG.get());
        event.m_246326_(TimeBeastSpawnEggItem.TIME_BEAST_SPAWN_EGG.get());
        event.m_246326_(ExoSkullSpawnEggItem.EXO_SKULL_SPAWN_EGG.get());
        event.m_246326_(SubdoraSpawnEggItem.SUBDORA_SPAWN_EGG.get());
        event.m_246326_(KiraraHoshiSpawnEggItem.KIRARA_HOSHI_SPAWN_EGG.get());
        // The book is built as a full stack so the enchantment, TIME_REBORN at level 1, can be
        // stored on it before it is handed over.
        ItemStack timeRebornBook = new ItemStack(Items.f_42690_);
        EnchantedBookItem.m_41153_(timeRebornBook, new EnchantmentInstance(EnchantmentsRegistry.TIME_REBORN.get(), 1));
        // Unlike the entries above, this passes a prepared stack through m_246342_, so the data
        // attached to it goes along.
        event.m_246342_(timeRebornBook);
    }
}
