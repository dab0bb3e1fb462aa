package chrono.entity;

import chrono.block.BlockRegistry;
import chrono.entity.util.MaltruantFactionHelper;
import chrono.event.TimeBeastClientHandler;
import chrono.network.ChronoNetwork;
import chrono.network.packet.CameraShakePacket;
import chrono.network.packet.ChronoImpactPulsePacket;
import chrono.network.packet.ExoSkullCollapsePacket;
import chrono.network.packet.GrayscaleBlockPacket;
import chrono.particle.ParticleRegistry;
import chrono.sound.BossBgmSound;
import chrono.sound.SoundsRegistry;
import chrono.time.GrayBlockServerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class TimeBeastEntity extends Monster implements GeoEntity {
    
    /**
     * Synced sleep flag, true by default so a fresh spawn starts asleep. On the client, a change
     * to it or to DATA_SHOW_BOSS_EFFECTS re-runs the boss music logic through the data-change
     * hook.
     */
    public static final EntityDataAccessor<Boolean> DATA_IS_DORMANT = SynchedEntityData.m_135353_(TimeBeastEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Synced walk flag, read on the client to pick the walk animation. The combat cycle sets it
     * from isChasing, and it is cleared whenever the mob sleeps or starts awakening.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_MOVING = SynchedEntityData.m_135353_(TimeBeastEntity.class, EntityDataSerializers.f_135035_); 
    
    /**
     * Synced attack flag, recomputed each server tick from the swing state or attackingTimer.
     * While it is set, knockback, pushes and being pushed are ignored.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_ATTACKING = SynchedEntityData.m_135353_(TimeBeastEntity.class, EntityDataSerializers.f_135035_); 

    /**
     * Synced shot flag. On the server it is mirrored by entity tags, and while it is set the
     * travel override holds the body still and melee hits are refused.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_IN_SHOT_STATE = SynchedEntityData.m_135353_(TimeBeastEntity.class, EntityDataSerializers.f_135035_); 
    
    /**
     * Synced boss-presentation flag, true by default. It is cleared for summoned allies, and
     * canRenderBossBar requires it.
     */
    public static final EntityDataAccessor<Boolean> DATA_SHOW_BOSS_EFFECTS = SynchedEntityData.m_135353_(TimeBeastEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Synced flag raised for a few ticks after a projectile dodge. While it is set, projectile
     * damage is ignored and the mob neither pushes nor is pushed.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_PHASING = SynchedEntityData.m_135353_(TimeBeastEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Synced flag for the awakening sequence that startAwakening begins on waking. It holds
     * movement and selects the shot animation.
     */
    public static final EntityDataAccessor<Boolean> DATA_IS_AWAKENING = SynchedEntityData.m_135353_(TimeBeastEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Hitbox width and height used for every pose; the eye sits at 88% of the height, about 3.74
     * blocks.
     */
    private static final float MODEL_WIDTH = 3.75F;
    private static final float MODEL_HEIGHT = 4.25F;
    /**
     * Particle counts for the wide outer burst and the tight inner burst that
     * chrono$spawnTeleportGlitch spawns at both ends of a teleport.
     */
    private static final int TELEPORT_GLITCH_PARTICLE_COUNT = 18;
    private static final int TELEPORT_GLITCH_PARTICLE_COUNT_INNER = 8;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Counts client ticks since this instance appeared on the client; the boss bar waits until it
     * passes 10.
     */
    private int clientSpawnTick = 0;
    /**
     * UUID of the living entity whose hit woke the mob. The tick clears it, together with
     * isAttackedActivated, once that entity is missing, dead or in the Maltruant faction.
     */
    private UUID attackerUUID = null;
    private UUID summonerUUID = null;
    /**
     * True while the mob was woken by being hit; the once-per-second proximity check leaves sleep
     * and wake decisions alone while it holds.
     */
    private boolean isAttackedActivated = false;
    /**
     * Hysteresis pair: the mob wakes when a valid player is within 24 blocks, but only goes back
     * to sleep when none is within 48 and the target-death delay has run out.
     */
    private static final double ACTIVATION_RANGE = 24.0;
    private static final double DEACTIVATION_RANGE = 48.0;

    /**
     * Static, so one value is shared by every instance in the same runtime rather than held per
     * entity.
     */
    public static BossBgmSound currentBgm = null;
    public static boolean isBgmPlaying = false;

    /**
     * Tick count at the last dormant-state check; the tick compares it with the current tick count
     * so the check runs once every 20 ticks.
     */
    private int lastCheckTime = 0;
    private Vec3 lastPosition = Vec3.f_82478_;
    private int moveCheckTimer = 0;

    /**
     * Client-side name of the animation last chosen by determineCurrentAnimation, with a counter
     * that restarts on each change and stops at 5.
     */
    private String currentAnimation = "idle";
    private int animationTransitionTimer = 0;

    /**
     * Looping clips for the steady states; the attack and shot clips play once and hold until the
     * controller is switched.
     */
    private static final RawAnimation DORMANT_ANIM = RawAnimation.begin().thenLoop("dormant");
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK_ANIM = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation ATTACK_ANIM = RawAnimation.begin().thenPlay("attack");
    private static final RawAnimation SHOT_ANIM = RawAnimation.begin().thenPlay("shot");

    /**
     * Per-call probability, 2%, that tryTeleportToAiDestination jumps to the end of the current
     * path.
     */
    private static final double TELEPORT_CHANCE = 0.02;
    
    /**
     * Cooldown of 80 ticks written to globalTeleportCd by every successful teleport, and reused as
     * TELEPORT_COOLDOWN by the stuck and path-jump teleports.
     */
    private static final int UNIFIED_TELEPORT_COOLDOWN = 80;
    
    private static final int TELEPORT_COOLDOWN = UNIFIED_TELEPORT_COOLDOWN;
    
    private int teleportCooldownTimer = 0;
    private int globalTeleportCd = 0;

    private static final int HURT_TELEPORT_RANGE = 12;
    private static final int HURT_TELEPORT_COOLDOWN = 160;
    
    /**
     * A projectile dodge aims 8 blocks sideways from the body and then keeps the mob phasing for 8
     * ticks.
     */
    private static final int PROJECTILE_DODGE_DISTANCE = 8;
    private static final int PROJECTILE_PHASE_TICKS = 8;
    private int hurtTeleportCooldown = 0;

    /**
     * Set to 20 on death; tickDeath counts it down and removes the entity on the server when it
     * reaches zero, and the AI step is skipped while it is positive.
     */
    private int deathAnimTimer = 0;

    /**
     * Scoreboard team used to tint the glow outline dark red; the glow and team membership are
     * applied during special recovery and by flashRedGlow.
     */
    private int tpGlowTick = 0;
    private boolean pendingGlowEnable = false;
    private boolean pendingRemoveTeam = false;
    private static final String TP_GLOW_TEAM = "chrono_tp_red";

    /**
     * Hits taken while the post-teleport freeze is running; at 2 or more the combat cycle can make
     * an emergency retreat into shot state.
     */
    private int postTeleportHurtCount = 0;

    /**
     * Keeps the attack state up for 10 ticks after a swing starts, so the attack animation and the
     * movement lock outlast a short swing.
     */
    private int attackingTimer = 0;
    private static final int ATTACK_INVULNERABLE_DURATION = 10;

    /**
     * Per-tick change in the client shot glow: fading in from 0 takes 6 ticks at 0.18 per tick,
     * fading out from 1 takes 9 ticks at 0.12.
     */
    private static final float SHOT_PULSE_FADE_IN_STEP = 0.18F;
    private static final float SHOT_PULSE_FADE_OUT_STEP = 0.12F;
    private float shotPulseRenderStrength = 0.0F;
    private float prevShotPulseRenderStrength = 0.0F;

    /**
     * Entity-event id broadcast by the server; the client override of the event handler sets the
     * awaken pulse to full strength when it arrives.
     */
    private static final byte AWAKEN_PULSE_EVENT = 70;
    private float awakenPulseRenderStrength = 0.0F;
    private float prevAwakenPulseRenderStrength = 0.0F;

    private static final int ATTACK_AFTER_TELEPORT_RANGE = 8;
    private static final int ATTACK_AFTER_TELEPORT_COOLDOWN = 100;
    /**
     * Counted down each server tick and saved and loaded with the other timers.
     */
    private int attackAfterTeleportCooldown = 0;

    private static final double MELEE_TELEPORT_TRIGGER_DISTANCE = 6.0;
    
    /**
     * Set when the current swing has applied its area hit, and cleared once the swing ends, so
     * each swing hits once.
     */
    private boolean hasDealtDamageThisSwing = false;

    /**
     * Edge-stuck detection: five consecutive checks with less than 0.1 block of movement, measured
     * from stuckCheckPosition, trigger a teleport.
     */
    private int edgeStuckTimer = 0;
    private static final int EDGE_STUCK_THRESHOLD = 5;
    private Vec3 stuckCheckPosition = Vec3.f_82478_;

    /**
     * Walk-stuck detection: while flagged as moving, staying within about 1.41 blocks (2.0
     * squared) of the start point for 5 updates forces a teleport.
     */
    private static final int WALK_STUCK_THRESHOLD = 5;
    private static final double WALK_STUCK_DISPLACEMENT_SQR = 2.0;
    private int walkStuckTimer = 0;
    private Vec3 walkStuckStartPos = Vec3.f_82478_;

    /**
     * Entity tags: the standard tag is re-added every server tick if missing, and the shot tag is
     * present only while in shot state.
     */
    private static final String SHOT_TAG = "time_beast_shot";
    private static final String STANDARD_TAG = "time_beast";
    
    /**
     * A normal shot teleport can repeat every 600 ticks, and each shot stay lasts 60 ticks.
     */
    private static final int SHOT_TELEPORT_INTERVAL = 600;
    private static final int SHOT_STAY_DURATION = 60;

    /**
     * Teleports set this lock to 20 ticks, and no shot teleport can start until it runs out.
     */
    private static final int SKILL_LOCK_AFTER_TELEPORT_TICKS = 20;
    private int skillLockAfterTeleportTimer = 0;

    /**
     * A shot teleport starts only when the target is 7 to 12 blocks away and visible; firing then
     * continues while the target stays within 24 blocks and in sight. Melee reach is not read
     * here.
     */
    private static final int SHOT_TELEPORT_RANGE = 12;
    private static final double SHOT_TRIGGER_MIN_DISTANCE = 7.0;
    private static final double SHOT_TRIGGER_MAX_DISTANCE = 12.0;
    private static final double SHOT_FIRE_MAX_DISTANCE = 24.0;
    private static final double MELEE_ATTACK_REACH = 3.5;
    
    /**
     * While asleep the mob heals 2% of max health once every 20 ticks, for example 4 health per
     * second at 200 max.
     */
    private static final float DORMANT_HEAL_PERCENT_PER_SECOND = 0.02F;
    
    /**
     * Delay armed when the current target dies, before the mob may go back to sleep.
     */
    private static final int TARGET_DEATH_DORMANT_DELAY_TICKS = 60;
    private int targetDeathDormantTimer = 0;
    
    /**
     * For 10 ticks after each teleport, the tick zeroes velocity and stops navigation, and the
     * travel override refuses movement.
     */
    private int postTeleportFreezeTimer = 0;
    private static final int POST_TELEPORT_FREEZE_TICKS = 10;

    private int shotTeleportCooldown = 0;
    private int shotStayTimer = 0;
    private int shotFireDelay = 0;
    
    /**
     * One incoming hit of at least 50, measured before any cap, starts the special volley when the
     * 600-tick cooldown allows it. The volley runs 60 ticks after a 15-tick delay, and the 60-tick
     * recovery then heals 0.6 per tick, 36 health in total.
     */
    private static final float SPECIAL_SKILL_DAMAGE_THRESHOLD = 50.0F;
    private static final int SPECIAL_SKILL_COOLDOWN_TICKS = 600;
    private static final int SPECIAL_SHOT_DURATION = 60;
    private static final int SPECIAL_SHOT_FIRE_DELAY = 15;
    private static final int SPECIAL_RECOVERY_DURATION = 60;
    private static final float SPECIAL_HEAL_PER_TICK = 0.6F;
    private static final double SPECIAL_IMPACT_RANGE = 6.0;
    private static final double SPECIAL_GRAYBLOCK_RANGE = 5.0;
    
    private int specialSkillCooldown = 0;
    private int specialShotTimer = 0;
    private int specialFireDelay = 0;
    private int specialRecoveryTimer = 0;
    private boolean isInSpecialShot = false;
    private boolean isInSpecialRecovery = false;

    /**
     * Incoming damage is clipped to 20 per hit before the same-type multiplier, and projectile
     * damage is clipped to 20 again after it.
     */
    private static final float MAX_DAMAGE_PER_HIT = 20.0F;
    private static final int HURT_COOLDOWN_TICKS = 5;
    private static final float RAPID_HIT_DAMAGE_CAP = 2.0F;
    private static final float PROJECTILE_DAMAGE_CAP = 20.0F;
    private int lastHurtTime = 0;

    private int phasingTicks = 0;

    /**
     * Same-type scaling: each repeat of a damage type within 60 ticks cuts the multiplier by 0.15,
     * down to 0.5. Hits one to five of a type get 1.0, 0.85, 0.7, 0.55 and 0.5.
     */
    private static final int DAMAGE_TYPE_RESIST_WINDOW = 60;
    private static final float DAMAGE_TYPE_RESIST_DECAY = 0.15F;
    private static final float DAMAGE_TYPE_RESIST_MIN = 0.5F;
    private String lastDamageTypeId = "";
    private int consecutiveSameDamageCount = 0;
    private int damageTypeResistTimer = 0;

    /**
     * The awakening sequence lasts 21 ticks. Every valid target within 12 blocks is thrown outward
     * at 1.2 (2.0 × 0.6) with 0.55 lift and takes 6 damage.
     */
    private static final int AWAKEN_DURATION = 21;
    private static final double AWAKEN_KNOCKBACK_RANGE = 12.0;
    private static final float AWAKEN_KNOCKBACK_STRENGTH = 2.0F;
    private static final double AWAKEN_DAMAGE_RANGE = 6.0;
    private static final float AWAKEN_DAMAGE = 6.0F;
    private int awakenTimer = 0;

    /**
     * After a combat teleport, a roll below 0.10 enters shot state, a roll below 0.65 starts a
     * chase, and any higher roll waits 60 ticks for the next teleport.
     */
    private static final int COMBAT_TELEPORT_INTERVAL = 60;
    private static final double POST_TELEPORT_ATTACK_CHANCE = 0.55;
    private static final double POST_TELEPORT_SHOT_CHANCE = 0.10;
    private int combatTimer = 0;
    private int attackSequenceCount = 0;
    /**
     * Gap between chained swings in one attack sequence; attackSequenceCount above zero also
     * counts as the attack animation being active.
     */
    private static final int ATTACK_SEQUENCE_DELAY = 20;
    private int attackSequenceTimer = 0;
    private int attackHurtCount = 0;
    private boolean isChasing = false;

    /**
     * After a teleport-away, melee is blocked for 25 ticks, or for 50 ticks after a finished swing
     * chain.
     */
    private int meleeReactionCooldown = 0;
    private static final int MELEE_REACTION_COOLDOWN = 25;

    private static final EntityDataAccessor<Boolean> DATA_IS_RAGING = SynchedEntityData.m_135353_(TimeBeastEntity.class, EntityDataSerializers.f_135035_);
    
    /**
     * Rage lasts 200 ticks. It starts when 40 damage, counted after scaling, or 10 hits land
     * within a 60-tick window; while raging, the shot cooldown falls 3 per tick and is reset to
     * 600 / 3 = 200 ticks.
     */
    private static final int RAGE_DURATION = 200;
    
    private static final int RAGE_DAMAGE_WINDOW = 60;
    
    private static final float RAGE_DAMAGE_THRESHOLD = 40.0F;
    
    private static final int RAGE_HIT_COUNT_THRESHOLD = 10;
    
    private static final int RAGE_SHOT_CD_MULTIPLIER = 3;

    /**
     * Field copy of the synced rage flag, kept in step by setRaging.
     */
    private boolean isRaging = false;
    private int rageTimer = 0;
    private float recentDamageSum = 0.0F;
    private int recentDamageTimer = 0;
    private int recentHitCount = 0;

    /**
     * Sound events resolved once, when the class is initialised.
     */
    private static final SoundEvent CUSTOM_TELEPORT_SOUND = SoundsRegistry.CUSTOM_TELEPORT.get();
    private static final SoundEvent CUSTOM_HURT_SOUND = SoundsRegistry.CUSTOM_HURT.get();
    private static final SoundEvent CUSTOM_ATTACK_SOUND = SoundsRegistry.CUSTOM_ATTACK.get();
    private static final SoundEvent MALTRUANT_HAND_CANNON_SOUND = SoundsRegistry.SHOT_BEAM.get();
    
    /**
     * Loot table id returned by the loot-table override below.
     */
    private static final ResourceLocation LOOT_TABLE = ResourceLocation.fromNamespaceAndPath("chrono", "entities/time_beast");
    
    /**
     * The special volley fires only at targets within 16 blocks; the normal beam reaches 24.
     */
    private static final double SPECIAL_SHOT_FIRE_MAX_DISTANCE = 16.0;

    @Override
    @NotNull
    protected ResourceLocation m_7582_() {
        return LOOT_TABLE;
    }

    /**
     * Drops one experience orb on the server worth a random 500 to 1000 points, at the body's
     * current position.
     */
    @Override
    protected void m_21226_() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            RandomSource randomSource = this.m_217043_();
            int exp = Mth.m_216271_(randomSource, 500, 1000);
            serverLevel.m_7967_(new ExperienceOrb(serverLevel, this.m_20185_(), this.m_20186_(), this.m_20189_(), exp));
        }
    }

    /**
     * The three tracking vectors start at the origin, and the step-up height is raised to 3. The
     * shot cooldown starts full, so the first shot teleport waits out 600 ticks of cooldown
     * counted while a target is held. lastHurtTime starts 5 ticks in the past.
     */
    public TimeBeastEntity(EntityType<? extends Monster> type, Level entityLevel) {
        super(type, entityLevel);
        this.lastPosition = Vec3.f_82478_;
        this.stuckCheckPosition = Vec3.f_82478_;
        this.walkStuckStartPos = Vec3.f_82478_;
        this.m_274367_(3.0F);
        this.shotTeleportCooldown = SHOT_TELEPORT_INTERVAL;
        this.shotStayTimer = 0;
        this.lastHurtTime = -HURT_COOLDOWN_TICKS;
        this.attackerUUID = null;
        this.isAttackedActivated = false;
    }

    /**
     * Returns the same fixed box for every pose, so crouching or other poses do not shrink the
     * hitbox.
     */
    @Override
    @NotNull
    public EntityDimensions m_6972_(@NotNull Pose pose) {
        return EntityDimensions.m_20395_(MODEL_WIDTH, MODEL_HEIGHT);
    }

    /**
     * Eye height is 88% of the box height: 4.25 × 0.88 = 3.74 blocks.
     */
    @Override
    protected float m_6431_(@NotNull Pose pose, @NotNull EntityDimensions size) {
        return size.f_20378_ * 0.88F;
    }

    /**
     * After the inherited refresh, the bounding box is rebuilt from the current position so it
     * matches the fixed size; the teleport helper calls this after moving the body.
     */
    @Override
    public void m_6210_() {
        super.m_6210_();
        this.m_20011_(this.m_142242_());
    }

    /**
     * When the sleep or boss-effects flag arrives on the client, the music logic runs at once
     * rather than waiting for the next client tick.
     */
    @Override
    public void m_7350_(@NotNull EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (this.m_9236_().f_46443_ && (DATA_IS_DORMANT.equals(key) || DATA_SHOW_BOSS_EFFECTS.equals(key))) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TimeBeastClientHandler.handleBgmLogic(this));
        }
    }

    /**
     * The boss bar is shown once the entity has existed on the client for more than 10 ticks, boss
     * effects are enabled, and it is not a summoned ally.
     */
    public boolean canRenderBossBar() {
        return clientSpawnTick > 10 && this.f_19804_.m_135370_(DATA_SHOW_BOSS_EFFECTS) && !this.isMaltruantSummonedAlly();
    }

    /**
     * Registers every synced flag with its default. Dormant and boss effects start true, and all
     * the others start false.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_IS_DORMANT, true);
        this.f_19804_.m_135372_(DATA_IS_MOVING, false);
        this.f_19804_.m_135372_(DATA_IS_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_IS_IN_SHOT_STATE, false);
        this.f_19804_.m_135372_(DATA_SHOW_BOSS_EFFECTS, true);
        this.f_19804_.m_135372_(DATA_IS_PHASING, false);
        this.f_19804_.m_135372_(DATA_IS_AWAKENING, false);
        this.f_19804_.m_135372_(DATA_IS_RAGING, false);
    }

    public boolean isDormant() {
        return this.f_19804_.m_135370_(DATA_IS_DORMANT);
    }

    public boolean isMoving() {
        return this.f_19804_.m_135370_(DATA_IS_MOVING);
    }

    public boolean isAttacking() {
        return this.f_19804_.m_135370_(DATA_IS_ATTACKING);
    }

    public boolean isInShotState() {
        return this.f_19804_.m_135370_(DATA_IS_IN_SHOT_STATE);
    }
    
    public boolean isRaging() {
        return this.f_19804_.m_135370_(DATA_IS_RAGING);
    }

    public boolean isPhasing() {
        return this.f_19804_.m_135370_(DATA_IS_PHASING);
    }

    public boolean isAwakening() {
        return this.f_19804_.m_135370_(DATA_IS_AWAKENING);
    }

    private void setAwakening(boolean awakening) {
        this.f_19804_.m_135381_(DATA_IS_AWAKENING, awakening);
    }

    /**
     * Writes both the synced flag and the field copy, so isRaging() and the rage field agree.
     */
    private void setRaging(boolean raging) {
        this.f_19804_.m_135381_(DATA_IS_RAGING, raging);
        this.isRaging = raging;
    }

    public void setSummonerUUID(@Nullable UUID summonerUUID) {
        this.summonerUUID = summonerUUID;
    }

    @Nullable
    public UUID getSummonerUUID() {
        return this.summonerUUID;
    }

    /**
     * Counts as a summoned ally when a summoner UUID is set or the friend tag is present, even if
     * the summoner is gone.
     */
    private boolean isMaltruantSummonedAlly() {
        return this.summonerUUID != null || this.m_19880_().contains("time_beast_friend");
    }

    /**
     * Writes the flag only when it is still set, so repeated calls do not keep updating the synced
     * value.
     */
    private void disableStandaloneBossEffectsForSummon() {
        if (!this.f_19804_.m_135370_(DATA_SHOW_BOSS_EFFECTS)) {
            return;
        }
        this.f_19804_.m_135381_(DATA_SHOW_BOSS_EFFECTS, false);
    }

    /**
     * Runs on the server each tick. When the summoner resolves to a live MaltruantEntity, boss
     * effects and hit-activation are dropped; the mob wakes and copies the summoner's shared
     * target as both its target and its last attacker, or clears both when there is none. A
     * missing or dead summoner leaves everything as it is.
     */
    private void syncSummonerTarget() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel) || this.summonerUUID == null) {
            return;
        }

        Entity summoner = serverLevel.m_8791_(this.summonerUUID);
        if (!(summoner instanceof MaltruantEntity maltruant) || !summoner.m_6084_()) {
            return;
        }

        this.disableStandaloneBossEffectsForSummon();
        this.attackerUUID = null;
        this.isAttackedActivated = false;
        LivingEntity summonTarget = maltruant.getSummonSharedTarget();
        if (summonTarget != null) {
            if (this.isDormant()) {
                this.setDormant(false);
            }
            if (this.m_5448_() != summonTarget) {
                this.m_6710_(summonTarget);
            }
            if (this.m_21188_() != summonTarget) {
                this.m_6703_(summonTarget);
            }
            return;
        }

        if (this.m_5448_() != null || this.m_21188_() != null) {
            this.m_6710_(null);
            this.m_6703_(null);
        }
    }

    private void setPhasing(boolean phasing) {
        this.f_19804_.m_135381_(DATA_IS_PHASING, phasing);
    }

    /**
     * Uses max, so a shorter request never cuts an existing phasing window short.
     */
    private void enterPhasing(int ticks) {
        this.setPhasing(true);
        this.phasingTicks = Math.max(this.phasingTicks, ticks);
    }

    /**
     * On the server, entering shot state adds the shot tag and the standard tag; leaving removes
     * only the shot tag, so the standard tag stays.
     */
    private void setInShotState(boolean inShotState) {
        this.f_19804_.m_135381_(DATA_IS_IN_SHOT_STATE, inShotState);
        if (!this.m_9236_().f_46443_) {
            if (inShotState) {
                if (!this.m_19880_().contains(STANDARD_TAG)) {
                    this.m_20049_(STANDARD_TAG);
                }
                if (!this.m_19880_().contains(SHOT_TAG)) {
                    this.m_20049_(SHOT_TAG);
                }
            } else {
                if (this.m_19880_().contains(SHOT_TAG)) {
                    this.m_20137_(SHOT_TAG);
                }
            }
        }
    }

    private void setMoving(boolean moving) {
        this.f_19804_.m_135381_(DATA_IS_MOVING, moving);
    }

    private void setAttacking(boolean attacking) {
        this.f_19804_.m_135381_(DATA_IS_ATTACKING, attacking);
    }

    /**
     * Puts the mob to sleep before the inherited death handling, which clears combat state, then
     * starts the 20-tick removal countdown that tickDeath reads.
     */
    @Override
    public void m_6667_(@NotNull DamageSource source) {
        this.setDormant(true);
        super.m_6667_(source);
        this.deathAnimTimer = 20;
    }

    /**
     * Replaces the inherited death tick. Two inherited counters are held at zero, and removal with
     * reason KILLED happens on the server once deathAnimTimer runs out.
     */
    @Override
    protected void m_6153_() {
        this.f_20919_ = 0;
        this.f_20916_ = 0;
        if (this.deathAnimTimer > 0) {
            this.deathAnimTimer--;
            if (this.deathAnimTimer <= 0 && !this.m_9236_().m_5776_()) {
                this.m_142687_(Entity.RemovalReason.KILLED);
            }
        }
    }

    /**
     * Returns early when the flag already matches, so repeated wake calls do not restart the
     * awakening. On the server, any change resets the moving, attack and shot state and the shot
     * cooldown.
     */
    public void setDormant(boolean dormant) {
        if (this.isDormant() == dormant) return;
        this.f_19804_.m_135381_(DATA_IS_DORMANT, dormant);
        
        if (!this.m_9236_().f_46443_) {
            this.setMoving(false);
            this.setAttacking(false);
            this.setInShotState(false); 
            this.shotStayTimer = 0;
            this.shotTeleportCooldown = SHOT_TELEPORT_INTERVAL;
            
            // Going to sleep clears target, last attacker, stuck tracking, phasing, rage,
            // awakening and combat-cycle state, and turns off gravity-exemption and AI-driven
            // flags, so the next wake starts fresh.
            if (dormant) {
                this.m_20242_(false);
                this.m_21561_(false);
                this.m_6710_(null);
                this.m_6703_(null);
                this.teleportCooldownTimer = 0;
                this.hurtTeleportCooldown = 0;
                this.attackingTimer = 0;
                this.attackAfterTeleportCooldown = 0;
                this.edgeStuckTimer = 0;
                this.walkStuckTimer = 0;
                this.walkStuckStartPos = this.m_20182_();
                this.attackerUUID = null;
                this.isAttackedActivated = false;
                this.setPhasing(false);
                this.phasingTicks = 0;
                this.setRaging(false);
                this.rageTimer = 0;
                this.recentDamageSum = 0.0F;
                this.recentDamageTimer = 0;
                this.recentHitCount = 0;
                this.setAwakening(false);
                this.awakenTimer = 0;
                this.combatTimer = 0;
                this.attackSequenceCount = 0;
                this.attackSequenceTimer = 0;
                this.isChasing = false;
                this.meleeReactionCooldown = 0;
                this.setInShotState(false);
                this.shotStayTimer = 0;
            } else {
                // Waking clears the target-death delay and runs the awakening knockback and its
                // 21-tick sequence.
                this.targetDeathDormantTimer = 0;
                this.startAwakening();
            }
        }
    }

    private void playCustomAttackSound() {
        if (this.m_9236_().f_46443_) return;
        // Pitch varies randomly between 0.7 and 1.3.
        this.m_5496_(CUSTOM_ATTACK_SOUND, 1.0F, 0.7F + this.f_19796_.m_188501_() * 0.6F);
    }

    private void playMaltruantHandCannonSound() {
        if (this.m_9236_().f_46443_) return;
        // Pitch varies only slightly, between 0.94 and 0.98, so repeated shots sound alike.
        this.m_5496_(MALTRUANT_HAND_CANNON_SOUND, 0.95F, 0.94F + this.f_19796_.m_188501_() * 0.04F);
    }

    /**
     * Per-tick order matters. Flags and animation state update on both sides; on the server,
     * timers count down before the special, awakening and combat handlers read them, and the swing
     * state is read after those handlers may have started a swing.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        // Restores the standard tag if anything removed it.
        if (!this.m_9236_().f_46443_ && !this.m_19880_().contains(STANDARD_TAG)) {
            this.m_20049_(STANDARD_TAG);
        }
        
        // On both sides a sleeping mob drops its target and stops navigating each tick, whatever
        // the goals chose.
        if (this.isDormant()) {
            this.m_6710_(null);
            this.m_21573_().m_26573_();
        }

        updateAnimationState();

        // Client-only counters: the boss-bar delay and the two pulse fades.
        if (this.m_9236_().f_46443_) {
            clientSpawnTick++;
            updateClientShotPulse();
            updateClientAwakenPulse();
        }

        if (this.m_9236_().f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                TimeBeastClientHandler.handleBgmLogic(this);
            });
        }

        if (!this.m_9236_().f_46443_) {
            // Phasing ends on the tick its counter reaches zero.
            if (this.phasingTicks > 0) {
                this.phasingTicks--;
                if (this.phasingTicks <= 0) {
                    this.phasingTicks = 0;
                    this.setPhasing(false);
                }
            }

            // Heals once every 20 ticks, and only while asleep, alive and below max health.
            if (this.isDormant() && this.m_6084_()) {
                if (this.f_19797_ % 20 == 0) { 
                    if (this.m_21223_() < this.m_21233_()) {
                        this.m_5634_(this.m_21233_() * DORMANT_HEAL_PERCENT_PER_SECOND);
                    }
                }
            }

            syncSummonerTarget();

            handleShotTeleportLogic();

            // When the entity that woke the mob is missing, dead or in the Maltruant faction, the
            // delay is armed and hit-activation is dropped, so the once-per-second proximity check
            // decides sleep from then on.
            if (isAttackedActivated && attackerUUID != null) {
                Entity attacker = ((ServerLevel) this.m_9236_()).m_8791_(attackerUUID);
                if (attacker == null || !attacker.m_6084_() || MaltruantFactionHelper.isMaltruantFaction(attacker)) {
                    if (targetDeathDormantTimer <= 0) {
                        targetDeathDormantTimer = TARGET_DEATH_DORMANT_DELAY_TICKS;
                    }
                    if (targetDeathDormantTimer > 0) {
                        targetDeathDormantTimer--;
                    } else {
                        this.setDormant(true);
                    }
                    attackerUUID = null;
                    isAttackedActivated = false;
                }
            }

            // Runs the sleep and wake check once every 20 ticks rather than every tick.
            if (this.f_19797_ - lastCheckTime >= 20) {
                lastCheckTime = this.f_19797_;
                checkAndUpdateDormantState();
            }

            if (!isDormant()) {
                checkEdgeStuck();
            }

            // Countdowns that stop at zero; each is re-armed elsewhere.
            if (teleportCooldownTimer > 0) teleportCooldownTimer--;
            if (globalTeleportCd > 0) globalTeleportCd--;
            if (hurtTeleportCooldown > 0) hurtTeleportCooldown--;
            if (attackingTimer > 0) attackingTimer--;
            if (attackAfterTeleportCooldown > 0) attackAfterTeleportCooldown--;
            if (skillLockAfterTeleportTimer > 0) skillLockAfterTeleportTimer--;

            // During the freeze, velocity and navigation are cleared every tick, so a path chosen
            // by a goal cannot carry the mob off.
            if (postTeleportFreezeTimer > 0) {
                postTeleportFreezeTimer--;
                this.m_20256_(Vec3.f_82478_);
                this.m_21573_().m_26573_();
            }

            if (specialSkillCooldown > 0) specialSkillCooldown--;
            
            // The special volley and the recovery exclude each other, and both keep the combat
            // cycle from running.
            if (isInSpecialShot) {
                handleSpecialShot();
            } else if (isInSpecialRecovery) {
                handleSpecialRecovery();
            }

            // Awakening takes priority over combat; the combat cycle runs only awake and outside
            // the special states.
            if (isAwakening()) {
                handleAwakeningTick();
            } else {
                if (!isDormant() && !isInSpecialShot && !isInSpecialRecovery) {
                    handleCombatCycle();
                }
            }

            LivingEntity currentTarget = this.m_5448_();
            if (currentTarget != null && currentTarget.m_6084_() && !isDormant()) {
                lookAtTarget(currentTarget);
            }

            // The attack state counts as active while a swing runs or attackingTimer is positive;
            // a fresh swing arms the 10-tick timer and plays the attack sound once.
            boolean isActivelyAttacking = this.f_20911_ || attackingTimer > 0;
            if (this.f_20911_ && attackingTimer <= 0) {
                attackingTimer = ATTACK_INVULNERABLE_DURATION;
                playCustomAttackSound();
            }
            if (isActivelyAttacking != isAttacking()) {
                setAttacking(isActivelyAttacking);
            }

            // Apply the area hit once per swing, from the second swing tick on
            if (this.f_20911_ && !this.hasDealtDamageThisSwing && this.f_20913_ >= 2) {
                this.hasDealtDamageThisSwing = true;
                performAoEAttack();
            }
            // Cleared only after the swing ends, so the next swing can apply its area hit again.
            if (!this.f_20911_) {
                this.hasDealtDamageThisSwing = false;
            }

            handleRageLogic();
        }
    }

    /**
     * Server only. It freezes the mob, then searches a box grown by 12 blocks and keeps targets
     * within a true 12-block radius. Each is pushed away horizontally with 0.55 upward lift,
     * marked so the new velocity is sent to clients, and hit for 6 mob-attack damage.
     */
    private void startAwakening() {
        if (this.m_9236_().f_46443_) return;
        this.setAwakening(true);
        this.awakenTimer = AWAKEN_DURATION;
        this.setMoving(false);
        this.setAttacking(false);
        this.setInShotState(false);
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);

        if (this.m_9236_() instanceof ServerLevel svr) {
            List<LivingEntity> targets = svr.m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(AWAKEN_KNOCKBACK_RANGE),
                e -> e != this && MaltruantFactionHelper.canTarget(this, e));
            for (LivingEntity entity : targets) {
                if (this.m_20280_(entity) <= AWAKEN_KNOCKBACK_RANGE * AWAKEN_KNOCKBACK_RANGE) {
                    Vec3 dir = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                    Vec3 knockVec = dir.m_82490_(AWAKEN_KNOCKBACK_STRENGTH * 0.6).m_82520_(0.0, 0.55, 0.0);
                    entity.m_20256_(knockVec);
                    entity.f_19812_ = true;
                    entity.m_6469_(this.m_269291_().m_269333_(this), AWAKEN_DAMAGE);
                }
            }
        }
    }

    /**
     * startAwakening sets the timer to 21, so the first call sees 21 and pulses, and the call that
     * sees 11 pulses again. After 21 calls awakening ends with combatTimer at 10, which delays the
     * first combat action by half a second.
     */
    private void handleAwakeningTick() {
        if (awakenTimer <= 0) return;
        
        // Pulse at the start and halfway through the awakening
        if (awakenTimer == 21 || awakenTimer == 11) {
            this.m_5496_(CUSTOM_HURT_SOUND, 3.0F, 0.8F + this.f_19796_.m_188501_() * 0.2F);
            this.m_9236_().m_7605_(this, AWAKEN_PULSE_EVENT);
            
            if (this.m_9236_() instanceof ServerLevel svr) {
                Vec3 pos = this.m_20182_().m_82520_(0, this.m_20206_() * 0.5, 0);
                // Clients within 24 blocks get the impact pulse, and those within 32 the camera
                // shake.
                ChronoNetwork.sendToNearbyPlayers(
                    new ChronoImpactPulsePacket(pos, true, 1.0f, 0.0f, 0.0f, true, 1),
                    svr, this.m_20183_(), 24.0
                );
                ChronoNetwork.sendToNearbyPlayers(
                    new CameraShakePacket(25, 0.55f),
                    svr, this.m_20183_(), 32.0
                );
            }
        }
        
        awakenTimer--;
        spawnAwakeningParticles();
        if (awakenTimer <= 0) {
            this.setAwakening(false);
            this.combatTimer = 10;
            this.attackSequenceCount = 0;
            this.attackSequenceTimer = 0;
            this.isChasing = false;
            this.meleeReactionCooldown = 0;
        }
    }

    /**
     * Runs each awake server tick outside the special states. The first branch that applies
     * returns: freeze escapes, a teleport-away when close, a melee start, swing chaining, chasing,
     * and finally the timed combat teleport. Without a live target it tries to retarget while in
     * shot state, or resets chase and shot state.
     */
    private void handleCombatCycle() {
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            // During the post-teleport freeze, a target within 4 blocks (16 squared) makes the mob
            // teleport 12 to 16 blocks away from it at once. This returns whether or not the
            // teleport worked.
            if (postTeleportFreezeTimer > 0 && this.m_20280_(target) <= 16.0) {
                BlockPos safePos = findSafePositionAwayFromTarget(target.m_20183_(), SHOT_TELEPORT_RANGE + f_19796_.m_188503_(5));
                if (safePos != null && chrono$teleportAndSync(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5)) {
                    replaceUnderBlockWithAsh(safePos);
                    playCustomTeleportSound();
                    spawnRedParticles(15);
                    postTeleportFreezeTimer = 0;
                    postTeleportHurtCount = 0;
                }
                return;
            }

            // Reached only when the first branch did not apply, so the target is beyond 4 blocks.
            // Two hits during the freeze make it retreat 12 to 16 blocks and go straight into shot
            // state with a 15-tick fire delay.
            if (postTeleportFreezeTimer > 0 && postTeleportHurtCount >= 2 && this.m_20280_(target) > 12.25) {
                BlockPos emergencyPos = findSafePositionAwayFromTarget(target.m_20183_(), SHOT_TELEPORT_RANGE + f_19796_.m_188503_(5));
                if (emergencyPos != null && chrono$teleportAndSync(emergencyPos.m_123341_() + 0.5, emergencyPos.m_123342_(), emergencyPos.m_123343_() + 0.5)) {
                    replaceUnderBlockWithAsh(emergencyPos);
                    playCustomTeleportSound();
                    lookAtTarget(target);
                    setInShotState(true);
                    shotStayTimer = SHOT_STAY_DURATION;
                    shotFireDelay = 15;
                    postTeleportHurtCount = 0;
                }
                return;
            }

            lookAtTarget(target);

            // The walk flag follows the chase state but is held off during attacks, the freeze,
            // shots and awakening, so the animation matches real movement.
            boolean shouldBeMoving = isChasing && !chrono$isAttackAnimationActive()
                    && postTeleportFreezeTimer <= 0 && !isInShotState() && !isAwakening();
            if (shouldBeMoving != isMoving()) {
                setMoving(shouldBeMoving);
            }

            if (combatTimer > 0) combatTimer--;
            if (attackSequenceTimer > 0) attackSequenceTimer--;
            if (meleeReactionCooldown > 0) meleeReactionCooldown--;

            // Outside a chase or attack, once combatTimer runs out with the target within 7 blocks
            // (49 squared), the mob teleports away. Both timers restart whether or not a spot was
            // found.
            if (!isChasing && !chrono$isAttackAnimationActive()
                    && combatTimer <= 0
                    && this.m_20280_(target) <= 49.0) {

                BlockPos safePos = findSafePositionAwayFromTarget(target.m_20183_(), SHOT_TELEPORT_RANGE + f_19796_.m_188503_(5));
                if (safePos != null && chrono$teleportAndSync(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5)) {
                    replaceUnderBlockWithAsh(safePos);
                    playCustomTeleportSound();
                    spawnRedParticles(15);
                }
                combatTimer = COMBAT_TELEPORT_INTERVAL;
                meleeReactionCooldown = MELEE_REACTION_COOLDOWN;
                return;
            }

            // Starts a swing when the target is within about 3.13 blocks (9.8 squared) and both
            // the reaction and combat timers have run out.
            if (!isChasing && !chrono$isAttackAnimationActive()
                    && meleeReactionCooldown <= 0
                    && combatTimer <= 0
                    && this.m_20280_(target) <= 9.8) {
                startMeleeAttack();
                return;
            }

            // During an attack, once the current swing ends and the 20-tick gap passes, a coin
            // flip adds another swing, up to 5 in the chain. Otherwise, when attackingTimer has
            // run out, the chain resets and the mob teleports away with a doubled 50-tick melee
            // block.
            if (!isChasing && chrono$isAttackAnimationActive()) {
                if (!this.f_20911_ && attackSequenceTimer <= 0) {
                    if (this.f_19796_.m_188500_() < 0.5 && attackSequenceCount < 5) {
                        this.m_6674_(InteractionHand.MAIN_HAND);
                        attackSequenceCount++;
                        attackSequenceTimer = ATTACK_SEQUENCE_DELAY;
                    } else if (attackingTimer <= 0) {
                        attackSequenceCount = 0;
                        attackHurtCount = 0;

                        BlockPos safePos = findSafePositionAwayFromTarget(target.m_20183_(), SHOT_TELEPORT_RANGE + f_19796_.m_188503_(5));
                        if (safePos != null && chrono$teleportAndSync(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5)) {
                            replaceUnderBlockWithAsh(safePos);
                            playCustomTeleportSound();
                            spawnRedParticles(15);
                        }
                        combatTimer = COMBAT_TELEPORT_INTERVAL;
                        meleeReactionCooldown = MELEE_REACTION_COOLDOWN * 2;
                    }
                }
                return;
            }

            // Chasing with line of sight drives a direct horizontal velocity of 0.35 toward the
            // target and stops the pathfinder, otherwise it paths at speed 1.3. Within about 4.29
            // blocks (18.375 squared) the chase ends in a swing.
            if (isChasing) {
                if (target.m_6084_()) {
                    double distSq = this.m_20280_(target);
                    if (this.m_142582_(target)) {
                        Vec3 dir = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                        this.m_20334_(dir.f_82479_ * 0.35, this.m_20184_().f_82480_, dir.f_82481_ * 0.35);
                        lookAtTarget(target);
                        this.m_21573_().m_26573_();
                    } else {
                        this.m_21573_().m_5624_(target, 1.3);
                        lookAtTarget(target);
                    }

                    if (distSq <= 18.375) {
                        this.m_21573_().m_26573_();
                        isChasing = false;
                        startMeleeAttack();
                    }
                } else {
                    isChasing = false;
                    this.m_21573_().m_26573_();
                }
                return;
            }

            // Once combatTimer expires and no attack is running, the next timed teleport starts.
            if (combatTimer <= 0) {
                if (!chrono$isAttackAnimationActive()) {
                    performCombatTeleport(target);
                }
            }
        } else {
            // A target lost mid-shot is replaced with the nearest valid target when one exists, so
            // the volley can go on.
            if (isInShotState()) {
                LivingEntity newTarget = findNearestValidTarget();
                if (newTarget != null) {
                    this.m_6710_(newTarget);
                    this.m_6703_(newTarget);
                    return;
                }
            }

            isChasing = false;
            this.m_21573_().m_26573_();
            setInShotState(false);
            shotStayTimer = 0;
        }
    }

    /**
     * Teleports 12 to 16 blocks from the target, since nextInt(5) adds 0 to 4. After a successful
     * jump one roll picks the follow-up: 0.07 enters a shot, 0.40 starts a chase, 0.80 waits 60
     * ticks. With no spot, or a failed jump, it retries in 10 ticks.
     */
    private void performCombatTeleport(LivingEntity target) {
        BlockPos targetPos = target.m_20183_();
        BlockPos teleportPos = findSafePositionAwayFromTarget(targetPos, SHOT_TELEPORT_RANGE + f_19796_.m_188503_(5));
        
        if (teleportPos == null) {
            combatTimer = 10;
            return;
        }

        if (chrono$teleportAndSync(teleportPos.m_123341_() + 0.5, teleportPos.m_123342_(), teleportPos.m_123343_() + 0.5)) {
            replaceUnderBlockWithAsh(teleportPos);
            lookAtTarget(target);
            playCustomTeleportSound();
            spawnRedParticles(15);

            double roll = this.f_19796_.m_188500_();
            if (roll < POST_TELEPORT_SHOT_CHANCE) {
                setInShotState(true);
                shotStayTimer = SHOT_STAY_DURATION;
                shotFireDelay = 15;
                shotTeleportCooldown = SHOT_TELEPORT_INTERVAL;
                postTeleportFreezeTimer = 0;
            } else if (roll < POST_TELEPORT_SHOT_CHANCE + POST_TELEPORT_ATTACK_CHANCE) {
                isChasing = true;
                this.m_21573_().m_5624_(target, 1.3);
                postTeleportFreezeTimer = 0;
            } else {
                combatTimer = COMBAT_TELEPORT_INTERVAL;
            }
        } else {
            combatTimer = 10;
        }
    }

    /**
     * Counts the stay down while facing the target; after the fire delay it shoots on every tick
     * the timer is a multiple of 5. Leaving shot state arms the 60-tick combat timer.
     */
    private void handleShotCombat(LivingEntity target) {
        if (shotStayTimer > 0) {
            shotStayTimer--;
            lookAtTarget(target);

            if (shotFireDelay > 0) {
                shotFireDelay--;
            } else {
                if (shotStayTimer % 5 == 0) {
                    fireFromHead(target);
                }
            }

            spawnRedParticles(4);

            if (shotStayTimer <= 0) {
                setInShotState(false);
                combatTimer = COMBAT_TELEPORT_INTERVAL;
            }
        }
    }

    /**
     * Server only. It falls back to the nearest valid target when the current one is missing or
     * dead, and does nothing without one. Otherwise it cancels shot and chase, and starts the
     * 60-tick volley and the 600-tick cooldown.
     */
    private void triggerSpecialSkill() {
        if (this.m_9236_().f_46443_) return;

        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) {
            target = findNearestValidTarget();
            if (target != null) this.m_6710_(target);
        }

        if (target == null || !target.m_6084_()) {
            return;
        }

        setInShotState(false);
        shotStayTimer = 0;
        isChasing = false;
        combatTimer = 0;
        this.m_21573_().m_26573_();

        isInSpecialShot = true;
        specialShotTimer = SPECIAL_SHOT_DURATION;
        specialFireDelay = SPECIAL_SHOT_FIRE_DELAY;
        specialSkillCooldown = SPECIAL_SKILL_COOLDOWN_TICKS;

        this.m_5496_(SoundEvents.f_12363_, 2.5F, 0.7F);
        spawnRedParticles(30);
    }

    /**
     * Faces the target, if any, each tick. With a 15-tick delay the first shot comes when the
     * timer reads 44, then every 4 ticks down to 0, 12 shots in all. When the timer is spent,
     * recovery begins.
     */
    private void handleSpecialShot() {
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            lookAtTarget(target);
        }

        if (specialShotTimer > 0) {
            specialShotTimer--;

            if (specialFireDelay > 0) {
                specialFireDelay--;
            } else {
                if (specialShotTimer % 4 == 0) {
                    // The target may be null here; fireSpecialFromHead then aims along the look
                    // direction.
                    fireSpecialFromHead(target);
                }
            }
            spawnRedParticles(5);
        }

        if (specialShotTimer <= 0) {
            isInSpecialShot = false;
            startSpecialRecovery();
        }
    }

    /**
     * Starts the 60-tick recovery and stops all motion; the hurt override refuses every damage
     * source but one while it runs.
     */
    private void startSpecialRecovery() {
        isInSpecialRecovery = true;
        specialRecoveryTimer = SPECIAL_RECOVERY_DURATION;
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
    }

    /**
     * Each recovery tick puts the mob in the red glow team and turns glowing on if it is off,
     * draws particles inward and heals 0.6. When the timer is spent, glowing is turned off and the
     * mob leaves the team.
     */
    private void handleSpecialRecovery() {
        if (specialRecoveryTimer > 0) {
            specialRecoveryTimer--;
            
            if (!this.m_146886_()) {
                // This cast holds because recovery is reached only from the server branch of the
                // tick.
                ensureRedGlowTeam((ServerLevel) this.m_9236_());
                ServerScoreboard scoreboard = ((ServerLevel) this.m_9236_()).m_6188_();
                PlayerTeam team = scoreboard.m_83489_(TP_GLOW_TEAM);
                if (team != null) scoreboard.m_6546_(this.m_6302_(), team);
                this.m_146915_(true);
            }
            
            // Particles drawn inward toward the body while recovering
            if (this.m_9236_() instanceof ServerLevel svr) {
                Vec3 pos = this.m_20182_().m_82520_(0, this.m_20206_() * 0.5, 0);
                for (int i = 0; i < 3; i++) {
                    double angle = this.f_19796_.m_188500_() * Math.PI * 2;
                    double radius = 2.0 + this.f_19796_.m_188500_() * 2.0;
                    double px = pos.f_82479_ + Math.cos(angle) * radius;
                    double py = pos.f_82480_ + (this.f_19796_.m_188500_() - 0.5) * 2.0;
                    double pz = pos.f_82481_ + Math.sin(angle) * radius;
                    
                    // Each particle's velocity is 8% of its offset, pointed back at the body
                    // centre, so it drifts inward.
                    double dx = (pos.f_82479_ - px) * 0.08;
                    double dy = (pos.f_82480_ - py) * 0.08;
                    double dz = (pos.f_82481_ - pz) * 0.08;
                    
                    svr.m_8767_(ParticleTypes.f_123808_, px, py, pz, 0, dx, dy, dz, 1.0);
                }
            }
            
            this.m_5634_(SPECIAL_HEAL_PER_TICK);
        }

        if (specialRecoveryTimer <= 0) {
            isInSpecialRecovery = false;
            if (this.m_146886_()) {
                this.m_146915_(false);
            }
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                ServerScoreboard scoreboard = serverLevel.m_6188_();
                PlayerTeam team = scoreboard.m_83489_(TP_GLOW_TEAM);
                if (team != null) scoreboard.m_6519_(this.m_6302_(), team);
            }
        }
    }

    /**
     * Server only. A given target must be alive, within 16 blocks and in sight. The projectile
     * type is looked up by id, and nothing happens if it is not registered. The tag sets 12
     * damage, a 50-tick lifetime, no gravity and an impact command, and the projectile does not
     * die on hits.
     */
    private void fireSpecialFromHead(LivingEntity target) {
        if (this.m_9236_().f_46443_ || !(this.m_9236_() instanceof ServerLevel serverLevel)) return;

        if (target != null) {
            double distanceSqr = this.m_20280_(target);
            if (!target.m_6084_() || distanceSqr > SPECIAL_SHOT_FIRE_MAX_DISTANCE * SPECIAL_SHOT_FIRE_MAX_DISTANCE) return;
            if (!this.m_142582_(target)) return;
        }

        EntityType<?> projType = EntityType.m_20632_("palladium:custom_projectile").orElse(null);
        if (projType == null) return;

        Vec3 headPos = this.getHeadWorldPos();

        CompoundTag nbt = new CompoundTag();
        nbt.m_128359_("id", "palladium:custom_projectile");
        nbt.m_128350_("Damage", 12.0F);
        nbt.m_128405_("Lifetime", 50);
        nbt.m_128350_("Gravity", 0f);
        nbt.m_128359_("DamageType", "chrono_machina:chronosapien_beam");
        nbt.m_128350_("ExplosionRadius", 0f);
        nbt.m_128379_("DieOnEntityHit", false);
        nbt.m_128379_("DieOnBlockHit", false);
        nbt.m_128359_("CommandOnEntityHit", "chrono specialBeamImpact red");
        nbt.m_128359_("CommandOnBlockHit", "chrono specialBeamImpact red");
        
        ListTag tags = new ListTag();
        tags.add(StringTag.m_129297_("time_beast_special_beam"));
        tags.add(StringTag.m_129297_("chronosapien_beam"));
        nbt.m_128365_("Tags", tags);
        
        ListTag appearances = new ListTag();
        CompoundTag trail = new CompoundTag();
        trail.m_128359_("Type", "trail");
        trail.m_128359_("Trail", "chrono_machina:red_time_beam");
        appearances.add(trail);
        
        CompoundTag renderLayerTag = new CompoundTag();
        renderLayerTag.m_128359_("Type", "renderLayer");
        renderLayerTag.m_128359_("RenderLayer", "afomni:invis");
        appearances.add(renderLayerTag);
        
        nbt.m_128365_("Appearances", appearances);

        Entity entity = projType.m_20615_(serverLevel);
        if (entity == null) return;

        // The tag is loaded before the head position is set, so the position set afterwards
        // replaces whatever loading the tag leaves.
        entity.m_20258_(nbt);
        entity.m_7678_(headPos.f_82479_, headPos.f_82480_, headPos.f_82481_, this.m_146908_(), this.m_146909_());

        if (entity instanceof Projectile proj) {
            proj.m_5602_(this);
            Vec3 dir;
            if (target != null && target.m_6084_()) {
                Vec3 targetCenter = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
                dir = targetCenter.m_82546_(headPos).m_82541_();
            } else {
                dir = this.m_20154_().m_82541_();
            }
            // Launched toward the target's middle at speed 3.5 with no spread, or along the look
            // direction without a live target.
            proj.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, 3.5f, 0f);
        }

        serverLevel.m_7967_(entity);
        playMaltruantHandCannonSound();
    }

    /**
     * Does nothing while an attack is active. Setting the chain count to 1 marks the attack as
     * active at once, which locks travel and blocks new teleports until the chain resets.
     */
    private void startMeleeAttack() {
        if (chrono$isAttackAnimationActive()) {
            return;
        }
        this.isChasing = false;
        this.m_21573_().m_26573_();
        this.attackSequenceCount = 1;
        this.attackHurtCount = 0;
        this.m_6674_(InteractionHand.MAIN_HAND);
        this.attackSequenceTimer = ATTACK_SEQUENCE_DELAY;
    }

    /**
     * Server only. It searches a box grown 5.6 blocks sideways and 1 vertically, then keeps
     * targets within a true 5.6-block radius. Each takes the attack-damage attribute (5, 7 or 9
     * after the spawn scaling), knockback 0.35 with 0.25 lift, the hit effects and particles, and
     * nearby players get a camera shake.
     */
    private void performAoEAttack() {
        if (this.m_9236_().f_46443_ || !(this.m_9236_() instanceof ServerLevel svr)) return;
        double range = 5.6000000000000005;
        AABB box = this.m_20191_().m_82377_(range, 1.0, range);
        List<LivingEntity> targets = svr.m_6443_(LivingEntity.class, box, e -> e != this && e.m_6084_() && MaltruantFactionHelper.canTarget(this, e));
        for (LivingEntity target : targets) {
            if (this.m_20280_(target) <= range * range) {
                target.m_6469_(this.m_269291_().m_269333_(this), (float) this.m_21133_(Attributes.f_22281_));
                Vec3 kbDir = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                target.m_147240_(0.35F, -kbDir.f_82479_, -kbDir.f_82481_);
                target.m_5997_(0, 0.25, 0);
                MaltruantFactionHelper.applyTimeBeastHitEffects(this, target);
                svr.m_8767_(ParticleTypes.f_123798_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                    5, target.m_20205_() * 0.3, target.m_20206_() * 0.2, target.m_20205_() * 0.3, 0.01);
                svr.m_8767_(ParticleTypes.f_123797_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                    4, target.m_20205_() * 0.2, target.m_20206_() * 0.15, target.m_20205_() * 0.2, 0.02);
            }
        }
        ChronoNetwork.sendToNearbyPlayers(new CameraShakePacket(8, 0.25F), svr, this.m_20183_(), 16.0);
    }

    /**
     * Does nothing in water. It samples the ground 2.5 blocks ahead, scanning up to 6 blocks down
     * for the first non-air block, and gives up if that surface is more than 3.2 blocks below or
     * 0.35 above the sample point, or is the excluded block. The packet goes to players within the
     * effect's broadcast radius of the block centre.
     */
    private void triggerMeleeGroundCollapse(ServerLevel serverLevel) {
        if (this.m_20069_()) {
            return;
        }

        Vec3 forward = this.m_20154_();
        Vec3 samplePos = this.m_20182_().m_82520_(forward.f_82479_ * 2.5, 0.0, forward.f_82481_ * 2.5);
        BlockPos origin = BlockPos.m_274561_(samplePos.f_82479_, samplePos.f_82480_ + 0.15, samplePos.f_82481_).m_7495_();
        BlockPos groundCenter = null;

        for (int depth = 0; depth < 6; depth++) {
            BlockPos candidate = origin.m_6625_(depth);
            if (!serverLevel.m_8055_(candidate).m_60795_()) {
                groundCenter = candidate;
                break;
            }
        }

        if (groundCenter == null) {
            return;
        }

        double verticalGap = samplePos.f_82480_ - (groundCenter.m_123342_() + 1.0);
        if (verticalGap > 3.2 || verticalGap < -0.35) {
            return;
        }

        BlockState groundState = serverLevel.m_8055_(groundCenter);
        if (groundState.m_60795_() || groundState.m_60713_(Blocks.f_50752_)) {
            return;
        }

        ExoSkullCollapsePacket.CollapseEffectType meleeCollapseType = ExoSkullCollapsePacket.CollapseEffectType.TIME_BEAST_SLAM;
        ExoSkullCollapsePacket packet = new ExoSkullCollapsePacket(
            groundCenter,
            forward.m_165925_() > 0.0001 ? forward : this.m_20154_(),
            meleeCollapseType
        );
        double radiusSqr = meleeCollapseType.broadcastRadiusSqr();
        for (ServerPlayer player : serverLevel.m_6907_()) {
            if (player.m_20275_(groundCenter.m_123341_() + 0.5, groundCenter.m_123342_() + 0.5, groundCenter.m_123343_() + 0.5) <= radiusSqr) {
                ChronoNetwork.sendToPlayer(packet, player);
            }
        }
    }

    /**
     * Spawns count single particles, spread across 1.5 times the width and from the feet up to 1.2
     * times the height.
     */
    private void spawnRedParticles(int count) {
        if (this.m_9236_() instanceof ServerLevel svr) {
            for (int i = 0; i < count; i++) {
                double ox = (f_19796_.m_188500_() - 0.5) * this.m_20205_() * 1.5;
                double oy = f_19796_.m_188500_() * this.m_20206_() * 1.2;
                double oz = (f_19796_.m_188500_() - 0.5) * this.m_20205_() * 1.5;
                svr.m_8767_(ParticleRegistry.RED_ENCHANT_SPARK.get(),
                    m_20185_() + ox, m_20186_() + oy, m_20189_() + oz, 1, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Creates the team on first use with a dark red color; later calls reuse it.
     */
    private static void ensureRedGlowTeam(ServerLevel level) {
        ServerScoreboard scoreboard = level.m_6188_();
        PlayerTeam team = scoreboard.m_83489_(TP_GLOW_TEAM);
        if (team == null) {
            team = scoreboard.m_83492_(TP_GLOW_TEAM);
            team.m_83351_(ChatFormatting.DARK_RED);
        }
    }

    /**
     * Joins the red team, raises tpGlowTick to at least 8 and then adds one, and sets the
     * pending-glow flag.
     */
    private void flashRedGlow() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            ensureRedGlowTeam(serverLevel);
            ServerScoreboard scoreboard = serverLevel.m_6188_();
            PlayerTeam team = scoreboard.m_83489_(TP_GLOW_TEAM);
            scoreboard.m_6546_(this.m_6302_(), team);
            tpGlowTick = Math.max(tpGlowTick, 8);
            tpGlowTick++;
            pendingGlowEnable = true;
        }
    }

    /**
     * Places 24 particles at evenly spaced angles on a ring of random radius 2.5 to 5 blocks
     * around mid-height, plus 8 scattered on the body.
     */
    private void spawnAwakeningParticles() {
        if (this.m_9236_() instanceof ServerLevel svr) {
            double cx = m_20185_(), cy = m_20186_() + m_20206_() * 0.5, cz = m_20189_();
            for (int i = 0; i < 24; i++) {
                double angle = (i / 24.0) * Math.PI * 2.0;
                double radius = 2.5 + f_19796_.m_188500_() * 2.5;
                double rx = cx + Math.cos(angle) * radius;
                double rz = cz + Math.sin(angle) * radius;
                double ry = cy + (f_19796_.m_188500_() - 0.5) * 2.0;
                svr.m_8767_(ParticleRegistry.RED_ENCHANT_SPARK.get(), rx, ry, rz, 1, 0, 0, 0, 0);
            }
            spawnRedParticles(8);
        }
    }
    
    /**
     * The hit and damage totals reset once their window runs out, and the same-type record is
     * forgotten once its 60-tick window lapses, so later hits start again at full multiplier. Rage
     * ends when its timer reaches zero.
     */
    private void handleRageLogic() {
        if (this.m_9236_().f_46443_) return;
        
        if (recentDamageTimer > 0) {
            recentDamageTimer--;
        } else {
            recentDamageSum = 0.0F;
            recentHitCount = 0;
        }
        
        if (damageTypeResistTimer > 0) {
            damageTypeResistTimer--;
        } else {
            consecutiveSameDamageCount = 0;
            lastDamageTypeId = "";
        }
        
        if (isRaging()) {
            rageTimer--;
            if (rageTimer <= 0) {
                setRaging(false);
                rageTimer = 0;
            }
        }
    }
    
    private void spawnRageParticles() {
    }
    
    /**
     * Does nothing if already raging. It clears the rage totals and zeroes the shot cooldown, so a
     * shot teleport can start on the next tick.
     */
    private void triggerRage() {
        if (isRaging()) return;
        
        setRaging(true);
        rageTimer = RAGE_DURATION;
        recentDamageSum = 0.0F;
        recentHitCount = 0;
        recentDamageTimer = 0;
        
        this.m_5496_(SoundEvents.f_12363_, 2.0F, 0.8F);
        
        shotTeleportCooldown = 0;
    }

    /**
     * Runs on the server each awake tick before the combat cycle. In shot state it keeps firing or
     * breaks off; otherwise it counts the cooldown down and may teleport into a shot. With a
     * 60-tick stay and a 15-tick delay, shots land when the timer reads 40, 35, down to 0, 9 in
     * total.
     */
    private void handleShotTeleportLogic() {
        if (this.isDormant()) {
            return;
        }

        LivingEntity currentTarget = this.m_5448_();

        if (currentTarget != null && currentTarget.m_6084_()) {
            final double minTriggerDistanceSqr = SHOT_TRIGGER_MIN_DISTANCE * SHOT_TRIGGER_MIN_DISTANCE;
            final double maxTriggerDistanceSqr = SHOT_TRIGGER_MAX_DISTANCE * SHOT_TRIGGER_MAX_DISTANCE;
            final double maxShotDistanceSqr = SHOT_FIRE_MAX_DISTANCE * SHOT_FIRE_MAX_DISTANCE;

            if (this.isInShotState()) {
                double currentDistanceSqr = this.m_20280_(currentTarget);
                final boolean canKeepFiring = currentDistanceSqr <= maxShotDistanceSqr
                    && this.m_142582_(currentTarget);

                // The target moved beyond 24 blocks or out of sight, so the volley stops and the
                // mob paths after it.
                if (!canKeepFiring) {
                    this.setInShotState(false);
                    this.shotStayTimer = 0;
                    this.m_21573_().m_5624_(currentTarget, 1.0);
                    return;
                }

                this.shotStayTimer--;
                lookAtTarget(currentTarget);

                if (this.shotFireDelay > 0) {
                    this.shotFireDelay--;
                } else {
                    if (this.shotStayTimer % 5 == 0) {
                        fireFromHead(currentTarget);
                    }
                }

                if (this.shotStayTimer <= 0) {
                    this.setInShotState(false);
                    this.shotTeleportCooldown = this.isRaging() ? 200 : SHOT_TELEPORT_INTERVAL;
                }
                return;
            }

            if (shotTeleportCooldown > 0) {
                shotTeleportCooldown--;
                // While raging the cooldown drops by 3 per tick, so a 600-tick wait lasts 200
                // ticks.
                if (isRaging()) shotTeleportCooldown -= 2;
            }

            double distanceSqr = this.m_20280_(currentTarget);

            // A raging mob ignores the shot cooldown; once the skill lock has passed and the
            // target is 7 to 12 blocks away and visible, it jumps into a shot with only a 5-tick
            // delay.
            if (isRaging()
                    && !this.chrono$isAttackAnimationActive()
                    && !this.isInShotState()
                    && skillLockAfterTeleportTimer <= 0
                    && distanceSqr >= minTriggerDistanceSqr
                    && distanceSqr <= maxTriggerDistanceSqr
                    && this.m_142582_(currentTarget)) {

                if (teleportToShotPosition(currentTarget)) {
                    this.setInShotState(true);
                    this.shotStayTimer = SHOT_STAY_DURATION;
                    this.shotFireDelay = 5;
                    this.shotTeleportCooldown = 200;
                    return;
                }
            }

            boolean isInRangedShotWindow = distanceSqr >= minTriggerDistanceSqr
                && distanceSqr <= maxTriggerDistanceSqr
                && this.m_142582_(currentTarget);

            // The normal shot needs an expired cooldown, no attack, no skill lock and the same
            // range and sight window; it then waits 15 ticks before firing.
            if (shotTeleportCooldown <= 0 && !this.chrono$isAttackAnimationActive() && skillLockAfterTeleportTimer <= 0 && isInRangedShotWindow) {
                if (teleportToShotPosition(currentTarget)) {
                    this.setInShotState(true);
                    this.shotStayTimer = SHOT_STAY_DURATION;
                    this.shotFireDelay = 15;
                    this.shotTeleportCooldown = this.isRaging() ? (SHOT_TELEPORT_INTERVAL / RAGE_SHOT_CD_MULTIPLIER) : SHOT_TELEPORT_INTERVAL;
                }
            }
        } else {
            if (this.isInShotState()) {
                LivingEntity newTarget = findNearestValidTarget();
                if (newTarget != null) {
                    this.m_6710_(newTarget);
                    this.m_6703_(newTarget);
                    return;
                }
            }
            
            // Without a live target, the cooldown is re-armed each tick, so a new target cannot
            // trigger a shot at once.
            this.shotTeleportCooldown = this.isRaging() ? (SHOT_TELEPORT_INTERVAL / RAGE_SHOT_CD_MULTIPLIER) : SHOT_TELEPORT_INTERVAL;
            if (this.isInShotState()) {
                this.setInShotState(false);
                this.shotStayTimer = 0;
            }
        }
    }

    /**
     * Lands 8 to 12 blocks from the target, faces it, and copies the new yaw into the
     * previous-rotation fields so the turn is not interpolated. Returns false when no spot is
     * found or the jump fails.
     */
    private boolean teleportToShotPosition(LivingEntity attackTarget) {
        BlockPos targetPos = attackTarget.m_20183_();
        BlockPos shotPos = findSafePositionAwayFromTarget(targetPos, 8 + f_19796_.m_188503_(5));

        if (shotPos == null) return false;

        double targetX = shotPos.m_123341_() + 0.5;
        double targetY = shotPos.m_123342_();
        double targetZ = shotPos.m_123343_() + 0.5;

        if (!chrono$teleportAndSync(targetX, targetY, targetZ)) {
            return false;
        }
        replaceUnderBlockWithAsh(shotPos);
        lookAtTarget(attackTarget);
        chrono$resetRotationTracking(this.m_146908_(), this.m_146909_());
        playCustomTeleportSound();
        return true;
    }

    /**
     * Server only, and skipped while already in shot state, mid-attack or without a live target. A
     * successful jump starts a 60-tick shot with a 10-tick delay and clears the rage totals.
     */
    private void forceEnterShotState(LivingEntity target) {
        if (this.m_9236_().f_46443_ || this.isInShotState() || target == null || !target.m_6084_()) {
            return;
        }
        if (this.chrono$isAttackAnimationActive()) {
            return;
        }
        if (teleportToShotPosition(target)) {
            this.setInShotState(true);
            this.shotStayTimer = SHOT_STAY_DURATION;
            this.shotFireDelay = 10;
            this.shotTeleportCooldown = this.isRaging() ? (SHOT_TELEPORT_INTERVAL / RAGE_SHOT_CD_MULTIPLIER) : SHOT_TELEPORT_INTERVAL;
            this.recentHitCount = 0;
            this.recentDamageSum = 0.0F;
        }
    }

    /**
     * Server only. The final Y is searched before anything moves; navigation and velocity are
     * cleared, then the body is placed and its previous position and rotation copied, so clients
     * snap rather than slide. A teleport and a motion packet go to tracking players, and the
     * freeze, the skill lock and the global cooldown start.
     */
    private boolean chrono$teleportAndSync(double x, double y, double z) {
        if (this.m_9236_().f_46443_ || !(this.m_9236_() instanceof ServerLevel currentServerLevel)) {
            return false;
        }

        Vec3 previousPosition = this.m_20182_();
        double resolvedY = chrono$resolveTeleportY(x, y, z);
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        chrono$spawnTeleportGlitch(currentServerLevel, previousPosition);

        this.m_6021_(x, resolvedY, z);
        this.m_7678_(x, resolvedY, z, this.m_146908_(), this.m_146909_());
        chrono$resetTrackedPosition(x, resolvedY, z);
        chrono$resetRotationTracking(this.m_146908_(), this.m_146909_());
        this.f_19812_ = true;

        this.m_6210_();
        currentServerLevel.m_7726_().m_8445_(this, new ClientboundTeleportEntityPacket(this));
        currentServerLevel.m_7726_().m_8445_(this, new ClientboundSetEntityMotionPacket(this));
        chrono$spawnTeleportGlitch(currentServerLevel, this.m_20182_());

        spawnRedParticles(10);

        // Landing overlapping blocks triggers the breakout, which pulses and may break soft blocks
        // around the body.
        if (isStuckInWall()) {
            triggerNarrowSpaceBreakout(currentServerLevel);
        }

        this.skillLockAfterTeleportTimer = SKILL_LOCK_AFTER_TELEPORT_TICKS;
        this.postTeleportFreezeTimer = POST_TELEPORT_FREEZE_TICKS;
        this.postTeleportHurtCount = 0;
        this.globalTeleportCd = UNIFIED_TELEPORT_COOLDOWN;
        this.lastPosition = this.m_20182_();
        this.stuckCheckPosition = this.m_20182_();
        this.walkStuckStartPos = this.m_20182_();
        this.walkStuckTimer = 0;
        this.edgeStuckTimer = 0;
        return true;
    }

    /**
     * The box is shrunk by 0.05 so resting against a block face does not count as being inside it.
     */
    private boolean isStuckInWall() {
        AABB box = this.m_20191_().m_82406_(0.05);
        return !this.m_9236_().m_45772_(box);
    }

    /**
     * Plays the pulse, shake and awaken event, then, if the mob-griefing rule allows, breaks every
     * block in the 7×7×7 cube around the body whose hardness is at least 0 and below 2 and that
     * has a collision shape, dropping its items.
     */
    private void triggerNarrowSpaceBreakout(ServerLevel svr) {
        this.m_5496_(CUSTOM_HURT_SOUND, 3.0F, 0.8F + this.f_19796_.m_188501_() * 0.2F);
        Vec3 pos = this.m_20182_().m_82520_(0, this.m_20206_() * 0.5, 0);
        ChronoNetwork.sendToNearbyPlayers(
            new ChronoImpactPulsePacket(pos, true, 1.0f, 0.0f, 0.0f, true, 1),
            svr, this.m_20183_(), 24.0
        );
        ChronoNetwork.sendToNearbyPlayers(
            new CameraShakePacket(15, 0.4f),
            svr, this.m_20183_(), 12.0
        );
        this.m_9236_().m_7605_(this, AWAKEN_PULSE_EVENT);

        // Break soft, solid blocks around the body, unless the mob griefing rule is off
        if (!svr.m_46469_().m_46207_(GameRules.f_46132_)) return;
        BlockPos center = this.m_20183_();
        int radius = 3;
        for (BlockPos blockPos : BlockPos.m_121940_(
            center.m_7918_(-radius, -radius, -radius),
            center.m_7918_(radius, radius, radius)
        )) {
            BlockState state = svr.m_8055_(blockPos);
            float hardness = state.m_60800_(svr, blockPos);
            if (hardness >= 0.0F && hardness < 2.0F && !state.m_60795_() && !state.m_60812_(svr, blockPos).m_83281_()) {
                svr.m_46961_(blockPos, true);
            }
        }
    }

    /**
     * Copies the new position into both previous-position pairs, so the next frame has nothing to
     * interpolate across.
     */
    private void chrono$resetTrackedPosition(double x, double y, double z) {
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        this.f_19790_ = x;
        this.f_19791_ = y;
        this.f_19792_ = z;
    }

    /**
     * Copies the given rotation into the previous rotation and each body and head rotation into
     * its previous value, so teleports and snapping to face a target do not swing on screen.
     */
    private void chrono$resetRotationTracking(float yRot, float xRot) {
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
        this.f_20886_ = this.f_20885_;
        this.f_20884_ = this.f_20883_;
    }

    /**
     * Tries the block row one below the requested Y up to three above, taking the first with
     * clearance. For a Y of 64.0 it tests 63 to 67; when none fits, the requested Y is kept.
     */
    private double chrono$resolveTeleportY(double x, double y, double z) {
        BlockPos basePos = BlockPos.m_274561_(x, y, z);
        for (int yOffset = -1; yOffset <= 3; yOffset++) {
            double candidateY = basePos.m_123342_() + yOffset;
            if (chrono$hasTeleportClearance(x, candidateY, z)) {
                return candidateY;
            }
        }
        return y;
    }

    /**
     * A spot has clearance when the block under the feet passes the solidity test, the full box at
     * that spot holds no liquid, and the box collides with nothing.
     */
    private boolean chrono$hasTeleportClearance(double x, double y, double z) {
        BlockPos feetPos = BlockPos.m_274561_(x, y, z);
        BlockState groundState = this.m_9236_().m_8055_(feetPos.m_7495_());
        AABB bounds = this.m_6972_(this.m_20089_()).m_20384_(x, y, z);
        return groundState.m_60838_(this.m_9236_(), feetPos.m_7495_())
            && !this.m_9236_().m_46855_(bounds)
            && this.m_9236_().m_45756_(this, bounds);
    }

    /**
     * The spread scales with the body but never drops below 0.85 sideways or 1.0 vertically; the
     * inner burst uses less than half of that spread.
     */
    private void chrono$spawnTeleportGlitch(ServerLevel teleportLevel, Vec3 glitchOrigin) {
        double centerY = glitchOrigin.f_82480_ + this.m_20206_() * 0.5;
        double xSpread = Math.max(0.85D, this.m_20205_() * 0.42D);
        double ySpread = Math.max(1.0D, this.m_20206_() * 0.36D);

        chrono$spawnTeleportEnchantBurst(teleportLevel, glitchOrigin.f_82479_, centerY, glitchOrigin.f_82481_,
                TELEPORT_GLITCH_PARTICLE_COUNT, xSpread * 1.15D, ySpread, xSpread * 1.15D);
        chrono$spawnTeleportEnchantBurst(teleportLevel, glitchOrigin.f_82479_, centerY, glitchOrigin.f_82481_,
                TELEPORT_GLITCH_PARTICLE_COUNT_INNER, xSpread * 0.45D, ySpread * 0.4D, xSpread * 0.45D);
    }

    private void chrono$spawnTeleportEnchantBurst(ServerLevel teleportLevel, double x, double y, double z, int count,
                                                  double xSpread, double ySpread, double zSpread) {
        teleportLevel.m_8767_(ParticleRegistry.RED_ENCHANT_SPARK.get(),
                x, y, z, count, xSpread, ySpread, zSpread, 0.0D);
    }

    /**
     * Yaw 0 faces +Z, so the forward offset is (-sin, cos) × 2. At yaw 0 the muzzle is 2 blocks
     * along +Z and 2.5 up; at yaw 90 it is 2 blocks along -X.
     */
    private Vec3 getHeadWorldPos() {
        double yawRad = Math.toRadians(this.m_146908_());
        double sinYaw = Math.sin(yawRad);
        double cosYaw = Math.cos(yawRad);
        
        double forwardDist = 2.0;
        double heightOffset = 2.5;
        
        return new Vec3(
            this.m_20185_() + (-sinYaw * forwardDist),
            this.m_20186_() + heightOffset,
            this.m_20189_() + (cosYaw * forwardDist)
        );
    }

    /**
     * Same muzzle point as the server version, but interpolates yaw and position by the partial
     * tick for smooth rendering.
     */
    public Vec3 getHeadWorldPos(float partialTick) {
        float yaw = Mth.m_14189_(partialTick, this.f_19859_, this.m_146908_());
        double yawRad = Math.toRadians(yaw);
        double sinYaw = Math.sin(yawRad);
        double cosYaw = Math.cos(yawRad);
        
        double forwardDist = 2.0;
        double heightOffset = 2.5;
        
        double x = Mth.m_14139_(partialTick, this.f_19790_, this.m_20185_()) + (-sinYaw * forwardDist);
        double y = Mth.m_14139_(partialTick, this.f_19791_, this.m_20186_()) + heightOffset;
        double z = Mth.m_14139_(partialTick, this.f_19792_, this.m_20189_()) + (cosYaw * forwardDist);
        
        return new Vec3(x, y, z);
    }

    /**
     * Same build as the special beam but weaker: 8 damage, a 40-tick lifetime, a 24-block range
     * and speed 3. It carries its own tags, and the impact command names the normal beam.
     */
    private void fireFromHead(LivingEntity target) {
        if (this.m_9236_().f_46443_ || !(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        
        if (target != null) {
            double distanceSqr = this.m_20280_(target);
            if (!target.m_6084_() || distanceSqr > SHOT_FIRE_MAX_DISTANCE * SHOT_FIRE_MAX_DISTANCE) return;
            if (!this.m_142582_(target)) return;
        }

        EntityType<?> projType = EntityType.m_20632_("palladium:custom_projectile").orElse(null);
        if (projType == null) return;

        Vec3 headPos = this.getHeadWorldPos();

        CompoundTag nbt = new CompoundTag();
        nbt.m_128359_("id", "palladium:custom_projectile");
        nbt.m_128350_("Damage", 8.0F);
        nbt.m_128405_("Lifetime", 40);
        nbt.m_128350_("Gravity", 0f);
        nbt.m_128359_("DamageType", "chrono_machina:chronosapien_beam");
        nbt.m_128350_("ExplosionRadius", 0f);
        nbt.m_128379_("DieOnEntityHit", false);
        nbt.m_128379_("DieOnBlockHit", false);
        nbt.m_128359_("CommandOnEntityHit", "chrono beamImpact red");
        nbt.m_128359_("CommandOnBlockHit", "chrono beamImpact red");
        
        ListTag tags = new ListTag();
        tags.add(StringTag.m_129297_("maltruant_beam"));
        tags.add(StringTag.m_129297_("chronosapien_beam"));
        tags.add(StringTag.m_129297_("maltruant_hand_shot_projectile"));
        nbt.m_128365_("Tags", tags);
        
        ListTag appearances = new ListTag();
        CompoundTag trail = new CompoundTag();
        trail.m_128359_("Type", "trail");
        trail.m_128359_("Trail", "chrono_machina:red_time_beam");
        appearances.add(trail);
        
        CompoundTag renderLayerTag = new CompoundTag();
        renderLayerTag.m_128359_("Type", "renderLayer");
        renderLayerTag.m_128359_("RenderLayer", "afomni:invis");
        appearances.add(renderLayerTag);
        
        nbt.m_128365_("Appearances", appearances);

        Entity entity = projType.m_20615_(serverLevel);
        if (entity == null) return;

        entity.m_20258_(nbt);
        entity.m_7678_(headPos.f_82479_, headPos.f_82480_, headPos.f_82481_, this.m_146908_(), this.m_146909_());

        if (entity instanceof Projectile proj) {
            proj.m_5602_(this);
            Vec3 dir;
            if (target != null && target.m_6084_()) {
                Vec3 targetCenter = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
                dir = targetCenter.m_82546_(headPos).m_82541_();
            } else {
                dir = this.m_20154_().m_82541_();
            }
            proj.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, 3.0f, 0f);
        }

        serverLevel.m_7967_(entity);
        playMaltruantHandCannonSound();
    }

    /**
     * Converts the horizontal offset into yaw, then sets body and head yaw. A target 5 blocks
     * along +Z gives atan2 of 90 degrees, so the yaw is 0, the same facing getHeadWorldPos uses.
     */
    private void lookAtTarget(LivingEntity targetEntity) {
        if (targetEntity == null) return;
        double dx = targetEntity.m_20185_() - this.m_20185_();
        double dz = targetEntity.m_20189_() - this.m_20189_();
        float yaw = (float) (Math.atan2(dz, dx) * (180 / Math.PI)) - 90.0f;
        this.m_146922_(yaw);
        this.f_20885_ = yaw;
        this.f_20883_ = yaw;
    }

    /**
     * Interpolates between last tick's and this tick's strength for smooth rendering.
     */
    public float getShotPulseRenderStrength(float partialTick) {
        return Mth.m_14179_(partialTick, this.prevShotPulseRenderStrength, this.shotPulseRenderStrength);
    }

    /**
     * Steps toward 1 in shot state and toward 0 otherwise, by the fixed step. From 0, entering the
     * shot reaches full strength on the sixth tick.
     */
    private void updateClientShotPulse() {
        this.prevShotPulseRenderStrength = this.shotPulseRenderStrength;
        float targetStrength = this.isInShotState() ? 1.0F : 0.0F;
        float step = this.isInShotState() ? SHOT_PULSE_FADE_IN_STEP : SHOT_PULSE_FADE_OUT_STEP;
        this.shotPulseRenderStrength = Mth.m_14121_(this.shotPulseRenderStrength, targetStrength, step);
    }

    public float getAwakenPulseRenderStrength(float partialTick) {
        return Mth.m_14179_(partialTick, this.prevAwakenPulseRenderStrength, this.awakenPulseRenderStrength);
    }

    /**
     * Decays by 0.12 per tick, so a pulse set to 1 by the entity event fades out over 9 ticks.
     */
    private void updateClientAwakenPulse() {
        this.prevAwakenPulseRenderStrength = this.awakenPulseRenderStrength;
        this.awakenPulseRenderStrength = Mth.m_14121_(this.awakenPulseRenderStrength, 0.0F, 0.12F);
    }

    @Override
    public void m_7822_(byte id) {
        if (id == AWAKEN_PULSE_EVENT) {
            this.awakenPulseRenderStrength = 1.0F;
            return;
        }
        super.m_7822_(id);
    }

    /**
     * Counts up only while a target is between 2 and 10 blocks away (4 to 100 squared) and
     * navigation has a path in progress. Any movement of 0.1 block or more moves the reference
     * point, and 5 still ticks trigger the unstick teleport.
     */
    private void checkEdgeStuck() {
        if (isInShotState()) {
            edgeStuckTimer = 0;
            return;
        }

        LivingEntity currentTarget = this.m_5448_();
        if (currentTarget == null || !currentTarget.m_6084_()) {
            edgeStuckTimer = 0;
            return;
        }

        double distanceToTarget = this.m_20280_(currentTarget);
        PathNavigation navigation = this.m_21573_();

        if (distanceToTarget > 4.0 && distanceToTarget < 100.0 && navigation.m_26572_()) {
            Vec3 currentPos = this.m_20182_();
            double distanceMoved = currentPos.m_82557_(stuckCheckPosition);

            if (distanceMoved < 0.01) {
                edgeStuckTimer++;
            } else {
                edgeStuckTimer = 0;
                stuckCheckPosition = currentPos;
            }

            if (edgeStuckTimer >= EDGE_STUCK_THRESHOLD) {
                tryTeleportAwayFromStuck(currentTarget, distanceToTarget);
                edgeStuckTimer = 0;
            }
        } else {
            edgeStuckTimer = 0;
        }
    }

    /**
     * Despite the name, it jumps toward the target: half the horizontal distance, capped at 8,
     * with ±2 jitter, over 5 tries of 5 heights each. A target 10 blocks away gives a 5-block
     * jump, and one 20 away gives 8. The same cell as the target does nothing.
     */
    private void tryTeleportAwayFromStuck(LivingEntity targetEntity, double currentDistance) {
        if (this.m_9236_().f_46443_ || teleportCooldownTimer > 0) return;

        BlockPos currentPos = this.m_20183_();
        BlockPos targetPos = targetEntity.m_20183_();

        double dx = targetPos.m_123341_() - currentPos.m_123341_();
        double dz = targetPos.m_123343_() - currentPos.m_123343_();
        double distance = Math.sqrt(dx * dx + dz * dz);

        if (distance == 0) return;

        dx /= distance;
        dz /= distance;

        int teleportDistance = (int) Math.min(8.0, distance / 2);

        BlockPos teleportPos = null;
        for (int i = 0; i < 5; i++) {
            int xOffset = (int)(dx * teleportDistance) + f_19796_.m_216332_(-2, 2);
            int zOffset = (int)(dz * teleportDistance) + f_19796_.m_216332_(-2, 2);

            for (int yOffset = -2; yOffset <= 2; yOffset++) {
                BlockPos checkPos = currentPos.m_7918_(xOffset, yOffset, zOffset);

                if (isPositionSafe(checkPos)) {
                    teleportPos = checkPos;
                    break;
                }
            }

            if (teleportPos != null) break;
        }

        if (teleportPos != null
            && chrono$teleportAndSync(teleportPos.m_123341_() + 0.5, teleportPos.m_123342_(), teleportPos.m_123343_() + 0.5)) {

            replaceUnderBlockWithAsh(teleportPos);
            playCustomTeleportSound();

            PathNavigation navigation = this.m_21573_();
            navigation.m_5624_(targetEntity, 1.1);

            teleportCooldownTimer = TELEPORT_COOLDOWN;
        }
    }

    /**
     * Client only; it records the chosen animation and counts ticks since it last changed, up to
     * 5.
     */
    private void updateAnimationState() {
        if (this.m_9236_().f_46443_) {
            String newAnimation = determineCurrentAnimation();
            if (!newAnimation.equals(currentAnimation)) {
                currentAnimation = newAnimation;
                animationTransitionTimer = 0;
            } else {
                if (animationTransitionTimer < 5) {
                    animationTransitionTimer++;
                }
            }
        }
    }

    /**
     * Order decides ties: sleep or special recovery shows dormant, then awakening, shot or special
     * volley shows shot, then attack, walk and idle.
     */
    private String determineCurrentAnimation() {
        if (isDormant() || isInSpecialRecovery) {
            return "dormant";
        }

        if (isAwakening() || isInShotState() || isInSpecialShot) {
            return "shot";
        }

        if (isAttacking()) {
            return "attack";
        }

        if (isMoving()) {
            return "walk";
        }

        return "idle";
    }

    /**
     * Any of these counts as attacking: a running swing, the post-swing timer, the synced flag, or
     * an unfinished swing chain.
     */
    private boolean chrono$isAttackAnimationActive() {
        return this.f_20911_ || attackingTimer > 0 || isAttacking() || attackSequenceCount > 0;
    }

    /**
     * Compares the position with last update's. An attack freezes the body, and sleep clears the
     * walk flag; otherwise the walk flag follows real displacement above 0.01 block, and 5 updates
     * moving without leaving about 1.41 blocks force a teleport.
     */
    private void updateMovementState() {
        if (chrono$isAttackAnimationActive()) {
            setMoving(false);
            this.m_20256_(Vec3.f_82478_);
            this.m_21573_().m_26573_();
            walkStuckTimer = 0;
            walkStuckStartPos = this.m_20182_();
            return;
        }

        if (this.isDormant()) {
            this.setMoving(false);
            walkStuckTimer = 0;
            walkStuckStartPos = this.m_20182_();
            return;
        }
        Vec3 currentPos = this.m_20182_();
        double distanceMoved = currentPos.m_82557_(lastPosition);
        boolean moving = distanceMoved > 0.0001;

        if (moving != isMoving()) {
            setMoving(moving);
            walkStuckTimer = 0;
            walkStuckStartPos = currentPos;
        }

        if (isMoving()) {
            double stuckDistanceSqr = currentPos.m_82557_(walkStuckStartPos);
            if (stuckDistanceSqr < WALK_STUCK_DISPLACEMENT_SQR) {
                walkStuckTimer++;
                if (walkStuckTimer >= WALK_STUCK_THRESHOLD) {
                    forceTeleportWhenWalkStuck();
                    walkStuckTimer = 0;
                    walkStuckStartPos = currentPos;
                }
            } else {
                walkStuckTimer = 0;
                walkStuckStartPos = currentPos;
            }
        } else {
            walkStuckTimer = 0;
            walkStuckStartPos = currentPos;
        }

        // A moving mob with no teleport cooldown and no attack gets its chance to jump along its
        // path.
        if (moving
                && teleportCooldownTimer <= 0
                && !this.chrono$isAttackAnimationActive()
                && globalTeleportCd <= 0) {
            tryTeleportToAiDestination();
        }

        lastPosition = currentPos;
    }
    
    /**
     * Server only, and skipped mid-attack or on cooldown. It lands 2 blocks from the target, or at
     * a random spot within 4 blocks of itself if none is found, then faces the target and paths to
     * it at speed 1.3.
     */
    private void teleportBehindTargetAndAttack(LivingEntity target) {
        if (this.m_9236_().f_46443_) return;
        if (this.chrono$isAttackAnimationActive()) return;

        if (teleportCooldownTimer > 0) {
            return;
        }

        BlockPos targetBlockPos = target.m_20183_();
        BlockPos teleportPos = findSafePositionAwayFromTarget(targetBlockPos, 2);
        if (teleportPos == null) {
            teleportPos = findRandomSafeTeleportPosition(this.m_20183_(), 4);
        }

        if (teleportPos != null
                && chrono$teleportAndSync(teleportPos.m_123341_() + 0.5, teleportPos.m_123342_(), teleportPos.m_123343_() + 0.5)) {

            replaceUnderBlockWithAsh(teleportPos);
            playCustomTeleportSound();
            lookAtTarget(target);

            teleportCooldownTimer = TELEPORT_COOLDOWN;

            PathNavigation navigation = this.m_21573_();
            navigation.m_5624_(target, 1.3);
        }
    }
    
    /**
     * Jumps 5 to 8 blocks toward the target with ±3 jitter, over 8 tries of 7 heights, then falls
     * back to any spot within 10 blocks. When the target shares its column, the direction is zero
     * and only the jitter moves it. Success sets a short 20-tick cooldown.
     */
    private void forceTeleportWhenWalkStuck() {
        if (isInShotState() || this.chrono$isAttackAnimationActive()) return;
        if (this.m_9236_().f_46443_ || teleportCooldownTimer > 0) return;

        LivingEntity currentTarget = this.m_5448_();
        if (currentTarget == null) return;

        BlockPos targetPos = currentTarget.m_20183_();
        BlockPos currentPos = this.m_20183_();

        double dx = targetPos.m_123341_() - currentPos.m_123341_();
        double dz = targetPos.m_123343_() - currentPos.m_123343_();
        double distance = Math.sqrt(dx * dx + dz * dz);

        if (distance == 0) distance = 8;

        dx /= distance;
        dz /= distance;

        int teleportDistance = f_19796_.m_188503_(4) + 5;

        BlockPos teleportPos = null;

        for (int i = 0; i < 8; i++) {
            int xOffset = (int)(dx * teleportDistance) + f_19796_.m_216332_(-3, 3);
            int zOffset = (int)(dz * teleportDistance) + f_19796_.m_216332_(-3, 3);

            for (int yOffset = -3; yOffset <= 3; yOffset++) {
                BlockPos checkPos = currentPos.m_7918_(xOffset, yOffset, zOffset);

                if (isPositionSafe(checkPos)) {
                    teleportPos = checkPos;
                    break;
                }
            }

            if (teleportPos != null) break;
        }

        if (teleportPos == null) {
            teleportPos = findRandomSafeTeleportPosition(currentPos, 10);
        }

        if (teleportPos != null
                && chrono$teleportAndSync(teleportPos.m_123341_() + 0.5, teleportPos.m_123342_(), teleportPos.m_123343_() + 0.5)) {

            replaceUnderBlockWithAsh(teleportPos);
            playCustomTeleportSound();

            PathNavigation navigation = this.m_21573_();
            navigation.m_5624_(currentTarget, 1.1);

            teleportCooldownTimer = 20;
        }
    }

    /**
     * Refuses targets the faction helper rules out, and any hit while in shot state or awakening.
     * A successful hit faces the victim, spawns particles, broadcasts event 2 on it, applies the
     * hit effects and adds knockback, 0.6 when raging and 0.35 otherwise.
     */
    @Override
    public boolean m_7327_(@NotNull Entity targetEntity) {
        if (targetEntity instanceof LivingEntity livingTarget
                && !MaltruantFactionHelper.canTarget(this, livingTarget)) {
            return false;
        }
        if (this.isInShotState() || this.isAwakening()) {
            return false;
        }
        
        boolean attackSuccess = super.m_7327_(targetEntity);
        if (attackSuccess && targetEntity instanceof LivingEntity livingTarget) {
            lookAtTarget(livingTarget);

            if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel svr) {
                svr.m_8767_(ParticleTypes.f_123798_,
                    livingTarget.m_20185_(), livingTarget.m_20186_() + livingTarget.m_20206_() * 0.5,
                    livingTarget.m_20189_(), 8,
                    livingTarget.m_20205_() * 0.4, livingTarget.m_20206_() * 0.3,
                    livingTarget.m_20205_() * 0.4, 0.02);
                this.m_9236_().m_7605_(livingTarget, (byte) 2);
            }
            
            MaltruantFactionHelper.applyTimeBeastHitEffects(this, livingTarget);

            Vec3 knockbackDir = livingTarget.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            float kbStrength = this.isRaging() ? 0.6F : 0.35F;
            livingTarget.m_147240_(kbStrength, -knockbackDir.f_82479_, -knockbackDir.f_82481_);
        }

        return attackSuccess;
    }

    /**
     * Server only, and skipped mid-attack or without a live target. It lands range blocks from the
     * target and paths back toward it at speed 1.1.
     */
    private void teleportToPositionAwayFromTarget(LivingEntity targetEntity, int range) {
        if (targetEntity == null || !targetEntity.m_6084_() || this.m_9236_().f_46443_) return;
        if (this.chrono$isAttackAnimationActive()) return;

        BlockPos targetPos = targetEntity.m_20183_();
        BlockPos safeTeleportPos = findSafePositionAwayFromTarget(targetPos, range);

        if (safeTeleportPos != null
                && chrono$teleportAndSync(safeTeleportPos.m_123341_() + 0.5, safeTeleportPos.m_123342_(), safeTeleportPos.m_123343_() + 0.5)) {

            replaceUnderBlockWithAsh(safeTeleportPos);
            playCustomTeleportSound();

            PathNavigation navigation = this.m_21573_();
            navigation.m_5624_(targetEntity, 1.1);
        }
    }

    /**
     * Tries 20 random angles at the given radius; each picks the lowest safe height from -2 to +2.
     * Reservoir sampling keeps the k-th safe hit with chance 1/k, so with 3 hits each has a 1/3
     * chance. With no hit it falls back to the full square scan.
     */
    private BlockPos findSafePositionAwayFromTarget(BlockPos targetPos, int range) {
        RandomSource randomSource = this.f_19796_;
        BlockPos selectedPosition = null;
        int safePositionCount = 0;

        // Reservoir sampling over random points on a circle around the target
        for (int attempt = 0; attempt < 20; attempt++) {
            double randomAngle = randomSource.m_188500_() * 2.0 * Math.PI;
            int xOffset = (int) Math.round(Math.cos(randomAngle) * range);
            int zOffset = (int) Math.round(Math.sin(randomAngle) * range);

            for (int yOffset = -2; yOffset <= 2; yOffset++) {
                BlockPos checkPos = targetPos.m_7918_(xOffset, yOffset, zOffset);

                if (isPositionSafe(checkPos)) {
                    safePositionCount++;

                    if (randomSource.m_188503_(safePositionCount) == 0) {
                        selectedPosition = checkPos;
                    }
                    break;
                }
            }
        }

        if (selectedPosition != null) {
            return selectedPosition;
        }

        return findRandomSafeTeleportPosition(targetPos, range);
    }

    /**
     * Tests the centre of the block column at the block's base height.
     */
    private boolean isPositionSafe(BlockPos pos) {
        return chrono$hasTeleportClearance(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
    }

    /**
     * Scans every column of the square except the centre, at 5 heights each, and picks one safe
     * spot uniformly. A range of 12 tests 624 × 5 = 3120 spots; null when none is safe.
     */
    private BlockPos findRandomSafeTeleportPosition(BlockPos center, int range) {
        List<BlockPos> safePositions = new ArrayList<>();
        for (int x = -range; x <= range; x++) {
            for (int z = -range; z <= range; z++) {
                if (x == 0 && z == 0) continue;

                for (int y = -2; y <= 2; y++) {
                    BlockPos checkPos = center.m_7918_(x, y, z);
                    if (isPositionSafe(checkPos)) {
                        safePositions.add(checkPos);
                    }
                }
            }
        }

        if (!safePositions.isEmpty()) {
            return safePositions.get(f_19796_.m_188503_(safePositions.size()));
        }

        return null;
    }

    /**
     * Server only, for an awake mob with a path in progress and no attack. At 2% per call it jumps
     * to the lowest safe spot near the path's end, then re-paths to its target at speed 1.2.
     */
    private void tryTeleportToAiDestination() {
        if (this.m_9236_().f_46443_) return;
        if (this.isDormant()) return;
        if (this.chrono$isAttackAnimationActive()) return;

        PathNavigation navigation = this.m_21573_();
        if (!navigation.m_26572_()) {
            return;
        }

        if (this.f_19796_.m_188500_() < TELEPORT_CHANCE) {
            BlockPos aiDestination = navigation.m_26567_();
            if (aiDestination == null) return;

            BlockPos safeDestination = findSafeTeleportPosition(aiDestination);
            if (safeDestination != null
                    && chrono$teleportAndSync(safeDestination.m_123341_() + 0.5, safeDestination.m_123342_(), safeDestination.m_123343_() + 0.5)) {

                replaceUnderBlockWithAsh(safeDestination);
                playCustomTeleportSound();
                teleportCooldownTimer = UNIFIED_TELEPORT_COOLDOWN;

                LivingEntity currentTarget = this.m_5448_();
                if (currentTarget != null) {
                    navigation.m_5624_(currentTarget, 1.2);
                }
            }
        }
    }

    /**
     * Checks the column from 2 below to 3 above and returns the lowest safe spot, or null.
     */
    private BlockPos findSafeTeleportPosition(BlockPos targetPos) {
        for (int yOffset = -2; yOffset <= 3; yOffset++) {
            BlockPos checkPos = targetPos.m_7918_(0, yOffset, 0);

            if (isPositionSafe(checkPos)) {
                return checkPos;
            }
        }

        return null;
    }

    private void playCustomTeleportSound() {
        if (this.m_9236_().f_46443_) return;
        this.m_5496_(CUSTOM_TELEPORT_SOUND, 2.5F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
    }

    /**
     * Leaves the blocks in place: each candidate under the landing spot gets a grayscale packet
     * for players within 96 blocks and a scheduled removal, with nearer blocks going first. The
     * delay is 5 + 3 × distance + 0 to 4 ticks: 5 to 9 under the centre, 23 to 27 at a corner 6
     * steps out.
     */
    private void replaceUnderBlockWithAsh(BlockPos teleportPos) {
        Level currentLevel = this.m_9236_();
        if (currentLevel.f_46443_) return;

        ServerLevel serverLevel = (ServerLevel) currentLevel;
        BlockPos centerUnderPos = teleportPos.m_7495_();
        int replacedCount = 0;

        // Inner 3x3 always, outer ring with 75% chance; nearer blocks go first
        List<int[]> candidates = new ArrayList<>();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                BlockPos targetPos = centerUnderPos.m_7918_(dx, 0, dz);
                BlockState targetState = currentLevel.m_8055_(targetPos);

                if (chrono$shouldPreserveAshTarget(targetState, targetPos, BlockRegistry.ASH_BLOCK.get())) {
                    continue;
                }

                boolean isInner3x3 = Math.abs(dx) <= 1 && Math.abs(dz) <= 1;
                if (!isInner3x3 && f_19796_.m_188501_() >= 0.75f) {
                    continue;
                }

                int dist = Math.abs(dx) + Math.abs(dz);
                candidates.add(new int[]{dx, dz, dist});
            }
        }

        // The sort is stable, so blocks at the same distance keep their scan order.
        candidates.sort((first, second) -> Integer.compare(first[2], second[2]));

        for (int[] cand : candidates) {
            int dx = cand[0];
            int dz = cand[1];
            int dist = cand[2];

            BlockPos targetPos = centerUnderPos.m_7918_(dx, 0, dz);
            BlockState targetState = currentLevel.m_8055_(targetPos);

            int removeDelay = 5 + dist * 3 + currentLevel.f_46441_.m_188503_(5);
            ChronoNetwork.sendToNearbyPlayers(
                new GrayscaleBlockPacket(targetPos, targetState, removeDelay),
                serverLevel,
                targetPos,
                96.0
            );
            GrayBlockServerManager.scheduleRemove(serverLevel, targetPos, removeDelay);
            replacedCount++;
        }

        // Volume grows 0.05 per block from 0.75 and stops at 1.4; the inner 9 alone give 1.2.
        if (replacedCount > 0) {
            float volume = Math.min(1.4F, 0.75F + replacedCount * 0.05F);
            currentLevel.m_5594_(null, centerUnderPos, SoundEvents.f_12334_, m_5720_(),
                volume, 0.95F + f_19796_.m_188501_() * 0.1F);
        }
    }

    /**
     * Keeps air and ash, blocks that cannot be broken or have hardness of 45 or more, blocks in
     * either of the two tags, and blocks with explosion resistance of 1200 or more. It also keeps
     * blocks whose registry path contains a listed keyword; a block with no registry key is not
     * kept.
     */
    private boolean chrono$shouldPreserveAshTarget(BlockState state, BlockPos pos, Block ashBlock) {
        if (state.m_60795_() || state.m_60713_(ashBlock)) {
            return true;
        }

        Level currentLevel = this.m_9236_();
        float destroySpeed = state.m_60800_(currentLevel, pos);
        if (destroySpeed < 0.0F || destroySpeed >= 45.0F) {
            return true;
        }

        if (state.m_204336_(BlockTags.f_13070_) || state.m_204336_(BlockTags.f_13069_)) {
            return true;
        }

        float explosionResistance = state.m_60734_().m_7325_();
        if (explosionResistance >= 1200.0F) {
            return true;
        }

        ResourceLocation blockKey = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (blockKey == null) {
            return false;
        }

        String blockPath = blockKey.m_135815_().toLowerCase(Locale.ROOT);
        return chrono$containsAshImmuneKeyword(blockPath);
    }

    /**
     * Plain substring match on the lowercased path, so any path containing a keyword is kept.
     */
    private boolean chrono$containsAshImmuneKeyword(String blockPath) {
        return chrono$containsAny(blockPath,
            "diamond",
            "netherite",
            "ancient_debris",
            "obsidian",
            "bedrock",
            "reinforced",
            "barrier",
            "respawn_anchor",
            "end_portal",
            "end_gateway",
            "portal_frame",
            "command_block",
            "structure_block",
            "jigsaw",
            "timeless",
            "temporal"
        );
    }

    private boolean chrono$containsAny(String value, String... keywords) {
        for (String keyword : keywords) {
            if (value.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs every 20 ticks. Summoned allies skip it, and hit-activation leaves it to the tick.
     * Asleep, a valid player within 24 blocks wakes the mob and becomes its target. Awake, a dead
     * target arms the delay, which here drops by one per call, and the mob sleeps once no valid
     * player is within 48 blocks and the delay is spent; otherwise a player in range replaces a
     * missing or dead target.
     */
    private void checkAndUpdateDormantState() {
        if (this.isMaltruantSummonedAlly()) {
            this.disableStandaloneBossEffectsForSummon();
            return;
        }

        if (isAttackedActivated) {
            return;
        }

        Player nearestActivationPlayer = chrono$findNearestValidPlayer(ACTIVATION_RANGE);

        if (this.isDormant()) {
            if (nearestActivationPlayer != null) {
                this.setDormant(false);
                this.m_6710_(nearestActivationPlayer);
                this.m_5496_(CUSTOM_HURT_SOUND, 2.5F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
            }
            return;
        }

        Player nearestDeactivationPlayer = chrono$findNearestValidPlayer(DEACTIVATION_RANGE);
        LivingEntity currentTarget = this.m_5448_();

        if (currentTarget != null && !currentTarget.m_6084_()) {
            if (targetDeathDormantTimer <= 0) {
                targetDeathDormantTimer = TARGET_DEATH_DORMANT_DELAY_TICKS;
            }
            this.m_6710_(null);
        } else if (currentTarget != null && currentTarget.m_6084_()) {
            targetDeathDormantTimer = 0;
        }
        if (targetDeathDormantTimer > 0) {
            targetDeathDormantTimer--;
        }

        if (nearestDeactivationPlayer == null && targetDeathDormantTimer <= 0) {
            this.setDormant(true);
        } else {
            if (currentTarget == null || !currentTarget.m_6084_()) {
                 this.m_6710_(nearestDeactivationPlayer);
            }
        }
    }

    /**
     * Searches the range attribute, 32 in createAttributes, for living entities the faction helper
     * allows, and returns the closest or null. Client side it returns null.
     */
    @Nullable
    private LivingEntity findNearestValidTarget() {
        if (this.m_9236_() instanceof ServerLevel svr) {
            double range = this.m_21133_(Attributes.f_22277_);
            List<LivingEntity> candidates = svr.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82400_(range),
                    e -> e != this && e.m_6084_()
                            && MaltruantFactionHelper.canTarget(this, e));
            LivingEntity nearest = null;
            double nearestDistSqr = Double.MAX_VALUE;
            for (LivingEntity candidate : candidates) {
                double distSqr = this.m_20280_(candidate);
                if (distSqr < nearestDistSqr) {
                    nearestDistSqr = distSqr;
                    nearest = candidate;
                }
            }
            return nearest;
        }
        return null;
    }

    /**
     * Starts from the squared range, so only players within range count. Ties go to the later
     * player in the list, since the comparison uses <=.
     */
    private Player chrono$findNearestValidPlayer(double maxRange) {
        double maxRangeSqr = maxRange * maxRange;
        Player nearestPlayer = null;
        double nearestDistanceSqr = maxRangeSqr;

        for (Player player : this.m_9236_().m_6907_()) {
            if (!chrono$isValidActivationPlayer(player)) {
                continue;
            }

            double distanceSqr = this.m_20280_(player);
            if (distanceSqr <= nearestDistanceSqr) {
                nearestDistanceSqr = distanceSqr;
                nearestPlayer = player;
            }
        }

        return nearestPlayer;
    }

    /**
     * Excludes dead players, spectators and players whose abilities allow instant building.
     */
    private boolean chrono$isValidActivationPlayer(Player player) {
        return player != null
                && player.m_6084_()
                && !player.m_5833_()
                && !player.m_150110_().f_35937_;
    }

    /**
     * One controller with a 3-tick blend between clips.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 3, this::handleAnimations));
    }

    /**
     * Uses the same choice as the tick, plays the walk clip at 1.6 speed and every other clip at
     * 1.0.
     */
    private PlayState handleAnimations(AnimationState<TimeBeastEntity> state) {
        String animationToPlay = determineCurrentAnimation();
        
        if ("walk".equals(animationToPlay)) state.getController().setAnimationSpeed(1.6);
        else state.getController().setAnimationSpeed(1.0);
        
        return switch (animationToPlay) {
            case "dormant" -> state.setAndContinue(DORMANT_ANIM);
            case "attack" -> state.setAndContinue(ATTACK_ANIM);
            case "walk" -> state.setAndContinue(WALK_ANIM);
            case "shot" -> state.setAndContinue(SHOT_ANIM);
            default -> state.setAndContinue(IDLE_ANIM);
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * For a teleport, the client snaps body, head and previous-position fields to the new spot and
     * clears pending interpolation and velocity. Other updates use the inherited smoothing.
     */
    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        if (teleport) {
            this.m_7678_(x, y, z, yRot, xRot);
            this.f_20885_ = yRot;
            this.f_20883_ = yRot;
            this.f_19854_ = x;
            this.f_19855_ = y;
            this.f_19856_ = z;
            this.f_19790_ = x;
            this.f_19791_ = y;
            this.f_19792_ = z;
            this.chrono$resetRotationTracking(yRot, xRot);
            this.f_20903_ = 0;
            this.f_20934_ = 0;
            this.m_20256_(Vec3.f_82478_);
        } else {
            super.m_6453_(x, y, z, yRot, xRot, steps, teleport);
        }
    }

    /**
     * Zeroes velocity instead of travelling during shots, attacks, the post-teleport freeze and
     * awakening.
     */
    @Override
    public void m_7023_(@NotNull Vec3 travelVector) {
        if (this.isInShotState() || this.chrono$isAttackAnimationActive() || this.postTeleportFreezeTimer > 0 || this.isAwakening()) {
            this.m_20256_(Vec3.f_82478_);
            return;
        }
        super.m_7023_(travelVector);
    }

    /**
     * Skips the inherited AI step while dying, asleep or mid-attack.
     */
    @Override
    protected void m_8024_() {
        if (this.deathAnimTimer > 0) {
            return;
        }
        if (this.isDormant()) {
            return;
        }
        if (!this.chrono$isAttackAnimationActive()) {
            super.m_8024_();
        }
    }

    /**
     * The order matters. One damage type goes straight to the inherited handler; recovery refuses
     * the rest; phasing ignores projectiles; a big hit may start the special skill; wall damage
     * triggers a breakout; a sleeping mob wakes; projectiles may be dodged; then damage is scaled.
     * A raw 30 on the third same-type hit becomes min(30, 20) × 0.7 = 14.
     */
    @Override
    public boolean m_6469_(@NotNull DamageSource source, float amount) {
        if (source.m_276093_(DamageTypes.f_286979_)) {
            return super.m_6469_(source, amount);
        }

        if (this.isInSpecialRecovery) {
            return false;
        }

        if (this.isPhasing() && source.m_7640_() instanceof Projectile) {
            return false;
        }

        // The threshold is checked against the raw amount, before the 20-per-hit cap.
        if (!this.isInSpecialShot && !this.isInSpecialRecovery
                && this.specialSkillCooldown <= 0
                && amount >= SPECIAL_SKILL_DAMAGE_THRESHOLD
                && !this.isDormant()
                && !this.isAwakening()) {
            this.triggerSpecialSkill();
        }

        String damageMsgId = source.m_19385_();
        // Wall damage never hurts. It wakes a sleeping mob with hit-activation and runs the
        // breakout instead.
        boolean isSuffocation = source.m_276093_(DamageTypes.f_268612_)
                || "inWall".equals(damageMsgId)
                || "minecraft:in_wall".equals(damageMsgId);
        if (isSuffocation && this.m_9236_() instanceof ServerLevel svr) {
            if (this.isDormant()) {
                this.setDormant(false);
                this.isAttackedActivated = true;
            }
            this.triggerNarrowSpaceBreakout(svr);
            return false;
        }

        // A hit from an entity the faction helper allows wakes the mob and records that entity as
        // target, last attacker and activating attacker.
        if (this.isDormant()) {
            Entity attacker = source.m_7639_();
            if (attacker instanceof LivingEntity livingAttacker
                    && MaltruantFactionHelper.canTarget(this, livingAttacker)) {
                this.setDormant(false);
                this.m_6710_(livingAttacker);
                this.m_6703_(livingAttacker);
                this.attackerUUID = livingAttacker.m_20148_();
                this.isAttackedActivated = true;
            }
        }

        boolean isProjectileDamage = source.m_7640_() instanceof Projectile;
        boolean isExplosion = source.m_276093_(DamageTypes.f_268565_)
                || source.m_276093_(DamageTypes.f_268448_);
        // Direct projectile hits, but not explosions, can be dodged by teleporting sideways; a
        // successful dodge cancels the damage.
        if (isProjectileDamage && !isExplosion) {
            if (chrono$tryDodgeProjectile(source.m_7640_())) {
                return false;
            }
        }

        // Repeated hits of the same damage type are progressively weakened
        String currentTypeId = source.m_19385_();
        // A different type, or a hit after the 60-tick window, restarts the count at 1 for that
        // type.
        if (damageTypeResistTimer > 0 && currentTypeId.equals(lastDamageTypeId)) {
            consecutiveSameDamageCount++;
        } else {
            lastDamageTypeId = currentTypeId;
            consecutiveSameDamageCount = 1;
        }
        damageTypeResistTimer = DAMAGE_TYPE_RESIST_WINDOW;
        float resistMultiplier = Math.max(DAMAGE_TYPE_RESIST_MIN,
                1.0F - (consecutiveSameDamageCount - 1) * DAMAGE_TYPE_RESIST_DECAY);
        float cappedAmount = Math.min(amount, MAX_DAMAGE_PER_HIT);
        float limitedAmount = cappedAmount * resistMultiplier;
        if (isProjectileDamage) limitedAmount = Math.min(limitedAmount, PROJECTILE_DAMAGE_CAP);
        // A non-positive amount is refused before reaching the inherited handler.
        if (limitedAmount <= 0.0F) return false;

        // The inherited invulnerability counter is cleared so this hit is not blocked by the last
        // one, then set to 10 after a successful hit.
        this.f_19802_ = 0;
        boolean hurt = super.m_6469_(source, limitedAmount);

        if (hurt) {
            this.f_19802_ = 10;
            lastHurtTime = f_19797_;
            if (postTeleportFreezeTimer > 0) postTeleportHurtCount++;
            // Three hits landing during an attack break the swing chain and clear every attack
            // timer and flag.
            if (chrono$isAttackAnimationActive()) {
                attackHurtCount++;
                if (attackHurtCount >= 3) {
                    attackSequenceCount = 0;
                    attackSequenceTimer = 0;
                    this.f_20911_ = false;
                    attackingTimer = 0;
                    this.setAttacking(false);
                    attackHurtCount = 0;
                }
            }

            // Shockwave when surrounded by three or more close attackers
            if (!this.isDormant() && !this.isAwakening() && this.m_9236_() instanceof ServerLevel svr) {
                List<LivingEntity> nearbyMeleeAttackers = svr.m_6443_(LivingEntity.class,
                        this.m_20191_().m_82400_(4.0),
                        e -> e != this && e.m_6084_() && MaltruantFactionHelper.canTarget(this, e)
                                && e.m_20280_(this) <= 16.0);
                if (nearbyMeleeAttackers.size() >= 3) {
                    this.m_5496_(CUSTOM_HURT_SOUND, 3.0F, 0.8F + this.f_19796_.m_188501_() * 0.2F);
                    this.m_9236_().m_7605_(this, AWAKEN_PULSE_EVENT);
                    Vec3 pos = this.m_20182_().m_82520_(0, this.m_20206_() * 0.5, 0);
                    ChronoNetwork.sendToNearbyPlayers(
                        new ChronoImpactPulsePacket(pos, true, 1.0f, 0.0f, 0.0f, true, 1),
                        svr, this.m_20183_(), 24.0
                    );
                    ChronoNetwork.sendToNearbyPlayers(
                        new CameraShakePacket(20, 0.5f),
                        svr, this.m_20183_(), 24.0
                    );
                    for (LivingEntity entity : nearbyMeleeAttackers) {
                        Vec3 dir = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                        // Nearby attackers are thrown outward at 1.5 with 0.45 lift and take 4
                        // damage.
                        Vec3 knockVec = dir.m_82490_(3.0 * 0.5).m_82520_(0.0, 0.45, 0.0);
                        entity.m_20256_(knockVec);
                        entity.f_19812_ = true;
                        entity.m_6469_(this.m_269291_().m_269333_(this), 4.0F);
                    }
                }
            }

            // Outside rage, the first hit opens a 60-tick window that sums scaled damage and hits.
            // For example, scaled hits of 20, 15 and 10 reach 45, past 40, and start rage.
            if (!this.isRaging()) {
                if (!this.isDormant()) {
                    if (recentDamageTimer <= 0) {
                        recentDamageSum = 0.0F;
                        recentHitCount = 0;
                        recentDamageTimer = RAGE_DAMAGE_WINDOW;
                    }
                    recentDamageSum += limitedAmount;
                    recentHitCount++;
                    if (recentDamageSum >= RAGE_DAMAGE_THRESHOLD
                            || recentHitCount >= RAGE_HIT_COUNT_THRESHOLD) {
                        triggerRage();
                    }
                }
            }
        }

        return hurt;
    }

    /**
     * Server only, and skipped while asleep, in shot state or mid-attack. The sidestep direction
     * is the projectile's motion crossed with up, flipped at random. Motion along +Z gives -X, or
     * +X when flipped. Slow projectiles use the direction to the threat, and a vertical one falls
     * back to the look direction.
     */
    private boolean chrono$tryDodgeProjectile(@Nullable Entity threat) {
        if (this.m_9236_().f_46443_ || this.isDormant() || threat == null) return false;
        if (this.isInShotState() || this.chrono$isAttackAnimationActive()) return false;

        // Sidestep perpendicular to the projectile's flight
        Vec3 motion = threat.m_20184_();
        Vec3 dodgeDir;
        if (motion.m_82556_() >= 0.02) {
            dodgeDir = motion.m_82541_().m_82537_(new Vec3(0, 1, 0));
        } else {
            Vec3 toThreat = threat.m_20182_().m_82546_(this.m_20182_());
            if (toThreat.m_82556_() < 1.0E-4) toThreat = this.m_20154_();
            dodgeDir = toThreat.m_82541_().m_82537_(new Vec3(0, 1, 0));
        }
        if (dodgeDir.m_82556_() < 1.0E-4) dodgeDir = this.m_20154_().m_82537_(new Vec3(0, 1, 0));
        if (dodgeDir.m_82556_() < 1.0E-4) dodgeDir = new Vec3(1, 0, 0);
        dodgeDir = dodgeDir.m_82541_();
        if (this.f_19796_.m_188499_()) dodgeDir = dodgeDir.m_82490_(-1);

        Vec3 dodgeCenter = this.m_20182_().m_82520_(dodgeDir.f_82479_ * PROJECTILE_DODGE_DISTANCE, 0, dodgeDir.f_82481_ * PROJECTILE_DODGE_DISTANCE);
        // Looks for a safe spot in the column 8 blocks out, then anywhere within 3 blocks of it;
        // with neither, or a failed jump, the hit goes through.
        BlockPos dodgePos = findSafeTeleportPosition(BlockPos.m_274446_(dodgeCenter));
        if (dodgePos == null) dodgePos = findRandomSafeTeleportPosition(BlockPos.m_274446_(dodgeCenter), 3);
        if (dodgePos == null) return false;
        if (!chrono$teleportAndSync(dodgePos.m_123341_() + 0.5, dodgePos.m_123342_(), dodgePos.m_123343_() + 0.5)) return false;

        enterPhasing(PROJECTILE_PHASE_TICKS);
        replaceUnderBlockWithAsh(dodgePos);
        playCustomTeleportSound();
        spawnRedParticles(12);
        PathNavigation navigation = this.m_21573_();
        LivingEntity currentTarget = this.m_5448_();
        if (currentTarget != null) navigation.m_5624_(currentTarget, 1.1);
        return true;
    }

    /**
     * Server only, for an awake mob that is not attacking. It jumps to a random safe spot within
     * 12 blocks and paths back to the target at speed 1.1.
     */
    private void tryTeleportToRandomNearbyPosition() {
        if (this.m_9236_().f_46443_ || this.isDormant()) return;
        if (this.chrono$isAttackAnimationActive()) return;

        BlockPos currentPos = this.m_20183_();
        BlockPos safePos = findRandomSafeTeleportPosition(currentPos, 12);
        if (safePos != null
                && chrono$teleportAndSync(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5)) {
            replaceUnderBlockWithAsh(safePos);
            playCustomTeleportSound();

            PathNavigation navigation = this.m_21573_();
            LivingEntity currentTarget = this.m_5448_();
            if (currentTarget != null) navigation.m_5624_(currentTarget, 1.1);
        }
    }

    @Override
    public boolean m_6087_() {
        return super.m_6087_();
    }

    public boolean m_271807_() {
        return !this.isPhasing();
    }

    /**
     * Cannot be pushed while asleep, attacking, in shot state or phasing.
     */
    @Override
    public boolean m_6094_() {
        return !this.isDormant() && !this.isAttacking() && !this.isInShotState() && !this.isPhasing() && super.m_6094_();
    }

    @Override
    public boolean m_6673_(@NotNull DamageSource source) {
        return super.m_6673_(source);
    }

    /**
     * Pushes nothing while phasing, so a dodge does not shove nearby entities.
     */
    @Override
    protected void m_7324_(@NotNull Entity entity) {
        if (!this.isPhasing()) {
            super.m_7324_(entity);
        }
    }

    /**
     * Knockback and pushes are ignored in the same states that block being pushed.
     */
    @Override
    public void m_147240_(double strength, double xRatio, double zRatio) {
        if (!this.isDormant() && !this.isAttacking() && !this.isInShotState() && !this.isPhasing()) {
            super.m_147240_(strength, xRatio, zRatio);
        }
    }

    @Override
    public void m_5997_(double x, double y, double z) {
        if (!this.isDormant() && !this.isAttacking() && !this.isInShotState() && !this.isPhasing()) {
            super.m_5997_(x, y, z);
        }
    }

    @Override
    public boolean m_21525_() {
        return false;
    }

    public boolean m_21532_() {
        return true;
    }
    
    /**
     * Goal priorities: floating first, then the unstick goal, looking at players within 8 blocks
     * and looking around, the last only while awake. Targeting prefers retaliation over the
     * nearest valid living entity.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new AvoidObstaclesGoal(this));
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(3, new RandomLookAroundGoal(this) {
            @Override
            public boolean m_8036_() {
                return !TimeBeastEntity.this.isDormant() && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return !TimeBeastEntity.this.isDormant() && super.m_8045_();
            }
        });
        
        // Retaliation needs an awake mob and an attacker the faction helper allows. On start, a
        // Maltruant-faction attacker clears the target instead.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this) {
            @Override
            public boolean m_8036_() {
                LivingEntity attacker = TimeBeastEntity.this.m_21188_();
                return !TimeBeastEntity.this.isDormant()
                        && attacker != null
                        && MaltruantFactionHelper.canTarget(TimeBeastEntity.this, attacker)
                        && super.m_8036_();
            }

            @Override
            public void m_8056_() {
                LivingEntity attacker = this.f_26135_.m_21188_();
                if (attacker != null && MaltruantFactionHelper.isMaltruantFaction(attacker)) {
                    this.f_26135_.m_6710_(null);
                    return;
                }
                super.m_8056_();
            }
        });
        // Rechecks about once every 10 ticks and needs line of sight. It skips sleep, the dead,
        // spectators, creative players and entities the faction helper rules out.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
            living -> !this.isDormant() && living.m_6084_() && !living.m_5833_()
                && (!(living instanceof Player player) || !player.m_7500_())
                && MaltruantFactionHelper.canTarget(this, living)));
    }

    /**
     * Runs while a target is set and a path is in progress, outside sleep and shot state. When the
     * navigation's stuck check holds for more than 20 goal ticks, it stops and asks for a fresh
     * path.
     */
    private static class AvoidObstaclesGoal extends Goal {
        private final TimeBeastEntity mob;
        private int stuckTime = 0;
        
        public AvoidObstaclesGoal(TimeBeastEntity mob) {
            this.mob = mob;
        }
        
        @Override
        public boolean m_8036_() {
            return this.mob.m_5448_() != null 
                && this.mob.m_21573_().m_26572_()
                && !this.mob.isDormant()
                && !this.mob.isInShotState();
        }
        
        @Override
        public void m_8037_() {
            if (this.mob.m_21573_().m_26577_()) {
                this.stuckTime++;
                if (this.stuckTime > 20) {
                    this.mob.m_21573_().m_26573_();
                    this.mob.m_21573_().m_26569_();
                    this.stuckTime = 0;
                }
            } else {
                this.stuckTime = 0;
            }
        }
    }

    /**
     * Base stats, which the spawn hook overrides per difficulty for health, attack damage, armor
     * and toughness.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, 200.0D)
            .m_22268_(Attributes.f_22281_, 7.0D)
            .m_22268_(Attributes.f_22279_, 0.28D)
            .m_22268_(Attributes.f_22277_, 32.0D)
            .m_22268_(Attributes.f_22278_, 1.0D)
            .m_22268_(Attributes.f_22284_, 10.0D)
            .m_22268_(Attributes.f_22285_, 10.0D)
            .m_22268_(Attributes.f_22288_, 2.0D)
            .m_22268_(Attributes.f_22283_, 3.0D);
    }

    /**
     * Scales stats by the level's difficulty: 120, 160 or 200 health for easy, normal and anything
     * else, with matching damage 5, 7 and 9. Health is filled to the new maximum.
     */
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor levelAccessor, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData, @Nullable CompoundTag tag) {
        spawnGroupData = super.m_6518_(levelAccessor, difficulty, spawnType, spawnGroupData, tag);

        Difficulty gameDifficulty = levelAccessor.m_46791_();
        double health;
        double damage;
        double armor;
        double armorToughness;
        switch (gameDifficulty) {
            case EASY -> {
                health = 120.0D;
                damage = 5.0D;
                armor = 22.0D;
                armorToughness = 16.0D;
            }
            case NORMAL -> {
                health = 160.0D;
                damage = 7.0D;
                armor = 26.0D;
                armorToughness = 20.0D;
            }
            default -> {
                health = 200.0D;
                damage = 9.0D;
                armor = 30.0D;
                armorToughness = 24.0D;
            }
        }

        this.m_21051_(Attributes.f_22276_).m_22100_(health);
        this.m_21153_((float) health);
        this.m_21051_(Attributes.f_22281_).m_22100_(damage);
        this.m_21051_(Attributes.f_22284_).m_22100_(armor);
        this.m_21051_(Attributes.f_22285_).m_22100_(armorToughness);

        return spawnGroupData;
    }
    
    /**
     * Hurt and death both use the custom hurt sound.
     */
    @Override
    @NotNull
    protected SoundEvent m_7975_(@NotNull DamageSource pDamageSource) {
        return CUSTOM_HURT_SOUND;
    }

    @Override
    @NotNull
    protected SoundEvent m_5592_() {
        return CUSTOM_HURT_SOUND;
    }

    /**
     * Replaces footsteps with a fixed, quiet sound at volume 0.15.
     */
    @Override
    protected void m_7355_(@NotNull BlockPos pPos, @NotNull BlockState pState) {
        this.m_5496_(SoundEvents.f_12614_, 0.15F, 1.0F);
    }

    /**
     * Saves every flag and timer needed to resume mid-fight, with the walk-stuck start point
     * stored as three doubles. The UUIDs are written only when set.
     */
    @Override
    public void m_7380_(@NotNull CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128379_("IsDormant", this.isDormant());
        compound.m_128379_("IsMoving", this.isMoving());
        compound.m_128379_("IsAttacking", this.isAttacking());
        compound.m_128379_("ShowBossEffects", this.f_19804_.m_135370_(DATA_SHOW_BOSS_EFFECTS));
        compound.m_128379_("IsInShotState", this.isInShotState());
        compound.m_128405_("ShotTeleportCooldown", this.shotTeleportCooldown);
        compound.m_128405_("ShotStayTimer", this.shotStayTimer);

        compound.m_128405_("LastCheckTime", this.lastCheckTime);
        compound.m_128405_("TeleportCooldown", this.teleportCooldownTimer);
        compound.m_128405_("HurtTeleportCooldown", this.hurtTeleportCooldown);
        compound.m_128405_("AttackingTimer", this.attackingTimer);
        compound.m_128405_("AttackAfterTeleportCooldown", this.attackAfterTeleportCooldown);
        
        compound.m_128405_("EdgeStuckTimer", this.edgeStuckTimer);
        compound.m_128405_("WalkStuckTimer", this.walkStuckTimer);
        compound.m_128347_("WalkStuckStartX", this.walkStuckStartPos.m_7096_());
        compound.m_128347_("WalkStuckStartY", this.walkStuckStartPos.m_7098_());
        compound.m_128347_("WalkStuckStartZ", this.walkStuckStartPos.m_7094_());
        compound.m_128405_("LastHurtTime", this.lastHurtTime);
        compound.m_128379_("IsPhasing", this.isPhasing());
        compound.m_128405_("PhasingTicks", this.phasingTicks);
        if (attackerUUID != null) compound.m_128362_("AttackerUUID", attackerUUID);
        if (summonerUUID != null) compound.m_128362_("SummonerUUID", summonerUUID);
        compound.m_128379_("IsAttackedActivated", this.isAttackedActivated);
        compound.m_128405_("PostTeleportFreezeTimer", this.postTeleportFreezeTimer);
        compound.m_128379_("IsAwakening", this.isAwakening());
        compound.m_128405_("AwakenTimer", this.awakenTimer);
        compound.m_128405_("CombatTimer", this.combatTimer);
        compound.m_128405_("AttackSequenceCount", this.attackSequenceCount);
        compound.m_128405_("AttackSequenceTimer", this.attackSequenceTimer);
        compound.m_128379_("IsChasing", this.isChasing);
        compound.m_128405_("MeleeReactionCooldown", this.meleeReactionCooldown);
        compound.m_128405_("DeathAnimTimer", this.deathAnimTimer);
        compound.m_128405_("PostTeleportHurtCount", this.postTeleportHurtCount);
        compound.m_128405_("AttackHurtCount", this.attackHurtCount);
        compound.m_128379_("IsRaging", this.isRaging());
        compound.m_128405_("RageTimer", this.rageTimer);
        compound.m_128350_("RecentDamageSum", this.recentDamageSum);
        compound.m_128405_("RecentDamageTimer", this.recentDamageTimer);
        compound.m_128405_("RecentHitCount", this.recentHitCount);
        compound.m_128359_("LastDamageTypeId", this.lastDamageTypeId);
        compound.m_128405_("ConsecutiveSameDamageCount", this.consecutiveSameDamageCount);
        compound.m_128405_("DamageTypeResistTimer", this.damageTypeResistTimer);
    }

    @Override
    public void m_7378_(@NotNull CompoundTag compound) {
        super.m_7378_(compound);
        // The dormant flag is restored directly rather than through setDormant, so loading neither
        // starts awakening nor clears timers before the remaining saved values are read back.
        this.f_19804_.m_135381_(DATA_IS_DORMANT, compound.m_128471_("IsDormant"));
        this.setMoving(compound.m_128471_("IsMoving"));
        this.setAttacking(compound.m_128471_("IsAttacking"));
        this.setInShotState(compound.m_128471_("IsInShotState"));
        this.shotTeleportCooldown = compound.m_128451_("ShotTeleportCooldown");
        this.shotStayTimer = compound.m_128451_("ShotStayTimer");
        if (compound.m_128441_("ShowBossEffects")) {
            this.f_19804_.m_135381_(DATA_SHOW_BOSS_EFFECTS, compound.m_128471_("ShowBossEffects"));
        }

        this.lastCheckTime = compound.m_128451_("LastCheckTime");
        this.teleportCooldownTimer = compound.m_128451_("TeleportCooldown");
        this.hurtTeleportCooldown = compound.m_128451_("HurtTeleportCooldown");
        this.attackingTimer = compound.m_128451_("AttackingTimer");
        this.attackAfterTeleportCooldown = compound.m_128451_("AttackAfterTeleportCooldown");
        
        this.edgeStuckTimer = compound.m_128451_("EdgeStuckTimer");
        this.walkStuckTimer = compound.m_128451_("WalkStuckTimer");
        this.walkStuckStartPos = new Vec3(
            compound.m_128459_("WalkStuckStartX"),
            compound.m_128459_("WalkStuckStartY"),
            compound.m_128459_("WalkStuckStartZ")
        );
        this.lastHurtTime = compound.m_128451_("LastHurtTime");
        // Sets the synced phasing flag and its tick count separately, both taken from the saved
        // tag.
        this.setPhasing(compound.m_128471_("IsPhasing"));
        this.phasingTicks = compound.m_128451_("PhasingTicks");
        
        if (compound.m_128403_("AttackerUUID")) {
            this.attackerUUID = compound.m_128342_("AttackerUUID");
        }
        // A saved summoner makes the mob a summoned ally again, so standalone boss effects and any
        // recorded attacker are dropped.
        if (compound.m_128403_("SummonerUUID")) {
            this.summonerUUID = compound.m_128342_("SummonerUUID");
            this.disableStandaloneBossEffectsForSummon();
            this.attackerUUID = null;
            this.isAttackedActivated = false;
        }
        // Hit-activation is restored only for a mob without a summoner.
        this.isAttackedActivated = compound.m_128471_("IsAttackedActivated") && this.summonerUUID == null;
        this.postTeleportFreezeTimer = compound.m_128451_("PostTeleportFreezeTimer");
        this.setAwakening(compound.m_128471_("IsAwakening"));
        this.awakenTimer = compound.m_128451_("AwakenTimer");
        this.combatTimer = compound.m_128451_("CombatTimer");
        this.attackSequenceCount = compound.m_128451_("AttackSequenceCount");
        this.attackSequenceTimer = compound.m_128451_("AttackSequenceTimer");
        this.isChasing = compound.m_128471_("IsChasing");
        this.meleeReactionCooldown = compound.m_128451_("MeleeReactionCooldown");
        this.deathAnimTimer = compound.m_128451_("DeathAnimTimer");
        this.postTeleportHurtCount = compound.m_128451_("PostTeleportHurtCount");
        this.attackHurtCount = compound.m_128451_("AttackHurtCount");
        this.setRaging(compound.m_128471_("IsRaging"));
        this.rageTimer = compound.m_128451_("RageTimer");
        this.recentDamageSum = compound.m_128457_("RecentDamageSum");
        this.recentDamageTimer = compound.m_128451_("RecentDamageTimer");
        this.recentHitCount = compound.m_128451_("RecentHitCount");
        this.lastDamageTypeId = compound.m_128461_("LastDamageTypeId");
        this.consecutiveSameDamageCount = compound.m_128451_("ConsecutiveSameDamageCount");
        this.damageTypeResistTimer = compound.m_128451_("DamageTypeResistTimer");
    }

    /**
     * Reads three doubles saved under the prefix plus X, Y and Z, and returns the fallback if any
     * of the three keys is missing.
     */
    private Vec3 chrono$readSavedVec3(CompoundTag compound, String keyPrefix, Vec3 fallback) {
        String xKey = keyPrefix + "X";
        String yKey = keyPrefix + "Y";
        String zKey = keyPrefix + "Z";
        if (compound.m_128441_(xKey) && compound.m_128441_(yKey) && compound.m_128441_(zKey)) {
            return new Vec3(compound.m_128459_(xKey), compound.m_128459_(yKey), compound.m_128459_(zKey));
        }
        return fallback;
    }
}
