// Part of the stand-in host: a plain replacement for net.minecraft.world.scores.Objective, written from the mod's calls.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/** A named scoreboard objective. */
public class Objective {
    private final Scoreboard scoreboard;
    private final String name;
    private final ObjectiveCriteria criteria;
    private Component displayName;
    private ObjectiveCriteria.RenderType renderType;

    public Objective(Scoreboard scoreboard, String name, ObjectiveCriteria criteria, Component displayName,
                     ObjectiveCriteria.RenderType renderType) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.criteria = criteria;
        this.displayName = displayName;
        this.renderType = renderType;
    }

    public Scoreboard m_83313_() {
        return scoreboard;
    }

    public String m_83320_() {
        return name;
    }

    public ObjectiveCriteria m_83321_() {
        return criteria;
    }

    public Component m_83322_() {
        return displayName;
    }

    /**
     * Only stores the name, as the render-type setter below only stores its value, whereas
     * Minecraft also reports both changes to the scoreboard.
     */
    public void m_83316_(Component c) {
        this.displayName = c;
    }

    public ObjectiveCriteria.RenderType m_83324_() {
        return renderType;
    }

    public void m_83314_(ObjectiveCriteria.RenderType t) {
        this.renderType = t;
    }

    @Override
    public String toString() {
        return "Objective[" + name + "]";
    }
}
