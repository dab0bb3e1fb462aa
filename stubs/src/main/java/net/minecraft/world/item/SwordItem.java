// Part of the stand-in host: a plain replacement for Minecraft's SwordItem, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

public class SwordItem extends TieredItem {
    private final float attackDamage;

    public SwordItem(Tier tier, int attackDamageModifier, float attackSpeedModifier, Item.Properties properties) {
        super(tier, properties);
        this.attackDamage = (float) attackDamageModifier + tier.m_6631_();
    }

    public float m_43299_() {
        return attackDamage;
    }

    /** A hit wears the sword by one. */
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (stack.m_41763_()) stack.m_41721_(stack.m_41773_() + 1);
        return true;
    }
}
