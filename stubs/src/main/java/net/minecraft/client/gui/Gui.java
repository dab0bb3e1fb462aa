// Part of the stand-in host: a plain replacement for Minecraft's Gui, written from the mod's calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;

/** The in-game HUD; only its boss bar overlay is kept. */
public class Gui {
    protected final Minecraft f_92986_;
    private final BossHealthOverlay bossOverlay;

    public Gui(Minecraft minecraft) {
        this.f_92986_ = minecraft;
        this.bossOverlay = new BossHealthOverlay(minecraft);
    }

    /** getBossOverlay */
    public BossHealthOverlay m_93090_() {
        return bossOverlay;
    }
}
