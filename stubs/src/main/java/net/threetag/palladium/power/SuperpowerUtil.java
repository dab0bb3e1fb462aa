// Part of the stand-in host: a plain replacement for Palladium's SuperpowerUtil, written from the mod's calls.
package net.threetag.palladium.power;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** The superpowers each entity has been given, by power id. */
public final class SuperpowerUtil {
    /**
     * Powers are kept only in memory, keyed weakly by the entity object, so given powers are not
     * saved with the entity as they are in Palladium.
     */
    private static final Map<LivingEntity, Set<ResourceLocation>> POWERS = Collections.synchronizedMap(new WeakHashMap<>());

    private SuperpowerUtil() {
    }

    public static boolean addSuperpower(LivingEntity entity, ResourceLocation powerId) {
        return POWERS.computeIfAbsent(entity, e -> new LinkedHashSet<>()).add(powerId);
    }

    public static boolean removeSuperpower(LivingEntity entity, ResourceLocation powerId) {
        Set<ResourceLocation> powers = POWERS.get(entity);
        return powers != null && powers.remove(powerId);
    }

    public static boolean hasSuperpower(LivingEntity entity, ResourceLocation powerId) {
        Set<ResourceLocation> powers = POWERS.get(entity);
        return powers != null && powers.contains(powerId);
    }

    public static Set<ResourceLocation> getSuperpowerIds(LivingEntity entity) {
        Set<ResourceLocation> powers = POWERS.get(entity);
        return powers == null ? Set.of() : Collections.unmodifiableSet(powers);
    }
}
