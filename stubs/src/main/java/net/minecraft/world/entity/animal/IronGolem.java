// Part of the stand-in host: a plain replacement for Minecraft's IronGolem, written from the mod's calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

/** A strong neutral golem that hits back and goes after hostile mobs. */
public class IronGolem extends AbstractGolem implements NeutralMob {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
        this.m_274367_(1.0F);
    }

    /** createAttributes */
    public static AttributeSupplier.Builder m_28883_() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 100.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22281_, 15.0D);
    }

    @Override
    protected void m_8099_() {
        // Only three goals are registered here, while Minecraft's golem also strolls, looks around
        // and defends villages, and its hostile-mob target selector excludes creepers.
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0D, true));
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(3, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                this, Mob.class, 5, false, false, e -> e instanceof Enemy));
    }
}
