// Part of the stand-in host: a plain replacement for Minecraft's ThrowableProjectile, written from the mod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A thrown thing: falls a little each tick and hits what is in its way. */
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        this.m_6034_(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_(), level);
        this.m_5602_(shooter);
    }

    /** getGravity */
    protected float m_7139_() {
        return 0.03F;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.flyAndHit(this.m_7139_(), this.m_20069_() ? 0.8D : 0.99D);
    }
}
