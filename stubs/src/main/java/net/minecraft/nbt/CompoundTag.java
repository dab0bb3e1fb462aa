// Part of the stand-in host: a plain replacement for net.minecraft.nbt.CompoundTag, written from the mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** A named map of tags. Getters return the type's default (0, "", empty) when the key is missing or of another type. */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    public CompoundTag() {
        // Keys keep insertion order here, so writing and printing follow it. Minecraft backs
        // compounds with a hash map.
        this(new LinkedHashMap<>());
    }

    protected CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    // ---- put

    public Tag m_128365_(String key, Tag value) {
        // A null value is stored here, and copying or writing the compound then fails. Minecraft's
        // put rejects null with an exception.
        return tags.put(key, value);
    }

    public void m_128344_(String key, byte v) {
        tags.put(key, ByteTag.m_128266_(v));
    }

    public void m_128376_(String key, short v) {
        tags.put(key, ShortTag.m_129258_(v));
    }

    public void m_128405_(String key, int v) {
        tags.put(key, IntTag.m_128679_(v));
    }

    public void m_128356_(String key, long v) {
        tags.put(key, LongTag.m_128882_(v));
    }

    public void m_128350_(String key, float v) {
        tags.put(key, FloatTag.m_128566_(v));
    }

    public void m_128347_(String key, double v) {
        tags.put(key, DoubleTag.m_128500_(v));
    }

    public void m_128359_(String key, String v) {
        tags.put(key, StringTag.m_129297_(v));
    }

    public void m_128379_(String key, boolean v) {
        tags.put(key, ByteTag.m_128266_((byte) (v ? 1 : 0)));
    }

    public void m_128385_(String key, int[] v) {
        tags.put(key, new IntArrayTag(v));
    }

    public void m_128382_(String key, byte[] v) {
        tags.put(key, new ByteArrayTag(v));
    }

    public void m_128388_(String key, long[] v) {
        tags.put(key, new LongArrayTag(v));
    }

    public void m_128362_(String key, UUID id) {
        tags.put(key, NbtUtils.m_129226_(id));
    }

    // ---- queries

    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    public byte m_128435_(String key) {
        Tag t = tags.get(key);
        return t == null ? 0 : t.m_7060_();
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** Whether the key holds a tag of the type (99 matches any number). */
    public boolean m_128425_(String key, int type) {
        int t = m_128435_(key);
        if (t == type) return true;
        return type == f_178206_ && t >= f_178194_ && t <= f_178199_;
    }

    public boolean m_128403_(String key) {
        Tag t = tags.get(key);
        return t instanceof IntArrayTag a && a.m_128648_().length == 4;
    }

    public Set<String> m_128431_() {
        return tags.keySet();
    }

    public int m_128440_() {
        return tags.size();
    }

    public boolean m_128456_() {
        return tags.isEmpty();
    }

    // ---- get

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag n ? n : null;
    }

    public byte m_128445_(String key) {
        NumericTag n = number(key);
        return n == null ? 0 : n.m_7063_();
    }

    public short m_128448_(String key) {
        NumericTag n = number(key);
        return n == null ? 0 : n.m_7053_();
    }

    public int m_128451_(String key) {
        NumericTag n = number(key);
        return n == null ? 0 : n.m_7047_();
    }

    public long m_128454_(String key) {
        NumericTag n = number(key);
        return n == null ? 0L : n.m_7046_();
    }

    public float m_128457_(String key) {
        NumericTag n = number(key);
        return n == null ? 0.0F : n.m_7057_();
    }

    public double m_128459_(String key) {
        NumericTag n = number(key);
        return n == null ? 0.0D : n.m_7061_();
    }

    public boolean m_128471_(String key) {
        return m_128445_(key) != 0;
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.m_7916_() : "";
    }

    public int[] m_128465_(String key) {
        return tags.get(key) instanceof IntArrayTag a ? a.m_128648_() : new int[0];
    }

    public byte[] m_128463_(String key) {
        return tags.get(key) instanceof ByteArrayTag a ? a.m_128227_() : new byte[0];
    }

    public long[] m_128467_(String key) {
        return tags.get(key) instanceof LongArrayTag a ? a.m_128851_() : new long[0];
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under the key when its elements have the type (an empty list otherwise). */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == elementType)) return l;
        return new ListTag();
    }

    public UUID m_128342_(String key) {
        return NbtUtils.m_129233_(tags.get(key));
    }

    // ---- changes

    public void m_128473_(String key) {
        tags.remove(key);
    }

    /** Copies the other tag's entries in, merging nested compounds. */
    public CompoundTag m_128391_(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            Tag v = e.getValue();
            if (v instanceof CompoundTag oc && tags.get(e.getKey()) instanceof CompoundTag mine) {
                mine.m_128391_(oc);
            } else {
                tags.put(e.getKey(), v.m_6426_());
            }
        }
        return this;
    }

    @Override
    public CompoundTag m_6426_() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.m_6426_()));
        return new CompoundTag(copy);
    }

    @Override
    public byte m_7060_() {
        return f_178203_;
    }

    @Override
    public String m_7916_() {
        // Keys are printed in stored order and unquoted. Minecraft's SNBT sorts keys and quotes
        // those that need it.
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (b.length() > 1) b.append(',');
            b.append(e.getKey()).append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().m_7060_());
            out.writeUTF(e.getKey());
            e.getValue().m_6434_(out);
        }
        out.writeByte(f_178193_);
    }

    // ---- Mojang names, called from ServerEvents.java and a few other places.

    public boolean contains(String key) {
        return m_128441_(key);
    }

    public boolean contains(String key, int type) {
        return m_128425_(key, type);
    }

    public Tag put(String key, Tag value) {
        return m_128365_(key, value);
    }

    public void putInt(String key, int v) {
        m_128405_(key, v);
    }

    public void putString(String key, String v) {
        m_128359_(key, v);
    }

    public void putDouble(String key, double v) {
        m_128347_(key, v);
    }

    public void putLong(String key, long v) {
        m_128356_(key, v);
    }

    public long getLong(String key) {
        return m_128454_(key);
    }

    public void putFloat(String key, float v) {
        m_128350_(key, v);
    }

    public float getFloat(String key) {
        return m_128457_(key);
    }

    public double getDouble(String key) {
        return m_128459_(key);
    }

    public void putUUID(String key, UUID id) {
        m_128362_(key, id);
    }

    public boolean hasUUID(String key) {
        return m_128403_(key);
    }

    public UUID getUUID(String key) {
        return m_128342_(key);
    }

    public void putBoolean(String key, boolean v) {
        m_128379_(key, v);
    }

    public String getString(String key) {
        return m_128461_(key);
    }

    public boolean getBoolean(String key) {
        return m_128471_(key);
    }

    public void remove(String key) {
        m_128473_(key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return m_7916_();
    }
}
