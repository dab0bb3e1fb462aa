// Part of the stand-in host: a plain replacement for Minecraft's EnchantmentHelper, written from the mod's calls.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** Reads and writes the enchantment list a stack keeps in its tag ({id, lvl} compounds). */
public class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static CompoundTag m_182443_(@Nullable ResourceLocation id, int level) {
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", String.valueOf(id));
        entry.m_128376_("lvl", (short) level);
        return entry;
    }

    @Nullable
    public static ResourceLocation m_182432_(Enchantment enchantment) {
        return ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
    }

    @Nullable
    public static ResourceLocation m_182446_(CompoundTag entry) {
        String id = entry.m_128461_("id");
        return id.isEmpty() ? null : ResourceLocation.parse(id);
    }

    /** The level, kept within 0..255 as Minecraft does. */
    public static int m_182438_(CompoundTag entry) {
        return Math.max(0, Math.min(255, entry.m_128451_("lvl")));
    }

    /** The enchantment's level on the stack from its tag; 0 when absent. */
    public static int getTagEnchantmentLevel(Enchantment enchantment, ItemStack stack) {
        if (stack.m_41619_()) return 0;
        ResourceLocation wanted = m_182432_(enchantment);
        if (wanted == null) return 0;
        ListTag list = stack.m_41785_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            if (wanted.equals(m_182446_(entry))) return m_182438_(entry);
        }
        return 0;
    }

    /**
     * All enchantments on the stack with their levels, in tag order; unknown ids are skipped. An
     * enchanted book answers with the enchantments it stores.
     */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> result = new LinkedHashMap<>();
        ListTag list = stack.m_150930_(Items.f_42690_) ? EnchantedBookItem.m_41163_(stack) : stack.m_41785_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            ResourceLocation id = m_182446_(entry);
            Enchantment enchantment = id == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(id);
            if (enchantment != null) result.put(enchantment, m_182438_(entry));
        }
        return result;
    }
}
