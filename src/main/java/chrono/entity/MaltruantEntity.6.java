package chrono.entity;
import chrono.sound.SoundsRegistry;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;

public class MaltruantEntity extends Monster implements GeoEntity {

    private boolean isDefense = false;
    private LivingEntity cachedTarget;
    private int meleeCd;
    private boolean meleeDamageDone;

    /**
     * Blocks both dodge paths while above zero; each successful dodge sets it to 5.
     */
    private int projectileDodgeCd = 0;

    /**
     * Position at the end of the last melee swing; reset there so movement checks start fresh
     * after the attack.
     */
    private Vec3 prevTickPos = Vec3.f_82478_;

    private static final EntityDataAccessor<Boolean> DATA_IS_MOVING =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);

    // PHASE 2 GUARDRAIL: cooldown for Double Beam.
    private int doubleBeamCd = 0;

    private boolean shockWaveDamageDone = false;

    private int handShotCd = 0;

    /**
     * Ticks left before the "hand_shot" tag is added; the first 10 ticks of the skill are wind-up
     * with no beams.
     */
    private int handShotDelayTick = 0;
    /**
     * Ticks the "hand_shot" tag stays on once added (70), which bounds the window in which beams
     * can fire.
     */
    private int handShotTagTick = 0;

    private int shotBeamCd = 0;
    private int shotBeamFireDelay = 0;
    private int doubleBeamFireDelay = 0;

    // *** TELEPORT LOCK VARIABLE ***
    protected int skillLockAfterTeleportTimer = 0;

    // *** GLOBAL TELEPORT COOLDOWN ***
    private int globalTeleportCd = 0;

    /**
     * Set to 20 whenever hand shot or double beam starts.
     */
    private int palladiumSkillPreTpLockTick = 0;

    /**
     * Server-side only. Runs each tick: starts a hand shot when the target is within 6 blocks,
     * then drives the 80-tick animation and fires right-hand beams during the tagged window.
     */
    private void tickHandShotSkill() {
        // Losing the target mid-cast clears every piece of hand-shot state, so the skill can never
        // stay half-active with the tag still on.
        if (m_9236_().f_46443_ || cachedTarget == null || !cachedTarget.m_6084_() || cachedTarget.m_213877_()) {
            if (isHandShotting()) {
                setIsHandShotting(false);
                setHandShotAnimTick(0);
                m_20137_("hand_shot");
                handShotTagTick = 0;
                handShotDelayTick = 0;
            }
            return;
        }

        double distToTarget = m_20270_(cachedTarget);
        boolean isInRange = distToTarget <= 6;

        boolean canTriggerHandShot =
                isInRange
                        && handShotCd <= 0
                        && !isAttacking()
                        && !isHandShotting()
                        && skillLockAfterTeleportTimer <= 0;

        if (canTriggerHandShot) {
            if (isDefense()) {
                exitDefense();
            }

            // Starting the skill cancels defense first, so the two states never overlap.
            palladiumSkillPreTpLockTick = 20;

            setIsHandShotting(true);
            flashRedGlow();
            // Phase 1 waits 100 ticks between casts and later phases 65. The cooldown starts at
            // cast time, not when the skill ends.
            handShotCd = (getResolvedCombatPhase() == 1) ? 100 : 65;

            setHandShotAnimTick(80);
            handShotDelayTick = 10;
            handShotTagTick = 0;
        }

        if (isHandShotting()) {
            lockLookAtTargetHard();
            m_20256_(Vec3.f_82478_);

            // Triggers at 6 blocks but aborts under 4; a target that closes in cancels the shot
            // and the boss goes back to chasing.
            if (distToTarget < 4.0) {
                setIsHandShotting(false);
                setHandShotAnimTick(0);
                m_20137_("hand_shot");
                handShotTagTick = 0;
                handShotDelayTick = 0;
                if (cachedTarget != null) {
                    m_21573_().m_5624_(cachedTarget, getCurrentMoveSpeed());
                }
                return;
            }

            // Tick the animation down
            setHandShotAnimTick(getHandShotAnimTick() - 1);
            int currentHandShotTick = getHandShotAnimTick();

            if (handShotDelayTick > 0) {
                handShotDelayTick--;
                if (handShotDelayTick <= 0) {
                    m_20049_("hand_shot");
                    handShotTagTick = 70;
                }
            }

            if (handShotTagTick > 0) {
                handShotTagTick--;

                // Active beam fire frames — right hand fires every 7 ticks
                if (m_19880_().contains("hand_shot")) {
                    // The animation counts down from 80. With the 10-tick delay, the tag goes on
                    // at elapsed 10 and beams fire at elapsed 14, 21, 28 and so on, every 7 ticks.
                    int elapsed = 80 - currentHandShotTick;
                    if (elapsed >= 10) {
                        if (elapsed % 7 == 0) {
                            playSkillSound(SoundsRegistry.SHOT_BEAM.get(), 0.72f, 0.94f);
                            fireBeamFromHand(true, 3.0f, 2.0f);
                        }
                    }
                }
                // The tag runs out after 70 ticks, at elapsed 80, the same tick the animation
                // ends.
                if (handShotTagTick <= 0) {
                    if (m_19880_().contains("hand_shot")) {
                        m_20137_("hand_shot");
                    }
                }
            }

            if (currentHandShotTick <= 0) {
                setIsHandShotting(false);
                setHandShotAnimTick(0);
                if (cachedTarget != null) m_21573_().m_5624_(cachedTarget, getCurrentMoveSpeed());
            }
        }
    }

    public boolean canRenderBossBar() {
        return !getCloneTag() && m_6084_() && !m_20145_();
    }

    /**
     * Phase-2 body beam. Needs the target farther than 4 blocks, stands still, and fires every
     * other tick after a 15-tick wind-up.
     */
    private void tickShotBeamSkill() {
        if (isClone() || m_9236_().f_46443_
                || cachedTarget == null || !cachedTarget.m_6084_() || cachedTarget.m_213877_()) {
            if (isShotBeaming()) {
                m_20256_(Vec3.f_82478_);
                stopShotBeam();
            }
            return;
        }

        // In phase 1 an ongoing beam is stopped at once rather than allowed to finish.
        if (getResolvedCombatPhase() < 2) {
            if (isShotBeaming()) {
                stopShotBeam();
            }
            return;
        }

        boolean canTriggerShotBeam =
                shotBeamCd <= 0
                        && m_20270_(cachedTarget) > 4.0
                        && !isAttacking()
                        && !isHandShotting()
                        && !isShotBeaming()
                        && !isUltimateHandShotting()
                        && skillLockAfterTeleportTimer <= 0;

        if (canTriggerShotBeam) {
            startShotBeam(true);
        }

        if (isShotBeaming()) {
            m_20256_(Vec3.f_82478_);
            lockLookAtTargetHard();
            // Ultimate hand shot is forced off every tick, so it cannot overlap the body beam.
            setIsUltimateHandShotting(false);
            setShotBeamAnimTick(Math.max(0, getShotBeamAnimTick() - 1));
            int currentBeamTick = getShotBeamAnimTick();

            if (shotBeamFireDelay > 0) {
                shotBeamFireDelay--;
                if (shotBeamFireDelay <= 0) {
                    if (!m_19880_().contains("shot_beam")) m_20049_("shot_beam");
                }
            } else if (m_19880_().contains("shot_beam")) {
                // Assumes startShotBeam sets the animation to 60. Firing starts at elapsed 15 and
                // repeats on even ticks, so about 23 volleys run before the animation ends.
                int elapsed = 60 - currentBeamTick;
                // Body beam fires every other tick once the wind-up is over.
                if (elapsed >= 15) {
                    if (elapsed % 2 == 0) {
                        // Sound and beam are sent together on each volley.
                        startServerBeamSound(SoundsRegistry.BEAM.get(), 1.45f, 0.94f, true);
                        fireBeamFromBody(5f, 4.2f);
                    }
                }
            }

            boolean isAnimOver      = currentBeamTick <= 0;
            boolean isTargetTooClose = m_20270_(cachedTarget) < 4.0;

            if (isAnimOver || isTargetTooClose) {
                stopShotBeam();
                if (cachedTarget != null) m_21573_().m_5624_(cachedTarget, getCurrentMoveSpeed());
            }
        }
    }

    // phase 2 double beam: stands in place firing dual-hand beam volleys
    private void tickDoubleBeamSkill() {
        // Server-side only. Clones never cast this skill.
        if (m_9236_().f_46443_) {
            return;
        }
        if (isClone()) {
            return;
        }

        boolean hasValidTarget = cachedTarget != null
                && cachedTarget.m_6084_()
                && !cachedTarget.m_213877_();

        // Double Beam is phase-2 only.
        if (getResolvedCombatPhase() < 2 || isDefense()) {
            if (isDoubleBeaming()) {
                stopDoubleBeam();
            }
            return;
        }

        // MAX_VALUE with no target lets the distance checks below fail without a separate null
        // branch.
        double distToTarget = hasValidTarget ? m_20270_(cachedTarget) : Double.MAX_VALUE;

        // Stop if player is too close.
        if (isDoubleBeaming() && hasValidTarget && distToTarget <= 2.0) {
            stopDoubleBeam();
            return;
        }

        if (isDoubleBeaming()) {
            m_20256_(Vec3.f_82478_);
            if (hasValidTarget) {
                lockLookAtTargetHard();
            }

            setDoubleBeamAnimTick(Math.max(0, getDoubleBeamAnimTick() - 1));
            int currentDoubleBeamTick = getDoubleBeamAnimTick();

            if (doubleBeamFireDelay > 0) {
                doubleBeamFireDelay--;
            }

            // Volleys need the wind-up over (elapsed >= 15) and the 4-tick spacing reset. From a
            // 60-tick animation that gives volleys at elapsed 15, 19, ... 55, each firing both
            // hands.
            if (doubleBeamFireDelay <= 0 && currentDoubleBeamTick > 0) {
                // Sound + projectile both fire together each volley.
                int elapsed = 60 - currentDoubleBeamTick;
                if (elapsed >= 15) {
                    startServerBeamSound(SoundsRegistry.BEAM.get(), 1.7f, 0.94f, false);

                    fireBeamFromHand(true, 3.5f, 2.4f);
                    fireBeamFromHand(false, 3.5f, 2.4f);

                    doubleBeamFireDelay = 4;
                }
            }

            if (currentDoubleBeamTick <= 0) {
                stopDoubleBeam();
            }
            return;
        }

        // The cooldown keeps counting down even with no target, so the skill is ready as soon as a
        // target returns.
        if (!hasValidTarget) {
            if (doubleBeamCd > 0) {
                doubleBeamCd--;
            }
            return;
        }

        boolean isCdReady = doubleBeamCd <= 0;
        boolean isDistanceValid = distToTarget > 4.0;

        boolean canTrigger =
                isCdReady
                        && isDistanceValid
                        && !isAttacking()
                        && !isHandShotting()
                        && !isShotBeaming()
                        && !isUltimateHandShotting()
                        && !isGrabbing()
                        && !isDefense()
                        && skillLockAfterTeleportTimer <= 0;

        if (canTrigger) {
            palladiumSkillPreTpLockTick = 20;

            setIsDoubleBeaming(true);
            flashRedGlow();

            m_20049_("double_beam");
            setDoubleBeamAnimTick(60);
            // delays the first volley
            doubleBeamFireDelay = 15;
            // 160-tick cooldown, decremented in the same tick, so the next cast comes about 159
            // ticks after this one.
            doubleBeamCd = 160;
            lockLookAtTargetHard();

            // Clears the other skills' animation ticks so no stale animation plays over the double
            // beam.
            setMeleeAnimTick(0);
            setHandShotAnimTick(0);
            setShotBeamAnimTick(0);
        }

        if (doubleBeamCd > 0) {
            doubleBeamCd--;
        }
    }

    /**
     * Snaps rotation straight to the target's eyes with no easing. It writes yaw into the head,
     * body and previous-tick fields so clients do not interpolate a turn, zeroes motion and stops
     * pathing. Casters call it every tick to stay pinned.
     */
    private void lockLookAtTargetHard() {
        if (cachedTarget == null || !cachedTarget.m_6084_() || cachedTarget.m_213877_()) return;

        Vec3 targetEye = cachedTarget.m_20299_(1.0F);
        Vec3 selfEye = m_20299_(1.0F);
        Vec3 dir = targetEye.m_82546_(selfEye).m_82541_();

        double dx = dir.f_82479_;
        double dy = dir.f_82480_;
        double dz = dir.f_82481_;

        // Converts direction to the game's yaw convention: atan2 gives 0 along +X, and the game's
        // 0 yaw faces +Z, hence the -90.
        float yRot = (float) (Math.atan2(dz, dx) * (180.0F / Math.PI)) - 90.0F;
        float xRot = (float) -(Math.atan2(dy, Math.sqrt((dx * dx) + (dz * dz))) * (180.0F / Math.PI));

        m_146922_(yRot);
        m_146926_(xRot);
        f_20885_ = yRot;
        f_20883_ = yRot;
        f_20886_ = yRot;
        f_20884_ = yRot;
        f_19859_ = yRot;
        f_19860_ = xRot;

        m_19915_(yRot, xRot);
        m_21563_().m_24960_(cachedTarget, 360.0f, 360.0f);
        m_21563_().m_8128_();

        m_20256_(Vec3.f_82478_);
        f_19812_ = true;

        if (m_21573_().m_26572_()) m_21573_().m_26573_();
    }

    /**
     * Point `distance` blocks in front of the target, or behind it when isBehind. Y is not scaled,
     * so the point sits 0.2 plus 10% of the target's height above its feet.
     */
    private Vec3 getTargetRelativePos(LivingEntity target, double distance, boolean isBehind) {
        Vec3 targetLook = target.m_20154_().m_82541_();
        Vec3 dir = isBehind ? targetLook.m_82542_(-1, 0, -1) : targetLook;
        return target.m_20182_().m_82520_(dir.f_82479_ * distance, 0.2F, dir.f_82481_ * distance)
                .m_82520_(0, target.m_20206_() * 0.1, 0);
    }

    private void tickMeleeSkill() {
        if (m_9236_().f_46443_) return;

        boolean hasValidTarget = cachedTarget != null && cachedTarget.m_6084_() && !cachedTarget.m_213877_();

        // 1. Initiator Logic
        if (!isMeleeCasting() && hasValidTarget) {
            if (meleeCd <= 0 && canStartMeleeAttack(cachedTarget)
                    && !isHandShotting() && !isShotBeaming() && !isUltimateHandShotting()
                    && skillLockAfterTeleportTimer <= 0) {

                if (isDefense()) exitDefense();

                setIsAttacking(true);
                // Randomly picks the alternate swing animation.
                setUseAltAttack(f_19796_.m_188499_());

                // The cooldown stays 0, so melee can start again as soon as the last swing ends,
                // within whatever limits canStartMeleeAttack sets.
                meleeCd = 0;
                setMeleeAnimTick(25);
                meleeDamageDone = false;

                m_5496_(SoundsRegistry.MALTRUANT_ATTACK.get(), 1.8f, 0.85f + f_19796_.m_188501_() * 0.15f);
            }
        }

        // 2. Active Melee Logic
        if (isAttacking()) {
            if (hasValidTarget) lockLookAtTargetHard();

            m_20256_(Vec3.f_82478_);

            int currentMeleeTick = getMeleeAnimTick() - 1;
            setMeleeAnimTick(Math.max(0, currentMeleeTick));

            // *** IMPACT: ANIM TICK 15 (Hit moment) ***
            if (!meleeDamageDone && getMeleeAnimTick() == 15) {
                meleeDamageDone = true;

                // Ground collapse first, then either a grab or the AoE hit
                triggerMeleeGroundCollapse();

                // 20% of hits grab the target; the rest deal area damage.
                if (f_19796_.m_188501_() <= 0.20f && hasValidTarget) {
                    grabTarget(cachedTarget);
                } else {
                    doMeleeAoEDamage();
                }
            }

            if (getMeleeAnimTick() <= 0) {
                setIsAttacking(false);
                prevTickPos = m_20182_();
                this.f_19804_.m_135381_(DATA_IS_MOVING, false);
                shockWaveDamageDone = false;

                if (cachedTarget != null) {
                    m_21573_().m_5624_(cachedTarget, getCurrentMoveSpeed());
                }
            }
        }
    }

    /**
     * Projects the entity 6 ticks ahead along its current motion and tests whether that segment
     * crosses the hitbox widened by 0.5. Slow entities (speed squared under 0.02) never count.
     */
    private boolean willEntityHitMe(Entity e) {
        Vec3 pos = e.m_20182_();
        Vec3 motion = e.m_20184_();

        if (motion.m_82556_() < 0.02) return false;

        AABB box = m_20191_().m_82400_(0.5);
        Vec3 nextPos = pos.m_82549_(motion.m_82490_(6.0));

        return box.m_82371_(pos, nextPos).isPresent();
    }

    /**
     * Dodges sideways 3 blocks, perpendicular to the projectile's path on a random side, entering
     * phasing for 8 ticks. Returns true only when a dodge was started, which lets the caller
     * cancel the damage.
     */
    public boolean tryDodgeFromEvent(Entity threat) {
        if (projectileDodgeCd > 0) {
            return false;
        }

        // A float in [0,1) is never above 1, so this check never blocks a dodge.
        if (f_19796_.m_188501_() > 1f) {
            return false;
        }

        Vec3 motion = threat.m_20184_();
        if (motion.m_82556_() < 0.02) {
            return false;
        }

        // The cross product with +Y is horizontal and perpendicular to the flight. It is zero for
        // a purely vertical projectile, which gives a teleport in place.
        Vec3 dodgeDir = motion.m_82541_().m_82537_(new Vec3(0, 1, 0));
        if (f_19796_.m_188499_()) {
            dodgeDir = dodgeDir.m_82490_(-1);
        }

        Vec3 dodgePos = m_20182_().m_82520_(dodgeDir.f_82479_ * 3.0, 0, dodgeDir.f_82481_ * 3.0);
        // Phasing starts before the teleport so collision and push are already off;
        // forceDodgeTeleport can still refuse during a skill while phasing stays on.
        enterPhasing(8);
        forceDodgeTeleport(dodgePos);
        projectileDodgeCd = 5;
        return true;
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof MaltruantEntity boss)) {
            return;
        }


        DamageSource source = event.getSource();
        Entity direct = source.m_7640_();
        if (direct == null) {
            return;
        }

        // do not dodge explosions
        boolean isExplosion = source.m_276093_(DamageTypes.f_268565_)
                || source.m_276093_(DamageTypes.f_268448_);
        if (isExplosion) {
            return;
        }

        // Anything moving fast enough counts as a projectile here, melee attackers included if
        // they are moving.
        boolean isProjectile = direct.m_20184_().m_82556_() > 0.02;
        // Cancelling the event negates the hit only when a dodge actually began.
        if (isProjectile && boss.tryDodgeFromEvent(direct)) {
            event.setCanceled(true);
        }
    }

    /**
     * Proactive dodge that runs before impact. It jumps 8 blocks, farther than the 3-block
     * reactive dodge, and handles at most one threat per call.
     */
    private void tryDodgeProjectiles() {
        if (projectileDodgeCd > 0) {
            return;
        }

        if (isDefense()) {
            return;
        }
        if (isCastingAnySkill()) {
            return;
        }
        List<Entity> threats = getThreatsInRange(6.0);

        for (Entity e : threats) {
            if (willEntityHitMe(e)) {
                Vec3 motion = e.m_20184_().m_82541_();
                Vec3 dodgeDir = motion.m_82537_(new Vec3(0, 1, 0)).m_82541_();

                if (f_19796_.m_188499_()) {
                    dodgeDir = dodgeDir.m_82490_(-1);
                }

                Vec3 dodgePos = m_20182_().m_82520_(dodgeDir.f_82479_ * 8.0, 0, dodgeDir.f_82481_ * 8.0);

                forceDodgeTeleport(dodgePos);
                projectileDodgeCd = 5;
                break;
            }
        }
    }



    @Override
    public boolean m_6094_() {
        return !isPhasing();
    }

    @Override
    protected void m_7324_(@NotNull Entity entity) {
        if (!isPhasing()) {
            super.m_7324_(entity);
        }
    }

    /**
     * Casting skills block the teleport, which keeps locked animations in place. The global
     * cooldown is set even when the landing spot ends up unchanged.
     */
    private void forceDodgeTeleport(Vec3 pos) {
        if (m_9236_().f_46443_) {
            return;
        }
        if (isCastingAnySkill()) {
            return;
        }
        if (m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            globalTeleportCd = 40;
            // The int cast truncates toward zero, so negative coordinates shift by one block
            // toward the origin.
            BlockPos surfacePos = new BlockPos((int) pos.f_82479_, (int) pos.f_82480_, (int) pos.f_82481_);

            // First goes down to the first face-sturdy block, then up through solid blocks to the
            // first open space. It stops at the world's build limits.
            while (surfacePos.m_123342_() > m_9236_().m_141937_()
                    && !serverLevel.m_8055_(surfacePos).m_60838_(serverLevel, surfacePos)) {
                surfacePos = surfacePos.m_7495_();
            }

            while (surfacePos.m_123342_() < m_9236_().m_151558_()
                    && serverLevel.m_8055_(surfacePos).m_60838_(serverLevel, surfacePos)) {
                surfacePos = surfacePos.m_7494_();
            }

            playTeleportEffect(m_20182_());
            m_6021_(surfacePos.m_123341_() + 0.5, surfacePos.m_123342_(), surfacePos.m_123343_() + 0.5);
            flashRedGlow();

            if (m_9236_() instanceof ServerLevel) {
                // The teleport packet goes to trackers so clients snap to the new position instead
                // of interpolating.
                serverLevel.m_7726_().m_8445_(this, new ClientboundTeleportEntityPacket(this));
            }
            resetMoveCheck();
        }
    }

    private void fireBeamFromHand(boolean rightHand, float damage, float speed) {
        Vec3 origin = getHandWorldPos(rightHand);
        String projectileTag = isDoubleBeaming()
                ? "maltruant_double_beam_projectile"
                : "maltruant_hand_shot_projectile";
        fireBeamFromOrigin(origin, getBeamDirectionFromOrigin(origin), damage, speed, projectileTag);
    }

    private void fireBeamFromBody(float damage, float speed) {
        Vec3 origin = getBodyBeamWorldPos();
        fireBeamFromOrigin(origin, getBeamDirectionFromOrigin(origin), damage, speed, "maltruant_shot_beam_projectile");
    }

    private void fireBeamFromOrigin(Vec3 origin, Vec3 direction, float damage, float speed,
                                    String projectileTag) {
        if (m_9236_().f_46443_ || !(m_9236_() instanceof ServerLevel serverLevel)) return;
        // A zero direction falls back to facing, so setting the projectile's rotation and velocity
        // never divides by zero.
        Vec3 normalizedDirection = direction.m_82556_() > 1.0E-6 ? direction.m_82541_() : getForwardBeamDirection();
        // Spawns 0.12 blocks ahead of the hand or body so the projectile does not start inside the
        // caster's hitbox.
        Vec3 spawnOrigin = origin.m_82549_(normalizedDirection.m_82490_(0.12));

        // When that projectile type is not registered, the beam is skipped without error.
        EntityType<?> projType = EntityType.m_20632_("palladium:custom_projectile").orElse(null);
        if (projType == null) return;

        CompoundTag nbt = new CompoundTag();
        nbt.m_128359_("id", "palladium:custom_projectile");
        nbt.m_128350_("Damage", damage);
        nbt.m_128405_("Lifetime", 80);
        nbt.m_128350_("Gravity", 0f);
        nbt.m_128359_("DamageType", "chrono_machina:chronosapien_beam");
        // Beams pierce entities but stop on blocks.
        nbt.m_128379_("DieOnEntityHit", false);
        nbt.m_128379_("DieOnBlockHit", true);

        ListTag tags = new ListTag();
        tags.add(StringTag.m_129297_("maltruant_beam"));
        tags.add(StringTag.m_129297_("chronosapien_beam"));
        if (projectileTag != null && !projectileTag.isBlank()) {
            tags.add(StringTag.m_129297_(projectileTag));
        }
        nbt.m_128365_("Tags", tags);

        ListTag appearances = new ListTag();
        CompoundTag trail = new CompoundTag();
        trail.m_128359_("Type", "trail");
        trail.m_128359_("Trail", "chrono_machina:red_time_beam");
        appearances.add(trail);
        CompoundTag renderLayer = new CompoundTag();
        renderLayer.m_128359_("Type", "renderLayer");
        // Hide the projectile body so only the trail shows.
        renderLayer.m_128359_("RenderLayer", "afomni:invis");
        appearances.add(renderLayer);
        nbt.m_128365_("Appearances", appearances);

        net.minecraft.world.entity.Entity entity = projType.m_20615_(serverLevel);
        if (entity == null) return;
        // NBT is loaded before positioning, because loading would otherwise overwrite the position
        // and rotation set next.
        entity.m_20258_(nbt);

        float beamYaw = (float) (Math.atan2(normalizedDirection.f_82481_, normalizedDirection.f_82479_) * (180.0 / Math.PI)) - 90.0f;
        float beamPitch = (float) (-(Math.atan2(
                normalizedDirection.f_82480_,
                Math.sqrt(normalizedDirection.f_82479_ * normalizedDirection.f_82479_
                        + normalizedDirection.f_82481_ * normalizedDirection.f_82481_)
        ) * (180.0 / Math.PI)));
        entity.m_7678_(spawnOrigin.f_82479_, spawnOrigin.f_82480_, spawnOrigin.f_82481_, beamYaw, beamPitch);

        if (entity instanceof net.minecraft.world.entity.projectile.Projectile proj) {
            // The owner is set so damage is credited to the boss.
            proj.m_5602_(this);
            // Zero inaccuracy, so beams fly exactly along the aim.
            proj.m_6686_(normalizedDirection.f_82479_, normalizedDirection.f_82480_, normalizedDirection.f_82481_, speed, 0f);
        }

        serverLevel.m_7967_(entity);
    }

    private Vec3 getBeamDirectionFromOrigin(Vec3 origin) {
        LivingEntity target = cachedTarget;
        if (target != null && target.m_6084_() && !target.m_213877_()) {
            Vec3 aimPoint = target.m_20299_(1.0f);
            Vec3 toTarget = aimPoint.m_82546_(origin);
            if (toTarget.m_82556_() > 1.0E-6) {
                // Aim straight at the target's eyes in 3D.
                return toTarget.m_82541_();
            }
        }
        return getForwardBeamDirection();
    }

    /**
     * Tries the view vector, then the look vector, then flat facing, and finally +Z, so it never
     * returns a zero vector.
     */
    private Vec3 getForwardBeamDirection() {
        Vec3 view = m_20252_(1.0f);
        if (view.m_82556_() > 1.0E-6) {
            return view.m_82541_();
        }

        Vec3 look = m_20154_();
        if (look.m_82556_() > 1.0E-6) {
            return look.m_82541_();
        }

        Vec3 flat = getFlatFacingDirection();
        if (flat.m_82556_() > 1.0E-6) {
            return flat.m_82541_();
        }

        return new Vec3(0.0, 0.0, 1.0);
    }

    /**
     * Chest-level beam origin: 2.2 blocks up and 0.63 blocks forward on the flat facing.
     */
    public Vec3 getBodyBeamWorldPos() {
        Vec3 forward = getFlatFacingDirection();
        return m_20182_().m_82520_(forward.f_82479_ * 0.63, 2.2, forward.f_82481_ * 0.63);
    }

}
