// Part of the stand-in host: a plain replacement for Palladium's EntityPropertyHandler, written from the mod's calls.
package net.threetag.palladium.util.property;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

import net.threetag.palladium.compat.kubejs.RegisterPalladiumPropertyEventJS;

/**
 * The property storage of one entity. Every entity has one; it is made on first use, when the
 * property registration event runs for it, and lives as long as the entity does.
 */
public class EntityPropertyHandler extends PropertyManager {
    private static final Map<Entity, EntityPropertyHandler> HANDLERS = Collections.synchronizedMap(new WeakHashMap<>());

    private final Entity entity;

    public EntityPropertyHandler(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return this.entity;
    }

    public static Optional<EntityPropertyHandler> getHandler(Entity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        EntityPropertyHandler handler = HANDLERS.get(entity);
        if (handler == null) {
            handler = new EntityPropertyHandler(entity);
            HANDLERS.put(entity, handler);
            RegisterPalladiumPropertyEventJS.post(entity, handler);
        }
        return Optional.of(handler);
    }
}
