// Part of the stand-in host: a plain replacement for net.minecraft.world.level.Explosion, written from the mod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

/** An explosion: where it is, its radius, its source and the blocks it is to destroy. */
public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final List<BlockPos> toBlow;

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, List<BlockPos> toBlow) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.toBlow = new ArrayList<>(toBlow);
    }

    public List<BlockPos> m_46081_() {
        return toBlow;
    }
}
