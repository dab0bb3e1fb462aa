// Part of the stand-in host: a plain replacement for Minecraft's ThrownTrident, written from the mod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A thrown trident: an arrow that hits for 8. */
public class ThrownTrident extends AbstractArrow {
    /**
     * Damage here scales with speed; Minecraft's trident hits for a flat 8.
     */
    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
        this.m_36781_(8.0D);
    }
}
