// Part of the stand-in host: a plain replacement for Palladium's DataContext, written from the mod's calls.
package net.threetag.palladium.util.context;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** What a dynamic value is evaluated against: here, the entity. */
public class DataContext {
    private final Entity entity;

    private DataContext(@Nullable Entity entity) {
        this.entity = entity;
    }

    public static DataContext forEntity(Entity entity) {
        return new DataContext(entity);
    }

    @Nullable
    public Entity getEntity() {
        return this.entity;
    }
}
