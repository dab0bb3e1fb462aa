// Part of the stand-in host: a plain replacement for Minecraft's container menus, written from the mod's calls.
package net.minecraft.world.inventory;

/** An open inventory screen's server side. There is no client to send to, so changes are counted only. */
public abstract class AbstractContainerMenu {
    private int broadcasts;

    /** broadcastChanges */
    public void m_38946_() {
        this.broadcasts++;
    }

    /** how many times changes were broadcast */
    public int broadcastCount() {
        return this.broadcasts;
    }

    /** slotsChanged */
    public void m_6199_(net.minecraft.world.Container container) {
        this.m_38946_();
    }
}
