/*
 * Runs a three-phase boss monster on the server tick and mirrors its phase and animation flags to
 * clients through synched entity data, which the GeckoLib controller reads to pick a clip. Each
 * server tick m_8119_ counts down cooldowns, works out the phase from health and difficulty, and
 * drives summons: a time beast in phase 1, clones in phase 2, and an exo skull and Subdora through
 * time portals in phase 3. It then runs the passive and skill tick methods in a fixed order.
 * Incoming damage goes through m_6469_, which filters immunities, scales repeated damage types,
 * caps per-hit and per-second totals, counts hits toward a defense stance and may teleport the
 * boss away. Death is deferred: m_6153_ and m_6667_ start a 72-tick sequence that freezes the
 * boss, recalls its summons, fires a closing explosion and only then removes it. Summons are
 * tracked only by UUID and looked up again each tick, and most counters are plain fields saved by
 * m_7380_ and restored by m_7378_.
 */
package chrono.entity;
import chrono.entity.util.MaltruantFactionHelper;
import chrono.event.MaltruantClientHelper;
import chrono.network.ChronoNetwork;
import chrono.network.packet.CameraShakePacket;
import chrono.network.packet.ChronoImpactPulsePacket;
import chrono.network.packet.ExoSkullCollapsePacket;
import chrono.particle.ParticleRegistry;
import chrono.sound.BossBgmSound;
import chrono.sound.SoundsRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsTargetGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Boss monster whose stats, skills and passives change with its phase. The phase is held in
 * CURRENT_PHASE, and timers are kept as tick counts at 20 ticks per second.
 * Maltruant Boss
 * <p>
 * 第二阶段召唤分身，第三阶段通过时间传送门召唤艾克兹骷髅和Subdora。
 * Boss monster animated through GeckoLib; combat, summon and cooldown state lives in plain fields,
 * while phase and animation flags sit in synched entity data so clients can drive animations from
 * them.
 */
@Mod.EventBusSubscriber(modid = "chrono")
public class MaltruantEntity extends Monster implements GeoEntity {
    // ------------------------
    // 基础属性设定
    // ------------------------
    public static final int MAX_HEALTH = 375;//生命值375
    public static final float SCALE_SIZE = 2.0f;
    /**
     * Base follow range attribute, applied once in createAttributes.
     */
    public static final double FOLLOW_RANGE = 64.0;
    /**
     * noTargetTick must reach this before healIntervalTick starts counting; getting back into
     * combat resets both counters and isHealing in the same tick.
     */
    public static final int NO_TARGET_HEAL_DELAY = 5 * 20; // 没有目标5秒后才能开始恢复生命
    /**
     * The heal step is this fraction of max health, clamped to max health. On Hard, with 375 max
     * health, each step restores 75 points, so an empty bar refills in 5 steps once the no-target
     * delay has passed.
     */
    public static final float HEAL_PERCENT_PER_SECOND = 0.2f; // 每秒恢复最大生命值的比例（20%）
    public static final int HEAL_INTERVAL_TICK = 1 * 20; // 恢复间隔，1秒（20tick）
    // ==================== 普通成员变量 ====================
    // 威胁检测缓存系统
    // 威胁度检测冷却计数器
    private int threatScanCooldown = 0;
    // 缓存的威胁单位列表
    private List<Entity> cachedThreats = new ArrayList<>();
    // 玩家扫描缓存系统
    private int playerScanCooldown = 0;//玩家检测冷却计时器
    private List<ServerPlayer> cachedPlayers = new ArrayList<>();//缓存的玩家
    // 难度倍率缓存
    private float difficultyMultiplier = 1.0f;//当前难度倍率
    public static final String BOSS_NAME = "Maltruant";
    // 三个阶段所需的血量阈值
    public static final int PHASE_1_HEALTH = 250;
    /**
     * getResolvedCombatPhase scales both thresholds by the difficulty multiplier. On Normal (0.75)
     * phase 2 starts at 250 * 0.75 = 187.5 health and phase 3 at 125 * 0.75 = 93.75. Max health is
     * scaled by the same factor, so the switch points stay at two thirds and one third of the bar
     * on each difficulty.
     */
    public static final int PHASE_2_HEALTH = 125;
    /**
     * Phase ids stored in CURRENT_PHASE and returned by getResolvedCombatPhase; the per-phase stat
     * switches send any other value to the phase 1 branch.
     */
    public static final int PHASE_1 = 1;
    public static final int PHASE_2 = 2;
    public static final int PHASE_3 = 3;
    /**
     * Per-phase stat table, written by setPhaseAttributes from onPhaseChanged, exitDefense and
     * initClone. Attack values are also multiplied by getDifficultyAttackMultiplier, so phase 1 on
     * Easy or Normal hits for 8 * 0.5 = 4.
     */
    private static final float P1_ATTACK_DAMAGE = 8.0f;//烬第一形态攻击
    private static final float P1_ARMOR = 20.0f;//烬第一形态护甲
    private static final float P1_ARMOR_TOUGH = 20.0f;//烬第一形态护甲韧性
    /**
     * onPhaseChanged writes the same three speeds as literals, while getCurrentMoveSpeed reads
     * these constants, so the two must be changed together to stay in step.
     */
    private static final double P1_MOVE_SPEED = 0.46;//烬第一形态移速
    private static final float P2_ATTACK_DAMAGE = 12.0f;//烬第二形态攻击
    private static final float P2_ARMOR = 25.0f;//烬第二形态护甲
    private static final float P2_ARMOR_TOUGH = 25.0f;//烬第二形态护甲韧性
    private static final double P2_MOVE_SPEED = 0.51;//烬第二形态移速
    private static final float P3_ATTACK_DAMAGE = 16.0f;//烬第三形态攻击
    private static final float P3_ARMOR = 30.0f;//烬第三形态护甲
    private static final float P3_ARMOR_TOUGH = 30.0f;//烬第三形态护甲韧性
    private static final double P3_MOVE_SPEED = 0.56;//烬第三形态移速
    // 受伤逻辑
    private long lastDamageTime = 0;// 上次受伤时间
    // 同类型伤害抵抗
    private String lastDamageType = "";// 上次伤害类型
    private boolean isDamageReduced = false; //是否处于减伤状态
    // 类型抗性能力
    private static final int DAMAGE_TYPE_RESIST_WINDOW = 60;  // 类型抗性计时窗口（60tick）
    /**
     * Worked through m_6469_: the multiplier is max(0.25, 1 - (count - 1) * 0.15). The 1st hit of
     * a type takes 1.0, the 2nd 0.85 and the 3rd 0.70, and from the 6th hit on the floor holds.
     * Each hit that reaches the streak code restarts the 60-tick window, so a chain only breaks
     * after 60 quiet ticks or a hit of a different type.
     */
    private static final float DAMAGE_TYPE_RESIST_DECAY = 0.15f; // 每次同类型伤害后受到的伤害递减值
    /**
     * Floor for that multiplier, reached at the sixth consecutive hit of one type.
     */
    private static final float DAMAGE_TYPE_RESIST_MIN = 0.25f; // 伤害递减上限（降低75%伤害）
    // 追踪最近一次伤害类型的相同连击次数
    private int consecutiveSameDamageCount = 0;
    // 类型抗性窗口剩余时间
    private int damageTypeResistTimer = 0;
    // ------------------------
    // 近战攻击
    // ------------------------
    public static final int MELEE_SKILL_CD = 0;
    /**
     * Starting value of MELEE_ANIM_TICK for a swing. tickMeleeSkill counts it down one per tick
     * and lands the hit when it reaches 15, which is 10 ticks into the swing.
     */
    public static final int MELEE_ANIM_DURATION = 25; // 1.25秒
    public static final int MELEE_DAMAGE_TICK = 10;
    public static final double MELEE_RANGE = 3.0;
    public static final double MELEE_ANGLE = 90.0; // 正前方90°扇形
    // 抓取射击技能常量
    public static final float GRAB_TRIGGER_CHANCE = 0.20f; // 20%抓取触发概率
    //抓取持有时长
    public static final int GRAB_HOLD_TICK = 15;
    // 抓取射击前后位移外力
    public static final double GRAB_SHOOT_HORIZONTAL_FORCE = 2.2; // 前后位移外力
    public static final double GRAB_SHOOT_VERTICAL_FORCE = 0.6; // 上下位移外力
    // 自身偏移
    public static final double GRAB_OFFSET_X = 2.0; // 左右偏移
    public static final double GRAB_OFFSET_Y = 2.2; // 上下偏移
    public static final double GRAB_OFFSET_Z = 2.0; // 前后偏移
    //抓取状态标签
    public static final String GRABBING_TAG = "is_grabbing_target";
    // ------------------------
    // 小威能射击（shot_small_beam）
    // ------------------------
    public static final String SHOT_SMALL_BEAM_TAG = "shot_small_beam";
    public static final int SHOT_SMALL_BEAM_CD = 100;
    public static final int SHOT_SMALL_BEAM_DURATION = 10;
    public static final double SHOT_SMALL_BEAM_TRIGGER_RANGE = 4.0;
    // ------------------------
    // 二重威能射击（double_beam）
    // ------------------------
    public static final String DOUBLE_BEAM_TAG = "double_beam";
    /**
     * Written when Double Beam starts. tickDoubleBeamSkill returns early while the beam runs, so
     * this cooldown only counts on ticks outside the cast. One count is taken on the start tick,
     * so after the 60-tick volley another 159 ticks must pass before the next start.
     */
    public static final int DOUBLE_BEAM_COOLDOWN = 160;
    /**
     * Trace of a full cast: the fire delay of 15 reaches zero at elapsed 15, and each volley then
     * reloads a delay of 4. Volleys fall at elapsed 15, 19, 23 and so on up to 59, twelve volleys
     * of two beams each, 24 projectiles in all.
     */
    public static final int DOUBLE_BEAM_ANIM_DURATION = 60;
    public static final double DOUBLE_BEAM_TRIGGER_DIST = 4.0; // 与小威能射击触发距离一致（4格以内发）
    public static final double DOUBLE_BEAM_STOP_DIST = 2.0;
    // 第一阶段二重威能射击冷却
    public static final int DOUBLE_BEAM_COOLDOWN_P1 = 320;
    // ------------------------
    // 极近目标的行为（与目标距离小于4格时触发）
    // ------------------------
    public static final double CLOSE_TARGET_RANGE = 4.0;    // 极近距离阈值
    public static final int CLOSE_STAY_TRIGGER_TICK = 20;    // 原地停留触发时长（1秒）
    public static final int CLOSE_SHOCK_COOLDOWN = 20;       // 两次小威能射击间隔20tick（1秒）
    public static final double CLOSE_ESCAPE_DISTANCE = 4.0; // 逃离距离
    public static final int CLOSE_TELEPORT_COOLDOWN = 30;    // 极近距离瞬移冷却30tick（1.5秒）
    // ------------------------
    // 第二阶段冲击波（attack2）
    // ------------------------
    public static final double SHOCK_WAVE_RANGE = 5.0;       // 大于极近距离
    public static final double SHOCK_HORIZONTAL_FORCE = 1.5; // 前后外力
    public static final double SHOCK_VERTICAL_FORCE = 0.8;   // 上下外力
    public static final double SHOCK_FRONT_ANGLE = 90.0;     // 90°扇形
    // 无敌技能参数
    public static final int DEFENSE_TRIGGER_HIT_COUNT = 20; // 窗口内挨打20次触发
    public static final int DEFENSE_HIT_WINDOW = 30; // 受击计数窗口（30tick）
    public static final int DEFENSE_DURATION = 40; // 无敌持续2秒（40tick）
    /**
     * Length of the deferred death sequence. tickMaltruantDeathSequence finishes once
     * maltruantDeathTicks reaches it, so the boss stays in the world 72 ticks (3.6 s) after the
     * killing blow.
     */
    public static final int MALTRUANT_DEATH_SEQUENCE_TICKS = 72;
    private static final int MALTRUANT_DEATH_PARTICLE_INTERVAL = 1;
    private static final int MALTRUANT_DEATH_SHAKE_INTERVAL = 8;
    private static final int MALTRUANT_DEATH_PULSE_LEAD_TICKS = 4;
    private static final int MALTRUANT_DEATH_PHASE_REFRESH_TICKS = 10;
    // ★★★ 初始防御协议 ★★★
    // 防御状态
    private int defenseHitWindowTick = 0;
    /**
     * Damaging hits within the current window, capped at 20 by m_6469_. Reaching exactly 20 while
     * not defending enters the stance, and m_8119_ zeroes the count once defenseHitWindowTick has
     * run out.
     */
    private int defenseHitCount = 0;
    /** 방어 지속 틱 */
    private int defenseTick = 0;
    /**
     * Plain copy of DATA_IS_DEFENSE, kept in step by setDefense. m_6469_ reads this field when
     * deciding to enter defense, while other code reads the synched value through isDefense().
     */
    private boolean isDefense = false;
    /**
     * Set once by beginMaltruantDeathSequence and saved to NBT, so a reload during the sequence
     * resumes the frozen state in m_7378_. While it is true for the main body, m_6469_ refuses all
     * damage and m_8119_ runs only the death branch.
     */
    private boolean maltruantDeathActive = false;
    /**
     * Ticks elapsed in the death sequence, counted up by tickMaltruantDeathSequence and saved with
     * the entity.
     */
    private int maltruantDeathTicks = 0;
    /**
     * Guards the single closing pulse. It is set at tick 68 by tickMaltruantDeathEffects, or by
     * finishMaltruantDeathSequence if the pulse has not fired yet.
     */
    private boolean maltruantDeathPulseFired = false;
    /**
     * Source of the killing blow, handed to m_7625_ when the sequence ends. It stays null when the
     * sequence was started from m_6153_, and then a source from m_287172_ is used. It is not
     * saved, so a sequence resumed after a reload also uses the fallback.
     */
    @Nullable
    private DamageSource maltruantDeathSource = null;
    // ------------------------
    // hand_shot
    // ------------------------
    public static final String HAND_SHOT_TAG = "hand_shot";
    /**
     * Cooldown after a hand shot in phases 2 and 3; phase 1 uses HAND_SHOT_CD_P1 instead. The
     * constructor also loads handShotCd with this value, so no hand shot can start within 65 ticks
     * of spawning.
     */
    public static final int HAND_SHOT_CD = 65;                // 3.25秒
    /**
     * Value given to HAND_SHOT_ANIM_TICK when a hand shot starts. tickHandShotSkill counts it down
     * one per tick and ends the cast at zero.
     */
    public static final int HAND_SHOT_ANIM_DURATION = 80;      // 4秒
    // 状态标签前摇延迟
    public static final int HAND_SHOT_TAG_DELAY = 10;
    /**
     * Fire window of a hand shot, traced through tickHandShotSkill: the tag goes on at elapsed 10
     * and comes off at elapsed 79. Shots fire when elapsed is a multiple of 7, at 14, 21 and so on
     * up to 77, ten shots in a full cast.
     */
    public static final int HAND_SHOT_TAG_DURATION = 70; // 10 + 70 = 80
    // 使用距离范围
    public static final double HAND_SHOT_TRIGGER_RANGE = 6.0;
    // 第一形态冷却
    public static final int HAND_SHOT_CD_P1 = 100; // 第一形态冷却100tick（5秒）
    // ------------------------
    // shot_beam
    // ------------------------
    public static final String SHOT_BEAM_TAG = "shot_beam";
    /**
     * shotBeamCd counts down once per tick in m_8119_, including during the beam, so a 200-tick
     * cooldown covers the 60-tick beam plus 140 idle ticks.
     */
    public static final int SHOT_BEAM_CD = 200;               // 10秒
    /**
     * Trace of a full body beam: the 15-tick wind-up ends at elapsed 15, and because firing sits
     * in an else branch the first beam leaves at elapsed 16. Beams then leave at every even
     * elapsed value up to 60, which is 23 beams when the target stays beyond 4 blocks.
     */
    public static final int SHOT_BEAM_ANIM_DURATION = 60;      // 3秒
    // 发射间隔
    public static final int SHOT_BEAM_FIRE_INTERVAL = 2;
    // 开始发射前延迟
    public static final int SHOT_BEAM_START_DELAY = 15;
    // double_beam
    // 发射间隔
    public static final int DOUBLE_BEAM_FIRE_INTERVAL = 4;
    // 开始发射前延迟
    public static final int DOUBLE_BEAM_START_DELAY = 15;
    // hand_shot
    // 发射间隔
    public static final int HAND_SHOT_FIRE_INTERVAL = 7;
    // ultimate_hand_shot
    // 终结技发射间隔
    public static final int ULTIMATE_HAND_SHOT_FIRE_INTERVAL = 4;
    // 各射击音效音量
    private static final float HAND_SHOT_FIRE_SOUND_VOLUME = 0.72f;
    private static final float SHOT_BEAM_FIRE_SOUND_VOLUME = 1.45f;
    private static final float DOUBLE_BEAM_FIRE_SOUND_VOLUME = 1.7f;
    // 有效瞬移的最小距离平方
    private static final double MIN_EFFECTIVE_TELEPORT_DISTANCE_SQR = 1.0;
    // 射线存在时间
    public static final int BEAM_PROJECTILE_LIFETIME = 80;
    // 两个闪光距离
    public static final double FLASH_BEHIND_DIST = 2.0;           // flash_behind距离目标2格
    public static final double FLASH_FRONT_DIST = 8.0;            // flash_front距离目标8格
    // 垂直偏移0.2格
    public static final float Y_OFFSET = 0.2f;
    // 射线发射位置偏移
    private static final double HAND_BEAM_SIDE_OFFSET = 1.15;//左右
    private static final double HAND_BEAM_FORWARD_OFFSET = 1.7;//前后
    private static final double HAND_BEAM_HEIGHT_OFFSET = 2.3;//上下
    private static final double BODY_BEAM_FORWARD_OFFSET = 0.63; // 躯干发射前后位置
    private static final double BODY_BEAM_HEIGHT_OFFSET = 2.2; //躯干发射高度
    private static final double BEAM_MUZZLE_CLEARANCE = 0.12; //躯干发射距离
    // 受伤上限设定
    // 单次受伤上限
    public static final float SINGLE_HURT_MAX = 20.0f;
    // 每秒受伤累计上限
    public static final float PER_SECOND_HURT_MAX = 50.0f;
    // 触发终结技累计受伤
    public static final float TRIGGER_ULTIMATE_HURT = 30.0f;
    // ------------------------
    // ultimate_hand_shot (终结技)
    // ------------------------
    public static final int ULTIMATE_CD = 40;                   // 2秒
    public static final String ULTIMATE_HAND_SHOT_TAG = "ultimate_hand_shot";
    public static final int ULTIMATE_HAND_SHOT_ANIM_DURATION = 70; //3.5秒
    public static final int ULTIMATE_TAG_DELAY = 10;
    public static final int ULTIMATE_TAG_DURATION = 40;       // 10+40 = 50
    public static final double ULTIMATE_AREA = 4.0;             // 终结技范围
    // ------------------------
    // 被动逻辑
    // ------------------------
    public static final int PASSIVE_BACKSTAB_CD = 200;         // 被动内部冷却10秒
    /**
     * Set on each melee escape, and raised to at least this value after a successful hurt teleport
     * in m_6469_, so a hurt teleport also holds off the melee escape for 15 seconds.
     */
    public static final int PASSIVE_ESCAPE_CD = 300;           // 逃离被动冷却15秒
    public static final double ESCAPE_DISTANCE = 6.0;          // 瞬移距离6格
    public static final String SLOW_TIME_TAG = "slow_time_now";
    public static final String TIME_EFFECT_TAG = "time_effect";
    public static final int SLOW_TIME_COOLDOWN = 600;          // 30秒冷却
    public static final int SLOW_TIME_DURATION = 60;           // 持续3秒
    /**
     * Spacing between hurt teleport attempts in m_6469_. At 5 ticks it can try again almost every
     * hit, but the 40-tick globalTeleportCd that tryTeleport checks still spaces out actual moves.
     */
    public static final int PASSIVE_DODGE_TELEPORT_CD = 5;
    public static final double DODGE_TELEPORT_DIST = 8.0;
    public static final float DODGE_TRIGGER_CHANCE = 1.0f;
    /**
     * tickPhase3PassiveBeam decrements passivePhase3BeamCd itself rather than in the shared
     * countdown block, so it only reloads on ticks spent in phase 3 with a valid target.
     */
    public static final int PHASE3_PASSIVE_BEAM_CD = 100;     // 5秒
    public static final double PHASE3_BEAM_FLASH_DIST = 2.0;    // 瞬移后2格发射
    public static final String PHASE3_BEAM_TAG = "phase3_passive_beam";
    //第三阶段被动时空野兽
    // 每40秒生成一次
    public static final int TIME_BEAST_SUMMON_COOLDOWN = 800;
    public static final int TIME_BEAST_DURATION_TICK = 300;
    public static final double TIME_BEAST_SPAWN_DIST = 6.0;
    public static final String TIME_BEAST_FRIEND_TAG = "time_beast_friend";
    public static final int TIME_PORTAL_SPAWN_DELAY = 30;
    public static final double TIME_PORTAL_Y_OFFSET = 1.0;
    public static final String TIME_PORTAL_ID = "chrono:time_portal";
    // 野兽死亡静止时间(1.5秒)后删除
    public static final int TIME_BEAST_DYING_STATIC_TICK = 30;
    public static final String TIME_BEAST_DYING_STATIC_TAG = "time_beast_dying_static";
    public static final double DYING_TIME_PORTAL_Y_OFFSET = 1.0; // 野兽死亡时在Y+1生成时空裂隙
    // 苏多拉实体UUID
    private UUID subdoraUUID = null;
    // 苏多拉专属时空裂隙
    private UUID subdoraPortalUUID = null;
    // 召唤延迟位置缓存
    private Vec3 cachedSubdoraSummonPos = null;
    // 单实体标记
    private boolean hasSummonedSubdora = false;
    // 苏多拉召唤延迟与死亡静止状态
    private int subdoraSpawnDelayTick = 0;
    /**
     * True from summonSubdoraPortal until the countdown in tickSubdoraSpawnDelay ends.
     * hasSummonedSubdora is set at the same moment and stays true until resetSubdoraSummonState or
     * a phase change clears it.
     */
    private boolean waitingSubdoraSpawn = false;
    /**
     * Set by enterSubdoraDying. While it is true, tickSubdoraLifecycle only holds Subdora still
     * and counts subdoraDyingStaticTick down from 40 before removing it.
     */
    private boolean subdoraDyingStatic = false;
    private int subdoraDyingStaticTick = 0;
    public static final String SUBDORA_ENTITY_ID = "chrono:subdora";
    /**
     * Loaded into phase3SummonDurationTick on each phase-3 summon. m_8119_ counts it down only
     * while hasSummonedExoSkull or hasSummonedSubdora is set.
     */
    public static final int PHASE3_SUMMON_DURATION = 1000;       // 50秒（1000 * 0.05s = 50s）
    /**
     * Written together with the duration when the portals open. A new pair of portals needs this
     * at zero and both summon flags clear, so a summon that is still active blocks a new one even
     * after 500 ticks.
     */
    public static final int PHASE3_SUMMON_COOLDOWN = 500;        // 25秒（500 * 0.05s = 25s)
    private static final double PHASE3_SUMMON_OFFSET = 5.0;
    private static final double PHASE3_SUMMON_ENTITY_HEIGHT_OFFSET = 1.0;
    private int phase3SummonCooldownTick = 0;                      // 冷却计时器
    private int phase3SummonDurationTick = 0;                      // 持续时间计时器
    // 闪现距离
    public static final int PASSIVE_RANDOM_TP_CD = 200;
    public static final double RANDOM_TP_MIN_DIST = 8.0;
    public static final double RANDOM_TP_MAX_DIST = 12.0;
    // 受伤瞬移触发概率25%
    public static final float HURT_TELEPORT_TRIGGER_CHANCE = 0.25f;
    // 受伤后近战反击概率60%
    public static final float HURT_MELEE_ATTACK_CHANCE = 0.6f;
    // 受伤瞬移到目标身后的距离
    public static final double HURT_TELEPORT_BEHIND_DIST = 3.0;
    public static final int CLONE_SUMMON_COOLDOWN = 500;       // 25秒
    public static final int CLONE_DURATION = 200;              // 10秒
    /**
     * Synched clone flag. isClone also accepts the maltruant_clone entity tag, so either one marks
     * a clone.
     */
    private static final EntityDataAccessor<Boolean> IS_CLONE = SynchedEntityData.m_135353_(MaltruantEntity.class,
            EntityDataSerializers.f_135035_);
    /**
     * Synched, and saved as ShowBossEffects. Turning it off through setShowBossEffects also drops
     * the server boss bar, which is how clones lose theirs.
     */
    private static final EntityDataAccessor<Boolean> DATA_SHOW_BOSS_EFFECTS = SynchedEntityData.m_135353_(
            MaltruantEntity.class, EntityDataSerializers.f_135035_);
    public static final String MALTRUANT_CLONE_TAG = "maltruant_clone";
    /**
     * Faction tag put on the boss, its clones and each summon it spawns; the death explosion skips
     * any entity that carries it.
     */
    public static final String MALTRUANT_FRIEND_TAG = "maltruant_friend";
    /**
     * Extra tag added to each spawned beam so the projectile records which skill fired it.
     * fireBeamFromHand picks the double-beam tag while isDoubleBeaming is true and the hand-shot
     * tag otherwise.
     */
    private static final String HAND_SHOT_PROJECTILE_TAG = "maltruant_hand_shot_projectile";
    private static final String SHOT_BEAM_PROJECTILE_TAG = "maltruant_shot_beam_projectile";
    private static final String DOUBLE_BEAM_PROJECTILE_TAG = "maltruant_double_beam_projectile";
    public static final double CLONE_SPAWN_DISTANCE = 6.0;     // 分身生成距离本体6格左右
    private static final int RED_ENCHANT_TELEPORT_PARTICLE_COUNT = 16;//传送瞬移
    private static final int RED_ENCHANT_CLONE_PARTICLE_COUNT = 12;//分身召唤
    private static final int RED_ENCHANT_SHOCK_WAVE_PARTICLE_COUNT = 210;//冲击波阶段
    private static final int RED_ENCHANT_GRAB_START_PARTICLE_COUNT = 28;//抓取技能
    private static final int RED_ENCHANT_GRAB_IMPACT_PARTICLE_COUNT = 84;//与抓取阶段特效区分
    private static final int RED_ENCHANT_DEATH_PARTICLE_COUNT = 180;
    // GeckoLib 3D动画
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    // --- Animations ---
    // 正常形态动画名称
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("attack");
    // 旋转形态动画名称
    // Rotate variants
    private static final RawAnimation ROTATE_IDLE = RawAnimation.begin().thenLoop("rotate_idle");
    private static final RawAnimation ROTATE_WALK = RawAnimation.begin().thenLoop("rotate_walk");
    private static final RawAnimation ROTATE_ATTACK = RawAnimation.begin().thenPlay("rotate_attack");
    // 手背射击动画名称
    private static final RawAnimation HAND_SHOT = RawAnimation.begin().thenPlay("hand_shot");
    private static final RawAnimation ROTATE_HAND_SHOT = RawAnimation.begin().thenPlay("rotate_hand_shot");

    // 躯干威能射击动画名称
    private static final RawAnimation SHOT_BEAM = RawAnimation.begin().thenPlay("shot_beam");
    private static final RawAnimation ROTATE_SHOT_BEAM = RawAnimation.begin().thenPlay("rotate_shot_beam");

    // 终结技手背射击动画（和普通hand_shot共用动画名）
    private static final RawAnimation ULTIMATE_HAND_SHOT = RawAnimation.begin().thenPlay("hand_shot");
    private static final RawAnimation ROTATE_ULTIMATE_HAND_SHOTTING = RawAnimation.begin().thenPlay("rotate_hand_shot");
    // 第二阶段动画名称
    private static final RawAnimation ATTACK2 = RawAnimation.begin().thenPlay("attack2");
    // 无敌形态动画
    private static final RawAnimation DEFENSE = RawAnimation.begin().thenPlay("defense");
    // 二重威能射击动画
    private static final RawAnimation DOUBLE_BEAM = RawAnimation.begin().thenPlay("double_beam");
    // --- Cached target ---
    // 状态
    // 缓存的目标
    private LivingEntity cachedTarget;
    // --- CD ---
    // 近战技能
    private int meleeCd;
    // --- ATTACK STATE ---
    private boolean meleeDamageDone;
    // 闪避传送冷却
    private int projectileDodgeCd = 0;
    // 上一 tick 位置
    // 직전 틱 위치
    /**
     * Position at the end of the previous server tick, overwritten each tick after the skill ticks
     * have run.
     * Position at the end of the last melee swing; reset there so movement checks start fresh
     * after the attack.
     */
    private Vec3 prevTickPos = Vec3.f_82478_;
    // --- SYNC ---
    private static final EntityDataAccessor<Boolean> DATA_IS_MOVING = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    // 客户端用的同步数据：是否正在播放攻击动画
    private static final EntityDataAccessor<Boolean> DATA_IS_ATTACKING = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Synched defense flag. registerControllers checks it before every other state, so the defense
     * clip overrides any attack animation.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_DEFENSE = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    // ★★★ 移动控制系统 ★★★
    // 远距离延迟机制
    // 远距离瞬移闪烁专用计时器
    // 원거리 딜레이 카운터 (서버에서만 관리)
    private int farDistanceDelayTick = 0;
    // 标记当前是否已经处于远距离状态
    // 원거리 상태 캐시
    private boolean isFarFromTarget = false;
    // 无目标处理
    // 无目标计时器
    private int noTargetTick = 0;
    // 治疗系统
    // 是否正在回血
    private boolean isHealing = false;
    // 回血计时器（恢复间隔）
    private int healIntervalTick = 0;
    // shot_small_beam
    /** 소빔 난사 */
    private int shotSmallBeamCd = 0;
    private int shotSmallBeamTick = 0;
    // ★★★ 双光束与近距离技能 ★★★
    // double_beam
    // PHASE 2 GUARDRAIL: cooldown for Double Beam.
    private int doubleBeamCd = 0;
    // 二重威能射击动画tick
    private static final EntityDataAccessor<Integer> DOUBLE_BEAM_ANIM_TICK = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    // 极近距离瞬移
    /** 축소공간(근접) */
    // 传送CD
    private int closeRangeTeleportCd = 0;
    // 记录目标在4格内的停留时间
    // Tick-based 지속 시간
    private int closeRangeStayTick = 0;
    // 极近距离小威能射击冷却
    private int closeRangeShockCd = 0;
    // 标记本次冲击波是否已触发伤害
    // 冲击波范围伤害是否已执行
    private boolean shockWaveDamageDone = false;
    // 抓取技能
    private static final EntityDataAccessor<Boolean> DATA_IS_GRABBING = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    // ----- UTIL / VISUAL -----
    // 抓取动画tick
    private static final EntityDataAccessor<Integer> GRAB_ANIM_TICK = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    // 抓取到的目标
    // 잡은 대상
    private LivingEntity grabbedTarget = null;
    // 抓取目标前摇计时器
    // 들고 있는 시간 카운터
    private int grabHoldTick = 0;
    // 抓取射击标记（是否已经执行位移和外力）
    // 잡기 중 사격 완료 여부
    private boolean grabShootDone = false;
    // 직렬화를 위한 UUID 저장
    private UUID grabbedTargetUUID = null;
    // 需要开启发光的标志
    public boolean pendingGlowEnable = false;
    private boolean pendingRemoveTeam = false;
    // ----- 시간 야수 소환 -----
    // ★★★ 时间生物召唤 ★★★
    // 被动技能：时兽召唤系统
    private int timeBeastSummonCd = 0;
    /**
     * Counts down from 300 once a time beast is summoned. While it is above zero clone summoning
     * is blocked, and tickTimeBeastDuration starts the beast's 30-tick dying freeze when it falls
     * to 30.
     */
    private int timeBeastDurationTick = 0;
    // 时空野兽UUID
    private UUID timeBeastUUID = null;
    // 标记本次生成周期是否已经生成过野兽（防止重复召唤）
    private boolean hasSummonedTimeBeast = false;
    // 单体时空裂隙
    private UUID timePortalUUID = null;
    private boolean hasSpawnedTimePortal = false;
    // 延迟生成计时器：用于管控传送门出现到兽出现的间隔（兽为传送门生成30tick后生成）
    private int timeBeastSpawnDelayTick = 0;
    // 标记当前是否处于等待生成野兽的状态
    private boolean isWaitingToSpawnTimeBeast = false;
    /**
     * Ground position chosen by summonTimeBeast. The beast appears here when the 30-tick delay
     * ends, and resetTimeBeastDelayState clears it whether or not the spawn happened.
     */
    private Vec3 pendingTimeBeastSpawnPos = null;
    private int timeBeastDyingStaticTick = 0;
    /**
     * Marks the beast's final freeze. While it is set, tickTimeBeastDuration only counts
     * timeBeastDyingStaticTick down and removes the beast at zero.
     */
    private boolean isTimeBeastDyingStatic = false;
    /**
     * Portal opened above the beast when its dying freeze starts; clearPhaseOneExclusiveState is
     * the only code here that removes it.
     */
    private UUID dyingTimeBeastPortalUUID = null;
    /**
     * Synched coin flip made at each melee start. True selects the attack2 clip and lets
     * triggerMeleeGroundCollapse run.
     */
    private static final EntityDataAccessor<Boolean> DATA_USE_ALT_ATTACK = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    // 当前召唤的死骨实体UUID
    // ★★★ 外骨骼骷髅召唤 ★★★
    private UUID exoSkullUUID = null;
    // 死骨传送门UUID
    private UUID exoSkullPortalUUID = null;
    // 召唤点缓存位置（召唤后清空）
    private Vec3 cachedExoSkullSummonPos = null;
    /**
     * Set when the portal opens and kept until resetExoSkullSummonState or a phase change clears
     * it. It blocks new phase-3 summons and keeps phase3SummonDurationTick counting.
     */
    private boolean hasSummonedExoSkull = false;
    // 第三阶段死骨召唤延迟计时器
    private int exoSkullSpawnDelayTick = 0;
    // 当前是否等待死骨召唤
    private boolean waitingExoSkullSpawn = false;
    // 死亡链触发后死骨处于固定状态标志
    private boolean exoSkullDyingStatic = false;
    // 固定状态剩余tick（2秒=40tick），归零后销毁死骨
    private int exoSkullDyingStaticTick = 0;
    // ★★★ 动画同步 ★★★
    private static final EntityDataAccessor<Integer> CURRENT_PHASE = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Countdown synced to clients; the animation controller plays a melee clip while it is above
     * zero.
     */
    private static final EntityDataAccessor<Integer> MELEE_ANIM_TICK = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Each skill keeps a synched tick count and a synched boolean. The animation controller reads
     * the counts, while the server logic mostly reads the booleans, so both have to be reset
     * together when a skill is cancelled.
     */
    private static final EntityDataAccessor<Integer> HAND_SHOT_ANIM_TICK = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_HAND_SHOTTING = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> SHOT_BEAM_ANIM_TICK = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_SHOT_BEAMING = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> ULTIMATE_HAND_SHOT_ANIM_TICK = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_ULTIMATE_HAND_SHOTTING = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_DOUBLE_BEAMING = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    // ----- Maltruant Specific Attacks -----
    // 1. 손사격 (hand_shot)
    private int handShotCd = 0;
    // 선딜
    private int handShotDelayTick = 0;
    // 타겟 태그 타이머
    private int handShotTagTick = 0;
    // 2. 축멸의 광선 (shot_beam)
    private int shotBeamCd = 0;
    // 일반 빔 중복 방지
    private boolean shotBeamAttackDone = false;
    /**
     * Per-beam latch so startServerBeamSound plays the beam sound once per cast.
     * stopServerBeamSound only sends stop packets when the matching latch was set.
     */
    private boolean shotBeamSoundPlaying = false;
    private boolean doubleBeamSoundPlaying = false;
    // 빔 발사 선딜
    private int shotBeamFireDelay = 0;
    // 더블 빔 발사 선딜
    private int doubleBeamFireDelay = 0;
    // 护盾
    private float perSecondHurtAmount = 0.0f;
    /**
     * One-second damage window. m_6469_ reloads it to 20 when it has run out, and m_8119_ zeroes
     * perSecondHurtAmount on each tick it is already at zero.
     */
    private int perSecondHurtTick = 0;
    private float threeSecondsHurtAmount = 0.0f;
    // 3. 살의 구름 (ultimate_hand_shot)
    private int ultimateCd = 0;
    // 선딜
    private int ultimateTagDelayTick = 0;
    private int ultimateTagTick = 0;
    /**
     * Ticks without a usable target, and also ticks spent casting. At 20 the boss calls
     * onTargetLost unless a clip is still playing, in which case the count is held at 20 until the
     * cast ends.
     */
    private int targetLostTick = 0;
    private static final int TARGET_LOST_GRACE = 20;
    // 首次生成音乐是否已播放
    private boolean isFirstSpawnMusicPlayed = false;
    // ==================== 实体死亡标志 ====================
    private boolean isEntityDead = false;
    // ========== 烬独有的传送闪烁状态 ==========
    private boolean phasing = false;
    /**
     * Countdown started by enterPhasing. m_8119_ clears phasing when it reaches zero, and a new
     * call overwrites the remaining value even if that value is larger.
     */
    private int phasingTicks = 0;
    public int clientShakeTicks = 0;
    // 传送后的鲜红粒子
    // 传送后红光闪烁剩余tick
    private int tpGlowTick = 0;
    // ----- PHASE-3 : PASSIVE SKILL STATE -----
    // ★★★ 被动技能冷却 ★★★
    // 被动技能CD
    // 被动计时器
    // passive: 배후 베기
    private int passiveBackstabCd = 0;
    // passive: 회피/퇴각
    // 被动闪避冷却计时器
    private int passiveEscapeCd = 0;
    // passive: 시간 효과 부여
    private int passiveTimeEffectCd = 0;
    // 남은 시간
    private int timeEffectDurationTick = 0;
    // 最近是否受到近战伤害（触发被动闪避）
    private boolean isRecentlyHurtByMelee = false;
    //第二阶段被动瞬移
    // passive: 회피 텔레포트
    private int passiveDodgeTeleportCd = 0;
    // 闪现
    // passive: 랜덤 텔레포트
    private int passiveRandomTpCd = 0;
    // 第三阶段被动射线冷却
    // passive: phase3 직선 빔
    private int passivePhase3BeamCd = 0;
    // 瞬移后技能锁定时长
    public static final int SKILL_LOCK_AFTER_TELEPORT_TICKS = 20;
    // 瞬移后技能锁定计时器
    // *** TELEPORT LOCK VARIABLE ***
    protected int skillLockAfterTeleportTimer = 0;
    // 统一瞬移冷却
    public static final int UNIFIED_TELEPORT_COOLDOWN = 40;
    // 全局瞬移冷却计时器
    // *** GLOBAL TELEPORT COOLDOWN ***
    private int globalTeleportCd = 0;
    // 传送前技能锁定时长
    public static final int PALLADIUM_SKILL_PRE_TP_LOCK_TICKS = 20;
    /**
     * Set to 20 when a shot beam, hand shot or double beam starts. tryTeleport refuses while it is
     * above zero, so the teleport passives stay quiet for a second after a cast begins.
     */
    private int palladiumSkillPreTpLockTick = 0;
    // ★★★ 克隆系统 ★★★
    // 分身召唤冷却
    private int cloneSummonCd = 0;
    /**
     * The owner's clock for the current clone pair: set to 200 on summon, and when it runs out
     * with clones still listed, clearAllClones removes them.
     */
    private int cloneDurationTick = 0;
    // 分身系统
    private final List<MaltruantEntity> clones = new ArrayList<>();
    /**
     * Saved with the entity so the clone UUIDs survive a reload. The clones list holds live
     * references and is not saved, and cleanupInvalidClones drops UUIDs that no longer resolve.
     */
    private final List<UUID> cloneUUIDs = new ArrayList<>();
    // ⭐ 克隆生命计时器
    private int cloneSelfLifeTick = 0;
    // 클론 주인 추적
    // 所有者 UUID
    private UUID ownerUUID = null;
    // Boss血条与BGM播放状态
    public ServerBossEvent bossBar;
    // 主战音乐状态（每个BOSS独立）
    private boolean isBattleMusicPlaying = false;
    private BossBgmSound currentBgm;

    // Loot table used on death
    private static final ResourceLocation LOOT_TABLE = ResourceLocation.fromNamespaceAndPath("chrono", "entities/maltruant");
    /**
     * Scoreboard team whose dark red colour tints the glow outline; ensureRedGlowTeam creates it
     * on first use.
     */
    private static final String TP_GLOW_TEAM = "chrono_tp_red";

    @NotNull
    @Override
    protected ResourceLocation m_7582_() {
        return LOOT_TABLE;
    }

    /**
     * Puts every skill back to idle on the server once the target has been gone long enough. It
     * clears flags, clip counters and skill tags, stops motion and pathfinding, and gives a
     * grabbed entity its collision and gravity back before dropping the reference.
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
        // Without this release, a grab cut short here would leave the held entity with the
        // collision and gravity flags that tickGrabSkill gave it.
        if (grabbedTarget != null) {
            grabbedTarget.f_19794_ = false;
            grabbedTarget.m_20242_(false);
            grabbedTarget = null;
            grabbedTargetUUID = null;
        }

        // Also turns the boss's own collision back on, which grabTarget had switched off.
        f_19794_ = false;

        doubleBeamFireDelay = 0;
        shotBeamFireDelay = 0;

        if (m_21573_().m_26572_()) m_21573_().m_26573_();

        farDistanceDelayTick = 0;
        isFarFromTarget = false;
    }

    /**
     * Broader than isCastingAnySkill: it also counts running clip counters and the shot_small_beam
     * tag. A cast whose flag has already dropped while its clip is still playing is therefore not
     * cut off by onTargetLost.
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

    /**
     * Runs on both sides; the boss bar, the reset of synched clip values and ownerUUID (set to the
     * boss's own UUID, which clones later overwrite) are server only. Cooldowns start loaded
     * rather than at zero, so the boss cannot open with a hand shot, shot beam, clone pair or time
     * beast the moment it spawns.
     */
    public MaltruantEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        if (!level.f_46443_) {
            ensureBossBar();
        }

        // The Maltruant and maltruant_friend tags mark the boss as an ally of its summons; the
        // death explosion filters on maltruant_friend.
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
            this.ownerUUID = this.m_20148_();
        }

        this.m_6593_(Component.m_237113_("Maltruant"));

        this.m_20340_(false);
        this.m_21530_();

        // Both target goals add MaltruantFactionHelper.canTarget and a check on the candidate, so
        // an entity the helper rejects is not picked up by either goal.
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
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class,
                10, false, false, target -> MaltruantFactionHelper.canTarget(this, target) && !target.m_20147_()));
        // Speeds are taken from getCurrentMoveSpeed at construction. refreshPhaseMeleeGoal later
        // rebuilds the melee goal with the phase speed, but this move-toward goal keeps the speed
        // given here.
        this.f_21345_.m_25352_(2, new MoveTowardsTargetGoal(this, getCurrentMoveSpeed(), 1.0F));
        // The melee goal is kept only for chasing: its per-target attack hook is emptied and its
        // distance hook returns a fixed 9.0, while the actual hits come from tickMeleeSkill.
        this.f_21345_.m_25352_(3, new MeleeAttackGoal(this, getCurrentMoveSpeed(), true) {
            @Override protected void m_6739_(@NotNull LivingEntity target, double dist) {}
            @Override public double m_6639_(@NotNull LivingEntity enemy) { return 9.0; }
        });

        this.meleeCd = 0;

        // Preloaded cooldowns: hand shot 65, shot beam 200, clone pair 500 and time beast 800
        // ticks, so no ranged skill can start during the first three seconds after spawning.
        closeRangeShockCd = CLOSE_SHOCK_COOLDOWN;
        closeRangeTeleportCd = CLOSE_TELEPORT_COOLDOWN;
        handShotCd = HAND_SHOT_CD;
        shotBeamCd = SHOT_BEAM_CD;
        ultimateCd = ULTIMATE_CD;
        shotSmallBeamCd = SHOT_SMALL_BEAM_CD;
        shotSmallBeamTick = 0;
        projectileDodgeCd = 10;
        passiveBackstabCd = PASSIVE_BACKSTAB_CD;
        passiveEscapeCd = PASSIVE_ESCAPE_CD;
        passiveTimeEffectCd = SLOW_TIME_COOLDOWN;
        timeEffectDurationTick = 0;
        passiveDodgeTeleportCd = PASSIVE_DODGE_TELEPORT_CD;
        passiveRandomTpCd = PASSIVE_RANDOM_TP_CD;
        passivePhase3BeamCd = PHASE3_PASSIVE_BEAM_CD;
        cloneSummonCd = CLONE_SUMMON_COOLDOWN;
        timeBeastSummonCd = TIME_BEAST_SUMMON_COOLDOWN;
        grabHoldTick = 0;
        grabShootDone = false;
        grabbedTargetUUID = null;

        // Seeds the movement snapshot so the first isActuallyMoving call compares against the
        // spawn position.
        prevTickPos = this.m_20182_();
    }

    @NotNull
    @Override
    public EntityDimensions m_6972_(@NotNull Pose pose) {
        return super.m_6972_(pose).m_20388_(2F);
    }

    /**
     * One GeckoLib controller with a transition length of 3 picks a single clip per frame in
     * strict priority: defense, shot beam, double beam, ultimate, hand shot, melee (attack or
     * attack2 by DATA_USE_ALT_ATTACK), walking, then idle. Every input is synched data, so each
     * client makes the same choice.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "main", 3, state -> {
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
            // Double beam sits below shot beam, so if both counters were nonzero the shot beam
            // clip would play.
            if (doubleBeamAnimTick > 0) return state.setAndContinue(DOUBLE_BEAM);

            if (ultimateTick > 0)
                return state.setAndContinue(rotate ? ROTATE_ULTIMATE_HAND_SHOTTING : ULTIMATE_HAND_SHOT);
            if (handShotTick > 0)
                return state.setAndContinue(rotate ? ROTATE_HAND_SHOT : HAND_SHOT);


            /* ───────────── 2) 근접 공격 ───────────── */
            if (meleeTick > 0) {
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

    /**
     * Progress is current health over max health. Clones and the client copy leave the bar alone.
     */
    private void updateBossBarState() {
        if (m_9236_().f_46443_ || bossBar == null || isClone()) return;
        
        // BossBar should always represent the actual boss entity, not clones.
        bossBar.m_142711_(m_21223_() / m_21233_());
    }

    /* 격퇴(Defense) 진입/해제 */
    private void enterDefense() {

        // Enters a 40-tick stance: stops motion and pathfinding, doubles the current armor value,
        // and cancels the attack, hand shot, shot beam, ultimate and grab so nothing keeps firing
        // while m_6469_ refuses damage. Double beam is not cleared here; tickDoubleBeamSkill stops
        // it on its next run because isDefense is then true.
        setDefense(true);
        defenseTick = 40;
        m_20256_(Vec3.f_82478_);
        m_21573_().m_26573_();

        // 방어 중 방어력 2배
        if (m_21051_(Attributes.f_22284_) != null) {
            // exitDefense restores armor from the phase table instead of halving this value, so
            // any other armor change made during the stance is overwritten as well.
            Objects.requireNonNull(m_21051_(Attributes.f_22284_))
                    .m_22100_(m_21133_(Attributes.f_22284_) * 2.0);
        }

        // 상태 정리
        setIsAttacking(false);
        setIsHandShotting(false);
        setIsShotBeaming(false);
        setIsUltimateHandShotting(false);
        setIsGrabbing(false);
        setGrabAnimTick(0);
        m_20137_("is_grabbing_target");
        m_20137_("hand_shot");
        m_20137_("shot_beam");
        m_20137_("ultimate_hand_shot");

        if (grabbedTarget != null) {
            grabbedTarget.f_19794_ = false;
            grabbedTarget.m_20242_(false);
            grabbedTarget = null;
            grabbedTargetUUID = null;
        }
        f_19812_ = true;
        // Clearing the counters means the next stance needs a fresh run of 20 hits.
        defenseHitCount = 0;
        defenseHitWindowTick = 0;
    }

    private void exitDefense() {
        // Reapplies all four phase stats from the phase resolved right now. If health crossed a
        // threshold during the stance, the stats match the new phase before updateCombatPhase
        // catches up.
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

    private void ensureBossBar() {
        if (isClone()) return;

        // Created lazily and then reused; m_6452_ hands each player who starts tracking the boss
        // to this bar.
        if (bossBar != null) return;

        bossBar = new ServerBossEvent(Component.m_237115_("Maltruant"), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
    }

    // --------- Phasing / Projectile invulnerability ---------
    /** 투사체 판정에서 모두 제외시킬 시간(틱) */
    public void enterPhasing(int ticks) {
        // While phasing, m_6087_, m_271807_ and m_6094_ return false, m_7324_ skips its inherited
        // call, m_6469_ refuses damage and onProjectileImpact lets projectiles skip the boss.
        this.phasing = true;
        this.phasingTicks = ticks;
    }

    public boolean isPhasing() {
        return this.phasing;
    }

    /**
     * These overrides simply report the opposite of isPhasing.
     */
    @Override
    public boolean m_6087_() {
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
        // Runs for projectile impacts posted on the event bus. Only entity hits on a phasing boss
        // are changed; hits on blocks or other entities are untouched.
        if (event.getRayTraceResult() instanceof EntityHitResult ehr) {
            if (ehr.m_82443_() instanceof MaltruantEntity boss) {
                if (boss.isPhasing()) {
                    event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
                }
            }
        }
    }


    @Override
    public void m_8119_() {
        // Order within the tick: phasing countdown, client hook, the death-sequence branch, boss
        // bar and moving flag, shared countdowns, phase and summon upkeep, target caching, the
        // defense timer, phase-3 summons, regen, passives, the skills, and finally clones, glow,
        // dodging and the grab.
        super.m_8119_();
        if (this.phasingTicks > 0) {
            this.phasingTicks--;
            if (this.phasingTicks == 0) {
                this.phasing = false;
            }
        }
        // The client copy only runs the client helper here; the server logic below carries its own
        // side checks.
        if (this.m_9236_().f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MaltruantClientHelper.tickClient(this));
        }
        // During the death sequence each tick re-applies the frozen state (timers zeroed, defense
        // and phasing renewed, motion and pathfinding stopped) and returns before any combat code,
        // so no skill or summon can start.
        if (this.isMaltruantDeathActive()) {
            this.f_20919_ = 0;
            this.f_20916_ = 0;
            this.setDefense(true);
            // Keeps the defense stance up for the whole sequence; its countdown further down is
            // never reached while the sequence runs.
            this.defenseTick = Math.max(this.defenseTick, 72);
            this.enterPhasing(10);
            this.m_20256_(Vec3.f_82478_);
            this.f_19812_ = true;
            this.m_21573_().m_26573_();

            if (!this.m_9236_().f_46443_) {
                this.ensureBossBar();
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
        // Measured against prevTickPos, which is overwritten near the end of this same tick, so it
        // reflects one tick of displacement. It is false while defending or casting, so clients
        // never show the walk clip over a standing cast.
        if (!this.m_9236_().f_46443_)
            this.f_19804_.m_135381_(DATA_IS_MOVING, !isDefense() && !isCastingAnySkill() && isActuallyMoving());
        if (!this.m_9236_().f_46443_ && !this.isClone()) {
            this.updateBossBarState();
        }
        // Shared countdowns. perSecondHurtAmount is forgotten once its 20-tick window has lapsed,
        // and the damage-type streak resets once damageTypeResistTimer reaches zero.
        if (!this.m_9236_().f_46443_) {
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
            if (damageTypeResistTimer > 0)
                damageTypeResistTimer--;
            else {
                consecutiveSameDamageCount = 0;
                lastDamageType = "";
            }
            if (phase3SummonCooldownTick > 0)
                phase3SummonCooldownTick--;
            // The summon duration only counts while a summon is flagged, so a summon that never
            // happened does not use it up.
            if (phase3SummonDurationTick > 0
                    && (hasSummonedExoSkull || hasSummonedSubdora)) {
                phase3SummonDurationTick--;
            }

            // The phase is recomputed every tick from health; a change runs onPhaseChanged, which
            // clears summons and skills that belong to other phases.
            updateCombatPhase();
            tickCloneSelfDestruct();
            cleanupInvalidClones();
            tickPassiveTimeBeastSummon();
            tickTimeBeastDuration();
        }
        // A valid target replaces cachedTarget only while nothing is casting, so a cast keeps
        // aiming at the entity it started on even if the goal target changes.
        LivingEntity realTarget = this.m_5448_();
        boolean targetValid = realTarget != null && realTarget.m_6084_() && realTarget.m_9236_() == this.m_9236_() && !realTarget.m_213877_();
        boolean isCastingSkill = this.isCastingAnySkill() || this.isAttacking()
                || isHandShotting() || isShotBeaming() || isDoubleBeaming() || isUltimateHandShotting();
        if (targetValid && !isCastingSkill) {
            this.cachedTarget = realTarget;
            this.targetLostTick = 0;
        } else {
            // The count also rises while casting, so a long cast alone can reach 20.
            // shouldKeepCastingAfterTargetLoss then holds it at 20, and onTargetLost fires on the
            // first tick after the cast ends if the target is still invalid.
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
        // The hit window is only reloaded by damaging hits; defenseHitCount survives as long as
        // each hit lands within 30 ticks of the previous one.
        if (!this.m_9236_().f_46443_) {
            if (defenseHitWindowTick > 0) {
                defenseHitWindowTick--;
            } else {
                defenseHitCount = 0;
            }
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
        // The summon state machines run before the phase-3 trigger, so a summon cleared this tick
        // can be reissued in the same tick if the cooldown has already expired.
        if (!this.m_9236_().f_46443_) {
            tickExoSkullSpawnDelay();
            tickSubdoraSpawnDelay();
            tickExoSkullLifecycle();
            tickSubdoraLifecycle();
        }
        // Phase-3 summon trigger for the main body: the cooldown must be over, both summon flags
        // clear, no exo skull or Subdora of this boss alive within 64 blocks, and a live target
        // present. Both portals open together, and the summons appear 30 ticks later from
        // tickExoSkullSpawnDelay and tickSubdoraSpawnDelay.
        if (!this.m_9236_().f_46443_ && !this.isClone()
                && this.m_9236_() instanceof ServerLevel serverLevel) {
            if (this.getResolvedCombatPhase() == 3
                    && this.phase3SummonCooldownTick <= 0
                    && !this.hasSummonedExoSkull
                    && !this.hasSummonedSubdora
                    && !this.hasNearbyExoSkull(serverLevel)
                    && !this.hasNearbySubdora(serverLevel)
                    && this.cachedTarget != null && this.cachedTarget.m_6084_()) {
                this.summonExoSkullPortal();
                this.summonSubdoraPortal();
                this.phase3SummonDurationTick = PHASE3_SUMMON_DURATION;
                this.phase3SummonCooldownTick = PHASE3_SUMMON_COOLDOWN;
            }
        }
        // Each tick the exo skull is pointed at the boss's current target, or has its targets
        // cleared when the boss has none, so it stops chasing an entity the boss dropped.
        if (this.m_9236_() instanceof ServerLevel level && this.exoSkullUUID != null) {
            Entity e = level.m_8791_(this.exoSkullUUID);
            if (e instanceof Mob mob) {
                this.syncSummonedMobTarget(mob);
            }
        }
        // Out-of-combat regen for the main body: after 100 ticks without a live cached target, 20%
        // of max health is restored once per 20 ticks, up to full. On Hard that is 75 per second,
        // so an empty bar refills within 5 seconds of the delay ending.
        if (!this.m_9236_().f_46443_ && !this.isClone()) {
            boolean inCombat = this.cachedTarget != null && this.cachedTarget.m_6084_();
            if (inCombat) {
                this.noTargetTick = 0;
                this.healIntervalTick = 0;
                this.isHealing = false;
            } else {
                noTargetTick++;

                if (noTargetTick >= NO_TARGET_HEAL_DELAY) {
                    if (this.m_21223_() < this.m_21233_()) {
                        healIntervalTick++;
                        if (healIntervalTick >= HEAL_INTERVAL_TICK) {
                            float healAmount = this.m_21233_() * HEAL_PERCENT_PER_SECOND;
                            this.m_21153_(Math.min(this.m_21223_() + healAmount, this.m_21233_()));
                            healIntervalTick = 0;
                        }
                    }
                }
            }
        }
        // Not side-guarded: these countdowns run on both copies, and most of the skill tick
        // methods below do their own side check.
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
        // Melee runs last and will not start while a hand shot, shot beam or ultimate is active,
        // so a ranged skill started earlier in this tick takes precedence.
        this.tickMeleeSkill();
        // Clone summoning for the main body in phase 2: needs the cooldown expired, no clones
        // alive, a live target, no attack cast, no maltruant_clone tag on itself, and no active
        // time beast.
        if (!this.m_9236_().f_46443_) {
            if (this.cloneSummonCd > 0) this.cloneSummonCd--;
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
                // 100 * 5 equals CLONE_SUMMON_COOLDOWN and 200 equals CLONE_DURATION. The cooldown
                // starts counting straight away, so the next pair can appear at the earliest 300
                // ticks after this pair expires.
                this.cloneSummonCd = 100 * 5;
                this.cloneDurationTick = 200;
                this.summonClones();
            }
            if (this.cloneDurationTick > 0 && !this.isClone()) {
                this.cloneDurationTick--;
                if (this.cloneDurationTick <= 0 && !this.clones.isEmpty()) {
                    this.clearAllClones();
                }
            }
            // The boss glows while casting, or for tpGlowTick ticks after a teleport, and joins
            // the dark red team so the outline shows red.
            if (!this.m_9236_().f_46443_) {
                if (this.pendingGlowEnable) {
                    this.m_146915_(true);
                    this.pendingGlowEnable = false;
                }

                if (this.tpGlowTick > 0) {
                    this.tpGlowTick--;
                }

                boolean shouldGlow =
                        this.isCastingAnySkill()
                                || this.tpGlowTick > 0;

                if (shouldGlow) {
                    // The team join and glow only happen when m_146886_ reports false, so they are
                    // not repeated on later ticks.
                    if (!this.m_146886_()) {
                        ensureRedGlowTeam((ServerLevel) this.m_9236_());

                        ServerScoreboard scoreboard =
                                ((ServerLevel) this.m_9236_()).m_6188_();

                        PlayerTeam team = scoreboard.m_83489_("chrono_tp_red");

                        scoreboard.m_6546_(this.m_6302_(), team);
                        this.m_146915_(true);
                    }
                } else {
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
            // Server-only tail: projectile dodge scan, boss bar refresh, movement snapshot,
            // delayed time beast spawn and grab upkeep.
            this.tryDodgeProjectiles();
            if (!this.isClone()) {
                this.updateBossBarHealth();
            }
            // Taken after all movement in this tick, so the next tick's isActuallyMoving measures
            // exactly one tick of displacement.
            this.prevTickPos = this.m_20182_();
            tickTimeBeastSpawnDelay();
            tickGrabSkill();
        }
    }

    /**
     * Searches 64 blocks around the boss for a live exo skull whose summoner UUID is this boss;
     * skulls summoned by other bosses do not count.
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
     * Same search as hasNearbyExoSkull, but for Subdora.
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
     * Removes the tracked Subdora portal if it still resolves, and forgets its UUID in either
     * case.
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
     * Returns the Subdora summon to idle. With discardPortal false the portal entity is left in
     * the world, and its UUID is kept only if it still resolves.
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

    /**
     * Exo skull counterpart of resetSubdoraSummonState, with the same rule for the portal.
     */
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
     * Opens a portal where Subdora stands, stops it and removes it, clearing only the Subdora UUID
     * and flag so the new portal's UUID survives. If Subdora no longer resolves, the whole summon
     * state and its portal are reset instead.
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
     * Replaces any tracked Subdora portal with a new one 1 block above pos, so only one Subdora
     * portal is tracked at a time.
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
     * Starts the 40-tick freeze before removal. No portal is opened when Subdora reports
     * isSelfHandlingLowHpEscape, which leaves that exit to Subdora.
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
     * Each tick, a Subdora in its dying freeze is held still and removed after 40 ticks. Otherwise
     * it is pointed at the boss's target and enters the freeze when the boss is dying or Subdora
     * is at 10% health or less. A UUID that no longer resolves resets the summon state along with
     * its portal.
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
            // Example: a Subdora with 200 max health enters the freeze at 20 health or less.
            boolean lowHp = subdora.m_21223_() <= subdora.m_21233_() * 0.10f;
            if ((maltruantDead || lowHp) && !this.subdoraDyingStatic) {
                this.enterSubdoraDying(subdora);
            }
            return;
        }
        this.resetSubdoraSummonState(serverLevel, true);
    }

    /**
     * Counts the 30-tick delay set by summonSubdoraPortal. When it ends, Subdora spawns one block
     * above the ground under the portal, or at the cached position if the portal is gone. The
     * summon is dropped if a Subdora of this boss is already nearby, the target is gone, or the
     * entity type cannot be created.
     */
    private void tickSubdoraSpawnDelay() {
        if (this.isClone()) return;
        if (!this.waitingSubdoraSpawn) return;
        // Pre-decrement: starting from 30, the spawn happens on the 30th call.
        if (--this.subdoraSpawnDelayTick > 0) return;
        this.waitingSubdoraSpawn = false;
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        Entity portal = serverLevel.m_8791_(this.subdoraPortalUUID);
        Vec3 summonPos;
        if (!(portal instanceof TimePortalEntity)) {
            if (this.cachedSubdoraSummonPos == null) {
                // Passing false keeps the portal entity; the summon simply ends without a spawn.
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
        // Looked up by id at spawn time; if the id is not registered the summon is dropped and its
        // portal removed.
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
        // hasNearbySubdora matches on this summoner UUID, so it is set before the entity joins the
        // level, keeping the limit of one Subdora per boss.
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

    /**
     * Places the portal 5 blocks out along the look vector turned 90 degrees, moves it to the
     * first open block above the ground there, and arms the 30-tick spawn delay. A fallback spawn
     * position is cached now in case the portal vanishes before the delay ends.
     */
    private void summonSubdoraPortal() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (this.hasNearbySubdora(serverLevel)) {
            this.resetSubdoraSummonState(serverLevel, true);
            return;
        }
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
        this.subdoraSpawnDelayTick = 30;
        this.waitingSubdoraSpawn = true;
        this.hasSummonedSubdora = true;

        this.cachedSubdoraSummonPos =
                this.resolvePhaseThreeSummonEntityPosition(portalPos);
    }

    /**
     * Same as summonSubdoraPortal but placed 5 blocks straight ahead along the look vector, so the
     * two portals open a quarter turn apart.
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


    // ==================== 第三阶段死骨召唤 ====================
    // 召唤延迟结束后在传送门或缓存位置召唤死骨
    private void tickExoSkullSpawnDelay() {
        if (isClone() || !waitingExoSkullSpawn) return;
        // Pre-decrement as in the Subdora delay: the skull appears on the 30th tick after its
        // portal opens.
        if (--exoSkullSpawnDelayTick > 0) return;
        waitingExoSkullSpawn = false;
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        Entity portalEntity = sl.m_8791_(exoSkullPortalUUID);
        Vec3 summonPos;
        if (!(portalEntity instanceof TimePortalEntity)) {
            if (cachedExoSkullSummonPos == null) {
                resetExoSkullSummonState(sl, false); return; // 缓存丢失 → 清除死骨召唤
            }
            summonPos = cachedExoSkullSummonPos;
        } else {
            summonPos = resolvePhaseThreeSummonEntityPosition(portalEntity.m_20182_());
        }
        if (hasNearbyExoSkull(sl)) { resetExoSkullSummonState(sl, true); return; }
        if (cachedTarget == null || !cachedTarget.m_6084_()) {
            resetExoSkullSummonState(sl, true); return; // 目标丢失 → 清除死骨召唤
        }
        ExoSkullEntity exo = new ExoSkullEntity(EntityRegistry.EXO_SKULL.get(), sl);
        exo.setSummonerUUID(m_20148_());
        exo.m_6710_(cachedTarget); exo.m_6703_(cachedTarget);
        exo.m_7678_(summonPos.f_82479_, summonPos.f_82480_, summonPos.f_82481_, m_146908_(), 0);
        exo.m_20049_("exo_skull_pending_summon_collapse");
        exo.m_20049_("exo_skull_friend");
        exo.m_20049_("maltruant_friend");
        exo.m_6593_(Component.m_237113_("\u0045\u0078\u006f\u002d\u0053\u006b\u0075\u006c\u006c"));
        exo.m_20340_(false); exo.m_21530_();
        sl.m_7967_(exo); exoSkullUUID = exo.m_20148_(); cachedExoSkullSummonPos = null;
    }

    // ==================== 死骨生死逻辑：死骨生命<=10%或Boss死亡 → 死骨固定 → 移除死骨 ====================
    private void tickExoSkullLifecycle() {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        if (exoSkullUUID == null) return;
        Entity exo = sl.m_8791_(exoSkullUUID);
        if (!(exo instanceof ExoSkullEntity skull)) { resetExoSkullSummonState(sl, true); return; }
        // 正在固定状态，等待2秒（40tick）完成
        if (exoSkullDyingStatic) {
            exoSkullDyingStaticTick--;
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
        exoSkullDyingStatic = true; exoSkullDyingStaticTick = 40;
        skull.m_21557_(true); skull.m_20256_(Vec3.f_82478_); skull.f_19812_ = true;
        // 死骨自行处理低血量逃亡时不再生成传送门
        if (!skull.isSelfHandlingLowHpEscape()) spawnExoSkullPortal(skull.m_20182_());
    }

    /**
     * Only one exo skull portal is tracked: the previous one is removed before the new portal goes
     * 1 block above the skull.
     */
    private void spawnExoSkullPortal(Vec3 exoSkullPos) {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        removeExoSkullPortal(sl);
        TimePortalEntity portal = new TimePortalEntity(EntityRegistry.TIME_PORTAL.get(), sl);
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
        // The client copy gets startPos back unchanged. Example: starting in the air at y = 70
        // over ground whose top solid block is at y = 64, the first loop stops at 64 and the
        // second steps up to 65, giving the block centre at y = 65. Both loops stop at the level's
        // height limits.
        if (!(m_9236_() instanceof ServerLevel sl)) return startPos;
        BlockPos groundPos = BlockPos.m_274446_(startPos);
        while (groundPos.m_123342_() > m_9236_().m_141937_() && !sl.m_8055_(groundPos).m_60838_(sl, groundPos))
            groundPos = groundPos.m_7495_();
        while (groundPos.m_123342_() < m_9236_().m_151558_() && sl.m_8055_(groundPos).m_60838_(sl, groundPos))
            groundPos = groundPos.m_7494_();
        return new Vec3(groundPos.m_123341_() + 0.5, groundPos.m_123342_(), groundPos.m_123343_() + 0.5);
    }

    /**
     * Summons stand one block above the resolved point, which is itself the first open block over
     * the ground.
     */
    private Vec3 resolvePhaseThreeSummonEntityPosition(Vec3 summonPos) {
        return resolveGroundAirPosition(summonPos).m_82520_(0.0, 1.0, 0.0);
    }

    // 持续转向目标
    private void tickLookControl() {
        // Same call that lockLookAtTargetHard makes, but with limits of 30 instead of 360, so the
        // head turns toward the target gradually rather than snapping.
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
        // Plays the teleport sound at the given point and bursts red particles at its centre
        // height, 45% of the boss height but at least 1 block up. The teleport methods pass the
        // departure point, so the effect marks where the boss left.
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        sl.m_6263_(null, destination.f_82479_, destination.f_82480_, destination.f_82481_,
                SoundsRegistry.MALTRUANT_TP.get(), SoundSource.HOSTILE, 1.2f, 0.9f + f_19796_.m_188501_() * 0.2f);
        double centerY = destination.f_82480_ + Math.max(1.0D, m_20206_() * 0.45D);
        spawnRedEnchantBurst(sl, new Vec3(destination.f_82479_, centerY, destination.f_82481_), RED_ENCHANT_TELEPORT_PARTICLE_COUNT, 1.35D, 1.75D, 1.35D);
    }

    /**
     * Thin wrapper over the server particle send with a speed of zero; count and spreads are
     * passed through unchanged.
     */
    private void spawnRedEnchantBurst(ServerLevel sl, Vec3 pos, int count, double xSpread, double ySpread, double zSpread) {
        sl.m_8767_(ParticleRegistry.RED_ENCHANT_SPARK.get(), pos.f_82479_, pos.f_82480_, pos.f_82481_,
                count, xSpread, ySpread, zSpread, 0.0D);
    }
    // ========== 范围检测缓存系统 ==========

    // 优化的威胁检测（5-9 tick间隔）
    private List<Entity> getThreatsOptimized() {
        // Returns a cached list of live entities within 10 blocks, rescanned after 5 to 9 calls;
        // the random gap keeps several bosses from scanning on the same tick. Between scans the
        // list is stale and can hold entities that have since died or moved.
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
        // Compares squared distances, so range 6 keeps entities within 36 squared blocks of the
        // boss.
        List<Entity> inRange = new ArrayList<>();
        for (Entity e : getThreatsOptimized()) {
            if (m_20280_(e) <= range * range) {
                inRange.add(e);
            }
        }
        return inRange;
    }

    // ========== 红色发光团队 ==========
    private static void ensureRedGlowTeam(ServerLevel serverLevel) {
        // Creates the team in dark red on first need and leaves an existing team untouched,
        // including its colour.
        ServerScoreboard scoreboard = serverLevel.m_6188_();

        PlayerTeam team = scoreboard.m_83489_("chrono_tp_red");
        if (team == null) {
            team = scoreboard.m_83492_("chrono_tp_red");
            team.m_83351_(ChatFormatting.DARK_RED);
        }
    }

    /**
     * Puts the boss on the red team and asks for glowing on the next tick. tpGlowTick becomes
     * max(current, 8) + 1: from 5 it becomes 9, and from 12 it becomes 13, so repeated calls
     * stretch the glow by a tick each.
     */
    private void flashRedGlow() {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        ensureRedGlowTeam(sl);
        ServerScoreboard scoreboard = sl.m_6188_();
        PlayerTeam team = scoreboard.m_83489_("chrono_tp_red");
        // 加入深红队伍以显示红色发光
        scoreboard.m_6546_(m_6302_(), team);
        tpGlowTick = Math.max(tpGlowTick, 8) + 1; // 传送后至少闪烁 9 tick
        pendingGlowEnable = true;
    }

    private void playMeleeImpactSound(float volume, float basePitch, float pitchVariance) {
        m_5496_(SoundsRegistry.MALTRUANT_ATTACK.get(), volume, basePitch + f_19796_.m_188501_() * pitchVariance);
    }

    /**
     * Point at 52% of the boss height, pushed forward along the horizontal part of the look
     * vector; the vertical part of the look is ignored.
     */
    private Vec3 getCombatOrigin(double forwardOffset) {
        Vec3 look = m_20154_().m_82541_();
        Vec3 eyePos = m_20182_().m_82520_(0.0, m_20206_() * 0.52D, 0.0);
        return eyePos.m_82520_(look.f_82479_ * forwardOffset, 0.0D, look.f_82481_ * forwardOffset);
    }

    /**
     * Clamps each axis of origin into the box, giving the box point nearest to origin, or origin
     * itself when it lies inside.
     */
    private static Vec3 getClosestPointOnBox(AABB box, Vec3 origin) {
        return new Vec3(Mth.m_14008_(origin.f_82479_, box.f_82288_, box.f_82291_),
                Mth.m_14008_(origin.f_82480_, box.f_82289_, box.f_82292_),
                Mth.m_14008_(origin.f_82481_, box.f_82290_, box.f_82293_));
    }


    /**
     * Distance from the boss's mid-height to the nearest point of the target's box, so a large
     * target counts as closer than its centre would. A null target gives Double.MAX_VALUE.
     */
    private double getTargetHitboxDistance(LivingEntity target) {
        if (target == null) return Double.MAX_VALUE;
        Vec3 origin = m_20182_().m_82520_(0.0, m_20206_() * 0.5D, 0.0);
        Vec3 closest = getClosestPointOnBox(target.m_20191_(), origin);
        return origin.m_82554_(closest);
    }

    /**
     * Cone test against the nearest box point: rejects invalid or non-targetable entities, then
     * anything beyond maxDistance, then requires the angle between the full look vector and the
     * direction to that point to be at most half of totalAngle. With totalAngle 90 that is up to
     * 45 degrees either side.
     */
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
        if (distanceSqr < 1.0E-6D) {
            return true; // 目标已侵入攻击前臂区域，direction 无意义，视为命中
        }

        Vec3 look = m_20154_().m_82541_();
        // Clamped because rounding can push the dot product just past plus or minus one, where
        // acos returns NaN and the comparison would fail.
        double dot = Mth.m_14008_(look.m_82526_(toTarget.m_82541_()), -1.0D, 1.0D);
        double angle = Math.toDegrees(Math.acos(dot));
        return angle <= totalAngle / 2.0D;
    }

    // 起手/接续前摇使用的近战探测：目标在前方90°、2.8格内即可开始近战。
    private boolean canStartMeleeAttack(LivingEntity target) {
        // The start range of 2.8 is wider than the 2.35 hit range, so a swing can begin on a
        // target that then steps out of reach before the impact tick and misses.
        Vec3 origin = getCombatOrigin(0.9D);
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
        for (int i = 0; i < RED_ENCHANT_SHOCK_WAVE_PARTICLE_COUNT; i++) { // 单次210个红色附魔粒子点填满扇区
            double ayaw = (f_19796_.m_188500_() - 0.5) * 2.0 * maxYaw;
            double apitch = (f_19796_.m_188500_() - 0.5) * 2.0 * maxPitch;
            Vec3 dir = look.m_82524_((float) ayaw).m_82496_((float) apitch).m_82541_();
            double d = 1.2 + f_19796_.m_188500_() * 5.0;
            Vec3 p = center.m_82549_(dir.m_82490_(d));
            spawnRedEnchantBurst(sl, p, 2, 0.22D, 0.14D, 0.22D);
        }
    }
    /**
     * Easy 0.5, Normal 0.75, and Hard or Peaceful 1.0. It scales max health and both phase
     * thresholds, so phases change at the same fractions of the bar on every difficulty: 250/375
     * and 125/375.
     */
    private float resolveDifficultyMultiplier() {
        float diff = switch (m_9236_().m_46791_()) {
            case EASY -> 0.50f;
            case NORMAL -> 0.75f;
            case HARD -> 1.0f;
            default -> 1.0f;
        };
        // PEACEFUL 难度保持默认
        return diff;
    }

    /**
     * Works on health capped at max health: at or below the phase-2 threshold is phase 3, at or
     * below the phase-1 threshold is phase 2. On Hard, 251 health is phase 1, 250 is phase 2 and
     * 125 is phase 3.
     */
    private int getResolvedCombatPhase() {
        float currentDifficultyMultiplier = resolveDifficultyMultiplier();
        float currentHealth = Math.min(m_21223_(), m_21233_());
        float phase1Threshold = PHASE_1_HEALTH * currentDifficultyMultiplier;
        float phase2Threshold = PHASE_2_HEALTH * currentDifficultyMultiplier;

        if (currentHealth <= phase2Threshold) {
            return PHASE_3;
        } else if (currentHealth <= phase1Threshold) {
            return PHASE_2;
        } else {
            return PHASE_1;
        }
    }

    /**
     * Removes each MeleeAttackGoal and adds a new one at priority 1 with the phase speed, because
     * a goal keeps the speed it was built with. The matches are copied with toList before removal
     * so the goal set is not changed while it is being streamed.
     */
    private void refreshPhaseMeleeGoal() {
        this.f_21345_.m_148105_().stream()
                .filter(goal -> goal.m_26015_() instanceof MeleeAttackGoal)
                .map(goal -> goal.m_26015_())
                .toList()
                .forEach(this.f_21345_::m_25363_);
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, getCurrentMoveSpeed(), true) {
            @Override protected void m_6739_(@NotNull LivingEntity target, double dist) {}
            @Override
            public double m_6639_(@NotNull LivingEntity enemy) {
                return 9.0;
            }
        });
    }

    /**
     * Sets max health to 375 times the difficulty multiplier (281.25 on Normal). With healToFull
     * health is filled to that value; otherwise only health above the new maximum is trimmed.
     */
    private void applyDifficultyScaledMaxHealth(boolean healToFull) {
        difficultyMultiplier = resolveDifficultyMultiplier();
        double dynamicMaxHealth = MAX_HEALTH * difficultyMultiplier;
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

    /**
     * forceRefresh reapplies the phase stats and rebuilds the melee goal even when the phase is
     * unchanged; spawn setup and NBT loading call it that way. Clones return at once and keep the
     * stats set in initClone.
     */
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
    /**
     * Writes the base values of attack, armor, toughness and speed, skipping any attribute the
     * entity lacks.
     */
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

    /**
     * After the difficulty factor, Hard gives 8, 12 and 16 by phase, while Easy and Normal give 4,
     * 6 and 8.
     */
    private float getPhaseAttackDamage(int phase) {
        return switch (phase) {
            case PHASE_2 -> P2_ATTACK_DAMAGE * getDifficultyAttackMultiplier();
            case PHASE_3 -> P3_ATTACK_DAMAGE * getDifficultyAttackMultiplier();
            default -> P1_ATTACK_DAMAGE * getDifficultyAttackMultiplier();
        };
    }

    private float getPhaseArmor(int phase) {
        return switch (phase) {
            case PHASE_2 -> P2_ARMOR;
            case PHASE_3 -> P3_ARMOR;
            default -> P1_ARMOR;
        };
    }

    private float getPhaseArmorToughness(int phase) {
        return switch (phase) {
            case PHASE_2 -> P2_ARMOR_TOUGH;
            case PHASE_3 -> P3_ARMOR_TOUGH;
            default -> P1_ARMOR_TOUGH;
        };
    }

    /**
     * Follows the phase resolved from health right now, not the stored CURRENT_PHASE.
     */
    private double getCurrentMoveSpeed() {
        int phase = getResolvedCombatPhase();
        return switch (phase) {
            case PHASE_2 -> P2_MOVE_SPEED;
            case PHASE_3 -> P3_MOVE_SPEED;
            default -> P1_MOVE_SPEED;
        };
    }


    // ==================== 被动：背刺检测 ====================
    private void tickPassiveBackstab() {
    }

    // ==================== 被动：精准闪避（独立冷却不与技能冲突） ====================
    private void tickPassiveEscape() {
        // Melee escape: once an attacker within 3 blocks has hurt the boss (flagged in m_6469_)
        // and the 300-tick cooldown is over, the boss tries to teleport 6 blocks straight away
        // from the target. The flag and cooldown are spent before tryTeleport, so an escape it
        // refuses still waits the full cooldown.
        if (m_9236_().f_46443_ || cachedTarget == null || !cachedTarget.m_6084_() || cachedTarget.m_213877_()) return;

        // 任意技能释放期间不做任何被动处理（防止状态机冲突）
        if (isCastingAnySkill()) return;
        // 攻击期间不触发闪避（防止闪避扰乱攻击节奏）
        if (isAttacking() || isHandShotting() || isShotBeaming() || isUltimateHandShotting()) return;

        if (passiveEscapeCd <= 0 && isRecentlyHurtByMelee) {
            passiveEscapeCd = PASSIVE_ESCAPE_CD; // 冷却15秒才能再闪避
            isRecentlyHurtByMelee = false;

            Vec3 dir = m_20182_().m_82546_(cachedTarget.m_20182_()).m_82541_();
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

        playerScanCooldown = 10 + f_19796_.m_188503_(10); // 10-19 tick

        cachedPlayers = m_9236_().m_6443_(
                ServerPlayer.class,                    // 指定类型
                m_20191_().m_82400_(16.0),            // 范围
                LivingEntity::m_6084_                 // 存活检查
        );
        return cachedPlayers;
    }

    private List<ServerPlayer> getNearbyPlayersInRange(double range) {
        List<ServerPlayer> result = new ArrayList<>();
        for (ServerPlayer p : this.getNearbyPlayersOptimized()) {
            if (this.m_20280_(p) <= range * range) {
                result.add(p);
            }
        }
        return result;
    }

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

    /**
     * For the main body, every 200 ticks, when the target's box is more than 4 blocks away and
     * nothing is casting, the boss tries to teleport to a random horizontal direction 8 to 12
     * blocks from the target, placed on the surface. The cooldown is spent before the attempt, so
     * a refused teleport still waits 200 ticks.
     */
    private void tickPassiveRandomTeleport() {
        if (this.m_9236_().f_46443_ || this.isClone()) return;
        if (this.cachedTarget == null || !this.cachedTarget.m_6084_() || this.cachedTarget.m_213877_()) return;
        if (this.isCastingAnySkill()) return;
        if (this.isAttacking() || this.isHandShotting() || this.isShotBeaming() || this.isUltimateHandShotting()) return;
        if (this.passiveRandomTpCd > 0) return;
        if (this.getTargetHitboxDistance(this.cachedTarget) <= 4.0D) return;

        this.passiveRandomTpCd = 200;

        // Example: a random value of 0.25 gives 8 + 0.25 * 4 = 9 blocks.
        double randomDist = 8.0D + this.f_19796_.m_188500_() * 4.0D;
        Vec3 randomDir = new Vec3(this.f_19796_.m_188500_() - 0.5D, 0.0D, this.f_19796_.m_188500_() - 0.5D).m_82541_();
        Vec3 teleportPos = this.cachedTarget.m_20182_().m_82520_(randomDir.f_82479_ * randomDist, 0.0D, randomDir.f_82481_ * randomDist);

        if (this.tryTeleport(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_)) {
            this.flashRedGlow();
        }
    }

    /**
     * Phase-3 passive for the main body: after 100 ticks in phase 3 with a valid target more than
     * 4 blocks away and no cast, the boss tries to teleport 2 blocks in front of the target, snaps
     * its facing, and starts a shot beam. If the teleport is refused, the beam starts from where
     * the boss stands. The phase3_passive_beam tag is only present during this call.
     */
    private void tickPhase3PassiveBeam() {
        if (this.m_9236_().f_46443_ || this.isClone()) return;
        if (this.getResolvedCombatPhase() != 3) return;
        if (this.cachedTarget == null || !this.cachedTarget.m_6084_() || this.cachedTarget.m_213877_()) return;

        if (this.passivePhase3BeamCd > 0) {
            this.passivePhase3BeamCd--;
            return;
        }

        if (this.m_20270_(this.cachedTarget) <= 4.0D) return;
        if (this.isCastingAnySkill()) return;

        this.passivePhase3BeamCd = PHASE3_PASSIVE_BEAM_CD;
        this.m_20049_("phase3_passive_beam");

        // false measures along the target's own look direction, so the point is in front of where
        // the target is facing, not between the two entities.
        Vec3 targetFront2 = this.getTargetRelativePos(this.cachedTarget, 2.0D, false);
        if (this.tryTeleport(targetFront2.f_82479_, targetFront2.f_82480_, targetFront2.f_82481_)) {
            this.flashRedGlow();
        }

        this.lockLookAtTargetHard();
        this.startShotBeam(false);
        this.m_5496_(SoundsRegistry.MALTRUANT_TP.get(), 1.5F, 1.0F + this.f_19796_.m_188501_() * 0.1F);
        this.m_20137_("phase3_passive_beam");
    }

    /**
     * Checks only the skill flags. isCastingSkill checks the same flags plus clip counters. This
     * lighter check is the gate used by the passives, safeTeleportToSurface, forceDodgeTeleport
     * and the glow, among others.
     */
    public boolean isCastingAnySkill() {
        return this.isAttacking()
                || this.isHandShotting()
                || this.isShotBeaming()
                || this.isUltimateHandShotting()
                || this.isDoubleBeaming()
                || this.isGrabbing();
    }

    /**
     * Ends the body beam and sends the stop-sound packet only if the beam sound was started for
     * this cast.
     */
    private void stopShotBeam() {
        this.setIsShotBeaming(false);
        this.setShotBeamAnimTick(0);
        this.m_20137_("shot_beam");
        this.shotBeamAttackDone = false;
        this.shotBeamFireDelay = 0;
        this.stopServerBeamSound(SoundsRegistry.BEAM.get(), true);
    }

    /**
     * Starts a 60-tick body beam in phase 2 and up, leaving defense if needed, blocking teleports
     * for 20 ticks and arming the 15-tick wind-up. It also cancels the melee clip counter so the
     * beam clip is not hidden behind a swing. With teleportToFront it also calls tryTeleport
     * toward a point 8 blocks in front of a valid target.
     */
    private void startShotBeam(boolean teleportToFront) {
        if (this.getResolvedCombatPhase() < 2) return;

        if (this.isDefense()) {
            this.exitDefense();
        }

        this.palladiumSkillPreTpLockTick = 20;

        this.shotBeamCd = 200;
        this.setIsShotBeaming(true);
        this.flashRedGlow();
        this.setShotBeamAnimTick(SHOT_BEAM_ANIM_DURATION);
        this.shotBeamAttackDone = false;
        this.shotBeamFireDelay = SHOT_BEAM_START_DELAY;
        this.shotBeamSoundPlaying = false;
        this.setMeleeAnimTick(0);

        if (teleportToFront && this.cachedTarget != null && this.cachedTarget.m_6084_() && !this.cachedTarget.m_213877_()) {
            Vec3 targetFront = this.getTargetRelativePos(this.cachedTarget, 8.0D, false);
            this.tryTeleport(targetFront.f_82479_, targetFront.f_82480_, targetFront.f_82481_);
            this.flashRedGlow();
        }
    }

    /**
     * Ends the double beam and uses the double-beam sound latch (false) when stopping the sound.
     */
    private void stopDoubleBeam() {
        this.setIsDoubleBeaming(false);
        this.m_20137_("double_beam");
        this.setDoubleBeamAnimTick(0);
        this.doubleBeamFireDelay = 0;
        this.stopServerBeamSound(SoundsRegistry.BEAM.get(), false);
    }


    /**
     * Plays the beam sound once per cast: the latch chosen by shotBeamSound stays set until
     * stopServerBeamSound, so later volleys of the same cast do not replay it.
     */
    private void startServerBeamSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch, boolean shotBeamSound) {
        if (this.m_9236_().f_46443_) return;

        boolean alreadyPlaying = shotBeamSound ? this.shotBeamSoundPlaying : this.doubleBeamSoundPlaying;
        if (alreadyPlaying) return;

        this.playSkillSound(sound, volume, pitch);

        if (shotBeamSound) {
            this.shotBeamSoundPlaying = true;
        } else {
            this.doubleBeamSoundPlaying = true;
        }
    }

    /**
     * Clears the matching latch and, only if it was set, sends a stop packet for this sound in the
     * hostile category to each player within 64 blocks. A sound with no registry key gets no
     * packet.
     */
    private void stopServerBeamSound(net.minecraft.sounds.SoundEvent sound, boolean shotBeamSound) {
        if (shotBeamSound) {
            if (!this.shotBeamSoundPlaying) return;
            this.shotBeamSoundPlaying = false;
        } else {
            if (!this.doubleBeamSoundPlaying) return;
            this.doubleBeamSoundPlaying = false;
        }

        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;

        ResourceLocation soundId = ForgeRegistries.SOUND_EVENTS.getKey(sound);
        if (soundId == null) return;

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

    /**
     * Server-only sound at 65% of the boss height with no excluded player, so nearby clients all
     * hear it.
     */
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
     * Removes the time beast, its spawn portal and any dying portal that still resolve, then
     * clears the beast counters and any pending delayed spawn. timeBeastSummonCd is left as it is.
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
     * Stops the body beam and removes the exo skull, Subdora and both portals by UUID, then clears
     * the waits and summon flags. phase3SummonCooldownTick is left running, so returning to phase
     * 3 still respects it.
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
     * Spawns two clones 6 blocks to either side of the boss based on its yaw, each configured by
     * initClone. With yaw 0 the offsets are (0, 0, -6) and (0, 0, 6).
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

    /**
     * Configures a clone before adding it: position and rotation from the owner, 70% of the
     * owner's current health, the same phase and target, clone and faction tags, the owner UUID
     * and a 200-tick life. Its summon flags are preset so it never opens phase-3 portals, and it
     * gets 80% of the phase attack and 10% more speed.
     */
    private void initClone(MaltruantEntity clone, Vec3 spawnPos) {
        clone.tryTeleport(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        clone.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_,
                this.m_146908_(), this.m_146909_());
        // Example: an owner at 200 health gives clones of 140 health each.
        clone.m_21153_(m_21223_() * 0.7f);
        clone.setCurrentPhase(this.getCurrentPhase());
        clone.m_6710_(this.cachedTarget);
        clone.m_20049_("maltruant_clone");
        clone.m_20049_("maltruant_friend");
        clone.m_20049_("Maltruant");
        clone.setOwnerUUID(this.m_20148_());
        clone.setCloneSelfLifeTick(200);
        clone.setClone(true);

        clone.hasSummonedExoSkull = true;
        clone.waitingExoSkullSpawn = false;
        clone.exoSkullSpawnDelayTick = 0;

        clone.hasSummonedSubdora = true;
        clone.waitingSubdoraSpawn = false;
        clone.subdoraSpawnDelayTick = 0;

        clone.phase3SummonCooldownTick = PHASE3_SUMMON_COOLDOWN;
        clone.phase3SummonDurationTick = 0;

        int clonePhase = clone.getCurrentPhase();
        float cloneAttack = this.getPhaseAttackDamage(clonePhase) * 0.8f;
        clone.setPhaseAttributes(
                cloneAttack,
                this.getPhaseArmor(clonePhase),
                this.getPhaseArmorToughness(clonePhase),
                this.getCurrentMoveSpeed() * 1.1D
        );
        this.m_9236_().m_7967_(clone);
        this.clones.add(clone);
        this.cloneUUIDs.add(clone.m_20148_());
    }

    /**
     * Used by tryTeleport, so a teleport also waits until a clip that outlives its flag has
     * finished.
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
     * Refuses while any cast flag or clip counter is active, during the 40-tick global teleport
     * cooldown, or during the 20-tick lock after a cast starts. Otherwise it hands off to
     * safeTeleportToSurface and reports whether the move happened.
     */
    private boolean tryTeleport(double x, double y, double z) {
        if (this.isCastingSkill()) {
            return false;
        }

        if (this.globalTeleportCd > 0) {
            return false;
        }

        if (this.palladiumSkillPreTpLockTick > 0) {
            return false;
        }

        return this.safeTeleportToSurface(x, y, z);
    }

    /**
     * Places the requested point on the first open block above the ground in that column and skips
     * moves under 1 block. Otherwise it moves, sends the teleport packet, resets the movement
     * check, locks skills for 20 ticks, starts the 40-tick global cooldown and faces the target.
     */
    private boolean safeTeleportToSurface(double x, double y, double z) {
        if (this.isCastingAnySkill()) {
            return false;
        }

        if (this.m_9236_().f_46443_ || !(this.m_9236_() instanceof ServerLevel serverLevel)) return false;
        if (this.isHandShotting() || this.isShotBeaming()) return false;

        Vec3 oldPos = this.m_20182_();

        // Casting to int truncates toward zero: x = 2.5 gives column 2, and x = -2.5 gives column
        // -2.
        BlockPos surfacePos = new BlockPos((int) x, (int) y, (int) z);
        while (surfacePos.m_123342_() > this.m_9236_().m_141937_() &&
                !serverLevel.m_8055_(surfacePos).m_60838_(serverLevel, surfacePos)) {
            surfacePos = surfacePos.m_7495_();
        }
        while (surfacePos.m_123342_() < this.m_9236_().m_151558_() &&
                serverLevel.m_8055_(surfacePos).m_60838_(serverLevel, surfacePos)) {
            surfacePos = surfacePos.m_7494_();
        }

        Vec3 targetPos = new Vec3(surfacePos.m_123341_() + 0.5D, surfacePos.m_123342_(), surfacePos.m_123343_() + 0.5D);

        // A point that lands within 1 block of the current spot returns false with no effect and
        // no cooldown spent.
        if (oldPos.m_82557_(targetPos) < 1.0D) return false;

        playTeleportEffect(oldPos);

        this.m_6021_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
        serverLevel.m_7726_().m_8445_(this, new ClientboundTeleportEntityPacket(this));
        resetMoveCheck();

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
        ultimateCd = 40;

        // 4 格战吼范围，击飞范围内可攻击的实体
        final double HAND_SHOT_RANGE = 4.0D;
        AABB repelBox = m_20191_().m_82377_(HAND_SHOT_RANGE, 2.0D, HAND_SHOT_RANGE);
        List<LivingEntity> entities = m_9236_().m_6443_(LivingEntity.class, repelBox,
                entity -> MaltruantFactionHelper.canTarget(this, entity));
        for (LivingEntity entity : entities) {
            Vec3 repelDir = entity.m_20182_().m_82546_(m_20182_()).m_82541_();
            entity.m_5997_(repelDir.f_82479_ * 1.5D, 0.2D, repelDir.f_82481_ * 1.5D);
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
        if (m_9236_().f_46443_) {
            if (isUltimateHandShotting()) {
                m_20256_(Vec3.f_82478_);
            }
            return;
        }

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

        boolean isTagOver = ultimateTagTick <= 0 && m_19880_().contains("ultimate_hand_shot");
        boolean isAnimOver = currentUltimateTick <= 0;

        if (isTagOver || isAnimOver) {
            // 状态归零
            setIsUltimateHandShotting(false);
            setUltimateHandShotAnimTick(0);
            m_20137_("ultimate_hand_shot");

            if (cachedTarget != null) {
                m_21573_().m_5624_(cachedTarget, getCurrentMoveSpeed());
            }
        }
    }

    private void tickShotSmallBeamSkill() {}

    /**
     * Hand shot for a target within 6 blocks: the boss stands still facing the target and fires
     * its right hand every 7 ticks during the tagged window. The cast ends when its clip counter
     * reaches zero, or early when the target comes within 4 blocks; the boss then paths toward the
     * target again.
     */
    private void tickHandShotSkill() {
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
        // With the early cancel at 4 blocks, the skill only holds in the 4 to 6 block ring. A cast
        // started at 3.5 blocks is cancelled on the same tick with its cooldown already spent.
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

            palladiumSkillPreTpLockTick = 20;

            setIsHandShotting(true);
            flashRedGlow();
            // Phase 1 waits 100 ticks between casts and later phases 65. handShotCd counts down in
            // m_8119_ during the 80-tick cast as well.
            handShotCd = (getResolvedCombatPhase() == PHASE_1) ? HAND_SHOT_CD_P1 : HAND_SHOT_CD;

            setHandShotAnimTick(HAND_SHOT_ANIM_DURATION);
            handShotDelayTick = HAND_SHOT_TAG_DELAY;
            handShotTagTick = 0;
        }

        if (isHandShotting()) {
            lockLookAtTargetHard();
            m_20256_(Vec3.f_82478_);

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
                    handShotTagTick = HAND_SHOT_TAG_DURATION;
                }
            }

            if (handShotTagTick > 0) {
                handShotTagTick--;

                // Active beam fire frames — right hand fires every 7 ticks
                if (m_19880_().contains("hand_shot")) {
                    // elapsed equals the number of countdown steps so far. With the tag on from
                    // elapsed 10 to 79, shots fire at elapsed 14, 21 and so on up to 77, ten in a
                    // full cast.
                    int elapsed = HAND_SHOT_ANIM_DURATION - currentHandShotTick;
                    if (elapsed >= HAND_SHOT_TAG_DELAY) {
                        if (elapsed % HAND_SHOT_FIRE_INTERVAL == 0) {
                            playSkillSound(SoundsRegistry.SHOT_BEAM.get(), HAND_SHOT_FIRE_SOUND_VOLUME, 0.94f);
                            fireBeamFromHand(true, 3.0f, 2.0f);
                        }
                    }
                }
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

    /**
     * Clones never render a boss bar.
     */
    public boolean canRenderBossBar() {
        return !getCloneTag() && m_6084_() && !m_20145_();
    }

    /**
     * Body beam for the main body in phase 2 and up. It starts when the target is more than 4
     * blocks away, the cooldown is ready and no other cast or post-teleport lock is active. While
     * it runs the boss holds still, faces the target, keeps the ultimate flag off and fires every
     * other tick after the wind-up, until the clip runs out or the target comes within 4 blocks.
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
            setIsUltimateHandShotting(false);
            setShotBeamAnimTick(Math.max(0, getShotBeamAnimTick() - 1));
            int currentBeamTick = getShotBeamAnimTick();

            // The tag goes on as the wind-up ends, and firing waits until the next tick because of
            // the else branch. Beams leave at elapsed 16, 18 and so on up to 60, 23 in a full
            // cast.
            if (shotBeamFireDelay > 0) {
                shotBeamFireDelay--;
                if (shotBeamFireDelay <= 0) {
                    if (!m_19880_().contains("shot_beam")) m_20049_("shot_beam");
                }
            } else if (m_19880_().contains("shot_beam")) {
                int elapsed = SHOT_BEAM_ANIM_DURATION - currentBeamTick;
                // Body beam fires every other tick once the wind-up is over.
                if (elapsed >= SHOT_BEAM_START_DELAY) {
                    if (elapsed % 2 == 0) {
                        startServerBeamSound(SoundsRegistry.BEAM.get(), SHOT_BEAM_FIRE_SOUND_VOLUME, 0.94f, true);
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
        // Double beam for the main body in phases 2 and 3. It starts beyond 4 blocks when the
        // cooldown is ready and nothing else is casting. The boss then stands still for 60 ticks
        // firing one beam from each hand per volley, and stops early if the target comes within 2
        // blocks, defense starts, or the phase drops below 2.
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

            // Volleys fall at elapsed 15, 19 and so on up to 59: twelve volleys, 24 beams in a
            // full cast.
            if (doubleBeamFireDelay <= 0 && currentDoubleBeamTick > 0) {
                // Sound + projectile both fire together each volley.
                int elapsed = DOUBLE_BEAM_ANIM_DURATION - currentDoubleBeamTick;
                if (elapsed >= DOUBLE_BEAM_START_DELAY) {
                    startServerBeamSound(SoundsRegistry.BEAM.get(), DOUBLE_BEAM_FIRE_SOUND_VOLUME, 0.94f, false);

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

        // Without a target the cooldown still recovers, but no cast starts.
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
            setDoubleBeamAnimTick(DOUBLE_BEAM_ANIM_DURATION);
            // delays the first volley
            doubleBeamFireDelay = DOUBLE_BEAM_START_DELAY;
            doubleBeamCd = DOUBLE_BEAM_COOLDOWN;
            lockLookAtTargetHard();

            setMeleeAnimTick(0);
            setHandShotAnimTick(0);
            setShotBeamAnimTick(0);
        }

        if (doubleBeamCd > 0) {
            doubleBeamCd--;
        }
    }

    /**
     * Snaps yaw and pitch straight at the target's eyes and copies them into each rotation field
     * so rendering and body turn cannot lag behind. It then stops motion and pathfinding, so any
     * skill that calls it each tick also roots the boss. A target straight along +Z gives yaw 0,
     * and one along +X gives -90.
     */
    private void lockLookAtTargetHard() {
        if (cachedTarget == null || !cachedTarget.m_6084_() || cachedTarget.m_213877_()) return;

        Vec3 targetEye = cachedTarget.m_20299_(1.0F);
        Vec3 selfEye = m_20299_(1.0F);
        Vec3 dir = targetEye.m_82546_(selfEye).m_82541_();

        double dx = dir.f_82479_;
        double dy = dir.f_82480_;
        double dz = dir.f_82481_;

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
     * Point at distance blocks along the target's own look, or opposite it when isBehind, raised
     * 0.2 plus 10% of the target's height. In front mode the vertical part of the look shortens
     * the offset: a target looking 60 degrees down turns an 8-block offset into 4.
     */
    private Vec3 getTargetRelativePos(LivingEntity target, double distance, boolean isBehind) {
        Vec3 targetLook = target.m_20154_().m_82541_();
        Vec3 dir = isBehind ? targetLook.m_82542_(-1, 0, -1) : targetLook;
        return target.m_20182_().m_82520_(dir.f_82479_ * distance, 0.2F, dir.f_82481_ * distance)
                .m_82520_(0, target.m_20206_() * 0.1, 0);
    }

    /**
     * Melee in two parts. The start check needs the 2.8-block cone, no hand shot, shot beam or
     * ultimate, and no post-teleport lock; meleeCd is reset to 0 at the start, so swings can
     * chain. The active part is a 25-tick swing that lands once at clip tick 15: ground collapse
     * for the alt swing, then a 20% chance to grab the target, otherwise the area hit.
     */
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
                // Chooses attack or attack2 for this swing; the same flag decides whether
                // triggerMeleeGroundCollapse does anything.
                setUseAltAttack(f_19796_.m_188499_());

                meleeCd = 0;
                setMeleeAnimTick(MELEE_ANIM_DURATION);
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
     * Projects the entity 6 ticks along its current motion and tests that segment against the boss
     * box grown by 0.5. Entities slower than about 0.14 blocks per tick (squared speed under 0.02)
     * are ignored.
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
     * Dodge used by onLivingHurt: a 3-block sidestep at right angles to the threat's motion, on a
     * random side, with 8 ticks of phasing. It returns true once the dodge is attempted, even if
     * forceDodgeTeleport declines to move because a skill is casting.
     */
    public boolean tryDodgeFromEvent(Entity threat) {
        if (projectileDodgeCd > 0) {
            return false;
        }

        if (f_19796_.m_188501_() > 1f) {
            return false;
        }

        Vec3 motion = threat.m_20184_();
        if (motion.m_82556_() < 0.02) {
            return false;
        }

        // Crossing the normalised motion with straight up gives a horizontal side vector whose
        // length is the horizontal share of the motion. A shot falling at 45 degrees therefore
        // gives a sidestep of about 3 * 0.71, or 2.1 blocks.
        Vec3 dodgeDir = motion.m_82541_().m_82537_(new Vec3(0, 1, 0));
        if (f_19796_.m_188499_()) {
            dodgeDir = dodgeDir.m_82490_(-1);
        }

        Vec3 dodgePos = m_20182_().m_82520_(dodgeDir.f_82479_ * 3.0, 0, dodgeDir.f_82481_ * 3.0);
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

        boolean isProjectile = direct.m_20184_().m_82556_() > 0.02;
        if (isProjectile && boss.tryDodgeFromEvent(direct)) {
            event.setCanceled(true);
        }
    }

    /**
     * Dodge scan each tick over cached entities within 6 blocks: the first whose path will cross
     * the boss triggers an 8-block sidestep at right angles to its motion. Any moving entity
     * counts, not only projectiles. It is skipped during defense, while casting, and during the
     * 5-tick dodge cooldown.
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
                // Normalised here, so the sidestep is a full 8 blocks whatever the threat's pitch.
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
     * Moves to the surface like safeTeleportToSurface but without its distance, cooldown and lock
     * checks; it only refuses while a skill flag is set. It still starts the 40-tick global
     * cooldown, which blocks tryTeleport users, and flashes the glow.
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
            BlockPos surfacePos = new BlockPos((int) pos.f_82479_, (int) pos.f_82480_, (int) pos.f_82481_);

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
                serverLevel.m_7726_().m_8445_(this, new ClientboundTeleportEntityPacket(this));
            }
            resetMoveCheck();
        }
    }

    /**
     * Fires from the hand muzzle toward the target's eyes. The projectile tag depends on whether
     * double beam is running, since hand shot and double beam share this path.
     */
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

    /**
     * Builds the projectile from NBT, looking the type up by id at fire time; nothing fires if the
     * id is not registered. The data gives damage, an 80-tick lifetime, zero gravity, a damage
     * type id, survival on entity hits, death on block hits, beam tags and a trail with a hidden
     * body. The entity spawns 0.12 blocks out along the direction, faces along it, and if it is a
     * Projectile is owned by the boss and shot at speed with no spread.
     */
    private void fireBeamFromOrigin(Vec3 origin, Vec3 direction, float damage, float speed,
                                    String projectileTag) {
        if (m_9236_().f_46443_ || !(m_9236_() instanceof ServerLevel serverLevel)) return;
        // A zero-length direction falls back to the boss's forward direction.
        Vec3 normalizedDirection = direction.m_82556_() > 1.0E-6 ? direction.m_82541_() : getForwardBeamDirection();
        Vec3 spawnOrigin = origin.m_82549_(normalizedDirection.m_82490_(0.12));

        EntityType<?> projType = EntityType.m_20632_("palladium:custom_projectile").orElse(null);
        if (projType == null) return;

        CompoundTag nbt = new CompoundTag();
        nbt.m_128359_("id", "palladium:custom_projectile");
        nbt.m_128350_("Damage", damage);
        nbt.m_128405_("Lifetime", BEAM_PROJECTILE_LIFETIME);
        nbt.m_128350_("Gravity", 0f);
        nbt.m_128359_("DamageType", "chrono_machina:chronosapien_beam");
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
        entity.m_20258_(nbt);

        // Uses the same atan2 convention as lockLookAtTargetHard: a beam along +Z gets yaw 0, and
        // a beam pointing straight up gets pitch -90.
        float beamYaw = (float) (Math.atan2(normalizedDirection.f_82481_, normalizedDirection.f_82479_) * (180.0 / Math.PI)) - 90.0f;
        float beamPitch = (float) (-(Math.atan2(
                normalizedDirection.f_82480_,
                Math.sqrt(normalizedDirection.f_82479_ * normalizedDirection.f_82479_
                        + normalizedDirection.f_82481_ * normalizedDirection.f_82481_)
        ) * (180.0 / Math.PI)));
        entity.m_7678_(spawnOrigin.f_82479_, spawnOrigin.f_82480_, spawnOrigin.f_82481_, beamYaw, beamPitch);

        if (entity instanceof net.minecraft.world.entity.projectile.Projectile proj) {
            proj.m_5602_(this);
            proj.m_6686_(normalizedDirection.f_82479_, normalizedDirection.f_82480_, normalizedDirection.f_82481_, speed, 0f);
        }

        serverLevel.m_7967_(entity);
    }

    /**
     * Aims from the muzzle at the target's eyes rather than along the boss's look, which makes up
     * for the hand offset. With no valid target, or a target exactly at the muzzle, it falls back
     * to getForwardBeamDirection.
     */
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
     * Tries three sources in turn until one is non-zero (m_20252_, then m_20154_, then the flat
     * facing), with +Z as the last fallback.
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
     * Chest muzzle 2.2 blocks up and 0.63 forward along the flat facing, so pitch does not move
     * it.
     */
    public Vec3 getBodyBeamWorldPos() {
        Vec3 forward = getFlatFacingDirection();
        return m_20182_().m_82520_(forward.f_82479_ * 0.63, 2.2, forward.f_82481_ * 0.63);
    }


    /**
     * Hand muzzle 2.3 up, 1.7 forward and 1.15 * 1.35, about 1.55, to the side. The side vector is
     * (-fz, 0, fx) of the flat forward: with forward +Z it is (-1, 0, 0), so the right hand sits
     * toward -X.
     */
    public Vec3 getHandWorldPos(boolean rightHand) {
        Vec3 forward = getFlatFacingDirection();
        Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_).m_82541_();
        double sideSign = rightHand ? 1.35 : -1.35;
        return this.m_20182_()
                .m_82520_(right.f_82479_ * 1.15 * sideSign, 2.30, right.f_82481_ * 1.15 * sideSign)
                .m_82520_(forward.f_82479_ * 1.7, 0.0, forward.f_82481_ * 1.7);
    }

    private Vec3 getFlatFacingDirection() {
        Vec3 look = this.m_20154_();
        Vec3 flatLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (flatLook.m_82556_() > 1.0E-6) return flatLook.m_82541_();

        // Fall back to the yaw when looking straight up or down
        double yawRad = Math.toRadians(this.m_146908_());
        return new Vec3(-Math.sin(yawRad), 0.0, Math.cos(yawRad));
    }

    // =========================
    // 地面坍塌系统
    // =========================
    private void triggerMeleeGroundCollapse() {
        if (!this.isUseAltAttack()) return;
        if (this.m_20069_()) return;
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;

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

        if (groundCenter == null) return;

        // Example: a sample height of 64.0 over a block at y = 62 gives 64 - 63 = 1.0, inside the
        // allowed range.
        double verticalGap = samplePos.f_82480_ - (groundCenter.m_123342_() + 1.0);
        if (verticalGap > 3.2 || verticalGap < -0.35) return;

        BlockState groundState = serverLevel.m_8055_(groundCenter);
        if (groundState.m_60795_() || groundState.m_60713_(Blocks.f_50752_)) return;

        ExoSkullCollapsePacket.CollapseEffectType meleeCollapseType = ExoSkullCollapsePacket.CollapseEffectType.MELEE_GROUND_SLAM;

        ExoSkullCollapsePacket packet = new ExoSkullCollapsePacket(
                groundCenter,
                forward.m_165925_() > 1.0E-4 ? forward : this.m_20154_(),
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
     * Gathers targetable living entities in a box 3 blocks around the boss, then keeps those
     * inside the 2.35-block, 90-degree front cone. Each one hurt takes the current attack value as
     * mob melee damage and shows particles, and a hurt player also gets a 30-tick camera shake.
     * The impact sound plays once if anyone was hurt.
     */
    private void doMeleeAoEDamage() {
        AABB box = this.m_20191_().m_82400_(3.0D);
        List<LivingEntity> targets = this.m_9236_().m_6443_(LivingEntity.class, box,
                e -> MaltruantFactionHelper.canTarget(this, e));

        boolean dealtDamage = false;
        float attackDamage = (float) this.m_21133_(Attributes.f_22281_);

        for (LivingEntity target : targets) {
            if (!this.isTargetWithinMeleeHit(target)) continue;

            boolean hit = target.m_6469_(this.m_269291_().m_269333_(this), attackDamage);
            if (hit) {
                dealtDamage = true;

                target.f_19864_ = true; // 发送动量更新

                if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel svr) {
                    svr.m_8767_(
                            ParticleTypes.f_123798_,
                            target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                            8,
                            target.m_20205_() * 0.4, target.m_20206_() * 0.3, target.m_20205_() * 0.4,
                            0.02
                    );
                    this.m_9236_().m_7605_(target, (byte) 2);
                }

                if (!this.m_9236_().f_46443_ && target instanceof ServerPlayer player) {
                    ChronoNetwork.sendToPlayer(new CameraShakePacket(30, 2.0F), player);
                }
            }
        }

        if (dealtDamage) {
            this.playMeleeImpactSound(2.25F, 0.80F, 0.15F);
        }
    }

    // =========================
    // 抓取技能
    // =========================
    private void grabTarget(LivingEntity target) {
        // Starts a 15-tick hold on target: stores it and its UUID, sets the grab flag, tag and a
        // clip count of 160, stops the boss and turns off collision on both entities. The target
        // is turned to the boss's yaw plus 180 degrees, so it faces back toward the boss.
        if (this.m_9236_().f_46443_ || target == null || !target.m_6084_()) return;

        this.grabbedTarget = target;
        this.grabbedTargetUUID = target.m_20148_();
        this.grabHoldTick = 15;
        this.grabShootDone = false;

        this.setIsGrabbing(true);
        this.setGrabAnimTick(160);
        this.m_20049_("is_grabbing_target");
        this.m_20256_(Vec3.f_82478_);

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            spawnRedEnchantBurst(serverLevel, target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0), RED_ENCHANT_GRAB_START_PARTICLE_COUNT, 0.65, 0.55, 0.65);
        }

        // 进入被抓姿态：关碰撞、锁朝向
        this.f_19794_ = true;
        target.f_19794_ = true;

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
     * Releases and throws the held entity once: its velocity becomes 2.2 times the look's
     * horizontal components with 0.6 upward, and it takes 1.5 times the attack value unless the
     * helper calls it friendly fire. In phase 3 on Hard the attack is 16, so the throw deals 24
     * before the target's own reductions.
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
        grabbedTarget.f_19812_ = true;

        Vec3 shootDir = this.m_20154_().m_82541_();
        grabbedTarget.m_20334_(shootDir.f_82479_ * 2.2, 0.6, shootDir.f_82481_ * 2.2);

        // 立刻打包动量
        grabbedTarget.f_19864_ = true;

        // 伤害为攻击力的1.5倍
        float shootDamage = (float) this.m_21133_(Attributes.f_22281_) * 1.5F;
        if (!MaltruantFactionHelper.isFriendlyFire(this, grabbedTarget)) {
            grabbedTarget.m_6469_(this.m_269291_().m_269333_(this), shootDamage);
        }

        // 抛射伤害时的巨响
        this.m_5496_(SoundsRegistry.MALTRUANT_ATTACK.get(), 2.5F, 1.0F + this.f_19796_.m_188501_() * 0.2F);

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            spawnRedEnchantBurst(serverLevel, grabbedTarget.m_20182_().m_82520_(0.0, 1.0, 0.0), RED_ENCHANT_GRAB_IMPACT_PARTICLE_COUNT, 1.35, 1.0, 1.35);
        }

        grabbedTarget = null;
        grabbedTargetUUID = null;
        grabHoldTick = 0;
    }

    /**
     * While grabbing, each server tick looks the target up by UUID again, holds it 2 blocks right,
     * 2.2 up and 2 ahead of the boss with no motion, and keeps it facing the boss; after 15 ticks
     * it is thrown. If the held entity is gone or dead, the grab ends without a throw. When not
     * grabbing, collision and gravity are restored each tick.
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

            if (grabbedTargetUUID != null) {
                var entity = ((ServerLevel) this.m_9236_()).m_8791_(grabbedTargetUUID);
                if (entity instanceof LivingEntity living && living.m_6084_()) {
                    grabbedTarget = living;
                } else {
                    this.setIsGrabbing(false);
                    this.m_20137_("is_grabbing_target");
                    this.grabHoldTick = 0;
                    this.setGrabAnimTick(0);
                    this.f_19794_ = false;
                    return;
                }
            }

            if (grabbedTarget != null && grabbedTarget.m_6084_()) {
                Vec3 bossForward = this.m_20154_().m_82541_();
                Vec3 bossRight = new Vec3(-bossForward.f_82481_, 0.0, bossForward.f_82479_).m_82541_();

                Vec3 grabPos = this.m_20182_()
                        .m_82520_(bossRight.f_82479_ * 2.0, 0.0, bossRight.f_82481_ * 2.0)
                        .m_82520_(bossForward.f_82479_ * 2.0, 2.2, bossForward.f_82481_ * 2.0);

                // 直接传送，保证始终在身边
                grabbedTarget.m_6021_(grabPos.f_82479_, grabPos.f_82480_, grabPos.f_82481_);
                grabbedTarget.m_20256_(Vec3.f_82478_);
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

            if (this.grabHoldTick <= 0) {
                shootGrabbedTarget();
            }
        } else {
            this.f_19794_ = false;
            if (grabbedTarget != null) {
                grabbedTarget.f_19794_ = false;
                grabbedTarget.m_20242_(false);
            }
        }
    }

    /**
     * Counts as moving only while navigation's m_26571_ reports false and either the position
     * moved more than 0.06 blocks horizontally since the snapshot (0.0036 squared) or horizontal
     * velocity is above 0.05 (0.0025 squared).
     */
    private boolean isActuallyMoving() {
        Vec3 delta = this.m_20182_().m_82546_(prevTickPos);

        double horizontalDeltaSqr = (delta.f_82479_ * delta.f_82479_) + (delta.f_82481_ * delta.f_82481_);
        Vec3 motion = this.m_20184_();
        double horizontalMotionSqr = (motion.f_82479_ * motion.f_82479_) + (motion.f_82481_ * motion.f_82481_);

        return !this.m_21573_().m_26571_()
                && (horizontalDeltaSqr > 0.0036 || horizontalMotionSqr > 0.0025);
    }

    public void resetMoveCheck() {
        this.prevTickPos = this.m_20182_();
    }

    /**
     * Registers each synched value with its default. This runs from the inherited constructor,
     * before the body of this class's constructor, which is why the constructor can call the
     * setters.
     */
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


    /**
     * Saves counters, flags and summon UUIDs. Live clone references are not saved, only their
     * UUIDs in a list of compound tags.
     */
    @Override
    public void m_7380_(@NotNull CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("PassiveTimeEffectCd", this.passiveTimeEffectCd);
        tag.m_128405_("doubleBeamCd", this.doubleBeamCd);
        tag.m_128379_("isDoubleBeaming", this.isDoubleBeaming());
        tag.m_128405_("TimeEffectDuration", this.timeEffectDurationTick);
        tag.m_128379_("isBattleMusicPlaying", this.isBattleMusicPlaying);
        tag.m_128379_("isFirstSpawnMusicPlayed", this.isFirstSpawnMusicPlayed);
        tag.m_128405_("defenseHitWindowTick", this.defenseHitWindowTick);
        tag.m_128405_("defenseHitCount", this.defenseHitCount);
        tag.m_128405_("defenseTick", this.defenseTick);
        tag.m_128379_("isDefense", this.isDefense);
        tag.m_128379_("maltruantDeathActive", this.maltruantDeathActive);
        tag.m_128405_("maltruantDeathTicks", this.maltruantDeathTicks);
        tag.m_128379_("maltruantDeathPulseFired", this.maltruantDeathPulseFired);
        tag.m_128405_("meleeCd", this.meleeCd);
        tag.m_128405_("meleeAnimTick", this.getMeleeAnimTick());
        tag.m_128379_("meleeDamageDone", this.meleeDamageDone);
        tag.m_128405_("handShotCd", this.handShotCd);
        tag.m_128405_("handShotAnimTick", this.getHandShotAnimTick());
        tag.m_128379_("isHandShotting", this.isHandShotting());
        tag.m_128405_("shotBeamCd", this.shotBeamCd);
        tag.m_128405_("shotBeamAnimTick", this.getShotBeamAnimTick());
        tag.m_128379_("isShotBeaming", this.isShotBeaming());
        tag.m_128405_("ultimateHandShotAnimTick", this.getUltimateHandShotAnimTick());
        tag.m_128379_("isUltimateHandShotting", this.isUltimateHandShotting());
        tag.m_128350_("perSecondHurtAmount", this.perSecondHurtAmount);
        tag.m_128405_("perSecondHurtTick", this.perSecondHurtTick);
        tag.m_128350_("threeSecondsHurtAmount", this.threeSecondsHurtAmount);
        tag.m_128405_("ultimateCd", this.ultimateCd);
        tag.m_128405_("passiveBackstabCd", this.passiveBackstabCd);
        tag.m_128405_("passiveEscapeCd", this.passiveEscapeCd);
        tag.m_128405_("passiveTimeEffectCd", this.passiveTimeEffectCd);
        tag.m_128405_("timeEffectDurationTick", this.timeEffectDurationTick);
        tag.m_128405_("closeRangeTeleportCd", this.closeRangeTeleportCd);
        tag.m_128405_("closeRangeStayTick", this.closeRangeStayTick);
        tag.m_128405_("closeRangeShockCd", this.closeRangeShockCd);
        tag.m_128379_("shockWaveDamageDone", this.shockWaveDamageDone);
        tag.m_128405_("cloneSummonCd", this.cloneSummonCd);
        tag.m_128379_("isAttacking", this.isAttacking());
        tag.m_128379_("isClone", this.isClone());
        tag.m_128379_("ShowBossEffects", this.shouldShowBossEffects());
        tag.m_128405_("cloneDurationTick", this.cloneDurationTick);
        tag.m_128405_("cloneSelfLifeTick", this.cloneSelfLifeTick);
        tag.m_128379_("hasSummonedExoSkull", this.hasSummonedExoSkull);
        tag.m_128405_("exoSkullSpawnDelayTick", this.exoSkullSpawnDelayTick);
        tag.m_128379_("waitingExoSkullSpawn", this.waitingExoSkullSpawn);
        tag.m_128379_("exoSkullDyingStatic", this.exoSkullDyingStatic);
        tag.m_128405_("exoSkullDyingStaticTick", this.exoSkullDyingStaticTick);
        if (this.exoSkullUUID != null) {
            tag.m_128362_("exoSkullUUID", this.exoSkullUUID);
        }
        if (this.exoSkullPortalUUID != null) {
            tag.m_128362_("exoSkullPortalUUID", this.exoSkullPortalUUID);
        }
        tag.m_128379_("hasSummonedSubdora", this.hasSummonedSubdora);
        tag.m_128405_("subdoraSpawnDelayTick", this.subdoraSpawnDelayTick);
        tag.m_128379_("waitingSubdoraSpawn", this.waitingSubdoraSpawn);
        tag.m_128379_("subdoraDyingStatic", this.subdoraDyingStatic);
        tag.m_128405_("subdoraDyingStaticTick", this.subdoraDyingStaticTick);
        if (this.subdoraUUID != null) {
            tag.m_128362_("subdoraUUID", this.subdoraUUID);
        }
        if (this.subdoraPortalUUID != null) {
            tag.m_128362_("subdoraPortalUUID", this.subdoraPortalUUID);
        }
        tag.m_128405_("phase3SummonCooldownTick", this.phase3SummonCooldownTick);
        tag.m_128405_("phase3SummonDurationTick", this.phase3SummonDurationTick);

        if (this.ownerUUID != null) {
            tag.m_128362_("ownerUUID", this.ownerUUID);
        }
        // 保存克隆列表
        ListTag uuidList = new ListTag();
        for (UUID uuid : this.cloneUUIDs) {
            CompoundTag uuidTag = new CompoundTag();
            uuidTag.m_128362_("cloneUUID", uuid);
            uuidList.add(uuidTag);
        }
        tag.m_128365_("cloneUUIDs", uuidList);
        tag.m_128405_("passiveDodgeTeleportCd", this.passiveDodgeTeleportCd);
        tag.m_128405_("passiveRandomTpCd", this.passiveRandomTpCd);
        tag.m_128405_("passivePhase3BeamCd", this.passivePhase3BeamCd);
        tag.m_128405_("globalTeleportCd", this.globalTeleportCd);
        tag.m_128405_("palladiumSkillPreTpLockTick", this.palladiumSkillPreTpLockTick);
        tag.m_128379_("isGrabbing", this.isGrabbing());
        // ★★★ 时间生物数据 ★★★
        tag.m_128405_("timeBeastSummonCd", this.timeBeastSummonCd);
        tag.m_128405_("timeBeastDurationTick", this.timeBeastDurationTick);
        tag.m_128379_("hasSummonedTimeBeast", this.hasSummonedTimeBeast);
        if (this.timeBeastUUID != null) tag.m_128362_("timeBeastUUID", this.timeBeastUUID);
        // ★★★ 移动控制与治疗数据 ★★★
        tag.m_128405_("farDistanceDelayTick", this.farDistanceDelayTick);
        tag.m_128379_("isFarFromTarget", this.isFarFromTarget);
        tag.m_128405_("noTargetTick", this.noTargetTick);
        tag.m_128379_("isHealing", this.isHealing);
        tag.m_128405_("healIntervalTick", this.healIntervalTick);
        // ★ 伤害类型追踪
        tag.m_128359_("LastDamageType", this.lastDamageType);
        tag.m_128405_("ConsecutiveSameDamageCount", this.consecutiveSameDamageCount);
        tag.m_128405_("DamageTypeResistTimer", this.damageTypeResistTimer);
    }

    /**
     * Restores fields, using zero or false for missing keys except where a presence check supplies
     * another default. A death sequence saved midway is resumed in its frozen state. Summon flags
     * are derived again from the saved state. For the main body, max health and phase stats are
     * reapplied for the current difficulty.
     */
    @Override
    public void m_7378_(@NotNull CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("PassiveTimeEffectCd")) this.passiveTimeEffectCd = tag.m_128451_("PassiveTimeEffectCd");
        else this.passiveTimeEffectCd = SLOW_TIME_COOLDOWN;

        this.timeEffectDurationTick = tag.m_128451_("TimeEffectDuration");

        if (tag.m_128441_("isBattleMusicPlaying")) this.isBattleMusicPlaying = tag.m_128471_("isBattleMusicPlaying");
        if (tag.m_128441_("isFirstSpawnMusicPlayed")) this.isFirstSpawnMusicPlayed = tag.m_128471_("isFirstSpawnMusicPlayed");

        this.defenseHitWindowTick = tag.m_128451_("defenseHitWindowTick");
        this.defenseHitCount = tag.m_128451_("defenseHitCount");
        this.defenseTick = tag.m_128451_("defenseTick");
        this.setDefense(tag.m_128471_("isDefense"));
        this.maltruantDeathActive = tag.m_128471_("maltruantDeathActive");
        this.maltruantDeathTicks = tag.m_128451_("maltruantDeathTicks");
        this.maltruantDeathPulseFired = tag.m_128471_("maltruantDeathPulseFired");

        // ★★★ 死亡演出未完成：读档后恢复演出状态 ★★★
        if (this.maltruantDeathActive && !this.isClone()) {
            this.m_21153_(Math.max(1.0F, this.m_21223_()));
            this.f_20919_ = 0;
            this.f_20916_ = 0;
            this.m_21557_(true);
            this.m_20242_(true);
            this.f_19794_ = true;
            this.setDefense(true);
            this.defenseTick = Math.max(this.defenseTick, 72);
            this.enterPhasing(10);
        }

        this.doubleBeamCd = tag.m_128451_("doubleBeamCd");

        this.setIsDoubleBeaming(tag.m_128471_("isDoubleBeaming"));

        this.meleeCd = tag.m_128451_("meleeCd");
        this.setMeleeAnimTick(tag.m_128451_("meleeAnimTick"));
        this.meleeDamageDone = tag.m_128471_("meleeDamageDone");
        this.handShotCd = tag.m_128451_("handShotCd");
        this.setHandShotAnimTick(tag.m_128451_("handShotAnimTick"));
        this.setIsHandShotting(tag.m_128471_("isHandShotting"));
        this.shotBeamCd = tag.m_128451_("shotBeamCd");
        this.setShotBeamAnimTick(tag.m_128451_("shotBeamAnimTick"));
        this.setIsShotBeaming(tag.m_128471_("isShotBeaming"));
        this.setUltimateHandShotAnimTick(tag.m_128451_("ultimateHandShotAnimTick"));
        this.setIsUltimateHandShotting(tag.m_128471_("isUltimateHandShotting"));
        this.perSecondHurtAmount = tag.m_128457_("perSecondHurtAmount");
        this.perSecondHurtTick = tag.m_128451_("perSecondHurtTick");
        this.threeSecondsHurtAmount = tag.m_128457_("threeSecondsHurtAmount");
        this.ultimateCd = tag.m_128451_("ultimateCd");
        this.passiveBackstabCd = tag.m_128451_("passiveBackstabCd");
        this.passiveEscapeCd = tag.m_128451_("passiveEscapeCd");
        this.passiveTimeEffectCd = tag.m_128451_("passiveTimeEffectCd");
        this.timeEffectDurationTick = tag.m_128451_("timeEffectDurationTick");
        this.closeRangeTeleportCd = tag.m_128451_("closeRangeTeleportCd");
        this.closeRangeStayTick = tag.m_128451_("closeRangeStayTick");
        this.closeRangeShockCd = tag.m_128451_("closeRangeShockCd");
        this.shockWaveDamageDone = tag.m_128471_("shockWaveDamageDone");
        this.cloneSummonCd = tag.m_128451_("cloneSummonCd");
        this.setIsAttacking(tag.m_128471_("isAttacking"));
        this.cloneDurationTick = tag.m_128451_("cloneDurationTick");
        this.cloneSelfLifeTick = tag.m_128451_("cloneSelfLifeTick");
        this.hasSummonedExoSkull = tag.m_128471_("hasSummonedExoSkull");
        this.exoSkullSpawnDelayTick = tag.m_128451_("exoSkullSpawnDelayTick");
        this.waitingExoSkullSpawn = tag.m_128471_("waitingExoSkullSpawn");
        this.exoSkullDyingStatic = tag.m_128471_("exoSkullDyingStatic");
        this.exoSkullDyingStaticTick = tag.m_128451_("exoSkullDyingStaticTick");
        if (tag.m_128403_("exoSkullUUID")) this.exoSkullUUID = tag.m_128342_("exoSkullUUID");
        if (tag.m_128403_("exoSkullPortalUUID")) this.exoSkullPortalUUID = tag.m_128342_("exoSkullPortalUUID");
        this.hasSummonedSubdora = tag.m_128471_("hasSummonedSubdora");
        this.subdoraSpawnDelayTick = tag.m_128451_("subdoraSpawnDelayTick");
        this.waitingSubdoraSpawn = tag.m_128471_("waitingSubdoraSpawn");
        this.subdoraDyingStatic = tag.m_128471_("subdoraDyingStatic");
        this.subdoraDyingStaticTick = tag.m_128451_("subdoraDyingStaticTick");
        if (tag.m_128403_("subdoraUUID")) this.subdoraUUID = tag.m_128342_("subdoraUUID");
        if (tag.m_128403_("subdoraPortalUUID")) this.subdoraPortalUUID = tag.m_128342_("subdoraPortalUUID");
        this.phase3SummonCooldownTick = tag.m_128451_("phase3SummonCooldownTick");
        this.phase3SummonDurationTick = tag.m_128451_("phase3SummonDurationTick");
        // A saved summon UUID, portal or pending wait counts as a summon in progress even if the
        // flag was not set, which prevents a duplicate phase-3 summon after loading.
        this.hasSummonedExoSkull = this.hasSummonedExoSkull || this.exoSkullUUID != null || this.exoSkullPortalUUID != null || this.waitingExoSkullSpawn;
        this.hasSummonedSubdora = this.hasSummonedSubdora || this.subdoraUUID != null || this.subdoraPortalUUID != null || this.waitingSubdoraSpawn;

        if (tag.m_128403_("ownerUUID")) this.ownerUUID = tag.m_128342_("ownerUUID");

        // 读取克隆标记（存档字段或 maltruant_clone 实体标签）
        this.setClone(tag.m_128471_("isClone") || this.m_19880_().contains("maltruant_clone"));
        boolean showBossEffects = tag.m_128441_("ShowBossEffects") ? tag.m_128471_("ShowBossEffects") : !this.isClone();
        this.setShowBossEffects(showBossEffects && !this.isClone());

        // 读取克隆列表
        cloneUUIDs.clear();
        // 9 and 10 are the NBT type ids for a list tag and a compound tag.
        if (tag.m_128425_("cloneUUIDs", 9)) {
            ListTag uuidList = tag.m_128437_("cloneUUIDs", 10);
            for (Tag t : uuidList) {
                CompoundTag uuidTag = (CompoundTag) t;
                if (uuidTag.m_128403_("cloneUUID")) {
                    cloneUUIDs.add(uuidTag.m_128342_("cloneUUID"));
                }
            }
        }

        this.passiveDodgeTeleportCd = tag.m_128451_("passiveDodgeTeleportCd");
        this.passiveRandomTpCd = tag.m_128451_("passiveRandomTpCd");
        this.passivePhase3BeamCd = tag.m_128451_("passivePhase3BeamCd");
        this.globalTeleportCd = tag.m_128451_("globalTeleportCd");
        this.palladiumSkillPreTpLockTick = tag.m_128451_("palladiumSkillPreTpLockTick");
        this.setIsGrabbing(tag.m_128471_("isGrabbing"));
        // ★★★ 时间生物数据 ★★★
        if (tag.m_128441_("timeBeastSummonCd"))
            this.timeBeastSummonCd = tag.m_128451_("timeBeastSummonCd");
        this.timeBeastDurationTick = tag.m_128451_("timeBeastDurationTick");
        this.hasSummonedTimeBeast = tag.m_128471_("hasSummonedTimeBeast");
        if (tag.m_128403_("timeBeastUUID")) this.timeBeastUUID = tag.m_128342_("timeBeastUUID");
        // ★★★ 移动控制与治疗数据 ★★★
        this.farDistanceDelayTick = tag.m_128451_("farDistanceDelayTick");
        this.isFarFromTarget = tag.m_128471_("isFarFromTarget");
        this.noTargetTick = tag.m_128451_("noTargetTick");
        this.isHealing = tag.m_128471_("isHealing");
        this.healIntervalTick = tag.m_128451_("healIntervalTick");
        // ★ 伤害类型追踪
        if (tag.m_128441_("LastDamageType")) this.lastDamageType = tag.m_128461_("LastDamageType");
        this.consecutiveSameDamageCount = tag.m_128451_("ConsecutiveSameDamageCount");
        this.damageTypeResistTimer = tag.m_128451_("DamageTypeResistTimer");
        // Max health is rescaled to the current difficulty without healing, then the phase is
        // forced, so a world whose difficulty changed loads with matching thresholds and stats.
        if (!this.m_9236_().f_46443_ && !this.isClone()) {
            this.applyDifficultyScaledMaxHealth(false);
            // ★★★ 读档后强制刷新战斗阶段 ★★★
            this.updateCombatPhase(true);
        }
    }

    public int getCurrentPhase() {
        return this.f_19804_.m_135370_(CURRENT_PHASE);
    }

    public void setCurrentPhase(int phase) {
        this.f_19804_.m_135381_(CURRENT_PHASE, phase);
    }

    public int getUltimateHandShotAnimTick() {
        return this.f_19804_.m_135370_(ULTIMATE_HAND_SHOT_ANIM_TICK);
    }

    public void setUltimateHandShotAnimTick(int tick) {
        this.f_19804_.m_135381_(ULTIMATE_HAND_SHOT_ANIM_TICK, tick);
    }

    public boolean isUltimateHandShotting() {
        return this.f_19804_.m_135370_(DATA_IS_ULTIMATE_HAND_SHOTTING);
    }

    public void setIsUltimateHandShotting(boolean bool) {
        this.f_19804_.m_135381_(DATA_IS_ULTIMATE_HAND_SHOTTING, bool);
    }

    public int getMeleeAnimTick() {
        return this.f_19804_.m_135370_(MELEE_ANIM_TICK);
    }

    public void setMeleeAnimTick(int tick) {
        this.f_19804_.m_135381_(MELEE_ANIM_TICK, tick);
    }

    public int getHandShotAnimTick() {
        return this.f_19804_.m_135370_(HAND_SHOT_ANIM_TICK);
    }

    public void setHandShotAnimTick(int tick) {
        this.f_19804_.m_135381_(HAND_SHOT_ANIM_TICK, tick);
    }

    public boolean isHandShotting() {
        return this.f_19804_.m_135370_(DATA_IS_HAND_SHOTTING);
    }

    public void setIsHandShotting(boolean bool) {
        this.f_19804_.m_135381_(DATA_IS_HAND_SHOTTING, bool);
    }

    public int getShotBeamAnimTick() {
        return this.f_19804_.m_135370_(SHOT_BEAM_ANIM_TICK);
    }

    public void setShotBeamAnimTick(int tick) {
        this.f_19804_.m_135381_(SHOT_BEAM_ANIM_TICK, tick);
    }

    public boolean isShotBeaming() {
        return this.f_19804_.m_135370_(DATA_IS_SHOT_BEAMING);
    }

    public void setIsShotBeaming(boolean bool) {
        this.f_19804_.m_135381_(DATA_IS_SHOT_BEAMING, bool);
    }

    public boolean isAttacking() {
        return this.f_19804_.m_135370_(DATA_IS_ATTACKING);
    }

    public void setIsAttacking(boolean bool) {
        this.f_19804_.m_135381_(DATA_IS_ATTACKING, bool);
    }


    // 分身标识
    public boolean isClone() {
        // Either source marks a clone: the synched flag or the maltruant_clone tag, which
        // initClone also adds.
        return this.f_19804_.m_135370_(IS_CLONE) || this.m_19880_().contains("maltruant_clone");
    }

    public boolean isDoubleBeaming() {
        return this.f_19804_.m_135370_(DATA_IS_DOUBLE_BEAMING);
    }

    public void setIsDoubleBeaming(boolean value) {
        this.f_19804_.m_135381_(DATA_IS_DOUBLE_BEAMING, value);
    }

    public int getDoubleBeamAnimTick() {
        return this.f_19804_.m_135370_(DOUBLE_BEAM_ANIM_TICK);
    }

    public void setDoubleBeamAnimTick(int tick) {
        this.f_19804_.m_135381_(DOUBLE_BEAM_ANIM_TICK, tick);
    }

    public boolean getCloneTag() {
        return isClone();
    }

    public boolean shouldShowBossEffects() {
        return this.f_19804_.m_135370_(DATA_SHOW_BOSS_EFFECTS);
    }

    /**
     * Turning effects off also calls m_7706_ on the boss bar and drops the reference, so turning
     * them on again relies on ensureBossBar to build a new bar.
     */
    public void setShowBossEffects(boolean showBossEffects) {
        this.f_19804_.m_135381_(DATA_SHOW_BOSS_EFFECTS, showBossEffects);
        if (!showBossEffects && this.bossBar != null) {
            this.bossBar.m_7706_();
            this.bossBar = null;
        }
    }

    /**
     * Keeps the flag, the tag and the boss-effects setting in step in one call.
     */
    public void setClone(boolean clone) {
        this.f_19804_.m_135381_(IS_CLONE, clone);
        if (clone) {
            if (!this.m_19880_().contains("maltruant_clone")) {
                this.m_20049_("maltruant_clone");
            }
            this.setShowBossEffects(false);
        } else {
            this.m_20137_("maltruant_clone");
            this.setShowBossEffects(true);
        }
    }

    public void setCloneSelfLifeTick(int tick) {
        this.cloneSelfLifeTick = tick;
    }

    public void setOwnerUUID(UUID uuid) {
        this.ownerUUID = uuid;
    }

    // 召唤实体同步目标
    private boolean isValidSummonSyncTarget(@Nullable LivingEntity target) {
        if (target == null) return false;
        if (!target.m_6084_()) return false;
        if (target.m_9236_() != this.m_9236_()) return false;
        if (target.m_213877_()) return false;
        return true;
    }

    @Nullable
    public LivingEntity getSummonSharedTarget() {
        LivingEntity liveTarget = this.m_5448_();
        if (isValidSummonSyncTarget(liveTarget)) return liveTarget;
        if (isValidSummonSyncTarget(this.cachedTarget)) return this.cachedTarget;
        return null;
    }

    /**
     * Writes the shared target into both target slots only when they differ, and clears both when
     * the boss has no target.
     */
    private void syncSummonedMobTarget(@Nullable Mob summonedMob) {
        if (summonedMob == null) return;

        LivingEntity summonTarget = getSummonSharedTarget();

        if (summonTarget != null) {
            if (summonedMob.m_5448_() != summonTarget) {
                summonedMob.m_6710_(summonTarget);
            }
            if (summonedMob.m_21188_() != summonTarget) {
                summonedMob.m_6703_(summonTarget);
            }
            return;
        }

        // 目标失效，彻底清空所有锁定
        if (summonedMob.m_5448_() != null || summonedMob.m_21188_() != null) {
            summonedMob.m_6710_(null);
            summonedMob.m_6703_(null);
        }
    }

    public boolean isGrabbing() {
        return this.f_19804_.m_135370_(DATA_IS_GRABBING);
    }

    public void setIsGrabbing(boolean value) {
        this.f_19804_.m_135381_(DATA_IS_GRABBING, value);
    }

    public void setGrabAnimTick(int tick) {
        this.f_19804_.m_135381_(GRAB_ANIM_TICK, tick);
    }

    public boolean isDefense() {
        return this.f_19804_.m_135370_(DATA_IS_DEFENSE);
    }

    public void setDefense(boolean value) {
        this.isDefense = value;
        this.f_19804_.m_135381_(DATA_IS_DEFENSE, value);
    }

    /**
     * Base attributes match phase 1 on Hard. Max health here is the unscaled 375;
     * applyDifficultyScaledMaxHealth rescales it at spawn and on load.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, MAX_HEALTH)
                .m_22268_(Attributes.f_22277_, FOLLOW_RANGE)
                .m_22268_(Attributes.f_22281_, 8.0D)
                .m_22268_(Attributes.f_22279_, P1_MOVE_SPEED)
                .m_22268_(Attributes.f_22284_, 20.0D)
                .m_22268_(Attributes.f_22285_, 20.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    public float getStepHeight() {
        return 2.0F;
    }

    public boolean m_7301_(@NotNull MobEffectInstance effect) {
        return false;
    }

    public boolean m_5825_() {
        return true;
    }

    public boolean m_6051_() {
        return false;
    }

    @Override
    public boolean m_6469_(@NotNull DamageSource source, float amount) {
        // Damage filter, in order: the death sequence refuses everything; one damage type goes
        // straight to the inherited method; then defense, phasing, the chrono.emp source id,
        // non-explosive projectiles, the repeated-type scaling, faction friendly fire and a list
        // of immune types.
        if (isMaltruantDeathActive()) {
            return false;
        }

        // This type skips defense, phasing, scaling and the damage caps.
        if (source.m_276093_(DamageTypes.f_286979_)) {
            return super.m_6469_(source, amount);
        }

        // 防御状态
        if (isDefense()) {
            return false;
        }

        if (isPhasing()) {
            return false;
        }

        // EMP特殊处理
        if ("chrono.emp".equals(source.m_19385_())) {
            this.passiveBackstabCd = 200;
            this.passiveEscapeCd = PASSIVE_ESCAPE_CD;
            this.passiveRandomTpCd = 200;
            this.passivePhase3BeamCd = 100;
            this.passiveDodgeTeleportCd = 5;
            return false;
        }

        // 投射物免疫
        if (source.m_7640_() instanceof Projectile) {
            boolean isExplosion = source.m_276093_(DamageTypes.f_268565_)
                    || source.m_276093_(DamageTypes.f_268448_);
            if (!isExplosion) {
                this.enterPhasing(10);
                return false;
            }
        }

        // 同类型伤害递减
        String currentTypeId = source.m_19385_();
        if (this.damageTypeResistTimer > 0 && currentTypeId.equals(this.lastDamageType)) {
            this.consecutiveSameDamageCount++;
        } else {
            this.lastDamageType = currentTypeId;
            this.consecutiveSameDamageCount = 1;
        }
        this.damageTypeResistTimer = DAMAGE_TYPE_RESIST_WINDOW;

        float resistMultiplier = Math.max(DAMAGE_TYPE_RESIST_MIN, 1.0F - (this.consecutiveSameDamageCount - 1) * DAMAGE_TYPE_RESIST_DECAY);
        amount *= resistMultiplier;

        // 派系友伤免疫
        if (MaltruantFactionHelper.isFriendlyFire(source, this)) {
            return false;
        }

        // 免疫的伤害类型
        if (source.m_269533_(DamageTypeTags.f_268549_)
                || source.m_269533_(DamageTypeTags.f_268581_)
                || source.m_269533_(DamageTypeTags.f_268745_)
                || source.m_269533_(DamageTypeTags.f_268419_)
                || source.m_276093_(DamageTypes.f_268612_)
                || source.m_276093_(DamageTypes.f_268671_)
                || source.m_276093_(DamageTypes.f_268722_)
                || source.m_276093_(DamageTypes.f_268468_)
                || source.m_276093_(DamageTypes.f_268546_)
                || source.m_276093_(DamageTypes.f_268434_)) {
            return false;
        }

        // 每秒伤害上限
        float realHurt = Math.min(amount, 20.0F);

        if (perSecondHurtTick <= 0) {
            perSecondHurtTick = 20;
            perSecondHurtAmount = 0.0F;
        }
        if (perSecondHurtAmount + realHurt > PER_SECOND_HURT_MAX) {
            realHurt = Math.max(0.0F, PER_SECOND_HURT_MAX - perSecondHurtAmount);
        }
        perSecondHurtAmount += realHurt;

        float oldHealth = this.m_21223_();
        // Health is read around the inherited call so the defense counter only counts hits that
        // actually lowered health after armor.
        boolean hurtResult = super.m_6469_(source, realHurt);
        float damageTaken = oldHealth - this.m_21223_();

        if (hurtResult) {
            this.f_19802_ = 10;
        }

        // 防御触发
        if (!this.m_9236_().f_46443_ && hurtResult && realHurt > 0.0F) {
            if (damageTaken > 0.0F) {
                defenseHitCount++;
                defenseHitWindowTick = 30;
                defenseHitCount = Math.min(defenseHitCount, 20);
                if (!isDefense && defenseHitCount == 20) {
                    enterDefense();
                }
            }
        }

        // 被近身攻击标记
        if (source.m_7639_() instanceof LivingEntity) {
            if (this.m_20270_(source.m_7639_()) <= 3.0D) {
                this.isRecentlyHurtByMelee = true;
            }
        }

        // 被动瞬移闪避
        if (!this.m_9236_().f_46443_ && !this.isClone()
                && this.passiveDodgeTeleportCd <= 0
                && cachedTarget != null && cachedTarget.m_6084_() && !cachedTarget.m_213877_()
                && !this.isAttacking() && !this.isHandShotting() && !this.isShotBeaming()
                && !this.isUltimateHandShotting()
                && realHurt > 0.0F
                && this.f_19796_.m_188501_() <= 1.0F) {

            this.passiveDodgeTeleportCd = 5;
            Vec3 dodgePos = this.getTargetRelativePos(cachedTarget, 8.0, true);
            if (this.tryTeleport(dodgePos.f_82479_, dodgePos.f_82480_, dodgePos.f_82481_)) {
                this.isRecentlyHurtByMelee = false;
                this.passiveEscapeCd = Math.max(this.passiveEscapeCd, PASSIVE_ESCAPE_CD);
                this.passiveRandomTpCd = Math.max(this.passiveRandomTpCd, 200);
                this.passiveBackstabCd = Math.max(this.passiveBackstabCd, 30);
                this.closeRangeTeleportCd = Math.max(this.closeRangeTeleportCd, 30);
                this.flashRedGlow();
                return false;
            }
        }

        if (!this.m_9236_().f_46443_ && !this.isClone() && this.bossBar != null) {
            this.bossBar.m_142711_(this.m_21223_() / this.m_21233_());
        }

        // 抓取中断
        if (this.isGrabbing() && this.grabbedTarget != null) {
            this.setIsGrabbing(false);
            this.m_20137_("is_grabbing_target");
            this.setGrabAnimTick(0);
            this.f_19794_ = false;
            this.grabbedTarget.f_19794_ = false;
            this.grabbedTarget.m_20242_(false);
        }

        return hurtResult;
    }

    /**
     * On removal for any reason, the server despawns clones and, for the main body, calls m_7706_
     * on the boss bar before the inherited removal.
     */
    @Override
    public void m_142687_(@NotNull Entity.RemovalReason reason) {
        if (!this.m_9236_().f_46443_) {
            this.clearAllClones();
            if (!this.isClone() && bossBar != null) {
                bossBar.m_7706_();
            }
        }
        this.isEntityDead = true;
        super.m_142687_(reason);
    }

    @Override
    public void m_6457_(@NotNull ServerPlayer player) {
        super.m_6457_(player);
    }

    /**
     * Each player who starts tracking the boss is handed to the boss bar through m_6539_.
     */
    @Override
    public void m_6452_(@NotNull ServerPlayer player) {
        super.m_6452_(player);
        if (bossBar != null) bossBar.m_6539_(player);
    }

    @NotNull
    protected SoundEvent m_7975_(@NotNull DamageSource source) {
        return SoundsRegistry.MALTRUANT_HURT.get();
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    // 分身自毁
    private void tickCloneSelfDestruct() {
        // Clone side: removes the clone when its 200-tick life runs out, or when its owner no
        // longer resolves or is no longer alive.
        if (!this.isClone() || this.m_9236_().f_46443_) return;

        if (cloneSelfLifeTick > 0) {
            cloneSelfLifeTick--;
        }

        if (cloneSelfLifeTick <= 0) {
            despawnClone();
            return;
        }

        if (ownerUUID != null) {
            Entity owner = ((ServerLevel) this.m_9236_()).m_8791_(ownerUUID);
            if (owner == null || !owner.m_6084_()) {
                despawnClone();
            }
        }
    }

    /**
     * Phase-1 passive for the main body: the 800-tick cooldown only counts down while in phase 1.
     * A beast is then summoned when the target is valid, nothing is casting and no clones exist;
     * it arrives through a portal 30 ticks later.
     */
    private void tickPassiveTimeBeastSummon() {
        if (this.m_9236_().f_46443_ || this.isClone()) return;

        // 仅在第一阶段召唤
        if (getResolvedCombatPhase() != 1) return;

        if (timeBeastSummonCd > 0) {
            timeBeastSummonCd--;
            return;
        }

        boolean canSummonTimeBeast =
                cachedTarget != null
                        && cachedTarget.m_6084_()
                        && !cachedTarget.m_213877_()
                        && clones.isEmpty()
                        && !isCastingAnySkill()
                        && !isAttacking()
                        && !isHandShotting()
                        && !isShotBeaming()
                        && !isUltimateHandShotting()
                        && skillLockAfterTeleportTimer <= 0;

        if (canSummonTimeBeast) {
            // 40秒CD，持续15秒
            timeBeastSummonCd = 40 * 20;
            timeBeastDurationTick = 15 * 20;
            summonTimeBeast();
        }
    }

    /**
     * Picks a random spot within 3 blocks of the boss on each horizontal axis, places it on the
     * surface, opens a portal 1 block above it and arms the 30-tick delayed spawn. If the beast
     * type is not registered nothing happens. If only the portal type is missing, the spawn is
     * still armed, with no portal.
     */
    private void summonTimeBeast() {
        if (this.m_9236_().f_46443_ || cachedTarget == null) return;

        ServerLevel serverLevel = (ServerLevel) this.m_9236_();

        EntityType<?> timeBeastType = EntityType.m_20632_("chrono:time_beast").orElse(null);
        if (timeBeastType == null) return;

        RandomSource random = this.m_217043_();

        // (random - 0.5) * 6 ranges from -3 to 3.
        double dx = this.m_20185_() + (random.m_188500_() - 0.5) * 6.0;
        double dz = this.m_20189_() + (random.m_188500_() - 0.5) * 6.0;
        Vec3 spawnPos = new Vec3(dx, this.m_20186_(), dz);

        BlockPos surfacePos = BlockPos.m_274446_(spawnPos);

        while (surfacePos.m_123342_() > this.m_9236_().m_141937_()
                && !serverLevel.m_8055_(surfacePos).m_60838_(serverLevel, surfacePos)) {
            surfacePos = surfacePos.m_7495_();
        }

        while (surfacePos.m_123342_() < this.m_9236_().m_151558_()
                && serverLevel.m_8055_(surfacePos).m_60838_(serverLevel, surfacePos)) {
            surfacePos = surfacePos.m_7494_();
        }

        pendingTimeBeastSpawnPos = new Vec3(
                surfacePos.m_123341_() + 0.5,
                surfacePos.m_123342_(),
                surfacePos.m_123343_() + 0.5
        );

        Vec3 portalSpawnPos = pendingTimeBeastSpawnPos.m_82520_(0.0, 1.0, 0.0);

        EntityType<?> timePortalType = EntityType.m_20632_("chrono:time_portal").orElse(null);
        if (timePortalType != null) {
            Entity timePortal = timePortalType.m_20615_(serverLevel);
            if (timePortal != null) {
                timePortal.m_7678_(portalSpawnPos.f_82479_, portalSpawnPos.f_82480_, portalSpawnPos.f_82481_, 0.0F, 0.0F);
                serverLevel.m_7967_(timePortal);

                timePortalUUID = timePortal.m_20148_();
                hasSpawnedTimePortal = true;

                serverLevel.m_5594_(
                        null,
                        BlockPos.m_274446_(portalSpawnPos),
                        SoundsRegistry.MALTRUANT_TP.get(),
                        SoundSource.HOSTILE,
                        1.2F,
                        0.95F
                );

                this.playTeleportEffect(portalSpawnPos);
            }
        }

        // 1.5秒后生成异界兽
        timeBeastSpawnDelayTick = 30;
        isWaitingToSpawnTimeBeast = true;
    }

    /**
     * Runs the 300-tick beast lifetime. If the beast disappears early, everything resets. At 30
     * ticks left it freezes, gets the dying tag and a portal opens above it, and the freeze then
     * counts 30 ticks before removing it. At zero any beast still there is removed.
     */
    private void tickTimeBeastDuration() {
        if (this.m_9236_().f_46443_ || this.isClone()) return;

        if (timeBeastDurationTick > 0) {
            timeBeastDurationTick--;

            // 异界兽已进入濒死：静止并等待1.5秒后消失
            if (isTimeBeastDyingStatic && timeBeastUUID != null) {
                Entity summonedBeast = ((ServerLevel) this.m_9236_()).m_8791_(timeBeastUUID);

                if (summonedBeast instanceof LivingEntity timeBeast) {
                    timeBeastDyingStaticTick--;

                    timeBeast.m_20256_(Vec3.f_82478_);
                    timeBeast.f_19812_ = true;

                    if (timeBeast instanceof Mob mob) {
                        mob.m_21573_().m_26573_();
                    }

                    if (timeBeastDyingStaticTick <= 0) {
                        summonedBeast.m_142687_(Entity.RemovalReason.DISCARDED);
                        summonedBeast.m_20137_("time_beast_dying_static");

                        timeBeastUUID = null;
                        hasSummonedTimeBeast = false;
                        isTimeBeastDyingStatic = false;
                    }
                }

                return;
            }

            if (timeBeastUUID != null) {
                Entity summonedBeast = ((ServerLevel) this.m_9236_()).m_8791_(timeBeastUUID);

                if (summonedBeast == null || !summonedBeast.m_6084_() || summonedBeast.m_213877_()) {
                    timeBeastUUID = null;
                    hasSummonedTimeBeast = false;
                    timeBeastDurationTick = 0;
                    isTimeBeastDyingStatic = false;
                    timeBeastDyingStaticTick = 0;
                    return;
                }

                if (timeBeastDurationTick <= 30 && !isTimeBeastDyingStatic) {
                    isTimeBeastDyingStatic = true;
                    timeBeastDyingStaticTick = 30;

                    if (summonedBeast instanceof LivingEntity timeBeast) {
                        timeBeast.m_20256_(Vec3.f_82478_);
                        timeBeast.f_19812_ = true;
                        timeBeast.m_20242_(false);

                        if (timeBeast instanceof Mob mob) {
                            mob.m_21573_().m_26573_();
                        }

                        timeBeast.f_20883_ = timeBeast.m_146908_();
                        timeBeast.f_20885_ = timeBeast.m_146908_();
                        timeBeast.m_146922_(timeBeast.m_146908_());
                        timeBeast.m_146926_(timeBeast.m_146909_());

                        timeBeast.m_20049_("time_beast_dying_static");

                        // 异界兽进入濒死静止时，在它当前位置生成消散传送门特效
                        Vec3 beastPos = timeBeast.m_20182_();
                        Vec3 dyingPortalPos = beastPos.m_82520_(0.0, 1.0, 0.0);
                        EntityType<?> timePortalType = EntityType.m_20632_("chrono:time_portal").orElse(null);

                        if (timePortalType != null) {
                            Entity dyingPortal = timePortalType.m_20615_(this.m_9236_());
                            if (dyingPortal != null) {
                                dyingPortal.m_7678_(dyingPortalPos.f_82479_, dyingPortalPos.f_82480_, dyingPortalPos.f_82481_, 0.0F, 0.0F);
                                this.m_9236_().m_7967_(dyingPortal);
                                dyingTimeBeastPortalUUID = dyingPortal.m_20148_();

                                this.playTeleportEffect(dyingPortalPos);
                                this.m_9236_().m_5594_(
                                        null,
                                        BlockPos.m_274446_(dyingPortalPos),
                                        SoundsRegistry.MALTRUANT_TP.get(),
                                        SoundSource.HOSTILE,
                                        1.2F,
                                        0.95F + this.f_19796_.m_188501_() * 0.05F
                                );
                            }
                        }
                    }
                }
            }

            if (timeBeastDurationTick <= 0) {
                if (timeBeastUUID != null) {
                    Entity summonedBeast = ((ServerLevel) this.m_9236_()).m_8791_(timeBeastUUID);

                    if (summonedBeast != null && summonedBeast.m_6084_()) {
                        summonedBeast.m_142687_(Entity.RemovalReason.DISCARDED);
                        summonedBeast.m_20137_("time_beast_dying_static");
                    }
                }

                timeBeastUUID = null;
                hasSummonedTimeBeast = false;
                isTimeBeastDyingStatic = false;
                timeBeastDyingStaticTick = 0;
            }
        }
    }


    /**
     * Called at the end of the server tick. It counts the delay down and, when it reaches zero
     * with the boss and its target still alive, creates the beast at the pending position, tags it
     * as an ally, wakes it, points it at the shared target and adds it to the level. The delay
     * state is cleared in either case.
     */
    private void tickTimeBeastSpawnDelay() {
        if (m_9236_().f_46443_ || !isWaitingToSpawnTimeBeast || timeBeastSpawnDelayTick <= 0 || pendingTimeBeastSpawnPos == null) {
            return;
        }
        ServerLevel serverLevel = (ServerLevel) m_9236_();
        EntityType<?> timeBeastType = EntityType.m_20632_("chrono:time_beast").orElse(null);
        if (timeBeastType == null) {
            this.resetTimeBeastDelayState();
            return;
        }
        --timeBeastSpawnDelayTick;
        if (timeBeastSpawnDelayTick <= 0) {
            if (m_213877_() || !m_6084_() || cachedTarget == null || !cachedTarget.m_6084_()) {
                this.resetTimeBeastDelayState();
                return;
            }
            if (timeBeastType.m_20615_(serverLevel) instanceof TimeBeastEntity timeBeast) {
                timeBeast.m_7678_(pendingTimeBeastSpawnPos.f_82479_, pendingTimeBeastSpawnPos.f_82480_,
                        pendingTimeBeastSpawnPos.f_82481_, this.m_146908_(), 0.0f);
                timeBeast.m_20049_("time_beast_friend");
                timeBeast.m_20049_("maltruant_friend");
                // Switches off the beast's own boss effects, since it appears as a summon here.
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
                        SoundsRegistry.MALTRUANT_TP.get(), SoundSource.HOSTILE, 1.0f, 1.1f);
                timeBeastUUID = timeBeast.m_20148_();
                hasSummonedTimeBeast = true;
                serverLevel.m_7967_(timeBeast);
            }
            this.resetTimeBeastDelayState();
        }
    }

    private void resetTimeBeastDelayState() {
        timeBeastSpawnDelayTick = 0;
        isWaitingToSpawnTimeBeast = false;
        pendingTimeBeastSpawnPos = null;
    }

    /**
     * Drops clones that are dead or gone from the list and UUIDs that no longer resolve; once the
     * list is empty a new clone pair can be summoned.
     */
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

    /**
     * Despawns living clones and empties both lists, then also removes the time beast and Subdora
     * if they are tracked. With an empty clone list it returns before touching either summon.
     */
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
    /**
     * Shows a red burst and removes the entity as discarded; the removal override then clears this
     * entity's own clone list, and a clone has no boss bar to handle.
     */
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
            bossBar.m_142711_(this.m_21223_() / this.m_21233_());
        }
    }

    /**
     * Refreshes progress and calls m_8321_ with true while a target is alive;
     * finishMaltruantDeathSequence is the only place here that passes false.
     */
    private void updateBossBarHealth() {
        if (!isClone() && bossBar != null) {
            bossBar.m_142711_(this.m_21223_() / this.m_21233_());
            if (cachedTarget != null && cachedTarget.m_6084_()) {
                bossBar.m_8321_(true);
            }
        }
    }

    // 强制回收 ExoSkull（按 UUID 查找），并同时回收 Subdora。
    private void forceRecallExoSkull() {
        // Opens a portal at the skull, calls its startRecall and recalls Subdora too. If the skull
        // no longer resolves nothing happens, Subdora included.
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        if (exoSkullUUID == null) return;
        Entity e = serverLevel.m_8791_(exoSkullUUID);
        if (e instanceof ExoSkullEntity exo) {
            spawnExoSkullPortal(exo.m_20182_());
            exo.startRecall();
            forceRecallSubdora();
        }
    }

    @Override
    public void onRemovedFromWorld() {
        // Recalls the exo skull and Subdora when the boss being removed reports m_21224_ as true.
        super.onRemovedFromWorld();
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
        // Runs once per death thanks to the flag check, and only for the main body. It keeps
        // health at 1 or more, freezes AI and movement, clears the target, holds defense for 72
        // ticks and cancels each skill, sound, tag and grab. On the server it then recalls phase-3
        // summons, clears phase-1 summons and summon state, and despawns clones.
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
        // Defense is held for the length of the sequence.
        this.defenseTick = MALTRUANT_DEATH_SEQUENCE_TICKS;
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
        if (grabbedTarget != null) {
            grabbedTarget.m_20242_(false);
            grabbedTarget.f_19794_ = false;
            grabbedTarget = null;
            grabbedTargetUUID = null;
        }
        if (!m_9236_().f_46443_ && m_9236_() instanceof ServerLevel serverLevel) {
            stopServerBeamSound(SoundsRegistry.SHOT_BEAM.get(), true);
            stopServerBeamSound(SoundsRegistry.BEAM.get(), false);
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
        clones.clear();
        cloneUUIDs.clear();
    }

    /**
     * Sends a camera shake packet to each player within 64 blocks of the chest point.
     */
    private void shakeNearbyPlayers(ServerLevel serverLevel, int durationTicks, float strength) {
        Vec3 center = getMaltruantDeathCenter();
        double maxDistanceSqr = 64.0 * 64.0;
        for (ServerPlayer player : serverLevel.m_6907_()) {
            if (player.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_) <= maxDistanceSqr) {
                ChronoNetwork.sendToPlayer(new CameraShakePacket(durationTicks, strength), player);
            }
        }
    }

    /**
     * One-time finale: an impact pulse packet to players within 64 blocks, the death sound at
     * volume 5, two red bursts and an 18-tick shake.
     */
    private void emitMaltruantDeathPulse(ServerLevel serverLevel, Vec3 center) {
        ChronoImpactPulsePacket pulsePacket = new ChronoImpactPulsePacket(center, true, 1.0F, 0.04F, 0.08F,
                true, 1);
        double maxDistanceSqr = 64.0 * 64.0;
        for (ServerPlayer player : serverLevel.m_6907_()) {
            if (player.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_) <= maxDistanceSqr) {
                ChronoNetwork.sendToPlayer(pulsePacket, player);
            }
        }
        serverLevel.m_5594_(null, BlockPos.m_274446_(center), SoundsRegistry.MALTRUANT_DEAD.get(),
                SoundSource.HOSTILE, 5.0F, 0.92F + this.f_19796_.m_188501_() * 0.08F);
        spawnRedEnchantBurst(serverLevel, center, 168, 4.8D, 2.6D, 4.8D);
        spawnRedEnchantBurst(serverLevel, center, 28, 1.0D, 0.75D, 1.0D);
        shakeNearbyPlayers(serverLevel, 18, 1.9F);
    }

    private void tickMaltruantDeathSequence(ServerLevel serverLevel) {
        // Counts up by one each tick; the finish runs on tick 72.
        maltruantDeathTicks++;
        tickMaltruantDeathEffects(serverLevel);
        if (maltruantDeathTicks >= MALTRUANT_DEATH_SEQUENCE_TICKS) {
            finishMaltruantDeathSequence(serverLevel);
        }
    }

    /**
     * Particles grow with progress squared. At tick 36 that is 0.25, giving 18 + 9 = 27 outer and
     * 8 + 3 = 11 inner particles; at tick 72 it reaches 54 and 20. Shakes every 8 ticks grow from
     * 8 ticks at about 0.86 strength to 16 ticks at 1.7, and the pulse fires at tick 68.
     */
    private void tickMaltruantDeathEffects(ServerLevel serverLevel) {
        Vec3 center = getMaltruantDeathCenter();
        float progress = Mth.m_14036_(maltruantDeathTicks / 72.0F, 0.0F, 1.0F);
        float easedProgress = progress * progress;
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
            shakeNearbyPlayers(serverLevel, 8 + Mth.m_14143_(progress * 8.0F), 0.75F + progress * 0.95F);
        }
        if (!maltruantDeathPulseFired && maltruantDeathTicks >= 68) {
            maltruantDeathPulseFired = true;
            emitMaltruantDeathPulse(serverLevel, center);
        }
    }

    /**
     * Fires the pulse if it has not fired yet, adds closing particles, runs the death explosion,
     * and calls m_8321_ with false and then m_7706_ on the boss bar. It then passes the stored
     * killing source, or one from m_287172_, to m_7625_ and removes the entity as killed. It does
     * nothing if the entity is already removed.
     */
    private void finishMaltruantDeathSequence(ServerLevel serverLevel) {
        if (m_213877_()) return;
        Vec3 center = getMaltruantDeathCenter();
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
        DamageSource deathSource = maltruantDeathSource != null ? maltruantDeathSource : m_269291_().m_287172_();
        m_7625_(deathSource, true);
        this.m_142687_(Entity.RemovalReason.KILLED);
    }

    @Override
    protected void m_6153_() {
        // Clones take the inherited path. The main body starts the sequence with no source if
        // m_6667_ has not already started it.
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
        // Does not call the inherited method: a clone is despawned directly, and the main body
        // starts the deferred sequence with the killing source.
        if (isClone()) {
            despawnClone(); // 克隆体死亡时调用 despawnClone
        } else {
            // 本体死亡：进入死亡序列；实际移除在序列结束时延迟触发。
            beginMaltruantDeathSequence(source);
        }
    }

    /**
     * Hits each living entity without the maltruant_friend tag in a box 12 blocks out horizontally
     * and 6 vertically. It pushes each one away from the boss's centre and deals 30 damage from a
     * source built with the boss as both arguments, then releases 10000 experience at the centre.
     */
    private void spawnGiantDeathExplosion() {
        if (m_9236_().f_46443_ || isClone()) return;
        ServerLevel serverLevel = (ServerLevel) m_9236_();
        Vec3 deathPos = this.m_20182_().m_82520_(0.0, this.m_20206_() / 2.0, 0.0);

        // 产生大型高伤害冲击波
        double explodeRange = 12.0;
        spawnRedEnchantBurst(serverLevel, deathPos, RED_ENCHANT_DEATH_PARTICLE_COUNT, explodeRange, explodeRange / 1.4D, explodeRange);
        spawnRedEnchantBurst(serverLevel, deathPos, 84, 4.2D, 3.1D, 4.2D);
        AABB shockBox = this.m_20191_().m_82377_(explodeRange, explodeRange / 2.0, explodeRange);
        List<LivingEntity> nearbyEntities = serverLevel.m_6443_(LivingEntity.class, shockBox, e -> e.m_6084_() && !e.m_19880_().contains("maltruant_friend"));
        for (LivingEntity entity : nearbyEntities) {
            Vec3 pushDir = entity.m_20182_().m_82546_(deathPos).m_82541_();
            entity.m_5997_(pushDir.f_82479_ * 1.5, 1.0, pushDir.f_82481_ * 1.5);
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
        // At spawn setup, sets the difficulty-scaled max health, fills health and forces the phase
        // refresh before the inherited setup runs.
        applyDifficultyScaledMaxHealth(true);
        updateCombatPhase(true);
        return super.m_6518_(level, difficulty, spawnType, spawnGroupData, tag);
    }

    /**
     * For the main body, clears state owned by other phases: phase-1 summons when not in phase 1,
     * clones and the double beam outside phase 2, and phase-3 summons plus the shot beam outside
     * phase 3. It then applies the phase stat table, with speeds written as literals equal to
     * P1_MOVE_SPEED through P3_MOVE_SPEED.
     */
    private void onPhaseChanged(int phase) {
        if (!isClone()) {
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
