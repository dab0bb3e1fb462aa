// Part of the stand-in host: a plain replacement for Minecraft's Enchantment, written from the mod's calls.
package net.minecraft.world.item.enchantment;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** An enchantment kind: rarity, which items take it, the slots it counts in and its levels. */
public abstract class Enchantment {
    private final EquipmentSlot[] slots;
    private final Rarity rarity;
    public final EnchantmentCategory f_44672_;
    @Nullable
    protected String f_44673_;

    protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        this.rarity = rarity;
        this.f_44672_ = category;
        this.slots = slots;
    }

    public Rarity m_44699_() {
        return rarity;
    }

    public int m_44702_() {
        return 1;
    }

    public int m_6586_() {
        return 1;
    }

    public int m_6183_(int level) {
        return 1 + level * 10;
    }

    public int m_6175_(int level) {
        return m_6183_(level) + 5;
    }

    /** Two enchantments go together when neither rejects the other, and they differ. */
    public final boolean m_44695_(Enchantment other) {
        return m_5975_(other) && other.m_5975_(this);
    }

    protected boolean m_5975_(Enchantment other) {
        return this != other;
    }

    protected String m_44703_() {
        if (f_44673_ == null) {
            ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(this);
            // An unregistered enchantment gets "enchantment.unregistered" here, where Minecraft
            // gives "enchantment.unregistered_sadface"; slashes in the path stay, where Minecraft
            // turns them into dots.
            f_44673_ = id == null ? "enchantment.unregistered" : "enchantment." + id.m_135827_() + "." + id.m_135815_();
        }
        return f_44673_;
    }

    public String m_44704_() {
        return m_44703_();
    }

    /** The name with its level numeral; curses are red, others grey. */
    public Component m_44700_(int level) {
        MutableComponent name = Component.m_237115_(m_44704_());
        name.m_130940_(m_6589_() ? ChatFormatting.RED : ChatFormatting.GRAY);
        if (level != 1 || m_6586_() != 1) {
            name.m_7220_(Component.m_237113_(" ")).m_7220_(Component.m_237115_("enchantment.level." + level));
        }
        return name;
    }

    public boolean m_6081_(ItemStack stack) {
        return f_44672_.m_7454_(stack.m_41720_());
    }

    public boolean m_6591_() {
        return false;
    }

    public boolean m_6589_() {
        return false;
    }

    public boolean m_6594_() {
        return true;
    }

    public boolean m_6592_() {
        return true;
    }

    public enum Rarity {
        COMMON(10),
        UNCOMMON(5),
        RARE(2),
        VERY_RARE(1);

        private final int weight;

        Rarity(int weight) {
            this.weight = weight;
        }

        public int m_44716_() {
            return weight;
        }
    }
}
