// Part of the stand-in host: a plain replacement for Forge's BuildCreativeModeTabContentsEvent, written from the mod's calls.
package net.minecraftforge.event;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/**
 * Posted on the mod buses once per creative tab while its contents are built; listeners add
 * stacks through the Output methods (accept(ItemLike) is m_246326_, accept(ItemStack) m_246342_).
 * Forge collects the entries in a linked map with feature flags; the stand-in hands each entry to
 * the given output, normally the tab's own (CreativeModeTab#contentsOutput), and enables every item.
 */
public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent, CreativeModeTab.Output {
    private final CreativeModeTab tab;
    private final CreativeModeTab.Output entries;

    /**
     * Forge keeps tabKey and hasPermissions for its getters; this stub ignores both.
     */
    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey, boolean hasPermissions, CreativeModeTab.Output entries) {
        this.tab = tab;
        this.entries = entries;
    }

    public CreativeModeTab getTab() {
        return tab;
    }

    @Override
    public void m_246267_(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (stack.m_41613_() != 1) {
            throw new IllegalArgumentException("The stack count must be 1");
        }
        entries.m_246267_(stack, visibility);
    }
}
