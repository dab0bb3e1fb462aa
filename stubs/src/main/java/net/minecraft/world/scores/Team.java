// Part of the stand-in host: a plain replacement for net.minecraft.world.scores.Team, written from the mod's calls.
package net.minecraft.world.scores;

import java.util.Collection;

import net.minecraft.ChatFormatting;

/** A team: a name, a colour and its members. */
public abstract class Team {
    public abstract String m_5758_();

    public abstract Collection<String> m_6809_();

    public abstract ChatFormatting m_7414_();

    public abstract boolean m_6260_();

    public abstract boolean m_6259_();

    /** Whether the other team is this team. */
    public boolean m_83536_(Team other) {
        return other != null && this == other;
    }
}
