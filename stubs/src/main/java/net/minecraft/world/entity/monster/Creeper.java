// Part of the stand-in host: a plain replacement for Minecraft's Creeper, written from the mod's calls.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Walks up to players and swells while one is within three blocks; at full swell it goes off.
 * The stand-in has no explosions, so going off only removes the creeper.
 */
public class Creeper extends Monster {
    private int swell;
    private int swellDir = -1;
    private int maxSwell = 30;
    private boolean ignited;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    /** createAttributes */
    public static AttributeSupplier.Builder m_32318_() {
        return Monster.m_33035_().m_22268_(Attributes.f_22279_, 0.25D);
    }

    /**
     * Minecraft's creeper also has SwellGoal and goals to flee cats, wander and strike back; this
     * stub adds only these three.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(4, new MeleeAttackGoal(this, 1.0D, false));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** getSwellDir */
    public int m_32310_() {
        return this.swellDir;
    }

    /** setSwellDir */
    public void m_32283_(int dir) {
        this.swellDir = dir;
    }

    /** ignite */
    public void m_32312_() {
        this.ignited = true;
    }

    /** isIgnited */
    public boolean m_32311_() {
        return this.ignited;
    }

    @Override
    public void m_8119_() {
        if (this.m_6084_()) {
            LivingEntity target = this.m_5448_();
            if (!this.m_9236_().f_46443_) {
                // Unlike SwellGoal in Minecraft, which keeps swelling until the target is over 7
                // blocks away, this needs the target under 3 blocks (squared distance 9) and in
                // sight each tick.
                boolean close = target != null && this.m_20280_(target) < 9.0D && this.m_142582_(target);
                this.m_32283_(this.ignited || close ? 1 : -1);
            }
            this.swell = Math.max(0, this.swell + this.swellDir);
            if (this.swell >= this.maxSwell) {
                this.swell = this.maxSwell;
                this.explodeCreeper();
            }
        }
        super.m_8119_();
    }

    /** explodeCreeper: no explosions here, the creeper is used up */
    private void explodeCreeper() {
        if (!this.m_9236_().f_46443_) {
            this.f_20890_ = true;
            this.m_146870_();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128376_("Swell", (short) this.swell);
        tag.m_128376_("Fuse", (short) this.maxSwell);
        tag.m_128379_("ignited", this.ignited);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Swell")) {
            this.swell = tag.m_128448_("Swell");
        }
        if (tag.m_128441_("Fuse")) {
            this.maxSwell = tag.m_128448_("Fuse");
        }
        this.ignited = tag.m_128471_("ignited");
    }
}
