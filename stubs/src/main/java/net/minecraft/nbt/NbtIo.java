// Part of the stand-in host: a plain replacement for net.minecraft.nbt.NbtIo, written from the mod's calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Binary NBT, as used for packets (a compound with an empty root name). */
public final class NbtIo {
    private NbtIo() {
    }

    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.f_178203_);
        out.writeUTF("");
        tag.m_6434_(out);
    }

    public static CompoundTag m_128928_(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type == Tag.f_178193_) return null;
        in.readUTF();
        Tag t = readPayload(type, in, 0);
        if (!(t instanceof CompoundTag c)) throw new IOException("Root tag must be a named compound tag");
        return c;
    }

    static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case Tag.f_178194_: return ByteTag.m_128266_(in.readByte());
            case Tag.f_178195_: return ShortTag.m_129258_(in.readShort());
            case Tag.f_178196_: return IntTag.m_128679_(in.readInt());
            case Tag.f_178197_: return LongTag.m_128882_(in.readLong());
            case Tag.f_178198_: return FloatTag.m_128566_(in.readFloat());
            case Tag.f_178199_: return DoubleTag.m_128500_(in.readDouble());
            case Tag.f_178200_: {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                return new ByteArrayTag(b);
            }
            case Tag.f_178201_: return StringTag.m_129297_(in.readUTF());
            case Tag.f_178202_: {
                byte elementType = in.readByte();
                int n = in.readInt();
                List<Tag> items = new ArrayList<>();
                for (int i = 0; i < n; i++) items.add(readPayload(elementType, in, depth + 1));
                return new ListTag(items, n == 0 ? 0 : elementType);
            }
            case Tag.f_178203_: {
                CompoundTag c = new CompoundTag();
                byte t;
                while ((t = in.readByte()) != Tag.f_178193_) {
                    String key = in.readUTF();
                    c.m_128365_(key, readPayload(t, in, depth + 1));
                }
                return c;
            }
            case Tag.f_178204_: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.f_178205_: {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            default:
                throw new IOException("Invalid tag id: " + type);
        }
    }
}
