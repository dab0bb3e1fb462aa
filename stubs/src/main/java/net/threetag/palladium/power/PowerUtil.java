// Part of the stand-in host: a plain replacement for Palladium's PowerUtil, written from the mod's calls.
package net.threetag.palladium.power;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class PowerUtil {
    private PowerUtil() {
    }

    /** Whether the entity currently has the power with this id. */
    public static boolean hasPower(LivingEntity entity, ResourceLocation powerId) {
        return entity != null && powerId != null && SuperpowerUtil.hasSuperpower(entity, powerId);
    }
}
