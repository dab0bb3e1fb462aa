// Part of the stand-in host: a plain replacement for Palladium's KubeJS PalladiumBinding, written from the mod's calls.
package net.threetag.palladium.compat.kubejs;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.world.entity.Entity;

import net.threetag.palladium.util.property.EntityPropertyHandler;
import net.threetag.palladium.util.property.PalladiumProperty;

/** The script-facing property access: by entity and property name. */
public class PalladiumBinding {

    /** Sets a registered property by name; answers false when the entity has no such property. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean setProperty(Entity entity, CharSequence key, Object value) {
        AtomicBoolean result = new AtomicBoolean(false);
        EntityPropertyHandler.getHandler(entity).ifPresent(handler -> {
            PalladiumProperty property = handler.getPropertyByName(key.toString());
            if (property != null) {
                handler.set(property, PalladiumProperty.fixValues(property, value));
                result.set(true);
            }
        });
        return result.get();
    }

    /** The value of a property by name, or null when the entity has no such property. */
    public Object getProperty(Entity entity, CharSequence key) {
        return EntityPropertyHandler.getHandler(entity).map(handler -> {
            PalladiumProperty<?> property = handler.getPropertyByName(key.toString());
            return property == null ? null : handler.get(property);
        }).orElse(null);
    }

    public boolean hasProperty(Entity entity, CharSequence key) {
        return EntityPropertyHandler.getHandler(entity)
                .map(handler -> handler.getPropertyByName(key.toString()) != null).orElse(false);
    }
}
