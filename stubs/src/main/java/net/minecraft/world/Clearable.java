// Part of the stand-in host: a plain replacement for Minecraft's Clearable, written from the mod's calls.
package net.minecraft.world;

/** Something whose contents can be emptied at once. */
public interface Clearable {
    void m_6211_();
}
