// Part of the stand-in host: a plain replacement for Minecraft's ArmorMaterial, written from the mod's calls.
package net.minecraft.world.item;

/** What an armour piece is made of: durability and defense per piece, enchantability, name. */
public interface ArmorMaterial {
    int m_266425_(ArmorItem.Type type);

    int m_7366_(ArmorItem.Type type);

    int m_6646_();

    String m_6082_();

    float m_6651_();

    float m_6649_();
}
