// Part of the stand-in host: a plain replacement for Minecraft's EnchantmentInstance, written from the mod's calls.
package net.minecraft.world.item.enchantment;

/** An enchantment paired with a level. */
public class EnchantmentInstance {
    public final Enchantment f_44947_;
    public final int f_44948_;

    /**
     * No weight is set from the rarity here, unlike Minecraft.
     */
    public EnchantmentInstance(Enchantment enchantment, int level) {
        this.f_44947_ = enchantment;
        this.f_44948_ = level;
    }
}
