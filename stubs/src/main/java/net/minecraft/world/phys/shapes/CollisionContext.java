// Part of the stand-in host: a plain replacement for net.minecraft.world.phys.shapes.CollisionContext, written from the mod's calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** Who a block shape is asked for (an entity, or nobody). */
public interface CollisionContext {
    CollisionContext EMPTY = () -> null;

    /** The entity asking, or null. */
    Entity entity();

    default boolean m_6226_() {
        Entity e = entity();
        return e != null && e.m_6144_();
    }

    static CollisionContext m_82749_() {
        return EMPTY;
    }

    static CollisionContext m_82750_(Entity entity) {
        return () -> entity;
    }
}
