package chrono.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.monster.Monster;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * Boss monster animated through GeckoLib; combat, summon and cooldown state lives in plain fields,
 * while phase and animation flags sit in synched entity data so clients can drive animations from
 * them.
 */
public class MaltruantEntity extends Monster implements GeoEntity {

    // ★ 伤害类型追踪
    private String lastDamageType = "";
    private int consecutiveSameDamageCount = 0;
    private int damageTypeResistTimer = 0;
    // ★★★ 初始防御协议 ★★★
    private int defenseHitWindowTick = 0;
    private int defenseHitCount = 0;
    private int defenseTick = 0;
    private boolean isDefense = false;
    private boolean maltruantDeathActive = false;
    private int maltruantDeathTicks = 0;
    private boolean maltruantDeathPulseFired = false;
    private UUID subdoraUUID = null;
    private UUID subdoraPortalUUID = null;
    private boolean hasSummonedSubdora = false;
    private int subdoraSpawnDelayTick = 0;
    private boolean waitingSubdoraSpawn = false;
    private boolean subdoraDyingStatic = false;
    private int subdoraDyingStaticTick = 0;
    private int phase3SummonCooldownTick = 0;
    private int phase3SummonDurationTick = 0;

    // 近战技能
    private int meleeCd;
    private boolean meleeDamageDone;

    /**
     * Attack state is synched to clients so the renderer can pick the right animation.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_ATTACKING =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);

    // ★★★ 移动控制系统 ★★★


    // 远距离延迟机制
    private int farDistanceDelayTick = 0;
    private boolean isFarFromTarget = false;

    // 无目标处理
    private int noTargetTick = 0;

    // 治疗系统
    private boolean isHealing = false;
    private int healIntervalTick = 0;

    // ★★★ 双光束与近距离技能 ★★★
    private int doubleBeamCd = 0;
    private int closeRangeTeleportCd = 0;
    private int closeRangeStayTick = 0;
    private int closeRangeShockCd = 0;
    private boolean shockWaveDamageDone = false;

    // ★★★ 时间生物召唤 ★★★
    private int timeBeastSummonCd = 0;
    private int timeBeastDurationTick = 0;
    private UUID timeBeastUUID = null;
    private boolean hasSummonedTimeBeast = false;

    // ★★★ 外骨骼骷髅召唤 ★★★
    private UUID exoSkullUUID = null;
    private UUID exoSkullPortalUUID = null;
    private boolean hasSummonedExoSkull = false;
    private int exoSkullSpawnDelayTick = 0;
    private boolean waitingExoSkullSpawn = false;
    private boolean exoSkullDyingStatic = false;
    private int exoSkullDyingStaticTick = 0;

    // ★★★ 动画同步 ★★★
    private static final EntityDataAccessor<Integer> CURRENT_PHASE =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> MELEE_ANIM_TICK =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> HAND_SHOT_ANIM_TICK =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_HAND_SHOTTING =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> SHOT_BEAM_ANIM_TICK =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_SHOT_BEAMING =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> ULTIMATE_HAND_SHOT_ANIM_TICK =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_ULTIMATE_HAND_SHOTTING =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);

    private int handShotCd = 0;
    private int shotBeamCd = 0;
    private float perSecondHurtAmount = 0.0f;
    private int perSecondHurtTick = 0;
    private float threeSecondsHurtAmount = 0.0f;
    private int ultimateCd = 0;
    private boolean isFirstSpawnMusicPlayed = false;

    // ★★★ 被动技能冷却 ★★★
    private int passiveBackstabCd = 0;
    private int passiveEscapeCd = 0;
    private int passiveTimeEffectCd = 0;
    private int timeEffectDurationTick = 0;

    private int passiveDodgeTeleportCd = 0;
    private int passiveRandomTpCd = 0;
    private int passivePhase3BeamCd = 0;
    private int globalTeleportCd = 0;
    private int palladiumSkillPreTpLockTick = 0;


    // 主战音乐状态（每个BOSS独立）
    private boolean isBattleMusicPlaying = false;

    // ★★★ 克隆系统 ★★★
    private int cloneSummonCd = 0;
    private int cloneDurationTick = 0;
    /**
     * Holds the UUIDs of live clones; it is rebuilt from the saved list on every load.
     */
    private final List<UUID> cloneUUIDs = new ArrayList<>();
    /**
     * Counts the clone's own lifetime.
     */
    private int cloneSelfLifeTick = 0;  // ⭐ 克隆生命计时器

    // 所有者 UUID
    private UUID ownerUUID = null;

    @Override
    public void m_7380_(@NotNull CompoundTag tag) {
        super.m_7380_(tag);
        // The time effect cooldown is saved under both PassiveTimeEffectCd and
        // passiveTimeEffectCd; load reads both, and the lowercase key wins.
        tag.m_128405_("PassiveTimeEffectCd", this.passiveTimeEffectCd);
        tag.m_128405_("doubleBeamCd", this.doubleBeamCd);
        // Animation and attack flags stored in synched data are saved through their getters, so a
        // reload restores the same pose on clients.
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
        // UUID keys are written only when set, so on load the presence check decides whether a
        // reference exists.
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

    @Override
    public void m_7378_(@NotNull CompoundTag tag) {
        super.m_7378_(tag);
        // A save without this key gets a 600-tick cooldown rather than 0, so the time effect does
        // not fire at once on an old save.
        if (tag.m_128441_("PassiveTimeEffectCd")) this.passiveTimeEffectCd = tag.m_128451_("PassiveTimeEffectCd");
        else this.passiveTimeEffectCd = 600;

        this.timeEffectDurationTick = tag.m_128451_("TimeEffectDuration");

        // These music flags are only overwritten when present, so a save without them keeps the
        // field defaults.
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
            // A death sequence was in progress when saved, so the boss is revived with at least 1
            // health (e.g. 0.0 on load becomes 1.0) and its death and hurt timers reset, keeping
            // the game from finishing the death before the sequence replays.
            this.m_21153_(Math.max(1.0F, this.m_21223_()));
            this.f_20919_ = 0;
            this.f_20916_ = 0;
            // Movement AI is turned off, gravity is disabled and the no-physics flag is set so the
            // boss stays in place while the sequence resumes.
            this.m_21557_(true);
            this.m_20242_(true);
            this.f_19794_ = true;
            this.setDefense(true);
            // Defense stays up for at least 72 more ticks; a larger saved value is kept, so a load
            // never shortens the defense window.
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
        // This reads the lowercase key, which overwrites the value from the capitalized key above.
        // Both spellings are written on save, so they normally agree.
        this.passiveTimeEffectCd = tag.m_128451_("passiveTimeEffectCd");
        // This likewise overwrites the duration read from TimeEffectDuration.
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
        // The summon flag is rebuilt from any remaining trace: a saved exo skull or portal UUID,
        // or a pending spawn, marks the summon as used even when the boolean itself was missing or
        // false, so loading cannot allow a second summon.
        this.hasSummonedExoSkull = this.hasSummonedExoSkull || this.exoSkullUUID != null || this.exoSkullPortalUUID != null || this.waitingExoSkullSpawn;
        // The same rebuild applies to Subdora, so a saved UUID, portal UUID or pending spawn
        // blocks a repeat summon.
        this.hasSummonedSubdora = this.hasSummonedSubdora || this.subdoraUUID != null || this.subdoraPortalUUID != null || this.waitingSubdoraSpawn;

        if (tag.m_128403_("ownerUUID")) this.ownerUUID = tag.m_128342_("ownerUUID");

        // 读取克隆标记（存档字段或 maltruant_clone 实体标签）
        this.setClone(tag.m_128471_("isClone") || this.m_19880_().contains("maltruant_clone"));
        // Boss effects default to on only for non-clones when the key is absent; whatever is read,
        // a clone never shows them.
        boolean showBossEffects = tag.m_128441_("ShowBossEffects") ? tag.m_128471_("ShowBossEffects") : !this.isClone();
        this.setShowBossEffects(showBossEffects && !this.isClone());

        // 读取克隆列表
        cloneUUIDs.clear();
        // Type 9 is a list tag and 10 the compound element type, matching how the list is written
        // in save; an entry without a cloneUUID is skipped.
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
        // Health scaling and the forced phase refresh run only on the server and only for the real
        // boss; a clone keeps the health it loaded with.
        if (!this.m_9236_().f_46443_ && !this.isClone()) {
            this.applyDifficultyScaledMaxHealth(false);
            // ★★★ 读档后强制刷新战斗阶段 ★★★
            this.updateCombatPhase(true);
        }
    }

    /**
     * The phase is read from synched data, so it gives the same value on client and server once
     * synced.
     */
    public int getCurrentPhase() {
        return this.f_19804_.m_135370_(CURRENT_PHASE);
    }

    /**
     * Writing synched data marks it dirty, so the new phase reaches tracking clients.
     */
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

}
