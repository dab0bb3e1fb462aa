// Part of the stand-in host: a plain replacement for Minecraft's CommandSource, written from the mod's calls.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Whoever receives a command's feedback (a player, the server console, or nobody). */
public interface CommandSource {
    /** Receives nothing. */
    CommandSource f_80164_ = new CommandSource() {
        @Override
        public void m_213846_(Component message) {
        }

        @Override
        public boolean m_6999_() {
            return false;
        }

        @Override
        public boolean m_7028_() {
            return false;
        }

        @Override
        public boolean m_6102_() {
            return false;
        }
    };

    void m_213846_(Component message);

    boolean m_6999_();

    boolean m_7028_();

    boolean m_6102_();

    default boolean m_288209_() {
        return false;
    }
}
