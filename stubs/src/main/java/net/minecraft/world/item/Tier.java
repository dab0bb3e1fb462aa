// Part of the stand-in host: a plain replacement for Minecraft's Tier, written from the mod's calls.
package net.minecraft.world.item;

/** A tool material: durability, mining speed, damage bonus, mining level and enchantability. */
public interface Tier {
    int m_6609_();

    float m_6624_();

    float m_6631_();

    int m_6604_();

    int m_6601_();
}
