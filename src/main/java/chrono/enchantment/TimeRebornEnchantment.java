package chrono.enchantment;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

import org.jetbrains.annotations.NotNull;

/**
 * The Time Reborn enchantment, applicable to chestplates, tridents and weapons.
 */
public class TimeRebornEnchantment extends Enchantment {

    /**
     * Constructor for the TimeRebornEnchantment.
     * @param rarity The rarity of the enchantment.
     * @param category The category of the enchantment.
     * @param slots The equipment slots the enchantment can be applied to.
     */
    protected TimeRebornEnchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        super(rarity, category, slots);
    }

    /**
     * Returns the formatted name of the enchantment, including a custom font icon.
     * @param level The level of the enchantment.
     * @return The formatted Component for the enchantment name.
     */
    @Override
    @NotNull
    public Component m_44700_(int level) {
        // The icon glyph renders from the "chrono:default" font, so that font must define this
        // code point or the icon shows as a missing character.
        MutableComponent icon = Component.m_237113_("\uE999")
                .m_130938_(style -> style.m_131150_(ResourceLocation.fromNamespaceAndPath("chrono", "default")));

        MutableComponent name = Component.m_237115_("enchantment.chrono.time_reborn");

        MutableComponent levelComponent = Component.m_237119_();
        // Level 1 shows no numeral, so the separating space is appended to the name only when a
        // level component follows it.
        if (level > 1) {
            levelComponent = Component.m_237115_("enchantment.level." + level).m_130940_(net.minecraft.ChatFormatting.GOLD);
            name.m_7220_(Component.m_237113_(" "));
        }

        return Component.m_237119_()
                .m_7220_(icon)
                .m_7220_(name)
                .m_7220_(levelComponent);
    }

    @Override
    public int m_6586_() {
        return 5;
    }

    @Override
    public int m_6183_(int level) {
        // Minimum cost rises by 5 per level from 20, so level 1 needs 20 and level 5 needs 40.
        return 20 + (level - 1) * 5;
    }

    @Override
    public int m_6175_(int level) {
        // Maximum cost rises by 10 per level from 50; level 5 gives 90, keeping the window above
        // the minimum at every level.
        return 50 + (level - 1) * 10;
    }

    @Override
    public boolean m_6591_() {
        return true;
    }

    @Override
    public boolean m_6594_() {
        return false;
    }

    @Override
    public boolean m_6592_() {
        return false;
    }

    /**
     * Determines if the enchantment can be applied to the given item stack.
     * @param stack The item stack to check.
     * @return {@code true} if the enchantment can be applied, {@code false} otherwise.
     */
    @Override
    public boolean m_6081_(ItemStack stack) {
        // Armor counts only when it occupies the chest slot, so helmets, leggings and boots are
        // rejected even though they share the armor type.
        if (stack.m_41720_() instanceof ArmorItem armor) {
            return armor.m_40402_() == EquipmentSlot.CHEST;
        } else {
            // Non-armor items qualify when they are the named item or anything the weapon category
            // accepts; every other item returns false.
            return stack.m_150930_(Items.f_42713_) || EnchantmentCategory.WEAPON.m_7454_(stack.m_41720_());
        }
    }
}
