// Part of the stand-in host: a plain replacement for net.minecraft.world.scores.PlayerTeam, written from the mod's calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/** A scoreboard team holding member names (player names or entity UUID strings). */
public class PlayerTeam extends Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName;
    private Component prefix = Component.m_237119_();
    private Component suffix = Component.m_237119_();
    private ChatFormatting color = ChatFormatting.RESET;
    private boolean allowFriendlyFire = true;
    private boolean seeFriendlyInvisibles = true;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = Component.m_237113_(name);
    }

    public Scoreboard m_83533_() {
        return scoreboard;
    }

    @Override
    public String m_5758_() {
        return name;
    }

    public String getName() {
        return m_5758_();
    }

    @Override
    public Collection<String> m_6809_() {
        return players;
    }

    public Component m_83364_() {
        return displayName;
    }

    /**
     * A null name is stored as given, whereas Minecraft throws IllegalArgumentException;
     * Minecraft's setters in this class also notify the scoreboard, which none here do.
     */
    public void m_83353_(Component c) {
        this.displayName = c;
    }

    public void m_83360_(Component c) {
        this.prefix = c == null ? Component.m_237119_() : c;
    }

    public Component m_83368_() {
        return prefix;
    }

    public void m_83365_(Component c) {
        this.suffix = c == null ? Component.m_237119_() : c;
    }

    public Component m_83369_() {
        return suffix;
    }

    @Override
    public ChatFormatting m_7414_() {
        return color;
    }

    public void m_83351_(ChatFormatting c) {
        this.color = c;
    }

    public void setColor(ChatFormatting c) {
        m_83351_(c);
    }

    @Override
    public boolean m_6260_() {
        return allowFriendlyFire;
    }

    public void m_83355_(boolean b) {
        this.allowFriendlyFire = b;
    }

    @Override
    public boolean m_6259_() {
        return seeFriendlyInvisibles;
    }

    public void m_83362_(boolean b) {
        this.seeFriendlyInvisibles = b;
    }

    @Override
    public String toString() {
        return "PlayerTeam[" + name + " " + players + "]";
    }
}
