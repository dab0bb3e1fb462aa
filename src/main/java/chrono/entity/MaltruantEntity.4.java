package chrono.entity;

import chrono.entity.util.MaltruantFactionHelper;
import chrono.particle.ParticleRegistry;
import chrono.sound.SoundsRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;

public class MaltruantEntity extends Monster implements GeoEntity {
    // ==================== 普通成员变量 ====================
    // 威胁检测缓存系统
    private int threatScanCooldown = 0;
    private List<Entity> cachedThreats = new ArrayList<>();

    // 玩家扫描缓存系统
    private int playerScanCooldown = 0;
    private List<ServerPlayer> cachedPlayers = new ArrayList<>();

    // 难度倍率缓存
    private float difficultyMultiplier = 1.0f;

    // 缓存的目标
    private LivingEntity cachedTarget;
    // 冲击波范围伤害是否已执行
    private boolean shockWaveDamageDone = false;

    // 需要开启发光的标志
    public boolean pendingGlowEnable = false;
    // 当前召唤的死骨实体UUID
    private UUID exoSkullUUID = null;
    // 死骨传送门UUID
    private UUID exoSkullPortalUUID = null;
    // 召唤点缓存位置（召唤后清空）
    private Vec3 cachedExoSkullSummonPos = null;
    // 第三阶段死骨召唤延迟计时器
    private int exoSkullSpawnDelayTick = 0;
    // 当前是否等待死骨召唤
    private boolean waitingExoSkullSpawn = false;
    // 死亡链触发后死骨处于固定状态标志
    private boolean exoSkullDyingStatic = false;
    // 固定状态剩余tick（2秒=40tick），归零后销毁死骨
    private int exoSkullDyingStaticTick = 0;
    // 传送后红光闪烁剩余tick
    private int tpGlowTick = 0;
    // 被动闪避冷却计时器
    private int passiveEscapeCd = 0;
    // 最近是否受到近战伤害（触发被动闪避）
    private boolean isRecentlyHurtByMelee = false;

    // ==================== 第三阶段死骨召唤 ====================
    // 召唤延迟结束后在传送门或缓存位置召唤死骨
    private void tickExoSkullSpawnDelay() {
        if (isClone() || !waitingExoSkullSpawn) return;
        // Counts down one step per call while a summon is pending; the summon only proceeds on the
        // call that brings the counter to zero or below.
        if (--exoSkullSpawnDelayTick > 0) return;
        waitingExoSkullSpawn = false;
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        // A live portal entity wins over the cached position; the cached position is only the
        // fallback when the portal is gone or is no longer a TimePortalEntity.
        Entity portalEntity = sl.m_8791_(exoSkullPortalUUID);
        Vec3 summonPos;
        if (!(portalEntity instanceof TimePortalEntity)) {
            if (cachedExoSkullSummonPos == null) {
                // With neither a portal nor a cached position there is nowhere to summon, so the
                // pending state is dropped instead of retried.
                resetExoSkullSummonState(sl, false); return; // 缓存丢失 → 清除死骨召唤
            }
            summonPos = cachedExoSkullSummonPos;
        } else {
            summonPos = resolvePhaseThreeSummonEntityPosition(portalEntity.m_20182_());
        }
        // Only one summoned skull at a time: if one is already nearby the pending summon is
        // cancelled rather than adding a second.
        if (hasNearbyExoSkull(sl)) { resetExoSkullSummonState(sl, true); return; }
        if (cachedTarget == null || !cachedTarget.m_6084_()) {
            resetExoSkullSummonState(sl, true); return; // 目标丢失 → 清除死骨召唤
        }
        // The summoner UUID and the friend tags are set before the entity is added to the level,
        // so they are already in place when it first ticks.
        ExoSkullEntity exo = new ExoSkullEntity((EntityType<ExoSkullEntity>) EntityRegistry.EXO_SKULL.get(), sl);
        exo.setSummonerUUID(m_20148_());
        exo.m_6710_(cachedTarget); exo.m_6703_(cachedTarget);
        exo.m_7678_(summonPos.f_82479_, summonPos.f_82480_, summonPos.f_82481_, m_146908_(), 0);
        exo.m_20049_("exo_skull_pending_summon_collapse");
        exo.m_20049_("exo_skull_friend");
        exo.m_20049_("maltruant_friend");
        exo.m_6593_(Component.m_237113_("\u0045\u0078\u006f\u002d\u0053\u006b\u0075\u006c\u006c"));
        exo.m_20340_(false); exo.m_21530_();
        // The UUID is stored only after a successful add; the cached position is cleared so a
        // later summon cannot reuse a stale spot.
        sl.m_7967_(exo); exoSkullUUID = exo.m_20148_(); cachedExoSkullSummonPos = null;
    }

    // ==================== 死骨生死逻辑：死骨生命<=10%或Boss死亡 → 死骨固定 → 移除死骨 ====================
    private void tickExoSkullLifecycle() {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        if (exoSkullUUID == null) return;
        Entity exo = sl.m_8791_(exoSkullUUID);
        // If the stored UUID no longer resolves to a skull (unloaded, killed or replaced), all
        // summon state is reset so the boss can summon again.
        if (!(exo instanceof ExoSkullEntity skull)) { resetExoSkullSummonState(sl, true); return; }
        // 正在固定状态，等待2秒（40tick）完成
        if (exoSkullDyingStatic) {
            // The static phase lasts exoSkullDyingStaticTick calls, 40 when entered, which is
            // about 2 seconds at 20 ticks per second; the skull is removed when it reaches zero.
            exoSkullDyingStaticTick--;
            // Velocity is zeroed and the hurt-marked flag is set every tick so clients receive the
            // stop and the skull cannot drift during the hold.
            skull.m_20256_(Vec3.f_82478_); skull.f_19812_ = true;
            skull.m_21573_().m_26573_(); // 固定期间死骨原地不动，停止寻路
            if (exoSkullDyingStaticTick <= 0) { skull.m_146870_(); resetExoSkullSummonState(sl, true); }
            return;
        }
        boolean maltruantDead = m_21224_();
        // 血量阈值提前触发：死骨剩余10%生命时同样进入固定状态
        boolean lowHp = skull.m_21223_() <= skull.m_21233_() * 0.1f;
        if (maltruantDead || lowHp) {
            if (!exoSkullDyingStatic) enterExoSkullDying(skull);
        }
    }

    // 死骨进入固定状态：2秒内原地不动，并在其位置生成传送门
    private void enterExoSkullDying(ExoSkullEntity skull) {
        // The state flag and countdown are set first so the next lifecycle tick goes straight into
        // the static branch and this method runs only once.
        exoSkullDyingStatic = true; exoSkullDyingStaticTick = 40;
        skull.m_21557_(true); skull.m_20256_(Vec3.f_82478_); skull.f_19812_ = true;
        // 死骨自行处理低血量逃亡时不再生成传送门
        if (!skull.isSelfHandlingLowHpEscape()) spawnExoSkullPortal(skull.m_20182_());
    }

    private void spawnExoSkullPortal(Vec3 exoSkullPos) {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        // Any previous portal is removed first, so this boss tracks at most one portal UUID at a
        // time.
        removeExoSkullPortal(sl);
        TimePortalEntity portal = new TimePortalEntity((EntityType<TimePortalEntity>) EntityRegistry.TIME_PORTAL.get(), sl);
        // The portal is placed one block above the skull position.
        portal.m_6027_(exoSkullPos.f_82479_, exoSkullPos.f_82480_ + 1.0, exoSkullPos.f_82481_);
        sl.m_7967_(portal); exoSkullPortalUUID = portal.m_20148_();
    }

    private void removeExoSkullPortal(ServerLevel sl) {
        if (exoSkullPortalUUID == null) return;
        Entity e = sl.m_8791_(exoSkullPortalUUID);
        if (e != null) e.m_146870_();
        exoSkullPortalUUID = null;
    }

    // 先向下找到实心方块，再向上找到其上方第一个非实心位置
    private Vec3 resolveGroundAirPosition(Vec3 startPos) {
        if (!(m_9236_() instanceof ServerLevel sl)) return startPos;
        BlockPos groundPos = BlockPos.m_274446_(startPos);
        // Walks down until it finds a block with a solid top face, stopping at the world's minimum
        // build height so an all-air column cannot loop forever.
        while (groundPos.m_123342_() > m_9236_().m_141937_() && !sl.m_8055_(groundPos).m_60838_(sl, groundPos))
            groundPos = groundPos.m_7495_();
        // Then walks up past solid blocks to the first non-solid position, capped at the maximum
        // build height. The result is centered on the block with +0.5 on X and Z.
        while (groundPos.m_123342_() < m_9236_().m_151558_() && sl.m_8055_(groundPos).m_60838_(sl, groundPos))
            groundPos = groundPos.m_7494_();
        return new Vec3(groundPos.m_123341_() + 0.5, groundPos.m_123342_(), groundPos.m_123343_() + 0.5);
    }

    private Vec3 resolvePhaseThreeSummonEntityPosition(Vec3 summonPos) {
        // The extra block of height lifts the summon one block above the first open air position.
        return resolveGroundAirPosition(summonPos).m_82520_(0.0, 1.0, 0.0);
    }

    // 持续转向目标
    private void tickLookControl() {
        if (cachedTarget == null) return;
        m_21563_().m_24960_(cachedTarget, 30f, 30f);
    }

    // 近战行为完全交由 MeleeAttackGoal 控制
    private void tickCloseRangeTargetBehavior() {
    }

    /**
     * 近战动画进行中或攻击中即视为近战施法。
     */
    private boolean isMeleeCasting() {
        return getMeleeAnimTick() > 0 || isAttacking();
    }

    // ========== 传送 ==========
    // 传送音效与红色附魔粒子爆发
    private void playTeleportEffect(Vec3 destination) {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        sl.m_6263_(null, destination.f_82479_, destination.f_82480_, destination.f_82481_,
                (SoundEvent) SoundsRegistry.MALTRUANT_TP.get(), SoundSource.HOSTILE, 1.2f, 0.9f + f_19796_.m_188501_() * 0.2f);
        double centerY = destination.f_82480_ + Math.max(1.0D, m_20206_() * 0.45D);
        spawnRedEnchantBurst(sl, new Vec3(destination.f_82479_, centerY, destination.f_82481_), 16, 1.35D, 1.75D, 1.35D);
    }

    private void spawnRedEnchantBurst(ServerLevel sl, Vec3 pos, int count, double xSpread, double ySpread, double zSpread) {
        sl.m_8767_((SimpleParticleType) ParticleRegistry.RED_ENCHANT_SPARK.get(), pos.f_82479_, pos.f_82480_, pos.f_82481_,
                count, xSpread, ySpread, zSpread, 0.0D);
    }
    // ========== 范围检测缓存系统 ==========

    // 优化的威胁检测（5-9 tick间隔）
    private List<Entity> getThreatsOptimized() {
        if (threatScanCooldown > 0) {
            threatScanCooldown--;
            return cachedThreats;
        }
        // 随机化避免卡顿
        threatScanCooldown = 5 + f_19796_.m_188503_(5); // 5-9 tick

        cachedThreats = m_9236_().m_6249_(this,
                m_20191_().m_82400_(10.0),
                e -> e != this && e.m_6084_());
        return cachedThreats;
    }

    // 获取特定范围内的威胁
    private List<Entity> getThreatsInRange(double range) {
        List<Entity> inRange = new ArrayList<>();
        for (Entity e : getThreatsOptimized()) {
            // Compares squared distances, so range 6 checks against 36 and no square root is
            // needed.
            if (m_20280_(e) <= range * range) {
                inRange.add(e);
            }
        }
        return inRange;
    }

    // ========== 红色发光团队 ==========
    private static void ensureRedGlowTeam(ServerLevel serverLevel) {
        ServerScoreboard scoreboard = serverLevel.m_6188_();

        PlayerTeam team = scoreboard.m_83489_("chrono_tp_red");
        if (team == null) {
            // The team is created only once per scoreboard and colored dark red; later calls reuse
            // it by name.
            team = scoreboard.m_83492_("chrono_tp_red");
            team.m_83351_(ChatFormatting.DARK_RED);
        }
    }

    private void flashRedGlow() {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        ensureRedGlowTeam(sl);
        ServerScoreboard scoreboard = sl.m_6188_();
        PlayerTeam team = scoreboard.m_83489_("chrono_tp_red");
        // 加入深红队伍以显示红色发光
        scoreboard.m_6546_(m_6302_(), team);
        // A glow already longer than 8 ticks keeps its length plus one; otherwise it becomes 9. A
        // remaining 20 becomes 21, and 3 becomes 9.
        tpGlowTick = Math.max(tpGlowTick, 8) + 1; // 传送后至少闪烁 9 tick
        pendingGlowEnable = true;
    }

    private void playMeleeImpactSound(float volume, float basePitch, float pitchVariance) {
        m_5496_((SoundEvent) SoundsRegistry.MALTRUANT_ATTACK.get(), volume, basePitch + f_19796_.m_188501_() * pitchVariance);
    }

    private Vec3 getCombatOrigin(double forwardOffset) {
        Vec3 look = m_20154_().m_82541_();
        Vec3 eyePos = m_20182_().m_82520_(0.0, m_20206_() * 0.52D, 0.0);
        // Only the horizontal look components are used, so looking up or down does not move the
        // origin vertically.
        return eyePos.m_82520_(look.f_82479_ * forwardOffset, 0.0D, look.f_82481_ * forwardOffset);
    }

    private static Vec3 getClosestPointOnBox(AABB box, Vec3 origin) {
        // Clamping each axis gives the point of the box nearest to the origin, or the origin
        // itself when it is inside the box.
        return new Vec3(Mth.m_14008_(origin.f_82479_, box.f_82288_, box.f_82291_),
                Mth.m_14008_(origin.f_82480_, box.f_82289_, box.f_82292_),
                Mth.m_14008_(origin.f_82481_, box.f_82290_, box.f_82293_));
    }


    private double getTargetHitboxDistance(LivingEntity target) {
        if (target == null) return Double.MAX_VALUE;
        Vec3 origin = m_20182_().m_82520_(0.0, m_20206_() * 0.5D, 0.0);
        Vec3 closest = getClosestPointOnBox(target.m_20191_(), origin);
        return origin.m_82554_(closest);
    }

    private boolean isTargetWithinCombatArc(LivingEntity target, Vec3 origin, double maxDistance, double totalAngle) {
        if (target == null || !target.m_6084_() || target.m_213877_() || !MaltruantFactionHelper.canTarget(this, target)) {
            return false;
        }

        Vec3 closest = getClosestPointOnBox(target.m_20191_(), origin);
        Vec3 toTarget = closest.m_82546_(origin);
        double distanceSqr = toTarget.m_82556_();
        if (distanceSqr > maxDistance * maxDistance) {
            return false;
        }
        // When the origin is inside or on the target box the direction cannot be normalized, so
        // this is counted as a hit before the angle test.
        if (distanceSqr < 1.0E-6D) {
            return true; // 目标已侵入攻击前臂区域，direction 无意义，视为命中
        }

        Vec3 look = m_20154_().m_82541_();
        // The dot product is clamped because rounding can push it just outside [-1, 1], where acos
        // returns NaN.
        double dot = Mth.m_14008_(look.m_82526_(toTarget.m_82541_()), -1.0D, 1.0D);
        double angle = Math.toDegrees(Math.acos(dot));
        // totalAngle is the full cone, so 90 allows 45 degrees to each side of the look direction.
        return angle <= totalAngle / 2.0D;
    }

    // 起手/接续前摇使用的近战探测：目标在前方90°、2.8格内即可开始近战。
    private boolean canStartMeleeAttack(LivingEntity target) {
        Vec3 origin = getCombatOrigin(0.9D);
        // The start range of 2.8 is wider than the hit range of 2.35, so a swing can begin on a
        // target that steps just out of reach and then miss.
        return isTargetWithinCombatArc(target, origin, 2.8D, 90D);
    }

    // 实际命中判定：保持写实，只负责“出拳伤害是否真的打中了目标”。
    private boolean isTargetWithinMeleeHit(LivingEntity target) {
        Vec3 origin = getCombatOrigin(0.9D);
        return isTargetWithinCombatArc(target, origin, 2.35D, 90D);
    }

    // 判断目标是否在第一招末端冲击波扇区内（前方90°内判定）
    private boolean isTargetWithinShockWave(LivingEntity target) {
        Vec3 look = m_20154_().m_82541_();
        Vec3 waveOrigin = m_20182_().m_82520_(look.f_82479_ * 3.0, 0.8D, look.f_82481_ * 3.0);
        return isTargetWithinCombatArc(target, waveOrigin, 3.85D, 90D);
    }

    // 第一招末端冲击波范围伤害：伤害前方90°扇区内的敌人
    private void doShockWaveAoEDamage() {
        if (m_9236_().f_46443_ || shockWaveDamageDone) return;
        // Set before any damage is dealt, so the area damage runs at most once until the flag is
        // reset elsewhere.
        shockWaveDamageDone = true;
        // 粒子视觉：红色附魔冲击弧
        if (m_9236_() instanceof ServerLevel sl) {
            Vec3 look = m_20154_().m_82541_();
            Vec3 center = m_20182_().m_82520_(look.f_82479_ * 3.0, 0.8D, look.f_82481_ * 3.0);
            Vec3 start = center.m_82549_(look.m_82490_(2.2D));
            spawnShockWaveEnchantArc(sl, start, look);
        }
        Vec3 bossLookVec = m_20154_().m_82541_();
        AABB waveBox = m_20191_().m_82377_(5.0, 1.5, 5.0);
        List<LivingEntity> targets = m_9236_().m_6443_(LivingEntity.class, waveBox, e -> MaltruantFactionHelper.canTarget(this, e));
        boolean dealtDamage = false;
        float attackDamage = (float) m_21133_(Attributes.f_22281_);
        for (LivingEntity target : targets) {
            Vec3 targetDir = target.m_20182_().m_82546_(m_20182_()).m_82541_();
            // Here the dot product is not clamped and the angle is taken from the boss position,
            // not from the shock wave origin that isTargetWithinShockWave uses.
            double angle = Math.toDegrees(Math.acos(bossLookVec.m_82526_(targetDir)));
            if (angle <= 45.0) {
                // 以怪物近战攻击源造成伤害
                if (target.m_6469_(m_269291_().m_269333_(this), attackDamage)) {
                    dealtDamage = true;
                    target.f_19864_ = true;
                    if (m_9236_() instanceof ServerLevel sl2) {
                        sl2.m_8767_(ParticleTypes.f_123798_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 8, target.m_20205_() * 0.4, target.m_20206_() * 0.3, target.m_20205_() * 0.4, 0.02);
                        m_9236_().m_7605_(target, (byte)2);
                    }
                    // 自定义击飞：向外击退并上抛
                    Vec3 repel = target.m_20182_().m_82546_(m_20182_()).m_82541_();

                    target.m_5997_(repel.f_82479_ * 1.5, 0.8D, repel.f_82481_ * 1.5);
                    // Vertical velocity is forced to 0.8 after the push, so the upward launch
                    // height does not depend on earlier motion or on the push's own Y term.
                    target.m_20334_(target.m_20184_().f_82479_, 0.8D, target.m_20184_().f_82481_);
                }
            }
        }
        if (dealtDamage) playMeleeImpactSound(2.5f, 0.7f, 0.2f);
    }

    // 第一招冲击波视觉：红色附魔冲击弧（近中远各层随机填充，体现冲击波扩散）
    private void spawnShockWaveEnchantArc(ServerLevel sl, Vec3 center, Vec3 look) {
        double maxYaw = Math.toRadians(50.0);   // 水平夹角±50°
        double maxPitch = Math.toRadians(20.0); // 垂直起伏
        for (int i = 0; i < 210; i++) { // 单次210个红色附魔粒子点填满扇区
            double ayaw = (f_19796_.m_188500_() - 0.5) * 2.0 * maxYaw;
            double apitch = (f_19796_.m_188500_() - 0.5) * 2.0 * maxPitch;
            // Yaw and pitch offsets are uniform in ±50° and ±20°, and distance ranges from 1.2 to
            // 6.2 blocks. The 210 iterations of 2 particles each send 420 particles per wave.
            Vec3 dir = look.m_82524_((float) ayaw).m_82496_((float) apitch).m_82541_();
            double d = 1.2 + f_19796_.m_188500_() * 5.0;
            Vec3 p = center.m_82549_(dir.m_82490_(d));
            spawnRedEnchantBurst(sl, p, 2, 0.22D, 0.14D, 0.22D);
        }
    }
    private float resolveDifficultyMultiplier() {
        float diff = switch (m_9236_().m_46791_()) {
            case EASY -> 0.50f;
            case NORMAL -> 0.75f;
            case HARD -> 1.0f;
            // PEACEFUL falls to the default of 1.0, the same as HARD.
            default -> 1.0f;
        };
        // PEACEFUL 难度保持默认
        return diff;
    }

    private int getResolvedCombatPhase() {
        float currentDifficultyMultiplier = resolveDifficultyMultiplier();
        // Health is capped at max so that a temporary overheal cannot hold the boss in a lower
        // phase.
        float currentHealth = Math.min(m_21223_(), m_21233_());
        float phase1Threshold = 250.0f * currentDifficultyMultiplier;
        // Worked example on NORMAL (0.75): phase 2 at 187.5 health or less and phase 3 at 93.75 or
        // less, out of 281.25 max.
        float phase2Threshold = 125.0f * currentDifficultyMultiplier;

        if (currentHealth <= phase2Threshold) {
            return 3;
        } else if (currentHealth <= phase1Threshold) {
            return 2;
        } else {
            return 1;
        }
    }

    private void refreshPhaseMeleeGoal() {
        // The old melee goal is removed before a new one is added so only one MeleeAttackGoal
        // exists, built with the movement speed of the current phase.
        this.f_21345_.m_148105_().removeIf(goal -> goal.m_26015_() instanceof MeleeAttackGoal);
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, getCurrentMoveSpeed(), true) {
            @Override
            public double m_6639_(@NotNull LivingEntity enemy) {
                // A fixed 9.0 means a squared reach of 3 blocks, whatever the entity sizes.
                return 9.0;
            }
        });
    }

    private void applyDifficultyScaledMaxHealth(boolean healToFull) {
        difficultyMultiplier = resolveDifficultyMultiplier();
        // Worked example: EASY gives 187.5 max health, NORMAL 281.25 and HARD or PEACEFUL 375.
        double dynamicMaxHealth = 375.0f * difficultyMultiplier;
        if (this.m_21051_(Attributes.f_22276_) != null) {
            Objects.requireNonNull(this.m_21051_(Attributes.f_22276_)).m_22100_(dynamicMaxHealth);
        }
        if (healToFull) {
            this.m_21153_((float) dynamicMaxHealth);
        } else if (this.m_21223_() > dynamicMaxHealth) {
            this.m_21153_((float) dynamicMaxHealth);
        }
    }

    private void updateCombatPhase() {
        updateCombatPhase(false);
    }

    private void updateCombatPhase(boolean forceRefresh) {
        if (isClone()) return;

        difficultyMultiplier = resolveDifficultyMultiplier();
        int oldPhase = getCurrentPhase();
        int newPhase = getResolvedCombatPhase();

        // 阶段变化或强制刷新时同步阶段并重建近战目标
        if (forceRefresh || newPhase != oldPhase) {
            this.setCurrentPhase(newPhase);
            onPhaseChanged(newPhase);
            refreshPhaseMeleeGoal();
        }
    }
    private void setPhaseAttributes(float attackDamage, float armor, float toughness, double moveSpeed) {
        if (this.m_21051_(Attributes.f_22281_) != null)
            Objects.requireNonNull(this.m_21051_(Attributes.f_22281_)).m_22100_(attackDamage);
        if (this.m_21051_(Attributes.f_22284_) != null)
            Objects.requireNonNull(this.m_21051_(Attributes.f_22284_)).m_22100_(armor);
        if (this.m_21051_(Attributes.f_22285_) != null)
            Objects.requireNonNull(this.m_21051_(Attributes.f_22285_)).m_22100_(toughness);
        if (this.m_21051_(Attributes.f_22279_) != null)
            Objects.requireNonNull(this.m_21051_(Attributes.f_22279_)).m_22100_(moveSpeed);
    }

    // ==================== 难度调整属性 ====================
    private float getDifficultyAttackMultiplier() {
        // Easy 和 Normal 统一使用 0.5 倍，Hard 使用 1.0 倍
        return (m_9236_().m_46791_() == Difficulty.HARD) ? 1.0f : 0.5f;
    }

    private float getPhaseAttackDamage(int phase) {
        return switch (phase) {
            case 2 -> 12.0f * getDifficultyAttackMultiplier();
            case 3 -> 16.0f * getDifficultyAttackMultiplier();
            // Worked example: phase 3 deals 16 on HARD and 8 on any other difficulty.
            default -> 8.0f * getDifficultyAttackMultiplier();
        };
    }

    private float getPhaseArmor(int phase) {
        return switch (phase) {
            case 2 -> 25.0f;
            case 3 -> 30.0f;
            default -> 20.0f;
        };
    }

    private float getPhaseArmorToughness(int phase) {
        return switch (phase) {
            case 2 -> 25.0f;
            case 3 -> 30.0f;
            default -> 20.0f;
        };
    }

    private double getCurrentMoveSpeed() {
        int phase = getResolvedCombatPhase();
        return switch (phase) {
            case 2 -> 0.51;
            case 3 -> 0.56;
            default -> 0.46;
        };
    }


    // ==================== 被动：背刺检测 ====================
    private void tickPassiveBackstab() {
    }

    // ==================== 被动：精准闪避（独立冷却不与技能冲突） ====================
    private void tickPassiveEscape() {
        if (m_9236_().f_46443_ || cachedTarget == null || !cachedTarget.m_6084_() || cachedTarget.m_213877_()) return;

        // 任意技能释放期间不做任何被动处理（防止状态机冲突）
        if (isCastingAnySkill()) return;
        // 攻击期间不触发闪避（防止闪避扰乱攻击节奏）
        if (isAttacking() || isHandShotting() || isShotBeaming() || isUltimateHandShotting()) return;

        if (passiveEscapeCd <= 0 && isRecentlyHurtByMelee) {
            // 300 ticks is 15 seconds at 20 ticks per second. The cooldown is not decremented in
            // this method.
            passiveEscapeCd = 300; // 冷却15秒才能再闪避
            isRecentlyHurtByMelee = false;

            Vec3 dir = m_20182_().m_82546_(cachedTarget.m_20182_()).m_82541_();
            // Moves 6 blocks straight away from the target in the horizontal plane, keeping the
            // current Y.
            Vec3 escapePos = m_20182_().m_82520_(dir.f_82479_ * 6.0, 0.0, dir.f_82481_ * 6.0);
            tryTeleport(escapePos.f_82479_, escapePos.f_82480_, escapePos.f_82481_);
        }
    }

    // ==================== 玩家扫描缓存 ====================
    private List<ServerPlayer> getNearbyPlayersOptimized() {
        if (playerScanCooldown > 0) {
            playerScanCooldown--;
            return cachedPlayers;
        }

        // The random 10-19 tick interval staggers player scans in the same way as the threat scan,
        // and returns the cached list in between.
        playerScanCooldown = 10 + f_19796_.m_188503_(10); // 10-19 tick

        cachedPlayers = m_9236_().m_6443_(
                ServerPlayer.class,                    // 指定类型
                m_20191_().m_82400_(16.0),            // 范围
                LivingEntity::m_6084_                 // 存活检查
        );
        return cachedPlayers;
    }
}
