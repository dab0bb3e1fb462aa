package chrono.entity;
import chrono.event.MaltruantClientHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * Maltruant Boss
 * <p>
 * 第二阶段召唤分身，第三阶段通过时间传送门召唤艾克兹骷髅和Subdora。
 */
public class MaltruantEntity extends Monster implements GeoEntity {

    private String lastDamageType = "";
    private int consecutiveSameDamageCount = 0;
    private int damageTypeResistTimer = 0;
    private int defenseHitWindowTick = 0;
    private int defenseHitCount = 0;
    private int defenseTick = 0;
    private boolean isDefense = false;

    private UUID subdoraUUID = null;
    private UUID subdoraPortalUUID = null;
    private Vec3 cachedSubdoraSummonPos = null;
    private boolean hasSummonedSubdora = false;
    private int subdoraSpawnDelayTick = 0;
    private boolean waitingSubdoraSpawn = false;
    private boolean subdoraDyingStatic = false;
    private int subdoraDyingStaticTick = 0;

    private int phase3SummonCooldownTick = 0;

    private int phase3SummonDurationTick = 0;

    private LivingEntity cachedTarget;
    private int meleeCd;
    private int projectileDodgeCd = 0;
    /**
     * Position at the end of the previous server tick, overwritten each tick after the skill ticks
     * have run.
     */
    private Vec3 prevTickPos = Vec3.f_82478_;
    private static final EntityDataAccessor<Boolean> DATA_IS_MOVING = SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);

    private int noTargetTick = 0;
    private boolean isHealing = false;
    private int healIntervalTick = 0;

    private int shotSmallBeamCd = 0;
    private int closeRangeTeleportCd = 0;
    private int closeRangeShockCd = 0;
    public boolean pendingGlowEnable = false;
    private boolean pendingRemoveTeam = false;
    private int timeBeastDurationTick = 0;

    private UUID exoSkullUUID = null;

    private UUID exoSkullPortalUUID = null;

    private Vec3 cachedExoSkullSummonPos = null;

    private boolean hasSummonedExoSkull = false;
    private int exoSkullSpawnDelayTick = 0;
    private boolean waitingExoSkullSpawn = false;
    private boolean exoSkullDyingStatic = false;
    private int exoSkullDyingStaticTick = 0;
    private int handShotCd = 0;
    private int shotBeamCd = 0;

    private float perSecondHurtAmount = 0.0F;
    private int perSecondHurtTick = 0;

    private int ultimateCd = 0;

    private int targetLostTick = 0;

    private boolean phasing = false;
    private int phasingTicks = 0;

    private int tpGlowTick = 0;
    private int passiveBackstabCd = 0;
    private int passiveEscapeCd = 0;
    private int passiveTimeEffectCd = 0;

    private int passiveDodgeTeleportCd = 0;
    private int passiveRandomTpCd = 0;
    protected int skillLockAfterTeleportTimer = 0;
    private int globalTeleportCd = 0;
    private int palladiumSkillPreTpLockTick = 0;
    private int cloneSummonCd = 0;
    private int cloneDurationTick = 0;
    private final List<MaltruantEntity> clones = new ArrayList<>();

    public ServerBossEvent bossBar;


    /**
     * Order matters in this tick. Cooldowns and phase updates run first, then target caching, then
     * the defense, summon and healing logic, then the skill ticks. Skills therefore see cooldowns
     * that were already decremented this tick.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.phasingTicks > 0) {
            this.phasingTicks--;
            if (this.phasingTicks == 0) {
                this.phasing = false;
            }
        }
        if (this.m_9236_().f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MaltruantClientHelper.tickClient(this));
        }
        // While the death sequence is active, every other behaviour is skipped. The boss is held
        // in defense for at least 72 ticks, made intangible for 10 ticks, frozen in place and
        // cleared of invulnerability and hurt time, and this is renewed every tick until the
        // sequence ends.
        if (this.isMaltruantDeathActive()) {
            this.f_20919_ = 0;
            this.f_20916_ = 0;
            this.setDefense(true);
            this.defenseTick = Math.max(this.defenseTick, 72);
            this.enterPhasing(10);
            this.m_20256_(Vec3.f_82478_);
            this.f_19812_ = true;
            this.m_21573_().m_26573_();

            if (!this.m_9236_().f_46443_) {
                this.ensureBossBar();
                // Clones never drive the boss bar. On the owner, the bar is forced visible and set
                // to empty during the death sequence.
                if (!this.isClone() && this.bossBar != null) {
                    this.bossBar.m_8321_(true);
                    this.bossBar.m_142711_(0.0F);
                }

                this.f_19804_.m_135381_(DATA_IS_MOVING, false);
                if (this.m_9236_() instanceof ServerLevel serverLevel) {
                    this.tickMaltruantDeathSequence(serverLevel);
                }
            }
            return;
        }
        if (!this.m_9236_().f_46443_) {
            this.ensureBossBar();
            this.updateBossBarState();
        }
        // The synced moving flag stays false while defending or casting, so a client never plays
        // the walk animation on top of a skill.
        if (!this.m_9236_().f_46443_)
            this.f_19804_.m_135381_(DATA_IS_MOVING, !isDefense() && !isCastingAnySkill() && isActuallyMoving());
        if (!this.m_9236_().f_46443_ && !this.isClone()) {
            this.updateBossBarState();
        }
        if (!this.m_9236_().f_46443_) {
            // Damage taken per second resets only after perSecondHurtTick reaches zero. Whatever
            // sets that tick controls how long the window lasts.
            if (perSecondHurtTick > 0)
                perSecondHurtTick--;
            else
                perSecondHurtAmount = 0;
            if (ultimateCd > 0)
                ultimateCd--;
            if (closeRangeTeleportCd > 0)
                closeRangeTeleportCd--;
            if (closeRangeShockCd > 0)
                closeRangeShockCd--;
            if (passiveBackstabCd > 0) passiveBackstabCd--;
            if (passiveEscapeCd > 0) passiveEscapeCd--;
            if (passiveTimeEffectCd > 0) passiveTimeEffectCd--;
            if (passiveDodgeTeleportCd > 0) passiveDodgeTeleportCd--;
            if (passiveRandomTpCd > 0) passiveRandomTpCd--;
            if (globalTeleportCd > 0) globalTeleportCd--;
            if (palladiumSkillPreTpLockTick > 0) palladiumSkillPreTpLockTick--;
            if (skillLockAfterTeleportTimer > 0) skillLockAfterTeleportTimer--;
            if (shotSmallBeamCd > 0)
                shotSmallBeamCd--;
            // The resistance to repeated damage types expires as a unit. Once the timer reaches
            // zero, both the streak count and the remembered type are cleared, so the next hit
            // starts a fresh streak.
            if (damageTypeResistTimer > 0)
                damageTypeResistTimer--;
            else {
                consecutiveSameDamageCount = 0;
                lastDamageType = "";
            }
            if (phase3SummonCooldownTick > 0)
                phase3SummonCooldownTick--;
            // The phase 3 summon duration counts down only while at least one summon is active or
            // pending.
            if (phase3SummonDurationTick > 0
                    && (hasSummonedExoSkull || hasSummonedSubdora)) {
                phase3SummonDurationTick--;
            }

            updateCombatPhase();
            tickCloneSelfDestruct();
            cleanupInvalidClones();
            tickPassiveTimeBeastSummon();
            tickTimeBeastDuration();
        }
        // The target is cached only while it is valid and no skill is being cast, so a skill keeps
        // the target it started with. After 20 ticks without a valid target the loss is handled,
        // unless a cast must continue. In that case the counter is held at 20 so the check runs
        // again each tick.
        LivingEntity realTarget = this.m_5448_();
        boolean targetValid = realTarget != null && realTarget.m_6084_() && realTarget.m_9236_() == this.m_9236_() && !realTarget.m_213877_();
        boolean isCastingSkill = this.isCastingAnySkill() || this.isAttacking()
                || isHandShotting() || isShotBeaming() || isDoubleBeaming() || isUltimateHandShotting();
        if (targetValid && !isCastingSkill) {
            this.cachedTarget = realTarget;
            this.targetLostTick = 0;
        } else {
            this.targetLostTick++;
            if (this.targetLostTick >= 20) {
                if (this.shouldKeepCastingAfterTargetLoss()) {
                    this.targetLostTick = 20;
                } else {
                    this.onTargetLost();
                    this.targetLostTick = 0;
                }
            }
        }
        // The defense hit counter only counts hits that fall inside a running window. Once the
        // window expires, the count goes back to zero.
        if (!this.m_9236_().f_46443_) {
            if (defenseHitWindowTick > 0) {
                defenseHitWindowTick--;
            } else {
                defenseHitCount = 0;
            }
            // During defense the boss is rooted: its velocity is cleared and pathing is stopped
            // every tick until defenseTick runs out.
            if (this.isDefense()) {
                this.defenseTick--;
                this.m_20256_(Vec3.f_82478_);
                if (this.m_21573_().m_26572_()) {
                    this.m_21573_().m_26573_();
                }
                if (this.defenseTick <= 0) {
                    this.exitDefense();
                }
            }
        }
        if (!this.m_9236_().f_46443_) {
            tickExoSkullSpawnDelay();
            tickSubdoraSpawnDelay();
            tickExoSkullLifecycle();
            tickSubdoraLifecycle();
        }
        if (!this.m_9236_().f_46443_ && !this.isClone()
                && this.m_9236_() instanceof ServerLevel serverLevel) {
            // The phase 3 summon fires only on the owner, and only when both summons are fully
            // absent: no summon flags are set and no living summon of this boss is within 64
            // blocks. It also needs a live cached target. After firing, the summon lasts 1000
            // ticks and a 500-tick cooldown begins. Each portal is still skipped on its own if its
            // summon already exists.
            if (this.getResolvedCombatPhase() == 3
                    && this.phase3SummonCooldownTick <= 0
                    && !this.hasSummonedExoSkull
                    && !this.hasSummonedSubdora
                    && !this.hasNearbyExoSkull(serverLevel)
                    && !this.hasNearbySubdora(serverLevel)
                    && this.cachedTarget != null && this.cachedTarget.m_6084_()) {
                this.summonExoSkullPortal();
                this.summonSubdoraPortal();
                this.phase3SummonDurationTick = 1000;
                this.phase3SummonCooldownTick = 500;
            }
        }
        // The ExoSkull is given the boss's target every tick. Target syncing for Subdora happens
        // inside tickSubdoraLifecycle.
        if (this.m_9236_() instanceof ServerLevel level && this.exoSkullUUID != null) {
            Entity e = level.m_8791_(this.exoSkullUUID);
            if (e instanceof Mob mob) {
                this.syncSummonedMobTarget(mob);
            }
        }
        // Out-of-combat regeneration. After 100 ticks without a live target, the boss heals 20% of
        // max health every 20 ticks, capped at max. For example, with 500 max health it heals 100
        // each second. Any live target resets both counters.
        if (!this.m_9236_().f_46443_ && !this.isClone()) {
            boolean inCombat = this.cachedTarget != null && this.cachedTarget.m_6084_();
            if (inCombat) {
                this.noTargetTick = 0;
                this.healIntervalTick = 0;
                this.isHealing = false;
            } else {
                noTargetTick++;

                if (noTargetTick >= 100) {
                    if (this.m_21223_() < this.m_21233_()) {
                        healIntervalTick++;
                        if (healIntervalTick >= 20) {
                            float healAmount = this.m_21233_() * 0.20f;
                            this.m_21153_(Math.min(this.m_21223_() + healAmount, this.m_21233_()));
                            healIntervalTick = 0;
                        }
                    }
                }
            }
        }
        this.tickLookControl();
        if (this.meleeCd > 0) this.meleeCd--;
        if (this.projectileDodgeCd > 0) this.projectileDodgeCd--;
        if (this.handShotCd > 0) this.handShotCd--;
        if (this.shotBeamCd > 0) this.shotBeamCd--;
        this.tickPassiveEscape();
        this.tickPassiveTimeEffect();

        this.tickPassiveRandomTeleport();
        this.tickPhase3PassiveBeam();
        this.tickDoubleBeamSkill();
        this.tickShotBeamSkill();
        this.tickShotSmallBeamSkill();
        this.tickHandShotSkill();
        this.tickCloseRangeTargetBehavior();
        this.tickMeleeSkill();
        if (!this.m_9236_().f_46443_) {
            if (this.cloneSummonCd > 0) this.cloneSummonCd--;
            // Clones are only summoned in phase 2, when no clones exist, no attack or beam skill
            // is running, and no time beast is active. The maltruant_clone tag keeps a clone from
            // summoning more clones. The cooldown is 500 ticks and clones last 200 ticks.
            boolean canSummonClone =
                    this.cloneSummonCd <= 0
                            && this.clones.isEmpty()
                            && this.cachedTarget != null
                            && this.cachedTarget.m_6084_()
                            && !this.isAttacking()
                            && !this.isHandShotting()
                            && !this.isShotBeaming()
                            && !this.isUltimateHandShotting()
                            && !this.m_19880_().contains("maltruant_clone")
                            && this.getResolvedCombatPhase() == 2
                            && this.timeBeastDurationTick <= 0;
            if (canSummonClone) {
                this.cloneSummonCd = 100 * 5;
                this.cloneDurationTick = 200;
                this.summonClones();
            }
            // Only the owner counts down clone lifetime. When it expires, every clone is removed
            // together.
            if (this.cloneDurationTick > 0 && !this.isClone()) {
                this.cloneDurationTick--;
                if (this.cloneDurationTick <= 0 && !this.clones.isEmpty()) {
                    this.clearAllClones();
                }
            }
            if (!this.m_9236_().f_46443_) {
                if (this.pendingGlowEnable) {
                    this.m_146915_(true);
                    this.pendingGlowEnable = false;
                }

                // The boss glows while casting and for tpGlowTick ticks after a teleport. Glowing
                // is turned on through the chrono_tp_red team, so the outline takes that team's
                // colour. ensureRedGlowTeam must run before the team lookup so that the lookup
                // finds the team.
                if (this.tpGlowTick > 0) {
                    this.tpGlowTick--;
                }

                boolean shouldGlow =
                        this.isCastingAnySkill()
                                || this.tpGlowTick > 0;

                if (shouldGlow) {
                    if (!this.m_146886_()) {
                        ensureRedGlowTeam((ServerLevel) this.m_9236_());

                        ServerScoreboard scoreboard =
                                ((ServerLevel) this.m_9236_()).m_6188_();

                        PlayerTeam team = scoreboard.m_83489_("chrono_tp_red");

                        scoreboard.m_6546_(this.m_6302_(), team);
                        this.m_146915_(true);
                    }
                } else {
                    // Turning the glow off does not leave the team. Team removal happens only when
                    // pendingRemoveTeam has been requested, and it is skipped if the team no
                    // longer exists.
                    if (this.m_146886_()) {
                        this.m_146915_(false);
                    }

                    if (this.pendingRemoveTeam) {
                        this.pendingRemoveTeam = false;

                        if (this.m_9236_() instanceof ServerLevel teamLevel) {

                            ServerScoreboard scoreboard =
                                    teamLevel.m_6188_();

                            PlayerTeam team =
                                    scoreboard.m_83489_("chrono_tp_red");

                            if (team != null) {
                                scoreboard.m_6519_(
                                        this.m_6302_(),
                                        team
                                );
                            }
                        }
                    }
                }
            }
            this.tryDodgeProjectiles();
            if (!this.isClone()) {
                this.updateBossBarHealth();
            }
            this.prevTickPos = this.m_20182_();
            tickTimeBeastSpawnDelay();
            tickGrabSkill();
        }
    }

    /**
     * Counts only living, non-removed ExoSkulls whose summoner UUID is this boss, within 64 blocks
     * of its bounding box. Summons that belong to other bosses or clones are ignored.
     */
    private boolean hasNearbyExoSkull(ServerLevel serverLevel) {
        AABB searchBox = this.m_20191_().m_82400_(64.0D);

        return !serverLevel.m_6443_(
                ExoSkullEntity.class,
                searchBox,
                exo -> exo.m_6084_()
                        && !exo.m_213877_()
                        && exo.getSummonerUUID() != null
                        && exo.getSummonerUUID().equals(this.m_20148_())
        ).isEmpty();
    }

    /**
     * Same search as hasNearbyExoSkull, but for this boss's Subdora.
     */
    private boolean hasNearbySubdora(ServerLevel serverLevel) {
        AABB searchBox = this.m_20191_().m_82400_(64.0D);

        return !serverLevel.m_6443_(
                SubdoraEntity.class,
                searchBox,
                sub -> sub.m_6084_()
                        && !sub.m_213877_()
                        && sub.getSummonerUUID() != null
                        && sub.getSummonerUUID().equals(this.m_20148_())
        ).isEmpty();
    }

    /**
     * Safe to call repeatedly: the UUID is cleared even if the portal entity is no longer loaded.
     */
    private void removeSubdoraPortal(ServerLevel level) {
        if (this.subdoraPortalUUID == null) {
            return;
        }

        Entity portal = level.m_8791_(this.subdoraPortalUUID);
        if (portal != null) {
            portal.m_146870_();
        }
        this.subdoraPortalUUID = null;
    }

    /**
     * Returns all Subdora summon state to idle. With discardPortal false, a portal that still
     * exists is kept and tracked, and only a UUID whose entity has already gone is cleared.
     */
    private void resetSubdoraSummonState(ServerLevel serverLevel, boolean discardPortal) {
        if (discardPortal) {
            this.removeSubdoraPortal(serverLevel);
        } else if (this.subdoraPortalUUID != null && serverLevel.m_8791_(this.subdoraPortalUUID) == null) {
            this.subdoraPortalUUID = null;
        }
        this.subdoraUUID = null;
        this.hasSummonedSubdora = false;
        this.waitingSubdoraSpawn = false;
        this.subdoraSpawnDelayTick = 0;
        this.subdoraDyingStatic = false;
        this.subdoraDyingStaticTick = 0;
        this.cachedSubdoraSummonPos = null;
    }

    private void resetExoSkullSummonState(ServerLevel serverLevel, boolean discardPortal) {
        if (discardPortal) {
            this.removeExoSkullPortal(serverLevel);
        } else if (this.exoSkullPortalUUID != null && serverLevel.m_8791_(this.exoSkullPortalUUID) == null) {
            this.exoSkullPortalUUID = null;
        }
        this.exoSkullUUID = null;
        this.hasSummonedExoSkull = false;
        this.waitingExoSkullSpawn = false;
        this.exoSkullSpawnDelayTick = 0;
        this.exoSkullDyingStatic = false;
        this.exoSkullDyingStaticTick = 0;
        this.cachedExoSkullSummonPos = null;
    }

    /**
     * Removes the live Subdora and leaves a portal at the spot where it stood. That portal stays
     * tracked by subdoraPortalUUID. If the Subdora cannot be found, all summon state is reset and
     * the portal is discarded instead.
     */
    private void forceRecallSubdora() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (this.subdoraUUID == null) {
            return;
        }
        Entity e = serverLevel.m_8791_(this.subdoraUUID);
        if (e instanceof SubdoraEntity subdora) {
            this.spawnSubdoraPortal(subdora.m_20182_());
            subdora.m_20256_(Vec3.f_82478_);
            subdora.f_19812_ = true;
            subdora.m_21573_().m_26573_();
            subdora.m_146870_();
            this.subdoraUUID = null;
            this.hasSummonedSubdora = false;
            return;
        }
        this.resetSubdoraSummonState(serverLevel, true);
    }

    /**
     * Any earlier Subdora portal is removed first, so at most one is tracked. The portal is placed
     * one block above the given position.
     */
    private void spawnSubdoraPortal(Vec3 pos) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        this.removeSubdoraPortal(serverLevel);
        Entity portal = new TimePortalEntity(
                EntityRegistry.TIME_PORTAL.get(),
                serverLevel
        );
        portal.m_6027_(
                pos.f_82479_,
                pos.f_82480_ + 1.0D,
                pos.f_82481_
        );
        serverLevel.m_7967_(portal);
        this.subdoraPortalUUID = portal.m_20148_();
    }

    /**
     * Freezes the Subdora and makes it immobile for 40 ticks before it is discarded. No portal is
     * spawned when the Subdora handles its own low-health escape.
     */
    private void enterSubdoraDying(SubdoraEntity subdora) {
        this.subdoraDyingStatic = true;
        this.subdoraDyingStaticTick = 40;
        subdora.m_21557_(true);
        subdora.m_20256_(Vec3.f_82478_);
        subdora.f_19812_ = true;
        if (!subdora.isSelfHandlingLowHpEscape()) {
            this.spawnSubdoraPortal(subdora.m_20182_());
        }
    }

    /**
     * Each tick while a Subdora exists, it is either held frozen during its dying countdown or
     * given the boss's target. It starts dying when the boss dies or when its health drops to 10%
     * or less, for example 20 of 200. If the UUID no longer resolves, the summon state and portal
     * are cleared.
     */
    private void tickSubdoraLifecycle() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (this.subdoraUUID == null) {
            return;
        }
        Entity e = serverLevel.m_8791_(this.subdoraUUID);
        if (e instanceof SubdoraEntity subdora) {
            if (this.subdoraDyingStatic) {
                this.subdoraDyingStaticTick--;
                subdora.m_20256_(Vec3.f_82478_);
                subdora.f_19812_ = true;
                subdora.m_21573_().m_26573_();
                if (this.subdoraDyingStaticTick <= 0) {
                    subdora.m_146870_();
                    this.resetSubdoraSummonState(serverLevel, true);
                }
                return;
            }
            LivingEntity t = this.m_5448_();
            if (t != null && t.m_6084_() && subdora.m_5448_() != t) {
                subdora.m_6710_(t);
            }
            boolean maltruantDead = this.m_21224_();
            boolean lowHp = subdora.m_21223_() <= subdora.m_21233_() * 0.10f;
            if ((maltruantDead || lowHp) && !this.subdoraDyingStatic) {
                this.enterSubdoraDying(subdora);
            }
            return;
        }
        this.resetSubdoraSummonState(serverLevel, true);
    }

    /**
     * Runs once the 30-tick portal delay ends. The portal position is preferred, and the cached
     * position is used when the portal is gone; if both are missing, the state resets and the
     * portal is kept. The spawn is cancelled and the portal discarded if a Subdora already exists,
     * the target is gone, or the entity type cannot be resolved.
     */
    private void tickSubdoraSpawnDelay() {
        if (this.isClone()) return;
        if (!this.waitingSubdoraSpawn) return;
        if (--this.subdoraSpawnDelayTick > 0) return;
        this.waitingSubdoraSpawn = false;
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        Entity portal = serverLevel.m_8791_(this.subdoraPortalUUID);
        Vec3 summonPos;
        if (!(portal instanceof TimePortalEntity)) {
            if (this.cachedSubdoraSummonPos == null) {
                this.resetSubdoraSummonState(serverLevel, false);
                return;
            }
            summonPos = this.cachedSubdoraSummonPos;
        } else {
            summonPos = this.resolvePhaseThreeSummonEntityPosition(portal.m_20182_());
        }
        if (this.hasNearbySubdora(serverLevel)) {
            this.resetSubdoraSummonState(serverLevel, true);
            return;
        }
        if (this.cachedTarget == null || !this.cachedTarget.m_6084_()) {
            this.resetSubdoraSummonState(serverLevel, true);
            return;
        }
        EntityType<?> subdoraType = EntityType
                .m_20632_("chrono:subdora")
                .orElse(null);
        if (subdoraType == null) {
            this.resetSubdoraSummonState(serverLevel, true);
            return;
        }
        Entity entity = subdoraType.m_20615_(serverLevel);
        if (!(entity instanceof SubdoraEntity subdora)) {
            this.resetSubdoraSummonState(serverLevel, true);
            return;
        }
        // The summoner UUID is what hasNearbySubdora matches on. The friend tags and persistence
        // are set before the entity is added to the level.
        subdora.setSummonerUUID(this.m_20148_());
        subdora.m_6710_(this.cachedTarget);
        subdora.m_6703_(this.cachedTarget);
        subdora.m_7678_(
                summonPos.f_82479_,
                summonPos.f_82480_,
                summonPos.f_82481_,
                this.m_146908_(),
                0.0F
        );
        subdora.m_20049_("subdora_friend");
        subdora.m_20049_("maltruant_friend");
        subdora.m_6593_(Component.m_237113_("Subdora"));
        subdora.m_20340_(false);
        subdora.m_21530_();
        serverLevel.m_7967_(subdora);
        this.subdoraUUID = subdora.m_20148_();
        this.cachedSubdoraSummonPos = null;
    }

    private void summonSubdoraPortal() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (this.hasNearbySubdora(serverLevel)) {
            this.resetSubdoraSummonState(serverLevel, true);
            return;
        }
        // The Subdora portal goes 5 blocks out, 90 degrees from the look direction, so it does not
        // overlap the ExoSkull portal placed straight ahead.
        Vec3 desiredPos = this.m_20182_()
                .m_82549_(
                        this.m_20154_()
                                .m_82541_()
                                .m_82524_((float) Math.toRadians(90.0D))
                                .m_82490_(5.0D)
                );
        Vec3 portalPos = this.resolveGroundAirPosition(desiredPos);
        this.removeSubdoraPortal(serverLevel);
        Entity portal = new TimePortalEntity(
                EntityRegistry.TIME_PORTAL.get(),
                serverLevel
        );
        portal.m_6027_(
                portalPos.f_82479_,
                portalPos.f_82480_,
                portalPos.f_82481_
        );
        serverLevel.m_7967_(portal);
        this.subdoraPortalUUID = portal.m_20148_();
        // The Subdora arrives 30 ticks after the portal opens. The spawn position is cached now so
        // the Subdora can still appear if the portal is removed before then.
        this.subdoraSpawnDelayTick = 30;
        this.waitingSubdoraSpawn = true;
        this.hasSummonedSubdora = true;

        this.cachedSubdoraSummonPos =
                this.resolvePhaseThreeSummonEntityPosition(portalPos);
    }

    /**
     * Mirrors summonSubdoraPortal, but the portal is placed 5 blocks straight ahead along the look
     * direction.
     */
    private void summonExoSkullPortal() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (this.hasNearbyExoSkull(serverLevel)) {
            this.resetExoSkullSummonState(serverLevel, true);
            return;
        }
        Vec3 desiredPos =
                this.m_20182_()
                        .m_82549_(this.m_20154_().m_82541_().m_82490_(5.0D));
        Vec3 portalPos = this.resolveGroundAirPosition(desiredPos);
        this.removeExoSkullPortal(serverLevel);
        Entity portal = new TimePortalEntity(
                EntityRegistry.TIME_PORTAL.get(),
                serverLevel
        );
        portal.m_6027_(
                portalPos.f_82479_,
                portalPos.f_82480_,
                portalPos.f_82481_
        );
        serverLevel.m_7967_(portal);
        this.exoSkullPortalUUID = portal.m_20148_();
        this.exoSkullSpawnDelayTick = 30;
        this.waitingExoSkullSpawn = true;
        this.hasSummonedExoSkull = true;

        this.cachedExoSkullSummonPos =
                this.resolvePhaseThreeSummonEntityPosition(portalPos);
    }

}
