package chrono.entity;

import chrono.entity.util.MaltruantFactionHelper;
import chrono.sound.SoundsRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.util.GeckoLibUtil;

public class MaltruantEntity extends Monster implements GeoEntity {

    // 同类型伤害抵抗
    private String lastDamageType = "";
    private int consecutiveSameDamageCount = 0;
    private int damageTypeResistTimer = 0;

    // 防御状态
    private int defenseHitWindowTick = 0;
    private int defenseHitCount = 0;
    private boolean isDefense = false;

    public ServerBossEvent bossBar;

    private static final EntityDataAccessor<Boolean> IS_CLONE =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_SHOW_BOSS_EFFECTS =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private LivingEntity cachedTarget;
    private static final EntityDataAccessor<Boolean> DATA_IS_DEFENSE =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Integer> DOUBLE_BEAM_ANIM_TICK =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    // 传送CD
    private int closeRangeTeleportCd = 0;

    private static final EntityDataAccessor<Boolean> DATA_IS_GRABBING =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> GRAB_ANIM_TICK =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    private LivingEntity grabbedTarget = null;

    // 被动技能：时兽召唤系统
    private int timeBeastSummonCd = 0;
    private int timeBeastDurationTick = 0;
    private UUID timeBeastUUID = null;
    private boolean hasSummonedTimeBeast = false;
    private UUID timePortalUUID = null;
    private boolean hasSpawnedTimePortal = false;
    private int timeBeastSpawnDelayTick = 0;
    private boolean isWaitingToSpawnTimeBeast = false;
    private Vec3 pendingTimeBeastSpawnPos = null;
    private int timeBeastDyingStaticTick = 0;
    private boolean isTimeBeastDyingStatic = false;
    private UUID dyingTimeBeastPortalUUID = null;

    private static final EntityDataAccessor<Boolean> DATA_IS_DOUBLE_BEAMING =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);

    private float perSecondHurtAmount = 0.0F;
    private int perSecondHurtTick = 0;
    private boolean isEntityDead = false;

    // 被动技能CD
    private int passiveBackstabCd = 0;
    private int passiveEscapeCd = 0;
    private boolean isRecentlyHurtByMelee = false;
    private int passiveDodgeTeleportCd = 0;
    private int passiveRandomTpCd = 0;
    private int passivePhase3BeamCd = 0;

    protected int skillLockAfterTeleportTimer = 0;

    // 分身系统
    private final List<MaltruantEntity> clones = new ArrayList<>();
    private int cloneSelfLifeTick = 0;
    private UUID ownerUUID = null;

    // 分身标识
    public boolean isClone() {
        // Either the synced flag or the entity tag marks a clone, so the tag still identifies a
        // clone when the synced flag is false.
        return this.f_19804_.m_135370_(IS_CLONE) || this.m_19880_().contains("maltruant_clone");
    }

    public boolean isDoubleBeaming() {
        return this.f_19804_.m_135370_(DATA_IS_DOUBLE_BEAMING);
    }

    public void setIsDoubleBeaming(boolean value) {
        this.f_19804_.m_135381_(DATA_IS_DOUBLE_BEAMING, value);
    }

    public int getDoubleBeamAnimTick() {
        return this.f_19804_.m_135370_(DOUBLE_BEAM_ANIM_TICK);
    }

    public void setDoubleBeamAnimTick(int tick) {
        this.f_19804_.m_135381_(DOUBLE_BEAM_ANIM_TICK, tick);
    }

    public boolean getCloneTag() {
        return isClone();
    }

    public boolean shouldShowBossEffects() {
        return this.f_19804_.m_135370_(DATA_SHOW_BOSS_EFFECTS);
    }

    /**
     * Turning effects off also clears the boss bar's players and drops the reference; turning them
     * on does not recreate a bar.
     */
    public void setShowBossEffects(boolean showBossEffects) {
        this.f_19804_.m_135381_(DATA_SHOW_BOSS_EFFECTS, showBossEffects);
        if (!showBossEffects && this.bossBar != null) {
            this.bossBar.m_7706_();
            this.bossBar = null;
        }
    }

    /**
     * The tag and the synced flag are kept in step, and a clone always hides boss effects.
     */
    public void setClone(boolean clone) {
        this.f_19804_.m_135381_(IS_CLONE, clone);
        if (clone) {
            if (!this.m_19880_().contains("maltruant_clone")) {
                this.m_20049_("maltruant_clone");
            }
            this.setShowBossEffects(false);
        } else {
            this.m_20137_("maltruant_clone");
            this.setShowBossEffects(true);
        }
    }

    public void setCloneSelfLifeTick(int tick) {
        this.cloneSelfLifeTick = tick;
    }

    public void setOwnerUUID(UUID uuid) {
        this.ownerUUID = uuid;
    }

    // 召唤实体同步目标
    private boolean isValidSummonSyncTarget(@Nullable LivingEntity target) {
        if (target == null) return false;
        if (!target.m_6084_()) return false;
        if (target.m_9236_() != this.m_9236_()) return false;
        if (target.m_213877_()) return false;
        return true;
    }

    @Nullable
    public LivingEntity getSummonSharedTarget() {
        LivingEntity liveTarget = this.m_5448_();
        if (isValidSummonSyncTarget(liveTarget)) return liveTarget;
        if (isValidSummonSyncTarget(this.cachedTarget)) return this.cachedTarget;
        return null;
    }

    /**
     * Keeps a summoned mob's target and last attacker matching the shared target, or clears both
     * when none is valid; values are set only when they differ.
     */
    private void syncSummonedMobTarget(@Nullable Mob summonedMob) {
        if (summonedMob == null) return;

        LivingEntity summonTarget = getSummonSharedTarget();

        if (summonTarget != null) {
            if (summonedMob.m_5448_() != summonTarget) {
                summonedMob.m_6710_(summonTarget);
            }
            if (summonedMob.m_21188_() != summonTarget) {
                summonedMob.m_6703_(summonTarget);
            }
            return;
        }

        // 目标失效，彻底清空所有锁定
        if (summonedMob.m_5448_() != null || summonedMob.m_21188_() != null) {
            summonedMob.m_6710_(null);
            summonedMob.m_6703_(null);
        }
    }

    public boolean isGrabbing() {
        return this.f_19804_.m_135370_(DATA_IS_GRABBING);
    }

    public void setIsGrabbing(boolean value) {
        this.f_19804_.m_135381_(DATA_IS_GRABBING, value);
    }

    public void setGrabAnimTick(int tick) {
        this.f_19804_.m_135381_(GRAB_ANIM_TICK, tick);
    }

    public boolean isDefense() {
        return this.f_19804_.m_135370_(DATA_IS_DEFENSE);
    }

    public void setDefense(boolean value) {
        this.isDefense = value;
        this.f_19804_.m_135381_(DATA_IS_DEFENSE, value);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 375.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22281_, 8.0D)
                .m_22268_(Attributes.f_22279_, 0.46D)
                .m_22268_(Attributes.f_22284_, 20.0D)
                .m_22268_(Attributes.f_22285_, 20.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    public float getStepHeight() {
        return 2.0F;
    }

    public boolean m_7301_(@NotNull MobEffectInstance effect) {
        return false;
    }

    public boolean m_5825_() {
        return true;
    }

    public boolean m_6051_() {
        return false;
    }

    @Override
    public boolean m_6469_(@NotNull DamageSource source, float amount) {
        // While the death sequence runs, every hit is refused, including the type that otherwise
        // bypasses all checks below.
        if (isMaltruantDeathActive()) {
            return false;
        }

        // This one damage type skips defense, phasing, resistance and the per-second cap and goes
        // straight to the base handler.
        if (source.m_276093_(DamageTypes.f_286979_)) {
            return super.m_6469_(source, amount);
        }

        // 防御状态
        if (isDefense()) {
            return false;
        }

        if (isPhasing()) {
            return false;
        }

        // EMP特殊处理
        if ("chrono.emp".equals(source.m_19385_())) {
            this.passiveBackstabCd = 200;
            this.passiveEscapeCd = 300;
            this.passiveRandomTpCd = 200;
            this.passivePhase3BeamCd = 100;
            this.passiveDodgeTeleportCd = 5;
            return false;
        }

        // 投射物免疫
        if (source.m_7640_() instanceof Projectile) {
            boolean isExplosion = source.m_276093_(DamageTypes.f_268565_)
                    || source.m_276093_(DamageTypes.f_268448_);
            if (!isExplosion) {
                this.enterPhasing(10);
                return false;
            }
        }

        // 同类型伤害递减
        String currentTypeId = source.m_19385_();
        // The damage type is compared by its message id, so two sources sharing an id count as the
        // same type even if they differ otherwise.
        if (this.damageTypeResistTimer > 0 && currentTypeId.equals(this.lastDamageType)) {
            this.consecutiveSameDamageCount++;
        } else {
            this.lastDamageType = currentTypeId;
            this.consecutiveSameDamageCount = 1;
        }
        // Every accepted hit of any type restarts the 60-tick window, so a steady stream of one
        // type never lets the counter fall back to 1.
        this.damageTypeResistTimer = 60;

        // Each repeat of the same damage type within the 60-tick window cuts 15%, floored at 25%:
        // the 1st hit takes 100%, the 3rd 70%, and the 6th and later 25%.
        float resistMultiplier = Math.max(0.25F, 1.0F - (this.consecutiveSameDamageCount - 1) * 0.15F);
        amount *= resistMultiplier;

        // 派系友伤免疫
        if (MaltruantFactionHelper.isFriendlyFire(source, this)) {
            return false;
        }

        // 免疫的伤害类型
        if (source.m_269533_(DamageTypeTags.f_268549_)
                || source.m_269533_(DamageTypeTags.f_268581_)
                || source.m_269533_(DamageTypeTags.f_268745_)
                || source.m_269533_(DamageTypeTags.f_268419_)
                || source.m_276093_(DamageTypes.f_268612_)
                || source.m_276093_(DamageTypes.f_268671_)
                || source.m_276093_(DamageTypes.f_268722_)
                || source.m_276093_(DamageTypes.f_268468_)
                || source.m_276093_(DamageTypes.f_268546_)
                || source.m_276093_(DamageTypes.f_268434_)) {
            return false;
        }

        // 每秒伤害上限
        float realHurt = Math.min(amount, 20.0F);

        // The window opens on the first hit after it expires; perSecondHurtTick is only set here,
        // so whatever counts it down decides how long a window really lasts.
        if (perSecondHurtTick <= 0) {
            perSecondHurtTick = 20;
            perSecondHurtAmount = 0.0F;
        }
        // The per-second budget is 50 and each hit is first clipped to 20, so three 20-point hits
        // in one window land as 20, 20 and 10, and any later hit lands as 0 until the window
        // resets.
        if (perSecondHurtAmount + realHurt > 50.0F) {
            realHurt = Math.max(0.0F, 50.0F - perSecondHurtAmount);
        }
        perSecondHurtAmount += realHurt;

        float oldHealth = this.m_21223_();
        boolean hurtResult = super.m_6469_(source, realHurt);
        float damageTaken = oldHealth - this.m_21223_();

        if (hurtResult) {
            // The invulnerability time is overridden to 10 ticks after any successful hit.
            this.f_19802_ = 10;
        }

        // 防御触发
        if (!this.m_9236_().f_46443_ && hurtResult && realHurt > 0.0F) {
            if (damageTaken > 0.0F) {
                defenseHitCount++;
                defenseHitWindowTick = 30;
                defenseHitCount = Math.min(defenseHitCount, 20);
                if (!isDefense && defenseHitCount == 20) {
                    enterDefense();
                }
            }
        }

        // 被近身攻击标记
        if (source.m_7639_() instanceof LivingEntity) {
            if (this.m_20270_(source.m_7639_()) <= 3.0D) {
                this.isRecentlyHurtByMelee = true;
            }
        }

        // 被动瞬移闪避
        if (!this.m_9236_().f_46443_ && !this.isClone()
                && this.passiveDodgeTeleportCd <= 0
                && cachedTarget != null && cachedTarget.m_6084_() && !cachedTarget.m_213877_()
                && !this.isAttacking() && !this.isHandShotting() && !this.isShotBeaming()
                && !this.isUltimateHandShotting()
                && realHurt > 0.0F
                && this.f_19796_.m_188501_() <= 1.0F) {

            this.passiveDodgeTeleportCd = 5;
            Vec3 dodgePos = this.getTargetRelativePos(cachedTarget, 8.0, true);
            // When the dodge teleport succeeds, the hit has already been applied but false is
            // returned, and the boss bar and grab release below are skipped for this hit.
            if (this.tryTeleport(dodgePos.f_82479_, dodgePos.f_82480_, dodgePos.f_82481_)) {
                this.isRecentlyHurtByMelee = false;
                // Math.max keeps any longer cooldown that was already running instead of
                // shortening it.
                this.passiveEscapeCd = Math.max(this.passiveEscapeCd, 300);
                this.passiveRandomTpCd = Math.max(this.passiveRandomTpCd, 200);
                this.passiveBackstabCd = Math.max(this.passiveBackstabCd, 30);
                this.closeRangeTeleportCd = Math.max(this.closeRangeTeleportCd, 30);
                this.flashRedGlow();
                return false;
            }
        }

        // The boss bar is refreshed only on the server and never for clones, which have no bar of
        // their own.
        if (!this.m_9236_().f_46443_ && !this.isClone() && this.bossBar != null) {
            this.bossBar.m_142711_(this.m_21223_() / this.m_21233_());
        }

        // 抓取中断
        if (this.isGrabbing() && this.grabbedTarget != null) {
            this.setIsGrabbing(false);
            this.m_20137_("is_grabbing_target");
            this.f_19794_ = false;
            this.grabbedTarget.f_19794_ = false;
            this.grabbedTarget.m_20242_(false);
        }

        return hurtResult;
    }

    @Override
    public void m_142687_(@NotNull Entity.RemovalReason reason) {
        // Clones and the boss bar are cleaned up only on the server; the bar is removed only for
        // the main entity.
        if (!this.m_9236_().f_46443_) {
            this.clearAllClones();
            if (!this.isClone() && bossBar != null) {
                bossBar.m_7706_();
            }
        }
        this.isEntityDead = true;
        super.m_142687_(reason);
    }

    @Override
    public void m_6457_(@NotNull ServerPlayer player) {
        super.m_6457_(player);
    }

    @Override
    public void m_6452_(@NotNull ServerPlayer player) {
        super.m_6452_(player);
        if (bossBar != null) bossBar.m_6539_(player);
    }

    @NotNull
    protected SoundEvent m_7975_(@NotNull DamageSource source) {
        return SoundsRegistry.MALTRUANT_HURT.get();
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    // 分身自毁
    private void tickCloneSelfDestruct() {
        if (!this.isClone() || this.m_9236_().f_46443_) return;

        if (cloneSelfLifeTick > 0) {
            cloneSelfLifeTick--;
        }

        if (cloneSelfLifeTick <= 0) {
            despawnClone();
            return;
        }

        // A clone with a stored owner despawns as soon as that owner cannot be found or is dead in
        // this level.
        if (ownerUUID != null) {
            Entity owner = ((ServerLevel) this.m_9236_()).m_8791_(ownerUUID);
            if (owner == null || !owner.m_6084_()) {
                despawnClone();
            }
        }
    }

    /**
     * The cooldown counts down only while in phase 1 and only on the main entity; in other phases
     * it stays frozen.
     */
    private void tickPassiveTimeBeastSummon() {
        if (this.m_9236_().f_46443_ || this.isClone()) return;

        // 仅在第一阶段召唤
        if (getResolvedCombatPhase() != 1) return;

        if (timeBeastSummonCd > 0) {
            timeBeastSummonCd--;
            return;
        }

        boolean canSummonTimeBeast =
                cachedTarget != null
                        && cachedTarget.m_6084_()
                        && !cachedTarget.m_213877_()
                        && clones.isEmpty()
                        && !isCastingAnySkill()
                        && !isAttacking()
                        && !isHandShotting()
                        && !isShotBeaming()
                        && !isUltimateHandShotting()
                        && skillLockAfterTeleportTimer <= 0;

        // 40 * 20 = 800 ticks of cooldown and 15 * 20 = 300 ticks of duration, counted from the
        // summon call, not from when the beast appears.
        if (canSummonTimeBeast) {
            // 40秒CD，持续15秒
            timeBeastSummonCd = 40 * 20;
            timeBeastDurationTick = 15 * 20;
            summonTimeBeast();
        }
    }

    private void summonTimeBeast() {
        if (this.m_9236_().f_46443_ || cachedTarget == null) return;

        ServerLevel serverLevel = (ServerLevel) this.m_9236_();

        EntityType<?> timeBeastType = EntityType.m_20632_("chrono:time_beast").orElse(null);
        if (timeBeastType == null) return;

        RandomSource random = this.m_217043_();

        double dx = this.m_20185_() + (random.m_188500_() - 0.5) * 6.0;
        double dz = this.m_20189_() + (random.m_188500_() - 0.5) * 6.0;
        Vec3 spawnPos = new Vec3(dx, this.m_20186_(), dz);

        BlockPos surfacePos = BlockPos.m_274446_(spawnPos);

        // Walks down to the first block with a solid top face, then up past solid blocks, so the
        // spawn lands on the first open space above the ground, within world height limits.
        while (surfacePos.m_123342_() > this.m_9236_().m_141937_()
                && !serverLevel.m_8055_(surfacePos).m_60838_(serverLevel, surfacePos)) {
            surfacePos = surfacePos.m_7495_();
        }

        while (surfacePos.m_123342_() < this.m_9236_().m_151558_()
                && serverLevel.m_8055_(surfacePos).m_60838_(serverLevel, surfacePos)) {
            surfacePos = surfacePos.m_7494_();
        }

        // Centred on the block, with the portal one block higher than the beast's spawn point.
        pendingTimeBeastSpawnPos = new Vec3(
                surfacePos.m_123341_() + 0.5,
                surfacePos.m_123342_(),
                surfacePos.m_123343_() + 0.5
        );

        Vec3 portalSpawnPos = pendingTimeBeastSpawnPos.m_82520_(0.0, 1.0, 0.0);

        EntityType<?> timePortalType = EntityType.m_20632_("chrono:time_portal").orElse(null);
        if (timePortalType != null) {
            Entity timePortal = timePortalType.m_20615_(serverLevel);
            if (timePortal != null) {
                timePortal.m_7678_(portalSpawnPos.f_82479_, portalSpawnPos.f_82480_, portalSpawnPos.f_82481_, 0.0F, 0.0F);
                serverLevel.m_7967_(timePortal);

                timePortalUUID = timePortal.m_20148_();
                hasSpawnedTimePortal = true;

                serverLevel.m_5594_(
                        null,
                        BlockPos.m_274446_(portalSpawnPos),
                        SoundsRegistry.MALTRUANT_TP.get(),
                        SoundSource.HOSTILE,
                        1.2F,
                        0.95F
                );

                this.playTeleportEffect(portalSpawnPos);
            }
        }

        // 1.5秒后生成异界兽
        timeBeastSpawnDelayTick = 30;
        isWaitingToSpawnTimeBeast = true;
    }

    private void tickTimeBeastDuration() {
        if (this.m_9236_().f_46443_ || this.isClone()) return;

        if (timeBeastDurationTick > 0) {
            timeBeastDurationTick--;

            // 异界兽已进入濒死：静止并等待1.5秒后消失
            if (isTimeBeastDyingStatic && timeBeastUUID != null) {
                Entity summonedBeast = ((ServerLevel) this.m_9236_()).m_8791_(timeBeastUUID);

                if (summonedBeast instanceof LivingEntity timeBeast) {
                    timeBeastDyingStaticTick--;

                    timeBeast.m_20256_(Vec3.f_82478_);
                    timeBeast.f_19812_ = true;

                    if (timeBeast instanceof Mob mob) {
                        mob.m_21573_().m_26573_();
                    }

                    if (timeBeastDyingStaticTick <= 0) {
                        summonedBeast.m_142687_(Entity.RemovalReason.DISCARDED);
                        summonedBeast.m_20137_("time_beast_dying_static");

                        timeBeastUUID = null;
                        hasSummonedTimeBeast = false;
                        isTimeBeastDyingStatic = false;
                    }
                }

                return;
            }

            if (timeBeastUUID != null) {
                Entity summonedBeast = ((ServerLevel) this.m_9236_()).m_8791_(timeBeastUUID);

                // If the beast vanished or died early, all summon state is reset and the duration
                // ends at once.
                if (summonedBeast == null || !summonedBeast.m_6084_() || summonedBeast.m_213877_()) {
                    timeBeastUUID = null;
                    hasSummonedTimeBeast = false;
                    timeBeastDurationTick = 0;
                    isTimeBeastDyingStatic = false;
                    timeBeastDyingStaticTick = 0;
                    return;
                }

                // The dying phase starts when 30 ticks remain, which matches the 30-tick dying
                // timer so both end together.
                if (timeBeastDurationTick <= 30 && !isTimeBeastDyingStatic) {
                    isTimeBeastDyingStatic = true;
                    timeBeastDyingStaticTick = 30;

                    if (summonedBeast instanceof LivingEntity timeBeast) {
                        timeBeast.m_20256_(Vec3.f_82478_);
                        timeBeast.f_19812_ = true;
                        timeBeast.m_20242_(false);

                        if (timeBeast instanceof Mob mob) {
                            mob.m_21573_().m_26573_();
                        }

                        // Body and head yaw are set to the current rotation so the frozen beast
                        // does not keep turning.
                        timeBeast.f_20883_ = timeBeast.m_146908_();
                        timeBeast.f_20885_ = timeBeast.m_146908_();
                        timeBeast.m_146922_(timeBeast.m_146908_());
                        timeBeast.m_146926_(timeBeast.m_146909_());

                        timeBeast.m_20049_("time_beast_dying_static");

                        // 异界兽进入濒死静止时，在它当前位置生成消散传送门特效
                        Vec3 beastPos = timeBeast.m_20182_();
                        Vec3 dyingPortalPos = beastPos.m_82520_(0.0, 1.0, 0.0);
                        EntityType<?> timePortalType = EntityType.m_20632_("chrono:time_portal").orElse(null);

                        if (timePortalType != null) {
                            Entity dyingPortal = timePortalType.m_20615_(this.m_9236_());
                            if (dyingPortal != null) {
                                dyingPortal.m_7678_(dyingPortalPos.f_82479_, dyingPortalPos.f_82480_, dyingPortalPos.f_82481_, 0.0F, 0.0F);
                                this.m_9236_().m_7967_(dyingPortal);
                                dyingTimeBeastPortalUUID = dyingPortal.m_20148_();

                                this.playTeleportEffect(dyingPortalPos);
                                this.m_9236_().m_5594_(
                                        null,
                                        BlockPos.m_274446_(dyingPortalPos),
                                        SoundsRegistry.MALTRUANT_TP.get(),
                                        SoundSource.HOSTILE,
                                        1.2F,
                                        0.95F + this.f_19796_.m_188501_() * 0.05F
                                );
                            }
                        }
                    }
                }
            }

            // Fallback removal when the duration runs out, for example when the beast could not be
            // found during the dying phase.
            if (timeBeastDurationTick <= 0) {
                if (timeBeastUUID != null) {
                    Entity summonedBeast = ((ServerLevel) this.m_9236_()).m_8791_(timeBeastUUID);

                    if (summonedBeast != null && summonedBeast.m_6084_()) {
                        summonedBeast.m_142687_(Entity.RemovalReason.DISCARDED);
                        summonedBeast.m_20137_("time_beast_dying_static");
                    }
                }

                timeBeastUUID = null;
                hasSummonedTimeBeast = false;
                isTimeBeastDyingStatic = false;
                timeBeastDyingStaticTick = 0;
            }
        }
    }

}
