package chrono.entity;

import chrono.entity.util.MaltruantFactionHelper;
import chrono.sound.SoundsRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;

public class MaltruantEntity extends Monster implements GeoEntity {
    private boolean isDefense = false;
    private UUID subdoraUUID = null;
    private UUID subdoraPortalUUID = null;
    private boolean hasSummonedSubdora = false;
    private int subdoraSpawnDelayTick = 0;
    private boolean waitingSubdoraSpawn = false;
    private boolean subdoraDyingStatic = false;
    private int subdoraDyingStaticTick = 0;
    private int phase3SummonCooldownTick = 0;
    private int phase3SummonDurationTick = 0;
    private LivingEntity cachedTarget;
    private int timeBeastDurationTick = 0;
    private UUID timeBeastUUID = null;
    private boolean hasSummonedTimeBeast = false;
    private UUID timePortalUUID = null;
    private int timeBeastDyingStaticTick = 0;
    private boolean isTimeBeastDyingStatic = false;
    private UUID dyingTimeBeastPortalUUID = null;
    private UUID exoSkullUUID = null;
    private UUID exoSkullPortalUUID = null;
    private boolean hasSummonedExoSkull = false;
    private int exoSkullSpawnDelayTick = 0;
    private boolean waitingExoSkullSpawn = false;
    private boolean exoSkullDyingStatic = false;
    private int exoSkullDyingStaticTick = 0;
    private int shotBeamCd = 0;
    private boolean shotBeamAttackDone = false;
    private boolean shotBeamSoundPlaying = false;
    private boolean doubleBeamSoundPlaying = false;
    private int shotBeamFireDelay = 0;
    private int doubleBeamFireDelay = 0;
    private float threeSecondsHurtAmount = 0.0F;
    private int ultimateCd = 0;
    private int ultimateTagDelayTick = 0;
    private int ultimateTagTick = 0;
    private int passiveTimeEffectCd = 0;
    private int timeEffectDurationTick = 0;
    private int passiveRandomTpCd = 0;
    private int passivePhase3BeamCd = 0;
    protected int skillLockAfterTeleportTimer = 0;
    private int globalTeleportCd = 0;
    private int palladiumSkillPreTpLockTick = 0;
    private final List<MaltruantEntity> clones = new ArrayList<>();
    private final List<UUID> cloneUUIDs = new ArrayList<>();

    private List<ServerPlayer> getNearbyPlayersInRange(double range) {
        List<ServerPlayer> result = new ArrayList<>();
        for (ServerPlayer p : this.getNearbyPlayersOptimized()) {
            // Compares squared distances so no square root is needed; for example a range of 16
            // checks against 256.
            if (this.m_20280_(p) <= range * range) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * Clears both timers and the time tags on every call; no passive time effect is applied here.
     */
    private void tickPassiveTimeEffect() {
        timeEffectDurationTick = 0;
        passiveTimeEffectCd = 0;

        if (this.m_19880_().contains("slow_time_now")) {
            this.m_20137_("slow_time_now");
        }

        if (this.m_19880_().contains("time_effect")) {
            this.m_20137_("time_effect");
        }
    }

    private void tickPassiveRandomTeleport() {
        // Runs on the server for the original only, and only when the target is more than 4 blocks
        // from the hitbox and no skill is running.
        if (this.m_9236_().f_46443_ || this.isClone()) return;
        if (this.cachedTarget == null || !this.cachedTarget.m_6084_() || this.cachedTarget.m_213877_()) return;
        if (this.isCastingAnySkill()) return;
        if (this.isAttacking() || this.isHandShotting() || this.isShotBeaming() || this.isUltimateHandShotting()) return;
        if (this.passiveRandomTpCd > 0) return;
        if (this.getTargetHitboxDistance(this.cachedTarget) <= 4.0D) return;

        // The 200-tick cooldown is set before the attempt, so a failed teleport still waits out
        // the full cooldown.
        this.passiveRandomTpCd = 200;

        // The landing spot is 8 to 12 blocks from the target in a random horizontal direction; the
        // direction is normalized before it is scaled.
        double randomDist = 8.0D + this.f_19796_.m_188500_() * 4.0D;
        Vec3 randomDir = new Vec3(this.f_19796_.m_188500_() - 0.5D, 0.0D, this.f_19796_.m_188500_() - 0.5D).m_82541_();
        Vec3 teleportPos = this.cachedTarget.m_20182_().m_82520_(randomDir.f_82479_ * randomDist, 0.0D, randomDir.f_82481_ * randomDist);

        if (this.tryTeleport(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_)) {
            this.flashRedGlow();
        }
    }

    private void tickPhase3PassiveBeam() {
        if (this.m_9236_().f_46443_ || this.isClone()) return;
        if (this.getResolvedCombatPhase() != 3) return;
        if (this.cachedTarget == null || !this.cachedTarget.m_6084_() || this.cachedTarget.m_213877_()) return;

        // The cooldown only counts down while phase 3 is active and a target is alive, so it
        // pauses in other phases.
        if (this.passivePhase3BeamCd > 0) {
            this.passivePhase3BeamCd--;
            return;
        }

        if (this.m_20270_(this.cachedTarget) <= 4.0D) return;
        if (this.isCastingAnySkill()) return;

        // The temporary tag marks that the beam comes from this passive and is removed at the end
        // of the same tick.
        this.passivePhase3BeamCd = 100;
        this.m_20049_("phase3_passive_beam");

        Vec3 targetFront2 = this.getTargetRelativePos(this.cachedTarget, 2.0D, false);
        if (this.tryTeleport(targetFront2.f_82479_, targetFront2.f_82480_, targetFront2.f_82481_)) {
            this.flashRedGlow();
        }

        this.lockLookAtTargetHard();
        this.startShotBeam(false);
        this.m_5496_(SoundsRegistry.MALTRUANT_TP.get(), 1.5F, 1.0F + this.f_19796_.m_188501_() * 0.1F);
        this.m_20137_("phase3_passive_beam");
    }

    public boolean isCastingAnySkill() {
        return this.isAttacking()
                || this.isHandShotting()
                || this.isShotBeaming()
                || this.isUltimateHandShotting()
                || this.isDoubleBeaming()
                || this.isGrabbing();
    }

    private void stopShotBeam() {
        this.setIsShotBeaming(false);
        this.setShotBeamAnimTick(0);
        this.m_20137_("shot_beam");
        this.shotBeamAttackDone = false;
        this.shotBeamFireDelay = 0;
        this.stopServerBeamSound(SoundsRegistry.BEAM.get(), true);
    }

    private void startShotBeam(boolean teleportToFront) {
        // The shot beam is unavailable before phase 2; callers receive no signal that it did not
        // start.
        if (this.getResolvedCombatPhase() < 2) return;

        if (this.isDefense()) {
            this.exitDefense();
        }

        this.palladiumSkillPreTpLockTick = 20;

        this.shotBeamCd = 200;
        this.setIsShotBeaming(true);
        this.flashRedGlow();
        this.setShotBeamAnimTick(60);
        this.shotBeamAttackDone = false;
        this.shotBeamFireDelay = 15;
        this.shotBeamSoundPlaying = false;
        this.setMeleeAnimTick(0);

        // The front teleport goes through tryTeleport after the 20-tick lock above has been set,
        // so that lock refuses the jump; the glow still flashes.
        if (teleportToFront && this.cachedTarget != null && this.cachedTarget.m_6084_() && !this.cachedTarget.m_213877_()) {
            Vec3 targetFront = this.getTargetRelativePos(this.cachedTarget, 8.0D, false);
            this.tryTeleport(targetFront.f_82479_, targetFront.f_82480_, targetFront.f_82481_);
            this.flashRedGlow();
        }
    }

    private void stopDoubleBeam() {
        this.setIsDoubleBeaming(false);
        this.m_20137_("double_beam");
        this.setDoubleBeamAnimTick(0);
        this.doubleBeamFireDelay = 0;
        this.stopServerBeamSound(SoundsRegistry.BEAM.get(), false);
    }


    private void startServerBeamSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch, boolean shotBeamSound) {
        if (this.m_9236_().f_46443_) return;

        // Per-kind flags keep a beam sound from restarting each tick, and let stopServerBeamSound
        // send a stop packet only once.
        boolean alreadyPlaying = shotBeamSound ? this.shotBeamSoundPlaying : this.doubleBeamSoundPlaying;
        if (alreadyPlaying) return;

        this.playSkillSound(sound, volume, pitch);

        if (shotBeamSound) {
            this.shotBeamSoundPlaying = true;
        } else {
            this.doubleBeamSoundPlaying = true;
        }
    }

    private void stopServerBeamSound(net.minecraft.sounds.SoundEvent sound, boolean shotBeamSound) {
        if (shotBeamSound) {
            if (!this.shotBeamSoundPlaying) return;
            this.shotBeamSoundPlaying = false;
        } else {
            if (!this.doubleBeamSoundPlaying) return;
            this.doubleBeamSoundPlaying = false;
        }

        // The flag is cleared before the level check, so on the client it is reset without sending
        // any packet.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;

        ResourceLocation soundId = ForgeRegistries.SOUND_EVENTS.getKey(sound);
        if (soundId == null) return;

        // The stop packet is keyed by sound id and category, so it also stops any other HOSTILE
        // sound with the same id for players within 64 blocks.
        ClientboundStopSoundPacket packet = new ClientboundStopSoundPacket(
                soundId,
                SoundSource.HOSTILE
        );

        for (ServerPlayer player : serverLevel.m_6907_()) {
            if (player.m_20280_(this) <= 64.0D * 64.0D) {
                player.f_8906_.m_9829_(packet);
            }
        }
    }

    private void playSkillSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        if (this.m_9236_().f_46443_) return;

        Vec3 soundPos = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.65D, 0.0D);

        this.m_9236_().m_6263_(
                null,
                soundPos.f_82479_,
                soundPos.f_82480_,
                soundPos.f_82481_,
                sound,
                SoundSource.HOSTILE,
                volume,
                pitch
        );
    }

    /**
     * Despawns the phase-one summons and portals by UUID; the UUIDs are cleared even when the
     * entity is no longer loaded, so no stale reference is kept.
     */
    private void clearPhaseOneExclusiveState() {
        if (this.m_9236_().f_46443_ || this.isClone()) return;
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;

        if (this.timeBeastUUID != null) {
            Entity summonedBeast = serverLevel.m_8791_(this.timeBeastUUID);

            if (summonedBeast != null) {
                summonedBeast.m_146870_();
            }

            this.timeBeastUUID = null;
        }

        if (this.timePortalUUID != null) {
            Entity timePortal = serverLevel.m_8791_(this.timePortalUUID);

            if (timePortal != null) {
                timePortal.m_146870_();
            }

            this.timePortalUUID = null;
        }

        if (this.dyingTimeBeastPortalUUID != null) {
            Entity dyingPortal = serverLevel.m_8791_(this.dyingTimeBeastPortalUUID);

            if (dyingPortal != null) {
                dyingPortal.m_146870_();
            }

            this.dyingTimeBeastPortalUUID = null;
        }

        this.timeBeastDurationTick = 0;
        this.hasSummonedTimeBeast = false;
        this.isTimeBeastDyingStatic = false;
        this.timeBeastDyingStaticTick = 0;

        this.resetTimeBeastDelayState();
    }

    /**
     * Stops the shot beam first, then removes phase-three summons and portals and resets spawn
     * timers, so no later delayed spawn can recreate them.
     */
    private void clearPhaseThreeExclusiveState() {
        if (this.m_9236_().f_46443_ || this.isClone()) return;
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;

        this.stopShotBeam();
        this.m_20137_("phase3_passive_beam");

        this.phase3SummonDurationTick = 0;
        this.exoSkullDyingStatic = false;
        this.exoSkullDyingStaticTick = 0;

        this.subdoraDyingStatic = false;
        this.subdoraDyingStaticTick = 0;

        if (this.exoSkullUUID != null) {
            Entity exoSkull = serverLevel.m_8791_(this.exoSkullUUID);

            if (exoSkull != null) {
                exoSkull.m_146870_();
            }

            this.exoSkullUUID = null;
        }

        if (this.subdoraUUID != null) {
            Entity subdora = serverLevel.m_8791_(this.subdoraUUID);

            if (subdora != null) {
                subdora.m_146870_();
            }

            this.subdoraUUID = null;
        }

        if (this.exoSkullPortalUUID != null) {
            Entity exoPortal = serverLevel.m_8791_(this.exoSkullPortalUUID);

            if (exoPortal != null) {
                exoPortal.m_146870_();
            }

            this.exoSkullPortalUUID = null;
        }

        if (this.subdoraPortalUUID != null) {
            Entity subdoraPortal = serverLevel.m_8791_(this.subdoraPortalUUID);

            if (subdoraPortal != null) {
                subdoraPortal.m_146870_();
            }

            this.subdoraPortalUUID = null;
        }

        this.waitingExoSkullSpawn = false;
        this.exoSkullSpawnDelayTick = 0;

        this.waitingSubdoraSpawn = false;
        this.subdoraSpawnDelayTick = 0;

        this.hasSummonedExoSkull = false;
        this.hasSummonedSubdora = false;
    }

    /**
     * Clones are placed 6 blocks to either side, perpendicular to the facing yaw; the boss yaw
     * turns into the sin/cos offsets used below.
     */
    private void summonClones() {
        if (this.m_9236_().f_46443_ || this.cachedTarget == null) return;

        float yawRad = (float) Math.toRadians(m_146908_());

        Vec3 leftPos = this.m_20182_().m_82520_(
                Math.sin(yawRad) * 6.0D,
                0,
                -Math.cos(yawRad) * 6.0D
        );

        Vec3 rightPos = this.m_20182_().m_82520_(
                -Math.sin(yawRad) * 6.0D,
                0,
                Math.cos(yawRad) * 6.0D
        );

        MaltruantEntity leftClone = new MaltruantEntity(EntityRegistry.MALTRUANT.get(), m_9236_());
        initClone(leftClone, leftPos);

        MaltruantEntity rightClone = new MaltruantEntity(EntityRegistry.MALTRUANT.get(), m_9236_());
        initClone(rightClone, rightPos);

        leftClone.lockLookAtTargetHard();
        rightClone.lockLookAtTargetHard();
    }

    private void initClone(MaltruantEntity clone, Vec3 spawnPos) {
        clone.tryTeleport(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        clone.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_,
                this.m_146908_(), this.m_146909_());
        // Clone health is 70% of the boss's current health, not its maximum; for example 200
        // current health gives a 140-health clone.
        clone.m_21153_(m_21223_() * 0.7f);
        clone.setCurrentPhase(this.getCurrentPhase());
        clone.m_6710_(this.cachedTarget);
        clone.m_20049_("maltruant_clone");
        clone.m_20049_("maltruant_friend");
        clone.m_20049_("Maltruant");
        clone.setOwnerUUID(this.m_20148_());
        clone.setCloneSelfLifeTick(200);
        clone.setClone(true);

        // Summon flags are set as already done, and a 500-tick summon cooldown is applied, so
        // clones never open their own summon portals.
        clone.hasSummonedExoSkull = true;
        clone.waitingExoSkullSpawn = false;
        clone.exoSkullSpawnDelayTick = 0;

        clone.hasSummonedSubdora = true;
        clone.waitingSubdoraSpawn = false;
        clone.subdoraSpawnDelayTick = 0;

        clone.phase3SummonCooldownTick = 20 * 25;
        clone.phase3SummonDurationTick = 0;

        int clonePhase = clone.getCurrentPhase();
        // Clone damage is 80% of the phase value for the clone's phase, and clone speed is 110% of
        // the boss's current speed.
        float cloneAttack = this.getPhaseAttackDamage(clonePhase) * 0.8f;
        clone.setPhaseAttributes(
                cloneAttack,
                this.getPhaseArmor(clonePhase),
                this.getPhaseArmorToughness(clonePhase),
                this.getCurrentMoveSpeed() * 1.1D
        );
        // The clone joins the world only after all fields are set, so it has its full state on its
        // first tick.
        this.m_9236_().m_7967_(clone);
        this.clones.add(clone);
        this.cloneUUIDs.add(clone.m_20148_());
    }

    /**
     * Unlike isCastingAnySkill, this also counts animations whose tick is still above zero, so
     * teleports wait until wind-down animations finish.
     */
    private boolean isCastingSkill() {
        return this.isAttacking()
                || this.isHandShotting()
                || this.isShotBeaming()
                || this.isUltimateHandShotting()
                || this.isDoubleBeaming()
                || this.isGrabbing()
                || this.getMeleeAnimTick() > 0
                || this.getHandShotAnimTick() > 0
                || this.getShotBeamAnimTick() > 0
                || this.getUltimateHandShotAnimTick() > 0;
    }

    /**
     * Teleports are refused while any skill or its animation is still running, during the global
     * cooldown, and during the lock set when a shot beam starts.
     */
    private boolean tryTeleport(double x, double y, double z) {
        if (this.isCastingSkill()) {
            return false;
        }

        if (this.globalTeleportCd > 0) {
            return false;
        }

        // Set to 20 by startShotBeam, so a beam that asks to teleport to the front right after
        // starting is blocked here while the lock is active.
        if (this.palladiumSkillPreTpLockTick > 0) {
            return false;
        }

        return this.safeTeleportToSurface(x, y, z);
    }

    private boolean safeTeleportToSurface(double x, double y, double z) {
        if (this.isCastingAnySkill()) {
            return false;
        }

        if (this.m_9236_().f_46443_ || !(this.m_9236_() instanceof ServerLevel serverLevel)) return false;
        if (this.isHandShotting() || this.isShotBeaming()) return false;

        Vec3 oldPos = this.m_20182_();

        // Casting to int truncates toward zero, so negative coordinates move up to one block
        // toward the origin; for example -3.7 becomes -3.
        BlockPos surfacePos = new BlockPos((int) x, (int) y, (int) z);
        // Walks down until a collidable block is found or the world bottom is reached, then walks
        // up until the first non-collidable block, so the entity lands on top of the column under
        // the target point.
        while (surfacePos.m_123342_() > this.m_9236_().m_141937_() &&
                !serverLevel.m_8055_(surfacePos).m_60838_(serverLevel, surfacePos)) {
            surfacePos = surfacePos.m_7495_();
        }
        while (surfacePos.m_123342_() < this.m_9236_().m_151558_() &&
                serverLevel.m_8055_(surfacePos).m_60838_(serverLevel, surfacePos)) {
            surfacePos = surfacePos.m_7494_();
        }

        Vec3 targetPos = new Vec3(surfacePos.m_123341_() + 0.5D, surfacePos.m_123342_(), surfacePos.m_123343_() + 0.5D);

        // Skips the teleport when the resolved surface is within one block of the current
        // position; the squared distance is compared against 1.0.
        if (oldPos.m_82557_(targetPos) < 1.0D) return false;

        playTeleportEffect(oldPos);

        this.m_6021_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
        // The explicit teleport packet keeps clients from smoothing the jump as ordinary movement.
        serverLevel.m_7726_().m_8445_(this, new ClientboundTeleportEntityPacket(this));
        resetMoveCheck();

        // After a successful jump, the ultimate cannot fire for 20 ticks and no other teleport is
        // allowed for 40 ticks.
        this.skillLockAfterTeleportTimer = 20;
        this.globalTeleportCd = 40;

        if (this.cachedTarget != null && this.cachedTarget.m_6084_() && !this.cachedTarget.m_213877_()) {
            this.lockLookAtTargetHard();
        }
        return true;
    }

    private void tickUltimateHandShotTrigger() {
        // 战吼范围：4 格固定
        if (m_9236_().f_46443_) return;

        // 无目标不触发
        if (cachedTarget == null || !cachedTarget.m_6084_() || cachedTarget.m_213877_()) return;

        // 受伤不足不触发
        if (threeSecondsHurtAmount <= 30) return;

        // 大招 CD 检查
        if (ultimateCd > 0) return;

        // 光束技能中完全禁止任何后续操作
        if (isShotBeaming()) return;

        // 传送后锁定期内不可释放大招
        if (skillLockAfterTeleportTimer > 0) return;

        // 触发条件已满足，消耗本次受伤量
        threeSecondsHurtAmount = 0;
        // A 40-tick cooldown means a second trigger needs another 30+ points of damage counted
        // after the reset and at least two seconds.
        ultimateCd = 40;

        // 4 格战吼范围，击飞范围内可攻击的实体
        final double HAND_SHOT_RANGE = 4.0D;
        // The box grows the hitbox by 4 blocks sideways and 2 blocks vertically, so targets
        // standing slightly above or below are still pushed away.
        AABB repelBox = m_20191_().m_82377_(HAND_SHOT_RANGE, 2.0D, HAND_SHOT_RANGE);
        List<LivingEntity> entities = m_9236_().m_6443_(LivingEntity.class, repelBox,
                entity -> MaltruantFactionHelper.canTarget(this, entity));
        for (LivingEntity entity : entities) {
            // The direction is normalized from feet positions, so an entity standing exactly on
            // the boss position gets a zero-length vector and may not be pushed sideways.
            Vec3 repelDir = entity.m_20182_().m_82546_(m_20182_()).m_82541_();
            entity.m_5997_(repelDir.f_82479_ * 1.5D, 0.2D, repelDir.f_82481_ * 1.5D);
            // Marking the entity's motion as changed makes the knockback reach the client right
            // away, including for players.
            entity.f_19864_ = true;
            entity.m_20256_(entity.m_20184_().m_82520_(0, 0.2D, 0));
        }

        // 战吼在防御中必须退出！
        if (isDefense()) {
            exitDefense();
        }

        // 大招立刻开始
        setIsUltimateHandShotting(true);
        setUltimateHandShotAnimTick(70);

        // 10 tick后开始标签，持续40 tick
        ultimateTagDelayTick = 10;
        ultimateTagTick = 0;
    }

    private void tickUltimateHandShotSkill() {
        // On the client the entity is only held still while the skill runs; all timers and tags
        // are driven from the server side.
        if (m_9236_().f_46443_) {
            if (isUltimateHandShotting()) {
                m_20256_(Vec3.f_82478_);
            }
            return;
        }

        // Clears a leftover tag when the skill is not running, so the tag can never outlive the
        // skill.
        if (!isUltimateHandShotting()) {
            if (m_19880_().contains("ultimate_hand_shot")) {
                m_20137_("ultimate_hand_shot");
            }
            return;
        }

        setUltimateHandShotAnimTick(getUltimateHandShotAnimTick() - 1);
        int currentUltimateTick = getUltimateHandShotAnimTick();

        // 延迟结束后生效标签，持续40 tick关闭
        if (ultimateTagDelayTick > 0) {
            ultimateTagDelayTick--;

            if (ultimateTagDelayTick <= 0) {
                if (!m_19880_().contains("ultimate_hand_shot")) {
                    m_20049_("ultimate_hand_shot");
                    ultimateTagTick = 40;
                }
            }
        }

        // 标签计时
        if (ultimateTagTick > 0) {
            ultimateTagTick--;
            if (ultimateTagTick <= 0) {
                if (m_19880_().contains("ultimate_hand_shot")) {
                    m_20137_("ultimate_hand_shot");
                }
            }
        }

        // Both end conditions reset the same state, so the skill never lasts longer than the
        // 70-tick animation set when it was triggered.
        boolean isTagOver = ultimateTagTick <= 0 && m_19880_().contains("ultimate_hand_shot");
        boolean isAnimOver = currentUltimateTick <= 0;

        if (isTagOver || isAnimOver) {
            // 状态归零
            setIsUltimateHandShotting(false);
            setUltimateHandShotAnimTick(0);
            // Ending early once the tag window has run out needs the tag still on the entity,
            // which holds only where 40 ticks pass before the tag is removed by the countdown
            // above; that countdown removes it first, so in practice the animation tick reaching
            // zero is what ends the skill.
            m_20137_("ultimate_hand_shot");

            if (cachedTarget != null) {
                m_21573_().m_5624_(cachedTarget, getCurrentMoveSpeed());
            }
        }
    }

    private void tickShotSmallBeamSkill() {}
}
