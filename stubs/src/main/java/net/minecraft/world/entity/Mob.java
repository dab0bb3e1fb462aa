// Part of the stand-in host: a plain replacement for Minecraft's Mob, written from the mod's calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * A living entity with AI: goal and target selectors, navigation and move/look/jump controls,
 * all run from serverAiStep on the server.
 */
public abstract class Mob extends LivingEntity {
    /** lookControl, moveControl, jumpControl */
    protected LookControl f_21365_;
    protected MoveControl f_21342_;
    protected JumpControl f_21343_;
    /** navigation */
    protected PathNavigation f_21344_;
    /** goalSelector, targetSelector */
    public final GoalSelector f_21345_;
    public final GoalSelector f_21346_;
    /** xpReward */
    protected int f_21364_;

    @Nullable
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    private boolean aggressive;
    private boolean leftHanded;
    private BlockPos restrictCenter = new BlockPos(0, 0, 0);
    private float restrictRadius = -1.0F;
    private int ambientSoundTime;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21345_ = new GoalSelector();
        this.f_21346_ = new GoalSelector();
        this.f_21365_ = new LookControl(this);
        this.f_21342_ = new MoveControl(this);
        this.f_21343_ = new JumpControl(this);
        this.f_21344_ = this.m_6037_(level);
        if (level != null && !level.f_46443_) {
            this.m_8099_();
        }
    }

    /** createMobAttributes */
    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0D).m_22266_(Attributes.f_22282_);
    }

    /** registerGoals */
    protected void m_8099_() {
    }

    /** createNavigation */
    protected PathNavigation m_6037_(Level level) {
        return new GroundPathNavigation(this, level);
    }

    /** getNavigation */
    public PathNavigation m_21573_() {
        return this.f_21344_;
    }

    /** getMoveControl */
    public MoveControl m_21566_() {
        return this.f_21342_;
    }

    /** getLookControl */
    public LookControl m_21563_() {
        return this.f_21365_;
    }

    /** getJumpControl */
    public JumpControl m_21569_() {
        return this.f_21343_;
    }

    // ---- target ----

    /** getTarget */
    @Nullable
    public LivingEntity m_5448_() {
        return this.target;
    }

    /** setTarget */
    public void m_6710_(@Nullable LivingEntity target) {
        this.target = target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.m_6710_(target);
    }

    /** isAggressive */
    public boolean m_5912_() {
        return this.aggressive;
    }

    /** setAggressive */
    public void m_21561_(boolean aggressive) {
        this.aggressive = aggressive;
    }

    // ---- flags ----

    /** isNoAi */
    public boolean m_21525_() {
        return this.noAi;
    }

    /** setNoAi */
    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    /** setPersistenceRequired */
    public void m_21530_() {
        this.persistenceRequired = true;
    }

    public void setPersistenceRequired() {
        this.m_21530_();
    }

    /** isPersistenceRequired */
    public boolean m_21532_() {
        return this.persistenceRequired;
    }

    /** isLeftHanded */
    public boolean m_21526_() {
        return this.leftHanded;
    }

    /** setLeftHanded */
    public void m_21559_(boolean leftHanded) {
        this.leftHanded = leftHanded;
    }

    @Override
    public HumanoidArm m_5737_() {
        return this.leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    /** restrictTo */
    public void m_21446_(BlockPos center, int radius) {
        this.restrictCenter = center;
        this.restrictRadius = radius;
    }

    /** getRestrictCenter */
    public BlockPos m_21534_() {
        return this.restrictCenter;
    }

    /** getRestrictRadius */
    public float m_21535_() {
        return this.restrictRadius;
    }

    /** hasRestriction */
    public boolean m_21536_() {
        return this.restrictRadius != -1.0F;
    }

    /** isWithinRestriction */
    public boolean m_21533_() {
        return this.m_21444_(this.m_20183_());
    }

    /** isWithinRestriction(pos) */
    public boolean m_21444_(BlockPos pos) {
        if (this.restrictRadius == -1.0F) {
            return true;
        }
        double dx = pos.m_123341_() - this.restrictCenter.m_123341_();
        double dy = pos.m_123342_() - this.restrictCenter.m_123342_();
        double dz = pos.m_123343_() - this.restrictCenter.m_123343_();
        return dx * dx + dy * dy + dz * dz < (double) (this.restrictRadius * this.restrictRadius);
    }

    // ---- spawning ----

    /** finalizeSpawn: nothing to decide in the stand-in; the group data is handed back */
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            @Nullable SpawnGroupData spawnData, @Nullable CompoundTag tag) {
        // Unlike Minecraft, this stub adds no random follow-range bonus and leaves the handedness
        // as it is; Minecraft rolls the mob left-handed about one time in twenty.
        return spawnData;
    }

    /** getExperienceReward */
    @Override
    public int m_213860_() {
        return this.f_21364_;
    }

    // ---- AI ----

    /** isEffectiveAi: not when the AI is switched off */
    @Override
    public boolean m_21515_() {
        return super.m_21515_() && !this.m_21525_();
    }

    /** setSpeed: a mob's speed is also its forward movement */
    @Override
    public void m_7910_(float speed) {
        super.m_7910_(speed);
        this.m_21564_(speed);
    }

    /** aiStep: a mob without AI neither decides nor moves */
    @Override
    public void m_8107_() {
        if (this.m_21525_() && !this.m_21224_()) {
            this.m_21203_();
            return;
        }
        super.m_8107_();
    }

    /**
     * serverAiStep: target goals, goals, navigation, the mob's own customServerAiStep, then the
     * move, look and jump controls.
     */
    @Override
    protected final void m_6140_() {
        this.f_20891_++;
        // Both selectors do a full tick on every call in this stub and no sensing is updated,
        // unlike Minecraft, which also ticks the mob's sensing and does a full goal tick only on
        // alternate ticks, updating only running goals in between.
        this.f_21346_.m_25373_();
        this.f_21345_.m_25373_();
        this.f_21344_.m_7638_();
        this.m_8024_();
        this.f_21342_.m_8126_();
        this.f_21365_.m_8128_();
        this.f_21343_.m_8124_();
    }

    /** customServerAiStep */
    protected void m_8024_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_ && this.m_6084_() && this.f_19796_.m_188503_(1000) < this.ambientSoundTime++) {
            this.ambientSoundTime = -this.m_8100_();
            SoundEvent ambient = this.m_7515_();
            if (ambient != null) {
                this.m_5496_(ambient, this.m_6121_(), this.m_6100_());
            }
        }
    }

    /** getAmbientSound */
    @Nullable
    protected SoundEvent m_7515_() {
        return null;
    }

    /** getAmbientSoundInterval */
    public int m_8100_() {
        return 80;
    }

    /** lookAt: turns body and pitch towards the entity, at most by the given steps */
    public void m_21391_(Entity entity, float maxYRot, float maxXRot) {
        double dx = entity.m_20185_() - this.m_20185_();
        double dz = entity.m_20189_() - this.m_20189_();
        double dy = entity instanceof LivingEntity ? entity.m_20188_() - this.m_20188_()
                : (entity.m_20191_().f_82289_ + entity.m_20191_().f_82292_) / 2.0D - this.m_20188_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        this.m_146926_(rotlerp(this.m_146909_(), pitch, maxXRot));
        this.m_146922_(rotlerp(this.m_146908_(), yaw, maxYRot));
    }

    private static float rotlerp(float from, float to, float maxStep) {
        float diff = to - from;
        diff = (float) (diff - 360.0D * Math.floor((diff + 180.0D) / 360.0D));
        return from + Math.max(-maxStep, Math.min(maxStep, diff));
    }

    /** doHurtTarget: hits with the attack damage attribute and knocks back with attack knockback */
    @Override
    public boolean m_7327_(Entity target) {
        // Damage and knockback come from the attributes alone in this stub, unlike Minecraft,
        // which also adds enchantment damage and knockback bonuses and sets the target on fire for
        // fire aspect.
        float damage = (float) this.m_21133_(Attributes.f_22281_);
        float knockback = this.m_21204_().m_22171_(Attributes.f_22282_) ? (float) this.m_21133_(Attributes.f_22282_) : 0.0F;
        boolean hit = target.m_6469_(this.m_269291_().m_269333_(this), damage);
        if (hit) {
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                double yaw = Math.toRadians(this.m_146908_());
                living.m_147240_(knockback * 0.5F, Math.sin(yaw), -Math.cos(yaw));
                this.m_20256_(this.m_20184_().m_82542_(0.6D, 1.0D, 0.6D));
            }
            this.m_21335_(target);
        }
        return hit;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only these three flags are written in this stub, unlike Minecraft, which also saves
        // equipment, drop chances, loot pickup, leash and loot table data.
        tag.m_128379_("PersistenceRequired", this.persistenceRequired);
        tag.m_128379_("LeftHanded", this.leftHanded);
        if (this.noAi) {
            tag.m_128379_("NoAI", true);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.persistenceRequired = tag.m_128471_("PersistenceRequired");
        this.leftHanded = tag.m_128471_("LeftHanded");
        this.noAi = tag.m_128471_("NoAI");
    }

    @Override
    protected void m_6677_(DamageSource source) {
        this.ambientSoundTime = -this.m_8100_();
        super.m_6677_(source);
    }
}
