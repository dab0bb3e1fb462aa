// Part of the stand-in host: a plain replacement for Forge's ExplosionEvent family, written from the mod's calls.
package net.minecraftforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Base of the explosion events. */
public class ExplosionEvent extends Event {
    private final Level level;
    private final Explosion explosion;

    public ExplosionEvent(Level level, Explosion explosion) {
        this.level = level;
        this.explosion = explosion;
    }

    public Level getLevel() {
        return level;
    }

    public Explosion getExplosion() {
        return explosion;
    }

    /** Posted before an explosion happens; cancelling stops it. */
    @Cancelable
    public static class Start extends ExplosionEvent {
        public Start(Level level, Explosion explosion) {
            super(level, explosion);
        }
    }

    /** Posted once the affected blocks are known; the list can be edited. */
    public static class Detonate extends ExplosionEvent {
        /**
         * Unlike Forge, entityList is dropped; there is no getAffectedEntities.
         */
        public Detonate(Level level, Explosion explosion, List<Entity> entityList) {
            super(level, explosion);
        }

        /** The blocks the explosion will destroy (the explosion's own list, which listeners may edit). */
        public List<BlockPos> getAffectedBlocks() {
            return getExplosion().m_46081_();
        }
    }
}
