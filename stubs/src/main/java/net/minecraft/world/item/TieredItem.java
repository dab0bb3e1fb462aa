// Part of the stand-in host: a plain replacement for Minecraft's TieredItem, written from the mod's calls.
package net.minecraft.world.item;

/** An item made of a tool tier, which gives its durability unless the properties set one. */
public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Item.Properties properties) {
        super(properties.m_41499_(tier.m_6609_()));
        this.tier = tier;
    }

    public Tier m_43314_() {
        return tier;
    }

    @Override
    public int m_6473_() {
        return tier.m_6601_();
    }
}
