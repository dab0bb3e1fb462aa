package chrono.entity;

import chrono.entity.util.MaltruantFactionHelper;
import java.util.Objects;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsTargetGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;

public class MaltruantEntity extends Monster implements GeoEntity {

    private int defenseHitWindowTick = 0;
    private int defenseHitCount = 0;
    /** 방어 지속 틱 */
    private int defenseTick = 0;
    private boolean isDefense = false;

    // --- Animations ---
    private static final RawAnimation IDLE        = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK        = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation ATTACK      = RawAnimation.begin().thenPlay("attack");

    // Rotate variants
    private static final RawAnimation ROTATE_IDLE = RawAnimation.begin().thenLoop("rotate_idle");
    private static final RawAnimation ROTATE_WALK = RawAnimation.begin().thenLoop("rotate_walk");
    private static final RawAnimation ROTATE_ATTACK = RawAnimation.begin().thenPlay("rotate_attack");
    private static final RawAnimation HAND_SHOT = RawAnimation.begin().thenPlay("hand_shot");
    private static final RawAnimation ROTATE_HAND_SHOT = RawAnimation.begin().thenPlay("rotate_hand_shot");
    private static final RawAnimation SHOT_BEAM = RawAnimation.begin().thenPlay("shot_beam");
    private static final RawAnimation ROTATE_SHOT_BEAM = RawAnimation.begin().thenPlay("rotate_shot_beam");
    private static final RawAnimation ULTIMATE_HAND_SHOT = RawAnimation.begin().thenPlay("hand_shot");
    private static final RawAnimation ROTATE_ULTIMATE_HAND_SHOTTING = RawAnimation.begin().thenPlay("rotate_hand_shot");
    private static final RawAnimation ATTACK2 = RawAnimation.begin().thenPlay("attack2");
    private static final RawAnimation DEFENSE = RawAnimation.begin().thenPlay("defense");
    private static final RawAnimation DOUBLE_BEAM = RawAnimation.begin().thenPlay("double_beam");

    // --- Cached target ---
    private LivingEntity cachedTarget;

    // --- CD ---
    private int meleeCd;

    // --- ATTACK STATE ---
    private boolean meleeDamageDone;
    private int projectileDodgeCd = 0;

    // 직전 틱 위치
    private Vec3 prevTickPos = Vec3.f_82478_;

    // --- SYNC ---
    private static final EntityDataAccessor<Boolean> DATA_IS_MOVING =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);

    // 원거리 딜레이 카운터 (서버에서만 관리)
    private int farDistanceDelayTick = 0;

    // 원거리 상태 캐시
    private boolean isFarFromTarget = false;

    /** 소빔 난사 */
    private int shotSmallBeamCd = 0;
    private int shotSmallBeamTick = 0;

    /** 축소공간(근접) */
    private int closeRangeTeleportCd = 0;
    private int closeRangeStayTick = 0; // Tick-based 지속 시간
    private int closeRangeShockCd = 0;
    private boolean shockWaveDamageDone = false;

    // ----- UTIL / VISUAL -----
    private static final EntityDataAccessor<Integer> GRAB_ANIM_TICK
            = SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    private int grabHoldTick = 0;              // 들고 있는 시간 카운터
    private LivingEntity grabbedTarget = null;  // 잡은 대상
    private boolean grabShootDone = false;      // 잡기 중 사격 완료 여부
    private UUID grabbedTargetUUID = null; // 직렬화를 위한 UUID 저장

    // ----- 시간 야수 소환 -----
    private int timeBeastSummonCd = 0;

    // ----- Maltruant Specific Attacks -----
    // 1. 손사격 (hand_shot)
    private int handShotCd = 0;
    private int handShotDelayTick = 0;  // 선딜
    private int handShotTagTick = 0;    // 타겟 태그 타이머
    // 2. 축멸의 광선 (shot_beam)
    private int shotBeamCd = 0;
    private boolean shotBeamAttackDone = false; // 일반 빔 중복 방지
    private int shotBeamFireDelay = 0;  // 빔 발사 선딜

    // 더블 빔 발사 선딜
    private int doubleBeamFireDelay = 0;

    // 3. 살의 구름 (ultimate_hand_shot)
    private int ultimateCd = 0;
    private int ultimateTagDelayTick = 0;  // 선딜
    private int ultimateTagTick = 0;

    // ----- PHASE-3 : PASSIVE SKILL STATE -----

    // passive: 배후 베기
    private int passiveBackstabCd = 0;

    // passive: 회피/퇴각
    private int passiveEscapeCd = 0;

    // passive: 시간 효과 부여
    private int passiveTimeEffectCd = 0;
    private int timeEffectDurationTick = 0;   // 남은 시간

    // passive: 회피 텔레포트
    private int passiveDodgeTeleportCd = 0;

    // passive: 랜덤 텔레포트
    private int passiveRandomTpCd = 0;

    // passive: phase3 직선 빔
    private int passivePhase3BeamCd = 0;

    private int cloneSummonCd = 0;

    // 클론 주인 추적
    private UUID ownerUUID = null;

    public ServerBossEvent bossBar;

    // Loot table used on death
    private static final ResourceLocation LOOT_TABLE = ResourceLocation.fromNamespaceAndPath("chrono", "entities/maltruant");
    private static final String TP_GLOW_TEAM = "chrono_tp_red";

    @NotNull
    @Override
    protected ResourceLocation m_7582_() {
        return LOOT_TABLE;
    }

    /**
     * Clears every attack flag, animation tick, tag, pending delay and grab state at once so no
     * cast resumes against a target that is gone. Runs on the server only, since the synced values
     * are written from there.
     */
    private void onTargetLost() {
        if (m_9236_().f_46443_) return;

        cachedTarget = null;
        setIsAttacking(false);

        setIsHandShotting(false);
        setIsShotBeaming(false);
        setShotBeamAnimTick(0);
        m_20137_("shot_beam");
        setIsUltimateHandShotting(false);
        setIsDoubleBeaming(false);
        setDoubleBeamAnimTick(0);
        m_20137_("double_beam");
        m_20137_("shot_small_beam");
        shotSmallBeamTick = 0;

        setMeleeAnimTick(0);
        setHandShotAnimTick(0);
        setUltimateHandShotAnimTick(0);
        m_20137_("hand_shot");
        m_20137_("ultimate_hand_shot");
        m_20256_(Vec3.f_82478_);
        f_19812_ = true;

        meleeDamageDone = false;
        shockWaveDamageDone = false;
        shotBeamAttackDone = false;

        closeRangeStayTick = 0;
        handShotDelayTick = 0;
        handShotTagTick = 0;
        ultimateTagDelayTick = 0;
        ultimateTagTick = 0;
        grabHoldTick = 0;
        grabShootDone = false;
        setIsGrabbing(false);
        setGrabAnimTick(0);
        m_20137_("is_grabbing_target");
        // A grabbed entity has its physics and gravity flags restored before the reference is
        // dropped, otherwise it would stay frozen in place after release.
        if (grabbedTarget != null) {
            grabbedTarget.f_19794_ = false;
            grabbedTarget.m_20242_(false);
            grabbedTarget = null;
            grabbedTargetUUID = null;
        }

        f_19794_ = false;

        doubleBeamFireDelay = 0;
        shotBeamFireDelay = 0;

        // The path is stopped only if one is in progress, so a stale path toward the lost target
        // is not followed.
        if (m_21573_().m_26572_()) m_21573_().m_26573_();

        farDistanceDelayTick = 0;
        isFarFromTarget = false;
    }

    /**
     * True while any attack flag is set, any animation tick is still above zero, or the
     * "shot_small_beam" tag is present. This lets a cast that is mid-animation run to its end
     * instead of being cut off when the target disappears.
     */
    private boolean shouldKeepCastingAfterTargetLoss() {
        return isAttacking()
                || isHandShotting()
                || isShotBeaming()
                || isUltimateHandShotting()
                || isDoubleBeaming()
                || isGrabbing()
                || getMeleeAnimTick() > 0
                || getHandShotAnimTick() > 0
                || getShotBeamAnimTick() > 0
                || getUltimateHandShotAnimTick() > 0
                || getDoubleBeamAnimTick() > 0
                || f_19804_.m_135370_(GRAB_ANIM_TICK) > 0
                || m_19880_().contains("shot_small_beam");
    }

    public MaltruantEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // The boss bar is built on the server side only; clients never hold one.
        if (!level.f_46443_) {
            ensureBossBar();
        }

        // Both tags are added here so faction checks can recognise this entity by tag.
        this.m_20049_("Maltruant");
        this.m_20049_("maltruant_friend");
        this.f_19812_ = true;

        if (!this.m_9236_().f_46443_) {
            this.setMeleeAnimTick(0);
            this.setHandShotAnimTick(0);
            this.setIsHandShotting(false);
            this.setShotBeamAnimTick(0);
            this.setIsShotBeaming(false);
            this.setUltimateHandShotAnimTick(0);
            this.setIsUltimateHandShotting(false);
            this.setIsGrabbing(false);
            this.setGrabAnimTick(0);
            this.setIsAttacking(false);
            // Owner starts as this entity's own UUID, so a non-clone is its own owner.
            this.ownerUUID = this.m_20148_();
        }

        this.m_6593_(Component.m_237113_("Maltruant"));

        this.m_20340_(false);
        this.m_21530_();

        // Retaliation skips targets rejected by the faction helper and targets for which m_20147_
        // returns true. The empty m_26047_ override means allies are never alerted to join in.
        this.f_21346_.m_25352_(0, new HurtByTargetGoal(this) {
            @Override
            protected boolean m_26150_(LivingEntity target, @NotNull TargetingConditions conditions) {
                return target != null
                        && super.m_26150_(target, conditions)
                        && MaltruantFactionHelper.canTarget(MaltruantEntity.this, target)
                        && !target.m_20147_();
            }
            @Override protected void m_26047_() {}
        });
        // Picks the nearest living entity that passes the same faction and m_20147_ checks,
        // scanning at interval 10 without a line-of-sight or reach requirement.
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class,
                10, false, false, target -> MaltruantFactionHelper.canTarget(this, target) && !target.m_20147_()));
        // Move speed is read once here, so later changes to getCurrentMoveSpeed do not reach these
        // goals.
        this.f_21345_.m_25352_(2, new MoveTowardsTargetGoal(this, getCurrentMoveSpeed(), 1.0F));
        // The vanilla melee hit is emptied out so damage comes only from this class's own attack
        // timing. The fixed reach of 9.0 keeps the goal in attack range while attacks are decided
        // elsewhere.
        this.f_21345_.m_25352_(3, new MeleeAttackGoal(this, getCurrentMoveSpeed(), true) {
            @Override protected void m_6739_(@NotNull LivingEntity target, double dist) {}
            @Override public double m_6639_(@NotNull LivingEntity p_25558_) { return 9.0; }
        });

        this.meleeCd = 0;

        // Starting cooldowns in ticks, at 20 ticks per second. For example, 200 ticks delays the
        // first shot beam by 10 seconds, and 800 ticks delays the first time beast summon by 40
        // seconds.
        closeRangeShockCd = 20;
        closeRangeTeleportCd = 30;
        handShotCd = 65;
        shotBeamCd = 200;
        ultimateCd = 40;
        shotSmallBeamCd = 100;
        shotSmallBeamTick = 0;
        projectileDodgeCd = 10;
        passiveBackstabCd = 200;
        passiveEscapeCd = 300;
        passiveTimeEffectCd = 600;
        timeEffectDurationTick = 0;
        passiveDodgeTeleportCd = 5;
        passiveRandomTpCd = 200;
        passivePhase3BeamCd = 100;
        cloneSummonCd = 500;
        timeBeastSummonCd = 800;
        grabHoldTick = 0;
        grabShootDone = false;
        grabbedTargetUUID = null;

        prevTickPos = this.m_20182_();
    }

    @NotNull
    @Override
    public EntityDimensions m_6972_(@NotNull Pose pose) {
        // Doubles the default size in every pose, for both the hitbox and the eye height.
        return super.m_6972_(pose).m_20388_(2F);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Exactly one animation plays, chosen by priority: defense first, then beam, double beam,
        // ultimate, hand shot, melee, walk, and idle last. The value 3 is the transition length in
        // ticks between animations.
        controllers.add(new AnimationController<>(this, "main", 3, state -> {
            // rotate is always false, so only the non-rotate variants are ever chosen.
            boolean rotate = false;

            int meleeTick     = getMeleeAnimTick();
            int handShotTick  = getHandShotAnimTick();
            int beamTick      = getShotBeamAnimTick();
            int ultimateTick  = getUltimateHandShotAnimTick();
            int doubleBeamAnimTick = getDoubleBeamAnimTick();

            if (isDefense()) return state.setAndContinue(DEFENSE);

            /* ───────────── 1) 장기 애니(빔 / 궁극기 / 손사격) ───────────── */
            if (beamTick > 0)
                return state.setAndContinue(rotate ? ROTATE_SHOT_BEAM : SHOT_BEAM);
            // The double beam has no rotate variant.
            if (doubleBeamAnimTick > 0) return state.setAndContinue(DOUBLE_BEAM);

            if (ultimateTick > 0)
                return state.setAndContinue(rotate ? ROTATE_ULTIMATE_HAND_SHOTTING : ULTIMATE_HAND_SHOT);
            if (handShotTick > 0)
                return state.setAndContinue(rotate ? ROTATE_HAND_SHOT : HAND_SHOT);


            /* ───────────── 2) 근접 공격 ───────────── */
            if (meleeTick > 0) {
                // When the alternate attack is active, attack2 plays instead of attack.
                if (isUseAltAttack())
                    return state.setAndContinue(rotate ? ROTATE_ATTACK : ATTACK2);
                return state.setAndContinue(rotate ? ROTATE_ATTACK : ATTACK);
            }

            /* ───────────── 3) 이동 ───────────── */
            if (f_19804_.m_135370_(DATA_IS_MOVING))
                return state.setAndContinue(rotate ? ROTATE_WALK : WALK);

            /* ───────────── 4) 대기 ───────────── */
            return state.setAndContinue(rotate ? ROTATE_IDLE : IDLE);
        }));
    }

    private void updateBossBarState() {
        // Clones never update the bar, which keeps it tied to the real boss's health ratio (0 to
        // 1).
        if (m_9236_().f_46443_ || bossBar == null || isClone()) return;
        
        // BossBar should always represent the actual boss entity, not clones.
        bossBar.m_142711_(m_21223_() / m_21233_());
    }

    /* 격퇴(Defense) 진입/해제 */
    private void enterDefense() {

        // Defense lasts 40 ticks, which is 2 seconds. Movement and pathing stop immediately on
        // entry.
        setDefense(true);
        defenseTick = 40;
        m_20256_(Vec3.f_82478_);
        m_21573_().m_26573_();

        // 방어 중 방어력 2배
        if (m_21051_(Attributes.f_22284_) != null) {
            // Armor is set to twice its current total, so entering defense twice without exiting
            // would compound. exitDefense resets it from the phase values rather than halving it.
            Objects.requireNonNull(m_21051_(Attributes.f_22284_))
                    .m_22100_(m_21133_(Attributes.f_22284_) * 2.0);
        }

        // 상태 정리
        setIsAttacking(false);
        setIsHandShotting(false);
        setIsShotBeaming(false);
        setIsUltimateHandShotting(false);
        setIsGrabbing(false);
        m_20137_("is_grabbing_target");
        m_20137_("hand_shot");
        m_20137_("shot_beam");
        m_20137_("ultimate_hand_shot");

        // Any grab is released on entering defense, the same way as on target loss.
        if (grabbedTarget != null) {
            grabbedTarget.f_19794_ = false;
            grabbedTarget.m_20242_(false);
            grabbedTarget = null;
            grabbedTargetUUID = null;
        }
        f_19812_ = true;
        // The hit counter and its window start fresh with each defense.
        defenseHitCount = 0;
        defenseHitWindowTick = 0;
    }

    private void exitDefense() {
        setDefense(false);
        defenseTick = 0;

        defenseHitCount = 0;
        defenseHitWindowTick = 0;

        // 방어 종료 시점에 페이즈 기준 능력치 복구
        int phase = getResolvedCombatPhase();
        if (m_21051_(Attributes.f_22284_) != null) {
            setPhaseAttributes(getPhaseAttackDamage(phase), getPhaseArmor(phase), getPhaseArmorToughness(phase), getCurrentMoveSpeed());
        }
    }

    /**
     * Does nothing for clones, and never replaces a bar that already exists.
     */
    private void ensureBossBar() {
        if (isClone()) return;

        if (bossBar != null) return;

        bossBar = new ServerBossEvent(Component.m_237115_("Maltruant"), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
    }

    // --------- Phasing / Projectile invulnerability ---------
    private boolean phasing = false;
    private int phasingTicks = 0;

    /** 투사체 판정에서 모두 제외시킬 시간(틱) */
    public void enterPhasing(int ticks) {
        this.phasing = true;
        this.phasingTicks = ticks;
    }

    public boolean isPhasing() {
        return this.phasing;
    }

    @Override
    public boolean m_6087_() {
        // A phasing boss is reported as not pickable, so ray and hit checks pass over it.
        return !isPhasing();
    }

    public boolean m_271807_() {
        return !isPhasing();
    }

    /**
     * Skips entity impacts on a phasing boss so the projectile passes through.
     */
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (event.getRayTraceResult() instanceof EntityHitResult ehr) {
            if (ehr.m_82443_() instanceof MaltruantEntity boss) {
                if (boss.isPhasing()) {
                    event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
                }
            }
        }
    }
}
