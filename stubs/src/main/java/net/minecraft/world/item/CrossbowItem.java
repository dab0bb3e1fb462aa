// Part of the stand-in host: a plain replacement for Minecraft's CrossbowItem, written from the mod's calls.
package net.minecraft.world.item;

/** A crossbow; the mod only tests for the class. */
public class CrossbowItem extends Item {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.CROSSBOW;
    }
}
