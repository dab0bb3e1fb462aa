/*
 * Replaces Palladium's KubeJS setProperty. The entity's property handler is looked up and the
 * property is found by name. For custom-projectile entities, a missing property is built from the
 * value's Java type, registered with a matching zero-like default, and timed for
 * ProjectilePerfProbe. The value is then written through PalladiumProperty.fixValues, and true is
 * returned only when a property existed or was created.
 */
package chrono.mixin.common.compat.palladium;

import chrono.compat.ProjectilePerfProbe;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.threetag.palladium.compat.kubejs.PalladiumBinding;
import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.EntityPropertyHandler;
import net.threetag.palladium.util.property.FloatProperty;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * Replaces Palladium's KubeJS setProperty. For custom-projectile entities a missing property
 * is created on demand from the value's type and registered before the value is set.
 */
@Pseudo
@Mixin(value = PalladiumBinding.class, remap = false)
public abstract class PalladiumBindingMixin {

    private static final ResourceLocation CHRONO_CUSTOM_PROJECTILE =
            ResourceLocation.fromNamespaceAndPath("palladium", "custom_projectile");

    /**
     * @reason Register missing properties on demand for custom projectiles while keeping the
     * existing return value for all other entities.
     */
    @Overwrite
    public boolean setProperty(final Entity entity, final CharSequence key, final Object value) {
        // The lambda below cannot assign a local variable, so the outcome is carried in an
        // AtomicBoolean; it stays false when the entity has no handler.
        AtomicBoolean result = new AtomicBoolean(false);

        EntityPropertyHandler.getHandler(entity).ifPresent(handler -> {
            PalladiumProperty property = handler.getPropertyByName(key.toString());

            // Only a missing property on a palladium:custom_projectile entity is created here; on
            // other entities an unknown key falls through and the call returns false.
            if (property == null && CHRONO_CUSTOM_PROJECTILE.equals(EntityType.m_20613_(entity.m_6095_()))) {
                property = chrono$createProperty(key.toString(), value);
                // Null means the value's type has no property mapping, for example a list, so
                // nothing is registered or set.
                if (property != null) {
                    long registrationStart = System.nanoTime();
                    handler.register(property, chrono$getDefaultValue(value));
                    ProjectilePerfProbe.recordDynamicPropertyRegistration(false, System.nanoTime() - registrationStart);
                }
            }

            if (property != null) {
                handler.set(property, PalladiumProperty.fixValues(property, value));
                result.set(true);
            }
        });

        return result.get();
    }

    private static PalladiumProperty chrono$createProperty(final String key, final Object value) {
        // The checks run in order, so boxed whole numbers narrower than Long become an
        // IntegerProperty, while Long and other Number types fall to the last branch; for example,
        // 3L yields a DoubleProperty.
        if (value instanceof String || value == null) {
            return new StringProperty(key);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return new IntegerProperty(key);
        } else if (value instanceof Float) {
            return new FloatProperty(key);
        } else if (value instanceof Double) {
            return new DoubleProperty(key);
        } else if (value instanceof Boolean) {
            return new BooleanProperty(key);
        } else if (value instanceof Number) {
            return new DoubleProperty(key);
        }
        return null;
    }

    private static Object chrono$getDefaultValue(final Object value) {
        // Mirrors chrono$createProperty so each default matches its property type; a Double or a
        // Long lands in the Number branch and gets 0D.
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return 0;
        } else if (value instanceof Float) {
            return 0F;
        } else if (value instanceof Number) {
            return 0D;
        } else if (value instanceof Boolean) {
            return false;
        }
        // Covers String and null, which get a StringProperty paired with this string default.
        return "";
    }
}
