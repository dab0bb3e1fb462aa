/*
 * Bridges two optional mods, timeclock and tickrateapi, through reflection so callers can ask
 * whether time is paused, whether an entity is frozen, and what tickrate applies to an entity,
 * area, dimension or server. ModList checks each mod once and caches the result. The first
 * positive check resolves the needed classes and members by trying several candidate class names.
 * Every query runs that check before touching a reflected member. Any member may stay null, and
 * the query then returns false or the caller's default. Freeze decisions combine timeclock answers
 * with tickrate readings compared against 20 with a 0.01 tolerance. repairStaleEntityTickrate
 * chains getDesiredEntityTickrate and forceEntityTickrateSync to write a rate back into an
 * entity's capability timers.
 */
package chrono.time;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.Util;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reflection-based integration with external:
 * - TimeClock mod (pausetime detection)
 * - TickrateAPI mod (server, entity, dimension and timer tickrate support)
 */
public class TimeClockIntegration {
    private static final Logger LOGGER = LoggerFactory.getLogger("Chrono/TimeClock");
    /**
     * Mod IDs passed to ModList.isLoaded; the two Boolean flags below cache the outcome of those
     * checks.
     */
    public static final String TIMECLOCK_MOD_ID = "timeclock";
    public static final String TICKRATE_API_ID = "tickrateapi";

    // Cache the detection result
    private static Boolean externalTimeClockPresent = null;
    /**
     * Null means not yet checked; the first isTickrateApiPresent call fills it and, when true,
     * runs initTickrateApi, so every tickrateapi member below stays null until that call happens.
     */
    private static Boolean tickrateApiPresent = null;

    // Reflection for TimeClock class and methods
    private static boolean reflectionInitialized = false;
    /**
     * Both stay null if the TimeFreezeHelper lookups fail; callers then answer "not paused" or
     * fall back to the level-wide check.
     */
    private static Method isTimePausedStaticMethod = null;
    private static Method shouldFreezeEntityMethod = null;

    // Reflection for TickrateAPI tickrate methods
    private static Method getServerTickrateMethod = null;
    /**
     * Resolved in initTickrateApi; each remains null when no candidate class provides it, and
     * every caller checks for null and returns its default instead of invoking.
     */
    private static Method getEntityTickrateMethod = null;
    private static Method getBaseTimerMethod = null;
    private static Method getAreaTickrateMethod = null;
    private static Method getDimensionTimerMethod = null;
    private static Method hasDimensionTimerMethod = null;
    private static Method isExcludedMethod = null;
    private static Method capabilitySetBaseTickrateMethod = null;
    private static Method capabilitySetTickrateMethod = null;
    private static Method capabilityTickMethod = null;

    /**
     * Filled from the first CustomTimer candidate with a public tickrate field and a public
     * (float, long) constructor; read by getTimerTickrate and used by rebuildCapabilityTimers.
     */
    private static Constructor<?> customTimerConstructor = null;
    private static Field timerTickrateField = null;
    /**
     * Non-public fields of the capability implementation, made accessible so
     * rebuildCapabilityTimers can replace the timer objects.
     */
    private static Field capabilityBaseTimerField = null;
    private static Field capabilityCurrentTimerField = null;
    /**
     * Token read from the implementation's static TICKRATE field; getTickrateCapabilityInstance
     * needs it to look the capability up on an entity.
     */
    private static Capability<?> tickrateEntityCapability = null;
    /**
     * Set to true before any lookup runs, so resolution is attempted only once even when every
     * candidate fails.
     */
    private static boolean tickrateApiInitialized = false;

    /**
     * Check if an external pausetime mod (TimeClock) is present.
     */
    public static boolean isExternalTimeClockPresent() {
        // The Boolean is null only before the first call; afterwards the cached ModList answer is
        // returned, and reflection runs only on the call that first finds the mod.
        if (externalTimeClockPresent == null) {
            externalTimeClockPresent = ModList.get().isLoaded(TIMECLOCK_MOD_ID);
            if (externalTimeClockPresent) {
                LOGGER.info("External TimeClock mod detected");
                initReflection();
            }
        }
        return externalTimeClockPresent;
    }

    /**
     * Check if TickrateAPI is present.
     */
    public static boolean isTickrateApiPresent() {
        // Same caching pattern as the timeclock check; initTickrateApi runs only on the first call
        // that finds tickrateapi loaded.
        if (tickrateApiPresent == null) {
            tickrateApiPresent = ModList.get().isLoaded(TICKRATE_API_ID);
            if (tickrateApiPresent) {
                LOGGER.info("TickrateAPI detected");
                initTickrateApi();
            }
        }
        return tickrateApiPresent;
    }

    /**
     * Resolve TickrateAPI classes and members via reflection, trying each known package name.
     */
    private static void initTickrateApi() {
        if (tickrateApiInitialized) {
            return;
        }
        tickrateApiInitialized = true;

        // Each group below tries its candidate class names in order and stops at the first one
        // where the required lookups succeed; a missing class or member throws into the ignored
        // catch and the next name is tried.
        String[] tickrateApiCandidates = new String[]{
                "dev.authorfu.tickrateapi.api.TickrateAPI",
                "com.tickrateapi.api.TickrateAPI",
                "com.min01.tickrateapi.TickrateAPI"
        };
        for (String className : tickrateApiCandidates) {
            try {
                Class<?> tickrateApiClass = Class.forName(className);
                // getMethod only finds public methods; the method is later invoked with a null
                // target, so it is called as a static method.
                getServerTickrateMethod = tickrateApiClass.getMethod("getTickrate", MinecraftServer.class);
                LOGGER.info("TickrateAPI server integration initialized: {}", className);
                break;
            } catch (Throwable ignored) {
            }
        }

        String[] tickrateUtilCandidates = new String[]{
                "com.min01.tickrateapi.util.TickrateUtil",
                "dev.authorfu.tickrateapi.util.TickrateUtil",
                "com.tickrateapi.util.TickrateUtil"
        };
        for (String className : tickrateUtilCandidates) {
            try {
                Class<?> tickrateUtilClass = Class.forName(className);
                getEntityTickrateMethod = tickrateUtilClass.getMethod("getTickrate", Entity.class);
                hasDimensionTimerMethod = tickrateUtilClass.getMethod("hasDimensionTimer", ResourceKey.class);
                getDimensionTimerMethod = tickrateUtilClass.getMethod("getDimensionTimer", ResourceKey.class);
                isExcludedMethod = tickrateUtilClass.getMethod("isExcluded", Entity.class);
                // The base timer and area lookups are optional; their own inner catches keep a
                // failure here from skipping the break and discarding the required methods found
                // above.
                try {
                    getBaseTimerMethod = tickrateUtilClass.getMethod("getBaseTimer", Entity.class);
                } catch (Throwable ignored) {
                }
                try {
                    getAreaTickrateMethod = tickrateUtilClass.getMethod("getArea", ResourceKey.class, AABB.class, Vec3.class);
                } catch (Throwable ignored) {
                }
                LOGGER.info("TickrateAPI entity/client integration initialized: {}", className);
                break;
            } catch (Throwable ignored) {
            }
        }

        String[] customTimerCandidates = new String[]{
                "com.min01.tickrateapi.util.CustomTimer",
                "dev.authorfu.tickrateapi.util.CustomTimer",
                "com.tickrateapi.util.CustomTimer"
        };
        for (String className : customTimerCandidates) {
            try {
                Class<?> customTimerClass = Class.forName(className);
                // getField and getConstructor see only public members, so the tickrate field and
                // the (float, long) constructor must both be public on the candidate.
                timerTickrateField = customTimerClass.getField("tickrate");
                customTimerConstructor = customTimerClass.getConstructor(float.class, long.class);
                LOGGER.info("TickrateAPI timer integration initialized: {}", className);
                break;
            } catch (Throwable ignored) {
            }
        }

        String[] tickrateCapabilityCandidates = new String[]{
                "com.min01.tickrateapi.capabilities.ITickrateCapability",
                "dev.authorfu.tickrateapi.capabilities.ITickrateCapability",
                "com.tickrateapi.capabilities.ITickrateCapability"
        };
        for (String className : tickrateCapabilityCandidates) {
            try {
                Class<?> capabilityClass = Class.forName(className);
                capabilitySetBaseTickrateMethod = capabilityClass.getMethod("setBaseTickrate", float.class);
                capabilitySetTickrateMethod = capabilityClass.getMethod("setTickrate", float.class);
                capabilityTickMethod = capabilityClass.getMethod("tick");
                LOGGER.info("TickrateAPI capability interface initialized: {}", className);
                break;
            } catch (Throwable ignored) {
            }
        }

        String[] tickrateCapabilityImplCandidates = new String[]{
                "com.min01.tickrateapi.capabilities.TickrateCapabilityImpl",
                "dev.authorfu.tickrateapi.capabilities.TickrateCapabilityImpl",
                "com.tickrateapi.capabilities.TickrateCapabilityImpl"
        };
        for (String className : tickrateCapabilityImplCandidates) {
            try {
                Class<?> capabilityImplClass = Class.forName(className);
                // getDeclaredField reaches the non-public timer fields, and setAccessible(true)
                // allows rebuildCapabilityTimers to write them.
                capabilityBaseTimerField = capabilityImplClass.getDeclaredField("baseTimer");
                capabilityBaseTimerField.setAccessible(true);
                capabilityCurrentTimerField = capabilityImplClass.getDeclaredField("currentTimer");
                capabilityCurrentTimerField.setAccessible(true);
                // A static field is read with a null target; the loop stops only when the value is
                // a Forge Capability, otherwise it tries the next name.
                Object capabilityToken = capabilityImplClass.getField("TICKRATE").get(null);
                if (capabilityToken instanceof Capability<?> entityCapability) {
                    tickrateEntityCapability = entityCapability;
                    LOGGER.info("TickrateAPI entity capability initialized: {}", className);
                    break;
                }
            } catch (Throwable ignored) {
            }
        }

        // Warns only when all three main entry points failed; a partial set is accepted, and each
        // caller falls back on its own missing member.
        if (getServerTickrateMethod == null && getEntityTickrateMethod == null && getDimensionTimerMethod == null) {
            LOGGER.warn("TickrateAPI found but could not initialize reflection");
        }
    }

    /**
     * Initialize reflection for TimeClock API.
     */
    private static void initReflection() {
        if (reflectionInitialized) return;
        reflectionInitialized = true;

        // Per-entity freeze check on TimeFreezeHelper
        try {
            // The entity check and the level check sit in separate try blocks, so one missing
            // method does not stop the other from being resolved.
            Class<?> freezeHelper = Class.forName("io.github.suel_ki.timeclock.core.helper.TimeFreezeHelper");

            shouldFreezeEntityMethod =
                    freezeHelper.getMethod("shouldFreezeEntity", Entity.class);
            LOGGER.info("TimeClock entity freeze check initialized");

        } catch (Throwable ignored) {}

        // Global freeze check, also on TimeFreezeHelper
        try {
            Class<?> freezeHelper = Class.forName("io.github.suel_ki.timeclock.core.helper.TimeFreezeHelper");

            isTimePausedStaticMethod =
                    freezeHelper.getMethod("isTimePaused", net.minecraft.world.level.Level.class);
            LOGGER.info("TimeClock global freeze check initialized");

        } catch (Throwable ignored) {}

        // Warns only when both lookups failed; with one of them present, the other query still
        // works.
        if (shouldFreezeEntityMethod == null && isTimePausedStaticMethod == null) {
            LOGGER.warn("TimeClock mod found but could not initialize reflection - pausetime detection disabled");
        }
    }

    /**
     * Check if pausetime is currently active.
     *
     * @return true if any dimension is paused, false otherwise
     */
    public static boolean isPausetimeActive() {
        // Delegates with the server from ServerLifecycleHooks; if that is null, the overload below
        // returns false.
        return isPausetimeActive(ServerLifecycleHooks.getCurrentServer());
    }

    /**
     * Check if pausetime is currently active for a specific server instance.
     *
     * @param server server to inspect
     * @return true if any dimension in the server is paused, false otherwise
     */
    public static boolean isPausetimeActive(@Nullable MinecraftServer server) {
        if (server == null) {
            return false;
        }

        // Stops at the first paused level, so the result is true as soon as any ServerLevel
        // yielded by server.m_129785_() reports a pause.
        for (ServerLevel serverLevel : server.m_129785_()) {
            if (isPausetimeActive(serverLevel)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if pausetime is currently active for a specific level.
     *
     * @param level world to inspect
     * @return true if that dimension/world is paused, false otherwise
     */
    public static boolean isPausetimeActive(@Nullable Level level) {
        // isExternalTimeClockPresent is called before the method field is read, because that first
        // call is what runs initReflection and fills the field.
        if (!isExternalTimeClockPresent() || isTimePausedStaticMethod == null || level == null) {
            return false;
        }

        try {
            // Static invoke with a null target; a null or non-Boolean result, or any exception
            // from the reflected call, counts as not paused.
            Object result = isTimePausedStaticMethod.invoke(null, level);
            return result instanceof Boolean bool && bool;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Check if an entity's time is being frozen by TimeClock.
     *
     * @param entity the entity to check
     * @return true if the entity should not tick, false otherwise
     */
    public static boolean isEntityTimeFrozen(Entity entity) {
        if (!isExternalTimeClockPresent() || entity == null) {
            return false;
        }

        // Whenever the per-entity method returns a Boolean, that answer wins, including false; the
        // level-wide pause decides only when the method is missing, throws, or returns another
        // type.
        if (shouldFreezeEntityMethod != null) {
            try {
                Object result = shouldFreezeEntityMethod.invoke(null, entity);
                if (result instanceof Boolean bool) {
                    return bool;
                }
            } catch (Throwable ignored) {
            }
        }

        // The fallback passes the value of entity.m_9236_() to the Level overload, which answers
        // false when that method is unavailable.
        return isPausetimeActive(entity.m_9236_());
    }

    /**
     * Check whether this entity is frozen on its own rather than through
     * global pausetime or a dimension-wide tickrate.
     */
    public static boolean isEntityIndividuallyFrozen(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }

        // An entity counts as individually frozen in three cases. The collection from m_19880_()
        // contains FreezeTime. Or timeclock freezes it while its level is not paused as a whole.
        // Or its tickrate is at or below 0.1 and no non-default dimension tickrate accounts for
        // that. Example: a mob at tickrate 0 in a dimension with no timer counts. The same mob in
        // a dimension whose timer reads 0, with the mob not excluded, does not count.
        return entity.m_19880_().contains("FreezeTime")
                || (isEntityTimeFrozen(entity) && !isPausetimeActive(entity.m_9236_()))
                || (isEntityTickrateFrozen(entity) && !isEntityAffectedByNonDefaultDimensionTickrate(entity));
    }

    /**
     * Check whether this entity should currently be treated as effectively frozen.
     * This includes global pausetime, entity-specific freeze tags, and zero-tickrate freezes.
     */
    public static boolean isEntityFrozen(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }

        // Broader than the individual check: any tickrate at or below 0.1 counts whatever its
        // source. With the second clause of isEntityIndividuallyFrozen, the last clause means a
        // timeclock freeze counts whether or not the level is paused.
        return isEntityIndividuallyFrozen(entity)
                || isEntityTickrateFrozen(entity)
                || (isEntityTimeFrozen(entity) && isPausetimeActive(entity.m_9236_()));
    }

    /**
     * Query TickrateAPI for the current entity tickrate.
     */
    public static double getEntityTickrate(Entity entity, double defaultValue) {
        if (entity == null) return defaultValue;

        // The presence check runs initTickrateApi on first use; the default is returned whenever
        // the entity lookup did not resolve.
        if (!isTickrateApiPresent() || getEntityTickrateMethod == null) {
            return defaultValue;
        }

        try {
            Object result = getEntityTickrateMethod.invoke(null, entity);
            // The reflected result may be boxed as Float or Double, and either widens to double;
            // any other type falls through to the default. With tickrateapi absent,
            // getEntityTickrate(e, 20.0) yields 20.0.
            if (result instanceof Float tickrate) return tickrate;
            if (result instanceof Double tickrate) return tickrate;
        } catch (Throwable ignored) {
        }

        return defaultValue;
    }

    /**
     * @return true when tickrateapi marks this entity as unaffected by dimension-wide tickrate.
     */
    public static boolean isEntityExcludedFromDimensionTickrate(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }

        if (!isTickrateApiPresent() || isExcludedMethod == null) {
            return false;
        }

        try {
            Object result = isExcludedMethod.invoke(null, entity);
            // Only a Boolean true counts as excluded; a failed call leaves the entity following
            // the dimension tickrate.
            return result instanceof Boolean bool && bool;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Get the base tickrate timer attached to this entity, if available.
     */
    public static double getEntityBaseTickrate(@Nullable Entity entity, double defaultValue) {
        if (entity == null) {
            return defaultValue;
        }

        if (!isTickrateApiPresent() || getBaseTimerMethod == null) {
            return defaultValue;
        }

        try {
            // The returned timer object goes to getTimerTickrate, which reads its tickrate field;
            // a null timer yields the default.
            Object timer = getBaseTimerMethod.invoke(null, entity);
            return getTimerTickrate(timer, defaultValue);
        } catch (Throwable ignored) {
            return defaultValue;
        }
    }

    /**
     * Get TickrateAPI's area tickrate for the entity's current bounding box.
     */
    public static double getEntityAreaTickrate(@Nullable Entity entity, double defaultValue) {
        if (entity == null) {
            return defaultValue;
        }

        if (!isTickrateApiPresent() || getAreaTickrateMethod == null) {
            return defaultValue;
        }

        try {
            // Arguments follow the getArea(ResourceKey, AABB, Vec3) signature resolved in
            // initTickrateApi: the key from the entity's level, then entity.m_20191_() and
            // entity.m_20182_().
            Object result = getAreaTickrateMethod.invoke(
                    null,
                    entity.m_9236_().m_46472_(),
                    entity.m_20191_(),
                    entity.m_20182_()
            );
            if (result instanceof Float tickrate) return tickrate;
            if (result instanceof Double tickrate) return tickrate;
        } catch (Throwable ignored) {
        }

        return defaultValue;
    }

    /**
     * Shared by the base-timer and dimension paths. timerTickrateField is only filled after a
     * tickrateapi presence check, and both callers make that check before reaching here.
     */
    private static double getTimerTickrate(@Nullable Object timer, double defaultValue) {
        if (timer == null || timerTickrateField == null) {
            return defaultValue;
        }

        try {
            Object result = timerTickrateField.get(timer);
            if (result instanceof Float tickrate) return tickrate;
            if (result instanceof Double tickrate) return tickrate;
        } catch (Throwable ignored) {
        }

        return defaultValue;
    }

    /**
     * Get TickrateAPI's dimension tickrate for the supplied dimension, or the
     * default if the dimension does not currently have a timer.
     */
    public static double getDimensionTickrate(@Nullable ResourceKey<Level> dimensionKey, double defaultValue) {
        if (dimensionKey == null) {
            return defaultValue;
        }

        if (!isTickrateApiPresent() || hasDimensionTimerMethod == null || getDimensionTimerMethod == null) {
            return defaultValue;
        }

        try {
            // getDimensionTimer is called only after hasDimensionTimer returns a Boolean true;
            // false, null or another type returns the default.
            Object hasTimer = hasDimensionTimerMethod.invoke(null, dimensionKey);
            if (!(hasTimer instanceof Boolean bool) || !bool) {
                return defaultValue;
            }

            Object timer = getDimensionTimerMethod.invoke(null, dimensionKey);
            return getTimerTickrate(timer, defaultValue);
        } catch (Throwable ignored) {
            return defaultValue;
        }
    }

    /**
     * Check if the entity currently has a non-default tickrate.
     */
    public static boolean hasNonDefaultEntityTickrate(Entity entity) {
        // Compares against 20.0 with a 0.01 tolerance: 20.005 counts as default and 19.5 as
        // non-default. With the API absent, the 20.0 default makes this false.
        return Math.abs(getEntityTickrate(entity, 20.0) - 20.0) > 0.01;
    }

    /**
     * Check if the entity has a non-default base tickrate.
     */
    public static boolean hasNonDefaultEntityBaseTickrate(@Nullable Entity entity) {
        return entity != null && Math.abs(getEntityBaseTickrate(entity, 20.0) - 20.0) > 0.01;
    }

    /**
     * Check if the entity is currently influenced by TickrateAPI area rules.
     */
    public static boolean hasNonDefaultEntityAreaTickrate(@Nullable Entity entity) {
        return entity != null && Math.abs(getEntityAreaTickrate(entity, 20.0) - 20.0) > 0.01;
    }

    /**
     * @return true if the entity has any active custom tickrateapi source other than current tickrate.
     */
    public static boolean hasActiveCustomEntityTickrateSource(@Nullable Entity entity) {
        // Only the base and area timers are consulted here; the current tickrate from
        // getEntityTickrate plays no part.
        return entity != null
                && (hasNonDefaultEntityBaseTickrate(entity) || hasNonDefaultEntityAreaTickrate(entity));
    }

    /**
     * Check if a dimension currently has a non-default tickrate.
     */
    public static boolean hasNonDefaultDimensionTickrate(@Nullable ResourceKey<Level> dimensionKey) {
        // A null key or a dimension without a timer yields 20.0 and thus false; a timer reading 10
        // gives |10 - 20| = 10 > 0.01, so true.
        return Math.abs(getDimensionTickrate(dimensionKey, 20.0) - 20.0) > 0.01;
    }

    /**
     * @return true when the entity is allowed to follow world/dimension tickrate and that source is active.
     */
    public static boolean isEntityAffectedByNonDefaultDimensionTickrate(@Nullable Entity entity) {
        // An entity marked excluded by isExcluded never counts as affected, even in a dimension
        // with a non-default timer.
        return entity != null
                && !isEntityExcludedFromDimensionTickrate(entity)
                && hasNonDefaultDimensionTickrate(entity.m_9236_().m_46472_());
    }

    /**
     * Decide whether the client should use vanilla's per-entity partial tick:
     * only when the entity has no custom base/area tickrate and is not affected
     * by a non-default dimension tickrate.
     */
    public static boolean shouldUseVanillaClientPartialTick(@Nullable Entity entity) {
        // Example: an entity with base and area readings of 20, in a dimension without a timer,
        // gets true; an area reading of 40 makes it false.
        return entity != null
                && !hasActiveCustomEntityTickrateSource(entity)
                && !isEntityAffectedByNonDefaultDimensionTickrate(entity);
    }

    /**
     * Check if the entity is tickrate-frozen by API state.
     */
    public static boolean isEntityTickrateFrozen(Entity entity) {
        // Uses the same 0.1 threshold as isGamePausedByTickrate: a reading of 0.05 is frozen, and
        // with the API absent the 20.0 default keeps this false.
        return getEntityTickrate(entity, 20.0) <= 0.1;
    }

    /**
     * Resolve the tickrate the entity should currently have.
     * Priority order: base timer -> area timer -> dimension timer.
     */
    public static double getDesiredEntityTickrate(@Nullable Entity entity, double fallbackValue) {
        if (entity == null) {
            return fallbackValue;
        }

        // Each step compares against 20.0, not against fallbackValue. When a lookup is
        // unavailable, the fallback itself is compared, so fallback 10 with no base timer returns
        // 10 at once. With fallback 20, base 20 and area 5, the area step returns 5.
        double baseTickrate = getEntityBaseTickrate(entity, fallbackValue);
        if (Math.abs(baseTickrate - 20.0) > 0.01) {
            return baseTickrate;
        }

        double areaTickrate = getEntityAreaTickrate(entity, fallbackValue);
        if (Math.abs(areaTickrate - 20.0) > 0.01) {
            return areaTickrate;
        }

        // The dimension timer is used only when the entity is not excluded and that timer differs
        // from 20.
        if (isEntityAffectedByNonDefaultDimensionTickrate(entity)) {
            return getDimensionTickrate(entity.m_9236_().m_46472_(), fallbackValue);
        }

        return fallbackValue;
    }

    @Nullable
    private static Object getTickrateCapabilityInstance(@Nullable Entity entity) {
        // Needs the token from initTickrateApi; the public caller runs the presence check first so
        // that resolution has already been attempted.
        if (entity == null || tickrateEntityCapability == null) {
            return null;
        }

        try {
            LazyOptional<?> optional = entity.getCapability(tickrateEntityCapability);
            // orElse(null) turns an absent capability into null, which forceEntityTickrateSync
            // treats as nothing to sync.
            return optional.orElse(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean rebuildCapabilityTimers(@Nullable Object capabilityInstance, float tickrate) {
        if (capabilityInstance == null
                || customTimerConstructor == null
                || capabilityBaseTimerField == null
                || capabilityCurrentTimerField == null) {
            return false;
        }

        try {
            // Both timers get the same tickrate and the same start value from Util.m_137550_(), so
            // the base and current timers begin together.
            long now = Util.m_137550_();
            Object baseTimer = customTimerConstructor.newInstance(tickrate, now);
            Object currentTimer = customTimerConstructor.newInstance(tickrate, now);
            capabilityBaseTimerField.set(capabilityInstance, baseTimer);
            capabilityCurrentTimerField.set(capabilityInstance, currentTimer);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Force-apply a specific entity tickrate to the TickrateAPI capability,
     * rebuilding its timers or, failing that, calling its setters.
     */
    public static boolean forceEntityTickrateSync(@Nullable Entity entity, double tickrate) {
        if (entity == null) {
            return false;
        }

        if (!isTickrateApiPresent()) {
            return false;
        }

        Object capabilityInstance = getTickrateCapabilityInstance(entity);
        if (capabilityInstance == null) {
            return false;
        }

        // Clamps to a small positive floor: a request of 0 or -5 becomes 0.00001F, so the timers
        // never receive a zero or negative rate, while 20.0 passes through as 20.0F.
        float targetTickrate = Math.max((float) tickrate, 0.00001F);
        // Replacing the timers is tried first; the setter path runs only if that fails, and only
        // when both setters were resolved.
        boolean applied = rebuildCapabilityTimers(capabilityInstance, targetTickrate);
        if (!applied) {
            if (capabilitySetBaseTickrateMethod == null || capabilitySetTickrateMethod == null) {
                return false;
            }

            try {
                capabilitySetBaseTickrateMethod.invoke(capabilityInstance, targetTickrate);
                capabilitySetTickrateMethod.invoke(capabilityInstance, targetTickrate);
                applied = true;
            } catch (Throwable ignored) {
                return false;
            }
        }

        // tick is invoked after either path; its failure is ignored and does not change the
        // returned result.
        if (capabilityTickMethod != null) {
            try {
                capabilityTickMethod.invoke(capabilityInstance);
            } catch (Throwable ignored) {
            }
        }

        return applied;
    }

    /**
     * If an entity got stuck at a very low tickrateapi value while not frozen,
     * restore it to the desired target and force a capability sync.
     */
    public static boolean repairStaleEntityTickrate(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }

        if (!isTickrateApiPresent()) {
            return false;
        }

        // An entity for which m_213877_() returns true is skipped.
        if (entity.m_213877_()) {
            return false;
        }

        // Entities frozen by the FreezeTime entry or by timeclock are left alone, so their low
        // rate is not treated as stale.
        if (entity.m_19880_().contains("FreezeTime") || isEntityTimeFrozen(entity)) {
            return false;
        }

        double currentTickrate = getEntityTickrate(entity, 20.0);
        // Only rates at or below 1.0 are treated as stale: 0.5 continues, while 5.0 returns false.
        if (currentTickrate > 1.0) {
            return false;
        }

        double targetTickrate = getDesiredEntityTickrate(entity, 20.0);
        // A desired rate at or below 1.0 is replaced by 20.0, so a repair never syncs to another
        // near-stopped value. Trace: current 0.5, desired 20.0, difference 19.5 > 0.01, so
        // forceEntityTickrateSync(entity, 20.0) runs.
        if (targetTickrate <= 1.0) {
            targetTickrate = 20.0;
        }

        // Since the target is above 1.0 and the current rate is at most 1.0, this holds only near
        // the boundary, for example current 1.0 and target 1.005.
        if (Math.abs(targetTickrate - currentTickrate) <= 0.01) {
            return false;
        }

        return forceEntityTickrateSync(entity, targetTickrate);
    }

    /**
     * Check if the game is paused via TickrateAPI (tickrate <= 0.1).
     */
    public static boolean isGamePausedByTickrate(MinecraftServer server) {
        if (server == null) {
            return false;
        }

        if (!isTickrateApiPresent() || getServerTickrateMethod == null) {
            return false;
        }

        try {
            // The server tickrate may come back as Float or Double, each compared to 0.1, so 0.1
            // counts as paused and 0.2 does not. Other result types and exceptions give false.
            Object result = getServerTickrateMethod.invoke(null, server);
            if (result instanceof Float tickrate) return tickrate <= 0.1f;
            if (result instanceof Double tickrate) return tickrate <= 0.1;
        } catch (Throwable ignored) {
        }

        return false;
    }
}
