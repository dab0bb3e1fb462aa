// Part of the stand-in host: a plain replacement for net.minecraft.world.phys.shapes.VoxelShape, written from the mod's calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** A block shape kept as a union of boxes in block-local coordinates (0..1 for a full block). */
public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = Collections.unmodifiableList(new ArrayList<>(boxes));
    }

    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    /** The box around all parts; throws on an empty shape as Minecraft does. */
    public AABB m_83215_() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB out = boxes.get(0);
        for (AABB b : boxes) out = out.m_82367_(b);
        return out;
    }

    public List<AABB> m_83299_() {
        // The list is unmodifiable and unmerged here, while Minecraft returns a fresh mutable
        // list.
        return boxes;
    }

    public double m_83288_(Direction.Axis axis) {
        if (boxes.isEmpty()) return Double.NEGATIVE_INFINITY;
        AABB b = m_83215_();
        return axis == Direction.Axis.X ? b.f_82291_ : axis == Direction.Axis.Y ? b.f_82292_ : b.f_82293_;
    }

    public double m_83297_(Direction.Axis axis) {
        if (boxes.isEmpty()) return Double.POSITIVE_INFINITY;
        AABB b = m_83215_();
        return axis == Direction.Axis.X ? b.f_82288_ : axis == Direction.Axis.Y ? b.f_82289_ : b.f_82290_;
    }

    public VoxelShape m_83216_(double dx, double dy, double dz) {
        List<AABB> moved = new ArrayList<>();
        for (AABB b : boxes) moved.add(b.m_82386_(dx, dy, dz));
        return new VoxelShape(moved);
    }

    /** This shape placed at the block position, in world coordinates. */
    public List<AABB> atPos(BlockPos pos) {
        List<AABB> out = new ArrayList<>();
        for (AABB b : boxes) out.add(b.m_82338_(pos));
        return out;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
