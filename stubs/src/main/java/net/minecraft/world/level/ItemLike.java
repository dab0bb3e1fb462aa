// Part of the stand-in host: a plain replacement for net.minecraft.world.level.ItemLike, written from the mod's calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item: items themselves and blocks (their block item). */
public interface ItemLike {
    Item m_5456_();
}
