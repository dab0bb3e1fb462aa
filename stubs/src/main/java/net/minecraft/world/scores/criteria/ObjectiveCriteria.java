// Part of the stand-in host: a plain replacement for net.minecraft.world.scores.criteria.ObjectiveCriteria, written from the mod's calls.
package net.minecraft.world.scores.criteria;

/** What an objective counts; only plain (dummy) counting is served. */
public class ObjectiveCriteria {
    /**
     * Only dummy exists here, unlike the game's many criteria.
     */
    public static final ObjectiveCriteria f_83588_ = new ObjectiveCriteria("dummy", false);
    public static final ObjectiveCriteria DUMMY = f_83588_;

    private final String name;
    private final boolean readOnly;

    public ObjectiveCriteria(String name, boolean readOnly) {
        this.name = name;
        this.readOnly = readOnly;
    }

    public String m_83620_() {
        return name;
    }

    public boolean m_83621_() {
        return readOnly;
    }

    public enum RenderType {
        INTEGER("integer"),
        HEARTS("hearts");

        private final String id;

        RenderType(String id) {
            this.id = id;
        }

        public String m_83632_() {
            return id;
        }
    }
}
