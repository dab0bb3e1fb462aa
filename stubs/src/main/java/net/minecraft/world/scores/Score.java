// Part of the stand-in host: a plain replacement for net.minecraft.world.scores.Score, written from the mod's calls.
package net.minecraft.world.scores;

/** One holder's value on one objective. */
public class Score {
    private final Scoreboard scoreboard;
    private final Objective objective;
    private final String owner;
    private int count;

    public Score(Scoreboard scoreboard, Objective objective, String owner) {
        this.scoreboard = scoreboard;
        this.objective = objective;
        this.owner = owner;
    }

    public int m_83400_() {
        return count;
    }

    public void m_83402_(int v) {
        this.count = v;
    }

    /**
     * Unlike the game, no read-only check and no scoreboard report.
     */
    public void m_83393_(int delta) {
        this.count += delta;
    }

    public void m_83394_() {
        m_83393_(1);
    }

    public Objective m_83404_() {
        return objective;
    }

    public String m_83405_() {
        return owner;
    }

    public Scoreboard m_83406_() {
        return scoreboard;
    }

    @Override
    public String toString() {
        return owner + "@" + objective.m_83320_() + "=" + count;
    }
}
