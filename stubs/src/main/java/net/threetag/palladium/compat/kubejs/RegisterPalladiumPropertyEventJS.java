// Part of the stand-in host: a plain replacement for Palladium's RegisterPalladiumPropertyEventJS, written from the mod's calls.
package net.threetag.palladium.compat.kubejs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;

import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.EntityPropertyHandler;
import net.threetag.palladium.util.property.FloatProperty;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

/**
 * Posted once for each new entity property handler, so scripts can register their properties on
 * it. There is no KubeJS here: script code is a listener added with {@link #listen}.
 */
public class RegisterPalladiumPropertyEventJS {
    private static final List<Consumer<RegisterPalladiumPropertyEventJS>> LISTENERS = new CopyOnWriteArrayList<>();

    private final Entity entity;
    private final EntityPropertyHandler handler;

    public RegisterPalladiumPropertyEventJS(Entity entity, EntityPropertyHandler handler) {
        this.entity = entity;
        this.handler = handler;
    }

    public static void listen(Consumer<RegisterPalladiumPropertyEventJS> listener) {
        LISTENERS.add(listener);
    }

    public static void post(Entity entity, EntityPropertyHandler handler) {
        RegisterPalladiumPropertyEventJS event = new RegisterPalladiumPropertyEventJS(entity, handler);
        for (Consumer<RegisterPalladiumPropertyEventJS> listener : LISTENERS) {
            listener.accept(event);
        }
    }

    public Entity getEntity() {
        return this.entity;
    }

    /** Registers a property by type name (boolean, integer, float, double, string). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void registerProperty(String key, String type, Object defaultValue) {
        PalladiumProperty property = switch (type.toLowerCase()) {
            case "boolean", "bool" -> new BooleanProperty(key);
            case "integer", "int" -> new IntegerProperty(key);
            case "float" -> new FloatProperty(key);
            case "double" -> new DoubleProperty(key);
            case "string" -> new StringProperty(key);
            default -> null;
        };
        if (property != null) {
            this.handler.register(property, PalladiumProperty.fixValues(property, defaultValue));
        }
    }
}
