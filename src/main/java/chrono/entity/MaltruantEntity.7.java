package chrono.entity;

import chrono.entity.util.MaltruantFactionHelper;
import chrono.network.ChronoNetwork;
import chrono.network.packet.CameraShakePacket;
import chrono.network.packet.ExoSkullCollapsePacket;
import chrono.sound.SoundsRegistry;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;

public class MaltruantEntity extends Monster implements GeoEntity {
    private static final EntityDataAccessor<Boolean> IS_CLONE = SynchedEntityData.m_135353_(
            MaltruantEntity.class, EntityDataSerializers.f_135035_
    );
    private static final EntityDataAccessor<Boolean> DATA_SHOW_BOSS_EFFECTS = SynchedEntityData.m_135353_(
            MaltruantEntity.class, EntityDataSerializers.f_135035_
    );
    private Vec3 prevTickPos = Vec3.f_82478_;
    private static final EntityDataAccessor<Boolean> DATA_IS_MOVING = SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_ATTACKING = SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_DEFENSE = SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DOUBLE_BEAM_ANIM_TICK = SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_GRABBING = SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> GRAB_ANIM_TICK = SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    private int grabHoldTick = 0;
    private LivingEntity grabbedTarget = null;
    private boolean grabShootDone = false;
    private UUID grabbedTargetUUID = null;
    private static final EntityDataAccessor<Boolean> DATA_USE_ALT_ATTACK = SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);



    private static final EntityDataAccessor<Integer> CURRENT_PHASE = SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);



    private static final EntityDataAccessor<Integer> MELEE_ANIM_TICK = SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Integer> HAND_SHOT_ANIM_TICK = SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_HAND_SHOTTING = SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Integer> SHOT_BEAM_ANIM_TICK = SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_SHOT_BEAMING = SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> ULTIMATE_HAND_SHOT_ANIM_TICK = SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_ULTIMATE_HAND_SHOTTING = SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Boolean> DATA_IS_DOUBLE_BEAMING = SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Returns a point in front of and beside the body at hand height, built from the flattened
     * facing so pitch never tilts it. Example: facing +Z gives right = (-1,0,0), so the right hand
     * sits 1.55 to the side (1.15 × 1.35), 2.30 up and 1.7 forward.
     */
    public Vec3 getHandWorldPos(boolean rightHand) {
        Vec3 forward = getFlatFacingDirection();
        Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_).m_82541_();
        double sideSign = rightHand ? 1.35 : -1.35;
        return this.m_20182_()
                .m_82520_(right.f_82479_ * 1.15 * sideSign, 2.30, right.f_82481_ * 1.15 * sideSign)
                .m_82520_(forward.f_82479_ * 1.7, 0.0, forward.f_82481_ * 1.7);
    }

    /**
     * Unit facing vector in the horizontal plane; always has length 1 and zero Y.
     */
    private Vec3 getFlatFacingDirection() {
        Vec3 look = this.m_20154_();
        Vec3 flatLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // Below this squared length the look vector is near vertical and normalizing it would
        // amplify noise or divide by zero.
        if (flatLook.m_82556_() > 1.0E-6) return flatLook.m_82541_();

        // Fall back to the yaw when looking straight up or down
        double yawRad = Math.toRadians(this.m_146908_());
        return new Vec3(-Math.sin(yawRad), 0.0, Math.cos(yawRad));
    }

    // =========================
    // 地面坍塌系统
    // =========================
    private void triggerMeleeGroundCollapse() {
        // Ground collapse runs only for the alternate attack, never in water, and only on the
        // server, where packets can be sent.
        if (!this.isUseAltAttack()) return;
        if (this.m_20069_()) return;
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;

        Vec3 forward = this.m_20154_();
        Vec3 samplePos = this.m_20182_().m_82520_(forward.f_82479_ * 2.5, 0.0, forward.f_82481_ * 2.5);
        // The 0.15 lift keeps a sample that sits exactly on a block top from flooring into the
        // block below, and the step down then starts at the block under the feet.
        BlockPos origin = BlockPos.m_274561_(samplePos.f_82479_, samplePos.f_82480_ + 0.15, samplePos.f_82481_).m_7495_();

        BlockPos groundCenter = null;
        // Scans at most six blocks down for the first non-air block; a drop deeper than that gives
        // no effect.
        for (int depth = 0; depth < 6; depth++) {
            BlockPos candidate = origin.m_6625_(depth);
            if (!serverLevel.m_8055_(candidate).m_60795_()) {
                groundCenter = candidate;
                break;
            }
        }

        if (groundCenter == null) return;

        // Gap between the sample height and the top face of the found block. Example: sample Y
        // 64.0 over a block at Y 62 gives a gap of 1.0, which passes; a block at Y 59 gives 4.0
        // and is skipped.
        double verticalGap = samplePos.f_82480_ - (groundCenter.m_123342_() + 1.0);
        if (verticalGap > 3.2 || verticalGap < -0.35) return;

        BlockState groundState = serverLevel.m_8055_(groundCenter);
        // Air is rejected again here, as is one listed block type that should never show a
        // collapse.
        if (groundState.m_60795_() || groundState.m_60713_(Blocks.f_50752_)) return;

        ExoSkullCollapsePacket.CollapseEffectType meleeCollapseType = ExoSkullCollapsePacket.CollapseEffectType.MELEE_GROUND_SLAM;

        // Uses the look vector unless its horizontal part is near zero; both branches currently
        // give the same vector.
        ExoSkullCollapsePacket packet = new ExoSkullCollapsePacket(
                groundCenter,
                forward.m_165925_() > 1.0E-4 ? forward : this.m_20154_(),
                meleeCollapseType
        );

        // Sent only to players within the effect type's own squared radius, measured to the centre
        // of the ground block.
        double radiusSqr = meleeCollapseType.broadcastRadiusSqr();
        for (ServerPlayer player : serverLevel.m_6907_()) {
            if (player.m_20275_(groundCenter.m_123341_() + 0.5, groundCenter.m_123342_() + 0.5, groundCenter.m_123343_() + 0.5) <= radiusSqr) {
                ChronoNetwork.sendToPlayer(packet, player);
            }
        }
    }

    /**
     * Strikes every valid target in a box grown by 3 blocks, but only those that also pass the
     * melee hit check; the box is just a coarse prefilter.
     */
    private void doMeleeAoEDamage() {
        AABB box = this.m_20191_().m_82400_(3.0D);
        List<LivingEntity> targets = this.m_9236_().m_6443_(LivingEntity.class, box,
                e -> MaltruantFactionHelper.canTarget(this, e));

        boolean dealtDamage = false;
        // Read once, so every target hit in this swing takes the same damage.
        float attackDamage = (float) this.m_21133_(Attributes.f_22281_);

        for (LivingEntity target : targets) {
            if (!this.isTargetWithinMeleeHit(target)) continue;

            boolean hit = target.m_6469_(this.m_269291_().m_269333_(this), attackDamage);
            if (hit) {
                dealtDamage = true;

                // Flags the knockback so it reaches the client this tick rather than waiting for
                // the next position sync.
                target.f_19864_ = true; // 发送动量更新

                if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel svr) {
                    svr.m_8767_(
                            ParticleTypes.f_123798_,
                            target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                            8,
                            target.m_20205_() * 0.4, target.m_20206_() * 0.3, target.m_20205_() * 0.4,
                            0.02
                    );
                    // Broadcasts the hurt event so clients play the target's flash and animation.
                    this.m_9236_().m_7605_(target, (byte) 2);
                }

                if (!this.m_9236_().f_46443_ && target instanceof ServerPlayer player) {
                    ChronoNetwork.sendToPlayer(new CameraShakePacket(30, 2.0F), player);
                }
            }
        }

        // The impact sound plays once per swing, and only when at least one hit landed.
        if (dealtDamage) {
            this.playMeleeImpactSound(2.25F, 0.80F, 0.15F);
        }
    }

    // =========================
    // 抓取技能
    // =========================
    private void grabTarget(LivingEntity target) {
        // Server only. Stores the UUID as well as the reference so the target can be looked up
        // again each tick and a stale reference dropped.
        if (this.m_9236_().f_46443_ || target == null || !target.m_6084_()) return;

        this.grabbedTarget = target;
        this.grabbedTargetUUID = target.m_20148_();
        // The hold lasts 15 ticks before the throw, while the synced animation tick is set much
        // longer at 160.
        this.grabHoldTick = 15;
        this.grabShootDone = false;

        this.setIsGrabbing(true);
        this.setGrabAnimTick(160);
        this.m_20049_("is_grabbing_target");
        // The boss stops dead so the hold pose does not drift.
        this.m_20256_(Vec3.f_82478_);

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            spawnRedEnchantBurst(serverLevel, target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0), 28, 0.65, 0.55, 0.65);
        }

        // 进入被抓姿态：关碰撞、锁朝向
        this.f_19794_ = true;
        target.f_19794_ = true;

        // The target faces the boss: boss yaw plus 180 degrees, level pitch, and all head and body
        // yaw fields set so no interpolation turns it away.
        float yRot = this.m_146908_() + 180.0F;
        float xRot = 0.0F;
        grabbedTarget.m_146922_(yRot);
        grabbedTarget.m_146926_(xRot);
        grabbedTarget.f_20885_ = yRot;
        grabbedTarget.f_20883_ = yRot;
        grabbedTarget.f_20886_ = yRot;
        grabbedTarget.f_20884_ = yRot;

        // 抓取瞬间音效（音量拉高）
        this.m_5496_(SoundsRegistry.MALTRUANT_ATTACK.get(), 2.0F, 0.8F + this.f_19796_.m_188501_() * 0.15F);
    }

    /**
     * Runs at most once per grab because of grabShootDone; it clears grab state, restores
     * collision and gravity, then launches.
     */
    private void shootGrabbedTarget() {
        if (this.m_9236_().f_46443_ || grabbedTarget == null || !grabbedTarget.m_6084_()) return;
        if (grabShootDone) return;

        grabShootDone = true;
        this.setIsGrabbing(false);
        this.m_20137_("is_grabbing_target");
        this.setGrabAnimTick(0);
        this.f_19794_ = false;
        grabbedTarget.f_19794_ = false;
        grabbedTarget.m_20242_(false);
        // Marks the velocity as externally set so the launch is not overwritten by movement this
        // tick.
        grabbedTarget.f_19812_ = true;

        Vec3 shootDir = this.m_20154_().m_82541_();
        // Horizontal speed 2.2 along the look direction plus a fixed 0.6 upward lift, whatever the
        // pitch.
        grabbedTarget.m_20334_(shootDir.f_82479_ * 2.2, 0.6, shootDir.f_82481_ * 2.2);

        // 立刻打包动量
        grabbedTarget.f_19864_ = true;

        // 伤害为攻击力的1.5倍
        float shootDamage = (float) this.m_21133_(Attributes.f_22281_) * 1.5F;
        // The throw still happens to allies; only the damage is skipped.
        if (!MaltruantFactionHelper.isFriendlyFire(this, grabbedTarget)) {
            grabbedTarget.m_6469_(this.m_269291_().m_269333_(this), shootDamage);
        }

        // 抛射伤害时的巨响
        this.m_5496_(SoundsRegistry.MALTRUANT_ATTACK.get(), 2.5F, 1.0F + this.f_19796_.m_188501_() * 0.2F);

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            spawnRedEnchantBurst(serverLevel, grabbedTarget.m_20182_().m_82520_(0.0, 1.0, 0.0), 84, 1.35, 1.0, 1.35);
        }

        // Cleared last, since the burst above still reads the target's position.
        grabbedTarget = null;
        grabbedTargetUUID = null;
        grabHoldTick = 0;
    }

    /**
     * Freezing and aiming run on both sides so the client pose matches; target handling runs only
     * on the server.
     */
    private void tickGrabSkill() {
        if (this.isGrabbing()) {
            // 抓取时锁死朝向与移动
            this.m_20256_(Vec3.f_82478_);
            this.lockLookAtTargetHard();
        }

        if (this.m_9236_().f_46443_) return;

        if (this.isGrabbing() && this.grabHoldTick > 0) {
            this.grabHoldTick--;

            // Re-resolves the target by UUID. If it is gone or dead the grab ends without a throw,
            // and the target's collision flag is left for the else branch to restore.
            if (grabbedTargetUUID != null) {
                var entity = ((ServerLevel) this.m_9236_()).m_8791_(grabbedTargetUUID);
                if (entity instanceof LivingEntity living && living.m_6084_()) {
                    grabbedTarget = living;
                } else {
                    this.setIsGrabbing(false);
                    this.m_20137_("is_grabbing_target");
                    this.grabHoldTick = 0;
                    this.f_19794_ = false;
                    return;
                }
            }

            if (grabbedTarget != null && grabbedTarget.m_6084_()) {
                Vec3 bossForward = this.m_20154_().m_82541_();
                Vec3 bossRight = new Vec3(-bossForward.f_82481_, 0.0, bossForward.f_82479_).m_82541_();

                // Holds the target 2 blocks right, 2 forward and 2.2 up from the boss's feet,
                // teleported every tick.
                Vec3 grabPos = this.m_20182_()
                        .m_82520_(bossRight.f_82479_ * 2.0, 0.0, bossRight.f_82481_ * 2.0)
                        .m_82520_(bossForward.f_82479_ * 2.0, 2.2, bossForward.f_82481_ * 2.0);

                // 直接传送，保证始终在身边
                grabbedTarget.m_6021_(grabPos.f_82479_, grabPos.f_82480_, grabPos.f_82481_);
                grabbedTarget.m_20256_(Vec3.f_82478_);
                // Gravity stays off while held and is turned back on at the throw or release.
                grabbedTarget.m_20242_(true);

                // 强制死锁朝向
                float yRot = this.m_146908_() + 180.0F;
                float xRot = 0.0F;
                grabbedTarget.m_146922_(yRot);
                grabbedTarget.m_146926_(xRot);
                grabbedTarget.f_20885_ = yRot;
                grabbedTarget.f_20883_ = yRot;
                grabbedTarget.f_20886_ = yRot;
                grabbedTarget.f_20884_ = yRot;
            }

            // Throws on the tick the hold count reaches zero.
            if (this.grabHoldTick <= 0) {
                shootGrabbedTarget();
            }
        } else {
            // Outside a grab, collision and gravity are restored every tick, covering grabs that
            // ended without a throw.
            this.f_19794_ = false;
            if (grabbedTarget != null) {
                grabbedTarget.f_19794_ = false;
                grabbedTarget.m_20242_(false);
            }
        }
    }

    /**
     * Counts as moving only while a path is active and either position or velocity shows
     * horizontal motion. Thresholds: 0.0036 is 0.06 blocks per tick moved, 0.0025 is 0.05 of
     * velocity.
     */
    private boolean isActuallyMoving() {
        Vec3 delta = this.m_20182_().m_82546_(prevTickPos);

        double horizontalDeltaSqr = (delta.f_82479_ * delta.f_82479_) + (delta.f_82481_ * delta.f_82481_);
        Vec3 motion = this.m_20184_();
        double horizontalMotionSqr = (motion.f_82479_ * motion.f_82479_) + (motion.f_82481_ * motion.f_82481_);

        return !this.m_21573_().m_26571_()
                && (horizontalDeltaSqr > 0.0036 || horizontalMotionSqr > 0.0025);
    }

    /**
     * Must be called once per tick after the move check, or the next delta spans more than one
     * tick.
     */
    public void resetMoveCheck() {
        this.prevTickPos = this.m_20182_();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_IS_DEFENSE, false);
        this.f_19804_.m_135372_(CURRENT_PHASE, 1);
        this.f_19804_.m_135372_(DOUBLE_BEAM_ANIM_TICK, 0);
        this.f_19804_.m_135372_(MELEE_ANIM_TICK, 0);
        this.f_19804_.m_135372_(DATA_IS_MOVING, false);
        this.f_19804_.m_135372_(DATA_IS_ATTACKING, false);
        this.f_19804_.m_135372_(HAND_SHOT_ANIM_TICK, 0);
        this.f_19804_.m_135372_(DATA_IS_HAND_SHOTTING, false);
        this.f_19804_.m_135372_(DATA_IS_DOUBLE_BEAMING, false);
        this.f_19804_.m_135372_(SHOT_BEAM_ANIM_TICK, 0);
        this.f_19804_.m_135372_(DATA_IS_SHOT_BEAMING, false);
        this.f_19804_.m_135372_(ULTIMATE_HAND_SHOT_ANIM_TICK, 0);
        this.f_19804_.m_135372_(DATA_IS_ULTIMATE_HAND_SHOTTING, false);
        this.f_19804_.m_135372_(DATA_IS_GRABBING, false);
        this.f_19804_.m_135372_(GRAB_ANIM_TICK, 0);
        this.f_19804_.m_135372_(DATA_USE_ALT_ATTACK, false);
        this.f_19804_.m_135372_(IS_CLONE, false);
        this.f_19804_.m_135372_(DATA_SHOW_BOSS_EFFECTS, false);
    }

    public boolean isUseAltAttack() { return this.f_19804_.m_135370_(DATA_USE_ALT_ATTACK); }
    public void setUseAltAttack(boolean useAlt) { this.f_19804_.m_135381_(DATA_USE_ALT_ATTACK, useAlt); }

}
