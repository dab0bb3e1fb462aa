// Part of the stand-in host: a plain replacement for Minecraft's ShieldItem, written from the mod's calls.
package net.minecraft.world.item;

/** A shield; the mod only tests for the class. Raising it is the block pose, held up to 72000 ticks. */
public class ShieldItem extends Item {
    public ShieldItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BLOCK;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }
}
