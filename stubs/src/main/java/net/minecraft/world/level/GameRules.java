// Part of the stand-in host: a plain replacement for net.minecraft.world.level.GameRules, written from the mod's calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

/** The game rules of a level; each rule keeps its value, starting from its default. */
public class GameRules {
    public static final Key<BooleanValue> f_46132_ = new Key<>("mobGriefing", true);
    public static final Key<BooleanValue> f_46140_ = new Key<>("doDaylightCycle", true);

    private final Map<Key<?>, BooleanValue> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        return (T) values.computeIfAbsent(key, k -> new BooleanValue(k.defaultValue));
    }

    public boolean m_46207_(Key<BooleanValue> key) {
        return m_46170_(key).m_46223_();
    }

    /** A rule's name and default. */
    public static final class Key<T extends Value<T>> {
        private final String id;
        private final boolean defaultValue;

        Key(String id, boolean defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    /** A rule's current value. */
    public abstract static class Value<T extends Value<T>> {
    }

    /** A true/false rule value. */
    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean m_46223_() {
            return value;
        }
    }
}
