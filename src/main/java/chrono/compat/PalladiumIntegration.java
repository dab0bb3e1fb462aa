/*
 * Bridges to the Palladium library through reflection: it finds a power-check method and the get
 * and set methods of a property handler by class and method name, and caches them in static
 * fields. Three entry points invoke those methods. Each returns a neutral result (false, null or
 * nothing) when Palladium is not loaded, when its argument is null, when a needed method was not
 * found, or when the reflective call throws. The lookup runs lazily on the first entry-point call
 * and at most once.
 */
package chrono.compat;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Integración con Palladium usando reflection para evitar dependencias de compilación.
 * Solo activa la funcionalidad si Palladium está cargado.
 */
public final class PalladiumIntegration {

    private static final Logger LOGGER = LoggerFactory.getLogger("Chrono/Palladium");
    /**
     * Read once when the class initializes; each entry point checks it first, so initReflection
     * and Class.forName never run when the library is absent.
     */
    private static final boolean PALLADIUM_LOADED = ModList.get().isLoaded("palladium");

    // Cache de métodos reflection
    private static Method hasPowerMethod;
    private static Method getHandlerMethod;
    private static Method getPropertyByNameMethod;
    private static Method getPropertyMethod;
    private static Method setPropertyMethod;

    private static boolean initialized = false;

    public static boolean isPalladiumLoaded() {
        return PALLADIUM_LOADED;
    }

    private static void initReflection() {
        if (initialized) return;
        // The flag is set before the lookup, so a lookup that throws is not retried, and later
        // calls see whichever fields were assigned before the failure.
        initialized = true;

        if (!PALLADIUM_LOADED) return;

        try {
            // PowerUtil.hasPower(LivingEntity, ResourceLocation)
            Class<?> powerUtilClass = Class.forName("net.threetag.palladium.power.PowerUtil");
            // The lookups run in order and stop at the first exception; for example, a missing
            // "set" method leaves setPropertyMethod null while hasPower and getPropertyString keep
            // working, which is why each entry point checks only the fields it uses.
            hasPowerMethod = powerUtilClass.getMethod("hasPower", LivingEntity.class, ResourceLocation.class);

            // EntityPropertyHandler methods
            Class<?> entityPropertyHandlerClass = Class.forName("net.threetag.palladium.util.property.EntityPropertyHandler");
            getHandlerMethod = entityPropertyHandlerClass.getMethod("getHandler", Entity.class);
            getPropertyByNameMethod = entityPropertyHandlerClass.getMethod("getPropertyByName", String.class);
            getPropertyMethod = entityPropertyHandlerClass.getMethod("get", Class.forName("net.threetag.palladium.util.property.PalladiumProperty"));
            setPropertyMethod = entityPropertyHandlerClass.getMethod("set", Class.forName("net.threetag.palladium.util.property.PalladiumProperty"), Object.class);

            LOGGER.info("Palladium integration initialized");
        } catch (Exception e) {
            LOGGER.warn("Failed to initialize Palladium reflection: {}", e.getMessage());
        }
    }

    /**
     * Verifica si el jugador tiene un power específico.
     */
    public static boolean hasPower(Player player, String powerId) {
        if (!PALLADIUM_LOADED || player == null) return false;
        initReflection();

        try {
            if (hasPowerMethod == null) return false;
            // ResourceLocation.parse throws on a malformed id; the catch below turns that into
            // false without logging, unlike the property methods.
            ResourceLocation id = ResourceLocation.parse(powerId);
            Object result = hasPowerMethod.invoke(null, player, id);
            // A null or non-Boolean result counts as false.
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Obtiene el valor de una propiedad string de Palladium.
     * @param entity La entidad
     * @param propertyName El nombre de la propiedad
     * @return El valor como String, o null si no existe
     */
    public static String getPropertyString(LivingEntity entity, String propertyName) {
        if (!PALLADIUM_LOADED || entity == null) return null;
        initReflection();

        try {
            if (getHandlerMethod == null || getPropertyByNameMethod == null || getPropertyMethod == null) {
                return null;
            }

            // getHandler is called as a static method and must return a non-empty Optional; any
            // other result makes the property lookup yield null.
            Object optional = getHandlerMethod.invoke(null, entity);
            if (!(optional instanceof Optional<?> opt) || opt.isEmpty()) {
                return null;
            }

            Object handler = opt.get();
            Object property = getPropertyByNameMethod.invoke(handler, propertyName);
            if (property == null) return null;

            Object value = getPropertyMethod.invoke(handler, property);
            // Any property type is returned through toString, so an Integer 3 comes back as "3".
            return value != null ? value.toString() : null;
        } catch (Exception e) {
            LOGGER.warn("Failed to get Palladium property '{}': {}", propertyName, e.getMessage());
            return null;
        }
    }

    /**
     * Establece el valor de una propiedad string de Palladium.
     * @param entity La entidad
     * @param propertyName El nombre de la propiedad
     * @param value El nuevo valor como String
     */
    public static void setPropertyString(LivingEntity entity, String propertyName, String value) {
        // A null value returns before any reflection, so this method cannot set a property to
        // null.
        if (!PALLADIUM_LOADED || entity == null || value == null) return;
        initReflection();

        try {
            if (getHandlerMethod == null || getPropertyByNameMethod == null || setPropertyMethod == null) {
                return;
            }

            Object optional = getHandlerMethod.invoke(null, entity);
            if (!(optional instanceof Optional<?> opt) || opt.isEmpty()) {
                return;
            }

            Object handler = opt.get();
            Object property = getPropertyByNameMethod.invoke(handler, propertyName);
            // An unknown property name writes nothing and logs nothing; only a thrown exception is
            // logged.
            if (property != null) {
                setPropertyMethod.invoke(handler, property, value);
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to set Palladium property '{}': {}", propertyName, e.getMessage());
        }
    }

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private PalladiumIntegration() {
    }
}
