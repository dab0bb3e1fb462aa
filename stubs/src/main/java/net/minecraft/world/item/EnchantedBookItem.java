// Part of the stand-in host: a plain replacement for Minecraft's EnchantedBookItem, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

/** A book keeps its enchantments under "StoredEnchantments", apart from the stack's own list. */
public class EnchantedBookItem {
    private static final int TAG_COMPOUND = 10;

    private EnchantedBookItem() {
    }

    /** getEnchantments */
    public static ListTag m_41163_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null ? tag.m_128437_("StoredEnchantments", TAG_COMPOUND) : new ListTag();
    }

    /** addEnchantment: a stored enchantment of the same kind is raised to the higher level. */
    public static void m_41153_(ItemStack stack, EnchantmentInstance instance) {
        ListTag list = m_41163_(stack);
        ResourceLocation id = EnchantmentHelper.m_182432_(instance.f_44947_);
        boolean stored = false;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            if (id != null && id.equals(EnchantmentHelper.m_182446_(entry))) {
                if (EnchantmentHelper.m_182438_(entry) < instance.f_44948_) entry.m_128376_("lvl", (short) instance.f_44948_);
                stored = true;
            }
        }
        if (!stored) list.add(EnchantmentHelper.m_182443_(id, instance.f_44948_));
        stack.m_41784_().m_128365_("StoredEnchantments", list);
    }
}
