// Part of the stand-in host: a plain replacement for Minecraft's BowItem, written from the mod's calls.
package net.minecraft.world.item;

/** A bow; the mod only tests for the class. Drawing takes up to 72000 ticks, shown as the bow pose. */
public class BowItem extends Item {
    public BowItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }
}
