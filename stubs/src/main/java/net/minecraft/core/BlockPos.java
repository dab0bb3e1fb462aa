// Part of the stand-in host: a plain replacement for net.minecraft.core.BlockPos, written from the mod's calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** An immutable block position. */
public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    // Bit layout of the packed long form (26 bits x, 12 bits y, 26 bits z).
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i v) {
        this(v.m_123341_(), v.m_123342_(), v.m_123343_());
    }

    /** The block containing the point (coordinates floored). */
    public static BlockPos m_274446_(Position p) {
        return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_());
    }

    public static BlockPos containing(Position p) {
        return m_274446_(p);
    }

    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }

    public static BlockPos containing(double x, double y, double z) {
        return m_274561_(x, y, z);
    }

    public long m_121878_() {
        return m_121882_(m_123341_(), m_123342_(), m_123343_());
    }

    public static long m_121882_(int x, int y, int z) {
        long mask = (1L << XZ_BITS) - 1;
        long ymask = (1L << Y_BITS) - 1;
        return ((x & mask) << (XZ_BITS + Y_BITS)) | ((z & mask) << Y_BITS) | (y & ymask);
    }

    public static BlockPos m_122022_(long packed) {
        int x = (int) (packed << 0 >> (XZ_BITS + Y_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        int z = (int) (packed << (64 - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        return new BlockPos(x, y, z);
    }

    public Vec3 m_252807_() {
        return Vec3.m_82512_(this);
    }

    @Override
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    @Override
    public BlockPos offset(int dx, int dy, int dz) {
        return m_7918_(dx, dy, dz);
    }

    public BlockPos m_121955_(Vec3i v) {
        return m_7918_(v.m_123341_(), v.m_123342_(), v.m_123343_());
    }

    public BlockPos m_121996_(Vec3i v) {
        return m_7918_(-v.m_123341_(), -v.m_123342_(), -v.m_123343_());
    }

    @Override
    public BlockPos m_7494_() {
        return m_6630_(1);
    }

    @Override
    public BlockPos m_6630_(int n) {
        return m_7918_(0, n, 0);
    }

    @Override
    public BlockPos m_7495_() {
        return m_6625_(1);
    }

    @Override
    public BlockPos m_6625_(int n) {
        return m_7918_(0, -n, 0);
    }

    // Mojang names, called from ServerEvents.java.
    public BlockPos above() {
        return m_7494_();
    }

    public BlockPos above(int n) {
        return m_6630_(n);
    }

    public BlockPos below() {
        return m_7495_();
    }

    public BlockPos below(int n) {
        return m_6625_(n);
    }

    public BlockPos m_122012_() {
        return m_121945_(Direction.NORTH);
    }

    public BlockPos m_122019_() {
        return m_121945_(Direction.SOUTH);
    }

    public BlockPos m_122024_() {
        return m_121945_(Direction.WEST);
    }

    public BlockPos m_122029_() {
        return m_121945_(Direction.EAST);
    }

    @Override
    public BlockPos m_121945_(Direction d) {
        return m_7918_(d.m_122429_(), d.m_122430_(), d.m_122431_());
    }

    public BlockPos m_5484_(Direction d, int n) {
        return m_7918_(d.m_122429_() * n, d.m_122430_() * n, d.m_122431_() * n);
    }

    public BlockPos relative(Direction d) {
        return m_121945_(d);
    }

    /** The position itself; every BlockPos here is immutable. */
    public BlockPos m_7949_() {
        return this;
    }

    public BlockPos immutable() {
        return m_7949_();
    }

    /** Every position in the box spanned by the two corners (inclusive), lowest x first. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        return m_121976_(Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123342_(), b.m_123342_()),
                Math.min(a.m_123343_(), b.m_123343_()), Math.max(a.m_123341_(), b.m_123341_()),
                Math.max(a.m_123342_(), b.m_123342_()), Math.max(a.m_123343_(), b.m_123343_()));
    }

    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        return m_121940_(a, b);
    }

    /** Every position with min <= coordinate <= max (inclusive); x varies fastest, then y, then z. */
    public static Iterable<BlockPos> m_121976_(int x0, int y0, int z0, int x1, int y1, int z1) {
        return () -> new Iterator<BlockPos>() {
            int x = x0, y = y0, z = z0;
            boolean done = x0 > x1 || y0 > y1 || z0 > z1;

            @Override
            public boolean hasNext() {
                return !done;
            }

            @Override
            public BlockPos next() {
                if (done) throw new NoSuchElementException();
                // Each step returns a new immutable BlockPos, so callers may keep the values it
                // yields; Minecraft's iterator instead returns one MutableBlockPos that it moves
                // on every call.
                BlockPos p = new BlockPos(x, y, z);
                if (++x > x1) {
                    x = x0;
                    if (++y > y1) {
                        y = y0;
                        if (++z > z1) done = true;
                    }
                }
                return p;
            }
        };
    }

    /** A position that can be changed in place; still an immutable-looking BlockPos to readers. */
    public static class MutableBlockPos extends BlockPos {
        private int mx, my, mz;

        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            // The Vec3i part stays at 0, 0, 0, and the position lives only in mx, my and mz, read
            // through the overridden getters; Minecraft's MutableBlockPos writes the Vec3i
            // coordinates themselves.
            super(0, 0, 0);
            this.mx = x;
            this.my = y;
            this.mz = z;
        }

        public MutableBlockPos(double x, double y, double z) {
            this(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
        }

        @Override
        public int m_123341_() {
            return mx;
        }

        @Override
        public int m_123342_() {
            return my;
        }

        @Override
        public int m_123343_() {
            return mz;
        }

        public MutableBlockPos m_122178_(int x, int y, int z) {
            mx = x;
            my = y;
            mz = z;
            return this;
        }

        public MutableBlockPos m_122190_(Vec3i v) {
            return m_122178_(v.m_123341_(), v.m_123342_(), v.m_123343_());
        }

        public MutableBlockPos m_122173_(Direction d) {
            return m_122178_(mx + d.m_122429_(), my + d.m_122430_(), mz + d.m_122431_());
        }

        public MutableBlockPos m_122184_(int dx, int dy, int dz) {
            return m_122178_(mx + dx, my + dy, mz + dz);
        }

        @Override
        public BlockPos m_7918_(int dx, int dy, int dz) {
            return new BlockPos(mx + dx, my + dy, mz + dz);
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(mx, my, mz);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Vec3i v)) return false;
            return mx == v.m_123341_() && my == v.m_123342_() && mz == v.m_123343_();
        }

        @Override
        public int hashCode() {
            return (my + mz * 31) * 31 + mx;
        }
    }
}
