// Part of the stand-in host: a plain replacement for net.minecraft.core.Direction, written from the mod's calls.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;

/** The six block faces. */
public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0, -1),
    UP(0, 1, 0, -1),
    NORTH(0, 0, -1, 2),
    SOUTH(0, 0, 1, 0),
    WEST(-1, 0, 0, 1),
    EAST(1, 0, 0, 3);

    private final int dx, dy, dz;
    // Index going clockwise from south (south, west, north, east); -1 for up and down.
    private final int horizontalIndex;

    Direction(int dx, int dy, int dz, int horizontalIndex) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.horizontalIndex = horizontalIndex;
    }

    public int m_122429_() {
        return dx;
    }

    public int m_122430_() {
        return dy;
    }

    public int m_122431_() {
        return dz;
    }

    public Vec3i m_122436_() {
        // This stub builds a new Vec3i on each call, whereas Minecraft returns one stored normal
        // per direction.
        return new Vec3i(dx, dy, dz);
    }

    public int m_122411_() {
        return ordinal();
    }

    public int m_122416_() {
        return horizontalIndex;
    }

    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** Rotated clockwise seen from above; up and down have no horizontal rotation. */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction m_122428_() {
        return m_122427_().m_122424_();
    }

    public Axis m_122434_() {
        return dx != 0 ? Axis.X : dy != 0 ? Axis.Y : Axis.Z;
    }

    /** Yaw in degrees that faces this way (south is 0). */
    public float m_122435_() {
        return (horizontalIndex & 3) * 90.0F;
    }

    public static Direction m_122376_(int index) {
        return values()[Math.abs(index % 6)];
    }

    public static Direction m_122407_(int horizontalIndex) {
        int i = Math.abs(horizontalIndex % 4);
        for (Direction d : values()) if (d.horizontalIndex == i) return d;
        throw new IllegalArgumentException();
    }

    /** The horizontal direction a yaw (degrees) looks towards. */
    public static Direction m_122364_(double yaw) {
        return m_122407_(Mth.m_14107_(yaw / 90.0D + 0.5D) & 3);
    }

    /** The direction nearest to the given vector. */
    public static Direction m_122372_(double x, double y, double z) {
        Direction best = NORTH;
        // For a zero vector every dot is 0, so DOWN, the first value, wins; Minecraft starts from
        // Float.MIN_VALUE and returns NORTH in that case.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.dx + y * d.dy + z * d.dz;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public static Direction m_122402_(String name) {
        for (Direction d : values()) if (d.m_7912_().equals(name)) return d;
        return null;
    }

    public String m_122433_() {
        return m_7912_();
    }

    @Override
    public String m_7912_() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return m_7912_();
    }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X, Y, Z;

        public boolean m_122479_() {
            return this != Y;
        }

        public boolean m_122478_() {
            return this == Y;
        }

        public int m_7863_(int x, int y, int z) {
            return this == X ? x : this == Y ? y : z;
        }

        public double m_6150_(double x, double y, double z) {
            return this == X ? x : this == Y ? y : z;
        }

        @Override
        public boolean test(Direction d) {
            return d != null && d.m_122434_() == this;
        }

        @Override
        public String m_7912_() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final Direction[] faces;

        Plane(Direction... faces) {
            this.faces = faces;
        }

        @Override
        public boolean test(Direction d) {
            return d != null && Arrays.asList(faces).contains(d);
        }

        @Override
        public Iterator<Direction> iterator() {
            return Arrays.asList(faces).iterator();
        }
    }
}
