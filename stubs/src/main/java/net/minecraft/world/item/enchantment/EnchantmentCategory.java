// Part of the stand-in host: a plain replacement for Minecraft's EnchantmentCategory, written from the mod's calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;

/** Which items an enchantment may go on. */
public enum EnchantmentCategory {
    /**
     * Only ten categories exist in this stub, while Minecraft also defines DIGGER, FISHING_ROD,
     * WEARABLE and VANISHABLE, so code naming those does not compile against it.
     */
    ARMOR {
        @Override
        public boolean m_7454_(Item item) {
            return item instanceof ArmorItem;
        }
    },
    ARMOR_FEET {
        @Override
        public boolean m_7454_(Item item) {
            return item instanceof ArmorItem armor && armor.m_40402_() == EquipmentSlot.FEET;
        }
    },
    ARMOR_LEGS {
        @Override
        public boolean m_7454_(Item item) {
            return item instanceof ArmorItem armor && armor.m_40402_() == EquipmentSlot.LEGS;
        }
    },
    ARMOR_CHEST {
        @Override
        public boolean m_7454_(Item item) {
            return item instanceof ArmorItem armor && armor.m_40402_() == EquipmentSlot.CHEST;
        }
    },
    ARMOR_HEAD {
        @Override
        public boolean m_7454_(Item item) {
            return item instanceof ArmorItem armor && armor.m_40402_() == EquipmentSlot.HEAD;
        }
    },
    WEAPON {
        @Override
        public boolean m_7454_(Item item) {
            return item instanceof SwordItem;
        }
    },
    TRIDENT {
        @Override
        public boolean m_7454_(Item item) {
            return item == Items.f_42713_;
        }
    },
    BREAKABLE {
        @Override
        public boolean m_7454_(Item item) {
            return item.m_41465_();
        }
    },
    BOW {
        @Override
        public boolean m_7454_(Item item) {
            return item instanceof BowItem;
        }
    },
    CROSSBOW {
        @Override
        public boolean m_7454_(Item item) {
            return item instanceof CrossbowItem;
        }
    };

    public abstract boolean m_7454_(Item item);
}
