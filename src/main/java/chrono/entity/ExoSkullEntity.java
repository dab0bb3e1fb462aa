/*
 * Runs a large hostile GeckoLib-animated monster whose server side picks one skill at a time: a
 * melee swipe, a burst of head-fired projectiles, a wound-up straight charge that can chain into
 * follow-up charges, or a crouch, leap and dive. Four synced boolean flags (ATTACK_ANIM,
 * CHARGE_ANIM, SHOT_ANIM, CHARGING) carry the active skill to clients, which use them for
 * animation, sound and a render pulse. Each update, m_8119_ handles freeze, low-health escape,
 * recall and landing checks. m_8107_ then advances leap and dive state, ticks cooldowns, refreshes
 * the cached target, and either advances the active skill or calls decideNextAction. Charges and
 * landings break blocks only when game rule f_46132_ allows it, and they send collapse and
 * camera-shake packets to nearby players. Incoming damage is filtered by type and capped per hit.
 */
package chrono.entity;

import chrono.block.BlockRegistry;
import chrono.entity.util.MaltruantFactionHelper;
import chrono.event.ExoSkullClientHandler;
import chrono.item.ItemRegistry;
import chrono.network.ChronoNetwork;
import chrono.network.packet.CameraShakePacket;
import chrono.network.packet.ExoSkullCollapsePacket;
import chrono.particle.ParticleRegistry;
import chrono.sound.SoundsRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * GeoEntity ties this class to GeckoLib: registerControllers and getAnimatableInstanceCache are
 * what the library calls, and animController reads only the synced flags plus leapUp and diveRush.
 */
public class ExoSkullEntity extends Monster implements GeoEntity {

    // ==================== 音效 ====================
    private static final SoundEvent EXO_SKULL_CHARGE = SoundsRegistry.EXO_SKULL_CHARGE.get();
    /**
     * These sound fields are resolved once, when the class is initialized, so the registry entries
     * must already be available whenever this class is first loaded.
     */
    private static final SoundEvent EXO_SKULL_HURT = SoundsRegistry.EXO_SKULL_HURT.get();
    private static final SoundEvent EXO_SKULL_HIT = SoundsRegistry.EXO_SKULL_HIT.get();

    // 冲刺行走音效计时器
    private int chargeWalkSoundTimer = 0;
    private static final int CHARGE_WALK_SOUND_INTERVAL = 5; // 每5 tick播放一次

    // 镜头震动相关
    private int cameraShakeCooldown = 0;
    /**
     * doCharge sends a heavy collapse effect on charge step 0 and a light one on every step that
     * is a multiple of this value, so on steps 3, 6, 9 and so on.
     */
    private static final int CHARGE_COLLAPSE_STEP_INTERVAL = 3;
    private static final int CHARGE_COLLAPSE_BURST_RADIUS = 2;
    private static final int CHARGE_COLLAPSE_TRAIL_RADIUS = 1;
    private static final int CHARGE_COLLAPSE_BURST_MAX_BREAK = 4;
    private static final int CHARGE_COLLAPSE_TRAIL_MAX_BREAK = 1;
    private static final float CHARGE_COLLAPSE_BURST_BREAK_CHANCE = 0.70F;
    private static final float CHARGE_COLLAPSE_TRAIL_BREAK_CHANCE = 0.30F;
    /**
     * breakBlocksDuringCharge stops after this many blocks per call;
     * breakBlocksInBoundingBoxExceptBelow takes the minimum of this and
     * CHARGE_COLLAPSE_BURST_MAX_BREAK, so it stops at 4.
     */
    private static final int CHARGE_BLOCK_BREAK_MAX_PER_TICK = 8;
    /**
     * canChargeBreakBlock rejects any block whose destroy speed is above this value, so a state
     * reporting 5.0 survives a charge while one reporting 4.5 can break.
     */
    private static final float CHARGE_BLOCK_BREAK_MAX_HARDNESS = 4.5F;
    private static final float DIAMOND_HARDNESS_THRESHOLD = 4.5F;
    /**
     * spawnChargeTrailParticles skips steps where chargeDistance modulo this value is non-zero;
     * with 1 that remainder is always 0, so every charge step emits a trail.
     */
    private static final int CHARGE_TRAIL_PARTICLE_INTERVAL = 1;
    /**
     * These gap and depth values pair up. A charge effect needs ground found within 4 blocks down
     * and a top face at most 1.25 below the sample point. An impact crater may search 6 blocks and
     * accept a 3.2 gap.
     */
    private static final double CHARGE_COLLAPSE_MAX_VERTICAL_GAP = 1.25D;
    private static final double IMPACT_COLLAPSE_MAX_VERTICAL_GAP = 3.20D;
    private static final int CHARGE_COLLAPSE_SEARCH_DEPTH = 4;
    private static final int IMPACT_COLLAPSE_SEARCH_DEPTH = 6;
    /**
     * Public, so spawning code can add this tag; triggerPendingSummonCollapse looks for it and
     * removes it once a crater is sent or the time window closes.
     */
    public static final String SUMMON_COLLAPSE_PENDING_TAG = "exo_skull_pending_summon_collapse";
    /**
     * damageEntitiesInCharge replaces a struck entity's motion with 2.2 along the flattened charge
     * direction and 0.92 upward, so the old motion is discarded rather than added to.
     */
    private static final double CHARGE_HIT_HORIZONTAL_KNOCKBACK = 2.2D;
    private static final double CHARGE_HIT_VERTICAL_KNOCKBACK = 0.92D;

    // ==================== 动画 ====================
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Each accessor is registered against this class and given false in m_8097_. Server writes
     * through f_19804_ are what the client reads in m_8107_, animController and m_7350_.
     */
    private static final EntityDataAccessor<Boolean> ATTACK_ANIM = SynchedEntityData.m_135353_(ExoSkullEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> CHARGE_ANIM = SynchedEntityData.m_135353_(ExoSkullEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> SHOT_ANIM = SynchedEntityData.m_135353_(ExoSkullEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> CHARGING = SynchedEntityData.m_135353_(ExoSkullEntity.class, EntityDataSerializers.f_135035_);

    // ==================== 状态 ====================
    private static final int CHARGE_WINDUP_DURATION = 48;
    private static final int CHARGE_TARGET_LOSS_WINDOW = 20;
    /**
     * getHeadWorldPos places the muzzle 1.2 blocks ahead along the yaw and 5.0 blocks above the
     * position; projectiles spawn there and renderers can query it.
     */
    private static final double HEAD_FORWARD_OFFSET = 1.2D;
    private static final double HEAD_HEIGHT_OFFSET = 5.0D;
    /**
     * The pulse rises by 0.18 per client update and falls by 0.12, so it goes from 0 to full in 6
     * updates (6 × 0.18 = 1.08, held at 1) and back to 0 in 9 updates.
     */
    private static final float SHOT_PULSE_FADE_IN_STEP = 0.18F;
    private static final float SHOT_PULSE_FADE_OUT_STEP = 0.12F;
    private int chargeAnimTimer = 0;
    private int chargeTargetLossWindowTick = 0;
    private int chargeIdleTimer = 0;
    private int shotAnimTimer = 0;
    private int attackAnimTimer = 0;
    private int shotCooldown = 0;
    private int chargeCooldown = 0;
    private int meleeCooldown = 0;
    /**
     * The previous value is kept so getShotPulseRenderStrength can interpolate between two updates
     * by partialTick.
     */
    private float shotPulseRenderStrength = 0F;
    private float prevShotPulseRenderStrength = 0F;

    // ==================== 跳跃冲刺系统 ====================
    private boolean leapUp = false;
    private boolean diveCharge = false;
    private boolean diveHasHit = false;
    private int leapUpTicks = 0;
    private static final int LEAP_UP_MAX_TICKS = 25;

    // 改进的冲刺系统：直接冲向固定位置
    private boolean diveRush = false;
    /**
     * updateDiveRush treats a diveTargetPos that is the very same object as Vec3.f_82478_ as "no
     * destination" and ends the dive, so the default must stay that shared constant.
     */
    private Vec3 diveTargetPos = Vec3.f_82478_;  // 冲刺目标位置（固定）

    // 原地蓄力标记 + 计时
    private boolean leapCharge = false;
    private int leapChargeTicks = 0;
    private static final int LEAP_CHARGE_TIME = 20; // 蓄力20 tick（1秒）

    // ==================== 技能 ====================
    private Vec3 chargeDirection;
    /**
     * Counts doCharge steps rather than blocks; a normal charge ends once it reaches
     * CHARGE_MAX_DIST.
     */
    private int chargeDistance;
    private LivingEntity target;
    private Vec3 lockedChargeDir;
    private float lockedChargeYaw;

    // ==================== 连续冲刺系统 ====================
    private Vec3 continuousChargeTargetPos = Vec3.f_82478_;
    private boolean hasReachedTargetPos = false;
    private int extraChargeBlocksLeft = 0;
    private static final int EXTRA_CHARGE_BLOCKS = 2; // 到达目标后多冲2格

    // ==================== 弹性时停+传送系统 ====================
    private int portalTransitionTimer = -1;
    private UUID summonerUUID = null;

    // ==================== 常量 ====================
    private static final double CHARGE_SPEED = 0.35;
    private static final double CONTINUOUS_CHARGE_SPEED = 0.50; // 连续冲刺速度
    private static final int CHARGE_MAX_DIST = 24;
    /**
     * While set, lookAtTarget does nothing. On the client, while CHARGING is also set, m_8107_
     * forces every rotation field to lockedChargeYaw.
     */
    private boolean lockRotation = false;

    // 强制登陆专用
    private boolean waterEscaping = false;

    // 回收专用贝塞尔曲线扫描
    private boolean recalling = false;
    private Vec3 recallTarget = Vec3.f_82478_;
    private Vec3 recallControl = Vec3.f_82478_;
    private int recallProgress = 0;
    private static final int RECALL_TICKS = 20;
    private int recallTick = 0;

    // ==================== 连续冲刺系统 ====================
    private int continuousChargeLeft = 0;
    private boolean isInContinuousCharge = false;
    private boolean isShotAfterCharge = false;
    private boolean lastChargeHitGround = true;

    // ==================== 攻击常量 ====================
    private static final int ATTACK_ANIM_DURATION = 20;
    private static final int MELEE_COOLDOWN_TIME = 20;
    private static final int SHOT_ANIM_DURATION = 60;
    private static final double MELEE_KNOCKBACK_STRENGTH = 3.0D;
    private static final double MELEE_TRIGGER_DIST = 2.0D;
    private static final float MAX_DAMAGE_PER_HIT = 12.0F;
    private static final int CHARGE_TRIGGER_MAX_DIST = 26;
    /**
     * attackedTargets stops one swing from hitting an entity twice and is cleared when the attack
     * animation ends; chargeHitEntities does the same for one charge and is cleared whenever a
     * charge ends.
     */
    private final Set<LivingEntity> attackedTargets = new HashSet<>();
    private final Set<LivingEntity> chargeHitEntities = new HashSet<>();

    /**
     * prevOnGround is sampled only once per 10 updates, so both the passive landing check and the
     * dive-landing check in m_8119_ compare against that sample.
     */
    private boolean prevOnGround = true;
    private int onGroundCheckCooldown = 0;

    // 着陆粒子效果
    private int particleEffectTick = 0;

    // 召唤者最大距离限制
    private static final double MAX_SUMMONER_ASSIST_RANGE = 16.0;

    // ==================== 构造 & 属性 ====================
    protected ExoSkullEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        Objects.requireNonNull(this.m_21051_(Attributes.f_22278_)).m_22100_(1.0);
    }

    /**
     * Attribute supplier to register for this entity type; it starts from Monster's defaults and
     * overrides five attributes, one of which must be f_22278_ for the constructor's lookup.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 250)
                .m_22268_(Attributes.f_22284_, 55)
                .m_22268_(Attributes.f_22285_, 30)
                .m_22268_(Attributes.f_22279_, 0D)
                .m_22268_(Attributes.f_22277_, 64.0D);
    }

    /**
     * Only two targeting goals are added here; every attack is chosen by decideNextAction in
     * m_8107_, not by goals.
     */
    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Priority 1 retaliation goal that only activates when the last attacker exists and passes
        // the faction check, and only then defers to the normal hurt-by condition.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this) {
            @Override
            public boolean m_8036_() {
                LivingEntity attacker = ExoSkullEntity.this.m_21188_();
                return attacker != null
                        && MaltruantFactionHelper.canTarget(ExoSkullEntity.this, attacker)
                        && super.m_8036_();
            }
        });
        // Priority 5 goal that picks the nearest player, filtered through the same faction check.
        this.f_21346_.m_25352_(5, new NearestAttackableTargetGoal<>(this, Player.class, true,
                player -> MaltruantFactionHelper.canTarget(this, player)));
    }

    // ==================== 核心更新 ====================
    public void startRecall() {
        if (recalling) return;

        recalling = true;
        recallTick = 40;
        this.m_21557_(true);
        this.m_20256_(Vec3.f_82478_);
        this.f_19812_ = true;
    }

    /**
     * Order matters here. The FreezeTime check short-circuits everything. The escape check and
     * summoner target sync run before the superclass update, so targets are settled before the
     * inherited logic runs. The summon crater, landing checks and recall countdown run after it.
     */
    @Override
    public void m_8119_() {
        // 时停：冻结AI与移动
        if (this.m_19880_().contains("FreezeTime")) {
            this.m_21557_(true);
            this.m_20256_(Vec3.f_82478_);
            this.f_19812_ = true;
            super.m_8119_();
            return;
        }

        // Undoes m_21557_(true) from a finished freeze, but not while a portal escape or a recall
        // still needs it set.
        if (this.m_21525_() && portalTransitionTimer == -1 && !recalling) {
            this.m_21557_(false);
        }

        if (!this.m_9236_().f_46443_) {
            // 血量降至10%：锁血、无敌并召唤传送门离场
            if (portalTransitionTimer == -1 && this.m_21223_() <= this.m_21233_() * 0.1F) {
                portalTransitionTimer = 30;
                this.m_21153_(this.m_21233_() * 0.1F);
                this.m_20331_(true);
                if (!this.m_9236_().f_46443_ && this.m_9236_().f_46441_.m_188501_() < 0.2F) {
                    this.m_20000_(ItemRegistry.TIMECLOCK_GEAR.get(), 4);
                }
                this.m_21557_(true);
                this.m_20256_(Vec3.f_82478_);
                Entity portal = EntityRegistry.TIME_PORTAL.get().m_20615_(this.m_9236_());
                if (portal != null) {
                    portal.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), this.m_146909_());
                    this.m_9236_().m_7967_(portal);
                }
            }

            // 传送倒计时结束后移除自身
            if (portalTransitionTimer > 0) {
                portalTransitionTimer--;
                this.m_20256_(Vec3.f_82478_);
                if (portalTransitionTimer == 0) {
                    this.m_146870_();
                }
            }
        }

        if (!this.m_9236_().f_46443_) {
            syncSummonerTarget();
        }

        super.m_8119_();

        if (!this.m_9236_().f_46443_) {
            // Runs every server update but returns at once unless the pending summon tag is
            // present.
            triggerPendingSummonCollapse();
        }

        // 被动落地检测（每10 tick检查一次）
        if (onGroundCheckCooldown <= 0) {
            if (this.m_20096_() && !prevOnGround) {
                handlePassiveLanding();
            }
            prevOnGround = this.m_20096_();
            onGroundCheckCooldown = 10;
        } else {
            onGroundCheckCooldown--;
        }

        // recallTick starts at 40 in startRecall, so removal happens on the 40th server update
        // after it.
        if (recalling && !this.m_9236_().f_46443_ && --recallTick <= 0) {
            this.m_146870_();
        }

        // On the sampling update prevOnGround has just been refreshed, so this fires on the later
        // updates while the stale false sample remains. endDiveRush clears diveRush and leapUp, so
        // it fires once per landing, unless only diveCharge is set.
        if (this.m_20096_() && !prevOnGround && (diveRush || leapUp || diveCharge)) {
            spawnBlockBounceEffect();
            endDiveRush();
        }
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        // Adds the "Exo_Skull" tag on the server side each time the entity is added to a world.
        if (!this.m_9236_().f_46443_) {
            this.m_20049_("Exo_Skull");
        }
    }

    /**
     * While CHARGING is up the cached target is left unchanged, so a charge keeps its victim.
     * Otherwise a living m_5448_ target farther than 48 blocks is dropped. For example, one at 50
     * blocks leaves target null, and the next check in m_8107_ then resets any active skill.
     */
    private void updateTarget() {
        if (f_19804_.m_135370_(CHARGING)) return;

        LivingEntity t = m_5448_();
        if (t != null && t.m_6084_() && m_20270_(t) > 48) {
            t = null;
        }
        target = isTargetValid(t) ? t : null;
    }

    /**
     * True while any synced skill flag or any leap, dive or wind-up flag is set.
     */
    private boolean hasOngoingSkillToFinish() {
        return f_19804_.m_135370_(ATTACK_ANIM)
                || f_19804_.m_135370_(CHARGE_ANIM)
                || f_19804_.m_135370_(SHOT_ANIM)
                || f_19804_.m_135370_(CHARGING)
                || leapUp
                || diveCharge
                || diveRush
                || leapCharge;
    }

    /**
     * The superclass must define its own data first; each of the four flags then starts as false
     * on both sides.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(ATTACK_ANIM, false);
        f_19804_.m_135372_(CHARGE_ANIM, false);
        f_19804_.m_135372_(SHOT_ANIM, false);
        f_19804_.m_135372_(CHARGING, false);
    }

    /**
     * Only the summoner UUID and the escape countdown are persisted; skill flags, cooldowns and
     * leap or charge state start fresh after a reload.
     */
    @Override
    public void m_7380_(@Nonnull CompoundTag tag) {
        super.m_7380_(tag);
        if (summonerUUID != null) {
            tag.m_128362_("SummonerUUID", summonerUUID);
        }
        tag.m_128405_("PortalTransitionTimer", portalTransitionTimer);
    }

    @Override
    public void m_7378_(@Nonnull CompoundTag tag) {
        super.m_7378_(tag);
        // A missing SummonerUUID entry leaves the summoner unset, and a missing timer falls back
        // to -1, meaning no escape in progress.
        summonerUUID = tag.m_128403_("SummonerUUID") ? tag.m_128342_("SummonerUUID") : null;
        portalTransitionTimer = tag.m_128441_("PortalTransitionTimer") ? tag.m_128451_("PortalTransitionTimer") : -1;
    }

    public UUID getSummonerUUID() {
        return summonerUUID;
    }

    public void setSummonerUUID(UUID summonerUUID) {
        this.summonerUUID = summonerUUID;
    }

    /**
     * Also true before the server update has reacted to the health drop, so callers see the escape
     * as pending as soon as health is at or below 10% of maximum.
     */
    public boolean isSelfHandlingLowHpEscape() {
        return portalTransitionTimer != -1 || this.m_21223_() <= this.m_21233_() * 0.1F;
    }

    /**
     * Runs on the server only, and only while the summoner UUID resolves to a living
     * MaltruantEntity. If this entity already has a valid target, or a living attacker that passes
     * the faction check, within 16 blocks of the summoner, it keeps them. Otherwise it copies the
     * summoner's shared target into both m_5448_ and the last-attacker slot, or clears both when
     * there is none.
     */
    private void syncSummonerTarget() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel) || summonerUUID == null) {
            return;
        }

        var summoner = serverLevel.m_8791_(summonerUUID);
        if (!(summoner instanceof MaltruantEntity maltruant) || !summoner.m_6084_()) {
            return;
        }

        LivingEntity myTarget = this.m_5448_();
        LivingEntity myHurtBy = this.m_21188_();
        // Distance is measured from the candidate to the summoner, not to this entity. A target 10
        // blocks from this skull but 20 from the summoner is therefore replaced by the summoner's
        // choice.
        boolean hasOwnTargetInRange = isTargetValid(myTarget) && myTarget.m_20270_(maltruant) <= MAX_SUMMONER_ASSIST_RANGE;
        boolean hasRecentAttackerInRange = myHurtBy != null
                && myHurtBy.m_6084_()
                && MaltruantFactionHelper.canTarget(this, myHurtBy)
                && myHurtBy.m_20270_(maltruant) <= MAX_SUMMONER_ASSIST_RANGE;

        if (hasOwnTargetInRange || hasRecentAttackerInRange) {
            return;
        }

        LivingEntity summonTarget = maltruant.getSummonSharedTarget();
        if (summonTarget == null) {
            if (this.m_5448_() != null || this.m_21188_() != null) {
                this.m_6710_(null);
                this.m_6703_(null);
            }
            return;
        }

        // Each setter is called only on change, so a matching target is not re-assigned every
        // update.
        if (this.m_5448_() != summonTarget) {
            this.m_6710_(summonTarget);
        }
        if (this.m_21188_() != summonTarget) {
            this.m_6703_(summonTarget);
        }
    }

    /** 检测是否在水中，触发强制登陆 */
    private void handleWaterEscape() {

            if (!this.m_20069_()) {
            waterEscaping = false;
            return;
        }

        waterEscaping = true;

        // 触发水中冲锋
        if (!f_19804_.m_135370_(CHARGING) && !f_19804_.m_135370_(CHARGE_ANIM)) {
            startChargeFromWater();
        }
    }

    // ==================== 跳→静置→直冲系统 ====================

    private void updateLeapUp() {
        leapUpTicks++;
        if (leapUpTicks >= LEAP_UP_MAX_TICKS || this.m_20184_().f_82480_ <= 0) {
            leapUp = false;
            startDiveRush();
        }
    }

    /**
     * Picks a fixed point for the dive. It uses the target's position when the target is alive and
     * on the ground. Otherwise it takes the heightmap surface at this entity's own column and
     * raises that point by 1. Navigation is stopped so pathing does not fight the forced motion.
     */
    private void startDiveRush() {
        diveRush = true;
        diveHasHit = false;

        // 锁定目标的当前位置作为固定目标点
        if (target != null && target.m_6084_() && target.m_20096_()) {
            diveTargetPos = target.m_20182_();
        } else {
            // 目标在空中，取正下方地面
            BlockPos groundPos = this.m_9236_().m_5452_(
                    net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    this.m_20183_());
            diveTargetPos = Vec3.m_82512_(groundPos).m_82520_(0, 1, 0);
        }

        // 停止寻路
        this.m_21573_().m_26573_();
    }

    /**
     * Hits only the current target, at most once until diveHasHit is cleared. The victim is given
     * this entity's own motion, takes 12 damage and gets a particle burst. The state ends as soon
     * as this entity is on the ground.
     */
    private void updateDiveCharge() {
        AABB hitBox = this.m_20191_().m_82400_(1);
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, hitBox, this::isTargetValid)) {
            if (e == target && !diveHasHit) {
                diveHasHit = true;
                Vec3 carry = this.m_20184_();
                e.m_20334_(carry.f_82479_, carry.f_82480_, carry.f_82481_);
                e.m_6469_(this.m_269291_().m_269333_(this), 12.0F);

                if (this.m_9236_() instanceof ServerLevel svr) {
                    Vec3 hitPos = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
                    svr.m_8767_(ParticleTypes.f_123797_,
                            hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_,
                            15,
                            e.m_20205_() * 0.35,
                            e.m_20206_() * 0.3,
                            e.m_20205_() * 0.35,
                            0.2);
                }
            }
        }

        if (m_20096_()) {
            diveCharge = false;
        }
    }

    /**
     * Players count as flying through their abilities flag f_35935_ or m_21255_; any other entity
     * counts as flying while its upward motion exceeds 0.05.
     */
    private boolean isTargetFlying(LivingEntity e) {
        if (e instanceof Player p) {
            return p.m_150110_().f_35935_ || p.m_21255_();
        }
        return e.m_20184_().f_82480_ > 0.05;
    }

    /**
     * Clears leap and dive flags, zeroes motion and unlocks rotation. It also replaces f_21344_
     * with a fresh instance from m_6037_, so any path state from before the leap is discarded.
     * diveCharge and leapCharge are left as they are.
     */
    private void endDiveRush() {
        diveRush = false;
        leapUp = false;
        diveHasHit = false;
        this.m_20256_(Vec3.f_82478_);
        lockRotation = false;
        this.m_21573_().m_26573_();
        this.f_21344_ = this.m_6037_(this.m_9236_());
    }

    // ==================== 直冲固定目标系统 ====================

    private void updateDiveRush() {
        // A reference comparison with the shared constant, not a value comparison, so only the
        // untouched default ends the dive here.
        if (diveTargetPos == Vec3.f_82478_) {
            endDiveRush();
            return;
        }

        // 不在水中时，破坏自身包围盒内的方块（脚下除外）
        if (!this.m_20069_()) {
            breakBlocksInBoundingBoxExceptBelow();
        }

        Vec3 pos = this.m_20182_();
        Vec3 toTarget = diveTargetPos.m_82546_(pos);
        double dist = toTarget.m_82553_();

        // The hit test comes before the arrival check, so a target touched on the final update
        // still takes the hit before the dive ends.
        if (target != null && !diveHasHit && this.m_20191_().m_82400_(0.8).m_82381_(target.m_20191_())) {
            onDiveHitTarget(target);
            diveHasHit = true;
        }

        // The dive ends within 1.2 blocks of the point or on touching ground, whichever happens
        // first.
        if (dist < 1.2 || this.m_20096_()) {
            endDiveRush();
            return;
        }

        Vec3 dir = toTarget.m_82541_();
        double speed = 2.2;
        this.m_20334_(dir.f_82479_ * speed, dir.f_82480_ * speed, dir.f_82481_ * speed);
        this.f_19812_ = true;
        breakBlocksAll();
    }

    /** 命中目标时的特效与伤害 */
    private void onDiveHitTarget(LivingEntity target) {
        if (this.m_9236_().f_46443_) return;

        // 1. 让目标镜头震动
        camera_shake();

        // 2. 音效
        this.m_9236_().m_5594_(null, target.m_20183_(),
                SoundsRegistry.EXO_SKULL_HIT.get(), SoundSource.HOSTILE,
                1.2f, 0.8f + this.f_19796_.m_188501_() * 0.4f);

        // 3. 造成伤害
        target.m_6469_(this.m_269291_().m_269333_(this), 12.0f);

        // 4. 粒子效果
        if (this.m_9236_() instanceof ServerLevel svr) {
            Vec3 hitPos = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);

            svr.m_8767_(ParticleTypes.f_123797_,
                    hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_,
                    25,
                    target.m_20205_() * 0.4,
                    target.m_20206_() * 0.4,
                    target.m_20205_() * 0.4,
                    0.25);

            svr.m_8767_(ParticleTypes.f_235902_,
                    hitPos.f_82479_, hitPos.f_82480_ + 0.5, hitPos.f_82481_,
                    8,
                    0.15, 0.15, 0.15,
                    0.03);
        }

        // 5. 把目标从空中拉到地面
        if (!target.m_20096_()) {
            // 玩家特殊处理：取消飞行状态
            if (target instanceof Player player) {
                player.m_150110_().f_35935_ = false;
                player.m_6885_();
            }

            // 设置向下速度，让目标快速落地
            Vec3 knockDown = new Vec3(0, -1.6, 0);
            target.m_20256_(knockDown);
            target.f_19812_ = true;
        }
    }

    /**
     * Sends shake packets on the first call, then skips the next 8 calls while counting down.
     * Called every charge step, this means one shake on every 9th step, to each ServerPlayer
     * inside a box grown by 10 blocks.
     */
    private void camera_shake() {
        if (cameraShakeCooldown > 0) {
            cameraShakeCooldown--;
            return;
        }

        List<ServerPlayer> playersInRange = this.m_9236_().m_45976_(ServerPlayer.class,
                this.m_20191_().m_82400_(10.0D));

        for (ServerPlayer player : playersInRange) {
            ChronoNetwork.sendToPlayer(new CameraShakePacket(8, 3.0F), player);
        }

        cameraShakeCooldown = 8;
    }

    /**
     * Runs only on even values of f_19797_ and only when game rule f_46132_ allows it. It tries 12
     * random positions: dx and dz from -1 to 1, dy of -1 or 0, so the layer below the feet is
     * included. Repeated picks are possible; an already-broken position is air and fails
     * canChargeBreakBlock. Blocks are removed without drops.
     */
    private void breakBlocksAll() {
        if (f_19797_ % 2 != 0) return;
        if (!this.m_9236_().m_46469_().m_46207_(GameRules.f_46132_)) return;

        BlockPos center = this.m_20183_();
        RandomSource random = RandomSource.m_216327_();
        int radiusXZ = 1;
        int radiusY = 1;
        int blocksToBreak = 12;
        for (int i = 0; i < blocksToBreak; i++) {
            int dx = random.m_188503_(radiusXZ * 2 + 1) - radiusXZ;
            int dy = random.m_188503_(radiusY * 2) - radiusY;
            int dz = random.m_188503_(radiusXZ * 2 + 1) - radiusXZ;

            BlockPos pos = center.m_7918_(dx, dy, dz);
            BlockState state = this.m_9236_().m_8055_(pos);
            if (!canChargeBreakBlock(pos, state)) continue;

            this.m_9236_().m_46961_(pos, false);
        }
    }

    // ==================== 原地蓄力→起跳 系统 ====================

    private void updateLeapCharge() {
        leapChargeTicks++;
        lockFacingTarget();

        // 蓄力1秒结束 → 跳起
        if (leapChargeTicks >= LEAP_CHARGE_TIME) {
            leapCharge = false;
            f_19804_.m_135381_(CHARGE_ANIM, false);
            jumpStraightUp(1.85);
            leapUp = true;
            leapUpTicks = 0;
        }
    }

    /**
     * Sets motion to purely vertical, plays the jump sound and discards navigation. It then hands
     * the move control this entity's own coordinates with 0.0 as the final argument, so no
     * leftover movement goal pulls it sideways during the rise.
     */
    private void jumpStraightUp(double ySpeed) {
        // 只向上飞！绝对不碰 X、Z
        this.m_20334_(0, ySpeed, 0);

        // 跳跃音效
        this.m_9236_().m_5594_(null, this.m_20183_(),
                SoundEvents.f_12057_, SoundSource.HOSTILE,
                1.5F, 1.0F);

        // 重置寻路
        this.m_21573_().m_26573_();
        this.f_21344_ = this.m_6037_(this.m_9236_());

        this.m_21566_().m_6849_(this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0);
        this.f_19812_ = true;

    }

    /**
     * Leap, dive and wind-up updates run before the superclass call, so the motion they set is in
     * place for it. The shot's hard facing lock also runs before it, while the softer yaw tracking
     * runs after. The client only refreshes visual timers and leaves, and all skill logic below
     * runs on the server.
     */
    @Override
    public void m_8107_() {
        if (!m_9236_().f_46443_) handleWaterEscape();          // 水中强制登岸
        if (leapUp) updateLeapUp();
        if (diveCharge) updateDiveCharge();
        if (diveRush) updateDiveRush();
        if (leapCharge) updateLeapCharge();

        // 发射时硬锁朝向（在父类更新之前）
        if (f_19804_.m_135370_(SHOT_ANIM)) {
            lockLookAtTargetHard();
        }

        super.m_8107_();

        // 普通状态下的水平面追踪朝向（在父类更新之后）
        if (!lockRotation && !f_19804_.m_135370_(CHARGING) && target != null && target.m_6084_()) {
            lookAtTarget();
        }

        // 客户端：只更新动画状态，不执行逻辑
        if (m_9236_().f_46443_) {
            updateClientShotPulse();
            updateClientAnimTimers();
            if (f_19804_.m_135370_(CHARGING) && lockRotation) {
                m_146922_(lockedChargeYaw);
                this.f_20883_ = lockedChargeYaw;
                this.f_20884_ = lockedChargeYaw;
                this.f_20885_ = lockedChargeYaw;
                this.f_20886_ = lockedChargeYaw;
                this.f_19859_ = lockedChargeYaw;
                m_146926_(0F);
                this.f_19860_ = 0F;
            }
            return;
        }

        // Each cooldown drops by one per server update and stops at 0; decideNextAction requires
        // the relevant one to be 0 or below.
        if (shotCooldown > 0) shotCooldown--;
        if (chargeCooldown > 0) chargeCooldown--;
        if (meleeCooldown > 0) meleeCooldown--;

        updateTarget();

        // With no valid target, any raised synced flag is cleared through resetAllStates. The
        // method then returns, so no skill advances and no decision is made this update.
        if (!isTargetValid(target)) {
            if (f_19804_.m_135370_(ATTACK_ANIM) || f_19804_.m_135370_(CHARGE_ANIM) || f_19804_.m_135370_(SHOT_ANIM) || f_19804_.m_135370_(CHARGING)) {
                resetAllStates();
            }
            return;
        }

        // Each raised flag advances its own skill. The decision only runs when all four flags are
        // down, so a skill that ends this update lets a new one start in the same update.
        if (f_19804_.m_135370_(ATTACK_ANIM)) updateAttackAnim();
        if (f_19804_.m_135370_(SHOT_ANIM)) updateShotAnim();
        if (f_19804_.m_135370_(CHARGE_ANIM)) updateChargeAnim();
        if (f_19804_.m_135370_(CHARGING)) doCharge();

        if (!f_19804_.m_135370_(ATTACK_ANIM) && !f_19804_.m_135370_(SHOT_ANIM) && !f_19804_.m_135370_(CHARGE_ANIM) && !f_19804_.m_135370_(CHARGING)) {
            decideNextAction();
        }
    }

    // ==================== 攻击动画 ====================

    private void updateAttackAnim() {
        attackAnimTimer++;
        if (attackAnimTimer >= ATTACK_ANIM_DURATION) {
            f_19804_.m_135381_(ATTACK_ANIM, false);
            attackAnimTimer = 0;
            attackedTargets.clear();
        }
    }

    // ==================== 跳砸攻击 ====================

    private void startLeapDiveAttack() {
        if (target == null) return;

        // 不进入扭头状态
        leapCharge = true;
        leapChargeTicks = 0;
        f_19804_.m_135381_(CHARGE_ANIM, true);

        // 完全锁定朝向，不转头
        lockRotation = true;

        // 关闭冲锋与射击
        f_19804_.m_135381_(CHARGING, false);
        f_19804_.m_135381_(SHOT_ANIM, false);
        diveRush = false;

        // It winds up in place; updateLeapCharge makes the jump.
        m_20256_(Vec3.f_82478_);
        f_19812_ = true;

        // 目标落点
        if (isTargetFlying(target)) {
            BlockPos ground = m_9236_().m_5452_(
                    net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    target.m_20183_());
            diveTargetPos = Vec3.m_82512_(ground);
        } else {
            diveTargetPos = target.m_20182_();
        }

        // updateLeapCharge starts the rise once the wind-up is over.
        leapUp = false;
        leapUpTicks = 0;
    }

    // ==================== 待机锁头方法 ====================

    private void lockLookAtTargetHard() {
        LivingEntity cachedTarget = this.target;
        if (cachedTarget == null || !cachedTarget.m_6084_() || cachedTarget.m_213877_()) return;

        Vec3 targetEye = cachedTarget.m_20299_(1.0F);
        Vec3 selfEye = this.m_20299_(1.0F);
        Vec3 dir = targetEye.m_82546_(selfEye).m_82541_();

        double dx = dir.f_82479_;
        double dy = dir.f_82480_;
        double dz = dir.f_82481_;

        float yRot = (float)(Math.atan2(dz, dx) * (180D / Math.PI)) - 90F;
        float xRot = (float)-(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * (180D / Math.PI));

        this.m_146922_(yRot);
        this.m_146926_(xRot);
        this.f_19859_ = yRot;
        this.f_20883_ = yRot;
        this.f_20884_ = yRot;
        this.f_20885_ = yRot;
        this.f_20886_ = yRot;
        this.f_19860_ = xRot;

        // The look control is also aimed with 360° limits, so its own update does not turn the
        // head back.
        this.m_21563_().m_24960_(cachedTarget, 360F, 360F);
        this.m_21563_().m_8128_();
    }

    // ==================== 射击前转向目标 ====================

    private void lookAtTargetWithGravity(LivingEntity target) {
        if (target == null || !target.m_6084_()) return;

        Vec3 targetEye = target.m_20299_(1.0F);
        Vec3 selfEye = this.m_20299_(1.0F);
        Vec3 dir = targetEye.m_82546_(selfEye);

        double dx = dir.f_82479_;
        double dy = dir.f_82480_;
        double dz = dir.f_82481_;

        float yRot = (float)(Math.atan2(dz, dx) * (180D / Math.PI)) - 90F;
        float xRot = (float)-(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * (180D / Math.PI));

        this.m_146922_(yRot);
        this.m_146926_(xRot);
        this.f_19859_ = yRot;
        this.f_20883_ = yRot;
        this.f_20884_ = yRot;
        this.f_20885_ = yRot;
        this.f_20886_ = yRot;
        this.f_19860_ = xRot;

        this.m_21563_().m_24960_(target, 360F, 360F);
        this.m_21563_().m_8128_();
    }

    // ==================== 发射系统 ====================

    private void updateShotAnim() {
        shotAnimTimer++;

        if (shotFireDelay > 0) {
            shotFireDelay--;
        } else {
            if (shotAnimTimer % 5 == 0) {
                fireFromHead();
            }
        }

        if (shotAnimTimer >= SHOT_ANIM_DURATION) {
            f_19804_.m_135381_(SHOT_ANIM, false);
            shotAnimTimer = 0;

            if (!this.m_9236_().f_46443_) {
                this.m_20137_("exo_skull_shot");
            }
        }
    }

    /**
     * Yaw and position are interpolated by partialTick, then the muzzle is offset 1.2 along the
     * heading using -sin(yaw) for x and cos(yaw) for z, and raised by 5.0. At yaw 0 that is (x, y
     * + 5, z + 1.2); at yaw 90 it is (x - 1.2, y + 5, z).
     */
    public Vec3 getHeadWorldPos(float partialTick) {
        float yaw = Mth.m_14189_(partialTick, this.f_19859_, this.m_146908_());
        double yawRad = Math.toRadians(yaw);
        double sinYaw = Math.sin(yawRad);
        double cosYaw = Math.cos(yawRad);

        double worldX = Mth.m_14139_(partialTick, this.f_19854_, this.m_20185_()) + (-sinYaw * HEAD_FORWARD_OFFSET);
        double worldY = Mth.m_14139_(partialTick, this.f_19855_, this.m_20186_()) + HEAD_HEIGHT_OFFSET;
        double worldZ = Mth.m_14139_(partialTick, this.f_19856_, this.m_20189_()) + (cosYaw * HEAD_FORWARD_OFFSET);
        return new Vec3(worldX, worldY, worldZ);
    }

    public float getShotPulseRenderStrength(float partialTick) {
        return Mth.m_14179_(partialTick, this.prevShotPulseRenderStrength, this.shotPulseRenderStrength);
    }

    private Vec3 getHeadWorldPos() {
        return getHeadWorldPos(1.0F);
    }

    /**
     * Server only. If the projectile type id is not registered, the method returns and nothing
     * fires. The projectile gets NBT for 8 damage, a 30-update lifetime, 0.02 gravity, a radius-1
     * explosion that sets fire and destroys blocks, a trail appearance and removal on any hit. It
     * is spawned at the muzzle.
     */
    private void fireFromHead() {
        if (this.m_9236_().f_46443_) return;
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;

        EntityType<?> projType = EntityType.m_20632_("palladium:custom_projectile").orElse(null);
        if (projType == null) {
            return;
        }

        Vec3 headPos = getHeadWorldPos();

        CompoundTag nbt = new CompoundTag();
        nbt.m_128359_("id", "palladium:custom_projectile");
        nbt.m_128350_("Damage", 8.0f);
        nbt.m_128405_("Lifetime", 30);
        nbt.m_128350_("Gravity", 0.02f);
        nbt.m_128359_("DamageType", "chrono_machina:exo_skull_beam");
        nbt.m_128350_("ExplosionRadius", 1.0f);
        nbt.m_128379_("ExplosionCausesFire", true);
        nbt.m_128359_("ExplosionBlockInteraction", "DESTROY");
        nbt.m_128379_("DieOnEntityHit", true);
        nbt.m_128379_("DieOnBlockHit", true);

        ListTag tags = new ListTag();
        tags.add(StringTag.m_129297_("exo_skull_beam"));
        nbt.m_128365_("Tags", tags);

        ListTag appearances = new ListTag();
        CompoundTag trail = new CompoundTag();
        trail.m_128359_("Type", "trail");
        trail.m_128359_("Trail", "chrono_machina:orange_beam");
        appearances.add(trail);
        CompoundTag rl = new CompoundTag();
        rl.m_128359_("Type", "renderLayer");
        rl.m_128359_("RenderLayer", "afomni:invis");
        appearances.add(rl);
        nbt.m_128365_("Appearances", appearances);

        Entity entity = projType.m_20615_(serverLevel);
        if (entity == null) {
            return;
        }

        // The NBT is applied first and the position and rotation are set afterwards, so the muzzle
        // coordinates are the ones that stand.
        entity.m_20258_(nbt);
        entity.m_7678_(headPos.f_82479_, headPos.f_82480_, headPos.f_82481_, this.m_146908_(), this.m_146909_());

        if (entity instanceof Projectile proj) {
            // 设置射击者为自己
            proj.m_5602_(this);
            
            // Aims from the muzzle at the middle of the target's height; with no living target it
            // falls back to this entity's look vector. It is launched with 2.5F and 0 as the last
            // two arguments.
            Vec3 dir;
            if (target != null && target.m_6084_()) {
                Vec3 targetCenter = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
                dir = targetCenter.m_82546_(headPos).m_82541_();
            } else {
                dir = this.m_20154_().m_82541_();
            }
            proj.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, 2.5f, 0);
        }

        serverLevel.m_7967_(entity);

        // 播放发射音效
        ResourceLocation soundId = ResourceLocation.fromNamespaceAndPath("chrono_machina", "exo_skull_beam");
        SoundEvent beamSound = SoundEvent.m_262824_(soundId);

        serverLevel.m_6263_(null,
                this.m_20185_(), this.m_20186_(), this.m_20189_(),
                beamSound, SoundSource.HOSTILE,
                1.5F, 0.8F + this.m_217043_().m_188501_() * 0.4F);
    }

    /**
     * Called only on the server from m_8107_. With a valid target it re-aims every update and,
     * after 48 updates, lowers CHARGE_ANIM and calls startCharge in the same update. When the
     * target is invalid, the timer is stepped back so the wind-up does not progress.
     */
    private void updateChargeAnim() {
        chargeAnimTimer++;

        if (!isTargetValid(target)) {
            chargeAnimTimer--;
            if (chargeAnimTimer > 100) {
                f_19804_.m_135381_(CHARGE_ANIM, false);
                chargeAnimTimer = 0;
                lockRotation = false;
                chargeCooldown = 40;

                if (m_9236_().f_46443_) {
                    ExoSkullClientHandler.stopChargeSound(EXO_SKULL_CHARGE);
                }
            }
            return;
        }

        lockFacingTarget();

        if (chargeAnimTimer >= CHARGE_WINDUP_DURATION) {
            f_19804_.m_135381_(CHARGE_ANIM, false);
            chargeAnimTimer = 0;

            if (m_9236_().f_46443_) {
                ExoSkullClientHandler.stopChargeSound(EXO_SKULL_CHARGE);
            }
            startCharge();
        }
    }

    // ==================== AI决策 ====================
    private void decideNextAction() {
        if (!m_20096_()) return;

        // 首先检查是否需要继续连续冲刺（到达固定坐标后多冲2格）
        if (continuousChargeLeft > 0 && !f_19804_.m_135370_(CHARGING)) {
            isInContinuousCharge = true;
            startContinuousCharge();
            return;
        }

        // 如果target为null，不执行任何行为
        if (target == null) {
            return;
        }

        // 射击结束后接一次冲锋
        if (isShotAfterCharge && !f_19804_.m_135370_(CHARGING) && !f_19804_.m_135370_(CHARGE_ANIM)) {
            isShotAfterCharge = false;
            lockFacingTarget();
            lockRotation = true;
            f_19804_.m_135381_(CHARGING, true);
            chargeDistance = 0;
            chargeDirection = lockedChargeDir;
            chargeWalkSoundTimer = 0;
            chargeCooldown = 40;
            return;
        }

        double dist = m_20270_(target);
        double yDiff = Math.abs(m_20186_() - target.m_20186_());

        // 高度差较大时跳砸
            if (yDiff >= 5.0 && yDiff <= 20.0 &&
                    !leapUp && !diveCharge &&
                    !f_19804_.m_135370_(CHARGING) &&
                    !f_19804_.m_135370_(CHARGE_ANIM) &&
                    !f_19804_.m_135370_(SHOT_ANIM) &&
                    !f_19804_.m_135370_(ATTACK_ANIM)) {

                startLeapDiveAttack();
                return;
            }

        // 近战
        if (dist <= MELEE_TRIGGER_DIST && meleeCooldown <= 0 &&
                !f_19804_.m_135370_(CHARGING) &&
                !f_19804_.m_135370_(CHARGE_ANIM)) {
            doMelee();
            f_19804_.m_135381_(ATTACK_ANIM, true);
            return;
        }

        // 远程
        if (dist > CHARGE_TRIGGER_MAX_DIST && shotCooldown <= 0 &&
                !f_19804_.m_135370_(CHARGING) &&
                !f_19804_.m_135370_(CHARGE_ANIM)) {
            doShot();
            f_19804_.m_135381_(SHOT_ANIM, true);
            return;
        }

        // 冲锋
        if (dist > 3.0D && dist <= CHARGE_TRIGGER_MAX_DIST && chargeCooldown <= 0 &&
                !f_19804_.m_135370_(ATTACK_ANIM) &&
                !f_19804_.m_135370_(SHOT_ANIM) &&
                !f_19804_.m_135370_(CHARGING) &&
                !f_19804_.m_135370_(CHARGE_ANIM)) {
            startChargeAnim();
            return;
        }
    }

    // ==================== 水中登陆应急方法 ====================
    /** 在水中强制登岸：面向目标、锁定方向、冲过去 */
    private void startChargeFromWater() {
        if (target == null) return;

        // ===== 已经在冲刺时，水中直接转向 =====
        if (f_19804_.m_135370_(CHARGE_ANIM) || f_19804_.m_135370_(CHARGING)) {
            // 重新计算方向向目标
            Vec3 from = m_20182_();
            Vec3 to = target.m_20182_();
            Vec3 dir = new Vec3(to.f_82479_ - from.f_82479_, 0, to.f_82481_ - from.f_82481_);
            // When the target is within 0.01 blocks horizontally (squared length below 0.0001),
            // the heading is built from the current yaw instead, so normalizing never divides by
            // zero.
            if (dir.m_82556_() < 0.0001) dir = new Vec3(Math.cos(Math.toRadians(m_146908_())), 0, Math.sin(Math.toRadians(m_146908_())));
            dir = dir.m_82541_();
            lockedChargeDir = dir;
            lockedChargeYaw = (float)(Math.atan2(dir.f_82481_, dir.f_82479_) * 180 / Math.PI) - 90.0f;
            f_19804_.m_135381_(CHARGING, true);
            lockRotation = true;
            chargeDistance = 0;
            chargeWalkSoundTimer = 0;
            // 强制上扬
            chargeDirection = new Vec3(dir.f_82479_, 0.1, dir.f_82481_);
            return; // 直接冲，不播动画
        }

        // 没冲刺才启动正常流程
        startChargeAnim();
    }

    /**
     * Turns only the yaw toward the target's eye and keeps pitch at 0. The body, head and
     * previous-rotation fields all get the same yaw, so turning shows no lag.
     */
    private void lookAtTarget() {
        if (lockRotation || target == null || !target.m_6084_()) return;

        Vec3 targetPos = target.m_20299_(1.0F);
        Vec3 selfPos = this.m_20299_(1.0F);
        Vec3 direction = targetPos.m_82546_(selfPos).m_82541_();
        // 与 lockFacingTarget 相同的角度计算
        float yaw = (float)(Math.atan2(direction.f_82481_, direction.f_82479_) * 180 / Math.PI) - 90.0f;

        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20884_ = yaw;
        this.f_19859_ = yaw;
        this.f_20885_ = yaw;
        this.f_20886_ = yaw;
        // 同步俯仰角归零
        this.m_146926_(0.0F);
        this.f_19860_ = 0.0F;
    }

    /**
     * Captures a flat unit heading toward the target and hard-sets every yaw field from it. If the
     * target is within 0.01 blocks horizontally, the previous lockedChargeDir and yaw are kept.
     * Horizontal motion is zeroed while vertical motion is kept, so a wind-up does not slide.
     */
    private void lockFacingTarget() {
        if (target == null) return;

        Vec3 from = m_20182_();
        Vec3 to = target.m_20182_();
        Vec3 dir = new Vec3(to.f_82479_ - from.f_82479_, 0, to.f_82481_ - from.f_82481_);
        if (dir.m_82556_() < 0.0001) return;

        lockedChargeDir = dir.m_82541_();
        float yaw = (float) (Math.atan2(lockedChargeDir.f_82481_, lockedChargeDir.f_82479_) * 180 / Math.PI) - 90.0f;
        lockedChargeYaw = yaw;

        // 硬锁
        m_146922_(yaw);
        m_146926_(0.0f);
        this.f_20883_ = yaw;
        this.f_20884_ = yaw;
        this.f_19859_ = yaw;
        this.f_19860_ = 0.0f;
        this.f_20885_ = yaw;
        this.f_20886_ = yaw;
        this.m_19915_(yaw, 0.0f);

        // 清空水平速度 → 杜绝抽搐
        Vec3 currentMovement = m_20184_();
        this.m_20334_(0, currentMovement.f_82480_, 0);

        // 强制刷新移动朝向
        this.f_19812_ = true;
    }

    /**
     * Copies the old strength for interpolation first, then moves toward 1 while SHOT_ANIM is up
     * or toward 0 otherwise, by at most the step chosen for that direction.
     */
    private void updateClientShotPulse() {
        prevShotPulseRenderStrength = shotPulseRenderStrength;
        float targetStrength = f_19804_.m_135370_(SHOT_ANIM) ? 1.0F : 0.0F;
        float step = f_19804_.m_135370_(SHOT_ANIM) ? SHOT_PULSE_FADE_IN_STEP : SHOT_PULSE_FADE_OUT_STEP;
        shotPulseRenderStrength = Mth.m_14121_(shotPulseRenderStrength, targetStrength, step);
    }

    /**
     * The client runs its own copies of the attack and shot timers with the same 20- and 60-update
     * lengths and lowers the flag locally when they run out; attack takes precedence if both flags
     * are up.
     */
    private void updateClientAnimTimers() {
        if (f_19804_.m_135370_(ATTACK_ANIM)) {
            attackAnimTimer++;
            if (attackAnimTimer >= ATTACK_ANIM_DURATION) {
                f_19804_.m_135381_(ATTACK_ANIM, false);
                attackAnimTimer = 0;
                attackedTargets.clear();
            }
        } else if (f_19804_.m_135370_(SHOT_ANIM)) {
            shotAnimTimer++;
            if (shotAnimTimer >= SHOT_ANIM_DURATION) {
                f_19804_.m_135381_(SHOT_ANIM, false);
                shotAnimTimer = 0;
            }
        }
    }

    /**
     * Lowers only the synced flags that are up, zeroes animation timers and the melee cooldown,
     * unlocks rotation and drops the cached target and locked heading. Leap, dive and
     * chained-charge fields are left as they are.
     */
    private void resetAllStates() {
        if (f_19804_.m_135370_(ATTACK_ANIM)) f_19804_.m_135381_(ATTACK_ANIM, false);
        if (f_19804_.m_135370_(CHARGE_ANIM)) f_19804_.m_135381_(CHARGE_ANIM, false);
        if (f_19804_.m_135370_(SHOT_ANIM)) f_19804_.m_135381_(SHOT_ANIM, false);
        if (f_19804_.m_135370_(CHARGING)) f_19804_.m_135381_(CHARGING, false);

        chargeAnimTimer = 0;
        chargeIdleTimer = 0;
        shotAnimTimer = 0;
        attackAnimTimer = 0;
        meleeCooldown = 0;
        lockRotation = false;
        lockedChargeDir = null;
        lockedChargeYaw = 0;
        target = null;
        chargeWalkSoundTimer = 0;

        if (!this.m_9236_().f_46443_ && m_19880_().contains("exo_skull_shot")) {
            this.m_20137_("exo_skull_shot");
        }

        if (m_9236_().f_46443_) {
            ExoSkullClientHandler.stopChargeSound(EXO_SKULL_CHARGE);
        }
    }

    /**
     * Captures the heading, locks rotation and starts the 48-update wind-up; on the server the
     * charge sound plays at volume 0.5.
     */
    private void startChargeAnim() {
        lockFacingTarget();
        lockRotation = true;
        f_19804_.m_135381_(CHARGE_ANIM, true);
        chargeAnimTimer = 0;

        if (!m_9236_().f_46443_) {
            m_9236_().m_5594_(null, m_20183_(), EXO_SKULL_CHARGE,
                    SoundSource.HOSTILE, 0.5F, 1.0F);
        }
    }

    private int shotFireDelay = 0;

    /**
     * A normal charge grants three follow-up charges; a chained one keeps its remaining count.
     * Without a captured heading, no charge starts and CHARGING stays down. Otherwise
     * chargeDirection takes the same vector object as lockedChargeDir.
     */
    private void startCharge() {
        if (!isInContinuousCharge) {
            continuousChargeLeft = 3; // 普通冲锋最多追3次
        }
        if (lockedChargeDir == null) {
            f_19804_.m_135381_(CHARGING, false);
            lockRotation = false;
            if (m_9236_().f_46443_) {
                ExoSkullClientHandler.stopChargeSound(EXO_SKULL_CHARGE);
            }
            return;
        }

        f_19804_.m_135381_(CHARGING, true);
        lockRotation = true;
        chargeDistance = 0;
        chargeDirection = lockedChargeDir;
        chargeWalkSoundTimer = 0;
    }

    /**
     * Returns a fixed 1.8F whatever the attributes say.
     */
    public float getStepHeight() {
        return 1.8F;
    }

    /**
     * Samples the ground slightly ahead of the body along the charge and uses the charge heading,
     * or the look vector when no charge heading exists, as the effect direction.
     */
    private void spawnChargeCollapseEffect(boolean heavyImpact) {
        Vec3 effectDirection = chargeDirection != null ? chargeDirection : this.m_20154_();
        spawnGroundCollapseEffect(
                heavyImpact
                        ? ExoSkullCollapsePacket.CollapseEffectType.CHARGE_HEAVY
                        : ExoSkullCollapsePacket.CollapseEffectType.CHARGE_LIGHT,
                resolveChargeCollapseSamplePoint(),
                effectDirection,
                CHARGE_COLLAPSE_MAX_VERTICAL_GAP,
                CHARGE_COLLAPSE_SEARCH_DEPTH
        );
    }

    /**
     * Uses the current motion as the crater's direction when its horizontal part is non-negligible
     * (m_165925_ above 0.0001), otherwise the look vector.
     */
    private void spawnImpactCollapseEffect() {
        Vec3 effectDirection = this.m_20184_().m_165925_() > 0.0001D ? this.m_20184_() : this.m_20154_();
        spawnGroundCollapseEffect(
                ExoSkullCollapsePacket.CollapseEffectType.IMPACT_CRATER,
                this.m_20182_(),
                effectDirection,
                IMPACT_COLLAPSE_MAX_VERTICAL_GAP,
                IMPACT_COLLAPSE_SEARCH_DEPTH
        );
    }

    /**
     * Waits until f_19797_ reaches 2 before sampling the ground, then tries each update. The tag
     * is removed when a crater is sent or once f_19797_ is 20 or more. At one step per update,
     * that allows at most 19 attempts, at values 2 through 20.
     */
    private void triggerPendingSummonCollapse() {
        if (!this.m_19880_().contains(SUMMON_COLLAPSE_PENDING_TAG)) {
            return;
        }

        // 生成后等待2 tick再扫描地面
        if (this.f_19797_ < 2) {
            return;
        }

        boolean triggered = spawnGroundCollapseEffect(
                ExoSkullCollapsePacket.CollapseEffectType.IMPACT_CRATER,
                this.m_20182_(),
                this.m_20154_(),
                IMPACT_COLLAPSE_MAX_VERTICAL_GAP,
                IMPACT_COLLAPSE_SEARCH_DEPTH
        );

        if (triggered || this.f_19797_ >= 20) {
            this.m_20137_(SUMMON_COLLAPSE_PENDING_TAG);
        }
    }

    /**
     * Returns true only when a packet was actually broadcast. It fails in water, off the server,
     * when no ground lies within searchDepth, when the ground's top face is outside the allowed
     * gap, or when that block is not a collapse candidate.
     */
    private boolean spawnGroundCollapseEffect(
            ExoSkullCollapsePacket.CollapseEffectType effectType,
            Vec3 samplePoint,
            Vec3 effectDirection,
            double maxVerticalGap,
            int searchDepth
    ) {
        if (this.m_20069_() || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }

        BlockPos groundCenter = findCollapseGround(samplePoint, searchDepth);
        if (groundCenter == null || !isCollapseGroundCloseEnough(samplePoint, groundCenter, maxVerticalGap)) {
            return false;
        }

        BlockState groundState = this.m_9236_().m_8055_(groundCenter);
        if (!isChargeCollapseCandidate(groundCenter, groundState)) {
            return false;
        }

        // Falls back to the look vector when the given direction is missing or has almost no
        // horizontal length.
        Vec3 resolvedDirection = effectDirection != null && effectDirection.m_165925_() > 0.0001D
                ? effectDirection
                : this.m_20154_();

        ExoSkullCollapsePacket packet = new ExoSkullCollapsePacket(groundCenter, resolvedDirection, effectType);
        double radiusSqr = effectType.broadcastRadiusSqr();
        // Each player is compared by squared distance to the block centre against the effect
        // type's own squared radius, so no square root is needed.
        for (ServerPlayer player : serverLevel.m_6907_()) {
            if (player.m_20275_(groundCenter.m_123341_() + 0.5D, groundCenter.m_123342_() + 0.5D, groundCenter.m_123343_() + 0.5D) <= radiusSqr) {
                ChronoNetwork.sendToPlayer(packet, player);
            }
        }

        // Only craters and heavy charge effects shake cameras: 14 updates at 3.9 within 16 blocks
        // for a crater, 12 at 3.5 within 14 for heavy; light trail effects send no shake.
        if (effectType == ExoSkullCollapsePacket.CollapseEffectType.IMPACT_CRATER) {
            shakeNearbyPlayers(14, 3.9F, 16.0D);
        } else if (effectType.heavy()) {
            shakeNearbyPlayers(12, 3.5F, 14.0D);
        }

        return true;
    }

    /**
     * Moves the sample point forward along the flattened charge heading by 45% of the entity
     * width, so an entity 2 wide samples 0.9 ahead. Without a usable heading it samples at the
     * position itself.
     */
    private Vec3 resolveChargeCollapseSamplePoint() {
        Vec3 samplePoint = this.m_20182_();
        if (chargeDirection == null || chargeDirection.m_82556_() <= 0.0001D) {
            return samplePoint;
        }

        Vec3 forward = new Vec3(chargeDirection.f_82479_, 0.0D, chargeDirection.f_82481_).m_82541_();
        double frontOffset = this.m_20205_() * 0.45D;
        return samplePoint.m_82549_(forward.m_82490_(frontOffset));
    }

    /**
     * Starts one block below the point, after raising the point by 0.15 so standing exactly on a
     * block face still finds that block, and walks down searchDepth blocks. Air is skipped, and so
     * are blocks with negative destroy speed, with the search continuing beneath them. null means
     * nothing qualified within depth.
     */
    private BlockPos findCollapseGround(Vec3 samplePoint, int searchDepth) {
        BlockPos origin = BlockPos.m_274561_(samplePoint.f_82479_, samplePoint.f_82480_ + 0.15D, samplePoint.f_82481_).m_7495_();
        for (int depth = 0; depth < searchDepth; depth++) {
            BlockPos candidate = origin.m_6625_(depth);
            BlockState state = this.m_9236_().m_8055_(candidate);
            if (state.m_60795_()) {
                continue;
            }
            if (state.m_60800_(this.m_9236_(), candidate) >= 0.0F) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * The gap is measured from the point to the top face of the found block. It must lie between
     * -0.35 and the maximum. Feet at 64.0 on a block at y 63 give 0. Feet at 65.3 give 1.3, which
     * fails a charge's 1.25 but passes an impact's 3.2.
     */
    private boolean isCollapseGroundCloseEnough(Vec3 samplePoint, BlockPos groundCenter, double maxVerticalGap) {
        double verticalGap = samplePoint.f_82480_ - (groundCenter.m_123342_() + 1.0D);
        return verticalGap <= maxVerticalGap && verticalGap >= -0.35D;
    }

    /**
     * A block qualifies only if it is not air, not f_50752_, not protected, has air or a
     * replaceable state (m_247087_) above it, and has destroy speed of at least 0 and below 25.
     */
    private boolean isChargeCollapseCandidate(BlockPos pos, BlockState state) {
        if (state.m_60795_() || state.m_60713_(Blocks.f_50752_) || isProtectedBlock(state.m_60734_())) {
            return false;
        }

        BlockState aboveState = this.m_9236_().m_8055_(pos.m_7494_());
        if (!aboveState.m_60795_() && !aboveState.m_247087_()) {
            return false;
        }

        float destroySpeed = state.m_60800_(this.m_9236_(), pos);
        return destroySpeed >= 0.0F && destroySpeed < 25.0F;
    }

    /**
     * Measures from a point 35% up the body and compares squared distances, so a radius of 16
     * becomes 256.
     */
    private void shakeNearbyPlayers(int durationTicks, float strength, double radius) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        Vec3 center = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.35D, 0.0D);
        double radiusSqr = radius * radius;
        for (ServerPlayer player : serverLevel.m_6907_()) {
            if (player.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_) <= radiusSqr) {
                ChronoNetwork.sendToPlayer(new CameraShakePacket(durationTicks, strength), player);
            }
        }
    }

    /**
     * Prefers the flattened charge heading. Otherwise it uses the offset toward the target, then
     * the look vector, then +Z as a last resort, so the result is always a flat unit vector.
     */
    private Vec3 resolveChargeHitDirection(LivingEntity target) {
        if (chargeDirection != null && chargeDirection.m_82556_() > 0.0001D) {
            return new Vec3(chargeDirection.f_82479_, 0.0D, chargeDirection.f_82481_).m_82541_();
        }

        Vec3 fallback = target.m_20182_().m_82546_(this.m_20182_());
        if (fallback.m_82556_() < 0.0001D) {
            fallback = this.m_20154_();
        }
        if (fallback.m_82556_() < 0.0001D) {
            fallback = new Vec3(0.0D, 0.0D, 1.0D);
        }
        return new Vec3(fallback.f_82479_, 0.0D, fallback.f_82481_).m_82541_();
    }

    /**
     * Emits 10 block splashes and 3 smoke puffs behind the body, at least 0.95 back or 85% of the
     * width if larger. It first walks down up to 4 blocks looking for a collapse candidate. If
     * none is found there, it falls back to findCollapseGround and re-bases the trail 0.75 behind;
     * if that also fails, nothing is spawned.
     */
    private void spawnChargeTrailParticles() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel) || chargeDistance % CHARGE_TRAIL_PARTICLE_INTERVAL != 0) {
            return;
        }

        Vec3 dir = chargeDirection != null && chargeDirection.m_82556_() > 0.0001D ? chargeDirection.m_82541_() : this.m_20154_().m_82541_();
        if (dir.m_82556_() < 0.0001D) {
            dir = new Vec3(0.0D, 0.0D, 1.0D);
        }

        // side is the heading turned 90° in the horizontal plane; splashes scatter up to ±0.31
        // along it and 0.14–0.54 backward.
        Vec3 side = new Vec3(-dir.f_82481_, 0.0D, dir.f_82479_);
        Vec3 trailBase = this.m_20182_().m_82546_(dir.m_82490_(Math.max(0.95D, this.m_20205_() * 0.85D)));
        BlockPos trailGround = BlockPos.m_274561_(trailBase.f_82479_, this.m_20191_().f_82289_ + 0.15D, trailBase.f_82481_).m_7495_();
        BlockState groundState = this.m_9236_().m_8055_(trailGround);
        for (int depth = 0; depth < CHARGE_COLLAPSE_SEARCH_DEPTH && !isChargeCollapseCandidate(trailGround, groundState); depth++) {
            trailGround = trailGround.m_7495_();
            groundState = this.m_9236_().m_8055_(trailGround);
        }

        if (!isChargeCollapseCandidate(trailGround, groundState)) {
            BlockPos fallbackGround = findCollapseGround(trailBase, CHARGE_COLLAPSE_SEARCH_DEPTH);
            if (fallbackGround == null || !isCollapseGroundCloseEnough(trailBase, fallbackGround, CHARGE_COLLAPSE_MAX_VERTICAL_GAP)) {
                return;
            }
            groundState = this.m_9236_().m_8055_(fallbackGround);
            if (!isChargeCollapseCandidate(fallbackGround, groundState)) {
                return;
            }
            trailGround = fallbackGround;
            trailBase = new Vec3(this.m_20185_(), trailGround.m_123342_() + 1.0D, this.m_20189_()).m_82546_(dir.m_82490_(0.75D));
        }

        Vec3 footCenter = new Vec3(trailBase.f_82479_, trailGround.m_123342_() + 1.02D, trailBase.f_82481_);
        Vec3 smokeCenter = trailBase.m_82520_(0.0D, this.m_20206_() * 0.52D, 0.0D);
        int splashCount = 10;
        for (int i = 0; i < splashCount; i++) {
            double sideOffset = (this.f_19796_.m_188500_() - 0.5D) * 0.62D;
            double backOffset = 0.14D + this.f_19796_.m_188500_() * 0.40D;
            double spawnX = footCenter.f_82479_ - dir.f_82479_ * backOffset + side.f_82479_ * sideOffset;
            double spawnY = footCenter.f_82480_ + this.f_19796_.m_188500_() * 0.07D;
            double spawnZ = footCenter.f_82481_ - dir.f_82481_ * backOffset + side.f_82481_ * sideOffset;

            Vec3 splashDir = side.m_82490_(sideOffset * 3.1D).m_82549_(dir.m_82490_(-(0.42D + this.f_19796_.m_188500_() * 0.38D)));
            if (splashDir.m_82556_() < 0.0001D) {
                splashDir = dir.m_82490_(-1.0D);
            } else {
                splashDir = splashDir.m_82541_();
            }

            double splashSpeed = 0.16D + this.f_19796_.m_188500_() * 0.08D;
            // A count of 0 makes the server treat the three offset arguments as the particle's
            // motion, scaled by the final 1.0, so each splash flies back and sideways at 0.16–0.24
            // with 0.16–0.24 upward.
            serverLevel.m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123794_, groundState),
                    spawnX,
                    spawnY,
                    spawnZ,
                    0,
                    splashDir.f_82479_ * splashSpeed,
                    0.16D + this.f_19796_.m_188500_() * 0.08D,
                    splashDir.f_82481_ * splashSpeed,
                    1.0D
            );
        }

        serverLevel.m_8767_(
                ParticleRegistry.EXO_SKULL_CHARGE_SMOKE.get(),
                smokeCenter.f_82479_,
                smokeCenter.f_82480_,
                smokeCenter.f_82481_,
                3,
                0.34D,
                0.10D,
                0.34D,
                0.02D
        );
    }

    private void spawnChargeHitParticles(LivingEntity target, Vec3 hitDirection) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.45D, 0.0D).m_82549_(hitDirection.m_82490_(0.14D));
        serverLevel.m_8767_(
                ParticleTypes.f_123813_,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                3,
                0.18D,
                0.12D,
                0.18D,
                0.01D
        );
    }

    // 移动时破坏包围盒内的方块（脚下除外）
    private void breakBlocksInBoundingBoxExceptBelow() {
        if (this.m_9236_().f_46443_) return;
        if (!this.m_9236_().m_46469_().m_46207_(GameRules.f_46132_)) return;

        AABB boundingBox = this.m_20191_().m_82400_(0.2);

        int maxBrokenThisTick = Math.min(CHARGE_COLLAPSE_BURST_MAX_BREAK, CHARGE_BLOCK_BREAK_MAX_PER_TICK); // 最多4个
        int currentBroken = 0;

        int floorY = Mth.m_14107_(this.m_20191_().f_82289_ + 0.05);

        for (BlockPos pos : BlockPos.m_121976_(
                Mth.m_14107_(boundingBox.f_82288_),
                Mth.m_14107_(boundingBox.f_82289_),
                Mth.m_14107_(boundingBox.f_82290_),
                Mth.m_14107_(boundingBox.f_82291_),
                Mth.m_14107_(boundingBox.f_82292_),
                Mth.m_14107_(boundingBox.f_82293_))) {

            if (currentBroken >= maxBrokenThisTick) break;      // 达到上限就停止
            if (pos.m_123342_() < floorY) continue;

            BlockState state = this.m_9236_().m_8055_(pos);
            if (!canChargeBreakBlock(pos, state)) continue;

            this.m_9236_().m_46961_(pos, false);
            currentBroken++;
        }
    }

    // ================================ 冲锋专用 ================================
    private void breakBlocksDuringCharge() {
        if (this.m_9236_().f_46443_) return;
        if (!this.m_9236_().m_46469_().m_46207_(GameRules.f_46132_)) return;

        AABB bodyBox = this.m_20191_();
        double bodyHeight = bodyBox.f_82292_ - bodyBox.f_82289_;
        double collisionBottom = bodyBox.f_82289_ + bodyHeight * 0.2;

        int footBlockY = Mth.m_14107_(bodyBox.f_82289_ - 0.05);
        int maxBrokenThisTick = CHARGE_BLOCK_BREAK_MAX_PER_TICK; // 最多8个
        int currentBroken = 0;

        AABB upperBodyBox = new AABB(
                bodyBox.f_82288_ - 1.2,
                collisionBottom,
                bodyBox.f_82290_ - 1.2,
                bodyBox.f_82291_ + 1.2,
                bodyBox.f_82292_ + 0.3,
                bodyBox.f_82293_ + 1.2
        );

        for (BlockPos pos : BlockPos.m_121976_(
                Mth.m_14107_(upperBodyBox.f_82288_),
                Mth.m_14107_(upperBodyBox.f_82289_),
                Mth.m_14107_(upperBodyBox.f_82290_),
                Mth.m_14107_(upperBodyBox.f_82291_),
                Mth.m_14107_(upperBodyBox.f_82292_),
                Mth.m_14107_(upperBodyBox.f_82293_))) {

            if (currentBroken >= maxBrokenThisTick) break;      // 限制数量

            if (pos.m_123342_() <= footBlockY) continue;

            BlockState state = this.m_9236_().m_8055_(pos);
            if (!canChargeBreakBlock(pos, state)) continue;

            this.m_9236_().m_46961_(pos, false);
            currentBroken++;
        }
    }

    // ================================ 共用逻辑 ================================
    private boolean canChargeBreakBlock(BlockPos pos, BlockState state) {
        if (state.m_60795_() || state.m_60713_(Blocks.f_50752_) || isProtectedBlock(state.m_60734_())) {
            return false;
        }
        if (state.m_155947_()) {
            return false;
        }
        // 额外排除的方块
        if (state.m_60713_(Blocks.f_50080_)
                || state.m_60713_(Blocks.f_50723_)
                || state.m_60713_(Blocks.f_220863_)) {
            return false;
        }

        float destroySpeed = state.m_60800_(this.m_9236_(), pos);
        if (destroySpeed < 0.0F || destroySpeed > CHARGE_BLOCK_BREAK_MAX_HARDNESS) {
            return false;
        }

        return state.m_60734_().m_7325_() < 1200.0F;
    }

    /**
     * These six mod blocks are never broken or used as collapse ground, whichever path asks.
     */
    private boolean isProtectedBlock(Block block) {
        return block == BlockRegistry.TIME_BOMB_BLOCK.get()
                || block == BlockRegistry.MALTRUANT_KEY_BLOCK.get()
                || block == BlockRegistry.MALTRUANT_GEAR_BLOCK.get()
                || block == BlockRegistry.MALTRUANT_HEX_BLOCK.get()
                || block == BlockRegistry.MALTRUANT_PARTI_BLOCK.get()
                || block == BlockRegistry.MALTRUANT_PARTII_BLOCK.get();
    }

    private void handleWaterRecovery() {

    }

    /**
     * Snapshots the target's current position as the aim point and restores two extra steps. It
     * re-captures the heading, raises CHARGING and restarts the step count. During a recall the
     * first direction comes from the curve instead; the charge sound plays quieter and higher than
     * a normal wind-up.
     */
    private void startContinuousCharge() {
        if (target == null) {
            return;
        }

        // 记录目标位置
        continuousChargeTargetPos = target.m_20182_();
        hasReachedTargetPos = false;
        extraChargeBlocksLeft = EXTRA_CHARGE_BLOCKS;
        lockFacingTarget();
        f_19804_.m_135381_(CHARGING, true);
        lockRotation = true;
        chargeDistance = 0;

        if (recalling) {
            chargeDirection = computeCurveDirection();
        } else {
            chargeDirection = lockedChargeDir;
        }

        chargeWalkSoundTimer = 0;

        if (!m_9236_().f_46443_) {
            m_9236_().m_5594_(null, m_20183_(), EXO_SKULL_CHARGE,
                    SoundSource.HOSTILE, 0.3F, 1.2F);
        }
    }

    /**
     * Evaluates the quadratic curve B(t) = (1-t)²·p0 + 2(1-t)t·p1 + t²·p2, with p0 the current
     * position and t = recallProgress / 20, and returns the unit direction toward that point. At t
     * = 0.5 the point is 0.25·p0 + 0.5·recallControl + 0.25·recallTarget. After 20 calls it aims
     * straight at recallTarget and clears recalling.
     */
    private Vec3 computeCurveDirection() {
        if (recallProgress >= RECALL_TICKS) {
            recalling = false;
            return recallTarget.m_82546_(m_20182_()).m_82541_();
        }
        double t = recallProgress / (double) RECALL_TICKS;
        Vec3 p0 = m_20182_();
        Vec3 p1 = recallControl;
        Vec3 p2 = recallTarget;
        double x = (1 - t) * (1 - t) * p0.f_82479_ + 2 * (1 - t) * t * p1.f_82479_ + t * t * p2.f_82479_;
        double y = (1 - t) * (1 - t) * p0.f_82480_ + 2 * (1 - t) * t * p1.f_82480_ + t * t * p2.f_82480_;
        double z = (1 - t) * (1 - t) * p0.f_82481_ + 2 * (1 - t) * t * p1.f_82481_ + t * t * p2.f_82481_;
        Vec3 nextPos = new Vec3(x, y, z);
        Vec3 dir = nextPos.m_82546_(m_20182_()).m_82541_();
        recallProgress++;
        return dir;
    }

    /**
     * Counts the 3×3 layer under the feet. A block counts if it is not air and its destroy speed
     * is not negative, and at least 5 of the 9 must count. Standing on a one-block-wide ridge of 3
     * therefore fails.
     */
    private boolean hasSolidGroundBelow() {
        BlockPos center = m_20183_().m_7495_();
        int solidCount = 0;

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos pos = center.m_7918_(dx, 0, dz);
                BlockState state = m_9236_().m_8055_(pos);

                if (!state.m_60795_() && state.m_60800_(m_9236_(), pos) >= 0) {
                    solidCount++;
                }
            }
        }

        return solidCount >= 5;
    }

    /**
     * One charge step. Finished normal charges resolve chaining and lower CHARGING. Otherwise the
     * step damages touched entities and, out of water, breaks blocks and spawns collapse effects
     * and trail. It then moves along the heading, directly via m_6034_ and by setting motion.
     * Chained charges track their aim point and re-aim after overshooting it.
     */
    private void doCharge() {
        if (isInContinuousCharge && continuousChargeLeft <= 0) {
            endContinuousCharge();
            return;
        }

        // Only a normal charge ends by distance here, after 24 steps; chained charges end through
        // their own counters below.
        boolean chargeFinished = chargeDistance >= CHARGE_MAX_DIST && !isInContinuousCharge;
        camera_shake();

        if (chargeFinished) {
            // An end over open ground (fewer than 5 of 9 support blocks) resets all charge state
            // instead of chaining another charge.
            if (!hasSolidGroundBelow()) {
                endContinuousCharge();
                return;
            }

            if (continuousChargeLeft > 0) {
                if (!lastChargeHitGround) {
                    continuousChargeLeft--;
                    isInContinuousCharge = true;
                    startContinuousCharge();
                } else {
                    endContinuousCharge();
                }
            } else {
                isInContinuousCharge = false;
            }

            f_19804_.m_135381_(CHARGING, false);
            lockRotation = false;
            chargeIdleTimer = 40;
            chargeHitEntities.clear();
            chargeWalkSoundTimer = 0;
            return;
        }

        damageEntitiesInCharge();

        if (!m_20069_()) {
            breakBlocksDuringCharge();

            // Step 0 gets the heavy effect with camera shake, and every third step after that a
            // light one.
            if (chargeDistance == 0) {
                spawnChargeCollapseEffect(true);
            } else if (chargeDistance % CHARGE_COLLAPSE_STEP_INTERVAL == 0) {
                spawnChargeCollapseEffect(false);
            }

            spawnChargeTrailParticles();
        }

        Vec3 dir = chargeDirection;
        double currentSpeed = CHARGE_SPEED;

        if (isInContinuousCharge) {
            currentSpeed = CONTINUOUS_CHARGE_SPEED;
        }

        // In water the heading gains 0.1 upward before normalizing, so the charge climbs toward
        // the surface; out of water it stays as stored.
        if (m_20069_()) {
            dir = new Vec3(chargeDirection.f_82479_, 0.1, chargeDirection.f_82481_).m_82541_();
        } else {
            dir = chargeDirection.m_82541_();
        }

        // Within 1.5 blocks of the aim point the current heading is frozen. Two more steps follow,
        // then the remaining count drops: at 0 the chain ends, otherwise startContinuousCharge
        // re-aims at the target's new position.
        if (isInContinuousCharge) {
            if (!hasReachedTargetPos) {
                double distToTarget = this.m_20182_().m_82554_(continuousChargeTargetPos);
                if (distToTarget <= 1.5) {
                    hasReachedTargetPos = true;
                    chargeDirection = dir;
                }
            } else {
                if (extraChargeBlocksLeft > 0) {
                    extraChargeBlocksLeft--;
                } else {
                    continuousChargeLeft--;

                    if (continuousChargeLeft <= 0) {
                        endContinuousCharge();
                        return;
                    }

                    startContinuousCharge();
                }
            }
        }

        Vec3 nextPos = this.m_20182_().m_82549_(dir.m_82490_(currentSpeed));
        this.m_6034_(nextPos.f_82479_, nextPos.f_82480_, nextPos.f_82481_);

        chargeWalkSoundTimer++;
        if (!m_9236_().f_46443_ && chargeWalkSoundTimer >= CHARGE_WALK_SOUND_INTERVAL) {
            chargeWalkSoundTimer = 0;
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    EXO_SKULL_CHARGE, SoundSource.HOSTILE, 0.4F, 0.85F + f_19796_.m_188501_() * 0.3F);
        }

        // The first step out of water ends the whole chain when the charge was started to escape
        // water.
        if (!this.m_20069_() && waterEscaping) {
            waterEscaping = false;
            endContinuousCharge();
            return;
        }

        double vx = dir.f_82479_ * currentSpeed;
        double vz = dir.f_82481_ * currentSpeed;
        double vy = this.m_20184_().f_82480_;

        this.m_20334_(vx, vy, vz);

        // A chained charge is also cut off after 36 steps, 1.5 times the normal length, even if it
        // never reached its aim point.
        if (!isInContinuousCharge) {
            chargeDistance++;
        } else {
            chargeDistance++;
            if (chargeDistance >= CHARGE_MAX_DIST * 1.5) {
                endContinuousCharge();
            }
        }
    }

    /**
     * Puts every charge field back to its idle default, including the chain count of 0 and the aim
     * point reset to the shared zero constant, and clears the per-charge hit set so the next
     * charge can hit the same entities.
     */
    private void endContinuousCharge() {
        f_19804_.m_135381_(CHARGING, false);
        lockRotation = false;
        isInContinuousCharge = false;
        continuousChargeLeft = 0;
        hasReachedTargetPos = false;
        extraChargeBlocksLeft = EXTRA_CHARGE_BLOCKS;
        continuousChargeTargetPos = Vec3.f_82478_;
        chargeDistance = 0;
        chargeIdleTimer = 40;
        chargeHitEntities.clear();
        chargeWalkSoundTimer = 0;
    }

    /**
     * Server only. It sends a crater effect, shakes cameras and counts non-air,
     * non-negative-hardness blocks in the 5×5 layer under the feet. When fewer than 13 of 25
     * count, and game rule f_46132_ allows it, all counted blocks are broken. For example, landing
     * on a 3×3 pillar breaks those 9, while landing on a full floor breaks nothing.
     */
    private void handlePassiveLanding() {
        if (m_9236_().f_46443_) return;

        spawnImpactCollapseEffect();

        BlockPos center = m_20183_().m_7495_();
        int solidCount = 0;
        List<BlockPos> blocksToBreak = new ArrayList<>();
        camera_shake();

        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos pos = center.m_7918_(dx, 0, dz);
                BlockState state = m_9236_().m_8055_(pos);
                if (!state.m_60795_() && state.m_60800_(m_9236_(), pos) >= 0) {
                    solidCount++;
                    blocksToBreak.add(pos);
                }
            }
        }

        if (solidCount < 13 && m_9236_().m_46469_().m_46207_(GameRules.f_46132_)) {
            for (BlockPos pos : blocksToBreak) {
                // Unlike charge breaking, this call passes true, so the broken blocks drop as
                // items. Protected blocks are skipped.
                if (isProtectedBlock(m_9236_().m_8055_(pos).m_60734_())) continue;
                m_9236_().m_46961_(pos, true);
            }
        }

        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11913_,
                SoundSource.HOSTILE, 1.0F, 1.0F);
        f_19812_ = true;
    }

    private void autoMoveToLand() {

    }

    /**
     * Each valid entity in the body box grown by 0.5 is hit at most once per charge. Its motion is
     * replaced with the charge knockback, it takes 3 damage, and it gets particles and a sound;
     * f_19864_ and f_19812_ are set so the new motion is applied.
     */
    private void damageEntitiesInCharge() {
        AABB box = this.m_20191_().m_82400_(0.5);
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, box, this::isTargetValid)) {
            if (chargeHitEntities.contains(e)) {
                continue;
            }

            Vec3 kbDir = resolveChargeHitDirection(e);
            Vec3 kb = kbDir.m_82490_(CHARGE_HIT_HORIZONTAL_KNOCKBACK);
            e.m_20334_(
                    kb.f_82479_,
                    CHARGE_HIT_VERTICAL_KNOCKBACK,
                    kb.f_82481_
            );
            e.f_19864_ = true;
            e.f_19812_ = true;

            e.m_6469_(this.m_269291_().m_269333_(this), 3.0F);

            spawnChargeHitParticles(e, kbDir);
            chargeHitEntities.add(e);

            if (!m_9236_().f_46443_) {
                m_9236_().m_5594_(null, e.m_20183_(), EXO_SKULL_HIT, SoundSource.HOSTILE, 0.5F, 1.0F);
            }
        }
    }

    /**
     * Turns to the target, raises SHOT_ANIM with a 100-update cooldown and a 5-update firing
     * delay, and queues the follow-up charge through isShotAfterCharge. The server also tags the
     * entity with exo_skull_shot until the shot animation ends or a reset clears it.
     */
    private void doShot() {
        // 射击时先转向目标
        if (target != null) {
            lookAtTargetWithGravity(target);
        }

        f_19804_.m_135381_(SHOT_ANIM, true);
        shotAnimTimer = 0;
        shotCooldown = 100;
        shotFireDelay = 5;
        isShotAfterCharge = true;

        if (!this.m_9236_().f_46443_) {
            this.m_20049_("exo_skull_shot");
        }
    }

    /**
     * Starts the swing and its 20-update cooldown, then hits every valid entity in the body box
     * grown by 1.5 whose distance is at most 2.0. Each gets a horizontal push three times its unit
     * offset, 0.3 upward and 5 damage. An entity at the same position gets no horizontal push.
     */
    private void doMelee() {
        f_19804_.m_135381_(ATTACK_ANIM, true);
        attackAnimTimer = 0;
        meleeCooldown = MELEE_COOLDOWN_TIME;
        AABB box = this.m_20191_().m_82400_(1.5);

        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, box, this::isTargetValid)) {
            if (attackedTargets.contains(e)) continue;

            double actualDist = m_20270_(e);
            if (actualDist <= MELEE_TRIGGER_DIST) {
                Vec3 kbDir = e.m_20182_().m_82546_(m_20182_()).m_82541_();
                kbDir = kbDir.m_82556_() < 0.0001 ? new Vec3(0, 0, 0) : kbDir;
                e.m_20334_(kbDir.f_82479_ * 3.0, 0.3, kbDir.f_82481_ * 3.0);
                e.m_6469_(this.m_269291_().m_269333_(this), 5.0F);
                attackedTargets.add(e);
            }
        }
    }

    // ==================== 辅助 ====================
    private boolean isTargetValid(LivingEntity e) {
        if (e == null) return false;
        if (!e.m_6084_()) return false;
        if (e.m_9236_() != this.m_9236_()) return false;
        if (e.m_20147_()) return false;
        
        // 使用阵营工具类判断
        return MaltruantFactionHelper.canTarget(this, e);
    }

    /**
     * Order decides the outcome. f_286979_ damage goes straight through uncapped, friendly fire is
     * refused, and sources whose id contains chronosapien_beam skip the cap. Everything else is
     * capped at 12, then filtered by immunities and halved for two types. So a 30-point hit of a
     * halved type lands as 6.
     */
    @Override
    public boolean m_6469_(@Nonnull DamageSource src, float amt) {
        // 特判：该伤害类型直接扣血
        if (src.m_276093_(DamageTypes.f_286979_)) {
            boolean result = super.m_6469_(src, amt);
            if (result) {
                f_19802_ = 10;
            }
            return result;
        }

        // 使用统一方法检查友军火伤（最优先）
        if (MaltruantFactionHelper.isFriendlyFire(src, this)) {
            return false;
        }

        // 检查伤害来源
        String damageId = src.m_19385_();

        // 特判：chronosapien_beam 伤害不受单次伤害上限限制
        if (damageId.contains("chronosapien_beam")) {
            boolean result = super.m_6469_(src, amt);
            if (result) f_19802_ = 10;
            return result;
        }
        // 单次伤害最高限制12点
        amt = Math.min(amt, MAX_DAMAGE_PER_HIT);

        // 冲刺时免疫部分伤害类型
        if (f_19804_.m_135370_(CHARGING)) {
            if (src.m_276093_(DamageTypes.f_268612_)
                    || src.m_276093_(DamageTypes.f_268576_)) {
                return false;
            }
        }

        // 免疫以下伤害类型
        if (src.m_276093_(DamageTypes.f_268612_)
                || src.m_276093_(DamageTypes.f_268671_)
                || src.m_276093_(DamageTypes.f_268722_)
                || src.m_276093_(DamageTypes.f_268468_)
                || src.m_276093_(DamageTypes.f_268631_)
                || src.m_276093_(DamageTypes.f_268546_)
                || src.m_276093_(DamageTypes.f_268434_)
                || src.m_276093_(DamageTypes.f_268534_)
                || src.m_276093_(DamageTypes.f_268739_)
                || src.m_276093_(DamageTypes.f_268714_)) {
            return false;
        }

        // 以下伤害类型减半
        if (src.m_276093_(DamageTypes.f_268565_) || src.m_276093_(DamageTypes.f_268448_)) {
            amt *= 0.5F;
        }

        // 记录攻击者
        if (src.m_7639_() instanceof LivingEntity le && isTargetValid(le)) {
            m_6703_(le);
        }

        // 播放受伤音效
        if (!m_9236_().f_46443_) {
            m_9236_().m_5594_(null, m_20183_(), EXO_SKULL_HURT, SoundSource.HOSTILE, 1.0F, 1.0F);
        }

        boolean result = super.m_6469_(src, amt);
        // Every accepted hit sets f_19802_ to 10, whatever value the superclass left there.
        if (result) {
            f_19802_ = 10;  // 受伤后设置无敌帧为10 tick
        }
        return result;
    }

    /**
     * Returns false for every effect except while tagged FreezeTime, when it is true only for
     * f_19619_ and f_19606_.
     */
    @Override
    public boolean m_7301_(@Nonnull MobEffectInstance effect) {
        if (this.m_19880_().contains("FreezeTime")) {
            return effect.m_19544_() == MobEffects.f_19619_ || effect.m_19544_() == MobEffects.f_19606_;
        }
        return false;
    }

    @Override
    public boolean m_6051_() {
        return false;
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    // ==================== 动画 ====================
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar r) {
        // A single controller named main with a 5-tick transition, driven entirely by
        // animController.
        r.add(new AnimationController<>(this, "main", 5, this::animController));
    }

    /**
     * Priority is attack, then shot, then wind-up, then charging walk, then leap or dive walk,
     * then idle. leapUp and diveRush are plain fields rather than synced data, so on a client that
     * branch reflects that side's own copies.
     */
    private PlayState animController(AnimationState<?> state) {
        AnimationController<?> c = state.getController();
        if (f_19804_.m_135370_(ATTACK_ANIM)) {
            c.setAnimation(RawAnimation.begin().then("animation.exo_skull.attack", Animation.LoopType.PLAY_ONCE));
            return PlayState.CONTINUE;
        }
        if (f_19804_.m_135370_(SHOT_ANIM)) {
            c.setAnimation(RawAnimation.begin().then("animation.exo_skull.shot", Animation.LoopType.PLAY_ONCE));
        } else if (f_19804_.m_135370_(CHARGE_ANIM)) {
            c.setAnimation(RawAnimation.begin().then("animation.exo_skull.charge", Animation.LoopType.PLAY_ONCE));
        } else if (f_19804_.m_135370_(CHARGING)) {
            c.setAnimation(RawAnimation.begin().then("animation.exo_skull.walk", Animation.LoopType.LOOP));
        }
        // 跳砸状态时手动播放walk动画
        else if (leapUp || diveRush) {
            c.setAnimation(RawAnimation.begin().then("animation.exo_skull.walk", Animation.LoopType.LOOP));
        } else {
            c.setAnimation(RawAnimation.begin().then("animation.exo_skull.idle", Animation.LoopType.LOOP));
        }
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Overridden with an empty body, so the superclass behaviour for this call does not run for
     * this entity.
     */
    @Override
    protected void m_6677_(@Nonnull DamageSource pDamageSource) {
    }

    // ==================== 着陆粒子效果 ====================
    private void spawnBlockBounceEffect() {
        // 确保10 tick间隔
        if (f_19797_ - particleEffectTick < 10) {
            return;
        }
        particleEffectTick = f_19797_;

        // 获取怪物所在的方块位置
        BlockPos centerPos = this.m_20183_();

        // 在周围5x5范围内随机采样8个地面方块
        for (int i = 0; i < 8; i++) {
            // 在5x5范围内随机选择位置
            int dx = this.f_19796_.m_188503_(5) - 2;  // -2到2的范围（5x5）
            int dz = this.f_19796_.m_188503_(5) - 2;

            // 获取地面方块（脚下一层）
            BlockPos blockPos = centerPos.m_7918_(dx, -1, dz);
            BlockState state = this.m_9236_().m_8055_(blockPos);

            // 过滤空气和无效方块
            if (state.m_60795_() || state.m_60800_(this.m_9236_(), blockPos) < 0) {
                continue;
            }

            // 播放方块破坏粒子效果
            if (!this.m_9236_().f_46443_) {
                this.m_9236_().m_46796_(2001, blockPos, Block.m_49956_(state));
            } else {
                // 客户端生成粒子效果
                ExoSkullClientHandler.spawnBlockBounceParticles(this.m_9236_(), blockPos, state);
            }
        }
    }

    /**
     * CHARGING dropping to false is the client's cue to stop the looping charge sound, since the
     * other stop calls sit on paths that m_8107_ runs only on the server.
     */
    @Override
    public void m_7350_(@Nonnull EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (CHARGING.equals(key) && !f_19804_.m_135370_(CHARGING) && m_9236_().f_46443_) {
            ExoSkullClientHandler.stopChargeSound(EXO_SKULL_CHARGE);
        }
    }
}
