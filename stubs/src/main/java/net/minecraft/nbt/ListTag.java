// Part of the stand-in host: a plain replacement for net.minecraft.nbt.ListTag, written from the mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags that all have one type; the typed getters return defaults on a mismatch. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;

    public ListTag() {
        this(new ArrayList<>(), (byte) 0);
    }

    ListTag(List<Tag> list, byte type) {
        this.list = list;
        this.type = type;
    }

    /** Element type id (0 while empty and untyped). */
    public int m_7264_() {
        return type;
    }

    private boolean accepts(Tag t) {
        if (t.m_7060_() == 0) return false;
        if (type == 0) {
            type = t.m_7060_();
            return true;
        }
        return type == t.m_7060_();
    }

    @Override
    public Tag get(int i) {
        return list.get(i);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int i, Tag t) {
        if (!accepts(t)) throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
        return list.set(i, t);
    }

    @Override
    public void add(int i, Tag t) {
        if (!accepts(t)) throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
        list.add(i, t);
    }

    @Override
    public Tag remove(int i) {
        Tag t = list.remove(i);
        if (list.isEmpty()) type = 0;
        return t;
    }

    @Override
    public void clear() {
        list.clear();
        type = 0;
    }

    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag m_128744_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof ListTag l ? l : new ListTag();
    }

    public int m_128763_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof IntTag n ? n.m_7047_() : 0;
    }

    public float m_128775_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof FloatTag n ? n.m_7057_() : 0.0F;
    }

    public double m_128772_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof DoubleTag n ? n.m_7061_() : 0.0D;
    }

    public String m_128778_(int i) {
        return i >= 0 && i < list.size() ? list.get(i).m_7916_() : "";
    }

    @Override
    public byte m_7060_() {
        return f_178202_;
    }

    @Override
    public ListTag m_6426_() {
        List<Tag> copy = new ArrayList<>();
        for (Tag t : list) copy.add(t.m_6426_());
        return new ListTag(copy, type);
    }

    @Override
    public String m_7916_() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) b.append(i == 0 ? "" : ",").append(list.get(i));
        return b.append(']').toString();
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? 0 : type);
        out.writeInt(list.size());
        for (Tag t : list) t.m_6434_(out);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag l && l.list.equals(list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        return m_7916_();
    }
}
