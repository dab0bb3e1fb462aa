/*
 * Runs a hostile monster that alternates between visible melee combat and timed invisibility, has
 * knockback that can break blocks, and leaves the world once its health is low. Each server tick
 * it first lines up its target with a summoning MaltruantEntity. It then counts down invisibility
 * and runs either combat or the invincible-phase countdown, restarts the cycle clock, and heals
 * while hidden. The synced INVISIBLE_TICKS, CURRENT_SKILL and IS_INVINCIBLE_PHASE values are
 * shared by the damage handler, the visibility checks and the GeckoLib animation controller on
 * both sides. Each skill is a per-tick counter with hits on fixed ticks, and a finished skill
 * opens a fresh invisibility window.
 */
package chrono.entity;

import chrono.block.BlockRegistry;
import chrono.entity.util.MaltruantFactionHelper;
import chrono.network.ChronoNetwork;
import chrono.network.packet.CameraShakePacket;
import chrono.sound.SoundsRegistry;

import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SubdoraEntity extends Monster implements GeoEntity {

    // --- 数据同步 ---
    private static final EntityDataAccessor<Integer> INVISIBLE_TICKS = SynchedEntityData.m_135353_(SubdoraEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Set once health falls to a tenth of the maximum; while true, damage is refused, combat and
     * the cycle clock stop, and the entity is removed after a short countdown.
     */
    private static final EntityDataAccessor<Boolean> IS_INVINCIBLE_PHASE = SynchedEntityData.m_135353_(SubdoraEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Counts ticks spent in the invincible phase; handleInvinciblePhase removes the entity once
     * the value it reads reaches 10.
     */
    private static final EntityDataAccessor<Integer> INVINCIBLE_PHASE_TICKS = SynchedEntityData.m_135353_(SubdoraEntity.class, EntityDataSerializers.f_135028_);
    /**
     * 0 means no skill, 1 and 2 are the two strikes, and SKILL_DODGE is the leap;
     * executeSkillLogic drives each one tick by tick through attackTick.
     */
    private static final EntityDataAccessor<Integer> CURRENT_SKILL = SynchedEntityData.m_135353_(SubdoraEntity.class, EntityDataSerializers.f_135028_);
    /**
     * While positive it overrides invisibility: it counts down each tick, keeps the entity shown
     * and makes getInvisibilityProgress return 0.
     */
    private static final EntityDataAccessor<Integer> VISIBLE_TICKS = SynchedEntityData.m_135353_(SubdoraEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Maps each knocked-back target to its remaining watch ticks; the tick loop sweeps it every 5
     * ticks to break blocks the target runs into. Entries are dropped when the count runs out or
     * the target is no longer alive, and only server-side skill code adds them.
     */
    private final java.util.Map<net.minecraft.world.entity.LivingEntity, Integer> knockbackTicks = new java.util.HashMap<>();

    // --- 配置 ---
    private static final int CYCLE_TICKS = 70;
    /**
     * INVISIBLE_TICKS counts down from this value, fading in over the first FADE_TICKS and out
     * over the last, so progress is full only in the middle 20 ticks. With CYCLE_TICKS at 70 and
     * no skill starting, each window is 60 ticks hidden followed by 10 visible.
     */
    private static final int INVISIBLE_DURATION = 60;
    private static final int FADE_TICKS = 20;
    /**
     * Upper bound on any hit that reaches the normal damage path; a 20-point hit becomes 2.5
     * before the inherited damage handling runs. The bypass damage type at the top of the damage
     * handler is not capped.
     */
    private static final float MAX_HURT_AMOUNT = 2.5f;
    private static final float LOCK_HEALTH_THRESHOLD = 15.0f;
    private static final int SKILL_COOLDOWN = 60;
    /**
     * Skill id for the vertical leap, kept apart from the random strikes 1 and 2 so
     * executeSkillLogic and the animation controller can tell them apart.
     */
    private static final int SKILL_DODGE = 6;

    private int lastInvisibleTicks = 0;
    private int collisionCheckTimer = 0;
    /**
     * Allows one teleport per invisibility window; it is cleared on any server tick where the
     * countdown reads zero.
     */
    private boolean hasTeleportedThisInvis = false;

    private static final String TAG_MALTRUANT = "Maltruant";
    private static final String TAG_EXO_SKULL = "Exo_Skull";
    private static final String TAG_SUBDORA = "Subdora";
    // --- 内部变量 ---
    private int cycleTimer = 0;
    private int skillTimer = 0;
    /**
     * Ticks since the current skill began; it is reset to 0 at start and incremented before the
     * skill's checks, so the first executed tick sees 1.
     */
    private int attackTick = 0;
    private int hitsTakenDuringSkill = 0; // 记录技能期间受击
    private int hitsTakenDuringVisible = 0; // 记录出现期间受击

    private int invisHealTimer = 0;
    private static final int HEAL_INTERVAL = 100; // 每5秒回血
    private static final float HEAL_AMOUNT_PER_INTERVAL = 2.0f; // 每次回复2点
    /**
     * Set by whoever summons this entity and saved with it; null means no summoner, and
     * syncSummonerTarget then returns at once.
     */
    private UUID summonerUUID = null;

    /**
     * Per-instance GeckoLib animation state, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);


    // --- 水中移动优化参数 ---
// 修改原属性 m_21133_(Attributes.MOVEMENT_SPEED) 的表现
    private static final double SWIM_SPEED_MULTIPLIER = 1.8; // 水中速度倍率 (1.5 = 1.5倍速)
    /**
     * Scales the vertical swim input; when steering toward a target above or below, it is further
     * scaled by 0.8 to 0.28.
     */
    private static final double SWIM_UPWARD_SPEED = 0.35;   // 垂直游动的速度
    /**
     * Distance from the summoner within which this entity keeps its own target or attacker instead
     * of taking the summoner's shared one.
     */
    private static final double MAX_SUMMONER_ASSIST_RANGE = 16.0D;

    public SubdoraEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.m_20301_(300);
        // Adds the TAG_SUBDORA tag string to itself as soon as it is built.
        m_20049_(TAG_SUBDORA);
    }

    /**
     * The movement speed entry, 0.6, is the base value the water movement reads and multiplies by
     * SWIM_SPEED_MULTIPLIER, giving 1.08.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 60.0D)
                .m_22268_(Attributes.f_22284_, 35.0D)
                .m_22268_(Attributes.f_22285_, 18.0D)
                .m_22268_(Attributes.f_22279_, 0.6D)
                .m_22268_(Attributes.f_22281_, 6.0D)
                .m_22268_(Attributes.f_22277_, 32.0D);
    }

    /**
     * Registers a default for every synced accessor; reading or writing one without this entry
     * fails. Every value starts at zero or false, so a new entity is visible, vulnerable and idle.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(INVISIBLE_TICKS, 0);
        this.f_19804_.m_135372_(IS_INVINCIBLE_PHASE, false);
        this.f_19804_.m_135372_(INVINCIBLE_PHASE_TICKS, 0);
        this.f_19804_.m_135372_(CURRENT_SKILL, 0);
        this.f_19804_.m_135372_(VISIBLE_TICKS, 0);
    }

    /**
     * Writes the summoner UUID only when one is set, so loading treats a missing key as no
     * summoner.
     */
    @Override
    public void m_7380_(@Nonnull CompoundTag tag) {
        super.m_7380_(tag);
        if (summonerUUID != null) {
            tag.m_128362_("SummonerUUID", summonerUUID);
        }
    }

    @Override
    public void m_7378_(@Nonnull CompoundTag tag) {
        super.m_7378_(tag);
        this.summonerUUID = tag.m_128403_("SummonerUUID") ? tag.m_128342_("SummonerUUID") : null;
    }

    public UUID getSummonerUUID() {
        return summonerUUID;
    }

    public void setSummonerUUID(UUID summonerUUID) {
        this.summonerUUID = summonerUUID;
    }

    /**
     * True while invincible or once health is at or below a tenth of the maximum, the same cutoff
     * where damage stops applying and the invincible phase begins; with a maximum of 60, that is
     * 6.0 or less.
     */
    public boolean isSelfHandlingLowHpEscape() {
        return this.f_19804_.m_135370_(IS_INVINCIBLE_PHASE) || this.m_21223_() <= this.m_21233_() * 0.1F;
    }

    /**
     * Server only: looks up the summoner by UUID and returns unless it is a live MaltruantEntity.
     * It keeps its own fight if its target or last attacker is alive, targetable under faction
     * rules and within 16 blocks of the summoner. Otherwise it takes the summoner's shared target
     * as both target and last attacker or, with none, clears both, ends any skill and stops
     * moving.
     */
    private void syncSummonerTarget() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel) || summonerUUID == null) {
            return;
        }
        Entity summoner = serverLevel.m_8791_(summonerUUID);
        if (!(summoner instanceof MaltruantEntity maltruant) || !summoner.m_6084_()) {
            return;
        }

        LivingEntity myTarget = this.m_5448_();
        LivingEntity myHurtBy = this.m_21188_();
        boolean hasOwnTargetInRange = myTarget != null
                && myTarget.m_6084_()
                && MaltruantFactionHelper.canTarget(this, myTarget)
                && myTarget.m_20270_(maltruant) <= MAX_SUMMONER_ASSIST_RANGE;
        boolean hasRecentAttackerInRange = myHurtBy != null
                && myHurtBy.m_6084_()
                && MaltruantFactionHelper.canTarget(this, myHurtBy)
                && myHurtBy.m_20270_(maltruant) <= MAX_SUMMONER_ASSIST_RANGE;
        if (hasOwnTargetInRange || hasRecentAttackerInRange) {
            return;
        }

        LivingEntity summonTarget = maltruant.getSummonSharedTarget();
        if (summonTarget != null) {
            if (this.m_5448_() != summonTarget) {
                this.m_6710_(summonTarget);
            }
            if (this.m_21188_() != summonTarget) {
                this.m_6703_(summonTarget);
            }
            return;
        }

        // Clearing CURRENT_SKILL here ends a running skill without finishSkill, so no invisibility
        // window or retreat follows.
        if (this.m_5448_() != null || this.m_21188_() != null) {
            this.m_6710_(null);
            this.m_6703_(null);
            this.f_19804_.m_135381_(CURRENT_SKILL, 0);
            this.m_21573_().m_26573_();
        }
    }

    /**
     * Refuses null, dead or faction-blocked entities; used both for retaliation in the damage
     * handler and for choosing who the frontal hit box damages.
     */
    private boolean isAttackableTarget(LivingEntity entity) {
        return entity != null
                && !entity.m_21224_()
                && MaltruantFactionHelper.canTarget(this, entity);
    }
    // ==========================================
    //             伤害与防御逻辑
    // ==========================================
    @Override
    public boolean m_6469_(@Nonnull DamageSource source, float amount) {
        // 特定伤害类型直接放行
        if (source.m_276093_(DamageTypes.f_286979_)) return super.m_6469_(source, amount);
        // Faction friendly fire is refused before anything else, so allies neither become targets
        // nor break invisibility. The bypass type above skips every rule in this method, including
        // the cap and the low-health lock.
        if (MaltruantFactionHelper.isFriendlyFire(source, this)) return false;

        Entity sourceEntity = source.m_7639_();
        // Any hit from an attackable living source reveals the entity and retargets it, even when
        // the rest of this method then refuses the damage as immune, invincible or locked.
        if (sourceEntity instanceof LivingEntity attacker && isAttackableTarget(attacker)) {
            this.m_6710_(attacker);
            // 被攻击：立即清除隐身并停止寻路

            this.skillTimer = SKILL_COOLDOWN;

            this.f_19804_.m_135381_(INVISIBLE_TICKS, 0);
            this.m_21573_().m_26573_();
        }
        // 免疫特定伤害类型
        if (source.m_276093_(DamageTypes.f_268612_) || source.m_276093_(DamageTypes.f_268671_) ||
                source.m_276093_(DamageTypes.f_268722_) || source.m_276093_(DamageTypes.f_268468_) ||
                source.m_276093_(DamageTypes.f_268546_) || source.m_276093_(DamageTypes.f_268434_) ||
                source.m_276093_(DamageTypes.f_268534_) || source.m_276093_(DamageTypes.f_268739_) ||
                source.m_276093_(DamageTypes.f_268714_)) {
            return false;
        }

        // 无敌阶段免疫
        if (this.f_19804_.m_135370_(IS_INVINCIBLE_PHASE)) return false;

        if (this.f_19804_.m_135370_(CURRENT_SKILL) > 0) hitsTakenDuringSkill++;
        amount = Math.min(amount, MAX_HURT_AMOUNT);
        // At or below the low-health cutoff, damage is refused, leaving handleInvinciblePhase to
        // act. With a maximum of 60 and health 5.5, a 10-point hit is capped to 2.5 and then
        // dropped.
        if (this.m_21223_() <= this.m_21233_() * 0.1F) return false;
        // 触发反击
        Entity attackerEntity = source.m_7639_();
        if (attackerEntity instanceof LivingEntity sourceAttacker && isAttackableTarget(sourceAttacker)) {
            this.m_6710_(sourceAttacker);
        }
        return super.m_6469_(source, amount);
    }

    /**
     * The empty body ignores the strength and x/z direction it receives, so this inherited push
     * never moves the entity.
     */
    @Override
    public void m_147240_(double strength, double dx, double dz) {
    }

    /**
     * This and the next override turn false while progress is above 0.8, which at partial tick 0
     * means INVISIBLE_TICKS from 17 to 43. Outside that window this one is true and the next
     * returns the inherited result.
     */
    public boolean m_142065_() {
        return this.getInvisibilityProgress(0.0F) <= 0.8F;
    }

    @Override
    public boolean m_6097_() {
        return super.m_6097_() && this.getInvisibilityProgress(0.0F) <= 0.8F;
    }

    /**
     * Makes every Mob within 32 blocks of this entity's box that targets it drop the target and
     * stop its path. It runs each tick while mostly invisible, each server tick during the
     * countdown, and on entering the invincible phase.
     */
    private void forceNearbyMobsDropTarget() {
        double range = 32.0;
        this.m_9236_()
                .m_6443_(
                        net.minecraft.world.entity.Mob.class,
                        this.m_20191_().m_82400_(range),
                        mob -> mob.m_5448_() == this
                )
                .forEach(mob -> {
                    mob.m_6710_(null);
                    mob.m_21573_().m_26573_();
                });
    }

    /**
     * Uses the target's box shifted by its current velocity and grown by 0.1, so blocks it is
     * about to hit count too. A block in that grid breaks with drops at 60% chance when it is
     * above this entity's feet, has a collision shape, hardness from 0 to under 40, is not
     * protected, and its shape bounds overlap the box.
     */
    private void checkKnockbackCollision(LivingEntity target) {
        // Knocked-back targets break no blocks while the mob griefing rule is off.
        if (!this.m_9236_().m_46469_().m_46207_(GameRules.f_46132_)) return;
        // 1. 取碰撞盒（含速度预判）并稍微扩大，增加容错率
        AABB targetBox = target.m_20191_().m_82383_(target.m_20184_()).m_82400_(0.1);

        // 遍历碰撞盒覆盖的所有方块
        Iterable<BlockPos> positions = BlockPos.m_121976_(
                Mth.m_14107_(targetBox.f_82288_), Mth.m_14107_(targetBox.f_82289_), Mth.m_14107_(targetBox.f_82290_),
                Mth.m_14107_(targetBox.f_82291_), Mth.m_14107_(targetBox.f_82292_), Mth.m_14107_(targetBox.f_82293_)
        );

        for (BlockPos pos : positions) {
            // 不高于自身所在高度的方块直接跳过
            if (pos.m_123342_() <= this.m_20186_()) continue;

            BlockState state = this.m_9236_().m_8055_(pos);
            if (state.m_60795_()) continue;

            VoxelShape shape = state.m_60812_(this.m_9236_(), pos);
            if (shape.m_83281_()) continue;

            float destroySpeed = state.m_60800_(this.m_9236_(), pos);
            // A negative hardness marks an unbreakable block, and 40 or more is also treated as
            // too hard.
            if (destroySpeed < 0 || destroySpeed >= 40.0f) continue;
            if (isProtectedBlock(state.m_60734_())) continue;

            // 简单的AABB相交检测即可，VoxelShape的部分较为复杂，这里简化处理
            if (targetBox.m_82381_(shape.m_83215_().m_82338_(pos))) {
                // 击穿判定：几率很高，但不是100%
                if (this.m_9236_().f_46441_.m_188501_() < 0.6f) {
                    this.m_9236_().m_46961_(pos, true);
                }
            }
        }
    }

    /**
     * Mod blocks that knockback collision leaves in place, compared by identity against the
     * registry entries.
     */
    private boolean isProtectedBlock(Block block) {
        return block == BlockRegistry.TIME_BOMB_BLOCK.get() ||
                block == BlockRegistry.MALTRUANT_KEY_BLOCK.get() ||
                block == BlockRegistry.MALTRUANT_GEAR_BLOCK.get() ||
                block == BlockRegistry.MALTRUANT_HEX_BLOCK.get() ||
                block == BlockRegistry.MALTRUANT_PARTI_BLOCK.get() ||
                block == BlockRegistry.MALTRUANT_PARTII_BLOCK.get();
    }


    // ==========================================
    //             主循环 tick 逻辑
    // ==========================================
    @Override
    public void m_8119_() {


        // The inherited tick runs first, so this tick's movement and AI are already applied before
        // the logic below reads and changes the synced state.
        super.m_8119_(); // 先执行原版 tick 逻辑

        if (!this.m_9236_().f_46443_) {
            syncSummonerTarget();
        }

        // Runs every fifth tick, and each entry loses 5 per sweep; a 15-tick entry is checked at
        // 15, 10 and 5, then removed. The explicit Iterator lets entries be removed during the
        // loop without a ConcurrentModificationException.
        if (++this.collisionCheckTimer >= 5) {
            this.collisionCheckTimer = 0;
            java.util.Iterator<java.util.Map.Entry<net.minecraft.world.entity.LivingEntity, Integer>> iter = knockbackTicks.entrySet().iterator();
            while (iter.hasNext()) {
                java.util.Map.Entry<net.minecraft.world.entity.LivingEntity, Integer> entry = iter.next();
                net.minecraft.world.entity.LivingEntity target = entry.getKey();
                if (target == null || !target.m_6084_()) {
                    iter.remove();
                    continue;
                }

                this.checkKnockbackCollision(target);
                int ticksLeft = entry.getValue() - 5;
                if (ticksLeft <= 0) {
                    iter.remove();
                } else {
                    entry.setValue(ticksLeft);
                }
            }
        }

        if (this.getInvisibilityProgress(0.0F) > 0.8F) {
            this.forceNearbyMobsDropTarget();
        }
        // VISIBLE_TICKS takes priority over the countdown; otherwise the invisible flag follows
        // progress above 0.8, on both client and server.
        int visible = this.f_19804_.m_135370_(VISIBLE_TICKS);
        if (visible > 0) {
            this.f_19804_.m_135381_(VISIBLE_TICKS, visible - 1);
            this.m_6842_(false);
        } else {
            int invTicks = this.f_19804_.m_135370_(INVISIBLE_TICKS);
            this.lastInvisibleTicks = invTicks;
            this.m_6842_(this.getInvisibilityProgress(0.0F) > 0.8F);
        }

        // The decrement comes first, but invTicks keeps the earlier value, so checks below still
        // see 1 on the final hidden tick while the stored value is already 0.
        if (!this.m_9236_().f_46443_) {
            int invTicks = this.f_19804_.m_135370_(INVISIBLE_TICKS);
            if (invTicks > 0) {
                this.f_19804_.m_135381_(INVISIBLE_TICKS, invTicks - 1);
            }

            if (!this.m_9236_().f_46443_) {
                if (invTicks > 0) {
                    this.forceNearbyMobsDropTarget();
                    // Progress is read after the decrement and first reaches 1.0 when the stored
                    // countdown is 40, 20 ticks into a fresh window. With no target, the flag
                    // stays clear and a later tick in the full-progress stretch, down to 20, can
                    // still teleport.
                    if (!this.hasTeleportedThisInvis && this.getInvisibilityProgress(0.0F) >= 1.0F) {
                        LivingEntity target = this.m_5448_();
                        if (target != null) {
                            this.teleportAroundTarget(target);
                            this.hasTeleportedThisInvis = true;
                            this.m_21573_().m_26573_();
                        }
                    }
                } else {
                    this.hasTeleportedThisInvis = false;
                }

                // Combat is skipped during the invincible phase, while handleInvinciblePhase runs
                // on every server tick because it is what starts that phase.
                if (!this.f_19804_.m_135370_(IS_INVINCIBLE_PHASE)) {
                    this.handleCombatLogic();
                }

                this.handleInvinciblePhase();
            }

            // The cycle clock advances only with no active skill and outside the invincible phase,
            // and reaching CYCLE_TICKS opens a full invisibility window. finishSkill also resets
            // it, so the next cycle window comes 70 skill-free ticks after a strike.
            if (!this.f_19804_.m_135370_(IS_INVINCIBLE_PHASE) && this.f_19804_.m_135370_(CURRENT_SKILL) == 0) {
                this.cycleTimer++;
                if (this.cycleTimer >= CYCLE_TICKS) {
                    this.cycleTimer = 0;
                    this.f_19804_.m_135381_(INVISIBLE_TICKS, INVISIBLE_DURATION);
                    this.hitsTakenDuringVisible = 0;
                }
            }

            // invTicks holds the value from before the decrement, so the tick with 1 left still
            // counts as invisible. Healing adds 2.0 every 100 invisible ticks, capped at max health;
            // the counter carries over visible ticks and resets at full health or when invincible.
            boolean isInvisHealable = invTicks > 0
                    && !this.f_19804_.m_135370_(IS_INVINCIBLE_PHASE)
                    && this.m_21223_() < this.m_21233_();

            if (isInvisHealable) {
                this.invisHealTimer++;

                if (this.invisHealTimer >= HEAL_INTERVAL) {
                    float newHealth = Math.min(this.m_21223_() + HEAL_AMOUNT_PER_INTERVAL, this.m_21233_());
                    this.m_21153_(newHealth);
                    this.invisHealTimer = 0;
                }
            } else if (this.f_19804_.m_135370_(IS_INVINCIBLE_PHASE) || this.m_21223_() >= this.m_21233_()) {

                this.invisHealTimer = 0;
            }
            // Reapplied after this tick's server changes so the invisible flag matches the new
            // countdown or skill state at once.
            this.m_6842_(this.getInvisibilityProgress(0.0F) > 0.8F);
        }

    }

    /**
     * Picks a random angle and a distance spread evenly from 4 to 8 blocks, moves to that point at
     * the target's height and turns fully to face it.
     */
    private void teleportAroundTarget(LivingEntity target) {
        double minRange = 4.0;
        double maxRange = 8.0;
        double angle = this.f_19796_.m_188500_() * 2.0 * Math.PI;
        double distance = minRange + (maxRange - minRange) * this.f_19796_.m_188500_();

        double newX = target.m_20185_() + Math.cos(angle) * distance;
        double newZ = target.m_20189_() + Math.sin(angle) * distance;
        double newY = target.m_20186_(); // 保持与目标同一高度

        // 传送并设置朝向
        this.m_6021_(newX, newY, newZ);
        this.m_21391_(target, 360.0F, 360.0F); // 瞬间转向目标
    }

    // ==========================================
    //             战斗逻辑
    // ==========================================

    private void startDodgeSkill(LivingEntity target) {
        // The leap starts with attackTick and skillTimer at 0, any path cleared, and invisibility
        // dropped so the whole move is visible.
        this.f_19804_.m_135381_(CURRENT_SKILL, SKILL_DODGE);
        this.attackTick = 0;
        this.skillTimer = 0;       // 重置技能计时器
        this.hitsTakenDuringSkill = 0;
        this.m_21573_().m_26573_();
        this.f_19804_.m_135381_(INVISIBLE_TICKS, 0);
        if (target != null) this.m_21391_(target, 360.0F, 360.0F);
    }

    /**
     * Server-side combat step, called each tick outside the invincible phase; no skill starts
     * while hidden, and a running skill continues through executeSkillLogic.
     */
    private void handleCombatLogic() {
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            int currentSkill = this.f_19804_.m_135370_(CURRENT_SKILL);
            int invTicks = this.f_19804_.m_135370_(INVISIBLE_TICKS);

            // While more than FADE_TICKS of invisibility remain, no skill can start; if the target
            // is within 4 blocks (16 squared) and the current path is done, it walks 8 blocks
            // away. Skills therefore start only in a window's last 20 ticks or while visible.
            if (invTicks > FADE_TICKS) {
                if (this.m_20280_(target) < 16.0 && this.m_21573_().m_26571_()) {
                    this.escapeFromTarget(target, 8.0);
                }
                return;
            }

            if (currentSkill == 0) {
                double distSq = this.m_20280_(target);
                double yDiff = target.m_20186_() - this.m_20186_();

                // 【核心逻辑】：距离判定
                // 1.5米 (平方是 2.25)
                // 如果在 1.5 格内，或者角度对准，都触发技能

                // 垂直躲避
                if (10.0 >= yDiff && yDiff >= 5.0) {
                    // The leap is chosen when the target stands 5 to 10 blocks higher, such as 7
                    // blocks up at any horizontal distance, and this test comes before the melee
                    // range test.
                    startDodgeSkill(target);
                    return; // 躲避是独占操作
                }

                // 只要距离 <= 1.5 (2.25) 就触发，或者是面前 1.5 范围内
                if (distSq <= 2.25 || isTargetInFront(target, 1.5)) {
                    // Picks skill 1 or 2 with equal chance from the level's random source.
                    startRandomSkill();
                } else {
                    // 移动逻辑：靠近攻击
                    this.m_21573_().m_5624_(target, 1.0);
                }

            } else {
                executeSkillLogic(target, currentSkill);
            }
        } else {
            // Losing the target ends any skill without finishSkill, so no invisibility window or
            // retreat follows.
            this.f_19804_.m_135381_(CURRENT_SKILL, 0);
        }
    }

    /**
     * Works from the look vector, pitch included; a level target 1 block straight ahead gives a
     * dot of 1.0, one directly to the side gives 0, and anything past maxDistance is rejected
     * before the angle test.
     */
    private boolean isTargetInFront(LivingEntity target, double maxDistance) {
        if (target == null) return false;

        // 1. 计算与目标的差值向量
        Vec3 toTarget = target.m_20182_().m_82546_(this.m_20182_());

        // 2. 距离过滤
        double distanceSq = toTarget.m_82556_();
        if (distanceSq > maxDistance * maxDistance) return false; // 如果真的很远，那肯定不能是“面前”

        // 3. 获取 Subdora 的正视朝向
        Vec3 look = this.m_20154_().m_82541_(); // 标准化视线向量
        Vec3 dirToTarget = toTarget.m_82541_(); // 标准化方向向量

        // 4. 计算点积 (Dot Product)
        // 1.0 = 正对着，0 = 侧面，-1 = 背后
        double dot = look.m_82526_(dirToTarget);

        // > 0.7 对应约 45度 锥形范围。
        // 如果你希望玩家往左右平移时也能打中，把 0.7 改成 0.5 (60度) 或者 0.3 (72度)
        return dot > 0.70;
    }

    private void startRandomSkill() {
        this.f_19804_.m_135381_(CURRENT_SKILL, this.m_9236_().f_46441_.m_188499_() ? 1 : 2);
        this.attackTick = 0;
        this.hitsTakenDuringSkill = 0;
        this.m_21573_().m_26573_();
        this.f_19804_.m_135381_(INVISIBLE_TICKS, 0);
        // 施法瞬间刷新朝向，动画更丝滑
        LivingEntity target = this.m_5448_();
        if (target != null) this.m_21391_(target, 360.0F, 360.0F);
    }

    /**
     * Called once per server tick while a skill runs; attackTick advances first, so timings are
     * 1-based, and hits fire only on the exact ticks listed.
     */
    private void executeSkillLogic(LivingEntity target, int skill) {
        this.attackTick++;

        // 强制面向目标
        // 每一刻都执行朝向更新，即使是动画表现阶段
        this.m_21391_(target, 360.0F, 360.0F);

        int knockbackDuration = 0;
        // The kick sound plays on the first skill tick, with its pitch spread between 0.9 and 1.1.
        if((skill == 1 || skill == 2) && this.attackTick==1) {
            this.m_5496_(SoundsRegistry.SUBDORA_KICK.get(), 1.0F, this.m_9236_().f_46441_.m_188501_() * 0.2F + 0.9F);
        }
        if (skill == 1) {
            // 飞天斩
            if (attackTick == 10) {
                performDamageInFront(2.0f, 3.0f, 3.0f, 2.0f, 0.0f);
            }
            if (attackTick == 30) {
                performDamageInFront(2.0f, 3.0f, 3.0f, 2.0f, 2.0f);
                knockbackDuration = 15;
            }
            // Skill 1 timeline: a light hit at 10, a knockback hit at 30 with a 15-tick collision
            // watch, and the end at 36.
            if (attackTick >= 36) finishSkill(target);

        } else if (skill == 2) {
            // 连环腿
            if (attackTick == 15) {
                performDamageInFront(2.0f, 3.0f, 3.0f, 2.0f, 0.0f);
                // The 0.6 upward push goes to the current target whether or not it was inside the
                // hit box.
                target.m_5997_(0, 0.6, 0);
            }
            if (attackTick == 24) {
                performDamageInFront(2.0f, 3.0f, 3.0f, 2.0f, 2.0f);
                knockbackDuration = 15;
            }
            // Skill 2 ends at 43, after the lifting hit at 15 and the knockback hit at 24.
            if (attackTick >= 43) finishSkill(target);

        } else if (skill == SKILL_DODGE) {
            // 第30刻：闪现接触
            if (attackTick == 30) {
                // 传送到目标上方 0.5 格处
                Vec3 jumpPos = target.m_20182_().m_82520_(0, 0.5, 0);
                // Moves to 0.5 above the target's feet, then deals 2 damage straight to the target
                // as this mob, without the frontal hit box.
                this.m_6021_(jumpPos.f_82479_, jumpPos.f_82480_, jumpPos.f_82481_);
                this.m_5496_(SoundsRegistry.SUBDORA_JUMP.get(), 1.0F, this.m_9236_().f_46441_.m_188501_() * 0.2F + 0.9F);
                // 造成伤害
                target.m_6469_(this.m_269291_().m_269333_(this), 2.0f);
                spawnAttackHitParticles(target);
                // --- 判定：如果目标在空中，则向下砸；在地面则击退 ---
                if (!target.m_20096_()) {
                    if (target instanceof Player player) {
                        player.m_150110_().f_35935_ = false; // 强制取消飞行状态
                        player.m_6885_();                   // 同步能力状态
                    }
                    // 强力向下位移，强迫目标坠落
                    // Y轴 -1.6 会产生明显的下坠感，X和Z设为0防止水平滑行，确保“垂直下坠”
                    Vec3 knockDown = new Vec3(0, -1.6, 0);
                    target.m_20256_(knockDown);
                    target.f_19812_ = true; // 确保物理碰撞启动
                } else {
                    // 如果在地面，保持原有的击退逻辑
                    Vec3 knockDir = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                    // Right after the teleport this entity sits 0.5 above the target, so the
                    // direction points straight down with x and z near 0, and the push is mostly
                    // the 0.4 upward part.
                    target.m_5997_(knockDir.f_82479_ * 1.5, 0.4, knockDir.f_82481_ * 1.5);
                }
                // 登记碰撞检测监控
                this.knockbackTicks.put(target, 15);
            }
            if (attackTick >= 35) finishSkill(target);
        }

        // The leap registers its own watch above; this covers the knockback hits of skills 1 and
        // 2.
        if (knockbackDuration > 0) {
            this.knockbackTicks.put(target, knockbackDuration);
        }
    }

    /**
     * Returns the same hurt sound for every damage source.
     */
    protected SoundEvent m_7975_(@Nonnull DamageSource damageSource) {
        return SoundsRegistry.SUBDORA_HURT.get();
    }
    /**
     * Builds an axis-aligned box, not a rotated one: width spans X, depth spans Z, and height
     * rises from the center's Y. With depth 3, facing +Z covers Z from the entity to 3 ahead and X
     * within 1, while facing +X covers X from 0.5 to 2.5 ahead and Z within 1.5.
     */
    private void performDamageInFront(float width, float height, float depth, float amount, float knockback) {
        Vec3 pos = this.m_20182_();
        // m_20154_() 获取的方向包含俯仰角
        Vec3 look = this.m_20154_().m_82541_();

        // 中心点的计算基于 Look 向量，所以角度对不对直接决定了盒子位置
        Vec3 center = pos.m_82549_(look.m_82490_(depth / 2.0));

        // 创建与坐标轴对齐的攻击判定盒
        AABB box = new AABB(
                center.f_82479_ - width / 2.0, center.f_82480_, center.f_82481_ - depth / 2.0, // Min X, Y, Z
                center.f_82479_ + width / 2.0, center.f_82480_ + height, center.f_82481_ + depth / 2.0 // Max X, Y, Z
        );

        // Every attackable living entity in the box takes the hit, and a server player also gets a
        // camera shake. With knockback above 0, each is pushed along the facing with 0.1 up, and
        // the block at its position may break.
        m_9236_().m_6443_(LivingEntity.class, box, this::isAttackableTarget).forEach(target -> {
            target.m_6469_(this.m_269291_().m_269333_(this), amount);
            if (!this.m_9236_().f_46443_ && target instanceof ServerPlayer player) {
                ChronoNetwork.sendToPlayer(new CameraShakePacket(20, 2.0F), player);
            }
            spawnAttackHitParticles(target); // 生成打击特效
            if (knockback > 0) {
                Vec3 vec = this.m_20154_().m_82541_().m_82490_(knockback); // 水平击退也可以用面向的方向
                target.m_5997_(vec.f_82479_, 0.1, vec.f_82481_);
            }
            if (knockback > 0) {
                checkAndDestroyBlock(target);
            }
        });
    }
    // 方块破坏逻辑
    private void checkAndDestroyBlock(LivingEntity target) {
        // Checks only the one block at the target's position; it breaks with drops at 60% when its
        // collision bounds overlap the velocity-shifted box, its hardness is at most 5, and it
        // lies above this entity's feet. Nothing breaks while the mob griefing rule is off.
        if (!this.m_9236_().m_46469_().m_46207_(GameRules.f_46132_)) return;
        // 1. 找到目标的 AABB（包含速度预判）
        AABB targetBox = target.m_20191_().m_82383_(target.m_20184_());

        // 2. 找到目标所在位置的方块
        BlockPos blockPos = BlockPos.m_274446_(target.m_20182_());

        BlockState blockState = this.m_9236_().m_8055_(blockPos);
        VoxelShape shape = blockState.m_60812_(this.m_9236_(), blockPos);

        // 3. 检测：1. 有碰撞箱 2. 与目标碰撞盒相交
        if (!shape.m_83281_() && shape.m_83215_().m_82338_(blockPos).m_82381_(targetBox)) {
            float destroySpeed = blockState.m_60800_(this.m_9236_(), blockPos);
            if (destroySpeed <= 5.0F) {
                if (blockPos.m_123342_() > this.m_20186_() && this.m_9236_().f_46441_.m_188501_() < 0.6f) {
                    this.m_9236_().m_46961_(blockPos, true);
                }
            }
        }
    }
    /**
     * Server only: spawns 15 and then 8 particles at the target's mid-height, with the first burst
     * spread by its width and height.
     */
    private void spawnAttackHitParticles(LivingEntity target) {
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof net.minecraft.server.level.ServerLevel server) {
            // 在目标身上生成粒子
            Vec3 pos = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);

            // 1. 破坏粒子 (烟尘)
            server.m_8767_(ParticleTypes.f_123797_,
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    15, // 数量
                    target.m_20205_() * 0.4, target.m_20206_() * 0.3, target.m_20205_() * 0.4, // 扩散范围
                    0.15);

            // 2. 打击感粒子 (火花)
            server.m_8767_(ParticleTypes.f_123766_,
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    8, 0.0, 0.2, 0.0, 0.05);
        }
    }

    /**
     * Clears the skill, resets both timers, opens a full 60-tick invisibility window and paths 6
     * blocks away from the target.
     */
    private void finishSkill(LivingEntity target) {
        this.f_19804_.m_135381_(CURRENT_SKILL, 0);
        this.skillTimer = 0;
        this.cycleTimer = 0;

        // 技能结束后的立即隐身逻辑
        this.f_19804_.m_135381_(INVISIBLE_TICKS, INVISIBLE_DURATION);
        this.hitsTakenDuringVisible = 0;

        // 微微拉开一点距离营造“拔刀”感
        escapeFromTarget(target, 6.0);
    }

    /**
     * The direction points from the target to this entity; if the positions coincide, it
     * normalizes to zero and the destination is its own spot. Paths at speed 0.8.
     */
    private void escapeFromTarget(LivingEntity target, double distance) {
        // 基于目标位置计算反方向向量
        Vec3 dir = this.m_20182_().m_82546_(target.m_20182_()).m_82541_(); // 指向目标的反向
        Vec3 dest = this.m_20182_().m_82549_(dir.m_82490_(distance)); // 计算逃跑的目标点
        this.m_21573_().m_26519_(dest.f_82479_, dest.f_82480_, dest.f_82481_, 0.8D);
    }

    // ==========================================
    //              无敌阶段逻辑 (消失)
    // ==========================================
    private void handleInvinciblePhase() {
        // The flag and counter are read once here, so the lock below begins only on the tick after
        // entry.
        boolean isInvincible = this.f_19804_.m_135370_(IS_INVINCIBLE_PHASE);
        int invincibleTicks = this.f_19804_.m_135370_(INVINCIBLE_PHASE_TICKS);

        // 1. 检查血量是否低于 10%
        if (this.m_21223_() <= this.m_21233_() * 0.1F && !isInvincible) {

            // --- 10% 概率获得皮肤 ---
            // 逻辑：在服务端触发，0.1F 代表每次尝试有 10% 几率
            if (!this.m_9236_().f_46443_ && this.m_9236_().f_46441_.m_188501_() < 0.1f) {
                // After the 10% roll, drops one item of this registry id only if it resolves to a
                // real item; if the id is not registered, the lookup gives air or null and nothing
                // drops.
                ResourceLocation skinLocation = ResourceLocation.fromNamespaceAndPath("untapped", "example_user_skin");
                Item skinItem = ForgeRegistries.ITEMS.getValue(skinLocation);

                if (skinItem != null && skinItem != Items.f_41852_) {
                    this.m_19998_(skinItem); // 在当前位置掉落物品
                }
            }

            // --- 执行原有的消失逻辑 ---
            this.f_19804_.m_135381_(IS_INVINCIBLE_PHASE, true);
            this.f_19804_.m_135381_(INVINCIBLE_PHASE_TICKS, 0);
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
            this.m_6710_(null);
            this.forceNearbyMobsDropTarget();

            // --- 在当前位置生成 TIME_PORTAL ---
            if (!this.m_9236_().f_46443_) { // 确保只在服务端生成
                // Creates a TIME_PORTAL entity at the block position of this entity's feet, with
                // its yaw and pitch, on the server only.
                net.minecraft.world.entity.EntityType<?> timePortalType = EntityRegistry.TIME_PORTAL.get();
                net.minecraft.world.entity.Entity timePortal = timePortalType.m_20615_(this.m_9236_());
                if (timePortal != null) {
                    // 设置门的位置为当前实体脚下
                    timePortal.m_20035_(net.minecraft.core.BlockPos.m_274446_(this.m_20182_()), this.m_146908_(), this.m_146909_());
                    this.m_9236_().m_7967_(timePortal);
                }
            }
        }

        // 2. 每一刻锁定实体位置和状态
        if (isInvincible) {
            this.f_19804_.m_135381_(INVINCIBLE_PHASE_TICKS, invincibleTicks + 1);
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
            // The counter here is the pre-increment value, so removal comes on the eleventh tick
            // after entry: values 0 to 9 only count up, and 10 removes the entity from the level.
            if (invincibleTicks >= 10) {
                this.m_146870_();
            }
        }
    }

    /**
     * Maps the countdown to a 0 to 1 progress, with elapsed = 60 - (ticksLeft - partialTick): it
     * rises over 20 elapsed ticks, holds at 1 until 40, then falls. For example, 50 left gives
     * 0.5, 30 gives 1.0 and 5 gives 0.25, while 0 or fewer, or any VISIBLE_TICKS, gives 0.
     */
    public float getInvisibilityProgress(float partialTick) {
        if (this.f_19804_.m_135370_(VISIBLE_TICKS) > 0) return 0.0F;

        int ticksLeft = this.f_19804_.m_135370_(INVISIBLE_TICKS);
        if (ticksLeft <= 0) return 0.0F;

        float elapsed = (float) INVISIBLE_DURATION - (ticksLeft - partialTick);
        if (elapsed < FADE_TICKS) return elapsed / FADE_TICKS;
        if (elapsed < INVISIBLE_DURATION - FADE_TICKS) return 1.0F;
        return 1.0F - (elapsed - (INVISIBLE_DURATION - FADE_TICKS)) / (float) FADE_TICKS;
    }

    public float getStepHeight() {
        return 1.5f; // 可直接迈上1.5格高
    }

    // ==========================================
// 重写移动逻辑 (水中推力)
// ==========================================
    @Override
    public void m_7023_(@NotNull Vec3 travelVector) {
        // 检查是否在水中
        if (!this.m_20069_() && !this.m_5842_()) {
            super.m_7023_(travelVector);
            return;
        }

        // --- 新版水中游动逻辑 ---
        double x = travelVector.f_82479_; // 对应 strafe (左右)
        double y = travelVector.f_82480_; // 对应 垂直
        double z = travelVector.f_82481_; // 对应 forward (前后)

        // 1. 基础移动速度乘以水中速度倍率
        double speed = this.m_21133_(Attributes.f_22279_) * SWIM_SPEED_MULTIPLIER;

        // 2. 根据当前机身朝向计算游动方向
        float yaw = this.m_146908_();
        // Rotates the strafe and forward inputs by yaw into world X and Z: at yaw 0, forward 1
        // gives X 0 and Z 1, and at yaw 90 it gives X -1 and Z 0. With the 0.6 base speed, each
        // axis is then scaled by 1.08.
        double sinYaw = Math.sin(Math.toRadians(yaw));
        double cosYaw = Math.cos(Math.toRadians(yaw));

        // 将移动指令转换为世界坐标系的移动向量
        double moveX = (x * cosYaw - z * sinYaw) * speed;
        double moveZ = (x * sinYaw + z * cosYaw) * speed;

        // 3. 垂直移动速度
        double moveY = y * SWIM_UPWARD_SPEED;

        // 4. 如果没有水平移动指令，直接朝目标游动
        if (Math.abs(x) < 0.01 && Math.abs(z) < 0.01 && !this.m_9236_().f_46443_) {
            // Server-only fallback when there is no horizontal input: it heads straight for a live
            // target at half speed, 0.54 from the base value, and moves up or down at 0.28 once
            // the height gap exceeds 1 block.
            LivingEntity target = this.m_5448_();
            if (target != null && target.m_6084_()) {
                // 朝向目标游动
                Vec3 toTarget = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                moveX = toTarget.f_82479_ * speed * 0.5;
                moveZ = toTarget.f_82481_ * speed * 0.5;
                // 如果目标在上方或下方，微调Y轴
                double yDiff = target.m_20186_() - this.m_20186_();
                if (Math.abs(yDiff) > 1.0) moveY = Math.signum(yDiff) * SWIM_UPWARD_SPEED * 0.8;
            }
        }

        // 5. 应用速度并交给原版处理最后的碰撞和效果
        this.m_20334_(moveX, moveY, moveZ);
        super.m_7023_(Vec3.f_82478_); // 传入0，让原版基于当前速度完成 move() 调用
    }

    @Override
    public boolean m_6051_() {
        return false;
    }

    public boolean m_5825_() {
        return true;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Chooses one clip by priority each time it is evaluated: active skill, invincible phase,
        // falling, water, walking, then idle. CURRENT_SKILL and the phase flag come from synced
        // data, while the skill-end checks read attackTick, a plain field advanced only by
        // server-side skill code.
        AnimationController<SubdoraEntity> controller = new AnimationController<>(this, "unified_controller", 0, state -> {
            int skill = this.f_19804_.m_135370_(CURRENT_SKILL);

            // --- 条件 1：技能播放优先级最高 ---
            if (skill == 1) {
                if (this.attackTick >= 36) return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
                return state.setAndContinue(RawAnimation.begin().thenPlay("knock"));
            }

            if (skill == 2) {
                if (this.attackTick >= 43) return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
                return state.setAndContinue(RawAnimation.begin().thenPlay("kick"));
            }

            if (skill == SKILL_DODGE) {
                if (this.attackTick >= 35) return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
                return state.setAndContinue(RawAnimation.begin().thenPlay("invisiable"));
            }

            // --- 条件 2：无敌阶段/消失阶段 ---
            if (this.f_19804_.m_135370_(IS_INVINCIBLE_PHASE)) {
                return state.setAndContinue(RawAnimation.begin().thenLoop("invisiable"));
            }

            // --- 条件 3：核心物理逻辑 ---
            // 1. 下落：不在地面、不在水里、Y轴速度下降
            if (!this.m_20096_() && this.m_20184_().f_82480_ < 0.0 && !this.m_6069_() && !this.m_20069_() && !this.m_5842_()) {
                return state.setAndContinue(RawAnimation.begin().thenLoop("fall"));
            }

            // 2. 水生逻辑：如果在游泳或在水里
            if (this.m_6069_() || this.m_20069_() || this.m_5842_()) {
                return state.setAndContinue(RawAnimation.begin().thenLoop("swim"));
            } else {
                // 3. 陆地逻辑：移动状态
                if (state.isMoving()) {
                    return state.setAndContinue(RawAnimation.begin().thenLoop("walk"));
                }
                return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
            }
        });
        controllers.add(controller);
    }

    /**
     * Returns the one cache built with the entity, from which GeckoLib reads this instance's
     * animation state.
     */
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
