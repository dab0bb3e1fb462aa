// Part of the stand-in host: a plain replacement for Minecraft's Container, written from the mod's calls.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A fixed number of item slots. */
public interface Container extends Clearable {
    int m_6643_();

    boolean m_7983_();

    ItemStack m_8020_(int slot);

    /** Takes up to count items out of the slot. */
    ItemStack m_7407_(int slot, int count);

    /** Empties the slot and returns what was there. */
    ItemStack m_8016_(int slot);

    void m_6836_(int slot, ItemStack stack);

    default int m_6893_() {
        return 64;
    }

    void m_6596_();

    boolean m_6542_(Player player);
}
