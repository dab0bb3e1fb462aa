// Part of the stand-in host: a plain replacement for net.minecraft.world.level.EntityGetter, written from the mod's calls.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/** Entity queries by box, class, predicate and UUID. */
public interface EntityGetter {
    List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter);

    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter);

    List<? extends Player> m_6907_();

    default <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        // Spectators are kept here, unlike Minecraft, whose two-argument form leaves them out.
        return m_6443_(type, box, e -> true);
    }

    // Mojang names, called from ServerEvents.java.
    default List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        return m_6249_(except, box, filter);
    }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return m_6443_(type, box, filter);
    }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return m_45976_(type, box);
    }
}
