// Part of the stand-in host: a plain replacement for net.minecraft.world.phys.shapes.Shapes, written from the mod's calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

/** Factories for block shapes. */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    public static VoxelShape m_83040_() {
        return EMPTY;
    }

    public static VoxelShape m_83144_() {
        return BLOCK;
    }

    /** A box in block units (0..1). */
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 > x2 || y1 > y2 || z1 > z2) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        // Only exactly equal bounds give the empty shape here, whereas Minecraft also treats
        // extents under 1.0E-7 as empty.
        if (x1 == x2 || y1 == y2 || z1 == z2) return EMPTY;
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }

    public static VoxelShape m_83064_(AABB box) {
        return m_83048_(box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_);
    }

    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) {
        // Overlapping boxes stay separate in this list, unlike Minecraft's merged union.
        List<AABB> all = new ArrayList<>(a.m_83299_());
        all.addAll(b.m_83299_());
        return new VoxelShape(all);
    }

    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... rest) {
        VoxelShape out = first;
        for (VoxelShape s : rest) out = m_83110_(out, s);
        return out;
    }
}
