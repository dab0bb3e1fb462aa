// Part of the stand-in host: a plain replacement for Minecraft's AbstractArrow, written from the mod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * An arrow-like projectile: damage grows with speed, it sticks in the block it hits and is
 * removed after a minute there.
 */
public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0D;
    /** inGround */
    protected boolean f_36703_;
    /** inGroundTime */
    protected int f_36704_;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, level);
        this.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_());
        this.m_5602_(shooter);
    }

    /** setBaseDamage */
    public void m_36781_(double damage) {
        this.baseDamage = damage;
    }

    /** getBaseDamage */
    public double m_36789_() {
        return this.baseDamage;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.f_36703_) {
            this.f_36704_++;
            if (this.f_36704_ >= 1200 && !this.m_9236_().f_46443_) {
                this.m_146870_();
            }
            return;
        }
        this.flyAndHit(0.05D, this.m_20069_() ? 0.6D : 0.99D);
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        Entity target = hit.m_82443_();
        double speed = Math.sqrt(this.m_20184_().m_82556_());
        // No critical bonus here, unlike Minecraft, where a critical arrow adds random extra
        // damage; for speed 3 and base damage 2 the hit is ceil(6) = 6.
        int damage = (int) Math.ceil(Math.max(speed * this.baseDamage, 0.0D));
        Entity owner = this.m_19749_();
        if (target.m_6469_(this.m_269291_().source(net.minecraft.world.damagesource.DamageTypes.ARROW, this, owner), damage)) {
            if (!this.m_9236_().f_46443_) {
                this.m_146870_();
            }
        } else {
            this.m_20256_(this.m_20184_().m_82490_(-0.1D));
        }
    }

    @Override
    protected void m_8060_(BlockHitResult hit) {
        this.f_36703_ = true;
        this.f_36704_ = 0;
        this.m_20256_(Vec3.f_82478_);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The time spent in the ground is not saved, so a reloaded arrow starts its minute over,
        // unlike Minecraft, which keeps it under "life".
        tag.m_128379_("inGround", this.f_36703_);
        tag.m_128347_("damage", this.baseDamage);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_36703_ = tag.m_128471_("inGround");
        if (tag.m_128441_("damage")) {
            this.baseDamage = tag.m_128459_("damage");
        }
    }
}
