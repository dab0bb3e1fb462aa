// Part of the stand-in host: a plain replacement for net.minecraft.nbt.NbtUtils, written from the mod's calls.
package net.minecraft.nbt;

import java.util.UUID;

import net.minecraft.core.BlockPos;

/** Helpers to store positions and UUIDs in tags. */
public final class NbtUtils {
    private NbtUtils() {
    }

    /** A compound {X, Y, Z}. */
    public static CompoundTag m_129224_(BlockPos pos) {
        CompoundTag t = new CompoundTag();
        t.m_128405_("X", pos.m_123341_());
        t.m_128405_("Y", pos.m_123342_());
        t.m_128405_("Z", pos.m_123343_());
        return t;
    }

    public static BlockPos m_129239_(CompoundTag t) {
        return new BlockPos(t.m_128451_("X"), t.m_128451_("Y"), t.m_128451_("Z"));
    }

    /** A UUID as four ints, most significant first. */
    public static IntArrayTag m_129226_(UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        return new IntArrayTag(new int[]{(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }

    public static UUID m_129233_(Tag tag) {
        if (!(tag instanceof IntArrayTag a) || a.m_128648_().length != 4) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of type IntArrayTag with length 4, but found " + tag);
        }
        int[] v = a.m_128648_();
        return new UUID((long) v[0] << 32 | (v[1] & 0xFFFFFFFFL), (long) v[2] << 32 | (v[3] & 0xFFFFFFFFL));
    }
}
