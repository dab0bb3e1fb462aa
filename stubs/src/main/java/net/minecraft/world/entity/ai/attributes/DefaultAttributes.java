// Part of the stand-in host: a plain replacement for Minecraft's DefaultAttributes, written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeHooks;

/**
 * Where a living entity finds its attributes: the suppliers Forge's EntityAttributeCreationEvent
 * collected, then the vanilla kinds the stand-in knows.
 */
public final class DefaultAttributes {
    private DefaultAttributes() {
    }

    private static final class Vanilla {
        /**
         * Only five kinds are listed here. Minecraft lists every vanilla living kind, so in this
         * stub other kinds throw below.
         */
        static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = Map.of(
                EntityType.f_20532_, Player.m_36340_().m_22265_(),
                EntityType.f_20558_, Creeper.m_32318_().m_22265_(),
                EntityType.f_20460_, IronGolem.m_28883_().m_22265_(),
                EntityType.f_20492_, Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.5D).m_22268_(Attributes.f_22277_, 48.0D).m_22265_(),
                EntityType.f_20494_, Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.5D).m_22265_());
    }

    /** getSupplier */
    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = ForgeHooks.getAttributesView().get(type);
        if (supplier == null) {
            supplier = Vanilla.SUPPLIERS.get(type);
        }
        if (supplier == null) {
            throw new IllegalStateException("No attributes registered for " + type
                    + " (EntityAttributeCreationEvent must add them)");
        }
        return supplier;
    }

    /** hasSupplier */
    public static boolean m_22301_(EntityType<?> type) {
        return ForgeHooks.getAttributesView().containsKey(type) || Vanilla.SUPPLIERS.containsKey(type);
    }
}
