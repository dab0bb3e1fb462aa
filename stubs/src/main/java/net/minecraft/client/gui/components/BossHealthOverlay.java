// Part of the stand-in host: a plain replacement for Minecraft's BossHealthOverlay, written from the mod's calls.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.BossEvent;

/** The vanilla boss bars the client shows, by boss event id. */
public class BossHealthOverlay {
    private final Minecraft minecraft;
    /** events */
    private final Map<UUID, BossEvent> f_93699_ = new LinkedHashMap<>();

    public BossHealthOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Shows a boss bar (as the boss event "add" packet does). */
    public void add(UUID id, BossEvent event) {
        f_93699_.put(id, event);
    }

    /** Hides a boss bar (as the boss event "remove" packet does). */
    public void remove(UUID id) {
        f_93699_.remove(id);
    }
}
