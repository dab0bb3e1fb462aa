package chrono.entity;
import chrono.network.ChronoNetwork;
import chrono.network.packet.CameraShakePacket;
import chrono.network.packet.ChronoImpactPulsePacket;
import chrono.sound.SoundsRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;

public class MaltruantEntity extends Monster implements GeoEntity {
    private int defenseHitWindowTick = 0;
    private int defenseHitCount = 0;
    private int defenseTick = 0;
    private boolean maltruantDeathActive = false;
    private int maltruantDeathTicks = 0;
    private boolean maltruantDeathPulseFired = false;
    @Nullable
    private DamageSource maltruantDeathSource = null;
    private UUID subdoraUUID = null;
    private Vec3 cachedSubdoraSummonPos = null;
    private boolean hasSummonedSubdora = false;
    private int subdoraSpawnDelayTick = 0;
    private boolean waitingSubdoraSpawn = false;
    private boolean subdoraDyingStatic = false;
    private int subdoraDyingStaticTick = 0;
    private int phase3SummonDurationTick = 0;
    private LivingEntity cachedTarget;
    private LivingEntity grabbedTarget = null;
    private UUID grabbedTargetUUID = null;
    private int timeBeastDurationTick = 0;
    private UUID timeBeastUUID = null;
    private boolean hasSummonedTimeBeast = false;
    private int timeBeastSpawnDelayTick = 0;
    private boolean isWaitingToSpawnTimeBeast = false;
    private Vec3 pendingTimeBeastSpawnPos = null;
    private UUID exoSkullUUID = null;
    private Vec3 cachedExoSkullSummonPos = null;
    private boolean hasSummonedExoSkull = false;
    private int exoSkullSpawnDelayTick = 0;
    private boolean waitingExoSkullSpawn = false;
    private boolean exoSkullDyingStatic = false;
    private int exoSkullDyingStaticTick = 0;
    private boolean isEntityDead = false;
    public int clientShakeTicks = 0;
    private int cloneDurationTick=0;
    private final List<MaltruantEntity> clones = new ArrayList<>();
    private final List<java.util.UUID> cloneUUIDs = new ArrayList<>();

    public ServerBossEvent bossBar;

    private void tickTimeBeastSpawnDelay() {
        if (m_9236_().f_46443_ || !isWaitingToSpawnTimeBeast || timeBeastSpawnDelayTick <= 0 || pendingTimeBeastSpawnPos == null) {
            return;
        }
        ServerLevel serverLevel = (ServerLevel) m_9236_();
        EntityType<?> timeBeastType = EntityType.m_20632_("chrono:time_beast").orElse(null);
        // An unregistered type id ends the wait instead of retrying every tick.
        if (timeBeastType == null) {
            this.resetTimeBeastDelayState();
            return;
        }
        --timeBeastSpawnDelayTick;
        if (timeBeastSpawnDelayTick <= 0) {
            // The delayed spawn is dropped if this entity or its cached target is gone or dead by
            // the time the delay runs out.
            if (m_213877_() || !m_6084_() || cachedTarget == null || !cachedTarget.m_6084_()) {
                this.resetTimeBeastDelayState();
                return;
            }
            if (timeBeastType.m_20615_(serverLevel) instanceof TimeBeastEntity timeBeast) {
                timeBeast.m_7678_(pendingTimeBeastSpawnPos.f_82479_, pendingTimeBeastSpawnPos.f_82480_,
                        pendingTimeBeastSpawnPos.f_82481_, this.m_146908_(), 0.0f);
                timeBeast.m_20049_("time_beast_friend");
                timeBeast.m_20049_("maltruant_friend");
                timeBeast.m_20088_().m_135381_(TimeBeastEntity.DATA_SHOW_BOSS_EFFECTS, false);
                timeBeast.setDormant(false);
                LivingEntity summonTarget = this.getSummonSharedTarget();
                if (summonTarget != null) {
                    timeBeast.m_6710_(summonTarget);
                    timeBeast.m_6703_(summonTarget);
                }
                timeBeast.setSummonerUUID(this.m_20148_());
                timeBeast.m_6593_(Component.m_237113_("Time Beast"));
                timeBeast.m_20340_(false);
                timeBeast.m_21530_();
                playTeleportEffect(pendingTimeBeastSpawnPos);
                serverLevel.m_5594_(null, BlockPos.m_274446_(pendingTimeBeastSpawnPos),
                        (SoundEvent) SoundsRegistry.MALTRUANT_TP.get(), SoundSource.HOSTILE, 1.0f, 1.1f);
                // UUID and flag are set before the entity is added to the level; clearAllClones
                // later finds it by this UUID.
                timeBeastUUID = timeBeast.m_20148_();
                hasSummonedTimeBeast = true;
                serverLevel.m_7967_(timeBeast);
            }
            // The delay state is reset whether or not the created entity was a TimeBeastEntity, so
            // a failed spawn is never retried.
            this.resetTimeBeastDelayState();
        }
    }

    private void resetTimeBeastDelayState() {
        timeBeastSpawnDelayTick = 0;
        isWaitingToSpawnTimeBeast = false;
        pendingTimeBeastSpawnPos = null;
    }

    private void cleanupInvalidClones() {
        if (isClone() || m_9236_().f_46443_) return;

        // 清理无效的克隆体引用
        clones.removeIf(clone ->
                clone == null ||
                        !clone.m_6084_() ||
                        clone.m_213877_()
        );

        // 清理已不在世界中的UUID记录
        cloneUUIDs.removeIf(uuid -> ((ServerLevel) m_9236_()).m_8791_(uuid) == null);
    }

    public void clearAllClones() {
        if (m_9236_().f_46443_ || clones.isEmpty()) return;

        // 清理所有克隆体
        for (MaltruantEntity clone : clones) {
            if (clone != null && clone.m_6084_()) {
                clone.despawnClone();
            }
        }

        clones.clear();
        cloneUUIDs.clear();
        cloneDurationTick = 0;

        // Clearing clones also discards the summoned Time Beast and Subdora, so leaving phase 2
        // removes them as well.
        if (timeBeastUUID != null) {
            Entity summonedBeast = ((ServerLevel) m_9236_()).m_8791_(timeBeastUUID);
            if (summonedBeast != null && summonedBeast.m_6084_()) {
                summonedBeast.m_142687_(Entity.RemovalReason.DISCARDED);
            }
            timeBeastUUID = null;
            timeBeastDurationTick = 0;
            hasSummonedTimeBeast = false;
        }
        if (subdoraUUID != null) {
            Entity summonedSubdora = ((ServerLevel) m_9236_()).m_8791_(subdoraUUID);
            if (summonedSubdora != null && summonedSubdora.m_6084_()) {
                summonedSubdora.m_142687_(Entity.RemovalReason.DISCARDED);
            }
            subdoraUUID = null;
            hasSummonedSubdora = false;
        }
    }
    private void despawnClone() {
        if (m_9236_().f_46443_ || this.m_213877_()) return;

        // 添加消失特效
        if (m_9236_() instanceof ServerLevel serverLevel) {
            spawnRedEnchantBurst(serverLevel, m_20182_().m_82520_(0.0D, this.m_20206_() * 0.5D, 0.0D),
                    12, 1.0D, 1.35D, 1.0D);
        }
        // 立即从世界中移除
        isEntityDead = true;
        this.m_142687_(Entity.RemovalReason.DISCARDED);
    }

    private void updateBossBarPhaseText(String phase) {
        if (!m_9236_().f_46443_ && !isClone() && bossBar != null) {
            // 在原有名字后添加阶段信息
            bossBar.m_6456_(Component.m_237115_("Maltruant")
                    .m_7220_(Component.m_237113_(" " + phase)));
            // Health fraction for the bar, 0..1; for example 300 of 1200 gives 0.25.
            bossBar.m_142711_(this.m_21223_() / this.m_21233_());
        }
    }

    private void updateBossBarHealth() {
        if (!isClone() && bossBar != null) {
            bossBar.m_142711_(this.m_21223_() / this.m_21233_());
            if (cachedTarget != null && cachedTarget.m_6084_()) {
                // The bar is only shown, never hidden, here; it is hidden in
                // finishMaltruantDeathSequence.
                bossBar.m_8321_(true);
            }
        }
    }

    // 强制回收 ExoSkull（按 UUID 查找），并同时回收 Subdora。
    private void forceRecallExoSkull() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        if (exoSkullUUID == null) return;
        Entity e = serverLevel.m_8791_(exoSkullUUID);
        // Nothing is recalled when the UUID no longer resolves to an ExoSkullEntity, and in that
        // case Subdora is not recalled either.
        if (e instanceof ExoSkullEntity exo) {
            spawnExoSkullPortal(exo.m_20182_());
            exo.startRecall();
            forceRecallSubdora();
        }
    }

    @Override
    public void onRemovedFromWorld() {
        super.onRemovedFromWorld();
        // Only removal of a dead entity on the server recalls the ExoSkull; unloading a living one
        // does not.
        if (!m_9236_().f_46443_ && this.m_21224_()) {
            forceRecallExoSkull();
        }
    }

    // ========================= 死亡动画序列 =========================
    // 仅作用于本体 Maltruant：在胸口释放红色附魔粒子并震动附近玩家的镜头。
    // 时长 72 tick；本体真正从世界中移除延后到序列结束。

    private boolean isMaltruantDeathActive() { return maltruantDeathActive && !isClone(); }

    /** 胸口粒子中心：实体位置 + 高度 * 0.56，大约对准 Maltruant 的胸腔高度。 */
    private Vec3 getMaltruantDeathCenter() {
        return m_20182_().m_82520_(0.0D, this.m_20206_() * 0.56D, 0.0D);
    }

    /** 进入死亡序列：冻结实体并清除所有技能状态。 */
    private void beginMaltruantDeathSequence(@Nullable DamageSource source) {
        // Re-entry is ignored, so m_6667_ and m_6153_ can both call this and the timers and source
        // are only set by the first call.
        if (isClone() || maltruantDeathActive) return;
        maltruantDeathActive = true;
        maltruantDeathTicks = 0;
        maltruantDeathPulseFired = false;
        maltruantDeathSource = source;
        // 复位 deathTime 等计时，阻止原版死亡流程提前移除实体
        this.f_20919_ = 0;
        this.f_20916_ = 0;
        // 保持至少 1 点生命，序列期间不被视为已死亡
        this.m_21153_(Math.max(1.0F, this.m_21223_()));
        // 冻结逻辑：动画可见但不再走战斗 / 移动 AI / goal tick
        this.m_21557_(true);
        this.m_20242_(true); // 无重力
        this.f_19794_ = true;
        this.f_19812_ = true;
        this.m_20256_(Vec3.f_82478_);
        this.m_21573_().m_26573_();
        this.m_6710_(null);
        this.cachedTarget = null;
        this.m_21561_(false);
        // 清除所有残留技能 / 状态 / 点动画
        this.setDefense(true);
        // Defense is held for 72 ticks, matching the length of the sequence.
        this.defenseTick = 72;
        this.defenseHitCount = 0;
        this.defenseHitWindowTick = 0;
        this.enterPhasing(10);
        this.setIsAttacking(false);
        this.setIsHandShotting(false);
        this.setIsShotBeaming(false);
        this.setIsUltimateHandShotting(false);
        this.setIsDoubleBeaming(false);
        this.setIsGrabbing(false);
        this.setMeleeAnimTick(0);
        this.setHandShotAnimTick(0);
        this.setShotBeamAnimTick(0);
        this.setUltimateHandShotAnimTick(0);
        this.setDoubleBeamAnimTick(0);
        this.setGrabAnimTick(0);
        this.stopShotBeam();
        this.stopDoubleBeam();
        this.m_20137_("is_grabbing_target");
        this.m_20137_("hand_shot");
        this.m_20137_("shot_beam");
        this.m_20137_("ultimate_hand_shot");
        this.m_20137_("double_beam");
        this.m_20137_("slow_time_now");
        this.m_20137_("time_effect");
        this.m_20137_("phase3_passive_beam");
        // The grabbed target gets gravity and collision back before the reference is dropped,
        // otherwise it would stay floating and without collision.
        if (grabbedTarget != null) {
            grabbedTarget.m_20242_(false);
            grabbedTarget.f_19794_ = false;
            grabbedTarget = null;
            grabbedTargetUUID = null;
        }
        // Summon bookkeeping is reset so no ExoSkull or Subdora spawn still pending can fire
        // during or after death.
        if (!m_9236_().f_46443_ && m_9236_() instanceof ServerLevel serverLevel) {
            stopServerBeamSound((SoundEvent) SoundsRegistry.SHOT_BEAM.get(), true);
            stopServerBeamSound((SoundEvent) SoundsRegistry.BEAM.get(), false);
            forceRecallExoSkull();
            clearPhaseOneExclusiveState();
            phase3SummonDurationTick = 0;
            waitingExoSkullSpawn = false;
            exoSkullSpawnDelayTick = 0;
            waitingSubdoraSpawn = false;
            subdoraSpawnDelayTick = 0;
            hasSummonedExoSkull = false;
            hasSummonedSubdora = false;
            cachedExoSkullSummonPos = null;
            cachedSubdoraSummonPos = null;
            exoSkullDyingStatic = false;
            exoSkullDyingStaticTick = 0;
            subdoraDyingStatic = false;
            subdoraDyingStaticTick = 0;
        }
        // 终止所有分身，避免死亡后仍有克隆体在世界中继续活动
        clearAllClones();
        // clearAllClones returns early when the list is empty, so the lists are also cleared here
        // unconditionally.
        clones.clear();
        cloneUUIDs.clear();
    }

    private void shakeNearbyPlayers(ServerLevel serverLevel, int durationTicks, float strength) {
        Vec3 center = getMaltruantDeathCenter();
        // Players within 64 blocks of the chest centre are included; the distance is compared
        // squared to avoid a square root.
        double maxDistanceSqr = 64.0 * 64.0;
        for (ServerPlayer player : serverLevel.m_6907_()) {
            if (player.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_) <= maxDistanceSqr) {
                ChronoNetwork.sendToPlayer(new CameraShakePacket(durationTicks, strength), player);
            }
        }
    }

    private void emitMaltruantDeathPulse(ServerLevel serverLevel, Vec3 center) {
        ChronoImpactPulsePacket pulsePacket = new ChronoImpactPulsePacket(center, true, 1.0F, 0.04F, 0.08F,
                true, 1);
        double maxDistanceSqr = 64.0 * 64.0;
        for (ServerPlayer player : serverLevel.m_6907_()) {
            if (player.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_) <= maxDistanceSqr) {
                ChronoNetwork.sendToPlayer(pulsePacket, player);
            }
        }
        serverLevel.m_5594_(null, BlockPos.m_274446_(center), (SoundEvent) SoundsRegistry.MALTRUANT_DEAD.get(),
                SoundSource.HOSTILE, 5.0F, 0.92F + this.f_19796_.m_188501_() * 0.08F);
        spawnRedEnchantBurst(serverLevel, center, 168, 4.8D, 2.6D, 4.8D);
        spawnRedEnchantBurst(serverLevel, center, 28, 1.0D, 0.75D, 1.0D);
        shakeNearbyPlayers(serverLevel, 18, 1.9F);
    }

    private void tickMaltruantDeathSequence(ServerLevel serverLevel) {
        maltruantDeathTicks++;
        tickMaltruantDeathEffects(serverLevel);
        // Completion is checked after the effects run, so tick 72 still spawns its particles
        // before the entity is removed; the count starts at 1 because it is incremented first.
        if (maltruantDeathTicks >= 72) {
            finishMaltruantDeathSequence(serverLevel);
        }
    }

    private void tickMaltruantDeathEffects(ServerLevel serverLevel) {
        Vec3 center = getMaltruantDeathCenter();
        // Progress is clamped to 0..1 and squared so the effects build up late: at tick 36
        // progress is 0.5, eased 0.25, giving 18 + 9 = 27 outer particles; at tick 72 it gives 18
        // + 36 = 54.
        float progress = Mth.m_14036_(maltruantDeathTicks / 72.0F, 0.0F, 1.0F);
        float easedProgress = progress * progress;
        // Any integer modulo 1 is 0, so this branch runs every tick.
        if (maltruantDeathTicks % 1 == 0) {
            int outerCount = 18 + Mth.m_14143_(easedProgress * 36.0F);
            int innerCount = 8 + Mth.m_14143_(easedProgress * 12.0F);
            double horizontalSpread = 1.2D + easedProgress * 3.2D;
            double verticalSpread = 0.8D + easedProgress * 2.0D;
            spawnRedEnchantBurst(serverLevel, center, outerCount, horizontalSpread, verticalSpread, horizontalSpread);
            Vec3 innerCenter = center.m_82520_((this.f_19796_.m_188500_() - 0.5D) * 1.35D,
                    (this.f_19796_.m_188500_() - 0.5D) * 0.85D,
                    (this.f_19796_.m_188500_() - 0.5D) * 1.35D);
            spawnRedEnchantBurst(serverLevel, innerCenter, innerCount, 0.55D, 0.35D, 0.55D);
        }
        if (maltruantDeathTicks % 8 == 0) {
            // Every 8th tick; at tick 40 progress is about 0.556, giving a shake of 12 ticks at
            // strength about 1.28.
            shakeNearbyPlayers(serverLevel, 8 + Mth.m_14143_(progress * 8.0F), 0.75F + progress * 0.95F);
        }
        // The pulse fires once at tick 68, four ticks before removal; the flag keeps later ticks
        // from repeating it, and finishMaltruantDeathSequence only fires it if this step never
        // ran.
        if (!maltruantDeathPulseFired && maltruantDeathTicks >= 68) {
            maltruantDeathPulseFired = true;
            emitMaltruantDeathPulse(serverLevel, center);
        }
    }

    private void finishMaltruantDeathSequence(ServerLevel serverLevel) {
        // Guards against finishing twice if the entity was already removed by another path.
        if (m_213877_()) return;
        Vec3 center = getMaltruantDeathCenter();
        // Covers the case where the sequence ends without tick 68 having been reached in the
        // effects step, so the pulse, sound and shake still happen exactly once.
        if (!maltruantDeathPulseFired) {
            maltruantDeathPulseFired = true;
            emitMaltruantDeathPulse(serverLevel, center);
        }
        serverLevel.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_,
                4, 1.0D, 0.85D, 1.0D, 0.02D);
        serverLevel.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_,
                18, 2.4D, 1.6D, 2.4D, 0.02D);
        // 胸口大爆炸 + 经验掉落
        spawnGiantDeathExplosion();
        if (bossBar != null) {
            bossBar.m_8321_(false);
            bossBar.m_7706_();
        }
        // A death entered through m_6153_ passes a null source, so a generic source is used to run
        // the death handling in that case.
        DamageSource deathSource = maltruantDeathSource != null ? maltruantDeathSource : m_269291_().m_287172_();
        // Death handling runs here, at the end of the sequence, rather than in m_6667_, which only
        // starts the sequence for the main body.
        m_7625_(deathSource, true);
        // KILLED, unlike the DISCARDED used for clones and summons; onRemovedFromWorld then
        // recalls the ExoSkull because the entity is dead.
        this.m_142687_(Entity.RemovalReason.KILLED);
    }

    @Override
    protected void m_6153_() {
        // Clones skip the sequence and use the normal death handling.
        if (isClone()) {
            super.m_6153_();
            return;
        }
        if (!maltruantDeathActive) {
            beginMaltruantDeathSequence(null);
        }
        // 二次保护：持续复位 deathTime 等计时，挡住原版死亡移除路径；
        // 真正的移除由 finishMaltruantDeathSequence 在序列结束后执行。
        this.f_20919_ = 0;
        this.f_20916_ = 0;
    }

    @Override
    public void m_6667_(@NotNull DamageSource source) {
        if (isClone()) {
            despawnClone(); // 克隆体死亡时调用 despawnClone
        } else {
            // 本体死亡：进入死亡序列；实际移除在序列结束时延迟触发。
            beginMaltruantDeathSequence(source);
        }
    }

    private void spawnGiantDeathExplosion() {
        if (m_9236_().f_46443_ || isClone()) return;
        ServerLevel serverLevel = (ServerLevel) m_9236_();
        Vec3 deathPos = this.m_20182_().m_82520_(0.0, this.m_20206_() / 2.0, 0.0);

        // 产生大型高伤害冲击波
        double explodeRange = 12.0;
        spawnRedEnchantBurst(serverLevel, deathPos, 180, explodeRange, explodeRange / 1.4D, explodeRange);
        spawnRedEnchantBurst(serverLevel, deathPos, 84, 4.2D, 3.1D, 4.2D);
        AABB shockBox = this.m_20191_().m_82377_(explodeRange, explodeRange / 2.0, explodeRange);
        // Entities tagged maltruant_friend, such as the summoned Time Beast, are not pushed or
        // damaged.
        List<LivingEntity> nearbyEntities = serverLevel.m_6443_(LivingEntity.class, shockBox, e -> e.m_6084_() && !e.m_19880_().contains("maltruant_friend"));
        for (LivingEntity entity : nearbyEntities) {
            // The direction is normalised, so every entity gets the same horizontal push of 1.5
            // and upward push of 1.0 regardless of distance.
            Vec3 pushDir = entity.m_20182_().m_82546_(deathPos).m_82541_();
            entity.m_5997_(pushDir.f_82479_ * 1.5, 1.0, pushDir.f_82481_ * 1.5);
            // Sets the flag so the velocity change is sent to clients.
            entity.f_19864_ = true;
            entity.m_6469_(this.m_269291_().m_269036_(this, this), 30.0f);
        }
        // 掉落直接丢出经验
        net.minecraft.world.entity.ExperienceOrb.m_147082_(serverLevel, deathPos, 10000);
    }

    @Override
    public net.minecraft.world.entity.SpawnGroupData m_6518_(net.minecraft.world.level.ServerLevelAccessor level,
                                                             @NotNull DifficultyInstance difficulty,
                                                             net.minecraft.world.entity.MobSpawnType spawnType,
                                                             @Nullable net.minecraft.world.entity.SpawnGroupData spawnGroupData,
                                                             @Nullable net.minecraft.nbt.CompoundTag tag) {
        // Max health is scaled before the phase is set, so the phase is worked out from the new
        // health values.
        applyDifficultyScaledMaxHealth(true);
        updateCombatPhase(true);
        return super.m_6518_(level, difficulty, spawnType, spawnGroupData, tag);
    }

    private void onPhaseChanged(int phase) {
        if (!isClone()) {
            // Each phase clears the state owned by the other phases; phase 2 also removes its
            // clones and stops the double beam when it ends.
            if (phase != 1) {
                clearPhaseOneExclusiveState();
            }
            if (phase != 2) {
                if (!clones.isEmpty()) {
                    clearAllClones();
                }
                stopDoubleBeam();
            }
            if (phase != 3) {
                clearPhaseThreeExclusiveState();
            }
        }
        float phaseAttackDamage = getPhaseAttackDamage(phase);
        float phaseArmor = getPhaseArmor(phase);
        float phaseArmorToughness = getPhaseArmorToughness(phase);
        // Any phase other than 2 or 3 uses the low speed, including phase 1.
        double speedValue = switch (phase) {
            case 2 -> 0.51D; // 中速
            case 3 -> 0.56D; // 高速
            default -> 0.46D; // 低速
        };
        setPhaseAttributes(phaseAttackDamage, phaseArmor, phaseArmorToughness, speedValue);
    }

    public int getClientShakeTicks() {
        return this.clientShakeTicks;
    }

    public void setClientShakeTicks(int ticks) {
        this.clientShakeTicks = ticks;
    }

}
