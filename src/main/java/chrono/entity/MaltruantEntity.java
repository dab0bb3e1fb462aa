package chrono.entity;
import chrono.sound.BossBgmSound;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Boss monster whose stats, skills and passives change with its phase. The phase is held in
 * CURRENT_PHASE, and timers are kept as tick counts at 20 ticks per second.
 */
public class MaltruantEntity extends Monster implements GeoEntity {
    // ------------------------
    // 基础属性设定
    // ------------------------
    public static final int MAX_HEALTH = 375;//生命值375
    /**
     * Render and size scale factor. Hitbox-based ranges such as MELEE_RANGE are measured in blocks
     * and do not scale with it.
     */
    public static final float SCALE_SIZE = 2.0f;
    public static final double FOLLOW_RANGE = 64.0;
    /**
     * Healing starts only after 100 ticks, or 5 seconds, with no target. Any target resets this
     * count.
     */
    public static final int NO_TARGET_HEAL_DELAY = 5 * 20; // 没有目标5秒后才能开始恢复生命
    /**
     * Fraction of max health restored per heal interval. With 375 max health this is 75 points
     * each HEAL_INTERVAL_TICK, so a full heal from 0 takes 5 seconds once healing starts.
     */
    public static final float HEAL_PERCENT_PER_SECOND = 0.2f; // 每秒恢复最大生命值的比例（20%）
    public static final int HEAL_INTERVAL_TICK = 1 * 20; // 恢复间隔，1秒（20tick）
    // 威胁度检测冷却计数器
    private int threatScanCooldown = 0;
    // 缓存的威胁单位列表
    private List<Entity> cachedThreats = new ArrayList<>();
    private int playerScanCooldown = 0;//玩家检测冷却计时器
    /**
     * Cached results of periodic scans. They are refreshed only when the matching cooldown runs
     * out, which saves a world query every tick.
     */
    private List<ServerPlayer> cachedPlayers = new ArrayList<>();//缓存的玩家
    /**
     * Multiplier applied to combat values. It starts at 1.0, meaning no change.
     */
    private float difficultyMultiplier = 1.0f;//当前难度倍率
    public static final String BOSS_NAME = "Maltruant";
    // 三个阶段所需的血量阈值
    public static final int PHASE_1_HEALTH = 250;
    /**
     * Phase thresholds in absolute health points against MAX_HEALTH of 375. Above 250 is phase 1,
     * 250 down to 125 is phase 2, and below 125 is phase 3. Keep PHASE_1_HEALTH > PHASE_2_HEALTH >
     * 0 and both below MAX_HEALTH, or a phase becomes unreachable.
     */
    public static final int PHASE_2_HEALTH = 125;
    /**
     * Phase identifiers in the order they are entered. They are compared as plain ints, so keep
     * them distinct and ascending.
     */
    public static final int PHASE_1 = 1;
    public static final int PHASE_2 = 2;
    public static final int PHASE_3 = 3;
    private static final float P1_ATTACK_DAMAGE = 8.0f;//烬第一形态攻击
    private static final float P1_ARMOR = 20.0f;//烬第一形态护甲
    private static final float P1_ARMOR_TOUGH = 20.0f;//烬第一形态护甲韧性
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
    private String lastDamageType = "";// 上次伤害类型
    private boolean isDamageReduced = false; //是否处于减伤状态
    // 类型抗性能力
    private static final int DAMAGE_TYPE_RESIST_WINDOW = 60;  // 类型抗性计时窗口（60tick）
    /**
     * Each consecutive hit of the same damage type lowers the multiplier by 0.15. Hits 1 to 6 give
     * 1.0, 0.85, 0.70, 0.55, 0.40 and 0.25, and the multiplier then stays at
     * DAMAGE_TYPE_RESIST_MIN.
     */
    private static final float DAMAGE_TYPE_RESIST_DECAY = 0.15f; // 每次同类型伤害后受到的伤害递减值
    /**
     * Floor of the same-type multiplier. At least 25% of the damage always goes through, and
     * keeping this above 0 means repeated hits never become zero damage.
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
    public static final int MELEE_ANIM_DURATION = 25; // 1.25秒
    /**
     * The tick inside the 25-tick melee animation on which damage is applied. It must stay below
     * MELEE_ANIM_DURATION, or the swing ends before it hits.
     */
    public static final int MELEE_DAMAGE_TICK = 10;
    public static final double MELEE_RANGE = 3.0;
    /**
     * Full cone width in degrees. A target counts as in front when it is within 45° of the facing
     * direction, not 90°.
     */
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
    public static final int DOUBLE_BEAM_COOLDOWN = 160;
    public static final int DOUBLE_BEAM_ANIM_DURATION = 60;
    /**
     * Same trigger distance as the small beam, so both skills compete for the same targets within
     * 4 blocks.
     */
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
    public static final int MALTRUANT_DEATH_SEQUENCE_TICKS = 72;
    private static final int MALTRUANT_DEATH_PARTICLE_INTERVAL = 1;
    private static final int MALTRUANT_DEATH_SHAKE_INTERVAL = 8;
    private static final int MALTRUANT_DEATH_PULSE_LEAD_TICKS = 4;
    private static final int MALTRUANT_DEATH_PHASE_REFRESH_TICKS = 10;
    private int defenseHitWindowTick = 0;
    private int defenseHitCount = 0;
    private int defenseTick = 0;
    private boolean isDefense = false;
    /**
     * Once the 72-tick death sequence starts, normal death is deferred. The stored damage source
     * is reused when the kill is finally applied.
     */
    private boolean maltruantDeathActive = false;
    private int maltruantDeathTicks = 0;
    private boolean maltruantDeathPulseFired = false;
    @Nullable
    private DamageSource maltruantDeathSource = null;
    // ------------------------
    // hand_shot
    // ------------------------
    public static final String HAND_SHOT_TAG = "hand_shot";
    public static final int HAND_SHOT_CD = 65;                // 3.25秒
    public static final int HAND_SHOT_ANIM_DURATION = 80;      // 4秒
    // 状态标签前摇延迟
    public static final int HAND_SHOT_TAG_DELAY = 10;
    /**
     * Tag delay plus tag duration equals HAND_SHOT_ANIM_DURATION (10 + 70 = 80). Change them
     * together so the tag does not outlast the animation.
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
    public static final int SHOT_BEAM_CD = 200;               // 10秒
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
    /**
     * Small forward gap from the body so a spawned beam does not start inside the boss's own
     * hitbox.
     */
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
    /**
     * Tag delay plus tag duration is 50 ticks, which is shorter than the 70-tick ultimate
     * animation. The tag is cleared 20 ticks before the animation ends.
     */
    public static final int ULTIMATE_TAG_DURATION = 40;       // 10+40 = 50
    public static final double ULTIMATE_AREA = 4.0;             // 终结技范围
    // ------------------------
    // 被动逻辑
    // ------------------------
    public static final int PASSIVE_BACKSTAB_CD = 200;         // 被动内部冷却10秒
    public static final int PASSIVE_ESCAPE_CD = 300;           // 逃离被动冷却15秒
    public static final double ESCAPE_DISTANCE = 6.0;          // 瞬移距离6格
    public static final String SLOW_TIME_TAG = "slow_time_now";
    public static final String TIME_EFFECT_TAG = "time_effect";
    public static final int SLOW_TIME_COOLDOWN = 600;          // 30秒冷却
    public static final int SLOW_TIME_DURATION = 60;           // 持续3秒
    public static final int PASSIVE_DODGE_TELEPORT_CD = 5;
    public static final double DODGE_TELEPORT_DIST = 8.0;
    /**
     * A chance of 1.0 means the dodge teleport always fires whenever its cooldown allows.
     */
    public static final float DODGE_TRIGGER_CHANCE = 1.0f;
    public static final int PHASE3_PASSIVE_BEAM_CD = 100;     // 5秒
    public static final double PHASE3_BEAM_FLASH_DIST = 2.0;    // 瞬移后2格发射
    public static final String PHASE3_BEAM_TAG = "phase3_passive_beam";
    //第三阶段被动时空野兽
    // 每40秒生成一次
    public static final int TIME_BEAST_SUMMON_COOLDOWN = 800;
    public static final int TIME_BEAST_DURATION_TICK = 300;
    public static final double TIME_BEAST_SPAWN_DIST = 6.0;
    public static final String TIME_BEAST_FRIEND_TAG = "time_beast_friend";
    /**
     * The beast appears 30 ticks after its portal. The spawn position is cached in
     * pendingTimeBeastSpawnPos until then.
     */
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
    private boolean waitingSubdoraSpawn = false;
    private boolean subdoraDyingStatic = false;
    private int subdoraDyingStaticTick = 0;
    public static final String SUBDORA_ENTITY_ID = "chrono:subdora";
    /**
     * 1000 ticks is 50 seconds of summon duration. The following 500-tick cooldown is 25 seconds.
     */
    public static final int PHASE3_SUMMON_DURATION = 1000;       // 50秒（1000 * 0.05s = 50s）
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
     * Synced to the client so clones render and behave differently from the original boss. Must be
     * defined once per class, as with the other accessors.
     */
    private static final EntityDataAccessor<Boolean> IS_CLONE = SynchedEntityData.m_135353_(MaltruantEntity.class,
            EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_SHOW_BOSS_EFFECTS = SynchedEntityData.m_135353_(
            MaltruantEntity.class, EntityDataSerializers.f_135035_);
    public static final String MALTRUANT_CLONE_TAG = "maltruant_clone";
    public static final String MALTRUANT_FRIEND_TAG = "maltruant_friend";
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
    // 正常形态动画名称
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("attack");
    // 旋转形态动画名称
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
    // 状态
    private LivingEntity cachedTarget;
    private int meleeCd;
    private boolean meleeDamageDone;
    // 闪避传送冷却
    private int projectileDodgeCd = 0;
    // 上一 tick 位置
    private Vec3 prevTickPos = Vec3.f_82478_;
    /**
     * All the synced flags and anim ticks below exist so the GeckoLib controller on the client can
     * choose an animation. The server writes them and the client only reads them.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_MOVING = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    // 客户端用的同步数据：是否正在播放攻击动画
    private static final EntityDataAccessor<Boolean> DATA_IS_ATTACKING = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_DEFENSE = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    // 远距离瞬移闪烁专用计时器
    private int farDistanceDelayTick = 0;
    // 标记当前是否已经处于远距离状态
    private boolean isFarFromTarget = false;
    // 无目标计时器
    private int noTargetTick = 0;
    // 是否正在回血
    private boolean isHealing = false;
    // 回血计时器（恢复间隔）
    private int healIntervalTick = 0;
    // shot_small_beam
    private int shotSmallBeamCd = 0;
    private int shotSmallBeamTick = 0;
    // double_beam
    private int doubleBeamCd = 0;
    // 二重威能射击动画tick
    private static final EntityDataAccessor<Integer> DOUBLE_BEAM_ANIM_TICK = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    // 极近距离瞬移
    private int closeRangeTeleportCd = 0;
    // 记录目标在4格内的停留时间
    private int closeRangeStayTick = 0;
    // 极近距离小威能射击冷却
    private int closeRangeShockCd = 0;
    // 标记本次冲击波是否已触发伤害
    private boolean shockWaveDamageDone = false;
    // 抓取技能
    private static final EntityDataAccessor<Boolean> DATA_IS_GRABBING = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    // 抓取动画tick
    private static final EntityDataAccessor<Integer> GRAB_ANIM_TICK = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    // 抓取到的目标
    private LivingEntity grabbedTarget = null;
    // 抓取目标前摇计时器
    private int grabHoldTick = 0;
    // 抓取射击标记（是否已经执行位移和外力）
    private boolean grabShootDone = false;
    private UUID grabbedTargetUUID = null;
    /**
     * Public, so other code can request that glowing be switched on. It is read and cleared during
     * ticking.
     */
    public boolean pendingGlowEnable = false;
    private boolean pendingRemoveTeam = false;
    private int timeBeastSummonCd = 0;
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
    private Vec3 pendingTimeBeastSpawnPos = null;
    private int timeBeastDyingStaticTick = 0;
    private boolean isTimeBeastDyingStatic = false;
    private UUID dyingTimeBeastPortalUUID = null;
    private static final EntityDataAccessor<Boolean> DATA_USE_ALT_ATTACK = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    private UUID exoSkullUUID = null;
    private UUID exoSkullPortalUUID = null;
    private Vec3 cachedExoSkullSummonPos = null;
    private boolean hasSummonedExoSkull = false;
    private int exoSkullSpawnDelayTick = 0;
    private boolean waitingExoSkullSpawn = false;
    private boolean exoSkullDyingStatic = false;
    private int exoSkullDyingStaticTick = 0;
    private static final EntityDataAccessor<Integer> CURRENT_PHASE = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> MELEE_ANIM_TICK = SynchedEntityData
            .m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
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
    private int handShotCd = 0;
    private int handShotDelayTick = 0;
    private int handShotTagTick = 0;
    private int shotBeamCd = 0;
    private boolean shotBeamAttackDone = false;
    private boolean shotBeamSoundPlaying = false;
    private boolean doubleBeamSoundPlaying = false;
    private int shotBeamFireDelay = 0;
    private int doubleBeamFireDelay = 0;
    // 护盾
    private float perSecondHurtAmount = 0.0f;
    private int perSecondHurtTick = 0;
    private float threeSecondsHurtAmount = 0.0f;
    private int ultimateCd = 0;
    private int ultimateTagDelayTick = 0;
    private int ultimateTagTick = 0;
    private int targetLostTick = 0;
    /**
     * Grace period in ticks before a lost target is dropped. It keeps brief line-of-sight loss
     * from resetting skills.
     */
    private static final int TARGET_LOST_GRACE = 20;
    // 首次生成音乐是否已播放
    private boolean isFirstSpawnMusicPlayed = false;
    // ==================== 实体死亡标志 ====================
    private boolean isEntityDead = false;
    // ========== 烬独有的传送闪烁状态 ==========
    private boolean phasing = false;
    private int phasingTicks = 0;
    public int clientShakeTicks = 0;
    // 传送后的鲜红粒子
    private int tpGlowTick = 0;
    // 被动计时器
    private int passiveBackstabCd = 0;
    private int passiveEscapeCd = 0;
    private int passiveTimeEffectCd = 0;
    private int timeEffectDurationTick = 0;
    /**
     * Set when a melee hit lands. Passive reactions such as the backstab and escape use it to tell
     * melee damage apart from ranged damage.
     */
    private boolean isRecentlyHurtByMelee = false;
    //第二阶段被动瞬移
    private int passiveDodgeTeleportCd = 0;
    // 闪现
    private int passiveRandomTpCd = 0;
    // 第三阶段被动射线冷却
    private int passivePhase3BeamCd = 0;
    // 瞬移后技能锁定时长
    public static final int SKILL_LOCK_AFTER_TELEPORT_TICKS = 20;
    // 瞬移后技能锁定计时器
    protected int skillLockAfterTeleportTimer = 0;
    // 统一瞬移冷却
    public static final int UNIFIED_TELEPORT_COOLDOWN = 40;
    // 全局瞬移冷却计时器
    private int globalTeleportCd = 0;
    // 传送前技能锁定时长
    public static final int PALLADIUM_SKILL_PRE_TP_LOCK_TICKS = 20;
    private int palladiumSkillPreTpLockTick = 0;
    // 分身召唤冷却
    private int cloneSummonCd = 0;
    private int cloneDurationTick = 0;
    /**
     * Live clone references. cloneUUIDs holds their ids so clones can be found again when the
     * references are not available.
     */
    private final List<MaltruantEntity> clones = new ArrayList<>();
    private final List<UUID> cloneUUIDs = new ArrayList<>();
    private int cloneSelfLifeTick = 0;
    /**
     * Set only on clones, pointing back to the summoning boss. It stays null on the original.
     */
    private UUID ownerUUID = null;
    // Boss血条与BGM播放状态
    public ServerBossEvent bossBar;
    private boolean isBattleMusicPlaying = false;
    private BossBgmSound currentBgm;
}
