// Part of the stand-in host: a plain replacement for Minecraft's Rarity, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.ChatFormatting;

public enum Rarity {
    COMMON(ChatFormatting.WHITE),
    UNCOMMON(ChatFormatting.YELLOW),
    RARE(ChatFormatting.AQUA),
    EPIC(ChatFormatting.LIGHT_PURPLE);

    /** The colour of the item's name. */
    public final ChatFormatting f_43028_;

    Rarity(ChatFormatting color) {
        this.f_43028_ = color;
    }
}
