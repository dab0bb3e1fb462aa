// Part of the stand-in host: a plain replacement for net.minecraft.world.scores.Scoreboard, written from the mod's calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/** Objectives, scores and teams, kept in memory. Members are named by player name or entity UUID string. */
public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<String, Map<Objective, Score>> scores = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamOf = new HashMap<>();

    // ---- objectives and scores

    public Objective m_83477_(String name) {
        return objectives.get(name);
    }

    public boolean m_83459_(String name) {
        return objectives.containsKey(name);
    }

    public Objective m_83436_(String name, ObjectiveCriteria criteria, Component displayName, ObjectiveCriteria.RenderType renderType) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        Objective o = new Objective(this, name, criteria, displayName, renderType);
        objectives.put(name, o);
        return o;
    }

    public Collection<Objective> m_83466_() {
        return objectives.values();
    }

    public void m_83502_(Objective o) {
        objectives.remove(o.m_83320_());
        for (Map<Objective, Score> m : scores.values()) m.remove(o);
    }

    public boolean m_83461_(String owner, Objective o) {
        Map<Objective, Score> m = scores.get(owner);
        return m != null && m.containsKey(o);
    }

    public Score m_83471_(String owner, Objective o) {
        return scores.computeIfAbsent(owner, k -> new LinkedHashMap<>()).computeIfAbsent(o, k -> new Score(this, o, owner));
    }

    public void m_83479_(String owner, Objective o) {
        if (o == null) {
            scores.remove(owner);
        } else {
            Map<Objective, Score> m = scores.get(owner);
            // When the last score is removed, an empty map stays under the owner here, whereas
            // Minecraft then drops the owner's entry altogether.
            if (m != null) m.remove(o);
        }
    }

    // ---- teams

    public PlayerTeam m_83489_(String name) {
        return teams.get(name);
    }

    public PlayerTeam getPlayerTeam(String name) {
        return m_83489_(name);
    }

    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam t = new PlayerTeam(this, name);
        teams.put(name, t);
        return t;
    }

    public PlayerTeam addPlayerTeam(String name) {
        return m_83492_(name);
    }

    public void m_83475_(PlayerTeam team) {
        teams.remove(team.m_5758_());
        for (String member : team.m_6809_()) teamOf.remove(member);
    }

    public Collection<PlayerTeam> m_83491_() {
        return teams.values();
    }

    public PlayerTeam m_83500_(String member) {
        return teamOf.get(member);
    }

    public PlayerTeam getPlayersTeam(String member) {
        return m_83500_(member);
    }

    /** Puts the member in the team, leaving any team it was in. */
    public boolean m_6546_(String member, PlayerTeam team) {
        PlayerTeam old = teamOf.get(member);
        if (old != null) m_83495_(member);
        teamOf.put(member, team);
        team.m_6809_().add(member);
        return true;
    }

    public boolean addPlayerToTeam(String member, PlayerTeam team) {
        return m_6546_(member, team);
    }

    public boolean m_83495_(String member) {
        PlayerTeam t = teamOf.get(member);
        if (t == null) return false;
        m_6519_(member, t);
        return true;
    }

    public void m_6519_(String member, PlayerTeam team) {
        if (teamOf.get(member) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.m_5758_() + "'.");
        }
        teamOf.remove(member);
        team.m_6809_().remove(member);
    }

    public void removePlayerFromTeam(String member, PlayerTeam team) {
        m_6519_(member, team);
    }
}
