/*
 * Builds the mod's advancement tree for data generation and hands each finished advancement to the
 * supplied consumer. A root entry anchors several branches. One runs through the TimeBeast kill to
 * its drops and a hidden spawn-egg find. Another runs from the compass through the Maltruant part
 * collection and the EMP to the Maltruant kill, with the aged-block and mural entries branching
 * off the collection step. A reborn-device entry hangs straight off the root. Each child is built
 * from its parent's finished object, so a parent must be created before any child that names it.
 */
package chrono.world;

import chrono.block.BlockRegistry;
import chrono.entity.EntityRegistry;
import chrono.item.ItemRegistry;
import chrono.item.MaltruantSpawnEggItem;
import chrono.item.TimeBeastSpawnEggItem;

import java.util.function.Consumer;

import javax.annotation.Nonnull;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.advancements.FrameType;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.KilledTrigger;
import net.minecraft.advancements.critereon.PlayerTrigger;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.common.data.ForgeAdvancementProvider;

/**
 * Implements Forge's generator hook, so the advancement provider drives this class by calling
 * generate.
 */
public class Advancements implements ForgeAdvancementProvider.AdvancementGenerator {
    /**
     * Creation order follows the tree: root first, then each parent before every child that passes
     * it to m_138398_.
     */
    @Override
    public void generate(@Nonnull HolderLookup.Provider registries, @Nonnull Consumer<Advancement> saver, @Nonnull ExistingFileHelper existingFileHelper) {
        // The root is the only entry that builds a full DisplayInfo, giving it a background
        // texture and all three trailing flags false. Every other entry passes null for the
        // background. Its single condition is named tick.
        Advancement root = Advancement.Builder.m_138353_()
                .m_138358_(new DisplayInfo(
                        new ItemStack(ItemRegistry.TIMECLOCK_GEAR.get()),
                        Component.m_237115_("advancement.chrono.root.title"),
                        Component.m_237115_("advancement.chrono.root.desc"),
                        ResourceLocation.parse("minecraft:textures/block/deepslate_bricks.png"),
                        FrameType.CHALLENGE, false, false, false
                ))
                .m_138386_("tick", PlayerTrigger.TriggerInstance.m_272050_())
                .m_138389_(saver, "chrono:main/root");

        // TimeBeast
        Advancement killTimeBeast = Advancement.Builder.m_138353_()
                .m_138398_(root)
                .m_138371_((ItemLike) TimeBeastSpawnEggItem.TIME_BEAST_SPAWN_EGG.get(),
                        Component.m_237115_("advancement.chrono.kill_timebeast.title"),
                        Component.m_237115_("advancement.chrono.kill_timebeast.desc"),
                        null,
                        FrameType.CHALLENGE, true, true, false)
                .m_138386_("killed_timebeast",
                        KilledTrigger.TriggerInstance.m_48134_
                                (EntityPredicate.Builder.m_36633_().m_36636_(EntityRegistry.TIME_BEAST.get())))
                .m_138389_(saver, "chrono:main/kill_timebeast");

        // Both drop entries take killTimeBeast as parent, so they sit below the kill in the tree.
        addSimpleItemAdv(saver, killTimeBeast, ItemRegistry.CHRONOSAPIEN_DNA.get(), "get_dna");
        addSimpleItemAdv(saver, killTimeBeast, ItemRegistry.DISC_TIMEBEAST.get(), "disc_timebeast");

        // The result is not kept because nothing hangs below it. It differs from the other kill
        // children only in its last display flag being true and in needing the spawn egg itself in
        // the inventory.
        Advancement.Builder.m_138353_()
                .m_138398_(killTimeBeast)
                .m_138371_((ItemLike) TimeBeastSpawnEggItem.TIME_BEAST_SPAWN_EGG.get(),
                        Component.m_237115_("advancement.chrono.lucky_timebeast.title"),
                        Component.m_237115_("advancement.chrono.lucky_timebeast.desc"),
                        null,
                        FrameType.CHALLENGE, true, true, true)
                .m_138386_("has_egg",
                        InventoryChangeTrigger.TriggerInstance.m_43199_((ItemLike) TimeBeastSpawnEggItem.TIME_BEAST_SPAWN_EGG.get()))
                .m_138389_(saver, "chrono:main/lucky_timebeast"); // hidden

        // Maltruant
        Advancement getCompass = addSimpleItemAdvReturn(saver, root, ItemRegistry.GALVAN_COMPASS.get(), "get_compass");

        // Lists five named inventory conditions, one per Maltruant part item. It is the parent of
        // the EMP, aged-block and mural entries, so it must stay above them.
        Advancement maltruantCollector = Advancement.Builder.m_138353_()
                .m_138398_(getCompass)
                .m_138371_(ItemRegistry.MALTRUANT_KEY_ITEM.get(),
                        Component.m_237115_("advancement.chrono.maltruant_parts.title"),
                        Component.m_237115_("advancement.chrono.maltruant_parts.desc"),
                        null,
                        FrameType.CHALLENGE, true, true, false)
                .m_138386_("part_key",
                        InventoryChangeTrigger.TriggerInstance.m_43199_(ItemRegistry.MALTRUANT_KEY_ITEM.get()))
                .m_138386_("part_gear",
                        InventoryChangeTrigger.TriggerInstance.m_43199_(ItemRegistry.MALTRUANT_GEAR_ITEM.get()))
                .m_138386_("part_hex",
                        InventoryChangeTrigger.TriggerInstance.m_43199_(ItemRegistry.MALTRUANT_HEX_ITEM.get()))
                .m_138386_("part1",
                        InventoryChangeTrigger.TriggerInstance.m_43199_(ItemRegistry.MALTRUANT_PARTI_ITEM.get()))
                .m_138386_("part2",
                        InventoryChangeTrigger.TriggerInstance.m_43199_(ItemRegistry.MALTRUANT_PARTII_ITEM.get()))
                .m_138389_(saver, "chrono:main/maltruant_collector");

        // The returning helper is used here because the EMP entry becomes the parent of the
        // Maltruant kill.
        Advancement getEmp = addSimpleItemAdvReturn(saver, maltruantCollector, ItemRegistry.GALVAN_EMP.get(), "get_emp");

        // Kill entries pair a spawn-egg icon, cast to ItemLike, with a KilledTrigger whose entity
        // predicate is built from the matching EntityRegistry type.
        Advancement killMaltruant = Advancement.Builder.m_138353_()
                .m_138398_(getEmp)
                .m_138371_((ItemLike) MaltruantSpawnEggItem.MALTRUANT_SPAWN_EGG.get(),
                        Component.m_237115_("advancement.chrono.kill_maltruant.title"),
                        Component.m_237115_("advancement.chrono.kill_maltruant.desc"),
                        null,
                        FrameType.CHALLENGE, true, true, false)
                .m_138386_("killed_maltruant",
                        KilledTrigger.TriggerInstance.m_48134_
                                (EntityPredicate.Builder.m_36633_().m_36636_(EntityRegistry.MALTRUANT.get())))
                .m_138389_(saver, "chrono:main/kill_maltruant");

        // Both rewards hang off killMaltruant. The time bomb is checked through its block item,
        // not the block.
        addSimpleItemAdv(saver, killMaltruant, BlockRegistry.TIME_BOMB_ITEM.get(), "time_bomb_master");
        addSimpleItemAdv(saver, killMaltruant, ItemRegistry.DISC_MALTRUANT_P3.get(), "disc_maltruant");

        // Branches straight from root, apart from either boss chain.
        addSimpleItemAdv(saver, root, ItemRegistry.TIME_REBORN_DEVICE.get(), "get_reborn_device");

        // Built by hand rather than through the helper, but it has the same shape: the ash block
        // item serves as both icon and single has_item condition.
        Advancement.Builder.m_138353_()
                .m_138398_(maltruantCollector)
                .m_138371_(BlockRegistry.ASH_BLOCK_ITEM.get(),
                        Component.m_237115_("advancement.chrono.get_aged_block.title"),
                        Component.m_237115_("advancement.chrono.get_aged_block.desc"),
                        null,
                        FrameType.CHALLENGE, true, true, false)
                .m_138386_("has_item",
                        InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ASH_BLOCK_ITEM.get()))
                .m_138389_(saver, "chrono:main/get_aged_block");

        // Twelve conditions, m1 to m12, one per mural block item; the first mural also serves as
        // the icon.
        Advancement.Builder.m_138353_()
                .m_138398_(maltruantCollector)
                .m_138371_(BlockRegistry.ANCIENT_CHRONO_MURAL_I.get(),
                        Component.m_237115_("advancement.chrono.mural_collector.title"),
                        Component.m_237115_("advancement.chrono.mural_collector.desc"),
                        null,
                        FrameType.CHALLENGE, true, true, false)
                .m_138386_("m1", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_I.get()))
                .m_138386_("m2", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_II.get()))
                .m_138386_("m3", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_III.get()))
                .m_138386_("m4", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_IV.get()))
                .m_138386_("m5", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_V.get()))
                .m_138386_("m6", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_VI.get()))
                .m_138386_("m7", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_VII.get()))
                .m_138386_("m8", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_VIII.get()))
                .m_138386_("m9", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_IX.get()))
                .m_138386_("m10", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_X.get()))
                .m_138386_("m11", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_XI.get()))
                .m_138386_("m12", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_XII.get()))
                .m_138389_(saver, "chrono:main/mural_collector");
    }

    /**
     * Drops the built advancement, for leaves that need no children.
     */
    private void addSimpleItemAdv(Consumer<Advancement> saver, Advancement parent, Item item, String id) {
        addSimpleItemAdvReturn(saver, parent, item, id);
    }

    /**
     * One id string drives every name. For example, id get_dna yields title key
     * advancement.chrono.get_dna.title, description key advancement.chrono.get_dna.desc and id
     * chrono:main/get_dna. The single condition is always named has_item, and the frame and flags
     * match most hand-built entries.
     */
    private Advancement addSimpleItemAdvReturn(Consumer<Advancement> saver, Advancement parent, Item item, String id) {
        return Advancement.Builder.m_138353_()
                .m_138398_(parent)
                .m_138371_(item,
                        Component.m_237115_("advancement.chrono." + id + ".title"),
                        Component.m_237115_("advancement.chrono." + id + ".desc"),
                        null,
                        FrameType.CHALLENGE, true, true, false)
                .m_138386_("has_item", InventoryChangeTrigger.TriggerInstance.m_43199_(item))
                .m_138389_(saver, "chrono:main/" + id);
    }
}
