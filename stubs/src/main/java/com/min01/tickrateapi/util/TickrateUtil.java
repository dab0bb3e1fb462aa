// Part of the stand-in host: a plain replacement for TickrateAPI's TickrateUtil, written from the mod's calls.
package com.min01.tickrateapi.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import com.min01.tickrateapi.TickrateAPI;
import com.min01.tickrateapi.capabilities.TickrateCapabilityImpl;

/**
 * Tick rates kept in maps: per entity (its capability), per dimension, and per area (a box in a
 * dimension), and entities excluded from their dimension's rate. The mod only reads the dimension,
 * area and exclusion tables and nothing it calls fills them, so here they stay empty.
 */
public final class TickrateUtil {
    private static final Map<Entity, TickrateCapabilityImpl> ENTITY_TICKRATES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Set<Entity> EXCLUDED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private static final Map<ResourceKey<Level>, CustomTimer> DIMENSION_TIMERS = Collections.synchronizedMap(new HashMap<>());
    private static final List<Area> AREAS = Collections.synchronizedList(new ArrayList<>());

    private TickrateUtil() {
    }

    /**
     * The entity's tick-rate state, made (at the default rate) on first use and attached to the
     * entity as its TICKRATE capability.
     */
    public static TickrateCapabilityImpl getCapability(Entity entity) {
        return ENTITY_TICKRATES.computeIfAbsent(entity, key -> {
            TickrateCapabilityImpl capability = new TickrateCapabilityImpl(key);
            key.attachCapability(TickrateCapabilityImpl.TICKRATE, capability);
            return capability;
        });
    }

    /** Sets both the entity's base and current rate. */
    public static void setTickrate(Entity entity, float tickrate) {
        TickrateCapabilityImpl capability = getCapability(entity);
        capability.setBaseTickrate(tickrate);
        capability.setTickrate(tickrate);
    }

    public static void resetTickrate(Entity entity) {
        setTickrate(entity, TickrateAPI.DEFAULT_TICKRATE);
    }

    public static float getTickrate(Entity entity) {
        TickrateCapabilityImpl capability = ENTITY_TICKRATES.get(entity);
        return capability == null ? TickrateAPI.DEFAULT_TICKRATE : capability.getTickrate();
    }

    /** Whether the entity runs on its own timer, i.e. at other than the default rate. */
    public static boolean hasTimer(Entity entity) {
        return getTickrate(entity) != TickrateAPI.DEFAULT_TICKRATE;
    }

    @Nullable
    public static CustomTimer getTimer(Entity entity) {
        TickrateCapabilityImpl capability = ENTITY_TICKRATES.get(entity);
        return capability == null ? null : capability.getTimer();
    }

    @Nullable
    public static CustomTimer getBaseTimer(Entity entity) {
        TickrateCapabilityImpl capability = ENTITY_TICKRATES.get(entity);
        return capability == null ? null : capability.getBaseTimer();
    }

    public static boolean isExcluded(Entity entity) {
        return EXCLUDED.contains(entity);
    }

    public static boolean hasDimensionTimer(ResourceKey<Level> dimension) {
        return DIMENSION_TIMERS.containsKey(dimension);
    }

    @Nullable
    public static CustomTimer getDimensionTimer(ResourceKey<Level> dimension) {
        return DIMENSION_TIMERS.get(dimension);
    }

    /**
     * The rate of the first area of the dimension that holds the position or overlaps the box, or
     * the default rate when there is none.
     */
    public static float getArea(ResourceKey<Level> dimension, AABB box, Vec3 pos) {
        synchronized (AREAS) {
            for (Area area : AREAS) {
                if (area.dimension().equals(dimension)
                        && ((pos != null && area.box().m_82390_(pos)) || (box != null && area.box().m_82381_(box)))) {
                    return area.tickrate();
                }
            }
        }
        return TickrateAPI.DEFAULT_TICKRATE;
    }

    private record Area(ResourceKey<Level> dimension, AABB box, float tickrate) {
    }
}
